/*
 * Supplies the TStore purchase handler. The first getInstance call builds the single factory,
 * which pairs the TStore requester singleton with one TStoreInAppPurchase and logs its creation
 * under the IAP tag.
 */
package com.milevo.mobill.api.tstore;

import android.util.Log;

import com.milevo.mobill.api.core.AbstractInAppHandlerFactory;
import com.milevo.mobill.api.core.AbstractInAppPurchase;
import com.milevo.mobill.api.core.AbstractInAppRequester;

public class TStoreInAppHandlerFactory implements AbstractInAppHandlerFactory {
  private TStoreInAppPurchase handler = null;

  private TStoreInAppHandlerFactory() {
    AbstractInAppRequester requester = TStoreInAppRequester.getInstance();
    if (handler == null) {
        handler = new TStoreInAppPurchase(requester);
      Log.i("IAP", "TstoreInAppHandlerFactory create.");
    }
  }

  public final static TStoreInAppHandlerFactory getInstance() {
      return TstoreInAppHandlerFactoryHolder.instance;
  }

  /**
   * Returns the same handler on every call and logs each request; nothing new is created.
   */
  @Override
  public AbstractInAppPurchase createInstance() {
      Log.i("IAP", "TstoreInAppPurchase createInstance.");
      return handler;
  }

  private final static class TstoreInAppHandlerFactoryHolder {
      public static final TStoreInAppHandlerFactory instance = new TStoreInAppHandlerFactory();
  }
}

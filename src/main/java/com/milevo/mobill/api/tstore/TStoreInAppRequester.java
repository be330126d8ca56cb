/*
 * Sends TStore verification requests. The single instance, created when getInstance first loads
 * its holder class, POSTs the verification option as a JSON body to the inherited verify URI.
 */
package com.milevo.mobill.api.tstore;

import com.google.gson.JsonElement;
import com.milevo.mobill.api.core.AbstractInAppRequester;
import com.milevo.mobill.api.core.InAppCallback;
import com.milevo.mobill.api.core.InAppResponseListener;
import com.milevo.mobill.net.AbstractRequest;
import com.milevo.mobill.net.HttpMethod;
import com.milevo.mobill.net.JSONRequestRunner;
import com.milevo.mobill.net.RequestRunner;

import org.json.JSONObject;

public class TStoreInAppRequester extends AbstractInAppRequester {
  private TStoreInAppRequester() {

  }

  static TStoreInAppRequester getInstance() {
      return TstoreInAppRequesterHolder.instance;
  }

  @Override
  public void requestVerification(JSONObject verifyOption, InAppCallback<JsonElement> callback) {
    AbstractRequest.Builder builder = new AbstractRequest.Builder(getVerifyApiUri())
        .method(HttpMethod.POST).enableJsonBody(true).params(verifyOption);

    RequestRunner<JSONObject> runner = new JSONRequestRunner(builder);
    // The caller's callback receives the server reply only through this InAppResponseListener
    // wrapped around it, which the JSON request runner is given.
    runner.call(new InAppResponseListener(callback));
  }

  private final static class TstoreInAppRequesterHolder {
      public static final TStoreInAppRequester instance = new TStoreInAppRequester();
  }
}

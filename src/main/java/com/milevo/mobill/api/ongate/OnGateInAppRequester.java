/*
 * Sends OnGate verification requests to the server. A single lazily built instance turns a
 * verification option into a POST with a JSON body to the inherited verify URI, and passes the
 * reply to the caller's callback through an InAppResponseListener.
 */
package com.milevo.mobill.api.ongate;

import com.google.gson.JsonElement;
import com.milevo.mobill.api.core.AbstractInAppRequester;
import com.milevo.mobill.api.core.InAppCallback;
import com.milevo.mobill.api.core.InAppResponseListener;
import com.milevo.mobill.net.AbstractRequest;
import com.milevo.mobill.net.HttpMethod;
import com.milevo.mobill.net.JSONRequestRunner;
import com.milevo.mobill.net.RequestRunner;

import org.json.JSONObject;

final class OnGateInAppRequester extends AbstractInAppRequester {
  private OnGateInAppRequester() {

  }

  static OnGateInAppRequester getInstance() {
    return OnGateInAppRequesterHolder.instance;
  }

  @Override
  public void requestVerification(JSONObject verifyOption, InAppCallback<JsonElement> callback) {
    AbstractRequest.Builder builder = new AbstractRequest.Builder(getVerifyApiUri())
        .method(HttpMethod.POST).enableJsonBody(true).params(verifyOption);

    RequestRunner<JSONObject> runner = new JSONRequestRunner(builder);
    runner.call(new InAppResponseListener(callback));
  }

  /**
   * The JVM initialises this holder class once, on the first getInstance call, so the requester is
   * created only then and only once.
   */
  private final static class OnGateInAppRequesterHolder {
    public static final OnGateInAppRequester instance = new OnGateInAppRequester();
  }
}

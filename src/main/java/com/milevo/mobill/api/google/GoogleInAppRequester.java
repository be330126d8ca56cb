/*
 * Holds one shared requester, built the first time getInstance runs. It posts the Play store's
 * receipt data as a JSON body to the verify URI that the base class supplies, and hands the
 * server's answer to the caller's callback through InAppResponseListener.
 */
package com.milevo.mobill.api.google;

import com.google.gson.JsonElement;
import com.milevo.mobill.api.core.AbstractInAppRequester;
import com.milevo.mobill.api.core.InAppCallback;
import com.milevo.mobill.api.core.InAppResponseListener;
import com.milevo.mobill.net.AbstractRequest;
import com.milevo.mobill.net.HttpMethod;
import com.milevo.mobill.net.JSONRequestRunner;
import com.milevo.mobill.net.RequestRunner;

import org.json.JSONObject;

/**
 * Lazy holder singleton; posts the Google Play receipts to the server's verify API of the GG
 * market. Multiple verification is the base class's post.
 */
final class GoogleInAppRequester extends AbstractInAppRequester {
    private GoogleInAppRequester() {
    }

    static GoogleInAppRequester getInstance() {
        return GoogleInAppRequesterHolder.instance;
    }

    @Override
    public void requestVerification(JSONObject verifyOption, InAppCallback<JsonElement> callback) {
        // verifyOption becomes the whole JSON body of the POST.
        AbstractRequest.Builder builder = new AbstractRequest.Builder(getVerifyApiUri())
                .method(HttpMethod.POST).enableJsonBody(true).params(verifyOption);

        RequestRunner<JSONObject> runner = new JSONRequestRunner(builder);
        runner.call(new InAppResponseListener(callback));
    }

    /**
     * The holder class is loaded only on the first getInstance, so the requester is built lazily
     * and once, guarded by class initialization.
     */
    private static final class GoogleInAppRequesterHolder {
        public static final GoogleInAppRequester instance = new GoogleInAppRequester();
    }
}

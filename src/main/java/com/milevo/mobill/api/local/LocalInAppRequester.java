/*
 * Server side of the local store, as a lazily created singleton. requestVerification posts one
 * purchase as a JSON body to the verify API and passes the reply through InAppResponseListener to
 * the caller's callback. requestMultipleVerification hands the whole list to the base class.
 */
package com.milevo.mobill.api.local;

import com.google.gson.JsonElement;
import com.milevo.mobill.api.core.AbstractInAppRequester;
import com.milevo.mobill.api.core.InAppCallback;
import com.milevo.mobill.api.core.InAppResponseListener;
import com.milevo.mobill.api.exception.InAppRuntimeException;
import com.milevo.mobill.net.AbstractRequest;
import com.milevo.mobill.net.HttpMethod;
import com.milevo.mobill.net.JSONRequestRunner;
import com.milevo.mobill.net.RequestRunner;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class LocalInAppRequester extends AbstractInAppRequester {

    /**
     * The constructor is private, so the holder's instance is the only one, and
     * LocalInAppHandlerFactory obtains it through getInstance.
     */
    private LocalInAppRequester() {
    }

    private static final class LocalInAppRequesterHolder {
        public static final LocalInAppRequester instance = new LocalInAppRequester();
    }

    static LocalInAppRequester getInstance() {
        return LocalInAppRequesterHolder.instance;
    }

    @Override
    public void requestVerification(JSONObject purchase, InAppCallback<JsonElement> aCallback) {
        AbstractRequest.Builder builder = new AbstractRequest.Builder(getVerifyApiUri())
                .method(HttpMethod.POST)
                .enableJsonBody(true)
                .params(purchase);

        RequestRunner<JSONObject> runner = new JSONRequestRunner(builder);
        runner.call(new InAppResponseListener(aCallback));
    }


    @Override
    public void requestMultipleVerification(JSONArray pruchases, InAppCallback<JsonElement> aCallback) {
        // Same request as every other store's: the base class posts the list to the multiple
        // verify API.
        try {
            super.requestMultipleVerification(pruchases, aCallback);
        } catch (JSONException e) {
            // The base call's checked JSONException is wrapped in an unchecked
            // InAppRuntimeException, so this override declares no checked exception.
            throw new InAppRuntimeException(e);
        }
    }
}

/*
 * Adapts the network layer's JSON response to the library's callback. onComplete parses the body
 * with Gson, and a non-zero "code" is treated as a server error and passed to onException with the
 * server's message. A zero code hands the "result" element and a success InAppResult to the
 * callback. onException builds the failure result, records the server code as the source error
 * code and reports it to NELO.
 */
package com.milevo.mobill.api.core;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.milevo.mobill.api.exception.InAppExceptionType;
import com.milevo.mobill.api.exception.InAppRuntimeException;
import com.milevo.mobill.net.ResponseListener;
import com.milevo.mobill.service.NeloService;
import com.milevo.mobill.util.Logger;

import org.json.JSONObject;

public final class InAppResponseListener implements
        ResponseListener<JSONObject> {

    private InAppCallback<JsonElement> callback;

    /**
     * -1 means no server error code was received; onException uses it to tell network or parsing
     * failures from server-reported errors.
     */
    private int errorCode = -1;
    private String errorMessage;

    public InAppResponseListener(InAppCallback<JsonElement> aCallback) {
        callback = aCallback;
    }

    @Override
    public void onComplete(JSONObject result) {

        JsonParser parser = new JsonParser();
        JsonElement element = parser.parse(result.toString());
        JsonObject resultObject = element.getAsJsonObject();

        // The body must contain a numeric "code"; without it get returns null and this line
        // throws.
        int code = resultObject.get("code").getAsInt();
        if (code != 0) {
            // Errors
            errorCode = code;
            errorMessage = resultObject.get("message").getAsString();
            // For example {"code":4001,"message":"x"} stores 4001 and "x", and onException then
            // reports MOBILL_RESPONSE_ON_FAILED with sourceErrorCode 4001.
            onException(new InAppRuntimeException(
                    InAppExceptionType.MOBILL_RESPONSE_ON_FAILED, errorMessage));
        } else {
            // Success
            JsonElement res = resultObject.get("result");

            // A success without "result" still calls the callback, with a null element.
            if (res == null) {
                Logger.d("%s", "response code is success(0), but \"result\" is empty.");
            } else if (res.isJsonArray()) {
                res = res.getAsJsonArray();
            } else {
                res = res.getAsJsonObject();
            }

            // The result string is the whole response body, not just the "result" element.
            InAppResult obj = new InAppResult(true,
                    InAppResult.SUCCESS_CODE, result.toString());

            if (callback != null) {
                callback.onCallback(obj, res);
            }

            Logger.d("InAppResponseListener.onComplete() -> result = %s",
                    resultObject.toString());
        }
    }

    @Override
    public void onException(Exception exception) {

        Logger.d("InAppResponseListener.onException(), errorCode = %d, message = %s",
                errorCode, exception.getMessage());

        // Only failures without a server code get a full exception log; server errors are logged
        // by the debug line above.
        if (errorCode == -1) {
            Logger.e(exception);
        }

        // With errorCode -1 both the code and the message come from MOBILL_SERVER_UNKNOWN_ERROR;
        // otherwise the code is MOBILL_RESPONSE_ON_FAILED and the message is the exception's.
        InAppResult result = new InAppResult(
                (errorCode == -1) ? InAppExceptionType.MOBILL_SERVER_UNKNOWN_ERROR
                        .getErrorCode()
                        : InAppExceptionType.MOBILL_RESPONSE_ON_FAILED.getErrorCode(),
                (errorCode == -1) ? InAppExceptionType.MOBILL_SERVER_UNKNOWN_ERROR
                        .getMessage() : exception.getMessage());
        result.setSourceErrorCode(errorCode);

        if (callback != null) {
            callback.onCallback(result, null);
        }

        // Every failure path is reported to NELO, including server errors, with -1 for failures
        // without a server code.
        NeloService.debug(errorCode, exception.getMessage());
    }
}

/*
 * Sends the two launching requests over the shared GamebaseWebSocket and turns each socket reply
 * into either a parsed value or a GamebaseException for a GamebaseDataCallback. A full launching
 * request parses the reply into LaunchingInfo and also copies language codes from it into
 * DisplayLanguage. A status request parses the same LaunchingInfo shape but hands back only its
 * status. Both requests take the user id and last notice-check time from the adapter, so
 * setAdapter should be called before requesting. Server-side failures become errors through
 * newErrorByResponse.
 */
package com.pridalio.android.gamebase.launching;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pridalio.android.gamebase.GamebaseDataCallback;
import com.pridalio.android.gamebase.GamebaseWebSocket;
import com.pridalio.android.gamebase.base.GamebaseError;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.Validate;
import com.pridalio.android.gamebase.base.ValueObject;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.base.ui.DisplayLanguage;
import com.pridalio.android.gamebase.launching.data.LaunchingInfo;
import com.pridalio.android.gamebase.launching.data.LaunchingStatus;
import com.pridalio.android.gamebase.launching.request.GetLaunchingRequest;
import com.pridalio.android.gamebase.launching.request.GetLaunchingStatusRequest;
import com.pridalio.android.gamebase.websocket.WebSocket;
import com.pridalio.android.gamebase.websocket.WebSocketRequest;
import com.pridalio.android.gamebase.websocket.WebSocketRequestCallback;
import com.pridalio.android.gamebase.websocket.WebSocketResponse;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class LaunchingClient {
    private static final String TAG = LaunchingClient.class.getSimpleName();
    private static final String DOMAIN = LaunchingClient.class.getCanonicalName();

    /**
     * May stay null; requests then go out with a null user id and a notice time of 0.
     */
    private LaunchingClientAdapter mAdapter;

    /**
     * Keys for walking the reply JSON: launching.app.language.deviceLanguage and request.language.
     */
    static final String JSON_APP_KEY = "app";
    static final String JSON_LANGUAGE_KEY = "language";
    static final String JSON_DEVICE_LANGUAGE_KEY = "deviceLanguage";
    static final String JSON_REQUEST_KEY = "request";
    static final String JSON_LAUNCHING_KEY = "launching";
    static final String JSON_DISPLAY_LANGUAGE_KEY = "displayLanguage";

    public void setAdapter(@NonNull LaunchingClientAdapter adapter) {
        mAdapter = adapter;
    }

    /**
     * The reply callback runs when the socket completes, which may be after this method returns.
     */
    public void requestGetLaunching(@Nullable final GamebaseDataCallback<LaunchingInfo> callback) {
        Logger.d(TAG, "requestGetLaunching()");

        WebSocketRequestCallback requestCallback = new WebSocketRequestCallback() {
            @Override
            public void onCompleted(@NonNull WebSocket socket, @Nullable WebSocketResponse response, @Nullable GamebaseException error) {
                LaunchingInfo launchingInfo = null;

                // Check if request has error.
                if (error == null) {
                    // With no transport error a response is required; the callback then gets
                    // either parsed data or a server error built from that response.
                    Validate.notNull(response, "response");

                    if (response.isSuccess() == true) {
                        Logger.v(TAG, "Request getLaunching successful.");

                        // The whole reply is parsed before the language step, so a JSON problem
                        // below is only printed and the parsed LaunchingInfo is still delivered.
                        launchingInfo = ValueObject.fromJson(response.getResponseData(), LaunchingInfo.class);

                        try {
                            JSONObject json = new JSONObject(response.getResponseData());
                            JSONObject launching = json.getJSONObject(JSON_LAUNCHING_KEY);
                            JSONObject app = launching.getJSONObject(JSON_APP_KEY);
                            JSONObject language = app.getJSONObject(JSON_LANGUAGE_KEY);

                            if(language != null){
                                String langCode = language.getString(JSON_DEVICE_LANGUAGE_KEY);
                                Logger.d(TAG, "response Device Language Key: " + langCode);

                                DisplayLanguage.getInstance().setDeviceLanguageCode(langCode);
                            }

                            // The language echoed in the request section becomes both the console
                            // and the display language code.
                            JSONObject request = json.getJSONObject(JSON_REQUEST_KEY);

                            String requestLanguage = request.getString(JSON_LANGUAGE_KEY);
                            DisplayLanguage.getInstance().setConsoleLanguageCode(requestLanguage);
                            DisplayLanguage.getInstance().setDisplayLanguageCode(requestLanguage);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        }
                    } else {
                        Logger.v(TAG, "Request getLaunching failed (" + response.getResponseData() + ")");

                        // A reply marked unsuccessful becomes a server error, and launchingInfo
                        // stays null, so the callback receives null data with that error.
                        error = newErrorByResponse(DOMAIN, GetLaunchingRequest.GET_LAUNCHING_API_ID, response);

                    }
                }

                // With no callback the result is dropped, though DisplayLanguage has still been
                // updated on success.
                if (callback != null) {
                    callback.onCallback(launchingInfo, error);
                }
            }
        };

        // The adapter is read at each call, so a later setAdapter affects the next request.
        WebSocketRequest request = new GetLaunchingRequest(mAdapter != null ? mAdapter.getUserId() : null,
                mAdapter != null ? mAdapter.getLastCheckedNoticeTimeMillis() : 0);

        GamebaseWebSocket.getInstance().request(request, requestCallback);
    }

    public void requestGetLaunchingStatus(@Nullable final GamebaseDataCallback<LaunchingStatus> callback) {
        Logger.d(TAG, "requestGetLaunchingStatus()");

        WebSocketRequestCallback requestCallback = new WebSocketRequestCallback() {
            @Override
            public void onCompleted(@NonNull WebSocket socket, @Nullable WebSocketResponse response, @Nullable GamebaseException error) {
                LaunchingStatus launchingStatus = null;

                // Check if request has error.
                if (error == null) {
                    Validate.notNull(response, "response");

                    if (response.isSuccess() == true) {
                        Logger.v(TAG, "Request getLaunchingStatus successful.");

                        // The status reply is parsed with the same LaunchingInfo shape and only
                        // its status is returned; DisplayLanguage is left untouched here.
                        LaunchingInfo launchingInfo = ValueObject.fromJson(response.getResponseData(), LaunchingInfo.class);
                        launchingStatus = launchingInfo.getStatus();
                    } else {
                        Logger.v(TAG, "Request getLaunchingStatus failed (" + response.getResponseData() + ")");

                        // Same failure handling as the full request, tagged with the status API
                        // id.
                        error = newErrorByResponse(DOMAIN, GetLaunchingStatusRequest.GET_LAUNCHING_STATUS_API_ID, response);
                    }
                }

                if (callback != null) {
                    callback.onCallback(launchingStatus, error);
                }
            }
        };

        WebSocketRequest request = new GetLaunchingStatusRequest(mAdapter != null ? mAdapter.getUserId() : null,
                mAdapter != null ? mAdapter.getLastCheckedNoticeTimeMillis() : 0);

        GamebaseWebSocket.getInstance().request(request, requestCallback);
    }

    /**
     * Wraps the server result code and message in a GamebaseException, adding the response's
     * transaction id as an extra under transactionId so the call can be traced.
     */
    private GamebaseException newErrorByResponse(String domain, String apiId, WebSocketResponse response) {
        Map<String, Object> extras = new HashMap<String, Object>();
        extras.put("transactionId", response.getTransactionId());

        return GamebaseError.newErrorByServerError(domain, apiId, response.getResultCode(), response.getResultMessage(), extras);
    }

    /**
     * Only logs when the instance is collected.
     */
    @Override
    protected void finalize() throws Throwable {
        super.finalize();

        Logger.d(TAG, "finalize()");
    }
}

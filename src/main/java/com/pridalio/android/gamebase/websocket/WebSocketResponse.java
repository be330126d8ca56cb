/*
 * Parses one websocket response JSON string in the constructor into final fields that the getters
 * then return unchanged. The header values isSuccessful, resultCode and resultMessage are
 * required, and if one is missing the constructor throws JSONException. Everything else is
 * optional: transactionId, the serverPush block inside the header, and the root-level result,
 * popup and transfer fall back to null or false when they are absent or cannot be read. toString
 * returns the raw input text.
 */
package com.pridalio.android.gamebase.websocket;

import android.support.annotation.NonNull;

import com.pridalio.android.gamebase.base.JsonUtil;
import com.pridalio.android.gamebase.base.log.Logger;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WebSocketResponse {
    /**
     * These key names are looked up inside the "header" object, not at the root.
     */
    public static final String HEADER_KEY = "header";
    public static final String IS_SUCCESSFUL_KEY = "isSuccessful";
    public static final String RESULT_CODE_KEY = "resultCode";
    public static final String RESULT_MESSAGE_KEY = "resultMessage";
    public static final String TRANSACTION_ID_KEY = "transactionId";

    /**
     * These keys are read from the serverPush object nested inside the header.
     */
    public static final String SERVERPUSH_KEY = "serverPush";
    public static final String SERVERPUSH_TYPE_KEY = "type";
    public static final String SERVERPUSH_VERSION_KEY = "version";
    public static final String SERVERPUSH_STAMP_KEY = "stamp";
    public static final String SERVERPUSH_DISCONNECT_KEY = "disconnect";
    public static final String SERVERPUSH_STOP_HEARTBEAT_KEY = "stopHeartbeat";
    public static final String SERVERPUSH_POPUP_KEY = "popup";
    public static final String SERVERPUSH_LOGOUT_KEY = "logout";

    public static final String RESULT_KEY = "result";
    /**
     * POPUP_KEY has the same text as SERVERPUSH_POPUP_KEY but is read from the root object, while
     * the other is a boolean inside header.serverPush.
     */
    public static final String POPUP_KEY = "popup";
    public static final String TRANSFER_KEY = "transfer";

    private final String TAG = WebSocketResponse.class.getSimpleName();
    private final String mResponseData;
    private final boolean mIsSuccess;
    private final int mResultCode;
    private final String mResultMessage;
    private final String mTransactionId;

    private final boolean mIsServerPush;
    private final String mServerPushType;
    private final String mServerPushVersion;
    private final String mServerPushStamp;
    private final boolean mServerPushDisconnect;
    private final boolean mServerPushStopHeartbeat;
    private final boolean mServerPushPopup;
    private final boolean mServerPushLogout;

    private final String mResult;
    private final Map<String, Object> mPopup;
    private final Map<String, Object> mTransfer;

    /**
     * Throws JSONException if responseData is not a JSON object, has no header object, or the
     * header lacks any of the three required fields.
     */
    public WebSocketResponse(@NonNull String responseData) throws JSONException {
        JSONObject rootParsedResponse = new JSONObject(responseData);

        JSONObject header = rootParsedResponse.getJSONObject(HEADER_KEY);

        mIsSuccess = header.getBoolean(IS_SUCCESSFUL_KEY);
        mResultCode = header.getInt(RESULT_CODE_KEY);
        mResultMessage = header.getString(RESULT_MESSAGE_KEY);

        // The raw input is kept as given, so getResponseData and toString return the exact text
        // that was parsed.
        mResponseData = responseData;

        String transactionId = null;
        // transactionId is optional; the finally block assigns the final field on both the found
        // and the missing path.
        try {
            transactionId = header.getString(TRANSACTION_ID_KEY);
        } catch (JSONException e) {
            Logger.d(TAG, "Websocket response does not have " + TRANSACTION_ID_KEY + " field. Set null to that.");
        } finally {
            mTransactionId = transactionId;
        }

        String type = null;
        String version = null;
        String stamp = null;

        boolean disconnect = false;
        boolean stopHeartbeat = false;
        boolean popup = false;
        boolean logout = false;
        boolean isServerPush = false;

        // The serverPush block is all or nothing: if any of its seven keys is missing, the catch
        // resets every value to its default. For example, a block with type, version and stamp but
        // no logout key gives isServerPush false and a null type.
        try {
            JSONObject serverPush = header.getJSONObject(SERVERPUSH_KEY);

            type = serverPush.getString(SERVERPUSH_TYPE_KEY);
            version = serverPush.getString(SERVERPUSH_VERSION_KEY);
            stamp = serverPush.getString(SERVERPUSH_STAMP_KEY);

            disconnect = serverPush.getBoolean(SERVERPUSH_DISCONNECT_KEY);
            stopHeartbeat = serverPush.getBoolean(SERVERPUSH_STOP_HEARTBEAT_KEY);
            popup = serverPush.getBoolean(SERVERPUSH_POPUP_KEY);
            logout = serverPush.getBoolean(SERVERPUSH_LOGOUT_KEY);
            // This is set only after every read above has succeeded.
            isServerPush = true;
        } catch (JSONException e) {
            type = null;
            version = null;
            stamp = null;
            disconnect = false;
            stopHeartbeat = false;
            popup = false;
            logout = false;
            isServerPush = false;
            Logger.d(TAG, "Websocket response does not have " + SERVERPUSH_KEY + " fields. " + "Set default values to them.");
        } finally {
            mServerPushType = type;
            mServerPushVersion = version;
            mServerPushStamp = stamp;
            mServerPushDisconnect = disconnect;
            mServerPushStopHeartbeat = stopHeartbeat;
            mServerPushPopup = popup;
            mServerPushLogout = logout;
            mIsServerPush = isServerPush;
        }

        String result = null;
        try {
            // getString turns a non-string value into text, so a numeric result such as 5 becomes
            // "5"; a missing key gives null.
            result = rootParsedResponse.getString(RESULT_KEY);
        } catch (Exception e) {
            result = null;
        } finally {
            mResult = result;
        }

        Map<String, Object> popupForm = null;
        try {
            // Any failure here, such as a missing key or a non-object value, leaves mPopup null,
            // so callers of getPopup must check for null.
            JSONObject popupJson = rootParsedResponse.getJSONObject(POPUP_KEY);
            popupForm = JsonUtil.toMap(popupJson);
        } catch (Exception e) {
            popupForm = null;
        } finally {
            mPopup = popupForm;
        }

        Map<String, Object> transferForm = null;
        try {
            // Handled the same way as popup: mTransfer is null whenever the transfer object cannot
            // be read or converted.
            JSONObject transferJson = rootParsedResponse.getJSONObject(TRANSFER_KEY);
            transferForm = JsonUtil.toMap(transferJson);
        } catch (Exception e) {
            transferForm = null;
        } finally {
            mTransfer = transferForm;
        }
    }

    public String getResponseData() {
        return mResponseData;
    }

    public boolean isSuccess() {
        return mIsSuccess;
    }

    public int getResultCode() {
        return mResultCode;
    }

    public String getResultMessage() {
        return mResultMessage;
    }

    public String getTransactionId() {
        return mTransactionId;
    }

    public boolean isServerPush() {
        return mIsServerPush;
    }

    public String getServerPushType() {
        return mServerPushType;
    }

    public String getServerPushVersion() {
        return mServerPushVersion;
    }

    public String getServerPushStamp() {
        return mServerPushStamp;
    }

    public boolean isServerPushDisconnect() {
        return mServerPushDisconnect;
    }

    public boolean isServerPushStopHeartbeat() {
        return mServerPushStopHeartbeat;
    }

    public boolean isServerPushPopup() {
        return mServerPushPopup;
    }

    public boolean isServerPushLogout() {
        return mServerPushLogout;
    }

    public String getResult() {
        return mResult;
    }

    public Map<String, Object> getPopup() {
        return mPopup;
    }

    public Map<String, Object> getTransfer() {
        return mTransfer;
    }

    @Override
    public String toString() {
        return mResponseData;
    }
}

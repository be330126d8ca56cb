/*
 * Builds GamebaseException instances from the SDK's integer error codes declared below, each
 * paired with a fixed English message. The newError and newErrorWithAppendMessage overloads all
 * lead into the four-argument newErrorWithAppendMessage. That method picks the message by code,
 * optionally appends caller detail in parentheses and attaches an optional cause.
 * newErrorByServerError wraps the raw server code and message in a cause exception and translates
 * the server code into one of these client codes. It then reuses newError and copies any extras
 * onto the result. The class holds no state and every method is static.
 */
package com.pridalio.android.gamebase.base;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.pridalio.android.gamebase.base.constant.AuthAPIID;

import java.util.Map;

public class GamebaseError {
    /**
     * Zero marks success; newErrorWithAppendMessage has no case for it, so an error built with
     * SUCCESS gets the message "Unknown error".
     */
    public static final int SUCCESS = 0;

    /**
     * The constants fall into ranges by area: 1 to 15 general, 31 to 32 Android, 101 to 999
     * socket, 2001 launching, 3001 auth, 4001 purchase, 5101 push, 6999 UI, 7999 web view and 8001
     * server.
     */
    public static final int NOT_INITIALIZED = 1;
    public static final int NOT_LOGGED_IN = 2;
    public static final int INVALID_PARAMETER = 3;

    public static final int INVALID_JSON_FORMAT = 4;
    public static final int USER_PERMISSION = 5;
    public static final int INVALID_MEMBER = 6;

    public static final int BANNED_MEMBER = 7;

    public static final int SAME_REQUESTOR = 8;
    public static final int NOT_GUEST_OR_HAS_OTHERS = 9;

    /**
     * NOT_SUPPORTED has its own message, but the platform variants 11 to 15 have no case in the
     * message switch and all read "Unknown error".
     */
    public static final int NOT_SUPPORTED = 10;
    public static final int NOT_SUPPORTED_ANDROID = 11;
    public static final int NOT_SUPPORTED_IOS = 12;
    public static final int NOT_SUPPORTED_UNITY_EDITOR = 13;
    public static final int NOT_SUPPORTED_UNITY_STANDALONE = 14;
    public static final int NOT_SUPPORTED_UNITY_WEBGL = 15;


    /**
     * Both Android codes, 31 and 32, also fall through to the default "Unknown error" message.
     */
    public static final int ANDROID_ACTIVITY_DESTROYED = 31;

    public static final int ANDROID_ACTIVEAPP_NOT_CALLED = 32;

    public static final int SOCKET_RESPONSE_TIMEOUT = 101;
    public static final int SOCKET_ERROR = 110;
    public static final int SOCKET_UNKNOWN_ERROR = 999;


    public static final int LAUNCHING_SERVER_ERROR = 2001;
    public static final int LAUNCHING_NOT_EXIST_CLIENT_ID = 2002;
    public static final int LAUNCHING_UNREGISTERED_APP = 2003;
    public static final int LAUNCHING_UNREGISTERED_CLIENT = 2004;

    /**
     * Auth codes are sub-grouped by hundred: 30xx general and transfer key, 31xx token login, 32xx
     * IDP login, 33xx add mapping, 34xx remove mapping, 35xx logout, 36xx withdraw and 37xx
     * playability, with 3999 as the catch-all.
     */
    public static final int AUTH_USER_CANCELED = 3001;
    public static final int AUTH_NOT_SUPPORTED_PROVIDER = 3002;
    public static final int AUTH_NOT_EXIST_MEMBER = 3003;
    public static final int AUTH_EXTERNAL_LIBRARY_ERROR = 3009;

    public static final int AUTH_TRANSFERKEY_EXPIRED = 3031;
    public static final int AUTH_TRANSFERKEY_CONSUMED = 3032;
    public static final int AUTH_TRANSFERKEY_NOT_EXIST = 3033;

    public static final int AUTH_TOKEN_LOGIN_FAILED = 3101;
    public static final int AUTH_TOKEN_LOGIN_INVALID_TOKEN_INFO = 3102;
    public static final int AUTH_TOKEN_LOGIN_INVALID_LAST_LOGGED_IN_IDP = 3103;

    public static final int AUTH_IDP_LOGIN_FAILED = 3201;
    public static final int AUTH_IDP_LOGIN_INVALID_IDP_INFO = 3202;

    public static final int AUTH_ADD_MAPPING_FAILED = 3301;
    public static final int AUTH_ADD_MAPPING_ALREADY_MAPPED_TO_OTHER_MEMBER = 3302;
    public static final int AUTH_ADD_MAPPING_ALREADY_HAS_SAME_IDP = 3303;
    public static final int AUTH_ADD_MAPPING_INVALID_IDP_INFO = 3304;

    public static final int AUTH_REMOVE_MAPPING_FAILED = 3401;
    public static final int AUTH_REMOVE_MAPPING_LAST_MAPPED_IDP = 3402;
    public static final int AUTH_REMOVE_MAPPING_LOGGED_IN_IDP = 3403;

    public static final int AUTH_LOGOUT_FAILED = 3501;

    public static final int AUTH_WITHDRAW_FAILED = 3601;

    public static final int AUTH_NOT_PLAYABLE = 3701;

    public static final int AUTH_UNKNOWN_ERROR = 3999;


    public static final int PURCHASE_NOT_INITIALIZED = 4001;
    public static final int PURCHASE_USER_CANCELED = 4002;
    public static final int PURCHASE_NOT_FINISHED_PREVIOUS_PURCHASING = 4003;
    public static final int PURCHASE_NOT_ENOUGH_CASH = 4004;
    public static final int PURCHASE_NOT_SUPPORTED_MARKET = 4010;
    public static final int PURCHASE_EXTERNAL_LIBRARY_ERROR = 4201;

    public static final int PURCHASE_UNKNOWN_ERROR = 4999;


    public static final int PUSH_EXTERNAL_LIBRARY_ERROR = 5101;
    public static final int PUSH_ALREADY_IN_PROGRESS_ERROR = 5102;

    public static final int PUSH_UNKNOWN_ERROR = 5999;


    /**
     * UI_UNKNOWN_ERROR and WEBVIEW_UNKNOWN_ERROR have no message case, so their text is "Unknown
     * error".
     */
    public static final int UI_UNKNOWN_ERROR = 6999;


    public static final int WEBVIEW_UNKNOWN_ERROR = 7999;


    /**
     * These three codes are targets of newErrorByServerError's translation. None has a message
     * case, so such errors carry "Unknown error" as their own message and keep the server's text
     * only in the cause.
     */
    public static final int SERVER_INTERNAL_ERROR = 8001;
    public static final int SERVER_REMOTE_SYSTEM_ERROR = 8002;
    public static final int SERVER_UNKNOWN_ERROR = 8999;

    /**
     * Shortest form: both the appended text and the cause are passed as null, which the
     * four-argument overload treats as absent.
     */
    public static GamebaseException newError(@NonNull String domain, int code) {
        return newErrorWithAppendMessage(domain, code, null, null);
    }

    /**
     * Keeps the code's standard message and chains cause, so the getDetail methods on the result
     * read from it.
     */
    public static GamebaseException newError(@NonNull String domain, int code, @Nullable Throwable cause) {
        return newErrorWithAppendMessage(domain, code, null, cause);
    }

    public static GamebaseException newErrorWithAppendMessage(@NonNull String domain, int code, @Nullable String appendMessage) {
        return newErrorWithAppendMessage(domain, code, appendMessage, null);
    }

    /**
     * Looks the message up by code, optionally appends detail, and returns the new exception
     * rather than throwing it. Any code without a case, including values not declared here, gets
     * "Unknown error".
     */
    public static GamebaseException newErrorWithAppendMessage(
            @NonNull String domain, int code, @Nullable String appendMessage, @Nullable Throwable cause) {
        String message;
        // Several codes share a text: "Login failed" for 3101 and 3201, "External library error"
        // for 3009, 4201 and 5101, and "Invalid IDP information" for 3202 and 3304. Callers must
        // therefore compare getCode(), not the message, to tell these apart.
        switch (code) {
            case NOT_INITIALIZED:
                message = "The Gamebase SDK must be initialized";
                break;
            case NOT_LOGGED_IN:
                message = "Call this API after log in";
                break;
            case INVALID_PARAMETER:
                message = "Invalid parameter";
                break;
            case INVALID_JSON_FORMAT:
                message = "Invalid JSON format";
                break;
            case USER_PERMISSION:
                message = "Permission error";
                break;
            case INVALID_MEMBER:
                message = "This user is invalid";
                break;
            case BANNED_MEMBER:
                message = "This user is banned";
                break;
            case SAME_REQUESTOR:
                message = "Issued transferKey have been used on the same device.";
                break;
            case NOT_GUEST_OR_HAS_OTHERS:
                message = "Attempted to transfer from a non-guest account, or account is already linked with IDP other than Guest.";
                break;
            case NOT_SUPPORTED:
                message = "Not supported";
                break;
            case SOCKET_RESPONSE_TIMEOUT:
                message = "Socket response timeout";
                break;
            case SOCKET_ERROR:
                message = "Socket error";
                break;
            case SOCKET_UNKNOWN_ERROR:
                message = "Socket unknown error";
                break;
            case LAUNCHING_SERVER_ERROR:
                message = "Launching server error";
                break;
            case LAUNCHING_NOT_EXIST_CLIENT_ID:
                message = "The client ID does not exist.";
                break;
            case LAUNCHING_UNREGISTERED_APP:
                message = "This app is not registered.";
                break;
            case LAUNCHING_UNREGISTERED_CLIENT:
                message = "This client is not registered.";
                break;
            case AUTH_USER_CANCELED:
                message = "User cancel";
                break;
            case AUTH_NOT_SUPPORTED_PROVIDER:
                message = "Not supported provider";
                break;
            case AUTH_NOT_EXIST_MEMBER:
                message = "Not exist member";
                break;
            case AUTH_EXTERNAL_LIBRARY_ERROR:
                message = "External library error";
                break;
            case AUTH_TRANSFERKEY_EXPIRED:
                message = "TranserKey has expired.";
                break;

            case AUTH_TRANSFERKEY_CONSUMED:
                message = "TransferKey has already been used.";
                break;

            case AUTH_TRANSFERKEY_NOT_EXIST:
                message = "TransferKey is not valid.";
                break;

            case AUTH_TOKEN_LOGIN_FAILED:
                message = "Login failed";
                break;
            case AUTH_TOKEN_LOGIN_INVALID_TOKEN_INFO:
                message = "Invalid token info";
                break;
            case AUTH_TOKEN_LOGIN_INVALID_LAST_LOGGED_IN_IDP:
                message = "Invalid last logged in provider";
                break;
            case AUTH_IDP_LOGIN_FAILED:
                message = "Login failed";
                break;
            case AUTH_IDP_LOGIN_INVALID_IDP_INFO:
                message = "Invalid IDP information";
                break;
            case AUTH_ADD_MAPPING_FAILED:
                message = "Mapping failed";
                break;
            case AUTH_ADD_MAPPING_ALREADY_MAPPED_TO_OTHER_MEMBER:
                message = "Already mapped to other member";
                break;
            case AUTH_ADD_MAPPING_ALREADY_HAS_SAME_IDP:
                message = "Already has same IDP";
                break;
            case AUTH_ADD_MAPPING_INVALID_IDP_INFO:
                message = "Invalid IDP information";
                break;
            case AUTH_REMOVE_MAPPING_FAILED:
                message = "Remove mapping failed";
                break;
            case AUTH_REMOVE_MAPPING_LAST_MAPPED_IDP:
                message = "Remove mapping failed because this provider is last mapped IDP";
                break;
            case AUTH_REMOVE_MAPPING_LOGGED_IN_IDP:
                message = "Currently logged-in provider can not be remove mapping";
                break;
            case AUTH_LOGOUT_FAILED:
                message = "Logout failed";
                break;
            case AUTH_WITHDRAW_FAILED:
                message = "Withdraw failed";
                break;
            case AUTH_NOT_PLAYABLE:
                message = "Not playable";
                break;
            case AUTH_UNKNOWN_ERROR:
                message = "Auth unknown error";
                break;
            case PURCHASE_NOT_INITIALIZED:
                message = "Purchase not initialized";
                break;
            case PURCHASE_USER_CANCELED:
                message = "User canceled purchase";
                break;
            case PURCHASE_NOT_FINISHED_PREVIOUS_PURCHASING:
                message = "Not finished previous purchasing yet";
                break;
            case PURCHASE_NOT_ENOUGH_CASH:
                message = "Not enough cash";
                break;
            case PURCHASE_NOT_SUPPORTED_MARKET:
                message = "Store code is invalid";
                break;
            case PURCHASE_EXTERNAL_LIBRARY_ERROR:
                message = "External library error";
                break;
            case PURCHASE_UNKNOWN_ERROR:
                message = "Purchase unknown error";
                break;
            case PUSH_EXTERNAL_LIBRARY_ERROR:
                message = "External library error";
                break;
            case PUSH_ALREADY_IN_PROGRESS_ERROR:
                message = "Push API already in progress";
                break;
            case PUSH_UNKNOWN_ERROR:
                message = "Push unknown error";
                break;
            // Reached by every declared code without a case above and by any other int, for
            // example 8001 or 42.
            default:
                message = "Unknown error";
                break;
        }

        // TextUtils.isEmpty is true for both null and "", so neither adds a suffix. Example:
        // INVALID_PARAMETER (3) with appendMessage "userId" gives "Invalid parameter (userId)";
        // with null it stays "Invalid parameter".
        if (!TextUtils.isEmpty(appendMessage)) {
            message = new StringBuilder(message).append(" (").append(appendMessage).append(")").toString();
        }

        // The code is kept exactly as given, even when the message fell to the default.
        return new GamebaseException(domain, code, message, cause);
    }

    /**
     * Converts a server error into a client error: the returned exception has a client code from
     * this class, and its cause holds the raw server code and message.
     */
    public static GamebaseException newErrorByServerError(@NonNull String domain, @NonNull final String apiId, final int serverErrorCode,
            @Nullable String serverErrorMessage, @Nullable Map<String, Object> extras) {
        // The cause keeps the untranslated server code under the same domain, so getDetailCode()
        // and getDetailMessage() on the result expose serverErrorCode and serverErrorMessage. The
        // String argument selects the message constructor, so a null serverErrorMessage just
        // leaves the cause without text.
        GamebaseException cause = new GamebaseException(domain, serverErrorCode, serverErrorMessage);

        int newErrorCode;

        // Several server codes collapse into one client code. For example, the queue, worker and
        // UNKNOWN_SYSTEM errors all become SERVER_INTERNAL_ERROR, and the nine request-validation
        // errors further down all become INVALID_PARAMETER.
        switch (serverErrorCode) {
            case GamebaseServerError.GATEWAY_GB_ID_SYSTEM_ERROR:
                newErrorCode = GamebaseError.SERVER_INTERNAL_ERROR;
                break;
            case GamebaseServerError.GATEWAY_GB_LNC_SYSTEM_ERROR:
                newErrorCode = GamebaseError.LAUNCHING_SERVER_ERROR;
                break;
            case GamebaseServerError.GATEWAY_QUEUE_CAPACITY_FULL:
            case GamebaseServerError.GATEWAY_QUEUE_TIME_OUT:
            case GamebaseServerError.GATEWAY_REQUEST_WORKER_ERROR:
                newErrorCode = GamebaseError.SERVER_INTERNAL_ERROR;
                break;
            case GamebaseServerError.GATEWAY_UNKNOWN_SYSTEM:
                newErrorCode = GamebaseError.SERVER_UNKNOWN_ERROR;
                break;
            case GamebaseServerError.LIGHT_HOUSE_GATEWAY_CONNECTION_ERROR:
                newErrorCode = GamebaseError.SERVER_INTERNAL_ERROR;
                break;
            case GamebaseServerError.REMOTE_SYSTEM:
                newErrorCode = GamebaseError.SERVER_REMOTE_SYSTEM_ERROR;
                break;
            case GamebaseServerError.UNKNOWN_SYSTEM:
                newErrorCode = GamebaseError.SERVER_INTERNAL_ERROR;
                break;
            case GamebaseServerError.LIGHT_HOUSE_JSON_PARSING_ERROR:
                newErrorCode = GamebaseError.INVALID_JSON_FORMAT;
                break;
            case GamebaseServerError.MEMBER_IS_NOT_GUEST:
            case GamebaseServerError.GATEWAY_USER_MUST_HAVE_ONLY_GUEST_IDP:
                newErrorCode = GamebaseError.NOT_GUEST_OR_HAS_OTHERS;
                break;
            case GamebaseServerError.MEMBER_ALREADY_MAPPED_IDP:
                newErrorCode = GamebaseError.AUTH_ADD_MAPPING_ALREADY_HAS_SAME_IDP;
                break;
            case GamebaseServerError.MEMBER_ALREADY_MAPPED_MEMBER:
                newErrorCode = GamebaseError.AUTH_ADD_MAPPING_ALREADY_MAPPED_TO_OTHER_MEMBER;
                break;
            case GamebaseServerError.MEMBER_ALREADY_WITHDRAWN:
                newErrorCode = GamebaseError.AUTH_WITHDRAW_FAILED;
                break;
            case GamebaseServerError.MEMBER_LAST_MAPPED_IDP:
                newErrorCode = GamebaseError.AUTH_REMOVE_MAPPING_LAST_MAPPED_IDP;
                break;
            case GamebaseServerError.GATEWAY_LOGGED_IN_IDP_COULD_NOT_DELETED:
                newErrorCode = GamebaseError.AUTH_REMOVE_MAPPING_LOGGED_IN_IDP;
                break;
            case GamebaseServerError.MEMBER_TRANSFERKEY_NOT_EXIST:
                newErrorCode = GamebaseError.AUTH_TRANSFERKEY_NOT_EXIST;
                break;
            case GamebaseServerError.MEMBER_NOT_EXIST:
                newErrorCode = GamebaseError.AUTH_NOT_EXIST_MEMBER;
                break;
            case GamebaseServerError.LAUNCHING_UNREGISTERED_CLIENT:
                newErrorCode = GamebaseError.LAUNCHING_UNREGISTERED_CLIENT;
                break;
            case GamebaseServerError.LAUNCHING_UNREGISTERED_APP:
                newErrorCode = GamebaseError.LAUNCHING_UNREGISTERED_APP;
                break;
            case GamebaseServerError.LAUNCHING_NOT_EXIST_CLIENT_ID:
                newErrorCode = GamebaseError.LAUNCHING_NOT_EXIST_CLIENT_ID;
                break;
            case GamebaseServerError.GATEWAY_REQUEST_API_NOT_FOUND:
                newErrorCode = GamebaseError.NOT_SUPPORTED;
                break;
            case GamebaseServerError.GATEWAY_PRODUCT_DATA_NOT_FOUND:
                newErrorCode = GamebaseError.INVALID_PARAMETER;
                break;
            case GamebaseServerError.LIGHT_HOUSE_NO_SUCH_REQUEST_API:
                newErrorCode = GamebaseError.NOT_SUPPORTED;
                break;
            case GamebaseServerError.LIGHT_HOUSE_BANNED_MEMBER:
                newErrorCode = GamebaseError.BANNED_MEMBER;
                break;
            case GamebaseServerError.GATEWAY_INVALID_ACCESS_TOKEN:
                newErrorCode = GamebaseError.AUTH_TOKEN_LOGIN_INVALID_TOKEN_INFO;
                break;
            case GamebaseServerError.GATEWAY_INVALID_APP_ID:
            case GamebaseServerError.GATEWAY_MISSING_REQUEST_PARAMETER:
                newErrorCode = GamebaseError.INVALID_PARAMETER;
                break;
            case GamebaseServerError.LIGHT_HOUSE_NOT_AUTHENTICATED:
                newErrorCode = GamebaseError.NOT_LOGGED_IN;
                break;
            case GamebaseServerError.INVALID_SECRET_KEY:
            case GamebaseServerError.INVALID_APP_KEY:
            case GamebaseServerError.INVALID_APP_ID:
            case GamebaseServerError.METHOD_ARGUMENT_TYPE_MISMATCH:
            case GamebaseServerError.METHOD_ARGUMENT_NOT_VALID:
            case GamebaseServerError.MISSING_SERVLET_REQUEST_PARAMETER:
            case GamebaseServerError.HTTP_MESSAGE_NOT_READABLE:
            case GamebaseServerError.ILLEGAL_ARGUMENT:
            case GamebaseServerError.TYPE_MISS_MATCH:
                newErrorCode = GamebaseError.INVALID_PARAMETER;
                break;
            case GamebaseServerError.NOT_AUTHENTICATED:
                newErrorCode = GamebaseError.NOT_LOGGED_IN;
                break;
            case GamebaseServerError.MEMBER_SAME_REQUESTOR:
                newErrorCode = GamebaseError.SAME_REQUESTOR;
                break;
            case GamebaseServerError.MEMBER_CONSUMED_TRANSFERKEY:
                newErrorCode = GamebaseError.AUTH_TRANSFERKEY_CONSUMED;
                break;
            case GamebaseServerError.MEMBER_EXPIRED_TRANSFERKEY:
                newErrorCode = GamebaseError.AUTH_TRANSFERKEY_EXPIRED;
                break;
            case GamebaseServerError.MEMBER_BANNED_MEMBER_LOGIN:
                newErrorCode = GamebaseError.BANNED_MEMBER;
                break;
            // The same server code maps to different failures depending on the auth API that was
            // called. apiId is compared case-insensitively against the AuthAPIID constants in
            // order, and any other API yields AUTH_UNKNOWN_ERROR. apiId is dereferenced only here,
            // so a null apiId throws NullPointerException only when this server code arrives.
            case GamebaseServerError.MEMBER_INVALID_AUTH:
                // Example: an apiId matching TOKEN_LOGIN gives AUTH_TOKEN_LOGIN_INVALID_TOKEN_INFO
                // (3102) with message "Invalid token info". An apiId matching IDP_LOGIN gives
                // AUTH_IDP_LOGIN_FAILED (3201) with "Login failed".
                if (apiId.equalsIgnoreCase(AuthAPIID.TOKEN_LOGIN)) {
                    newErrorCode = GamebaseError.AUTH_TOKEN_LOGIN_INVALID_TOKEN_INFO;
                } else if (apiId.equalsIgnoreCase(AuthAPIID.IDP_LOGIN)) {
                    newErrorCode = GamebaseError.AUTH_IDP_LOGIN_FAILED;
                } else if (apiId.equalsIgnoreCase(AuthAPIID.ADD_MAPPING)) {
                    newErrorCode = GamebaseError.AUTH_ADD_MAPPING_FAILED;
                } else if (apiId.equalsIgnoreCase(AuthAPIID.REMOVE_MAPPING)) {
                    newErrorCode = GamebaseError.AUTH_REMOVE_MAPPING_FAILED;
                } else if (apiId.equalsIgnoreCase(AuthAPIID.WITHDRAW)) {
                    newErrorCode = GamebaseError.AUTH_WITHDRAW_FAILED;
                } else {
                    newErrorCode = GamebaseError.AUTH_UNKNOWN_ERROR;
                }
                break;
            case GamebaseServerError.MEMBER_INVALID_MEMBER:
            case GamebaseServerError.MEMBER_USER_ID_MISS_MATCH:
                newErrorCode = GamebaseError.INVALID_MEMBER;
                break;
            case GamebaseServerError.MEMBER_APP_ID_MISS_MATCH:
                newErrorCode = GamebaseError.INVALID_PARAMETER;
                break;
            case GamebaseServerError.GATEWAY_JSON_PARSING_ERROR:
                newErrorCode = GamebaseError.INVALID_JSON_FORMAT;
                break;
            // Any server code without a case becomes SERVER_UNKNOWN_ERROR (8999). This includes
            // MEMBER_AUTHKEY_BELONG_TO_BANNED_MEMBER, MEMBER_DUPLICATED_TEMPLATE_NAME and
            // LIGHT_HOUSE_INVALID_MEMBER.
            default:
                newErrorCode = GamebaseError.SERVER_UNKNOWN_ERROR;
                break;
        }

        // Reuses newError, so the message comes from the code switch. Example: server
        // MEMBER_ALREADY_MAPPED_IDP becomes code 3303 with message "Already has same IDP", while
        // the cause keeps the server code.
        GamebaseException error = newError(domain, newErrorCode, cause);
        // Entries are copied into the exception's own map by putExtras, and a null map adds
        // nothing. toJson later writes each entry as a top-level field.
        if (extras != null) {
            error.putExtras(extras);
        }
        return error;
    }
}

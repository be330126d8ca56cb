/*
 * Turns Pushable calls into HTTP requests. registerPush POSTs a JSON body built from the stored
 * token and the settings map, and queryPush GETs the stored registration. Both go through send,
 * which runs the call on OkHttp's threads and passes the outcome to post for the main thread.
 * init() must run before registerPush, which fails without the token init stores; queryPush never
 * reads the token. Each request ends in one post carrying either an error or the parsed reply.
 */
package com.pridalio.android.gamebase.push.fcm;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.firebase.iid.FirebaseInstanceId;
import com.pridalio.android.gamebase.base.GamebaseError;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.base.push.PushConfiguration;
import com.pridalio.android.gamebase.base.push.PushConstants;
import com.pridalio.android.gamebase.base.push.Pushable;

import org.json.JSONObject;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The FCM push adapter, which PushFactory loads by name. It registers this device's Firebase token,
 * the user and the agreements with the push server at the "serverUrl" setting, and reads them back.
 * The push server speaks JSON over HTTP: POST {serverUrl}/appkeys/{appKey}/tokens with the
 * registration, GET the same path with ?uid=&pushType= for it. A failure is a non-2xx status with
 * {"message"}. Callbacks run on the main thread.
 */
public class PushFCMAdapter implements Pushable {
    private static final String TAG = PushFCMAdapter.class.getSimpleName();
    /**
     * Canonical class name, used as the domain of every error this adapter creates.
     */
    private static final String DOMAIN = PushFCMAdapter.class.getCanonicalName();
    /**
     * Content type of the registration body.
     */
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    // Keys of the settings map that GamebasePush hands over.
    private static final String KEY_SERVER_URL = "serverUrl";
    private static final String KEY_PUSH_TYPE = "pushType";
    private static final String KEY_AGREE_NOTIFICATION = "isNotificationAgreement";
    private static final String KEY_AGREE_AD = "isAdAgreement";
    private static final String KEY_AGREE_NIGHT_AD = "isNightAdAgreement";
    private static final String KEY_LANGUAGE = "language";
    /**
     * Settings copied into the registration body under their own names, after the token and user
     * id.
     */
    private static final String[] REGISTRATION_KEYS = {KEY_PUSH_TYPE, "senderId", "country", KEY_LANGUAGE, "channel",
            KEY_AGREE_NOTIFICATION, KEY_AGREE_AD, KEY_AGREE_NIGHT_AD};

    private final OkHttpClient mHttpClient = new OkHttpClient();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * Null until init() runs, and it can still be null or empty afterwards, in which case
     * registerPush fails at once.
     */
    private String mToken;

    @Override
    public void init() {
        // Read once. A token issued later is not used until init() runs again.
        mToken = FirebaseInstanceId.getInstance().getToken();
        Logger.d(TAG, "init() token : " + mToken);
    }

    @Override
    public void registerPush(@NonNull Map<String, Object> configuration, @NonNull final PushCallback callback) {
        // No request is sent without a token. This error reaches the callback on the calling
        // thread, while HTTP errors arrive on the main thread.
        if (TextUtils.isEmpty(mToken)) {
            callback.onError(GamebaseError.newErrorWithAppendMessage(DOMAIN, GamebaseError.PUSH_EXTERNAL_LIBRARY_ERROR, "No FCM token"));
            return;
        }

        JSONObject registration = new JSONObject();
        try {
            registration.put("token", mToken);
            registration.put(PushConstants.TCPUSH_INNER_KEY_USERID, configuration.get(PushConstants.TCPUSH_INNER_KEY_USERID));
            for (String key : REGISTRATION_KEYS) {
                // org.json drops a key whose value is null, so settings missing from the map are
                // left out of the body.
                registration.put(key, configuration.get(key));
            }
        } catch (Exception e) {
            // Any failure while building the body is reported as an unknown push error, and no
            // request is sent.
            callback.onError(GamebaseError.newError(DOMAIN, GamebaseError.PUSH_UNKNOWN_ERROR, e));
            return;
        }

        Request request = new Request.Builder()
                .url(tokensUrl(configuration).build())
                .post(RequestBody.create(JSON, registration.toString()))
                .build();
        // The reply body is parsed but not used; any 2xx status counts as success.
        send(request, callback, new ResultListener() {
            @Override
            public void onResult(JSONObject result) {
                callback.onSuccess();
            }
        });
    }

    @Override
    public void queryPush(@NonNull Map<String, Object> configuration, @NonNull final PushConfigurationCallback callback) {
        // A missing user id or push type is sent as the text "null", because of String.valueOf.
        HttpUrl url = tokensUrl(configuration)
                .addQueryParameter(PushConstants.TCPUSH_INNER_KEY_USERID, String.valueOf(configuration.get(PushConstants.TCPUSH_INNER_KEY_USERID)))
                .addQueryParameter(KEY_PUSH_TYPE, String.valueOf(configuration.get(KEY_PUSH_TYPE)))
                .build();
        send(new Request.Builder().url(url).get().build(), callback, new ResultListener() {
            @Override
            public void onResult(JSONObject result) {
                // Missing agreement flags read as false, and a missing language reads as null.
                callback.onSuccess(new PushConfiguration(result.optBoolean(KEY_AGREE_NOTIFICATION),
                        result.optBoolean(KEY_AGREE_AD), result.optBoolean(KEY_AGREE_NIGHT_AD), result.optString(KEY_LANGUAGE, null)));
            }
        });
    }

    private static HttpUrl.Builder tokensUrl(Map<String, Object> configuration) {
        // The server URL must be a String holding a valid http or https URL; otherwise this throws
        // to the caller of registerPush or queryPush, not to the callback. A missing app key
        // becomes the path segment "null".
        return HttpUrl.get((String) configuration.get(KEY_SERVER_URL)).newBuilder()
                .addPathSegment("appkeys")
                .addPathSegment(String.valueOf(configuration.get(PushConstants.TCPUSH_INNER_KEY_APPKEY)))
                .addPathSegment("tokens");
    }

    /**
     * Success path of send: it receives the reply as JSON on the main thread.
     */
    private interface ResultListener {
        void onResult(JSONObject result);
    }

    /**
     * Sends the request and hands the reply's JSON to the listener on the main thread. A failed
     * connection or a non-2xx reply reaches the callback as PUSH_EXTERNAL_LIBRARY_ERROR, whose cause
     * carries the HTTP status and the server's message.
     */
    private void send(Request request, final PushErrorCallback callback, final ResultListener listener) {
        // enqueue runs the call on OkHttp's worker threads, so neither callback runs on the
        // caller's thread.
        mHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Logger.w(TAG, "Push server is not reachable : " + e.getMessage());
                post(callback, GamebaseError.newError(DOMAIN, GamebaseError.PUSH_EXTERNAL_LIBRARY_ERROR, e), null, listener);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // An empty body is treated as an empty object, so the status check still runs.
                    String body = response.body().string();
                    JSONObject json = new JSONObject(TextUtils.isEmpty(body) ? "{}" : body);
                    if (response.isSuccessful()) {
                        post(callback, null, json, listener);
                    } else {
                        // Example: a 400 reply with {"message":"bad token"} gives a cause with
                        // code 400 and that text. Without a message field, the HTTP reason phrase
                        // is used.
                        GamebaseException cause = new GamebaseException(DOMAIN, response.code(), json.optString("message", response.message()));
                        post(callback, GamebaseError.newError(DOMAIN, GamebaseError.PUSH_EXTERNAL_LIBRARY_ERROR, cause), null, listener);
                    }
                } catch (Exception e) {
                    // Bodies that are not JSON land here too, even with an error status, so such a
                    // failure arrives as an unknown error rather than an external library error.
                    post(callback, GamebaseError.newError(DOMAIN, GamebaseError.PUSH_UNKNOWN_ERROR, e), null, listener);
                } finally {
                    // Closing in finally releases the connection whichever branch ran.
                    response.close();
                }
            }
        });
    }

    private void post(final PushErrorCallback callback, final GamebaseException error, final JSONObject result, final ResultListener listener) {
        // error and result are never both set. A non-null error goes to onError; otherwise the
        // listener gets the result.
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (error != null) {
                    callback.onError(error);
                } else {
                    listener.onResult(result);
                }
            }
        });
    }
}

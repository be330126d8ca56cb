/*
 * A runtime exception that carries an error domain and an integer code alongside its message. It
 * may also hold a cause, whose domain, code and message are read back as the "detail" values, and
 * a lazily created map of extra key/value pairs. toJson assembles all of these into one
 * JSONObject. toJsonString, toPrettyJsonString and toString all render that same object, so
 * printing the exception yields JSON.
 */
package com.pridalio.android.gamebase.base;

import android.support.annotation.NonNull;
import android.util.Log;

import com.pridalio.android.gamebase.base.log.Logger;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GamebaseException extends RuntimeException {
    static final long serialVersionUID = 1L;

    protected final String mDomain;
    protected final int mCode;
    /**
     * Stays null until putExtra or putExtras first runs; getExtra and toJson both check for null
     * before using it.
     */
    protected Map<String, Object> mExtras;

    public GamebaseException(final String domain, final int code, final String message) {
        super(message);

        mDomain = domain;
        mCode = code;
    }

    public GamebaseException(final String domain, final int code, final Throwable cause) {
        super(cause);

        mDomain = domain;
        mCode = code;
    }

    /**
     * String.format runs before the message constructor, so a malformed format or a missing
     * argument throws IllegalFormatException from this constructor itself.
     */
    public GamebaseException(final String domain, final int code, final String format, final Object... args) {
        this(domain, code, String.format(format, args));
    }

    public GamebaseException(final String domain, final int code, final String message, final Throwable cause) {
        super(message, cause);

        mDomain = domain;
        mCode = code;
    }

    public String getDomain() {
        return mDomain;
    }

    public int getCode() {
        return mCode;
    }

    /**
     * Detail values come from the cause only when it is a GamebaseException, as
     * newErrorByServerError builds. Any other cause yields null here and 0 from getDetailCode,
     * while getDetailMessage accepts any Throwable.
     */
    public String getDetailDomain() {
        Throwable t = getCause();
        if (t instanceof GamebaseException) {
            return ((GamebaseException)t).getDomain();
        } else {
            return null;
        }
    }

    public int getDetailCode() {
        Throwable t = getCause();
        if (t instanceof GamebaseException) {
            return ((GamebaseException)t).getCode();
        } else {
            return 0;
        }
    }

    public String getDetailMessage() {
        Throwable t = getCause();
        if (t != null) {
            return t.getMessage();
        } else {
            return null;
        }
    }

    public void putExtra(String key, Object value) {
        if (mExtras == null) {
            mExtras = new HashMap<>();
        }
        mExtras.put(key, value);
    }

    /**
     * Copies the entries into this exception's own HashMap, so later changes to the caller's map
     * are not seen, and duplicate keys overwrite earlier values.
     */
    public void putExtras(Map<String, Object> extras) {
        if (mExtras == null) {
            mExtras = new HashMap<>();
        }
        mExtras.putAll(extras);
    }

    public Object getExtra(String key) {
        return mExtras == null ? null : mExtras.get(key);
    }

    /**
     * Convert to JSONObject
     *
     * @return JSONObject
     */
    @NonNull
    public JSONObject toJson() {
        JSONObject root = new JSONObject();

        try {
            // Add error object
            root.put("domain", getDomain());
            root.put("code", getCode());
            root.put("message", getMessage());

            // Add extra values
            if (mExtras != null) {
                for (String key : mExtras.keySet()) {
                    root.put(key, mExtras.get(key));
                }
            }

            // Add cause object
            JSONObject cause = new JSONObject();
            cause.put("domain", getDetailDomain());
            cause.put("code", getDetailCode());
            cause.put("message", getDetailMessage());

            root.put("error", cause);
        } catch (JSONException e) {
            Logger.e("ContentValues", Log.getStackTraceString(e));
        }

        return root;
    }

    /**
     * Represents JSONObject to compact formatted string.<br>
     * The JSONObject is from {@link #toJson()}.
     *
     * @return compact formatted string
     */
    public String toJsonString() {
        return toJson().toString();
    }

    /**
     * Represents JSONObject to pretty formatted string.<br>
     * The JSONObject is from {@link #toJson()}.
     *
     * @return pretty formatted string
     */
    public String toPrettyJsonString() {
        final int spacesToIndentEachLevel = 2; // 2 spaces

        String json = null;
        try {
            json = toJson().toString(spacesToIndentEachLevel);
        } catch (JSONException e) {
            Logger.e("ContentValues", Log.getStackTraceString(e));
        }

        return json;
    }

    /**
     * Convert to JSONObject string.
     *
     * @return The compact formatted JSON string from {@link #toJson()}.
     * @see #toJson()
     * @see #toJsonString()
     */
    @Override
    public String toString() {
        return toJsonString();
    }
}

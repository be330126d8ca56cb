/*
 * Wraps one private SharedPreferences file behind static methods and layers encrypted and JSON
 * values on top of plain strings. initialize must run first. It creates the single instance and
 * sets up EncryptUtil, and every accessor goes through getInstance, which throws
 * IllegalStateException until then. Encrypted values and maps are stored as strings through
 * putString, so getString on such a key returns the encrypted text or the JSON text. Writes use
 * apply: the in-memory value changes at once, and the disk write follows in the background.
 */
package com.pridalio.android.gamebase.base;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.Nullable;

import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 데이터를 shared preference에서 저장하거나 불러올 때 사용한다.
 *
 */
public class PreferencesUtil {

    /**
     * Shares the class lock with initialize, so an instance set on one thread is seen by callers
     * on another.
     */
    private static synchronized PreferencesUtil getInstance() {
        if (sInstance == null) {
            throw new IllegalStateException(PreferencesUtil.class.getSimpleName() + " is not initialized, call initialize(..) method first.");
        }

        return sInstance;
    }

    private static PreferencesUtil sInstance;

    /**
     * Only the first call has an effect. A later call with another name keeps the first file, and
     * EncryptUtil is not initialized again.
     */
    public static synchronized void initialize(Context context, String name) {
        if (sInstance == null) {
            sInstance = new PreferencesUtil(context, name);
            EncryptUtil.initialize(context);
        }
    }

    private final SharedPreferences mSharedPreference;

    /**
     * MODE_PRIVATE keeps the file readable only by this app.
     */
    public PreferencesUtil(Context context, String name) {
        mSharedPreference = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static void putEncryptedString(String key, @Nullable String value) {
        // The encrypted form is stored as an ordinary string, so it has to be read back with
        // getEncryptedString to be decrypted.
        String encryptedValue = EncryptUtil.encryptWithAES(value);
        putString(key, encryptedValue);
    }

    public static @Nullable String getEncryptedString(String key, @Nullable String defValue) {
        // Only a stored value is decrypted; the default is returned as it is.
        String encryptedValue = getInstance().getPreferences().getString(key, null);
        return encryptedValue == null ? defValue : EncryptUtil.decryptWithAES(encryptedValue);
    }

    public static void putString(String key, @Nullable String value) {
        SharedPreferences.Editor editor = getInstance().getPreferences().edit();
        editor.putString(key, value);
        // apply updates memory immediately and writes to disk asynchronously without reporting a
        // failure; the other put and remove methods follow the same pattern.
        editor.apply();
    }

    public static void putInt(String key, int value) {
        SharedPreferences.Editor editor = getInstance().getPreferences().edit();
        editor.putInt(key, value);
        editor.apply();
    }

    public static void putLong(String key, long value) {
        SharedPreferences.Editor editor = getInstance().getPreferences().edit();
        editor.putLong(key, value);
        editor.apply();
    }

    public static void putFloat(String key, float value) {
        SharedPreferences.Editor editor = getInstance().getPreferences().edit();
        editor.putFloat(key, value);
        editor.apply();
    }

    public static void putBoolean(String key, boolean value) {
        SharedPreferences.Editor editor = getInstance().getPreferences().edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    /**
     * A JSONException from the conversion is thrown before putString runs, so a failed map leaves
     * the old stored value in place.
     */
    public static void putMap(String key, Map<String, Object> object) throws JSONException {
        String jsonString = JsonUtil.jsonStringFromMap(object);
        putString(key, jsonString);
    }

    public static void putJsonObject(String key, JSONObject jsonObject) {
        String jsonString = jsonObject.toString();
        putString(key, jsonString);
    }

    public static Map<String, ?> getAll() {
        return getInstance().getPreferences().getAll();
    }

    /**
     * Like the other typed getters, this throws ClassCastException if the key holds a value of
     * another type.
     */
    public static @Nullable String getString(String key, @Nullable String defValue) {
        return getInstance().getPreferences().getString(key, defValue);
    }

    public static @Nullable Set<String> getStringSet(String key, @Nullable Set<String> defValues) {
        return getInstance().getPreferences().getStringSet(key, defValues);
    }

    public static int getInt(String key, int defValue) {
        return getInstance().getPreferences().getInt(key, defValue);
    }

    public static long getLong(String key, long defValue) {
        return getInstance().getPreferences().getLong(key, defValue);
    }

    public static float getFloat(String key, float defValue) {
        return getInstance().getPreferences().getFloat(key, defValue);
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return getInstance().getPreferences().getBoolean(key, defValue);
    }

    /**
     * Returns null when the key is missing. A stored string that is not a JSON object makes
     * getJsonObject throw JSONException instead.
     */
    public static @Nullable Map<String, Object> getMap(String key) throws JSONException {
        JSONObject jsonObject = getJsonObject(key);
        if (jsonObject != null) {
            return JsonUtil.jsonObjectToMap(jsonObject);
        }

        return null;
    }

    /**
     * Parses the stored string with the JSONObject constructor; null here means the key is absent,
     * not that the stored object is empty.
     */
    public static @Nullable JSONObject getJsonObject(String key) throws JSONException {
        String jsonString = getString(key, null);
        if (jsonString != null) {
            return new JSONObject(jsonString);
        }

        return null;
    }

    public static boolean contains(String key) {
        return getInstance().getPreferences().contains(key);
    }

    public static void remove(Context context, String key) {
        SharedPreferences.Editor editor = getInstance().getPreferences().edit();
        editor.remove(key);
        editor.apply();
    }

    /**
     * Removes every key in this file, encrypted and JSON entries included.
     */
    public static void clearAll(Context context) {
        SharedPreferences.Editor editor = getInstance().getPreferences().edit();
        editor.clear();
        editor.apply();
    }

    private SharedPreferences getPreferences() {
        return mSharedPreference;
    }
}

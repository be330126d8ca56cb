/*
 * Converts between JSON text, Gson-mapped objects and org.json trees. The Gson pair handles typed
 * objects. toJSONObject and toMap walk org.json structures recursively, so nested Map and List
 * values become JSONObject and JSONArray and back again. jsonStringFromMap and jsonObjectToMap
 * only forward to toJSONString and toMap.
 */
package com.pridalio.android.gamebase.base;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class JsonUtil {

    /**
     * Lenient parsing lets Gson accept input that strict mode rejects, such as unquoted names or
     * single-quoted strings. Both instances are built once and shared by every call.
     */
    private static final Gson GSON = new GsonBuilder().setLenient().create();
    /**
     * Same lenient settings, plus indented output for toJsonPretty.
     */
    private static final Gson GSON_PRETTY = new GsonBuilder().setLenient().setPrettyPrinting().create();

    private JsonUtil() {
    }

    public static <T> T fromJson(String json, Class<T> classOfT) {
        return GSON.fromJson(json, classOfT);
    }

    /**
     * Takes a Type rather than a Class, so a generic target such as a list of some element type
     * keeps its element type.
     */
    public static <T> T fromJson(String json, Type type) {
        return GSON.fromJson(json, type);
    }

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }

    public static String toJsonPretty(Object object) {
        return GSON_PRETTY.toJson(object);
    }

    public static String jsonStringFromMap(Map<String, Object> map) throws JSONException {
        return toJSONString(map);
    }

    public static Map<String, Object> jsonObjectToMap(JSONObject jsonObject) throws JSONException {
        return toMap(jsonObject);
    }

    /**
     * A Map becomes a JSONObject and a List a JSONArray, all the way down; other values stay.
     */
    public static Object toJSONObject(Object object) throws JSONException {
        if (object instanceof Map) {
            JSONObject json = new JSONObject();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) object).entrySet()) {
                // Keys go through String.valueOf, so a null key becomes "null". Values recurse, so
                // a Map inside a List inside a Map is converted at every level.
                json.put(String.valueOf(entry.getKey()), toJSONObject(entry.getValue()));
            }
            return json;
        }
        if (object instanceof List) {
            JSONArray array = new JSONArray();
            for (Object value : (List<?>) object) {
                array.put(toJSONObject(value));
            }
            return array;
        }
        // Anything else, including Java arrays and null, is returned as it is, for the enclosing
        // JSONObject or JSONArray to store.
        return object;
    }

    public static String toJSONString(Map<String, Object> map) throws JSONException {
        // A null map gives null rather than the text "null".
        return map == null ? null : toJSONObject(map).toString();
    }

    public static Map<String, Object> toMap(JSONObject object) throws JSONException {
        // A HashMap, so the key order of the JSON object is not kept.
        Map<String, Object> map = new HashMap<>();
        Iterator<String> keys = object.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // Example: {"a":[1,{"b":null}]} gives a=[1, {b=null}], with the inner object as a Map
            // and the array as a List.
            map.put(key, fromJSONValue(object.get(key)));
        }
        return map;
    }

    private static Object fromJSONValue(Object value) throws JSONException {
        if (value instanceof JSONObject) {
            return toMap((JSONObject) value);
        }
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                list.add(fromJSONValue(array.get(i)));
            }
            return list;
        }
        // JSONObject.NULL is the org.json marker for a JSON null. It is turned into a real null,
        // so callers of toMap never see the marker.
        return value == JSONObject.NULL ? null : value;
    }
}

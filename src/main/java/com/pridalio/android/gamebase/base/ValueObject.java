/*
 * Gives data classes JSON conversion through JsonUtil. The static fromJson methods build an object
 * from a string, a JSONObject or a generic Type, and instances turn themselves into compact or
 * indented JSON. toString returns the compact form, so printing a subclass shows its fields as
 * JSON.
 */
package com.pridalio.android.gamebase.base;

import android.support.annotation.NonNull;

import java.lang.reflect.Type;

import org.json.JSONObject;

/**
 * sdk에서 사용하는 Data Object들이 상속받는 클래스.
 * 자동으로 toString() 처리되며 json 형태로 값들을 보여준다.
 *
 */
public class ValueObject {

    public static <T> T fromJson(@NonNull String json, Class<T> classOfT) {
        return JsonUtil.fromJson(json, classOfT);
    }

    public static <T> T fromJson(@NonNull JSONObject json, Class<T> classOfT) {
        return fromJson(json.toString(), classOfT);
    }

    public static <T> T fromJson(@NonNull String json, Type type) {
        return JsonUtil.fromJson(json, type);
    }

    public String toJsonString() {
        return JsonUtil.toJson(this);
    }

    public String toPrettyJsonString() {
        return JsonUtil.toJsonPretty(this);
    }

    @Override
    public String toString() {
        return toJsonString();
    }
}

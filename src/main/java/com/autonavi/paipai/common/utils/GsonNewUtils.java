/*
 * Wraps Gson parsing and serialization so that a failure returns null or a given default instead
 * of throwing. Every call builds a new Gson, so no configuration or state is shared between calls.
 * Exceptions are printed and logged through KxLog under the tag "json".
 */
package com.autonavi.paipai.common.utils;

import android.support.annotation.Nullable;

import com.autonavi.floor.android.log.KxLog;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.lang.reflect.Type;

public class GsonNewUtils {

    @Nullable
    public static <T> T safeFromJson(JsonElement json, Class<T> classOfT) {
        T fromJson = null;
        try {
            fromJson = new Gson().fromJson(json, classOfT);
        } catch (Exception e) {
            e.printStackTrace();
            // Unlike the other overloads, this one also logs the JSON that failed to parse.
            if (json != null) {
                KxLog.d("json", json.toString());
            }
        }
        return fromJson;
    }

    @Nullable
    public static <T> T safeFromJson(JsonElement json, Type type) {
        T fromJson = null;
        try {
            fromJson = new Gson().fromJson(json, type);
        } catch (Exception e) {
            e.printStackTrace();
            KxLog.d("json", e.toString());
        }
        return fromJson;
    }

    @Nullable
    public static <T> T safeFromJson(String json, Class<T> classOfT) {
        T fromJson = null;
        try {
            fromJson = new Gson().fromJson(json, classOfT);
        } catch (Exception e) {
            e.printStackTrace();
            KxLog.d("json", e.toString());
        }
        return fromJson;
    }

    @Nullable
    public static <T> T safeFromJson(String json, Type type) {
        T fromJson = null;
        try {
            fromJson = new Gson().fromJson(json, type);
        } catch (Exception e) {
            e.printStackTrace();
            KxLog.d("json", e.toString());
        }
        return fromJson;
    }

    public static JsonElement json2Element(String json) {
        JsonElement element = null;
        try {
            element = new Gson().fromJson(json, JsonElement.class);
        } catch (Exception e) {
            try {
                // Text that is not valid JSON is wrapped as a string primitive instead, so "abc
                // def" becomes the JSON string "abc def".
                element = new JsonPrimitive(json);
            } catch (Exception e1) {
                e1.printStackTrace();
                KxLog.d("json", e.toString());
            }
        }

        return element;
    }

    @Nullable
    public static JsonObject json2Object(String json) {
        JsonObject jsonObject = null;
        try {
            // Invalid text, or text that is not a JSON object, yields null.
            jsonObject = new Gson().fromJson(json, JsonObject.class);
        } catch (Exception e) {
            KxLog.d("json", e.toString());
        }

        return jsonObject;
    }

    public static JsonElement toJsonElement(Object src) {
        JsonElement jsonElement = null;
        try {
            // Returns null if Gson cannot build a tree from src.
            jsonElement = new Gson().toJsonTree(src);
        } catch (Exception e) {
            KxLog.d("json", e.toString());
        }

        return jsonElement;
    }

    @Nullable
    public static String toJson(Object obj) {
        // Passes a null default, so a failed serialization returns null.
        return toJson(obj, null);
    }

    @Nullable
    public static String toJson(Object obj, @Nullable String defaultValue) {
        // defaultValue is returned only when serialization throws.
        String json = defaultValue;
        try {
            json = new Gson().toJson(obj);
        } catch (Exception e) {
            e.printStackTrace();
            KxLog.d("json", e.toString());
        }

        return json;
    }

}

/*
 * Adds strict parsing on top of GsonNewUtils. A single static Gson instance, which is thread-safe,
 * backs both fromJson overloads, and parse errors reach the caller instead of being turned into
 * null.
 */
package com.autonavi.paipai.common.utils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

/**
 * Gson 工具：toJson 等来自 GsonNewUtils；fromJson 不吞异常，
 * 解析失败时抛出 JsonParseException，由调用方处理。
 */
public class GsonUtils extends GsonNewUtils {

    private static final Gson GSON = new Gson();

    /**
     * null 文本返回 null；不是合法 JSON 时抛出 JsonParseException。
     */
    public static <T> T fromJson(String json, Class<T> classOfT) throws JsonParseException {
        // A JSON value of the wrong shape for classOfT also surfaces as a JsonParseException
        // subtype.
        return GSON.fromJson(json, classOfT);
    }

    /**
     * 泛型类型（如 TypeToken 给出的 List&lt;String&gt;）的解析，规则同上。
     */
    public static <T> T fromJson(String json, Type typeOfT) throws JsonParseException {
        return GSON.fromJson(json, typeOfT);
    }
}

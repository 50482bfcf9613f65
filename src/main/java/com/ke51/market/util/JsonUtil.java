package com.ke51.market.util;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

/**
 * 描述：Json工具（gson）
 * fromJson gives null for null, empty or unparsable text, so callers can fall back to defaults.
 */
public class JsonUtil {

    private static final Gson gson = new Gson();

    public static String toJson(Object obj) {
        return gson.toJson(obj);
    }

    public static <T> T fromJson(String json, Class<T> clazz) {
        if (json == null || json.trim().isEmpty()) {
            return null;
        }
        try {
            return gson.fromJson(json, clazz);
        } catch (JsonParseException | IllegalStateException e) {
            e.printStackTrace();
            return null;
        }
    }
}

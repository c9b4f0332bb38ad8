/*
 * JSON conversion of the web container's models; text that does not parse gives null.
 */
package com.kwai.yoda.util;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public final class GsonUtil {

    /**
     * One shared Gson with default settings serves every call; a Gson instance can be used from
     * several threads at once.
     */
    private static final Gson GSON = new Gson();

    private GsonUtil() {
    }

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }

    public static <T> T fromJson(String json, Class<T> clazz) {
        try {
            // Malformed or mismatched text throws JsonParseException (JsonSyntaxException extends
            // it), which is logged and turned into a null result instead of reaching the caller.
            return GSON.fromJson(json, clazz);
        } catch (JsonParseException e) {
            YodaLogUtil.e("GsonUtil", e.getMessage());
            return null;
        }
    }

    /**
     * Variant for generic targets whose full type a Class cannot carry, with the same
     * null-on-failure rule.
     */
    public static <T> T fromJson(String json, Type type) {
        try {
            return GSON.fromJson(json, type);
        } catch (JsonParseException e) {
            YodaLogUtil.e("GsonUtil", e.getMessage());
            return null;
        }
    }
}

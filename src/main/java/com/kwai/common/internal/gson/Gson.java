/*
 * The SDK's JSON mapper under its own name; it hands on to Google's Gson.
 */
package com.kwai.common.internal.gson;

import java.lang.reflect.Type;

public class Gson {

    private final com.google.gson.Gson mGson = new com.google.gson.Gson();

    public String toJson(Object src) {
        return mGson.toJson(src);
    }

    public String toJson(Object src, Type typeOfSrc) {
        return mGson.toJson(src, typeOfSrc);
    }

    public <T> T fromJson(String json, Class<T> classOfT) {
        return mGson.fromJson(json, classOfT);
    }

    public <T> T fromJson(String json, Type typeOfT) {
        return mGson.fromJson(json, typeOfT);
    }
}

/*
 * Result of an asynchronous middleware call: the parsed value or the failure.
 */
package com.kwai.middleware.azeroth.utils;

public interface Callback<T> {

    void onSuccess(T result);

    void onFailure(Throwable throwable);
}

/*
 * Answer of one request to the live server: the parsed result, or the server's error code and
 * message.
 */
package com.kwai.opensdk.gamelive.live;

public interface ApiListener<T> {
    void onSuccess(T data);

    void onError(String errorCode, String errorMessage);
}

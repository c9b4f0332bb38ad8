/*
 * Stand-in for Fast Android Networking's HttpLoggingInterceptor (AAR only): at BASIC it logs each
 * request line and the response status with its duration, never headers or bodies.
 */
package com.androidnetworking.interceptors;

import android.util.Log;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class HttpLoggingInterceptor implements Interceptor {

    public enum Level {
        BASIC
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Log.d("AndroidNetworking", "--> " + request.method() + " " + request.url());
        long start = System.nanoTime();
        Response response = chain.proceed(request);
        Log.d("AndroidNetworking", "<-- " + response.code() + " " + request.url() + " ("
                + (System.nanoTime() - start) / 1000000 + "ms)");
        return response;
    }
}

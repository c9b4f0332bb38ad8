/*
 * Logs each live-play request with its result code and time taken, or its failure.
 */
package com.kwai.gzone.live.opensdk.http;

import android.os.SystemClock;

import com.kwai.gzone.live.opensdk.log.LiveLogger;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Passes each request down the OkHttp chain and logs it on the way back. A reply is logged with
 * its encoded path, result code and elapsed milliseconds. A failed request is logged with its path
 * and the IOException, which is then rethrown unchanged.
 */
public class RequestInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        // elapsedRealtime never goes backwards, so a wall-clock change during the call cannot skew
        // the measured time.
        long start = SystemClock.elapsedRealtime();
        try {
            Response response = chain.proceed(request);
            LiveLogger.log("request", new Object[]{"path", request.url().encodedPath(),
                    "code", response.code(), "ms", SystemClock.elapsedRealtime() - start});
            return response;
        } catch (IOException e) {
            LiveLogger.logError("request", e, new Object[]{"path", request.url().encodedPath()});
            // Rethrown so the caller still sees the failure; exceptions other than IOException
            // pass through without being logged.
            throw e;
        }
    }
}

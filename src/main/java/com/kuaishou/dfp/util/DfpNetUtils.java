/*
 * Network side of the device-fingerprint SDK: JSON POSTs to the fingerprint server (the plain-http
 * test host when the SDK's test-environment switch is on), answered asynchronously to a DfpCallback,
 * and the event and statistics reports, sent without waiting for an answer.
 */
package com.kuaishou.dfp.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.kuaishou.dfp.callback.DfpCallback;
import com.kwai.common.internal.config.CommonConfigManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public final class DfpNetUtils {
    private static final String HOST = "https://dfp.example";
    private static final String TEST_HOST = "http://dfp-test.example";
    private static final String PATH_EVENT = "/rest/zt/dfp/event";
    private static final String PATH_STATS = "/rest/zt/dfp/stats";
    /**
     * Request bodies are sent as UTF-8 JSON.
     */
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    /** Failure code when no reply could be read. */
    public static final int ERROR_NETWORK = -3;

    /**
     * One client for every request, so all calls share its connection pool and dispatcher threads.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient();

    private DfpNetUtils() {
    }

    /**
     * The call is queued and returns at once. OkHttp calls exactly one of the callback's methods
     * on one of its background threads, not on the caller's thread.
     */
    public static void post(Context context, String path, JSONObject body, final DfpCallback callback) {
        // The host is chosen on each call, so switching the test environment affects the next
        // request.
        String host = CommonConfigManager.isTestEnv() ? TEST_HOST : HOST;
        Request request = new Request.Builder().url(host + path)
                .post(RequestBody.create(JSON, body.toString())).build();
        CLIENT.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A transport failure such as a timeout or a refused connection; the exception's
                // message may be null.
                callback.onFailure(ERROR_NETWORK, e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) {
                // try-with-resources closes the response on every path, including the early
                // return, which frees its connection.
                try (Response r = response) {
                    if (!r.isSuccessful()) {
                        // A non-2xx reply is reported with its HTTP status (for example 404) and
                        // reason phrase, and its body is never read.
                        callback.onFailure(r.code(), r.message());
                        return;
                    }
                    // The body must be a JSON object. An array or text that cannot be parsed
                    // throws JSONException and is reported as ERROR_NETWORK, just like a read
                    // failure.
                    callback.onResponse(new JSONObject(r.body().string()));
                } catch (IOException | JSONException e) {
                    callback.onFailure(ERROR_NETWORK, e.getMessage());
                }
            }
        });
    }

    /**
     * Sends {"eventId": eventId, "data": data}, where data goes as a plain string and is not
     * nested JSON.
     */
    public static void reportEvent(Context context, String eventId, String data) throws JSONException {
        JSONObject body = new JSONObject();
        body.put("eventId", eventId);
        body.put("data", data);
        post(context, PATH_EVENT, body, new LoggingCallback("event " + eventId));
    }

    public static void reportStats(Context context, String data) throws JSONException {
        JSONObject body = new JSONObject();
        body.put("data", data);
        post(context, PATH_STATS, body, new LoggingCallback("stats"));
    }

    /** "WIFI", "MOBILE", another connected type's name, or "NONE". */
    public static String getNetworkType(Context context) {
        // Null when there is no ConnectivityManager or no active network, and both cases give
        // "NONE".
        NetworkInfo info = DfpUtils.activeNetwork(context);
        if (info == null || !info.isConnected()) {
            return "NONE";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "WIFI";
        }
        if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
            return "MOBILE";
        }
        // Any other connected type, such as ethernet, is returned under the platform's own name
        // for that type.
        return info.getTypeName();
    }

    /** Answer of a report: only logged. */
    private static final class LoggingCallback implements DfpCallback {
        /**
         * A label that identifies the report in the log lines.
         */
        private final String mWhat;

        LoggingCallback(String what) {
            mWhat = what;
        }

        @Override
        public void onResponse(JSONObject response) {
            DfpLog.debug("report " + mWhat + " sent");
        }

        @Override
        public void onFailure(int code, String error) {
            DfpLog.info("report " + mWhat + " failed " + code + " " + error);
        }
    }
}

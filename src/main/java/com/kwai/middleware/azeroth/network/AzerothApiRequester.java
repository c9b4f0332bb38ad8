/*
 * Requests to the middleware API for one SDK: POST to http(s)://<api host><path> with the given
 * params in the query (plus kpn, sdkName and subBiz) and the given body. The server answers
 * {"result":1,"data":{...}} on success; data is parsed into the asked class and handed to the
 * callback on the main thread, any other result or a transport error goes to onFailure.
 */
package com.kwai.middleware.azeroth.network;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.kwai.middleware.azeroth.Azeroth;
import com.kwai.middleware.azeroth.utils.Callback;
import com.kwai.middleware.azeroth.utils.TextUtils;
import com.kwai.middleware.azeroth.utils.Utils;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Holds only the SDK name, subBiz and scheme. Each doPostRequest reads the API host and product
 * name from Azeroth's common params when it is called, so Azeroth.init must have run before the
 * first request.
 */
public class AzerothApiRequester {

    /**
     * One Gson shared by every requester; it only turns the reply's data object into the caller's
     * result class.
     */
    private static final Gson GSON = new Gson();

    private final String mSdkName;
    private final String mSubBiz;
    private final boolean mUseHttps;

    private AzerothApiRequester(Builder builder) {
        mSdkName = builder.mSdkName;
        mSubBiz = builder.mSubBiz;
        mUseHttps = builder.mUseHttps;
    }

    public <T> void doPostRequest(String path, Map<String, String> headers,
            Map<String, String> params, RequestBody body, final Class<T> resultClass,
            final Callback<T> callback) {
        HttpUrl.Builder url = new HttpUrl.Builder()
                .scheme(mUseHttps ? "https" : "http")
                .host(Azeroth.get().getCommonParams().getApiHost())
                .encodedPath(path)
                .addQueryParameter("kpn", Azeroth.get().getCommonParams().getProductName())
                .addQueryParameter("sdkName", mSdkName);
        // subBiz is added to the query only when the builder was given a non-empty value.
        if (!TextUtils.isEmpty(mSubBiz)) {
            url.addQueryParameter("subBiz", mSubBiz);
        }
        // Caller params come after kpn, sdkName and subBiz. addQueryParameter appends rather than
        // replaces, so a caller key with one of those names is sent twice.
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                url.addQueryParameter(entry.getKey(), entry.getValue());
            }
        }
        Request.Builder request = new Request.Builder().url(url.build()).post(body);
        // Headers may be null, as ConfigManager passes them.
        if (headers != null) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                request.header(entry.getKey(), entry.getValue());
            }
        }
        // enqueue runs the call off the caller's thread. Both outcomes reach the callback through
        // Utils.runOnUiThread, so callbacks always run on the main thread.
        Azeroth.get().getHttpClient().newCall(request.build()).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                fail(callback, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // A non-2xx status fails with the HTTP code in the exception, for example 503,
                    // before the body is read.
                    if (!response.isSuccessful()) {
                        throw new AzerothApiException(response.code(), response.message());
                    }
                    JsonObject json = JsonParser.parseString(response.body().string()).getAsJsonObject();
                    // A reply without a "result" field counts as 0 and so fails.
                    int result = json.has("result") ? json.get("result").getAsInt() : 0;
                    if (result != 1) {
                        JsonElement message = json.get("error_msg");
                        // A missing error_msg gives an empty message, so the exception text is
                        // just "<result>: ".
                        throw new AzerothApiException(result, message == null ? "" : message.getAsString());
                    }
                    final T data = GSON.fromJson(json.get("data"), resultClass);
                    Utils.runOnUiThread(() -> callback.onSuccess(data));
                } catch (Exception e) {
                    fail(callback, e);
                } finally {
                    // The response is closed on every path, after a failure as well as after
                    // success.
                    response.close();
                }
            }
        });
    }

    /**
     * Failures are posted like successes, so the callback sees both on the main thread.
     */
    private static <T> void fail(final Callback<T> callback, final Throwable throwable) {
        Utils.runOnUiThread(() -> callback.onFailure(throwable));
    }

    /** A reply whose result is not 1, or an HTTP error status. */
    public static class AzerothApiException extends Exception {
        /**
         * Either the HTTP status code or the server's result field, whichever made the request
         * fail.
         */
        public final int mResult;

        public AzerothApiException(int result, String message) {
            // Example: result 404 with message "Not Found" gives the exception message "404: Not
            // Found".
            super(result + ": " + message);
            mResult = result;
        }
    }

    public static class Builder {
        private final String mSdkName;
        private String mSubBiz;
        /**
         * HTTPS unless setUseHttps(false) is called; ConfigManager turns it off in debug mode.
         */
        private boolean mUseHttps = true;

        public Builder(String sdkName) {
            mSdkName = sdkName;
        }

        public Builder setSubBiz(String subBiz) {
            mSubBiz = subBiz;
            return this;
        }

        public Builder setUseHttps(boolean useHttps) {
            mUseHttps = useHttps;
            return this;
        }

        /**
         * The builder's values are copied into the new requester, so later setter calls do not
         * change requesters already built.
         */
        public AzerothApiRequester build() {
            return new AzerothApiRequester(this);
        }
    }
}

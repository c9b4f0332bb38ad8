/*
 * The SDK's shared okhttp client: default request headers (app, SDK version, device), extra
 * headers per client, and HttpProxyImpl, the synchronous GET/POST helpers behind HttpProxy with
 * cookies that go with the next request only.
 */
package com.kwai.common.internal.net;

import com.kwai.common.internal.log.Flog;
import com.kwai.common.utils.DataUtil;

import org.json.JSONObject;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class OkHttpManager {

    private static final String TAG = "OkHttpManager";
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static final MediaType TEXT = MediaType.parse("text/plain; charset=utf-8");

    private static OkHttpClient sClient;

    public static synchronized OkHttpClient getOkHttpClient(final Map<String, String> headers) {
        if (sClient == null) {
            sClient = new OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(15, TimeUnit.SECONDS)
                    .writeTimeout(15, TimeUnit.SECONDS)
                    .build();
        }
        if (headers == null || headers.isEmpty()) {
            return sClient;
        }
        final Map<String, String> copy = new HashMap<>(headers);
        return sClient.newBuilder().addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request.Builder builder = chain.request().newBuilder();
                for (Map.Entry<String, String> e : copy.entrySet()) {
                    if (e.getKey() != null && e.getValue() != null) {
                        builder.header(e.getKey(), e.getValue());
                    }
                }
                return chain.proceed(builder.build());
            }
        }).build();
    }

    public static Request.Builder getDefaultRequestBuild() {
        return new Request.Builder()
                .header("User-Agent", "AllInSDK/" + DataUtil.getSDKVersion())
                .header("kwai-app-id", DataUtil.getAppId())
                .header("kwai-sdk-version", DataUtil.getSDKVersion());
    }

    public static class HttpProxyImpl {

        private static Map<String, String> sOnceCookie;

        public static synchronized void setOnceCookie(Map<String, String> cookies) {
            sOnceCookie = cookies == null ? null : new HashMap<>(cookies);
        }

        private static synchronized String takeCookie() {
            if (sOnceCookie == null || sOnceCookie.isEmpty()) {
                return null;
            }
            StringBuilder sb = new StringBuilder();
            for (Map.Entry<String, String> e : sOnceCookie.entrySet()) {
                if (sb.length() > 0) {
                    sb.append("; ");
                }
                sb.append(e.getKey()).append('=').append(e.getValue());
            }
            sOnceCookie = null;
            return sb.toString();
        }

        private static String withParams(String url, Map<String, String> params) {
            HttpUrl parsed = HttpUrl.parse(url);
            if (parsed == null || params == null) {
                return url;
            }
            HttpUrl.Builder b = parsed.newBuilder();
            for (Map.Entry<String, String> e : params.entrySet()) {
                b.addQueryParameter(e.getKey(), e.getValue());
            }
            return b.build().toString();
        }

        private static String execute(Request.Builder builder, Map<String, String> headers) {
            String cookie = takeCookie();
            if (cookie != null) {
                builder.header("Cookie", cookie);
            }
            try (Response response = getOkHttpClient(headers).newCall(builder.build()).execute()) {
                return response.body() == null ? null : response.body().string();
            } catch (Exception e) {
                Flog.e(TAG, "request failed " + e.getMessage());
                return null;
            }
        }

        public static String get(String url, Map<String, String> headers, Map<String, String> params) {
            return execute(getDefaultRequestBuild().url(withParams(url, params)).get(), headers);
        }

        public static String postData(String url, Map<String, String> headers, String data, Map<String, String> params) {
            RequestBody body = RequestBody.create(TEXT, data == null ? "" : data);
            return execute(getDefaultRequestBuild().url(withParams(url, params)).post(body), headers);
        }

        public static String postFrom(String url, Map<String, String> headers, Map<String, String> params) {
            FormBody.Builder form = new FormBody.Builder();
            if (params != null) {
                for (Map.Entry<String, String> e : params.entrySet()) {
                    if (e.getKey() != null && e.getValue() != null) {
                        form.add(e.getKey(), e.getValue());
                    }
                }
            }
            return execute(getDefaultRequestBuild().url(url).post(form.build()), headers);
        }

        public static String postFormJSON(String url, Map<String, String> headers, Map<String, String> params) {
            JSONObject json = new JSONObject(params == null ? new HashMap<String, String>() : params);
            return execute(getDefaultRequestBuild().url(url).post(RequestBody.create(JSON, json.toString())), headers);
        }
    }
}

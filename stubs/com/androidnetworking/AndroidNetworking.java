/*
 * Stand-in for Fast Android Networking (AAR only): downloads handed on to okhttp. A download
 * GETs the URL into dirPath/fileName; the listener is called on the request's executor when one
 * is set, else on the main thread.
 */
package com.androidnetworking;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interceptors.HttpLoggingInterceptor;
import com.androidnetworking.interfaces.DownloadListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.Executor;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class AndroidNetworking {

    private static OkHttpClient sClient = new OkHttpClient();

    private AndroidNetworking() {
    }

    public static void initialize(Context context) {
        sClient = new OkHttpClient();
    }

    public static void initialize(Context context, OkHttpClient client) {
        sClient = client;
    }

    public static void enableLogging() {
        enableLogging(HttpLoggingInterceptor.Level.BASIC);
    }

    /**
     * The level argument is ignored in this stub, and the interceptor is added only if none is
     * present; the library's HttpLoggingInterceptor takes the given level through setLevel.
     */
    public static void enableLogging(HttpLoggingInterceptor.Level level) {
        for (okhttp3.Interceptor interceptor : sClient.interceptors()) {
            if (interceptor instanceof HttpLoggingInterceptor) {
                return;
            }
        }
        sClient = sClient.newBuilder().addInterceptor(new HttpLoggingInterceptor()).build();
    }

    public static DownloadBuilder download(String url, String dirPath, String fileName) {
        return new DownloadBuilder(url, dirPath, fileName);
    }

    public static class DownloadBuilder {
        final String mUrl;
        final String mDirPath;
        final String mFileName;
        Object mTag;
        Priority mPriority = Priority.MEDIUM;
        Executor mExecutor;

        DownloadBuilder(String url, String dirPath, String fileName) {
            mUrl = url;
            mDirPath = dirPath;
            mFileName = fileName;
        }

        public DownloadBuilder setTag(Object tag) {
            mTag = tag;
            return this;
        }

        /**
         * The priority is stored but never read in this stub, so requests run in okhttp's own
         * order; the library uses the priority to order requests on its executor.
         */
        public DownloadBuilder setPriority(Priority priority) {
            mPriority = priority;
            return this;
        }

        public DownloadBuilder setExecutor(Executor executor) {
            mExecutor = executor;
            return this;
        }

        public DownloadRequest build() {
            return new DownloadRequest(this);
        }
    }

    public static class DownloadRequest {
        private final DownloadBuilder mBuilder;

        DownloadRequest(DownloadBuilder builder) {
            mBuilder = builder;
        }

        public void startDownload(final DownloadListener listener) {
            Request request = new Request.Builder().url(mBuilder.mUrl).tag(mBuilder.mTag).build();
            sClient.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    deliver(() -> listener.onError(new ANError("connectionError", e.getMessage(), e)));
                }

                @Override
                public void onResponse(Call call, Response response) {
                    try {
                        if (!response.isSuccessful()) {
                            final String message = response.code() + " " + response.message();
                            deliver(() -> listener.onError(new ANError("responseFromServerError", message, null)));
                            return;
                        }
                        File dir = new File(mBuilder.mDirPath);
                        dir.mkdirs();
                        try (InputStream in = response.body().byteStream();
                             OutputStream out = new FileOutputStream(new File(dir, mBuilder.mFileName))) {
                            byte[] buffer = new byte[8192];
                            for (int n; (n = in.read(buffer)) > 0; ) {
                                out.write(buffer, 0, n);
                            }
                        }
                        deliver(listener::onDownloadComplete);
                    } catch (final IOException e) {
                        deliver(() -> listener.onError(new ANError("connectionError", e.getMessage(), e)));
                    } finally {
                        response.close();
                    }
                }
            });
        }

        private void deliver(Runnable runnable) {
            if (mBuilder.mExecutor != null) {
                mBuilder.mExecutor.execute(runnable);
            } else {
                new Handler(Looper.getMainLooper()).post(runnable);
            }
        }
    }
}

/*
 * The SDK's share entry: share fetches the image of the ShareModel over HTTP and hands it to
 * ShareManager for the app of the channel, whose result code the listener hears; an image that
 * can't be fetched is answered 6001 (failed).
 */
package com.kwai.opensdk.kwaigame.client;

import android.app.Activity;

import com.kwai.common.ActivityLifeCycleManager;
import com.kwai.common.internal.log.Flog;
import com.kwai.common.internal.net.OkHttpManager;
import com.kwai.common.share.AllInShareListener;
import com.kwai.common.utils.ThreadUtil;
import com.kwai.opensdk.kwaigame.client.model.ShareModel;
import com.kwai.opensdk.share.ShareManager;

import okhttp3.Request;
import okhttp3.Response;

public class Share {

    private static final String TAG = "Share";

    public static void share(final ShareModel model, final AllInShareListener listener, final int channel) {
        final Activity activity = ActivityLifeCycleManager.getInstance().getLastActivity();
        ThreadUtil.execute(new Runnable() {
            @Override
            public void run() {
                byte[] image = fetch(model.getImageUrl());
                if (image == null) {
                    ThreadUtil.executeUI(new Runnable() {
                        @Override
                        public void run() {
                            listener.onResult(ShareManager.FAILED, "image download failed");
                        }
                    });
                    return;
                }
                ShareManager.getInstance().shareImage(activity, image, channel, listener);
            }
        });
    }

    /** The body of the image URL, or null when the request fails or isn't answered 2xx. */
    private static byte[] fetch(String url) {
        try {
            Request request = new Request.Builder().url(url).get().build();
            try (Response response = OkHttpManager.getOkHttpClient(null).newCall(request).execute()) {
                if (!response.isSuccessful() || response.body() == null) {
                    Flog.e(TAG, "image " + url + " answered " + response.code());
                    return null;
                }
                return response.body().bytes();
            }
        } catch (Exception e) {
            Flog.e(TAG, "image " + url + " not fetched: " + e);
            return null;
        }
    }
}

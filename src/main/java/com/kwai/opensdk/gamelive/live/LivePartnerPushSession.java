/*
 * One round of going live: checks that a push is possible, asks the live server for the push
 * config (account, game, caption, orientation and cover), then pushes through an AryaAdapter
 * until stopped. Server answers arrive on okhttp's thread; errors carry the HTTP status, the
 * server's result code, or "-1" when the server could not be reached. With destroyOnStop false
 * the engine stays until checkNeedDestoryManual, which frees it once the push has stopped.
 */
package com.kwai.opensdk.gamelive.live;

import android.content.Context;

import com.kwai.opensdk.gamelive.GameLive;
import com.kwai.opensdk.gamelive.data.AccountInfo;
import com.kwai.opensdk.gamelive.data.Gift;
import com.kwai.opensdk.gamelive.data.QLivePushConfig;
import com.kwai.opensdk.gamelive.network.MethodToUrl;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class LivePartnerPushSession {
    private static final OkHttpClient CLIENT = new OkHttpClient();

    private final Context mContext;
    private final boolean mDestroyOnStop;
    private QLivePushConfig mPushConfig;
    /**
     * Gifts from the push config, keyed by id; filled on okhttp's thread and read through getGift.
     * It is never cleared, so a later config overwrites matching ids.
     */
    private final Map<Integer, Gift> mGifts = new HashMap<>();
    private AryaAdapter mAryaAdapter;
    /**
     * Set once the engine reports that the push stopped; checkNeedDestoryManual uses it to tell
     * whether it can free the engine now.
     */
    private boolean mStopped;
    /**
     * Set when freeing was asked before the stop arrived, so the stop callback frees the engine.
     */
    private boolean mDestroyWhenStopped;
    /** Ends the capture that feeds this push; set by the capture controller. */
    private Runnable mCaptureStopper;

    public LivePartnerPushSession(Context context, boolean destroyOnStop) {
        mContext = context;
        mDestroyOnStop = destroyOnStop;
    }

    public void choosePushType(PushTypeChooser.Listener listener) {
        PushTypeChooser.choose(mContext, listener);
    }

    /**
     * Needs a signed-in account and a cover file, whose name is read here; a null uid or token is
     * sent as the text "null".
     */
    public void requestStartPush(String caption, File cover, boolean landscape, int gameId,
            final ApiListener<QLivePushConfig> listener) {
        AccountInfo account = GameLive.getInstance().getAccountInfo();
        Request request = new Request.Builder().url(MethodToUrl.getUrl(MethodToUrl.METHOD_START_PUSH))
                .post(new MultipartBody.Builder().setType(MultipartBody.FORM)
                        .addFormDataPart("uid", String.valueOf(account.getUid()))
                        .addFormDataPart("serviceToken", String.valueOf(account.getServiceToken()))
                        .addFormDataPart("gameId", String.valueOf(gameId))
                        .addFormDataPart("caption", caption == null ? "" : caption)
                        .addFormDataPart("landscape", String.valueOf(landscape))
                        .addFormDataPart("cover", cover.getName(), RequestBody.create(MediaType.parse("image/jpeg"), cover))
                        .build())
                .build();
        // enqueue returns at once; the listener is called on okhttp's thread, not the caller's.
        CLIENT.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                listener.onError("-1", String.valueOf(e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String body = response.body() == null ? "" : response.body().string();
                // A non-2xx answer reports the HTTP status with the raw body, e.g. status 500
                // gives onError("500", body).
                if (!response.isSuccessful()) {
                    listener.onError(String.valueOf(response.code()), body);
                    return;
                }
                try {
                    JSONObject json = new JSONObject(body);
                    // Only result 1 is success; a missing result reads as 0, giving onError("0",
                    // error_msg).
                    if (json.optInt("result") != 1) {
                        listener.onError(String.valueOf(json.optInt("result")), json.optString("error_msg"));
                        return;
                    }
                    QLivePushConfig config = QLivePushConfig.fromJson(json);
                    // Kept before onSuccess runs, so startPush called from the listener finds the
                    // config.
                    mPushConfig = config;
                    for (Gift gift : config.gifts) {
                        mGifts.put(gift.id, gift);
                    }
                    listener.onSuccess(config);
                } catch (Exception e) {
                    // A body that is not JSON ends here with code "-1".
                    listener.onError("-1", "bad answer: " + e.getMessage());
                }
            }
        });
    }

    /** Starts pushing with the config the server gave; frames then go to the adapter's engine. */
    public AryaAdapter startPush(int width, int height, int fps) {
        // Must follow a successful requestStartPush, since the adapter reads mPushConfig's address
        // and bitrate; each call makes a new adapter.
        mAryaAdapter = new AryaAdapter(mContext);
        mAryaAdapter.start(mPushConfig, width, height, fps);
        return mAryaAdapter;
    }

    public AryaAdapter getAryaAdapter() {
        return mAryaAdapter;
    }

    public void setCaptureStopper(Runnable captureStopper) {
        mCaptureStopper = captureStopper;
    }

    public Gift getGift(Integer giftId) {
        return mGifts.get(giftId);
    }

    public void stop() {
        // The capture ends first and its stopper is cleared, so a second stop does not run it
        // again.
        if (mCaptureStopper != null) {
            mCaptureStopper.run();
            mCaptureStopper = null;
        }
        if (mAryaAdapter == null) {
            return;
        }
        // The Runnable runs through GameLive's handler when the engine reports the stop. The
        // engine is freed then only if that was chosen at construction or was already asked for.
        mAryaAdapter.stop(new Runnable() {
            @Override
            public void run() {
                mStopped = true;
                if (mDestroyOnStop || mDestroyWhenStopped) {
                    mAryaAdapter.destroy();
                }
            }
        });
    }

    public void checkNeedDestoryManual() {
        // With destroyOnStop the stop callback frees the engine, so nothing is left to do here.
        if (mDestroyOnStop || mAryaAdapter == null) {
            return;
        }
        // Already stopped: free now; still pushing: flag it so the later stop callback frees it.
        if (mStopped) {
            mAryaAdapter.destroy();
        } else {
            mDestroyWhenStopped = true;
        }
    }
}

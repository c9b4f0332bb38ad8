/*
 * View capture for the live, for hosts without screen capture: starts the push at once and, at
 * the live's frame rate, takes each frame from the game's listener (its frame buffer, or else a
 * drawing of its view root) and hands it to the push. pause and resume act on the push.
 */
package com.kwai.opensdk.gamelive.recordscreen;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.SystemClock;
import android.view.View;

import com.kwai.opensdk.gamelive.GameLive;
import com.kwai.opensdk.gamelive.GameLiveListener;
import com.kwai.opensdk.gamelive.data.BufferData;
import com.kwai.opensdk.gamelive.data.GiftMessage;
import com.kwai.opensdk.gamelive.data.QLiveMessageWrapper;
import com.kwai.opensdk.gamelive.data.QLivePushConfig;
import com.kwai.opensdk.gamelive.live.AryaAdapter;
import com.kwai.opensdk.gamelive.live.LivePartnerPushSession;
import com.kwai.video.arya.GL.TextureBuffer;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * One shared instance runs a frame loop on GameLive's handler. init clears the feed and gift
 * containers, then starts the push at the size of the first frame buffer, or the view root, or 0x0
 * when there is neither. It then sets mCapturing and posts mCapture, which reposts itself after
 * each frame. The stopper registered with the session ends the loop by clearing the flag, removing
 * pending posts and dropping the adapter. After that, only another init starts capturing again.
 */
public class CaptureViewController implements IRecordController {
    private static final CaptureViewController INSTANCE = new CaptureViewController();

    private AryaAdapter mAdapter;
    /**
     * True from init until the session's stopper runs; each tick checks it before taking a frame.
     */
    private boolean mCapturing;
    /**
     * Read when the shared instance is created at class initialization, so GameLive must be
     * available by then.
     */
    private final Handler mHandler = GameLive.getInstance().getHandler();
    private final LinkedBlockingQueue<QLiveMessageWrapper> mFeeds = new LinkedBlockingQueue<>();
    private final List<GiftMessage> mGifts = new ArrayList<>();

    public static CaptureViewController getInstance() {
        return INSTANCE;
    }

    public void init(QLivePushConfig config, LivePartnerPushSession session) {
        mFeeds.clear();
        mGifts.clear();
        View root = GameLive.getInstance().getLiveListener().getViewRootWithoutSurfaceView();
        BufferData first = GameLive.getInstance().getLiveListener().getFrameBufferData();
        // The frame buffer's size comes first, then the view root's size, and 0 when neither
        // exists.
        int width = first != null ? first.width : root != null ? root.getWidth() : 0;
        int height = first != null ? first.height : root != null ? root.getHeight() : 0;
        mAdapter = session.startPush(width, height, GameLive.getInstance().getFps());
        mCapturing = true;
        // The first tick runs as soon as the handler reaches it; later ticks are scheduled by
        // mCapture itself.
        mHandler.post(mCapture);
        session.setCaptureStopper(new Runnable() {
            @Override
            public void run() {
                mCapturing = false;
                // Clearing the flag also stops a tick that runs anyway, because the check at its
                // start then returns.
                mHandler.removeCallbacks(mCapture);
                mAdapter = null;
            }
        });
    }

    private final Runnable mCapture = new Runnable() {
        @Override
        public void run() {
            // Returning here does not reschedule, so a tick that finds no Arya instance ends the
            // loop until the next init.
            if (!mCapturing || mAdapter == null || mAdapter.getArya() == null) {
                return;
            }
            TextureBuffer frame = takeFrame(GameLive.getInstance().getLiveListener());
            if (frame != null) {
                mAdapter.getArya().inputRawVideo(frame, "view", 0);
            }
            // The delay uses integer division, so 30 fps gives 33 ms, or about 30.3 ticks per
            // second.
            mHandler.postDelayed(this, 1000 / GameLive.getInstance().getFps());
        }
    };

    private TextureBuffer takeFrame(GameLiveListener listener) {
        BufferData data = listener.getFrameBufferData();
        // The game's frame buffer is preferred when it has bytes. ByteBuffer.wrap shares the array
        // and does not copy it.
        if (data != null && data.data != null) {
            return new TextureBuffer(ByteBuffer.wrap(data.data), data.width, data.height, SystemClock.elapsedRealtime());
        }
        View root = listener.getViewRootWithoutSurfaceView();
        // A view with no size yet yields no frame this tick, but the loop keeps running.
        if (root == null || root.getWidth() <= 0 || root.getHeight() <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The buffer holds 4 bytes per pixel, for example 1080x1920 gives 8,294,400 bytes. The
        // rewind puts the position back to 0 after the copy, so the reader starts at the first
        // pixel.
        ByteBuffer rgba = ByteBuffer.allocateDirect(bitmap.getByteCount());
        bitmap.copyPixelsToBuffer(rgba);
        rgba.rewind();
        return new TextureBuffer(rgba, bitmap.getWidth(), bitmap.getHeight(), SystemClock.elapsedRealtime());
    }

    @Override
    public void pause() {
        // After the stopper has cleared the adapter, pause does nothing.
        if (mAdapter != null) {
            mAdapter.pause();
        }
    }

    @Override
    public void resume() {
        if (mAdapter != null) {
            mAdapter.resume();
        }
    }

    @Override
    public LinkedBlockingQueue<QLiveMessageWrapper> getAllFeedMessages() {
        return mFeeds;
    }

    @Override
    public List<GiftMessage> getAllGiftMessages() {
        return mGifts;
    }
}

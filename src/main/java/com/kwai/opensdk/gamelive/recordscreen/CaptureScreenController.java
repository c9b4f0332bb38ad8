/*
 * Screen capture for the live: init asks the user for screen-capture consent on the current
 * activity; the host's activity result comes back through onActivityResult (cancel or grant);
 * record then mirrors the screen through an AryaVideoCapturer into the session's push, at a size
 * taken from the screen, the orientation and the HD choice. pause and resume act on the push.
 */
package com.kwai.opensdk.gamelive.recordscreen;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.util.DisplayMetrics;

import com.kwai.opensdk.gamelive.GameLive;
import com.kwai.opensdk.gamelive.common.PreferenceUtil;
import com.kwai.opensdk.gamelive.data.GiftMessage;
import com.kwai.opensdk.gamelive.data.QLiveMessageWrapper;
import com.kwai.opensdk.gamelive.data.QLivePushConfig;
import com.kwai.opensdk.gamelive.live.AryaAdapter;
import com.kwai.opensdk.gamelive.live.LivePartnerPushSession;
import com.kwai.opensdk.gamelive.ui.util.UiUtil;
import com.kwai.video.arya.EglContextHolder;
import com.kwai.video.arya.GL.TextureBuffer;
import com.kwai.video.arya.videocapture.AryaVideoCapturer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * One shared instance keeps state from init through record. init stores the application context
 * and config, and empties the feed and gift containers in place. record then sets the current
 * adapter and capturer, and registers a stopper with the session. That stopper clears the adapter
 * and capturer fields only if they still hold its own push's objects, so a late stopper from an
 * earlier push never clears a later push's state. record does nothing until init has stored a
 * config, and it expects the data Intent that onActivityResult reported as a grant.
 */
public class CaptureScreenController implements IRecordController {
    /**
     * init passes this code to startActivityForResult; onActivityResult here and
     * LiveSettingView.onActivityResult both match on it.
     */
    public static final int REQUEST_CODE_CAPTURE = 0x4c31;

    private static final CaptureScreenController INSTANCE = new CaptureScreenController();

    public interface CaptureScreenListener {
        void onUserCancel();

        void onGrantPermission();
    }

    /**
     * Set by init to the application context; record and videoSize read system services and
     * display metrics from it.
     */
    private Context mContext;
    /**
     * Null until init, and record returns without starting a push while it is null.
     */
    private QLivePushConfig mConfig;
    /**
     * Adapter of the push now running, or null before the first record and after its stopper has
     * run; pause and resume act on it.
     */
    private AryaAdapter mAdapter;
    private AryaVideoCapturer mCapturer;
    /**
     * Cleared in place by init, never replaced, so any reference taken from getAllFeedMessages
     * sees the reset.
     */
    private final LinkedBlockingQueue<QLiveMessageWrapper> mFeeds = new LinkedBlockingQueue<>();
    private final List<GiftMessage> mGifts = new ArrayList<>();

    public static CaptureScreenController getInstance() {
        return INSTANCE;
    }

    public void init(Context context, QLivePushConfig config) {
        mContext = context.getApplicationContext();
        mConfig = config;
        mFeeds.clear();
        mGifts.clear();
        // A context that is not an activity falls back to the current activity to show the consent
        // screen.
        Activity activity = context instanceof Activity ? (Activity) context : UiUtil.getCurrentActivity();
        MediaProjectionManager manager =
                (MediaProjectionManager) mContext.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        // The user's answer comes back through the host's activity result, carrying
        // REQUEST_CODE_CAPTURE.
        activity.startActivityForResult(manager.createScreenCaptureIntent(), REQUEST_CODE_CAPTURE);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data, CaptureScreenListener listener) {
        // Results for other request codes are ignored without calling the listener, so the host
        // can forward every result here.
        if (requestCode != REQUEST_CODE_CAPTURE) {
            return;
        }
        // A grant needs both RESULT_OK and a data Intent; a null Intent counts as a cancel.
        if (resultCode == Activity.RESULT_OK && data != null) {
            listener.onGrantPermission();
        } else {
            listener.onUserCancel();
        }
    }

    public void record(Intent data, LivePartnerPushSession session) {
        if (session == null || mConfig == null) {
            return;
        }
        GameLive.getInstance().saveRecordIntent(data);
        MediaProjectionManager manager =
                (MediaProjectionManager) mContext.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        // The projection is asked for with RESULT_OK, so data must be the Intent that
        // onActivityResult reported as granted.
        MediaProjection projection = manager.getMediaProjection(Activity.RESULT_OK, data);
        int[] size = videoSize();
        int fps = GameLive.getInstance().getFps();
        // The push starts before any capture exists, so there is an adapter even when no
        // projection is returned.
        mAdapter = session.startPush(size[0], size[1], fps);
        // Later code and callbacks use this local copy, so they keep acting on this push's adapter
        // even after mAdapter moves on to a later push.
        final AryaAdapter adapter = mAdapter;
        if (projection == null) {
            // No screen to mirror (getMediaProjection gives none): the push carries the sound only.
            session.setCaptureStopper(() -> releaseAdapter(adapter));
            return;
        }
        final AryaVideoCapturer capturer = new AryaVideoCapturer(mContext, EglContextHolder.sharedContext());
        mCapturer = capturer;
        capturer.setByteBufferOutputFlag(false);
        capturer.startScreencast(new AryaVideoCapturer.AryaVideoCapturerCallback() {
            @Override
            public void onRawVideo(int type, byte[] buffer, int w, int h, long timestamp, int fmt, int angle, String id) {
            }

            // Only texture frames are forwarded; the byte-array callback above is left empty.
            @Override
            public void onRawVideo(TextureBuffer buffer, String id) {
                // While the adapter has no Arya instance, frames are dropped instead of queued.
                if (adapter.getArya() != null) {
                    adapter.getArya().inputRawVideo(buffer, id, 0);
                }
            }

            @Override
            public void onScreencastStopped() {
            }
        }, projection, size[0], size[1], fps);
        session.setCaptureStopper(new Runnable() {
            @Override
            public void run() {
                capturer.stop();
                capturer.release();
                // A later record may already have replaced mCapturer, and that newer capturer must
                // be kept.
                if (mCapturer == capturer) {
                    mCapturer = null;
                }
                releaseAdapter(adapter);
            }
        });
    }

    /** An ended push's adapter is let go, so pausing or resuming before the next push finds none. */
    private void releaseAdapter(AryaAdapter adapter) {
        if (mAdapter == adapter) {
            mAdapter = null;
        }
    }

    /** Width 720 (HD) or 540 on the short side, the long side following the screen's ratio. */
    private int[] videoSize() {
        // Example for a 1080x2340 screen with HD on: w is 720 and h is 720*2340/1080 = 1560.
        // Landscape swaps these to 1560x720.
        DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
        int shortSide = Math.min(metrics.widthPixels, metrics.heightPixels);
        int longSide = Math.max(metrics.widthPixels, metrics.heightPixels);
        int w = PreferenceUtil.isLivePartnerHD(mContext) ? 720 : 540;
        // The division by 2 followed by the multiplication by 2 rounds the long side down to an
        // even number, for example 1141 becomes 1140.
        int h = (int) (w * (float) longSide / shortSide) / 2 * 2;
        return PreferenceUtil.isLivePartnerLandscape(mContext, false) ? new int[]{h, w} : new int[]{w, h};
    }

    @Override
    public void pause() {
        // Between pushes there is no adapter, so pause does nothing then.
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
        // Every call returns the same queue object.
        return mFeeds;
    }

    @Override
    public List<GiftMessage> getAllGiftMessages() {
        return mGifts;
    }
}

/*
 * Records the device screen to a file. A MediaProjection feeds an AryaVideoCapturer, and its
 * texture frames go to an Arya engine configured for offline recording at a size and fixed bitrate
 * taken from the Definition. The constructor works out width, height and fps and sets up the
 * engine only when a save path is given. start begins the file recording and then the capture,
 * pause and resume act on the recording, stop ends both and reports through ScreencastListener,
 * and release frees the capturer and the engine. The public lifecycle methods are synchronized on
 * the instance.
 */
package com.kwai.video.ksrtckit;

import android.content.Context;
import android.graphics.Point;
import android.media.projection.MediaProjection;
import android.text.TextUtils;
import android.view.Display;
import android.view.WindowManager;

import com.kwai.video.arya.Arya;
import com.kwai.video.arya.AryaManager;
import com.kwai.video.arya.EglContextHolder;
import com.kwai.video.arya.GL.TextureBuffer;
import com.kwai.video.arya.observers.AryaCallObserver;
import com.kwai.video.arya.observers.AryaLogObserver;
import com.kwai.video.arya.observers.AryaQosObserver;
import com.kwai.video.arya.observers.AryaResultObserver;
import com.kwai.video.arya.videocapture.AryaVideoCapturer;
import com.kwai.video.ksrtckit.util.KSRtcLogUtils;

import java.util.Objects;

public class KSScreencastKit {
    private String filePath;
    private Definition definition;
    private MediaDataListener mediaDataListener;
    private ScreencastListener screencastListener;

    // arya
    private Arya arya;
    /**
     * Only 2 and 3 reach Arya; any other value is sent as 0 (see initArya).
     */
    private int logLevel;
    /**
     * Provision string from ProvisionFetcher; when non-empty it becomes the engine's aryaConfig.
     */
    private String provision;

    /**
     * Capture and encode size: width comes from the Definition and height from the screen's aspect
     * ratio.
     */
    private int width;
    private int height;
    private int fps;
    private Context context;
    private AryaVideoCapturer videoCapturer;

    private AryaQosObserver qosObserver = new AryaQosObserver() {
        @Override
        public void onQosEventUpdated(int type, String json) {
        }
    };

    private AryaCallObserver callObserver = new AryaCallObserver() {
        @Override
        public void onNotify(String userId, int code) {
        }

        @Override
        public void onMediaServerInfo(String channelId, String server, int port, boolean isRelay) {
        }
    };

    private AryaVideoCapturer.AryaVideoCapturerCallback capturerCallback = new AryaVideoCapturer.AryaVideoCapturerCallback() {
        @Override
        public void onRawVideo(int type, byte[] buffer, int w, int h, long timestamp, int fmt, int angle, String id) {
            // Raw byte frames, when produced, go only to the optional MediaDataListener and are
            // not recorded.
            if (mediaDataListener != null) {
                mediaDataListener.onRawVideo(type, buffer, w, h, timestamp, fmt, angle);
            }
        }

        @Override
        public void onRawVideo(TextureBuffer buffer, String id) {
            // Texture frames feed the recording; with no save path arya is null and the frames are
            // dropped.
            if (arya != null) {
                int error = arya.inputRawVideo(buffer, id, 0);
                // A non-zero result is only logged; that frame is skipped and capture goes on.
                if (error != 0) {
                    KSRtcLogUtils.i("KSScreencastKit",  "video frame was not processed because:" + error);
                }
            }
        }

        @Override
        public void onScreencastStopped() {
            KSRtcLogUtils.i("KSScreencastKit", "onScreencastStopped");
        }
    };

    public KSScreencastKit(Builder builder) {
        Objects.requireNonNull(builder, "builder is null");
        Objects.requireNonNull(builder.context, "context is null");

        context = builder.context;
        logLevel = builder.logLevel;
        filePath = builder.filePath;
        definition = builder.definition;
        // A null definition defaults to HIGH, which is 720 wide at 3000 kbps.
        if (definition == null) {
            definition = Definition.HIGH;
        }
        int[] size = getScreenSize(context);
        width = definition.width;
        // Keeps the screen's aspect ratio at the chosen width; multiplying by 8 and dividing by
        // 8.0f leaves the value unchanged up to float rounding. Example: a 1080x2340 screen with
        // HIGH gives 2340/1080*720 = 1560.
        height = (int) (size[1] * 1.0f / size[0] * width * 8 / 8.0f);
        // Frame rate is fixed at 15 for both the capturer and the engine.
        fps = 15;

        // An empty path leaves arya null, so start still captures, but nothing is recorded and no
        // listener callback fires.
        if (TextUtils.isEmpty(filePath)) {
            KSRtcLogUtils.i("KSScreencastKit", "save file path is null, do not init arya");
        } else {
            initArya();
        }
    }

    public synchronized void start(MediaProjection projection) {
        KSRtcLogUtils.i("KSScreencastKit", "start");
        if (projection == null) {
            KSRtcLogUtils.w("KSScreencastKit", "media projection is null");
            return;
        }

        KSRtcLogUtils.i("KSScreencastKit", "[width]: " + width + " [height]: " + height + " [fps]: " + fps + " [filepath]: " + filePath);
        if (arya != null) {
            // The recording result arrives through this observer: 0 reports onStart, and anything
            // else reports onError with the engine's code and message; nothing is reported when no
            // listener is set.
            arya.startLiveRecording(filePath, new AryaResultObserver() {
                @Override
                public void onResult(int errCode, String errMsg) {
                    if (screencastListener == null) {
                        return;
                    }

                    if (errCode == 0) {
                        screencastListener.onStart();
                    } else {
                        screencastListener.onError(errCode, errMsg);
                    }
                }
            });
        }

        // A new capturer is built on every start and shares the EGL context from EglContextHolder;
        // one left from an earlier start is stopped and released first.
        if (videoCapturer != null) {
            videoCapturer.stop();
            videoCapturer.release();
        }
        videoCapturer = new AryaVideoCapturer(context, EglContextHolder.sharedContext());
        videoCapturer.setByteBufferOutputFlag(false);
        videoCapturer.setTextureToByteBufferFlag(false);
        // Capture begins after the recording has been requested and delivers frames to
        // capturerCallback at the computed size and fps.
        videoCapturer.startScreencast(capturerCallback, projection, width, height, fps);
    }

    public synchronized void pause() {
        KSRtcLogUtils.i("KSScreencastKit", "pause");
        if (arya != null) {
            arya.pauseLiveRecording();
        }
    }

    public synchronized void resume() {
        KSRtcLogUtils.i("KSScreencastKit", "resume");
        if (arya != null) {
            arya.resumeLiveRecording();
        }
    }

    public synchronized void stop() {
        KSRtcLogUtils.i("KSScreencastKit", "stop");

        if (arya != null) {
            // Completion is reported asynchronously: code 0 calls onComplete and any other code
            // calls onError.
            arya.stopLiveRecording(new AryaResultObserver() {
                @Override
                public void onResult(int errCode, String errMsg) {
                    if (screencastListener == null) {
                        return;
                    }

                    if (errCode == 0) {
                        screencastListener.onComplete();
                    } else {
                        screencastListener.onError(errCode, errMsg);
                    }
                }
            });
        }
        // The capturer, if one was started, is stopped, released and dropped, so a later start
        // builds a new one.
        if (videoCapturer != null) {
            videoCapturer.stop();
            videoCapturer.release();
            videoCapturer = null;
        }
    }

    public synchronized void release() {
        KSRtcLogUtils.i("KSScreencastKit", "release");
        // Frees the capturer if one is held, then clears the log callback installed by initArya
        // before destroying the engine.
        if (videoCapturer != null) {
            videoCapturer.stop();
            videoCapturer.release();
        }
        AryaManager.LogParam logParam = new AryaManager.LogParam();
        logParam.logCb = null;
        // setLogParam is a static AryaManager setting, so this replaces the logging configured in
        // initArya for every Arya instance.
        AryaManager.setLogParam(logParam);

        if (arya != null) {
            AryaManager.getInstance().destroyArya(arya);
            arya = null;
        }
    }

    public void setScreencastListener(ScreencastListener screencastListener) {
        this.screencastListener = screencastListener;
    }

    public void setMediaDataListener(MediaDataListener mediaDataListener) {
        this.mediaDataListener = mediaDataListener;
    }

    private synchronized void initArya() {
        AryaManager.LogParam logParam = new AryaManager.LogParam();
        logParam.logLevel = 0;
        // Only levels 2 and 3 pass through; everything else, including the default 0, is sent as
        // 0.
        switch (logLevel) {
            case 2:
            case 3:
                logParam.logLevel = logLevel;
                break;
            default:
                logParam.logLevel = 0;
                break;
        }
        // Engine logs are forwarded to KSRtcLogUtils at debug level until release clears the
        // callback.
        logParam.logCb = new AryaLogObserver() {
            @Override
            public void onLog(String message) {
                KSRtcLogUtils.d("KSScreencastKit", message);
            }
        };
        AryaManager.setLogParam(logParam);

        arya = AryaManager.getInstance().createArya(context.getApplicationContext());
        arya.init(null, callObserver, qosObserver);
        Arya.AryaConfig config = new Arya.AryaConfig();
        config.appName = "screencast_appName";
        config.appVersion = "1.0.0";
        // Sets up offline recording at the computed size and fps.
        config.useOfflineRecord = true;
        config.videoTargetHeight = height;
        config.videoTargetWidth = width;
        config.videoTargetFps = fps;
        // Init, min and max bitrate all use the Definition's value, so the encoder is given one
        // fixed bitrate, for example 3000 kbps for HIGH.
        config.videoInitBitrateKbps = definition.bitrateKbps;
        config.videoMinBitrateKbps = definition.bitrateKbps;
        config.videoMaxBitrateKbps = definition.bitrateKbps;
        config.enableLowMemory = true;
        config.videoEnableHwEnc = true;
        provision = ProvisionFetcher.getInstance().getProvision();
        if (!TextUtils.isEmpty(provision)) {
            config.aryaConfig = provision;
        }
        arya.updateConfig(config);
    }

    private int[] getScreenSize(Context context) {
        int[] size = new int[2];
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point point = new Point();
        // getRealSize gives the full display size, including system decorations, in the display's
        // current orientation.
        display.getRealSize(point);
        size[0] = point.x;
        size[1] = point.y;
        KSRtcLogUtils.d(
                "KSScreencastKit",
                "screen width: " + size[0] + " screen height: "
                        + size[1]);
        return size;
    }

    /**
     * Collects the constructor inputs; only context is required, and the rest default to no path,
     * log level 0 and HIGH.
     */
    public static class Builder {
        Context context;
        int logLevel;
        String filePath;
        Definition definition;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder saveFilePath(String filePath) {
            this.filePath = filePath;
            return this;
        }

        public Builder definition(Definition definition) {
            this.definition = definition;
            return this;
        }

        public Builder logLevel(int logLevel) {
            this.logLevel = logLevel;
            return this;
        }

        public KSScreencastKit build() {
            return new KSScreencastKit(this);
        }
    }

    /**
     * Presets of encode width and fixed bitrate; the height always follows the screen's aspect
     * ratio.
     */
    public enum Definition {
        // width and bitrate (kbps)
        SUPER_HIGH(1080, 5000),
        HIGH(720, 3000),
        MIDDLE(544, 1500),
        LOW(360, 1000);

        int width;
        int bitrateKbps;

        Definition(int width, int bitrateKbps) {
            this.width = width;
            this.bitrateKbps = bitrateKbps;
        }
    }

    public interface MediaDataListener {
        void onRawVideo(int srcType, byte[] buffer, int width, int height, long timestamp, int fmt, int angle);
    }

    /**
     * Every callback defaults to a no-op, so callers override only the ones they need; they are
     * called from the engine's result observers.
     */
    public interface ScreencastListener {
        default void onStart() {

        }

        default void onComplete() {

        }

        default void onError(int err, String msg) {

        }
    }
}

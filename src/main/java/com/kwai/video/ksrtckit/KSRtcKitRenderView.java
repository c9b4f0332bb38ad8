/*
 * Displays remote video frames in a TextureView through an RtcRenderPlayer and adds pinch zoom,
 * panning and double-tap zoom on top. Frames pushed in through inputRemoteMedia go to the player
 * and are also kept in lastFrame, which is redrawn when the surface becomes available and
 * converted for snapshots. Touch events feed a ScaleGestureDetector and a GestureDetector only
 * while gestures are enabled. Their listeners change scaleFactor and translateX/Y and push both to
 * the player through setScaleFactor and setTranslateXY. The surface listener passes the Surface
 * and view size to the player, and surfaceWidth/Height feed the pan bounds check in
 * adjustTranslation.
 */
package com.kwai.video.ksrtckit;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.Surface;
import android.view.TextureView;

import com.kwai.video.ksrtckit.frame.CpuVideoFrame;
import com.kwai.video.ksrtckit.render.NativeBitmapImpl;
import com.kwai.video.ksrtckit.render.RtcRenderPlayer;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.nio.ByteBuffer;

public class KSRtcKitRenderView extends TextureView {
    public static final int SHADER_TYPE_BILINEAR = 0;
    public static final int SHADER_TYPE_BICUBIC = 1;
    private int shaderType = SHADER_TYPE_BILINEAR;
    private NativeBitmapImpl nativeBitmap;
    /**
     * Last frame received, reused in place by later frames; it is written under frameLock, while
     * the gesture code reads its size without the lock.
     */
    private CpuVideoFrame lastFrame;
    private Object frameLock = new Object();
    private int sessionId;
    public static final int SCALE_TO_FIT = 0;
    public static final int SCALE_TO_FIT_WITH_CROPPING = 1;
    /**
     * Zoom relative to the fitted size, where 1.0 means no zoom; clampScaleFactor keeps it within
     * the Config range.
     */
    private float scaleFactor = 1.0f;
    private RtcRenderPlayer mPlayer;
    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;
    /**
     * Pan offsets sent to the player; the x offset grows as the finger moves right and the y
     * offset as it moves up.
     */
    private float translateX;
    private float translateY;
    /**
     * Zero until the surface reports a size; onScroll ignores pans while either is zero.
     */
    private int surfaceWidth;
    private int surfaceHeight;
    private GestureListener userGestureListener;
    private Config gestureConfig;
    @KSRTC_VIDEO_SCALE_MODE private int scaleMode = SCALE_TO_FIT_WITH_CROPPING;
    /**
     * When false, adjustTranslation never flags overflow on that axis, so pans along it are not
     * limited.
     */
    private boolean horizontalMoveOutScreen = true;
    private boolean verticalMoveOutScreen = true;
    private boolean gestureEnabled = false;
    /**
     * Set by adjustTranslation when the last requested offset would push the image past its edge
     * on that axis.
     */
    private boolean horizontalOverflow = false;
    private boolean verticalOverflow = false;

    private ScaleGestureDetector.OnScaleGestureListener scaleListener = new ScaleGestureDetector.SimpleOnScaleGestureListener() {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            if (lastFrame == null) {
                return false;
            }
            float prevScaleFactor = scaleFactor;
            // The detector reports the change since the previous event, so it is multiplied in
            // rather than assigned.
            scaleFactor *= detector.getScaleFactor();
            clampScaleFactor();

            // 缩小时图像需要做位移补偿
            if (prevScaleFactor > scaleFactor) {
                // Moves the offsets toward 0 in proportion to how much of the zoom above 1.0 was
                // just given up, so the image is centred again once it is back at 1.0. Example:
                // going from scale 3 to 2 with translateX 100 gives ratio (3-2)/(3-1)=0.5 and
                // translateX 50; going from 2 to 1 gives ratio 1 and offset 0.
                float prevScaleRatio = (prevScaleFactor - scaleFactor) / (prevScaleFactor - 1.0f);
                translateX = translateX - translateX * prevScaleRatio;
                translateY = translateY - translateY * prevScaleRatio;
            }
            setTranslateXY(translateX, translateY);
            setScaleFactor(scaleFactor);
            return true;
        }
    };

    public static class Config {
        public static final float DEFAULT_MIN_SCALE = 1.0f;
        public static final float DEFAULT_MAX_SCALE = 5.0f;
        public float minScale = DEFAULT_MIN_SCALE;
        public float maxScale = DEFAULT_MAX_SCALE;
    }

    public interface GestureListener {
        /**
         * 获取GestureDetector.onDoubleTap回调
         * 设置后双击事件完全交由使用者处理，不再执行默认的双击放大
         *
         * @param e MotionEvent passed by GestureDetector
         * @return 作为GestureDetector.onDoubleTap的返回值
         */
        boolean onDoubleTap(MotionEvent e);
    }

    private GestureDetector.OnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // 若外层设置了User GestureListener则交由用户处理
            if (userGestureListener != null) {
                return userGestureListener.onDoubleTap(e);
            }

            if (lastFrame == null) {
                return false;
            }

            // 默认的double tap事件
            if (scaleFactor == 1.0f) {
                // Reached only at exactly 1.0, where a double tap zooms to 2.0; any other scale
                // takes the else branch, which resets both zoom and pan.
                scaleFactor = 2.0f;
                setScaleFactor(scaleFactor);
            } else {
                resetRenderViewStatus();
            }
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            log("KSRtcKitRenderView", "onTranslate distance x: " + distanceX + " distance y: " + distanceY);
            if (lastFrame == null) {
                return false;
            }

            // surface width & height not populated
            if (surfaceWidth == 0 || surfaceHeight == 0) {
                return false;
            }

            // 处理位移
            if (!adjustTranslation(distanceX, distanceY)) {
                // adjustTranslation returns true only when both axes overflow, and then nothing is
                // rendered; otherwise the accepted offsets are pushed to the player.
                setTranslateXY(translateX, translateY);
                return true;
            }

            return false;
        }
    };

    // 调整实际位移
    // 返回true表示本次滑动无需渲染，否则需要设置offset并进行渲染
    private boolean adjustTranslation(float distanceX, float distanceY) {
        if (lastFrame == null) {
            return true;
        }

        // 实际移动距离（x和y轴反向）
        float translationX = translateX - distanceX;
        // GestureDetector distances are the previous position minus the current one, so x
        // subtracts them and y adds them, which makes the y offset rise as the finger moves up.
        float translationY = translateY + distanceY;

        int width = lastFrame.getWidth();
        int height = lastFrame.getHeight();
        // Surface aspect divided by frame aspect; a value above 1 means the surface is relatively
        // wider than the frame.
        float ratio = surfaceWidth * height * 1.0f / (surfaceHeight * width);
        float scale;

        // Picks the base scale that maps the frame onto the surface: crop mode uses height when
        // ratio <= 1 and width otherwise, and fit mode does the reverse. Example: a 1280x720 frame
        // on a 1080x1920 surface gives ratio 0.316, so crop mode uses 1920/720 = 2.667 and the
        // image is about 3413 px wide.
        if (scaleMode == SCALE_TO_FIT_WITH_CROPPING ? !(ratio > 1.0f) : ratio > 1.0f) {
            // 以高度计算缩放比例
            scale = surfaceHeight * 1.0f / height;
        } else {
            // 以宽度计算缩放比例
            scale = surfaceWidth * 1.0f / width;
        }

        log("KSRtcKitRenderView", "scale: " + scaleFactor);
        log("KSRtcKitRenderView", "before translateX: " + translateX + " translateY: " + translateY);
        log("KSRtcKitRenderView", "current translateX: " + translationX + " translateY: " + translationY);

        // 计算x轴和y轴的超出量
        float deltaX = Math.abs(translationX * scaleFactor) - (width * scaleFactor * scale - surfaceWidth);
        // deltaX is the zoomed offset minus how far the zoomed image extends past the surface;
        // delta >= 0 means the edge would come into view. Example: with the 3413 px image above,
        // zoom 1 and a 1080 px surface the limit is 2333, so translateX 2400 gives delta 67 and
        // overflows.
        horizontalOverflow = horizontalMoveOutScreen && deltaX >= 0;
        log("KSRtcKitRenderView", "delta x: " + deltaX);
        float deltaY = Math.abs(translationY * scaleFactor) - (height * scaleFactor * scale - surfaceHeight);
        verticalOverflow = verticalMoveOutScreen && deltaY >= 0;
        log("KSRtcKitRenderView", "delta y: " + deltaY);

        // 超出边界的方向不更新位移
        if (!horizontalOverflow) {
            // An overflowing axis keeps its previous offset while the other axis still follows the
            // finger.
            translateX = translationX;
        }
        if (!verticalOverflow) {
            translateY = translationY;
        }
        // True only when both axes are blocked, telling onScroll there is nothing to render.
        return horizontalOverflow && verticalOverflow;
    }

    public KSRtcKitRenderView(Context context, @SHADER_TYPE int shaderType) {
        super(context);
        // shaderType must be set before initialize, because the player is created with it.
        this.shaderType = shaderType;
        initialize(context);
    }

    public KSRtcKitRenderView(Context context) {
        super(context);
        initialize(context);
    }

    public KSRtcKitRenderView(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.KSRtcKitRenderView);
        // Reads the shaderType XML attribute, bilinear when absent, before initialize builds the
        // player.
        shaderType = attributes.getInt(R.styleable.KSRtcKitRenderView_shaderType, SHADER_TYPE_BILINEAR);
        attributes.recycle();
        initialize(context);
    }

    private void initialize(Context context) {
        scaleDetector = new ScaleGestureDetector(context, scaleListener);
        gestureDetector = new GestureDetector(context, gestureListener);
        mPlayer = new RtcRenderPlayer(shaderType);
        mPlayer.init();
        nativeBitmap = new NativeBitmapImpl();
        setSurfaceTextureListener(surfaceListener);
        // Sends the current scaleMode, crop by default, to the new player.
        setVideoScaleMode(scaleMode);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While gestures are on, every event goes to both detectors and is always reported as
        // handled, so the view keeps receiving the rest of the gesture.
        if (gestureEnabled) {
            scaleDetector.onTouchEvent(event);
            gestureDetector.onTouchEvent(event);
            super.onTouchEvent(event);
            return true;
        } else {
            return super.onTouchEvent(event);
        }
    }

    static {
        // Loads the native library once when the class loads, before any view creates its player.
        RtcKitSoLoader.loadLibrary("ksrtckit");
    }

    /**
     * 设置手势配置，用于控制手势大小及行为
     */
    public void setGestureConfig(Config config) {
        gestureConfig = config;
    }

    /**
     * 设置手势事件监听器
     *
     * @param gestureListener 监听器
     */
    public void setGestureListener(GestureListener gestureListener) {
        this.userGestureListener = gestureListener;
    }

    /**
     * 返回当前RenderView是否可以在x轴方向进行移动
     *
     * @param direction 当direction < 0时，判断是否可以向左移动
     *                  否则判断是否可以向右移动
     * @return 是否可以在x轴方向移动
     */
    public boolean canMoveHorizontally(int direction) {
        // When not already overflowing, a zero-distance adjustTranslation recomputes both overflow
        // flags from the current offsets, zoom and surface size before the check.
        if (horizontalOverflow) {
            return checkHorizontalBounds(direction, horizontalOverflow);
        } else {
            // 调用此方法将即时刷新overflow值
            adjustTranslation(0, 0);
            return checkHorizontalBounds(direction, horizontalOverflow);
        }
    }

    /**
     * 返回当前RenderView是否可以在y轴方向进行移动
     *
     * @param direction 当direction < 0时，判断是否可以向上移动
     *                  否则判断是否可以向下移动
     * @return 是否可以在y轴方向移动
     */
    public boolean canMoveVertically(int direction) {
        if (verticalOverflow) {
            return checkVerticalBounds(direction, verticalOverflow);
        } else {
            // 调用此方法将即时刷新overflow值
            adjustTranslation(0, 0);
            return checkVerticalBounds(direction, verticalOverflow);
        }
    }

    private boolean checkHorizontalBounds(int direction, boolean overflow) {
        if (!overflow) {
            return true;
        }

        // With overflow, leftward movement (direction < 0) is allowed only while translateX is
        // negative, and rightward movement only while it is positive; without overflow either
        // direction is allowed.
        if (direction < 0) {
            return !(translateX >= 0);
        } else {
            return !(translateX <= 0);
        }
    }

    private boolean checkVerticalBounds(int direction, boolean overflow) {
        if (!overflow) {
            return true;
        }

        // Same rule as the horizontal check with the signs swapped, because the y offset grows
        // upward.
        if (direction < 0) {
            return !(translateY <= 0);
        } else {
            return !(translateY >= 0);
        }
    }

    public Bitmap getPrevVideoFrame() {
        if (nativeBitmap == null) {
            return null;
        }

        // Holds frameLock so the conversion never sees a frame half-updated by inputRemoteMedia.
        synchronized (frameLock) {
            return nativeBitmap.toBitmap(lastFrame);
        }
    }

    // 外部设置不同scale模式
    public void setVideoScaleMode(@KSRTC_VIDEO_SCALE_MODE int scaleMode) {
        this.scaleMode = scaleMode;
        if (mPlayer != null) {
            mPlayer.setScaleMode(scaleMode);
        }
    }

    // 重置RenderView状态
    public void resetRenderViewStatus() {
        translateX = 0;
        translateY = 0;
        scaleFactor = 1.0f;
        setScaleFactor(scaleFactor);
        setTranslateXY(translateX, translateY);
    }

    public int getCurrentSessionId() {
        return sessionId;
    }

    public void renderPrevVideoFrame() {
        synchronized (frameLock) {
            if (lastFrame != null && mPlayer != null) {
                mPlayer.renderFrame(lastFrame);
            }
        }
    }

    public boolean inputRemoteMedia(KSRtcVideoFrame frame, int sessionId) {
        // Returns false for a missing frame or missing CPU data, or after release; otherwise the
        // data goes to the player and is also kept for redrawing and snapshots.
        if (frame == null || frame.getVideoCpuData() == null) {
            return false;
        }

        if (mPlayer != null) {
            mPlayer.inputVideoFrame(frame.getVideoCpuData(), frame.getWidth(), frame.getHeight(), frame.getVideoFrameFormat(), frame.getColorSpace());
        } else {
            return false;
        }

        synchronized (frameLock) {
            this.sessionId = sessionId;
            if (lastFrame != null) {
                // Later frames update the kept frame in place with new data and size; the colour
                // space given when it was first created stays as it was.
                lastFrame.update(frame.getVideoCpuData(), frame.getWidth(), frame.getHeight());
            } else {
                lastFrame = new CpuVideoFrame(frame.getVideoCpuData(), frame.getWidth(), frame.getHeight(), 0, frame.getColorSpace(), false);
            }
        }
        return true;
    }

    /**
     * Same path as the frame overload, but takes the raw buffer and its fields directly.
     */
    public boolean inputRemoteMedia(ByteBuffer data, int width, int height, int frameFormat, int sessionId, int colorSpace) {
        if (data == null) {
            return false;
        }

        if (mPlayer != null) {
            mPlayer.inputVideoFrame(data, width, height, frameFormat, colorSpace);
        } else {
            return false;
        }

        synchronized (frameLock) {
            this.sessionId = sessionId;
            if (lastFrame != null) {
                lastFrame.update(data, width, height);
            } else {
                lastFrame = new CpuVideoFrame(data, width, height, 0, colorSpace, false);
            }
        }

        return true;
    }

    public void setEnableGesture(boolean enable) {
        gestureEnabled = enable;
    }

    /**
     * Passing false removes the pan limit on that axis; see horizontalMoveOutScreen.
     */
    public void enableHorizontalMoveOutScreen(boolean enable) {
        horizontalMoveOutScreen = enable;
    }

    public void enableVerticalMoveOutScreen(boolean enable) {
        verticalMoveOutScreen = enable;
    }

    public void release() {
        // After release mPlayer is null, so the scale and translate setters do nothing and
        // inputRemoteMedia returns false.
        if (mPlayer != null) {
            mPlayer.stop();
            mPlayer.release();
            mPlayer = null;
        }
    }

    public void setTranslateXY(float offsetX, float offsetY) {
        // The offsets are stored only while a player exists, so after release they stay unchanged.
        if (mPlayer != null) {
            translateX = offsetX;
            translateY = offsetY;
            mPlayer.setTranslate(translateX, translateY);
        }
    }

    public float getCurTranslateX() {
        return translateX;
    }

    public float getCurTranslateY() {
        return translateY;
    }

    public float getScaleFactor() {
        return scaleFactor;
    }

    public void setScaleFactor(float scaleFactor) {
        if (mPlayer != null) {
            this.scaleFactor = scaleFactor;
            // Clamping runs on the value just assigned, so callers may pass any zoom and the
            // clamped value is what gets stored and sent.
            clampScaleFactor();
            mPlayer.setScale(this.scaleFactor);
        }
    }

    private void clampScaleFactor() {
        float minScale = 0, maxScale = 0;
        if (gestureConfig != null) {
            minScale = gestureConfig.minScale;
            maxScale = gestureConfig.maxScale;
        }
        // 填充默认值
        if (maxScale <= 0) {
            maxScale = Config.DEFAULT_MAX_SCALE;
        }
        if (minScale <= 0) {
            minScale = Config.DEFAULT_MIN_SCALE;
        }

        // A missing config or non-positive limits fall back to 1.0 and 5.0; with those defaults a
        // request of 6 becomes 5 and a request of 0.5 becomes 1.
        scaleFactor = Math.max(minScale, Math.min(scaleFactor, maxScale));
    }

    /**
     * Wraps the surface texture while the player draws on it; released when the texture goes.
     */
    private Surface surface;

    private SurfaceTextureListener surfaceListener = new SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
            if (mPlayer != null) {
                surface = new Surface(surfaceTexture);
                mPlayer.setSurface(surface);
            }

            // Reuses the size handler so the player's view size and surfaceWidth/Height are set
            // before the kept frame is redrawn.
            onSurfaceTextureSizeChanged(surfaceTexture, width, height);

            if (lastFrame != null) {
                if (mPlayer != null) {
                    mPlayer.renderFrame(lastFrame);
                }
            }
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
            surfaceWidth = width;
            surfaceHeight = height;
            if (mPlayer != null) {
                mPlayer.setViewSize(width, height);
            }
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
            if (mPlayer != null) {
                // Only detaches the surface from the player; the player itself stays alive until
                // release.
                mPlayer.setSurface(null);
            }
            if (surface != null) {
                surface.release();
                surface = null;
            }
            // True lets the view release the SurfaceTexture.
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {}
    };

    /**
     * Logging is disabled, but the log calls still build their message strings.
     */
    private static void log(String tag, String message) {
        // 日志输出已关闭
    }

    /**
     * Source-only markers for the int shader type and scale mode parameters; they list no allowed
     * values, so nothing restricts what is passed.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface SHADER_TYPE {}

    @Retention(RetentionPolicy.SOURCE)
    public @interface KSRTC_VIDEO_SCALE_MODE {}
}

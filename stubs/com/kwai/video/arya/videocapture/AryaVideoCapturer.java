/*
 * Stand-in for Arya's screen capturer (no jar exists): a MediaProjection mirrors the screen into
 * an ImageReader at the asked size; each image, at most fps a second, becomes an RGBA
 * TextureBuffer for the callback, and also a byte[] frame when byte-buffer output is on.
 */
package com.kwai.video.arya.videocapture;

import android.content.Context;
import android.graphics.PixelFormat;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;

import com.kwai.video.arya.GL.TextureBuffer;

import java.nio.ByteBuffer;

public class AryaVideoCapturer {
    /** Source type and pixel format of the byte[] frames: screen, RGBA. */
    public static final int SOURCE_SCREEN = 1;
    public static final int FORMAT_RGBA = 1;

    public interface AryaVideoCapturerCallback {
        void onRawVideo(int type, byte[] buffer, int width, int height, long timestamp, int fmt, int angle, String id);

        void onRawVideo(TextureBuffer buffer, String id);

        void onScreencastStopped();
    }

    private final Context context;
    private final Object sharedContext;
    private boolean byteBufferOutput;
    private HandlerThread thread;
    private ImageReader reader;
    private VirtualDisplay display;
    private AryaVideoCapturerCallback callback;
    private long lastFrameMs;

    public AryaVideoCapturer(Context context, Object sharedContext) {
        this.context = context;
        this.sharedContext = sharedContext;
    }

    public void setByteBufferOutputFlag(boolean enable) {
        byteBufferOutput = enable;
    }

    /** The stand-in's frames are already CPU pixels, so there is no texture to read back. */
    public void setTextureToByteBufferFlag(boolean enable) {
    }

    public void startScreencast(AryaVideoCapturerCallback callback, MediaProjection projection, final int width, final int height, final int fps) {
        this.callback = callback;
        thread = new HandlerThread("arya-capture");
        thread.start();
        Handler handler = new Handler(thread.getLooper());
        reader = ImageReader.newInstance(width, height, PixelFormat.RGBA_8888, 2);
        reader.setOnImageAvailableListener(new ImageReader.OnImageAvailableListener() {
            @Override
            public void onImageAvailable(ImageReader imageReader) {
                Image image = imageReader.acquireLatestImage();
                if (image == null) {
                    return;
                }
                long now = SystemClock.elapsedRealtime();
                if (fps <= 0 || now - lastFrameMs >= 1000 / fps) {
                    lastFrameMs = now;
                    deliver(image, width, height, now);
                }
                image.close();
            }
        }, handler);
        int dpi = context.getResources().getDisplayMetrics().densityDpi;
        display = projection.createVirtualDisplay("arya-screencast", width, height, dpi,
                DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, reader.getSurface(), null, handler);
    }

    private void deliver(Image image, int width, int height, long now) {
        Image.Plane plane = image.getPlanes()[0];
        ByteBuffer src = plane.getBuffer();
        int rowBytes = width * 4;
        ByteBuffer rgba = ByteBuffer.allocateDirect(rowBytes * height);
        synchronized (sharedContext) {
            // Rows may be padded to the plane's stride; the frame keeps packed rows.
            byte[] row = new byte[rowBytes];
            for (int y = 0; y < height; y++) {
                src.position(y * plane.getRowStride());
                src.get(row, 0, Math.min(rowBytes, src.remaining()));
                rgba.put(row);
            }
        }
        rgba.rewind();
        callback.onRawVideo(new TextureBuffer(rgba, width, height, now), "screen");
        if (byteBufferOutput) {
            byte[] bytes = new byte[rgba.capacity()];
            rgba.get(bytes);
            rgba.rewind();
            callback.onRawVideo(SOURCE_SCREEN, bytes, width, height, now, FORMAT_RGBA, 0, "screen");
        }
    }

    public void stop() {
        if (display != null) {
            display.release();
            display = null;
            callback.onScreencastStopped();
        }
    }

    public void release() {
        if (reader != null) {
            reader.close();
            reader = null;
        }
        if (thread != null) {
            thread.quitSafely();
            thread = null;
        }
    }
}

/*
 * Stand-in for the RTC kit's native GL renderer (the native library isn't available): draws each
 * frame with a Canvas on the view's Surface. The frame is fitted (SCALE_TO_FIT) or cropped to fill
 * (SCALE_TO_FIT_WITH_CROPPING) the view, zoomed by the scale about the centre and moved by the
 * translation (x to the right, y upwards). Both shader types filter bilinearly, the one filter a
 * Canvas has.
 */
package com.kwai.video.ksrtckit.render;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.Surface;

import com.kwai.video.ksrtckit.KSRtcKitRenderView;
import com.kwai.video.ksrtckit.KSRtcVideoFrame;
import com.kwai.video.ksrtckit.frame.CpuVideoFrame;

import java.nio.ByteBuffer;

public class RtcRenderPlayer {
    private final NativeBitmapImpl converter = new NativeBitmapImpl();
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private Surface surface;
    private Bitmap current;
    private int viewWidth;
    private int viewHeight;
    private int scaleMode;
    private float scale = 1.0f;
    private float translateX;
    private float translateY;
    private boolean running;

    public RtcRenderPlayer(int shaderType) {
    }

    public synchronized void init() {
        running = true;
    }

    public synchronized void setSurface(Surface surface) {
        this.surface = surface;
        draw();
    }

    public synchronized void setViewSize(int width, int height) {
        viewWidth = width;
        viewHeight = height;
        draw();
    }

    public synchronized void setScaleMode(int mode) {
        scaleMode = mode;
        draw();
    }

    public synchronized void setScale(float scale) {
        this.scale = scale;
        draw();
    }

    public synchronized void setTranslate(float x, float y) {
        translateX = x;
        translateY = y;
        draw();
    }

    public synchronized void inputVideoFrame(ByteBuffer data, int width, int height, int format, int colorSpace) {
        if (format == KSRtcVideoFrame.FORMAT_RGBA) {
            current = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            ByteBuffer pixels = data.duplicate();
            pixels.rewind();
            current.copyPixelsFromBuffer(pixels);
        } else {
            current = NativeBitmapImpl.i420ToBitmap(data, width, height, colorSpace);
        }
        draw();
    }

    public synchronized void renderFrame(CpuVideoFrame frame) {
        current = converter.toBitmap(frame);
        draw();
    }

    public synchronized void stop() {
        running = false;
    }

    public synchronized void release() {
        running = false;
        current = null;
        surface = null;
    }

    private void draw() {
        if (!running || surface == null || current == null || viewWidth == 0 || viewHeight == 0) {
            return;
        }
        float fitX = viewWidth * 1.0f / current.getWidth();
        float fitY = viewHeight * 1.0f / current.getHeight();
        float base = scaleMode == KSRtcKitRenderView.SCALE_TO_FIT ? Math.min(fitX, fitY) : Math.max(fitX, fitY);
        Matrix matrix = new Matrix();
        matrix.postTranslate(-current.getWidth() / 2f, -current.getHeight() / 2f);
        matrix.postScale(base * scale, base * scale);
        matrix.postTranslate(viewWidth / 2f + translateX * scale, viewHeight / 2f - translateY * scale);
        Canvas canvas = surface.lockCanvas(null);
        canvas.drawColor(Color.BLACK);
        canvas.drawBitmap(current, matrix, paint);
        surface.unlockCanvasAndPost(canvas);
    }
}

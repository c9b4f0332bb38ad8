/*
 * Stand-in for the RTC kit's native frame-to-bitmap converter (the native library isn't
 * available): converts an I420 frame to an ARGB bitmap with the BT.601 or BT.709 limited-range
 * coefficients of its colour space, then applies the frame's rotation.
 */
package com.kwai.video.ksrtckit.render;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import com.kwai.video.ksrtckit.KSRtcVideoFrame;
import com.kwai.video.ksrtckit.frame.CpuVideoFrame;

import java.nio.ByteBuffer;

public class NativeBitmapImpl {

    public Bitmap toBitmap(CpuVideoFrame frame) {
        if (frame == null || frame.getData() == null) {
            return null;
        }
        Bitmap bitmap = i420ToBitmap(frame.getData(), frame.getWidth(), frame.getHeight(), frame.getColorSpace());
        if (frame.getRotation() % 360 == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(frame.getRotation());
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    static Bitmap i420ToBitmap(ByteBuffer data, int width, int height, int colorSpace) {
        boolean bt709 = colorSpace == KSRtcVideoFrame.COLOR_SPACE_BT709;
        float rv = bt709 ? 1.793f : 1.596f;
        float gu = bt709 ? 0.213f : 0.391f;
        float gv = bt709 ? 0.533f : 0.813f;
        float bu = bt709 ? 2.112f : 2.018f;
        int chromaWidth = (width + 1) / 2;
        int uBase = width * height;
        int vBase = uBase + chromaWidth * ((height + 1) / 2);
        int[] argb = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                float luma = 1.164f * ((data.get(y * width + x) & 0xff) - 16);
                int chroma = (y / 2) * chromaWidth + x / 2;
                int u = (data.get(uBase + chroma) & 0xff) - 128;
                int v = (data.get(vBase + chroma) & 0xff) - 128;
                argb[y * width + x] = 0xff000000 | clamp(luma + rv * v) << 16 | clamp(luma - gu * u - gv * v) << 8 | clamp(luma + bu * u);
            }
        }
        return Bitmap.createBitmap(argb, width, height, Bitmap.Config.ARGB_8888);
    }

    private static int clamp(float value) {
        return Math.max(0, Math.min(255, Math.round(value)));
    }
}

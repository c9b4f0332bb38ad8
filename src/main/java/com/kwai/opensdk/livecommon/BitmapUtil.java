/*
 * Bitmap shaping for the live views: scaling to a size (recycling the source), zooming and a
 * round white border for avatars.
 */
package com.kwai.opensdk.livecommon;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;

public class BitmapUtil {

    /** Scales to width x height with the given paint (null for a filtered one); the source is recycled. */
    public static Bitmap scale(Bitmap src, int width, int height, Paint paint) {
        if (src == null || width <= 0 || height <= 0) {
            return src;
        }
        Bitmap out = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        Matrix matrix = new Matrix();
        matrix.setScale(width / (float) src.getWidth(), height / (float) src.getHeight());
        canvas.drawBitmap(src, matrix, paint != null ? paint : new Paint(Paint.FILTER_BITMAP_FLAG));
        if (out != src) {
            src.recycle();
        }
        return out;
    }

    /** A scaled copy; the source stays. */
    public static Bitmap zoomBitmap(Bitmap src, int width, int height) {
        if (src == null || width <= 0 || height <= 0) {
            return src;
        }
        return Bitmap.createScaledBitmap(src, width, height, true);
    }

    /** The bitmap cut to a circle with a white ring around it. */
    public static Bitmap addBorder(Bitmap src) {
        if (src == null) {
            return null;
        }
        int size = Math.min(src.getWidth(), src.getHeight());
        int border = Math.max(1, size / 20);
        Bitmap out = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        float r = size / 2f;
        canvas.drawCircle(r, r, r, paint);
        paint.setXfermode(new android.graphics.PorterDuffXfermode(android.graphics.PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(src, (size - src.getWidth()) / 2f, (size - src.getHeight()) / 2f, paint);
        Paint ring = new Paint(Paint.ANTI_ALIAS_FLAG);
        ring.setStyle(Paint.Style.STROKE);
        ring.setColor(Color.WHITE);
        ring.setStrokeWidth(border);
        canvas.drawCircle(r, r, r - border / 2f, ring);
        return out;
    }
}

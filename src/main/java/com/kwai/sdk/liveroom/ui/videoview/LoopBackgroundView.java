/*
 * The buffering overlay over the video: its background drawable is drawn as tiles that keep
 * sliding to the left while looping is on, which it is from the start.
 */
package com.kwai.sdk.liveroom.ui.videoview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.View;

public class LoopBackgroundView extends View {
    /** Slide speed in pixels per second. */
    private static final int SPEED = 60;

    private Drawable mTile;
    private boolean mLooping = true;
    private long mStart = SystemClock.uptimeMillis();

    public LoopBackgroundView(Context context) {
        super(context);
        setWillNotDraw(false);
    }

    /**
     * The background is kept as the tile and drawn by onDraw, not stretched by View.
     */
    @Override
    public void setBackgroundDrawable(Drawable background) {
        mTile = background;
        super.setBackgroundDrawable(null);
        invalidate();
    }

    public void setLooping(boolean looping) {
        if (looping && !mLooping) {
            mStart = SystemClock.uptimeMillis();
        }
        mLooping = looping;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mTile == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        int tileW = mTile.getIntrinsicWidth() > 0 ? mTile.getIntrinsicWidth() : getHeight();
        int tileH = mTile.getIntrinsicHeight() > 0 ? mTile.getIntrinsicHeight() : getHeight();
        int offset = mLooping ? (int) ((SystemClock.uptimeMillis() - mStart) * SPEED / 1000 % tileW) : 0;
        for (int top = 0; top < getHeight(); top += tileH) {
            for (int left = -offset; left < getWidth(); left += tileW) {
                mTile.setBounds(left, top, left + tileW, top + tileH);
                mTile.draw(canvas);
            }
        }
        if (mLooping && getVisibility() == VISIBLE) {
            postInvalidateOnAnimation();
        }
    }
}

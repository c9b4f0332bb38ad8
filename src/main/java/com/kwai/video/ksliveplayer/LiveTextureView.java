/*
 * TextureView for a live player: once the video size is known it measures itself to that aspect
 * ratio, either fitting inside the space it is given (scaling mode 0) or filling it and cropping
 * (mode 1).
 */
package com.kwai.video.ksliveplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;

public class LiveTextureView extends TextureView {
    public static final int SCALE_FIT = 0;
    public static final int SCALE_FILL = 1;

    private int videoWidth;
    private int videoHeight;
    private int scalingMode = SCALE_FIT;

    public LiveTextureView(Context context) {
        super(context);
    }

    public LiveTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setVideoSize(int width, int height) {
        if (width != videoWidth || height != videoHeight) {
            videoWidth = width;
            videoHeight = height;
            requestLayout();
        }
    }

    public void setVideoScalingMode(int mode) {
        if (mode != scalingMode) {
            scalingMode = mode;
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = getDefaultSize(videoWidth, widthMeasureSpec);
        int h = getDefaultSize(videoHeight, heightMeasureSpec);
        if (videoWidth > 0 && videoHeight > 0 && w > 0 && h > 0) {
            boolean wider = (long) videoWidth * h > (long) w * videoHeight;
            if (wider == (scalingMode == SCALE_FIT)) {
                h = (int) ((long) w * videoHeight / videoWidth);
            } else {
                w = (int) ((long) h * videoWidth / videoHeight);
            }
        }
        setMeasuredDimension(w, h);
    }
}

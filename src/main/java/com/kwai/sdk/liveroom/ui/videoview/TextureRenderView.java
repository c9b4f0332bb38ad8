/*
 * The TextureView the live player draws into. onMeasure sizes it to the video by the chosen
 * aspect-ratio mode, taking rotation and sample aspect ratio into account, and the texture's
 * surface life is passed to every registered IRenderCallback with a holder that binds the surface
 * to a KsLivePlayerAdapter. Where the platform gives the view no texture (a window drawn without
 * hardware rendering), it makes a detached SurfaceTexture of its own once it has a size.
 */
package com.kwai.sdk.liveroom.ui.videoview;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;

import com.kwai.sdk.liveroom.player.KsLivePlayerAdapter;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class TextureRenderView extends TextureView implements IRenderView, TextureView.SurfaceTextureListener {

    private final List<IRenderCallback> mCallbacks = new CopyOnWriteArrayList<>();
    private final InternalSurfaceHolder mHolder = new InternalSurfaceHolder(this);

    private int mVideoWidth;
    private int mVideoHeight;
    private int mVideoSarNum;
    private int mVideoSarDen;
    private int mVideoRotationDegree;
    private int mAspectRatio = AR_ASPECT_FIT_PARENT;

    private SurfaceTexture mSurfaceTexture;
    private SurfaceTexture mOwnTexture;
    private int mSurfaceWidth;
    private int mSurfaceHeight;

    public TextureRenderView(Context context) {
        super(context);
        setSurfaceTextureListener(this);
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public boolean shouldWaitForResize() {
        return false;
    }

    @Override
    public void setVideoSize(int videoWidth, int videoHeight) {
        if (videoWidth > 0 && videoHeight > 0) {
            mVideoWidth = videoWidth;
            mVideoHeight = videoHeight;
            requestLayout();
        }
    }

    @Override
    public void setVideoSampleAspectRatio(int videoSarNum, int videoSarDen) {
        if (videoSarNum > 0 && videoSarDen > 0) {
            mVideoSarNum = videoSarNum;
            mVideoSarDen = videoSarDen;
            requestLayout();
        }
    }

    @Override
    public void setVideoRotation(int degree) {
        mVideoRotationDegree = degree;
        setRotation(degree);
        requestLayout();
    }

    @Override
    public void setAspectRatio(int aspectRatio) {
        mAspectRatio = aspectRatio;
        requestLayout();
    }

    /**
     * A callback added after the surface exists is told about it at once.
     */
    @Override
    public void addRenderCallback(IRenderCallback callback) {
        mCallbacks.add(callback);
        if (mSurfaceTexture != null) {
            callback.onSurfaceCreated(mHolder, mSurfaceWidth, mSurfaceHeight);
            callback.onSurfaceChanged(mHolder, 0, mSurfaceWidth, mSurfaceHeight);
        }
    }

    /**
     * Fits the video's display size into the space given: mode 1 covers it, mode 2 keeps the
     * video's own size unless that is larger, and any other mode fits inside it.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int videoW = mVideoWidth;
        int videoH = mVideoHeight;
        if (mVideoRotationDegree == 90 || mVideoRotationDegree == 270) {
            int t = widthMeasureSpec;
            widthMeasureSpec = heightMeasureSpec;
            heightMeasureSpec = t;
        }
        int width = getDefaultSize(videoW, widthMeasureSpec);
        int height = getDefaultSize(videoH, heightMeasureSpec);
        if (videoW > 0 && videoH > 0) {
            int specW = MeasureSpec.getSize(widthMeasureSpec);
            int specH = MeasureSpec.getSize(heightMeasureSpec);
            float videoRatio = (float) videoW / videoH;
            if (mVideoSarNum > 0 && mVideoSarDen > 0) {
                videoRatio = videoRatio * mVideoSarNum / mVideoSarDen;
            }
            float specRatio = (float) specW / specH;
            boolean wider = videoRatio > specRatio;
            if (mAspectRatio == AR_ASPECT_FILL_PARENT) {
                width = wider ? (int) (specH * videoRatio) : specW;
                height = wider ? specH : (int) (specW / videoRatio);
            } else if (mAspectRatio == AR_ASPECT_WRAP_CONTENT && videoW <= specW && videoH <= specH) {
                width = (int) (videoH * videoRatio);
                height = videoH;
            } else {
                width = wider ? specW : (int) (specH * videoRatio);
                height = wider ? (int) (specW / videoRatio) : specH;
            }
        }
        setMeasuredDimension(width, height);
    }

    /**
     * The platform makes the texture while drawing the view after this layout; when that gave
     * none, a detached texture of the view's size takes its place.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        post(new Runnable() {
            @Override
            public void run() {
                if (getSurfaceTexture() == null && mOwnTexture == null && isAttachedToWindow()
                        && getWidth() > 0 && getHeight() > 0) {
                    mOwnTexture = new SurfaceTexture(0);
                    mOwnTexture.setDefaultBufferSize(getWidth(), getHeight());
                    onSurfaceTextureAvailable(mOwnTexture, getWidth(), getHeight());
                }
            }
        });
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        SurfaceTexture own = mOwnTexture;
        if (own != null) {
            mOwnTexture = null;
            if (onSurfaceTextureDestroyed(own)) {
                own.release();
            }
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        mSurfaceTexture = surface;
        mSurfaceWidth = width;
        mSurfaceHeight = height;
        for (IRenderCallback callback : mCallbacks) {
            callback.onSurfaceCreated(mHolder, width, height);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        mSurfaceTexture = surface;
        mSurfaceWidth = width;
        mSurfaceHeight = height;
        for (IRenderCallback callback : mCallbacks) {
            callback.onSurfaceChanged(mHolder, 0, width, height);
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        for (IRenderCallback callback : mCallbacks) {
            callback.onSurfaceDestroyed(mHolder);
        }
        mSurfaceTexture = null;
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    private static final class InternalSurfaceHolder implements ISurfaceHolder {
        private final TextureRenderView mView;

        InternalSurfaceHolder(TextureRenderView view) {
            mView = view;
        }

        @Override
        public void bindToMediaPlayer(KsLivePlayerAdapter mp) {
            if (mp == null) {
                return;
            }
            SurfaceTexture texture = mView.mSurfaceTexture;
            mp.setSurface(texture == null ? null : new Surface(texture));
        }

        @Override
        public IRenderView getRenderView() {
            return mView;
        }

        @Override
        public SurfaceTexture getSurfaceTexture() {
            return mView.mSurfaceTexture;
        }
    }
}

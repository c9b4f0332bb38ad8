/*
 * Draws a transparent overlay on a hardware-layered TextureView, using a fixed list of drawers
 * (FlyBarrageHandler, then StarViewHandler) that render on a private HandlerThread. The
 * surface-texture callbacks create or swap the Surface. onResume clears the surface and starts a
 * frame tick: a Choreographer callback on API 16+, or a self-reposting message on older APIs. Each
 * tick sends a draw message to the background thread, and each draw clears the surface and lets
 * every drawer that reports needDraw paint onto it. mState gates drawing, onPause stops the tick,
 * and release tears down the drawers, Surface, texture and thread for good.
 */
package com.kwai.sdk.liveroom.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Choreographer;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;

import com.kwai.sdk.liveroom.common.Log;
import com.kwai.sdk.liveroom.ui.handler.FlyBarrageHandler;
import com.kwai.sdk.liveroom.ui.handler.StarViewHandler;

import java.util.ArrayList;
import java.util.List;

public class LiveTextureView extends TextureView implements TextureView.SurfaceTextureListener {
    private static final String TAG = "LiveTextureView";
    protected SurfaceTexture mSurfaceTexture;
    protected Surface mSurface;
    /**
     * Written on the caller's thread and read without locking by the drawing thread and the frame
     * callback; draw() returns early only in STATE_NOT_INIT and STATE_DESTORY.
     */
    protected int mState = STATE_NOT_INIT;

    /**
     * Milliseconds, used both as the Choreographer repost delay and as the delay of the pre-16
     * message loop.
     */
    public final static int VSYNC_TIME = 16;

    /**
     * Held as Object and cast only inside API 16+ branches, so the field's type never names
     * Choreographer.FrameCallback.
     */
    private Object frameCallBack;

    private static final int STATE_NOT_INIT = 0;
    private static final int STATE_PAUSE = 1;
    private static final int STATE_RESUME = 2;
    private static final int STATE_DRAWING = 3;
    private static final int STATE_DESTORY = 4;

    private static final int MSG_PLAY_ANIM = 1;
    private static final int MSG_CLEAN_SCRREN = 2;
    private static final int MSG_PLAY_ANIM_DELAY = 3;

    protected Paint mClearPaint;
    protected Rect mRect;
    private HandlerThread handlerThread;
    private Handler handler;
    private List<ILiveTextureViewHandler> handlers = new ArrayList<>();


    public LiveTextureView(Context context) {
        super(context);
        init();
    }

    public LiveTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LiveTextureView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The listener is set here rather than in init(), so only inflated instances receive
        // surface-texture callbacks from their own code.
        setSurfaceTextureListener(this);
        setAlpha(0.99f);
    }

    /**
     * Drawers are added before the thread exists, then each one receives the background Handler
     * through onInit, so drawers and this view share one message queue.
     */
    private void init() {
        setLayerType(View.LAYER_TYPE_HARDWARE, null);
        setOpaque(false);
        setWillNotCacheDrawing(true);
        setDrawingCacheEnabled(false);
        handlers.add(new FlyBarrageHandler());
        handlers.add(new StarViewHandler());
        handlerThread = new HandlerThread(TAG);
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what){
                    case MSG_PLAY_ANIM:
                       draw();
                        break;
                    case MSG_CLEAN_SCRREN:
                        cleanScreen();
                        break;
                    case MSG_PLAY_ANIM_DELAY:
                        draw();
                        // Re-posting after every draw forms the pre-API-16 loop, which runs until
                        // unRegisterChoreographer removes MSG_PLAY_ANIM_DELAY.
                        sendEmptyMessageDelayed(MSG_PLAY_ANIM_DELAY, VSYNC_TIME);
                        break;
                }
            }
        };
        for (ILiveTextureViewHandler handler : handlers) {
            handler.onInit(this.handler);
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        this.mSurfaceTexture = surface;
        this.mSurface = new Surface(mSurfaceTexture);
        mClearPaint = new Paint();
        mClearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        // If onResume ran before a Surface existed, it only set the state; replaying it here
        // starts the clear and the tick now that drawing is possible.
        if (mState == STATE_RESUME) {
            onResume();
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        // The old Surface is released and rewrapped only when a different SurfaceTexture instance
        // arrives; the same texture keeps its Surface.
        if (this.mSurfaceTexture != null && !mSurfaceTexture.equals(surface)) {
            if (mSurface != null) {
                mSurface.release();
            }
            mSurface = new Surface(surface);
        }
        this.mSurfaceTexture = surface;
    }

    @Override
    public boolean onSurfaceTextureDestroyed(final SurfaceTexture surface) {
        // The release is queued at the front of the drawing thread, so it never overlaps a draw
        // there, and later draws see a null Surface and return. Returning false leaves the
        // SurfaceTexture alive until release() frees it.
        if (handlerThread.isAlive()) {
            handler.postAtFrontOfQueue(new Runnable() {
                @Override
                public void run() {
                    if (mSurface != null) {
                        mSurface.release();
                        mSurface = null;
                    }
                }
            });
        }
        return false;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        if (this.mSurfaceTexture != null && !mSurfaceTexture.equals(surface)) {
            if (mSurface != null) {
                mSurface.release();
            }
            mSurface = new Surface(surface);
        }
        this.mSurfaceTexture = surface;
    }

    private void draw() {
        int state = mState;
        if (state == STATE_NOT_INIT || state == STATE_DESTORY) {
            return;
        }
        // Only the width is compared, so the rect is rebuilt whenever the width changes.
        if (mRect == null || mRect.right != getWidth()) {
            mRect = new Rect(0, 0, getWidth(), getHeight());
        }
        Canvas canvas = null;
        if (mSurface == null) {
            return;
        }
        try {
            canvas = mSurface.lockCanvas(mRect);
            // The CLEAR paint wipes the rect to transparent; drawers then paint in list order, so
            // later drawers land on top.
            canvas.drawPaint(mClearPaint);
            for (ILiveTextureViewHandler handler : handlers) {
                if (handler.needDraw()) {
                    handler.onDraw(canvas, mRect);
                }
            }
        } catch (Exception e) {
            // Failures from locking or drawing are logged; the finally block posts only a canvas
            // that was actually locked.
            Log.e(TAG, e.getMessage() + "");
        } finally {
            if (mSurface != null && canvas != null) {
                mSurface.unlockCanvasAndPost(canvas);
            }
        }
    }

    /**
     * Runs on the drawing thread for MSG_CLEAN_SCRREN and wipes the surface without calling any
     * drawer.
     */
    private void cleanScreen() {
        if (mRect == null || mRect.right != getWidth()) {
            mRect = new Rect(0, 0, getWidth(), getHeight());
        }
        if (mSurface == null) return;
        Canvas canvas = mSurface.lockCanvas(mRect);
        try {
            canvas.drawPaint(mClearPaint);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage() + "");
        } finally {
            mSurface.unlockCanvasAndPost(canvas);
        }
    }

    public void onResume() {
        mState = STATE_RESUME;
        if (mSurface != null) {
            handler.sendEmptyMessage(MSG_CLEAN_SCRREN);
            registerChoreographer();
        }
    }

    /**
     * Only the tick stops; draw messages already queued still run, because draw() does not reject
     * STATE_PAUSE.
     */
    public void onPause() {
        mState = STATE_PAUSE;
        unRegisterChoreographer();
    }

    /**
     * Order: stop the tick, release and drop the drawers so any late draw has nothing to call,
     * mark STATE_DESTORY so draw() returns, free the Surface and texture on the drawing thread
     * (after any draw running there), then quit the thread. On API 18+ quitSafely still delivers
     * messages that are already due, so that release runs.
     */
    public void release() {
        unRegisterChoreographer();
        for (ILiveTextureViewHandler handler : handlers) {
            handler.onRelease();
        }
        handlers.clear();
        mState = STATE_DESTORY;
        handler.removeCallbacks(null);
        handler.postAtFrontOfQueue(new Runnable() {
            @Override
            public void run() {
                if (mSurface != null) {
                    mSurface.release();
                    mSurface = null;
                }
                if (mSurfaceTexture != null) {
                    mSurfaceTexture.release();
                    mSurfaceTexture = null;
                }
            }
        });
        if(handlerThread!=null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                handlerThread.quitSafely();
            } else {
                handlerThread.quit();
            }
        }
    }

    private void registerChoreographer() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            if (frameCallBack == null) {
                frameCallBack = new Choreographer.FrameCallback() {
                    @Override
                    public void doFrame(long frameTimeNanos) {
                        // Runs on the thread that registered the callback and puts the draw ahead
                        // of other queued messages. It reposts itself whatever the state until
                        // removeFrameCallback takes it out.
                        if (mState == STATE_RESUME || mState == STATE_DRAWING) {
                            Message message = Message.obtain();
                            message.what = MSG_PLAY_ANIM;
                            handler.sendMessageAtFrontOfQueue(message);
                        }
                        Choreographer.getInstance().postFrameCallbackDelayed(this, VSYNC_TIME);//重新注册
                    }
                };
            }
            Choreographer.getInstance().postFrameCallback((Choreographer.FrameCallback) frameCallBack);
        } else {
            handler.sendEmptyMessage(MSG_PLAY_ANIM_DELAY);
        }
    }

    private void unRegisterChoreographer() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            if (frameCallBack != null) {
                Choreographer.getInstance().removeFrameCallback((Choreographer.FrameCallback) frameCallBack);
            }
        }else{
            if(handler!=null){
                handler.removeMessages(MSG_PLAY_ANIM_DELAY);
            }
        }
    }

    /**
     * Matches by fully qualified class name, such as FlyBarrageHandler.class.getName(); a name
     * that matches no drawer does nothing.
     */
    public void hideView(String name, boolean hide) {
        ILiveTextureViewHandler viewHandler = null;
        for (ILiveTextureViewHandler handler : handlers) {
            if (handler.getClass().getName().equals(name)) {
                viewHandler = handler;
                break;
            }
        }
        if (handler != null && viewHandler != null) {
            viewHandler.setHidden(hide);
        }
    }

    /**
     * Returns the first StarViewHandler, or null once release() has cleared the list.
     */
    public StarViewHandler getViewHandler(){
       for(ILiveTextureViewHandler i : handlers){
           if(i instanceof StarViewHandler){
               return (StarViewHandler)i;
           }
       }
       return null;
    }


    /**
     * onInit is called once with the drawing thread's Handler, onDraw runs on that thread only
     * while needDraw is true, and onRelease is called from release() on the caller's thread.
     */
    public interface ILiveTextureViewHandler {
        void onInit(Handler handler);

        void onDraw(Canvas canvas, Rect rect);

        void onRelease();

        boolean needDraw();

        void setHidden(boolean hidden);
    }
}

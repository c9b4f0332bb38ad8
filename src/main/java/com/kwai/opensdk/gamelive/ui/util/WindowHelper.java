/*
 * Manages floating overlay windows through one WindowManager: a main view pinned to the top-right
 * corner, an optional front view centred above it, and a zero-size anchor window used to detect
 * full-screen mode. init() lazily builds the shared LayoutParams and adds the anchor. addToWindow,
 * addViewToWindow and isFullScreen all call init() first, while release() tears the windows down
 * and clears the init flag so the next call rebuilds them. addToWindow swaps the main view and
 * then re-adds the front view, and updateLocation moves a view using the mTemp copy of the
 * parameters.
 */
package com.kwai.opensdk.gamelive.ui.util;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;

import com.kwai.common.utils.ViewUtil;
import com.kwai.opensdk.gamelive.GameLive;

public class WindowHelper {
    /**
     * Eagerly created shared instance; init() reads its flag through this field, which is the same
     * object getInstance returns.
     */
    public static WindowHelper mHelper = new WindowHelper();
    private WindowManager mWindowManager;

    //手机状态栏的高度
    private int mStatusBarHeight;

    /**
     * Base parameters for the main view; getLayoutParams mutates and returns this same object, so
     * it becomes the main view's own layout params.
     */
    private WindowManager.LayoutParams mLp;

    //mLp的副本，仅用作更新位置使用
    private WindowManager.LayoutParams mTemp;

    //初始化标记
    private boolean init;

    //当前window中填充的view
    private View mCurrentView;

    //占位View，用于判断是否全屏
    private View mAnchorView;

    private View mFrontView = null;

    public static final String ADD_VIEW_SUCCESS = "success";

    public static final String ADD_VIEW_FAIL = "fail";

    /**
     * Stays empty until init() first tries to add the anchor, then holds ADD_VIEW_SUCCESS or
     * ADD_VIEW_FAIL; only another attempt changes it.
     */
    private String addViewState = "";


    public static WindowHelper getInstance() {
        return mHelper;
    }

    /**
     * 初始化悬浮窗参数
     */
    public void init() {
        // Returns early once the anchor was added; a failed attempt leaves init false, so the next
        // call retries.
        if (mHelper.init) {
            return;
        }

        mWindowManager = (WindowManager) GameLive.getInstance().getContext().getApplicationContext()
                .getSystemService(Context.WINDOW_SERVICE);
        mStatusBarHeight = ViewUtil.getStatusBarHeight(GameLive.getInstance().getContext());
        // Not focusable and not touch-modal, so keys and touches outside the view reach the app
        // underneath.
        mLp = new WindowManager.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT,
                getWindowType(),
                LayoutParams.FLAG_NOT_FOCUSABLE
                        | LayoutParams.FLAG_NOT_TOUCH_MODAL
                        | LayoutParams.FLAG_TOUCHABLE_WHEN_WAKING
                        | LayoutParams.FLAG_SPLIT_TOUCH,
                PixelFormat.TRANSLUCENT
        );
        mLp.x = getInitPosition().x;
        mLp.y = getInitPosition().y;
        // With END|TOP gravity the x and y offsets count from the right and top edges, so (0, 0)
        // is the top-right corner.
        mLp.gravity = getInitGravity();

        mTemp = new LayoutParams();
        mTemp.copyFrom(mLp);

        // The anchor is a 0x0 window pinned to TOP|START; isFullScreen reads its screen y to see
        // whether a status bar sits above it.
        mAnchorView = new View(GameLive.getInstance().getContext());
        LayoutParams p = new LayoutParams();
        p.flags = LayoutParams.FLAG_NOT_FOCUSABLE
                | LayoutParams.FLAG_NOT_TOUCH_MODAL
                | LayoutParams.FLAG_TOUCHABLE_WHEN_WAKING
                | LayoutParams.FLAG_SPLIT_TOUCH;
        p.gravity = Gravity.TOP | Gravity.START;
        p.height = 0;
        p.width = 0;
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
            p.type = LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            p.type = LayoutParams.TYPE_SYSTEM_ALERT;
        }

        try {
            mWindowManager.addView(mAnchorView, p);
            addViewState = ADD_VIEW_SUCCESS;
            mHelper.init = true;
        } catch (Exception e) {
            // If the system refuses the anchor window, release() drops the WindowManager and
            // views, so no half-initialised state remains.
            this.release();
            addViewState = ADD_VIEW_FAIL;
            e.printStackTrace();
        }
    }

    public String getAddViewState() {
        return this.addViewState;
    }


    private int getInitGravity() {
        return Gravity.END | Gravity.TOP;
    }

    private Point getInitPosition() {
        return new Point(0, 0);
    }

    /**
     * Below Android M this is the toast type, otherwise the phone type; getLayoutParams and
     * addViewToWindow overwrite the type before any view is added.
     */
    private int getWindowType() {
        int type;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            type = LayoutParams.TYPE_TOAST;
        } else {
            type = LayoutParams.TYPE_PHONE;
        }
        return type;
    }

    public void addToWindow(View v, boolean adjust) {
        if (!UiUtil.canDrawOverlays(GameLive.getInstance().getContext())) {
            return;
        }

        init();

        // A view that is already attached is removed first, because adding an attached view to the
        // WindowManager throws.
        if (isAttachedToWindow(v)) {
            detachFromWindow(v);
        }

        // Only one main view is kept, so a different previous view is removed before v takes its
        // place.
        if (mCurrentView != v) {
            detachFromWindow(mCurrentView);
        }

        //如果调用页面为全屏 则需要将y偏移一个状态栏的高度
        if (adjust && isFullScreen()) {
            // adjust asks for the status-bar offset; with END|TOP gravity, a y of mStatusBarHeight
            // (for example 72 px) puts the view just below where the status bar would be.
            mLp.y = mStatusBarHeight;
        } else {
            mLp.y = 0;
        }

        try {
            ViewGroup.LayoutParams param = getLayoutParams(v, mLp);
            v.setLayoutParams(param);
            mWindowManager.addView(v, param);
            mCurrentView = v;

            // The front view is re-added after the main view so its window stacks above it, at its
            // last measured size.
            if (null != mFrontView) {
                addViewToWindow(mFrontView,
                        mFrontView.getMeasuredWidth(), mFrontView.getMeasuredHeight());
            }


        } catch (Exception e) {

        }
    }

    /**
     * 从界面中移除view
     */
    public void detachFromWindow(View v) {
        if (UiUtil.canDrawOverlays(GameLive.getInstance().getContext())) {
            // removeViewImmediate is used only while the view is attached; the init() call first
            // makes sure mWindowManager exists after a release.
            boolean isWindowAttachedToWindow = isAttachedToWindow(v);
            Log.d("window", v + " isAttach:" + isWindowAttachedToWindow);
            if (isWindowAttachedToWindow) {
                init();
                mWindowManager.removeViewImmediate(v);
            }
            try {
                // A view that still has a parent is also removed from its ViewGroup and through
                // the WindowManager; exceptions here are only logged.
                if (v != null && v.getParent() != null) {
                    ViewParent parent = v.getParent();
                    if (parent instanceof ViewGroup) {
                        Log.d("window", "call ViewGroup removeView");
                        ((ViewGroup) parent).removeView(v);
                    }
                    // After a release, init() creates a WindowManager just for this removal, and a
                    // main-thread task releases it again five seconds later.
                    if (mWindowManager == null) {
                        Log.d("window","call init");
                        init();
                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                release();
                            }
                        },5000);
                    }
                    Log.d("window","call window removeView");
                    mWindowManager.removeView(v);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // This runs even without overlay permission, so a detached front view is always forgotten.
        if (null != mFrontView && mFrontView.equals(v)) {
            mFrontView = null;
        }
    }

    /**
     * 更新浮窗位置
     */
    public void updateLocation(int x, int y, View view) {
        // mTemp is created only in init(), so this needs an earlier init or addToWindow. mLp keeps
        // its own offsets, and with END|TOP gravity x is the distance from the right edge.
        mTemp.x = x;
        mTemp.y = y;
        mWindowManager.updateViewLayout(view,
                getLayoutParams(view, mTemp));
    }

    /**
     * Writes into lp and returns it instead of building a new object. v must already have layout
     * params, whose width and height are copied, and gravity is forced to END|TOP.
     */
    private ViewGroup.LayoutParams getLayoutParams(View v, LayoutParams lp) {

        ViewGroup.LayoutParams ori = v.getLayoutParams();
        lp.gravity = Gravity.END | Gravity.TOP;
        lp.width = ori.width;
        lp.height = ori.height;
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
            lp.type = LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            lp.type = LayoutParams.TYPE_SYSTEM_ALERT;
        }
        return lp;
    }

    private boolean isAttachedToWindow(View v) {
        // Before KitKat this check always reports the view as not attached.
        if (null != v
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            return v.isAttachedToWindow();
        } else {
            return false;
        }
    }

    public boolean isFullScreen() {
        init();
        int[] loc = new int[2];
        // If init failed, the anchor is null, loc stays {0, 0} and the method reports full screen.
        // With a visible status bar the anchor's y equals the bar height, e.g. 72, which gives
        // false.
        if (mAnchorView != null) {
            mAnchorView.getLocationOnScreen(loc);
        }
        return loc[1] <= 0 ? true : false;
    }

    /**
     * 描述：将界面上的view从window上移除
     */
    public void release() {
        try {
            // Removes the anchor and the main view but leaves mFrontView; clearing init lets the
            // next init() rebuild everything.
            if (mWindowManager != null && isAttachedToWindow(mAnchorView)) {
                mWindowManager.removeView(mAnchorView);
            }
            if (mWindowManager != null && mCurrentView != null && isAttachedToWindow(mCurrentView)) {
                mWindowManager.removeView(mCurrentView);
            }
            mWindowManager = null;
            this.mCurrentView = null;
            this.mAnchorView = null;
            this.init = false;
            Log.d("window","call release");
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    public boolean addViewToWindow(View view, int width, int height) {
        if (!UiUtil.canDrawOverlays(GameLive.getInstance().getContext())) {
            return false;
        }

        init();

        if (isAttachedToWindow(view)) {
            detachFromWindow(view);
        }

        if (isAttachedToWindow(mFrontView)) {
            detachFromWindow(mFrontView);
        }

        try {

            // Copies mLp, so the front view inherits its flags and the y offset from the last
            // addToWindow, then is centred at the caller's size.
            LayoutParams lp = new LayoutParams();
            lp.copyFrom(mLp);
            lp.gravity = Gravity.CENTER;
            lp.width = width;
            lp.height = height;
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
                lp.type = LayoutParams.TYPE_APPLICATION_OVERLAY;
            } else {
                lp.type = LayoutParams.TYPE_SYSTEM_ALERT;
            }

            lp.flags |= LayoutParams.FLAG_ALT_FOCUSABLE_IM;

            // Recorded before addView, so addToWindow re-adds this view later even if this add
            // throws and false is returned.
            mFrontView = view;

            view.setLayoutParams(lp);
            mWindowManager.addView(view, lp);

            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }
}

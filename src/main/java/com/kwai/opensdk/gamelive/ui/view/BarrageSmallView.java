/*
 * Collapsed barrage bar: one marquee line with the latest barrage plus a zoom-out icon, fading to
 * 30% opacity ten seconds after the last barrage, visibility change or touch. A tap opens the
 * normal UI through LiveUIController. A drag moves the bar, either by changing its margins when it
 * sits in a FrameLayout or by moving its overlay window through WindowHelper.updateLocation. The
 * touch handler records screen size, status-bar height and start offsets, which changeLocation
 * then clamps against.
 */
package com.kwai.opensdk.gamelive.ui.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.kwai.common.utils.ResUtil;
import com.kwai.common.utils.ViewUtil;
import com.kwai.common.view.ViewManager;
import com.kwai.opensdk.gamelive.GameLive;
import com.kwai.opensdk.gamelive.ui.Barrage;
import com.kwai.opensdk.gamelive.ui.IBarrage;
import com.kwai.opensdk.gamelive.ui.LiveUIController;
import com.kwai.opensdk.gamelive.ui.util.DataManager;
import com.kwai.opensdk.gamelive.ui.util.UiUtil;
import com.kwai.opensdk.gamelive.ui.util.WindowHelper;

import java.util.List;

public class BarrageSmallView extends LinearLayout implements IBarrage {
    private LineText mText;
    private Barrage mCurrent;

    private static final int colorGiftName = Color.parseColor("#AADAFF");
    private static final int colorGiftConten = Color.parseColor("#85EAC1");
    private static int backgroundColor = Color.argb(204, 0, 0, 0);

    /**
     * Assumed bar width of 240 dp, used to turn the view's left screen x into an offset from the
     * right edge.
     */
    private int mWidth;

    private boolean mIsTouch;
    private int mStartX;
    private int mStartY;
    private int mLastX;
    private int mLastY;
    private int mViewX;
    private int mViewY;
    /**
     * Margin offsets from the right and top in FrameLayout mode; 0 means not yet set and is
     * replaced by defaults in changeLocation.
     */
    private int mLastEnd;
    private int mLastTop;

    //状态栏高度
    private int mTop;

    private int mScreenHeight;
    private int mScreenWidth;

    private boolean mIsFullScreen;

    private Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Fades alpha from 1 to 0.3; fadeTask sets a 2 s duration before each start.
     */
    private ObjectAnimator anim = ObjectAnimator.ofFloat(this, "alpha", new float[]{1, 0.3f});
    private Runnable fadeTask = new Runnable() {
        @Override
        public void run() {
            anim.setDuration(2000);
            anim.start();
        }
    };

    public BarrageSmallView(Context context) {
        super(context);
        initBarrage();
    }

    public BarrageSmallView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initBarrage();
    }

    public BarrageSmallView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initBarrage();
    }

    private void initBarrage() {
        mWidth = ViewUtil.dip2px( GameLive.getInstance().getContext(), 240);
        setOrientation(HORIZONTAL);
        ImageView close = new ImageView(getContext());

        int padding = ViewUtil.dip2px(getContext(), 30);

        LayoutParams lp = new LayoutParams(padding, padding);

        // Reporting focus keeps the marquee scrolling, because a TextView scrolls its marquee only
        // while focused or selected.
        mText = new LineText(getContext()){
            @Override
            public boolean isFocused() {
                return true;
            }
        };
        mText.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        mText.setMarqueeRepeatLimit(1);
        LayoutParams param = new LayoutParams(0, LayoutParams.MATCH_PARENT);
        param.weight = 1;
        mText.setSingleLine();
        mText.setTextSize(14);

        int h = ViewUtil.dip2px(getContext(), 12);
        mText.setPadding(h, 0, h, 0);
        mText.setGravity(Gravity.CENTER_VERTICAL);
        addView(mText, param);
        close.setImageResource(ResUtil.getDrawable(getContext(), "livesdk_zoom_out"));
        addView(close, lp);

        // mCurrent is still null during construction, so the last barrage cached in DataManager,
        // if any, is shown straight away.
        if (null == mCurrent) {
            mCurrent = DataManager.getInstance().getLastBarrager();
            if (null != mCurrent) {
                addBarrage(mCurrent);
            }
        }

        setBackgroundResource(ResUtil.getDrawable(GameLive.getInstance().getContext(), "bg_black_5dp"));
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                LiveUIController.getController().showNormal();
            }
        });
    }

    @Override
    public void addBarrage(Barrage barrage) {
        // Each new barrage restores full opacity and restarts the ten-second fade countdown.
        hideDelay();
        setAlpha(1);
        mCurrent = barrage;
        mText.update(barrage);
    }

    @Override
    public void close() {

    }

    @Override
    public void addBarrages(List<Barrage> list) {

    }

    private void hideDelay() {
        // While a finger is down the fade is not scheduled; ACTION_UP and ACTION_CANCEL call this
        // again once mIsTouch is false.
        if (mIsTouch) return;
        mHandler.removeCallbacks(fadeTask);
        if (anim.isRunning()) {
            anim.cancel();
        }
        mHandler.postDelayed(fadeTask, 10000);
    }

    private void show() {
        mHandler.removeCallbacks(fadeTask);
        if (anim.isRunning()) {
            anim.cancel();
        }
        setAlpha(1);
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // Any visibility change cancels a pending fade, restores full opacity and schedules a new
        // fade.
        show();
        hideDelay();
    }


    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Screen size and full-screen state are refreshed on attach. Outside popup mode,
        // changeLocation(0, 0) re-applies the stored position without moving the bar.
        mScreenHeight = ViewUtil.getScreenHeight(GameLive.getInstance().getContext());
        mScreenWidth = ViewUtil.getScreenWidth(GameLive.getInstance().getContext());

        mIsFullScreen = UiUtil.isFullScreen();

        //非popup模式下重新定位
        if (!ViewManager.getInstance().usePopup()) {
            changeLocation(0, 0);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean flag = false;
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            // Returning true for ACTION_DOWN is what keeps the MOVE and UP events coming to this
            // view.
            flag = true;
            show();
            mScreenHeight = ViewUtil.getScreenHeight(GameLive.getInstance().getContext());
            mScreenWidth = ViewUtil.getScreenWidth(GameLive.getInstance().getContext());
            mIsFullScreen = UiUtil.isFullScreen();
            // mTop is set only here, so it is 0 until the first touch.
            mTop = ViewUtil.getStatusBarHeight(GameLive.getInstance().getContext());
            mIsTouch = true;
            mStartX = mLastX = (int) event.getRawX();
            mStartY = mLastY = (int)event.getRawY();

            int[] loc = new int[2];
            getLocationOnScreen(loc);

            // Converts the left edge to a distance from the right edge, matching the END gravity
            // of the overlay window: a screen width of 1080, a left edge of 360 and a width of 720
            // give 0.
            mViewX = mScreenWidth - loc[0] - mWidth;
            mViewY = loc[1];
        } else if (MotionEvent.ACTION_MOVE == action) {
            // Deltas are taken from the previous event rather than the start, so each move applies
            // only the latest step.
            int deltaX = (int) event.getRawX() - mLastX;
            int deltaY = (int) event.getRawY() - mLastY;

            mLastX = (int) event.getRawX();
            mLastY = (int) event.getRawY();

            changeLocation(deltaX, deltaY);
        } else if (MotionEvent.ACTION_UP == action) {
            float x = event.getRawX();
            float y = event.getRawY();
            // A release within 5 px of the start on both axes counts as a tap and fires
            // performClick, which opens the normal UI; a longer movement is a drag and is
            // consumed.
            if (Math.abs(x - mStartX) > 5 || Math.abs(y - mStartY) > 5) {
                flag = true;
            } else {
                flag = false;
                performClick();
            }

            mIsTouch = false;
            hideDelay();
        } else if (MotionEvent.ACTION_CANCEL == action) {
            mIsTouch = false;
            hideDelay();
        }

        return flag;
    }

    private void changeLocation(int deltaX, int deltaY) {
        ViewGroup.LayoutParams param =  getLayoutParams();
        if (param instanceof FrameLayout.LayoutParams) {
            // Defaults of 30.5 dp from the right and 48 dp from the top apply while an offset is
            // still 0.
            if (mLastEnd == 0) {
                mLastEnd = ViewUtil.dip2px(getContext(), 30.5f);
            }
            if (mLastTop == 0) {
                mLastTop = ViewUtil.dip2px(getContext(), 48);
            }

            // A finger moving right (positive deltaX) lowers the end margin, which moves the bar
            // right.
            int newTop = mLastTop + deltaY;
            int newEnd = mLastEnd - deltaX;

            // Each axis is checked on its own: a step that would leave the range between the
            // status bar and the screen height minus the bar height is dropped for that axis only.
            // For example, a top of 144 plus 20 becomes 164 if that is still in range.
            if (newTop > mTop && newTop < mScreenHeight - getMeasuredHeight()) {
                mLastTop = newTop;
            }

            if (newEnd > 0 && newEnd < (mScreenWidth - getMeasuredWidth())) {
                mLastEnd = newEnd;
            }

            ((FrameLayout.LayoutParams) param).setMargins(0, mLastTop, mLastEnd, 0);

            setLayoutParams(param);
        } else {
            // mViewX is an offset from the right, so subtracting deltaX moves the bar right. It is
            // clamped to between 0 and the screen width minus mWidth, while the top is held below
            // the status bar only in full screen.
            mViewX = mViewX - deltaX;
            mViewY = mViewY + deltaY;

            if (mViewX < 0) {
                mViewX = 0;
            } else if (mViewX > (mScreenWidth - mWidth)) {
                mViewX = mScreenWidth - mWidth;
            }

            if (mViewY < mTop && mIsFullScreen) {
                mViewY = mTop;
            }

            WindowHelper.getInstance().updateLocation(mViewX, mViewY, this);
        }
    }

}

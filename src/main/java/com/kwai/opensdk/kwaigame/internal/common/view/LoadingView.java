/*
 * Loading indicator that draws a white arc spinning over a translucent rounded square. It also
 * manages its own host: a FrameLayout that centres the 60dp view and is attached to an activity
 * through ViewManager. show builds the view, then on the UI thread sets the cancel flag and
 * attaches the frame; removeSelf detaches it, also on the UI thread. onSizeChanged builds the
 * rectangles that onDraw needs. onDraw moves the angle forward and schedules the next frame every
 * 30 ms, so the animation keeps itself running.
 */
package com.kwai.opensdk.kwaigame.internal.common.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.kwai.common.utils.ThreadUtil;
import com.kwai.common.view.ViewManager;
import com.kwai.opensdk.kwaigame.internal.common.util.DensityUtil;

public class LoadingView extends View {

    private Paint mPaint;
    private RectF mCircleRectF;
    private float mArcWidth;
    private int COLOR_CIRCLE = Color.WHITE;
    private RectF mRectF;
    private int COLOR_BACKGROUND = Color.parseColor("#88000000");
    private int mWidth;
    private int mHeight;
    private Paint mBackPaint;
    // 最大圆弧位置
    private float maxAngle=0;
    private FrameLayout frameLayout;
    private boolean canceledOnTouchOutside;
    /**
     * Set when the view is built, not when it is attached. The click handler uses it for its
     * 20-second rule.
     */
    private long showTime;

    public LoadingView(Context context) {
        this(context,null);

    }

    public LoadingView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public LoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        //初始化自定义属性
        initAttrs(context,attrs);
    }


    private void addToViewGroup(Activity activity) {
        // With a null activity nothing is attached and no click listener is set.
        if (activity != null) {
            frameLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A click on the frame removes the indicator if it is cancelable, or in any
                    // case once more than 20000 ms have passed since construction. For example, a
                    // click at 25000 ms removes even a non-cancelable one.
                    if (canceledOnTouchOutside
                            || (System.currentTimeMillis() - showTime) > 20 * 1000) {
                        removeSelf();
                    }
                }
            });
            ViewManager.getInstance().attachActivity(activity, frameLayout);
        }
    }


    /**
     * Rounds to the nearest pixel. For example, 3dp at density 2.75 gives 8.25 + 0.5 = 8.75, which
     * truncates to 8.
     */
    private int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    private void initAttrs(Context context,AttributeSet attrs) {
        mArcWidth = dip2px(context, 3);
        mPaint = new Paint();

        //背景画笔
        mBackPaint = new Paint();
        mBackPaint.setColor(COLOR_BACKGROUND);

        mPaint.setAntiAlias(true);
        //描边
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(mArcWidth);
        //设置圆角
        mPaint.setStrokeCap(Paint.Cap.ROUND);

        frameLayout = new FrameLayout(context);
        // The spinner is a centred 60dp square inside the frame.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(DensityUtil.dip2px(context, 60.0f), DensityUtil.dip2px(context, 60.0f));
        layoutParams.gravity = Gravity.CENTER;
        frameLayout.addView(this, layoutParams);

        showTime = System.currentTimeMillis();
    }

    /**
     * 创建loadingview
     *
     * @param activity
     * @param canCanceledOnTouchOutside 点击外部是否可以取消当前弹框
     */
    public static LoadingView show(final Activity activity, final boolean canCanceledOnTouchOutside) {
        // The view is built on the calling thread, but attaching is posted to the UI thread, so
        // the returned view may not be on screen yet.
        final LoadingView view = new LoadingView(activity);

        ThreadUtil.executeUI(new Runnable() {
            @Override
            public void run() {
                view.setCanceledOnTouchOutside(canCanceledOnTouchOutside);
                view.addToViewGroup(activity);
            }
        });

        return view;
    }

    @Override
    protected void onDraw(Canvas canvas) {

        //绘制背景
        canvas.drawRoundRect(mRectF, 10,10, mBackPaint);

        //画圆弧
        canvas.save();
        // The canvas turns only maxAngle/360 degrees, which is at most about 2 degrees. The arc
        // itself starts at maxAngle and sweeps 360 minus it, for example a 90-degree sweep at
        // angle 270.
        canvas.rotate(maxAngle/360,mWidth/2,mHeight/2);
        canvas.drawArc(mCircleRectF, maxAngle, 360 - maxAngle, false, mPaint);
        canvas.restore();

        // The check runs before the increment, so the angle reaches 730 before resetting. At 720
        // the test fails and it becomes 730; the next frame resets it to 0 and then adds 10.
        if (maxAngle > 720) {
            maxAngle = 0;
        }

        maxAngle += 10;
        // Each draw schedules the next one, so the animation runs with no timer.
        postInvalidateDelayed(30);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mWidth = getWidth();
        mHeight = getHeight();

        //绘制背景矩形
        mRectF = new RectF(0, 0, mWidth, mHeight);
        //圆弧矩形
        float distance = mArcWidth * 4;
        mCircleRectF = new RectF(distance, distance, mWidth - distance, mHeight - distance);
        //画笔的颜色
        mPaint.setColor(COLOR_CIRCLE);
    }


    public void removeSelf() {
        ThreadUtil.executeUI(new Runnable() {
            @Override
            public void run() {
                // The view is removed from the frame and the frame is detached and hidden together
                // on the UI thread.
                frameLayout.removeView(LoadingView.this);
                ViewManager.getInstance().detachedActivity(null, frameLayout);
                frameLayout.setVisibility(View.GONE);
            }
        });
    }

    public void setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
        this.canceledOnTouchOutside = canceledOnTouchOutside;
    }

    public LoadingView(Context context, int COLOR_CIRCLE, int COLOR_BACKGROUND) {
        super(context);
        this.COLOR_CIRCLE = COLOR_CIRCLE;
        this.COLOR_BACKGROUND = COLOR_BACKGROUND;
        initAttrs(context, null);
    }
}

/*
 * Shows a rounded orange badge with four animated bars on top of it, or a gray badge with the "结束"
 * text once stopped. Construction builds the paint and a DefaultIndicator bound to this view. The
 * first layout creates and starts its animators, and the controller's postInvalidate calls bring
 * onDraw back to redraw the bars. Attach, detach, visibility changes and the public start and stop
 * calls map onto START, END or CANCEL. Before the first layout, they only change flags.
 */
package com.kwai.sdk.liveroom.ui.voice;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.kwai.opensdk.livecommon.ViewUtil;

/**
 * 语音动画控件.
 */
public class VoiceIndicatorView extends View {

    public static final int DEFAULT_SIZE = 45;

    int mIndicatorColor;// 指示器颜色
    BaseIndicatorController mIndicatorController;
    Paint mPaint;// 画笔


    private boolean mIsStop = false;

    private static final int BACKGROUND_END = Color.parseColor("#666666");
    private static final int BACKGROUND_DEFAULT = Color.parseColor("#FF5000");

    /**
     * These sizes are static and filled only while still 0, so the first view's context decides
     * them for every later instance.
     */
    private static float MARGIN_LEFT = 0;
    private static int TEXT_SIZE = 0;
    private static int TEXT_BASE = 0;
    private static int TEXT_LEFT = 0;
    private static int RADIUS = 0;

    /** 是否已经开始了动画. */
    private boolean mHasAnimation;

    private RectF rectF;

    private Paint mTextPaint;
    private Paint mBackPaint;

    public VoiceIndicatorView(Context context) {
        super(context);
        init();
    }

    public VoiceIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public VoiceIndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /** 初始化. */
    private void init() {
        mIndicatorColor = Color.WHITE;
        mPaint = new Paint();
        mPaint.setColor(mIndicatorColor);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setAntiAlias(true);

        applyIndicator();

        if (TEXT_SIZE == 0) {
            TEXT_SIZE = ViewUtil.dip2px(getContext(), 8);
        }
        if (TEXT_BASE == 0) {
            TEXT_BASE = ViewUtil.dip2px(getContext(), 9);
        }
        if (TEXT_LEFT == 0) {
            TEXT_LEFT = ViewUtil.dip2px(getContext(), 2);
        }
        if (RADIUS == 0) {
            RADIUS = ViewUtil.dip2px(getContext(), 2);
        }

        rectF = new RectF(0, 0, 0, 0);

    }

    /** 加载指示器控制器. */
    private void applyIndicator() {

        int[] waves = new int[4];
        // With UNSPECIFIED specs, onMeasure falls back to the 45 dp default size.
        measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));

        for (int i = 0; i < 4; i++) {
            // The cast applies before the multiply, so each entry is 100, 200, 300 or 400.
            waves[i] = (int) (Math.random() * 4 + 1) * 100;
        }
        mIndicatorController = new BaseIndicatorController.DefaultIndicator(waves);

        bringToFront();

        mIndicatorController.setTarget(this);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = measureDimension(dp2px(DEFAULT_SIZE), widthMeasureSpec);
        int height = measureDimension(dp2px(DEFAULT_SIZE), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        drawBackground(canvas);

        // Bars are skipped before the first layout has created animators, and again after stop.
        if (mHasAnimation && !mIsStop) {
            canvas.save();
            drawIndicator(canvas);
        }
    }

    private void drawBackground(Canvas canvas) {

        // The save count is recorded so that restoreToCount undoes this method's save and leaves
        // the canvas as it was on entry.
        int count = canvas.getSaveCount();
        canvas.save();

        if (mTextPaint == null) {
            TextPaint textPaint = new TextPaint();
            textPaint.setFakeBoldText(true);
            textPaint.setStyle(Paint.Style.FILL);
            textPaint.setColor(Color.WHITE);
            textPaint.setTextSize(TEXT_SIZE);
            textPaint.setDither(false);

            textPaint.setFlags(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG
                    | Paint.SUBPIXEL_TEXT_FLAG);// 设置一些抗锯齿属性
            mTextPaint = textPaint;
        }


        if (mBackPaint == null) {
            Paint backPaint = new Paint();
            backPaint.setStyle(Paint.Style.FILL);
            backPaint.setColor(Color.WHITE);
            backPaint.setDither(true);
            backPaint.setFlags(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG
                    | Paint.SUBPIXEL_TEXT_FLAG);// 设置一些抗锯齿属性
            mBackPaint = backPaint;
        }

        // A stopped view gets a gray badge plus text at fixed dp offsets. Otherwise only the
        // orange badge is drawn here, and onDraw adds the bars over it.
        if (mIsStop) {
            mBackPaint.setColor(BACKGROUND_END);
            canvas.drawRoundRect(rectF, RADIUS, RADIUS, mBackPaint);
            canvas.drawText("结束", TEXT_LEFT, TEXT_BASE, mTextPaint);
        } else {
            mBackPaint.setColor(BACKGROUND_DEFAULT);
            canvas.drawRoundRect(rectF, RADIUS, RADIUS, mBackPaint);
        }

        canvas.restoreToCount(count);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Animators are created once, on the first layout, so the view already has a size when the
        // bars first draw. Later layouts skip this step.
        if (!mHasAnimation) {
            mHasAnimation = true;
            applyAnimation();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        MARGIN_LEFT = w / 6;
        rectF = new RectF(0, 0, w, h);
    }

    @Override
    public void setVisibility(int visibility) {
        // Only a real change acts, so repeated calls with the same value leave the animators
        // alone.
        if (getVisibility() != visibility) {
            super.setVisibility(visibility);
            if (visibility == GONE || visibility == INVISIBLE) {
                mIndicatorController.setAnimationStatus(BaseIndicatorController.AnimStatus.END);
            } else {
                mIndicatorController.setAnimationStatus(BaseIndicatorController.AnimStatus.START);
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // On a first attach this only clears the stop flag and invalidates, because mHasAnimation
        // stays false until onLayout.
        start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Unlike end, cancel leaves the animated values where they are when the view leaves the
        // window.
        mIndicatorController.setAnimationStatus(BaseIndicatorController.AnimStatus.CANCEL);
    }

    /** 绘制指示器 */
    void drawIndicator(Canvas canvas) {
        mIndicatorController.draw(canvas, mPaint);
    }

    /** 根据测量规格计算尺寸. */
    private int measureDimension(int defaultSize, int measureSpec) {
        int result = defaultSize;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        // With a 90 px default, EXACTLY 200 gives 200, AT_MOST 60 gives 60, and UNSPECIFIED gives
        // 90.
        if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        } else if (specMode == MeasureSpec.AT_MOST) {
            result = Math.min(result, specSize);
        }
        return result;
    }

    void applyAnimation() {
        mIndicatorController.initAnimation();
    }

    private int dp2px(int dp) {
        // Truncates toward zero; 45 dp at density 2.0 gives 90 px.
        return (int) (dp * getContext().getResources().getDisplayMetrics().density);
    }

    /**
     * 动画是否显示中
     */
    public boolean isRunning() {
        // True only after the first layout created the animators, and while the controller has not
        // last received END or CANCEL.
        return mHasAnimation && mIndicatorController.isRunning();
    }

    /**
     * 停止动画
     */
    public void stop() {
        // The flag is set even before the first layout, so a view stopped early later draws the
        // gray badge without bars.
        mIsStop = true;
        if (mHasAnimation) {
            mIndicatorController.setAnimationStatus(BaseIndicatorController.AnimStatus.END);
        }
    }

    /**
     * 开始动画，并且重置绘制结束文字隐藏的
     */
    public void start() {
        mIsStop = false;
        // Invalidates so the gray stopped badge is replaced by the orange one at once.
        this.invalidate();
        if (mHasAnimation) {
            mIndicatorController.setAnimationStatus(BaseIndicatorController.AnimStatus.START);
        }
    }

}

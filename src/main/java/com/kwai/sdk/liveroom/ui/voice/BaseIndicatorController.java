/*
 * Drives a four-bar animation drawn into a host View. The controller holds that View weakly,
 * builds its animators through createAnimation and reads the View's size when drawing. Animator
 * callbacks store new bar scales and call postInvalidate, so the host redraws and hands its Canvas
 * back to draw. Callers call setTarget, then initAnimation; setAnimationStatus does nothing until
 * animators exist.
 */
package com.kwai.sdk.liveroom.ui.voice;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 指示器控制器基类
 */
public abstract class BaseIndicatorController {

    /**
     * Held weakly so the controller and its endlessly repeating animators do not keep the View
     * alive; once it is collected, the size getters return 0 and postInvalidate does nothing.
     */
    private WeakReference<View> mTarget;

    /** 动画集合. */
    private List<Animator> mAnimators;

    /** 动画状态. */
    private AnimStatus mAnimStatus;

    /**
     * 设置目标View.
     */
    public void setTarget(View view) {
        mTarget = new WeakReference<View>(view);
    }

    /**
     * 获取目标View.
     */
    public View getTarget() {
        return mTarget != null ? mTarget.get() : null;
    }

    /**
     * 获取目标View的宽度.
     */
    public int getWidth() {
        return (getTarget() != null ? getTarget().getWidth() : 0);
    }

    /**
     * 获取目标View的高度.
     */
    public int getHeight() {
        return (getTarget() != null ? getTarget().getHeight() : 0);
    }

    /**
     * 刷新视图.
     */
    public void postInvalidate() {
        if (getTarget() != null) {
            getTarget().postInvalidate();
        }
    }

    /** 创建动画 */
    public void initAnimation() {
        mAnimators = createAnimation();
    }

    /** 设置动画状态 */
    public void setAnimationStatus(AnimStatus status) {
        // Before initAnimation, status requests are dropped and mAnimStatus stays unchanged.
        if (mAnimators == null) {
            return;
        }
        int count = mAnimators.size();
        for (int i = 0; i < count; i++) {
            Animator animator = mAnimators.get(i);
            // Each animator is checked on its own: START only starts idle ones, and END or CANCEL
            // only touch started ones, including those still in their start delay.
            boolean isStarted = animator.isStarted();
            switch (status) {
                case START:
                    if (!isStarted) {
                        animator.start();
                    }
                    break;
                case END:
                    if (isStarted) {
                        animator.end();
                    }
                    break;
                case CANCEL:
                    if (isStarted) {
                        animator.cancel();
                    }
                    break;
                default:
                    break;
            }
        }
        mAnimStatus = status;
    }

    public boolean isRunning() {
        // True when the last applied status was START, or when none has been applied yet, since a
        // null status passes both checks.
        return mAnimStatus != AnimStatus.END && mAnimStatus != AnimStatus.CANCEL;
    }

    /**
     * 动画状态枚举值.开始，结束，取消
     */
    public enum AnimStatus {
        START, END, CANCEL
    }

    public abstract List<Animator> createAnimation();

    public abstract void draw(Canvas canvas, Paint paint);

    public static class DefaultIndicator extends BaseIndicatorController {

        /**
         * One vertical scale per bar, written by the animator listeners and read in draw; every
         * bar starts at full height.
         */
        float[] scaleYFloats = new float[]{1, 1, 1, 1};
        public static final float SCALE = 1.0f;
        /**
         * Set from the target view's size at the start of every draw, so each view of any size,
         * and a resized one, gets its own offsets.
         */
        private static int OffsetX;
        private static float OffsetY;
        private static int TOP;
        public int[] waveFloats;

        public DefaultIndicator(int[] waveFloats) {

            this.waveFloats = waveFloats;
        }

        @Override
        public void draw(Canvas canvas, Paint paint) {
            OffsetX = (int) (getWidth() * .06f);
            OffsetY = getHeight() * .25f;
            int width = (int) (getWidth() * 0.08f);
            int i = 1;
            while (i <= 4) {
                canvas.save();

                // For a 100x100 view, OffsetX is 6, width 8 and OffsetY 25, so the bars sit at x =
                // 22, 38, 54 and 70, with the origin at y = 75.
                int OffsetW = OffsetX + i * 2 * width;
                canvas.translate(OffsetW, OffsetY * 3);
                // After the half-turn, the rectangle -width..0 by 0..2*OffsetY lands at 0..width
                // and extends upward. At height 100 a bar spans y 25 to 75, and scaling shrinks it
                // toward its bottom at y 75.
                canvas.rotate(180);
                
                canvas.scale(SCALE, scaleYFloats[i - 1]);
                canvas.drawRoundRect(new RectF(-width, 0, 0, (OffsetY * 2)), 6, 6, paint);
                canvas.restore();
                i++;
            }
        }


        public List<Animator> createAnimation() {
            List<Animator> animators = new ArrayList();
            long[] delays = {400L, 200L, 500L, 300L};
            for (int i = 0; i < 4; i++) {
                final int index = i;
                // Each bar dips to 40% height and back over 500 ms, repeating forever (-1 is
                // ValueAnimator.INFINITE). The differing start delays keep the bars out of step.
                ValueAnimator scaleYAnim = ValueAnimator.ofFloat(1, 0.4f, 1);
                scaleYAnim.setDuration(500);
                scaleYAnim.setRepeatCount(-1);
                scaleYAnim.setStartDelay(delays[i]);
                scaleYAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    public void onAnimationUpdate(ValueAnimator animation) {
                        scaleYFloats[index] = ((Float) animation.getAnimatedValue()).floatValue();
                        postInvalidate();
                    }
                });
                // Each animator is started as soon as it is built, so calling initAnimation alone
                // sets the bars moving.
                scaleYAnim.start();
                animators.add(scaleYAnim);
            }
            return animators;

        }


    }


}

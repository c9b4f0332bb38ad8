/*
 * Shows a gift count as "X<n> " in fake-bold paint, with a small "X" and a larger number. setCount
 * either sets the number at once or, when animation is enabled, counts up toward it every 100 ms
 * through updateTask.
 */
package com.kwai.opensdk.gamelive.ui.view;

import android.content.Context;
import android.graphics.Paint;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.util.AttributeSet;
import android.widget.TextView;

public class BarrageCountView extends TextView {
    private int mCurrent = 1;
    private int mMax = 0;
    // 动画开关
    public static final boolean SHOW_ANIM = false;

    public BarrageCountView(Context context) {
        super(context);
        init(context);
    }

    public BarrageCountView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context);
    }

    public BarrageCountView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init(context);
    }

    private void init(Context context) {
        getPaint().setFlags(Paint.FAKE_BOLD_TEXT_FLAG);
    }

    public void setCount(int count, boolean anim) {

        mMax = count;
        // SHOW_ANIM is false, so the else branch always runs; mMax matters only to an updateTask
        // that is already pending.
        if (anim && SHOW_ANIM) {
            update();
            postDelayed(updateTask, 100);
        } else {
            //由于无动画，此时应该将用户传进来的值直接赋值到mCurrent
            mCurrent = count;
            update();
        }
    }

    public void update() {
        // For a count of 3 the text is "X3 ": index 0 gets 14 dip, and "3 " from index 1 to the
        // end gets 25 dip.
        String text = "X" + mCurrent + " ";
        SpannableString span = new SpannableString(text);
        AbsoluteSizeSpan sizespan = new AbsoluteSizeSpan(14, true);
        span.setSpan(sizespan, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        AbsoluteSizeSpan sizespan1 = new AbsoluteSizeSpan(25, true);
        span.setSpan(sizespan1, 1, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        setText(span);
    }

    public Runnable updateTask = new Runnable() {
        @Override
        public void run() {
            // Increments before checking: with mCurrent 1 and mMax 3 it shows 2 and then 3,
            // reaches 4 and stops rescheduling.
            mCurrent += 1;
            if (mCurrent <= mMax) {
                update();
                postDelayed(updateTask, 100);
            }
        }
    };
}

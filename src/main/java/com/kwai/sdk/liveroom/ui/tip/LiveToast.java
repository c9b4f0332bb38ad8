/*
 * A gray text toast that places itself centered in a parent view and removes itself after a delay.
 * As with LiveTip, the public constructor does everything: it styles the text view, adds it to the
 * parent and schedules its removal on the UI thread. Constructing a LiveToast is therefore what
 * shows it.
 */
package com.kwai.sdk.liveroom.ui.tip;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.kwai.common.utils.ThreadUtil;
import com.kwai.opensdk.livecommon.ResUtil;
import com.kwai.opensdk.livecommon.ViewUtil;

public class LiveToast extends TextView {
    private Context context;
    private ViewGroup parentView;
    private String tipValue;
    private int duration;


    /**
     * The standard view constructors are private; the public four-argument constructor is the only
     * way in, and it chains to this one.
     */
    private LiveToast(Context context) {
        super(context);
    }

    private LiveToast(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private LiveToast(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    public LiveToast(Context context, ViewGroup parentView, String tipValue, int duration) {
        this(context);
        this.tipValue = tipValue;
        this.context = context;
        this.duration = duration;
        this.parentView = parentView;

        // Padding is 20 dp left and right and 10 dp top and bottom, converted to pixels with
        // ViewUtil.dip2px.
        setText(tipValue);
        setTextColor(Color.GRAY);
        setPadding(ViewUtil.dip2px(context, 20), ViewUtil.dip2px(context, 10), ViewUtil.dip2px(context, 20), ViewUtil.dip2px(context, 10));
        setBackgroundResource(ResUtil.getDrawable(context, "bg_liveroom_tip"));
        // Wrap-content size, centered; a parent that is none of these three types never receives
        // the toast.
        if (parentView instanceof FrameLayout) {
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.CENTER;
            parentView.addView(this, layoutParams);
        } else if (parentView instanceof LinearLayout) {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.CENTER;
            parentView.addView(this, layoutParams);
        } else if (parentView instanceof RelativeLayout) {
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            parentView.addView(this, layoutParams);
        }

        // Removes this view after duration. LiveToast.this is needed because a plain this here
        // would refer to the Runnable.
        ThreadUtil.executeUIDelay(new Runnable() {
            @Override
            public void run() {
                parentView.removeView(LiveToast.this);
            }
        }, duration);


    }


}

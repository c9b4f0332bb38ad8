/*
 * Shows a temporary tip, an icon plus a text, centered in a given parent view, and removes it
 * again after a delay. All the work happens in the constructor: init inflates the layout, adds it
 * to the parent and schedules its removal on the UI thread. Creating the object is therefore what
 * displays it.
 */
package com.kwai.sdk.liveroom.ui.tip;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.kwai.common.utils.ThreadUtil;
import com.kwai.opensdk.livecommon.ResUtil;
import com.kwai.opensdk.livecommon.ViewUtil;
import com.kwai.sdk.liveroom.LiveRoomApi;

public class LiveTip {
    private int duration;
    private Context context;
    private ViewGroup parentView;
    private int tipImageIv; // 提示图标
    private String tipValue; // 提示内容
    private int width = ViewGroup.LayoutParams.WRAP_CONTENT;  // 宽度
    /**
     * Computed at construction from LiveRoomApi's context, not from the context passed to the
     * constructor.
     */
    private int height = ViewUtil.dip2px(LiveRoomApi.getInstance().getContext(), 110);  // 高度

    /**
     * Uses the "game_live_tip_warn" drawable as the icon.
     */
    public LiveTip(Context context, ViewGroup parentView, String tipValue, int duration) {
        this.context = context;
        this.tipValue = tipValue;
        this.tipImageIv = ResUtil.getDrawable(context, "game_live_tip_warn");
        this.duration = duration;
        this.parentView = parentView;
        init();
    }

    public LiveTip(Context context, ViewGroup parentView, String tipValue, int tipImageIv, int duration) {
        this.context = context;
        this.tipValue = tipValue;
        this.tipImageIv = tipImageIv;
        this.duration = duration;
        this.parentView = parentView;
        init();
    }

    private void init() {
        // Runs from the constructor and adds the view to parentView directly, so the constructor
        // must run on the thread that owns the parent, normally the UI thread.
        final View view = LayoutInflater.from(context).inflate(ResUtil.getLayout(context, "view_live_tip"), null);

        TextView tipValueTv = view.findViewById(ResUtil.getId(context, "tip_value"));
        // A null text is shown as an empty string.
        tipValueTv.setText(tipValue == null ? "" : tipValue);

        ImageView tipIconIV = view.findViewById(ResUtil.getId(context, "tip_icon"));
        tipIconIV.setImageResource(tipImageIv);

        // Each supported parent type gets its own centering parameters with the fixed width and
        // height; any other parent type never gets the view added.
        if (parentView instanceof FrameLayout) {
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, height);
            layoutParams.gravity = Gravity.CENTER;
            parentView.addView(view, layoutParams);
        } else if (parentView instanceof RelativeLayout) {
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            parentView.addView(view, layoutParams);
        } else if (parentView instanceof LinearLayout) {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, height);
            layoutParams.gravity = Gravity.CENTER;
            parentView.addView(view, layoutParams);
        }

        // The removal is scheduled whether or not the view was added, with duration passed
        // unchanged as the delay.
        ThreadUtil.executeUIDelay(new Runnable() {
            @Override
            public void run() {
                parentView.removeView(view);
            }
        }, duration);


    }
}

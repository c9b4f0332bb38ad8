/*
 * Shows resolution choices as a popup above an anchor view and highlights the current one. The
 * constructor inflates the layout, builds the rows through refreshItem, and drops the context and
 * listener references when the popup is dismissed. show() places the popup from fixed dp sizes
 * (getRealWith, getRealHeight) rather than measured ones, clamps it to the screen width, and moves
 * the arrow indicator under the anchor's center.
 */
package com.kwai.sdk.liveroom.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.kwai.gzone.live.opensdk.interfaces.ILivePlaySDK;
import com.kwai.opensdk.livecommon.ResUtil;
import com.kwai.opensdk.livecommon.ViewUtil;

public class PopupMenuWindow extends PopupWindow {
    private LinearLayout contentPanel;
    private ImageView indicatorIv;
    /**
     * Each pair holds a resolution type and its label; the type is compared with the current type
     * to pick the highlight color.
     */
    private Pair<ILivePlaySDK.ResolutionType, String>[] items;
    private MenuItemClickListener menuItemClickListener;

    public interface MenuItemClickListener {
        void onClick(Pair<ILivePlaySDK.ResolutionType, String> item);
    }

    private Context context;

    public PopupMenuWindow(Context context, Pair<ILivePlaySDK.ResolutionType, String>[] items, ILivePlaySDK.ResolutionType currentType,
                           MenuItemClickListener menuItemClickListener) {
        super(context);
        this.context = context;
        View contentView = LayoutInflater.from(context).inflate(ResUtil.getLayout(context, "view_popup_menu"), null, false);
        setContentView(contentView);
        contentPanel = contentView.findViewById(ResUtil.getId(context, "content_panel"));
        indicatorIv = contentView.findViewById(ResUtil.getId(context, "indicator_iv"));
        // A non-null background together with setOutsideTouchable lets a touch outside the popup
        // dismiss it.
        setBackgroundDrawable(new ColorDrawable(0));
        this.items = items;
        this.menuItemClickListener = menuItemClickListener;
        refreshItem(currentType);

        setOutsideTouchable(true);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                PopupMenuWindow.this.context = null;
                PopupMenuWindow.this.menuItemClickListener = null;
            }
        });
        setAnimationStyle(ResUtil.getStyle(context, "pop_animation"));
    }

    /**
     * Rebuilds every row each time: 42dp rows with a 1px divider between neighbors, so n items
     * give n-1 dividers, which getRealHeight also counts.
     */
    private void refreshItem(final ILivePlaySDK.ResolutionType currentType) {
        contentPanel.removeAllViews();
        if (items != null && items.length > 0) {
            for (int i = 0; i < items.length; i++) {
                TextView textView = new TextView(context);
                textView.setText(items[i].second);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewUtil.dip2px(context, 42));
                textView.setGravity(Gravity.CENTER);
                textView.setTextSize(16);
                if (items[i].first.equals(currentType)) {
                    textView.setTextColor(Color.parseColor("#FFFF5000"));
                } else {
                    textView.setTextColor(Color.parseColor("#FFFFFFFF"));
                }
                contentPanel.addView(textView, layoutParams);
                if (i < items.length - 1) {
                    View line = new View(context);
                    line.setBackgroundColor(Color.parseColor("#1AFFFFFF"));
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
                    contentPanel.addView(line, lp);
                }
                final int position = i;
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Notifies first, then rebuilds to move the highlight to the chosen item,
                        // then dismisses; once the listener is null, a click only dismisses.
                        if (menuItemClickListener != null) {
                            menuItemClickListener.onClick(items[position]);
                            refreshItem(items[position].first);
                        }
                        dismiss();
                    }
                });
            }
        }
    }


    public void show(View parentView, int Yoffset) {
        try {
            int[] location = new int[2];
            // 获取Anchor View在窗口中的位置
            parentView.getLocationInWindow(location);
            int parentWidth = parentView.getMeasuredWidth();
            // Centers the popup over the anchor: for an anchor at x=300 with width 100 and a popup
            // 240px wide, x = 300 - 120 + 50 = 230.
            int x = location[0] - getRealWith() / 2 + parentWidth / 2; // 理论上的x坐标
            int y = location[1] - getRealHeight() - Yoffset;
            // The right edge is clamped first; only a position that already fits on the right is
            // then checked against the left edge.
            if (x + getRealWith() > ViewUtil.getScreenWidth(context)) {
                x = ViewUtil.getScreenWidth(context) - getRealWith();
            } else if (x < 0) {
                x = 0;
            }
            // The popup is shown only when the anchor's context is an Activity; otherwise nothing
            // appears and no error is raised.
            if(parentView.getContext() instanceof  Activity) {
                showAtLocation(((Activity) parentView.getContext()).getWindow().getDecorView(), Gravity.NO_GRAVITY, x, y);
                int indicatorCenterX = location[0] + parentWidth / 2;
                // Gives the indicator's offset inside the popup: with the numbers above, an anchor
                // center of 350 and a 56px indicator, 350 - 230 - 28 = 92.
                indicatorIv.setX(indicatorCenterX - x - getIndicatorWidth() / 2);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public int getRealHeight() {
        int count = items == null ? 0 : items.length;
        // Rows times 42dp, plus count-1 one-pixel dividers, plus the 9.85dp part; with no items
        // the result is the 9.85dp part minus one.
        return count * ViewUtil.dip2px(context, 42) + count - 1 + ViewUtil.dip2px(context, 9.85f);
    }

    public int getRealWith() {
        // Fixed at 120dp whatever the label widths, so show() centers and clamps on this value
        // rather than on the measured width.
        return ViewUtil.dip2px(context, 120);
    }

    public int getIndicatorWidth(){
        return ViewUtil.dip2px(context, 28);
    }
}

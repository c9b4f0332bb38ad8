/*
 * Builds one gift notification row: a framed box holding the sender and gift text, the gift icon
 * at the box's right edge, and a pulsing "X n" count beside it. Create rows through newInstance,
 * because it fills the static pixel sizes that the constructor reads. On its first attach the row
 * slides in from the left, then tells the last ComboHandler it is ready so combo gifts can count
 * up. hideSmooth slides it back out, reports onComboFinish and detaches it.
 */
package com.kwai.sdk.liveroom.ui.combo;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.kwai.opensdk.livecommon.ResUtil;
import com.kwai.opensdk.livecommon.ViewUtil;

public class ComboView extends RelativeLayout {

    /**
     * px =dip* 屏幕密度
     */
    private static int DP_20 = -1;
    /**
     * -1 means not yet computed; newInstance fills each one from the first context it gets and
     * reuses it for all later rows.
     */
    private static int DP_9 = -1;
    private static int DP_5 = -1;
    private static int DP_3_5 = -1;
    private static int DP_44 = -1;
    private static int DP_45 = -1;
    private static int DP_53 = -1;
    private static int DP_60 = -1;
    private RelativeLayout.LayoutParams countParams;
    private RelativeLayout.LayoutParams desParams;
    private final ImageView iconView;
    private final TextView desView;
    private final TextView countView;
    private RelativeLayout.LayoutParams imgParams;
    /**
     * Fallback slide distance of 120dp for a row that has not been measured yet; 0 means not yet
     * computed.
     */
    private static int DEFAULT_WIDTH;
    /**
     * mergeKey of this row, handed back to ComboHandler from the animation callbacks.
     */
    public String mUniqueId;



    public ComboView(Context context) {
        super(context);

        // Inner framed box for the description; it gets an id so the icon and the count can be
        // positioned against it.
        RelativeLayout layout = new RelativeLayout(context);
        layout.setClipChildren(false);
        layout.setId(ViewUtil.generateViewId());


        desView = new TextView(context);
        desView.setTextColor(Color.WHITE);
        desView.setId(ViewUtil.generateViewId());

        //文字最小宽度为44dp即可
        desView.setMinWidth(DP_44);
        desParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The 53dp right margin leaves room at the box's right end, where the icon aligned to that
        // edge sits.
        desParams.setMargins(DP_20, DP_3_5, DP_53, DP_5);
        //父容器底部
        desParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, layout.getId());


        desView.setLayoutParams(desParams);
        layout.addView(desView);


        iconView = new ImageView(context);
        iconView.setId(ViewUtil.generateViewId());
        //默认高度为60dp
        imgParams = new RelativeLayout.LayoutParams(DP_60, DP_60);
        imgParams.addRule(RelativeLayout.ALIGN_RIGHT, layout.getId());
        imgParams.setMargins(0, 0, 0, DP_5);

        iconView.setLayoutParams(imgParams);


        layout.setBackgroundResource(ResUtil.getDrawable(getContext(), "bg_liveroom_white_5dp_stroke"));

        // The box is 44dp tall and pinned to the bottom, while the icon is 60dp, so the icon is
        // taller than the box.
        RelativeLayout.LayoutParams frParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, DP_44);
        frParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);


        countView = new TextView(context);
        countView.setTextColor(Color.WHITE);
        countParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        countParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, layout.getId());
        // The count sits to the right of the box, aligned to the bottom.
        countParams.addRule(RelativeLayout.RIGHT_OF, layout.getId());
        countParams.setMargins(DP_9, 0, 0, DP_5);
        // Children draw in the order they are added, so the icon added after the box draws over
        // it.
        addView(layout, frParams);
        addView(iconView);
        addView(countView, countParams);


    }


    public static ComboView newInstance(
            Context context,
            String uniqueId, Bitmap icon,
            String user,
            String giftName
            , int comboCount

    ) {


        // The sizes are computed here because the constructor just below reads them; a ComboView
        // built directly, before any newInstance call, would use the -1 values.
        if (DEFAULT_WIDTH == 0)
            DEFAULT_WIDTH = ViewUtil.dip2px(context, 120);

        if (DP_3_5 == -1)
            DP_3_5 = ViewUtil.dip2px(context, 3.5f);
        if (DP_5 == -1)
            DP_5 = ViewUtil.dip2px(context, 5);
        if (DP_9 == -1)
            DP_9 = ViewUtil.dip2px(context, 9);
        if (DP_20 == -1)
            DP_20 = ViewUtil.dip2px(context, 20);
        if (DP_45 == -1)
            DP_45 = ViewUtil.dip2px(context, 45);
        if (DP_44 == -1)
            DP_44 = ViewUtil.dip2px(context, 44);
        if (DP_53 == -1)
            DP_53 = ViewUtil.dip2px(context, 53);
        if (DP_60 == -1)
            DP_60 = ViewUtil.dip2px(context, 60);


        ComboView comboView = new ComboView(context);
        comboView.setGiftInfo(uniqueId, icon, user, giftName, comboCount);
        return comboView;
    }


    private void setGiftInfo(String uniqueId, Bitmap bitmap, String user, String giftName, int count) {
        mUniqueId = uniqueId;
        // The resource is formatted with the user and then the gift name. The 14dp span covers the
        // first user.length() characters, so the format is expected to start with the user name;
        // the rest is 12dp.
        String desCriptor = String.format(getContext().getResources().getString(ResUtil.getString(getContext(), "liveroom_show_gift")), user, giftName);
        SpannableString spannableString = new SpannableString(desCriptor);
        spannableString.setSpan(new AbsoluteSizeSpan(14, true), 0, user.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new AbsoluteSizeSpan(12, true), user.length(), desCriptor.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new StyleSpan(Typeface.BOLD), 0, desCriptor.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        desView.setText(spannableString);
        iconView.setImageBitmap(bitmap);
        imgParams.addRule(RIGHT_OF, desView.getId());
        // A count of 0 or less leaves the count text empty until the first update.
        if (count > 0) {
            update(count);
        }


    }

    private boolean isFirstAttach;

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // isFirstAttach is true after the first attach, so a row detached and re-added by show()
        // neither slides in again nor calls onComboReady a second time.
        if (!isFirstAttach) {
            smooth(1f, 0f, false);
        }

        isFirstAttach = true;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    public void update(int comboCount) {
        // E.g. 7 gives "X7 ": the X at 14dp, the digits and trailing space at 25dp, all bold.
        String str = "X" + comboCount + " ";
        SpannableString sp = new SpannableString(str);
        sp.setSpan(new AbsoluteSizeSpan(14, true), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);//前面14进行开启
        sp.setSpan(new AbsoluteSizeSpan(25, true), 1, str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        sp.setSpan(new StyleSpan(Typeface.BOLD), 0, str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        countView.setText(sp);
        // The text changes on every call, but a pulse starts only if none is running; ticks from
        // updateCombo come 150 ms apart, longer than the 100 ms pulse, so each tick normally gets
        // its own pulse.
        if (!isCountAnimationStart) {
            isCountAnimationStart = true;
            showCountAnimation(countView);
        }

    }

    private boolean isCountAnimationStart = false;

    private void showCountAnimation(final View view) {
        // Scales 1, then 1.5, then back to 1 over 100 ms.
        ValueAnimator va = ValueAnimator.ofFloat(1f, 1.5f, 1f);
        va.setDuration(100);
        va.setInterpolator(new DecelerateInterpolator());
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                view.setScaleX(value);
                view.setScaleY(value);
            }
        });
        va.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationStart(Animator animation) {
                isCountAnimationStart = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Cleared at the end so the next update can start a new pulse.
                isCountAnimationStart = false;
            }
        });
        va.start();

    }


    public void removeSelf() {
        if (getParent() != null)
            ((ViewGroup) getParent()).removeView(this);
    }

    public void hideSmooth() {

        smooth(0f, 1f, true);
    }

    /**
     * Moves the row left by width × value: 1 to 0 slides in from fully off to the left, and 0 to 1
     * slides out. Example: a width of 300 px at value 0.5 gives translationX -150.
     */
    private void smooth(final float from, final float to, final boolean hide) {
        ValueAnimator va = ValueAnimator.ofFloat(from, to);
        va.setDuration(200);
        va.setInterpolator(new DecelerateInterpolator());
        int measureWidth = getMeasuredWidth();
        // Before the first layout pass the measured width is 0, so the 120dp default is used as
        // the slide distance.
        if (measureWidth == 0)
            measureWidth = DEFAULT_WIDTH;
        final int width = measureWidth;
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                int offsetX = (int) (width * value);
                setTranslationX(-offsetX);
            }
        });
        va.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // onComboFinish only posts messages, so the slot it frees is filled after
                // removeSelf has detached this row.
                if (hide) {
                    ComboHandler handler = ComboHandler.getLastComboHandler();
                    if (handler != null) handler.onComboFinish(mUniqueId);
                    removeSelf();
                } else {
                    // The resting position is set explicitly before the handler is told, which
                    // then starts the count-up for combo gifts.
                    setTranslationX(0f);
                    ComboHandler handler = ComboHandler.getLastComboHandler();
                    if (handler != null) handler.onComboReady(mUniqueId);
                }
            }
        });
        va.start();
    }

}

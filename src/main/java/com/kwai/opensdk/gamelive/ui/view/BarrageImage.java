/*
 * Renders a gift barrage as an icon, a two-line name-and-content label and a BarrageCountView
 * count, inflated from the live_barrage_image layout. update() resets the count, builds the styled
 * label, swaps the icon bitmap while keeping the image loader's reference counts balanced, and
 * animates the count only the first time a barrage is shown.
 */
package com.kwai.opensdk.gamelive.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.kwai.common.utils.ResUtil;
import com.kwai.opensdk.gamelive.ui.Barrage;
import com.kwai.opensdk.gamelive.ui.IBarrageView;
import com.kwai.opensdk.gamelive.ui.util.DataManager;

public class BarrageImage extends LinearLayout implements IBarrageView {
    private ImageView icon;
    private TextView gift;
    private BarrageCountView count;

    public BarrageImage(Context context) {
        super(context);
        init(context);
    }

    public BarrageImage(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BarrageImage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init(context);
    }

    private void init(Context context) {
        View view = LayoutInflater.from(context).inflate(ResUtil.getLayout(context, "live_barrage_image"), this);
        icon = view.findViewById(ResUtil.getId(context, "iv_gift_icon"));
        gift = view.findViewById(ResUtil.getId(context, "tv_gift"));
        count = view.findViewById(ResUtil.getId(context, "tv_count"));
    }

    @Override
    public void update(Barrage barrage) {
        // Sets the count to 0 first, so a reused view never shows the previous barrage's number.
        reset();
        String giftName = barrage.name + "\n" + barrage.content;
        SpannableString span = new SpannableString(giftName);
        AbsoluteSizeSpan sizespan = new AbsoluteSizeSpan(14, true);
        // The name is bold at 14 dip, and everything from the newline on, the content, is 12 dip.
        // With the name "Rose" the spans cover 0 to 4 and 4 to the end.
        span.setSpan(sizespan, 0, barrage.name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        StyleSpan style = new StyleSpan(Typeface.BOLD);
        span.setSpan(style, 0, barrage.name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        AbsoluteSizeSpan sizespan1 = new AbsoluteSizeSpan(12, true);
        span.setSpan(sizespan1, barrage.name.length(), giftName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        gift.setText(span);

        loadImage(barrage.image);

        // isFirstShow is cleared right after this, so a later update of the same barrage shows the
        // count without animation.
        count.setCount(barrage.giftCount, barrage.isFirstShow);
        barrage.isFirstShow = false;
    }

    private void reset() {
        count.setCount(0, false);
    }

    private void loadImage(String url) {
        // The icon's tag holds the bitmap currently displayed, and the reference counting below
        // relies on it.
        Object old = icon.getTag();
        Bitmap bitmap = DataManager.getInstance().getBitmapFromUrl(url);
        icon.setImageBitmap(bitmap);
        // A different bitmap releases the old reference and takes a new one, a first load only
        // takes one, and the same bitmap leaves the counts unchanged.
        if (old != null && old != bitmap) {
            DataManager.getInstance().getImageLoader().removeRefrence((Bitmap) old);
            DataManager.getInstance().getImageLoader().addRefrence(bitmap);
        } else if (old == null) {
            DataManager.getInstance().getImageLoader().addRefrence(bitmap);
        }
        icon.setTag(bitmap);
    }
}

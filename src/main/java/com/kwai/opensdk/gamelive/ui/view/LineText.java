/*
 * One barrage line as text: the sender's name in blue, then what was said (or the gift and its
 * count) in green.
 */
package com.kwai.opensdk.gamelive.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import com.kwai.opensdk.gamelive.ui.Barrage;
import com.kwai.opensdk.gamelive.ui.IBarrageView;

public class LineText extends TextView implements IBarrageView {
    private static final int COLOR_NAME = Color.parseColor("#AADAFF");
    private static final int COLOR_CONTENT = Color.parseColor("#85EAC1");

    public LineText(Context context) {
        super(context);
    }

    @Override
    public void update(Barrage barrage) {
        SpannableStringBuilder text = new SpannableStringBuilder();
        text.append(barrage.name + ": ");
        // The blue span runs from 0 to the current length, so it also covers the ": " separator;
        // for the name "Ann" it spans characters 0 to 5.
        text.setSpan(new ForegroundColorSpan(COLOR_NAME), 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        int start = text.length();
        text.append(barrage.content);
        // Only a positive gift count adds the suffix, so a plain chat line with count 0 stays
        // bare. The content "rose" with count 3 reads "rose X3", and the green span below covers
        // the suffix too.
        if (barrage.giftCount > 0) {
            text.append(" X").append(String.valueOf(barrage.giftCount));
        }
        text.setSpan(new ForegroundColorSpan(COLOR_CONTENT), start, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        setText(text);
    }
}

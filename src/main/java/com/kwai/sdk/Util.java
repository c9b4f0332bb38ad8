/*
 * Text helpers of the SDK's tips: "plain&&link&&plain..." becomes a text whose every second part is
 * coloured and, with a listener, clickable.
 */
package com.kwai.sdk;

import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;

/**
 * Turns marked-up tip text into a SpannableStringBuilder. Parts between "&&" markers alternate
 * plain and link; each non-empty link part gets LINK_COLOR and, when a listener is given, a click
 * span that passes the tapped view to that listener. Null text gives an empty builder.
 */
public class Util {

    public static final int LINK_COLOR = Color.rgb(255, 80, 0);

    public static SpannableStringBuilder getColorClickSpannableString(String text, final View.OnClickListener listener) {
        SpannableStringBuilder sb = new SpannableStringBuilder();
        if (text == null) {
            return sb;
        }
        // With limit -1, trailing empty parts are kept. For example, "Read the &&terms&& first"
        // splits into "Read the ", "terms" and " first", and only index 1 ("terms", chars 9 to 14)
        // is styled.
        String[] parts = text.split("&&", -1);
        for (int i = 0; i < parts.length; i++) {
            int start = sb.length();
            sb.append(parts[i]);
            // An empty odd part, as in "a&&&&b", would give a zero-length span, so it is skipped.
            if (i % 2 == 1 && parts[i].length() > 0) {
                sb.setSpan(new ForegroundColorSpan(LINK_COLOR), start, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                if (listener != null) {
                    sb.setSpan(new ClickableSpan() {
                        @Override
                        public void onClick(View widget) {
                            listener.onClick(widget);
                        }

                        @Override
                        public void updateDrawState(TextPaint ds) {
                            // Replaces ClickableSpan's default link look, keeping the tip's colour
                            // and dropping the underline.
                            ds.setColor(LINK_COLOR);
                            ds.setUnderlineText(false);
                        }
                    }, start, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }
        return sb;
    }
}

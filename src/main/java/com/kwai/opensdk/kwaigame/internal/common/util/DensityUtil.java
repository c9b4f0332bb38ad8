/*
 * Converts dp to pixels for the SDK's views, rounded to the nearest pixel.
 */
package com.kwai.opensdk.kwaigame.internal.common.util;

import android.content.Context;

public class DensityUtil {

    public static int dip2px(Context context, float dpValue) {
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}

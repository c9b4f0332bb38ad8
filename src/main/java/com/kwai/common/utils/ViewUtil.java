/*
 * Screen and view measures for the SDK's views: dp to px, screen size, status bar height,
 * orientation, hiding the soft keyboard and fresh view ids.
 */
package com.kwai.common.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class ViewUtil {

    /**
     * Adding 0.5 before the cast rounds to the nearest pixel rather than truncating: 3 dp at
     * density 1.5 is 4.5, plus 0.5 is 5.0, giving 5 instead of 4.
     */
    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        // The values come from the resources' current display metrics, so width and height swap
        // when the configuration rotates.
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.widthPixels;
    }

    public static int getScreenHeight(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.heightPixels;
    }

    public static int getStatusBarHeight(Context context) {
        // Looks up the platform's own status_bar_height dimen by name. When it is not found, the
        // result falls back to 24 dp, which is 72 px at density 3.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : dip2px(context, 24);
    }

    public static boolean isLandScape(Context context) {
        // Only ORIENTATION_LANDSCAPE counts; portrait and undefined orientation both give false.
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static void hideSoftKeyBoard(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Does nothing when the input method service or the view is null.
        if (imm != null && view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static int generateViewId() {
        // View.generateViewId exists from API 17 and returns ids that do not clash with the R.id
        // values generated at build time.
        return View.generateViewId();
    }
}

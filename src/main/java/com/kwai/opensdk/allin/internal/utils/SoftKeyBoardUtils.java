/*
 * Shows or hides the soft keyboard for an input field of an SDK view.
 */
package com.kwai.opensdk.allin.internal.utils;

import android.app.Activity;
import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class SoftKeyBoardUtils {

    /**
     * A null activity or field does nothing. The field takes focus first so that it is the view
     * the input method serves; SHOW_IMPLICIT asks for the keyboard without forcing it open.
     */
    public static void showSoftKeyBoard(Activity activity, EditText editText) {
        if (activity == null || editText == null) {
            return;
        }
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * The keyboard is closed through the window token of the field, so it is the keyboard of the
     * window holding that field; flag 0 adds no hide condition.
     */
    public static void hideSoftKeyBoard(Activity activity, EditText editText) {
        if (activity == null || editText == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }
}

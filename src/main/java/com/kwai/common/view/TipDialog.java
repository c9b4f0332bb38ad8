/*
 * A one-button tip over an activity: title, text and a button that closes it after running the
 * listener.
 */
package com.kwai.common.view;

import android.app.Activity;
import android.view.View;

import com.kwai.common.dialog.RemindDialog;

public class TipDialog {

    public static RemindDialog showSimpleTip(Activity activity, String title, String text, String button,
                                             View.OnClickListener listener) {
        if (activity == null || activity.isFinishing()) {
            return null;
        }
        RemindDialog dialog = new RemindDialog(activity)
                .setTitleText(title)
                .setDescText(text)
                .setPositiveText(button)
                .setSingleButton()
                .dialogNotCancelable()
                .setPositiveListener(listener);
        dialog.show();
        return dialog;
    }
}

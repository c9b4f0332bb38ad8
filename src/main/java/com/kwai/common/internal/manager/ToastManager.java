/*
 * Short toasts for SDK messages, shown on the main thread whatever thread asks.
 */
package com.kwai.common.internal.manager;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.kwai.common.utils.ThreadUtil;

public class ToastManager {

    public static void showToast(final Context context, final String message) {
        if (context == null || TextUtils.isEmpty(message)) {
            return;
        }
        ThreadUtil.executeUI(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context.getApplicationContext() != null ? context.getApplicationContext() : context,
                        message, Toast.LENGTH_SHORT).show();
            }
        });
    }
}

/*
 * Tells the app the outcome of an egid request: an app-local broadcast ACTION_RESULT with either
 * the egid or the failure code and message. Each failure also counts in DfpUtils.failCount, which
 * a success resets.
 */
package com.kuaishou.dfp.callback;

import android.content.Context;
import android.content.Intent;

import com.kuaishou.dfp.util.DfpLog;
import com.kuaishou.dfp.util.DfpUtils;

public final class DfpResultNotifier {
    public static final String ACTION_RESULT = "com.kuaishou.dfp.ACTION_EGID_RESULT";
    public static final String EXTRA_EGID = "egid";
    public static final String EXTRA_CODE = "code";
    public static final String EXTRA_MESSAGE = "message";

    private final Context mContext;

    private DfpResultNotifier(Context context) {
        mContext = context.getApplicationContext();
    }

    public static DfpResultNotifier getInstance(Context context) {
        return new DfpResultNotifier(context);
    }

    public void onSuccess(String egid) {
        DfpLog.debug("egid result " + egid);
        mContext.sendBroadcast(new Intent(ACTION_RESULT).setPackage(mContext.getPackageName())
                .putExtra(EXTRA_CODE, 0).putExtra(EXTRA_EGID, egid));
    }

    public void onFailure(int code, String message) {
        DfpUtils.failCount++;
        DfpLog.info("egid failure " + code + " " + message + ", failures " + DfpUtils.failCount);
        mContext.sendBroadcast(new Intent(ACTION_RESULT).setPackage(mContext.getPackageName())
                .putExtra(EXTRA_CODE, code).putExtra(EXTRA_MESSAGE, message));
    }
}

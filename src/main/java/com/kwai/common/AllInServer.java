/*
 * Hands the SDK's account answers to the game's AllInUserListener (the one of the last login) on
 * the main thread: a failed login (onError, and onLoginFail to the tasks) and the result of a
 * real-name / adult query.
 */
package com.kwai.common;

import com.kwai.common.user.AllInUserListener;
import com.kwai.common.utils.ThreadUtil;

public class AllInServer {

    private static final AllInServer INSTANCE = new AllInServer();
    private volatile AllInUserListener mUserListener;

    public static AllInServer getInstance() {
        return INSTANCE;
    }

    private AllInServer() {
    }

    public void setUserListener(AllInUserListener listener) {
        mUserListener = listener;
    }

    public AllInUserListener getUserListener() {
        return mUserListener;
    }

    public void onLoginFail(final int code, final String msg) {
        ThreadUtil.executeUI(new Runnable() {
            @Override
            public void run() {
                TaskDespatchManager.dispatchLoginFail(code, msg);
                AllInUserListener listener = mUserListener;
                if (listener != null) {
                    listener.onError(code, msg);
                }
            }
        });
    }

    /** code 0 with the query's JSON result (e.g. {"status":"1"}), or an error code. */
    @SuppressWarnings("deprecation")
    public void onQueryResult(final int code, final String result) {
        ThreadUtil.executeUI(new Runnable() {
            @Override
            public void run() {
                AllInUserListener listener = mUserListener;
                if (listener != null) {
                    listener.onCertificationCompletion(code, result);
                    if (code == 0) {
                        listener.onQueryResult(result);
                    }
                }
            }
        });
    }
}

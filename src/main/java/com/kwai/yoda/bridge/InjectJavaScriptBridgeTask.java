/*
 * Injects the bridge script into the page and, until the page reports it injected, tries again
 * every 200 ms, at most 10 times; reset stops the retries (page finished or view recycled).
 */
package com.kwai.yoda.bridge;

import android.os.Handler;
import android.os.Looper;

public class InjectJavaScriptBridgeTask {

    private static final long RETRY_DELAY_MS = 200;
    private static final int MAX_TRIES = 10;

    private final YodaWebChromeClient mChromeClient;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private int mTries;

    private final Runnable mInject = new Runnable() {
        @Override
        public void run() {
            if (mChromeClient.injected()) {
                return;
            }
            mChromeClient.injectLocalJavaScriptBridge();
            if (++mTries < MAX_TRIES) {
                mHandler.postDelayed(this, RETRY_DELAY_MS);
            }
        }
    };

    public InjectJavaScriptBridgeTask(YodaWebChromeClient chromeClient) {
        mChromeClient = chromeClient;
    }

    public void start() {
        reset();
        mHandler.post(mInject);
    }

    public void reset() {
        mHandler.removeCallbacks(mInject);
        mTries = 0;
    }
}

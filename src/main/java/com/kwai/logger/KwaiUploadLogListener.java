/*
 * The listener of uploads the SDK starts by itself: it writes the outcome to the log.
 */
package com.kwai.logger;

public class KwaiUploadLogListener implements KwaiUploadListener {
    private static final String TAG = "KwaiUploadLogListener";

    @Override
    public void onProgress(long current, long total) {
        KwaiLog.d(TAG, "upload progress " + current + "/" + total);
    }

    @Override
    public void onFailure(int errCode, String errMsg) {
        KwaiLog.e(TAG, "upload failed " + errCode + " " + errMsg);
    }

    @Override
    public void onSuccess() {
        KwaiLog.i(TAG, "upload success");
    }
}

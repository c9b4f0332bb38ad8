/*
 * Progress and outcome of a log upload. KwaiLog calls it on the main thread.
 */
package com.kwai.logger;

public interface KwaiUploadListener {
    void onProgress(long current, long total);

    void onFailure(int errCode, String errMsg);

    void onSuccess();
}

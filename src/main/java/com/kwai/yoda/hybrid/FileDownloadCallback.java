/*
 * No-op download callback; its package-private constructor keeps subclasses within this package.
 */
package com.kwai.yoda.hybrid;

import com.kwai.yoda.logger.ResultType;

public class FileDownloadCallback {

    FileDownloadCallback() {
    }

    public void onFinish(long totalBytes) {
    }

    public void onFailure(ResultType errorType, String errorMessage) {
    }
}

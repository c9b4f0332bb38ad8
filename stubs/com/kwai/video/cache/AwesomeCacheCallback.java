/*
 * Stand-in for AwesomeCache's (native download cache) download callback.
 */
package com.kwai.video.cache;

public interface AwesomeCacheCallback {
    void onSessionProgress(AcCallBackInfo info);

    void onDownloadFinish(AcCallBackInfo info);
}

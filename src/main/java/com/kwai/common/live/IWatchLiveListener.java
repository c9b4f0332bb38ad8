/*
 * Told the outcome of a watch-live authorization.
 */
package com.kwai.common.live;

public interface IWatchLiveListener {

    void onSuccess(LiveInfo liveInfo);

    void onFail(int code, String msg);
}

/*
 * Told the outcome of a go-live authorization.
 */
package com.kwai.common.live;

public interface ILiveListener {

    void onSuccess(LiveInfo liveInfo);

    void onFail(int code, String msg);
}

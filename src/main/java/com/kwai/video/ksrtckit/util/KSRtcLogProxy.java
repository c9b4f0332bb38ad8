/*
 * Where the RTC kit's log lines go, one method a level; KSRtcLogUtils sends to one of these.
 */
package com.kwai.video.ksrtckit.util;

public interface KSRtcLogProxy {
    void d(String tag, String msg);

    void i(String tag, String msg);

    void w(String tag, String msg);

    void e(String tag, String msg);
}

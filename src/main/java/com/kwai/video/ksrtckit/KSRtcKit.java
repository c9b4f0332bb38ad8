/*
 * Entry type of the RTC kit; holds the listener through which the kit's loggers hand their
 * call-latency lines to the app.
 */
package com.kwai.video.ksrtckit;

public class KSRtcKit {

    public interface KSRtcLogListener {
        void onLog(String log);
    }
}

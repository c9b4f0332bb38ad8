/*
 * The RTC kit's default log proxy: each level goes to android.util.Log.
 */
package com.kwai.video.ksrtckit.log;

import android.util.Log;

import com.kwai.video.ksrtckit.util.KSRtcLogProxy;

/**
 * Passes each call to the android.util.Log method of the same level, with tag and message
 * unchanged; it adds no prefix, filtering or level check of its own.
 */
public class DefaultLogProxy implements KSRtcLogProxy {
    @Override
    public void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    @Override
    public void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    @Override
    public void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    @Override
    public void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}

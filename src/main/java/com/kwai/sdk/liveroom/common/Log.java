/*
 * Static logging front end that forwards to a replaceable Logger. Verbose and info output appear
 * only while LiveRoomApi reports debug mode, while debug, warn and error output is always
 * forwarded.
 */
package com.kwai.sdk.liveroom.common;

import com.kwai.opensdk.livecommon.Logger;
import com.kwai.sdk.liveroom.LiveRoomApi;

public class Log {
    /**
     * Public and mutable, so a host can swap in its own Logger; every method here reads it on each
     * call.
     */
    public static Logger log = Logger.DEFAULT;


    public static void v(String tag, String info) {
        if (LiveRoomApi.getInstance().isDebug()) {
            log.v(tag, info);
        }
    }

    public static void i(String tag, String info) {
        if (LiveRoomApi.getInstance().isDebug()) {
            log.i(tag, info);
        }
    }

    public static void d(String tag, String info) {
        log.d(tag, info);
    }

    public static void w(String tag, String info) {
        log.w(tag, info);
    }

    public static void e(String tag, String info) {
        log.e(tag, info);
    }

    /**
     * Reads frame 3 of the current thread's stack and puts its file name and line number in front
     * of the message. Adding or removing a call layer between the caller and this method changes
     * which frame is reported. The output goes through e(), so it is logged even when debug mode
     * is off.
     */
    public static void t(String info) {
        StackTraceElement stackTraceElement = Thread.currentThread().getStackTrace()[3];
        String err = "(" + stackTraceElement.getFileName() + ":" + stackTraceElement.getLineNumber() + ") ";
        e("TEST_", err + info);
    }
}

/*
 * The allin modules' log; hands on to the SDK log (Flog).
 */
package com.kwai.opensdk.allin.internal.log;

import com.kwai.common.internal.log.Flog;

public class Log {

    public static void d(String tag, String msg) {
        Flog.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        Flog.i(tag, msg);
    }

    public static void w(String tag, String msg) {
        Flog.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        Flog.e(tag, msg);
    }
}

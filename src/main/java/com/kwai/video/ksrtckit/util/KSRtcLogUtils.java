/*
 * Static logging facade that sends each level to one shared KSRtcLogProxy, starting as a
 * DefaultLogProxy. log() is debug level with the fixed tag "KSRtcKit", and every call does nothing
 * while the proxy is null.
 */
package com.kwai.video.ksrtckit.util;

import com.kwai.video.ksrtckit.log.DefaultLogProxy;

public class KSRtcLogUtils {

  private static KSRtcLogProxy proxy = new DefaultLogProxy();
  public static void log(String msg) {
    if (proxy != null) {
      proxy.d("KSRtcKit", msg);
    }
  }

  public static void d(String tag, String msg) {
    if (proxy != null) {
      proxy.d(tag, msg);
    }
  }

  public static void i(String tag, String msg) {
    if (proxy != null) {
      proxy.i(tag, msg);
    }
  }

  public static void w(String tag, String msg) {
    if (proxy != null) {
      proxy.w(tag, msg);
    }
  }

  public static void e(String tag, String msg) {
    if (proxy != null) {
      proxy.e(tag, msg);
    }
  }
}

/*
 * Records one-shot call-setup latencies for an RTC session. logCallStartTime fixes the reference
 * time once, then the first decoded and the first rendered video frame each store their elapsed
 * milliseconds once, log it through KSRtcLogUtils and pass it to the optional listener. getLogJson
 * exports both latencies, reset clears all three values for a new call, and release also drops the
 * listener.
 */
package com.kwai.video.ksrtckit.util;

import com.kwai.video.ksrtckit.KSRtcKit;

import org.json.JSONException;
import org.json.JSONObject;

public class KSRtcKitLogger {
  private KSRtcKit.KSRtcLogListener logListener;

  /**
   * A value of -1 means not yet recorded; the guards treat only positive values as set.
   */
  private long callStartTime = -1;
  private long firstDecodedFrameTime = -1;
  private long firstVideoRenderTime = -1;

  public KSRtcKitLogger(KSRtcKit.KSRtcLogListener logListener) {
    this.logListener = logListener;
  }

  public void logAryaLog(String msg) {
    KSRtcLogUtils.log(msg);
  }

  public void logCallStartTime() {
    // 首次开始，后续不用记了
    if (callStartTime > 0) {
      return;
    }

    callStartTime = System.currentTimeMillis();
  }

  public void logFirstDecodedVideoFrameArrived() {
    if (firstDecodedFrameTime > 0) {
      return;
    }

    // Expects logCallStartTime to have run first; while callStartTime is still -1 this stores the
    // wall-clock time plus 1 ms.
    firstDecodedFrameTime = System.currentTimeMillis() - callStartTime;

    String result = "first decoded frame arrived, time since call start: " + firstDecodedFrameTime;
    KSRtcLogUtils.log(result);

    if (logListener != null) {
      logListener.onLog(result);
    }
  }

  public void logFirstVideoFrameRendered() {
    if (firstVideoRenderTime > 0) {
      return;
    }

    firstVideoRenderTime = System.currentTimeMillis() - callStartTime;

    String result = "first video frame rendered, time since call start: " + firstVideoRenderTime;
    KSRtcLogUtils.log(result);

    if (logListener != null) {
      logListener.onLog(result);
    }
  }

  public String getLogJson() {
    JSONObject jsonObject = new JSONObject();
    // With the two long fields shown, put should not throw, so null is only a fallback.
    try {
      jsonObject.put("firstVideoDecode", firstDecodedFrameTime);
      jsonObject.put("firstVideoRender", firstVideoRenderTime);
    } catch (JSONException e) {
      // ignore
      return null;
    }

    return jsonObject.toString();
  }

  public void reset() {
    firstDecodedFrameTime = -1;
    firstVideoRenderTime = -1;
    callStartTime = -1;
  }

  public void release() {
    reset();
    logListener = null;
  }
}

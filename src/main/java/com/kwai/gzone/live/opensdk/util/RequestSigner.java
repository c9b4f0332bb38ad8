/*
 * Computes a request signature and adds it to the POST params as __sig3. The signed text is the
 * URL path, then "&", then every query and POST param as key=value with raw values, sorted and
 * joined by "&". Keys starting with "__" are left out, so a signature never signs itself. Any
 * failure is logged and the request proceeds unsigned.
 */
package com.kwai.gzone.live.opensdk.util;

import android.text.TextUtils;

import com.kwai.gzone.live.opensdk.log.LiveLogger;
import com.middleware.security.MXSec;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class RequestSigner {

  public static void signRequest(
      String path, Map<String, String> getParams, Map<String, String> postParams) {
    try {
      String source = buildSignSource(path, getParams, postParams);
      String result =
          MXSec.get()
              .getWrapper()
              .atlasSign(
                  "KwaiLiveAudience",
                  "YOUR_SIGN_APP_KEY",
                  1,
                  source);
      // The sign source carries the access token, so only the result is logged
      LiveLogger.log("sigRequest", new Object[]{"result", result});
      // An empty result adds nothing, which leaves the POST body empty in buildRequest.
      if (!TextUtils.isEmpty(result)) {
        postParams.put("__sig3", result);
      }
    } catch (Throwable t) {
      LiveLogger.logError("sigRequest", t, new Object[0]);
    }
  }

  private static String buildSignSource(
      String path, Map<String, String> getParams, Map<String, String> postParams) {
    StringBuilder sb = new StringBuilder();
    sb.append(path);
    sb.append("&");
    List<String> params = collectParams(getParams, postParams);
    // For example, path /api/partner/live/stopPlay with liveStreamId=42 and os=android gives
    // "/api/partner/live/stopPlay&liveStreamId=42&os=android".
    sb.append(TextUtils.join("&", params));
    return sb.toString();
  }

  private static List<String> collectParams(
      Map<String, String> getParams, Map<String, String> postParams) {
    List<String> ret = new ArrayList<>(getParams.size() + postParams.size());
    for (Map.Entry<String, String> entry : getParams.entrySet()) {
      String key = entry.getKey();
      if (isInternalParam(key)) {
        continue;
      }

      String value = entry.getValue();
      // A null value signs as "key=", which matches the empty value that encodeParams sends.
      key = key + "=" + nullToEmpty(value);
      ret.add(key);
    }
    for (Map.Entry<String, String> entry : postParams.entrySet()) {
      String key = entry.getKey();
      if (isInternalParam(key)) {
        continue;
      }

      String value = entry.getValue();
      key = key + "=" + nullToEmpty(value);

      ret.add(key);
    }

    try {
      // Sorting compares whole "key=value" strings, so "a=2" comes before "ab=1" because "=" sorts
      // before letters. A key present in both maps appears twice.
      Collections.sort(ret);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return ret;
  }

  private static boolean isInternalParam(String key) {
    return key.startsWith("__");
  }

  private static String nullToEmpty(String s) {
    return s == null ? "" : s;
  }
}

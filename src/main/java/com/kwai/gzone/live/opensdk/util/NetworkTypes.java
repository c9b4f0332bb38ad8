/*
 * Maps the connection state to an integer code. It returns 1 when not connected, 0 when connected
 * with no active network info and 2 on Wi-Fi. The types "5g", "4g", "3g" and "2g" give 7, 3, 4 and
 * 5, and any other type gives 6.
 */
package com.kwai.gzone.live.opensdk.util;

import android.content.Context;

import com.velbeno.utility.NetworkUtils;
import com.velbeno.utility.SystemUtil;

public class NetworkTypes {
  public static int getNetworkTypeCode(Context context) {
    if (NetworkUtils.isNetworkConnected(context)) {
      if (SystemUtil.getActiveNetworkInfo(context) == null) {
        return 0;
      }

      if (NetworkUtils.isWifiConnected(context)) {
        return 2;
      }

      final String networkType = NetworkUtils.getNetworkType(context);
      switch (networkType) {
        case "5g":
          return 7;
        case "4g":
          return 3;
        case "3g":
          return 4;
        case "2g":
          return 5;
      }

      return 6;
    } else {
      return 1;
    }
  }
}

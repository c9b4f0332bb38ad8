/*
 * Measures host reachability by resolving each name and probing it with InetAddress.isReachable
 * under a ten-second timeout, then averaging the elapsed milliseconds over only the hosts that
 * answered.
 */
package com.kwai.chat.kwailink.utils;

import com.kwai.chat.components.mylogger.MyLog;
import com.kwai.chat.kwailink.debug.KwaiLinkLog;

import java.io.IOException;
import java.net.InetAddress;

public class NetworkUtils {

  /**
   * ping失败的值
   */
  private static final long PING_FAIL_VALUE = -1;

  /**
   * ping超时时间
   */
  private static final int PING_TIME_OUT = 10000;

  /**
   * 返回ping一组地址的平均时间（毫秒）， 如果其中有ping不通的地址， 则只计算ping通的平均时间
   * 如果都ping不通， 则返回-1
   *
   * @param addresses 要ping的地址列表
   * @return ping这组地址的平均时间（毫秒）
   */
  public static long ping(String... addresses) {
    long averageTime;
    if (addresses.length > 0) {
      long allTime = 0;
      int arrivedCount = 0;
      for (String address : addresses) {
        KwaiLinkLog.i("NetworkUtils", "ping address" + address);
        try {
          // The clock starts before getByName, so the measured time includes name resolution as
          // well as the reachability probe.
          long startTime = System.currentTimeMillis();
          InetAddress inetAddress = InetAddress.getByName(address);
          boolean isArrived = inetAddress.isReachable(PING_TIME_OUT);
          KwaiLinkLog.i("NetworkUtils", "isArrived = " + isArrived);
          if (isArrived) {
            allTime += (System.currentTimeMillis() - startTime);
            arrivedCount++;
          }
        } catch (IOException e) {
          MyLog.e(e);
        } catch (Exception e) {
          MyLog.e(e);
          return PING_FAIL_VALUE;
        }
      }
      // Integer division truncates; for example, 30 ms and 45 ms over two arrived hosts gives 37.
      averageTime = arrivedCount > 0 ? allTime / arrivedCount : PING_FAIL_VALUE;
    } else {
      averageTime = PING_FAIL_VALUE;
    }
    return averageTime;
  }

}

/*
 * Starts a background fetch of hybrid offline packages when the device connects to Wi-Fi while the
 * app is in the foreground. onReceive filters the broadcast and throttles it by time, then queues
 * mRunnable on a one-thread executor. mRunnable walks the hybrid config and asks HybridManager to
 * download each load-type-2 package whose directory under the app files dir is missing.
 */
package com.kwai.yoda.hybrid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.SystemClock;

import com.kwai.middleware.azeroth.Azeroth;
import com.kwai.yoda.Yoda;
import com.kwai.yoda.model.HybridPackageInfo;

import java.io.File;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class NetworkConnectChangedReceiver extends BroadcastReceiver {
  private static final long MAX_TASK_TIME_INTERVAL = 5000L;
  /**
   * One worker with an unbounded queue, so queued runs execute one after another and never
   * overlap.
   */
  private final ThreadPoolExecutor mThreadPoolExecutor =
      new ThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<>());
  private long mTaskLastTime;
  private final Runnable mRunnable =
      new Runnable() {
        @Override
        public void run() {
          // Stamped when a run starts, not when it is queued, so broadcasts arriving before a
          // queued run starts still pass the interval check in onReceive. The field starts at 0.
          mTaskLastTime = SystemClock.elapsedRealtime();
          Map<String, HybridPackageInfo> configParams =
              HybridManager.get().getHybridConfigParams();
          if (configParams == null || configParams.values().size() == 0) {
            return;
          }
          for (HybridPackageInfo item : configParams.values()) {
            if (item == null) {
              continue;
            }
            // 仅对加载类型为2的离线包进行后台下载
            if (item.mLoadType != 2) {
              continue;
            }
            File file =
                new File(Azeroth.get().getContext().getFilesDir(), item.mHyId);
            if (!file.exists()) {
              // Requests a Wi-Fi-only download with no callback, targeting the files dir plus
              // hyId.
              HybridManager.get()
                  .downloadPackage(
                      item.mHyId,
                      item.mPackageUrl,
                      true,
                      item.mChecksum,
                      file.getAbsolutePath(),
                      null);
            }
          }
        }
      };

  @Override
  public void onReceive(Context context, Intent intent) {
    if (!WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(intent.getAction())) {
      return;
    }
    if (!Yoda.get().isForeground()) {
      return;
    }
    if (!isConnectedWifi(intent)) {
      return;
    }
    // 如果小于某个间隔，则不去拉取下载配置
    if (SystemClock.elapsedRealtime() - mTaskLastTime > MAX_TASK_TIME_INTERVAL) {
      mThreadPoolExecutor.execute(mRunnable);
    }
  }

  private boolean isConnectedWifi(Intent intent) {
    try {
      NetworkInfo networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
      // A missing extra raises a NullPointerException here, which the catch turns into false.
      return networkInfo.isConnected();
    } catch (Exception ex) {
      return false;
    }
  }
}

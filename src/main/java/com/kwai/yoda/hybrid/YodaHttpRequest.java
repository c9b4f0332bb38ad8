/*
 * Downloads a hybrid package zip into the app files dir, unpacks it into a target folder, reloads
 * that package's resource config, then deletes the zip. download validates its input and the
 * network type, and names the local file from the checksum plus the URL's extension. It reports
 * through the optional callback: PARAMETER_ERROR, FETCH_URL_ERROR or UNZIP_ERROR on failure, and
 * onFinish with the zip size on success.
 */
package com.kwai.yoda.hybrid;

import android.text.TextUtils;
import android.util.Log;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.DownloadListener;
import com.kwai.middleware.azeroth.Azeroth;
import com.kwai.middleware.azeroth.async.Async;
import com.kwai.yoda.cache.ResourceCache;
import com.kwai.yoda.logger.ResultType;
import com.kwai.yoda.util.NetUtil;
import com.kwai.yoda.util.YodaLogUtil;

import java.io.File;
import java.util.concurrent.ThreadPoolExecutor;

class YodaHttpRequest {

  private static final String TAG = "YodaHttpRequest";

  private static final class ExcutorHolder {
    // 固定解压线程池大小为3
    private static final ThreadPoolExecutor UNZIP_EXCUTOR =
        Async.newFixedThreadPoolExecutor(TAG, 3);
  }

  public static void download(
    final String hyId,
    final String url,
    boolean wifiOnly,
    final String checkSum,
    final File targetUpZipPath,
    final FileDownloadCallback callback) {

    if (TextUtils.isEmpty(url) || TextUtils.isEmpty(checkSum)) {
      if (callback != null) {
        callback.onFailure(ResultType.PARAMETER_ERROR, "params invalid");
      }
      return;
    }
    // A download skipped for not being on Wi-Fi returns with no callback at all.
    if (wifiOnly && !"WIFI".equals(NetUtil.getNetType(Azeroth.get().getContext()))) {
      return;
    }
    AndroidNetworking.download(
        url,
        Azeroth.get().getContext().getFilesDir().getAbsolutePath(),
        getFileNameFromUrl(url, checkSum))
        .setTag(checkSum)
        .setPriority(Priority.MEDIUM)
        .setExecutor(ExcutorHolder.UNZIP_EXCUTOR)
        .build()
        .startDownload(
          new DownloadListener() {
            @Override
            public void onDownloadComplete() {
                // Rebuilt from the same directory and name as the request, so it points at the
                // downloaded file.
                String zipPath =
                    Azeroth.get().getContext().getFilesDir()
                        + File.separator
                        + getFileNameFromUrl(url, checkSum);
                try {
                  // 解压文件
                  ZipUtil.unZipFolder(zipPath, targetUpZipPath.getAbsolutePath());
                  ResourceCache.parseResourceConfig(hyId);
                } catch (Exception e) {
                  YodaLogUtil.w(TAG, Log.getStackTraceString(e));
                  if (callback != null) {
                    // 解压失败回调
                    callback.onFailure(ResultType.UNZIP_ERROR, e.getMessage());
                  }
                  // A failed unzip ends here, so no SUCCESS record follows the UNZIP_ERROR one.
                  new File(zipPath).delete();
                  return;
                }
                File file = new File(zipPath);
                // If the zip is gone after unpacking, the method ends with no callback.
                if (!file.exists()) {
                  return;
                }
                if (callback != null) {
                  // Reports the zip's size in bytes, read before the file is deleted below.
                  callback.onFinish(file.length());
                }
                // 删除本地缓存
                file.delete();
            }

            @Override
            public void onError(ANError error) {
                YodaLogUtil.e(TAG, "error message : " + error.getErrorDetail());
                if (callback != null) {
                  callback.onFailure(ResultType.FETCH_URL_ERROR, error.getMessage());
                }
            }
          });
  }
  // 下载文件名，取url文件名后缀和zip的checkSum作为本地文件名
  // a/b/c.zip -> checkSum + .zip; a/b/c -> checkSum
  private static String getFileNameFromUrl(String url, String checkSum) {
    String subUrl = url.substring(url.lastIndexOf('/') + 1);
    int index = subUrl.lastIndexOf('.');
    return index < 0 ? checkSum : checkSum + subUrl.substring(index);
  }

}

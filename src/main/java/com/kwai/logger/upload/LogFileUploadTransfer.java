/*
 * One log upload: packs the log files of the folder into a zip in the cache folder, posts it with
 * the request's identities, device description and task to the log server, and tells the
 * listener the progress and the outcome (an unreadable reply is a failure too). Runs on the
 * caller's thread and blocks; the zip is deleted afterwards.
 */
package com.kwai.logger.upload;

import android.content.Context;

import com.kwai.logger.KwaiUploadListener;
import com.kwai.logger.http.ObiwanApiService;
import com.kwai.logger.utils.KwaiLogConstant;
import com.kwai.logger.utils.NetworkUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Runs one upload end to end. doUpload checks the network, takes the folder's ".log" files, builds
 * the form fields from params (the device description goes in as one JSON string), zips the files
 * into the cache folder and posts the zip through ObiwanApiService.upload, which reports progress
 * to the same listener. Each early exit and each caught failure reaches the listener through fail,
 * with its error code and message.
 */
public final class LogFileUploadTransfer {
    private static final String PATH_UPLOAD = "/rest/zt/obiwan/upload";

    private LogFileUploadTransfer() {
    }

    /**
     * The declared JSONException can come only from building the device object; JSON errors from
     * the upload reply are caught below and reported as failures.
     */
    public static void doUpload(Context context, UploadRequestParams params, KwaiUploadListener listener)
            throws JSONException {
        if (!NetworkUtils.networkAvailable(context)) {
            fail(listener, KwaiLogConstant.Error.NETWORK_UNAVAILABLE, null);
            return;
        }
        // listFiles returns null when the folder is missing or is not a directory, and that counts
        // as no log files. Only names ending in ".log" match, so "app.log" is taken but
        // "app.log.1" is not.
        File[] logs = new File(params.mFileFolder).listFiles((dir, name) -> name.endsWith(".log"));
        if (logs == null || logs.length == 0) {
            fail(listener, KwaiLogConstant.Error.NO_LOG_FILE, null);
            return;
        }
        JSONObject device = new JSONObject();
        device.put("sys", params.mSys);
        device.put("deviceMod", params.mDeviceMod);
        device.put("appVersion", params.mAppVersion);

        Map<String, String> fields = new HashMap<>();
        fields.put("appId", params.mAppId);
        fields.put("uid", params.mUid);
        fields.put("did", params.mDid);
        fields.put("token", params.mToken);
        fields.put("taskId", params.mTaskId);
        fields.put("extraInfo", params.mExtraInfo);
        fields.put("deviceInfo", device.toString());

        // The zip is named after the task id, so a task id of "42" gives "obiwan_42.zip" in the
        // cache folder.
        File zip = new File(context.getCacheDir(), "obiwan_" + params.mTaskId + ".zip");
        try {
            zip(logs, zip);
            ObiwanApiService.get().upload(PATH_UPLOAD, fields, zip, listener);
            // upload returns only when the HTTP call succeeded and the reply's result was 1;
            // otherwise it throws, so onSuccess runs only for an accepted file.
            listener.onSuccess();
        } catch (IOException | JSONException e) {
            fail(listener, KwaiLogConstant.Error.UPLOAD_FAILED, e.getMessage());
        } finally {
            // Runs on success and on failure alike, including when zipping stopped partway; the
            // result of delete is not checked.
            zip.delete();
        }
    }

    private static void fail(KwaiUploadListener listener, KwaiLogConstant.Error error, String detail) {
        // A detail is added after a colon: UPLOAD_FAILED with the detail "http 500" becomes code
        // -5 and "upload failed: http 500". A null detail leaves the message as it is.
        listener.onFailure(error.getErrCode(), detail == null ? error.getErrMsg() : error.getErrMsg() + ": " + detail);
    }

    private static void zip(File[] files, File zip) throws IOException {
        byte[] buffer = new byte[8192];
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            for (File file : files) {
                // Each entry is named by the file name alone, so all files sit at the top level of
                // the zip.
                out.putNextEntry(new ZipEntry(file.getName()));
                try (InputStream in = new FileInputStream(file)) {
                    // Copies in chunks of up to 8192 bytes until read returns -1 at the end of the
                    // file.
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                    }
                }
                out.closeEntry();
            }
        }
    }
}

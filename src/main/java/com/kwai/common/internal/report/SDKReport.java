/*
 * The SDK's statistics channel: each event (name and values, with the app and device ids) is
 * logged and posted as JSON to the report server. Until the user agrees to the privacy terms the
 * events wait in memory; agreeing sends them.
 */
package com.kwai.common.internal.report;

import com.kwai.common.internal.config.CommonConfigManager;
import com.kwai.common.internal.log.Flog;
import com.kwai.common.internal.net.OkHttpManager;
import com.kwai.common.permission.PermissionRemindManager;
import com.kwai.common.utils.DataUtil;
import com.kwai.common.utils.ThreadUtil;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class SDKReport {

    private static final String TAG = "report";
    public static final String PATH = "/rest/allin/log/report";
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static final List<JSONObject> sPending = new ArrayList<>();

    public static void report(String eventName, Map<String, String> params) {
        if (eventName == null) {
            return;
        }
        JSONObject event = new JSONObject();
        try {
            event.put("event", eventName);
            event.put("params", params == null ? new JSONObject() : new JSONObject(params));
            event.put("time", System.currentTimeMillis());
        } catch (Exception e) {
            Flog.e(TAG, e.getMessage());
            return;
        }
        Flog.d(TAG, event.toString());
        if (!PermissionRemindManager.getInstance().getPrivacyAgreeState()) {
            synchronized (sPending) {
                sPending.add(event);
            }
            return;
        }
        send(event);
    }

    /** Sends the events kept while consent was missing (PermissionRemindManager calls it on agreeing). */
    public static void flush() {
        List<JSONObject> events;
        synchronized (sPending) {
            events = new ArrayList<>(sPending);
            sPending.clear();
        }
        for (JSONObject event : events) {
            send(event);
        }
    }

    private static void send(final JSONObject event) {
        ThreadUtil.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    event.put("app_id", DataUtil.getAppId());
                    event.put("device_id", DataUtil.getDeviceId());
                    event.put("sdk_version", DataUtil.getSDKVersion());
                    Request request = OkHttpManager.getDefaultRequestBuild()
                            .url(CommonConfigManager.getApiHost() + PATH)
                            .post(RequestBody.create(JSON, event.toString()))
                            .build();
                    Response response = OkHttpManager.getOkHttpClient(null).newCall(request).execute();
                    response.close();
                } catch (Exception e) {
                    Flog.e(TAG, "report failed " + e.getMessage());
                }
            }
        });
    }
}

/*
 * Requests the device's cloud id from the fingerprint server, sending the local id (from the
 * Android id) and the device description; CloudIdResponseHandler handles the
 * reply. A request made while no cloud id is stored counts as the first one. With notify set the
 * outcome, failures included, is reported through CloudIdManager (mode 1); otherwise the request
 * only refreshes the stored id (mode 3).
 */
package com.kuaishou.dfp.util;

import android.content.Context;
import android.text.TextUtils;

import com.kuaishou.dfp.callback.DfpDeviceInfo;
import com.kuaishou.dfp.cloudid.callback.CloudIdResponseHandler;
import com.kuaishou.dfp.cloudid.store.CloudIdStore;

import org.json.JSONException;
import org.json.JSONObject;

public class DidRequester {
    private static final String PATH_CLOUD_ID = "/rest/zt/dfp/cloudid";
    private static final int MODE_NOTIFY = 1;
    private static final int MODE_REFRESH = 3;

    private final Context mContext;

    public DidRequester(Context context) {
        mContext = context.getApplicationContext();
    }

    public void requestDid(boolean notify) throws JSONException {
        CloudIdStore store = CloudIdStore.getInstance(mContext);
        store.setRequestFinished(false);
        DfpStats stats = new DfpStats();
        stats.startTime = System.currentTimeMillis();

        JSONObject body = new JSONObject();
        body.put("local_did", "ANDROID_" + DfpUtils.getAndroidId(mContext));
        body.put("device", DfpDeviceInfo.getInstance().getInfo());
        boolean firstTime = TextUtils.isEmpty(store.getCloudId());
        DfpNetUtils.post(mContext, PATH_CLOUD_ID, body, new CloudIdResponseHandler(mContext, null, firstTime,
                stats, notify ? MODE_NOTIFY : MODE_REFRESH));
    }
}

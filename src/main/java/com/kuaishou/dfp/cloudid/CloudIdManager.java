/*
 * Keeps the cloud id the fingerprint server assigns and tells the app about results: saveCloudId
 * stores the id (empty means "use the local id"), saveDidMap notes another id the server named,
 * updateCloudId replaces a changed id, and notifyResult sends the app-local broadcast
 * ACTION_RESULT with the code, message and current cloud id, and records it.
 */
package com.kuaishou.dfp.cloudid;

import android.content.Context;
import android.content.Intent;

import com.kuaishou.dfp.cloudid.store.CloudIdCodes;
import com.kuaishou.dfp.cloudid.store.CloudIdStore;
import com.kuaishou.dfp.util.DfpLog;

import org.json.JSONException;

public final class CloudIdManager {
    public static final String ACTION_RESULT = "com.kuaishou.dfp.ACTION_CLOUD_ID_RESULT";
    public static final String EXTRA_CODE = "code";
    public static final String EXTRA_MESSAGE = "message";
    public static final String EXTRA_CLOUD_ID = "cloud_id";

    private final Context mContext;
    private final CloudIdStore mStore;

    private CloudIdManager(Context context) {
        mContext = context.getApplicationContext();
        mStore = CloudIdStore.getInstance(mContext);
    }

    /** A view of the app's cloud-id state; instances share the stored state. */
    public static CloudIdManager getInstance(Context context) {
        return new CloudIdManager(context);
    }

    public void saveCloudId(String cloudId, String didTag) {
        mStore.saveCloudId(cloudId, didTag);
    }

    public void saveDidMap(String did, String didTag, String source) throws JSONException {
        mStore.putDid(did, didTag, source);
    }

    /**
     * Stores cloudId unless it is the stored one (force stores it anyway), then records the
     * change with the request mode and the old id; resetMap drops the did map, notify reports
     * result 1 to the app. reason, when given, replaces the old id in the record.
     */
    public void updateCloudId(String cloudId, String didTag, boolean notify, boolean force, String reason,
            int mode, boolean resetMap) throws JSONException {
        String old = mStore.getCloudId();
        if (!force && cloudId.equals(old)) {
            return;
        }
        mStore.saveCloudId(cloudId, didTag);
        if (resetMap) {
            mStore.clearDidMap();
        }
        mStore.record(CloudIdCodes.CLOUD_ID_UPDATED, mode, reason != null ? reason : old);
        if (notify) {
            notifyResult(1, "");
        }
    }

    public void notifyResult(int code, String message) throws JSONException {
        DfpLog.debug("cloud id result " + code + " " + message);
        mStore.record(CloudIdCodes.RESULT, code, message);
        mContext.sendBroadcast(new Intent(ACTION_RESULT).setPackage(mContext.getPackageName())
                .putExtra(EXTRA_CODE, code).putExtra(EXTRA_MESSAGE, message)
                .putExtra(EXTRA_CLOUD_ID, mStore.getCloudId()));
    }
}

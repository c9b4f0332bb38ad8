/*
 * Interprets the server's cloud-id response by its action field: action 2, or action 1 with did
 * tag "7", stores an empty cloud id with the tag and reports result 1; action 1 with a valid id
 * stores that id; anything else is a failure. Every path ends by marking the request finished in
 * CloudIdStore, either directly or through onFailure. firstTime decides whether a valid id is
 * saved outright or only added to the did map, and mode decides whether an existing id is updated
 * (mode 3) and whether failures reach CloudIdManager (mode 1).
 */
package com.kuaishou.dfp.cloudid.callback;

import android.content.Context;
import android.text.TextUtils;

import com.kuaishou.dfp.ResponseDidCallback;
import com.kuaishou.dfp.callback.DfpCallback;
import com.kuaishou.dfp.cloudid.CloudIdManager;
import com.kuaishou.dfp.cloudid.store.CloudIdCodes;
import com.kuaishou.dfp.cloudid.store.CloudIdStore;
import com.kuaishou.dfp.util.DfpLog;
import com.kuaishou.dfp.util.DfpStats;
import com.kuaishou.dfp.util.DfpUtils;

import org.json.JSONObject;

public class CloudIdResponseHandler implements DfpCallback {
    private int mode;
    private boolean firstTime;
    private Context context;
    private ResponseDidCallback callback;

    private static final int ACTION_CLOUD_ID = 1;
    private static final int ACTION_LOCAL_ID = 2;

    public CloudIdResponseHandler(Context context, ResponseDidCallback callback, boolean firstTime, DfpStats stats, int mode) {
        this.context = context;
        this.firstTime = firstTime;
        this.mode = mode;
        this.callback = callback;
    }

    @Override
    public void onResponse(JSONObject response) {
        try {
            DfpLog.debug("DfpLiteCallBackImpl:" + response.toString());
            // optInt gives 0 when action is missing or not a number, which matches neither
            // constant and ends in onFailure.
            int action = response.optInt("action");
            String didTag = response.optString("did_tag", "");
            if (ACTION_LOCAL_ID == action) {
                DfpLog.debug("Server told use local id!!");
                CloudIdManager.getInstance(context).saveCloudId("", didTag);
                CloudIdManager.getInstance(context).notifyResult(1, "");
                CloudIdStore.getInstance(context).setRequestFinished(true);
            } else if (ACTION_CLOUD_ID == action) {
                String cloudId = response.optString("cloud_did", "");
                // did tag "7" falls back to the local id
                if ("7".equals(didTag)) {
                    DfpLog.debug("Server told use local id with 7!!");
                    CloudIdManager.getInstance(context).saveCloudId("", didTag);
                    CloudIdManager.getInstance(context).notifyResult(1, "");
                    CloudIdStore.getInstance(context).setRequestFinished(true);
                } else if (DfpUtils.isValidDid(cloudId, didTag)) {
                    DfpLog.debug("success get hgid " + cloudId + " didtag " + didTag);
                    // On the first request the id is saved as the cloud id; later requests only
                    // add it to the did map, passing "8", and in mode 3 also push it through
                    // updateCloudId.
                    if (this.firstTime) {
                        CloudIdManager.getInstance(context).saveCloudId(cloudId, didTag);
                        DfpLog.debug("hgid first time here");
                    } else {
                        DfpLog.error("error : DfpLiteCall need check here!");
                        CloudIdManager.getInstance(context).saveDidMap(cloudId, didTag, "8");
                        if (this.mode == 3) {
                            CloudIdManager.getInstance(context).updateCloudId(cloudId, didTag, false,
                                    false, null, this.mode, false);
                        }
                    }

                    // This successful path marks the request finished but, unlike the local-id
                    // paths, calls no notifyResult.
                    CloudIdStore.getInstance(context).setRequestFinished(true);
                } else {
                    //非预期报错，直接退出不更新以前的did数据
                    DfpLog.info("Did Error Format");
                    onFailure(-1, response.toString());
                }
            } else {
                onFailure(-1, response.toString());
            }
        } catch (Throwable e) {
            // getMessage may be null; onFailure then logs it but skips the error record, since the
            // message is empty.
            onFailure(-1, e.getMessage());
        }
    }

    @Override
    public void onFailure(int code, String error) {
        try {
            DfpLog.info("DFPCallBackLite Failed " + error);
            // Only mode 1 passes the failure code on to CloudIdManager.
            if (this.mode == 1) {
                CloudIdManager.getInstance(context).notifyResult(code, error);
            }

            // Code -1 with text, such as the raw response passed from onResponse, is recorded as
            // ERROR_REQUEST.
            if (-1 == code && !TextUtils.isEmpty(error)) {
                //导致错误的请求方式在这里标记
                CloudIdStore.getInstance(context).record(CloudIdCodes.ERROR_REQUEST, 0, error);
            }
            // Runs for every failure code, so a failed request is marked finished just as a
            // successful one is.
            CloudIdStore.getInstance(context).setRequestFinished(true);

        } catch (Throwable e) {
            DfpLog.printStackTrace(e);
        }
    }
}

/*
 * A push notice relayed by the link service: the JSON {"action": ..., "extra": ...}. The action
 * "upload_log" asks the client to upload its link logs; any other action is handed on with its
 * extra data. Text that is not such JSON has no action and is kept whole as the extra data.
 */
package com.kwai.chat.kwailink.data;

import org.json.JSONException;
import org.json.JSONObject;

public class PushNotifierData {
    public static final String ACTION_UPLOAD_LOG = "upload_log";

    private String action;
    private String extraData;

    public PushNotifierData(String data) {
        try {
            JSONObject json = new JSONObject(data);
            action = json.optString("action", null);
            extraData = json.optString("extra", null);
        } catch (JSONException | NullPointerException e) {
            extraData = data;
        }
    }

    public boolean isUploadLogAction() {
        return ACTION_UPLOAD_LOG.equals(action);
    }

    public String getAction() {
        return action;
    }

    public String getExtraData() {
        return extraData;
    }
}

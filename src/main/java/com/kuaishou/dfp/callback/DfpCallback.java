/*
 * Receives the device-fingerprint server's reply to one request: the parsed JSON body, or a
 * failure code and message when no usable reply came.
 */
package com.kuaishou.dfp.callback;

import org.json.JSONObject;

public interface DfpCallback {
    void onResponse(JSONObject response);

    void onFailure(int code, String error);
}

/*
 * Checks the app's extra QoS data before it is attached to a report: it must be a JSON object or
 * array.
 */
package com.kwai.video.ksliveplayer.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QosJsonUtils {
    public static boolean isValidJson(String data) {
        try {
            new JSONObject(data);
            return true;
        } catch (JSONException e) {
            try {
                new JSONArray(data);
                return true;
            } catch (JSONException e2) {
                return false;
            }
        }
    }
}

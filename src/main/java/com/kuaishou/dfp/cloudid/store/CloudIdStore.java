/*
 * Persistent state of the cloud id: the id with its tag, the other ids the server named (the did
 * map: id -> {tag, source}), whether the last request has finished, and the last 20 records of
 * what happened to requests (kind, code, detail, time).
 */
package com.kuaishou.dfp.cloudid.store;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class CloudIdStore {
    public static final String PREFS_NAME = "dfp_cloud_id";
    public static final String KEY_CLOUD_ID = "cloud_id";
    public static final String KEY_DID_TAG = "did_tag";
    public static final String KEY_DID_MAP = "did_map";
    public static final String KEY_REQUEST_FINISHED = "request_finished";
    public static final String KEY_RECORDS = "records";
    private static final int MAX_RECORDS = 20;

    private final SharedPreferences mPrefs;

    private CloudIdStore(Context context) {
        mPrefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /** A view of the app's cloud-id preferences; instances share the stored state. */
    public static CloudIdStore getInstance(Context context) {
        return new CloudIdStore(context);
    }

    public String getCloudId() {
        return mPrefs.getString(KEY_CLOUD_ID, "");
    }

    public void saveCloudId(String cloudId, String didTag) {
        mPrefs.edit().putString(KEY_CLOUD_ID, cloudId).putString(KEY_DID_TAG, didTag).apply();
    }

    public synchronized void putDid(String did, String didTag, String source) throws JSONException {
        JSONObject map = new JSONObject(mPrefs.getString(KEY_DID_MAP, "{}"));
        map.put(did, new JSONObject().put("tag", didTag).put("source", source));
        mPrefs.edit().putString(KEY_DID_MAP, map.toString()).apply();
    }

    public void clearDidMap() {
        mPrefs.edit().remove(KEY_DID_MAP).apply();
    }

    public void setRequestFinished(boolean finished) {
        mPrefs.edit().putBoolean(KEY_REQUEST_FINISHED, finished).apply();
    }

    public synchronized void record(int kind, int code, String detail) throws JSONException {
        JSONArray records = new JSONArray(mPrefs.getString(KEY_RECORDS, "[]"));
        records.put(new JSONObject().put("kind", kind).put("code", code).put("detail", detail)
                .put("time", System.currentTimeMillis()));
        JSONArray kept = new JSONArray();
        for (int i = Math.max(0, records.length() - MAX_RECORDS); i < records.length(); i++) {
            kept.put(records.get(i));
        }
        mPrefs.edit().putString(KEY_RECORDS, kept.toString()).apply();
    }
}

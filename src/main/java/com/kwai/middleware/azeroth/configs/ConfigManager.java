/*
 * Remote config of the middleware SDKs: one JSON value per module name, fetched from the config
 * endpoint at init and kept in shared preferences, so the last fetched values serve until the
 * next reply arrives.
 */
package com.kwai.middleware.azeroth.configs;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.kwai.middleware.azeroth.Azeroth;
import com.kwai.middleware.azeroth.utils.Callback;

import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class ConfigManager {

    static final String CONFIG_PATH = "/rest/zt/appsupport/configs";
    private static final String SP_NAME = "azeroth_configs";

    /** The module's config as JSON text, or null when the server never sent one. */
    public String getConfig(String moduleName) {
        Context context = Azeroth.get().getContext();
        return context == null ? null : prefs(context).getString(moduleName, null);
    }

    public void requestConfig() {
        Map<String, String> params = new HashMap<>();
        params.put("sdkVersions", Azeroth.get().getUpgradeChecker().describe());
        Azeroth.get().newApiRequesterBuilder("azeroth")
                .setUseHttps(!Azeroth.get().isDebugMode())
                .build().doPostRequest(CONFIG_PATH, null, params,
                RequestBody.create(MediaType.parse("application/x-www-form-urlencoded"), ""),
                JsonObject.class, new Callback<JsonObject>() {
                    @Override
                    public void onSuccess(JsonObject result) {
                        SharedPreferences.Editor editor = prefs(Azeroth.get().getContext()).edit();
                        for (Map.Entry<String, JsonElement> entry : result.entrySet()) {
                            JsonElement value = entry.getValue();
                            editor.putString(entry.getKey(), value.isJsonPrimitive()
                                    ? value.getAsString() : value.toString());
                        }
                        editor.apply();
                    }

                    @Override
                    public void onFailure(Throwable throwable) {
                        Log.w("Azeroth", "remote config not updated: " + throwable);
                    }
                });
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }
}

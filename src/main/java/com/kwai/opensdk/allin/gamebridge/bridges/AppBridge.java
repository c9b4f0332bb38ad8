/*
 * Passes Android lifecycle events that the game reports as JSON under the "App" router on to the
 * SDK client, and answers capability queries. It keeps its own list of live activities, filled by
 * lifecycle callbacks registered in setApplication. This lets a request that names an activity by
 * simple class name reach that instance, falling back to the lifecycle manager's last activity.
 * Intents travel as URI strings and are rebuilt with Intent.getIntent. Only isSupportFunction
 * sends a reply to the game.
 */
package com.kwai.opensdk.allin.gamebridge.bridges;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.kwai.common.ActivityLifeCycleManager;
import com.kwai.common.internal.log.Flog;
import com.kwai.opensdk.allin.client.AllInSDKClient;
import com.kwai.opensdk.allin.gamebridge.AllinBridge;
import com.kwai.opensdk.allin.gamebridge.IniUtil;

import java.net.URISyntaxException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppBridge {

    private static final String TAG = AppBridge.class.getSimpleName();

    /**
     * CopyOnWriteArrayList lets getRequestActivity iterate over a snapshot without
     * ConcurrentModificationException while lifecycle callbacks add or remove entries.
     */
    private List<Activity> activityList;
    private Configuration mConfiguration;

    public static class AppBridgeHolder {
        private static AppBridge INSTANCE = new AppBridge();
    }

    public static AppBridge getInstance() {
        return AppBridgeHolder.INSTANCE;
    }

    private AppBridge() {
        activityList = new CopyOnWriteArrayList<>();
    }

    /**
     * A null application does nothing. Only activities created after registration are tracked.
     * Each call registers another set of callbacks, and the contains check keeps an activity from
     * being listed twice.
     */
    public void setApplication(Application application) {
        if (application != null) {
            IniUtil.setProperties(application);
            application.registerActivityLifecycleCallbacks((new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                    if (activity != null && !activityList.contains(activity)) {
                        activityList.add(activity);
                    }
                }

                @Override
                public void onActivityStarted(Activity activity) {

                }

                @Override
                public void onActivityResumed(Activity activity) {

                }

                @Override
                public void onActivityPaused(Activity activity) {

                }

                @Override
                public void onActivityStopped(Activity activity) {

                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

                }

                @Override
                public void onActivityDestroyed(Activity activity) {
                    if (activity != null) {
                        activityList.remove(activity);
                    }
                }
            }));
        }
    }

    /**
     * Returns the first tracked, non-finishing activity whose simple class name matches, in
     * creation order. "MainActivity" would match any class with that simple name. With no match it
     * falls back to the last activity, which may itself be null.
     */
    public Activity getRequestActivity(String activityName) {
        Activity activity = null;
        for (Activity item : getInstance().activityList) {
            if (item != null && !item.isFinishing() && activityName.equals(item.getClass().getSimpleName())) {
                activity = item;
                break;
            }
        }

        if (activity == null) {
            activity = ActivityLifeCycleManager.getInstance().getLastActivity();
        }
        return activity;
    }

    public void onActivityResult(JSONObject appBridgeJSONObject) {
        Flog.d(TAG, "onActivityResult: " + appBridgeJSONObject.toString());
        JSONObject data = null;
        JSONObject requestJSONObject = appBridgeJSONObject.optJSONObject("request");
        data = requestJSONObject.optJSONObject("data");
        // Missing codes default to 0 through optInt. If the intent URI fails to parse, the SDK
        // call is skipped and nothing is forwarded.
        int requestCode = data.optInt("requestCode");
        int resultCode = data.optInt("resultCode");
        Activity activity = getRequestActivity(data.optString("activity"));
        String intentUri = data.optString("intentUri", "");
        Intent intent = null;
        try {
            intent = Intent.getIntent(intentUri);
            AllInSDKClient.onActivityResult(activity, requestCode, resultCode, intent);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    //onNewIntent
    public void onNewIntent(JSONObject appBridgeJSONObject) {
        Flog.d(TAG, "onNewIntent ");
        JSONObject requestJSONObject = appBridgeJSONObject.optJSONObject("request");
        JSONObject dataJSONObject = requestJSONObject.optJSONObject("data");
        String activityName = dataJSONObject.optString("activity");
        String intentUri = dataJSONObject.optString("intentUri", "");
        Activity activity = getRequestActivity(activityName);
        try {
            // When the URI cannot be parsed, the SDK call is skipped and only the stack trace is
            // printed.
            AllInSDKClient.onNewIntent(activity, Intent.getIntent(intentUri));
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
    }

    //onConfigurationChanged
    public void onConfigurationChanged(JSONObject appBridgeJSONObject) {
        Flog.d(TAG, "onConfigurationChanged ");
        JSONObject requestJSONObject = appBridgeJSONObject.optJSONObject("request");
        JSONObject dataJSONObject = requestJSONObject.optJSONObject("data");
        String activityName = dataJSONObject.optString("activity");
        Activity activity = getRequestActivity(activityName);
        // The changed configuration is the named activity's current one.
        if (activity != null) mConfiguration = activity.getResources().getConfiguration();
        if (mConfiguration != null) {
            AllInSDKClient.onConfigurationChanged(activity, mConfiguration);
        }
    }

    //onRequestPermissionsResult
    public void onRequestPermissionsResult(JSONObject appBridgeJSONObject) {
        Flog.d(TAG, "onRequestPermissionsResult ");
        JSONObject requestJSONObject = appBridgeJSONObject.optJSONObject("request");
        JSONObject dataJSONObject = requestJSONObject.optJSONObject("data");
        String activityName = dataJSONObject.optString("activity");
        Activity activity = getRequestActivity(activityName);
        int requestCode = dataJSONObject.optInt("requestCode");
        // Missing arrays become empty arrays. Entries are read with optString and optInt, so a
        // non-numeric grant result becomes 0. For example, grantResults [0,-1] gives {0,-1}.
        JSONArray permissionJSONArray = dataJSONObject.optJSONArray("permissions");
        String[] permissions = new String[0];
        if (permissionJSONArray != null) {
            permissions = new String[permissionJSONArray.length()];
            for (int i = 0; i < permissionJSONArray.length(); i ++) {
                permissions[i] = permissionJSONArray.optString(i);
            }
        }
        JSONArray grantResultsJSONArray = dataJSONObject.optJSONArray("grantResults");
        int[] grantResults = new int[0];
        if (grantResultsJSONArray != null) {
            grantResults = new int[grantResultsJSONArray.length()];
            for (int i = 0; i < grantResultsJSONArray.length(); i ++) {
                grantResults[i] = grantResultsJSONArray.optInt(i);
            }
        }
        AllInSDKClient.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
    }

    /**
     * Checks support without invoking anything. It answers true only when the router resolves and
     * the handler declares the function with a single JSONObject parameter. For example
     * {"router":"Account","function":"login"} gives true and an unknown router gives false.
     */
    public void isSupportFunction(JSONObject appBridgeJSONObject) {
        Flog.d(TAG, "isSupportFunction: " + appBridgeJSONObject.toString());
        JSONObject headerJSONObject = appBridgeJSONObject.optJSONObject("header");
        JSONObject requestJSONObject = appBridgeJSONObject.optJSONObject("request");
        JSONObject dataJSON = requestJSONObject.optJSONObject("data");
        String function = dataJSON.optString("function");
        String router = dataJSON.optString("router");
        Object target = AllinBridge.getInstance().getTargetBridge(router);
        if (target == null) {
            sendSupportResponse(appBridgeJSONObject, false);
        } else {
            try {
                target.getClass().getDeclaredMethod(function, JSONObject.class);
                sendSupportResponse(appBridgeJSONObject, true);
            } catch (NoSuchMethodException e) {
                sendSupportResponse(appBridgeJSONObject, false);
                e.printStackTrace();
            }
        }
    }

    /**
     * The reply data is {"support":true|false}. The function and router are copied from this
     * query, so the response's function reads isSupportFunction.
     */
    private void sendSupportResponse(JSONObject jsonObject, boolean isSupport) {
        JSONObject data = new JSONObject();
        try {
            data.put("support", isSupport);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AllinBridge.getInstance().sendAllinResponse(jsonObject, null, data);
    }
}

/*
 * Adapter for the activity events the SDK hands to its modules (see GlobalData): every callback
 * does nothing by default, so a module overrides only the events it needs.
 */
package com.kwai.common;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;

public class ActivityLifeCycleListenerImpl {

    public void onCreate(Activity activity) {
    }

    public void onResume(Activity activity) {
    }

    public void onPause(Activity activity) {
    }

    public void onDestroy(Activity activity) {
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
    }

    public void onConfigurationChanged(Activity activity, Configuration newConfig) {
    }
}

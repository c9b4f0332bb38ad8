/*
 * An activity with no transition animations that hands its work to the SystemVideoRecord
 * singleton, starting recording with itself as host and passing every activity result back.
 */
package com.kwai.opensdk.share.sysrecord;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PermissionRequestActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Zero animation resources make the activity appear without a visible transition.
        overridePendingTransition(0, 0);
        requestPermission();
    }

    private void requestPermission() {
        SystemVideoRecord.getInstance().startRecordingFromPermissionRequestActivity(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is passed on whatever its request code, so the singleton decides what to
        // handle.
        SystemVideoRecord.getInstance()
                .onActivityResultFromPermissionRequestActivity(this, requestCode, resultCode, data);
    }

    @Override
    public void finish() {
        overridePendingTransition(0, 0);
        super.finish();
    }
}

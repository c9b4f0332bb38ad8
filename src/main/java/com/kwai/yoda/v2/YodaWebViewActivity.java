/*
 * A Yoda web page activity that hands its work to a YodaWebViewActivityController
 * (onCreateYoda makes it; subclasses make their own). The page comes in the "model" extra.
 */
package com.kwai.yoda.v2;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.kwai.yoda.controller.YodaWebViewActivityController;
import com.kwai.yoda.manager.DefaultPageActionManager;

public class YodaWebViewActivity extends AppCompatActivity {

    /**
     * Assigned in onCreateYoda; every lifecycle override below calls into it, so a subclass that
     * overrides onCreateYoda must still assign it.
     */
    protected YodaWebViewActivityController mYodaController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate, so the controller starts with the activity already created.
        onCreateYoda();
    }

    protected void onCreateYoda() {
        mYodaController = new YodaWebViewActivityController(this);
        mYodaController.onCreate();
    }

    @Override
    public void onBackPressed() {
        // Back is left entirely to the controller; super.onBackPressed is not called here, so
        // whether the page goes back or the activity closes is the controller's choice.
        mYodaController.onBackPressed();
    }

    @Override
    protected void onStart() {
        super.onStart();
        mYodaController.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mYodaController.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mYodaController.onPause();
    }

    @Override
    protected void onDestroy() {
        // The controller is torn down before super.onDestroy, the reverse of the start-up order in
        // onCreate.
        mYodaController.onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the file chooser's request code is handled, and only while a web view exists.
        if (requestCode == DefaultPageActionManager.FILE_CHOOSER_REQUEST_CODE
                && mYodaController.getWebView() != null) {
            // fileChoosed is called for every such result, with null when the pick was cancelled
            // or returned no data.
            Uri uri = resultCode == Activity.RESULT_OK && data != null ? data.getData() : null;
            mYodaController.getPageActionManager().fileChoosed(uri);
        }
    }
}

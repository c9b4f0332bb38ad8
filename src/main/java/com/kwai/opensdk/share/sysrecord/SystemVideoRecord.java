/*
 * Records the screen to a video file for sharing. PermissionRequestActivity hosts the system's
 * screen-capture consent; once granted, the recording runs through KSScreencastKit into the app's
 * cache, and the host activity closes either way.
 */
package com.kwai.opensdk.share.sysrecord;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjectionManager;

import com.kwai.video.ksrtckit.KSScreencastKit;

import java.io.File;

/**
 * A single instance holds the kit and file of the most recent grant; each new grant replaces both
 * fields.
 */
public class SystemVideoRecord {
    private static final int REQUEST_CODE_RECORD = 0x5352;
    private static final SystemVideoRecord INSTANCE = new SystemVideoRecord();

    private KSScreencastKit mScreencast;
    private File mVideoFile;

    public static SystemVideoRecord getInstance() {
        return INSTANCE;
    }

    /**
     * Opens the system screen-capture consent under REQUEST_CODE_RECORD. The host activity has to
     * forward its result to onActivityResultFromPermissionRequestActivity.
     */
    public void startRecordingFromPermissionRequestActivity(Activity activity) {
        MediaProjectionManager manager =
                (MediaProjectionManager) activity.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        activity.startActivityForResult(manager.createScreenCaptureIntent(), REQUEST_CODE_RECORD);
    }

    public void onActivityResultFromPermissionRequestActivity(Activity activity, int requestCode, int resultCode,
            Intent data) {
        // Results for other request codes return here and leave the activity open.
        if (requestCode != REQUEST_CODE_RECORD) {
            return;
        }
        // A refusal or missing data skips recording, and the activity is still finished below.
        if (resultCode == Activity.RESULT_OK && data != null) {
            MediaProjectionManager manager =
                    (MediaProjectionManager) activity.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
            // Each grant's file name carries the current time in milliseconds, giving
            // sysrecord_<millis>.mp4 in the cache folder.
            mVideoFile = new File(activity.getCacheDir(), "sysrecord_" + System.currentTimeMillis() + ".mp4");
            mScreencast = new KSScreencastKit.Builder(activity.getApplicationContext())
                    .saveFilePath(mVideoFile.getAbsolutePath()).build();
            // The projection is built from the granted result code and data and handed to the kit,
            // which saves into mVideoFile's path.
            mScreencast.start(manager.getMediaProjection(resultCode, data));
        }
        activity.finish();
    }
}

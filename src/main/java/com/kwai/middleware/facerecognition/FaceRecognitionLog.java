/*
 * Writes face-recognition messages to logcat at info level under one fixed tag.
 */
package com.kwai.middleware.facerecognition;

import android.util.Log;

public class FaceRecognitionLog {
    private static final String TAG = "face_recognition";

    public static void debugLog(String message) {
        Log.i(TAG, message);
    }
}

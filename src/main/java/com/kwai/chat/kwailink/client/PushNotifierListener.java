/*
 * Receives the link service's push notices: a log upload request, or any other action with its
 * data.
 */
package com.kwai.chat.kwailink.client;

public interface PushNotifierListener {
    void onUploadLog(String extraData);

    void onOtherPushNotifierData(String action, String extraData);
}

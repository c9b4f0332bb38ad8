/*
 * Speed limits for uploading the link's log files; the normal one is the default of a report.
 */
package com.kwai.chat.sdk.logreport.config;

public enum UploadSpeedLimit {
    LIMIT_NORMAL_S
}

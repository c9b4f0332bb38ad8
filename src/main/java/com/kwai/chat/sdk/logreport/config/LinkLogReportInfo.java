/*
 * Mutable holder for the device id and upload speed limit used when reporting logs, exposed
 * through plain getters and setters.
 */
package com.kwai.chat.sdk.logreport.config;

/**
 * Log上报相关信息
 */

public class LinkLogReportInfo {

    private String deviceId;
    // 上传日志的速度限制
    private UploadSpeedLimit uploadSpeedLimit = UploadSpeedLimit.LIMIT_NORMAL_S;

    /**
     * 构造函数
     * @param deviceId 设备的唯一ID
     * @param uploadSpeedLimit 上传的最大速度
     */
    public LinkLogReportInfo(String deviceId, UploadSpeedLimit uploadSpeedLimit) {
        this.deviceId = deviceId;
        this.uploadSpeedLimit = uploadSpeedLimit;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public UploadSpeedLimit getUploadSpeedLimit() {
        return uploadSpeedLimit;
    }

    public void setUploadSpeedLimit(UploadSpeedLimit uploadSpeedLimit) {
        this.uploadSpeedLimit = uploadSpeedLimit;
    }
}

/*
 * Settings supplied by the host app; getRecordType chooses screen or foreground capture, and below
 * API 21 only foreground capture works.
 */
package com.kwai.opensdk.gamelive;

/**
 * 直播初始化配置
 */
public interface GameLiveConfig {

    String TYPE_SCREEN = "0";
    String TYPE_RECORD = "1";

    int getGameId();

    String getAppName();

    String getAppVersion();

    int getAppVersionCode();

    String getLogDir();

    /**
     * 录屏方式:
     *
     * @return TYPE_SCREEN:系统录屏, TYPE_RECORD:前台录制, Api<21只能前台录制
     */
    String getRecordType();

}

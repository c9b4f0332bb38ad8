/*
 * Host-supplied environment callbacks: getters for platform, product, channel, test-mode flag and
 * device ID, plus void notifications for token requests, token expiry and statistics events.
 */
package com.kwai.sdk.liveroom;

import com.kwai.sdk.liveroom.model.LoginInfo;

import java.util.Map;

public interface SDKEnvListener {

    String getPlatform();

    String getProductName();

    String getChannel();

    boolean isTestEnv();

    void requestAccessTokenAndAccountInfo();

    void onAccessTokenExpired(LoginInfo loginInfo);

    String getDeviceId();

    void onStatistics(String eventId, Map<String, String> values);

}

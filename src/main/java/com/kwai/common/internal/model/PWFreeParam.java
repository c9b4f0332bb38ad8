/*
 * One operator's one-tap login parameters from the common config: its app id and key and the
 * maker's passport app id.
 */
package com.kwai.common.internal.model;

public class PWFreeParam {

    private final String appId;
    private final String appKey;
    private final String passportAppId;

    public PWFreeParam(String appId, String appKey, String passportAppId) {
        this.appId = appId;
        this.appKey = appKey;
        this.passportAppId = passportAppId;
    }

    public String getAppId() {
        return appId;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getPassportAppId() {
        return passportAppId;
    }
}

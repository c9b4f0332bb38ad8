/*
 * The header of a bridge message as Gson writes it: message version, whether an answer is
 * wanted, platform, direction ("navigation", e.g. SDKToGame) and session id.
 */
package com.kwai.opensdk.allin.gamebridge.bean;

public class HeaderBean {

    private String messageVersion;
    private boolean needCallback;
    private String platForm;
    private String navigation;
    private String sessionId;

    public void setMessageVersion(String messageVersion) {
        this.messageVersion = messageVersion;
    }

    public void setNeedCallback(boolean needCallback) {
        this.needCallback = needCallback;
    }

    public void setPlatForm(String platForm) {
        this.platForm = platForm;
    }

    public void setNavigation(String navigation) {
        this.navigation = navigation;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }
}

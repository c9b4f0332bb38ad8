/*
 * The account the live room acts for: the app and game it belongs to, the live-play access token
 * and the viewer's Kuaishou id, name and avatar. LiveRoomImpl fills it from the watch-live token
 * reply; the server calls, the live-play agent and the room screens read it.
 */
package com.kwai.sdk.liveroom.model;

public class LoginInfo {
    private String appId;
    private String accessToken;
    private String gameId;
    private String gameToken;
    private String uid;
    private String security;
    private String userIcon;
    private String userName;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getGameId() {
        return gameId;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public String getGameToken() {
        return gameToken;
    }

    public void setGameToken(String gameToken) {
        this.gameToken = gameToken;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    /**
     * The token reply's ssecurity, kept with the account.
     */
    public void setSecurity(String security) {
        this.security = security;
    }

    public String getUserIcon() {
        return userIcon;
    }

    public void setUserIcon(String userIcon) {
        this.userIcon = userIcon;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}

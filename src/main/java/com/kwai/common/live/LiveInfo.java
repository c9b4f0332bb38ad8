/*
 * The answer to a live or watch-live authorization: the result code (1 = granted) with its error
 * message, and the maker's-app account the live servers know the user by (id, name, icon, token
 * and security), plus whether real-name certification is still needed and where.
 */
package com.kwai.common.live;

public class LiveInfo {

    private int resultCode;
    private String errorMsg;
    private String userId;
    private String userName;
    private String userIcon;
    private String serviceToken;
    private String ssecurity;
    private String certificateUrl;
    private boolean liveCertificate;

    public int getResultCode() {
        return resultCode;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserIcon() {
        return userIcon;
    }

    public void setUserIcon(String userIcon) {
        this.userIcon = userIcon;
    }

    public String getServiceToken() {
        return serviceToken;
    }

    public void setServiceToken(String serviceToken) {
        this.serviceToken = serviceToken;
    }

    public String getSsecurity() {
        return ssecurity;
    }

    public void setSsecurity(String ssecurity) {
        this.ssecurity = ssecurity;
    }

    public String getCertificateUrl() {
        return certificateUrl;
    }

    public void setCertificateUrl(String certificateUrl) {
        this.certificateUrl = certificateUrl;
    }

    public boolean isLiveCertificate() {
        return liveCertificate;
    }

    public void setLiveCertificate(boolean liveCertificate) {
        this.liveCertificate = liveCertificate;
    }
}

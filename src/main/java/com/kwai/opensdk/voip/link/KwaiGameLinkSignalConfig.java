/*
 * Holds the four values of a link signal setup, read once from a JSON object and then exposed
 * through plain getters and setters.
 */
package com.kwai.opensdk.voip.link;

import org.json.JSONObject;

public class KwaiGameLinkSignalConfig {

    private  String token;

    private String security;

    private int linkId;

    private String sid;

    /**
     * The JSON keys differ from the field names: im_app_id feeds linkId, ssecurity feeds security
     * and service_token feeds token. Missing keys give 0 or an empty string, and a null object
     * leaves 0 and nulls.
     */
    public KwaiGameLinkSignalConfig(JSONObject obj){
        if(obj!=null){
            linkId = obj.optInt("im_app_id");
            sid= obj.optString("sid");
            security = obj.optString("ssecurity");
            token = obj.optString("service_token");
        }
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getSecurity() {
        return security;
    }

    public void setSecurity(String security) {
        this.security = security;
    }

    public int getLinkId() {
        return linkId;
    }

    public void setLinkId(int linkId) {
        this.linkId = linkId;
    }

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }
}

/*
 * The app config from the biz update endpoint: whether the server degraded the reply, the
 * business entries (id, version, page url, launch options) and the domain rules (cookie hosts,
 * bridge API allow-list per host, offline package and preload switches).
 */
package com.kwai.yoda.model;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class AppConfigParams implements Serializable {

    private static final long serialVersionUID = 2125372880316216447L;

    @SerializedName("degraded")
    public boolean mDegraded;

    @SerializedName("bizList")
    public List<BizInfo> mBizInfoList;

    @SerializedName("domainInfo")
    public DomainInfo mDomainInfo;

    public static class BizInfo implements Serializable {
        private static final long serialVersionUID = -3011457101452315830L;

        @SerializedName("bizId")
        public String mBizId;

        @SerializedName("version")
        public int mVersion;

        @SerializedName("url")
        public String mUrl;

        @SerializedName("launchOptions")
        public JsonObject mLaunchOptions;
    }

    public static class DomainInfo implements Serializable {
        private static final long serialVersionUID = 6407806451331000364L;

        @SerializedName("injectCookies")
        public List<String> mInjectCookies;

        @SerializedName("jsBridgeApiMap")
        public Map<String, List<String>> mJsBridgeApiMap;

        @SerializedName("enableOfflinePackage")
        public boolean enableOfflinePackage;

        @SerializedName("enablePreloadWebView")
        public boolean enablePreloadWebView;
    }
}

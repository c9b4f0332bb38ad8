/*
 * The play addresses of one resolution (its type is an ILivePlaySDK.ResolutionType name).
 */
package com.kwai.gzone.live.opensdk.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ResolutionPlayUrls {
    @SerializedName("type")
    public String mType;
    @SerializedName("urls")
    public List<CDNUrl> mUrls;
}

/*
 * One play address of a stream on a CDN.
 */
package com.kwai.gzone.live.opensdk.model;

import com.google.gson.annotations.SerializedName;

public class CDNUrl {
    @SerializedName("url")
    public String mUrl;
}

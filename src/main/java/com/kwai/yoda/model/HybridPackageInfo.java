/*
 * One offline package: its id, zip url (empty = remove it), checksum (used as the local file
 * name), version, type (1 = full, wipes the old folder) and load type (1 or 2; 2 = zip).
 */
package com.kwai.yoda.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class HybridPackageInfo implements Serializable {

    private static final long serialVersionUID = 4250744963342183620L;

    @SerializedName("hyId")
    public String mHyId;

    @SerializedName("packageUrl")
    public String mPackageUrl;

    @SerializedName("checksum")
    public String mChecksum;

    @SerializedName("version")
    public int mVersion;

    @SerializedName("packageType")
    public int mPackageType;

    @SerializedName("loadType")
    public int mLoadType;
}

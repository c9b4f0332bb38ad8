/*
 * The package list from the hybrid update endpoint; resultCode 1 means the list is to be acted on.
 */
package com.kwai.yoda.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class HybridConfigParams implements Serializable {

    private static final long serialVersionUID = -1766153585826379410L;

    @SerializedName("resultCode")
    public int mResultCode;

    @SerializedName("packages")
    public List<HybridPackageInfo> mPackageInfoList;
}

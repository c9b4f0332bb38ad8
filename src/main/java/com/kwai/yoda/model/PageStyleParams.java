/*
 * Top bar style: the status bar fields plus the title bar's bottom border colour; the same
 * object styles the title bar and then the status bar.
 */
package com.kwai.yoda.model;

import com.google.gson.annotations.SerializedName;

public class PageStyleParams extends StatusBarParams {

    private static final long serialVersionUID = -6431925129446316565L;

    @SerializedName("borderBottomColor")
    public String mBorderBottomColor;
}

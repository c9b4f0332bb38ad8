/*
 * Payload of the "top-bar-button-click" event sent to the page.
 */
package com.kwai.yoda.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Gson writes each field under the key in its annotation, so a field can be renamed without
 * changing the JSON the page receives.
 */
public class TitleButtonClickParams implements Serializable {

    /**
     * Fixed, so Java serialization keeps accepting instances written before compatible changes to
     * the class.
     */
    private static final long serialVersionUID = -1539063442473453473L;

    @SerializedName("id")
    public String mId;

    @SerializedName("viewType")
    public String mViewType;

    @SerializedName("role")
    public String mRole;

    @SerializedName("behavior")
    public String mBehavior;
}

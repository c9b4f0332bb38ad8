/*
 * Status bar settings: placeholder background colour, icon tone ("light", "dark", "default")
 * and position ("default", "fixed", "none").
 */
package com.kwai.yoda.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class StatusBarParams implements Serializable {

    private static final long serialVersionUID = 1893741512962414315L;

    @SerializedName("backgroundColor")
    public String mBackgroundColor;

    @SerializedName("statusBarColorType")
    public String mStatusBarColorType;

    @SerializedName("position")
    public String mPosition;
}

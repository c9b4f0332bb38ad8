/*
 * Pull-down behaviour of the page ("none" turns the pull gesture off).
 */
package com.kwai.yoda.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PullDownTypeParams implements Serializable {

    private static final long serialVersionUID = 2748516211305427316L;

    @SerializedName("behavior")
    public String mBehavior;
}

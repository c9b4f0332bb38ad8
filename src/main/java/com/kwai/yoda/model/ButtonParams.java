/*
 * A title-bar button or the title as the page or the container asks for it: position, image
 * (an Icon name or an http(s) url), role, page action on tap, view type ("imageView" or
 * "textView"), title, text and text colour.
 */
package com.kwai.yoda.model;

import com.google.gson.annotations.SerializedName;
import com.kwai.yoda.R;

import java.io.Serializable;

public class ButtonParams implements Serializable {

    private static final long serialVersionUID = -2410286232591937101L;

    @SerializedName("id")
    public PositionId mButtonId;

    @SerializedName("image")
    public String mImage;

    @SerializedName("role")
    public String mRole;

    @SerializedName("pageAction")
    public String mPageAction;

    @SerializedName("viewType")
    public String mViewType;

    @SerializedName("title")
    public String mTitle;

    @SerializedName("textColor")
    public String mTextColor;

    @SerializedName("text")
    public String mText;

    /** Button positions; mPositionId is the view id the button gets in the title bar. */
    public enum PositionId {
        @SerializedName("left1")
        LEFT1("left1", R.id.yoda_title_left1),
        @SerializedName("center")
        CENTER("center", R.id.yoda_title_center);

        public final String mValue;
        public final int mPositionId;

        PositionId(String value, int positionId) {
            mValue = value;
            mPositionId = positionId;
        }
    }

    /** Built-in icons by name. */
    public enum Icon {
        BACK("back", R.drawable.nav_btn_back_button);

        public final String mValue;
        public final int mIconId;

        Icon(String value, int iconId) {
            mValue = value;
            mIconId = iconId;
        }
    }
}

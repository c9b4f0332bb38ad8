/*
 * What a web page is opened with: url, business id, title and its colour, top bar position and
 * colours, status bar icon tone, page background, slide-back and bounce behaviour, the offline
 * packages it uses and whether the error page shows. Colours are "#AARRGGBB" strings; the
 * Builder turns int colours into that form. Launch options from the app config overwrite fields
 * by their JSON names.
 */
package com.kwai.yoda.model;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class LaunchModel implements Serializable {

    private static final long serialVersionUID = -8514385442375233640L;

    /**
     * Unlike the Builder's colours this has no alpha digits.
     */
    public static final String DEFAULT_BG_COLOR = "#FFFFFF";

    @SerializedName("url")
    private String mUrl;
    @SerializedName("bizId")
    private String mBizId;
    @SerializedName("title")
    private String mTitle;
    @SerializedName("titleColor")
    private String mTitleColor;
    @SerializedName("topBarPosition")
    private String mTopBarPosition;
    @SerializedName("topBarBgColor")
    private String mTopBarBgColor;
    @SerializedName("topBarBorderColor")
    private String mTopBarBorderColor;
    @SerializedName("statusBarColorType")
    private String mStatusBarColorType;
    @SerializedName("webViewBgColor")
    private String mWebViewBgColor;
    @SerializedName("slideBackBehavior")
    private String mSlideBackBehavior;
    @SerializedName("bounceStyle")
    private String mBounceStyle;
    /**
     * Gson fills this from a JSON array of ids, and repeated ids collapse to one; applyOptions
     * turns a comma-separated string into such an array first.
     */
    @SerializedName("hyId")
    private Set<String> mHyIdSet;
    /**
     * A primitive, so it is false whenever the JSON has no enableErrorPage entry.
     */
    @SerializedName("enableErrorPage")
    private boolean mEnableErrorPage;

    /**
     * Instances come only from the Builder or from Gson, which applyOptions uses to parse merged
     * options.
     */
    private LaunchModel() {
    }

    public String getUrl() {
        return mUrl;
    }

    public void setUrl(String url) {
        mUrl = url;
    }

    public String getBizId() {
        return mBizId;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getTitleColor() {
        return mTitleColor;
    }

    public String getTopBarPosition() {
        return mTopBarPosition;
    }

    public String getTopBarBgColor() {
        return mTopBarBgColor;
    }

    public String getTopBarBorderColor() {
        return mTopBarBorderColor;
    }

    public String getStatusBarColorType() {
        return mStatusBarColorType;
    }

    public String getWebViewBgColor() {
        return mWebViewBgColor;
    }

    public String getSlideBackBehavior() {
        return mSlideBackBehavior;
    }

    public String getBounceStyle() {
        return mBounceStyle;
    }

    public Set<String> getHyIdSet() {
        return mHyIdSet;
    }

    public boolean isEnableErrorPage() {
        return mEnableErrorPage;
    }

    /**
     * Overwrites each field named in options (by its JSON name, e.g. "title" or "topBarBgColor");
     * "hyId" may be a list or a comma-separated string. Other fields stay.
     */
    public void applyOptions(JsonObject options) {
        // Null options leave the model as it is.
        if (options == null) {
            return;
        }
        // Serializing the current state under the JSON names means fields not mentioned in options
        // survive the round trip with their present values.
        JsonObject merged = new Gson().toJsonTree(this).getAsJsonObject();
        for (Map.Entry<String, JsonElement> entry : options.entrySet()) {
            JsonElement value = entry.getValue();
            // Only a primitive hyId is split; e.g. " a, b,,c" becomes ["a","b","c"], with spaces
            // trimmed and blank pieces dropped, while an array value is passed through unchanged.
            if ("hyId".equals(entry.getKey()) && value.isJsonPrimitive()) {
                com.google.gson.JsonArray ids = new com.google.gson.JsonArray();
                for (String id : value.getAsString().split(",")) {
                    if (!id.trim().isEmpty()) {
                        ids.add(id.trim());
                    }
                }
                value = ids;
            }
            // add replaces any existing entry of that name; keys matching no field are ignored
            // when parsing.
            merged.add(entry.getKey(), value);
        }
        // Parsing into a separate instance lets Gson convert the string values from url queries,
        // e.g. "true" for enableErrorPage; if parsing throws, it does so before any field below is
        // copied, so the model is left unchanged.
        LaunchModel parsed = new Gson().fromJson(merged, LaunchModel.class);
        // Copied field by field because callers hold this instance, not the parsed one; a field
        // added to the class must also be copied here, or option changes to it are lost.
        mUrl = parsed.mUrl;
        mBizId = parsed.mBizId;
        mTitle = parsed.mTitle;
        mTitleColor = parsed.mTitleColor;
        mTopBarPosition = parsed.mTopBarPosition;
        mTopBarBgColor = parsed.mTopBarBgColor;
        mTopBarBorderColor = parsed.mTopBarBorderColor;
        mStatusBarColorType = parsed.mStatusBarColorType;
        mWebViewBgColor = parsed.mWebViewBgColor;
        mSlideBackBehavior = parsed.mSlideBackBehavior;
        mBounceStyle = parsed.mBounceStyle;
        mHyIdSet = parsed.mHyIdSet;
        mEnableErrorPage = parsed.mEnableErrorPage;
    }

    private static String colorString(int color) {
        // Prints the ARGB int as eight hex digits, alpha first; e.g. 0xFF336699 gives "#FF336699",
        // and a negative int prints as its unsigned 32-bit value, so the alpha byte is kept.
        return String.format(Locale.US, "#%08X", color);
    }

    public static class Builder {
        private final LaunchModel mModel = new LaunchModel();

        /**
         * hyId starts as an empty ordered set, so built models never return a null id set; fields
         * without a setter call stay null or false.
         */
        public Builder(String url) {
            mModel.mUrl = url;
            mModel.mHyIdSet = new LinkedHashSet<>();
        }

        public Builder setEnableErrorPage(boolean enable) {
            mModel.mEnableErrorPage = enable;
            return this;
        }

        public Builder setSlideBackBehavior(String behavior) {
            mModel.mSlideBackBehavior = behavior;
            return this;
        }

        /**
         * Takes an ARGB int and stores it as its "#AARRGGBB" string.
         */
        public Builder setTitleColor(int color) {
            mModel.mTitleColor = colorString(color);
            return this;
        }

        public Builder setTopBarBgColor(int color) {
            mModel.mTopBarBgColor = colorString(color);
            return this;
        }

        public Builder setWebViewBgColor(int color) {
            mModel.mWebViewBgColor = colorString(color);
            return this;
        }

        /**
         * Returns the same instance each time, so setter calls made on this Builder afterwards
         * also change a model already handed out.
         */
        public LaunchModel build() {
            return mModel;
        }
    }
}

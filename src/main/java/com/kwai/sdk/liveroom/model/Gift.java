/*
 * Gift definition parsed from JSON with Gson. Each field is bound to a snake_case key by its
 * @SerializedName value, so a Java field can be renamed freely, but changing an annotation string
 * breaks parsing of that key. A key missing from the JSON leaves the Java default: 0 for ints,
 * false for booleans and null for strings and lists. The class only stores values and does no
 * checking or conversion.
 */
package com.kwai.sdk.liveroom.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Gift {
    /**
     * The match uses this annotation value, not the field name.
     */
    @SerializedName("id")
    private int id;
    @SerializedName("unit_price")
    private int unitPrice;
    @SerializedName("name")
    private String name;
    /**
     * currency_type, status, type and action_type are kept as raw integers; this class maps none
     * of them to named values.
     */
    @SerializedName("currency_type")
    private int currencyType;
    @SerializedName("currency_name")
    private String currencyName;
    @SerializedName("status")
    private int status;
    /**
     * Stored as given; nothing here enforces a minimum or checks it against unit_price.
     */
    @SerializedName("max_batch_size")
    private int maxBatchSize;
    @SerializedName("type")
    private int type;
    /**
     * A missing can_combo key reads as false, not as an error.
     */
    @SerializedName("can_combo")
    private boolean canCombo;
    @SerializedName("action_type")
    private int actionType;
    @SerializedName("drawable")
    private boolean drawable;
    /**
     * Kept as a String, so any number parsing is left to the caller and a missing key gives null.
     */
    @SerializedName("display_duration")
    private String displayDuration;
    /**
     * The four image-URL lists are null when their key is absent, and empty when the JSON array is
     * empty; callers must check both cases.
     */
    @SerializedName("pic_url")
    private List<String> picUrl;
    @SerializedName("subscript_image_url")
    private List<String> subscriptImageUrl;
    @SerializedName("preview_pic_url")
    private List<String> previewPicUrl;
    @SerializedName("animation_pic_url")
    private List<String> animationPicUrl;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getUnitPrice() {
        return unitPrice;
    }

    public void setUnitPrice(int unitPrice) {
        this.unitPrice = unitPrice;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getCurrencyType() {
        return currencyType;
    }

    public void setCurrencyType(int currencyType) {
        this.currencyType = currencyType;
    }

    public String getCurrencyName() {
        return currencyName;
    }

    public void setCurrencyName(String currencyName) {
        this.currencyName = currencyName;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getMaxBatchSize() {
        return maxBatchSize;
    }

    public void setMaxBatchSize(int maxBatchSize) {
        this.maxBatchSize = maxBatchSize;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isCanCombo() {
        return canCombo;
    }

    public void setCanCombo(boolean canCombo) {
        this.canCombo = canCombo;
    }

    public int getActionType() {
        return actionType;
    }

    public void setActionType(int actionType) {
        this.actionType = actionType;
    }

    public boolean isDrawable() {
        return drawable;
    }

    public void setDrawable(boolean drawable) {
        this.drawable = drawable;
    }

    public String getDisplayDuration() {
        return displayDuration;
    }

    public void setDisplayDuration(String displayDuration) {
        this.displayDuration = displayDuration;
    }

    public List<String> getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(List<String> picUrl) {
        this.picUrl = picUrl;
    }

    public List<String> getSubscriptImageUrl() {
        return subscriptImageUrl;
    }

    public void setSubscriptImageUrl(List<String> subscriptImageUrl) {
        this.subscriptImageUrl = subscriptImageUrl;
    }

    public List<String> getPreviewPicUrl() {
        return previewPicUrl;
    }

    public void setPreviewPicUrl(List<String> previewPicUrl) {
        this.previewPicUrl = previewPicUrl;
    }

    public List<String> getAnimationPicUrl() {
        return animationPicUrl;
    }

    public void setAnimationPicUrl(List<String> animationPicUrl) {
        this.animationPicUrl = animationPicUrl;
    }
}

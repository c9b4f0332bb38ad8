/*
 * Mutable state for one barrage entry: its text, optional combo text, their measured widths, the
 * time it was last shown and its last x position. currentX starts at Float.MAX_VALUE and keeps
 * that value until setCurrentX is called. The widths are kept separately and added together only
 * when asked.
 */
package com.kwai.sdk.liveroom.model;

public class BarrageItem {
    private String text;
    private String comboText;
    /**
     * 弹幕大小
     */
    private long textWidth;

    /**
     * combo文案和动画大小
     */
    private long comboWith;

    /**
     * 弹幕最后一次出现的时间
     */
    private long lastUpdateTime;

    /**
     * 弹幕最后出现的位置（x坐标）
     */
    private float currentX = Float.MAX_VALUE;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getComboText() {
        return comboText;
    }

    public long getLastUpdateTime() {
        return lastUpdateTime;
    }

    public void setLastUpdateTime(long lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    public void setComboText(String comboText) {
        this.comboText = comboText;
    }

    public float getCurrentX() {
        return currentX;
    }

    /**
     * This overwrites the Float.MAX_VALUE starting value, so callers cannot tell afterwards
     * whether a position was ever set.
     */
    public void setCurrentX(float currentX) {
        this.currentX = currentX;
    }

    public long getTextWidth() {
        return textWidth;
    }

    public void setTextWidth(long textWidth) {
        this.textWidth = textWidth;
    }

    public long getComboWith() {
        return comboWith;
    }

    public void setComboWith(long comboWith) {
        this.comboWith = comboWith;
    }

    /**
     * Adds the text width and the combo width, so an entry with no combo counts only its text. For
     * example, 120 and 40 give 160. Both are long, so large values do not overflow int.
     */
    public long getAllTextWidth() {
        return textWidth + comboWith;
    }

}

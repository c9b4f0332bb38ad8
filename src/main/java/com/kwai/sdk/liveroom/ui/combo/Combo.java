/*
 * Plain data holder for one gift row, keyed by mergeKey; ComboHandler compares count, the number
 * shown so far, with combo, the target.
 */
package com.kwai.sdk.liveroom.ui.combo;

public class Combo {
    /**
     * 用户名
     */
    public String userName;
    /**
     * 合并键
     */
    public String mergeKey;

    /**
     * 礼物个数
     */
    public int count;
    /**
     * 连击数
     */
    public int combo;
    /**
     * 礼物名称
     */
    public String name;
    /**
     * 礼物url
     */
    public String url;
    /**
     * 是否连击礼物
     */
    public boolean isCombo;
}

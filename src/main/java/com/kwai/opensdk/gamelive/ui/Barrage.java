/*
 * One line of the live barrage: who, what, an optional gift icon and its count.
 */
package com.kwai.opensdk.gamelive.ui;

public class Barrage {
    public String name;
    public String content;
    public String image;
    public int giftCount;
    public boolean isFirstShow = true;
}

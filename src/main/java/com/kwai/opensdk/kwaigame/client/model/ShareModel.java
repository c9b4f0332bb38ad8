/*
 * What the game shares through Share: an image, given by its URL.
 */
package com.kwai.opensdk.kwaigame.client.model;

public class ShareModel {

    private final String imageUrl;

    private ShareModel(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public static ShareModel createImage(String url) {
        return new ShareModel(url);
    }

    public String getImageUrl() {
        return imageUrl;
    }
}

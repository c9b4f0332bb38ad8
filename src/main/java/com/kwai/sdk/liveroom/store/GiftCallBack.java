/*
 * Image-loading callback base that keeps a fixed URL, given at construction, for subclasses to
 * read.
 */
package com.kwai.sdk.liveroom.store;

import com.kwai.opensdk.livecommon.ImageLoader;

public abstract class GiftCallBack implements ImageLoader.BitmapCallback {

    public final String tempUrl;

    public GiftCallBack(String defaultUrl) {
        this.tempUrl = defaultUrl;
    }
}

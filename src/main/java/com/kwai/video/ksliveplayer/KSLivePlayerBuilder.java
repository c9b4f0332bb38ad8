/*
 * Collects a live player's source and options and builds the player (LivePlayerImpl). One source
 * is needed: a URL, a CDN URL list or a manifest (a URL and a manifest exclude each other).
 */
package com.kwai.video.ksliveplayer;

import android.content.Context;

import com.kwai.video.ksliveplayer.impl.LivePlayerImpl;

import java.util.List;

public class KSLivePlayerBuilder {
    public Context mContext;
    public String mDataSource;
    public String mDataManifest;
    public List<String> mMultiPlayUrls;
    public boolean mStartOnPrepared;
    public boolean mIsPreload;
    public KSLiveVideoContext mLiveVideoContext;
    public String mLiveManifestConfig;
    public boolean mEnableUseLastSelectQualityType;

    public KSLivePlayerBuilder(Context context) {
        mContext = context;
    }

    public KSLivePlayerBuilder setDataSource(String url) {
        mDataSource = url;
        return this;
    }

    /** The URLs are tried in order; the list must be mutable (empty entries are removed). */
    public KSLivePlayerBuilder setMultiPlayUrls(List<String> urls) {
        mMultiPlayUrls = urls;
        return this;
    }

    public KSLivePlayer build() {
        return new LivePlayerImpl(this);
    }
}

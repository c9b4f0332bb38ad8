/*
 * Data behind the live barrage: gift icons loaded once through an ImageLoader and kept by
 * address, and the latest barrage line, which a newly shown bar starts with.
 */
package com.kwai.opensdk.gamelive.ui.util;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.kwai.opensdk.gamelive.GameLive;
import com.kwai.opensdk.gamelive.ui.Barrage;
import com.kwai.opensdk.livecommon.ImageLoader;

import java.util.HashMap;
import java.util.Map;

public class DataManager {
    private static final DataManager INSTANCE = new DataManager();

    private ImageLoader mImageLoader;
    private final Map<String, Bitmap> mBitmaps = new HashMap<>();
    private Barrage mLastBarrage;

    public static DataManager getInstance() {
        return INSTANCE;
    }

    public synchronized ImageLoader getImageLoader() {
        if (mImageLoader == null) {
            mImageLoader = new ImageLoader(GameLive.getInstance().getContext(), 4 * 1024 * 1024);
        }
        return mImageLoader;
    }

    /** The icon at url if it has been loaded; otherwise null, and the load starts. */
    public Bitmap getBitmapFromUrl(final String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        synchronized (mBitmaps) {
            if (mBitmaps.containsKey(url)) {
                return mBitmaps.get(url);
            }
            mBitmaps.put(url, null);
        }
        getImageLoader().getBitmap(url, false, new ImageLoader.BitmapCallback() {
            @Override
            public void onFinish(Bitmap bitmap) {
                synchronized (mBitmaps) {
                    mBitmaps.put(url, bitmap);
                }
            }

            @Override
            public void onFaild() {
                synchronized (mBitmaps) {
                    mBitmaps.remove(url);
                }
            }
        });
        return null;
    }

    public Barrage getLastBarrager() {
        return mLastBarrage;
    }

    public void setLastBarrager(Barrage barrage) {
        mLastBarrage = barrage;
    }
}

/*
 * Loads images by URL for the live views: downloads on a worker (okhttp), decodes, keeps them in a
 * memory cache of the given size and answers on the main thread. Avatars (round = true) are cut to
 * a circle. Views that show a bitmap take a reference (addRefrence) so that release() recycles
 * only bitmaps nobody shows.
 */
package com.kwai.opensdk.livecommon;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.text.TextUtils;
import android.util.LruCache;

import com.kwai.common.internal.net.OkHttpManager;
import com.kwai.common.utils.ThreadUtil;

import java.util.IdentityHashMap;
import java.util.Map;

import okhttp3.Request;
import okhttp3.Response;

public class ImageLoader {

    public interface BitmapCallback {
        void onFinish(Bitmap bitmap);

        void onFaild();
    }

    private final Context mContext;
    private final LruCache<String, Bitmap> mCache;
    /**
     * The counts are keyed by object identity, not by equals, so two bitmaps with the same pixels
     * keep separate counts.
     */
    private final Map<Bitmap, Integer> mReferences = new IdentityHashMap<>();
    /**
     * release writes this flag under the lock, while download threads read it without the lock.
     * Volatile makes the new value visible to them.
     */
    private volatile boolean mReleased;

    public ImageLoader(Context context, int cacheBytes) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // The limit is counted in bytes because sizeOf returns each bitmap's byte count. The 4 MB
        // cache built by DataManager (4,194,304 bytes) holds four 500x500 ARGB_8888 bitmaps of
        // 1,000,000 bytes each. Math.max keeps the limit at 1 or more, which LruCache requires.
        mCache = new LruCache<String, Bitmap>(Math.max(1, cacheBytes)) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getByteCount();
            }
        };
    }

    public void getBitmap(final String url, final boolean round, final BitmapCallback callback) {
        if (TextUtils.isEmpty(url)) {
            fail(callback);
            return;
        }
        // The prefix keeps a circle-cut copy and the plain copy of the same URL in separate cache
        // entries.
        final String key = (round ? "round:" : "") + url;
        Bitmap cached = mCache.get(key);
        // A cached bitmap that has since been recycled counts as a miss, and the image is
        // downloaded again.
        if (cached != null && !cached.isRecycled()) {
            finish(callback, cached);
            return;
        }
        // Requests in flight are not merged, so two calls for the same uncached key both download,
        // and the later put replaces the earlier entry.
        ThreadUtil.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try (Response response = OkHttpManager.getOkHttpClient(null)
                        .newCall(new Request.Builder().url(url).get().build()).execute()) {
                    if (response.isSuccessful() && response.body() != null) {
                        byte[] bytes = response.body().bytes();
                        bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                    }
                } catch (Exception e) {
                    bitmap = null;
                }
                // Once release has run, new downloads are neither cached nor delivered, and the
                // callback hears onFaild.
                if (bitmap == null || mReleased) {
                    fail(callback);
                    return;
                }
                if (round) {
                    bitmap = toCircle(bitmap);
                }
                // A put can evict the least recently used entries; eviction only drops them from
                // the cache and does not recycle them.
                mCache.put(key, bitmap);
                finish(callback, bitmap);
            }
        });
    }

    private static Bitmap toCircle(Bitmap src) {
        // The side is the shorter one, and the source is drawn centered. A 200x100 image gives
        // 100x100, drawn at (-50, 0), so its middle square is kept.
        int size = Math.min(src.getWidth(), src.getHeight());
        Bitmap out = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(src, (size - src.getWidth()) / 2f, (size - src.getHeight()) / 2f, paint);
        // The decoded source is recycled, so only the circle reaches the cache and the callback.
        src.recycle();
        return out;
    }

    private static void finish(final BitmapCallback callback, final Bitmap bitmap) {
        if (callback == null) {
            return;
        }
        // Cache hits also go through the UI-thread dispatch, so callbacks run on the main thread
        // on every path.
        ThreadUtil.executeUI(new Runnable() {
            @Override
            public void run() {
                callback.onFinish(bitmap);
            }
        });
    }

    private static void fail(final BitmapCallback callback) {
        if (callback == null) {
            return;
        }
        ThreadUtil.executeUI(new Runnable() {
            @Override
            public void run() {
                callback.onFaild();
            }
        });
    }

    public synchronized void addRefrence(Bitmap bitmap) {
        if (bitmap != null) {
            Integer n = mReferences.get(bitmap);
            mReferences.put(bitmap, n == null ? 1 : n + 1);
        }
    }

    public synchronized void removeRefrence(Bitmap bitmap) {
        // Removing a bitmap that has no count is ignored, so extra removes never make a count
        // negative.
        Integer n = bitmap == null ? null : mReferences.get(bitmap);
        if (n == null) {
            return;
        }
        if (n <= 1) {
            mReferences.remove(bitmap);
        } else {
            mReferences.put(bitmap, n - 1);
        }
    }

    /** Empties the cache, recycling the bitmaps no view holds a reference to. */
    public synchronized void release() {
        mReleased = true;
        for (Bitmap bitmap : mCache.snapshot().values()) {
            // A bitmap a view still references leaves the cache without being recycled. The counts
            // are then cleared, so later removeRefrence calls for it do nothing.
            if (!mReferences.containsKey(bitmap) && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
        mCache.evictAll();
        mReferences.clear();
    }
}

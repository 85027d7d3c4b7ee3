package com.obvizo.v2.core.common.music.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;

import com.obvizo.v2.core.common.utils.GBLog;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** The album art of the last tracks, by URL. */
public class AlbumArtCache {
    private static final String TAG = AlbumArtCache.class.getSimpleName();
    private static AlbumArtCache instance;
    /**
     * Capacity counts entries, as sizeOf is not overridden: 16 bitmaps, whatever their size.
     */
    private final LruCache<String, Bitmap> mCache = new LruCache<>(16);
    /**
     * A single thread, so fetches run one at a time in request order.
     */
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();

    public static synchronized AlbumArtCache getInstance() {
        if (instance == null) {
            instance = new AlbumArtCache();
        }
        return instance;
    }

    /**
     * The bitmap cached for url. On a miss it is fetched into the cache in the background, and
     * null is returned until it is there.
     */
    public Bitmap getBigImage(String url) {
        Bitmap bitmap = mCache.get(url);
        if (bitmap == null) {
            mExecutor.execute(() -> {
                // A URL asked for again before its fetch ends is queued again; this check skips
                // the later runs.
                if (mCache.get(url) != null) {
                    return;
                }
                try (InputStream in = new URL(url).openStream()) {
                    Bitmap fetched = BitmapFactory.decodeStream(in);
                    if (fetched != null) {
                        // A stream that does not decode is not cached and is fetched again on the
                        // next miss.
                        mCache.put(url, fetched);
                    }
                } catch (IOException e) {
                    GBLog.d(TAG, "unable to fetch " + url + ": " + e);
                }
            });
        }
        // Null on a miss even after the fetch succeeds; callers must ask again.
        return bitmap;
    }
}

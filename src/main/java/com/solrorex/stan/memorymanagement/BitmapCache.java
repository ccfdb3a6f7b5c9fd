/*
 * Process-wide LRU memory cache, shared through static methods. When an added bitmap pushes the
 * total over the limit, the least recently used entries are evicted first.
 */
package com.solrorex.stan.memorymanagement;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Memory cache of bitmaps by key, using at most an eighth of the heap.
 */
public class BitmapCache {

    /**
     * Example: a 64 MB maximum heap gives 65536 KB / 8 = 8192 KB of room, and a 1024x1024
     * ARGB_8888 bitmap counts as 4096 KB.
     */
    private static final LruCache<String, Bitmap> CACHE =
            new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 1024 / 8)) {
                @Override
                protected int sizeOf(String key, Bitmap bitmap) {
                    // In kilobytes, like the maximum size.
                    return bitmap.getByteCount() / 1024;
                }
            };

    private BitmapCache() {
    }

    /**
     * Null when the key is not cached.
     */
    public static Bitmap getBitmapFromCache(String key) {
        return CACHE.get(key);
    }

    public static void addBitmapToCache(String key, Bitmap bitmap) {
        CACHE.put(key, bitmap);
    }
}

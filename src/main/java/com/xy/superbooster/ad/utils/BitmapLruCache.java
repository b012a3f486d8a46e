package com.xy.superbooster.ad.utils;

import android.graphics.Bitmap;
import android.support.v4.graphics.BitmapCompat;
import android.support.v4.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

public class BitmapLruCache implements ImageLoader.ImageCache {

    /**
     * The budget is 5 * 1024 * 1024 = 5,242,880 bytes. It is measured in bytes because sizeOf
     * returns each bitmap's allocation size instead of the default count of 1.
     */
    private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(5 * 1024 * 1024) {
        @Override
        protected int sizeOf(String key, Bitmap bitmap) {
            return BitmapCompat.getAllocationByteCount(bitmap);
        }
    };

    private BitmapLruCache() {
    }

    public static BitmapLruCache getInstance() {
        return Holder.INSTANCE;
    }

    @Override
    public Bitmap getBitmap(String key) {
        return cache.get(key);
    }

    @Override
    public void putBitmap(String key, Bitmap bitmap) {
        cache.put(key, bitmap);
    }

    /**
     * The instance is created on the first getInstance call. Class initialisation guarantees only
     * one instance, even across threads.
     */
    private static final class Holder {
        private static final BitmapLruCache INSTANCE = new BitmapLruCache();
    }
}

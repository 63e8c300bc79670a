package com.cymemex.eboxlibrary.util;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * The app's in-memory bitmap cache, one per process: an eighth of the app's memory class, counted
 * in bitmap bytes, the least recently used dropped first.
 */
public class LruImageCache extends LruCache<String, Bitmap> {
    private static LruImageCache instance;

    private LruImageCache(int maxBytes) {
        super(maxBytes);
    }

    public static synchronized LruImageCache getInstance(Context context) {
        if (instance == null) {
            ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            instance = new LruImageCache(manager.getMemoryClass() * 1024 * 1024 / 8);
        }
        return instance;
    }

    @Override
    protected int sizeOf(String key, Bitmap value) {
        return value.getByteCount();
    }

    public void putBitmap(String key, Bitmap bitmap) {
        put(key, bitmap);
    }
}

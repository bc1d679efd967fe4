/*
 * Keeps decoded thumbnails in one process-wide LRU map bounded by size in KB. A miss in get starts
 * the caller's ThumbnailLoadTask, whose background step stores the result through put, so the next
 * get for that path hits.
 */
package com.ixtavel.wallpaper.uut;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.util.LruCache;

/** The app's thumbnails, by asset path, kept in memory once loaded. */
public class ThumbnailCache {

    private static ThumbnailCache instance;

    private final LruCache<String, BitmapDrawable> cache;

    private ThumbnailCache() {
        // an eighth of the memory the app may use, in KB
        cache = new LruCache<String, BitmapDrawable>((int) (Runtime.getRuntime().maxMemory() / 1024 / 8)) {
            @Override
            protected int sizeOf(String path, BitmapDrawable drawable) {
                // Counts each bitmap in KB, rounded down plus one so none weighs zero. Example: a
                // 100 × 100 ARGB_8888 bitmap of 40000 bytes counts 39 + 1 = 40, against a limit of
                // 32768 when the runtime allows 256 MB.
                return drawable.getBitmap().getByteCount() / 1024 + 1;
            }
        };
    }

    /**
     * Synchronized so that racing first calls build only one instance; every call after the first
     * returns that same cache.
     */
    public static synchronized ThumbnailCache getInstance(Context context) {
        if (instance == null) {
            instance = new ThumbnailCache();
        }
        return instance;
    }

    /** Returns the cached thumbnail, or null after handing its loading to the task. */
    public BitmapDrawable get(String path, ThumbnailLoadTask task) {
        BitmapDrawable drawable = cache.get(path);
        if (drawable == null) {
            // An AsyncTask can be executed only once, so each miss needs a fresh task; the cache
            // passes itself as the task's single parameter.
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, this);
        }
        return drawable;
    }

    /**
     * Called from the task's worker thread; LruCache synchronizes its own methods.
     */
    void put(String path, BitmapDrawable drawable) {
        cache.put(path, drawable);
    }

}

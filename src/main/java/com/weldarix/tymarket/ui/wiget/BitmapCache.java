/*
 * A lazily created, process-wide singleton maps resource ids to soft references. getBitmap returns
 * the live bitmap or decodes the resource and replaces the entry. Both methods are synchronized,
 * so callers on different threads share one instance and one map.
 */
package com.weldarix.tymarket.ui.wiget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.lang.ref.SoftReference;
import java.util.HashMap;

/**
 * Decoded frames of the animation, kept by resource id so each one is decoded once. The memory
 * can be reclaimed, and a reclaimed frame is decoded again on its next use.
 */
public class BitmapCache {
    private static BitmapCache instance = null;

    private HashMap<Integer, SoftReference<Bitmap>> mCache = new HashMap<Integer, SoftReference<Bitmap>>();

    private BitmapCache() {
    }

    public static synchronized BitmapCache getInstance() {
        if (instance == null) {
            instance = new BitmapCache();
        }
        return instance;
    }

    public synchronized Bitmap getBitmap(int id, Context context) {
        SoftReference<Bitmap> ref = mCache.get(id);
        Bitmap bitmap = ref == null ? null : ref.get();
        // A missing entry and a cleared reference are handled the same way: the resource is
        // decoded again and overwrites the entry, so the map holds one key per id.
        if (bitmap == null) {
            // The context is used only to reach its resources; it is not stored.
            bitmap = BitmapFactory.decodeResource(context.getResources(), id);
            mCache.put(id, new SoftReference<Bitmap>(bitmap));
        }
        return bitmap;
    }
}

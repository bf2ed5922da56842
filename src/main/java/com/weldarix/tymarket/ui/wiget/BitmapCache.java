package com.weldarix.tymarket.ui.wiget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.lang.ref.SoftReference;
import java.util.HashMap;

/**
 * Bitmaps decoded from drawable resources, kept by resource id under soft references so that
 * replaying frames does not decode them again while memory allows.
 */
public class BitmapCache {

	private static BitmapCache mInstance;

	private final HashMap<Integer, SoftReference<Bitmap>> mBitmaps = new HashMap<Integer, SoftReference<Bitmap>>();

	private BitmapCache() {
	}

	public static synchronized BitmapCache getInstance() {
		if (mInstance == null) {
			mInstance = new BitmapCache();
		}
		return mInstance;
	}

	public synchronized Bitmap getBitmap(int resId, Context context) {
		SoftReference<Bitmap> ref = mBitmaps.get(resId);
		Bitmap bitmap = ref == null ? null : ref.get();
		if (bitmap == null || bitmap.isRecycled()) {
			bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
			mBitmaps.put(resId, new SoftReference<Bitmap>(bitmap));
		}
		return bitmap;
	}
}

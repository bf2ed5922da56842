/*
 * Keeps a per-activity cache of bitmaps, keyed either by raw resource id or by a bitmap's
 * hashCode. Each bitmap is held through a soft reference, so the garbage collector may reclaim it
 * when memory is low. Cleared references arrive on the queue q, and cleanCache removes their map
 * entries before each insertion. The map and queue are created in onCreate, so neither getBitmap
 * may be called earlier, and onDestroy empties the cache.
 */
package com.weldarix.tymarket.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.SoftReference;
import java.util.Hashtable;

public class BitmapCatchActivity extends BaseActivity
{
	private static final String TAG = "BitmapCatchActivity";
	private ReferenceQueue<Bitmap> q;
	private Hashtable<Integer, MySoftRef> hashRefs;

	/**
	 * Carries its map key, so a reference taken from the queue can find and remove its own entry.
	 */
	private class MySoftRef extends SoftReference<Bitmap> {

		private Integer key = 0;

		public MySoftRef(Bitmap r, ReferenceQueue<Bitmap> q, int key) {
			super(r, q);
			this.key = key;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		hashRefs = new Hashtable<Integer, MySoftRef>();
		q = new ReferenceQueue<Bitmap>();
	}

	/**
	 * 不用直接调用本方法，本方法只用在getBitmap方法中
	 */
	private void addCacheBitmap(Bitmap bme, Integer key) {
		cleanCache();// 清除垃圾引用	

		MySoftRef ref = new MySoftRef(bme, q, key);
		hashRefs.put(key, ref);
	}

	/**
	 * 根据资源id取得图片，资源id即该图片在缓存中的key值
	 * 
	 * @param resId
	 * @return Bitmap
	 */
	public Bitmap getBitmap(int resId, Context context) {
		// 缓存中是否有该图片
		Bitmap bitmap = null;
		if (hashRefs.containsKey(resId)) {
			MySoftRef ref = hashRefs.get(resId);
			// A cleared reference returns null here, which falls through to decoding again.
			bitmap = ref.get();
		}

		// 缓存中没有图片，则从资源中读取图片
		if (bitmap == null) {

			try {
				bitmap = BitmapFactory.decodeStream(context.getResources()
						.openRawResource(resId));
			} catch (OutOfMemoryError err) {
				// On out-of-memory the error is logged, bitmap stays null, and null is returned to
				// the caller.
				Log.e(TAG, "getBitmap, resId = " + resId
						+ ", OutOfMemoryError, error = " + err.toString());
			}

			// add to cache
			addCacheBitmap(bitmap, resId);
		}
		return bitmap;
	}

	/**
	 * 根据Bitmap取得图片，以该Bitmap的hashCode作为key值
	 * 
	 * @param bmp
	 * @return Bitmap
	 */
	public Bitmap getBitmap(Bitmap bmp) {
		// 缓存中是否有该图片

		if (bmp == null) {
			return null;
		}

		// The bitmap's hashCode is the key, so a different bitmap with the same hash returns the
		// cached one instead of bmp.
		int resId = bmp.hashCode();
		Bitmap bitmap = null;
		if (hashRefs.containsKey(resId)) {
			MySoftRef ref = hashRefs.get(resId);
			bitmap = ref.get();
		}

		// 缓存中没有图片，则缓存传入的图片
		if (bitmap == null) {	
			// add to cache
			bitmap = bmp;
			addCacheBitmap(bmp, resId);

		}
		return bitmap;
	}

	/**
	 * 清除引用
	 */
	private void cleanCache() {
		// 清除那些已经被回收的软应用
		MySoftRef ref = null;
		// poll does not block, so this only drains references already cleared and stops at an
		// empty queue.
		while ((ref = (MySoftRef) q.poll()) != null) {
			hashRefs.remove(ref.key);
		}
	}

	/**
	 * 清除Cache内的全部内容
	 */
	private void clearCache() {
		// Draining before clear stops stale references from lingering in the queue; the GC calls
		// only request collection.
		cleanCache();
		hashRefs.clear();
		System.gc();
		System.runFinalization();
	}

	@Override
	protected void onDestroy() 
	{
		clearCache();
		super.onDestroy();
	}
}

/*
 * Caches bitmaps per activity under string keys, using a resource id in decimal form or an image
 * identifier that BitmapUtil loads. Soft references let the collector reclaim bitmaps, and each
 * insertion first drains the reference queue to drop entries whose bitmaps are gone. Unlike the
 * integer-keyed cache, a bitmap is cached only after it loads without an out-of-memory error. On
 * onDestroy, every bitmap still held is passed to BitmapUtil.recycleBitmap before the map is
 * cleared, so bitmaps from getBitmap should not be drawn after the activity is destroyed.
 */
package com.weldarix.tymarket.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.weldarix.tymarket.util.BitmapUtil;
import com.weldarix.tymarket.util.LogUtil;
import com.weldarix.tymarket.util.StringUtil;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.SoftReference;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class BitmapCatchProActivity extends BaseActivity
{
	private static final String TAG = "BitmapCatchProActivity";
	private ReferenceQueue<Bitmap> q;
	private Hashtable<String, MySoftRef> hashRefs;

	/**
	 * The key is kept so cleanSoftCache can remove the map entry of a reference the collector has
	 * cleared.
	 */
	private class MySoftRef extends SoftReference<Bitmap> 
	{
		private String key = "";

		public MySoftRef(Bitmap r, ReferenceQueue<Bitmap> q, String strKey)
		{
			super(r, q);
			this.key = strKey;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		hashRefs = new Hashtable<String, MySoftRef>();
		q = new ReferenceQueue<Bitmap>();
	}

	/**
	 * 不用直接调用本方法，本方法只用在getBitmap方法中
	 */
	private void addCacheBitmap(Bitmap bme, String key) 
	{
		cleanSoftCache();// 清除垃圾引用	


		MySoftRef ref = new MySoftRef(bme, q, key);
		hashRefs.put(key, ref);
	}

	/**
	 * 根据资源id取得图片，资源id的字符串形式即该图片在缓存中的key值
	 * 
	 * @param resId
	 * @return Bitmap
	 */
	public Bitmap getBitmap(int resId, Context context) 
	{
		// 缓存中是否有该图片
		Bitmap bitmap = null;
		
		// Example: resource id 2130837504 becomes the key "2130837504"; both overloads share one
		// key space, so an image identifier with the same text would hit the same entry.
		String strImgId = String.valueOf(resId);
		
		if (hashRefs.containsKey(strImgId)) 
		{
			MySoftRef ref = hashRefs.get(strImgId);
			if(ref != null)
			{
				bitmap = ref.get();
			}
		}

		// 缓存中没有图片，则从资源中读取图片
		if (bitmap == null) {

			try {
				bitmap = BitmapFactory.decodeStream(context.getResources()
						.openRawResource(resId));

				// add to cache
				addCacheBitmap(bitmap, strImgId);
			} catch (OutOfMemoryError err) {
				LogUtil.e(TAG, "getBitmap, resId = " + resId
						+ ", OutOfMemoryError, error = " + err.toString());
			}

		}
		
		return bitmap;
	}

	/**
	 * 根据图片id取得图片，图片id即该图片在缓存中的key值
	 * 
	 * @param strImgId
	 * @return Bitmap
	 */
	public Bitmap getBitmap(final String strImgId) {
		// 缓存中是否有该图片

		if (StringUtil.isStringEmpty(strImgId)) 
		{
			return null;
		}

		Bitmap bitmap = null;
		
		//判断SoftBitmap是否存在
		if (hashRefs.containsKey(strImgId)) 
		{
			MySoftRef ref = hashRefs.get(strImgId);
			bitmap = ref.get(); 
		}
		
		
		// 缓存中没有图片，则从特定地址取图片
		if (bitmap == null) 
		{
			try
			{
				// On a miss, or when the soft reference has been cleared, the image is reloaded
				// through BitmapUtil and then cached.
				bitmap = BitmapUtil.getInstance().loadBitmap(strImgId);
				//add to cache
				addCacheBitmap(bitmap, strImgId);
			}
			catch (OutOfMemoryError err) 
			{
				LogUtil.e(TAG, "getBitmap, imgId = " + strImgId
						+ ", OutOfMemoryError, error = " + err.toString());
			}
		}

		return bitmap; 
	}
	
	

	/**
	 * 清除软引用
	 */
	private void cleanSoftCache() 
	{
		// 清除那些已经被回收的软应用
		MySoftRef ref = null;
		// Removes only entries whose references the collector has already queued; live entries
		// stay.
		while ((ref = (MySoftRef) q.poll()) != null) 
		{
			hashRefs.remove(ref.key);
		}
	}

	/**
	 * 清除Cache内的全部内容
	 */
	private void clearCache() 
	{
		cleanSoftCache();

		// Drained first, so the loop below only sees entries whose references may still hold a
		// bitmap.
		Set<Map.Entry<String, BitmapCatchProActivity.MySoftRef>> softSet = hashRefs.entrySet();
		
		if(softSet != null)
		{
			Iterator<Map.Entry<String, BitmapCatchProActivity.MySoftRef>> iter = softSet.iterator();
			while(iter != null && iter.hasNext()) 
			{
				Map.Entry<String, BitmapCatchProActivity.MySoftRef> entry = iter.next();
				MySoftRef vref = entry.getValue();
				Bitmap val = vref.get();
				// Recycled while the map still holds the references, then all entries are dropped
				// at once.
				BitmapUtil.getInstance().recycleBitmap(val);
			}
			
			hashRefs.clear();
			System.gc();
			System.runFinalization();
		}
	}

	@Override
	protected void onDestroy() 
	{
		clearCache();
		super.onDestroy();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
}

/*
 * Loads, scales, saves and frees Android bitmaps for the user photo and for cached pictures, all
 * stored as "<id>.temp" files in the directories FileUtil provides. One shared instance from
 * getInstance serves all callers. The user photo is kept under a fixed id in the persistent
 * directory, while pictures tied to an HTTP path are saved in the temp directory under a hash plus
 * a size suffix. On read, loadBitmap can first read only the image bounds, derive a sample size
 * from the width and height written in the id, and then decode a smaller bitmap. Every save writes
 * JPEG at quality 100.
 */
package com.weldarix.tymarket.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.widget.ImageView;

import com.weldarix.tymarket.R;
import com.weldarix.tymarket.TyMarketApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 图片操作类的实现
 */
public class BitmapUtil {
    private static final String TAG = "BitmapUtil";
    
    /** 最大图片像素数 */
    public static final long MAX_BITMAP_SIZE = 200 * 1024;
    
    private static BitmapUtil instance = null;
    /**
     * File name stem of the user photo; loadBitmap(String) also checks for it so that this id is
     * read without sampling.
     */
    private static final String USER_PHOTO_IMAGE_ID = "userphoto";
    /**
     * Avatar resources chosen by index in loadPhotoBitmap(int) and loadBitmap2File; valid indexes
     * run from 0 to 11.
     */
    public int[] defaultPhotoTable = { R.drawable.avatar_01, R.drawable.avatar_02, R.drawable.avatar_03,
            R.drawable.avatar_04, R.drawable.avatar_05, R.drawable.avatar_06, R.drawable.avatar_07,
            R.drawable.avatar_08, R.drawable.avatar_09, R.drawable.avatar_10, R.drawable.avatar_11,
            R.drawable.avatar_12 };

    /**
     * Creates the object on the first call; later calls return that same object.
     */
    public static BitmapUtil getInstance() {
        if (instance == null) {
            instance = new BitmapUtil();
        }
        return instance;
    }

    private BitmapUtil() {
    }

    /**
     * imageview 回收
     * 
     * @param imageView
     * @info
     */
    public void recycleImageViewBitmap(ImageView imageView) {
        // The view's drawable must be a BitmapDrawable or null; any other Drawable type makes this
        // cast throw ClassCastException.
        BitmapDrawable tempBitmapDrawable = (BitmapDrawable) imageView.getDrawable();
        if (tempBitmapDrawable == null) {
            return;
        }
        Bitmap tempBitmap = tempBitmapDrawable.getBitmap();
        recycleBitmap(tempBitmap);
    }

    /**
     * bitmap 回收
     * 
     * @info
     */
    public void recycleBitmap(Bitmap tempBitmap) {
        // Skipping null or already recycled bitmaps makes repeated calls on the same bitmap do
        // nothing.
        if (tempBitmap != null && !tempBitmap.isRecycled()) {
            tempBitmap.recycle();
        }
    }

    /**
     * <p>
     * 获得用户头像图片resource资源
     * </p>
     * 
     * @return Bitmap
     * @info
     */
    public Bitmap loadPhotoBitmap() {
        Bitmap bitmap = null;
        try {
            // Decodes the saved user photo at full size, without the bounds pass; a missing file
            // yields null from decodeFile.
            bitmap = loadBitmap(FileUtil.getPersistendCacheDirPath(), USER_PHOTO_IMAGE_ID, false);
        } catch (OutOfMemoryError e) {
            // Out-of-memory is logged and the method returns null instead of propagating the
            // error.
            LogUtil.e(TAG, "loadPhotoBitmap, OutOfMemoryError, e=" + e.toString());
        }
        return bitmap;
    }

    /**
     * <p>
     * 根据下标获得默认的用户头像图片resource资源
     * </p>
     * 
     * @param index
     * @return Bitmap
     * @info
     */
    public Bitmap loadPhotoBitmap(int index) {
        Bitmap bitmap = null;
        try {
            // An index outside 0..11 throws here, is caught below, and the method returns null.
            int id = defaultPhotoTable[index];
            InputStream is = TyMarketApplication.mContext.getResources().openRawResource(id);
            bitmap = BitmapFactory.decodeStream(is);
        } catch (Exception e) {
            LogUtil.e(TAG, "loadPhotoBitmap, index = "+ index+", e = " + e);
        } catch (OutOfMemoryError e) {
            LogUtil.e(TAG, "loadPhotoBitmap, OutOfMemoryError, index = "+ index+", e=" + e.toString());
        }
        return bitmap;
    }

    /**
     * <p>
     * 保存用户头像图片，返回保存路径
     * </p>
     * 
     * @param bitmap
     * @return String
     * @info
     */
    public String saveUserPhoto(Bitmap bitmap) {
        // The user photo always goes to "userphoto.temp" in the persistent directory, the same
        // file loadPhotoBitmap() reads.
        String path = FileUtil.getPersistendCacheDirPath() + USER_PHOTO_IMAGE_ID + ".temp";
        try {
            // 删除以前的文件
            File file = new File(path);
            if (file.exists()) {
                file.delete();
            }
            // Returns the path only when compress reports success; a null bitmap throws inside
            // saveBitmap2file, and the catch below turns that into an empty string.
            if (BitmapUtil.getInstance().saveBitmap2file(bitmap, path)) {
                return path;
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "saveUserPhoto, e=" + e.toString());
        }
        // An empty string, not null, is the failure value callers receive.
        return "";
    }

    /**
     * <p>
     * 删除保存的用户头像图片
     * </p>
     * 
     * @return boolean
     * @info
     */
    public boolean deleteUserPhoto() {
        String path = FileUtil.getPersistendCacheDirPath() + USER_PHOTO_IMAGE_ID + ".temp";
        try {
            File file = new File(path);
            // 删除以前的文件
            if (file.exists()) {
                file.delete();
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "deleteUserPhoto, e=" + e.toString());
            return false;
        }
        // The boolean from File.delete is not checked, so true means only that no exception was
        // thrown.
        return true;
    }

    /**
     * <p>
     * 保存默认的用户头像图片，返回保存路径
     * </p>
     * 
     * @param index
     * @return String
     * @info
     */
    public String saveUserPhoto(int index) {
        // If decoding the default avatar fails, bitmap is null and saveUserPhoto(Bitmap) returns
        // an empty string.
        Bitmap bitmap = loadPhotoBitmap(index);
        return saveUserPhoto(bitmap);
    }

    /**
     * <p>
     * 加载用户头像图片，存放到指定目录下，然后返回指定名称
     * </p>
     * 
     * @param pathIndex
     * @param imgId
     * @return String
     * @info
     */
    public String loadBitmap2File(String pathIndex, String imgId) {
        // With no index there is nothing to copy, so the id is emptied to report failure.
        if (StringUtil.isStringEmpty(pathIndex)) {
            imgId = "";
        } else {
            InputStream is = null;
            try {
                // pathIndex is a decimal index into defaultPhotoTable, so "3" selects the fourth
                // avatar; a non-number or out-of-range index leaves is null.
                int index = Integer.parseInt(pathIndex);
                int id = defaultPhotoTable[index];
                is = TyMarketApplication.mContext.getResources().openRawResource(id);
            } catch (Exception e) {
                LogUtil.e(TAG, "loadPhotoBitmap2File, pathIndex = " + pathIndex + ", e = " + e);
            } catch (OutOfMemoryError e) {
                LogUtil.e(TAG, "loadPhotoBitmap2File, OutOfMemoryError, pathIndex = " + pathIndex + ", e=" + e.toString());
            }
            if (is == null) {
                try {
                    is = TyMarketApplication.mContext.getResources().openRawResource(0);
                } catch (Exception e) {
                }
            }
            // The raw resource bytes are copied unchanged into "<imgId>.temp" in the temp
            // directory; on any failure the id is emptied so callers do not look for a file that
            // was not written.
            if (is == null || !FileUtil.inputStream2File(is, FileUtil.getCacheDirPath(), imgId)) {
                imgId = "";
            }
        }
        return imgId;
    }

    /**
     * <p>
     * 获得缩放后的图片
     * </p>
     * 
     * @param imgId
     * @return Bitmap
     * @info
     */
    public Bitmap loadBitmap(String imgId) {
        // Both branches read from the temp directory; only the user photo id skips the
        // bounds-and-sample path.
        if (USER_PHOTO_IMAGE_ID.equals(imgId)) {
            return loadBitmap(FileUtil.getCacheDirPath(), imgId, false);
        } else {
            return loadBitmap(FileUtil.getCacheDirPath(), imgId, true);
        }

    }

    /**
     * <p>
     * 加载图片
     * </p>
     * @param cacheDirPath 缓存路径
     * @param imgId 图片id
     * @param needZoom 是否需要缩放
     * @return
     * @info
     */
    private Bitmap loadBitmap(String cacheDirPath, String imgId, boolean needZoom) {
        Bitmap bitmap = null;
        // An empty id returns null before any file access.
        if (StringUtil.isStringEmpty(imgId)) {
            return null;
        }
        String path = cacheDirPath + imgId + ".temp";
        try {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inPurgeable = true;
            opts.inInputShareable = true;
            if (needZoom) {
                // step1: 获取图片的宽高,但是此时还没有加载图片到内存中.
                opts.inJustDecodeBounds = true;
                // With inJustDecodeBounds set, this call only fills outWidth and outHeight and
                // returns no bitmap.
                BitmapFactory.decodeFile(path, opts);
                // Step 2: 根据显示规则，获取合适的样本大小
                int sampleSize = 1;
                // Any parse failure, such as an id with no height part, falls into the empty catch
                // and keeps a sample size of 1.
                try {
                    // For an id like "abc_300_200" the text after the first underscore is
                    // "300_200", giving width 300 and height 200; an id without an underscore
                    // keeps sampleSize at 1.
                    int index1 = imgId.indexOf("_");
                    int index2 = imgId.length();
                    if (index1 > -1 && index1 < index2) {
                        String dpis = imgId.substring(index1 + 1, index2);
                        String dpiParts[] = dpis.split("_");
                        int width = Integer.parseInt(dpiParts[0]);
                        int height = Integer.parseInt(dpiParts[1]);
                        // 需要去读取对应的图片的宽高。
                        sampleSize = getSimpleSize(opts, width, height);
                    }
                } catch (Exception e) {
                }
                // Step 3： 加载到内存中
                opts.inSampleSize = sampleSize;
                // Must be cleared, otherwise the decode below would again return only the bounds.
                opts.inJustDecodeBounds = false;
            }
            // When needZoom is false this decodes at full size with the same purgeable options.
            bitmap = BitmapFactory.decodeFile(path, opts);
        } catch (Exception e) {
            LogUtil.e(TAG, "loadBitmap, path = "+path+", e = " + e);
        } 
        return bitmap;
    }

    /**
     * @param bitmap
     * @return byte[]
     * @Description: 将bitmap转为byte[]
     */
    public byte[] Bitmap2Bytes(Bitmap bitmap) {
        try {
            // A null bitmap throws on compress, is logged, and the method returns null.
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            return baos.toByteArray();
        } catch (Exception e) {
            LogUtil.e(TAG, "Bitmap2Bytes e = " + e.toString());
        }
        return null;
    }

    /**
     * 返回bitmap的大小
     * @param bitmap
     * @return int
     * @info
     */
    public int getBitmapSize(Bitmap bitmap) {
        int size = 0;
        if (bitmap != null) {
            // The size is the length of the JPEG encoding at quality 100, not the memory the
            // bitmap's pixels use.
            byte[] temp = Bitmap2Bytes(bitmap);
            if (temp != null) {
                size = temp.length;
            }
        }
        return size;
    }

    /**
     * @param byteArray
     * @return Bitmap
     * @Description: 将byte数组转为bitmap
     */
    public Bitmap Bytes2Bimap(byte[] byteArray) {
        // A null array throws NullPointerException here; an empty array returns null.
        if (byteArray.length != 0) {
            return BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
        }
        return null;
    }

    /**
     * @param bmp
     * @param filename
     * @return boolean save success
     * @Description 保存bitmap到文件,格式是jpg格式
     */
    public boolean saveBitmap2file(Bitmap bmp, String filename) {
        Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
        int quality = 100;
        OutputStream stream = null;
        try {
            stream = new FileOutputStream(filename);
        } catch (FileNotFoundException e) {
        }
        try {
            // Returns compress's own success flag; the finally block closes the file whether or
            // not compression succeeded.
            return bmp.compress(format, quality, stream);
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * <p>
     * 获得bitmap图片的合适的缩放大小
     * </p>
     * @param options 图片的原始宽高信息
     * @param width 需要的最大宽度
     * @param height 需要的最大高度
     * @return int
     * @info
     */
    private int getSimpleSize(BitmapFactory.Options options, int width, int height) {
        // 获取实现的宽高
        double w = options.outWidth;
        double h = options.outHeight;
        // 计算缩放的大小.
        int candidateW = (int) Math.ceil(w / (double) width);
        int candidateH = (int) Math.ceil(h / (double) height);
        // The larger ratio wins so that both sides fit: a 1000x800 image against limits of 300x300
        // gives ceil(3.33)=4 and ceil(2.67)=3, so candidate is 4.
        int candidate = Math.max(candidateW, candidateH);
        // 如果candidate==1,说明不需要压缩
        if (candidate <= 8) {
            // Up to 8 the factor is rounded up to a power of two: 3 becomes 4, 5 becomes 8, and 0
            // or 1 stay 1.
            int n = 1;
            while (n < candidate) {
                n <<= 1;
            }
            return n;
        }
        // Above 8 the factor is rounded up to a multiple of 8: 10 gives (10 - 1 + 8) / 8 * 8 = 16,
        // and 16 stays 16.
        return (candidate - 1 + 8) / 8 * 8;
    }

    /**
     * <p>
     * 保存图片，返回名称
     * </p>
     * @param mContext
     * @param bitmap
     * @param httpPath
     * @return String
     * @info
     */
    public String saveUploadPicture(Context mContext, Bitmap bitmap, String httpPath) {
        String imgId = "";
        try {
            // The name is a hash of httpPath, an underscore, then the part
            // DeviceUtil.filterNetPicDpi returns, which is the layout loadBitmap splits after the
            // first underscore.
            imgId = DeviceUtil.filterNetPicDpi(mContext, httpPath);
            imgId = DES.getMD5(httpPath) + "_" + imgId;
            String uri = FileUtil.getCacheDirPath() + imgId + ".temp";
            // The save result is ignored, so the id is returned even when writing fails.
            getInstance().saveBitmap2file(bitmap, uri);
        } catch (Exception e) {
            // After an exception, whatever id was built so far, possibly empty, is returned.
            LogUtil.e(TAG, "saveUploadPicture, e = " + e.toString());
        }
        return imgId;
    }
    
    /**
     * <p>
     * 获得缩放后的图片
     * </p>
     * @param path 路径
     * @return
     * @info
     */
    public Bitmap getResizeBitmap(String path) {
        Bitmap bitmap = null;
        File file = new File(path);
        // A missing file returns null without decoding.
        if (file.exists()) {
            // 只是用来获取图片信息
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            // Bounds-only pass that fills outWidth and outHeight.
            BitmapFactory.decodeFile(path, opts);
            opts.inJustDecodeBounds = false;
            opts.inInputShareable = true;
            opts.inPurgeable = true;
            // 像素总数超过上限时，按宽高比例计算缩放因子
            if (opts.outHeight * opts.outWidth > MAX_BITMAP_SIZE) {
                // Solves for the width that keeps the aspect ratio at MAX_BITMAP_SIZE (204800)
                // pixels: for 2000x1600, width = sqrt(2000*204800/1600) ≈ 506, so inSampleSize =
                // (int)(2000/506) = 3.
                double width = Math.sqrt(opts.outWidth * MAX_BITMAP_SIZE / opts.outHeight);
                opts.inSampleSize = (int) (opts.outWidth / width);
                Log.e("resizer", "width = " + width);
                Log.e("resizer", "opts.outWidth = " + opts.outWidth);
            } else {
                // Images of at most 204800 pixels are decoded at full size.
                opts.inSampleSize = 1;
            }
            Log.e("resizer", "opts.inSampleSize = " + opts.inSampleSize);
            try {
                // 真正实现加载图片
                bitmap = BitmapFactory.decodeFile(path, opts);
            } catch (OutOfMemoryError e) {
                // Out-of-memory during the real decode is printed and the method returns null.
                e.printStackTrace();
                bitmap = null;
            }
        }
        return bitmap;
    }
}

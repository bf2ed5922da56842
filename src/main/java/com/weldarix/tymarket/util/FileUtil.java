/*
 * Provides static file helpers for the app's caches: building and creating the temp and persistent
 * directories under the app cache directory, copying streams into "<id>.temp" files, and deleting
 * or measuring those files. The two directory getters return paths ending in "/", so callers
 * append an id and ".temp" directly, the same naming BitmapUtil uses. Several methods log or
 * swallow exceptions and report failure through a boolean or an empty string instead of throwing.
 */
package com.weldarix.tymarket.util;

import android.os.Environment;
import android.util.Log;

import com.weldarix.tymarket.TyMarketApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class FileUtil {
	public static final String TAG = "FileUtil";
	
	public static boolean checkFileExist(String path) {
		File f = new File(path);
		return f.exists();
	}
	
	/**
	 * Turns String.hashCode into a non-negative decimal string: a negative hash is reread as an
	 * unsigned 32-bit value, so -1 becomes "4294967295"; null input gives null.
	 */
	public static String hashCode(String in) {
		if(in==null) {
			return null;
		}
        int res = in.hashCode();
        if(res<0) {
            long rs = 0;
            // Casting to long before the first shift keeps the top byte from making rs negative;
            // the lower three bytes fit in an int.
            rs = (long) ((res>>>24)&0xFF)<<24;
            rs |= ((res>>>16)&0xFF)<<16;
            rs |= ((res>>>8)&0xFF)<<8;
            rs |= (res&0xFF);
            return String.valueOf(rs);
        } else {
            return String.valueOf(res);
        }
    }
	
	public static void rename(String oldPath, String newPath) {
		File f = new File(newPath);
		// When newPath already exists the old file is only deleted, so the existing target is kept
		// rather than replaced.
		if(f.exists()) {
			new File(oldPath).delete();
		} else {
			new File(oldPath).renameTo(f);
		}
	}
	
	public static void delete(String path) {
		File f = new File(path);
		if(f.exists()) {
			f.delete();
		}
	}
	
	public static void deleteChach(String tokenName)
	{
		// Targets "/osa/config/<tokenName>" on external storage.
		File destTmpFile = new File(Environment
				.getExternalStorageDirectory().getAbsoluteFile()
				+ "/osa/config/" + tokenName);
		FileWriter wr = null;
		try {
			// Opening a FileWriter creates the file if missing and empties it, so the token file
			// is left empty rather than removed.
			wr = new FileWriter(destTmpFile);
			wr.write("");
			wr.flush();

			Log.i("FileUtil", "token清除了 "
					+ destTmpFile.getAbsolutePath());
		} catch (Exception e) {
			Log.e("FileUtil", "deleteCache " + e);
			e.printStackTrace();
		} finally {
			if (wr != null) {
				try {
					wr.close();
				} catch (IOException e) {
				}
			}
		}
	}
	
	public static boolean inputStream2File(InputStream is, String cacheDirPath, String imgId) {
		boolean result = false;
		// A null stream returns false without creating a file.
		if(is == null) {
			return result;
		}
		OutputStream os = null;
        try {
        	File file = new File(cacheDirPath + imgId + ".temp");
            // Any existing content at this path is overwritten.
            os = new FileOutputStream(file);
            byte[] buffer = new byte[1024];
            int len = 0;
            // Copies in 1 KB chunks until read returns -1; only the output stream is closed here,
            // so the input stream stays the caller's to close.
            while ((len = is.read(buffer)) != -1) {
                os.write(buffer, 0, len);
            }
            result = true;
        } catch (Exception e) {
        	LogUtil.e(TAG, "inputStream2File, e="+e.toString());
        } finally {
        	if(os != null) {
	            try {
	                os.close();
	            } catch (IOException e) {
	            	LogUtil.e(TAG, "inputStream2File, os close, e="+e.toString());
	            }
        	}
        }
        return result;
	}
	
	/**
	 * <p>
	 * 获得缓存目录地址，如果不存在则新建之
	 * </p>
	 *
	 * @return String
	 * @info
	 */
	public static String getCacheDirPath(){
	    StringBuffer sb = new StringBuffer();
	    // Resolves to "<app cache dir>/temp/".
	    sb.append(TyMarketApplication.mContext.getCacheDir().getAbsolutePath());
	    sb.append("/");
	    sb.append("temp/");
	    String path = "";
	    try {
            File dirFile = new File(sb.toString());
            if (!dirFile.exists()) {
                // mkdirs also creates any missing parent directories.
                dirFile.mkdirs();
            }
        }catch(Exception e){
	        // On an exception the caller gets an empty string instead of the directory path.
	        return path;
	    }
	    path = sb.toString();
	    return path;
	}

	/**
	 * <p>
	 * 获得持久缓存目录地址，如果不存在则新建之
	 * </p>
	 *
	 * @return String
	 * @info
	 */
	public static String getPersistendCacheDirPath(){
	    StringBuffer sb = new StringBuffer();
		sb.append(TyMarketApplication.mContext.getCacheDir().getAbsolutePath());
	    sb.append("/");
	    sb.append("persist/");
	    String path = "";
	    try {
            File dirFile = new File(sb.toString());
            if (!dirFile.exists()) {
                // mkdir creates only the last level, unlike the mkdirs call in getCacheDirPath.
                dirFile.mkdir();
            }
        }catch(Exception e){
	        return path;
	    }
	    path = sb.toString();
	    return path;
	}
	
	
    /**
     * <p>
     * 批量删除缓存图片文件
     * </p>
     * @param cacheDirPath 缓存文件路径
     * @param imgIdList 需要删除的图片id列表
     * @return boolean
     * @info
     */
    public static boolean deleteCacheFiles(String cacheDirPath, ArrayList<String> imgIdList) {
        boolean result = true;
        // An empty directory path or a null list returns false without deleting anything.
        if(StringUtil.isStringEmpty(cacheDirPath) || imgIdList == null) {
            result = false;
        } else {
            try {
                File dir = new File(cacheDirPath);
                if(dir.exists()) {
                    File file = null;
                    for(String imgId : imgIdList) {
                        // Each id maps to "<id>.temp"; ids with no file are skipped, and a missing
                        // directory still returns true.
                        file = new File(cacheDirPath+imgId+".temp");
                        if(file.exists()) {
                            file.delete();
                        }
                    }
                }
            } catch(Exception e) {
                result = false;
                Log.e(TAG, "deleteCacheFiles(), e="+e.toString());
            }
        }
        return result;
    }
    
    /**
     * <p>
     * 删除所有缓存图片文件
     *</p>
     * @return boolean
     * @info
     */
    public static boolean deleteAllCacheFiles() {
        String cacheDirPath = getCacheDirPath();
        try {
            File dir = new File(cacheDirPath);
            if(dir.exists()) {
                File[] files = dir.listFiles();
                // If listFiles returns null, reading its length throws and the catch returns
                // false.
                for(int i = 0; i < files.length; i++) {
                    files[i].delete();
                }
            }
        } catch(Exception e) {
            Log.e(TAG, "deleteAllCacheFiles(), e="+e.toString());
            return false;
        }
        return true;
    }
    
    /**
	 * <p>
	 * 检查缓存文件大小是否要清理缓存文件
	 * </p>
	 *
	 * @return boolean
	 * @info
	 */
	public static boolean needClearCacheFile() {
	    // Threshold is 4 * 1024 * 1024 = 4194304 bytes.
	    long max = 4 * 1024 * 1024;
	    long currSize = 0;
	    try {
	    File dir = new File(getCacheDirPath());
        // Sums only files directly in the temp directory; an exception keeps the partial sum, so
        // the check may then report false.
        for(File file:dir.listFiles()) {
            currSize += file.length();
        }
	    }catch(Exception e){
	    	
	    }
        return currSize >= max;
	}
	   
}

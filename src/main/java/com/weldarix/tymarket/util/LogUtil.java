/*
 * Thin wrappers over android.util.Log, one per level, that print only when
 * TymarketConfig.SHOW_DEBUG_LOG is true, so callers need no flag check of their own.
 */
package com.weldarix.tymarket.util;

import android.util.Log;

import com.weldarix.tymarket.TymarketConfig;

public class LogUtil {
	public static void v(String tag, String msg) {
		if(TymarketConfig.SHOW_DEBUG_LOG)
			Log.v(tag, msg);
	}
	public static void i(String tag, String msg) {
		if(TymarketConfig.SHOW_DEBUG_LOG)
			Log.i(tag, msg);
    }
    public static void w(String tag, String msg) {
    	if(TymarketConfig.SHOW_DEBUG_LOG)
    		Log.w(tag, msg);
    }
    public static void d(String tag, String msg) {
    	if(TymarketConfig.SHOW_DEBUG_LOG)
    		Log.d(tag, msg);
    }
    public static void e(String tag, String msg) {
    	if(TymarketConfig.SHOW_DEBUG_LOG)
    		Log.e(tag, msg);
    }
}

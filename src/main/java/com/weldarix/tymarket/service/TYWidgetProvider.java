/*
 * Forwards the system's widget update and delete callbacks to WigetService as started-service
 * intents. Each intent is tagged with its own action string and carries the affected widget ids.
 */
package com.weldarix.tymarket.service;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;

import com.weldarix.tymarket.util.LogUtil;

/**
 * 桌面小部件: hands the system's update and delete calls to WigetService, which fetches the
 * products (protocol 16) and fills res/layout/tymarket_wiget.
 */
public class TYWidgetProvider extends AppWidgetProvider {
	public static final String TAG = "TYWidgetProvider";

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		LogUtil.i(TAG, "onUpdate");
		startWigetService(context, "com.weldarix.tymarket.action.WigetServiceUpdate", appWidgetIds);
	}

	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		LogUtil.i(TAG, "onDeleted");
		startWigetService(context, "com.weldarix.tymarket.action.WigetServiceDeleted", appWidgetIds);
	}

	/**
	 * Both callbacks share this path and differ only in the action string; the id array from the
	 * system goes under the key "WidgetIds" unchanged.
	 */
	private void startWigetService(Context context, String action, int[] appWidgetIds){
		Intent intent = new Intent(context, WigetService.class);
		intent.setAction(action);
		intent.putExtra("WidgetIds", appWidgetIds);
		context.startService(intent);
	}
}

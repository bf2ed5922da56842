/*
 * Posts a status-bar notification for a PushMessage and cancels it later by id.
 * showMessageNotification skips type-5 messages without a URL, builds the notification through
 * getImageNotification and uses the message's hashCode as the id it returns; that same value is
 * what cancelNotification expects. The NotificationManager is kept in a static field filled on
 * first use by either public method.
 */
package com.weldarix.tymarket.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.RemoteViews;

import com.weldarix.tymarket.R;
import com.weldarix.tymarket.protocol.model.element.PushMessage;
import com.weldarix.tymarket.ui.TyMarkeSplashAct;

public class NotificationUtil {
	private static NotificationManager nm = null;
	/**
	 * 带有图片的消息通知
	 * 
	 * @param context
	 * @param model
	 * @return
	 */
	private static Notification getImageNotification(Context context, PushMessage model) {

		Notification notification = new Notification(R.drawable.icon, "", System.currentTimeMillis());
		RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.notification_image);
		rv.setTextViewText(R.id.notification_title, model.getMsg());
		notification.contentView = rv;
		Intent notificationIntent = new Intent();
		// Type 5 opens the message URL in whatever handles ACTION_VIEW; every other type opens the
		// splash screen with the product id, type and a fixed area tag as extras.
		if (model.getType() == 5) {// 当 Type=5
									// 的时候,在状态栏点击消息后回到浏览器处理,
			notificationIntent = new Intent(Intent.ACTION_VIEW);
			Uri content_url = Uri.parse(model.getUrl());
			notificationIntent.setData(content_url);
		} else {
			notificationIntent.setClass(context, TyMarkeSplashAct.class);
			notificationIntent.setAction("com.weldarix.tymarket.action.NOTIFICATION");
			notificationIntent.putExtra("Product_pid", model.getId());
			notificationIntent.putExtra("Product_type", model.getType());
			notificationIntent.putExtra("Favorite_area", "5-1");
		}
		// 定义PendingIntent对象. The notification id as request code gives each message its own
		// PendingIntent; with one shared code every tap would open the first message's product.
		PendingIntent contentIntent = PendingIntent.getActivity(context, model.hashCode(), notificationIntent, 0);
		notification.contentIntent = contentIntent;
		notification.defaults = Notification.DEFAULT_ALL;
		notification.flags |=Notification.FLAG_AUTO_CANCEL;
		return notification;
	}

	/**
	 * 显示消息通知栏
	 * 
	 * @return 通知栏的标记
	 */
	public static int showMessageNotification(Context context, PushMessage model) {
		// -1 tells the caller nothing was shown: a null message, or a type-5 message with an empty
		// or blank URL.
		int flagID = -1 ;
		if( model != null){
			if(model.getType() != 5 || !StringUtil.isStringEmpty(model.getUrl()) ){
				nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
				Notification notification = getImageNotification(context, model);
				nm.notify(model.hashCode(), notification);
				flagID = model.hashCode();
			}
		}
		return flagID ;
	}

	/**
	 * 点击消后后，取消消息通知栏。
	 */
	public static void cancelNotification(Context context, int notificationId) {
		// cancelNotification can be called before any notification was shown, so the manager is
		// fetched here if still unset.
		if(nm == null)
			nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancel(notificationId);
	}
	
}

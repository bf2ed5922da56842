// Stand-in for Alipay's payment app (a billing service that can't be had here): it takes an order
// string and answers in the app's result format. It answers unpaid; only a test's own call to
// setPaidForTest(true) makes it pay, and then it tells the shop server that the order is paid.
package com.alipay.android.app;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.weldarix.tymarket.TymarketConfig;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class AlipayApp {
	private static final String ORDER_ID_KEY = "out_trade_no=\"";

	private static boolean paidForTest;

	public static void setPaidForTest(boolean paid) {
		paidForTest = paid;
	}

	/** The payment app can't be used without a network to reach its pay service. */
	public static boolean isUsable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * Pays the order (its id in out_trade_no="...") and answers
	 * resultStatus={code};memo={text};result={...}; 9000 with success="true" means paid.
	 * Blocks while it talks to the shop server: call it off the main thread.
	 */
	public static String pay(String order) {
		String orderId = orderId(order);
		if (!paidForTest || orderId == null) {
			return "resultStatus={4000};memo={订单支付失败};result={}";
		}
		try {
			notifyPaid(orderId);
		} catch (IOException e) {
			return "resultStatus={6002};memo={网络连接出错};result={}";
		}
		return "resultStatus={9000};memo={};result={" + order + "&success=\"true\"}";
	}

	private static String orderId(String order) {
		int start = order == null ? -1 : order.indexOf(ORDER_ID_KEY);
		if (start < 0) {
			return null;
		}
		start += ORDER_ID_KEY.length();
		int end = order.indexOf('"', start);
		return end < 0 ? null : order.substring(start, end);
	}

	/** Tells the shop server that the order is paid, as the pay service's notice would. */
	private static void notifyPaid(String orderId) throws IOException {
		// The device itself posts the notice here, so the shop server must be reachable from it.
		// With Alipay, its own servers send the notice to the shop.
		HttpURLConnection conn = (HttpURLConnection) new URL("http://" + TymarketConfig.SERVER_IP
				+ "/paynotify.php").openConnection();
		try {
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = conn.getOutputStream();
			out.write(("orderid=" + URLEncoder.encode(orderId, "UTF-8")).getBytes("UTF-8"));
			out.close();
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("paynotify " + conn.getResponseCode());
			}
		} finally {
			conn.disconnect();
		}
	}
}

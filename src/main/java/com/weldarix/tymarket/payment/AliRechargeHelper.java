/*
 * Runs one Alipay payment call on a new background thread and passes the result string back
 * through a Handler the caller supplies.
 */
package com.weldarix.tymarket.payment;

import android.app.Activity;
import android.os.Handler;

import com.alipay.android.app.AlipayApp;

/**
 * 把订单交给支付宝支付程序
 */
public class AliRechargeHelper {

	/**
	 * Hands the order to Alipay's payment app off the main thread; its result string comes back
	 * on the handler as msg.obj with msg.what set to what.
	 */
	public void pay(final String order, final Handler handler, final int what, Activity activity) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				String result = AlipayApp.pay(order);
				// obtainMessage takes a Message from the pool, and the handler's own thread
				// handles it, not this worker thread.
				handler.sendMessage(handler.obtainMessage(what, result));
			}
		}).start();
	}
}

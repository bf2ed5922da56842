/*
 * Checks through AlipayApp.isUsable whether Alipay's payment app can be used, and shows the user a
 * long toast when it can't.
 */
package com.weldarix.tymarket.payment;

import android.app.Activity;
import android.widget.Toast;

import com.alipay.android.app.AlipayApp;
import com.weldarix.tymarket.ui.PaymentActivity;

/**
 * 检测支付宝支付程序是否可用
 */
public class AliPayUtil {

	/**
	 * When Alipay's payment app can't be used, the caller's wait ends here: PaymentActivity
	 * closes as RESULT_ERRROR_INSTALL_ALIPAY.
	 */
	public boolean detectMobile_sp(Activity activity) {
		boolean usable = AlipayApp.isUsable(activity);
		if (!usable) {
			Toast.makeText(activity, "支付宝支付暂不可用", Toast.LENGTH_LONG).show();
			// Other activities get only the toast and the false return, so they must handle the
			// failure themselves.
			if (activity instanceof PaymentActivity) {
				((PaymentActivity) activity).processFaided(PaymentActivity.RESULT_ERRROR_INSTALL_ALIPAY);
			}
		}
		return usable;
	}
}

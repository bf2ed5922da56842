// Stand-in for the UnionPay mobile payment SDK (a billing service that can't be had here): only the
// member PaymentActivity calls.
package com.unionpay.upomp.bypay.util;

public class Utils {
	/** The merchant app the pay screen hands its result back to. */
	static String packageName;

	public static void setPackageName(String name) {
		packageName = name;
	}
}

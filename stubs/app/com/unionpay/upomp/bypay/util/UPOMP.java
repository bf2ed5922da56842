// Stand-in for the UnionPay mobile payment SDK (a billing service that can't be had here): only the
// members PaymentActivity calls. UnionPay's pay screen can't be had either, so no payment is ever
// made: each session begun by init() ends with a result whose respCode is not 0000.
package com.unionpay.upomp.bypay.util;

public class UPOMP {
	private static final String RESP_NOT_PAID = "9999";

	/** The result of the last session, kept until the merchant app reads and clears it. */
	private static String payResult;

	/** Begins a pay session for the merchant app set through Utils.setPackageName. */
	public static void init() {
		payResult = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><upomp application=\"" + Utils.packageName
				+ "\"><respCode>" + RESP_NOT_PAID + "</respCode><respDesc>未支付</respDesc></upomp>";
	}

	/** The result XML of the last session, or null when none waits. */
	public static String getPayResult() {
		return payResult;
	}

	/** Clears the result once the merchant app has read it. */
	public static void setPayResult() {
		payResult = null;
	}
}

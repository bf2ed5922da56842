/*
 * Holds one unpaid order from a reply. It has the same fields as OrderInfo, with sum read as an
 * int and toprice as a double.
 */
package com.weldarix.tymarket.protocol.model.element;

/**
 * 待付款订单
 */
public class PendingPay extends BaseElementModel {
	private String id;
	private String date;
	private String info;
	private int sum;
	private double toprice;

	public String getId() {
		return id;
	}

	public String getDate() {
		return date;
	}

	public String getInfo() {
		return info;
	}

	public int getSum() {
		return sum;
	}

	public double getToprice() {
		return toprice;
	}
}

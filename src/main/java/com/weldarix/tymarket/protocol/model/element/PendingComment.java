/*
 * Holds one product that still awaits a review. Its pid, orderId and type match the id, orderId
 * and type fields that ProductRecommendSave posts.
 */
package com.weldarix.tymarket.protocol.model.element;

/**
 * 待评价商品
 */
public class PendingComment extends BaseElementModel {
	private String name;
	private String pid;
	private String orderId;
	private int type;

	public String getName() {
		return name;
	}

	public String getPid() {
		return pid;
	}

	public String getOrderId() {
		return orderId;
	}

	public int getType() {
		return type;
	}
}

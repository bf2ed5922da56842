/*
 * Holds one push message from a reply: id, msg and url as strings, and type as an int whose values
 * the class comment lists.
 */
package com.weldarix.tymarket.protocol.model.element;

/**
 * 推送消息，type 1商品 2套餐 5网址
 */
public class PushMessage extends BaseElementModel {
	private String id;
	private int type;
	private String msg;
	private String url;

	public String getId() {
		return id;
	}

	public int getType() {
		return type;
	}

	public String getMsg() {
		return msg;
	}

	public String getUrl() {
		return url;
	}
}

/*
 * Holds the name, address and telephone of one service point from a reply, all as plain strings
 * with no setters.
 */
package com.weldarix.tymarket.protocol.model.element;

/**
 * 服务网点
 */
public class ServicesNetworkModel extends BaseElementModel {
	private String name;
	private String address;
	private String tel;

	public String getName() {
		return name;
	}

	public String getAddress() {
		return address;
	}

	public String getTel() {
		return tel;
	}
}

/*
 * Holds one logistics company as id and name. name can be replaced through setName, while id has
 * no setter.
 */
package com.weldarix.tymarket.protocol.model.rsp;

import com.weldarix.tymarket.protocol.BaseProtocolModel;

/**
 * 物流公司
 */
public class LogisticsModel extends BaseProtocolModel {
	private String id;
	private String name;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public int getProtocol() {
		return 54;
	}
}

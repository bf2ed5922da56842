/*
 * Holds a shake result as a single read-only productid string, and getProtocol always returns 86.
 */
package com.weldarix.tymarket.protocol.model.rsp;

import com.weldarix.tymarket.protocol.BaseProtocolModel;

/**
 * 摇一摇结果，productid为空表示没有摇中
 */
public class RockAndRockModel extends BaseProtocolModel {
	private String productid;

	public String getProductid() {
		return productid;
	}

	@Override
	public int getProtocol() {
		return 86;
	}
}

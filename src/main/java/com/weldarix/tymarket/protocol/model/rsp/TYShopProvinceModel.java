/*
 * Carries no fields of its own and only reports protocol id 41 to the shared base model.
 */
package com.weldarix.tymarket.protocol.model.rsp;

import com.weldarix.tymarket.protocol.BaseProtocolModel;

/**
 * 生活馆省份（旧协议）
 */
public class TYShopProvinceModel extends BaseProtocolModel {
	@Override
	public int getProtocol() {
		return 41;
	}
}

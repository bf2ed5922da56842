/*
 * Carries no fields. Its only behaviour is returning 13 from getProtocol.
 */
package com.weldarix.tymarket.protocol.model.rsp;

import com.weldarix.tymarket.protocol.BaseProtocolModel;

/**
 * 商品类型
 */
public class ProductTypeModel extends BaseProtocolModel {
	@Override
	public int getProtocol() {
		return 13;
	}
}

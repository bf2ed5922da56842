/*
 * Declares no fields and exists only to answer protocol id 42 through the shared base model.
 */
package com.weldarix.tymarket.protocol.model.rsp;

import com.weldarix.tymarket.protocol.BaseProtocolModel;

/**
 * 生活馆更新（旧协议）
 */
public class TYShopUpdateModel extends BaseProtocolModel {
	@Override
	public int getProtocol() {
		return 42;
	}
}

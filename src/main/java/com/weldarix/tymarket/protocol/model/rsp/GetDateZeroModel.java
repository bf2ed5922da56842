/*
 * Holds a server time reply. time stays the raw String and is never parsed here.
 */
package com.weldarix.tymarket.protocol.model.rsp;

import com.weldarix.tymarket.protocol.BaseProtocolModel;

/**
 * 服务器时间
 */
public class GetDateZeroModel extends BaseProtocolModel {
	private String time;

	public String getTime() {
		return time;
	}

	@Override
	public int getProtocol() {
		return 88;
	}
}

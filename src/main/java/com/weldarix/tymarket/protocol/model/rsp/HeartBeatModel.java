/*
 * Heartbeat response whose protocol code is fixed at 906; the value passed to setProtocol is kept
 * only for toString.
 */
package com.weldarix.tymarket.protocol.model.rsp;

import com.weldarix.tymarket.protocol.BaseProtocolModel;

/**
 * 心跳
 */
public class HeartBeatModel extends BaseProtocolModel{




	private int Protocol;

	public void setProtocol(int protocol) {
		Protocol = protocol;
	}

	@Override
	public int getProtocol() {
		return 906;
	}

	@Override
	public String toString() {
		return "HeartBeatModel [Protocol=" + Protocol
				+ "]";
	}

}

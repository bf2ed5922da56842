/*
 * Holds the result of a set-push request. Unlike most models here, its protocol code is whatever
 * setProtocol last stored rather than a fixed number.
 */
package com.weldarix.tymarket.protocol.model.rsp;

import com.weldarix.tymarket.protocol.BaseProtocolModel;

/**
 * 设置是否接收推送的结果model
 *
 */
public class SetPushResultModel extends BaseProtocolModel{
	
	
	/**
	 * Starts at 0 until setProtocol runs; getProtocol returns it unchanged.
	 */
	private int Protocol;
	private int resultid;
	/**
	 * This status is declared in this class, so getStatus and setStatus here use it and not the
	 * inherited status field.
	 */
	private int status;
	public int getResultid() {
		return resultid;
	}
	public void setResultid(int resultid) {
		this.resultid = resultid;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public void setProtocol(int protocol) {
		Protocol = protocol;
	}
	@Override
	public int getProtocol() {
		return Protocol;
	}
	@Override
	public String toString() {
		return "SetPushResultModel [Protocol=" + Protocol + ", resultid="
				+ resultid + ", status=" + status + "]";
	}
	

}

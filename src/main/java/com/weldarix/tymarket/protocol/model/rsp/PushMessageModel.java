/*
 * Holds a push-message response: a time string, the raw list string and a typed PushMessage array.
 * Its protocol code is read from a field rather than returned as a constant.
 */
package com.weldarix.tymarket.protocol.model.rsp;

import com.weldarix.tymarket.protocol.BaseProtocolModel;
import com.weldarix.tymarket.protocol.model.element.PushMessage;
import com.weldarix.tymarket.util.ReflectUtil;

public class PushMessageModel extends BaseProtocolModel{
	/**
	 * Read by getProtocol and toString; this class declares no setter for it, so it stays 0 unless
	 * something writes the field directly.
	 */
	private int Protocol;
	private String sectime;
	private String list;
	@ReflectUtil.Sign("CAN_NOT_INIT_BY_JSON")
	private PushMessage[] pushMessages;
	
	public String getSectime() {
		return sectime;
	}
	public void setSectime(String sectime) {
		this.sectime = sectime;
	}
	public String getList() {
		return list;
	}
	public void setList(String list) {
		this.list = list;
	}
	public PushMessage[] getPushMessages() {
		return pushMessages;
	}
	public void setPushMessages(PushMessage[] pushMessages) {
		this.pushMessages = pushMessages;
	}
	@Override
	public String toString() {
		// status and reason are not declared in this class; they are the fields inherited from the
		// base class.
		return "PushMessageModel [Protocol=" + Protocol + ", sectime="
				+ sectime + ", list=" + list + ", status=" + status
				+ ", reason=" + reason + "]";
	}
	@Override
	public int getProtocol() {
		return Protocol;
	}
	
	
	

}

/*
 * Response for search keyword hints, protocol 71, holding the raw list string and a KeyWord array
 * with its own accessors.
 */
package com.weldarix.tymarket.protocol.model.rsp;

import com.weldarix.tymarket.protocol.BaseProtocolModel;
import com.weldarix.tymarket.protocol.model.element.KeyWord;
import com.weldarix.tymarket.util.ReflectUtil;

/**
 * 首页搜索提示
 */
public class KeyWordModel extends BaseProtocolModel {
	/**
	 * 列表参数
	 */
	private String list;

	public String getList() {
		return list;
	}

	public void setList(String list) {
		this.list = list;
	}

	@ReflectUtil.Sign("CAN_NOT_INIT_BY_JSON")
	private KeyWord[] keywords;

	public KeyWord[] getKeywords() {
		return keywords;
	}

	public void setKeywords(KeyWord[] keywords) {
		this.keywords = keywords;
	}

	@Override
	public String toString() {
		// Prints the list string with the inherited status and reason; the keywords array is not
		// printed.
		return "KeyWordModel [list=" + list + ", status=" + status + ", reason="
				+ reason + "]";
	}

	@Override
	public int getProtocol() {
		return 71;
	}

}

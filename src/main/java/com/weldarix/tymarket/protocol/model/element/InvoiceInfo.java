/*
 * Holds one invoice header as an id string and a display name string, with no checks, exposed
 * through accessors and printed together by toString.
 */
package com.weldarix.tymarket.protocol.model.element;

/**
 * 发票头信息
 */
public class InvoiceInfo extends BaseElementModel {
	/**
	 * 发票头ID
	 */

	private String ivid;
	/**
	 * 发票头名称
	 */

	private String ivname;

	public String getIvid() {
		return ivid;
	}

	public void setIvid(String ivid) {
		this.ivid = ivid;
	}

	public String getIvname() {
		return ivname;
	}

	public void setIvname(String ivname) {
		this.ivname = ivname;
	}

	@Override
	public String toString() {
		return "InvoiceInfo [ivid=" + ivid + ", ivname=" + ivname + "]";
	}

}

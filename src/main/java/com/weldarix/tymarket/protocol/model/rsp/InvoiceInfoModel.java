/*
 * Response for the invoice header list, protocol 75. It holds the current header id, the invoice
 * type and title, the raw list string, and an InvoiceInfo array with its own accessors.
 */
package com.weldarix.tymarket.protocol.model.rsp;

import com.weldarix.tymarket.protocol.BaseProtocolModel;
import com.weldarix.tymarket.protocol.model.element.InvoiceInfo;
import com.weldarix.tymarket.util.ReflectUtil;

/**
 * 发票头列表
 */
public class InvoiceInfoModel extends BaseProtocolModel {
	/**
	 * 当前所属发票头，如果不需要则返回-1
	 */
	private String curivid;

	public String getCurivid() {
		return curivid;
	}

	public void setCurivid(String curivid) {
		this.curivid = curivid;
	}

	/**
	 * 发票类型
	 */
	private int ivtype;

	public int getIvtype() {
		return ivtype;
	}

	public void setIvtype(int ivtype) {
		this.ivtype = ivtype;
	}

	/**
	 * 发票头名称：普通发票 增值发票 类别：商品明细
	 */
	private String ivtitle;

	public String getIvtitle() {
		return ivtitle;
	}

	public void setIvtitle(String ivtitle) {
		this.ivtitle = ivtitle;
	}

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
	private InvoiceInfo[] invoiceInfos;

	/**
	 * Hands back the array itself, so it is null until setInvoiceInfos runs.
	 */
	public InvoiceInfo[] getInvoiceInfos() {
		return invoiceInfos;
	}

	public void setInvoiceInfos(InvoiceInfo[] invoiceInfos) {
		this.invoiceInfos = invoiceInfos;
	}

	@Override
	public String toString() {
		// Prints the inherited status and reason but leaves out curivid and the invoiceInfos
		// array.
		return "InvoiceInfoModel [ivtype=" + ivtype + ", ivtitle=" + ivtitle
				+ ", list=" + list + ", status=" + status + ", reason="
				+ reason + "]";
	}

	@Override
	public int getProtocol() {
		return 75;
	}

}

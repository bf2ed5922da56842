/*
 * Carries the details of a return or exchange reply: contact, address, tracking and state fields
 * with read-only getters, plus a raw list string and a typed ExchangeCertificate array. The array
 * is set only through setExchangeCertificates. getNestedImageModels returns that very array, so
 * callers see null until it is set.
 */
package com.weldarix.tymarket.protocol.model.rsp;

import com.weldarix.tymarket.protocol.BaseProtocolModel;
import com.weldarix.tymarket.protocol.model.element.BaseElementModel;
import com.weldarix.tymarket.protocol.model.element.ExchangeCertificate;
import com.weldarix.tymarket.util.ReflectUtil;

/**
 * 退换货详情
 */
public class ExchangeDetailModel extends BaseProtocolModel {
	private String addr;
	private String company;
	private String myinfo;
	private String name;
	private String post;
	private String sellerinfo;
	private String tel;
	private String url;
	private String wayno;
	private int num;
	private int state;
	private int type;
	private String list;
	/**
	 * This field carries the CAN_NOT_INIT_BY_JSON sign. Within this class its value arrives only
	 * through the setter, and list is never read to build it.
	 */
	@ReflectUtil.Sign("CAN_NOT_INIT_BY_JSON")
	private ExchangeCertificate[] exchangeCertificates;

	public String getAddr() {
		return addr;
	}

	public String getCompany() {
		return company;
	}

	public String getMyinfo() {
		return myinfo;
	}

	public String getName() {
		return name;
	}

	public String getPost() {
		return post;
	}

	public String getSellerinfo() {
		return sellerinfo;
	}

	public String getTel() {
		return tel;
	}

	public String getUrl() {
		return url;
	}

	public String getWayno() {
		return wayno;
	}

	public int getNum() {
		return num;
	}

	public int getState() {
		return state;
	}

	public int getType() {
		return type;
	}

	public String getList() {
		return list;
	}

	public ExchangeCertificate[] getExchangeCertificates() {
		return exchangeCertificates;
	}

	public void setExchangeCertificates(ExchangeCertificate[] exchangeCertificates) {
		this.exchangeCertificates = exchangeCertificates;
	}

	@Override
	public int getProtocol() {
		return 53;
	}

	@Override
	public BaseElementModel[] getNestedImageModels() {
		return exchangeCertificates;
	}
}

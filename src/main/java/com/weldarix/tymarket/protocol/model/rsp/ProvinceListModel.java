/*
 * Holds a province-list response with protocol code 82: the raw list string, a ProvinceModel
 * array, and status and reason ints of its own.
 */
package com.weldarix.tymarket.protocol.model.rsp;

import com.weldarix.tymarket.protocol.BaseProtocolModel;
import com.weldarix.tymarket.protocol.model.element.ProvinceModel;

public class ProvinceListModel extends BaseProtocolModel{
	/**
	 * These fields are declared in this class, so getStatus and setStatus here use them and not
	 * the inherited status that PushMessageModel and RecommendPageModel read.
	 */
	private int status;
	private int reason;
	private String list;
	private ProvinceModel[] provinceModels;
	public String getList() {
		return list;
	}
	public void setList(String list) {
		this.list = list;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public int getReason() {
		return reason;
	}
	public void setReason(int reason) {
		this.reason = reason;
	}
	public ProvinceModel[] getProvinceModels() {
		return provinceModels;
	}
	public void setProvinceModels(ProvinceModel[] provinceModels) {
		this.provinceModels = provinceModels;
	}
	@Override
	public String toString() {
		// Prints only the list string; status, reason and the province array are left out.
		return "ProvinceListModel [ list=" + list + "]";
	}
	@Override
	public int getProtocol() {
		return 82;
	}
	
	
	
	
	

}

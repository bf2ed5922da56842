/*
 * Holds a service-network list response with protocol code 83: status, reason and count ints, the
 * raw list string and a ServicesNetworkModel array. It does not override getNestedImageModels.
 */
package com.weldarix.tymarket.protocol.model.rsp;

import com.weldarix.tymarket.protocol.BaseProtocolModel;
import com.weldarix.tymarket.protocol.model.element.ServicesNetworkModel;

public class ServicesNetworkListModel extends BaseProtocolModel{
	/**
	 * status and reason are declared here, so this class's accessors use these fields and not the
	 * inherited status that other models read.
	 */
	private int status;
	private int reason;
	/**
	 * count is stored as given and is not checked against the length of servicesNetworkModels.
	 */
	private int count;
	private String list;
	private ServicesNetworkModel[] servicesNetworkModels;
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
	public int getCount() {
		return count;
	}
	public void setCount(int count) {
		this.count = count;
	}
	public int getReason() {
		return reason;
	}
	public void setReason(int reason) {
		this.reason = reason;
	}
	public ServicesNetworkModel[] getServicesNetworkModels() {
		return servicesNetworkModels;
	}
	public void setServicesNetworkModels(
			ServicesNetworkModel[] servicesNetworkModels) {
		this.servicesNetworkModels = servicesNetworkModels;
	}
	@Override
	public String toString() {
		// Prints the count, status, reason and list string; the network array is left out.
		return "CategoryListModel [count=" + count
				+ ", status=" + status + " ,reson=" +reason +", list=" + list + "]";
	}
	@Override
	public int getProtocol() {
		return 83;
	}
	
	

}

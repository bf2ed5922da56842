/*
 * Holds a sales-promotion list response with protocol code 81: a total, the raw list string and a
 * SalesPromotionModel array, which getNestedImageModels passes to the base class.
 */
package com.weldarix.tymarket.protocol.model.rsp;

import com.weldarix.tymarket.protocol.BaseProtocolModel;
import com.weldarix.tymarket.protocol.model.element.BaseElementModel;
import com.weldarix.tymarket.protocol.model.element.SalesPromotionModel;

public class SalesPromotionListModel extends BaseProtocolModel{
	/**
	 * This is the only array in the class; it has no ReflectUtil.Sign marker, unlike the arrays in
	 * most of the other models.
	 */
	private SalesPromotionModel[] salesPromotionModels;
	private int total;
	private String list;
	public SalesPromotionModel[] getSalesPromotionModels() {
		return salesPromotionModels;
	}
	public void setSalesPromotionModels(
			SalesPromotionModel[] salesPromotionModels) {
		this.salesPromotionModels = salesPromotionModels;
	}
	public int getTotal() {
		return total;
	}
	public void setTotal(int total) {
		this.total = total;
	}
	public String getList() {
		return list;
	}
	public void setList(String list) {
		this.list = list;
	}
	@Override
	public String toString() {
		// Prints the total and the list string but not the promotion array.
		return "SalesPromotionListModel [total=" + total + ", list=" + list
				+ "]";
	}
	@Override
	public int getProtocol() {
		return 81;
	}
	/**
	 * Returns the stored array reference, or null until setSalesPromotionModels has run.
	 */
	@Override
	public BaseElementModel[] getNestedImageModels() {
		return salesPromotionModels;
	}
	
	

}

/*
 * Holds a promotion response with protocol code 67: a total, the raw list string and a typed
 * RecommendInfo array, which getNestedImageModels exposes to the base class.
 */
package com.weldarix.tymarket.protocol.model.rsp;

import com.weldarix.tymarket.protocol.BaseProtocolModel;
import com.weldarix.tymarket.protocol.model.element.BaseElementModel;
import com.weldarix.tymarket.protocol.model.element.RecommendInfo;
import com.weldarix.tymarket.util.ReflectUtil;

public class PromotInfoModel extends BaseProtocolModel{
	private int total;
	private String list;
	/**
	 * The typed array is kept beside the raw list string; nothing here builds one from the other.
	 */
	@ReflectUtil.Sign("CAN_NOT_INIT_BY_JSON")
	private RecommendInfo[] recommendInfos;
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
	public RecommendInfo[] getRecommendInfos() {
		return recommendInfos;
	}
	public void setRecommendInfos(RecommendInfo[] recommendInfos) {
		this.recommendInfos = recommendInfos;
	}
	@Override
	public String toString() {
		return "PromotInfoModel [total=" + total + ", list=" + list + "]";
	}
	@Override
	public int getProtocol() {
		return 67;
	}
	/**
	 * Returns the same array as getRecommendInfos, or null until setRecommendInfos has run.
	 */
	@Override
	public BaseElementModel[] getNestedImageModels() {
		return recommendInfos;
	}
	
	
	

}

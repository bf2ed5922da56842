/*
 * Holds a recommendation-page response with protocol code 12: two totals, the raw list string and
 * a RecommendInfo array, which getNestedImageModels returns to the base class.
 */
package com.weldarix.tymarket.protocol.model.rsp;

import com.weldarix.tymarket.protocol.BaseProtocolModel;
import com.weldarix.tymarket.protocol.model.element.BaseElementModel;
import com.weldarix.tymarket.protocol.model.element.RecommendInfo;
import com.weldarix.tymarket.util.ReflectUtil;

public class RecommendPageModel extends BaseProtocolModel{
	/**
	 * total1 and total2 are plain counts stored as given; neither is computed from the
	 * recommendInfos array.
	 */
	private int total1;
	private int total2;
	private String list;
	@ReflectUtil.Sign("CAN_NOT_INIT_BY_JSON")
	private RecommendInfo[] recommendInfos;
	public int getTotal1() {
		return total1;
	}
	public void setTotal1(int total1) {
		this.total1 = total1;
	}
	public int getTotal2() {
		return total2;
	}
	public void setTotal12(int total2) {
		this.total2 = total2;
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
		// This status is the inherited field, because this class declares none of its own.
		return "RecommendPageModel [starus=" +status +" total1=" + total1 + ", total2="
				+ total2 + ", list=" + list + "]";
	}
	@Override
	public int getProtocol() {
		return 12;
	}
	/**
	 * Returns the same array as getRecommendInfos, or null until setRecommendInfos has run;
	 * storing a non-RecommendInfo element into it throws ArrayStoreException.
	 */
	@Override
	public BaseElementModel[] getNestedImageModels() {
		return recommendInfos;
	}
	
	
	

}

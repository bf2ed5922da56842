/*
 * Response for the new recommendation list, protocol 80, carrying a display count, the raw list
 * string and an array of NewRecommendModel entries.
 */
package com.weldarix.tymarket.protocol.model.rsp;

import com.weldarix.tymarket.protocol.BaseProtocolModel;
import com.weldarix.tymarket.protocol.model.element.BaseElementModel;
import com.weldarix.tymarket.protocol.model.element.NewRecommendModel;

/**
 * 新的推荐列表
 */
public class NewRecommendListModel extends BaseProtocolModel {
	/**
	 * 要展示的个数
	 */
	private int total;

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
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

	private NewRecommendModel[] newRecommendModels;

	public NewRecommendModel[] getNewRecommendModels() {
		return newRecommendModels;
	}

	public void setNewRecommendModels(NewRecommendModel[] newRecommendModels) {
		this.newRecommendModels = newRecommendModels;
	}

	@Override
	public String toString() {
		return "NewRecommendListModel [total=" + total + ", list=" + list + "]";
	}

	@Override
	public int getProtocol() {
		return 80;
	}

	@Override
	public BaseElementModel[] getNestedImageModels() {
		// Returns the recommendation array itself, so it is null until setNewRecommendModels runs;
		// this compiles only because NewRecommendModel is a BaseElementModel subtype.
		return newRecommendModels;
	}

}

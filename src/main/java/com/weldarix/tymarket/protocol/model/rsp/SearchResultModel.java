/*
 * Holds a search reply: total, the raw list string and a ProductModel array set only through
 * setProductModels. getProductModels and getNestedImageModels both return that same array, not a
 * copy, and both give null before the setter runs.
 */
package com.weldarix.tymarket.protocol.model.rsp;

import com.weldarix.tymarket.protocol.BaseProtocolModel;
import com.weldarix.tymarket.protocol.model.element.BaseElementModel;
import com.weldarix.tymarket.protocol.model.element.ProductModel;
import com.weldarix.tymarket.util.ReflectUtil;

/**
 * 搜索结果
 */
public class SearchResultModel extends BaseProtocolModel {
	private int total;
	private String list;
	@ReflectUtil.Sign("CAN_NOT_INIT_BY_JSON")
	private ProductModel[] productModels;

	public int getTotal() {
		return total;
	}

	public String getList() {
		return list;
	}

	public ProductModel[] getProductModels() {
		return productModels;
	}

	public void setProductModels(ProductModel[] productModels) {
		this.productModels = productModels;
	}

	@Override
	public int getProtocol() {
		return 72;
	}

	@Override
	public BaseElementModel[] getNestedImageModels() {
		return productModels;
	}
}

/*
 * Wraps a category list reply. total and list are plain values, while the typed CategoryModel
 * array sits in its own field and is filled only through setCategoryModels. getNestedImageModels
 * hands back that same array, so it is null until the setter runs.
 */
package com.weldarix.tymarket.protocol.model.rsp;

import com.weldarix.tymarket.protocol.BaseProtocolModel;
import com.weldarix.tymarket.protocol.model.element.BaseElementModel;
import com.weldarix.tymarket.protocol.model.element.CategoryModel;
import com.weldarix.tymarket.util.ReflectUtil;

/**
 * 分类列表
 */
public class CategoryListModel extends BaseProtocolModel {
	private int total;
	private String list;
	@ReflectUtil.Sign("CAN_NOT_INIT_BY_JSON")
	private CategoryModel[] categoryModels;

	public int getTotal() {
		return total;
	}

	public String getList() {
		return list;
	}

	public CategoryModel[] getCategoryModels() {
		return categoryModels;
	}

	public void setCategoryModels(CategoryModel[] categoryModels) {
		this.categoryModels = categoryModels;
	}

	@Override
	public int getProtocol() {
		return 68;
	}

	@Override
	public BaseElementModel[] getNestedImageModels() {
		return categoryModels;
	}
}

/*
 * Holds a product list reply with a title, total, the raw list string and a ProductModel array set
 * through setProductModels. getNestedImageModels returns the array itself, while getProductModels
 * wraps it in a list.
 */
package com.weldarix.tymarket.protocol.model.rsp;

import com.weldarix.tymarket.protocol.BaseProtocolModel;
import com.weldarix.tymarket.protocol.model.element.BaseElementModel;
import com.weldarix.tymarket.protocol.model.element.ProductModel;
import com.weldarix.tymarket.util.ReflectUtil;

import java.util.Arrays;
import java.util.List;

/**
 * 商品列表
 */
public class ProductListModel extends BaseProtocolModel {
	private String title;
	private int total;
	private String list;
	@ReflectUtil.Sign("CAN_NOT_INIT_BY_JSON")
	private ProductModel[] productModels;

	public String getTitle() {
		return title;
	}

	public int getTotal() {
		return total;
	}

	public String getList() {
		return list;
	}

	/**
	 * 以列表形式返回商品，未设置时为null
	 */
	public List<ProductModel> getProductModels() {
		// Arrays.asList gives a fixed-size view over the same array. Calling set() on the list
		// writes into productModels, while add or remove throws UnsupportedOperationException.
		return productModels == null ? null : Arrays.asList(productModels);
	}

	public void setProductModels(ProductModel[] productModels) {
		this.productModels = productModels;
	}

	@Override
	public int getProtocol() {
		return 21;
	}

	@Override
	public BaseElementModel[] getNestedImageModels() {
		return productModels;
	}
}

/*
 * Holds a new-arrival entry from a reply: the product id, the title, the price as a double and a
 * picture path. imgId is attached afterwards through setImgId.
 */
package com.weldarix.tymarket.protocol.model.element;

import com.weldarix.tymarket.util.ReflectUtil;

/**
 * 新品推荐
 */
public class NewRecommendModel extends BaseElementModel {
	private String productid;
	private String title;
	private double price;
	private String path;
	@ReflectUtil.Sign("CAN_NOT_INIT_BY_JSON")
	private String imgId;

	public String getProductid() {
		return productid;
	}

	public String getTitle() {
		return title;
	}

	public double getPrice() {
		return price;
	}

	@Override
	public String getPath() {
		return path;
	}

	public String getImgId() {
		return imgId;
	}

	@Override
	public void setImgId(String imgId) {
		this.imgId = imgId;
	}
}

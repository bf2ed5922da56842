/*
 * Holds one promotion from a reply: an int type, a product id and a picture path. imgId is
 * attached afterwards through setImgId.
 */
package com.weldarix.tymarket.protocol.model.element;

import com.weldarix.tymarket.util.ReflectUtil;

/**
 * 促销，type 1促销 2秒杀
 */
public class SalesPromotionModel extends BaseElementModel {
	private int type;
	private String productid;
	private String path;
	@ReflectUtil.Sign("CAN_NOT_INIT_BY_JSON")
	private String imgId;

	public int getType() {
		return type;
	}

	public String getProductid() {
		return productid;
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

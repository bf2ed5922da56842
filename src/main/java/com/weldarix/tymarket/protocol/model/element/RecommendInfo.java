/*
 * Holds one recommended item from a reply, with both price and proprice as doubles and a picture
 * path. imgId is attached later through setImgId.
 */
package com.weldarix.tymarket.protocol.model.element;

import com.weldarix.tymarket.util.ReflectUtil;

/**
 * 推荐商品
 */
public class RecommendInfo extends BaseElementModel {
	private String id;
	/**
	 * An int read from the reply; this class gives no meaning to its values.
	 */
	private int type;
	private String title;
	private double price;
	private double proprice;
	private String path;
	@ReflectUtil.Sign("CAN_NOT_INIT_BY_JSON")
	private String imgId;

	public String getId() {
		return id;
	}

	public int getType() {
		return type;
	}

	public String getTitle() {
		return title;
	}

	public double getPrice() {
		return price;
	}

	public double getProprice() {
		return proprice;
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

/*
 * Holds one product from a reply: the prices as doubles, chat and stock as ints, and a picture
 * path. imgId is attached afterwards through setImgId.
 */
package com.weldarix.tymarket.protocol.model.element;

import com.weldarix.tymarket.util.ReflectUtil;

/**
 * 商品
 */
public class ProductModel extends BaseElementModel {
	private String id;
	private String name;
	private double price;
	private double red;
	private int chat;
	private int stock;
	private String path;
	/**
	 * This field carries the ReflectUtil.Sign mark, unlike the reply fields above it, and stays
	 * null until setImgId runs.
	 */
	@ReflectUtil.Sign("CAN_NOT_INIT_BY_JSON")
	private String imgId;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public double getPrice() {
		return price;
	}

	public double getRed() {
		return red;
	}

	public int getChat() {
		return chat;
	}

	public int getStock() {
		return stock;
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

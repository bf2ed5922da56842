/*
 * Holds one bundle from a reply. The plain fields come from the bundle's JSON, while imgId and the
 * array of contained products carry the ReflectUtil.Sign mark and are attached afterwards through
 * their setters.
 */
package com.weldarix.tymarket.protocol.model.element;

import com.weldarix.tymarket.util.ReflectUtil;

/**
 * 套餐
 */
public class PackageInfo extends BaseElementModel {
	private String id;
	private String name;
	private String info;
	private double red;
	private int stock;
	private double totalPrice;
	/**
	 * list stays the string from the reply, and nothing in this class turns it into
	 * packageProductInfos.
	 */
	private String list;
	private String path;
	@ReflectUtil.Sign("CAN_NOT_INIT_BY_JSON")
	private String imgId;
	@ReflectUtil.Sign("CAN_NOT_INIT_BY_JSON")
	private PackageProductInfo[] packageProductInfos;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getInfo() {
		return info;
	}

	public double getRed() {
		return red;
	}

	public int getStock() {
		return stock;
	}

	public double getTotalPrice() {
		return totalPrice;
	}

	public String getList() {
		return list;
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

	public PackageProductInfo[] getPackageProductInfos() {
		return packageProductInfos;
	}

	public void setPackageProductInfos(PackageProductInfo[] packageProductInfos) {
		this.packageProductInfos = packageProductInfos;
	}
}

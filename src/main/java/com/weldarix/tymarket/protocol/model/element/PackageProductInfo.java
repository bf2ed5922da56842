/*
 * Holds the name and the double price of one product listed inside a bundle.
 */
package com.weldarix.tymarket.protocol.model.element;

/**
 * 套餐中的商品
 */
public class PackageProductInfo extends BaseElementModel {
	private String name;
	private double price;

	public String getName() {
		return name;
	}

	public double getPrice() {
		return price;
	}
}

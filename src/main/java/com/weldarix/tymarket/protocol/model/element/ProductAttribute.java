/*
 * Holds the id and name of one product attribute from a reply; neither field has a setter.
 */
package com.weldarix.tymarket.protocol.model.element;

/**
 * 商品属性
 */
public class ProductAttribute extends BaseElementModel {
	private String id;
	private String name;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}

/*
 * Holds a province's id and name. The setters let code build or change an entry without a reply.
 */
package com.weldarix.tymarket.protocol.model.element;

/**
 * 生活馆省份
 */
public class LifeProvinceModel extends BaseElementModel {
	private String id;
	private String name;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}

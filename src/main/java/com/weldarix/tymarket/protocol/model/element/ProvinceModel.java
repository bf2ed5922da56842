/*
 * Holds the id and name of a service-point province, under the underscored names province_id and
 * province_name.
 */
package com.weldarix.tymarket.protocol.model.element;

/**
 * 服务网点省份
 */
public class ProvinceModel extends BaseElementModel {
	private String province_id;
	private String province_name;

	public String getProvince_id() {
		return province_id;
	}

	public String getProvince_name() {
		return province_name;
	}
}

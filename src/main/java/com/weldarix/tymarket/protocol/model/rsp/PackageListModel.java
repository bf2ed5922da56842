/*
 * Response for a recommended package list, protocol 25, carrying a display count, the raw list
 * string and an array of PackageInfo entries.
 */
package com.weldarix.tymarket.protocol.model.rsp;

import com.weldarix.tymarket.protocol.BaseProtocolModel;
import com.weldarix.tymarket.protocol.model.element.BaseElementModel;
import com.weldarix.tymarket.protocol.model.element.PackageInfo;
import com.weldarix.tymarket.util.ReflectUtil;

/**
 * 推荐包列表 可能是老黄历也可能是别的
 */
public class PackageListModel extends BaseProtocolModel {
	/**
	 * 显示的个数
	 */
	private int total;

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	/**
	 * 列表参数
	 */
	private String list;

	public String getList() {
		return list;
	}

	public void setList(String list) {
		this.list = list;
	}

	@ReflectUtil.Sign("CAN_NOT_INIT_BY_JSON")
	private PackageInfo[] packageInfos;

	public PackageInfo[] getPackageInfos() {
		return packageInfos;
	}

	public void setPackageInfos(PackageInfo[] packageInfos) {
		this.packageInfos = packageInfos;
	}

	@Override
	public String toString() {
		return "PackageListModel [total=" + total + ",list=" + list + "]";
	}

	@Override
	public int getProtocol() {
		return 25;
	}

	@Override
	public BaseElementModel[] getNestedImageModels() {
		// Hands the packageInfos array itself to the caller as the nested image models, null until
		// setPackageInfos runs; PackageInfo must therefore be a BaseElementModel subtype.
		return packageInfos;
	}

}

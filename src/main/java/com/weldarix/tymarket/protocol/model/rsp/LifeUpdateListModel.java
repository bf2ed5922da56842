/*
 * Holds an update-list reply with the raw list string and a LifeUpdateModel array. The array is
 * filled only by setLifeModels and is null before that, and getProtocol always returns 85.
 */
package com.weldarix.tymarket.protocol.model.rsp;

import com.weldarix.tymarket.protocol.BaseProtocolModel;
import com.weldarix.tymarket.protocol.model.element.LifeUpdateModel;
import com.weldarix.tymarket.util.ReflectUtil;

/**
 * 生活馆更新列表
 */
public class LifeUpdateListModel extends BaseProtocolModel {
	private String list;
	@ReflectUtil.Sign("CAN_NOT_INIT_BY_JSON")
	private LifeUpdateModel[] lifeModels;

	public String getList() {
		return list;
	}

	public LifeUpdateModel[] getLifeModels() {
		return lifeModels;
	}

	public void setLifeModels(LifeUpdateModel[] lifeModels) {
		this.lifeModels = lifeModels;
	}

	@Override
	public int getProtocol() {
		return 85;
	}
}

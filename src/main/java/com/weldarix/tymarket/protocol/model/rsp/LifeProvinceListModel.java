/*
 * Response for the top-level bill-payment categories, protocol 84, holding the raw list string, an
 * array of LifeProvinceModel entries, and its own status and reason fields.
 */
package com.weldarix.tymarket.protocol.model.rsp;

import com.weldarix.tymarket.protocol.BaseProtocolModel;
import com.weldarix.tymarket.protocol.model.element.LifeProvinceModel;

/**
 * 生活缴费顶级分类特征
 */
public class LifeProvinceListModel extends BaseProtocolModel {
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

	/**
	 * 状态 1成功 其余为失败
	 */
	private int status;

	/**
	 * The overridden status and reason accessors read and write the private fields declared here,
	 * so status handling done through these accessors sees these values.
	 */
	@Override
	public int getStatus() {
		return status;
	}

	@Override
	public void setStatus(int status) {
		this.status = status;
	}

	/**
	 * 失败码
	 */
	private int reason;

	@Override
	public int getReason() {
		return reason;
	}

	@Override
	public void setReason(int reason) {
		this.reason = reason;
	}

	private LifeProvinceModel[] lifeProvinceModels;

	public LifeProvinceModel[] getLifeProvinceModels() {
		return lifeProvinceModels;
	}

	public void setLifeProvinceModels(LifeProvinceModel[] lifeProvinceModels) {
		this.lifeProvinceModels = lifeProvinceModels;
	}

	@Override
	public String toString() {
		return "LifeProvinceListModel [status=" + status + ", reason=" + reason
				+ ", list=" + list + "]";
	}

	@Override
	public int getProtocol() {
		return 84;
	}

}

/*
 * Holds the values of a protocol-6 response in fields read through getters; only imgId also has a
 * setter, overridden from BaseProtocolModel, and hasImagePath always answers true.
 */
package com.weldarix.tymarket.protocol.model.rsp;

import com.weldarix.tymarket.protocol.BaseProtocolModel;
import com.weldarix.tymarket.util.ReflectUtil;

/**
 * 登录结果
 */
public class LoginResultModel extends BaseProtocolModel {
	private String userid;
	private String name;
	private double red;
	private int cardnum;
	private int todo;
	private String path;
	/**
	 * This is the only field with a public setter, so it can be filled in after the other fields.
	 */
	@ReflectUtil.Sign("CAN_NOT_INIT_BY_JSON")
	private String imgId;

	public String getUserid() {
		return userid;
	}

	public String getName() {
		return name;
	}

	public double getRed() {
		return red;
	}

	public int getCardnum() {
		return cardnum;
	}

	public int getTodo() {
		return todo;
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

	@Override
	public int getProtocol() {
		return 6;
	}

	@Override
	public boolean hasImagePath() {
		return true;
	}
}

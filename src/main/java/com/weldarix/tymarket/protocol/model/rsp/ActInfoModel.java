/*
 * Holds the fields of an activity reply behind getters and returns 76 from getProtocol and true
 * from hasImagePath. Only imgId can change afterwards, through setImgId. path and imgId are
 * separate fields, so setting one leaves the other as it was.
 */
package com.weldarix.tymarket.protocol.model.rsp;

import com.weldarix.tymarket.protocol.BaseProtocolModel;
import com.weldarix.tymarket.util.ReflectUtil;

/**
 * 活动信息
 */
public class ActInfoModel extends BaseProtocolModel {
	private int dateact;
	private String pid;
	private String shareuri;
	private int type;
	private String title;
	private String info;
	private String path;
	@ReflectUtil.Sign("CAN_NOT_INIT_BY_JSON")
	private String imgId;

	public int getDateact() {
		return dateact;
	}

	public String getPid() {
		return pid;
	}

	public String getShareuri() {
		return shareuri;
	}

	public int getType() {
		return type;
	}

	public String getTitle() {
		return title;
	}

	public String getInfo() {
		return info;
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
		return 76;
	}

	@Override
	public boolean hasImagePath() {
		return true;
	}
}

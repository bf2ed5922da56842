/*
 * Holds one home-page recommendation: ctype, id, type, title, text and an image path. hasImagePath
 * returns true and getProtocol returns 11. imgId is kept apart from path and changes only through
 * setImgId, so it stays null until that call.
 */
package com.weldarix.tymarket.protocol.model.rsp;

import com.weldarix.tymarket.protocol.BaseProtocolModel;
import com.weldarix.tymarket.util.ReflectUtil;

/**
 * 首页推荐
 */
public class RecommendModel extends BaseProtocolModel {
	private int ctype;
	private String id;
	private int type;
	private String title;
	private String text;
	private String path;
	@ReflectUtil.Sign("CAN_NOT_INIT_BY_JSON")
	private String imgId;

	public int getCtype() {
		return ctype;
	}

	public String getId() {
		return id;
	}

	public int getType() {
		return type;
	}

	public String getTitle() {
		return title;
	}

	public String getText() {
		return text;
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
		return 11;
	}

	@Override
	public boolean hasImagePath() {
		return true;
	}
}

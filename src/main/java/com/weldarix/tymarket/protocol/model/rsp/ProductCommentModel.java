/*
 * Holds one product comment: userid, name, content, date and an image path. It returns true from
 * hasImagePath and 24 from getProtocol.
 */
package com.weldarix.tymarket.protocol.model.rsp;

import com.weldarix.tymarket.protocol.BaseProtocolModel;
import com.weldarix.tymarket.util.ReflectUtil;

/**
 * 商品评论
 */
public class ProductCommentModel extends BaseProtocolModel {
	private String userid;
	private String name;
	private String content;
	private String date;
	private String path;
	/**
	 * Kept apart from path. It is null until setImgId is called, and nothing in the class copies
	 * path into it.
	 */
	@ReflectUtil.Sign("CAN_NOT_INIT_BY_JSON")
	private String imgId;

	public String getUserid() {
		return userid;
	}

	public String getName() {
		return name;
	}

	public String getContent() {
		return content;
	}

	public String getDate() {
		return date;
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
		return 24;
	}

	@Override
	public boolean hasImagePath() {
		return true;
	}
}

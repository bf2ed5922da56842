/*
 * Holds a commenting user's id and avatar path from a reply. imgId carries the ReflectUtil.Sign
 * mark and is set afterwards through setImgId.
 */
package com.weldarix.tymarket.protocol.model.element;

import com.weldarix.tymarket.util.ReflectUtil;

/**
 * 评论用户头像
 */
public class CommentImageModel extends BaseElementModel {
	private String userid;
	private String path;
	@ReflectUtil.Sign("CAN_NOT_INIT_BY_JSON")
	private String imgId;

	public String getUserid() {
		return userid;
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
}

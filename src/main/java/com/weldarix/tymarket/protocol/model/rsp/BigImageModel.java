/*
 * Response carrying one large image's path and image id, answering with the fixed protocol code
 * -2.
 */
package com.weldarix.tymarket.protocol.model.rsp;

import com.weldarix.tymarket.protocol.BaseProtocolModel;
import com.weldarix.tymarket.util.ReflectUtil;

/**
 * 大型图片详情model
 */

public class BigImageModel extends BaseProtocolModel {

	private String path;

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	/**
	 * 图片ID
	 */
	@ReflectUtil.Sign("CAN_NOT_INIT_BY_JSON")
	private String imgId;

	public String getImgId() {
		return imgId;
	}

	public void setImgId(String imgId) {
		this.imgId = imgId;
	}

	@Override
	public String toString() {
		return "BigImageModel [path=" + path + ", imgId=" + imgId + "]";
	}

	@Override
	public int getProtocol() {
		// The code is constant and does not depend on path or imgId.
		return -2;
	}

}

/*
 * Holds one category entry from a reply. The id, name and picture path come from the JSON, while
 * imgId is set later, and only through setImgId.
 */
package com.weldarix.tymarket.protocol.model.element;

import com.weldarix.tymarket.util.ReflectUtil;

/**
 * 分类
 */
public class CategoryModel extends BaseElementModel {
	private String id;
	private String name;
	private String path;
	@ReflectUtil.Sign("CAN_NOT_INIT_BY_JSON")
	private String imgId;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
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

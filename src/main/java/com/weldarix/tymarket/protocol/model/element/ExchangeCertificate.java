/*
 * Describes one picture that serves as proof for a return or exchange. Unlike the models that only
 * read a reply, it has setters for name and path, and getJsonData turns those two fields into the
 * object that ApplyExchange posts.
 */
package com.weldarix.tymarket.protocol.model.element;

import com.weldarix.tymarket.util.ReflectUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 退换货凭证图片
 */
public class ExchangeCertificate extends BaseElementModel {
	private String name;
	private String path;
	@ReflectUtil.Sign("CAN_NOT_INIT_BY_JSON")
	private String imgId;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getImgId() {
		return imgId;
	}

	@Override
	public void setImgId(String imgId) {
		this.imgId = imgId;
	}

	/**
	 * 请求中提交的数据：name、path
	 */
	public JSONObject getJsonData() {
		JSONObject object = new JSONObject();
		try {
			object.put("name", name);
			// A JSONException here is caught and dropped, so the caller gets whatever keys were
			// put before it.
			object.put("path", path);
		} catch (JSONException e) {

		}
		return object;
	}
}

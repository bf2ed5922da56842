/*
 * Holds one shop entry from an update reply. Only id and var have setters, and getJsonData posts
 * just those two fields, which is what RequestLifeUpdateList sends for each local entry.
 */
package com.weldarix.tymarket.protocol.model.element;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 生活馆，type 0新增 1更新 2删除
 */
public class LifeUpdateModel extends BaseElementModel {
	private String id;
	/**
	 * This value is read from the reply, and the class comment lists its values. It has no setter,
	 * so an entry built locally keeps 0.
	 */
	private int type;
	private String pid;
	private String name;
	private String addr;
	private String tel;
	private String info;
	private String lati;
	private String longi;
	private String var;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public int getType() {
		return type;
	}

	public String getPid() {
		return pid;
	}

	public String getName() {
		return name;
	}

	public String getAddr() {
		return addr;
	}

	public String getTel() {
		return tel;
	}

	public String getInfo() {
		return info;
	}

	public String getLati() {
		return lati;
	}

	public String getLongi() {
		return longi;
	}

	public String getVar() {
		return var;
	}

	public void setVar(String var) {
		this.var = var;
	}

	/**
	 * 请求中提交的数据：id、var
	 */
	public JSONObject getJsonData() {
		JSONObject object = new JSONObject();
		try {
			object.put("id", id);
			object.put("var", var);
		} catch (JSONException e) {

		}
		return object;
	}
}

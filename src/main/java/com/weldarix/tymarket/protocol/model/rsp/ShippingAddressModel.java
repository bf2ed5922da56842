/*
 * Models one shipping address that can be read and fully rewritten through setters. getJsonData
 * then turns it into a request body, so callers edit an instance before building the JSON.
 * getProtocol returns 5.
 */
package com.weldarix.tymarket.protocol.model.rsp;

import com.weldarix.tymarket.protocol.BaseProtocolModel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 收货地址
 */
public class ShippingAddressModel extends BaseProtocolModel {
	private int index;
	private String name;
	private String tel;
	private String addr;
	private String proId;
	private String cityId;
	private String zoneId;
	private int def;
	private int type;

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getAddr() {
		return addr;
	}

	public void setAddr(String addr) {
		this.addr = addr;
	}

	public String getProId() {
		return proId;
	}

	public void setProId(String proId) {
		this.proId = proId;
	}

	public String getCityId() {
		return cityId;
	}

	public void setCityId(String cityId) {
		this.cityId = cityId;
	}

	public String getZoneId() {
		return zoneId;
	}

	public void setZoneId(String zoneId) {
		this.zoneId = zoneId;
	}

	public int getDef() {
		return def;
	}

	public void setDef(int def) {
		this.def = def;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	/**
	 * 请求中提交的数据：index、name、tel、addr、proId、cityId、zoneId、def、type
	 */
	public JSONObject getJsonData() {
		// A new JSONObject is built on every call, so later setter calls do not change an object
		// already returned.
		JSONObject object = new JSONObject();
		try {
			object.put("index", index);
			// In org.json, put with a null value removes the key, so an unset name, tel, addr or
			// region id is left out rather than sent as null.
			object.put("name", name);
			object.put("tel", tel);
			object.put("addr", addr);
			object.put("proId", proId);
			object.put("cityId", cityId);
			object.put("zoneId", zoneId);
			object.put("def", def);
			object.put("type", type);
		} catch (JSONException e) {

		}
		// If a put throws, the keys added before it stay and the rest are skipped, and the object
		// is still returned.
		return object;
	}

	@Override
	public int getProtocol() {
		return 5;
	}
}

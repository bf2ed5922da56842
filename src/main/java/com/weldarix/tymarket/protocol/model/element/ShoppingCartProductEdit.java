/*
 * Carries one cart line's int id and new quantity for a ShoppingCartEdit request. The setters fill
 * it, and getJsonData builds the object that is posted.
 */
package com.weldarix.tymarket.protocol.model.element;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 购物车数量修改
 */
public class ShoppingCartProductEdit extends BaseElementModel {
	private int id;
	private int sum;

	public void setId(int id) {
		this.id = id;
	}

	public void setSum(int sum) {
		this.sum = sum;
	}

	/**
	 * 请求中提交的数据：id、sum
	 */
	public JSONObject getJsonData() {
		JSONObject object = new JSONObject();
		try {
			object.put("id", id);
			object.put("sum", sum);
		} catch (JSONException e) {

		}
		return object;
	}
}

/*
 * Holds an order detail reply: id, date, sendcode, logcp, recipient, area and address, state,
 * toprice, payType, otime, ivname, ivtitle, ivtype, msg, the raw list string and a
 * ShoppingCartProduct array. Every field but the array is read-only here. The array is set only by
 * setShoppingCartProducts and stays null until then. No image hook is overridden, so returning 39
 * from getProtocol is the only behaviour it adds to the base class.
 */
package com.weldarix.tymarket.protocol.model.rsp;

import com.weldarix.tymarket.protocol.BaseProtocolModel;
import com.weldarix.tymarket.protocol.model.element.ShoppingCartProduct;
import com.weldarix.tymarket.util.ReflectUtil;

/**
 * 订单详情
 */
public class OrderDetailModel extends BaseProtocolModel {
	private String id;
	private String date;
	private String sendcode;
	private String logcp;
	private String name;
	private String area;
	private String addr;
	private String tel;
	private int state;
	private double toprice;
	private int payType;
	private String otime;
	private String ivname;
	private String ivtitle;
	private int ivtype;
	private String msg;
	private String list;
	/**
	 * Carries the CAN_NOT_INIT_BY_JSON sign and uses the same element type as the confirmation
	 * model's product array.
	 */
	@ReflectUtil.Sign("CAN_NOT_INIT_BY_JSON")
	private ShoppingCartProduct[] shoppingCartProducts;

	public String getId() {
		return id;
	}

	public String getDate() {
		return date;
	}

	public String getSendcode() {
		return sendcode;
	}

	public String getLogcp() {
		return logcp;
	}

	public String getName() {
		return name;
	}

	public String getArea() {
		return area;
	}

	public String getAddr() {
		return addr;
	}

	public String getTel() {
		return tel;
	}

	public int getState() {
		return state;
	}

	public double getToprice() {
		return toprice;
	}

	public int getPayType() {
		return payType;
	}

	public String getOtime() {
		return otime;
	}

	public String getIvname() {
		return ivname;
	}

	public String getIvtitle() {
		return ivtitle;
	}

	public int getIvtype() {
		return ivtype;
	}

	public String getMsg() {
		return msg;
	}

	public String getList() {
		return list;
	}

	public ShoppingCartProduct[] getShoppingCartProducts() {
		return shoppingCartProducts;
	}

	public void setShoppingCartProducts(ShoppingCartProduct[] shoppingCartProducts) {
		this.shoppingCartProducts = shoppingCartProducts;
	}

	@Override
	public int getProtocol() {
		return 39;
	}
}

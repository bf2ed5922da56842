/*
 * Holds the order-confirmation reply: recipient and region ids, an address index, several price
 * fields, the raw list string and a ShoppingCartProduct array. Of the prices, only dPrice, sprice
 * and price have setters, so a caller can overwrite those three while cashprice, payred and red
 * keep what was loaded. getProtocol always returns 32.
 */
package com.weldarix.tymarket.protocol.model.rsp;

import com.weldarix.tymarket.protocol.BaseProtocolModel;
import com.weldarix.tymarket.protocol.model.element.ShoppingCartProduct;
import com.weldarix.tymarket.util.ReflectUtil;

/**
 * 订单确认信息（协议32与64共用）
 */
public class OrderConfirmModel extends BaseProtocolModel {
	private String name;
	private String tel;
	private String addr;
	private String zoneId;
	private String cityId;
	private String proId;
	private int index;
	private double dPrice;
	private double cashprice;
	private double sprice;
	private double price;
	private double payred;
	private double red;
	private String list;
	/**
	 * Marked CAN_NOT_INIT_BY_JSON. The class fills it only through setShoppingCartProducts and
	 * never derives it from list, so it is null until that call.
	 */
	@ReflectUtil.Sign("CAN_NOT_INIT_BY_JSON")
	private ShoppingCartProduct[] shoppingCartProducts;

	public String getName() {
		return name;
	}

	public String getTel() {
		return tel;
	}

	public String getAddr() {
		return addr;
	}

	public String getZoneId() {
		return zoneId;
	}

	public String getCityId() {
		return cityId;
	}

	public String getProId() {
		return proId;
	}

	public int getIndex() {
		return index;
	}

	/**
	 * The accessor names keep the field's casing as getdPrice and setdPrice, not getDPrice.
	 */
	public double getdPrice() {
		return dPrice;
	}

	public void setdPrice(double dPrice) {
		this.dPrice = dPrice;
	}

	public double getCashprice() {
		return cashprice;
	}

	public double getSprice() {
		return sprice;
	}

	public void setSprice(double sprice) {
		this.sprice = sprice;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public double getPayred() {
		return payred;
	}

	public double getRed() {
		return red;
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
		return 32;
	}
}

/*
 * Holds a shopping-cart response with protocol code 31: cart totals, promotion text and id, the
 * raw list string and a ShoppingCartProduct array. getNestedImageModels passes that array to the
 * base class, so the cart products are the nested elements the base class receives.
 */
package com.weldarix.tymarket.protocol.model.rsp;

import com.weldarix.tymarket.protocol.BaseProtocolModel;
import com.weldarix.tymarket.protocol.model.element.BaseElementModel;
import com.weldarix.tymarket.protocol.model.element.ShoppingCartProduct;
import com.weldarix.tymarket.util.ReflectUtil;

public class ShoppingCartListModel extends BaseProtocolModel{
	/**
	 * toPrdSum is an int, while toPrdValue and toRedPrice are doubles; each is stored as given,
	 * and none is computed from shoppingCartProducts.
	 */
	private int toPrdSum;
	private double toPrdValue;
	private double toRedPrice;
	private String promotinfo;
	private String list;
	/**
	 * promotid is a string like promotinfo, but toString prints only promotinfo.
	 */
	private String promotid;
	@ReflectUtil.Sign("CAN_NOT_INIT_BY_JSON")
	private ShoppingCartProduct[] shoppingCartProducts;
	public int getToPrdSum() {
		return toPrdSum;
	}
	public void setToPrdSum(int toPrdSum) {
		this.toPrdSum = toPrdSum;
	}
	public double getToPrdValue() {
		return toPrdValue;
	}
	public void setToPrdValue(double toPrdValue) {
		this.toPrdValue = toPrdValue;
	}
	public double getToRedPrice() {
		return toRedPrice;
	}
	public void setToRedPrice(double toRedPrice) {
		this.toRedPrice = toRedPrice;
	}
	public String getPromotinfo() {
		return promotinfo;
	}
	public void setPromotinfo(String promotinfo) {
		this.promotinfo = promotinfo;
	}
	public String getPromotid() {
		return promotid;
	}
	public void setPromotid(String promotid) {
		this.promotid = promotid;
	}
	public String getList() {
		return list;
	}
	public void setList(String list) {
		this.list = list;
	}
	public ShoppingCartProduct[] getShoppingCartProducts() {
		return shoppingCartProducts;
	}
	public void setShoppingCartProducts(
			ShoppingCartProduct[] shoppingCartProducts) {
		this.shoppingCartProducts = shoppingCartProducts;
	}
	@Override
	public String toString() {
		// Leaves out promotid and the product array.
		return "ShoppingCartListModel [toPrdSum=" + toPrdSum + ", toPrdValue="
				+ toPrdValue + ", toRedPrice=" + toRedPrice + ", promotinfo="
				+ promotinfo + ", list=" + list + "]";
	}
	@Override
	public int getProtocol() {
		return 31;
	}
	/**
	 * Returns the stored array itself, or null until setShoppingCartProducts has run; storing a
	 * non-ShoppingCartProduct element into it throws ArrayStoreException.
	 */
	@Override
	public BaseElementModel[] getNestedImageModels() {
		return shoppingCartProducts;
	}
	
	
}

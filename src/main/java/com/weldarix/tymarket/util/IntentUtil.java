/*
 * Collects string constants in one class so that code storing and reading a value under a key uses
 * the same spelling; it declares only constants.
 */
package com.weldarix.tymarket.util;

public class IntentUtil {
	public static final String PRODUCT_NAME = "product_name";
	public static final String EXPRESS = "express";
	public static final String EXPRESS_CODE = "express_code";
	public static final String EXPRESS_ID = "express_id";
	public static final String PRODUCT_NUM = "product_num";
	public static final String DETAIL_ID = "detailid";
	public static final String ACTIVE_INFO = "act_info";
	public static final String ACTIVE_TITLE = "act_title";
	public static final String CHANGE_OR_RETURN_SUPPORT = "change_or_return_support";
	/**
	 * Unlike the other keys this value is upper case, and any reader must use this exact string.
	 */
	public static final String RETURN_OR_CHANGE = "RETURN_OR_CHANGE";
	public static final String CONSIGNEE = "consignee"; // 收货人姓名
	public static final String ADDRESS = "address"; // 收货地址
	public static final String POST_CODE = "post_code"; // 邮编
	public static final String PHONE_NUM = "phone_num"; // 电话号码
	public static final String PRODUCT_ATTR_01 = "product_attr_01"; // 配置属性
	public static final String PRODUCT_ATTR_02 = "product_attr_02"; // 配置属性
	public static final String PRODUCT_PRICE = "product_price"; // 产品单件价格
	
	public static final String FROM_SHOOP_CARD_ONLY_SEE="from_shoop_card_only_see";
}

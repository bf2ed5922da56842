package com.weldarix.tymarket.protocol;

/**
 * 协议编号
 */
public final class ProtocolId {
	/** 无效，退出线程 */
	public final static int PROTOCOL_UNKOWN = -100;
	/** 返回为两个协议 */
	public final static int PROTOCOL_DUAL_PROTOCOL = -1;
	/** 请求大图 */
	public final static int PROTOCOL_REQUEST_BIG_IMAGE = -2;
	/** 请求缩图 */
	public final static int PROTOCOL_REQUEST_THUMB_IMAGE = -3;

	/** 用户信息弱化 */
	public final static int PROTOCOL_01_USER_INFO = 1;
	/** 注册 */
	public final static int PROTOCOL_02_REGISTER = 2;
	/** 图像上传 */
	public final static int PROTOCOL_03_UPLOAD_PHOTO = 3;
	/** 保存收货信息 */
	public final static int PROTOCOL_04_ADDRESS_SAVE = 4;
	/** 获取某个用户收货地址信息 */
	public final static int PROTOCOL_05_ADDRESS_GET = 5;
	/** 登录 */
	public final static int PROTOCOL_06_LOGIN = 6;
	/** 用户信息一体 */
	public final static int PROTOCOL_07_USER_INFO_DETAIL = 7;
	/** 编辑个人信息 */
	public final static int PROTOCOL_08_USER_INFO_EDIT = 8;
	/** 发送密码到指定邮箱 */
	public final static int PROTOCOL_09_PASSWORD = 9;
	/** 推荐商品 */
	public final static int PROTOCOL_11_RECOMMEND = 11;
	/** 分页推荐商品 */
	public final static int PROTOCOL_12_RECOMMEND_PAGE = 12;
	/** 产品分类 */
	public final static int PROTOCOL_13_PRODUCT_TYPE = 13;
	/** 反馈信息 */
	public final static int PROTOCOL_14_FEEDBACK = 14;
	/** 获取widget信息 */
	public final static int PROTOCOL_16_WIDGET = 16;
	/** 产品信息列表 */
	public final static int PROTOCOL_21_PRODUCT_LIST = 21;
	/** 获取产品信息 */
	public final static int PROTOCOL_22_PRODUCT_INFO = 22;
	/** 获取使用者评论 */
	public final static int PROTOCOL_24_PRODUCT_COMMENT = 24;
	/** 获取指定分类下配件商品信息 */
	public final static int PROTOCOL_25_PACKAGE_LIST = 25;
	/** 获取某个产品可以评论的商品信息 */
	public final static int PROTOCOL_26_PRODUCT_INFO_FOR_COMMENT = 26;
	/** 保存对某个产品的评论 */
	public final static int PROTOCOL_27_PRODUCT_COMMENT_SAVE = 27;
	/** 获取购物车商品信息 */
	public final static int PROTOCOL_31_SHOPPING_CART_LIST = 31;
	/** 创建无记录订单 */
	public final static int PROTOCOL_32_ORDER_CONFIRM = 32;
	/** 获取历史订单列表 */
	public final static int PROTOCOL_33_HISTORY_LIST = 33;
	/** 保存购物车对某个商品的更改. */
	public final static int PROTOCOL_34_SHOPPING_CART_EDIT = 34;
	/** 保存购物车新增商品. */
	public final static int PROTOCOL_35_SHOPPING_CART_ADD = 35;
	/** 支付方式选择. */
	public final static int PROTOCOL_36_PAY_TYPE = 36;
	/** 支付结果校验. */
	public final static int PROTOCOL_37_PAYMENT_CHECK = 37;
	/** 创建有记录订单-提交订单 */
	public final static int PROTOCOL_38_ORDER_CONFIRM_SUBMIT = 38;
	/** 根据订单号获取订单详情 */
	public final static int PROTOCOL_39_ORDER_DETAIL = 39;
	/** 获取天翼专卖店省份 */
	public final static int PROTOCOL_41_GET_TY_SHOP_PROVINCE = 41;
	/** 获取天翼专卖店更新 */
	public final static int PROTOCOL_42_GET_TY_SHOP_UPDATE = 42;
	/** 产品申请换货 */
	public final static int PROTOCOL_51_APPLY_EXCHANGE = 51;
	/** 上传换货图片 */
	public final static int PROTOCOL_52_UPLOAD_EXCHANGE_PICTURE = 52;
	/** 获取换货详情 */
	public final static int PROTOCOL_53_GET_EXCHANGE_DETAIL = 53;
	/** 获取物流公司名称 */
	public final static int PROTOCOL_54_GET_LOGISTICS_COMPANY = 54;
	/** 提交物流信息 */
	public final static int PROTOCOL_55_SUBMIT_LOGISTICS_COMPANY = 55;
	/** 校验邮箱激活 */
	public final static int PROTOCOL_61_CHECK_MAIL_ACTIVE = 61;
	/** 关闭订单 */
	public final static int PROTOCOL_62_REQUEST_CLOSE_ORDER = 62;
	/** 立即购买直接下单 */
	public final static int PROTOCOL_63_BUY_NOW_TO_ORDER = 63;
	/** 立即购买 */
	public final static int PROTOCOL_64_REQUEST_BUY_NOW = 64;
	/** 分类推荐 */
	public final static int PROTOCOL_65_REQUEST_TYPE_LAG = 65;
	/** 价格 */
	public final static int PROTOCOL_66_REQUEST_PRICE = 66;
	/** 促销 */
	public final static int PROTOCOL_67_REQUEST_PROMOT = 67;
	/** 二级分类 */
	public final static int PROTOCOL_68_REQUEST_CATEGORY_LIST = 68;
	/** 获取搜索推荐关键字 */
	public final static int PROTOCOL_71_REQUEST_SEARCH_ROCOMMEND_KEY = 71;
	/** 搜索 */
	public final static int PROTOCOL_72_SEARCH = 72;
	/** 搜索关键字 */
	public final static int PROTOCOL_73_SEARCH_KEY_WORD = 73;
	/** 保存发票 */
	public final static int PROTOCOL_74_SAVE_INVOICE = 74;
	/** 获取发票 */
	public final static int PROTOCOL_75_REQUEST_INVOICE = 75;
	/** 获取激活信息 */
	public final static int PROTOCOL_76_REQUEST_GETACTINFO = 76;
	/** 校验激活码 */
	public final static int PROTOCOL_77_REQUEST_CHECKACTCODE = 77;
	/** 请求激活码 */
	public final static int PROTOCOL_78_REQUEST_REQACTCODE = 78;
	/** 获取天翼专卖店图片 */
	public final static int PROTOCOL_87_GET_TY_SHOP_PICTURE = 87;
	/** 获取新的数据零点 */
	public final static int PROTOCOL_88_DATE_ZERO = 88;
	/** 推荐 */
	public final static int PROTOCOL_80_RECOMMEND = 80;
	/** 促销活动列表 */
	public final static int PROTOCOL_81_SALES_PROMOTION = 81;
	/** 生活之家省份列表 */
	public final static int PROTOCOL_82_PROVINCE = 82;
	/** 服务网点 */
	public final static int PROTOCOL_83_SERVICES_NETWORK = 83;
	/**
	 * 生活之家省份
	 */
	public final static int PROTOCOL_84_LIFE_PROVINCE = 84;
	/**
	 * 生活之家列表
	 */
	public final static int PROTOCOL_85_LIFE_LIST = 85;
	/**
	 * 搖一搖
	 */
	public final static int PROTOCOL_86_ROCK_AND_ROCK = 86;

	/**
	 * 用户日誌
	 */
	public final static int PROTOCOL_91_LOG = 91;

	/**
	 * 推送消息up
	 */
	public final static int PROTOCOL_901_SET_PUSH_UP = 901;

	/**
	 * 推送消息down
	 */
	public final static int PROTOCOL_902_SET_PUSH_DOWN = 902;

	/**
	 * 推送消息信息内容down
	 */
	public final static int PROTOCOL_904_RECEIVE_MESSAGE_DOWN = 904;

	/**
	 * 心跳包
	 */
	public final static int PROTOCOL_905_HEART_BEAT_UP = 905;

	/**
	 * 心跳包down
	 */
	public final static int PROTOCOL_906_HEART_BEAT_DOWN = 906;

	/**
	 * 聊天
	 */
	public final static int PROTOCOL_801_IM = 801;

	/**
	 *  修改密码
	 */
	public final static int PROTOCOL_100_CHANGE_PASSWORD = 100;
	/**
	 *  获取校验码
	 */
	public final static int PROTOCOL_101_REQUEST_KEY = 101;

	/**
	 *  校验是否有效
	 */
	public final static int PROTOCOL_102_SEND_KEY = 102;
}

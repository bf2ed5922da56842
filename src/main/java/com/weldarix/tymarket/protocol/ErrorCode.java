/*
 * Defines the integer status codes the app checks against results from its own server and from
 * UnionPay payment replies, the sentinel values for reflection-based parsing, and one helper that
 * turns a failure code into an alert dialog. The constants are plain compile-time values with no
 * lookup between them, so the meaning of a number depends on where it came from: 0 is both
 * RESPONSE_NO_ERROR and UNIONPAY_RESPONSE_ALL0, and 1040 and 1041 are both server account codes
 * and UnionPay UMS codes. The reflection sentinels follow the parser's return type: -100 for int,
 * -101.0 for double, null for String.
 */
package com.weldarix.tymarket.protocol;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.weldarix.tymarket.R;
import com.weldarix.tymarket.util.LogUtil;

/**
 * 错误码
 */
public final class ErrorCode {
	/**
	 * Log tag read only by the null-context warning in dialogNetworkErrorCode, so renaming it
	 * changes only how that single warning is filtered in logcat.
	 */
	private static final String TAG = "ErrorCode";
	// 服务器返回错误码
	/** 返回错误码：0 正确 */
	public static final int RESPONSE_NO_ERROR = 0;
	/** 返回错误码：1 未知错误 */
	public static final int RESPONSE_ERROR_UNKNOWN = 1;
	/** 返回错误码：2  查无产品 */
	public static final int ERROR_NO_PRODUCT = 2;
	/** 返回错误码：3  查无生活之家 */
	public static final int ERROR_NO_SEARCH_LIFEHOME = 3;

	/** 返回错误码：90  网络异常 */
	public static final int RESPONSE_ERROR_NETWORK = 90;
	/** 返回错误码：91  输入框异常 */
	public static final int RESPONSE_ERROR_PARAM = 91;
	/** 返回错误码：92  服务器异常 */
	public static final int RESPONSE_ERROR_SERVER = 92;
	/** 返回错误码：93  数据解析异常 */
	public static final int RESPONSE_ERROR_LOADDATA = 93;
	/** 返回错误码：99  验证非法 */
	public static final int RESPONSE_ERROR_VINDICATING = 99;
	/** 返回错误码：100  用户名重复 */
	public static final int RESPONSE_ERROR_NAMEREPEAT = 100;
	/** 返回错误码：101  用户电话重复 */
	public static final int RESPONSE_ERROR_TELREPEAT = 101;
    /** 返回错误码：102  邮箱重复 */
	public static final int RESPONSE_ERROR_MAILREPEAT = 102;
	/** 返回错误码：103  保存失败 */
	public static final int RESPONSE_ERROR_SAVE = 103;
	/** 返回错误码：104  登陆账号不存在 */
	public static final int RESPONSE_ERROR_ACCOUNT = 104;
	/** 返回错误码：105  密码错误 */
	public static final int RESPONSE_ERROR_PASSWORD = 105;
    /** 返回错误码：106 操作在服务器执行异常*/
	public static final int RESPONSE_ERROR_OPERATE = 106;
    /** 返回错误码：107 提交订单时原购物车单品商品步数不足*/
	public static final int RESPONSE_ERROR_MAKEORDEROVERSTEP = 107;
    /** 返回错误码：108 新旧密码相同*/
	public static final int RESPONSE_ERROR_PASSWORD_SAME = 108;
    /** 返回错误码：109 原密码错误*/
	public static final int RESPONSE_ERROR_PASSWORD_OLD = 109;
    /** 返回错误码：110 加购物车时可用余额不足*/
	public static final int RESPONSE_ERROR_ADDCARTOVERSTEP = 110;
    /** 返回错误码：111 删除单品时可用余额增加并返回成功*/
	public static final int RESPONSE_ERROR_REMOVECARTOVERSTEP = 111;
	/** 返回错误码：112 手机已激活 */
	public static final int RESPONSE_ERROR_ACT_ALREADYPHONE = 112;
	/** 返回错误码：113 无此手机号 */
	public static final int RESPONSE_ERROR_ACT_NONEPHONE = 113;
	/** 返回错误码：114 手机已被他人激活 */
	public static final int RESPONSE_ERROR_ACT_ALREADYPHONEBYOTHER = 114;
    /** 返回错误码：115 邮箱已激活*/
	public static final int RESPONSE_ERROR_ACT_ALREADYMAIL = 115;
	/** 返回错误码：116 无此邮箱 */
	public static final int RESPONSE_ERROR_ACT_NONEMAIL = 116;
	 /** 返回错误码：117 邮箱已被他人激活 */
	public static final int RESPONSE_ERROR_ACT_ALREADYMAILBYOTHER = 117;
	 /** 返回错误码：118 发送失败 */
	public static final int RESPONSE_ERROR_ACT_SENDFAILED = 118;
	 /** 返回错误码：119 无此用户 */
	public static final int RESPONSE_ERROR_ACT_NONEUSER = 119;
	 /** 返回错误码：120 激活码错误 */
	public static final int RESPONSE_ERROR_ACT_CODEERR = 120;
	 /** 返回码 ：121 激活码已过期*/
	public static final int RESPONSE_ERROR_ACT_CODEOVERTIME = 121;
	 /** 返回码 ：122 手机激活失败*/
	public static final int RESPONSE_ERROR_ACT_PHONEFAILED = 122;
	 /** 激活失败后申请新的激活码*/
	public static final int RESPONSE_ERROR_ACT_MAILFAILED = 123;
	 /** 购买前校验*/
	public static final int RESPONSE_ERROR_BUY_BYWAY = 124;
	 /** 限制所有渠道*/
	public static final int RESPONSE_ERROR_LIMIT_BYWAY = 125;
	 /** 发票异常*/
	public static final int RESPONSE_ERROR_INVOICE = 126;
	 /** 关闭购物车后, 去达标异常*/
	public static final int RESPONSE_ERROR_NONEACTION = 127;
	 /** 预定数量达到上限购买异常*/
	public static final int RESPONSE_ERROR_RESERVEDACTION = 128;
	 /** 错误激活码*/
	public static final int RESPONSE_ERROR_INVALIDACTCODE = 129;
	 /** 提交手机号错误*/
	public static final int RESPONSE_ERROR_INVALIDACTPHONENUM = 130;
	 /** 对方未激活则账号自动被注销*/
	public static final int RESPONSE_ERROR_ACT_USERNOACT = 1190;
	 /** 账号被冻结*/
	public static final int RESPONSE_ERROR_ACCOUNTFREEZE = 1040;
	 /** 激活时未绑定手机*/
	public static final int RESPONSE_ERROR_ACTNOPHONE = 1041;
	// 第三方支付返回错误码
	/** 银联返回状态：0 */
	public static final int UNIONPAY_RESPONSE_ALL0 = 0;
	/** 银联返回状态：参数错误 */
	public static final int UNIONPAY_RESPONSE_PRE3001 = 3001;
    /** 银联返回状态：商户订单号出错 */
	public static final int UNIONPAY_RESPONSE_PRE3002 = 3002;
    /** 银联返回状态：不是有效信用卡 */
	public static final int UNIONPAY_RESPONSE_PRE3003 = 3003;
    /** 银联返回状态：订单已经支付过 */
	public static final int UNIONPAY_RESPONSE_PRE3004 = 3004;
    /** 银联返回状态：要求码不匹配 */
	public static final int UNIONPAY_RESPONSE_PRE3005 = 3005;
    /** 银联返回状态：密钥不匹配 */
	public static final int UNIONPAY_RESPONSE_PRE3006 = 3006;
    /** 银联返回状态：压缩算法错误 */
	public static final int UNIONPAY_RESPONSE_PRE3007 = 3007;
    /** 银联返回状态：ip限制 */
	public static final int UNIONPAY_RESPONSE_PRE3008 = 3008;
    /** 银联返回状态：订单号重复 */
	public static final int UNIONPAY_RESPONSE_PRE3009 = 3009;
    /** 银联返回状态：金额超过限制 */
	public static final int UNIONPAY_RESPONSE_PRE3010 = 3010;
    /** 银联返回状态：不是无磁有效卡 */
	public static final int UNIONPAY_RESPONSE_PRE3011 = 3011;
    /** 银联返回状态：无磁无密商户没有配置列表 */
	public static final int UNIONPAY_RESPONSE_PRE3012 = 3012;
    /** 银联返回状态：固定密钥超过限制 */
	public static final int UNIONPAY_RESPONSE_PRE3013 = 3013;
    /** 银联返回状态：IP没有权限 */
	public static final int UNIONPAY_RESPONSE_PRE3014 = 3014;
    /** 银联返回状态：原交易未支付 */
	public static final int UNIONPAY_RESPONSE_PRE3015 = 3015;
    /** 银联返回状态：退货金额超过原交易 */
	public static final int UNIONPAY_RESPONSE_PRE3016 = 3016;
    /** 银联返回状态：原交易日期不正确 */
	public static final int UNIONPAY_RESPONSE_PRE3017 = 3017;
    /** 银联返回状态：交易已经退款 */
	public static final int UNIONPAY_RESPONSE_PRE3018 = 3018;
    /** 银联返回状态：不允许直连商户 */
	public static final int UNIONPAY_RESPONSE_PRE3019 = 3019;
    /** 银联返回状态：商户订单日期不正确 */
	public static final int UNIONPAY_RESPONSE_PRE3020 = 3020;
    /** 银联返回状态：商户订单时间不正确 */
	public static final int UNIONPAY_RESPONSE_PRE3021 = 3021;
    /** 银联返回状态：商户代码无效 */
	public static final int UNIONPAY_RESPONSE_PRE3022 = 3022;
    /** 银联返回状态：没有有效商户号，不能进入账户管理 */
	public static final int UNIONPAY_RESPONSE_PRE3023 = 3023;
    /** 银联返回状态：返回地址长度超出 */
	public static final int UNIONPAY_RESPONSE_PRE3024 = 3024;
    /** 银联返回状态：信用卡类型错误 */
	public static final int UNIONPAY_RESPONSE_PRE3025 = 3025;
    /** 银联返回状态：商户证书过期 */
	public static final int UNIONPAY_RESPONSE_PRE3026 = 3026;
    /** 银联返回状态：无费率信息 */
	public static final int UNIONPAY_RESPONSE_PRE3027 = 3027;
    /** 银联返回状态：UI服务器出错 */
	public static final int UNIONPAY_RESPONSE_PRE3028 = 3028;
    /** 银联返回状态：无原交易 */
	public static final int UNIONPAY_RESPONSE_PRE3029 = 3029;
    /** 银联返回状态：交易不成功不允许退款 */
	public static final int UNIONPAY_RESPONSE_PRE3030 = 3030;
    /** 银联返回状态：发卡行句柄超时 */
	public static final int UNIONPAY_RESPONSE_PRE3031 = 3031;
    /** 银联返回状态：订单没有支付不允许交易 */
	public static final int UNIONPAY_RESPONSE_PRE3032 = 3032;
    /** 银联返回状态：证书与商户不匹配 */
	public static final int UNIONPAY_RESPONSE_PRE3033 = 3033;
    /** 银联返回状态：消息处理异常 */
	public static final int UNIONPAY_RESPONSE_UMS1001 = 1001;
    /** 银联返回状态：未知响应码 */
	public static final int UNIONPAY_RESPONSE_UMS1002 = 1002;
    /** 银联返回状态：发卡行受限 */
	public static final int UNIONPAY_RESPONSE_UMS1003 = 1003;
    /** 银联返回状态：该卡被没收 */
	public static final int UNIONPAY_RESPONSE_UMS1004 = 1004;
    /** 银联返回状态：请持卡人与发卡行联系 */
	public static final int UNIONPAY_RESPONSE_UMS1005 = 1005;
    /** 银联返回状态：无此交易权限 */
	public static final int UNIONPAY_RESPONSE_UMS1006 = 1006;
    /** 银联返回状态：请与发卡行联系 */
	public static final int UNIONPAY_RESPONSE_UMS1007 = 1007;
    /** 银联返回状态：请验证签名 */
	public static final int UNIONPAY_RESPONSE_UMS1008 = 1008;
    /** 银联返回状态：持卡人认证失败 */
	public static final int UNIONPAY_RESPONSE_UMS1009 = 1009;
    /** 银联返回状态：交易差错 */
	public static final int UNIONPAY_RESPONSE_UMS1010 = 1010;
    /** 银联返回状态：卡片未生效 */
	public static final int UNIONPAY_RESPONSE_UMS1011 = 1011;
    /** 银联返回状态：密码错误 */
	public static final int UNIONPAY_RESPONSE_UMS1012 = 1012;
    /** 银联返回状态：卡片号错误 */
	public static final int UNIONPAY_RESPONSE_UMS1013 = 1013;
    /** 银联返回状态：交易不匹配 */
	public static final int UNIONPAY_RESPONSE_UMS1014 = 1014;
    /** 银联返回状态：卡片已挂失 */
	public static final int UNIONPAY_RESPONSE_UMS1015 = 1015;
    /** 银联返回状态：卡片过期 */
	public static final int UNIONPAY_RESPONSE_UMS1016 = 1016;
    /** 银联返回状态：密码次数超限 */
	public static final int UNIONPAY_RESPONSE_UMS1017 = 1017;
    /** 银联返回状态：卡片已被没收 */
	public static final int UNIONPAY_RESPONSE_UMS1018 = 1018;
    /** 银联返回状态：交易错误或无效卡号 */
	public static final int UNIONPAY_RESPONSE_UMS1019 = 1019;
    /** 银联返回状态：财务系统维护 */
	public static final int UNIONPAY_RESPONSE_UMS1020 = 1020;
    /** 银联返回状态：无效卡号（现金） */
	public static final int UNIONPAY_RESPONSE_UMS1021 = 1021;
    /** 银联返回状态：请与相应的发卡行或银联受理方联系 */
	public static final int UNIONPAY_RESPONSE_UMS1022 = 1022;
    /** 银联返回状态：发卡行不支持 */
	public static final int UNIONPAY_RESPONSE_UMS1023 = 1023;
    /** 银联返回状态：卡号与卡密不匹配 */
	public static final int UNIONPAY_RESPONSE_UMS1024 = 1024;
    /** 银联返回状态：订单号处理错误 */
	public static final int UNIONPAY_RESPONSE_UMS1025 = 1025;
    /** 银联返回状态：交易重复 */
	public static final int UNIONPAY_RESPONSE_UMS1026 = 1026;
    /** 银联返回状态：交易频率超限 */
	public static final int UNIONPAY_RESPONSE_UMS1027 = 1027;
    /** 银联返回状态：交易码必须U, F */
	public static final int UNIONPAY_RESPONSE_UMS1028 = 1028;
    /** 银联返回状态：卡号错误 */
	public static final int UNIONPAY_RESPONSE_UMS1029 = 1029;
    /** 银联返回状态：币种错误 */
	public static final int UNIONPAY_RESPONSE_UMS1030 = 1030;
    /** 银联返回状态：计费赋值错误 */
	public static final int UNIONPAY_RESPONSE_UMS1031 = 1031;
    /** 银联返回状态：交易状态迁移错误 */
	public static final int UNIONPAY_RESPONSE_UMS1032 = 1032;
    /** 银联返回状态：已完成结算 */
	public static final int UNIONPAY_RESPONSE_UMS1033 = 1033;
    /** 银联返回状态：交易金额错误 */
	public static final int UNIONPAY_RESPONSE_UMS1034 = 1034;
    /** 银联返回状态：非本人交易 */
	public static final int UNIONPAY_RESPONSE_UMS1035 = 1035;
    /** 银联返回状态：不能跨行交易 */
	public static final int UNIONPAY_RESPONSE_UMS1036 = 1036;
    /** 银联返回状态：无匹配交易可退货 */
	public static final int UNIONPAY_RESPONSE_UMS1037 = 1037;
    /** 银联返回状态：已做工作密钥注销 */
	public static final int UNIONPAY_RESPONSE_UMS1038 = 1038;
    /** 银联返回状态：未做工作密钥签退 */
	public static final int UNIONPAY_RESPONSE_UMS1039 = 1039;
    /** 银联返回状态：未做工作密钥签入 */
	public static final int UNIONPAY_RESPONSE_UMS1040 = 1040;
    /** 银联返回状态：该终端不是C到B角色 */
	public static final int UNIONPAY_RESPONSE_UMS1041 = 1041;
    /** 银联返回状态：失效卡 */
	public static final int UNIONPAY_RESPONSE_UMS1042 = 1042;
    /** 银联返回状态：请拨打您卡的正面电话 */
	public static final int UNIONPAY_RESPONSE_UMS1043 = 1043;
    /** 银联返回状态：请关闭Qpos插入其他POS刷卡 */
	public static final int UNIONPAY_RESPONSE_UMS1044 = 1044;
    /** 银联返回状态：系统维护 */
	public static final int UNIONPAY_RESPONSE_UMS1045 = 1045;
    /** 银联返回状态：日终系统运行 */
	public static final int UNIONPAY_RESPONSE_UMS1046 = 1046;
    /** 银联返回状态：网络故障 */
	public static final int UNIONPAY_RESPONSE_UMS1047 = 1047;
    /** 银联返回状态：有作弊嫌疑 */
	public static final int UNIONPAY_RESPONSE_UMS1048 = 1048;
    /** 银联返回状态：对不起,您输错密码超过人行规定限制次数,请联系您的发卡银行进行处理 */
	public static final int UNIONPAY_RESPONSE_UMS1049 = 1049;
    /** 银联返回状态：系统异常 */
	public static final int UNIONPAY_RESPONSE_UMS1050 = 1050;
    /** 银联返回状态：该卡非本地银行用卡 */
	public static final int UNIONPAY_RESPONSE_UMS1051 = 1051;
    /** 银联返回状态：发卡行不支持该商户 */
	public static final int UNIONPAY_RESPONSE_UMS1052 = 1052;
    /** 银联返回状态：超出转账日累计限额 */
	public static final int UNIONPAY_RESPONSE_UMS1053 = 1053;
    /** 银联返回状态：超出转账日累计笔数 */
	public static final int UNIONPAY_RESPONSE_UMS1054 = 1054;
    /** 银联返回状态：原交易地点与解挂地点不同 */
	public static final int UNIONPAY_RESPONSE_UMS1055 = 1055;
    /** 银联返回状态：上送卡类型与原交易不匹配 */
	public static final int UNIONPAY_RESPONSE_UMS1056 = 1056;
    /** 银联返回状态：密码格式错误需要重新签到 */
	public static final int UNIONPAY_RESPONSE_UMS1057 = 1057;
    /** 银联返回状态：日期超过限制时间已超出扣款期限 */
	public static final int UNIONPAY_RESPONSE_UMS1058 = 1058;
    /** 银联返回状态：交易地点与原交易不一致，以原交易地点为准 */
	public static final int UNIONPAY_RESPONSE_UMS1059 = 1059;
    /** 银联返回状态：当日交易合计金额超限 */
	public static final int UNIONPAY_RESPONSE_UMS1060 = 1060;
    /** 银联返回状态：解约次数超限 */
	public static final int UNIONPAY_RESPONSE_UMS1061 = 1061;
    /** 银联返回状态：该账户不存在 */
	public static final int UNIONPAY_RESPONSE_UMS1062 = 1062;
    /** 银联返回状态：客户账户非签约账户 */
	public static final int UNIONPAY_RESPONSE_UMS1063 = 1063;
    /** 银联返回状态：交易日期有误 */
	public static final int UNIONPAY_RESPONSE_UMS1064 = 1064;
    /** 银联返回状态：银联系统异常，请稍后重试 */
	public static final int UNIONPAY_RESPONSE_UPOP2001 = 2001;
    /** 银联返回状态：验证签名失败 */
	public static final int UNIONPAY_RESPONSE_UPOP2002 = 2002;
    /** 银联返回状态：验证信息失败 */
	public static final int UNIONPAY_RESPONSE_UPOP2003 = 2003;
    /** 银联返回状态：用户信息表中不存贮个人信息 */
	public static final int UNIONPAY_RESPONSE_UPOP2004 = 2004;
    /** 银联返回状态：存贮个人信息错 */
	public static final int UNIONPAY_RESPONSE_UPOP2005 = 2005;
    /** 银联返回状态：不存在用户指定的ID */
	public static final int UNIONPAY_RESPONSE_UPOP2006 = 2006;
    /** 银联返回状态：个人信息已存在 */
	public static final int UNIONPAY_RESPONSE_UPOP2007 = 2007;
    /** 银联返回状态：用户无权查询此商户订单 */
	public static final int UNIONPAY_RESPONSE_UPOP2008 = 2008;
    /** 银联返回状态：订单无效 */
	public static final int UNIONPAY_RESPONSE_UPOP2009 = 2009;
    /** 银联返回状态：该商户不支持联名快捷支付 */
	public static final int UNIONPAY_RESPONSE_UPOP2010 = 2010;
    /** 银联返回状态：快捷绑定关系已存在 */
	public static final int UNIONPAY_RESPONSE_UPOP2011 = 2011;
    /** 银联返回状态：该卡不支持此交易 */
	public static final int UNIONPAY_RESPONSE_UPOP2012 = 2012;
    /** 银联返回状态：储蓄卡不支持预付费交易 */
	public static final int UNIONPAY_RESPONSE_UPOP2013 = 2013;
    /** 银联返回状态：此绑定关系不存在 */
	public static final int UNIONPAY_RESPONSE_UPOP2014 = 2014;
    /** 银联返回状态：用户查询信息表中不存贮个人信息 */
	public static final int UNIONPAY_RESPONSE_UPOP2015 = 2015;
    /** 银联返回状态：未设置支付密码 */
	public static final int UNIONPAY_RESPONSE_UPOP2016 = 2016;
    /** 银联返回状态：未开通认证支付 */
	public static final int UNIONPAY_RESPONSE_UPOP2017 = 2017;
	/**
	 * 错误码:-100 反射返回错误，由反射函数返回值决定，反射函数返回类型为String型时，返回值与RESPONSE_REFLEXERROR_STRING相同<br>
	 * ，反射函数返回类型为int型时，返回值等于RESPONSE_REFLEXERROR_INT，反射函数返回类型为Double类型时，
	 * 返回值等于RESPONSE_REFLEXERROR_DOUBLE
	 * 
	 */
	public static final int RESPONSE_REFLEXERROR_INT = -100;
	/**
	 * 错误码:-101 反射返回错误，由反射函数返回值决定，反射函数返回类型为String型时，返回值与RESPONSE_REFLEXERROR_STRING相同<br>
	 * ，反射函数返回类型为int型时，返回值等于RESPONSE_REFLEXERROR_INT，反射函数返回类型为Double类型时，
	 * 返回值等于RESPONSE_REFLEXERROR_DOUBLE
	 * 
	 */
	public static final double RESPONSE_REFLEXERROR_DOUBLE = -101.0;
	/** 反射返回错误，反射函数返回类型为String型时的返回值 */
	public static final String RESPONSE_REFLEXERROR_STRING = null;
	/**
	 * Dialog提示网络错误信息
	 * 
	 * @param context
	 */

	public static void dialogNetworkErrorCode(Context context,
			final int errorcode) {
		// Without a context there are no string resources to read and no window to attach a dialog
		// to, so the method logs a warning and returns instead of throwing. The caller gets no
		// return value or exception, so it cannot tell that nothing was shown.
		if (context == null) {
			// The warning names the method so the skipped dialog can be traced in logs, since the
			// error code itself is not logged.
			LogUtil.w(TAG, "dialogNetworkErrorCode context == null");
			return;
		}
		// msg starts as null and is set by the switch below; the later null check decides whether
		// any dialog appears.
		String msg = null;
		// The title is a fixed literal rather than a string resource, so it stays the same
		// whatever the device language, unlike the message text and button label.
		String title = "提示";
		// Only two messages can result. Code 90 selects the network text, and every other value,
		// including 92, 0 and codes unrelated to networking, falls to the server text. For
		// example, passing RESPONSE_ERROR_PASSWORD (105) shows server_error_info, not a password
		// message. To show code-specific text, add a case here before the default label.
		switch (errorcode) {
		// RESPONSE_ERROR_NETWORK (90) is the only code that produces the network-failure wording.
		case RESPONSE_ERROR_NETWORK:
			// The text is read from the app's resources through the given context, so it follows
			// that context's configuration and locale.
			msg = context.getResources().getString(R.string.network_error_info);
			break;
		// RESPONSE_ERROR_SERVER is stacked onto default, so an explicit server error and an
		// unrecognised code give the same message. If the default label were removed, unlisted
		// codes would leave msg null and the check below would show no dialog at all.
		case RESPONSE_ERROR_SERVER:
		default:
			// Shared fallback text for the server case and for every code not matched above.
			msg = context.getResources().getString(R.string.server_error_info);
			break;
		}
		// A dialog is built only when a message was chosen. With the current switch every path
		// assigns one, so this branch matters only if a case is added that leaves msg null.
		if (msg != null) {
			// The builder is tied to the given context, so that context must be able to host a
			// window, such as an Activity. Each call builds and shows a new dialog, so repeated
			// calls stack separate dialogs on screen.
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			// Message and title are set on the builder before create(), because the built dialog
			// is what gets shown.
			builder.setMessage(msg);
			builder.setTitle(title);
			// The single button uses the platform's localized OK label. Its listener only closes
			// the dialog and passes nothing back to the caller, so the dialog informs the user but
			// cannot trigger a retry or any other follow-up.
			builder.setPositiveButton(android.R.string.ok,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Dismissing here closes this dialog instance only; no other state is
							// touched.
							dialog.dismiss();
							return;
						}
					});
			// The dialog is created and shown at once. Like any Android dialog, this must run on
			// the UI thread, so callers on worker threads need to post to the main thread first.
			builder.create().show();
		}

	}
}

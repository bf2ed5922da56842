/*
 * Request parameter holders for the client-server protocol. Each inner class extends
 * BaseProtocolModel, fixes its protocol number in a private Protocol field that getProtocol
 * returns, and carries its other parameters as private fields filled through setters. The classes
 * are non-static inner classes, so every instance is created through an outer instance (normally
 * the one getInstance keeps) and holds a reference to it. Requests whose parameters include an
 * array of element models also offer getJSONData, which turns each element into JSON through that
 * element's own method and returns the results as one JSONArray, in array order. A caller creates
 * the request, calls the setters it needs and then hands the object on. Fields never set keep
 * their Java defaults: null for strings and arrays, 0 for ints.
 */
package com.weldarix.tymarket.protocol.model.req;

import com.weldarix.tymarket.protocol.BaseProtocolModel;
import com.weldarix.tymarket.protocol.model.element.ExchangeCertificate;
import com.weldarix.tymarket.protocol.model.element.LifeUpdateModel;
import com.weldarix.tymarket.protocol.model.element.ShoppingCartProduct;
import com.weldarix.tymarket.protocol.model.element.ShoppingCartProductEdit;
import com.weldarix.tymarket.protocol.model.rsp.ShippingAddressModel;

import java.io.Serializable;

import org.json.JSONArray;

/**
 * 所有协议的请求。每个请求类声明的变量就是提交给服务器的参数（ReflectUtil.getPostParamBody按变量名发送），
 * 所以除参数外不声明别的变量；Protocol即协议编号。
 * <p/>
 * 用法：ProtocolRequestModel.getInstance().new Login()
 */
public class ProtocolRequestModel implements Serializable {

	/**
	 * Shared outer instance, created lazily by getInstance. The outer class has no instance fields
	 * of its own, so this object only serves as the enclosing instance that the inner request
	 * classes need for construction.
	 */
	private static ProtocolRequestModel instance = null;

	/**
	 * Creates the instance on the first call, while instance is still null, and returns that same
	 * object on every later call; the inner requests built from it all share it as their enclosing
	 * object.
	 */
	public static ProtocolRequestModel getInstance() {
		if (instance == null) {
			instance = new ProtocolRequestModel();
		}
		return instance;
	}

	/**
	 * 1 用户信息
	 */
	public class UserInfo extends BaseProtocolModel {
		/**
		 * Protocol number reported by getProtocol. No two classes in this file use the same
		 * number, and nothing checks that, so a new request class must pick a number not yet
		 * taken. The numbers are not declared in order: for example, 100 to 102 sit between 9 and
		 * 11, and 41 and 42 come after 66.
		 */
		private int Protocol = 1;
		private String userid;

		public void setUserid(String userid) {
			this.userid = userid;
		}

		@Override
		public int getProtocol() {
			return Protocol;
		}
	}

	/**
	 * 2 注册，id为默认头像序号，"-1"表示随后上传自定义头像
	 */
	public class UserRegister extends BaseProtocolModel {
		private int Protocol = 2;
		private String name;
		private String password;
		private String id;
		private String tel;
		private String mail;

		public void setName(String name) {
			this.name = name;
		}

		public void setPassword(String password) {
			this.password = password;
		}

		public void setId(String id) {
			this.id = id;
		}

		public void setTel(String tel) {
			this.tel = tel;
		}

		public void setMail(String mail) {
			this.mail = mail;
		}

		@Override
		public int getProtocol() {
			return Protocol;
		}
	}

	/**
	 * 3 上传头像
	 */
	public class UserPhoto extends BaseProtocolModel {
		private int Protocol = 3;
		private String userid;
		/**
		 * Raw image bytes. setPhoto keeps the caller's array itself rather than a copy, so any
		 * change made to that array before the request is sent shows up in the request.
		 */
		private byte[] photo;

		public void setUserid(String userid) {
			this.userid = userid;
		}

		public String getUserid() {
			return userid;
		}

		public void setPhoto(byte[] photo) {
			this.photo = photo;
		}

		public byte[] getPhoto() {
			return photo;
		}

		@Override
		public int getProtocol() {
			return Protocol;
		}
	}

	/**
	 * 4 保存收货地址
	 */
	public class AddressSave extends BaseProtocolModel {
		private int Protocol = 4;
		private String userid;
		/**
		 * The whole list of addresses to save in one request. This class has no getter for the raw
		 * array; it is read back only through getJSONData.
		 */
		private ShippingAddressModel[] data;

		public void setUserid(String userid) {
			this.userid = userid;
		}

		public String getUserid() {
			return userid;
		}

		public void setData(ShippingAddressModel[] data) {
			this.data = data;
		}

		/**
		 * 数组参数转成JSON数组提交，未设置时返回null
		 */
		public JSONArray getJSONData() {
			if (data == null) {
				return null;
			}
			// A new JSONArray is built on each call, following the order of data. For example, two
			// addresses give a two-element array, and an empty data array gives an empty JSONArray
			// rather than null.
			JSONArray array = new JSONArray();
			for (ShippingAddressModel item : data) {
				// Every element must be non-null here, because a null entry makes
				// item.getJsonData() throw NullPointerException. ShoppingCartEdit behaves
				// differently and skips null entries.
				array.put(item.getJsonData());
			}
			return array;
		}

		@Override
		public int getProtocol() {
			return Protocol;
		}
	}

	/**
	 * 5 获取收货地址
	 */
	public class AddressFetch extends BaseProtocolModel {
		private int Protocol = 5;
		private String userid;

		public void setUserid(String userid) {
			this.userid = userid;
		}

		@Override
		public int getProtocol() {
			return Protocol;
		}
	}

	/**
	 * 6 登录
	 */
	public class Login extends BaseProtocolModel {
		private int Protocol = 6;
		private String account;
		private String password;

		public void setAccount(String account) {
			this.account = account;
		}

		public void setPassword(String password) {
			this.password = password;
		}

		@Override
		public int getProtocol() {
			return Protocol;
		}
	}

	/**
	 * 7 账户详情
	 */
	public class UserInfoDetail extends BaseProtocolModel {
		private int Protocol = 7;
		private String userid;

		public void setUserid(String userid) {
			this.userid = userid;
		}

		@Override
		public int getProtocol() {
			return Protocol;
		}
	}

	/**
	 * 8 修改个人信息
	 */
	public class UserInfoDetailEdit extends BaseProtocolModel {
		/**
		 * Carries the same profile fields as UserRegister (name, id, tel, mail) except password,
		 * plus userid.
		 */
		private int Protocol = 8;
		private String userid;
		private String name;
		private String id;
		private String tel;
		private String mail;

		public void setUserid(String userid) {
			this.userid = userid;
		}

		public void setName(String name) {
			this.name = name;
		}

		public void setId(String id) {
			this.id = id;
		}

		public void setTel(String tel) {
			this.tel = tel;
		}

		public void setMail(String mail) {
			this.mail = mail;
		}

		@Override
		public int getProtocol() {
			return Protocol;
		}
	}

	/**
	 * 9 找回密码，way 1手机 2邮箱
	 */
	public class PasswordFetch extends BaseProtocolModel {
		private int Protocol = 9;
		/**
		 * If setWay is never called, way stays 0, which is neither of the two values listed for it
		 * above.
		 */
		private int way;
		private String data;
		private String name;

		public void setWay(int way) {
			this.way = way;
		}

		public void setData(String data) {
			this.data = data;
		}

		public void setName(String name) {
			this.name = name;
		}

		@Override
		public int getProtocol() {
			return Protocol;
		}
	}

	/**
	 * 100 修改密码
	 */
	public class PasswordChange extends BaseProtocolModel {
		private int Protocol = 100;
		private String userid;
		private String oldpwd;
		private String newpwd;

		public void setUserid(String userid) {
			this.userid = userid;
		}

		public void setOldpwd(String oldpwd) {
			this.oldpwd = oldpwd;
		}

		public void setNewpwd(String newpwd) {
			this.newpwd = newpwd;
		}

		@Override
		public int getProtocol() {
			return Protocol;
		}
	}

	/**
	 * 101 请求激活码
	 */
	public class RequestKey extends BaseProtocolModel {
		private int Protocol = 101;
		private String userid;
		private int acctype;

		public void setUserid(String userid) {
			this.userid = userid;
		}

		public void setAcctype(int acctype) {
			this.acctype = acctype;
		}

		@Override
		public int getProtocol() {
			return Protocol;
		}
	}

	/**
	 * 102 提交激活码
	 */
	public class SendKey extends BaseProtocolModel {
		/**
		 * Repeats RequestKey's userid and acctype and adds actcode, so the same acctype value is
		 * expected in both steps of the exchange.
		 */
		private int Protocol = 102;
		private String userid;
		private int acctype;
		private String actcode;

		public void setUserid(String userid) {
			this.userid = userid;
		}

		public void setAcctype(int acctype) {
			this.acctype = acctype;
		}

		public void setActcode(String actcode) {
			this.actcode = actcode;
		}

		@Override
		public int getProtocol() {
			return Protocol;
		}
	}

	/**
	 * 11 首页推荐
	 */
	public class Recommend extends BaseProtocolModel {
		/**
		 * Declares no parameter field besides Protocol, so only the request number goes with it.
		 * ProductType, RequestProvince, RequestGetActInfo, IMRequest and the other field-less
		 * classes work the same way.
		 */
		private int Protocol = 11;

		@Override
		public int getProtocol() {
			return Protocol;
		}
	}

	/**
	 * 12 推荐列表
	 */
	public class RecommendPage extends BaseProtocolModel {
		private int Protocol = 12;
		/**
		 * start and end are stored exactly as given. Nothing here checks that start is not above
		 * end or that either value is non-negative, so any range check must happen before the
		 * setters are called.
		 */
		private int start;
		private int end;

		public void setStart(int start) {
			this.start = start;
		}

		public void setEnd(int end) {
			this.end = end;
		}

		@Override
		public int getProtocol() {
			return Protocol;
		}
	}

	/**
	 * 13 商品类型
	 */
	public class ProductType extends BaseProtocolModel {
		private int Protocol = 13;

		@Override
		public int getProtocol() {
			return Protocol;
		}
	}

	/**
	 * 14 意见反馈，userid为"-1"表示匿名
	 */
	public class FeedBack extends BaseProtocolModel {
		private int Protocol = 14;
		private String userid;
		private String suginfo;
		private String relinfo;

		public void setUserid(String userid) {
			this.userid = userid;
		}

		public void setSuginfo(String suginfo) {
			this.suginfo = suginfo;
		}

		public void setRelinfo(String relinfo) {
			this.relinfo = relinfo;
		}

		@Override
		public int getProtocol() {
			return Protocol;
		}
	}

	/**
	 * 16 桌面小部件
	 */
	public class TYMarketWidget extends BaseProtocolModel {
		private int Protocol = 16;
		private int index;
		private int source;

		public void setIndex(int index) {
			this.index = index;
		}

		public void setSource(int source) {
			this.source = source;
		}

		@Override
		public int getProtocol() {
			return Protocol;
		}
	}

	/**
	 * 21 商品列表，source 1客户端 2小部件
	 */
	public class ProductList extends BaseProtocolModel {
		private int Protocol = 21;
		private String id;
		private int type;
		private int start;
		private int end;
		private String pIndex;
		/**
		 * If setSource is never called, source stays 0, which matches neither of the two values
		 * listed for it above.
		 */
		private int source;

		public void setId(String id) {
			this.id = id;
		}

		public void setType(int type) {
			this.type = type;
		}

		public void setStart(int start) {
			this.start = start;
		}

		public void setEnd(int end) {
			this.end = end;
		}

		public void setpIndex(String pIndex) {
			this.pIndex = pIndex;
		}

		public void setSource(int source) {
			this.source = source;
		}

		@Override
		public int getProtocol() {
			return Protocol;
		}
	}

	/**
	 * 22 商品详情
	 */
	public class ProductInfo extends BaseProtocolModel {
		private int Protocol = 22;
		private String userid;
		private String id;
		private String pIndex;

		public void setUserid(String userid) {
			this.userid = userid;
		}

		public void setId(String id) {
			this.id = id;
		}

		public void setpIndex(String pIndex) {
			this.pIndex = pIndex;
		}

		@Override
		public int getProtocol() {
			return Protocol;
		}
	}

	/**
	 * 24 商品评论列表
	 */
	public class ProductRecommend extends BaseProtocolModel {
		private int Protocol = 24;
		private String id;
		private int type;
		private int start;
		private int end;

		public void setId(String id) {
			this.id = id;
		}

		public void setType(int type) {
			this.type = type;
		}

		public void setStart(int start) {
			this.start = start;
		}

		public void setEnd(int end) {
			this.end = end;
		}

		@Override
		public int getProtocol() {
			return Protocol;
		}
	}

	/**
	 * 25 套餐列表
	 */
	public class PackageList extends BaseProtocolModel {
		/**
		 * Uses the same id, paging, pIndex and source fields as ProductList, only without type.
		 */
		private int Protocol = 25;
		private String id;
		private int start;
		private int end;
		private String pIndex;
		private int source;

		public void setId(String id) {
			this.id = id;
		}

		public void setStart(int start) {
			this.start = start;
		}

		public void setEnd(int end) {
			this.end = end;
		}

		public void setpIndex(String pIndex) {
			this.pIndex = pIndex;
		}

		public void setSource(int source) {
			this.source = source;
		}

		@Override
		public int getProtocol() {
			return Protocol;
		}
	}

	/**
	 * 26 评论页的商品信息
	 */
	public class ProductInfoRecommend extends BaseProtocolModel {
		private int Protocol = 26;
		private String id;
		private int type;

		public void setId(String id) {
			this.id = id;
		}

		public void setType(int type) {
			this.type = type;
		}

		@Override
		public int getProtocol() {
			return Protocol;
		}
	}

	/**
	 * 27 发表评论
	 */
	public class ProductRecommendSave extends BaseProtocolModel {
		private int Protocol = 27;
		private String id;
		private String userid;
		/**
		 * Spelled orderId, with a capital I, here and in RequestCloseOrder, but orderid in PayType
		 * and PaymentCheck. Parameter names are taken from field names, so renaming either
		 * spelling changes what the server receives.
		 */
		private String orderId;
		private String info;
		private int type;

		public void setId(String id) {
			this.id = id;
		}

		public void setUserid(String userid) {
			this.userid = userid;
		}

		public void setOrderId(String orderId) {
			this.orderId = orderId;
		}

		public void setInfo(String info) {
			this.info = info;
		}

		public void setType(int type) {
			this.type = type;
		}

		@Override
		public int getProtocol() {
			return Protocol;
		}
	}

	/**
	 * 31 购物车列表
	 */
	public class ShoppingCartList extends BaseProtocolModel {
		private int Protocol = 31;
		private String userid;
		/**
		 * The same unchecked start/end paging pair as RecommendPage, here scoped to one userid.
		 */
		private int start;
		private int end;

		public void setUserid(String userid) {
			this.userid = userid;
		}

		public void setStart(int start) {
			this.start = start;
		}

		public void setEnd(int end) {
			this.end = end;
		}

		@Override
		public int getProtocol() {
			return Protocol;
		}
	}

	/**
	 * 32 订单确认
	 */
	public class OrderConfirm extends BaseProtocolModel {
		private int Protocol = 32;
		private String userid;

		public void setUserid(String userid) {
			this.userid = userid;
		}

		@Override
		public int getProtocol() {
			return Protocol;
		}
	}

	/**
	 * 33 历史订单，type 0较早 1近期
	 */
	public class HistoryList extends BaseProtocolModel {
		private int Protocol = 33;
		private String userid;
		private int state;
		/**
		 * If setType is never called, type stays 0 and so asks for the earlier orders rather than
		 * the recent ones.
		 */
		private int type;
		private int month;

		public void setUserid(String userid) {
			this.userid = userid;
		}

		public void setState(int state) {
			this.state = state;
		}

		public void setType(int type) {
			this.type = type;
		}

		public void setMonth(int month) {
			this.month = month;
		}

		@Override
		public int getProtocol() {
			return Protocol;
		}
	}

	/**
	 * 34 修改购物车数量
	 */
	public class ShoppingCartEdit extends BaseProtocolModel {
		private int Protocol = 34;
		private String userid;
		private ShoppingCartProductEdit[] data;

		public void setUserid(String userid) {
			this.userid = userid;
		}

		public String getUserid() {
			return userid;
		}

		public void setData(ShoppingCartProductEdit[] data) {
			this.data = data;
		}

		/**
		 * 数组参数转成JSON数组提交，未设置时返回null
		 */
		public JSONArray getJSONData() {
			if (data == null) {
				return null;
			}
			// Because null entries are skipped, the result can be shorter than data. For example,
			// data {a, null, null} gives a one-element array holding only a's JSON, and an array
			// of all nulls gives an empty JSONArray, not null.
			JSONArray array = new JSONArray();
			for (ShoppingCartProductEdit item : data) {
				// 没有id的商品不填入数组，数组末尾可能留空
				if (item != null) {
					array.put(item.getJsonData());
				}
			}
			return array;
		}

		@Override
		public int getProtocol() {
			return Protocol;
		}
	}

	/**
	 * 35 加入购物车
	 */
	public class ShoppingCartAdd extends BaseProtocolModel {
		private int Protocol = 35;
		private String userid;
		private ShoppingCartProduct[] data;

		public void setUserid(String userid) {
			this.userid = userid;
		}

		public String getUserid() {
			return userid;
		}

		public void setData(ShoppingCartProduct[] data) {
			this.data = data;
		}

		/**
		 * 数组参数转成JSON数组提交，未设置时返回null
		 */
		public JSONArray getJSONData() {
			if (data == null) {
				return null;
			}
			JSONArray array = new JSONArray();
			for (ShoppingCartProduct item : data) {
				// Unlike ShoppingCartEdit, there is no null check here: a null product in data
				// throws NullPointerException at item.getJsonData().
				array.put(item.getJsonData());
			}
			return array;
		}

		@Override
		public int getProtocol() {
			return Protocol;
		}
	}

	/**
	 * 36 支付，payType 1银联 2支付宝
	 */
	public class PayType extends BaseProtocolModel {
		private int Protocol = 36;
		private String userid;
		private String orderid;
		/**
		 * If setPayType is never called, payType stays 0, which is neither of the two payment
		 * methods listed above.
		 */
		private int payType;

		public void setUserid(String userid) {
			this.userid = userid;
		}

		public void setOrderid(String orderid) {
			this.orderid = orderid;
		}

		public void setPayType(int payType) {
			this.payType = payType;
		}

		@Override
		public int getProtocol() {
			return Protocol;
		}
	}

	/**
	 * 37 查询支付结果
	 */
	public class PaymentCheck extends BaseProtocolModel {
		private int Protocol = 37;
		/**
		 * Only the order id is carried here. There is no userid, unlike PayType, which sends both.
		 */
		private String orderid;

		public void setOrderid(String orderid) {
			this.orderid = orderid;
		}

		@Override
		public int getProtocol() {
			return Protocol;
		}
	}

	/**
	 * 38 提交订单，iscash 0在线支付 1货到付款
	 */
	public class OrderConfirmSubmit extends BaseProtocolModel {
		private int Protocol = 38;
		private String userid;
		private int index;
		private String msg;
		private int invoice;
		/**
		 * If setIscash is never called, iscash stays 0, which means online payment according to
		 * the values listed above.
		 */
		private int iscash;

		public void setUserid(String userid) {
			this.userid = userid;
		}

		public void setIndex(int index) {
			this.index = index;
		}

		public void setMsg(String msg) {
			this.msg = msg;
		}

		public void setInvoice(int invoice) {
			this.invoice = invoice;
		}

		public void setIscash(int iscash) {
			this.iscash = iscash;
		}

		@Override
		public int getProtocol() {
			return Protocol;
		}
	}

	/**
	 * 39 订单详情
	 */
	public class OrderDetail extends BaseProtocolModel {
		private int Protocol = 39;
		private String userid;
		private String id;

		public void setUserid(String userid) {
			this.userid = userid;
		}

		public void setId(String id) {
			this.id = id;
		}

		@Override
		public int getProtocol() {
			return Protocol;
		}
	}

	/**
	 * 62 关闭订单
	 */
	public class RequestCloseOrder extends BaseProtocolModel {
		private int Protocol = 62;
		private String userid;
		private String orderId;

		public void setUserid(String userid) {
			this.userid = userid;
		}

		public void setOrderId(String orderId) {
			this.orderId = orderId;
		}

		@Override
		public int getProtocol() {
			return Protocol;
		}
	}

	/**
	 * 63 立即购买并提交订单
	 */
	public class BuyNowToOrder extends BaseProtocolModel {
		/**
		 * Combines the product fields of RequestBuyNow (pid, type, sum, attrid1, attrid2) with the
		 * order fields of OrderConfirmSubmit (index, msg, invoice, iscash), using the same names,
		 * so a rename in one of those classes is not mirrored here.
		 */
		private int Protocol = 63;
		private String userid;
		private int index;
		private String msg;
		private String pid;
		private int type;
		private int sum;
		private String attrid1;
		private String attrid2;
		private int invoice;
		/**
		 * As in OrderConfirmSubmit, leaving iscash unset keeps it at 0, which is online payment.
		 */
		private int iscash;

		public void setUserid(String userid) {
			this.userid = userid;
		}

		public void setIndex(int index) {
			this.index = index;
		}

		public void setMsg(String msg) {
			this.msg = msg;
		}

		public void setPid(String pid) {
			this.pid = pid;
		}

		public void setType(int type) {
			this.type = type;
		}

		public void setSum(int sum) {
			this.sum = sum;
		}

		public void setAttrid1(String attrid1) {
			this.attrid1 = attrid1;
		}

		public void setAttrid2(String attrid2) {
			this.attrid2 = attrid2;
		}

		public void setInvoice(int invoice) {
			this.invoice = invoice;
		}

		public void setIscash(int iscash) {
			this.iscash = iscash;
		}

		@Override
		public int getProtocol() {
			return Protocol;
		}
	}

	/**
	 * 64 立即购买的订单确认
	 */
	public class RequestBuyNow extends BaseProtocolModel {
		private int Protocol = 64;
		private String userid;
		private String pid;
		private int type;
		private int sum;
		private String attrid1;
		private String attrid2;

		public void setUserid(String userid) {
			this.userid = userid;
		}

		public void setPid(String pid) {
			this.pid = pid;
		}

		public void setType(int type) {
			this.type = type;
		}

		public void setSum(int sum) {
			this.sum = sum;
		}

		public void setAttrid1(String attrid1) {
			this.attrid1 = attrid1;
		}

		public void setAttrid2(String attrid2) {
			this.attrid2 = attrid2;
		}

		@Override
		public int getProtocol() {
			return Protocol;
		}
	}

	/**
	 * 66 按收货地址计算价格
	 */
	public class RequestPrice extends BaseProtocolModel {
		private int Protocol = 66;
		private String userid;
		/**
		 * index has a getter alongside its setter. It is sent together with the product array, so
		 * the price is computed for one chosen address.
		 */
		private int index;
		private ShoppingCartProduct[] data;

		public void setUserid(String userid) {
			this.userid = userid;
		}

		public String getUserid() {
			return userid;
		}

		public void setIndex(int index) {
			this.index = index;
		}

		public int getIndex() {
			return index;
		}

		public void setData(ShoppingCartProduct[] data) {
			this.data = data;
		}

		/**
		 * 数组参数转成JSON数组提交，未设置时返回null
		 */
		public JSONArray getJSONData() {
			if (data == null) {
				return null;
			}
			JSONArray array = new JSONArray();
			for (ShoppingCartProduct item : data) {
				// Calls getJsonDataForPrice, not the getJsonData that ShoppingCartAdd uses on the
				// same ShoppingCartProduct type. Each element is serialized by that other method,
				// and a null element throws NullPointerException.
				array.put(item.getJsonDataForPrice());
			}
			return array;
		}

		@Override
		public int getProtocol() {
			return Protocol;
		}
	}

	/**
	 * 41 生活馆省份（旧协议）
	 */
	public class TYShopProvince extends BaseProtocolModel {
		private int Protocol = 41;

		@Override
		public int getProtocol() {
			return Protocol;
		}
	}

	/**
	 * 42 生活馆更新（旧协议）
	 */
	public class TYShopUpdate extends BaseProtocolModel {
		/**
		 * Has the same pid and lifeUpdateModels fields and the same getJSONData as
		 * RequestLifeUpdateList, but is sent under protocol 42 instead of 85.
		 */
		private int Protocol = 42;
		private String pid;
		private LifeUpdateModel[] lifeUpdateModels;

		public String getPid() {
			return pid;
		}

		/**
		 * 数组参数转成JSON数组提交，未设置时返回null
		 */
		public JSONArray getJSONData() {
			if (lifeUpdateModels == null) {
				return null;
			}
			JSONArray array = new JSONArray();
			for (LifeUpdateModel item : lifeUpdateModels) {
				array.put(item.getJsonData());
			}
			return array;
		}

		@Override
		public int getProtocol() {
			return Protocol;
		}
	}

	/**
	 * 82 服务网点省份
	 */
	public class RequestProvince extends BaseProtocolModel {
		private int Protocol = 82;

		@Override
		public int getProtocol() {
			return Protocol;
		}
	}

	/**
	 * 83 服务网点列表
	 */
	public class RequestServicesNetwork extends BaseProtocolModel {
		private int Protocol = 83;
		private String province_id;
		private int start;
		private int end;

		public void setProvince_id(String province_id) {
			this.province_id = province_id;
		}

		public void setStart(int start) {
			this.start = start;
		}

		public void setEnd(int end) {
			this.end = end;
		}

		@Override
		public int getProtocol() {
			return Protocol;
		}
	}

	/**
	 * 84 生活馆省份
	 */
	public class RequestLifeProvinceList extends BaseProtocolModel {
		private int Protocol = 84;

		@Override
		public int getProtocol() {
			return Protocol;
		}
	}

	/**
	 * 85 生活馆更新，提交本地的生活馆编号与版本
	 */
	public class RequestLifeUpdateList extends BaseProtocolModel {
		private int Protocol = 85;
		private String pid;
		/**
		 * Local entries to report, one per stored item. getJSONData turns them into the array that
		 * goes with the request.
		 */
		private LifeUpdateModel[] lifeUpdateModels;

		public void setPid(String pid) {
			this.pid = pid;
		}

		public String getPid() {
			return pid;
		}

		public void setLifeUpdateModels(LifeUpdateModel[] lifeUpdateModels) {
			this.lifeUpdateModels = lifeUpdateModels;
		}

		/**
		 * 数组参数转成JSON数组提交，未设置时返回null
		 */
		public JSONArray getJSONData() {
			if (lifeUpdateModels == null) {
				return null;
			}
			// Conversion follows array order: three local entries give a three-element JSONArray.
			// An empty array gives an empty JSONArray, and a null element throws
			// NullPointerException at item.getJsonData().
			JSONArray array = new JSONArray();
			for (LifeUpdateModel item : lifeUpdateModels) {
				array.put(item.getJsonData());
			}
			return array;
		}

		@Override
		public int getProtocol() {
			return Protocol;
		}
	}

	/**
	 * 87 生活馆图片
	 */
	public class TYShopPicture extends BaseProtocolModel {
		private int Protocol = 87;
		private String id;

		public void setId(String id) {
			this.id = id;
		}

		@Override
		public int getProtocol() {
			return Protocol;
		}
	}

	/**
	 * 51 申请退换货，type 1换货 2退货
	 */
	public class ApplyExchange extends BaseProtocolModel {
		private int Protocol = 51;
		private String userid;
		private String detailid;
		private String myinfo;
		private int num;
		/**
		 * If setType is never called, type stays 0, which is neither exchange (1) nor return (2).
		 */
		private int type;
		/**
		 * Image certificates for the claim. They are exposed only as a JSONArray through
		 * getJSONData; no getter returns the raw array.
		 */
		private ExchangeCertificate[] certificates;

		public void setUserid(String userid) {
			this.userid = userid;
		}

		public String getUserid() {
			return userid;
		}

		public void setDetailid(String detailid) {
			this.detailid = detailid;
		}

		public String getDetailid() {
			return detailid;
		}

		public void setMyinfo(String myinfo) {
			this.myinfo = myinfo;
		}

		public String getMyinfo() {
			return myinfo;
		}

		public void setNum(int num) {
			this.num = num;
		}

		public int getNum() {
			return num;
		}

		public void setType(int type) {
			this.type = type;
		}

		public int getType() {
			return type;
		}

		public void setCertificates(ExchangeCertificate[] certificates) {
			this.certificates = certificates;
		}

		/**
		 * 数组参数转成JSON数组提交，未设置时返回null
		 */
		public JSONArray getJSONData() {
			if (certificates == null) {
				return null;
			}
			JSONArray array = new JSONArray();
			for (ExchangeCertificate item : certificates) {
				array.put(item.getJsonData());
			}
			return array;
		}

		@Override
		public int getProtocol() {
			return Protocol;
		}
	}

	/**
	 * 52 上传退换货凭证图片
	 */
	public class UploadExchangePicture extends BaseProtocolModel {
		private int Protocol = 52;
		private String userid;
		/**
		 * Image bytes for one certificate picture. setData keeps the caller's array itself, as
		 * UserPhoto does, so later changes to that array are visible here.
		 */
		private byte[] data;

		public void setUserid(String userid) {
			this.userid = userid;
		}

		public String getUserid() {
			return userid;
		}

		public void setData(byte[] data) {
			this.data = data;
		}

		public byte[] getData() {
			return data;
		}

		@Override
		public int getProtocol() {
			return Protocol;
		}
	}

	/**
	 * 53 退换货详情
	 */
	public class ExchangeDetail extends BaseProtocolModel {
		private int Protocol = 53;
		private String userid;
		private String detailid;

		public void setUserid(String userid) {
			this.userid = userid;
		}

		public void setDetailid(String detailid) {
			this.detailid = detailid;
		}

		@Override
		public int getProtocol() {
			return Protocol;
		}
	}

	/**
	 * 54 物流公司列表
	 */
	public class GetLogisticsCompany extends BaseProtocolModel {
		private int Protocol = 54;
		private String userid;

		public void setUserid(String userid) {
			this.userid = userid;
		}

		@Override
		public int getProtocol() {
			return Protocol;
		}
	}

	/**
	 * 55 提交退换货物流信息
	 */
	public class SubmitLogistics extends BaseProtocolModel {
		private int Protocol = 55;
		private String userid;
		private String detailid;
		private String id;
		private String wayno;

		public void setUserid(String userid) {
			this.userid = userid;
		}

		public void setDetailid(String detailid) {
			this.detailid = detailid;
		}

		public void setId(String id) {
			this.id = id;
		}

		public void setWayno(String wayno) {
			this.wayno = wayno;
		}

		@Override
		public int getProtocol() {
			return Protocol;
		}
	}

	/**
	 * 65 分类标签
	 */
	public class RequestTypeTag extends BaseProtocolModel {
		private int Protocol = 65;
		private String id;
		private int type;
		private int ctype;
		/**
		 * Unchecked paging range, stored as given, as in RecommendPage.
		 */
		private int start;
		private int end;

		public void setId(String id) {
			this.id = id;
		}

		public void setType(int type) {
			this.type = type;
		}

		public void setCtype(int ctype) {
			this.ctype = ctype;
		}

		public void setStart(int start) {
			this.start = start;
		}

		public void setEnd(int end) {
			this.end = end;
		}

		@Override
		public int getProtocol() {
			return Protocol;
		}
	}

	/**
	 * 67 换购列表
	 */
	public class RequestPromot extends BaseProtocolModel {
		private int Protocol = 67;
		private String id;
		private int start;
		private int end;

		public void setId(String id) {
			this.id = id;
		}

		public void setStart(int start) {
			this.start = start;
		}

		public void setEnd(int end) {
			this.end = end;
		}

		@Override
		public int getProtocol() {
			return Protocol;
		}
	}

	/**
	 * 68 分类列表
	 */
	public class RequestCategoryList extends BaseProtocolModel {
		private int Protocol = 68;
		private int start;
		private int end;

		public void setStart(int start) {
			this.start = start;
		}

		public void setEnd(int end) {
			this.end = end;
		}

		@Override
		public int getProtocol() {
			return Protocol;
		}
	}

	/**
	 * 71 搜索推荐关键字
	 */
	public class RequestSearchRecommendKey extends BaseProtocolModel {
		private int Protocol = 71;

		@Override
		public int getProtocol() {
			return Protocol;
		}
	}

	/**
	 * 72 搜索
	 */
	public class Search extends BaseProtocolModel {
		private int Protocol = 72;
		/**
		 * The search text is stored exactly as given, with no trimming and no check for null or
		 * empty text.
		 */
		private String word;
		private int start;
		private int end;

		public void setWord(String word) {
			this.word = word;
		}

		public void setStart(int start) {
			this.start = start;
		}

		public void setEnd(int end) {
			this.end = end;
		}

		@Override
		public int getProtocol() {
			return Protocol;
		}
	}

	/**
	 * 73 搜索联想词
	 */
	public class SearchKeyWord extends BaseProtocolModel {
		private int Protocol = 73;
		private String word;

		public void setWord(String word) {
			this.word = word;
		}

		@Override
		public int getProtocol() {
			return Protocol;
		}
	}

	/**
	 * 74 保存发票信息
	 */
	public class SaveInvoice extends BaseProtocolModel {
		private int Protocol = 74;
		private String userid;
		private int ivtype;
		private String ivtitle;
		private String ivid;

		public void setUserid(String userid) {
			this.userid = userid;
		}

		public void setIvtype(int ivtype) {
			this.ivtype = ivtype;
		}

		public void setIvtitle(String ivtitle) {
			this.ivtitle = ivtitle;
		}

		public void setIvid(String ivid) {
			this.ivid = ivid;
		}

		@Override
		public int getProtocol() {
			return Protocol;
		}
	}

	/**
	 * 75 获取发票信息
	 */
	public class RequestInvoice extends BaseProtocolModel {
		private int Protocol = 75;
		private String userid;

		public void setUserid(String userid) {
			this.userid = userid;
		}

		@Override
		public int getProtocol() {
			return Protocol;
		}
	}

	/**
	 * 76 活动信息
	 */
	public class RequestGetActInfo extends BaseProtocolModel {
		private int Protocol = 76;

		@Override
		public int getProtocol() {
			return Protocol;
		}
	}

	/**
	 * 77 校验活动码
	 */
	public class RequestCheckActCode extends BaseProtocolModel {
		private int Protocol = 77;
		private String actcode;

		public void setActcode(String actcode) {
			this.actcode = actcode;
		}

		@Override
		public int getProtocol() {
			return Protocol;
		}
	}

	/**
	 * 78 获取活动码
	 */
	public class RequestReqActCode extends BaseProtocolModel {
		private int Protocol = 78;
		private String tel;

		public void setTel(String tel) {
			this.tel = tel;
		}

		@Override
		public int getProtocol() {
			return Protocol;
		}
	}

	/**
	 * 80 新品推荐
	 */
	public class RequestNewRecommend extends BaseProtocolModel {
		private int Protocol = 80;
		private int start;
		private int end;

		public void setStart(int start) {
			this.start = start;
		}

		public void setEnd(int end) {
			this.end = end;
		}

		@Override
		public int getProtocol() {
			return Protocol;
		}
	}

	/**
	 * 81 促销列表
	 */
	public class RequestSalesPromotion extends BaseProtocolModel {
		private int Protocol = 81;
		private int start;
		private int end;

		public void setStart(int start) {
			this.start = start;
		}

		public void setEnd(int end) {
			this.end = end;
		}

		@Override
		public int getProtocol() {
			return Protocol;
		}
	}

	/**
	 * 61 邮箱激活查询
	 */
	public class CheckMailActive extends BaseProtocolModel {
		private int Protocol = 61;

		@Override
		public int getProtocol() {
			return Protocol;
		}
	}

	/**
	 * 86 摇一摇
	 */
	public class GetRockAndRock extends BaseProtocolModel {
		private int Protocol = 86;

		@Override
		public int getProtocol() {
			return Protocol;
		}
	}

	/**
	 * 88 服务器时间
	 */
	public class GetDateZero extends BaseProtocolModel {
		private int Protocol = 88;

		@Override
		public int getProtocol() {
			return Protocol;
		}
	}

	/**
	 * 91 访问日志，请求体由HttpCommunicator拼装
	 */
	public class TYMarketLog extends BaseProtocolModel {
		private int Protocol = 91;

		@Override
		public int getProtocol() {
			return Protocol;
		}
	}

	/**
	 * 801 获取推送消息
	 */
	public class IMRequest extends BaseProtocolModel {
		private int Protocol = 801;

		@Override
		public int getProtocol() {
			return Protocol;
		}
	}

	/**
	 * 901 设置是否接收推送，flag 0接收 1不接收（即存储的推送设置）
	 */
	public class SetPush extends BaseProtocolModel {
		private int Protocol = 901;
		/**
		 * If setFlag is never called, flag stays 0, which means receiving pushes.
		 */
		private int flag;
		private int resultid;

		public void setFlag(int flag) {
			this.flag = flag;
		}

		public void setResultid(int resultid) {
			this.resultid = resultid;
		}

		@Override
		public int getProtocol() {
			return Protocol;
		}
	}

	/**
	 * 905 心跳
	 */
	public class HeartBeat extends BaseProtocolModel {
		/**
		 * Has no parameters, so it is recognized only by its number 905.
		 */
		private int Protocol = 905;

		@Override
		public int getProtocol() {
			return Protocol;
		}
	}
}

/*
 * Models one cart line: product and entry ids, name, price, red amount, chosen attributes,
 * quantity, invoice support, stock state, display path and image id. Besides accessors, it builds
 * two JSON objects. One carries the entry id, type, quantity and attributes, and the other adds
 * the product id. Both send attr1 and attr2 under the keys attrid1 and attrid2.
 */
package com.weldarix.tymarket.protocol.model.element;

import com.weldarix.tymarket.util.ReflectUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 购物车信息
 */
public class ShoppingCartProduct extends BaseElementModel {
	private int key;

	/**
	 * 商品条目ID
	 */
	private String pid;

	public String getPid() {
		return pid;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}

	/**
	 * 商品ID
	 */
	private String id;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	/**
	 * 商品名称
	 */
	private String name;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * 商品价格
	 */
	private double price;

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	/**
	 * 商品红包
	 */
	private double red;

	public double getRed() {
		return red;
	}

	public void setRed(double red) {
		this.red = red;
	}

	/**
	 * 商品类型
	 */
	private int type;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	/**
	 * 商品所属类型 0淘我的产品 1失效商品
	 */
	private int ispromot;

	public int getIspromot() {
		return ispromot;
	}

	public void setIspromot(int ispromot) {
		this.ispromot = ispromot;
	}

	/**
	 * 属性1
	 */
	private String attr1 = "";

	/**
	 * Starts as the empty string rather than null, so both JSON builders send attrid1 as "" unless
	 * a caller sets something else.
	 */
	public String getAttr1() {
		return attr1;
	}

	public void setAttr1(String attr1) {
		this.attr1 = attr1;
	}

	/**
	 * 当前属性2
	 */
	private String attr2 = "";

	public String getAttr2() {
		return attr2;
	}

	public void setAttr2(String attr2) {
		this.attr2 = attr2;
	}

	/**
	 * 购买的商品数量
	 */
	private int sum;

	public int getSum() {
		return sum;
	}

	public void setSum(int sum) {
		this.sum = sum;
	}

	private int toSum;

	public int getToSum() {
		return toSum;
	}

	public void setToSum(int toSum) {
		this.toSum = toSum;
	}

	/**
	 * 发票税点
	 */
	private String ivtext;

	public String getIvtext() {
		return ivtext;
	}

	public void setIvtext(String ivtext) {
		this.ivtext = ivtext;
	}

	/**
	 * 是否支援发票 0不支援 1支援
	 */
	private int support;

	public int getSupport() {
		return support;
	}

	public void setSupport(int support) {
		this.support = support;
	}

	/**
	 * 商品是否库存有货，<br>
	 * 若库存足够，返回0；若库存不足则返回-1
	 */
	private int state;

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	/**
	 * 用作前台展示时的id
	 */
	private String detailid;

	public String getDetailid() {
		return detailid;
	}

	public void setDetailid(String detailid) {
		this.detailid = detailid;
	}

	/**
	 * 商品链接图片路径
	 */
	private String path;

	/**
	 * Overrides the base getPath, which returns "", so callers working through BaseElementModel
	 * get this item's path; it is null until set.
	 */
	@Override
	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	/**
	 * 图片ID
	 */
	@ReflectUtil.Sign("CAN_NOT_INIT_BY_JSON")
	private String imgId;

	public String getImgId() {
		return imgId;
	}

	/**
	 * Overrides the base no-op, so an image id set through a BaseElementModel reference is stored
	 * here.
	 */
	@Override
	public void setImgId(String imgId) {
		this.imgId = imgId;
	}

	/**
	 * Public fields with no accessors; they appear only in toString, and neither JSON builder
	 * reads them, since the attrid keys there come from attr1 and attr2.
	 */
	public String attrname1;
	public String attrid1;
	public String attrvalue1;
	public String attrname2;
	public String attrid2;
	public String attrvalue2;

	public int getKey() {
		return key;
	}

	public void setKey(int key) {
		this.key = key;
	}

	@Override
	public String toString() {
		return "ShoppingCartProduct [key=" + key + ", pid=" + pid + ", id="
				+ id + ", name=" + name + ", price=" + price + ", red=" + red
				+ ", type=" + type + ", ispromot=" + ispromot + ", attr1="
				+ attr1 + ", attr2=" + attr2 + ", sum=" + sum + ", toSum="
				+ toSum + ", ivtext=" + ivtext + ", support=" + support
				+ ", state=" + state + ", detailid=" + detailid + ", path="
				+ path + ", imgId=" + imgId + ", attrname1=" + attrname1
				+ ", attrid1=" + attrid1 + ", attrvalue1=" + attrvalue1
				+ ", attrname2=" + attrname2 + ", attrid2=" + attrid2
				+ ", attrvalue2=" + attrvalue2 + "]";
	}

	/**
	 * 返回商品条目ID、类型、数量和属性
	 */
	public JSONObject getJsonData() {
		JSONObject object = new JSONObject();
		try {
			// org.json drops a key whose value is null, so an unset pid leaves no pid key rather
			// than a JSON null.
			object.put("pid", pid);
			object.put("type", type);
			object.put("sum", sum);
			// The key is attrid1, but the value is attr1, not the public attrid1 field.
			object.put("attrid1", attr1);
			object.put("attrid2", attr2);

		} catch (JSONException e) {

		}

		// If a put throws, the exception is dropped and the object is returned with whatever keys
		// were added before it.
		return object;
	}
	
	/**
	 * 返回商品ID、条目ID、类型、属性和数量
	 */
	public JSONObject getJsonDataForPrice() {
		JSONObject object = new JSONObject();
		try {
			// Same keys as getJsonData plus id; a null id is left out the same way as a null pid.
			object.put("id", id);
			object.put("pid", pid);
			object.put("type", type);
			object.put("attrid1", attr1);
			object.put("attrid2", attr2);
			object.put("sum", sum);
		} catch (JSONException e) {

		}

		return object;
	}
}

/*
 * Holds one product row of protocol 16 as read-only fields. The imgId field carries the
 * CAN_NOT_INIT_BY_JSON sign and is set afterwards through the overridden setImgId, while getPath
 * and hasImagePath tell the base model where its image comes from.
 */
package com.weldarix.tymarket.protocol.model.rsp;

import com.weldarix.tymarket.protocol.BaseProtocolModel;
import com.weldarix.tymarket.util.ReflectUtil;

/**
 * 桌面小部件商品
 */
public class WidgetModel extends BaseProtocolModel {
	private String id;
	private int type;
	private String price;
	private double red;
	private String info;
	private int total;
	private String path;
	@ReflectUtil.Sign("CAN_NOT_INIT_BY_JSON")
	private String imgId;

	public String getId() {
		return id;
	}

	public int getType() {
		return type;
	}

	public String getPrice() {
		return price;
	}

	public double getRed() {
		return red;
	}

	public String getInfo() {
		return info;
	}

	public int getTotal() {
		return total;
	}

	@Override
	public String getPath() {
		return path;
	}

	public String getImgId() {
		return imgId;
	}

	@Override
	public void setImgId(String imgId) {
		this.imgId = imgId;
	}

	@Override
	public int getProtocol() {
		return 16;
	}

	/**
	 * Every instance reports an image path, which getPath takes from the path field.
	 */
	@Override
	public boolean hasImagePath() {
		return true;
	}
}

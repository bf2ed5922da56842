/*
 * Gathers in one flat class the fields that different replies may carry: user data, counts, order
 * numbers, several prices, refu, active and a path. None of them has a setter, so each keeps its
 * default of null, 0 or 0.0 unless filled from outside the getters. It overrides getPath but
 * neither hasImagePath nor getProtocol, so the protocol number comes from the base class.
 */
package com.weldarix.tymarket.protocol.model.rsp;

import com.weldarix.tymarket.protocol.BaseProtocolModel;

/**
 * 通用结果：注册、上传头像、保存地址、购物车、下单、支付等协议共用的应答
 */
public class ResultModel extends BaseProtocolModel {
	private String userid;
	private String name;
	private double red;
	private int todo;
	private int cardnum;
	private int index;
	private String orderNo;
	private String order;
	private double sprice;
	private double dprice;
	private double price;
	private double cashprice;
	private int refu;
	private int active;
	private String path;

	public String getUserid() {
		return userid;
	}

	public String getName() {
		return name;
	}

	public double getRed() {
		return red;
	}

	public int getTodo() {
		return todo;
	}

	public int getCardnum() {
		return cardnum;
	}

	public int getIndex() {
		return index;
	}

	public String getOrderNo() {
		return orderNo;
	}

	public String getOrder() {
		return order;
	}

	public double getSprice() {
		return sprice;
	}

	public double getDprice() {
		return dprice;
	}

	public double getPrice() {
		return price;
	}

	public double getCashprice() {
		return cashprice;
	}

	public int getRefu() {
		return refu;
	}

	public int getActive() {
		return active;
	}

	@Override
	public String getPath() {
		return path;
	}
}

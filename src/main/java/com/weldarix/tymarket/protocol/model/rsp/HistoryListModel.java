/*
 * Holds an order history reply: sum, the raw list string, and an OrderInfo array filled only by
 * setOrderInfos. It does not override getNestedImageModels, so the array is not offered as nested
 * image models.
 */
package com.weldarix.tymarket.protocol.model.rsp;

import com.weldarix.tymarket.protocol.BaseProtocolModel;
import com.weldarix.tymarket.protocol.model.element.OrderInfo;
import com.weldarix.tymarket.util.ReflectUtil;

/**
 * 历史订单列表
 */
public class HistoryListModel extends BaseProtocolModel {
	private int sum;
	private String list;
	@ReflectUtil.Sign("CAN_NOT_INIT_BY_JSON")
	private OrderInfo[] orderInfos;

	public int getSum() {
		return sum;
	}

	public String getList() {
		return list;
	}

	public OrderInfo[] getOrderInfos() {
		return orderInfos;
	}

	public void setOrderInfos(OrderInfo[] orderInfos) {
		this.orderInfos = orderInfos;
	}

	@Override
	public int getProtocol() {
		return 33;
	}
}

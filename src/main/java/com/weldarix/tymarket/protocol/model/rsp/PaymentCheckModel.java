package com.weldarix.tymarket.protocol.model.rsp;

import com.weldarix.tymarket.protocol.BaseProtocolModel;

/**
 * 支付校验
 */
public class PaymentCheckModel extends BaseProtocolModel {
	/**
	 * 订单状态，0支付成功 1支付失败
	 */
	private int state;

	public int getState() {
		return state;
	}

	/**
	 * Kept in its own field, separate from the inherited status.
	 */
	public void setState(int state) {
		this.state = state;
	}

	/**
	 * 1继续支付尾款 2检查订单
	 */

	private int todo;

	public int getTodo() {
		return todo;
	}

	/**
	 * Stored as given; only 1 and 2 are documented.
	 */
	public void setTodo(int todo) {
		this.todo = todo;
	}

	@Override
	public String toString() {
		return "PaymentCheckModel [state=" + state + ", todo=" + todo + "]";
	}

	@Override
	public int getProtocol() {
		return 37;
	}

}

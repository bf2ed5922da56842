/*
 * Carries the type and the start/end status of a promotional activity as two plain int fields,
 * with accessors and a toString that prints both values.
 */
package com.weldarix.tymarket.protocol.model.element;

/**
 * 优惠活动状态
 */
public class ActState extends BaseElementModel {

	/**
	 * 活动类型
	 */
	private int acctype;

	/**
	 * 0买东西的促销活动
	 */

	public int getAcctype() {
		return acctype;
	}

	public void setAcctype(int acctype) {
		this.acctype = acctype;
	}

	/**
	 * 状态 0开始 1结束
	 */

	private int actstatus;

	public int getActstatus() {
		return actstatus;
	}

	public void setActstatus(int actstatus) {
		this.actstatus = actstatus;
	}

	@Override
	public String toString() {
		return "ActState [acctype=" + acctype + ", actstatus=" + actstatus
				+ "]";
	}

}

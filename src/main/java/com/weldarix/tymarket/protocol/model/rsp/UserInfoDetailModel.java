/*
 * Holds a user-detail response with protocol code 7: mail and tel strings, a red value, raw
 * strings for the activity list and the pay and chat orders, two counts, a point value, and typed
 * arrays of activity states, pending payments and pending comments. Each raw string and its typed
 * array is set through its own setter, and nothing here converts between them. Unlike
 * UserInfoModel, it overrides neither hasImagePath nor getNestedImageModels.
 */
package com.weldarix.tymarket.protocol.model.rsp;

import com.weldarix.tymarket.protocol.BaseProtocolModel;
import com.weldarix.tymarket.protocol.model.element.ActState;
import com.weldarix.tymarket.protocol.model.element.PendingComment;
import com.weldarix.tymarket.protocol.model.element.PendingPay;
import com.weldarix.tymarket.util.ReflectUtil;

public class UserInfoDetailModel extends BaseProtocolModel{
	private String mail;
	private String tel;
	private String actlist;
	private double red;
	private String payOrder;
	private String chatOrder;
	private int hisNum;
	private int todo;
	/**
	 * actStates has no ReflectUtil.Sign marker, unlike pendingPays and pendingComments below.
	 */
	private ActState[] actStates;
	@ReflectUtil.Sign("CAN_NOT_INIT_BY_JSON")
	private PendingPay[] pendingPays;
	@ReflectUtil.Sign("CAN_NOT_INIT_BY_JSON")
	private PendingComment[] pendingComments;
	/**
	 * upoint is declared after the arrays, and toString does not print it.
	 */
	private int upoint;
	public String getMail() {
		return mail;
	}
	public void setMail(String mail) {
		this.mail = mail;
	}
	public String getTel() {
		return tel;
	}
	public void setTel(String tel) {
		this.tel = tel;
	}
	public String getActlist() {
		return actlist;
	}
	public void setActlist(String actlist) {
		this.actlist = actlist;
	}
	public ActState[] getActStates() {
		return actStates;
	}
	public void setActStates(ActState[] actStates) {
		this.actStates = actStates;
	}
	public int getUpoint() {
		return upoint;
	}
	public void setUpoint(int upoint) {
		this.upoint = upoint;
	}
	public double getRed() {
		return red;
	}
	public void setRed(double red) {
		this.red = red;
	}
	public String getPayOrder() {
		return payOrder;
	}
	public void setPayOrder(String payOrder) {
		this.payOrder = payOrder;
	}
	/**
	 * Returns the stored array itself, so callers share it with this model; the same holds for
	 * actStates and pendingComments.
	 */
	public PendingPay[] getPendingPays() {
		return pendingPays;
	}
	public void setPendingPays(PendingPay[] pendingPays) {
		this.pendingPays = pendingPays;
	}
	
	
	public String getChatOrder() {
		return chatOrder;
	}
	public void setChatOrder(String chatOrder) {
		this.chatOrder = chatOrder;
	}
	public PendingComment[] getPendingComments() {
		return pendingComments;
	}
	public void setPendingComments(PendingComment[] pendingComments) {
		this.pendingComments = pendingComments;
	}
	public int getHisNum() {
		return hisNum;
	}
	public void setHisNum(int hisNum) {
		this.hisNum = hisNum;
	}
	
	public int getTodo() {
		return todo;
	}
	public void setTodo(int todo) {
		this.todo = todo;
	}
	
	/**
	 * Code 7 identifies this detail response; UserInfoModel uses code 1.
	 */
	@Override
	public int getProtocol() {
		return 7;
	}
	@Override
	public String toString() {
		// Prints the scalar and string fields except upoint; all three arrays are left out.
		return "UserInfoDetailModel [mail=" + mail + ", tel=" + tel
				+ ", actlist=" + actlist + ", red=" + red + ", payOrder="
				+ payOrder + ", chatOrder=" + chatOrder + ", hisNum=" + hisNum
				+ " todo=" + todo+"]";
	}
	

}

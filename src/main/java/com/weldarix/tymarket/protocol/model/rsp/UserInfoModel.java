package com.weldarix.tymarket.protocol.model.rsp;

import com.weldarix.tymarket.protocol.BaseProtocolModel;
import com.weldarix.tymarket.util.ReflectUtil;

public class UserInfoModel extends BaseProtocolModel{
	private String path;
	private String name;
	private double red;
	private int sum;
	private int todo;
	/**
	 * imgId carries the ReflectUtil.Sign marker, as it does in ProductInfoModel, and is filled
	 * through setImgId.
	 */
	@ReflectUtil.Sign("CAN_NOT_INIT_BY_JSON")
	private String imgId;
	public String getPath() {
		return path;
	}
	public void setPath(String path) {
		this.path = path;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public double getRed() {
		return red;
	}
	public void setRed(double red) {
		this.red = red;
	}
	public int getSum() {
		return sum;
	}
	public void setSum(int sum) {
		this.sum = sum;
	}
	
	public int getTodo() {
		return todo;
	}
	public void setTodo(int todo) {
		this.todo = todo;
	}
	
	
	public String getImgId() {
		return imgId;
	}
	public void setImgId(String imgId) {
		this.imgId = imgId;
	}
	@Override
	public String toString() {
		// Unlike most models here, toString includes imgId along with every other field.
		return "UserInfoModel [path=" + path + ", name=" + name + ", red="
				+ red + ", sum=" + sum + ", todo=" + todo
				+", imgId="+imgId+ "]";
	}
	@Override
	public int getProtocol() {
		return 1;
	}
	/**
	 * Returns true whatever path or imgId hold, including null; the class does not override
	 * getNestedImageModels, so it hands no nested elements to the base class.
	 */
	@Override
	public boolean hasImagePath() {
		return true;
	}
	
	

}

/*
 * Holds a type-tag response with protocol code 65: a total, the raw list string and a TypeTag
 * array. It does not override getNestedImageModels, so this class does not pass the tags to the
 * base class as nested elements.
 */
package com.weldarix.tymarket.protocol.model.rsp;

import com.weldarix.tymarket.protocol.BaseProtocolModel;
import com.weldarix.tymarket.protocol.model.element.TypeTag;
import com.weldarix.tymarket.util.ReflectUtil;

public class TypeTagModel extends BaseProtocolModel{
	private int total;
	private String list;
	/**
	 * The typed tags are stored beside the raw list string, and nothing here builds one from the
	 * other.
	 */
	@ReflectUtil.Sign("CAN_NOT_INIT_BY_JSON")
	private TypeTag[] typeTags;
	public int getTotal() {
		return total;
	}
	public void setTotal(int total) {
		this.total = total;
	}
	public String getList() {
		return list;
	}
	public void setList(String list) {
		this.list = list;
	}
	public TypeTag[] getTypeTags() {
		return typeTags;
	}
	public void setTypeTags(TypeTag[] typeTags) {
		this.typeTags = typeTags;
	}
	@Override
	public String toString() {
		// Prints the total and the list string only; the tag array is left out.
		return "TypeTagModel [total=" + total + ", list=" + list + "]";
	}
	@Override
	public int getProtocol() {
		return 65;
	}
	
	
	

}

/*
 * Holds one category tag from a reply: a string id and name, plus the int type and ctype that
 * RequestTypeTag also posts.
 */
package com.weldarix.tymarket.protocol.model.element;

/**
 * 分类标签
 */
public class TypeTag extends BaseElementModel {
	private String id;
	private String name;
	private int type;
	private int ctype;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public int getType() {
		return type;
	}

	public int getCtype() {
		return ctype;
	}
}

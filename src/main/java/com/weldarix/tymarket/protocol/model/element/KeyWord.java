/*
 * Holds one search keyword, read from the reply's word field.
 */
package com.weldarix.tymarket.protocol.model.element;

/**
 * 搜索关键字
 */
public class KeyWord extends BaseElementModel {
	private String word;

	public String getWord() {
		return word;
	}
}

package com.weldarix.tymarket.protocol.model.element;

import java.io.Serializable;

/**
 * BaseElementModel是所有ModelElement的基类， 所有的数据结构元素，最基本的都属于ElementModel
 * <p/>
 * 这里是Model层，按照规则Model一般直接间接继承于ElementModel <br>
 * ElememtModel表示的是该数据结构是一个元素，最基础的数据结构
 * <p/>
 * 举例: <br>
 * AModel extends BaseProtocolModel(直接继承自ElementModel) <br>
 * BModel extends AModel (间接继承自ElementModel) <br>
 * CProtocolModel extends BProtocolModel (间接继承自ElementModel)
 * 
 */
public abstract class BaseElementModel implements Serializable {

	/**
	 * @attention Element是元素的概念，不允许有任何抽象方法，
	 *            而且不应该假设具体的model中会出现什么字段，应由上层自行定义字段
	 */
	public String getPath() {
		// Default for elements without a picture. Subclasses with an image override this and
		// setImgId, which does nothing here.
		return "";
	};

	/**
	 * 设置图片ID
	 * 
	 * @param imgId
	 *            图片ID
	 */
	public void setImgId(String imgId) {
	};

}

/*
 * Response for a product's details with its key comments, protocol 26. It holds name, price, red
 * amount, image path, collection count, info text and image id, plus the raw comment list string
 * and a CommentImageModel array. It reports that it has an image path and offers the comment image
 * array as its nested image models.
 */
package com.weldarix.tymarket.protocol.model.rsp;

import com.weldarix.tymarket.protocol.BaseProtocolModel;
import com.weldarix.tymarket.protocol.model.element.BaseElementModel;
import com.weldarix.tymarket.protocol.model.element.CommentImageModel;
import com.weldarix.tymarket.util.ReflectUtil;

import java.util.Arrays;

/**
 * 商品信息关键评论和商品数据
 */
public class ProductInfoCommentModel extends BaseProtocolModel {
	/**
	 * 图片显示
	 */
	@ReflectUtil.Sign("CAN_NOT_INIT_BY_JSON")
	private String imgId;

	/**
	 * 商品名称
	 */
	private String name;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * 商品价格
	 */
	private double price;

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	/**
	 * 商品返利
	 */
	private double red;

	public double getRed() {
		return red;
	}

	public void setRed(double red) {
		this.red = red;
	}

	/**
	 * 商品图片路径
	 */
	private String path;

	/**
	 * Overrides the inherited getPath so the product's own path is returned; it is null until
	 * setPath runs.
	 */
	@Override
	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	/**
	 * 被该商品收藏的会员个数
	 */
	private int charted;

	public int getCharted() {
		return charted;
	}

	public void setCharted(int charted) {
		this.charted = charted;
	}

	/**
	 * 商品评论列表参数
	 */
	private String chatlist;

	public String getChatlist() {
		return chatlist;
	}

	public void setChatlist(String chatlist) {
		this.chatlist = chatlist;
	}

	@ReflectUtil.Sign("CAN_NOT_INIT_BY_JSON")
	private CommentImageModel[] commentImageModels;

	public CommentImageModel[] getCommentImageModels() {
		return commentImageModels;
	}

	public void setCommentImageModels(CommentImageModel[] commentImageModels) {
		this.commentImageModels = commentImageModels;
	}

	private String info;

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public String getImgId() {
		return imgId;
	}

	public void setImgId(String imgId) {
		this.imgId = imgId;
	}

	@Override
	public String toString() {
		// Arrays.toString prints a null array as "null" and shows each comment image through its
		// own toString.
		return "ProductInfoCommentModel [name=" + name + ", price=" + price
				+ ", red=" + red + ", path=" + path + ", charted=" + charted
				+ ", chatlist=" + chatlist + ", commentImageModels="
				+ Arrays.toString(commentImageModels) + ", info=" + info
				+ ", imgId=" + imgId + "]";
	}

	@Override
	public int getProtocol() {
		return 26;
	}

	@Override
	public boolean hasImagePath() {
		// Answers true regardless of whether path has been set.
		return true;
	}

	@Override
	public BaseElementModel[] getNestedImageModels() {
		// Returns the commentImageModels array itself, not a copy, so it is null until
		// setCommentImageModels runs.
		return commentImageModels;
	}

}

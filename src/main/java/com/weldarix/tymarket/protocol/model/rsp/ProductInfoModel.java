/*
 * Holds one product-detail response with protocol code 22. Plain fields such as the title, prices,
 * counts and the raw attribute and image-id strings sit beside typed arrays of attribute
 * definitions, attribute values and image models. Each raw string and its typed array is set
 * through its own setter, and nothing in this class converts one into the other. The base class
 * gets the code from getProtocol, gets true from hasImagePath, and gets the image models to walk
 * from getNestedImageModels.
 */
package com.weldarix.tymarket.protocol.model.rsp;

import com.weldarix.tymarket.protocol.BaseProtocolModel;
import com.weldarix.tymarket.protocol.model.element.BaseElementModel;
import com.weldarix.tymarket.protocol.model.element.ImageModel;
import com.weldarix.tymarket.protocol.model.element.ProductAttribute;
import com.weldarix.tymarket.protocol.model.element.ProductAttributeDefinition;
import com.weldarix.tymarket.util.ReflectUtil;

public class ProductInfoModel extends BaseProtocolModel{
	private String title;
	private String info;
	private String text;
	private String more;
	/**
	 * imgId and the four typed arrays below carry the ReflectUtil.Sign marker, which sets them
	 * apart from the plain fields around them; they are filled through their setters.
	 */
	@ReflectUtil.Sign("CAN_NOT_INIT_BY_JSON")
	private String imgId;
	private String path;
	private double red;
	/**
	 * 图片id列表
	 */
	private String pathlist;
	/**
	 * 多属性列表1
	 */
	private String Attr1;
	/**
	 * 多属性1的值列表
	 */
	private String Attrlist1;
	/**
	 * 多属性列表2
	 */
	private String Attr2;
	/**
	 * 多属性2的值列表
	 */
	private String Attrlist2;
	/**
	 * 属性组合信息，比如(颜色 尺码)
	 */
	private String Attrdef;
	/**
	 * 最小原价
	 */
	private double minproprice;
	/**
	 * 最小价格
	 */
	private double minprice;
	/**
	 * 总评论数
	 */
	private int total;
	/**
	 * 总洽谈数
	 */
	private int chatnum;
	/**
	 * selltype, promot and immst are plain ints with no meaning given in this class; each reads 0
	 * until its setter runs.
	 */
	private int selltype;
	private int promot;
	private int immst;
	/**
	 * Combination definitions, kept beside the raw Attrdef string; the array and the string are
	 * stored independently.
	 */
	@ReflectUtil.Sign("CAN_NOT_INIT_BY_JSON")
	private ProductAttributeDefinition[] productAttributeDefinitions;
	/**
	 * Typed values for the first attribute, the counterpart of the raw Attrlist1 string.
	 */
	@ReflectUtil.Sign("CAN_NOT_INIT_BY_JSON")
	private ProductAttribute[] productAttributes1;
	/**
	 * Typed values for the second attribute, the counterpart of the raw Attrlist2 string.
	 */
	@ReflectUtil.Sign("CAN_NOT_INIT_BY_JSON")
	private ProductAttribute[] productAttributes2;
	/**
	 * Returned unchanged by getNestedImageModels; stays null until setImageModels is called.
	 */
	@ReflectUtil.Sign("CAN_NOT_INIT_BY_JSON")
	private ImageModel[] imageModels;
	public String getPathlist() {
		return pathlist;
	}
	public void setPathlist(String pathlist) {
		this.pathlist = pathlist;
	}
	/**
	 * Returns the stored array itself rather than a copy, so changes a caller makes to its
	 * elements show up in this model; the other array getters behave the same way.
	 */
	public ImageModel[] getImageModels() {
		return imageModels;
	}
	public void setImageModels(ImageModel[] imageModels) {
		this.imageModels = imageModels;
	}
	public String getAttr1() {
		return Attr1;
	}
	public void setAttr1(String attr1) {
		Attr1 = attr1;
	}
	public String getAttrlist1() {
		return Attrlist1;
	}
	public void setAttrlist1(String attrlist1) {
		Attrlist1 = attrlist1;
	}
	
	public ProductAttribute[] getProductAttributes1() {
		return productAttributes1;
	}
	public void setProductAttributes1(ProductAttribute[] productAttributes1) {
		this.productAttributes1 = productAttributes1;
	}
	public ProductAttribute[] getProductAttributes2() {
		return productAttributes2;
	}
	public void setProductAttributes2(ProductAttribute[] productAttributes2) {
		this.productAttributes2 = productAttributes2;
	}
	public ProductAttributeDefinition[] getProductAttributeDefinitions() {
		return productAttributeDefinitions;
	}
	public void setProductAttributeDefinitions(
			ProductAttributeDefinition[] productAttributeDefinitions) {
		this.productAttributeDefinitions = productAttributeDefinitions;
	}
	public void setAttrlist2(String attrlist2) {
		Attrlist2 = attrlist2;
	}
	public String getAttr2() {
		return Attr2;
	}
	public void setAttr2(String attr2) {
		Attr2 = attr2;
	}
	public String getAttrlist2() {
		return Attrlist2;
	}
	public double getMinproprice() {
		return minproprice;
	}
	public void setMinproprice(double minproprice) {
		this.minproprice = minproprice;
	}
	public double getMinprice() {
		return minprice;
	}
	public void setMinprice(double minprice) {
		this.minprice = minprice;
	}
	public int getTotal() {
		return total;
	}
	public void setTotal(int total) {
		this.total = total;
	}
	public int getChatnum() {
		return chatnum;
	}
	public void setChatnum(int chatnum) {
		this.chatnum = chatnum;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getInfo() {
		return info;
	}
	public void setInfo(String info) {
		this.info = info;
	}
	public String getText() {
		return text;
	}
	public void setText(String text) {
		this.text = text;
	}
	public double getRed() {
		return red;
	}
	public void setRed(double red) {
		this.red = red;
	}
	public String getAttrdef() {
		return Attrdef;
	}
	public void setAttrdef(String attrdef) {
		Attrdef = attrdef;
	}
	public String getMore() {
		return more;
	}
	public void setMore(String more) {
		this.more = more;
	}
	public String getPath() {
		return path;
	}
	public void setPath(String path) {
		this.path = path;
	}
	public String getImgId() {
		return imgId;
	}
	public void setImgId(String imgId) {
		this.imgId = imgId;
	}
	
	
	public int getSelltype() {
		return selltype;
	}
	public void setSelltype(int selltype) {
		this.selltype = selltype;
	}
	public int getPromot() {
		return promot;
	}
	public void setPromot(int promot) {
		this.promot = promot;
	}
	public int getImmst() {
		return immst;
	}
	public void setImmst(int immst) {
		this.immst = immst;
	}
	
	
	
	
	/**
	 * The fixed code 22 tells this response apart from the other models, for example 12 for
	 * recommend pages and 31 for the shopping cart.
	 */
	@Override
	public int getProtocol() {
		return 22;
	}
	@Override
	public String toString() {
		// Prints only the plain fields; the typed arrays are left out, so a logged model does not
		// show whether they were filled.
		return "ProductInfoModel [title=" + title + ", info=" + info + ", text="
				+ text + ", more=" + more + ", red=" + red + ", pathlist="
				+ pathlist + ", Attr1=" + Attr1 + ", Attrlist1=" + Attrlist1
				+ ", Attr2=" + Attr2 + ", Attrlist2=" + Attrlist2
				+ ", Attrdef=" + Attrdef + ", maxprice=" + minproprice
				+ ", minproprice=" + minprice + ", total=" + total
				+ ", chatnum=" + chatnum + ", path=" + path + ", imgId=" + imgId
				+ ", selltype=" + selltype + ", promot=" + promot + ", immst="
				+ immst + "]";
	}
	/**
	 * Answers true whatever path or imgId hold, including null.
	 */
	@Override
	public boolean hasImagePath() {
		return true;
	}
	/**
	 * Hands the base class the same imageModels array, which Java allows because an ImageModel[]
	 * is also a BaseElementModel[]. Storing any other element type into the returned array throws
	 * ArrayStoreException.
	 */
	@Override
	public BaseElementModel[] getNestedImageModels() {
		return imageModels;
	}
	
	
}

/*
 * Holds a shop-picture list response with protocol code 87: the raw list string and a
 * TYShopPictureModel array, which getNestedImageModels hands to the base class.
 */
package com.weldarix.tymarket.protocol.model.rsp;

import com.weldarix.tymarket.protocol.BaseProtocolModel;
import com.weldarix.tymarket.protocol.model.element.BaseElementModel;
import com.weldarix.tymarket.protocol.model.element.TYShopPictureModel;

public class TYShopPictureListModel extends BaseProtocolModel{
	private String list;
	/**
	 * This array carries no ReflectUtil.Sign marker, unlike the typed arrays in most sibling
	 * models.
	 */
	private TYShopPictureModel[] tyShopPictureModels;
	
	public String getList() {
		return list;
	}
	public void setList(String list) {
		this.list = list;
	}
	public TYShopPictureModel[] getTyShopPictureModels() {
		return tyShopPictureModels;
	}
	public void setTyShopPictureModels(TYShopPictureModel[] tyShopPictureModels) {
		this.tyShopPictureModels = tyShopPictureModels;
	}
	@Override
	public String toString() {
		return "TYShopPictureModel [list=" + list + "]";
	}
	@Override
	public int getProtocol() {
		return 87;
	}
	/**
	 * Returns the stored array reference, or null until setTyShopPictureModels has run.
	 */
	@Override
	public BaseElementModel[] getNestedImageModels() {
		return tyShopPictureModels;
	}
	
	

}

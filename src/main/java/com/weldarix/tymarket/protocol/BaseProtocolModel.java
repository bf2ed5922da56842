/*
 * Gives every protocol model the status and reason integers that a reply fills in. It also gives
 * three hooks that subclasses override: the protocol id, whether the model's path is a picture,
 * and the nested elements that hold pictures.
 */
package com.weldarix.tymarket.protocol;

import com.weldarix.tymarket.protocol.model.element.BaseElementModel;

/**
 * Base of every protocol request and response model. Its two fields are filled from each reply's
 * JSON; it declares no others, since ReflectUtil maps every declared field onto the JSON.
 */
public class BaseProtocolModel extends BaseElementModel {

	protected int status;

	protected int reason;

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getReason() {
		return reason;
	}

	public void setReason(int reason) {
		this.reason = reason;
	}

	/** The protocol id; each request and response model returns its own. */
	public int getProtocol() {
		// A subclass that doesn't override this reports 0, and no request in ProtocolRequestModel
		// uses 0.
		return 0;
	}

	/** True for models whose path is a picture that the service downloads. */
	public boolean hasImagePath() {
		return false;
	}

	/** The nested elements whose pictures the service downloads, or null. */
	public BaseElementModel[] getNestedImageModels() {
		return null;
	}
}

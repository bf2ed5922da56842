/*
 * Declares a plain Activity that implements the protocol callback interface with empty methods, so
 * any data, image or push delivered to it is ignored.
 */
package com.weldarix.tymarket.ui;

import android.app.Activity;

import com.weldarix.tymarket.protocol.BaseProtocolModel;
import com.weldarix.tymarket.protocol.IProtocolCallback;

/**
 * <p>
 * 浏览记录：list列表显示界面
 * </p>
 * 
 */

public class HistoryList extends Activity implements IProtocolCallback {
	@Override
	public void refreshData(int protocolId, int errorCode,
			BaseProtocolModel[] models, int requestCode) {
		
	}

	@Override
	public void refreshImage(int protocolId, int errorCode,
			BaseProtocolModel[] models, int requestCode) {
		
	}

	@Override
	public void notifyPush(int protocolId, int errorCode,
			BaseProtocolModel[] models, int requestCode) {
		
	}
}

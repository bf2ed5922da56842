/*
 * Keeps one shared list of listener and id pairs, created lazily. update calls onUpdate on every
 * listener registered with a matching id, in registration order, and a listener registered twice
 * for an id is called twice.
 */
package com.weldarix.tymarket.ui.page;

import java.util.ArrayList;
import java.util.List;

public class PageManager {

	public static PageManager mIntence;

	private PageManager() {

	}

	public static PageManager getInstence() {
		if (mIntence == null) {
			mIntence = new PageManager();
		}

		return mIntence;
	}

	private List<CallBack> mCallBacks = new ArrayList<CallBack>();
	
	public void registerPage(PageUpdateListener listener, int id){
		mCallBacks.add(new CallBack(listener, id));
	}
	
	/**
	 * Drops every registration for all ids at once.
	 */
	public void unRegister(){
		mCallBacks.clear();
	}

	public void update(int id, Object object) {
		for (CallBack callBack : mCallBacks) {
			if (id == callBack.id) {
				callBack.listener.onUpdate(id, object);
			}
		}
	}

	class CallBack {
		private PageUpdateListener listener;
		private int id;

		public CallBack(PageUpdateListener listener, int id) {
			this.listener = listener;
			this.id = id;
		}
	}

}

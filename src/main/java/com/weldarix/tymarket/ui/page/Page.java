/*
 * Hosts an inflated layout that fills this LinearLayout. With the three-argument constructor it
 * also registers itself with PageManager for each given id, so PageManager.update with a matching
 * id reaches onUpdate, which subclasses override.
 */
package com.weldarix.tymarket.ui.page;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

public class Page extends LinearLayout implements PageUpdateListener {

	protected Context mContext;
	protected View mView;

	public Page(Context context, int layoutId) {
		super(context);
		init(context, layoutId);
	}

	public Page(Context context, int layoutId, int[] updateIds) {
		super(context);
		init(context, layoutId);

		for (int updateId : updateIds) {
			register(updateId);
		}

	}

	private void init(Context context, int layoutId) {

		mContext = context;

		mView = LayoutInflater.from(mContext).inflate(layoutId, null);

		addView(mView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	private void register(int id) {
		PageManager.getInstence().registerPage(this, id);
	}

	/**
	 * Does nothing here; subclasses override it to react to updates.
	 */
	@Override
	public void onUpdate(int id, Object object) {

	}

}

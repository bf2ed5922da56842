/*
 * Keeps the adapter it was given and turns it into child views by hand. setAdapter clears and
 * rebuilds all children, and update(position) swaps one child for a fresh view from the same
 * adapter. No data-set observer is registered, so callers must call one of these methods after
 * their data changes.
 */
package com.weldarix.tymarket.ui.wiget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

/**
 * A vertical LinearLayout that lays out every row of an adapter at once, for short lists that sit
 * inside a ScrollView where a ListView would not size itself.
 */
public class LinearLayoutForListView extends LinearLayout {

	private BaseAdapter mAdapter;

	public LinearLayoutForListView(Context context) {
		super(context);
		setOrientation(VERTICAL);
	}

	public LinearLayoutForListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	/**
	 * Takes the adapter and builds one child view per row, in adapter order.
	 */
	public void setAdapter(BaseAdapter adapter) {
		mAdapter = adapter;
		// Old rows are removed first, so a null adapter leaves the layout empty.
		removeAllViews();
		if (adapter == null) {
			return;
		}
		for (int i = 0; i < adapter.getCount(); i++) {
			// convertView is always null here, so every row is a new view.
			addView(adapter.getView(i, null, this));
		}
	}

	/**
	 * Rebuilds every row from the given adapter, which replaces the current one.
	 */
	public void update(BaseAdapter adapter) {
		setAdapter(adapter);
	}

	/**
	 * Rebuilds the row at the given position from the current adapter. A position with no row is
	 * ignored.
	 */
	public void update(int position) {
		// Both counts are checked. For example, if the adapter grows from 3 to 4 rows, position 3
		// has no child yet and is skipped.
		if (mAdapter == null || position < 0 || position >= getChildCount()
				|| position >= mAdapter.getCount()) {
			return;
		}
		// Removing and inserting at the same index keeps every other row in place.
		removeViewAt(position);
		addView(mAdapter.getView(position, null, this), position);
	}
}

/*
 * Shows recommended products in a pull-to-refresh list and loads them page by page. Both pull
 * actions call loadMoreData, which posts a request for the next 15 items through ProtocolManager.
 * onUpdate, registered for id 80, appends the received items to the list that RecommentAdapter
 * draws. mIsLoadMore is set when a request goes out and cleared in onUpdate, so only one request
 * is pending at a time.
 */
package com.weldarix.tymarket.ui.page;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.weldarix.tymarket.R;
import com.weldarix.tymarket.protocol.ProtocolManager;
import com.weldarix.tymarket.protocol.model.element.NewRecommendModel;
import com.weldarix.tymarket.protocol.model.req.ProtocolRequestModel;
import com.weldarix.tymarket.protocol.model.rsp.NewRecommendListModel;
import com.weldarix.tymarket.ui.wiget.RefreshListView;

import java.util.ArrayList;
import java.util.List;

public class RecommendPage extends Page implements RefreshListView.OnRefreshListener {

	private final static String TAG = "mTotal";

	private RefreshListView mListView;

	private TextView mLoading;

	private List<NewRecommendModel> mList = new ArrayList<NewRecommendModel>();
	private RecommentAdapter mAdapter;

	/**
	 * Count of items appended so far, used as the offset for the next request.
	 */
	private int mProductDisplayWithNum = 0;
	private int mTotal = 0;
	private static final int PRODUCTREQUESTNUM = 15;
	private boolean mIsLoadMore = false;

	private Handler mHandler;
	private ProtocolManager mProtocolManager = ProtocolManager.getInstance();
	private int mIndex;

	public RecommendPage(Context context, Handler handler, int index) {
		super(context, R.layout.page_recommend, new int[] { 80 });

		mHandler = handler;

		mIndex = index;

		init();
	}

	public void init() {

		mLoading = (TextView) mView.findViewById(R.id.loading);

		mListView = (RefreshListView) mView.findViewById(R.id.listView1);

		mAdapter = new RecommentAdapter(mContext, mList);
		mListView.setAdapter(mAdapter);

		mListView.setOnRefreshListener(this);
		// Load-more stays off until a response shows that more items remain.
		mListView.setPullLoadEnable(false);
		mListView.setPullRefreshEnable(true);

	}

	@Override
	public void onUpdate(int id, Object object) {

		super.onUpdate(id, object);

		// Clears the in-flight flag so the next pull can send another request.
		mIsLoadMore = false;

		// The first update swaps the loading text for the list.
		if (mListView.getVisibility() == View.GONE) {
			mLoading.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
		}
		Log.d("gyp", "onUpdate");
		if (object != null) {

			NewRecommendListModel model = (NewRecommendListModel) object;

			mTotal = model.getTotal();

			// A total of 0 replaces the list with the empty-state text.
			if (0 == mTotal) {
				TextView empty = (TextView) mView.findViewById(R.id.empty);
				empty.setText("没有商品");
				empty.setVisibility(View.VISIBLE);
				mListView.setVisibility(View.GONE);
			} else {
				if (null != model && model.getNewRecommendModels() != null) {
					NewRecommendModel[] unit = model.getNewRecommendModels();
					for (NewRecommendModel index : unit) {
						Log.d("gyp", "onUpdate zz");
						mList.add(index);
						mProductDisplayWithNum++;
					}
				}
			}
		}

		if (null != mAdapter) {
			mAdapter.notifyDataSetChanged();
		}

		mListView.stopLoadMore();
		mListView.stopRefresh();

		// When both counts are still 0, for example after a null object arrives before any data,
		// pulling is switched off entirely; with a total of 40 and 15 shown, both pull actions
		// stay enabled.
		if (mProductDisplayWithNum >= mTotal) {
			mListView.setPullLoadEnable(false);
			mListView.setPullRefreshEnable(false);
		} else {
			mListView.setPullLoadEnable(true);
			mListView.setPullRefreshEnable(true);
		}

	}

	private void requestRecommend(int start, int end) {

		ProtocolRequestModel.RequestNewRecommend requestNewRecommend = ProtocolRequestModel.getInstance().new RequestNewRecommend();
		requestNewRecommend.setStart(start);
		requestNewRecommend.setEnd(end);

		mProtocolManager.request(requestNewRecommend, 0, mIndex);
	}

	@Override
	public void onRefresh() {

		// Refresh also fetches the next range and appends it; mList is never cleared.
		if (!mIsLoadMore) {
			mIsLoadMore = true;
			loadMoreData();
		} else {
			// While a request is pending, the pull is ignored and only the spinner is stopped.
			mListView.stopRefresh();
		}
	}

	@Override
	public void onLoadMore() {
		if (!mIsLoadMore) {
			mIsLoadMore = true;
			loadMoreData();
		} else {
			mListView.stopLoadMore();
		}

	}

	private void loadMoreData() {
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				Log.d(TAG, "befor update ProductDisplayWithNum :" + mProductDisplayWithNum + " total:" + mTotal);

				// Asks for the 1-based range after what is already shown; for example, 15 shown
				// gives 16 to 30.
				requestRecommend(mProductDisplayWithNum + 1, mProductDisplayWithNum + PRODUCTREQUESTNUM);

				// Caps the count at the total when that total is nonzero.
				if (mProductDisplayWithNum > mTotal && mTotal != 0) {
					mProductDisplayWithNum = mTotal;
				}
				Log.d(TAG, "after update ProductDisplayWithNum :" + mProductDisplayWithNum);

			}
		});
	}

}

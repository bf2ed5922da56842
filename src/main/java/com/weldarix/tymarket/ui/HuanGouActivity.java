/*
 * Shows a scrollable list of promotional products fetched through protocol 67, with two products
 * per row and more products loaded in pages. onCreate and onNewIntent both run initWidget and then
 * init. init reads the intent extras, clears the list and counters, registers this activity for
 * protocol 67 and requests the first page. refreshData counts each returned product and posts it
 * to mHandler, which appends it to mList and refreshes MyAdapter; after each reply, a
 * stop-load-more message decides whether paging stays on. mList, mProductDisplayWithNum and mTotal
 * are shared between the callbacks, the handler and the adapter, and init resets all three.
 */
package com.weldarix.tymarket.ui;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weldarix.tymarket.R;
import com.weldarix.tymarket.db.OperationsManager;
import com.weldarix.tymarket.protocol.BaseProtocolModel;
import com.weldarix.tymarket.protocol.IProtocolCallback;
import com.weldarix.tymarket.protocol.ProtocolManager;
import com.weldarix.tymarket.protocol.model.element.RecommendInfo;
import com.weldarix.tymarket.protocol.model.req.ProtocolRequestModel;
import com.weldarix.tymarket.protocol.model.rsp.PromotInfoModel;
import com.weldarix.tymarket.ui.wiget.DialogUtil;
import com.weldarix.tymarket.ui.wiget.RefreshListView;
import com.weldarix.tymarket.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class HuanGouActivity extends BitmapCatchProActivity implements
		IProtocolCallback, RefreshListView.OnRefreshListener {

	private final static String TAG = "HuanGouActivity";
	/**
	 * Message codes handled by mHandler; protocol id 67 is also used directly as the code for a
	 * single-product message.
	 */
	private final static int HANDLER_UPDATE_21 = 1000;
	private final static int HANDLER_STOP_LOAD_MORE = 1001;
	private final static int HANDLER_ERROR = 1002;
	private final static int HANDLER_UPDATE_TITLE = 1003;
	private final static int DIALOG_LOAD = 0;
	private static boolean DEBUG = false;

	private static final int MENU_ITEM_LIFEHOME = 1;

	private static final int MENU_ITEM_SETTING = 2;

	private static final int MENU_ITEM_SEARCH = 3;

	RefreshListView mListView;
	private ProtocolManager mProtocolManager;
	private OperationsManager mOperationsManager;

	private DialogUtil mDialog;

	/**
	 * Registration index returned by registerProtocolCallback; it is passed with each request and
	 * used again to unregister.
	 */
	private int indexCode;

	private String mUserId = null;
	private String mID = "";
	private int mType = 0;

	public String mLocation = null;

	private int mSource = 1;

	private String mTitle = "";

	private TextView mTv_title;

	private Button mCart_count;

	/**
	 * Product total reported by the server's latest reply; zero until the first reply arrives.
	 */
	private int mTotal = 0;
	/**
	 * Number of products received so far, counted in refreshData; it sets where the next page
	 * starts and whether load-more stays on.
	 */
	private int mProductDisplayWithNum = 0;
	/**
	 * Page size used for both the first request and each later load-more request.
	 */
	private final static int PRODUCTREQUESTNUM = 8;

	private List<RecommendInfo> mList = new ArrayList<RecommendInfo>();
	private boolean mCloseToMain;

	MyAdapter mAdapter;

	Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// Every message, including single-product ones, closes the loading tip, so the first
			// reply of any kind ends the wait dialog.
			mDialog.dismissProgressTip();
			switch (msg.what) {
			// Posted once per product by refreshData, with the product in obj; products are
			// appended in the order the messages arrive.
			case 67:
				RecommendInfo product = (RecommendInfo) msg.obj;
				// 此处可以更新UI
				mList.add(product);
				if (mAdapter != null) {
					mAdapter.notifyDataSetChanged();
				}
				break;
			case HANDLER_UPDATE_21:
				if (mAdapter != null) {
					mAdapter.notifyDataSetChanged();
				}
				break;
			case HANDLER_STOP_LOAD_MORE:

				// Hides the footer's loading state before deciding whether further pages can be
				// pulled.
				mListView.stopLoadMore();
				// mProductDisplayWithNum counts the products received so far. With a total of 10
				// and 8 received, 8 < 10, so loading more stays on. With a total of 8 and 8
				// received, 8 >= 8, so it is turned off.
				if (mProductDisplayWithNum >= mTotal) {
					mListView.setPullLoadEnable(false);
				} else {
					mListView.setPullLoadEnable(true);
				}

				if (DEBUG) {
					Log.d(TAG, "HANDLER_STOP_LOAD_MORE");
					mListView.setDataEnd(true);
				}
				break;

			case HANDLER_ERROR:
				// Error code 2 is what refreshData sends when a reply has no products; the list is
				// emptied and an empty view reading "no goods" replaces it, with paging turned
				// off.
				if (msg.arg1 == 2) {
					mList.clear();
					mAdapter.notifyDataSetChanged();
					Log.d("gyp", mAdapter.isEmpty() + "");
					mListView.setPullLoadEnable(false);
					TextView emptyTextView = (TextView) findViewById(R.id.empty);
					emptyTextView.setText("没有商品");
					mListView.setEmptyView(emptyTextView);
				} else {
					tyShowDialog(msg.arg1);
				}

				// Both indicators are stopped for every error code, so a failed request never
				// leaves the list stuck in a loading state.
				mListView.stopRefresh();
				mListView.stopLoadMore();
				break;
			case HANDLER_UPDATE_TITLE:
				mTv_title.setText(mTitle);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.huangou_list);
		if (DEBUG)
			Log.d(TAG,
					"onCreate from : " + String.valueOf(getIntent().getClass()));
		mProtocolManager = ProtocolManager.getInstance();
		// The adapter must exist before initWidget attaches it to the list, and mProtocolManager
		// must be set before init registers the callback and sends the request.
		mAdapter = new MyAdapter();
		initWidget();
		init();
	}

	private void initTopBar() {
		RelativeLayout topBar = (RelativeLayout) findViewById(R.id.top_bar);
		mTv_title = (TextView) topBar.findViewById(R.id.top_text);
		// The title comes from the "name" extra; the cart button in the top bar is hidden, and
		// back simply finishes the activity.
		mTitle = getIntent().getStringExtra("name");
		mTv_title.setText(mTitle);
		findViewById(R.id.top_cart).setVisibility(View.INVISIBLE);
		Button mTop_cart_back = (Button) topBar.findViewById(R.id.top_back);
		mTop_cart_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();

			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		// Each item id opens its matching activity; true is returned for every item, so the event
		// always counts as handled.
		int id = item.getItemId();
		switch (id) {
		case MENU_ITEM_LIFEHOME:
			Intent lifehomeserIntent = new Intent(this,
					SearchLifeHoseAddrListActiity.class);
			startActivity(lifehomeserIntent);
			break;

		case MENU_ITEM_SETTING:
			Intent settingIntent = new Intent(this, SettingActivity.class);
			startActivity(settingIntent);
			break;
		case MENU_ITEM_SEARCH:
			Intent searchIntent = new Intent(this, SearchActivity.class);
			startActivity(searchIntent);
			break;
		}
		return true;
	}

	@Override
	protected void onResume() {
		// Redraws the rows from the current mList when the activity returns to the front.
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		if (mProtocolManager != null) {
			// Unregisters with the same index that init stored, so protocol 67 replies stop
			// reaching this activity after it is destroyed.
			mProtocolManager.unRegisterProtocolCallback(67, this, indexCode);
		}
		super.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent has to come before init, which reads its extras from getIntent(); the whole
		// list is then rebuilt for the new intent.
		setIntent(intent);
		if (DEBUG)
			Log.d(TAG, "new intent from : " + String.valueOf(intent.getClass()));

		initWidget();
		init();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// No dialog is built while the activity is finishing; DIALOG_LOAD returns DialogUtil's
		// progress tip with the "wait a minute" text.
		if (isFinishing()) {
			return super.onCreateDialog(id);
		}
		switch (id) {
		case DIALOG_LOAD:
			return mDialog.biuldProgressTip(getResources().getString(
					R.string.wait_a_minute));
		}
		return super.onCreateDialog(id);
	}

	private void initWidget() {
		initTopBar();
		mListView = (RefreshListView) findViewById(R.id.list);
		mListView.setAdapter(mAdapter);
		mListView.setOnRefreshListener(this);
		// Both pull actions start disabled; load-more is turned on only by HANDLER_STOP_LOAD_MORE
		// once a reply shows more products remain.
		mListView.setPullLoadEnable(false);
		mListView.setPullRefreshEnable(false);
	}

	private void init() {
		// The DialogUtil is kept across onNewIntent calls, so init only creates it once.
		if (mDialog == null) {
			mDialog = new DialogUtil(this);
		}
		showDialog(DIALOG_LOAD);
		mOperationsManager = OperationsManager.getInstance();

		mUserId = mOperationsManager.getUserId();
		Intent intent = getIntent();
		mTitle = intent.getStringExtra("name");
		mID = intent.getStringExtra("id");
		mType = intent.getIntExtra("type", 4);
		mLocation = intent.getStringExtra("location");
		mSource = intent.getIntExtra("source", 1);
		mCloseToMain = intent.getBooleanExtra("closeToMain", false);

		if (DEBUG)
			Log.d(TAG, "init intent content [id:" + mID + " type:" + mType
					+ " location:" + mLocation + " source:" + mSource
					+ "closeToMain:" + mCloseToMain + "]");
		// Drops product messages still queued from an earlier request so they are not appended
		// after the list is cleared.
		mHandler.removeMessages(67);
		mList.clear();
		mProductDisplayWithNum = 0;
		mTotal = 0;
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}

		// Removes any earlier registration before registering again; a false result is only
		// reported when DEBUG is on, and setup continues either way.
		if (mProtocolManager != null
				&& !mProtocolManager
						.unRegisterProtocolCallback(67, this, indexCode)) {
			if (DEBUG)
				new Exception(
						"Error : unRegisterProtocolCallback error ProtocolId 67")
						.printStackTrace();
		}

		// The new index replaces the old one and is used by requestProdouct and onDestroy.
		indexCode = mProtocolManager.registerProtocolCallback(67, this);

		// First page: start 0, end 8.
		requestProdouct(0, PRODUCTREQUESTNUM);
	}

	private void requestProdouct(int start, int end) {

		if (DEBUG)
			Log.d(TAG, "requestProdouct [start: " + start + " end:" + end + "]");
		ProtocolRequestModel.RequestPromot requestPromot = ProtocolRequestModel
				.getInstance().new RequestPromot();
		// The promotion id comes from the "id" extra; start and end set the slice of products
		// requested.
		requestPromot.setId(mID);
		requestPromot.setStart(start);
		requestPromot.setEnd(end);

		mProtocolManager.request(requestPromot, 0,
				indexCode);
	}

	private void updateCartNum() {
		int num = OperationsManager.getInstance().getCartNum();

		if (num > 0) {
			mCart_count.setVisibility(View.VISIBLE);
			String str = num + "";
			if (num > 9) {
				str = "9+";
			}
			mCart_count.setText(str);
		} else {
			mCart_count.setVisibility(View.GONE);
			mCart_count.setText("");
		}
	}

	private void onError(int errorCode) {
		if (DEBUG)
			Log.d(TAG, "error code : [" + errorCode + "]");
		// Packs the code into arg1 so the error is handled by mHandler rather than on the caller's
		// thread.
		Message msg = new Message();
		msg.what = HANDLER_ERROR;
		msg.arg1 = errorCode;
		mHandler.sendMessage(msg);
	}

	@Override
	public void onRefresh() {
		mHandler.post(new Runnable() {
			public void run() {
				// Only stops the indicator; pulling to refresh reloads nothing.
				mListView.stopRefresh();
			}
		});
	}

	@Override
	public void onLoadMore() {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (DEBUG)
					Log.d(TAG, "befor update ProductDisplayWithNum :"
							+ mProductDisplayWithNum + " total:" + mTotal);
				// With 8 products received, this requests start 9 and end 16; the count itself
				// only grows later, as refreshData handles the reply.
				requestProdouct(mProductDisplayWithNum + 1,
						mProductDisplayWithNum + PRODUCTREQUESTNUM);

				// Caps the count at the reported total, e.g. a count of 12 with a total of 10
				// becomes 10; a total of 0 means none has been reported yet, so no cap is applied.
				if (mProductDisplayWithNum > mTotal && mTotal != 0) {
					mProductDisplayWithNum = mTotal;
				}

				if (DEBUG) {
					Log.d(TAG, "after update ProductDisplayWithNum :"
							+ mProductDisplayWithNum);
				}
			}
		});
	}

	@Override
	public void refreshData(int protocolId, int errorCode,
			BaseProtocolModel[] models, int requestCode) {
		// A non-zero transport error code skips parsing and goes straight to HANDLER_ERROR.
		if (errorCode != 0) {
			// 错误码
			onError(errorCode);
		} else {
			if (DEBUG)
				Log.d(TAG, "refreshData protocolid: " + protocolId
						+ " errorCode:" + errorCode + " requestCode:"
						+ requestCode);
			switch (protocolId) {
			case 67:
				PromotInfoModel[] promotModels = (PromotInfoModel[]) models;
				if (promotModels != null) {
					for (PromotInfoModel model : promotModels) {
						// Each model overwrites mTotal, so with several models the last one's
						// total is kept.
						mTotal = model.getTotal();
						if (model.getStatus() == 0) {
							mHandler.sendEmptyMessage(HANDLER_UPDATE_TITLE);
							// A null product array reports error 2 and skips this model; an empty
							// array also reports error 2 but still falls through, adds nothing and
							// sends HANDLER_STOP_LOAD_MORE.
							if (model.getRecommendInfos() == null) { 
								onError(2);
								continue;
							}else if (model.getRecommendInfos().length == 0){
								onError(2);
							}
							for (RecommendInfo product : model
									.getRecommendInfos()) {
								if (DEBUG)
									Log.d(TAG,
											"refresh name : "
													+ product.getTitle());
								Message productMsg = new Message();
								productMsg.what = protocolId;
								productMsg.obj = product;
								mHandler.sendMessage(productMsg);
								// The count grows as each message is sent, before the handler
								// appends the product; because HANDLER_STOP_LOAD_MORE is queued
								// after all product messages, it sees the final count.
								mProductDisplayWithNum++;
							}
							mHandler.sendEmptyMessage(HANDLER_STOP_LOAD_MORE);
						} else {
							// A non-zero status passes the model's reason on as the error code.
							onError(model.getReason());
						}
					}
				}
				break;
			}
		}
	}

	@Override
	public void refreshImage(int protocolId, int errorCode,
			BaseProtocolModel[] models, int requestCode) {
		if (errorCode != 0) {
			// 错误码
			onError(errorCode);
		} else {
			switch (protocolId) {
			case 67:
				// A successful image reply redraws the rows so getView calls getBitmap again for
				// each thumbnail.
				mHandler.sendEmptyMessage(HANDLER_UPDATE_21);
				break;
			}
		}
	}

	@Override
	public void notifyPush(int protocolId, int errorCode,
			BaseProtocolModel[] models, int requestCode) {
	}

	/**
	 * Each row shows two consecutive entries from mList; getItem and getItemId are not used to
	 * find rows, since getView reads mList directly.
	 */
	class MyAdapter extends BaseAdapter {
		LayoutInflater inflater = LayoutInflater.from(HuanGouActivity.this);

		@Override
		public int getCount() {
			return getItemCount();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder;
			if (convertView == null) {
				holder = new Holder();

				convertView = inflater.inflate(R.layout.huangou_list_child,
						null);
				holder.tv_title = (TextView) convertView
						.findViewById(R.id.tv_title);
				holder.iv_thumb_1 = (ImageView) convertView
						.findViewById(R.id.iv_thumb_1);
				holder.iv_thumb_2 = (ImageView) convertView
						.findViewById(R.id.iv_thumb_2);
				holder.tv_name_1 = (TextView) convertView
						.findViewById(R.id.tv_name_1);
				holder.tv_name_2 = (TextView) convertView
						.findViewById(R.id.tv_name_2);
				holder.tv_cost_1 = (TextView) convertView
						.findViewById(R.id.tv_cost_1);
				holder.tv_cost_2 = (TextView) convertView
						.findViewById(R.id.tv_cost_2);
				holder.tv_cost_1_pre = (TextView) convertView
						.findViewById(R.id.tv_cost_1_pre);
				holder.tv_cost_2_pre = (TextView) convertView
						.findViewById(R.id.tv_cost_2_pre);

				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}

			// each row shows two products
			int location = position * 2;
			// For row 2 the left slot shows mList[4] and the right slot mList[5].
			final RecommendInfo info1 = mList.get(location);
			holder.tv_name_1.setText(info1.getTitle());
			holder.tv_cost_1_pre.setText("￥" + info1.getPrice());
			holder.tv_cost_1.setText("￥" + info1.getProprice());
			// setFlags replaces the paint's flags, striking through the original price while
			// keeping anti-aliasing; this is reapplied on every bind.
			holder.tv_cost_1_pre.getPaint().setFlags(
					Paint.ANTI_ALIAS_FLAG | Paint.STRIKE_THRU_TEXT_FLAG);
			String imgId = info1.getImgId();
			if (!StringUtil.isStringEmpty(imgId)) {
				holder.iv_thumb_1
						.setImageBitmap(HuanGouActivity.this.getBitmap(imgId));
			} else {
				holder.iv_thumb_1.setImageBitmap(HuanGouActivity.this
						.getBitmap(R.drawable.back_ground04,
								HuanGouActivity.this));
			}
			holder.iv_thumb_1.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(HuanGouActivity.this,
							ProductInfoActivity.class);
					intent.putExtra("id", info1.getId());
					intent.putExtra("refresh", true);
					startActivity(intent);
				}
			});

			location++;
			// With 5 products, row 2 has location 5, which is not less than 5, so the right slot
			// is hidden.
			if (location < mList.size()) {
				final RecommendInfo info2 = mList.get(location);
				// Recycled rows may have had the right slot hidden, so it is made visible again
				// before filling it.
				holder.tv_name_2.setVisibility(View.VISIBLE);
				holder.tv_cost_2.setVisibility(View.VISIBLE);
				holder.tv_cost_2_pre.setVisibility(View.VISIBLE);
				holder.iv_thumb_2.setVisibility(View.VISIBLE);
				holder.tv_name_2.setText(info2.getTitle());
				holder.tv_cost_2_pre.setText("￥" + info2.getPrice());
				holder.tv_cost_2_pre.getPaint().setFlags(
						Paint.ANTI_ALIAS_FLAG | Paint.STRIKE_THRU_TEXT_FLAG);
				holder.tv_cost_2.setText("￥" + info2.getProprice());
				String imgId2 = info2.getImgId();
				if (!StringUtil.isStringEmpty(imgId2)) {
					holder.iv_thumb_2.setImageBitmap(HuanGouActivity.this
							.getBitmap(imgId2));
				} else {
					holder.iv_thumb_2.setImageBitmap(HuanGouActivity.this
							.getBitmap(R.drawable.back_ground04,
									HuanGouActivity.this));
				}
				holder.iv_thumb_2.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(HuanGouActivity.this,
								ProductInfoActivity.class);
						intent.putExtra("id", info2.getId());
						intent.putExtra("refresh", true);
						startActivity(intent);
					}
				});
			} else {
				holder.tv_name_2.setVisibility(View.GONE);
				holder.tv_cost_2.setVisibility(View.GONE);
				holder.tv_cost_2_pre.setVisibility(View.GONE);
				holder.iv_thumb_2.setVisibility(View.GONE);
			}

			return convertView;
		}

		class Holder {
			ImageView iv_thumb_1, iv_thumb_2;
			TextView tv_name_1, tv_name_2, tv_cost_1, tv_cost_2, tv_title,
					tv_cost_1_pre, tv_cost_2_pre;
		}
	}

	// number of rows: two products per row, rounded up
	private int getItemCount() {
		int count = mList.size();
		// 5 products give (5 >> 1) + 5 % 2 = 2 + 1 = 3 rows; 4 products give 2 + 0 = 2.
		return (count >> 1) + (count % 2);
	}

}

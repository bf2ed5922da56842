/*
 * Shows a paged list of products fetched through protocol 21 of ProtocolManager, under a top bar
 * with a title, a cart button with a count badge and a back button. init reads the intent extras,
 * resets the list state, re-registers this activity as the protocol 21 callback and asks for the
 * first page. Results arrive in refreshData, which turns each product into a message on mHandler.
 * The handler appends the products to mProductModels, refreshes the adapter, and after each batch
 * compares mProductDisplayWithNum with mTotal to decide whether load-more stays on. Errors take
 * the same route through onError, so all list and view changes happen inside handleMessage.
 */
package com.weldarix.tymarket.ui;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weldarix.tymarket.R;
import com.weldarix.tymarket.TymarketConfig;
import com.weldarix.tymarket.db.OperationsManager;
import com.weldarix.tymarket.protocol.BaseProtocolModel;
import com.weldarix.tymarket.protocol.IProtocolCallback;
import com.weldarix.tymarket.protocol.ProtocolManager;
import com.weldarix.tymarket.protocol.model.element.ProductModel;
import com.weldarix.tymarket.protocol.model.req.ProtocolRequestModel;
import com.weldarix.tymarket.protocol.model.rsp.ProductListModel;
import com.weldarix.tymarket.ui.anim.Rotate3D_Y;
import com.weldarix.tymarket.ui.wiget.DialogUtil;
import com.weldarix.tymarket.ui.wiget.RefreshListView;
import com.weldarix.tymarket.util.StringUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * 单品、原生态界面
 */
public class ProductListActivity extends BitmapCatchProActivity implements
		IProtocolCallback, RefreshListView.OnRefreshListener, AdapterView.OnItemClickListener {

	private static final String TAG = "ProductListActivity";
	/**
	 * Not final, because onCreate overwrites it from TymarketConfig.SHOW_DEBUG_LOG.
	 */
	private static boolean DEBUG = false;

	private static final int DIALOG_LOAD = 0;

	private static final int MENU_GROUP_SETTING = 0;
	private static final int MENU_ITEM_LIFEHOME = 1;
	private static final int MENU_ITEM_SETTING = 2;
	private static final int MENU_ITEM_SEARCH = 3;

	/**
	 * Handler codes start at 1000 so they can't clash with 21, which handleMessage also uses as
	 * the code for one product message.
	 */
	private static final int HANDLER_UPDATE_21 = 1000;
	private static final int HANDLER_STOP_LOAD_MORE = 1001;
	private static final int HANDLER_ERROR = 1002;
	private static final int HANDLER_UPDATE_TITLE = 1003;

	/**
	 * Page size: the first request asks for 0 to 10, and each load-more asks for the next 10 after
	 * the counted products.
	 */
	private static final int PRODUCTREQUESTNUM = 10;

	/**
	 * Handle returned by registerProtocolCallback; it is passed to every request and to
	 * unRegisterProtocolCallback.
	 */
	private int indexCode;

	private RefreshListView mListView;
	private ProductListAdapter mAdapter;
	private ProtocolManager mProtocolManager;
	private DialogUtil mDialog;
	private OperationsManager mOperationsManager;

	private String mUserId = null;
	private String mID = null;
	private int mType = 0;
	public String mLocation = null;
	private int mSource = 1;
	private String mTitle = null;
	private int mTotal = 0;
	/**
	 * Counts products received so far. refreshData raises it when it queues each product, before
	 * the handler appends it, and onLoadMore uses it as the start of the next page.
	 */
	private int mProductDisplayWithNum = 0;
	private TextView mTv_title;
	private Button mCart_count;

	/**
	 * From the "closeToMain" extra; when true, both the back button and the back key return to
	 * TyMarketActivity with FLAG_ACTIVITY_CLEAR_TOP.
	 */
	private boolean mCloseToMain;

	private List<ProductModel> mProductModels = new ArrayList<ProductModel>();



	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Runs for every message, title updates included, so the first reply of any kind
			// clears the loading dialog shown by init.
			mDialog.dismissProgressTip(); // 隐藏进度条
			switch (msg.what) {
			case HANDLER_UPDATE_21:
				if (mAdapter != null) {
					mAdapter.notifyDataSetChanged();
				}
				break;
			// One product per message, so each append and adapter refresh happens on the handler's
			// thread.
			case 21:
				ProductModel productModel = (ProductModel) msg.obj;
				mProductModels.add(productModel);
				if (mAdapter != null) {
					mAdapter.notifyDataSetChanged();
				}
				break;
			case HANDLER_STOP_LOAD_MORE:
				mListView.stopLoadMore();
				// Pull-to-load stays on only while fewer than mTotal items are counted: with a
				// total of 25, a count of 10 gives 10 < 25 and keeps it on, while a total of 10
				// gives 10 >= 10 and turns it off.
				if (mProductDisplayWithNum >= mTotal) {
					mListView.setPullLoadEnable(false);
				} else {
					mListView.setPullLoadEnable(true);
				}

				if (DEBUG) {
					Log.d(TAG, "HANDLER_STOP_LOAD_MORE");
				}
				break;
			case HANDLER_ERROR:
				// An arg1 of 2 comes from refreshData when a response carries no product list; any
				// other code shows a dialog through tyShowDialog.
				if (msg.arg1 == 2) {
					mProductModels.clear(); // 清空集合
					mAdapter.notifyDataSetChanged();// 如果没有商品则需要进行界面刷新，
													// 清空集合才能使加载更多按钮隐藏，此处添加刷新界面方法才能使本页面显示数据为0
					Log.d("dev_a", mAdapter.isEmpty() + "");// 检测数组是否有数据
					mListView.setPullLoadEnable(false); // 如果没有商品则隐藏加载更多
					TextView empty = (TextView) findViewById(R.id.empty);
					empty.setText("没有商品");
					ProductListActivity.this.mListView.setEmptyView(empty);// 列表为空时显示empty
				} else {
					tyShowDialog(msg.arg1);
				}
				// Both indicators are stopped on every error, so a failed load-more does not leave
				// its footer spinning.
				mListView.stopRefresh();
				mListView.stopLoadMore();
				break;
			case HANDLER_UPDATE_TITLE:
				// 刷新标题
				mTv_title.setText(mTitle);
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.product_list);
		DEBUG = TymarketConfig.SHOW_DEBUG_LOG;
		if (DEBUG) {
			Log.d(TAG, "onCreate from : " + String.valueOf(getIntent().getClass()));
		}
		mProtocolManager = ProtocolManager.getInstance();
		// The adapter must exist before initWidget, which attaches it to the list.
		mAdapter = new ProductListAdapter();
		initWidget();
		init();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Once finishing, no progress dialog is built for DIALOG_LOAD.
		if (isFinishing()) {
			return super.onCreateDialog(id);
		}
		switch (id) {
		case DIALOG_LOAD:
			return mDialog.biuldProgressTip(getResources().getString(
					R.string.wait_a_minute));
		default:
			return super.onCreateDialog(id);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(MENU_GROUP_SETTING, MENU_ITEM_SEARCH, 0,
				R.string.search_product).setIcon(R.drawable.menu_seach);
		menu.add(MENU_GROUP_SETTING, MENU_ITEM_SETTING, 0,
				R.string.help_center).setIcon(R.drawable.setting1);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		Intent intent = null;
		switch (item.getItemId()) {
		case MENU_ITEM_LIFEHOME:
			intent = new Intent(this, SearchLifeHoseAddrListActiity.class);
			this.startActivity(intent);
			break;
		case MENU_ITEM_SETTING:
			intent = new Intent(this, SettingActivity.class);
			this.startActivity(intent);
			break;
		case MENU_ITEM_SEARCH:
			intent = new Intent(this, SearchActivity.class);
			this.startActivity(intent);
			break;
		}
		return true;
	}

	@Override
	protected void onResume() {
		// Redrawing on resume makes each row call getBitmap again, so images cached while the
		// activity was hidden appear.
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
		super.onResume();
		// Refreshes the badge after returning from the cart or another screen.
		updateCartNum();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// init reads its extras from getIntent(), so the new intent must be stored first.
		this.setIntent(intent);
		if (DEBUG) {
			Log.d(TAG, "new intent from : " + String.valueOf(intent.getClass()));
		}
		// Rebuilds the widgets and reloads the list for the new extras; init clears the old
		// products first.
		initWidget();
		init();
	}

	private void initWidget() {
		initTopBar();
		mListView = (RefreshListView) findViewById(R.id.list);
		mListView.setAdapter(mAdapter);
		mListView.setOnRefreshListener(this);
		// Both pull features start off; the first HANDLER_STOP_LOAD_MORE switches load-more on if
		// more products remain.
		mListView.setPullLoadEnable(false);
		mListView.setPullRefreshEnable(false);
		mListView.setOnItemClickListener(this);
	}

	private void initTopBar() {
		RelativeLayout topBar = (RelativeLayout) this.findViewById(R.id.top_bar);

		mTv_title = (TextView) topBar.findViewById(R.id.top_text);
		// On first creation mTitle is still null here because init runs after initWidget; the real
		// title appears once HANDLER_UPDATE_TITLE arrives.
		mTv_title.setText(mTitle);

		Button btn_cart = (Button) topBar.findViewById(R.id.top_cart);
		btn_cart.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent cart = new Intent(ProductListActivity.this,
						ShoppingCartActivity.class);
				startActivity(cart);
			}
		});
		btn_cart.setVisibility(View.VISIBLE);

		Button back = (Button) topBar.findViewById(R.id.top_back);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mDialog.dismissProgressTip(); // 释放Dialog资源
				if (mCloseToMain) {
					Intent intent = new Intent(ProductListActivity.this,
							TyMarketActivity.class);
					// FLAG_ACTIVITY_CLEAR_TOP removes the activities above an existing
					// TyMarketActivity instead of stacking a new one.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					ProductListActivity.this.startActivity(intent);
				}
				finish();
			}
		});

		mCart_count = (Button) topBar.findViewById(R.id.top_cart_count);
		// mCart_count must be assigned first, since updateCartNum writes to it.
		updateCartNum();
	}

	private void init() {
		// Created only once and kept across new intents; showDialog below reaches onCreateDialog,
		// which needs mDialog.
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
		if (DEBUG) {
			Log.d(TAG, "init intent content [id:" + mID + " type:" + mType
					+ " location:" + mLocation + " source:" + mSource
					+ "closeToMain:" + mCloseToMain + "]");
		}
		// Clears the products and both counters before the new request, so a new intent does not
		// mix its list with the old one or start paging from old counts.
		mProductModels.clear();
		mProductDisplayWithNum = 0;
		mTotal = 0;
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
		// Drops any earlier registration before registering again; a failure is only reported when
		// DEBUG is on.
		if (mProtocolManager != null && !mProtocolManager.unRegisterProtocolCallback(
				21, this, indexCode)) {
			if (DEBUG) {
				new Exception("Error : unRegisterProtocolCallback error ProtocolId 21").printStackTrace();
			}
		}
		indexCode = mProtocolManager.registerProtocolCallback(
				21, this);

		requestProdouct(0, PRODUCTREQUESTNUM);
	}

	/**
	 * start and end go to the server request unchanged, with request code 0 and the current
	 * indexCode.
	 */
	private void requestProdouct(int start, int end) {
		if (DEBUG) {
			Log.d(TAG, "requestProdouct [start: " + start + " end:" + end + "]");
		}
		ProtocolRequestModel.ProductList productList = ProtocolRequestModel
				.getInstance().new ProductList();
		productList.setId(mID);
		productList.setType(mType);
		productList.setStart(start);
		productList.setEnd(end);
		productList.setpIndex(mLocation);
		productList.setSource(mSource);

		mProtocolManager.request(productList, 0,
				indexCode);
	}

	private void updateCartNum() {
		int num = OperationsManager.getInstance().getCartNum();
		if (num > 0) {
			mCart_count.setVisibility(View.VISIBLE);
			String countText = String.valueOf(num);
			// A badge shows the number up to 9, then "9+": 12 gives "9+", and 0 hides the badge
			// and clears its text.
			if (num > 9) {
				countText = "9+";
			}
			mCart_count.setText(countText);
		} else {
			mCart_count.setVisibility(View.GONE);
			mCart_count.setText("");
		}
	}

	private void onError(int errorCode) {
		if (DEBUG) {
			Log.d(TAG, "error code : [" + errorCode + "]");
		}
		// Errors travel through the handler so the view changes in HANDLER_ERROR run in
		// handleMessage.
		Message msg = new Message();
		msg.what = HANDLER_ERROR;
		msg.arg1 = errorCode;
		mHandler.sendMessage(msg);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,	long id) {
		ProductModel model = mProductModels.get(position);
		String id1 = model.getId();
		
		// Passes the activity's mLocation, while the row and fast-buy listeners in getView pass
		// "3" plus the position.
		Intent intent = new Intent(this, ProductInfoActivity.class);
		intent.putExtra("id", id1); // intent携带id
		intent.putExtra("location", mLocation);
		startActivity(intent); // 启动商品详细信息Activity
	}

	@Override
	public void refreshData(int protocolId, int errorCode,
			BaseProtocolModel[] models, int requestCode) {
		// Any nonzero code stops processing here, and onError passes the code to the handler.
		if (errorCode != 0) {
			onError(errorCode);
			return;
		}
		if (DEBUG) {
			Log.d(TAG, "refreshData protocolid: " + protocolId + " errorCode:"
					+ errorCode + " requestCode:" + requestCode);
		}

		switch (protocolId) {
		case 21:
			ProductListModel[] productListModels = (ProductListModel[]) models;
			if (productListModels != null) {
				// For each model the total is overwritten, and the title changes only when the
				// reply's title is not empty. HANDLER_STOP_LOAD_MORE is queued after all product
				// messages, so the load-more check runs after the whole batch is appended.
				// Example: total 25 and 10 products gives a count of 10, and since 10 < 25
				// load-more stays on.
				for (ProductListModel model : productListModels) {
					mTotal = model.getTotal(); // 获取商品总数
					if (!StringUtil.isStringEmpty(model.getTitle()))
						mTitle = model.getTitle();
					mHandler.sendEmptyMessage(HANDLER_UPDATE_TITLE);

					List<ProductModel> productModels = model
							.getProductModels();
					if (productModels != null) {
						for (ProductModel product : productModels) {
							if (DEBUG) {
								Log.d(TAG, "refresh name : "
										+ product.getName());
							}
							Message message = new Message();
							message.what = 21;
							message.obj = product;
							mHandler.sendMessage(message);
							mProductDisplayWithNum++;	// 每增加一条则自加一次
						}
						mHandler.sendEmptyMessage(HANDLER_STOP_LOAD_MORE);
					} else {
						// A null product list becomes error 2, which clears the list and shows
						// "没有商品" as the empty view.
						onError(2);
					}
				}
			}
			break;
		}
	}

	@Override
	public void refreshImage(int protocolId, int errorCode,
			BaseProtocolModel[] models, int requestCode) {
		if (errorCode != 0) {
			onError(errorCode);
			return;
		}
		switch (protocolId) {
		case 21:
			ProductListModel[] productListModels = (ProductListModel[]) models;
			if (productListModels != null) {
				for (ProductListModel model : productListModels) {
					// Unlike refreshData, the title is assigned even when empty; the adapter
					// refresh lets rows pick up newly loaded images.
					mTitle = model.getTitle();
					if (model.getProductModels() != null) {
						mHandler.sendEmptyMessage(HANDLER_UPDATE_21);
					}
				}
			}
			break;
		}
	}

	@Override
	public void notifyPush(int protocolId, int errorCode,
			BaseProtocolModel[] models, int requestCode) {
	}
	
	/**
	 * 当下拉刷新的时候触发此方法
	 */
	@Override
	public void onRefresh() {
		// Only stops the indicator; pull-to-refresh is disabled in initWidget.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mListView.stopRefresh();
			}
		});
	}

	/**
	 * 当滑动到底部再往上滑动的时触发此方法
	 */
	@Override
	public void onLoadMore() {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (DEBUG) {
					Log.d(TAG, "befor update ProductDisplayWithNum :"
							+ mProductDisplayWithNum + " total:" + mTotal);
				}
				// With 10 products counted, this asks for 11 to 20. The clamp below then caps the
				// counter at mTotal when earlier batches pushed it past a known nonzero total.
				requestProdouct(mProductDisplayWithNum + 1, mProductDisplayWithNum
						+ PRODUCTREQUESTNUM);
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

	/* (non-Javadoc)
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	protected void onDestroy() {
		// Unregisters so ProtocolManager stops calling back into this activity after it is
		// destroyed.
		if (mProtocolManager != null && !mProtocolManager.unRegisterProtocolCallback(
				21, this, indexCode)) {
			new Exception("Error : unRegisterProtocolCallback error ProtocolId 21").printStackTrace();
		}
		super.onDestroy();
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The super call still runs after finish, so the default back handling also applies.
		if (keyCode == KeyEvent.KEYCODE_BACK && mCloseToMain) {
			Intent intent = new Intent(this, TyMarketActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			this.startActivity(intent);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	/*******
	 * The Adapter of listView
	 * 
	 */
	class ProductListAdapter extends BaseAdapter {
		LayoutInflater inflater = LayoutInflater
				.from(ProductListActivity.this);

		public ProductListAdapter() {

		}

		@Override
		public int getCount() {
			// Follows mProductModels, which only handleMessage and init change.
			return mProductModels.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position rather than the model; callers read mProductModels directly.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			Holder holder;
			// Inflates and looks up the child views only for new rows; recycled rows reuse the
			// Holder stored in their tag.
			if (convertView == null) {
				holder = new Holder();
				convertView = LayoutInflater.from(ProductListActivity.this).inflate(R.layout.page_list_item_1_product, null);
				holder.iv_thumb = (ImageView) convertView.findViewById(R.id.iv_thumb);
				holder.tv_class = (TextView) convertView.findViewById(R.id.tv_class);
				holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
				holder.tv_fast_buy = (TextView) convertView.findViewById(R.id.tv_fast_buy);
				holder.tv_cost = (TextView) convertView.findViewById(R.id.tv_cost);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			final ProductModel model = mProductModels.get(position); 
			String imageid = model.getImgId();
			
			// With no cached bitmap, the row shows a placeholder that spins for 1000 ms per turn
			// after a 1000 ms delay, and a repeat count of -1 repeats it without end. Once a
			// bitmap exists, the animation is removed from the view.
			if (getBitmap(imageid) == null) {
				// 图片未加载时显示旋转的占位背景
				holder.iv_thumb.setBackgroundResource(R.drawable.back_ground03);		
				Animation anim = new Rotate3D_Y(0f, 360f, 0f);
				anim.setDuration(1000);
				anim.setStartOffset(1000);
				anim.setRepeatCount(-1);
				holder.iv_thumb.setAnimation(anim);
				anim.start();
			} else {
				Bitmap bitmap = getBitmap(imageid);
				Drawable drawable = new BitmapDrawable(bitmap);
				holder.iv_thumb.setBackgroundDrawable(drawable);
				holder.iv_thumb.setAnimation(null);
			}
			// Every row shows the list title as its class label.
			holder.tv_class.setText(mTitle);
			holder.tv_title.setText(model.getName());
			holder.tv_cost.setText("￥"+model.getPrice());
			
			holder.tv_fast_buy.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(ProductListActivity.this, ProductInfoActivity.class);
					intent.putExtra("id", model.getId());
					// The location is the string "3" followed by the position, so the row at
					// position 4 sends "34".
					intent.putExtra("location","3"+position);
					startActivity(intent);
				}
			});
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(ProductListActivity.this, ProductInfoActivity.class);
					intent.putExtra("id", model.getId());
					intent.putExtra("location","3"+position);
					startActivity(intent);
				}
			});
			return convertView;
		}

		/**
		 * Caches the row's child views so getView skips findViewById for recycled rows.
		 */
		class Holder {
			public ImageView iv_thumb;
			public TextView tv_class;
			public TextView tv_title;
			public TextView tv_cost;
			public TextView tv_fast_buy;
		}
	}
	
	
	/**
	 * Fills the resource string with obj.toString() as its single format argument.
	 */
	private String formatStr(int id, Object obj) {
		return String.format(getResources().getString(id), obj.toString());
	}
	
	/**
	 * Rounds up to two decimals from the exact binary value of d: 1.231 gives "1.24", and 1.2,
	 * stored just under 1.2, gives "1.20".
	 */
	private String double2String(double d){
		BigDecimal bd=new BigDecimal(d);
		return "" + bd.setScale(2, BigDecimal.ROUND_CEILING);
	}
}

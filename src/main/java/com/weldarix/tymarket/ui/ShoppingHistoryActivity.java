/*
 * Shows the signed-in user's order history on a two-tab screen: one tab requests orders from
 * before the last three months, the other requests orders from within them. onCreate registers
 * this activity as the callback for protocol 33 before initContent builds the tabs and sends the
 * first request, and onDestroy unregisters with the same indexCode. Responses come to refreshData,
 * which shows an error dialog or passes the models to a MyHandler on the main looper. That handler
 * stores the order count and array and rebinds the shared list, and tapping a row opens
 * OrderDetails for that order.
 */
package com.weldarix.tymarket.ui;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.weldarix.tymarket.R;
import com.weldarix.tymarket.db.OperationsManager;
import com.weldarix.tymarket.protocol.BaseProtocolModel;
import com.weldarix.tymarket.protocol.ErrorCode;
import com.weldarix.tymarket.protocol.IProtocolCallback;
import com.weldarix.tymarket.protocol.ProtocolManager;
import com.weldarix.tymarket.protocol.model.element.OrderInfo;
import com.weldarix.tymarket.protocol.model.req.ProtocolRequestModel;
import com.weldarix.tymarket.protocol.model.rsp.HistoryListModel;
import com.weldarix.tymarket.util.StringUtil;

public class ShoppingHistoryActivity extends TabActivity implements
		IProtocolCallback, View.OnClickListener,TabHost.OnTabChangeListener {

	private Button mTopBack;
	private ProtocolManager mManager = ProtocolManager.getInstance();
	/**
	 * Handle returned by registerProtocolCallback; it goes with every request so replies reach
	 * this activity, and it is needed again to unregister.
	 */
	private int indexCode;
	private OrderInfo[] mShoppingHistory;
	private ListView shoppingHistorylv;
	private static final int refresh_shopping_history_info = 1;
	/**
	 * Count reported in the response; the adapter uses it as its row count and reads
	 * mShoppingHistory by each row position.
	 */
	private int mShoppingHistorySum;
	private OperationsManager mOperationsManager  = OperationsManager.getInstance();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.find_password_main_layout);
		// Registration has to come before initContent, because initContent sends the first request
		// using indexCode.
		registerProtocolCallback();
		initContent();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unRegisterProtocolCallback();
	}

	/*
	 * 初始化内容
	 */
	private void initContent() {
		mTopBack = (Button) findViewById(R.id.top_back);
		mTopBack.setOnClickListener(this);
		TextView tvTitle = (TextView) findViewById(R.id.top_text);
		tvTitle.setText(R.string.shopping_history_title);
		TabHost tabHost = getTabHost();
		// The tabs share one factory, so they also share one inflated view and one ListView, which
		// is refilled on each response.
		TabHost.TabContentFactory tabPhoneView = new FindPasswordTabContentFactory(this);
		TabHost.TabSpec tabPhone = tabHost.newTabSpec(
				getString(R.string.tab_fp_three_months_before)).setIndicator(getString(R.string.tab_fp_three_months_before)).setContent(
				tabPhoneView);
		TabHost.TabSpec tabEmail = tabHost.newTabSpec(
				getString(R.string.tab_fp_three_months_in)).setIndicator(getString(R.string.tab_fp_three_months_in)).setContent(
				tabPhoneView);
		tabHost.addTab(tabPhone);
		tabHost.addTab(tabEmail);
		// The list is looked up only after the tabs are added, because it belongs to the layout
		// inflated by the tab content factory.
		shoppingHistorylv = (ListView)findViewById(R.id.shopping_history_lv);
		tabHost.setOnTabChangedListener(this);
		tabHost.setCurrentTab(0);
		// The first load is started here directly rather than left to onTabChanged.
		requestBeforeData();
	}


	/*
	 * 发送请求前三个月的商品订单
	 */
	private void requestBeforeData() {
		ProtocolRequestModel.HistoryList mBeforeThreeshoppingInfo = ProtocolRequestModel
				.getInstance().new HistoryList();
		String userid = OperationsManager.getInstance().getUserId();
		mBeforeThreeshoppingInfo.setUserid(userid);
		// The type value is the only field that differs between the two requests: 0 here and 1 in
		// requestRecentlyData.
		mBeforeThreeshoppingInfo.setState(4);
		mBeforeThreeshoppingInfo.setType(0);
		mBeforeThreeshoppingInfo.setMonth(3);
		// Request code 0 together with indexCode routes the reply back to refreshData.
		mManager.request(mBeforeThreeshoppingInfo, 0, indexCode);
	}

	
	/*
	 * 发送请求近三个月的商品订单
	 */
	private void requestRecentlyData() {
		ProtocolRequestModel.HistoryList mRecentlyThreeshoppingInfo = ProtocolRequestModel
				.getInstance().new HistoryList();
		String userid = OperationsManager.getInstance().getUserId();
		mRecentlyThreeshoppingInfo.setUserid(userid);
		mRecentlyThreeshoppingInfo.setState(4);
		mRecentlyThreeshoppingInfo.setType(1);
		mRecentlyThreeshoppingInfo.setMonth(3);
		mManager.request(mRecentlyThreeshoppingInfo, 0, indexCode);
	}

	
	/*
	 * 注册历史订单协议的回调
	 */
	private void registerProtocolCallback() {
		// Protocol id 33 must match the id passed in unRegisterProtocolCallback.
		indexCode = mManager.registerProtocolCallback(
				33, this);
	}

	/*
	 * 反注册历史订单协议的回调
	 */
	private void unRegisterProtocolCallback() {
		mManager.unRegisterProtocolCallback(33, this,
				indexCode);
	}

	@Override
	public void onTabChanged(String tabId) {
		// Tab ids are the indicator strings, so they are compared against the same resources; any
		// other id sends no request.
		if(getString(R.string.tab_fp_three_months_before).equals(tabId)) {
			requestBeforeData();
		} else if (getString(R.string.tab_fp_three_months_in).equals(tabId)) {
			requestRecentlyData();
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.top_back:
			finish();
			break;
		}
	}

	@Override
	public void refreshData(int protocolId, final int errorCode, BaseProtocolModel[] models, int requestCode) {
		Log.v("dev_log", "models>>>>"+models);
		if(errorCode!=0) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					ErrorCode.dialogNetworkErrorCode(ShoppingHistoryActivity.this, errorCode);
				}
			});
			return;
		}
		MyHandler handler = new MyHandler(models,
				this.getMainLooper());
		Message message = handler.obtainMessage();
		message.what = refresh_shopping_history_info;
		handler.sendMessage(message);
	}

	@Override
	public void refreshImage(int protocolId, int errorCode,
			BaseProtocolModel[] models, int requestCode) {

	}

	@Override
	public void notifyPush(int protocolId, int errorCode,
			BaseProtocolModel[] models, int requestCode) {

	}

	/*
	 * tab文本内容的实现类
	 */
	class FindPasswordTabContentFactory implements TabHost.TabContentFactory {
		/**
		 * Inflated once in the constructor and returned for every tag.
		 */
		private View tabView;

		public FindPasswordTabContentFactory(Context context) {
			tabView = LayoutInflater.from(context).inflate(
					R.layout.shopping_history_layout, null);
			
		}

		@Override
		public View createTabContent(String tag) {
			return tabView;
		}
	}

	
	/**
	 * 在主线程中设置列表信息
	 *
	 */
	class MyHandler extends Handler{

		private BaseProtocolModel[] models;
		public MyHandler(BaseProtocolModel[] models, Looper L) {
			super(L);
			this.models = models;
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case refresh_shopping_history_info:
				// Only models[0] is read, and it is cast to HistoryListModel.
				mShoppingHistorySum = ((HistoryListModel) models[0]).getSum();
				mShoppingHistory =((HistoryListModel)models[0]).getOrderInfos();
				// A new adapter is set on every response, so the list shows whichever tab's data
				// arrived last.
				shoppingHistoryAdapter shoppingAdapter = new shoppingHistoryAdapter();
				shoppingHistorylv.setAdapter(shoppingAdapter);
				shoppingHistorylv.setOnItemClickListener(myItemClickListene);
				Log.v("dev_log", "mShoppingHistorySum>>>>>>>>>>>"+mShoppingHistorySum);
				break;

			default:
				break;
			}
		}
		
	}
	
	
	private class shoppingHistoryAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mShoppingHistorySum;
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(final int position, View arg1, ViewGroup arg2) {
			View view;
			// Reuses the recycled row view when the list passes one in.
			if (arg1 == null) {
				view = (LayoutInflater.from(getApplicationContext()))
						.inflate(R.layout.shopping_history_item, null);
			} else {
				view = arg1;
			}

			TextView shoppingTime = (TextView) view
					.findViewById(R.id.shopping_history_item_time);
			TextView shoppingOrder = (TextView) view
					.findViewById(R.id.shopping_history_item_order);
			TextView shoppingPay = (TextView) view
					.findViewById(R.id.shopping_history_item_money);
			TextView shoppingInfo = (TextView) view
					.findViewById(R.id.shopping_history_item_info);
			TextView shoppingCounts = (TextView) view.findViewById(R.id.goodsCount);
			// A null info or date is shown as empty text.
			if(mShoppingHistory[position].getInfo() == null){
				String info = "";
				shoppingInfo.setText(info);
			}else {
				shoppingInfo.setText(mShoppingHistory[position].getInfo().toString());
			}
			
			if(mShoppingHistory[position].getDate()==null){
				String getTime = "";
				shoppingTime.setText(getTime);
			}else {
				shoppingTime.setText(mShoppingHistory[position].getDate().toString());
			}
			shoppingOrder.setText(getString(R.string.shopping_history_order)+"  "+mShoppingHistory[position].getId());
			// The total price is formatted by StringUtil.getDoubleString and prefixed with the
			// currency string.
			shoppingPay.setText(getString(R.string.money_logo) + StringUtil.getDoubleString(mShoppingHistory[position].getToprice()));
			shoppingPay.setTextColor(getResources().getColor(R.color.price_color));
			shoppingCounts.setText(getString(R.string.total)+mShoppingHistory[position].getSum()+getString(R.string.goods));
			view.setBackgroundResource(R.drawable.background_white_selector);
			return view;
		}

	}
	
	/**
	 * Passes the tapped order's id to OrderDetails under the extra "orderId".
	 */
	private AdapterView.OnItemClickListener myItemClickListene = new AdapterView.OnItemClickListener() {
		
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
			Intent intent = new Intent(ShoppingHistoryActivity.this, OrderDetails.class);
			intent.putExtra("orderId", mShoppingHistory[position].getId());
			startActivity(intent);
		}
	};
	
	
}

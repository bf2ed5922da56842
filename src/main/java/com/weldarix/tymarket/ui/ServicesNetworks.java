/*
 * Shows the service network points for one province as a list. onCreate registers this activity
 * with ProtocolManager for protocol 83 and sends one request for entries 0 to 1000, using the
 * province code from the intent. The request results come back through refreshData, which posts
 * each entry to mHandler as its own message. The handler appends the entry to
 * mServicesNetworkModels and redraws the adapter, so the list only changes on the thread that
 * created mHandler. Errors and empty results go through the same handler, which dismisses the
 * loading tip. The index from registration is kept so onDestroy can unregister the callback.
 */
package com.weldarix.tymarket.ui;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weldarix.tymarket.R;
import com.weldarix.tymarket.protocol.BaseProtocolModel;
import com.weldarix.tymarket.protocol.IProtocolCallback;
import com.weldarix.tymarket.protocol.ProtocolManager;
import com.weldarix.tymarket.protocol.model.element.ServicesNetworkModel;
import com.weldarix.tymarket.protocol.model.req.ProtocolRequestModel;
import com.weldarix.tymarket.protocol.model.rsp.ServicesNetworkListModel;
import com.weldarix.tymarket.ui.wiget.DialogUtil;
import com.weldarix.tymarket.ui.wiget.RefreshListView;

import java.util.ArrayList;
import java.util.List;

public class ServicesNetworks extends BitmapCatchActivity implements
		IProtocolCallback {
	private static final String TAG = "ServicesNetworks";
	/**
	 * Only gates the extra logging in refreshData.
	 */
	private static boolean DEBUG = false;
	private RefreshListView mListView;
	private MyAdapter mAdapter;
	private DialogUtil mDialog;
	/**
	 * Message codes for mHandler; the protocol id 83 is also used as a message code, carrying one
	 * entry in msg.obj.
	 */
	private static final int HANDLER_ERROR = 4100;
	private static final int UPDATE_DATA = 4101;
	private static final int UPDATE_DATA_END = 4102;
	private static final int DIALOG_LOADING = 4103;
	private static final int HANDLER_NO_DATA = 4104;

	private ProtocolManager mProtocolManager;
	/**
	 * Index returned by registerProtocolCallback; it goes with the request and with
	 * unRegisterProtocolCallback.
	 */
	private int indexCode_get;
	private List<ServicesNetworkModel> mServicesNetworkModels = new ArrayList<ServicesNetworkModel>();
	/**
	 * Nothing in this class assigns these, so they stay 0.0 and getView hides the distance view
	 * for every row.
	 */
	private double mCurrentLAT = 0.0;
	private double mCurrentLON = 0.0;
	private String mCurrentJscode = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.local_around_list);
		initTopBar();
		mListView = (RefreshListView) findViewById(R.id.list);
		mAdapter = new MyAdapter();
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(onItemClickListener);
		// Pull refresh and load-more are turned off; loadData asks for the range 0 to 1000 in a
		// single request.
		mListView.setPullRefreshEnable(false);
		mListView.setPullLoadEnable(false);
		// mDialog must exist before showDialog, because onCreateDialog calls biuldProgressTip on
		// it.
		if (mDialog == null) {
			mDialog = new DialogUtil(this);
		}
		showDialog(DIALOG_LOADING);
		loadData();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Only DIALOG_LOADING is built here; any other id falls back to the superclass.
		Dialog dialog = null;
		switch (id) {
		case DIALOG_LOADING:
			dialog = mDialog.biuldProgressTip("加载中...");
			break;
		default:
			break;
		}
		if (dialog == null) {
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}

	@Override
	protected void onDestroy() {
		// mProtocolManager is assigned in loadData, which onCreate calls before this can run.
		mProtocolManager.unRegisterProtocolCallback(83, this, indexCode_get);
		super.onDestroy();
	}

	private void loadData() {
		mProtocolManager = ProtocolManager.getInstance();
		// 83 is the service network list protocol
		indexCode_get = mProtocolManager.registerProtocolCallback(83, this);
		// A null or empty "home_jscode" extra falls back to province code "1".
		mCurrentJscode = getIntent().getStringExtra("home_jscode");
		if (mCurrentJscode == null || mCurrentJscode.equals("")) {
			mCurrentJscode = "1";
		}
		ProtocolRequestModel.RequestServicesNetwork o = ProtocolRequestModel
				.getInstance().new RequestServicesNetwork();
		o.setProvince_id(mCurrentJscode);
		// Start 0 and end 1000 fetch the whole list at once; the request code passed is 0.
		o.setStart(0);
		o.setEnd(1000);
		mProtocolManager.request(o, 0, indexCode_get);
		showDialog(DIALOG_LOADING);

	}

	private void initTopBar() {
		RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.top_bar);
		TextView textView = (TextView) relativeLayout
				.findViewById(R.id.top_text);
		// The title is the "province" extra as given.
		textView.setText(getIntent().getStringExtra("province"));
		Button buttonBack = (Button) relativeLayout.findViewById(R.id.top_back);
		buttonBack.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	class MyAdapter extends BaseAdapter {
		LayoutInflater inflater = LayoutInflater.from(ServicesNetworks.this);

		public MyAdapter() {
		}

		@Override
		public int getCount() {
			// The row count follows mServicesNetworkModels, which only the handler adds to.
			return mServicesNetworkModels.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder = null;
			// On first use, the row is inflated and its child views are cached in a Holder stored
			// as the tag. A recycled row reads the Holder back instead of calling findViewById
			// again.
			if (convertView == null) {
				holder = new Holder();
				convertView = inflater.inflate(R.layout.local_around_list_item,
						null);
				holder.tv_addr = (TextView) convertView
						.findViewById(R.id.tv_addr);
				holder.tv_name = (TextView) convertView
						.findViewById(R.id.tv_name);
				Log.d("gyp", holder.tv_name + "  0");
				holder.tv_tel = (TextView) convertView.findViewById(R.id.tv_tel);
				holder.tv_distance = (TextView) convertView
						.findViewById(R.id.tv_distance);
				holder.btn_phone = (Button) convertView
						.findViewById(R.id.btn_phone);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			final ServicesNetworkModel home = mServicesNetworkModels
					.get(position);
			// A null address shows as blank. The name is trimmed with no null check, but
			// refreshData forwards only entries whose name is non-null.
			holder.tv_addr.setText(home.getAddress() == null ? "" : home.getAddress().trim());
			holder.tv_name.setText(home.getName().trim());
			// A number counts only if it is non-null, non-empty and not the literal text "null".
			// For example, "null" shows local_no_tel and disables the call button.
			if (home.getTel() != null && !home.getTel().equals("null")
					&& !(home.getTel().equals(""))) {
				holder.btn_phone.setEnabled(true);
				holder.tv_tel.setText(home.getTel());
			} else {
				holder.tv_tel.setText(R.string.local_no_tel);
				holder.btn_phone.setEnabled(false);
			}
			// Both coordinates at 0.0 are taken to mean that no position is known.
			if (mCurrentLAT == 0.0 && mCurrentLON == 0.0) {
				holder.tv_distance.setText(R.string.local_no_position);
				holder.tv_distance.setVisibility(View.GONE);
			}
			// A tap fires ACTION_CALL with a tel: URI for this row's number, which places the call
			// directly and needs the CALL_PHONE permission.
			if (holder.btn_phone.isEnabled()) {
				holder.btn_phone.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(Intent.ACTION_CALL, Uri
								.parse("tel:" + home.getTel()));
						startActivity(intent);
					}
				});
			}
			return convertView;
		}

		class Holder {
			public TextView tv_addr;
			public TextView tv_name;
			public TextView tv_tel;
			public TextView tv_distance;
			public Button btn_phone;
		}

	}

	/**
	 * Wraps the code in a HANDLER_ERROR message, so the dialog is shown from the handler rather
	 * than from the callback.
	 */
	private void onError(int errorCode) {
		Message msg = new Message();
		msg.what = HANDLER_ERROR;
		msg.arg1 = errorCode;
		mHandler.sendMessage(msg);
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UPDATE_DATA:
				if (mAdapter != null) {
					mAdapter.notifyDataSetChanged();
				}
				break;
			// One entry per message: append it, then queue UPDATE_DATA, so each entry triggers its
			// own redraw.
			case 83:
				ServicesNetworkModel home = (ServicesNetworkModel) msg.obj;
				mServicesNetworkModels.add(home);
				mHandler.sendEmptyMessage(UPDATE_DATA);
				break;
			case HANDLER_ERROR:
				tyShowDialog(msg.arg1);
				// Error code 2 also marks the list as having no data. UPDATE_DATA_END then closes
				// the loading tip.
				if (msg.arg1 == 2) {
					mListView.setNOData(true);
				}
				sendEmptyMessage(UPDATE_DATA_END);
				break;
			case UPDATE_DATA_END:
				mListView.setPullLoadEnable(false);
				if (mDialog != null) {
					mDialog.dismissProgressTip();
				}
				break;
			// Closes the tip and sets the "没有服务网点" text view as the list's empty view.
			case HANDLER_NO_DATA:
				if (mDialog != null) {
					mDialog.dismissProgressTip();
				}
				TextView emptyTextView = (TextView) findViewById(R.id.empty);
				emptyTextView.setText("没有服务网点");
				mListView.setEmptyView(emptyTextView);
				break;
			}
		}
	};

	@Override
	public void refreshData(int protocolid, int errorCode,
			BaseProtocolModel[] baseModels, int requestCode) {
		// Any nonzero errorCode goes to onError, and baseModels is not read.
		if (errorCode != 0) {
			onError(errorCode);
		} else {
			if (DEBUG) {
				Log.d(TAG, "refreshData protocolid: " + protocolid
						+ " errorCode:" + errorCode + " requestCode:"
						+ requestCode);
			}
			switch (protocolid) {
			case 83:
				// Only the first model is read. A null model or a null entry array sends
				// HANDLER_NO_DATA instead of the end message.
				ServicesNetworkListModel temp = (ServicesNetworkListModel) baseModels[0];
				if (temp == null || temp.getServicesNetworkModels() == null) {
					mHandler.sendEmptyMessage(HANDLER_NO_DATA);
					break;
				}
				ServicesNetworkModel[] goodsArray = temp
						.getServicesNetworkModels();
				int length = goodsArray.length;
				// Each named entry is posted and each nameless one posts onError(3). For example,
				// 5 entries with 2 nameless give 3 rows and two error dialogs. UPDATE_DATA_END is
				// queued after all of them, so it is handled after every entry message sent here.
				for (int i = 0; i < length; i++) {
					ServicesNetworkModel mHomeModel = goodsArray[i];
					if (mHomeModel.getName() != null) {
						if (DEBUG) {
							Log.d(TAG, "name : " + mHomeModel.getName());
						}
						Message msg = new Message();
						msg.what = protocolid;
						msg.obj = mHomeModel;
						mHandler.sendMessage(msg);
					} else
						onError(3);
				}
				mHandler.sendEmptyMessage(UPDATE_DATA_END);
				break;
			}
		}

	}

	/**
	 * This activity takes no action for image or push callbacks.
	 */
	@Override
	public void refreshImage(int protocolId, int errorCode,
			BaseProtocolModel[] baseModels, int requestCode) {

	}

	@Override
	public void notifyPush(int protocolId, int errorCode,
			BaseProtocolModel[] baseModels, int requestCode) {

	}

	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
		}
	};

}

/*
 * A form for entering the courier details of a product return or exchange. It shows the product
 * and delivery address passed in the launching intent and fetches logistics companies through
 * protocol 54 into a spinner. On confirm it forwards the chosen company, the tracking number and
 * the company id to ExpressDetails. onCreate reads the extras and builds the views and adapter,
 * then init registers this activity as the protocol callback and sends the request. refreshData
 * posts each result or error to mHandler, which updates the shared lists behind the spinner and
 * dismisses the loading tip.
 */
package com.weldarix.tymarket.ui;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.weldarix.tymarket.R;
import com.weldarix.tymarket.db.OperationsManager;
import com.weldarix.tymarket.protocol.BaseProtocolModel;
import com.weldarix.tymarket.protocol.IProtocolCallback;
import com.weldarix.tymarket.protocol.ProtocolManager;
import com.weldarix.tymarket.protocol.model.req.ProtocolRequestModel;
import com.weldarix.tymarket.protocol.model.rsp.LogisticsModel;
import com.weldarix.tymarket.ui.wiget.DialogUtil;
import com.weldarix.tymarket.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class ChangeOrReturnExpressInfo extends BitmapCatchActivity implements
		IProtocolCallback {
	private static final String TAG = "ChangeOrReturnExpressInfo";
	private static boolean DEBUG = true;

	private static final int DIALOG_LOAD = 0;

	/**
	 * Handle returned by registerProtocolCallback; it must be passed to request and to
	 * unRegisterProtocolCallback. It is 0 until the first registration in init.
	 */
	private int indexCode;

	private Intent mIntent;
	private DialogUtil mDialog;
	private ProtocolManager mProtocolManager;
	
	/* express detailid */
	private String mDetailid = "";
	/* product info */
	private String mProduct_info = "";
	/* product price */
	private String mProduct_price = "";
	/* product property 1 */
	private String mProduct_attr_01 = "";
	/* pruduct property 2 */
	private String mProduct_attr_02 = "";
	/* address */
	private String mAddress = "";
	/* consignee */
	private String mConsignee = "";
	/* post code */
	private String mpostCode = "";
	/* phone num */
	private String mPhoneNum = "";
	
	/**
	 * True selects the return strings for the title and product heading, false the exchange
	 * strings; read from the RETURN_OR_CHANGE extra.
	 */
	private boolean mReturn_or_change = false;
	
	/**
	 * Kept index-aligned with mSpinnerList: spinner label i belongs to mList.get(i), and index 0
	 * is the prompt placeholder, which has no id.
	 */
	private List<LogisticsModel> mList = new ArrayList<LogisticsModel>();
	private ArrayAdapter<String> mAdapter;
	private Spinner mSp_select_express;
	private List<String> mSpinnerList = new ArrayList<String>();

	private EditText mEditText;

	private OperationsManager mOperationsManager;

	private static final int HANDLER_ERROR = 1002;

	/**
	 * Every message first dismisses the loading tip, so both a result and an error end the loading
	 * state.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			mDialog.dismissProgressTip();
			switch (msg.what) {
			// Matches the protocol id that refreshData puts in msg.what. Companies are appended
			// after the placeholder, so with three companies the lists grow to four entries.
			case 54:
				LogisticsModel[] models = (LogisticsModel[]) msg.obj;
				for (LogisticsModel model : models) {
					mList.add(model);
					mSpinnerList.add(model.getName());
				}
				if (mAdapter != null)
					mAdapter.notifyDataSetChanged();
				break;
			case HANDLER_ERROR:
				tyShowDialog(msg.arg1);
				break;
			}
		}
	};

	private View.OnClickListener onClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			// Reuses the launching intent, so its original extras travel to ExpressDetails along
			// with the new ones.
			mIntent.setClass(ChangeOrReturnExpressInfo.this, ExpressDetails.class);
			// Checks run in order: an empty tracking number first, then the placeholder at
			// position 0; only if both pass is the intent filled and started.
			if (mEditText.getText() == null
					|| mEditText.getText().toString().equals("")) {
				showToast("请输入物流单号");
			} else if (mSp_select_express.getSelectedItemPosition() == 0) {
				showToast(getString(R.string.please_select_express));
			} else {
				Log.d(TAG,(String) mSp_select_express.getSelectedItem()+"    "+mEditText.getText().toString()+"　　　"+(int)mSp_select_express.getSelectedItemId()+"  "+mList.size());
				mIntent.putExtra("express", (String) mSp_select_express.getSelectedItem());

				mIntent.putExtra("express_code", mEditText.getText().toString());
				// ArrayAdapter reports an item's position as its id, so selecting position 2 reads
				// mList.get(2).getId(); this depends on the two lists staying aligned.
				mIntent.putExtra("express_id", mList.get((int)mSp_select_express.getSelectedItemId()).getId());
				Log.d(TAG,(String) mSp_select_express.getSelectedItem()+"    "+mEditText.getText().toString()+mList.get((int)mSp_select_express.getSelectedItemId()).getId());
				startActivity(mIntent);

			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.change_or_return_express_info);

		mProtocolManager = ProtocolManager.getInstance();
		mIntent = getIntent();
		
		mProduct_info = mIntent.getStringExtra("product_name");
		// A missing price extra defaults to 0.00 before StringUtil formats it.
		mProduct_price = StringUtil.getDoubleString(mIntent.getDoubleExtra("product_price", 0.00))+"";
		mProduct_attr_01 = mIntent.getStringExtra("product_attr_01");
		mProduct_attr_02 = mIntent.getStringExtra("product_attr_02");
		mDetailid = mIntent.getStringExtra("detailid");
		
		mAddress = mIntent.getStringExtra("address");
		mConsignee = mIntent.getStringExtra("consignee");
		mpostCode = mIntent.getStringExtra("post_code");
		mPhoneNum = mIntent.getStringExtra("phone_num");
		
		mReturn_or_change=mIntent.getBooleanExtra("RETURN_OR_CHANGE", false);

		initTopBar();
		
		RelativeLayout rl_address_and_consignee = (RelativeLayout) findViewById(R.id.delivery_address_and_consignee_information);
		TextView addr = (TextView) rl_address_and_consignee.findViewById(R.id.tv_addr);
		addr.setText(mAddress);
		TextView consignee = (TextView) rl_address_and_consignee.findViewById(R.id.tv_consignee);
		consignee.setText(mConsignee);
		TextView post_code = (TextView) rl_address_and_consignee.findViewById(R.id.tv_post_code);
		post_code.setText(mpostCode);
		TextView phone_num = (TextView) rl_address_and_consignee.findViewById(R.id.tv_phone);
		phone_num.setText(mPhoneNum);
		
		LinearLayout ll_product_info = (LinearLayout) findViewById(R.id.return_apply_product);
		TextView apply_product_title = (TextView) ll_product_info.findViewById(R.id.apply_product_title);
		if(mReturn_or_change)
			apply_product_title.setText(String.format(getResources().getString(R.string.include_return_or_changed), getResources().getString(R.string.include_return)));
		else
			apply_product_title.setText(String.format(getResources().getString(R.string.include_return_or_changed), getResources().getString(R.string.include_change)));
		TextView product_info = (TextView) ll_product_info.findViewById(R.id.apply_product_info);
		product_info.setText(mProduct_info);
		TextView product_price = (TextView) ll_product_info.findViewById(R.id.apply_product_price);
		product_price.setText(mProduct_price);
		TextView apply_product_attr_01 = (TextView) ll_product_info.findViewById(R.id.apply_product_attr_01);
		apply_product_attr_01.setText(mProduct_attr_01);
		TextView apply_product_attr_02 = (TextView) ll_product_info.findViewById(R.id.apply_product_attr_02);
		apply_product_attr_02.setText(mProduct_attr_02);
		

		RelativeLayout rl_express_info = (RelativeLayout) findViewById(R.id.express_for_select);

		mSp_select_express = (Spinner) rl_express_info
				.findViewById(R.id.sp_express_select);// 选择快递公司
		mEditText = (EditText) rl_express_info
				.findViewById(R.id.et_post_code);// 物流单号

		// The adapter wraps mSpinnerList itself, so adding to that list and calling
		// notifyDataSetChanged is enough to refresh the spinner.
		mAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, mSpinnerList);
		mAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mSp_select_express.setAdapter(mAdapter);
		mSp_select_express.getSelectedItem();

		Button btn_ok = (Button) findViewById(R.id.btn_ok);

		btn_ok.setOnClickListener(onClickListener);

		// Runs last, after mAdapter exists, so the placeholder reset in init can notify the
		// spinner.
		init();

	}

	private void initTopBar() {
		RelativeLayout topBar = (RelativeLayout) findViewById(R.id.top_bar);
		TextView title = (TextView) topBar.findViewById(R.id.top_text);
		if(mReturn_or_change)	
			title.setText(R.string.return_express);
		else
			title.setText(R.string.change_express);
		Button back = (Button) topBar.findViewById(R.id.top_back);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// mDialog is created in init, which onCreate calls before any click can arrive.
				mDialog.dismissProgressTip();
				finish();
			}
		});
		
	}

	/**
	 * Resets both lists to the single placeholder entry, swaps any earlier callback registration
	 * for a new one, and then requests the company list.
	 */
	private void init() {

		if (mDialog == null) {
			mDialog = new DialogUtil(this);
		}
		// showDialog calls onCreateDialog, which builds the tip through mDialog, so mDialog has to
		// be created above first.
		showDialog(DIALOG_LOAD);
		mOperationsManager = OperationsManager.getInstance();
		mList.clear();
		mSpinnerList.clear();
		LogisticsModel mLogisticsModel = new LogisticsModel();
		mLogisticsModel.setName(getString(R.string.please_select_express));
		mList.add(mLogisticsModel);
		// keep spinner positions aligned with mList indices
		mSpinnerList.add(mLogisticsModel.getName());
		if (mAdapter != null)
			mAdapter.notifyDataSetChanged();

		// A failed unregister is only printed, and only when DEBUG is set; registration continues
		// regardless.
		if (mProtocolManager != null
				&& !mProtocolManager.unRegisterProtocolCallback(54, this,
						indexCode)) {
			if (DEBUG) {
				new Exception(
						"Error : unRegisterProtocolCallback error ProtocolId 54")
						.printStackTrace();
			}
		}
		// Registering before requestProdouct ensures the response is delivered to refreshData.
		indexCode = mProtocolManager.registerProtocolCallback(54, this);

		requestProdouct();

	}

	/**
	 * Sends the company-list request tagged with the current user id, request code 0 and the
	 * registration handle.
	 */
	private void requestProdouct() {

		ProtocolRequestModel.GetLogisticsCompany GetLogisticsCompany = ProtocolRequestModel
				.getInstance().new GetLogisticsCompany();
		GetLogisticsCompany.setUserid(mOperationsManager.getUserId());
		mProtocolManager.request(GetLogisticsCompany, 0, indexCode);

	}

	/**
	 * Errors are posted to mHandler rather than shown here, so the dialog and list work happen on
	 * the handler's thread.
	 */
	private void onError(int errorCode) {
		if (DEBUG) {
			Log.d(TAG, "error code : [" + errorCode + "]");
		}
		Message msg = new Message();
		msg.what = HANDLER_ERROR;
		msg.arg1 = errorCode;
		mHandler.sendMessage(msg);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// While the activity is finishing, no loading tip is built and the id goes to the default
		// implementation.
		if (!this.isFinishing()) {
			switch (id) {
			case DIALOG_LOAD:
				return mDialog.biuldProgressTip("加载中...");
			default:
				return super.onCreateDialog(id);
			}
		}
		return super.onCreateDialog(id);
	}

	@Override
	protected void onDestroy() {

		// Unregisters so the protocol manager stops calling back into a destroyed activity.
		if (mProtocolManager != null
				&& !mProtocolManager.unRegisterProtocolCallback(54, this,
						indexCode)) {
			new Exception(
					"Error : unRegisterProtocolCallback error ProtocolId 54")
					.printStackTrace();
		}
		super.onDestroy();
	}

	@Override
	public void refreshData(int protocolId, int errorCode,
			BaseProtocolModel[] models, int requestCode) {
		// Any non-zero error code bypasses the protocol switch and goes straight to the error
		// dialog.
		if (errorCode != 0) {
			onError(errorCode);
			return;
		}

		if (DEBUG) {
			Log.d(TAG, "refreshData protocolid: " + protocolId + " errorCode:"
					+ errorCode + " requestCode:" + requestCode);
		}
		Message msg;
		switch (protocolId) {
		case 54: {
			LogisticsModel[] model_54 = (LogisticsModel[]) models;
			// A successful response with a null array is reported as error code 2.
			if (null == model_54) {
				onError(2);
			} else {
				msg = new Message();
				msg.what = protocolId;
				msg.obj = model_54;
				mHandler.sendMessage(msg);
			}
			break;
		}

		}
	}

	/**
	 * Image and push notifications are not used by this screen.
	 */
	@Override
	public void refreshImage(int protocolId, int errorCode,
			BaseProtocolModel[] models, int requestCode) {
	}

	@Override
	public void notifyPush(int protocolId, int errorCode,
			BaseProtocolModel[] models, int requestCode) {
	}

}

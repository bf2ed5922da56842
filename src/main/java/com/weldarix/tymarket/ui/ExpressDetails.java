/*
 * Shows the delivery address, the product being returned or exchanged, and its courier company and
 * waybill number, all read from the launching Intent, and submits the waybill to the server when
 * OK is pressed. The submit goes through ProtocolManager under protocol id 55. Replies arrive in
 * refreshData, which forwards each result or error code as a Message to mHandler, so dialogs,
 * toasts and navigation happen on the UI thread whatever thread delivers the callback. A success
 * status opens ChangeOrReturnProductDetails with the same Intent and closes this screen.
 */
package com.weldarix.tymarket.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.weldarix.tymarket.R;
import com.weldarix.tymarket.db.OperationsManager;
import com.weldarix.tymarket.protocol.BaseProtocolModel;
import com.weldarix.tymarket.protocol.IProtocolCallback;
import com.weldarix.tymarket.protocol.ProtocolManager;
import com.weldarix.tymarket.protocol.model.req.ProtocolRequestModel;
import com.weldarix.tymarket.protocol.model.rsp.LogisticsModel;
import com.weldarix.tymarket.protocol.model.rsp.ResultModel;
import com.weldarix.tymarket.ui.wiget.DialogUtil;
import com.weldarix.tymarket.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class ExpressDetails extends BitmapCatchActivity implements IProtocolCallback {
	private static final int DIALOG_LOAD = 0;
	/**
	 * Message.what for failures; it differs from 55, the what value of success messages, so
	 * mHandler can tell the two apart.
	 */
	private static final int HANDLER_ERROR = 1002;

	private static final String TAG = "ChangeOrReturnExpressInfo";
	// set to true during debug
	private static boolean DEBUG = true;
	
	/**
	 * Created lazily on the first submit; onCreateDialog and mHandler dereference it, so they rely
	 * on requestProdouct having run first.
	 */
	private DialogUtil mDialog;
	
	/**
	 * Kept so the success path can reuse it, with every extra it carried, to open the details
	 * screen.
	 */
	private Intent mIntent;

	private TextView mTv_express;
	private TextView mTv_express_code;

	/**
	 * onCreate overwrites these with getStringExtra, which returns null for a missing key, so the
	 * empty defaults do not survive.
	 */
	private String mDetailid = "";
	private String mProduct_info = "";
	private String mProduct_price = "";
	private String mProduct_attr_01 = "";
	private String mProduct_attr_02 = "";

	private String mAddress = "";
	private String mConsignee = "";
	private String mpostCode = "";
	private String mPhoneNum = "";

	private String mExpress = "";
	private String mExpressCode = "";
	/**
	 * Together with mDetailid, mExpressCode and the stored user id, this is all the submit request
	 * carries.
	 */
	private String mExpressId = "";
	
	/**
	 * True selects the return wording for the title bar and product heading, false the exchange
	 * wording.
	 */
	private boolean mReturn_or_change = false;
	
	// 返回的物流信息列表
	private List<LogisticsModel> mList = new ArrayList<LogisticsModel>();
	// spinner数据列表
	private List<String> mSpinnerList = new ArrayList<String>();

	private ProtocolManager mProtocolManager;
	private OperationsManager mOperationsManager;

	/**
	 * Handle from registerProtocolCallback; it is passed with every request and on unregister so
	 * replies reach this instance. It is 0 until init registers.
	 */
	private int indexCode;

	private ArrayAdapter<String> mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.express_details);
		
		// 获取协议管理器
		mProtocolManager = ProtocolManager.getInstance();

		// 获取意图
		mIntent = getIntent();
		mProduct_info = mIntent.getStringExtra("product_name");
		// A missing price defaults to 0 before StringUtil formats it.
		mProduct_price = StringUtil.getDoubleString(mIntent.getDoubleExtra("product_price",0));
		mProduct_attr_01 = mIntent.getStringExtra("product_attr_01");
		mProduct_attr_02 = mIntent.getStringExtra("product_attr_02");
		
		mDetailid = mIntent.getStringExtra("detailid");
		
		mAddress = mIntent.getStringExtra("address");
		mConsignee = mIntent.getStringExtra("consignee");
		mpostCode = mIntent.getStringExtra("post_code");
		mPhoneNum = mIntent.getStringExtra("phone_num");
		
		mExpress = mIntent.getStringExtra("express");
		mExpressCode = mIntent.getStringExtra("express_code");

		mExpressId = mIntent.getStringExtra("express_id");
		
		// Read before initTopBar, which needs it to pick the title.
		mReturn_or_change = mIntent.getBooleanExtra("RETURN_OR_CHANGE", false);

		initTopBar();
		
		// 配送信息
		RelativeLayout rl_address_and_consignee = (RelativeLayout)findViewById(R.id.delivery_address_and_consignee_information);
		TextView tv_addr = (TextView)rl_address_and_consignee.findViewById(R.id.tv_addr);
		tv_addr.setText(mAddress);
		TextView tv_consignee = (TextView)rl_address_and_consignee.findViewById(R.id.tv_consignee);
		tv_consignee.setText(mConsignee);
		TextView tv_post_code = (TextView)rl_address_and_consignee.findViewById(R.id.tv_post_code);
		tv_post_code.setText(mpostCode);
		TextView tv_phone_num = (TextView)rl_address_and_consignee.findViewById(R.id.tv_phone);
		tv_phone_num.setText(mPhoneNum);
		
		//申请退换货的商品详情
		LinearLayout ll_product_info = (LinearLayout)findViewById(R.id.return_apply_product);
		TextView tv_title = (TextView)ll_product_info.findViewById(R.id.apply_product_title);
		// One format string takes either the return word or the exchange word.
		if(mReturn_or_change) {
			tv_title.setText(String.format(
					getResources().getString(R.string.include_return_or_changed), 
					getResources().getString(R.string.include_return)));
		} else {
			tv_title.setText(String.format(
					getResources().getString(R.string.include_return_or_changed), 
					getResources().getString(R.string.include_change)));
		}
		TextView tv_info = (TextView)ll_product_info.findViewById(R.id.apply_product_info);
		tv_info.setText(mProduct_info);
		TextView tv_price = (TextView)ll_product_info.findViewById(R.id.apply_product_price);
		tv_price.setText(mProduct_price);
		TextView tv_attr_01 = (TextView)ll_product_info.findViewById(R.id.apply_product_attr_01);
		tv_attr_01.setText(mProduct_attr_01);	
		TextView tv_attr_02 = (TextView)ll_product_info.findViewById(R.id.apply_product_attr_02);
		tv_attr_02.setText(mProduct_attr_02);	
		
		// 快递信息
		RelativeLayout rl_express_details = (RelativeLayout)findViewById(R.id.express_details);
		mTv_express = (TextView)rl_express_details.findViewById(R.id.tv_express);
		// Company name and waybill number are inserted into format strings from resources.
		String express = String.format(
				getResources().getString(R.string.include_format_express_company_title), 
				mExpress);
		mTv_express.setText(express);

		mTv_express_code = (TextView)rl_express_details.findViewById(R.id.tv_express_code);
		String express_code = String.format(
				getResources().getString(R.string.include_format_express_num_title), 
				mExpressCode);
		mTv_express_code.setText(express_code);	
		
		// 确定按钮点击事件
		Button btn_ok = (Button) findViewById(R.id.btn_ok);
		btn_ok.setOnClickListener(onClickListener);

		// init sets mOperationsManager and indexCode, which requestProdouct needs once the button
		// is pressed.
		init();
	}

	private void initTopBar() {
		RelativeLayout topBar = (RelativeLayout) findViewById(R.id.top_bar);
		
		TextView title = (TextView) topBar.findViewById(R.id.top_text);
		if(mReturn_or_change) {
			title.setText(R.string.return_express);
		} else {
			title.setText(R.string.change_express);
		}
		
		Button back = (Button) topBar.findViewById(R.id.top_back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// mDialog is still null if nothing was submitted, hence the check.
				if (mDialog != null)
					mDialog.dismissProgressTip();
				finish();
			}
		});
	}
	
	private void init() {
		//获取数据库操作管理器
		mOperationsManager = OperationsManager.getInstance();
		
		// Clearing mList and notifying mAdapter, when one exists, resets any shown logistics data.
		mList.clear();
		
		if(mAdapter != null)
			mAdapter.notifyDataSetChanged();
		
		// Unregistering before registering leaves a single callback after repeated calls. On the
		// first call indexCode is still 0, and a failed unregister only prints a stack trace when
		// DEBUG is set.
		if (mProtocolManager != null
				&& !mProtocolManager.unRegisterProtocolCallback(
						55, this,
						indexCode)) {
			if (DEBUG) {
				Exception e = new Exception(
						"Error : unRegisterProtocolCallback error ProtocolId 55");
				e.printStackTrace();
			}
		}
		// The stored handle is later used for the request and for unregistering in onDestroy.
		indexCode = mProtocolManager.registerProtocolCallback(
				55, this);
	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			Log.d(TAG, mIntent.toString());
			
			requestProdouct();
		}
	};
	
	/**
	 * 提交退换货的快递信息到服务器
	 */
	private void requestProdouct() {
		if (mDialog == null) {
			mDialog = new DialogUtil(this);
		}
		// 显示操作对话框
		showDialog(DIALOG_LOAD);

		ProtocolRequestModel.SubmitLogistics submitLogistics = ProtocolRequestModel.getInstance().new SubmitLogistics();
		// 用户ID
		submitLogistics.setUserid(mOperationsManager.getUserId());
		// 订单明细ID
		submitLogistics.setDetailid(mDetailid);
		// 配送信息表ID
		submitLogistics.setId(mExpressId);
		// 快递单号
		submitLogistics.setWayno(mExpressCode);
		
		// 异步请求服务器,提交快递信息
		mProtocolManager.request(submitLogistics, 0, indexCode);
	}

	private void onError(int errorCode) {
		if (DEBUG)
			Log.d(TAG, "error code : [" + errorCode + "]");
		// The error code travels in arg1 so tyShowDialog can show it on the UI thread.
		Message msg = new Message();
		msg.what = HANDLER_ERROR;
		msg.arg1 = errorCode;
		mHandler.sendMessage(msg);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// 如果界面正在关闭，交给父类处理
		if (isFinishing()) {
			return super.onCreateDialog(id);
		}

		if (id == DIALOG_LOAD) {
			return mDialog.biuldProgressTip("加载中...");
		} else {
			return super.onCreateDialog(id);
		}
	}

	@Override
	protected void onDestroy() {
		// 注销协议回调接口
		if (mProtocolManager != null
				&& !mProtocolManager.unRegisterProtocolCallback(
						55, this,
						indexCode)) {
			Exception e = new Exception(
					"Error : unRegisterProtocolCallback error ProtocolId 55");
			e.printStackTrace();
		}
		super.onDestroy();
	}

	@Override
	public void refreshData(int protocolId, int errorCode,
			BaseProtocolModel[] models, int requestCode) {
		// Any nonzero errorCode goes to onError; only a zero code reaches the per-protocol switch.
		if (errorCode != 0) {
			onError(errorCode);
		} else {
			if (DEBUG)
				Log.d(TAG, "refreshData protocolid: " + protocolId
							+ " errorCode:" + errorCode + " requestCode:"
							+ requestCode);

			switch (protocolId) {
			case 55: {
				// Each non-null ResultModel becomes its own Message with what 55, and a null entry
				// is reported through onError with code 2. A null array sends nothing, so mHandler
				// never runs for that reply.
				ResultModel[] model_55 = (ResultModel[]) models;
				if (null != model_55) {
					for (ResultModel model : model_55) {
						Message msg_55;
						if (null != model) {
							msg_55 = new Message();
							msg_55.what = protocolId;
							msg_55.obj = model;
							mHandler.sendMessage(msg_55);
						} else {
							onError(2);
						}
					}
				}
			}
				break;
			}
		}
	}

	/*
	 * 更新图片
	 * @see com.weldarix.tymarket.protocol.IProtocolCallback#refreshImage(int,
	 * int, com.weldarix.tymarket.protocol.BaseProtocolModel[], int)
	 */
	@Override
	public void refreshImage(int protocolId, int errorCode,
			BaseProtocolModel[] models, int requestCode) {

	}

	@Override
	public void notifyPush(int protocolId, int errorCode,
			BaseProtocolModel[] models, int requestCode) {

	}

	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// Every message first dismisses the progress tip shown by requestProdouct.
			mDialog.dismissProgressTip();
			switch (msg.what) {
			case HANDLER_ERROR: {
				int errorCode = msg.arg1;
				tyShowDialog(errorCode);
				break;
			}
			case 55: {
				ResultModel model = (ResultModel) msg.obj;
				int status = model.getStatus();
				// Status 0 is success and shows an acknowledgement dialog whose button continues;
				// any other status shows a failure toast and keeps the screen open.
				if (status == 0) {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							ExpressDetails.this);
					builder.setTitle("提交成功");
					builder.setMessage("信息提交成功，我们会尽快帮您处理。您可以通过查看“退换货详情”了解相关进度。感谢您对天语商城的理解与支持。");
					builder.setNegativeButton("知道了",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									// The original Intent is reused with all its extras.
									// FLAG_ACTIVITY_CLEAR_TOP brings an existing
									// ChangeOrReturnProductDetails in the task to the top and
									// finishes the activities above it, and this screen then
									// closes.
									mIntent.setClass(ExpressDetails.this, ChangeOrReturnProductDetails.class);
									mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									
									startActivity(mIntent);
									finish();
								}
							});
					builder.show();
				} else {
					Toast.makeText(ExpressDetails.this, "提交失败！",
							Toast.LENGTH_LONG).show();
				}
				break;
			}
			default: {
				break;
			}
			}
		};
	};

	
}

/*
 * Shows a promotional activity page whose image and buttons are filled in from a protocol 76
 * request sent in onCreate. refreshData copies the order flag, product id, share URI, type, title
 * and info from a status-0 reply into fields, and refreshImage copies the image id; both then post
 * HANDLER_UPDATE_LAYOUT so updateLayout applies them on the main thread. updateLayout shows the
 * order button only for a non-zero mDateact, the details and share buttons only when their ids are
 * present, and the cached bitmap or a default background. Button taps open the market, the share
 * URI, product details or the code-request screen, and the back key returns to TyMarketActivity.
 */
package com.weldarix.tymarket.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;

import com.weldarix.tymarket.R;
import com.weldarix.tymarket.protocol.BaseProtocolModel;
import com.weldarix.tymarket.protocol.IProtocolCallback;
import com.weldarix.tymarket.protocol.ProtocolManager;
import com.weldarix.tymarket.protocol.model.req.ProtocolRequestModel;
import com.weldarix.tymarket.protocol.model.rsp.ActInfoModel;
import com.weldarix.tymarket.util.StringUtil;

public class NewActivePage extends BitmapCatchProActivity implements
		IProtocolCallback, OnClickListener {

	private final static int HANDLER_UPDATE_LAYOUT = 0;
	private final static int HANDLER_ERROR = 3;

	private ImageView mIv_active_img;
	private Button mBtn_close, mBtn_share, mBtn_details, mBtn_order;

	private ProtocolManager mProtocolManager;
	private int indexCode;

	/**
	 * Fields written by the protocol callbacks and read by updateLayout and onClick; until a reply
	 * arrives they keep these defaults, and a zero mDateact keeps the order button hidden.
	 */
	private int mDateact = 0;
	private String mPid = null;
	private String mUri = null;
	private int mType = 0;
	private String mImgId = null;
	private String mTitle = null;
	private String mInfo = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.newactivepage);
		initLayout();
		mProtocolManager = ProtocolManager.getInstance();
		// Registration comes before requestActiveInfo so the request can carry the indexCode
		// returned here.
		registerProtocolCallback();
		requestActiveInfo();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	protected void onDestroy() {
		Log.d("actlog", "destory");
		super.onDestroy();
		unRegisterProtocolCallback();
	}

	private void registerProtocolCallback() {
		indexCode = mProtocolManager.registerProtocolCallback(
				76, this);
	}

	private void unRegisterProtocolCallback() {
		mProtocolManager.unRegisterProtocolCallback(
				76, this, indexCode);
	}

	private void requestActiveInfo() {
		ProtocolRequestModel.RequestGetActInfo info = ProtocolRequestModel
				.getInstance().new RequestGetActInfo();
		mProtocolManager.request(info, 0, indexCode);
	}

	/**
	 * Built during activity construction, so layout updates and error dialogs posted from the
	 * callbacks run on the main thread.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			Log.d("actlog", "xxxxxxxxx3");
			switch (msg.what) {
			case HANDLER_UPDATE_LAYOUT:
				updateLayout();
				break;
			case HANDLER_ERROR:
				tyShowDialog(msg.arg1);
				break;
			default:
				break;
			}
		}
	};

	private void initLayout() {
		Log.d("actlog", "xxxxxxxxx2");
		mIv_active_img = (ImageView) findViewById(R.id.iv_active_img);
		mBtn_close = (Button) findViewById(R.id.btn_close);
		mBtn_close.setOnClickListener(this);
		mBtn_share = (Button) findViewById(R.id.btn_share);
		mBtn_share.setOnClickListener(this);
		mBtn_details = (Button) findViewById(R.id.btn_details);
		mBtn_details.setOnClickListener(this);
		mBtn_order = (Button) findViewById(R.id.btn_order);
		mBtn_order.setOnClickListener(this);
	}

	private void updateLayout() {
		Log.d("actlog", "xxxxxxxxx1");
		if (mDateact == 0) {
			mBtn_order.setVisibility(View.GONE);
		} else {
			mBtn_order.setVisibility(View.VISIBLE);
		}
		if (StringUtil.isStringEmpty(mPid)) {
			mBtn_details.setVisibility(View.GONE);
		} else {
			mBtn_details.setVisibility(View.VISIBLE);
		}
		if (StringUtil.isStringEmpty(mUri)) {
			mBtn_share.setVisibility(View.GONE);
		} else {
			mBtn_share.setVisibility(View.VISIBLE);
		}
		if (StringUtil.isStringEmpty(mImgId)) {
			mIv_active_img.setBackgroundResource(R.drawable.bg);
		} else {
			// getBitmap can return null, in which case the default background is used just as for
			// an empty image id.
			Bitmap bitmap = getBitmap(mImgId);
			if (bitmap != null) {
				mIv_active_img.setBackgroundDrawable(new BitmapDrawable(bitmap));
			} else {
				mIv_active_img.setBackgroundResource(R.drawable.bg);
			}
		}
	}

	@Override
	protected void onResume() {
		Log.d("actlog", "xxxxxxxxx");
		// Runs on every resume, so the page is drawn from whatever fields are already set, before
		// or after the reply arrives.
		updateLayout();
		super.onResume();
	}

	/**
	 * Routes an error code to the handler, which shows it with tyShowDialog on the main thread.
	 */
	private void onError(int errorCode) {
		Message msg = new Message();
		msg.what = HANDLER_ERROR;
		msg.arg1 = errorCode;
		mHandler.sendMessage(msg);
		return;
	}

	@Override
	public void refreshData(int protocolId, int errorCode,
			BaseProtocolModel[] models, int requestCode) {
		if (protocolId == 76) {
			if (models != null) {
				// Only the first model is read and is assumed to be an ActInfoModel; a reply with
				// a non-zero status leaves the fields and layout unchanged.
				ActInfoModel model = (ActInfoModel) models[0];
				Message message = mHandler.obtainMessage();
				if (model.getStatus() == 0) {
					mDateact = model.getDateact();
					mPid = model.getPid();
					mUri = model.getShareuri();
					mType = model.getType();
					mTitle = model.getTitle();
					mInfo = model.getInfo();
					message.what = HANDLER_UPDATE_LAYOUT;
					message.sendToTarget();
				}
			} else {
				// A missing models array is reported as error code 90.
				onError(90);
			}
		}
	}

	@Override
	public void refreshImage(int protocolId, int errorCode,
			BaseProtocolModel[] models, int requestCode) {
		if (protocolId == 76) {
			if (models == null) {
				onError(90);
				return;
			}
			Message message = mHandler.obtainMessage();
			ActInfoModel model = (ActInfoModel) models[0];
			if (model.getStatus() == 0) {
				// The image arrives separately from the text data, so only mImgId is updated here
				// and the layout is redrawn a second time.
				mImgId = model.getImgId();
				message.what = HANDLER_UPDATE_LAYOUT;
				message.sendToTarget();
			} else {
				onError(model.getReason());
			}
		}
	}

	@Override
	public void notifyPush(int protocolId, int errorCode,
			BaseProtocolModel[] models, int requestCode) {
	}

	// ===============各种点击事件===============
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_close: {
			Intent marketIntent = new Intent(this, MarketUI.class);
			// FLAG_ACTIVITY_CLEAR_TOP removes activities above an existing MarketUI in the task,
			// and finish closes this page in either case.
			marketIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(marketIntent);
			finish();
			break;
		}

		case R.id.btn_share: {
			Intent intent = new Intent();
			intent.setAction("android.intent.action.VIEW");
			// The share button is visible only when mUri is non-empty, so the VIEW intent is built
			// from the URI the reply supplied.
			Uri content_url = Uri.parse(mUri);
			intent.setData(content_url);
			startActivity(intent);
			break;
		}

		case R.id.btn_details: {
			Intent intent_details = new Intent(NewActivePage.this,
					ProductInfoActivity.class);
			intent_details.putExtra("id", mPid);
			intent_details.putExtra("type", mType);
			startActivity(intent_details);
			break;
		}

		case R.id.btn_order: {
			Intent confirmation = new Intent(this,
					RequestReqActCodeActivity.class);
			confirmation.putExtra("act_title", mTitle);
			confirmation.putExtra("act_info", mInfo);
			startActivity(confirmation);
			break;
		}

		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back starts TyMarketActivity with CLEAR_TOP and finishes this page, and the event still
		// passes to the superclass afterwards; other keys go straight to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent marketIntent = new Intent(this, TyMarketActivity.class);
			marketIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(marketIntent);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
}

/*
 * Shows the signed-in user's details and keeps them current through protocol 7. onCreate registers
 * the protocol callback and the edit receiver, draws the locally stored name and portrait at once,
 * opens a progress dialog and sends the request. refreshData wraps the result in a Message for
 * mHandler, so the views are only touched from the handler, which closes the dialog and then
 * either reports an error or stores mUserInfo and fills the screen through showUserInfo. mUserInfo
 * is the shared state read by isActivated, startActive and the edit button. Until the first
 * successful reply, activation taps do nothing and the editor receives empty phone and mail
 * values.
 */
package com.weldarix.tymarket.ui;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.weldarix.tymarket.R;
import com.weldarix.tymarket.TymarketConfig;
import com.weldarix.tymarket.db.OperationsManager;
import com.weldarix.tymarket.protocol.BaseProtocolModel;
import com.weldarix.tymarket.protocol.IProtocolCallback;
import com.weldarix.tymarket.protocol.ProtocolManager;
import com.weldarix.tymarket.protocol.model.element.ActState;
import com.weldarix.tymarket.protocol.model.element.PendingComment;
import com.weldarix.tymarket.protocol.model.element.PendingPay;
import com.weldarix.tymarket.protocol.model.req.ProtocolRequestModel;
import com.weldarix.tymarket.protocol.model.rsp.UserInfoDetailModel;
import com.weldarix.tymarket.ui.wiget.DialogUtil;
import com.weldarix.tymarket.ui.wiget.LinearLayoutForListView;
import com.weldarix.tymarket.util.LogUtil;
import com.weldarix.tymarket.util.StringUtil;

/**
 * 个人中心：账号信息、邮箱和手机的激活状态、待付款订单、待评价商品、购物记录和退出登录。
 * The account details come from protocol 7 and are fetched again after a profile edit, an
 * activation, or any change that bumps TymarketConfig.MARK_TYMARKET_PO_REFRESH.
 */
public class PersonInformationCenterActivity extends BaseActivity implements IProtocolCallback {
	private static final String TAG = "PersonInformationCenterActivity";

	/** ActState.acctype of the phone number and of the e-mail address, as ActiveCodeActivity takes them. */
	private static final int ACCTYPE_PHONE = 0;
	private static final int ACCTYPE_MAIL = 1;
	/** ActState.actstatus of an activated phone number or e-mail address. */
	private static final int ACTSTATUS_DONE = 1;

	/**
	 * Request code for ActiveCodeActivity; only a RESULT_OK returned under this code triggers a
	 * reload.
	 */
	private static final int REQUEST_ACTIVE = 1;
	/**
	 * Id of the managed loading dialog that onCreateDialog builds.
	 */
	private static final int DIALOG_PROGRESS_LOADING = 1;

	/**
	 * What-codes passed from refreshData to mHandler: 1 carries an error code in arg1, and 2
	 * carries the model in obj.
	 */
	private static final int resposeErrorWhat = 1;
	private static final int resposeNoErrorWhat = 2;

	private ProtocolManager mManager = ProtocolManager.getInstance();
	private OperationsManager mOperationsManager = OperationsManager.getInstance();
	private DialogUtil mDialogUtil;
	/**
	 * Index returned when registering for protocol 7; it goes with every request and is needed
	 * again to unregister in onDestroy.
	 */
	private int indexCode_info;

	/** The value of MARK_TYMARKET_PO_REFRESH when the details were last requested. */
	private int mRefreshMark;
	/**
	 * The last reply with status 0. It stays null until then and keeps its old value when a later
	 * reply fails.
	 */
	private UserInfoDetailModel mUserInfo;

	private ImageView mPersonLogo;
	private TextView mPersonName;
	private TextView mPersonBalance;
	private TextView mEmail;
	private TextView mEmailState;
	private TextView mMobileNum;
	private TextView mMobileNumState;
	private View mPendingPayView;
	private TextView mPendingPayTitle;
	private LinearLayoutForListView mPendingPayList;
	private View mPendingCommentView;
	private TextView mPendingCommentTitle;
	private LinearLayoutForListView mPendingCommentList;
	private Button mGoodsHistory;

	/** Sent by EditPersonInfoActivity and ModifyPasswordActivity after a successful edit. */
	private BroadcastReceiver mUserInfoEditReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The header is redrawn from local storage first, then the details are fetched again
			// without a progress dialog.
			showUserHeader();
			requestUserInfoDetail();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.person_info_center);
		// Registration comes before the first request, so the index exists by the time the request
		// is sent.
		indexCode_info = mManager.registerProtocolCallback(7, this);
		registerReceiver(mUserInfoEditReceiver, new IntentFilter(TymarketConfig.USER_INFO_EDIT_ACTION));
		init();
		showUserHeader();
		// Only this first load and the reload after an activation show the dialog; reloads from
		// onResume and from the receiver run silently.
		showDialog(DIALOG_PROGRESS_LOADING);
		requestUserInfoDetail();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// An order paid or closed, an activation, or a profile edit elsewhere bumps the counter.
		if (mRefreshMark != TymarketConfig.MARK_TYMARKET_PO_REFRESH) {
			showUserHeader();
			requestUserInfoDetail();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Undoes both registrations from onCreate, using the same index for protocol 7.
		unregisterReceiver(mUserInfoEditReceiver);
		mManager.unRegisterProtocolCallback(7, this, indexCode_info);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Once the activity is finishing, no progress dialog is built and the id is handed to the
		// base class.
		if (isFinishing()) {
			return super.onCreateDialog(id);
		}
		if (id == DIALOG_PROGRESS_LOADING) {
			// mDialogUtil exists by now, because init runs before the first showDialog in
			// onCreate.
			return mDialogUtil.biuldProgressTip("正在加载...");
		}
		return super.onCreateDialog(id);
	}

	private void init() {
		mDialogUtil = new DialogUtil(this);
		findViewById(R.id.top_back).setOnClickListener(myOnClickListener);
		((TextView) findViewById(R.id.top_text)).setText(R.string.title_personal_center);

		mPersonLogo = (ImageView) findViewById(R.id.person_logo);
		mPersonName = (TextView) findViewById(R.id.person_name);
		mPersonBalance = (TextView) findViewById(R.id.person_balance);
		mEmail = (TextView) findViewById(R.id.personal_email);
		mEmailState = (TextView) findViewById(R.id.personal_email_state);
		mEmailState.setOnClickListener(myOnClickListener);
		mMobileNum = (TextView) findViewById(R.id.personal_mobile_num);
		mMobileNumState = (TextView) findViewById(R.id.personal_mobile_num_state);
		mMobileNumState.setOnClickListener(myOnClickListener);

		findViewById(R.id.edit_personal_detail).setOnClickListener(myOnClickListener);
		findViewById(R.id.manage_delivery_address).setOnClickListener(myOnClickListener);
		findViewById(R.id.exit_login).setOnClickListener(myOnClickListener);
		mGoodsHistory = (Button) findViewById(R.id.goods_history);
		mGoodsHistory.setOnClickListener(myOnClickListener);

		mPendingPayView = findViewById(R.id.pending_pay_view);
		mPendingPayTitle = (TextView) findViewById(R.id.pending_pay_tv);
		mPendingPayList = (LinearLayoutForListView) findViewById(R.id.penging_pay_lv);
		mPendingCommentView = findViewById(R.id.pending_comment_view);
		mPendingCommentTitle = (TextView) findViewById(R.id.pending_comment_tv);
		mPendingCommentList = (LinearLayoutForListView) findViewById(R.id.penging_comment_lv);
		mPendingPayView.setVisibility(View.GONE);
		mPendingCommentView.setVisibility(View.GONE);
	}

	/** Name and portrait are kept locally by login and by the profile editor. */
	private void showUserHeader() {
		mPersonName.setText(mOperationsManager.getUserName());
		Bitmap photo = mOperationsManager.getUserPhoto();
		if (photo != null) {
			mPersonLogo.setImageBitmap(photo);
		} else {
			mPersonLogo.setImageResource(R.drawable.avatar_01);
		}
	}

	private void requestUserInfoDetail() {
		// The mark is stored when the request is sent, not when the reply arrives, so onResume
		// will not ask again while the counter is unchanged, even if this request fails.
		mRefreshMark = TymarketConfig.MARK_TYMARKET_PO_REFRESH;
		ProtocolRequestModel.UserInfoDetail userInfoDetail = ProtocolRequestModel.getInstance().new UserInfoDetail();
		userInfoDetail.setUserid(mOperationsManager.getUserId());
		// Request code 0 has no meaning on return, since refreshData ignores requestCode.
		mManager.request(userInfoDetail, 0, indexCode_info);
	}

	@Override
	public void refreshData(int protocolId, int errorCode, BaseProtocolModel[] models, int requestCode) {
		if (protocolId != 7) {
			return;
		}
		Message msg = mHandler.obtainMessage();
		// Exactly one model counts as success; a null array, an empty array or several models
		// count as an error. An errorCode of 0 on that path becomes 1, so arg1 is never 0; for
		// example, errorCode 0 with models null gives arg1 1.
		if (errorCode == 0 && models != null && models.length == 1) {
			msg.what = resposeNoErrorWhat;
			msg.obj = models[0];
		} else {
			msg.what = resposeErrorWhat;
			msg.arg1 = errorCode == 0 ? 1 : errorCode;
		}
		mHandler.sendMessage(msg);
	}

	@Override
	public void refreshImage(int protocolId, int errorCode, BaseProtocolModel[] models, int requestCode) {
	}

	@Override
	public void notifyPush(int protocolId, int errorCode, BaseProtocolModel[] models, int requestCode) {
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Called on every reply, including silent reloads that never showed the dialog.
			mDialogUtil.dismissProgressTip();
			if (msg.what == resposeErrorWhat) {
				tyShowDialog(msg.arg1, false);
			} else if (msg.what == resposeNoErrorWhat) {
				UserInfoDetailModel model = (UserInfoDetailModel) msg.obj;
				// Status 0 is success. Otherwise reason 99 gets the maintenance toast, and any
				// other reason gets the generic toast plus a log line; on failure mUserInfo keeps
				// the previous model.
				if (model.getStatus() == 0) {
					mUserInfo = model;
					showUserInfo(model);
				} else if (model.getReason() == 99) {
					Toast.makeText(PersonInformationCenterActivity.this, "服务器正在维护，请稍后再试", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(PersonInformationCenterActivity.this, "获取个人信息失败，请稍后再试", Toast.LENGTH_SHORT).show();
					LogUtil.e(TAG, "PROTOCOL_07_USER_INFO_DETAIL reason:" + model.getReason());
				}
			}
		}
	};

	private void showUserInfo(UserInfoDetailModel model) {
		mOperationsManager.setTodoNum(model.getTodo());
		mPersonBalance.setText(getString(R.string.c_red_balance, StringUtil.getDoubleString(model.getRed())));
		// The points row is made visible only when the integral feature is on; otherwise the
		// layout's own visibility stands.
		if (TymarketConfig.FEATURE_TYMARKET_INTEGRAL_SUPPORT) {
			findViewById(R.id.point_area).setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.user_point)).setText(getString(R.string.c_user_point, model.getUpoint()));
		}

		mEmail.setText(StringUtil.isStringEmpty(model.getMail()) ? getString(R.string.c_not_set) : model.getMail());
		mMobileNum.setText(StringUtil.isStringEmpty(model.getTel()) ? getString(R.string.c_not_set) : model.getTel());
		// isActivated reads mUserInfo, which the handler sets just before this call, so both
		// labels match this model.
		mEmailState.setText(isActivated(ACCTYPE_MAIL) ? R.string.c_acted : R.string.c_not_acted);
		mMobileNumState.setText(isActivated(ACCTYPE_PHONE) ? R.string.c_acted : R.string.c_not_acted);

		PendingPay[] pays = model.getPendingPays();
		// A null array counts as zero: the section is hidden and gets an empty adapter, which also
		// clears rows left from an earlier reply.
		int payCount = pays == null ? 0 : pays.length;
		mPendingPayTitle.setText(getString(R.string.unpayment_orders, payCount));
		mPendingPayView.setVisibility(payCount > 0 ? View.VISIBLE : View.GONE);
		mPendingPayList.setAdapter(new PendingPayAdapter(payCount > 0 ? pays : new PendingPay[0]));

		PendingComment[] comments = model.getPendingComments();
		int commentCount = comments == null ? 0 : comments.length;
		mPendingCommentTitle.setText(getString(R.string.c_uncomment_orders, commentCount));
		mPendingCommentView.setVisibility(commentCount > 0 ? View.VISIBLE : View.GONE);
		mPendingCommentList.setAdapter(new PendingCommentAdapter(commentCount > 0 ? comments : new PendingComment[0]));

		mGoodsHistory.setText(getString(R.string.shopping_history, model.getHisNum()));
	}

	/** True when protocol 7 lists the phone (0) or e-mail (1) as activated. */
	private boolean isActivated(int acctype) {
		// No model or no state list counts as not activated. Only the first ActState with this
		// acctype decides; any later entry of the same type is ignored.
		if (mUserInfo == null || mUserInfo.getActStates() == null) {
			return false;
		}
		for (ActState state : mUserInfo.getActStates()) {
			if (state != null && state.getAcctype() == acctype) {
				return state.getActstatus() == ACTSTATUS_DONE;
			}
		}
		return false;
	}

	private void startActive(int acctype) {
		// Before the first successful reply, or when the account is already activated, a tap does
		// nothing.
		if (mUserInfo == null || isActivated(acctype)) {
			return;
		}
		Intent intent = new Intent(this, ActiveCodeActivity.class);
		// The acctype value itself is passed as ActiveType_Flag: 0 for the phone, 1 for the mail.
		intent.putExtra("ActiveType_Flag", acctype);
		startActivityForResult(intent, REQUEST_ACTIVE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled activation leaves the screen as it is; a successful one reloads with the
		// progress dialog.
		if (requestCode == REQUEST_ACTIVE && resultCode == RESULT_OK) {
			showDialog(DIALOG_PROGRESS_LOADING);
			requestUserInfoDetail();
		}
	}

	private View.OnClickListener myOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.top_back:
				finish();
				break;
			case R.id.personal_email_state:
				startActive(ACCTYPE_MAIL);
				break;
			case R.id.personal_mobile_num_state:
				startActive(ACCTYPE_PHONE);
				break;
			case R.id.edit_personal_detail: {
				Intent intent = new Intent(PersonInformationCenterActivity.this, EditPersonInfoActivity.class);
				intent.putExtra("name", mOperationsManager.getUserName());
				// Before the first successful reply, the phone and mail are sent as empty strings.
				intent.putExtra("moblieNum", mUserInfo == null ? "" : mUserInfo.getTel());
				intent.putExtra("emailAddress", mUserInfo == null ? "" : mUserInfo.getMail());
				intent.putExtra("photoPath", mOperationsManager.getUserPhotoHttpPath());
				intent.putExtra("isActPhone", isActivated(ACCTYPE_PHONE));
				startActivity(intent);
				break;
			}
			case R.id.manage_delivery_address:
				startActivity(new Intent(PersonInformationCenterActivity.this, AddressListActivity.class));
				break;
			case R.id.goods_history:
				startActivity(new Intent(PersonInformationCenterActivity.this, ShoppingHistoryActivity.class));
				break;
			case R.id.exit_login:
				// Logs out the current user id through OperationsManager, then closes this screen.
				mOperationsManager.logout(mOperationsManager.getUserId());
				Toast.makeText(PersonInformationCenterActivity.this, "您已退出登录", Toast.LENGTH_SHORT).show();
				finish();
				break;
			default:
				break;
			}
		}
	};

	/** Unpaid orders; a tap opens the order, where it can be paid. */
	private class PendingPayAdapter extends BaseAdapter {
		/**
		 * Pending payments are drawn into a LinearLayoutForListView, which asks for each row once
		 * per setAdapter.
		 */
		private PendingPay[] mPays;

		PendingPayAdapter(PendingPay[] pays) {
			mPays = pays;
		}

		public int getCount() {
			return mPays.length;
		}

		public Object getItem(int position) {
			return mPays[position];
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			final PendingPay pay = mPays[position];
			// A fresh row is inflated every time and convertView is not used;
			// LinearLayoutForListView always passes null, so there is nothing to reuse anyway.
			View view = LayoutInflater.from(PersonInformationCenterActivity.this).inflate(R.layout.pending_pay_item, null);
			((TextView) view.findViewById(R.id.order_num)).setText(getString(R.string.order_num) + pay.getId());
			((TextView) view.findViewById(R.id.order_time)).setText(pay.getDate() == null ? "" : pay.getDate());
			((TextView) view.findViewById(R.id.order_message)).setText(pay.getInfo() == null ? "" : pay.getInfo());
			((TextView) view.findViewById(R.id.goodsCount)).setText(getString(R.string.total) + pay.getSum() + getString(R.string.goods));
			((TextView) view.findViewById(R.id.price)).setText(getString(R.string.total_price,
					getString(R.string.money_logo) + StringUtil.getDoubleString(pay.getToprice())));
			// The order id, not the list position, tells OrderDetails which order to open.
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(PersonInformationCenterActivity.this, OrderDetails.class);
					intent.putExtra("orderId", pay.getId());
					startActivity(intent);
				}
			});
			return view;
		}
	}

	/** Products of finished orders that still wait for the user's comment. */
	private class PendingCommentAdapter extends BaseAdapter {
		/**
		 * The comment rows are built the same way as the payment rows, one inflated view per
		 * entry.
		 */
		private PendingComment[] mComments;

		PendingCommentAdapter(PendingComment[] comments) {
			mComments = comments;
		}

		public int getCount() {
			return mComments.length;
		}

		public Object getItem(int position) {
			return mComments[position];
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			final PendingComment comment = mComments[position];
			View view = LayoutInflater.from(PersonInformationCenterActivity.this).inflate(R.layout.pending_comment_item, null);
			((TextView) view.findViewById(R.id.uncomment_good_name)).setText(comment.getName());
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(PersonInformationCenterActivity.this, CommentActivity.class);
					// CommentActivity receives the product id, its order id and the comment type,
					// all taken from this PendingComment entry.
					intent.putExtra("productId", comment.getPid());
					intent.putExtra("orderId", comment.getOrderId());
					intent.putExtra("type", comment.getType());
					startActivity(intent);
				}
			});
			return view;
		}
	}
}

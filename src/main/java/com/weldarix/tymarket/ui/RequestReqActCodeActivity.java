/*
 * Collects a phone number or e-mail address, chosen by currentType, to apply for a reservation
 * code. The request is guarded by a four-character captcha that is generated and checked on the
 * device. initContent fills the activity title and description from intent extras, shows the first
 * captcha and sets currentType to phone. On OK, requestOrderConfirmation validates the input and
 * compares the captcha. Only after both pass does it show a progress dialog and send the request
 * under the index saved at registration. The reply goes through refreshData to mHandler, which
 * shows a success message or the message for the server's reason.
 */
package com.weldarix.tymarket.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.weldarix.tymarket.R;
import com.weldarix.tymarket.protocol.BaseProtocolModel;
import com.weldarix.tymarket.protocol.ErrorCode;
import com.weldarix.tymarket.protocol.IProtocolCallback;
import com.weldarix.tymarket.protocol.ProtocolManager;
import com.weldarix.tymarket.protocol.model.req.ProtocolRequestModel;
import com.weldarix.tymarket.protocol.model.rsp.ResultModel;
import com.weldarix.tymarket.util.DeviceUtil;

import java.util.Random;

public class RequestReqActCodeActivity extends BaseActivity implements
		IProtocolCallback, View.OnClickListener {

	/**
	 * Input modes. currentType selects which validator and which messages apply.
	 */
	private static final int TYPE_FP_PHONE = 1;// 通过手机号申请
	private static final int TYPE_FP_EMAIL = TYPE_FP_PHONE + 1;// 通过邮箱申请

	private EditText et_data;
	private ProgressDialog mProgressDialog;
	private ProtocolManager mManager;
	private int indexCode;

	// 用户验证功能
	private String checkCodeText;

	/**
	 * Holds 36 characters, letters then digits. getCheckCodeText indexes it with nextInt(36), so
	 * its length must stay 36.
	 */
	char[] codeSequence = { 'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J',
			'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W',
			'X', 'Y', 'Z', '0', '1', '2', '3', '4', '5', '6', '7', '8', '9' };

	private int currentType = TYPE_FP_PHONE;// 按手机还是E-mail的方式申请
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.btn_ok:
			// 申请预约码
			requestOrderConfirmation();
			break;
		case R.id.tv_check_code_text:
			((EditText) findViewById(R.id.et_check_code)).setText("");
			// Clears the previous entry so an answer typed for the old code is not compared
			// against the new one.
			checkCodeText = getCheckCodeText();
			TextView tvCheckCodeText = ((TextView) findViewById(R.id.tv_check_code_text));
			tvCheckCodeText.setText(checkCodeText);
			break;
		case R.id.top_back:
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			// Hides the soft keyboard before leaving the screen.
			imm.hideSoftInputFromWindow(et_data.getWindowToken(), 0);
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to come before setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.requestreqactcode);
		initContent();
		mManager = ProtocolManager.getInstance();
		// Registration needs mManager, so it follows the getInstance call.
		registerProtocolCallback();

		et_data = (EditText) findViewById(R.id.et_data);

	}

	private void initContent() {
		// The act_title and act_info extras from this intent fill the title and description views.
		Intent intent = getIntent();
		// 上边的backbtn
		Button topBack = (Button) findViewById(R.id.top_back);
		topBack.setOnClickListener(this);

		// 标题
		TextView topText = (TextView) findViewById(R.id.top_text);
		topText.setText("申请预约码");

		// 确认提交button
		Button btnEnter = (Button) findViewById(R.id.btn_ok);
		btnEnter.setOnClickListener(this);

		// Shows the first captcha and makes its text tappable for a new one.
		checkCodeText = getCheckCodeText();
		TextView tvCheckCodeText = ((TextView) findViewById(R.id.tv_check_code_text));
		tvCheckCodeText.setText(checkCodeText);

		tvCheckCodeText.setOnClickListener(this);

		// 活动标题
		TextView title = (TextView) findViewById(R.id.tv_title);
		title.setText(intent.getStringExtra("act_title") + "");

		// 活动内容介绍
		TextView info = (TextView) findViewById(R.id.tv_info);
		info.setText(intent.getStringExtra("act_info") + "");

		currentType = TYPE_FP_PHONE;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 反注册回调
		unRegisterProtocolCallback();
	}

	/**
	 * 注册消息回调
	 */
	private void registerProtocolCallback() {
		// The same 78 and the returned index must be passed to unRegisterProtocolCallback.
		indexCode = mManager.registerProtocolCallback(78, this);
	}

	/**
	 * 反注册回调
	 */
	private void unRegisterProtocolCallback() {
		mManager.unRegisterProtocolCallback(78, this, indexCode);
	}

	@Override
	public void refreshData(int protocolID, int status, BaseProtocolModel[] arrayObj,
			int index) {
		// With status 0, arrayObj[0] is read as the ResultModel. Any other status is forwarded
		// alone in msg.what.
		Message msg = new Message();
		msg.what = status;
		if (status == 0) {
			ResultModel resultMode = (ResultModel) arrayObj[0];
			msg.obj = resultMode;
		} else {
			msg.what = status;
		}
		mHandler.sendMessage(msg);
	}

	@Override
	public void refreshImage(int protocolID, int status, BaseProtocolModel[] arrayObj,
			int index) {
	}

	@Override
	public void notifyPush(int protocolID, int status, BaseProtocolModel[] arrayObj, int index) {
	}

	/**
	 * Created as a field of the activity, so it handles messages on that thread. Every branch
	 * dismisses the progress dialog first.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int status = msg.what;
			dismissProgressDialog();
			if (status == 0) {
				ResultModel model = (ResultModel) msg.obj;
				int result = model.getStatus();
				if (result == 0) {// 操作成功
					// On success, phone mode shows a dialog and e-mail mode shows a toast.
					if (currentType == TYPE_FP_PHONE) {
						tyShowDialog(getString(R.string.dialog_success_actcode));
					} else if (currentType == TYPE_FP_EMAIL) {
						showToast(R.string.message_email_success);
					}
				} else {
					int reason = model.getReason();
					// Reasons 99, 128 and 130 have their own messages. Every other reason falls
					// through to a generic failure toast.
					if (reason == 99) {
						showToast("服务器正在维护，请稍后再试");
					} else if (reason == 128) {
						tyShowDialog(getString(R.string.dialog_is_has_actcode));
					}else if (reason == 130) {
						tyShowDialog("无效手机号码");
					}  
					else {
						showToast("获取预约码失败，请稍后再试");
					}
				}
			} else {
				// A non-zero transport status is reported through ErrorCode.
				ErrorCode.dialogNetworkErrorCode(RequestReqActCodeActivity.this,
						status);
			}
		}
	};

	/**
	 * 申请预约码
	 */
	private void requestOrderConfirmation() {
		String data = et_data.getEditableText().toString();
		String checkCode = ((EditText) findViewById(R.id.et_check_code))
				.getEditableText().toString();

		// Turns the text black again once the user edits it after a failed validation below has
		// marked it red.
		et_data.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// 恢复输入框文字颜色
				et_data.setTextColor(Color.BLACK);
			}
		});
		// Empty input shows the current mode's missing-value message and stops before the captcha
		// check.
		if (TextUtils.isEmpty(data)) {
			if (currentType == TYPE_FP_PHONE) {
				showToast(R.string.message_phone_failed);
			} else if (currentType == TYPE_FP_EMAIL) {
				showToast(R.string.message_email_failed);
			}
			return;
		} else {
			// 判断手机号码或邮箱地址合法性
			if (currentType == TYPE_FP_PHONE) {
				// Invalid format marks the field red and focuses it, and no request is sent.
				if (!DeviceUtil.isPhoneNumber(data)) {
					showToast("无效的手机号码");
					et_data.setTextColor(Color.RED);
					et_data.requestFocus();
					return;
				}
			} else if (currentType == TYPE_FP_EMAIL) {
				if (!DeviceUtil.isMailAddress(data)) {
					showToast("邮箱地址不合法，如example@163.com");
					et_data.setTextColor(Color.RED);
					et_data.requestFocus();
					return;
				}
			}
		}
		// 校验验证码
		if (!checkCodeText.equalsIgnoreCase(checkCode.trim())) {
			showToast(R.string.message_check_code_failed);
			return;
		} else {
			// The progress dialog is shown only once all local checks have passed.
			showProgressDialog("正在申请，请稍后。");

			// 请求预约码注册预约码
			ProtocolRequestModel.RequestReqActCode request = ProtocolRequestModel
					.getInstance().new RequestReqActCode();
			// The input is sent through setTel whatever currentType is.
			request.setTel(data);
			mManager.request(request, 0, indexCode);
		}
	}

	/**
	 * Draws four characters independently and uniformly from codeSequence, so repeats are
	 * possible. For example, indices 0, 27, 35 and 2 give "A19C".
	 */
	private String getCheckCodeText() {
		StringBuffer sb = new StringBuffer();
		Random random = new Random();

		for (int i = 0; i < 4; i++) {
			int index = random.nextInt(36);
			sb.append(codeSequence[index]);
		}

		return sb.toString();
	}

	private void showProgressDialog(String msg) {
		// Built once and made non-cancelable while a request is pending.
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(this);
			mProgressDialog.setCancelable(false);
			mProgressDialog.setCanceledOnTouchOutside(false);
		}
		// A dialog that is already showing is dismissed and then reshown with the new message.
		if (mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
		mProgressDialog.setMessage(msg);
		mProgressDialog.show();
	}

	private void dismissProgressDialog() {
		// Nulls the field after dismissing so the next showProgressDialog builds a new dialog.
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}
}

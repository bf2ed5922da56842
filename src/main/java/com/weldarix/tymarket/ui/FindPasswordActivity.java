/*
 * Lets a user request a lost password by phone or by email. Two tabs share one input form, and a
 * locally generated four-character check code must be typed back. The account name plus the phone
 * number or email address is then sent through ProtocolManager under protocol id 9. currentType,
 * set by the tab listener, decides which input is validated, which way value is sent and which
 * messages are shown. refreshData turns each reply into a Message whose what is the error code,
 * and mHandler shows the outcome on the UI thread, closing the screen on success.
 */
package com.weldarix.tymarket.ui;

import android.app.ProgressDialog;
import android.app.TabActivity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.weldarix.tymarket.R;
import com.weldarix.tymarket.protocol.BaseProtocolModel;
import com.weldarix.tymarket.protocol.ErrorCode;
import com.weldarix.tymarket.protocol.IProtocolCallback;
import com.weldarix.tymarket.protocol.ProtocolManager;
import com.weldarix.tymarket.protocol.model.req.ProtocolRequestModel;
import com.weldarix.tymarket.protocol.model.rsp.ResultModel;
import com.weldarix.tymarket.util.DeviceUtil;

import java.util.Random;

/**
 * 找回密码页面
 * 
 */
public class FindPasswordActivity extends TabActivity implements
		IProtocolCallback, View.OnClickListener, TabHost.OnTabChangeListener {
	/**
	 * These values double as the request's way field, so the server receives 1 for phone and 2 for
	 * email.
	 */
	private static final int TYPE_FP_PHONE = 1;
	private static final int TYPE_FP_EMAIL = 2;
	private int indexCode;
	private String checkCodeText;
	/**
	 * 26 letters followed by 10 digits, 36 symbols, indexed by getCheckCodeText.
	 */
	char[] codeSequence = { 'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J',
			'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W',
			'X', 'Y', 'Z', '0', '1', '2', '3', '4', '5', '6', '7', '8', '9' };
	private int currentType = TYPE_FP_PHONE;
	/**
	 * Created on demand and dropped again on dismiss.
	 */
	private ProgressDialog mProgressDialog;
	private ProtocolManager mManager = ProtocolManager.getInstance();
	private EditText et_data;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.find_password_main_layout);
		initContent();
		// Registration happens before any request can be sent, giving indexCode its value.
		registerProtocolCallback();
		// 绑定对象
		et_data = (EditText) findViewById(R.id.et_data);

	}

	/**
	 * 初始化界面相关元素.
	 */
	private void initContent() {
		// 返回按钮
		Button top_back = (Button) findViewById(R.id.top_back);
		top_back.setOnClickListener(this);

		TextView top_text = (TextView) findViewById(R.id.top_text);
		top_text.setText(R.string.title_find_password);

		TabHost tabHost = getTabHost();
		// One factory, and so one inflated view, backs both tabs; switching tabs only relabels and
		// clears the shared fields in onTabChanged.
		TabHost.TabContentFactory tabPhoneView = new FindPasswordTabContentFactory(this);
		// Tab tags are the same strings as their labels, which onTabChanged compares against.
		TabHost.TabSpec tabPhone = tabHost.newTabSpec(
				getString(R.string.tab_fp_phone)).setIndicator(getString(R.string.tab_fp_phone)).setContent(tabPhoneView);
		TabHost.TabSpec tabEmail = tabHost.newTabSpec(
				getString(R.string.tab_fp_email)).setIndicator(getString(R.string.tab_fp_email)).setContent(tabPhoneView);
		tabHost.addTab(tabPhone);
		tabHost.addTab(tabEmail);
		tabHost.setOnTabChangedListener(this);
		tabHost.setCurrentTab(0);

		// 确定按钮单击事件监听
		Button btnEnter = (Button) findViewById(R.id.btn_ok);
		btnEnter.setOnClickListener(this);
		// 设置校验码内容
		checkCodeText = getCheckCodeText();
		TextView tvCheckCodeText = (TextView) findViewById(R.id.tv_check_code_text);
		tvCheckCodeText.setText(checkCodeText);
		tvCheckCodeText.setOnClickListener(this);
		currentType = TYPE_FP_PHONE;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unRegisterProtocolCallback();
	}

	/**
	 * 注册协议回调接口
	 * 
	 */
	private void registerProtocolCallback() {
		indexCode = mManager.registerProtocolCallback(
				9, this);
	}

	/**
	 * 取消注册协议回调接口
	 * 
	 */
	private void unRegisterProtocolCallback() {
		mManager.unRegisterProtocolCallback(9,
				this, indexCode);
	}

	@Override
	public void refreshData(int protocolId, int errorCode,
			BaseProtocolModel[] models, int requestCode) {
		Message msg = new Message();
		msg.what = errorCode;
		if (errorCode == 0) {
			// On success only the first model is read; a nonzero code passes through in what for
			// mHandler to report.
			ResultModel resultMode = (ResultModel) models[0];
			msg.obj = resultMode;
		} else {
			msg.what = errorCode;
		}
		mHandler.sendMessage(msg);
	}

	@Override
	public void refreshImage(int protocolId, int errorCode,
			BaseProtocolModel[] models, int requestCode) {

	}

	@Override
	public void notifyPush(int protocolId, int errorCode,
			BaseProtocolModel[] models, int requestCode) {

	}

	/**
	 * 控件单击事件监听
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_ok:
			requestFindPassword();
			break;
		case R.id.tv_check_code_text:
			EditText etCheckCode = (EditText) findViewById(R.id.et_check_code);
			// Tapping the code text discards the typed code and shows a new one.
			etCheckCode.setText("");
			checkCodeText = getCheckCodeText();
			TextView tvCheckCodeText = (TextView) findViewById(R.id.tv_check_code_text);
			tvCheckCodeText.setText(checkCodeText);
			break;
		case R.id.top_back:
			InputMethodManager mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			// Hides the soft keyboard before leaving.
			mInputMethodManager.hideSoftInputFromWindow(et_data.getWindowToken(), 0);
			finish();
			break;
		}
	}

	/**
	 * 请求找回密码接口
	 */
	@SuppressWarnings("deprecation")
	private void requestFindPassword() {
		EditText etName = (EditText) findViewById(R.id.et_name);
		String name = etName.getEditableText().toString();
		String data = et_data.getEditableText().toString();
		EditText etCheckCode = (EditText) findViewById(R.id.et_check_code);
		String checkCode = etCheckCode.getEditableText().toString();

		// 设置监听
		et_data.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			// 文本改变事件处理函数
			public void afterTextChanged(Editable s) {
				et_data.setTextColor(0xff000000);
			}
		});
		// Checks run in order: empty input, then format for the current type, then the check code.
		// A request is sent only when all three pass.
		if (TextUtils.isEmpty(data)) {
			if (currentType == TYPE_FP_PHONE) {
				Toast.makeText(this, R.string.message_phone_failed,
						Toast.LENGTH_LONG).show();
			} else if (currentType == TYPE_FP_EMAIL) {
				Toast.makeText(this, R.string.message_email_failed,
						Toast.LENGTH_LONG).show();
			}
		} else {
			if (currentType == TYPE_FP_PHONE) {
				if (!DeviceUtil.isPhoneNumber(data)) {
					Toast.makeText(this, "无效的手机号码", Toast.LENGTH_SHORT).show();
					et_data.setTextColor(0xFFFF0000);
					et_data.requestFocus();
					return;
				}
			} else if (currentType == TYPE_FP_EMAIL) {
				if (!DeviceUtil.isMailAddress(data)) {
					Toast.makeText(this, "邮箱地址不合法，如example@163.com", Toast.LENGTH_SHORT).show();
					et_data.setTextColor(0xFFFF0000);
					et_data.requestFocus();
					return;
				}
			}
			// The comparison ignores case and surrounding spaces, so " ab1z " matches "AB1Z".
			if (!checkCodeText.equalsIgnoreCase(checkCode.trim())) {
				Toast.makeText(this, R.string.message_check_code_failed,
						Toast.LENGTH_LONG).show();
			} else { // 发送请求至服务器
				// The progress dialog stays up until mHandler handles the reply.
				showProgressDialog(getString(R.string.message_wait_checking));
				ProtocolRequestModel.PasswordFetch passwordFetch = ProtocolRequestModel.getInstance().new PasswordFetch();
				passwordFetch.setWay(currentType);
				passwordFetch.setData(data);
				passwordFetch.setName(name);
				mManager.request(passwordFetch,
						0, indexCode);
			}
		}

	}

	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Zero means the request itself succeeded and msg.obj holds the ResultModel; any other
			// value goes to ErrorCode.dialogNetworkErrorCode.
			int errorCode = msg.what;
			dismissProgressDialog();
			if (errorCode == 0) {
				ResultModel resultModel = (ResultModel) msg.obj;
				int status = resultModel.getStatus();

				// Status 0 shows the phone or email success toast and closes the screen; otherwise
				// the reason code picks the message.
				if (status == 0) {
					if (currentType == TYPE_FP_PHONE) {
						Toast.makeText(FindPasswordActivity.this,
								R.string.message_phone_success,
								Toast.LENGTH_LONG).show();
					} else if (currentType == TYPE_FP_EMAIL) {
						Toast.makeText(FindPasswordActivity.this,
								R.string.message_email_success,
								Toast.LENGTH_LONG).show();
					}
					finish();
				} else {
					int reason = resultModel.getReason();
					
					// Reasons 119 and 99 each have one fixed message, 1190 has one per tab, and
					// any other reason falls back to the generic failure string.
					if (reason == 119) {
						Toast.makeText(FindPasswordActivity.this,
								"此用户不存在",
								Toast.LENGTH_LONG).show();	
					} else if (reason == 1190) {
						if (currentType == TYPE_FP_PHONE) {
							Toast.makeText(FindPasswordActivity.this,
									"号码没有激活，无法获取密码",
									Toast.LENGTH_LONG).show();
						} else if(currentType == TYPE_FP_EMAIL) {
							Toast.makeText(FindPasswordActivity.this,
									"邮箱没有激活，无法获取密码",
									Toast.LENGTH_LONG).show();
						}
					} else if(reason == 99){
						Toast.makeText(FindPasswordActivity.this.
								getApplicationContext(), "服务器正在维护，请稍后再试", 
								Toast.LENGTH_LONG).show();
					} else {
						Toast.makeText(FindPasswordActivity.this,
								R.string.message_find_password_failed,
								Toast.LENGTH_LONG).show();
					}
				}
			} else {
				ErrorCode.dialogNetworkErrorCode(FindPasswordActivity.this,
						errorCode);
			}
		}

	};

	public void onTabChanged(String tabId) {
		TextView tv = (TextView) findViewById(R.id.tv_data);
		EditText et = (EditText) findViewById(R.id.et_data);
		// The input is cleared because both tabs use the same field.
		et.setText("");
		// 修改输入框的类型
		if (getString(R.string.tab_fp_phone).equals(tabId)) {
			currentType = TYPE_FP_PHONE;
			tv.setText(R.string.telphone);
			et.setHint(R.string.hit_phone);
			et.setInputType(InputType.TYPE_CLASS_PHONE);
		} else if (getString(R.string.tab_fp_email).equals(tabId)) {
			currentType = TYPE_FP_EMAIL;
			tv.setText(R.string.email);
			et.setHint(R.string.hit_email);
			et.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		}
	}

	/**
	 * Inflates its view once and returns that same view for every tag.
	 */
	class FindPasswordTabContentFactory implements TabHost.TabContentFactory {
		private View tabView;

		public FindPasswordTabContentFactory(Context context) {
			tabView = LayoutInflater.from(context).inflate(
					R.layout.find_password_item_layout, null);
		}

		public View createTabContent(String tag) {
			return tabView;
		}
	}

	/**
	 * 得到校验码字符串
	 * 
	 * @return
	 */
	private String getCheckCodeText() {
		StringBuffer sb = new StringBuffer();
		Random random = new Random();
		// Four picks from nextInt(36), each an index from 0 to 35. For example, indexes 0, 27, 35
		// and 12 give "A19M", and 36^4 = 1,679,616 codes are possible.
		for (int i = 0; i < 4; i++) {
			int index = random.nextInt(36);
			sb.append(codeSequence[index]);
		}
		return sb.toString();
	}

	private void showProgressDialog(String msg) {
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(this);
			mProgressDialog.setCancelable(false);
			mProgressDialog.setCanceledOnTouchOutside(false);
		}
		// A visible dialog is dismissed before its message is changed and it is shown again.
		if (mProgressDialog.isShowing())
			mProgressDialog.dismiss();
		mProgressDialog.setMessage(msg);
		mProgressDialog.show();
	}

	private void dismissProgressDialog() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
			// Dropping the reference makes the next showProgressDialog build a new dialog.
			mProgressDialog = null;
		}
	}

}

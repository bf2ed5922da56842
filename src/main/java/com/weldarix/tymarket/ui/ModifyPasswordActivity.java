/*
 * Lets a signed-in user change their password, checking the three input fields locally before
 * sending one change request through the shared ProtocolManager under protocol id 100. The
 * activity registers itself as the protocol callback in onCreate, keeps the returned indexCode for
 * the request and for unregistering in onDestroy, and shows a progress dialog while the request is
 * pending. refreshData turns each reply into a Message for mHandler, and the handler closes the
 * progress tip and then shows an error dialog, a failure toast, or on success stores the returned
 * user id, broadcasts a user-info-edit action and finishes. The top bar offers back and a
 * shopping-cart shortcut with a count badge.
 */
package com.weldarix.tymarket.ui;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.weldarix.tymarket.R;
import com.weldarix.tymarket.db.OperationsManager;
import com.weldarix.tymarket.protocol.BaseProtocolModel;
import com.weldarix.tymarket.protocol.IProtocolCallback;
import com.weldarix.tymarket.protocol.ProtocolManager;
import com.weldarix.tymarket.protocol.model.req.ProtocolRequestModel;
import com.weldarix.tymarket.protocol.model.rsp.ResultModel;
import com.weldarix.tymarket.ui.wiget.DialogUtil;
import com.weldarix.tymarket.util.DES;

import java.security.NoSuchAlgorithmException;

public class ModifyPasswordActivity extends BaseActivity implements
		IProtocolCallback, OnClickListener {
	private ProtocolManager mManager = ProtocolManager.getInstance();
	private OperationsManager mOperationsManager = OperationsManager
			.getInstance();

	/**
	 * Handle returned by registerProtocolCallback; it must be passed with every request and to
	 * unRegisterProtocolCallback so replies and unregistration match this registration.
	 */
	private int indexCode;

	private EditText etOldPassword;
	private EditText etNewPassword;
	private EditText etNewPasswordConfirm;

	private RelativeLayout mTopBar;
	private Button mBack;
	private Button mPersonCart;
	private Button mPersonCartNums;

	private Button mModifyComplete;
	private DialogUtil mDialogUtil;

	/**
	 * Dialog id passed to showDialog after a request is sent and recognised in onCreateDialog.
	 */
	private final static int DIALOG_PROGRESS_DOING = 2;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.modify_password);
		// Registered before any request can be made, so indexCode is already valid when onClick
		// calls requestModifyPassword.
		registerProtocolCallback();
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshed on every resume, so the badge also reflects changes made on the cart screen; a
		// count of 3 shows "3", a count of 12 shows "9+", and zero hides the badge.
		if (OperationsManager.getInstance().getCartNum() > 0) {
			mPersonCartNums.setVisibility(View.VISIBLE);
			String strNum = OperationsManager.getInstance().getCartNum() + "";
			if (OperationsManager.getInstance().getCartNum() > 9) {
				strNum = "9+";
			}
			mPersonCartNums.setText(strNum + "");
		} else {
			mPersonCartNums.setVisibility(View.GONE);
		}
	}

	private void registerProtocolCallback() {
		indexCode = mManager.registerProtocolCallback(
				100, this);

	}

	private void unRegisterProtocolCallback() {
		mManager.unRegisterProtocolCallback(100, this,
				indexCode);
	}

	private void initView() {
		mTopBar = (RelativeLayout) findViewById(R.id.top_bar);
		mBack = (Button) mTopBar.findViewById(R.id.top_back);
		mBack.setOnClickListener(this);
		TextView title = (TextView) mTopBar.findViewById(R.id.top_text);
		title.setText(R.string.modify_password);

		mPersonCart = (Button) mTopBar.findViewById(R.id.top_cart);
		mPersonCart.setOnClickListener(this);
		mPersonCart.setVisibility(View.VISIBLE);
		mPersonCartNums = (Button) mTopBar.findViewById(R.id.top_cart_count);

		etOldPassword = (EditText) findViewById(R.id.old_password);
		etOldPassword.requestFocus();
		etNewPassword = (EditText) findViewById(R.id.new_password);
		etNewPasswordConfirm = (EditText) findViewById(R.id.confirm_new_password);

		mModifyComplete = (Button) findViewById(R.id.modify_complete);
		mModifyComplete.setOnClickListener(this);

		mDialogUtil = new DialogUtil(this);

		// Each watcher resets its field to black on any edit, undoing the red colour that the
		// check methods set on an invalid field.
		etOldPassword.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void afterTextChanged(Editable s) {
				etOldPassword.setTextColor(Color.BLACK);
			}
		});

		etNewPassword.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void afterTextChanged(Editable s) {
				etNewPassword.setTextColor(Color.BLACK);
			}
		});

		etNewPasswordConfirm.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void afterTextChanged(Editable s) {
				etNewPasswordConfirm.setTextColor(Color.BLACK);
			}
		});
	}

	private void requestModifyPassword() {
		ProtocolRequestModel.PasswordChange passwordChange = ProtocolRequestModel
				.getInstance().new PasswordChange();
		passwordChange.setUserid(OperationsManager.getInstance().getUserId());
		passwordChange.setOldpwd(etOldPassword.getText().toString());
		// The confirm field is sent as the new password; checkNewPassword has already required it
		// to equal the new-password field, so both hold the same text.
		passwordChange.setNewpwd(etNewPasswordConfirm.getText().toString());
		mManager.request(passwordChange, 0, indexCode);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unRegisterProtocolCallback();
	}

	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.modify_complete:
			// The && short-circuits, so the new-password checks and their toasts run only when the
			// old password passes, and the user sees at most one message per tap.
			if (checkOldPassword() && checkNewPassword()) {
				requestModifyPassword();
				// The request is issued before the dialog is shown; mHandler dismisses the
				// progress tip on every reply, success or error.
				showDialog(DIALOG_PROGRESS_DOING);
			}
			break;
		case R.id.top_back:
			finish();
			break;
		case R.id.top_cart:
			Intent intentShoppingCart = new Intent();
			intentShoppingCart.setClass(this, ShoppingCartActivity.class);
			startActivity(intentShoppingCart);
			break;
		default:
			break;
		}

	}

	private final static int resposeErrorWhat = 1;
	private final static int resposeNoErrorWhat = 2;

	/**
	 * Created while the activity is constructed, so handleMessage runs on the main thread and may
	 * touch views and show toasts even if refreshData is called from elsewhere.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			mDialogUtil.dismissProgressTip();
			if (msg.what == resposeErrorWhat) {
				tyShowDialog(msg.arg1);
			} else if (msg.what == resposeNoErrorWhat) {
				// msg.obj holds the models array that refreshData put there; anything other than
				// exactly one model is shown as a generic retry toast and logged.
				BaseProtocolModel[] mode = (BaseProtocolModel[]) msg.obj;
				if (mode.length == 1) { 
					ResultModel resultModel = (ResultModel) mode[0];
					switch (msg.arg1) {
						case 100:
							// Status 0 means success; the returned user id replaces the stored one
							// before the broadcast tells other screens that user info changed.
							if (resultModel.getStatus() == 0) {
								String userid = resultModel.getUserid();
								mOperationsManager.setUserId(userid);
								Toast.makeText(ModifyPasswordActivity.this, "密码修改成功", Toast.LENGTH_SHORT)
										.show();
								Intent intentModifySuccess = new Intent(
										"com.weldarix.tymarket.action.USER_INFO_EDIT");
								sendBroadcast(intentModifySuccess);
								finish();
							} else {
								// Reasons 109 and 99 each get their own toast; any other reason
								// gets a generic failure toast.
								if (resultModel.getReason() == 109) {
									Toast.makeText(ModifyPasswordActivity.this,
											"哎呀，当前密码不正确", Toast.LENGTH_SHORT).show();
								} else if(resultModel.getReason() == 99) {
									showToast("服务器正在维护，请稍后再试");
								}else{
									Toast.makeText(ModifyPasswordActivity.this,
											"操作失败，请稍后再试", Toast.LENGTH_SHORT).show();
								}
							}
							break;
						default:
							break;
					}
				} else {
					Toast.makeText(ModifyPasswordActivity.this, "出问题了，请重试", Toast.LENGTH_SHORT)
							.show();
					Log.e("pwdlog", "mode.length:" + mode.length);
				}
			}
		}
	};

	@Override
	public void refreshData(int protocolId, int errorCode,
			BaseProtocolModel[] models, int requestCode) {
		Message message = mHandler.obtainMessage();
		if (errorCode == 0) {
			if (models == null) {
				message.what = resposeErrorWhat;
				message.arg1 = 1;
				message.arg2 = protocolId;
				mHandler.sendMessage(message);
			} else {
				message.what = resposeNoErrorWhat;
				message.arg1 = protocolId;
				message.obj = models;
				mHandler.sendMessage(message);
			}
		} else {
			message.what = resposeErrorWhat;
			message.arg1 = errorCode;
			message.arg2 = protocolId;
			mHandler.sendMessage(message);
		}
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
	 * Checks in a fixed order and stops at the first failure: new password present, its length 6
	 * to 16, confirmation present, its length 6 to 16, both equal, and different from the old
	 * password. For example a 5-character new password turns red and gets a range toast before the
	 * confirmation is looked at.
	 */
	private boolean checkNewPassword() {
		boolean result = false;
		Editable oldText = etOldPassword.getText();
		Editable text = etNewPassword.getText();
		Editable retext = etNewPasswordConfirm.getText();
		String oldPassword = oldText.toString();
		String newPassword = text.toString();
		int len = text.length();
		int relen = retext.length();
		if (len == 0) {
			Toast.makeText(this, "请输入新密码", Toast.LENGTH_SHORT).show();
		} else if (len < 6 || len > 16) {
			etNewPassword.setTextColor(Color.RED);
			Toast.makeText(this, "密码不合法，应在6-16个字符之间", Toast.LENGTH_SHORT).show();
		} else {
			if (relen == 0) {
				Toast.makeText(this, "请输入确认密码", Toast.LENGTH_SHORT).show();
			} else if (relen < 6 || relen > 16) {
				etNewPasswordConfirm.setTextColor(Color.RED);
				Toast.makeText(this, "确认密码不合法，应在6-16个字符之间", Toast.LENGTH_SHORT).show();
			} else {
				if (!text.toString().equals(retext.toString())) {
					etNewPassword.setTextColor(Color.RED);
					etNewPasswordConfirm.setTextColor(Color.RED);
					Toast.makeText(this, "哎呀，新密码不一致", Toast.LENGTH_SHORT).show();
				} else {
					if (oldPassword.equals(newPassword)) {
						Toast.makeText(this, "新旧密码一致，请重新输入新密码！",
								Toast.LENGTH_SHORT).show();
					} else {
						result = true;
					}
				}
			}
		}
		return result;
	}

	/**
	 * Accepts a current password of 6 to 16 characters; an empty field only shows a toast, while
	 * an out-of-range length also turns the field red.
	 */
	private boolean checkOldPassword() {
		boolean result = false;
		Editable text = etOldPassword.getText();
		int len = text.length();
		if (len == 0) {
			Toast.makeText(this, "请输入当前密码", Toast.LENGTH_SHORT).show();
		} else if (len < 6 || len > 16) {
			etOldPassword.setTextColor(Color.RED);
			Toast.makeText(this, "密码不合法，应在6-16个字符之间", Toast.LENGTH_SHORT).show();
		} else {
			result = true;
		}
		return result;
	}

	/**
	 * Returns null when DES.getMD5 throws NoSuchAlgorithmException, after printing the stack
	 * trace.
	 */
	private String getMD5Password(String password) {
		String MD5Password = null;
		try {
			MD5Password = DES.getMD5(password);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return MD5Password;
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// A finishing activity gets no progress dialog built for it and falls back to the default
		// result.
		if (isFinishing())
			return super.onCreateDialog(id);
		if (id == DIALOG_PROGRESS_DOING) {
			return mDialogUtil.biuldProgressTip("提交修改中，请稍候...");
		}
		return super.onCreateDialog(id);
	}
}

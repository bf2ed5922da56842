/*
 * Lets a signed-in user edit their nickname, mobile number, email and portrait, and saves the
 * changes through the protocol layer. onCreate reads the current values from the launching intent,
 * and the check* methods decide whether the form is valid and whether anything differs from those
 * values. SaveModify sends protocol 8, and refreshData forwards each reply to mHandler, which runs
 * it on the thread that created the activity. When a new bitmap portrait is pending, a successful
 * protocol 8 reply starts a protocol 3 upload, and the activity only closes after that upload
 * succeeds.
 */
package com.weldarix.tymarket.ui;

import java.util.Arrays;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.weldarix.tymarket.R;
import com.weldarix.tymarket.TymarketConfig;
import com.weldarix.tymarket.db.OperationsManager;
import com.weldarix.tymarket.protocol.BaseProtocolModel;
import com.weldarix.tymarket.protocol.IProtocolCallback;
import com.weldarix.tymarket.protocol.ProtocolManager;
import com.weldarix.tymarket.protocol.model.req.ProtocolRequestModel;
import com.weldarix.tymarket.protocol.model.rsp.ResultModel;
import com.weldarix.tymarket.ui.wiget.DialogUtil;
import com.weldarix.tymarket.util.BitmapUtil;
import com.weldarix.tymarket.util.DeviceUtil;
import com.weldarix.tymarket.util.StringUtil;

public class EditPersonInfoActivity extends BaseActivity implements
		IProtocolCallback, View.OnClickListener{
	
	private static final String TAG = "EditPersonInfoActivity";
	/**
	 * Original values from the intent; the diff checks compare the edited fields against these.
	 */
	private String mName;
	private String mMobileNum;
	private String mEmailAddress;
	private String mPhotoPath;
	/**
	 * When false, the mobile-number row is made visible in initView.
	 */
	private boolean mIsActPhone;

	private RelativeLayout mTopBar;
	private Button mBack;
	private Button mEditComplete;
	private Button mPersonCart;
	private Button mPersonCartNums;
	private Button mModifyPassword;

	private EditText mETName;
	private EditText mETMobileNum;
	private EditText mETEmailAddress;
	private ImageView mIGPersonLogo;
	private AlertDialog.Builder mSaveModifyDialog;

	/**
	 * Chosen default-icon index, or -1 when no grid icon is pending; at most one of mIconIndex and
	 * mBitmap is set at a time.
	 */
	private int mIconIndex = -1;
	/**
	 * Portrait from the camera or the phone gallery that still has to be uploaded with protocol 3.
	 */
	private Bitmap mBitmap;

	private static final int REQUEST_USER_ICON = 5;
	private static final int DIALOG_PROGRESS_DOING = 2;

	private DialogUtil mDialogUtil;

	private ProtocolManager mManager = ProtocolManager.getInstance();
	private OperationsManager mOperationsManager = OperationsManager.getInstance();
	/**
	 * Tokens returned by registerProtocolCallback, passed with each request and again on
	 * unregister.
	 */
	private int indexCode_upload, indexCode_edit;
	private static final int resposeErrorWhat = 1;
	private static final int resposeNoErrorWhat = 2;
	/**
	 * Handles protocol replies on the activity's thread. The progress tip is dismissed first for
	 * every message, so it is shown again before the follow-up upload.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			mDialogUtil.dismissProgressTip();
			if (msg.what == resposeErrorWhat) {
				// For a success reply without models, arg1 is 1; otherwise it is the protocol
				// error code.
				tyShowDialog(msg.arg1);
			} else if (msg.what == resposeNoErrorWhat) {
				BaseProtocolModel[] mode = (BaseProtocolModel[]) msg.obj;
				if (mode.length != 1) {
					Toast.makeText(EditPersonInfoActivity.this, "出问题了，请重试",
							Toast.LENGTH_SHORT).show();
					Log.e("yuxin", "mode.length:" + mode.length);
				} else {
					ResultModel resultModel = (ResultModel) mode[0];
					switch (msg.arg1) {
					case 8:
						if (resultModel.getStatus() == 0) {
							// Protocol 8 succeeded: increment the shared refresh counter and store
							// the submitted field values locally.
							TymarketConfig.MARK_TYMARKET_PO_REFRESH++;
							String userid = resultModel.getUserid();
							mOperationsManager.setUserId(userid);
							mOperationsManager
									.setUserName(mETName.getText().toString());
							mOperationsManager.setPhoneNumber(mETMobileNum
									.getText().toString());
							mOperationsManager.setEmail(mETEmailAddress
									.getText().toString());
							// A pending bitmap sends the flow on to protocol 3, so finishing waits
							// for that reply.
							if (mBitmap != null) {
								showDialog(DIALOG_PROGRESS_DOING);
								requestUserPhoto(
										mOperationsManager
												.getUserId(),
										BitmapUtil.getInstance()
												.Bitmap2Bytes(mBitmap));
							} else {

								// A grid icon is stored as its index in string form, for example
								// "4", in place of an http path.
								if (mIconIndex > -1) {
									mOperationsManager
											.setUserPhotoHttpPath(String
													.valueOf(mIconIndex));
									BitmapUtil.getInstance().saveUserPhoto(
											mIconIndex);
								}

								Toast.makeText(EditPersonInfoActivity.this,
										"提交修改成功", Toast.LENGTH_SHORT).show();

								// 向其他Activity发送信息修改成功Broadcast
								Intent intentModifySuccess = new Intent(
										"com.weldarix.tymarket.action.USER_INFO_EDIT");
								sendBroadcast(intentModifySuccess);

								finish();
							}
						} else {
							// Reason codes 100 to 102 mark the conflicting field red, and the
							// field's TextWatcher turns it black again on the next edit.
							switch (resultModel.getReason()) {
							case 99:
								Toast.makeText(EditPersonInfoActivity.this,
										"服务器正在维护，请稍后再试", Toast.LENGTH_SHORT)
										.show();
								break;
							case 100:
								Toast.makeText(EditPersonInfoActivity.this,
										"此昵称已存在", Toast.LENGTH_SHORT).show();
								mETName.setTextColor(Color.RED);
								break;
							case 101:
								Toast.makeText(EditPersonInfoActivity.this,
										"此号码已存在", Toast.LENGTH_SHORT).show();
								mETMobileNum.setTextColor(Color.RED);
								break;
							case 102:
								Toast.makeText(EditPersonInfoActivity.this,
										"此邮箱已存在", Toast.LENGTH_SHORT).show();
								mETEmailAddress.setTextColor(Color.RED);
								break;
							default:
								Log.e("yuxin",
										"PROTOCOL_02_REGISTER errorCode:"
												+ msg.arg1);
								break;
							}
						}
						break;
					// Photo upload reply, sent only after a successful protocol 8 edit with a
					// bitmap pending.
					case 3:
						if (resultModel.getStatus() == 0) {
							// The server path from the upload reply becomes the stored photo path.
							mOperationsManager.setUserPhoto(mBitmap);
							mOperationsManager.setUserPhotoHttpPath(resultModel
									.getPath());
							Toast.makeText(EditPersonInfoActivity.this,
									"提交修改成功", Toast.LENGTH_SHORT).show();
							// 向其他Activity发送信息修改成功Broadcast
							Intent intentModifySuccess = new Intent(
									"com.weldarix.tymarket.action.USER_INFO_EDIT");
							sendBroadcast(intentModifySuccess);
							finish();
						} else {
							// The profile fields are already saved by this point, so a failed
							// upload only shows a toast and the activity stays open.
							if (resultModel.getReason() == 103) {
								Toast.makeText(
										EditPersonInfoActivity.this,
										"您设置的肖像没有上传成功，您可以从个人信息页重新设置",
										Toast.LENGTH_SHORT).show();
							}
						}
						break;
					}
				}
			}
		}
	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.edit_person_info);
		registerProtocolCallback();

		// Missing mobile or email extras become "", so an empty field counts as unchanged in
		// checkTelDiff and checkAddDiff.
		Bundle extras = getIntent().getExtras();
		mName = extras.getString("name");
		mMobileNum = extras.getString("moblieNum");
		if (mMobileNum == null)
			mMobileNum = "";
		mEmailAddress = extras.getString("emailAddress");
		if (mEmailAddress == null)
			mEmailAddress = "";
		mPhotoPath = extras.getString("photoPath");
		mIsActPhone = extras.getBoolean("isActPhone");
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 设置购物车数据
		int CartNums = mOperationsManager.getCartNum();
		// A cart count of 12, for example, shows as "9+"; a count of zero or less hides the badge.
		if (CartNums > 0) {
			mPersonCartNums.setVisibility(View.VISIBLE);
			String strNum = String.valueOf(CartNums);
			if (CartNums > 9) {
				strNum = "9+";
			}
			mPersonCartNums.setText(strNum);
		} else {
			mPersonCartNums.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters with the same tokens that were returned at registration in onCreate.
		unRegisterProtocolCallback();
	}

	/**
	 * Binds the views, fills the fields with the intent values and attaches click listeners;
	 * mDialogUtil is created here before any progress tip can be shown.
	 */
	private void initView() {
		
		mDialogUtil = new DialogUtil(this);

		mTopBar = (RelativeLayout) findViewById(R.id.top_bar);
		mBack = (Button) mTopBar.findViewById(R.id.top_back);
		mBack.setOnClickListener(this);
		((TextView) mTopBar.findViewById(R.id.top_text))
				.setText(R.string.edit_personal_detail);
		mPersonCart = (Button) mTopBar.findViewById(R.id.top_cart);
		mPersonCart.setOnClickListener(this);
		mPersonCart.setVisibility(View.VISIBLE);
		mPersonCartNums = (Button) mTopBar.findViewById(R.id.top_cart_count);

		mETName = (EditText) findViewById(R.id.edit_name);
		mETName.setText(mName);
		// Each field's watcher resets the text to black after any edit, clearing red marks from
		// local validation or a server reason.
		mETName.addTextChangedListener(new TextWatcher() {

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
				mETName.setTextColor(Color.BLACK);
			}
		});

		if (!mIsActPhone) {
			((RelativeLayout) findViewById(R.id.edit_mobilearea))
					.setVisibility(View.VISIBLE);
		}
		mETMobileNum = (EditText) findViewById(R.id.edit_mobile_num);
		mETMobileNum.setText(mMobileNum);
		mETMobileNum.addTextChangedListener(new TextWatcher() {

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
				mETMobileNum.setTextColor(Color.BLACK);
			}
		});

		mETEmailAddress = (EditText) findViewById(R.id.edit_email_address);
		mETEmailAddress.setText(mEmailAddress);
		mETEmailAddress.addTextChangedListener(new TextWatcher() {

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
				mETEmailAddress.setTextColor(Color.BLACK);
			}
		});

		mIGPersonLogo = (ImageView) findViewById(R.id.name_logo);
		// Shows the locally stored portrait, which checkPhotoDiff also uses as the baseline for a
		// new bitmap.
		mIGPersonLogo.setImageBitmap(mOperationsManager.getUserPhoto());
		mIGPersonLogo.setOnClickListener(this);

		mEditComplete = (Button) findViewById(R.id.edit_complete);
		mEditComplete.setOnClickListener(this);

		mModifyPassword = (Button) findViewById(R.id.modify_password);
		mModifyPassword.setOnClickListener(this);
	}

	// 3: 用户照片上传, 8: 用户详细信息编辑
	private void registerProtocolCallback() {
		// Registered in onCreate before any request is sent, so the replies to both protocols
		// reach refreshData.
		indexCode_upload = mManager
				.registerProtocolCallback(
						3, this);
		indexCode_edit = mManager.registerProtocolCallback(
				8, this);
	}

	private void unRegisterProtocolCallback() {
		mManager.unRegisterProtocolCallback(
				3, this, indexCode_upload);
		mManager.unRegisterProtocolCallback(
				8, this,
				indexCode_edit);
	}

	/**
	 * Only protocols 3 and 8 are handled. An error code goes out as resposeErrorWhat; a success
	 * with null models also goes out as an error, with arg1 set to 1; otherwise the models travel
	 * in msg.obj.
	 */
	@Override
	public void refreshData(int protocolId, int errorCode,
			BaseProtocolModel[] models, int requestCode) {
		if (protocolId == 3
				|| protocolId == 8) {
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
	}

	@Override
	public void refreshImage(int protocolId, int errorCode,
			BaseProtocolModel[] models, int requestCode) {

	}

	@Override
	public void notifyPush(int protocolId, int errorCode,
			BaseProtocolModel[] models, int requestCode) {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.name_logo:
			Intent iconIntent = new Intent(this,UserPhotoSelectActivity.class);
			startActivityForResult(iconIntent, REQUEST_USER_ICON);
			break;
			
		// Validation runs first and shows its own toast; a valid form with no changes gets a
		// separate notice and is not submitted.
		case R.id.edit_complete:
			if (checkRegisterInfo()) {
				if (!checkModifyInfoDiff()) {
					Toast.makeText(this, "您输入的信息没有任何改变，请重新输入!",
							Toast.LENGTH_SHORT).show();
				} else {
					SaveModify();
				}
			}
			break;

		// With unsaved changes, the save dialog decides whether the activity closes.
		case R.id.top_back:
			if (checkModifyInfoDiff()) {
				createSaveModifyDialog();
			} else {
				finish();
			}
			break;

		case R.id.top_cart:
			Intent intentShoppingCart = new Intent();
			intentShoppingCart.setClass(EditPersonInfoActivity.this,
					ShoppingCartActivity.class);
			startActivity(intentShoppingCart);
			break;

		case R.id.modify_password:
			Intent intentModifyPwActivity = new Intent(
					EditPersonInfoActivity.this, ModifyPasswordActivity.class);
			startActivity(intentModifyPwActivity);
			break;

		default:
			break;
		}
	}

	/**
	 * 请求用户详细信息编辑，异步回调协议8
	 * 
	 * @param userid
	 * @param name
	 * @param pid
	 * @param tel
	 * @param mail
	 */
	private void requestUserEditInfo(String userid, String name, String pid,
			String tel, String mail) {
		ProtocolRequestModel.UserInfoDetailEdit userEditInfo = ProtocolRequestModel
				.getInstance().new UserInfoDetailEdit();
		userEditInfo.setUserid(OperationsManager.getInstance().getUserId());
		userEditInfo.setName(name);
		userEditInfo.setId(pid);
		userEditInfo.setTel(tel);
		userEditInfo.setMail(mail);
		mManager.request(userEditInfo, 0, indexCode_edit);
	}

	/**
	 * 请求用户照片上传，异步回调协议3
	 * 
	 * @param userid
	 * @param photo
	 */
	private void requestUserPhoto(String userid, byte[] photo) {
		ProtocolRequestModel.UserPhoto userPhoto = ProtocolRequestModel
				.getInstance().new UserPhoto();
		userPhoto.setUserid(userid);
		userPhoto.setPhoto(photo);
		mManager.request(userPhoto, 0, indexCode_upload);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A picker closed without a result intent leaves the current selection unchanged.
		if (data == null)
			return;
		switch (requestCode) {
		case REQUEST_USER_ICON:
			switch (resultCode) {
			// Camera and phone results deliver a bitmap and clear any default-icon choice. A grid
			// pick delivers a default-icon index and drops the bitmap, so only one of the two is
			// ever pending.
			case UserPhotoSelectActivity.RESULT_CAMERA_ICON:
				Bitmap bitmap = (Bitmap) data.getParcelableExtra("data");
				mIGPersonLogo.setImageBitmap(bitmap);
				mIconIndex = -1;
				mBitmap = bitmap;
				break;
			case UserPhotoSelectActivity.RESULT_SELECT_USER_ICON:
				// Choosing the same index again does nothing, so the displayed icon is not
				// reloaded.
				int index = data.getIntExtra("default_icon", 0);
				if(mIconIndex!=index){
					bitmap = BitmapUtil.getInstance().loadPhotoBitmap(index);
					mIGPersonLogo.setImageBitmap(bitmap);
					mIconIndex = index;
					mBitmap = null;					
				}
				break;
			case UserPhotoSelectActivity.RESULT_PHOTO_ICON:
				bitmap = (Bitmap) data.getParcelableExtra("data");
				mIGPersonLogo.setImageBitmap(bitmap);
				mIconIndex = -1;
				mBitmap = bitmap;
				break;
			}
			break;
		}
	}

	/**
	 * The name is checked first, so an invalid name stops validation before the phone and email
	 * checks run.
	 */
	private boolean checkRegisterInfo() {
		return checkName() && checkTelAndMail();
	}

	/**
	 * True when any of the name, photo, mobile or email differs from the values the activity
	 * started with.
	 */
	private boolean checkModifyInfoDiff() {
		return checkNameDiff() || checkPhotoDiff() || checkTelDiff()
				|| checkAddDiff();
	}

	private boolean checkName() {
		String name = mETName.getText().toString();
		int len = StringUtil.getCharsLen(name);
		// An empty name gets its own prompt. Lengths outside 4 to 30 by StringUtil.getCharsLen
		// turn the field red.
		if (len == 0) {
			Toast.makeText(EditPersonInfoActivity.this, "请输入昵称",
					Toast.LENGTH_SHORT).show();
		} else if (len < 4 || len > 30) {
			mETName.setTextColor(Color.RED);
			Toast.makeText(EditPersonInfoActivity.this, "昵称不合法，应在4-30个字符之间",
					Toast.LENGTH_SHORT).show();
		} else {
			return true;
		}
		return false;
	}

	private boolean checkTelAndMail() {
		CharSequence textPhoneNum = mETMobileNum.getText();
		CharSequence textEmail = mETEmailAddress.getText();
		int lenPhoneNum = textPhoneNum.length();
		int lenEmail = textEmail.length();

		// At least one contact field is required. The phone number is checked before the email, so
		// only the first invalid field is reported and marked red.
		if (lenPhoneNum == 0 && lenEmail == 0) {
			Toast.makeText(this, "手机号码和邮箱至少填写一个", Toast.LENGTH_SHORT).show();
		} else if (lenPhoneNum > 0
				&& !DeviceUtil.isPhoneNumber(textPhoneNum.toString())) {
			Toast.makeText(this, "无效的手机号码", Toast.LENGTH_SHORT).show();
			mETMobileNum.setTextColor(Color.RED);
		} else if (lenEmail > 0
				&& !DeviceUtil.isMailAddress(textEmail.toString())) {
			Toast.makeText(EditPersonInfoActivity.this, "邮箱地址不合法，如example@163.com",
					Toast.LENGTH_SHORT).show();
			mETEmailAddress.setTextColor(Color.RED);
		} else {
			return true;
		}
		return false;
	}

	/**
	 * Cases: with no bitmap and no icon index, the result is false. With index 3, a path of "3"
	 * gives false, while "5" or an "http:" path gives true. Any exception, such as a path that is
	 * not a number, also counts as a change. For a bitmap, a non-http path is always a change;
	 * otherwise its encoded bytes are compared with the stored portrait's bytes.
	 */
	private boolean checkPhotoDiff() {
		if(mBitmap==null){
			if(mIconIndex!=-1){
				try {
					if (mPhotoPath.startsWith("http:")) {
						return true;
					} else {
						int i = Integer.valueOf(mPhotoPath).intValue();
						if (i != mIconIndex) {
							return true;
						}
					}					
				} catch (Exception e) {
					Log.e(TAG, "checkPhotoDiff, e="+e.toString());
					return true;
				}
			}
		}else {
			if(mPhotoPath!=null&&!mPhotoPath.startsWith("http:")){
				return true;
			}else {
				byte[] bitmapByte =BitmapUtil.getInstance().Bitmap2Bytes(
						mOperationsManager.getUserPhoto());
				byte[] bmByte = BitmapUtil.getInstance().Bitmap2Bytes(mBitmap);
				if (!Arrays.equals(bitmapByte, bmByte)){
					return true;
				}					
			}
		}
		return false;
	}

	private boolean checkNameDiff() {
		String nickname = mETName.getText().toString();
		if (!nickname.equals(mName)) {
			return true;
		} else {
			return false;
		}
	}

	private boolean checkTelDiff() {
		String tel = mETMobileNum.getText().toString();
		if (!tel.equals(mMobileNum)) {
			return true;
		} else {
			return false;
		}
	}

	private boolean checkAddDiff() {
		String address = mETEmailAddress.getText().toString();
		if (!address.equals(mEmailAddress)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * No dialog is built while the activity is finishing; the only dialog built here is the
	 * progress tip used during submission.
	 */
	protected Dialog onCreateDialog(int id) {
		if (isFinishing()) {
			return super.onCreateDialog(id);
		}
		switch (id) {
		case DIALOG_PROGRESS_DOING:
			return mDialogUtil.biuldProgressTip("提交修改中，请稍候...");
		}
		return super.onCreateDialog(id);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Only the back key is intercepted, and only when there are unsaved changes; otherwise
			// the default handling finishes the activity.
			if (checkModifyInfoDiff()) {
				createSaveModifyDialog();
				// 由对话框决定是否退出
				return true;
			}
			break;
		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void createSaveModifyDialog() {
		mSaveModifyDialog = new AlertDialog.Builder(this);
		mSaveModifyDialog.setTitle(R.string.if_save_modify);
		// Saving re-runs validation first; if it fails, the dialog closes and the activity stays
		// open with the error toast shown.
		mSaveModifyDialog.setPositiveButton(R.string.save_complete,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (checkRegisterInfo()) {
							SaveModify();
						}
					}
				});

		mSaveModifyDialog.setNegativeButton(R.string.save_cancel,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Discards the edits and closes without sending any request.
						finish();
					}
				});
		mSaveModifyDialog.create().show();
	}

	/**
	 * Sends the stored path when the photo is unchanged, otherwise the icon index as text. For a
	 * pending bitmap this index is -1, and the bitmap itself is uploaded after protocol 8
	 * succeeds.
	 */
	private void SaveModify() {
		showDialog(DIALOG_PROGRESS_DOING);
		String userid = OperationsManager.getInstance().getUserId();
		String pohotoId;
		if (!checkPhotoDiff()) {
			pohotoId = mPhotoPath;
		} else {
			pohotoId = String.valueOf(mIconIndex);
		}
		requestUserEditInfo(userid, mETName.getText().toString(),
				pohotoId, mETMobileNum.getText().toString(),
				mETEmailAddress.getText().toString());
	}
}

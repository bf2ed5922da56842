/*
 * Runs account sign-up: it checks the form, sends a register request, and then, once the server
 * answers, may upload a chosen photo and move locally cached cart items to the new account before
 * showing a success dialog. Server replies reach the IProtocolCallback methods, which pack them
 * into Messages for mHandler; mHandler picks the next request from the protocol id in arg1. The
 * order is register (2), then photo upload (3) only when a camera or gallery bitmap was picked,
 * then cart add (35) only when the local cart is non-empty. Each step shows the success dialog
 * when no further step follows it. Callbacks are registered in onCreate, before any request can be
 * sent, and unregistered in onDestroy.
 */
package com.weldarix.tymarket.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.weldarix.tymarket.R;
import com.weldarix.tymarket.db.OperationsManager;
import com.weldarix.tymarket.db.OperationsManager.LocalCartInfo;
import com.weldarix.tymarket.protocol.BaseProtocolModel;
import com.weldarix.tymarket.protocol.IProtocolCallback;
import com.weldarix.tymarket.protocol.ProtocolManager;
import com.weldarix.tymarket.protocol.model.element.ShoppingCartProduct;
import com.weldarix.tymarket.protocol.model.req.ProtocolRequestModel;
import com.weldarix.tymarket.protocol.model.req.ProtocolRequestModel.ShoppingCartAdd;
import com.weldarix.tymarket.protocol.model.req.ProtocolRequestModel.UserPhoto;
import com.weldarix.tymarket.protocol.model.req.ProtocolRequestModel.UserRegister;
import com.weldarix.tymarket.protocol.model.rsp.ResultModel;
import com.weldarix.tymarket.ui.wiget.DialogUtil;
import com.weldarix.tymarket.util.BitmapUtil;
import com.weldarix.tymarket.util.DeviceUtil;
import com.weldarix.tymarket.util.LogUtil;
import com.weldarix.tymarket.util.StringUtil;

import java.util.ArrayList;

/**
 * Activity that both shows the form and receives protocol replies as its own callback; getBitmap,
 * showToast and tyShowDialog are not defined here and come from BitmapCatchActivity or its
 * ancestors.
 */
public class RegisterActivity extends BitmapCatchActivity implements IProtocolCallback {
	private static final String TAG = "RegisterActivity";
	
	public static final String EXTRA_ACCOUNT = "regist_acc";	//注册成功，返回的结果中账号的标志
	public static final String EXTRA_PASSWORD = "regist_pass";	//注册成功，返回的结果中密码的标志

	/**
	 * HTML for a red asterisk, put in front of required field labels and rendered by Html.fromHtml
	 * in init; the phone label gets none, matching checkTel, which accepts an empty phone.
	 */
	public final String STAR = "<font color=\"#ff0000\">*</font>";
	
	
	/**
	 * Both success-dialog buttons and the activation dialog return this code; only the activation
	 * dialog attaches EXTRA_ACCOUNT and EXTRA_PASSWORD.
	 */
	public static final int RESULT_ACTIVE_DATA = 10;	//注册成功，返回的结果码 
	/**
	 * Ids handed to showDialog and resolved in onCreateDialog; the managed-dialog mechanism builds
	 * each one once and reuses it.
	 */
	private static final int DIALOG_REGISTER_SUCCEED = 1;
	private static final int DIALOG_PROGRESS_DOING = 2;
	private static final int DIALOG_REGISTER_ACTMAIL = 3;
	private static final int REQUEST_USER_ICON = 5;

	/**
	 * What codes for mHandler: error messages carry the error code in arg1 and the protocol id in
	 * arg2, while success messages carry the protocol id in arg1 and the model array in obj.
	 */
	private static final int resposeErrorWhat = 1;
	private static final int resposeNoErrorWhat = 2;
	/**
	 * -1 means the avatar is the bitmap in mBitmap; 0 or more is an index into mThumbIds. An int
	 * field starts at 0, so a user who never opens the picker registers with index 0, and that
	 * default picture is saved after success.
	 */
	private int mIconIndex;
	
	/**
	 * Non-null only while a camera or gallery photo is chosen; picking a default icon clears it.
	 * Its presence decides whether a photo upload follows registration.
	 */
	private Bitmap mBitmap;
	private int[] mThumbIds = BitmapUtil.getInstance().defaultPhotoTable;	//系统默认头像
	
	private TextView mTopTitle, mProtocolsText;
	private Button mTopBack, mTopCart, mRegistComplete, mOldUser;
	private EditText mEmail, mPassword, mRepassword, mPhoneNum, mNickName;
	private ImageView mIcon;
	private CheckBox mCheck;
	private DialogUtil mDialogUtil;
	/**
	 * Handles returned by ProtocolManager at registration, passed with each request and again when
	 * unregistering.
	 */
	private int indexCode_reg,indexCode_upload,indexCode_add;
	

	private ProtocolManager mManager = ProtocolManager.getInstance();
	private OperationsManager mOperationsManager = OperationsManager.getInstance();
	
	/**
	 * Built with the no-argument constructor, so it runs on the looper of the thread that created
	 * the activity; refreshData posts here so replies are handled on that looper whatever thread
	 * delivers them.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// 关闭dialog
			mDialogUtil.dismissProgressTip();
			// The progress tip is closed before any branch runs, so each chained step that sends
			// another request reopens it with showDialog.
			if (msg.what == resposeErrorWhat) {
				tyShowDialog(msg.arg1, false);
			} else if (msg.what == resposeNoErrorWhat) {
				BaseProtocolModel[] mode = (BaseProtocolModel[]) msg.obj;
				// Each handled protocol expects exactly one result model; any other count stops
				// the chain with a retry toast and leaves the user on the form.
				if (mode.length != 1) {
					showToast("出问题了，请重试");
					LogUtil.e("yuxin", "mode.length:"+mode.length);
					return;
				}
				switch (msg.arg1) {
				case 2:	//注册
					ResultModel resultModel = (ResultModel) mode[0];
					if (resultModel.getStatus() == 0) { // 注册成功(下面需要判断有没有上传用户头像，有的话上传用户头像)
						String userid = resultModel.getUserid();
						LogUtil.i("yuxin", "userid:" + userid);
						// The account values are stored before any follow-up request, so the photo
						// upload and cart add can read the user id back from OperationsManager.
						mOperationsManager.setUserId(userid);
						mOperationsManager.setUserRed(String.valueOf(resultModel.getRed()));
						mOperationsManager.setTodoNum(resultModel.getTodo());
						mOperationsManager.setUserName(resultModel.getName());
						
						// Read here so the branch without a photo can decide whether a cart sync
						// is needed.
						ArrayList<LocalCartInfo> localCartInfoList = mOperationsManager.getLocalCartInfo();
						LogUtil.i("yuxin", "mBitmap:"+(mBitmap==null?false:true));
						if (mBitmap != null) {
							//上传用户头像
							showDialog(DIALOG_PROGRESS_DOING);
							requestUserPhoto(userid,BitmapUtil.getInstance().Bitmap2Bytes(mBitmap));
						}else {
							// mIconIndex is -1 only when a bitmap was chosen, so in this branch it
							// is a default picture's index, and that index itself is stored as the
							// photo path.
							if (mIconIndex > -1) {
								mOperationsManager.setUserPhotoHttpPath(String.valueOf(mIconIndex));
								BitmapUtil.getInstance().saveUserPhoto(mIconIndex);
							}
							//是否有本地的缓存购物车数据
							if (localCartInfoList != null && localCartInfoList.size() > 0) {
								showDialog(DIALOG_PROGRESS_DOING);
								// Each cached cart entry is copied into a request element at the
								// same position; the array is sized from the list, so index never
								// passes its end.
								int index = 0;
								ShoppingCartProduct[] shoppingCartProduct = new ShoppingCartProduct[localCartInfoList.size()];
								for (LocalCartInfo localCartInfo : localCartInfoList) {
									shoppingCartProduct[index] = new ShoppingCartProduct();
									shoppingCartProduct[index].setPid(localCartInfo.productId);
									shoppingCartProduct[index].setType(localCartInfo.type);
									shoppingCartProduct[index].setAttr1(localCartInfo.attrid1);
									shoppingCartProduct[index].setAttr2(localCartInfo.attrid2);
									shoppingCartProduct[index].setSum(localCartInfo.sum);
									index++;
								}
								requestShoppingCartAdd(userid, shoppingCartProduct);
							}else {
								//注册成功提示
								registSucceedPocess();
							}
						}
					}else {
						// Each reason code marks the matching field red; the TextWatchers in init
						// turn it black again as soon as the user edits it. The chain stops here
						// without the success dialog.
						int errorCode = resultModel.getReason();
						switch (errorCode) {
						case 99:
							showToast("服务器正在维护,请稍后再试");
							break;
						case 100:
							showToast("此名字太受欢迎，已经被人抢了哦");
							mNickName.setTextColor(Color.RED);
							break;
						case 101:
							showToast("此手机号已经用过了");
							mPhoneNum.setTextColor(Color.RED);
							break;
						case 102:
							showToast("此邮箱已经用过了");
							mEmail.setTextColor(Color.RED);
							break;
						default:
							showToast("服务器未知异常");
							LogUtil.e("yuxin", "PROTOCOL_02_REGISTER errorCode:"+resultModel.getReason());
							break;
						}
					}
					break;
				case 3://头像上传成功与否
					ResultModel resultModel2 = (ResultModel) mode[0];
					// The uploaded bitmap and the path returned by the server are both stored for
					// the new user before the cart step.
					if (resultModel2.getStatus() == 0) {
						mOperationsManager.setUserPhoto(mBitmap);
						mOperationsManager.setUserPhotoHttpPath(resultModel2.getPath());
						
						//是否有本地的缓存购物车数据
						ArrayList<LocalCartInfo> localCartInfoList = mOperationsManager.getLocalCartInfo();
						if (localCartInfoList != null && localCartInfoList.size() > 0) {
							showDialog(DIALOG_PROGRESS_DOING);
							int index = 0;
							ShoppingCartProduct[] shoppingCartProduct = new ShoppingCartProduct[localCartInfoList.size()];
							for (LocalCartInfo localCartInfo : localCartInfoList) {
								shoppingCartProduct[index] = new ShoppingCartProduct();
								shoppingCartProduct[index].setPid(localCartInfo.productId);
								shoppingCartProduct[index].setType(localCartInfo.type);
								shoppingCartProduct[index].setAttr1(localCartInfo.attrid1);
								shoppingCartProduct[index].setAttr2(localCartInfo.attrid2);
								shoppingCartProduct[index].setSum(localCartInfo.sum);
								index++;
							}
							requestShoppingCartAdd(mOperationsManager.getUserId(), shoppingCartProduct);
						}else {
							//注册成功提示
							registSucceedPocess();
						}
					}else {
						// A failed upload still ends registration: the success dialog is shown
						// straight away, and this branch does not send the cached cart.
						int errorCode = resultModel2.getReason();
						if (errorCode== 103) {
							showToast("您设置的肖像没有上传成功，您可以从个人信息页重新设置");
						}else {
							LogUtil.e("yuxin", "PROTOCOL_03_UPLOAD_PHOTO errorCode:"+resultModel2.getReason());
						}
						//注册成功提示
						registSucceedPocess();
					}
					break;
				case 35:	//购物车添加
					ResultModel resultModel3 = (ResultModel) mode[0];
					if (resultModel3.getStatus() == 0) {
						// The local cart is cleared whether or not the server accepted it; a
						// negative cart count from the server leaves the stored count unchanged.
						mOperationsManager.delAllCart();
						if (resultModel3.getCardnum() >= 0) {
							mOperationsManager.setCartNum(resultModel3.getCardnum());
						}
					}else{
						mOperationsManager.delAllCart();
						if (resultModel3.getCardnum() >= 0) {
							mOperationsManager.setCartNum(resultModel3.getCardnum());
						}
						
						int errorCode = resultModel3.getReason();
						if (errorCode== 103) {
							showToast("本地购物车未上传");
						}else if (errorCode== 125) {
							showToast("购物车上传失败，一些商品已超过购买限制");
						}else {
							LogUtil.e("yuxin", "PROTOCOL_03_UPLOAD_PHOTO errorCode:"+resultModel3.getReason());
						}
					}
					//注册成功提示
					registSucceedPocess();
					break;

				default:
					break;
				}
			}
		}
	};
	
	/**
	 * Must run before any request, because every request passes one of these handles; onCreate
	 * calls it before init wires up the buttons.
	 */
	private void registerProtocolCallback(){
		indexCode_reg = mManager.registerProtocolCallback(2, this);
		indexCode_upload = mManager.registerProtocolCallback(3, this);
		indexCode_add = mManager.registerProtocolCallback(35, this);
	}
	
	/**
	 * Uses the same protocol ids and handles as registerProtocolCallback so each listener is
	 * removed.
	 */
	private void unRegisterProtocolCallback(){
		mManager.unRegisterProtocolCallback(2, this, indexCode_reg);
		mManager.unRegisterProtocolCallback(3, this, indexCode_upload);
		mManager.unRegisterProtocolCallback(35,this, indexCode_add);
	}

	/**
	 * 用户注册请求
	 * @param name	姓名/昵称
	 * @param password	密码
	 * @param pic	头像
	 * @param tel	电话
	 * @param mail	邮箱
	 */
	private void requestUserRegister(String name, String password, int pic, String tel, String mail) {
		LogUtil.e("yuxin", "name:"+name+" pid:"+pic+" tel:"+tel+" mail:"+mail);
		UserRegister user = ProtocolRequestModel.getInstance().new UserRegister();
		user.setName(name);
		user.setPassword(password);
		// The picture index is sent as a string id; for a camera or gallery photo this is "-1",
		// and the bitmap follows in a separate upload.
		user.setId(String.valueOf(pic));
		user.setTel(tel);
		user.setMail(mail);
		
		mManager.request(user, 0, indexCode_reg);
	}
	
	/**
	 * 用户上传头像
	 */
	private void requestUserPhoto(String userid, byte[] photoStr) {
		UserPhoto userPhoto = ProtocolRequestModel.getInstance().new UserPhoto();
		userPhoto.setUserid(userid);
		// The bytes come from BitmapUtil.Bitmap2Bytes applied to mBitmap in the handler.
		userPhoto.setPhoto(photoStr);
		
		mManager.request(userPhoto, 0, indexCode_upload);
	}
	
	/**
	 *  购物车添加	
	 *  备注: 把本地购物车内的商品添加到个人购物车
	 */
	private void requestShoppingCartAdd(String userid, ShoppingCartProduct[] data) {
		ShoppingCartAdd  shoppingCartAdd = ProtocolRequestModel.getInstance().new ShoppingCartAdd();
		shoppingCartAdd.setUserid(userid);
		shoppingCartAdd.setData(data);
		
		mManager.request(shoppingCartAdd, 0, indexCode_add);
		
	}

	@Override
	public void refreshData(int protocolId, int errorCode,
			BaseProtocolModel[] resultModels, int userCode) {
		LogUtil.e("yuxin", "refreshData protocolId:"+protocolId);
		// Only the three protocols registered in registerProtocolCallback are forwarded; replies
		// for any other id are dropped.
		if (protocolId == 2 || protocolId == 3 || protocolId == 35) {
			Message message = mHandler.obtainMessage();
			if (errorCode == 0) {
				// A success code with no models is turned into an error with code 1, so the
				// handler takes the error path instead of reading a null array.
				if (resultModels==null) {
					LogUtil.e("RegisterActivity", "refreshData models == null");
					message.what = resposeErrorWhat;
					message.arg1 = 1;
					message.arg2 = protocolId;
					mHandler.sendMessage(message);
				}else {
					message.what = resposeNoErrorWhat;
					message.arg1 = protocolId;
					message.obj = resultModels;
					mHandler.sendMessage(message);
				}
			}else {
				// A non-zero error code goes through the handler to tyShowDialog; arg2 holds the
				// protocol id, but the handler does not read it.
				message.what = resposeErrorWhat;
				message.arg1 = errorCode;
				message.arg2 = protocolId;
				mHandler.sendMessage(message);
			}
		}
	}

	@Override
	public void refreshImage(int protocolId, int errorCode,
			BaseProtocolModel[] resultModels, int userCode) {
		// Required by IProtocolCallback; image and push callbacks only log in this activity.
		LogUtil.e("yuxin", "refreshImage protocolId:"+protocolId);
	}

	@Override
	public void notifyPush(int protocolId, int errorCode,
			BaseProtocolModel[] resultModels, int userCode) {
		LogUtil.e("yuxin", "notifyPush protocolId:"+protocolId);
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Android requires requestWindowFeature before setContentView and throws if it comes
		// after.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.regsiter);
		registerProtocolCallback();
		init();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// After this, replies that arrive later no longer reach this activity or its handler.
		unRegisterProtocolCallback();
	}
	
	protected Dialog onCreateDialog(int id) {
		// While finishing, no dialog is built; the base implementation, which returns null,
		// handles the id instead.
		if (isFinishing()) {
			return super.onCreateDialog(id);
		}else if (id == DIALOG_REGISTER_SUCCEED) {
			return registerSucceedDialog();
		} else if (id == DIALOG_PROGRESS_DOING) {
			return mDialogUtil.biuldProgressTip("注册中，请稍候...");
		} else if (id == DIALOG_REGISTER_ACTMAIL) {
			return registerActDialog();
		}else {
			return super.onCreateDialog(id);
		}
	}

	private View.OnClickListener myOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.top_back:
				finish();
				break;
			case R.id.regist_user_icon:
				// The picker's answer comes back in onActivityResult under REQUEST_USER_ICON.
				Intent iconIntent = new Intent(RegisterActivity.this, UserPhotoSelectActivity.class);
				startActivityForResult(iconIntent, REQUEST_USER_ICON);
				break;
			case R.id.protocols_Text:
				Intent protocolIntent = new Intent(RegisterActivity.this, UserAgreement.class);
				startActivity(protocolIntent);
				break;
			case R.id.regist_complete:
				// On failure the check has already shown a toast and moved focus, so nothing more
				// is done here.
				if (checkRegisterInfo()) {
					showDialog(DIALOG_PROGRESS_DOING);
					// Fields are sent as typed; the phone may be empty because checkTel accepts
					// that.
					requestUserRegister(mNickName.getText().toString(), mPassword.getText().toString(),
							mIconIndex, mPhoneNum.getText().toString(), mEmail.getText().toString());
				}
				break;
			case R.id.regist_old_user:
				finish();
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Finds the views in the layout, adds red-star labels to required fields, and attaches
	 * TextWatchers that reset a field's colour to black after any edit, undoing red marks set by
	 * validation or by server errors.
	 */
	public void init() {
		mDialogUtil = new DialogUtil(this);
		mTopBack = (Button) findViewById(R.id.top_back);
		mTopBack.setOnClickListener(myOnClickListener);
		mTopTitle = (TextView) findViewById(R.id.top_text);
		mTopTitle.setText(R.string.regist);
		mTopCart = (Button) findViewById(R.id.top_cart);
		// INVISIBLE hides the cart button but keeps its layout space.
		mTopCart.setVisibility(View.INVISIBLE);
		
		TextView regist_email = (TextView) findViewById(R.id.regist_email);
		regist_email.setText(Html.fromHtml(STAR+getString(R.string.email)));
		mEmail = (EditText) findViewById(R.id.regist_email_address);
		mEmail.addTextChangedListener(new TextWatcher() {			
			public void onTextChanged(CharSequence s, int start, int before, int count) {}			
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}			
			public void afterTextChanged(Editable s) {
				mEmail.setTextColor(Color.BLACK);
			}
		});
		
		TextView regist_pass = (TextView) findViewById(R.id.regist_pass);
		regist_pass.setText(Html.fromHtml(STAR+getString(R.string.necessary_pass)));
		mPassword = (EditText) findViewById(R.id.regist_password);
		mPassword.addTextChangedListener(new TextWatcher() {			
			public void onTextChanged(CharSequence s, int start, int before, int count) {}			
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}			
			public void afterTextChanged(Editable s) {
				mPassword.setTextColor(Color.BLACK);
			}
		});
		
		TextView regist_repass = (TextView) findViewById(R.id.regist_repass);
		regist_repass.setText(Html.fromHtml(STAR+getString(R.string.necessary_repass)));
		mRepassword = (EditText) findViewById(R.id.regist_repassword);
		mRepassword.addTextChangedListener(new TextWatcher() {			
			public void onTextChanged(CharSequence s, int start, int before, int count) {}			
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}			
			public void afterTextChanged(Editable s) {
				mRepassword.setTextColor(Color.BLACK);
			}
		});
		mPhoneNum = (EditText) findViewById(R.id.regist_phone_num);
		mPhoneNum.addTextChangedListener(new TextWatcher() {			
			public void onTextChanged(CharSequence s, int start, int before, int count) {}			
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}			
			public void afterTextChanged(Editable s) {
				mPhoneNum.setTextColor(Color.BLACK);
			}
		});
		
		TextView regist_name = (TextView) findViewById(R.id.regist_name);
		regist_name.setText(Html.fromHtml(STAR+getString(R.string.necessary_name)));
		mNickName = (EditText) findViewById(R.id.regist_username);
		mNickName.addTextChangedListener(new TextWatcher() {			
			public void onTextChanged(CharSequence s, int start, int before, int count) {}			
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}			
			public void afterTextChanged(Editable s) {
				mNickName.setTextColor(Color.BLACK);
			}
		});
		
		mIcon = (ImageView) findViewById(R.id.regist_user_icon);
		mIcon.setOnClickListener(myOnClickListener);
		
		
		mCheck = (CheckBox) findViewById(R.id.regist_agree);
		// Starts checked, so the agreement test in checkRegisterInfo passes unless the user
		// unticks it.
		mCheck.setChecked(true);
		mProtocolsText = (TextView) findViewById(R.id.protocols_Text);
		// setFlags replaces all paint flags with underline only, rather than adding to the
		// existing ones.
		mProtocolsText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		mProtocolsText.setOnClickListener(myOnClickListener);
		
		mRegistComplete = (Button) findViewById(R.id.regist_complete);
		mRegistComplete.setOnClickListener(myOnClickListener);
		
		mOldUser = (Button) findViewById(R.id.regist_old_user);
		mOldUser.setOnClickListener(myOnClickListener);
	}
	
	/**
	 * Success dialog that cannot be cancelled; both buttons close the activity with
	 * RESULT_ACTIVE_DATA, and the negative one first opens AddressListActivity with flag 2.
	 */
	private Dialog registerSucceedDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.regist_red3);
		builder.setTitle(R.string.regist_sucess).setCancelable(false);
		builder.setPositiveButton(R.string.goon_shopping,new DialogInterface.OnClickListener() {			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				setResult(RESULT_ACTIVE_DATA);
				finish();
			}
		});
		
		builder.setNegativeButton(R.string.add_address,new DialogInterface.OnClickListener() {			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(RegisterActivity.this, AddressListActivity.class);
				intent.putExtra("flag", 2);
				startActivity(intent);
				setResult(RESULT_ACTIVE_DATA);
				finish();
			}
		});
		return builder.create();
	}
	
	/**
	 * Email activation dialog: the positive button returns the typed email and password in the
	 * result Intent, while cancel only closes the dialog and leaves the form open.
	 */
	private Dialog registerActDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.regist_actmailinfo);
		builder.setTitle(R.string.regist).setCancelable(false);
		builder.setPositiveButton(R.string.actalready,new DialogInterface.OnClickListener() {			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent data = new Intent();
				data.putExtra(EXTRA_ACCOUNT, mEmail.getText().toString());
				data.putExtra(EXTRA_PASSWORD, mPassword.getText().toString());
				setResult(RESULT_ACTIVE_DATA, data);
				finish();
			}
		}).setNegativeButton(R.string.cancel,new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
			}
		});
		return builder.create();
	}
	
	/**
	 * Checks run in the order mail, name, password, phone, agreement and stop at the first
	 * failure, so only one toast appears at a time.
	 */
	private boolean checkRegisterInfo() {
		if (!checkMail())
			return false;
		if (!checkName())
			return false;
		if (!checkPassword())
			return false;
		if (!checkTel())
			return false;
		if (mCheck.isChecked()){
			return true;
		}else {
			showToast("请确认用户协议");
			return false;
		}
	}
	
	/**
	 * Always passes; only the server checks the nickname and rejects a taken one with reason 100.
	 */
	private boolean checkName(){
		return true;
	}

	private boolean checkPassword() {
		String text = mPassword.getText().toString();
		String retext = mRepassword.getText().toString();
		// Both length bounds are inclusive: if StringUtil.getCharsLen gives 5 the password is
		// rejected, 6 or 16 pass, and 17 is rejected.
		int textLen = StringUtil.getCharsLen(text);
		int retextLen = StringUtil.getCharsLen(retext);
		if (textLen ==0) {
			showToast("请输入注册密码");
			mPassword.requestFocus();
		}else if (textLen<6 || textLen>16) {
			mPassword.setTextColor(Color.RED);
			showToast("密码不合法，应在6-16个字符之间");
			mPassword.requestFocus();
		}else {
			if (retextLen==0) {
				showToast("请输入确认密码");
				mRepassword.requestFocus();
			}else if (retextLen<6 || retextLen>16) {
				mRepassword.setTextColor(Color.RED);
				showToast("确认密码不合法，应在6-16个字符之间");
				mRepassword.requestFocus();
			}else if (!text.toString().equals(retext.toString())) {
				mRepassword.setTextColor(Color.RED);
				showToast("密码不一致，请检查");
				mRepassword.requestFocus();
			}else {
				return true;
			}
		}
		return false;
	}

	private boolean checkMail() {
		CharSequence textEmail = mEmail.getText();
		int lenEmail = textEmail.length();
		// Empty is tested before format, so a blank field gets the entry prompt rather than the
		// invalid-address message.
		if (lenEmail <= 0) {
			showToast("请输入您的邮箱");
			mEmail.requestFocus();
		}else if (!DeviceUtil.isMailAddress(textEmail.toString())) {
			showToast("邮箱地址不合法(example@163.com)");
			mEmail.setTextColor(Color.RED);
			mEmail.requestFocus();
		}else {
			return true;
		}
		return false;
	}
	
	private boolean checkTel() {
		CharSequence textPhoneNum = mPhoneNum.getText();
		int lenPhoneNum = textPhoneNum.length();
		// The phone is optional: an empty field passes, and a non-empty one must satisfy
		// DeviceUtil.isPhoneNumber.
		if (lenPhoneNum > 0) {
			if (!DeviceUtil.isPhoneNumber(textPhoneNum.toString())) {
				showToast("无效的手机号码");
				mPhoneNum.setTextColor(Color.RED);
				mPhoneNum.requestFocus();
			}else {
				return true;
			}
		}else {
			return true;
		}
		return false;
	}

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQUEST_USER_ICON:	//用户选择头像
			// Without a result Intent the current avatar stays as it is.
			if (data != null) {
				switch (resultCode) {
				// Camera and phone results both return a picked bitmap in the "data" extra. A
				// custom photo clears the default index to -1.
				case UserPhotoSelectActivity.RESULT_CAMERA_ICON:
					Bitmap bmp = data.getParcelableExtra("data");
					mBitmap = getBitmap(bmp);
					mIcon.setImageBitmap(mBitmap);
					mIconIndex = -1;
					break;
				case UserPhotoSelectActivity.RESULT_PHOTO_ICON:
					Bitmap bmp2 = data.getParcelableExtra("data");
					mBitmap = getBitmap(bmp2);
					mIcon.setImageBitmap(mBitmap);
					mIconIndex = -1;
					break;
				case UserPhotoSelectActivity.RESULT_SELECT_USER_ICON://默认图
					// The extra defaults to 0 when missing, which picks the first default picture;
					// choosing the current index again does nothing, so the same bitmap is not
					// loaded twice.
					int index = data.getIntExtra("default_icon", 0);
					if (mIconIndex != index) {
						Bitmap bm = getBitmap(mThumbIds[index], this);
						mIcon.setImageBitmap(bm);
						mIconIndex = index;
						// Clearing mBitmap means the handler sends no photo upload after
						// registration.
						mBitmap = null;
					}
					break;

				default:
					break;
				}
			}
			break;

		default:
			break;
		}
	}
	
	/** 注册成功之后的提示*/
	private void registSucceedPocess(){
		showDialog(DIALOG_REGISTER_SUCCEED);
	}
	
	/** 注册后需要邮件激活的提示*/
	@SuppressWarnings("unused")
	private void registNeedActMailPocess(){
		// Shows the activation dialog, whose positive button returns the credentials in the result
		// Intent.
		showDialog(DIALOG_REGISTER_ACTMAIL);
	}
}

/*
 * Runs the login screen: it checks the typed account and password, sends a login request and turns
 * the server's answers into session data, a cart upload and a final success dialog. Responses
 * reach refreshData and refreshImage, which wrap them in Messages for mHandler, so all result
 * handling and UI updates happen in handleMessage. The login answer and the portrait image arrive
 * separately, and the cart upload, when needed, is one more round trip. mIsLoadedFinishMark
 * collects one bit per finished step, and only when both bits are set is the success dialog shown.
 * Callbacks are registered in onCreate before any request can be sent and unregistered in
 * onDestroy.
 */
package com.weldarix.tymarket.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.weldarix.tymarket.R;
import com.weldarix.tymarket.db.OperationsManager;
import com.weldarix.tymarket.db.OperationsManager.LocalCartInfo;
import com.weldarix.tymarket.protocol.BaseProtocolModel;
import com.weldarix.tymarket.protocol.IProtocolCallback;
import com.weldarix.tymarket.protocol.ProtocolManager;
import com.weldarix.tymarket.protocol.model.element.ShoppingCartProduct;
import com.weldarix.tymarket.protocol.model.req.ProtocolRequestModel;
import com.weldarix.tymarket.protocol.model.rsp.LoginResultModel;
import com.weldarix.tymarket.protocol.model.rsp.ResultModel;
import com.weldarix.tymarket.ui.wiget.DialogUtil;
import com.weldarix.tymarket.util.BitmapUtil;
import com.weldarix.tymarket.util.DeviceUtil;
import com.weldarix.tymarket.util.LogUtil;

import java.util.ArrayList;

/**登录界面
 */
public class LoginActivity extends BaseActivity implements IProtocolCallback {
	private static final String TAG = "LoginActivity";
	
	/** 启动LoginActivity时的参数名 */
	public static final String EXTRA_FLAG = "Login_Flag";
	/** 启动LoginActivity的参数之一：在登录页面完成上传购物车操作*/ 
	public static final String EXTRA_FLAG_SELFPROCESS = "selfprocess";
	/**
	 * Result extra holding uploadCartSuccess, returned to the launcher only when it started this
	 * screen with EXTRA_FLAG set to EXTRA_FLAG_SELFPROCESS.
	 */
	public static final String EXTRA_UPLOAD_CART_SUCCESS = "upload_cart_success";
	
	/** LoginActivity跳转到注册页面，需要使用这个requestCode */
	private static final int REQUEST_REGISTER = 1;
	
	/**REFRESH_DATA 等于1  */
	private static final int REFRESH_DATA = 1;
	/**REFRESH_IMAGE 等于2 */
	private static final int REFRESH_IMAGE = 2;
	
	/**
	 * Bit flags ORed into mIsLoadedFinishMark: portrait gives 1, cart gives 2, and both together
	 * give 3, which is the value that triggers the success dialog.
	 */
	private static final int portraitFinishMark = 1;	///< 标志头像载入完成
	private static final int cartFinishMark = 2;		///< 标志购物车上传完成
	/** 私有 成员变量 购物车上传完成 和 头像加载完成标志 */
	private int mIsLoadedFinishMark;	

	/**协议管理类 实例*/
	private ProtocolManager mManager = ProtocolManager.getInstance();
	
	/**数据管理类 实例*/
	private OperationsManager mOperationsManager = OperationsManager.getInstance();
	
	/** 输入框内的用户名 */
	private EditText mUserName;
	/** 输入框内的密码 */
	private EditText mPassword;

	/** 登录按钮  */
	private Button mLogin;
	/** 忘记密码按钮  */
	private TextView mForgetPass;
	/** 注册按钮  */
	private Button mRegist;
	
	/** 界面头部标题 */
	private TextView mTopTitle;
	/**
	 * Top back button; its click simply finishes the activity.
	 */
	private Button mTopBack;
	/**私有成员变量 购物车按钮，并隐藏*/
	private Button mTopCart;	

	/**私有 成员变量 ，登录本页面标志  */
	private String mFlag;
	/**私有 成员变量 上传购物车成功*/
	private boolean uploadCartSuccess = false;

	/**
	 * Dialog ids for showDialog and onCreateDialog; they are separate from REFRESH_DATA and
	 * REFRESH_IMAGE even where the numbers match.
	 */
	private static final int DIALOG_PROGRESS_DOING = 2;	///< 进度显示中
	private static final int DIALOG_LOGIN_SUCCEED = 1;  ///< 登录对话框
	/**私有 成员对象 进度条对话框 */
	private DialogUtil mDialogUtil;
	
	
	/**
	 * Message.what codes for mHandler. On error, arg1 holds the error code (or 1) and arg2 the
	 * protocol id. On success, arg1 holds the protocol id and arg2 holds REFRESH_DATA or
	 * REFRESH_IMAGE.
	 */
	private static final int resposeErrorWhat = 1;	///< 与服务器通讯，出现异常
	private static final int resposeNoErrorWhat = 2;	///< 与服务器通讯，没有出现异常
	
	/** 登录协议的回调索引*/
	private int indexCode_login;	
	/** 加入购物车协议的回调索引*/
	private int indexCode_shoppingCart;	

	

	
	/** 注册登录和加入购物车协议的回调 **/
	private void registerProtocolCallback() {
		// The returned indexes are kept because the same values must be passed back on
		// unregistration. Protocol 6 is login and 35 is cart add.
		indexCode_login = mManager.registerProtocolCallback(6, this);
		indexCode_shoppingCart = mManager.registerProtocolCallback(35, this);
	}
	
	/** 注销登录和加入购物车协议的回调  **/
	private void unRegisterProtocolCallback() {
		// Must use the indexes stored at registration so only this activity's callbacks are
		// removed.
		mManager.unRegisterProtocolCallback(6, this, indexCode_login);
		mManager.unRegisterProtocolCallback(35, this, indexCode_shoppingCart);
	}
	
	/**
	 * 登录协议 执行登录操作
	 * @param account 用户账号
	 * @param password 用户密码
	 */
	private void requestLogin(String account, String password) {	
		// Only the account is logged, never the password.
		LogUtil.i(TAG, "account:" + account);
		ProtocolRequestModel.Login login = ProtocolRequestModel.getInstance().new Login();
		login.setAccount(account);
		login.setPassword(password);
		// The request code is 0; replies are told apart by protocol id, not by request code.
		mManager.request(login, 0, indexCode_login);
	}
	
	/**
	 * 上传购物车,发送给服务器   执行登录  成功时执行的动作
	 * @param userid 用户ID
	 * @param shoppingCartProduct 用户的购物车商品信息
	 */
	private void requestShoppingCartAdd(String userid, ShoppingCartProduct[] shoppingCartProduct) {	
	    // All local cart items go to the server in a single request tagged with the cart callback
	    // index.
	    ProtocolRequestModel.ShoppingCartAdd shoppingCartAdd = ProtocolRequestModel.getInstance().new ShoppingCartAdd();	
        shoppingCartAdd.setUserid(userid);
        shoppingCartAdd.setData(shoppingCartProduct);
		mManager.request(shoppingCartAdd, 0, indexCode_shoppingCart);
	}
	
	@Override
	public void refreshData(int protocolId, int errorCode, BaseProtocolModel[] models, int requestCode) {
		// Only login and cart replies are handled; the result is handed to mHandler so UI work
		// runs on the handler's thread instead of the callback thread.
		if (protocolId == 6 || protocolId == 35) {
			Message msg = mHandler.obtainMessage();	
			/** 控制码正确 */
			if (errorCode == 0) {				
				// A zero error code with no models is treated as a failure, and 1 is passed on as
				// the error code.
				if (models == null) {
					LogUtil.e(TAG, "refreshData models == null");
					msg.what = resposeErrorWhat;
					msg.arg1 = 1;
					msg.arg2 = protocolId;
					mHandler.sendMessage(msg);
				} else {
					msg.what = resposeNoErrorWhat;
					msg.arg1 = protocolId;
					msg.arg2 = REFRESH_DATA;
					msg.obj = models;
					mHandler.sendMessage(msg);
				}
			} else {
				msg.what = resposeErrorWhat;
				msg.arg1 = errorCode;
				msg.arg2 = protocolId;
				mHandler.sendMessage(msg);
			}
		}
	}

	@Override
	public void refreshImage(int protocolId, int errorCode, BaseProtocolModel[] models, int requestCode) {
		// Only the login protocol delivers an image, the user portrait, marked REFRESH_IMAGE so
		// the handler can tell it from the data reply.
		if (protocolId == 6) {	
			Message msg = mHandler.obtainMessage();
			if (errorCode == 0) {
				if (models == null) {
					msg.what = resposeErrorWhat;
					msg.arg1 = 1;
					msg.arg2 = protocolId;
					mHandler.sendMessage(msg);
				} else {
					msg.what = resposeNoErrorWhat;
					msg.arg1 = protocolId;
					msg.arg2 = REFRESH_IMAGE;
					msg.obj = models;
					mHandler.sendMessage(msg);
				}
			} else {
				msg.what = resposeErrorWhat;
				msg.arg1 = errorCode;
				msg.arg2 = protocolId;
				mHandler.sendMessage(msg);
			}
		}
	}

	/**
	 * Push notifications are ignored on this screen.
	 */
	@Override
	public void notifyPush(int protocolId, int errorCode, BaseProtocolModel[] models, int requestCode) {
		
	}
	
	/** Handler类*/
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			
			super.handleMessage(msg);
			
			if(msg.what == resposeErrorWhat){
				
				mDialogUtil.dismissProgressTip();
				// The error code, or 1 for an empty reply, goes to the inherited tyShowDialog.
				tyShowDialog(msg.arg1, false);
				
			} else if(msg.what == resposeNoErrorWhat){
				
				BaseProtocolModel[] mode =  (BaseProtocolModel[]) msg.obj;
				
				// Each reply must carry exactly one model. Otherwise no flag is set, so this
				// attempt never reaches the success dialog.
				if (mode.length != 1) {
					
					mDialogUtil.dismissProgressTip();
					Toast.makeText(LoginActivity.this, "出问题了，请重试", Toast.LENGTH_SHORT).show();
					
					LogUtil.e(TAG, "mode.length:" + mode.length);					
				} else {
					
					switch (msg.arg1) {
					case 6:
						
						LoginResultModel loginResultModel = (LoginResultModel) mode[0];
						
						if (msg.arg2 == REFRESH_DATA) {
							// Status 0 means the login was accepted; any other status is explained
							// by getReason() below.
							if (loginResultModel.getStatus() == 0) {
								
								String userid = loginResultModel.getUserid();

								// The session is stored in OperationsManager before the cart
								// upload so that later screens see the logged-in user.
								mOperationsManager.setUserId(userid);
								mOperationsManager.setUserRed(String.valueOf(loginResultModel.getRed()));
								mOperationsManager.setCartNum(loginResultModel.getCardnum());	// 购物车
								mOperationsManager.setTodoNum(loginResultModel.getTodo());	// 待办事项数
								mOperationsManager.setUserName(loginResultModel.getName());
								
								// 判断本地购物车列表是否有商品
								ArrayList<LocalCartInfo> localCartInfoList = mOperationsManager.getLocalCartInfo();
								// With a non-empty local cart, the cart bit waits for the protocol
								// 35 reply. With an empty or null cart, the bit is set at once, so
								// only the portrait is still pending.
								if (localCartInfoList != null && localCartInfoList.size() > 0) {
									// 上传购物车到服务器
									showDialog(DIALOG_PROGRESS_DOING);
									
									// Each LocalCartInfo becomes one ShoppingCartProduct at the
									// same position; for example, 3 local items give an array of
									// length 3, indexed 0 to 2 by j.
									ShoppingCartProduct[] shoppingCartProduct = new ShoppingCartProduct[localCartInfoList.size()];
									int j = 0;
									for (LocalCartInfo localCartInfo : localCartInfoList) {
										shoppingCartProduct[j] = new ShoppingCartProduct();
										shoppingCartProduct[j].setPid(localCartInfo.productId);
										shoppingCartProduct[j].setType(localCartInfo.type);
										shoppingCartProduct[j].setAttr1(localCartInfo.attrid1);
										shoppingCartProduct[j].setAttr2(localCartInfo.attrid2);
										shoppingCartProduct[j].setSum(localCartInfo.sum);
										j++;
									}
									
									requestShoppingCartAdd(userid, shoppingCartProduct);
								} else {
									mIsLoadedFinishMark |= cartFinishMark;
								}
							} else {
								mDialogUtil.dismissProgressTip();
								// Known reason codes get a specific message, and any other code
								// gets a generic one. No flag is set, so the dialog cannot appear.
								switch (loginResultModel.getReason()) {
								case 104:
									Toast.makeText(LoginActivity.this, "无此用户名或您还未激活此用户名", Toast.LENGTH_SHORT).show();
									break;
								case 105:
									Toast.makeText(LoginActivity.this, "密码错误，请重试", Toast.LENGTH_SHORT).show();
									break;
								case 1041:
									Toast.makeText(LoginActivity.this, "您的手机未激活，请使用邮箱登录", Toast.LENGTH_SHORT).show();
									break;
								case 1040:
									Toast.makeText(LoginActivity.this, "您的账号已被冻结", Toast.LENGTH_SHORT).show();
									break;
								case 99:
									Toast.makeText(LoginActivity.this, "服务器正在维护，请稍后再试", Toast.LENGTH_SHORT).show();
									break;
								default:
									Toast.makeText(LoginActivity.this, "登录失败，请稍后再试", Toast.LENGTH_SHORT).show();
									LogUtil.e(TAG, "PROTOCOL_06_LOGIN errorCode:" + msg.arg1);
									break;
								}
							}
						} else if (msg.arg2 == REFRESH_IMAGE) {
							// Portrait step: the bitmap is loaded from the image id and stored
							// with its HTTP path, then the portrait bit is set.
							Bitmap userPhoto = null;
							userPhoto = BitmapUtil.getInstance().loadBitmap(loginResultModel.getImgId());
							mOperationsManager.setUserPhoto(userPhoto);
							mOperationsManager.setUserPhotoHttpPath(loginResultModel.getPath());	// 用户头像http路径
							mIsLoadedFinishMark |= portraitFinishMark;
						}
						// Checked after both the data branch and the image branch, so the replies
						// may arrive in either order. For example, an empty cart sets 2 on the
						// data reply, and the image reply then adds 1, giving 3.
						if (mIsLoadedFinishMark == (portraitFinishMark | cartFinishMark)) {
							mDialogUtil.dismissProgressTip();
							loginSucceedPocess();
						}
						break;
					case 35: 					
						// The cart bit is set whatever the status, so a failed upload still ends
						// the login. The local cart is cleared in every case, and the server's
						// cart count replaces the local one.
						ResultModel resultModel = (ResultModel) mode[0];
						mIsLoadedFinishMark |= cartFinishMark;
						mOperationsManager.delAllCart();
						mOperationsManager.setCartNum(resultModel.getCardnum());
						// uploadCartSuccess is what the launcher later receives under
						// EXTRA_UPLOAD_CART_SUCCESS.
						if (resultModel.getStatus() == 0) {
							uploadCartSuccess = true;
						} else {
							uploadCartSuccess = false;
							if (resultModel.getReason() == 103) {
								Toast.makeText(LoginActivity.this, "本地购物车未上传", Toast.LENGTH_SHORT).show();
							} else if(resultModel.getReason() == 110) {
								Toast.makeText(LoginActivity.this, "添加到个人购物车失败,购买数量大于此刻的库存数", Toast.LENGTH_SHORT).show();
							} else if(resultModel.getReason() == 111) {
								Toast.makeText(LoginActivity.this, "添加到购物车失败,该商品已经下架", Toast.LENGTH_SHORT).show();
							} else if(resultModel.getReason() == 125) {
								Toast.makeText(LoginActivity.this, "购物车上传失败，一些商品已超过购买限制", Toast.LENGTH_SHORT).show();
							} else {
								LogUtil.e(TAG, "PROTOCOL_03_UPLOAD_PHOTO errorCode:" + msg.arg1);
							}
						}
						// Same completion test as in the login branch; whichever of the portrait
						// or cart replies comes last shows the dialog.
						if (mIsLoadedFinishMark == (portraitFinishMark | cartFinishMark)) {
							mDialogUtil.dismissProgressTip();
							loginSucceedPocess();
						}
						break;
					default:
						break;
					}
				}
			}
		};
	};
	
	/** 初始化界面，注册协议回调并读取启动参数**/
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires the window feature to be requested before setContentView adds content.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.login);
		//注册协议回调
		registerProtocolCallback();
		
		// mFlag stays null when no intent or extra is given, which disables returning a result.
		Intent intent = getIntent();
		if (intent != null) {
			mFlag = intent.getStringExtra(EXTRA_FLAG);
		}
		
		// init must run in onCreate, because onCreateDialog and mHandler use mDialogUtil, which
		// init creates.
		init();
	}
	
	/** activity销毁时注销协议回调**/
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unRegisterProtocolCallback();
	}
	
	/**创建Dialog  **/
	@Override
	protected Dialog onCreateDialog(int id) {
		// While the activity is finishing, no custom dialog is built, so no dialog is attached to
		// a closing window.
		if (isFinishing()) {
			return super.onCreateDialog(id);
		}
		if (id == DIALOG_LOGIN_SUCCEED) {
			return loginSucceedDialog();
		} else if (id == DIALOG_PROGRESS_DOING) {
			// The progress dialog comes from mDialogUtil, and mDialogUtil.dismissProgressTip
			// closes it on error or completion.
			return mDialogUtil.biuldProgressTip("登录中，请稍候...");
		}
		return super.onCreateDialog(id);
	}
	
	/**初始化控件，并绑定点击事件 ,用户名输入框添加文字变化监听 **/
	private void init() {
		// Created before the views so that it exists before any showDialog call.
		mDialogUtil = new DialogUtil(this);
		//初始化控件，并绑定点击事件
		mTopBack = (Button) findViewById(R.id.top_back);
		mTopBack.setOnClickListener(myOnClickListener);
		mTopTitle = (TextView) findViewById(R.id.top_text);
		mTopTitle.setText(R.string.login);
		mTopCart = (Button) findViewById(R.id.top_cart);
		mTopCart.setVisibility(View.INVISIBLE);

		mUserName = (EditText) findViewById(R.id.user);
		mPassword = (EditText) findViewById(R.id.password);
		mUserName.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			@Override
			public void afterTextChanged(Editable s) {
				// Any edit clears the red color that checkUserInfo sets for an invalid user name.
				mUserName.setTextColor(Color.BLACK);
			}
		});

		mLogin = (Button) findViewById(R.id.login);
		mLogin.setOnClickListener(myOnClickListener);
		mForgetPass = (TextView) findViewById(R.id.forget_pass);
		// Underlines the forgot-password text so it looks like a link.
		mForgetPass.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); 
		mForgetPass.setOnClickListener(myOnClickListener);
		mRegist = (Button) findViewById(R.id.regist);
		mRegist.setOnClickListener(myOnClickListener);
	}
	
	/**
	 * 检查用户名和密码输入是否有误，方便显示错误提示
	 * 
	 *  用户名和密码都已输入，且用户名为手机号或邮箱地址时才为 true
	 * @return boolean
	 */
	private boolean checkUserInfo() {
		// The checks run in order: empty name, then empty password, then format. Only the first
		// failure shows a toast, and only the format failure colors the name red and focuses it.
		CharSequence name = mUserName.getText();
		CharSequence password = mPassword.getText();
		if (name.length() <= 0) {
			Toast.makeText(this, "用户名不能为空", Toast.LENGTH_SHORT).show();
		} else if (password.length() <= 0) {
			Toast.makeText(this, "密码不能为空", Toast.LENGTH_SHORT).show();
		} else if (!DeviceUtil.isPhoneNumber(name.toString()) && !DeviceUtil.isMailAddress(name.toString())) {
			Toast.makeText(this, "无效的用户名", Toast.LENGTH_SHORT).show();
			mUserName.setTextColor(Color.RED);
			mUserName.requestFocus();
		} else {
			return true;
		}
		return false;
	}
	
	/**
	 * 点击登录后，登录完成弹出登录完成的对话框
	 * 
	 * @return
	 */
	private Dialog loginSucceedDialog() {
		
		// The dialog cannot be cancelled, so the button is the only way out. The button returns
		// the cart result when requested and then finishes the activity.
		Dialog dialog = new AlertDialog.Builder(this).setMessage(R.string.loginsucceedInfo)
				.setTitle(R.string.loginsucceed)
				.setCancelable(false)
				.setNeutralButton(R.string.enter, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// 告诉启动者购物车上传结果
						if (mFlag != null && mFlag.equals(EXTRA_FLAG_SELFPROCESS)) {
							Intent intent = new Intent();
							intent.putExtra(EXTRA_UPLOAD_CART_SUCCESS, uploadCartSuccess);
							setResult(Activity.RESULT_OK, intent);
						}
						finish();
					}
				}).create();
		return dialog;
	}
	
	/**
	 * 登录完成，给出提示
	 * 	显示登录完成的对话框
	 */
	private void loginSucceedPocess() {
		// Resetting to 0 means a later login attempt must again collect both bits before the
		// dialog appears.
		mIsLoadedFinishMark = 0;
		showDialog(DIALOG_LOGIN_SUCCEED);
	}
	
	/**
	 * 注册页面返回结果的接收
	 *  
	 *  获取到注册成功的信息时，设置登录用户名和密码
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQUEST_REGISTER:
			// RESULT_ACTIVE_DATA is the registration outcome. With data, the new account and, if
			// present, the password prefill the form. Without data, this activity finishes and
			// reports the cart upload flag in the same way as the success dialog.
			if (resultCode == RegisterActivity.RESULT_ACTIVE_DATA) {		// 注册
				if (data != null) {
					String acc = data.getStringExtra("regist_acc");
					// The password is filled in only when an account was returned as well.
					if (acc != null) {
						mUserName.setText(acc);
						String pass = data.getStringExtra("regist_pass");
						if (pass != null) {
							mPassword.setText(pass);
						}
					}
				} else {
					if (mFlag != null && mFlag.equals(EXTRA_FLAG_SELFPROCESS)) {
						Intent intent = new Intent();
						intent.putExtra(EXTRA_UPLOAD_CART_SUCCESS, uploadCartSuccess);
						setResult(Activity.RESULT_OK, intent);
					}
					finish();
				}
			}
			break;
		default:
			break;
		}
	}

	private View.OnClickListener myOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.top_back:		 		// 顶部的返回按钮
				finish();
				break;
			case R.id.login:				// 登录按钮
				//再次判断输入的用户名，密码是否有错,不出错才执行登录
				if (checkUserInfo()) {
					// The progress dialog is shown before the request is sent, so it is already
					// visible when any reply arrives.
					showDialog(DIALOG_PROGRESS_DOING);
					requestLogin(mUserName.getText().toString(), mPassword.getText().toString());
					
					// 隐藏键盘
					InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE); 
					// The keyboard is hidden using the user name field's window token.
					imm.hideSoftInputFromWindow(mUserName.getWindowToken(), 0);  
				}
				break;
			case R.id.forget_pass: 			// 忘记密码按钮
				//打开找回密码界面
				Intent findPasswordIntent = new Intent(LoginActivity.this, FindPasswordActivity.class);
				startActivity(findPasswordIntent);
				break;
			case R.id.regist:				// 注册 按钮
				Intent regIntent = new Intent(LoginActivity.this, RegisterActivity.class);
				// The request code lets onActivityResult match the registration outcome.
				regIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivityForResult(regIntent, REQUEST_REGISTER);		// 要来判断是否注册成功了
				break;
			default:
				break;
			}
		}
	};

}

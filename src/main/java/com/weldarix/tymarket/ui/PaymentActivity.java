/*
 * Lets the user choose UnionPay or Alipay for an existing order, asks the server for a payment
 * order, hands off to the chosen payment client, then polls the server until the payment is
 * confirmed. onCreate reads the order extras and shows the choice dialog; confirming calls
 * startPayment, which sends protocol 36. Protocol replies reach refreshData and are re-posted to
 * mHandler. A UnionPay result is read in onResume, and an Alipay result arrives in mHandlerBuy;
 * both start checkOrder (protocol 37), which retries on a delay. Callbacks for both protocols are
 * registered in onCreate and must be unregistered with the same index codes in onDestroy.
 */
package com.weldarix.tymarket.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.Toast;

import com.weldarix.tymarket.R;
import com.weldarix.tymarket.db.OperationsManager;
import com.weldarix.tymarket.payment.AliPayUtil;
import com.weldarix.tymarket.payment.AliRechargeHelper;
import com.weldarix.tymarket.protocol.BaseProtocolModel;
import com.weldarix.tymarket.protocol.IProtocolCallback;
import com.weldarix.tymarket.protocol.ProtocolManager;
import com.weldarix.tymarket.protocol.model.req.ProtocolRequestModel;
import com.weldarix.tymarket.protocol.model.rsp.PaymentCheckModel;
import com.weldarix.tymarket.protocol.model.rsp.ResultModel;
import com.unionpay.upomp.bypay.util.UPOMP;
import com.unionpay.upomp.bypay.util.Utils;

/**
 * 选择支付类型和开始支付交互界面
 */
public class PaymentActivity extends BaseActivity implements
		IProtocolCallback, View.OnClickListener {
	public static final String EXTRA_IS_ORDER_ENTER = "extra_is_order_enter";
	public static final String EXTRA_USER_ID = "extra_user_id";
	public static final String EXTRA_ORDER_ID = "extra_order_id";
	public static final String EXTRA_ORDER_PRICE = "extra_user_price";
	/**
	 * Threshold for the preselected channel in onCreate: a price of at least -1 preselects
	 * UnionPay. For example, the default price 13 gives 13 >= -1, so UnionPay; only prices below
	 * -1 preselect Alipay.
	 */
	private static final float PAYMENT_DIVIDER = -1;

    /**
     * Internal codes routed through processFaided. They are negative so that
     * RESULT_ERRROR_NETWORK, which is also used as a Message.what in mHandler, cannot collide with
     * the protocol ids 36 and 37.
     */
    private static final int RESULT_ERROR_ORDER_INFO = -3001;
    private static final int RESULT_ERROR_UPDATE = -3002;
    private static final int RESULT_ERROR_WAP = -3003;
    public static final int RESULT_ERRROR_INSTALL_ALIPAY = -3004;
	private static final int RESULT_ERRROR_PAYMENT_FAILED = -3005;
	private static final int RESULT_ERRROR_CHECKE_FAILED = -3006;
	private static final int RESULT_ERRROR_CHECKE_CANCEL = -3007;
	private static final int RESULT_ERRROR_NETWORK = -3008;

	private ProgressDialog mProgressDialog;
	private ProtocolManager mManager = ProtocolManager.getInstance();

	/**
	 * Sent to the server as the pay type in startPayment, and compared against currentPaymentType
	 * when the order reply arrives.
	 */
	private static final int TYPE_UNION_PAYMENT = 1;
	private static final int TYPE_ALI_PAYMENT = 2;

	private int currentPaymentType;

	private String userId;
	private String orderId;
    private float orderPrice;
    private boolean isOrderEnter;///用来标识是否是从订单界面跳转过来的
    private View selectPaymentView;
    /**
     * Indexes returned by callback registration; each is passed as the request index for its
     * protocol and again when unregistering.
     */
    private int indexCode_payType;
    private int indexCode_check;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTheme(R.style.Transparent);
		registerProtocolCallback();
		Intent intent = this.getIntent();
		if (intent != null) {
			userId = intent.getStringExtra(EXTRA_USER_ID);
			orderId = intent.getStringExtra(EXTRA_ORDER_ID);
			// A missing price extra falls back to 13, which preselects UnionPay.
			orderPrice = intent.getFloatExtra(EXTRA_ORDER_PRICE, 13);
            isOrderEnter = intent.getBooleanExtra(EXTRA_IS_ORDER_ENTER, false);
			
			if (orderPrice >= PAYMENT_DIVIDER) {
				currentPaymentType = TYPE_UNION_PAYMENT;
			} else {
				currentPaymentType = TYPE_ALI_PAYMENT;
			}

			// Without both ids no dialog is shown; the activity toasts and finishes.
			if (TextUtils.isEmpty(orderId) || TextUtils.isEmpty(userId)) {
				processFaided(RESULT_ERROR_ORDER_INFO);
			} else {
				choosePayDialog();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A UnionPay result is only present after returning from the payment client launched in
		// mHandler, so a null result means this resume needs no action.
		String result = UPOMP.getPayResult();
		UPOMP.setPayResult();
		if (result != null) {
			// A response code of 0000 counts as paid on the client side, but the order is still
			// verified with the server, starting a fresh retry count.
			if (result.contains("<respCode>0000</respCode>")) {
                checkCount = 0;
                dismissProgressDialog();
                showProgressDialog(getString(R.string.checking));
                checkOrder();
            } else {
                processFaided(RESULT_ERRROR_PAYMENT_FAILED);
            }
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unRegisterProtocolCallback();
	}
	/**
	 * Protocol 36 carries the pay-type/order request and protocol 37 the payment check; both
	 * replies come back through refreshData.
	 */
	private void registerProtocolCallback() {
		indexCode_payType = mManager.registerProtocolCallback(
				36, this);
		indexCode_check = mManager.registerProtocolCallback(
				37, this);
		
	}
	private void unRegisterProtocolCallback() {
		mManager.unRegisterProtocolCallback(36,this,indexCode_payType );
		mManager.unRegisterProtocolCallback(37,this,indexCode_check);
	}

	/**
	 * Number of check replies that did not confirm payment in the current verification round; it
	 * is reset to 0 before each round starts.
	 */
	private int checkCount = 0;
	/**
	 * Sends only the order id; the reply reaches mHandler as message 37, which either succeeds or
	 * schedules another call here.
	 */
	private void checkOrder() {
		ProtocolRequestModel.PaymentCheck paymentCheck = ProtocolRequestModel.getInstance().new PaymentCheck();
		paymentCheck.setOrderid(orderId);
		mManager.request(paymentCheck, 0, indexCode_check);
	}

	/**
	 * A fresh view is inflated on every call, including "repay", so selectPaymentView always
	 * refers to the visible dialog. The radio buttons are synced to the current type before
	 * showing.
	 */
	private void choosePayDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
        selectPaymentView = LayoutInflater.from(getApplicationContext()).inflate(
                R.layout.choose_payment, null);
        builder.setView(selectPaymentView);
        selectPaymentView.findViewById(R.id.type_union).setOnClickListener(this);
        selectPaymentView.findViewById(R.id.type_ali).setOnClickListener(this);
        changeSelectedType(currentPaymentType);
        
		builder.setTitle(R.string.payment_select).setNegativeButton(
				R.string.enter, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						showProgressDialog(getString(R.string.paying));
						startPayment(currentPaymentType);
					}
				});
		// Dismissing the chooser with back ends the activity with RESULT_CANCELED.
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				processFaided(RESULT_ERRROR_CHECKE_CANCEL);
			}
		});
		builder.create().show();
	}

	/**
	 * For Alipay, nothing is requested when detectMobile_sp reports that the Alipay client is
	 * unavailable. Otherwise protocol 36 is sent with the user, order and type.
	 */
	private void startPayment(int type) {
		if (type == TYPE_ALI_PAYMENT) {
			AliPayUtil mspHelper = new AliPayUtil();
			boolean isMobile_spExist = mspHelper.detectMobile_sp(this);

			if (!isMobile_spExist) {
				return;
			}
		}

		// showProgressDialog replaces any dialog already showing, so calling it again after the
		// button handler only refreshes the message.
		showProgressDialog(getString(R.string.paying));
		ProtocolRequestModel.PayType payType = ProtocolRequestModel.getInstance().new PayType();
		payType.setUserid(userId);
		payType.setOrderid(orderId);
		payType.setPayType(type);
		mManager.request(payType, 0, indexCode_payType);

	}

	/**
	 * Always dismisses the progress dialog first. Codes not listed here, such as the 0 passed for
	 * Alipay status 6001, do nothing further and leave the activity open.
	 */
	public void processFaided(int errorCode) {
		dismissProgressDialog();
		switch (errorCode) {
		
		case RESULT_ERROR_ORDER_INFO:
			Toast.makeText(this, "订单信息错误", Toast.LENGTH_LONG).show();
			finish();
			break;
		case RESULT_ERROR_UPDATE:
		case RESULT_ERROR_WAP:
		case RESULT_ERRROR_INSTALL_ALIPAY:
		case RESULT_ERRROR_CHECKE_CANCEL:
		case RESULT_ERRROR_NETWORK:
			setResult(RESULT_CANCELED);
			finish();
			break;
		case RESULT_ERRROR_PAYMENT_FAILED:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(R.string.message_pay_failed);
			
			builder.setTitle(R.string.pay_failed)
					.setCancelable(false)
					.setPositiveButton(R.string.view_order,
							new DialogInterface.OnClickListener() {
								
					@Override
					public void onClick(DialogInterface dialog, int which) {

                        // The order details screen and this result code are used only when payment
                        // was started from the order screen; otherwise the activity just finishes.
                        if (isOrderEnter) {
                            Intent orderDetailsIntent = new Intent(PaymentActivity.this, OrderDetails.class);
                            orderDetailsIntent.putExtra("orderId", orderId);
                            startActivity(orderDetailsIntent);
                            setResult(RESULT_ERRROR_PAYMENT_FAILED);
                        }
                        finish();
					}
				}

				).setNegativeButton(R.string.repay,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								choosePayDialog();
							}
						});
		builder.create().show();
		break;
	case RESULT_ERRROR_CHECKE_FAILED:
		showCheckFileDialog();
		break;
            default:
                break;
        }
    }

	/**
	 * Shown after the check retries run out. "View order" still returns RESULT_OK, while "recheck"
	 * starts a new round of six checks.
	 */
	private void showCheckFileDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.message_check_failed);
		builder.setTitle(R.string.pay_failed)
				.setCancelable(false)
				.setPositiveButton(R.string.view_order,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								if (isOrderEnter) {
									Intent orderDetailsIntent = new Intent(PaymentActivity.this, OrderDetails.class);
									orderDetailsIntent.putExtra("orderId", orderId);
									startActivity(orderDetailsIntent);
								}
								
								setResult(RESULT_OK);
								finish();
							}
						})
				.setNegativeButton(R.string.recheck,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								showProgressDialog(getString(R.string.checking));
								checkCount = 0;
								checkOrder();
							}
						});
		builder.create().show();
	}

	private void processSuccess() {
		dismissProgressDialog();
		// The result is set before the dialog so that both buttons, which only call finish, return
		// RESULT_OK.
		setResult(RESULT_OK);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.message_pay_success);

		builder.setTitle(R.string.pay_success)
				.setCancelable(false)
				.setPositiveButton(R.string.goon_shopping,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								Intent intent = new Intent();
								intent.setClass(PaymentActivity.this,
										TyMarketActivity.class);
								// CLEAR_TOP returns to an existing TyMarketActivity and removes
								// the screens above it.
								intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(intent);
								finish();
							}
						}

				).setNegativeButton(R.string.view_details,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								if (isOrderEnter) {
									Intent orderDetailsIntent = new Intent(PaymentActivity.this, OrderDetails.class);
									orderDetailsIntent.putExtra("orderId",
											orderId);
									startActivity(orderDetailsIntent);
								}
								
								finish();
							}
						});
		builder.create().show();
	}

	/**
	 * On success, Message.what is the protocol id and obj is the first model, so models must
	 * contain at least one entry. On error, what is RESULT_ERRROR_NETWORK and arg1 carries the
	 * code. Posting keeps UI work on the handler's thread.
	 */
	@Override
	public void refreshData(int protocolId, int errorCode,
			BaseProtocolModel[] models, int requestCode) {
		Message msg = new Message();
		if (errorCode == 0) {
			msg.what = protocolId;
			if (protocolId == 36) {
				msg.obj = (ResultModel) models[0];
	}else if(protocolId == 37){
				msg.obj = (PaymentCheckModel)models[0];
			}
            	mHandler.sendMessage(msg);
	    }else{
			msg.what = RESULT_ERRROR_NETWORK;
			msg.arg1 = errorCode;
            mHandler.sendMessage(msg);
        }
	}

	/**
	 * Created during activity construction, so it runs on the main thread's looper.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == RESULT_ERRROR_NETWORK) {
				tyShowDialog(msg.arg1);
				processFaided(RESULT_ERRROR_NETWORK);
			} else if (msg.what == 36) {
				ResultModel rm = (ResultModel) msg.obj;
				// Status 2 means the server already considers the order paid, so no payment client
				// is launched. Status 0 launches the selected channel, and any other status shows
				// the failure dialog.
				if (rm.getStatus() == 2) {
                    processSuccess();
                } else if (currentPaymentType == TYPE_UNION_PAYMENT) {
					if (rm.getStatus() == 0) {
						Utils.setPackageName("com.weldarix.tymarket");
						// 支付交易初始化
						UPOMP.init();
						String xml = rm.getOrder();
						// Starts the UnionPay plugin with the server's order XML; its outcome is
						// picked up in onResume when this activity returns to the foreground.
						Intent intent = new Intent("tianyumall_303310048990001_2_0");
						Bundle mBundle = new Bundle();
						mBundle.putString("xml", xml);
						intent.putExtras(mBundle);
						startActivity(intent);
					} else {
						processFaided(RESULT_ERRROR_PAYMENT_FAILED);
					}
				} else if (currentPaymentType == TYPE_ALI_PAYMENT) {
					if (rm.getStatus() == 0) {
						String order = rm.getOrder();
						AliRechargeHelper msp = new AliRechargeHelper();
						// The Alipay helper reports back to mHandlerBuy with what set to 1.
						msp.pay(order, mHandlerBuy, 1, PaymentActivity.this);
		
					} else {
						processFaided(RESULT_ERRROR_PAYMENT_FAILED);
					}
				}
			} else if (msg.what == 37) {
				PaymentCheckModel pcm = (PaymentCheckModel) msg.obj;
				if (pcm.getState() == 1) {
					OperationsManager.getInstance().setTodoNum(pcm.getTodo());
					processSuccess();
				} else {
					checkCount++;
					// Retries are spaced 2000 ms apart. The first check plus five retries makes
					// six requests; the sixth failure raises checkCount to 6 and shows the
					// check-failed dialog.
					if (checkCount <= 5) {
						Runnable runnable = new Runnable() {

							@Override
							public void run() {
								checkOrder();
							}
						};
						mHandler.postDelayed(runnable, 2000);
					} else {
						processFaided(RESULT_ERRROR_CHECKE_FAILED);
					}
				}

			}
		}
	};

	@Override
	public void refreshImage(int protocolId, int errorCode,
			BaseProtocolModel[] models, int requestCode) {

	}

	@Override
	public void notifyPush(int protocolId, int errorCode,
			BaseProtocolModel[] models, int requestCode) {

	}

	/**
	 * The dialog cannot be cancelled by the user. It is reused while it exists, and a showing
	 * dialog is dismissed before the new message is shown.
	 */
	private void showProgressDialog(String msg) {
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(this);
			mProgressDialog.setCancelable(false);
			mProgressDialog.setCanceledOnTouchOutside(false);
		}
		if (mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
		mProgressDialog.setMessage(msg);
		mProgressDialog.show();
	}

	/**
	 * The reference is cleared only when the dialog was showing, so the next showProgressDialog
	 * builds a new one.
	 */
	private void dismissProgressDialog() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.type_union:
			changeSelectedType(TYPE_UNION_PAYMENT);
			break;
		case R.id.type_ali:
			changeSelectedType(TYPE_ALI_PAYMENT);
			break;

		default:
			break;
		}
	}

	/**
	 * Accepts either type despite the parameter name. It must only run after choosePayDialog has
	 * inflated selectPaymentView.
	 */
	private void changeSelectedType(int typeUnionPayment) {
		currentPaymentType = typeUnionPayment;
		RadioButton unionRB = (RadioButton) selectPaymentView.findViewById(R.id.payment_type_union);
		RadioButton aliRB = (RadioButton) selectPaymentView.findViewById(R.id.payment_type_ali);
		unionRB.setChecked(typeUnionPayment == TYPE_UNION_PAYMENT);
		aliRB.setChecked(typeUnionPayment == TYPE_ALI_PAYMENT);
	}
	
	 /**
	  * Reads the Alipay result string. resultStatus 9000 together with success="true" starts
	  * server verification, 6000 cancels and finishes, 6001 only closes the progress dialog, and
	  * anything else shows the failure dialog. Any exception, such as one from a null string, is
	  * caught and ignored.
	  */
	 private Handler mHandlerBuy = new Handler() {
	        @Override
	        public void handleMessage(Message msg) {
	            String strRet = (String) msg.obj;
	            switch (msg.what) {
	                case 1:  {
		                	try {
				                	if(strRet.contains("resultStatus={9000}")
				                		&&	strRet.contains("success=\"true\"")) {
				                		checkCount = 0;
					                    dismissProgressDialog();
					                    showProgressDialog(getString(R.string.checking));
					                    checkOrder();
				                	} else if(strRet.contains("resultStatus={6000}")) {
				                		processFaided(PaymentActivity.RESULT_ERROR_UPDATE);
				                	} else if(strRet.contains("resultStatus={6001}")) {
				                		processFaided(0);
				                	} else {
						                processFaided(RESULT_ERRROR_PAYMENT_FAILED);
				                	}
			                	} catch (Exception  e){
			                		
			                	}
	                	}
	                    break;
	            }
	        };
	    };
}

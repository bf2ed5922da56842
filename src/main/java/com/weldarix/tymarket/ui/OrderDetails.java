/*
 * Shows one order's details and lets the user pay for it, close it or open its products; the order
 * id comes from the launching intent. onCreate registers protocol callbacks, builds the views and
 * sends the detail request. refreshData receives each response and passes it to a new MyHandler on
 * the main looper. There, a switch on the protocol id renders the order, finishes the screen after
 * a close, or continues a payment check. The index codes returned at registration are sent with
 * each request and reused to unregister in onDestroy. An order in state 5 starts a loop that sends
 * the payment check again every 2 seconds until the check reports state 1.
 */
package com.weldarix.tymarket.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.weldarix.tymarket.R;
import com.weldarix.tymarket.TymarketConfig;
import com.weldarix.tymarket.db.OperationsManager;
import com.weldarix.tymarket.protocol.BaseProtocolModel;
import com.weldarix.tymarket.protocol.IProtocolCallback;
import com.weldarix.tymarket.protocol.ProtocolManager;
import com.weldarix.tymarket.protocol.model.element.ShoppingCartProduct;
import com.weldarix.tymarket.protocol.model.req.ProtocolRequestModel;
import com.weldarix.tymarket.protocol.model.rsp.OrderDetailModel;
import com.weldarix.tymarket.protocol.model.rsp.PaymentCheckModel;
import com.weldarix.tymarket.protocol.model.rsp.ResultModel;
import com.weldarix.tymarket.ui.wiget.DialogUtil;
import com.weldarix.tymarket.util.LogUtil;
import com.weldarix.tymarket.util.StringUtil;

public class OrderDetails extends BitmapCatchActivity implements IProtocolCallback{
	private TextView mTotalPrice,mPayedTotalPrice,mTotalPriceTitle;
	private TextView mOrderNums;
	private TextView mTransantionTime,mSendCode,mLogcp;
	private TextView mRecipient;
	private TextView mRecipientArea;
	private TextView mRecipientAddress;
	private TextView mRecipientPhonenum;
	private ImageView mPayflag;
	private ListView mProductInfoLv;
	/**
	 * Read from the "orderId" extra in onCreate and sent in the detail, payment-check and close
	 * requests.
	 */
	private String  mOrderId;
	/**
	 * Products of the loaded order, replaced on each successful detail response. The adapter, item
	 * clicks and row buttons all read it, so none of them can work before the first response
	 * arrives.
	 */
	private ShoppingCartProduct[] mShoppingCartProduct;
	private ProtocolManager mManager  = ProtocolManager.getInstance();
	/**
	 * Handles returned by registerProtocolCallback. Each is passed as the request code of its
	 * request and again when unregistering.
	 */
	private int indexCode_closeOrder;
	private int indexCode_detail;
	private BaseAdapter mOrderInfoAdapter;
	private final static int DIALOG_PROGRESS_DOING = 1;
	private final static int DIALOG_OWNER_CLOSEORDER = 2;
	private Button mPay,mCloseOrder;
	private DialogUtil mDialogUtil;
	/**
	 * Order number taken from the detail response, not from mOrderId; it is handed to
	 * PaymentActivity.
	 */
	private String orderNums;
	/**
	 * The response's double total narrowed to float for the payment extra.
	 */
	private float orderPrice;
	/**
	 * HTML template for the promotion label. Formatting "X" gives <font color="#eb6100"> X</font>;
	 * the product name is appended after it before Html.fromHtml renders it.
	 */
	private String PRICE_COLOR = "<font color=\"#eb6100\"> %1$s</font>";
	private ScrollView mCenterScroller;
	private TextView mInvoiceType,mInvoiceTitle,mLeaveNote;
	private LinearLayout mInvoiceLayout,mLeaveNoteLauout;
	private TextView mPayedInfo;
	private TextView mRedPrice;
	/**
	 * Set only once a state-5 order registers for payment checks.
	 */
	private int indexCode_check;
	/**
	 * Matched in onActivityResult to recognise a return from PaymentActivity.
	 */
	private final static int REQUESTCODE_PAYMENT = 101;
	private TextView mSupportInfo2;
	private TextView mPay_type;
	
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.orderdetails);
		mOrderId = getIntent().getExtras().getString("orderId");
		// Registration must come before requestData, which sends the request with the
		// indexCode_detail that registration returns. initView must also run first, because it
		// creates the mDialogUtil used for the progress tip.
		registerProtocolCallback();
		initView();
		requestData();
	}
	
	@Override
	protected void onDestroy() {
		// Uses the same protocol ids and index codes that were used when registering.
		unRegisterProtocolCallback();
		super.onDestroy();
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		// While the activity is finishing, no custom dialog is built and the default result is
		// returned.
		if(isFinishing()){
			return super.onCreateDialog(id);
		}
		// The progress tip built here is dismissed in the response paths through
		// mDialogUtil.dismissProgressTip, not with dismissDialog.
		if (id == DIALOG_PROGRESS_DOING) {
			return  mDialogUtil.biuldProgressTip("加载中，请稍候...");
		}else if(id == DIALOG_OWNER_CLOSEORDER){
			return makeOwnerCloseOrderDialog();
		}else {
			return super.onCreateDialog(id);
		}
	}
	
	private void registerProtocolCallback() {
		indexCode_detail = mManager.registerProtocolCallback(39, this);
		indexCode_closeOrder = mManager.registerProtocolCallback(62, this);
	}
	
	private void unRegisterProtocolCallback(){
		mManager.unRegisterProtocolCallback(39, this, indexCode_detail);
		mManager.unRegisterProtocolCallback(37, this, indexCode_check);
		mManager.unRegisterProtocolCallback(62, this, indexCode_closeOrder);
	}
	
	private void initView(){
		mDialogUtil = new DialogUtil(this);
		RelativeLayout topBar = (RelativeLayout)findViewById(R.id.top_bar);
		TextView textview = (TextView)topBar.findViewById(R.id.top_text);
		textview.setText(R.string.order_details);
		Button back = (Button)topBar.findViewById(R.id.top_back);
		back.setOnClickListener(myClickListener);
		mOrderNums =(TextView)findViewById(R.id.order_nums);
		mTransantionTime =(TextView)findViewById(R.id.transaction_time);
		mSendCode = (TextView)findViewById(R.id.sendcode);
		mLogcp = (TextView)findViewById(R.id.logcp);
		mRecipient = (TextView)findViewById(R.id.recipient);
		mRecipientArea = (TextView)findViewById(R.id.recipient_area);
		mRecipientAddress = (TextView)findViewById(R.id.recipient_address);
		mRecipientPhonenum = (TextView)findViewById(R.id.recipient_phonenum);
		mInvoiceLayout = (LinearLayout) findViewById(R.id.invoiceLayout);
		mInvoiceType = (TextView)findViewById(R.id.invoiceType);
		mInvoiceTitle = (TextView)findViewById(R.id.invoiceTitle);
		mLeaveNoteLauout = (LinearLayout) findViewById(R.id.leave_note_lauout);
		mLeaveNote = (TextView)findViewById(R.id.leave_note);
		mProductInfoLv = (ListView)findViewById(R.id.product_info_lv);
		mPay = (Button)findViewById(R.id.order_payment);
		mPayflag = (ImageView)findViewById(R.id.pay_flag_iv);
		mCloseOrder = (Button)findViewById(R.id.close_order);
		mCloseOrder.setOnClickListener(myClickListener);
		mTotalPrice = (TextView)findViewById(R.id.payed_price);
		mPayedTotalPrice = (TextView)findViewById(R.id.payed_total_price);
		mPayedInfo = (TextView)findViewById(R.id.payed_total_price_title);
		mRedPrice = (TextView)findViewById(R.id.red_consume);
		mTotalPriceTitle = (TextView)findViewById(R.id.payed_price_title);
		mCenterScroller = (ScrollView)findViewById(R.id.center);
		mSupportInfo2 = (TextView)findViewById(R.id.ty_support2);
		mPay_type = (TextView)findViewById(R.id.pay_type);
	}
	
	private void requestData(){
		// The case-39 branch of MyHandler or the error path of refreshData dismisses this tip. The
		// method runs again after a successful payment so the new state is loaded.
		showDialog(DIALOG_PROGRESS_DOING);
		ProtocolRequestModel.OrderDetail orderDetail = 
			ProtocolRequestModel.getInstance().new OrderDetail();
		String userId = OperationsManager.getInstance().getUserId();
		orderDetail.setUserid(userId);
		orderDetail.setId(mOrderId);
		mManager.request(orderDetail, 0, indexCode_detail);
	}
	
	private void checkOrderPayed(){
		// Shows no progress tip because this check is sent again every 2 seconds while the order
		// is in state 5.
		ProtocolRequestModel.PaymentCheck paymentCheck = ProtocolRequestModel.getInstance().new PaymentCheck();
		paymentCheck.setOrderid(mOrderId);
		mManager.request(paymentCheck, 0, indexCode_check);
	}
	
	private void requestCloseOrder(){
		// Reached only from the positive button of the close-order dialog; the reply arrives as
		// protocol 62.
		showDialog(DIALOG_PROGRESS_DOING);
		ProtocolRequestModel.RequestCloseOrder requestCloseOrder = ProtocolRequestModel.getInstance().new RequestCloseOrder();
		String userId = OperationsManager.getInstance().getUserId();
		requestCloseOrder.setUserid(userId);
		requestCloseOrder.setOrderId(mOrderId);
		mManager.request(requestCloseOrder, 0, indexCode_closeOrder);
	}
	
	/**
	 * A new instance is made for each response. It holds that response's models, runs on the main
	 * looper, and msg.what carries the protocol id that picks the branch.
	 */
	class MyHandler extends Handler{
		private BaseProtocolModel[] models;
		public MyHandler(BaseProtocolModel[] models,Looper L) {
			super(L);
			this.models = models;
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what) {
			case 62:
				mDialogUtil.dismissProgressTip();
    			ResultModel resultModel = (ResultModel) models[0];
    			// On success the TymarketConfig refresh counter is bumped and the screen closes.
    			// On failure, reason 99 gets its own toast, any other reason gets the generic
    			// failure toast, and the reason is logged.
    			if(resultModel.getStatus() == 0){
    				//关闭订单成功
    				TymarketConfig.MARK_TYMARKET_PO_REFRESH++;
    				finish();
    			}else{
    				//关闭订单失败
    				int reason = resultModel.getReason();
    				if(reason == 99){
        				showToast("服务器正在维护，请稍后再试");
        			}else{
        				showToast("订单关闭失败，请稍后重试");
        			}
        			LogUtil.e("orderlog", "PROTOCOL_62_REQUEST_CLOSE_ORDER errorCode:"+reason);
    			}
    			break;
			case 39:
				mDialogUtil.dismissProgressTip();
				OrderDetailModel odm = (OrderDetailModel)models[0];
				// A non-zero status leaves the views unchanged apart from a toast and a log line
				// with the reason.
				if(odm.getStatus() == 0){
					orderNums = odm.getId();
					mOrderNums.setText(getString(R.string.order_num)+ orderNums);
					String transactionTime = odm.getDate();
					// An empty date hides the time row rather than showing a bare label.
					if(StringUtil.isStringEmpty(transactionTime)){
						mTransantionTime.setVisibility(View.GONE);
					}else{
						mTransantionTime.setVisibility(View.VISIBLE);
						mTransantionTime.setText(getString(R.string.transaction_time) + transactionTime);
					}
					// A null tracking number or courier shows placeholder text after its label.
					mSendCode.setText("快递单号："+(odm.getSendcode()==null?"未知":odm.getSendcode()));
					mLogcp.setText("快递公司："+(odm.getLogcp()==null?"未知":odm.getLogcp()));
					mRecipient.setText(getString(R.string.shipping_address_name) + odm.getName());
					mRecipientArea.setText(getString(R.string.shipping_address_province) + odm.getArea());
					mRecipientAddress.setText(getString(R.string.shipping_address_address) + odm.getAddr());
					mRecipientPhonenum.setText(getString(R.string.shipping_address_phone)+ odm.getTel());
					// The adapter is rebuilt for each response, then the list height is fixed so
					// that every row shows inside mCenterScroller.
					mShoppingCartProduct = odm.getShoppingCartProducts();
					mOrderInfoAdapter = new orderInfoAdapter();
					mProductInfoLv.setAdapter(mOrderInfoAdapter);
					setListViewHeightBasedOnChildren(mProductInfoLv);
					mProductInfoLv.setOnItemClickListener(myItemClickListene);
					
					// Sends the outer scroller back to the top 200 ms later, after the list's
					// height change.
					new Handler().postDelayed(new Runnable() {
						public void run() {
							mCenterScroller.scrollTo(0, 0);
						}
					}, 200);
					
					int state = odm.getState();
					double payedPrice = odm.getToprice();
					orderPrice = (float) payedPrice;
					//订单为关闭状态
					if(state==0){
						// A closed order bumps the refresh counter, shows a toast and finishes;
						// the break skips all rendering below it.
						TymarketConfig.MARK_TYMARKET_PO_REFRESH++;
						showToast("此订单已关闭");
						finish();
						break;
					}

					// Unpaid order: the pay button gets its listener, the unpaid price row
					// replaces the paid one, and the support text shows. The pay-type and otime
					// checks below can still hide that text.
					if(state == 1){
						mPayflag.setBackgroundResource(R.drawable.nonpayment);
						
						mPay.setVisibility(View.VISIBLE);
						mPay.setOnClickListener(myClickListener);
						mPayedInfo.setVisibility(View.GONE);
						mPayedTotalPrice.setVisibility(View.GONE);
						mTotalPriceTitle.setVisibility(View.VISIBLE);
						mTotalPrice.setVisibility(View.VISIBLE);
						mTotalPrice.setText(getString(R.string.money_logo) + StringUtil.getDoubleString(payedPrice)+getString(R.string.yuan));
						mCloseOrder.setVisibility(View.GONE);
						mSupportInfo2.setVisibility(View.VISIBLE);
					}else if(state == 5){
						// poll the payment check until the payment is confirmed
						indexCode_check = mManager.registerProtocolCallback(37, OrderDetails.this);
						
						// The first check is posted 2 seconds later; case 37 keeps re-posting it.
						new Handler().postDelayed(new Runnable() {
							public void run() {
								checkOrderPayed();
							}
						}, 2000);
						
						mPayflag.setBackgroundResource(R.drawable.heduizhong);
						mPay.setVisibility(View.GONE);
						mPayedInfo.setVisibility(View.VISIBLE);
						mPayedTotalPrice.setVisibility(View.VISIBLE);
						mTotalPriceTitle.setVisibility(View.GONE);
						mTotalPrice.setVisibility(View.GONE);
						mPayedTotalPrice.setText(getString(R.string.money_logo) + StringUtil.getDoubleString(payedPrice)+getString(R.string.yuan));
						mCloseOrder.setVisibility(View.GONE);
						mSupportInfo2.setVisibility(View.GONE);
					}else{
						// States 2, 3, 4 and 6 each set their own flag image, and any other state
						// reuses the image for 4. All of these show the paid price row and hide
						// both buttons.
						if(state == 2){
							mPayflag.setBackgroundResource(R.drawable.daifahuo);
						}else if(state == 3){
							mPayflag.setBackgroundResource(R.drawable.yifahuo);
						}else if(state == 4){
							mPayflag.setBackgroundResource(R.drawable.yiwancheng);
						}else if(state == 6){
							mPayflag.setBackgroundResource(R.drawable.tuihuanhuo);
						}else{
							mPayflag.setBackgroundResource(R.drawable.yiwancheng);
						}
						mPay.setVisibility(View.GONE);
						mPayedInfo.setVisibility(View.VISIBLE);
						mPayedTotalPrice.setVisibility(View.VISIBLE);
						mTotalPriceTitle.setVisibility(View.GONE);
						mTotalPrice.setVisibility(View.GONE);
						mPayedTotalPrice.setText(getString(R.string.money_logo) + StringUtil.getDoubleString(payedPrice)+getString(R.string.yuan));
						mCloseOrder.setVisibility(View.GONE);
						mSupportInfo2.setVisibility(View.GONE);
					}
					
					// Runs after the state branch, so it overrides it. Pay type 10 shows the
					// pay-type label and hides the pay button and support text, even for an unpaid
					// order.
					if(odm.getPayType() == 10){
						mPay_type.setVisibility(View.VISIBLE);
						mSupportInfo2.setVisibility(View.GONE);
						mPay.setVisibility(View.GONE);
					}else{
						mPay_type.setVisibility(View.GONE);
					}
					
					String otime = odm.getOtime();
					// An empty otime hides the support text whatever the earlier branches set;
					// otherwise otime is formatted into the thank-you string.
					if(StringUtil.isStringEmpty(otime)){
						mSupportInfo2.setVisibility(View.GONE);
					}else{
						mSupportInfo2.setText(String.format(getString(R.string.thank_fou_your_support2), otime));
					}
					
					// The invoice block shows only when both name and title are non-empty. ivtype
					// 0 picks the personal label for the title prefix, and any other value picks
					// the unit label.
					if(!StringUtil.isStringEmpty(odm.getIvname()) 
							&& !StringUtil.isStringEmpty(odm.getIvtitle())){
						mInvoiceLayout.setVisibility(View.VISIBLE);
						mInvoiceType.setText(getString(R.string.invoice_type) + odm.getIvname());
						mInvoiceTitle.setText(String.format(getString(R.string.invoice_title), (odm.getIvtype()==0?getString(R.string.invoice_personal):getString(R.string.invoice_unit))) + odm.getIvtitle());
					}else{
						mInvoiceLayout.setVisibility(View.GONE);
					}
					
					// The note row is hidden when the message is empty.
					if(StringUtil.isStringEmpty(odm.getMsg())){
						mLeaveNoteLauout.setVisibility(View.GONE);
					}else{
						mLeaveNoteLauout.setVisibility(View.VISIBLE);
						mLeaveNote.setText(odm.getMsg());
					}
				}else{
					int reason = odm.getReason();
					showToast("服务器异常，请稍后重试");
					LogUtil.e("orderlog", "PROTOCOL_39_ORDER_DETAIL errorCode:"+reason);
				}
				break;
			case 37:
				PaymentCheckModel pcjModel = (PaymentCheckModel) models[0];
				// State 1 only swaps the flag image; the price rows and buttons keep their state-5
				// layout. Any other state schedules another check in 2 seconds, so checking
				// continues until state 1 comes back.
				if(pcjModel.getState() == 1 ){
					mPayflag.setBackgroundResource(R.drawable.daifahuo);
				}else{
					new Handler().postDelayed(new Runnable() {
						public void run() {
							checkOrderPayed();
						}
					}, 2000);
				}
				break;
			}
		}
	}
	
	@Override
	public void refreshData(final int protocolId, int errorCode,
			BaseProtocolModel[] models, int requestCode) {
		// Both paths move to the main thread because they touch views. Errors go through
		// runOnUiThread, which dismisses the tip and shows tyShowDialog for the code. Successes go
		// through a MyHandler bound to the main looper.
		final int errCode = errorCode;
		if(errorCode != 0){
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					mDialogUtil.dismissProgressTip();
					tyShowDialog(errCode);
				}
			});
		}else{
			MyHandler myHandler = new MyHandler(models, this.getMainLooper());
			Message message = myHandler.obtainMessage();
			if(errorCode == 0){
				message.what = protocolId;
				myHandler.sendMessage(message);
			}else{
				mDialogUtil.dismissProgressTip();
			}
		}
	}
	
	/**
	 * This screen does not use image or push callbacks, so both are empty.
	 */
	@Override
	public void refreshImage(int protocolId, int errorCode,
			BaseProtocolModel[] models, int requestCode) {
	}
	
	@Override
	public void notifyPush(int protocolId, int errorCode, BaseProtocolModel[] models, int requestCode) {
	}
	
	private View.OnClickListener myClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			int id = v.getId();
			switch(id) {
			case R.id.close_order:
				showDialog(DIALOG_OWNER_CLOSEORDER);
				break;
			case R.id.order_payment:
				Intent paymentIntent = new Intent(OrderDetails.this,PaymentActivity.class);
				// Sends the order number from the response, the current user id and the float
				// total. The result comes back to onActivityResult under REQUESTCODE_PAYMENT.
				paymentIntent.putExtra("extra_order_id", orderNums);
				paymentIntent.putExtra("extra_user_id", OperationsManager.getInstance().getUserId());
				paymentIntent.putExtra("extra_user_price", orderPrice);
				startActivityForResult(paymentIntent, REQUESTCODE_PAYMENT);
				break;
			case R.id.top_back:
				finish();
				break;
			}
		}
	};
	
	private AdapterView.OnItemClickListener myItemClickListene = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
				long arg3) {
			Intent productIntent = new Intent();		
			// Type 2 products open ProductDescriptionActivity with the type as an int "type"
			// extra. All other types open ProductInfoActivity with the type as a String "location"
			// extra. Both receive the product id as "id".
			if(mShoppingCartProduct[position].getType()==2){				
				productIntent.putExtra("id", mShoppingCartProduct[position].getPid());
				productIntent.putExtra("type",  mShoppingCartProduct[position].getType());
				productIntent.setClass(OrderDetails.this, ProductDescriptionActivity.class);
			}else{
				productIntent.putExtra("id", mShoppingCartProduct[position].getPid());
				productIntent.putExtra("location",  String.valueOf(mShoppingCartProduct[position].getType()));	
				productIntent.setClass(OrderDetails.this, ProductInfoActivity.class);
			}
			
			startActivity(productIntent);
		}
	};
	
	/**
	 * One row per entry of mShoppingCartProduct. getItem and getItemId carry no data, so clicks
	 * and buttons find their product by position in the array.
	 */
	private class orderInfoAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return mShoppingCartProduct.length;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View view = convertView;
			// Reuses convertView when one is given; otherwise it inflates a row without attaching
			// it to a parent.
			if( view == null){
				view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.order_details_item, null);
			}
			TextView product_info_item_name = (TextView)view.findViewById(R.id.product_info_item_name);
			TextView product_info_item_price = (TextView)view.findViewById(R.id.product_info_item_price);
			TextView product_info_item_another = (TextView)view.findViewById(R.id.product_info_item_red);
			TextView product_info_item_info =(TextView)view.findViewById(R.id.product_info_item_info);
			TextView product_info_item_counts = (TextView)view.findViewById(R.id.product_info_item_counts);
			if(mShoppingCartProduct!=null && mShoppingCartProduct.length>0){
				// ispromot 1 puts the coloured promotion label from PRICE_COLOR in front of the
				// name.
				if(mShoppingCartProduct[position].getIspromot() == 1){
					product_info_item_name.setText(Html.fromHtml(String.format(PRICE_COLOR, (getString(R.string.promot_product))) + mShoppingCartProduct[position].getName()));
				}else{
					product_info_item_name.setText(mShoppingCartProduct[position].getName());
				}
				product_info_item_price.setText(getString(R.string.cost_price) + ":" + getString(R.string.money_logo) + mShoppingCartProduct[position].getPrice());
				// The attribute line is hidden only when both attributes equal the empty string;
				// otherwise they are joined with four spaces.
				if(mShoppingCartProduct[position].getAttr1().equals("") && mShoppingCartProduct[position].getAttr2().equals("")){
					product_info_item_info.setVisibility(View.GONE);
				}else{
					product_info_item_info.setVisibility(View.VISIBLE);
					product_info_item_info.setText(mShoppingCartProduct[position].getAttr1().toString() + "    "+ mShoppingCartProduct[position].getAttr2().toString());
				}
				product_info_item_counts.setText(getString(R.string.quantity) + ":" + mShoppingCartProduct[position].getSum());
			}
			
			Button btn_change_or_return_details = (Button)view.findViewById(R.id.btn_change_or_return_details);
			Button btn_change_or_return = 
				(Button)view.findViewById(R.id.btn_change_or_return);
			// Both listeners capture the final position and read the array when clicked, not when
			// bound.
			btn_change_or_return_details.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {
					Intent intent = new  Intent(OrderDetails.this, ChangeOrReturnProductDetails.class);
					intent.putExtra("detailid", mShoppingCartProduct[position].getDetailid());
					intent.putExtra("product_name", mShoppingCartProduct[position].getName());
					intent.putExtra("product_price", mShoppingCartProduct[position].getPrice());
					intent.putExtra("product_attr_01", mShoppingCartProduct[position].getAttr1());
					intent.putExtra("product_attr_02", mShoppingCartProduct[position].getAttr2());
					Log.d("returnlog", "orderDetail intent [DETAIL_ID : "+mShoppingCartProduct[position].getDetailid()+" PRODUCT_NAME : "+
												             mShoppingCartProduct[position].getName()+" PRODUCT_PRICE : "+
												             mShoppingCartProduct[position].getPrice()+" PRODUCT_ATTR_01 : "+
												             mShoppingCartProduct[position].getAttr1()+" PRODUCT_ATTR_02 : "+
												             mShoppingCartProduct[position].getAttr2()+"]");
					OrderDetails.this.startActivity(intent);
				}
			});	
			btn_change_or_return.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {
					Intent intent = new  Intent(OrderDetails.this, ReturnsAgreement.class);
					intent.putExtra("detailid", mShoppingCartProduct[position].getDetailid());
					intent.putExtra("product_name", mShoppingCartProduct[position].getName());
					intent.putExtra("product_price", mShoppingCartProduct[position].getPrice());
					intent.putExtra("product_attr_01", mShoppingCartProduct[position].getAttr1());
					intent.putExtra("product_attr_02", mShoppingCartProduct[position].getAttr2());
					intent.putExtra("product_num",mShoppingCartProduct[position].getSum());
					intent.putExtra("change_or_return_support", mShoppingCartProduct[position].getSupport());
					OrderDetails.this.startActivity(intent);
					// Opening the returns agreement also finishes this screen.
					OrderDetails.this.finish();
				}
			});	
			// support drives the return button: 0 makes it INVISIBLE, which keeps its space, 1 and
			// 2 give their own labels, and any other value gives the combined label.
			int support = mShoppingCartProduct[position].getSupport();
			int state = mShoppingCartProduct[position].getState();
			if(support!=0){
				btn_change_or_return.setVisibility(View.VISIBLE);
				if(support==1){
					btn_change_or_return.setText(R.string.include_change);
				}else if(support==2){
					btn_change_or_return.setText(R.string.include_return);	
				}else{
					btn_change_or_return.setText(R.string.change_or_return);	
				}
				
			}else{
				btn_change_or_return.setVisibility(View.INVISIBLE);
			}
			
			// A non-zero state shows the details button, labelled for state 1 or 2. State 0 with
			// support 0 collapses both buttons to GONE, while state 0 with support set only makes
			// the details button INVISIBLE.
			if(state != 0){
				btn_change_or_return_details.setVisibility(View.VISIBLE);
					if(state==1){
						btn_change_or_return_details.setText(R.string.change_detail);
					}else if(state==2){
						btn_change_or_return_details.setText(R.string.return_detail);
					}
			}else {
				if(support == 0){
					btn_change_or_return_details.setVisibility(View.GONE);
					btn_change_or_return.setVisibility(View.GONE);
				}else{
					 btn_change_or_return_details.setVisibility(View.INVISIBLE);
				}
			}
			return view;
		}
	}
	 /**
	  * Sums the measured heights of all rows plus the dividers between them and sets the total as
	  * the list's height, so that a list inside a ScrollView shows every row.
	  */
	 public void setListViewHeightBasedOnChildren(ListView listView) {  
	        ListAdapter listAdapter = listView.getAdapter();   
	        if (listAdapter == null) {  
	            return;  
	        }  
	  
	        int totalHeight = 0;  
	        for (int i = 0, len = listAdapter.getCount(); i < len; i++) {  //listAdapter.getCount()返回数据项的数目  
	            View listItem = listAdapter.getView(i, null, listView);  
	            // measure(0, 0) passes UNSPECIFIED for both dimensions, so each row reports its
	            // natural size.
	            listItem.measure(0, 0);  //计算子项View 的宽高  
	            totalHeight += listItem.getMeasuredHeight();  //统计所有子项的总高度  
	        }  
	  
	        ViewGroup.LayoutParams params = listView.getLayoutParams();  
	        // For example, 3 rows of 80 px with a 2 px divider give 240 + 2 × 2 = 244 px.
	        params.height = totalHeight  
	                + (listView.getDividerHeight() * (listAdapter.getCount() - 1));  
	        //listView.getDividerHeight()获取子项间分隔符占用的高度  
	        //params.height最后得到整个ListView完整显示需要的高度  
	        ((ViewGroup.MarginLayoutParams) params).setMargins(10,10,10,10);
	        listView.setLayoutParams(params);  
	    }   
	 
	 @Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			// After a successful payment, this screen marks its own result OK for its caller and
			// reloads the details so the new state shows.
			if(requestCode == REQUESTCODE_PAYMENT && resultCode == RESULT_OK){
				setResult(RESULT_OK);
				requestData();
			}
		}
	 
	 /**
	  * The dialog cannot be cancelled by back or an outside touch. Only the positive button sends
	  * the close request; the negative button just dismisses it.
	  */
	 private Dialog makeOwnerCloseOrderDialog(){
		 AlertDialog.Builder builder;
		 builder =new AlertDialog.Builder(this);
		 builder.setTitle(R.string.app_label_tymarket).setCancelable(false);
		 builder.setMessage(R.string.order_ownerclose_info);
		 builder.setPositiveButton(R.string.enter, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				requestCloseOrder();
			}
		}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		 AlertDialog dialog = builder.create();
		 return dialog;
	 }
}

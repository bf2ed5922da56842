/*
 * Shows the details of one product return or exchange request and lets the user copy or track the
 * waybill, view receipt images and move on to entering shipping details. On creation it reads the
 * product fields from the launching Intent, registers itself with ProtocolManager for protocol 53
 * and requests the detail record for the current user id and detail id. Results come back through
 * refreshData, which posts each ExchangeDetailModel to mHandler; the handler appends it to mList
 * and refreshes the list adapter. The adapter draws one row per model, and the request state and
 * type decide its status image and which sections it reveals. A nested adapter lists receipt
 * certificates, and clicking one opens the picture viewer at once or after refreshImage reports
 * the images downloaded.
 */
package com.weldarix.tymarket.ui;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weldarix.tymarket.R;
import com.weldarix.tymarket.TymarketConfig;
import com.weldarix.tymarket.db.OperationsManager;
import com.weldarix.tymarket.protocol.BaseProtocolModel;
import com.weldarix.tymarket.protocol.IProtocolCallback;
import com.weldarix.tymarket.protocol.ProtocolManager;
import com.weldarix.tymarket.protocol.model.element.ExchangeCertificate;
import com.weldarix.tymarket.protocol.model.req.ProtocolRequestModel;
import com.weldarix.tymarket.protocol.model.rsp.ExchangeDetailModel;
import com.weldarix.tymarket.ui.wiget.DialogUtil;
import com.weldarix.tymarket.ui.wiget.LinearLayoutForListView;
import com.weldarix.tymarket.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements IProtocolCallback so ProtocolManager can deliver results here; every callback
 * forwards its data through mHandler instead of touching views directly.
 */
public class ChangeOrReturnProductDetails extends BitmapCatchActivity implements
		IProtocolCallback {
	private static final String TAG = "ChangeOrReturnProducts";
	/**
	 * Static, so it is shared by all instances; onCreate overwrites it from
	 * TymarketConfig.SHOW_DEBUG_LOG, so the true default only lasts until the first onCreate.
	 */
	private static boolean DEBUG = true;
	/**
	 * Compared with model.getState() in getView; codes 1 to 3 and 20 are the review outcomes, 10
	 * to 13 the inspection stages, and each picks a status drawable and the sections to show.
	 */
	private static final int STATUS_VERIFYING = 1;// 待审核
	private static final int STATUS_VERIFY_PASS = 2;// 审核通过
	private static final int STATUS_VERIFY_FAIL = 3;// 审核未通过
	private static final int STATUS_SUCCESS = 20;// 成功

	private static final int STATUS_SELLER_WAITING_RECEIVING = 10;// 卖家等待收货
	private static final int STATUS_INSPECTIONING = 11; // 质检中
	private static final int STATUS_INSPECTION_PASS = 12; // 质检完成
	private static final int STATUS_INSPECTION_FAIL = 13; // 质检未通过

	/**
	 * Message code for opening the receipt viewer; refreshImage also sends it as an empty message
	 * with no obj, so the handler falls back to mShowReceipts.
	 */
	private static final int SHOW_RECEIPTS = 5301;

	private ListView mListView;
	private ChangeOrReturnProductDetailsAdapter mAdapter;

	private ProtocolManager mProtocolManager;
	private DialogUtil mDialog;
	/**
	 * Id passed to showDialog; onCreateDialog turns it into the progress tip built by mDialog.
	 */
	private static final int DIALOG_LOAD = 0;
	private OperationsManager mOperationsManager;

	/**
	 * Error message code; the protocol error code travels in msg.arg1.
	 */
	private static final int HANDLER_ERROR = 1002;
	/**
	 * Handle returned by registerProtocolCallback and passed back to request and
	 * unRegisterProtocolCallback; it is 0 until the first registration.
	 */
	private int indexCode;
	/**
	 * Stays true until refreshImage first runs; decides whether a receipt click launches the
	 * viewer at once or parks the intent.
	 */
	private boolean mIsWaitImageDownloaded = true;
	/**
	 * Viewer intent parked by a receipt click made before the images arrived, started later by the
	 * SHOW_RECEIPTS handler case.
	 */
	private Intent mShowReceipts;

	/**
	 * Set when a click was parked, so refreshImage knows to post SHOW_RECEIPTS.
	 */
	private boolean mNeedShowImage = false;

	/**
	 * Rows backing the adapter; init clears it and only the handler on the UI thread appends to
	 * it, each change followed by notifyDataSetChanged.
	 */
	private List<ExchangeDetailModel> mList = new ArrayList<ExchangeDetailModel>();

	/**
	 * Product fields from the launching Intent, shown the same way in every row and forwarded to
	 * ChangeOrReturnExpressInfo; getStringExtra returns null for a missing key, replacing these ""
	 * defaults.
	 */
	private String mDetailid = "";
	private String mProduct_info = "";
	private double mProduct_price = 0;
	private String mProduct_attr_01 = "";
	private String mProduct_attr_02 = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initTopBar and findViewById look up views in it.
		setContentView(R.layout.change_or_return_product_details);
		DEBUG = TymarketConfig.SHOW_DEBUG_LOG;
		initTopBar();

		Intent intent = getIntent();
		mProduct_info = intent.getStringExtra("product_name");
		// Falls back to 0 when the caller passes no price.
		mProduct_price = intent.getDoubleExtra("product_price", 0);
		mProduct_attr_01 = intent.getStringExtra("product_attr_01");
		mProduct_attr_02 = intent.getStringExtra("product_attr_02");
		mDetailid = intent.getStringExtra("detailid");
		Log.d(TAG, "Intent [PRODUCT_NAME:" + mProduct_info + " PRODUCT_PRICE:"
				+ mProduct_price + " PRODUCT_ATTR_01" + mProduct_attr_01
				+ " PRODUCT_ATTR_02" + mProduct_attr_02 + "]");

		mListView = (ListView) findViewById(R.id.list);
		Log.d("gyp", "................adapter " + mList.size());
		// The adapter is created over the still-empty list before init, so the
		// notifyDataSetChanged calls in init and in the handler reach it; rows appear only once
		// the response is posted.
		mAdapter = new ChangeOrReturnProductDetailsAdapter();
		mListView.setAdapter(mAdapter);
		if (DEBUG) {
			Log.d(TAG, "onCreate from : " + getIntent().getClass());
		}
		// Must be set before init, which registers the callback and sends the request through it.
		mProtocolManager = ProtocolManager.getInstance();
		init();
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
		Log.d("gyp", "................adapter " + mList.size());
	}

	/**
	 * One row per ExchangeDetailModel in mList, mixing per-row data from the model with the
	 * product fields the whole activity shares.
	 */
	class ChangeOrReturnProductDetailsAdapter extends BaseAdapter {
		LayoutInflater inflater;

		public ChangeOrReturnProductDetailsAdapter() {
			Log.d("gyp", "................adapter " + mList.size());
			inflater = LayoutInflater.from(ChangeOrReturnProductDetails.this);// 在这里进行了初始化。

		}

		/**
		 * Reads mList directly, so the list may only change on the UI thread and must be followed
		 * by notifyDataSetChanged.
		 */
		public int getCount() {
			return mList.size();
		}

		public Object getItem(int position) {
			return mList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		class Holder {
			public Button btn_next_step;
			public Button btn_query;
			public Button btn_copy;
			public TextView tv_express_information_company_name;
			public TextView tv_express_information_express_num;
			public TextView tv_seller_message;
			public TextView tv_seller_message_title;
			public TextView tv_apply_product_info;
			public TextView tv_apply_product_price;
			public TextView tv_apply_product_title;
			public TextView tv_apply_product_attr_01;
			public TextView tv_apply_product_attr_02;
			public TextView tv_apply_product_num;
			public TextView tv_consignee;
			public TextView tv_my_message;
			public TextView tv_phone;
			public TextView tv_post_code;
			public TextView tv_delivery_consignee_addr;
			public TextView tv_receipts_title;

			public LinearLayoutForListView lflv_image_list;

			public ImageView img_status;

			public RelativeLayout rl_return_status;
			public RelativeLayout rl_express_information;

			public RelativeLayout rl_next_step;
			public RelativeLayout rl_delivery_consignee;

			public RelativeLayout rl_my_message;
			public RelativeLayout rl_return_receipts;

			public LinearLayout ll_return_apply_product;

		}

		/**
		 * Inflates or reuses a row, then binds the model's address, waybill, receipts and
		 * messages, and shows sections according to its type and state.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A ViewHolder keeps references to children views to avoid
			// unneccessary calls
			// to findViewById() on each row.
			Holder holder;

			// When convertView is not null, we can reuse it directly, there is
			// no need
			// to re-inflate it. We only inflate a new View when the view
			// supplied by ListView
			// is null.
			if (convertView != null) {
				// Reuse relies on the Holder stored with setTag when the row was first inflated.
				holder = (Holder) convertView.getTag();
			} else {

				// Creates a ViewHolder and stores references to the children
				// views we want to bind data to.
				convertView = inflater.inflate(
						R.layout.change_or_return_product_details_item, null);
				// Each lookup is scoped to its section because ids repeat across sections:
				// tv_title exists in return_status and my_return_receipts, and tv_message in
				// return_status and my_mesage.
				holder = new Holder();
				holder.rl_return_status = (RelativeLayout) convertView
						.findViewById(R.id.return_status);
				holder.img_status = (ImageView) holder.rl_return_status
						.findViewById(R.id.iv_status);
				holder.tv_seller_message_title = (TextView) holder.rl_return_status
						.findViewById(R.id.tv_title);
				holder.tv_seller_message = (TextView) holder.rl_return_status
						.findViewById(R.id.tv_message);

				holder.ll_return_apply_product = (LinearLayout) convertView
						.findViewById(R.id.return_apply_product);
				holder.tv_apply_product_title = (TextView) holder.ll_return_apply_product
						.findViewById(R.id.apply_product_title);
				holder.tv_apply_product_info = (TextView) holder.ll_return_apply_product
						.findViewById(R.id.apply_product_info);
				holder.tv_apply_product_price = (TextView) holder.ll_return_apply_product
						.findViewById(R.id.apply_product_price);
				holder.tv_apply_product_attr_01 = (TextView) holder.ll_return_apply_product
						.findViewById(R.id.apply_product_attr_01);
				holder.tv_apply_product_attr_02 = (TextView) holder.ll_return_apply_product
						.findViewById(R.id.apply_product_attr_02);
				holder.tv_apply_product_num = (TextView) holder.ll_return_apply_product
						.findViewById(R.id.apply_product_num);

				holder.rl_delivery_consignee = (RelativeLayout) convertView
						.findViewById(R.id.delivery_address_and_consignee_information);
				holder.tv_consignee = (TextView) holder.rl_delivery_consignee
						.findViewById(R.id.tv_consignee);
				holder.tv_phone = (TextView) holder.rl_delivery_consignee
						.findViewById(R.id.tv_phone);
				holder.tv_post_code = (TextView) holder.rl_delivery_consignee
						.findViewById(R.id.tv_post_code);
				holder.tv_delivery_consignee_addr = (TextView) holder.rl_delivery_consignee
						.findViewById(R.id.tv_addr);

				holder.rl_express_information = (RelativeLayout) convertView
						.findViewById(R.id.express_information);
				holder.tv_express_information_company_name = (TextView) holder.rl_express_information
						.findViewById(R.id.tv_company_name);
				holder.tv_express_information_express_num = (TextView) holder.rl_express_information
						.findViewById(R.id.tv_express_num);
				holder.btn_copy = (Button) holder.rl_express_information
						.findViewById(R.id.btn_copy);
				holder.btn_query = (Button) holder.rl_express_information
						.findViewById(R.id.btn_query);

				holder.rl_my_message = (RelativeLayout) convertView
						.findViewById(R.id.my_mesage);
				holder.tv_my_message = (TextView) holder.rl_my_message
						.findViewById(R.id.tv_message);

				holder.rl_return_receipts = (RelativeLayout) convertView
						.findViewById(R.id.my_return_receipts);
				holder.tv_receipts_title = (TextView) holder.rl_return_receipts
						.findViewById(R.id.tv_title);
				holder.lflv_image_list = (LinearLayoutForListView) holder.rl_return_receipts
						.findViewById(R.id.lflv_image_list);

				holder.rl_next_step = (RelativeLayout) convertView
						.findViewById(R.id.next_step);
				holder.btn_next_step = (Button) holder.rl_next_step
						.findViewById(R.id.btn_next_step);

				convertView.setTag(holder);
			}

			// Bind the data efficiently with the holder.
			ExchangeDetailModel model = mList.get(position);

			// Captured in a final local so the copy listener uses this row's waybill number and
			// not whichever row the view is recycled for later.
			final String copyStr = model.getWayno();
			holder.btn_copy.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Uses the android.text ClipboardManager; the toast reads the text back from
					// the clipboard to show what was stored.
					ClipboardManager cmb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);

					cmb.setText(copyStr);
					showToast("复制：" + cmb.getText());
				}
			});

			holder.btn_query.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					// Opens the model's tracking URL with ACTION_VIEW, leaving the choice of
					// handling app to the system.
					intent.setData(Uri.parse(model.getUrl()));
					startActivity(intent);
				}
			});

			// Bind the data efficiently with the holder.
			holder.tv_express_information_company_name.setText(model
					.getCompany());

			holder.tv_express_information_express_num.setText(model.getWayno());

			// With certificates the receipts section gets its own adapter; with none the whole
			// section is hidden.
			if (model.getExchangeCertificates() != null) {
				holder.lflv_image_list.setAdapter(new ReceiptsAdapter(model
						.getExchangeCertificates()));
			} else {
				holder.rl_return_receipts.setVisibility(View.GONE);
			}

			holder.tv_apply_product_info.setText(mProduct_info);
			// The price is formatted by StringUtil.getDoubleString and inserted into the vip_price
			// format string.
			holder.tv_apply_product_price.setText(String.format(getResources()
					.getString(R.string.vip_price),
					StringUtil.getDoubleString(mProduct_price)));
			// The empty-string concatenation hands setText a CharSequence, so a numeric value is
			// shown as text and not looked up as a string resource id.
			holder.tv_apply_product_num.setText(model.getNum() + "");
			holder.tv_apply_product_attr_01.setText(mProduct_attr_01);
			holder.tv_apply_product_attr_02.setText(mProduct_attr_02);

			holder.tv_phone.setText(model.getTel());
			holder.tv_consignee.setText(model.getName());
			holder.tv_delivery_consignee_addr.setText(model.getAddr());
			holder.tv_post_code.setText(model.getPost());

			holder.tv_my_message.setText(model.getMyinfo());

			// Moves on to ChangeOrReturnExpressInfo with the product, address and contact data;
			// RETURN_OR_CHANGE is true for type 2, and finish() keeps this screen off the back
			// stack.
			holder.btn_next_step.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(ChangeOrReturnProductDetails.this,
							ChangeOrReturnExpressInfo.class);
					intent.putExtra("detailid", mDetailid);
					intent.putExtra("product_name", mProduct_info);
					intent.putExtra("product_price", mProduct_price);
					intent.putExtra("product_attr_01", mProduct_attr_01);
					intent.putExtra("product_attr_02", mProduct_attr_02);
					intent.putExtra("address", model.getAddr());
					intent.putExtra("consignee", model.getName());
					intent.putExtra("post_code", model.getPost());
					intent.putExtra("phone_num", model.getTel());
					intent.putExtra("RETURN_OR_CHANGE",model.getType()== 2);
					startActivity(intent);
					finish();
				}
			});

			holder.tv_seller_message.setText(model.getSellerinfo());
			// Type 2 is a return and any other type an exchange; this flag picks the title words
			// and several status drawables below.
			boolean isReturns = model.getType() == 2;

			Resources res = getResources();
			// For a return, include_return is placed into the include_return_or_changed and
			// include_my_receipts formats; for an exchange, include_change is used.
			if (isReturns) {
				holder.tv_apply_product_title.setText(String.format(
						res.getString(R.string.include_return_or_changed),
						res.getString(R.string.include_return)));
				holder.tv_receipts_title.setText(String.format(res
						.getString(R.string.include_my_receipts), res
						.getString(R.string.include_return)));
			} else {
				holder.tv_apply_product_title.setText(String.format(
						res.getString(R.string.include_return_or_changed),
						res.getString(R.string.include_change)));
				holder.tv_receipts_title.setText(String.format(res
						.getString(R.string.include_my_receipts), res
						.getString(R.string.include_change)));
			}

			Log.d(TAG, "state : " + model.getState());
			// Each known state sets the status drawable and reveals sections beyond the layout
			// defaults; any other state leaves the row as inflated or recycled.
			switch (model.getState()) {
			case STATUS_VERIFYING:// 待审核

				if (isReturns) {
					holder.img_status
							.setBackgroundResource(R.drawable.status_return_verifying);
				} else {
					holder.img_status
							.setBackgroundResource(R.drawable.status_change_verifying);
				}

				break;

			case STATUS_VERIFY_PASS:// 审核通过
				if (isReturns) {
					holder.img_status
							.setBackgroundResource(R.drawable.status_return_verify_pass);
				} else {
					holder.img_status
							.setBackgroundResource(R.drawable.status_chage_verify_pass);
				}
				// Only the verify-pass state shows the next-step button leading to the express
				// info screen.
				holder.rl_next_step.setVisibility(View.VISIBLE);

				break;

			case STATUS_VERIFY_FAIL:// 审核未通过
				if (isReturns) {
					holder.img_status
							.setBackgroundResource(R.drawable.status_return_verify_fail);
				} else {
					holder.img_status
							.setBackgroundResource(R.drawable.status_chage_verify_fail);
				}
				// The seller's message is revealed only in the two failure states, 3 and 13.
				holder.tv_seller_message_title.setVisibility(View.VISIBLE);
				holder.tv_seller_message.setVisibility(View.VISIBLE);
				break;

			case STATUS_SELLER_WAITING_RECEIVING:// 卖家等待收货
				if (isReturns) {
					holder.img_status
							.setBackgroundResource(R.drawable.status_seller_waiting_receiving);
				} else {
					holder.img_status
							.setBackgroundResource(R.drawable.status_seller_waiting_receiving);
				}
				// From the seller-waiting state on, the row shows the express company and waybill.
				holder.rl_express_information.setVisibility(View.VISIBLE);

				break;

			case STATUS_INSPECTIONING:// 质检中
				if (isReturns) {
					holder.img_status
							.setBackgroundResource(R.drawable.status_inspectioning);
				} else {
					holder.img_status
							.setBackgroundResource(R.drawable.status_inspectioning);
				}
				holder.rl_express_information.setVisibility(View.VISIBLE);
				break;
			case STATUS_INSPECTION_PASS:// 质检完成
				if (isReturns) {
					holder.img_status
							.setBackgroundResource(R.drawable.status_return_inspection_pass);
				} else {
					holder.img_status
							.setBackgroundResource(R.drawable.status_change_inspection_pass);
				}
				holder.rl_express_information.setVisibility(View.VISIBLE);
				break;

			case STATUS_INSPECTION_FAIL:// 质检不通过
				if (isReturns) {
					holder.img_status
							.setBackgroundResource(R.drawable.status_inspection_fail);
				} else {
					holder.img_status
							.setBackgroundResource(R.drawable.status_inspection_fail);
				}
				holder.tv_seller_message_title.setVisibility(View.VISIBLE);
				holder.tv_seller_message.setVisibility(View.VISIBLE);
				holder.rl_express_information.setVisibility(View.VISIBLE);
				break;

			// For a return the break inside the if leaves the express section untouched; only an
			// exchange reveals it in the success state.
			case STATUS_SUCCESS:// success 成功
				if (isReturns) {
					holder.img_status
							.setBackgroundResource(R.drawable.status_return_inspection_sucess);
					break;
				}
				holder.img_status
						.setBackgroundResource(R.drawable.status_chage_inspection_sucess);
				holder.rl_express_information.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
			return convertView;
		}

		/**
		 * Lists one row per receipt certificate; a click opens ProductPicturesViewer with every
		 * certificate's image id and the clicked position.
		 */
		class ReceiptsAdapter extends BaseAdapter {
			private LayoutInflater inflater;
			private ExchangeCertificate[] certificates;

			public ReceiptsAdapter(ExchangeCertificate[] certificates) {
				this.certificates = certificates;
				inflater = LayoutInflater
						.from(ChangeOrReturnProductDetails.this);// 在这里进行了初始化。
			}

			@Override
			public int getCount() {
				// The array is non-null, because the row adapter only builds this adapter after
				// its null check.
				return certificates.length;
			}

			@Override
			public Object getItem(int position) {
				return certificates[position];
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			class Holder {
				public TextView tv_image;
				public TextView tv_click;

			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// A ViewHolder keeps references to children views to avoid
				// unneccessary calls
				// to findViewById() on each row.
				Holder holder;

				// When convertView is not null, we can reuse it directly,
				// there is no need
				// to re-inflate it. We only inflate a new View when the view
				// supplied by ListView
				// is null.
				if (convertView != null) {
					holder = (Holder) convertView.getTag();
				} else {

					holder = new Holder();
					convertView = inflater.inflate(
							R.layout.include_my_return_receipts_item, null);
					holder.tv_image = (TextView) convertView
							.findViewById(R.id.tv_image);
					holder.tv_click = (TextView) convertView
							.findViewById(R.id.tv_click);

					// setFlags replaces all paint flags with the underline flag alone, which
					// clears anti-aliasing, so the next line turns it back on.
					holder.tv_click.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 下划线
					holder.tv_click.getPaint().setAntiAlias(true);// 抗锯齿
					convertView.setTag(holder);
				}

				// Bind the data efficiently with the holder.
				holder.tv_image.setText(certificates[position].getName()
						+ "");

				holder.tv_click.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent i = new Intent(ChangeOrReturnProductDetails.this,
								ProductPicturesViewer.class);
						i.putExtra("from_flag", "ChangeOrReturnProducts");
						i.putExtra("child_count", certificates.length);
						// Passed as an index into image_paths; clicking the third certificate
						// sends current 2 and child_count equal to the array length.
						i.putExtra("current", position);
						// Ids are added in certificate order so that current points at the clicked
						// image in the list.
						ArrayList<String> list = new ArrayList<String>();
						for (ExchangeCertificate img : certificates) {
							Log.d("gyp", img.getPath() + img.getImgId());
							list.add(img.getImgId());
						}

						i.putExtra("image_paths", list);
						// If refreshImage has already run, the viewer is posted at once; otherwise
						// the loading dialog shows and the intent waits in mShowReceipts for
						// refreshImage.
						if (!mIsWaitImageDownloaded) {
							Message msg = new Message();
							msg.obj = i;
							msg.what = SHOW_RECEIPTS;
							mHandler.sendMessage(msg);
						} else {
							showDialog(DIALOG_LOAD);
							mNeedShowImage = true;
							mShowReceipts = i;
						}

					}

				});

				return convertView;
			}

		}
	}

	/**
	 * Sets the title and wires the back button to dismiss the progress tip before finishing.
	 */
	private void initTopBar() {
		RelativeLayout topBar = (RelativeLayout) findViewById(R.id.top_bar);
		TextView textView = (TextView) topBar.findViewById(R.id.top_text);
		textView.setText(R.string.change_or_return_product_details);

		Button back = (Button) topBar.findViewById(R.id.top_back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismissProgressTip();
				finish();
			}
		});
	}

	/**
	 * Created as a field, so it runs on the UI thread that constructs the activity; every message
	 * first dismisses the progress tip shown by init or a parked click.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			mDialog.dismissProgressTip();
			switch (msg.what) {

			// msg.obj holds the intent from a click; an empty message from refreshImage carries
			// none, so the parked mShowReceipts is started instead, and nothing happens when
			// neither exists.
			case SHOW_RECEIPTS: {
				Intent i = (Intent) msg.obj;
				if (i != null) {
					mShowReceipts = i;
				}
				if (mShowReceipts != null)
					startActivity(mShowReceipts);
			}
				break;

			case HANDLER_ERROR: {
				// tyShowDialog comes from the base activity and receives the protocol error code.
				tyShowDialog(msg.arg1);
			}
				break;
			// Protocol 53 posts one model per message, so rows are appended in the order of the
			// response array.
			case 53: {
				ExchangeDetailModel model = (ExchangeDetailModel) msg.obj;
				mList.add(model);
				if (mAdapter != null) {
					mAdapter.notifyDataSetChanged();
				}
			}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Shows the loading dialog, clears old rows, swaps the callback registration and sends the
	 * request; registering before the request ensures the response has a listener.
	 */
	private void init() {
		if (mDialog == null) {
			mDialog = new DialogUtil(this);
		}

		showDialog(DIALOG_LOAD);

		mOperationsManager = OperationsManager.getInstance();

		this.mList.clear();
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}

		// On the first call indexCode is still 0, so unregistering can fail; the failure only
		// prints a stack trace in debug builds and does not throw.
		if (mProtocolManager != null
				&& !mProtocolManager.unRegisterProtocolCallback(
						53, this,
						indexCode) && DEBUG) {
			new Exception(
					"Error : unRegisterProtocolCallback error ProtocolId 53")
					.printStackTrace();
		}

		// 注册通知
		indexCode = mProtocolManager
				.registerProtocolCallback(
						53, this);

		requestProdouct();
	}

	/**
	 * Builds an ExchangeDetail request as an inner instance of the shared ProtocolRequestModel,
	 * carrying the user id and the detail id from the Intent, tagged with indexCode.
	 */
	private void requestProdouct() {
		ProtocolRequestModel.ExchangeDetail detail = ProtocolRequestModel.getInstance().new ExchangeDetail();
		detail.setUserid(mOperationsManager.getUserId());
		detail.setDetailid(mDetailid);
		mProtocolManager.request(detail, 0, indexCode);
	}

	/**
	 * Errors are posted to mHandler so the progress tip is dismissed and the error dialog shown on
	 * the UI thread.
	 */
	private void onError(int arg1) {
		if (DEBUG) {
			Log.d(TAG, "error code : [" + arg1 + "]");
		}
		Message msg = new Message();
		msg.what = HANDLER_ERROR;
		msg.arg1 = arg1;
		mHandler.sendMessage(msg);
	}

	/**
	 * Unregisters before super.onDestroy so ProtocolManager delivers no further results to a
	 * destroyed activity.
	 */
	@Override
	protected void onDestroy() {
		if (mProtocolManager != null
				&& !mProtocolManager.unRegisterProtocolCallback(
						53, this,
						indexCode)) {
			new Exception(
					"Error : unRegisterProtocolCallback error ProtocolId 53")
					.printStackTrace();
		}

		super.onDestroy();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// While finishing, no progress dialog is built; otherwise DIALOG_LOAD produces mDialog's
		// progress tip and any other id goes to the superclass.
		return isFinishing() ? super.onCreateDialog(id)
				: (id == DIALOG_LOAD ? mDialog.biuldProgressTip("加载中...")
						: super.onCreateDialog(id));
	}

	/**
	 * A nonzero errorCode is reported and stops processing; otherwise, for protocol 53, each model
	 * goes to the handler in its own message.
	 */
	@Override
	public void refreshData(int protocolId, int errorCode,
			BaseProtocolModel[] objs, int requestCode) {
		if (errorCode != 0) {
			onError(errorCode);
			return;
		} else {
			if (DEBUG) {
				Log.d(TAG, "refreshData protocolid: " + protocolId
						+ " errorCode:" + errorCode + " requestCode:"
						+ requestCode);
			}
			Message msg;
			switch (protocolId) {
			case 53: {
				// Requires the runtime array type to be ExchangeDetailModel[]; a null array posts
				// nothing.
				ExchangeDetailModel[] model = (ExchangeDetailModel[]) objs;
				if (model != null) {
					for (ExchangeDetailModel obj : model) {
						if (obj != null) {
							msg = new Message();
							msg.what = protocolId;
							msg.obj = obj;
							mHandler.sendMessage(msg);
						} else {
							// A null element reports error 2, and the remaining elements are still
							// posted.
							onError(2);
						}
					}
				}

			}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Clears the waiting flag before checking errorCode, so after any image callback, even a
	 * failed one, receipt clicks go straight to the handler.
	 */
	@Override
	public void refreshImage(int protocolId, int errorCode,
			BaseProtocolModel[] objs, int requestCode) {
		mIsWaitImageDownloaded = false;
		Log.d(TAG, "image refresh");
		if (errorCode != 0) {
			onError(errorCode);
			return;
		} else {
			if (mNeedShowImage) {
				// Sent with no intent attached; the handler then starts the intent parked in
				// mShowReceipts.
				mHandler.sendEmptyMessage(SHOW_RECEIPTS);
			}
		}
	}

	/**
	 * Required by IProtocolCallback; this screen takes no action on pushed data.
	 */
	@Override
	public void notifyPush(int protocolId, int errorCode,
			BaseProtocolModel[] objs, int requestCode) {

	}
}

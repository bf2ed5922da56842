/*
 * Shows a product's pictures in a gallery that scrolls in a loop, with a header button that buys
 * the product or adds it to a cart. onCreate reads the launching Intent, builds one placeholder
 * ImageView per picture and sets up the gallery. It then registers this activity for three
 * protocol callbacks and loads the pictures, either from the network or from local paths. Network
 * replies come in through refreshData and refreshImage and are passed to MyHandler on the main
 * looper, which sets bitmaps, updates the cart count or opens the order confirmation. Login and
 * activation-code screens are started for a result, and onActivityResult resumes the action that
 * started them.
 */
package com.weldarix.tymarket.ui;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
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
import com.weldarix.tymarket.protocol.model.element.ShoppingCartProduct;
import com.weldarix.tymarket.protocol.model.req.ProtocolRequestModel;
import com.weldarix.tymarket.protocol.model.rsp.BigImageModel;
import com.weldarix.tymarket.protocol.model.rsp.OrderConfirmModel;
import com.weldarix.tymarket.protocol.model.rsp.ResultModel;
import com.weldarix.tymarket.ui.wiget.DialogUtil;
import com.weldarix.tymarket.util.BitmapUtil;
import com.weldarix.tymarket.util.LogUtil;
import com.weldarix.tymarket.util.StringUtil;

import java.util.ArrayList;

public class ProductPicturesViewer extends BitmapCatchProActivity implements IProtocolCallback {

	private static final String TAG = "ProductPicturesViewer";

	/** 数量 **/
	private int mGalleryChildCount;

	/** 当前图片索引 **/
	private int mCurrent;

	private DetialGallery mGalleryViews;
	/**
	 * One ImageView per picture, filled first with a placeholder and later with the real bitmap;
	 * the adapter copies drawables out of these and never shows them directly.
	 */
	private ArrayList<ImageView> mGalleryImgs = new ArrayList<ImageView>();
	/**
	 * Image ids received from the big-image replies, one per handled reply; resetGallery puts the
	 * k-th id's bitmap into the k-th gallery image.
	 */
	private ArrayList<String> mImgsId;

	private RelativeLayout mTopHeader;
	private ImageView mTopBack;
	private TextView mTopText;
	/**
	 * Name of the launching screen; it chooses where pictures come from and whether the buy button
	 * can show.
	 */
	private String mFromFlag;
	/**
	 * Its tag holds the sell type chosen in initContent (0 to 3), and onClick branches on it.
	 */
	private TextView mTopBuy;

	private ProductPageAdapter mGalleryAdapter;
	private ProtocolManager mManager;

	/**
	 * Index returned by ProtocolManager when registering; it is passed with each request and again
	 * when unregistering.
	 */
	private int indexCode_image;

	private DialogUtil mDialogUtil;
	private static final int DIALOG_REMOTE_PROGRESS_ADDING = 1;
	private static final int DIALOG_LOCAL_PROGRESS_ADDING = 2;

	/**
	 * Handler message code, kept apart from the dialog id with the same value because the two are
	 * never compared.
	 */
	private static final int REQUEST_REMOTE_CART_ADD = 1;
	private int indexCode_add;

	/**
	 * Request codes for startActivityForResult, handled in onActivityResult.
	 */
	static final int REQUEST_LOGIN = 1; // 请求登录
	static final int REQUEST_LOGIN_FOR_PROMOT = 2; // 请求登录
	private static final int REFRESH_PRODUCT_INFO_BIG_IMAGE = 0;

	private int indexCode_immbuy;

	/**
	 * Read only for sell type 1; a value of 1 sends the buyer through the activation-code check
	 * before buying.
	 */
	private int mImmst;
	private static final int REQUEST_PRODUCT_IMM_BUY = 2;

	private static final int DIALOG_PROGRESS_IMM_BUYING = 3;
	private Toast mToast;

	static final int REQUEST_ACTCODE_CHECK = 3; // 请求验证码校验

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.product_pictures_viewer);

		mImgsId = new ArrayList<String>();

		mManager = ProtocolManager.getInstance();
		// initContent must run before requestProductPictures, because the local-path branches call
		// notifyDataSetChanged on the adapter it creates. registerProtocolCallback must also come
		// first so indexCode_image is set before the big-image request uses it.
		initContent();
		registerProtocolCallback();
		requestProductPictures();

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Applies each received image id again through the inherited getBitmap, for example after
		// coming back from the login screen.
		resetGallery();

	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the three registrations made in onCreate, using the same indices.
		unRegisterProtocolCallback();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		case REQUEST_LOGIN:
			if (resultCode == RESULT_OK) {
				// Once logged in, a product that needs an activation code goes to the code check
				// first, and its success lands in REQUEST_ACTCODE_CHECK below; any other product
				// goes straight to buy-now.
				if (mImmst == 1) {
					// 验证码
					Intent intent = new Intent(this, RequestCheckActCodeActivity.class);
					startActivityForResult(intent, REQUEST_ACTCODE_CHECK);
				} else {
					// 完成登录逻辑
					showDialog(DIALOG_PROGRESS_IMM_BUYING);
					OperationsManager opsManager = OperationsManager.getInstance();
					requestRequestBuyNow(opsManager.getUserId());
				}

			}
			break;
		case REQUEST_LOGIN_FOR_PROMOT:
			if (resultCode == RESULT_OK) {
				// 登录成功，加入购物车
				showDialog(DIALOG_REMOTE_PROGRESS_ADDING);
				OperationsManager opsManager = OperationsManager.getInstance();
				requestRemoteShopCartAdd(opsManager.getUserId());
			}
			break;
		case REQUEST_ACTCODE_CHECK:
			if (resultCode == RESULT_OK) {
				// 验证码验证成功，调到订单确认页面
				showDialog(DIALOG_PROGRESS_IMM_BUYING);
				OperationsManager opsManager = OperationsManager.getInstance();
				requestRequestBuyNow(opsManager.getUserId());
			}
			break;
		default:
			break;
		}
	}

	public void initContent() {
		mDialogUtil = new DialogUtil(this);

		// Must be positive when the gallery is used, since it is the divisor in onItemSelected and
		// in the start selection below.
		mGalleryChildCount = getIntent().getIntExtra("child_count", 0);
		LogUtil.e(TAG, "initContent mGalleryChildCount:" + mGalleryChildCount);
		mCurrent = getIntent().getIntExtra("current", 0);

		mTopHeader = (RelativeLayout) findViewById(R.id.top_header);
		mTopBack = (ImageView) findViewById(R.id.top_back);
		mTopBack.setOnClickListener(myOnClickListener);
		mTopText = (TextView) findViewById(R.id.top_text);

		mFromFlag = getIntent().getStringExtra("from_flag");
		mTopBuy = (TextView) findViewById(R.id.top_buy);
		mTopBuy.setOnClickListener(myOnClickListener);
		// The sell type sets the button label and a tag of 1, 2 or 3; any other value gets tag 0,
		// which onClick handles as a plain cart add.
		int product_selltype = getIntent().getIntExtra("product_selltype", 0);
		if (product_selltype == 1) {
			mImmst = getIntent().getIntExtra("product_immst", 0);
			if (mImmst == 1) {
				mTopBuy.setText(R.string.act_codebuy);
			} else {
				mTopBuy.setText(R.string.immbuy);
			}
			mTopBuy.setTag(1);
		} else if (product_selltype == 2) {
			mTopBuy.setText(R.string.promot);
			mTopBuy.setTag(2);
		} else if (product_selltype == 3) {
			mTopBuy.setText(R.string.act_date);
			mTopBuy.setTag(3);
		} else {
			mTopBuy.setTag(0);
		}

		// The button shows only when opened from ProductInfoActivity and not in view-only mode. It
		// is hidden when stock is 0 or less, and for sell type 2 it is also hidden when
		// product_promot is 0.
		if (mFromFlag.equals("ProductInfoActivity") && !getIntent().getBooleanExtra("from_shoop_card_only_see", false)) {
			if (getIntent().getIntExtra("product_stock", 0) <= 0) {
				mTopBuy.setVisibility(View.INVISIBLE);

			} else {
				if (product_selltype == 2) {
					if (getIntent().getIntExtra("product_promot", 0) == 0) {
						mTopBuy.setVisibility(View.INVISIBLE);
					}
				} else {
					mTopBuy.setVisibility(View.VISIBLE);
				}

			}
		} else {
			mTopBuy.setVisibility(View.INVISIBLE);
		}

		mGalleryViews = (DetialGallery) findViewById(R.id.pictures_gallery);

		// Each slot gets a placeholder drawable until its bitmap arrives.
		for (int i = 0; i < mGalleryChildCount; i++) {
			ImageView img = new ImageView(getApplicationContext());
			img.setImageResource(R.drawable.back_ground01);
			img.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
			mGalleryImgs.add(img);
		}

		// Tapping a picture toggles the header with a fade.
		mGalleryViews.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

				if (mTopHeader.getVisibility() == View.VISIBLE) {
					mTopHeader.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), android.R.anim.fade_out));
					mTopHeader.setVisibility(View.GONE);
				} else {
					mTopHeader.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), android.R.anim.fade_in));
					mTopHeader.setVisibility(View.VISIBLE);
				}
			}

		});

		mGalleryViews.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				Log.e("jinkh", "onItemSelected   arg2   =     " + arg2);
				// Turns the virtual position into a 1-based label; with 5 pictures, position
				// 1073741822 shows "3/5".
				mTopText.setText(new StringBuilder().append(arg2 % mGalleryChildCount + 1).append("/").append(mGalleryChildCount));
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}

		});

		mGalleryAdapter = new ProductPageAdapter();
		mGalleryViews.setAdapter(mGalleryAdapter);
		int select = 0;
		// Starts in the middle of the virtual range so the user can scroll both ways, at a
		// multiple of the count so that position % count equals mCurrent. With 5 pictures and
		// mCurrent 2: Integer.MAX_VALUE / 2 is 1073741823, which % 5 is 3, so the selection is
		// 1073741820 + 2 = 1073741822.
		select = (Integer.MAX_VALUE / 2) - (Integer.MAX_VALUE / 2 % mGalleryChildCount) + mCurrent;
		mGalleryViews.setSelection(select);

	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		// Every id shares the one ProgressDialog, so the shown id's message is set again.
		onCreateDialog(id);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		if (isFinishing()) {
			Log.e(TAG, "onCreateDialog  isFinishing = " + isFinishing());
			dialog = super.onCreateDialog(id);
		} else {
			Log.e(TAG, "onCreateDialog  id = " + id);
			if (id == DIALOG_REMOTE_PROGRESS_ADDING) {
				dialog = mDialogUtil.biuldProgressTip("正在加入个人购物车，请稍候...");
			} else if (id == DIALOG_LOCAL_PROGRESS_ADDING) {
				dialog = mDialogUtil.biuldProgressTip("正在加入本地购物车，请稍候...");
			} else if (id == DIALOG_PROGRESS_IMM_BUYING) {
				dialog = mDialogUtil.biuldProgressTip("正在处理，请稍候...");
			} else {
				dialog = super.onCreateDialog(id);
			}

		}
		return dialog;
	}

	/**
	 * Gives the gallery a virtually endless list of positions, each mapped back onto mGalleryImgs.
	 */
	class ProductPageAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			Log.e("jinkh", "count = " + mGalleryImgs.size());
			// With two or more pictures it reports Integer.MAX_VALUE so scrolling wraps around;
			// with 0 or 1 it reports the real size, so nothing wraps.
			return mGalleryImgs.size() > 1 ? Integer.MAX_VALUE : mGalleryImgs.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Maps the virtual position back to a real image. Each position gets its own view
			// showing the picture set on mGalleryImgs, as positions of one picture can be on
			// screen together; convertView is ignored.
			int index = position % mGalleryImgs.size();
			ImageView img = new ImageView(getApplicationContext());
			img.setImageDrawable(mGalleryImgs.get(index).getDrawable());
			img.setLayoutParams(mGalleryImgs.get(index).getLayoutParams());
			return img;
		}

	}

	/**
	 * Only the first mImgsId.size() slots are refreshed, and the rest keep what they show. The
	 * null check covers calls made before initContent has created the adapter.
	 */
	private void resetGallery() {
		for (int i = 0; i < mImgsId.size(); i++) {
			mGalleryImgs.get(i).setImageBitmap(getBitmap(mImgsId.get(i)));
		}
		if (null != mGalleryAdapter) {
			mGalleryAdapter.notifyDataSetChanged();
		}
	}

	private View.OnClickListener myOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.top_buy:
				// A non-null product_status blocks any buying, and its text is shown as a toast
				// instead.
				String status = getIntent().getStringExtra("product_status");
				if (status != null) {
					showToast(status);
					break;
				}
				OperationsManager opsManager = OperationsManager.getInstance();
				String userId = opsManager.getUserId();
				// The tag was set in initContent: 1 is buy-now, 2 is a promotion cart add, 3 opens
				// NewActivePage, and anything else is a normal cart add.
				int buyTag = (Integer) v.getTag();
				if (buyTag == 1) {
					// An empty user id means not logged in. Login is started with a request code
					// so onActivityResult can finish this action afterwards.
					if (!StringUtil.isStringEmpty(userId)) {
						if (mImmst == 1) {
							// 验证码
							Intent intent = new Intent(ProductPicturesViewer.this, RequestCheckActCodeActivity.class);
							startActivityForResult(intent, REQUEST_ACTCODE_CHECK);
						} else {
							// 立即购买
							showDialog(DIALOG_PROGRESS_IMM_BUYING);
							requestRequestBuyNow(userId);
						}

					} else {
						// 跳到登录页面
						Intent intent = new Intent(ProductPicturesViewer.this, LoginActivity.class);
						intent.putExtra("Login_Flag", "selfprocess");
						startActivityForResult(intent, REQUEST_LOGIN);
					}

				} else if (buyTag == 2) {
					if (!StringUtil.isStringEmpty(userId)) {
						showDialog(DIALOG_REMOTE_PROGRESS_ADDING);
						requestRemoteShopCartAdd(userId);
					} else {
						// 跳到登录页面
						Intent intent = new Intent(ProductPicturesViewer.this, LoginActivity.class);
						intent.putExtra("Login_Flag", "selfprocess");
						startActivityForResult(intent, REQUEST_LOGIN_FOR_PROMOT);
					}
				} else if (buyTag == 3) {
					Intent intent = new Intent(ProductPicturesViewer.this, NewActivePage.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					ProductPicturesViewer.this.startActivity(intent);
				} else {
					// Logged-in users add to the remote cart; guests get a local cart record built
					// from the Intent extras, whose "poduct_" keys are used as they stand.
					if (!StringUtil.isStringEmpty(userId)) {
						// 购物车加入
						showDialog(DIALOG_REMOTE_PROGRESS_ADDING);
						requestRemoteShopCartAdd(userId);
					} else {
						// 本地
						showDialog(DIALOG_LOCAL_PROGRESS_ADDING);
						OperationsManager.LocalCartInfo localCartInfo = opsManager.new LocalCartInfo();
						localCartInfo.productName = getIntent().getStringExtra("poduct_title");
						localCartInfo.productId = getIntent().getStringExtra("poduct_pid");
						localCartInfo.type = 1;
						localCartInfo.attrname1 = getIntent().getStringExtra("poduct_attr_title_01");
						localCartInfo.attrid1 = getIntent().getStringExtra("poduct_attr_id_01");
						localCartInfo.attrvalue1 = getIntent().getStringExtra("poduct_attr_value_01");
						localCartInfo.attrname2 = getIntent().getStringExtra("poduct_attr_title_02");
						localCartInfo.attrid2 = getIntent().getStringExtra("poduct_attr_id_02");
						localCartInfo.attrvalue2 = getIntent().getStringExtra("poduct_attr_value_02");
						localCartInfo.unitPrice = getIntent().getDoubleExtra("poduct_price", 0);
						localCartInfo.unitRed = getIntent().getDoubleExtra("poduct_red", 0);
						localCartInfo.path = getIntent().getStringExtra("thumb_path");
						localCartInfo.type = 1;
						localCartInfo.sum = getIntent().getIntExtra("poduct_num", 0);
						OperationsManager operationsManager = OperationsManager.getInstance();
						// add2LocalCart returns its result directly, so the progress tip shown
						// above is dismissed before the result toast.
						mDialogUtil.dismissProgressTip();
						Boolean result = operationsManager.add2LocalCart(localCartInfo);
						if (result) {
							showToast("已成功加入本地购物车");
						} else {
							showToast("加入本地购物车失败");
						}
					}

				}
				break;
			case R.id.top_back:
				finish();
				break;

			default:
				break;
			}

		}
	};

	private void registerProtocolCallback() {
		// Protocol -2 carries the big-image replies to refreshImage; 35 (cart add) and 64
		// (buy-now) reply through refreshData.
		indexCode_image = mManager.registerProtocolCallback(-2, this);
		indexCode_add = mManager.registerProtocolCallback(35, this);
		indexCode_immbuy = mManager.registerProtocolCallback(64, this);
	}

	private void unRegisterProtocolCallback() {
		mManager.unRegisterProtocolCallback(-2, this, indexCode_image);
		mManager.unRegisterProtocolCallback(35, this, indexCode_add);
		mManager.unRegisterProtocolCallback(64, this, indexCode_immbuy);
	}

	/**
	 * Builds a cart-add request for a single product from the Intent extras; the reply comes back
	 * under protocol 35.
	 */
	private void requestRemoteShopCartAdd(String userid) {
		ProtocolRequestModel.ShoppingCartAdd shoppingCartAdd = ProtocolRequestModel.getInstance().new ShoppingCartAdd();
		shoppingCartAdd.setUserid(userid);
		ShoppingCartProduct[] products = new ShoppingCartProduct[1];
		products[0] = new ShoppingCartProduct();
		products[0].setType(1);
		products[0].setPid(getIntent().getStringExtra("poduct_pid"));
		products[0].setAttr1(getIntent().getStringExtra("poduct_attr_id_01"));
		products[0].setAttr2(getIntent().getStringExtra("poduct_attr_id_02"));
		// A missing poduct_num is sent as 0.
		products[0].setSum(getIntent().getIntExtra("poduct_num", 0));
		shoppingCartAdd.setData(products);

		mManager.request(shoppingCartAdd, 0, indexCode_add);
	}

	/**
	 * Asks for an immediate purchase of the current product; the reply comes back under protocol
	 * 64 and, on status 0, leads to OrderConfirmation.
	 */
	private void requestRequestBuyNow(String userid) {
		ProtocolRequestModel.RequestBuyNow requestBuyNow = ProtocolRequestModel.getInstance().new RequestBuyNow();
		requestBuyNow.setUserid(userid);
		requestBuyNow.setPid(getIntent().getStringExtra("poduct_pid"));
		requestBuyNow.setType(1);
		requestBuyNow.setSum(getIntent().getIntExtra("poduct_num", 0));
		requestBuyNow.setAttrid1(getIntent().getStringExtra("poduct_attr_id_01"));
		requestBuyNow.setAttrid2(getIntent().getStringExtra("poduct_attr_id_02"));
		mManager.request(requestBuyNow, 0, indexCode_immbuy);
	}

	/**
	 * The source depends on mFromFlag. ProductInfoActivity asks the server for big images, which
	 * arrive through refreshImage. ReturnsApplyActivity loads resized local files, and
	 * ChangeOrReturnProducts uses the inherited getBitmap on each path. Any other flag leaves the
	 * placeholders. The two local branches index mGalleryImgs by path, so they need no more paths
	 * than child_count.
	 */
	private void requestProductPictures() {
		ArrayList<String> pathes = getIntent().getStringArrayListExtra("image_paths");
		LogUtil.e(TAG, "requestProductPictures mFromFlag:" + mFromFlag);
		LogUtil.e(TAG, "requestProductPictures mPathes.size():" + pathes.size());
		if (mFromFlag.equals("ProductInfoActivity")) {
			mManager.requestBigImage(-2, pathes, 0, indexCode_image);
		} else if (mFromFlag.equals("ReturnsApplyActivity")) {
			Log.e("jinkh", "mPathes = " + pathes.toString());
			for (int i = 0; i < pathes.size(); i++) {
				mGalleryImgs.get(i).setImageBitmap(BitmapUtil.getInstance().getResizeBitmap(pathes.get(i)));
			}
			mGalleryAdapter.notifyDataSetChanged();
		} else if (mFromFlag.equals("ChangeOrReturnProducts")) {
			Log.e("gyp", "mPathes = " + pathes.toString());
			for (int i = 0; i < pathes.size(); i++) {
				mGalleryImgs.get(i).setImageBitmap(getBitmap(pathes.get(i)));
			}
			mGalleryAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void refreshData(int protocolId, int errorCode, BaseProtocolModel[] models, int requestCode) {
		// On success, only protocols 35 and 64 are passed on, and others are dropped. On failure,
		// the progress tip is dismissed and the inherited tyShowDialog shows the error code on the
		// UI thread.
		if (errorCode == 0) {

			// Protocol callbacks are handed to a main-looper handler because they touch views and
			// dialogs.
			MyHandler handler = new MyHandler(this.getMainLooper());
			Message msg = handler.obtainMessage();

			switch (protocolId) {
			case 35:
				msg.what = REQUEST_REMOTE_CART_ADD;
				msg.obj = models;
				handler.sendMessage(msg);
				break;
			case 64:
				msg.what = REQUEST_PRODUCT_IMM_BUY;
				msg.obj = models;
				handler.sendMessage(msg);
				break;
			default:
				break;
			}
		} else {
			mDialogUtil.dismissProgressTip();
			final int errCode = errorCode;
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					tyShowDialog(errCode);
				}

			});
		}

	}

	@Override
	public void refreshImage(int protocolId, final int errorCode, BaseProtocolModel[] models, int requestCode) {
		// Only protocol -2 is passed on. On failure only the error dialog is shown, since no
		// progress tip is opened for image loading.
		if (errorCode == 0) {

			MyHandler handler = new MyHandler(this.getMainLooper());
			Message msg = handler.obtainMessage();

			switch (protocolId) {
			case -2:
				msg.what = REFRESH_PRODUCT_INFO_BIG_IMAGE;
				msg.obj = models;
				handler.sendMessage(msg);
				break;

			default:
				break;
			}
		} else {
			final int errCode = errorCode;
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					tyShowDialog(errCode);
				}

			});
		}
	}

	/**
	 * A new handler is created for each callback on the main looper; models only holds the array
	 * of the message being handled.
	 */
	class MyHandler extends Handler {

		public MyHandler(Looper L) {
			super(L);
		}

		private BaseProtocolModel[] models;

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			models = (BaseProtocolModel[]) msg.obj;
			// A null array ends handling with a toast, so a pending progress tip stays open.
			if (null == models) {
				showToast("抱歉，服务器出问题了，返回空数据！");
				return;
			}
			switch (msg.what) {
			case REFRESH_PRODUCT_INFO_BIG_IMAGE:
				// The picture goes into the slot whose index matches its array position. For
				// example, with models [null, one with id "a"], "a" is drawn into slot 1 and added
				// to mImgsId.
				BigImageModel[] mageModels = (BigImageModel[]) models;
				LogUtil.e(TAG, "REFRESH_PRODUCT_INFO_BIG_IMAGE mageModels.length:" + mageModels.length);
				// 每次只取第一张尚未处理的图片，取过的置空
				for (int i = 0; i < mageModels.length; i++) {
					BigImageModel item = mageModels[i];
					if (item != null) {
						String id = item.getImgId();
						if (!StringUtil.isStringEmpty(id) && i < mGalleryImgs.size()) {
							mImgsId.add(id);
							mGalleryImgs.get(i).setImageBitmap(getBitmap(id));
							mageModels[i].setImgId(null);
							break;
						} else {
							continue;
						}
					} else {
						continue;
					}

				}

				((ProductPageAdapter) mGalleryViews.getAdapter()).notifyDataSetChanged();
				break;
			case REQUEST_REMOTE_CART_ADD:
				// Status 0 updates the cart count, bumps the shared refresh marker and hides a
				// promotion button after one add. Status 1 also updates the count and maps the
				// reason to a toast, and only reasons 110 and 111 bump the marker. Any other
				// status just dismisses the tip.
				ResultModel resultModel = (ResultModel) models[0];
				mDialogUtil.dismissProgressTip();
				if (resultModel.getStatus() == 0) {
					OperationsManager.getInstance().setCartNum(resultModel.getCardnum());
					TymarketConfig.MARK_TYMARKET_PO_REFRESH++;
					if ((Integer) mTopBuy.getTag() == 2) {
						mTopBuy.setVisibility(View.INVISIBLE);
					}
					showToast("已经成功添加到购物车");
				} else if (resultModel.getStatus() == 1) {
					OperationsManager.getInstance().setCartNum(resultModel.getCardnum());
					if (resultModel.getReason() == 110) {
						showToast("添加到购物车失败，购买量不能大于库存量");
						TymarketConfig.MARK_TYMARKET_PO_REFRESH++;
					} else if (resultModel.getReason() == 111) {
						showToast("添加到购物车失败,该商品已经下架");
						TymarketConfig.MARK_TYMARKET_PO_REFRESH++;
					} else if (resultModel.getReason() == 125) {
						showToast("添加到购物车失败,购买请求超过商品限制");
					} else if (resultModel.getReason() == 99) {
						showToast("服务器正在维护，请稍后再试");
					} else {
						showToast("添加到购物车失败");
					}
				}
				break;
			case REQUEST_PRODUCT_IMM_BUY:
				mDialogUtil.dismissProgressTip();
				// Status 0 passes the whole reply to OrderConfirmation. Otherwise the reason picks
				// the toast, and 110 and 111 also bump the refresh marker.
				OrderConfirmModel orderConfirmModel = (OrderConfirmModel) models[0];
				int status = orderConfirmModel.getStatus();
				if (status == 0) {
					Intent intent = new Intent(ProductPicturesViewer.this, OrderConfirmation.class);
					intent.putExtra("confirmation_orderinfo", orderConfirmModel);
					startActivity(intent);
				} else {
					int reason = orderConfirmModel.getReason();
					if (reason == 110) {
						showToast("购买失败，购买量不能大于库存量");
						TymarketConfig.MARK_TYMARKET_PO_REFRESH++;
					} else if (reason == 111) {
						showToast("购买失败,该商品已经下架");
						TymarketConfig.MARK_TYMARKET_PO_REFRESH++;
					} else if (reason == 125) {
						showToast("购买失败,购买请求超过商品限制");
					} else if (reason == 99) {
						showToast("服务器正在维护，请稍后再试");
					} else {
						showToast("购买失败");
					}
				}
				break;
			default:
				break;
			}

		}
	}

	@Override
	public void notifyPush(int protocolId, int errorCode, BaseProtocolModel[] models, int requestCode) {

	}

	@Override
	public void showToast(String hint) {
		if (mToast == null) {
			mToast = Toast.makeText(ProductPicturesViewer.this, hint, Toast.LENGTH_SHORT);
		} else {
			mToast.setText(hint);
			mToast.setDuration(Toast.LENGTH_SHORT);
		}
		mToast.show();
	}

	@Override
	public void cancelToast() {
		if (mToast != null) {
			mToast.cancel();
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (!hasFocus) {
			cancelToast();
		}
	}
}

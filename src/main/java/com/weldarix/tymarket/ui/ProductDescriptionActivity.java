/*
 * Shows a paged list of packages in a ViewFlipper and lets the user add one to the shopping cart,
 * either through the network or into a local cart. requestData reads the launching intent: type 2
 * registers this activity with ProtocolManager for protocol 25 and requests the list, while any
 * other type forwards the same intent to ProductListActivity and finishes. Protocol replies arrive
 * in refreshData and refreshImage, which only post Messages to mHandler, so flipper pages are
 * built and refreshed through LayoutController on the main thread. Bottom bar buttons and vertical
 * flings flip pages, and setPage keeps the "current/total" counter in step with the flipper.
 */
package com.weldarix.tymarket.ui;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.weldarix.tymarket.R;
import com.weldarix.tymarket.db.OperationsManager;
import com.weldarix.tymarket.protocol.BaseProtocolModel;
import com.weldarix.tymarket.protocol.IProtocolCallback;
import com.weldarix.tymarket.protocol.ProtocolManager;
import com.weldarix.tymarket.protocol.model.element.BaseElementModel;
import com.weldarix.tymarket.protocol.model.element.PackageInfo;
import com.weldarix.tymarket.protocol.model.element.ProductModel;
import com.weldarix.tymarket.protocol.model.element.ShoppingCartProduct;
import com.weldarix.tymarket.protocol.model.req.ProtocolRequestModel;
import com.weldarix.tymarket.protocol.model.rsp.PackageListModel;
import com.weldarix.tymarket.protocol.model.rsp.ProductListModel;
import com.weldarix.tymarket.protocol.model.rsp.ResultModel;
import com.weldarix.tymarket.ui.wiget.DialogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own gesture listener, for fling paging, and as the protocol callback that receives
 * list, image and cart-add replies.
 */
public class ProductDescriptionActivity extends BitmapCatchProActivity implements
		GestureDetector.OnGestureListener, IProtocolCallback {

	private static final String TAG = "ProductDescriptionActivity";

	private String mUserId = null;

	private static final int MENU_GROUP_SETTING = 0;
	private static final int MENU_ITEM_LIFEHOME = 1;
	private static final int MENU_ITEM_SETTING = 2;
	private static final int MENU_ITEM_SEARCH = 3;

	/**
	 * Message code that re-reads the cart count from OperationsManager and redraws the badge on
	 * the top bar cart button.
	 */
	private static final int CART_COUNT = 1002;

	/**
	 * Message code whose obj is a PackageInfo; mHandler shows the add-cart progress dialog and
	 * adds that package to the cart.
	 */
	public static final int ADD_CART_COMBO = 1003;

	private static final int DIALOG_PROGRESS_LOAD = 1004;
	private static final int DIALOG_PROGRESS_ADD_CART = 1005;

	/**
	 * Static, so request codes keep increasing across every instance of this activity; each list
	 * request takes the next value.
	 */
	private static int sRequestCode = 0;
	/**
	 * Number of flipper pages shown after the slash in the bottom bar counter, set from the total
	 * in each list reply.
	 */
	private int mTotal = 0;

	private View mBottomBar;
	private TextView mBottonBarPage;
	private ViewFlipper mProducts_display_area;
	private Button mCart_count;

	private LayoutController mController;

	private String mID = null;
	private int mType = 0;
	public String mLocation = null;
	private int mSource = 1;
	/**
	 * When true, leaving through the back button or the Back key first brings TyMarketActivity to
	 * the front with FLAG_ACTIVITY_CLEAR_TOP.
	 */
	private boolean mCloseToMain;

	private String mTitle = null;

	private int mProtocolId;

	private ProtocolManager mProtocolManager;
	/**
	 * Handles returned by registerProtocolCallback; the same handle must be passed back to
	 * unRegisterProtocolCallback to drop that registration.
	 */
	private int indexCode_add;
	private int indexCode_list;
	private TextView mTv_title;
	private GestureDetector mDetector;

	/**
	 * Message code posted by onError(int); arg1 carries the protocol error code.
	 */
	private static final int ERROR = 3;

	/**
	 * 当前页面需要显示的内容的起始位置 开始的坐标
	 */
	private int mStart = 0;
	/**
	 * 每次加载的条目
	 */
	private int mLoadCount = 100;

	/**
	 * 页面显示内容的最后一个位置
	 */
	private int mEnd = mLoadCount - 1;
	private OperationsManager mOperationsManager;
	private DialogUtil mDialog;
	/**
	 * Raised once per requestData call and lowered once per addContent call that clears the
	 * flipper.
	 */
	private int mNeedReLoadData = 0;

	/**
	 * Message code for error codes 90 to 93; arg1 carries the code passed to tyShowDialog.
	 */
	private static final int ERROR_NET = 1006;

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Log.d("gyp_2", "onNewIntent..");
		// requestData reads its extras through getIntent, so the new intent must replace the old
		// one before the reload.
		setIntent(intent);
		requestData();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d("gyp_2", "onCreate..");
		mDetector = new GestureDetector(this);
		mOperationsManager = OperationsManager.getInstance();
		setContentView(R.layout.product_description);
		mUserId = mOperationsManager.getUserId();
		mProducts_display_area = (ViewFlipper) findViewById(R.id.vf_products_display_area);
		requestData();
	}

	private void requestData() {
		mNeedReLoadData++;
		Log.d("gyp_2", "requestData..  ");
		// Drops the registration from an earlier requestData call, so a reload through onNewIntent
		// does not leave two callbacks for the same protocol.
		if (mProtocolManager != null
				&& !mProtocolManager.unRegisterProtocolCallback(mProtocolId,
						this, indexCode_list)) {
			new Exception("Error : unRegisterProtocolCallback"
					+ " error ProtocolId " + mProtocolId).printStackTrace();
		}
		if (mController == null) {
			mController = new LayoutController(this, mHandler);
		}
		Log.d("gyp_2", " child count : " + mProducts_display_area.getChildCount());
		Log.d("gyp_2", " child count : " + mProducts_display_area.getChildCount());
		// Resets the controller before the new list arrives; it is created once and reused across
		// reloads.
		mController.clear();

		Intent intent = getIntent();
		mID = intent.getStringExtra("id");
		mType = intent.getIntExtra("type", 0);
		mLocation = intent.getStringExtra("location");
		// Missing extras fall back to type 0, source 1 and closeToMain false; type 0 sends the
		// intent on to ProductListActivity.
		mSource = intent.getIntExtra("source", 1);
		mCloseToMain = intent.getBooleanExtra("closeToMain", false);

		// type 2: package (combo) list, protocol 25
		if (mType == 2) {
			mProtocolId = 25;
			mTitle = getResources().getString(R.string.combo_title);
			if (mDialog == null)
				mDialog = new DialogUtil(this);
			// Dismissed by mHandler once the list arrives, or on ERROR or ERROR_NET messages.
			showDialog(DIALOG_PROGRESS_LOAD);
			initTopBar(intent);
			initBottomBar();
			mProtocolManager = ProtocolManager.getInstance();
			if (mProtocolId != -1) {
				// A result of -1 means registration failed; onError(Object) then finishes the
				// activity.
				indexCode_list = mProtocolManager.registerProtocolCallback(
						mProtocolId, this);
				if (indexCode_list == -1) {
					onError("RegisterProtocolCallback fail!  ProtocolId = "
							+ mProtocolId);
				}
				Log.d("gyp_2", " child count : " + mProducts_display_area.getChildCount());
				mProducts_display_area.removeAllViews();
				Log.d("gyp_2", " child count : " + mProducts_display_area.getChildCount());
				// requestContent reads the mStart and mEnd fields, which start at 0 and mLoadCount
				// - 1, so the first request covers positions 0 to 99.
				requestContent(mStart, mEnd);
				Log.d("gyp_2", " child count : " + mProducts_display_area.getChildCount());
			} else {
				onError("Unknow model ProtocolId = " + mProtocolId);
			}
			// Before any reply arrives the flipper is empty and mTotal is 0, so the counter reads
			// "0/0".
			setPage();
		} else {
			mProtocolId = 21;
			// 商品
			Intent i = getIntent();
			// Reuses the intent with all its extras and only changes the target class; finish()
			// removes this activity from the back stack.
			i.setClass(this, ProductListActivity.class);
			startActivity(i);
			finish();
		}
	}

	/**
	 * Unlike onError(int), this overload finishes the activity at once instead of posting a
	 * message.
	 */
	private void onError(Object msg) {
		new Exception("Error:" + msg.toString()).printStackTrace();
		finish();
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		// Every id shares the one ProgressDialog, so the shown id's message is set again.
		onCreateDialog(id);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// A finishing activity gets the default dialog for the id rather than a progress tip from
		// mDialog.
		if (isFinishing()) {
			return super.onCreateDialog(id);
		}
		if (id == DIALOG_PROGRESS_ADD_CART) {
			// 弹出加载对话框
			Dialog dialog = mDialog
					.biuldProgressTip("正在加入购物车...");
			return dialog;
		} else if (id == DIALOG_PROGRESS_LOAD) {
			// 弹出加载对话框
			Dialog dialog = mDialog.biuldProgressTip("加载中");
			return dialog;
		}
		return super.onCreateDialog(id);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(MENU_GROUP_SETTING, MENU_ITEM_SEARCH, 0,
				R.string.search_product).setIcon(R.drawable.menu_seach);
		menu.add(MENU_GROUP_SETTING, MENU_ITEM_SETTING, 0, R.string.help_center)
				.setIcon(R.drawable.setting1);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);

		int id = item.getItemId();
		switch (id) {
		case MENU_ITEM_SETTING:
			Intent settingIntent = new Intent(this, SettingActivity.class);
			startActivity(settingIntent);
			break;
		case MENU_ITEM_LIFEHOME:
			Intent lifehomeserIntent = new Intent(this,
					SearchLifeHoseAddrListActiity.class);
			startActivity(lifehomeserIntent);
			break;
		case MENU_ITEM_SEARCH:
			Intent searchIntent = new Intent(this, SearchActivity.class);
			startActivity(searchIntent);
			break;

		default:
			break;
		}

		return true;
	}

	@Override
	protected void onDestroy() {
		// indexCode_list is the handle from the last registration in requestData.
		if (mProtocolManager != null
				&& !mProtocolManager.unRegisterProtocolCallback(mProtocolId,
						this, indexCode_list)) {
			new Exception("Error : unRegisterProtocolCallback"
					+ " error ProtocolId " + mProtocolId).printStackTrace();
		}
		// mController is created before the type check in requestData, so it exists here even for
		// activities that forwarded to ProductListActivity.
		mController.clear();
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		// Refreshes the cart badge and lets the controller redraw when returning from another
		// screen, such as the cart.
		mHandler.sendEmptyMessage(CART_COUNT);
		mController.update();
		super.onResume();
	}

	private void initBottomBar() {
		mBottomBar = findViewById(R.id.bottom_bar);
		Button btn_settings = (Button) mBottomBar
				.findViewById(R.id.bottom_btn_settings);
		// The settings button is hidden and the previous button forced visible, so the bar shows
		// only paging controls and the page counter.
		btn_settings.setVisibility(View.GONE);
		Button btn_pre = (Button) mBottomBar.findViewById(R.id.bottom_btn_pre);
		btn_pre.setVisibility(View.VISIBLE);
		btn_pre.setOnClickListener(btn_preClickListener);

		Button btn_next = (Button) mBottomBar.findViewById(R.id.bottom_btn_next);
		btn_next.setOnClickListener(btn_nextClickListener);

		mBottonBarPage = (TextView) mBottomBar.findViewById(R.id.bottom_page);
	}

	private void initTopBar(Intent intent) {
		RelativeLayout topBar = (RelativeLayout) findViewById(R.id.top_bar);
		mTv_title = (TextView) topBar.findViewById(R.id.top_text);
		mTv_title.setText(mTitle);
		Button btn_cart = (Button) topBar.findViewById(R.id.top_cart);
		btn_cart.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent cart = new Intent(ProductDescriptionActivity.this,
						ShoppingCartActivity.class);
				startActivity(cart);
			}
		});
		btn_cart.setVisibility(View.VISIBLE);

		Button back = (Button) topBar.findViewById(R.id.top_back);
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Closes a progress tip that may still be showing before the activity is left.
				mDialog.dismissProgressTip();
				if (mCloseToMain) {
					Intent intent = new Intent(ProductDescriptionActivity.this,
							TyMarketActivity.class);
					// FLAG_ACTIVITY_CLEAR_TOP removes the activities above an existing
					// TyMarketActivity instead of stacking a new copy on top.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				}
				finish();
			}
		});

		mCart_count = (Button) topBar.findViewById(R.id.top_cart_count);
	}

	private View.OnClickListener btn_preClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			displayAreaPre();
		}
	};

	private View.OnClickListener btn_nextClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			displayAreaNext();
		}
	};

	/**
	 * Created while the activity is constructed, so it runs on the main thread; every view change
	 * requested from the protocol callbacks goes through here.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ERROR:
				mDialog.dismissProgressTip();
				(new Exception("Error : errorCode : " + msg.arg1))
						.printStackTrace();
				break;
			// Product replies fill two items per page, which matches halving the total in
			// refreshData.
			case 21:
				mTv_title.setText(mTitle);
				addContent((List<BaseElementModel>) msg.obj, 2);
				mDialog.dismissProgressTip();
				break;
			// Package replies are passed to addContent with 1 as the page count argument.
			case 25:
				mTv_title.setText(mTitle);
				addContent((List<BaseElementModel>) msg.obj, 1);
				mDialog.dismissProgressTip();
				break;
			case 1000:
				// image loaded for a product (protocol 21)
				mController.updateView(21, (ProductModel) msg.obj);
				break;
			case 1001:
				// image loaded for a package (protocol 25)
				mController.updateView(25, (PackageInfo) msg.obj);
				break;

			case CART_COUNT:
				// getCartNum returning -100 leaves the badge as it is; zero or less hides it;
				// above 9 it shows "9+". For example 12 shows "9+" and 4 shows "4".
				int cc = 0;
				int cartCount = OperationsManager.getInstance().getCartNum();
				if (cartCount != -100) {
					cc = cartCount;
					if (cc > 0) {
						mCart_count.setVisibility(View.VISIBLE);
						if (cc > 9) {
							mCart_count.setText("9+");
						} else {
							mCart_count.setText("" + cc);
						}
					} else {
						mCart_count.setVisibility(View.GONE);
					}
				}
				break;
			case ADD_CART_COMBO:
				showDialog(DIALOG_PROGRESS_ADD_CART);
				PackageInfo info = (PackageInfo) msg.obj;
				requestAddCart(info);
				break;
			case 35:
				mDialog.dismissProgressTip();
				// Status 0 means the server accepted the add; arg2 is the cart count it returned,
				// stored before the badge is redrawn.
				if (msg.arg1 == 0) {
					OperationsManager.getInstance().setCartNum(msg.arg2);
					mHandler.sendEmptyMessage(CART_COUNT);
					Toast.makeText(ProductDescriptionActivity.this,
							R.string.combo_toast_add_cart_success,
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(ProductDescriptionActivity.this,
							R.string.combo_toast_add_cart_fail,
							Toast.LENGTH_SHORT).show();
				}
				// The cart-add callback is registered anew in each addCart2Net call, so it is
				// dropped here after each reply.
				mProtocolManager.unRegisterProtocolCallback(35,
						ProductDescriptionActivity.this, indexCode_add);
				break;
			case ERROR_NET:
				mDialog.dismissProgressTip();
				// Called for network error codes 90 to 93, which refreshData posts as ERROR_NET
				// messages.
				tyShowDialog(msg.arg1);
				break;
			}
		}
	};

	private void addContent(List<BaseElementModel> baseElementModels,
			int pageContains) {
		View[] views = mController.getLayoutView(mProtocolId,
				baseElementModels, pageContains);
		Log.d("ProductDescriptionActivity",
				"VIEWS COUNT =  " + views.length + "   baseElementModels :"
						+ baseElementModels.size() + " mProducts_display_area : "
						+ mProducts_display_area.getChildCount() + "  " + mNeedReLoadData);
		// Each reply replaces every page in the flipper, so pages from a previous batch or an
		// earlier intent are dropped before the new views are added.
		if (mNeedReLoadData > 0 && mProducts_display_area != null) {
			mNeedReLoadData--;
			mProducts_display_area.removeAllViews();
		}
		mProducts_display_area.removeAllViews();
		for (View view : views) {
			Log.d("ProductDescriptionActivity", " view count : " + views.length
					+ "  mProducts_display_area size : "
					+ mProducts_display_area.getChildCount());
			mProducts_display_area.addView(view);
		}
		setPage();
	}

	/**
	 * Passes the mStart and mEnd fields rather than its own arguments; the callers in
	 * displayAreaNext assign those fields inside the argument expressions, so both carry the same
	 * values there.
	 */
	private boolean requestContent(int start, int end) {
		switch (mProtocolId) {
		case 21:
			requestProdouct(mStart, mEnd);
			break;
		case 25:
			requestCombo(mStart, mEnd);
			break;
		default:
			onError("Unknow prorocolID : " + mProtocolId);
			break;
		}
		return false;
	}

	private void requestCombo(int start, int end) {
		sRequestCode++;
		ProtocolRequestModel.PackageList packageList = ProtocolRequestModel.getInstance().new PackageList();
		// The combo request covers positions 0 to 100 and is filtered by mLocation, mSource and
		// mID.
		packageList.setStart(0);
		packageList.setEnd(100);
		packageList.setpIndex(mLocation);
		packageList.setSource(mSource);
		packageList.setId(mID);
		mProtocolManager.request(packageList, sRequestCode, indexCode_list);
	}

	private void requestProdouct(int start, int end) {
		sRequestCode++;
		ProtocolRequestModel.ProductList productList = ProtocolRequestModel.getInstance().new ProductList();
		productList.setId(mID);
		productList.setType(mType);
		productList.setStart(start);
		productList.setEnd(end);
		productList.setpIndex(mLocation);
		productList.setSource(mSource);
		mProtocolManager.request(productList, sRequestCode, indexCode_list);
	}

	private void requestAddCart(PackageInfo info) {
		// A non-empty user id sends the add to the server through protocol 35; otherwise it is
		// stored in the local cart right away.
		if (mUserId != null && !mUserId.equals("")) {
			addCart2Net(info);
		} else {
			addCart2Local(info);
		}
		// Redraws the badge at once; on the network path the count is redrawn again when the
		// protocol 35 reply arrives.
		mHandler.sendEmptyMessage(CART_COUNT);
	}

	private void addCart2Net(PackageInfo packageInfo) {
		String productId = packageInfo.getId();
		int type = 2;
		String attrvalue1 = "";
		String attrvalue2 = "";
		int sum = 1;
		// The returned handle is kept in indexCode_add so mHandler can unregister after the reply.
		indexCode_add = mProtocolManager.registerProtocolCallback(35, this);
		ProtocolRequestModel.ShoppingCartAdd shoppingCartAdd = ProtocolRequestModel
				.getInstance().new ShoppingCartAdd();
		shoppingCartAdd.setUserid(mUserId);
		ShoppingCartProduct[] products = new ShoppingCartProduct[1];
		ShoppingCartProduct product = new ShoppingCartProduct();
		product.setPid(productId);
		product.setType(type);
		product.setSum(sum);
		product.setAttr1(attrvalue1);
		product.setAttr2(attrvalue2);
		products[0] = product;
		shoppingCartAdd.setData(products);
		// Every cart-add request uses request code 0; the reply is told apart from list replies by
		// protocol id 35.
		mProtocolManager.request(shoppingCartAdd, 0, indexCode_add);
	}

	private void addCart2Local(PackageInfo packageInfo) {
		String productId = packageInfo.getId();
		int type = 2;
		String attrvalue1 = "";
		String attrvalue2 = "";
		int sum = 1;

		// A package is stored as a single line of type 2 and quantity 1, priced at the package
		// total, with all attribute fields empty.
		double unitPrice = packageInfo.getTotalPrice();
		double unitRed = packageInfo.getRed();
		OperationsManager.LocalCartInfo info = OperationsManager.getInstance().new LocalCartInfo();
		info.productName = packageInfo.getName();
		info.productId = productId;
		info.type = type;
		info.attrvalue1 = attrvalue1;
		info.attrvalue2 = attrvalue2;
		info.attrid1 = "";
		info.attrid2 = "";
		info.attrname1 = "";
		info.attrname2 = "";
		info.unitPrice = unitPrice;
		info.unitRed = unitRed;
		info.sum = sum;
		boolean result = mOperationsManager.add2LocalCart(info);
		if (result) {
			Toast.makeText(this, R.string.combo_toast_add_cart_success,
					Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(this, R.string.combo_toast_add_cart_fail,
					Toast.LENGTH_SHORT).show();
		}
		Log.d("ProductDescriptionActivity", "add to local cart  attrvalue1 : "
				+ info.attrvalue1 + " id: " + info.productId + "  name: "
				+ info.productName);
		// No server reply follows a local add, so the progress dialog is closed here.
		mDialog.dismissProgressTip();
	}

	private void displayAreaNext() {
		// Read before showNext, so it is the index of the page that was showing when the user
		// asked for the next one.
		int position = mProducts_display_area.getDisplayedChild();
		mProducts_display_area.setInAnimation(AnimationUtils.loadAnimation(
				this, R.anim.push_up_in));
		mProducts_display_area.setOutAnimation(AnimationUtils.loadAnimation(
				this, R.anim.push_up_out));
		mProducts_display_area.showNext();
		setPage();
		switch (mProtocolId) {
		case 21:
			// With mEnd at 99, reaching page 49 (99 / 2) of two-item pages asks for the next
			// batch: mStart becomes 100, then mEnd becomes 100 + 100 = 200, as Java evaluates the
			// arguments left to right.
			if (position == mEnd / 2) {
				Log.d("ProductDescriptionActivity", "psition = " + position
						+ "  mTotal = " + mTotal);
				requestContent(mStart = mEnd + 1, mEnd = mStart + mLoadCount);
			}
			break;
		case 25:
			// With mEnd at 99, leaving page 99 sets mStart to 100 and mEnd to 100 + 100 - 1 = 199.
			if(position == mEnd){
				requestContent(mStart = mEnd + 1, mEnd = mStart + mLoadCount - 1);
			}
			break;
		}
	}

	private void displayAreaPre() {
		mProducts_display_area.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.push_down_in));
		mProducts_display_area.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.push_down_out));
		mProducts_display_area.showPrevious();
		setPage();
	}

	/**
	 * Shows the one-based flipper index over mTotal, for example "3/4" on the third of four pages,
	 * or "0/total" while the flipper is empty.
	 */
	private void setPage() {
		mBottonBarPage
				.setText(new StringBuilder()
						.append(mProducts_display_area.getChildCount() == 0 ? 0
								: (mProducts_display_area.getDisplayedChild() + 1))
						.append("/").append(mTotal).toString());
	}

	public void refreshData(int protocolId, int errorCode,
			BaseProtocolModel[] models, int requestcode) {
		// Any non-zero code posts an ERROR message through onError(int); codes 90 to 93 also post
		// ERROR_NET so a dialog is shown, and the models are still processed below.
		if (errorCode != 0) {
			onError(errorCode);
			switch (errorCode) {
			case 90:
			case 91:
			case 92:
			case 93:
				Message msg = new Message();
				msg.what = ERROR_NET;
				msg.arg1 = errorCode;
				mHandler.sendMessage(msg);
				break;
			default:
				break;
			}
		}

		// 处理模型数据
		switch (protocolId) {
		case 35:
			Log.d("ProductDescriptionActivity",
					"PROTOCOL_35_SHOPPING_CART_ADD");
			ResultModel[] models_35 = (ResultModel[]) models;
			if (models_35 != null) {
				for (ResultModel resultModel : models_35) {
					Message msg = new Message();
					msg.what = 35;
					msg.arg1 = resultModel.getStatus();
					msg.arg2 = resultModel.getCardnum();
					mHandler.sendMessage(msg);
				}
			}
			break;
		case 21:
			ProductListModel[] model_21 = (ProductListModel[]) models;
			if (model_21 != null) {
				Log.d("ProductDescriptionActivity",
						"PROTOCOL_21_PRODUCT_LIST model length : "
								+ model_21.length);
				for (ProductListModel model : model_21) {
					List<BaseElementModel> baseElementModels = new ArrayList<BaseElementModel>();
					mTitle = model.getTitle();
					mTotal = model.getTotal();
					// Rounds up for two products per page: a total of 7 gives 7 / 2 + 7 % 2 = 3 +
					// 1 = 4 pages.
					mTotal = mTotal / 2 + mTotal % 2;
					Log.d("ProductDescriptionActivity", "total: " + mTotal);
					if (model.getProductModels() != null) {
						for (ProductModel product : model.getProductModels()) {
							Log.d("gyp", "refresh name : " + product.getName());
							baseElementModels.add(product);
						}
					}
					Message msg_21 = new Message();
					msg_21.what = protocolId;
					msg_21.obj = baseElementModels;
					mHandler.sendMessage(msg_21);
				}
			}
			break;
		case 25:
			PackageListModel[] model_25 = (PackageListModel[]) models;
			if (model_25 != null) {
				Log.d("ProductDescriptionActivity",
						"PROTOCOL_25_PACKAGE_LIST model length:" + model_25);
				for (PackageListModel model : model_25) {
					List<BaseElementModel> baseElementModels = new ArrayList<BaseElementModel>();
					Log.d("gyp_2", "........model");
					if (model != null) {
						// Packages fill one page each, so the total is used as the page count
						// unchanged.
						mTotal = model.getTotal();
						Log.d("ProductDescriptionActivity", "total: " + mTotal);
						for (PackageInfo info : model.getPackageInfos()) {
							Log.d("gyp_2", "--------product");
							Log.d("ProductDescriptionActivity", 
									"info length :" + (info.getPackageProductInfos() == null ? 0 : info.getPackageProductInfos().length));
							baseElementModels.add(info);
						}
						Message msg_25 = new Message();
						msg_25.what = protocolId;
						msg_25.obj = baseElementModels;
						mHandler.sendMessage(msg_25);
					}
				}
			}
			break;
		default:
			break;
		}
		mHandler.sendEmptyMessage(0);
	}

	public void refreshImage(int protocolId, int errorCode,
			BaseProtocolModel[] models, int requestcode) {
		// Image replies only forward each loaded item to mHandler, which asks the controller to
		// redraw that item's view.
		if (errorCode == 0) {
			// 处理模型数据
			switch (protocolId) {
			case 21:
				ProductListModel[] model_21 = (ProductListModel[]) models;
				if (model_21 != null) {
					for (ProductListModel model : model_21) {
						mTitle = model.getTitle();
						if (model.getProductModels() != null) {
							for (ProductModel product : model
									.getProductModels()) {
								Log.d("ProductDescriptionActivity",
										"Image load sucess : "
												+ product.getName());
								Message msg = new Message();
								msg.what = 1000;
								msg.obj = product;
								mHandler.sendMessage(msg);
							}
						}
					}
				}
				break;
			case 25:
				PackageListModel[] model_25 = (PackageListModel[]) models;
				if (model_25 != null) {
					for (PackageListModel model : model_25) {
						for (PackageInfo info : model.getPackageInfos()) {
							Log.d("ProductDescriptionActivity",
									"Image load sucess : " + info.getName());
							Message msg = new Message();
							msg.what = 1001;
							msg.obj = info;
							mHandler.sendMessage(msg);
						}
					}
				}
				break;
			default:
				break;
			}
		} else {
			onError(errorCode);
		}
	}

	@Override
	public void notifyPush(int protocolId, int result,
			BaseProtocolModel[] protocolModes, int requestCode) {
	}

	/**
	 * Posts instead of acting directly, since the protocol callbacks may run off the main thread
	 * and the handler dismisses the dialog.
	 */
	private void onError(int errorCode) {
		Message msg = new Message();
		msg.what = ERROR;
		msg.arg1 = errorCode;
		mHandler.sendMessage(msg);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Child views still get the event first, but the result is always taken from the gesture
		// detector, so flings are seen even over views that consume touches.
		super.dispatchTouchEvent(ev);
		return onTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return mDetector.onTouchEvent(event);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		boolean result = false;
		// A drag of more than 200 pixels up, such as from y 700 to y 450, shows the next page;
		// more than 200 down shows the previous one; anything shorter is not consumed.
		if (e1.getY() - e2.getY() > 200) {
			displayAreaNext();
			result = true;
		} else if (e1.getY() - e2.getY() < -200) {
			displayAreaPre();
			result = true;
		}
		return result;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes through the default handling in every case; with mCloseToMain set,
		// TyMarketActivity is first brought to the front and this activity finished.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mCloseToMain) {
				Intent intent = new Intent(this, TyMarketActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			}
		}
		return super.onKeyDown(keyCode, event);
	}

}

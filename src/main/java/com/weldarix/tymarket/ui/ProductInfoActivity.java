/*
 * Shows one product's details and lets the user put it in a cart or buy it at once. onCreate
 * registers three protocol callbacks and asks for the product. refreshData and refreshImage
 * receive the answers and post them, as messages carrying the model array, to MyHandler on the
 * main looper. MyHandler fills the views, builds the attribute radio buttons and the endlessly
 * scrolling image gallery, and handles cart-add and buy-now results. The buy button's tag holds
 * the sell type from the product answer, and the click handler, refeshAttr and the cart-add result
 * all branch on it. The chosen attribute ids, price, stock and quantity field are shared state
 * that every purchase path reads.
 */
package com.weldarix.tymarket.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weldarix.tymarket.R;
import com.weldarix.tymarket.TymarketConfig;
import com.weldarix.tymarket.db.OperationsManager;
import com.weldarix.tymarket.protocol.BaseProtocolModel;
import com.weldarix.tymarket.protocol.IProtocolCallback;
import com.weldarix.tymarket.protocol.ProtocolManager;
import com.weldarix.tymarket.protocol.model.element.ImageModel;
import com.weldarix.tymarket.protocol.model.element.ProductAttribute;
import com.weldarix.tymarket.protocol.model.element.ProductAttributeDefinition;
import com.weldarix.tymarket.protocol.model.element.ShoppingCartProduct;
import com.weldarix.tymarket.protocol.model.req.ProtocolRequestModel;
import com.weldarix.tymarket.protocol.model.rsp.OrderConfirmModel;
import com.weldarix.tymarket.protocol.model.rsp.ProductInfoModel;
import com.weldarix.tymarket.protocol.model.rsp.ResultModel;
import com.weldarix.tymarket.ui.wiget.DialogUtil;
import com.weldarix.tymarket.util.LogUtil;
import com.weldarix.tymarket.util.StringUtil;

import java.util.ArrayList;

/**
 * Implements IProtocolCallback so ProtocolManager can deliver data, image and push answers for the
 * protocol ids registered in registerProtocolCallback.
 */
public class ProductInfoActivity extends BitmapCatchProActivity implements
		IProtocolCallback {

	/**
	 * Static, and replaced by a new MyHandler on every successful data or image callback; each
	 * message is handled by the handler that obtained it.
	 */
	private static MyHandler handler;
	/**
	 * Message codes for MyHandler: the text code carries the full product answer, the image code a
	 * later answer carrying image ids.
	 */
	private static final int REFRESH_PRODUCT_INFO_TEXT = 1;
	private static final int REFRESH_PRODUCT_INFO_IMAGE = 2;
	private static final String TAG = "ProductInfoActivity";
	/**
	 * Request codes for onActivityResult: login before a type 1 buy, login before a promotion add,
	 * and the activation code check.
	 */
	static final int REQUEST_LOGIN = 1;
	static final int REQUEST_LOGIN_FOR_PROMOT = 2;
	static final int REQUEST_ACTCODE_CHECK = 3;
	/**
	 * Used as Message.what in refreshData, alongside the two refresh codes, not as activity
	 * request codes.
	 */
	private static final int REQUEST_REMOTE_CART_ADD = 3;
	private static final int REQUEST_PRODUCT_IMM_BUY = 4;
	/**
	 * Menu group and item ids; onCreateOptionsMenu adds the search and settings items.
	 */
	private static final int MENU_GROUP_SETTING = 0;
	private static final int MENU_ITEM_SETTING = 2;
	private static final int MENU_ITEM_LIFEHOME = 1;
	private static final int MENU_ITEM_SEARCH = 3;

	private Button mTopBack;
	private TextView mTopTitle;
	private Button mTopCart;
	private Button mTopCartCount;

	private TextView mProductTitle;
	private TextView mProductInfo;
	private TextView mProductTip;
	private TextView mProductStock;
	private TextView mProductPrice;
	private TextView mProductProprice;
	private TextView mProductRed;
	private EditText mBuyNum;
	private Button mMoreDetail;
	private Button mBuyNow;
	private Button mComment;
	private View mBottomHolder;

	private Resources mRes;
	/**
	 * Dialog ids for showDialog; onCreateDialog turns each into a progress tip with its own
	 * message.
	 */
	private static final int DIALOG_PROGRESS_LOADING = 0;
	private static final int DIALOG_REMOTE_PROGRESS_ADDING = 1;
	private static final int DIALOG_LOCAL_PROGRESS_ADDING = 2;
	private static final int DIALOG_PROGRESS_IMM_BUYING = 3;
	/**
	 * Snapshot of the global refresh mark, taken in onCreate and after each refetch; when another
	 * screen bumps the mark, the next onResume sees the mismatch and reloads the product.
	 */
	private int mRefreshUI = 0;
	private View mLoadBackground;
	/**
	 * One slot per product image, in answer order; slots start null and are filled by image
	 * callbacks. Its size drives the gallery count and the number of page indicators.
	 */
	private ArrayList<String> mImgsId = new ArrayList<String>();
	/**
	 * Text passed to the detail screen; the detail button is enabled only when it is non-empty and
	 * not the word null.
	 */
	private String mMore;

	/**
	 * Scratch references to the three buttons of the most recently inflated attribute row, used
	 * while filling mAttrs1 and mAttrs2.
	 */
	private RadioButton mAttrLineIten01;
	private RadioButton mAttrLineIten02;
	private RadioButton mAttrLineIten03;
	private ViewGroup mAttrGroup1;
	private ViewGroup mAttrGroup2;
	private TextView mAttrTitle1;
	private TextView mAttrTitle2;
	/**
	 * Flat lists of attribute radio buttons, three per inflated row, so list index i lines up with
	 * attribute i of the product.
	 */
	private ArrayList<RadioButton> mAttrs1;
	private ArrayList<RadioButton> mAttrs2;

	/**
	 * Unit red value and price from the product answer; refeshAttr replaces mPrice with the chosen
	 * pair's price, and both feed the local cart and the picture viewer extras.
	 */
	private double mRed;
	private double mPrice;
	private String mCartPicPath;
	/**
	 * Full image paths from the answer, handed to the picture viewer as a list.
	 */
	private ArrayList<String> mImagePaths;
	private RelativeLayout mLayoutAttrsAndNum;

	private DetialGallery mGalleryViews;
	private ProductPageAdapter mGalleryAdapter;

	private DialogUtil mDialogUtil;
	/**
	 * True when opened from the cart only to look; hides the cart and purchase controls in
	 * initContent and again on every resume.
	 */
	private Boolean mFromShoopCardOnlySee;
	private ProtocolManager mManager = ProtocolManager.getInstance();
	/**
	 * Callback indices returned by ProtocolManager at registration; each request and each
	 * unregister call must pass the one for its protocol id.
	 */
	private int indexCode_info;

	/**
	 * Id and name of the checked button in each attribute group; null until the user, or the
	 * single-value auto-check, picks one.
	 */
	private String mSelectAttrId1;
	private String mSelectAttrId2;
	private String mSelectAttrValue1;
	private String mSelectAttrValue2;
	private int indexCode_add;
	/**
	 * Read from the launch intent on each product request; when set, back goes to the main screen
	 * with CLEAR_TOP before finishing.
	 */
	private boolean closeToMain;
	/**
	 * Promotion flag from the answer; set to 0 after a successful promotion add, which keeps the
	 * button disabled.
	 */
	private int mPromot;
	/**
	 * Read from the answer only for sell type 1; value 1 sends buy-now through the activation code
	 * screen first.
	 */
	private int mImmst;
	private int indexCode_immbuy;

	/**
	 * Page indicator dots, one per image, and the index of the currently focused dot.
	 */
	private ImageView[] mImageViews = null;
	private int mCurrentPosition = 0;

	/**
	 * Stock used by the purchase checks; set from the answer, from the chosen attribute pair, and
	 * re-read from the stock text by checkProuctInfo.
	 */
	private int mStockNum;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.product_info);
		// Taking the current mark here means needRefreshContent does nothing until some screen
		// changes the mark.
		mRefreshUI = TymarketConfig.MARK_TYMARKET_PO_REFRESH;
		mRes = getResources();
		initContent();

		// Registration must come before requestProductInfo, because the request passes
		// indexCode_info, which is only set here.
		registerProtocolCallback();
		requestProductInfo();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mGalleryAdapter != null) {
			// Asks the gallery to rebuild its pages from mImgsId when the screen comes back.
			mGalleryAdapter.notifyDataSetChanged();
		}

		// The cart count may have changed on another screen; the product itself is refetched only
		// if the global mark moved.
		refreshCartCount();
		needRefreshContent();

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(MENU_GROUP_SETTING, MENU_ITEM_SEARCH, 0, R.string.search_product).setIcon(R.drawable.menu_seach);
		menu.add(MENU_GROUP_SETTING, MENU_ITEM_SETTING, 0,R.string.help_center).setIcon(R.drawable.setting1);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Each matched id opens its screen; every item, matched or not, is reported as consumed.
		super.onOptionsItemSelected(item);
		int id = item.getItemId();
		switch (id) {
		case MENU_ITEM_LIFEHOME:
			Intent lifehomeserIntent = new Intent(this,SearchLifeHoseAddrListActiity.class);
			startActivity(lifehomeserIntent);
			break;
		case MENU_ITEM_SETTING:
			Intent settingIntent = new Intent(this, SettingActivity.class);
			startActivity(settingIntent);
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
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		unRegisterProtocolCallback();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press, and only with closeToMain set, jumps to the main screen; the
		// event is still passed on to super afterwards.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0 && closeToMain) {
			Intent intent = new Intent(getApplicationContext(), TyMarketActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Instance state is intentionally not saved
	}

	/**
	 * Looks up the views, wires clicks to myOnClickListener and applies view-only mode; the
	 * loading dialog is shown first so it covers the wait for the product answer.
	 */
	public void initContent() {
		this.mDialogUtil = new DialogUtil(this);
		showDialog(DIALOG_PROGRESS_LOADING);
		mLoadBackground = findViewById(R.id.load_back_ground);

		mTopBack = (Button) findViewById(R.id.top_back);
		mTopBack.setOnClickListener(myOnClickListener);
		mTopTitle = (TextView) findViewById(R.id.top_text);
		mTopTitle.setText(R.string.product_details);

		mTopCart = (Button) findViewById(R.id.top_cart);
		mTopCart.setVisibility(View.VISIBLE);
		mTopCart.setOnClickListener(myOnClickListener);
		mTopCartCount = (Button) findViewById(R.id.top_cart_count);
		int cartNum = OperationsManager.getInstance().getCartNum();
		// The badge shows counts 1 to 9 as digits and anything larger as 9+; a zero or negative
		// count hides it.
		if (cartNum != -100 && cartNum > 0) {
			mTopCartCount.setVisibility(View.VISIBLE);
			int sum = cartNum;
			if (sum <= 9) {
				mTopCartCount.setText(sum + "");
			} else {
				mTopCartCount.setText("9+");
			}
		} else {
			mTopCartCount.setVisibility(View.GONE);
		}

		mProductTitle = (TextView) findViewById(R.id.product_title);
		mProductInfo = (TextView) findViewById(R.id.product_info);
		mProductTip = (TextView) findViewById(R.id.product_tip);
		mProductPrice = (TextView) findViewById(R.id.pdoduct_price);
		mProductProprice = (TextView) findViewById(R.id.pdoduct_proprice);
		mProductRed = (TextView) findViewById(R.id.pdoduct_red);
		mProductRed.setVisibility(View.INVISIBLE);
		mProductStock = (TextView) findViewById(R.id.pdoduct_atr_total);
		mBuyNum = (EditText) findViewById(R.id.pdoduct_num_buy);

		mBuyNum.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				String text = s.toString();
				// Removes one leading zero; the delete notifies this watcher again, so 007 ends as
				// 7 and a lone 0 ends empty, which checkProuctInfo then rejects as a missing
				// quantity.
				if (text != null && text.startsWith("0")) {
					s.delete(0, 1);
				}
			}
		});
		mBuyNum.clearFocus();

		mMoreDetail = (Button) findViewById(R.id.pdoduct_more_detail);
		mMoreDetail.setOnClickListener(myOnClickListener);
		mBottomHolder = findViewById(R.id.bottom_view_holder);
		mBuyNow = (Button) findViewById(R.id.pdoduct_buy_now);
		mBuyNow.setOnClickListener(myOnClickListener);
		mComment = (Button) findViewById(R.id.pdoduct_comment);
		mComment.setOnClickListener(myOnClickListener);

		mAttrTitle1 = (TextView) findViewById(R.id.product_atrr_title_1);
		mAttrGroup1 = (ViewGroup) findViewById(R.id.LinearLayout_Atrr_1);
		mAttrs1 = new ArrayList<RadioButton>();

		mAttrTitle2 = (TextView) findViewById(R.id.product_atrr_title_2);
		mAttrGroup2 = (ViewGroup) findViewById(R.id.LinearLayout_Atrr_2);
		mAttrs2 = new ArrayList<RadioButton>();

		mImagePaths = new ArrayList<String>();

		mLayoutAttrsAndNum = (RelativeLayout) findViewById(R.id.RelativeLayout_Attrs_Num);

		// View-only mode hides the cart, badge, buy button, bottom spacer and the attribute and
		// quantity block.
		mFromShoopCardOnlySee = this.getIntent().getBooleanExtra(
				"from_shoop_card_only_see", false);
		if (mFromShoopCardOnlySee) {
			mTopCart.setVisibility(View.INVISIBLE);
			mTopCartCount.setVisibility(View.INVISIBLE);
			mBuyNow.setVisibility(View.GONE);
			mBottomHolder.setVisibility(View.GONE);
			mLayoutAttrsAndNum.setVisibility(View.GONE);
		}
	}

	/**
	 * Refetches only when the global mark differs from the snapshot, then takes the new value so
	 * the next resume stays quiet.
	 */
	private void needRefreshContent() {
		if (TymarketConfig.MARK_TYMARKET_PO_REFRESH != mRefreshUI) {
			requestProductInfo();
			mRefreshUI = TymarketConfig.MARK_TYMARKET_PO_REFRESH;
		}
	}

	/**
	 * Same badge rule as initContent, but a zero count hides with INVISIBLE; view-only mode is
	 * reapplied because the badge may just have been shown.
	 */
	private void refreshCartCount() {
		int cartNum = OperationsManager.getInstance().getCartNum();
		if (cartNum > 0) {
			mTopCartCount.setVisibility(View.VISIBLE);
			if (cartNum > 9) {
				mTopCartCount.setText("9+");
			} else {
				mTopCartCount.setText(cartNum + "");
			}
		} else {
			mTopCartCount.setVisibility(View.INVISIBLE);
		}

		if (mFromShoopCardOnlySee) {
			mTopCart.setVisibility(View.INVISIBLE);
			mTopCartCount.setVisibility(View.INVISIBLE);
			mBuyNow.setVisibility(View.GONE);
		}
	}

	/**
	 * Rebuilds group index 1 or 2 with enough three-button rows for num values. lineNum is num
	 * divided by three, rounded up, so 7 values give 3 rows and 9 buttons. A num of zero or less
	 * leaves the group untouched.
	 */
	private void initAttrs(int index, int num) {
		int lineNum;
		if (num % 3 == 0) {
			lineNum = num / 3;
		} else {
			lineNum = num / 3 + 1;
		}

		if (num > 0) {

			if (index == 1) {
				View attrLine;
				mAttrGroup1.removeAllViews();
				// Removing the list from itself empties it, so button indices restart at 0 with
				// the new rows.
				mAttrs1.removeAll(mAttrs1);
				for (int i = 0; i < lineNum; i++) {
					attrLine = getLayoutInflater().inflate(R.layout.attr_line,
							null);
					mAttrLineIten01 = (RadioButton) attrLine
							.findViewById(R.id.pdoduct_atrr_1);
					mAttrLineIten02 = (RadioButton) attrLine
							.findViewById(R.id.pdoduct_atrr_2);
					mAttrLineIten03 = (RadioButton) attrLine
							.findViewById(R.id.pdoduct_atrr_3);

					mAttrGroup1.addView(attrLine);
					mAttrs1.add(mAttrLineIten01);
					mAttrs1.add(mAttrLineIten02);
					mAttrs1.add(mAttrLineIten03);
				}
			} else if (index == 2) {
				View attrLine;
				mAttrGroup2.removeAllViews();
				mAttrs2.removeAll(mAttrs2);
				for (int i = 0; i < lineNum; i++) {
					attrLine = getLayoutInflater().inflate(R.layout.attr_line,
							null);
					mAttrLineIten01 = (RadioButton) attrLine
							.findViewById(R.id.pdoduct_atrr_1);
					mAttrLineIten02 = (RadioButton) attrLine
							.findViewById(R.id.pdoduct_atrr_2);
					mAttrLineIten03 = (RadioButton) attrLine
							.findViewById(R.id.pdoduct_atrr_3);

					mAttrGroup2.addView(attrLine);
					mAttrs2.add(mAttrLineIten01);
					mAttrs2.add(mAttrLineIten02);
					mAttrs2.add(mAttrLineIten03);
				}
			}
		}
	}

	/**
	 * Builds the gallery and indicator dots from the current mImgsId size, so it must run after
	 * the product handler has resized mImgsId.
	 */
	private void initGalleryViews() {
		mGalleryViews = (DetialGallery) findViewById(R.id.productPages);
		mGalleryAdapter = new ProductPageAdapter();

		mGalleryViews.setAdapter(mGalleryAdapter);
		mGalleryViews.setUnselectedAlpha(0.3f);

		if (mImgsId.size() != 0) {
			// start near the middle of the virtually infinite list so it can scroll both ways
			int select = 0x3FFFFFFF - 0x3FFFFFFF % mImgsId.size();
			// Subtracting the remainder makes select a multiple of the size, so it maps to image 0
			// and matches the first focused dot; with 4 images, 1073741823 % 4 is 3 and select is
			// 1073741820.
			mGalleryViews.setSelection(select);
		}

		mGalleryViews
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// The tag set in getView gives the real image index. Purchase extras are
						// added only when checkProuctInfo passes, the screen is not view-only and
						// stock is positive, so the viewer can buy with the same choices.
						Intent i = new Intent(ProductInfoActivity.this,
								ProductPicturesViewer.class);
						i.putExtra("from_flag", "ProductInfoActivity");
						i.putExtra("child_count", mImgsId.size());
						i.putExtra("current", (Integer) view.getTag());
						i.putExtra("image_paths", mImagePaths);
						i.putExtra("from_shoop_card_only_see",
								mFromShoopCardOnlySee);
						String checkResult = checkProuctInfo();
						i.putExtra("product_status", checkResult);
						i.putExtra("product_stock", mStockNum);
						i.putExtra("product_selltype",
								(Integer) mBuyNow.getTag());
						i.putExtra("product_promot", mPromot);
						i.putExtra("product_immst", mImmst);
						if (checkResult == null && !mFromShoopCardOnlySee
								&& mStockNum > 0) {
							i.putExtra("poduct_pid", getIntent()
									.getStringExtra("id"));
							String numString = mBuyNum.getText().toString();
							// An empty quantity is sent as 0 rather than parsed.
							i.putExtra(
									"poduct_num",
									numString != null && !numString.equals("") ? Integer
											.parseInt(numString) : 0);
							i.putExtra("poduct_price", mPrice);
							i.putExtra("poduct_red", mRed);

							i.putExtra("poduct_attr_id_01",
									mSelectAttrId1 != null ? mSelectAttrId1
											: "");
							i.putExtra("poduct_attr_id_02",
									mSelectAttrId2 != null ? mSelectAttrId2
											: "");

							i.putExtra("poduct_attr_title_01", mAttrTitle1
									.getText().toString());
							i.putExtra("poduct_attr_title_02", mAttrTitle2
									.getText().toString());

							i.putExtra("poduct_attr_value_01",
									mSelectAttrValue1 == null ? ""
											: mSelectAttrValue1);
							i.putExtra("poduct_attr_value_02",
									mSelectAttrValue2 == null ? ""
											: mSelectAttrValue2);
							i.putExtra("poduct_title", mProductTitle.getText()
									.toString());
							i.putExtra("thumb_path", mCartPicPath);

						}

						startActivity(i);
					}
				});

		// One dot per image; the array is rebuilt with the gallery, so its length equals the
		// mImgsId size at that moment.
		mImageViews = new ImageView[mImgsId.size()];

		LinearLayout ll = (LinearLayout) findViewById(R.id.LinearLayout_indicator);
		// A reload builds the indicators anew, starting again at the first image.
		ll.removeAllViews();
		mCurrentPosition = 0;
		for (int i = 0; i < mImgsId.size(); i++) {
			ImageView imageView = new ImageView(ProductInfoActivity.this);
			imageView.setLayoutParams(new ViewGroup.LayoutParams(20, 20));
			imageView.setPadding(20, 0, 20, 0);
			mImageViews[i] = imageView;
			mImageViews[i].setBackgroundResource(R.drawable.page_indicator);
			ll.addView(mImageViews[i]);
		}

		if (mImageViews.length > 0) {
			mImageViews[mCurrentPosition].setBackgroundResource(R.drawable.page_indicator_focused);
		}

		mGalleryViews.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Folds the gallery's virtual position back to an image index; with 4 images,
				// position 1073741822 gives dot 2. The old dot is reset before the new one is
				// focused.
				int i;
				if (mImgsId.size() == 0) {
					i = position;
				} else {
					i = position % mImgsId.size();
				}

				if (mCurrentPosition != i) {
					mImageViews[mCurrentPosition].setBackgroundResource(R.drawable.page_indicator);
				}

				mImageViews[i].setBackgroundResource(R.drawable.page_indicator_focused);
				
				mCurrentPosition = i;
				Log.d("gyp", "selected position : " + position
						+ "   index = " + i);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		// Every id shares the one ProgressDialog, so the shown id's message is set again.
		onCreateDialog(id);
	}

	/**
	 * Every id yields a progress tip from mDialogUtil; the handler closes them with
	 * dismissProgressTip rather than dismissDialog.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		if (id == DIALOG_REMOTE_PROGRESS_ADDING) {
			return mDialogUtil.biuldProgressTip("正在加入个人购物车，请稍候...");
		} else if (id == DIALOG_LOCAL_PROGRESS_ADDING) {
			return mDialogUtil.biuldProgressTip("正在加入本地购物车，请稍候...");
		} else if (id == DIALOG_PROGRESS_IMM_BUYING) {
			return mDialogUtil.biuldProgressTip("正在处理，请稍候...");
		} else if (id == DIALOG_PROGRESS_LOADING) {
			return mDialogUtil.biuldProgressTip(getResources().getString(
					R.string.wait_a_minute));
		}
		return super.onCreateDialog(id);
	}

	/**
	 * Runs on the main looper and applies each protocol answer to the views; msg.obj is the model
	 * array from refreshData or refreshImage, and msg.what selects the case.
	 */
	class MyHandler extends Handler {
		private BaseProtocolModel[] models;

		public MyHandler(Looper L) {
			super(L);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			models = (BaseProtocolModel[]) msg.obj;
			// A missing array or first model ends every case early and closes any progress tip, so
			// the later casts of models[0] never see null.
			if (models == null || models[0] == null) {
				showToast("抱歉，服务器出问题了，返回空数据！");
				mDialogUtil.dismissProgressTip();
				return;
			}
			switch (msg.what) {
			case REFRESH_PRODUCT_INFO_TEXT: {
				// Full product answer: resets the images, text, price, sell-type controls, both
				// attribute groups and the detail button, then closes the loading dialog and hides
				// the background.
				ProductInfoModel productInfoModel = ((ProductInfoModel) models[0]);
				ImageModel[] imageModels1 = productInfoModel
						.getImageModels();
				// One null slot per image is added before initGalleryViews, so the gallery count
				// and dots match the image total; the ids arrive later in
				// REFRESH_PRODUCT_INFO_IMAGE.
				mImgsId.clear();
				mImagePaths.clear();
				if (imageModels1 != null) {
					for (int i = 0; i < imageModels1.length; i++) {
						mImgsId.add(null);
					}
				}
				initGalleryViews();

				String title = productInfoModel.getTitle();
				mProductTitle.setText(title);

				String info = productInfoModel.getInfo();
				if (StringUtil.isStringEmpty(info)) {

				} else {
					info = productInfoModel.getInfo().trim();
				}
				mProductInfo.setText(info);

				String text = productInfoModel.getText();
				if (StringUtil.isStringEmpty(text)) {
					mProductTip.setVisibility(View.GONE);
				} else {
					mProductTip.setVisibility(View.VISIBLE);
					mProductTip.setText(text);
				}

				// The minimum price is shown until an attribute pair is chosen and refeshAttr
				// replaces it.
				mPrice = productInfoModel.getMinprice();
				mProductPrice.setText("￥" + StringUtil.getDoubleString(mPrice));

				mRed = productInfoModel.getRed();
				String usefulRed = getString(R.string.useful_red);
				usefulRed = String.format(usefulRed, mRed);
				mProductRed.setText(usefulRed);

				mStockNum = productInfoModel.getTotal();

				String productStock = getString(R.string.stock_num);
				productStock = String.format(productStock, mStockNum);
				mProductStock.setText(productStock);

				mCartPicPath = productInfoModel.getPath();

				// The sell type decides the button text, the tag read by the click handler,
				// whether the quantity can be edited, and whether the price is struck through next
				// to a promotion price.
				int selltype = productInfoModel.getSelltype();
				// Type 1 is a direct buy; the button text follows immst, and the button is enabled
				// only when there is stock.
				if (selltype == 1) {
					mImmst = productInfoModel.getImmst();
					if (mImmst == 1) { // 1 ：表示需要提供激活码进行验证。
						mBuyNow.setText(R.string.act_codebuy);
					} else {
						mBuyNow.setText(R.string.immbuy);// 表示不需要激活码
					}
					mBuyNow.setTag(1);
					if (mStockNum < 1) {
						mBuyNow.setEnabled(false);
					} else {
						mBuyNow.setEnabled(true);
					}
					mBuyNum.setEnabled(true);
					mProductProprice.setVisibility(View.GONE);
					mProductPrice.getPaint().setFlags(0);
					mProductPrice.setTextColor(mRes
							.getColor(R.color.price_color));
				} else if (selltype == 2) {
					// Type 2 locks the quantity box and greys and strikes through the list price,
					// with the minimum promotion price beside it; the button needs stock and a
					// non-zero promot.
					mBuyNow.setText(R.string.promot);
					mBuyNow.setTag(2);
					mPromot = productInfoModel.getPromot();
					if (!(mStockNum < 1) && mPromot != 0) {
						mBuyNow.setEnabled(true);
					} else {
						mBuyNow.setEnabled(false);
					}
					mBuyNum.setEnabled(false);
					mProductProprice.setVisibility(View.VISIBLE);
					mProductPrice.setTextColor(mRes
							.getColor(R.color.context_gray));
					mProductPrice.getPaint().setFlags(
							Paint.STRIKE_THRU_TEXT_FLAG
									| Paint.ANTI_ALIAS_FLAG);
					mProductProprice.setText("￥"
							+ StringUtil.getDoubleString(productInfoModel
									.getMinproprice()));
				} else if (selltype == 3) {
					// Type 3 changes only the text and enable state; the click opens
					// NewActivePage.
					mBuyNow.setText(R.string.act_date);
					mBuyNow.setTag(3);
					if (mStockNum < 1) {
						mBuyNow.setEnabled(false);
					} else {
						mBuyNow.setEnabled(true);
					}
					mBuyNum.setEnabled(true);
					mProductProprice.setVisibility(View.GONE);
					mProductPrice.getPaint().setFlags(0);
					mProductPrice.setTextColor(mRes
							.getColor(R.color.price_color));

				} else {
					// Any other type adds to a cart and is tagged 0.
					mBuyNow.setText(R.string.add_cust);
					mBuyNow.setTag(0);
					if (mStockNum < 1) {
						mBuyNow.setEnabled(false);
					} else {
						mBuyNow.setEnabled(true);
					}
					mBuyNum.setEnabled(true);
					mProductProprice.setVisibility(View.GONE);
					mProductPrice.getPaint().setFlags(0);
					mProductPrice.setTextColor(mRes
							.getColor(R.color.price_color));
				}

				// Attribute values are laid onto the buttons by index. size is capped at the
				// number of buttons, and only values with a non-empty name are shown and get a
				// listener.
				final ProductAttributeDefinition[] productAttrDefs = productInfoModel
						.getProductAttributeDefinitions();
				final ProductAttribute[] productAttrs1 = productInfoModel
						.getProductAttributes1();
				int visibleCount1 = 0;
				int visibleIndex1 = 0;
				if (productAttrs1 != null && productAttrs1.length > 0) {
					initAttrs(1, productAttrs1.length);
					int size;
					if (productAttrs1.length > mAttrs1.size()) {
						size = mAttrs1.size();
					} else {
						size = productAttrs1.length;
					}
					
					for (int i = 0; i < size; i++) {
						RadioButton tempRadioButton = mAttrs1.get(i);
						String name1 = productAttrs1[i].getName();
						if (name1 != null && !name1.equals("")) {
							visibleCount1++;
							visibleIndex1 = i;
							tempRadioButton.setVisibility(View.VISIBLE);
							tempRadioButton.setText(name1);
							final int attrSize = size;
							// On check: highlight this button, record the id and name of its
							// attribute by its list index, uncheck and grey every other button,
							// then ask refeshAttr for the price and stock of the current pair.
							tempRadioButton
									.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
										@Override
										public void onCheckedChanged(
												CompoundButton buttonView,
												boolean isChecked) {
											if (isChecked) {
												buttonView
														.setTextColor(Color
																.rgb(255, 153,
																		0));
												for (int j = 0; j < attrSize; j++) {
													int current = mAttrs1
															.indexOf((RadioButton) buttonView);

													mSelectAttrId1 = productAttrs1[current]
															.getId();
													mSelectAttrValue1 = productAttrs1[current]
															.getName();
													if (j != current) {
														mAttrs1.get(j)
																.setChecked(
																		false);
														mAttrs1
																.get(j)
																.setTextColor(
																		Color.rgb(
																				153,
																				153,
																				153));
													}
												}
												refeshAttr(productAttrDefs);
											}
										}
									});
						}
					}

					// The title and group appear only if some value has a name. A single named
					// value is checked at once, which fires its listener because the listener is
					// already set, so the id, price and stock update without a tap.
					if (visibleCount1 > 0) {
						mAttrTitle1.setVisibility(View.VISIBLE);
						mAttrGroup1.setVisibility(View.VISIBLE);
						mAttrTitle1.setText(productInfoModel.getAttr1());
						if (visibleCount1 == 1) {
							mAttrs1.get(visibleIndex1).setChecked(true);
						}
					}
				}

				final ProductAttribute[] productAttrs2 = productInfoModel
						.getProductAttributes2();
				int visibleCount2 = 0;
				int visibleIndex2 = 0;
				if (productAttrs2 != null && productAttrs2.length > 0) {
					// Same steps as group 1, applied to the second attribute list and mAttrs2.
					initAttrs(2, productAttrs2.length);
					int size;
					if (productAttrs2.length > mAttrs2.size()) {
						size = mAttrs2.size();
					} else {
						size = productAttrs2.length;
					}

					for (int i = 0; i < size; i++) {
						RadioButton tempRadioButton = mAttrs2.get(i);

						String name2 = productAttrs2[i].getName();
						if (name2 != null && !name2.equals("")) {
							visibleCount2++;
							visibleIndex2 = i;
							tempRadioButton.setVisibility(View.VISIBLE);
							tempRadioButton.setText(name2);
							final int attrSize = size;
							tempRadioButton
									.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
										@Override
										public void onCheckedChanged(
												CompoundButton buttonView,
												boolean isChecked) {
											if (isChecked) {
												buttonView
														.setTextColor(Color
																.rgb(255, 153,
																		0));
												for (int j = 0; j < attrSize; j++) {
													int current = mAttrs2
															.indexOf((RadioButton) buttonView);
													mSelectAttrId2 = productAttrs2[current]
															.getId();
													mSelectAttrValue2 = productAttrs2[current]
															.getName();
													if (j != current) {
														mAttrs2.get(j)
																.setChecked(
																		false);
														mAttrs2
																.get(j)
																.setTextColor(
																		Color.rgb(
																				153,
																				153,
																				153));
													}
												}
												refeshAttr(productAttrDefs);
											}
										}
									});
						}
					}
					if (visibleCount2 > 0) {
						mAttrTitle2.setVisibility(View.VISIBLE);
						mAttrGroup2.setVisibility(View.VISIBLE);
						mAttrTitle2
								.setText(((ProductInfoModel) models[0])
										.getAttr2());
						if (visibleCount2 == 1) {
							mAttrs2.get(visibleIndex2).setChecked(true);
						}
					}
				}

				// The detail button is enabled only for non-empty text that is not the word null.
				mMore = productInfoModel.getMore();

				LogUtil.e("yuxin", "mMore:" + mMore);

				if (mMore == null || mMore.length() <= 0
						|| mMore.equals("null")) {
					mMoreDetail.setEnabled(false);
				} else {
					mMoreDetail.setEnabled(true);
				}

				// Paths are collected here, after mImagePaths was cleared at the top of this case.
				if (productInfoModel.getImageModels() != null) {
					for (ImageModel model : productInfoModel.getImageModels()) {
						mImagePaths.add(model.getPath());
					}
				}

				mDialogUtil.dismissProgressTip();
				mLoadBackground.setVisibility(View.GONE);
			}
				break;
			// Image answer: the first image model with a non-empty id fills the matching slot, and
			// its id is cleared on the model, so if the same array is handled again the next
			// filled image is taken. mImgsId must already hold that slot, which the text case
			// creates.
			case REFRESH_PRODUCT_INFO_IMAGE: {
				ProductInfoModel productInfoModel = (ProductInfoModel) models[0];
				ImageModel[] imageModels = productInfoModel.getImageModels();
				if (imageModels != null) {
					for (int i = 0; i < imageModels.length; i++) {
						String imgId = imageModels[i].getImgId();
						if (!StringUtil.isStringEmpty(imgId)) {
							mImgsId.set(i, imgId);
							imageModels[i].setImgId(null);
							break;
						}
					}
				}

				if (mGalleryAdapter != null) {
					mGalleryAdapter.notifyDataSetChanged();
				}

			}
				break;
			// Status 0 means success: store and show the new cart count, bump the global mark so
			// screens with an older snapshot refetch (this one included, on resume), lock the
			// button after a promotion add, and report RESULT_OK.
			case REQUEST_REMOTE_CART_ADD: {
				ResultModel resultModel = (ResultModel) models[0];
				mDialogUtil.dismissProgressTip();

				if (resultModel.getStatus() == 0) {
					int cartNum = resultModel.getCardnum();
					OperationsManager.getInstance().setCartNum(cartNum);

					if (cartNum > 0) {
						mTopCartCount.setVisibility(View.VISIBLE);
						if (cartNum > 9) {
							mTopCartCount.setText("9+");
						} else {
							mTopCartCount.setText(cartNum + "");
						}
					}
					TymarketConfig.MARK_TYMARKET_PO_REFRESH += 1;

					if ((Integer) mBuyNow.getTag() == 2) {
						mBuyNow.setEnabled(false);
						mPromot = 0;
					}

					setResult(Activity.RESULT_OK);
					showToast("已经成功添加到购物车");
				} else if (resultModel.getStatus() == 1) {
					int cartNum = resultModel.getCardnum();
					OperationsManager.getInstance().setCartNum(cartNum);
					if (cartNum > 0) {
						mTopCartCount.setVisibility(View.VISIBLE);
						if (cartNum > 9) {
							mTopCartCount.setText("9+");
						} else {
							mTopCartCount.setText(cartNum + "");
						}
					}

					if (resultModel.getReason() == 110) {
						requestProductInfo();
						showToast("添加到购物车失败，购买量不能大于库存量");
					} else if (resultModel.getReason() == 111) {
						requestProductInfo();
						showToast("添加到购物车失败,该商品已经下架");
					} else if (resultModel.getReason() == 125) {
						showToast("添加到购物车失败,购买请求超过商品限制");
					} else if (resultModel.getReason() == 99) {
						showToast("服务器正在维护，请稍后再试");
					} else {
						showToast("添加到购物车失败");
					}
				}

			}
				break;
			// Status 0 opens the order confirmation with the returned model; other statuses use
			// the same reason codes as the cart add.
			case REQUEST_PRODUCT_IMM_BUY: {
				mDialogUtil.dismissProgressTip();
				OrderConfirmModel orderConfirmModel = (OrderConfirmModel) models[0];
				if (orderConfirmModel.getStatus() == 0) {
					Intent order = new Intent(ProductInfoActivity.this,
							OrderConfirmation.class);
					order.putExtra("confirmation_orderinfo", orderConfirmModel);
					startActivity(order);
				} else {
					int reason = orderConfirmModel.getReason();
					if (reason == 110) {
						requestProductInfo();
						showToast("购买失败，购买量不能大于库存量");
					} else if (reason == 111) {
						requestProductInfo();
						showToast("购买失败,该商品已经下架");
					} else if (reason == 125) {
						showToast("购买失败,购买请求超过商品限制");
					} else if (reason == 99) {
						showToast("服务器正在维护，请稍后再试");
					} else {
						showToast("购买失败");
					}
				}
			}
				break;
			default: {

			}
				break;
			}
		}

		/**
		 * Looks up the definition for the chosen id pair through the first definition. If found,
		 * it shows that pair's price range, promotion range, price and stock, and enables the
		 * button by stock (for type 2, also promot of 1). If not, it shows zero stock and the
		 * first definition's price and disables the button.
		 */
		private void refeshAttr(ProductAttributeDefinition[] defs) {
			if (defs != null && defs[0] != null) {

				final ProductAttributeDefinition tempDef = defs[0]
						.getCurrentProductAttributeDefinition(defs,
								mSelectAttrId1, mSelectAttrId2);
				if (tempDef != null) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							String priceRegion = tempDef.getPriceRegion();
							if (priceRegion == null) {
								mProductPrice.setText("￥");
							} else {
								mProductPrice.setText("￥" + priceRegion);
							}
							
							String propriceRegion = tempDef.getPropriceRegion();
							if (propriceRegion == null) {
								mProductProprice.setText("￥");
							} else {
								mProductProprice.setText("￥" + propriceRegion);
							}
							mPrice = tempDef.getPrice();

							String productStock = getString(R.string.stock_num);
							mStockNum = tempDef.getTotal();
							productStock = String.format(productStock,
									mStockNum);
							mProductStock.setText(productStock);
							if ((Integer) mBuyNow.getTag() == 2) {
								if (mStockNum > 0 && mPromot == 1) {
									mBuyNow.setEnabled(true);
								} else {
									mBuyNow.setEnabled(false);
								}
							} else {
								if (mStockNum > 0) {
									mBuyNow.setEnabled(true);
								} else {
									mBuyNow.setEnabled(false);
								}
							}
						}
					});
				} else {
					mStockNum = 0;
					String productStock = String.format(
							getString(R.string.stock_num), mStockNum);
					mProductStock.setText(productStock);
					mPrice = defs[0].getPrice();
					mProductPrice.setText("￥" + mPrice);

					mBuyNow.setEnabled(false);
				}
			}
		}
	}

	/**
	 * Shared by the back, cart, detail, buy and comment buttons; each case reads the launch intent
	 * or the state left by the product handler.
	 */
	private View.OnClickListener myOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.pdoduct_comment:{
				// Forwards type, id and location from this screen's intent; CLEAR_TOP with
				// SINGLE_TOP reuses a comment screen already in the task.
				Intent commentIntent = new Intent(ProductInfoActivity.this,
							ProductCommentActivity.class);
					commentIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					commentIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					commentIntent.putExtra("type",
							getIntent().getIntExtra("type", 0));
				commentIntent.putExtra("id", getIntent()
						.getStringExtra("id"));
				commentIntent.putExtra("location", getIntent()
						.getStringExtra("location"));
				commentIntent.putExtra("from_shoop_card_only_see",
						mFromShoopCardOnlySee);

				startActivity(commentIntent);
			}
				break;

				case R.id.pdoduct_more_detail:{
					Intent detailIntent = new Intent(ProductInfoActivity.this,
							ProductDetailsActivity.class);
					detailIntent.putExtra("Product_more", mMore);
				detailIntent.putExtra("from_shoop_card_only_see",
						mFromShoopCardOnlySee);

				startActivity(detailIntent);
			}
				break;

				case R.id.pdoduct_buy_now:{
					// checkProuctInfo must pass first, which also makes the quantity text a number
					// of at least 1 for the parseInt calls below.
					String checkResult = checkProuctInfo();
					if (checkResult != null) {
						showToast(checkResult);
						return;
					}

					String userId = OperationsManager.getInstance().getUserId();
					// The tag holds the sell type set by the product handler: 1 buys now, 2 adds a
					// promotion to the remote cart, 3 opens NewActivePage, and anything else adds
					// to a cart.
					int selltype = (Integer) v.getTag();
					if (selltype == 1) {
						if (!StringUtil.isStringEmpty(userId)) { // user has
																	// login
							if (mImmst == 1) {
								// 1 ：表示需要提供激活码进行验证。
								Intent intent = new Intent(
										ProductInfoActivity.this,
										RequestCheckActCodeActivity.class);
								startActivityForResult(intent,
										REQUEST_ACTCODE_CHECK);
							} else {
								showDialog(DIALOG_PROGRESS_IMM_BUYING);
								requestRequestBuyNow(userId, getIntent()
										.getStringExtra("id"), 1,
										Integer.parseInt(mBuyNum.getText()
												.toString()),
										mSelectAttrId1 != null ? mSelectAttrId1
												: "", mSelectAttrId2 != null ? mSelectAttrId2
												: "");
							}
						} else {
							// With no user id, login comes first, and onActivityResult resumes the
							// buy under REQUEST_LOGIN.
							Intent login = new Intent(
									ProductInfoActivity.this, LoginActivity.class);
							login.putExtra("Login_Flag", "selfprocess");
							startActivityForResult(login, REQUEST_LOGIN);
						}
					} else if(selltype == 2){
						if (!StringUtil.isStringEmpty(userId)) { // user has
																	// login
							showDialog(DIALOG_REMOTE_PROGRESS_ADDING);
							requestRemoteShopCartAdd(userId);
						} else {
							Intent login = new Intent(
									ProductInfoActivity.this, LoginActivity.class);
							login.putExtra("Login_Flag", "selfprocess");
							startActivityForResult(login, REQUEST_LOGIN_FOR_PROMOT);
						}
					}else if(selltype == 3) {
						Intent newActive = new Intent(ProductInfoActivity.this,
								NewActivePage.class);
						newActive.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(newActive);
					}else {
						// A logged-in user adds to the remote cart and waits for
						// REQUEST_REMOTE_CART_ADD; otherwise the item goes straight to the local
						// cart.
						if (!StringUtil.isStringEmpty(userId)) { // user has
																	// login
							showDialog(DIALOG_REMOTE_PROGRESS_ADDING);
							requestRemoteShopCartAdd(userId);
						} else {
							// user has not logged in: add to the local cart
							showDialog(DIALOG_LOCAL_PROGRESS_ADDING);
							OperationsManager.LocalCartInfo localCartInfo = OperationsManager
									.getInstance().new LocalCartInfo();
							// Fills the local entry from the shown title, the launch id, the
							// attribute titles, ids and names (empty when unchosen), the current
							// price and red, the quantity and the thumbnail path.
							localCartInfo.productName = mProductTitle.getText()
									.toString();
							localCartInfo.productId = getIntent()
									.getStringExtra("id");
							localCartInfo.type = 1;
							localCartInfo.attrname1 = mAttrTitle1.getText()
									.toString();
							localCartInfo.attrid1 = mSelectAttrId1 == null ? ""
									: mSelectAttrId1;
							LogUtil.d("gyp", "productInfoActivity"
									+ mSelectAttrId1);
							localCartInfo.attrvalue1 = mSelectAttrValue1 == null ? ""
									: mSelectAttrValue1;
							localCartInfo.attrname2 = mAttrTitle2.getText()
									.toString();
							localCartInfo.attrid2 = mSelectAttrId2 == null ? ""
									: mSelectAttrId2;
							localCartInfo.attrvalue2 = mSelectAttrValue2 == null ? ""
									: mSelectAttrValue2;
							localCartInfo.unitPrice = mPrice;
							localCartInfo.unitRed = mRed;
							localCartInfo.type = 1;
							localCartInfo.sum = Integer.parseInt(mBuyNum
									.getText().toString());
							localCartInfo.path = mCartPicPath;

							OperationsManager manager = OperationsManager
									.getInstance();
							String result = "添加到购物车失败";
							mDialogUtil.dismissProgressTip();
							Boolean flag = false;
							int cartProductNum = manager
									.getLocalCartProductItemNum(localCartInfo);
							// Clamps the added amount so cart plus new never exceeds stock: stock
							// 10, 7 already in the cart and 5 asked gives 3; with 10 or more
							// already in the cart, nothing is added.
							if (cartProductNum < mStockNum) {
								localCartInfo.sum = localCartInfo.sum
										+ cartProductNum > mStockNum ? mStockNum
										- cartProductNum
										: localCartInfo.sum;
								flag = manager.add2LocalCart(localCartInfo);
								if (flag) {
									int cartNum = manager.getCartNum();
									if (cartNum > 0) {
										mTopCartCount.setVisibility(View.VISIBLE);
										if (cartNum > 9) {
											mTopCartCount.setText("9+");
										} else {
											mTopCartCount.setText(cartNum + "");
										}
									}
									setResult(Activity.RESULT_OK);
									result = "已成功添加到购物车";
								}
							} else {
								result = "添加到购物车失败，购买量不能大于库存量";
							}
							showToast(result);
						}
					}
				}
				break;

				case R.id.top_back:{
					// With closeToMain, the main screen is started with CLEAR_TOP before this one
					// finishes; otherwise it just finishes.
					if (closeToMain) {
					Intent intent = new Intent(getApplicationContext(),
							TyMarketActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					ProductInfoActivity.this.startActivity(intent);
				}
				finish();
			}
				break;

				case R.id.top_cart:{
					Intent cartIntent = new Intent(ProductInfoActivity.this,
							ShoppingCartActivity.class);
					ProductInfoActivity.this.startActivity(cartIntent);
				}
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Resumes the action the user was sent away for; results other than OK do nothing.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// Login for a type 1 buy: repeat the immst check, then either go to the activation code
		// screen or buy now.
		case REQUEST_LOGIN:
			if (resultCode == Activity.RESULT_OK) {
				if (mImmst == 1) {
					// 1 ：表示需要提供激活码进行验证。
					Intent intent = new Intent(ProductInfoActivity.this,
							RequestCheckActCodeActivity.class);
					startActivityForResult(intent, REQUEST_ACTCODE_CHECK);
				} else {
					showDialog(DIALOG_PROGRESS_IMM_BUYING);
					requestRequestBuyNow(OperationsManager.getInstance()
							.getUserId(), getIntent().getStringExtra("id"), 1,
							Integer.parseInt(mBuyNum.getText().toString()),
							mSelectAttrId1 != null ? mSelectAttrId1 : "",
							mSelectAttrId2 != null ? mSelectAttrId2 : "");
				}
			}
			break;
		case REQUEST_LOGIN_FOR_PROMOT:
			if (resultCode == Activity.RESULT_OK) {
				showDialog(DIALOG_REMOTE_PROGRESS_ADDING);
				requestRemoteShopCartAdd(OperationsManager.getInstance()
						.getUserId());
			}
			break;
		// A passed activation code goes straight to the buy-now request with the current quantity
		// and attribute ids.
		case REQUEST_ACTCODE_CHECK: // Activation code check
			if (resultCode == Activity.RESULT_OK) {
				showDialog(DIALOG_PROGRESS_IMM_BUYING);
				requestRequestBuyNow(OperationsManager.getInstance()
						.getUserId(), getIntent().getStringExtra("id"), 1,
						Integer.parseInt(mBuyNum.getText().toString()),
						mSelectAttrId1 != null ? mSelectAttrId1 : "",
						mSelectAttrId2 != null ? mSelectAttrId2 : "");
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Returns null when a purchase may go ahead, otherwise the message to show. A visible
	 * attribute title with no chosen id fails first, then an empty or below-1 quantity, then a
	 * quantity above stock.
	 */
	private String checkProuctInfo() {
		String result = null;
		if (mAttrTitle1.getVisibility() == View.VISIBLE
				&& (mSelectAttrId1 == null || mSelectAttrId1.equals(""))) {
			result = "请选择" + mAttrTitle1.getText();
		} else if (mAttrTitle2.getVisibility() == View.VISIBLE
				&& (mSelectAttrId2 == null || mSelectAttrId2.equals(""))) {
			result = "请选择" + mAttrTitle2.getText();
		} else {
			String buyText = mBuyNum.getText().toString();
			if (buyText != null && !buyText.equals("")) {
				int buyNum = Integer.parseInt(mBuyNum.getText().toString());
				if (buyNum < 1) {
					result = "购买数量不能为" + buyNum;
				} else {
					// Stock is re-read from the shown stock text, taking the characters after the
					// first colon up to but not including the last one, so x:12y gives 12;
					// mStockNum is overwritten with it.
					String text = mProductStock.getText().toString();
					mStockNum = Integer.parseInt(text.substring(
							text.indexOf(":") + 1, text.length() - 1));
					if (buyNum > mStockNum) {
						result = "购买数量不能大于库存数";
					}
				}
			} else {
				result = "请填写购买数量";
			}
		}
		return result;
	}

	private void registerProtocolCallback() {
		// Each registration returns the index later passed to request and unregister for that
		// protocol id.
		indexCode_info = mManager.registerProtocolCallback(22, this);
		indexCode_add = mManager.registerProtocolCallback(35, this);
		indexCode_immbuy = mManager.registerProtocolCallback(64, this);
	}

	/**
	 * Releases each registration made in onCreate, using its stored index; called from onDestroy.
	 */
	private void unRegisterProtocolCallback() {
		mManager.unRegisterProtocolCallback(22, this, indexCode_info);
		mManager.unRegisterProtocolCallback(35, this, indexCode_add);
		mManager.unRegisterProtocolCallback(64, this, indexCode_immbuy);
	}

	/**
	 * Sends the product request with the current user id and the product id and location from the
	 * launch intent; closeToMain is refreshed here too. Answers come back through refreshData and
	 * refreshImage.
	 */
	private void requestProductInfo() {
		ProtocolRequestModel.ProductInfo productInfo = ProtocolRequestModel
				.getInstance().new ProductInfo();
		closeToMain = getIntent().getBooleanExtra("closeToMain", false);
		productInfo.setUserid(OperationsManager.getInstance().getUserId());
		productInfo.setId(getIntent().getStringExtra("id"));
		productInfo.setpIndex(getIntent().getStringExtra("location"));
		mManager.request(productInfo, 0, indexCode_info);
	}

	/**
	 * Builds a one-item cart add for this product with the chosen attribute ids, empty when
	 * unchosen, and the typed quantity.
	 */
	private void requestRemoteShopCartAdd(String userId) {
		ProtocolRequestModel.ShoppingCartAdd remoteCartAdd = ProtocolRequestModel
				.getInstance().new ShoppingCartAdd();
		remoteCartAdd.setUserid(userId);
		int num = Integer.parseInt(mBuyNum.getText().toString());
		ShoppingCartProduct[] data = new ShoppingCartProduct[1];
		data[0] = new ShoppingCartProduct();
		data[0].setType(1);
		data[0].setPid(getIntent().getStringExtra("id"));
		data[0].setAttr1(mSelectAttrId1 != null ? mSelectAttrId1 : "");
		data[0].setAttr2(mSelectAttrId2 != null ? mSelectAttrId2 : "");
		data[0].setSum(num);

		remoteCartAdd.setData(data);

		mManager.request(remoteCartAdd, 0, indexCode_add);
	}

	/**
	 * Packs the arguments into a buy-now request; its answer comes back on protocol 64 and is
	 * handled as REQUEST_PRODUCT_IMM_BUY.
	 */
	private void requestRequestBuyNow(String userid, String pid, int type,
			int sum, String attrid1, String attrid2) {
		ProtocolRequestModel.RequestBuyNow requestBuyNow = ProtocolRequestModel
				.getInstance().new RequestBuyNow();
		requestBuyNow.setUserid(userid);
		requestBuyNow.setPid(pid);
		requestBuyNow.setType(type);
		requestBuyNow.setSum(sum);
		requestBuyNow.setAttrid1(attrid1);
		requestBuyNow.setAttrid2(attrid2);

		mManager.request(requestBuyNow, 0, indexCode_immbuy);
	}

	/**
	 * On error, closes the progress tip and shows the error dialog on the UI thread. On success,
	 * wraps the models in a message to a new main-looper handler, choosing the message code by
	 * protocol id.
	 */
	@Override
	public void refreshData(int protocolId, final int errorCode,
			BaseProtocolModel[] models, int requestCode) {
		if (errorCode != 0) {
			mDialogUtil.dismissProgressTip();
			runOnUiThread(new Runnable() {
				public void run() {
					tyShowDialog(errorCode);
					mDialogUtil.dismissProgressTip();
				}
			});
		} else {
			handler = new MyHandler(this.getMainLooper());
			Message message = handler.obtainMessage();

			switch (protocolId) {
			case 22:
				message.what = REFRESH_PRODUCT_INFO_TEXT;
				message.obj = models;
				handler.sendMessage(message);
				break;
			case 35:
				message.what = REQUEST_REMOTE_CART_ADD;
				message.obj = models;
				handler.sendMessage(message);
				break;
			case 64:
				message.what = REQUEST_PRODUCT_IMM_BUY;
				message.obj = models;
				handler.sendMessage(message);
				break;
			default:
				break;
			}

		}
	}

	/**
	 * Only protocol 22 image answers are forwarded, as REFRESH_PRODUCT_INFO_IMAGE; errors are
	 * handled as in refreshData.
	 */
	@Override
	public void refreshImage(int protocolId, final int errorCode,
			BaseProtocolModel[] models, int requestCode) {
		if (errorCode != 0) {
			mDialogUtil.dismissProgressTip();
			runOnUiThread(new Runnable() {
				public void run() {
					tyShowDialog(errorCode);
					mDialogUtil.dismissProgressTip();
				}
			});
		} else {
			handler = new MyHandler(this.getMainLooper());
			Message message = handler.obtainMessage();

			switch (protocolId) {
			case 22: {
				message.what = REFRESH_PRODUCT_INFO_IMAGE;
				message.obj = models;
				handler.sendMessage(message);
			}
				break;
			default:
				break;
			}

		}
	}

	/**
	 * Sends a message with no what or obj set to a new main-looper handler whenever models is
	 * non-null.
	 */
	@Override
	public void notifyPush(int protocolId, final int errorCode,
			BaseProtocolModel[] models, int requestCode) {
		if (models != null) {
			MyHandler handler = new MyHandler(this.getMainLooper());
			Message message = handler.obtainMessage();
			handler.sendMessage(message);
		}
	}

	/**
	 * Presents a virtually endless list when there are two or more images, so swiping wraps
	 * around; positions are folded back to image indices with a modulo.
	 */
	class ProductPageAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mImgsId.size() > 1 ? Integer.MAX_VALUE : mImgsId.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Creates an ImageView sized to a square of the gallery height minus 15, folds the
		 * position to an image index, draws the bitmap for that slot's id with getBitmap, and tags
		 * the view with the index for the click listener.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup arg2) {
			Log.e("yuxin", "getView" + " position=" + position
					+ " convertView=" + convertView);
			ImageView tempImageView = null;
			if (convertView == null) {
				tempImageView = new ImageView(getApplicationContext());
				tempImageView.setLayoutParams(new Gallery.LayoutParams(
						mGalleryViews.getHeight() - 15, mGalleryViews
								.getHeight() - 15));
				tempImageView.setScaleType(ImageView.ScaleType.FIT_XY);
				tempImageView.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.back_ground05));
			}

			if (mImgsId.size() != 0) {
				position = position % mImgsId.size();
			}

			tempImageView.setImageBitmap(getBitmap(mImgsId.get(position)));
			View view = tempImageView;
			view.setTag(position);

			return view;
		}
	}
}

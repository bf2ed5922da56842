/*
 * Shows a product's detail web page in a WebView under a top bar with back, cart and cart-count
 * buttons. onCreate creates the loading-dialog helper, wires the views and WebView client through
 * initContent, then loads the URL from the "Product_more" extra or a bundled error page. The
 * WebView client opens the progress dialog when a page starts and dismisses it when the page
 * finishes. Load errors swap in the same error page. The cart badge is set in initContent and
 * refreshed in onResume; the "from_shoop_card_only_see" extra hides both cart buttons.
 */
package com.weldarix.tymarket.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.weldarix.tymarket.R;
import com.weldarix.tymarket.db.OperationsManager;
import com.weldarix.tymarket.ui.wiget.DialogUtil;
import com.weldarix.tymarket.util.DeviceUtil;
import com.weldarix.tymarket.util.LogUtil;

public class ProductDetailsActivity extends Activity {
	private static final String TAG = "ProductDetailsActivity";
	private static final int DIALOG_PROGRESS_LOADING = 1;
	private static final int MENU_GROUP_SETTING = 0;
	private static final int MENU_ITEM_LIFEHOME = 1;
	private static final int MENU_ITEM_SETTING = 2;
	private static final int MENU_ITEM_SEARCH = 3;

	private Button mTopBack;
	private Button mTopCart;
	private Button mTopCartCount;
	private TextView mTopTitle;
	private WebView mWebView; // 用于显示详情网页
	private DialogUtil mLoadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.product_details);
		LogUtil.w(TAG, "ProductDetailsActivity onCreate");

		// Must exist before initContent and loadUrl, because the WebView client's onPageStarted
		// and onPageFinished callbacks use it as soon as a page begins loading.
		mLoadingDialog = new DialogUtil(this);
		initContent();

		Intent intent = getIntent();
		// a connect type of 0 means there is no network
		if (intent != null && intent.hasExtra("Product_more")
				&& DeviceUtil.getConnectType(ProductDetailsActivity.this) != 0) {

			// The literal text "null" is treated like a missing or empty value, so each of these
			// cases shows the error page instead of requesting a bad URL.
			String httpmore = intent.getStringExtra("Product_more");

			if (httpmore != null && httpmore.length() != 0 && !httpmore.equals("null")) {
				mWebView.loadUrl(httpmore);
			} else {
				mWebView.loadUrl("file:///android_asset/error.html");
			}
		} else {
			mWebView.loadUrl("file:///android_asset/error.html");
		}
	}

	@Override
	public void onStart() {
		LogUtil.w(TAG, "ProductDetailsActivity onStart");
		super.onStart();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog mDialog;
		// While the activity is finishing, no progress dialog is built and the request is passed
		// to the superclass.
		if (isFinishing()) {
			mDialog = super.onCreateDialog(id);
		} else {

			switch (id) {
			case DIALOG_PROGRESS_LOADING:
				mDialog = mLoadingDialog.biuldProgressTip(getResources().getString(R.string.wait_a_minute));
				// Cancelable so the user can close the tip with back if a page never finishes
				// loading.
				mDialog.setCancelable(true);
				break;
			default:
				mDialog = super.onCreateDialog(id);
				break;
			}
		}
		return (mDialog);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		menu.add(MENU_GROUP_SETTING, MENU_ITEM_SEARCH, 0, R.string.search_product).setIcon(R.drawable.menu_seach);
		menu.add(MENU_GROUP_SETTING, MENU_ITEM_SETTING, 0, R.string.help_center).setIcon(R.drawable.setting1);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Returns true whatever the item, so every selection is reported as handled; ids not
		// matched below do nothing.
		super.onOptionsItemSelected(item);
		switch (item.getItemId()) {
		case MENU_ITEM_LIFEHOME:

			Intent lifehomeserIntent = new Intent(ProductDetailsActivity.this, SearchLifeHoseAddrListActiity.class);
			startActivity(lifehomeserIntent);
			break;
		case MENU_ITEM_SETTING:
			Intent settingIntent = new Intent(ProductDetailsActivity.this, SettingActivity.class);
			startActivity(settingIntent);
			break;
		case MENU_ITEM_SEARCH:
			Intent searchIntent = new Intent(ProductDetailsActivity.this, SearchActivity.class);
			startActivity(searchIntent);
			break;
		default:
			break;
		}
		return true;
	}

	@Override
	public void onResume() {

		LogUtil.w(TAG, "ProductDetailsActivity onResume");
		super.onResume();
		// The badge is recomputed here so it reflects cart changes made in other screens, such as
		// the cart opened from this page. Non-positive counts hide it with INVISIBLE, which keeps
		// its layout space; for example, 5 shows "5" and 12 shows "9+".
		int cartCount = OperationsManager.getInstance().getCartNum();
		if (cartCount > 0) {
			mTopCartCount.setVisibility(View.VISIBLE);
			if (cartCount > 9) {
				mTopCartCount.setText("9+");
			} else {
				mTopCartCount.setText(cartCount + "");
			}
		} else {
			mTopCartCount.setVisibility(View.INVISIBLE);
		}
		// Runs after the badge logic so that view-only mode always wins over a positive count.
		if (getIntent().getBooleanExtra("from_shoop_card_only_see", false)) {
			mTopCart.setVisibility(View.INVISIBLE);
			mTopCartCount.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	protected void onPause() {
		LogUtil.w(TAG, "ProductDetailsActivity onPause");
		super.onPause();
	}

	@Override
	protected void onStop() {
		LogUtil.w(TAG, "ProductDetailsActivity onStop");
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		LogUtil.w(TAG, "ProductDetailsActivity onDestroy");
		super.onDestroy();
	}

	public void initContent() {
		mTopBack = (Button) findViewById(R.id.top_back);
		mTopBack.setOnClickListener(myOnClickListener);

		mTopTitle = (TextView) findViewById(R.id.top_text);
		mTopTitle.setText(R.string.product_webdetails);

		mTopCart = (Button) findViewById(R.id.top_cart);
		mTopCart.setVisibility(View.VISIBLE);
		mTopCart.setOnClickListener(myOnClickListener);

		mTopCartCount = (Button) findViewById(R.id.top_cart_count);
		int count = OperationsManager.getInstance().getCartNum();
		// Any non-positive count, including -100, hides the badge with GONE here, whereas onResume
		// uses INVISIBLE.
		if (count == -100 || count <= 0) {
			mTopCartCount.setVisibility(View.GONE);
		} else {
			mTopCartCount.setVisibility(View.VISIBLE);
			if (count <= 9) {
				mTopCartCount.setText(count + "");
			} else {
				mTopCartCount.setText("9+");
			}
		}
		if (getIntent().getBooleanExtra("from_shoop_card_only_see", false)) {
			mTopCart.setVisibility(View.INVISIBLE);
			mTopCartCount.setVisibility(View.INVISIBLE);
		}

		mWebView = (WebView) findViewById(R.id.webView);
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				// Stops the failed load before replacing it with the bundled error page, so the
				// page shown never stays on the failed request.
				view.stopLoading();
				LogUtil.e(TAG, "onReceivedError errorCode:" + errorCode);
				LogUtil.e(TAG, "onReceivedError description:" + description);
				LogUtil.e(TAG, "onReceivedError failingUrl:" + failingUrl);
				view.loadUrl("file:///android_asset/error.html");
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				LogUtil.e(TAG, "shouldOverrideUrlLoading url:" + url);
				// Every link is loaded in this same WebView, and returning true keeps navigation
				// inside the activity instead of handing it to another app.
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// Pairs with showDialog in onPageStarted; redirects and link clicks each start and
				// finish a page, so the tip appears once per load.
				mLoadingDialog.dismissProgressTip();
				super.onPageFinished(view, url);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				showDialog(DIALOG_PROGRESS_LOADING);
				super.onPageStarted(view, url, favicon);
			}

		});

		// Wide viewport, overview mode and an initial scale of 1 percent together open the page
		// zoomed out to its full width; the zoom settings let the user enlarge it.
		mWebView.getSettings().setLoadWithOverviewMode(true);
		mWebView.getSettings().setSupportZoom(true);
		mWebView.getSettings().setBuiltInZoomControls(true);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setUseWideViewPort(true);
		mWebView.setInitialScale(1);
	}

	/**
	 * Shared by the back and cart buttons and dispatched on the clicked view's id; clicks from any
	 * other view are ignored.
	 */
	private View.OnClickListener myOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.top_back:
				finish();
				break;

			case R.id.top_cart:
				Intent intent = new Intent(ProductDetailsActivity.this, ShoppingCartActivity.class);
				startActivity(intent);
				break;
			}
		}
	};
}

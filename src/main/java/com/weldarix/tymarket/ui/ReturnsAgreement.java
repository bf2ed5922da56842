/*
 * Shows the returns-and-exchanges policy page in a WebView and leads on to a return or exchange
 * application. When DeviceUtil.getConnectType returns 0, it loads a bundled error page. Otherwise
 * it loads the remote page through a WebViewClient that shows a loading dialog while pages load,
 * switches to the error page on failure and keeps link navigation inside the view. The
 * change_or_return_support extra enables the exchange button, the return button or both. Each
 * button forwards the incoming intent, tagged with from_which, to ReturnsApplyActivity, and a
 * RESULT_OK coming back closes this screen as well.
 */
package com.weldarix.tymarket.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weldarix.tymarket.R;
import com.weldarix.tymarket.ui.wiget.DialogUtil;
import com.weldarix.tymarket.util.DeviceUtil;

public class ReturnsAgreement extends Activity {

	private WebView mWebView;
	/**
	 * Values of the change_or_return_support extra. Any other value, including the default 0,
	 * leaves both buttons as the layout defines them.
	 */
	public static final int SUPPORT_CHANGE = 1;
	public static final int SUPPORT_RETURN = 2;
	public static final int SUPPORT_RETURN_AND_CHANGE = 3;
	/**
	 * Dialog id passed to showDialog, which onCreateDialog maps to the loading tip.
	 */
	private static final int DIALOG_PROGRESS_LOADING = 1;
	private static final String HTTP_HELP_PATH = "http://203.0.113.10/help/subReturns.html";
  
	private static final String HTTP_ERROR_PATH = "file:///android_asset/error.html";
	private Button mTopBack;
	private TextView mTopText;
	private Button mReturn;
	private Button mChange;

	/**
	 * Builds the loading-tip dialog and also dismisses it when a page finishes.
	 */
	private DialogUtil mLoadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.useragreement);
		initContent();
	}

	private void initContent() {
		mLoadingDialog = new DialogUtil(this);
		RelativeLayout topBar = (RelativeLayout) findViewById(R.id.top_bar);
		mTopText = (TextView) topBar.findViewById(R.id.top_text);
		mTopText.setText(R.string.explain_rerurn_change);

		mTopBack = (Button) topBar.findViewById(R.id.top_back);
		mTopBack.setOnClickListener(myOnClickListener);

		RelativeLayout buttonBootom = (RelativeLayout) findViewById(R.id.button_bootom);
		buttonBootom.setVisibility(View.VISIBLE);

		LinearLayout dividerLine = (LinearLayout) findViewById(R.id.divider_line);
		dividerLine.setVisibility(View.VISIBLE);

		mWebView = (WebView) findViewById(R.id.wv_useragrement);

		// A result of 0 loads the local error page and installs no WebViewClient, so no loading
		// dialog appears.
		if (DeviceUtil.getConnectType(getApplicationContext()) == 0) {
			mWebView.loadUrl(HTTP_ERROR_PATH);
		} else {
			mWebView.loadUrl(HTTP_HELP_PATH);

			mWebView.setWebViewClient(new WebViewClient() {

				@Override
				public void onReceivedError(WebView view, int errorCode,
						String description, String failingUrl) {
					// Stops the failed load before replacing it with the local error page.
					view.stopLoading();
					view.loadUrl(HTTP_ERROR_PATH);
				}

				@Override
				public boolean shouldOverrideUrlLoading(WebView view,
						String url) {
					// Loading the URL here and returning true keeps every followed link inside
					// this WebView.
					view.loadUrl(url);
					return true;
				}

				@Override
				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view, url);
					// Closes the loading tip that onPageStarted opened for this navigation.
					mLoadingDialog.dismissProgressTip();
				}

				@Override
				public void onPageStarted(WebView view, String url,
						Bitmap favicon) {
					super.onPageStarted(view, url, favicon);
					// showDialog builds the dialog through onCreateDialog the first time and
					// reuses it on later calls.
					showDialog(DIALOG_PROGRESS_LOADING);
				}
			});
		}

		mReturn = (Button) findViewById(R.id.product_return);
		mReturn.setOnClickListener(myOnClickListener);
		mChange = (Button) findViewById(R.id.product_change);
		mChange.setOnClickListener(myOnClickListener);

		int support = getIntent().getIntExtra("change_or_return_support", 0);
		if (support == SUPPORT_CHANGE) {
			mChange.setEnabled(true);
			mReturn.setEnabled(false);
		} else if (support == SUPPORT_RETURN) {
			mChange.setEnabled(false);
			mReturn.setEnabled(true);
		} else if (support == SUPPORT_RETURN_AND_CHANGE) {
			mChange.setEnabled(true);
			mReturn.setEnabled(true);
		}
	}

	/**
	 * 创建对话框
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog mDialog = null;
		// While the activity is finishing, no loading tip is built and the id goes to the default
		// handling.
		if (isFinishing())
			mDialog = super.onCreateDialog(id);
		else
			switch (id) {
			case DIALOG_PROGRESS_LOADING:
				mDialog = mLoadingDialog.biuldProgressTip("加载中...");
				// Cancelable, so the user can close the tip while a slow page is still loading.
				mDialog.setCancelable(true);
				break;
			default:
				mDialog = super.onCreateDialog(id);
				break;
			}
		return mDialog;
	}

	/**
	 * 按键监听
	 */
	private View.OnClickListener myOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.top_back:
				ReturnsAgreement.this.finish();
				break;
			case R.id.product_return:
				// Reuses the incoming intent, so its extras, including change_or_return_support,
				// travel on to ReturnsApplyActivity together with from_which.
				Intent i = getIntent();
				i.setClass(ReturnsAgreement.this, ReturnsApplyActivity.class);
				i.putExtra("from_which", "product_return");
				startActivityForResult(i, 0);
				break;
			case R.id.product_change:
				Intent j = getIntent();
				j.putExtra("from_which", "product_change");
				j.setClass(ReturnsAgreement.this, ReturnsApplyActivity.class);
				startActivityForResult(j, 0);
				break;
			}

		}

	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.e("devuser", "ReturnsAgreement.onActivityResult");
		// Only RESULT_OK closes this screen. Any other result leaves the policy page open.
		switch (resultCode) {
		case Activity.RESULT_OK:
			Log.e("devuser", "ReturnsAgreement.finish");
			ReturnsAgreement.this.finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}

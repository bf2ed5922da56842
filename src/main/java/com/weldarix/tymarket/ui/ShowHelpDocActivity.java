/*
 * Shows one of three bundled HTML help pages in a WebView, chosen by the int extra "type" (default
 * 0, the payment page). Each case titles the top bar through initTopBar, which also wires the cart
 * and back buttons and fills the cart badge. onResume refreshes the badge again. For any other
 * type value no page is loaded.
 */
package com.weldarix.tymarket.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weldarix.tymarket.R;
import com.weldarix.tymarket.db.OperationsManager;

public class ShowHelpDocActivity extends Activity {
	
	/**
	 * Values expected in the "type" extra.
	 */
	public static final int TYPE_PAYMENT_PROBLEM = 0;
	public static final int TYPE_ON_THE_INVOICE = 1;
	public static final int TYPE_RETURN_PROCEDURE = 2;
	
	private TextView mTv_title;
	private Button mCart_count;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.show_help_doc);
		WebView webView = (WebView)findViewById(R.id.webview);
		int type = getIntent().getIntExtra("type", 0);
		switch (type) {
		case TYPE_PAYMENT_PROBLEM:
			initTopBar(R.string.payment_problems);
			webView.loadUrl("file:///android_asset/payment_problems.html");
			break;
		case TYPE_ON_THE_INVOICE:
			initTopBar(R.string.on_the_invoice);
			webView.loadUrl("file:///android_asset/on_the_invoice.html");
			break;
		case TYPE_RETURN_PROCEDURE:
			initTopBar(R.string.return_procedure);
			webView.loadUrl("file:///android_asset/return_procedure.html");
			break;
		}
	}
	
	private void initTopBar(int title) {
		RelativeLayout topBar;
		topBar = (RelativeLayout)findViewById(R.id.top_bar);
		mTv_title = (TextView) topBar.findViewById(R.id.top_text);
		mTv_title.setText(title);
		Button btn_cart;
		btn_cart = (Button) topBar.findViewById(R.id.top_cart);
		btn_cart.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent;
				intent = new Intent(ShowHelpDocActivity.this,
						ShoppingCartActivity.class);
				startActivity(intent);
			}
		});
		btn_cart.setVisibility(View.VISIBLE);
		Button back = (Button) topBar.findViewById(R.id.top_back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		mCart_count = (Button) topBar.findViewById(R.id.top_cart_count);
		updateCartNum();
	}
	/**
	 * Badge text for the cart count: 3 shows "3", 12 shows "9+", and zero or less hides and clears
	 * the badge.
	 */
	private void updateCartNum() {
		OperationsManager oMgr = OperationsManager.getInstance();
		int num = oMgr.getCartNum();
		if (num > 0) {
			mCart_count.setVisibility(View.VISIBLE);
			String str = new StringBuilder(String.valueOf(num)).toString();
			if (num > 9) {
				str = "9+";
			}
			mCart_count.setText(str);
		} else {
			mCart_count.setVisibility(View.GONE);
			mCart_count.setText("");
		}
	}

	@Override
	protected void onResume() {
		// Refreshes the badge when the user comes back, so changes made on the cart screen show
		// up.
		updateCartNum();
		super.onResume();
	}
	
}

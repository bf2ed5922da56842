/*
 * About screen with a back button and fixed title. It shows the app version name from DeviceUtil,
 * falling back to "0.0". The server line appears only when TymarketConfig.SERVER_IP equals one
 * fixed test address, and both QQ rows are always hidden.
 */
package com.weldarix.tymarket.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.weldarix.tymarket.R;
import com.weldarix.tymarket.TymarketConfig;
import com.weldarix.tymarket.util.DeviceUtil;

public class AppInfoActivity extends Activity {
	private Button mTopBack;
	private TextView mTopTitle;
	private TextView mServerPoint;
	private TextView mVersion;
	private TextView mQQinfo;
	private TextView mQQNum;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.app_info);
		
		initContent();
	}
	
	public void initContent(){
		mTopBack = (Button) findViewById(R.id.top_back);
		mTopBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
					AppInfoActivity.this.finish();
			}
		});
		
		mTopTitle = (TextView) findViewById(R.id.top_text);
		mTopTitle.setText("关于");
		
		mServerPoint = (TextView)findViewById(R.id.server_point);
		// The server line is shown with its address only for that one configured value; otherwise
		// it takes no space.
		if ("203.0.113.10".equals(TymarketConfig.SERVER_IP)) {
			mServerPoint.setText("测试服务器：" + TymarketConfig.SERVER_IP);
		}else {
			mServerPoint.setVisibility(View.GONE);
		}
		
		mVersion = (TextView)findViewById(R.id.version_num);
		String vername = DeviceUtil.getVersionName(getApplicationContext(), "0.0");
		mVersion.setText("当前版本：" + vername);
		
		mQQinfo = (TextView)findViewById(R.id.qq_info);
		// Both QQ views are hidden unconditionally, so their layout content is never visible.
		mQQinfo.setVisibility(View.GONE);
		mQQNum = (TextView)findViewById(R.id.qq_num);
		mQQNum.setVisibility(View.GONE);
	}

	
}

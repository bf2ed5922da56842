/*
 * Runs the settings screen: a version check, a push-message toggle, and links to the personal
 * center (through login when needed), opinion, about and help screens. The push checkbox is filled
 * from OperationsManager in initContent. It is written back only in onStop, and only when it
 * differs from the stored value; that also clears the sync flag and asks ProtocolManager to send
 * the setting. The version button shows a progress dialog and calls check(false), and the outcome
 * returns through onUpdateInfo.
 */
package com.weldarix.tymarket.ui;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weldarix.tymarket.R;
import com.weldarix.tymarket.db.OperationsManager;
import com.weldarix.tymarket.protocol.ProtocolManager;
import com.weldarix.tymarket.ui.wiget.DialogUtil;
import com.weldarix.tymarket.ui.wiget.updateUtil;
import com.weldarix.tymarket.util.DeviceUtil;

public class SettingActivity extends updateUtil {
	private static final String TAG = "SettingActivity";
	private RelativeLayout mPushInfo;
	private Button mUpdate;
	private Button mOpinion;
	private Button mAbout;
	private CheckBox mCheck;
	private TextView mTopTitle;
	private Button mTopBack;
	private Button mHelp;
	private DialogUtil mDialogUtil;

	private TextView mVersionNum;
	private TextView mCenter;

	private static final int DIALOG_PROGRESS_DOING = 1;
	/**
	 * It shares the value 1 with DIALOG_PROGRESS_DOING, but one is a dialog id and the other a
	 * request code, so they never meet.
	 */
	private static final int REQUESTCODE_LOGIN = 1;
	private OperationsManager mOperationsManager = OperationsManager
			.getInstance();

	@Override
	public void onUpdateInfo(int mark, Object data) {
		mDialogUtil.dismissProgressTip();
		switch (mark) {
		case 1:
			showToast(R.string.network_error_info);
			break;
		case 2:
			Log.w(TAG, "-onCreate: update downloader is working");
			break;
		case 3:
			showToast(R.string.noupdateapk);
			break;
		case 4:

			createDialogInUiThread(102);

			break;
		case 5:
			// Data of any type other than a String path is ignored.
			if (data instanceof String) {
				DeviceUtil.installApk(this, (String) data);
			}
			break;
		default:
			break;

		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// requestWindowFeature has to come before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.system_settings);
		initContent();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// If the stored value is -100 and the box is checked, the new value 0 differs, so it is
		// saved and sent.
		int oldPushState = mOperationsManager.getReceivePush();
		// 0 enables push, 1 disables it
		int newPushState;
		if (mCheck.isChecked()) {
			newPushState = 0;
		} else {
			newPushState = 1;
		}
		if (newPushState != oldPushState) {
			mOperationsManager.setReceivePush(newPushState);
			// The new value is marked as not yet synced before ProtocolManager is asked to send
			// the push settings.
			mOperationsManager.setReceivePushSyn(false);
			ProtocolManager.getInstance().sendReceivePushSettings();
		}
	}

	public void initContent() {
		mDialogUtil = new DialogUtil(this);
		mTopBack = (Button) findViewById(R.id.top_back);
		mTopBack.setOnClickListener(myOnClickListener);
		mTopTitle = (TextView) findViewById(R.id.top_text);
		mTopTitle.setText(R.string.help_center);
		mUpdate = (Button) findViewById(R.id.button_version);
		mUpdate.setOnClickListener(myOnClickListener);

		mVersionNum = (TextView) findViewById(R.id.version_num);
		String s = DeviceUtil.getVersionName(this.getApplicationContext(), "0.0");
		mVersionNum.setText("目前版本：" + s);

		mPushInfo = (RelativeLayout) findViewById(R.id.RelativeLayout01);
		mPushInfo.setOnClickListener(myOnClickListener);
		mCenter = (TextView) findViewById(R.id.personal_center);
		mCenter.setText("进入个人中心");
		mCenter.setOnClickListener(myOnClickListener);
		mOpinion = (Button) findViewById(R.id.button_opinion);
		mOpinion.setOnClickListener(myOnClickListener);
		mAbout = (Button) findViewById(R.id.button_about);
		mAbout.setOnClickListener(myOnClickListener);
		mCheck = (CheckBox) findViewById(R.id.info_check);
		int pushValue = mOperationsManager.getReceivePush();
		// -100 means no choice was ever stored, so the box starts checked. Otherwise it is checked
		// only when the stored value is 0.
		if (pushValue == -100) {
			mCheck.setChecked(true);
		} else {
			mCheck.setChecked(pushValue == 0);
		}
		// The box's state is read only in onStop, not on each change.
		mCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
			}
		});
		mHelp = (Button) findViewById(R.id.button_help);
		mHelp.setOnClickListener(myOnClickListener);
	}

	/**
	 * One listener serves every clickable view and branches on its id.
	 */
	private View.OnClickListener myOnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.top_back:
				SettingActivity.this.finish();
				break;
			case R.id.button_version:
				showDialog(DIALOG_PROGRESS_DOING);
				// The progress tip shown here is closed in onUpdateInfo once check reports back.
				check(false);
				break;
			case R.id.RelativeLayout01:
				// Tapping the whole row flips the checkbox; the change is saved only when the
				// activity stops.
				if (mCheck.isChecked()) {
					mCheck.setChecked(false);
				} else {
					mCheck.setChecked(true);
				}
				break;
			case R.id.personal_center:
				String userId = mOperationsManager.getUserId();
				// With no user id, login is opened for a result, and onActivityResult opens the
				// personal center on RESULT_OK.
				if (null == userId || userId.equals("")) {
					Intent intent = new Intent(SettingActivity.this,
							LoginActivity.class);
					intent.putExtra("Login_Flag", "selfprocess");
					startActivityForResult(intent, REQUESTCODE_LOGIN);
				} else {
					Intent personalCenterIntent = new Intent(
							SettingActivity.this,
							PersonInformationCenterActivity.class);
					startActivity(personalCenterIntent);
				}
				break;
			case R.id.button_opinion:
				Intent opIntent = new Intent(SettingActivity.this,
						OpinionActivity.class);
				startActivity(opIntent);
				break;
			case R.id.button_about:

				Intent aboutIntent = new Intent(SettingActivity.this,
						AppInfoActivity.class);
				startActivity(aboutIntent);
				break;
			case R.id.button_help:
				Intent helpIntent = new Intent(SettingActivity.this,
						HelpActivity.class);
				startActivity(helpIntent);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected Dialog onCreateDialog(int id) {
		// No progress tip is built while the activity is finishing.
		if (isFinishing()) {
			return super.onCreateDialog(id);
		}
		if (id == DIALOG_PROGRESS_DOING) {
			return mDialogUtil.biuldProgressTip(getString(R.string.checkversion));
		}
		return super.onCreateDialog(id);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUESTCODE_LOGIN) {
			if (resultCode == RESULT_OK) {
				Intent personalCenterIntent = new Intent(SettingActivity.this,
						PersonInformationCenterActivity.class);
				startActivity(personalCenterIntent);
			}
		}
	}
}

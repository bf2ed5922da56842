/*
 * Runs an in-app self-update as a base activity. check() tests connectivity and, unless a
 * background download is already running, fetches update JSON on a worker thread, compares the
 * remote version with the installed one and reports each outcome through the abstract onUpdateInfo
 * callback. Downloads run in UpdatedService, whose progress broadcasts reach ReceiveUpdateProgress
 * while the activity is resumed; it drives the progress dialog and then the install prompt. Every
 * dialog is built through showDialog/onCreateDialog and reads the shared newUpdataModel, which is
 * reloaded from DataBaseManager on each check and then filled from the response.
 */
package com.weldarix.tymarket.ui.wiget;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Html;
import android.text.format.Formatter;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.weldarix.tymarket.R;
import com.weldarix.tymarket.TyMarketApplication;
import com.weldarix.tymarket.db.DataBaseManager;
import com.weldarix.tymarket.db.OperationsManager;
import com.weldarix.tymarket.db.UpdateModel;
import com.weldarix.tymarket.net.HttpCommunicator;
import com.weldarix.tymarket.service.UpdatedService;
import com.weldarix.tymarket.util.BaseHelper;
import com.weldarix.tymarket.util.DeviceUtil;
import com.weldarix.tymarket.util.FileUtil;
import com.weldarix.tymarket.util.JSONParseUtil;
import com.weldarix.tymarket.util.LogUtil;

import java.io.File;

import org.json.JSONObject;

public abstract class updateUtil extends Activity {
	public static final String TAG = "updateUtil";
	
	/**
	 * Result codes passed as the first argument of onUpdateInfo; the data argument is null, a
	 * Boolean (true or the force-update flag) or, for UPDATEMARK_NEED_INSTALLAPK, the apk file
	 * name.
	 */
	public static final int UPDATEMARK_NO_NET_CONNECT = 0x01;
	public static final int UPDATEMARK_UPDATING_BY_BG = 0x02;
	public static final int UPDATEMARK_NO_NEED_UPDATE = 0x03;
	public static final int UPDATEMARK_NEED_UPDATE = 0x04;
	public static final int UPDATEMARK_NEED_INSTALLAPK = 0x05;
	public static final int UPDATEMARK_USER_CANCEL = 0x06;
	public static final int UPDATEMARK_CHOOSE_SET_NETWORK = 0x07;
	public static final int UPDATEMARK_HIDE_ON_LOADING = 0x08;

	
	public static final int REQUESTCODE_FOR_NETWORK_SET=0x00a;
	
	/**
	 * Dialog ids dispatched by onCreateDialog; showDialog builds each id once and reuses it, so
	 * version and size text is fixed when the dialog is first shown.
	 */
	public static final int DIALOG_UPDATE_PROGRESS = 100;
	public static final int DIALOG_INSTALL_TIP = 101;
	public static final int DIALOG_TIP_UPDATE = 102;
	public static final int DIALOG_DOWAN_RETRY = 103;
	public static final int DIALOG_NETWORK_SETTING = 104;
	public static final int DIALOG_TIP_EXIT = 105;
	
	
	private ProgressDialog mProgressDialog;
	private Dialog mDialogForNetwork;
	
	/**
	 * Registered in onResume and unregistered in onPause, so progress broadcasts sent while the
	 * activity is paused are not seen here.
	 */
	private ReceiveUpdateProgress receiver = new ReceiveUpdateProgress();
	private Context mContext;
	private String mFileName ;
	/**
	 * Set at construction; check() reloads it so each check starts from the latest saved model.
	 */
	private UpdateModel newUpdataModel = DataBaseManager.getInstance().getUpdateModel();
	private boolean mIsPromptCheck;//是试探检查，还是主动点击更新
	
	/**
	 * 检查更新
	 * @param isPromptCheck true 是试探更新，false是主动点击检查
	 * @return 网络连接类型
	 */
	public int check(boolean isPromptCheck){
		newUpdataModel = DataBaseManager.getInstance().getUpdateModel();
		mIsPromptCheck = isPromptCheck;
		// A result of 0 is treated as no connection; the value is returned so the caller can act
		// on the connection type.
		int res = DeviceUtil.getConnectType(mContext);
		if (res == 0) {
			onUpdateInfo(UPDATEMARK_NO_NET_CONNECT,null);
		} else {
			// The flag is set by downloader(); while it is true a new check is skipped and
			// UPDATEMARK_UPDATING_BY_BG is reported instead.
			if(!getApp().isDownLoaderUpdate()){
				LogUtil.i(TAG, " update downloader is not working ");
				checkUpdate();
			}else{
				onUpdateInfo(UPDATEMARK_UPDATING_BY_BG,null);
			}
		}
		return res;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// mContext is used by check, HttpCommunicator and the receiver's casts, so subclasses must
		// call super.onCreate before check.
		mContext = this;
	}
	@Override
	protected void onResume() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.weldarix.tymarket.action.PROGRESS");
		registerReceiver(receiver, filter);
		super.onResume();
	}
	@Override
	protected void onPause() {
		super.onPause();
		unregisterReceiver(receiver);
	}
	@Override
	protected void onStop() {
		// Only dismissed, not cleared, so buildNetWorkSetting later returns the same instance.
		if(mDialogForNetwork!=null){
			mDialogForNetwork.dismiss();
		}
		super.onStop();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// A finishing activity gets the default result instead of a new dialog attached to a
		// closing window.
		if(isFinishing()){
			return super.onCreateDialog(id);
		}
		Dialog dialog = null;
		switch (id) {
		case DIALOG_UPDATE_PROGRESS:
			dialog = biuldUpdateProgressTip();
			break;
		case DIALOG_INSTALL_TIP:
			dialog = buildInstallTip();
			break;
		case DIALOG_TIP_UPDATE:
			dialog = buildDialogForUpdate();
			break;
		case DIALOG_DOWAN_RETRY:
			dialog = buildDownLoaderFail();	
			break;
		case DIALOG_NETWORK_SETTING:
			dialog = buildNetWorkSetting();	
			break;
		case DIALOG_TIP_EXIT:
			dialog = buildingExitTip();
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}

		return dialog;
	}

	/**
	 * Not cancelable, so the user must pick a button; both report UPDATEMARK_CHOOSE_SET_NETWORK,
	 * with true for the settings button and false for cancel.
	 */
	private Dialog buildNetWorkSetting() {
		if(mDialogForNetwork!=null){
			return mDialogForNetwork;
		}
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_message, null);
		mDialogForNetwork = new AlertDialog.Builder(this).setCancelable(false).setTitle(R.string.network_none)
				.setView(view).setPositiveButton(R.string.set_network, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
onUpdateInfo(UPDATEMARK_CHOOSE_SET_NETWORK, true);
					}
				}).setNeutralButton(R.string.cancel, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
onUpdateInfo(UPDATEMARK_CHOOSE_SET_NETWORK, false);
					}
				}).create();
		return mDialogForNetwork;
	}

	/**
	 * The bar's maximum is the model's file size, so the progress values from broadcasts are read
	 * on that same scale; message and maximum come from the model at first creation.
	 */
	private Dialog biuldUpdateProgressTip() {
		if (mProgressDialog != null) {
			return mProgressDialog;
		}
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setIcon(R.drawable.icon);
		mProgressDialog.setTitle("升级进度");
		mProgressDialog.setMessage(getPrSizeString(newUpdataModel
				.getFileSize()));
		// 设置ProgressDialog 进度条进度样式(SPINNER或HORIZONTAL)
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		// 设置ProgressDialog 是否可以按退回按键取消
		mProgressDialog.setCancelable(false);
		mProgressDialog.setMax(newUpdataModel.getFileSize());
		// Returning true for every key means back never closes the dialog; releasing any key
		// reports UPDATEMARK_HIDE_ON_LOADING and leaves hiding to the subclass.
		mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			if(event.getAction() == KeyEvent.ACTION_UP){
				onUpdateInfo(UPDATEMARK_HIDE_ON_LOADING,null);
				}
				return true;
			}
		});
		return mProgressDialog;
	}

	/**
	 * 下载更新提示
	 */
	private Dialog buildDialogForUpdate() {
		if (isFinishing())
			return null;
		String remoteupDes = newUpdataModel.getRemoteAppUpDes();
		String title = "升级提示";
		int verlen;
		String packageDes = String.valueOf(newUpdataModel
				.getRemoteServerVersion());
		// A code of four or more digits gets a dot before its last three digits, so 1203 becomes
		// 1.203 and 12345 becomes 12.345; shorter codes are prefixed, so 25 becomes 1.25.
		if ((verlen = packageDes.length()) >= 4)
			packageDes = new StringBuilder().append(
					packageDes.substring(0, verlen - 3)).append(".").append(
					packageDes.substring(verlen - 3)).toString();
		else
			packageDes = new StringBuilder().append("1.")
					.append(packageDes).toString();
		String prodepT = "发现新版本" + packageDes + "，是否升级？";
		String nb = "立即升级", ne = "暂不升级";

		// A forced update prefixes an expired notice and relabels the buttons; the negative button
		// passes isForceUpdate so the subclass can exit in that case.
		if (newUpdataModel.isForceUpdate()) {
			prodepT = "该版本已过期。\n" + prodepT;
			nb = "升级";
			ne = "退出";
		}
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this)
				.setIcon(R.drawable.icon).setTitle(title).setCancelable(false)
				.setPositiveButton(nb, new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						downloader();
					}
				}).setNegativeButton(ne, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						onUpdateInfo(UPDATEMARK_USER_CANCEL,newUpdataModel.isForceUpdate());
					}
				});
		String remoteupInfo;
		// A description starting with "HTML:" and longer than that prefix is rendered as HTML with
		// clickable links in the dialog_link layout; anything else becomes the plain message.
		if(remoteupDes!=null&&remoteupDes.length()>5&&!remoteupDes.equals("null")&&remoteupDes.startsWith("HTML:")){
			remoteupInfo = remoteupDes.substring(5);
			LayoutInflater factory = LayoutInflater.from(this);
			View view = factory.inflate(R.layout.dialog_link, null);
			TextView linktext = (TextView) view.findViewById(R.id.message);
			linktext.setMovementMethod(LinkMovementMethod.getInstance());
			CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkbox);
			// The checkbox appears only for prompt checks of non-forced updates; ticking stores
			// the remote version as the filter code, which checkUpdate compares to skip later
			// prompt checks of that version, and unticking resets it to 0.
			if(mIsPromptCheck&&!newUpdataModel.isForceUpdate()){
				checkBox.setVisibility(View.VISIBLE);
				checkBox.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						OperationsManager om = OperationsManager.getInstance();
						if(((CheckBox)v).isChecked()){
							om.setFilterUpdateCode(newUpdataModel.getRemoteServerVersion());
						}else{
							om.setFilterUpdateCode(0);
						}
					}
				});
			}else{
				checkBox.setVisibility(View.GONE);
			}
			linktext.setText(Html.fromHtml(prodepT
					+ "<br/>" + remoteupInfo + getPrSizeString(newUpdataModel
					.getFileSize())));
			dialogBuilder.setView(view);
		}else{
			// A null description is replaced so the concatenation does not print "null".
			if(remoteupDes==null){
				remoteupDes= "";
			}
			dialogBuilder.setMessage(prodepT
					+ "\n" + remoteupDes + getPrSizeString(newUpdataModel
					.getFileSize()));
		}


		return dialogBuilder.create();
	}
	

	/**
	 * 退出提示对话框
	 */
	private Dialog buildingExitTip() {
		// The message changes while the progress dialog is showing; exiting just finishes the
		// activity and cancel does nothing.
		int messageid = R.string.exit_info;
		if(mProgressDialog!=null&&mProgressDialog.isShowing()){
			messageid = R.string.exit_infobyload;
		}
		Dialog dialog = new AlertDialog.Builder(this).setTitle(R.string.confirm_exitapp).setMessage(messageid)
				.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).setPositiveButton(R.string.exit_app, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				}).create();

		return dialog;
	}
	
	/**
	 * 下载失败 对话框
	 */
	private Dialog buildDownLoaderFail() {
		// Retry restarts the download through downloader(), which starts the service again and
		// shows the progress dialog.
		Dialog dialogRetry = new AlertDialog.Builder(this).setMessage("下载失败")
				.setPositiveButton("重试", new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						downloader();
					}
				}).setNegativeButton("退出", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						onUpdateInfo(UPDATEMARK_USER_CANCEL,newUpdataModel.isForceUpdate());
					}
				}).create();
		return dialogRetry;
	}
	
	/**
	 * 安装提示
	 */
	private Dialog buildInstallTip() {
		// Install reports UPDATEMARK_NEED_INSTALLAPK with mFileName, which is set either by
		// checkUpdate for a cached apk or by the receiver when a download finishes.
		Dialog builder = new AlertDialog.Builder(mContext).setTitle("下载完成").setMessage("更新下载完成，是否安装")
				.setPositiveButton("安装", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								onUpdateInfo(UPDATEMARK_NEED_INSTALLAPK,mFileName);	
							}
						});
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						onUpdateInfo(UPDATEMARK_USER_CANCEL,newUpdataModel.isForceUpdate());
					}
				}).setOnKeyListener(new DialogInterface.OnKeyListener() {//按返回键无反应

					@Override
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
						// Back is consumed so the user must choose install or cancel.
						if (keyCode == KeyEvent.KEYCODE_BACK) {
							return true;
						}
						return false;
					}

				}).create();
		return builder;
	}

	/**
	 * 获得软件版本号和 升级信息
	 */
	private void checkUpdate() {
		// Network and file work run off the UI thread, so onUpdateInfo is called from this worker
		// thread; only the install prompt is moved to the UI thread here, and subclasses must
		// switch threads for UI work themselves.
		new Thread(new Runnable() {
			public void run() {
				HttpCommunicator conn = HttpCommunicator.getInstance(mContext);
				String jsonStr = conn.getUpdateJsonStr();
				// A null response is reported as no connection and the literal "0" as no update.
				if (jsonStr == null) {
					onUpdateInfo(UPDATEMARK_NO_NET_CONNECT, null);
				} else if (jsonStr.equals("0")) {
					onUpdateInfo(UPDATEMARK_NO_NEED_UPDATE, true);
				} else {
					// Only NumberFormatException is caught; on it nothing is saved and the checks
					// below use the model as it stands.
					try {
						JSONObject jsonObject = JSONParseUtil.getInstance().complieJSONObject(jsonStr);
						JSONParseUtil.getInstance().jsonObjToBean(newUpdataModel, jsonObject);
						newUpdataModel.setCheckUpdateTime(BaseHelper.getToday());
						DataBaseManager.getInstance().saveUpdataModel(newUpdataModel);

					} catch (NumberFormatException e) {
						LogUtil.e(TAG, "" + e);
						e.printStackTrace();
					}
					// A missing download URL means there is nothing to download.
					if(newUpdataModel.getUpdateUrl()==null){
						onUpdateInfo(UPDATEMARK_NO_NEED_UPDATE, true);
					}else if(mIsPromptCheck&&newUpdataModel.getRemoteServerVersion() == OperationsManager.getInstance().getFilterUpdateCode()){//试探检查并且已经过滤掉此次升级
						onUpdateInfo(UPDATEMARK_NO_NEED_UPDATE, true);
					}else{
						// The cache path is derived from the URL hash, so the reuse test below
						// only succeeds when the downloaded apk sits at this exact path.
						String fileName = getCacheDir().getAbsolutePath()+"/"+FileUtil.hashCode(newUpdataModel.getUpdateUrl())+".apk";
						int remoteVersion = newUpdataModel.getRemoteServerVersion();
						int localVersion = DeviceUtil.getVersionCode(updateUtil.this, 0);
						LogUtil.i(TAG, "checkUpdate  localVersion:"+localVersion+" remoteVersion:"+remoteVersion);
						// When the installed version is already current, any cached apk for this
						// URL is deleted.
						if (remoteVersion <= localVersion) {
							File file = new File(fileName);
							if(file.exists()){
								file.delete();
							}
							onUpdateInfo(UPDATEMARK_NO_NEED_UPDATE, true);
						}else if(isCanInstallLocalCache(remoteVersion, fileName)){
							LogUtil.i(TAG, "checkUpdate  isCanInstallLocalCache is true");
							mFileName = fileName;
							createDialogInUiThread(DIALOG_INSTALL_TIP);
						}else{
							onUpdateInfo(UPDATEMARK_NEED_UPDATE, newUpdataModel.isForceUpdate());
						}
					}
				}
			}
			
			// Returns false when no downloaded version is recorded (0). For remote 120 with
			// recorded 120 and a file whose length equals the model's file size, it returns true;
			// a file one byte short returns false.
			private boolean isCanInstallLocalCache(int remoteVersion,
					String fileName) {
				boolean result = false;
				LogUtil.i(TAG, "isCanInstallLocalCache LocationDownLoadVersion:"+newUpdataModel
						.getLocationDownLoadVersion());
				if(newUpdataModel.getLocationDownLoadVersion()==0){
					return false;
				}
				if(remoteVersion<=newUpdataModel.getLocationDownLoadVersion()){
					LogUtil.i(TAG, "isCanInstallLocalCache fileName:"+fileName);
					File file = new File(fileName);
					LogUtil.i(TAG, "isCanInstallLocalCache exists:"+file.exists());
					LogUtil.i(TAG, "isCanInstallLocalCache length:"+file.length());
					LogUtil.i(TAG, "isCanInstallLocalCache newUpdataModel.getFileSize:"+newUpdataModel
							.getFileSize());
					if(file.exists()&&file.length() == newUpdataModel
							.getFileSize()){
							result = true;
					}
				}
				return result;
			}
		}).start();
	}
	
	/**
	 * A broadcast carrying "loadreason" is a failure: "-2001" opens the retry dialog, "-2003"
	 * reports no connection, and any other reason only closes the progress dialog. Otherwise
	 * "filesize" carries progress, and the -1 default, meaning the extra is missing, is only
	 * logged.
	 */
	private class ReceiveUpdateProgress extends BroadcastReceiver {
		/**
		 * Makes showDialog run once per download; reset on finish so the next download shows the
		 * progress dialog again.
		 */
		private boolean isNeedCreateDialog = true;

		@Override
		public void onReceive(Context context, Intent intent) {
			String loadreason = intent.getStringExtra("loadreason");
			if (loadreason != null) {
				LogUtil.e(TAG, "loadreason:" + loadreason);
				if(mProgressDialog!=null){
						mProgressDialog.dismiss();
				}
				if("-2001".equals(loadreason)){
					createDialogInUiThread(DIALOG_DOWAN_RETRY);
				}else if("-2003".equals(loadreason)){
					onUpdateInfo(UPDATEMARK_NO_NET_CONNECT, null);
				}
			} else {
				long progress = intent.getLongExtra("filesize", -1);
				boolean isDownLoaderFinish = intent.getBooleanExtra("isFinish",false);
				if (progress == -1) {
					LogUtil.e(TAG, "progress == -1");
				} else {
					if (isNeedCreateDialog ) {
						((updateUtil) mContext).showDialog(DIALOG_UPDATE_PROGRESS);
						isNeedCreateDialog = false;
					}
					if( mProgressDialog!=null){
						mProgressDialog.setProgress((int) progress);
					// On finish the file name from the broadcast is kept for the install prompt,
					// which is shown after the progress dialog closes.
					if (isDownLoaderFinish) {
						String filename = intent.getStringExtra("filename");
						mFileName = filename;
						mProgressDialog.dismiss();
						isNeedCreateDialog = true;
						((updateUtil) mContext).showDialog(DIALOG_INSTALL_TIP);
					}
					}
				}

			}
		}
	}

	private void downloader() {
		// The flag is set before the service starts so a check made meanwhile reports
		// UPDATEMARK_UPDATING_BY_BG.
		getApp().setDownLoaderUpdate(true);
		Intent intent = new Intent();
		intent.setClass(this, UpdatedService.class);
		intent.putExtra("loadTarge", "OWNER");
		startService(intent);
		// Shown at once; the receiver's later showDialog call for the same id reuses this cached
		// dialog.
		createDialogInUiThread(DIALOG_UPDATE_PROGRESS);
	}

	protected TyMarketApplication getApp() {
		TyMarketApplication app = (TyMarketApplication)getApplication();
		return app;
	}

	/**
	 * Posted to the UI thread so it can be called from the check thread.
	 */
	public void showToast(final int id) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Toast.makeText(updateUtil.this, id, Toast.LENGTH_LONG).show();
			}
		});

	}
	
	/**
	 * Lets the check thread and the receiver open dialogs through the UI thread.
	 */
	public void createDialogInUiThread(final int id) {
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				showDialog(id);
			}
		});
	}
	/**
	 * Invoked on the UI thread from dialogs and on the worker thread from checkUpdate.
	 */
	public abstract void onUpdateInfo(int updatemark,Object data);
	/**
	 * The size argument only decides the wifi hint; the text always shows the model's file size. A
	 * 2,097,152-byte update exceeds 1,048,576 and gets the wifi suggestion.
	 */
	private String getPrSizeString(long size) {
		String fileSize = Formatter.formatFileSize(this, newUpdataModel
				.getFileSize());
		String PrSizeString = "共" + fileSize + "(" + newUpdataModel.getFileSize()
				 + "B)。";
		if (size > 1024l * 1024l) {
			PrSizeString += "建议您使用wifi下载。";
		}
		return PrSizeString;
	}
}

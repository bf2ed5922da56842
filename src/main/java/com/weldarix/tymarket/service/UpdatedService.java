/*
 * Downloads the app's own update package on request and reports progress by broadcast.
 * onStartCommand reads a target key from the intent extras and, if that target is marked free in a
 * static state map, marks it loading and starts a worker thread; only the OWNER target runs
 * downLoaderOwner. That method resumes or restarts a temp file in the cache directory using the
 * version, URL and size held in DataBaseManager's UpdateModel, broadcasts ACTION_PROGRESS with the
 * size so far, a failure reason or the finished file name, then renames the file to .apk and
 * records the downloaded version. The map entry is set back to free and the application's update
 * flag cleared on every exit from the download.
 */
package com.weldarix.tymarket.service;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.weldarix.tymarket.TyMarketApplication;
import com.weldarix.tymarket.db.DataBaseManager;
import com.weldarix.tymarket.db.UpdateModel;
import com.weldarix.tymarket.net.NetworkManager;
import com.weldarix.tymarket.util.BaseHelper;
import com.weldarix.tymarket.util.FileUtil;
import com.weldarix.tymarket.util.LogUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * 自我更新下载服务
 *
 */
public class UpdatedService extends Service {

	public static final String TAG = "yuxin";

	/**
	 * Failure codes sent in the LOADREASON extra; REASON_NO_NETWORK also covers IO errors and a
	 * download that ends short.
	 */
	public static final String REASON_NO_NETWORK = "-2003";
	
	public static final String REASON_EXCEPTION = "-2001";
	
	public static final String REASON_NO_ENOUGH_SPACE = "-2004";
	
	public static final String REASON_SERVER_FAILED = "-2002";
	
	public static final String ACTION_PROGRESS = "com.weldarix.tymarket.action.PROGRESS";

	public static final String FILESIZE = "filesize";
	
	public static final String FILENAME = "filename";
	
	public static final String LOADREASON = "loadreason";
	
	public static final String ISFINISH = "isFinish";
	
	public static final String LOADTARGE = "loadTarge";

	private static final String LOADSTATE_LOADING = "loading";

	private static final String LOADSTATE_FREE = "free";
	
	public static final String TARGEVALUE_OWNER = "OWNER";
	
	/**
	 * Guarded by synchronizing on the map itself; being static, it blocks a second concurrent
	 * download of the same target across service instances. Only OWNER is preset, so any other key
	 * reads null and never starts a download.
	 */
	private static final Map<String,String> mDownloadStateMap = new HashMap<String,String>();
	
	static {
		mDownloadStateMap.put(TARGEVALUE_OWNER, LOADSTATE_FREE);
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		LogUtil.d(TAG, "service oncreate");
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		LogUtil.d(TAG, "service onStartCommand");
		if (intent != null) {
			Bundle args = intent.getExtras();
			if (args != null) {
				final String targe = args.getString(LOADTARGE);
				LogUtil.d(TAG, "service onStartCommand targe:" + targe);
				synchronized (mDownloadStateMap) {
					String targeValue = mDownloadStateMap.get(targe);
					LogUtil.d(TAG, "service onStartCommand targeValue:" + targeValue);
					// The check and the switch to loading happen under one lock, so two start
					// commands arriving together start only one thread.
					if (LOADSTATE_FREE.equalsIgnoreCase(targeValue)) {
						mDownloadStateMap.put(targe, LOADSTATE_LOADING);
						new Thread(new Runnable() {
							@Override
							public void run() {
								if (TARGEVALUE_OWNER.equalsIgnoreCase(targe)) {
									downLoaderOwner();
								}
							}
						}).start();
					}
				}
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	
	/**
	 * 	下载自我更新
	 */
	private synchronized void downLoaderOwner(){
		// One intent is reused for every broadcast, so extras put there earlier stay in later
		// broadcasts.
		Intent outIntent = new Intent(ACTION_PROGRESS);
		UpdateModel mUpdateModel = DataBaseManager.getInstance()
				.getUpdateModel();
		boolean isTheSameVersion = false; //判断本地记录的更新版本和升级版本是否相同
		LogUtil.d(TAG,
				"service getLocationDownLoadVersion:"
						+ mUpdateModel.getLocationDownLoadVersion());
		LogUtil.d(TAG,
				"service getRemoteServerVersion:" + mUpdateModel.getRemoteServerVersion());
		// A recorded version of 0 means nothing is recorded yet: the remote version is adopted and
		// an existing temp file is kept for resuming. A different non-zero version means the temp
		// file belongs to another release and is deleted below.
		if (mUpdateModel.getLocationDownLoadVersion() == 0) {
			mUpdateModel.setLocationDownLoadVersion(
					mUpdateModel.getRemoteServerVersion());
			DataBaseManager.getInstance().saveUpdataModel(mUpdateModel);
			isTheSameVersion = true;
		} else if (mUpdateModel.getLocationDownLoadVersion() == mUpdateModel.getRemoteServerVersion()) {
			isTheSameVersion = true;
		}
		
		// Named from a hash of the update URL, so a later start for the same URL finds and
		// continues the same file.
		String fileName = getCacheDir().getAbsolutePath() + "/"
				+ FileUtil.hashCode(mUpdateModel.getUpdateUrl()) + ".temp";
		File saveFile = new File(fileName);
		if(!isTheSameVersion && saveFile.exists()){
			saveFile.delete();
		}
		FileOutputStream out = null;
		InputStream is = null;
		try {
			long downloadSize = 0;
			if (saveFile.exists()) {
				downloadSize = saveFile.length();
			} else {
				saveFile.createNewFile();
			}

			// A temp file already at the expected size skips the network entirely and goes
			// straight to the rename.
			if(downloadSize == mUpdateModel.getFileSize()){
				LogUtil.i(TAG, "already success FileSize:"+mUpdateModel.getFileSize());
			}
			else{
				NetworkManager mNetworkManager = new NetworkManager(this);
				is = mNetworkManager.getInputStream(
						mUpdateModel.getUpdateUrl(), 
						downloadSize, 
						mUpdateModel.getFileSize(), 
						"tymarketapk");
				
				if (is == null) {
					LogUtil.i(TAG,"联网失败");
					synchronized (mDownloadStateMap) {
						mDownloadStateMap.put(TARGEVALUE_OWNER,
								LOADSTATE_FREE);
					}
					outIntent.putExtra(LOADREASON, REASON_NO_NETWORK);
					sendBroadcast(outIntent);
					getMApp().setDownLoaderUpdate(false);
					return ;
				}
				// Appends when resuming so new bytes follow the existing ones; with nothing
				// downloaded the file is truncated.
				out = new FileOutputStream(saveFile,downloadSize != 0);
				byte[] buffer = new byte[1024];
				int len;
				while ((len = is.read(buffer)) > 0) {
					out.write(buffer, 0, len);
					out.flush();
					// Counts from the resumed offset, e.g. starting at 40000 bytes with full
					// 1024-byte reads the broadcasts report 41024, 42048 and so on.
					downloadSize = downloadSize + len;
					outIntent.putExtra(FILESIZE, downloadSize);
					sendBroadcast(outIntent);
					LogUtil.i("progress",""+downloadSize);
				}
				out.flush();
				// The stream ended early; the temp file is kept so the next start resumes from its
				// length.
				if (downloadSize < mUpdateModel.getFileSize()) {
					LogUtil.e(TAG, "download incomplete:" + downloadSize);
					outIntent.putExtra(LOADREASON, REASON_NO_NETWORK);
					sendBroadcast(outIntent);
					return;
				}
			}
		} catch (FileNotFoundException e) {
			LogUtil.e(TAG, " fileNotFoundException" + e.getMessage());
			outIntent.putExtra(LOADREASON, REASON_EXCEPTION);
			sendBroadcast(outIntent);
			return;
		}catch(IOException e){
			LogUtil.e(TAG, " IOException" + e.getMessage());
			
			outIntent.putExtra(LOADREASON, REASON_NO_NETWORK);
			sendBroadcast(outIntent);
			return;
		} finally {
			// Runs on every path out of the try, including the early returns, so the target is
			// always freed and the update flag cleared.
			synchronized (mDownloadStateMap) {
				mDownloadStateMap.put(TARGEVALUE_OWNER,
						LOADSTATE_FREE);
			}
			getMApp().setDownLoaderUpdate(false);
			try {
				if (out != null) {
					out.close();
				}
				if (is != null) {
					is.close();
				}
			} catch (IOException e) {
				LogUtil.e(TAG, "" + e);
			}
		}

		// 下载结束, 将临时文件更名为 .apk 文件
		String targetName = fileName.substring(0, fileName.indexOf("temp"))
				+ "apk";
		File saveTargetFile = new File(targetName);
		if (!saveFile.renameTo(saveTargetFile)) {
			LogUtil.e(TAG, "rename is failure");
			outIntent.putExtra(LOADREASON, REASON_EXCEPTION);
			sendBroadcast(outIntent);
			return;
		}
		
		// Mode 644 gives the owner read and write and everyone else read access to the file in the
		// private cache directory.
		BaseHelper.chmod("644", targetName);
		
		// 记录已下载完成的版本
		mUpdateModel = DataBaseManager.getInstance().getUpdateModel();
		mUpdateModel.setLocationDownLoadVersion(mUpdateModel.getRemoteServerVersion());
		DataBaseManager.getInstance().saveUpdataModel(mUpdateModel);
		outIntent.putExtra(FILENAME, targetName);
		outIntent.putExtra(ISFINISH, true);
		sendBroadcast(outIntent);
	}

	private TyMarketApplication getMApp() {
		return ((TyMarketApplication) getApplication());
	}

	
}

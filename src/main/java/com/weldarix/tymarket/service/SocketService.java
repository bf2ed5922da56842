/*
 * Keeps one long-lived TCP connection to a configured server and routes its traffic through
 * ProtocolManager. On start it connects on a background thread, then starts a daemon reader that
 * passes each non-empty line to ProtocolManager.socketResponse, and a handler-driven heartbeat
 * that repeats every five minutes. It registers callbacks for protocol types 906, 904 and 902;
 * these forward results as Message objects to mHandler, which records a confirmed push setting or
 * shows a notification. The socket and the run flags are static, so sendMessage, sendPushSetting
 * and closeSocket all act on the single shared connection from any caller.
 */
package com.weldarix.tymarket.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.weldarix.tymarket.db.OperationsManager;
import com.weldarix.tymarket.protocol.BaseProtocolModel;
import com.weldarix.tymarket.protocol.IProtocolCallback;
import com.weldarix.tymarket.protocol.ProtocolManager;
import com.weldarix.tymarket.protocol.model.req.ProtocolRequestModel;
import com.weldarix.tymarket.protocol.model.rsp.PushMessageModel;
import com.weldarix.tymarket.protocol.model.rsp.SetPushResultModel;
import com.weldarix.tymarket.TymarketConfig;
import com.weldarix.tymarket.util.LogUtil;
import com.weldarix.tymarket.util.NotificationUtil;
import com.weldarix.tymarket.util.StringUtil;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.Socket;
import java.net.UnknownHostException;

public class SocketService extends Service {


	private final static String TAG = "SocketService";
	/**
	 * 5 * 60 * 1000 = 300000 ms, passed to postDelayed, so heartbeat requests go out five minutes
	 * apart.
	 */
	private static final int HEART_BEAT_INTERVAL_TIME = 5 * 60 * 1000; // 心跳间隔时间

	
	/**
	 * Values for Message.what set by the callbacks; MESSAGE_ERROR and MESSAGE_HEARTBEAT have no
	 * case in handleMessage, so those messages are dropped.
	 */
	private static final int MESSAGE_ERROR = 0;
	private static final int MESSAGE_HEARTBEAT = 1;
	private static final int MESSAGE_SET_PUSH = 2;
	private static final int MESSAGE_PUSH_MESSAGE = 3;
	
	/**
	 * Null means no connection; closeSocket resets it to null so that the next onStartCommand
	 * opens a new socket.
	 */
	private static Socket client;
	/**
	 * Read by the reader loop and the heartbeat task and cleared together by closeSocket, which
	 * ends both.
	 */
	private static boolean runReceiveThread = false;
	private static boolean runHeartBeat = false;

	/**
	 * Indices returned by registerProtocolCallback, passed back with each request and again when
	 * unregistering in onDestroy.
	 */
	private int indexCode_heartBeat;
	private int indexCode_receiveMsg;
	/**
	 * Static because the static sendPushSetting must reuse the index assigned in startHeartBeat.
	 */
	private static int indexCode_setPush;

	/**
	 * Incremented per push-setting request; a reply counts only if its result id equals the latest
	 * value, so answers to older requests are ignored.
	 */
	private static int resultId_setPush = 0;
	

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		LogUtil.e("test", "onStartCommand");
		// Connects only when there is no live socket, so repeated starts while connected do
		// nothing more.
		if (!isConnected())
		{
			// 网络连接不能在主线程上进行
			new Thread() {
				public void run() {
					try {
						client = new Socket(TymarketConfig.SOCKET_IP, TymarketConfig.SOCKET_PORT);
						// Short pause before checking the socket; the reader, heartbeat and
						// callback registrations start only if it reports connected.
						Thread.sleep(100);
						if (isConnected()) {
							startReceiveThread();
							startHeartBeat();
						}
					} catch (UnknownHostException e) {
						LogUtil.e(TAG,
								"UnknownHostException, e=" + e.toString());
					}catch (IOException e) {
						LogUtil.e(TAG,
								"IOException, e=" + e.toString());
					} catch (InterruptedException e) {
						LogUtil.e(TAG,
								"InterruptedException, e=" + e.toString());
					}
				}
			}.start();
		}
		return super.onStartCommand(intent, flags, startId);
	}
	
	/**
	 * The flag is set before the thread starts so the loop's first check passes; as a daemon
	 * thread it does not keep the process alive.
	 */
	private void startReceiveThread(){
		runReceiveThread = true;
		// 启动接收线程
		Thread receiveThread = new Thread(receiveTask);
		receiveThread.setDaemon(true);
		receiveThread.start();
	}
	
	/**
	 * The first heartbeat is posted at once; the callbacks are registered before sendPushSetting
	 * so that indexCode_setPush holds its index when the request is made.
	 */
	private void startHeartBeat() {
		runHeartBeat = true;
		// 创建心跳
		// 通过post,每5分钟发送一次心跳包
		mHandler.post(heartBeattask);
		// 接收信息注册
		indexCode_heartBeat = ProtocolManager.getInstance().registerProtocolCallback(906, heartBeatCallback);
		indexCode_receiveMsg = ProtocolManager.getInstance().registerProtocolCallback(904, pushMessageCallback);
		indexCode_setPush = ProtocolManager.getInstance().registerProtocolCallback(902, pushSettingCallback);
		sendPushSetting();
	}
	
	/**
	 * Sends the stored receive-push flag only while connected and only while OperationsManager
	 * reports it unsynced; any stored value other than 1 is sent as 0, e.g. 2 becomes 0. The sync
	 * flag is set to true later in mHandler when a matching 902 reply arrives.
	 */
	public static void sendPushSetting() {
		if (isConnected()) {
			ProtocolRequestModel.SetPush setPush = ProtocolRequestModel.getInstance().new SetPush();
			boolean sendSucceed = OperationsManager.getInstance().getReceivePushSyn();
			if (!sendSucceed) {
				resultId_setPush = resultId_setPush + 1;
				int receivePush = OperationsManager.getInstance().getReceivePush();
				if (receivePush == 1) {
					receivePush = 1;
				} else {
					receivePush = 0;
				}
				setPush.setFlag(receivePush);
				setPush.setResultid(resultId_setPush);
				ProtocolManager.getInstance().request(setPush, -1, indexCode_setPush);
			}
		}
	}

	/**
	 * Created with the looper of the thread that constructs the service, so callback results from
	 * other threads are handled on that thread.
	 */
	private Handler mHandler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			if (msg != null) {
				switch (msg.what) {
				case MESSAGE_SET_PUSH:
					if (msg.obj != null) {
						SetPushResultModel[] setPushResultModels = (SetPushResultModel[]) msg.obj;
						// Marks the setting synced only for status 0 and a result id equal to the
						// latest request; otherwise the flag stays false and the next
						// sendPushSetting call retries with a new id.
						if ((setPushResultModels != null)
								&& (setPushResultModels[0] != null)
								&& (setPushResultModels[0].getResultid() == resultId_setPush)
								&& (setPushResultModels[0].getStatus() == 0)) {
							OperationsManager.getInstance().setReceivePushSyn(true);
						}
					}
					break;
				case MESSAGE_PUSH_MESSAGE:
					if (msg.obj != null) {
						PushMessageModel[] pushMessageModels = (PushMessageModel[]) msg.obj;
						if ((pushMessageModels != null) && (pushMessageModels[0] != null)
								&& (pushMessageModels[0] != null)) {
							// Only the first message of the first model is shown.
							NotificationUtil.showMessageNotification(SocketService.this, pushMessageModels[0].getPushMessages()[0]);
						}
					}
					break;
				}
				
			}
		};
		
	};
	
	// 不断读取服务器推送数据的线程，读到的数据交给ProtocolManager处理
	private Runnable receiveTask = new Runnable() {
		public void run() {
			BufferedReader br = null;
			// The reader is created once per loop run and reused; readLine blocks until a full
			// line arrives.
			while (runReceiveThread) {
				try {
					if (br == null) {
						br = new BufferedReader(
								new InputStreamReader(client.getInputStream()));
					}
					String outMessage = br.readLine();
					// Null means end of stream; closeSocket clears runReceiveThread so the loop
					// exits, and reconnecting waits for the next onStartCommand.
					if (outMessage == null) {
						// 服务器关闭了连接, 下次启动服务时重连
						closeSocket();
					} else if (!StringUtil.isStringEmpty(outMessage)) {
						LogUtil.e("test", "receiveMessasge, message = " + outMessage);
						ProtocolManager.getInstance().socketResponse(outMessage);
					}
				} catch (IOException e) {
					LogUtil.e(TAG, "startThread(), IOException, e="
							+ e.toString());
					closeSocket();
				} catch (Exception e) {
					LogUtil.e(TAG, "startThread(), Exception, e="
							+ e.toString());
				}
			}
		}
	};
	
	/**
	 * 心跳回调
	 */
	private IProtocolCallback heartBeatCallback = new IProtocolCallback() {

		@Override
		public void refreshImage(int protocolType, int status, BaseProtocolModel[] contentModels, int index) {
		}

		@Override
		public void refreshData(int protocolType, int status, BaseProtocolModel[] contentModels, int index) {
			// Status 0 is forwarded as the typed message with the models in obj, any other status
			// as MESSAGE_ERROR with the status in arg1; other protocol types send nothing.
			Message msg = mHandler.obtainMessage();
			if (protocolType == 906) {
				if(status == 0)
				{
					msg.what = MESSAGE_HEARTBEAT;
					msg.obj = contentModels;
				}
				else
				{
					msg.what = MESSAGE_ERROR;
					msg.arg1 = status;
				}
				mHandler.sendMessage(msg);
				
			}
		}

		@Override
		public void notifyPush(int protocolType, int status, BaseProtocolModel[] contentModels, int index) {
		}
		
	};
	
	/**
	 * 获取推送回调
	 */
	private IProtocolCallback pushMessageCallback = new IProtocolCallback() {

		@Override
		public void refreshImage(int protocolType, int status, BaseProtocolModel[] contentModels, int index) {
		}

		@Override
		public void refreshData(int protocolType, int status, BaseProtocolModel[] contentModels, int index) {
			Message msg = mHandler.obtainMessage();
			if (protocolType == 904) {
				if(status == 0)
				{
					msg.what = MESSAGE_PUSH_MESSAGE;
					msg.obj = contentModels;
				}
				else
				{
					msg.what = MESSAGE_ERROR;
					msg.arg1 = status;
				}
				mHandler.sendMessage(msg);
			}
		}

		@Override
		public void notifyPush(int protocolType, int status, BaseProtocolModel[] contentModels, int index) {
		}
		
	};
	
	/**
	 * 设置推送回调
	 */
	private IProtocolCallback pushSettingCallback = new IProtocolCallback() {

		@Override
		public void refreshImage(int protocolType, int status, BaseProtocolModel[] contentModels, int index) {
		}

		@Override
		public void refreshData(int protocolType, int status, BaseProtocolModel[] contentModels, int index) {
			Message msg = mHandler.obtainMessage();
			if (protocolType == 902) {
				if(status == 0)
				{
					msg.what = MESSAGE_SET_PUSH;
					msg.obj = contentModels;
				}
				else
				{
					msg.what = MESSAGE_ERROR;
					msg.arg1 = status;
				}
				mHandler.sendMessage(msg);
			}
		}

		@Override
		public void notifyPush(int protocolType, int status, BaseProtocolModel[] contentModels, int index) {
		}
		
	};
	
	
	private Runnable heartBeattask = new Runnable() {
		@Override
		public void run() {
			// Reschedules itself only while runHeartBeat is true, so after closeSocket the chain
			// stops at its next run; onDestroy also removes any pending post.
			if (runHeartBeat)
			{
				ProtocolRequestModel.HeartBeat heartbeat = ProtocolRequestModel.getInstance().new HeartBeat();
				ProtocolManager.getInstance().request(heartbeat, -1, indexCode_heartBeat);
                mHandler.postDelayed(this, HEART_BEAT_INTERVAL_TIME);
            }
		}
	};
	
	/**
	 * Writes the text as given, adding no line ending, and flushes at once; returns true only when
	 * write and flush both completed on a connected socket.
	 */
	public static boolean sendMessage(String message) {
		boolean ret = false;
		if (isConnected()) {
			try {
				LogUtil.e("test", "sendMessage:: message = " + message);
				OutputStreamWriter osw = new OutputStreamWriter(client.getOutputStream());
				BufferedWriter bw = new BufferedWriter(osw);
				bw.write(message);
				bw.flush();
				ret = true;
			} catch (IOException e) {
				LogUtil.e(TAG, "sendMessage, message = " + message + ", IOException e=" + e.toString());
			} catch (Exception e) {
				LogUtil.e(TAG, "sendMessage, Exception e=" + e.toString());
			}
		}
		return ret;
	}
	
	@Override
	public void onDestroy() {
		LogUtil.e("test", "onDestroy");
		// Each callback is unregistered with the same protocol type and index it was registered
		// with.
		ProtocolManager.getInstance().unRegisterProtocolCallback(906, heartBeatCallback, indexCode_heartBeat);
		ProtocolManager.getInstance().unRegisterProtocolCallback(904, pushMessageCallback, indexCode_receiveMsg);
		ProtocolManager.getInstance().unRegisterProtocolCallback(902, pushSettingCallback, indexCode_setPush);
		mHandler.removeCallbacks(heartBeattask);
		closeSocket();
		super.onDestroy();
	}
	
	/**
	 * Clearing the flags stops the heartbeat chain and the reader loop; closing the socket also
	 * makes a read blocked in the reader thread throw, which leads back here.
	 */
	public static void closeSocket(){
		LogUtil.e("test", "closeSocket");
		try {
			runReceiveThread = false;
			runHeartBeat = false;
			if (client != null) {
				client.close();
				client = null;
			}
		} catch (IOException e) {
			LogUtil.e(TAG, "close():: IOException, e=" + e.toString());
		}
	}
	
	private static boolean isConnected() {
		// Socket.isConnected stays true once a connection was made, so a dropped connection is
		// seen here only after closeSocket has set client to null.
		return (client != null) && client.isConnected();
	}

}

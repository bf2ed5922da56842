/*
 * Asks the server for push messages (protocol 801) for one scheduled hour and shows notifications
 * for the reply. onCreate registers a callback with ProtocolManager. onStartCommand picks the hour
 * to fetch, either from the alarm extra or, on a plain start, by matching the current hour against
 * the stored IMAlarm list, and requestIM sends the request. Replies reach the callback, which
 * forwards them to mHandler. On success the hour's entry is marked fetched, the new schedule times
 * are saved and notifications are shown; on failure the request may be retried. onDestroy
 * unregisters the callback using the index returned at registration.
 */
package com.weldarix.tymarket.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.weldarix.tymarket.db.OperationsManager;
import com.weldarix.tymarket.db.OperationsManager.IMAlarm;
import com.weldarix.tymarket.protocol.BaseProtocolModel;
import com.weldarix.tymarket.protocol.IProtocolCallback;
import com.weldarix.tymarket.protocol.ProtocolManager;
import com.weldarix.tymarket.protocol.model.element.PushMessage;
import com.weldarix.tymarket.protocol.model.req.ProtocolRequestModel;
import com.weldarix.tymarket.protocol.model.rsp.PushMessageModel;
import com.weldarix.tymarket.util.DeviceUtil;
import com.weldarix.tymarket.util.LogUtil;
import com.weldarix.tymarket.util.NotificationUtil;

import java.util.ArrayList;
import java.util.Calendar;

public class PollingService extends Service {
    /**
     * Number of delayed retries allowed after a network failure on an alarm request; each retry
     * waits RETYR_INTERVAL, 10 * 60 * 1000 = 600000 ms, after the failure that caused it.
     */
    private static final int RETYR_TIMES = 3;
    
    private static final int RETYR_INTERVAL = 10 * 60 * 1000;
    
    private static final int MESSAGE_ERROR = 0;
    
    private static final int MESSAGE_PUSH_MESSAGE = 1;
    
    public static final String EXTRA_IS_ALARM_REQUEST = "is_alarm_request";
    /**
     * Index returned by registerProtocolCallback; it is sent with every request and is needed
     * again to unregister in onDestroy.
     */
    private int indexCode_im;
    
    /**
     * Incremented before each request, so a reply is accepted only when its request code equals
     * the newest one sent.
     */
    private int imRequestCode;
    
    private int mRetryTimes = 0;

    private boolean isAlarmRequest;

    private int mTime;

    /**
     * Set once a plain start has sent a request; any later plain start returns at once, while
     * alarm starts never check it.
     */
    private boolean isStarted;

    private ArrayList<IMAlarm> alarmList;
    private Handler mHandler = new Handler() {
        
        @Override
        public void handleMessage(Message msg) {
            if (msg != null) {
                LogUtil.d("yuan", "mRetryTimes-->" + mRetryTimes 
                        + ", msg.obj = " + msg.obj + ", isAlarmRequest = " + isAlarmRequest + ", mTime = " + mTime);
                switch (msg.what) {
                    case MESSAGE_ERROR:
                        // Only a network failure (state 90, the code ProlManagerService gives a
                        // NetworkErrorException) on an alarm request is retried, and only while
                        // DeviceUtil reports a connection type other than 0; any other error stops
                        // the service.
                        if (msg.arg1 == 90 && isAlarmRequest) {
                            if (DeviceUtil.getConnectType(PollingService.this) != 0) {
                                if (mRetryTimes < RETYR_TIMES) {
                                    // Retries reuse the stored mTime and alarmList. The counter is
                                    // raised after scheduling, so counts 0, 1 and 2 each schedule
                                    // a retry, giving three in all.
                                    mHandler.postDelayed(requestIMTask, RETYR_INTERVAL);
                                    mRetryTimes ++;
                                } else {
                                    stopSelf();
                                }
                            } else {
                                stopSelf();
                            }
                        } else {
                            stopSelf();
                        }
                        break;
                        
                    case MESSAGE_PUSH_MESSAGE:
                        if(msg.obj == null){
                            stopSelf();
                        }else{
                            PushMessageModel[] pushMessageModels = (PushMessageModel[]) msg.obj;
                            // Here arg1 carries the request code, whereas in MESSAGE_ERROR it
                            // carries the state.
                            if (pushMessageModels != null && msg.arg1 == imRequestCode) {
                                if (pushMessageModels[0] != null) {
                                    // Only the first entry whose hour matches mTime is flagged;
                                    // the whole list is then written back.
                                    for(IMAlarm alarm: alarmList){
                                        if(alarm.time == mTime){
                                            alarm.result = 1;
                                            break;
                                        }
                                    }
                                    // 把当前取过数据的时间点的已取标示设置为1,再存到偏好里
                                    OperationsManager.getInstance().setIMAlarms(alarmList);
                                    LogUtil.d("yuan", "保存后数据："+OperationsManager.getInstance().getIMAlarms());
                                    // 保存服务器返回的推送时间
                                    OperationsManager.getInstance().setIMAlarmsTimes(pushMessageModels[0].getSectime());
                                    // 通知, 处理信息推送
                                    if (pushMessageModels[0].getPushMessages() != null) {
                                        PushMessage[] pushMessages = pushMessageModels[0].getPushMessages();
                                        for (PushMessage pushMessage : pushMessages) {
                                            // Notifications are shown only for message types 1, 2
                                            // and 5; other types are skipped, but the hour still
                                            // counts as fetched.
                                            if (pushMessage != null && (pushMessage.getType() == 1
                                                    || pushMessage.getType() == 2 || pushMessage
                                                    .getType() == 5)) {
                                                NotificationUtil.showMessageNotification(PollingService.this,
                                                        pushMessage);
                                            }
                                        }
                                    }
                                    stopSelf();
                                }
                            }
                        }
                        break;
                        
                    default:
                        break;
                }
            }
        }
    };
    
    @Override
    public void onCreate() {
        ProtocolManager protocolmanager = ProtocolManager.getInstance();
        // Must run before any request, because requestIM sends indexCode_im with each one.
        indexCode_im = protocolmanager.registerProtocolCallback(801, pushMessageCallback);
        super.onCreate();
    }
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            isAlarmRequest = intent.getBooleanExtra(EXTRA_IS_ALARM_REQUEST, false);
            if (isAlarmRequest) {
                mTime = intent.getIntExtra(AlarmReceiver.EXTRA_ALARM_TIME, -1);
            } else {
                if (isStarted) {
                    // A plain start while an earlier plain start has already sent its request does
                    // nothing more.
                    return super.onStartCommand(intent, flags, startId);
                }
            }
            alarmList = OperationsManager.getInstance().getIMAlarms();
            LogUtil.d("yuan", "PollingService : alarmList:" + alarmList + ", mTime = " + 
                    mTime + ", isAlarmRequest =" + isAlarmRequest);
            int size = alarmList.size();
            if (size > 0) {
                Calendar c = Calendar.getInstance();
                int hour = c.get(Calendar.HOUR_OF_DAY);
                if (isAlarmRequest) {
                    for (int i = 0; i < size; i++) {
                        // Only an unfetched entry for the woken hour sends a request, and the
                        // retry count starts again from zero.
                        if (alarmList.get(i).time == mTime && alarmList.get(i).result == 0) {
                            mRetryTimes = 0;
                            requestIM();
                            break;
                        }
                    }
                } else {
                    // The search expects alarmList in ascending hour order. Example with hours 8,
                    // 12, 20: at 21:00, hour 20 is picked here; at 14:00, the loop below finds 12
                    // <= 14 < 20 and fetches hour 12 if its result is 0; at 07:00, nothing is
                    // fetched.
                    if (alarmList.get(size - 1).time <= hour
                            && alarmList.get(size - 1).result == 0) {
                        mTime = alarmList.get(size - 1).time;
                        isStarted = true;
                        requestIM();
                    } else if(alarmList.get(0).time <= hour && alarmList.get(size - 1).time > hour){
                        for(int i = 0; i < size - 1; i++){
                            if(alarmList.get(i).time <= hour 
                                    && alarmList.get(i + 1).time > hour){
                                if(alarmList.get(i).result == 0){
                                    mTime = alarmList.get(i).time;
                                    isStarted = true;
                                    requestIM();
                                }
                                break;
                            }
                        }
                    }
                }
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }
    
    private IProtocolCallback pushMessageCallback = new IProtocolCallback() {

        @Override
        public void refreshImage(int protocolId, int state, BaseProtocolModel[] protocolModel, int requestCode) {
        }

        @Override
        public void refreshData(int protocolId, int state, BaseProtocolModel[] protocolModel, int requestCode) {
            // The reply is handed to mHandler, so list updates and notifications run in
            // handleMessage; a message obtained for any other protocol id is never sent.
            Message msg = mHandler.obtainMessage();
            if (protocolId == 801) {
                if (state == 0) {
                    msg.what = MESSAGE_PUSH_MESSAGE;
                    msg.arg1 = requestCode;
                    msg.obj = protocolModel;
                } else {
                    msg.what = MESSAGE_ERROR;
                    msg.arg1 = state;
                }
                mHandler.sendMessage(msg);
            }

        }

        @Override
        public void notifyPush(int protocolId, int state, BaseProtocolModel[] protocolModel, int requestCode) {

        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        ProtocolManager protocolmanager = ProtocolManager.getInstance();
        protocolmanager.unRegisterProtocolCallback(801,
        		pushMessageCallback, indexCode_im);
        super.onDestroy();
    }
    private Runnable requestIMTask = new Runnable() {
        
        @Override
        public void run() {
            requestIM();
        }
    };
    
    /**
     * 信息推送
     */
    private void requestIM() {
        ProtocolRequestModel.IMRequest request = ProtocolRequestModel.getInstance().new IMRequest();
        // Every call, retries included, gets a new code, so a reply to a superseded request fails
        // the check in handleMessage.
        imRequestCode++;
        ProtocolManager.getInstance().request(request,
                imRequestCode, indexCode_im);
    }
}

/*
 * On start-up, the app wipes the stored cart and preferences when the installed version code
 * differs from the recorded one. It then loads optional overrides from an XML file on external
 * storage into TymarketConfig's static fields. Next it schedules one-shot wake-up alarms aimed at
 * AlarmReceiver, one per hour in OperationsManager's IMAlarm list plus a fixed 23:30 reset alarm,
 * and starts PollingService when a connection exists. The static mContext must be set before
 * startAlarm or setAlarm run, which onCreate ensures by assigning it first.
 */
package com.weldarix.tymarket;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import com.weldarix.tymarket.db.OperationsManager;
import com.weldarix.tymarket.service.AlarmReceiver;
import com.weldarix.tymarket.service.PollingService;
import com.weldarix.tymarket.util.DeviceUtil;
import com.weldarix.tymarket.util.LogUtil;
import com.weldarix.tymarket.util.ParseXmlService;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

public class TyMarketApplication extends Application {
    private static final String TAG = "TyMarketApplication";
    /**
     * Held only in memory, so it returns to false whenever the process is recreated; updateState
     * below behaves the same way with 0.
     */
    private boolean downLoaderUpdate;
    
    private int updateState;
    /**
     * Static so the static alarm methods can reach a context; it stays null until onCreate runs.
     */
    public static Context mContext;
    private static final int ALARM_RESET_TIME_HOUR = 23;
    private static final int ALARM_RESET_TIME_MINUTE = 30;

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = getApplicationContext();
        // Runs after mContext is set because it reads the installed version code through it, and
        // before setConfig so the preference wipe happens first.
        clearRedundantData();
        setConfig();
        // Alarms are skipped only when getIsFirstLoad returns 1; setIsFirstLoad is then called on
        // every start regardless.
        if (OperationsManager.getInstance().getIsFirstLoad() != 1) {
            startAlarm();
        }
        OperationsManager.getInstance().setIsFirstLoad();
        startPollingService(mContext);
    }

    public boolean isDownLoaderUpdate() {
        return downLoaderUpdate;
    }

    public void setDownLoaderUpdate(boolean downloader) {
        downLoaderUpdate = downloader;
    }

    public int getUpdateState() {
        return updateState;
    }

    public void setUpdateState(int updateState) {
        this.updateState = updateState;
    }

    public void startPollingService(Context context) {
        int connectType = DeviceUtil.getConnectType(context);
        // The service is not started at all when DeviceUtil reports CONNECTION_TYPE_IDLE (0).
        if (connectType != TymarketConfig.CONNECTION_TYPE_IDLE) {
            Intent pollingServiceIntent = new Intent(context, PollingService.class);
            context.startService(pollingServiceIntent);
        }
    }

    public static void startAlarm() {
        ArrayList<OperationsManager.IMAlarm> alarmList = OperationsManager.getInstance().getIMAlarms();
        AlarmManager am = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        int size = alarmList.size();
        // At or after 23:30, every usable hour alarm goes to tomorrow, since setAlarm itself moves
        // the date forward. Before 23:30, only hours not yet reached today are set, and the reset
        // alarm fires tonight.
        if (isOverAlarmRestTime()) {
            for (int i = 0; i < size; i++) {
                OperationsManager.IMAlarm alarm = alarmList.get(i);
                if (alarm.result != 1 && (alarm.time >= 0) && (alarm.time <= 23)) {
                    setAlarm(am, alarm.time, 0, true, i, false);
                }
            }
            // Request code size + 1 never equals any item index 0..size-1; for example, with 3
            // alarms the codes are 0, 1, 2 and the reset alarm uses 4.
            setAlarm(am, ALARM_RESET_TIME_HOUR, ALARM_RESET_TIME_MINUTE, true, size + 1, true);
        } else {
            setAlarm(am, ALARM_RESET_TIME_HOUR, ALARM_RESET_TIME_MINUTE, false, size + 1, true);
            for (int i = 0; i < size; i++) {
                OperationsManager.IMAlarm alarm = alarmList.get(i);
                // At 14:10, an alarm for hour 14 is skipped because 14:00 has passed, while hour
                // 15 is set for 15:00 today.
                if (alarm.result != 1 && (alarm.time >= 0) && (alarm.time <= 23) && !isOverCurrentTime(alarm.time, 0)) {
                    setAlarm(am, alarm.time, 0, false, i, false);
                }
            }
        }
    }

    private static void setAlarm(AlarmManager am, int setHour, int setMinute, boolean isNextDay, int requestCode,
            boolean isReset) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        // The date starts as today and moves to tomorrow when the time is 23:30 or later; for
        // example, hour 9 set at 23:45 lands at 09:00 the next day.
        if (isOverAlarmRestTime()) {
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        calendar.set(Calendar.HOUR_OF_DAY, setHour);
        calendar.set(Calendar.MINUTE, setMinute);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        Intent alarmIntent = new Intent(mContext, AlarmReceiver.class);
        alarmIntent.setAction("action.tymarket.im.alarm");
        if (isReset) {
            // 24 lies outside the 0–23 range the hourly alarms send, which marks this intent as
            // the reset alarm.
            alarmIntent.putExtra("alarm_time", 24);
        } else {
            alarmIntent.putExtra("alarm_time", setHour);
        }

        PendingIntent pi = PendingIntent.getBroadcast(mContext, requestCode, alarmIntent, PendingIntent.FLAG_ONE_SHOT);
        // RTC_WAKEUP uses wall-clock time and wakes the device; since API 19, set() may deliver
        // later than asked.
        am.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pi);
    }

    private static boolean isOverCurrentTime(int setHour, int setMinute) {
        Calendar calendar = Calendar.getInstance();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        // True when the clock has reached setHour:setMinute today; with 23:30, 23:29 gives false,
        // 23:30 gives true and 22:59 gives false.
        return (hour >= setHour) && ((hour != setHour) || (minute >= setMinute));
    }

    public static boolean isOverAlarmRestTime() {
        return isOverCurrentTime(ALARM_RESET_TIME_HOUR, ALARM_RESET_TIME_MINUTE);
    }

    private void clearRedundantData() {
        OperationsManager om = OperationsManager.getInstance();
        int synCode = om.getAPKVersionSynCode();
        int deviceCode = DeviceUtil.getVersionCode(mContext, 0);
        // Any difference, such as after an upgrade, deletes the cart and preferences; the new code
        // is written last so the next start sees a match and skips this.
        if (synCode != deviceCode) {
            om.delAllCart();
            om.clearPreference();
            om.setAPKVersionSynCode(deviceCode);
        }
    }

    private void setConfig() {
        // Nothing is read unless storage is mounted; a missing file throws inside the outer try,
        // so every override is skipped and the defaults stay.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            String root = Environment.getExternalStorageDirectory().getPath() + TymarketConfig.CONFIG_FILE;
            try {
                InputStream is = new FileInputStream(root);
                ParseXmlService parseXmlService = new ParseXmlService();
                HashMap<String, String> config = parseXmlService.parseXml(is);
                String showDebugLog = config.get("showDebugLog");
                if ((showDebugLog != null) && (showDebugLog.length() > 0)) {
                    try {
                        // parseBoolean does not throw; it returns true only for "true" in any
                        // letter case, so "yes" turns debug logging off.
                        TymarketConfig.SHOW_DEBUG_LOG = Boolean.parseBoolean(showDebugLog);
                        LogUtil.w(TAG, "SHOW_DEBUG_LOG:" + TymarketConfig.SHOW_DEBUG_LOG);
                    } catch (Exception e) {
                        LogUtil.w(TAG, e.getMessage());
                    }
                }
                String useTestServerID = config.get("useTestServerID");
                // Matches exactly lower-case "true", unlike showDebugLog; localServer is checked
                // afterwards and wins when both are given.
                if ((useTestServerID != null) && useTestServerID.equals("true")) {
                    TymarketConfig.SERVER_IP = TymarketConfig.SERVER_TEST_IP;
                    TymarketConfig.SERVER_PUSH_IP = TymarketConfig.SERVER_TEST_IP;
                    LogUtil.w(TAG, "SERVER_IP:" + TymarketConfig.SERVER_IP);
                }
                String localServer = config.get("localServer");
                // host:port of one server that stands in for all of them: shop, push, socket and update.
                if ((localServer != null) && (localServer.length() > 0)) {
                    TymarketConfig.SERVER_IP = localServer;
                    TymarketConfig.SERVER_PUSH_IP = localServer;
                    TymarketConfig.SOCKET_IP = localServer.split(":")[0];
                    TymarketConfig.UPGRADE_HOST = localServer + "/interface/Appupdate/appvel.ashx";
                    LogUtil.w(TAG, "SERVER_IP:" + TymarketConfig.SERVER_IP);
                }
                String showTestProduct = config.get("showTestProduct");
                if ((showTestProduct != null) && showTestProduct.equals("true")) {
                    TymarketConfig.FEATURE_SHOW_TESTPRODUCT = true;
                    LogUtil.w(TAG, "SHOW_TESTPRODUCT:" + "true");
                }

                String max_im_times = config.get("maxImTimes");
                if ((max_im_times != null) && (max_im_times.length() > 0)) {
                    try {
                        // A bad number is logged and the default kept; each key has its own catch,
                        // so the remaining keys are still read.
                        TymarketConfig.MAX_IM_TIMES = Integer.parseInt(max_im_times);
                        LogUtil.w(TAG, "MAX_IM_TIMES:" + TymarketConfig.MAX_IM_TIMES);
                    } catch (NumberFormatException e) {
                        LogUtil.w(TAG, e.getMessage());
                    }
                }

                String interval_im_first = config.get("intervalImFirst");
                if ((interval_im_first != null) && (interval_im_first.length() > 0)) {
                    try {
                        // The parsed value replaces the default directly with no scaling, so it is
                        // taken in the same unit as REQUEST_IM_INTERVAL_FIRST.
                        TymarketConfig.IM_INTERVAL_FIRST = Integer.parseInt(interval_im_first);
                        LogUtil.w(TAG, "IM_INTERVAL_FIRST:" + TymarketConfig.IM_INTERVAL_FIRST);
                    } catch (NumberFormatException e) {
                        LogUtil.w(TAG, e.getMessage());
                    }
                }

                String interval_im_second = config.get("intervalImSecond");
                if ((interval_im_second != null) && (interval_im_second.length() > 0)) {
                    try {
                        TymarketConfig.IM_INTERVAL_SECOND = Integer.parseInt(interval_im_second);
                        LogUtil.w(TAG, "IM_INTERVAL_SECOND:" + TymarketConfig.IM_INTERVAL_SECOND);
                    } catch (NumberFormatException e) {
                        LogUtil.w(TAG, e.getMessage());
                    }
                }
            } catch (Exception e) {
                LogUtil.w(TAG, e.getMessage());
            }
        }
    }
}

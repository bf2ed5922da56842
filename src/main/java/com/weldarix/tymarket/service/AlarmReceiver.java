/*
 * Reacts to two broadcasts. After boot it may rebuild the stored push-pull schedule from the saved
 * hours, then calls TyMarketApplication.startAlarm(). On its own alarm action it reads the hour
 * from the extra: hour 24 is a reset that rebuilds the schedule and restarts the alarm. Any other
 * hour starts PollingService only when the clock is exactly at that hour with minute zero and the
 * stored IMAlarm entry for that hour is still unfetched (result 0); PollingService later marks
 * that entry as fetched.
 */
package com.weldarix.tymarket.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.weldarix.tymarket.TyMarketApplication;
import com.weldarix.tymarket.db.OperationsManager;
import com.weldarix.tymarket.db.OperationsManager.IMAlarm;
import com.weldarix.tymarket.util.LogUtil;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * 信息推送触发器
 *
 */
public class AlarmReceiver extends BroadcastReceiver {
    public static final String ACTION_IM_ALARM = "action.tymarket.im.alarm";

    public static final String EXTRA_ALARM_TIME = "alarm_time";
    
    /**
     * HOUR_OF_DAY only runs from 0 to 23, so 24 never equals a real pull hour and can mark the
     * reset alarm instead.
     */
    public static final int RESET_ALARM_TIME = 24;
    
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            LogUtil.d("yuan", "AlarmReceiver:: onReceive : action = " + action);
            if (Intent.ACTION_BOOT_COMPLETED.equals(action)) {
                // The schedule is rebuilt from the saved hours only when isOverAlarmRestTime()
                // reports true; otherwise the stored fetched flags survive the reboot.
                if (TyMarketApplication.isOverAlarmRestTime()) {
                    OperationsManager.getInstance().setIMAlarms(OperationsManager.getInstance().getIMAlarmsTimes());
                }
                // 开机完成, 就重新设置 定时向服务器拉取一次推送信息
                TyMarketApplication.startAlarm();
            } else if (ACTION_IM_ALARM.equals(action)) {
                // Defaults to -1 when the extra is missing; -1 is not the reset value and can
                // never equal HOUR_OF_DAY, so no service is started.
                int time = intent.getIntExtra(EXTRA_ALARM_TIME, -1);
                LogUtil.d("yuan", "AlarmReceiver:: onReceive : time = " + time);
                if (time == RESET_ALARM_TIME) {
                    OperationsManager.getInstance().setIMAlarms(OperationsManager.getInstance().getIMAlarmsTimes());
                    TyMarketApplication.startAlarm();
                } else {
                    Intent pollingIntent = new Intent(context, PollingService.class);
                    pollingIntent.putExtra(PollingService.EXTRA_IS_ALARM_REQUEST, true);
                    Calendar cal = Calendar.getInstance();
                    int tempHour = cal.get(Calendar.HOUR_OF_DAY);
                    int tempMinute = cal.get(Calendar.MINUTE);
                    ArrayList<IMAlarm> IMAlarms = OperationsManager.getInstance().getIMAlarms();
                    LogUtil.d("yuan", "AlarmReceiver:: onReceive : alarmList = " + IMAlarms);
                    if (IMAlarms != null && IMAlarms.size() != 0) {
                        // Example: an alarm for hour 9 that arrives at 09:00 passes this check;
                        // the same alarm arriving at 09:01 or 10:00 is dropped.
                        if (tempHour == time && tempMinute == 0) {
                            for (IMAlarm imAlarm : IMAlarms) {
                                if (imAlarm.time == time && imAlarm.result == 0) {
                                    pollingIntent.putExtra(EXTRA_ALARM_TIME, time);
                                    context.startService(pollingIntent);
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}

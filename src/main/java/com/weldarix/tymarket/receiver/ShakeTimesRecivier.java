/*
 * Resets the "shake_times" integer preference to zero whenever a broadcast reaches this receiver;
 * the intent's action is never checked, so every delivered broadcast clears the count.
 */
package com.weldarix.tymarket.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.weldarix.tymarket.db.preference.MyPreferenceManager;
import com.weldarix.tymarket.util.LogUtil;

public class ShakeTimesRecivier extends BroadcastReceiver {

    private static final String TAG = "ShakeTimesRecivier";
    
    @Override
    public void onReceive(Context context, Intent intent) {
        MyPreferenceManager preferenceManager = new MyPreferenceManager(context);
        preferenceManager.putInteger("shake_times", 0);
        LogUtil.d(TAG, "reset shake_times " + " to zero");
    }

}

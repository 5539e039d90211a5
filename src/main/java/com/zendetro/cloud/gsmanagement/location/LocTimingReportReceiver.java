package com.zendetro.cloud.gsmanagement.location;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

//定时更定位位置上报闹钟广播
public class LocTimingReportReceiver extends BroadcastReceiver {
    private final String TAG = this.getClass().getSimpleName()+"-->>";
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i(TAG,"接收到定时定位——发起上报闹钟触发事件:action="+intent.getAction());

        // Relays the alarm as an implicit broadcast with no extras. Any receiver registered for
        // this action gets it.
        Intent serviceIntent = new Intent("bc_locTiming_action_report");
        context.sendBroadcast(serviceIntent);

    }
}

/*
 * On any broadcast it receives, it searches the running services for LocTimingService by class
 * name and starts it if it is absent; otherwise it only logs. The intent's action is logged but
 * never checked.
 */
package com.zendetro.cloud.gsmanagement.location;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * 定位服务重新启动广播接收者
 */
public class ServiceRestartReceiver extends BroadcastReceiver {

	private final String TAG = getClass().getSimpleName() + "-->>";

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.i(TAG, "接收到服务守护的广播信息:action=" + intent.getAction());

		ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		boolean runningFalg = false;
		// Integer.MAX_VALUE puts no cap on the list; matching by fully qualified class name finds
		// only this exact service class.
		for (ActivityManager.RunningServiceInfo runningServiceInfo : mActivityManager.getRunningServices(Integer.MAX_VALUE)) {
			if (LocTimingService.class.getName().equals(runningServiceInfo.service.getClassName())) {
				runningFalg = true;
				break;
			}
		}

		if (!runningFalg) {
			Log.i(TAG, "定时定位服务没有运行");
			Intent locateIntent = new Intent(context, LocTimingService.class);
			context.startService(locateIntent);
		} else {
			Log.i(TAG, "定时定位服务正在运行...");
		}
	}

}

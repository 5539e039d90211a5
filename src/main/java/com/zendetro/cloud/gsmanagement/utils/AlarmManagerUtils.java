package com.zendetro.cloud.gsmanagement.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.zendetro.cloud.gsmanagement.location.LocTimingService;

/**
 * Arms the alarm that starts LocTimingService again and again: each plain start of the service
 * locates once and arms the next alarm, until CancelAlarm.
 */
public class AlarmManagerUtils {

	/** Time between two timed locations: one minute, the default locate interval. */
	private static final long TIME_INTERVAL = 60 * 1000L;

	private static AlarmManagerUtils instance;

	private final Context context;
	private final AlarmManager am;
	private final PendingIntent pendingIntent;

	private AlarmManagerUtils(Context context) {
		this.context = context.getApplicationContext();
		am = (AlarmManager) this.context.getSystemService(Context.ALARM_SERVICE);
		pendingIntent = PendingIntent.getService(this.context, 0,
				new Intent(this.context, LocTimingService.class), PendingIntent.FLAG_UPDATE_CURRENT);
	}

	public static synchronized AlarmManagerUtils getInstance(Context context) {
		if (instance == null) {
			instance = new AlarmManagerUtils(context);
		}
		return instance;
	}

	/** Arms the first alarm, one interval from now. */
	public void getUpAlarmManagerStartWork() {
		am.setExactAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME_WAKEUP,
				SystemClock.elapsedRealtime() + TIME_INTERVAL, pendingIntent);
	}

	/** Arms the next alarm from the service started by the last one. */
	public void getUpAlarmManagerWorkOnOthers() {
		am.setExactAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME_WAKEUP,
				SystemClock.elapsedRealtime() + TIME_INTERVAL, pendingIntent);
	}

	public void CancelAlarm() {
		am.cancel(pendingIntent);
	}
}

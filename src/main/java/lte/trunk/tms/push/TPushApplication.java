/*
 * Starts the process: it initializes TMSCore with the application context, logs the process start,
 * and replaces the default uncaught-exception handler. The new handler logs the crash and
 * schedules a broadcast 3 seconds later through AlarmManager. The previous handler is kept only
 * for the case of a null throwable.
 */
package lte.trunk.tms.push;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.os.SystemClock;

import lte.trunk.tms.api.TMSCore;
import lte.trunk.tms.api.log.MyLog;
import lte.trunk.tms.api.push.PushManager;
import lte.trunk.tms.common.utils.DeviceHelper;

public class TPushApplication extends Application {
    private String TAG = "PUSH";
    /**
     * The handler that was installed before onCreate ran; it is saved so CrashHandler can pass
     * calls on to it.
     */
    private Thread.UncaughtExceptionHandler mDefaultHandler;
    
    @Override
    public void onCreate() {
        TMSCore.initInstance(this);
        MyLog.i(TAG,
                new StringBuffer().append("********** Process Start [").append(getPackageName())
                    .append(",pid:").append(android.os.Process.myPid()).append("][")
                    .append(DeviceHelper.getAPKVersionName()).append("]************")
                    .toString());
        
        mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler());
        super.onCreate();
    }
    
    private class CrashHandler implements Thread.UncaughtExceptionHandler {
        @Override
        public void uncaughtException(Thread thread, Throwable t) {
            // Only a null throwable is passed on. Any real exception is logged here, and the
            // earlier handler is not called.
            if (t == null && mDefaultHandler != null) {
                mDefaultHandler.uncaughtException(thread, t);
            } else {
                MyLog.e(TAG,
                        new StringBuffer().append("UncaughtException in proc[")
                            .append(getPackageName())
                            .append("],thread[").append(thread.getName()).append(",")
                            .append(thread.getId()).append("]").toString(),
                        t);
                
                // RestartSeconds秒后重启
                int RestartSeconds = 3;
                MyLog.i(TAG, "**** Service will restart in " + RestartSeconds + " seconds! ****");
                // Alarm type 2 is AlarmManager.ELAPSED_REALTIME_WAKEUP, which matches the
                // elapsedRealtime base used for the trigger time.
                int aliveTime = 2;
                PendingIntent restartIntent = PendingIntent.getBroadcast(TPushApplication.this, 0,
                                                                         PushManager.getPushIntent(TPushApplication.this),
                                                                         0);
                AlarmManager ams = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
                // Fires 3 × 1000 = 3000 ms after the current boot-relative time and wakes the
                // device if it is asleep. An equal PendingIntent (same request code 0 and same
                // intent) replaces an earlier alarm that has not fired yet.
                ams.set(aliveTime, SystemClock.elapsedRealtime()
                    + RestartSeconds * 1000L, restartIntent);
            }
        }
    }
    
}

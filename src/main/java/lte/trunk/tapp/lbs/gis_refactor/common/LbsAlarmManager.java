/*
 * Schedules one-shot wakeup alarms keyed by broadcast action strings and routes each firing back
 * to a registered callback. A caller first registers an action with an AlarmCallBack. That adds
 * the action to one shared receiver's filter and gives it its own request code. alarm() then sets
 * or cancels a PendingIntent for that action, and when the broadcast arrives the inner receiver
 * looks up the action and calls its callback. Both maps and the request-code counter live in a
 * single lazily created instance shared by all callers.
 */
package lte.trunk.tapp.lbs.gis_refactor.common;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;

import java.util.HashMap;

import lte.trunk.tapp.platform.appdal.IDevice;
import lte.trunk.tapp.sdk.common.DeviceInfo;
import lte.trunk.tapp.sdk.common.RuntimeEnv;
import lte.trunk.tapp.sdk.log.MyLog;

public class LbsAlarmManager {
    private static final String TAG = "AlarmManager";
    private static LbsAlarmManager mInstance = null;
    private AlarmManager alarmManager = null;
    private AlarmBroadcast alarmbroadcast = null;
    private IntentFilter intentFilter;
    /**
     * Maps each registered action to its AlarmCallBack. alarm() and the receiver both consult it,
     * so an action missing here is neither scheduled nor dispatched.
     */
    HashMap action2CallBackMap = null;
    // hold all request code currently used
    HashMap action2RequestCodeMap = null;
    /**
     * Incremented before each successful registration, so the first action gets 1, the second 2,
     * and so on; codes are never handed out twice.
     */
    int requestCode = 0;

    /**
     * In the constructor, the alarmManager initializing is ok
     */
    private LbsAlarmManager() {
        alarmManager = (AlarmManager) RuntimeEnv.appContext.getSystemService(Context.ALARM_SERVICE);
        intentFilter = new IntentFilter();
        action2CallBackMap = new HashMap();
        action2RequestCodeMap = new HashMap();
        alarmbroadcast = new AlarmBroadcast();
    }

    public static LbsAlarmManager getInstance() {
        // The constructor reads the alarm service from RuntimeEnv.appContext, so that context must
        // be available by the first call.
        if (mInstance == null) {
            mInstance = new LbsAlarmManager();
        }
        return mInstance;
    }

    /**
     * only if action is not registered before can register it
     */
    public void register(final String action, final AlarmCallBack callback) {
        // check out action and callback is not null
        if (TextUtils.isEmpty(action) || callback == null ||
                action2CallBackMap.containsKey(action)) {
            MyLog.e(TAG, "register fail" + action);
            return;
        }

        try {
            // A receiver's filter is fixed when it is registered, so the receiver is unregistered
            // and registered again with the grown filter. On the first registration this throws
            // IllegalArgumentException, which is only logged.
            RuntimeEnv.appContext.unregisterReceiver(alarmbroadcast);
        } catch (IllegalArgumentException e) {
            if (e.getMessage().contains(
                    "Receiver not registered")) {
                MyLog.e(TAG, "has not register before");

            } else {
                MyLog.e(TAG, "other exception ", e);
            }
        }
        intentFilter.addAction(action);
        // Only senders holding the named permission can deliver to this receiver; with no handler
        // given, onReceive runs on the main thread.
        RuntimeEnv.appContext.registerReceiver(alarmbroadcast, intentFilter,
                "lte.trunk.permission.SEND_TAPP_BROADCAST", null);
        action2CallBackMap.put(action, callback);
        requestCode++;
        action2RequestCodeMap.put(action, requestCode);
    }

    @SuppressLint("NewApi")
    public void alarm(int renew_time, String action) {
        // Unregistered actions are ignored without logging, which also keeps the Integer cast of
        // the request code below from seeing a missing entry.
        if (!action2CallBackMap.containsKey(action)) {
            return;
        }
        Intent intent = new Intent(action);
        String packageName;
        // On TD terminals the broadcast is addressed to the package read from the
        // eTelephonyPackageId property, defaulting to lte.trunk.tapp.telephony; on other terminals
        // it goes to this app's own package.
        if (! DeviceInfo.isTDTerminal()) {
            packageName = RuntimeEnv.getPackageName();
        } else {
            packageName = IDevice.getTAppProperty(RuntimeEnv.appContext, "eTelephonyPackageId",
                    "lte.trunk.tapp.telephony");
        }
        intent.setPackage(packageName);
        // Rebuilding the same action, package and request code yields a matching PendingIntent,
        // which lets the cancel branch find an alarm set by an earlier call.
        PendingIntent pendIntent = PendingIntent.getBroadcast(RuntimeEnv.appContext,
                (Integer) action2RequestCodeMap.get(action), intent, 0);

        // renew_time is in seconds, and multiplying by 1000L keeps the arithmetic in long, so 60
        // becomes a trigger 60000 ms after the current elapsed realtime; zero or a negative value
        // cancels instead.
        if (renew_time > 0) {
            // API 23 and up uses the variant that may fire during Doze, and API 19 to 22 uses
            // setExact because plain set became inexact from 19. Older releases use set, which is
            // exact there.
            if (Build.VERSION.SDK_INT >= 23) {
                alarmManager.setExactAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                        SystemClock.elapsedRealtime() + renew_time * 1000L, pendIntent);
            } else if (Build.VERSION.SDK_INT >= 19) {
                alarmManager.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                        SystemClock.elapsedRealtime() + renew_time * 1000L, pendIntent);
            } else {
                alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                        SystemClock.elapsedRealtime() + renew_time * 1000L, pendIntent);
            }
        } else {
            alarmManager.cancel(pendIntent);
        }
    }

    /**
     * release resource
     */
    public void Release() {
        // The field is cleared after unregistering, so a second Release does not unregister again.
        if (alarmbroadcast != null) {
            RuntimeEnv.appContext.unregisterReceiver(alarmbroadcast);
            alarmbroadcast = null;
        }
    }

    /**
     * private inner class for handle alarm service request
     */
    private class AlarmBroadcast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Broadcasts for actions with no callback are only logged.
            if (action2CallBackMap.containsKey(action)) {
                AlarmCallBack m_call_back = (AlarmCallBack) action2CallBackMap.get(action);
                m_call_back.onAlarmTimeout(action);
            } else {
                MyLog.w(TAG, "No AlarmCallBack exist " + action);
            }
        }

    }

}

/*
 * Waits for a user login after start() in btrunc mode. It arms a 90-second wakeup alarm and
 * registers a receiver for the login and timeout broadcasts. If a login with mode 0 arrives first,
 * the alarm is cancelled and the receiver removed. If the timeout arrives first, the receiver
 * checks that the user name, password and both server addresses are present; it then either
 * broadcasts a direct XMPP auth start or asks the UI to authenticate, and tears down the same way.
 * Outside btrunc mode, start does nothing but log.
 */
package lte.trunk.eccom.service.message;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;

import lte.trunk.ecomm.common.utils.SmeUtils;
import lte.trunk.tapp.sdk.common.Utils;
import lte.trunk.tapp.sdk.dc.DataManager;
import lte.trunk.tapp.sdk.log.MyLog;
import lte.trunk.tapp.sdk.sms.SmsManager;
import lte.trunk.tms.api.sm.SMManager;

public class BtruncXmppAuthOprator {
  
    private static final String TAG = "BtruncXmppAuthOprator";

    /**
     * Time in milliseconds, added to elapsedRealtime, giving 90 seconds.
     */
    private static final int WAIT_FOR_LOGIN_PERIOD = 90000;

    /**
     * The same request code and intent are used for arming and cancelling, so the cancel call
     * matches the PendingIntent that start created.
     */
    private static final int WAIT_FOR_LOGIN_REQUESTCODE = 1;

    private static final String WAIT_FOR_LOGIN_ACTION_TIMEOUT = "lte.trunk.action.tapp.WAIT_FOR_USER_LOGIN_TIMEOUT";

    private BtruncAuthReceiver mReciver = null;

    private Context mContext;

    public BtruncXmppAuthOprator(Context context) {
        this.mContext = context;
    }

    public void start() {

        if (isBtruncTmo()) {
            startTimer();
            registerReceiver();
        } else {
            MyLog.i(TAG, "not btrunc tmo mode ");
        }
    }

    private boolean isBtruncTmo() {
        return SmeUtils.isWorkInBtrunc();
    }

    private void startTimer() {
        MyLog.i(TAG, "start timer");
        setWaitForLoginAlarm(mContext, WAIT_FOR_LOGIN_PERIOD);
    }

    private void cancelTimer() {
        setWaitForLoginAlarm(mContext, 0);
    }

    private void registerReceiver() {
        mReciver = new BtruncAuthReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("lte.trunk.action.tapp.USER_LOGIN");
        filter.addAction(WAIT_FOR_LOGIN_ACTION_TIMEOUT);
        // Only senders holding this permission can deliver login or timeout broadcasts to the
        // receiver.
        mContext.registerReceiver(mReciver, filter, "lte.trunk.permission.SEND_TAPP_BROADCAST", null);
    }

    /**
     * Because of the null check and the reset, a second call (from either process method) does
     * nothing.
     */
    private void unregisterReceiver() {
        if (mReciver != null) {
            mContext.unregisterReceiver(mReciver);
        }
        mReciver = null;
    }

    /**
     * Both server addresses are read and logged before the result is decided, even when the user
     * name is already missing. A null user bundle leaves the password null, which fails the check.
     */
    private boolean checkAllInfoAvalable() {

        String defaultBtruncUserName = SMManager.getDefaultManager().getBtruncUserdn();

        String pwd = null;
        Bundle bundle = SMManager.getDefaultManager().getUser();
        if (null != bundle) {
            pwd = bundle.getString("user_password", null);
        } else {
            pwd = null;
        }

        String smsIPUri = DataManager.getUriFor("runtime", "MMSS_SERVER");
        String smsSvrInfo = DataManager.getDefaultManager().getString(smsIPUri, null);
        MyLog.i(TAG, " MMS SERVER URI is " + Utils.toSafeText(smsSvrInfo));
        // An address counts only if it is non-empty, is not the literal text "null" in any case,
        // and contains a colon; "host:port" passes, "host" is rejected.
        if (TextUtils.isEmpty(smsSvrInfo) || "null".equalsIgnoreCase(smsSvrInfo)
                || !smsSvrInfo.contains(":")) {
            MyLog.e(TAG, "checkServerAddr ,server address error");
            smsSvrInfo = null;
        }

        String gisIPUri = DataManager.getUriFor("runtime", "GIS_SERVER");
        String gisSvrInfo = DataManager.getDefaultManager().getString(gisIPUri, null);
        if (TextUtils.isEmpty(gisSvrInfo) || "null".equalsIgnoreCase(gisSvrInfo)
                || !gisSvrInfo.contains(":")) {
            MyLog.e(TAG, "checkServerAddr ,server address error");
            gisSvrInfo = null;
        }

        if (TextUtils.isEmpty(defaultBtruncUserName)) {
            return false;
        } else if (TextUtils.isEmpty(pwd)) {
            return false;
        } else if (TextUtils.isEmpty(smsSvrInfo)) {
            return false;
        } else if (TextUtils.isEmpty(gisSvrInfo)) {
            return false;
        } else {
            return true;
        }
    }

    private void jumpToAuthActivity() {
        MyLog.i(TAG, "jump to auth activity");

        Intent intent = new Intent();
        intent.setAction("lte.trunk.tapp.ui.sms.BTRUNC_NEED_AUTH");

        // The receiving UI gets the current user name, which may be empty when that is why the
        // check failed.
        String defaultBtruncUserName = SMManager.getDefaultManager().getBtruncUserdn();
        intent.putExtra("btruncUserName", defaultBtruncUserName);

        mContext.sendBroadcast(intent, "lte.trunk.permission.GENERAL_PERMISSION_FOR_SMS");
    }

    private void directConnectXmpp() {
        MyLog.i(TAG, "direct connect xmpp");

        Intent intent = new Intent();
        intent.setAction("lte.trunk.tapp.action.START_XMPP_AUTH");
        mContext.sendBroadcast(intent, "lte.trunk.permission.GENERAL_PERMISSION_FOR_SMS");

    }

    /**
     * A positive length arms a one-shot alarm at now plus length on the elapsed-realtime clock,
     * which counts sleep time and wakes the device; zero or a negative length cancels it. The
     * intent is limited to the SMS package.
     */
    private void setWaitForLoginAlarm(Context context, int timerLength) {
        MyLog.i(TAG, "AlarmTimer, timelength=" + timerLength);
        Intent intent = new Intent(WAIT_FOR_LOGIN_ACTION_TIMEOUT);
        String packageName = SmsManager.getSmsPackageName();
        intent.setPackage(packageName);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context,
                WAIT_FOR_LOGIN_REQUESTCODE, intent, 0);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (timerLength > 0) {
            am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                    SystemClock.elapsedRealtime() + timerLength, pendingIntent);
            MyLog.i(TAG, "start AlarmTimer, timelength=" + timerLength);
        } else {
            am.cancel(pendingIntent);
            MyLog.i(TAG, "cancel AlarmTimer");
        }
    }

    private class BtruncAuthReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (null == intent) {
                MyLog.e(TAG, "intent is null");
                return;
            }
            String action = intent.getAction();
            MyLog.i(TAG, "intent action is " + action);

            if (action.equalsIgnoreCase(WAIT_FOR_LOGIN_ACTION_TIMEOUT)) {
                processTimeOut();
            } else if (action.equalsIgnoreCase("lte.trunk.action.tapp.USER_LOGIN")) {
                // A missing extra defaults to 1, so only an explicit mode 0 ends the wait; any
                // other mode is ignored and the alarm keeps running.
                int loginMode = intent.getIntExtra("loginMode", 1);
                MyLog.i(TAG, "receiver login mode is " + loginMode);
                if (loginMode == 0) {
                    processReceiveLogin();
                }
            }
        }

        /**
         * The decision runs first, then the teardown, so no further login or timeout broadcasts
         * reach this receiver after the single outcome.
         */
        private void processTimeOut() {
            MyLog.i(TAG, "process time out");
            if (checkAllInfoAvalable()) {
                directConnectXmpp();
            } else {
                jumpToAuthActivity();
            }

            cancelTimer();
            unregisterReceiver();
        }

        private void processReceiveLogin() {
            MyLog.i(TAG, "process receive login");

            cancelTimer();
            unregisterReceiver();
        }
    }
}

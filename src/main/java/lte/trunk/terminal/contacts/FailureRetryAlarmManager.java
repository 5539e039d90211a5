/*
 * Schedules and cancels one-shot retry alarms that start FailureRetryAlarmService: one for login
 * and push failures and one for group member fetch failures, each keyed by its own request code.
 * The start, continue and stop methods pair these alarm calls with running flags, retry counts and
 * data resets kept in FailureRetryDataManager. Because those calls are static, that state is
 * shared by every instance of this class. A start call sets the running flag and delegates to
 * continue, which picks an interval and schedules; stop cancels and clears the flag. The public
 * startAlarm and stopAlarm overloads do the same scheduling for any caller-supplied service
 * intent.
 */
package lte.trunk.terminal.contacts;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import lte.trunk.terminal.contacts.netUtils.client.ECLog;
import lte.trunk.terminal.contacts.utils.RandomUtils;

public class FailureRetryAlarmManager {
	private Context context;
    private static final int INTERVAL_LOGIN_AND_PUSH_SECONDS_MAX = 10 * 60; // 600秒 以内
    private static final int INTERVAL_LOGIN_AND_PUSH_SECONDS_MIN = 5 * 60; // 300 以上

    private static final int INTERVAL_GROUPMEMBERS_SECONDS = 10 * 60; // 获取群成员失败,  600秒重试

    /**
     * Each code is used as the PendingIntent request code, so each names a separate alarm slot; it
     * is also put in the requestCode extra for the service to read.
     */
    public static final int REQUESTCODE_LOGIN_AND_PUSH_FAILURE_RETRY_ALARM = 9999;
    public static final int REQUESTCODE_GROUPMEMBERS_FAILURE_RETRY_ALARM = 10000;
    private static final String TAG = "WFailureRetry, FailureRetryAlarmManager";

    public FailureRetryAlarmManager(Context context) {
        this.context = context;
    }

    /**
     * 停止所有定时任务
     */
    public void stopAllFailureRetryAlarm() {
        ECLog.i(TAG, "stopAllFailureRetryAlarm");
        stopGroupMembersFailureRetryAlarm();
        stopLoginAndPushFailureRetryAlarm();
    }
    /**
     * 登录，推送失败定时任务：开始
     */
    public void startLoginAndPushFailureRetryAlarm() {
        // The running flag makes repeated start calls no-ops while a retry is pending, so an
        // outstanding alarm is not pushed further out; only stop clears it.
        if (FailureRetryDataManager.isLoginAndPushAlarmRuning()) {
            ECLog.i(TAG, "startLoginAndPushFailureRetryAlarm called,but failure retry alarm is running");
            return;
        }
        FailureRetryDataManager.setLoginAndPushAlarmRuning(true);
        continueLoginAndPushFailureRetryAlarm();
    }

    /**
     * 登录，推送失败定时任务：继续
     */
    public void continueLoginAndPushFailureRetryAlarm() {
        // No running-flag check here, so this always reschedules; the cancel inside startAlarm
        // keeps a single pending alarm for the request code.
        ECLog.i(TAG, "continueLoginAndPushFailureRetryAlarm");
        int intervalSeconds = getLoginAndPushIntervalSecondsRandom();
        startAlarm(intervalSeconds, REQUESTCODE_LOGIN_AND_PUSH_FAILURE_RETRY_ALARM,AlarmManager.RTC);
    }

    /**
     * 登录，推送失败定时任务：结束
     */
    public void stopLoginAndPushFailureRetryAlarm() {
        ECLog.i(TAG, "stopLoginAndPushFailureRetryAlarm");
        endAlarm(REQUESTCODE_LOGIN_AND_PUSH_FAILURE_RETRY_ALARM);
        FailureRetryDataManager.setLoginAndPushAlarmRuning(false);
        // Once the flag is cleared, the next startLoginAndPushFailureRetryAlarm schedules again.
        FailureRetryDataManager.resetLoginAndPushFailRetryData();
    }


    /**
     * 获取群成员失败定时任务：开始
     */
    public void startGroupMembersFailureRetryAlarm() {
        ECLog.i(TAG, "startGroupMembersFailureRetryAlarm");
        // Unlike the login path, this resets the count and reschedules even if a group member
        // alarm is already pending; a count of zero is treated as one when the interval is
        // computed.
        FailureRetryDataManager.resetGroupMembersRetryCount();
        FailureRetryDataManager.setGroupMembersAlarmRuning(true);
        continueGroupMembersFailureRetryAlarm();
    }

    /**
     * Re-arms the group member retry with a caller-given count. It returns early only when an
     * alarm is running and the stored count is at most 1; otherwise the stored count is replaced
     * by retryCount and the alarm is rescheduled with the matching longer interval.
     */
    public void startGroupMembersFailureRetryAlarmAgain(int retryCount) {
        ECLog.i(TAG, "startGroupMembersFailureRetryAlarm, retryCount=" + retryCount);
        if (FailureRetryDataManager.isGroupMembersAlarmRuning() &&
                FailureRetryDataManager.getGroupMembersRetryCount() <= 1) {
            ECLog.i(TAG, "startGroupMembersFailureRetryAlarm called,but failure retry alarm is running");
            return;
        }
        FailureRetryDataManager.setGroupMembersRetryCount(retryCount);
        FailureRetryDataManager.setGroupMembersAlarmRuning(true);
        continueGroupMembersFailureRetryAlarm();
    }

    /**
     * 获取群成员失败定时任务：继续
     */
    public void continueGroupMembersFailureRetryAlarm() {
        ECLog.i(TAG, "continueGroupMembersFailureRetryAlarm");
        int intervalSeconds = getGroupMembersIntervalSecondsRandom();
        startAlarm(intervalSeconds, REQUESTCODE_GROUPMEMBERS_FAILURE_RETRY_ALARM,AlarmManager.RTC);
    }

    /**
     * 获取群成员失败定时任务：结束
     */
    public void stopGroupMembersFailureRetryAlarm() {
        ECLog.i(TAG, "stopGroupMembersFailureRetryAlarm");
        endAlarm(REQUESTCODE_GROUPMEMBERS_FAILURE_RETRY_ALARM);
        FailureRetryDataManager.setGroupMembersAlarmRuning(false);
        FailureRetryDataManager.setGroupMembersFailureRetryed();
    }

    /**
     * 获取登录，推送失败定时任务的定时间隔
     */
    private int getLoginAndPushIntervalSecondsRandom() {
        final int min = INTERVAL_LOGIN_AND_PUSH_SECONDS_MIN;
        final int max = INTERVAL_LOGIN_AND_PUSH_SECONDS_MAX;
        // For a non-negative draw, the remainder modulo 301 lies in 0..300, so the result is
        // 300..600 seconds; a draw of 450 gives 450 % 301 + 300 = 449.
        final int result = RandomUtils.getSecureRandomNextInt(max)
                % (max - min + 1) + min;
        return result;
    }

    /**
     * 获取群成员定时任务的定时间隔
     */
    private int getGroupMembersIntervalSecondsRandom() {
        int retryCount = FailureRetryDataManager.getGroupMembersRetryCount();
        // Clamps the count to 1..6, so the delay grows in 600-second steps and stops at 3600
        // seconds.
        if (retryCount <= 0) {
            retryCount = 1;
        } else if (retryCount > 6) {
            retryCount = 6;
        }
        final int min = INTERVAL_GROUPMEMBERS_SECONDS * retryCount;
        final int max = min + 1;
        // Here max - min + 1 is 2, so for a non-negative draw the result is min or min + 1; with
        // retryCount 3, min is 1800 and the interval is 1800 or 1801 seconds.
        final int result = RandomUtils.getSecureRandomNextInt(max)
                % (max - min + 1) + min;
        return result;
    }

    /**
     * 开始定时任务
     *
     * @param intervalSeconds
     * @param requestCode
     * @param type
     */
    private void startAlarm(long intervalSeconds, int requestCode ,int type) {
        try {
            ECLog.i(TAG, "startAlarm,intervalSeconds=" + intervalSeconds
                    + ",minute ≈ " + (intervalSeconds / 60)
                    + ",requestCode=" + requestCode
                    + "(LOGIN/PUSH:" + REQUESTCODE_LOGIN_AND_PUSH_FAILURE_RETRY_ALARM
                    + " , GroupMember:" + REQUESTCODE_GROUPMEMBERS_FAILURE_RETRY_ALARM + ")"+",type="+type);
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // The target component and request code identify the PendingIntent, while extras are
            // not compared; endAlarm must build the same component and code to cancel this alarm.
            Intent intent = new Intent(context, FailureRetryAlarmService.class);
            intent.putExtra("requestCode", requestCode);
            // FLAG_UPDATE_CURRENT reuses an existing PendingIntent for this code and replaces its
            // extras.
            PendingIntent alarmIntent = PendingIntent.getService(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            long firstTime = System.currentTimeMillis();
            // RTC works in wall-clock milliseconds, so the trigger is now plus the interval
            // converted from seconds; 600 seconds gives now + 600000.
            long triggertime = firstTime + (intervalSeconds * 1000);
            if (alarmManager != null) {
                try {
                    // Cancelling first leaves at most one scheduled alarm for this request code.
                    alarmManager.cancel(alarmIntent);
                } catch (Exception e) {
                    ECLog.e(TAG, "exception:" + e.getMessage());
                }
                try {
                    String triggerDateTime = getTimeStampToString(triggertime, DATETIME_PATTERN);
                    ECLog.i(TAG, "startAlarm triggerDateTime:" + triggerDateTime);
                    // From API 23, setExactAndAllowWhileIdle lets the alarm fire during Doze; on
                    // 19 to 22, setExact avoids the inexact batching that set uses there; below
                    // 19, setRepeating re-fires every interval until cancelled.
                    if (Build.VERSION.SDK_INT >= 23) {
                        alarmManager.setExactAndAllowWhileIdle(type, triggertime, alarmIntent);
                        ECLog.i(TAG, "startAlarm alarmManager.setExactAndAllowWhileIdle");
                    } else if (Build.VERSION.SDK_INT >= 19) {
                        alarmManager.setExact(type, triggertime, alarmIntent);
                        ECLog.i(TAG, "startAlarm alarmManager.setExact");
                    } else {
                        alarmManager.setRepeating(type, triggertime, (intervalSeconds * 1000), alarmIntent);
                        ECLog.i(TAG, "startAlarm alarmManager.setRepeating");
                    }
                } catch (Exception e) {
                    ECLog.e(TAG, "exception:" + e.getMessage());
                }
            } else {
                ECLog.i(TAG, "startAlarm alarmManager is null");
            }
        } catch (Exception e) {
            ECLog.e(TAG, "exception:" + e.getMessage());
        }
    }

    /**
     * 取消定时任务
     *
     * @param requestCode
     */
    private void endAlarm(int requestCode) {
        try {
            ECLog.i(TAG, "endAlarm requestCode = " + requestCode + "(LOGIN/PUSH:" + REQUESTCODE_LOGIN_AND_PUSH_FAILURE_RETRY_ALARM
                    + " , GroupMember:" + REQUESTCODE_GROUPMEMBERS_FAILURE_RETRY_ALARM + ")");
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            Intent intent = new Intent(context, FailureRetryAlarmService.class);
            intent.putExtra("requestCode", requestCode);
            // Must match the PendingIntent built in startAlarm, or cancel finds nothing to remove.
            PendingIntent alarmIntent = PendingIntent.getService(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            if (alarmManager != null) {
                try {
                    alarmManager.cancel(alarmIntent);
                    ECLog.i(TAG, "endAlarm alarmManager.cancel");
                } catch (Exception e) {
                    ECLog.e(TAG, "exception:" + e.getMessage());
                }
            } else {
                ECLog.i(TAG, "endAlarm alarmManager is null");
            }
        } catch (Exception e) {
            ECLog.e(TAG, "exception:" + e.getMessage());
        }

    }

    private static final String DATETIME_PATTERN = "yyyy-MM-dd HH:mm:ss";

    /**
     * Formats a millisecond timestamp with the given pattern in the default locale, for logging;
     * returns an empty string if the pattern is invalid or formatting fails. A new
     * SimpleDateFormat is built per call because that class is not thread-safe.
     */
    public String getTimeStampToString(long msel, String pattern) {
        Date date = new Date(msel);
        String strTime="";
        try {

            SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.getDefault());
            strTime = sdf.format(date);
        } catch (Exception e) {
            ECLog.e(TAG, "exception:" + e.getMessage());
        }
        return strTime;
    }

    /**
     * 开始定时任务,
     *
     * @param intent
     * @param timeoutMillil
     * @param requestCode
     */
    public void startAlarm(Intent intent, long timeoutMillil, int requestCode) {
        // A null intent is ignored; otherwise the intent has to name a service, because it is
        // wrapped with PendingIntent.getService.
        if (intent == null) {
            ECLog.i(TAG, "startAlarm intent is null");
            return;
        } else {
            try {
                ECLog.i(TAG, "startAlarm action :" + intent.getAction());
                AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                PendingIntent alarmIntent = PendingIntent.getService(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                long firstTime = System.currentTimeMillis();
                // Here the delay is already in milliseconds, unlike the private overload, which
                // takes seconds; the alarm type is fixed to RTC.
                long triggertime = firstTime + timeoutMillil;
                if (alarmManager != null) {
                    try {
                        alarmManager.cancel(alarmIntent);
                    } catch (Exception e) {
                        ECLog.e(TAG, "exception:" + e.getMessage());
                    }
                    try {
                        String triggerDateTime = getTimeStampToString(triggertime, DATETIME_PATTERN);
                        ECLog.i(TAG, "startAlarm triggerDateTime:" + triggerDateTime);
                        if (Build.VERSION.SDK_INT >= 23) {
                            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC, triggertime, alarmIntent);
                            ECLog.i(TAG, "startAlarmalarmManager.setExactAndAllowWhileIdle");
                        } else if (Build.VERSION.SDK_INT >= 19) {
                            alarmManager.setExact(AlarmManager.RTC, triggertime, alarmIntent);
                            ECLog.i(TAG, "startAlarm alarmManager.setExact");
                        } else {
                            alarmManager.setRepeating(AlarmManager.RTC, triggertime, timeoutMillil, alarmIntent);
                            ECLog.i(TAG, "startAlarm alarmManager.setRepeating");
                        }
                    } catch (Exception e) {
                        ECLog.e(TAG, "exception:" + e.getMessage());
                    }
                } else {
                    ECLog.i(TAG, "alarmManager is null");
                }
            } catch (Exception e) {
                ECLog.e(TAG, "exception:" + e.getMessage());
            }
        }
    }

    /**
     * 取消定时任务
     *
     */
    public void stopAlarm(Intent intent, int requestCode) {
        if (intent == null) {
            ECLog.i(TAG, "stopAlarm intent is null");
            return;
        } else {
            try {
                ECLog.i(TAG, "stopAlarm requestCode=" + requestCode + ",action=" + intent.getAction());
                AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                // To cancel, pass an intent matching the one given to startAlarm in action, data,
                // type, component and categories, together with the same request code.
                PendingIntent alarmIntent = PendingIntent.getService(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                if (alarmManager != null) {
                    try {
                        alarmManager.cancel(alarmIntent);
                        ECLog.i(TAG, "stopAlarm alarmManager.cancel");
                    } catch (Exception e) {
                        ECLog.e(TAG, "exception:" + e.getMessage());
                    }
                } else {
                    ECLog.i(TAG, "stopAlarm alarmManager is null");
                }
            } catch (Exception e) {
                ECLog.e(TAG, "exception:" + e.getMessage());
            }
        }
    }
}

/*
 * Gives SDK callers static helpers that reach trunked-terminal services only when
 * DeviceInfo.isTDTerminal() reports such a terminal. The helpers send permission-guarded
 * broadcasts for ongoing tasks and missed calls, read the radio mode, and switch the GPS provider
 * on or off. Two further readers take integer switches from Settings.System and run on any device.
 * On other devices the broadcast and GPS methods do nothing, and getRadioMode falls back to
 * PUB_PHONE. The only shared state is a lazily built LocationManagerEx in a static field, guarded
 * by the class lock that changeLocationState takes.
 */
package lte.trunk.tapp.sdk.tdapi;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;
import android.text.TextUtils;

import lte.trunk.location.LocationManagerEx;
import lte.trunk.tapp.platform.LogUtils;
import lte.trunk.tapp.sdk.common.DeviceInfo;
import lte.trunk.tapp.sdk.common.RuntimeEnv;
import lte.trunk.tapp.sdk.log.MyLog;
import lte.trunk.terminal.radiomode.RadioModeManager;

public final class TDApi {
    public static final String TAG = "TDApi";
    /**
     * 系统日志自动上传开关的设置项名称
     */
    private static final String system_upload_log_switch = "ota_auto_upload_log";
    /**
     * 系统服务通知开关的设置项名称
     */
    private static final String system_service_notify_enabled = "system_service_notify_enabled";
    // 开关取值为1时为开启状态
    private static final int SYSTEM_SWITCH_ON = 1;
    // 定义终端类型
    /** TMO终端 **/
    public static final int TMO_PHONE = 1;

    /** DMO终端 **/
    public static final int DMO_PHONE = 2;

    /** 公网 **/
    public static final int PUB_PHONE = 8;

    // 定义按键广播
    public static final String ACTION_NUMBER_KEY_PRESSED = "lte.trunk.action.NUMBER_KEY_PRESSED";

    /**
     * 
     *@param context
     *@param callName: 任务抬头
     *@param callInfo: 任务内容
     *@param iconid: 任务图标
     *@param state: 任务状态
     *@param callId: 任务ID
     *@param className: 需要启动的Activity全路径
     *@param startTime:任务开始时间
     *@param pIntent:点击任务时触发的PendingIntent
     */
    public static void updateOngoingTask(Context context, String callName, String callInfo, int iconid, int state,
        int callId, String className, long startTime, PendingIntent pIntent) {
        // Every step below is skipped on non-TD devices, so callers there get neither an error nor
        // a broadcast.
        if (DeviceInfo.isTDTerminal()) {
            // Only callName passes through LogUtils.toSafeText before logging; the other fields
            // are logged as given.
            MyLog.i(TAG, "updateOngoingTask callName=" + LogUtils.toSafeText(callName) + ",callInfo=" + callInfo + ",iconid="
                + iconid + ",state=" + state + ",callId=" + callId + ",className=" + className + ",startTime="
                + startTime);
            Intent mStartCurrTaskIntent = new Intent();
            mStartCurrTaskIntent.setAction("lte.trunk.action.UPDATE_ONGOING_TASK");
            mStartCurrTaskIntent.putExtra("callName", callName);
            mStartCurrTaskIntent.putExtra("callInfo", callInfo);
            mStartCurrTaskIntent.putExtra("callImgRes", iconid);
            mStartCurrTaskIntent.putExtra("callState", state);
            mStartCurrTaskIntent.putExtra("callId", callId);
            // The package is read from RuntimeEnv.myPackageName rather than taken from a
            // parameter, so callers cannot name another package.
            mStartCurrTaskIntent.putExtra("packageName", RuntimeEnv.myPackageName);
            mStartCurrTaskIntent.putExtra("className", className);
            mStartCurrTaskIntent.putExtra("startTime", startTime);
            // The PendingIntent travels as a Parcelable extra, so the receiver gets the object it
            // needs to fire when the task is clicked.
            mStartCurrTaskIntent.putExtra("pendingIntent", pIntent);
            // Sending with a permission string limits delivery to receivers that hold
            // lte.trunk.permission.RECEIVER_UPDATE_ONGOING_TASK.
            context.sendBroadcast(mStartCurrTaskIntent, "lte.trunk.permission.RECEIVER_UPDATE_ONGOING_TASK");
            MyLog.i(TAG, "send OngoingTask broadcast:lte.trunk.action.UPDATE_ONGOING_TASK");
        }
    }

    public static final class Phone {
        public static final int TYPE_TD_WORK = 101;

        public static final int TYPE_TD_OTHER = 102;

        public static final int TYPE_TD_CUSTOM = 103;
    }

    /**
     * 获取终端模式，非TD终端时返回PUB_PHONE
     * 
     * @return
     */
    public static int getRadioMode() {
        // On a TD terminal the value is whatever RadioModeManager reports, passed back with no
        // mapping to TMO_PHONE or DMO_PHONE.
        int mode = PUB_PHONE;
        if (DeviceInfo.isTDTerminal()) {
            mode = lte.trunk.terminal.radiomode.RadioModeManager.getInstance().getRadioMode();
        }
        return mode;
    }

    /**
     * 发送未接来电更新广播，类型4会转换为5
     * 
     * @param context
     * @param callType
     */
    public static void updateMissedCall(Context context, int callType) {
        if (DeviceInfo.isTDTerminal()) {
            Intent intent = new Intent("lte.trunk.action.UPDATE_MISSED_CALL");
            // Only the exact value 4 is rewritten; any other value, for example
            // CallLog.PTP_MISSED_TYPE 103, is forwarded unchanged as CallLogType.
            if (4 == callType) {
                MyLog.i(TAG, "change callType from 4 to 5");
                intent.putExtra("CallLogType", 5);
            } else {
                intent.putExtra("CallLogType", callType);
            }
            context.sendBroadcast(intent, "lte.trunk.permission.RECEIVER_UPDATE_MISSED_CALL");
            MyLog.i(TAG, "send MissedCall broadcast:lte.trunk.action.UPDATE_MISSED_CALL");
        }
    }
    
    
    public static final class CallLog{
        /**
         * PTP呼入通话类别
         */
        public static final int PTP_INCOMING_TYPE = 101;

        /**
         * PTP呼出通话类别
         */
        public static final int PTP_OUTGOING_TYPE = 102;

        /**
         * PTP未接来电通话类别
         */
        public static final int PTP_MISSED_TYPE = 103;

        /**
         * 视频呼叫的呼入类型
         */
        public static final int VIDEO_CALL_INCOMING_TYPE = 104;

        /**
         * 视频呼叫的呼出类型
         */
        public static final int VIDEO_CALL_OUTGOING_TYPE = 105;

        /**
         * 视频呼叫的未接来电类型
         */
        public static final int VIDEO_CALL_MISSED_TYPE = 106;

        /**
         * 视频监控的呼入类型
         */
        public static final int VIDEO_MONITOR_INCOMING_TYPE = 107;

        /**
         * 视频监控的呼出类型
         */
        public static final int VIDEO_MONITOR_OUTGOING_TYPE = 108;

        /**
         * 视频监控的未接来电类型
         */
        public static final int VIDEO_MONITOR_MISSED_TYPE = 109;

        /**
         * 视频上报的呼入类型
         */
        public static final int VIDEO_UPLOAD_INCOMING_TYPE = 110;

        /**
         * 视频上报的呼出类型
         */
        public static final int VIDEO_UPLOAD_OUTGOING_TYPE = 111;

        /**
         * 视频上报的未接来电
         */
        public static final int VIDEO_UPLOAD_MISSED_TYPE = 112;
    }
    
    
    
    
    /**
     * Typed as Object and built on the first TD call that has a non-null context. It is never
     * reset here, so later context arguments are ignored once it exists.
     */
    private static Object mLocationManagerEx;

    /**
     * 修改GPS状态
     * 
     * @param isOpen
     */
    public static synchronized void changeLocationState(Context context, boolean isOpen) {
        // This log runs before the TD check, so it also appears on devices where nothing is
        // changed.
        MyLog.i(TAG, "changeLocationState:" + isOpen);
        if (DeviceInfo.isTDTerminal()) {
            try {
                // The context is only needed for the first construction. A null context on that
                // call returns early without touching GPS, but once the instance exists a null
                // context is accepted.
                if (mLocationManagerEx == null) {
                    if (context == null) {
                        MyLog.e(TAG, "changeLocationState fail,context is null");
                        return;
                    }
                    mLocationManagerEx = new LocationManagerEx(context);
                }
                // Both branches act on LocationManager.GPS_PROVIDER alone; other providers are
                // left as they are.
                if (isOpen) {
                    ((LocationManagerEx)mLocationManagerEx).enableProvider(LocationManager.GPS_PROVIDER);
                    MyLog.i(TAG, "enableProvider success!");
                } else {
                    ((LocationManagerEx)mLocationManagerEx).disableProvider(LocationManager.GPS_PROVIDER);
                    MyLog.i(TAG, "disableProvider success!");
                }
            } catch (Exception e) {
                MyLog.e(TAG, "changeLocationState exception", e);
            }
        }
    }
    
    /**
     * 判断系统日志上传开关状态
     * @param context
     * @return
     */
    public static boolean getSystemLogUploadLock(Context context) {
        // A missing context, an unset setting and an empty string all read as off.
        if (context == null) {
            return false;
        }
        String upload_switch = Settings.System
                .getString(context.getContentResolver(), system_upload_log_switch);

        if (TextUtils.isEmpty(upload_switch)) {
            return false;
        }
        // Only the value 1 counts as on, so "0" or "2" return false. A non-numeric string makes
        // Integer.parseInt throw NumberFormatException out of this method.
        if (Integer.parseInt(upload_switch) == SYSTEM_SWITCH_ON) {
            MyLog.i(TAG, "system_upload_log_switch is on");
            return true;
        } else {
            MyLog.i(TAG, "system_upload_log_switch is off");
            return false;
        }
    }
    /**
     * 获取系统service notification通知开关
     * 
     * @param context
     * @return 是否显示通知栏
     */
    public static boolean getSysServiceSwitch(Context context) {
        // The context must be non-null here. An unset setting reads as off, only 1 counts as on,
        // and a non-numeric value throws NumberFormatException from parseInt.
        String sysServiceSwitch = Settings.System.getString(context.getContentResolver(),
                system_service_notify_enabled);
        MyLog.i(TAG, "getSysServiceSwitch, sysServiceSwitch is " + sysServiceSwitch);
        if (sysServiceSwitch != null && Integer.parseInt(sysServiceSwitch) == 1) {
            return true;
        }
        return false;
    }
}

/*
 * Keeps a cached record of the video formats each camera offers, writes it to the data center
 * under fixed runtime keys, and announces changes with a broadcast. Incoming broadcasts and a
 * device-policy listener trigger updates, and most of these are queued as messages for a handler
 * on its own thread. Each update reads the cameras through the media service proxy, compares the
 * result with the last stored pair of capabilities, stores it, and then reports if needed. The
 * needReport flag links the update and report steps: an update clears it when nothing changed, and
 * a report clears it after sending. When the cameras cannot be read, an alarm sends the retry
 * broadcast again with a growing delay, unless enterprise policy has disabled the camera.
 */
package lte.trunk.tapp.video.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import lte.trunk.common.ability.TappAbility;
import lte.trunk.tapp.sdk.common.DeviceInfo;
import lte.trunk.tapp.sdk.common.RuntimeEnv;
import lte.trunk.tapp.sdk.common.VersionUtil;
import lte.trunk.tapp.sdk.dc.DataManager;
import lte.trunk.tapp.sdk.log.MyLog;
import lte.trunk.tapp.sdk.media.Format;
import lte.trunk.tapp.sdk.media.IProxyCamera;
import lte.trunk.tapp.sdk.media.MediaServiceProxy;
import lte.trunk.tapp.sdk.video.CapabilityManager;
import lte.trunk.terminal.devicemanager.DevicePolicyManager;
import lte.trunk.terminal.devicemanager.MdmStateChangeListener;

/**
 * Registered as its own receiver in init, so every action in the filter arrives in onReceive below
 * and is mostly turned into a handler message.
 */
public class CapabilityManagerImpl extends BroadcastReceiver {
    /**
     * Message codes handled by the handler built in init; the same code re-reads the cameras and
     * then reports.
     */
    private static final int MSG_UPDATE_CAPABILITY = 0;

    private static final int MSG_RETRY_CAPABILITY = 1;

    private static final int MSG_REPORT_CAPABILITY = 2;

    private static final int MSG_3 = 3;

    private static final int MSG_USB_CAMERA_CHANGED = 4;

    /**
     * Polled every 500 ms until a system property reads "1", then turned into a retry.
     */
    private static final int MSG_CHECK_CAMERA_INIT = 5;

    /**
     * Name of the string extra read from the external camera broadcast; its value is compared with
     * TD_CUSTOMIZE_VALUE to set the TD USB flag.
     */
    public static final String IS_TD_TYPE_KEY = "customize";

    /**
     * Number of growing backoff steps; once reached, setCapabilityTimer keeps reusing the last
     * (longest) delay.
     */
    private static final int MAX_RECONNECT_PERIOD_IDX = 8;

    /**
     * Multiplier in seconds for the retry alarm delay: RECONNECT_DELAY_FACTORS[i] * 1000 ms * 5,
     * so the steps run 5 s, 10 s, 20 s … 640 s.
     */
    private static final int CAMERA_INIT_CHECK_DELAY_FACTOR = 5;

    /**
     * Camera type ids as returned by getAllCameras; CameraCapability.setFormat stores 0 as back, 1
     * as front and every other id as extra.
     */
    private static final int BACK_CAMERA_TYPE = 0;

    private static final int FRONT_CAMERA_TYPE = 1;

    private static final int USB_CAMERA_TYPE = 2;

    private static final int CAMERA_TYPE_3 = 3;

    private static final int CAMERA_TYPE_4 = 4;

    private static final int CAMERA_TYPE_5 = 5;

    private static final String TAG = "CAPABILITY";

    public static final String TD_CUSTOMIZE_VALUE = "TD_Customize";

    /**
     * Volatile so the double-checked lock in getDefault sees a fully assigned reference.
     */
    private static volatile CapabilityManagerImpl sInstance = null;

    private static final String ACTION_RETRY_CAPABILITY = "lte.trunk.tapp.action.RETRY_CAPABILITY";

    private static final String ACTION_EXT_CAMERA = "lte.trunk.terminal.intent.action.extcamera";

    private static final String ACTION_EXT_CAMERA_CAPABILITY_REPORT =
            "lte.trunk.terminal.intent.action.extcamera.capability.report";

    /**
     * Fallback formats used when a permitted USB camera returns no format list.
     */
    private static final String DEFAULT_USB_CAMERA_FORMAT = "/CIF/D1/720P/";

    private static final String DEFAULT_USB_CAMERA_FORMAT_WITH_RESO =
            "/CIF(352*288)/D1(640*480)/720P(1280*720)/";

    private static final String ACTION_BACK_VPSWITCH_END =
            "com.android.server.back_vpswitch_end";

    private static final String MANUFACTURER_HUAWEI = "HUAWEI";

    private static final String MODEL_MHA = "MHA";

    /**
     * Ranks known resolution names from small to large; sortFormat orders tokens by descending
     * rank and names not listed get rank 0.
     */
    private static final HashMap<String, Integer> RESOLUTION_RANKS = new HashMap<>();

    private static final int[] RECONNECT_DELAY_FACTORS = {1, 2, 4, 8, 16, 32, 64, 128};

    private static final String FRONT_CAMERA_FORMAT_KEY =
            DataManager.getUriFor("runtime", "FRONT_CAMERA_FORMAT");

    private static final String BACK_CAMERA_FORMAT_KEY =
            DataManager.getUriFor("runtime", "BACK_CAMERA_FORMAT");

    private static final String EXTRA_CAMERA_FORMAT_KEY =
            DataManager.getUriFor("runtime", "EXTRA_CAMERA_FORMAT");

    private static final String AMBA_CAMERA_FORMAT_KEY =
            DataManager.getUriFor("runtime", "AMBA_CAMERA_FORMAT");

    private static final String FRONT_CAMERA_FORMAT_WITH_RESO_KEY =
            DataManager.getUriFor("runtime", "FRONT_CAMERA_FORMAT_WITH_RESO");

    private static final String BACK_CAMERA_FORMAT_WITH_RESO_KEY =
            DataManager.getUriFor("runtime", "BACK_CAMERA_FORMAT_WITH_RESO");

    private static final String EXTRA_CAMERA_FORMAT_WITH_RESO_KEY =
            DataManager.getUriFor("runtime", "EXTRA_CAMERA_FORMAT_WITH_RESO");

    static {
        RESOLUTION_RANKS.put("QCIF", 1);
        RESOLUTION_RANKS.put("CIF", 2);
        RESOLUTION_RANKS.put("D1", 3);
        RESOLUTION_RANKS.put("720P", 4);
        RESOLUTION_RANKS.put("1080P", 5);
    }

    /**
     * Starts true so the first successful update is reported; set back to true by retries, USB
     * changes, explicit report requests and policy changes.
     */
    private boolean needReport = true;

    private int retryCount = 10;

    private int reconnectPeriodIdx = 0;

    /**
     * Last stored plain capability; null until the first update, so the first successful read
     * never equals it and is always treated as changed.
     */
    private CameraCapability capability = null;

    /**
     * Same as capability but with resolution sizes in the strings; the two are always replaced
     * together.
     */
    private CameraCapability capabilityWithReso = null;

    private AlarmManager alarmManager;

    private DataManager dataManager;

    private HandlerThread handlerThread;

    private Handler mHandler;

    private boolean isTdUsbCamera; // 标识是否为TD的Usb camera

    /**
     * Double-checked lock: sInstance is assigned before init runs, so getDefault calls made inside
     * init return this same instance without recursing.
     */
    public static CapabilityManagerImpl getDefault() {
        if (sInstance == null) {
            synchronized (CapabilityManagerImpl.class) {
                if (sInstance == null) {
                    sInstance = new CapabilityManagerImpl();
                    sInstance.init();
                }
            }
        }

        return sInstance;
    }

    /**
     * Runs once per process; if the context, alarm manager or data manager is missing it returns
     * early, leaving mHandler null so later sendMessage calls are only logged and dropped.
     */
    private void init() {
        MyLog.i(TAG, "CapabilityManager init");
        final Context mContext = RuntimeEnv.appContext;
        if (mContext == null) {
            MyLog.e(TAG, "CapabilityManager init fail, RuntimeEnv.appContext is null");
            return;
        }
        alarmManager = (AlarmManager) mContext.getApplicationContext().
                getSystemService(Context.ALARM_SERVICE);
        if (alarmManager == null) {
            MyLog.e(TAG, "CapabilityManager init fail, mAlarmManager is null");
            return;
        }
        dataManager = DataManager.getDefaultManager();
        if (dataManager == null) {
            MyLog.e(TAG, "CapabilityManager init fail, mDataManager is null");
            return;
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction("lte.trunk.tapp.action.DATA_CENTER_AVAILABLE");
        filter.addAction(ACTION_RETRY_CAPABILITY);
        filter.addAction("lte.trunk.tapp.action.REPORT_CAPABILITY");
        filter.addAction(ACTION_EXT_CAMERA);
        filter.addAction(ACTION_BACK_VPSWITCH_END);
        filter.addAction(ACTION_EXT_CAMERA_CAPABILITY_REPORT);
        // Only senders holding the named permission can deliver these actions to this receiver.
        mContext.registerReceiver(this, filter,
                "lte.trunk.permission.SEND_TAPP_BROADCAST", null);

        // All message handling is serialised on this single thread, so updates queued through
        // messages never overlap with each other.
        if (handlerThread == null) {
            handlerThread = new HandlerThread("capability-thread");
            handlerThread.start();
        }
        if (mHandler == null){
            mHandler = new Handler(handlerThread.getLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    MyLog.d(TAG, "handleMessage,msg="+msg);
                    switch (msg.what){
                        case MSG_UPDATE_CAPABILITY:
                            updateCapability2();
                            reportCapability2();
                            break;
                        // Forces needReport on before updating; the update can still clear it
                        // again if the freshly read capability equals the stored one.
                        case MSG_RETRY_CAPABILITY:
                            needReport = true;
                            updateCapability2();
                            reportCapability2();
                            break;
                        case MSG_REPORT_CAPABILITY:
                            reportCapability2();
                            break;
                        case MSG_USB_CAMERA_CHANGED:
                            MyLog.d(TAG, "handleMessage,msg = USB_CAMERA_CHANGED");
                            needReport = true;
                            updateCapability2();
                            reportCapability2();
                            break;
                        case MSG_CHECK_CAMERA_INIT:
                            final String STARTED = "1";
                            // The camera is treated as ready only when this property is exactly
                            // "1"; an empty result from getSystemProperty counts as not ready and
                            // re-queues the check.
                            String isHwMate9camcfgsvrStarted =
                                    getSystemProperty("service.hwcamcfgsvr.delay");
                            if (!STARTED.equals(isHwMate9camcfgsvrStarted)) {
                                MyLog.i(TAG, "the camera init is not finish");
                                CapabilityManagerImpl.getDefault().
                                        sendDelayedMessage(MSG_CHECK_CAMERA_INIT, 500);
                            } else {
                                MyLog.i(TAG, "Build.MODEL : " + Build.MODEL
                                        + ", Build.MANUFACTURER : " + Build.MANUFACTURER);
                                MyLog.i(TAG, "the camera init is finished, start to update "
                                        + "capability");
                                CapabilityManagerImpl.getDefault().sendMessage(MSG_RETRY_CAPABILITY);
                            }
                            break;
                        default:
                    }
                }
            };
        }

        // Data center already up at start: update right away instead of waiting for the
        // DATA_CENTER_AVAILABLE broadcast.
        if (DataManager.getDefaultManager().isAvailable()){
            getDefault().sendMessage(MSG_UPDATE_CAPABILITY);
        }

        // On TD terminals, a change in the device-policy camera state triggers a full update and
        // report through updateCameraCapability.
        if (DeviceInfo.isTDTerminal()) {
            boolean isInternalCameraDisable = DevicePolicyManager.getInstance().getInternalCameraDisabled(null);
            MyLog.i(TAG, "Camera ability now is disable:" + isInternalCameraDisable);
            DevicePolicyManager.getInstance().registerMdmStateChangeListener(new MdmStateChangeListener() {
                public void onStateChanged_camera(boolean disabled) {
                    MyLog.i(TAG, "onStateChanged_camera,disable:" + disabled);
                    updateCameraCapability();
                }
            }, -1);
        }
    }

    /**
     * Unregisters the receiver and stops the handler thread; messages still queued are then no
     * longer processed.
     */
    public void destory() {
        final Context mContext = RuntimeEnv.appContext;
        mContext.unregisterReceiver(this);
        handlerThread.quit();
    }

    /**
     * Runs update and report directly on the caller's thread, not through the handler, with
     * needReport forced on first.
     */
    public void updateCameraCapability(){
        needReport = true;
        updateCapability2();
        reportCapability2();
    }

    /**
     * A message already queued is only logged; the new one is still queued, so the work can run
     * twice.
     */
    private void sendMessage(int msg) {
        if (mHandler == null) {
            MyLog.e(TAG, "sendMessage fail, mHandler is null");
            return;
        }

        if (mHandler.hasMessages(msg)) {
            MyLog.w(TAG, "message is already exist!msg=" + msg);
        }
        mHandler.sendMessage(mHandler.obtainMessage(msg));
    }

    private void sendDelayedMessage(int msg, long delayTime){
        if (mHandler == null){
            MyLog.e(TAG, "sendMessageDelay fail, mHandler is null");
            return;
        }

        if (mHandler.hasMessages(msg)){
            MyLog.w(TAG, "message delay is already exist!msg=" + msg);
        }
        mHandler.sendMessageDelayed(mHandler.obtainMessage(msg), delayTime);
    }

    /**
     * Cancels any pending retry alarm first, so at most one retry is ever scheduled, then reads
     * the cameras. A failed read schedules the next retry and resets both stored capabilities to
     * empty ones. A successful read is stored only if it differs, and in that case the backoff
     * index resets to 0. The data-center write runs in every branch.
     */
    private void updateCapability2() {
        MyLog.i(TAG, "updateCapability()");
        setCapabilityTimer(false);
        List<CameraCapability> list = getCapability2();
        if (null == list) {
            MyLog.e(TAG, "getCapability fail,may be camera is in using,try again after 10 second!");
            //开启计时器准备下一次更新能力
            if (TappAbility.isEnterpriseTerminal()) {
                boolean isDisable = DevicePolicyManager.getInstance().getInternalCameraDisabled(null);
                if (isDisable) {
                    MyLog.e(TAG, "Camera ability is disabled by TD Platform");
                    setCapabilityTimer(false);
                } else {
                    setCapabilityTimer(true);
                }
            } else {
                setCapabilityTimer(true);
            }
            // 清空能力
            capability = new CameraCapability();
            capabilityWithReso = new CameraCapability();
        } else {
            CameraCapability reportCap = list.get(0);
            CameraCapability reportCapWithReso = list.get(1);
            // 判断能力是否有变化，无变化就不用上报
            if (null == reportCap || null == reportCapWithReso) {
                MyLog.e(TAG, "getCapability fail,may be camera is in using,try again after "
                        + "10 second!");
                setCapabilityTimer(true);
                // 清空能力
                capability = new CameraCapability();
                capabilityWithReso = new CameraCapability();
            } else if (reportCap.equals(capability) && reportCapWithReso.equals(capabilityWithReso)) {
                MyLog.e(TAG, "the current ability is not changed, don't need report");
                needReport = false;
            } else {
                MyLog.e(TAG, "the current ability is changed, need report");
                // 不相等，记录下来
                capability = reportCap;
                capabilityWithReso = reportCapWithReso;
                reconnectPeriodIdx = 0;
            }
            MyLog.i(TAG, "getCapability success:" + capability);
        }
        //能力更新完后写到DC
        if (!writeCapabilityToDc()
                || !writeCapabilityWithResoToDc()) {
            MyLog.e(TAG, "write capability to dc fail!");
        }
    }

    /**
     * With isSchedule true, arms a one-shot wakeup alarm that sends ACTION_RETRY_CAPABILITY; false
     * cancels it. Both paths build the same PendingIntent, which is what lets cancel match the one
     * that was set.
     */
    private void setCapabilityTimer(boolean isSchedule) {
        final Context mContext = RuntimeEnv.appContext;
        Intent intent = new Intent(ACTION_RETRY_CAPABILITY);
        PendingIntent pintent =
                PendingIntent.getBroadcast(mContext, 0, intent, 0);
        if (isSchedule) {
            // 启动定时器
            if (reconnectPeriodIdx < MAX_RECONNECT_PERIOD_IDX) {
                alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                        SystemClock.elapsedRealtime() + RECONNECT_DELAY_FACTORS[reconnectPeriodIdx]
                                * 1000L * CAMERA_INIT_CHECK_DELAY_FACTOR, pintent);
                reconnectPeriodIdx++;
                MyLog.i(TAG, "start capability timer ! and mReconnectPeriodIdx = " + reconnectPeriodIdx);
            } else {
                // Index already at 8: repeat the longest delay, RECONNECT_DELAY_FACTORS[7],
                // without moving the index further.
                alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                        SystemClock.elapsedRealtime() + RECONNECT_DELAY_FACTORS[reconnectPeriodIdx - 1]
                                * 1000L * CAMERA_INIT_CHECK_DELAY_FACTOR, pintent);
            }
        } else {
            alarmManager.cancel(pintent);
            MyLog.i(TAG, "cancel capability timer!");
        }
    }

    /**
     * Returns null when the camera capability cannot be initialised; otherwise it returns a
     * two-element list, index 0 with plain format strings and index 1 with resolution strings. A
     * null camera list gives two empty capabilities rather than null.
     */
    private List<CameraCapability> getCapability2() {
        MyLog.i(TAG, "getCapability()");
        MediaServiceProxy mediaServiceProxy =
                new MediaServiceProxy(RuntimeEnv.appContext, null);
        IProxyCamera proxyCamera = mediaServiceProxy.getProxyCamera();
        boolean isInited = proxyCamera.initCameraCapability();
        MyLog.i(TAG, "getCapability, isInited:" + isInited);
        if (!isInited) {
            return null;
        }
        List<Integer> cameraList = proxyCamera.getAllCameras();
        // 找不到相机时返回空能力
        if (cameraList == null) {
            MyLog.i(TAG, "the cameralist is null, return empty capability");
            CameraCapability cap = new CameraCapability();
            CameraCapability capWithResolution = new CameraCapability();
            List<CameraCapability> list = new ArrayList<>();
            list.add(cap);
            list.add(capWithResolution);
            return list;
        } else {
            CameraCapability cap = new CameraCapability();
            CameraCapability capWithResolution = new CameraCapability();
            // Types other than 0 and 1 all map to the extra slot, so with several such cameras the
            // one listed last decides extraCameraFmt.
            for (Integer type : cameraList) {
                String reportfmt = null;
                String reportfmtWithResolution = null;
                List<Format> fmt = proxyCamera.getCameraCapability(type);
                if (fmt != null) {
                    // Non-USB cameras are always reported; the USB camera (type 2) only when
                    // hasTdUsbCameraPermission allows it, otherwise its slot gets null.
                    if(type != USB_CAMERA_TYPE){
                        MyLog.i(TAG, "set camera report format, type：" + type);
                        reportfmt = CapabilityManager.formats2String(fmt);
                        reportfmtWithResolution = CapabilityManager.formats2StringWithResolution(fmt);
                    }else if(hasTdUsbCameraPermission()){
                        MyLog.i(TAG, "set usb camera report format, type：" + type);
                        reportfmt = CapabilityManager.formats2String(fmt);
                        reportfmtWithResolution = CapabilityManager.formats2StringWithResolution(fmt);
                    }else{
                        MyLog.i(TAG, "the camera is not TD，no permission, ignore report format, type：" + type);
                    }
                }else{
                    MyLog.e(TAG, "capability getSupportFmt is null");
                    MyLog.e(TAG, "isUSBCameraOn():" + hasTdUsbCameraPermission() + ";type:" + type);
                    // A permitted USB camera with no format list still gets the default formats,
                    // so it shows up as present.
                    if(hasTdUsbCameraPermission() && type == USB_CAMERA_TYPE){
                        MyLog.e(TAG, "USBCamera's capability is null , Give it a default value");
                        reportfmt = DEFAULT_USB_CAMERA_FORMAT;
                        reportfmtWithResolution = DEFAULT_USB_CAMERA_FORMAT_WITH_RESO;
                    }
                }
                MyLog.i(TAG, "capability of camera[" + type + "] is " + reportfmt + ";" +
                        reportfmtWithResolution);
                // Written even when the strings are null, which clears that slot in the new
                // capability.
                cap.setFormat(type,reportfmt);
                capWithResolution.setFormat(type,reportfmtWithResolution);
            }

            List<CameraCapability> list = new ArrayList<CameraCapability>();
            list.add(cap);
            list.add(capWithResolution);

            return list;
        }
    }

    /**
     * 不是所有usb camera都可被上报能力
     * @return  是否具有上报usb相机能力的权限
     */
    private boolean hasTdUsbCameraPermission(){
        // Queries the camera list again on each call; it is true only when the list contains type
        // 2 and either the TD flag from the external camera broadcast is set or VideoEngine grants
        // the extra-device check.
        MediaServiceProxy mediaServiceProxy = new MediaServiceProxy(RuntimeEnv.appContext,null);
        IProxyCamera proxyCamera = mediaServiceProxy.getProxyCamera();
        List<Integer> cameraList = proxyCamera.getAllCameras();
        if (cameraList == null){
            MyLog.i(TAG, "CameraList is null");
            return false;
        }else{
            if(cameraList.contains(2)){
                MyLog.i(TAG, "CameraList contains USB_CAMERA");
                if(isTDUSBCamera()){
                    MyLog.i(TAG, "this is a TD USB Camera");
                    return true;
                }else{
                    if (VideoEngine.getInstance().checkExtraDevicePermission(1)){
                        MyLog.i(TAG, " this is not a TD USB Camera,has permission");
                        return true;
                    }else{
                        MyLog.i(TAG, " this is not a TD USB Camera and not permission");
                    }
                }
            }else{
                MyLog.i(TAG, "CameraList doesn't contain USB_CAMERA");
            }
        }
        return false;
    }

    /**
     * Skips sending while needReport is false. It returns false and keeps needReport set when no
     * EApp version is known, so a later call tries again. It sends only an action broadcast with
     * no extras.
     */
    private boolean reportCapability2() {
        MyLog.d(TAG, "reportCapability()");
        final Context mContext = RuntimeEnv.appContext;

        if (!needReport) {
            MyLog.i(TAG, "capability has already report,no need to report again!");
            return true;
        }

        if(VersionUtil.getEAppVersion() == null){
            MyLog.e(TAG, "the eappVersion is null");
            return false;
        }else {
            MyLog.i(TAG, "eapp version is more than 3.0,report by option!");
            mContext.sendBroadcast(new Intent("lte.trunk.tapp.action.CAPABILITY_OPTION"),
                    "lte.trunk.permission.RECEIVE_TAPP_BROADCAST");
            MyLog.i(TAG, "reportCapability success:" + capability);
            needReport = false;
            return true;
        }
    }

    /**
     * Writes the plain capability with each format string sorted by descending resolution. The
     * back-camera key holds the USB (extra) format when USB reporting is allowed, otherwise the
     * real back camera's format; the extra key is always cleared and the AMBA key always gets a
     * fixed "/CIF/D1/".
     */
    private boolean writeCapabilityToDc() {
        if (capability == null) {
            MyLog.i(TAG, "mCapability is null");
            return false;
        }
        MyLog.i(TAG, "writeToDC, cap:" + capability);
        if (null == dataManager) {
            MyLog.e(TAG, "writeToDC fail, DataManager is null");
            return false;
        }
        // Each write is ANDed in, so one failure makes the whole result false while the remaining
        // writes still run.
        boolean ret = true;

        MyLog.i(TAG, "writeToDC frontCameraFmt: " + capability.frontCameraFmt);
        String frontFormat = sortFormat(capability.frontCameraFmt);
        ret &= dataManager.setString(FRONT_CAMERA_FORMAT_KEY, frontFormat);

        // No formats in any slot: the back key is cleared outright instead of running the
        // permission check.
        if (capability.frontCameraFmt == null && capability.backCameraFmt == null
                && capability.extraCameraFmt == null) {
            MyLog.i(TAG, "all cap is null, maybe TD630 terminal");
            ret &= dataManager.setString(BACK_CAMERA_FORMAT_KEY, null);
        } else {
            if(hasTdUsbCameraPermission()){
                MyLog.i(TAG, "writeToDC extraCameraFmt: " + capability.extraCameraFmt);
                String extraFormat =  sortFormat(capability.extraCameraFmt);
                ret &= dataManager.setString(BACK_CAMERA_FORMAT_KEY, extraFormat);
            } else {
                MyLog.i(TAG, "writeToDC backCameraFmt: " + capability.backCameraFmt);
                String backFormat = sortFormat(capability.backCameraFmt);
                ret &= dataManager.setString(BACK_CAMERA_FORMAT_KEY, backFormat);
            }
        }

        ret &= dataManager.setString(EXTRA_CAMERA_FORMAT_KEY, null);
        ret &= dataManager.setString(AMBA_CAMERA_FORMAT_KEY, "/CIF/D1/");
        return ret;
    }

    /**
     * Mirrors writeCapabilityToDc for the resolution strings, but writes them unsorted and leaves
     * the AMBA key alone.
     */
    private boolean writeCapabilityWithResoToDc() {
        if(capabilityWithReso == null){
            MyLog.i(TAG, "mCapbilityWithReso is null");
            return false;
        }

        MyLog.i(TAG, "writeToDCWithResolutioin, cap:" + capabilityWithReso);
        final DataManager dataManager = this.dataManager;
        if (null == dataManager){
            MyLog.e(TAG, "writeToDC fail, DataManager is null");
            return false;
        }
        boolean ret = true;
        ret &= dataManager.setString(FRONT_CAMERA_FORMAT_WITH_RESO_KEY,
                capabilityWithReso.frontCameraFmt);

        if (capabilityWithReso.frontCameraFmt == null
                && capabilityWithReso.backCameraFmt == null
                && capabilityWithReso.extraCameraFmt == null) {
            MyLog.i(TAG, "all cap is null, maybe TD630 terminal");
            ret &= dataManager.setString(BACK_CAMERA_FORMAT_WITH_RESO_KEY, null);
        } else {
            if(hasTdUsbCameraPermission()){
                ret &= dataManager.setString(BACK_CAMERA_FORMAT_WITH_RESO_KEY,
                        capabilityWithReso.extraCameraFmt);
            } else {
                ret &= dataManager.setString(BACK_CAMERA_FORMAT_WITH_RESO_KEY,
                        capabilityWithReso.backCameraFmt);
            }
        }

        ret &= dataManager.setString(EXTRA_CAMERA_FORMAT_WITH_RESO_KEY, null);
        return ret;
    }

    @Override
    public void onReceive(Context context, final Intent intent) {
        MyLog.i(TAG, " Receive broadcast :" + intent.getAction());
        // Actions are matched in order and only the first match runs; unmatched actions are
        // ignored.
        if ("lte.trunk.tapp.action.DATA_CENTER_AVAILABLE".equals(intent.getAction())) {
            getDefault().sendMessage(MSG_UPDATE_CAPABILITY);
        } else if (ACTION_EXT_CAMERA.equals(intent.getAction())) {
            Bundle data = intent.getExtras();
            if (data != null) {
                // A missing status counts as "disconnected", so the TD flag is set only for a
                // connected camera whose extra equals TD_CUSTOMIZE_VALUE, ignoring case.
                String status = data.getString("status", "disconnected");
                MyLog.i(TAG, "CAPABILITY,status=" + status);
                boolean isTDType = false;
                String type = intent.getStringExtra(IS_TD_TYPE_KEY);
                //需要同时判断status和type的值
                if (!status.equals("disconnected") && TD_CUSTOMIZE_VALUE.equalsIgnoreCase(type)) {
                    isTDType = true;
                }
                setIsTDUSBCamera(isTDType);
            } else {
                MyLog.i(TAG, " Receive broadcast ACTION_EXT_CAMERA_INTENT:intent getExtras is null");
            }
            getDefault().sendMessage(MSG_USB_CAMERA_CHANGED);
        } else if (ACTION_RETRY_CAPABILITY.equals(intent.getAction())) {
            getDefault().sendMessage(MSG_RETRY_CAPABILITY);
        } else if ("lte.trunk.tapp.action.REPORT_CAPABILITY".equals(intent.getAction())) {
            // Updates directly on the receiver's thread, then forces needReport so the queued
            // report is sent even when the update found no change.
            updateCapability2();
            getDefault().needReport = true;
            getDefault().sendMessage(MSG_REPORT_CAPABILITY);
        } else if (ACTION_BACK_VPSWITCH_END.equals(intent.getAction())) {
            // Only matching devices start polling for camera readiness after this broadcast; on
            // others it is ignored.
            if (MANUFACTURER_HUAWEI.equalsIgnoreCase(Build.MANUFACTURER)
                    && Build.MODEL.contains(MODEL_MHA)) {
                getDefault().sendDelayedMessage(MSG_CHECK_CAMERA_INIT, 500);
            }
        } else if(ACTION_EXT_CAMERA_CAPABILITY_REPORT.equals(intent.getAction())) {
            MyLog.i(TAG, " Receive broadcast ACTION_EXT_CAMERA_CAPABILITY_REPORT_INTENT");
            getDefault().sendMessage(MSG_USB_CAMERA_CHANGED);
        }
    }

    /**
     * Reads an Android system property through reflection; any of the caught exceptions leaves the
     * result as an empty string.
     */
    private String getSystemProperty(String key) {
        String value = "";
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method method = c.getMethod("get", String.class);
            value = (String) method.invoke(c, key);
        } catch (ClassNotFoundException e1) {
            MyLog.e(TAG, "catch getSystemProperties ClassNotFoundException");
            e1.printStackTrace();
        } catch (NoSuchMethodException e2) {
            MyLog.e(TAG, "catch getSystemProperties NoSuchMethodException");
            e2.printStackTrace();
        } catch (IllegalAccessException e3) {
            MyLog.e(TAG, "catch getSystemProperties IllegalAccessException");
            e3.printStackTrace();
        } catch (IllegalArgumentException e4) {
            MyLog.e(TAG, "catch getSystemProperties IllegalArgumentException");
            e4.printStackTrace();
        } catch (InvocationTargetException e5) {
            MyLog.e(TAG, "catch getSystemProperties InvocationTargetException");
            e5.printStackTrace();
        }
        return value;
    }

    /**
     * Strips one leading and one trailing slash, splits on "/", bubble-sorts by descending rank
     * and rejoins. Example: "/CIF/720P/QCIF/" becomes [CIF, 720P, QCIF], then [720P, CIF, QCIF],
     * then "/720P/CIF/QCIF/". Null or empty input returns null.
     */
    private String sortFormat(String initialFormat) {

        if (TextUtils.isEmpty(initialFormat)) {
            MyLog.i(TAG, "sortInitialFormat initialFormat error");
            return null;
        }

        if (initialFormat.startsWith("/")) {
            initialFormat = initialFormat.substring(1);
        }
        if (initialFormat.endsWith("/")) {
            initialFormat = initialFormat.substring(0, initialFormat.length() - 1);
        }

        String[] format = initialFormat.split("/");
        if (format.length <= 0) {
            MyLog.i(TAG, "sortInitialFormat fail");
            return initialFormat;
        }
        int length = format.length;
        for (int i = 0; i < length; i++) {
            // Swaps only on a strictly lower rank, so tokens of equal rank, such as several
            // unknown names at rank 0, keep their original order.
            for (int j = 0; j < length - i - 1; j++) {
                if (getFormatRank(format[j]) < getFormatRank(format[j + 1])) {
                    String tmp = format[j];
                    format[j] = format[j + 1];
                    format[j + 1] = tmp;
                }
            }
        }
        String sortFormat = joinFormats(format);
        MyLog.i(TAG, "sortInitialFormat sortFormat: " + sortFormat);
        return sortFormat;
    }

    /**
     * Wraps every element in slashes, for example [D1, CIF] gives "/D1/CIF/"; a null or empty
     * array gives null.
     */
    private String joinFormats(String[] formatArray) {

        if (formatArray == null || formatArray.length <= 0) {
            MyLog.i(TAG, "convertArrayToFormat formatArray error");
            return null;
        } else {
            StringBuffer sb = new StringBuffer();
            sb.append("/");
            for (int i = 0; i < formatArray.length; i++) {
                sb.append(formatArray[i]);
                sb.append("/");
            }
            return sb.toString();
        }
    }

    /**
     * Unknown names, including null, rank 0 and so sort after every known resolution.
     */
    private int getFormatRank(String foramt) {
        int rank = 0;
        if (RESOLUTION_RANKS.containsKey(foramt)) {
            rank = RESOLUTION_RANKS.get(foramt);
        }

        return rank;
    }

    /**
     * Set only by the external camera broadcast; read by hasTdUsbCameraPermission.
     */
    public boolean isTDUSBCamera() {
        MyLog.i(TAG, "isTDUSBCamera : " + isTdUsbCamera);
        return isTdUsbCamera;
    }

    public void setIsTDUSBCamera(boolean value) {
        isTdUsbCamera = value;
        MyLog.i(TAG, "setTDUSBCamera is " + value);
    }

    /**
     * One format string per slot: back, front, and a shared extra slot for all other camera types;
     * any slot may be null.
     */
    private static class CameraCapability {
        public String backCameraFmt;

        public String frontCameraFmt;

        public String extraCameraFmt;

        public void setFormat(int cameraType, String fmt) {
            switch (cameraType) {
                case BACK_CAMERA_TYPE:
                    backCameraFmt = fmt;
                    break;
                case FRONT_CAMERA_TYPE:
                    frontCameraFmt = fmt;
                    break;
                default:
                    extraCameraFmt = fmt;
                    break;
            }
        }

        @Override
        public boolean equals(Object o) {
            CameraCapability capability = (CameraCapability) o;
            return (o != null)
                    && TextUtils.equals(backCameraFmt, capability.backCameraFmt)
                    && TextUtils.equals(frontCameraFmt, capability.frontCameraFmt)
                    && TextUtils.equals(extraCameraFmt, capability.extraCameraFmt);
        }

        @Override
        public int hashCode() {
            // Combines the same three slots as equals with the usual 31-multiplier scheme, so
            // equal objects get equal hashes.
            int result = 1;
            String backFmt = this.backCameraFmt;
            int result1 = result * 31
                    + (backFmt == null ? 0 : backFmt.hashCode());
            String frontFmt = this.frontCameraFmt;
            int result2 = result1 * 31
                    + (frontFmt == null ? 0 : frontFmt.hashCode());
            String extraFmt = this.extraCameraFmt;
            int result3 = result2 * 31
                    + (extraFmt != null ? extraFmt.hashCode() : 0);
            return result3;
        }

        @Override
        public String toString() {
            StringBuffer sb = new StringBuffer();
            sb.append("backCameraFmt=");
            sb.append(backCameraFmt);
            sb.append(",frontCameraFmt=");
            sb.append(frontCameraFmt);
            sb.append(",extraCameraFmt=");
            sb.append(extraCameraFmt);
            return sb.toString();
        }
    }
}

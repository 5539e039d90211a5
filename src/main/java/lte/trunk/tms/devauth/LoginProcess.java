/*
 * Drives device login and push-connection recovery by turning system and platform broadcasts,
 * alarms and a settings observer into messages for one handler that runs on a private
 * HandlerThread. The constructor creates that thread and handler, builds the PushProxy and
 * DeviceLogin helpers (plus TDDeviceLogin on TD terminals) around it, and registers the broadcast
 * receivers. Login requests go through startScheduleDevLogin. It needs a network and both
 * readiness flags, and otherwise polls by re-posting the connect event. Failed logins retry
 * through an elapsed-realtime alarm whose delay grows with mReLoginCount, and a second alarm
 * bounds how long push setup may take. onDestroy stops the thread and unregisters the main and
 * bind-mobile receivers.
 */
package lte.trunk.tms.devauth;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.TextUtils;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;

import lte.trunk.tapp.platform.NetworkUtil;
import lte.trunk.tms.api.TMSCore;
import lte.trunk.tms.api.log.MyLog;
import lte.trunk.tms.api.sm.SMManager;
import lte.trunk.tms.common.utils.DataStoreUtils;
import lte.trunk.tms.common.utils.DeviceHelper;
import lte.trunk.tms.common.utils.NetHelper;
import lte.trunk.tms.common.utils.SensitiveInfo;

/**
 * 终端登录逻辑处理 包括启动/停止PushService、终端登录
 */
public class LoginProcess
{
    /**
     * Message codes for LoginProcessHandler. The receivers, alarms and timers in this class post
     * them to mHandler, and the same handler is also handed to PushProxy, DeviceLogin and
     * TDDeviceLogin.
     */
    public static final int EVENT_DC_READY = 1;

    public static final int EVENT_SHUTDOWN = 2;

    public static final int EVENT_START_SMOOTH_STOREDATA = 3;

    public static final int EVENT_DONE_SMOOTH_STOREDATA = 4;

    public static final int EVENT_NOTIFY_RELOGIN = 5;

    public static final int EVENT_PUSH_AVAILABLE = 6;

    public static final int EVENT_PUSH_UNAVAILABLE = 7;

    public static final int EVENT_DEVAASTOKEN_OVERDUE = 8;

    public static final int EVENT_START_DEVICE_LOGIN = 10;

    public static final int EVENT_DONE_DEVICE_LOGIN = 11;

    public static final int EVENT_DEVLOGIN_TIMEOUT = 12;

    public static final int EVENT_BOOT_COMPLETED = 13;

    public static final int EVENT_CONNECT_NETWORK = 14;

    public static final int EVENT_DISCONNECT_NETWORK = 15;

    public static final int EVENT_REGISTER_SMPUSH = 16;

    public static final int EVENT_PUSH_SETUP_TIMEOUT = 17;

    // 推送后台获取推送token为null
    public static final int EVENT_PUSHTOKEN_NULL = 18;

    public static final int EVENT_KICKOUT_USER_RECV = 19;

    public static final int EVENT_START_PUSH_TIMER = 20;

    public static final int EVENT_PUSH_FORCE_RELOGIN = 21;

    public static final int EVENT_PUSH_RESTARTED = 22;
    
    /**
     * Action of the alarm broadcast that fires when push setup has not reported available within
     * 20 seconds. scheduleRetrySetupPush and cancelRetrySetupPush build identical PendingIntents
     * from it, so the cancel finds the alarm.
     */
    private static final String ACTION_SETUP_PUSH_TIMEOUT = "lte.trunk.action.SETUP_PUSH_TIMEOUT";

    private Context mContext = null;

    private Handler mHandler = null;

    private HandlerThread mHandlerThread = null;

    /**
     * Main receiver for platform actions, kept in a field so onDestroy can unregister it.
     */
    private LoginProcessReceiver mLoginProcessReceiver = null;
    
    private BroadcastReceiver mBindMobileReceiver = null;

    private PushProxy mPushProxy = null;

    private DeviceLogin mDeviceLogin = null;

    private TDDeviceLogin mTdDeviceLogin = null;

    /**
     * Public and not assigned anywhere in this class. startScheduleDevLogin posts a login only
     * when this flag and mDcIsReady are both true.
     */
    public boolean mIsReady = false;

    /**
     * Becomes true once the data center is usable. That happens at once when TMSCore is present,
     * or from the handler after smoothing finishes or turns out not to be needed.
     */
    private boolean mDcIsReady = false;

    /**
     * Counts alarm-driven relogin attempts since the last reset. EVENT_NOTIFY_RELOGIN increments
     * it, and delRestartTimer and network loss set it back to zero. reLogin divides it by 20 to
     * pick a retry window.
     */
    private int mReLoginCount = 0;

    /**
     * Upper bounds, in seconds, of the successive retry windows, each double the last. The window
     * for index i runs from the previous entry (or from zero when i is 0) up to this entry.
     */
    private int[] reLoginPeriod = {30, 60, 120, 240, 480, 960, 1920, 3840};

    private AlarmManager mAlarmManager = null;
    
    /**
     * False until the first PUSH_SERVICE_STARTED broadcast, so that later broadcasts of the same
     * action can be treated as restarts.
     */
    private boolean mPushStarted = false;
    
    /**
     * Non-null only while a push setup timeout is pending. The timeout receiver and the
     * push-available branch both unregister it and clear this field.
     */
    private PushTimeoutReceiver mPushTimeoutReceiver;

    /**
     * Read once during field initialisation, which runs before the constructor body, so it is
     * already set when the constructor logs it.
     */
    private final int mRuntimeEnvType = TMSCore.getInstance()
            .getRuntimeEnvType();

    public LoginProcess(Context context)
    {
        MyLog.i("SM", "TMSCore runtype is " + mRuntimeEnvType);
        MyLog.i("SM",
                "Device manufacture is "
                        + SensitiveInfo.toSafeText(Build.MANUFACTURER));
        MyLog.i("SM",
                "Device MODE is " + SensitiveInfo.toSafeText(Build.MODEL));
        MyLog.i("SM",
                "Device IMEI is "
                        + SensitiveInfo.toSafeText(DeviceHelper
                                .getDeviceId(context)));
        MyLog.i("SM",
                "Device imsi is "
                        + SensitiveInfo.toSafeText(DeviceHelper
                                .getSubscriberId(context)));
        mContext = context;

        // The thread must be started before getLooper, which waits until the looper exists. Every
        // handler message, and so every state change made in handleMessage, runs on this thread.
        mHandlerThread = new HandlerThread("LoginProcessHandlerThread");
        mHandlerThread.start();
        mHandler = new LoginProcessHandler(mHandlerThread.getLooper());

        mAlarmManager = (AlarmManager) mContext
                .getSystemService(Context.ALARM_SERVICE);

        if (DeviceHelper.isTDTerminal())
        {
            // The helpers are created after mHandler, so each is built with the live handler.
            mTdDeviceLogin = new TDDeviceLogin(context, mHandler);
        }
        mPushProxy = new PushProxy(context, mHandler);
        mDeviceLogin = new DeviceLogin(context, mHandler, this, mPushProxy);

        // With TMSCore present the data center needs no waiting. Otherwise EVENT_DC_READY is
        // posted now if the framework data center is already up, or later when DEV_SERVICE_STARTED
        // arrives.
        if (TMSCore.getInstance().checkTMSCoreExist())
        {
            // 在TM中无数据中心
            mDcIsReady = true;
        }
        else
        {
            if (DataStoreUtils.isTAppFwkDcReady())
            {
                mHandler.sendEmptyMessageDelayed(EVENT_DC_READY, 50);
            }
        }

        mLoginProcessReceiver = new LoginProcessReceiver();
        IntentFilter filter = new IntentFilter(
                "lte.trunk.action.DEV_SERVICE_STARTED");
        filter.addAction(Intent.ACTION_SHUTDOWN);
        filter.addAction("lte.trunk.action.PUSH_SERVICE_AVAILABLE");
        filter.addAction("lte.trunk.action.PUSH_SERVICE_UNAVAILABLE");
        filter.addAction("lte.trunk.action.PUSH_SERVICE_STARTED");
        filter.addAction("lte.trunk.tapp.action.ACTION_RELOGIN");
        filter.addAction("lte.trunk.action.TOKEN_OVERDUE");
        filter.addAction("lte.trunk.action.DEV_DELAY_TOKEN_OVERDUE");
        filter.addAction("lte.trunk.action.REQUEST_SETUP_PUSH");
        if (DeviceHelper.isTDTerminal())
        {
            filter.addAction("lte.trunk.action.ACTION_SM_BOOT_COMPLETED");
        }
        // Because the receiver is registered with a permission, only senders holding
        // RECEIVE_TAPP_BROADCAST can deliver these actions. It runs on the main thread and mostly
        // forwards to mHandler.
        mContext.registerReceiver(mLoginProcessReceiver, filter,
                "lte.trunk.permission.RECEIVE_TAPP_BROADCAST", null);

        IntentFilter connectFilter = new IntentFilter();

        // TD terminals on KitKat listen for the immediate connectivity action, and all other
        // devices listen for the standard one. The receiver below accepts either name.
        if (DeviceHelper.isTDTerminal()
                && Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT)
        {
            connectFilter
                    .addAction("android.net.conn.CONNECTIVITY_CHANGE_IMMEDIATE");
        }
        else
        {
            connectFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        }
        mContext.registerReceiver(new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                String action = intent.getAction();
                MyLog.i("SM", "rsv action:" + action + "(" + intent
                        + ")");
                if ("android.net.conn.CONNECTIVITY_CHANGE"
                        .equalsIgnoreCase(action)
                        || "android.net.conn.CONNECTIVITY_CHANGE_IMMEDIATE"
                                .equalsIgnoreCase(action))
                {
                    // Connectivity is checked again instead of being read from the intent, so each
                    // broadcast becomes exactly one connect or disconnect event.
                    if (NetHelper.isNetworkConnected(mContext))
                    {
                        mHandler.sendEmptyMessage(EVENT_CONNECT_NETWORK);
                    }
                    else
                    {
                        mHandler.sendEmptyMessage(EVENT_DISCONNECT_NETWORK);
                    }
                }
            }

        }, connectFilter);

        if (DeviceHelper.isTDTerminal())
        {
            // 解锁广播
            IntentFilter unLockFilter = new IntentFilter(
                    "lte.trunk.terminal.mdmclient.action.MDM_DEVICE_UNLOCK");
            mContext.registerReceiver(new BroadcastReceiver()
            {
                @Override
                public void onReceive(Context context, Intent intent)
                {
                    String action = intent.getAction();
                    MyLog.i("SM", "rsv action:" + action + "("
                            + intent + ")");
                    if (NetHelper.isNetworkConnected(mContext))
                    {
                        // After an unlock with network, the existing push connection is dropped
                        // before an immediate login is requested.
                        mPushProxy.disconnectPushConnection();

                        startScheduleDevLogin("devUnlock", 0);
                    }
                }
            }, unLockFilter, "lte.trunk.permission.MDMCLIENT", null);

            IntentFilter triggerAsdkLogin = new IntentFilter(
                    "lte.trunk.action.ACTION_TRIGGER_LOGIN_AAC");
            mContext.registerReceiver(new BroadcastReceiver()
            {
                @Override
                public void onReceive(Context context, Intent intent)
                {
                    String action = intent.getAction();
                    MyLog.i("SM", "rsv action:" + action + "("
                            + intent + ")");
                    // The push disconnect is handled even without network. Only when the network
                    // is connected is the launch flag stored and a login scheduled 200 ms later.
                    mDeviceLogin.handlePushDisconnect();
                    if (NetHelper.isNetworkConnected(mContext))
                    {
                        setLaunchDevLogin(true);
                        startScheduleDevLogin("trigger", 200);
                    }
                }
            }, triggerAsdkLogin, "lte.trunk.permission.TRIGGERAACLOGIN", null);

            IntentFilter timeSyntFilter = new IntentFilter(
                    Intent.ACTION_TIME_CHANGED);
            mContext.registerReceiver(new BroadcastReceiver()
            {
                @Override
                public void onReceive(Context context, Intent intent)
                {
                    // After each time change, the clock year is checked and the result is fed into
                    // the diagnosis before it runs.
                    boolean isValid = getSystemTime();
                    TDDeviceLogin.getDiagnose().diagnoseCertTime(isValid);        //证书时间有效性
                    TDDeviceLogin.getDiagnose().excuteDiagnose(mContext);
                }
            }, timeSyntFilter);
        }

        if (DeviceHelper.isTDTerminal())
        {
            // The observer's new Handler() binds to the looper of the constructing thread, so the
            // constructor must run on a thread that has one. Each change of DEVICE_PROVISIONED
            // requests an immediate login.
            mContext.getContentResolver().registerContentObserver(
                    Settings.Global.getUriFor(Settings.Global.DEVICE_PROVISIONED),
                    true, new ContentObserver(new Handler())
                    {
                        @Override
                        public void onChange(boolean selfChange)
                        {
                            super.onChange(selfChange);
                            MyLog.i("SM",
                                    "DEVICE_PROVISIONED changed to: " + selfChange);
                            startScheduleDevLogin("DEVICE_PROVISIONED", 0);
                        }
                    });
        }

        IntentFilter filter2 = new IntentFilter("lte.trunk.action.ACTION_TRIGGER_DEV_LOGIN");
        mContext.registerReceiver(new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                String action = intent.getAction();
                MyLog.i("SM", "rsv action:" + action + "(" + intent + ")");
                // Works like the TD trigger above but does not set the launch flag, and it is
                // registered on every terminal type.
                mDeviceLogin.handlePushDisconnect();
                if (NetHelper.isNetworkConnected(mContext))
                {
                    startScheduleDevLogin("trigger", 200);
                }
            }
        }, filter2, "lte.trunk.permission.READ_USER_STATE", null);
        
        //监听手机上网的广播
        IntentFilter filterForBindMobile = new IntentFilter();
        filterForBindMobile.addAction("lte.trunk.tapp.action.bind_in_process");
        filterForBindMobile.addAction("lte.trunk.tapp.action.unbind_in_process");
        mBindMobileReceiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                String action = intent.getAction();
                if ("lte.trunk.tapp.action.bind_in_process".equals(action))
                {
                    // Binds to or unbinds from the mobile network and records the body camera
                    // state in NetHelper. The bind result is only logged.
                    boolean result = NetworkUtil.bindToMobileNet(context);
                    NetHelper.setBodyCameraConnected(true);
                    MyLog.i("SM", "receive bind mobile : " + result);
                }
                else if ("lte.trunk.tapp.action.unbind_in_process".equals(action))
                {
                    boolean result = NetworkUtil.unBindToMobileNet(context);
                    NetHelper.setBodyCameraConnected(false);
                    MyLog.i("SM", "receive unBind mobile : " + result);
                }
            }
        };
        // Senders need SEND_TAPP_BROADCAST, and the field lets onDestroy unregister this receiver.
        mContext.registerReceiver(mBindMobileReceiver, filterForBindMobile,
                "lte.trunk.permission.SEND_TAPP_BROADCAST", null);
    }

    /**
     * Returns false when the year of the current local time is below 2015, and true otherwise. It
     * formats the time as year/month/day and parses the text before the first slash as the year.
     */
    private boolean getSystemTime()
    {
        Date now = new Date(System.currentTimeMillis());
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        String time = dateFormat.format(now);
        int index = time.indexOf("/");
        String nowtime = time.substring(0, index);
        if (Integer.valueOf(nowtime) < 2015)
        {
            return false;
        }
        return true;
    }
    
    private void setLaunchDevLogin(boolean launchDevLogin)
    {
        // Stored as the string "true" or "false" under RUNTIME_SM_LAUNCH_DEVLOGIN, not as a
        // boolean.
        DataStoreUtils.setString("RUNTIME_SM_LAUNCH_DEVLOGIN", launchDevLogin ? "true" : "false");
    }

    /**
     * Quitting the looper discards messages still queued, so pending delayed logins and polls are
     * lost, and messages posted afterwards are not delivered.
     */
    public void onDestroy()
    {
        mHandlerThread.quit();
        mContext.unregisterReceiver(mLoginProcessReceiver);
        mContext.unregisterReceiver(mBindMobileReceiver);
    }

    /**
     * Without network the request is dropped. With both readiness flags set,
     * EVENT_START_DEVICE_LOGIN carrying the reason is posted after delayMillis. Otherwise
     * EVENT_CONNECT_NETWORK is posted after 500 ms; it runs delRestartTimer and
     * connectNetworkProcess and comes back here with reason "networkConnected", repeating until
     * both flags are set.
     */
    public void startScheduleDevLogin(String reason, long delayMillis)
    {
        if (!NetHelper.isNetworkConnected(mContext))
        {
            MyLog.e("SM", "net is not connected,drop this request: " + reason);
            return;
        }
        MyLog.i("SM", "startScheduleDevLogin,reason: " + reason);
        if (mDcIsReady && mIsReady)
        {
            Message msg = Message.obtain(null, LoginProcess.EVENT_START_DEVICE_LOGIN,
                    reason);
            mHandler.sendMessageDelayed(msg, delayMillis);
        }
        else
        {
            MyLog.i("SM",
                    "startScheduleDevLogin,mIsReady is false!! reason: "
                            + reason);
            mHandler.sendEmptyMessageDelayed(LoginProcess.EVENT_CONNECT_NETWORK,
                    500);
        }

    }

    /**
     * 进程运行过程中调用,尝试重新进行设备登录
     */
    public void reLogin()
    {
        if (!NetHelper.isNetworkConnected(mContext))
        {
            MyLog.i("SM", "reLogin return, network is unavailable");
            // 重登逻辑跟随网络变化触发
            return;
        }
        // Every 20 counted attempts move to the next retry window, capped at the last index. For
        // example, mReLoginCount 45 gives 45 / 20 = 2, so the delay is drawn from 60 to 120
        // seconds.
        int index = (int) Math.min(reLoginPeriod.length - 1, mReLoginCount / 20);
        Intent reIntent = new Intent("lte.trunk.tapp.action.ACTION_RELOGIN");
        // Request code 0, flags 0 and the same action produce an equal PendingIntent in
        // delRestartTimer, so its cancel removes this alarm, and setting it again replaces any
        // earlier one. When it fires, LoginProcessReceiver turns the broadcast into
        // EVENT_NOTIFY_RELOGIN.
        PendingIntent pIntent = PendingIntent.getBroadcast(mContext, 0, reIntent, 0);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        {
            // From KitKat on, set is inexact, so setExact keeps the retry at the computed time.
            // ELAPSED_REALTIME_WAKEUP is unaffected by wall-clock changes and wakes the device.
            mAlarmManager.setExact(
                    AlarmManager.ELAPSED_REALTIME_WAKEUP,
                    SystemClock.elapsedRealtime()
                            + getNextRetryInterval(index), pIntent);
            MyLog.i("SM", "set exact relogin" + pIntent);
        }
        else
        {
            mAlarmManager.set(
                    AlarmManager.ELAPSED_REALTIME_WAKEUP,
                    SystemClock.elapsedRealtime()
                            + getNextRetryInterval(index), pIntent);
            MyLog.i("SM", "set relogin" + pIntent);
        }
    }

    /**
     * 下次重试间隔计算
     * @param index 每隔一段时间重试次数+1
     * @return 重试间隔 ms
     */
    private long getNextRetryInterval(int index)
    {
        // Picks the lower bound of the window in seconds: zero for index 0, otherwise the previous
        // table entry. For example, index 7 gives a window of 1920 to 3840 seconds.
        int minInterval = 0;
        if (index == 0)
        {
            minInterval = 0;
        }
        else if (index > 0 && index <= reLoginPeriod.length - 1)
        {
            minInterval = reLoginPeriod[index - 1];
        }
        else
        {
            minInterval = reLoginPeriod[reLoginPeriod.length - 2];
        }
        // The jitter is uniform over the window in milliseconds. Index 0 yields 0 to 29999 ms, and
        // index 3 yields 120000 ms plus 0 to 119999 ms.
        SecureRandom r = new SecureRandom();
        int randomInterval = r.nextInt((reLoginPeriod[index] - minInterval)
                * 1000);
        long result = minInterval * 1000 + randomInterval;
        // This override ignores the index and replaces the window result whenever the count is
        // below 2 and LTE is not connected.
        if (!NetHelper.isLTENetworkConnected(mContext)
                && mReLoginCount < 2)
        {
            // 非LTE网络下的前两次重试，10s内随机重试
            result = r.nextInt(10000);
        }
        MyLog.i("SM", "getNextRetryInterval(" + index + "): "
                + result);
        return result;
    }

    /**
     * 登录成功等,清除进程单独重启定时器
     */
    public void delRestartTimer()
    {
        // Resetting the count makes the next reLogin start again from the first window.
        mReLoginCount = 0;
        Intent reIntent = new Intent("lte.trunk.tapp.action.ACTION_RELOGIN");
        PendingIntent pIntent = PendingIntent.getBroadcast(mContext, 0, reIntent, 0);
        mAlarmManager.cancel(pIntent);
        MyLog.i("SM", "cancel relogin" + pIntent);
    }

    /**
     * 处理网络连接事件
     */
    private void connectNetworkProcess()
    {
        // On TD terminals, an empty or all-zero device ID makes this retry the connect event every
        // second instead of logging in. Each retry also passes through delRestartTimer.
        String imei = DeviceHelper.getDeviceId(mContext);
        if (DeviceHelper.isTDTerminal()
                && (TextUtils.isEmpty(imei) || "0".equals(imei)
                        || "000000000000000".equals(imei)))
        {
            mHandler.sendEmptyMessageDelayed(EVENT_CONNECT_NETWORK, 1000);
        }
        else
        {
            startScheduleDevLogin("networkConnected", 0);
        }
    }

    /**
     * Registers the receiver at most once. The field being null is what allows a new registration
     * after the previous receiver was removed.
     */
    private void registerPushTimeoutReceiver()
    {
        IntentFilter filter = new IntentFilter(ACTION_SETUP_PUSH_TIMEOUT);
        if (mPushTimeoutReceiver == null)
        {
            mPushTimeoutReceiver = new PushTimeoutReceiver();
            mContext.registerReceiver(mPushTimeoutReceiver, filter,
                    "lte.trunk.permission.RECEIVE_TAPP_BROADCAST", null);
        }
    }

    private void scheduleRetrySetupPush()
    {
        // Cancelling first leaves only one setup timeout pending. The alarm fires 20 seconds after
        // this call.
        cancelRetrySetupPush();
        Intent intent = new Intent(ACTION_SETUP_PUSH_TIMEOUT);
        PendingIntent pIntent = PendingIntent.getBroadcast(mContext, 0, intent, 0);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        {
            mAlarmManager.setExact(
                    AlarmManager.ELAPSED_REALTIME_WAKEUP,
                    SystemClock.elapsedRealtime()
                            + 20000L, pIntent);
        }
        else
        {
            mAlarmManager.set(
                    AlarmManager.ELAPSED_REALTIME_WAKEUP,
                    SystemClock.elapsedRealtime()
                            + 20000L, pIntent);
        }
    }

    private void cancelRetrySetupPush()
    {
        Intent intent = new Intent(ACTION_SETUP_PUSH_TIMEOUT);
        PendingIntent pIntent = PendingIntent.getBroadcast(mContext, 0, intent, 0);
        mAlarmManager.cancel(pIntent);
    }

    /**
     * Returns DeviceLogin's own data object, not a copy.
     */
    public DeviceLoginData getDeviceLoginData()
    {
        return mDeviceLogin.mDeviceLoginData;
    }

    class LoginProcessHandler extends Handler
    {
        public LoginProcessHandler(Looper looper)
        {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg)
        {
            // Runs on the HandlerThread, so the cases below are handled one at a time and never
            // overlap.
            switch (msg.what)
            {
                case EVENT_DC_READY:
                    MyLog.i("SM", "handleMessage rsv Data_Center_Available msg");
                    // 如果有对应的数据中心则需要等待保序完成才继续往下走
                    if (!SMManager.getDefaultManager().getSMDataCenterBinder()
                            .isSmoothDone())
                    {
                        mHandler.sendEmptyMessageDelayed(EVENT_DC_READY, 100);
                        return;
                    }

                    // Only runtime type 1 with the TApp framework present starts smoothing, and in
                    // that case mDcIsReady waits for EVENT_DONE_SMOOTH_STOREDATA. Every other type
                    // marks the data center ready at once.
                    if (1 == mRuntimeEnvType
                            && TMSCore.getInstance().checkTAppFrameworkExist())
                    {
                        sendEmptyMessage(LoginProcess.EVENT_START_SMOOTH_STOREDATA);
                    }
                    else if (6 == mRuntimeEnvType
                            || 4 == mRuntimeEnvType)
                    {
                        MyLog.i("SM",
                                "run in TApp Pub device,user DC ,no need smooth");
                        mDcIsReady = true;
                    }
                    else
                    {
                        mDcIsReady = true;
                    }
                    break;

                case EVENT_START_SMOOTH_STOREDATA:
                    MyLog.i("SM",
                            "handleMessage rsv EVENT_START_SMOOTH_STOREDATA msg");
                    TDDeviceLogin.getInstance()
                            .handleSmoothStoreDataFromDC();
                    break;

                case EVENT_DONE_SMOOTH_STOREDATA:
                    MyLog.i("SM",
                            "handleMessage rsv EVENT_DONE_SMOOTH_STOREDATA msg");
                    mDcIsReady = true;
                    break;

                case EVENT_SHUTDOWN:
                    MyLog.i("SM",
                            "handleMessage rsv Notify_Shutdown msg");
                    mDeviceLogin.requestLogout();
                    break;

                case EVENT_NOTIFY_RELOGIN:
                    MyLog.i("SM",
                            "handleMessage rsv Notify_Relogin msg");
                    // 尝试重新登录
                    mReLoginCount++;
                    startScheduleDevLogin("relogin", 0);
                    break;

                case EVENT_PUSH_AVAILABLE:
                    MyLog.i("SM",
                            "handleMessage rsv Push_Service_Avaiable msg");
                    // Push came up, so any pending setup-timeout message on this handler is
                    // removed.
                    mHandler.removeMessages(EVENT_PUSH_SETUP_TIMEOUT);
                    mPushProxy.pushServiceAvaiableProcess();
                    // The diagnosis is updated only when TDDeviceLogin provides one.
                    if(null != TDDeviceLogin.getDiagnose())
                    {
                        TDDeviceLogin.getDiagnose().diagnosePush(true);
                        TDDeviceLogin.getDiagnose().excuteDiagnose(mContext);
                    }
                    break;

                case EVENT_PUSH_UNAVAILABLE:
                    MyLog.i("SM",
                            "handleMessage rsv EVENT_PUSH_UNAVAILABLE msg");
                    // When the network version matches and PushProxy's pair-match flag is set, the
                    // flag is cleared and, if the network is connected, a forced relogin is
                    // posted. Otherwise the push is marked unavailable. In both branches the token
                    // update timer is cancelled afterwards.
                    if (NetHelper.isNetworkMatchOrNewedV40()
                            && mPushProxy.mPushPairMatch)
                    {
                        mPushProxy.mPushPairMatch = false;
                        if (NetHelper.isNetworkConnected(mContext))
                        {
                            mDeviceLogin.setPushAvailable(true);
                            sendEmptyMessage(LoginProcess.EVENT_PUSH_FORCE_RELOGIN);
                        }
                    }
                    else
                    {
                        // 推送断开标志
                        mDeviceLogin.setPushAvailable(false);
                    }
                    // 推送断开,不刷新token
                    if(null != TDDeviceLogin.getDiagnose())
                    {
                        TDDeviceLogin.getDiagnose().diagnosePush(false);
                        TDDeviceLogin.getDiagnose().excuteDiagnose(mContext);
                    }
                    mDeviceLogin.cancelTokenUpdateTimer();
                    break;

                case EVENT_DEVAASTOKEN_OVERDUE:
                    MyLog.i("SM",
                            "handleMessage rsv Device_Token_Overdue msg");
                    mDeviceLogin.requestTokenUpdate();
                    break;

                case EVENT_START_DEVICE_LOGIN:
                    // msg.obj carries the reason given to startScheduleDevLogin. The network is
                    // checked again because the message may have been delayed.
                    String reason = (String) msg.obj;
                    MyLog.i("SM", "handleMessage rsv START_DEVICE_LOGIN: "
                            + reason + " : " + msg.obj);
                    if (NetHelper.isNetworkConnected(mContext))
                    {
                        mDeviceLogin.startDeviceLogin();
                    }
                    break;

                case EVENT_DONE_DEVICE_LOGIN:
                    int result = msg.arg1;
                    MyLog.i("SM", "handleMessage rsv DONE_DEVICE_LOGIN: "
                            + result + " : " + msg.obj);
                    // A result of -2 is not reported, and only TD terminals, where mTdDeviceLogin
                    // exists, report to the diagnosis.
                    if (-2 != result && mTdDeviceLogin != null) 
                    {
                        reportToDiagnose(result);
                    }
                    break;
                    // TD设备登录触发机制
                case EVENT_DEVLOGIN_TIMEOUT:
                    MyLog.i("SM",
                            "handleMessage rsv Event_Devlogin_Timeout ");
                    // The timeout takes effect only if the network is still down when it expires.
                    if (!NetHelper.isNetworkConnected(mContext)) 
                    {
                        mDeviceLogin.handleDevLoginTimeOut();
                    }
                    break;
                case EVENT_BOOT_COMPLETED:
                    MyLog.i("SM",
                            "handleMessage rsv Event_Boot_Completed ");
                    // 设置向导已完成且网络未连接时，20s后按登录超时处理
                    int value = Settings.Global.getInt(mContext.getContentResolver(),
                            Settings.Global.DEVICE_PROVISIONED, 0);
                    if (value == 1 && !NetHelper.isNetworkConnected(mContext)) 
                    {
                        mHandler.sendEmptyMessageDelayed(
                                EVENT_DEVLOGIN_TIMEOUT, 20 * 1000);
                    }
                    break;
                case EVENT_CONNECT_NETWORK:
                    MyLog.i("SM",
                            "handleMessage rsv Connect_Network msg");
                    // Each connect event resets the relogin count and cancels the relogin alarm
                    // before trying to log in again.
                    delRestartTimer();
                    connectNetworkProcess();
                    break;

                case EVENT_DISCONNECT_NETWORK:
                    MyLog.i("SM",
                            "handleMessage rsv Disconnect_Network msg");
                    // Losing the network resets the backoff and stops token refresh before
                    // DeviceLogin handles the disconnect.
                    mReLoginCount = 0;
                    mDeviceLogin.cancelTokenUpdateTimer();
                    mDeviceLogin.handleNetworkDisconnect();
                    break;
                case EVENT_REGISTER_SMPUSH:
                    MyLog.i("SM",
                            "handleMessage rsv Start_Rigster_Pushtoken after pushtoken obtained");
                    // Registers with the device token and push token as they are when this message
                    // is handled.
                    mDeviceLogin.requestSmPushRegister(
                            mDeviceLogin.getDeviceAASToken(),
                            mPushProxy.getPushToken());
                    break;
                case EVENT_PUSHTOKEN_NULL:
                    MyLog.i("SM",
                            "handleMessage rsv Pushtoken_null msg");
                    // 拿取push_token为null，需要触发终端重新接入
                    startScheduleDevLogin("tokenIsNull", 3000);
                    break;
                case EVENT_KICKOUT_USER_RECV:
                    MyLog.i("SM",
                            "handleMessage rsv Start_Kickout_User ");
                    // msg.obj must be a non-null String, because kickType.equals would throw
                    // otherwise. The kick type is first broadcast to receivers holding
                    // SEND_TAPP_BROADCAST, and local handling follows.
                    String kickType = (String) msg.obj;
                    Intent intent = new Intent("lte.trunk.action.REMOTE_KICKOUT_USER");
                    intent.putExtra("kickouttype", kickType);
                    mContext.sendBroadcast(intent, "lte.trunk.permission.SEND_TAPP_BROADCAST");
                    if (kickType.equals("5"))
                    {// 异地登录
                        mPushProxy.disconnectPushConnection();
                        if (DeviceHelper.isTDTerminal())
                        {
                            DataStoreUtils.setString("RUNTIME_DevReloginFlg",
                                    "false");
                        }
                    }
                    else if (kickType.equals("4"))
                    {// 重置默认TUN
                        DataStoreUtils.setString("STORE_DEFALUT_TUN",
                                null);
                        mDeviceLogin.mDeviceLoginData.mDefaultUserISDN = null;
                    }
                    break;
                case EVENT_START_PUSH_TIMER:
                    MyLog.i("SM",
                            "handleMessage rsv Schedule_Push_Timer msg");
                    // The receiver is registered before the alarm is set, so a firing alarm finds
                    // it in place.
                    registerPushTimeoutReceiver();
                    scheduleRetrySetupPush();
                    break;
                case EVENT_PUSH_RESTARTED:
                case EVENT_PUSH_FORCE_RELOGIN:
                    // Restart and forced relogin share this handling. Only when the network
                    // version matches is the push state dropped and a login scheduled 500 ms
                    // later.
                    if(msg.what==EVENT_PUSH_FORCE_RELOGIN)
                    {
                        MyLog.i("SM",
                            "handleMessage rsv EVENT_PUSH_FORCE_RELOGIN msg");
                    }
                    else
                    {
                        MyLog.i("SM",
                            "handleMessage rsv EVENT_PUSH_RESTARTED msg");
                    }
                    if (NetHelper.isNetworkMatchOrNewedV40())
                    {
                        mDeviceLogin.handlePushDisconnect();
                        startScheduleDevLogin("pushForceRelogin", 500);
                    }
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }

        private void reportToDiagnose(int result)
        {
            // Results 0 and 4 are reported to the diagnosis as success and any other result as
            // failure, and the diagnosis runs after each report.
            if (0 != result && 4 != result)
            {
                TDDeviceLogin.getDiagnose().diagnoseAac(String.valueOf(result), false);
            }
            else
            {
                TDDeviceLogin.getDiagnose().diagnoseAac(String.valueOf(result), true);
            }
            TDDeviceLogin.getDiagnose().excuteDiagnose(mContext);
        }
    }

    private class LoginProcessReceiver extends BroadcastReceiver
    {

        @Override
        public void onReceive(Context context, Intent intent)
        {
            // Runs on the main thread. Most branches only post to mHandler, so the real work
            // happens on the handler thread.
            String action = intent.getAction();
            MyLog.i("SM", "rsv action:" + action + "(" + intent + ")");
            if (TextUtils.isEmpty(action))
            {
                MyLog.e("SM",
                        "LoginProcessReceiver onReceive action is null");
                return;
            }
            if ("lte.trunk.action.DEV_SERVICE_STARTED"
                    .equalsIgnoreCase(action))
            {
                mHandler.sendEmptyMessage(EVENT_DC_READY);
            }
            else if (Intent.ACTION_SHUTDOWN.equalsIgnoreCase(action))
            {
                mHandler.sendEmptyMessage(EVENT_SHUTDOWN);
            }
            else if ("lte.trunk.action.PUSH_SERVICE_STARTED".equals(action))
            {
                // A start counts as a restart only after the first one, and only when a push token
                // ID is stored or the last login result is 0. The first start just sets
                // mPushStarted.
                if (DataStoreUtils.getString(
                        "RUNTIME_PUSHTOKEN_ID", null) != null || 
                        mDeviceLogin.mDeviceLoginData.Result==0)
                {
                    //push拉起前登录成功或push刚拉起
                    if(mPushStarted)
                    {
                        MyLog.i("SM",
                            "push service restarted,need relogin.");
                        mHandler.sendEmptyMessage(
                                EVENT_PUSH_RESTARTED);
                    }
                }
                mPushStarted = true;
            }
            else if ("lte.trunk.action.PUSH_SERVICE_AVAILABLE".equalsIgnoreCase(action))
            {
                // Push is up, so the setup timeout alarm and its receiver are removed before the
                // event is forwarded.
                cancelRetrySetupPush();
                if (mPushTimeoutReceiver != null)
                {
                    mContext.unregisterReceiver(mPushTimeoutReceiver);
                    mPushTimeoutReceiver = null;
                }
                mHandler.sendEmptyMessage(EVENT_PUSH_AVAILABLE);
            }
            else if ("lte.trunk.tapp.action.ACTION_RELOGIN".equalsIgnoreCase(action))
            {
                mHandler.sendEmptyMessage(EVENT_NOTIFY_RELOGIN);
            }
            else if ("lte.trunk.action.PUSH_SERVICE_UNAVAILABLE"
                    .equalsIgnoreCase(action))
            {
                // 设备登录引起的push断开不处理
                boolean isUnavailableForDevLogin = intent.getBooleanExtra(
                        "isDisconnectForDevLogin", false);
                // Disconnects flagged as caused by device login are dropped. A force-relogin extra
                // selects EVENT_PUSH_FORCE_RELOGIN, and anything else selects
                // EVENT_PUSH_UNAVAILABLE.
                if (isUnavailableForDevLogin)
                {
                    MyLog.i("SM",
                            "ignore ACTION_PUSH_SERVICE_UNAVAILABLE for devLogin");
                    return;
                }
                // 要求强制重登时走重新登录流程
                boolean isForceRelogin = intent.getBooleanExtra(
                        "is_force_dev_relogin", false);
                if (isForceRelogin)
                {
                    mHandler.sendEmptyMessage(EVENT_PUSH_FORCE_RELOGIN);
                }
                else 
                {
                    mHandler.sendEmptyMessage(EVENT_PUSH_UNAVAILABLE);
                }
            }
            else if ("lte.trunk.action.TOKEN_OVERDUE"
                    .equalsIgnoreCase(action))
            {
                // This action is received but only logged; token updates come from
                // DEV_DELAY_TOKEN_OVERDUE.
                MyLog.i("SM",
                        "ignore ACTION_TOKEN_OVERDUE from other module.");
            }
            else if ("lte.trunk.action.DEV_DELAY_TOKEN_OVERDUE"
                    .equals(action))
            {
                mHandler.sendEmptyMessage(EVENT_DEVAASTOKEN_OVERDUE);
            }
            // Td终端专用的广播: 设备登录触发机制
            else if ("lte.trunk.action.ACTION_SM_BOOT_COMPLETED".equals(action))
            {
                mHandler.sendEmptyMessage(EVENT_BOOT_COMPLETED);
            }
            else if ("lte.trunk.action.REQUEST_SETUP_PUSH".equals(action))
            {
                // 建立push连接
                String pushServer = intent.getStringExtra("push_server");
                // Missing extras arrive as null strings and false, and they are passed to
                // DeviceLogin unchanged.
                String userName = intent.getStringExtra("user_name");
                String password = intent.getStringExtra("user_password");
                boolean isbasetoken = intent.getBooleanExtra("is_basetoken",
                        false);
                mDeviceLogin.setupPushConnection(pushServer, userName, password,
                        isbasetoken);
            }
        }
    }
    
    class PushTimeoutReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // Triggered by the 20-second alarm. If push is still not connected, the push
            // disconnect is handled and a login is scheduled in 10 seconds. The receiver
            // unregisters itself either way, so one alarm causes at most one retry.
            if (!mPushProxy.isConnected())
            {
                // 重新认证
                mDeviceLogin.handlePushDisconnect();
                startScheduleDevLogin("setupPushTimeout", 10000);
            }
            if (mPushTimeoutReceiver != null)
            {
                mContext.unregisterReceiver(mPushTimeoutReceiver);
                mPushTimeoutReceiver = null;
            }
        }
    }
}

/*
 * Turns device and user login events into requests to QosImpl to set up QoS bearers toward the
 * servers named in the login responses, with one QCI per server type. Three broadcast receivers
 * and a heartbeat callback do no work themselves. They post messages to MessageHandler, so reading
 * login info and building bearers runs on one handler thread. Two maps, one for device login and
 * one for user login, hold the per-server state that every pass clears, refills and then builds
 * from. Construct the engine first, then call prepare() to start listening, and call destroy() to
 * stop.
 */
package lte.trunk.tapp.platform.qos;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.RemoteException;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import lte.trunk.tapp.platform.LogUtils;
import lte.trunk.tapp.sdk.common.DeviceInfo;
import lte.trunk.tapp.sdk.common.RuntimeEnv;
import lte.trunk.tapp.sdk.dc.DataManager;
import lte.trunk.tapp.sdk.dc.svraddr.ServerAddress;
import lte.trunk.tapp.sdk.dc.svraddr.ServerAddressHelper;
import lte.trunk.tapp.sdk.log.MyLog;
import lte.trunk.tapp.sdk.server.HeartBeatManager;
import lte.trunk.tapp.sdk.server.IHeartBeatListener;
import lte.trunk.terminal.radiomode.RadioModeManager;
import lte.trunk.terminal.tmo.TmoManager;
import lte.trunk.terminal.tmo.TmoPhoneStateListener;
import lte.trunk.tms.api.sm.SMManager;

public class QosEngine {

    public static final String TAG = "QOS";

    // QOS 心跳 超时时长
    private static final int TIME_OUT = 900;

    // 用户登录信息集合中的key
    private static final int IDMS_KEY = 5;

    private static final int CMS_KEY = 6;

    private static final int GMS_KEY = 7;

    private static final int GIS_KEY = 8;

    private static final int NTP_KEY = 9;

    // 设备登录信息中SipQos的id
    private static final int SIP_QOS_INFO_ID = 23;

    // 用户服务器端口为8013时清除AAS地址
    private static final String PORT_8013 = "8013";

    // 设备登录成功
    private static final int MSG_DEVICE_LOGIN_OPEN_QOS = 4096;

    // 用户登录成功
    private static final int MSG_USER_LOGIN_OPEN_QOS = 4097;

    // Qos加载超时
    private static final int MSG_TIME_OUT_OPEN_QOS = 4098;

    // 用户登出
    private static final int MSG_USER_LOGOUT_OPEN_QOS = 4099;

    // 承载释放重建QOS
    private static final int MSG_CP_RELEASED_OPEN_QOS = 4100;

    // QOS 服务器类型 -1:所有
    private static final int TYPE_ALL = -1;

    /**
     * Static because MyTmoPhoneStateListener is a static nested class and can only reach static
     * fields. It is set to null by destroy().
     */
    private static MessageHandler mHandler;

    // 用于打开QOS的心跳
    private MyHeartBeatListener mHeartBeatListener;

    /**
     * Id returned by HeartBeatManager for the current periodic task. It is null while no task is
     * registered, and registerTimer() uses it to drop the previous task before adding a new one.
     */
    private String mHeartTaskId = null;

    /**
     * Keyed by the device login info id that getDeviceLoginInfo() passes to SMManager. The QosInfo
     * objects are created once and then mutated in place: address is cleared and reread each pass,
     * and buildQoS may rewrite qci.
     */
    Map<Integer, QosInfo> mDeviceLoginInfoMap = new HashMap<Integer, QosInfo>();

    /**
     * Keys here are only lookup handles. Addresses come from the user login bundle under each
     * entry's responseName, or from the per-type sources in readLoginInfo(). Keys 0, 2 and CMS_KEY
     * all share type 5.
     */
    Map<Integer, QosInfo> mUserLoginInfoMap = new HashMap<Integer, QosInfo>();

    // 用于监听专用承载释放
    private MyTmoPhoneStateListener mQosReleaseListener;

    /**
     * Guards registerCpReleaseListener() so repeated device logins register with TmoManager only
     * once. It stays false after a failed attempt, so the next device login retries.
     */
    private boolean isRegisterListener = false;

    private PowerManager.WakeLock mWakeLock;

    private Context mContext;

    /**
     * Set by the USER_LOGIN and USER_LOGOUT broadcasts. It decides whether startOpenQos and
     * startInitOpenQos touch the user map at all.
     */
    private boolean isUserLogin;

    private QosImpl mQosImpl;

    boolean isVer510 = false;

    /**
     * Static for the same reason as mHandler. It runs the release-listener hand-off and is passed
     * to every QosImpl.buildQoS call.
     */
    private static ExecutorService pool;

    /**
     * Last address read for the type 8 entry. buildQoS checks it to decide whether the NTP (type
     * 7) bearer may be built.
     */
    private String mKDCAgentAddress = null;

    /**
     * On a terminal for which DeviceInfo.isTDTerminal() is false, this returns before setting
     * anything, leaving every field null. That is why prepare() and destroy() repeat the same
     * check.
     */
    public QosEngine() {
        if (!DeviceInfo.isTDTerminal()) {
            MyLog.i(TAG, "QosEngine(),device is not TDTerminal");
            return;
        }
        mContext = RuntimeEnv.appContext;

        // Handler() with no Looper argument binds to the constructing thread's Looper, so all
        // handleMessage work runs on that thread.
        mHandler = new MessageHandler();

        mHeartBeatListener = new MyHeartBeatListener();

        initQosData();

        // 空闲线程60秒后回收
        pool = new ThreadPoolExecutor(0, 4, 60, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());

        PowerManager pm = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
        // A partial wake lock keeps the CPU running while held. Here it is only held around
        // posting handler messages.
        mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);

        mQosImpl = new QosImpl();

        mQosReleaseListener = new MyTmoPhoneStateListener();
    }

    /**
     * Registers three receivers, each with its own sender permission. USER_LOGIN, USER_LOGOUT and
     * DEVICE_LOGIN_RESULT need SECURITY_MANAGER. DEVICE_LOGIN_RESULT also arrives through
     * deviceLoginBroadcast under AACLIENT, although that receiver is registered only for the AAC
     * action, and DATA_CENTER_AVAILABLE is accepted from DATACENTER_MANAGER. Must be called after
     * the constructor and before destroy().
     */
    public void prepare() {
        if (!DeviceInfo.isTDTerminal()) {
            MyLog.i(TAG, "prepare(),device is not TDTerminal");
            return;
        }
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("lte.trunk.action.tapp.USER_LOGIN");
        intentFilter.addAction("lte.trunk.action.DEVICE_LOGIN_RESULT");
        intentFilter.addAction("lte.trunk.action.tapp.USER_LOGOUT");
        mContext.registerReceiver(myBroadcast, intentFilter, "lte.trunk.permission.SECURITY_MANAGER", null);
        MyLog.i(TAG, "register USER_LOGIN and USER_LOGOUT DEVICE_LOGIN Broadcast");

        IntentFilter intentFilter2 = new IntentFilter();
        intentFilter2.addAction("lte.trunk.action.ACTION_AAC_LOGIN_INFO");
        mContext.registerReceiver(deviceLoginBroadcast, intentFilter2, "lte.trunk.permission.AACLIENT", null);
        MyLog.i(TAG, "register ACTION_AAC_LOGIN_INFO Broadcast");

        IntentFilter intentFilter3 = new IntentFilter();
        intentFilter3.addAction("lte.trunk.tapp.action.DATA_CENTER_AVAILABLE");
        mContext.registerReceiver(dataCenterBroadcast, intentFilter3, "lte.trunk.permission.DATACENTER_MANAGER", null);
        MyLog.i(TAG, "register ACTION_DATA_CENTER_AVAILABLE Broadcast");
    }

    /**
     * Subscribes mQosReleaseListener to TmoManager with the event mask shown. After that,
     * onDedicatedPdpReleased reports released bearers by cid. An exception is logged and
     * swallowed.
     */
    private void registerCpReleaseListener() {
        MyLog.i(TAG, "isRegisterListener:" + isRegisterListener);
        if (!isRegisterListener) {
            try {
                TmoManager.getDefault().listen(mQosReleaseListener, 268435456);
                MyLog.i(TAG, "onDedicatedPdpReleased: Set listener to TmoManager");
                isRegisterListener = true;
            } catch (Exception e) {
                MyLog.e(TAG, "onDedicatedPdpReleased: Set listener to TmoManager exception", e);
            }
        }
    }

    /**
     * removeMessages before each send collapses a burst of identical broadcasts into one pending
     * message. The handler then acts once per burst rather than once per broadcast.
     */
    private BroadcastReceiver myBroadcast = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                MyLog.i(TAG, "onReceive intent is null");
                return;
            }
            String intentAction = intent.getAction();
            if (intentAction == null) {
                MyLog.i(TAG, "intentAction is null");
                return;
            }
            MyLog.i(TAG, "onReceive intent:" + intentAction);
            if ("lte.trunk.action.DEVICE_LOGIN_RESULT".equals(intentAction)) {
                acquireWakeLock();
                mHandler.removeMessages(MSG_DEVICE_LOGIN_OPEN_QOS);
                mHandler.sendEmptyMessage(MSG_DEVICE_LOGIN_OPEN_QOS);
                releaseWakeLock();
            } else if ("lte.trunk.action.tapp.USER_LOGIN".equals(intentAction)) {
                // The flag is set before the message is posted, so the handler already sees the
                // new login state when it runs startInitOpenQos.
                isUserLogin = true;
                mHandler.removeMessages(MSG_USER_LOGIN_OPEN_QOS);
                mHandler.sendEmptyMessage(MSG_USER_LOGIN_OPEN_QOS);
            } else if ("lte.trunk.action.tapp.USER_LOGOUT".equals(intentAction)) {
                isUserLogin = false;
                mHandler.removeMessages(MSG_USER_LOGOUT_OPEN_QOS);
                mHandler.sendEmptyMessage(MSG_USER_LOGOUT_OPEN_QOS);
            }
        }
    };

    /**
     * Reacts only to DEVICE_LOGIN_RESULT, with the same effect as myBroadcast: a single pending
     * MSG_DEVICE_LOGIN_OPEN_QOS.
     */
    private BroadcastReceiver deviceLoginBroadcast = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                MyLog.i(TAG, "onReceive intent is null");
                return;
            }
            String intentAction = intent.getAction();
            if (intentAction == null) {
                MyLog.i(TAG, "intentAction is null");
                return;
            }
            MyLog.i(TAG, "deviceLoginBroadcast onReceive intent:" + intentAction);
            if ("lte.trunk.action.DEVICE_LOGIN_RESULT".equals(intentAction)) {
                acquireWakeLock();
                mHandler.removeMessages(MSG_DEVICE_LOGIN_OPEN_QOS);
                mHandler.sendEmptyMessage(MSG_DEVICE_LOGIN_OPEN_QOS);
                releaseWakeLock();
            }
        }
    };

    /**
     * A data-center-available event is treated like a device login: it restarts the heartbeat
     * timer and ensures the release listener is in place.
     */
    private BroadcastReceiver dataCenterBroadcast = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                MyLog.i(TAG, "onReceive intent is null");
                return;
            }
            String intentAction = intent.getAction();
            if (intentAction == null) {
                MyLog.i(TAG, "intentAction is null");
                return;
            }
            MyLog.i(TAG, "dataCenterBroadcast onReceive intent:" + intentAction);
            if ("lte.trunk.tapp.action.DATA_CENTER_AVAILABLE".equals(intentAction)) {
                acquireWakeLock();
                mHandler.removeMessages(MSG_DEVICE_LOGIN_OPEN_QOS);
                mHandler.sendEmptyMessage(MSG_DEVICE_LOGIN_OPEN_QOS);
                releaseWakeLock();
            }
        }
    };

    /**
     * Unregisters all three receivers, drops the heartbeat task and every pending message kind,
     * then nulls mHandler. pool.shutdown() stops new tasks but lets already queued ones finish.
     */
    public void destroy() {
        if (!DeviceInfo.isTDTerminal()) {
            MyLog.i(TAG, "destroy(),device is not TDTerminal");
            return;
        }
        if (mContext != null) {
            mContext.unregisterReceiver(myBroadcast);
            mContext.unregisterReceiver(deviceLoginBroadcast);
            mContext.unregisterReceiver(dataCenterBroadcast);
        }
        unRegisterTimer();
        if (mHandler != null) {
            mHandler.removeMessages(MSG_TIME_OUT_OPEN_QOS);
            mHandler.removeMessages(MSG_DEVICE_LOGIN_OPEN_QOS);
            mHandler.removeMessages(MSG_USER_LOGIN_OPEN_QOS);
            mHandler.removeMessages(MSG_USER_LOGOUT_OPEN_QOS);
            mHandler.removeMessages(MSG_CP_RELEASED_OPEN_QOS);
        }
        mHandler = null;

        if (pool != null) {
            pool.shutdown();
        }
    }

    /**
     * Device entries start with QCI 69, 69 and 5, and user entries with 5, 69, 5, 5, 6, 6, 5, 69,
     * 5 and 8. buildQoS may overwrite these later when the solution type is not 1.
     */
    private void initQosData() {
        // 设备登录信息，key=设备登录信息id,value=(服务器类型,响应字段名,QCI)
        mDeviceLoginInfoMap.put(3, new QosInfo(2, "PushServer", 69));
        mDeviceLoginInfoMap.put(16, new QosInfo(3, "AASAddr", 69));
        mDeviceLoginInfoMap.put(4, new QosInfo(10, "MDMServer", 5));
        // 用户登录信息
        mUserLoginInfoMap.put(0, new QosInfo(5, "user_server_address", 5));
        mUserLoginInfoMap.put(1, new QosInfo(4, "SIPCoreServer", 69));
        mUserLoginInfoMap.put(2, new QosInfo(5, "user_group_server_address", 5));
        mUserLoginInfoMap.put(3, new QosInfo(8, "KdcAgentServer", 5));
        mUserLoginInfoMap.put(4, new QosInfo(11, "sd_server_address", 6));
        mUserLoginInfoMap.put(GIS_KEY, new QosInfo(13, "gis_server_address", 6));
        // 用于NTP对时服务
        mUserLoginInfoMap.put(NTP_KEY, new QosInfo(7, "NtpServer", 5));
        mUserLoginInfoMap.put(IDMS_KEY, new QosInfo(6, "idms_server_address", 69));
        mUserLoginInfoMap.put(CMS_KEY, new QosInfo(5, "cms_http_proxy", 5));
        mUserLoginInfoMap.put(GMS_KEY, new QosInfo(12, "gms_http_proxy", 8));
    }

    /**
     * Replaces any existing heartbeat task, so repeated device logins never leave two tasks
     * firing. TIME_OUT is passed as the period argument. Each firing calls
     * MyHeartBeatListener.timeout().
     */
    private void registerTimer() {
        if (!TextUtils.isEmpty(mHeartTaskId)) {
            unRegisterTimer();
        }
        mHeartTaskId = HeartBeatManager.getInstance(mContext).registHeartbeat(mHeartBeatListener, TIME_OUT);
        MyLog.i(TAG, "registerTimer,taskId:" + mHeartTaskId);
    }

    /**
     * Always resets mHeartTaskId to null, so a later registerTimer() skips its own unregister
     * step.
     */
    private void unRegisterTimer() {
        HeartBeatManager.getInstance(mContext).unregistHeartBeat(mHeartTaskId);
        MyLog.i(TAG, "unRegisterTimer,taskId:" + mHeartTaskId);
        mHeartTaskId = null;
    }

    /**
     * Failures of acquire and release are only logged. Callers pair the two calls tightly around a
     * single sendEmptyMessage.
     */
    private void acquireWakeLock() {
        if (mWakeLock != null) {
            MyLog.i(TAG, "acquireWakeLock");
            try {
                mWakeLock.acquire();
            } catch (Exception e) {
                MyLog.e(TAG, "acquireWakeLock exception", e);
            }
        }
    }

    private void releaseWakeLock() {
        if (mWakeLock != null) {
            MyLog.i(TAG, "releaseWakeLock");
            try {
                mWakeLock.release();
            } catch (Exception e) {
                MyLog.e(TAG, "releaseWakeLock exception", e);
            }
        }
    }

    /**
     * For each device entry, this asks SMManager for the login info bundle with that entry's key
     * and reads the string under responseName. A missing bundle or an empty value leaves the
     * address as clearLoginInfo set it (null). Putting the same object back under an existing key
     * is not a structural change to the HashMap, so the iteration continues without
     * ConcurrentModificationException.
     */
    private void getDeviceLoginInfo() {
        Set<Entry<Integer, QosInfo>> set = mDeviceLoginInfoMap.entrySet();
        Iterator<Entry<Integer, QosInfo>> it = set.iterator();
        while (it.hasNext()) {
            Entry<Integer, QosInfo> entry = it.next();
            int key = entry.getKey();
            QosInfo value = entry.getValue();

            if (value == null) {
                continue;
            }
            Bundle bundle = SMManager.getDefaultManager().getDeviceLoginInfo(key);
            if (bundle != null) {
                String address = bundle.getString(value.responseName, null);
                MyLog.i(TAG, "read address,name:" + value.responseName + " value:" + LogUtils.toSafeText(address));
                if (!TextUtils.isEmpty(address)) {
                    value.address = address;
                    mDeviceLoginInfoMap.put(key, value);
                }
            }
        }
    }

    /**
     * Fills addresses in the given map. Types 4 (SIP), 11 (SD), 13 (GIS) and 7 (NTP) have their
     * own sources, and every other type is read from the bundle by responseName. A null bundle
     * aborts the whole pass, including the special-cased types. The solution type is queried again
     * for each entry.
     */
    private void readLoginInfo(Map<Integer, QosInfo> result, Bundle bundle) {
        if (bundle == null) {
            MyLog.i(TAG, "readLoginInfo error,bundle is null");
            return;
        }

        Set<Entry<Integer, QosInfo>> set = result.entrySet();
        Iterator<Entry<Integer, QosInfo>> it = set.iterator();
        while (it.hasNext()) {
            Entry<Integer, QosInfo> entry = it.next();
            int key = entry.getKey();
            QosInfo value = entry.getValue();

            if (value == null) {
                continue;
            }

            // In solution type 1, only the SIPCoreServer value from the user response counts. If
            // it is empty, the SIP address stays null.
            if (value.type == 4) {
                // 方案类型为1时直接读取登录响应中的SIP地址，否则登录响应中没有时从VideoServer获取
                if (RadioModeManager.getInstance().getSolutionType() == 1) {

                    String sipServer = SMManager.getDefaultManager().getUserRspValue("SIPCoreServer");
                    MyLog.i(TAG, "read SIPCoreServer address:" + LogUtils.toSafeText(sipServer));
                    if (!TextUtils.isEmpty(sipServer)) {
                        value.address = sipServer;
                        result.put(key, value);
                    }

                } else {
                    String sipServer = null;

                    // 从VideoServer获取SIP地址
                    ServerAddress sipServerVideo = ServerAddressHelper.getServerAddr(
                            ServerAddressHelper.ServerType.VideoServer, 5060);

                    // 从登录响应中获取SIP地址
                    sipServer = SMManager.getDefaultManager().getUserRspValue("SIPCoreServer");

                    // The response value is rejected when it is empty, the literal "null" or ":0".
                    // The last case is a host-less address with port 0. Only then does the
                    // VideoServer address read above take over.
                    if (!TextUtils.isEmpty(sipServer) && !"null".equals(sipServer) && !":0".equals(sipServer)) {
                        value.address = sipServer;
                        result.put(key, value);
                        MyLog.i(TAG, "read SIPCoreServer address: " + LogUtils.toSafeText(sipServer) + " sipServer: "
                                + LogUtils.toSafeText(value.address));
                    } else {
                        // 如果从登录响应中没有获取到SIP地址，则从VideoServer获取SIP地址
                        if (sipServerVideo != null) {
                            String uriSipEncryptSwitch = DataManager.getUriFor("runtime", "SIP_ENCRYPT_SWITCH");
                            boolean sipEncryptSwitch = DataManager.getDefaultManager().getBoolean(uriSipEncryptSwitch,
                                    false);
                            // With SIP encryption on, the port is one above the VideoServer port.
                            // For example, host h with port 5060 becomes "h:5061", while with the
                            // switch off it stays "h:5060".
                            if (sipEncryptSwitch) {
                                value.address = sipServerVideo.getHostname() + ':' + (sipServerVideo.getPort() + 1);
                            } else {
                                value.address = sipServerVideo.getHostname() + ':' + sipServerVideo.getPort();
                            }
                            result.put(key, value);
                            MyLog.i(TAG, "read SIPCoreServer address:" + LogUtils.toSafeText(value.address) + " sipServerVideo: "
                                    + LogUtils.toSafeText(sipServerVideo.getHostname()));
                        }
                    }
                }
            } else if (value.type == 11) {
                // For solution type 2, the SD address comes from the runtime MMSS_SERVER value and
                // is stored even when null. Otherwise it is host:port from the SmsServer lookup
                // and is left null when that lookup returns nothing.
                if (RadioModeManager.getInstance().getSolutionType() == 2) {
                    String uri = DataManager.getUriFor("runtime", "MMSS_SERVER");
                    value.address = DataManager.getDefaultManager().getString(uri, null);
                    result.put(key, value);
                    MyLog.i(TAG, "read btrunc sd_server_address:" + LogUtils.toSafeText(value.address));
                } else {
                    // 从SmsServer获取SD地址
                    ServerAddress serverAddress = ServerAddressHelper.getServerAddr(
                            ServerAddressHelper.ServerType.SmsServer, 5222);
                    if (serverAddress != null) {
                        value.address = serverAddress.getHostname() + ':' + serverAddress.getPort();
                        result.put(key, value);
                    }
                    MyLog.i(TAG, "read sd_server_address:" + LogUtils.toSafeText(value.address));
                }
            } else if (value.type == 13) {
                // GIS and NTP addresses are stored unchecked, even when null. buildQoS later skips
                // entries whose address is empty.
                value.address = SMManager.getDefaultManager().getUserRspValue("GISServer");
                result.put(key, value);
                MyLog.i(TAG, "read gis_server_address:" + LogUtils.toSafeText(value.address));
            } else if (value.type == 7) {
                // The NTP server is read from device login info id 18, not from the user bundle
                // passed in.
                Bundle ntpBundle = SMManager.getDefaultManager().getDeviceLoginInfo(18);
                if (ntpBundle != null) {
                    value.address = ntpBundle.getString("NtpServer", null);
                }
                result.put(key, value);
                MyLog.i(TAG, "read ntp_server_address:" + LogUtils.toSafeText(value.address));
            } else {
                String address = bundle.getString(value.responseName, null);
                MyLog.i(TAG, "read address,name:" + value.responseName + " value:" + LogUtils.toSafeText(address));
                if (!TextUtils.isEmpty(address)) {
                    value.address = address;
                    result.put(key, value);
                }

                // mKDCAgentAddress is overwritten on every pass, with null when the bundle lacks
                // KdcAgentServer. A missing KDC address therefore blocks NTP in buildQoS from then
                // on.
                if (value.type == 8) {
                    mKDCAgentAddress = address;
                }
            }
        }
    }

    /**
     * Full rebuild used by the heartbeat timeout. With TYPE_ALL, every entry with an address in
     * each active map is built.
     */
    private void startOpenQos(boolean deviceLogin) {
        startOpenQos(deviceLogin, TYPE_ALL);
    }

    /**
     * 
     * 建立QOS流程描述： 1、 读取设备登录信息，然后赋值到各自的变量里面 2、 读取用户登录信息，然后赋值到各自的变量里面 3、
     * 将读取到的都以map<key,QOSInfo>的形式放到集合中
     * 
     * 4、 执行建立QOS的操作，先设备，再用户
     *
     * @param deviceLogin
     * @param cid
     */
    private void startOpenQos(boolean deviceLogin, int cid) {
        // 用于保存cp 需要重建的承载类型
        Map<Integer, QosInfo> cpReleaseDeviceMap = new HashMap<Integer, QosInfo>();
        Map<Integer, QosInfo> cpReleaseUserMap = new HashMap<Integer, QosInfo>();
        // The device map is always cleared and reread before building, so an address missing from
        // the latest login response is not reused from an earlier one.
        if (deviceLogin) {
            // 重新登陆需要重新更新数据，重新登入将数据清空
            clearLoginInfo(mDeviceLoginInfoMap);

            getDeviceLoginInfo();

            // 获取mDeviceLoginInfoMap中需要建立任务的服务器类型
            cpReleaseDeviceMap = queryTypeQosInfo(mDeviceLoginInfoMap, cid);
        }
        MyLog.i(TAG, " isUserLogin:" + isUserLogin);
        if (isUserLogin) {
            // 重新登陆需要重新更新数据，重新登入将数据清空
            clearLoginInfo(mUserLoginInfoMap);

            readLoginInfo(mUserLoginInfoMap, SMManager.getDefaultManager().getUserLoginInfo());

            // 获取mUserLoginInfoMap中需要建立任务的服务器类型
            cpReleaseUserMap = queryTypeQosInfo(mUserLoginInfoMap, cid);

            // 方案类型为1且用户服务器地址端口等于8013时，将设备信息中的AAS服务器地址置为空
            if (RadioModeManager.getInstance().getSolutionType() == 1) {
                // In solution type 1, the port is taken from the user server address. If it is
                // "8013", the AAS entry's address is nulled. This runs after the device map is
                // read and before any build, so the device build below skips AAS. Because
                // cpReleaseDeviceMap holds the same QosInfo objects, the cid path sees the cleared
                // address too.
                String port8013 = QosUtil.getPortFromAddress(mUserLoginInfoMap.get(0).address);
                if (PORT_8013.equals(port8013)) {
                    QosInfo aasInfo = mDeviceLoginInfoMap.get(16);
                    aasInfo.address = null;
                    mDeviceLoginInfoMap.put(16, aasInfo);
                    MyLog.i(TAG, " clear AAS info for mDeviceLoginInfoMap");
                }
            }
        }

        // Device bearers are built before user bearers. With a specific cid, only the filtered
        // subset is built.
        if (deviceLogin) {
            if (cid == TYPE_ALL) {
                MyLog.i(TAG, " build qos all for device login");
                buildQoS(mDeviceLoginInfoMap);
            } else {
                buildQoS(cpReleaseDeviceMap);
                MyLog.i(TAG, " build qos device login for cp release");
            }
        }

        if (isUserLogin) {
            if (cid == TYPE_ALL) {
                MyLog.i(TAG, " build qos all for user login");
                buildQoS(mUserLoginInfoMap);
            } else {
                buildQoS(cpReleaseUserMap);
                MyLog.i(TAG, " build qos user login for cp release");
            }
        }
    }

    /**
     * Runs on user login and builds only four user entries: SD (key 4), GIS, KDC agent (key 3) and
     * NTP, in that order. A missing map entry stops the remaining steps. The NTP bearer is tried
     * only when the KDC agent address passed the empty, "null" and ":0" checks. The other user
     * entries wait for the next heartbeat-driven startOpenQos.
     */
    private void startInitOpenQos() {

        MyLog.i(TAG, " isUserLogin:" + isUserLogin);
        if (isUserLogin) {
            // 重新登陆需要重新更新数据，重新登入将数据清空
            clearLoginInfo(mUserLoginInfoMap);

            readLoginInfo(mUserLoginInfoMap, SMManager.getDefaultManager().getUserLoginInfo());
            QosInfo info = mUserLoginInfoMap.get(4);
            if (null == info) {
                MyLog.i(TAG, "startSdServerQos failed");
                return;
            }
            String address = info.address;
            if (!TextUtils.isEmpty(address)) {
                mQosImpl.buildQoS(mContext, info.type, address, pool, info.qci, info.responseName);
            } else {
                MyLog.i(TAG, "check buildQoS address,name:" + info.responseName + " value:" + LogUtils.toSafeText(address));
            }

            QosInfo infoGis = mUserLoginInfoMap.get(GIS_KEY);
            if (null == infoGis) {
                MyLog.i(TAG, "startGISServerQos failed");
                return;
            }
            String gisAdress = infoGis.address;
            if (!TextUtils.isEmpty(gisAdress)) {
                mQosImpl.buildQoS(mContext, infoGis.type, gisAdress, pool, infoGis.qci, infoGis.responseName);
            } else {
                MyLog.i(TAG, "check buildQoS address,name:" + infoGis.responseName + " value:" + LogUtils.toSafeText(gisAdress));
            }

            QosInfo infoKDCAgent = mUserLoginInfoMap.get(3);
            if (null == infoKDCAgent) {
                MyLog.i(TAG, "infoKDCAgentServerQos failed");
                return;
            }
            String agentAdress = infoKDCAgent.address;
            // 地址为空、"null"或":0"时不建立承载
            if (!TextUtils.isEmpty(agentAdress) && !"null".equals(agentAdress) && !":0".equals(agentAdress)) {
                // 方案类型不为1时将QCI修改为6
                if (RadioModeManager.getInstance().getSolutionType() != 1) {
                    // Setting qci here changes the shared map entry itself, so the value 6
                    // persists for later passes.
                    infoKDCAgent.qci = 6;
                }
                mQosImpl.buildQoS(mContext, infoKDCAgent.type, agentAdress, pool, infoKDCAgent.qci, infoKDCAgent.responseName);

                QosInfo infoNTP = mUserLoginInfoMap.get(NTP_KEY);
                if (null == infoNTP) {
                    MyLog.i(TAG, "infoNTPServerQos failed");
                    return;
                }
                // 方案类型不为1时将QCI修改为6
                if (RadioModeManager.getInstance().getSolutionType() != 1) {
                    infoNTP.qci = 6;
                }
                mQosImpl.buildQoS(mContext, infoNTP.type, infoNTP.address, pool, infoNTP.qci, infoNTP.responseName);

            } else {
                MyLog.i(TAG, "check buildQoS address,name:" + infoKDCAgent.responseName + " value:"
                        + LogUtils.toSafeText(infoKDCAgent.address));
            }
        }
    }

    /**
     * 根据类型获取QosInfo集合
     * 
     * @param map
     * @param cid
     */
    private Map<Integer, QosInfo> queryTypeQosInfo(Map<Integer, QosInfo> map, int cid) {
        Map<Integer, QosInfo> result = new HashMap<Integer, QosInfo>();

        Set<Entry<Integer, QosInfo>> set = map.entrySet();
        Iterator<Entry<Integer, QosInfo>> it = set.iterator();
        while (it.hasNext()) {
            Entry<Integer, QosInfo> entry = it.next();
            QosInfo value = entry.getValue();
            if (value == null) {
                continue;
            }
            if (cid == value.type) {
                result.put(entry.getKey(), value);
                MyLog.i(TAG, "cp release,need build qos,type:" + value.type + " qci:" + value.qci + " name:" + value.responseName
                        + " value:" + LogUtils.toSafeText(value.address));
            }
        }
        MyLog.i(TAG, "cp release,queryTypeQosInfo failed,cid:" + cid);
        return result;
    }

    /**
     * Passes each entry with a non-empty address to QosImpl.buildQoS after filtering and QCI
     * adjustment. The adjustment applies only outside solution type 1. Solution type 2 skips SIP.
     * Solution type 3 skips SIP unless device login info id 23 carries a non-empty SipQos that is
     * not "null". Any QCI rewrite is written into the shared map entry and survives
     * clearLoginInfo.
     */
    private void buildQoS(Map<Integer, QosInfo> map) {
        Set<Entry<Integer, QosInfo>> set = map.entrySet();
        Iterator<Entry<Integer, QosInfo>> it = set.iterator();
        while (it.hasNext()) {
            Entry<Integer, QosInfo> entry = it.next();
            QosInfo value = entry.getValue();

            if (value == null) {
                continue;
            }

            if (!TextUtils.isEmpty(value.address)) {
                // 方案类型为1时不修改QCI，直接建立承载
                if (RadioModeManager.getInstance().getSolutionType() != 1) {

                    // 方案类型为2时不为SIP服务器建立承载
                    boolean isBtruncSip = false;
                    if ((value.type == 4) && (RadioModeManager.getInstance().getSolutionType() == 2)) {
                        isBtruncSip = true;
                    }

                    if (isBtruncSip) {
                        MyLog.i(TAG, "not build qos,name:" + value.responseName + " value:" + LogUtils.toSafeText(value.address)
                                + " qci:" + value.qci);
                        continue;
                    }

                    // 方案类型为3时，设备登录信息中没有SipQos则不为SIP服务器建立承载
                    if ((value.type == 4)
                            && (RadioModeManager.getInstance().getSolutionType() == 3)) {
                        Bundle bund = SMManager.getDefaultManager().getDeviceLoginInfo(SIP_QOS_INFO_ID);
                        String sipQos = null;
                        if (bund != null) {
                            sipQos = bund.getString("SipQos", null);
                        }
                        MyLog.i(TAG, "read sipQos: " + sipQos);
                        if (TextUtils.isEmpty(sipQos) || "null".equals(sipQos)) {
                            MyLog.i(TAG, "not build qos,name:" + value.responseName + " value:" + LogUtils.toSafeText(value.address)
                                    + " qci:" + value.qci);
                            continue;
                        }
                    }

                    // 2/3/4类型服务器的QCI值修改为5
                    if (value.type == 2 || (value.type == 3)
                            || (value.type == 4)) {
                        int oldQci = value.qci;
                        value.qci = 5;
                        MyLog.i(TAG, "modify qci for,name:" + value.responseName + " value:" + LogUtils.toSafeText(value.address)
                                + " oldQci:" + oldQci + " newQci:" + value.qci);
                    }

                    // 10/5/5/7/8类型服务器的QCI值修改为6
                    if (value.type == 10 || (value.type == 5)
                            || (value.type == 5) || (value.type == 7)
                            || (value.type == 8)) {
                        int oldQci = value.qci;
                        value.qci = 6;
                        MyLog.i(TAG, "modify qci for,name:" + value.responseName + " value:" + LogUtils.toSafeText(value.address)
                                + " oldQci:" + oldQci + " newQci:" + value.qci);
                    }
                }
                
                // KDCAgent地址无效时不建立NTP承载
                boolean isKDCinValid = true;
                // isKDCinValid is true when the KDC address is empty, "null" or ":0". In that case
                // only type 7 (NTP) is held back, and every other type is unaffected.
                if (TextUtils.isEmpty(mKDCAgentAddress) || "null".equals(mKDCAgentAddress) || ":0".equals(mKDCAgentAddress)) {
                    isKDCinValid = true;
                } else {
                    isKDCinValid = false;
                }
                if (value.type == 7 && isKDCinValid) {
                    MyLog.i(TAG, "KDCAgent server address is null, NTP server qos not build");
                } else {
                    // 以上过滤条件判断OK后再建链接
                    mQosImpl.buildQoS(mContext, value.type, value.address, pool, value.qci, value.responseName);
                }

            } else {
                MyLog.i(TAG, "check buildQoS address,name:" + value.responseName + " value:" + LogUtils.toSafeText(value.address));
            }

        }
    }

    /**
     * Only addresses are reset. Keys and qci values, including any rewritten by buildQoS, stay as
     * they are, so the next read starts from null addresses.
     */
    private void clearLoginInfo(Map<Integer, QosInfo> map) {
        MyLog.i(TAG, "clearLoginInfo:");
        Set<Entry<Integer, QosInfo>> set = map.entrySet();
        Iterator<Entry<Integer, QosInfo>> it = set.iterator();
        while (it.hasNext()) {
            Entry<Integer, QosInfo> entry = it.next();
            QosInfo value = entry.getValue();
            if (value == null) {
                continue;
            }
            value.address = null;
            map.put(entry.getKey(), value);
        }
    }

    /**
     * Binder callback for the heartbeat task. It only posts MSG_TIME_OUT_OPEN_QOS, so the rebuild
     * runs on the handler thread rather than on the binder thread.
     */
    private class MyHeartBeatListener extends IHeartBeatListener.Stub {

        @Override
        public void timeout() throws RemoteException {
            MyLog.i(TAG, "mHeartBeatListener buildQos timeout,taskId:" + mHeartTaskId);
            acquireWakeLock();
            mHandler.sendEmptyMessage(MSG_TIME_OUT_OPEN_QOS);
            releaseWakeLock();
        }

    }

    /**
     * Serializes all QoS work on one thread. A device login only arms the timer and the release
     * listener, and the device bearers are first built at the next timeout. A user login builds
     * the four user bearers at once. A logout posts a message that only logs.
     */
    private class MessageHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            MyLog.i(TAG, "receive handler msg:" + msg.what);
            switch (msg.what) {
                case MSG_USER_LOGOUT_OPEN_QOS:
                    MyLog.i(TAG, "user logout ");
                    break;

                case MSG_DEVICE_LOGIN_OPEN_QOS:
                    MyLog.i(TAG, "device login,only open device login qos");
                    registerTimer();
                    registerCpReleaseListener();

                    break;

                case MSG_USER_LOGIN_OPEN_QOS:
                    MyLog.i(TAG, "user login,only open user login qos");
                    startInitOpenQos();
                    break;

                case MSG_TIME_OUT_OPEN_QOS:
                    MyLog.i(TAG, "time out open qos");
                    startOpenQos(true);
                    break;

                case MSG_CP_RELEASED_OPEN_QOS:
                    try {
                        // msg.obj carries the released cid as an Integer. A null or wrongly typed
                        // object throws here and is logged, and then no rebuild happens.
                        int cid = (Integer) msg.obj;
                        MyLog.i(TAG, "cp release,cid:" + cid);
                        startOpenQos(true, cid);
                    } catch (Exception e) {
                        MyLog.e(TAG, "cp release,cid,error:", e);
                    }

                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Static nested class, so it reaches pool and mHandler only through the static fields. Only
     * positive cids are acted on. The cid is handed to a pool thread, which posts
     * MSG_CP_RELEASED_OPEN_QOS so the rebuild of bearers of that type runs on the handler thread.
     */
    private static class MyTmoPhoneStateListener extends TmoPhoneStateListener {
        public void onDedicatedPdpReleased(int cid, int cause) {
            MyLog.i(TAG, "onDedicatedPdpReleased: cid is " + cid + ",cause=" + cause);
            if (cid > 0) {
                final int finalCid = cid;
                pool.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Message message = Message.obtain();
                            message.obj = finalCid;
                            message.what = MSG_CP_RELEASED_OPEN_QOS;
                            mHandler.sendMessage(message);
                            MyLog.i(TAG, "onDedicatedPdpReleased: re-openQos");
                        } catch (Error e) {
                            MyLog.e(TAG, "onDedicatedPdpReleased:", e);
                        } catch (Exception e) {
                            MyLog.e(TAG, "onDedicatedPdpReleased:", e);
                        } catch (Throwable e) {
                            MyLog.e(TAG, "onDedicatedPdpReleased:", e);
                        }
                    }
                });

            }
        }
    }
}

/*
 * Keeps the SIP service's configuration (local IP, TUN, video server address, video conference
 * switch, SIP port, TLS and transport mode) and tells registered components when a value changes.
 * Store observers (a DataObserver built in loadData and a video-server observer registered in the
 * constructor) read new values and post messages to a private HandlerThread. That thread updates
 * the cached fields and invokes the callbacks registered for the matching index. The cache lists
 * are sized by INDEX_DATA_NUM in the constructor, so callbacks can be registered before loadData.
 * loadData seeds the cache and then queues a full refresh so early registrants get the current
 * snapshot.
 */
package lte.trunk.tapp.platform.sip;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import lte.trunk.tapp.sdk.common.Utils;
import lte.trunk.tapp.sdk.dc.DataManager;
import lte.trunk.tapp.sdk.dc.DataObserver;
import lte.trunk.tapp.sdk.dc.svraddr.ServerAddress;
import lte.trunk.tapp.sdk.dc.svraddr.ServerAddressHelper;
import lte.trunk.tapp.sdk.log.MyLog;
import lte.trunk.tms.api.sm.SMManager;

/**
 * 记录当前的语音业务的配置信息，提供各个语音组件读取使用，
 * 以及在信息发生变化时，提供相关组件重新配置语音业务的机会。
 */
public final class SipServiceData {

    private static final String TAG = "SIPConstants";
    /*
     * Indexes of the data change callback lists
     */
    public final int INDEX_DATA_LOCAL_IP = 0;
    public final int INDEX_DATA_TUN = 1;
    /**
     * 音视频转发服务器地址索引
     */
    final public int INDEX_DATA_EAPP_ADDR = 3;
    /**
     * 视频会议开关
     */
    final public int INDEX_DATA_CONV_SWITCH = 4;
    /**
     * 本地SIP服务端口
     */
    final public int INDEX_DATA_LOCAL_SIP_PORT = 5;
    /**
     * 是否使用tls
     */
    final public int INDEX_DATA_SIPTLS = 6;
    /*
    sip传输模式
     */
    final public int INDEX_DATA_SIPMOD = 7;
    /**
     * Number of callback lists created in the constructor; every INDEX_DATA_* value must be below
     * it, or registration throws and notification is only logged.
     */
    private final int INDEX_DATA_NUM = 8;


    /**
     * Cached last-known values, used both as the dedup baseline in the store observer and as the
     * snapshot replayed by updateAllDataConfig; the handler thread and loadData write them.
     */
    private String mLocalIp = null;
    private String mTUN = null;
    private String mEappVer = null;
    private Boolean mVideoConvSwitch = false;
    private int mLocalSipPort = 0;
    private String mSipTls = null;
    private String mSipMod = null;
    /*
     * URIs of the observed data items
     */
    private final String uriIP = DataManager.getUriFor("runtime", "KEY_LOCAL_IP");
    private final String uriTUN = DataManager.getUriFor("storedata", "KEY_TUN");
    private final String uriToken = DataManager.getUriFor("runtime", "KEY_TOKEN");
    private final String uriVideoServerAddr = DataManager.getUriFor("cm_tapp_config", "T1004");
    private final String uriVideoConvSwitch = DataManager.getUriFor("cm_tapp_config", "T1402");
    private final String uriSipPort = DataManager.getUriFor("cm_tapp_config", "T1208");
    private final String uriSipTls = DataManager.getUriFor("profile_user", "SIPAuthor");
    private final String uriSipMod = DataManager.getUriFor("cm_tapp_config", "T1008");
    /**
     * The two encrypt-switch URIs are read and written directly by the getters and setters below
     * and are not added to mObserver.
     */
    private final String uriSrtpEncryptSwitch = DataManager.getUriFor("runtime", "SRTP_ENCRYPT_SWITCH");
    private final String uriSipEncryptSwitch = DataManager.getUriFor("runtime", "SIP_ENCRYPT_SWITCH");
    /**
     * Created once by the first loadData call; later calls reuse it instead of building a second
     * observer.
     */
    private DataObserver mObserver = null;

    /**
     * Bound to the looper of the "SIPServiceData" thread, so every callback invocation and cache
     * update made from a message runs on that one thread, in posting order.
     */
    private Handler mHandler;

    /**
     * Receives the new value as an Object whose type depends on the index: String for IP, TUN,
     * TLS, mode and port, ServerAddress for the video server, Boolean for the conference switch.
     */
    public interface StringDataChangedCallback {
        public void onChanged(Object value);
    }

    /**
     * Outer list is indexed by INDEX_DATA_*; each inner list holds the callbacks for that item in
     * registration order.
     */
    private List<List<StringDataChangedCallback>> mDataChangedList;

    /**
     * Message ids handled by the data handler thread
     */
    private final static int MessageIdLocalIp = 0;
    /**
     * Ids 0 to 7 use the same numbers as the INDEX_DATA_* constants they notify, and id 8 triggers
     * a replay of every cached value.
     */
    private final static int MessageIdTUN = 1;
    private final static int MessageIdEappAddr = 3;
    private final static int MessageIdVideoConvSwitch = 4;
    private final static int MessageIdpmReportSwitch = 5;
    private final static int MessageIdSipTLS = 6;
    private final static int MessageIdSipMod = 7;

    private final static int MessageIdEappVerUpdated = 8;

    /**
     * Package-private, so only code in this package can create instances; construction starts the
     * worker thread and subscribes to video server address changes at once.
     */
    SipServiceData() {
        HandlerThread mHandlerThd = new HandlerThread("SIPServiceData");
        mHandlerThd.start();
        // Returning true marks a message as consumed; returning false for an unknown id lets
        // Handler fall through to its own handleMessage.
        mHandler = new Handler(mHandlerThd.getLooper(), new Handler.Callback() {

            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                case MessageIdLocalIp:
                    String newIp = (String) msg.obj;
                    MyLog.i(TAG, "receive INDEX_DATA_LOCAL_IP:" + Utils.toSafeText(newIp));
                    mLocalIp = newIp;
                    updateOneIndexConfig(INDEX_DATA_LOCAL_IP, newIp);
                    break;

                case MessageIdTUN:
                    String newTUN = (String) msg.obj;
                    MyLog.i(TAG, "receive INDEX_DATA_TUN:" + Utils.toSafeText(newTUN));
                    mTUN = newTUN;
                    updateOneIndexConfig(INDEX_DATA_TUN, newTUN);
                    break;

                /**
                 * 音视频服务器地址变更
                 */
                case MessageIdEappAddr:
                    
                    // The address is not cached in a field here, so updateAllDataConfig has
                    // nothing to replay for INDEX_DATA_EAPP_ADDR; only this message notifies it.
                    ServerAddress serverAddress = (ServerAddress) msg.obj;
                    MyLog.i(TAG, "receive INDEX_DATA_EAPP_ADDR:" + Utils.toSafeText(serverAddress.getHostname()));
                    MyLog.i(TAG, "receive INDEX_DATA_EAPP_PORT:" + Utils.toSafeText(String.valueOf(serverAddress.getPort())));
                    updateOneIndexConfig(INDEX_DATA_EAPP_ADDR, serverAddress);

                    break;

                case MessageIdVideoConvSwitch:
                    // Unlike the string items, this value reaches the handler even when it equals
                    // the cached one, because the observer does not compare before posting.
                    mVideoConvSwitch = (Boolean) msg.obj;
                    MyLog.i(TAG, "receive INDEX_DATA_CONV_SWITCH:" + String.valueOf(mVideoConvSwitch));
                    updateOneIndexConfig(INDEX_DATA_CONV_SWITCH, mVideoConvSwitch);
                    break;

                /**
                 * 本地SIP服务端口变更
                 */
                case MessageIdpmReportSwitch:
                    // The port travels in arg1 rather than obj, so no boxing is needed; listeners
                    // get it as a decimal string, for example 5080 becomes "5080".
                    mLocalSipPort = msg.arg1;
                    MyLog.i(TAG, "receive INDEX_DATA_LOCAL_SIP_PORT:" + Utils.toSafeText(String.valueOf(mLocalSipPort)));
                    updateOneIndexConfig(INDEX_DATA_LOCAL_SIP_PORT, Integer.toString(mLocalSipPort));
                    break;

                case MessageIdSipTLS:
                    String newSipTls = (String) msg.obj;
                    mSipTls = newSipTls;
                    MyLog.i(TAG, "receive INDEX_DATA_SIPTLS = " + newSipTls);
                    updateOneIndexConfig(INDEX_DATA_SIPTLS, newSipTls);
                    break;

                case MessageIdSipMod:
                    String sipMod = (String) msg.obj;
                    mSipMod = sipMod;
                    MyLog.i(TAG, "receive INDEX_DATA_SIPMOD = " + sipMod);
                    updateOneIndexConfig(INDEX_DATA_SIPMOD, sipMod);
                    break;

                // Posted once per loadData call, after the fields have been seeded, so registered
                // callbacks receive the startup values on the handler thread.
                case MessageIdEappVerUpdated:
                    MyLog.i(TAG, "receive INDEX_DATA_NUM");
                    updateAllDataConfig();
                    break;
                default:
                    MyLog.i(TAG, "handleMessage id:" + msg.what + " unknown");
                    return false;
                }
                return true;
            }
        });

        // One empty list per index, including index 2, which has no message that notifies it.
        mDataChangedList = new ArrayList<List<StringDataChangedCallback>>();
        for (int i = 0; i < INDEX_DATA_NUM; i++) {
            mDataChangedList.add(new ArrayList<StringDataChangedCallback>());
        }

        // Fires when the video server entry changes; it re-reads the full address through
        // ServerAddressHelper instead of using the URI set.
        DataObserver onVideoServerChanged = new DataObserver() {

            @Override
            public void onDataChanged(Set<String> uri) {
                // new video eapp addr and port available
                MyLog.i(TAG, "video server Addr onDataChanged");

                // Second argument is passed as 5060; a null result means no usable address, and
                // nothing is posted.
                ServerAddress serverAddress = ServerAddressHelper.getServerAddr(ServerAddressHelper.ServerType.VideoServer,
                        5060);

                if (null == serverAddress) {
                    MyLog.e(TAG, "video server Addr onDataChanged, serverAddress=null");
                    return;
                }

                // Hands the ServerAddress to the handler thread so listeners are called there, not
                // on the observer's calling thread.
                mHandler.obtainMessage(MessageIdEappAddr, serverAddress).sendToTarget();
            }
            
        };
        
        // Registered in the constructor, independent of loadData and mObserver, so video server
        // changes are delivered even if loadData is never called.
        ServerAddressHelper.addServerObserver(ServerAddressHelper.ServerType.VideoServer, onVideoServerChanged);
    }

    /**
     * Registers the store observer, seeds every cached field from the store, then queues a full
     * refresh; always returns true.
     */
    public boolean loadData() {

        // Guard keeps repeated loadData calls from building a new observer; the same instance is
        // passed to addDataObserver on each call.
        if (mObserver == null) {
            mObserver = new DataObserver() {

                @Override
                public void onDataChanged(Set<String> uri) {

                    // Each URI in the set is handled independently, so one notification carrying
                    // several changed keys can post several messages.
                    if (uri.contains(uriIP)) {
                        String ip = DataManager.getDefaultManager().getString(uriIP, null);

                        if (ip == null && mLocalIp == null || ip != null && ip.equals(mLocalIp)) {
                            MyLog.i(TAG, "onDataChanged, no data change ip:" + Utils.toSafeText(ip));
                        } else {
                            MyLog.i(TAG, "onDataChanged, new local ip:" + Utils.toSafeText(ip));
                            mHandler.obtainMessage(MessageIdLocalIp, ip).sendToTarget();
                        }

                    }
                    if (uri.contains(uriTUN)) {
                        String tun = DataManager.getDefaultManager().getString(uriTUN, null);

                        if (tun == null && mTUN == null || tun != null && tun.equals(mTUN)) {
                            MyLog.i(TAG, "onDataChanged, no data change tun:" + Utils.toSafeText(tun));
                        } else {
                            MyLog.i(TAG, "onDataChanged, new tun:" + Utils.toSafeText(tun));
                            mHandler.obtainMessage(MessageIdTUN, tun).sendToTarget();
                        }

                    }
                    // Only a stored value of exactly 1 turns the switch on; an absent key reads 0
                    // and any other number, such as 2, yields false.
                    if (uri.contains(uriVideoConvSwitch)) {
                        int switchValue = DataManager.getDefaultManager().getInt(uriVideoConvSwitch, 0);
                        Boolean videoConvSwitch = (switchValue == 0x01) ? true : false;
                        MyLog.i(TAG, "onDataChanged, new video video conv switch:" + videoConvSwitch);
                        mHandler.obtainMessage(MessageIdVideoConvSwitch, videoConvSwitch).sendToTarget();

                    }
                    if (uri.contains(uriSipPort)) {
                        // A missing key reads as 9000, matching getSipDefaultPort, so a deleted
                        // entry compares against the cache as 9000.
                        int SipLocalPort = DataManager.getDefaultManager().getInt(uriSipPort, 9000);

                        // Compared against the cached int; with cache 9000 and a new value 9000
                        // nothing is posted, while 5080 posts a message carrying 5080.
                        if (SipLocalPort == mLocalSipPort) {
                            MyLog.i(TAG,
                                    "onDataChanged, no data change Sip Local Port:" + Utils.toSafeText(Integer.toString(SipLocalPort)));
                        } else {
                            MyLog.i(TAG, "onDataChanged, new Sip Local Port:" + Utils.toSafeText(Integer.toString(SipLocalPort)));
                            mHandler.obtainMessage(MessageIdpmReportSwitch, SipLocalPort, 0).sendToTarget();
                        }
                    }

                    if (uri.contains(uriSipTls)) {
                        String SipOnTls = DataManager.getDefaultManager().getString(uriSipTls, null);
                        // Same null-safe comparison as the IP branch, applied to the TLS setting
                        // string.
                        if ((null == SipOnTls) && (null == mSipTls) || (null != SipOnTls) && SipOnTls.equals(mSipTls)) {
                            MyLog.i(TAG, "onDataChanged, no data change SipOnTls:" + SipOnTls);
                        } else {
                            MyLog.i(TAG, "onDataChanged, new SipOnTls:" + SipOnTls);
                            mHandler.obtainMessage(MessageIdSipTLS, SipOnTls).sendToTarget();
                        }
                    }

                    if (uri.contains(uriSipMod)) {
                        String SipMod = DataManager.getDefaultManager().getString(uriSipMod, null);
                        if ((null == SipMod) && (null == mSipMod) || (null != SipMod) && SipMod.equals(mSipMod)) {
                            MyLog.i(TAG, "onDataChanged, no data change SipOnTls:" + SipMod);
                        } else {
                            MyLog.i(TAG, "onDataChanged, new SipMod:" + SipMod);
                            mHandler.obtainMessage(MessageIdSipMod, SipMod).sendToTarget();
                        }
                    }
                }
            };

            // Store notifications arrive only for these URIs; keys outside this list never reach
            // onDataChanged.
            mObserver.addUri(uriIP);
            mObserver.addUri(uriTUN);
            mObserver.addUri(uriToken);
            mObserver.addUri(uriVideoServerAddr);
            mObserver.addUri(uriVideoConvSwitch);
            mObserver.addUri(uriSipPort);
            mObserver.addUri(uriSipTls);
            mObserver.addUri(uriSipMod);
        }

        // Registration happens before the initial reads, so a change landing between the two is
        // not lost, though it may produce one redundant notification.
        DataManager.getDefaultManager().addDataObserver(mObserver);

        // These reads run on the caller's thread, not the handler thread; the queued refresh at
        // the end publishes them through the handler.
        mLocalIp = DataManager.getDefaultManager().getString(uriIP, null);
        MyLog.i(TAG, "ServiceData mLocalIp:" + Utils.toSafeText(mLocalIp));

        mTUN = DataManager.getDefaultManager().getString(uriTUN, null);
        MyLog.i(TAG, "ServiceData mTUN:" + Utils.toSafeText(mTUN));

        String mSipServerAddr = DataManager.getDefaultManager().getString(uriVideoServerAddr, null);
        MyLog.i(TAG, "ServiceData mVideoServerIp:" + Utils.toSafeText(mSipServerAddr));

        // Same 9000 default as the observer and getSipLocalPort, so the cache and the dedup check
        // agree when the key is absent.
        mLocalSipPort = DataManager.getDefaultManager().getInt(uriSipPort, 9000);
        MyLog.i(TAG, "ServiceData mLocalSipPort:" + Utils.toSafeText(Integer.toString(mLocalSipPort)));

        mSipTls = DataManager.getDefaultManager().getString(uriSipTls, null);
        MyLog.i(TAG, "ServiceData mSipTls:" + mSipTls);

        mSipMod = DataManager.getDefaultManager().getString(uriSipMod, null);
        MyLog.i(TAG, "ServiceData mSipMod:" + mSipMod);

        int switchValue = DataManager.getDefaultManager().getInt(uriVideoConvSwitch, 0);
        mVideoConvSwitch = (switchValue == 0x01) ? true : false;
        MyLog.i(TAG, "VideoServiceData mVideoConvSwitch:" + mVideoConvSwitch);

        // The refresh goes through the handler instead of calling updateAllDataConfig directly so
        // callbacks always run on the handler thread after any message already queued.
        mHandler.obtainMessage(MessageIdEappVerUpdated).sendToTarget();
        return true;
    }

    /**
     * Calls every callback for the index synchronously in registration order; an index with no
     * list is logged instead of thrown. A callback that throws stops the remaining callbacks in
     * that list.
     */
    private void updateOneIndexConfig(int index, Object newValue) {
        try {
            List<StringDataChangedCallback> callbackList = mDataChangedList.get(index);
            for (StringDataChangedCallback callback : callbackList) {
                callback.onChanged(newValue);
            }
        } catch (java.lang.IndexOutOfBoundsException e) {
            MyLog.e(TAG, e.toString());
        }
    }

    /**
     * Replays cached values: null strings are skipped so listeners never see null here, the
     * Boolean switch is always sent, and the SIP port and video address are not replayed.
     */
    private void updateAllDataConfig() {

        if (mLocalIp != null) {
            updateOneIndexConfig(INDEX_DATA_LOCAL_IP, mLocalIp);
        }

        if (mTUN != null) {
            updateOneIndexConfig(INDEX_DATA_TUN, mTUN);
        }

        if (mSipTls != null) {
            updateOneIndexConfig(INDEX_DATA_SIPTLS, mSipTls);
        }

        if (mSipMod != null) {
            updateOneIndexConfig(INDEX_DATA_SIPMOD, mSipMod);
        }
        updateOneIndexConfig(INDEX_DATA_CONV_SWITCH, mVideoConvSwitch);
    }

    /**
     * Null callbacks are dropped; an index outside 0 to 7 throws IndexOutOfBoundsException from
     * List.get. Adding is not synchronized with the handler thread's iteration.
     */
    public void regDataChangedCallback(int index, StringDataChangedCallback callback) {
        if (null != callback) {
            mDataChangedList.get(index).add(callback);
        }
    }

    /**
     * Reads the store directly rather than the cache, so it can differ from the last value
     * notified to listeners.
     */
    public int getSipLocalPort() {
        return DataManager.getDefaultManager().getInt(uriSipPort, 9000);
    }

    public String getLocalIp() {
        return DataManager.getDefaultManager().getString(uriIP, null);
    }

    String getTUN(){
        return DataManager.getDefaultManager().getString(uriTUN, null);
    }

    /**
     * The user name is the TUN value read fresh from the store.
     */
    public String getUserName() {
        return getTUN();
    }

    public String getEappAddr() {
        return DataManager.getDefaultManager().getString(uriVideoServerAddr, null);
    }

    /**
     * Fixed value, equal to the default used whenever the port key is absent.
     */
    public int getSipDefaultPort() {
        return 9000;
    }

    /**
     * Null until writeEappVerToDC is called on this instance; it is not loaded from the store.
     */
    public String getEappVersion() {
        return mEappVer;
    }

    boolean isTAPPAvaiable() { // TAPP可用判断
        boolean isLogin;
        try {
            // Only status 0 counts as logged in; any other status, or an exception from SMManager,
            // returns false.
            if (SMManager.getDefaultManager().getLoginStatus() == 0) {
                isLogin = true;
            } else {
                isLogin = false;
            }
        } catch (Exception e) {
            MyLog.e(TAG, e.toString(), e);
            isLogin = false;
        }
        MyLog.i(TAG, "==##isTAPPAvaiable,isLogin="+isLogin);
        return isLogin;
    }

    /**
     * Read on each call with default 15 when the key is absent; nothing is cached.
     */
    int getOptionPeriod() {
        String uriOptionPeriod = DataManager.getUriFor("cm_tapp_config", "T1201");
        int option_period = DataManager.getDefaultManager().getInt(uriOptionPeriod, 15);
        return option_period;
    }

    /**
     * Same pattern as getOptionPeriod, with default 2.
     */
    int getOptionCount() {
        String uriOptionCount = DataManager.getUriFor("cm_tapp_config", "T1202");
        int option_count = DataManager.getDefaultManager().getInt(uriOptionCount, 2);
        return option_count;
    }

    /**
     * 获取nat环境
     */
    public boolean isNatFromDC() {
        // False when the runtime key is absent.
        String uriIsNat = DataManager.getUriFor("runtime", "IS_NAT");
        boolean Isnat = DataManager.getDefaultManager().getBoolean(uriIsNat, false);
        return Isnat;
    }

    /**
     * 获取nat过期时间
     */
    public int getNatOptionPeriod() {
        // Defaults to 240 when the key is absent; the UDP variant below uses its own key with the
        // same default, and the TCP variant defaults to 360.
        String uriNatOptionPeriod = DataManager.getUriFor("cm_tapp_config", "T1007");
        int mNatExpires = DataManager.getDefaultManager().getInt(uriNatOptionPeriod, 240);
        return mNatExpires;
    }

    /**
     * 获取UDP nat过期时间
     */
    int getUdpNatOptionPeriod() {
        String uriNatOptionPeriod = DataManager.getUriFor("cm_tapp_config", "T1009");
        int UdpNatExpires = DataManager.getDefaultManager().getInt(uriNatOptionPeriod, 240);
        return UdpNatExpires;
    }

    /**
     * 获取TCP nat过期时间
     */
    int getTcpNatOptionPeriod() {
        String uriNatOptionPeriod = DataManager.getUriFor("cm_tapp_config", "T1010");
        int TcpNatExpires = DataManager.getDefaultManager().getInt(uriNatOptionPeriod, 360);
        return TcpNatExpires;
    }

    /*
     SIP传输模式
     */
    public String getSipModFromDC() {
        // Reads the same key as the observed uriSipMod field, but straight from the store, so it
        // can be newer than mSipMod.
        String uriSipMod = DataManager.getUriFor("cm_tapp_config", "T1008");
        String mode = DataManager.getDefaultManager().getString(uriSipMod, null);
        return mode;
    }

    /*
        RTP传输模式
     */
    public String getRtpModFromDC() {
        // Reads the RTP mode key with no default, returning null when it is absent.
        String uriSipMod = DataManager.getUriFor("cm_tapp_config", "T1012");
        String mode = DataManager.getDefaultManager().getString(uriSipMod, null);
        return mode;
    }
    /**
     * 获取前置摄像头支持分辨率  数据接口
     */
    static String getFrontCameraFmt() {
        // Static, so it can be called without an instance; returns null when the runtime key is
        // absent, as do the back and extra camera variants.
        String uriFrontFormat = DataManager.getUriFor("runtime", "FRONT_CAMERA_FORMAT");
        String frontMode = DataManager.getDefaultManager().getString(uriFrontFormat, null);
        return frontMode;
    }

    static String getBackCameraFmt() {
        String uriBackFormat = DataManager.getUriFor("runtime",
                "BACK_CAMERA_FORMAT");
        String backMode = DataManager.getDefaultManager().getString(uriBackFormat, null);
        return backMode;
    }

    static String getExtraCameraFmt() {
        String uriExtraFormat = DataManager.getUriFor("runtime",
                "EXTRA_CAMERA_FORMAT");
        String extraMode = DataManager.getDefaultManager().getString(uriExtraFormat, null);
        return extraMode;
    }

    /**
     * 得到Eapp的版本号
     */
    public static String getEappVerFromDC() {
        // Reads the key that writeEappVerToDC writes, unlike getEappVersion, which returns the
        // in-memory copy.
        String uriVer = DataManager.getUriFor("runtime", "KEY_EAPP_VIDEO_VER");
        String eappVer = DataManager.getDefaultManager().getString(uriVer, null);
        return eappVer;
    }

    /**
     * 获取是否自动上传日志
     */
    public int getAutoUploadSwitchFromDC() {
        // Returns 0 on every call without reading the store.
        int logAutoSwitch = 0;
        return logAutoSwitch;
    }

    /**
     * Updates the in-memory copy before the store write, so getEappVersion returns the new version
     * even when setString reports failure.
     */
    boolean writeEappVerToDC(String version) {
        mEappVer = version;
        MyLog.i(TAG, "Eapp version:" + mEappVer);

        String uriVer = DataManager.getUriFor("runtime", "KEY_EAPP_VIDEO_VER");
        return DataManager.getDefaultManager().setString(uriVer, version);
    }

    /**
     * Defaults to false when the runtime key is absent; setSrtpEncryptSwitch writes the same key.
     */
    public boolean getSrtpEncryptSwitch(){

        boolean srtpEncryptSwitch = DataManager.getDefaultManager().getBoolean(uriSrtpEncryptSwitch, false);
        MyLog.i(TAG, "getSrtpEncryptSwitch SrtpEncryptSwitch:" + srtpEncryptSwitch);
        return srtpEncryptSwitch;
        
    }
    
    
    /**
     * The write result is only logged; callers cannot tell whether the store accepted the value.
     */
    public void setSrtpEncryptSwitch(boolean isEnable){
        boolean isSuccess = DataManager.getDefaultManager().setBoolean(uriSrtpEncryptSwitch,isEnable);
        MyLog.i(TAG, "getSrtpEncryptSwitch success="+isSuccess);
    }
    
    /**
     * Same pattern as getSrtpEncryptSwitch, on the SIP encrypt key, defaulting to false.
     */
    public boolean getSipEncryptSwitch(){
        boolean SipEncryptSwitch = DataManager.getDefaultManager().getBoolean(uriSipEncryptSwitch, false);
        MyLog.i(TAG, "getSipEncryptSwitch SipEncryptSwitch:" + SipEncryptSwitch);
        return SipEncryptSwitch;
    }
    
    
    /**
     * As with the SRTP setter, failure is logged but not returned.
     */
    public void setSipEncryptSwitch(boolean isEnable){
        boolean isSuccess = DataManager.getDefaultManager().setBoolean(uriSipEncryptSwitch,isEnable);
        MyLog.i(TAG, "setSipEncryptSwitch success="+isSuccess);
    }
}

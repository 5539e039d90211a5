/*
 * Connects the app to a body camera on the local network and relays its events to a listener.
 * setEnable runs init, which builds the broadcast discovery, JSON control client, RTSP client and
 * a handler thread, then routes through updateDiscoveryCondition, which posts a discovery task
 * that retries until a device answers. Once a device is found, its info is written into the shared
 * mDeviceInfo, the listener gets a "found" bundle with resolution lists, a packet transfer is
 * created and the JSON session is enabled. startStream prepares the JSON client, and JSON event 2
 * starts the packet transfer and RTSP; other JSON events become MsgType bundles. Turning the
 * switch off releases every component, and getInstance/release manage the single shared instance.
 */
package lte.trunk.tapp.bodycamera.bodyCameraMgr;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.RemoteException;
import android.os.SystemClock;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Set;
import java.util.concurrent.Semaphore;

import lte.trunk.tapp.bodycamera.VideoQuality;
import lte.trunk.tapp.bodycamera.dataManager.BodyCameraConfigureDataManger;
import lte.trunk.tapp.bodycamera.json.JsonClient;
import lte.trunk.tapp.bodycamera.rtsp.RtspClient;
import lte.trunk.tapp.bodycamera.transfer.BCPacketTransfer;
import lte.trunk.tapp.sdk.bodycamera.IBodyCameraDataListener;
import lte.trunk.tapp.sdk.bodycamera.IBodyCameraListener;
import lte.trunk.tapp.sdk.common.DeviceInfo;
import lte.trunk.tapp.sdk.common.Utils;
import lte.trunk.tapp.sdk.log.MyLog;
import lte.trunk.tapp.sdk.media.Format;

public class BodyCameraMgr implements IBodyCameraMgr
{
    /**
     * Condition keys understood by updateDiscoveryCondition; each one resets the discovery start
     * time, and the UI switch key also sets mIsEnable and tears everything down when false.
     */
    public static final String DISCOVERY_STATE_UI_SWITCH = "switch_state";

    public static final String DISCOVERY_STATE_WIFI = "wifi_state";

    public static final String DISCOVERY_STATE_JSON_NETWORK = "json_network_state";

    private static final String TAG = "BodyCameraMgr";

    /**
     * Broadcast destination and ports handed to AutoDiscovery in init.
     */
    private static final String BODYCAMERA_BROADCAST_DST_IP = "192.168.42.255";

    private static final int BODYCAMERA_BROADCAST_DST_PORT = 7877;

    private static final int BODYCAMERA_BROADCAST_RCV_PORT = 7877;

    /**
     * Port the JSON client is pointed at in initJsonClient; the server IP is set later from the
     * discovered device.
     */
    private static final int BODYCAMERA_SERVER_JSON_PORT = 7878;

    /**
     * RTSP path and port are fixed on the RtspClient in initRtspClient; only the IP changes per
     * start.
     */
    private static final String BODYCAMERA_SERVER_RTSP_PATH = "/live";

    private static final int BODYCAMERA_SERVER_RTSP_PORT = 554;

    /**
     * Local ports that startRtsp passes to the RTSP client as video and audio RTP/RTCP
     * destinations; in each pair the RTCP port is the RTP port plus one.
     */
    private static final int VIDEO_RTCP_TRANSFER_PORT = 21011;

    private static final int VIDEO_RTP_TRANSFER_PORT = 21010;

    private static final int AUDIO_RTCP_TRANSFER_PORT = 21081;

    private static final int AUDIO_RTP_TRANSFER_PORT = 21080;

    /**
     * Delay in milliseconds before the discovery task re-posts itself after a null result.
     */
    private static final int RETRY_DISCOVER_PERIOD = 3000;

    /**
     * Lazily created by getInstance and cleared by release, so a call after release builds a fresh
     * instance with no listeners set.
     */
    private static BodyCameraMgr _ins = null;

    // 0: 未发现, 1: 发现中, 2: 发现成功
    private int mDiscoverState = 0;

    /**
     * Width and height start as -1 until setParameters overwrites resX and resY; the object is
     * handed to the JSON client on each startStream.
     */
    private VideoQuality mVideoQuality = new VideoQuality(-1, -1, 25, -1);

    /**
     * Created in init and filled in place by the discovery task; startStream, startRtsp and
     * initSession each take a copy of it before reading.
     */
    private BodyCameraDeviceInfo mDeviceInfo = null;

    private AutoDiscovery mAutoDiscovery = null;

    public JsonClient mJsonClient = null;

    private JsonClient.JsonListener mJsonListener = null;

    private Handler mHandler = null;

    private RtspClient mRtspClient = null;

    private IBodyCameraListener mBodyCameraListener = null;

    /**
     * Mirror of the UI switch; isNeedDiscover consults only this flag.
     */
    private boolean mIsEnable = false;

    private int mDstVideoRtpPort = -1;

    private int mDstVideoRtcpPort = -1;

    private int mDstAudioRtpPort = -1;

    private int mDstAudioRtcpPort = -1;

    /**
     * Guards startStream and stopStream against repeated calls, and also decides whether JSON
     * event 6 is forwarded.
     */
    private boolean mIsStreaming = false;

    private BCPacketTransfer mBCPacketTransfer = null;

    private IBodyCameraDataListener mBCDataListener = null;

    /**
     * Set by the wifi condition key; a disconnect also drops the discovery state to 0 and disables
     * the JSON client.
     */
    private boolean mIsWifiConnected = false;

    // 保存启动网络发现的起始系统运行时间，用于计算是否超过一分钟发现不到就不再重试
    private long mDiscoveryStartTimeMs = -1;

    // 未进行init前该类初始化的部分变量为空
    private boolean mIsInited = false;

    /**
     * Plain record of a discovered device; a type of -1 means unknown, which setResolutionInfo
     * turns into null resolution entries.
     */
    public static class BodyCameraDeviceInfo
    {

        public String name = null;

        public String ip = null;

        public int type = -1;

        /**
         * Field-by-field snapshot, so a caller keeps consistent values even if the discovery task
         * rewrites the shared record in the meantime.
         */
        protected BodyCameraDeviceInfo copy()
        {
            BodyCameraDeviceInfo copy = new BodyCameraDeviceInfo();
            copy.name = name;
            copy.ip = ip;
            copy.type = type;
            return copy;
        }

        @Override
        public String toString()
        {
            // The IP goes through Utils.toSafeText before it is placed in log text.
            return "type:" + type + ", name:" + name + ", ip:" + Utils.toSafeText(ip);
        }
    }

    /**
     * Runs on the handler thread and re-posts itself every 3000 ms until a device is found or the
     * switch is turned off.
     */
    private Runnable mTryDiscoverTask = new Runnable()
    {
        @Override
        public void run()
        {
            MyLog.i(TAG, "mTryDiscoverTask, isEnable:" + mIsEnable);
            // The enable check is repeated after tryDiscover because discovery can block and the
            // switch may be turned off meanwhile; resetting the state to 0 lets a later enable
            // post a new task.
            if (!isNeedDiscover())
            {
                updateDiscoveryState(0);
                return;
            }
            BodyCameraDeviceInfo info = tryDiscover();
            if (!isNeedDiscover())
            {
                updateDiscoveryState(0);
                return;
            }
            if (info == null)
            {
                // Discovery state stays at 1 while retrying, so updateDiscoveryCondition will not
                // post a second copy of this task.
                mHandler.postDelayed(mTryDiscoverTask, RETRY_DISCOVER_PERIOD);
            }
            else
            {
                // Clearing the start time marks that no discovery is being timed any more.
                mDiscoveryStartTimeMs = -1;
                /**
                 * 将发现的device信息存储到操作对象中，使得各个地方使用到的信息都是一致的
                 */
                mDeviceInfo.name = info.name;
                mDeviceInfo.type = info.type;
                mDeviceInfo.ip = info.ip;
                updateDiscoveryState(2);
                MyLog.i(TAG, "mTryDiscoverTask.run(), bodyCamera found, device name:" + info.name + ", device type:"
                        + info.type);
                // MsgType 0 announces the device; DeviceName joins the name and IP with a colon,
                // and the resolution keys depend on the device type.
                Bundle msg = new Bundle();
                msg.putInt("MsgType", 0);
                msg.putInt("DeviceType", mDeviceInfo.type);
                msg.putString("DeviceName", mDeviceInfo.name + ":" + mDeviceInfo.ip);
                setResolutionInfo(msg, mDeviceInfo.type);
                notifyListener(msg);
                // The transfer is created before the JSON session is enabled, so it exists before
                // the client can report event 2.
                initTransfer(); // mBCPacketTransfer created
                initSession();
            }
        }
    };

    /**
     * The null check and creation happen under the class lock, so concurrent first calls produce
     * one instance.
     */
    public static BodyCameraMgr getInstance()
    {
        synchronized (BodyCameraMgr.class)
        {
            if (_ins == null)
            {
                _ins = new BodyCameraMgr();
            }
        }
        return _ins;
    }

    /**
     * Only logs; all component setup is deferred to init, which runs on the first enable.
     */
    private BodyCameraMgr()
    {
        MyLog.i(TAG, "BodyCameraMgr()");
    }

    /**
     * Null is accepted and clears the listener, after which notifyListener drops every message.
     */
    @Override
    public void setBodyCameraListener(IBodyCameraListener listener)
    {
        if (listener == null)
        {
            MyLog.e(TAG, "setBodyCameraListener null");
        }
        else
        {
            MyLog.i(TAG, "setBodyCameraListener");
        }
        mBodyCameraListener = listener;
    }

    @Override
    public synchronized void setEnable(boolean enable)
    {
        MyLog.i(TAG, "setEnable:" + mIsEnable + " -> " + enable);
        if (enable)
        {
            init();
        }
        updateDiscoveryCondition(DISCOVERY_STATE_UI_SWITCH, enable);
        if (mJsonClient != null && !enable)
        {
            mJsonClient.setEnable(enable);
        }
    }

    /**
     * Guarded by mIsInited, which releaseAll clears, so an enable after a disable rebuilds every
     * component; the handler is created last.
     */
    private void init()
    {
        if (mIsInited)
        {
            MyLog.e(TAG, "init, already init, just return");
            return;
        }
        MyLog.i(TAG, "init");
        mIsInited = true;
        mDeviceInfo = new BodyCameraDeviceInfo();
        mAutoDiscovery = new AutoDiscovery(BODYCAMERA_BROADCAST_DST_IP, BODYCAMERA_BROADCAST_DST_PORT,
                BODYCAMERA_BROADCAST_RCV_PORT);
        initJsonClient();
        initRtspClient();
        initHandler();
    }

    /**
     * The caller blocks on the semaphore until onLooperPrepared has created the Handler on the new
     * thread's looper, so mHandler is non-null when init returns.
     */
    private void initHandler()
    {
        final Semaphore lock = new Semaphore(0);
        Thread t = new HandlerThread("thread-bodyCameraMgr")
        {
            @Override
            protected void onLooperPrepared()
            {
                mHandler = new Handler();
                lock.release();
            }
        };
        t.start();
        lock.acquireUninterruptibly();
    }

    /**
     * The pending discovery task is removed before the looper quits, so no retry stays queued on a
     * dead thread.
     */
    private void releaseHandler()
    {
        if (mHandler != null)
        {
            mHandler.removeCallbacks(mTryDiscoverTask);
            mHandler.getLooper().quit();
            mHandler = null;
        }
    }

    @Deprecated
    @Override
    public void setVideoDstPorts(int dstVideoRtpPort, int dstVideoRtcpPort)
    {
        mDstVideoRtpPort = dstVideoRtpPort;
        mDstVideoRtcpPort = dstVideoRtcpPort;
    }

    @Deprecated
    @Override
    public void setAudioDstPorts(int dstAudioRtpPort, int dstAudioRtcpPort)
    {
        mDstAudioRtpPort = dstAudioRtpPort;
        mDstAudioRtcpPort = dstAudioRtcpPort;
    }

    /**
     * Only the width and height keys are read; any other key is logged and ignored, and the values
     * take effect on the next startStream.
     */
    @Override
    public void setParameters(Bundle bundle)
    {
        if (bundle == null)
        {
            MyLog.e(TAG, "setParameters, bundle is null, just return");
            return;
        }

        Set<String> keys = bundle.keySet();
        for (String key : keys)
        {
            MyLog.i(TAG, "key:" + key);
            switch (key)
            {
                case "VideoSizeWidth":
                    mVideoQuality.resX = bundle.getInt(key);
                    break;
                case "VideoSizeHeight":
                    mVideoQuality.resY = bundle.getInt(key);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Returns null before init or after release, when no JSON client exists.
     */
    @Override
    public Bundle getBodyCameraInfo()
    {
        MyLog.i(TAG, "getBodyCameraInfo");
        if (mJsonClient == null)
        {
            MyLog.i(TAG, "getBodyCameraInfo, mJsonClient is null");
            return null;
        }
        return mJsonClient.getBodyCameraInfo();
    }

    /**
     * Unlike setBodyCameraListener, a null argument is rejected and the previous listener is kept.
     */
    @Override
    public void setBodyCameraDataListener(IBodyCameraDataListener listener)
    {
        MyLog.i(TAG, "setBodyCameraDataListener");
        if (listener == null)
        {
            MyLog.e(TAG, "setBodyCameraDataListener, listener is null");
            return;
        }
        mBCDataListener = listener;
    }

    /**
     * The streaming flag is set before the IP check, so without a discovered device the call still
     * counts as started and a later start returns early until stopStream runs.
     */
    @Override
    public void startStream()
    {
        if (mIsStreaming)
        {
            MyLog.i(TAG, "startStream, already startStream, just return");
            return;
        }
        MyLog.i(TAG, "startStream, isStreaming:" + mIsStreaming);
        mIsStreaming = true;
        BodyCameraDeviceInfo deviceInfo = mDeviceInfo.copy();
        if (deviceInfo.ip == null)
        {
            MyLog.i(TAG, "startStream, device ip is null");
            return;
        }
        if (mJsonClient != null)
        {
            mJsonClient.setSvrIp(deviceInfo.ip);

            mJsonClient.setSecStreamSize(mVideoQuality);
            // Prepare is sent after the IP and stream size are set; the client's event 2 then
            // starts transfer and RTSP through the JSON listener.
            mJsonClient.prepare();
        }
    }

    /**
     * Stops the transfer, then RTSP, then JSON; the transfer object is stopped but kept, so a
     * later event 2 can start it again.
     */
    @Override
    public void stopStream()
    {
        if (!mIsStreaming)
        {
            MyLog.i(TAG, "stopStream, already stopStream, just return");
            return;
        }
        MyLog.i(TAG, "stopStream, isStreaming:" + mIsStreaming);
        mIsStreaming = false;
        if (mBCPacketTransfer != null)
        {
            mBCPacketTransfer.stopTransfer();
        }
        else
        {
            MyLog.i(TAG, "stopStream, mBCPacketTransfer is already null");
        }
        if (mRtspClient != null)
        {
            mRtspClient.stop();
        }
        if (mJsonClient != null)
        {
            mJsonClient.stop();
        }
    }

    /**
     * Static: it releases the current instance's components and drops the singleton reference.
     */
    public static void release()
    {
        MyLog.i(TAG, "release");
        if (_ins != null)
        {
            _ins.releaseAll();
        }
        _ins = null;
    }

    /**
     * Each component is released and nulled, and mIsInited is cleared so a later enable runs init
     * again.
     */
    private void releaseAll()
    {
        MyLog.i(TAG, "releaseAll");
        if (mJsonClient != null)
        {
            mJsonClient.release();
            mJsonClient = null;
        }
        if (mRtspClient != null)
        {
            mRtspClient.release();
            mRtspClient = null;
        }
        if (mAutoDiscovery != null)
        {
            mAutoDiscovery.release();
            mAutoDiscovery = null;
        }
        if (mBCPacketTransfer != null)
        {
            mBCPacketTransfer.releaseTransfer();
            mBCPacketTransfer = null;
        }
        releaseHandler();
        mIsInited = false;
    }

    /**
     * Forwards to the JSON client and does nothing before init or after release.
     */
    @Override
    public void resetBodyCamera()
    {
        MyLog.i(TAG, "resetBodyCamera");
        if (mJsonClient != null)
        {
            mJsonClient.resetBodyCamera();
        }
    }

    /**
     * The JSON listener maps client event codes to listener MsgTypes: 2 starts transfer and RTSP,
     * 4 gives 1, 5 and 6 give 2, 10 gives 4, 11 gives 3, 7 and 8 give 5 and 6 with Extra, and 20
     * triggers rediscovery.
     */
    private void initJsonClient()
    {
        MyLog.i(TAG, "initJsonClient");
        mJsonListener = new JsonClient.JsonListener()
        {
            @Override
            public void onJsonUpdate(int what, int extra)
            {
                MyLog.i(TAG, "onJsonUpdate, what:" + what + ", extra:" + extra + ", isStreaming:" + mIsStreaming);
                if (2 == what)
                {
                    // The local transfer is started before RTSP asks the camera to send to the
                    // transfer ports.
                    startTransfer();
                    startRtsp();
                }
                else if (4 == what)
                {
                    Bundle msg = new Bundle();
                    msg.putInt("MsgType", 1);
                    notifyListener(msg);
                }
                else if (5 == what)
                {
                    Bundle msg = new Bundle();
                    msg.putInt("MsgType", 2);
                    notifyListener(msg);
                }
                else if (6 == what)
                {
                    // Event 6 reaches the listener only while streaming, otherwise it is dropped.
                    if (!mIsStreaming)
                    {
                        MyLog.i(TAG, "onJsonUpdate, ignore VIDEO_RECORD_COMPLETE while not streaming");
                        return;
                    }
                    Bundle msg = new Bundle();
                    msg.putInt("MsgType", 2);
                    notifyListener(msg);
                }
                else if (10 == what)
                {
                    Bundle msg = new Bundle();
                    msg.putInt("MsgType", 4);
                    notifyListener(msg);
                }
                else if (11 == what)
                {
                    Bundle msg = new Bundle();
                    msg.putInt("MsgType", 3);
                    notifyListener(msg);
                }
                else if (7 == what)
                {
                    Bundle msg = new Bundle();
                    msg.putInt("MsgType", 5);
                    msg.putInt("Extra", extra);
                    notifyListener(msg);
                }
                else if (8 == what)
                {
                    Bundle msg = new Bundle();
                    msg.putInt("MsgType", 6);
                    msg.putInt("Extra", extra);
                    notifyListener(msg);
                }
                else if (20 == what && 2 == mDiscoverState)
                {
                    // json通信异常时关闭json并重新进行网络发现
                    if (mJsonClient != null)
                    {
                        mJsonClient.setEnable(false);
                    }
                    // The network key drops the state to 0, so the enabled check at the end posts
                    // a new discovery task; further code-20 events are ignored until a device is
                    // found again, because the state is no longer 2.
                    updateDiscoveryCondition(DISCOVERY_STATE_JSON_NETWORK, false);
                }
            }
        };
        // Port and listener are fixed here; the server IP is supplied later by initSession or
        // startStream.
        mJsonClient = new JsonClient();
        mJsonClient.setSvrPort(BODYCAMERA_SERVER_JSON_PORT);
        mJsonClient.setListener(mJsonListener);
    }

    /**
     * The listener call can throw RemoteException, which is logged and swallowed so a failed
     * delivery never reaches the caller.
     */
    private void notifyListener(Bundle msg)
    {
        if (mBodyCameraListener == null)
        {
            MyLog.i(TAG, "notifyListener, listener null");
            return;
        }
        try
        {
            mBodyCameraListener.onMsg(msg);
        }
        catch (RemoteException e)
        {
            MyLog.e(TAG, "notifyListener RemoteException");
        }
    }

    /**
     * Any existing transfer is released before being replaced, so each rediscovery leaves at most
     * one transfer alive.
     */
    private void initTransfer()
    {
        MyLog.i(TAG, "initTransfer");
        if (mBCPacketTransfer != null)
        {
            mBCPacketTransfer.releaseTransfer();
            mBCPacketTransfer = null;
        }
        mBCPacketTransfer = new BCPacketTransfer();
        mBCPacketTransfer.initTransfer();
    }

    /**
     * Creates a transfer if event 2 arrives with none present, and reapplies the data listener on
     * every start so a listener set after discovery is still used.
     */
    private void startTransfer()
    {
        MyLog.i(TAG, "startTransfer");
        if (mBCPacketTransfer == null)
        {
            MyLog.i(TAG, "startTransfer, mBCPacketTransfer is null, create and init it");
            initTransfer();
        }
        mBCPacketTransfer.setBodyCameraDataListener(mBCDataListener);
        mBCPacketTransfer.startTransfer();
    }

    private void initRtspClient()
    {
        MyLog.i(TAG, "initRtspClient");
        mRtspClient = new RtspClient();
        mRtspClient.setSvrPort(BODYCAMERA_SERVER_RTSP_PORT);
        mRtspClient.setSvrPath(BODYCAMERA_SERVER_RTSP_PATH);
    }

    /**
     * Works on a snapshot; a null IP means no device has been found, and RTSP is not started.
     */
    private void startRtsp()
    {
        MyLog.i(TAG, "startRtsp");
        BodyCameraDeviceInfo deviceInfo = mDeviceInfo.copy();
        if (deviceInfo.ip == null)
        {
            MyLog.e(TAG, "startRtsp, device ip null");
            return;
        }
        if (mRtspClient != null)
        {
            mRtspClient.setSvrIp(deviceInfo.ip);
            mRtspClient.setDstVideoPorts(VIDEO_RTP_TRANSFER_PORT, VIDEO_RTCP_TRANSFER_PORT);
            mRtspClient.setDstAudioPorts(AUDIO_RTP_TRANSFER_PORT, AUDIO_RTCP_TRANSFER_PORT);
            mRtspClient.start();
        }
    }

    /**
     * Type -1 puts null values under both keys, types 0 and 1 fill a list and a default, and any
     * other type adds no keys; for example type 1 gives three entries with the 704x480 format as
     * default.
     */
    private void setResolutionInfo(Bundle msg, int deviceType)
    {
        if (-1 == deviceType)
        {
            msg.putParcelableArrayList("SupportedResolutions", null);
            msg.putString("DefaultResolution", null);
        }
        else if (0 == deviceType)
        {
            ArrayList<String> supportedFormats = new ArrayList<>(2);
            supportedFormats.add(String.valueOf(new Format("D1", 432, 240)));
            supportedFormats.add(String.valueOf(new Format("D1", 640, 352)));
            msg.putStringArrayList("SupportedResolutions", supportedFormats);
            String defaultFormat = String.valueOf(new Format("D1", 640, 352));
            msg.putString("DefaultResolution", defaultFormat);
        }
        else if (1 == deviceType)
        {
            ArrayList<String> supportedFormats = new ArrayList<>(3);
            supportedFormats.add(String.valueOf(new Format("CIF", 352, 240)));
            supportedFormats.add(String.valueOf(new Format("D1", 704, 480)));
            supportedFormats.add(String.valueOf(new Format("720P", 1280, 720)));
            msg.putStringArrayList("SupportedResolutions", supportedFormats);
            String defaultFormat = String.valueOf(new Format("D1", 704, 480));
            msg.putString("DefaultResolution", defaultFormat);
        }
    }

    /**
     * A null IP is only logged; the JSON client still receives the type, the null IP and the
     * enable call.
     */
    private void initSession()
    {
        MyLog.i(TAG, "initSession");
        BodyCameraDeviceInfo deviceInfo = mDeviceInfo.copy();
        if (deviceInfo.ip == null)
        {
            MyLog.e(TAG, "initSession, device ip is null");
        }
        if (mJsonClient != null)
        {
            mJsonClient.setDeviceType(deviceInfo.type);
            mJsonClient.setSvrIp(deviceInfo.ip);
            mJsonClient.setEnable(true);
        }
    }

    /**
     * An IOException is treated like finding nothing: it returns null, so the task retries after
     * 3000 ms.
     */
    private BodyCameraDeviceInfo tryDiscover()
    {
        MyLog.i(TAG, "tryDiscover");
        BodyCameraDeviceInfo info = null;
        try
        {
            info = mAutoDiscovery.discover();
        }
        catch (IOException e)
        {
            MyLog.e(TAG, "tryDiscover IOException");
            return null;
        }
        MyLog.i(TAG, "tryDiscover, found:" + info);
        return info;
    }

    /**
     * True when DeviceInfo.MODEL equals one of the three listed model strings.
     */
    private boolean isTDTerminalsV3()
    {
        return DeviceInfo.MODEL.equals("EP820") || DeviceInfo.MODEL.equals("EP681") || DeviceInfo.MODEL.equals("EP630");
    }

    // 在WIFI已连接且开关打开时，网络发现超过一分钟后不再需要发现
    private boolean isNeedDiscoverOpt()
    {
        // False unless both wifi and the switch are on; a start time of -1 means no timing,
        // otherwise it times out after 60000 ms, e.g. a start at 10000 and now 70001 gives 60001 >
        // 60000, so false.
        long nowTimeMs = SystemClock.elapsedRealtime();
        boolean isDiscoverTimeout = false;
        if (mIsWifiConnected && mIsEnable)
        {
            if (mDiscoveryStartTimeMs < 0)
            {
                isDiscoverTimeout = false;
            }
            else if (nowTimeMs - mDiscoveryStartTimeMs <= 60000L)
            {
                isDiscoverTimeout = false;
            }
            else if (nowTimeMs - mDiscoveryStartTimeMs > 60000L)
            {
                isDiscoverTimeout = true;
                MyLog.i(TAG, "isNeedDiscover, mIsEnable:" + mIsEnable + ", mIsWifiConnected:" + mIsWifiConnected
                        + ", isDiscoverTimeout:" + isDiscoverTimeout);
            }
        }
        return mIsWifiConnected && mIsEnable && !isDiscoverTimeout;
    }

    /**
     * Discovery here depends only on the UI switch; wifi state and the one-minute limit are not
     * consulted.
     */
    private boolean isNeedDiscover()
    {
        return mIsEnable;
    }

    // 更新当前的网络发现条件，网络发现任务未启动且满足启动条件时启动网络发现
    private void updateDiscoveryCondition(String key, boolean value)
    {
        // Each branch first resets the start time, then the shared tail decides whether to start a
        // new discovery.
        MyLog.i(TAG, "updateDiscoveryCondition, key:" + key + ", value:" + value);

        switch (key)
        {
            case DISCOVERY_STATE_UI_SWITCH:
                mDiscoveryStartTimeMs = -1;
                mIsEnable = value;
                if (!mIsEnable)
                {
                    updateDiscoveryState(0);
                    releaseAll();
                }
                break;
            case DISCOVERY_STATE_WIFI:
                // 连接WIFI和断开WIFI都重置启动时间
                mDiscoveryStartTimeMs = -1;
                mIsWifiConnected = value;
                if (!mIsWifiConnected)
                {
                    updateDiscoveryState(0);
                    if (mJsonClient != null)
                    {
                        mJsonClient.setEnable(false);
                    }
                }
                break;
            case DISCOVERY_STATE_JSON_NETWORK:
                mDiscoveryStartTimeMs = -1;
                if (!value)
                {
                    updateDiscoveryState(0);
                }
                break;
            default:
                MyLog.i(TAG, "updateDiscoveryCondition, unKnown key");
                break;
        }
        boolean isNeedDiscover = isNeedDiscover();
        if (isNeedDiscover && mDiscoverState == 0)
        {
            // The state is set to 1 before posting, so calls made while the task is queued or
            // retrying do not post a second task.
            updateDiscoveryState(1);
            mDiscoveryStartTimeMs = SystemClock.elapsedRealtime();
            // 新发现任务
            mHandler.post(mTryDiscoverTask);
        }
        MyLog.i(TAG, "updateDiscoveryCondition, mIsEnable:" + mIsEnable + ", mIsWifiConnected:" + mIsWifiConnected);
    }

    private void updateDiscoveryState(int state)
    {
        /**
         * 动态更新网络发现状态
         */
        MyLog.i(TAG, "updateDiscoveryState, mDiscoverState:" + mDiscoverState + " -> " + state);
        // Same-state calls return early, so the stored connection flag is written only on a real
        // transition.
        if (state == mDiscoverState)
        {
            return;
        }

        switch (state)
        {
            case 0:
                // The flag is cleared only when leaving state 2, since it was set true only on
                // entering 2; an unknown state value leaves everything unchanged.
                if (mDiscoverState == 2)
                {
                    BodyCameraConfigureDataManger.getInstance().setBoolean(
                            "STATUS_OF_CONNECT_TO_BODYCAMERA", false);
                }
                mDiscoverState = state;
                break;
            case 1:
                if (mDiscoverState == 2)
                {
                    BodyCameraConfigureDataManger.getInstance().setBoolean(
                            "STATUS_OF_CONNECT_TO_BODYCAMERA", false);
                }
                mDiscoverState = state;
                break;
            case 2:
                BodyCameraConfigureDataManger.getInstance().setBoolean(
                        "STATUS_OF_CONNECT_TO_BODYCAMERA", true);
                mDiscoverState = state;
                break;
            default:
                MyLog.i(TAG, "updateDiscoveryState, unKnown state:" + state);
                break;
        }
    }

}

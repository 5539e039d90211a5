/*
 * Drives a body camera over a JSON-over-TCP protocol: it opens a session, configures and starts an
 * RTSP stream with recording, stops it, and reads storage and firmware details. Request sequences
 * are posted to one HandlerThread, where each request is sent through the TcpConnection and the
 * thread then blocks in waitResponse on a latch keyed by message id. Incoming data arrives on the
 * connection's listener thread and goes through processJsonMsg, which releases the matching
 * waiter, answers a session-holder query at once, or forwards a camera notification to the
 * JsonListener. Session state moves from NOT_OK to STARTING to OK through setEnable and
 * mInitSessionTask, which retries every two seconds on failure. Once the session is up, a
 * HeartBeatManager task re-checks it periodically; a terminated connection cancels that check and,
 * while enabled, releases the connection and socket.
 */
package lte.trunk.tapp.bodycamera.json;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.RemoteException;
import android.text.TextUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import lte.trunk.tapp.bodycamera.VideoQuality;
import lte.trunk.tapp.bodycamera.net.TcpConnection;
import lte.trunk.tapp.bodycamera.net.TcpConnectionListener;
import lte.trunk.tapp.bodycamera.net.TcpSocket;
import lte.trunk.tapp.sdk.common.RuntimeEnv;
import lte.trunk.tapp.sdk.common.Utils;
import lte.trunk.tapp.sdk.log.MyLog;
import lte.trunk.tapp.sdk.server.HeartBeatManager;
import lte.trunk.tapp.sdk.server.IHeartBeatListener;

public class JsonClient
{
    private static final String TAG = "JsonClient";
    /**
     * Event codes passed as msgId to JsonListener.onJsonUpdate; the PREPARED pair reports the
     * outcome of prepare() and is raised from the worker thread.
     */
    public static final int PREPARED_SUCCESS = 2;
    public static final int PREPARED_FAIL = 3;
    
    /**
     * Codes for camera notifications, chosen by processNotification from the notification's type
     * string; only the two warnings carry a param, and the others pass -1.
     */
    public static final int VF_START = 4;
    public static final int VF_STOP = 5;
    public static final int VIDEO_RECORD_COMPLETE = 6;
    public static final int LOW_BATTERY_WARNING = 7;
    public static final int LOW_STORAGE_WARNING = 8;
    /**
     * JSON_CONNECTED is raised by mInitSessionTask after a session comes up; JSON_DISCONNECTED and
     * then JSON_NETWORK_TERMINATED are raised by onConnectionTerminated whether or not the client
     * is enabled.
     */
    public static final int JSON_CONNECTED = 10;
    public static final int JSON_DISCONNECTED = 11;
    public static final int JSON_NETWORK_TERMINATED = 20;

    /**
     * Request ids. A reply is matched to its waiter by message id alone, so only one outstanding
     * request per id can be paired with its reply at a time.
     */
    private static final int MSG_ID_START_SESSION = 0x0101;
    private static final int MSG_ID_RESET_VF = 0x0103;
    private static final int MSG_ID_RECORD_START = 0x0201;
    private static final int MSG_ID_RECORD_STOP = 0x0202;
    private static final int MSG_ID_STOP_VF = 0x0104;
    private static final int MSG_ID_GET_SETTING = 0x01;
    private static final int MSG_ID_SET_SETTING = 0x02;
    private static final int MSG_ID_GET_ALL_CURRENT_SETTINGS = 0x03;
    private static final int MSG_ID_GET_SPACE = 0x05;
    /**
     * Messages with the notification and session-holder ids are handled directly in processJsonMsg
     * and never reach a waiter.
     */
    private static final int MSG_ID_NOTIFICATION = 0x07;
    private static final int MSG_ID_QUERY_SESSION_HOLDER = 0x0701;
    private static final int MSG_ID_GET_SINGLE_SETTING_OPTIONS = 9;
    private static final int MSG_ID_GET_DeviceInfo = 0x0B;

    /**
     * Values of a notification's type field, compared case-sensitively in processNotification; any
     * other value raises no event.
     */
    private static final String NOTIFICATION_VF_START = "vf_start";
    private static final String NOTIFICATION_VF_STOP = "vf_stop";
    private static final String NOTIFICATION_VIDEO_RECORD_COMPLETE = "video_record_complete";
    private static final String NOTIFICATION_LOW_BATTERY_WARNING = "low_battery_warning";
    private static final String NOTIFICATION_LOW_STORAGE_WARNING = "low_storage_warning";
    
    /**
     * How long waitResponse blocks for a reply; only recordStart uses the longer value. A request
     * that times out gets null, and its late reply is discarded.
     */
    private static final int JSON_RESPONE_TIMEOUT = 3000; // ms
    private static final int JSON_RESPONE_TIMEOUT_LONG = 5000; // ms
    /**
     * Delay before mInitSessionTask reposts itself after a failed attempt.
     */
    private static final int RETRY_INIT_SESSION_PERIOD = 2000; // 2s
    /**
     * Handed to HeartBeatManager as a period in seconds, so an established session is checked
     * every 360 s.
     */
    private static final int SESSION_CHECK_PERIOD = 6 * 60;

    /**
     * A period of zero means no heartbeat is registered; alarmSessionCheck unregisters for any
     * period not above zero.
     */
    private static final int SESSION_CHECK_CANCEL = 0;
    private static final int SESSION_STATE_NOT_OK = 0;
    private static final int SESSION_STATE_STARTING = 1;
    private static final int SESSION_STATE_OK = 2;

    /**
     * Read by the background tasks, so that after setEnable(false) the init task stops retrying
     * and the session check does nothing.
     */
    private boolean mEnable; // enable/disable us
    private final Object mSessionStateLock = new Object();
    /**
     * Set to STARTING only by setEnable and to OK only by mInitSessionTask. It returns to NOT_OK
     * through releaseConnectionAndSocket, a disabled init task, or connection termination.
     */
    private int mSessionState; // OK, not ok or starting
    /**
     * Last period given to alarmSessionCheck; because of it, a repeated request for the same
     * period returns without registering a second heartbeat.
     */
    private int mSessionCheckPeroid; // 0, or SESSION_CHECK_PERIOD
    private String mSessionCheckHeartTaskId; // registered id in HeartBeatManager

    /**
     * Values 1 and 0 select the two device branches in prepare, stop and reset. Any other value
     * takes the stopVf path and skips stream size and bitrate setup.
     */
    private int mDeviceType;
    private String mSvrIp;
    private int mSvrPort;
    /**
     * Only the pixel count resX*resY is used, to pick the size and bitrate strings; null selects
     * each helper's default.
     */
    private VideoQuality mSecStreamSize;

    // socket, connect, listener
    private TcpSocket mSocket;
    private TcpConnection mConnection;
    private TcpConnectionListener mConnectionListener;

    /**
     * A value of -1 means no session has been granted. It is set only from a startSession reply
     * and is not cleared on release, so a reconnect first probes app_status with the old token.
     */
    private int mToken; // main session token for checking cmd rsp
    /**
     * One latch per awaited message id. waitResponse puts it and processResponse counts it down on
     * the listener thread; mResponses carries the reply across.
     */
    private ConcurrentMap<Integer, CountDownLatch> mWaitingRequests;
    private ConcurrentMap<Integer, JsonResponse> mResponses;
    /**
     * Bound to a dedicated looper thread, so posted request sequences run one after another and
     * may block without stalling the caller.
     */
    private Handler mHandler; // a single worker thread
    private JsonListener mListener;

    public interface JsonListener
    {
        void onJsonUpdate(int msgId, int param);
    }

    /**
     * Returns only after initHandler has the worker Handler ready, so mHandler can be posted to at
     * once; no connection is opened until setEnable(true).
     */
    public JsonClient()
    {
        MyLog.i(TAG, "JsonClient()");

        mEnable = false;
        mSessionState = SESSION_STATE_NOT_OK;
        mSessionCheckPeroid = SESSION_CHECK_CANCEL;
        mSessionCheckHeartTaskId = null;

        mDeviceType = 0;
        mSvrIp = null;
        mSvrPort = -1;
        mSecStreamSize = null;

        mSocket = null;
        mConnection = null;
        mConnectionListener = null;

        mToken = -1;
        mWaitingRequests = new ConcurrentHashMap<Integer, CountDownLatch>(2);
        mResponses = new ConcurrentHashMap<Integer, JsonResponse>(2);
        mHandler = null;
        mListener = null;
        initHandler();

        MyLog.i(TAG, "JsonClient() end");
    }

    /**
     * Tears down the connection first, then quits the looper; after this mHandler is null, which
     * stop detects and then does nothing.
     */
    public void release()
    {
        MyLog.i(TAG, "release");
        releaseConnectionAndSocket();
        releaseHandler();
    }

    /**
     * Synchronized, and each field is nulled before its object is halted or closed, so a second
     * concurrent caller finds null and skips it. Request methods that read mConnection afterwards
     * see null and return failure.
     */
    private synchronized void releaseConnectionAndSocket()
    {
        MyLog.i(TAG, "releaseConnectionAndSocket");

        // turn state off
        mSessionState = SESSION_STATE_NOT_OK;

        /*
         * stop connection first as it may have a listener thread crossing
         */
        TcpConnection con = mConnection;
        mConnection = null;

        if (con != null)
        {
            // The connection is halted before the socket is closed, matching the existing note
            // about its listener thread.
            con.halt();
        }

        /*
         * then close socket if opened
         */
        mConnectionListener = null;
        TcpSocket socket = mSocket;
        mSocket = null;
        if (socket != null)
        {
            try
            {
                // A close failure is only logged; the field is already null, so the next
                // initSocket builds a new socket.
                socket.close();
            }
            catch (IOException e)
            {
                MyLog.e(TAG, "releaseConnectionAndSocket, closeSocket, IOException");
            }
        }
    }

    /**
     * Blocks the caller on a zero-permit semaphore until onLooperPrepared has created mHandler on
     * the new thread. A Handler built there binds to that thread's looper, so it can only be made
     * once the thread is running.
     */
    private void initHandler()
    {
        MyLog.i(TAG, "initHandler");
        final Semaphore lock = new Semaphore(0);
        new HandlerThread("thread-jsonClient")
        {
            @Override
            protected void onLooperPrepared()
            {
                mHandler = new Handler();
                lock.release();
            }
        }.start();
        // Uninterruptible, so the constructor cannot return with mHandler still null.
        lock.acquireUninterruptibly();
    }

    private void releaseHandler()
    {
        Handler handler = mHandler;
        if (handler != null)
        {
            // Quitting the looper discards any messages still queued, including a pending init
            // retry or session check.
            handler.getLooper().quit();
            mHandler = null;
        }
    }

    /**
     * Read when prepare, stop and resetBodyCamera pick their device branch, so it must be set
     * before those tasks run.
     */
    public void setDeviceType(int type)
    {
        mDeviceType = type;
    }

    /**
     * Read by the four stream size and bitrate helpers during prepareStream.
     */
    public void setSecStreamSize(VideoQuality vq)
    {
        mSecStreamSize = vq;
    }

    /**
     * mSvrIp and mSvrPort are read only by connectServer, so a change affects the next session
     * attempt; an empty IP or a negative port makes that attempt fail and be retried.
     */
    public void setSvrIp(String ip)
    {
        mSvrIp = ip;
    }

    public void setSvrPort(int port)
    {
        mSvrPort = port;
    }

    /**
     * The callback is invoked on the worker thread for prepare and connect events, and on the
     * connection's listener thread for notifications and disconnects.
     */
    public void setListener(JsonListener cb)
    {
        MyLog.i(TAG, "setListener");
        mListener = cb;
    }

    /**
     * A repeated value returns early without queuing another task. Enabling starts a session only
     * from NOT_OK, because STARTING or OK means an attempt is already under way.
     */
    public void setEnable(boolean enable)
    {
        MyLog.i(TAG, "setEnable: " + mEnable + " -> " + enable + ", sessionState:" + mSessionState);
        if (enable == mEnable)
        {
            return;
        }

        mEnable = enable;
        if (mEnable)
        {
            // we are on, and have session stopped, restart it
            if (mSessionState == SESSION_STATE_NOT_OK)
            {
                mSessionState = SESSION_STATE_STARTING;
                // The init task runs on the worker thread, where initSession may block on the
                // network.
                mHandler.post(mInitSessionTask);
            }
        }
        else
        {
            // we are off, clear connection and socket
            MyLog.i(TAG, "setEnable, clear connect and socket");
            // Releasing sets the state to NOT_OK; a pending init retry sees mEnable false on its
            // next run and stops.
            releaseConnectionAndSocket();
        }
    }

    /**
     * Runs prepareStream on the worker thread and reports PREPARED_SUCCESS, or PREPARED_FAIL on a
     * false result or IOException.
     */
    public void prepare()
    {
        MyLog.i(TAG, "prepare");
        mHandler.post(new Runnable() {
            @Override
            public void run()
            {
                boolean prepared = false;
                try
                {
                    prepared = prepareStream();
                }
                catch (IOException e)
                {
                    MyLog.e(TAG, "prepare, IOException");
                }

                notifyListener((prepared ? PREPARED_SUCCESS : PREPARED_FAIL));
            }
        });
    }

    /**
     * Stops recording, then stops the view finder with the device-specific request. A false
     * recordStop still goes on to the view-finder stop, but an IOException from recordStop skips
     * it.
     */
    public void stop()
    {
        MyLog.i(TAG, "stop");

        Handler handler = mHandler;
        if (handler == null)
        {
            MyLog.i(TAG, "stop, mHandler is null, do nothing");
            return;
        }

        handler.post(new Runnable() {
            @Override
            public void run()
            {
                boolean isSuccess;
                try
                {
                    isSuccess = recordStop();
                    MyLog.i(TAG, "stop, recordStop:" + isSuccess);

                    // HIK devices get a type parameter on the stop request: 'clearicon' here and
                    // in resetBodyCamera, 'setparam' in prepareStream.
                    if (1 == mDeviceType) // HIK device
                    {
                        isSuccess = stopVfHik("'clearicon'"); // clearicon for HIK
                        MyLog.i(TAG, "stop, stopVfHik:" + isSuccess);

                    }
                    else if (mDeviceType == 0) // Mingdu device
                    {
                        isSuccess = stopVf();
                        MyLog.i(TAG, "stop, stopVf:" + isSuccess);
                    }
                    else
                    {
                        isSuccess = stopVf();
                        MyLog.i(TAG, "stop, other, stopVf:" + isSuccess);
                    }
                }
                catch (IOException e)
                {
                    MyLog.e(TAG, "stop:" + false);
                }
            }
        });
    }

    /**
     * Sends the same view-finder stop as stop(), without stopping the recording first.
     */
    public void resetBodyCamera()
    {
        MyLog.i(TAG, "resetBodyCamera");
        mHandler.post(new Runnable() {
            @Override
            public void run()
            {
                boolean isSuccess = false;
                try
                {
                    if (1 == mDeviceType) // HIK device
                    {
                        isSuccess = stopVfHik("'clearicon'");
                    }
                    else if (mDeviceType == 0) // Mingdu device
                    {
                        isSuccess = stopVf();
                    }
                    else
                    {
                        isSuccess = stopVf();
                    }
                }
                catch (IOException e)
                {
                    MyLog.e(TAG, "resetBodyCamera, IOException");
                }

                MyLog.i(TAG, "resetBodyCamera, stopVf:" + isSuccess);
            }
        });
    }

    /**
     * Builds one session in order: socket, TCP connect, reader connection, optional probe with an
     * old token, start_session, clock sync. A false result at any step before the clock sync ends
     * the attempt; the clock sync result is only logged. Partial state is left for the caller to
     * release on failure.
     */
    public boolean initSession()
            throws IOException
    {
        boolean isSuccess;

        // create TcpSocket
        initSocket();
        MyLog.i(TAG, "initSession, initSocket");

        // connect server
        isSuccess = connectServer();
        MyLog.i(TAG, "initSession, connectServer:" + isSuccess);
        if (!isSuccess)
        {
            return false;
        }

        // then TcpConnection to read and write socket
        isSuccess = initConnection();
        MyLog.i(TAG, "initSession, initConnection:" + isSuccess);
        if (!isSuccess)
        {
            return false;
        }

        // old token exist test
        MyLog.i(TAG, "initSession, old token:" + mToken);
        // A token left from an earlier session is probed with app_status; the reply is only logged
        // and does not change the outcome.
        if (-1 != mToken)
        {
            String appStatus = getSetting("'app_status'");
            MyLog.i(TAG, "initSession, appStatus:" + appStatus);
        }

        // start_session
        isSuccess = startSession();
        MyLog.i(TAG, "initSession, startSession:" + isSuccess);
        if (!isSuccess)
        {
            return false;
        }

        // camera_clock, sync clock
        isSuccess = syncCameraClock();
        MyLog.i(TAG, "initSession, syncCameraClock:" + isSuccess);
        // ignore others

        return true;
    }

    /**
     * The session counts as alive when app_status comes back non-null. A timeout, an error reply
     * or a missing connection all produce null and so count as lost.
     */
    private boolean checkSession()
            throws IOException
    {
        MyLog.i(TAG, "checkSession");
        String appStatus = getSetting("'app_status'");
        MyLog.i(TAG, "checkSession, appStatus:" + appStatus);
        if (appStatus != null)
        {
            return true;
        }
        return false;
    }

    /**
     * Brings the camera into RTSP streaming with recording and fails at once without a session
     * token. The opening queries and a failed view-finder stop, low-resolution clip switch, or
     * size and bitrate write are tolerated. Failing to set RTSP output, reset the view finder or
     * start recording returns false.
     */
    private boolean prepareStream()
            throws IOException
    {
        boolean isSuccess = false;
        MyLog.i(TAG, "prepareStream");

        if (-1 == mToken)
        {
            MyLog.i(TAG, "prepareStream, token null");
            return false;
        }

        // The results of these three queries are not checked; they only log the camera's current
        // settings and options.
        getAllCurrentSettings();

        getSingleSettingOptions("'sec_stream_size'");
        getSingleSettingOptions("'bitrate'");

        String appStatus = getSetting("'app_status'");
        MyLog.i(TAG, "prepareStream, getAppStatus:" + appStatus);

        // When the camera reports 'vf' in any case, the view finder is stopped first; a null
        // status skips this step.
        if ("vf".equalsIgnoreCase(appStatus))
        {
            if (1 == mDeviceType) // HIK device
            {
                isSuccess = stopVfHik("'setparam'"); // setparam for HIK
            }
            else if (mDeviceType == 0) // Mingdu device
            {
                isSuccess = stopVf();
            }
            else
            {
                isSuccess = stopVf();
            }
            MyLog.i(TAG, "prepareStream, stopVf:" + isSuccess);
            // ignore fail and keep going
        }

        // for all save_low_resolution_clip, on
        String getSaveLowRes = getSetting("'save_low_resolution_clip'");
        MyLog.i(TAG, "prepareStream, getSaveLowResolutionClip:" + getSaveLowRes);
        // A null reply counts as not on, so the setting is written.
        if (!"on".equalsIgnoreCase(getSaveLowRes))
        {
            isSuccess = setSetting("'save_low_resolution_clip'", "'on'");
            MyLog.i(TAG, "prepareStream, saveLowResolutionClip on:" + isSuccess);
            // ignore fail and keep going
        }
        
        
        // stream_out_type for RTSP
        String streamOutType = getSetting("'stream_out_type'");
        MyLog.i(TAG, "prepareStream, getStreamOutType:" + streamOutType);
        // Null, or any value other than rtsp in any case, triggers the write; this is the only
        // settings write whose failure aborts prepareStream.
        if (!"rtsp".equalsIgnoreCase(streamOutType))
        {
            isSuccess = setSetting("'stream_out_type'", "'rtsp'");
            MyLog.i(TAG, "prepareStream, setStreamOutType rtsp:" + isSuccess);
            if (!isSuccess)
            {
                return false;
            }
        }
        
        // sec_stream_size and bitrate
        if (mDeviceType == 0) // Mingdu device
        {
            // Only device types 0 and 1 set size and bitrate; other types keep the camera's
            // current values.
            String secStreamSize = getSecStreamSizeForMingdu();
            isSuccess = setSetting("'sec_stream_size'", secStreamSize);
            MyLog.i(TAG, "prepareStream, setSecStreamSize:" + secStreamSize + ", isSuccess:"
                    + isSuccess);

            String secStreamBRate = getSecStreamBitrateForMingdu();
            isSuccess = setSetting("'bitrate'", secStreamBRate);
            MyLog.i(TAG, "prepareStream, setBitrate " + secStreamBRate + ", isSuccess:" + isSuccess);
        }
        else if (1 == mDeviceType) // HIK device
        {
            String secStreamSize = getSecStreamSizeForHik();
            isSuccess = setSetting("'sec_stream_size'", secStreamSize);
            MyLog.i(TAG, "prepareStream, setSecStreamSize:" + secStreamSize + ", isSuccess:"
                    + isSuccess);

            String secStreamBRate = getSecStreamBitrateForHik();
            isSuccess = setSetting("'bitrate'", secStreamBRate);
            MyLog.i(TAG, "prepareStream, setBitrate " + secStreamBRate + ", isSuccess:" + isSuccess);
        }

        // These last two steps decide the outcome; recordStart waits with the longer 5 s timeout.
        isSuccess = resetVf();
        MyLog.i(TAG, "prepareStream, resetVf, isSuccess:" + isSuccess);
        if (!isSuccess)
        {
            return false;
        }

        isSuccess = recordStart();
        MyLog.i(TAG, "prepareStream, recordStart, isSuccess:" + isSuccess);
        if (!isSuccess)
        {
            return false;
        }

        return true;
    }

    /**
     * Splits on 432x240 = 103680 pixels. 640x480 (307200) gives '640x360'; 320x240 (76800) or
     * exactly 432x240 gives '432x240', as does null.
     */
    private String getSecStreamSizeForMingdu()
    {
        if (mSecStreamSize == null)
        {
            return "'432x240'";
        }
        if (mSecStreamSize.resX * mSecStreamSize.resY > 432 * 240)
        {
            return "'640x360'";
        }
        else
        {
            return "'432x240'";
        }
    }

    /**
     * Uses the same 103680-pixel test as the size helper, so for one mSecStreamSize the two pair
     * up: '1000' with '640x360' and '800' with '432x240'.
     */
    private String getSecStreamBitrateForMingdu()
    {
        if (mSecStreamSize == null)
        {
            return "'800'";
        }
        if (mSecStreamSize.resX * mSecStreamSize.resY > 432 * 240)
        {
            return "'1000'";
        }
        else
        {
            return "'800'";
        }
    }

    /**
     * Three tiers by pixel count. Above 704x480 = 337920 gives '1280x720' (for example 1280x720 =
     * 921600); above 352x240 = 84480 gives '704x480' (for example 640x480 = 307200); 84480 or less
     * gives '352x240'.
     */
    private String getSecStreamSizeForHik()
    {
        if (mSecStreamSize == null)
        {
            return "'704x480'";
        }
        if (mSecStreamSize.resX * mSecStreamSize.resY > 704 * 480)
        {
            return "'1280x720'";
        }
        else if (mSecStreamSize.resX * mSecStreamSize.resY > 352 * 240)
        {
            return "'704x480'";
        }
        else
        {
            return "'352x240'";
        }
    }

    /**
     * The upper threshold here is 704x576 = 405504, above the size helper's 337920. For 720x480 =
     * 345600 the size becomes '1280x720' while the bitrate stays '1000'; above 405504 gives
     * '2000', and 84480 or less gives '420'.
     */
    private String getSecStreamBitrateForHik()
    {
        if (mSecStreamSize == null)
        {
            return "'1000'";
        }
        if (mSecStreamSize.resX * mSecStreamSize.resY > 704 * 576)
        {
            return "'2000'";
        }
        else if (mSecStreamSize.resX * mSecStreamSize.resY > 352 * 240)
        {
            return "'1000'";
        }
        else
        {
            return "'420'";
        }
    }

    /**
     * Uses -1 as the parameter for events that carry none.
     */
    private void notifyListener(int eventType)
    {
        notifyListener(eventType, -1);
    }
    
    /**
     * mListener is read once into a local, so a concurrent setListener(null) cannot turn the call
     * into a null dereference after the check.
     */
    private void notifyListener(int eventType, int para)
    {
        MyLog.i(TAG, "notifyListener, msgId:" + eventType);
        JsonListener cb = mListener;
        if (cb != null)
        {
            cb.onJsonUpdate(eventType, para);
        }
    }

    /**
     * Reuses an existing socket; after releaseConnectionAndSocket the field is null and a new one
     * is built.
     */
    private void initSocket()
    {
        MyLog.i(TAG, "initSocket");

        TcpSocket socket = mSocket;
        if (socket == null)
        {
            socket = new TcpSocket();
            mSocket = socket;
        }
    }

    /**
     * Returns false without trying when the socket, IP or port is missing; otherwise returns the
     * result of TcpSocket.connect.
     */
    private boolean connectServer()
    {
        MyLog.i(TAG, "connectServer");

        boolean isSuccess = false;
        TcpSocket socket = mSocket;

        if (socket != null)
        {

            if (TextUtils.isEmpty(mSvrIp))
            {
                MyLog.e(TAG, "connectServer, SvrIp is empty");
            }
            else if (mSvrPort < 0)
            {
                MyLog.e(TAG, "connectServer, mSvrPort is illegal:" + mSvrPort);
            }
            else
            {
                isSuccess = socket.connect(mSvrIp, mSvrPort);
            }
        }

        return isSuccess;
    }

    /**
     * Creates and starts the reader on the connected socket only when none exists, and treats an
     * existing one as success. It must be running before startSession, because the reply to the
     * first request arrives through its listener.
     */
    private boolean initConnection()
    {
        MyLog.i(TAG, "initConnection");

        if (mConnectionListener == null)
        {
            mConnectionListener = new JsonConnectionListener();
        }

        TcpConnection con = mConnection;
        if (con == null)
        {
            try
            {
                TcpSocket skt = mSocket;
                if (null == skt)
                {
                    MyLog.i(TAG, "initConnection, mSocket is null");
                    return false;
                }

                con = new TcpConnection(skt, mConnectionListener);
                con.start();
                mConnection = con;
            }
            catch (IOException e)
            {
                MyLog.i(TAG, "initConnection, TcpConnection() fail");
                return false;
            }
        }
        return true;
    }

    /**
     * Sent with token 0 because no session exists yet, and the reply's param becomes mToken. A
     * non-zero rval, a timeout or a negative token fails the step and leaves mToken unchanged.
     */
    private boolean startSession()
            throws UnsupportedEncodingException,
            IOException
    {
        MyLog.i(TAG, "startSession");

        JsonRequest jsonReq = new JsonRequest(MSG_ID_START_SESSION, 0, null);
        MyLog.i(TAG, "---> " + jsonReq);
        TcpConnection con = mConnection;
        if (con == null)
        {
            MyLog.i(TAG, "startSession, con null");
            return false;
        }
        con.send(jsonReq.toString().getBytes("UTF-8"));
        JsonResponse response = waitResponse(MSG_ID_START_SESSION, JSON_RESPONE_TIMEOUT);
        if (response == null)
        {
            MyLog.i(TAG, "startSession, response is null");
            return false;
        }
        if (0 != response.getReturnVal())
        {
            return false;
        }

        int token = response.getIntVal("param");
        MyLog.i(TAG, "startSession, para:" + token);
        if (token < 0)
        {
            return false;
        }

        updateToken(token);
        return true;
    }

    /**
     * Sends the local time in the default locale and time zone, formatted yyyy-MM-dd HH:mm:ss and
     * wrapped in single quotes like the other setting values.
     */
    private boolean syncCameraClock()
            throws UnsupportedEncodingException,
            IOException
    {
        MyLog.i(TAG, "syncCameraClock");

        String pattern = "yyyy-MM-dd HH:mm:ss";
        SimpleDateFormat dateFormat =
                new SimpleDateFormat(pattern, Locale.getDefault());

        Date date = new Date();

        String strDate = dateFormat.format(date);

        return setSetting("'camera_clock'", "'" + strDate + "'");
    }

    /**
     * Setting names carry their own single quotes, as in "'app_status'", and go into the params
     * map as given. Returns param only when rval is 0; null covers no connection, timeout and
     * error replies, so callers cannot tell these apart.
     */
    private String getSetting(String settingType)
            throws UnsupportedEncodingException,
            IOException
    {
        MyLog.i(TAG, "getSetting:" + settingType);

        Map<String, Object> paras = new HashMap<String, Object>(2);
        paras.put("type", settingType);
        JsonRequest jsonReq = new JsonRequest(MSG_ID_GET_SETTING, mToken, paras);
        MyLog.i(TAG, "---> " + jsonReq);
        TcpConnection con = mConnection;
        if (con == null)
        {
            MyLog.i(TAG, "getSetting, con null");
            return null;
        }
        con.send(jsonReq.toString().getBytes("UTF-8"));
        JsonResponse response = waitResponse(MSG_ID_GET_SETTING, JSON_RESPONE_TIMEOUT);
        if (response == null)
        {
            MyLog.i(TAG, "getSetting, response is null");
            return null;
        }
        MyLog.i(TAG, "getSetting, rsp:" + response);
        if (0 == response.getReturnVal())
        {
            String para = response.getStringVal("param");
            MyLog.i(TAG, "getSetting, param:" + para);
            return para;
        }
        return null;
    }

    /**
     * Same shape as the other request helpers: build with the current token, send as UTF-8, block
     * in waitResponse, and treat rval 0 as success; no connection or a timeout gives false.
     */
    private boolean stopVf()
            throws UnsupportedEncodingException,
            IOException
    {
        MyLog.i(TAG, "stopVf");

        JsonRequest jsonReq = new JsonRequest(MSG_ID_STOP_VF, mToken, null);
        MyLog.i(TAG, "---> " + jsonReq);
        TcpConnection con = mConnection;
        if (con == null)
        {
            MyLog.i(TAG, "stopVf, con is null");
            return false;
        }
        con.send(jsonReq.toString().getBytes("UTF-8"));

        JsonResponse response = waitResponse(MSG_ID_STOP_VF, JSON_RESPONE_TIMEOUT);
        if (response == null)
        {
            MyLog.i(TAG, "stopVf, response is null");
            return false;
        }
        MyLog.i(TAG, "stopVf, rsp:" + response);

        if (0 == response.getReturnVal())
        {
            return true;
        }

        return false;
    }

    /**
     * Uses the same request id as stopVf but adds a type parameter, which the HIK branches supply.
     */
    private boolean stopVfHik(String param)
            throws UnsupportedEncodingException,
            IOException
    {
        MyLog.i(TAG, "stopVfHik," + param);

        Map<String, Object> paras = new HashMap<String, Object>(2);
        paras.put("type", param);
        JsonRequest jsonReq = new JsonRequest(MSG_ID_STOP_VF, mToken, paras);
        MyLog.i(TAG, "---> " + jsonReq);
        TcpConnection con = mConnection;
        if (con == null)
        {
            MyLog.i(TAG, "stopVfHik, con is null");
            return false;
        }
        con.send(jsonReq.toString().getBytes("UTF-8"));

        JsonResponse response = waitResponse(MSG_ID_STOP_VF, JSON_RESPONE_TIMEOUT);
        if (response == null)
        {
            MyLog.i(TAG, "stopVfHik, response is null");
            return false;
        }
        MyLog.i(TAG, "stopVfHik, rsp:" + response);

        if (0 == response.getReturnVal())
        {
            return true;
        }

        return false;
    }

    /**
     * The reset request carries the fixed param 'none_force'.
     */
    private boolean resetVf()
            throws UnsupportedEncodingException,
            IOException
    {
        MyLog.i(TAG, "resetVf");
        Map<String, Object> paras = new HashMap<String, Object>(2);
        paras.put("param", "'none_force'");
        JsonRequest jsonReq = new JsonRequest(MSG_ID_RESET_VF, mToken, paras);

        MyLog.i(TAG, "---> " + jsonReq);
        TcpConnection con = mConnection;
        if (con == null)
        {
            MyLog.i(TAG, "resetVf, con is null");
            return false;
        }
        con.send(jsonReq.toString().getBytes("UTF-8"));

        JsonResponse response = waitResponse(MSG_ID_RESET_VF, JSON_RESPONE_TIMEOUT);
        if (response == null)
        {
            MyLog.i(TAG, "resetVf, response is null");
            return false;
        }

        MyLog.i(TAG, "resetVf, rsp:" + response);

        if (0 == response.getReturnVal())
        {
            return true;
        }

        return false;
    }

    /**
     * The only request that waits with the 5 s timeout.
     */
    private boolean recordStart()
            throws UnsupportedEncodingException,
            IOException
    {
        MyLog.i(TAG, "recordStart");
        JsonRequest jsonReq = new JsonRequest(MSG_ID_RECORD_START, mToken, null);
        MyLog.i(TAG, "---> " + jsonReq);
        TcpConnection con = mConnection;
        if (con == null)
        {
            MyLog.i(TAG, "recordStart, con is null");
            return false;
        }

        con.send(jsonReq.toString().getBytes("UTF-8"));

        JsonResponse response =
                waitResponse(MSG_ID_RECORD_START,
                        JSON_RESPONE_TIMEOUT_LONG);
        if (response == null)
        {
            MyLog.i(TAG, "recordStart, response is null");
            return false;
        }

        MyLog.i(TAG, "recordStart, rsp:" + response);

        if (0 == response.getReturnVal())
        {
            return true;
        }

        return false;
    }

    private boolean recordStop()
            throws UnsupportedEncodingException,
            IOException
    {
        MyLog.i(TAG, "recordStop");

        JsonRequest jsonReq = new JsonRequest(MSG_ID_RECORD_STOP, mToken, null);
        MyLog.i(TAG, "---> " + jsonReq);
        TcpConnection con = mConnection;
        if (con == null)
        {
            MyLog.i(TAG, "recordStop, con is null");
            return false;
        }
        con.send(jsonReq.toString().getBytes("UTF-8"));

        JsonResponse response =
                waitResponse(MSG_ID_RECORD_STOP, JSON_RESPONE_TIMEOUT);
        if (response == null)
        {
            MyLog.i(TAG, "recordStop, response is null");
            return false;
        }

        MyLog.i(TAG, "recordStop, rsp:" + response);
        // The file name is read and logged before rval is checked; only rval decides the result.
        String filename = response.getStringVal("param");
        MyLog.i(TAG, "recordStop, fileName:" + filename);

        if (0 == response.getReturnVal())
        {
            return true;
        }

        return false;
    }


    /**
     * Sends type and param together; both strings are passed as given, so callers include the
     * single quotes themselves.
     */
    private boolean setSetting(String stype, String param)
            throws UnsupportedEncodingException,
            IOException
    {
        MyLog.i(TAG, "setSetting, type:" + stype + ", param:" + param);

        Map<String, Object> paras = new HashMap<String, Object>(2);
        paras.put("type", stype);
        paras.put("param", param);
        JsonRequest jsonReq = new JsonRequest(MSG_ID_SET_SETTING, mToken, paras);
        MyLog.i(TAG, "---> " + jsonReq);
        TcpConnection con = mConnection;
        if (con == null)
        {
            MyLog.i(TAG, "setSetting, con null");
            return false;
        }
        con.send(jsonReq.toString().getBytes("UTF-8"));

        JsonResponse response = waitResponse(MSG_ID_SET_SETTING, JSON_RESPONE_TIMEOUT);
        if (response == null)
        {
            MyLog.i(TAG, "setSetting, response is null");
            return false;
        }

        MyLog.i(TAG, "setSetting, rsp:" + response);

        if (0 == response.getReturnVal())
        {
            return true;
        }

        return false;
    }

    /**
     * The reply is only logged; no caller uses its content or its result.
     */
    private boolean getAllCurrentSettings()
            throws UnsupportedEncodingException,
            IOException
    {
        MyLog.i(TAG, "getAllCurrentSettings");
        JsonRequest jsonReq = new JsonRequest(MSG_ID_GET_ALL_CURRENT_SETTINGS, mToken, null);
        MyLog.i(TAG, "---> " + jsonReq);
        TcpConnection con = mConnection;
        if (con == null)
        {
            MyLog.i(TAG, "getAllCurrentSettings, con null");
            return false;
        }

        con.send(jsonReq.toString().getBytes("UTF-8"));
        JsonResponse response = waitResponse(MSG_ID_GET_ALL_CURRENT_SETTINGS, JSON_RESPONE_TIMEOUT);
        if (response == null)
        {
            MyLog.i(TAG, "getAllCurrentSettings, response is null");
            return false;
        }

        MyLog.i(TAG, "getAllCurrentSettings, rsp:" + response);

        if (0 == response.getReturnVal())
        {
            return true;
        }

        return false;
    }

    /**
     * Runs on the caller's thread, not the worker, and makes three blocking requests of up to 3 s
     * each, so it can take about 9 s. A failed size read is stored as -1.
     */
    public Bundle getBodyCameraInfo()
    {
        MyLog.i(TAG, "getBodyCameraInfo");

        Bundle info = new Bundle();

        int size = -1;
        try
        {
            size = getSpaceMB("'total'");
        }
        catch (IOException e)
        {
            size = -1;
            MyLog.e(TAG, "getBodyCameraInfo, getSpaceMB toal, IOException");
        }
        MyLog.i(TAG, "getBodyCameraInfo, totalSpaceMB:" + size);
        info.putInt("TotalSpaceMB", size); // in MBytes

        try
        {
            size = getSpaceMB("'free'");
        }
        catch (IOException e)
        {
            size = -1;
            MyLog.e(TAG, "getBodyCameraInfo, getSpaceMB free, IOException");
        }
        MyLog.i(TAG, "getBodyCameraInfo, freeSpaceMB:" + size);
        info.putInt("FreeSpaceMB", size);// in MBytes


        String ver = null;
        try
        {
            ver = getFirmwareVersion();
        }
        catch (IOException e)
        {
            ver = null;
            MyLog.e(TAG, "getBodyCameraInfo, getFirmwareVersion, IOException");
        }
        MyLog.i(TAG, "getBodyCameraInfo, getFirmwareVersion:" + ver);
        // String.valueOf turns a null version into the text "null" rather than a missing entry.
        info.putString("FirmwareVersion", String.valueOf(ver));

        return info;

    }

    // param string should be "'total'" or "'free'"
    private int getSpaceMB(String settingType)
            throws UnsupportedEncodingException,
            IOException
    {
        MyLog.i(TAG, "getSpace, " + settingType);
        Map<String, Object> paras = new HashMap<String, Object>(2);
        paras.put("type", settingType);
        JsonRequest jsonReq = new JsonRequest(MSG_ID_GET_SPACE, mToken, paras);
        MyLog.i(TAG, "---> " + jsonReq);
        
        TcpConnection con = mConnection;
        if (con == null)
        {
            MyLog.i(TAG, "getSpace, con is null");
            return -1;
        }
        con.send(jsonReq.toString().getBytes("UTF-8"));

        JsonResponse response =
            waitResponse(MSG_ID_GET_SPACE, JSON_RESPONE_TIMEOUT);
        if (response == null)
        {
            MyLog.i(TAG, "getSpace, response is null");
            return -1;
        }
        
        MyLog.i(TAG, "getSpace, rsp:" + response);
        if (0 == response.getReturnVal())
        {
            int para = response.getIntVal("param");
            MyLog.i(TAG, "getSpace, param:" + para);
            
            // A reported -1 is kept as -1; dividing it would give 0 and look like an empty disk.
            if (-1 == para)
            {
                return -1; // error
            }
            else
            {
                // The camera reports kilobytes, and integer division truncates: 2097152 KB gives
                // 2048 MB, and anything under 1024 KB gives 0.
                return (int) (para / 1024); // KB to MB
            }
        }
        
        return -1;
    }

    
    /**
     * Joins two reply fields as "API " + api_ver + "/" + fw_ver; api_ver 3 and fw_ver 1.2 give
     * "API 3/1.2", and a null field is appended as "null".
     */
    private String getFirmwareVersion()
            throws UnsupportedEncodingException,
            IOException
    {
        MyLog.i(TAG, "getFirmwareVersion");
        JsonRequest jsonReq = new JsonRequest(MSG_ID_GET_DeviceInfo, mToken, null);
        MyLog.i(TAG, "---> " + jsonReq);
        TcpConnection con = mConnection;
        if (con == null)
        {
            MyLog.i(TAG, "getFirmwareVersion, con is null");
            return null;
        }
        con.send(jsonReq.toString().getBytes("UTF-8"));

        JsonResponse response =
                waitResponse(MSG_ID_GET_DeviceInfo, JSON_RESPONE_TIMEOUT);
        if (response == null)
        {
            MyLog.i(TAG, "getFirmwareVersion, response is null");
            return null;
        }
        MyLog.i(TAG, "getFirmwareVersion, rsp:" + response);
        if (0 == response.getReturnVal())
        {
            String ver1 = response.getStringVal("api_ver");
            String ver2 = response.getStringVal("fw_ver");
            StringBuilder ver = new StringBuilder();
            ver.append("API ").append(ver1).append("/").append(ver2);
            MyLog.i(TAG, "getFirmwareVersion, " + ver);

            return ver.toString();
        }
        return null;
    }

    /**
     * The reply is only logged, and prepareStream ignores the returned result.
     */
    private boolean getSingleSettingOptions(String param)
            throws UnsupportedEncodingException,
            IOException
    {
        MyLog.i(TAG, "getSingleSettingOptions:" + param);

        Map<String, Object> paras = new HashMap<String, Object>(2);
        paras.put("param", param);
        JsonRequest jsonReq =
                new JsonRequest(MSG_ID_GET_SINGLE_SETTING_OPTIONS, mToken, paras);
        MyLog.i(TAG, "---> " + jsonReq);
        TcpConnection con = mConnection;
        if (con == null)
        {
            MyLog.i(TAG, "getSingleSettingOptions, con is null");
            return false;
        }
        con.send(jsonReq.toString().getBytes("UTF-8"));

        JsonResponse response =
                waitResponse(MSG_ID_GET_SINGLE_SETTING_OPTIONS,
                        JSON_RESPONE_TIMEOUT);
        if (response == null)
        {
            MyLog.i(TAG, "getSingleSettingOptions, response is null");
            return false;
        }
        MyLog.i(TAG, "getSingleSettingOptions, rsp:" + response);

        if (0 == response.getReturnVal())
        {
            return true;
        }

        return false;
    }

    /**
     * Called on the connection's listener thread in reply to the camera's query, and sends without
     * waiting for a response. With no token it answers rval -1 under token 0; otherwise it answers
     * rval 0 under the current token.
     */
    private boolean answerQuerySessionHolder()
            throws UnsupportedEncodingException,
            IOException
    {
        MyLog.i(TAG, "answerQuerySessionHolder, token:" + mToken);

        JsonRequest jsonReq;

        int token = mToken;
        
        Map<String, Object> paras = new HashMap<String, Object>(2);
        if (-1 == token)
        {
            // we do not hold a session
            paras.put("rval", -1);
            jsonReq =
                    new JsonRequest(MSG_ID_QUERY_SESSION_HOLDER, 0, paras);
        }
        else
        {
            paras.put("rval", 0);
            jsonReq = new JsonRequest(MSG_ID_QUERY_SESSION_HOLDER, token, paras);
        }

        MyLog.i(TAG, "---> " + jsonReq);
        TcpConnection con = mConnection;
        if (con == null)
        {
            MyLog.i(TAG, "answerQuerySessionHolder, con is null");
            return false;
        }
        con.send(jsonReq.toString().getBytes("UTF-8"));
        return true;
    }

    private void updateToken(int token)
    {
        MyLog.i(TAG, "updateToken, mToken:" + mToken + " -> " + token);
        mToken = token;
    }

    /**
     * The latch is registered under msgId and removed after the wait, so replies for ids nobody
     * waits on are dropped in processResponse. A second waiter for the same id would replace the
     * first one's latch.
     */
    private JsonResponse waitResponse(int msgId, int timeoutMilSec)
    {
        final CountDownLatch lock = new CountDownLatch(1);
        mWaitingRequests.put(msgId, lock);

        try
        {
            // The boolean from await is ignored; a stored reply in mResponses is what signals
            // success, and a timeout or interrupt returns null.
            lock.await(timeoutMilSec, TimeUnit.MILLISECONDS);
        }
        catch (InterruptedException e)
        {
            MyLog.i(TAG, "waitResponse, interrupt, msgId:" + msgId);
        }

        mWaitingRequests.remove(msgId);
        return mResponses.remove(msgId);
    }

    /**
     * Runs on the connection's listener thread and drops text that does not parse. Notification
     * and session-holder ids are handled here; every other id is treated as a reply to a pending
     * request.
     */
    private void processJsonMsg(String msg)
    {
        JsonResponse answer = JsonParser.parseResponse(msg);
        if (answer == null)
        {
            MyLog.i(TAG, "<--- processJsonMsg, answer is null");
            return;
        }

        MyLog.i(TAG, "<--- " + answer.toSafeString());

        int answerId = answer.getMsgId();
        switch (answerId)
        {
            case MSG_ID_NOTIFICATION:
                processNotification(answer);
                break;
            
            case MSG_ID_QUERY_SESSION_HOLDER:
                processQuerySessionHolder();
                break;

            default:
                processResponse(answer);
                break;
        }
    }

    /**
     * Stores the reply before counting down, so the woken waiter finds it in mResponses. A reply
     * with no registered latch, such as one arriving after a timeout, is discarded.
     */
    private void processResponse(JsonResponse answer)
    {
        MyLog.i(TAG, "processResponse");

        int answerId = answer.getMsgId();
        final CountDownLatch lock = mWaitingRequests.get(answerId);
        if (lock == null)
        {
            MyLog.i(TAG, "processResponse, discard unknown rsp " + answerId);
            return;
        }

        mResponses.put(answerId, answer);
        lock.countDown();
    }

    /**
     * Only the two warnings read an int param and pass it to the listener. The other recognised
     * types pass -1, and unknown types raise no event.
     */
    private void processNotification(JsonResponse answer)
    {
        MyLog.i(TAG, "processNotification");

        int param = -1;

        String type = answer.getStringVal("type");
        if (NOTIFICATION_VF_START.equals(type))
        {
            notifyListener(VF_START);
        }
        else if (NOTIFICATION_VF_STOP.equals(type))
        {
            notifyListener(VF_STOP);
        }
        else if (NOTIFICATION_VIDEO_RECORD_COMPLETE.equals(type))
        {
            notifyListener(VIDEO_RECORD_COMPLETE);
        }
        else if (NOTIFICATION_LOW_BATTERY_WARNING.equals(type))
        {
            param = answer.getIntVal("param");
            notifyListener(LOW_BATTERY_WARNING, param);
        }
        else if (NOTIFICATION_LOW_STORAGE_WARNING.equals(type))
        {
            param = answer.getIntVal("param");
            notifyListener(LOW_STORAGE_WARNING, param);
        }

    }

    /**
     * An IOException from the reply is logged and swallowed, so it does not propagate into the
     * connection's receive callback.
     */
    private void processQuerySessionHolder()
    {
        MyLog.i(TAG, "processQuerySessionHolder");
        try
        {
            answerQuerySessionHolder();
        }
        catch (IOException e)
        {
            MyLog.e(TAG, "processQuerySessionHolder, IOException");
            // ignore
        }
    }

    /**
     * Posted by setEnable and by itself. A disabled client resets to NOT_OK and stops retrying,
     * and an OK session is left alone. On success the heartbeat check is armed; on failure the
     * partial connection is released (which also sets NOT_OK), and the task reposts itself after 2
     * s until it succeeds or the client is disabled.
     */
    private Runnable mInitSessionTask = new Runnable() {
        @Override
        public void run()
        {
            if (!mEnable)
            {
                mSessionState = SESSION_STATE_NOT_OK;
                return;
            }

            if (mSessionState == SESSION_STATE_OK)
            {
                MyLog.i(TAG, "mInitSessionTask, SESSION_STATE_OK, do nothing");
                return;
            }
            MyLog.i(TAG, "mInitSessionTask, isEnable:" + mEnable);

            boolean isSuccess = false;
            try
            {
                isSuccess = initSession();
            }
            catch (IOException e)
            {
                isSuccess = false;
                MyLog.e(TAG, "mInitSessionTask, IOException");
            }

            MyLog.i(TAG, "mInitSessionTask, isSuccess:" + isSuccess);
            if (isSuccess)
            {
                mSessionState = SESSION_STATE_OK;
                notifyListener(JSON_CONNECTED);
                // A repeat call with the same period is ignored by alarmSessionCheck, so repeated
                // successes keep a single heartbeat registration.
                alarmSessionCheck(SESSION_CHECK_PERIOD);
            }
            else
            {
                // connection not established, clean up and retry later
                releaseConnectionAndSocket();

                mHandler.postDelayed(mInitSessionTask, RETRY_INIT_SESSION_PERIOD);
            }
        }
    };

    /**
     * Posted by the heartbeat listener, so the blocking app_status probe runs in turn with the
     * other requests on the worker thread. A failed probe releases the connection, which sets
     * NOT_OK; the heartbeat and mSessionCheckPeroid stay as they were.
     */
    private Runnable mSessionCheckTask = new Runnable() {
        @Override
        public void run()
        {
            MyLog.i(TAG, "mSessionCheckTask, isEnable:" + mEnable);

            if (!mEnable)
            {
                return;
            }

            boolean isSuccess = false;
            try
            {
                isSuccess = checkSession();
            }
            catch (IOException e)
            {
                isSuccess = false;
                MyLog.e(TAG, "mSessionCheckTask, IOException");
            }

            MyLog.i(TAG, "mSessionCheckTask, " + isSuccess);
            if (!isSuccess)
            {
                MyLog.i(TAG, "mSessionCheckTask, session INVALID release connection");
                releaseConnectionAndSocket();
            }
        }
    };

    /**
     * Synchronized, and does nothing when given the current period. A positive period unregisters
     * any earlier task, then registers a fresh listener for periodSec seconds and keeps its id;
     * zero or less only unregisters. For example, 360 then 360 registers once, while 360, 0, 360
     * registers twice.
     */
    private synchronized void alarmSessionCheck(int periodSec)
    {
        MyLog.i(TAG, "alarmSessionCheck, old:" + mSessionCheckPeroid + ", new:" + periodSec);

        if (mSessionCheckPeroid == periodSec)
        {
            return;
        }
        mSessionCheckPeroid = periodSec;

        if (periodSec > 0)
        {
            // 1.unregister previous HearbeatTask
            if (mSessionCheckHeartTaskId != null)
            {
                MyLog.i(TAG, "alarmSessionCheck, unreg:" + Utils.toSafeText(mSessionCheckHeartTaskId));
                HeartBeatManager.getInstance(RuntimeEnv.appContext).unregistHeartBeat(
                        mSessionCheckHeartTaskId);
                mSessionCheckHeartTaskId = null;
            }

            // 2. register our HearbeatTask
            mSessionCheckHeartTaskId = HeartBeatManager.getInstance(RuntimeEnv.appContext).registHeartbeat(
                            new BodyCameraSessionHeartBeatListener(), periodSec);
            MyLog.i(TAG, "alarmSessionCheck, reg:" + Utils.toSafeText(mSessionCheckHeartTaskId));
        }
        else
        {
            MyLog.i(TAG, "alarmSessionCheck, unreg:" + Utils.toSafeText(mSessionCheckHeartTaskId));
            // unregister previous HearbeatTask
            if (mSessionCheckHeartTaskId != null)
            {
                HeartBeatManager.getInstance(RuntimeEnv.appContext).unregistHeartBeat(
                        mSessionCheckHeartTaskId);
                mSessionCheckHeartTaskId = null;
            }
        }
    }

    /**
     * Each heartbeat timeout only posts the check to the worker thread, so the callback returns
     * without waiting on the network.
     */
    private class BodyCameraSessionHeartBeatListener extends IHeartBeatListener.Stub
    {
        @Override
        public void timeout()
                throws RemoteException
        {
            MyLog.i(TAG, "BodyCamera session check");
            mHandler.post(mSessionCheckTask);
        }
    }

    /**
     * Receives data and termination from the TcpConnection; initConnection creates it when none
     * exists, and release clears it.
     */
    private class JsonConnectionListener implements TcpConnectionListener
    {
        @Override
        public void onReceivedData(TcpConnection connection, byte[] data, int size)
        {
            MyLog.i(TAG, "onReceivedData, len:" + size);

            // Empty reads are ignored. Each delivered chunk is decoded with the platform default
            // charset and parsed as one message.
            if (size < 1)
            {
                return;
            }

            String msg = new String(data, 0, size);
            processJsonMsg(msg);
        }

        /**
         * Marks the session down and cancels the heartbeat whether or not the client is enabled;
         * the connection and socket are released only while mEnable is true.
         */
        @Override
        public void onConnectionTerminated(TcpConnection connection, Exception cause)
        {
            MyLog.i(TAG, "onConnectionTerminated, sessionState:" + mSessionState);
            mSessionState = SESSION_STATE_NOT_OK;
            
            notifyListener(JSON_DISCONNECTED); // dont care mEnabled
            
            alarmSessionCheck(SESSION_CHECK_CANCEL);

            if (mEnable)
            {
                MyLog.i(TAG, "onConnectionTerminated, release and updateDiscoveryCondition");
                releaseConnectionAndSocket();
            }

            notifyListener(JSON_NETWORK_TERMINATED); // dont care mEnabled
        }
    }

}

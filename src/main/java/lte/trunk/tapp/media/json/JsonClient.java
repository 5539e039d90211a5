/*
 * Keeps a JSON-over-TCP control session with a camera device and offers stream preparation, stream
 * stop and device-info queries on top of it. Enabling posts a session task to a private handler
 * thread. That task opens the socket, starts a TcpConnection whose listener receives replies,
 * obtains a session token and syncs the camera clock, retrying every 2000 ms until it succeeds.
 * Each request method sends one message and then blocks in waitResponse on a latch keyed by
 * message ID; the receive callback stores the matching reply and releases that latch, while
 * unsolicited notifications go to the JsonListener. mToken, mConnection, mSessionState and the two
 * maps are shared between callers, the handler thread and the receive callback. Once a session is
 * up, a heartbeat periodically re-queries app_status and drops the connection when that fails.
 */
package lte.trunk.tapp.media.json;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.RemoteException;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.DateFormat;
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

import lte.trunk.tapp.media.MediaEngine;
import lte.trunk.tapp.media.net.TcpConnection;
import lte.trunk.tapp.media.net.TcpConnectionListener;
import lte.trunk.tapp.media.net.TcpSocket;
import lte.trunk.tapp.media.streaming.video.VideoQuality;
import lte.trunk.tapp.media.utils.MediaLog;
import lte.trunk.tapp.sdk.common.Utils;
import lte.trunk.tapp.sdk.server.HeartBeatManager;
import lte.trunk.tapp.sdk.server.IHeartBeatListener;

/**
 * Request sequences that block on replies run on mHandler's thread, except getAmbaInfo, which
 * blocks its caller. Replies and device notifications arrive through JsonConnectionListener.
 */
public class JsonClient
{
    /** JSON是否已经连接上, sessionState从其它到OK时通知 */
    public static final int JSON_CONNECTED         = 10;
    
    /** JSON是否已经断开, sessionState从OK到其它时通知 */
    public static final int JSON_DISCONNECTED      = 11;

    /**
     * Reported from onConnectionTerminated right after JSON_DISCONNECTED, and only when the
     * session had reached the OK state.
     */
    public static final int JSON_NETWORK_TERMINATED      = 20;
    
    /** 为camera准备已经成功 */
    public static final int PREPARED_SUCCESS       = 2;
    
    /** 为camera准备失败 */
    public static final int PREPARED_FAIL          = 3;
    
    /** 摄像头通知：开始预览 */
    public static final int VF_START               = 4;
    
    /** 摄像头通知：停止预览 */
    public static final int VF_STOP                = 5;
    
    /** 视频录制完成 */
    public static final int VIDEO_RECORD_COMPLETE  = 6;   
    
    /** 电池电量低通知 */
    public static final int LOW_BATTERY_WARNING     = 7;
    
    /** 存储空间不足通知 */
    public static final int LOW_STORAGE_WARNING     = 8;

    /**
     * status is one of the public constants above. param is -1 except for LOW_BATTERY_WARNING and
     * LOW_STORAGE_WARNING, where it carries the notification's integer param. Session and prepare
     * results come from the handler thread; device notifications come from the receive callback.
     */
    public interface JsonListener
    {
        void onJsonUpdate(int status, int param);
    }

    private static final String TAG = "JsonClient";

    /** 命令收发的最大超时时间 */
    private static final int JSON_RESPONE_TIMEOUT           = 3000;
    /**
     * Used only for the record-start reply; every other request waits JSON_RESPONE_TIMEOUT. Both
     * values are milliseconds as passed to waitResponse.
     */
    private static final int JSON_RESPONE_TIMEOUT_LONG      = 5000;

    /** -----------------------消息定义开始----------------------- */
    /** -- 请求消息及回复消息 -- */
    /** 创建会话 */
    private static final int MSG_ID_START_SESSION               = 0x0101;
    /** 获取设置值 */
    private static final int MSG_ID_GET_SETTING                 = 0x0001;
    /** 设置指定选项值 */
    private static final int MSG_ID_SET_SETTING                 = 0x0002;
    /** 获取全部设置值 */
    private static final int MSG_ID_GET_ALL_CURRENT_SETTINGS    = 0x0003;
    /** 手动预览重置 */
    private static final int MSG_ID_RESET_VF                    = 0x0103;
    /** 关闭手动预览 */
    private static final int MSG_ID_STOP_VF                     = 0x0104;
    /** 开始视频录制 */
    private static final int MSG_ID_RECORD_START                = 0x0201;
    /** 停止视频录制 */
    private static final int MSG_ID_RECORD_STOP                 = 0x0202;
    /** 查询会话持有者 */
    private static final int MSG_ID_QUERY_SESSION_HOLDER        = 0x0701;
    /** 查询存取空间 */
    private static final int MSG_ID_GET_SPACE                   = 0x0005;    
    /** 查询设备固件版本 */
    private static final int MSG_ID_GET_DeviceInfo                   = 0x000b;    
    /** 查询单项设置的选项值 */
    private static final int MSG_ID_GET_SINGLE_SETTING_OPTIONS  = 0x0009;    
    
    /** -- 通知消息 -- */
    /** 各种状态通知(开始预览，停止预览，录制完成，低电量，存储空间不足) */
    private static final int MSG_ID_NOTIFICATION                = 0x0007;   
    /** -----------------------消息定义结束----------------------- */
    
    /** 再次尝试发起会话初始化的间隔 */
    private static final int RETRY_INIT_SESSION_PERIOD          = 2000;
    /** 作为主控的场景，会话定时检测的周期 */
    private static final int SESSION_CHECK_PERIOD               = 360;   //设0关闭会话检测
    /**
     * Passed to alarmSessionCheck on connection loss; any period not above 0 unregisters the
     * heartbeat.
     */
    private static final int SESSION_CHECK_CANCEL               = 0;    //0表示取消会话检测
    
    /** 会话状态 */
    private static final int SESSION_STATE_NOT_OK              = 0;
    /**
     * Set by setEnable just before the first init task is posted, which keeps a repeated enable
     * from posting another one while it holds.
     */
    private static final int SESSION_STATE_STARTING             = 1;
    /**
     * Reached only when initSession succeeds; onConnectionTerminated acts only from this state.
     */
    private static final int SESSION_STATE_OK                   = 2;
    
    /** 摄像头通知消息 */
    private static final String NOTIFICATION_VF_START           = "vf_start";
    private static final String NOTIFICATION_VF_STOP            = "vf_stop";
    private static final String NOTIFICATION_VIDEO_RECORD_COMPLETE = "video_record_complete";
    private static final String NOTIFICATION_LOW_BATTERY_WARNING    = "low_battery_warning";
    private static final String NOTIFICATION_LOW_STORAGE_WARNING    = "low_storage_warning";
    
    /**
     * Checked by the init and check tasks on each run, so clearing it ends the retry loop at that
     * task's next run.
     */
    private boolean mEnable = false;
    
    private int     mSessionState       = SESSION_STATE_NOT_OK;
    /**
     * Last period given to alarmSessionCheck. It starts at 0, so the first successful session
     * always registers the heartbeat.
     */
    private int     mSessionCheckPeroid = 0;
    /**
     * Id returned by HeartBeatManager for the registered check; null when none is registered.
     */
    private String  mSessionCheckHeartTaskId = null;

    /**
     * 1 selects stopVfHik and the Hik size and bitrate table. 0 selects stopVf and the Mingdu
     * table. Any other value uses stopVf and leaves size and bitrate unset.
     */
    private int     mDeviceType = 0;
    
    /**
     * Both address fields are read by connectServer on every init attempt, so a change takes
     * effect at the next retry or reconnect.
     */
    private String  mSvrIp      = null;
    private int     mSvrPort    = -1;
    
    /** 副码流分辨率，未设置时为null */
    private VideoQuality mSecStreamSize = null;
    
    /** Json客户端+处理线程: Socket->Connection->Handler */
    private TcpSocket mSocket         = null;
    /**
     * Created in initConnection and halted and nulled in releaseConnctionAndSocket. For that
     * reason every request method copies it to a local and treats null as failure.
     */
    private TcpConnection mConnection = null;
    /**
     * Created once and reused by initConnection while non-null; nulled on release.
     */
    private TcpConnectionListener mConnectionListener = null;
    
    /** 当前会话的token, 未获取时为-1 */
    private int mToken = -1;
    
    /** 已经发起请求的命令msgId进入等待集合，收到响应后等待解除，然后删除*/
    private ConcurrentMap<Integer, CountDownLatch> mWaitingRequests = null;
    /**
     * Replies parked by processResponse for the waiter with the same msgId; waitResponse removes
     * the entry, getting null if nothing arrived.
     */
    private ConcurrentMap<Integer, JsonResponse> mResponses = null;
    /**
     * Handler on the thread started by initHandler. Blocking session and stream work is posted
     * here, so those tasks run one at a time in posting order.
     */
    private Handler mHandler = null;
    
    /** 状态回调 */
    private JsonListener mListener = null;

    /**
     * Returns only after the handler thread has created its Handler, so public methods can post
     * straight away.
     */
    public JsonClient()
    {
        MediaLog.i(TAG, "JsonClient()");
        mWaitingRequests = new ConcurrentHashMap<Integer, CountDownLatch>(2);
        mResponses = new ConcurrentHashMap<Integer, JsonResponse>(2);
        
        initHandler();
        MediaLog.i(TAG, "JsonClient().");
    }

    /**
     * Releases the connection first, then the handler thread; afterwards mHandler is null, and
     * stopStream then returns without doing anything.
     */
    public void release()
    {
        MediaLog.i(TAG, "release");
        releaseConnctionAndSocket();
        
        //releaseHandler会设置mHanlder=null
        releaseHandler();
    }

    /**
     * Synchronized so setEnable, the init and check tasks and the termination callback take the
     * fields one at a time. Each field is copied and nulled before it is shut down, so a second
     * call finds null and does nothing.
     */
    private synchronized void releaseConnctionAndSocket()
    {
        MediaLog.i(TAG, "releaseConnctionAndSocket");
        
        // Set before halting so a termination callback raised by halt sees a state other than OK
        // and returns without notifying the listener or touching the heartbeat.
        mSessionState = SESSION_STATE_NOT_OK;
        
        // 1. release connection
        TcpConnection con = mConnection;
        mConnection = null;
        if( con != null )
        {
            con.halt();
        }
        mConnectionListener = null;
        // 2. close socket
        TcpSocket socket = mSocket;
        mSocket = null;
        if( socket != null )
        {
            try
            {
                socket.close();
            }
            catch (IOException e)
            {
                MediaLog.e(TAG, "releaseConnctionAndSocket, closeSocket, IOException");
            }
        }
    }

    private void initHandler()
    {
        MediaLog.i(TAG, "initHandler");
        // Starts with zero permits, so acquireUninterruptibly blocks the constructor until
        // onLooperPrepared releases one; without it mHandler could still be null when setEnable or
        // prepare posts.
        final Semaphore lock = new Semaphore(0);
        new HandlerThread("thread-jsonClient")
        {
            @Override
            protected void onLooperPrepared()
            {
                // Created inside onLooperPrepared, so the no-argument Handler binds to this
                // thread's looper rather than to the caller's.
                mHandler = new Handler();
                // handler is ready
                lock.release();
            }
        }.start();
        
        // wait for handler is ok
        lock.acquireUninterruptibly();
    }
    
    private void releaseHandler()
    {
        if(null != mHandler)
        {
            // Quitting the looper ends the thread; messages still queued, including a pending init
            // retry, are dropped.
            mHandler.getLooper().quit();
            mHandler = null;
        }
    }
    
    public void setDeviceType(int type){
        mDeviceType = type;
    }
    
    /**
     * Read only when prepareStream picks the second-stream size and bitrate, so it must be set
     * before prepare to take effect.
     */
    public void setSecStreamSize(VideoQuality size)
    {
        mSecStreamSize = size;
    }
    
    public void setSvrIp(String ip)
    {
        mSvrIp = ip;
    }
    
    public void setSvrPort(int port)
    {
        mSvrPort = port;
    }
    
    public void setListener(JsonListener cb)
    {
        MediaLog.i(TAG, "setListener");
        mListener = cb;
    }
    
    public void setEnable(boolean enable)
    {
        MediaLog.i(TAG, "setEnable, old:" + mEnable + ", new:" + enable + ", sessionState:" +mSessionState);
        // A value equal to the current one is ignored, so repeated enables don't post extra init
        // tasks and repeated disables don't release twice.
        if(enable == mEnable)
            return;
        mEnable = enable;
        
        if(mEnable)
        {
            // Only a NOT_OK session gets a new init task; STARTING or OK are left as they are.
            if(mSessionState == SESSION_STATE_NOT_OK)
            {
                mSessionState = SESSION_STATE_STARTING;
                // start session
                mHandler.post(mInitSessionTask);
            }
        }
        else
        {
            // Disabling releases the connection at once; a queued init task then sees mEnable
            // false and resets the state to NOT_OK.
            MediaLog.i(TAG, "setEnable, clear connect and socket");
            releaseConnctionAndSocket();
        }
    }

    /**
     * 为camera准备视频流，结果通过回调通知
     */
    public void prepare()
    {
        MediaLog.i(TAG, "prepare");
        
        // The whole prepare sequence blocks on replies, so it runs on the handler thread and
        // reports only through the listener.
        mHandler.post(new Runnable()
        {
            public void run()
            {
                boolean success = false;
                try
                {
                    success = prepareStream();
                }
                catch (IOException e)
                {
                    MediaLog.e(TAG, "prepare, IOException");
                }
                
                // An IOException from prepareStream leaves success false, so the listener receives
                // PREPARED_FAIL.
                notifyListener(success ? PREPARED_SUCCESS : PREPARED_FAIL);
            }
        });
    }
    
    /**
     * 停止到Camera的视频流：停止录制，然后关闭预览
     */
    public void stopStream()
    {
        MediaLog.i(TAG, "stopStream");
        
        // Guard for calls after release, when releaseHandler has cleared the handler.
        if(null == mHandler)
        {
            MediaLog.i(TAG, "stopStream, mHandler is null, do nothing");
            return;
        }
        
        // post stop msg
        mHandler.post(new Runnable()
        {
            public void run()
            {
                boolean success = false;
                try
                {
                    // Recording is stopped before the preview is closed. The recordStop result is
                    // only logged and is then overwritten by the preview result.
                    success = recordStop();
                    MediaLog.i(TAG, "stopStream, recordStop:" + success);
                    
                    // Device type 1 sends the Hik stop-preview with type 'clearicon'; 0 and any
                    // other type send the plain stopVf.
                    if(1 == mDeviceType) {
                        success = stopVfHik("'clearicon'");
                    } else if (mDeviceType == 0) {
                        success = stopVf();
                        MediaLog.i(TAG, "stopStream, stopVf:" + success);
                    } else {
                        success = stopVf();
                        MediaLog.i(TAG, "stopStream, other, stopVf:" + success);
                    }
                }
                catch (IOException e)
                {
                    success = false;
                    MediaLog.e(TAG, "stopStream:" + success);
                }
            }
        });
    }
    
    /**
     * 关闭预览，恢复amba侧状态
     */
    public void resetAmba()
    {
        MediaLog.i(TAG, "resetAmba");
        // Same stop-preview choice as stopStream, without stopping recording; the result is only
        // logged.
        mHandler.post(new Runnable()
        {
            public void run()
            {
                boolean success = false;
                try
                {
                    if(1 == mDeviceType) {
                        success = stopVfHik("'clearicon'");
                    } else if (mDeviceType == 0) {
                        success = stopVf();
                    } else {
                        success = stopVf();
                    }
                }
                catch (IOException e)
                {
                    MediaLog.e(TAG, "resetAmba, IOException");
                }
                MediaLog.i(TAG, "resetAmba, stopVf:" + success);
            }
        });
    }
    
    /**
     * 初始化会话，失败则释放连接并定时重试
     */
    private Runnable mInitSessionTask = new Runnable()
    {
        public void run()
        {
            MediaLog.i(TAG, "mInitSessionTask, isEnable:" + mEnable);
            // Checked on every run, including delayed retries, so disabling ends the retry loop
            // here.
            if(!mEnable)
            {
                mSessionState = SESSION_STATE_NOT_OK;
                return;
            }
            
            boolean success = false;
            try
            {
                success = initSession();
            }
            catch (IOException e)
            {
                MediaLog.e(TAG, "mInitSessionTask, IOException");
            }
            MediaLog.i(TAG, "mInitSessionTask, isSuccess:"+success);
            
            // On success the state becomes OK before listeners hear JSON_CONNECTED and the
            // heartbeat is armed. On failure the partial socket and connection are released and
            // this same task is re-posted after RETRY_INIT_SESSION_PERIOD ms, so each attempt
            // starts from a fresh socket.
            if(success)
            {
                mSessionState = SESSION_STATE_OK;
                notifyListener(JSON_CONNECTED);
                alarmSessionCheck(SESSION_CHECK_PERIOD);
            }
            else
            {
                // release connection and socket
                releaseConnctionAndSocket();
                
                // failed, retry later
                mHandler.postDelayed(mInitSessionTask, RETRY_INIT_SESSION_PERIOD);
            }
        }
    };
    
    /**
     * 定时检查会话是否有效，无效则释放连接
     */
    private Runnable mSessionCheckTask = new Runnable()
    {
        public void run()
        {
            MediaLog.i(TAG, "mSessionCheckTask, isEnable:" + mEnable);
            // Posted by the heartbeat; does nothing once the client is disabled.
            if(!mEnable)
                return;
            
            boolean check = false;
            try
            {
                check = checkSession();
            }
            catch (IOException e)
            {
                MediaLog.e(TAG, "mSessionCheckTask, IOException");
            }
            MediaLog.i(TAG, "mSessionCheckTask, " + check);
            
            // A null app_status counts as invalid and the connection is released. That covers no
            // connection, a timeout or a non-zero rval.
            if(!check)
            {
                MediaLog.i(TAG, "mSessionCheckTask, session INVALID release connection");
                releaseConnctionAndSocket();
            }
        }
    };
    
    /**
     * 初始化连接及会话
     * 1. 创建套接字及连接
     * 2. 创建会话并设置时间
     * 
     * @return 会话初始化是否成功
     * @throws IOException 
     */
    public boolean initSession() throws IOException
    {
        // 1. 创建套接字及连接
        
        // 1.1 init socket
        initSocket();
        // initSocket keeps an existing socket and creates one only when the field is null.
        // connectServer then uses the current mSvrIp and mSvrPort.
        MediaLog.i(TAG, "initSession, initSocket");
        
        // 1.2 socket connect
        boolean success = connectServer();
        MediaLog.i(TAG, "initSession, connectServer:" + success);
        
        // Any failure before startSession returns false, leaving mInitSessionTask to release
        // whatever was created.
        if(!success)
            return false;
        
        // 1.3 init connection and starts a new thread, if fail return false directly
        success = initConnection();
        MediaLog.i(TAG, "initSession, initConnection:" + success);
        
        if(!success)
            return false;

        // 2. 查询当前会话状态
        MediaLog.i(TAG, "initSession, old token:" + mToken);
        // With a token left from an earlier session, app_status is queried under that old token
        // before a new token is requested; the value is only logged.
        if (-1 != mToken)
        {
            String status = getSetting("'app_status'");
            MediaLog.i(TAG, "initSession, appStatus:" + status);
        }
        
        // 3. 创建会话
        success = startSession();
        MediaLog.i(TAG, "initSession, startSession:" + success);
        
        // On success startSession has already stored the new token, so the clock sync and all
        // later requests send it.
        if(!success)
            return false;
        
        // 4. 同步相机的日期和时间
        success = syncCameraClock();
        // The clock-sync result is logged but does not change the outcome.
        MediaLog.i(TAG, "initSession, syncCameraClock:" + success);
        
        // 时间同步失败不影响会话
        return true;
    }
    
    /**
     * 作为主控的场景，定时检查session：查询app_status
     * @throws IOException 
     */
    private boolean checkSession() throws IOException
    {
        // The session counts as valid when getSetting returns any non-null value.
        MediaLog.i(TAG, "checkSession");
        String status = getSetting("'app_status'");
        MediaLog.i(TAG, "checkSession, appStatus:" + status);
        
        return status != null;
    }
    
    /**
     * 为视频流准备摄像头设置并开始录制
     * 
     * @throws IOException 
     */
    private boolean prepareStream() throws IOException
    {
        MediaLog.i(TAG, "prepareStream");
        // Needs a token from startSession; with mToken -1 it fails before sending anything.
        if(-1 == mToken)
        {
            MediaLog.i(TAG, "prepareStream, token null");
            return false;
        }
        
        // The results of getAllCurrentSettings and the two option queries are ignored; only an
        // IOException from them stops the sequence.
        getAllCurrentSettings();
        
        // get support second stream resolution
        getSingleSettingOptions("'sec_stream_size'");
        // get bitrate options
        getSingleSettingOptions("'bitrate'");
        // disable vf
        final String appStatus = getSetting("'app_status'");
        MediaLog.i(TAG, "prepareStream, getAppStatus:" + appStatus);
        
        //关闭手动预览
        if("vf".equalsIgnoreCase(appStatus))
        {
            // Preview is closed only when app_status is 'vf', ignoring case. Device type 1 uses
            // the Hik variant with 'setparam', and the result is only logged.
            boolean success;
            if(1 == mDeviceType) {
                success = stopVfHik("'setparam'");
            } else if (mDeviceType == 0) {
                success = stopVf();
            } else {
                success = stopVf();
            }
            MediaLog.i(TAG, "prepareStream, stopVf:" + success);
        }
        
        // enable low resolution clip
        final String saveLowResolutionClip = getSetting("'save_low_resolution_clip'");
        MediaLog.i(TAG, "prepareStream, getSaveLowResolutionClip:" + saveLowResolutionClip);
        // Turns on the low-resolution clip only when it isn't already 'on'; a failed set is logged
        // and does not stop preparation.
        if(!"on".equalsIgnoreCase(saveLowResolutionClip)){
            boolean success = setSetting("'save_low_resolution_clip'", "'on'");
            MediaLog.i(TAG, "prepareStream, saveLowResolutionClip on:" + success);
        }
        
        // 向setting查询流类型，然后设rtsp
        final String streamOutType = getSetting("'stream_out_type'");
        MediaLog.i(TAG, "prepareStream, getStreamOutType:" + streamOutType);
        
        // Unlike the other settings, a failed switch to 'rtsp' aborts preparation with false.
        if(!"rtsp".equalsIgnoreCase(streamOutType))
        {
            boolean success = setSetting("'stream_out_type'", "'rtsp'");
            {
                MediaLog.i(TAG, "prepareStream, setStreamOutType rtsp:" + success);
                if(!success)
                    return false;
            }
        }
        
        // Only types 0 and 1 set the second-stream size and bitrate, each from its own table;
        // their failures are only logged.
        if (mDeviceType == 0)
        {
            String sec_stream_size = getSecStreamSizeForMingdu();
            boolean success = setSetting("'sec_stream_size'", sec_stream_size);
            MediaLog.i(TAG, "prepareStream, setSecStreamSize:" + sec_stream_size + ", isSuccess:" + success);
            
            String bitrate = getSecStreamBitrateForMingdu();
            success = setSetting("'bitrate'", bitrate);
            MediaLog.i(TAG, "prepareStream, setBitrate " + bitrate + ", isSuccess:" + success);
        }else if(1 == mDeviceType) {
            String sec_stream_size = getSecStreamSizeForHik();
            boolean success = setSetting("'sec_stream_size'", sec_stream_size);
            MediaLog.i(TAG, "prepareStream, setSecStreamSize:" + sec_stream_size + ", isSuccess:" + success);
            
            String bitrate = getSecStreamBitrateForHik();
            success = setSetting("'bitrate'", bitrate);
            MediaLog.i(TAG, "prepareStream, setBitrate " + bitrate + ", isSuccess:" + success);
        }
        
        // Preview reset comes first, then recording start. Either failure returns false, and
        // recordStart waits the longer timeout.
        boolean success = resetVf();
        MediaLog.i(TAG, "prepareStream, resetVf, isSuccess:" + success);
        if(!success)
            return false;
        
        success = recordStart();
        MediaLog.i(TAG, "prepareStream, recordStart, isSuccess:" + success);
        if(!success)
            return false;
        
        return true;
    }

    /**
     * 按设置的分辨率选择副码流尺寸，未设置时使用默认值
     */
    private String getSecStreamSizeForMingdu()
    {
        // Chooses by pixel count. For 640x360 the count is 230400, above 103680, giving '640x360'.
        // For 432x240 it is exactly 103680, not above, giving '432x240'. Null falls back to
        // '432x240'.
        if(null == mSecStreamSize)
            return "'432x240'";
        
        if(mSecStreamSize.resX * mSecStreamSize.resY > 103680)
            return "'640x360'";
        else
            return "'432x240'";
    }
    
    /**
     * Uses the same threshold as the size choice, so the two stay paired: '1000' goes with
     * '640x360' and '800' with '432x240'.
     */
    private String getSecStreamBitrateForMingdu()
    {
        if(null == mSecStreamSize)
            return "'800'";
        
        if(mSecStreamSize.resX * mSecStreamSize.resY > 103680)
            return "'1000'";
        else
            return "'800'";
    }
    
    /**
     * Three bands by pixel count. 1280x720 = 921600 > 337920 gives '1280x720'. 704x480 = 337920 is
     * not above that but is above 84480, giving '704x480'. 352x240 = 84480 falls through to
     * '352x240'.
     */
    private String getSecStreamSizeForHik()
    {
        if(null == mSecStreamSize)
            return "'704x480'";
        
        if(mSecStreamSize.resX * mSecStreamSize.resY > 337920)
            return "'1280x720'";
        else if(mSecStreamSize.resX * mSecStreamSize.resY > 84480)
            return "'704x480'";
        else
            return "'352x240'";
    }
    
    /**
     * The top threshold differs from the size table's 337920. A 704x576 request (405504) gets
     * '1000' here while its size is '1280x720'; 800x600 = 480000 gets '2000'.
     */
    private String getSecStreamBitrateForHik()
    {
        if(null == mSecStreamSize)
            return "'1000'";
        
        if(mSecStreamSize.resX * mSecStreamSize.resY > 405504)
            return "'2000'";
        else if(mSecStreamSize.resX * mSecStreamSize.resY > 84480)
            return "'1000'";
        else
            return "'420'";
    }
    /**
     * The no-param form passes -1 as param.
     */
    private void notifyListener(int status)
    {
        notifyListener(status, -1);
    }
    
    private void notifyListener(int status, int param)
    {
        MediaLog.i(TAG, "notifyListener, msgId:" + status);
        
        // Read once into a local so a concurrent setListener(null) between the check and the call
        // cannot lead to a call on null.
        JsonListener callback = mListener;
        if(null != callback)
        {
            callback.onJsonUpdate(status, param);
        }
    }
    
    private void initSocket()
    {
        // Reuses a socket left from an earlier attempt; only a null field gets a new TcpSocket.
        MediaLog.i(TAG, "initSocket");
        
        if(null == mSocket)
        {
            mSocket = new TcpSocket();
        }
    }
    
    private boolean connectServer()
    {
        // False when there is no socket; otherwise whatever TcpSocket.connect returns for the
        // configured address.
        MediaLog.i(TAG, "connectServer");
        
        boolean success = false;
        TcpSocket socket = mSocket;
        if(null != socket)
        {
            success = socket.connect(mSvrIp, mSvrPort);
        }
        return success;
    }
    
    private boolean initConnection()
    {
        MediaLog.i(TAG, "initConnection");
        // The listener and the connection are each created once and reused while non-null. The
        // connection is started before it is stored, so mConnection only ever holds a started
        // connection.
        if(null == mConnectionListener)
        {
            mConnectionListener = new JsonConnectionListener();
        }
        
        TcpConnection con = mConnection;
        if(null == con)
        {
            try
            {
                TcpSocket socket = mSocket;
                if(null == socket)
                {
                    MediaLog.i(TAG, "initConnection, mSocket is null");
                    return false;
                }
                // If the constructor throws, the method returns false and nothing is stored in
                // mConnection.
                con = new TcpConnection(socket, mConnectionListener);
                con.start();
                mConnection = con;
            }
            catch (IOException e)
            {
                MediaLog.i(TAG, "initConnection, TcpConnection() fail");
                return false;
            }
        }
        return true;
    }
        
    /**
     * 创建会话并获取token
     */
    private boolean startSession() throws UnsupportedEncodingException, IOException
    {
        MediaLog.i(TAG, "startSession");

        // Step1. send start session
        JsonRequest reqJson = new JsonRequest(MSG_ID_START_SESSION, 0, null);
        MediaLog.i(TAG, "---> " + reqJson);
        
        // The request was built with token 0, since this call is what obtains the token; a missing
        // connection fails before sending.
        TcpConnection con = mConnection;
        if(null == con)
        {
            MediaLog.i(TAG, "startSession, con null");
            return false;
        }
        con.send(reqJson.toString().getBytes("UTF-8"));
        
        // Step2. wait for answer
        JsonResponse respJson = waitResponse(MSG_ID_START_SESSION, JSON_RESPONE_TIMEOUT);
        // Null means no reply arrived within JSON_RESPONE_TIMEOUT.
        if(null == respJson)
        {
            MediaLog.i(TAG, "startSession, response is null");
            return false;
        }
        
        // start session error
        if (respJson.getReturnVal() != 0)
        {
            return false;
        }
            
        // get the new token
        int token = respJson.getIntVal("param");
        MediaLog.i(TAG, "startSession, para:" + token);
        // A negative param is rejected, so mToken is only ever replaced by a value of 0 or more.
        if (token < 0)
        {
            return false;
        }
        updateToken(token);
        
        return true;
    }
    
    /**
     * 同步相机的日期和时间
     */
    private boolean syncCameraClock() throws UnsupportedEncodingException, IOException
    {
        MediaLog.i(TAG, "syncCameraClock");
        // Local time formatted in the default locale, then wrapped in single quotes like the other
        // string values sent to the camera.
        DateFormat dataformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        String clock = dataformat.format(new Date());
        return setSetting("'camera_clock'", "'" + clock + "'");
    }
    
    /**
     * 查询指定设置项的值
     */
    private String getSetting(String type) throws UnsupportedEncodingException, IOException
    {
        MediaLog.i(TAG, "getSetting:" + type);

        // The setting name is passed already quoted, for example "'app_status'"; the reply's
        // string param is returned as is.
        Map<String, Object> arguments = new HashMap<String, Object>(2);
        arguments.put("type", type);
        
        // Step1. send request
        JsonRequest reqJson = new JsonRequest(MSG_ID_GET_SETTING, mToken, arguments);
        MediaLog.i(TAG, "---> " + reqJson);
        
        TcpConnection con = mConnection;
        if(null == con)
        {
            MediaLog.i(TAG, "getSetting, con null");
            return null;
        }
        
        con.send(reqJson.toString().getBytes("UTF-8"));
        
        // Step2. wait for answer
        JsonResponse respJson = waitResponse(MSG_ID_GET_SETTING, JSON_RESPONE_TIMEOUT);
        // Returns null for no connection, a timeout or a non-zero rval; callers treat that as an
        // unknown value.
        if(null == respJson)
        {
            MediaLog.i(TAG, "getSetting, response is null");
            return null;
        }
        
        MediaLog.i(TAG, "getSetting, rsp:" + respJson);
        // get error
        if (respJson.getReturnVal() != 0)
            return null;
        
        String localValue = respJson.getStringVal("param");
        MediaLog.i(TAG, "getSetting, param:" + localValue);
        return localValue;
    }
    
    /**
     * 关闭预览
     */
    private boolean stopVf() throws UnsupportedEncodingException, IOException
    {
        // Stop-preview with no arguments; true only for a reply with rval 0.
        MediaLog.i(TAG, "stopVf");
        // json request operation
        JsonRequest requestJson = new JsonRequest(MSG_ID_STOP_VF, mToken, null);
        MediaLog.i(TAG, "---> " + requestJson);
        
        TcpConnection con = mConnection;
        if(null == con)
        {
            MediaLog.i(TAG, "stopVf, con null");
            return false;
        }
        con.send(requestJson.toString().getBytes("UTF-8"));
        
        // Step2. wait for answer error code
        JsonResponse responseJson = waitResponse(MSG_ID_STOP_VF, JSON_RESPONE_TIMEOUT);
        if(null == responseJson)
        {
            MediaLog.i(TAG, "stopVf, response is null");
            return false;
        }
        
        MediaLog.i(TAG, "stopVf, rsp:" + responseJson);
        if(responseJson.getReturnVal() == 0)
            return true;
        else
            return false;
    }
    
    /**
     * Sends the same message ID as stopVf but with a type argument: 'clearicon' when stopping,
     * 'setparam' before preparing. Both therefore share one reply slot in waitResponse.
     */
    private boolean stopVfHik(String type) throws UnsupportedEncodingException, IOException
    {
        MediaLog.i(TAG, "stopVfHik,"+ type);
        
        Map<String, Object> arguments = new HashMap<String, Object>(2);
        arguments.put("type", type);
        
        // json request operation
        JsonRequest requestJson = new JsonRequest(MSG_ID_STOP_VF, mToken, arguments);
        MediaLog.i(TAG, "---> " + requestJson);
        
        TcpConnection con = mConnection;
        if(null == con)
        {
            MediaLog.i(TAG, "stopVfHik, con null");
            return false;
        }
        
        con.send(requestJson.toString().getBytes("UTF-8"));
        
        // Step2. wait for answer error code
        JsonResponse responseJson = waitResponse(MSG_ID_STOP_VF, JSON_RESPONE_TIMEOUT);
        if(null == responseJson)
        {
            MediaLog.i(TAG, "stopVfHik, response is null");
            return false;
        }
        MediaLog.i(TAG, "stopVfHik, rsp:" + responseJson);
        
        if(responseJson.getReturnVal() != 0)
            return false;
        
        return true;
    }
    
    /**
     * 重置预览
     */
    private boolean resetVf() throws UnsupportedEncodingException, IOException
    {
        MediaLog.i(TAG, "resetVf");
        
        // Always requests the 'none_force' reset.
        Map<String, Object> args = new HashMap<String, Object>(2);
        args.put("param", "'none_force'");
        
        // Json request operation
        JsonRequest requestJson = new JsonRequest(MSG_ID_RESET_VF, mToken, args);
        MediaLog.i(TAG, "---> " + requestJson);
        
        TcpConnection con = mConnection;
        if(null == con)
        {
            MediaLog.i(TAG, "resetVf, con null");
            return false;
        }
        
        con.send(requestJson.toString().getBytes("UTF-8"));
        
        // Step2. wait for answer error code
        JsonResponse responseJson = waitResponse(MSG_ID_RESET_VF, JSON_RESPONE_TIMEOUT);
        if(null == responseJson)
        {
            MediaLog.i(TAG, "resetVf, response is null");
            return false;
        }
        MediaLog.i(TAG, "resetVf, rsp:" + responseJson);
        
        if (responseJson.getReturnVal() != 0)
            return false;
        
        return true;
    }
    
    /**
     * 开始录制
     */
    private boolean recordStart() throws UnsupportedEncodingException, IOException
    {
        // Waits JSON_RESPONE_TIMEOUT_LONG (5000 ms) instead of the 3000 ms used elsewhere.
        MediaLog.i(TAG, "recordStart");
        
        // json request operation
        JsonRequest requestJson = new JsonRequest(MSG_ID_RECORD_START, mToken, null);
        MediaLog.i(TAG, "---> " + requestJson);
        
        TcpConnection con = mConnection;
        if(null == con)
        {
            MediaLog.i(TAG, "recordStart, con null");
            return false;
        }
        con.send(requestJson.toString().getBytes("UTF-8"));
        
        // Step2. wait for answer error code
        JsonResponse responseJson = waitResponse(MSG_ID_RECORD_START, JSON_RESPONE_TIMEOUT_LONG);
        if(null == responseJson)
        {
            MediaLog.i(TAG, "recordStart, response is null");
            return false;
        }
        MediaLog.i(TAG, "recordStart, rsp:" + responseJson);
        
        if (responseJson.getReturnVal() != 0)
            return false;
        
        return true;
    }
    
    private boolean recordStop() throws UnsupportedEncodingException, IOException
    {
        MediaLog.i(TAG, "recordStop");
        // json request operation
        JsonRequest requestJson = new JsonRequest(MSG_ID_RECORD_STOP, mToken, null);
        MediaLog.i(TAG, "---> " + requestJson);
        
        TcpConnection con = mConnection;
        if(null == con)
        {
            MediaLog.i(TAG, "recordStop, con null");
            return false;
        }
        con.send(requestJson.toString().getBytes("UTF-8"));
        
        // Step2. wait for answer error code
        JsonResponse responseJson = waitResponse(MSG_ID_RECORD_STOP, JSON_RESPONE_TIMEOUT);
        if(null == responseJson)
        {
            MediaLog.i(TAG, "recordStop, response is null");
            return false;
        }
        MediaLog.i(TAG, "recordStop, rsp:" + responseJson);
        
        // The file name in the reply is only logged; success depends on rval alone.
        String fileName = responseJson.getStringVal("param");
        MediaLog.i(TAG, "recordStop, fileName:" + fileName);
        
        if (responseJson.getReturnVal() != 0)
            return false;
        
        return true;
    }
    
    private boolean setSetting(String type, String param) throws UnsupportedEncodingException, IOException
    {
        MediaLog.i(TAG, "setSetting, type:" + type + ", param:" + param);
        
        // Both values must arrive already quoted, as in setSetting("'bitrate'", "'1000'").
        Map<String, Object> args = new HashMap<String, Object>(2);
        args.put("type", type);
        args.put("param", param);
        
        // Step1. send request
        JsonRequest reqJson = new JsonRequest(MSG_ID_SET_SETTING, mToken, args);
        MediaLog.i(TAG, "---> " + reqJson);
        
        TcpConnection con = mConnection;
        if(null == con)
        {
            MediaLog.i(TAG, "setSetting, con null");
            return false;
        }
        con.send(reqJson.toString().getBytes("UTF-8"));

        // Step2. wait for answer error code
        JsonResponse respJson = waitResponse(MSG_ID_SET_SETTING, JSON_RESPONE_TIMEOUT);
        if(null == respJson)
        {
            MediaLog.i(TAG, "setSetting, response is null");
            return false;
        }
        MediaLog.i(TAG, "setSetting, rsp:" + respJson);

        if (respJson.getReturnVal() != 0)
        {
            return false;
        }

        return true;
    }
    
    /**
     * 获取摄像头全部当前设置值
     */
    private boolean getAllCurrentSettings() throws UnsupportedEncodingException, IOException
    {
        // Only rval is checked; the returned settings are seen only in the log.
        MediaLog.i(TAG, "getAllCurrentSettings");
        
        JsonRequest reqJson = new JsonRequest(MSG_ID_GET_ALL_CURRENT_SETTINGS, mToken, null);
        MediaLog.i(TAG, "---> " + reqJson);
        
        TcpConnection con = mConnection;
        if(null == con)
        {
            MediaLog.i(TAG, "getAllCurrentSettings, con null");
            return false;
        }
        con.send(reqJson.toString().getBytes("UTF-8"));

        // Step2. wait for answer error code
        JsonResponse respJson = waitResponse(MSG_ID_GET_ALL_CURRENT_SETTINGS, JSON_RESPONE_TIMEOUT);
        if(null == respJson)
        {
            MediaLog.i(TAG, "getAllCurrentSettings, response is null");
            return false;
        }
        MediaLog.i(TAG, "getAllCurrentSettings, rsp:" + respJson);

        if (respJson.getReturnVal() != 0)
        {
            return false;
        }

        return true;
    }
    
    /**
     * 获取存储空间及固件版本信息
     */
    public Bundle getAmbaInfo()
    {
        // Runs on the caller's thread, not the handler, and makes three requests in a row. It can
        // therefore block for up to three 3000 ms timeouts, about 9 seconds.
        MediaLog.i(TAG, "getAmbaInfo");
        
        int totalSpaceMB = -1;
        int freeSpaceMB = -1;
        String firmwareVersion = null;
        
        // Each value is queried on its own; a failed one stays -1 and the next is still tried.
        Bundle ambaInfo = new Bundle();
        
        try
        {
            totalSpaceMB = getSpaceMB("'total'");
        }
        catch (IOException e)
        {
            MediaLog.e(TAG, "getAmbaInfo, getSpaceMB toal, IOException");
        }
        MediaLog.i(TAG, "getAmbaInfo, totalSpaceMB:" + totalSpaceMB);
        ambaInfo.putInt("TotalSpaceMB", totalSpaceMB);
        
        try
        {
            freeSpaceMB = getSpaceMB("'free'");
        }
        catch (IOException e)
        {
            MediaLog.e(TAG, "getAmbaInfo, getSpaceMB free, IOException");
        }
        MediaLog.i(TAG, "getAmbaInfo, freeSpaceMB:" + freeSpaceMB);
        ambaInfo.putInt("FreeSpaceMB", freeSpaceMB);
        
        try
        {
            firmwareVersion = getFirmwareVersion();
        }
        catch (IOException e)
        {
            MediaLog.e(TAG, "getAmbaInfo, getFirmwareVersion, IOException");
        }
        MediaLog.i(TAG, "getAmbaInfo, getFirmwareVersion:" + firmwareVersion);
        // String.valueOf turns a null version into the text "null", so FirmwareVersion is always
        // present in the bundle.
        ambaInfo.putString("FirmwareVersion", String.valueOf(firmwareVersion));
        return ambaInfo;
    }
    
    /**
     * 查询存储空间，单位MB，失败返回-1
     * @throws IOException 
     * @throws UnsupportedEncodingException 
     */
    private int getSpaceMB(String spaceType) throws UnsupportedEncodingException, IOException
    {
        MediaLog.i(TAG, "getSpace, " + spaceType);
            
        // spaceType is passed already quoted, as 'total' or 'free' in getAmbaInfo.
        final Map<String, Object> arguments = new HashMap<String, Object>(2);
        // 'free'表示空余空间
        // 'total'表示总空间
        arguments.put("type", spaceType);
        
        // json request operation
        final JsonRequest reqJson = new JsonRequest(MSG_ID_GET_SPACE, mToken, arguments);
        MediaLog.i(TAG, "---> " + reqJson);
        
        final TcpConnection con = mConnection;
        if(null == con)
        {
            MediaLog.i(TAG, "getSpace, con null");
            return -1;
        }
        con.send(reqJson.toString().getBytes("UTF-8"));
        
        // Step2. wait for answer error code
        final JsonResponse respJson = waitResponse(MSG_ID_GET_SPACE, JSON_RESPONE_TIMEOUT);
        if(null == respJson)
        {
            MediaLog.i(TAG, "getSpace, response is null");
            return -1;
        }
        MediaLog.i(TAG, "getSpace, rsp:" + respJson);
        
        if (respJson.getReturnVal() != 0)
            return -1;
        
        // The device reports KB. -1 stays -1; any other value is divided by 1024 with truncation,
        // so 2048000 gives 2000 and 1023 gives 0.
        int resultKB = respJson.getIntVal("param");
        MediaLog.i(TAG, "getSpace, param:" + resultKB);
        
        // KB -> MB
        int resultMB = (-1 == resultKB) ? -1 : resultKB / (1024);
        return resultMB;
    }
    
    private String getFirmwareVersion() throws UnsupportedEncodingException, IOException
    {
        MediaLog.i(TAG, "getFirmwareVersion");
        
        // json request operation
        final JsonRequest reqJson = new JsonRequest(MSG_ID_GET_DeviceInfo, mToken, null);
        MediaLog.i(TAG, "---> " + reqJson);
        
        final TcpConnection con = mConnection;
        if(null == con)
        {
            MediaLog.i(TAG, "getFirmwareVersion, con null");
            return null;
        }
        con.send(reqJson.toString().getBytes("UTF-8"));
        
        // Step2. wait for answer error code
        final JsonResponse respJson = waitResponse(MSG_ID_GET_DeviceInfo, JSON_RESPONE_TIMEOUT);
        if(null == respJson)
        {
            MediaLog.i(TAG, "getFirmwareVersion, response is null");
            return null;
        }
        MediaLog.i(TAG, "getFirmwareVersion, rsp:" + respJson);
        
        if (respJson.getReturnVal() != 0)
            return null;
        
        final String apiVersion = respJson.getStringVal("api_ver");
        final String firmwareVersion = respJson.getStringVal("fw_ver");
        
        // Joined as "API <api_ver>/<fw_ver>"; api_ver "a" and fw_ver "b" give "API a/b".
        StringBuilder result = new StringBuilder();
        result.append("API ");
        result.append(apiVersion);
        result.append("/");
        result.append(firmwareVersion);
        
        MediaLog.i(TAG, "getFirmwareVersion, " + result);
        
        return result.toString();
    }
    
    private boolean getSingleSettingOptions(String param) throws UnsupportedEncodingException, IOException
    {
        MediaLog.i(TAG, "getSingleSettingOptions:" + param);
        
        // Puts the setting name under the key 'param', unlike getSetting, which uses 'type'; only
        // rval is checked.
        Map<String, Object> args = new HashMap<String, Object>(2);
        args.put("param", param);
        
        // Step1. send request
        JsonRequest reqJson = new JsonRequest(MSG_ID_GET_SINGLE_SETTING_OPTIONS, mToken, args);
        MediaLog.i(TAG, "---> " + reqJson);
        
        TcpConnection con = mConnection;
        if(null == con)
        {
            MediaLog.i(TAG, "getSingleSettingOptions, con null");
            return false;
        }
        con.send(reqJson.toString().getBytes("UTF-8"));
        
        // Step2. wait for answer error code
        JsonResponse respJson = waitResponse(MSG_ID_GET_SINGLE_SETTING_OPTIONS, JSON_RESPONE_TIMEOUT);
        if(null == respJson)
        {
            MediaLog.i(TAG, "getSingleSettingOptions, response is null");
            return false;
        }
        MediaLog.i(TAG, "getSingleSettingOptions, rsp:" + respJson);

        if (respJson.getReturnVal() != 0)
        {
            return false;
        }

        return true;
    }
    
    private boolean answerQuerySessionHolder() throws UnsupportedEncodingException, IOException
    {
        MediaLog.i(TAG, "answerQuerySessionHolder, token:" + mToken);
        
        final int token = mToken;
        final Map<String, Object> arguments = new HashMap<String, Object>(2);
        
        JsonRequest reqJson;
        // No token held: answers rval -1 under token 0. Otherwise answers rval 0 under the current
        // token.
        if(-1 == token)
        {
            // no session held: answer rval -1
            arguments.put("rval", -1);
            reqJson = new JsonRequest(MSG_ID_QUERY_SESSION_HOLDER, 0, arguments);
        }
        else
        {
            arguments.put("rval", 0);
            reqJson = new JsonRequest(MSG_ID_QUERY_SESSION_HOLDER, token, arguments);
        }
            
        MediaLog.i(TAG, "---> " + reqJson);
        
        final TcpConnection con = mConnection;
        if(null == con)
        {
            MediaLog.i(TAG, "answerQuerySessionHolder, con null");
            return false;
        }
        con.send(reqJson.toString().getBytes("UTF-8"));
        
        // Sends only and never waits for a reply, so true means only that the message was handed
        // to the connection.
        return true;
    }

    /**
     * 更新当前会话的token
     */
    private void updateToken(int token)
    {
        MediaLog.i(TAG, "updateToken, old:" + mToken + ", new:" + token);
        // The only place mToken changes; startSession calls it with non-negative values only.
        mToken = token;
    }

    /**
     * 创建等待结果的对象并加入集合，然后同步等待回复结果
     */
    private JsonResponse waitResponse(int msgId, int timeoutMs)
    {
        // Called right after the request is sent; the reply is handed over by processResponse
        // while this latch is registered.
        CountDownLatch lock = new CountDownLatch(1);
        // Keyed by msgId alone, so only one wait per message ID can be pending; a new put replaces
        // any earlier latch for that ID.
        mWaitingRequests.put(msgId, lock);
        
        try 
        {
            // Returns after countDown or after timeoutMs; an interrupt also ends the wait early
            // and is only logged.
            lock.await(timeoutMs, TimeUnit.MILLISECONDS);
        } 
        catch (InterruptedException e) 
        {
            MediaLog.i(TAG, "waitResponse, interrupt, msgId:" + msgId);
        }
        // Removed before the reply is read, so a reply arriving after this point finds no latch
        // and is discarded by processResponse.
        mWaitingRequests.remove(msgId);
        
        // Null when nothing was stored, as on a timeout.
        JsonResponse respJson = mResponses.remove(msgId);
        return respJson;
    }
    
    /**
     * 分发收到的JSON消息：通知、会话持有者查询及请求回复
     */
    private void processJsonMsg(String rspStr)
    {
        JsonResponse responseJson = JsonParser.parseResponse(rspStr);
        // Text the parser returns null for is dropped.
        if(null == responseJson)
        {
            MediaLog.i(TAG, "<--- processJsonMsg, answer is null");
            return;
        }
        
        MediaLog.i(TAG, "<--- " + responseJson.toSafeString());
        
        // A reply carries the msgId of the request it answers, which is how it finds its waiter.
        int msgId = responseJson.getMsgId();
        switch (msgId)
        {
        case MSG_ID_QUERY_SESSION_HOLDER:
            processQuerySessionHolder();
            break;
        case MSG_ID_START_SESSION:
        case MSG_ID_GET_SETTING:
        case MSG_ID_SET_SETTING:
        case MSG_ID_GET_ALL_CURRENT_SETTINGS:
        case MSG_ID_STOP_VF:
        case MSG_ID_RECORD_START:
        case MSG_ID_RECORD_STOP:
        case MSG_ID_GET_SPACE:
        case MSG_ID_GET_DeviceInfo:
        case MSG_ID_GET_SINGLE_SETTING_OPTIONS:
        case MSG_ID_RESET_VF:
        // default shares the reply branch. Any msgId other than the holder query and the
        // notification is offered to a waiter and dropped if none is waiting.
        default:
            // notify reply
            processResponse(responseJson);
            break;
        // Placed after default, but a Java switch still selects it by value.
        case MSG_ID_NOTIFICATION:
            processNotification(responseJson);
            break;
        }
    }
    
    /**
     * 唤醒等待该消息响应的请求，无人等待则丢弃
     */
    private void processResponse(JsonResponse respJson)
    {
        final int msgId = respJson.getMsgId();
        
        CountDownLatch lock = mWaitingRequests.get(msgId);
        if(null == lock)
        {
            MediaLog.i(TAG, "processResponse, discard unknown rsp " + msgId);
            return;
        }
        
        // Stored before countDown so the woken waiter finds the reply in mResponses.
        mResponses.put(msgId, respJson);
        lock.countDown();
    }
    
    /**
     * 解析通知消息并通知监听者
     */
    private void processNotification(JsonResponse respJson)
    {
        MediaLog.i(TAG, "processNotification");
        
        // Unknown types are ignored. The preview and record notifications carry no param, so the
        // listener gets -1.
        String type = respJson.getStringVal("type");
        if(NOTIFICATION_VF_START.equals(type))
        {
            notifyListener(VF_START);
        }
        else if(NOTIFICATION_VF_STOP.equals(type))
        {
            notifyListener(VF_STOP);
        }
        else if(NOTIFICATION_VIDEO_RECORD_COMPLETE.equals(type))
        {
            notifyListener(VIDEO_RECORD_COMPLETE);
        }
        else if(NOTIFICATION_LOW_BATTERY_WARNING.equals(type))
        {
            // The notification's integer param is passed on as the listener's second argument.
            int remainingPercentage = respJson.getIntVal("param");
            notifyListener(LOW_BATTERY_WARNING, remainingPercentage);
        }
        else if(NOTIFICATION_LOW_STORAGE_WARNING.equals(type))
        {
            int remainingPercentage = respJson.getIntVal("param");
            notifyListener(LOW_STORAGE_WARNING, remainingPercentage);
        }
    }
    
    /**
     * 回复会话持有者查询
     */
    private void processQuerySessionHolder()
    {
        // Runs in the receive callback; an IOException while sending the answer is only logged.
        MediaLog.i(TAG, "processQuerySessionHolder");
        try
        {
            answerQuerySessionHolder();
        }
        catch (IOException e)
        {
            MediaLog.e(TAG, "processQuerySessionHolder, IOException");
        }
    }
    
    /**
     * 周期大于0时注册会话检测心跳，否则注销
     */
    private void alarmSessionCheck(int newPeroid)
    {
        MediaLog.i(TAG, "alarmSessionCheck, old:" + mSessionCheckPeroid + ", new:" + newPeroid);
        // A period equal to the current one does nothing, so a repeat call with 360 while
        // registered doesn't register twice.
        if(mSessionCheckPeroid == newPeroid)
            return;
        mSessionCheckPeroid = newPeroid;
        
        if(newPeroid > 0)
        {
            // Any earlier registration is removed before the new one, so at most one check
            // heartbeat stays registered.
            if(mSessionCheckHeartTaskId != null) {
                // 先注销HeartBeat
                MediaLog.i(TAG, "alarmSessionCheck, unreg:" + Utils.toSafeText(mSessionCheckHeartTaskId));
                HeartBeatManager.getInstance(MediaEngine.getContext()).unregistHeartBeat(mSessionCheckHeartTaskId);
                mSessionCheckHeartTaskId = null;
            }

            // 注册服务端HeartBeat
            mSessionCheckHeartTaskId = HeartBeatManager.getInstance(MediaEngine
                    .getContext())
                    .registHeartbeat(new AmbaSessionHeartBeatListener(),
                            newPeroid);
            MediaLog.i(TAG, "alarmSessionCheck, reg:" + Utils.toSafeText(mSessionCheckHeartTaskId));
        }
        else
        {
            MediaLog.i(TAG, "alarmSessionCheck, unreg:" + Utils.toSafeText(mSessionCheckHeartTaskId));
            // Unregisters only when an id is held, then clears it so the next positive period
            // registers afresh.
            if(mSessionCheckHeartTaskId != null) {
                // 注销服务端HeartBeat
                HeartBeatManager.getInstance(MediaEngine.getContext())
                        .unregistHeartBeat(mSessionCheckHeartTaskId);
                mSessionCheckHeartTaskId = null;
            }
        }
    }
    
    /**
     * 心跳超时时，在JsonClient线程检查会话
     */
    private class AmbaSessionHeartBeatListener extends IHeartBeatListener.Stub
    {
        /**
         * Called by the heartbeat service through the binder stub; the check itself is posted to
         * the handler thread, where blocking requests run.
         */
        public void timeout() throws RemoteException
        {
            MediaLog.i(TAG, "amba session check");
            mHandler.post(mSessionCheckTask);
        }
    }

    /**
     * TCP网络连接监听
     */
    private class JsonConnectionListener implements TcpConnectionListener
    {
        public void onReceivedData(TcpConnection tcpCon, byte[] data, int len)
        {
            MediaLog.i(TAG, "onReceivedData, len:" + len);

            // Zero or negative lengths are ignored.
            if(len < 1)
                return;

            // Each received chunk is decoded with the platform default charset and handled as one
            // complete message.
            final String receivedData = new String(data, 0, len);
            processJsonMsg(receivedData);
        }

        /**
         * 连接终止，可以由远程连接强行关闭或本地调用TcpConnection.halt放弃
         */
        public void onConnectionTerminated(TcpConnection tcpCon, Exception exception)
        {
            MediaLog.i(TAG, "onConnectionTerminated, sessionState:" + mSessionState);
            // Only an OK session is torn down here. A termination during setup, or after
            // releaseConnctionAndSocket has set NOT_OK, returns early.
            if( SESSION_STATE_OK != mSessionState )
                return;
            
            mSessionState = SESSION_STATE_NOT_OK;
            
            notifyListener(JSON_DISCONNECTED);
            alarmSessionCheck(SESSION_CHECK_CANCEL);
            
            // Connection and socket are released here only while enabled; when disabled, setEnable
            // has already released them.
            if(mEnable)
            {
                MediaLog.i(TAG, "onConnectionTerminated, retry later");
                releaseConnctionAndSocket();
            }
            
            // Sent after JSON_DISCONNECTED and after the heartbeat has been cancelled.
            notifyListener(JSON_NETWORK_TERMINATED);
        }
    }
}

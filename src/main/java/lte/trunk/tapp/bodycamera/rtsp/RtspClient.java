/*
 * Runs an RTSP handshake with one server over a TCP connection: OPTIONS, DESCRIBE, SETUP for
 * video, SETUP for audio, then PLAY. After that it keeps the session alive by sending OPTIONS
 * periodically. Every request is built and sent on a private handler thread, which then blocks on
 * a latch keyed by the request's CSeq. The connection listener parses each reply on the receive
 * side and hands it back through two concurrent maps. start() posts the attempt task, which
 * retries every second until it succeeds or stop() clears the streaming flag. The server address,
 * path and local RTP/RTCP ports must be set before start().
 */
package lte.trunk.tapp.bodycamera.rtsp;

import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.SocketException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import lte.trunk.tapp.bodycamera.net.TcpConnection;
import lte.trunk.tapp.bodycamera.net.TcpConnectionListener;
import lte.trunk.tapp.bodycamera.net.TcpSocket;
import lte.trunk.tapp.sdk.common.Utils;
import lte.trunk.tapp.sdk.log.MyLog;

public class RtspClient
{
    public static final String TAG = "RtspClient";
    
    /**
     * Passed to Listener.onRtspUpdate on the handler thread once the whole handshake, up to PLAY,
     * has returned 200.
     */
    public static final int MSG_STREAM_SUCCESS = 0;
    
    public static final int MSG_STREAM_FAILED = 1;
    
    /** rtsp状态 */
    private static final int STATE_STARTING = 0;
    
    private static final int STATE_STARTED = 1;
    
    /**
     * Only the teardown task sets this, and only while its TEARDOWN request is waiting for a
     * reply.
     */
    private static final int STATE_STOPPING = 2;
    
    private static final int STATE_STOPPED = 3;
    
    /** rtsp相关常量 */
    private static final int RTSP_RESPONE_TIMEOUT = 3000;
    
    /**
     * Delay between a failed handshake attempt and the next one.
     */
    private static final int RETRY_PERIOD = 1 * 1000;
    
    /**
     * Interval between OPTIONS keep-alives; it is also the delay before the first keep-alive after
     * PLAY succeeds.
     */
    private static final int HEART_BEAT_PERIOD = 15 * 1000;
     
    /** rtsp交互过程相关参数 */
    private Parameters mParameters = null;
    
    /** 记录rtsp状态 */
    private int mState = STATE_STOPPED;
    
    /**
     * Caller's intent flag, set by start() and cleared by stop(); the retry and heartbeat tasks
     * check it first and stop rescheduling themselves once it is false.
     */
    private boolean mIsStreaming = false;
    
    /**
     * Guarded by this object's monitor; when false, sendCmd drops commands without sending, so the
     * caller just waits out its response timeout.
     */
    private boolean mIsConnected = false;
    
    /**
     * Receive loop wrapping mSocket; created by initConnection and cleared by releaseConnection or
     * by the listener when the connection terminates, so the next attempt builds a fresh one.
     */
    private TcpConnection mConnection = null;
    
    private TcpConnectionListener mConnectionListener = null;
    
    /**
     * Reused across retries, because initSocket only creates one when this is null;
     * releaseConnection closes it and nulls it.
     */
    private TcpSocket mSocket = null;
    
    /** 本地rtsp序列号 */
    private int mCSeq = 0;
    
    /**
     * Taken from the video SETUP reply and sent unchanged in the audio SETUP, PLAY and TEARDOWN
     * requests; it starts as an empty string.
     */
    private String mSessionID = "";
    
    /**
     * One latch per outstanding CSeq, registered by waitResponse and counted down by
     * processRtspMsg; a reply whose CSeq has no entry here is discarded.
     */
    private ConcurrentMap<Integer, CountDownLatch> mWaitingRequests = null;
    
    /**
     * Parsed replies parked by the receive side until the waiting handler thread removes them in
     * waitResponse.
     */
    private ConcurrentMap<Integer, RtspResponse> mResponses = null;
    
    /**
     * Bound to the looper of the thread started in initHandler; every task runs there one after
     * another, so handshake, heartbeat and teardown requests never overlap.
     */
    private Handler mHandler = null;
    
    private Listener mListener = null;
    
    /**
     * Track control taken from the DESCRIBE reply and appended after the path to form the SETUP
     * URL; it may be null if the reply has none.
     */
    private String mVideoControlInfo = null;
    
    private String mAudioControlInfo = null;
    
    /**
     * One handshake attempt. STARTING is set before the blocking calls so that a start() during
     * the attempt does not post a second one.
     */
    private Runnable mTryStreamTask = new Runnable()
    {
        @Override
        public void run()
        {
            MyLog.i(TAG, "tryStmTask, isStreaming:" + mIsStreaming);
            if (!mIsStreaming)
            {
                // 已经是停止状态，无需继续处理
                return;
            }
            
            boolean isSuccess = false;
            mState = STATE_STARTING;
            try
            {
                isSuccess = tryStream();
            }
            catch (IOException e)
            {
                isSuccess = false;
                MyLog.e(TAG, "tryStmTask, IOException");
            }
            
            if (isSuccess)
            {
                // 流程成功，进入Start状态
                mState = STATE_STARTED;
                postMessage(MSG_STREAM_SUCCESS);
                // 同时发送定时心跳
                mHandler.postDelayed(mHeartBeatTask, HEART_BEAT_PERIOD);
            }
            else
            {
                // 流程失败，进入stopped状态
                mState = STATE_STOPPED;
                // 1s后再做一次尝试
                mHandler.postDelayed(mTryStreamTask, RETRY_PERIOD);
            }
        }
    };
    
    /**
     * Keep-alive: sends OPTIONS every 15 s while streaming and STARTED. stop() ends the loop by
     * making either check fail.
     */
    private Runnable mHeartBeatTask = new Runnable()
    {
        @Override
        public void run()
        {
            // 期间状态有可能发生改变，需要再次检查
            MyLog.i(TAG, "heartbeat" + ", isStreaming:" + mIsStreaming + ", state:" + mState);
            
            if (!mIsStreaming)
            {
                // 不再录制，不保活
                return;
            }
            if (STATE_STARTED != mState)
            {
                // 非start状态，任何也不做
                return;
            }
            
            boolean isSuccess = false;
            try
            {
                // The result is only logged; a failed or timed-out OPTIONS changes neither the
                // state nor the connection and starts no reconnect.
                isSuccess = option();
            }
            catch (IOException e)
            {
                isSuccess = false;
                MyLog.e(TAG, "heartbeat" + ", IOException");
            }
            
            MyLog.i(TAG, "heartbeat, option, isSuccess:" + isSuccess);
            
            // Rescheduled whatever the result, so keep-alives continue until the flag or state
            // checks stop them.
            mHandler.postDelayed(mHeartBeatTask, HEART_BEAT_PERIOD);
        }
    };
    
    /**
     * Sends TEARDOWN for the current session, guarded so that it only acts from STARTED and always
     * ends in STOPPED, whether or not the server answered 200.
     */
    private Runnable mTeardownTask = new Runnable()
    {
        @Override
        public void run()
        {
            // 期间状态有可能发生改变，需要再次检查
            MyLog.i(TAG, "teardownTask" + ", state:" + mState);
            
            // teardown只允许在start状态下才可执行
            if (STATE_STARTED != mState)
            {
                // 非start状态，任何也不做
                return;
            }
            
            // STOPPING during the request makes a concurrently running heartbeat see a non-STARTED
            // state and skip its OPTIONS.
            mState = STATE_STOPPING;
            
            boolean isSuccess = false;
            try
            {
                isSuccess = teardown();
            }
            catch (IOException e)
            {
                isSuccess = false;
                Log.e(TAG, "teardownTask" + ", IOException");
            }
            
            Log.i(TAG, "teardownTask" + ", isSuccess:" + isSuccess);
            
            // 进入stopped状态
            mState = STATE_STOPPED;
        }
    };
    
    /**
     * This accessor and the five below synchronize on this object, so values written by the
     * receive side (onConnectionTerminated) are seen by the handler thread and by callers.
     */
    private boolean isConnected()
    {
        synchronized(this)
        {
            return mIsConnected;
        }
    }
    
    public void setIsConnected(boolean isConnected)
    {
        synchronized(this)
        {
            mIsConnected = isConnected;
        }
    }
    
    private TcpConnection getConnection()
    {
        synchronized(this)
        {
            return mConnection;
        }
    }
    
    public void setConnection(TcpConnection connection)
    {
        synchronized(this)
        {
            mConnection = connection;
        }
    }
    
    private TcpConnectionListener getConnectionListener()
    {
        synchronized(this)
        {
            return mConnectionListener;
        }
    }
    
    public void setConnectionListener(TcpConnectionListener connectionListener)
    {
        synchronized(this)
        {
            mConnectionListener = connectionListener;
        }
    }
    
    /**
     * Plain holder for server and local port settings; ports stay -1 and strings stay null until
     * the setters run. copy() duplicates each field.
     */
    private class Parameters
    {
        /** 服务器地址 */
        public String svrIp = null;
        
        public int svrPort = -1;
        
        public String svrPath = null;
        
        public int videoRtpRcvPort = -1;
        
        public int videoRtcpRcvPort = -1;
        
        public int audioRtpRcvPort = -1;
        
        public int audioRtcpRcvPort = -1;
        
        protected Parameters copy()
        {
            Parameters copy = new Parameters();
            copy.svrIp = svrIp;
            copy.svrPort = svrPort;
            copy.svrPath = svrPath;
            copy.videoRtpRcvPort = videoRtpRcvPort;
            copy.videoRtcpRcvPort = videoRtcpRcvPort;
            copy.audioRtpRcvPort = audioRtpRcvPort;
            copy.audioRtcpRcvPort = audioRtcpRcvPort;
            return copy;
        }
    }
    
    
    /**
     * Blocks until the handler thread's looper is ready, so mHandler is non-null by the time the
     * constructor returns.
     */
    public RtspClient()
    {
        MyLog.i(TAG, "RtspClient");
        
        mParameters = new Parameters();
        
        mWaitingRequests = new ConcurrentHashMap<Integer, CountDownLatch>(2);
        
        mResponses = new ConcurrentHashMap<Integer, RtspResponse>(2);
        
        initHandler();
    }
    
    /**
     * Drops the connection, removes the pending retry and heartbeat callbacks and quits the
     * looper. mHandler ends up null, so start() must not be called afterwards.
     */
    public void release()
    {
        MyLog.i(TAG, "release");
        //关闭socket连接
        releaseConnection();
        
        if (mHandler != null)
        {
            mHandler.removeCallbacks(mHeartBeatTask);
            mHandler.removeCallbacks(mTryStreamTask);
            releaseHandler();
            mHandler = null;
        }
    }
    
    /**
     * Clears the connected flag and the listener before halting, so a concurrent sendCmd already
     * sees the client as disconnected. The connection reference is read and nulled first, then
     * halted through the local copy.
     */
    private void releaseConnection()
    {
        MyLog.i(TAG, "releaseConnection");
        setIsConnected(false);
        setConnectionListener(null);
        TcpConnection connectionTemp =  getConnection();
        setConnection(null);
        if (connectionTemp != null)
        {
            connectionTemp.halt();
        }
        
        // Closing and nulling the socket makes initSocket create a new one on the next attempt; a
        // close failure is only logged.
        if (mSocket != null)
        {
            try
            {
                mSocket.close();
            }
            catch (IOException e)
            {
                Log.e(TAG, "releaseConnection, closeSocket ex");
            }
            mSocket = null;
        }
    }
    
    /**
     * The Semaphore starts with no permits. onLooperPrepared runs on the new thread, where the
     * no-argument Handler binds to that thread's looper, and then releases the permit that
     * acquireUninterruptibly is waiting for.
     */
    private void initHandler()
    {
        MyLog.i(TAG, "initHandler");
        
        final Semaphore lock = new Semaphore(0);
        final HandlerThread handlerThread = new HandlerThread("thread-rtspClient")
        {
            @Override
            protected void onLooperPrepared()
            {
                mHandler = new Handler();
                lock.release();
            }
        };
        
        handlerThread.start();
        lock.acquireUninterruptibly();
    }
    
    private void releaseHandler()
    {
        if (mHandler != null)
        {
            // Quitting the looper lets the handler thread finish; callbacks still queued are not
            // run.
            mHandler.getLooper().quit();
            mHandler = null;
        }
    }
    
    public boolean isStreaming()
    {
        return mIsStreaming;
    }
    
    /**
     * The flag is set before the state check, so an attempt that is already running or already
     * succeeded keeps going. Only from STOPPED or STOPPING is a new attempt posted.
     */
    public void start()
    {
        MyLog.i(TAG, "start, state:" + mState);
        
        // 将流程启动标志至为true
        mIsStreaming = true;
        
        // 流程尚未启动，抛入线程启动
        if (STATE_STARTING == mState || STATE_STARTED == mState)
        {
            // 正处于启动过程、启动成功状态，不做任何处理
            return;
        }
        
        mHandler.post(mTryStreamTask);
    }
    
    /**
     * Sends no TEARDOWN. Setting STOPPED and clearing the flag make queued retry, heartbeat and
     * teardown tasks return early, and releasing the connection makes any in-flight sendCmd drop
     * its bytes.
     */
    public void stop()
    {
        MyLog.i(TAG, "stop");
        //关闭socket连接，立即返回
        mIsStreaming = false;
        mState = STATE_STOPPED;

        // 避免后续尝试继续连接，将连接释放掉
        releaseConnection();
    }
    
    public void setSvrIp(String ip)
    {
        mParameters.svrIp = ip;
    }
    
    public void setSvrPort(int port)
    {
        mParameters.svrPort = port;
    }
    
    public void setSvrPath(String path)
    {
        mParameters.svrPath = path;
    }
    
    public void setDstVideoPorts(int videoRtpRcvPort, int videoRtcpRcvPort)
    {
        mParameters.videoRtpRcvPort = videoRtpRcvPort;
        mParameters.videoRtcpRcvPort = videoRtcpRcvPort;
    }
    
    public void setDstAudioPorts(int audioRtpRcvPort, int audioRtcpRcvPort)
    {
        mParameters.audioRtpRcvPort = audioRtpRcvPort;
        mParameters.audioRtcpRcvPort = audioRtcpRcvPort;
    }
    
    public interface Listener
    {
        public void onRtspUpdate(int msg);
    }
    
    public void setListener(Listener listener)
    {
        MyLog.i(TAG, "setListener");
        mListener = listener;
    }
    
    /**
     * Bridges the TCP receive side into this client: decoded data goes to processRtspMsg, and
     * termination clears the connection fields.
     */
    private class RtspConnectionListener implements TcpConnectionListener
    {
        private RtspConnectionListener()
        {
            MyLog.i(TAG, "RtspConnectionListener()");
        }
        
        @Override
        public void onReceivedData(TcpConnection tcpConn, byte[] data, int len)
        {
            MyLog.i(TAG, "onReceivedData, len:" + len);
            if (len < 1)
            {
                return;
            }
            
            // Each received chunk is decoded with the platform default charset and treated as one
            // whole RTSP message; surrounding whitespace is trimmed before parsing.
            String rcvData = new String(data, 0, len);
            processRtspMsg(rcvData.trim());
        }
        
        @Override
        public void onConnectionTerminated(TcpConnection tcp_conn, Exception error)
        {
            MyLog.i(TAG, "onConnectionTerminated");
            // Clearing these fields makes sendCmd drop commands and lets the next initConnection
            // create a new TcpConnection.
            setIsConnected(false);
            setConnectionListener(null);
            setConnection(null);
        }
    }
    
    /**
     * RTSP流程尝试
     */
    private boolean tryStream() throws IOException
    {
        MyLog.i(TAG, "tryStream");
        boolean isSuccess = false;
        
        // 创建socket
        initSocket();
        MyLog.i(TAG, "tryStream, initSocket");
        
        // 连接服务器
        isSuccess = connectServer();
        MyLog.i(TAG, "tryStream, connectServer, isSuccess:" + isSuccess);
        if (!isSuccess)
        {
            MyLog.i(TAG, "tryStream, connectServer failed");
            // 进入停止状态
            return false;
        }
        
        // 获取连接
        isSuccess = initConnection();
        MyLog.i(TAG, "tryStream, initConnection, isSuccess:" + isSuccess);
        if (!isSuccess)
        {
            MyLog.i(TAG, "tryStream, initConnection failed");
            // 进入停止状态
            return false;
        }
        
        //option
        isSuccess = option();
        MyLog.i(TAG, "tryStream, option, isSuccess:" + isSuccess);
        if (!isSuccess)
        {
            return false;
        }
        
        // 发送RTSP Describe消息
        isSuccess = describe();
        MyLog.i(TAG, "tryStream, describe, isSuccess:" + isSuccess);
        if (!isSuccess)
        {
            MyLog.i(TAG, "describe, initConnection failed");
            // 进入停止状态
            return false;
        }
        
        // 发送RTSP SetupVideoH264消息
        isSuccess = setupVideoH264();
        MyLog.i(TAG, "tryStream, setupVideoH264, isSuccess:" + isSuccess);
        if (!isSuccess)
        {
            return false;
        }
        
        // 发送RTSP SetupAudioAmr消息
        isSuccess = setupAudioAmr();
        MyLog.i(TAG, "tryStream, setupAudioAmr, isSuccess:" + isSuccess);
        // 启动失败也不用退出
        
        // 发送RTSP Play消息
        isSuccess = play();
        MyLog.i(TAG, "tryStream, play, isSuccess:" + isSuccess);
        if (!isSuccess)
        {
            return false;
        }
        
        return true;
    }
    
    private void initSocket()
    {
        MyLog.i(TAG, "initSocket");
        if (mSocket == null)
        {
            mSocket = new TcpSocket();
        }
    }
    
    private boolean connectServer()
    {
        MyLog.i(TAG, "connectServer");
        return mSocket.connect(mParameters.svrIp, mParameters.svrPort);
    }
    
    /**
     * Creates the listener and connection only when they are absent. If a connection already
     * exists, for example on a retry after a failed DESCRIBE, it returns true without
     * reconnecting.
     */
    private boolean initConnection()
    {
        MyLog.i(TAG, "initConnection");
        if (mConnectionListener == null)
        {
            mConnectionListener = new RtspConnectionListener();
        }
        if (mConnection == null)
        {
            try
            {
                mConnection = new TcpConnection(mSocket, getConnectionListener());
                mConnection.start();
                // 监听接收信息
            }
            catch (IOException e)
            {
                MyLog.i(TAG, "initConnection, IOException");
                return false;
            }
            catch (IllegalThreadStateException e)
            {
                MyLog.i(TAG, "initConnection, IllegalThreadStateException");
                return false;
            }
            // The connected flag is raised only after the receive loop has started, so sendCmd
            // never writes to a connection that failed to start.
            setIsConnected(true);
        }
        return true;
    }
    
    /**
     * 发送选项
     */
    private boolean option() throws IOException
    {
        StringBuilder request = new StringBuilder();
        String tempStr = addHeaders();
        request.append("OPTIONS rtsp://").append(mParameters.svrIp).append(mParameters.svrPath).append(" RTSP/1.0\r\n");
        request.append(tempStr);
        request.append("\r\n");
        
        StringBuilder requestLog = new StringBuilder();
        requestLog.append("---> OPTIONS rtsp://").append(Utils.toSafeText(mParameters.svrIp))
                .append(Utils.toSafeText(mParameters.svrPath)).append(" RTSP/1.0\r\n");
        requestLog.append(tempStr);
        requestLog.append("\r\n");
        MyLog.i(TAG, requestLog.toString());
        
        sendCmd(request.toString().getBytes("UTF-8"));
        // The latch is keyed by mCSeq, which addHeaders has just incremented for this request, so
        // only the matching reply releases it.
        RtspResponse response = waitResponse(RTSP_RESPONE_TIMEOUT);
        if (response == null)
        {
            MyLog.i(TAG, "option, waitResponse timeout");
            return false;
        }
        
        MyLog.i(TAG, "<--- " + response);
        
        return 200 == response.getStatus();
    }
    
    /**
     * 发送describe
     */
    private boolean describe() throws UnsupportedEncodingException, IOException
    {
        StringBuilder request = new StringBuilder();
        String tempStr = addHeaders();
        request.append("DESCRIBE rtsp://").append(mParameters.svrIp).append(mParameters.svrPath).append(" RTSP/1.0\r\n");
        request.append(tempStr);
        request.append("Accept: application/sdp\r\n\r\n");
        
        StringBuilder requestLog = new StringBuilder();
        requestLog.append("---> DESCRIBE rtsp://").append(Utils.toSafeText(mParameters.svrIp)).append(Utils.toSafeText(mParameters.svrPath))
                .append(" RTSP/1.0\r\n");
        requestLog.append(tempStr);
        requestLog.append("Accept: application/sdp\r\n\r\n");
        MyLog.i(TAG, requestLog.toString());
        
        sendCmd(request.toString().getBytes("UTF-8"));
        RtspResponse response = waitResponse(RTSP_RESPONE_TIMEOUT);
        if (null == response)
        {
            MyLog.i(TAG, "describe, waitResponse timeout");
            return false;
        }
        
        MyLog.i(TAG, "<--- " + response);
        
        if (200 != response.getStatus())
        {
            return false;
        }
        
        mVideoControlInfo = response.getH264VideoControl();
        mAudioControlInfo = response.getAmrAudioControl();
        MyLog.i(TAG, "describe, get mVideoControlInfo:" + mVideoControlInfo + ", mAudioControlInfo:" + mAudioControlInfo);
        
        return true;
    }
    
    /**
     * 发送视频SetupVideoH264
     */
    private boolean setupVideoH264() throws IllegalStateException, SocketException, IOException
    {
        // Without a video control from DESCRIBE, "track1" is used, so the handshake can continue.
        if (mVideoControlInfo == null)
        {
            MyLog.e(TAG, "setupVideoH264, null control info, ues default");
            mVideoControlInfo = "track1";
        }
        
        StringBuilder request = new StringBuilder();
        
        String tempStr = addHeaders();
        
        StringBuilder paramsUdp = new StringBuilder();
        // RTP port 5000 and RTCP port 5001 give "unicast;client_port=5000-5001".
        paramsUdp.append("unicast;client_port=").append(mParameters.videoRtpRcvPort).append("-")
                .append(mParameters.videoRtcpRcvPort);
        
        request.append("SETUP rtsp://").append(mParameters.svrIp).append(mParameters.svrPath).append("/")
                .append(mVideoControlInfo).append(" RTSP/1.0\r\n");
        request.append(tempStr);
        request.append("Transport: RTP/AVP;").append(paramsUdp).append("\r\n");
        request.append("\r\n");
        
        StringBuilder requestLog = new StringBuilder();
        StringBuilder paraUdpForLog = new StringBuilder();
        paraUdpForLog.append("unicast;client_port=").append(Utils.toSafeText("" + mParameters.videoRtpRcvPort))
                .append("-").append(Utils.toSafeText("" + mParameters.videoRtcpRcvPort));
        
        requestLog.append("---> SETUP rtsp://").append(Utils.toSafeText(mParameters.svrIp))
                .append(Utils.toSafeText(mParameters.svrPath)).append("/").append(mVideoControlInfo)
                .append(" RTSP/1.0\r\n");
        requestLog.append(tempStr);
        requestLog.append("Transport: RTP/AVP;").append(paraUdpForLog).append("\r\n");
        requestLog.append("\r\n");
        MyLog.i(TAG, requestLog.toString());
        
        sendCmd(request.toString().getBytes("UTF-8"));
        RtspResponse response = waitResponse(RTSP_RESPONE_TIMEOUT);
        if (response == null)
        {
            // VideoH264启动失败，无法录制，直接退出
            return false;
        }
        
        MyLog.i(TAG, "<--- " + response);
        if (200 != response.getStatus())
        {
            return false;
        }
        
        // A 200 reply without a session id counts as a failure, because the following requests
        // need the id.
        String session = response.getSessionId();
        if (session == null)
        {
            MyLog.i(TAG, "setupVideoH264, get session failed");
            return false;
        }
        
        // The stored id is reused by the audio SETUP, PLAY and TEARDOWN requests.
        updateSession(session);
        
        return true;
    }
    
    /**
     * 发送视音频SetupAudioAmr
     */
    private boolean setupAudioAmr() throws IllegalStateException, SocketException, IOException
    {
        // With no audio control the audio track is skipped; tryStream ignores this result and goes
        // on to PLAY.
        if (mAudioControlInfo == null)
        {
            // 获取audio控制发生失败，直接返回
            MyLog.e(TAG, "setupAudioAmr, null control info");
            return false;
        }
        
        StringBuilder request = new StringBuilder();
        String tempStr = addHeaders();
        
        StringBuilder paramsUdp = new StringBuilder();
        paramsUdp.append("unicast;client_port=").append(mParameters.audioRtpRcvPort).append("-")
                .append(mParameters.audioRtcpRcvPort);
        
        request.append("SETUP rtsp://").append(mParameters.svrIp).append(mParameters.svrPath).append("/")
                .append(mAudioControlInfo).append(" RTSP/1.0\r\n");
        request.append(tempStr);
        request.append("Transport: RTP/AVP;").append(paramsUdp).append("\r\n");
        // Sending the video session id asks the server to add the audio track to the same session.
        request.append("Session: ").append(mSessionID).append("\r\n");
        request.append("\r\n");
        
        StringBuilder requestLog = new StringBuilder();
        StringBuilder paramsUdpForLog = new StringBuilder();
        paramsUdpForLog.append("unicast;client_port=").append(Utils.toSafeText("" + mParameters.audioRtpRcvPort))
                .append("-").append(Utils.toSafeText("" + mParameters.audioRtcpRcvPort));
        
        requestLog.append("---> SETUP rtsp://").append(Utils.toSafeText(mParameters.svrIp))
                .append(Utils.toSafeText(mParameters.svrPath)).append("/").append(mAudioControlInfo)
                .append(" RTSP/1.0\r\n");
        requestLog.append(tempStr);
        requestLog.append("Transport: RTP/AVP;").append(paramsUdpForLog).append("\r\n");
        requestLog.append("Session: ").append(Utils.toSafeText(mSessionID)).append("\r\n");
        requestLog.append("\r\n");
        MyLog.i(TAG, requestLog.toString());
        
        sendCmd(request.toString().getBytes("UTF-8"));
        RtspResponse response = waitResponse(RTSP_RESPONE_TIMEOUT);
        if (response == null)
        {
            // 发送AmrAudio时出现异常，直接返回失败
            return false;
        }
        
        MyLog.i(TAG, "<--- " + response);

        if (200 != response.getStatus())
        {
            return false;
        }
        
        String session = response.getSessionId();
        if (session == null)
        {
            MyLog.i(TAG, "setupAudioAmr, session is NULL");
            return false;
        }
        
        // The reply must carry exactly the same session id; otherwise the audio SETUP counts as
        // failed, although the stream still proceeds.
        if (0 != session.compareTo(mSessionID))
        {
            MyLog.i(TAG, "setupAudioAmr, session is not expected");
            return false;
        }
        
        return true;
    }
    
    /**
     * Sends fire-and-forget: when disconnected, when there is no connection, or when send throws,
     * nothing is reported, and the caller's waitResponse then returns null after its timeout.
     */
    private void sendCmd(byte[] cmd)
    {
    	boolean connected = isConnected();
        if (!connected)
        {
            MyLog.i(TAG, "sendCmd, connected false");
            return;
        }
        
        TcpConnection connectionTemp = getConnection();
        if (connectionTemp == null)
        {
            MyLog.i(TAG, "sendCmd, mConnection null");
            return;
        }
        
        try
        {
            connectionTemp.send(cmd);
        }
        catch (IOException e)
        {
            MyLog.e(TAG, "sendCmd1, IOException");
        }
    }
    
    /**
     * Only the masked forms of the old and new ids are logged.
     */
    private void updateSession(String newSession)
    {
        MyLog.i(TAG, "updateSession, old:" + Utils.toSafeText(mSessionID) + ", new:" + Utils.toSafeText(newSession));
        mSessionID = newSession;
    }
    
    /**
     * 播放
     */
    private boolean play() throws IllegalStateException, SocketException, IOException
    {
        if (mSessionID == null)
        {
            // 无会话id，无法play
            MyLog.i(TAG, "play, session null");
            return false;
        }
        
        StringBuilder request = new StringBuilder();
        String tempStr = addHeaders();
        
        request.append("PLAY rtsp://").append(mParameters.svrIp).append(mParameters.svrPath).append("/")
                .append(" RTSP/1.0\r\n");
        request.append(tempStr);
        request.append("Session: ").append(mSessionID).append("\r\n");
        request.append("Range: npt=0.000-\r\n\r\n");
        
        StringBuilder requestLog = new StringBuilder();
        requestLog.append("---> PLAY rtsp://").append(Utils.toSafeText(mParameters.svrIp))
                .append(Utils.toSafeText(mParameters.svrPath)).append("/").append(" RTSP/1.0\r\n");
        requestLog.append(tempStr);
        requestLog.append("Session: ").append(Utils.toSafeText(mSessionID)).append("\r\n");
        requestLog.append("Range: npt=0.000-\r\n\r\n");
        MyLog.i(TAG, requestLog.toString());
        
        sendCmd(request.toString().getBytes("UTF-8"));
        RtspResponse response = waitResponse(RTSP_RESPONE_TIMEOUT);
        // The reply is logged before the null check, so a timeout logs "<--- null".
        MyLog.i(TAG, "<--- " + response);
        
        if (response == null)
        {
            return false;
        }
        
        return 200 == response.getStatus();
    }
    
    /**
     * 拆除
     */
    private boolean teardown() throws IOException
    {
        StringBuilder request = new StringBuilder();
        String tempStr = addHeaders();
        request.append("TEARDOWN rtsp://").append(mParameters.svrIp).append(mParameters.svrPath).append("/")
                .append(" RTSP/1.0\r\n");
        request.append(tempStr);
        request.append("Session: ").append(mSessionID).append("\r\n");

        StringBuilder requestLog = new StringBuilder();
        requestLog.append("---> TEARDOWN rtsp://").append(Utils.toSafeText(mParameters.svrIp))
                .append(Utils.toSafeText(mParameters.svrPath)).append("/").append(" RTSP/1.0\r\n");
        requestLog.append(tempStr);
        requestLog.append("Session: ").append(Utils.toSafeText(mSessionID)).append("\r\n");
        MyLog.i(TAG, requestLog.toString());
        
        sendCmd(request.toString().getBytes("UTF-8"));
        RtspResponse response = waitResponse(RTSP_RESPONE_TIMEOUT);
        MyLog.i(TAG, "<--- " + response);
        
        if (response == null)
        {
            return false;
        }
        
        return 200 == response.getStatus();
    }
    
    /**
     * Increments the CSeq before each request, so the first request carries CSeq 1. Each request
     * must call this exactly once, just before sendCmd and waitResponse, because waitResponse
     * reads mCSeq to find the matching reply.
     */
    private String addHeaders()
    {
        mCSeq++;
        
        StringBuilder hearders = new StringBuilder();  
        hearders.append("CSeq: ").append(mCSeq).append("\r\n");
        hearders.append("User-Agent: TD-TECH TAPPV4").append("\r\n");
        
        return hearders.toString();
    }
    
    /**
     * Reads the listener once into a local and calls it synchronously on the calling thread, which
     * here is the handler thread.
     */
    private void postMessage(int message)
    {
        MyLog.i(TAG, "postMessage, " + message);
        Listener callback = mListener;
        if (callback != null)
        {
            MyLog.i(TAG, "postMessage, notify listener");
            callback.onRtspUpdate(message);
        }
    }
    
    /**
     * Registers a latch under the current CSeq and waits up to timeoutMs. It returns the parked
     * reply, or null on timeout or interrupt. Removing the latch afterwards makes processRtspMsg
     * discard late replies with that CSeq.
     */
    private RtspResponse waitResponse(int timeoutMs)
    {
        int cseq = mCSeq;
        CountDownLatch cdl = new CountDownLatch(1);
        mWaitingRequests.put(cseq, cdl);
        
        long delayTimeMs = timeoutMs;
        try
        {
            cdl.await(delayTimeMs, TimeUnit.MILLISECONDS);
        }
        catch (InterruptedException e)
        {
            // An interrupt is handled like a timeout: the wait ends and whatever reply is already
            // parked, if any, is returned.
            MyLog.i(TAG, "waitResponse, interrupt, cseq:" + cseq);
        }
        
        mWaitingRequests.remove(cseq);
        
        return mResponses.remove(cseq);
    }
    
    /**
     * Matches a parsed reply to its waiting request by CSeq. Unparseable data, and replies with no
     * registered waiter, are dropped.
     */
    private void processRtspMsg(String data)
    {
        RtspResponse response = RtspResponse.parseResponse(data);
        if (null == response)
        {
            return;
        }
        int cseq = response.getCSeq();
        CountDownLatch cdl = mWaitingRequests.get(cseq);
        
        if (null == cdl)
        {
            MyLog.i(TAG, "processResponse, discard unknown rsp , cseq:" + cseq);
            return;
        }
        
        // The reply is stored before the countDown, so the waiter finds it in mResponses as soon
        // as await returns.
        mResponses.put(cseq, response);
        cdl.countDown();
    }
}

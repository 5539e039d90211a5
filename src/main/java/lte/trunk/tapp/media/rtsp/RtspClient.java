/*
 * Runs an RTSP client session against a server. The caller sets the server address, path and local
 * RTP/RTCP ports, then calls startStream. That posts a task to a private HandlerThread, which
 * connects over TCP and sends OPTIONS, DESCRIBE, SETUP for video, SETUP for audio and PLAY, in
 * that order. Each request carries a fresh CSeq, and the sender blocks on a latch keyed by that
 * CSeq until the receive listener parses a reply with the same CSeq, or until the timeout ends.
 * Success notifies the Listener and starts a periodic OPTIONS heartbeat; failure retries after a
 * delay for as long as mIsStreaming stays true.
 */
package lte.trunk.tapp.media.rtsp;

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

import lte.trunk.tapp.media.net.TcpConnection;
import lte.trunk.tapp.media.net.TcpConnectionListener;
import lte.trunk.tapp.media.net.TcpSocket;
import lte.trunk.tapp.media.utils.MediaLog;
import lte.trunk.tapp.sdk.common.Utils;

public class RtspClient
{
    public static final String TAG = "RtspClient";
    /**
     * State values: STARTING while tryStream runs, STARTED after PLAY got a 200 reply, STOPPING
     * during teardown, STOPPED otherwise; startStream posts a new attempt only when the state is
     * neither STARTING nor STARTED.
     */
    private static final int STATE_STARTING = 0;
    private static final int STATE_STARTED = 1;
    private static final int STATE_STOPPING = 2;
    private static final int STATE_STOPPED = 3;
    /**
     * Milliseconds that waitResponse waits for a reply with the matching CSeq; once it passes, the
     * response is null and the request counts as failed.
     */
    private static final int RTSP_RESPONE_TIMEOUT = 3000;
    /**
     * Milliseconds before mTryStreamTask is posted again after a failed attempt.
     */
    private static final int RETRY_PERIOD = 1000;
    /**
     * Milliseconds between OPTIONS heartbeats once the stream has started.
     */
    private static final int HEART_BEAT_PERIOD = 15000;
    /**
     * Message codes handed to Listener.onRtspUpdate through postMessage.
     */
    public static final int MSG_STREAM_SUCCESS = 0;
    public static final int MSG_STREAM_FAILED = 1;
    private Parameters mParameters = null;
    private int mState = STATE_STOPPED; // 当前处于的状态
    private boolean mIsStreaming = false; // 是否在业务过程中

    private boolean mIsConnected = false;
    private TcpSocket mSocket = null;
    private TcpConnection mConnection = null;
    private TcpConnectionListener mConnectionListener = null;
    /**
     * addHeaders increments before use, so the first request carries CSeq 1, and waitResponse
     * reads the current value to match the reply.
     */
    private int mCSeq = 0; // CSeq每次下发时都要自增
    /**
     * Set by setupVideoH264 from the video SETUP reply; audio SETUP, PLAY and TEARDOWN send it in
     * their Session header.
     */
    private String mSessionID = "";
    /**
     * Both maps are keyed by CSeq: the latch of the request now waiting, and the parsed reply the
     * receive side stored for it; waitResponse removes both entries when it returns.
     */
    private ConcurrentMap<Integer, CountDownLatch> mWaitingRequests = null;
    private ConcurrentMap<Integer, RtspResponse> mResponses = null;
    private Handler mHandler = null;
    private RtspClient.Listener mListener = null;

    /**
     * Filled from the DESCRIBE reply and appended to the server path to form the SETUP URL of each
     * track.
     */
    private String mVideoControlInfo = null; // 视频control属性
    private String mAudioControlInfo = null; // 音频control属性

    /**
     * Runs on the handler thread and checks mIsStreaming again, because stopStream may have
     * cleared it after the post; an IOException counts as a failed attempt.
     */
    private Runnable mTryStreamTask = new Runnable()
    {
        @Override
        public void run()
        {
            MediaLog.i(TAG, "tryStmTask, isStreaming:" + mIsStreaming);
            if (!mIsStreaming)
            { // check
                return;
            }
            mState = STATE_STARTING;
            // 尝试流程
            boolean isSuccess = false;
            try
            {
                isSuccess = tryStream();
            }
            catch (IOException e)
            {
                isSuccess = false;
                MediaLog.e(TAG, "tryStmTask, IOException");
            }
            if (isSuccess)
            { // 成功
                mState = STATE_STARTED;
                // 消息通知
                postMessage(MSG_STREAM_SUCCESS);
                // 发送option心跳，避免对端认为连接丢失
                mHandler.postDelayed(mHeartBeatTask, HEART_BEAT_PERIOD);
            }
            else
            {
                mState = STATE_STOPPED;
                // The socket and TcpConnection from the failed attempt are kept, because
                // initSocket and initConnection only create the ones that are missing.
                mHandler.postDelayed(mTryStreamTask, RETRY_PERIOD);
            }
        }
    };

    /**
     * Reschedules itself only while streaming and STARTED; a failed OPTIONS is logged but neither
     * changes the state nor starts a reconnect.
     */
    private Runnable mHeartBeatTask = new Runnable()
    {
        @Override
        public void run()
        {
            MediaLog.i(TAG,
                    "heartbeat, isStreaming:" + mIsStreaming + ", state:" + mState);
            if (!mIsStreaming)
            { // check1
                return;
            }
            if (STATE_STARTED != mState)
            { // check2
                return;
            }
            // 发送option
            boolean isSuccess = false;
            try
            {
                isSuccess = option();
            }
            catch (IOException e)
            {
                isSuccess = false;
                MediaLog.e(TAG, "heartbeat, IOException");
            }
            MediaLog.i(TAG, "heartbeat, option, isSuccess:" + isSuccess);

            // 不管成功或失败，15秒后再发下一次
            mHandler.postDelayed(mHeartBeatTask, HEART_BEAT_PERIOD);
        }
    };

    private Runnable mTeardownTask = new Runnable()
    {
        @Override
        public void run()
        {
            MediaLog.i(TAG, "teardownTask, state:" + mState);
            if (STATE_STARTED != mState)
            {
                return;
            }
            mState = STATE_STOPPING;
            boolean isSuccess = false;
            try
            {
                isSuccess = teardown();
            }
            catch (IOException e)
            {
                isSuccess = false;
                Log.e(TAG, "teardownTask, IOException");
            }
            Log.i(TAG, "teardownTask, isSuccess:" + isSuccess);
            mState = STATE_STOPPED;
        }
    };

    /**
     * Holds the values from the setters; null and -1 mean not set. copy returns a new object with
     * each field assigned from this one.
     */
    private class Parameters
    {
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
            copy.svrIp = this.svrIp;
            copy.svrPort = this.svrPort;
            copy.svrPath = this.svrPath;
            copy.videoRtpRcvPort = this.videoRtpRcvPort;
            copy.videoRtcpRcvPort = this.videoRtcpRcvPort;
            copy.audioRtpRcvPort = this.audioRtpRcvPort;
            copy.audioRtcpRcvPort = this.audioRtcpRcvPort;
            return copy;
        }
    }

    /**
     * Called from postMessage on the handler thread, so implementations run on that thread.
     */
    public interface Listener
    {
        void onRtspUpdate(int message);
    }

    /**
     * Returns only after the handler thread has built its Handler, so mHandler is set as soon as
     * the constructor finishes.
     */
    public RtspClient()
    {
        MediaLog.i(TAG, "RtspClient");
        mParameters = new Parameters();
        mWaitingRequests = new ConcurrentHashMap<Integer, CountDownLatch>(2);
        mResponses = new ConcurrentHashMap<Integer, RtspResponse>(2);
        initHandler();
    }

    /**
     * Drops the connection first, then removes a pending heartbeat or retry before quitting the
     * looper, so neither runs again.
     */
    public void release()
    {
        MediaLog.i(TAG, "release");
        releaseConnection();
        if (null != mHandler)
        {
            mHandler.removeCallbacks(mHeartBeatTask);
            mHandler.removeCallbacks(mTryStreamTask);
            releaseHandler();
            mHandler = null;
        }
    }

    /**
     * The TcpConnection is halted before the socket is closed so that its receive thread exits
     * first; clearing mIsConnected makes sendCmd drop any later request. Each field is checked for
     * null, so repeated calls do nothing more.
     */
    private void releaseConnection()
    {
        MediaLog.i(TAG, "releaseConnection");
        mIsConnected = false;
        mConnectionListener = null;
        // release mConnection, quit receive thread
        if (null != mConnection)
        {
            mConnection.halt();
            mConnection = null;
        }
        if (null != mSocket)
        {
            // close socket after mConnection exit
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
     * The semaphore starts with no permits, so acquireUninterruptibly blocks the caller until
     * onLooperPrepared has run on the new thread; the Handler made there is bound to that thread's
     * Looper.
     */
    private void initHandler()
    {
        MediaLog.i(TAG, "initHandler");
        final Semaphore lock = new Semaphore(0);
        // new and start thread
        new HandlerThread("thread-rtspClient")
        {
            @Override
            protected void onLooperPrepared()
            {
                // init handler in the thread
                mHandler = new Handler();
                lock.release();
            }
        }.start();

        // wait HandlerThread ready
        lock.acquireUninterruptibly();
    }

    /**
     * Looper.quit ends the thread's loop and discards any messages still queued.
     */
    private void releaseHandler()
    {
        if (null != mHandler)
        {
            // quit the thread
            mHandler.getLooper().quit();
            mHandler = null;
        }
    }

    public boolean isStreaming()
    {
        return mIsStreaming;
    }

    /**
     * The flag is set before the state is checked, so an attempt already running or a queued retry
     * sees it. While STARTING or STARTED nothing is posted: a second call during a running attempt
     * only sets the flag again.
     */
    public void startStream()
    {
        MediaLog.i(TAG, "startStream, state:" + mState);
        mIsStreaming = true;
        if (STATE_STARTING != mState)
        {
            if (STATE_STARTED != mState)
            {
                // post到Handler线程尝试建流
                mHandler.post(mTryStreamTask);
                return;
            }
        }
    }

    /**
     * Sends no TEARDOWN and removes no queued task; queued tasks return on their mIsStreaming
     * check instead.
     */
    public void stopStream()
    {
        MediaLog.i(TAG, "stopStream");
        mIsStreaming = false;
        mState = STATE_STOPPED;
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

    public void setListener(RtspClient.Listener listener)
    {
        MediaLog.i(TAG, "setListener");
        mListener = listener;
    }

    /**
     * The order matters: DESCRIBE supplies the control names the SETUP URLs need, and the video
     * SETUP supplies the session that audio SETUP and PLAY send. A failed audio SETUP is ignored
     * so that video alone can still play.
     */
    private boolean tryStream() throws IOException
    {
        MediaLog.i(TAG, "tryStream");

        // 初始化socket并连接rtsp服务器
        initSocket();
        if (!connectServer())
        {
            MediaLog.i(TAG, "tryStream, connectServer failed");
            return false;
        }

        // 启动tcpConnection
        if (!initConnection())
        {
            MediaLog.i(TAG, "tryStream, initConnection failed");
            return false;
        }

        // 发送option
        if (!option())
        {
            return false;
        }

        // 建流协商
        if (!describe())
        {
            MediaLog.i(TAG, "describe, initConnection failed");
            return false;
        }

        // setup视频
        if (!setupVideoH264())
        {
            return false;
        }

        // setup音频，失败也继续play
        setupAudioAmr();

        if (!play())
        {
            return false;
        }

        return true;
    }

    private void initSocket()
    {
        MediaLog.i(TAG, "initSocket");
        if (null == mSocket)
        {
            mSocket = new TcpSocket();
        }
    }

    /**
     * svrPort is used only here; the request URLs built below contain the IP and the path but no
     * port.
     */
    private boolean connectServer()
    {
        MediaLog.i(TAG, "connectServer");
        return mSocket.connect(mParameters.svrIp, mParameters.svrPort);
    }

    /**
     * The listener and TcpConnection are built once and reused; mIsConnected becomes true only
     * after start succeeded, and sendCmd requires it.
     */
    private boolean initConnection()
    {
        MediaLog.i(TAG, "initConnection");
        // 创建接收监听器
        if (null == mConnectionListener)
        {
            mConnectionListener = new RtspConnectionListener();
        }

        if (null == mConnection)
        {
            try
            {
                mConnection = new TcpConnection(mSocket, mConnectionListener);
                mConnection.start();
            }
            catch (IOException e)
            {
                MediaLog.i(TAG, "initConnection, IOException");
                return false;
            }
            catch (IllegalThreadStateException e)
            {
                MediaLog.i(TAG, "initConnection, IllegalThreadStateException");
                return false;
            }
            mIsConnected = true;
        }
        return true;
    }

    /**
     * Returns true only when a reply arrives within RTSP_RESPONE_TIMEOUT with status 200; the same
     * request serves both setup and the heartbeat.
     */
    private boolean option() throws IOException
    {
        // OPTIONS命令行构造
        String tempStr = addHeaders();
        String request = "OPTIONS rtsp://" + mParameters.svrIp
                + mParameters.svrPath + " RTSP/1.0\r\n" + tempStr + "\r\n";
        MediaLog.i(TAG, "---> OPTIONS rtsp://"
                + Utils.toSafeText(mParameters.svrIp)
                + Utils.toSafeText(mParameters.svrPath) + " RTSP/1.0\r\n" + tempStr + "\r\n");
        sendCmd(request.toString().getBytes("UTF-8"));

        // 等待应答
        RtspResponse response = waitResponse(RTSP_RESPONE_TIMEOUT);
        if (null == response)
        {
            MediaLog.i(TAG, "option, waitResponse timeout");
            return false;
        }
        MediaLog.i(TAG, "<--- " + response);

        if (200 == response.status())
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * Asks for an SDP description; on a 200 reply it takes the H264 video and AMR audio control
     * values, and either may come back null.
     */
    private boolean describe() throws UnsupportedEncodingException, IOException
    {
        // DESCRIBE命令行构造
        String tempStr = addHeaders();
        String request = "DESCRIBE rtsp://" + mParameters.svrIp
                + mParameters.svrPath + " RTSP/1.0\r\n" + tempStr
                + "Accept: application/sdp\r\n\r\n";
        MediaLog.i(TAG,
                "---> DESCRIBE rtsp://" + Utils.toSafeText(mParameters.svrIp)
                        + Utils.toSafeText(mParameters.svrPath)
                        + " RTSP/1.0\r\n" + tempStr
                        + "Accept: application/sdp\r\n\r\n");
        sendCmd(request.toString().getBytes("UTF-8"));

        // 等待应答
        RtspResponse response = waitResponse(RTSP_RESPONE_TIMEOUT);
        if (null == response)
        {
            MediaLog.i(TAG, "describe, waitResponse timeout");
            return false;
        }
        MediaLog.i(TAG, "<--- " + response);

        // 成功则获取媒体参数，失败则返回
        if (200 != response.status())
        { // 不为200，直接返回失败
            return false;
        }

        mVideoControlInfo = response.getH264VideoControl();
        mAudioControlInfo = response.getAmrAudioControl();
        MediaLog.i(TAG, "describe, get mVideoControlInfo:" + mVideoControlInfo
                + ", mAudioControlInfo:" + mAudioControlInfo);
        return true;
    }

    private boolean setupVideoH264()
            throws IllegalStateException, SocketException, IOException
    {
        if (mVideoControlInfo == null)
        {
            MediaLog.e(TAG, "setupVideoH264, null control info, ues default");
            mVideoControlInfo = "track1";
        }

        // SETUP video命令行构造
        String tempStr = addHeaders();
        String paramsUdp = "unicast;client_port=" + mParameters.videoRtpRcvPort
                + "-" + mParameters.videoRtcpRcvPort;
        String request = "SETUP rtsp://" + mParameters.svrIp
                + mParameters.svrPath + "/" + mVideoControlInfo
                + " RTSP/1.0\r\n" + tempStr + "Transport: RTP/AVP;" + paramsUdp
                + "\r\n\r\n";
        // A separate log copy, with the port numbers passed through Utils.toSafeText instead of
        // written raw.
        String paraUdpForLog = "unicast;client_port="
                + Utils.toSafeText("" + mParameters.videoRtpRcvPort) + "-"
                + Utils.toSafeText("" + mParameters.videoRtcpRcvPort);
        MediaLog.i(TAG,
                "---> SETUP rtsp://" + Utils.toSafeText(mParameters.svrIp)
                        + Utils.toSafeText(mParameters.svrPath) + "/"
                        + mVideoControlInfo + " RTSP/1.0\r\n" + tempStr
                        + "Transport: RTP/AVP;" + paraUdpForLog + "\r\n\r\n");
        sendCmd(request.toString().getBytes("UTF-8"));

        // 等待应答
        RtspResponse response = waitResponse(RTSP_RESPONE_TIMEOUT);
        if (null == response)
        {
            return false;
        }
        MediaLog.i(TAG, "<--- " + response);

        // 成功则获取会话信息，失败则返回
        if (200 != response.status())
        { // 不为200，直接返回失败
            return false;
        }

        // 保存会话信息，其他命令都需携带
        String session = response.getSessionId();
        if (null == session)
        {
            MediaLog.i(TAG, "setupVideoH264, get session failed");
            return false;
        }

        updateSession(session);
        return true;
    }

    /**
     * Sends the video session so that the server adds audio to the same session, and accepts only
     * a reply whose Session equals it exactly (compareTo returns 0). Returns false at once when
     * DESCRIBE gave no audio control.
     */
    private boolean setupAudioAmr()
            throws IllegalStateException, SocketException, IOException
    {
        if (mAudioControlInfo == null)
        {
            MediaLog.e(TAG, "setupAudioAmr, null control info");
            return false;
        }

        // SETUP audio命令行构造
        String tempStr = addHeaders();
        String paramsUdp = "unicast;client_port=" + mParameters.audioRtpRcvPort
                + "-" + mParameters.audioRtcpRcvPort;
        String request = "SETUP rtsp://" + mParameters.svrIp
                + mParameters.svrPath + "/" + mAudioControlInfo
                + " RTSP/1.0\r\n" + tempStr + "Transport: RTP/AVP;" + paramsUdp
                + "\r\nSession: " + mSessionID + "\r\n\r\n";
        String paramsUdpForLog = "unicast;client_port="
                + Utils.toSafeText("" + mParameters.audioRtpRcvPort) + "-"
                + Utils.toSafeText("" + mParameters.audioRtcpRcvPort);
        MediaLog.i(TAG,
                "---> SETUP rtsp://" + Utils.toSafeText(mParameters.svrIp)
                        + Utils.toSafeText(mParameters.svrPath) + "/"
                        + mAudioControlInfo + " RTSP/1.0\r\n" + tempStr
                        + "Transport: RTP/AVP;" + paramsUdpForLog + "\r\n"
                        + "Session: " + Utils.toSafeText(mSessionID) + "\r\n\r\n");
        sendCmd(request.toString().getBytes("UTF-8"));

        // 等待应答
        RtspResponse response = waitResponse(RTSP_RESPONE_TIMEOUT);
        if (null == response)
        {
            return false;
        }
        MediaLog.i(TAG, "<--- " + response);

        // 成功则校验会话信息，失败则返回
        if (200 != response.status())
        { // 不为200，直接返回失败
            return false;
        }

        // 会话信息校验
        String session = response.getSessionId();
        if (null == session)
        {
            MediaLog.i(TAG, "setupAudioAmr, session is NULL");
            return false;
        }

        if (0 != session.compareTo(mSessionID))
        {
            MediaLog.i(TAG, "setupAudioAmr, session is not expected");
            return false;
        }

        return true;
    }

    /**
     * Drops the request when not connected and swallows send errors, so the caller then waits the
     * full timeout in waitResponse and gets null.
     */
    private void sendCmd(byte[] cmd)
    {
        if (mIsConnected == false)
        {
            MediaLog.i(TAG, "sendCmd, connected false");
            return;
        }

        if (mConnection == null)
        {
            MediaLog.i(TAG, "sendCmd, mConnection null");
            return;
        }

        try
        {
            mConnection.send(cmd);
        }
        catch (IOException e)
        {
            MediaLog.e(TAG, "sendCmd1, IOException");
        }
    }

    /**
     * Replacing the session here affects every later request that sends a Session header.
     */
    private void updateSession(String newSession)
    {
        MediaLog.i(TAG, "updateSession, old:" + Utils.toSafeText(mSessionID)
                + ", new:" + Utils.toSafeText(newSession));
        mSessionID = newSession;
    }

    /**
     * PLAY targets the aggregate URL, the path plus "/", with Range npt=0.000- so playback runs
     * from the start.
     */
    private boolean play() throws IllegalStateException, SocketException,
            IOException
    {
        if (null == mSessionID)
        {
            MediaLog.i(TAG, "play, session null");
            return false;
        }

        // PLAY命令行构造
        String tempStr = addHeaders();
        String request = "PLAY rtsp://" + mParameters.svrIp
                + mParameters.svrPath + "/ RTSP/1.0\r\n" + tempStr
                + "Session: " + mSessionID + "\r\nRange: npt=0.000-\r\n\r\n";
        MediaLog.i(TAG,
                "---> PLAY rtsp://" + Utils.toSafeText(mParameters.svrIp)
                        + Utils.toSafeText(mParameters.svrPath)
                        + "/ RTSP/1.0\r\n" + tempStr + "Session: "
                        + Utils.toSafeText(mSessionID)
                        + "\r\nRange: npt=0.000-\r\n\r\n");
        sendCmd(request.toString().getBytes("UTF-8"));

        // 等待应答
        RtspResponse response = waitResponse(RTSP_RESPONE_TIMEOUT);
        MediaLog.i(TAG, "<--- " + response);
        if (null == response)
        {
            return false;
        }

        if (200 != response.status())
        { // 不为200，直接返回失败
            return false;
        }

        return true;
    }

    /**
     * Closes the session on the same aggregate URL as PLAY; true only for a 200 reply within the
     * timeout.
     */
    private boolean teardown() throws IOException
    {
        // TEARDOWN命令行构造
        String tempStr = addHeaders();
        String request = "TEARDOWN rtsp://" + mParameters.svrIp
                + mParameters.svrPath + "/ RTSP/1.0\r\n" + tempStr
                + "Session: " + mSessionID + "\r\n";
        MediaLog.i(TAG,
                "---> TEARDOWN rtsp://" + Utils.toSafeText(mParameters.svrIp)
                        + Utils.toSafeText(mParameters.svrPath)
                        + "/ RTSP/1.0\r\n" + tempStr + "Session: "
                        + Utils.toSafeText(mSessionID) + "\r\n");
        sendCmd(request.getBytes("UTF-8"));
        
        // 等待应答
        RtspResponse response = waitResponse(RTSP_RESPONE_TIMEOUT);
        MediaLog.i(TAG, "<--- " + response);
        if (null == response)
        {
            return false;
        }
        if (200 == response.status())
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * Each call uses up a new CSeq, so it must run exactly once per request, and before that
     * request's waitResponse.
     */
    private String addHeaders()
    {
        String tempStr = "CSeq: " + (++mCSeq) + "\r\n"
                + "User-Agent: ACME-MEDIA TAPPV4\r\n";
        return tempStr;
    }

    private void postMessage(int message)
    {
        MediaLog.i(TAG, "postMessage, " + message);
        RtspClient.Listener callback = mListener;
        if (null != callback)
        {
            MediaLog.i(TAG, "postMessage, notify listener");
            callback.onRtspUpdate(message);
        }
    }

    /**
     * Reads mCSeq, so it must follow the addHeaders of the request just sent, with no other
     * request in between. It returns the stored reply, or null on timeout or interrupt. Both map
     * entries are removed, so a reply arriving later finds no latch and is discarded.
     */
    private RtspResponse waitResponse(int timeoutMs)
    {
        int cseq = mCSeq;
        CountDownLatch lock = new CountDownLatch(1);
        // 存入等待队列
        mWaitingRequests.put(cseq, lock);
        try
        {
            lock.await(timeoutMs, TimeUnit.MILLISECONDS);
        }
        catch (InterruptedException e)
        {
            MediaLog.i(TAG, "waitResponse, interrupt, cseq:" + cseq);
        }
        mWaitingRequests.remove(cseq);
        return mResponses.remove(cseq);
    }

    /**
     * Drops data that does not parse, and replies whose CSeq has no waiter, such as one arriving
     * after its request timed out. The response is stored before countDown, so the woken waiter
     * finds it in mResponses.
     */
    private void processRtspMsg(String data)
    {
        RtspResponse response = RtspResponse.parseResponse(data);
        if (null == response)
        { // 解析错误
            return;
        }

        int cseq = response.cseq();
        CountDownLatch lock = mWaitingRequests.get(cseq);
        if (null == lock)
        {
            MediaLog.i(TAG, "processResponse, discard unknown rsp , cseq:"
                    + cseq);
            return;
        }
        mResponses.put(cseq, response);
        lock.countDown();
    }

    /**
     * Turns each received chunk into a String with the platform default charset, trims it, and
     * treats it as one whole response.
     */
    private class RtspConnectionListener implements TcpConnectionListener
    {
        private RtspConnectionListener()
        {
            MediaLog.i(TAG, "RtspConnectionListener()");
        }
        @Override
        public void onReceivedData(TcpConnection tcpConn, byte[] data, int len)
        {
            MediaLog.i(TAG, "onReceivedData, len:" + len);
            if (len < 1)
            {
                return;
            }
            String rcvData = new String(data, 0, len);
            processRtspMsg(rcvData.trim());
        }

        @Override
        public void onConnectionTerminated(TcpConnection tcp_conn,
                Exception error)
        {
            MediaLog.i(TAG, "onConnectionTerminated");
            // Clearing these makes the next initConnection build a new listener and TcpConnection,
            // while mSocket is left for reuse by initSocket.
            mIsConnected = false;
            mConnectionListener = null;
            mConnection = null;
        }
    }
}

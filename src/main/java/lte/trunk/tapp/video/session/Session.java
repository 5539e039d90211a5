/*
 * Runs one call's signalling state machine on its own HandlerThread. The public send* methods only
 * post MSG_* codes to mHandler, and dispatchMessage runs the matching handler one message at a
 * time, so state moves among IDLE, INVITE, INCOMING, RINGING, ACCEPTED and CLOSED on that one
 * thread. Handlers check the current state, request ring or call tokens from the audio manager,
 * copy negotiated media and crypto fields into mCallInfo, drive SipProxy and report to the UI
 * through VideoEngine. A single replaceable Timer guards each setup phase. Entering CLOSED frees
 * crypto state and writes the call log on a background thread, and MSG_QUIT_HANDLETHD ends the
 * threads.
 */
package lte.trunk.tapp.video.session;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.PowerManager;
import android.os.SystemClock;
import android.text.TextUtils;

import java.util.Timer;
import java.util.TimerTask;

import lte.trunk.bluetooth.BluetoothManagerEx;
import lte.trunk.common.ability.TappAbility;
import lte.trunk.ecomm.common.utils.LightManager;
import lte.trunk.ecomm.common.video.VideoComConstants;
import lte.trunk.ecomm.common.video.adapter.FeatureInfo;
import lte.trunk.ecomm.common.video.crypto.CryptoOperation;
import lte.trunk.ecomm.framework.common.tbcp.TBCPHandler;
import lte.trunk.tapp.sdk.common.RuntimeEnv;
import lte.trunk.tapp.sdk.common.Utils;
import lte.trunk.tapp.sdk.dc.contacts.CallLog;
import lte.trunk.tapp.sdk.dc.contacts.CallLogItem;
import lte.trunk.tapp.sdk.dc.contacts.Contact;
import lte.trunk.tapp.sdk.log.MyLog;
import lte.trunk.tapp.sdk.tdapi.TDApi;
import lte.trunk.tapp.sdk.video.CallInfo;
import lte.trunk.tapp.sdk.video.VideoCallMessage;
import lte.trunk.tapp.video.agent.SipProxy;
import lte.trunk.tapp.video.bluetooth.VideoBluetoothManager;
import lte.trunk.tapp.video.service.VideoEngine;
import lte.trunk.tapp.video.service.VideoNotifyProcess;
import lte.trunk.tapp.video.tbcp.MediaProxy;
import lte.trunk.tapp.video.tbcp.MediaProxyListener;
import lte.trunk.tapp.video.tbcp.ThreadProcTbcp;

public final class Session
{
    private static final String TAG = "Session";

    /**
     * Message codes for the what field of mHandler messages. Each send* method posts one of them,
     * and dispatchMessage maps it to a handler method.
     */
    public static final int MSG_START_CALL = 0;

    public static final int MSG_ACCEPT = 1;

    public static final int MSG_REFUSE = 2;

    public static final int MSG_HANGUP = 3;

    public static final int MSG_RINGING = 4;

    public static final int MSG_ONCALL_INCOMING = 5;

    public static final int MSG_ONCALL_ACCEPT = 6;

    public static final int MSG_ONCALL_REFUSE = 7;

    public static final int MSG_ONCALL_RINGING = 8;

    public static final int MSG_ONCALL_CONFIRM = 9;

    public static final int MSG_ONCALL_CLOSING = 10;

    public static final int MSG_ONCALL_CLOSED = 11;

    public static final int MSG_ONCALL_TIMEOUT = 12;

    public static final int MSG_AUDIO_HIJACKED = 13;

    public static final int MSG_AUDIO_GRANTED = 14;

    public static final int MSG_AUDIO_GREY_ICON = 15;

    /**
     * Handled by handleQuitThread, which quits the looper, so messages still queued after this one
     * are not handled.
     */
    public static final int MSG_QUIT_HANDLETHD = 21;

    /**
     * Posted by the TimerTask of startTimer from the timer's own thread. handleTimerOut then
     * releases the call with code -1.
     */
    public static final int MSG_TIMER_OUT = 22;

    public static final int MSG_REMOTE_NUM_CHANGED = 23;

    public static final int MSG_RECORD_CALL = 24;

    public static final int MSG_ONCALL_OFFLINE = 25;

    // video session token rejected exception
    public static final int MSG_TOKEN_REJECTED = 26;

    /**
     * Closing msg from MDC
     */
    public static final int MSG_ONCALL_CLOSING_BYMDC = 27;

    /**
     * play incoming ring Message
     */
    public static final int MSG_PLAY_INCOMINGRING = 28;

    public static final int MSG_DUPLEXCALL_PRESS = 35;

    public static final int MSG_DUPLEXCALL_RELEASE = 36;

    /**
     * Posted by MediaProxyCallback.mediaLinkDown. Only video types 10 and 11 act on it.
     */
    public static final int MSG_MEDIA_LINK_TIMEOUT = 37;

    public static final int MSG_RECORDER_FORMAT_CHANGE_ACCEPTED = 38;

    /**
     * onCallRraAbilityRequestFail
     */
    public static final int MSG_ON_CALL_RRAABILITY_REQUEST_FAIL = 40;

    public static final int MSG_ON_CALL_PLAYER_FORMAT_CHANGE = 39;

    public static final int MSG_REQUEST_UPGRADE_TO_EMERGENCY_SUCCESS = 41;

    public static final int MSG_UPGRADE_TO_EMERGENCY = 42;

    /**
     * RINGING state lasted too long
     */
    public static final int MSG_RING_TIMER_OUT = 43;

    /**
     * Carries the refused reason as an Integer in msg.obj. restartCall sends a fresh invite with
     * the same CallInfo.
     */
    public static final int MSG_RESTART_NORMAL_CALL = 44;

    /**
     * Carries a reason code as an Integer. The handler only sends a SIP hangup with it and leaves
     * state and timers unchanged.
     */
    public static final int MSG_PARAMS_EXCEPTION_HANGUP_SIP = 45;

    /**
     * Phone-state values passed to the Bluetooth phoneStateChanged reports in setTdState2Platform.
     * updatePlatformState chooses only IDLE or INCOMING.
     */
    private static final int CALL_STATE_ACTIVE = 0;

    private static final int CALL_STATE_HELD = 1;

    private static final int CALL_STATE_DIALING = 2;

    private static final int CALL_STATE_ALERTING = 3;

    private static final int CALL_STATE_INCOMING = 4;

    private static final int CALL_STATE_WAITING = 5;

    private static final int CALL_STATE_IDLE = 6;

    private static final int CALL_STATE_ACCEPTED = 7;

    /**
     * modeOne is the value stored in emgStatusReportMode when an emergency start is reported. The
     * CLOSED call-log thread checks for 1 before reporting the end.
     */
    private final int modeOne = 1;

    private final int modeTwo = 2;

    private final int modeThree = 3;

    /**
     * Thread whose looper runs every session handler. It is named SessionTask_ plus the sid,
     * started in the constructor and quit by handleQuitThread.
     */
    public HandlerThread mHandlerThd;

    /**
     * Target of every send* method and of both timers. Its callback forwards to dispatchMessage,
     * so handlers run serially in posting order.
     */
    public Handler mHandler;

    /**
     * Per-session helper that holds the refused code and the audio-occupy flags; changeState
     * clears those flags on every real transition. The same instance is handed to McpttSession.
     */
    private SessionHelper sessionHelper;

    /**
     * Set by handleAccept when the user answers. insertCallLog uses it to mark an incoming entry
     * as read.
     */
    private boolean acceptedByUser = false;

    /**
     * Delays in milliseconds for java.util.Timer.schedule: a 75 s setup guard from the
     * constructor, 40 s after the invite, 65 s while ringing, 10 s after an incoming call arrives
     * and 15 s after a local accept.
     */
    private static final int CALL_SETUP_TIMEOUT_MS = 75 * 1000;

    private static final int INVITE_TIMEOUT_MS = 40 * 1000;

    private static final int RINGING_TIMEOUT_MS = 65 * 1000;

    private static final int INCOMING_TIMEOUT_MS = 10 * 1000;

    private static final int ACCEPT_TIMEOUT_MS = 15 * 1000;

    /**
     * True from the moment changeState enters CLOSED until the call-log thread finishes. It is
     * volatile because that thread writes it while other threads poll getInsertCallLogStatus.
     */
    private volatile boolean insertCallLog;

    /**
     * Call life-cycle states. The description string is what toString returns and what the logs
     * print.
     */
    public static enum State
    {
        IDLE("IDEL"), INVITE("INVITE"), INCOMING("INCOMING"), RINGING("RINGING"), ACCEPTED("ACCEPTED"), CLOSED("CLOSED");

        String description = null;

        private State(String des)
        {
            description = des;
        }

        @Override
        public String toString()
        {
            return description;
        }
    }

    /**
     * Written only by changeState on the handler thread. The public getters, updateNotification
     * and sendAudioHijackMsg read it unsynchronised from their callers' threads.
     */
    private State state = State.IDLE;

    /**
     * Holds the negotiated call parameters. The constructor writes the sid into it, and handlers
     * overwrite its media and crypto fields from the CallInfo carried by events.
     */
    public CallInfo mCallInfo = null;

    private SipProxy sipProxy = null;

    private SessionManager sessionManager = null;

    private PowerManager powerManager = null;

    /**
     * Partial wake lock taken in the constructor and released only in handleQuitThread, so the CPU
     * stays awake for the whole session.
     */
    private PowerManager.WakeLock wakeLock = null;

    /**
     * Set when a call-token request returns 11, meaning hijacked. After an accept it makes the
     * session call sendAudioHijackMsg.
     */
    public boolean mMuteFlag = false;

    /**
     * Cleared when the ring token is hijacked and restored by MSG_AUDIO_GRANTED. When it is false,
     * handleOncallRinging also sends the UI an audio-hijacked message.
     */
    public boolean mRingFlag = true;

    // accumulated time clock
    private long acceptedElapsedTime = 0;

    // duration time clock
    private long accumulatedStartTime = 0;

    // real start call time
    private long callRecordTime = 0;

    /**
     * Single timer shared by startTimer and startRingTimer. Starting either one cancels the
     * previous timer, so only the latest phase guard can fire.
     */
    private Timer timer = null;

    /**
     * Task of the current timer. stopTimer drops the reference after cancelling the timer.
     */
    private TimerTask timerTask = null;

    // audio session id
    public int mAudioSid = -1;

    /**
     * Elapsed-realtime stamp taken each time the state moves into RINGING.
     */
    private long ringStartElapsedTime = 0;

    /**
     * Directory name passed to notifications, the missed-call broadcast and the call log. It is
     * set by updatemCloudName or refreshCloudName and cleared when the remote number changes.
     */
    private String cloudName = null;
    
    /**
     * -1 means no number type is known. insertCallLog copies the value into the log item only when
     * it differs from -1.
     */
    private int cloudNumberType = -1;

    /**
     * Created only for video types 10 and 11, together with mMediaProxy and mcpttSession, and null
     * for every other type. Handlers dereference these three objects only under the same type
     * tests.
     */
    private ThreadProcTbcp tbcpThread = null;

    private McpttSession mcpttSession = null;

    public MediaProxy mMediaProxy = null;

    /**
     * cachedFixedCameraName
     */
    private String cachedFixedCameraName = null;

    /**
     * Stays 0 until an emergency start is reported for a type 4 emergency call, then becomes
     * modeOne. The close thread reports the emergency end only when it is 1.
     */
    private int emgStatusReportMode = 0;

    public int getAudioSid()
    {
        return mAudioSid;
    }

    /**
     * Session constructor
     * @param sid
     * @param callInfo
     * @param sipMgr
     * @param sessionMgr 
     */
    @SuppressLint("InvalidWakeLockTag")
    public Session(int sid, CallInfo callInfo, SipProxy sipMgr, SessionManager sessionMgr)
    {
        MyLog.i(TAG, "Session create");
        // The CallInfo is held by reference and its sid is overwritten, so the caller's object
        // sees the new sid.
        mCallInfo = callInfo;
        mCallInfo.sid = sid;
        sipProxy = sipMgr;
        sessionManager = sessionMgr;

        sessionHelper = new SessionHelper();

        // lock WakeLock to prevent devices to sleep
        if (RuntimeEnv.appContext != null)
        {
            // Without an application context no wake lock is taken, and handleQuitThread skips the
            // release because wakeLock stays null.
            powerManager = (PowerManager)RuntimeEnv.appContext.getSystemService(Context.POWER_SERVICE);
            wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
            if (null != wakeLock)
            {
                wakeLock.acquire();
                MyLog.i(TAG, "wl.acquire");
            }
        }

        // Arms the 75 s setup guard before any message is handled. startCall or
        // handleOncallIncoming later replace it with a shorter phase timer.
        this.startTimer(CALL_SETUP_TIMEOUT_MS);

        // Only types 10 and 11 get the media proxy, the TBCP thread and the talk-token session.
        // Later handlers call these objects only under the same type tests.
        if (10 == mCallInfo.videoType
            || 11 == mCallInfo.videoType)
        {
            tbcpThread = new ThreadProcTbcp(mCallInfo.videoType);
            mMediaProxy =
                new MediaProxy(RuntimeEnv.appContext, sessionManager.mAudioManager, new MediaProxyCallback(),
                    mCallInfo.videoType);
            mcpttSession =
                new McpttSession(mCallInfo.sid, mCallInfo, sessionManager, tbcpThread, mMediaProxy, sessionHelper);
            mcpttSession.setHalfDuplexRemoteNumber(mCallInfo.remoteNum);
            // Looks up a display name for the remote number and sid. McpttSession keeps it and
            // supplies it to half-duplex UI updates.
            final String fixedCameraName = VideoEngine.getInstance().queryNameForHialHalfDuplex(mCallInfo.remoteNum, sid);
            mcpttSession.setHalfDuplexRemoteName(fixedCameraName);
            // The TBCP handler is built with mode 2 in MCPTT mode and with mode 1 otherwise.
            if (VideoEngine.getInstance().isMCPTTMode())
            {
                tbcpThread.setTBCPHandler(new TBCPHandler(2));
            }
            else
            {
                tbcpThread.setTBCPHandler(new TBCPHandler(1));
            }
        }

        {
            // Creates the per-session looper. Every handler method below runs on this thread, one
            // message at a time.
            mHandlerThd = new HandlerThread("SessionTask_" + sid);
            mHandlerThd.start();
            mHandler = new Handler(mHandlerThd.getLooper(), new Handler.Callback()
            {
                @Override
                public boolean handleMessage(Message msg)
                {
                    return dispatchMessage(msg);
                }
            });
        }
    }

    /**
     * Runs for every message before the main switch. It acts only on enterprise terminals whose
     * Bluetooth headset is connected while hands-free is not, and only for video type 4. In that
     * case it forwards msg.what to updatePlatformState.
     */
    private void dispatchHeadsetMessage(Message msg)
    {
        if (TappAbility.isEnterpriseTerminal())
        {
            // If bluetooth handsFree connect, don't post message.
            if (VideoBluetoothManager.getBluetoothManager().isBluetoothHandsFreeConnected())
            {
                // bluetooth handsFree connect
                MyLog.i(TAG, "isBluetoothHandsFreeConnected");
                return;
            }

            boolean isBluetoothHeadsetConnected = VideoBluetoothManager.getBluetoothManager().getBluetoothConnected();

            MyLog.i(TAG, "Session------dipatchMessage isBluetoothHeadsetConnected: " + isBluetoothHeadsetConnected
                + ",mCallInfo.videoType: " + mCallInfo.videoType);

            if (true == isBluetoothHeadsetConnected && 4 == mCallInfo.videoType)
            {
                // Any Throwable from the Bluetooth classes is caught and logged, so
                // dispatchMessage still reaches its switch for this message.
                try
                {
                    updatePlatformState(msg.what);
                }

                catch (Throwable e)
                {
                    MyLog.e(TAG, "Session-------dipatchMessage NoClassDefFoundError: " + e.getMessage());
                }
            }
        }
    }

    /**
     * Handles MSG_START_CALL for an outgoing call and is allowed only from IDLE. It acquires the
     * ring token, or the call token for type 10, then sends the invite and moves to INVITE with a
     * 40 s guard.
     */
    private void startCall()
    {
        MyLog.i(TAG, "receive msg_start_call");
        // A second start on a session that is no longer IDLE closes it in the SIP layer instead of
        // inviting again.
        if (state != State.IDLE)
        {
            MyLog.e(TAG, "startCall Sid=" + mCallInfo.sid + ", mState=" + state + "error");
            sipProxy.innerCallClose(mCallInfo.sid);// close session with sip-proxy
            return;
        }

        // Types 9 and 10 skip the ring token. For the other types, result 11 (hijacked) lets the
        // call continue with the ring flag cleared. Result 1 or 4 (rejected) closes the session
        // and refuses with 486 before anything is sent. Result 2 (allowed) tells the UI with
        // message 34, and any other result falls through without a message.
        if (9 != mCallInfo.videoType && 10 != mCallInfo.videoType)
        {
            // request to ring token
            int result = sessionManager.mAudioManager.requestToRing(mAudioSid);

            if (result == 11)
            { // ring token hijacked
                MyLog.i(TAG, "MSG_START_CALL Sid=" + mCallInfo.sid + "acquireRingToken HIJACKED");
                mRingFlag = false;
            }
            else
                if (result == 1 || result == 4)
                {
                    // ring token REJECTED
                    MyLog.e(TAG, "where: execMsgStartCall, errorcode: 486"
                        + ", reason: sid = " + mCallInfo.sid + ", acquireRingToken REJECTED");
                    sipProxy.tokenRejectedClose(mCallInfo.sid);

                    sipProxy.refused(mCallInfo.callId, 486);
                    return;
                }
                else
                    if (result == 2)
                    {
                        MyLog.i(TAG, "MSG_START_CALL Sid: " + mCallInfo.sid + ", acquireRingToken ALLOWED");

                        VideoCallMessage msg =
                            new VideoCallMessage(34, "ringtoken allowed", mCallInfo);
                        VideoEngine.getInstance().sendMsg2UI(msg);

                    }

            // A type 4 emergency call reports the emergency start and sets modeOne, so the CLOSED
            // thread later reports its end.
            if (4 == mCallInfo.videoType && 1 == mCallInfo.emergency)
            {
                setEmgStatusReportMode(modeOne);
                VideoEngine.getInstance();
                VideoEngine.voipNotifyEmgStatusStart();
            }
        }

        // Type 10 asks for the call token instead. It first hands the audio sid to mcpttSession so
        // the talk-token logic works on the same sid.
        if (10 == mCallInfo.videoType)
        {

            MyLog.i(TAG, "MSG_START_CALL mAudioSid =" + mAudioSid);
            mcpttSession.setmAudioSid(mAudioSid);
            int result = sessionManager.mAudioManager.requestToCall(mAudioSid);
            if (result == 11)
            { // ring token hijacked
                MyLog
                    .i(TAG, "MSG_START_CALL Sid=" + mCallInfo.sid + "half duplex call acquireRingToken HIJACKED");
                mRingFlag = false;
            }
            else if (result == 1
                || result == 4)
            {
                // ring token REJECTED
                MyLog.e(TAG, "where: execMsgStartCall, errorcode: 486"
                    + ", reason: sid = " + mCallInfo.sid + ", half duplex call acquireRingToken");
                sipProxy.tokenRejectedClose(mCallInfo.sid);
                sipProxy.refused(mCallInfo.callId, 486);

                return;
            }
        }

        // Type 2 caches a camera name now. queryNameByNumber falls back to it at logging time when
        // neither the contacts nor a fresh camera lookup give a name.
        if (2 == mCallInfo.videoType)
        {
            MyLog.i(TAG, "cache the fixed cameras name , start");
            cachedFixedCameraName = VideoEngine.getInstance().queryCameraName(mCallInfo.remoteNum);
            MyLog.i(TAG, "cache the fixed cameras name , end , mCachedFixedCameraName:"
                + Utils.toSafeText(cachedFixedCameraName));
        }

        // Cancels the 75 s setup timer and arms the 40 s invite guard before the invite goes out,
        // so an unanswered invite still ends in MSG_TIMER_OUT.
        stopTimer();
        this.startTimer(INVITE_TIMEOUT_MS); // set invite time out timer
        // State becomes INVITE before sipProxy.call. If the call id comes back null, the method
        // returns with INVITE kept and the 40 s guard still armed, so MSG_TIMER_OUT later releases
        // the call.
        updateState(State.INVITE);
        String callId = sipProxy.call(mCallInfo); // send invite sip message
        if (callId == null)
        {
            MyLog.e(TAG, "startCall Sid=" + mCallInfo.sid + ", callid is null");
            return;
        }

        mCallInfo.callId = callId;
        // Registers the call id to sid mapping, which getByCallId in changeState relies on.
        sessionManager.updateCidSidMap(callId, mCallInfo.sid);

        // Sets audio mode 15 for every type that gets this far. handleOncallAccept later switches
        // types other than 10 and 11 to mode 16.
        sessionManager.setAudioMode(mAudioSid, 15);
        // Types 9 and 10 get no ongoing notification for the outgoing call.
        if (9 != mCallInfo.videoType && 10 != mCallInfo.videoType)
        {
            sendOngoingNotification(State.INVITE);
        }

        return;
    }

    /**
     * Handles the user's answer to an incoming call and is valid only in RINGING or INCOMING.
     * msg.obj carries the UI's CallInfo with the local media and crypto choices, and these are
     * copied into mCallInfo before sipProxy.accept.
     */
    private void handleAccept(Message msg)
    {
        MyLog.i("SP_KPI", "[Session]receive msg_accept");

        if (mCallInfo == null)
        {
            MyLog.i(TAG, "execMsgAccept curCallInfo is null");
            return;
        }
        if (msg.obj == null)
        {

            MyLog.i(TAG, "execMsgAccept msg.obj is null");
            return;
        }

        CallInfo callInfo = (CallInfo)msg.obj;
        CallInfo curCallInfo = mCallInfo;

        // receive user rsp accepted in incoming method
        acceptedByUser = true;
        // acceptedByUser was set just above, before this check, so insertCallLog marks the entry
        // read even when this accept is rejected. From any other state, the SIP session is closed
        // and a busy reply is sent for the UI object's call id.
        if (!(state == State.RINGING || state == State.INCOMING))
        {
            MyLog.e(TAG, "Accept Sid=" + curCallInfo.sid + ", mState=" + state + "error");
            sipProxy.innerCallClose(curCallInfo.sid);
            sipProxy.busy(callInfo.callId);
            return;
        }

        // Types 9, 10 and 11 skip the call token here. The other types request it now: result 11
        // sets the mute flag, and result 1 or 4 closes the session and refuses with 486.
        if (9 != curCallInfo.videoType
            && 10 != curCallInfo.videoType
            && 11 != curCallInfo.videoType)
        {
            // request to call token
            int result = sessionManager.mAudioManager.requestToCall(mAudioSid);

            if (result == 11)
            { // call token hijacked
                MyLog.i(TAG, "MSG_ACCEPT Sid=" + curCallInfo.sid + "acquireCallToken HIJACKED");
                mMuteFlag = true;
            }
            else
                if (result == 1
                    || result == 4) // call token REJECTED
                {
                    MyLog.e(TAG, "where: accept, errorcode: 486"
                        + ", reason: acquireCallToken REJECTED");
                    sipProxy.innerCallClose(curCallInfo.sid);
                    sipProxy.refused(curCallInfo.callId, 486);
                    return;
                }
        }
        // Type 10 refreshes the half-duplex UI with code 31, the remote number and the
        // McpttSession name, which may be null.
        if (10 == curCallInfo.videoType)
        {

            VideoEngine.getInstance().updateHalfDuplexUi(
                31,
                curCallInfo.remoteNum,
                false,
                0,
                null == mcpttSession ? null : mcpttSession.getHalfDuplexRemoteName());

        }
        // Replaces the ring or incoming guard with the 15 s accept guard. handleOncallConfirm
        // cancels that guard when the confirmation arrives.
        stopTimer();
        this.startTimer(ACCEPT_TIMEOUT_MS);
        // Only the fields listed here are taken from the UI object; every other field in mCallInfo
        // keeps its current value.
        curCallInfo.format = callInfo.format;
        curCallInfo.cameraType = callInfo.cameraType;
        curCallInfo.mute = callInfo.mute;
        curCallInfo.confirmMode = callInfo.confirmMode;
        curCallInfo.emergency = callInfo.emergency;

        curCallInfo.localVideoRtpPort = callInfo.localVideoRtpPort;
        curCallInfo.localVideoRtcpPort = callInfo.localVideoRtcpPort;
        curCallInfo.localAudioRtpPort = callInfo.localAudioRtpPort;
        curCallInfo.localAudioRtcpPort = callInfo.localAudioRtcpPort;

        curCallInfo.videoPayLoad = callInfo.videoPayLoad;
        curCallInfo.firStatus = callInfo.firStatus;

        curCallInfo.avpfEnableRemote = callInfo.avpfEnableRemote;
        curCallInfo.fmtpVideo = callInfo.fmtpVideo;
        curCallInfo.timeRtxRemote = callInfo.timeRtxRemote;
        curCallInfo.videoPayLoadRtx = callInfo.videoPayLoadRtx;
        curCallInfo.ssrcNormalRemote = callInfo.ssrcNormalRemote;
        curCallInfo.ssrcRtxRemote = callInfo.ssrcRtxRemote;

        // set audio Direction
        if (callInfo.videoType == 11)
        {
            // Type 11 sends audio only. Every other type clears any earlier audio direction.
            curCallInfo.audiodirection = "sendonly";
        }
        else
        {
            curCallInfo.audiodirection = null;
        }

        MyLog.i(TAG, "@@callInfo.ssrcNormalRemote:" + Utils.toSafeText(callInfo.ssrcNormalRemote)
            + ",callInfo.ssrcRtxRemote:" + Utils.toSafeText(callInfo.ssrcRtxRemote));

        // The SRTP mode and both the local and remote suites and keys all come from the UI object.
        curCallInfo.setSrtpEncryptCallMode(callInfo.getSrtpEncryptCallMode());
        curCallInfo.setLocalCryptoSuite(callInfo.getLocalCryptoSuite());
        curCallInfo.setRemoteCryptoSuite(callInfo.getRemoteCryptoSuite());
        curCallInfo.setLocalAudioCryptoInfo(callInfo.getLocalAudioCryptoInfo());
        curCallInfo.setRemoteAudioCryptoInfo(callInfo.getRemoteAudioCryptoInfo());
        curCallInfo.setLocalVideoCryptoInfo(callInfo.getLocalVideoCryptoInfo());
        curCallInfo.setRemoteVideoCryptoInfo(callInfo.getRemoteVideoCryptoInfo());

        MyLog.i(TAG, "Accept curCallInfo : " + curCallInfo);

        // On failure the encryption helpers have already closed and answered the SIP call, so the
        // state stays as it was and no accept is sent.
        if (!configAcceptEncryptParam(curCallInfo, 1))
        {
            MyLog.i(TAG, "execMsgAccept configAcceptEncryptParam failed");
            return;
        }

        // ACCEPTED is entered before sipProxy.accept. changeState stamps the accept time that the
        // call duration counts from.
        updateState(State.ACCEPTED);
        sipProxy.accept(curCallInfo);

        // Types 10 and 11 start media at once, hook up the TBCP callback and stop ring 3. Other
        // types show the ongoing notification and report a mute if the call token was hijacked.
        if (10 == curCallInfo.videoType
            || 11 == curCallInfo.videoType)
        {
            mMediaProxy.startMedia(curCallInfo, VideoEngine.getInstance().getIsHalfDuplexCallPlayerMute(), true);
            tbcpThread.setPocTBCPCallback();

            MyLog.i(TAG, "onCallIncoming mAudioSid = " + mAudioSid);
            // release ring after accept call
            VideoEngine.getInstance().stopRing(3);
        }
        else
        {
            sendOngoingNotification(State.ACCEPTED);
            if (mMuteFlag)
            {
                sendAudioHijackMsg();
            }
        }

        // Audio mode 15 is set for all types except 10 and 11.
        if (10 != curCallInfo.videoType
            && 11 != curCallInfo.videoType)
        {
            sessionManager.setAudioMode(mAudioSid, 15);
        }

        return;

    }

    /**
     * The user rejects an incoming call, and msg.obj must hold an Integer code. The code reaches
     * sessionHelper before updateState(CLOSED), whose call-log thread then asks isRefusedByUser
     * whether to send the missed-call broadcast.
     */
    private void handleRefuse(Message msg)
    {
        MyLog.i(TAG, "receive msg_refuse");
        int code = (Integer)msg.obj;
        sessionHelper.setRefusedCode(code);
        updateState(State.CLOSED);
        sipProxy.refused(mCallInfo.callId, code);
        sendOngoingNotification(State.CLOSED);
    }

    /**
     * The user hangs up. The hangup with the Integer code from msg.obj goes out first, then the
     * session closes without any state check.
     */
    private void handleHangup(Message msg)
    {
        MyLog.i(TAG, "receive msg_hangup");
        int code = (Integer)msg.obj;
        sipProxy.hangupCall(mCallInfo.callId, code); // send bye
        updateState(State.CLOSED);
        sendOngoingNotification(State.CLOSED);
    }

    /**
     * Local ringing for a received call, allowed from INVITE or INCOMING. It arms the 65 s ring
     * timer, whose MSG_RING_TIMER_OUT releases the call with 480 rather than -1.
     */
    private void handleRinging()
    {
        MyLog.i(TAG, "receive msg_ringing");
        if (state == State.INVITE || state == State.INCOMING)
        {
            // stop current timer, start 65 s ring timer
            stopTimer();
            startRingTimer(RINGING_TIMEOUT_MS);
            updateState(State.RINGING);
            sipProxy.ringing(mCallInfo.callId);
            return;
        }
        else
        {
            // From any other state the SIP session is closed and a hangup with -1 is sent.
            MyLog.e(TAG, "Ringing Sid=" + mCallInfo.sid + ", mState=" + state + " error");
            sipProxy.innerCallClose(mCallInfo.sid);
            sipProxy.hangupCall(mCallInfo.callId, -1);
            return;
        }

    }

    /**
     * A new incoming call from the SIP layer, accepted in IDLE or whenever priority is 1. It takes
     * the ring token (types other than 10 and 11) or the call token (types 10 and 11). It then
     * arms the 10 s incoming guard, enters INCOMING and tells the UI with message 0.
     */
    private void handleOncallIncoming(Message msg)
    {
        MyLog.i(TAG, "receive msg_oncall_incoming");

        // Priority 1 bypasses the busy check, so such a call goes on even when the session has
        // left IDLE.
        if (state != State.IDLE && mCallInfo.priority != 1)
        {
            MyLog.e(TAG, "OnCallIncoming Sid=" + mCallInfo.sid + ", mState=" + state + "error");
            sipProxy.innerCallClose(mCallInfo.sid);
            sipProxy.refused(mCallInfo.callId, 486);
            return;
        }
        // refuse when another app occupies the audio
        if (11 == mCallInfo.videoType && sessionHelper.isOtherAppOccupyAudio())
        {
            // Type 11 is refused with 486 while another application holds the audio. This path
            // frees the session with freeSession rather than innerCallClose.
            sipProxy.freeSession(mCallInfo.sid);
            sipProxy.refused(mCallInfo.callId, 486);
            return;
        }

        if (10 != mCallInfo.videoType
            && 11 != mCallInfo.videoType)
        {
            // request to ring token
            int result = sessionManager.mAudioManager.requestToRing(mAudioSid);
            if (result == 11)
            {
                MyLog.i(TAG, "MSG_ONCALL_INCOMING Sid=" + mCallInfo.sid + "acquireRingToken HIJACKED");
                mRingFlag = false;
            }
            else
            {
                if (result == 1 || result == 4)
                {
                    MyLog.e(TAG, "MSG_ONCALL_INCOMING Sid=" + mCallInfo.sid + "acquireRingToken REJECTED");

                    sipProxy.freeSession(mCallInfo.sid);
                    sipProxy.refused(mCallInfo.callId, 486);

                    // Result 4 also tells the UI with message 3; result 1 refuses without a UI
                    // message.
                    if (result == 4)
                    {
                        VideoCallMessage msg2mpp =
                            new VideoCallMessage(3, "reject incoming ring",
                                mCallInfo);
                        VideoEngine.getInstance().sendMsg2UI(msg2mpp);
                    }

                    return;
                }
            }
        }

        // The 75 s constructor guard becomes the 10 s incoming guard. handleRinging later replaces
        // it with the 65 s ring timer.
        stopTimer();
        this.startTimer(INCOMING_TIMEOUT_MS);
        // INCOMING is set before the call-token check for types 10 and 11. A rejected token
        // therefore leaves the session in INCOMING after freeSession, with the 10 s guard still
        // running.
        updateState(State.INCOMING);
        // if call type is normal call, play ring tone
        if (9 != mCallInfo.videoType
            && 10 != mCallInfo.videoType
            && 11 != mCallInfo.videoType)
        {
            // Only types outside 9, 10 and 11 play the ring tone. Those three types get
            // confirmMode 1 instead.
            VideoEngine.getInstance().ringing(mCallInfo.sid);
        }
        else
        {
            mCallInfo.confirmMode = 1;
        }

        // request call token for these call types
        if (10 == mCallInfo.videoType
            || 11 == mCallInfo.videoType)
        {
            MyLog.i(TAG, "MSG_ONCALL_INCOMING mAudioSid =" + mAudioSid);

            mcpttSession.setmAudioSid(mAudioSid);
            int result = sessionManager.mAudioManager.requestToCall(mAudioSid);
            if (result == 11)
            { // call token hijacked
                MyLog.i(TAG, "MSG_ACCEPT Sid=" + mCallInfo.sid + "acquireCallToken HIJACKED");
                mMuteFlag = true;
            }
            else if (result == 1
                || result == 4)
            {
                // call token REJECTED
                MyLog.e(TAG, "MSG_ACCEPT Sid=" + mCallInfo.sid + "acquireCallToken REJECTED");
                sipProxy.freeSession(mCallInfo.sid);
                sipProxy.refused(mCallInfo.callId, 486);
                return;
            }
        }

        MyLog.i(TAG, "Session------execMsgOncallIncming isEncryptCall: " + mCallInfo.isEncryptCall + ",localCryptoSuite: " + Utils.toSafeText(mCallInfo.localCryptoSuite) + 
        		",remoteCryptoSuite: "+Utils.toSafeText(mCallInfo.remoteCryptoSuite) + ",localAudioCryptoInfo: "+Utils.toSafeText(mCallInfo.localAudioCryptoInfo) + 
        		",localVideoCryptoInfo: "+ Utils.toSafeText(mCallInfo.localVideoCryptoInfo) + ",remoteAudioCryptoInfo: "+Utils.toSafeText(mCallInfo.remoteAudioCryptoInfo) + 
        		",remoteVideoCryptoInfo: "+ Utils.toSafeText(mCallInfo.remoteVideoCryptoInfo) + ", mKdcEncryptCallMode: "+mCallInfo.getKdcEncryptCallMode()+ 
        		", mKdcEncryptKey: "+Utils.toSafeText(mCallInfo.getKdcEncryptKey()));
        // The UI hears of the call only after every token check has passed.
        VideoCallMessage msg2ui = new VideoCallMessage(0, "oncall incoming.", mCallInfo);
        VideoEngine.getInstance().sendMsg2UI(msg2ui);

        sessionManager.setAudioMode(mAudioSid, 15);
    }

    /**
     * The remote side accepted our invite; this is valid in RINGING or INVITE. It copies the
     * remote address, codecs, directions, PTZ and crypto fields from msg.obj and settles the KDC
     * key and SRTP policies. It then enters ACCEPTED and tells the UI with message 2.
     */
    private void handleOncallAccept(Message msg)
    {
        CallInfo curCallInfo = mCallInfo;

        if (curCallInfo == null)
        {
            MyLog.i(TAG, "execMsgOncallAccept: curCallInfo is null");
            return;
        }
        if (msg.obj == null)
        {
            MyLog.i(TAG, "execMsgOncallAccept: msg.obj is null");
            return;
        }
        CallInfo callInfo = (CallInfo)msg.obj;

        // Out of state, the SIP session is closed and a hangup with -1 is sent for the incoming
        // call id.
        if (!(state == State.RINGING || state == State.INVITE))
        {
            MyLog.e(TAG, "OnCallAccept Sid=" + curCallInfo.sid + ", mState=" + state + "error");
            sipProxy.innerCallClose(curCallInfo.sid);
            sipProxy.hangupCall(callInfo.callId, -1);
            return;
        }

        MyLog.i(TAG, "execMsgOncallAccept: current CallInfo=" + curCallInfo);

        // Types 9 and 10 skip the call token here, while type 11 requests it. Result 11 sets the
        // mute flag, and result 1 or 4 closes the session and refuses with 486.
        if (9 != curCallInfo.videoType && 10 != curCallInfo.videoType)
        {
            // request to call token
            int type = sessionManager.mAudioManager.requestToCall(mAudioSid);

            if (type == 11)
            { // call token hijacked
                MyLog.i(TAG, "MSG_ONCALL_ACCEPT Sid=" + curCallInfo.sid + " acquireCallToken HIJACKED");
                mMuteFlag = true;
            }
            else
                if (type == 1
                    || type == 4)
                {
                    MyLog.e(TAG, "MSG_ONCALL_ACCEPT Sid=" + curCallInfo.sid + "acquireCallToken REJECTED");
                    // request call token REJECTED, force release call

                    sipProxy.innerCallClose(curCallInfo.sid);
                    sipProxy.refused(curCallInfo.callId, 486);

                    return;
                }

        }

        // Cancels the invite or ring guard without arming a new one, so the accepted call runs
        // with no timer.
        stopTimer();

        // update remote info
        // set media params
        curCallInfo.format = callInfo.format;

        // The remote IP and all four RTP and RTCP ports replace the early-media values from
        // handleOncallRinging, where the video ports were -1.
        curCallInfo.setRemoteAddress(callInfo.remoteIp,
            callInfo.remoteVideoRtpPort,
            callInfo.remoteVideoRtcpPort,
            callInfo.remoteAudioRtpPort,
            callInfo.remoteAudioRtcpPort);

        curCallInfo.audioCodec = callInfo.audioCodec;

        curCallInfo.audioPayLoad = callInfo.audioPayLoad;
        curCallInfo.audioSampleRate = callInfo.audioSampleRate;
        curCallInfo.audioModeSet = callInfo.audioModeSet;

        curCallInfo.videoPayLoad = callInfo.videoPayLoad;
        curCallInfo.videoCodec = callInfo.videoCodec;
        curCallInfo.videoSampleRate = callInfo.videoSampleRate;

        curCallInfo.videoBdcp = callInfo.videoBdcp;

        curCallInfo.audioBdcp = callInfo.audioBdcp;

        curCallInfo.remoteDeviceType = callInfo.remoteDeviceType;

        curCallInfo.fmtpVideo = callInfo.fmtpVideo;

        curCallInfo.firStatus = callInfo.firStatus;

        // electronic ptz
        curCallInfo.ptzinfo = callInfo.ptzinfo;

        curCallInfo.avpfEnableRemote = callInfo.avpfEnableRemote;
        curCallInfo.ssrcNormalRemote = callInfo.ssrcNormalRemote;
        curCallInfo.ssrcRtxRemote = callInfo.ssrcRtxRemote;
        curCallInfo.videoPayLoadRtx = callInfo.videoPayLoadRtx;
        curCallInfo.timeRtxRemote = callInfo.timeRtxRemote;

        curCallInfo.videodirectionUI = callInfo.videodirection;
        curCallInfo.audiodirectionUI = callInfo.audiodirection;

        curCallInfo.videodirection = callInfo.videodirection;
        curCallInfo.audiodirection = callInfo.audiodirection;

        curCallInfo.uePtzInfo = callInfo.uePtzInfo;
        // srtp
        curCallInfo.setSrtpEncryptCallMode(callInfo.getSrtpEncryptCallMode());
        curCallInfo.setRemoteCryptoSuite(callInfo.getRemoteCryptoSuite());
        curCallInfo.setRemoteAudioCryptoInfo(callInfo.getRemoteAudioCryptoInfo());
        curCallInfo.setRemoteVideoCryptoInfo(callInfo.getRemoteVideoCryptoInfo());
        curCallInfo.resolutionMode = callInfo.resolutionMode;
        curCallInfo.setKdcEncryptKey(callInfo.getKdcEncryptKey());
        
        // KDC encrypt mode, but the remote key is empty or reported as erroneous
        if (VideoEngine.getInstance().isKdcEncryptMode(curCallInfo.getKdcEncryptCallMode())
            && (TextUtils.isEmpty(callInfo.getKdcEncryptKey()) || callInfo.reason == 383))
        {
            // Runs when KDC mode is on but the remote key is empty or the reason is 383. The call
            // drops to unencrypted: the mode becomes 0 and the platform crypto session is cleared.
            // Only reason 383 first records the key as erroneous, and types that support KDC
            // report the change through sendEncryptToNormalCall.
            int callType = curCallInfo.getVideoType();
            MyLog.i(TAG, "execMsgOncallAccept: callType: " + callType + ", encrypt mode but key is empty");
            
            // clear key info
            curCallInfo.setKdcEncryptCallMode(0);
            if (callInfo.reason == 383)
            {
                CryptoOperation.setErrCryptoKey(1, callType, callInfo.getKdcEncryptKey());
            }
            CryptoOperation.clearPltCryptoSession(callType);

            // report the change from encrypted to normal call
            if (VideoEngine.getInstance().isCallTypeSupportKdcEncrypt(callType))
            {
                VideoEngine.getInstance().sendEncryptToNormalCall(curCallInfo);
            }
        }

        // kdc key
        if (VideoEngine.getInstance().isCallTypeSupportKdcEncrypt(curCallInfo.videoType) &&
        VideoEngine.getInstance().isKdcEncryptMode(curCallInfo
            .getKdcEncryptCallMode()))
        {
            // When KDC is still on, the key is installed for direction 1 with the remote number. A
            // non-zero result closes the session and hangs up with 383 before any state change.
            final int setCryptoKeyResult = CryptoOperation.setCryptoKey(1
                        , curCallInfo.videoType
                        , curCallInfo.getKdcEncryptKey()
                        , curCallInfo.remoteNum);
            if (setCryptoKeyResult != 0)
            {
                MyLog.i(TAG, "execMsgOncallAccept setCryptoKey failed");
                sipProxy.innerCallClose(curCallInfo.sid);
                sipProxy.hangupCall(callInfo.callId, 383);
                return;
            }

            // Switches on direction 1 for engine -10000, the same call made in handleOncallConfirm
            // and setupHalfDuplexKdcEncrypt.
            CryptoOperation.setEncryptSwitch(true
                                , -10000
                                , curCallInfo.videoType
                                , 1);
        }

        // set up srtp encryption, stop if it failed
        if (!setupSrtpEncryptOnGoing(curCallInfo, 2))
        {
            // setupSrtpEncryptOnGoing has already closed and hung up on failure, so nothing more
            // is done here.
            return;
        }

        // The session was in RINGING or INVITE, so this is a real transition that stamps the
        // accept time and lights the LED.
        updateState(State.ACCEPTED);
        sendOngoingNotification(State.ACCEPTED);
        MyLog.i(TAG, "execMsgOncallAccept new CallInfo=" + curCallInfo);

        // Type 10 starts media from the remote's CallInfo object, sets the remote name from
        // McpttSession and stops ring 3.
        if (10 == curCallInfo.videoType)
        {
            mMediaProxy.startMedia(callInfo, VideoEngine.getInstance().getIsHalfDuplexCallPlayerMute(), true);
            tbcpThread.setPocTBCPCallback();
            McpttSession mcpttSession = getMcpttSession();
            final String cloudName = null == mcpttSession ? null : mcpttSession.getHalfDuplexRemoteName();
            curCallInfo.setRemoteName(cloudName);
            VideoEngine.getInstance().stopRing(3);
        }

        MyLog.i(TAG, "oncall accepted. CallInfo : " + curCallInfo);
        VideoCallMessage msg2Mpp =
            new VideoCallMessage(2, "oncall accepted.", curCallInfo);
        VideoEngine.getInstance().sendMsg2UI(msg2Mpp);

        // send muted to mpp
        if (mMuteFlag)
        {
            // A hijacked call token now mutes audio, because the state is ACCEPTED, and then
            // informs the UI.
            sendAudioHijackMsg();
        }

        // Types other than 10 and 11 switch from the mode 15 set at invite time to mode 16.
        if (10 != curCallInfo.videoType && 11 != curCallInfo.videoType)
        {
            sessionManager.setAudioMode(mAudioSid, 16);
        }

        return;
    }

    /**
     * Remote ringing for our invite, valid in INVITE or RINGING, so repeated ringing messages are
     * accepted. When msg.obj is present it copies the remote early-media audio settings. It then
     * adds the remote SRTP audio policy and re-arms a 65 s guard.
     */
    private void handleOncallRinging(Message msg)
    {
        MyLog.i(TAG, "receive msg_oncall_ringing");
        if (state == State.INVITE || state == State.RINGING)
        {
            if (null != msg.obj)
            {
                CallInfo callInfo = (CallInfo)msg.obj;
                // handleOncallAccept later overwrites these -1 video ports with the remote's real
                // ones.
                mCallInfo.setRemoteAddress(callInfo.remoteIp,
                    //video is invalid, because of early media.
                    -1,
                    -1,
                    callInfo.remoteAudioRtpPort,
                    callInfo.remoteAudioRtcpPort);
                mCallInfo.audioCodec = callInfo.audioCodec;
                mCallInfo.audioPayLoad = callInfo.audioPayLoad;
                mCallInfo.audioSampleRate = callInfo.audioSampleRate;
                mCallInfo.audioModeSet = callInfo.audioModeSet;
                mCallInfo.audioBdcp = callInfo.audioBdcp;
                mCallInfo.videoBdcp = callInfo.videoBdcp;
                mCallInfo.setSrtpEncryptCallMode(callInfo.getSrtpEncryptCallMode());
                mCallInfo.setRemoteCryptoSuite(callInfo.getRemoteCryptoSuite());
                mCallInfo.setRemoteAudioCryptoInfo(callInfo.getRemoteAudioCryptoInfo());
                mCallInfo.setRemoteVideoCryptoInfo(callInfo.getRemoteVideoCryptoInfo());
                
                MyLog.i(TAG, "Session------MSG_ONCALL_RINGING isEncryptCall: " + mCallInfo.isEncryptCall + ",remoteCryptoSuite: "+Utils.toSafeText(mCallInfo.remoteCryptoSuite) + 
                		",remoteAudioCryptoInfo: "+Utils.toSafeText(mCallInfo.remoteAudioCryptoInfo) + 
                		",remoteVideoCryptoInfo: "+ Utils.toSafeText(mCallInfo.remoteVideoCryptoInfo));
            }
            // Runs even when msg.obj is null, using whatever crypto fields mCallInfo already
            // holds.
            setupSrtpEncryptOnRing(mCallInfo);
        }
        else
        {
            MyLog.e(TAG, "OnCallRinging Sid=" + mCallInfo.sid + ", mState=" + state + " error");
            sipProxy.innerCallClose(mCallInfo.sid);
            sipProxy.hangupCall(mCallInfo.callId, -1);
            return;
        }

        stopTimer();
        // Uses startTimer, so expiry posts MSG_TIMER_OUT and releases with -1, unlike the ring
        // timer of handleRinging, which releases with 480.
        this.startTimer(RINGING_TIMEOUT_MS);
        updateState(State.RINGING);
        VideoCallMessage msg2Mpp =
            new VideoCallMessage(1, "oncall ringing.", mCallInfo);
        VideoEngine.getInstance().sendMsg2UI(msg2Mpp);

        // send audio hijacked message to mpp
        MyLog.i(TAG, "mRingFlag = " + mRingFlag);
        // mRingFlag is false when startCall found the ring token hijacked, and the UI then also
        // gets message 11.
        if (mRingFlag == false)
        {
            msg2Mpp = new VideoCallMessage(11, "audio hijacked.", mCallInfo);
            VideoEngine.getInstance().sendMsg2UI(msg2Mpp);
        }

    }

    /**
     * Confirmation for a call we accepted, valid only in ACCEPTED. It cancels the 15 s accept
     * guard. updateState(ACCEPTED) then only logs, because the state does not change.
     */
    private void handleOncallConfirm()
    {
        MyLog.i(TAG, "receive msg_oncall_confirm");

        CallInfo curCallInfo = mCallInfo;
        if (curCallInfo == null)
        {
            MyLog.i(TAG, "execMsgOncallConfirm curCallInfo is null");
            return;
        }
        if (!(state == State.ACCEPTED))
        {
            MyLog.e(TAG, "OnCallConFirm Sid=" + curCallInfo.sid + ", mState=" + state + "error");
            sipProxy.innerCallClose(curCallInfo.sid);
            sipProxy.hangupCall(curCallInfo.callId, -1);
            return;
        }

        stopTimer();
        updateState(State.ACCEPTED);

        // Types 10 and 11 stop here; their key, policies and media were already set in
        // handleAccept.
        if (10 != curCallInfo.videoType
            && 11 != curCallInfo.videoType)
        {
            // Other KDC-capable types install the key only now. A failure closes the session and
            // hangs up with 383 even though the call is already accepted.
            if (VideoEngine.getInstance().isCallTypeSupportKdcEncrypt(curCallInfo.videoType)
                && VideoEngine.getInstance().isKdcEncryptMode(curCallInfo.getKdcEncryptCallMode()))
            {
                final int setCryptoKeyResult = CryptoOperation.setCryptoKey(1
                            , curCallInfo.videoType
                            , curCallInfo.getKdcEncryptKey()
                            , curCallInfo.remoteNum);
                if (setCryptoKeyResult != 0)
                {
                    MyLog.i(TAG, "execMsgOncallConfirm setCryptoKey failed");
                    sipProxy.innerCallClose(curCallInfo.sid);
                    sipProxy.hangupCall(curCallInfo.callId, 383);
                    return;
                }

                CryptoOperation.setEncryptSwitch(true
                                    , -10000
                                    , curCallInfo.videoType
                                    , 1);
            }
            sendOngoingNotification(State.ACCEPTED);

            // UI message 7 marks the confirmed call.
            VideoCallMessage msg2Mpp =
                new VideoCallMessage(7, "oncall confirmed.", curCallInfo);
            VideoEngine.getInstance().sendMsg2UI(msg2Mpp);
        }

        return;
    }

    /**
     * Shared close path for MSG_ONCALL_REFUSE, MSG_ONCALL_CLOSING (also posted by
     * sendInnerCallCloseMsg) and MSG_ONCALL_CLOSED. It releases media for types 10 and 11, enters
     * CLOSED, tells the UI with message 4 and updates the notification.
     */
    private void handleOncallClose()
    {
        MyLog.i(TAG, "receive msg_oncall_close");

        // close already don't close again
        if (State.CLOSED == state)
        {
            MyLog.i(TAG, "already closed, not send to sdk");
            // A repeated close only frees the SIP session. No UI message or notification is sent a
            // second time.
            sipProxy.freeSession(mCallInfo.sid);
            return;
        }

        // Type 10 also resets the half-duplex UI with code 30 and plays the closed ring while the
        // PTT key is down.
        if (10 == mCallInfo.videoType)
        {
            mMediaProxy.releasePorts();
            mMediaProxy.stopMediaAndReleasePorts();
            VideoEngine.getInstance().updateHalfDuplexUi(
                30,
                null,
                false,
                0,
                null);
            // play closed ring tone
            playClosedRing();

        }

        if (11 == mCallInfo.videoType)
        {
            mMediaProxy.releasePorts();
            mMediaProxy.stopMediaAndReleasePorts();
        }

        // Entering CLOSED turns off the LED, starts the call-log thread and may release crypto
        // state; see changeState.
        updateState(State.CLOSED);

        VideoCallMessage msg = new VideoCallMessage(4, "oncall closed.", mCallInfo);
        VideoEngine.getInstance().sendMsg2UI(msg);
        sendOngoingNotification(State.CLOSED);
        return;
    }

    /**
     * Same as handleOncallClose, but it writes reason 1020 first, even when the session is already
     * closed.
     */
    private void handleClosingByMdc()
    {
        MyLog.i(TAG, "receive MSG_ONCALL_CLOSING_BYMDC");

        mCallInfo.reason = 1020;

        // close already don't close again
        if (State.CLOSED == state)
        {
            MyLog.i(TAG, "already closed, not send to sdk");
            sipProxy.freeSession(mCallInfo.sid);
            return;
        }

        if (10 == mCallInfo.videoType)
        {
            mMediaProxy.releasePorts();
            mMediaProxy.stopMediaAndReleasePorts();
            VideoEngine.getInstance().updateHalfDuplexUi(
                30,
                null,
                false,
                0,
                null);
            // play closed ring tone
            playClosedRing();

        }

        if (11 == mCallInfo.videoType)
        {
            mMediaProxy.releasePorts();
            mMediaProxy.stopMediaAndReleasePorts();
        }

        updateState(State.CLOSED);

        VideoCallMessage msg = new VideoCallMessage(4, "oncall closed.", mCallInfo);

        VideoEngine.getInstance().sendMsg2UI(msg);
        sendOngoingNotification(State.CLOSED);
        return;
    }

    /**
     * Close caused by token rejection. It releases no media and sends the notification before UI
     * message 21.
     */
    private void handleTokenRejected()
    {
        MyLog.i(TAG, "receive msg_token_rejected");

        // close already don't close again
        if (State.CLOSED == state)
        {
            MyLog.i(TAG, "already closed, not send to sdk");
            sipProxy.freeSession(mCallInfo.sid);
            return;
        }
        updateState(State.CLOSED);

        sendOngoingNotification(State.CLOSED);

        VideoCallMessage msg = new VideoCallMessage(21, "oncall token rejected.", mCallInfo);
        VideoEngine.getInstance().sendMsg2UI(msg);
        return;
    }

    /**
     * Close when the peer goes offline. Unlike the other close paths, a repeat only logs and does
     * not free the SIP session. The UI gets message 17.
     */
    private void handleOncallOffline()
    {
        MyLog.i(TAG, "receive msg_oncall_offline");

        if (State.CLOSED == state)
        {
            MyLog.i(TAG, "already closed, not send to sdk");
            return;
        }

        if (10 == mCallInfo.videoType)
        {
            mMediaProxy.releasePorts();
            mMediaProxy.stopMediaAndReleasePorts();
            VideoEngine.getInstance().updateHalfDuplexUi(
                30,
                null,
                false,
                0,
                null);
            // play closed ring tone
            playClosedRing();

        }

        if (11 == mCallInfo.videoType)
        {
            mMediaProxy.releasePorts();
            mMediaProxy.stopMediaAndReleasePorts();
        }

        updateState(State.CLOSED);
        sendOngoingNotification(State.CLOSED);
        VideoCallMessage msg2Mpp =
            new VideoCallMessage(17, "oncall offline.", mCallInfo);
        VideoEngine.getInstance().sendMsg2UI(msg2Mpp);
    }

    /**
     * Close on SIP timeout, with reason 1017 written first. An already closed session is freed
     * through sessionManager rather than sipProxy, and type 10 does not play the closed ring here.
     */
    private void handleOncallTimeout()
    {
        MyLog.i(TAG, "receive msg_oncall_timeout");

        mCallInfo.reason = 1017;

        if (State.CLOSED == state)
        {
            MyLog.i(TAG, "already closed, not send to sdk");
            sessionManager.freeSession(mCallInfo.sid);
            return;
        }

        if (10 == mCallInfo.videoType)
        {
            mMediaProxy.releasePorts();
            mMediaProxy.stopMediaAndReleasePorts();
            VideoEngine.getInstance().updateHalfDuplexUi(
                30,
                null,
                false,
                0,
                null);
        }

        if (11 == mCallInfo.videoType)
        {
            mMediaProxy.releasePorts();
            mMediaProxy.stopMediaAndReleasePorts();
        }

        updateState(State.CLOSED);
        sendOngoingNotification(State.CLOSED);
        VideoCallMessage msg = new VideoCallMessage(4, "oncall closed.", mCallInfo);
        VideoEngine.getInstance().sendMsg2UI(msg);
    }

    /**
     * Only sends UI message 11. Any muting was done earlier by sendAudioHijackMsg on the caller's
     * thread.
     */
    private void handleAudioHijacked()
    {
        MyLog.i(TAG, "receive msg_audio_hijacked");

        VideoCallMessage msg = new VideoCallMessage(11, "audio hijacked.", mCallInfo);
        VideoEngine.getInstance().sendMsg2UI(msg);
    }

    private void handleAudioGreyIcon()
    {
        MyLog.i(TAG, "receive msg_audio_grey_icon");

        VideoCallMessage msg =
            new VideoCallMessage(23, "audio grey icon.", mCallInfo);
        VideoEngine.getInstance().sendMsg2UI(msg);
    }

    /**
     * Restores mRingFlag, so a later handleOncallRinging no longer reports a hijack, and sends UI
     * message 12.
     */
    private void handleAudioGranted()
    {
        MyLog.i(TAG, "receive msg_audio_granted");

        mRingFlag = true;
        VideoCallMessage msg = new VideoCallMessage(12, "audio granted.", mCallInfo);
        VideoEngine.getInstance().sendMsg2UI(msg);
    }

    /**
     * Final teardown: stopping the timer keeps it from posting to a quit looper, and the wake lock
     * from the constructor is released. Quitting this thread and McpttSession's drops any messages
     * still queued behind this one.
     */
    private void handleQuitThread()
    {
        MyLog.i(TAG, "receive msg_quit_handlethd");
        stopTimer();
        if (null != wakeLock)
        {
            wakeLock.release();
        }
        mHandlerThd.quit();
        if (mcpttSession != null)
        {
            mcpttSession.mHandlerThd.quit();
        }
    }

    /**
     * A media link loss reported through MediaProxyCallback releases only types 10 and 11, with
     * code -1.
     */
    private void handleMediaLinkTimeout()
    {
        MyLog.i(TAG, "receive MSG_MEDIA_LINK_TIMEOUT, sid: " + mCallInfo.sid);
        if (10 == mCallInfo.videoType
            || 11 == mCallInfo.videoType)
        {
            MyLog.i(TAG, "MSG_MEDIA_LINK_TIMEOUT , release half duplex call or ambient call");
            VideoEngine.getInstance().releaseCall(mCallInfo.sid, -1, false);
        }

    }

    /**
     * Expiry of any phase timer started by startTimer releases the call through VideoEngine with
     * code -1.
     */
    private void handleTimerOut()
    {
        MyLog.i(TAG, "receive msg_timer_out, sid: " + mCallInfo.sid);
        VideoEngine.getInstance().releaseCall(mCallInfo.sid, -1, false);
    }

    /**
     * The remote number changed during the call. It clears the cloud name, then calls
     * changeState(ACCEPTED, 1). If the session is already ACCEPTED that call only logs, so the
     * accept times are kept.
     */
    private void handleRemoteNumChanged()
    {
        MyLog.i(TAG, "Session:MSG_REMOTE_NUM_CHANGED");
        cloudName = null;
        changeState(State.ACCEPTED, 1);
        sendOngoingNotification(State.ACCEPTED);
        VideoCallMessage msg2UI =
            new VideoCallMessage(13, "onRemoteNumChanged.", mCallInfo);
        VideoEngine.getInstance().sendMsg2UI(msg2UI);
    }

    /**
     * Closes with updateCause 1, which for type 4 makes changeState keep the platform crypto
     * sessions and policies.
     */
    private void handleRecordCall()
    {
        MyLog.i(TAG, "Session:MSG_RECORD_CALL");
        changeState(State.CLOSED, 1);
        sendOngoingNotification(State.CLOSED);
    }

    /**
     * An emergency upgrade succeeded. It sends UI message 44 and pushes the current type,
     * direction, emergency flag, confirm mode and priority to the audio manager. It then requests
     * the call token again and only logs the result. A type 4 emergency call also reports the
     * emergency start and sets modeOne.
     */
    private void handleUpgradeEmergencySuccess()
    {
        MyLog.i(TAG, "Session:MSG_REQUEST_UPGRADE_TO_EMERGENCY_SUCCESS");
        VideoCallMessage msg2UI =
            new VideoCallMessage(44,
                "REQUEST_UPGRADE_TO_EMERGENCY_RESULT",
                mCallInfo);
        VideoEngine.getInstance().sendMsg2UI(msg2UI);

        // update
        sessionManager.mAudioManager.updateAudioInfoBySidForAudioCall(mAudioSid,
            mCallInfo.videoType,
            mCallInfo.direction,
            mCallInfo.emergency,
            mCallInfo.confirmMode,
            mCallInfo.priority);

        int result = sessionManager.mAudioManager.requestToCall(mAudioSid);
        if (result == 2)
        {
            MyLog.i(TAG, "requestToCall ALLOWED");
        }
        else
        {
            MyLog.i(TAG, "requestToCall fail , result:" + result);
        }

        if (4 == getCallInfo().getVideoType()
            && 1 == getCallInfo().getEmergency())
        {
            setEmgStatusReportMode(modeOne);
            VideoEngine.getInstance();
            VideoEngine.voipNotifyEmgStatusStart();
        }
    }
    /**
     * Works like handleUpgradeEmergencySuccess, but with UI message 46 and no emergency start
     * report.
     */
    private void handleUpgradeToEmergency()
    {
        MyLog.i(TAG, "Session:MSG_UPGRADE_TO_EMERGENCY");
        VideoCallMessage msg2UI =
            new VideoCallMessage(46,
                "REQUEST_UPGRADE_TO_EMERGENCY_RESULT",
                mCallInfo);
        VideoEngine.getInstance().sendMsg2UI(msg2UI);

        // update
        sessionManager.mAudioManager.updateAudioInfoBySidForAudioCall(mAudioSid,
            mCallInfo.videoType,
            mCallInfo.direction,
            mCallInfo.emergency,
            mCallInfo.confirmMode,
            mCallInfo.priority);

        int result = sessionManager.mAudioManager.requestToCall(mAudioSid);
        if (result == 2)
        {
            MyLog.i(TAG, "requestToCall ALLOWED");
        }
        else
        {
            MyLog.i(TAG, "requestToCall fail , result:" + result);
        }
    }

    /**
     * play incoming ring Message
     */
    private void handlePlayIncomingRing()
    {
        // Plays the incoming ring only in INVITE, INCOMING or RINGING. A request before the call
        // starts or after it is answered or closed is ignored.
        if (state != State.IDLE && state != State.ACCEPTED && state != State.CLOSED)
        {
            MyLog.i(TAG, "Session:" + "MSG_PLAY_INCOMINGRING");
            sessionManager.playIncomingRing_(mAudioSid);
        }
        else
        {
            MyLog.i(TAG, "execMsgPlayIncomeRing mState is: " + this.state + ", return");
        }
    }

    /**
     * Handles the messages posted to the session thread.
     * 
     * @param msg
     * @return false if the message is unknown
     */
    private boolean dispatchMessage(Message msg)
    {
        // The headset state is reported first, for every message code, unknown codes included.
        dispatchHeadsetMessage(msg);

        switch (msg.what)
        {
            case MSG_START_CALL:
                startCall();
                break;

            case MSG_ACCEPT:
                handleAccept(msg);
                break;

            case MSG_REFUSE:
                handleRefuse(msg);
                break;

            case MSG_HANGUP:
                handleHangup(msg);
                break;

            case MSG_RINGING:
                handleRinging();
                break;

            case MSG_ONCALL_INCOMING:
                handleOncallIncoming(msg);
                break;

            case MSG_ONCALL_ACCEPT:
                handleOncallAccept(msg);
                break;

            case MSG_ONCALL_REFUSE:
                MyLog.i(TAG, "receive msg_oncall_refuse");
                // The Integer reason becomes mCallInfo.reason before the shared close path runs.
                mCallInfo.reason = (Integer)msg.obj;
                handleOncallClose();
                break;

            case MSG_ONCALL_RINGING:
                handleOncallRinging(msg);
                break;

            case MSG_ONCALL_CONFIRM:
                handleOncallConfirm();
                break;

            case MSG_ONCALL_CLOSING:
                handleOncallClose();
                break;

            case MSG_ONCALL_CLOSED:
                handleOncallClose();
                break;

            case MSG_ONCALL_TIMEOUT:
                handleOncallTimeout();
                break;

            case MSG_AUDIO_HIJACKED:
                handleAudioHijacked();
                break;

            case MSG_AUDIO_GREY_ICON:
                handleAudioGreyIcon();
                break;

            case MSG_AUDIO_GRANTED:
                handleAudioGranted();
                break;

            case MSG_QUIT_HANDLETHD:
                handleQuitThread();
                break;

            case MSG_TIMER_OUT:
                handleTimerOut();
                break;
                
            case MSG_REMOTE_NUM_CHANGED:
                handleRemoteNumChanged();
                break;

            case MSG_RECORD_CALL:
                handleRecordCall();
                break;

            case MSG_ONCALL_OFFLINE:
                handleOncallOffline();
                break;

            case MSG_TOKEN_REJECTED:
                handleTokenRejected();
                break;

            case MSG_ONCALL_CLOSING_BYMDC:
                handleClosingByMdc();
                break;

            case MSG_PLAY_INCOMINGRING:
                handlePlayIncomingRing();
                break;
            // Talk-key press and release go straight to the talk-token helpers below.
            case MSG_DUPLEXCALL_PRESS:
                tokenRequest();
                break;

            case MSG_DUPLEXCALL_RELEASE:
                forceReleaseToken();
                break;
            case MSG_MEDIA_LINK_TIMEOUT:
                handleMediaLinkTimeout();
                break;

            case MSG_RECORDER_FORMAT_CHANGE_ACCEPTED:
            {
                MyLog.i(TAG, "Session:MSG_RECORDER_FORMAT_CHANGE_ACCEPTED");
                VideoCallMessage msg2UI =
                    new VideoCallMessage(43,
                        "onRecorderFormatChangeAccepted",
                        mCallInfo);
                VideoEngine.getInstance().sendMsg2UI(msg2UI);
            }
                break;

            case MSG_ON_CALL_PLAYER_FORMAT_CHANGE:
            {
                MyLog.i(TAG, "Session:MSG_ON_CALL_PLAYER_FORMAT_CHANGE");
                VideoCallMessage msg2UI =
                    new VideoCallMessage(38,
                        "onCallPlayerFormatChange",
                        mCallInfo);
                VideoEngine.getInstance().sendMsg2UI(msg2UI);
            }
                break;

            case MSG_ON_CALL_RRAABILITY_REQUEST_FAIL:
            {
                MyLog.i(TAG, "Session:MSG_ON_CALL_RRAABILITY_REQUEST_FAIL");
                VideoCallMessage msg2UI =
                    new VideoCallMessage(39,
                        "onCallRraAbilityRequestFail",
                        mCallInfo);
                VideoEngine.getInstance().sendMsg2UI(msg2UI);

            }
                break;

            case MSG_REQUEST_UPGRADE_TO_EMERGENCY_SUCCESS:
            {
                handleUpgradeEmergencySuccess();
            }
                break;
            case MSG_UPGRADE_TO_EMERGENCY:
            {
                handleUpgradeToEmergency();
            }
                break;
            case MSG_RING_TIMER_OUT:
            {
                MyLog.i(TAG, "receive MSG_RING_TIMER_OUT, sid: " + mCallInfo.sid);
                // Ring-timer expiry releases with 480, unlike the -1 used by the other timers.
                VideoEngine.getInstance().releaseCall(mCallInfo.sid, 480, false);
            }
                break;
            case MSG_RESTART_NORMAL_CALL:
            {
                restartCall(((Integer)msg.obj).intValue());
            }
                break;

            case MSG_PARAMS_EXCEPTION_HANGUP_SIP:
            {
                handleParamsExceptionHangupSip((Integer)msg.obj);
            }
                break;

            default:
                MyLog.i(TAG, "handleMessage id:" + msg.what + " unknown");
                // Returning false lets the Handler fall back to its own handleMessage.
                return false;
        }
        return true;
    }

    /**
     * Maps a message code to a headset phone state. Refuse, oncall refuse, closing, closed,
     * timeout, timer out, offline and closing-by-MDC report IDLE, and oncall incoming reports
     * INCOMING. Every other code reports nothing.
     */
    private synchronized void updatePlatformState(int msgState)
    {
        switch (msgState)
        {
            case MSG_START_CALL:
            {
                break;
            }

            case MSG_ACCEPT:
            {
                break;
            }

            // oncall state msg. update current oncall status
            case MSG_REFUSE:
            {
                MyLog.i(TAG, "updatePlatFormState : " + "MSG_REFUSE");
                setTdState2Platform(CALL_STATE_IDLE);
                break;
            }

            case MSG_HANGUP:
            {
                break;
            }

            case MSG_RINGING:
            {
                break;
            }

            case MSG_ONCALL_INCOMING:
            {
                MyLog.i(TAG, "updatePlatFormState : " + "MSG_ONCALL_INCOMING " + "videoType:" + mCallInfo.videoType);
                setTdState2Platform(CALL_STATE_INCOMING);
                break;
            }

            case MSG_ONCALL_ACCEPT:
            {
                break;
            }

            case MSG_ONCALL_REFUSE:
            {
                MyLog.i(TAG, "updatePlatFormState : " + "MSG_ONCALL_REFUSE");
                setTdState2Platform(CALL_STATE_IDLE);
                break;
            }

            case MSG_ONCALL_RINGING:
            {
                break;
            }

            case MSG_ONCALL_CONFIRM:
            {
                break;
            }

            case MSG_ONCALL_CLOSING:
            case MSG_ONCALL_CLOSED:
            {
                MyLog.i(TAG, "updatePlatFormState : " + "MSG_ONCALL_CLOSED");
                setTdState2Platform(CALL_STATE_IDLE);
                break;
            }

            case MSG_ONCALL_TIMEOUT:
            {
                MyLog.i(TAG, "updatePlatFormState : " + "MSG_ONCALL_TIMEOUT");
                setTdState2Platform(CALL_STATE_IDLE);
                break;
            }

            case MSG_TIMER_OUT:
            {
                MyLog.i(TAG, "updatePlatFormState : " + "MSG_TIMER_OUT");
                setTdState2Platform(CALL_STATE_IDLE);
                break;
            }
            case MSG_AUDIO_HIJACKED:
            {
                break;
            }

            case MSG_AUDIO_GREY_ICON:
            {
                break;
            }
            case MSG_AUDIO_GRANTED:
            {
                break;
            }

            case MSG_QUIT_HANDLETHD:
            {
                break;
            }
            case MSG_REMOTE_NUM_CHANGED:
            {
                break;
            }

            case MSG_RECORD_CALL:

            {

                break;
            }

            case MSG_ONCALL_OFFLINE:

            {
                MyLog.i(TAG, "updatePlatFormState : " + "MSG_ONCALL_OFFLINE");
                setTdState2Platform(CALL_STATE_IDLE);
                break;
            }

            case MSG_TOKEN_REJECTED:
            {
                break;
            }
            case MSG_ONCALL_CLOSING_BYMDC:
            {
                MyLog.i(TAG, "updatePlatFormState : " + "MSG_ONCALL_CLOSING_BYMDC");
                setTdState2Platform(CALL_STATE_IDLE);
                break;
            }
            default:
            {
                MyLog.i(TAG, "updatePlatFormState : " + "default");
            }
        }

    }

    /**
     * True on enterprise terminals at API level 26 or higher. In that case setTdState2Platform
     * sends no Bluetooth report at all.
     */
    public static boolean isTDTerminal_AndroidO()
    {
        return TappAbility.isEnterpriseTerminal() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    /**
     * For IDLE it reports only when more than one session exists, and only for the other sessions.
     * A session whose type is not 4, or a type 4 session not in ACCEPTED, gives an idle report. An
     * ACCEPTED type 4 session gives a report with first argument 1 and this session's remote
     * number. A lone session sends nothing, while INCOMING reports this session's number.
     */
    private void setTdState2Platform(int phoneState)
    {
        if (phoneState == CALL_STATE_IDLE)
        {
            int sessionNum = sessionManager.getCurSessionNum();
            MyLog.i(TAG, "setTDState2Platform : current session size : " + sessionNum);
            if (sessionNum > 1)
            {
                int[] allSid = sessionManager.getCurrentAllSid();
                // A null sid list, or a sid with no session, ends the method, so sessions later in
                // the list get no report.
                if (allSid == null)
                {
                    MyLog.i(TAG, "setTDState2Platform getCurrentAllSid == null");
                    return;
                }

                for (int i = 0; i < allSid.length; i++)
                {
                    int sid = allSid[i];
                    if (sid == this.mCallInfo.sid)
                    {
                        MyLog.i(TAG, "setTDState2Platform : next");
                        continue;
                    }

                    Session session = sessionManager.getBySid(sid);
                    if (null == session)
                    {
                        MyLog.i(TAG, "setTDState2Platform mSessionMgr.getBySid == null");
                        return;
                    }

                    if (4 != session.mCallInfo.videoType)
                    {
                        MyLog.i(TAG, "setTDState2Platform : session videoType is not AUDIO_CALL");
                        if (!isTDTerminal_AndroidO())
                        {
                            BluetoothManagerEx.getDefault().phoneStateChanged(0, 0, CALL_STATE_IDLE, "", 0);
                        }

                    }
                    else
                    {
                        State state = session.getState();
                        if (null == state)
                        {
                            MyLog.i(TAG, "setTDState2Platform : session state is null");
                            if (!isTDTerminal_AndroidO())
                            {
                                BluetoothManagerEx.getDefault().phoneStateChanged(0, 0, CALL_STATE_IDLE, "", 0);
                            }
                        }

                        if (State.ACCEPTED == state)
                        {
                            MyLog.i(
                                TAG,
                                "Session------setTDState2Platform State.ACCEPTED == state"
                                    + ",phoneStateChanged(1, 0, CALL_STATE_IDLE, mCallInfo.remoteNum,0)");
                            if (!isTDTerminal_AndroidO())
                            {
                                BluetoothManagerEx.getDefault().phoneStateChanged(1,
                                    0,
                                    CALL_STATE_IDLE,
                                    mCallInfo.remoteNum,
                                    0);
                            }

                        }
                        else
                        {
                            MyLog.i(TAG, "Session------setTDState2Platform: " + phoneState
                                + ",phoneStateChanged(0, 0, CALL_STATE_IDLE, ----, 0)");
                            if (!isTDTerminal_AndroidO())
                            {
                                BluetoothManagerEx.getDefault().phoneStateChanged(0, 0, CALL_STATE_IDLE, "", 0);
                            }

                        }
                    }
                }
            }
        }
        else if (phoneState == CALL_STATE_INCOMING)
        {
            MyLog.i(TAG, "Session------setTDState2Platform: " + phoneState
                + ",phoneStateChanged(0, 0, CALL_STATE_INCOMING, ----, 0)");
            if (!isTDTerminal_AndroidO())
            {
                BluetoothManagerEx.getDefault().phoneStateChanged(0, 0, CALL_STATE_INCOMING, mCallInfo.remoteNum, 0);
            }

        }

    }

    /**
     * send notification with ongoing call session info
     * @param newState
     */
    private void sendOngoingNotification(State newState)
    {
        MyLog.i(TAG, "sendOngoingNotification session[" + newState + "]");
        // ACCEPTED sends status 2, INVITE status 1 and CLOSED status 3. INCOMING, RINGING and IDLE
        // send nothing.
        int status;
        if (newState == State.ACCEPTED)
        {
            status = 2;
            VideoNotifyProcess.getInstance().sendNotification(mCallInfo, status, cloudName);
        }
        else if (newState == State.INVITE)// outgoing
        {
            status = 1;
            VideoNotifyProcess.getInstance().sendNotification(mCallInfo, status, cloudName);
        }
        else if (newState == State.CLOSED)
        {
            status = 3;
            VideoNotifyProcess.getInstance().sendNotification(mCallInfo, status, cloudName);
        }

        return;
    }

    /**
     * Re-sends the notification for the current state together with acceptedElapsedTime. Status 1
     * covers INVITE and, by operator precedence, RINGING only when the direction is 1. Incoming
     * ringing and INCOMING therefore send nothing.
     */
    public void updateNotification()
    {
        MyLog.i(TAG, "Session------updateNotificationWhenLocalChanged session[" + state + "]");
        if (null == mCallInfo)
        {
            MyLog.e(TAG, "Session------updateNotificationWhenLocalChanged mCallInfo is null");
            return;
        }

        int status;
        if (state == State.ACCEPTED)
        {
            status = 2;
            VideoNotifyProcess.getInstance().updateNotification(mCallInfo, status, acceptedElapsedTime, cloudName);
        }
        else if (state == State.INVITE || mCallInfo.direction == 1
            && state == State.RINGING)
        {
            status = 1;
            VideoNotifyProcess.getInstance().updateNotification(mCallInfo, status, acceptedElapsedTime, cloudName);
        }
        else if (state == State.CLOSED)
        {
            status = 3;
            VideoNotifyProcess.getInstance().updateNotification(mCallInfo, status, acceptedElapsedTime, cloudName);
        }

        return;
    }

    /**
     * Restarts the accumulated time clock if the session has already started.
     */
    public void clearAccumulatedTime()
    {
        // accumulatedStartTime stays 0 until the first ACCEPTED, so a reset before then is
        // refused.
        if (0 != accumulatedStartTime)
        {
            accumulatedStartTime = SystemClock.elapsedRealtime();
        }
        else
        {
            MyLog.i(TAG, "the session hasn't started yet");
        }

    }

    /**
     * name:getAccumulatedTime
     * 
     * @return accumulated time in seconds, 0 if the session hasn't started
     */
    public long getAccumulatedTime()
    {
        long tempTime = 0;
        if (0 != accumulatedStartTime)
        {
            // Whole seconds since the last accept or reset, truncated. Started at 10000 ms of
            // elapsed time and read at 75500 ms, it gives 65.
            tempTime = (SystemClock.elapsedRealtime() - accumulatedStartTime) / 1000;
        }

        return tempTime;
    }

    private void updateState(State newState)
    {
        // updateCause 0 marks an ordinary transition.
        changeState(newState, 0);
    }

    /**
     * Central state setter. A repeated state does nothing, except that for CLOSED it releases the
     * audio session of the session mapped to this call id. Otherwise it stamps times for ACCEPTED
     * and RINGING and drives the LED. On CLOSED it also starts the call-log thread and may release
     * crypto state. The new state and the cleared audio-occupy flags are written last.
     */
    private void changeState(State newState, int updateCause)
    {
        MyLog.i(TAG, "Call session[" + mCallInfo.sid + "] state change:[" + state + "]>>>[" + newState + "], type:["
            + mCallInfo.videoType + "], format:[" + mCallInfo.format + "]");
        if (newState == state)
        {
            MyLog.i(TAG, "the state doesn't change, will do nothing");
            if (newState == State.CLOSED)
            {
                Session sessionObj = sessionManager.getByCallId(mCallInfo.callId);
                if (sessionObj != null)
                {
                    int sid = sessionObj.getAudioSid();

                    MyLog.i(TAG, "current state == new state == State.CLOSED sid: " + sid);
                    sessionManager.mAudioManager.releaseSession(sid);
                }
            }
            return;
        }

        if (newState == State.ACCEPTED)
        {
            // Both clocks start here, and every real move into ACCEPTED restarts them.
            acceptedElapsedTime = SystemClock.elapsedRealtime();
            accumulatedStartTime = acceptedElapsedTime;

            // Type 10 writes a new wall-clock record time on every accept. Other types keep an
            // earlier stamp from RINGING or notifyAcceptSysTime.
            if (mCallInfo.videoType == 10)
            {
                callRecordTime = System.currentTimeMillis();
                MyLog.i(TAG, "HALF_DUPLEX_CALL call record time is " + callRecordTime);
            }
            else if (callRecordTime == 0)
            {
                callRecordTime = System.currentTimeMillis();
            }
        }

        if (newState == State.RINGING)
        {
            // A call that rang and was then answered therefore logs the moment ringing began,
            // unless it is type 10.
            callRecordTime = System.currentTimeMillis();
            ringStartElapsedTime = SystemClock.elapsedRealtime();
        }


        // if current state is ACCEPTED, light the led
        if (newState == State.ACCEPTED)
        {
            LightManager.getInstance().notifyLed(mCallInfo.videoType, true);
        }

        if (newState == State.CLOSED)
        {
            // if current state is CLOSED, off the led
            LightManager.getInstance().notifyLed(mCallInfo.videoType, false);

            // The flag is raised before the thread starts, so a poll right after this transition
            // already sees the log as pending.
            setInsertCallLogStatus(true);
            if (callRecordTime == 0)
            {
                callRecordTime = System.currentTimeMillis();
            }
            // The old state is copied because state is overwritten at the end of this method,
            // possibly before the thread reads it.
            final State mTmpState = state;
            final long current_systemTime = SystemClock.elapsedRealtime();
            new Thread(new Runnable()
            {
                public void run()
                {
                    MyLog.i(TAG, "another thread run: insert call log");

                    // Outgoing calls, and incoming calls that had reached ACCEPTED or RINGING, are
                    // logged. An incoming call closed from INCOMING or IDLE is not logged.
                    if (mCallInfo.direction == 1
                        || mTmpState == State.ACCEPTED || mTmpState == State.RINGING)
                    {
                        insertCallLog(current_systemTime);
                        setInsertCallLogStatus(false);
                    }
                    else
                    {
                        // no handle for incoming call busy
                        setInsertCallLogStatus(false);
                    }

                    // A missed call is an incoming call closed straight from RINGING that the user
                    // did not refuse.
                    if (mCallInfo.direction == 0
                        && mTmpState == State.RINGING
                        && !sessionHelper.isRefusedByUser(mCallInfo))
                    {
                        sendMissedCallBroadcast();
                    }

                    // The emergency end is reported only if the start was reported, which sets
                    // modeOne.
                    if (Session.this.getCallInfo().getVideoType() == 4
                        && Session.this.getCallInfo().getEmergency() == 1
                        && 1 == getEmgStatusReportMode())
                    {
                        VideoEngine.getInstance();
                        VideoEngine.voipNotifyEmgStatusEnd();
                    }
                }
            }).start();

            final int videoType = mCallInfo.getVideoType();
            // updateCause 1 on a type 4 call keeps the crypto state, so a remote number change or
            // a record close does not tear it down.
            final boolean isAudioCallRemoteChanged = (videoType == 4
                && updateCause == 1);
            // release srtp resource
            if (!VideoEngine.getInstance().existSameCryptoSession(videoType,
                mCallInfo.getSid(),
                1)
                && !isAudioCallRemoteChanged)
            {
                // Direction 1 state is cleared and switched off only when existSameCryptoSession
                // returns false for this type and sid.
                CryptoOperation.clearPltCryptoSession(mCallInfo.getVideoType());

                CryptoOperation.setEncryptSwitch(false
                                        , -10000
                                        , mCallInfo.getVideoType()
                                        , 1);
            }
            if (!VideoEngine.getInstance().existSameCryptoSession(videoType,
                mCallInfo.getSid(),
                2)
                && !isAudioCallRemoteChanged)
            {
                // Direction 2 policies are cleared on the engine chosen for this call type, and
                // then that engine's switch is turned off.
                int engineId = VideoEngine.getInstance().getEngineIdByCallType(mCallInfo.getVideoType());
                CryptoOperation.clearAllPolicies(engineId, mCallInfo.getVideoType());

                CryptoOperation.setEncryptSwitch(false
                                        , engineId
                                        , mCallInfo.getVideoType()
                                        , 2);
            }
        }
        else
        {
            // Any transition of type 10 that is not into CLOSED clears VideoEngine's closed flag.
            if (mCallInfo.videoType == 10)
            {
                VideoEngine.getInstance().setClosedState(false);
            }
        }

        MyLog.i(TAG, "set new state");
        state = newState;
        // The audio-occupy flags are reset on every real transition, including into CLOSED.
        sessionHelper.setOccupyAudio(false);
        sessionHelper.setOccupyAudioMonitor(null);

    }

    /**
     * True while the call-log thread for a CLOSED transition has not yet finished.
     */
    public boolean getInsertCallLogStatus()
    {
        MyLog.i(TAG, "getInsertCallLogStatus:" + insertCallLog);
        return this.insertCallLog;
    }

    private void setInsertCallLogStatus(boolean isInsert)
    {
        MyLog.i(TAG, "setInsertCallLogStatus:" + isInsert);
        this.insertCallLog = isInsert;
    }

    /**
     * Runs on the background thread started by changeState. It builds one CallLogItem from
     * mCallInfo and the session times. The item is written through VideoEngine's call-log manager
     * unless its type is -1 or a manager is missing. CALLLOG_INSERTED is broadcast afterwards in
     * every case.
     */
    private void insertCallLog(long current_time)
    {
        CallLogItem item = new CallLogItem();

        item.setNumber(mCallInfo.remoteNum);

        MyLog.i(TAG, "mCallInfo.emergency : " + mCallInfo.emergency);
        // set emergency
        item.setEmergency(mCallInfo.emergency);

        // type
        item.setType(sessionHelper.getCallTypeForCallLog(mCallInfo, acceptedElapsedTime));

        MyLog.i(TAG, "------insertCallLog mCloudName: " + Utils.toSafeText(cloudName) + " , mCloudNameUserType:" + cloudNumberType + ", remoteName: "
            + Utils.toSafeText(mCallInfo.remoteName));

        // The remote name comes first. If it is empty, the name comes from contacts, then a fresh
        // camera lookup, then the camera name cached in startCall.
        String name = mCallInfo.remoteName;
        if (TextUtils.isEmpty(name))
        {
            name = queryNameByNumber(mCallInfo.remoteNum);
        }

        item.setCloudName(cloudName);
        
        // -1 means updatemCloudName derived no number type, so none is set on the item.
        if(cloudNumberType != -1)
        {
            item.setCloudNumberType(cloudNumberType);
        }

        // set number & name
        item.setName(name);

        // set the duration of call
        if (acceptedElapsedTime > 0)
        {
            // The duration counts from the accept to the moment the call closed: accepted at
            // 100000 ms and closed at 160000 ms gives 60. The time since the last accumulated
            // reset is added to the session manager's total for this call type.
            item.setDuration((int)(current_time - acceptedElapsedTime) / 1000);
            item.setData(callRecordTime);
            sessionManager.addAccumulateTime((current_time - accumulatedStartTime) / 1000, mCallInfo.videoType);

        }
        else
        {
            // A call that was never accepted is logged with duration 0 and adds no accumulated
            // time.
            item.setDuration(0);
            item.setData(callRecordTime);
        }
        // Outgoing calls and calls the user answered are marked read; any other incoming call
        // stays unread.
        if (mCallInfo.direction == 1)
        {
            item.setIs_read(1);
        }
        else
            if (acceptedByUser)
            {
                item.setIs_read(1);
            }
            else
            {
                item.setIs_read(0);
            }

        // monitor camera call
        if (FeatureInfo.isSupportMonitorCamera())
        {
            // An outgoing type 2 monitor-camera call overrides the type with 301, both names with
            // the remote name and the number type with 101.
            if (mCallInfo.videoType == 2
                && mCallInfo.direction == 1
                && true == mCallInfo.isMonitorCameraCall())
            {
                item.setType(301);
                item.setCloudName(mCallInfo.remoteName);
                item.setName(mCallInfo.remoteName);
                item.setCloudNumberType(101);
            }
        }

        MyLog.i(TAG, "insert CallLog, type:" + item.getType() + ", number:" + Utils.toSafeText(item.getNumber())
            + ", duration:" + item.getDuration() + ", date :" + item.getData() + ", isRead:" + item.getIs_read());

        // A type of -1 means no entry is written, but the broadcast below still goes out.
        if (null == VideoEngine.getInstance() || item.getType() == -1)
        {
            MyLog.i(TAG, "video eingine is null");
        }
        else
        {
            if (null == VideoEngine.getInstance().getCallLogMgr())
            {
                MyLog.i(TAG, "call log is null");
            }
            else
            {
                MyLog.i(TAG, "before insert");
                VideoEngine.getInstance().getCallLogMgr().insertHistoryCalls(item);
                MyLog.i(TAG, "insert complete");
            }
        }

        // Sent with a receiver permission, so only receivers holding that permission get it.
        RuntimeEnv.appContext.sendBroadcast(new Intent("lte.trunk.tapp.action.CALLLOG_INSERTED"), "lte.trunk.permission.RECEIVE_TAPP_BROADCAST");
    }

    /**
     * Runs on the call-log thread after the entry is written. It sends the remote number, type and
     * cloud name, plus unread counts for three groups of call-log types; the last two selections
     * are summed into callUnRead. Type 4 adds the privacy id, and the launcher count is updated
     * through TDApi at the end.
     */
    @SuppressLint("WrongConstant")
    private void sendMissedCallBroadcast()
    {

        Intent intent = new Intent("lte.trunk.tapp.action.UPDATE_MISSED_CALL");
        intent.addFlags(0x01000000);
        intent.putExtra("CallNum", mCallInfo.remoteNum);
        intent.putExtra("CallType", mCallInfo.videoType);
        intent.putExtra("CloudName", cloudName);
        if (4 == mCallInfo.videoType)
        {
            intent.putExtra("id", mCallInfo.privacyId);
        }

        CallLog callLog = new CallLog();
        // Each query counts unread entries whose type is in the listed set.
        String select = "(type = 110 or type = 111 or type = 112)";
        int uploadUnread = callLog.queryUnreadCalls(select);

        select = "(type = 107 or type = 108 or type = 109)";
        int monitorUnread = callLog.queryUnreadCalls(select);

        select = "(type = 104 or type = 105 or type = 106)";
        int callUnRead = callLog.queryUnreadCalls(select);

        select = "(type = 113 or type = 114 or type = 115)";
        callUnRead += callLog.queryUnreadCalls(select);

        intent.putExtra("uploadUnread", uploadUnread);
        intent.putExtra("monitorUnread", monitorUnread);
        intent.putExtra("callUnRead", callUnRead);
        MyLog.i(TAG, "sendUnReadCallBroadCast uploadUnread = " + uploadUnread + ",monitorUnread = " + monitorUnread
            + ",callUnRead = " + callUnRead);

        RuntimeEnv.appContext.sendBroadcast(intent, "lte.trunk.permission.RECEIVE_TAPP_BROADCAST");

        MyLog.i(TAG, "sendMissCallMsg: send broadcast " + "lte.trunk.tapp.action.UPDATE_MISSED_CALL");

        // Update Launcher
        TDApi.updateMissedCall(RuntimeEnv.appContext, mCallInfo.videoType);
    }
    
    /**
     * Both lookups always run. The contact name wins over the camera name, which wins over the
     * cached name, and the cached name may itself be null.
     */
    private String queryNameByNumber(String number)
    {
        Contact contact = new Contact();
        String name = contact.queryContactNameFormPhoneNUM(number, true);
        String name1 = VideoEngine.getInstance().queryCameraName(number);
        MyLog.i(TAG, "queryNameByNumber name: " + Utils.toSafeText(name) + ", name1: " + Utils.toSafeText(name1)
            + ", mCachedFixedCameraName: " + Utils.toSafeText(cachedFixedCameraName));
        if (null != name)
        {
            return name;
        }
        else if (null != name1)
        {
            return name1;
        }
        else
        {
            return cachedFixedCameraName;
        }
    }

    public State getState()
    {
        return this.state;
    }

    public boolean isState(State state)
    {
        return this.state == state;
    }

    public int getSid()
    {
        return this.mCallInfo.sid;
    }

    /**
     * Every send* method only enqueues and returns at once. The work runs later on the SessionTask
     * thread, in posting order.
     */
    public void sendStartCallMsg()
    {
        mHandler.obtainMessage(MSG_START_CALL).sendToTarget();

    }

    /**
     * The CallInfo travels by reference in msg.obj, and handleAccept copies fields out of it only
     * when the message is handled.
     */
    public void sendAcceptMsg(CallInfo callInfo)
    {
        mHandler.obtainMessage(MSG_ACCEPT, callInfo).sendToTarget();

    }

    /**
     * The int is boxed to an Integer, which handleRefuse unboxes.
     */
    public void sendRefuseMsg(int code)
    {
        mHandler.obtainMessage(MSG_REFUSE, code).sendToTarget();

    }

    public void sendHangupMsg(int code)
    {
        mHandler.obtainMessage(MSG_HANGUP, code).sendToTarget();
    }

    public void sendRingingMsg()
    {
        mHandler.obtainMessage(MSG_RINGING).sendToTarget();
    }

    public void sendOnCallIncomingMsg()
    {
        mHandler.obtainMessage(MSG_ONCALL_INCOMING).sendToTarget();

    }

    public void sendOnCallRefusedMsg(int reason)
    {
        mHandler.obtainMessage(MSG_ONCALL_REFUSE, reason).sendToTarget();
    }

    public void sendOnCallRingingMsg(CallInfo callInfo)
    {
        mHandler.obtainMessage(MSG_ONCALL_RINGING, callInfo).sendToTarget();
    }

    public void sendOnCallAcceptedMsg(CallInfo callInfo)
    {
        mHandler.obtainMessage(MSG_ONCALL_ACCEPT, callInfo).sendToTarget();
    }

    public void sendOnCallConfirmedMsg()
    {
        mHandler.obtainMessage(MSG_ONCALL_CONFIRM).sendToTarget();
    }

    public void sendOnCallClosingMsg()
    {
        mHandler.obtainMessage(MSG_ONCALL_CLOSING).sendToTarget();
    }

    public void sendOnCallClosingByMDCMsg()
    {
        mHandler.obtainMessage(MSG_ONCALL_CLOSING_BYMDC).sendToTarget();
    }

    public void sendOnCallOfflineMsg()
    {
        mHandler.obtainMessage(MSG_ONCALL_OFFLINE).sendToTarget();
    }

    public void sendOnCallClosedMsg()
    {
        mHandler.obtainMessage(MSG_ONCALL_CLOSED).sendToTarget();
    }

    /**
     * Posts the same MSG_ONCALL_CLOSING as sendOnCallClosingMsg, so both end in handleOncallClose.
     */
    public void sendInnerCallCloseMsg()
    {
        mHandler.obtainMessage(MSG_ONCALL_CLOSING).sendToTarget();
    }

    public void sendTokenRejectedCloseMsg()
    {
        mHandler.obtainMessage(MSG_TOKEN_REJECTED).sendToTarget();
    }

    public void sendOnCallTimeOutMsg()
    {
        mHandler.obtainMessage(MSG_ONCALL_TIMEOUT).sendToTarget();
    }

    /**
     * Mutes at once on the caller's thread when the call is ACCEPTED, then posts the UI report. In
     * any other state only the report is posted.
     */
    public void sendAudioHijackMsg()
    {
        MyLog.i(TAG, "sendAudioHijackMsg state = " + this.getState());
        if (this.isState(State.ACCEPTED))
        {
            setAudioMute();
        }

        mHandler.obtainMessage(MSG_AUDIO_HIJACKED).sendToTarget();
    }

    public void sendAudioGreyIcon()
    {
        mHandler.obtainMessage(MSG_AUDIO_GREY_ICON).sendToTarget();
    }

    public void sendAudioGrantMsg()
    {
        mHandler.obtainMessage(MSG_AUDIO_GRANTED).sendToTarget();
    }

    public void sendRemoteNumChangedMsg()
    {
        mHandler.obtainMessage(MSG_REMOTE_NUM_CHANGED).sendToTarget();
    }

    public void sendRecorderFormatChangeAcceptedMsg()
    {
        mHandler.obtainMessage(MSG_RECORDER_FORMAT_CHANGE_ACCEPTED).sendToTarget();
    }

    public void sendOnCallRraAbilityRequestFailMsg()
    {
        mHandler.obtainMessage(MSG_ON_CALL_RRAABILITY_REQUEST_FAIL).sendToTarget();
    }

    public void sendOnCallPlayerFormatChangeMsg()
    {
        mHandler.obtainMessage(MSG_ON_CALL_PLAYER_FORMAT_CHANGE).sendToTarget();
    }

    public void sendRecordCallMsg()
    {
        mHandler.obtainMessage(MSG_RECORD_CALL).sendToTarget();

    }

    /**
     * talk-req key pressed
     */
    public void sendStartDuplexCallPress()
    {
        mHandler.obtainMessage(MSG_DUPLEXCALL_PRESS).sendToTarget();

    }

    public void sendDuplexCallRelease()
    {
        mHandler.obtainMessage(MSG_DUPLEXCALL_RELEASE).sendToTarget();

    }

    public void sendRequestUpGradeToEmergencySuccessMsg()
    {
        mHandler.obtainMessage(MSG_REQUEST_UPGRADE_TO_EMERGENCY_SUCCESS).sendToTarget();
    }

    public void sendUpGradeToEmergencyMsg()
    {
        mHandler.obtainMessage(MSG_UPGRADE_TO_EMERGENCY).sendToTarget();
    }

    /**
     * play income ring
     */
    public void sendPlayIncomeRing()
    {
        mHandler.obtainMessage(MSG_PLAY_INCOMINGRING).sendToTarget();
    }

    /**
     * restartCall uses this reason only when mCallInfo is null; a failed re-invite uses 383
     * instead.
     */
    public void sendRestartCall(int refusedReason)
    {
        mHandler.obtainMessage(MSG_RESTART_NORMAL_CALL, Integer.valueOf(refusedReason)).sendToTarget();
    }

    public void sendParamsExceptionHangupSip(int reasonCode)
    {
        mHandler.obtainMessage(MSG_PARAMS_EXCEPTION_HANGUP_SIP, Integer.valueOf(reasonCode)).sendToTarget();
    }

    /**
     * Starts the session timer which posts MSG_TIMER_OUT when it expires.
     * 
     * @param microSeconds
     */
    private void startTimer(final int microSeconds)
    {
        // Cancelling the old Timer ends its thread once any running task finishes, so each session
        // keeps at most one live timer.
        if (null != timer)
        {
            timer.cancel();
        }

        timer = new Timer();
        timerTask = new TimerTask()
        {
            @Override
            public void run()
            {
                // Runs on the timer thread and only posts a message, so the timeout itself is
                // handled on SessionTask.
                mHandler.obtainMessage(MSG_TIMER_OUT).sendToTarget();
            }
        };

        MyLog.i(TAG, "startTimer id: " + this.mCallInfo.sid + " startTimer: " + microSeconds);
        // The value is a delay in milliseconds: 40 * 1000 fires after 40 s.
        timer.schedule(timerTask, microSeconds);
        return;
    }

    /**
     * Same as startTimer, but posts MSG_RING_TIMER_OUT. It shares the timer field, so starting
     * either timer cancels the other.
     */
    private void startRingTimer(final int microSeconds)
    {
        if (null != timer)
        {
            timer.cancel();
        }

        timer = new Timer();
        timerTask = new TimerTask()
        {
            @Override
            public void run()
            {
                mHandler.obtainMessage(MSG_RING_TIMER_OUT).sendToTarget();
            }
        };

        MyLog.i(TAG, "startRingTimer id: " + this.mCallInfo.sid + " startTimer: " + microSeconds);
        timer.schedule(timerTask, microSeconds);
        return;
    }

    /**
     * Cancels the running session timer.
     */
    private void stopTimer()
    {
        // Cancels without clearing the timer field. A later start cancels the same timer again,
        // which Timer allows.
        if (null != timer)
        {
            timer.cancel();
            MyLog.i(TAG, "stopTimer id: " + this.mCallInfo.sid);
        }
        timerTask = null;
    }

    /**
     * Talk-key press: with an audio sid set, it asks McpttSession to send a token request.
     */
    public void tokenRequest()
    {
        if (mAudioSid == -1)
        {
            MyLog.i(TAG, "tokenRequest: mAudioSid is -1");
            return;
        }

        // request token
        mcpttSession.sendRequest();
    }

    /**
     * Talk-key release: it stops ring 3 and sends a release unless the token state is DENY, REVOKE
     * or TAKEN. When the token was GRANTED, the half-duplex UI is first reset with code 31.
     */
    public void forceReleaseToken()
    {
        MyLog.i(TAG, "forceReleaseToken");
        if (mcpttSession == null)
        {
            MyLog.e(TAG, "forceReleaseToken , mMcpttSession is null , return");
            return;
        }

        VideoEngine.getInstance().stopRing(3);
        if (mcpttSession.getState() != McpttSession.TBState.TB_DENY
            && mcpttSession.getState() != McpttSession.TBState.TB_REVOKE
            && mcpttSession.getState() != McpttSession.TBState.TB_TAKEN)
        {
            if (mcpttSession.getState() == McpttSession.TBState.TB_GRANTED)
            {
                VideoEngine.getInstance().updateHalfDuplexUi(
                    31,
                    mCallInfo.remoteNum,
                    false,
                    0,
                    mcpttSession.getHalfDuplexRemoteName());

            }
            // send release;
            mcpttSession.sendRelease();
        }
        else
        {
            MyLog.i(TAG, "Do not sendRelease");
        }
    }

    /**
     * Stores the name and picks the number type from the first non-null source: userDN gives 101,
     * mobile gives 2 and fixed gives 99. An empty name gives -1, while a non-empty name with all
     * sources null keeps the previous type. For example, a name with userDN null and a mobile
     * number gives 2. The notification is refreshed afterwards.
     */
    public void updatemCloudName(String name,
                                 String userDN,
                                 String mobilePhoneNum,
                                 String fixedPhoneNum)
    {
        MyLog.i(TAG, "Session------updatemCloudName name: " + Utils.toSafeText(name) + " , mobilePhone:"
            + Utils.toSafeText(mobilePhoneNum) + " , fixedNumber:" + Utils.toSafeText(fixedPhoneNum));
        cloudName = name;

        if(TextUtils.isEmpty(name))
        {
            cloudNumberType = -1;
        }
        else if(null != userDN)
        {
            cloudNumberType = 101;
        }
        else if(null != mobilePhoneNum)
        {
            cloudNumberType = 2;
        }
        else if(null != fixedPhoneNum)
        {
            cloudNumberType = 99;
        }
        else
        {
            MyLog.i(TAG, "Session------updatemCloudName all number is null");
        }

        updateNotification();
    }

    public void updateSessionFormat(String format)
    {

        MyLog.i(TAG, "updateSessionFormat");

        if (null != mCallInfo)
        {
            mCallInfo.format = format;
        }

    }

    public void updateHalfDuplexRemoteName(String cloudName)
    {
        MyLog.i(TAG, "------updateHalfDuplexRemoteName cloudName: " + Utils.toSafeText(cloudName));

        if (null != mcpttSession)
        {
            mcpttSession.setHalfDuplexRemoteName(cloudName);
        }
        else
        {
            MyLog.i(TAG, "------updateHalfDuplexRemoteName mMcpttSession is null");
        }

    }

    public void setHalfDuplexCallPlayerMute(boolean mute)
    {
        if (null != mMediaProxy)
        {
            mMediaProxy.setPlayerMute(mute);
        }
        else
        {
            MyLog.i(TAG, "mMediaProxy is null,do not set setPlayerMute");
        }
    }

    /**
     * Sets the record time directly. For types other than 10, a later ACCEPTED keeps this value
     * because it is no longer 0.
     */
    public void notifyAcceptSysTime()
    {
        callRecordTime = System.currentTimeMillis();
    }

    /**
     * Writes the flag only when it changes; the same value just logs.
     */
    public void setIsDealingWithEmergencyCallUpgrade(boolean result)
    {
        boolean temp_result = mCallInfo.isDealingWithEmergencyCallUpgrade;
        MyLog.i(TAG, "----setIsDealingWithEmergencyCallUpgrade , result:" + result
            + ", current isDealingWithEmergencyCallUpgrade = " + temp_result);
        if (null != mCallInfo && temp_result != result)
        {
            mCallInfo.isDealingWithEmergencyCallUpgrade = result;
        }
        else
        {
            MyLog.i(TAG, "result is sample to temp_result , donot change");
        }
    }

    public boolean getIsDealingWithEmergencyCallUpgrade()
    {
        boolean temp_result = mCallInfo.isDealingWithEmergencyCallUpgrade;
        MyLog.i(TAG, "----getIsDealingWithEmergencyCallUpgrade , result:" + temp_result);
        return temp_result;
    }

    /*
     * After half duplex call is closed, play close ring
     */
    private void playClosedRing()
    {
        MyLog.i(TAG, "playClosedRing");
        // only while the PTT key is held down
        if (VideoEngine.getInstance().getIsPttKEYDown())
        {
            VideoEngine.getInstance().playRing(3, true);
        }
    }

    /**
     * Unlike updatemCloudName, it changes neither the number type nor the notification.
     */
    public void refreshCloudName(String cloudName)
    {
        MyLog.i(TAG, "refreshCloundName name: " + Utils.toSafeId(cloudName));
        this.cloudName = cloudName;
    }

    /**
     * Sends a new invite with the existing CallInfo and maps the new call id to this sid, leaving
     * the state and timers as they are. On failure it posts MSG_ONCALL_REFUSE, so
     * handleOncallClose closes the session with the given reason.
     */
    private void restartCall(int refusedReason)
    {
        CallInfo curCallInfo = mCallInfo;
        if(null == curCallInfo)
        {
            MyLog.e(TAG, "execMsgRestartCall curCallInfo is null");
            // Without a CallInfo the original refused reason closes the session.
            sendOnCallRefusedMsg(refusedReason);
            return;
        }

        String newCallId = sipProxy.call(curCallInfo);
        if (TextUtils.isEmpty(newCallId))
        {
            MyLog.e(TAG, "execMsgRestartCall sid: " + curCallInfo.sid + ", callId is null");
            // An empty call id closes the session with reason 383.
            sendOnCallRefusedMsg(383);
            return;
        }
        curCallInfo.callId = newCallId;
        sessionManager.updateCidSidMap(newCallId, curCallInfo.sid);

        // update encrypt mode for 3rd party application.
        int encryptMode;
        // Encryption counts as on when either the KDC or the SRTP mode equals 1. The bundle
        // reports the mode, type and sid to VideoEngine.
        if (curCallInfo.getKdcEncryptCallMode() == 1
            || curCallInfo.getSrtpEncryptCallMode() == 1)
        {
            encryptMode = 1;
        }
        else
        {
            encryptMode = 0;
        }
        Bundle encryptModeBundle = new Bundle();
        encryptModeBundle.putInt("bundle_call_mode", encryptMode);
        encryptModeBundle.putInt("bundle_call_type", curCallInfo.getVideoType());
        encryptModeBundle.putInt("bundle_call_sid", curCallInfo.getSid());
        VideoEngine.getInstance().sendEncryptModeChanged(encryptModeBundle);
    }

    /**
     * Used on the accept path with direction 1. The type 10 KDC key is set first, then the SRTP
     * policies. Each step closes and answers the SIP call itself on failure, so callers only
     * return.
     */
    private boolean configAcceptEncryptParam(CallInfo callInfo, int onGoingDirection)
    {
        if (!setupHalfDuplexKdcEncrypt(callInfo))
        {
            return false;
        }

        if (!setupSrtpEncryptOnGoing(callInfo, onGoingDirection))
        {
            return false;
        }
        
        return true;
    }

    /**
     * Only type 10 with KDC support and KDC mode installs a key; every other case passes. A failed
     * key closes the session and then refuses with 488.
     */
    private boolean setupHalfDuplexKdcEncrypt(CallInfo callInfo)
    {
        int videoType = callInfo.getVideoType();
        final boolean needSetKdcKey = 10 == videoType
                                && VideoEngine.getInstance().isCallTypeSupportKdcEncrypt(videoType)
                                && VideoEngine.getInstance().isKdcEncryptMode(callInfo.getKdcEncryptCallMode());
        if (!needSetKdcKey)
        {
            return true;
        }

        final int setCryptoKeyResult = CryptoOperation.setCryptoKey(1
                    , videoType
                    , callInfo.getKdcEncryptKey()
                    , callInfo.getRemoteNum());
        if (setCryptoKeyResult != 0 )
        {
            MyLog.i(TAG, "handleHalfKdcEncryptAccept setCryptoKey failed");
            sipProxy.innerCallClose(callInfo.getSid());
            sipProxy.refused(callInfo.getCallId(), 488);
            return false;
        }

        CryptoOperation.setEncryptSwitch(true, -10000, videoType, 1);
        return true;
    }

    /**
     * Installs SRTP policies once a call is agreed, with direction 1 from handleAccept and
     * direction 2 from handleOncallAccept. Type 9, non-SRTP modes and unsupported types pass
     * untouched. When a needed policy fails, it closes the SIP call and returns false.
     */
    private boolean setupSrtpEncryptOnGoing(CallInfo callInfo, int onGoingDirection)
    {
        final boolean needSetSrtpKey = VideoEngine.getInstance().isSrtpEncryptMode(callInfo.getSrtpEncryptCallMode())
                            && VideoEngine.getInstance().isCallTypeSupportSrtpEncrypt(callInfo.getVideoType())
                            && callInfo.getVideoType() != 9;
        if (!needSetSrtpKey)
        {
            return true;
        }

        MyLog.i(TAG,
            "handleSrtpEncryptOnGoing isEncryptCall: " + callInfo.getSrtpEncryptCallMode() + ", localCryptoSuite: "
                + Utils.toSafeText(callInfo.getLocalCryptoSuite()) + ", remoteCryptoSuite: "
                + Utils.toSafeText(callInfo.getRemoteCryptoSuite()) + ", localAudioCryptoInfo: "
                + Utils.toSafeText(callInfo.getLocalAudioCryptoInfo()) + ", localVideoCryptoInfo: "
                + Utils.toSafeText(callInfo.getLocalVideoCryptoInfo()) + ", remoteAudioCryptoInfo: "
                + Utils.toSafeText(callInfo.getRemoteAudioCryptoInfo()) + ", remoteVideoCryptoInfo: "
                + Utils.toSafeText(callInfo.getRemoteVideoCryptoInfo()));

        // The caller side first turns off the direction 2 switch on the same engine that
        // setupSrtpEncryptOnRing switched on, before the new policies are added.
        if (onGoingDirection == 2)
        {
            final int engineId = VideoEngine.getInstance().getEngineIdByCallType(callInfo.getVideoType());
            CryptoOperation.setEncryptSwitch(false, engineId, callInfo.getVideoType(), 2);
        }
        // Audio call types use engine -10000 and need both audio policies.
        if (VideoEngine.getInstance().isAudioCallType(callInfo.getVideoType()))
        {
            final boolean addAudioLocal = CryptoOperation.addACryptoPolicy(-10000
                                                    , callInfo.getVideoType()
                                                    , true
                                                    , true
                                                    , callInfo.getLocalCryptoSuite()
                                                    , callInfo.getLocalAudioCryptoInfo());
            final boolean addAudioRemote = CryptoOperation.addACryptoPolicy(-10000
                                                    , callInfo.getVideoType()
                                                    , true
                                                    , false
                                                    , callInfo.getRemoteCryptoSuite()
                                                    , callInfo.getRemoteAudioCryptoInfo());
            MyLog.i(TAG,"handleSrtpEncryptOnGoing audio addAudioLocal: "+ addAudioLocal+ ", addAudioRemote: "+ addAudioRemote);
            if (!addAudioLocal || !addAudioRemote)
            {
                sipProxy.innerCallClose(callInfo.sid);
                // A type 10 accept that has not yet reached ACCEPTED is refused with 488. Every
                // other failure hangs up with -1.
                if (callInfo.getVideoType() == 10
                    && onGoingDirection == 1
                    && getState() != State.ACCEPTED)
                {
                    sipProxy.refused(callInfo.callId, 488);
                }
                else
                {
                    sipProxy.hangupCall(callInfo.callId, -1);
                }
                return false;
            }

            CryptoOperation.setEncryptSwitch(true, -10000, callInfo.getVideoType(), 2);
        }
        else
        {
            // Other types use engine 0 and add all four policies, then judge the result by type.
            final boolean addAudioLocal = CryptoOperation.addACryptoPolicy(0
                                                    , callInfo.getVideoType()
                                                    , true
                                                    , true
                                                    , callInfo.getLocalCryptoSuite()
                                                    , callInfo.getLocalAudioCryptoInfo());
            final boolean addAudioRemote = CryptoOperation.addACryptoPolicy(0
                                                    , callInfo.getVideoType()
                                                    , true
                                                    , false
                                                    , callInfo.getRemoteCryptoSuite()
                                                    , callInfo.getRemoteAudioCryptoInfo());

            final boolean addVideoLocal = CryptoOperation.addACryptoPolicy(0
                    , callInfo.getVideoType()
                    , false
                    , true
                    , callInfo.getLocalCryptoSuite()
                    , callInfo.getLocalVideoCryptoInfo());
            final boolean addVideoRemote = CryptoOperation.addACryptoPolicy(0
                    , callInfo.getVideoType()
                    , false
                    , false
                    , callInfo.getRemoteCryptoSuite()
                    , callInfo.getRemoteVideoCryptoInfo());
            MyLog.i(TAG, "handleSrtpEncryptOnGoing video addAudioLocal: " + addAudioLocal + ", addAudioRemote: "
                + addAudioRemote + ", addVideoLocal: " + addVideoLocal + ", addVideoRemote: " + addVideoRemote);
            boolean addSrtpEncryptFailed = false;
            // Required policies: type 1 needs all four, type 2 only remote video and type 3 only
            // local video. Any other type fails. For example, type 3 with both audio adds failed
            // but local video added still passes.
            switch (callInfo.getVideoType())
            {
                case 1:
                    if (!addAudioLocal || !addAudioRemote || !addVideoLocal || !addVideoRemote)
                    {
                        addSrtpEncryptFailed = true;
                    }
                    break;
                case 2:
                    if (!addVideoRemote)
                    {
                        addSrtpEncryptFailed = true;
                    }
                    break;
                case 3:
                    if (!addVideoLocal)
                    {
                        addSrtpEncryptFailed = true;
                    }
                    break;
                default:
                    MyLog.i(TAG, "handleSrtpEncryptOnGoing videoType not support srtp");
                    addSrtpEncryptFailed = true;
                    break;
            }
            if (addSrtpEncryptFailed)
            {
                MyLog.i(TAG, "handleSrtpEncryptOnGoing add video failed");
                sipProxy.innerCallClose(callInfo.sid);
                sipProxy.hangupCall(callInfo.callId, -1);
                return false;
            }

            CryptoOperation.setEncryptSwitch(true, 0, callInfo.getVideoType(), 2);
        }
        
        return true;
    }

    /**
     * For early media only the remote audio policy is added, and only if the engine supports the
     * remote suite. A failure only logs, and the call continues.
     */
    private void setupSrtpEncryptOnRing(CallInfo callInfo)
    {
        final boolean needSetSrtpKey = VideoEngine.getInstance().isSrtpEncryptMode(callInfo.getSrtpEncryptCallMode())
                            && VideoEngine.getInstance().isCallTypeSupportSrtpEncrypt(callInfo.getVideoType());
        if (!needSetSrtpKey)
        {
            return;
        }
        MyLog.i(TAG,
            "handleSrtpEncryptOnCallRing isEncryptCall: " + callInfo.getSrtpEncryptCallMode()
                + ", remoteAudioCryptoInfo: " + Utils.toSafeText(callInfo.getRemoteAudioCryptoInfo()));
        final int engineId = VideoEngine.getInstance().getEngineIdByCallType(callInfo.getVideoType());
        final boolean isSupportCryptoSuite = CryptoOperation.isSupportCryptoSuite(engineId
                            , callInfo.getVideoType()
                            , callInfo.getRemoteCryptoSuite());
        if (isSupportCryptoSuite)
        {
            final boolean addRingCryptoPolicy = CryptoOperation.addACryptoPolicy(engineId
                                                , callInfo.getVideoType()
                                                , true
                                                , false
                                                , callInfo.getRemoteCryptoSuite()
                                                , callInfo.getRemoteAudioCryptoInfo());
            if (addRingCryptoPolicy)
            {
                CryptoOperation.setEncryptSwitch(true, engineId, callInfo.getVideoType(), 2);
            }
            else
            {
                MyLog.i(TAG, "handleSrtpEncryptOnCallRing srtp add ring crypto failed");
            }
        }
        else
        {
            MyLog.i(TAG, "handleSrtpEncryptOnCallRing srtp cryptoSuite not support");
        }
    }

    public McpttSession getMcpttSession()
    {
        return mcpttSession;
    }

    public CallInfo getCallInfo()
    {
        return mCallInfo;
    }
    
    private int getEmgStatusReportMode()
    {
        return emgStatusReportMode;
    }

    private void setEmgStatusReportMode(int emgStatusReportMode)
    {
        this.emgStatusReportMode = emgStatusReportMode;
    }

    /**
     * Hangs up the sip call with the given reason when the call parameters are abnormal.
     * @param reasonCode
     */
    private void handleParamsExceptionHangupSip(int reasonCode)
    {
        // The fields are copied to locals and null-checked once. Only a SIP hangup is sent; the
        // session state and timers stay as they are.
        SipProxy sipProxy = this.sipProxy;
        CallInfo curCallInfo = this.mCallInfo;
        if (sipProxy == null || curCallInfo == null)
        {
            MyLog.i(TAG, "execMsgParamsExceptionHangupSip error, return");
            return;
        }

        MyLog.i(TAG, "execMsgParamsExceptionHangupSip reasonCode: " + reasonCode);
        sipProxy.hangupCall(curCallInfo.getCallId(), reasonCode);
    }

    /**
     * Skips a call whose sid is VideoComConstants.ILLEGAL_VALUE; otherwise it mutes by call type
     * through VideoEngine.
     */
    public void setAudioMute()
    {
        CallInfo callInfo = getCallInfo();
        if (callInfo == null || callInfo.sid == VideoComConstants.ILLEGAL_VALUE)
        {
            return;
        }
        VideoEngine.getInstance().setAudioMute(callInfo.getVideoType());
    }
    
    /**
     * Listener handed to MediaProxy in the constructor. A link-down posts MSG_MEDIA_LINK_TIMEOUT
     * so the release runs on SessionTask, while a media service death is only logged.
     */
    private class MediaProxyCallback implements MediaProxyListener
    {
        @Override
        public void mediaLinkDown()
        {
            MyLog.i(TAG, "MyMediaProxyListener mediaLinkDown");
            mHandler.sendEmptyMessage(MSG_MEDIA_LINK_TIMEOUT);
        }

        @Override
        public void mediaServiceDie()
        {
            MyLog.i(TAG, "MyMediaProxyListener mediaServiceDie");
        }

    }
}

/*
 * Coordinates video, VoIP and half-duplex calls for the service process through one lazily created
 * VideoEngine. Local requests such as videoCall, accept, hangup and refuse check registration and
 * login, then create or look up a Session through SessionManager and post a message to it. SIP
 * callbacks (onCall*) find the Session by call id and forward the event to it. Results reach the
 * UI through sendMsg2UI, which needs the static VideoService set by setVideoService; the
 * constructor also reads that service for preferences and ring tones, so it must be set before the
 * first getInstance. The engine also keeps half-duplex PTT state, SRTP and KDC crypto settings,
 * SoundPool ring tones, and camera-list and upload managers, which exist only between createDB and
 * clearDB.
 */
package lte.trunk.tapp.video.service;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.SparseIntArray;

import java.util.List;

import lte.trunk.common.ability.TappAbility;
import lte.trunk.ecomm.common.video.adapter.FeatureInfo;
import lte.trunk.ecomm.common.video.adapter.dc.VideoDataManagerAdapter;
import lte.trunk.ecomm.common.video.adapter.sme.SmeInfo;
import lte.trunk.ecomm.common.video.adapter.version.VersionInfo;
import lte.trunk.ecomm.common.video.crypto.CryptoOperation;
import lte.trunk.tapp.sdk.common.ResourceUtil;
import lte.trunk.tapp.sdk.common.RuntimeEnv;
import lte.trunk.tapp.sdk.common.Utils;
import lte.trunk.tapp.sdk.common.VersionUtil;
import lte.trunk.tapp.sdk.dc.DataManager;
import lte.trunk.tapp.sdk.dc.contacts.CallLog;
import lte.trunk.tapp.sdk.dc.contacts.Contact;
import lte.trunk.tapp.sdk.log.MyLog;
import lte.trunk.tapp.sdk.media.IProxyCamera;
import lte.trunk.tapp.sdk.media.IProxyMediaEngine;
import lte.trunk.tapp.sdk.media.IProxyPlayer;
import lte.trunk.tapp.sdk.media.IProxyRecorder;
import lte.trunk.tapp.sdk.media.MediaServiceProxy;
import lte.trunk.tapp.sdk.tdapi.TDSMEManager;
import lte.trunk.tapp.sdk.video.CallInfo;
import lte.trunk.tapp.sdk.video.CameraInfoReport;
import lte.trunk.tapp.sdk.video.MediaManager;
import lte.trunk.tapp.sdk.video.VideoCallMessage;
import lte.trunk.tapp.video.agent.SipProxy;
import lte.trunk.tapp.video.camera.CameraListManager;
import lte.trunk.tapp.video.contact.CloudNameQueryManager;
import lte.trunk.tapp.video.session.Session;
import lte.trunk.tapp.video.session.SessionManager;
import lte.trunk.tapp.video.videoupload.VideoUploadManager;
import lte.trunk.telephony.callinfo.CallInfoManager;
import lte.trunk.terminal.radiomode.RadioModeManager;
import lte.trunk.tms.api.sm.SMManager;

public final class VideoEngine {

    /**
     * "FLAG_RECEIVER_INCLUDE_BACKGROUND", lets background receivers get the broadcast
     */
    public static final int FLAG_RECEIVER_INCLUDE_BACKGROUND = 0x01000000;

    private final static String TAG = "VideoEngine";
    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully constructed
     * engine to threads that skip the synchronized block.
     */
    private static volatile VideoEngine instance = null;
    private VideoServiceData serviceData = null;
    private SessionManager sessionManager = null;
    private SipProxy sipProxy = null;
    private CameraListManager cameraListManager = null;
    private VideoUploadManager videoUploadManager = null;
    private static VideoService videoService = null;
    private TelephonyManager telephonyManager = null;
    private CallLog callLog = null;
    private CloudNameQueryManager cloudNameQueryManager = null; // Commercial Cloud Name Query Manager
    /**
     * Sid of the current call of type 10, or -1 when there is none. videoCall and onCallIncoming
     * set it, and releaseHalfDupORAmbCallID resets it. It is volatile because dialHalfDuplexPress
     * and setHalfDuplexCallPlayerMute read it without holding the engine's monitor.
     */
    private volatile int dialHalfDuplexId = -1;
    /**
     * Sid of the current call of type 11, or -1. onCallIncoming sets it, hangup uses it to route
     * to hangupAmbientCall, and releaseHalfDupORAmbCallID clears it.
     */
    private int ambientCallId = -1;
    private String unusedText = null;
    private final int typeOne = 1;
    private final int typeTwo = 2;
    /**
     * typeThree is passed to SoundPool in loadRingTones as the maximum number of streams, one for
     * each of the three loaded tones.
     */
    private final int typeThree = 3;
    private final int typeFour = 3;
    /**
     * Created once in loadRingTones and released in releaseRingTones. Between those calls playRing
     * and stopRing drive it.
     */
    SoundPool soundPool = null;
    /**
     * Maps ring index 1, 2 or 3 to the SoundPool sound id returned by load.
     */
    SparseIntArray ringToneIds = null;
    /**
     * Maps ring index to the stream id that is currently playing. It also serves as the lock that
     * keeps play, put, stop and delete atomic for each index.
     */
    SparseIntArray activeStreamIds = null;
    /**
     * Computed once in init from the local solution mode and changed later only through
     * setIsMCPTTMode. It gates SRTP handling, the 488-to-382 conversion and MCPTT registration.
     */
    private boolean mcpttMode = false;
    private SharedPreferences solutionPrefs;
    private boolean mIsPttKeyDown = false;
    /**
     * Last half-duplex state actually pushed to the platform or launcher. It starts at 30, which
     * updateHalfDuplexUi maps to platform state 0.
     */
    private int currentHalfDuplexCallState = 30;
    /**
     * Most recent state passed to updateHalfDuplexUi, including states whose UI update was dropped
     * because closedState was set.
     */
    private int newHalfDuplexCallState = 30;
    /**
     * SRTP switch used by isSrtpEncryptEnable when the terminal is not in MCPTT mode on a version
     * greater than 531.
     */
    private boolean supportSrtp = false;

    /**
     * Cached mute flag for the half-duplex player. setHalfDuplexCallPlayerMute changes the session
     * only when this value changes.
     */
    private boolean halfDuplexPlayerMute = false;
    /**
     * Static lock that serializes onCallIncoming. That method does not take the engine's own
     * monitor, so it can run concurrently with synchronized methods such as videoCall.
     */
    private final static Object callIncomingLock = new Object();

    private boolean supportRra = false;

    /**
     * While true, the half-duplex UI update methods return without sending anything.
     */
    private boolean closedState = false;

    /**
     * Package-private so that instances are created only through getInstance.
     */
    VideoEngine() {
        MyLog.i(TAG, "new VideoEngine");
        init();
    }

    /**
     * Lazy singleton. The second null check inside the lock stops two racing threads from both
     * constructing an engine.
     */
    public static VideoEngine getInstance() {
        if (instance == null) {
            synchronized (VideoEngine.class) {
                if (instance == null) {
                    instance = new VideoEngine();
                }
            }
        }
        return instance;
    }

    /**
     * Must be called before the first getInstance, because init reads the service for shared
     * preferences and raw ring-tone resources.
     */
    public static void setVideoService(VideoService pVideoService) {
        videoService = pVideoService;
    }

    /**
     * Frees the SoundPool and drops the service reference. Afterwards sendMsg2UI logs and drops
     * every message. Ring tones are loaded only in init, so this engine instance does not reload
     * them.
     */
    public void videoServiceDestroy() {
        releaseRingTones();
        videoService = null;
    }

    /**
     * Tears down every session when the client goes away. Sessions still in INCOMING are refused
     * with 486; all others are hung up with -1, which sends hangups for the half-duplex and
     * ambient sids through their dedicated paths. The call media engine is then stopped and
     * released.
     */
    public void onClientDown() {
        int[] sidArray = this.sessionManager.getCurrentAllSid();
        if (sidArray != null) {
            for (int i = 0; i < sidArray.length; i++) {
                Session session = this.sessionManager.getBySid(sidArray[i]);
                if (session == null) {
                    MyLog.i(TAG, "onclientdown, sid:" + sidArray[i] + ", find no session");
                } else if (Session.State.INCOMING == session.getState()) {
                    MyLog.w(TAG, "onClientDown sid:" + sidArray[i] + " will refuse");
                    refuse(sidArray[i], 486);
                } else {
                    MyLog.w(TAG, "onClientDown sid:" + sidArray[i] + " will hangup");
                    hangup(sidArray[i], -1);
                }
                // The RINGING check runs after refuse or hangup has already acted on this Session
                // object. It stops both the incoming and the outgoing ring for the whole manager,
                // not only for this sid.
                if (session != null && Session.State.RINGING == session.getState()) {
                    MyLog.i(TAG, "onClientDown, stop ringing");
                    this.sessionManager.stopIncomingRing();
                    this.sessionManager.stopOutgoingRing();
                }
            }
        }
        releaseMedia();
        MyLog.w(TAG, "onClientDown releaseAllToken");
    }

    private void releaseMedia() {
        MyLog.w(TAG, "releaseMedia b");
        // A fresh MediaServiceProxy is built on each call. The call engine it returns is stopped
        // before it is released.
        MediaServiceProxy service = new MediaServiceProxy(RuntimeEnv.appContext, null);
        IProxyMediaEngine proxyEngine = service.getCallEngine();
        proxyEngine.stop();
        proxyEngine.release();
        MyLog.w(TAG, "releaseMedia e");
    }

    /**
     * send message to outside
     *
     * @param msg to video call ui module
     */
    @SuppressLint("NewApi")
    public void sendMsg2UI(VideoCallMessage msg) {
        // Without a running service nothing is delivered: neither the UI message nor, for message
        // id 0, the broadcast.
        if (videoService == null) {
            MyLog.e(TAG, "sendMsg2UI VideoService is not running");
            return;
        }

        // Message id 0 is the incoming-call message. It is sent to the UI and, in addition,
        // broadcast as an intent, so its payload must be a CallInfo.
        if (msg.getMsgId() != 0) {
            videoService.sendMsgToUI(msg);

        } else {
            videoService.sendMsgToUI(msg);

            // The intent copies the negotiated media, RTX, SSRC and crypto parameters out of
            // CallInfo, so that a receiver can set up the call from the extras alone.
            CallInfo ci = (CallInfo) msg.getObj();
            final Intent intent = new Intent("lte.trunk.tapp.action.VIDEO_CALL_INCOMING");
            //For API26, the flag is needed to let background receivers get the broadcast.
            intent.addFlags(FLAG_RECEIVER_INCLUDE_BACKGROUND);
            MyLog.i(TAG, "sendMsg2UI, add flag for API26");
            intent.putExtra("SessionId", ci.sid);
            intent.putExtra("CallNum", ci.remoteNum);
            intent.putExtra("CallNumReal", ci.getRemoteNumReal());
            intent.putExtra("NumType", 1);
            intent.putExtra("CallType", ci.videoType);
            intent.putExtra("cameraType", ci.cameraType);
            intent.putExtra("Mute", ci.mute);
            intent.putExtra("ConfirmMode", ci.confirmMode);
            intent.putExtra("Format", ci.format);
            intent.putExtra("videoPayload", ci.videoPayLoad);
            intent.putExtra("fmtpVideo", ci.fmtpVideo);
            intent.putExtra("ccm fir", ci.firStatus);
            intent.putExtra("AVPF", ci.avpfEnableRemote);
            intent.putExtra("ssrc_normal", ci.ssrcNormalRemote);
            intent.putExtra("ssrc rtx", ci.ssrcRtxRemote);
            intent.putExtra("videoPayload_rtx", ci.videoPayLoadRtx);
            intent.putExtra("time_rtx", ci.timeRtxRemote);
            intent.putExtra("video_group_source", ci.videoGroupSource);
            intent.putExtra("Emergency", ci.emergency);
            intent.putExtra("encryptMode", ci.isEncryptCall);
            intent.putExtra("remoteCryptoSuite", ci.remoteCryptoSuite);
            intent.putExtra("remoteAudioCryptoInfo", ci.remoteAudioCryptoInfo);
            intent.putExtra("remoteVideoCryptoInfo", ci.remoteVideoCryptoInfo);
            // Resolution mode is added only for type 1 and the privacy id only for type 4.
            // Receivers must treat both extras as optional.
            if (ci.videoType == 1) {
                intent.putExtra("ResolutionMode", ci.resolutionMode);
            }

            if (ci.videoType == 4) {
                intent.putExtra("Privacy", ci.privacyId);
            }
            intent.putExtra("kdc_encrypt_mode", ci.getKdcEncryptCallMode());
            MyLog.i(TAG, "VideoEngine-------sendMsg2UI isEncryptCall: " + ci.isEncryptCall + ",remoteCryptoSuite: "
                    + Utils.toSafeText(ci.remoteCryptoSuite) + ",remoteAudioCryptoInfo: "
                    + Utils.toSafeText(ci.remoteAudioCryptoInfo) + ",remoteVideoCryptoInfo: "
                    + Utils.toSafeText(ci.remoteVideoCryptoInfo));

            MyLog.i(TAG, "receive incoming : " + ci);
            // When emergency is 1 the broadcast is posted 1000 ms later on a Handler bound to the
            // calling thread's Looper, so this path must run on a thread that has one. The
            // runnable reads the static videoService when it fires, not when it is posted.
            if (1 == ci.emergency) {
                final Intent nIntent = intent;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        videoService.sendBroadcast(nIntent, "lte.trunk.permission.VIDEO_CALL_INCOMING");
                    }
                }, 1000L);
            } else {
                videoService.sendBroadcast(intent, "lte.trunk.permission.VIDEO_CALL_INCOMING");
            }

            MyLog.i(TAG, "sendMsg2UI: MSG_CALL_INCOMING send intent to UI");
        }
    }

    /**
     * Broadcasts the half-duplex state under the TAPP broadcast permission. videoService must be
     * non-null here, because this method does not check it.
     */
    public void sendIntentToLauncher(int halfDuplexCallState) {
        Intent launcherIntent = new Intent("lte.trunk.action.HALF_DUPLEX_CALL_STATE_CHANGED");
        launcherIntent.putExtra("state", halfDuplexCallState);

        MyLog.i(TAG, "sendIntentToLauncher, action = lte.trunk.action.HALF_DUPLEX_CALL_STATE_CHANGED, state = "
                + halfDuplexCallState);
        videoService.sendBroadcast(launcherIntent, "lte.trunk.permission.RECEIVE_TAPP_BROADCAST");
    }

    /**
     * Pushes the state straight to the platform CallInfoManager. updateHalfDuplexUi catches
     * NoClassDefFoundError around this call and falls back to the launcher broadcast.
     */
    public void updateHalfduplexStateToPlatform(int callState) {
        MyLog.i(TAG, "updateHalfduplexStateToPlatform callState: " + callState);
        CallInfoManager.getDefault().setHalfDuplexCallState(callState);
    }

    /**
     * Sends half-duplex update type 2, which carries only the remote display name. Empty names and
     * the closed state suppress it.
     */
    public void updateHalfDuplexCloudNameUi(String cloudName) {
        if (closedState) {
            MyLog.e(TAG, "updateHalfDuplexCloudNameUi mIsClosedState is true");
            return;
        }
        MyLog.i(TAG, "------updateHalfDuplexCloudNameUi cloudName: " + Utils.toSafeText(cloudName));
        if (TextUtils.isEmpty(cloudName)) {
            MyLog.e(TAG, "updateHalfDuplexCloudNameUi error: cloudName is null");
            return;
        }

        Bundle b = new Bundle();
        b.putInt("update_type", 2);
        b.putString("remoteName", cloudName);

        VideoCallMessage msg = new VideoCallMessage(49,
                "halfduplex",
                b);

        sendMsg2UI(msg);
    }

    public void updateHalfDuplexUi(int halfDuplexCallState, String remoteNumber, boolean remoteIsSpeaker,
            int halfDuplexErrorReason, String remoteName) {
        updateHalfDuplexUi(halfDuplexCallState, remoteNumber, remoteIsSpeaker, halfDuplexErrorReason, remoteName, null);
    }

    /**
     * If a callId is given and its session is already CLOSED, the update is ignored entirely and
     * newHalfDuplexCallState keeps its old value. The closed-state check comes after
     * newHalfDuplexCallState is recorded, so a dropped update still advances it while
     * currentHalfDuplexCallState keeps the last state that was pushed.
     */
    public void updateHalfDuplexUi(int halfDuplexCallState, String remoteNumber, boolean remoteIsSpeaker,
            int halfDuplexErrorReason, String remoteName, String callId) {
        MyLog.i(TAG, "updateHalfDuplexUi halfDuplexCallState:" + halfDuplexCallState + ", remoteNumber:"
                + Utils.toSafeText(remoteNumber) + ", remoteIsSpeaker:" + remoteIsSpeaker
                + ", halfDuplexErrorReason:"
                + halfDuplexErrorReason + ", mIsClosedState:" + closedState + ", callId:" + Utils.toSafeId(callId)
                + ", mCurrentHalfDuplexCallState:" + currentHalfDuplexCallState
                + ", mNewHalfDuplexCallState: " + newHalfDuplexCallState);

        SessionManager mMgr = this.sessionManager;
        Session session = null;
        if (callId != null && mMgr != null) {
            session = this.sessionManager.getByCallId(callId);
            if (session != null && session.getState() == Session.State.CLOSED) {
                MyLog.i(TAG, "the callId(" + callId + ") is closed, so do not updateHalfDuplexUi");
                return;
            }
        }
        this.newHalfDuplexCallState = halfDuplexCallState;
        if (closedState) {
            MyLog.e(TAG, "updateHalfDuplexUi mIsClosedState is true");
            return;
        }
        Bundle b = new Bundle();

        b.putInt("update_type", 1);
        b.putInt("state", halfDuplexCallState);
        b.putString("remoteNumber", remoteNumber);
        b.putBoolean("isSpeaker", remoteIsSpeaker);
        b.putInt("errorReason", halfDuplexErrorReason);
        // Each state update also carries the current PTT key state, so the UI stays consistent
        // even when updateHalfDuplexPttStateUi was skipped.
        b.putBoolean("halfDuplexPttKeyIsDown", getIsPttKEYDown());
        CallInfo sessionCallInfo = null;
        if (session != null) {
            sessionCallInfo = session.mCallInfo;
        }
        // The encryption mode defaults to 0 when no callId was given or the session has no
        // CallInfo.
        int encryptMode = 0;
        if (sessionCallInfo != null) {
            encryptMode = sessionCallInfo.getKdcEncryptCallMode();
        }
        b.putInt("halfduplexEncryptMode", encryptMode);
        VideoCallMessage msg = new VideoCallMessage(49,
                "halfduplex",
                b);

        sendMsg2UI(msg);
        // The platform or launcher is told only when the state differs from the last pushed one.
        // The value sent is the state minus 30; for example, 32 is sent as 2 and 30 as 0.
        if (currentHalfDuplexCallState != newHalfDuplexCallState) {

            if (TappAbility.needUpdateStateToPlatform()) {
                int tapiState = halfDuplexCallState - 30;
                try {
                    updateHalfduplexStateToPlatform(tapiState);
                } catch (NoClassDefFoundError e) {
                    MyLog.i(TAG, "-------updateHalfDuplexUi NoClassDefFoundError: " + e.getMessage());

                    // The platform class is missing on this build, so the same offset state goes
                    // out through the launcher broadcast instead.
                    sendIntentToLauncher(halfDuplexCallState - 30);
                }
            } else {

                sendIntentToLauncher(halfDuplexCallState - 30);
            }


        }
        // Set after the UI send, so the next call compares against this state even if the platform
        // push failed.
        this.currentHalfDuplexCallState = halfDuplexCallState;
    }

    /**
     * Update type 3 carries only the PTT key flag. It is sent after every press and release.
     */
    public void updateHalfDuplexPttStateUi() {
        if (closedState) {
            MyLog.e(TAG, "updateHalfDuplexPttStateUi mIsClosedState is true");
            return;
        }
        Bundle b = new Bundle();

        b.putInt("update_type", 3);
        b.putBoolean("halfDuplexPttKeyIsDown", getIsPttKEYDown());
        VideoCallMessage msg = new VideoCallMessage(49,
                "halfduplex",
                b);

        sendMsg2UI(msg);
    }

    /**
     * The order matters: SipProxy takes the VideoServiceData, SessionManager takes the SipProxy,
     * and loadData runs only once both exist. getIsMcPTTMode and loadRingTones both need
     * videoService to be set already.
     */
    private void init() {
        MyLog.i(TAG, "init VideoEngine");
        telephonyManager = (TelephonyManager) RuntimeEnv.appContext.getSystemService(Context.TELEPHONY_SERVICE);
        this.callLog = new CallLog();
        VideoNotifyProcess.getInstance();

        serviceData = new VideoServiceData();
        sipProxy = new SipProxy(serviceData);
        sessionManager = new SessionManager(sipProxy);
        serviceData.loadData();
        getIsMcPTTMode();
        loadRingTones();
        cloudNameQueryManager = new CloudNameQueryManager();
    }

    /**
     * Idempotent. Each manager is created only if it is missing. The camera list manager is a
     * shared instance, and its createInstance runs only on first creation here.
     */
    public void createDB() {
        MyLog.i(TAG, "create db");
        if (this.cameraListManager == null) {
            this.cameraListManager = CameraListManager.getCameraListManager();
            this.cameraListManager.createInstance();
        }

        if (this.videoUploadManager == null) {
            this.videoUploadManager = new VideoUploadManager(this);
        }
    }

    /**
     * Clears camera history and the shared instance before dropping the references. Until createDB
     * runs again, the camera and upload methods return their null or default fallbacks.
     */
    public void clearDB() {
        MyLog.i(TAG, "clear db");
        if (this.cameraListManager != null) {
            this.cameraListManager.clearHistoryData();
            this.cameraListManager.clearInstance();
        }
        this.cameraListManager = null;

        if (this.videoUploadManager != null) {
            this.videoUploadManager.clearInstance();
        }
        this.videoUploadManager = null;
    }

    public String getUserDn() {
        if (cameraListManager != null) {
            return this.cameraListManager.getUserDn();
        }
        return null;
    }

    public void setUserDn(String UserDn) {
        if (cameraListManager != null) {
            this.cameraListManager.setUserDn(UserDn);
        } else {
            MyLog.e(TAG, "[setUserDn] mCameraListManager is null");
        }
    }

    public void clearNodeData() {
        if (this.cameraListManager != null) {
            this.cameraListManager.clearNodeData();
        }
    }

    public void clearNewNodeTable() {
        if (cameraListManager != null) {
            this.cameraListManager.clearNewNodeTable();
        }
    }

    /**
     * Fetches the shared camera list manager on demand but does not call createInstance, unlike
     * createDB. It also keeps the manager in the field, so a later createDB skips creating it.
     */
    public void requestPushToken() {
        if (this.cameraListManager == null) {
            this.cameraListManager = CameraListManager.getCameraListManager();
            this.cameraListManager.requestPushToken();
        } else {
            this.cameraListManager.requestPushToken();
        }
    }

    /**
     * Same on-demand lookup as requestPushToken.
     */
    public void releasePushToken() {
        if (this.cameraListManager == null) {
            this.cameraListManager = CameraListManager.getCameraListManager();
            this.cameraListManager.releasePushToken();
        } else {
            this.cameraListManager.releasePushToken();
        }
    }

    /**
     * Message 201 carries the overall call state under the key "CallState".
     */
    public void sendCallStateChange(int newState) {
        MyLog.i(TAG, "sendCallStateChange");
        Bundle b = new Bundle();
        b.putInt("CallState", newState);
        VideoCallMessage msg = new VideoCallMessage(201,
                "Call State Change",
                b);
        sendMsg2UI(msg);
    }

    /**
     * Message 20 reports speaker on or off.
     */
    public void sendSpeakerStateChange(boolean newState) {
        MyLog.i(TAG, "sendSpeakerStautsChange, newState :" + newState);
        Bundle b = new Bundle();

        b.putBoolean("speakerState", newState);
        VideoCallMessage msg = new VideoCallMessage(20,
                "Speaker State Change",
                b);
        sendMsg2UI(msg);
    }

    public CallLog getCallLogMgr() {
        return this.callLog;
    }

    /**
     * Returns a sid from 1 to 10 on success, or an error code of 404 or higher. Callers tell the
     * two apart by range. Checks run in order: null info (1), permission except for type 9 (1018),
     * SIP registration, login and video version (1007), emergency video of type 1 (1010), null
     * number (1016), empty number (404) and calling the own TUN (1015).
     */
    public synchronized int videoCall(CallInfo info) {

        if (null == info) {
            MyLog.i(TAG, "videoCall: callInfo is null");
            return 1;
        }
        if (9 != info.videoType && !checkVideoPermission(info.videoType)) {
            MyLog.i(TAG, "where: videoCall, errorcode: 1018, reason: checkVideoTypePermission fail");
            return 1018;
        }
        if (false == sipProxy.isRegisted()) {

            MyLog.i(TAG, "where: videoCall, errorcode: 1007, reason: UnRegister");
            return 1007;
        }
        if (SMManager.getDefaultManager().getLoginStatus() != 0) {

            MyLog.i(TAG, "where: videoCall, errorcode: 1007, reason: UnLogin");
            return 1007;
        }
        if (TextUtils.isEmpty(serviceData.getEappVideoVer())) {
            MyLog.i(TAG, "where: videoCall, errorcode: 1007, reason: Video Ver is null");
            return 1007;
        }
        if ((1 == info.videoType) && (1 == info.emergency)) {
            MyLog.i(TAG, "where: videoCall, errorcode: 1010, reason: VIDEO_CALL is not support CALL_EMERGENT_MODE");
            return 1010;
        }
        String calleeNum = info.remoteNum;
        if (null == calleeNum) {

            MyLog.i(TAG, "where: videoCall, errorcode: 1016, reason: remoteNum is null");
            return 1016;
        } else if (TextUtils.isEmpty(calleeNum)) {

            MyLog.i(TAG, "where: videoCall, errorcode: 404, reason: remoteNum error");
            return 404;
        }

        if (calleeNum.equals(serviceData.getTUN())) {

            MyLog.i(TAG, "where: videoCall, errorcode: 1015, reason: remoteNum = "
                    + Utils.toSafeText(calleeNum) + " can not be self TUN");
            return 1015;
        }
        info.localIp = serviceData.getLocalIp();

        // Platform crypto state for this call type is cleared only when no other ACCEPTED session
        // of the same type is using KDC encryption, so that an active encrypted call keeps its
        // keys.
        if (!existSameCryptoSession(info.videoType, info.sid, 1)) {
            CryptoOperation.clearPltCryptoSession(info.videoType);
            CryptoOperation.setEncryptSwitch(false, -10000, info.videoType, 1);
        }
        // Both configure steps act only on type 10. They must run before prepareKdcCryptoRequest
        // and configureDialSrtpInfo, which read the modes they set.
        configureKdcEncryptMode(info);

        configureSrtpEncryptMode(info);

        // A KDC request that comes back empty resets the KDC mode, clears crypto state and aborts
        // the dial with 1002 before any session is created.
        if (!prepareKdcCryptoRequest(info)) {
            MyLog.i(TAG, "videoCall kdc encrypt request failed");
            return 1002;
        }

        configureDialSrtpInfo(info);

        int retval = this.sessionManager.createSession(info);
        // createSession returns a sid in 1..10 when it succeeds; any other value means failure.
        if ((retval >= 1) && (retval <= 10)) {
            // For type 10 the dial starts with the PTT key down, and the sid is remembered for the
            // later press, release and hangup calls.
            if (10 == info.videoType) {
                setPttKeyDown(true);
                this.dialHalfDuplexId = retval;
            }

            Session session = this.sessionManager.getBySid(retval);
            if (null == session) {
                MyLog.e(TAG, "where: videoCall, errorcode: 1011, reason: sid = " + retval + " sessionObj is null");
                // Frees the slot that createSession reserved, so a sid without a Session does not
                // stay allocated.
                sessionManager.freeSession(retval);
                return 1011;
            }
            MyLog.i("SP_KPI", "[VideoEngine]videoCall, sid:" + retval);
            session.sendStartCallMsg();
            return retval;
        } else {

            MyLog.e(TAG, "where: videoCall, errorcode: 1006, reason: createSession fail");
            // The half-duplex UI is reset to idle state 30 with error 1006 on any session creation
            // failure, whatever the call type.
            updateHalfDuplexUi(30, null, false,
                    1006, null);
            return 1006;
        }
    }

    /**
     * Starts a new talk burst on the existing half-duplex session recorded in dialHalfDuplexId. It
     * is not synchronized and relies on that field being volatile. It returns the sid, 1007 if not
     * registered or logged in, or 1011 if the session is gone, in which case the sid is freed.
     */
    public int dialHalfDuplexPress() {
        if (false == sipProxy.isRegisted()) {

            MyLog.i(TAG, "halfvoipCall, UnRegister");
            return 1007;
        }
        if (SMManager.getDefaultManager().getLoginStatus() != 0) {

            MyLog.i(TAG, "halfvoipCall, UnLogin");
            return 1007;
        }
        Session session = this.sessionManager.getBySid(this.dialHalfDuplexId);
        if (null == session) {

            MyLog.e(TAG, "videoCall sid:" + this.dialHalfDuplexId + " sessionObj is null");
            sessionManager.freeSession(this.dialHalfDuplexId);
            return 1011;
        }
        MyLog.i("SP_KPI", "[VideoEngine]dialHalfDuplex press, sid:" + this.dialHalfDuplexId);
        setPttKeyDown(true);
        updateHalfDuplexPttStateUi();
        session.sendStartDuplexCallPress();
        return this.dialHalfDuplexId;
    }

    /**
     * The PTT key is marked up and the UI is updated before the session lookup, so the UI shows
     * the key released even when the session is missing. In that case ring index 3 is stopped and
     * the sid is freed.
     */
    public synchronized int dialHalfDuplexRelease() {
        MyLog.i(TAG, "-----dialHalfDuplexRelease");
        setPttKeyDown(false);
        updateHalfDuplexPttStateUi();
        Session session = this.sessionManager.getBySid(this.dialHalfDuplexId);
        if (null == session) {

            MyLog.e(TAG, "HalfDuplexRelease sid:" + this.dialHalfDuplexId + " sessionObj is null");
            stopRing(3);
            sessionManager.freeSession(this.dialHalfDuplexId);
            return 1011;
        }
        MyLog.i("SP_KPI", "[VideoEngine]HalfDuplexRelease, sid:" + this.dialHalfDuplexId);
        if (session.mMediaProxy != null) {
            session.mMediaProxy.setRecordMute(true);//stop wav file writing data
        }
        session.sendDuplexCallRelease();
        return this.dialHalfDuplexId;
    }

    /**
     * Tears down the half-duplex call in a fixed order: release the media ports, reset the UI to
     * idle state 30, send the SIP hangup, free the session and clear the PTT flag.
     * dialHalfDuplexId is left as is; only releaseHalfDupORAmbCallID resets it.
     */
    public void hangupHalfDuplexCall() {
        MyLog.i(TAG, "hangupHalfDuplexCall, sid:" + this.dialHalfDuplexId);
        Session session = sessionManager.getBySid(dialHalfDuplexId);
        if (session == null) {
            MyLog.e(TAG, "releaseCall sid:" + dialHalfDuplexId + " error, will do nothing");
            return;
        }

        session.mMediaProxy.releasePorts();

        session.mMediaProxy.stopMediaAndReleasePorts();
        updateHalfDuplexUi(30, null, false, 0, null);
        session.sendHangupMsg(-1);
        sessionManager.freeSession(dialHalfDuplexId);
        setPttKeyDown(false);
    }

    /**
     * Same teardown as the half-duplex call but without UI or PTT updates. The hangup always uses
     * -1, whatever the caller asked for.
     */
    public void hangupAmbientCall() {
        MyLog.i(TAG, "hangupAmbientCall, sid:" + this.ambientCallId);
        Session session = sessionManager.getBySid(ambientCallId);
        if (session == null) {
            MyLog.e(TAG, "releaseCall sid:" + ambientCallId + " error, will do nothing");
            return;
        }

        session.mMediaProxy.releasePorts();
        session.mMediaProxy.stopMediaAndReleasePorts();
        session.sendHangupMsg(-1);
        sessionManager.freeSession(ambientCallId);

    }

    /**
     * Returns 1000 after posting the accept, or 1014 for null info, an unknown sid or a CLOSED
     * session.
     */
    public synchronized int accept(CallInfo info) {
        if (null == info) {
            MyLog.e(TAG, "where: accept, errorcode: 1014, reason: callInfo is null, will do nothing");
            return 1014;
        }
        Session session = sessionManager.getBySid(info.sid);
        if (session == null) {

            MyLog.e(TAG, "where: accept, errorcode: 1014, reason: error sid = " + info.sid);
            return 1014;
        } else if (session.getState() == Session.State.CLOSED) {

            MyLog.e(TAG, "where: accept, errorcode: 1014, reason: session is CLOSED");
            return 1014;
        }
        // Local crypto parameters are filled in before the accept message, so the session answers
        // with its own SRTP suite and key info.
        backfillCryptoInfo(info);
        MyLog.i(TAG, "accept sid:" + info.sid);
        session.sendAcceptMsg(info);
        return 1000;
    }

    /**
     * Sids recorded as half-duplex or ambient go through their dedicated teardown, which ignores
     * sipReason and sends -1. Any other session is hung up with sipReason, freed, and its outgoing
     * ring is stopped.
     */
    public synchronized int hangup(int sid, int sipReason) {
        Session session = this.sessionManager.getBySid(sid);
        if (null == session) {

            MyLog.e(TAG, "where: hangup, errorcode: 1014, reason: sid Error will do nothing");
            return 1014;
        }

        MyLog.i(TAG, "hangup, sid:" + sid + " code:" + sipReason);
        if (sid == dialHalfDuplexId) {
            MyLog.i(TAG, "hangup half duplex call , sid:" + sid);
            hangupHalfDuplexCall();
        } else if (sid == ambientCallId) {
            MyLog.i(TAG, "hangup Ambient Call , sid:" + sid);
            hangupAmbientCall();
        } else {
            session.sendHangupMsg(sipReason);
            sessionManager.freeSession(sid);
            sessionManager.stopOutgoingRing(sid);
        }
        return 1000;
    }

    /**
     * Refuses with the given SIP reason and frees the session at once. It returns 1014 when the
     * sid is unknown and 1000 otherwise.
     */
    public synchronized int refuse(int sid, int sipReason) {
        Session session = this.sessionManager.getBySid(sid);
        if (null == session) {

            MyLog.e(TAG, "refuse sid:" + sid + " error, will do nothing");
            return 1014;
        }
        MyLog.i(TAG, "refuse, sid:" + sid);
        session.sendRefuseMsg(sipReason);
        sessionManager.freeSession(sid);
        return 1000;
    }

    public int ringing(int sid) {
        Session session = this.sessionManager.getBySid(sid);
        if (null == session) {

            MyLog.e(TAG, "ringing sid:" + sid + " error, will do nothing");
            return 1014;
        }
        MyLog.i("SP_KPI", "[VideoEngine]ringing, sid:" + sid);
        session.sendRingingMsg();
        return 1000;
    }

    /**
     * Forwards the upgrade request to SIP using the session's call id. The result arrives later
     * through requestUpGradeToEmergencyResult.
     */
    public boolean requestUpGradeToEmergency(int sid) {
        MyLog.i(TAG, "RequestUpGradeToEmergency, sid:" + sid);
        Session session = sessionManager.getBySid(sid);
        if (session == null) {

            MyLog.e(TAG, "getIncomingRingType sid:" + sid + " error, will do nothing");
            return false;
        }
        return sipProxy.requestUpGradeToEmergency(session.mCallInfo.callId);
    }

    /**
     * Returns 2 when the session's ring flag is false and 0 otherwise. The unknown-sid code 1014
     * shares the same return channel.
     */
    public int getIncomingRingType(int sid) {
        Session session = this.sessionManager.getBySid(sid);
        if (null == session) {

            MyLog.e(TAG, "getIncomingRingType sid:" + sid + " error, will do nothing");
            return 1014;
        }
        MyLog.i(TAG, "getIncomingRingType, sid:" + sid);
        if (false == session.mRingFlag) {

            return 2;
        }
        return 0;
    }

    public void playIncomingRing(int sid) {
        this.sessionManager.playIncomingRing(sid);
    }

    public void stopIncomingRing() {
        this.sessionManager.stopIncomingRing();
    }

    public void playOutgoingRing(int sid) {
        this.sessionManager.playOutgoingRing(sid);
    }

    public void stopOutgoingRing() {

        this.sessionManager.stopOutgoingRing();
    }

    /**
     * Returns the session's own CallInfo, so changes made by the caller affect the live session.
     */
    public CallInfo getCallInfo(int sid) {
        Session session = sessionManager.getBySid(sid);
        if (session == null) {

            MyLog.e(TAG, "getCallInfo sid:" + sid + " error, will do nothing");
            return null;
        }
        return session.mCallInfo;
    }

    public boolean checkSidIsValid(int sid) {
        Session session = this.sessionManager.getBySid(sid);
        if (null == session) {

            MyLog.e(TAG, "checkSidIsValid sid:" + sid + " is invalid");
            return false;
        }
        return true;
    }

    /**
     * Returns a SIP status for the network side: 0 to accept, 403 when not registered, 486 when
     * not logged in, with no video version, without a running service or on session failure, and
     * 488 for media that cannot be handled. The static lock keeps two incoming calls from
     * allocating sessions at the same time.
     */
    public int onCallIncoming(CallInfo info) {
        synchronized (callIncomingLock) {
            if (false == sipProxy.isRegisted()) {

                MyLog.i(TAG, "where: onCallIncoming, errorcode: 403, reason: UnRegister");
                return 403;
            }
            if (SMManager.getDefaultManager().getLoginStatus() != 0) {

                MyLog.i(TAG, "where: onCallIncoming, errorcode: 486, reason: UnLogin");
                return 486;
            }
            if (TextUtils.isEmpty(serviceData.getEappVideoVer())) {

                MyLog.i(TAG, "where: onCallIncoming, errorcode: 486, reason: Video Ver is null");
                return 486;
            }
            if (videoService == null) {
                MyLog.i(TAG, "where: onCallIncoming, errorcode: 486, reason: VideoService is not running");
                return 486;
            }
            // Type 3 is accepted only when the target number equals this terminal's own TUN;
            // otherwise the call is rejected with 488.
            if ((3 == info.videoType) && (!serviceData.getTUN().equals(info.witenNumber))) {
                MyLog.i(TAG, "where: onCallIncoming, errorcode: 488, reason: cannot upload to ue, my tun = "
                        + Utils.toSafeText(serviceData.getTUN()) + ", witenNumber:"
                        + Utils.toSafeText(info.witenNumber));
                return 488;
            }
            MyLog.i(TAG, "onCallIncoming isEncryptCall: " + info.getSrtpEncryptCallMode()
                    + ", localCryptoSuite: " + Utils.toSafeText(info.getLocalCryptoSuite())
                    + ", remoteCryptoSuite: " + Utils.toSafeText(info.getRemoteCryptoSuite())
                    + ", localAudioCryptoInfo: " + Utils.toSafeText(info.getLocalAudioCryptoInfo())
                    + ", localVideoCryptoInfo: " + Utils.toSafeText(info.getLocalVideoCryptoInfo())
                    + ", remoteAudioCryptoInfo: " + Utils.toSafeText(info.getRemoteAudioCryptoInfo())
                    + ", remoteVideoCryptoInfo: "
                    + Utils.toSafeText(info.getRemoteVideoCryptoInfo()));
            // An SRTP-encrypted offer whose remote crypto suite the local engine cannot handle is
            // rejected with 488 before any session exists.
            if (isSrtpEncryptMode(info.getSrtpEncryptCallMode())) {
                int engineId = getEngineIdByCallType(info.getVideoType());
                boolean isSupportSrtpCrypto = CryptoOperation.isSupportCryptoSuite(engineId, info.getVideoType(),
                        info.getRemoteCryptoSuite());
                if (!isSupportSrtpCrypto) {
                    MyLog.i(TAG, "onCallIncoming srtp crypto suite not support");
                    return 488;
                }
            }
            // On MCPTT versions greater than 531, the stored SRTP switch is made to follow the
            // incoming call's mode, so later calls and isSrtpEncryptEnable reflect what the peer
            // used.
            if (isMCPTTModeVersionThan531()) {
                if (isSrtpEncryptMode(info.getSrtpEncryptCallMode()) && !isSrtpEncryptEnable()) {
                    VideoDataManagerAdapter.setSrtpEncryptEnable(true);
                } else if (!isSrtpEncryptMode(info.getSrtpEncryptCallMode()) && isSrtpEncryptEnable()) {
                    VideoDataManagerAdapter.setSrtpEncryptEnable(false);
                }
            }
            if (!existSameCryptoSession(info.videoType, info.sid, 1)) {
                CryptoOperation.clearPltCryptoSession(info.videoType);
                CryptoOperation.setEncryptSwitch(false, -10000, info.videoType, 1);
            }
            int retval2 = this.sessionManager.createSession(info);
            if ((retval2 >= 1) && (retval2 <= 10)) {
                Session session = this.sessionManager.getBySid(retval2);
                if (null == session) {

                    MyLog.i(TAG, "where: onCallIncoming, errorcode: 486, reason: sid = " + retval2
                            + ", sessionObj is null");
                    sessionManager.freeSession(retval2);
                    return 486;
                }
                // Types 10 and 11 record their sid so that hangup and the half-duplex methods can
                // route to them later.
                if (10 == info.videoType) {
                    this.dialHalfDuplexId = retval2;
                }
                if (11 == info.videoType) {
                    this.ambientCallId = retval2;
                }
                MyLog.i(TAG, "onCallIncoming, callId:" + Utils.toSafeText(info.callId) + ", sid:" + retval2);
                MyLog.i(TAG, "onCallIncoming, dialHalfDuplexID: " + dialHalfDuplexId
                        + ", videoType: " + info.videoType);
                MyLog.i(TAG, "onCallIncoming, format: " + info.format);
                MyLog.i(TAG, "onCallIncoming, audioBdcp: " + info.audioBdcp + ",videoBdcp: "
                        + info.videoBdcp);

                session.sendOnCallIncomingMsg();

                return 0;
            } else {

                MyLog.i(TAG, "where: onCallIncoming, errorcode: 486, reason: createSession fail");
                return 486;
            }

        }
    }

    /**
     * Dispatches a remote refusal to the session. Returns false only when the call id is unknown,
     * and true both when the call is restarted and when the refusal is delivered.
     */
    public synchronized boolean onCallRefused(String callId, CallInfo info) {
        Session session = this.sessionManager.getByCallId(callId);
        if (null == session) {

            MyLog.e(TAG, "onCallRefused callId:" + Utils.toSafeText(callId) + " sessionObj is null");
            return false;
        }
        int sipReason = info.reason;

        MyLog.i(TAG, "onCallRefused, callId:" + Utils.toSafeText(callId) + ", reason: " + sipReason);
        CallInfo sessionCallInfo = session.mCallInfo;
        // A 383 on a KDC-encrypted call of type 4 or 10 reports the rejected key back to crypto
        // when one came with the refusal, and the platform crypto session for the type is cleared.
        if (isCallTypeSupportKdcEncrypt(sessionCallInfo.videoType)
                && isKdcEncryptMode(sessionCallInfo.getKdcEncryptCallMode())
                && sipReason == 383) {
            String errCryptoKey = info.getKdcEncryptKey();
            if (!TextUtils.isEmpty(errCryptoKey)) {
                CryptoOperation.setErrCryptoKey(1, sessionCallInfo.videoType,
                        errCryptoKey);
            } else {
                MyLog.i(TAG, "onCallRefused errCryptoKey isEmpty");
            }
            CryptoOperation.clearPltCryptoSession(session.mCallInfo.videoType);
        }

        // A 411 on an eligible SRTP call may be retried with the opposite SRTP mode. In that case
        // the refusal is not passed to the session.
        if (restartCallWhenRefused(session, sessionCallInfo, sipReason)) {
            return true;
        }

        // In MCPTT mode with half-duplex support, a 488 on a type 10 call is delivered to the
        // session as 382.
        if ((sessionCallInfo.getVideoType() == 10)
                && (sipReason == 488)
                && FeatureInfo.isSupportHalfDuplexCall()
                && isMCPTTMode()) {
            MyLog.i(TAG, "onCallRefused covert 488 to 382");
            sipReason = 382;
        }
        session.sendOnCallRefusedMsg(sipReason);
        int sid = session.getSid();
        int type = session.mCallInfo.videoType;
        String callNumber = session.mCallInfo.remoteNum;

        return true;
    }

    public boolean onCallRinging(String callId, CallInfo info) {
        Session session = this.sessionManager.getByCallId(callId);
        if (null == session) {

            MyLog.e(TAG, "onCallRinging cid:" + Utils.toSafeText(callId) + " sessionObj is null");
            return false;
        }
        MyLog.i(TAG, "onCallRinging, callId:" + Utils.toSafeText(callId));
        session.sendOnCallRingingMsg(info);
        return true;
    }

    /**
     * Validates SRTP on the answer before passing it on. Type 9 is exempt. Audio types need remote
     * audio crypto info and all other types need remote video crypto info. If that info is
     * missing, the SIP call is hung up with -1 and onCallClosed runs while this thread still holds
     * the reentrant engine monitor.
     */
    public synchronized boolean onCallAccepted(CallInfo info) {
        if (info == null) {
            MyLog.e(TAG, "onCallAccepted callInfo is null");
            return false;
        }
        Session session = this.sessionManager.getByCallId(info.callId);
        if (null == session) {

            MyLog.e(TAG, "onCallAccepted callId:" + Utils.toSafeText(info.callId) + " sessionObj is null");
            return false;
        }
        CallInfo sessionCallInfo = session.getCallInfo();
        final int srtpEncryptMode = sessionCallInfo.getSrtpEncryptCallMode();
        final int callType = sessionCallInfo.getVideoType();
        if (isSrtpEncryptMode(srtpEncryptMode) && callType != 9) {
            boolean isEncryptError;
            if (isAudioCallType(callType)) {
                isEncryptError = TextUtils.isEmpty(info.getRemoteAudioCryptoInfo());
            } else {
                isEncryptError = TextUtils.isEmpty(info.getRemoteVideoCryptoInfo());
            }
            if (isEncryptError) {
                MyLog.i(TAG, "onCallAccepted srtp encrypt error");
                session.sendParamsExceptionHangupSip(-1);
                onCallClosed(info.getCallId());
                return false;
            }
        }

        int sid = session.getSid();

        MyLog.i(TAG, "onCallAccepted, callId:" + Utils.toSafeText(info.callId) + ", sid:" + sid + ", format:" + info.format);
        session.sendOnCallAcceptedMsg(info);
        return true;
    }

    /**
     * Returns false for an unknown call id or a missing CallInfo, and true after the closing
     * message has been posted.
     */
    public synchronized boolean onCallClosing(String callId) {
        Session session = this.sessionManager.getByCallId(callId);
        if (null == session) {

            MyLog.e(TAG, "onCallClosing callId:" + Utils.toSafeText(callId) + " sessionObj is null");
            return false;
        }
        CallInfo callinfo = session.mCallInfo;
        if (callinfo == null) {
            MyLog.e(TAG, "onCallClosing: tmpCallInfo is null");
            return false;
        }
        MyLog.i(TAG, "onCallClosing, callId:" + Utils.toSafeText(callId));

        // For type 4 with no other business on the session manager, the VoIP recorder of media
        // manager 3 is muted early so the platform recorder is released before the session
        // finishes closing.
        if (4 == callinfo.videoType) {
            if (!this.sessionManager.isExitMuiltBusiness(session)) {
                MyLog.i(TAG, "set voip's Recoeder mute , to release android's recorder early");
                MediaManager mediaMgr = MediaManager.getMediaManager(3);
                mediaMgr.setRecorderMute(true);
                MyLog.i(TAG, "set voip's Recoeder mute end");
            }
        }

        session.sendOnCallClosingMsg();
        int sid = session.getSid();

        // Type 11 sessions are freed as soon as closing starts, while other types stay allocated.
        if (11 == callinfo.videoType) {
            sessionManager.freeSession(sid);
        }
        return true;
    }

    /**
     * Same recorder handling as onCallClosing. A reason equal to "Bearer Released", in any letter
     * case, selects the closing-by-MDC message. reason must not be null, because equalsIgnoreCase
     * is called on it.
     */
    public boolean onCallClosingWithReason(String callId, String reason) {
        synchronized (this) {
            Session session = this.sessionManager.getByCallId(callId);
            if (null == session) {

                MyLog.e(TAG, "onCallClosingWithReason callId:" + Utils.toSafeText(callId) + " sessionObj is null");
                return false;
            }
            MyLog.i(TAG, "onCallClosingWithReason, callId:" + Utils.toSafeText(callId));

            if (4 == session.mCallInfo.videoType) {
                if (!this.sessionManager.isExitMuiltBusiness(session)) {
                    MyLog.i(TAG, "set voip's Recoeder mute , to release android's recorder early");
                    MediaManager mediaMgr = MediaManager.getMediaManager(3);
                    mediaMgr.setRecorderMute(true);
                }
            }
            if (reason.equalsIgnoreCase("Bearer Released")) {
                session.sendOnCallClosingByMDCMsg();
            } else {
                session.sendOnCallClosingMsg();
            }

            int sid = session.getSid();

            return true;
        }
    }

    /**
     * Final close notice from SIP. It mutes the VoIP recorder under the same condition as
     * onCallClosing, then posts the closed message without freeing the session.
     */
    public synchronized boolean onCallClosed(String callId) {
        Session session = this.sessionManager.getByCallId(callId);
        if (null == session) {

            MyLog.e(TAG, "onCallClosed callId:" + Utils.toSafeText(callId) + " sessionObj is null");
            return false;
        }
        MyLog.i(TAG, "onCallClosed, callId:" + Utils.toSafeText(callId));

        if (4 == session.mCallInfo.videoType) {
            if (!this.sessionManager.isExitMuiltBusiness(session)) {
                MyLog.i(TAG, "set voip's Recoeder mute , to release android's recorder early");
                MediaManager mediaMgr = MediaManager.getMediaManager(3);
                mediaMgr.setRecorderMute(true);
            }
        }

        session.sendOnCallClosedMsg();
        int sid = session.getSid();

        return true;
    }

    /**
     * Forwards a SIP timeout to the session. It returns false only when the call id is unknown.
     */
    public boolean onCallTimeOut(String callId) {
        Session session = this.sessionManager.getByCallId(callId);
        if (null == session) {

            MyLog.e(TAG, "onCallTimeOut callId:" + Utils.toSafeText(callId) + " sessionObj is null");
            return false;
        }
        MyLog.i(TAG, "onCallTimeOut, callId:" + Utils.toSafeText(callId));
        session.sendOnCallTimeOutMsg();
        int sid = session.getSid();

        return true;
    }

    /**
     * Forwards the SIP confirmation to the session. It returns false only when the call id is
     * unknown.
     */
    public boolean onCallConfirm(String callId) {
        Session session = this.sessionManager.getByCallId(callId);
        if (null == session) {

            MyLog.e(TAG, "onCallConfirm callId:" + Utils.toSafeText(callId) + " sessionObj is null");
            return false;
        }
        MyLog.i(TAG, "onCallConfirm, callId:" + Utils.toSafeText(callId));
        session.sendOnCallConfirmedMsg();
        return true;
    }

    /**
     * Turns an existing call into a new one for a changed remote number. The current call is
     * recorded, and this thread blocks, polling every 20 ms, until the session is CLOSED and its
     * call-log insert has finished. The same Session is then reused as direction 0 with the new
     * number. The stored number must not be null, and an unchanged number returns false without
     * any action.
     */
    public boolean onCallRemoteNumChanged(String callId, String remoteNumber) {
        MyLog.i(TAG, "VideoEngine:onCallRemoteNumChanged");
        Session session = this.sessionManager.getByCallId(callId);
        if (null == session) {

            MyLog.e(TAG, "onCallRemoteNumChanged callId:" + Utils.toSafeText(callId) + " sessionObj is null");
            return false;
        }

        String oldNumber = session.mCallInfo.remoteNum;
        if (oldNumber.equals(remoteNumber)) {
            MyLog.i(TAG, "onCallRemoteNumChanged : remote Number has not changed");
            return false;
        }

        session.sendRecordCallMsg();
        MyLog.i(TAG, "inserting calllog : " + session.getInsertCallLogStatus());
        // wait until the session is closed and its call log is written
        while (session.getState() != Session.State.CLOSED || session.getInsertCallLogStatus()) {
            try {
                Thread.sleep(20L);
            } catch (InterruptedException e) {
            }
        }
        MyLog.i(TAG, "update mCallInfo remoteNum");
        // The accept time is reset before the number changes, so the reused session's timing and
        // log entry belong to the new number.
        session.notifyAcceptSysTime();
        session.mCallInfo.remoteNum = remoteNumber;
        session.mCallInfo.setRemoteNumReal(remoteNumber);
        session.mCallInfo.direction = 0;

        session.sendRemoteNumChangedMsg();

        return true;
    }

    /**
     * The secondary recorder format logged here is the one stored earlier by rraAbilityRequest.
     */
    public boolean onCallRecorderFormatChangeAccepted(String callid) {
        MyLog.i(TAG, "onCallRecorderFormatChangeAccepted , callid:" + callid);
        Session session = this.sessionManager.getByCallId(callid);
        if (null == session) {
            MyLog.e(TAG, "onCallRecorderFormatChangeAccepted , callId:" + callid + " sessionObj is null");
            return false;
        }
        MyLog.i(TAG, "onCallRecorderFormatChangeAccepted , format:"
                + session.mCallInfo.secondary_recorder_format);
        session.sendRecorderFormatChangeAcceptedMsg();
        return true;
    }

    public boolean onCallRraAbilityRequestFail(String callid) {
        MyLog.i(TAG, "onCallRecorderFormatChangeRequestFail , callid:" + callid);
        Session session = this.sessionManager.getByCallId(callid);
        if (null == session) {
            MyLog.e(TAG, "onCallRraAbilityRequestFail , callId:" + callid + " sessionObj is null");
            return false;
        }

        session.sendOnCallRraAbilityRequestFailMsg();
        return true;
    }

    /**
     * The new player format is stored on the session's CallInfo before the session is told, so its
     * handler reads the updated value.
     */
    public boolean onCallPlayerFormatChange(String callId, String secondaryPlayerFormat) {
        MyLog.i(TAG, "onCallPlayerFormatChange , callid:" + callId + " , format:" + secondaryPlayerFormat);
        Session session = this.sessionManager.getByCallId(callId);
        if (null == session) {
            MyLog.e(TAG, "onCallPlayerFormatChange , callId:" + callId + " sessionObj is null");
            return false;
        }
        session.mCallInfo.secondary_player_format = secondaryPlayerFormat;
        session.sendOnCallPlayerFormatChangeMsg();
        return true;
    }

    /**
     * Message 15 carries upload progress for one task id.
     */
    public void onVideoUploadProgress(String taskid, int progress) {
        MyLog.i(TAG, "onVideoUploadProgress ,taskid:" + taskid + ", progress:" + progress);
        Bundle b = new Bundle();
        b.putString("taskid", taskid);
        b.putInt("progress", progress);
        VideoCallMessage msg = new VideoCallMessage(15,
                "VIDEO_UPLOAD_PROGRESSING",
                b);

        sendMsg2UI(msg);
    }

    /**
     * Message 16 carries the final upload result and warning text. It reuses the progress message
     * name, so receivers must tell the two apart by id.
     */
    public void onVideoUploadResult(String taskId, boolean result, String warnText) {
        MyLog.i(TAG, "onVideoUploadResult ,taskId:" + taskId + ", result:" + result + ", warnText = " + warnText);
        Bundle b = new Bundle();
        b.putString("task_id", taskId);
        b.putBoolean("result", result);
        b.putString("warn_text", warnText);
        VideoCallMessage msg = new VideoCallMessage(16,
                "VIDEO_UPLOAD_PROGRESSING",
                b);
        sendMsg2UI(msg);
    }

    /**
     * Posts the local close message. Type 11 sessions are also freed immediately, as in
     * onCallClosing.
     */
    public synchronized void innerCallClose(int sid) {
        Session session = this.sessionManager.getBySid(sid);
        if (null == session) {

            MyLog.e(TAG, "innerCallClose sid error, sid:" + sid + " can do nothing");
            return;
        }
        MyLog.i(TAG, "innerCallClose, sid:" + sid);
        session.sendInnerCallCloseMsg();
        if (11 == session.mCallInfo.videoType) {
            sessionManager.freeSession(sid);
        }
    }

    public synchronized void tokenRejectedClose(int sid) {
        Session session = this.sessionManager.getBySid(sid);
        if (null == session) {

            MyLog.e(TAG, "tokenDenyClose sid error, sid:" + sid + " can do nothing");
            return;
        }
        MyLog.i(TAG, "tokenDenyClose, sid:" + sid);
        session.sendTokenRejectedCloseMsg();
    }

    /**
     * Frees the sid only if a Session still exists, so unknown sids are only logged.
     */
    public void freeSession(int sid) {
        Session session = this.sessionManager.getBySid(sid);
        if (null == session) {

            MyLog.e(TAG, "innerCallClose sid error, sid:" + sid + " can do nothing");
            return;
        }
        MyLog.i(TAG, "freeSession, sid:" + sid);
        sessionManager.freeSession(sid);
    }

    /**
     * releaseVoice and restoreVoice post audio-hijack and audio-grant messages. The session gives
     * up or retakes the audio path on those messages.
     */
    public void releaseVoice(int sid) {
        MyLog.i(TAG, "releaseVoice for sid: " + sid);
        Session session = this.sessionManager.getBySid(sid);
        if (null == session) {

            MyLog.e(TAG, "releaseVoice sid error, sid:" + sid + " can do nothing");
            return;
        }
        session.sendAudioHijackMsg();
    }

    public void restoreVoice(int sid) {
        MyLog.i(TAG, "restoreVoice for sid:" + sid);
        Session session = this.sessionManager.getBySid(sid);
        if (null == session) {

            MyLog.e(TAG, "releaseVoice sid error, sid:" + sid + " can do nothing");
            return;
        }
        session.sendAudioGrantMsg();
    }

    /**
     * The session is first told why it ends (offline or inner close). Then direction 0 calls that
     * are still INCOMING or RINGING are refused, and every other call is hung up with sipReason.
     * The session is not freed here. The method returns 1014 for an unknown sid and 1000
     * otherwise.
     */
    public synchronized int releaseCall(int sid, int sipReason, boolean isOffline) {
        MyLog.i(TAG, "releaseCall, sid:" + sid + " code:" + sipReason);
        Session session = this.sessionManager.getBySid(sid);
        if (null == session) {

            MyLog.e(TAG, "releaseCall sid:" + sid + " error, will do nothing");
            return 1014;
        }
        if (isOffline) {
            session.sendOnCallOfflineMsg();
        } else {
            session.sendInnerCallCloseMsg();
        }
        if ((session.mCallInfo.direction == 0)
                && ((Session.State.INCOMING == session.getState()) || (Session.State.RINGING == session.getState()))) {
            session.sendRefuseMsg(sipReason);
        } else {
            session.sendHangupMsg(sipReason);
        }
        return 1000;
    }

    public void reLoadData() {
        if (null != this.serviceData) {
            serviceData.loadData();
        } else {

            MyLog.e(TAG, "reLoadData mDataIns is null");
        }
    }

    /**
     * Ends every current session with reason -1 as a normal inner close.
     */
    public void releaseAllCall() {
        MyLog.i(TAG, "==##releaseAllCall");
        int[] sidArray = this.sessionManager.getCurrentAllSid();
        if (sidArray != null) {
            for (int i = 0; i < sidArray.length; i++) {
                releaseCall(sidArray[i], -1, false);
            }
        }
    }

    /**
     * Same as releaseAllCall but marks each session offline first.
     */
    public void releaseAllCallWhenOffline() {
        MyLog.i(TAG, "==##releaseAllCallWhenOffline");
        int[] sidArray = this.sessionManager.getCurrentAllSid();
        if (sidArray != null) {
            for (int i = 0; i < sidArray.length; i++) {
                releaseCall(sidArray[i], -1, true);
            }
        }
    }

    /**
     * Sends a camera control command to a remote device as a SIP OPTIONS body.
     */
    public void sendVideoSurveillancePTZ(String remoteNumber, int PTZCommand) {
        MyLog.i(TAG, "sendVideoSurveillancePTZ, command:" + PTZCommand + ", remoteNumber:"
                + Utils.toSafeText(remoteNumber));
        String content = buildPtzInfo(remoteNumber, PTZCommand);
        sipProxy.begintoSendOption(content);
        return;
    }

    /**
     * Builds the PTZ body with control version 4. For example, number 123 and command 5 produce
     * "<witen:123>;COMMTYPE=PTZ;PTZCC=5;PTZCV=4".
     */
    private String buildPtzInfo(String remoteNumber, int PTZCommand) {
        StringBuilder info = new StringBuilder();
        info.append("<witen:");
        info.append(remoteNumber);
        info.append(">;COMMTYPE=PTZ;PTZCC=");
        info.append(PTZCommand);
        info.append(";");
        info.append("PTZCV=4");
        return info.toString();
    }

    public int getCallState() {
        MyLog.i(TAG, "getCallState");
        return this.sessionManager.getCallState();
    }

    public int getEmergencyVoipCallState() {
        MyLog.i(TAG, "getEmergencyVoipCallState");
        return this.sessionManager.getEmergencyVoipCallState();
    }

    public void setSpeakerStatus(boolean isSpeakerOn) {
        MyLog.i(TAG, "setSpeakerStatus, isSpeakeron" + isSpeakerOn);
        this.sessionManager.setSpeakerStatus(isSpeakerOn);
    }

    public void registerToPowerManager() {
        MyLog.i(TAG, "registerToPowerManager");
        this.sessionManager.registerPowerManager();
    }

    /**
     * Chooses the SIP feature tags to register. It returns without registering if the eApp version
     * is unknown. Non-enterprise terminals register voip and video, or video only with voip
     * unregistered when the runtime PTT_DEV flag is true.
     */
    public void registerToSip() {
        MyLog.i(TAG, "registerToSip: register Video");
        VersionUtil.ProductVersion mEAppVersion = VersionUtil.getEAppVersion();
        if (null == mEAppVersion) {
            MyLog.i(TAG, "mEAppVersion is null");
            return;
        }
        if (!TappAbility.isEnterpriseTerminal()) {
            MyLog.i(TAG, "pub terminal, register Voip");
            String uri = DataManager.getUriFor("runtime", "PTT_DEV");
            boolean isPttDev = DataManager.getDefaultManager().getBoolean(uri, false);
            MyLog.i(TAG, "VideoEngine-------registerToSip pub terminal, isPttDev:" + isPttDev);
            if (isPttDev) {
                sipProxy.unregisterServer("+g.altania.voip");

                sipProxy.registerServer("+g.altania.video");
            } else {
                sipProxy.registerServer("+g.altania.voip;+g.altania.video");
            }
        } else {
            // Enterprise terminals on version 400 or later add the rra-ability tag and register
            // voip only when VOIP is supported; without VOIP support, voip is unregistered first.
            // Below 400, only video and rra-ability are registered, whether or not VOIP is
            // supported.
            if ((TDSMEManager.isSupportVOIP()) && (mEAppVersion.compareVersion(400) >= 0)) {
                MyLog.i(TAG, "tdTerminal support voip and eappVersion > 4.0, register sip");
                sipProxy.registerServer("+g.altania.voip;+g.altania.video;+g.altania.rra-ability");
            } else if ((!TDSMEManager.isSupportVOIP()) && (mEAppVersion.compareVersion(400) >= 0)) {
                MyLog.i(TAG, "tdTerminal dosn't support voip or eappVersion > 4.0, unregister sip");
                sipProxy.unregisterServer("+g.altania.voip");
                sipProxy.registerServer("+g.altania.video;+g.altania.rra-ability");
            } else {
                MyLog.i(TAG, "tdTerminal dosn't support voip or eappVersion < 4.0, only register video");
                sipProxy.registerServer("+g.altania.video;+g.altania.rra-ability");
            }
        }
    }

    /**
     * MCPTT registration always adds the 3GPP MCPTT ICSI reference. With RRA ability it registers
     * video and rra-ability; otherwise it registers voip and video. The version lookup only guards
     * against a missing version.
     */
    public void registerToSipMcptt() {
        MyLog.i(TAG, "registerToSip: register Video Mcptt Mode");
        VersionUtil.ProductVersion mEAppVersion = VersionUtil.getEAppVersion();
        if (null == mEAppVersion) {
            MyLog.i(TAG, "mEAppVersion is null");
            return;
        }
        if (FeatureInfo.isSupportRraAbility()) {
            sipProxy.registerServer(
                    "+g.altania.video;+g.altania.rra-ability;+g.3gpp.icsi-ref=\"urn:urn-7:3gpp-service.ims.icsi.mcptt\"");
        } else {
            sipProxy.registerServer(
                    "+g.altania.voip;+g.altania.video;+g.3gpp.icsi-ref=\"urn:urn-7:3gpp-service.ims.icsi.mcptt\"");
        }


    }

    /**
     * Removes both the voip and video tags in one request. rra-ability and the MCPTT reference are
     * not included.
     */
    public void unregisterToSip() {
        sipProxy.unregisterServer("+g.altania.voip;+g.altania.video");
    }

    public void unregisterVoip() {
        sipProxy.unregisterServer("+g.altania.voip");
    }

    public void registerVoip() {
        sipProxy.registerServer("+g.altania.voip");
    }

    public void registerVideo() {

        sipProxy.registerServer("+g.altania.video");
    }

    public void unregisterVideo() {

        sipProxy.unregisterServer("+g.altania.video");
    }

    public boolean isNat() {
        return this.sipProxy.isNat();
    }

    public boolean isRegisted() {

        return this.sipProxy.isRegisted();
    }

    /**
     * Without a camera list manager, message 35 is still sent with a null payload so the UI gets
     * an answer, and null is returned.
     */
    public String queryCamerasDetailsFromNetwork(List<String> cameraList) {
        MyLog.i(TAG, "----queryCamerasDetails");
        if (cameraListManager != null) {
            return this.cameraListManager.queryCamerasDetailsFromNetwork(cameraList, "queryCameraDetails");
        } else {
            MyLog.i(TAG, "[queryCamerasDetailsFromNetwork]mCameraListManager is null");
            VideoCallMessage msg = new VideoCallMessage(35,
                    "MSG_QUERY_CAMERAS_DETAILS",
                    null);
            sendMsg2UI(msg);
            return null;
        }
    }

    /**
     * Without a manager, message 25 is sent with a null payload in place of the network result.
     */
    public void requestNodeCamerafromNetWork(String husn, boolean type, int beginId, int endId, String levelId,
            String mode) {
        if (this.cameraListManager != null) {
            this.cameraListManager.requestNodeCamerafromNetWork(husn, type, beginId, endId, levelId, mode);
        } else {
            MyLog.i(TAG, "[requsetNodeCamerafromNetWork]mCameraListManager is null");
            VideoCallMessage msg = new VideoCallMessage(25,
                    "MSG_CAMERA_LIST_REQUEST",
                    null);
            sendMsg2UI(msg);
        }
    }

    /**
     * The camera query delegates below return null, false, 0, an empty string or -1 when createDB
     * has not run or clearDB has cleared the manager. Callers must handle those fallbacks.
     */
    public List<Bundle> queryNodeCamera(String levelId, int pageCur, int Limit) {
        if (this.cameraListManager != null) {
            return this.cameraListManager.queryNodeCamera(levelId, pageCur, Limit);
        } else {
            MyLog.i(TAG, "[querryNodeCamera]mCameraListManager is null");
            return null;
        }
    }

    public void registerCameralist() {
        if (this.cameraListManager != null) {
            this.cameraListManager.registerCameralist();
        } else {
            MyLog.i(TAG, "[registerCameralist] mCameraListManager is null");
        }
    }

    public boolean getHierarchyNodeCapability() {
        if (this.cameraListManager != null) {
            return this.cameraListManager.getHierarchyNodeCapability();
        } else {
            MyLog.i(TAG, "[getHierarchyNodeCapability] mCameraListManager is null");
            return false;
        }
    }

    public String queryCameraListNextId(String LevelId) {
        if (this.cameraListManager != null) {
            return this.cameraListManager.queryCameraListNextId(LevelId);
        } else {
            MyLog.i(TAG, "[queryCameraListNextId] mCameraListManager is null");
            return null;
        }
    }

    public int queryPTZInfo(String cameraNumber) {
        if (cameraListManager != null) {
            return cameraListManager.queryPTZInfo(cameraNumber);
        } else {
            MyLog.i(TAG, "[queryPTZInfo] mCameraListManager is null");
            return 0;
        }
    }

    public String getTopNodeId() {
        if (cameraListManager != null) {
            return this.cameraListManager.getTopNodeId();
        } else {
            MyLog.i(TAG, "[getTopNodeId] mCameraListManager is null");
            return "";
        }
    }

    public String getTopNodeTime() {
        if (cameraListManager != null) {
            return this.cameraListManager.getTopNodeTime();
        } else {
            MyLog.i(TAG, "[getTopNodeTime] mCameraListManager is null");
            return "";
        }
    }

    public int getCountByLevelId(String LevelId) {
        if (null != cameraListManager) {
            return this.cameraListManager.getCountByLevelId(LevelId);
        } else {
            MyLog.i(TAG, "[getCountByLevelId] mCameraListManager is null");
            return -1;
        }
    }

    public int getTotalCountByLevelId(String LevelId) {
        if (null != cameraListManager) {
            return this.cameraListManager.getTotalCountByLevelId(LevelId);
        } else {
            MyLog.i(TAG, "[getTotalCountByLevelId] mCameraListManager is null");
            return -1;
        }
    }

    /**
     * Without a manager, message 19 is sent empty so the UI stops waiting for an update.
     */
    public void updateCameraList() {
        if (cameraListManager == null) {
            MyLog.i(TAG, "mCameraListManager is null");
            VideoCallMessage msg = new VideoCallMessage(19,
                    "MSG_CAMERA_LIST_UPDATED",
                    null);
            sendMsg2UI(msg);
            return;
        }
        this.cameraListManager.updateCameraList();
    }

    public List<Bundle> queryCameraListNodes(int startId, int endId) {
        if (cameraListManager == null) {
            MyLog.i(TAG, "mCameraListManager is null");
            return null;
        }
        return this.cameraListManager.queryCameraListNodes(startId, endId);
    }

    public List<Bundle> queryCameraListExistNextNodes(int startId, int endId) {
        if (null == cameraListManager) {
            MyLog.i(TAG, "mCameraListManager is null");
            return null;
        }
        return this.cameraListManager.queryCameraListExistNextNodes(startId, endId);
    }

    public List<Bundle> queryCameraListNoNextNodes(int startId, int endId) {
        if (null == cameraListManager) {
            MyLog.i(TAG, "mCameraListManager is null");
            return null;
        }
        return this.cameraListManager.queryCameraListNoNextNodes(startId, endId);
    }

    public String queryCameraInfo(String userNum) {
        if (null == cameraListManager) {
            MyLog.i(TAG, "mCameraListManager is null");
            return null;
        }
        return this.cameraListManager.queryCameraInfo(userNum);
    }

    public String queryCameraName(String userNum) {
        if (null == cameraListManager) {
            MyLog.i(TAG, "mCameraListManager is null");
            return null;
        }
        return this.cameraListManager.queryCameraName(userNum);
    }

    public String searchCamerasList(String conditionValue, int requestID, int requestnum) {
        if (null == cameraListManager) {
            MyLog.i(TAG, "mCameraListManager is null");
            return null;
        }
        return this.cameraListManager.searchCamerasList(conditionValue, requestID, requestnum);
    }

    public CameraInfoReport getsearchedCamerasList() {
        if (null == cameraListManager) {
            MyLog.i(TAG, "mCameraListManager is null");
            return null;
        }
        return this.cameraListManager.getsearchedCamerasList();
    }

    /**
     * The upload delegates return false or null, or do nothing, while the upload manager is
     * absent, that is before createDB or after clearDB.
     */
    public boolean deleteUploadRecordByTaskID(String taskID) {
        if (videoUploadManager != null) {
            return this.videoUploadManager.deleteUploadRecordByTaskID(taskID);
        } else {
            MyLog.i(TAG, "mVideoUploadManager is null");
            return false;
        }
    }

    public boolean cancelUploadRecordByTaskID(String TaskID) {
        if (videoUploadManager != null) {
            return this.videoUploadManager.cancelUploadRecordByTaskID(TaskID);
        } else {
            MyLog.i(TAG, "mVideoUploadManager is null");
            return false;
        }
    }

    public boolean deleteUploadRecordByTaskID(List<String> taskIDs) {
        if (videoUploadManager != null) {
            return this.videoUploadManager.deleteUploadRecordByTaskID(taskIDs);
        } else {
            MyLog.i(TAG, "mVideoUploadManager is null");
            return false;
        }
    }

    public List<Bundle> queryUploadRecordByStatus(int status) {
        if (videoUploadManager != null) {
            return this.videoUploadManager.queryUploadRecordByStatus(status);
        } else {
            MyLog.i(TAG, "mVideoUploadManager is null");
            return null;
        }
    }

    public String uploadVideoFile(String filepath, byte[] bs) {
        if (videoUploadManager != null) {
            return this.videoUploadManager.uploadVideoFile(filepath, bs);
        } else {
            MyLog.i(TAG, "mVideoUploadManager is null");
            return null;
        }
    }

    public void refreshVideoUploadProgress() {
        if (videoUploadManager != null) {
            this.videoUploadManager.refreshVideoUploadProgress();
        } else {
            MyLog.i(TAG, "mVideoUploadManager is null");
            return;
        }
    }

    public boolean isSipAvailable() {
        return sipProxy.isSipServiceAvailable();
    }

    /**
     * Denies only when the profile's value for types 1, 2 or 3 equals "0", ignoring case. A
     * missing key defaults to "1", and any other type is allowed.
     */
    public boolean checkVideoPermission(int videoType) {
        /*
         * If eappVersion is smaller than 4.0, or the user profile is not
         * available, the permission is granted. Otherwise only the permission
         * field is judged.
         */
        MyLog.i(TAG, "checkVideoPermission videoEngine type:" + videoType);

        VersionUtil.ProductVersion eappVersion = VersionUtil.getEAppVersion();
        if (eappVersion == null) {
            MyLog.i(TAG, "eappVersion is null !");
            return true;
        }
        if (eappVersion.compareVersion(400) < 0) {

            MyLog.i(TAG, "eappVersion is small than 4.0 !");
            return true;
        }
        SMManager sm = SMManager.getDefaultManager();
        if (null == sm) {
            MyLog.i(TAG, "checkVideoTypePermission SMManager is null");
            return true;
        }
        Bundle bundle = sm.getUserProfile();
        if (null == bundle) {
            MyLog.i(TAG, "checkVideoTypePermission getUserProfile is null");
            return true;
        }
        if (1 == videoType) {
            String permission = bundle.getString("P2PVideoAuthor", "1");
            MyLog.i(TAG, "checkVideoTypePermission VIDEO_CALL permission :" + permission);
            if (permission.equalsIgnoreCase(null) || permission.equalsIgnoreCase("0")) {
                return false;
            }
        } else if (2 == videoType) {
            MyLog.i(TAG, "checkVideoTypePermission video monitor permission");
            String permission = bundle.getString("VideoMonitorAuthor", "1");
            MyLog.i(TAG, "checkVideoTypePermission VIDEO_MONITOR permission :" + permission);

            if (permission.equalsIgnoreCase(null) || permission.equalsIgnoreCase("0")) {
                return false;
            }
        } else if (3 == videoType) {
            MyLog.i(TAG, "checkVideoTypePermission video upload permission");
            String permission = bundle.getString("VideoUploadAuthor", "1");
            MyLog.i(TAG, "checkVideoTypePermission VIDEO_UPLOAD permission :" + permission);

            if (permission.equalsIgnoreCase(null) || permission.equalsIgnoreCase("0")) {
                return false;
            }
        }
        return true;
    }

    /**
     * Same permission rule as checkVideoPermission for types 4 and 10. Both types read the same
     * AudioP2PAuth key, so they are granted or denied together.
     */
    public boolean checkAudioCallPermission(int callType) {
        MyLog.i(TAG, "checkAudioCallPermission videoEngine type:" + callType);

        VersionUtil.ProductVersion eappVersion = VersionUtil.getEAppVersion();
        if (eappVersion == null) {
            MyLog.i(TAG, "eappVersion is null !");
            return true;
        }
        if (eappVersion.compareVersion(400) < 0) {

            MyLog.i(TAG, "eappVersion is small than 4.0 !");
            return true;
        }
        SMManager sm = SMManager.getDefaultManager();
        if (null == sm) {
            MyLog.i(TAG, "checkAudioCallPermission SMManager is null");
            return true;
        }
        Bundle bundle = sm.getUserProfile();
        if (null == bundle) {
            MyLog.i(TAG, "checkAudioCallPermission getUserProfile is null");
            return true;
        }
        if (4 == callType) {
            String permission = bundle.getString("AudioP2PAuth",
                    "1");
            MyLog.i(TAG, "checkAudioCallPermission AUDIO_CALL permission :" + permission);

            if (permission.equalsIgnoreCase(null) || permission.equalsIgnoreCase("0")) {
                return false;
            }
        } else if (10 == callType) {
            String permission = bundle.getString("AudioP2PAuth",
                    "1");
            MyLog.i(TAG, "checkAudioCallPermission HALF_DUPLEX_CALL permission :" + permission);

            if (permission.equalsIgnoreCase(null) || permission.equalsIgnoreCase("0")) {
                return false;
            }
        }

        return true;
    }

    /**
     * Unlike the other checks, this one denies when the version, SM manager or profile is missing.
     * Versions below 500 are allowed. Types 1 and 2 both need RecorderConnectionAuthor to equal
     * "1", ignoring case. Any other type is denied.
     */
    public boolean checkExtraDevicePermission(int videoType) {
        MyLog.i(TAG, "checkExtraDevicePermission videoEngine type:" + videoType);
        VersionUtil.ProductVersion eappVersion = VersionUtil.getEAppVersion();
        if (eappVersion == null) {

            MyLog.i(TAG, "eappVersion is null !");
            return false;
        }
        if (eappVersion.compareVersion(500) < 0) {

            MyLog.i(TAG, "eappVersion is small  than 5.0 !, return true");
            return true;
        }
        SMManager sm = SMManager.getDefaultManager();
        if (null == sm) {
            MyLog.i(TAG, "checkExtraDevicePermission SMManager is null");
            return false;
        }
        Bundle bundle = sm.getUserProfile();
        if (null == bundle) {
            MyLog.i(TAG, "checkExtraDevicePermission getUserProfile is null");
            return false;
        }

        if (1 == videoType) {
            String permission = bundle.getString("RecorderConnectionAuthor", "0");
            MyLog.i(TAG, "checkExtraDevicePermission USB_CAMERA permission :" + permission);
            if (permission.equalsIgnoreCase("1")) {
                return true;
            }
        } else if (2 == videoType) {
            String permission = bundle.getString("RecorderConnectionAuthor", "0");
            MyLog.i(TAG, "checkExtraDevicePermission WIFI_AMBA permission :" + permission);
            if (permission.equalsIgnoreCase("1")) {
                return true;
            }
        }
        return false;
    }

    public boolean isMCPTTMode() {
        return mcpttMode;
    }

    /**
     * Changes only the flag. Nothing is registered again and no crypto settings change.
     */
    public void setIsMCPTTMode(boolean isMCPTTMode) {
        MyLog.i(TAG, "setIsMCPTTMode mode:" + isMCPTTMode);
        mcpttMode = isMCPTTMode;
    }

    /**
     * Recomputes mcpttMode from the local solution mode. It is true only for "3GPPOnly". It also
     * opens the private preferences file through videoService, which must be set.
     */
    public void getIsMcPTTMode() {
        solutionPrefs = videoService.getSharedPreferences("solutionmodepreferences", Context.MODE_PRIVATE);
        String mLocalSolutionMode = getLocalSolutionMode();
        mcpttMode = false;
        if ("3GPPOnly".equals(mLocalSolutionMode)) {
            mcpttMode = true;
        }
        MyLog.i(TAG, "isMCPTTSolutionMode:" + mcpttMode);
    }

    /**
     * Enterprise terminals derive the mode from the radio solution type: 1 gives "3GPPOnly", while
     * 0, 2 and 3 give "BtruncOnly". Unknown types keep the default "BtruncOnly". Other terminals
     * read SOLUTION_MODE_TYPE_LOCAL from the preferences, falling back to "BtruncOnly".
     */
    private String getLocalSolutionMode() {
        String localSolutionMode = "BtruncOnly";

        if (TappAbility.isEnterpriseTerminal()) {

            int platformType = RadioModeManager.getInstance().getSolutionType();
            MyLog.i(TAG, "TDTerminal getLocalSolutionModeType platform Type:" + platformType);
            switch (platformType) {
                case 0:
                    localSolutionMode = "BtruncOnly";
                    break;
                case 1:
                    localSolutionMode = "3GPPOnly";
                    break;
                case 2:
                case 3:
                    localSolutionMode = "BtruncOnly";
                    break;
                default:
                    break;
            }
        } else if (solutionPrefs != null) {
            localSolutionMode = solutionPrefs.getString("SOLUTION_MODE_TYPE_LOCAL", "BtruncOnly");
        }
        MyLog.i(TAG, "getLocalSolutionModeType localSolutionMode:" + localSolutionMode);
        return localSolutionMode;
    }

    /**
     * Any stream already playing for the same index is stopped first, so each index has at most
     * one stream. isLoop true passes -1 to SoundPool, which loops until stopped, and false passes
     * 0, which plays once. An index that was never loaded yields sound id 0, and SoundPool returns
     * stream id 0 for it.
     */
    public void playRing(int index, boolean isLoop) // if need loop, set it to -1.
    {
        MyLog.i(TAG, "playRing:" + index + " isLoop:" + isLoop);

        stopRing(index);

        int streamId;
        synchronized (activeStreamIds) {
            if (isLoop) {
                streamId = soundPool.play(ringToneIds.get(index), 1.0f, 1.0f, 0, -1, 1.0f);
            } else {
                streamId = soundPool.play(ringToneIds.get(index), 1.0f, 1.0f, 0, 0, 1.0f);
            }
            activeStreamIds.put(index, streamId);
        }

        MyLog.i(TAG, "playRing streamId:" + streamId);
    }

    /**
     * SparseIntArray returns 0 for an index with no entry. Only positive stream ids are stopped
     * and removed, so stopping an idle index only logs.
     */
    public void stopRing(int index) {
        MyLog.i(TAG, "stopRing index:" + index);

        int streamId;
        synchronized (activeStreamIds) {
            streamId = activeStreamIds.get(index);
            if (streamId > 0) {
                soundPool.stop(streamId);
                activeStreamIds.delete(index);
            }
        }

        MyLog.i(TAG, "stopRing streamId:" + streamId);
    }

    /**
     * Loads three tones onto the notification stream: index 1 uses the "high_1_hifi" resource on
     * enterprise terminals and "high_1" elsewhere, 2 uses "low_1" and 3 uses "low_2". SoundPool
     * loads asynchronously, so a play issued before loading finishes can fail and return stream id
     * 0.
     */
    private void loadRingTones() {
        MyLog.i(TAG, "loadRingTone");
        if (soundPool == null) {
            soundPool = new SoundPool(typeThree, AudioManager.STREAM_NOTIFICATION, 0);
        }

        if (ringToneIds == null) {
            ringToneIds = new SparseIntArray();
            int resId;
            if (TappAbility.isEnterpriseTerminal()) {
                resId = ResourceUtil.getRawId(videoService, "high_1_hifi");
            } else {
                resId = ResourceUtil.getRawId(videoService, "high_1");
            }
            ringToneIds.put(1, soundPool.load(videoService, resId, 1));
            resId = ResourceUtil.getRawId(videoService, "low_1");
            ringToneIds.put(2, soundPool.load(videoService, resId, 1));
            resId = ResourceUtil.getRawId(videoService, "low_2");
            ringToneIds.put(3, soundPool.load(videoService, resId, 1));
        }

        if (activeStreamIds == null) {
            activeStreamIds = new SparseIntArray();
        }
    }

    /**
     * Releasing the SoundPool ends all its streams, after which both id maps are cleared and
     * dropped.
     */
    private void releaseRingTones() {
        MyLog.i(TAG, "releaseRingTone");

        if (soundPool != null) {
            soundPool.release();
            soundPool = null;
        }

        if (ringToneIds != null) {
            ringToneIds.clear();
            ringToneIds = null;
        }

        if (activeStreamIds != null) {
            activeStreamIds.clear();
            activeStreamIds = null;
        }
    }

    /**
     * Set true when a type 10 dial or press starts and false on release or half-duplex hangup. The
     * UI messages read it through getIsPttKEYDown.
     */
    private void setPttKeyDown(boolean isDown) {
        mIsPttKeyDown = isDown;
    }

    public boolean getIsPttKEYDown() {
        return mIsPttKeyDown;
    }

    /*
     * Updates the notification icons of all current sessions.
     */
    public void updateNotificationWhenLocalChanged() {
        if (null == this.sessionManager) {

            MyLog.e(TAG, "VideoEngine------updateNotificationWhenLocalChanged mSessionMgr is null");
            return;
        }
        // Returns early when no session exists. A sid whose Session has vanished is skipped and
        // the remaining sids are still updated.
        int sessionNum = this.sessionManager.getCurSessionNum();

        MyLog.i(TAG, "VideoEngine------updateNotificationWhenLocalChanged sessionNum: " + sessionNum);
        if (sessionNum > 0) {
            int[] sidArray = this.sessionManager.getCurrentAllSid();
            if (null == sidArray) {
                MyLog.e(TAG,
                        "VideoEngine------updateNotificationWhenLocalChanged mSessionMgr.getCurrentAllSid() is null");
                return;
            }
            for (int i = 0; i < sidArray.length; i++) {
                int sid = sidArray[i];
                Session session = this.sessionManager.getBySid(sid);
                if (null == session) {

                    MyLog.i(TAG,
                            "VideoEngine------updateNotificationWhenLocalChanged unknown error,session is null");
                    continue;
                }
                session.updateNotification();
            }
        } else {
            MyLog.i(TAG, "VideoEngine------updateNotificationWhenLocalChanged no session exists,return");
            return;
        }
    }

    /**
     * Broadcasts emergency state 1 with needToSendEMGSMS false. voipNotifyEmgStatusEnd sends state
     * 0 the same way. Both static methods need videoService to be set.
     */
    public static void voipNotifyEmgStatusStart() {
        MyLog.i(TAG, "voipNotifyEmgStatusStart");
        Intent infoIntent = new Intent("lte.trunk.action.TMO_EMERGENCY_STATE_CHANGED");
        infoIntent.putExtra("stat", 1);
        infoIntent.putExtra("needToSendEMGSMS", false);
        videoService.sendBroadcast(infoIntent, "lte.trunk.permission.SEND_TAPP_BROADCAST");
    }

    public static void voipNotifyEmgStatusEnd() {
        MyLog.i(TAG, "voipNotifyEmgStatusEnd");
        Intent infoIntent = new Intent("lte.trunk.action.TMO_EMERGENCY_STATE_CHANGED");
        infoIntent.putExtra("stat", 0);
        infoIntent.putExtra("needToSendEMGSMS", false);
        videoService.sendBroadcast(infoIntent, "lte.trunk.permission.SEND_TAPP_BROADCAST");
    }

    /**
     * Takes effect only outside MCPTT mode on versions greater than 531, where isSrtpEncryptEnable
     * reads this flag.
     */
    public void setSupportSrtp(boolean isSupport) {
        supportSrtp = isSupport;
    }

    private boolean isSupportSrtp() {
        return supportSrtp;
    }

    public void queryCloudName(String callNumber, int sid) {
        MyLog.i(TAG, "VideoEngine------queryCloudName userNum: " + Utils.toSafeText(callNumber) + ",callId: " + sid);
        cloudNameQueryManager.queryCloudName(callNumber, sid);
    }

    /**
     * @param callNumber
     * @param callSid
     * @return String
     */
    public String queryNameForHialHalfDuplex(String callNumber, int callSid) {
        MyLog.i(TAG, "-------queryNameForHialHalfDuplex callNumber: " + Utils.toSafeText(callNumber) + ", callSid: " + callSid);

        String name = new Contact().queryContactNameFormPhoneNUM(callNumber, true);
        if (!TextUtils.isEmpty(name)) {
            MyLog.i(TAG, "------queryNameForHialHalfDuplex callNumber: " + Utils.toSafeText(callNumber)
                    + ", name: " + Utils.toSafeText(name));
        } else {
            cloudNameQueryManager.queryCloudName(callNumber, callSid);
        }
        return name;
    }

    /**
     * @param userNumber
     * @param userName
     * @param userDN
     * @param mobilePhone
     * @param fixedNumber
     * @param callSid
     * @return
     */
    public boolean queryCloudNameSuccess(String userNumber, String userName, String userDN,
            String mobilePhone, String fixedNumber, int callSid) {
        MyLog.i(TAG, "VideoEngine------queryCloudNameSuccess userName: " + Utils.toSafeText(userName)
                + " , userDN:" + Utils.toSafeText(userDN) + " , mobilePhone:" + Utils.toSafeText(mobilePhone)
                + " , fixedNumber:" + Utils.toSafeText(fixedNumber)
                + ",callSid: " + callSid);

        Bundle b = new Bundle();

        b.putString("userName", userName);
        b.putString("userNumber", userNumber);
        b.putInt("callSid", callSid);

        VideoCallMessage msg = new VideoCallMessage(33,
                "QUERY_CLOUD_NAME_SUCCESS",
                b);

        sendMsg2UI(msg);

        int[] temp_allSid = this.sessionManager.getCurrentAllSid();
        if (null != temp_allSid && temp_allSid.length != 0) {
            // The loop variable named sid is an array index; the actual sid is the element at that
            // index.
            for (int sid = 0; sid < temp_allSid.length; sid++) {
                Session session = this.sessionManager.getBySid(temp_allSid[sid]);
                if (null == session) {
                    MyLog.e(TAG, "VideoEngine------" + "queryCloudNameSucces:" + callSid + " error, will do nothing");
                    continue;
                } else if (session.mCallInfo.remoteNum.equals(userNumber)) {
                    session.updatemCloudName(userName, userDN, mobilePhone, fixedNumber);
                    if (session.mCallInfo.videoType == 10) {
                        session.updateHalfDuplexRemoteName(userName);
                        updateHalfDuplexCloudNameUi(userName);
                    }
                }
            }
        } else {
            MyLog.e(TAG, "queryCloudNameSuccess , but there is no available sid");
            return false;
        }
        return true;
    }

    public boolean isBluetoothConnected() {
        boolean tmpStatus = this.sessionManager.isBluetoothConnected();
        MyLog.i(TAG, "VideoEngine------isBluetoothConnected bluetoothConnected: " + tmpStatus);
        return tmpStatus;
    }

    public boolean isHeadsetConnected() {
        boolean tmpStatus = this.sessionManager.isHeadsetConnected();
        MyLog.i(TAG, "VideoEngine------isHeadsetConnected headsetConnected: " + tmpStatus);
        return tmpStatus;
    }

    public void updateCameraCapability() {
        CapabilityManagerImpl.getDefault().updateCameraCapability();
    }

    /*
     * Matches the camera format of the session and stores it in the session.
     */
    public String matchCameraFormat(int sid) {
        // An empty match result is returned but not stored, so the session keeps its previous
        // format.
        if (sipProxy != null) {
            Session session = this.sessionManager.getBySid(sid);
            if (null != session) {
                String ret = sipProxy.matchCameraFormat(session.mCallInfo);
                MyLog.i(TAG, "matchCameraFormat format : " + ret);
                if (!TextUtils.isEmpty(ret)) {
                    session.updateSessionFormat(ret);
                }
                return ret;
            } else {
                MyLog.i(TAG, "matchCameraFormat sessionObj is null");
                return null;
            }
        } else {
            MyLog.i(TAG, "matchCameraFormat mSipprox is null");
            return null;
        }
    }

    /**
     * Clears at most one of the two ids. A sid matching neither field is ignored.
     */
    public void releaseHalfDupORAmbCallID(int sid) {
        MyLog.i(TAG, "releaseHalfDupORAmbCallID sid:" + sid);
        if (sid == dialHalfDuplexId) {
            MyLog.i(TAG, "reset mDialHalfDuplexID , mDialHalfDuplexID:" + dialHalfDuplexId);
            dialHalfDuplexId = -1;
        } else if (sid == ambientCallId) {
            MyLog.i(TAG, "reset mAmbientCallID , mAmbientCallID:" + ambientCallId);
            ambientCallId = -1;
        }
    }

    public synchronized boolean isHalfDuplexIDInitial() {
        if (-1 == dialHalfDuplexId) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Acts only when the requested value differs from the cached one. The cache changes before any
     * session lookup, so the flag sticks even when no half-duplex call exists. If the recorded sid
     * no longer has a Session, that sid is freed and nothing is applied.
     */
    public void setHalfDuplexCallPlayerMute(boolean mute) {

        if (mute != halfDuplexPlayerMute) {
            MyLog.i(TAG, "old mute = " + halfDuplexPlayerMute + ", new mute = " + mute);
            halfDuplexPlayerMute = mute;
            if (!isHalfDuplexIDInitial()) {
                Session session = this.sessionManager.getBySid(dialHalfDuplexId);

                if (null == session) {
                    MyLog.e(TAG, "session is null , return");
                    sessionManager.freeSession(dialHalfDuplexId);
                    return;
                }
                MyLog.i(TAG, "session.mCallInfo.videoType[10:HALF_DUPLEX_CALL]  = "
                        + session.mCallInfo.videoType);
                if (session.mCallInfo.videoType == 10) {
                    session.setHalfDuplexCallPlayerMute(halfDuplexPlayerMute);
                }
            }
        }
    }

    public boolean getIsHalfDuplexCallPlayerMute() {
        MyLog.i(TAG, "----getIsHalfDuplexCallPlayerMute , mIsHalfDuplexCallPlayerMute" + halfDuplexPlayerMute);
        return halfDuplexPlayerMute;
    }

    /**
     * Queries media manager 0 for codec support by call type, direction and format name.
     */
    public boolean getCodecCapabilityByFormat(int callType, boolean isEncoder, String format) {
        MyLog.i(TAG, "getSupportH265");
        MediaManager mediaManager = MediaManager.getMediaManager(0);

        return mediaManager.getCodecCapabilityByFormat(callType, isEncoder, format);
    }

    /**
     * Only a true value acts: it sends the H.265 ability key to SIP with value 0. Passing false
     * sends nothing.
     */
    public void setIsSupportH265(boolean setSupport) {
        MyLog.i(TAG, "setSupport : " + setSupport + ", mSipprox : " + sipProxy);

        if ((sipProxy != null) && setSupport) {
            Bundle b = new Bundle();
            b.putInt("VIDEO_H265_ABILITY_KEY", 0);
            sipProxy.onSetAbility(b);
        }
    }

    /**
     * Builds a new proxy and asks it twice, once for the log and once for the return value.
     */
    public boolean isMediaAvailable() {
        MediaServiceProxy service = new MediaServiceProxy(RuntimeEnv.appContext, null);
        MyLog.i(TAG, "media available : " + service.isServiceAvailable());
        return service.isServiceAvailable();
    }

    public void setIsSupportRRA(boolean supportFlag) {
        supportRra = supportFlag;
    }

    public boolean getIsSupportRRA() {
        return supportRra;
    }

    /**
     * add a collection of camera
     *
     * @param cameras
     * @return currently collected camera
     */

    public List<String> collectionCamera(List<String> cameras) {
        if (null == cameras || 0 == cameras.size()) {
            MyLog.e(TAG, "collection camera failed! cameras is null or size is 0.");
            return null;
        }
        if (null == cameraListManager) {
            MyLog.e(TAG, "collection camera failed! mCameraListManager is null");
            return null;
        }
        MyLog.i(TAG, "collectionCamera");
        return cameraListManager.addCollectionCamera(cameras);
    }

    public List<Bundle> requestQueryCollectionedCameras() {
        if (null == cameraListManager) {
            MyLog.e(TAG, "request query collectioned cameras failed! mCameraListManager is null");
            return null;
        }
        return cameraListManager.requestQueryCollectionedCameras();
    }

    /**
     * Same guards as collectionCamera.
     */
    public List<String> removeCollectedCameras(List<String> cameras) {
        if (null == cameras || 0 == cameras.size()) {
            MyLog.e(TAG, "remove collected camera failed! cameras is null or size is 0.");
            return null;
        }
        if (null == cameraListManager) {
            MyLog.e(TAG, "remove collected camera failed! mCameraListManager is null");
            return null;
        }

        return cameraListManager.removeCollectedCamera(cameras);
    }

    /**
     * Returns false for a null camera id or a missing manager.
     */
    public boolean getCollectionStatus(String camera) {
        if (null == camera) {
            MyLog.i(TAG, "the camera is null");
            return false;
        }
        if (null == cameraListManager) {
            MyLog.e(TAG, "get collection status failed! mCameraListManager is null");
            return false;
        }
        return cameraListManager.getCollectionStatus(camera);
    }

    /**
     * get collection cameras size
     *
     * @return the size of collection cameras
     */
    public int getCollectionCount() {
        // Returns 0 while no camera list manager exists.
        if (null == cameraListManager) {
            MyLog.i(TAG, "the mCameraListManager is null");
            return 0;
        }
        return cameraListManager.getCollectionCount();
    }

    /**
     * The requested format is stored on the session before the SIP request, so
     * onCallRecorderFormatChangeAccepted can read it when the peer agrees.
     */
    public boolean rraAbilityRequest(int sid, String format) {
        MyLog.i(TAG, "rraAbilityRequest \uff0c sid:" + sid + " , format:" + format);
        Session session = this.sessionManager.getBySid(sid);
        if (session == null) {
            MyLog.e(TAG, "error , session Object is null");
            return false;
        }
        session.mCallInfo.secondary_recorder_format = format;
        return sipProxy.rraAbilityRequest(session.mCallInfo.callId, format);
    }

    /**
     * On success the emergency flag is set on the session's CallInfo before the session is told. A
     * failed result only logs.
     */
    public void requestUpGradeToEmergencyResult(String callId, boolean isSuccess) {
        MyLog.i(TAG, "requestUpGradeToEmergencyResult , result:" + isSuccess);
        Session session = this.sessionManager.getByCallId(callId);
        if (null == session) {
            MyLog.e(TAG, "VideoEngine------requestUpGradeToEmergencyResult:" + Utils.toSafeText(callId)
                    + " error, will do nothing");
            return;
        }
        if (isSuccess) {
            session.getCallInfo().setEmergency(1);
            session.sendRequestUpGradeToEmergencySuccessMsg();
        } else {
            MyLog.i(TAG, "requestUpGradeToEmergencyResult , result is false , return");
        }
    }

    /**
     * Marks the call as emergency and posts the upgrade to the session. An unknown call id or a
     * missing CallInfo stops the method before any change.
     */
    public void upGradeToEmergency(String callId) {
        MyLog.i(TAG, "upGradeToEmergency , callId:" + Utils.toSafeText(callId));
        Session session = this.sessionManager.getByCallId(callId);
        if (null == session) {
            MyLog.e(TAG, "VideoEngine------upGradeToEmergency:" + Utils.toSafeText(callId)
                    + " error, will do nothing");
            return;
        }

        CallInfo ci = session.mCallInfo;
        if (ci == null) {
            MyLog.e(TAG, "VideoEngine------upGradeToEmergency:" + Utils.toSafeText(callId)
                    + " error, will do nothing");
            return;
        }
        ci.setEmergency(1);
        MyLog.e(TAG, "VideoEngine------upGradeToEmergency privacyId = "
                + Utils.toSafeText(ci.privacyId) + ",remoteNumReal = " + Utils.toSafeText(ci.getRemoteNumReal())
                + ",sid = " + ci.sid);
        session.sendUpGradeToEmergencyMsg();
    }

    /**
     * Stores the flag on the session. getIsDealingWithEmergencyCallUpgrade returns false for
     * unknown call ids.
     */
    public void setIsDealingWithEmergencyCallUpgrade(String callId, boolean isDealing) {
        MyLog.i(TAG, "setIsDealingWithEmergencyCallUpgrade , callId:" + Utils.toSafeText(callId)
                + ",result:" + isDealing);
        Session session = this.sessionManager.getByCallId(callId);
        if (null == session) {
            MyLog.e(TAG, "VideoEngine------upGradeToEmergency:" + Utils.toSafeText(callId)
                    + " error, will do nothing");
            return;
        }
        session.setIsDealingWithEmergencyCallUpgrade(isDealing);
    }

    public boolean getIsDealingWithEmergencyCallUpgrade(String callId) {
        MyLog.i(TAG, "----getIsDealingWithEmergencyCallUpgrade , callId:" + Utils.toSafeText(callId));
        Session session = this.sessionManager.getByCallId(callId);
        if (null == session) {
            MyLog.e(TAG, "VideoEngine------getIsDealingWithEmergencyCallUpgrade , callId invalid"
                    + Utils.toSafeText(callId) + " error, will do nothing");
            return false;
        }
        return session.getIsDealingWithEmergencyCallUpgrade();
    }

    /**
     * Gates the half-duplex UI updates. Skipped state changes still reach newHalfDuplexCallState
     * in updateHalfDuplexUi.
     */
    public void setClosedState(boolean isClosed) {
        MyLog.i(TAG, "isClosed = " + isClosed);
        this.closedState = isClosed;
    }

    /**
     * Empty inputs are ignored. Every session whose remote number equals userNum gets the new
     * cloud name.
     */
    public void refreshNameToSession(String userNum, String name) {
        if (TextUtils.isEmpty(userNum) || TextUtils.isEmpty(name)) {
            MyLog.i(TAG, "refreshNameToSession number or name error");
            return;
        }
        int[] temp_allSids = sessionManager.getCurrentAllSid();
        if (null != temp_allSids && temp_allSids.length != 0) {
            for (int sid = 0; sid < temp_allSids.length; sid++) {
                Session session = this.sessionManager.getBySid(temp_allSids[sid]);
                if (null == session) {
                    MyLog.e(TAG,
                            "refreshNameToSession allSids[sid]: " + temp_allSids[sid] + " error, will do nothing");
                } else {
                    if (session.mCallInfo != null && userNum.equals(session.mCallInfo.remoteNum)) {
                        session.refreshCloudName(name);
                    }
                }
            }
        } else {
            MyLog.e(TAG, "refreshNameToSession, but there is no available sid");
        }
    }

    /**
     * True only when the eApp version compares at or above 500. An unknown version gives false.
     */
    public boolean isEappVersionThan50() {
        VersionUtil.ProductVersion eappVersion = VersionUtil.getEAppVersion();
        if (eappVersion == null) {

            MyLog.i(TAG, "isEappVersionThan50 eappVersion is null !");
            return false;
        }
        if (eappVersion.compareVersion(500) >= 0) {
            MyLog.i(TAG, "isEappVersionThan50 eappVersion is than 5.0, return true");
            return true;
        }
        return false;
    }

    /**
     * True only when the media service lists camera id 1.
     */
    public boolean isHasFrontCamera() {
        MediaServiceProxy service = new MediaServiceProxy(RuntimeEnv.appContext, null);
        IProxyCamera proxyCamera = service.getProxyCamera();
        List<Integer> cameraIds = proxyCamera.getAllCameras();
        if (cameraIds != null && cameraIds.contains(Integer.valueOf(1))) {
            MyLog.i(TAG, "Has REAR CAMERA");
            return true;
        }
        return false;
    }

    /**
     * Adds the background-receiver flag only on API 26 and above. The target package depends on
     * SmeInfo.isWorkInWitenLte; otherwise this app's own package is used. The remote number
     * becomes a tel: URI in the intent data.
     */
    private void sendCallBroadcast(String remoteNumber) {
        Intent intent = new Intent("lte.trunk.action.CALL");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            //for API26
            intent.addFlags(FLAG_RECEIVER_INCLUDE_BACKGROUND);
        }
        final String callPackageName;
        if (SmeInfo.isWorkInWitenLte()) {
            callPackageName = "lte.trunk.terminal.tmophone";
        } else {
            callPackageName = RuntimeEnv.appContext.getPackageName();
        }
        intent.setPackage(callPackageName);
        intent.setData(Uri.parse("tel:" + remoteNumber));
        videoService.sendBroadcast(intent, "lte.trunk.permission.CALL");
        MyLog.i(TAG, "send Broadcast success--------");
    }

    /**
     * The session is freed first. The held Session reference still gives access to its CallInfo,
     * so a type 1 call released with reason 413 can then be redialed as a regular call to the same
     * number.
     */
    public void releaseSessionByUI(int sid, int reason) {
        MyLog.i(TAG, "releaseSessionByUI sid: " + sid + ", reason: " + reason);
        Session session = this.sessionManager.getBySid(sid);
        if (session == null) {
            MyLog.e(TAG, "releaseSessionByUI sessionObj error, will do nothing");
            return;
        }
        sessionManager.freeSession(sid);
        int callType = session.mCallInfo.videoType;
        String remoteNumber = session.mCallInfo.remoteNum;
        if (callType == 1 && reason == 413) {
            sendCallBroadcast(remoteNumber);
        }
    }

    /**
     * Messages 47, 48 and 50 tell the UI about encryption changes. 47 carries the CallInfo, 48
     * carries nothing and 50 carries a Bundle.
     */
    public void sendEncryptToNormalCall(CallInfo info) {
        VideoCallMessage msg = new VideoCallMessage(47,
                "encrypt_to_normal",
                info);
        sendMsg2UI(msg);
    }

    public void sendEncryptEndDuplexCall() {
        VideoCallMessage msg = new VideoCallMessage(48,
                "encrypt_end_duplex_call", null);
        sendMsg2UI(msg);
    }

    public void sendEncryptModeChanged(Bundle b) {
        VideoCallMessage msg = new VideoCallMessage(50,
                "change_call_to_encrypt_or_normal",
                b);
        sendMsg2UI(msg);
    }

    /**
     * Types 1 to 4, 10 and 11 support SRTP. Type 9 supports it only outside MCPTT mode. All other
     * types do not.
     */
    public boolean isCallTypeSupportSrtpEncrypt(int videoType) {
        boolean isSupportEncrypt = false;

        switch (videoType) {
            case 1:
            case 2:
            case 3:
            case 4:
                isSupportEncrypt = true;
                break;

            case 9:
                isSupportEncrypt = !isMCPTTMode();
                break;

            case 10:
            case 11:
                isSupportEncrypt = true;
                break;

            default:
                break;
        }
        return isSupportEncrypt;
    }

    /**
     * Mode value 1 means encrypted; any other value means plain. isKdcEncryptMode below follows
     * the same rule.
     */
    public boolean isSrtpEncryptMode(int srtpEncryptMode) {
        return srtpEncryptMode == 1;
    }

    /**
     * KDC encryption applies only to types 4 and 10.
     */
    public boolean isCallTypeSupportKdcEncrypt(int videoType) {
        return videoType == 10 || videoType == 4;
    }

    public boolean isKdcEncryptMode(int kdcEncryptMode) {
        return kdcEncryptMode == 1;
    }

    /**
     * encryptMode 1 checks KDC: another ACCEPTED session of the same type with KDC mode 1.
     * encryptMode 2 checks SRTP through isSameSrtpSession. For example, a new type 10 call while
     * another type 10 KDC call is ACCEPTED returns true, so videoCall does not clear the shared
     * crypto state.
     */
    public boolean existSameCryptoSession(int currentCallType, int currentSid, int encryptMode) {
        int[] sidArray = sessionManager.getCurrentAllSid();
        if (null != sidArray && sidArray.length != 0) {
            int currentEngineId = getEngineIdByCallType(currentCallType);
            for (int sid = 0; sid < sidArray.length; sid++) {
                Session session = sessionManager.getBySid(sidArray[sid]);
                if (null == session) {
                    MyLog.i(TAG, "existSameCryptoSession allSids[sid]: " + sidArray[sid]
                            + " error, will do nothing");
                    continue;
                }

                CallInfo tempCallInfo = session.mCallInfo;
                if (tempCallInfo == null) {
                    MyLog.i(TAG, "existSameCryptoSession tempCallInfo is null");
                    continue;
                }
                int tempEngineId = getEngineIdByCallType(tempCallInfo.getVideoType());
                switch (encryptMode) {
                    case 1:
                        if (tempCallInfo.getVideoType() == currentCallType
                                && tempCallInfo.getKdcEncryptCallMode() == 1
                                && tempCallInfo.sid != currentSid
                                && session.getState() == Session.State.ACCEPTED) {
                            MyLog.i(TAG, "there is same kdc encryption session sid: " + tempCallInfo.sid
                                    + ", currentSid: " + currentSid + ", state: " + session.getState());
                            return true;
                        }
                        break;
                    case 2:
                        if (isSameSrtpSession(currentCallType, currentSid, tempCallInfo, session.getState())) {
                            MyLog.i(TAG, "there is same srtp encryption session sid: " + tempCallInfo.sid
                                    + ", currentSid: " + currentSid + ", state: " + session.getState()
                                    + ", tempEngineId: " + tempEngineId + ", currentEngineId: "
                                    + currentEngineId);
                            return true;
                        }
                        break;
                    default:
                        break;
                }
            }
        } else {
            MyLog.e(TAG, "existSameCryptoSession, but there is no available sid");
        }
        return false;
    }

    /**
     * Audio types must match exactly. Non-audio types compare engine ids, and every non-audio type
     * maps to 0, so an accepted SRTP call of type 1 counts as the same session for a new type 2
     * call.
     */
    private boolean isSameSrtpSession(int currentCallTye, int currentSid, CallInfo tempCallInfo,
            Session.State tempState) {
        if (isAudioCallType(currentCallTye)) {
            if (tempCallInfo.getVideoType() == currentCallTye
                    && tempCallInfo.getSrtpEncryptCallMode() == 1
                    && tempCallInfo.sid != currentSid
                    && tempState == Session.State.ACCEPTED) {
                return true;
            }
        } else {
            int currentEngineId = getEngineIdByCallType(currentCallTye);
            int tempEngineId = getEngineIdByCallType(tempCallInfo.getVideoType());
            if (tempEngineId == currentEngineId
                    && tempCallInfo.getSrtpEncryptCallMode() == 1
                    && tempCallInfo.sid != currentSid
                    && tempState == Session.State.ACCEPTED) {
                return true;
            }
        }
        return false;
    }

    /**
     * On MCPTT versions greater than 531 the stored data-manager switch decides. Otherwise the
     * in-memory supportSrtp flag decides.
     */
    public boolean isSrtpEncryptEnable() {
        if (isMCPTTModeVersionThan531()) {
            return VideoDataManagerAdapter.isSrtpEncryptEnable();
        } else {
            return isSupportSrtp();
        }
    }

    /**
     * Requires both MCPTT mode and a version greater than 531. Most SRTP switching and restart
     * logic depends on this.
     */
    public boolean isMCPTTModeVersionThan531() {
        return isMCPTTMode() && VersionInfo.greaterThanFixedVersion(531);
    }

    /**
     * Types 4, 10 and 11 count as audio. This choice decides engine ids, which crypto info is
     * checked, and whether video crypto info is set.
     */
    public boolean isAudioCallType(int callType) {
        boolean isAudioCall = false;
        switch (callType) {
            case 4:
            case 10:
            case 11:
                isAudioCall = true;
                break;
            default:
                break;
        }
        return isAudioCall;
    }

    /**
     * Crypto engine id: -10000 for audio types and 0 for all others. videoCall and onCallIncoming
     * pass the same -10000 literal to setEncryptSwitch.
     */
    public int getEngineIdByCallType(int callType) {
        int engineId = 0;
        if (isAudioCallType(callType)) {
            engineId = -10000;
        }
        return engineId;
    }

    /**
     * Acts only on SRTP mode 1. On MCPTT versions greater than 531 a fresh local suite and key
     * info are requested. Otherwise the remote values are mirrored. Video crypto info is filled
     * only for non-audio types.
     */
    private void backfillCryptoInfo(CallInfo callInfo) {
        if (1 == callInfo.getSrtpEncryptCallMode()) {
            if (isMCPTTMode() && VersionInfo.greaterThanFixedVersion(531)) {
                int videoType = callInfo.getVideoType();
                int engineId = getEngineIdByCallType(videoType);
                String localCryptoSuite = CryptoOperation.requestLocalCryptoSuite();
                String localCryptoInfo = CryptoOperation.requestCryptoInfo(
                        engineId, videoType, localCryptoSuite);

                callInfo.setLocalCryptoSuite(localCryptoSuite);
                callInfo.setLocalAudioCryptoInfo(localCryptoInfo);
                if (!isAudioCallType(callInfo.getVideoType())) {
                    callInfo.setLocalVideoCryptoInfo(localCryptoInfo);
                }
            } else {
                callInfo.setLocalCryptoSuite(callInfo.getRemoteCryptoSuite());
                callInfo.setLocalAudioCryptoInfo(callInfo.getRemoteAudioCryptoInfo());
                if (!isAudioCallType(callInfo.getVideoType())) {
                    callInfo.setLocalVideoCryptoInfo(callInfo.getRemoteVideoCryptoInfo());
                }
            }

            MyLog.i(TAG, "acceptBackfillCryptoInfo localCryptoSuite: "
                    + Utils.toSafeText(callInfo.getLocalCryptoSuite())
                    + ",localAudioCryptoInfo: " + Utils.toSafeText(callInfo.getLocalAudioCryptoInfo())
                    + ",localVideoCryptoInfo: " + Utils.toSafeText(callInfo.getLocalVideoCryptoInfo())
                    + ",remoteAudioCryptoInfo: " + Utils.toSafeText(callInfo.getRemoteAudioCryptoInfo())
                    + ",remoteVideoCryptoInfo: " + Utils.toSafeText(callInfo.getRemoteVideoCryptoInfo()));
        }
    }

    /**
     * Applies only to type 10. The call's SRTP mode copies the current switch from
     * isSrtpEncryptEnable.
     */
    private void configureSrtpEncryptMode(CallInfo callInfo) {
        if (callInfo == null) {
            return;
        }
        if (10 != callInfo.getVideoType()) {
            return;
        }

        if (isSrtpEncryptEnable()) {
            callInfo.setSrtpEncryptCallMode(1);
        } else {
            callInfo.setSrtpEncryptCallMode(0);
        }
    }

    /**
     * Applies only to type 10. KDC mode becomes 1 when the crypto layer supports encrypted call
     * invites and 0 otherwise.
     */
    private void configureKdcEncryptMode(CallInfo callInfo) {
        if (callInfo == null) {
            return;
        }
        if (10 != callInfo.getVideoType()) {
            return;
        }
        if (CryptoOperation.isSupportCryptoCallInvite()) {
            callInfo.setKdcEncryptCallMode(1);
        } else {
            callInfo.setKdcEncryptCallMode(0);
        }
    }

    /**
     * Requests a local suite for SRTP-capable types in SRTP mode. If the engine cannot handle that
     * suite, the call falls back to mode 0 and is placed without SRTP. Otherwise audio key info is
     * requested, and non-audio types reuse it as video key info.
     */
    private void configureDialSrtpInfo(CallInfo callInfo) {
        if (callInfo == null) {
            return;
        }
        int videoType = callInfo.getVideoType();
        if (isCallTypeSupportSrtpEncrypt(videoType) && isSrtpEncryptMode(callInfo.getSrtpEncryptCallMode())) {
            String cryptoSuite = CryptoOperation.requestLocalCryptoSuite();
            callInfo.setLocalCryptoSuite(cryptoSuite);
            int engineId = getEngineIdByCallType(callInfo.getVideoType());
            boolean isSupport = CryptoOperation.isSupportCryptoSuite(engineId, callInfo.getVideoType(),
                    cryptoSuite);
            if (isSupport) {
                String cryptoInfo = CryptoOperation.requestCryptoInfo(
                        engineId, callInfo.getVideoType(), cryptoSuite);
                callInfo.setLocalAudioCryptoInfo(cryptoInfo);
                if (!isAudioCallType(callInfo.getVideoType())) {
                    callInfo.setLocalVideoCryptoInfo(callInfo.getLocalAudioCryptoInfo());
                }
            } else {
                MyLog.e(TAG, "addDialSrtpInfo, not support srtp encrypt call");
                callInfo.setSrtpEncryptCallMode(0);
            }
            MyLog.i(TAG, "addDialSrtpInfo srtpEncryptMode: " + callInfo.getSrtpEncryptCallMode()
                    + ", localCryptoSuite: " + Utils.toSafeText(callInfo.getLocalCryptoSuite())
                    + ", localAudioCryptoInfo: " + Utils.toSafeText(callInfo.getLocalAudioCryptoInfo())
                    + ", localVideoCryptoInfo: " + Utils.toSafeText(callInfo.getLocalVideoCryptoInfo()));
        }
    }

    /**
     * Returns true when no KDC request is needed or one was obtained, and false for null info or
     * an empty request. In the empty case the KDC mode is reset and the crypto session for the
     * type is cleared first.
     */
    private boolean prepareKdcCryptoRequest(CallInfo info) {
        if (null == info) {
            return false;
        }
        int videoType = info.getVideoType();
        String remoteNumber = info.getRemoteNum();

        if (isCallTypeSupportKdcEncrypt(videoType) && isKdcEncryptMode(info.getKdcEncryptCallMode())) {
            String cryptoRequest = CryptoOperation.getKdcCryptoRequest(1, videoType, remoteNumber);
            if (TextUtils.isEmpty(cryptoRequest)) {
                MyLog.i(TAG, "videoCall KdcCryptoRequest is empty");
                info.setKdcEncryptCallMode(0);
                CryptoOperation.clearPltCryptoSession(info.videoType);
                return false;
            } else {
                info.setKdcEncryptRequest(cryptoRequest);
            }
        }
        return true;
    }

    /**
     * restart the call with the other srtp mode when it was refused
     *
     * @param session         current session
     * @param curCallInfo     current callInfo
     * @param currentSipError the corresponding error code
     * @return whether need to restart call
     */
    private boolean restartCallWhenRefused(Session session, CallInfo curCallInfo, int currentSipError) {

        // Acts only on error 411 for an SRTP-capable type on MCPTT versions greater than 531. The
        // stored SRTP switch is flipped and the old SRTP info is cleared before the retry. A call
        // that was encrypted restarts in plain mode. A plain call is re-armed with a fresh local
        // suite and key info, with empty video info for audio types.
        if (null == session || null == curCallInfo) {
            MyLog.i(TAG, "restartCallWhenRefused pivotal parameters");
            return false;
        }

        boolean restartCall = false;
        int callType = curCallInfo.getVideoType();
        if (currentSipError == 411 && isCallTypeSupportSrtpEncrypt(callType)
                && isMCPTTModeVersionThan531()) {

            boolean currentSrtpMode = isSrtpEncryptMode(curCallInfo.getSrtpEncryptCallMode());
            curCallInfo.clearSrtpInfo();

            if (currentSrtpMode) {
                VideoDataManagerAdapter.setSrtpEncryptEnable(false);
                restartCall = true;
            } else {
                VideoDataManagerAdapter.setSrtpEncryptEnable(true);
                int cameraType = curCallInfo.getCameraType();
                MyLog.i(TAG, "restartCallWhenRefused setSrtpEncryptEnable true, cameraType: "
                        + cameraType + ", videoType: " + callType);

                // Camera type 5 is not restarted in encrypted mode. The session gets refusal 1021
                // instead, and true is returned so onCallRefused does not deliver the original
                // error.
                if (cameraType == 5) {
                    session.sendOnCallRefusedMsg(1021);
                    return true;
                }

                String cryptoSuite = CryptoOperation.requestLocalCryptoSuite();
                // If no local suite is available, the method returns false and the refusal goes
                // through normally, even though the SRTP switch was already turned on.
                if (!TextUtils.isEmpty(cryptoSuite)) {
                    int engineId = VideoEngine.getInstance().getEngineIdByCallType(curCallInfo.getVideoType());
                    String cryptoInfo = CryptoOperation.requestCryptoInfo(
                            engineId, curCallInfo.getVideoType(), cryptoSuite);
                    String videoCryptoInfo;
                    if (isAudioCallType(callType)) {
                        videoCryptoInfo = "";
                    } else {
                        videoCryptoInfo = cryptoInfo;
                    }
                    curCallInfo.setSrtpEncryptCallMode(1);
                    curCallInfo.setLocalCryptoSuite(cryptoSuite);
                    curCallInfo.setLocalAudioCryptoInfo(cryptoInfo);
                    curCallInfo.setLocalVideoCryptoInfo(videoCryptoInfo);
                    restartCall = true;
                }
            }
            if (restartCall) {
                session.sendRestartCall(currentSipError);
                return true;
            }
        }
        return false;
    }

    /**
     * Mutes both capture and playback of the media engine mapped from the call type. The method
     * returns quietly when that engine does not exist.
     */
    public void setAudioMute(int type) {
        MyLog.i(TAG, "setAudioMute videoType = " + type);
        MediaServiceProxy service = new MediaServiceProxy(RuntimeEnv.appContext, null);
        int engineType = getMediaEngineIdByCallType(type);
        IProxyMediaEngine engine = service.getEngineByType(engineType);
        if (engine == null) {
            MyLog.i(TAG, "setAudioMute error: mediaEngine is null");
            return;
        }
        IProxyRecorder recorder = engine.getProxyRecorder();
        if (recorder != null) {
            recorder.setMute(true);
        }
        IProxyPlayer player = engine.getProxyPlayer();
        if (player != null) {
            player.setAudioMute(true);
        }
    }

    /**
     * Maps call types to media engine ids: types 1, 2, 3 and 9 map to 0, 4 to 3, 10 to 2, and 11
     * to 7. Any other type logs an error and falls back to 3.
     */
    public static int getMediaEngineIdByCallType(int videoType) {

        switch (videoType) {
            case 1:
            case 2:
            case 3:
                return 0;
            case 4:
                return 3;
            case 9:
                return 0;
            case 10:
                return 2;
            case 11:
                return 7;
            default:
                MyLog.i(TAG, "getMediaEngineIdByCallType type Error!!! current type is :"
                        + videoType + "use ENGINE_TYPE_AUDIO as default");
                return 3;
        }
    }
}

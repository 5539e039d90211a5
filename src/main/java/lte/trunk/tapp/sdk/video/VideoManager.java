/*
 * Places, accepts, refuses and hangs up video, voice and half-duplex calls through
 * VideoServiceProxy, sets up the local MediaManager recorder and player from each call's
 * negotiated CallInfo, and passes service and media events on to IVideoCallback and
 * IVideoExpandCallback. Service messages, link-state changes, body-camera bundles and
 * resolution-adjust requests are all posted to one HandlerThread inside VideoMessageListener, so
 * callbacks run there. One active call is held in mExistCall and one pending ring in
 * mExistIncomingRing. Resolution adjustment moves through the static mAdjust state, from a start
 * request to the service's accept or fail reply.
 */
package lte.trunk.tapp.sdk.video;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.RemoteException;
import android.os.Vibrator;
import android.text.TextUtils;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

import lte.trunk.tapp.sdk.bodycamera.BodyCameraMsgListener;
import lte.trunk.tapp.sdk.common.DeviceInfo;
import lte.trunk.tapp.sdk.common.NetworkManager;
import lte.trunk.tapp.sdk.common.Utils;
import lte.trunk.tapp.sdk.common.VersionUtil;
import lte.trunk.tapp.sdk.common.XmlParser.Video.VideoUserprofileParser;
import lte.trunk.tapp.sdk.dc.DataManager;
import lte.trunk.tapp.sdk.log.MyLog;
import lte.trunk.tapp.sdk.media.Format;
import lte.trunk.tapp.sdk.media.IProxyRecorder;
import lte.trunk.tapp.sdk.media.LinkStateChangedAdaptor;
import lte.trunk.tapp.sdk.media.OnRecorderErrorAdaptor;
import lte.trunk.tapp.sdk.media.OnRecorderInfoAdaptor;
import lte.trunk.tapp.sdk.media.OnVideoParametersChangedAdapter;
import lte.trunk.tapp.sdk.media.SurfaceView;
import lte.trunk.tapp.sdk.server.EMessage;
import lte.trunk.tapp.sdk.server.IDeathRecipient;
import lte.trunk.tapp.sdk.server.IMessageListener;
import lte.trunk.tapp.sdk.tdapi.TDPdpContextManager;
import lte.trunk.tms.api.sm.SMManager;

/**
 * Public call methods run on the caller's thread, while every service and media event is handled
 * on VideoMessageListener's looper thread. Both sides read and write mExistCall and
 * mExistIncomingRing. Camera-list, upload and recorder methods further down mostly pass straight
 * through to the service proxy or MediaManager.
 */
public final class VideoManager implements IVideoManager {
    /**
     * Fallback H.264 profile-level-id. getProfileLevelID returns it when the format is empty or
     * the media engine returns no id, and videoCall then puts it into the fmtp string in place of
     * the lowercase default.
     */
    private static final String DEFAULT_PROFILE_LEVEL_ID = "42E00d";
    public static final String SVC_NAME = "videosvc";
    private static final String key_format = "format";
    private static final String key_sid = "sid";
    private static final String key_tap = "tap";
    /**
     * Set to the most recently built instance in the constructor; getInstance returns null until
     * some constructor has run.
     */
    private static VideoManager mVideoManager = null;
    private static final String TAG = "VideoManager";
    /**
     * Starts as an IVideoCallbackImp and is replaced only by a non-null constructor argument, so
     * the handler calls it without a null check.
     */
    private IVideoCallback mCallback = new IVideoCallbackImp();
    /**
     * Null when the two-argument constructor is used; the expand-only handler cases test it and
     * log when it is missing.
     */
    private IVideoExpandCallback mVideoExpandCallback = null;
    private VideoServiceProxy mServiceProxy = null;
    /**
     * The one call this manager owns media for. videoCall, accept and dialHalfDuplexCall fill it
     * from allocLocalRecourse, videoCall and dialHalfDuplexCall store the sid the service returns,
     * and freeLocalRecourse clears it. It is read on the handler thread as well as the caller's.
     */
    private CallInfo mExistCall = null;
    /**
     * Incoming call whose ring is playing. inComingCall sets it when confirmMode is 0; accept,
     * refused, beforeAccept and a matching close message clear it.
     */
    private CallInfoUi mExistIncomingRing = null;
    /**
     * Kept only when the system service exists and reports a vibrator; otherwise the constructor
     * leaves it null.
     */
    private Vibrator mVibrator = null;
    /**
     * True while playOutgoingRing is playing the outgoing ring through MediaManager's player from
     * the remote SDP instead of through the service. stopOutgoingRing checks it to decide which of
     * the two to stop.
     */
    private boolean isSdpRingGoing = false;
    private MediaManager mMediaManager = null;
    private TDPdpContextManager mTdPdcpContextManager = null;
    private VideoMessageListener mVideoMsgListener = null;
    /**
     * Config URIs for the per-resolution video bit rates, read by getVideoBitRate together with a
     * built-in kbit/s default for each resolution.
     */
    private final String uriQCIFBitRate = DataManager.getUriFor("cm_tapp_config",
            "T1330");
    private final String uriCIFBitRate = DataManager.getUriFor("cm_tapp_config",
            "T1331");
    private final String uriD1BitRate = DataManager.getUriFor("cm_tapp_config",
            "T1332");
    private final String uri720PBitRate = DataManager.getUriFor(
            "cm_tapp_config", "T1333");
    private final String uri1080PBitRate = DataManager.getUriFor(
            "cm_tapp_config", "T1334");
    private final String uriVideoCallFormat = DataManager.getUriFor(
            "profile_user", "VideoResolution");
    private AudioManager mAudioManager = null;
    /**
     * Media-engine link events are only handed to the handler thread here; sendLinkStateChangedMsg
     * decides which event types become messages.
     */
    private LinkStateChangedAdaptor listener = new LinkStateChangedAdaptor() {
        @Override
        public void onLinkStateChanged(int type, int param)
                throws RemoteException {
            MyLog.i(TAG, "onLinkStateChanged be called by Media");
            mVideoMsgListener.sendLinkStateChangedMsg(type, param);
        }
    };

    /**
     * Body-camera bundles from the media layer become message 300 on the handler thread and reach
     * onCallAmbaMsg on the expand callback.
     */
    private BodyCameraMsgListener mAmbaListener = new BodyCameraMsgListener() {

        @Override
        public void onMsg(Bundle msg) throws RemoteException {
            MyLog.i(TAG, "amba onMsg");
            mVideoMsgListener.sendAmbaMsg(msg);
        }
    };

    // resolution adjust (RRA) state
    private static final int RESOLUTION_ADJUST_NOT_WORKING = 0;
    private static final int RESOLUTION_ADJUST_TRIGGER_BY_VIDEO = 1;
    private static final int RESOLUTION_ADJUST_TRIGGER_BY_MEDIA = 2;
    /**
     * Static, so all instances share one adjustment in flight. Message 40 sets it to
     * TRIGGER_BY_VIDEO when the request's tap flag is true and to TRIGGER_BY_MEDIA when it is
     * false. setAdjustFinished, or a failure reply to a media-triggered request, sets it back to
     * NOT_WORKING. Any start request that arrives while it is not NOT_WORKING is dropped.
     */
    private static int mAdjust = RESOLUTION_ADJUST_NOT_WORKING;

    /**
     * Guards the SDP ring setup in playOutgoingRing and the stop/release sequence in
     * releaseResource, so the two never interleave on the same MediaManager.
     */
    private Object mLockObject = new Object();
    /**
     * Set by onExpectPreviewSizes from the bundle's trigger type before its other checks, so it
     * keeps the latest request's value even when that request is later rejected.
     */
    private boolean mIsTrigByTempe = false;


    /**
     * Receives resolution-adjust requests and progress from MediaManager and turns each one into a
     * handler message, so every change to adjustment state happens on the handler thread.
     */
    private OnVideoParametersChangedAdapter mVideoParametersChangeListener = new OnVideoParametersChangedAdapter() {
        // Accepts a media-triggered adjustment only when all of these hold: the bundle's switch is
        // on, the expected list and the local supported formats are non-empty, the service
        // supports RRA, a call exists, and that call is not type 9. It then queues a start request
        // for the first expected size that matches a supported format, with tap false so message
        // 40 marks it media-triggered. True only means the request was queued, not that it was
        // granted.
        @Override
        public boolean onExpectPreviewSizes(List<String> expectPreviewSizes, Bundle bundle)
                throws RemoteException {
            MyLog.i(TAG, "onExpectPreviewSizes , video Format adjust start");
            if (bundle == null) {
                MyLog.i(TAG, "onExpectPreviewSizes , bundle is null");
                return false;
            }
            boolean mSwitch = bundle.getBoolean("RAA_resolution_Switch");
            if (!mSwitch) {
                MyLog.e(TAG, "RRA switch is not open , mSwitch :" + mSwitch);
                return false;
            }
            // False: trigger by media, True: trigger by Tempe
            mIsTrigByTempe = false;
            // Trigger type 1 sets mIsTrigByTempe; any other value, including a missing key read as
            // 0, leaves it false.
            int type = bundle.getInt("RAA_resolution_TriggerType");
            if (type == 1) {
                mIsTrigByTempe = true;
            }
            MyLog.i(TAG, "RECORDER_PARA_RAA_RESOLUTION_TYPE, IsTrigByTempe:" + mIsTrigByTempe);
            if (expectPreviewSizes == null || expectPreviewSizes.size() <= 0) {
                MyLog.e(TAG, "expectPreviewSizes is null or size is <= 0");
                return false;
            }

            // 1. get support format from local
            List<Format> supportFormat = mMediaManager.getSupportFormat();
            if (supportFormat == null || supportFormat.size() <= 0) {
                MyLog.e(TAG, "supportFormat is null or size is <= 0");
                return false;
            }

            // 2. get support RRA from MDC, do not excute reset videoformat if MDC does not support
            boolean isMDCSupportRRA = isSupportRRA();
            MyLog.i(TAG, "isSupportRRA:" + isMDCSupportRRA);
            if (mExistCall == null || !isMDCSupportRRA) {
                MyLog.e(TAG, "mExistCall is null or donot support rra, donot excute reset videoformat , return");
                return false;
            }
            
            if (mExistCall.videoType == 9) {
                MyLog.i(TAG, "mExistCall is video group call, donot excute reset videoformat , return");
                return false;
            }

            // 3. match expectPreviewSize with supportFormat
            String fm = matchExpectFormat(supportFormat, expectPreviewSizes);
            if (fm == null) {
                MyLog.i(TAG, "canot match any format");
                return false;
            }

            sendStartRRARRequestMsg(fm, false);

            return true;
        }

        // Called after the recorder resets. It sends the UI the format that message 43 stored in
        // mExistCall.secondary_recorder_format. With no call it tells MediaManager to refuse the
        // recorder resolution change instead.
        @Override
        public void onPreviewReset() throws RemoteException {
            MyLog.i(TAG, "onPreviewReset");
            if (mExistCall == null) {
                MyLog.i(TAG, "mExistCall is null");
                // whatever current existCall is, don't accept recorder format change
                mMediaManager.setAcceptRecorderResolutionChange(false);
                return;
            }
            Bundle b = new Bundle();
            b.putInt("sid", mExistCall.sid);
            b.putString(key_format, mExistCall.secondary_recorder_format);
            mVideoMsgListener.sendNotifyUIRecorderFormatChangeMsg(b);
        }

        // Queues message 42 with the current call's sid so the expand callback learns the
        // adjustment has finished; with no call nothing is sent.
        @Override
        public void onResolutionAdjustFinished() throws RemoteException {
            MyLog.i(TAG, "onResolutionAdjustFinished");
            if (mExistCall == null) {
                MyLog.i(TAG, "mExistCall is null");
                return;
            }
            mVideoMsgListener.sendNotifyUIRecorderFormatChangeFinishMsg(mExistCall.sid);
        }
    }; // end listeners

    /**
     * Clears the stored incoming ring only when its sid matches. The return value says whether it
     * did, and beforeAccept passes that on. The ring sound itself is not stopped here.
     */
    private boolean clearExistIncomingRing(int sid) {
        CallInfoUi aExistIncomingRing = getExistIncomingRing();
        if (aExistIncomingRing != null && aExistIncomingRing.getSid() == sid) {
            setExistIncomingRing(null);
            return true;
        }

        return false;
    }

    /**
     * Reports the trigger type recorded by the latest onExpectPreviewSizes call, even when that
     * request was later rejected.
     */
    public boolean isRecorderFormatChangeTrigByTempe(){
        MyLog.i(TAG, "isRecorderChangeTrigByTempe ,mIsTrigByTempe:" + mIsTrigByTempe);
        return mIsTrigByTempe;
    }

    /**
     * Packs sid, format and tap into a bundle and queues message 40. mExistCall must be non-null
     * here because its sid is read directly. tap true ends in TRIGGER_BY_VIDEO and false in
     * TRIGGER_BY_MEDIA.
     */
    public void sendStartRRARRequestMsg(String fm, Boolean isTap) {
        Bundle b = new Bundle();
        b.putInt("sid", mExistCall.sid);
        b.putString(key_format, fm);
        b.putBoolean("tap", isTap);
        mVideoMsgListener.sendStartRRARequestMsg(b);
    }

    /**
     * True from the moment message 40 accepts a request until mAdjust is reset; message 40 uses it
     * to reject overlapping requests.
     */
    private boolean isAnySwitchOperating() {
        return mAdjust != RESOLUTION_ADJUST_NOT_WORKING;
    }

    /**
     * Public reset of the static mAdjust. Success replies never reset it, and among failure
     * replies only a media-triggered one does, so callers must call this before another start
     * request can be accepted.
     */
    public void setAdjustFinished() {
        mAdjust = RESOLUTION_ADJUST_NOT_WORKING;
        MyLog.i(TAG, "setAdjustFinished");
    }

    /**
     * Builds the message listener first because the service proxy is created with it and the three
     * media listeners post through it. It then registers those listeners on the MediaManager
     * returned for argument 0, publishes this instance as the singleton, caches the audio manager
     * and vibrator, and registers the death recipient last.
     */
    public VideoManager(Context context, IVideoCallback videoCallback, IVideoExpandCallback iVideoExpandCallback) {

        MyLog.i(TAG, "VideoManager iVideoExpandCallback ? null: " + (iVideoExpandCallback == null));
        mVideoMsgListener = new VideoMessageListener();
        mServiceProxy = new VideoServiceProxy(context, mVideoMsgListener);
        if (videoCallback != null) {
            mCallback = videoCallback;
        }
        mVideoExpandCallback = iVideoExpandCallback;
        mMediaManager = MediaManager.getMediaManager(0);
        mMediaManager.setLinkStateChangedListener(listener);
        mMediaManager.setAmbaListener(mAmbaListener);
        mMediaManager.setVideoParametersChangeListener(mVideoParametersChangeListener);
        mVideoManager = this;
        mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        mVibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // A missing vibrator service, or a device whose vibrator check fails, leaves mVibrator
        // null.
        if (mVibrator == null) {
            MyLog.e(TAG, "VideoManager getSystemService VIBRATOR_SERVICE fail");
        } else if (!mVibrator.hasVibrator()) {
            MyLog.e(TAG, "VideoManager hasVibrator is false");
            mVibrator = null;
        }

        mTdPdcpContextManager = new TDPdpContextManager(context);
        if (mTdPdcpContextManager == null) {
            MyLog.e(TAG, "VideoManager new TDPdpContextManager fail");
        }

        // Registered after mCallback is settled, so onDeath always has the constructor's chosen
        // callback to report to.
        mServiceProxy.linkToDeath(new VideoDeathRecipient());
    }

    /**
     * Same as the three-argument constructor with no expand callback, so expand-only events are
     * logged and dropped.
     */
    public VideoManager(Context context, IVideoCallback videoCallback) {
        this(context, videoCallback, null);
    }

    /**
     * Returns whichever instance was built last, or null if none has been built.
     */
    public static VideoManager getInstance() {
        return mVideoManager;
    }

    /**
     * When the video service process dies, tells mCallback through onVideoProcessDeath. No local
     * state such as mExistCall or mAdjust is cleared here.
     */
    private class VideoDeathRecipient implements IDeathRecipient {
        @Override
        public void onDeath() {
            MyLog.i(TAG, "VideoManagerVideoDeathRecipient onDeath ......");
            if (mCallback == null) {
                MyLog.i(TAG, "VideoManagerVideoDeathRecipient mCallback is null");
                return;
            }

            mCallback.onVideoProcessDeath();
        }
    }

    /**
     * Binder listener the service calls into. It copies each EMessage into an Android Message and
     * handles every case on its own HandlerThread, which also serialises the local posts for link
     * state, body camera and resolution adjustment.
     */
    private class VideoMessageListener extends IMessageListener.Stub {
        private HandlerThread mHandlerThd = null;
        private Handler mCallMsgHandler = null;

        public VideoMessageListener() {
            // One dedicated looper thread per manager, started before the Handler that needs its
            // Looper.
            mHandlerThd = new HandlerThread("VideoMessageListener");
            mHandlerThd.start();
            mCallMsgHandler = new Handler(mHandlerThd.getLooper(),
                                          new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    // Snapshot of the current call, used only by message 50 to compare sids; the
                    // other cases read mExistCall directly.
                    CallInfo curCallInfo = mExistCall;
                    // Returning true marks a message handled and false unhandled. Most cases that
                    // carry a CallInfo skip voice-related types (4, and often 10) before acting.
                    switch (msg.what) {
                    // Ringing for the current call starts the outgoing ring before notifying the
                    // UI; with no current call the message is ignored.
                    case 1: // MSG_CALL_RINGING
                        if (mExistCall != null) {
                            if (mExistCall.videoType == 4
                                || mExistCall.videoType == 10) {
                                break;
                            }
                            MyLog.i(TAG, "handle msg: MSG_CALL_RINGING");
                            CallInfo callInfo = (CallInfo) msg.obj;
                            playOutgoingRing(callInfo);
                            mCallback.onCallRinging(callInfo);
                        } else {
                            MyLog.i(TAG, "pass msg: MSG_CALL_RINGING");
                        }
                        break;
                    // Confirmation opens QoS for the negotiated ports, then configures media. If
                    // configuration fails, the UI is told the call closed with 415 and the call is
                    // hung up with the same code, which also frees local resources.
                    case 7: // MSG_CALL_CONFIRMED
                        if (mExistCall != null) {
                            if (mExistCall.videoType == 4
                                || mExistCall.videoType == 10) {
                                break;
                            }
                            MyLog.i(TAG, "handle msg: MSG_CALL_CONFIRMED");
                            CallInfo callInfo = (CallInfo) msg.obj;
                            if (mTdPdcpContextManager != null) {
                                mTdPdcpContextManager.openQOS(
                                    callInfo.remoteIp,
                                    callInfo.remoteAudioRtpPort,
                                    callInfo.remoteVideoRtpPort,
                                    callInfo.localAudioRtpPort,
                                    callInfo.localVideoRtpPort,
                                    callInfo.videoType,
                                    callInfo.format);
                                MyLog.i(TAG, "MSG_CALL_CONFIRMED openQOS success");
                            }

                            if (configMediaPara(callInfo, false)) {
                                mCallback.onCallConfirmed(callInfo);
                            } else {
                                MyLog.e(TAG, "MSG_CALL_CONFIRMED configMediaPara fail");
                                mCallback.onCallClose(callInfo.sid,
                                                      415,
                                                      0);
                                hangup(callInfo.sid,
                                       415);
                            }
                        } else {
                            MyLog.i(TAG, "pass msg: MSG_CALL_CONFIRMED");
                        }
                        break;
                    // Incoming calls go straight to the callback; ringing starts only if the app
                    // then calls inComingCall.
                    case 0: // MSG_CALL_INCOMING
                        MyLog.i(TAG, "==&&handle msg: MSG_CALL_INCOMING");
                        CallInfo callInfo = (CallInfo) msg.obj;
                        mCallback.onCallInComing(callInfo);
                        break;
                    // Acceptance unmutes audio, stops the ring for the call's direction, opens QoS
                    // and configures media. A failure closes the call with 415, as for
                    // confirmation.
                    case 2: // MSG_CALL_ACCEPTED
                        if (mExistCall != null) {
                            if (mExistCall.videoType == 4
                                || mExistCall.videoType == 10) {
                                break;
                            }
                            MyLog.i(TAG, "handle msg: MSG_CALL_ACCEPTED");
                            mMediaManager.setAudioMute(false);
                            CallInfo callInfo2 = (CallInfo) msg.obj;
                            MyLog.i(TAG, "MSG_CALL_ACCEPTED start - callInfo : " + callInfo2);
                            stopRing(callInfo2.direction);

                            if (mTdPdcpContextManager != null) {
                                mTdPdcpContextManager.openQOS(
                                    callInfo2.remoteIp,
                                    callInfo2.remoteAudioRtpPort,
                                    callInfo2.remoteVideoRtpPort,
                                    callInfo2.localAudioRtpPort,
                                    callInfo2.localVideoRtpPort,
                                    callInfo2.videoType,
                                    callInfo2.format);
                                MyLog.i(TAG, "MSG_CALL_ACCEPT openQOS success");
                            }
                            MyLog.i(TAG, "MSG_CALL_ACCEPTED end - callInfo : " + callInfo2);
                            // when media configuration fails, notify UI to close this call
                            if (configMediaPara(callInfo2, false)) {
                                mCallback.onCallAccepted(callInfo2);
                            } else {
                                MyLog.e(TAG, "MSG_CALL_ACCEPT configMediaPara fail");
                                mCallback.onCallClose(
                                    callInfo2.sid,
                                    415,
                                    0);
                                hangup(
                                    callInfo2.sid,
                                    415);
                            }
                        } else {
                            MyLog.i(TAG, "pass msg: MSG_CALL_ACCEPTED");
                        }
                        break;
                    // Only the videoType of a refused CallInfo reaches the callback, not its sid.
                    case 3: // MSG_CALL_REFUSED
                        MyLog.i(TAG, "==&&handle msg: MSG_CALL_REFUSED");
                        if (msg.obj instanceof CallInfo) {
                            int type = ((CallInfo) msg.obj).videoType;
                            MyLog.i(TAG, "------MSG_CALL_REFUSED vidoeType: " + type);
                            mCallback.onCallRefused(type);
                            break;
                        }
                        // without a CallInfo, handled like MSG_QUERY_CAMERAS_DETAILS_SUCCESS
                    case 36: // MSG_QUERY_CAMERAS_DETAILS_SUCCESS
                        MyLog.i(TAG, "==&&handle msg: MSG_QUERY_CAMERAS_DETAILS_SUCCESS");
                        if (null != mVideoExpandCallback) {
                            mVideoExpandCallback.onQueryCamerasDetailsResult(1);
                        } else {
                            MyLog.e(TAG, "mVideoExpandCallback is null");
                        }
                        break;
                    // A close frees local media only when its sid is the current call, but always
                    // notifies the UI with the service's reason. It clears and stops the ring in
                    // the call's direction only when the sid is the pending incoming ring.
                    case 4: // MSG_CALL_CLOSE
                        callInfo = (CallInfo) msg.obj;
                        if (callInfo == null
                            || callInfo.videoType == 4) {
                            break;
                        }
                        MyLog.i(TAG, "handle msg: MSG_CALL_CLOSE");
                        if (mExistCall != null
                            && mExistCall.sid == callInfo.sid) {
                            freeLocalRecourse();
                        }
                        MyLog.i(TAG,  "where: VideoCallMessage.MSG_CALL_CLOSE, errorcode: "
                                + callInfo.reason
                                + ", [486/busy, 1017/response timed out,603/unreachable,, 404/dialed does not exist, 382/488/Unsupported, 1019/Camera has been disabled]");
                        mCallback.onCallClose(callInfo.sid, callInfo.reason, 0);
                        if (mExistIncomingRing != null
                            && mExistIncomingRing.sid == callInfo.sid) {
                            mExistIncomingRing = null;
                            stopRing(callInfo.direction);
                        }
                        break;
                    // Encryption changes are forwarded only for types other than 4, 10 and 11, and
                    // only when the bundle's sid matches the current-call snapshot. A missing call
                    // or a non-Bundle payload is dropped.
                    case 50: // MSG_ENCRYPT_MODE_CHANGED
                        if (curCallInfo == null || msg.obj == null
                            || !(msg.obj instanceof Bundle)) {
                            MyLog.i(TAG, "handle msg: MSG_ENCRYPT_MODE_CHANGED error");
                            break;
                        }
                        Bundle bundle = (Bundle) msg.obj;
                        int callType = bundle.getInt("bundle_call_type");
                        int callInfoSid = bundle.getInt("bundle_call_sid");
                        if (callType == 4
                            || callType == 10
                            || callType == 11) {
                            MyLog.i(TAG,
                                    "handle msg: MSG_ENCRYPT_MODE_CHANGED, videoType not match, callType: "
                                    + callType);
                            break;
                        }
                        if (callInfoSid != curCallInfo.getSid()) {
                            MyLog.i(TAG,
                                    "handle msg: MSG_ENCRYPT_MODE_CHANGED sid error, callInfoSid: "
                                    + callInfoSid + ", curSid: "
                                    + curCallInfo.getSid());
                            break;
                        }
                        MyLog.i(TAG, "handle msg: MSG_ENCRYPT_MODE_CHANGED");
                        mCallback.onCallEncryptModeChanged(bundle);
                        break;
                    // Forwards the CallState int from the bundle; a missing key reads as 0, as
                    // Bundle.getInt does.
                    case 201: // MSG_CALL_STATE_CHANGE
                        if (msg.obj == null) {
                            MyLog.i(TAG, "handle msg: MSG_CALL_STATE_CHANGE obj == null");
                            break;
                        }
                        int state = ((Bundle) msg.obj)
                                .getInt("CallState");
                        MyLog.i(TAG, "handle msg: MSG_CALL_STATE_CHANGE state="
                                + state);
                        mCallback.onCallStateChanged(state);

                        break;
                    // Token rejection ends the call like a close, but always reports reason 1008
                    // and stops the ring in the call's direction whether or not it was the pending
                    // ring.
                    case 21: // MSG_TOKNE_REJECTED
                        callInfo = (CallInfo) msg.obj;
                        if (callInfo == null
                            || callInfo.videoType == 4) {
                            break;
                        }
                        MyLog.i(TAG, "handle msg: MSG_TOKNE_REJECTED");
                        stopRing(callInfo.direction);
                        if (mExistCall != null
                            && mExistCall.sid == callInfo.sid) {
                            freeLocalRecourse();
                        }
                        mCallback.onCallClose(callInfo.sid, 1008, 0);
                        break;
                    // A missing speakerState key reads as false, as Bundle.getBoolean does.
                    case 20: // MSG_SPEAKER_STATE_CHANGE
                        if (msg.obj == null) {
                            MyLog.i(TAG,
                                    "handle msg: MSG_SPEAKER_STATE_CHANGE obj == null");
                            break;
                        }
                        boolean state1 = ((Bundle) msg.obj)
                                .getBoolean("speakerState");
                        MyLog.i(TAG,
                                "handle msg: MSG_SPEAKER_STATE_CHANGE state="
                                + state1);
                        mCallback.onSpeakerStateChanged(state1);

                        break;
                    // A link timeout from MediaManager (event type 0) closes the current call with
                    // reason 1000. For type 3 the close callback gets 1 as its last argument; for
                    // every other type it gets 0. Both paths hang up with reason -1, which also
                    // frees local resources.
                    case 200: // MSG_LINK_TIMEOUT
                        if (mExistCall != null) {
                            if (mExistCall.videoType == 3) {
                                MyLog.i(TAG, "handle msg: MSG_LINK_TIMEOUT for videoupload , change to local recording");
                                stopRing(mExistCall.direction);
                                // 1000: media link timeout
                                mCallback.onCallClose(mExistCall.sid, 1000,
                                                          1);
                                hangup(mExistCall.sid, -1);
                            } else {
                                MyLog.i(TAG, "handle msg: MSG_LINK_TIMEOUT and closed call");
                                stopRing(mExistCall.direction);
                                mCallback.onCallClose(mExistCall.sid, 1000, 0);
                                hangup(mExistCall.sid, -1);
                            }
                        } else {
                            MyLog.i(TAG, "handle msg: MSG_LINK_TIMEOUT fail");
                        }
                        break;
                    // Camera-list update outcomes map to 0, 1 and 2 on onCameraListUpdated.
                    // updateCameraList itself reports 1 when it never reaches the service.
                    case 18: // MSG_CAMERA_LIST_UPDATE_SUCCESS
                        MyLog.i(TAG, "==&&handle msg: MSG_CAMERA_LIST_UPDATE_SUCCESS");
                        if (null != mVideoExpandCallback) {
                            mVideoExpandCallback.onCameraListUpdated(0);
                        } else {
                            MyLog.e(TAG, "mVideoExpandCallback is null");
                        }
                        break;
                    case 19: // MSG_CAMERA_LIST_UPDATE_FAILURE
                        MyLog.i(TAG, "==&&handle msg: MSG_CAMERA_LIST_UPDATE_FAILURE");
                        if (null != mVideoExpandCallback) {
                            mVideoExpandCallback.onCameraListUpdated(1);
                        } else {
                            MyLog.e(TAG, "mVideoExpandCallback is null");
                        }
                        break;
                    case 22: // MSG_CAMERA_LIST_NO_MIDIFICATION
                        MyLog.i(TAG, "==&&handle msg: MSG_CAMERA_LIST_NO_MIDIFICATION");
                        if (null != mVideoExpandCallback) {
                            mVideoExpandCallback.onCameraListUpdated(2);
                        } else {
                            MyLog.e(TAG, "mVideoExpandCallback is null");
                        }
                        break;
                    // Camera query outcomes map to 9 for failure and 10 for success on
                    // onQueryCamerasListResult.
                    case 31: // MSG_QUERY_CAMERAS_FAILURE
                        MyLog.i(TAG, "==&&handle msg: MSG_QUERY_CAMERAS_FAILURE");
                        if (null != mVideoExpandCallback) {
                            mVideoExpandCallback.onQueryCamerasListResult(9);
                        } else {
                            MyLog.e(TAG, "mVideoExpandCallback is null");
                        }
                        break;
                    case 32: // MSG_QUERY_CAMERAS_SUCCESS
                        MyLog.i(TAG, "==&&handle msg: MSG_QUERY_CAMERAS_SUCCESS");
                        if (null != mVideoExpandCallback) {
                            mVideoExpandCallback.onQueryCamerasListResult(10);
                        } else {
                            MyLog.e(TAG, "mVideoExpandCallback is null");
                        }
                        break;
                    // A hijack of the current call mutes its audio. For the pending ring it stops
                    // the ring, and notifies only when no call is active.
                    case 11: // MSG_AUDIO_HIJACKED
                        callInfo = (CallInfo) msg.obj;
                        if (callInfo == null
                            || callInfo.videoType == 4) {
                            break;
                        }
                        MyLog.i(TAG, "handle msg: MSG_AUDIO_HIJACKED");
                        if (mExistCall != null && mExistCall.sid == callInfo.sid) {
                            mMediaManager.setAudioMute(true);
                            mCallback.onAudioHijacked();
                        } else if (mExistIncomingRing != null
                                   && mExistIncomingRing.sid == callInfo.sid) {
                            mServiceProxy.stopIncomingRing();

                            if (mExistCall == null) {
                                mCallback.onAudioHijacked();
                            }
                        } else {
                            MyLog.i(TAG, "handle msg: MSG_AUDIO_HIJACKED fail");
                        }
                        break;
                    // A grant for the current call unmutes audio. For the pending ring, the
                    // incoming ring is stopped and then started again for that sid.
                    case 12: // MSG_AUDIO_GRANTED
                        callInfo = (CallInfo) msg.obj;
                        if (callInfo == null
                            || callInfo.videoType == 4) {
                            break;
                        }
                        MyLog.i(TAG, "handle msg: MSG_AUDIO_GRANTED");
                        callInfo = (CallInfo) msg.obj;
                        if (mExistCall != null && mExistCall.sid == callInfo.sid) {
                            MyLog.i(TAG, "mExistCall.sid = " + mExistCall.sid);
                            mMediaManager.setAudioMute(false);
                            mCallback.onAudioGranted();
                        } else if (mExistIncomingRing != null
                                   && mExistIncomingRing.sid == callInfo.sid) {
                            MyLog.i(TAG, "mExistIncomingRing.sid = "
                                    + mExistIncomingRing.sid);
                            if (mServiceProxy != null) {
                                mServiceProxy.stopIncomingRing();
                                mServiceProxy.playIncomingRing(callInfo.sid);
                            }
                            mCallback.onAudioGranted();
                        } else {
                            MyLog.i(TAG, "handle msg: MSG_AUDIO_GRANTED fail");
                        }

                        break;
                    // A grey-icon event for the pending ring is reported through onAudioHijacked,
                    // and only while no call is active.
                    case 23: // MSG_GREY_ICON
                        callInfo = (CallInfo) msg.obj;
                        if (callInfo == null
                            || callInfo.videoType == 4) {
                            break;
                        }
                        MyLog.i(TAG, "handle msg: MSG_GREY_ICON");
                        if (mExistIncomingRing != null
                            && mExistIncomingRing.sid == callInfo.sid) {
                            if (mExistCall == null) {
                                mCallback.onAudioHijacked();
                            }
                        } else {
                            MyLog.i(TAG, "handle msg: MSG_AUDIO_GREY_ICON fail");
                        }
                        break;

                    // Node camera-list request outcomes map to 3, 4, 6 and 5 on
                    // onNewCameraListUpdated. requestNodeCamerafromNetWork sends 4 itself when it
                    // cannot reach the service.
                    case 24: // MSG_CAMERA_LIST_REQUEST_SUCCESS
                        MyLog.i(TAG, "==&&handle msg: MSG_CAMERA_LIST_REQUEST_SUCCESS");
                        if (null != mVideoExpandCallback) {
                            mVideoExpandCallback.onNewCameraListUpdated(3);
                        } else {
                            MyLog.e(TAG, "mVideoExpandCallback is null");
                        }
                        break;

                    case 25: // MSG_CAMERA_LIST_REQUEST_FAILURE
                        MyLog.i(TAG, "==&&handle msg: MSG_CAMERA_LIST_REQUEST_FAILURE");
                        if (null != mVideoExpandCallback) {
                            mVideoExpandCallback.onNewCameraListUpdated(4);
                        } else {
                            MyLog.e(TAG, "mVideoExpandCallback is null");
                        }
                        break;

                    case 26: // MSG_CAMERA_LIST_REQUEST_NO_MOD
                        MyLog.i(TAG, "==&&handle msg: MSG_CAMERA_LIST_REQUEST_NO_MOD");
                        if (null != mVideoExpandCallback) {
                            mVideoExpandCallback.onNewCameraListUpdated(6);
                        } else {
                            MyLog.e(TAG, "mVideoExpandCallback is null");
                        }
                        break;

                    case 27: // MSG_CAMERA_LIST_REQUEST_UPDATE
                        MyLog.i(TAG, "==&&handle msg: MSG_CAMERA_LIST_REQUEST_UPDATE");
                        if (null != mVideoExpandCallback) {
                            mVideoExpandCallback.onNewCameraListUpdated(5);
                        } else {
                            MyLog.e(TAG, "mVideoExpandCallback is null");
                        }
                        break;
                    // Registration outcomes map to 7 for success and 8 for failure.
                    // registerCameralist sends 8 itself on its own early failures.
                    case 28: // MSG_CAMERA_LIST_REGISTER_SUCCESS
                        MyLog.i(TAG, "==&&handle msg: MSG_CAMERA_LIST_REGISTER_SUCCESS");
                        if (null != mVideoExpandCallback) {
                            mVideoExpandCallback.onregisterCameralist(7);
                        } else {
                            MyLog.e(TAG, "mVideoExpandCallback is null");
                        }
                        break;

                    case 29: // MSG_CAMERA_LIST_REGISTER_FAILURE
                        MyLog.i(TAG, "==&&handle msg: MSG_CAMERA_LIST_REGISTER_FAILURE");
                        if (null != mVideoExpandCallback) {
                            mVideoExpandCallback.onregisterCameralist(8);
                        } else {
                            MyLog.e(TAG, "mVideoExpandCallback is null");
                        }
                        break;
                    case 30: // MSG_CAMERA_LIST_ABILITY_CHANGE
                        MyLog.i(TAG, "==&&handle msg: MSG_CAMERA_LIST_ABILITY_CHANGE");
                        if (null != mVideoExpandCallback) {
                            mVideoExpandCallback.onCameralistAbilityChange();
                        } else {
                            MyLog.e(TAG, "mVideoExpandCallback is null");
                        }
                        break;
                    // Detail-query failure reports 0 here; success reports 1 at message 36, which
                    // a refusal without a CallInfo also reaches.
                    case 35: // MSG_QUERY_CAMERAS_DETAILS_FAILURE
                        MyLog.i(TAG, "==&&handle msg: MSG_QUERY_CAMERAS_DETAILS_FAILURE");
                        if (null != mVideoExpandCallback) {
                            mVideoExpandCallback.onQueryCamerasDetailsResult(0);
                        } else {
                            MyLog.e(TAG, "mVideoExpandCallback is null");
                        }
                        break;
                    // The sid travels in arg1, as set by
                    // sendNotifyUIRecorderFormatChangeFinishMsg.
                    case 42: // MSG_NOTIFY_UI_RECORDER_FORMAT_CHANGE_FINISH
                        int sid = msg.arg1;
                        MyLog.i(TAG, "==&&handle msg: MSG_NOTIFY_UI_RECORDER_FORMAT_CHANGE_FINISH , sid:" + sid);
                        if (null != mVideoExpandCallback) {
                            mVideoExpandCallback.onRecorderFormatChangeFinish(sid);
                        } else {
                            MyLog.i(TAG, "mVideoExpandCallback is null");
                        }
                        break;
                    case 37: // MSG_QUERY_COLLECTED_CAMERAS_SUCESS
                        MyLog.i(TAG,
                                "==&&handle msg: MSG_QUERY_COLLECTED_CAMERAS_SUCESS");
                        if (null != mVideoExpandCallback) {
                            mVideoExpandCallback.onQueryCollectedCamerasResult(12);
                        } else {
                            MyLog.e(TAG, "mVideoExpandCallback is null");
                        }
                        break;
                    // Progress bundles carry the key taskid, while result bundles in message 16
                    // use task_id instead.
                    case 15: // MSG_VIDEO_UPLOAD_PROGRESSING
                        MyLog.i(TAG,
                                "==&&handle msg: MSG_VIDEO_UPLOAD_PROGRESSING");
                        Bundle bundlePro = (Bundle) msg.obj;
                        if (null != mVideoExpandCallback) {
                            mVideoExpandCallback.onVideoUploadProgressing(bundlePro.getString("taskid"),
                                    bundlePro.getInt("progress"));
                        } else {
                            MyLog.e(TAG, "mVideoExpandCallback is null");
                        }
                        break;
                    case 16: // MSG_VIDEO_UPLOAD_RESULT
                        MyLog.i(TAG,
                                "==&&handle msg: MSG_VIDEO_UPLOAD_PROGRESSING");
                        Bundle bundleResult = (Bundle) msg.obj;
                        if (null != mVideoExpandCallback) {
                            mVideoExpandCallback.onVideoUploadResult(
                                    bundleResult.getString("task_id"),
                                    bundleResult.getBoolean("result"),
                                    bundleResult.getString("warn_text"));
                        } else {
                            MyLog.e(TAG, "mVideoExpandCallback is null");
                        }
                        break;
                    // Offline ends the call like a close, but stops the ring for the call's
                    // direction up front and passes 1 as the close callback's last argument.
                    case 17: // MSG_CALL_OFFLINE
                        callInfo = (CallInfo) msg.obj;
                        if (callInfo == null
                            || callInfo.videoType == 4) {
                            break;
                        }
                        MyLog.i(TAG, "handle msg: MSG_CALL_OFFLINE");
                        stopRing(callInfo.direction);
                        if (mExistCall != null
                            && mExistCall.sid == callInfo.sid) {
                            freeLocalRecourse();
                        }
                        mCallback.onCallClose(callInfo.sid, callInfo.reason, 1);
                        break;
                    // Only a type 4 CallInfo for the current sid reaches onCallRemoteNumChanged.
                    // Any other type returns false, meaning unhandled.
                    case 13: // MSG_REMOTE_NUM_CHANGED
                        MyLog.i(TAG,
                                "==&&handle msg: MSG_REMOTE_NUM_CHANGED");
                        callInfo = (CallInfo) msg.obj;
                        if (callInfo.videoType != 4) {
                            MyLog.e(TAG,
                                    "videoType error for MSG_REMOTE_NUM_CHANGED");
                            return false;
                        }
                        if (mExistCall == null
                            || mExistCall.sid != callInfo.sid) {
                            MyLog.e(TAG,
                                    "handle MSG_REMOTE_NUM_CHANGED failed: no ExistcCall or sid unmatch");
                            break;
                        }
                        MyLog.i(TAG,  "onCallRemoteNumChanged callback");
                        mCallback.onCallRemoteNumChanged(callInfo);
                        break;
                    // Reply to queryNameFromCloud; the number and name are logged only through
                    // Utils.toSafeText.
                    case 33: // MAG_QUERY_CLOUD_NAME
                        Bundle cloudNameBundle = (Bundle) msg.obj;
                        String userNumber = cloudNameBundle.getString("userNumber");
                        String userName = cloudNameBundle.getString("userName");
                        int callSid = cloudNameBundle.getInt("callSid");
                        MyLog.i(TAG, "==&&handle msg: MAG_QUERY_CLOUD_NAME userNumber: "
                                + Utils.toSafeText(userNumber) + ",userName: "
                                + Utils.toSafeText(userName));
                        mCallback.onQueryCloudNameSuccess(userNumber, userName, callSid);
                        break;
                    // Link pause and resume go to the expand callback with the current sid, the
                    // message id (210 or 211), and the media parameter from arg1.
                    case 210: // MSG_LINK_PAUSE
                        if (mExistCall != null) {
                            int videoType = mExistCall.videoType;
                            if (videoType == 4
                                || videoType == 10) {
                                break;
                            }
                            if (mVideoExpandCallback != null) {
                                MyLog.i(TAG, "handle msg: MSG_LINK_PAUSE");
                                mVideoExpandCallback.onCallLinkStateChange(mExistCall.sid, msg.what, msg.arg1);
                            } else {
                                MyLog.e(TAG, "mVideoExpandCallback is null");
                            }
                        } else {
                            MyLog.i(TAG, "handle msg: MSG_LINK_PAUSE fail");
                        }
                        break;

                    case 211: // MSG_LINK_RESUME
                        if (mExistCall != null) {
                            int tempSid = mExistCall.sid;
                            int videoType = mExistCall.videoType;
                            if (videoType == 4
                                || videoType == 10) {
                                break;
                            }
                            if (mVideoExpandCallback != null) {
                                MyLog.i(TAG, "handle msg: MSG_LINK_RESUME");
                                mVideoExpandCallback.onCallLinkStateChange(tempSid, msg.what, msg.arg1);
                            } else {
                                MyLog.e(TAG, "mVideoExpandCallback is null");
                            }
                        } else {
                            MyLog.i(TAG, "handle msg: MSG_LINK_RESUME fail");
                        }
                        break;
                    case 300: // MSG_AMBA
                        MyLog.i(TAG, "handle msg: MSG_AMBA");
                        if (null != mVideoExpandCallback) {
                            mVideoExpandCallback.onCallAmbaMsg((Bundle) msg.obj);
                        } else {
                            MyLog.e(TAG, "mVideoExpandCallback is null");
                        }
                        break;
                    // Stores the new remote player format on the current call before notifying, so
                    // later reads of mExistCall see it; mExistCall must be set at this point.
                    case 38: // MSG_ON_CALL_PLAYER_FORMAT_CHANGE
                        MyLog.i(TAG, "==&&handle msg: MSG_ON_CALL_PLAYER_FORMAT_CHANGE");
                        CallInfo callInfoTemp = (CallInfo) msg.obj;
                        mExistCall.secondary_player_format = callInfoTemp.secondary_player_format;
                        if (null != mVideoExpandCallback) {
                            mVideoExpandCallback.onCallPlayerFormatChange(callInfoTemp.sid, callInfoTemp.secondary_player_format);
                        } else {
                            MyLog.i(TAG, "mVideoExpandCallback is null");
                        }
                        break;
                    // Failure reply to rraAbilityRequest. A UI-triggered adjustment is reported as
                    // failed with a null format, and mAdjust stays set. A media-triggered one
                    // tells MediaManager to refuse the change when the sid is current, then sets
                    // mAdjust back to NOT_WORKING.
                    case 39: // MSG_ON_CALL_RRAABILITY_REQUEST_FAIL
                        MyLog.i(TAG, "==&&handle msg: MSG_ON_CALL_RRAABILITY_REQUEST_FAIL");
                        if (mAdjust == RESOLUTION_ADJUST_TRIGGER_BY_VIDEO) {
                            onCallRRAAblityRequestResult(false, null);
                        } else if (mAdjust == RESOLUTION_ADJUST_TRIGGER_BY_MEDIA) {
                            callInfo = (CallInfo) msg.obj;
                            if (mExistCall != null && mExistCall.sid == callInfo.sid) {
                                mMediaManager.setAcceptRecorderResolutionChange(false);
                            }
                            setAdjustFinished();
                        }
                        break;

                    // Start request from sendStartRRARRequestMsg. It is dropped while another
                    // adjustment is in progress; otherwise it records who triggered it and asks
                    // the service, which later answers with message 39 or 43.
                    case 40: // MSG_START_RRAABILITY_REQUEST
                        MyLog.i(TAG, "==&&handle msg: MSG_START_RRAABILITY_REQUEST");
                        Bundle startRRABundle = (Bundle) msg.obj;
                        if (isAnySwitchOperating()) {
                            MyLog.i(TAG, "SwitchCameraAdjustResolution has started, break");
                            return true;
                        }
                        if (startRRABundle.getBoolean("tap")) {
                            mAdjust = RESOLUTION_ADJUST_TRIGGER_BY_VIDEO;
                        } else {
                            mAdjust = RESOLUTION_ADJUST_TRIGGER_BY_MEDIA;
                        }
                        rraAbilityRequest(startRRABundle.getInt("sid"), startRRABundle.getString(
                                              key_format));
                        break;
                    // The recorder format change is forwarded to the UI only for media-triggered
                    // adjustments. A UI-triggered one returns without notifying, and with no
                    // adjustment in progress nothing happens.
                    case 41: // MSG_NOTIFY_UI_RECORDER_FORMAT_CHANGE
                        MyLog.i(TAG, "==&&handle msg: MSG_NOTIFY_UI_RECORDER_FORMAT_CHANGE");
                        if (mAdjust == RESOLUTION_ADJUST_TRIGGER_BY_VIDEO) {
                            MyLog.i(TAG, "isSwitchCameraAdjustResolution, break");
                            return true;
                        } else if (mAdjust == RESOLUTION_ADJUST_TRIGGER_BY_MEDIA) {
                            Bundle notifyUIBundle = (Bundle) msg.obj;
                            if (null != mVideoExpandCallback) {
                                mVideoExpandCallback.onRecorderFormatChange(notifyUIBundle.getInt("sid"),
                                        notifyUIBundle.getString(key_format));
                            }
                        }
                        break;
                    // Accept reply. A UI-triggered adjustment reports success with the new
                    // recorder format. A media-triggered one stores that format on the current
                    // call, where onPreviewReset later reads it, and lets MediaManager apply the
                    // change.
                    case 43: // MSG_RECORDER_FORMAT_CHANGE_ACCEPTED
                        MyLog.i(TAG, "==&&handle msg: MSG_RECORDER_FORMAT_CHANGE_ACCEPTED");
                        callInfo = (CallInfo) msg.obj;
                        if (mAdjust == RESOLUTION_ADJUST_TRIGGER_BY_VIDEO) {
                            MyLog.i(TAG, "callInfo:" + callInfo);
                            onCallRRAAblityRequestResult(
                                true,
                                callInfo != null ? callInfo.secondary_recorder_format : null);
                        } else if (mAdjust == RESOLUTION_ADJUST_TRIGGER_BY_MEDIA) {
                            mExistCall.secondary_recorder_format = callInfo.secondary_recorder_format;
                            mMediaManager.setAcceptRecorderResolutionChange(true);
                        }
                        break;
                    // Returning false lets Handler fall back to its own handleMessage for ids not
                    // listed above.
                    default:
                        MyLog.e(TAG, "recevied unknown msg:" + msg);
                        return false;
                    }
                    return true;
                }
            });
        }

        /**
         * Passes the result of a UI-triggered adjustment to the expand callback; called only while
         * mAdjust is TRIGGER_BY_VIDEO.
         */
        public void onCallRRAAblityRequestResult(boolean ret, String format) {
            MyLog.i(TAG, "onCallRRAAblityRequestResult, ret:" + ret + ", format:" + format);
            mVideoExpandCallback.onCallRRAAblityRequestResult(ret, format);
        }

        /**
         * Called by the service for each event. A payload that is not a CallInfo throws on the
         * cast and is forwarded anyway, and so is a null payload. A CallInfo of type 4, 10 or 11
         * is dropped here and never reaches the handler.
         */
        @Override
        public void processMessage(EMessage msg) throws RemoteException {
            Message eMsg = mCallMsgHandler.obtainMessage();
            eMsg.what = msg.getMsgId();
            eMsg.obj = msg.getObj();
            if (eMsg.obj != null) {
                CallInfo tempCallInfo;
                try {
                    tempCallInfo = (CallInfo) eMsg.obj;
                } catch (ClassCastException e) {
                    MyLog.e(TAG, "catch ClassCastException , in processMessage , donot need care , Message:" + eMsg.what);
                    mCallMsgHandler.sendMessage(eMsg);
                    return;
                } catch (Exception e) {
                    MyLog.e(TAG, "catch Exception , in processMessage , donot need care , Message:" + eMsg.what);
                    mCallMsgHandler.sendMessage(eMsg);
                    return;
                }
                if (tempCallInfo != null && tempCallInfo.videoType != 4
                                              && tempCallInfo.videoType != 10
                                              && tempCallInfo.videoType != 11) {
                    mCallMsgHandler.sendMessage(eMsg);
                } else {
                    MyLog.i(TAG, "tempCallInfo.videoType is voip , donot need do anything");
                }
            } else {
                mCallMsgHandler.sendMessage(eMsg);
            }
        }

        /**
         * Maps a media link event to a handler message. Type 0 becomes 200, the link timeout; 210
         * and 211 keep their ids; any other type is not posted. The parameter rides in arg1.
         */
        public void sendLinkStateChangedMsg(int type, int param) {
            Message msg = mCallMsgHandler.obtainMessage();
            if (0 == type) {
                msg.what = 200;
                msg.arg1 = param;
                mCallMsgHandler.sendMessage(msg);
            } else if (210 == type) {
                msg.what = 210;
                msg.arg1 = param;
                mCallMsgHandler.sendMessage(msg);
            } else if (211 == type) {
                msg.what = 211;
                msg.arg1 = param;
                mCallMsgHandler.sendMessage(msg);
            }
        }

        public void sendAmbaMsg(Bundle msg) {
            Message msgOut = mCallMsgHandler.obtainMessage();
            msgOut.what = 300;
            msgOut.obj = msg;
            mCallMsgHandler.sendMessage(msgOut);
        }

        /**
         * Posts a request to start resolution adjustment.
         * @param requestBundle bundle with sid, format and tap flag
         */
        public void sendStartRRARequestMsg(Bundle requestBundle) {
            Message msgOut = mCallMsgHandler.obtainMessage();
            msgOut.what = 40;
            msgOut.obj = requestBundle;
            mCallMsgHandler.sendMessage(msgOut);
        }

        /**
         * Posts a recorder format change notification for the UI.
         * @param notifyBundle bundle with sid and format
         */
        public void sendNotifyUIRecorderFormatChangeMsg(Bundle notifyBundle) {
            Message msgOut = mCallMsgHandler.obtainMessage();
            msgOut.what = 41;
            msgOut.obj = notifyBundle;
            mCallMsgHandler.sendMessage(msgOut);
        }

        /**
         * Posts a recorder format change finished notification for the UI.
         * @param sid callsid
         */
        public void sendNotifyUIRecorderFormatChangeFinishMsg(int sid) {
            Message msgOut = mCallMsgHandler.obtainMessage();
            msgOut.what = 42;
            msgOut.arg1 = sid;
            mCallMsgHandler.sendMessage(msgOut);
        }
    }

    /**
     * Resets MediaManager's mute flag, closes the QoS opened on confirm or accept, and drops
     * mExistCall. Stopping rings and releasing media are left to the caller, which is why hangup
     * stops the outgoing ring first.
     */
    private void freeLocalRecourse() {
        // mute-flag form mediamanager
        mMediaManager.resetMuteFlag();
        if (mTdPdcpContextManager != null) {
            mTdPdcpContextManager.closeQOS();
            MyLog.i(TAG, "freeLocalRecourse closeQOS");
        }
        mExistCall = null;
    }

    /**
     * Moves the low byte of the last video SSRC to a nearby value and keeps the upper bits. With
     * ssrcOld fixed at -1, modifyValue is 0xff. A low byte of 128 or less rounds up to the next
     * multiple of 4, so 0x11 becomes 0x14. Above 128 it rounds up to the next value that is 2 mod
     * 4, so 200 becomes 202 and 0xff becomes 0xfe. The result is kept in mlastSsrc for the next
     * call.
     */
    public long getNewSsrc() {
        long ssrcNew = -1;
        long ssrcOld = -1;
        final long bytes = 4;
        final long overflowMask = 0x000000ff;
        final long overflowLimit = 0x80;
        long mSsrc = mlastSsrc;
        long loopCount = (mSsrc & overflowMask);
        long modifyValue = (ssrcOld & overflowMask);
        if (loopCount > overflowLimit) {
            ssrcNew =
                (mSsrc & (~overflowMask)) | (loopCount
                    - ((loopCount - modifyValue + 1) % bytes));
        } else {
            ssrcNew =
                (mSsrc & (~overflowMask)) | (loopCount + ((1 + modifyValue - loopCount) % bytes));
        }

        // The difference is the change in the low byte alone. Up to 3 it is accepted; otherwise
        // the previous SSRC is returned unchanged.
        long diffSsrc = Math.abs((ssrcNew - mSsrc));
        if (diffSsrc >= bytes) {
            ssrcNew = mSsrc;
            MyLog.i(TAG, "getNewSsrc, overflow, old: 0x"
                    + Utils.toSafeText(Long.toHexString(ssrcOld)) + ", new: 0x"
                    + Utils.toSafeText(Long.toHexString(ssrcNew)) + ", mSsrc: 0x"
                    + Utils.toSafeText(Long.toHexString(mSsrc)));
        } else {
            MyLog.i(TAG, "getNewSsrc, old: 0x"
                    + Utils.toSafeText(Long.toHexString(ssrcOld)) + ", new: 0x"
                    + Utils.toSafeText(Long.toHexString(ssrcNew)) + ", mSsrc: 0x"
                    + Utils.toSafeText(Long.toHexString(mSsrc)));
        }

        mlastSsrc = ssrcNew;
        MyLog.i(TAG, "ssrcNew:" + Utils.toSafeText(Long.toHexString(ssrcNew)));
        return ssrcNew;
    }

    /**
     * Last video SSRC. configMediaPara seeds it from videoBdcp or a random value, and getNewSsrc
     * advances it. It is -1 before any call is configured.
     */
    long mlastSsrc = -1;

    /**
     * Builds the local CallInfo for a new call. It refuses when no UI info is given, when a call
     * already exists, or when a call that is neither type 4 nor type 10 has no format. Types 4 and
     * 10 ask MediaManager for ports with argument 1 and all others with 2. The ports become the
     * local address, and the UI's payload, fmtp and AVPF settings are copied. Every failure
     * returns null, which all three callers turn into error 1002.
     */
    private CallInfo allocLocalRecourse(CallInfoUi callInfoUi) {
        if (callInfoUi == null) {
            MyLog.e(TAG, "allocLocalRecourse uiCallInfo is null");
            return null;
        }
        if (mExistCall != null) {
            MyLog.e(TAG, "allocLocalRecourse mExistCall is not null");
            return null;
        }
        if (4 != callInfoUi.videoType
            && 10 != callInfoUi.videoType
            && null == callInfoUi.format) { // voip don't care format
            MyLog.e(TAG, "allocLocalRecourse format is null");
            return null;
        }

        MediaManager.MediaUdpPorts ports;

        if (4 == callInfoUi.videoType) {
            ports = mMediaManager
                    .createMediaPorts(1);
        } else if (10 == callInfoUi.videoType) {
            ports = mMediaManager
                    .createMediaPorts(1);
        } else {
            ports = mMediaManager
                    .createMediaPorts(2);
        }

        if (null == ports) {
            MyLog.e(TAG, "allocLocalRecourse createMediaPorts fail");
            return null;
        } else {
            MyLog.i(TAG, "allocLocalRecourse createMediaPorts susscessed = " + ports);
        }

        CallInfo callInfo = new CallInfo(callInfoUi);
        // The local IP is passed as null; only the port pairs come from MediaManager.
        callInfo.setLocalAddress(null, ports.videoRtpPort, ports.videoRtcpPort,
                                 ports.audioRtpPort, ports.audioRtcpPort);
        callInfo.videoPayLoad = callInfoUi.videoPayLoadUI;
        callInfo.fmtpVideo = callInfoUi.fmtpVideoUI;
        callInfo.avpfEnableLocal = callInfoUi.avpfEnableLocal;

        return callInfo;
    }

    /**
     * Direction 1 stops the outgoing ring and 0 the incoming ring; calls placed by videoCall and
     * dialHalfDuplexCall are given direction 1.
     */
    private void stopRing(int direction) {
        MyLog.i(TAG, "stopRing, the direction is " + direction);
        if (direction == 1) {
            stopOutgoingRing();
        } else if (direction == 0) {
            stopIncomingRing();
        } else {
            MyLog.e(TAG, "direction error!");
        }
    }

    /**
     * Sends the PTZ command only when the current call is type 2, using its remote number. True
     * means the command was sent, not that it took effect.
     */
    public boolean sendVideoSurveillancePTZ(int PTZCommand) {
        MyLog.i(TAG, "sendVideoSurveillancePTZ, command:" + PTZCommand);
        if (mExistCall != null && mExistCall.videoType == 2) {
            mServiceProxy.sendVideoSurveillancePTZ(mExistCall.remoteNum, PTZCommand);
            return true;
        }
        return false;
    }

    public String searchCamerasList(String condition, int offset, int loadcnt) {
        return mServiceProxy.searchCamerasList(condition, offset, loadcnt);
    }

    public String queryCameraListNextId(String levelId) {
        return mServiceProxy.queryCameraListNextId(levelId);
    }

    /**
     * Returns -1 when the binder call throws RemoteException; getEmergencyVoipCallState below does
     * the same.
     */
    public int getCallState() {
        MyLog.i(TAG, "getCallState");
        try {
            return mServiceProxy.getCallState();
        } catch (RemoteException e) {
            MyLog.e(TAG, "", e);
            return -1;
        }
    }

    public int getEmergencyVoipCallState() {
        MyLog.i(TAG, "getCallState");
        try {
            return mServiceProxy.getEmergencyVoipCallState();
        } catch (RemoteException e) {
            MyLog.e(TAG, "", e);
            return -1;
        }
    }

    /**
     * Places an outgoing call and returns the new sid (1 to 10) or an error code. It returns 1001
     * when a call exists, unless this is an emergency call and the existing one is type 10, which
     * is hung up first. It returns 1007 without a product version, 1010 for type 4 when the
     * version compares at or below 210, 1002 when local ports cannot be allocated, and 1019 or
     * 1003 when no video format is found. Any other non-sid result from the service also frees
     * local resources.
     */
    @Override
    public int videoCall(CallInfoUi callInfoUi) {
        MyLog.i(TAG, "videoCall: " + callInfoUi.toString());
        if (mExistCall != null) {
            if (1 == callInfoUi.emergency && 10 == mExistCall.videoType) {
                MyLog.i(TAG, "videoCall mExistCall exist, hangup");
                hangup(mExistCall.sid);
            } else {
                MyLog.i(TAG,  "where: videoCall, errorcode: 1001, reason: mExistCall exist");
                return 1001;
            }
        }

        // The product version gates several choices below; without it the call is refused before
        // any ports are allocated.
        VersionUtil.ProductVersion eappVersion = VersionUtil.getEAppVersion();
        if (eappVersion == null) {
            MyLog.i(TAG,  "where: videoCall, errorcode: 1007, reason: eappVersion is null");
            return 1007;
        }

        if (eappVersion.compareVersion(210) <= 0) {
            if(callInfoUi.videoType == 4){
                MyLog.e(TAG,"where: videoCall, errorcode: 1010, reason: BCC2.1 can not support voip");
                return 1010;
            }
        }

        mExistCall = allocLocalRecourse(callInfoUi);
        if (mExistCall == null) {
            MyLog.i(TAG, "where: videoCall, errorcode: 1002, reason: allocLocalRecourse is null");
            return 1002;
        }
        //Get SrtpEncryptCallMode from server
        int srtpEncryptCallMode = getEncryptCallMode();
        MyLog.i(TAG, "VideoManager------videoCall encryptCallMode: " + srtpEncryptCallMode);
        mExistCall.setSrtpEncryptCallMode(srtpEncryptCallMode);

        String VideoProfile = "profile-level-id=42e00d;packetization-mode=1;level-asymmetry-allowed=1";
        // Camera type 2 is stored as 0 before the service sees the call.
        if (mExistCall.cameraType == 2) {
            mExistCall.cameraType = 0;
        }
        // Calls placed here are outgoing, so later stopRing calls with this direction stop the
        // outgoing ring.
        mExistCall.direction = 1;

        // Type 4 takes its priority from the user profile's Userpriority string. A missing
        // profile, a missing key or a non-numeric value gives 5.
        if (4 == mExistCall.videoType) {
            // VOIP: get user priority
            Bundle bundle = null;
            bundle = SMManager.getDefaultManager().getUserProfile();
            if (bundle == null) {
                MyLog.i(TAG, "userprofile is null");
                mExistCall.priority = 5;
            } else {
                String priority = bundle
                                  .getString("Userpriority");
                if (priority == null) {
                    MyLog.i(TAG, "getString(DCConstants.ProfileUser.KEY_USERPRIORITY) return null");
                    mExistCall.priority = 5; // User_Priority_Normal
                } else {
                    try {
                        mExistCall.priority = Integer.parseInt(priority);
                    } catch (NumberFormatException nfe) {
                        MyLog.e(TAG, "priority string is illegal");
                        mExistCall.priority = 5; // User_Priority_Normal
                    }
                }
                MyLog.i(TAG, "priority is: " + priority);
            }
        } else if (1 == mExistCall.videoType || 9 == mExistCall.videoType) {
            // Types 1 and 9 need a configured back or front camera format. The call format comes
            // from the version: CIF when it equals 210 or 300, and from 400 on the profile's
            // VideoResolution, where "0" gives "D1/CIF" and anything else gives "CIF/D1". A
            // version matching none of these leaves the format null, so getProfileLevelID falls
            // back to the default id.
            String backFormat = VideoConfigureDataManger.getInstance()
                    .getBackFormat();
            String frontFormat = VideoConfigureDataManger.getInstance()
                    .getFrontFormat();

            MyLog.i(TAG, "videoCall backformat:" + backFormat
                    + ", frontFormat:" + frontFormat);

            // Without either camera format, the allocation is freed and 1019 is returned.
            if (backFormat == null && frontFormat == null) {
                MyLog.i(TAG, "where: videoCall, errorcode: 1019, reason: format is null");
                freeLocalRecourse();
                return 1019;
            }
            String dcVideoCallFormat = null;
            if (eappVersion.compareVersion(210) == 0) {
                dcVideoCallFormat = "CIF";
                MyLog.i(TAG, "EApp version is 2.1, use CIF as format");
            } else if (eappVersion.compareVersion(300) == 0) {
                dcVideoCallFormat = "CIF";
                MyLog.i(TAG, "EApp version is 3.0, use CIF as format");
            } else if (eappVersion.compareVersion(400) >= 0) {
                Bundle bundle = SMManager.getDefaultManager().getUserProfile();
                if (bundle == null) {
                    MyLog.i(TAG, "userprofile is null");
                } else {
                    dcVideoCallFormat = bundle.getString("VideoResolution");
                }
                if (dcVideoCallFormat == null) {
                    dcVideoCallFormat = "CIF/D1";
                    MyLog.i(TAG,
                            "dcVideoCallFormat is null, use CIF/D1 as format");
                } else if (dcVideoCallFormat.equals("0")) {
                    dcVideoCallFormat = "D1/CIF";
                } else if (dcVideoCallFormat.equals("1")) {
                    dcVideoCallFormat = "CIF/D1";
                } else {
                    dcVideoCallFormat = "CIF/D1";
                    MyLog.i(TAG,
                            "videoCall dcVideoCallFormat unknown, use CIF/D1 as format");
                }

                final String uriVer = DataManager.getUriFor("cm_tapp_config",
                                      "T1211");
                // The switch reads as 1 when unset. Only a value of 0 on the single device model
                // checked here widens the list to "720P/D1/CIF".
                int video720Switch = DataManager.getDefaultManager().getInt(
                                         uriVer, 1);
                MyLog.i(TAG, "videoCall video720Switch : " + video720Switch);
                if (video720Switch == 0 && DeviceInfo.MODEL.equalsIgnoreCase("EP820")) {
                    dcVideoCallFormat = "720P/D1/CIF";
                    MyLog.i(TAG,
                            "videoCall dcVideoCallFormat unknown, use 720P/D1/CIF as format");
                }
            }

            // Type 1 calls are given resolutionMode 3; type 9 keeps whatever the allocation
            // copied.
            if (mExistCall.videoType == 1) {
                mExistCall.resolutionMode = 3;
            }

            mExistCall.format = dcVideoCallFormat;
            MyLog.i(TAG, "video call mExistCall.format: " + mExistCall.format);

            //For MCPTT Mode:Get UserPriority for Videocall.
            if (VideoUserprofileParser.isMcpttModeMoreThan510()) {
                String priority = VideoUserprofileParser.parserUserPriority();
                MyLog.i(TAG, "priority is: " + priority);
                if (TextUtils.isEmpty(priority)) {
                    MyLog.i(TAG, "priority is null, return default priority");
                    mExistCall.priority = 5;
                } else {
                    int pr = 5;
                    try {
                        pr = Integer.parseInt(priority);
                    } catch (NumberFormatException ne) {
                        MyLog.e(TAG, "priority string is illegal");
                    }
                    if (pr > 0 && pr <= 15) {
                        pr = 16 - pr;
                        MyLog.i(TAG, "priority is converted to " + pr);
                        mExistCall.priority = pr;
                    } else {
                        MyLog.i(TAG, "priority out of range 1 -- 15");
                        mExistCall.priority = 5;
                    }
                }
            } else {
                //For BCC Mode.
                Bundle bundle = null;
                // Same profile lookup as for type 4, with 5 as the fallback.
                bundle = SMManager.getDefaultManager().getUserProfile();
                if (bundle == null) {
                    MyLog.i(TAG, "userprofile is null");
                    mExistCall.priority = 5;
                } else {
                    String priority = bundle
                                      .getString("Userpriority");
                    if (priority == null) {
                        MyLog.i(TAG, "getString(DCConstants.ProfileUser.KEY_USERPRIORITY) return null");
                        mExistCall.priority = 5; // User_Priority_Normal
                    } else {
                        try {
                            mExistCall.priority = Integer
                                                  .parseInt(priority);
                        } catch (NumberFormatException nfe) {
                            MyLog.e(TAG, "priority string is illegal");
                            mExistCall.priority = 5; // User_Priority_Normal
                        }
                    }
                    MyLog.i(TAG, "priority is: " + priority);
                }
            }
        } else {
            // get support format from MDC
            String supportFmt = null;
            // Type 2 offers every resolution from 1080P down to QCIF; other types ask
            // CapabilityManager for the camera type's list.
            if (2 == mExistCall.videoType) {
                supportFmt = "1080P" + "/" + "720P" + "/" + "D1" + "/" + "CIF"
                             + "/" + "QCIF";
            } else {
                supportFmt = CapabilityManager
                             .getCapabilityByCameraType(mExistCall.cameraType);
            }

            // With no supported list, the allocation is freed and 1003 is returned.
            if (supportFmt == null) {
                MyLog.i(TAG, "where: videoCall, errorcode: 1003, reason: supportFmt is null");
                freeLocalRecourse();
                return 1003;
            }

            // Example: a current format "D1" with support "1080P/720P/D1/CIF/QCIF" becomes
            // "D1/CIF/QCIF/720P/1080P".
            MyLog.i(TAG, "videoCall supportFmt:" + supportFmt);

            // put the current format first in the supported format list
            mExistCall.format = doFormatString(mExistCall.format, supportFmt);

            MyLog.i(TAG, "videoCall mExistCall.format:" + mExistCall.format);
        }

        // The first entry of the format list selects the H.264 profile-level-id, which replaces
        // the default inside the fmtp string before the call is sent to the service.
        String profileLevId = getProfileLevelID(mExistCall.format, mExistCall.videoType);
        VideoProfile =  VideoProfile.replace("42e00d", profileLevId);
        mExistCall.fmtpVideo = VideoProfile;
        int ret = mServiceProxy.videoCall(mExistCall);

        // If return  1 ~ 10, it means sid, this is right.
        // Otherwise it is an error code
        if (ret >= 1 && ret <= 10) {
            mExistCall.sid = ret;
        } else {
            // If this call is error, need clean video recource
            freeLocalRecourse();
        }

        return ret;
    }

    @Override
    public int getSrtpEncryptMode() {
        // Same value as getEncryptCallMode: 1 with SRTP enabled, 0 otherwise.
        return getEncryptCallMode();
    }

    @Override
    public int hangup(int sid) {
        return hangup(sid, -1);
    }

    /**
     * Stops the outgoing ring and frees local resources before calling the service, so local state
     * is cleared whatever the service returns. The public overload sends reason -1.
     */
    private int hangup(int sid, int reason) {
        MyLog.i(TAG, "hangup sid:" + sid + " code:" + reason);
        stopOutgoingRing();
        freeLocalRecourse();

        return mServiceProxy.hangup(sid, reason);
    }

    /**
     * Clears the pending ring for this sid without stopping the ring sound, and returns whether it
     * matched.
     */
    @Override
    public boolean beforeAccept(int sid) {
        return clearExistIncomingRing(sid);
    }

    /**
     * Stops and clears the incoming ring. It returns 1000 if this sid is already the current call;
     * otherwise it hangs up any other current call and allocates local media. If allocation fails,
     * the call is refused with 486 and 1002 is returned. A service result of 1014 frees the
     * allocation; any other result is returned with the call kept.
     */
    @Override
    public int accept(CallInfoUi callInfoUi) {
        int sid;

        sid = callInfoUi.getSid();
        MyLog.i(TAG, "accept sid:" + sid);
        stopIncomingRing();
        clearExistIncomingRing(sid);

        // Check for exist call
        if (mExistCall != null) {
            if (sid == mExistCall.sid) {
                MyLog.i(TAG, "repeatedly accept");
                return 1000;
            }

            hangup(mExistCall.sid);
        }

        mExistCall = allocLocalRecourse(callInfoUi);
        if (mExistCall == null) {
            MyLog.e(TAG, "where: accept, errorcode: 1002, reason: mExistCall is null");
            refused(sid);
            return 1002;
        }

        MyLog.i(TAG, "accept sid:" + mExistCall.sid + ", format:" + mExistCall.format);
        // when accept fails, free local recourse
        int ret = mServiceProxy.accept(mExistCall);
        // Only 1014 undoes the allocation here; other service error codes leave mExistCall set.
        if (1014 == ret) {
            MyLog.e(TAG, "where: accept, errorcode: 1014, reason: session or callinfo error");
            freeLocalRecourse();
        }

        return ret;
    }

    /**
     * Stops the incoming ring, clears both the pending ring and the current call when they have
     * this sid, and always sends the service reason 486.
     */
    @Override
    public int refused(int sid) {
        MyLog.i(TAG, "refused sid:" + sid);
        stopIncomingRing();
        if (mExistIncomingRing != null && sid == mExistIncomingRing.sid) {
            mExistIncomingRing = null;
        }

        if (mExistCall != null && sid == mExistCall.sid) {
            freeLocalRecourse();
        }

        return mServiceProxy.refused(sid, 486);
    }

    /**
     * Only confirmMode 0 stores the ring and asks the service to play it. Any other mode returns
     * without ringing, and the result is always 0.
     */
    public int inComingCall(CallInfoUi callInfoUi) {
        MyLog.i(TAG, "inComingCall sid:" + callInfoUi.sid);
        if (callInfoUi.confirmMode == 0) {
            mExistIncomingRing = callInfoUi;
            mServiceProxy.playIncomingRing(callInfoUi.sid);
        }

        return 0;
    }

    /**
     * Sids outside 1..10, the range videoCall accepts as a sid, are rejected without asking the
     * service.
     */
    @Override
    public boolean checkSidIsValid(int sid) {
        if (sid >= 1 && sid <= 10) {
            return mServiceProxy.checkSidIsValid(sid);
        }
        MyLog.i(TAG, "checkSidIsValid sid:" + sid + " overflow");
        return false;
    }

    /**
     * True only for type 1 or 4 when the service's copy of the call has a video direction of
     * "sendonly", in any case. Null info gives false.
     */
    private boolean disableMediaRecordVideo(CallInfo callInfoUi) {
        boolean result = false;
        if (callInfoUi == null) {
            return false;
        }
        MyLog.i(TAG,
                "disableMediaRecordVideo, callInfo.videodirection = "
                + callInfoUi.videodirection);
        if ((1 == callInfoUi.videoType || 4 == callInfoUi.videoType)
            && "sendonly".equalsIgnoreCase(callInfoUi.videodirection)) {
            result = true;
        }
        return result;
    }

    /**
     * Same rule as for video, applied to the audio direction.
     */
    private boolean disableMediaRecordAudio(CallInfo callInfoUi) {
        boolean result = false;
        if (callInfoUi == null) {
            return false;
        }
        MyLog.i(TAG,
                "disableMediaRecordAudio, callInfo.audiodirection = "
                + callInfoUi.audiodirection);
        if ((1 == callInfoUi.videoType || 4 == callInfoUi.videoType)
            && "sendonly".equalsIgnoreCase(callInfoUi.audiodirection)) {
            result = true;
        }
        return result;
    }

    /**
     * Builds recorder parameters from the negotiated call. Video fields are set only when there is
     * a video codec and both remote video ports are positive; audio fields are set whenever there
     * is an audio codec. The service's own CallInfo for the sid decides whether video or audio
     * recording is disabled. The parameters are applied to MediaManager even if mExistCall turns
     * out to be null, in which case false is returned before remote addresses are stored.
     */
    private boolean configMediaRecord(CallInfo callInfoUi) {
        MediaManager.RecordParams rcdParas = new MediaManager.RecordParams();
        int remoteVideoRtpPort = -1;
        int remoteVideoRtcpPort = -1;
        int remoteAudioRtpPort = -1;
        int remoteAudioRtcpPort = -1;

        if ((callInfoUi.videoCodec != null)
            && (callInfoUi.remoteVideoRtpPort > 0)
            && (callInfoUi.remoteVideoRtcpPort > 0)) {
            rcdParas.videoEncodeName = "H264";
            rcdParas.videoframeRate = 25;
            // Config values are in kbit/s, so CIF's default of 420 gives 420000. A format that is
            // not exactly one known name, such as "CIF/D1", gives -1 and so -1000.
            rcdParas.videoBitRate = (getVideoBitRate(callInfoUi.format) * 1000);
            remoteVideoRtpPort = callInfoUi.remoteVideoRtpPort;
            remoteVideoRtcpPort = callInfoUi.remoteVideoRtcpPort;
            rcdParas.videoPayloadType = callInfoUi.videoPayLoad;
            rcdParas.timeRtxLocal = callInfoUi.timeRtxLocal;
            rcdParas.ssrcNormalLocal = callInfoUi.ssrcNormalLocal;
            rcdParas.ssrcRtxLocal = callInfoUi.ssrcRtxLocal;
            rcdParas.videoPayloadTypeRtx = callInfoUi.videoPayLoadRtx;
            rcdParas.avpfEnableLocal = callInfoUi.avpfEnableLocal;
            CallInfo callInfo = mServiceProxy
                                .getCallInfo(callInfoUi.sid);
            if (disableMediaRecordVideo(callInfo)) {
                MyLog.i(TAG,
                        "configMediaRecord, video recvonly(the other party), config video neccessary");
                rcdParas.bDisableMediaRecorderVideo = true;
            }
        }
        if (callInfoUi.audioCodec != null) {
            rcdParas.audioEncodeName = callInfoUi.audioCodec;
            rcdParas.audioSource = MediaRecorder.AudioSource.MIC;
            rcdParas.audioSamplingRate = 8000;
            if (callInfoUi.audioCodec.equals("AMR")) {
                // Only AMR mode sets 0 and 7 are mapped, to 4750 and 12200 bit/s. Any other value
                // fails media configuration, which the confirm and accept handlers report as close
                // code 415. Non-AMR codecs keep the default bit rate.
                switch (callInfoUi.audioModeSet) {
                case 0:
                    rcdParas.audioBitRate = 4750;
                    break;
                case 7:
                    rcdParas.audioBitRate = 12200;
                    break;
                default:
                    MyLog.e(TAG, "configMediaRecord audioModeSet:"
                            + callInfoUi.audioModeSet + " unsupport");
                    return false;
                }
            }
            remoteAudioRtpPort = callInfoUi.remoteAudioRtpPort;
            remoteAudioRtcpPort = callInfoUi.remoteAudioRtcpPort;
            CallInfo checkCallInfo = mServiceProxy
                                     .getCallInfo(callInfoUi.sid);
            if (disableMediaRecordAudio(checkCallInfo)) {
                MyLog.i(TAG,
                        "configMediaRecord, audio recvonly(the other party), config audio neccessary");
                rcdParas.bDisableMediaRecorderAudio = true;
            }
        }
        rcdParas.recordMode = 0;
        rcdParas.outputFormat = 0;
        rcdParas.outputFile = null;

        // Noise suppression is on, with policy 2, only for types 4 and 1; all other types turn it
        // off with policy -1.
        if (callInfoUi.videoType == 4
            || callInfoUi.videoType == 1) {
            rcdParas.audioNSStatus = true;
            rcdParas.audioNSPolicy = 2;
        } else {
            rcdParas.audioNSStatus = false;
            rcdParas.audioNSPolicy = -1;
        }

        // Watermarking is enabled only for type 3, and only when the version compares at or above
        // 400.
        if (callInfoUi.videoType == 3) {
            VersionUtil.ProductVersion eappVersion = VersionUtil
                    .getEAppVersion();
            if (eappVersion == null) {
                MyLog.i(TAG, "eappversin is null");
                rcdParas.isWaterMark = false;
            } else if (eappVersion.compareVersion(400) < 0) {
                MyLog.i(TAG, "EApp version < 4.0");
                rcdParas.isWaterMark = false;
            } else {
                MyLog.i(TAG, "EApp version >= 4.0");
                rcdParas.isWaterMark = true;
            }
        } else {
            rcdParas.isWaterMark = false;
        }

        // call mode for video and audio calls, normal mode otherwise
        if (callInfoUi.videoType == 1
            || callInfoUi.videoType == 4) {
            rcdParas.audioMode = 3;
        } else {
            rcdParas.audioMode = 0;
        }

        String minResolutionID = null;
        String minResolutionUri = null;
        // Types 3 and 1 read the minimum resolution for automatic adjustment from separate config
        // keys, with "CIF" as the default; other types pass null.
        if (callInfoUi.videoType == 3) {
            minResolutionUri = DataManager.getUriFor("cm_tapp_config", "T1394");
            minResolutionID = DataManager.getDefaultManager().getListArgs(
                                  minResolutionUri,
                                  "CIF");
            MyLog.i(TAG, "video upload min RAA Resolution:" + minResolutionID);
        } else if (callInfoUi.videoType == 1) {
            minResolutionUri = DataManager.getUriFor("cm_tapp_config", "T1393");
            minResolutionID = DataManager.getDefaultManager().getListArgs(
                                  minResolutionUri,
                                  "CIF");
            MyLog.i(TAG, "video call min RAA Resolution:" + minResolutionID);
        }
        rcdParas.RRAMinResolution = minResolutionID;

        mMediaManager.setRecordParams(rcdParas);
        if (mExistCall == null) {
            MyLog.i(TAG, "mExistCall is null");
            return false;
        }

        // Ports that were not negotiated are stored and sent as -1.
        mExistCall.remoteIp = callInfoUi.remoteIp;
        mExistCall.remoteVideoRtpPort = remoteVideoRtpPort;
        mExistCall.remoteVideoRtcpPort = remoteVideoRtcpPort;
        mExistCall.remoteAudioRtpPort = remoteAudioRtpPort;
        mExistCall.remoteAudioRtcpPort = remoteAudioRtcpPort;

        mMediaManager.setRemoteAddress(callInfoUi.remoteIp,
                                       remoteVideoRtpPort, remoteVideoRtcpPort, remoteAudioRtpPort,
                                       remoteAudioRtcpPort);

        return true;
    }

    /**
     * True only outside ringing, for type 1 or 4, when the service's copy of the call has a video
     * direction of "recvonly"; disableMediaPlayerAudio applies the same rule to audio.
     */
    private boolean disableMediaPlayerVideo(CallInfo callInfoUi, boolean isRing) {
        boolean result = false;
        if (callInfoUi == null) {
            return false;
        }
        MyLog.i(TAG,
                "disableMediaPlayerVideo, callInfo.videodirection = "
                + callInfoUi.videodirection + ", isRing = " + isRing);
        if (isRing) {
            return false;
        }
        if ((1 == callInfoUi.videoType || 4 == callInfoUi.videoType)
            && "recvonly".equalsIgnoreCase(callInfoUi.videodirection)) {
            result = true;
        }
        return result;
    }

    private boolean disableMediaPlayerAudio(CallInfo callInfoUi, boolean isRing) {
        boolean result = false;
        if (callInfoUi == null) {
            return false;
        }
        MyLog.i(TAG,
                "disableMediaPlayerAudio, callInfo.audiodirection = "
                + callInfoUi.audiodirection + ", isRing = " + isRing);
        // for ring voice
        if (isRing) {
            return false;
        }
        if ((1 == callInfoUi.videoType || 4 == callInfoUi.videoType)
            && "recvonly".equalsIgnoreCase(callInfoUi.audiodirection)) {
            result = true;
        }
        return result;
    }

    /**
     * Mirrors configMediaRecord for the player. Video and audio decoders are set only when the
     * codec and both remote ports are present, and the direction checks return false while
     * ringing. configMediaPara runs it after configMediaRecord, so its setRemoteAddress call is
     * the one left in effect when both run.
     */
    private boolean configMediaPlayer(CallInfo callInfoUi, boolean isRing) {
        int remoteVideoRtpPort = -1;
        int remoteVideoRtcpPort = -1;
        int remoteAudioRtpPort = -1;
        int remoteAudioRtcpPort = -1;

        MediaManager.PlayerParams playParas = new MediaManager.PlayerParams();

        if ((callInfoUi.videoCodec != null)
            && (callInfoUi.remoteVideoRtpPort > 0)
            && (callInfoUi.remoteVideoRtcpPort > 0)) {
            playParas.videoPyloadType = callInfoUi.videoPayLoad;
            playParas.videoDecorderName = callInfoUi.videoCodec;
            playParas.videoSamplingRate = callInfoUi.videoSampleRate;
            remoteVideoRtpPort = callInfoUi.remoteVideoRtpPort;
            remoteVideoRtcpPort = callInfoUi.remoteVideoRtcpPort;
            playParas.firStatus = callInfoUi.firStatus;
            playParas.avpfEnableRemote = callInfoUi.avpfEnableRemote;
            playParas.ssrcNormalRemote = callInfoUi.ssrcNormalRemote;
            playParas.ssrcRtxRemote = callInfoUi.ssrcRtxRemote;
            playParas.videoPayloadTypeRtx = callInfoUi.videoPayLoadRtx;
            playParas.timeRtxRemote = callInfoUi.timeRtxRemote;

            CallInfo checkCallInfo = mServiceProxy
                                     .getCallInfo(callInfoUi.sid);
            if (disableMediaPlayerVideo(checkCallInfo, isRing)) {
                MyLog.i(TAG,
                        "configMediaPlayer, video recvonly(the other party), config video neccessary");
                playParas.bDisableMediaPlayerVideo = true;
            }
        }
        if ((callInfoUi.audioCodec != null)
            && (callInfoUi.remoteAudioRtpPort > 0)
            && (callInfoUi.remoteAudioRtcpPort > 0)) {
            playParas.audioPyloadType = callInfoUi.audioPayLoad;
            playParas.audioDecorderName = callInfoUi.audioCodec;
            playParas.audioSamplingRate = callInfoUi.audioSampleRate;
            remoteAudioRtpPort = callInfoUi.remoteAudioRtpPort;
            remoteAudioRtcpPort = callInfoUi.remoteAudioRtcpPort;
            CallInfo checkCallInfo = mServiceProxy
                                     .getCallInfo(callInfoUi.sid);
            if (disableMediaPlayerAudio(checkCallInfo, isRing)) {
                MyLog.i(TAG,
                        "configMediaPlayer, audio recvonly(the other party), config audio neccessary");
                playParas.bDisableMediaPlayerAudio = true;
            }
        }

        // voice call stream for video and audio calls, music stream otherwise
        if (callInfoUi.videoType == 1
            || callInfoUi.videoType == 4) {
            // Types 1 and 4 play on the voice-call stream; everything else, including rings of
            // other types, plays on the music stream.
            playParas.streamType = AudioManager.STREAM_VOICE_CALL;
        } else {
            playParas.streamType = AudioManager.STREAM_MUSIC;
        }

        // audio processing mode per call type
        if (callInfoUi.videoType == 1) {
            // Processing mode 0 is used for type 1 and 17 for type 2; other types leave
            // isProcessing unset.
            playParas.isProcessing = 0;
        } else if (callInfoUi.videoType == 2) {
            playParas.isProcessing = 17;
        }

        // AGC is turned on only for type 4 outside ringing, and only on terminals that are not TD
        // terminals.
        if (!isRing &&
                callInfoUi.videoType == 4 &&
                !DeviceInfo.isTDTerminal()) {
            playParas.isAgcEnabled = true;
        }

        // Play priority is 0 for types 1 and 4 and 1 for type 2. It is left unset while ringing or
        // for other types.
        if (!isRing &&
                (callInfoUi.videoType == 1 ||
                        callInfoUi.videoType == 4)) {
            MyLog.i(TAG, "VideoCall or AudioCall, set  PLAY_PRIORITY_REALTIME_FIRST");
            playParas.playPriority = 0;
        } else if (!isRing &&
                callInfoUi.videoType == 2) {
            MyLog.i(TAG, "VideoMonintor, set PLAY_PRIORITY_FLUENCY_FIRST");
            playParas.playPriority = 1;
        }
        mMediaManager.setPlayerParams(playParas);
        if (mExistCall == null) {
            MyLog.i(TAG, "mExistCall is null");
            return false;
        }

        mExistCall.remoteIp = callInfoUi.remoteIp;
        mExistCall.remoteVideoRtpPort = remoteVideoRtpPort;
        mExistCall.remoteVideoRtcpPort = remoteVideoRtcpPort;
        mExistCall.remoteAudioRtpPort = remoteAudioRtpPort;
        mExistCall.remoteAudioRtcpPort = remoteAudioRtcpPort;

        mMediaManager.setRemoteAddress(callInfoUi.remoteIp,
                                       remoteVideoRtpPort, remoteVideoRtcpPort, remoteAudioRtpPort,
                                       remoteAudioRtcpPort);

        return true;
    }

    /**
     * Prepares MediaManager for a call or for an SDP ring. The NAT first-packet and heartbeat
     * flags stay off unless the version compares above 300. SSRCs are then set, and the recorder
     * and player are configured as isNeedRecorder and isNeedPlayer decide. It returns false as
     * soon as either configuration fails.
     */
    private boolean configMediaPara(CallInfo callInfoUi, boolean isRing) {
        MyLog.i(TAG, "configMediaPara");

        VersionUtil.ProductVersion eappVersion = VersionUtil
                .getEAppVersion();
        if (eappVersion == null) {
            MyLog.i(TAG, "eappVersion is null !");
            mMediaManager.setNatFirstPacketSendFlag(false);
            mMediaManager.setNatHeartBeatFlag(false);
        } else if (eappVersion.compareVersion(300) <= 0) {
            MyLog.i(TAG, "eappVersion <= 3.0 !");
            mMediaManager.setNatFirstPacketSendFlag(false);
            mMediaManager.setNatHeartBeatFlag(false);
        } else {
            MyLog.i(TAG, "eappVersion > 3.0 !");
            // Above that version the first-packet flag follows the service's NAT check and the
            // heartbeat flag follows NetworkManager's.
            mMediaManager.setNatFirstPacketSendFlag(mServiceProxy.isNat());
            mMediaManager.setNatHeartBeatFlag(NetworkManager.isNAT());
        }

        long timeBdcp = callInfoUi.videoBdcp;
        // A videoBdcp of -1 means none was negotiated, so a random value in [0, Integer.MAX_VALUE)
        // is used. Either value also seeds mlastSsrc for getNewSsrc.
        if (timeBdcp == -1) {
            SecureRandom rand = new SecureRandom();
            timeBdcp = rand.nextInt(Integer.MAX_VALUE);
            MyLog.i(TAG, "setVideoSsrc, use random");
        }
        mlastSsrc = timeBdcp;

        MyLog.i(TAG, "setVideoSsrc:" + timeBdcp);
        mMediaManager.setVideoSsrc(timeBdcp);

        // Set audio private SSRC
        if (callInfoUi.audioBdcp != -1) {
            mMediaManager.setAudioSsrc(callInfoUi.audioBdcp);
        } else {
            SecureRandom rand = new SecureRandom();
            mMediaManager.setAudioSsrc(rand.nextInt(Integer.MAX_VALUE));
        }

        MyLog.i(TAG, "configMediaPara, isRing:" + isRing + ", type:"
                + callInfoUi.videoType);
        boolean isNeed = isNeedRecorder(callInfoUi.videoType, isRing);
        if (isNeed) {
            MyLog.i(TAG, "configMediaPara sid: " + callInfoUi.sid
                    + " configMediaRecord");
            if (!configMediaRecord(callInfoUi)) {
                MyLog.e(TAG, "configMediaPara sid: " + callInfoUi.sid
                        + " configMediaRecord fail");
                return false;
            }
        }

        if (isNeedPlayer(callInfoUi.videoType, isRing)) {
            MyLog.i(TAG, "configMediaPara sid: " + callInfoUi.sid
                    + " configMediaPlayer");
            if (!configMediaPlayer(callInfoUi, isRing)) {
                MyLog.e(TAG, "configMediaPara sid: " + callInfoUi.sid
                        + " configMediaPlayer fail");
                return false;
            }
        }
        MyLog.i(TAG, "configMediaPara success");

        return true;
    }

    /**
     * Public way to stop only the incoming ring sound; mExistIncomingRing stays set.
     */
    public void terminateRing() {
        stopIncomingRing();
    }

    private void stopIncomingRing() {
        mServiceProxy.stopIncomingRing();
        MyLog.i(TAG, "stopIncomingRing");
    }

    /**
     * Mutes the recorder first, optionally stops video sampling and preview, then stops and
     * releases MediaManager. All of it runs under mLockObject, so it cannot fall between
     * configMediaPara and startPlayer in playOutgoingRing.
     */
    @Override
    public void releaseResource(boolean isStopSampling) {
        MyLog.i(TAG, "releaseResource isStopSampling：" + isStopSampling);
        synchronized (mLockObject) {
            mMediaManager.setRecorderMute(true);
            if (isStopSampling) {
                mMediaManager.getProxyMediaEngine().getProxyRecorder().stopSamplingVideo();
                mMediaManager.stopPreview();
            }
            mMediaManager.stop();
            mMediaManager.release();
        }
    }

    /**
     * Stops any earlier ring first. When the SDP gives an audio codec, a remote IP and both remote
     * audio ports, the ring plays through MediaManager's player configured from that SDP, and only
     * while a current call exists. Otherwise the service plays its ring after the audio mode is
     * set to communication for type 4 or normal for other types.
     */
    private void playOutgoingRing(CallInfo callInfoUi) {
        stopOutgoingRing();
        if (callInfoUi == null) {
            MyLog.e(TAG, "callInfo is null , playOutgoingRing return");
            return;
        }
        if ((callInfoUi.audioCodec != null) && (callInfoUi.remoteIp != null)
            && (callInfoUi.remoteAudioRtpPort > 0)
            && (callInfoUi.remoteAudioRtcpPort > 0)) {

            MyLog.i(TAG, "playOutgoingRing sdp");
            synchronized (mLockObject) {
                // Configured with isRing true, so only the player is set up and the direction
                // checks are skipped.
                if (configMediaPara(callInfoUi, true)) {
                    if (mExistCall != null) {
                        mMediaManager.startPlayer();
                        mMediaManager.setLinkAlivePeriodWithFlagsOff();
                        isSdpRingGoing = true;
                    } else {
                        MyLog.i(TAG, "mExistCall is null, will not playOutgoingRing");
                    }
                }
            }
        } else {
            MyLog.i(TAG, "playOutgoingRing mediaplayer");
            // VOIP outgoing ring uses communication mode
            if (callInfoUi.videoType == 4) {
                mAudioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
            } else {
                mAudioManager.setMode(AudioManager.MODE_NORMAL);
            }
            mServiceProxy.playOutgoingRing(callInfoUi.sid);
        }
    }

    /**
     * Stops whichever ring playOutgoingRing started: the service ring when isSdpRingGoing is
     * false, otherwise MediaManager's ring player, after which the flag is cleared.
     */
    private void stopOutgoingRing() {
        if (isSdpRingGoing == false) {
            mServiceProxy.stopOutgoingRing();
        } else {
            MyLog.i(TAG, "stopOutgoingRing: stopOutgoingRing sdp");
            mMediaManager.stopRingPlayer();
            isSdpRingGoing = false;
        }
    }

    /**
     * Maps an exact resolution name to its configured bit rate in kbit/s, with defaults of 4000,
     * 2000, 1000, 420 and 300 for 1080P down to QCIF. Null or any other string gives -1.
     */
    public int getVideoBitRate(String validRecorderSize) {
        if (validRecorderSize == null) {
            MyLog.e(TAG, "getVideoBitRate input format is null");
            return -1;
        }

        String uriTemp = null;
        int defaultValue = -1;
        if ("1080P".equals(validRecorderSize)) {
            uriTemp = uri1080PBitRate;
            defaultValue = 4000;
        } else if ("720P".equals(validRecorderSize)) {
            uriTemp = uri720PBitRate;
            defaultValue = 2000;
        } else if ("D1".equals(validRecorderSize)) {
            uriTemp = uriD1BitRate;
            defaultValue = 1000;
        } else if ("CIF".equals(validRecorderSize)) {
            uriTemp = uriCIFBitRate;
            defaultValue = 420;
        } else if ("QCIF".equals(validRecorderSize)) {
            uriTemp = uriQCIFBitRate;
            defaultValue = 300;
        } else {
            MyLog.e(TAG, "getVideoBitRate unknown format:" + validRecorderSize);
            return -1;
        }

        int value = DataManager.getDefaultManager().getInt(uriTemp, defaultValue);
        MyLog.i(TAG, "getVideoBitRate format:" + validRecorderSize + " value:"
                + value + "kbit/s");
        return value;
    }

    /**
     * The recorder is needed for types 1, 3, 4 and 9, and never while ringing.
     */
    private boolean isNeedRecorder(int videoType, boolean isRing) {
        if (isRing) {
            // never needed for ringing
            return false;
        }

        if (1 == videoType
            || 3 == videoType
            || 4 == videoType
            || 9 == videoType) {
            return true;
        }

        return false;
    }

    /**
     * The player is always needed for ringing; otherwise it is needed for types 1, 2, 4 and 9. So
     * type 3 records without playing, and type 2 plays without recording.
     */
    private boolean isNeedPlayer(int videoType, boolean isRing) {
        if (isRing) {
            // alway need, for ring voice
            return true;
        }

        if (1 == videoType
            || 2 == videoType
            || 4 == videoType
            || 9 == videoType) {
            return true;
        }

        return false;
    }

    // rotate the supported format list so that it starts with currentFmt
    private String doFormatString(String currentFmt, String supportFmt) {
        // Example: current "D1" with "1080P/720P/D1/CIF/QCIF" builds the head "D1/CIF/QCIF" and
        // the tail "/720P/1080P". Entries before the match are inserted at the front of the tail,
        // so they come out reversed. If currentFmt is not in the list, every supported entry lands
        // in the tail, reversed, after currentFmt.
        StringBuffer fmtHead = new StringBuffer();
        StringBuffer fmtTail = new StringBuffer();
        final String splitChar = "/";
        boolean flag = false;

        fmtHead.append(currentFmt);
        String[] aSupportFmt = supportFmt.split(splitChar);

        for (String fmt : aSupportFmt) {
            if (fmt.equals(currentFmt)) {
                flag = true;
            } else if (flag) {
                fmtHead.append(splitChar).append(fmt);
            } else {
                fmtTail.insert(0, fmt).insert(0, splitChar);
            }
        }

        return fmtHead.toString() + fmtTail.toString();
    }

    /**
     * Places a type 10 call to number. It returns 1001 if a call exists, 1007 without a version or
     * outside MCPTT mode, and 1002 if ports cannot be allocated. Priority comes from the user
     * profile with 5 as the fallback. The service result is handled as in videoCall: a sid from 1
     * to 10 is kept, and anything else frees local resources.
     */
    public int dialHalfDuplexCall(String number) {
        MyLog.i(TAG, "dialHalfDuplexCall and number = " + Utils.toSafeText(number));

        if (mExistCall != null) {
            MyLog.e(TAG, "videoCall line 0 is not null");
            return 1001;
        }

        //Create CallInfo.
        CallInfoUi callInfoUi = new CallInfoUi(number, 10, -1, null, 1, 0, 0);

        // check EAPP version
        VersionUtil.ProductVersion eappVersion = VersionUtil
                .getEAppVersion();
        if (eappVersion == null) {
            MyLog.i(TAG, "eappVersion is null !");
            return 1007;
        }

        //Check Mcptt Mode.
        if (!isMCPTTMode()) {
            MyLog.i(TAG, "is not mcptt mode, do not support half duplex call!");
            return 1007;
        }

        mExistCall = allocLocalRecourse(callInfoUi);
        if (mExistCall == null) {
            MyLog.e(TAG, "videoCall allocLocalRecourse is null");
            return 1002;
        }

        mExistCall.direction = 1;

        if (10 == mExistCall.videoType) {
            Bundle bundle = null;
            bundle = SMManager.getDefaultManager().getUserProfile();
            if (bundle == null) {
                MyLog.i(TAG, "userprofile is null");
                mExistCall.priority = 5;
            } else {
                String priority = bundle
                                  .getString("Userpriority");
                if (priority == null) {
                    MyLog.i(TAG, "getString(DCConstants.ProfileUser.KEY_USERPRIORITY) return null");
                    mExistCall.priority = 5; // User_Priority_Normal
                } else {
                    try {
                        mExistCall.priority = Integer.parseInt(priority);
                    } catch (NumberFormatException nfe) {
                        MyLog.e(TAG, "priority string is illegal");
                        mExistCall.priority = 5; // User_Priority_Normal
                    }
                }
                MyLog.i(TAG, "priority is: " + priority);
            }
        }

        int ret = mServiceProxy.videoCall(mExistCall);

        // If return  1 ~ 10, it means sid, this is right.
        // Otherwise it is an error code
        if (ret >= 1 && ret <= 10) {
            mExistCall.sid = ret;
        } else {
            // If this call is error, need clean video recource
            freeLocalRecourse();
        }

        return ret;
    }

    @Override
    public int dialHalfDuplexRelease() {
        MyLog.i(TAG, "dialHalfDuplexRelease");
        return mServiceProxy.dialHalfDuplexRelease();
    }

    @Override
    public int dialHalfDuplexPress() {
        MyLog.i(TAG, "dialHalfDuplexPress");
        return mServiceProxy.dialHalfDuplexPress();
    }

    /**
     * Frees local resources before telling the service; unlike hangup, it does not stop the
     * outgoing ring.
     */
    public void hangupHalfDuplexCall() {
        MyLog.i(TAG, "hangupHalfDuplexCall");
        freeLocalRecourse();
        mServiceProxy.hangupHalfDuplexCall();
    }

    public boolean isMCPTTMode() {
        return mServiceProxy.isMCPTTMode();
    }

    public void queryNameFromCloud(String userNumber, int callSid) {
        MyLog.i(TAG, "VideoManager------queryNameFromCloud number: "
                + Utils.toSafeText(userNumber) + ",callSid: " + callSid);
        mServiceProxy.queryNameFromCloud(userNumber, callSid);
    }

    public boolean isBluetoothConnected() {
        boolean bluetoothConnected = mServiceProxy.isBluetoothConnected();
        MyLog.i(TAG, "VideoManager------isBluetoothConnected bluetoothConnected: "
                + bluetoothConnected);
        return bluetoothConnected;
    }

    public boolean isHeadsetConnected() {
        boolean headsetConnected = mServiceProxy.isHeadsetConnected();
        MyLog.i(TAG, "VideoManager------isHeadsetConnected headsetConnected: "
                + headsetConnected);
        return headsetConnected;
    }

    /**
     * Returns 1 when the service reports SRTP enabled and 0 otherwise; videoCall stores the value
     * on the new call.
     */
    public int getEncryptCallMode() {
        boolean isSupportSrtp = mServiceProxy.isSrtpEncryptEnable();
        MyLog.i(TAG, "VideoManager------getSupportSrtpMode isSupportSrtp: "
                + isSupportSrtp);

        if (isSupportSrtp) {
            return 1;
        } else {
            return 0;
        }
    }

    /**
     * A null list is only logged and never reaches the service.
     */
    public void setNotifyType(List<Bundle> notifytypes) {
        if (notifytypes != null) {
            mServiceProxy.setNotifyType(notifytypes);
        } else {
            MyLog.i(TAG, "notifytypes is null");
        }
    }

    public void updateNotificationWhenLocalChanged() {
        mServiceProxy.updateNotificationWhenLocalChanged();
    }

    public void setNotifyScreenshot(Bitmap screenShot, int type) {
        if (screenShot != null) {
            mServiceProxy.setNotifyScreenshot(screenShot, type);
        } else {
            MyLog.i(TAG, "screenshot is null");
        }
    }

    public String uploadVideoFile(String videoPath, byte[] screen) {
        MyLog.i(TAG, "uploadVideoFiles");
        return mServiceProxy.uploadVideoFile(videoPath, screen);
    }

    public void refreshVideoUploadProgress() {
        MyLog.i(TAG, "refreshVideoUploadProgress");
        mServiceProxy.refreshVideoUploadProgress();
    }

    public List<Bundle> queryUploadRecordByStatus(int status) {
        MyLog.i(TAG, "qeuryUploadRecordByStatus,status:" + status);
        List<Bundle> list = mServiceProxy.queryUploadRecordByStatus(status);
        return list;
    }

    public boolean deleteUploadRecordByTaskID(String taskId) {
        MyLog.i(TAG, "deleteVideoUploadTask, taskId:"
                + Utils.toSafeText("" + taskId));
        boolean result = mServiceProxy.deleteUploadRecordByTaskID(taskId);
        MyLog.i(TAG, "result is " + result);
        return result;
    }

    public boolean cancelUploadRecordByTaskID(String taskId) {
        MyLog.i(TAG, "cancelUploadRecordByTaskID ,taskId:"
                + Utils.toSafeText("" + taskId));
        boolean result = mServiceProxy.cancelUploadRecordByTaskID(taskId);
        MyLog.i(TAG, "result is " + result);
        return result;
    }

    /**
     * Uses the service's list overload of deleteUploadRecordByTaskID.
     */
    public boolean deleteMuitiUploadRecordByTaskID(List<String> taskList) {
        MyLog.i(TAG, "deleteMultiVideoUploadTask");
        boolean result = mServiceProxy.deleteUploadRecordByTaskID(taskList);
        MyLog.i(TAG, "result is " + result);
        return result;
    }

    /**
     * On terminals that are not TD terminals, AGC is turned off when the speaker is on and on
     * otherwise, before the service is told. TD terminals only update the service.
     */
    public void setSpeakerStatus(boolean isSpeakerOn) {
        MyLog.i(TAG, "setSpeakerStatus , " + isSpeakerOn);
        if (DeviceInfo.isTDTerminal() == false) {
            if (isSpeakerOn) {
                mMediaManager.setAgcEnabled(false);
            } else {
                mMediaManager.setAgcEnabled(true);
            }
        }

        mServiceProxy.setSpeakerStatus(isSpeakerOn);
    }

    public boolean checkVideoPermission(int permissionType) {
        MyLog.i(TAG, "checkVideoPermission");

        return mServiceProxy.checkVideoPermission(permissionType);
    }

    public boolean checkExtraDevicePermission(int permissionType) {
        MyLog.i(TAG, "checkExtraDevicePermission");

        return mServiceProxy.checkExtraDevicePermission(permissionType);
    }

    /**
     * For type 1 with the 720P feature, a runtime front-camera format containing 720P takes the
     * engine's 720P id when that id is non-empty. Otherwise the first entry of the slash list is
     * used: "CIF/D1" gives "CIF", and a leading slash as in "/D1" gives "D1". An empty format, or
     * a null result from the engine, falls back to the default.
     */
    private String getProfileLevelID(String format, int videoType){
        if (TextUtils.isEmpty(format)) {
            MyLog.i(TAG, "getProfileLevelID format is null");
            return DEFAULT_PROFILE_LEVEL_ID;
        }

        String profileLevId = null;
        if (videoType == 1 && has720pFeature()) {
            final String uriFrontFormat = DataManager.getUriFor(
                    "runtime", "FRONT_CAMERA_FORMAT");
            String frontFormat = DataManager.getDefaultManager().getString(uriFrontFormat, null);
            MyLog.i(TAG, "getProfileLevelID VIDEO_CALL frontFormat: " + frontFormat);
            if (!TextUtils.isEmpty(frontFormat) && frontFormat.contains("720P")) {
                profileLevId = mMediaManager.getProxyMediaEngine().getH264ProfileLevelId("720P");
                MyLog.i(TAG, "getProfileLevelID VIDEO_CALL PIX_720P profileLevId720P: " + profileLevId);
                if (!TextUtils.isEmpty(profileLevId)) {
                    return profileLevId;
                }
            }
        }

        int findIndex = format.indexOf("/");
        if (findIndex == 0) {
            format = format.substring(findIndex + 1);
        } else if (findIndex > 0) {
            format = format.substring(0, findIndex);
        }

        profileLevId = mMediaManager.getProxyMediaEngine().getH264ProfileLevelId(format);
        MyLog.i(TAG, "profileLevId=" + profileLevId + ",format==" + format);
        if (profileLevId == null) {
            profileLevId = DEFAULT_PROFILE_LEVEL_ID;
        }
        return profileLevId;
    }

    private boolean has720pFeature() {
        return VideoConfigureDataManger.getInstance().isSupportHFVideoCall();
    }

    /**
     * Sends the adjustment request only for the current call's sid. A missing call or a different
     * sid returns false and leaves mAdjust set.
     */
    private boolean rraAbilityRequest(int sid, String format) {
        MyLog.i(TAG, "rraAbilityRequest , sid:" + sid + " , format:" + format);
        if (mExistCall == null) {
            MyLog.e(TAG, "mExistCall is null , donot excute reset videoformat , return");
            return false;
        }
        if (mExistCall.sid != sid) {
            MyLog.e(TAG, "sid is diffrent with mExistCall.sid , return");
            return false;
        }

        return mServiceProxy.rraAbilityRequest(sid, format);
    }

    /**
     * Asked by onExpectPreviewSizes on each media request; the service decides the answer.
     */
    public boolean isSupportRRA() {
        return mServiceProxy.isSupportRRA();
    }

    public void updateCameraCapability() {
        mServiceProxy.updateCameraCapability();
    }

    /**
     * Linear search for the first Format whose id equals id exactly, with case mattering. A null
     * or empty list, or no match, gives null.
     */
    private Format getFormatById(List<Format> formatList, String id) {
        MyLog.i(TAG, "getFormatById , id:" + id);
        if (formatList == null || formatList.size() <= 0) {
            MyLog.i(TAG, "VideoManager------ getFormatById p is null or p is empty");
            return null;
        }
        Format vf = null;
        for (Format format : formatList) {
            if (format.id.equals(id)) {
                vf = format;
                break;
            }
        }
        return vf;
    }


    /**
     * Each expected size, in its own order, is tried against every supported format, so the
     * caller's preference wins over the support list's order. The supported id is returned, or
     * null if nothing matches.
     */
    private String matchExpectFormat(List<Format> supportFormat, List<String> expectPreviewSizes) {
        MyLog.i(TAG, "matchExpectFormat");
        String fm = null;

        for (String expectFormat : expectPreviewSizes) {
            for (Format format : supportFormat) {
                if (expectFormat.equalsIgnoreCase(format.id)) {
                    MyLog.i(TAG, "Video format adjust matching , format is " + format.id);
                    fm = format.id;
                    return fm;
                } else {
                    MyLog.i(TAG, "format match fail , expectFormat:" + expectFormat
                            + " , supportFormat:" + format.id);
                }

            }
        }
        return fm;
    }

    public String matchCameraFormat(int sid) {
        return mServiceProxy.matchCameraFormat(sid);
    }

    public int queryPTZInfo(String camera) {
        return mServiceProxy.queryPTZInfo(camera);
    }

    public int getCountByLevelId(String LevelId) {
        return mServiceProxy.getCountByLevelId(LevelId);
    }

    public int getTotalCountByLevelId(String LevelId) {
        return mServiceProxy.getTotalCountByLevelId(LevelId);
    }

    /**
     * Reaches the service only when the version compares at or above 400 and the login status is
     * 0. Otherwise it reports update result 1 through the expand callback, or only logs when that
     * callback is null.
     */
    public void updateCameraList() {
        MyLog.i(TAG, "updateCameraList");

        // check EAPP version
        VersionUtil.ProductVersion eappVersion = VersionUtil
                .getEAppVersion();
        if (eappVersion == null) {
            MyLog.i(TAG, "eappversin is null");
            if (null != mVideoExpandCallback) {
                mVideoExpandCallback.onCameraListUpdated(1);
            } else {
                MyLog.e(TAG, "mVideoExpandCallback is null");
            }
        } else if (eappVersion.compareVersion(400) < 0) {
            MyLog.i(TAG, "EApp version < 4.0, exit");
            if (null != mVideoExpandCallback) {
                mVideoExpandCallback.onCameraListUpdated(1);
            } else {
                MyLog.e(TAG, "mVideoExpandCallback is null");
            }
        } else if (SMManager.getDefaultManager().getLoginStatus() == 0) {
            mServiceProxy.updateCameraList();
        } else {
            MyLog.i(TAG, "Terminal offline");
            if (null != mVideoExpandCallback) {
                mVideoExpandCallback.onCameraListUpdated(1);
            } else {
                MyLog.e(TAG, "mVideoExpandCallback is null");
            }
        }
    }

    public String queryCameraInfo(String deviceNum) {
        return mServiceProxy.queryCameraInfo(deviceNum);
    }

    public CameraInfoReport getsearchedCamerasList() {
        return mServiceProxy.getsearchedCamerasList();
    }

    /**
     * Same version and login checks as updateCameraList; its own failures report 8 through
     * onregisterCameralist.
     */
    public void registerCameralist() {
        MyLog.i(TAG, "registerCameralist");

        // check EAPP version
        VersionUtil.ProductVersion eappVersion = VersionUtil
                .getEAppVersion();
        if (eappVersion == null) {
            MyLog.i(TAG, "eappversin is null");
            if (null != mVideoExpandCallback) {
                mVideoExpandCallback.onregisterCameralist(8);
            } else {
                MyLog.e(TAG, "mVideoExpandCallback is null");
            }
        } else if (eappVersion.compareVersion(400) < 0) {
            MyLog.i(TAG, "EApp version < 4.0, exit");
            if (null != mVideoExpandCallback) {
                mVideoExpandCallback.onregisterCameralist(8);
            } else {
                MyLog.e(TAG, "mVideoExpandCallback is null");
            }
        } else if (SMManager.getDefaultManager().getLoginStatus() == 0) {
            mServiceProxy.registerCameralist();
        } else {
            MyLog.i(TAG, "Terminal offline");
            if (null != mVideoExpandCallback) {
                mVideoExpandCallback.onregisterCameralist(8);
            } else {
                MyLog.e(TAG, "mVideoExpandCallback is null");
            }
        }
    }

    /**
     * Returns null when the proxy is missing or the camera list is null or empty; otherwise
     * returns the service's result.
     */
    public List<String> collectionCamera(List<String> list) {
        MyLog.i(TAG, "collectionCamera");
        if (mServiceProxy == null) {
            MyLog.e(TAG, "the service proxy is null, please check!");
            return null;
        } else if (list == null || list.size() == 0) {
            MyLog.e(TAG, "the cameras is null, please check!");
            return null;
        } else {
            return mServiceProxy.collectionCamera(list);
        }
    }

    public boolean getCollectionStatus(String deviceNumber) {
        if (mServiceProxy == null) {
            MyLog.e(TAG, "the service proxy is null");
            return false;
        } else {
            return mServiceProxy.getCollectionStatus(deviceNumber);
        }
    }

    public int getCollectionCount() {
        if (mServiceProxy == null) {
            MyLog.e(TAG, "the service proxy is null");
            return 0;
        }
        return mServiceProxy.getCollectionCount();
    }

    public boolean getRegistrationStatus() {
        if (mServiceProxy == null) {
            return false;
        }
        return mServiceProxy.getRegistrationStatus();
    }

    public List<String> removeCollectedCameras(List<String> list) {
        if (mServiceProxy == null) {
            MyLog.e(TAG, "the service proxy is null");
            return null;
        }
        return mServiceProxy.removeCollectedCameras(list);
    }

    public void hangupAmbientCall() {
        if (mServiceProxy == null) {
            MyLog.e(TAG, "hangupAmbientCall service proxy is null");
            return;

        }
        mServiceProxy.hangupAmbientCall();
    }

    public void releaseSession(int sid, int error) {
        MyLog.i(TAG, "releaseSession sid: " + sid + ", reason: " + error);
        mServiceProxy.releaseSession(sid, error);
    }

    /**
     * Replaces the pending ring without starting or stopping any ring sound.
     */
    public void setExistIncomingRing(CallInfoUi existIncomingRing) {
        mExistIncomingRing = existIncomingRing;
    }

    public CallInfoUi getExistIncomingRing() {
        return mExistIncomingRing;
    }

    public boolean getHierarchyNodeCapability(){
        return mServiceProxy.getHierarchyNodeCapability();
    }

    /**
     * Same version and login checks as updateCameraList; its own failures report 4 through
     * onNewCameraListUpdated.
     */
    public void requestNodeCamerafromNetWork(String nodeId, boolean NodeInfoFlag,int offset, int limit, String offsetId, String updateTime)		{
        MyLog.i(TAG, "requsetNodeCamerafromNetWork");

        // check EAPP version
        VersionUtil.ProductVersion eappVersion = VersionUtil
                .getEAppVersion();
        if (eappVersion == null) {
            MyLog.i(TAG, "eappversin is null");
            if (null != mVideoExpandCallback) {
                mVideoExpandCallback.onNewCameraListUpdated(4);
            } else {
                MyLog.e(TAG, "mVideoExpandCallback is null");
            }
        } else if (eappVersion.compareVersion(400) < 0) {
            MyLog.i(TAG, "EApp version < 4.0, exit");
            if (null != mVideoExpandCallback) {
                mVideoExpandCallback.onNewCameraListUpdated(4);
            } else {
                MyLog.e(TAG, "mVideoExpandCallback is null");
            }
        } else if (SMManager.getDefaultManager().getLoginStatus() == 0) {
            mServiceProxy.requestNodeCamerafromNetWork(nodeId, NodeInfoFlag,offset, limit, offsetId, updateTime);
        } else {
            MyLog.i(TAG, "Terminal offline");
            if (null != mVideoExpandCallback) {
                mVideoExpandCallback.onNewCameraListUpdated(4);
            } else {
                MyLog.e(TAG, "mVideoExpandCallback is null");
            }
        }
    }
    /**
     * Pulls nodes in batches. A random id in [0x3FFFFFFF, 0x7FFFFFFC] tags this read, and the
     * service is called with the same two ids until it returns null, with each batch appended. A
     * null first batch gives an empty list.
     */
    public List<Bundle> queryCameraList(int queryId){
        MyLog.i(TAG, "queryCameraList");
        int dbQueryId =  new SecureRandom().nextInt(0x40000000 - 2) + 0x40000000 - 1;
        List<Bundle> listSum = new ArrayList<Bundle>();
        List<Bundle> listTemp = mServiceProxy.queryCameraListNodes(queryId,dbQueryId);
        while (listTemp!=null) {
            MyLog.i(TAG, "queryCameraList, retrieve data from servcie, queryId" + dbQueryId);
            listSum.addAll(listTemp);
            listTemp = mServiceProxy.queryCameraListNodes(queryId,dbQueryId);
        }
        return listSum;
    }
    /**
     * Same batching and id range as queryCameraList, built on the service's
     * queryCameraListExistNextNodes.
     */
    public List<Bundle> queryCameraListExistNextNodes(int queryId){
        MyLog.i(TAG, "queryCameraListExistNextNodes");
        int dbQueryId =  new SecureRandom().nextInt(0x40000000 - 2) + 0x40000000 - 1;
        List<Bundle> listSum = new ArrayList<Bundle>();
        List<Bundle> listTemp = mServiceProxy.queryCameraListExistNextNodes(queryId,dbQueryId);
        while (listTemp!=null) {
            MyLog.i(TAG, "queryCameraListExistNextNodes, retrieve data from servcie, queryId" + dbQueryId);
            listSum.addAll(listTemp);
            listTemp = mServiceProxy.queryCameraListExistNextNodes(queryId,dbQueryId);

        }
        MyLog.i(TAG, "queryCameraListExistNextNodes, listSum.size" + listSum.size());
        return listSum;
    }

    public List<Bundle> queryNodeCamera(String father_id,int startNum, int limit){
        MyLog.i(TAG, "queryNodeCamera");
        return mServiceProxy.queryNodeCamera(father_id,startNum, limit);
    }

    /**
     * Same batching and id range as queryCameraList, built on the service's
     * queryCameraListNoNextNodes.
     */
    public List<Bundle> queryCameraListNoNextNodes(int queryId){
        MyLog.i(TAG, "queryCameraListNoNextNodes");
        int dbQueryId =  new SecureRandom().nextInt(0x40000000 - 2) + 0x40000000 - 1;
        List<Bundle> listSum = new ArrayList<Bundle>();
        List<Bundle> listTemp = mServiceProxy.queryCameraListNoNextNodes(queryId,dbQueryId);
        while (listTemp!=null) {
            MyLog.i(TAG, "queryCameraListNoNextNodes, retrieve data from servcie, queryId" + dbQueryId);
            listSum.addAll(listTemp);
            listTemp = mServiceProxy.queryCameraListNoNextNodes(queryId,dbQueryId);

        }
        return listSum;
    }
    public String queryCameraName(String cameraId){
        return mServiceProxy.queryCameraName(cameraId);
    }
    public List<Bundle> requestQueryCollectionedCameras() {
        if (mServiceProxy == null) {
            MyLog.e(TAG, "the service proxy is null");
            return null;
        }
        return mServiceProxy.requestQueryCollectionedCameras();
    }
    public String getTopNodeId(){
        return mServiceProxy.getTopNodeId();
    }
    public String getTopNodeTime(){
        return mServiceProxy.getTopNodeTime();
    }


    /**
     * Returns null for a null or empty list or a missing proxy; otherwise returns the service's
     * result.
     */
    public String queryCamerasDetailsFromNetwork(List<String> cameras) {
        if (cameras == null || cameras.size() == 0) {
            MyLog.e(TAG, "need query cameras is null or size is 0.");
            return null;
        }

        if (mServiceProxy == null) {
            MyLog.e(TAG, "ServiceProxy is null");
            return null;
        }

        MyLog.i(TAG, "queryCamerasDetailsFromNetwork");
        return mServiceProxy.queryCamerasDetailsFromNetwork(cameras);
    }

    public void resetAmba() {
        mMediaManager.getProxyMediaEngine().resetBodyCamera();
    }
    /**
     * From here on, each method forwards directly to MediaManager or its proxy media engine, with
     * no call-state checks.
     */
    public boolean setMute(int type, boolean muteFlag) {
        return mMediaManager.setMute(type, muteFlag);
    }
    public boolean setRcdVideoSize(int width, int height) {
        return mMediaManager.setRcdVideoSize(width, height);
    }

    public boolean setOrientationHint(int orientationHint) {
        return mMediaManager.setOrientationHint(orientationHint);
    }

    public boolean setRecordParams(MediaManager.RecordParams paras){
        return mMediaManager.setRecordParams(paras);
    }

    public void setOnRcdErrorListener(OnRecorderErrorAdaptor ErrListen){
        mMediaManager.setOnRcdErrorListener(ErrListen);
    }

    public void setOnRcdInfoListener(OnRecorderInfoAdaptor InfoListen){
        mMediaManager.setOnRcdInfoListener(InfoListen);
    }

    public boolean setRecorderSurfaceView(SurfaceView recorderView){
        return mMediaManager.setRecorderSurfaceView(recorderView);
    }

    public int startRecorder(){
        return mMediaManager.startRecorder();
    }

    public void setVideoRecordDirection(int mDirect){
        mMediaManager.setVideoRecordDirection(mDirect);
    }

    public void setISStartResulutionAdjust(boolean start){
        mMediaManager.setISStartResulutionAdjust(start);
    }

    public IProxyRecorder getProxyRecorder() {
        return mMediaManager.getProxyMediaEngine().getProxyRecorder();
    }
}

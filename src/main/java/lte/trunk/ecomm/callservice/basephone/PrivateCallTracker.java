/*
 * Manages calls on top of a command interface: dial, accept, alerting, hangup and floor
 * request/release go out through mCi, and the interface's call events come back as Handler
 * messages that handleMessage routes to one handler per event. Each handler looks up the affected
 * PrivateCallSession by call id in the shared mCallSessions list and updates its state, media
 * parameters or voice-floor control. It then passes a clone of the session to the listeners held
 * in the RegistrantList fields. Half-duplex calls (call type 10) also share one key-press counter
 * bounded to 0..2, which decides whether a floor request or release is really sent as key presses,
 * grants, releases and connections arrive in any order. Subclasses supply session creation, media
 * negotiation and the conversion between session parameters and audio/video descriptions.
 */
package lte.trunk.ecomm.callservice.basephone;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import lte.trunk.ecomm.callservice.basephone.utils.AudioParamUtil;
import lte.trunk.ecomm.callservice.basephone.utils.VideoParamUtil;
import lte.trunk.ecomm.common.constants.DebugSwitch;
import lte.trunk.ecomm.common.utils.ClassUtil;
import lte.trunk.ecomm.common.utils.UserNumberUtil;
import lte.trunk.ecomm.common.utils.registrantlist.AsyncResult;
import lte.trunk.ecomm.common.utils.registrantlist.Registrant;
import lte.trunk.ecomm.common.utils.registrantlist.RegistrantList;
import lte.trunk.ecomm.common.video.utils.StringUtil;
import lte.trunk.ecomm.frmlib.commandinterface.ICommandInterface;
import lte.trunk.ecomm.frmlib.commandinterface.bean.AudioDescription;
import lte.trunk.ecomm.frmlib.commandinterface.bean.CallAttribute;
import lte.trunk.ecomm.frmlib.commandinterface.bean.CallVideoSourceInfo;
import lte.trunk.ecomm.frmlib.commandinterface.bean.H26XParameter;
import lte.trunk.ecomm.frmlib.commandinterface.bean.PcFloorGrantInfo;
import lte.trunk.ecomm.frmlib.commandinterface.bean.PcFloorInfo;
import lte.trunk.ecomm.frmlib.commandinterface.bean.PcFloorReleaseInfo;
import lte.trunk.ecomm.frmlib.commandinterface.bean.PrivateCallAlertInfo;
import lte.trunk.ecomm.frmlib.commandinterface.bean.PrivateCallBreakIndInfo;
import lte.trunk.ecomm.frmlib.commandinterface.bean.PrivateCallConnectedInfo;
import lte.trunk.ecomm.frmlib.commandinterface.bean.PrivateCallIncomingInfo;
import lte.trunk.ecomm.frmlib.commandinterface.bean.PrivateCallProcessInfo;
import lte.trunk.ecomm.frmlib.commandinterface.bean.PrivateCallReleaseInfo;
import lte.trunk.ecomm.frmlib.commandinterface.bean.VideoDescription;
import lte.trunk.ecomm.frmlib.commandinterface.container.Container;
import lte.trunk.tapp.sdk.common.Utils;
import lte.trunk.tapp.sdk.log.MyLog;

/**
 * Extends Handler so that command-interface events run on the looper of the thread that built the
 * tracker. The implicit no-argument super() binds to that thread's Looper, so construction must
 * happen on a thread that has one.
 */
public abstract class PrivateCallTracker extends Handler {

    protected static final int EVENT_MAX = 100;

    /**
     * Message codes this handler registers with mCi and switches on in handleMessage; they must
     * stay distinct. EVENT_DAIL_RESPONSE is not registered and is only used as the reply message
     * passed to dial.
     */
    protected static final int EVENT_CALL_INCOMMING = 11;

    protected static final int EVENT_CALL_RELEASED = 13;

    protected static final int EVENT_CALL_CONNECTED = 3;

    protected static final int EVENT_CALL_ALERTING = 2;

    protected static final int EVENT_CALL_PROCEEDING = 1;

    protected static final int EVENT_CALL_MEDIA_CHANGED = 12;

    protected static final int EVENT_DAIL_RESPONSE = 15;

    protected static final int EVENT_CALL_BREAK_IND = 14;

    protected static final int EVENT_CALL_FLOOR_GRANTED = 16;

    protected static final int EVENT_CALL_FLOOR_RELEASED = 17;

    protected static final int EVENT_CALL_FLOOR_VOICE_INFO = 18;

    protected static final int EVENT_CALL_VIDEO_SOURCE_INFO = 19;
    /**
     * 是否支持H.265
     */
    protected boolean isSupportH265 = false;

    private final String TAG = "eComm#CallSrv#Pct";

    /**
     * Listeners for every session state change; each receives a clone of the session wrapped in an
     * AsyncResult, either posted or delivered synchronously.
     */
    protected final RegistrantList mPrivateCallStateRegistrants = new RegistrantList();

    /**
     * Listeners told when a session joins mCallSessions, both for outgoing dials and for incoming
     * calls that pass negotiation.
     */
    protected final RegistrantList mNewCallRegistrants = new RegistrantList();

    /**
     * Listeners told after a session has been removed from mCallSessions, with the released
     * session's clone.
     */
    protected final RegistrantList mCallEndRegistrants = new RegistrantList();

    protected final RegistrantList mCallBreakRegistrants = new RegistrantList();

    /**
     * Listeners for failure hints; the result is an int array holding a message type followed by a
     * reason.
     */
    protected final RegistrantList mCallFailRegistrants = new RegistrantList();

    /**
     * Key presses still held for half-duplex floor control, shared by all sessions and kept
     * between 0 and 2 by addKeyCounts and reduceKeyCounts; releaseCall resets it to 0.
     */
    private int mHalfdupKeyCounts = 0;

    private ICommandInterface mCi;

    /**
     * Holds only PrivateCallSession objects, which every lookup casts back; it is the same list
     * object the owner passed in, so additions and removals made here are visible to that owner.
     */
    private ArrayList<Object> mCallSessions;

    private static final boolean DEBUG = false;

    /**
     * Stores the caller's list itself rather than a copy, then registers for all call events right
     * away.
     */
    public PrivateCallTracker(ArrayList<Object> pcs, ICommandInterface ci) {
        mCi = ci;
        mCallSessions = pcs;
        regist();
    }

    private void regist() {
        // Every registration targets this handler with a distinct what code, so handleMessage can
        // tell the events apart; the extra object is null because no handler reads userObj.
        mCi.registForCallProceeding(this, EVENT_CALL_PROCEEDING, null);
        mCi.registForCallAlerting(this, EVENT_CALL_ALERTING, null);
        mCi.registForCallConnected(this, EVENT_CALL_CONNECTED, null);
        mCi.registForCallInComming(this, EVENT_CALL_INCOMMING, null);
        mCi.registForCallReleased(this, EVENT_CALL_RELEASED, null);
        mCi.registForBreakCallIndMsg(this, EVENT_CALL_BREAK_IND, null);
        mCi.registForMediaChangedMsg(this, EVENT_CALL_MEDIA_CHANGED, null);
        mCi.registerForPrivateFloorGranted(this, EVENT_CALL_FLOOR_GRANTED, null);
        mCi.registerForPrivateFloorReleased(this, EVENT_CALL_FLOOR_RELEASED, null);
        mCi.registerForPrivateVoiceFloorInfo(this, EVENT_CALL_FLOOR_VOICE_INFO, null);
        mCi.registerForVideoSourceInfo(this, EVENT_CALL_VIDEO_SOURCE_INFO, null);
    }

    /**
     * Stores the local audio and video addresses on the ringing session and builds both
     * descriptions from the session's full parameters. Returns 1 for an unknown id, or 1000 once
     * the request is handed to mCi, without waiting for a reply.
     */
    public int alerting(int sid, IpParam localAudio, IpParam localVideo) {
        MyLog.i(TAG, "alerting is in");
        PrivateCallSession mCall = findSessionById(sid);
        if (mCall == null) {
            MyLog.i(TAG, "alerting:findSessionById fail, id is " + sid);
            return 1;
        }
        mCall.getAudioParam().setLocalIpParam(localAudio);
        mCall.getVideoParam().setLocalIpParam(localVideo);
        AudioDescription audioDescription = toAudioDescription(mCall.getAudioParam());
        VideoDescription videoDescription = toVideoDescription(mCall.getVideoParam());
        mCi.alerting(sid, audioDescription, videoDescription, null);
        return 1000;
    }

    /**
     * Builds the audio description for floor requests from the session's local audio address. A
     * null session or audio parameter yields a default AudioDescription rather than null, so
     * callers can always pass the result on.
     */
    protected AudioDescription generateAudioDescription(PrivateCallSession callSession, int callType) {
        if (callSession == null) {
            MyLog.i(TAG, "generateAudioDescription error: callSession is null");
            return new AudioDescription(); // 返回一个默认的
        }
        AudioParam audioParam = callSession.getAudioParam();
        if (audioParam == null) {
            MyLog.i(TAG, "generateAudioDescription error: audioParam is null");
            return new AudioDescription();// 返回一个默认的
        }
        IpParam ipParam = audioParam.getLocalIpParam();
        AudioDescription audioDescription = generateAudioDescription(ipParam, callType); // 抽象方法，由子类具体实现
        // Example: call type 10 with AMR over PDCP set gets byte-aligned payload and bandwidth
        // saving turned off; every other combination keeps what the subclass produced.
        if (callType == 10 && audioParam.isAmrOverPdcp()) {
            // 当呼叫类型是Half Duplex且使用AMR over PDCP时，在audioDescription中补充amrPara信息
            MyLog.i(TAG,
                "generateAudioDescription callType is CallType.PRIVATE_HALF_DUPLEX && callSession AudioParam isAmrOverPdcp");
            audioDescription.getAmrPara().setSupportAmrOverPdcp(true);
            audioDescription.getAmrPara().setPayloadFormatByteAlignment(true);
            audioDescription.getAmrPara().setPayloadFormatSaveBandwidth(false);
        }
        return audioDescription;
    }

    /**
     * Creates a session in state 1 for an outgoing call, fills its local media and retransmission
     * capability from the container, sends the dial with a reply message, and then adds the
     * session and announces it. Returns 1000 immediately; failure arrives later through
     * handleDialResponse.
     */
    public int dial(String number, int callType, int priority, CallAttribute callAttr, IpParam localAudio, IpParam localVideo, String e2eKye, Container container) {
        MyLog.i(TAG, "dial:number is " + Utils.toSafeText(number) + " type is " + callType);
        // 分配id
        int callId = AllocateCallID.getCallId(mCallSessions);
        AudioDescription tmpAudioDes = generateAudioDescription(localAudio, callType);

        VideoDescription tmpVideoDes = generateVideoDescription(localVideo, callType, container.ambaCameraIndication.getAmbaCameraType(), true);
        // 调试开关打开时设置分辨率
        if (DebugSwitch.isDebugMonitorResolutionSupport()) {
            H26XParameter para = new H26XParameter();
            para.setrCIF_352_288(true);
            para.setRate25(true);
            tmpVideoDes.setH264Param(para);
        }

        PrivateCallSession callSession = generatePrivateCallSession();
        callSession.getAudioParam().setLocalIpParam(localAudio);
        callSession.getVideoParam().setLocalIpParam(localVideo);

        // 填充本地AVPF等能力信息
        VideoParam videoParam = callSession.getVideoParam();

        // A container with only an empty field marks AVPF capability 1. A filled container also
        // supplies the local RTX and media SSRC values and the retransmission time, with payload
        // type 103 and capability 2. Without a container value, nothing is set.
        if (container.callReUploadMissPacketIndicate.hasValue()) {
            // 找到容器表明支持AVPF
            if (container.callReUploadMissPacketIndicate.isOnlyEmptyField()) {
                videoParam.setLocalAvpfCapability(1);
            } else {
                // 设置本地RTX相关参数
                videoParam.setLocalRtxSsrc(container.callReUploadMissPacketIndicate.getsSrcDes());
                videoParam.setLocalSsrc(container.callReUploadMissPacketIndicate.getsSrcRes());
                videoParam.setRtxTimeUs(container.callReUploadMissPacketIndicate.getRtxTime());
                videoParam.setLocalRtxPt(103);
                videoParam.setLocalAvpfCapability(2);
            }
        }

        // Applies the same container rules through the shared helper, which is also used by
        // accept.
        updateVideoLocalRtxPara(videoParam, container);
        // State 1 is what findDialingCall searches for, so a failed dial reply can find this
        // session again.
        callSession.setState(1);
        callSession.setCallNumber(number);
        callSession.setCallId(callId);
        callSession.setCallType(callType);
        callSession.setAttribute(callAttr);
        callSession.setAcceptSysTime(System.currentTimeMillis());
        callSession.setCallDirection(1);

        callSession.setContainer(container);

        // 半双工单呼的发起方：增加按键计数并置为申请话权状态
        if (callSession.getCallType() == 10) {
            addKeyCounts();
            setHalfDuplexToRequestingState(callSession);
        }

        MyLog.i(TAG, "dial tmpAudioDes: [" + tmpAudioDes + "], tmpVideoDes: [" + tmpVideoDes + "]");
        // The reply comes back to this handler as EVENT_DAIL_RESPONSE and is handled by
        // handleDialResponse.
        mCi.dial(number, callType, callId, priority, callAttr, tmpAudioDes, tmpVideoDes, e2eKye, container, obtainMessage(EVENT_DAIL_RESPONSE));
        // The session is added only after dial is sent. When dial runs on this handler's own
        // thread, the reply cannot be processed before dial returns, so the session is already in
        // the list by then.
        mCallSessions.add(callSession);
        notifyNewCall(callSession);
        return 1000;
    }

    /**
     * Only a failed dial is handled here; on success the call advances through the proceeding,
     * alerting and connected events. The reply carries no call id, so the first session still in
     * state 1 is treated as the failed one.
     */
    private void handleDialResponse(Message msg) {
        MyLog.i(TAG, "handleDialResponse");
        AsyncResult r = (AsyncResult) msg.obj;
        if (r.exception != null) {
            MyLog.i(TAG, "handleDialResponse: dial fail");
            PrivateCallSession call = findDialingCall();
            if (call == null) {
                MyLog.e(TAG, "handleDialResponse: can not found dialing session");
                return;
            }
            // The order matters: listeners first see state 7, then the end notice, and only
            // afterwards is the session dropped from the list.
            call.setState(7);
            notifyPrivateCallStateChanged(call);
            notifyCallEnd(call);
            mCallSessions.remove(call);
        }
    }

    /**
     * Returns the first session in state 1, or null; with two dialing sessions, the earlier one in
     * the list wins.
     */
    private PrivateCallSession findDialingCall() {
        for (Object o : mCallSessions) {
            PrivateCallSession s = (PrivateCallSession) o;
            if (s.getState() == 1) {
                return s;
            }
        }
        return null;
    }

    /**
     * Collects every session in state 2, the state given to incoming calls; returns an empty list,
     * never null, when none match.
     */
    protected List<PrivateCallSession> findRingCalls() {
        List<PrivateCallSession> ringCallSessions = new ArrayList<PrivateCallSession>();
        for (Object o : mCallSessions) {
            PrivateCallSession s = (PrivateCallSession) o;
            if (s.getState() == 2) {
                ringCallSessions.add(s);
            }
        }
        return ringCallSessions;
    }

    /**
     * Answers a known incoming session using its stored number, type, priority and attribute;
     * returns 1 for an unknown id, else 1000 after handing the request to mCi.
     */
    public int accept(int sid, Container container) {
        MyLog.i(TAG, "accept is in");
        PrivateCallSession mCall = findSessionById(sid);
        if (mCall == null) {
            MyLog.i(TAG, "accept:findSessionById fail, id is " + sid);
            return 1;
        }
        MyLog.i(TAG, "accept: mCall = " + StringUtil.validFieldsToString(mCall));
        AudioDescription audioDescription = toAudioDescription(mCall.getAudioParam());
        VideoDescription videoDescription = toVideoDescription(mCall.getVideoParam());
        VideoParam videoParam = mCall.getVideoParam();
        updateVideoLocalRtxPara(videoParam, container);
        mCi.accept(sid, mCall.getCallNumber(), mCall.getCallType(), mCall.getCallPriority(), mCall.getAttribute(), audioDescription, videoDescription, container, null);
        return 1000;
    }

    /**
     * Sets the local retransmission fields from the container: capability 1 when only the empty
     * field is present, capability 2 with RTX time, payload type 103 and both SSRCs when it is
     * filled, and no change when the container has no value.
     */
    private void updateVideoLocalRtxPara(VideoParam videoParam, Container container) {
        if (!container.callReUploadMissPacketIndicate.hasValue()) {
            MyLog.i(TAG, "requestAcceptCall, container has no value");
            return;
        }

        // avpf容器为空
        if (container.callReUploadMissPacketIndicate.isOnlyEmptyField()) {
            MyLog.i(TAG, "requestAcceptCall, container empty");
            videoParam.setLocalAvpfCapability(1);
        } else {
            MyLog.i(TAG, "requestAcceptCall, container full");
            videoParam.setLocalAvpfCapability(2);
            videoParam.setRtxTimeUs(container.callReUploadMissPacketIndicate.getRtxTime());
            videoParam.setLocalRtxPt(103);
            videoParam.setLocalRtxSsrc(container.callReUploadMissPacketIndicate.getsSrcDes());
            videoParam.setLocalSsrc(container.callReUploadMissPacketIndicate.getsSrcRes());
        }

    }

    /**
     * Sends the hangup and removes the session at once with cause 1536. A release event that
     * arrives later for the same id finds no session in releaseCall and is ignored.
     */
    public int hangup(int sid, int cause) {
        MyLog.i(TAG, "hangup is in, sid=" + sid + " cause=" + cause);
        mCi.hangup(sid, cause, null);
        releaseCall(sid, 1536);
        return 1000;
    }

    /**
     * Only sends the hangup; the session stays tracked until the interface reports the release
     * through handleCallReleased.
     */
    public int refuse(int sid, int cause) {
        MyLog.i(TAG, "refuse is in, sid=" + sid + " cause=" + cause);
        mCi.hangup(sid, cause, null);
        return 1000;
    }

    /**
     * 申请话权，只有按键计数大于0并且当前话权状态允许时才发起申请
     * @param callId
     * @param callType
     * @param callAttribute
     * @param e2eKye
     */
    public int floorRequest(int callId, int callType, CallAttribute callAttribute, String e2eKye) {
        // Returns 1 for an unknown call id, without touching the key counter.
        PrivateCallSession session = findSessionById(callId);
        if (session == null) {
            MyLog.i(TAG, "accept:findSessionById fail, callId is " + callId);
            return 1;
        }

        // After the increment the counter is at least 1, so the decision depends on the floor
        // state: no request while talking (2), requesting (4) or releasing (5). Example: a second
        // press while the first request is pending gives count 2 and state 4, so nothing is sent.
        addKeyCounts();

        //有按键并且自己没有发言才能申请发言权
        if (getKeyCounts() > 0&&
               session.getVoiceFloorCtl().getState() != 5&&
            session.getVoiceFloorCtl().getState() != 2&&
            session.getVoiceFloorCtl().getState() != 4) {
            setHalfDuplexToRequestingState(session);
            mCi.floorRequest(callType, callAttribute, "", generateAudioDescription(session, callType), new VideoDescription(), e2eKye,
                callId, null);
            MyLog.i(TAG, "need flooRequest");
        } else {
            MyLog.i(TAG, "not need floorRequest count = " + getKeyCounts() + " voiceState = "
                    + session.getVoiceFloorCtl().getState());
        }
        return 1000;
    }

    /**
     * State 4 is what floorRequest and handleHalfDuplexReleased check, so it is set to keep them
     * from sending a second request while one is pending.
     */
    private void setHalfDuplexToRequestingState(PrivateCallSession session) {
        // 置为申请话权状态
        session.getVoiceFloorCtl().setState(4);
    }

    /**
     * Example: count 2 → release → 1, so no floor release is sent and 1000 is returned. The next
     * release gives 0 with state 2, so the state becomes 5, a release goes out, and 1100 is
     * returned. 1100 is returned whenever the count is 0, even when no release was sent.
     */
    public int floorRelease(int sid, int type, int cause) {

        MyLog.i(TAG, "floorRelease:" + type + ", cause:" + cause);
        PrivateCallSession mCall = findSessionById(sid);
        if (mCall == null) {
            MyLog.i(TAG, "accept:findSessionById fail, id is " + sid);
            return 1;
        }

        reduceKeyCounts();
        //自己正在讲话并且keyCount为0时才允许释放floor
        if (getKeyCounts() == 0 && mCall.getVoiceFloorCtl().getState() == 2) {
            mCall.getVoiceFloorCtl().setState(5);
            mCi.floorRelease("", cause, sid, type, null);
            MyLog.i(TAG, "need floorRelease");
        } else {
            MyLog.i(TAG, "not need floorRelease count = " + getKeyCounts() + " voiceState = "
                    + mCall.getVoiceFloorCtl().getState());
        }

        if (getKeyCounts() == 0) {
            MyLog.i(TAG, "need stop dongdongdong");
            return 1100;
        }
        return 1000;
    }

    /**
     * Runs on this handler's looper thread for every registered event and for the dial reply;
     * unknown codes are ignored.
     */
    @Override
    public void handleMessage(Message msg) {
        MyLog.i(TAG, "handleMessage:msg is " + msg.what + "  thread name="
                + Thread.currentThread().getName());
        switch (msg.what) {
        case EVENT_CALL_PROCEEDING:
            handleCallProceeding(msg);
            break;
        case EVENT_CALL_ALERTING:
            handleCallAlerting(msg);
            break;
        case EVENT_CALL_CONNECTED:
            handleCallConnected(msg);
            break;
        case EVENT_CALL_INCOMMING:
            handleCallIncomming(msg);
            break;
        case EVENT_CALL_RELEASED:
            handleCallReleased(msg);
            break;
            case EVENT_CALL_MEDIA_CHANGED:
            handleMediaChanged(msg);
            break;
            case EVENT_CALL_BREAK_IND:
            handleCallBreak(msg);
            break;
            case EVENT_DAIL_RESPONSE:
            handleDialResponse(msg);
            break;
        case EVENT_CALL_FLOOR_GRANTED:
            handleCallFloorGranted(msg);
            break;
        case EVENT_CALL_FLOOR_RELEASED:
            handleCallFloorReleased(msg);
            break;
        case EVENT_CALL_FLOOR_VOICE_INFO:
            handleCallFloorVoiceInfo(msg);
            break;
        case EVENT_CALL_VIDEO_SOURCE_INFO:
            handleCallVideoSourceInfo(msg);
            break;
        default:
            break;
        }

    }

    <T extends Object> T checkAndCastType(String logKey, Message msg) throws Exception {
        T tmp;
        if (null == msg || null == msg.obj) {
            ClassUtil.log(this, logKey, "msg = null");
            throw new Exception();
        }

        AsyncResult r = (AsyncResult) msg.obj;
        if (null == r || null == r.result) {
            ClassUtil.log(this, logKey, "AsyncResult = null");
            throw new Exception();
        }

        tmp = (T) r.result;

        if (null == tmp) {
            ClassUtil.log(this, logKey, "CastType = null");
            throw new Exception();
        }
        return tmp;
    }

    /**
     * Throwing version of the lookup, used by the floor handlers so that an unknown id ends in
     * their catch block.
     */
    private PrivateCallSession findSessionById(String logKey, int callid) throws Exception {
        PrivateCallSession tmp = findSessionById(callid);
        if (null == tmp) {
            MyLog.e(TAG, logKey + ": findSessionById fail, id is " + callid);
            throw new Exception();
        }
        return tmp;
    }

    /**
     * Floor state 0 is handled as a grant and any other value as a denial; an unknown session or a
     * bad message ends the handler silently.
     */
    private void handleCallFloorGranted(Message msg) {
        PrivateCallSession mCall;
        PcFloorGrantInfo info;

        try {
            info = checkAndCastType("handleCallFloorGranted", msg);
            mCall = findSessionById("handleCallFloorGranted", info.getCallId());
        } catch (Exception e) {
            return;
        }

        if (info.getFloorState() == 0) {
            // If the key was let go before the grant arrived, the grant is released again at once,
            // and the talking state and notification are skipped.
            if (!handleHalfDuplexConnected(mCall, false)) {
                MyLog.i(TAG, "granted : half duplex key counts: " + getKeyCounts());
                return;
            }
            mCall.getVoiceFloorCtl().setState(2);
            // On a grant the local user becomes the talker, with an empty name.
            mCall.getVoiceFloorCtl().setTalkerNumber(UserNumberUtil.getUserNumber());
            mCall.getVoiceFloorCtl().setTalkerName("");
            notifyPrivateCallStateChanged(mCall);
        } else {
            MyLog.i(TAG, "floor deny");
            MyLog.i(TAG, "voice:" + mCall.getVoiceFloorCtl() + " count = " + getKeyCounts());

            // 仅在有按键且按下时才消息提示
            if (getKeyCounts() > 0) {
                notifyCallFailSync(2, 1020);
            }

            // The denied session falls back according to the recorded talker: none → idle (0); the
            // local user → idle with talker number and name cleared; anyone else → state 1.
            if (TextUtils.isEmpty(mCall.getVoiceFloorCtl().getTalkerNumber())) { // 无人说话
                mCall.getVoiceFloorCtl().setState(0);
            } else if (UserNumberUtil.isSameUser(mCall.getVoiceFloorCtl().getTalkerNumber(),
                    UserNumberUtil.getUserNumber())) { // 自己说话
                mCall.getVoiceFloorCtl().setState(0);
                mCall.getVoiceFloorCtl().setTalkerNumber(""); // 自己说话的需要在讲员信息中清除自己号码
                mCall.getVoiceFloorCtl().setTalkerName(""); // 自己说话的需要在讲员信息中清除自己名字
            } else { // 别人说话
                mCall.getVoiceFloorCtl().setState(1);
            }
            notifyPrivateCallStateChanged(mCall);
        }
    }

    private void handleCallFloorReleased(Message msg) {
        PrivateCallSession mCall;
        PcFloorReleaseInfo info;
        try {
            info = checkAndCastType("handleCallFloorReleased", msg);
            mCall = findSessionById("handleCallFloorReleased", info.getCallId());
        } catch (Exception e) {
            return;
        }
        MyLog.i(TAG, " handleCallFloorReleased: " + StringUtil.validFieldsToString(mCall));

        // While a key is still held, handleHalfDuplexReleased has already sent a new request, so
        // the session stays in the requesting state and no idle update is sent.
        if (!handleHalfDuplexReleased(mCall)) {
            MyLog.i(TAG, "handleCallFloorReleased half dupdex keyCount : " + getKeyCounts());
            return;
        }

        mCall.getVoiceFloorCtl().setState(0);
        mCall.getVoiceFloorCtl().setTalkerNumber("");
        mCall.getVoiceFloorCtl().setTalkerName("");
        notifyPrivateCallStateChanged(mCall);
    }

    /**
     * Floor info type 0 carries the current speaker: state 2 if the speaker is the local user,
     * else 1, and the speaker details are copied. Any other type clears everything to idle. The
     * key counter is not changed here.
     */
    private void handleCallFloorVoiceInfo(Message msg) {
        PrivateCallSession mCall;
        PcFloorInfo info;

        try {
            info = checkAndCastType("handleCallFloorVoiceInfo", msg);
            mCall = findSessionById("handleCallFloorVoiceInfo", info.getCallId());
        } catch (Exception e) {
            return;
        }
        if (info.getFloorInfoType() == 0) {
            if (UserNumberUtil.isSameUser(info.getSpeakerNum(), UserNumberUtil.getUserNumber())) {
                mCall.getVoiceFloorCtl().setState(2);
            } else {
                mCall.getVoiceFloorCtl().setState(1);
            }
            mCall.getVoiceFloorCtl().setTalkerNumber(info.getSpeakerNum());
            mCall.getVoiceFloorCtl().setTalkerShortNumber(info.getSpeakerShortNum());
            mCall.getVoiceFloorCtl().setTalkerName(info.getSpeakerName());
        } else {
            MyLog.i(TAG, "floor idle");
            mCall.getVoiceFloorCtl().setState(0);
            mCall.getVoiceFloorCtl().setTalkerNumber("");
            mCall.getVoiceFloorCtl().setTalkerShortNumber("");
            mCall.getVoiceFloorCtl().setTalkerName("");
        }
        // Speaker number and names are masked for the log through convertPcFloorInfoToSafe.
        MyLog.i(TAG, "handleCallFloorVoiceInfo PcFloorInfo = " + convertPcFloorInfoToSafe(info)
                + " count = " + getKeyCounts());
        notifyPrivateCallStateChanged(mCall);
    }

    /**
     * 处理视频源信息
     * @param msg
     */
    private void handleCallVideoSourceInfo(Message msg) {
        // Checks types with instanceof instead of checkAndCastType, so a missing or mistyped
        // result only logs and returns; the session keeps the received object and listeners get a
        // clone.
        MyLog.i(TAG, "handleCallVideoSourceInfo is in ");
        if (!(msg.obj instanceof AsyncResult)) {
            MyLog.i(TAG, "handleCallVideoSourceInfo, msg.obj is not instanceof AsyncResult, return");
            return;
        }
        Object result = ((AsyncResult)msg.obj).result;
        if (!(result instanceof CallVideoSourceInfo)) {
            MyLog.i(TAG, "handleCallVideoSourceInfo, msg.obj is not instanceof AsyncResult, return");
            return;
        }
        CallVideoSourceInfo videoSourceInfo = (CallVideoSourceInfo)result;
        int callId =  videoSourceInfo.getCallId();
        PrivateCallSession session = findSessionById(callId);
        if (session == null) {
            MyLog.i(TAG, "handleCallVideoSourceInfo, findSessionById fail, return, , callId = " + callId);
            return;
        }
        session.setVideoSourceInfo(videoSourceInfo);
        // 上报消息
        notifyPrivateCallStateChanged(session);
    }

    private void handleMediaChanged(Message msg) {
    }

    /**
     * Moves the session to the broken-in number and state 3, resets both accept times, and marks
     * it incoming (direction 0), so later half-duplex handling follows the incoming branch.
     * Listeners are notified before the subclass hook and again after it.
     */
    private void handleCallBreak(Message msg) {
        MyLog.i(TAG, "handleCallBreak");
        AsyncResult r = (AsyncResult) msg.obj;
        PrivateCallBreakIndInfo info = (PrivateCallBreakIndInfo) r.result;
        PrivateCallSession mCall = findSessionById(info.getCallId());

        if (null == mCall) {
            MyLog.i(TAG, "handleCallBreak : call is null!!");
            return;
        }
        mCall.setCallNumber(info.getBreakNum());
        mCall.setState(3);
        notifyPrivateCallStateChanged(mCall);
        updatePrivateCallSessionInCallBreak(mCall);

        handleCallBreakSpecial(mCall, info);
        notifyPrivateCallStateChanged(mCall);
    }

    /**
     * Builds a session in state 2 with direction 0 from the incoming info and fills its remote
     * retransmission capability before negotiation.
     */
    private void handleCallIncomming(Message msg) {
        AsyncResult r = (AsyncResult) msg.obj;
        PrivateCallIncomingInfo info = (PrivateCallIncomingInfo) r.result;
        PrivateCallSession callSession = generatePrivateCallSession();
        MyLog.i(TAG, "handleCallIncomming");
        callSession.setCallId(info.getCallId());
        callSession.setCallNumber(info.getCalledNum());
        callSession.setCallType(info.getCallType());
        callSession.setState(2);
        callSession.setAttribute(info.getCallAttribute());
        callSession.setCallDirection(0);
        callSession.setAcceptSysTime(System.currentTimeMillis());
        callSession.updateContainer(info.getTransMsg());
        callSession.setCallPriority(info.getCallPriority());

        // 填充远端AVPF等能力信息
        Container container = info.getTransMsg();
        VideoParam videoParam = callSession.getVideoParam();
        updateVideoRemoteRtxPara(videoParam, container);

        // 音频协商失败且不支持音频可选时挂断
        if (!(audioConsult(info, callSession) || callSession.isSupportAudioOption())) {
            MyLog.i(TAG, "handleCallIncomming audioConsult hangup");
            mCi.hangup(info.getCallId(), 0, null);
            return;
        }
        // 视频呼叫时视频协商失败则挂断
        if (callSession.isVideoCall() && !videoConsult(info, callSession)) {
            MyLog.i(TAG, "handleCallIncomming videoConsult hangup");
            mCi.hangup(info.getCallId(), 0, null);
            return;
        }

        // Only sessions that pass both checks are tracked and announced as new calls.
        mCallSessions.add(callSession);

        notifyNewCall(callSession);
    }

    private void handleCallReleased(Message msg) {
        MyLog.i(TAG, "handleCallReleased");
        AsyncResult r = (AsyncResult) msg.obj;
        PrivateCallReleaseInfo info = (PrivateCallReleaseInfo) r.result;
        ClassUtil.log(this, "handleCallReleased", info);
        releaseCall(info.getCallId(), info.getCause());
    }

    /**
     * Ignores an id that is no longer tracked, which makes a local hangup followed by a release
     * event safe to handle twice. The key counter is reset for all sessions because it is shared.
     * The session is removed before the end notice is posted.
     */
    private void releaseCall(int callId, int cause) {
        MyLog.i(TAG, "releaseCall");
        PrivateCallSession callSession = findSessionById(callId);
        if (null == callSession) {
            MyLog.i(TAG, "releaseCall callId(" + callId + ") had release");
            return;
        }

        callSession.setState(7);
        callSession.setCause(cause);

        notifyPrivateCallStateChanged(callSession);
        resetKeyCounts();

        mCallSessions.remove(callSession);
        notifyCallEnd(callSession);

    }

    /**
     * Updates audio and video parameters only when the reported descriptions are valid, then sets
     * state 3 and records the accept time from the monotonic elapsed-realtime clock.
     */
    private void handleCallConnected(Message msg) {
        // kpi 醒目打印
        MyLog.i(TAG, "[SP_KPI][PrivateCallTracker]handleCallConnected");
        AsyncResult r = (AsyncResult) msg.obj;
        PrivateCallConnectedInfo info = (PrivateCallConnectedInfo) r.result;
        PrivateCallSession callSession = findSessionById(info.getCallId());
        if (null == callSession) {
            MyLog.i(TAG, "handleCallConnected : call is null!!");
            return;
        }

        if (AudioParamUtil.isAudioDesValid(info.getAudioDescription())) {
            updateAudioParam(callSession.getAudioParam(), info.getAudioDescription());
        }

        if (VideoParamUtil.isVideoDesValid(info.getVideoDescription())) {
            updateVideoParam(callSession.getVideoParam(), info.getVideoDescription());
        }
        callSession.setState(3);
        callSession.setAcceptTime(SystemClock.elapsedRealtime());
        callSession.updateContainer(info.getTransMsg());

        // 填充远端AVPF等能力信息
        Container container = info.getTransMsg();
        VideoParam videoParam = callSession.getVideoParam();
        updateVideoRemoteRtxPara(videoParam, container);

        // When a half-duplex caller has already let go of the key, the floor is released and the
        // method returns early: the subclass hook and the state notification are skipped, although
        // the session is already in state 3.
        if (!handleHalfDuplexConnected(callSession, true)) {
            MyLog.i(TAG, "connected : half duplex key counts: " + getKeyCounts());
            return;
        }

        handleCallConnectedMsgSpecial(callSession, info);
        notifyPrivateCallStateChanged(callSession);
    }

    /**
     * Sets the remote retransmission fields from the container: capability 1 when only the empty
     * field is present, and capability 2 plus payload types, SSRCs and RTX time for H.264 and
     * H.265 when it is filled; with no container value, nothing changes.
     */
    private void updateVideoRemoteRtxPara(VideoParam videoParam, Container container) {
        // 检测远端是否支持RTX或者AVPF
        if (!container.callReUploadMissPacketIndicate.hasValue()) {
            MyLog.i(TAG, "handleCallConnected : container has no value");
            return;
        }
        // 远端支持AVPF但是不支持RTX
        if (container.callReUploadMissPacketIndicate.isOnlyEmptyField()) {
            MyLog.i(TAG, "handleCallConnected : container is empty");
            // 将远端AVPF能力置位
            videoParam.setRemoteAvpfCapability(1);
        } else {
            // 支持avpf,也支持rtx，需要更新远端的相关参数
            MyLog.i(TAG, "handleCallConnected : container is full");
            videoParam.setRemoteAvpfCapability(2);
            // 设置远端RTX接受h264的pt
            videoParam.setRemoteRtxPt(container.callReUploadMissPacketIndicate.getpTDes());
            // 设置远端RTX的ssrc
            videoParam.setRemoteRtxSsrc(container.callReUploadMissPacketIndicate.getsSrcDes());
            videoParam.setRtxTimeUs(container.callReUploadMissPacketIndicate.getRtxTime());
            // 支持H.265的rtx
            videoParam.setRemoteRtxH265Pt(container.callReUploadMissPacketIndicate.getRtxPtH265());
            videoParam.setRemoteRtxH265Ssrc(container.callReUploadMissPacketIndicate
                    .getRtxSsrcH265());
        }
    }

    /**
     * 呼叫连接或获得话权时半双工呼叫的处理，按键计数为0时释放话权
     * @param session
     * @param isConnecting true表示呼叫连接时调用 false表示获得话权时调用
     * @return 是否继续后续处理
     */
    private boolean handleHalfDuplexConnected(PrivateCallSession session, boolean isConnecting) {
        // Non-half-duplex calls always continue. For the caller (direction 1), a count of 0 means
        // the key was let go, so the floor is released with cause 1547, the state is set to 5, and
        // false is returned. Example: press, dial, release before connection gives count 0, so the
        // floor is released on connect.
        if (session.getCallType() == 10) {
            if (session.getCallDirection() == 1) {
                // 主叫：按键已松开时释放话权
                if (getKeyCounts() == 0) {
                    session.getVoiceFloorCtl().setState(5);
                    mCi.floorRelease("", 1547, session.getCallId(), session.getCallType(), null);
                    MyLog.i(TAG, "Connected OUT_GOINGING count = " + getKeyCounts());
                    return false;
                }
                MyLog
                        .i(TAG, "Connected not need release OUT_GOINGING count = "
                                + getKeyCounts());
                return true;
            } else {
                MyLog.i(TAG, "Connected INCOMING, is isConnecting: " + isConnecting
                        + " count = " + getKeyCounts());

                // A callee never pressed a key to connect, so connection always continues; only a
                // later grant applies the count-0 release.
                if (isConnecting) {
                    // 被呼的连接成功
                    return true;
                }

                if (getKeyCounts() == 0) {
                    session.getVoiceFloorCtl().setState(5);
                    mCi.floorRelease("", 1547, session.getCallId(), session.getCallType(), null);
                    MyLog.i(TAG, "Connected INCOMING count = " + getKeyCounts());
                    return false;
                }
                MyLog.i(TAG, "Connected not need release INCOMING count = " + getKeyCounts());
                return true;
            }
        } else {
            MyLog.i(TAG, "Connected not halfduplex");
            return true;
        }
    }

    /**
     * Returns false for a null session so the caller skips the idle update.
     */
    private boolean handleHalfDuplexReleased(PrivateCallSession session) {
        if (null == session) {
            MyLog.e(TAG, "handleHalfDuplexReleased error: session is null");
            return false;
        }

        int callType = session.getCallType();
        if (callType == 10) {
            // 仍有按键且未在申请中时重新申请话权
            if (getKeyCounts() > 0 && session.getVoiceFloorCtl().getState() != 4) {
                CallAttribute attr = new CallAttribute();
                attr.setForbidRobRightIndicate(false);
                mCi.floorRequest(callType, attr, "",
                    generateAudioDescription(session, callType), new VideoDescription(), "", session.getCallId(), null);
                setHalfDuplexToRequestingState(session);
                MyLog.i(TAG, "Released need OUT_GOINGING count = " + getKeyCounts());
                return false;
            }
            
            MyLog.i(TAG, "Released not need OUT_GOINGING count = " + getKeyCounts());
            return true;
        } else {
            MyLog.i(TAG, "not halfduplex");
            return true;
        }
    }

    /**
     * State 6 marks remote alerting; valid descriptions in the event overwrite the negotiated
     * audio and video parameters.
     */
    private void handleCallAlerting(Message msg) {
        MyLog.i(TAG, "handleCallAlerting");
        AsyncResult r = (AsyncResult) msg.obj;
        PrivateCallAlertInfo info = (PrivateCallAlertInfo) r.result;
        PrivateCallSession mCall = findSessionById(info.getCallId());
        if (null == mCall) {
            MyLog.e(TAG, "handleCallAlerting: findSessionById fail, id is " + info.getCallId());
            return;
        }
        mCall.setState(6);
        if (AudioParamUtil.isAudioDesValid(info.getAudioDescription())) {
            updateAudioParam(mCall.getAudioParam(), info.getAudioDescription());
        }
        if (VideoParamUtil.isVideoDesValid(info.getVideoDescription())) {
            updateVideoParam(mCall.getVideoParam(), info.getVideoDescription());
        }
        notifyPrivateCallStateChanged(mCall);
    }

    /**
     * State 5 marks proceeding; the subclass hook runs after the parameter updates and before
     * listeners are notified.
     */
    private void handleCallProceeding(Message msg) {
        MyLog.i(TAG, "handleCallProceeding");
        AsyncResult r = (AsyncResult) msg.obj;
        PrivateCallProcessInfo info = (PrivateCallProcessInfo) r.result;
        PrivateCallSession mCall = findSessionById(info.getCallId());
        if (null == mCall) {
            MyLog.e(TAG, "handleCallProceeding: findSessionById fail, id is " + info.getCallId());
            return;
        }
        mCall.setState(5);

        if (AudioParamUtil.isAudioDesValid(info.getAudioDescription())) {
            updateAudioParam(mCall.getAudioParam(), info.getAudioDescription());
        }

        if (VideoParamUtil.isVideoDesValid(info.getVideoDescription())) {
            updateVideoParam(mCall.getVideoParam(), info.getVideoDescription());
        }
        handleCallProceedingSepcial(mCall, info);
        notifyPrivateCallStateChanged(mCall);
    }

    /**
     * Linear scan that returns the first session with the id, or null when none matches; callers
     * treat null as an unknown or already released call.
     */
    protected PrivateCallSession findSessionById(int callid) {
        for (Object o : mCallSessions) {
            PrivateCallSession s = (PrivateCallSession) o;
            if (s.getCallId() == callid) {
                return s;
            }
        }
        return null;
    }

    /**
     * Returns only the first session of that call type, or null.
     */
    protected PrivateCallSession findSessionByCallType(int callType) {
        for (Object o : mCallSessions) {
            PrivateCallSession s = (PrivateCallSession) o;
            if (s.getCallType() == callType) {
                return s;
            }
        }
        return null;
    }

    /**
     * A broken-in call restarts its timing and is treated as incoming from here on.
     */
    private void updatePrivateCallSessionInCallBreak(PrivateCallSession call) {
        call.setAcceptSysTime(System.currentTimeMillis());
        call.setAcceptTime(SystemClock.elapsedRealtime());
        call.setCallDirection(0);
    }

    /**
     * Listeners receive a clone of the session, posted to their handler, on every state change.
     */
    public void registForPrivateCallStateChanged(Handler h, int what, Object obj) {
        mPrivateCallStateRegistrants.addUnique(h, what, obj);
    }

    public void unregistForPrivateCallStateChanged(Handler h) {
        mPrivateCallStateRegistrants.remove(h);
    }

    /**
     * Posts a clone, not the tracked object, to every listener; if cloning fails, nothing is sent
     * and only a log remains.
     */
    protected void notifyPrivateCallStateChanged(PrivateCallSession session) {
        MyLog.i(TAG, "notifyPrivateCallStateChanged:" + StringUtil.validFieldsToString(session));
        try {
            PrivateCallSession s = session.clone();
            mPrivateCallStateRegistrants.notifyResult(s);
        } catch (CloneNotSupportedException e) {
            MyLog.e(TAG, "notifyPrivateCallStateChanged: clone fail!!!");
            e.printStackTrace();
        }
    }

    /**
     * Calls each listener's handleMessage directly on the current thread, so all listeners have
     * run before this returns; null registrants or handlers are skipped.
     */
    protected void notifyPrivateCallStateChangedSync(PrivateCallSession article) {
        MyLog.i(TAG, "notifyPrivateCallStateChangedSync:"
                + StringUtil.validFieldsToString(article));
        try {
            PrivateCallSession session = article.clone();
            int length = mPrivateCallStateRegistrants.size();

            for (int index = 0; index < length; index++) {
                Registrant registrant = (Registrant) mPrivateCallStateRegistrants.get(index);
                if (registrant != null && registrant.getHandler() != null) {
                    Message message = registrant.messageForRegistrant();
                    message.obj = new AsyncResult(message.obj, session, null);
                    registrant.getHandler().handleMessage(message);
                }
            }
        } catch (CloneNotSupportedException e) {
            MyLog.e(TAG, "notifyPrivateCallStateChangedSync: clone fail!!!");
            e.printStackTrace();
        }

    }

    public void registForNewCall(Handler h, int what, Object obj) {
        mNewCallRegistrants.addUnique(h, what, obj);
    }

    public void unregistForNewCall(Handler h) {
        mNewCallRegistrants.remove(h);
    }

    /**
     * Announces a clone; a clone failure only prints the stack trace and no listener is told.
     */
    protected void notifyNewCall(PrivateCallSession call) {
        try {
            mNewCallRegistrants.notifyResult(call.clone());
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
    }

    public void registForCallEnd(Handler h, int what, Object obj) {
        mCallEndRegistrants.addUnique(h, what, obj);
    }

    public void unregistForCallEnd(Handler h) {
        mCallEndRegistrants.remove(h);
    }

    /**
     * Posts a clone to end listeners; callers invoke it after the session has already left
     * mCallSessions.
     */
    protected void notifyCallEnd(PrivateCallSession call) {
        try {
            MyLog.i(TAG, "notifyCallEnd is in: session is "
                    + StringUtil.validFieldsToString(call));
            mCallEndRegistrants.notifyResult(call.clone());
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts one release message per current session with cause 1512 instead of releasing directly,
     * so every session goes through handleCallReleased and releaseCall on this handler's thread.
     * Ids already gone by then are ignored there.
     */
    public void notifyClearAllSession() {
        int[] ids = getCallIds();
        for (int id : ids) {
            MyLog.i(TAG, "release in airmode callId = " + id);
            obtainMessage(EVENT_CALL_RELEASED, new AsyncResult(null, new PrivateCallReleaseInfo(
                    id, 1512), null)).sendToTarget();

        }
    }

    /**
     * Copies the ids at call time so the posted releases do not depend on the list changing;
     * returns an empty array when no session exists.
     */
    private int[] getCallIds() {
        int[] ids = new int[mCallSessions.size()];
        for (int i = 0; i < mCallSessions.size(); i++) {
            PrivateCallSession session = (PrivateCallSession) mCallSessions.get(i);
            ids[i] = session.getCallId();
        }
        return ids;
    }

    /**
     * Subclass hooks: session creation, conversions between parameters and descriptions,
     * negotiation of incoming media, and extra handling for the connected, proceeding and break
     * events.
     */
    protected abstract PrivateCallSession generatePrivateCallSession();

    protected abstract VideoDescription toVideoDescription(VideoParam videoParam);

    protected abstract AudioDescription toAudioDescription(AudioParam audioParam);

    protected abstract boolean audioConsult(PrivateCallIncomingInfo info, PrivateCallSession call);

    protected abstract boolean videoConsult(PrivateCallIncomingInfo info, PrivateCallSession call);

    /**
     * Used by dial for the initial offer and by the session-based overload for floor requests.
     */
    protected abstract AudioDescription generateAudioDescription(IpParam localAudio, int callType);

    protected abstract VideoDescription generateVideoDescription(IpParam localVideo, int callType,
            int ambaCameraType, boolean isSupportH265);

    protected abstract void updateVideoParam(VideoParam videoParam, VideoDescription videoDes);

    protected abstract void updateAudioParam(AudioParam audioParam, AudioDescription audioDes);

    protected abstract void handleCallConnectedMsgSpecial(PrivateCallSession session,
            PrivateCallConnectedInfo info);

    protected abstract void handleCallProceedingSepcial(PrivateCallSession session,
            PrivateCallProcessInfo info);

    protected abstract void handleCallBreakSpecial(PrivateCallSession session,
            PrivateCallBreakIndInfo info);

    protected void notifyregistForBreakCall() {

    }

    public void registForBreakCallIndMsg(Handler h, int what, Object obj) {
        mCallBreakRegistrants.addUnique(h, what, obj);
    }

    public void unregistForBreakCallIndMsg(Handler h) {
        mCallBreakRegistrants.remove(h);
    }

    /**
     * Posts the pair to fail listeners through their handlers.
     */
    private void notifyCallFail(int msgType, int reason) {
        int[] code = new int[] { msgType, reason };
        mCallFailRegistrants.notifyResult(code);
    }

    /**
     * Same pair as notifyCallFail, but each listener's handleMessage runs at once on the current
     * thread; the floor denial path uses it.
     */
    private void notifyCallFailSync(int msgType, int reason) {
        MyLog.i(TAG, "notifyCallFailSync:" + reason);
        int[] code = new int[] { msgType, reason };
        int length = mCallFailRegistrants.size();

        for (int index = 0; index < length; index++) {
            Registrant registrant = (Registrant) mCallFailRegistrants.get(index);
            if (registrant != null && registrant.getHandler() != null) {
                Message message = registrant.messageForRegistrant();
                message.obj = new AsyncResult(message.obj, code, null);
                registrant.getHandler().handleMessage(message);
            }
        }
    }

    public void sendDTMFKey(String number) {

    }

    public void registForCallFailMsg(Handler h, int what, Object obj) {
        mCallFailRegistrants.addUnique(h, what, obj);
    }

    /**
     * Saturates at 2. Example: three presses give 1, 2, 2, so two releases are enough to bring the
     * count back to 0.
     */
    private int addKeyCounts() {
        mHalfdupKeyCounts++;
        if (mHalfdupKeyCounts >= 2) {
            mHalfdupKeyCounts = 2;
        }
        return mHalfdupKeyCounts;
    }

    /**
     * Never goes below 0, so extra releases without presses keep the count at 0.
     */
    private int reduceKeyCounts() {
        mHalfdupKeyCounts--;
        if (mHalfdupKeyCounts <= 0) {
            mHalfdupKeyCounts = 0;
        }
        return mHalfdupKeyCounts;
    }

    private int getKeyCounts() {
        return mHalfdupKeyCounts;
    }

    /**
     * Used by releaseCall, so ending any call clears held presses for every session.
     */
    private void resetKeyCounts() {
        mHalfdupKeyCounts = 0;
    }

    public boolean isSupportH265() {
        return isSupportH265;
    }

    /**
     * Builds a log string where speaker number, name and short number pass through
     * Utils.toSafeText; returns null for a null argument.
     */
    private String convertPcFloorInfoToSafe(PcFloorInfo pcFloorInfo) {
        if (pcFloorInfo == null) {
            return null;
        }
        StringBuffer sb = new StringBuffer();
        sb.append("PcFloorInfo{");
        sb.append("floorInfoType: ").append(pcFloorInfo.getFloorInfoType());
        sb.append(", speakerNum: ").append(Utils.toSafeText(pcFloorInfo.getSpeakerNum()));
        sb.append(", speakerName: ").append(Utils.toSafeText(pcFloorInfo.getSpeakerName()));
        sb.append(", SpeakerShortNum: ").append(Utils.toSafeText(pcFloorInfo.getSpeakerShortNum()));
        sb.append(", callId: ").append(pcFloorInfo.getCallId());
        sb.append("}");
        return sb.toString();
    }

    /**
     * Stores the flag that isSupportH265 returns.
     */
    public void setSupportH265(boolean supportH265) {
        isSupportH265 = supportH265;
    }
}

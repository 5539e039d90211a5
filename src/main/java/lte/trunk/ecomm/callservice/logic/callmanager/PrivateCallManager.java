/*
 * Runs the private (point-to-point) voice and video call logic. It registers for four phone events
 * (101, 102, 103, 106) and handles them on this Handler's looper, and it keeps at most three
 * cached sessions: ringing, foreground and background. For each call it obtains an audio session
 * id and a ring or call token from TAppAudioManager, and keeps the id-to-callId and AMR mode
 * records in SessionManager. It also starts and stops the media engines as the session state moves
 * on. After each handled event it builds PrivateCallInfo and VideoCallInfo snapshots from the
 * three slots and reports them through EventDispatch only when they differ from the last report.
 * The setters for EventDispatch, SessionManager, TAppAudioManager and ConfigMediaEngine must be
 * called before any dial or phone event, because the handlers use these objects without null
 * checks.
 */
package lte.trunk.ecomm.callservice.logic.callmanager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import lte.trunk.ecomm.api.privatecall.PrivateCallInfo;
import lte.trunk.ecomm.api.video.VideoCallInfo;
import lte.trunk.ecomm.callservice.basephone.AudioParam;
import lte.trunk.ecomm.callservice.basephone.IpParam;
import lte.trunk.ecomm.callservice.basephone.Phone;
import lte.trunk.ecomm.callservice.basephone.PrivateCallSession;
import lte.trunk.ecomm.callservice.logic.PhoneFactory;
import lte.trunk.ecomm.callservice.logic.binder.ChannelRecordAdapter;
import lte.trunk.ecomm.callservice.logic.calllog.CallLogEngine;
import lte.trunk.ecomm.callservice.logic.callmanager.privatecall.userside.MicMuteHelper;
import lte.trunk.ecomm.callservice.logic.callmanager.privatecall.userside.UserSideOperation;
import lte.trunk.ecomm.callservice.logic.enable.EnableManager;
import lte.trunk.ecomm.callservice.logic.mediaoperation.ConfigMediaEngine;
import lte.trunk.ecomm.callservice.logic.mediaoperation.MediaOperation;
import lte.trunk.ecomm.callservice.logic.utils.CallInfoUtils;
import lte.trunk.ecomm.callservice.logic.utils.ConfigParamsUtils;
import lte.trunk.ecomm.callservice.logic.utils.ContainerUtils;
import lte.trunk.ecomm.callservice.logic.utils.EmergencyUtils;
import lte.trunk.ecomm.callservice.logic.utils.MediaUdpPortsUtils;
import lte.trunk.ecomm.callservice.logic.utils.ResolutionUtils;
import lte.trunk.ecomm.callservice.logic.utils.TipsUtils;
import lte.trunk.ecomm.common.ability.Ability;
import lte.trunk.ecomm.common.constants.capability.audio.AmrSupportList;
import lte.trunk.ecomm.common.utils.LightManager;
import lte.trunk.ecomm.common.utils.MsgToObjUtils;
import lte.trunk.ecomm.common.utils.PlatformOperator;
import lte.trunk.ecomm.common.utils.SecurityUtils;
import lte.trunk.ecomm.common.utils.SleepUtils;
import lte.trunk.ecomm.common.utils.SmeUtils;
import lte.trunk.ecomm.common.utils.registrantlist.AsyncResult;
import lte.trunk.ecomm.common.video.adapter.platform.AudioAdapter;
import lte.trunk.ecomm.common.video.adapter.sm.SmInfo;
import lte.trunk.ecomm.common.video.utils.BitUtils;
import lte.trunk.ecomm.common.video.utils.HandlerUtil;
import lte.trunk.ecomm.frmlib.commandinterface.bean.CallAttribute;
import lte.trunk.ecomm.frmlib.commandinterface.container.Container;
import lte.trunk.tapp.sdk.audio.CallRequestInfo;
import lte.trunk.tapp.sdk.audio.TAppAudioManager;
import lte.trunk.tapp.sdk.common.RuntimeEnv;
import lte.trunk.tapp.sdk.dc.DataManager;
import lte.trunk.tapp.sdk.log.MyLog;

/**
 * As a Handler built with the no-argument constructor, this class binds to the Looper of the
 * thread that creates it, so every phone event and every report runs there; the second
 * HandlerThread exists only for delayed half-duplex recorder release.
 */
public class PrivateCallManager extends Handler {
    private static final String TAG = "eComm#CallSrv#PrivateCallManager";

    /**
     * Broadcast action that ExtraCameraReceiver listens for; the sender must hold the TAPP
     * broadcast permission given at registration.
     */
    private static final String EXT_CAMERA_INTENT_ACTION = "lte.trunk.terminal.intent.action.extcamera";

    /**
     * Runs on its own HandlerThread and only ever carries MESSAGE_WHAT, posted after a half-duplex
     * tip so the recorder is re-enabled 100 or 150 ms later without blocking this handler.
     */
    private Handler mHandler;
    private HandlerThread mHandlerThread;

    /**
     * Incoming session, set only once its local media ports were allocated; cleared when it goes
     * offhook or ends, and checked by accept() and reject().
     */
    private PrivateCallSession mRingCallSession = null;

    /**
     * Background and foreground slots are chosen from the audio conflict result: 2 moves a session
     * into foreground, 11 (logged as HIJACKED) pushes it to background, and the audio callbacks
     * swap the two.
     */
    private PrivateCallSession mBackgroudSession = null;
    private PrivateCallSession mForgroudSession = null;

    /**
     * Last reported video snapshot; compared with each new one so unchanged state is not reported
     * again, and used to compute the ringing-call refresh flag.
     */
    private VideoCallInfo mOldVideoCallInfo = new VideoCallInfo();

    /**
     * Last reported private-call snapshot, used for the same change check and refresh flag as the
     * video one.
     */
    private PrivateCallInfo mOldPrivateCallInfo = new PrivateCallInfo();

    private Phone mPhone = null;
    private EventDispatch mEventDispatch = null;

    /**
     * The single message code used on mHandler to re-open the half-duplex recorder after a tip.
     */
    private static final int MESSAGE_WHAT = 1;

    private SessionManager mSessionManager = null;

    private CallLogEngine mCallLogEngine = null;

    private TAppAudioManager mAudioManager = null;

    private ConfigMediaEngine mConfigMediaEngine = null;
    /**
     * Receives each ringing, offhook and disconnected session to handle ambient (type 11) calls.
     */
    private AmbientDispatch mAmbientDispatch = null;

    /**
     * Broadcast that makes the phone re-read H265 support from the media service.
     */
    private static final String MEDIA_SERVICE_READY_INTENT_ACTION =
                                        "lte.trunk.tapp.action.MEDIA_SERVICE_READY";

    //外接摄像头是否已连接
    private boolean isExtraCameraConnected = false;

    /**
     * Events may arrive as soon as the phone registration is done, but handling only uses the
     * collaborators set later through the setters, so those setters must be called before the
     * first call event is processed.
     */
    public PrivateCallManager() {
        mPhone = PhoneFactory.getDefaultPhone();
        initRegisterCallEvent(mPhone);

        mAmbientDispatch = new AmbientDispatch(this);

        mCallLogEngine = new CallLogEngine(RuntimeEnv.appContext);

        registerExtraCameraReceiver();
        registerMediaServiceReadyReceiver();
        initHandler();
    }

    /**
     * Registers the same four codes that handleMessage dispatches on; with a null phone nothing is
     * registered and no call events will ever arrive.
     */
    private void initRegisterCallEvent(Phone phone) {
        if (phone != null) {
            phone.registForNewCall(this, 101, null);
            phone.registForCallEnd(this, 102, null);
            phone.registForPrivateCallStateChanged(this, 103, null);
            phone.registForCallFailMsg(this, 106, null);
        }
    }

    /**
     * 设置Phone，并注册呼叫事件
     *
     * @param phone
     */
    public void setPhone(Phone phone) {
        MyLog.i(TAG, "setPhone");
        // The new phone gets the same four registrations as the one from PhoneFactory.
        mPhone = phone;
        initRegisterCallEvent(mPhone);
    }

    /**
     * 此接口设置PrivateCallManager进行事件分发的EventDispatch模块
     *
     * @param eventDispatch
     */
    public void setEventDispatch(EventDispatch eventDispatch) {
        mEventDispatch = eventDispatch;
    }

    /**
     * 此接口设置PrivateCallManager进行会话管理的SessionManager模块
     *
     * @param sessionManager
     */
    public void setSessionManager(SessionManager sessionManager) {
        // CallLogEngine needs the same SessionManager instance, so both are set together here.
        mSessionManager = sessionManager;
        mCallLogEngine.setSessionManager(mSessionManager);
    }

    /**
     * 此接口设置PrivateCallManager进行audio资源使用申请的AudioManager模块
     *
     * @param tAppAudioManager
     */
    public void setTAppAudioManager(TAppAudioManager tAppAudioManager) {
        mAudioManager = tAppAudioManager;
    }

    public TAppAudioManager getTAppAudioManager() {
        return mAudioManager;
    }

    public void setConfigMediaEngine(ConfigMediaEngine configMediaEngine) {
        mConfigMediaEngine = configMediaEngine;
    }

    /**
     * 注册私密呼叫信息变化
     * @param h
     * @param what
     * @param obj
     */
    public void registPrivateCallUpdate(Handler h, int what, Object obj) {
        // The registration methods only forward to EventDispatch; calling them before
        // setEventDispatch throws a NullPointerException.
        mEventDispatch.registPrivateCallUpdateRegistrants(h, what, obj);
    }

    public void unRegistPrivateCallUpdate(Handler h) {
        mEventDispatch.unRegistPrivateCallUpdateRegistrants(h);
    }

    public void registPrivateCallError(Handler h, int what, Object obj) {
        mEventDispatch.registPrivateCallErrorRegistrants(h, what, obj);
    }

    public void unRegistPrivateCallError(Handler h) {
        mEventDispatch.unRegistPrivateCallErrorRegistrants(h);
    }

    /**
     * 注册视频呼叫信息变化
     * @param h
     * @param what
     * @param obj
     */
    public void registVideoCallUpdate(Handler h, int what, Object obj) {
        mEventDispatch.registVideoCallUpdateRegistrants(h, what, obj);
    }

    public void unRegistVideoCallUpdate(Handler h) {
        mEventDispatch.unRegistVideoCallUpdateRegistrants(h);
    }

    public void registVideoCallError(Handler h, int what, Object obj) {
        mEventDispatch.registVideoCallErrorRegistrants(h, what, obj);
    }

    public void unRegistVideoCallError(Handler h) {
        mEventDispatch.unRegistVideoCallErrorRegistrants(h);
    }

    /**
     * 前后摄像头视频回传接口
     * @param number 被叫
     * @param cameraType 前后置摄像头
     * @param callType 呼叫类型
     */
    public int dial(String number, int cameraType, int callType) {
        // The argument order changes here: callType and cameraType are passed on swapped to match
        // the five-argument overload, with emergency 0 and no priority calling, which in turn uses
        // priority 15.
        return dial(number, callType, cameraType, 0, false);
    }

    /**
     * 呼叫建立接口
     * @param number 被叫号码
     * @param callType 呼叫类型
     * @param cameraType 前后置摄像头
     * @param priority 呼叫优先级
     * @param emergency 是否是紧急呼叫 0:非紧急 1:紧急
     * @param isPriorityCalling 是否是预优先呼叫
     * @return 1001:抢话权被拒绝，呼叫不允许
     */
    public int dial(String number, int callType, int cameraType, int priority, int emergency, boolean isPriorityCalling) {
        // Two phases: first an audio token, then the network dial. Example: if
        // requestDialCallToken returns a value TAppAudioManager counts as rejected, nothing is
        // sent to the phone and 1001 is returned; otherwise the result of requestdialCall is
        // returned as is.
        int result;
        MyLog.i(TAG, "dial: number = " + SecurityUtils.toSafeText(number) + " callType = " + callType + " emergency = " + emergency
                        + ", cameraType: " + cameraType);
        // Direction 1 and confirm mode 0 are fixed for outgoing requests; the emergency flag goes
        // straight into the audio request.
        result = requestDialCallToken(callType, 1, emergency, 0, priority, number);
        if (!TAppAudioManager.isRejected(result)) {
             result = requestdialCall(callType, number, cameraType, priority, emergency, isPriorityCalling);
        } else {
             result = 1001;
        }
        return result;
    }

    public int dial(String number, int callType, int cameraType, int emergency, boolean isPriorityCalling) {
        // Default priority 15 for callers that give none.
        return dial(number, callType, cameraType, 15, emergency, isPriorityCalling);
    }

    public int dial(String number, int callType, int emergency, boolean isPriorityCalling) {
        // Camera type -1 is passed on to the container's Amba camera field when the caller gives
        // no camera.
        return dial(number, callType, -1, 15, emergency, isPriorityCalling);
    }

    /**
     * Gets an audio session id, then asks for a ring token for types that ring (all but 10 and 11)
     * or a call token otherwise. On rejection it removes the AMR record, releases the id and
     * returns at once. For both allowed and hijacked (11) results, the id is queued so that
     * handleNewDialingCallSession can later dequeue it and bind it to the call id.
     */
    private int requestDialCallToken(int callType, int direction, int emergency, int confirmmode,int priority,String number) {
        int result;
        int audioId =mAudioManager.requestAudioSid(new CallRequestInfo(callType, direction, emergency, confirmmode, priority, number));
        MyLog.i(TAG, "dial audioId = " + audioId);
        if (isNeedRing(callType)) {
            result = mAudioManager.requestToRing(audioId);
        } else {
            result = mAudioManager.requestToCall(audioId);
        }

        if (TAppAudioManager.isRejected(result)) {
            mSessionManager.removeAmrModeByAudioId(audioId);
            mAudioManager.releaseSession(audioId);
            MyLog.i(TAG, "requestDialCallRingToken() REJECTED audioId:" + audioId);
            return result;
        } else if(result == 11) {
            MyLog.i(TAG, "requestDialCallRingToken() HIJACKED audioId:" + audioId);
        }else {
            MyLog.i(TAG, "requestDialCallRingToken() ALLOW audioId:" + audioId);
        }

        // The queue links this dial to the new-call event that follows it; requestdialCall
        // dequeues the same entry when the dial fails.
        mSessionManager.queueDialAudioId(audioId);
        return result;
    }

    /**
     * ips[0] is the local audio endpoint and ips[1] the video endpoint, as handed to dial and
     * later stored in the session's audio and video parameters.
     */
    private int requestdialCall(int callType, String number, int cameraType, int priority, int callMode,boolean isPriorityCalling) {
        int result;
        IpParam[] ips = MediaUdpPortsUtils.getLocalMediaUdpIpParamsByType(callType);
        if (ips == null) {
            MyLog.e(TAG, "allocLocalRecourse createLocalMediaPorts fail");
            // The id queued by requestDialCallToken is taken back and released, because no
            // new-call event will come to consume it.
            Integer audioId = mSessionManager.dequeueDialAudioId();
            mSessionManager.removeAmrModeByAudioId(audioId);
            mAudioManager.releaseSession(audioId);
            return 1;
        }

        CallAttribute atrr = new CallAttribute();
        // callMode is the emergency value from dial; only 1 marks the call as emergency.
        atrr.setEmergency(callMode == 1);
        // Call types 2 and 10 are sent without the manual-answer indicator; every other type sets
        // it.
        if(isManuAnswerIndicateByType(callType)){
            atrr.setManuAnswerIndicate(true);
        }else{
            atrr.setManuAnswerIndicate(false);
        }
        atrr.setPrePriorityCall(isPriorityCalling);
        Container container=createContainerByCallType(callType,cameraType);

        if (mPhone != null) {
            result = mPhone.dial(number,callType, priority, atrr, ips[0], ips[1], null,container);
        }else{
            result = 1;
        }

        // Any result other than 1000 counts as failure and releases the queued audio id; on 1000
        // the id stays queued for the new-call event.
        if (result != 1000) {
            mAudioManager.releaseSession(mSessionManager.dequeueDialAudioId());
        } else {
            if (callMode == 1) {
                EmergencyUtils.notifyEmergencyStatusChangedToGis(false, true);
            }
            // Passing true makes setAudioMode look up the AMR mode by call type only, since no
            // audio-id-to-call binding exists yet.
            setAudioMode(mSessionManager.getDiaAudioId(), callType, 16, true);
            // Only half-duplex calls with HiFi tips get the start tone played at dial time.
            if(isSupportHiFiPlayTips(callType)) {
                TipsUtils.getInstance().tryRingByHiFiAndShake(1,true);
            }
        }
        return result;
    }

    /**
     * 接受语音呼叫
     * @return 1008: 抢话权拿不到，呼叫不允许
     */
    public int accept() {
        // The incoming ring is stopped first, even when there is no ringing session and the method
        // returns 1.
        MyLog.i(TAG, "accept()");
        int result;

        mConfigMediaEngine.stopIncomingRing();
        if (mRingCallSession == null) {
            return 1;
        }

        result = requestAcceptCallToken(mRingCallSession);
        if (!TAppAudioManager.isRejected(result)) {
            // The token result is passed on so the 3GPP half-duplex or ambient path can start
            // media with the correct mute state.
            result = requestAcceptCall(mRingCallSession,mRingCallSession.getCallType(),result);
        }else {
            result = 1008;
        }

        return result;
    }

    /**
     * Rejection hangs up with cause 1539 and returns the rejected value, which accept() maps to
     * 1008. A hijacked result (11) still lets the call be accepted.
     */
    private int requestAcceptCallToken(PrivateCallSession session) {
        int result;

        int dialId = session.getCallId();
        Integer audioId = mSessionManager.getAudioIdByCallId(dialId);
        // Half-duplex (10) already requested its call token in handleNewRingingCallSession, so
        // asking again would repeat the request; the stored result is read instead.
        if (session.getCallType() != 10) {
            result = mAudioManager.requestToCall(audioId);
        } else {
            // 半双工呼叫取audio中已有的抢话权结果
            result = mAudioManager.getCallConflictResultByAudioId(audioId);
        }

        if (TAppAudioManager.isRejected(result)) {
            if (mPhone != null) {
                mPhone.hangup(dialId, 1539);
            }
            MyLog.i(TAG, "requestAcceptCallToken() : REJECTED audioId:" + audioId);
        } else if(result == 11) {
            MyLog.i(TAG, "requestAcceptCallToken() : HIJACKED audioId:" + audioId);
        }else {
            MyLog.i(TAG, "requestAcceptCallToken() : ALLOW audioId:" + audioId);
        }

        return result;
    }

    /**
     * Builds a container with video retransmission parameters for the call type before accepting.
     * Media is only started here for the two 3GPP cases; all other types start it on the
     * ringing-to-offhook update.
     */
    private int requestAcceptCall(PrivateCallSession session, int callType, int conflctResult) {
        int dialId = session.getCallId();

        MyLog.i(TAG, "requestAcceptCall(): " + dialId);

        int result;

        Container container = new Container();
        ContainerUtils.combineVideoRTXParamsByCallType(container, callType);

        if (mPhone != null) {
            result = mPhone.accept(dialId, container);
        } else {
            result = 1;
        }

        // 3GPP,半双工私密语音和共模通话才在接受呼叫时起媒体
        if (PlatformOperator.is3GPPSolutionMode() &&
                (session.getCallType() == 11 || session.getCallType() == 10)) {
            MyLog.i(TAG, "in 3gpp half_duplex/ambient_call must start media when accept");
            handlerUpdateRingingCallToOffhookAudioParam(session, conflctResult);
        } else {
            MyLog.i(TAG, "other call must not start media when accept");
        }

        return result;
    }

    /**
     * 接口拒接呼叫
     */
    public int reject() {
        MyLog.i(TAG, "reject()");
        // Rejection refuses the ringing call with cause 1541; result stays 1 when no phone is set.
        int result = 1;
        if (mRingCallSession == null) {
            return 1;
        }
        if (mPhone != null) {
            result = mPhone.refuse(mRingCallSession.getCallId(), 1541);
        }
        return result;
    }

    /**
     * 释放当前语音呼叫
     * @param p2pCallType
     */
    public int hungup(int p2pCallType) {
        // p2pCallType 0 covers the voice-like types and 1 the video types, as chosen by
        // fetchNeedHangupSessionByType. The hangup cause is 1536.
        MyLog.i(TAG, "hungup(): p2pCallType = " + p2pCallType);
        int result = 1;
        PrivateCallSession nsession = fetchNeedHangupSessionByType(p2pCallType);
        if (nsession == null) {
            MyLog.i(TAG, "hungup(): target session is null  p2pCallType = " + p2pCallType);
            return 1;
        } else {
            if (mPhone != null) {
                result = mPhone.hangup(nsession.getCallId(), 1536);
            }
        }
        return result;
    }

    /**
     * 半双工申请抢话权（上传话权）
     * @param callType  呼叫类型
     * @param isMulticastGroupCall  是否禁止抢话
     */
    public int floorRequestForHalf(int callType, boolean isMulticastGroupCall) {
        // Returns 1001 when no cached session has this type. On 1000 the audio mode is set to 16
        // and, for HiFi-capable half-duplex, the start tone is played.
        int result;
        PrivateCallSession ps = selectSessionByCalltype(callType);
        if (ps == null) {
            return 1001;
        }
        CallAttribute constructor = new CallAttribute();
        // isMulticastGroupCall is passed as the forbid-rob-right indicator.
        constructor.setForbidRobRightIndicate(isMulticastGroupCall);

        if (mPhone != null) {
            result = mPhone.floorRequestForHalf(ps.getCallId(), callType, constructor, "");
        } else {
            result = 1;
        }

        if (result == 1000) {
            setAudioMode(mSessionManager.getAudioIdByCallId(ps.getCallId()), callType, 16, false);
            if(isSupportHiFiPlayTips(callType)) {
                TipsUtils.getInstance().tryRingByHiFiAndShake(1,true);
            }
        }
        return result;
    }

    /**
     * 半双工释放抢话权（下载话权）
     * @param callType 呼叫类型
     * @param cause   释放原因
     * @return
     */
    public int floorReleaseForHalf(int callType, int cause) {
        // Falls back to the phone's own session lookup when no cached slot matches, so the floor
        // can still be released for a call not yet cached here. Audio mode 13 is set whatever the
        // phone returns.
        int result = 1;
        PrivateCallSession ps = selectSessionByCalltype(callType);
        if (ps == null) {
            MyLog.i(TAG, "floorReleaseForHalf session is null");
            if (mPhone != null) {
                ps = mPhone.findSessionByCallType(callType);
            }
        }

        if (ps == null) {
            return 1;
        } else {
            if (mPhone != null) {
                result = mPhone.floorReleaseForHalf(ps.getCallId(), callType, cause);
            }
            setAudioMode(
                        mSessionManager.getAudioIdByCallId(ps.getCallId()),
                        ps.getCallType(),
                        13,
                        false
                        );
            // 1100 is shown to callers as 1000 after the half-duplex tip and shake are stopped.
            if (result == 1100) {
                TipsUtils.getInstance().stopRingAndShake(2);
                result = 1000;
            }
        }
        return result;
    }

    @Override
    public void handleMessage(Message msg) {
        // The codes are the ones given to the phone in initRegisterCallEvent: 101 new call, 102
        // end, 103 state update, 106 failure.
        switch (msg.what) {
        case 101:
            handleNewCall(msg);
            break;
        case 102:
            handleEndCall(msg);
            break;
        case 103:
            handleCallUpdate(msg);
            break;
        case 106:
            handlePrivateCallFail(msg);
            break;
        default:
            break;
        }
        super.handleMessage(msg);
    }

    /**
     * The message payload is read as a PrivateCallSession; sessions in states other than 1
     * (dialing) and 2 (ringing) are ignored and nothing is reported.
     */
    private void handleNewCall(Message msg) {
        PrivateCallSession session = (PrivateCallSession)MsgToObjUtils.covertMessageToObj(msg);
        if (session == null) {
            MyLog.i(TAG, "PrivateCallSession is null");
            return;
        }
        MyLog.i(TAG, "handleNewCall() session = " + printPrivateCallSession(session));
        boolean rslt = false;
        switch(session.getState()) {
        case 1:
            rslt = handleNewCallToDialing(session);
            break;
        case 2:
            rslt = handleNewCallToRinging(session);
            break;
        default:
            break;
        }
        if(rslt) {
            sendPrivateCallInfo();
        }
    }

    /**
     * Always returns true, so the UI gets a report even when the stored conflict result was a
     * rejection and no audio setup was done.
     */
    private boolean handleNewCallToDialing(PrivateCallSession session) {
        MyLog.i(TAG, "handle New Call to Dialing");
        int reslt = handleNewDialingCallSession(session);
        if (!TAppAudioManager.isRejected(reslt)) {
            handleNewDialingCallAudioParam(session, reslt);
        }
        return true;
    }

    /**
     * Returning false after the token rejection skips the report, because the call is being hung
     * up. When the media ports cannot be allocated, the report is left to the retry action's
     * onSuccess.
     */
    private boolean handleNewCallToRinging(PrivateCallSession session) {
        if (!handleNewRingingCallSession(session)) {
            MyLog.i(TAG, "handle New Call to Ring, acquire ring token rejected");
            return false;
        }

        if (handleNewRingingCallAudioParam(session)) {
            return true;
        }

        // 本地媒体端口申请失败时延时重试
        HandlerUtil.postDelayed(this, new HandlerUtil.Action() {
            @Override
            public boolean perform() {
                return handleNewRingingCallAudioParam(session);
            }

            @Override
            public void onSuccess() {
                sendPrivateCallInfo();
            }

            @Override
            public void onFail(boolean isLastRetry) {
                if (isLastRetry) {
                    MyLog.e(TAG, "allocLocalRecourse createLocalMediaPorts fail");
                    if (mPhone != null) {
                        mPhone.hangup(session.getCallId(), 1539);
                    }
                }
            }
        }, 500L, 10);

        return false;
    }

    /**
     * mRingCallSession is set only after the ports exist, so accept(), reject() and the lookups do
     * not see an incoming call that has no media endpoints yet. Returns false only when ports are
     * missing, which drives the retry loop.
     */
    private boolean handleNewRingingCallAudioParam(PrivateCallSession session) {
        IpParam[] ips = MediaUdpPortsUtils.getLocalMediaUdpIpParamsByType(session.getCallType());
        if (ips == null) {
            return false;
        }

        mRingCallSession = session;
        // Must follow the mRingCallSession assignment, because for half-duplex returnAlertOrAccept
        // calls accept(), which returns 1 when no ringing session is set.
        returnAlertOrAccept(session, ips);

        MyLog.i(TAG, "[SP_KPI][CallManager]handleNewRingingCallAudioParam config finish type:" + session.getCallType());
        storeAmrMode(session);
        // The audio id was bound to this call id in handleNewRingingCallSession.
        Integer audioId = mSessionManager.getAudioIdByCallId(session.getCallId());
        setAudioMode(audioId, session.getCallType(), 15, false);

        if (isNeedRing(session.getCallType())) {
            // Auto-confirmed calls (types 2 and 3 without the manual-answer indicator, see
            // isAutoConfirmPrivateCall) are answered without playing the incoming ring.
            if (!isAutoConfirmPrivateCall(session)) {
                mConfigMediaEngine.playIncomingRing(audioId);
            } else {
                MyLog.i(TAG, "private call auto confirm");
            }
        }
        return true;
    }

    private void handleNewDialingCallAudioParam(PrivateCallSession session, int rslt) {
    }

    /**
     * Used only when dialing, to decide whether the outgoing attribute carries the manual-answer
     * indicator.
     */
    private boolean isManuAnswerIndicateByType(int callType) {// 呼叫类型2和半双工呼叫不需要人工接听指示
        return callType != 2 && callType != 10;
    }

    /**
     * In Btrunc mode every call counts; otherwise types 10 and 11 take the second branch of
     * returnAlertOrAccept.
     */
    private boolean needAlertCall(PrivateCallSession session) {
        if(SmeUtils.isWorkInBtrunc()) {
            return true;
        }
        return (session.getCallType() != 10) && (session.getCallType() != 11);
    }

    /**
     * Both branches send alerting with the local ports. The second one also writes those ports
     * into the session's audio and video parameters, because 3GPP types 10 and 11 start media at
     * accept time, before any offhook update brings new parameters. Type 10 is then accepted at
     * once.
     */
    private void returnAlertOrAccept(PrivateCallSession session, IpParam[] ips) {
        if(mPhone!=null){
            if (needAlertCall(session)) {
                mPhone.alerting(session.getCallId(), ips[0], ips[1]);
            } else {
                mPhone.alerting(session.getCallId(), ips[0], ips[1]);
                session.getAudioParam().setLocalIpParam(ips[0]);
                session.getVideoParam().setLocalIpParam(ips[1]);
                if (session.getCallType() == 10) {
                    // 半双工呼叫返回alerting后，马上发起accept
                    MyLog.i(TAG, "3gpp half duplex accept");
                    accept();
                } else {
                    MyLog.i(TAG, "other calltype : " + session.getCallType());
                }
            }
            // 共模通话
            mAmbientDispatch.dispatchAmbientInfo(session);
            MyLog.i(TAG, "ring call ambient deal");
        }
    }

    /**
     * Dequeues the audio id queued by requestDialCallToken and binds it to the new call id. It
     * then reads the stored ring or call conflict result and places the session in a slot.
     * Example: with foreground A and result 2, A moves to background and the new session becomes
     * foreground.
     */
    private int handleNewDialingCallSession(PrivateCallSession session) {
        MyLog.i(TAG, "handleNewDialingCallSession");
        int rslt;
        int audioId = mSessionManager.dequeueDialAudioId();
        mSessionManager.storeAudioAndCallIds(audioId, session.getCallId());
        MyLog.i(TAG, "handleNewDialingCallSession() mForgroudSession = " + printPrivateCallSession(mForgroudSession));
        MyLog.i(TAG, "handleNewDialingCallSession() mBackgroudSession = " + printPrivateCallSession(mBackgroudSession));
        MyLog.i(TAG, "handleNewDialingCallSession() session = " + printPrivateCallSession(session));
        if (isNeedRing(session.getCallType())) {
            rslt = mAudioManager.getRingConflictResultByAudioId(audioId);
        } else {
            rslt = mAudioManager.getCallConflictResultByAudioId(audioId);
        }
        // Any result other than 2, including a hijacked 11, places the new session in background.
        if (rslt == 2) {
            if (mForgroudSession != null) {
                mBackgroudSession = mForgroudSession;
                mForgroudSession = session;
            } else {
                mForgroudSession = session;
            }
        } else {
            if (mBackgroudSession != null) {
                mForgroudSession = mBackgroudSession;
                mBackgroudSession = session;
            } else {
                mBackgroudSession = session;
            }
        }
        MyLog.i(TAG, "After handleNewDialingCallSession()  mForgroudSession = " + printPrivateCallSession(mForgroudSession));
        MyLog.i(TAG, "After handleNewDialingCallSession()  mBackgroudSession = " + printPrivateCallSession(mBackgroudSession));
        return rslt;
    }

    private String printPrivateCallSession(PrivateCallSession session) {
        return session == null ? "null" : session.validFieldsToString();
    }

    /**
     * Requests an audio id with the emergency flag and the auto-confirm value as confirm mode. The
     * id-to-call binding is stored before the token request, so the end-call cleanup can find and
     * release it even after a rejection.
     */
    private boolean handleNewRingingCallSession(PrivateCallSession session) {
        MyLog.i(TAG, "[SP_KPI][CallManager]handleNewRingingCallSession type:" + session.getCallType());
        int rslt;
        //请求抢话权
        int audioId = mAudioManager.requestAudioSid(new CallRequestInfo(session.getCallType(), session.getCallDirection(),
                session.getAttribute().isEmergency() ? 1 : 0, isAutoConfirmVideoUpload(session)
                ? 1 : 0, session.getCallPriority(), session
                .getCallNumber()));
        mSessionManager.storeAudioAndCallIds(audioId, session.getCallId());
        // Ringing types ask for a ring token and half-duplex for a call token; the remaining type,
        // 11, needs no token and counts as allowed (2).
        if (isNeedRing(session.getCallType())) {
            rslt = mAudioManager.requestToRing(audioId);
        } else if (session.getCallType() == 10) {
            rslt = mAudioManager.requestToCall(audioId);
        } else {
            rslt = 2;
        }
        // A rejected incoming call is hung up with cause 1539 and never reaches mRingCallSession.
        if (TAppAudioManager.isRejected(rslt)) {
            if (mPhone != null) {
                mPhone.hangup(session.getCallId(), 1539);
            }
            MyLog.i(TAG, "handleNewRingingCallSession() REJECTED audioId:" + audioId);
            return false;
        }
        if (rslt == 11) {
            MyLog.i(TAG, "handleNewRingingCallSession() HIJACKED audioId:" + audioId);
        }
        return true;
    }

    /**
     * Sorts the update by comparing it with the cached session of the same call id, and the first
     * match wins: proceeding (5), alerting (6), dialing slot to offhook (3), ringing slot to
     * offhook (3), any slot to disconnected (7), else a general update. Example: a foreground
     * session in state 6 that arrives in state 3 is a dialing-to-offhook update.
     */
    private void handleCallUpdate(Message msg) {
        MyLog.i(TAG, "handleCallUpdate()");
        boolean reslt = false;
        PrivateCallSession sessionlist = (PrivateCallSession)MsgToObjUtils.covertMessageToObj(msg);
        if (sessionlist == null) {
            MyLog.i(TAG, "handleCallUpdate() sessionlist = null");
            return;
        } else {
            if (isUpdateCallStateToProceeding(sessionlist)) {
                reslt = handleUpdateCallStateToProceeding(sessionlist);
            } else if (isUpdateCallStateToAlerting(sessionlist)) {
                reslt = handleUpdateCallStateToAlerting(sessionlist);
            } else if(isUpdateDialingCallToOffhook(sessionlist)) {//DIALING -> OFFHOOK
                reslt = handleUpdateDialingCallToOffhook(sessionlist);
            } else if (isUpdateRingingCallToOffhook(sessionlist)) {//RINGING -> OFFHOOK
                reslt = handleUpdateRingingCallToOffhook(sessionlist);
            } else if (isUpdateCallStateToDisConnected(sessionlist)) {//DISCONNECTED
                reslt = handleUpdateCallStateToDisConnected(sessionlist);
            } else {
                reslt = handleUpdateOtherStateCallSession(sessionlist);
            }
        }
        MyLog.i(TAG, "sessioninfo = " + printPrivateCallSession(sessionlist));
        if (reslt) {
            sendPrivateCallInfo();
        } else {
            MyLog.i(TAG, "handleCallUpdate not send to UI");
        }
    }

    /**
     * Turns the call LED off, frees audio and media and clears the slots, then reports the slots
     * that remain.
     */
    private void handleEndCall(Message msg) {
        PrivateCallSession session = (PrivateCallSession)MsgToObjUtils.covertMessageToObj(msg);
        if (session == null) {
            MyLog.i(TAG, "handlderEndCall() session = null");
            return;
        }
        MyLog.i(TAG, "handleEndCall() " + printPrivateCallSession(session));
        LightManager.getInstance().notifyLed(session.getCallType(), false);
        handleReleaseEndCall(session);

        sendPrivateCallInfo();
    }

    /**
     * The audio id is released only when one was bound; the call-id mapping and the per-type mute
     * record are removed in every case. Every slot holding this call id is cleared, not just the
     * first match.
     */
    private void handleReleaseEndCall(PrivateCallSession session) {
        Integer audioId = mSessionManager.getAudioIdByCallId(session.getCallId());
        if (audioId != null) {
            handleReleaseEndCallAudioParam(session, audioId);
            mSessionManager.removeAmrModeByAudioId(audioId);
            mAudioManager.releaseSession(audioId);
        }

        if(session.getCallType() == 10) {
            TipsUtils.getInstance().stopRingAndShake(2);
        }

        // 通话结束时重置麦克风静音状态
        MicMuteHelper.getInstance().resetMicMuteWhenEndCall(session);
        // Mappings are removed after handleReleaseEndCallAudioParam, which still needs the audio
        // id.
        mSessionManager.removeCallToAudioId(session.getCallId());
        mSessionManager.removeCallTypeAndMute(session.getCallType());
        MyLog.i(TAG, "handleReleaseEndCall() mForgroudSession = " + printPrivateCallSession(mForgroudSession));
        MyLog.i(TAG, "handleReleaseEndCall() mRingCallSession = " + printPrivateCallSession(mRingCallSession));
        MyLog.i(TAG, "handleReleaseEndCall() mBackgroudSession = " + printPrivateCallSession(mBackgroudSession));
        MyLog.i(TAG, "handleReleaseEndCall() session = " + printPrivateCallSession(session));
        if (isCallIdEqualSession(mForgroudSession, session)) {
            mForgroudSession = null;
        }
        if (isCallIdEqualSession(mRingCallSession, session)) {
            mRingCallSession = null;
        }
        if (isCallIdEqualSession(mBackgroudSession, session)) {
            mBackgroudSession = null;
        }
        if(session.getAttribute().isEmergency()) {
            EmergencyUtils.notifyEmergencyStatusChangedToGis(false, false);
        }
        MyLog.i(TAG, "After handleReleaseEndCall() mForgroudSession = " + printPrivateCallSession(mForgroudSession));
        MyLog.i(TAG, "After handleReleaseEndCall() mRingCallSession = " + printPrivateCallSession(mRingCallSession));
        MyLog.i(TAG, "After handleReleaseEndCall() mBackgroudSession = " + printPrivateCallSession(mBackgroudSession));
    }

    /**
     * Works only when the ring or call token was not rejected. It stops the ring, and then either
     * stops the engine or keeps it when an offhook call shares it. Example: when the ending call
     * is not the ringing session and that session uses the same engine type, the engine is
     * released with persistence (16) instead of fully.
     */
    private void handleReleaseEndCallAudioParam(PrivateCallSession session, int audioId) {
        int callRslt = mAudioManager.getCallConflictResultByAudioId(audioId);
        int ringRslt = mAudioManager.getRingConflictResultByAudioId(audioId);
        MyLog.i(TAG, "ringRslt = " + ringRslt);
        MyLog.i(TAG, "callRslt = " + callRslt);
        if (!TAppAudioManager.isRejected(ringRslt) || !TAppAudioManager.isRejected(callRslt)) {
            mConfigMediaEngine.stopRing(session.getCallDirection(), session.getCallType());
            if (!isNeedStopEngine(session)) {
                MyLog.i(TAG, "not need stop engine");
                return;
            }

            MediaOperation.stopEngine(session.getCallType());

            int cur_type = session.getCallType();
            // -1 stands for no other ringing session, including the case where the ringing session
            // is the call being ended.
            int other_type = mRingCallSession != null
                                && !isCallIdEqualSession(mRingCallSession, session) ?
                                        mRingCallSession.getCallType() : -1;
            if (!MediaOperation.isSameMediaEngine(cur_type, other_type)) {
                MyLog.i(TAG, "handleReleaseEndCallAudioParam need release engine!");
                MediaOperation.releaseEngine(session.getCallType());
            } else {
                MyLog.i(TAG, "handleReleaseEndCallAudioParam releaseeEngineWithPersist!");
                MediaOperation.releaseeEngineWithPersist(session.getCallType(), 16);
            }
        }
    }

    /**
     * The engine is kept only when a ringing call ends while an offhook (state 3) foreground or
     * background call uses the same media engine, so that call's audio goes on; every other case
     * stops it.
     */
    private boolean isNeedStopEngine(PrivateCallSession disConnectSession) {
        if (!isCallIdEqualSession(mRingCallSession, disConnectSession.getCallId())) {
            return true;
        }

        if (isSessionInState(mForgroudSession, 3)) {
            if (MediaOperation.isSameMediaEngine(disConnectSession.getCallType(), mForgroudSession == null ? -1
                    : mForgroudSession.getCallType())) {
                return false;
            }
        }

        if (isSessionInState(mBackgroudSession, 3)) {
            if (MediaOperation.isSameMediaEngine(disConnectSession.getCallType(), mBackgroudSession == null ? -1 :
                mBackgroudSession.getCallType())) {
                return false;
            }
        }
        return true;
    }

    /**
     * Logs the call before the cached slot is replaced, because handleAddCallLog takes the old
     * state from the cached session.
     */
    private boolean handleUpdateCallStateToDisConnected(PrivateCallSession session) {
        MyLog.i(TAG, "handleUpdateCallStateToDisConnected");
        mSessionManager.updateAccumulateTimeByCallState(session.getCallType(), 7);
        handleAddCallLog(session);
        if (isCallIdEqualSession(mForgroudSession, session)) {
            mForgroudSession = session;
        } else if (isCallIdEqualSession(mRingCallSession, session)) {
            mRingCallSession = session;
        } else if (isCallIdEqualSession(mBackgroudSession, session)) {
            mBackgroudSession = session;
        }
        return handlerUpdateCallStateToDisConnectedAudioParam(session);
    }

    /**
     * Takes the previous state from the cached session with the same call id; without a cached
     * session no log entry is written.
     */
    private void handleAddCallLog(PrivateCallSession newSession) {
        PrivateCallSession oldSession = getPrivateCallSessionByCallId(newSession.getCallId());
        if (oldSession == null) {
            MyLog.i(TAG, "handleAddCallLog session = null");
            return;
        }
        mCallLogEngine.addCallLog(newSession, oldSession.getState(), newSession.getState());
    }

    private void handleAddCallLog(PrivateCallSession newSession, int oldState, int newState) {
        mCallLogEngine.addCallLog(newSession, oldState, newState);
    }

    /**
     * When the call type supports AMR over PDCP and the alerting session's PDCP flag differs from
     * the cached one, the call is hung up with cause 1507 and nothing is reported. After that the
     * cached slot is refreshed and, when the ring result is 2, the AMR mode is stored.
     */
    private boolean handleUpdateCallStateToAlerting(PrivateCallSession session) {
        PrivateCallSession forgroundSession = getForgroundSession();
        PrivateCallSession backgroundSession = getBackgroundSession();
        MyLog.i(TAG, "handleUpdateCallStateToAlerting");
        MyLog.i(TAG, "handleUpdateCallStateToAlerting() mForgroudSession = " + printPrivateCallSession(forgroundSession));
        MyLog.i(TAG, "handleUpdateCallStateToAlerting() mBackgroudSession = " + printPrivateCallSession(backgroundSession));
        MyLog.i(TAG, "handleUpdateCallStateToAlerting() session = " + printPrivateCallSession(session));

        PrivateCallSession lastSession = null;

        // lastSession stays null when no slot matches, and isAmrOverPdcp(null) is false, so a PDCP
        // alerting session with no cached entry is hung up.
        if (isCallIdEqualSession(forgroundSession, session)) {
            lastSession = forgroundSession;
        } else if (isCallIdEqualSession(backgroundSession, session)) {
            lastSession = backgroundSession;
        }

        boolean lastIsAmrOverPdcp = isAmrOverPdcp(lastSession);
        boolean isAmrOverPdcp = isAmrOverPdcp(session);
        if (isSupportAmrOverPdcp(session) && lastIsAmrOverPdcp != isAmrOverPdcp) {
            int reason = 1507;
            MyLog.i(TAG, "handleUpdateCallStateToAlerting need hangup, reason = " + reason
                    + ", lastIsAmrOverPdcp = " + lastIsAmrOverPdcp
                    + ", isAmrOverPdcp = " + isAmrOverPdcp);
            mPhone.hangup(session.getCallId(), reason);
            return false;
        }

        if (isCallIdEqualSession(forgroundSession, session)) {
            setForgroundSession(session);
        } else if (isCallIdEqualSession(backgroundSession, session)) {
            setBackgroundSession(session);
        }

        int res = mAudioManager.getRingConflictResultByAudioId(mSessionManager.getAudioIdByCallId(session.getCallId()));
        MyLog.i(TAG, "After handleUpdateCallStateToAlerting() mForgroudSession = " + printPrivateCallSession(mForgroudSession));
        MyLog.i(TAG, "After handleUpdateCallStateToAlerting() mBackgroudSession = " + printPrivateCallSession(mBackgroudSession));
        if (res == 2) {
            storeAmrMode(session);
        }
        handlerUpdateCallStateToAlertingAudioParam(session, res);
        return true;
    }

    /**
     * A supported call that reports AMR over PDCP with a payload format other than 3001 is hung up
     * with cause 1507 before any state is cached.
     */
    private boolean handleUpdateCallStateToProceeding(PrivateCallSession session) {
        MyLog.i(TAG, "[SP_KPI][CallManager]handleUpdateCallStateToProceeding type:" + session.getCallType());
        MyLog.i(TAG, "handleUpdateCallStateToProceeding() mForgroudSession = " + printPrivateCallSession(mForgroudSession));
        MyLog.i(TAG, "handleUpdateCallStateToProceeding() mBackgroudSession = " + printPrivateCallSession(mBackgroudSession));
        MyLog.i(TAG, "handleUpdateCallStateToProceeding() session = " + printPrivateCallSession(session));

        if (isSupportAmrOverPdcp(session) && isAmrOverPdcp(session) && !isPayloadFormat(session, 3001)) {
            int reason = 1507;
            MyLog.i(TAG, "handleUpdateCallStateToProceeding need hangup, reason = " + reason);
            mPhone.hangup(session.getCallId(), reason);
            return false;
        }

        // The ring conflict result decides whether the AMR mode is stored (only on 2) and is
        // passed to the outgoing ring.
        int res = mAudioManager.getRingConflictResultByAudioId(mSessionManager.getAudioIdByCallId(session.getCallId()));
        if (isCallIdEqualSession(mForgroudSession, session)) {
            mForgroudSession = session;
        } else if (isCallIdEqualSession(mBackgroudSession, session)) {
            mBackgroudSession = session;
        }

        MyLog.i(TAG, "After handleUpdateCallStateToProceeding() mForgroudSession = " + printPrivateCallSession(mForgroudSession));
        MyLog.i(TAG, "After handleUpdateCallStateToProceeding() mBackgroudSession = " + printPrivateCallSession(mBackgroudSession));
        if (res == 2) {
            storeAmrMode(session);
        }
        handlerUpdateCallStateToProceedingAudioParam(session, res);
        return true;
    }

    /**
     * Ringing to offhook: result 11 puts the session in background, result 2 moves it to
     * foreground and pushes the old foreground back, and any other result just makes it
     * foreground. The ringing slot is cleared in every case.
     */
    private boolean handleUpdateRingingCallToOffhook(PrivateCallSession session) {
        MyLog.i(TAG, "[SP_KPI][CallManager]handleUpdateRingingCallToOffhook");
        mSessionManager.updateAccumulateTimeByCallState(session.getCallType(), 3);
        LightManager.getInstance().notifyLed(session.getCallType(), true);
        int res = mAudioManager.getCallConflictResultByAudioId(mSessionManager.getAudioIdByCallId(session.getCallId()));
        MyLog.i(TAG, "handleUpdateRingingCallToOffhook() mForgroudSession = " + printPrivateCallSession(mForgroudSession));
        MyLog.i(TAG, "handleUpdateRingingCallToOffhook() mBackgroudSession = " + printPrivateCallSession(mBackgroudSession));
        MyLog.i(TAG, "handleUpdateRingingCallToOffhook() session = " + printPrivateCallSession(session));

        if (res == 11) {
            // 抢话权被抢占，会话转入后台
            mBackgroudSession = session;
        }else if (res == 2) {
            if (mForgroudSession != null) {
                mBackgroudSession = mForgroudSession;
            }
            mForgroudSession = session;

            // Half-duplex gets its mode from handleHalfDuplexAudioParam by floor state, so mode 15
            // is set only for other types.
            if (session.getCallType() != 10) {
                setAudioMode(mSessionManager.getAudioIdByCallId(session.getCallId()),
                        session.getCallType(), 15, false);
            }
        }else {
            MyLog.i(TAG, "handleUpdateRingingCallToOffhook, res = " + res);
            mForgroudSession = session;
        }
        MyLog.i(TAG, "After handleUpdateRingingCallToOffhook()  mForgroudSession = " + printPrivateCallSession(mForgroudSession));
        MyLog.i(TAG, "After handleUpdateRingingCallToOffhook()  mBackgroudSession = " + printPrivateCallSession(mBackgroudSession));
        mRingCallSession = null;

        MyLog.i(TAG, "ring offhook call ambient deal");

        //3GPP模式半双工与共模通话在进入此流程前已经起了媒体
        if (PlatformOperator.is3GPPSolutionMode() &&
                (session.getCallType() == 10 ||
                        session.getCallType() == 11)) {
            MyLog.i(TAG, "in 3gpp half_duplex/ambient has start media before connected!");
            mAmbientDispatch.dispatchAmbientInfo(session);
            handleHalfDuplexAudioParam(session, true);
            handleAmbientAudioParam(session);
            return true;
        } else {
            // Ambient info is dispatched only when media configuration worked; on failure the call
            // was already hung up.
            boolean reslt = handlerUpdateRingingCallToOffhookAudioParam(session, res);
            if (reslt) {
                mAmbientDispatch.dispatchAmbientInfo(session);
            }
            return reslt;
        }
    }

    /**
     * Types that ring held only a ring token while dialing, so now they ask for a call token;
     * types 10 and 11 reuse the stored call result. A rejection hangs up with cause 1536 and
     * returns false, so nothing is reported.
     */
    private boolean handleUpdateDialingCallToOffhook(PrivateCallSession session) {
        MyLog.i(TAG, "[SP_KPI][CallManager]handleUpdateDialingCallToOffhook()");
        mSessionManager.updateAccumulateTimeByCallState(session.getCallType(), 3);
        LightManager.getInstance().notifyLed(session.getCallType(), true);
        int res;
        Integer audioId = mSessionManager.getAudioIdByCallId(session.getCallId());

        if (isNeedRing(session.getCallType())) {
            res = mAudioManager.requestToCall(audioId);
        } else {
            res = mAudioManager.getCallConflictResultByAudioId(audioId);
        }

        if (TAppAudioManager.isRejected(res)) {
            if (mPhone != null) {
                MyLog.i(TAG, "handleUpdateDialingCallToOffhook requestToCall fail, hangup");
                mPhone.hangup(session.getCallId(), 1536);
            }
            return false;
        } else {
            MyLog.i(TAG, "handleUpdateDialingCallToOffhook() mForgroudSession = " + printPrivateCallSession(mForgroudSession));
            MyLog.i(TAG, "handleUpdateDialingCallToOffhook() mBackgroudSession = " + printPrivateCallSession(mBackgroudSession));
            MyLog.i(TAG, "handleUpdateDialingCallToOffhook() session = " + printPrivateCallSession(session));

            // Hijacked: a foreground session swaps with background (foreground becomes whatever
            // background held, possibly null); otherwise it just becomes background.
            if (res == 11) {
                MyLog.i(TAG, "handleUpdateDialingCallToOffhook HIJACKED audioId" + audioId);
                if (isCallIdEqualSession(mForgroudSession, session)) {
                    mForgroudSession = mBackgroudSession;
                    mBackgroudSession = session;
                } else {
                    mBackgroudSession = session;
                }
            } else if (res == 2) {
                MyLog.i(TAG, "handleUpdateDialingCallToOffhook ALLOWED audioId" + audioId);
                if (isCallIdEqualSession(mBackgroudSession, session)) {
                    mBackgroudSession = mForgroudSession;
                    mForgroudSession = session;
                } else {
                    mForgroudSession = session;
                }
                if (session.getCallType() != 10) {
                    setAudioMode(audioId,
                            session.getCallType(), 16, false);
                }
            }
            MyLog.i(TAG, "After handleUpdateDialingCallToOffhook() After mForgroudSession = " + printPrivateCallSession(mForgroudSession));
            MyLog.i(TAG, "After handleUpdateDialingCallToOffhook() After mBackgroudSession = " + printPrivateCallSession(mBackgroudSession));

            return handlerUpdateDialingCallToOffhookAudioParam(session, res);
        }

    }

    /**
     * Dialing-to-offhook means the foreground or background slot held this call id in a state
     * other than 3 and the update is in state 3.
     */
    private boolean isUpdateDialingCallToOffhook(PrivateCallSession session) {
        if (isSessionStateChanged(mForgroudSession, session, 3)) {
            return true;
        }
        return isSessionStateChanged(mBackgroudSession, session, 3);
    }

    /**
     * Only the ringing slot can produce a ringing-to-offhook change.
     */
    private boolean isUpdateRingingCallToOffhook(PrivateCallSession session) {
        return isSessionStateChanged(mRingCallSession, session, 3);
    }

    private boolean isUpdateCallStateToProceeding(PrivateCallSession session) {
        boolean result = isSessionStateChanged(mForgroudSession, session, 5);
        if (result) {
            return result;
        }
        return isSessionStateChanged(mBackgroudSession, session, 5);
    }

    /**
     * Returns early without a bound audio id. In PDCP mode no outgoing ring is played and audio
     * mode 16 is set at once; otherwise ConfigMediaEngine plays the outgoing ring with the
     * conflict result.
     */
    private void handlerUpdateCallStateToProceedingAudioParam(PrivateCallSession session, int res) {
        Integer audioId = mSessionManager.getAudioIdByCallId(session.getCallId());
        if (audioId == null) {
            MyLog.i(TAG, "handler update call state to proceeding failed, audio is null!");
            return;
        }
        boolean isAmrOverPdcp = isAmrOverPdcp(session);
        MyLog.i(TAG, "[SP_KPI][CallManager]start play outgoing ring. type:"
                + session.getCallType() + ", isAmrOverPdcp = " + isAmrOverPdcp);
        if (isAmrOverPdcp) { //no need play outgoing ring in amr_pdcp media
            setAudioMode(audioId, session.getCallType(), 16, false);
        } else {
            mConfigMediaEngine.playOutgoingRing(session, res, audioId);
        }
    }

    private boolean isUpdateCallStateToAlerting(PrivateCallSession session) {
        boolean result = isSessionStateChanged(mForgroudSession, session, 6);
        if (result) {
            return result;
        }
        return isSessionStateChanged(mBackgroudSession, session, 6);
    }

    private void handlerUpdateCallStateToAlertingAudioParam(PrivateCallSession session, int res) {
    }

    /**
     * Checks foreground, then ringing, then background for a change into state 7.
     */
    private boolean isUpdateCallStateToDisConnected(PrivateCallSession session) {
        boolean result = isSessionStateChanged(mForgroudSession, session, 7);
        if (result) {
            return result;
        }
        result = isSessionStateChanged(mRingCallSession, session, 7);
        if (result) {
            return result;
        }
        return isSessionStateChanged(mBackgroudSession, session, 7);
    }

    /**
     * Always returns true, so every general update is passed to sendPrivateCallInfo, which still
     * drops it when the snapshot did not change.
     */
    private boolean handleUpdateOtherStateCallSession(PrivateCallSession session) {
        MyLog.i(TAG, "handleUpdateOtherStateCallSession");
        MyLog.i(TAG, "handleUpdateOtherStateCallSession() mForgroudSession = " + printPrivateCallSession(mForgroudSession));
        MyLog.i(TAG, "handleUpdateOtherStateCallSession() mBackgroudSession = " + printPrivateCallSession(mBackgroudSession));
        MyLog.i(TAG, "handleUpdateOtherStateCallSession() mRingCallSession = " + printPrivateCallSession(mRingCallSession));
        MyLog.i(TAG, "handleUpdateOtherStateCallSession() session = " + printPrivateCallSession(session));
        handleCallLogInCallBreak(session);
        // 抢话状态和增益维护
        handleHalfDuplexIntercepte(session);
        // 通话过程中的增益调整
        handleAmbientAudioParam(session);
        //刷新紧急呼叫
        handleEmergencyUpgrade(session);

        // 处理完上面的事情后，再保存上次会话
        if (isCallIdEqualSession(mForgroudSession, session)) {
            mForgroudSession = session;
        } else if (isCallIdEqualSession(mRingCallSession, session)) {
            mRingCallSession = session;
        } else if (isCallIdEqualSession(mBackgroudSession, session)) {
            mBackgroudSession = session;
        }

        MyLog.i(TAG, "After handleUpdateOtherStateCallSession() mForgroudSession = " + printPrivateCallSession(mForgroudSession));
        MyLog.i(TAG, "After handleUpdateOtherStateCallSession() mBackgroudSession = " + printPrivateCallSession(mBackgroudSession));
        MyLog.i(TAG, "After handleUpdateOtherStateCallSession() mRingCallSession = " + printPrivateCallSession(mRingCallSession));
        return true;
    }

    /**
     * 抢话状态和增益维护 此处通过保存上次会话来进行处理，所以handleUpdateOtherStateCallSession()运行过程中不能直接覆盖会话信息
     * @param session
     */
    private void handleHalfDuplexIntercepte(PrivateCallSession session) {
        // Any change to the floor state made here ends up in the session that
        // handleUpdateOtherStateCallSession then caches and reports.
        PrivateCallSession oldSession = getPrivateCallSessionByCallId(session.getCallId());

        if (oldSession == null) {
            MyLog.i(TAG, "handleHalfDuplexIntercepte, oldSession is null");
            return;
        }
        MyLog.i(TAG, "handleHalfDuplexIntercepte oldSession==" + oldSession.getVoiceFloorCtl().getState() + "  session=" + session.getVoiceFloorCtl().getState());
        // 由话权状态1转为6时，保持状态1，并沿用oldSession中的发言人信息
        if(oldSession.getVoiceFloorCtl().getState()==1 && session.getVoiceFloorCtl().getState()==6){
            session.getVoiceFloorCtl().setState(1);
            session.getVoiceFloorCtl().setTalkerNumber(oldSession.getVoiceFloorCtl().getTalkerNumber());
            session.getVoiceFloorCtl().setTalkerName(oldSession.getVoiceFloorCtl().getTalkerName());
        }
        handleHalfDuplexAudioParam(session, false); // 处理会话
    }

    /**
     * 私密呼叫特性:通话中号码发生变化时，按呼叫中断记录通话记录
     * @param newSession
     */
    private void handleCallLogInCallBreak(PrivateCallSession newSession) {
        // Without a cached session there is nothing to compare, so no log entry is written.
        PrivateCallSession oldSession = getPrivateCallSessionByCallId(newSession.getCallId());
        if (oldSession == null) {
            return;
        }
        if (isPrivateCallBreak(oldSession, newSession)) {
            // The break is logged against the old session as a move from state 3 to 7, so the
            // earlier party gets a finished call entry.
            handleAddCallLog(oldSession, 3, 7);
        } else {
            MyLog.i(TAG, "not call break ");
        }
    }

    /**
     * 处理紧急呼叫升级
     * @param newsession
     */
    private void handleEmergencyUpgrade(PrivateCallSession newsession) {
        // Runs only on a move from non-emergency to emergency. It updates the audio session with
        // confirm mode 0 when manual answer is set and 1 otherwise, then asks for the call token
        // again; the result is only logged.
        PrivateCallSession oldSession = getPrivateCallSessionByCallId(newsession.getCallId());
        if (oldSession == null) {
            MyLog.i(TAG, "handleEmergencyUpgrade");
            return;
        }
        if (!oldSession.getAttribute().isEmergency() && newsession.getAttribute().isEmergency()) {// 新会话为紧急呼叫，老会话为非紧急呼叫
            Integer audioId = mSessionManager.getAudioIdByCallId(newsession.getCallId());
            if (audioId == null) {
                MyLog.i(TAG, "handleEmergencyUpgrade audioId == null");
                return;
            }
            mAudioManager.updateAudioInfoBySid(audioId, newsession.getCallType(), newsession.getCallDirection(),
                    newsession.getAttribute().isEmergency() ? 1 : 0,
                    newsession.getAttribute().isManuAnswerIndicate() ? 0
                            : 1, newsession.getCallPriority());
            int result = mAudioManager.requestToCall(audioId);
            MyLog.i(TAG, "requestToCall result = " + result);
        } else {
            MyLog.i(TAG, "not deal");
        }
    }

    /**
     * Example: old and new both in state 3, old number "A" and new number "B" is a break; an empty
     * old number never counts.
     */
    private boolean isPrivateCallBreak(PrivateCallSession oldSession, PrivateCallSession newSession) {
        return isSessionInState(oldSession, 3)
                && isSessionInState(newSession, 3)
                && !TextUtils.isEmpty(oldSession.getCallNumber())
                && !oldSession.getCallNumber().equals(newSession.getCallNumber());
    }


    /************
     * 半双工增益和TTS处理
     *
     * @param session
     *            新会话
     * @param dialConnected
     *            是否为拨打时候的connected
     * ***********/
    private void handleHalfDuplexAudioParam(PrivateCallSession session, boolean dialConnected) {
        // Only type 10 is handled. Offhook with floor state 2 sets mode 14 and mutes recording
        // while the start tip plays, then re-enables it later. Floor state 1 sets listening mode
        // 15 and unmutes the player. Any other floor state sets mode 13 and mutes both directions.
        // Outside state 3 both are muted.
        boolean isAmrOverPdcp = isAmrOverPdcp(session);
        MyLog.i(TAG, "handleHalfDuplexAudioParam dialConnected = " + dialConnected + ", isAmrOverPdcp = " + isAmrOverPdcp);
        if (session.getCallType() == 10) {
            if (session.getState() == 3) {
                if (session.getVoiceFloorCtl().getState() == 2) {
                    setAudioMode(mSessionManager.getAudioIdByCallId(session.getCallId()), session.getCallType(),
                            14, false);
                    // 无音频告警检测
                    AudioAdapter.getInstance().handleAudioSqueakingInSpeaking();
                    // On the connect path with HiFi tips nothing is done here; the HiFi caller
                    // plays the tone and releases recording itself.
                    if (dialConnected) {
                        if (!isSupportHiFiPlayTips(session.getCallType())) {
                            UserSideOperation.setRecorderDiscardMute(10, true, isAmrOverPdcp);
                            UserSideOperation.setRecorderMute(10, true, isAmrOverPdcp);
                            TipsUtils.getInstance().tryRingAndShake(1, false);
                            UserSideOperation.setPlayerAudioMute(10, true, isAmrOverPdcp);
                            MyLog.i(TAG, "start sleep!");
                            if (Ability.isEP720() || Ability.isEP720D()) {// EP720特殊处理，增加一个延时
                                // The wait is 100 + 50 * 2 + 30 = 230 ms on EP720 devices and 100
                                // ms elsewhere, and it blocks the calling thread, so later
                                // messages to this handler wait behind it.
                                SleepUtils.sleep(100 + 50 * 2 + 30);// 100是以前的停留时间，50，2是声音震动延时的时间，30是作为媒体起音延时的基本延时
                                MyLog.i(TAG, "720");
                            } else {
                                SleepUtils.sleep(100);
                            }
                        }
                        MyLog.i(TAG, "end sleep!");
                    } else {
                        UserSideOperation.setRecorderDiscardMute(10, true, isAmrOverPdcp);
                        UserSideOperation.setRecorderMute(10, true, isAmrOverPdcp);

                        // Instead of sleeping, recording is re-enabled by MESSAGE_WHAT on
                        // mHandler: 150 ms after the shake tip, or 100 ms after the HiFi tip.
                        int delayMs;
                        if(!isSupportHiFiPlayTips(session.getCallType())) {
                            TipsUtils.getInstance().tryRingAndShake(1, false);
                            delayMs = 150;
                            MyLog.i(TAG, "start Shake!");
                        } else {// HiFi播放提示音时，延时100ms后放开录音
                            delayMs = 100;
                            TipsUtils.getInstance().tryRingByHiFiAndShake(1, false);
                        }

                        Message msg = Message.obtain();
                        msg.what = MESSAGE_WHAT;
                        mHandler.sendMessageDelayed(msg, delayMs);
                        UserSideOperation.setPlayerAudioMute(10, true, isAmrOverPdcp);
                    }
                } else if (session.getVoiceFloorCtl().getState() == 1) {
                    // 转为听话状态：若有未处理的MESSAGE_WHAT消息则删除，放开放音
                    if (hasWhatMessages()) {
                        // Dropping the pending message keeps the delayed handler from re-opening
                        // the recorder once this side is only listening; recorder discard is
                        // lifted here directly.
                        removeWhatMessages();
                        if(isSupportHiFiPlayTips(10)) {
                            TipsUtils.getInstance().stopRingByHifiAndShake(1);
                        }
                        UserSideOperation.setRecorderDiscardMute(10, false, isAmrOverPdcp);
                        MyLog.i(TAG, "remove handler message");
                    }
                    // 无音频告警检测
                    AudioAdapter.getInstance().handleAudioSqueakingInListening(true);
                    // On the connect path the caller already set the mode, so 15 is set only for
                    // in-call floor changes.
                    if (!(dialConnected)) {
                        setAudioMode(mSessionManager.getAudioIdByCallId(session.getCallId()), session.getCallType(),
                                15, false);
                    }
                    UserSideOperation.setRecorderMute(10, true, isAmrOverPdcp);
                    UserSideOperation.setPlayerAudioMute(10, false, isAmrOverPdcp);
                } else {
                    // The cached session still holds the previous floor state, so a beep plays
                    // only on leaving floor state 1.
                    PrivateCallSession pcs = getPrivateCallSessionByCallId(session.getCallId());
                    if (pcs != null && pcs.getVoiceFloorCtl().getState() == 1) {
                        // 由听话状态转出时进行嘟嘟声
                        TipsUtils.getInstance().tryRingAndShake(1, false);
                    }
                    setAudioMode(mSessionManager.getAudioIdByCallId(session.getCallId()), session.getCallType(),
                            13, false);
                    // 无音频告警检测
                    AudioAdapter.getInstance().handleAudioSqueakingInListening(false);
                    UserSideOperation.setRecorderMute(10, true, isAmrOverPdcp);
                    UserSideOperation.setPlayerAudioMute(10, true, isAmrOverPdcp);
                }
            } else {
                UserSideOperation.setRecorderMute(10, true, isAmrOverPdcp);
                UserSideOperation.setPlayerAudioMute(10, true, isAmrOverPdcp);
            }
        }
    }

    private void removeWhatMessages() {
        mHandler.removeMessages(MESSAGE_WHAT);
    }

    private boolean hasWhatMessages() {
        return  mHandler.hasMessages(MESSAGE_WHAT);
    }

    /**
     * 共模通话增益处理
     * @param session
     */
    private void handleAmbientAudioParam(PrivateCallSession session) {
        // Needs a cached session for this call id, so updates for calls not yet cached do nothing.
        // For type 11 in state 3, recording discard is lifted only with floor state 2; every other
        // case discards recorded audio.
        MyLog.i(TAG, "handleAmbientAudioParam callType = " + session.getCallType() + "state = " + session.getState());
        PrivateCallSession oldSession = getPrivateCallSessionByCallId(session.getCallId());
        if (oldSession == null) {
            MyLog.i(TAG, "handleAmbientAudioParam, oldSession is null");
            return;
        }
        boolean isAmrOverPdcp = isAmrOverPdcp(session);
        if(session.getCallType() == 11) {
            if (session.getState() == 3) {
                if (session.getVoiceFloorCtl().getState() == 2) {
                    // 有话权时放开录音
                    MyLog.i(TAG, "in talking");
                    UserSideOperation.setRecorderDiscardMute(session.getCallType(), false, isAmrOverPdcp);
                } else {
                    UserSideOperation.setRecorderDiscardMute(session.getCallType(), true, isAmrOverPdcp);
                    MyLog.i(TAG, "not in talking");
                }
            } else {
                UserSideOperation.setRecorderDiscardMute(session.getCallType(), true, isAmrOverPdcp);
                MyLog.i(TAG, "not in other state");
            }
        }
    }

    /**
     * Two null sessions do not count as equal, so callers can pass empty slots without checks.
     */
    private boolean isCallIdEqualSession(PrivateCallSession oldSession, PrivateCallSession newSession) {
        return oldSession != null && newSession != null && oldSession.getCallId() == newSession.getCallId();
    }

    private boolean isCallIdEqualSession(PrivateCallSession oldSession, int callId) {
        return oldSession != null && oldSession.getCallId() == callId;
    }

    // 状态变化为指定状态
    private boolean isSessionStateChanged(PrivateCallSession oldSession, PrivateCallSession newSession, int state) {
        // Example: cached state 6, update state 3, target 3 gives true; a cached state already at
        // 3 gives false, so repeated updates do not trigger the transition twice.
        return isCallIdEqualSession(oldSession, newSession) && oldSession.getState() != state
                && newSession.getState() == state;
    }

    private boolean isSessionInState(PrivateCallSession session, int state) {
        return session != null && session.getState() == state;
    }

    /**
     * Dialing to offhook: stores the AMR mode for half-duplex, stops the outgoing ring (or plays
     * the HiFi tip for type 10) and opens the mic. In PDCP mode it returns true after the PDCP
     * handling, without configuring media. Otherwise it configures media, sets mute from the
     * conflict result, and starts the streams for the type.
     */
    private boolean handlerUpdateDialingCallToOffhookAudioParam(PrivateCallSession session, int res) {
        MyLog.i(TAG, "DIALING_CALL STATE ----> OFFHOOK STATE");
        storeAmrModeWhenHalfDuplexOffhook(session);
        boolean isAmrOverPdcp = isAmrOverPdcp(session);
        if (isAmrOverPdcp) {
            handleAudioParamWhenPdcp(session);
        }
        if(session.getCallType() != 10) {
            mConfigMediaEngine.stopRing(1,session.getCallType());
        }else if (isSupportHiFiPlayTips(session.getCallType())) {
            halfDuplexCallPlayTipsByHiFi(session);
        }

        MicMuteHelper.getInstance().openMicWhenOffHook(session);

        MyLog.i(TAG, "handlerUpdateDialingCallToOffhookAudioParam res = " + res + ", isAmrOverPdcp = " + isAmrOverPdcp);
        if (isAmrOverPdcp) {
            return true;
        }

        boolean result = mConfigMediaEngine.configMediaPara(session, false);
        // Any result other than 2 or 11 leaves the mute state as it was.
        if (res == 2) {
            MediaOperation.setAudioMute(false, session.getCallType());
        } else if (res == 11) {
            MediaOperation.setAudioMute(true, session.getCallType());// 本地静音
        }
        // Type 4 starts full audio, 10 and 11 start recorder-side streams with TBCP at -1, and
        // other types start only the player, and only in channel mode.
        if (result) {
            if (session.getCallType() == 4) {
                MediaOperation.startAudio(4);
            } else if (session.getCallType() == 10) {
                handleHalfDuplexAudioParam(session, true);
                MediaOperation.startRecorder(10);
                MediaOperation.setRecorderDiscardAudio(10, false);
                MediaOperation.setRecorderMute(10, false);
                MediaOperation.startPlayer(10);
                setMediaTBCP(10, -1L);
            } else if (session.getCallType() == 11) {
                handleAmbientAudioParam(session);
                MediaOperation.startRecorder(11);
                setMediaTBCP(11, -1L);
            } else {
                if(PlatformOperator.isChannelMode()) {
                    MediaOperation.startPlayer(session.getCallType());
                }
            }
            return true;
        } else {
            MyLog.i(TAG, "update dialing to offhook , configMediaPara failed");
            if (mPhone != null) {
                mPhone.hangup(session.getCallId(), 1539);
            }
            return false;
        }
    }

    /**
     * Ringing to offhook: PDCP calls only get the PDCP handling. Other calls have media
     * configured, mute set from the conflict result, the mic opened and then streams started; here
     * TBCP gets the session's audio BDCP value instead of -1.
     */
    private boolean handlerUpdateRingingCallToOffhookAudioParam(PrivateCallSession session, int res) {
        storeAmrModeWhenHalfDuplexOffhook(session);
        boolean isAmrOverPdcp = isAmrOverPdcp(session);
        MyLog.i(TAG, "handlerUpdateRingingCallToOffhookAudioParam res = " + res + ", isAmrOverPdcp = " + isAmrOverPdcp);
        if (isAmrOverPdcp(session)) {
            handleAudioParamWhenPdcp(session);
            return true;
        }

        MyLog.i(TAG, "RINGING STATE ----> OFFHOOK STATE");
        boolean result = mConfigMediaEngine.configMediaPara(session, false);
        if (res == 2) {
            MediaOperation.setAudioMute(false, session.getCallType());
        } else if (res == 11) {
            MediaOperation.setAudioMute(true, session.getCallType());// 本地静音
        }

        if (result) {
            MicMuteHelper.getInstance().openMicWhenOffHook(session);
            if (session.getCallType() == 4) {
                MediaOperation.startAudio(4);
            } else if (session.getCallType() == 10) {
                handleHalfDuplexAudioParam(session, true);
                MediaOperation.startAudio(10, false);
                setMediaTBCP(10, session.getAudioParam().getAudioBdcp());
            } else if (session.getCallType() == 11) {
                MediaOperation.startRecorder(11);
                handleAmbientAudioParam(session);
                setMediaTBCP(11, session.getAudioParam().getAudioBdcp());
            } else {
                if(PlatformOperator.isChannelMode()) {
                    MediaOperation.startPlayer(session.getCallType());
                }
            }
            return true;
        } else {
            MyLog.i(TAG, "update ringing state to offhook state, configmedia param falied!");
            if (mPhone != null) {
                mPhone.hangup(session.getCallId(), 1539);
            }
            return false;
        }

    }

    /**
     * Always true, so every disconnect is reported after the ambient handling.
     */
    private boolean handlerUpdateCallStateToDisConnectedAudioParam(PrivateCallSession session) {
        mAmbientDispatch.dispatchAmbientInfo(session);
        MyLog.i(TAG, "ring disconnected call ambient deal");
        return true;
    }

    /**
     *设置frameWork TBCP
     * @param callType
     * @param localSSrc
     */
    private void setMediaTBCP(int callType, long localSSrc) {
        // The engine for the call type is taken from MediaOperation; with no phone the call is
        // skipped.
        if (mPhone != null) {
            mPhone.setMediaTBCP(MediaOperation.getMediaEngine(callType), callType, localSSrc);
        }
    }


    /**
     * The failure tone plays before the payload is checked. The payload must be an int array of at
     * least two entries, event then reason; a shorter or missing one is dropped without notifying.
     */
    private void handlePrivateCallFail(Message message) {
        TipsUtils.getInstance().tryRingAndShake(2, true);
        int[] code = (int[])MsgToObjUtils.covertMessageToObj(message);
        if (code == null || code.length < 2) {
            return;
        }
        MyLog.i(TAG, "handlePrivateCallFail code[0]="+code[0]+" code[0]"+code[1]);

        notifyPrivateCallErrorMsg(code[0], code[1]);
    }

    /**
     * Event and reason travel as arg1 and arg2 of a Message inside the AsyncResult result.
     */
    private void notifyPrivateCallErrorMsg(int event, int reason) {
        Message msg = new Message();
        msg.arg1 = event;
        msg.arg2 = reason;
        mEventDispatch.notifyPrivateCallError(new AsyncResult(null, msg, null));
    }

    // 功能：获取需要挂断的会话
    private PrivateCallSession fetchNeedHangupSessionByType(int p2pCallType) {
        // Order of preference: for 0 it is types 1, 4, 10, then 11; for 1 it is 2, then 3. Any
        // other value returns null.
        PrivateCallSession nsession = null;
        if (p2pCallType == 0) {
            nsession = (nsession == null) ? selectSessionByCalltype(1) : nsession;
            nsession = (nsession == null) ? selectSessionByCalltype(4) : nsession;
            nsession = (nsession == null) ? selectSessionByCalltype(10) : nsession;
            nsession = nsession == null ? selectSessionByCalltype(11) : nsession;
        } else if (p2pCallType == 1) {
            nsession = (nsession == null) ? selectSessionByCalltype(2) : nsession;
            nsession = (nsession == null) ? selectSessionByCalltype(3) : nsession;
        }
        return nsession;
    }

    /**
     * Slot order is foreground, background, then ringing, so when two slots share a type the
     * foreground one wins.
     */
    public PrivateCallSession selectSessionByCalltype(int callType) {
        PrivateCallSession scalltype = null;
        if ((mForgroudSession != null) && (mForgroudSession.getCallType() == callType)) {
            scalltype = mForgroudSession;
        } else if ((mBackgroudSession != null) && (mBackgroudSession.getCallType() == callType)) {
            scalltype = mBackgroudSession;
        } else if ((mRingCallSession != null) && (mRingCallSession.getCallType() == callType)) {
            scalltype = mRingCallSession;
        }
        return scalltype;
    }

    /**
     * Posts the report to this handler's looper so it runs after the current work, and uses the
     * synchronous notify variants.
     */
    private void sendPrivateCallInfoAsync() {
        post(new Runnable() {
            @Override
            public void run() {
                sendPrivateCallInfo(true);
            }
        });
    }


    private void sendPrivateCallInfo() {
        sendPrivateCallInfo(false);
    }

    /**
     * 上报私密呼叫和视频呼叫信息
     * @param isSync 为true时调用notifyPrivateCallUpdateSync/notifyVideoCallUpdateSync
     */
    private void sendPrivateCallInfo(boolean isSync) {
        // Both snapshots are built from the three slots with each one's mute flag. The ring
        // refresh flag is computed against the previous snapshot before comparing, and a snapshot
        // is sent and stored only when it differs from the previous one.
        PrivateCallInfo nprivateCallInfo = new PrivateCallInfo();
        nprivateCallInfo.setForegroundCall(CallInfoUtils.covertCallSession(mForgroudSession, getMuteFlag(mForgroudSession)));
        nprivateCallInfo.setBackgroundCall(CallInfoUtils.covertCallSession(mBackgroudSession, getMuteFlag(mBackgroudSession)));
        nprivateCallInfo.setRingingCall(CallInfoUtils.covertCallSession(mRingCallSession, getMuteFlag(mRingCallSession)));
        CallInfoUtils.setPrivateRingCallRefreshFlag(mOldPrivateCallInfo, nprivateCallInfo);

        VideoCallInfo videoCallInfo = new VideoCallInfo();
        videoCallInfo.setForegroundCall(CallInfoUtils.covertVideocallSession(mForgroudSession, getMuteFlag(mForgroudSession)));
        videoCallInfo.setBackgroundCall(CallInfoUtils.covertVideocallSession(mBackgroudSession, getMuteFlag(mBackgroudSession)));
        videoCallInfo.setRingingCall(CallInfoUtils.covertVideocallSession(mRingCallSession, getMuteFlag(mRingCallSession)));
        CallInfoUtils.setVideoRingCallRefreshFlag(mOldVideoCallInfo, videoCallInfo);

        if (!nprivateCallInfo.equals(mOldPrivateCallInfo)) {
            mOldPrivateCallInfo = nprivateCallInfo;
            if(!isSync) {
                mEventDispatch.notifyPrivateCallUpdate(new AsyncResult(null, nprivateCallInfo, null));
                MyLog.i(TAG, "notify private call");
            } else {
                mEventDispatch.notifyPrivateCallUpdateSync(new AsyncResult(null, nprivateCallInfo, null));
                MyLog.i(TAG, "notify private call sync");
            }
            // Channel recording is told of the change only when a foreground call exists.
            if (mForgroudSession != null) {
                ChannelRecordAdapter.getInstance().onPrivateCallInfoChanged(nprivateCallInfo, mForgroudSession.getCallId(),
                                                                            mForgroudSession.getCallDirection());
            }
        }

        if (!videoCallInfo.equals(mOldVideoCallInfo)) {
            mOldVideoCallInfo = videoCallInfo;
            if(!isSync) {
                mEventDispatch.notifyVideoCallUpdate(new AsyncResult(null, videoCallInfo, null));
                MyLog.i(TAG, "notify video call");
            } else {
                mEventDispatch.notifyVideoCallUpdateSync(new AsyncResult(null, videoCallInfo, null));
                MyLog.i(TAG, "notify video call sync");
            }
        }
    }

    /**
     * A session counts as muted when either its ring or its call conflict result is 11; an unbound
     * session is never muted.
     */
    private boolean getMuteFlag(PrivateCallSession session) {
        boolean isMute = false;
        if (session != null) {
            int callId = session.getCallId();
            Integer audioId = mSessionManager.getAudioIdByCallId(callId);
            if (audioId != null) {
                isMute = mAudioManager.getRingConflictResultByAudioId(audioId) == 11
                        || mAudioManager.getCallConflictResultByAudioId(audioId) == 11;
            } else {
                MyLog.i(TAG, "getMuteFlag audioId = null, callId = " + callId);
            }
        }
        return isMute;
    }

    public boolean isExistHalfDuplexCall() {
        return isExistCallType(10);
    }

    /**
     * Slot order is foreground, ringing, background; types 1, 4, 10 and 11 count as private calls,
     * and -1 means none.
     */
    public int getPrivateCallType() {
        if (isPrivateCallSession(mForgroudSession)) {
            return mForgroudSession.getCallType();
        }

        if (isPrivateCallSession(mRingCallSession)) {
            return mRingCallSession.getCallType();
        }

        if (isPrivateCallSession(mBackgroudSession)) {
            return mBackgroudSession.getCallType();
        }

        return -1;
    }

    private boolean isPrivateCallSession(PrivateCallSession session) {
        return session != null && (session.getCallType() == 1 || session.getCallType() == 4 || session.getCallType() == 10 || session.getCallType() == 11);
    }
    // 功能：audio资源释放、hijack和restore回调
    void handlePrivateCallAudioReleasedCallBack(int nsid) {
        PrivateCallSession session = getPrivateCallSessionByCallId(nsid);
        if (session != null) {
            MyLog.i(TAG, "handlePrivateCallAudioReleasedCallBack() session = " + printPrivateCallSession(session));
            handleReleaseEndCallAudioParam(session, mSessionManager.getAudioIdByCallId(nsid));
        }
        MyLog.i(TAG, "onAudioReleased  callId = " + nsid);

        if (mPhone != null) {
            if (session != null && session.getState() == 2) {
                mPhone.refuse(nsid, 1539);
            } else {
                mPhone.hangup(nsid, 1536);
            }
        }
    }

    /**
     * Only a foreground session swaps with background; its audio is then muted by call type and
     * the report is sent asynchronously.
     */
    void handlePrivateCallAudioHijackedCallBack(int callId) {
        MyLog.i(TAG, "handlePrivateCallAudioHijackedCallBack() callId = " + callId);
        MyLog.i(TAG, "handlePrivateCallAudioHijackedCallBack() mForgroudSession = " + printPrivateCallSession(mForgroudSession));
        MyLog.i(TAG, "handlePrivateCallAudioHijackedCallBack() mBackgroudSession = " + printPrivateCallSession(mBackgroudSession));
        PrivateCallSession session;
        if (isCallIdEqualSession(mForgroudSession, callId)) {// 原前台抢话失败，切换为后台
            session = mBackgroudSession;
            mBackgroudSession = mForgroudSession;
            mForgroudSession = session;
        }
        MyLog.i(TAG, "After handlePrivateCallAudioHijackedCallBack()  mForgroudSession = " + printPrivateCallSession(mForgroudSession));
        MyLog.i(TAG, "After handlePrivateCallAudioHijackedCallBack()  mBackgroudSession = " + printPrivateCallSession(mBackgroudSession));

        session = getPrivateCallSessionByCallId(callId);
        if (session != null) {
            MediaOperation.setAudioMute(true,session.getCallType());       //前台被hijack后，mute前台
        }

        sendPrivateCallInfoAsync();
    }

    /**
     * Only a background session swaps into foreground. Audio is unmuted unless a mute was stored
     * for the type through storeCallTypeAndMutes, so a user mute survives the restore.
     */
    void handlePrivateCallAudioRestoreCallBack(int nsessionId) {
        MyLog.i(TAG, "callId = " + nsessionId);
        MyLog.i(TAG, "handlePrivateCallAudioRestoreCallBack() mForgroudSession = " + printPrivateCallSession(mForgroudSession));
        MyLog.i(TAG, "handlePrivateCallAudioRestoreCallBack() mBackgroudSession = " + printPrivateCallSession(mBackgroudSession));
        PrivateCallSession session;
        if (isCallIdEqualSession(mBackgroudSession, nsessionId)) {// 原后台抢话成功，切换为前台
            session = mForgroudSession;
            mForgroudSession = mBackgroudSession;
            mBackgroudSession = session;
            MyLog.i(TAG, "After handlePrivateCallAudioRestoreCallBack()  mForgroudSession = " + printPrivateCallSession(mForgroudSession));
            MyLog.i(TAG, "After handlePrivateCallAudioRestoreCallBack()  mBackgroudSession = " + printPrivateCallSession(mBackgroudSession));
        }
        session = getPrivateCallSessionByCallId(nsessionId);

        if(session != null){//前台被restore后，unmute
            boolean isMute = mSessionManager.getMuteByCallType(session.getCallType());
            MyLog.i(TAG, " before handlePrivateCallAudioRestoreCallBack, session ismute = " + isMute );
            if(!isMute) {
                MediaOperation.setAudioMute(false,session.getCallType());
            }
        }

        sendPrivateCallInfoAsync();
    }


    /**
     * Checks foreground, ringing and background in that order.
     */
    public boolean isExistCallType(int callType) {
        if (isCallTypeEqual(mForgroudSession, callType)) {
            return true;
        }

        if (isCallTypeEqual(mRingCallSession, callType)) {
            return true;
        }

        if (isCallTypeEqual(mBackgroudSession, callType)) {
            return true;
        }

        return false;
    }

    /**
     * Only half-duplex (10) and ambient (11) calls skip the ring token and ring tone.
     */
    private boolean isNeedRing(int callType) {
        if (callType == 10) {
            return false;
        }
        return !(callType == 11);
    }

    private boolean isCallTypeEqual(PrivateCallSession session, int callType) {
        return session != null && session.getCallType() == callType;
    }

    /**
     * Btrunc mode picks the TD or other container by network; 3GPP mode uses its own container
     * plus the phone's TUN, or an empty string without a phone. Type 2 then maps the monitor
     * camera setting 0 to 1 and 1 to 0, with any other value handled like 0. The caller's camera
     * type goes into the Amba field.
     */
    private Container createContainerByCallType(int callType,int cameraType) {
        MyLog.i(TAG, "createContainerByCallType callType: " + callType +
                ", cameraType: " + cameraType);
        Container container;
        if(SmeUtils.isWorkInBtrunc()){
               if(EnableManager.getInstance().isTDNetWork()){
                   container = ContainerUtils.combineContainer(callType);
               } else {
                   MyLog.i(TAG, "createContainerByCallType not TDNetWork");
                   container = ContainerUtils.combineContainerOther(callType);
               }
        } else {
            MyLog.i(TAG, "createContainerByCallType not Btrunc");
            container = ContainerUtils.combineContainerIn3Gpp(callType);
            container.wittenNumber.setWittenNumber(mPhone != null ? mPhone.getTUN() : "");
        }
        //设置远程监视前后摄像头类型
        if(callType == 2) {
            int monitorCameraType = ConfigParamsUtils.getMonitorCameraType();
            MyLog.i(TAG, "createContainerByCallType PRIVATE_VIDEO_PULL monitorCameraType: " + monitorCameraType);
            switch(monitorCameraType) {
                case 0:
                    container.cameraIndicate.setCameraType(1);
                    break;
                case 1:
                    container.cameraIndicate.setCameraType(0);
                    break;
                default:
                    //默认与类型0的设置相同
                    container.cameraIndicate.setCameraType(1);
                    break;
                }
        }
        //设置Amba摄像头类型
        container.ambaCameraIndication.setAmbaCameraType(cameraType);
        return container;
    }

    /**
     * Type 2 with direction 0 and a non-empty video group number is always auto-confirmed;
     * otherwise only type 3 without the manual-answer indicator follows the stored upload setting.
     */
    private boolean isAutoConfirmVideoUpload(PrivateCallSession session) {
        if (session.getCallType() == 2
                && session.getCallDirection() == 0
                && !TextUtils.isEmpty(session.getContainer().getVideoGroupNumber().getGroupNumber())) {
            return true;
        } else {
            return session.getAttribute().isManuAnswerIndicate() || session.getCallType() != 3 ? false
                    : isUploadConfigAutoConfirm();
        }
    }

    /**
     * Manual answer always means false; otherwise type 2 is auto-confirmed and type 3 follows the
     * upload setting.
     */
    private boolean isAutoConfirmPrivateCall(PrivateCallSession session) {
        return session.getAttribute().isManuAnswerIndicate() ? false : (session.getCallType() == 2 || (session
                .getCallType() == 3 && isUploadConfigAutoConfirm()) ? true : false);
    }

    private boolean isUploadConfigAutoConfirm() {
        // Reads userdata VIDEOUPLOAD_REQUEST_CONFIRM with default 0; only the value 1 enables auto
        // confirmation.
        int flag = DataManager.getDefaultManager().getInt(DataManager.getUriFor("userdata", "VIDEOUPLOAD_REQUEST_CONFIRM"), 0);
        return flag == 1 ? true : false;
    }


    /**
     * Slot order is foreground, ringing, then background, which differs from
     * selectSessionByCalltype.
     */
    public PrivateCallSession getPrivateCallSessionByCallId(int callId) {
        PrivateCallSession psession = null;
        if (isCallIdEqualSession(mForgroudSession, callId)) {
            psession = mForgroudSession;
        } else if (isCallIdEqualSession(mRingCallSession, callId)) {
            psession = mRingCallSession;
        } else if (isCallIdEqualSession(mBackgroudSession, callId)) {
            psession = mBackgroudSession;
        }
        return psession;
    }

    /**
     * Types 2 and 3 count as video calls, with the same slot order as getPrivateCallType.
     */
    public int getVideoCallType() {
        if (isVideoCallSession(mForgroudSession)) {
            return mForgroudSession.getCallType();
        }

        if (isVideoCallSession(mRingCallSession)) {
            return mRingCallSession.getCallType();
        }

        if (isVideoCallSession(mBackgroudSession)) {
            return mBackgroudSession.getCallType();
        }

        return -1;
    }

    private boolean isVideoCallSession(PrivateCallSession session) {
        return session != null && (session.getCallType() == 2 || session.getCallType() == 3);
    }

    private boolean isResolutionRadio1080P(PrivateCallSession session) {
        return "1080P".equals(ResolutionUtils.corventResolutionToVideoFormat(CallInfoUtils.getResolutionRadio(session)));
    }

    private void registerExtraCameraReceiver() {
        MyLog.i(TAG, "registerExtraCameraReceiver");
        ExtraCameraReceiver receiver = new ExtraCameraReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(EXT_CAMERA_INTENT_ACTION);
        // Only senders holding the TAPP broadcast permission can reach this receiver.
        RuntimeEnv.appContext.registerReceiver(receiver, filter,
                "lte.trunk.permission.SEND_TAPP_BROADCAST", null);
    }

    public void onSpeakerStateChanged(int speaker){
        mEventDispatch.notifySpeakerStateChanged(speaker);
    }

    public void registerSpeakerChange(Handler h,int what){
        mEventDispatch.registerSpeakerStateChangeRegistrants(h,what,null);
    }

    public void unRegisterSpeakerChange(Handler h){
        mEventDispatch.unRegisterSpeakerStateChangeRegistrants(h);
    }

    /**
     * 保存SP侧静音状态
     * @param callType 私密呼叫类型
     * @param isMute 是否静音
     */
    public void storeCallTypeAndMutes(int callType,boolean isMute){
        if(mSessionManager!=null) {
            mSessionManager.storeCallTypeAndMutes(callType, isMute);
        }
    }

    /**
     * Reads the camera status from the extras Bundle, defaulting to connected when absent, so the
     * state changes to disconnected only on an explicit "disconnected". A connected TD-customized
     * camera is accepted directly, and any other one must pass the extra-device permission check.
     * The result is stored and passed to the phone.
     */
    private class ExtraCameraReceiver extends BroadcastReceiver {
        final String IS_TD_TYPE_KEY = "customize";
        final String TD_CUSTOMIZE_VALUE = "TD_Customize";
        final String STATUS = "status";
        final String EXT_CAMERA_CONNECTED = "connected";
        final String EXT_CAMERA_DISCONNECTED = "disconnected";

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null || intent.getAction() == null) {
                MyLog.i(TAG, "ExtraCameraReceiver onReceive wrong intent");
                return;
            }
            if (EXT_CAMERA_INTENT_ACTION.equals(intent.getAction())) {
                Bundle extraData = intent.getExtras();
                if (extraData == null) {
                    MyLog.i(TAG, "onReceive wrong Bundle");
                    return;
                }
                String status = extraData.getString(STATUS, EXT_CAMERA_CONNECTED);
                String type = intent.getStringExtra(IS_TD_TYPE_KEY);
                MyLog.i(TAG, "ExtraCameraReceiver onReceive status: " + status
                            + ", type: " + type);
                boolean isConnected = false;
                if (!status.equals(EXT_CAMERA_DISCONNECTED)) {
                    if (TD_CUSTOMIZE_VALUE.equalsIgnoreCase(type)) {
                        isConnected = true;
                    } else {
                        isConnected = SmInfo.checkExtraDevicePermission(1);
                    }
                }
                isExtraCameraConnected = isConnected;


                if (mPhone != null) {
                    mPhone.setUSBConnected(isExtraCameraConnected);
                }
            }
        }
    }

    private void registerMediaServiceReadyReceiver() {
        MyLog.i(TAG, "registerMediaServiceReadyReceiver+++");
        MediaServiceReadyReceiver receiver = new MediaServiceReadyReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(MEDIA_SERVICE_READY_INTENT_ACTION);
        RuntimeEnv.appContext.registerReceiver(receiver, filter,
                "lte.trunk.permission.SEND_TAPP_BROADCAST", null);
    }

    /**
     * Once the media service is ready, the phone is told H265 support for type 2 calls.
     */
    private class MediaServiceReadyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null || intent.getAction() == null) {
                MyLog.i(TAG, "MediaServiceReadyReceiver onReceive wrong intent");
                return;
            }
            if (MEDIA_SERVICE_READY_INTENT_ACTION.equals(intent.getAction())) {
                MyLog.i(TAG, "MediaServiceReadyReceiver onReceive ============");
                if (mPhone != null) {
                    // 媒体服务就绪后设置是否支持H265编码
                    mPhone.setSupportH265(MediaOperation.getSupportH265(2));
                }
            }
        }
    }

    /**
     * 半双工呼叫是否通过HIFI播放TIPS
     * @param callType
     */
    private boolean isSupportHiFiPlayTips(int callType) {
        // True only for half-duplex on HiFi-capable hardware, and then always in PDCP mode;
        // otherwise only when no Bluetooth PoC device is connected.
        if (callType != 10) {
            return false;
        }
        // 不支持HiFi时不通过HiFi播放
        if (!Ability.isSupportHiFi()) {
            MyLog.i(TAG, "isSupportHiFiPlayTips return false because Ability.isSupportHiFi is false");
            return false;
        }
        if (isAmrOverPdcpMode(callType)) {
            MyLog.i(TAG, "isSupportHiFiPlayTips return true because isAmrOverPdcpMode is true");
            return true;
        }
        boolean result = !mAudioManager.isBluetoothConnectedPoc();
        MyLog.i(TAG, "isSupportHiFiPlayTips return " + result);
        return result;
    }

    /**
     * 半双工拨号连通后通过HIFI播放TIPS
     *
     * @param newSession
     *            新会话
     */
    private void halfDuplexCallPlayTipsByHiFi(PrivateCallSession newSession) {
        // Plays the HiFi tip with recording discarded. A new thread waits 100 ms, then stops the
        // tip and lifts discard, so this handler's thread is not blocked. An interrupted sleep
        // only prints the trace and releases at once.
        boolean isAmrOverPdcp = isAmrOverPdcp(newSession);
        MyLog.i(TAG, "[SP_KPI][privateCallManager]halfDupplexCall PlayTips by HiFi, isAmrOverPdcp = " + isAmrOverPdcp);
        TipsUtils.getInstance().tryRingByHiFiAndShake(1,
                        false);
        UserSideOperation.setRecorderDiscardMute(newSession.getCallType(), true,
                        isAmrOverPdcp);
        new Thread(new Runnable() {

            @Override
            public void run() {
                int sleepMillis = 100;
                try {
                    Thread.sleep(sleepMillis);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                TipsUtils.getInstance().stopRingByHifiAndShake(1);
                UserSideOperation.setRecorderDiscardMute(newSession.getCallType(), false, isAmrOverPdcp);
            }
        }).start();
    }

    /**
     * The delayed handler works out PDCP mode from the stored type-10 AMR mode when it fires, not
     * from a session, then clears both the recorder discard and mute for type 10.
     */
    private void initHandler() {
        mHandlerThread = new HandlerThread("schedule_handler");
        mHandlerThread.start();
        mHandler = new Handler(mHandlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == MESSAGE_WHAT) {
                        MyLog.i(TAG, "end Shake!");
                    if(isSupportHiFiPlayTips(10)) {
                        TipsUtils.getInstance().stopRingByHifiAndShake(1);
                    }
                    boolean isAmrOverPdcp = isAmrOverPdcpMode(10);
                    UserSideOperation.setRecorderDiscardMute(10, false, isAmrOverPdcp);
                    UserSideOperation.setRecorderMute(10, false, isAmrOverPdcp);
                }
            }
        };
    }

    public void setBackgroundSession(PrivateCallSession backgroundSession) {
        mBackgroudSession = backgroundSession;
    }

    /**
     * 获取后台会话
     */
    public PrivateCallSession getBackgroundSession() {
        return mBackgroudSession;
    }

    /**
     * Used by the alerting handler to refresh the cached foreground entry.
     */
    public void setForgroundSession(PrivateCallSession forgroundSession) {
        mForgroudSession = forgroundSession;
    }

    /**
     * 获取前台会话
     */
    public PrivateCallSession getForgroundSession() {
        return mForgroudSession;
    }
    public PrivateCallSession getRingCallSession() {
        return mRingCallSession;
    }

    /**
     * A null session is not supported; support otherwise depends only on the call type.
     */
    private boolean isSupportAmrOverPdcp(PrivateCallSession session) {
        if (session == null) {
            return false;
        }
        return AmrSupportList.isSupportAmrOverPdcp(session.getCallType());
    }
    /**
     * Reads the flag carried by the session's own audio parameters, while isAmrOverPdcpMode reads
     * the mode stored in SessionManager.
     */
    public boolean isAmrOverPdcp(PrivateCallSession session) {
        if (session == null) {
            return false;
        }

        AudioParam audioParam = session.getAudioParam();
        if (audioParam == null) {
            return false;
        }

        return audioParam.isAmrOverPdcp();
    }

    /**
     * Any null session or parameters gives false, so the proceeding check then treats the format
     * as wrong.
     */
    private boolean isPayloadFormat(PrivateCallSession session, int playLoadFormat) {
        if (session == null) {
            return false;
        }

        AudioParam audioParam = session.getAudioParam();
        if (audioParam == null) {
            return false;
        }

        return (audioParam.getPayloadFormat() == playLoadFormat);
    }

    /**
     * 发送DTMF按键事件
     * @param callType 呼叫类型
     * @param code 按键值，用来查表生成DTMF tone，该表在AudioAdapter中
     */
    public void sendDTMFKey(int callType, String code) {
        // Only call type 4 is allowed; the tone is fed to the local codec before the key goes to
        // the phone.
        MyLog.i(TAG, "sendDTMFKey callType = " + callType);
        if (callType != 4) {
            MyLog.e(TAG, "sendDTMFKey, error: only support VOICE_CALL, now callType is " + callType);
            return;
        }
        if (mPhone == null) {
            MyLog.e(TAG, "sendDTMFKey, error: mPhone is null");
            return;
        }

        AudioAdapter.getInstance().sendDTMFToCodec(code);

        mPhone.sendDTMFKey(code);
    }

    /**
     * A null audio id is logged and ignored. When the stored AMR mode is 3003 the flag 32 is added
     * to the mode through BitUtils. isFirstSep looks the mode up by call type only, as it is used
     * before a call id exists.
     */
    private void setAudioMode(Integer audioId, int callType, int audioMode, boolean isFirstSep) {
        MyLog.i(TAG, "setAudioMode audioId = " + audioId + ", callType = " + callType
                        + ", mode = " + audioMode + ", isFirstSep = " + isFirstSep);
        if (audioId == null) {
            MyLog.e(TAG, "requestdialCall error: audioId is null");
            return;
        }

        boolean isAmrOverPdcp = isAmrOverPdcp(audioId, callType, isFirstSep);
        MyLog.i(TAG, "setAudioMode isAmrOverPdcp = " + isAmrOverPdcp);

        int mode = audioMode;
        if (isAmrOverPdcp) {
            mode = BitUtils.addFlag(mode, 32);
        }

        mAudioManager.setAudioMode(audioId, mode);
    }

    /**
     * Returns false for unsupported types and when no mode is stored; only 3003 counts.
     */
    public boolean isAmrOverPdcpMode(int callType) {
        if (!AmrSupportList.isSupportAmrOverPdcp(callType)) {
            return false;
        }

        Integer amrMode = mSessionManager.getAmrModeByCallType(callType);
        MyLog.i(TAG, "isAmrOverPdcpMode callType = " + callType + ", amrMode = " + amrMode);
        if (amrMode == null) {
            MyLog.i(TAG, "isAmrOverPdcp amrMode is null");
            return false;
        }
        return amrMode == 3003;
    }

    /**
     * Same check as isAmrOverPdcpMode, but when isOnlyCallType is false the mode is looked up by
     * audio id and type together.
     */
    private boolean isAmrOverPdcp(int audioId, int callType, boolean isOnlyCallType) {
        if (!AmrSupportList.isSupportAmrOverPdcp(callType)) {
            return false;
        }

        Integer amrMode;
        if (isOnlyCallType) {
            amrMode = mSessionManager.getAmrModeByCallType(callType);
        } else {
            amrMode = mSessionManager.getAmrMode(audioId, callType);
        }
        if (amrMode == null) {
            MyLog.i(TAG, "isAmrOverPdcp amrMode is null");
            return false;
        }
        return amrMode == 3003;
    }

    /**
     * Stores the same mode under the audio id and under the call type, so both lookups in
     * isAmrOverPdcp agree; with no bound audio id nothing is stored.
     */
    private void storeAmrMode(PrivateCallSession session) {
        MyLog.i(TAG, "storeAmrMode session = " + printPrivateCallSession(session));
        Integer audioId = mSessionManager.getAudioIdByCallId(session.getCallId());
        if (audioId == null) {
            MyLog.e(TAG, "storeAmrMode error: audioId is null");
            return;
        }

        int amrMode = getAmrMode(session);
        mSessionManager.storeAmrModeByAudioId(audioId, amrMode);
        mSessionManager.storeAmrModeByCallType(session.getCallType(),
                amrMode);
    }

    /**
     * 3003 means the audio parameters report AMR over PDCP and 3004 everything else, including a
     * missing session or parameters.
     */
    private int getAmrMode(PrivateCallSession session) {
        if (session == null) {
            MyLog.w(TAG, "getAmrMode w: session is null");
            return 3004;
        }

        AudioParam audioParam = session.getAudioParam();
        if (audioParam == null) {
            MyLog.w(TAG, "getAmrMode w: audioParam is null");
            return 3004;
        }

        return audioParam.isAmrOverPdcp()
                ? 3003
                : 3004;
    }


    /**
     * Skipped in channel mode and for every type but 10.
     */
    private void storeAmrModeWhenHalfDuplexOffhook(PrivateCallSession session) {
        if (PlatformOperator.isChannelMode()) {
            return;
        }
        if (session == null) {
            MyLog.i(TAG, "storeAmrModeWhenHalfDuplexOffhook error: session is null");
            return;
        }
        if (session.getCallType() != 10) {
            return;
        }
        storeAmrMode(session);
    }

    /**
     * In PDCP mode media is not configured here, so only the half-duplex or ambient audio settings
     * are applied, and nothing is done in channel mode.
     */
    private void handleAudioParamWhenPdcp(PrivateCallSession session) {
        MyLog.i(TAG, "handleAudioParamWhenPdcp session = " + printPrivateCallSession(session));
        if (session == null) {
            MyLog.e(TAG, "handleAudioParamWhenPdcp error: session is null");
            return;
        }
        if (PlatformOperator.isChannelMode()) {
            return;
        }
        int callType = session.getCallType();
        switch (callType) {
            case 10:
                handleHalfDuplexAudioParam(session, true);
                break;
            case 11:
                handleAmbientAudioParam(session);
                break;
            default:
                break;
        }
    }

    /**
     * 获取缓存的呼叫会话
     *
     * @param callType
     *            呼叫类型
     * @return 缓存的呼叫会话
     */
    public PrivateCallSession getCurSessionByCallType(int callType) {
        // Same lookup order as isExistCallType, returning the session itself.
        if (isCallTypeEqual(mForgroudSession, callType)) {
            return mForgroudSession;
        }
        if (isCallTypeEqual(mRingCallSession, callType)) {
            return mRingCallSession;
        }
        if (isCallTypeEqual(mBackgroudSession, callType)) {
            return mBackgroudSession;
        }
        return null;
    }

    public void setMonitorCameraCallInfo(String number, String name) {
        mCallLogEngine.setMonitorCameraCallInfo(number, name);
    }

    /**
     * 保存云名称
     *
     * @param bundle Bundle 云名称相关参数key:
     *                          String -- 号码:"bundle_call_number"
     *                          String -- 云名称:"bundle_call_cloud_name"
     *                          int -- 私密呼叫类型:"bundle_call_type"
     *                          String -- 手机号码:"bundle_call_mobile_phone"
     *                          String -- 固话号码:"bundle_call_fixed_number"
     */
    public void setCloudName(Bundle bundle) {
        // Needs non-empty number and cloud name and a cached session of the given type. A missing
        // type reads as 0 through Bundle.getInt, and mobile and fixed numbers may be null.
        if (bundle == null) {
            MyLog.i(TAG, "setCloudName bundle is null");
            return;
        }

         String number = bundle.getString("bundle_call_number");
         String cloudName = bundle.getString("bundle_call_cloud_name");

         if (TextUtils.isEmpty(number)|| TextUtils.isEmpty(cloudName)) {
             MyLog.i(TAG, "setCloudName number or cloudName is empty");
            return;
        }

         int callType = bundle.getInt("bundle_call_type");
         PrivateCallSession ps = selectSessionByCalltype(callType);

         if (ps == null) {
             MyLog.i(TAG, "setCloudName callType: " + callType +
                          ", session is null");
             return;
        }

         String mobilePhone = bundle.getString("bundle_call_mobile_phone");
         String fixedNumber = bundle.getString("bundle_call_fixed_number");

         mCallLogEngine.saveCloudName(callType, number, cloudName, mobilePhone, fixedNumber);
    }
}

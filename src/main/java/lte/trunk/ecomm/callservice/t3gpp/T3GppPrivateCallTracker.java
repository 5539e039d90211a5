/*
 * Adapts the generic private-call tracker to the 3GPP command interface. It subscribes to three
 * extra events in the constructor and converts hangup and refuse causes to the 3GPP standard.
 * Media descriptions are built and updated through the audio and video utilities. Each incoming
 * message first passes an interceptor for five codes, which can consume it or fill call details
 * into its payload before the local event handlers or the superclass see it. A per-session
 * emergency-upgrade flag, set by requestUpGradeToEmergency or by an incoming modify event, makes
 * the next connected message for that call be swallowed instead of stopping its timer.
 */
package lte.trunk.ecomm.callservice.t3gpp;

import android.os.Message;

import java.util.ArrayList;

import lte.trunk.ecomm.callservice.basephone.AudioParam;
import lte.trunk.ecomm.callservice.basephone.IpParam;
import lte.trunk.ecomm.callservice.basephone.PrivateCallSession;
import lte.trunk.ecomm.callservice.basephone.PrivateCallTracker;
import lte.trunk.ecomm.callservice.basephone.VideoParam;
import lte.trunk.ecomm.callservice.t3gpp.utils.AudioParamUtil;
import lte.trunk.ecomm.callservice.t3gpp.utils.MediaConsult;
import lte.trunk.ecomm.callservice.t3gpp.utils.VideoParamUtil;
import lte.trunk.ecomm.common.utils.MsgToObjUtils;
import lte.trunk.ecomm.frmlib.commandinterface.bean.AmrPara;
import lte.trunk.ecomm.frmlib.commandinterface.bean.AudioDescription;
import lte.trunk.ecomm.frmlib.commandinterface.bean.PcFloorGrantInfo;
import lte.trunk.ecomm.frmlib.commandinterface.bean.PcFloorInfo;
import lte.trunk.ecomm.frmlib.commandinterface.bean.PcFloorReleaseInfo;
import lte.trunk.ecomm.frmlib.commandinterface.bean.PrivateCallBreakIndInfo;
import lte.trunk.ecomm.frmlib.commandinterface.bean.PrivateCallConnectedInfo;
import lte.trunk.ecomm.frmlib.commandinterface.bean.PrivateCallIncomingInfo;
import lte.trunk.ecomm.frmlib.commandinterface.bean.PrivateCallProcessInfo;
import lte.trunk.ecomm.frmlib.commandinterface.bean.SupportAudioCodec;
import lte.trunk.ecomm.frmlib.commandinterface.bean.VideoDescription;
import lte.trunk.ecomm.frmlib.commandinterface.container.Container;
import lte.trunk.ecomm.frmlib.sipcomponent.I3GppCommandInterface;
import lte.trunk.ecomm.frmlib.sipcomponent.bean.CallTimeOutInfo;
import lte.trunk.ecomm.frmlib.sipcomponent.utils.CauseConvertUtils;
import lte.trunk.tapp.sdk.log.MyLog;

/**
 * 3GPP私有标准的呼叫track
 */
public class T3GppPrivateCallTracker extends PrivateCallTracker {
    
    private static final String TAG = "T3GppPrivateCallTracker";
    
    /**
     * Local event codes 100 to 102 are routed by dealMessage; none of them equals the codes 3, 11,
     * 16, 17 and 18 that handleMessageInterceptor inspects.
     */
    private static final int EVENT_CALL_TIME_OUT = 100;
    
    private static final int EVENT_CALL_EMERGENCY_CALL_MODIFY = 101;
    
    private static final int EVENT_CALL_EMERGENCY_REIVITE_ACCPETED = 102;

    /**
     * The same object handed to the superclass, kept with its 3GPP type so refuse, timer and
     * emergency-upgrade calls can be made on it directly.
     */
    private I3GppCommandInterface mCi;
    
    /**
     * Constructor
     * 
     * @param sessionList sessionList
     * 
     * @param ci ci
     */
    public T3GppPrivateCallTracker(ArrayList<Object> sessionList,
                        I3GppCommandInterface ci) {
        super(sessionList, ci);
        mCi = ci;
        // Each registration targets this Handler, so the event comes back through handleMessage
        // with the matching what code.
        mCi.registerSipOperatorTimeOut(this, EVENT_CALL_TIME_OUT, null);
        mCi.registerEmergencyCallModity(this, EVENT_CALL_EMERGENCY_CALL_MODIFY, null);
        mCi.registerReinvertAccpted(this, EVENT_CALL_EMERGENCY_REIVITE_ACCPETED, null);
    }
    
    @Override
    protected PrivateCallSession generatePrivateCallSession() {
        // Sessions created here are the 3GPP subtype, which find3GppPrivateCallSession needs in
        // order to reach the emergency-upgrade flag.
        return new T3GppPrivateCallSession();
    }

    @Override
    public int alerting(int id, IpParam audioIpParam, IpParam videoIpParam) {
        // Returns 1 when the id has no session or the session is not the 3GPP subtype; otherwise
        // the base class handles the alerting unless the type check below matches.
        PrivateCallSession call = find3GppPrivateCallSession(findSessionById(id));
        if (call == null) {
            return 1;
        }
        if (call.getCallType() == 11 && call.getCallType() == 10) {
            call.getAudioParam().setLocalIpParam(audioIpParam);
            call.getVideoParam().setLocalIpParam(videoIpParam);
            return 0;
        }
        
        return super.alerting(id, audioIpParam, videoIpParam);
    }

    @Override
    public int accept(int id, Container container) {
        // Returns 1 when no session has this id; otherwise the base accept receives the session's
        // own container rather than the one passed in.
        PrivateCallSession call = findSessionById(id);
        if (call == null) {
            return 1;
        }
        return super.accept(id, call.getContainer());
    }

    @Override
    public int hangup(int id, int cause) {
        // The cause code is mapped to its 3GPP equivalent before the base class hangs up.
        return super.hangup(id, CauseConvertUtils.convertCauseTo3GppStandard(cause));
    }

    @Override
    public int refuse(int id, int cause) {
        // Unlike hangup, refusal bypasses the base class and goes straight to the command
        // interface with the converted cause and a null third argument.
        return mCi.refuse(id, CauseConvertUtils.convertCauseTo3GppStandard(cause), null);
    }
    
    /**
     * RRA能力协商请求
     * @param callId 呼叫标识
     * @param queryInfo 能力查询信息
     * @return 操作结果
     */
    public int rraAbilityRequest(int callId, String queryInfo) {
        // Only checks that the session exists, returning 1 if not; the query text is passed
        // through unchanged.
        PrivateCallSession call = findSessionById(callId);
        if (call == null) {
            return 1;
        }
        return mCi.rraAbilityRequest(callId, queryInfo); 
    }
    
    /**
     * 请求升级为紧急呼叫<br>
     * 
     * @param callId 呼叫ID
     * @return result 返回码
     */
    public int requestUpGradeToEmergency(int callId) {
        T3GppPrivateCallSession call = find3GppPrivateCallSession(findSessionById(callId));
        if (call == null) {
            return 1;
        }
        // The flag is set before the request so that the next connected message for this call is
        // consumed by handleCallConnectedIntercept.
        call.setEmergencyCallUpgrade(true);
        return mCi.requestUpGradeToEmergency(callId);
    }
    
    @Override
    protected AudioDescription generateAudioDescription(IpParam ipParam, int callType) {
        return AudioParamUtil.generateAudioDescription(ipParam, callType);
    }

    @Override
    protected VideoDescription generateVideoDescription(IpParam ipParam, int callType, int cameraType, boolean isDial) {
        // cameraType and isDial are not used; only the address and call type shape the
        // description.
        return VideoParamUtil.generateVideoDescription(ipParam, callType);
    }
    
    @Override
    protected AudioDescription toAudioDescription(AudioParam audioParam) {
        return AudioParamUtil.toAudioDescription(audioParam);
    }

    @Override
    protected VideoDescription toVideoDescription(VideoParam videoParam) {
        return VideoParamUtil.toVideoDescription(videoParam);
    }

    @Override
    protected boolean audioConsult(PrivateCallIncomingInfo callIncomingInfo, PrivateCallSession call) {
        // Copies the remote address, codec and AMR settings straight into the session's audio
        // parameters and always reports success; it expects the incoming info to carry a non-null
        // audio description and AMR block.
        AudioDescription remoteAudioDes = callIncomingInfo.getAudioDescription();
        SupportAudioCodec audioCodecConsult = callIncomingInfo.getAudioDescription().getSupport();
        AmrPara amrConsult = callIncomingInfo.getAudioDescription().getAmrPara();
        call.getAudioParam().setRemoteIpParam(new IpParam(remoteAudioDes.getIp(), remoteAudioDes.getPort()));
        call.getAudioParam().setCodecMode(AudioParamUtil.getCodecMode(audioCodecConsult));
        call.getAudioParam().setPayloadFormat(AudioParamUtil.getPayloadFormat(amrConsult));
        call.getAudioParam().setPtime(AudioParamUtil.getPtime(amrConsult));
        call.getAudioParam().setBitRate(AudioParamUtil.getRate(amrConsult));
        call.getAudioParam().setAmrOverPdcp(amrConsult.isSupportAmrOverPdcp()); 
        call.getAudioParam().setAudioPayLoad(remoteAudioDes.getAudioPayLoad());
        call.getAudioParam().setAudioSampleRate(remoteAudioDes.getAudioSampleRate());
        call.getAudioParam().setAudioBdcp(remoteAudioDes.getAudioBdcp());
        return true;
    }

    @Override
    protected boolean videoConsult(PrivateCallIncomingInfo callIncomingInfo, PrivateCallSession call) {
        // The resolution preference carried in the incoming message's transMsg is handed to the
        // shared consult helper.
        return MediaConsult.videoConsult(callIncomingInfo, call,
                callIncomingInfo.getTransMsg().priorityResolution);
    }
    
    @Override
    protected void updateAudioParam(AudioParam audioParam, AudioDescription remoteAudioDescription) {
        AudioParamUtil.updateAudioParam(audioParam, remoteAudioDescription);
    }

    @Override
    protected void updateVideoParam(VideoParam videoParam, VideoDescription remoteVideoDescription) {
        VideoParamUtil.updateVideoParam(videoParam, remoteVideoDescription);
    }

    @Override
    protected void handleCallConnectedMsgSpecial(PrivateCallSession call, PrivateCallConnectedInfo connectedInfo) {
        // Encryption is updated only when the connected info carries an attribute; otherwise the
        // session keeps its current value.
        if (connectedInfo.getCallAttribute() != null) {
            call.getAttribute().setEncrypt(connectedInfo.getCallAttribute().isEncrypt());
        }
    }

	@Override
	protected void handleCallProceedingSepcial(PrivateCallSession call,
			PrivateCallProcessInfo proceedingInfo) {
		// Stores the proceeding container first, then copies the encryption flag the same way as
		// for a connected call.
		call.updateContainer(proceedingInfo.getContainer());
        if (proceedingInfo.getCallAttribute() != null) {
            call.getAttribute().setEncrypt(proceedingInfo.getCallAttribute().isEncrypt());
        }
	}

    /**
     * No 3GPP-specific work on call break; only the base handling applies.
     */
    @Override
    protected void handleCallBreakSpecial(
            PrivateCallSession privateCallSession, PrivateCallBreakIndInfo callBreakIndInfo) {
    }

    
    @Override
    public void handleMessage(Message msg) {
        // The interceptor runs first. A true result means the message is consumed; only false lets
        // it reach dealMessage and, for codes other than the local events, the superclass.
        boolean futher = handleMessageInterceptor(msg);
        if (!futher) {
            dealMessage(msg);
        }
    }
    
    private void dealMessage(Message msg) {
        switch (msg.what) {
        case EVENT_CALL_TIME_OUT:
            handleCallTimeOut(msg);
            break;
        case EVENT_CALL_EMERGENCY_CALL_MODIFY:
            handleEmergencyUpgradeCallModify(msg);
            break;
        case EVENT_CALL_EMERGENCY_REIVITE_ACCPETED:
            handleEmergencyUpgradeReinviteAccpted(msg);
            break;
        default:
            // Codes other than the three local events, including intercepted ones that were not
            // consumed, go to the base tracker.
            super.handleMessage(msg);
        }  
    }
    
    private boolean handleMessageInterceptor(Message msg) {
        // Codes without an interceptor give false and pass through untouched.
        boolean futher = false;
        switch (msg.what) {
        case 16:
            futher = handleCallFloorGrantedIntercept(msg);
            break;
        case 17:
            futher = handleCallFloorReleasedIntercept(msg);
            break;
        case 18:
            futher = handleCallVioceInfoIntercept(msg);
            break;    
        case 11:
            futher = handleCallInComingIntercept(msg);
            break; 
        case 3:
            futher = handleCallConnectedIntercept(msg);
            break; 
        default:
            break;
        }
        return futher;
    }
    
    private void handleCallTimeOut(Message msg) {
        MyLog.i(TAG, "handleCallTimeOut");
        // A payload that cannot be decoded, or a call id with no session, is ignored.
        CallTimeOutInfo timeOutInfo = (CallTimeOutInfo) MsgToObjUtils.covertMessageToObj(msg);
        if (timeOutInfo == null) {
            return;
        }
        PrivateCallSession call = findSessionById(timeOutInfo.getCallId());
        if (call == null) {
            return;
        }
        // A session in state 2 is refused and any other state is hung up; both paths convert the
        // cause to the 3GPP standard.
        if (call.getState() == 2) {
            refuse(timeOutInfo.getCallId(), timeOutInfo.getCause());
        } else {
            hangup(timeOutInfo.getCallId(), timeOutInfo.getCause());
        }
    }
    
    private void handleEmergencyUpgradeCallModify(Message msg) {
        MyLog.i(TAG, "handleEmergencyUpgradeCallModify");
        Integer callId = (Integer) MsgToObjUtils.covertMessageToObj(msg);
        if (callId == null) {
            return;
        }
        T3GppPrivateCallSession call = find3GppPrivateCallSession(findSessionById(callId));
        if (call == null) {
            return;
        }
        // The flag is set before accept so that the connected message accept leads to is
        // swallowed; the session is then marked emergency and listeners are notified.
        call.setEmergencyCallUpgrade(true);
        accept(callId, call.getContainer());
        call.getAttribute().setEmergency(true);
        notifyPrivateCallStateChanged(call);
    }
    
    private void handleEmergencyUpgradeReinviteAccpted(Message msg) {
        MyLog.i(TAG, "handleEmergencyUpgradeReinviteAccpted");
        Integer callId = (Integer) MsgToObjUtils.covertMessageToObj(msg);
        if (callId == null) {
            return;
        }
        T3GppPrivateCallSession call = find3GppPrivateCallSession(findSessionById(callId));
        if (call == null) {
            return;
        }
        // No accept is needed here; the session is only marked emergency and listeners are
        // notified.
        call.getAttribute().setEmergency(true);
        notifyPrivateCallStateChanged(call);
    }
    
    private boolean handleCallInComingIntercept(Message msg) {
        MyLog.i(TAG, "handleCallInComingIntercept");
        PrivateCallIncomingInfo incomingInfo = (PrivateCallIncomingInfo) MsgToObjUtils.covertMessageToObj(msg);
        // An undecodable incoming payload is dropped. Call type -1 is hung up with cause 488 and
        // also dropped, so the base class never sees it.
        if (incomingInfo == null) {
            return true;
        }
        if (incomingInfo.getCallType() == -1) {
            hangup(incomingInfo.getCallId(), 488);
            return true;
        }
        return false;
    }
    
    private boolean handleCallConnectedIntercept(Message msg) {
        MyLog.i(TAG, "handleCallConnectedIntercept");
        PrivateCallConnectedInfo connectedInfo = (PrivateCallConnectedInfo) MsgToObjUtils.covertMessageToObj(msg);
        // Relies on the payload decoding to a non-null connected info; a call id with no 3GPP
        // session consumes the message.
        T3GppPrivateCallSession call = find3GppPrivateCallSession(findSessionById(connectedInfo.getCallId()));
        if (call == null) {
            return true;
        }
        // Example: after requestUpGradeToEmergency sets the flag, the first connected message
        // clears it and is consumed, so the timer is not stopped and the base class skips it; the
        // next connected message takes the normal path.
        if (call.isEmergencyCallUpgrade()) {
            call.setEmergencyCallUpgrade(false);
            return true;
        }
        // In the normal case the call's timer is stopped and the base class processes the
        // connection.
        mCi.stopTimer(connectedInfo.getCallId());
        return false;
    }
    
    private boolean handleCallFloorGrantedIntercept(Message msg) {
        MyLog.i(TAG, "handleCallFloorGrantedIntercept");
        // The session is chosen by call type rather than from the payload, trying 10 before 11;
        // with neither present the message is consumed.
        PrivateCallSession call = findSessionByCallType(10);
        if (call == null) {
            call = findSessionByCallType(11);
        }
        if (call == null) {
            return true;
        }
        PcFloorGrantInfo floorGrantInfo = (PcFloorGrantInfo) MsgToObjUtils.covertMessageToObj(msg);
        // The decoded payload gets that session's id and type, then the message continues to the
        // base class.
        floorGrantInfo.setCallId(call.getCallId());
        floorGrantInfo.setCallType(call.getCallType());
        return false;
    }
    
    private boolean handleCallFloorReleasedIntercept(Message msg) {
        MyLog.i(TAG, "handleCallFloorReleasedIntercept");
        // Same lookup as for floor grant: type 10 first, then 11, consuming the message if neither
        // exists.
        PrivateCallSession call = findSessionByCallType(10);
        if (call == null) {
            call = findSessionByCallType(11);
        } 
        if (call == null) {
            return true;
        }
        PcFloorReleaseInfo floorReleaseInfo = (PcFloorReleaseInfo) MsgToObjUtils.covertMessageToObj(msg);
        floorReleaseInfo.setCallId(call.getCallId());
        floorReleaseInfo.setCallType(call.getCallType());
        return false;
    }
    
    private boolean handleCallVioceInfoIntercept(Message msg) {
        MyLog.i(TAG, "handleCallVioceInfoIntercept");
        PrivateCallSession call = findSessionByCallType(10);
        if (call == null) {
            call = findSessionByCallType(11);
        }
        if (call == null) {
            return true;
        } 
        PcFloorInfo floorInfo = (PcFloorInfo) MsgToObjUtils.covertMessageToObj(msg);
        floorInfo.setCallId(call.getCallId());
        // For floor info type 0 the speaker number is set to the session's call number and the
        // speaker name is cleared.
        if (floorInfo.getFloorInfoType() == 0) {
            floorInfo.setSpeakerNum(call.getCallNumber());
            floorInfo.setSpeakerName("");
        }
        return false;
    }
    
    /**
     * Returns null when the cast fails, after logging the error, and also when the input is null,
     * so callers only need a null check.
     */
    private T3GppPrivateCallSession find3GppPrivateCallSession(PrivateCallSession call) {
        T3GppPrivateCallSession ret = null;
        try {
            ret = (T3GppPrivateCallSession)call;
        } catch (Throwable e) {
            MyLog.e(TAG, "", e);
        }
        return ret;
    }
}

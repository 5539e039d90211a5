/*
 * Adapts the PoC call layer to the SDK SIP stack by translating between CallInfo and SipInfo in
 * both directions. Outgoing requests (call, accept, refer, hangup and similar) build a SipInfo
 * from the caller's CallInfo and hand it to one SipManager. The BaseSipProxy callback overrides
 * convert SipManager events back into CallInfo and forward them to the ISipListener supplied at
 * construction. A single partial wake lock is shared across all of this: it is acquired when an
 * outgoing call gets a callId or an acceptable incoming call arrives, and it is released, only
 * while held, on hangup, refusal, close, cancel, timeout, exception and refused transfer.
 */
package lte.trunk.tapp.poc.agent;

import android.content.Context;
import android.os.PowerManager;
import android.text.TextUtils;

import java.util.List;
import java.util.StringTokenizer;

import lte.trunk.tapp.sdk.common.Utils;
import lte.trunk.tapp.sdk.log.MyLog;
import lte.trunk.tapp.sdk.sip.AnnouncementInfo;
import lte.trunk.tapp.sdk.sip.BaseSipProxy;
import lte.trunk.tapp.sdk.sip.LocationConfigInfo;
import lte.trunk.tapp.sdk.sip.SipInfo;
import lte.trunk.tapp.sdk.sip.SipManager;
import lte.trunk.tapp.sdk.video.CallInfo;

/** 
 * Poc sip proxy class
 *
 */
public class SipProxy extends BaseSipProxy {

    /**
     * Log tag, also used as the wake lock's tag so the lock can be identified in power
     * diagnostics.
     */
    private static final String TAG = "PocSipProxy";

    /**
     * Created once in the constructor and never reassigned, so every request in this class goes
     * through the same SipManager instance.
     */
    private SipManager sipManager = null;

    /**
     * Receives every event forwarded by the callback overrides; it is dereferenced without a null
     * check, so the constructor must be given a non-null listener.
     */
    private ISipListener callback = null;

    /**
     * Shared by all calls handled here; after construction it is only touched through acquire,
     * release and isHeld.
     */
    private PowerManager.WakeLock wakeLock = null;

    /**
     * Holds the same "priority" key that parseCallInfo matches inside the custom header.
     */
    public final String call_priority;
    

    /**
     * Wires this proxy to a new SipManager and creates the wake lock; the context must supply a
     * PowerManager system service or the lock creation throws.
     */
    public SipProxy(Context context, ISipListener callBack) {
        call_priority = "priority";
        // Passes this proxy itself to SipManager together with a fixed tag string.
        sipManager = new SipManager(context, this, "+g.poc.talkburst");
        callback = callBack;

        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // A partial wake lock keeps the CPU running while the screen and keyboard may turn off.
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
    }

	/**
	 * Builds a SipInfo carrying only the call id, remote number, MCPTT session id, KDC settings
	 * and priority, then returns whatever sequence number SipManager.refer reports.
	 */
	public int refer(CallInfo callInfo, int groupCallType) {
	    MyLog.i(TAG, "refer, start a refer,callid = " + Utils.toSafeText(callInfo.callId));


        SipInfo sipInfo = new SipInfo();

        sipInfo.callId = callInfo.callId;
        sipInfo.remoteNum = callInfo.remoteNum;
        sipInfo.mMcpttSessionID=callInfo.mMcpttSessionID;
        // Copies KDC mode, key and request; copyKdcInfo does nothing if either argument is null.
        copyKdcInfo(callInfo, sipInfo);

        // A calling call priority of 1 indicates an emergency call
        if (callInfo.emergency == 1) {
            sipInfo.priority = 1;
        }
        else {
            sipInfo.priority = 0;
        }
        // The returned number is what later refer callbacks report back as the CSeq that becomes
        // referCsq.
        int mReferSqn = sipManager.refer(sipInfo, groupCallType);
        return mReferSqn;
    }
	
	/**
	 * Copies the three KDC values from CallInfo to SipInfo; on a null argument it returns silently
	 * and leaves sipInfo untouched.
	 */
	private void copyKdcInfo(CallInfo callInfo, SipInfo sipInfo) {
	    if(null==callInfo|| null==sipInfo)
	        return;
        sipInfo.setKdcEncryptCall(callInfo.getKdcEncryptCallMode());
        sipInfo.setKdcKeyInfo(callInfo.getKdcEncryptKey());
        sipInfo.setKdcKeyRequst(callInfo.getKdcEncryptRequest());
    }

    /**
     * Same mapping as refer, except that only the KDC request and call mode are copied, not the
     * key info, and the SipManager result is returned as a boolean instead of a sequence number.
     */
    public boolean preConstructGpEsReferMessage(CallInfo callInfo, int groupCallType) {
        MyLog.i(TAG, "preConstructReferMessage, start a refer,callid = " + Utils.toSafeText(callInfo.callId) + ", mConfigSelectGp = " + Utils.toSafeText(callInfo.remoteNum) + ", type = " + groupCallType);

        SipInfo sipInfo = new SipInfo();
        sipInfo.callId = callInfo.callId;
        sipInfo.remoteNum = callInfo.remoteNum;
        sipInfo.mMcpttSessionID = callInfo.mMcpttSessionID;
        sipInfo.setKdcKeyRequst(callInfo.getKdcEncryptRequest());
        sipInfo.setKdcEncryptCall(callInfo.getKdcEncryptCallMode());
        // A calling call priority of 1 indicates an emergency call
        if (callInfo.emergency == 1) {
            sipInfo.priority = 1;
        }
        else {
            sipInfo.priority = 0;
        }
        
        
        return sipManager.preConstructGpEsReferMessage(sipInfo, groupCallType);
    }

	/**
	 * Starts an outgoing call by copying codec, number, type, RTP port, priority, pre-establish
	 * flag, SRTP, KDC and session-timer settings into a SipInfo, and returns the callId that
	 * SipManager assigns, or null if it failed.
	 */
	public String call(CallInfo callInfo) {
	    MyLog.i(TAG, "call, start a new call");

        SipInfo sipInfo = new SipInfo();
        sipInfo.audioCodec = callInfo.audioCodec;
        sipInfo.remoteNum = callInfo.remoteNum;
        // The SIP call type is taken from the CallInfo's videoType field.
        sipInfo.callType = callInfo.videoType;
        sipInfo.localAudioRtpPort = callInfo.localAudioRtpPort;

        // A calling call priority of 1 indicates an emergency call
        if (callInfo.emergency == 1) {
            sipInfo.priority = 1;
        }
        else {
            sipInfo.priority = 0;
        }
        // Also decides below whether the wake lock is acquired with a timeout or held until
        // release.
        sipInfo.isPreEstablishCall = callInfo.isPreEstablishCall;
        
      //security
        sipInfo.isEncryptCall = callInfo.isEncryptCall;
        sipInfo.localCryptoSuite = callInfo.localCryptoSuite;
        sipInfo.localAudioCryptoInfo = callInfo.localAudioCryptoInfo;
        
        copyKdcInfo(callInfo, sipInfo);

        // Session-timer settings are passed through unchanged; onCallAccepted copies the
        // negotiated values back.
        sipInfo.isSupportTimerUpdate = callInfo.isSupportTimerUpdate;
        
        sipInfo.timeOfSessionUpdate = callInfo.timeOfSessionUpdate;
        sipInfo.refresher = callInfo.refresher;
        
       

        // Because no wake lock is taken when this returns null, the failure path leaves the lock
        // state unchanged.
        String callId = sipManager.call(sipInfo);

        if (callId != null) {//acquire the wakeLock before the call actual launch
            if (wakeLock != null) {
                if (sipInfo.isPreEstablishCall) {
                    MyLog.i(TAG, "call is PreEstablishCall,use wakeLock.acquire(2000)");
                    // A timed acquire releases itself after 2000 ms, so a pre-established call
                    // does not keep the CPU awake if no later release happens.
                    wakeLock.acquire(2000L);// timed wake lock for a pre-established call
                }
                else {
                    // Untimed acquire: the lock stays held until one of the release paths (hangup,
                    // refusal, close, timeout, exception) runs.
                    wakeLock.acquire();
                }

                MyLog.i(TAG, "mWakeLock.acquire");
            }
        }
        else {
            MyLog.e(TAG, "call return null");
        }

        return callId;
	}

	/**
	 * Ends the call through SipManager with the fixed code 603 and then drops the wake lock if it
	 * is still held.
	 */
	public void hangup(String callId) {
	    MyLog.i(TAG, "hangup callId:" + Utils.toSafeText(callId));

        sipManager.hangupCall(callId, 603);

        // Android throws when releasing a reference-counted wake lock that is not held, so every
        // release in this class is guarded by isHeld.
        if (wakeLock != null) {
            if (wakeLock.isHeld()) {
                wakeLock.release();
                MyLog.i(TAG, "mWakeLock.release");
            }
        }
    }

	/**
	 * Rejects the call through SipManager.busy and releases the wake lock like hangup.
	 */
	public void refused(String callId) {
	    MyLog.i(TAG, "refused callId:" + Utils.toSafeText(callId));

        sipManager.busy(callId);

        if (wakeLock != null) {
            if (wakeLock.isHeld()) {
                wakeLock.release();
                MyLog.i(TAG, "mWakeLock.release");
            }
        }

    }

    /**
     * Passes the caller's response and warning codes through unchanged, then releases the wake
     * lock if held.
     */
    public void refuseWithWarning(String callId, int reponseCode, int warningCode) {
        MyLog.i(TAG, "refused callId:" + Utils.toSafeText(callId) + " Response: " + reponseCode + " Warning: " + warningCode);

        sipManager.refuseWithWarning(callId, reponseCode, warningCode);

        if (wakeLock != null) {
            if (wakeLock.isHeld()) {
                wakeLock.release();
                MyLog.i(TAG, "mWakeLock.release");
            }
        }
    }

	/**
	 * Answers an incoming call with the negotiated audio, MCPTT, SRTP and KDC parameters; it
	 * returns true only when SipManager.accept returns 1000, and any other code is logged and
	 * reported as false.
	 */
	public boolean accept(CallInfo callInfo) {
	    MyLog.i(TAG, "accept, callId:" + Utils.toSafeText(callInfo.callId) + " sid:" + callInfo.sid);

        SipInfo sipInfo = new SipInfo();
        sipInfo.callId = callInfo.callId;
        // Fixed call type 5, the same value onCallIncoming writes into videoType.
        sipInfo.callType = 5;
        sipInfo.audioCodec = callInfo.audioCodec;
        sipInfo.audioPayLoad = callInfo.audioPayLoad;
        sipInfo.localAudioRtpPort = callInfo.localAudioRtpPort;
        sipInfo.audioModeSet = callInfo.audioModeSet;
        sipInfo.sessionType = callInfo.mMcpttSessionType;
        sipInfo.mMcpttSessionID = callInfo.mMcpttSessionID;

      //secure
        sipInfo.isEncryptCall = callInfo.isEncryptCall;
        sipInfo.localCryptoSuite = callInfo.localCryptoSuite;
        sipInfo.localAudioCryptoInfo = callInfo.localAudioCryptoInfo;
        copyKdcInfo(callInfo, sipInfo);
     
        int rc = sipManager.accept(sipInfo);

        if (rc != 1000) {
            MyLog.e(TAG, "accept return false callId:" + Utils.toSafeText(callInfo.callId));

            return false;
        }

        return true;

    }

	/**
	 * Sends an OPTIONS-style request through pocOption; results come back asynchronously through
	 * onOptionSuccess, onOptionFailure and onOptionTimeout.
	 */
	public void option(SipInfo sipInfo) {
	    MyLog.i(TAG, "option, callId:" + Utils.toSafeText(sipInfo.callId));

	    sipManager.pocOption(sipInfo);
	}
	
    /**
     * Only the remote number and call type are sent; the int result from SipManager is returned
     * unchanged.
     */
    public int handleGroupSelectionChange(CallInfo callInfo) {
        MyLog.i(TAG, "handleGroupSelectionChange");

        SipInfo sipInfo = new SipInfo();

        sipInfo.remoteNum = callInfo.remoteNum;
        sipInfo.callType = callInfo.videoType;
        return sipManager.handleGroupSelectionChange(sipInfo);
    }

    /**
     * Thin pass-throughs to SipManager with no added logic or state.
     */
    public int registerServer(String serverType) {
        return sipManager.registerServer(serverType);
    }

    public int unregisterServer(String serverType) {
        return sipManager.unregisterServer(serverType);
    }

    public boolean isSipServiceAvailable() {
        return sipManager.isAvailable();
    }

    public boolean isRegisted() {
        return sipManager.isRegisted();
    }
    
    public boolean isPocRegisted() {
        return sipManager.isPocRegisted();
    }
    
    public boolean isNat() {
    	return sipManager.isNat();
    }

    /**
     * Reports the close to the listener with code 1000 before releasing the wake lock; it always
     * returns true.
     */
    @Override
    public boolean onCallClosing(String callId) {
        MyLog.i(TAG, "onCallClosing callId:" + Utils.toSafeText(callId));

        callback.onCallClose(callId, 1000);
        
        if (wakeLock != null) {
            if (wakeLock.isHeld()) {
                wakeLock.release();
                MyLog.i(TAG, "mWakeLock.release");
            }
        }

        return true;
    }

    /**
     * Same handling as onCallClosing, including the "onCallClosing" log text.
     */
    @Override
    public boolean onCallClosed(String callId) {
        MyLog.i(TAG, "onCallClosing callId:" + Utils.toSafeText(callId));

        callback.onCallClose(callId, 1000);

        if (wakeLock != null) {
            if (wakeLock.isHeld()) {
                wakeLock.release();
                MyLog.i(TAG, "mWakeLock.release");
            }
        }

        return true;
    }

    /**
     * A cancel is reported to the listener as a normal close with code 1000, and the wake lock is
     * released.
     */
    @Override
    public boolean onCallCanceling(String callId) {
        MyLog.i(TAG, "onCallCanceling callId:" + Utils.toSafeText(callId));

        callback.onCallClose(callId, 1000);

        if (wakeLock != null) {
            if (wakeLock.isHeld()) {
                wakeLock.release();
                MyLog.i(TAG, "mWakeLock.release");
            }
        }

        return true;
    }

    /**
     * Uses the listener's dedicated timeout callback rather than onCallClose, then releases the
     * wake lock.
     */
    @Override
    public boolean onCallTimeOut(String callId) {
        MyLog.i(TAG, "onCallTimeout callId:" + Utils.toSafeText(callId));

        callback.onCallTimeout(callId);

        if (wakeLock != null) {
            if (wakeLock.isHeld()) {
                wakeLock.release();
                MyLog.i(TAG, "mWakeLock.release");
            }
        }

        return true;
    }

    /**
     * Forwards confirmation only; it does not touch the wake lock, which stays held from call or
     * onCallIncoming.
     */
    @Override
    public boolean onCallConfirmed(String callId) {
        MyLog.i(TAG, "onCallConfirmed callId:" + Utils.toSafeText(callId));

        callback.onCallConfirmed(callId);

        return true;
    }

    /**
     * Converts an incoming SIP call into a CallInfo and offers it to the listener. It returns
     * false on a null SipInfo, a missing codec or a non-positive RTP port, or when the listener
     * declines the call. A declined call is hung up and the wake lock acquired here is released.
     */
    @Override
    public boolean onCallIncoming(SipInfo sipInfo) {

        if (null == sipInfo) {
            MyLog.e(TAG, "onCallIncoming sdpInfo is null");
            return false;
        }

        MyLog.i(TAG, "onCallIncoming:" + sipInfo.toString());

        // The priority source differs by branch: a non-null custom header is parsed by
        // parseCallInfo, otherwise the SIP resource priority is used.
        CallInfo callInfo = null;
        
        if (sipInfo.customHead != null) {
            // custom head
            callInfo = parseCallInfo(sipInfo.customHead);

            if (callInfo == null) {
                MyLog.e(TAG, "onCallIncoming getCallInfo fail");
                return false;
            }

        }
        else {
            // Without a custom header, the CallInfo starts empty except for priority.
            callInfo = new CallInfo();
            // resourcePriority
            callInfo.priority = sipInfo.getResourcePriority();
        }

        // Every incoming call here is marked with type 5, matching the call type accept sends.
        callInfo.videoType = 5;

        // A usable media description needs both a codec and a positive RTP port; otherwise the
        // call is rejected without acquiring the wake lock.
        if (null != sipInfo.audioCodec && sipInfo.remoteAudioRtpPort > 0) {
            callInfo.remoteAudioRtpPort = sipInfo.remoteAudioRtpPort;

            // RTCP is assumed to use the port right after RTP, for example remote RTP 40000 gives
            // RTCP 40001.
            callInfo.remoteAudioRtcpPort = sipInfo.remoteAudioRtpPort + 1;

            callInfo.audioCodec = sipInfo.audioCodec;

            callInfo.audioPayLoad = sipInfo.audioPayLoad;
            callInfo.audioSampleRate = sipInfo.audioSampleRate;
            callInfo.audioModeSet = sipInfo.audioModeSet;
            // A calling call priority of 1 indicates an emergency call
            if (sipInfo.priority == 1) {
                callInfo.emergency = 1;
            }
            else {
                callInfo.emergency = 0;
            }
            callInfo.callId = sipInfo.callId;
            callInfo.remoteNum = sipInfo.remoteNum;
            callInfo.remoteIp = sipInfo.remoteIp;
            
            callInfo.audioBdcp = sipInfo.audioBdcp;
            callInfo.sessionType = sipInfo.sessionType;
            callInfo.mMcpttSessionType = sipInfo.mMcpttSessionType;
            callInfo.mMcpttSessionID = sipInfo.mMcpttSessionID;
        
          //poc security
            callInfo.isEncryptCall = sipInfo.isEncryptCall;
            callInfo.remoteCryptoSuite = sipInfo.remoteCryptoSuite;
            callInfo.remoteAudioCryptoInfo = sipInfo.remoteAudioCryptoInfo;
            
            callInfo.setKdcEncryptCallMode(sipInfo.isKdcEncryptCall());
            callInfo.setKdcEncryptKey(sipInfo.getKdcKeyInfo());
            callInfo.setKdcEncryptRequest(sipInfo.getKdcKeyRequst());
            
            // The lock is acquired before the listener is called so the device stays awake while
            // the call is being offered.
            if (wakeLock != null) {
                wakeLock.acquire();//Guarantee CPU does not go to sleep
                MyLog.i(TAG, "mWakeLock.acquire");
            }

            /* invoke api interface */
            if (!callback.onCallIncoming(callInfo)) {
                MyLog.i(TAG, "mCallback.onCallIncoming return false, hangup callid=" + Utils.toSafeText(callInfo.callId));
                // hangup already releases the lock once if it is held.
                hangup(callInfo.callId);
                // This second check releases again only if the lock is still held, for example
                // when it was acquired more than once.
                if (wakeLock != null) {
                    if (wakeLock.isHeld()) {
                        wakeLock.release();
                        MyLog.i(TAG, "mWakeLock.release");
                    }
                }
                return false;
            }

            return true;
        }
        else {
            MyLog.e(TAG, "onCallIncoming audioCodec or remoteRtpPort error!");
            return false;
        }
    }

    /**
     * Maps the SIP rejection status to a listener reason code. Codes 1031 are handed over with the
     * full SipInfo, and all others with the callId and the mapped code. The wake lock is then
     * released.
     */
    @Override
    public boolean onCallRefused(SipInfo sipInfo) {
        MyLog.i(TAG, "onCallRefused callId:" + Utils.toSafeText(sipInfo.callId) + ", reason:" + sipInfo.reason);
        // Any status not listed below keeps this default, for example 486 is reported as 1017.
        int reason = 1017;
        // Worked mappings: 403 gives 1022, 404 gives 1023, 480 gives 1024, 503 gives 1025, 411
        // gives 1032, 383 gives 1031, and 400, 410, 488 and 493 all give 1000.
        switch (sipInfo.reason) {
            case 403:
                reason = 1022;
                break;
            case 503: {
                reason = 1025;
            }
                break;
            case 400: {
                reason = 1000;
            }
                break;
            case 488: {
                reason = 1000;
            }
                break;
            case 404: {
                reason = 1023;
            }
                break;
            case 480: {
                reason = 1024;
            }
                break;
            case 410: {
                reason = 1000;
            }
                break;
            case 411: {
                reason = 1032;
                break;
            }
            case 493:
                reason = 1000;
                break;
            case 383:
                reason = 1031;
                break;
            default:
                break;
        }
        // Only status 383 leads here, so the listener gets the whole SipInfo in that case.
        if(reason == 1031) {
            callback.onCallClose(sipInfo);
        }
        else {
            callback.onCallClose(sipInfo.callId, reason);
        }
        

        if (wakeLock != null) {
            if (wakeLock.isHeld()) // Does guarantee this thread holding wakeLock lock for releasing
            {
                wakeLock.release();
                MyLog.i(TAG, "mWakeLock.release");
            }
        }
        return true;
    }

    /**
     * Builds the answered-call CallInfo from the peer's SDP, MCPTT, SRTP, KDC and session-timer
     * values and passes it to the listener; it returns false without notifying anyone when the
     * codec is null or the RTP port is not positive.
     */
    @Override
    public boolean onCallAccepted(SipInfo sipInfo) {

        MyLog.i(TAG, "onCallAccepted:" + sipInfo.toString());
        CallInfo callInfo = new CallInfo();
        if (null != sipInfo.audioCodec && sipInfo.remoteAudioRtpPort > 0) {
            callInfo.remoteAudioRtpPort = sipInfo.remoteAudioRtpPort;

            // Same RTP+1 rule as onCallIncoming, for example 30000 gives 30001.
            callInfo.remoteAudioRtcpPort = sipInfo.remoteAudioRtpPort + 1;

            callInfo.audioCodec = sipInfo.audioCodec;

            callInfo.audioPayLoad = sipInfo.audioPayLoad;
            callInfo.audioSampleRate = sipInfo.audioSampleRate;
            callInfo.audioModeSet = sipInfo.audioModeSet;

            callInfo.callId = sipInfo.callId;
            callInfo.remoteNum = sipInfo.remoteNum;
            callInfo.remoteIp = sipInfo.remoteIp;
            callInfo.audioBdcp = sipInfo.audioBdcp;
            callInfo.broadcast_ind = sipInfo.broadcast_ind;
            // Two priority notions are kept apart: priority comes from the resource priority,
            // while emergency is 1 only when the SIP priority equals 1.
            callInfo.priority = sipInfo.getResourcePriority();
            MyLog.i(TAG, " onCallAccepted ---- callInfo.broadcast_ind = " + callInfo.broadcast_ind + "; callInfo.priority = " + callInfo.priority);
            if (sipInfo.priority == 1) {
                callInfo.emergency = 1;
            }
            else {
                callInfo.emergency = 0;
            }

            callInfo.mMcpttSessionType = sipInfo.mMcpttSessionType;
            callInfo.mMcpttSessionID = sipInfo.mMcpttSessionID;
            
          //poc secure
            callInfo.isEncryptCall = sipInfo.isEncryptCall;
            callInfo.remoteCryptoSuite = sipInfo.remoteCryptoSuite;
            callInfo.remoteAudioCryptoInfo = sipInfo.remoteAudioCryptoInfo;
            
            callInfo.setKdcEncryptCallMode(sipInfo.isKdcEncryptCall());
            callInfo.setKdcEncryptKey(sipInfo.getKdcKeyInfo());
            callInfo.setKdcEncryptRequest(sipInfo.getKdcKeyRequst());

            //timer ext 
            callInfo.isSupportTimerUpdate = sipInfo.isSupportTimerUpdate;
            callInfo.timeOfSessionUpdate = sipInfo.timeOfSessionUpdate;
            callInfo.refresher = sipInfo.refresher;

            callback.onCallAccepted(callInfo);
            return true;
        }
        else {
            MyLog.e(TAG, "onCallAccepted audioCodec or remoteRtpPort error!");
            return false;
        }
    }

    /**
     * An exception is reported as a close with code 1016, and the wake lock is released.
     */
    @Override
    public boolean onCallException(String callId) {
        MyLog.i(TAG, "onCallException callId:" + Utils.toSafeText(callId));

        callback.onCallClose(callId, 1016);

        if (wakeLock != null) {
            if (wakeLock.isHeld()) {
                wakeLock.release();
                MyLog.i(TAG, "mWakeLock.release");
            }
        }

        return true;
    }

    /**
     * Reports a successful refer. The SIP CSeq becomes referCsq, the same field
     * onCallTransferRefused and onDlgReferTimeout pass on. Only the session, grab, priority and
     * KDC mode and key are copied.
     */
    @Override
    public boolean onCallTransferAccepted(SipInfo sipInfo) {
        MyLog.i(TAG, "onCallTransferAccepted");

        CallInfo callInfo = new CallInfo();
        callInfo.referCsq = sipInfo.cseq;
        callInfo.hasGrabSuccess = sipInfo.getHasGrabSuccess();
        callInfo.priority = sipInfo.getResourcePriority();

        callInfo.mMcpttSessionType = sipInfo.mMcpttSessionType;
        callInfo.mMcpttSessionID = sipInfo.mMcpttSessionID;
        
        callInfo.setKdcEncryptCallMode(sipInfo.isKdcEncryptCall());
        callInfo.setKdcEncryptKey(sipInfo.getKdcKeyInfo());
        
        callback.onCallTransferAccepted(callInfo);

        return true;
    }

        /**
         * Sends a session update with fixed call type 7, carrying the session-timer values
         * including the minimum interval; it returns the caller's own callId and not a result from
         * SipManager.
         */
        public String sendPresCallUpdateRequest(CallInfo callInfo) {
            MyLog.i(TAG, "sendPocCallUpdateMsg ,callid = " + Utils.toSafeText(callInfo.callId));
            SipInfo sipInfo = new SipInfo();
            sipInfo.callId = callInfo.callId;
            sipInfo.remoteNum = callInfo.remoteNum;
            
            sipInfo.callType = 7;
            sipInfo.mMcpttSessionID = callInfo.mMcpttSessionID;
            
            // A calling call priority of 1 indicates an emergency call
            if (callInfo.emergency == 1) {
                sipInfo.priority = 1;
            }
            else {
                sipInfo.priority = 0;
            }
            // timer ext
            sipInfo.isSupportTimerUpdate = callInfo.isSupportTimerUpdate;
            sipInfo.timeOfSessionUpdate = callInfo.timeOfSessionUpdate;
            sipInfo.minTimeOfSessionUpdate = callInfo.minTimeOfSessionUpdate;
            sipInfo.refresher = callInfo.refresher;
            
            sipManager.sendPresCallUpdateRequest(sipInfo);
            return callInfo.callId;
        }

    /**
     * When the peer supports the timer update, the negotiated timer values are passed on;
     * otherwise only the reason is filled in and the timer fields stay at CallInfo defaults.
     */
    @Override
    public void onCallUpdateRequestAck(SipInfo sipInfo) {
        MyLog.i(TAG, "onCallUpdateRequestAck:" + sipInfo.toString());
        CallInfo callInfo = new CallInfo();
        callInfo.callId = sipInfo.callId;

        callInfo.isSupportTimerUpdate = sipInfo.isSupportTimerUpdate;
        if (callInfo.isSupportTimerUpdate) {
            callInfo.timeOfSessionUpdate = sipInfo.timeOfSessionUpdate;
            callInfo.minTimeOfSessionUpdate = sipInfo.minTimeOfSessionUpdate;
            callInfo.refresher = sipInfo.refresher;
        } else {
            callInfo.reason = sipInfo.reason;
        }

        callback.onCallUpdateRequestAck(callInfo);

    }
    
    /**
     * Maps a refused refer the same way as onCallRefused, with the same default of 1017. 410 and
     * 411 are not listed here, so they fall to 1017. Status 383 passes the whole SipInfo, and
     * every other status passes the mapped reason with the CSeq.
     */
    @Override
    public boolean onCallTransferRefused(SipInfo sipInfo) {
        MyLog.i(TAG, "onCallTransferAccepted reason:" + sipInfo.reason);

        int reason = 1017;
        int referCsq = sipInfo.cseq;
        switch (sipInfo.reason) {
            case 403:
                reason = 1022;
                break;
            case 503: {
                reason = 1025;
            }
                break;
            case 400: {
                reason = 1000;
            }
                break;
            case 488: {
                reason = 1000;
            }
                break;
            case 404: {
                reason = 1023;
            }
                break;
            case 480: {
                reason = 1024;
            }
                break;
            case 493:
                reason = 1000;
                break;
            case 383:
                reason = 1031;
                break;
            default:
                break;
        }
        if(reason == 1031) {
            callback.onCallTransferRefused(sipInfo);
        }
        else {
            callback.onCallTransferRefused(reason, referCsq);
        }
        

        if (wakeLock != null) {
            if (wakeLock.isHeld()) // Does guarantee this thread holding wakeLock lock for releasing
            {
                wakeLock.release();
                MyLog.i(TAG, "mWakeLock.release");
            }
        }
        return true;
    }

    /**
     * Pure pass-through of the announcement object to the listener.
     */
    @Override
    public boolean onMessageAnnouncementInfo(
            AnnouncementInfo announcementInfo) {
        MyLog.i(TAG, "onMessageAnnouncementInfo");
        callback.onMessageAnnouncementInfo(announcementInfo);
        return true;
    }
    
    /**
     * Only the CSeq is forwarded, so the listener identifies the timed-out refer by that number.
     */
    @Override
    public boolean onDlgReferTimeout(SipInfo sipInfo) {
        MyLog.i(TAG, "onDlgReferTimeout");
        int referCsq = sipInfo.cseq;
        callback.onDlgReferTimeout(referCsq);
        return true;
    }

    /**
     * Reads a priority value out of a semicolon-separated custom header. An empty or null header
     * returns a CallInfo with its default priority. A non-empty header without a priority entry
     * yields priority 1. Example: "<priority=3>;x:y" splits into "<priority=3>" and "x:y",
     * brackets are stripped to "priority=3", and the tokenizer gives "priority" and "3", so
     * priority becomes 3.
     */
    private CallInfo parseCallInfo(String customHeader) {
        CallInfo pocCallInfo = new CallInfo();

        // Returning here skips the default of 1 below, so empty and non-empty headers can end with
        // different priorities.
        if (TextUtils.isEmpty(customHeader)) {
            return pocCallInfo;
        }

        // priority
        int priority = 1;

        // resourcePriority
        String[] custom = customHeader.split(";");
        // U loop
        for (int i = 0; i < custom.length; i++) {
            // Each entry is processed independently; if "priority" appears more than once, the
            // last one wins.
            String name = custom[i];

            // Only one leading '<' and one trailing '>' are removed per entry.
            if (name.startsWith("<")) {
                name = name.substring(1);
            }

            if (name.endsWith(">")) {
                name = name.substring(0, name.length() - 1);
            }
            // separator ":="
            StringTokenizer nameValue = new StringTokenizer(name, ":=");
            // StringTokenizer treats ':' and '=' each as a delimiter and skips runs of them, so
            // "priority:=5" and "priority=5" both give "priority" and "5"; a third token, if any,
            // is ignored.
            String valueName = null;
            String value = null;

            if (nameValue.hasMoreTokens()) {
                valueName = nameValue.nextToken();
            }

            if (nameValue.hasMoreTokens()) {
                value = nameValue.nextToken();
            }

            // The key match is case-sensitive and the name is not trimmed, so " priority=2" after
            // a space does not match.
            if ("priority".equals(valueName)) {
                // A "priority" entry with no value or a non-numeric value makes parseInt throw
                // NumberFormatException, which propagates out through onCallIncoming.
                priority = Integer.parseInt(value);
            }

        }

        pocCallInfo.priority = priority;

        return pocCallInfo;
    }

        /**
         * Location reporting is delegated entirely to SipManager; timeouts return through
         * sfnReportLocationTimeout.
         */
        public boolean sfnReportLocation(List<String> mSaidLists,String mWltName,LocationConfigInfo locationConfiginfo){
        	MyLog.i(TAG, "report location information");
        	return sipManager.sfnReportLocation(mSaidLists, mWltName,locationConfiginfo);
        }
        /**
         * This and the listening-status callbacks below each wrap only the callId into a fresh
         * CallInfo before forwarding.
         */
        @Override
        public void sfnReportLocationTimeout(SipInfo sipInfo) {
            MyLog.i(TAG, "report location information timeout");
            CallInfo callinfo = new CallInfo();
            callinfo.callId = sipInfo.callId;
            callback.sfnReportLocationTimeout(callinfo);
        }
        @Override
    	public void onSfnListeningStatusTimeout(SipInfo sipInfo) {
    		MyLog.i(TAG, "report listening status information timeout");
            CallInfo callinfo = new CallInfo();
            callinfo.callId = sipInfo.callId;
            callback.onSfnListeningStatusTimeout(callinfo);
    	}
        @Override
    	public void onSfnListeningStatusSuccess(SipInfo sipInfo) {
    		MyLog.i(TAG, "report listening status information success");
    		CallInfo callinfo = new CallInfo();
    		callinfo.callId = sipInfo.callId;
            callback.onSfnListeningStatusSuccess(callinfo);
    	}
        @Override
    	public void onSfnListeningStatusFailure(SipInfo sipInfo) {
    		MyLog.i(TAG, "report listening status information failure");
    		CallInfo callinfo = new CallInfo();
    		callinfo.callId = sipInfo.callId;
            callback.onSfnListeningStatusFailure(callinfo);
    	}
        @Override
    	public void onSfnListeningStatusOngoing(SipInfo sipInfo) {
    		MyLog.i(TAG, "report listening status information ongoing");
    		CallInfo callinfo = new CallInfo();
    		callinfo.callId = sipInfo.callId;
    		callback.onSfnListeningStatusOngoing(callinfo);
    	}
        @Override
    	public void onSfnListeningStatusMsgControl(SipInfo sipInfo) {
    		MyLog.i(TAG, "report listening status need to control retry");
    		CallInfo callinfo = new CallInfo();
    		callinfo.callId = sipInfo.callId;
    		callback.onSfnListeningStatusMsgControl(callinfo);
    	}
        /**
         * Fire-and-forget: nothing is logged or returned, and outcomes arrive through the
         * onSfnListeningStatus callbacks.
         */
        public void sfnReportListeningStatus(boolean isListening,String domId,boolean isApplicationwltChanged,List<String> maplicationTmgiList){
        	sipManager.sfnReportListeningStatus(isListening, domId, isApplicationwltChanged, maplicationTmgiList);
        }
        /**
         * Only the callId is forwarded to the listener.
         */
        @Override
    	public void onSfnGroupSelectSuccess(SipInfo sipInfo) {
    		MyLog.i(TAG, "sfn group select success");
    		CallInfo callinfo = new CallInfo();
    		callinfo.callId = sipInfo.callId;
    		callback.onSfnGroupSelectSuccess(callinfo);
    	}
        /**
         * The SipManager result is returned unchanged.
         */
        public boolean pocCheckSession(String mEmergencyCallId) {
            MyLog.i(TAG, "poc Check Session");
            return sipManager.pocCheckSession(mEmergencyCallId);
        }
        /**
         * Forwards the INFO response body along with its callId and always reports true.
         */
        @Override
        public boolean onCallResponseForInfo(SipInfo sipInfo) {
            MyLog.i(TAG, "onCallResponseForInfo:" + sipInfo.toString());
            CallInfo callInfo = new CallInfo();

            callInfo.callId = sipInfo.callId;
            callInfo.responseforinfo = sipInfo.responseforinfo;
            callback.onCallResponseForInfo(callInfo);
    

            return true;
        }

        /**
         * Pure pass-through of the location configuration to the listener.
         */
        @Override
        public void onMessageLocationConfig(
        	LocationConfigInfo locationConfigInfo) {
                MyLog.i(TAG, "onMessageLocationConfig");
                callback.onMessageLocationConfig(locationConfigInfo);
        }
	    /**
	     * The availability value goes to SipManager unchanged, and its string result is returned.
	     */
	    public String encryptOption(int availabe){
        	MyLog.i(TAG,"encryptOption available=" + availabe);
        	return sipManager.encryptOption(availabe);
		}
	/**
	 * The failure and timeout callbacks return false only for a null SipInfo; otherwise the
	 * SipInfo itself, not a CallInfo, reaches the listener.
	 */
	@Override
	public boolean onOptionFailure(SipInfo sipInfo) {
	    if(sipInfo == null)
	    {
	        MyLog.e(TAG, "onOptionFailure sipInfo is null, return");
	        return false;
	    }
		callback.onOptionFailure(sipInfo);
		return true;
	}
	@Override
	public boolean onOptionTimeout(SipInfo sipInfo){
	    if(sipInfo == null)
	    {
	        MyLog.e(TAG, "onOptionTimeout sipInfo is null, return");
	        return false;
	    }
		callback.onOptionTimeout(sipInfo);
		return true;
	}
	/**
	 * Void counterpart of the option callbacks: a null SipInfo is logged and ignored.
	 */
	@Override
	public void onOptionSuccess(SipInfo sipInfo){
        if(sipInfo == null)
        {
            MyLog.i(TAG, "onOptionTimeout sipInfo is null, return");
            return ;
        }
		callback.onOptionSuccess(sipInfo);
	}

}

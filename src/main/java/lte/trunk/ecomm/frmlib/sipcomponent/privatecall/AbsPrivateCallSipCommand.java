/*
 * Turns SIP call callbacks and floor-control callbacks for private calls into notifications on the
 * registrant lists of a shared T3GppSipCommand. Each on* callback drops its event when
 * T3GppSelectUtils.isNew3GppPhone() is false; otherwise most of them post a Message with a
 * SipCallEvent or TbcpEvent code to sendHandler, whose switch calls one private handler on the SIP
 * send thread. Handlers map the SIP string call id to an int id through CallIdAdapter. They drop
 * that mapping when a call ends and cancel or restart the per-call Timer in mTimerMap. Subclasses
 * supply the outgoing operations such as dial and hangup.
 */
package lte.trunk.ecomm.frmlib.sipcomponent.privatecall;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import lte.trunk.ecomm.common.utils.LooperUtils;
import lte.trunk.ecomm.common.utils.T3GppSelectUtils;
import lte.trunk.ecomm.common.utils.registrantlist.AsyncResult;
import lte.trunk.ecomm.frmlib.commandinterface.bean.AudioDescription;
import lte.trunk.ecomm.frmlib.commandinterface.bean.CallAttribute;
import lte.trunk.ecomm.frmlib.commandinterface.bean.PcFloorGrantInfo;
import lte.trunk.ecomm.frmlib.commandinterface.bean.PcFloorInfo;
import lte.trunk.ecomm.frmlib.commandinterface.bean.PcFloorReleaseInfo;
import lte.trunk.ecomm.frmlib.commandinterface.bean.PrivateCallBreakIndInfo;
import lte.trunk.ecomm.frmlib.commandinterface.bean.PrivateCallConnectedInfo;
import lte.trunk.ecomm.frmlib.commandinterface.bean.PrivateCallProcessInfo;
import lte.trunk.ecomm.frmlib.commandinterface.bean.PrivateCallReleaseInfo;
import lte.trunk.ecomm.frmlib.commandinterface.bean.VideoDescription;
import lte.trunk.ecomm.frmlib.commandinterface.container.Container;
import lte.trunk.ecomm.frmlib.sipcomponent.bean.CallTimeOutInfo;
import lte.trunk.ecomm.frmlib.sipcomponent.impl.T3GppSipCommand;
import lte.trunk.ecomm.frmlib.sipcomponent.utils.AllocateIncomingCallID;
import lte.trunk.ecomm.frmlib.sipcomponent.utils.CallIdAdapter;
import lte.trunk.ecomm.frmlib.sipcomponent.utils.SipInfoConvert;
import lte.trunk.ecomm.media.api.IProxyMediaEngine;
import lte.trunk.tapp.sdk.log.MyLog;
import lte.trunk.tapp.sdk.sip.BaseSipProxy;
import lte.trunk.tapp.sdk.sip.SipInfo;
import lte.trunk.tapp.sdk.sip.SipManager;

public abstract class AbsPrivateCallSipCommand extends BaseSipProxy {
    /**
     * Message.what codes for SIP call events posted to sendHandler; they run from 200 to 216, so
     * they cannot collide with the TbcpEvent codes 100 to 106 that pass through the same switch.
     */
    public static class SipCallEvent {
        public static final int EVENT_CALL_INCOMING = 200;

        public static final int EVENT_CALL_CANCELING = 201;

        public static final int EVENT_CALL_ACCEPTED = 202;

        public static final int EVENT_CALL_CLOSED = 203;

        public static final int EVENT_CALL_CLOSING = 204;

        public static final int EVENT_CALL_CLOSING_WITH_REASON = 205;

        public static final int EVENT_CALL_CONFIRMED = 206;

        public static final int EVENT_CALL_RRA_CHANGED_INDICATION = 207;

        public static final int EVENT_CALL_REFUSED = 208;

        public static final int EVENT_CALL_REMOTE_NUMBER_CHANGED = 209;

        public static final int EVENT_CALL_RESPONSE_FOR_INFO = 210;

        public static final int EVENT_CALL_RINGING = 211;

        public static final int EVENT_CALL_TIMEOUT = 212;

        public static final int EVENT_CALL_EXCEPTION = 213;

        public static final int EVENT_CALL_MODIFYING = 214;

        public static final int EVENT_CALL_REINVITE_ACCEPTED = 215;

        public static final int EVENT_CALL_UPDATE_REQUEST_ACK = 216;
    }

    /**
     * Message.what codes for floor-control events raised by mControlListener. RELEASE and REVOKE
     * both end in handleCallFloorRelease, and REQUEST is posted but the switch does nothing with
     * it.
     */
    public static class TbcpEvent {
        public static final int EVENT_RECEIVE_TBCP_REQUEST = 100;

        public static final int EVENT_RECEIVE_TBCP_GRANTED = 101;

        public static final int EVENT_RECEIVE_TBCP_TAKEN = 102;

        public static final int EVENT_RECEIVE_TBCP_IDLE = 103;

        public static final int EVENT_RECEIVE_TBCP_DENY = 104;

        public static final int EVENT_RECEIVE_TBCP_RELEASE = 105;

        public static final int EVENT_RECEIVE_TBCP_REVOKE = 106;
    }

    private static final String TAG = "AbsPrivateCallSipCommand";

    /**
     * Every notification this class produces goes out through one of this object's registrant
     * lists.
     */
    protected T3GppSipCommand t3GppSipCommand;

    /**
     * Maps SIP string call ids to the int call ids used elsewhere; handleCallInComing adds entries
     * and each terminal handler removes the entry for its call.
     */
    protected CallIdAdapter callIdAdapter;

    protected Context context;

    /**
     * Built in the constructor with this object as an argument; onSetAbility forwards to it
     * directly.
     */
    protected SipManager sipManager;

    /**
     * Floor-control processor whose events reach this class through mControlListener, registered
     * in the constructor.
     */
    protected PrivateCallThreadProcTbcp privateCallThreadProcTbcp = null;

    /**
     * Delays in milliseconds for startTimer: 65 * 1000 is 65 seconds and is armed after ringing,
     * while TIME_CALL_INCOMING, 10 seconds, is armed when an incoming call arrives.
     */
    public static final int TIME_RINGING = 65 * 1000;

    public static final int TIME_CALL_INCOMING = 10 * 1000;

    public static final int TIME_CALL_CONFIRM = 15 * 1000;

    public static final int TIME_START_CALL = 40 * 1000;

    /**
     * Holds at most one pending Timer per int call id. startTimer replaces any entry for the same
     * id and stopTimer removes and cancels it; a timer that has already fired stays here until one
     * of those two is called for its id.
     */
    private Map<Integer, Timer> mTimerMap = new HashMap<Integer, Timer>();

    /**
     * The outgoing side of a call is left to subclasses; each of these returns an int and several
     * take a Message, while incoming events are handled in this class.
     */
    public abstract int accept(int callHandle, String confferenceNumber, int audiocontrol,
            int videocontrol, CallAttribute locations, AudioDescription audiobdcp,
            VideoDescription videobdcp, Container facility, Message msg);

    public abstract int alerting(int callHandle, AudioDescription audiobdcp,
            VideoDescription videobdcp, Message msg);

    public abstract int dial(String calledNumber, int audiocontrol, int videocontrol,
            int privcall, CallAttribute locations, AudioDescription audiobdcp,
            VideoDescription videobdcp, String conferenceNumber, Container facility, Message msg);

    public abstract int requestUpGradeToEmergency(int callHandle);

    public abstract int hangup(int callHandle, int reason, Message msg);

    public abstract int refuse(int callHandle, int reason, Message msg);

    public abstract int setMediaTBCP(IProxyMediaEngine mediaProxy, long maxMediaTime);

    public abstract int floorRequest(String sid, int prio);

    public abstract int floorRelease(String sid);

    public abstract int rraAbilityRequest(int callHandle, String abilityRequest);

    /**
     * @param context Context
     * @param t3GppSipCommand T3GppSipCommand
     * @param callIdAdapter CallIdAdapter
     */
    public AbsPrivateCallSipCommand(Context context, T3GppSipCommand t3GppSipCommand, CallIdAdapter callIdAdapter) {
        // Instance field initializers run before this body, so sendHandler and mControlListener
        // already exist when the listener is registered two lines below, and any floor event
        // raised from then on can be posted.
        this.context = context;
        this.t3GppSipCommand = t3GppSipCommand;
        this.callIdAdapter = callIdAdapter;
        this.sipManager = new SipManager(context, this, "+g.altania.video");
        privateCallThreadProcTbcp = new PrivateCallThreadProcTbcp();
        privateCallThreadProcTbcp.registFloorControlListener(mControlListener);
    }

    @Override
    public boolean onCallIncoming(SipInfo sipInfo) {
        // Each SIP callback follows this pattern: when isNew3GppPhone() is false the event is
        // dropped, otherwise the payload is posted to sendHandler so the real work runs on the SIP
        // send thread, and false is returned either way.
        MyLog.i(TAG, "onCallIncoming(): customhead = " + sipInfo.customHead);
        if (!T3GppSelectUtils.isNew3GppPhone()) {
            MyLog.i(TAG, "onCallIncoming() old 3Gpp Phone!");
            return false;
        }
        // The SipInfo itself is the message object; handleCallInComing checks it for null and for
        // an empty callId.
        sendHandler.obtainMessage(SipCallEvent.EVENT_CALL_INCOMING, sipInfo).sendToTarget();
        return false;
    }

    @Override
    public boolean onCallCanceling(String callID) {
        MyLog.i(TAG, "onCallCanceling()");
        if (!T3GppSelectUtils.isNew3GppPhone()) {
            MyLog.i(TAG, "onCallCanceling() old 3Gpp Phone!");
            return false;
        }
        sendHandler.obtainMessage(SipCallEvent.EVENT_CALL_CANCELING, callID).sendToTarget();
        return false;
    }

    @Override
    public boolean onCallAccepted(SipInfo sipInfo) {
        MyLog.i(TAG, "onCallAccepted(): customhead = " + sipInfo.customHead + " fmt = "
                + sipInfo.fmt);
        if (!T3GppSelectUtils.isNew3GppPhone()) {
            MyLog.i(TAG, "onCallAccepted() old 3Gpp Phone!");
            return false;
        }
        sendHandler.obtainMessage(SipCallEvent.EVENT_CALL_ACCEPTED, sipInfo).sendToTarget();
        return false;
    }

    @Override
    public boolean onCallClosed(String callId) {
        MyLog.i(TAG, "onCallClosed()");
        if (!T3GppSelectUtils.isNew3GppPhone()) {
            MyLog.i(TAG, "onCallClosed() old 3Gpp Phone!");
            return false;
        }
        sendHandler.obtainMessage(SipCallEvent.EVENT_CALL_CLOSED, callId).sendToTarget();
        return false;
    }

    @Override
    public boolean onCallClosing(String callId) {
        MyLog.i(TAG, "onCallClosing()");
        if (!T3GppSelectUtils.isNew3GppPhone()) {
            MyLog.i(TAG, "onCallClosing() old 3Gpp Phone!");
            return false;
        }
        sendHandler.obtainMessage(SipCallEvent.EVENT_CALL_CLOSING, callId).sendToTarget();
        return false;
    }

    @Override
    public boolean onCallException(String callId) {
        MyLog.i(TAG, "onCallException()");
        if (!T3GppSelectUtils.isNew3GppPhone()) {
            MyLog.i(TAG, "onCallException() old 3Gpp Phone!");
            return false;
        }
        sendHandler.obtainMessage(SipCallEvent.EVENT_CALL_EXCEPTION, callId).sendToTarget();
        return false;
    }

    @Override
    public boolean onCallClosingWithReason(String callId, String reason) {
        MyLog.i(TAG, "onCallClosingWithReason(): callId = *** reason = " + reason);
        if (!T3GppSelectUtils.isNew3GppPhone()) {
            MyLog.i(TAG, "onCallClosingWithReason() old 3Gpp Phone!");
            return false;
        }
        // Call id and reason are packed into one String array because a Message carries a single
        // obj.
        String[] obj = { callId, reason };
        sendHandler
                .obtainMessage(SipCallEvent.EVENT_CALL_CLOSING_WITH_REASON, obj)
                .sendToTarget();
        return false;
    }

    @Override
    public boolean onCallConfirmed(String callId) {
        MyLog.i(TAG, "onCallConfirmed(): callId = ***");
        if (!T3GppSelectUtils.isNew3GppPhone()) {
            MyLog.i(TAG, "onCallConfirmed() old 3Gpp Phone!");
            return false;
        }
        sendHandler.obtainMessage(SipCallEvent.EVENT_CALL_CONFIRMED, callId).sendToTarget();
        return false;
    }

    @Override
    public boolean onCallRefused(SipInfo sipInfo) {
        MyLog.i(TAG, "onCallRefused()");
        if (!T3GppSelectUtils.isNew3GppPhone()) {
            MyLog.i(TAG, "onCallRefused() old 3Gpp Phone!");
            return false;
        }
        sendHandler.obtainMessage(SipCallEvent.EVENT_CALL_REFUSED, sipInfo).sendToTarget();
        return false;
    }

    @Override
    public boolean onCallRemoteNumberChanged(SipInfo sipInfo) {
        if (!T3GppSelectUtils.isNew3GppPhone()) {
            MyLog.i(TAG, "onCallRemoteNumberChanged() old 3Gpp Phone!");
            return false;
        }
        sendHandler.obtainMessage(SipCallEvent.EVENT_CALL_REMOTE_NUMBER_CHANGED, sipInfo)
                .sendToTarget();
        return false;
    }

    @Override
    public boolean onCallResponseForInfo(SipInfo sipInfo) {
        if (!T3GppSelectUtils.isNew3GppPhone()) {
            MyLog.i(TAG, "onCallResponseForInfo() old 3Gpp Phone!");
            return false;
        }
        sendHandler.obtainMessage(SipCallEvent.EVENT_CALL_RESPONSE_FOR_INFO, sipInfo)
                .sendToTarget();
        // Unlike the other callbacks, this one returns the base class result rather than a fixed
        // false.
        return super.onCallResponseForInfo(sipInfo);
    }

    @Override
    public boolean onCallRinging(SipInfo sipInfo) {
        MyLog.i(TAG, "onCallRinging(): reason = " + sipInfo.reason);
        if (!T3GppSelectUtils.isNew3GppPhone()) {
            MyLog.i(TAG, "onCallRinging() old 3Gpp Phone!");
            return false;
        }
        sendHandler.obtainMessage(SipCallEvent.EVENT_CALL_RINGING, sipInfo).sendToTarget();
        return false;
    }

    @Override
    public boolean onCallTimeOut(String callId) {
        if (!T3GppSelectUtils.isNew3GppPhone()) {
            MyLog.i(TAG, "onCallTimeOut() old 3Gpp Phone!");
            return false;
        }
        sendHandler.obtainMessage(SipCallEvent.EVENT_CALL_TIMEOUT, callId).sendToTarget();
        return false;
    }

    @Override
    public void onCallModifying(SipInfo sipInfo) {
        if (!T3GppSelectUtils.isNew3GppPhone()) {
            MyLog.i(TAG, "onCallModifying() old 3Gpp Phone!");
            return;
        }
        sendHandler.obtainMessage(SipCallEvent.EVENT_CALL_MODIFYING, sipInfo).sendToTarget();
    }

    @Override
    public void onCallReInviteAccepted(SipInfo sipInfo) {
        if (!T3GppSelectUtils.isNew3GppPhone()) {
            MyLog.i(TAG, "onCallReInviteAccepted() old 3Gpp Phone!");
            return;
        }
        sendHandler.obtainMessage(SipCallEvent.EVENT_CALL_REINVITE_ACCEPTED, sipInfo)
                .sendToTarget();
    }

    @Override
    public void onCallUpdateRequestAck(SipInfo sipInfo) {
        if (!T3GppSelectUtils.isNew3GppPhone()) {
            MyLog.i(TAG, "onCallUpdateRequestAck() old 3Gpp Phone!");
            return;
        }
        sendHandler.obtainMessage(SipCallEvent.EVENT_CALL_UPDATE_REQUEST_ACK, sipInfo)
                .sendToTarget();
    }

    @Override
    public boolean onRraChangeIndication(SipInfo sipInfo) {
        if (!T3GppSelectUtils.isNew3GppPhone()) {
            MyLog.i(TAG, "onRraChangeIndication() old 3Gpp Phone!");
            return false;
        }
        sendHandler.obtainMessage(SipCallEvent.EVENT_CALL_RRA_CHANGED_INDICATION, sipInfo)
                .sendToTarget();
        return false;
    }

    @Override
    public boolean onSetAbility(Bundle setAbilityBundle) {
        if (!T3GppSelectUtils.isNew3GppPhone()) {
            MyLog.i(TAG, "onSetAbility() old 3Gpp Phone!");
            return false;
        }
        // Not posted to the handler: the bundle goes straight to SipManager on the calling thread
        // and its result is returned.
        return sipManager.onSetAbility(setAbilityBundle);
    }

    protected void startTimer(int microSeconds, int id, int cause) {
        // Removing first cancels any timer already running for this id, so at most one timeout is
        // pending per call, and restarting the same id, as handleCallRinging does, resets the
        // countdown.
        Timer timer = mTimerMap.remove(id);
        if (timer != null) {
            timer.cancel();
        }

        timer = new Timer();
        // Copied into finals so the anonymous TimerTask can capture them.
        final int callId = id;
        final int finalCause = cause;
        // The task runs on the Timer's own background thread, not on sendHandler's looper, so the
        // timeout notification is raised from that thread.
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                notifyCallTimeOut(callId, finalCause);
            }
        };
        MyLog.i(TAG, "startTimer id: " + callId + " cause: " + finalCause + " microSeconds:"
                + microSeconds);
        // Timer.schedule takes its delay in milliseconds; startTimer(TIME_CALL_INCOMING, 7, -1)
        // fires after 10000 ms and notifies a CallTimeOutInfo holding id 7 and cause -1.
        timer.schedule(timerTask, microSeconds);
        mTimerMap.put(callId, timer);
    }

    /**
     * Does nothing when no timer is stored for the id; otherwise it removes the entry and cancels
     * the timer, so a task that has not yet started will not run.
     */
    public void stopTimer(int callId) {
        Timer timer = mTimerMap.remove(callId);
        if (timer != null) {
            timer.cancel();
        }
    }

    /**
     * Every posted SIP and floor event runs here, one at a time, on the looper from
     * LooperUtils.getSipSendThreadLooper(), so handlers see events in posting order and never
     * overlap each other.
     */
    protected Handler sendHandler = new Handler(LooperUtils.getSipSendThreadLooper()) {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case SipCallEvent.EVENT_CALL_INCOMING:
                    handleCallInComing(msg);
                    break;
                case SipCallEvent.EVENT_CALL_CANCELING:
                    handleCallCanceling(msg);
                    break;
                case SipCallEvent.EVENT_CALL_ACCEPTED:
                    handleCallAccepted(msg);
                    break;
                case SipCallEvent.EVENT_CALL_CLOSED:
                    handleCallClosed(msg);
                    break;
                case SipCallEvent.EVENT_CALL_EXCEPTION:
                    handleCallException(msg);
                    break;
                case SipCallEvent.EVENT_CALL_CLOSING:
                    handleCallClosing(msg);
                    break;
                case SipCallEvent.EVENT_CALL_CLOSING_WITH_REASON:
                    handleCallClosingWithReason(msg);
                    break;
                case SipCallEvent.EVENT_CALL_CONFIRMED:
                    handleCallConfirmed(msg);
                    break;
                case SipCallEvent.EVENT_CALL_REFUSED:
                    handleCallRefused(msg);
                    break;
                case SipCallEvent.EVENT_CALL_REMOTE_NUMBER_CHANGED:
                    handleCallRemoteNumberChanged(msg);
                    break;
                case SipCallEvent.EVENT_CALL_RESPONSE_FOR_INFO:
                    handleCallResponseForInfo(msg);
                    break;
                case SipCallEvent.EVENT_CALL_RINGING:
                    handleCallRinging(msg);
                    break;
                case SipCallEvent.EVENT_CALL_TIMEOUT:
                    handleCallTimeOut(msg);
                    break;
                case SipCallEvent.EVENT_CALL_MODIFYING:
                    handleCallModifying(msg);
                    break;
                case SipCallEvent.EVENT_CALL_REINVITE_ACCEPTED:
                    handleCallReInviteAccepted(msg);
                    break;
                case SipCallEvent.EVENT_CALL_UPDATE_REQUEST_ACK:
                    handleCallUpdateRequestAck(msg);
                    break;
                case SipCallEvent.EVENT_CALL_RRA_CHANGED_INDICATION:
                    handleCallRraChangedIndication(msg);
                    break;
                // A floor request is posted by the listener but produces no notification.
                case TbcpEvent.EVENT_RECEIVE_TBCP_REQUEST:
                    break;
                case TbcpEvent.EVENT_RECEIVE_TBCP_GRANTED:
                    handleCallFloorGranted(msg);
                    break;
                case TbcpEvent.EVENT_RECEIVE_TBCP_TAKEN:
                    handleCallFloorTaken(msg);
                    break;
                case TbcpEvent.EVENT_RECEIVE_TBCP_IDLE:
                    handleCllFloorIdle(msg);
                    break;
                case TbcpEvent.EVENT_RECEIVE_TBCP_DENY:
                    handleCallFloorDeny(msg);
                    break;
                case TbcpEvent.EVENT_RECEIVE_TBCP_RELEASE:
                    handleCallFloorRelease(msg);
                    break;
                // A revoke is reported exactly like a release.
                case TbcpEvent.EVENT_RECEIVE_TBCP_REVOKE:
                    handleCallFloorRelease(msg);
                    break;
                // Unknown codes are ignored.
                default:
                    break;
            }
        }
    };

    /**
     * Gives a new incoming SIP call an int id, records the mapping, arms the incoming timer and
     * announces the call.
     */
    private void handleCallInComing(Message msg) {
        SipInfo sipInfo = (SipInfo) msg.obj;
        if (sipInfo == null) {
            return;
        }
        // Calls without a SIP call id are dropped before any id is allocated, so no mapping or
        // timer is created for them.
        if (sipInfo.callId == null || TextUtils.isEmpty(sipInfo.callId)) {
            return;
        }
        MyLog.i(TAG, "handleCallInComing audioBdcp = " + sipInfo.audioBdcp);
        // The new id is chosen with the list of ids already in use from callIdAdapter, then bound
        // to the SIP call id so later events for this call resolve to it.
        int callId = AllocateIncomingCallID.getIncomingCallID(callIdAdapter.getExtistCallIdLists());
        callIdAdapter.putCallIdAndSipId(sipInfo.callId, callId);

        // cancel any pending timer for this call
        stopTimer(callId);
        // start timer for incoming call
        startTimer(TIME_CALL_INCOMING, callId, -1);

        // 通知incomingcall事件
        AsyncResult incomingResult = new AsyncResult(null, SipInfoConvert.convertSipInfoToIncomingInfo(sipInfo,
                callId), null);
        // Listeners receive the incoming info built from sipInfo and the new int id as the result
        // of an AsyncResult whose user object and exception are null.
        t3GppSipCommand.mCallIncommingRegistrants.notifyRegistrants(incomingResult);
    }

    /**
     * Terminal events share one sequence: look up the int id, drop its mapping, cancel its timer,
     * then report release with cause -1. The lookup has to come before removeByCallId, and
     * stopping the timer keeps an ended call from later being reported as timed out.
     */
    private void handleCallCanceling(Message msg) {
        String sipCallId = (String) msg.obj;
        int callId = callIdAdapter.getCallIdBySipId(sipCallId);
        callIdAdapter.removeByCallId(callId);
        stopTimer(callId);
        notifyCallReleased(callId, -1);
    }

    /**
     * Fills fresh audio, video, container and attribute objects from the SIP answer and reports
     * the call as connected; it keeps the id mapping and leaves the timer untouched.
     */
    private void handleCallAccepted(Message msg) {
        SipInfo sipInfo = (SipInfo) msg.obj;
        if (sipInfo == null) {
            MyLog.i(TAG, "handleCallAccepted sipInfo == null or sipInfo.callId == null");
            return;
        }
        MyLog.i(TAG, "handleCallAccepted audioBdcp = " + sipInfo.audioBdcp);
        int callId = callIdAdapter.getCallIdBySipId(sipInfo.callId);
        AudioDescription audioDescription = new AudioDescription();
        VideoDescription videoDescription = new VideoDescription();
        Container container = new Container();
        CallAttribute callAttribute = new CallAttribute();
        SipInfoConvert
                .convertSipInfoToMediaParam(sipInfo, audioDescription, videoDescription,
                        container, callAttribute);

        PrivateCallConnectedInfo privateCallConnectedInfo = new PrivateCallConnectedInfo(callId,
                audioDescription, videoDescription, container, callAttribute);
        // 通知callconnected事件
        AsyncResult connectResult = new AsyncResult(null, privateCallConnectedInfo, null);
        t3GppSipCommand.mCallConnectedRegistrants.notifyRegistrants(connectResult);

    }

    /**
     * Closed, exception, closing and closing-with-reason all run the same teardown as
     * handleCallCanceling.
     */
    private void handleCallClosed(Message msg) {
        String callId = (String) msg.obj;
        int id = callIdAdapter.getCallIdBySipId(callId);
        callIdAdapter.removeByCallId(id);
        stopTimer(id);
        notifyCallReleased(id, -1);
    }

    private void handleCallException(Message msg) {
        String callId = (String) msg.obj;
        int id = callIdAdapter.getCallIdBySipId(callId);
        callIdAdapter.removeByCallId(id);
        stopTimer(id);
        notifyCallReleased(id, -1);
    }

    private void handleCallClosing(Message msg) {
        String callId = (String) msg.obj;
        int id = callIdAdapter.getCallIdBySipId(callId);
        callIdAdapter.removeByCallId(id);
        stopTimer(id);
        notifyCallReleased(id, -1);
    }

    /**
     * Only the SIP call id at index 0 is used; the reason at index 1 is not passed on, and the
     * release cause is -1.
     */
    private void handleCallClosingWithReason(Message msg) {
        String[] rlsts = (String[]) msg.obj;
        int id = callIdAdapter.getCallIdBySipId(rlsts[0]);
        callIdAdapter.removeByCallId(id);
        stopTimer(id);
        notifyCallReleased(id, -1);
    }

    /**
     * Reports connected with empty descriptions and a null CallAttribute, as this event supplies
     * only a call id.
     */
    private void handleCallConfirmed(Message msg) {
        String callId = (String) msg.obj;
        int id = callIdAdapter.getCallIdBySipId(callId);
        PrivateCallConnectedInfo info = new PrivateCallConnectedInfo(id, new AudioDescription(),
                new VideoDescription(), new Container(), null);

        AsyncResult privateCallConnectedCallbackMsg = new AsyncResult(null, info, null);
        t3GppSipCommand.mCallConnectedRegistrants.notifyRegistrants(privateCallConnectedCallbackMsg);
    }

    /**
     * Same teardown as the other terminal handlers, except the cause given to notifyCallReleased
     * is sipInfo.reason instead of -1.
     */
    private void handleCallRefused(Message msg) {
        SipInfo sipInfo = (SipInfo) msg.obj;
        if (sipInfo == null) {
            return;
        }
        int callId = callIdAdapter.getCallIdBySipId(sipInfo.callId);
        callIdAdapter.removeByCallId(callId);
        stopTimer(callId);
        notifyCallReleased(callId, sipInfo.reason);
    }

    /**
     * Converts the SIP info into a break indication for the int id without ending the call or
     * changing its timer.
     */
    private void handleCallRemoteNumberChanged(Message msg) {
        SipInfo sipInfo = (SipInfo) msg.obj;
        if (sipInfo == null) {
            return;
        }
        int callId = callIdAdapter.getCallIdBySipId(sipInfo.callId);
        PrivateCallBreakIndInfo breakIndInfo = SipInfoConvert.convertSipInfoToBreakInfo(sipInfo,
                callId);
        AsyncResult privateCallBreakCallbackMsg = new AsyncResult(null, breakIndInfo, null);
        t3GppSipCommand.mBtruncBreakCallIndRegistrants.notifyRegistrants(privateCallBreakCallbackMsg);
    }

    private void handleCallResponseForInfo(Message msg) {

    }

    /**
     * Restarts this call's timer at TIME_RINGING, 65 seconds, then reports call proceeding with
     * media, call type and priority taken from the ringing response.
     */
    private void handleCallRinging(Message msg) {
        SipInfo sipInfo = (SipInfo) msg.obj;
        if (sipInfo == null) {
            return;
        }
        MyLog.i(TAG, "handleCallRinging audioBdcp = " + sipInfo.audioBdcp);
        int callId = callIdAdapter.getCallIdBySipId(sipInfo.callId);
        // cancel any pending timer for this call
        stopTimer(callId);
        // start timer for outgoing call
        startTimer(TIME_RINGING, callId, -1);

        // 通知callproceeding事件
        AudioDescription audioDescription = new AudioDescription();
        VideoDescription videoDescription = new VideoDescription();
        Container container = new Container();
        CallAttribute callAttribute = new CallAttribute();
        SipInfoConvert.convertSipInfoToParamInRinging(sipInfo, audioDescription, videoDescription,
                container, callAttribute);
        int callType = SipInfoConvert.convertSipInfoToCallType(sipInfo);
        int callPriority = SipInfoConvert.convertSipInfoToCallPriority(sipInfo);
        // The second argument is fixed at 0 and the eighth at null.
        PrivateCallProcessInfo privateCallProcess = new PrivateCallProcessInfo(callId, 0,
                callType, callAttribute, callPriority, audioDescription, videoDescription, null,
                container);
        AsyncResult callProcessResult = new AsyncResult(null, privateCallProcess, null);
        t3GppSipCommand.mCallProceedingRegistrants.notifyRegistrants(callProcessResult);
    }

    /**
     * Clears the mapping and reports release with cause -1, like the other terminal events.
     */
    private void handleCallTimeOut(Message msg) {
        String callId = (String) msg.obj;
        int id = callIdAdapter.getCallIdBySipId(callId);
        callIdAdapter.removeByCallId(id);
        notifyCallReleased(id, -1);
    }

    /**
     * Only the int call id, boxed as an Integer, reaches the emergency-upgrade modify listeners;
     * handleCallReInviteAccepted does the same for its own list.
     */
    private void handleCallModifying(Message msg) {
        SipInfo sipInfo = (SipInfo) msg.obj;
        if (sipInfo == null) {
            MyLog.i(TAG, "handleCallModifying error");
            return;

        }
        int callId = callIdAdapter.getCallIdBySipId(sipInfo.callId);
        AsyncResult res = new AsyncResult(null, Integer.valueOf(callId), null);
        t3GppSipCommand.mEmergencyUpgradeCallModify.notifyRegistrants(res);
    }

    private void handleCallReInviteAccepted(Message msg) {
        SipInfo sipInfo = (SipInfo) msg.obj;
        if (sipInfo == null) {
            MyLog.i(TAG, "handleCallReInviteAccepted error");
            return;

        }
        int callId = callIdAdapter.getCallIdBySipId(sipInfo.callId);
        AsyncResult res = new AsyncResult(null, Integer.valueOf(callId), null);
        t3GppSipCommand.mEmergencyUpgradeReinviteAccpted.notifyRegistrants(res);
    }

    private void handleCallRraChangedIndication(Message msg) {

    }

    private void handleCallUpdateRequestAck(Message msg) {

    }

    /**
     * Granted and deny both notify mCallFloorGrantRegistrants and differ only in the value given
     * to PcFloorGrantInfo: 0 here and 2 in handleCallFloorDeny.
     */
    private void handleCallFloorGranted(Message msg) {
        MyLog.i(TAG, "handleCallFloorGranted");
        PcFloorGrantInfo pcFloorGrantInfo = new PcFloorGrantInfo(0);
        AsyncResult res = new AsyncResult(null, pcFloorGrantInfo, null);
        t3GppSipCommand.mCallFloorGrantRegistrants.notifyRegistrants(res);
    }

    /**
     * msg.obj is the Bundle built in onReceiveTBTaken. Type 1 is set when the talker number is
     * null or empty, the same type handleCllFloorIdle sends; otherwise type 0 is set.
     */
    private void handleCallFloorTaken(Message msg) {
        MyLog.i(TAG, "handleCallFloorTaken");
        PcFloorInfo pcFloorInfo = new PcFloorInfo();
        Bundle bundle = (Bundle) msg.obj;
        if (TextUtils.isEmpty(bundle.getString("speechManNumber"))) {
            pcFloorInfo.setFloorInfoType(1);
        } else {
            pcFloorInfo.setFloorInfoType(0);
        }
        AsyncResult res = new AsyncResult(null, pcFloorInfo, null);
        t3GppSipCommand.mCallVoiceTalkerInfoRegistrants.notifyRegistrants(res);
    }

    private void handleCallFloorDeny(Message msg) {
        MyLog.i(TAG, "handleCallFloorDeny");
        PcFloorGrantInfo pcFloorGrantInfo = new PcFloorGrantInfo(2);
        AsyncResult res = new AsyncResult(null, pcFloorGrantInfo, null);
        t3GppSipCommand.mCallFloorGrantRegistrants.notifyRegistrants(res);
    }

    private void handleCllFloorIdle(Message msg) {
        PcFloorInfo pcFloorInfo = new PcFloorInfo();
        pcFloorInfo.setFloorInfoType(1);
        AsyncResult res = new AsyncResult(null, pcFloorInfo, null);
        t3GppSipCommand.mCallVoiceTalkerInfoRegistrants.notifyRegistrants(res);
    }

    /**
     * Serves both release and revoke events with a PcFloorReleaseInfo built with no arguments.
     */
    private void handleCallFloorRelease(Message msg) {
        PcFloorReleaseInfo pcFloorReleaseInfo = new PcFloorReleaseInfo();
        AsyncResult res = new AsyncResult(null, pcFloorReleaseInfo, null);
        t3GppSipCommand.mCallFloorReleaseRegistrants.notifyRegistrants(res);
    }

    /**
     * Moves floor-control callbacks onto sendHandler. Only request, granted, taken, deny, release,
     * idle and revoke are posted; the remaining callbacks just log.
     */
    private IFloorControlListener mControlListener = new IFloorControlListener() {

        @Override
        public void onReceiveTBRequest() {
            MyLog.i(TAG, "onReceiveTBRequest()");
            sendHandler.obtainMessage(TbcpEvent.EVENT_RECEIVE_TBCP_REQUEST).sendToTarget();
        }

        @Override
        public void onReceiveTBGranted() {
            MyLog.i(TAG, "onReceiveTBGranted()");
            sendHandler.obtainMessage(TbcpEvent.EVENT_RECEIVE_TBCP_GRANTED).sendToTarget();
        }

        @Override
        public void onReceiveTBTaken(String speechManNumber, String speechManName) {
            MyLog.i(TAG, "onReceiveTBTaken()");
            // Talker number and name travel in a Bundle under the keys handleCallFloorTaken reads,
            // though only the number is used there.
            Bundle bundle = new Bundle();
            bundle.putString("speechManNumber", speechManNumber);
            bundle.putString("speechManName", speechManName);
            sendHandler.obtainMessage(TbcpEvent.EVENT_RECEIVE_TBCP_TAKEN, bundle).sendToTarget();
        }

        @Override
        public void onReceiveTBDeny() {
            MyLog.i(TAG, "onReceiveTBDeny()");
            sendHandler.obtainMessage(TbcpEvent.EVENT_RECEIVE_TBCP_DENY).sendToTarget();
        }

        @Override
        public void onReceiveTBRelease() {
            MyLog.i(TAG, "onReceiveTBRelease()");
            sendHandler.obtainMessage(TbcpEvent.EVENT_RECEIVE_TBCP_RELEASE).sendToTarget();
        }

        @Override
        public void onReceiveTBIdle() {
            MyLog.i(TAG, "onReceiveTBIdle()");
            sendHandler.obtainMessage(TbcpEvent.EVENT_RECEIVE_TBCP_IDLE).sendToTarget();
        }

        @Override
        public void onReceiveTBRevoke() {
            MyLog.i(TAG, "onReceiveTBRevoke()");
            sendHandler.obtainMessage(TbcpEvent.EVENT_RECEIVE_TBCP_REVOKE).sendToTarget();

        }

        @Override
        public void onReceiveTBAck() {
            MyLog.i(TAG, "onReceiveTBAck()");

        }

        @Override
        public void onReceiveTBPosition() {
            MyLog.i(TAG, "onReceiveTBPosition()");

        }

        @Override
        public void onReceiveTBQueued() {
            MyLog.i(TAG, "onReceiveTBQueued()");

        }

        @Override
        public void onReceiveTBDisconnect() {
            MyLog.i(TAG, "onReceiveTBDisconnect()");

        }

        @Override
        public void onReceiveTBConnect() {
            MyLog.i(TAG, "onReceiveTBConnect()");

        }

        @Override
        public void onReceiveTBTakenAck() {
            MyLog.i(TAG, "onReceiveTBTakenAck()");

        }

    };

    /**
     * Protected and so reachable from subclasses; the handlers here pass cause -1, except
     * handleCallRefused, which passes the SIP reason.
     */
    protected void notifyCallReleased(int callId, int cause) {
        PrivateCallReleaseInfo releaseInfo = new PrivateCallReleaseInfo(callId, cause);
        AsyncResult releaseResult = new AsyncResult(null, releaseInfo, null);
        t3GppSipCommand.mCallReleasedRegistrants.notifyRegistrants(releaseResult);
    }

    /**
     * Called from the TimerTask, so it runs on the Timer thread; it reports the int id and the
     * cause given to startTimer but removes neither the id mapping nor the mTimerMap entry.
     */
    private void notifyCallTimeOut(int callId, int cause) {
        CallTimeOutInfo callTimeOutInfo = new CallTimeOutInfo(callId, cause);
        AsyncResult res = new AsyncResult(null, callTimeOutInfo, null);
        t3GppSipCommand.mCallOperatorTimeOutRegistrants.notifyRegistrants(res);
    }
}

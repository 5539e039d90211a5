/*
 * Tracks one terminal's group call and its talk floor, sitting between callers and an
 * ICommandInterface. The public calls joinGroup, floorRequest, floorRelease and closeGroup check
 * and update the shared GroupCallSession and GroupSelectSession, then send commands whose replies
 * come back as Messages. Network indications (floor granted or released, call setup or closed,
 * voice and video floor info) arrive through the registrations made at construction and go through
 * handleMessage to one handler each. Each handler mutates the live session and then notifies
 * registrants with a clone. A small PTT state (INIT, DOWN, UP) bridges a press or release that
 * arrives while a floor command is still in flight, so the pending action is replayed when the
 * matching indication arrives.
 */
package lte.trunk.ecomm.callservice.basephone;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import lte.trunk.ecomm.callservice.basephone.bean.FloorRequest;
import lte.trunk.ecomm.callservice.basephone.utils.AudioParamUtil;
import lte.trunk.ecomm.callservice.basephone.utils.GroupSelectSession;
import lte.trunk.ecomm.callservice.basephone.utils.VideoParamUtil;
import lte.trunk.ecomm.callservice.basephone.utils.WakeLockUtils;
import lte.trunk.ecomm.common.utils.PlatformOperator;
import lte.trunk.ecomm.common.utils.SecurityUtils;
import lte.trunk.ecomm.common.utils.UserNumberUtil;
import lte.trunk.ecomm.common.utils.registrantlist.AsyncResult;
import lte.trunk.ecomm.common.utils.registrantlist.RegistrantList;
import lte.trunk.ecomm.frmlib.commandinterface.ICommandInterface;
import lte.trunk.ecomm.frmlib.commandinterface.bean.AudioDescription;
import lte.trunk.ecomm.frmlib.commandinterface.bean.BtruncFloorRequestInfo;
import lte.trunk.ecomm.frmlib.commandinterface.bean.GrpCallClosedInfo;
import lte.trunk.ecomm.frmlib.commandinterface.bean.GrpCallFloorInfo;
import lte.trunk.ecomm.frmlib.commandinterface.bean.GrpCallIncomingInfo;
import lte.trunk.ecomm.frmlib.commandinterface.bean.GrpCallVideoSourceInfo;
import lte.trunk.ecomm.frmlib.commandinterface.bean.GrpFloorGrantInfo;
import lte.trunk.ecomm.frmlib.commandinterface.bean.GrpFloorReleaseInfo;
import lte.trunk.ecomm.frmlib.commandinterface.bean.VideoDescription;
import lte.trunk.ecomm.frmlib.commandinterface.container.Container;
import lte.trunk.tapp.sdk.log.MyLog;
import lte.trunk.tms.api.sm.SMManager;

/**
 * As an android.os.Handler built with the no-argument constructor, this class binds to the Looper
 * of the thread that constructs it, and every event handler below runs on that thread.
 */
public abstract class GroupCallTracker extends Handler {
    private final String TAG = "eComm#CallSrv#Gct";

    /** Events */
    protected static final int EVENT_MAX = 100;

    /**
     * EVENT_JOIN_RESPONSE, EVENT_FLOOR_REQUEST_RESPONSE and EVENT_FLOOR_RELEASE_RESPONSE tag the
     * reply Messages handed to mCi commands; codes 11 to 17 arrive through the registrations in
     * register().
     */
    private static final int EVENT_JOIN_RESPONSE = 1;

    private static final int EVENT_CALL_CLOSE_RESPONSE = 2;

    private static final int EVENT_FLOOR_REQUEST_RESPONSE = 3;

    private static final int EVENT_FLOOR_RELEASE_RESPONSE = 4;

    private static final int EVENT_FLOOR_GRANTED = 11;

    private static final int EVENT_FLOOR_RELEASED = 12;

    private static final int EVENT_CALL_SETUP = 13;

    private static final int EVENT_CALL_CLOSED = 14;

    private static final int EVENT_VOICE_FLOOR_INFO = 15;

    private static final int EVENT_VIDEO_FLOOR_INFO = 16;

    private static final int EVENT_TALER_TIME_OUT_IND = 17;

    /**
     * Posted by notifyClearAllSession after the optional EVENT_CALL_CLOSED, so the full reset in
     * handleGroupClosed runs after the call-closed handling.
     */
    private static final int EVENT_CLOSE_GROUP = 18;

    /**
     * Posted 16000 ms after a fast-PTT floor request and removed by handleFloorGranted when any
     * grant indication arrives first.
     */
    private static final int EVENT_FAST_PTT_REQUESTING_TIMEOUT = 20;

    /**
     * Listeners receive a clone of the session on every change, through
     * notifyGroupCallStateChanged.
     */
    protected final RegistrantList mGroupCallStateRegistrants = new RegistrantList();

    protected final RegistrantList mTalkerTimeOutRegistrants = new RegistrantList();

    /**
     * Each notification here carries an int pair {msgType, reason} built by
     * notifyGroupCallEventOrReason; floor-requesting notices also go through this list.
     */
    protected final RegistrantList mGroupCallFailRegistrants = new RegistrantList();

    /**
     * Receives a clone of the GroupSelectSession when a join completes, fails or is answered
     * without contacting the network.
     */
    protected final RegistrantList mSelectGroupResponseRegistrants = new RegistrantList();

    /**
     * The live session: handlers change it in place, and only clones reach listeners and
     * getGroupCallSession callers.
     */
    protected GroupCallSession mGroupCallSession;

    private static final boolean DEBUG = true;

    private static final int INVALID = -1;

    /**
     * Holds the one pending selection; its select status is 1 from joinGroup until
     * handleJoinResponse clears it.
     */
    private GroupSelectSession mGroupSelectSession;

    /**
     * DOWN means a floor request came while the floor was releasing, so handleFloorReleased
     * re-requests; UP means a release came before the floor was talking or waiting, so
     * handleFloorGranted releases at once; INIT means nothing is pending.
     */
    private int mPTTState = PTT_STATE_INIT;

    private static final int PTT_STATE_INIT = 0;

    private static final int PTT_STATE_DOWN = 1;

    private static final int PTT_STATE_UP = 2;

    private ICommandInterface mCi;

    /**
     * Cached by floorRequest while the floor is releasing, and reused when handleFloorReleased
     * re-sends the request.
     */
    private String mE2eKyeInCatch = "";

    /**
     * This field and mCauseInCatch are overwritten by floorRelease whenever it sets PTT to UP, and
     * handleFloorGranted reads both to send the deferred release.
     */
    private int mCallTypeInCatch = 9;

    private int mCauseInCatch = 1547;

    /**
     * The group last selected by a successful non-emergency join; joinGroup compares against it to
     * skip a repeated selection.
     */
    private String mCpCurrentGroup = "";

    /**
     * True from a fast-PTT request until a grant indication or the timeout handler clears it, so a
     * stale timeout does nothing.
     */
    private boolean isFastPttRequesting = false;

    /**
     * Constructor
     *
     * @param gcs group call session
     * @param ci command interface
     */
    public GroupCallTracker(GroupCallSession gcs, ICommandInterface ci) {
        // register() calls into mCi, so mCi has to be assigned before it.
        mCi = ci;
        mGroupCallSession = gcs;
        register();
        mGroupSelectSession = new GroupSelectSession();
    }

    /**
     * Repeated states return early, so the log records only real transitions.
     */
    private void setPTTState(int state) {
        if (mPTTState == state) {
            return;
        }
        MyLog.i(TAG, "setPTTState(" + getNameForPttState(mPTTState) + " >>> "
                + getNameForPttState(state) + ")");
        mPTTState = state;
    }

    private int getPTTState() {
        MyLog.i(TAG, "getPTTState()=" + getNameForPttState(mPTTState));
        return mPTTState;
    }

    private String getNameForPttState(int state) {
        String ret;
        switch (state) {
            case PTT_STATE_INIT:
                ret = "INIT";
                break;
            case PTT_STATE_DOWN:
                ret = "DOWN";
                break;
            case PTT_STATE_UP:
                ret = "UP";
                break;
            default:
                ret = "Unknown";
                break;
        }
        return ret;
    }

    /**
     * Each indication comes back to handleMessage as a Message with the given event code and a
     * null user object.
     */
    private void register() {
        mCi.registForFloorGranted(this, EVENT_FLOOR_GRANTED, null);
        mCi.registForFloorReleased(this, EVENT_FLOOR_RELEASED, null);
        mCi.registForGroupCallSetup(this, EVENT_CALL_SETUP, null);
        mCi.registForGroupCallClosed(this, EVENT_CALL_CLOSED, null);
        mCi.registForVoiceFloorInfo(this, EVENT_VOICE_FLOOR_INFO, null);
        mCi.registForVideoFloorInfo(this, EVENT_VIDEO_FLOOR_INFO, null);
        mCi.registForTalkerTimeOutIndMsg(this, EVENT_TALER_TIME_OUT_IND, null);
    }

    /**
     * Returns 1009 at once while an earlier selection is still pending, otherwise 1000; the real
     * outcome comes later through the select-response registrants. Emergency wins over isUserOp
     * when picking the select type (2 emergency, 0 user, 1 otherwise).
     */
    public int joinGroup(final String clusterID, final String groupID, boolean isEmergency,
            boolean isUserOp) {
        if (1 == mGroupSelectSession.getSelectStatus()) {
            // already in selecting, return immediately
            MyLog.i(TAG, "joinGroup, current status is unfinish, return fail");
            return 1009;
        }
        mGroupSelectSession.clear();
        mGroupSelectSession.setSelectStatus(1);

        // update groupselectsession
        if (isEmergency) {
            mGroupSelectSession.setSelectType(2);
        } else if (isUserOp) {
            mGroupSelectSession.setSelectType(0);
        } else {
            mGroupSelectSession.setSelectType(1);
        }
        mGroupSelectSession.setCluster(clusterID);
        mGroupSelectSession.setGroup(groupID);

        // The shortcut needs all three: the group is already mCpCurrentGroup, the group call is
        // active (state 2) and the selection is not an emergency one.
        boolean temp1 = mCpCurrentGroup.equals(groupID);
        boolean temp2 = 2 == mGroupCallSession.getState();
        boolean temp3 = 2 != mGroupSelectSession
                .getSelectType() ? true : false;
        // A group is in the selected status, when user select this group,
        // or CP switches to this group, no need to send it to tms.
        if (temp1 && temp2 && temp3) {
            notifySelectGroupResponse(mGroupSelectSession);
            // The notification carries a clone, so clearing the select session right after does
            // not change what listeners received.
            mGroupSelectSession.clear();
            MyLog.i(TAG, "joinGroup, current is not change, return success");
            return 1000;
        }
        // An emergency join not started by the user, while the floor is listening (1), records the
        // group as groupId2 instead of sending anything extra.
        if (isEmergency && !isUserOp) {
            if (null != mGroupCallSession
                    && (1 == mGroupCallSession
                            .getFloorState())) {
                mGroupCallSession.setGroupId2(groupID);
                MyLog.i(TAG, "joinGroup: setGroupId2=" + SecurityUtils.toSafeText(groupID));
            }
        }

        MyLog.i(TAG, "joinGroup, " + mGroupSelectSession.toString());
        // send msg to tms
        int temp = mGroupSelectSession.getSelectType();
        // The EVENT_JOIN_RESPONSE reply drives handleJoinResponse, which clears the select session
        // on both success and failure.
        mCi.joinGroup(groupID, temp, obtainMessage(EVENT_JOIN_RESPONSE));
        return 1000;
    }

    /**
     * Requests the floor for a group call.
     *
     * @param floorRequest floor request parameters
     * @return result code
     */
    public int floorRequest(FloorRequest floorRequest) {

        // Returns 1 for a null or rejected request and 1000 otherwise. What happens next depends
        // on the floor state: requesting, waiting and releasing only report event 5; talking does
        // nothing; every other state starts a request.
        if (floorRequest == null) {
            MyLog.i(TAG, "floorRequest is null, return");
            return 1;
        }
        MyLog.i(TAG, "floorRequest: " + floorRequest.getType() + "; current floorstate = "
                + FloorControl.getStateName(mGroupCallSession.getFloorState()));

        // stop if the request is not allowed
        if (checkAllowRequest(floorRequest.getType())) {
            return 1;
        }

        // Requesting (4) or waiting (3): a request is already out, so only the session's type and
        // local IP params are refreshed and no command is sent.
        if (4 == mGroupCallSession.getFloorState()
                || 3 == mGroupCallSession.getFloorState()) {
            // add ptt status
            setPTTState(PTT_STATE_INIT);
            // no send request
            updateGroupSessionBaseInfo(mGroupCallSession, floorRequest);

            MyLog.i(TAG, "notify floor requesting, current status is requesting or waiting");
            notifyGroupCallEventOrReason(5, 1500);
        } else if (5 == mGroupCallSession.getFloorState()) {
            // add ptt status
            setPTTState(PTT_STATE_DOWN);

            // Releasing (5): PTT goes DOWN and the key is kept, so handleFloorReleased can send
            // this request once the release is confirmed.
            mE2eKyeInCatch = floorRequest.getE2eKye();

            updateGroupSessionBaseInfo(mGroupCallSession, floorRequest);

            MyLog.i(TAG, "notify floor requesting, current status is releasing");
            notifyGroupCallEventOrReason(5, 1500);
        } else if (2 == mGroupCallSession.getFloorState()) {
            // Talking (2): the session's base info is left untouched as well.
            MyLog.i(TAG, "floorRequest: FloorState=TALKING,do nothing");
            setPTTState(PTT_STATE_INIT);
        } else {
            updateGroupSessionBaseInfo(mGroupCallSession, floorRequest);
            // fast ptt mod, needn't floorrequest
            if (floorRequest.isFastPttMod()) {
                // Fast PTT marks the floor requesting (4) locally without a command; if no grant
                // arrives within 16000 ms, the timeout handler returns it to idle (0).
                setPTTState(PTT_STATE_INIT);
                mGroupCallSession.setFloorState(4);
                isFastPttRequesting = true;
                sendMessageDelayed(obtainMessage(EVENT_FAST_PTT_REQUESTING_TIMEOUT), 16000);

                MyLog.i(TAG, "fastPttMod,needn't floorRequest");
            } else {
                // From listening (1), the requested group is recorded as groupId2; a later grant
                // or release for the same group number clears it.
                if (1 == mGroupCallSession
                        .getFloorState()) {
                    mGroupCallSession.setGroupId2(floorRequest.getGroupId());
                    MyLog.i(TAG, "floorRequest: setGroupId2="
                            + SecurityUtils.toSafeText(floorRequest.getGroupId()));
                }
                // add ptt status
                setPTTState(PTT_STATE_INIT);
                // The floor is set to requesting before the command goes out, so a second press in
                // the meantime takes the requesting branch instead of sending twice.
                mGroupCallSession.setFloorState(4);

                mCi.floorRequest(convertFloorRequestInfo(floorRequest));
                MyLog.i(TAG, "floorRequest: current GroupId=" + SecurityUtils.toSafeText(mGroupCallSession.getGroupId()) + ", GroupId2="
                        + SecurityUtils.toSafeText(mGroupCallSession.getGroupId2()) + ", GroupState:" + mGroupCallSession.getState()
                        + ", FloorControlState:REQUESTING");
            }

        }

        return 1000;
    }

    /**
     * Returns true when the request must be rejected, the inverse of the check it wraps, and also
     * when the session forbids floor requests.
     */
    private boolean checkAllowRequest(int type) {

        if (!isCallTypeValidForTheFloorRequest(type, mGroupCallSession.getCallType(),
                mGroupCallSession.getState())) {
            MyLog.i(TAG, "floorRequest: isCallTypeValidForTheFloorRequest: request type is "
                    + type + "current call is " + mGroupCallSession.getCallType());
            return true;
        }
        // forbidden floor request
        if (mGroupCallSession.isForbiddenFloorRequest()) {
            MyLog.i(TAG, "floorRequest: isForbiddenFloorRequest=true,do nothing");
            return true;
        }

        return false;
    }

    /**
     * Subclasses build the request's audio and video descriptions from the local IP params and
     * call type; they are used for first requests and for the re-request in handleFloorReleased.
     */
    abstract protected AudioDescription generateAudioDescription(IpParam localIpParam,
                                                                 int callType);

    abstract protected VideoDescription generateVideoDescription(IpParam localIpParam,
                                                                 int callType);

    /**
     * Subclasses copy a description received in a grant or call setup into the given session
     * param.
     */
    abstract protected void updateAudioParam(AudioParam audioParam, AudioDescription audioDes);

    abstract protected void updateVideoParam(VideoParam mGdVideoParam,
                                             VideoDescription videoDescription);

    /**
     * The call id is always INVALID (-1), and the reply is tagged EVENT_FLOOR_REQUEST_RESPONSE,
     * whose handler only logs.
     */
    private BtruncFloorRequestInfo convertFloorRequestInfo(FloorRequest floorRequest) {
        AudioDescription tmpAudioDes = generateAudioDescription(floorRequest.getLocalAudio(),
                floorRequest.getType());
        VideoDescription tmpVideoDes = generateVideoDescription(floorRequest.getLocalVideo(),
                floorRequest.getType());
        BtruncFloorRequestInfo floorRequestInfo = new BtruncFloorRequestInfo();
        floorRequestInfo.setCallType(floorRequest.getType());
        floorRequestInfo.setAttr(floorRequest.getCallAttribute());
        floorRequestInfo.setGrpNum(floorRequest.getGroupId());
        floorRequestInfo.setE2eKey(floorRequest.getE2eKye());
        floorRequestInfo.setCallId(INVALID);
        floorRequestInfo.setAudioDescription(tmpAudioDes);
        floorRequestInfo.setVideoDescription(tmpVideoDes);
        floorRequestInfo.setContainer(floorRequest.getContainer());
        floorRequestInfo.setMsg(obtainMessage(EVENT_FLOOR_REQUEST_RESPONSE));
        return floorRequestInfo;
    }

    /**
     * Storing the type and local IP params here lets handleFloorReleased rebuild a request from
     * the session alone.
     */
    private void updateGroupSessionBaseInfo(GroupCallSession groupCallSession,
            FloorRequest floorRequest) {
        groupCallSession.setCallType(floorRequest.getType());
        groupCallSession.getAudioParam().setLocalIpParam(floorRequest.getLocalAudio());
        groupCallSession.getVideoParam().setLocalIpParam(floorRequest.getLocalVideo());
    }

    /**
     * Checks whether a floor request of the given type is allowed for the current call.
     *
     * @param floorType event type.see CallType
     * @param mGroupCallSessionCallType current CallType.see CallType
     * @param state GroupState.see GroupState
     * @return is request allow?
     */
    private boolean isCallTypeValidForTheFloorRequest(int floorType,
            int mGroupCallSessionCallType, int state) {

        // request is allowed when the group is not active
        if (2 != state) {
            return true;
        }

        // For example, in an active group with call type 5, a type 5 request passes and a type 9
        // request is rejected; call types 9 and 12 accept any type, and unlisted types reject all.
        switch (mGroupCallSessionCallType) {
            case 5:
                return floorType == 5;
            case 9:
                return true;
            case 12:
                return true;
            case 18:
                // video call request is allowed only while the video floor is idle
                if (mGroupCallSession.getVideoFloorCtl().getState() == 0) {
                    return true;
                } else {
                    return false;
                }
            default:
                return false;
        }
    }

    /**
     * Releases the floor of the current group call.
     *
     * @param type call type
     * @param cause release cause
     * @return result code
     */
    public int floorRelease(int type, int cause) {
        // Always returns 1000; the release is sent now, skipped, or deferred to handleFloorGranted
        // through PTT UP.
        MyLog.i(TAG, "floorRelease:" + type + "; cause:" + cause + "; current floorstate = "
                + FloorControl.getStateName(mGroupCallSession.getFloorState()));
        // check pttstate
        int mFloorState = mGroupCallSession.getFloorState();
        // Already releasing (5): nothing is sent, and any pending re-request is dropped by
        // resetting PTT.
        if (5 == mFloorState) {
            // no send floorrelase
            setPTTState(PTT_STATE_INIT);
        } else if (mGroupCallSession.getCallType() == type
                && ((2 == mFloorState) || (3 == mFloorState))) {
            // Same call type while talking (2) or waiting (3): the floor is marked releasing and
            // the release is sent. For example, type 18 is sent as 18 and type 5 as -1.
            mGroupCallSession.setFloorState(5);
            int tempType = -1;
            // Only the video group call type is passed on; any other type is
            // sent as invalid -1.
            if (type == 18) {
                tempType = type;
            }
            mCi.floorRelease(mGroupCallSession.getGroupId(), cause, -1, tempType,
                    obtainMessage(EVENT_FLOOR_RELEASE_RESPONSE));
        } else {
            // Any other case, such as a release while requesting (4), is deferred: PTT goes UP and
            // the type and cause are kept for handleFloorGranted.
            setPTTState(PTT_STATE_UP);
            mCallTypeInCatch = type;
            mCauseInCatch = cause;
        }
        return 1000;
    }

    /**
     * Closes the current group call.
     *
     * @param cause
     * @return
     */
    public int closeGroup(int cause) {
        // A null reply Message is passed, so no response event comes back for this command.
        mCi.closeGroup(mGroupCallSession.getGroupId(), cause, null);
        return 1000;
    }

    @Override
    public void handleMessage(Message msg) {

        MyLog.i(TAG, "handleMessage:msg is " + msg.what);

        _handleMessage(msg);
    }

    /**
     * Each event code maps to exactly one handler; unknown codes are ignored.
     */
    private void _handleMessage(Message msg) {
        switch (msg.what) {
            case EVENT_JOIN_RESPONSE:
                handleJoinResponse(msg);
                break;
            case EVENT_CALL_CLOSE_RESPONSE:
                handleCallCloseResponse(msg);
                break;
            case EVENT_FLOOR_REQUEST_RESPONSE:
                handleFloorRequestResponse(msg);
                break;
            case EVENT_FLOOR_RELEASE_RESPONSE:
                handleFloorReleaseResponse(msg);
                break;
            case EVENT_FLOOR_GRANTED:
                handleFloorGranted(msg);
                break;
            case EVENT_FLOOR_RELEASED:
                handleFloorReleased(msg);
                break;
            case EVENT_CALL_SETUP:
                handleCallSetup(msg);
                break;
            case EVENT_CALL_CLOSED:
                handleCallClosed(msg);
                break;
            case EVENT_VOICE_FLOOR_INFO:
                handleVoiceFloorInfo(msg);
                break;
            case EVENT_VIDEO_FLOOR_INFO:
                handleVideoFloorInfo(msg);
                break;
            case EVENT_TALER_TIME_OUT_IND:
                handleTalkerTimeOutInd(msg);
                break;
            case EVENT_CLOSE_GROUP:
                handleGroupClosed(msg);
                break;
            case EVENT_FAST_PTT_REQUESTING_TIMEOUT:
                handleFastPttReqeustTimeOut();
            default:
                break;
        }
    }

    /**
     * The floor is reset only if it is still requesting (4), so a state reached by another path
     * since the request is kept.
     */
    private void handleFastPttReqeustTimeOut() {
        MyLog.i(TAG, "handleFastPttReqeustTimeOut");
        if (!isFastPttRequesting) {
            return;
        }
        if (4 == mGroupCallSession.getFloorState()) {
            mGroupCallSession.setFloorState(0);
        }
        isFastPttRequesting = false;
    }

    /**
     * A full reset of both sessions and the current group; releasing the wake lock pairs with the
     * acquire in handleCallSetup.
     */
    private void handleGroupClosed(Message msg) {
        MyLog.i(TAG, "handleGroupClosed is in ");
        mGroupCallSession.clear();
        notifyGroupCallStateChanged(mGroupCallSession);
        mGroupSelectSession.clear();
        mCpCurrentGroup = "";
        WakeLockUtils.releaseCallLock();
    }

    private void handleTalkerTimeOutInd(Message msg) {
    }

    /**
     * Grant state 0 makes the floor talking, unless PTT is UP, in which case it releases at once.
     * State 1 makes it waiting (3). Any other state falls back to idle or listening and reports
     * event 1 with the TSM cause.
     */
    private void handleFloorGranted(Message msg) {
        AsyncResult ar;
        boolean isNeedUploadGroupCallStateChanged = true;

        ar = (AsyncResult) msg.obj;
        GrpFloorGrantInfo info = (GrpFloorGrantInfo) ar.result;
        MyLog.i(TAG, "handleFloorGranted,ack:"
                + GrpFloorGrantInfo.getFloorStateName(info.getFloorState()) + ", callType="
                + info.getCallType());

        // Any grant indication ends a fast-PTT wait and cancels its pending timeout.
        isFastPttRequesting = false;
        removeMessages(EVENT_FAST_PTT_REQUESTING_TIMEOUT);
        if (info.getFloorState() == 0) {
            // The user already let go: the floor goes straight to releasing and the cached release
            // is sent, with no state notification on this path.
            if (PTT_STATE_UP == getPTTState()) {
                mGroupCallSession.setFloorState(5);
                // PTT was already released: release the floor again, passing
                // the call type only for video group calls.
                if (mCallTypeInCatch != 18) {
                    // For example, a cached type 5 is sent as -1, while 18 is kept.
                    mCallTypeInCatch = -1;
                }
                mCi.floorRelease(mGroupCallSession.getGroupId(), mCauseInCatch, -1,
                        mCallTypeInCatch, obtainMessage(EVENT_FLOOR_RELEASE_RESPONSE));
                isNeedUploadGroupCallStateChanged = false;
            } else {
                // The local user number is stored as both talker number and talker name.
                mGroupCallSession.setFloorState(2);
                mGroupCallSession.setGroupId(info.getGrpNum());
                mGroupCallSession.setFloorTalkerNumber(getUserNumber());
                mGroupCallSession.setFloorTalkerName(getUserNumber());
                mGroupCallSession.setAttribute(info.getCallAttribute());

                // update local&remote param
                if (AudioParamUtil.isAudioDesValid(info.getAudioDescription())) {
                    updateAudioParam(mGroupCallSession.getAudioParam(), info.getAudioDescription());
                }
                if (VideoParamUtil.isVideoDesValid(info.getVideoDescription())) {
                    updateVideoParam(mGroupCallSession.getVideoParam(), info.getVideoDescription());
                }
                // A null container is replaced by an empty one, so the session does not keep a
                // null container from a grant.
                Container container = info.getContainer();
                if (null == container) {
                    container = new Container();
                }
                mGroupCallSession.setContainer(container);
            }
            // A grant for the group recorded as groupId2 means that pending group has been served,
            // so the marker is cleared.
            if (TextUtils.equals(info.getGrpNum(), mGroupCallSession.getGroupId2())) {
                mGroupCallSession.setGroupId2("");
            }
            setPTTState(PTT_STATE_INIT);
        } else if (info.getFloorState() == 1) {
            mGroupCallSession.setFloorState(3);
        } else {
            changeFloorToIdleOrListening(mGroupCallSession);
            if (2 != mGroupCallSession.getState())
            {
                // If the group is not active and the floor fell back to idle, the whole session is
                // cleared to idle.
                if (0 == mGroupCallSession.getFloorState()) {
                    mGroupCallSession.clearToIdle();
                }
            }
            if (TextUtils.equals(info.getGrpNum(), mGroupCallSession.getGroupId2())) {
                mGroupCallSession.setGroupId2("");
            }
            setPTTState(PTT_STATE_INIT);
            // group call state change firstly,then event
            notifyGroupCallStateChanged(mGroupCallSession);
            isNeedUploadGroupCallStateChanged = false;
            notifyGroupCallEventOrReason(1, info.getTsmCause());
        }
        if (isNeedUploadGroupCallStateChanged) {
            notifyGroupCallStateChanged(mGroupCallSession);
        }
    }

    /**
     * Packs the pair as {msgType, reason}; for example, a requesting notice from floorRequest is
     * {5, 1500}.
     */
    private void notifyGroupCallEventOrReason(int msgType, int reason) {
        int[] code = new int[] {
                msgType, reason
        };
        mGroupCallFailRegistrants.notifyResult(code);
    }

    /**
     * Sets the floor to idle, or to listening when another user is talking.
     */
    private void changeFloorToIdleOrListening(GroupCallSession groupCallSession) {
        if (groupCallSession == null) {
            MyLog.e(TAG, "changeFloorToIdleOrListening, groupCallSession=null,do noting");
            return;
        }

        MyLog.i(TAG, "changeFloorToIdleOrListening");
        // An empty talker or the local user yields idle (0); any other talker yields listening
        // (1).
        if (TextUtils.isEmpty(groupCallSession.getFloorTalkerNumber())) {
            groupCallSession.setFloorState(0);
        } else if (UserNumberUtil.isSameUser(groupCallSession.getFloorTalkerNumber(),
                getUserNumber())) {
            groupCallSession.setFloorState(0);
        } else {
            groupCallSession.setFloorState(1);
        }
    }

    /**
     * The user number source depends on the platform solution name: Btrunc uses the Btrunc number,
     * 3GPP and WITEN the general one, and any other name gives "". A null result is also turned
     * into "".
     */
    private String getUserNumber() {
        String curUserNumber = "";
        String release = PlatformOperator.getLocalSolutionName();
        switch (release) {
            case "Btrunc":
                curUserNumber = SMManager.getDefaultManager().getBtruncUserdn();
                break;
            case "3GPP":
            case "WITEN":
                curUserNumber = SMManager.getDefaultManager().getUserdn();
                break;
            default:
                break;
        }
        curUserNumber = (curUserNumber == null) ? "" : curUserNumber;
        MyLog.i(TAG, "getUserNumber=" + SecurityUtils.toSafeText(curUserNumber));
        return curUserNumber;
    }

    private void handleVideoFloorInfo(Message msg) {
        MyLog.i(TAG, "handleVideoFloorInfo is in ");
        AsyncResult ar;

        ar = (AsyncResult) msg.obj;
        // Ignored unless the group is active and the indication's group number matches the session
        // group; only then are the video source id and name stored and listeners notified.
        if (null == ar) {
            MyLog.i(TAG, "handleVideoFloorInfo, msg.obj is null, return");
            return;
        }

        GrpCallVideoSourceInfo info = (GrpCallVideoSourceInfo) ar.result;
        if (null == info) {
            MyLog.i(TAG, "handleVideoFloorInfo, msg.obj.result is null, return");
            return;
        }

        // group invalid
        if (2 != mGroupCallSession.getState()) {
            MyLog.i(TAG, "handleVideoFloorInfo Group is not active!");
            return;
        }
        // check grpnum rule
        if (TextUtils.isEmpty(info.getGrpNum())
                || !UserNumberUtil.isSameUser(info.getGrpNum(), mGroupCallSession.getGroupId())) {
            MyLog.i(TAG, "handleVideoFloorInfo, group number is invalid, return");
            return;
        }

        mGroupCallSession.getVideoSourceInfo().setVideoSourceId(info.getVideoSourceId());
        mGroupCallSession.getVideoSourceInfo().setVideoSourceName(info.getVideoSourceName());
        notifyGroupCallStateChanged(mGroupCallSession);
    }

    private void handleVoiceFloorInfo(Message msg) {
        MyLog.i(TAG, "handleVoiceFloorInfo is in ");
        AsyncResult ar;

        ar = (AsyncResult) msg.obj;
        GrpCallFloorInfo info = (GrpCallFloorInfo) ar.result;

        // group invalid
        if (2 != mGroupCallSession.getState()) {
            MyLog.i(TAG, "handleVoiceFloorInfo Group is not active!");
            return;
        }
        int state = mGroupCallSession.getFloorState();
        // Only a floor that is not talking, requesting, releasing or waiting is changed here, so
        // local floor operations in flight are not overwritten.
        if (2 != state
                && 4 != state
                && 5 != state
                && 3 != state) {
            // An empty speaker means idle. A non-empty speaker moves only idle (0) to listening
            // (1), and only when the speaker is not the local user.
            if (TextUtils.isEmpty(info.getSpeakerNum())) {
                mGroupCallSession.setFloorState(0);
            } else {
                if (0 == state
                        && !UserNumberUtil.isSameUser(info.getSpeakerNum(), getUserNumber())) {
                    mGroupCallSession.setFloorState(1);
                }
            }
        } else {
            MyLog.i(TAG, "handleVoiceFloorInfo:" + "don't change state");
        }
        // Talker fields are updated and listeners notified even when the floor state was kept.
        mGroupCallSession.setFloorTalkerNumber(info.getSpeakerNum());
        mGroupCallSession.setFloorTalkerShortNumber(info.getSpeakerShortNum());
        mGroupCallSession.setFloorTalkerName(info.getSpeakerName());
        notifyGroupCallStateChanged(mGroupCallSession);
    }

    private void handleCallClosed(Message msg) {

        AsyncResult ar;
        boolean isNeedReleaseFloor = true;
        String grpNum = "";
        int cause = -1;

        // The Message has no AsyncResult when posted by notifyClearAllSession, leaving group
        // number "" and cause -1.
        ar = (AsyncResult) msg.obj;
        if (null != ar) {
            GrpCallClosedInfo info = (GrpCallClosedInfo) ar.result;
            if (null != info) {
                grpNum = info.getGrpNum();
                cause = info.getCause();
            }
        }

        // The group state becomes 1 before the floor check, so listeners always see this value
        // after a close.
        mGroupCallSession.setState(1);
        int floorStatus = mGroupCallSession.getFloorState();
        // While talking, requesting, waiting or releasing, the floor state is kept, and
        // clearToIdle and the PTT reset are skipped.
        if (2 == floorStatus
                || 4 == floorStatus
                || 3 == floorStatus
                || 5 == floorStatus) {
            isNeedReleaseFloor = false;
        }

        MyLog.i(TAG, "handleCallClosed is in, GroupNum=" + SecurityUtils.toSafeText(grpNum) + "; cause=" + cause + "; floorStatus="
                + floorStatus + "; isNeedReleaseFloor=" + isNeedReleaseFloor);

        mGroupCallSession.getCallType();
        if (isNeedReleaseFloor) {
            mGroupCallSession.clearToIdle();
            setPTTState(PTT_STATE_INIT);
        }

        notifyGroupCallStateChanged(mGroupCallSession);
        // Only cause 1556 is reported to the fail registrants, as event 2.
        if (1556 == cause) {
            notifyGroupCallEventOrReason(2, cause);
        }
        WakeLockUtils.releaseCallLock();
    }

    /**
     * Fills the session from the incoming call and marks the group active (2); the wake lock taken
     * here is released in handleCallClosed or handleGroupClosed.
     */
    private void handleCallSetup(Message msg) {
        MyLog.i(TAG, "[SP_KPI][SP_KPI]handleCallSetup is in");
        AsyncResult ar;
        ar = (AsyncResult) msg.obj;
        GrpCallIncomingInfo info = (GrpCallIncomingInfo) ar.result;
        MyLog.i(TAG, "handleCallSetup, GrpCallIncomingInfo: " + info.toString());

        mGroupCallSession.setCallType(info.getCallType());
        mGroupCallSession.setGroupId(info.getGrpNum());
        mGroupCallSession.setAttribute(info.getCallAttribute());
        mGroupCallSession.setPriority(info.getCallPriority());
        mGroupCallSession.setGroupOwner(info.getCallingNum());
        mGroupCallSession.setFloorTalkerNumber(info.getCallingNum());
        mGroupCallSession.setState(2);
        // Only video calls (18) set the floor here: talking if the caller is the local user,
        // otherwise listening; other call types keep the current floor state.
        if (info.getCallType() == 18) {
            if (UserNumberUtil.isSameUser(info.getCallingNum(), getUserNumber())) {
                mGroupCallSession.setFloorState(2);
            } else {
                mGroupCallSession.setFloorState(1);
            }
        }
        // The end-to-end key is stored only for encrypted calls.
        if (info.getCallAttribute().isEncrypt()) {
            mGroupCallSession.setEncryptKey(info.getE2eKey());
        }

        // Descriptions go into the downlink params, while a floor grant fills the session's main
        // audio and video params.
        if (AudioParamUtil.isAudioDesValid(info.getAudioDescription())) {
            updateAudioParam(mGroupCallSession.getDownAudioParam(), info.getAudioDescription());
        }
        if (VideoParamUtil.isVideoDesValid(info.getVideoDescription())) {
            updateVideoParam(mGroupCallSession.getDownVideoParam(), info.getVideoDescription());
        }
        mGroupCallSession.setPrivateAttribute(info.getPrivateAttr());

        notifyGroupCallStateChanged(mGroupCallSession);
        WakeLockUtils.acquireCallLock();
    }

    private void handleFloorReleased(Message msg) {
        MyLog.i(TAG, "handleFloorReleased is in ");
        AsyncResult ar;
        GroupCallSession mGroupCallSessionTmp = null;

        ar = (AsyncResult) msg.obj;
        GrpFloorReleaseInfo info = (GrpFloorReleaseInfo) ar.result;
        if (null == info) {
            MyLog.e(TAG, "handleFloorReleased GrpFloorReleaseInfo is null,do nothing");
            return;
        }
        MyLog.i(TAG, "handleFloorReleased, case = " + info.getCause());

        // Releases for another group are ignored with no notification.
        if (!info.getGrpNum().equals(mGroupCallSession.getGroupId())) {
            return;
        }
        // A press arrived while releasing: instead of falling back to idle, the floor goes to
        // requesting (4) and a new request is built from the stored session params and the cached
        // key.
        if (PTT_STATE_DOWN == getPTTState()) {
            mGroupCallSession.setFloorState(4);
            int callType = mGroupCallSession.getCallType();
            IpParam localAudio = mGroupCallSession.getAudioParam().getLocalIpParam();
            IpParam localVideo = mGroupCallSession.getVideoParam().getLocalIpParam();

            AudioDescription tmpAudioDes = generateAudioDescription(localAudio, callType);
            VideoDescription tmpVideoDes = generateVideoDescription(localVideo, callType);

            mCi.floorRequest(callType, mGroupCallSession.getAttribute(), mGroupCallSession.getGroupId(),
                    tmpAudioDes, tmpVideoDes, mE2eKyeInCatch, INVALID, obtainMessage(EVENT_FLOOR_REQUEST_RESPONSE));
        } else {
            try {
                // The snapshot is taken before any change, so the call type and group state from
                // before the release are still there for event 3.
                mGroupCallSessionTmp = mGroupCallSession.clone();
            } catch (CloneNotSupportedException e) {
                MyLog.e(TAG, "handleFloorReleased mGroupCallSession.clone Exception,do nothing");
            }
            changeFloorToIdleOrListening(mGroupCallSession);
            if (2 != mGroupCallSession.getState()
                    && 0 == mGroupCallSession.getFloorState()) {
                mGroupCallSession.clearToIdle();
            }
            if (!TextUtils.isEmpty(mGroupCallSession.getGroupId2())
                    && UserNumberUtil.isSameUser(info.getGrpNum(), mGroupCallSession.getGroupId2())) {
                mGroupCallSession.setGroupId2("");
            }

            // Event 2 carries the network's release cause; clearToIdle then resets the session
            // only if the group state is 1.
            notifyGroupCallEventOrReason(2, info.getCause());
            if (1 == mGroupCallSession.getState()) {
                mGroupCallSession.clearToIdle();
            }
        }
        setPTTState(PTT_STATE_INIT);
        notifyGroupCallStateChanged(mGroupCallSession);
        // For example, if the group was not active (state 1) when the release came, listeners get
        // event 3 with the call type the snapshot held.
        if (mGroupCallSessionTmp != null && 2 != mGroupCallSessionTmp.getState()) {
            notifyGroupCallEventOrReason(3,
                    mGroupCallSessionTmp.getCallType());
        }
    }

    private void handleFloorReleaseResponse(Message msg) {
        MyLog.i(TAG, "handleFloorReleaseResponse is in ");
    }

    private void handleFloorRequestResponse(Message msg) {
        MyLog.i(TAG, "handleFloorRequestResponse is in ");
    }

    private void handleCallCloseResponse(Message msg) {
        MyLog.i(TAG, "handleCallCloseResponse is in ");
    }

    private void handleJoinResponse(Message msg) {
        MyLog.i(TAG, "handleJoinResponse is in ");
        // Failure and success both end by notifying select-response listeners and clearing the
        // select session, which lets joinGroup accept the next selection.
        AsyncResult ar = (AsyncResult) msg.obj;

        if (null != ar.exception) {
            MyLog.i(TAG, "joinGroup ack failed!");
            mGroupCallSession.setGroupId2("");
            mGroupSelectSession.setSelectResult(1);
            notifySelectGroupResponse(mGroupSelectSession);
            // On failure, the group call session is wiped only if the selected group is empty and
            // the selection was not an emergency one.
            if ((TextUtils.isEmpty(mGroupSelectSession.getGroup()))
                    && 2 != mGroupSelectSession
                            .getSelectType()) {
                mGroupCallSession.clear();
                notifyGroupCallStateChanged(mGroupCallSession);
                mCpCurrentGroup = "";
            }
            mGroupSelectSession.clear();
            return;
        }
        // update group call session
        String oldDefaultGroupId = mGroupCallSession.getDefaultGroupId();
        String newDefaultGroupId = "";
        // An emergency selection keeps the old default group, so isSameUser is true and the
        // default branch below is skipped.
        if (2 == mGroupSelectSession.getSelectType()) {
            newDefaultGroupId = oldDefaultGroupId;
        } else {
            newDefaultGroupId = mGroupSelectSession.getGroup();
        }
        boolean isSameUser = UserNumberUtil.isSameUser(oldDefaultGroupId, newDefaultGroupId);
        MyLog.i(TAG, "joinGroup ack ok," + "SessionGroupId=" + SecurityUtils.toSafeText(mGroupSelectSession.getGroup())
                + ", oldDefaultGroupId=" + SecurityUtils.toSafeText(oldDefaultGroupId) + " , newDefaultGroupId="
                + SecurityUtils.toSafeText(newDefaultGroupId) + ", isSameUser=" + isSameUser);
        if (!isSameUser) {
            String groupId2Temp = "";
            // groupId2 survives the change of default unless it is the group just selected, in
            // which case it becomes "".
            if (!mGroupSelectSession.getGroup().equals(mGroupCallSession.getGroupId2())) {
                groupId2Temp = mGroupCallSession.getGroupId2();
            }
            // An active group call is not cleared by a change of default group.
            if (2 != mGroupCallSession.getState()) {
                mGroupCallSession.clear();
                mGroupCallSession.setState(1);
            }
            mGroupCallSession.setDefaultGroupId(newDefaultGroupId);
            mGroupCallSession.setGroupId2(groupId2Temp);
        }
        // keep the group id while the group call is active
        if (2 != mGroupCallSession.getState()) {
            mGroupCallSession.setGroupId(mGroupSelectSession.getGroup());
        }
        // an emergency selection does not change the current group
        if (2 != mGroupSelectSession.getSelectType()) {
            mCpCurrentGroup = mGroupSelectSession.getGroup();
        }

        notifyGroupCallStateChanged(mGroupCallSession);
        notifySelectGroupResponse(mGroupSelectSession);
        mGroupSelectSession.clear();
    }

    public void registForGroupCallStateChanged(Handler h, int what, Object obj) {
        mGroupCallStateRegistrants.addUnique(h, what, obj);
    }

    public void unregistForGroupCallStateChanged(Handler h) {
        mGroupCallStateRegistrants.remove(h);
    }

    /**
     * Listeners get a clone instead of the live session; if cloning fails, nobody is notified.
     */
    protected void notifyGroupCallStateChanged(GroupCallSession call) {
        try {
            mGroupCallStateRegistrants.notifyResult(call.clone());
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
    }

    public void registForTalkerTimeOutIndMsg(Handler h, int what, Object obj) {
        mTalkerTimeOutRegistrants.addUnique(h, what, obj);
    }

    public void registForGroupCallFailMsg(Handler h, int what, Object obj) {
        mGroupCallFailRegistrants.addUnique(h, what, obj);
    }

    public void notifyClearAllSession() {
        MyLog.i(TAG, "notifyClearAllSession");

        // The close path runs only when the session is not already state 1 with an idle floor;
        // EVENT_CLOSE_GROUP is always posted and runs after it on this handler.
        if (!(1 == mGroupCallSession.getState()
                && 0 == mGroupCallSession.getFloorState())) {
            notifyGroupCallStateChanged(mGroupCallSession);
            sendEmptyMessage(EVENT_CALL_CLOSED);
        }
        sendEmptyMessage(EVENT_CLOSE_GROUP);

    }

    public GroupCallSession getGroupCallSession() {
        try {
            // Callers get a clone, or a new empty session if cloning throws.
            return mGroupCallSession.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return new GroupCallSession();
    }

    public void registForSelectGroupResponse(Handler h, int what, Object obj) {
        mSelectGroupResponseRegistrants.addUnique(h, what, obj);
    }

    public void unregistForSelectGroupResponse(Handler h) {
        mSelectGroupResponseRegistrants.remove(h);
    }

    protected void notifySelectGroupResponse(GroupSelectSession mGroupSelectSession) {
        try {
            mSelectGroupResponseRegistrants.notifyResult(mGroupSelectSession.clone());
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
    }

    public int getSelectionStatus() {
        // Reports 0 when no select session exists, otherwise its current select status.
        if (mGroupSelectSession != null)
            return mGroupSelectSession.getSelectStatus();
        return 0;
    }
}

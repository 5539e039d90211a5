/*
 * Runs the group call of the selected group on this terminal. A press with no call running leads
 * through call to ThreadProcSig.sendCall. The answer comes back to SigListener.onCallAccept, and
 * startSession starts the voice in PocMediaProxy and floor control in TbcpStateMachine. The
 * ITbcpListener callbacks then update mSession and play the tones. Every close, hangup or media
 * failure ends in endSession, which stops both parts, frees the ports and audio session and adds
 * the call's time. mSession, mPressPending, mAudioSid and mCallInfo are shared by the binder
 * calls, the signalling and floor callbacks and PocHandler.
 */
package lte.trunk.tapp.poc.service;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.os.SystemClock;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.SparseIntArray;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import lte.trunk.ecomm.framework.common.tbcp.MapGroupInfo;
import lte.trunk.ecomm.framework.common.tbcp.TBCPHandler;
import lte.trunk.tapp.poc.agent.ISipListener;
import lte.trunk.tapp.poc.agent.SipProxy;
import lte.trunk.tapp.poc.base.Capability;
import lte.trunk.tapp.poc.encrypt.KdcEncryptAdapter;
import lte.trunk.tapp.poc.media.MediaProxyListener;
import lte.trunk.tapp.poc.media.PocMediaProxy;
import lte.trunk.tapp.poc.service.groupCallSwitch.GroupCallSwitchChangeListener;
import lte.trunk.tapp.poc.service.groupCallSwitch.GroupCallSwitchManager;
import lte.trunk.tapp.sdk.audio.TAppAudioManager;
import lte.trunk.tapp.sdk.common.Utils;
import lte.trunk.tapp.sdk.dc.DataManager;
import lte.trunk.tapp.sdk.log.MyLog;
import lte.trunk.tapp.sdk.poc.IPocService;
import lte.trunk.tapp.sdk.poc.PocConstants;
import lte.trunk.tapp.sdk.poc.PocManager;
import lte.trunk.tapp.sdk.poc.PocSessionInfo;
import lte.trunk.tapp.sdk.server.BaseService;
import lte.trunk.tapp.sdk.server.IMessageManager;
import lte.trunk.tapp.sdk.sip.AnnouncementInfo;
import lte.trunk.tapp.sdk.sip.LocationConfigInfo;
import lte.trunk.tapp.sdk.sip.SipInfo;
import lte.trunk.tapp.sdk.video.CallInfo;

/**
 * The push-to-talk service "pocsvc". It holds the selected group and the group call session and
 * drives the parts that do the work: SIP signalling through ThreadProcSig and SipProxy, floor
 * control through ThreadProcTbcp and TbcpStateMachine, the voice through PocMediaProxy, and the
 * group scan, multicast (eMBMS), KDC encryption and tones. Those parts report back through the
 * listener interfaces implemented here and through the POC handler messages 34 (SFN location
 * report), 35 (map received on multicast), 39 (listening status report), 40 (group scan list),
 * 47 (encryption state) and 48 (rebuild of the emergency refer). Session changes go out as the
 * ACTION_POC_SESSION broadcast with the PocSessionInfo.
 */
public class PocService extends BaseService implements ISipListener, ITbcpListener,
        ITbcpSFNMsgListener, MediaProxyListener, UpgradeToEmergencyChecker,
        GroupCallSwitchChangeListener
{
    private static final String TAG = "PocService";

    /** Call type of the voice group call in ThreadProcSig. */
    private static final int CALL_TYPE_POC = 5;

    /** Call type of the group selection in ThreadProcSig. */
    private static final int CALL_TYPE_SELECT = 6;

    /**
     * Only receivers that hold this permission get the session broadcasts.
     */
    private static final String PERMISSION_POC_INFO = "lte.trunk.permission.POC_INFOMATION_INTENT";

    /**
     * Read through DataManager by getMCPTTUserStatus.
     */
    private static final String USER_STATUS_URI = DataManager.getUriFor("userdata", "USER_STATUS_SELECT_MSG");

    /** Time of the group calls already ended, reported by PocSessionTimeReporter. */
    public static long mPocAccumulateTime = 0;

    /**
     * Runs on the HandlerThread made in onCreate. The POC messages and the group scan and
     * multicast controllers use it, and onDestroy quits its looper.
     */
    private Handler mHandler;

    private SipProxy mSipProxy;

    private ThreadProcSig mSigProc;

    private ThreadProcTbcp mTbcpProc;

    private TbcpStateMachine mTbcpFsm;

    private PocMediaProxy mMediaProxy;

    private TAppAudioManager mAudioManager;

    private EncryptController mEncryptController;

    private GroupScanController mGroupScanController;

    private MulticastController mMulticastController;

    private RingToneManager mRingToneManager;

    private PocSessionTimeReporter mSessionTimeReporter;

    private final VolumeBoostManager mVolumeBoost = new VolumeBoostManager();

    /**
     * A single object changed in place; every broadcast and every getPocSession call carry its
     * current fields.
     */
    private final PocSessionInfo mSession = new PocSessionInfo();

    /**
     * Null until the first successful selectGroup, and never changed while a call runs.
     */
    private String mCurrentGroup = null;

    /**
     * Set by startSession and cleared by endSession; the emergency upgrade and the emergency
     * status read it.
     */
    private CallInfo mCallInfo = null;

    /**
     * Set by a press or an outgoing call. It is cleared by a grant, a deny, a failed request, a
     * release, the init timeout and endSession. While it is set, a further press returns
     * POC_TOKEN_REQUESTING.
     */
    private boolean mPressPending = false;

    /**
     * Set by an outgoing or incoming emergency call or by an accepted upgrade.
     * hangupEmergencyCall, the hot microphone and the emergency status read it.
     */
    private boolean mEmergency = false;

    /**
     * Kept so that startSession and a later floor taken apply the user's speaker mute.
     */
    private boolean mSpeakerMute = false;

    /**
     * -1 means no audio session is held.
     */
    private int mAudioSid = -1;

    /**
     * A random SSRC that is new for every session; it is given to floor control and to speaking.
     */
    private long mSsrc = 0;

    /**
     * The elapsedRealtime of the session start, or 0 when no session runs.
     */
    private long mSessionStart = 0;

    /**
     * While this is off, getOngoingSessionTime reports 0.
     */
    private boolean mAccumulating = false;

    /**
     * The call id of the last session started; it is kept after the session ends.
     */
    private String mPreGroupCallSessionId = null;

    private final IBinder mBinder = new PocBinder();

    @Override
    public void onCreate()
    {
        MyLog.i(TAG, "onCreate");
        // The handler thread is made first because the scan and multicast controllers take the
        // handler.
        HandlerThread thread = new HandlerThread("PocService");
        thread.start();
        mHandler = new PocHandler(thread.getLooper());

        mAudioManager = new TAppAudioManager(this);
        // The media proxy is built before the encryption and multicast controllers, which both
        // take it.
        mMediaProxy = new PocMediaProxy(this, this, mAudioManager);
        mSipProxy = new SipProxy(this, this);
        mSigProc = new ThreadProcSig(mSipProxy, new SigListener());
        mTbcpProc = new ThreadProcTbcp();
        // The solution mode is read only once here, so the TBCPHandler keeps the mode it was built
        // with for the life of the service.
        mTbcpProc.setTBCPHandler(new TBCPHandler(isMCPTTMode() ? 2 : 1));
        mTbcpProc.registerSfnMsgListener(this);
        // The state machine takes the TBCP thread built just above, so that thread must exist
        // first.
        mTbcpFsm = new TbcpStateMachine(this, mTbcpProc, this);
        mEncryptController = new EncryptController(mMediaProxy, KdcEncryptAdapter.getInstance(this), this);
        mGroupScanController = new GroupScanController(mHandler);
        mMulticastController = new MulticastController(mHandler, mMediaProxy);
        mMulticastController.registerMbmsListener();
        mRingToneManager = new RingToneManager(this);
        // This comes after mRingToneManager exists, since loadTones configures it.
        loadTones();
        mSessionTimeReporter = new PocSessionTimeReporter();
        mSessionTimeReporter.pocRegisterPowerManager(this);
        GroupCallSwitchManager.getInstance().init(this, this);

        mGroupScanController.pocAddGroupDataObserver();
        // The base service setup runs only after every part above exists.
        super.onCreate();
    }

    /**
     * Tones 1 to 3 from the raw resources that are present; a missing tone plays nothing.
     */
    private void loadTones()
    {
        // At most two tones can sound at once.
        SoundPool pool = new SoundPool.Builder().setMaxStreams(2).build();
        SparseIntArray sounds = new SparseIntArray();
        String[] tones = {"high_1", "low_1", "low_2"};
        for (int i = 0; i < tones.length; i++)
        {
            int id = getResources().getIdentifier(tones[i], "raw", getPackageName());
            // getIdentifier returns 0 for a missing resource, which is then skipped.
            if (id != 0)
            {
                // Keys 1 to 3 follow the array order and match the indexes playTone uses: high_1
                // is 1 and low_2 is 3.
                sounds.put(i + 1, pool.load(this, id, 1));
            }
        }
        // The second table is passed empty.
        mRingToneManager.setsoundPool(pool, sounds, new SparseIntArray());
        mRingToneManager.setAudioManager((AudioManager) getSystemService(Context.AUDIO_SERVICE));
        mRingToneManager.setVibrator((Vibrator) getSystemService(Context.VIBRATOR_SERVICE));
    }

    /**
     * Tone 1 (high_1) grants the floor, 2 (low_1) frees it, 3 (low_2) refuses it.
     */
    private void playTone(int index)
    {
        // Capability decides whether the tone plays through the hi-fi path.
        mRingToneManager.playRing(Capability.canPlayRingFromHifi(), index, false);
    }

    @Override
    protected String getServiceName()
    {
        return PocManager.SVC_NAME;
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return mBinder;
    }

    @Override
    public void onDestroy()
    {
        // Signalling stops first, then the floor state machine and its thread. quitSafely still
        // runs the messages already due before the handler thread ends.
        mSigProc.onDestroy();
        mTbcpFsm.onDestroy();
        mTbcpProc.onDestroy();
        mHandler.getLooper().quitSafely();
        super.onDestroy();
    }

    // ------------------------------------------------------------------ used by the poc classes

    public Handler getHandler()
    {
        return mHandler;
    }

    public String getCurrentGroup()
    {
        return mCurrentGroup;
    }

    public boolean isCalling()
    {
        // Every state except idle counts, so a call still being set up blocks group selection and
        // makes a press ask for the floor.
        return ThreadProcSig.STATE_IDLE != mSigProc.getPocCallState();
    }

    public boolean isMCPTTMode()
    {
        // This is asked again on each call, unlike the TBCPHandler chosen in onCreate.
        return SolutionModeUtil.isMcpttMode(this);
    }

    /**
     * A map received on multicast for the selected group answers the server and joins the call.
     */
    public void tryCheckAndAck(int reason, MapGroupInfo mapGroupInfo)
    {
        if (mapGroupInfo == null)
        {
            // Nothing is sent for a null map.
            return;
        }
        mTbcpFsm.sendTBMCPCAck(reason, mapGroupInfo.getSessionIdInfo());
    }

    public void getStartAccumulatedTime()
    {
        mAccumulating = true;
    }

    public void getStopAccumulatedTime()
    {
        mAccumulating = false;
    }

    public void getClearAccumulatedTime()
    {
        mPocAccumulateTime = 0;
    }

    /** Time of the running group call, while the accumulation is on. */
    public long getOngoingSessionTime()
    {
        // Example: a start at 10000 ms and now at 25000 ms gives 15000. The result is 0 when no
        // session runs or accumulation is off.
        return (mAccumulating && mSessionStart > 0) ? SystemClock.elapsedRealtime() - mSessionStart : 0;
    }

    // ------------------------------------------------------------------ operations

    int selectGroup(String group, boolean isUserOperation)
    {
        // The checks run in order: empty name, call running, same group. Only a new group chosen
        // while idle is stored and sent, so picking the current group again never sends anything.
        if (TextUtils.isEmpty(group))
        {
            return PocConstants.POC_CALL_REMOTENUM_CANNOT_BE_NULL;
        }
        if (isCalling())
        {
            return PocConstants.POC_STATE_ERROR;
        }
        if (group.equals(mCurrentGroup))
        {
            return PocConstants.POC_SELECT_SAME_GROUP_FAIL;
        }
        mCurrentGroup = group;
        // A change the user did not make is flagged as such to the group scan.
        mGroupScanController.setCurrentGroup(group, !isUserOperation);
        mMulticastController.onCurrentGroupChanged(group);
        // The group selection goes out as call type 6 through ThreadProcSig.
        mSigProc.sendGroupSelection(CALL_TYPE_SELECT, PocConstants.NORMAL, group);
        return PocConstants.POC_SUCCESS;
    }

    /**
     * The first press calls the selected group; a press in the call asks for the floor.
     */
    int press(boolean emergency)
    {
        if (TextUtils.isEmpty(mCurrentGroup))
        {
            MyLog.e(TAG, "press, no group selected");
            return PocConstants.POC_SELECT_GROUP_FAIL;
        }
        if (!isCalling())
        {
            return call(emergency);
        }
        // Example: the first press while idle makes the call and sets the flag, so a second press
        // before the grant returns POC_TOKEN_REQUESTING and sends nothing.
        if (mPressPending)
        {
            return PocConstants.POC_TOKEN_REQUESTING;
        }
        mPressPending = true;
        // arg1 is 1 for an emergency floor request and 0 otherwise.
        mTbcpFsm.sendMessage(TbcpStateMachine.MSG_SEND_TBCP_REQUEST, emergency ? 1 : 0, 0, null);
        return PocConstants.POC_SUCCESS;
    }

    private int call(boolean emergency)
    {
        // The ports come first: without them nothing is changed and the call fails.
        PocMediaProxy.PocPorts ports = mMediaProxy.createPorts();
        if (ports == null)
        {
            MyLog.e(TAG, "call, no media ports");
            return PocConstants.POC_SESSION_CALL_FAIL;
        }
        mEmergency = emergency;
        mPressPending = true;
        // The audio session, in emergency or normal mode, is held before the call is signalled.
        mAudioSid = mAudioManager.requestAudioSid(TAppAudioManager.POC_CALL, TAppAudioManager.AUDIO_CALL,
                emergency ? TAppAudioManager.CALL_EMERGENT_MODE : TAppAudioManager.CALL_NORMAL_MODE,
                TAppAudioManager.CALL_AUTO_CONFIRM, emergency ? 1 : 0);
        // The result comes back through SigListener: onCallAccept or one of the onCallClose
        // methods.
        mSigProc.sendCall(CALL_TYPE_POC, emergency ? PocConstants.EMEGENCY : PocConstants.NORMAL,
                mCurrentGroup, ports.rtpPort, ports.rtcpPort, 0, "", "");
        return PocConstants.POC_SUCCESS;
    }

    int release()
    {
        if (!isCalling())
        {
            return PocConstants.POC_STATE_ERROR;
        }
        // The flag is cleared before the release is queued, so a press right after it may ask for
        // the floor again.
        mPressPending = false;
        mTbcpFsm.sendMessage(TbcpStateMachine.MSG_SEND_TBCP_RELEASE);
        return PocConstants.POC_SUCCESS;
    }

    void hangup()
    {
        mSigProc.sendHangup(CALL_TYPE_POC);
        // The local session ends at once with reason POC_CLOSE_BY_POC_SERVICE, without waiting for
        // the signalling answer.
        endSession(PocConstants.POC_CLOSE_BY_POC_SERVICE);
    }

    private void endSession(int reason)
    {
        // Floor control stops before the media and the ports are released.
        mTbcpFsm.stopCall();
        mMediaProxy.stopMediaAndReleasePorts();
        // The -1 guard keeps a second endSession, such as a hangup followed by the close callback,
        // from releasing the audio session twice.
        if (mAudioSid >= 0)
        {
            mAudioManager.releaseSession(mAudioSid);
            mAudioSid = -1;
        }
        // Example: a start at 10000 ms and an end at 70000 ms adds 60000. Zeroing the start makes
        // a repeated endSession add nothing.
        if (mSessionStart > 0)
        {
            mPocAccumulateTime += SystemClock.elapsedRealtime() - mSessionStart;
            mSessionStart = 0;
        }
        mPressPending = false;
        mEmergency = false;
        mCallInfo = null;
        mSession.sessionExist = PocConstants.NO;
        mSession.tokenState = PocConstants.TOKEN_IDLE;
        mSession.speakName = "";
        mSession.speakNumber = "";
        // The broadcast carries the close reason and goes out after the fields are reset.
        notifySession(reason);
    }

    private void notifySession(int reason)
    {
        // The group name is refreshed on every broadcast, and it is empty when no group is
        // selected.
        mSession.groupName = mCurrentGroup == null ? "" : mCurrentGroup;
        Intent intent = new Intent(PocConstants.ACTION_POC_SESSION);
        intent.putExtra(PocConstants.POC_SESSION, mSession);
        intent.putExtra(PocConstants.SESSION_REASON, reason);
        sendBroadcast(intent, PERMISSION_POC_INFO);
    }

    // ------------------------------------------------------------------ ISigListener

    /**
     * The results of ThreadProcSig. An inner class, since ISigListener and ISipListener both have
     * onCallIncoming(CallInfo) with other meanings.
     */
    private class SigListener implements ISigListener
    {
        @Override
        public void localTimeOut(int timeoutEventId)
        {
            MyLog.i(TAG, "localTimeOut " + timeoutEventId);
            // The timeout id is sent as the reason, and the session fields are left unchanged.
            notifySession(timeoutEventId);
        }

        /** A group call of the group is answered at once with new media ports. */
        @Override
        public boolean onCallIncoming(CallInfo info)
        {
            PocMediaProxy.PocPorts ports = mMediaProxy.createPorts();
            if (ports == null)
            {
                MyLog.e(TAG, "onCallIncoming, no media ports");
                return false;
            }
            // direction 0 marks the call as incoming, and startSession and the emergency status
            // read it that way.
            info.localAudioRtpPort = ports.rtpPort;
            info.localAudioRtcpPort = ports.rtcpPort;
            info.direction = 0;
            mAudioSid = mAudioManager.requestAudioSid(TAppAudioManager.POC_CALL, TAppAudioManager.AUDIO_CALL,
                    info.emergency, TAppAudioManager.CALL_AUTO_CONFIRM, info.emergency);
            // The accept goes out before the session starts, and startSession's result is returned
            // to ThreadProcSig.
            mSigProc.sendAccept(info);
            return startSession(info);
        }

        @Override
        public void onCallClose(int cause, int callMode)
        {
            MyLog.i(TAG, "onCallClose cause=" + cause + " mode=" + callMode);
            if (CALL_TYPE_POC == cause)
            {
                endSession(callMode);
            }
        }

        @Override
        public boolean onCallAccept(CallInfo info)
        {
            return startSession(info);
        }

        @Override
        public void onCallClose(SipInfo sipinfo, int callType)
        {
            // Closes of other call types, such as the group selection, leave the session running.
            if (CALL_TYPE_POC == callType)
            {
                // Without a SipInfo, the reason is POC_CLOSE_BY_POC_SERVICE.
                endSession(sipinfo == null ? PocConstants.POC_CLOSE_BY_POC_SERVICE : sipinfo.reason);
            }
        }

        @Override
        public void onCallClose(String cancelId, int cause, int callType)
        {
            if (CALL_TYPE_POC == callType)
            {
                endSession(cause);
            }
        }
    }

    /**
     * The call is up: voice and floor control start; an outgoing call holds the floor.
     */
    private boolean startSession(CallInfo info)
    {
        // Only the voice group call type starts a session; any other type returns false to the
        // caller.
        if (info == null || info.videoType != CALL_TYPE_POC)
        {
            return false;
        }
        mCallInfo = info;
        mEmergency = info.emergency == 1;
        // A random int read as an unsigned 32-bit value, so -1 becomes 4294967295.
        mSsrc = new Random().nextInt() & 0xffffffffL;
        mSessionStart = SystemClock.elapsedRealtime();
        mPreGroupCallSessionId = info.callId;
        // The NAT state and the user's speaker mute are passed to the media start.
        mMediaProxy.startMedia(info, false, mSipProxy.isNat(), mSpeakerMute, false, false);
        // direction 1 means this terminal created the call; any other value counts as joining it.
        int act = info.direction == 1 ? PocConstants.ACT_CREATED : PocConstants.ACT_BE_INVOLVED;
        // Floor control is set up toward the remote RTCP port with the session SSRC.
        mTbcpFsm.startCall(info.remoteAudioRtcpPort, mSsrc, act);
        mSession.sessionExist = PocConstants.YES;
        mSession.sessionAct = act;
        notifySession(PocConstants.POC_SUCCESS);
        return true;
    }

    // ------------------------------------------------------------------ ITbcpListener

    @Override
    public void rcvTbcpGranted(int grantType)
    {
        // The pending press is answered, so a new press may ask for the floor again.
        mPressPending = false;
        mSession.tokenState = PocConstants.TOKEN_GRANTED;
        mSession.speakName = PocConstants.SPEAKING_ME;
        mSession.speakNumber = "";
        playTone(1);
        // Sending starts with the session SSRC under the audio session held, and the multicast
        // side learns that this terminal is speaking.
        mMediaProxy.speaking(mSsrc, mAudioSid);
        mMulticastController.setSpeakingOrListeningStatus(true);
        notifySession(PocConstants.POC_SUCCESS);
    }

    @Override
    public void rcvTbcpIdle()
    {
        mSession.tokenState = PocConstants.TOKEN_IDLE;
        mSession.speakName = PocConstants.SPEAKING_NONE;
        mSession.speakNumber = "";
        // Tone 2 marks the floor as free, and the media goes idle.
        playTone(2);
        mMediaProxy.idle(mAudioSid);
        notifySession(PocConstants.POC_SUCCESS);
    }

    /** crelayId is "number\nname" of the speaker. */
    @Override
    public void rcvTbcpTaken(String crelayId, int slotnum)
    {
        // Example: "1001\nOperator" gives number 1001 and name Operator. A null or one-part id
        // leaves the name empty, and the limit of 2 keeps any later newlines inside the name.
        String[] speaker = (crelayId == null ? "" : crelayId).split("\n", 2);
        mSession.tokenState = PocConstants.TOKEN_TAKEN;
        mSession.speakNumber = speaker[0];
        mSession.speakName = speaker.length > 1 ? speaker[1] : "";
        // Playback follows the user's speaker mute.
        mMediaProxy.listening(mAudioSid, mSpeakerMute);
        mMulticastController.setSpeakingOrListeningStatus(false);
        notifySession(PocConstants.POC_SUCCESS);
    }

    @Override
    public void rcvTbcpRevoke()
    {
        mSession.tokenState = PocConstants.TOKEN_RELEASED;
        mMediaProxy.setMute();
        // Unlike a plain release, a revoke is reported with POC_FORCED_TO_RELEASE_FLOOR.
        notifySession(PocConstants.POC_FORCED_TO_RELEASE_FLOOR);
    }

    @Override
    public void rcvTbcpRelease()
    {
        mSession.tokenState = PocConstants.TOKEN_RELEASED;
        mMediaProxy.setMute();
        notifySession(PocConstants.POC_SUCCESS);
    }

    @Override
    public void rcvTbcpDeny()
    {
        // A deny and a failed request both end the pending press and play tone 3.
        mPressPending = false;
        mSession.tokenState = PocConstants.TOKEN_DENY;
        playTone(3);
        notifySession(PocConstants.POC_SUCCESS);
    }

    @Override
    public void tbcpRequestFail()
    {
        mPressPending = false;
        mSession.tokenState = PocConstants.TOKEN_REQUEST_FAIL;
        playTone(3);
        notifySession(PocConstants.POC_SUCCESS);
    }

    @Override
    public void tbcpReleaseFail()
    {
        // A failed release is still shown as released, and the microphone is muted.
        mSession.tokenState = PocConstants.TOKEN_RELEASED;
        mMediaProxy.setMute();
        notifySession(PocConstants.POC_SUCCESS);
    }

    @Override
    public void tbcpRequestByRefer()
    {
        // Reported as releasing while the floor request goes by refer.
        mSession.tokenState = PocConstants.TOKEN_RELEASING;
        notifySession(PocConstants.POC_SUCCESS);
    }

    @Override
    public void initStateTimeout()
    {
        // The pending press is dropped and the token goes idle, and the broadcast gives
        // POC_MEDIA_LINK_TIMEOUT as the reason.
        mPressPending = false;
        mSession.tokenState = PocConstants.TOKEN_IDLE;
        notifySession(PocConstants.POC_MEDIA_LINK_TIMEOUT);
    }

    // ------------------------------------------------------------------ ITbcpSFNMsgListener

    @Override
    public void rcvTbcpMap(MapGroupInfo mapgroupinfo)
    {
        // Map news goes to both the group scan and the multicast controller. Connect and
        // disconnect reach only multicast, and group status reaches only the scan.
        mGroupScanController.inComingMapInfo(mapgroupinfo);
        mMulticastController.addMapGroupInfo(mapgroupinfo);
    }

    @Override
    public void rcvTbcpUnMap(MapGroupInfo mapgroupinfo)
    {
        mGroupScanController.inComingUnmapInfo(mapgroupinfo);
        mMulticastController.removeGroupMapInfo(mapgroupinfo);
    }

    @Override
    public void rcvTbcpDisConnect(MapGroupInfo mapgroupinfo)
    {
        mMulticastController.removeGroupMapInfo(mapgroupinfo);
    }

    @Override
    public void rcvTbcpConnect(MapGroupInfo mapgroupinfo)
    {
        mMulticastController.addMapGroupInfo(mapgroupinfo);
    }

    @Override
    public void rcvTbcpGroupStatus(MapGroupInfo mapgroupinfo)
    {
        mGroupScanController.inComingMapInfo(mapgroupinfo);
    }

    // ------------------------------------------------------------------ MediaProxyListener

    @Override
    public void mediaServiceDie()
    {
        // Both media failures hang up only during a call; an idle service ignores them.
        if (isCalling())
        {
            hangup();
        }
    }

    @Override
    public void mediaLinkDown()
    {
        if (isCalling())
        {
            hangup();
        }
    }

    @Override
    public void onPostMediaStart()
    {
        // The TBCP callback is attached only after the media is running.
        mTbcpProc.setPocTBCPCallback();
    }

    @Override
    public void onPreMediaStop()
    {
        MyLog.i(TAG, "onPreMediaStop");
    }

    // ------------------------------------------------------------------ others

    @Override
    public boolean isUpgradeToEmergency()
    {
        return mEmergency;
    }

    @Override
    public void onSwitchChanged()
    {
        // Turning group calls off ends a running call; turning them on does nothing here.
        if (!GroupCallSwitchManager.getInstance().isGroupCallEnabled() && isCalling())
        {
            hangup();
        }
    }

    // ------------------------------------------------------------------ ISipListener

    @Override
    public void onCallClose(String cause, int hungupType)
    {
        // SIP events are queued to ThreadProcSig, which holds the call state; session changes come
        // back through SigListener.
        mSigProc.sendOnCallClose(cause, hungupType);
    }

    @Override
    public void onCallClose(SipInfo dialog)
    {
        mSigProc.sendOnCallClose(dialog);
    }

    @Override
    public void onCallConfirmed(String teamid)
    {
        MyLog.i(TAG, "onCallConfirmed " + Utils.toSafeText(teamid));
    }

    @Override
    public void onPreEstablishReset()
    {
        // Broadcasts the unchanged session with reason POC_MCPTT_PRE_ES_RESET.
        notifySession(PocConstants.POC_MCPTT_PRE_ES_RESET);
    }

    @Override
    public void onCallTimeout(String callId)
    {
        mSigProc.sendOnCallTimeout(callId);
    }

    @Override
    public void onSfnGroupSelectSuccess(CallInfo callInfo)
    {
        MyLog.i(TAG, "onSfnGroupSelectSuccess");
    }

    @Override
    public void onSfnListeningStatusSuccess(CallInfo callInfo)
    {
        MyLog.i(TAG, "onSfnListeningStatusSuccess");
    }

    @Override
    public void onSfnListeningStatusOngoing(CallInfo callInfo)
    {
        MyLog.i(TAG, "onSfnListeningStatusOngoing");
    }

    @Override
    public void onSfnListeningStatusTimeout(CallInfo callInfo)
    {
        // A listening status report that timed out or failed is sent again by the multicast
        // controller.
        mMulticastController.sendListeningStatusChangedRetry();
    }

    @Override
    public void onSfnListeningStatusFailure(CallInfo callInfo)
    {
        mMulticastController.sendListeningStatusChangedRetry();
    }

    @Override
    public void onSfnListeningStatusMsgControl(CallInfo callInfo)
    {
        MyLog.i(TAG, "onSfnListeningStatusMsgControl");
    }

    @Override
    public void sfnReportLocationTimeout(CallInfo callInfo)
    {
        mMulticastController.sfnReportLocation();
    }

    @Override
    public void onCallAccepted(CallInfo invite)
    {
        mSigProc.sendOnCallAccept(invite);
    }

    @Override
    public void onMessageAnnouncementInfo(AnnouncementInfo info)
    {
        // The message only carries the info; it goes straight to the controller and is not sent
        // through the handler.
        Message msg = mHandler.obtainMessage();
        msg.obj = info;
        mMulticastController.updateAnnouncementInfo(msg);
    }

    @Override
    public boolean onCallResponseForInfo(CallInfo callInfo)
    {
        return true;
    }

    @Override
    public boolean onCallIncoming(CallInfo callInfo)
    {
        // Returns true at once; ThreadProcSig decides later, in SigListener.onCallIncoming.
        mSigProc.sendOnCallIncoming(callInfo);
        return true;
    }

    @Override
    public void onCallUpdateRequestAck(CallInfo callInfo)
    {
        MyLog.i(TAG, "onCallUpdateRequestAck");
    }

    @Override
    public void onCallTransferRefused(int reason, int responseCode)
    {
        // Every refer failure (refused or timed out) reaches the state machine as the same fail
        // message.
        mTbcpFsm.sendMessage(TbcpStateMachine.MSG_TBCP_REQUEST_FAIL_BY_REFER);
    }

    @Override
    public void onCallTransferRefused(SipInfo info)
    {
        mTbcpFsm.sendMessage(TbcpStateMachine.MSG_TBCP_REQUEST_FAIL_BY_REFER);
    }

    /** The upgrade to emergency was accepted: the floor is asked for with emergency priority. */
    @Override
    public void onCallTransferAccepted(CallInfo syncMessage)
    {
        mEmergency = true;
        mTbcpFsm.sendMessage(TbcpStateMachine.MSG_SEND_TBCP_REQUEST_BY_REFER);
    }

    @Override
    public void onDlgReferTimeout(int reason)
    {
        mTbcpFsm.sendMessage(TbcpStateMachine.MSG_TBCP_REQUEST_FAIL_BY_REFER);
    }

    @Override
    public void onMessageLocationConfig(LocationConfigInfo info)
    {
        // Reaches PocHandler case 34 as a LocationConfigInfo, which is stored for later reports.
        Message msg = mHandler.obtainMessage(34, info);
        mHandler.sendMessage(msg);
    }

    @Override
    public void onOptionSuccess(SipInfo info)
    {
        // The call id, or null when there is no SipInfo, goes to the encryption controller.
        mEncryptController.onOptionSuccess(info == null ? null : info.callId);
    }

    @Override
    public void onOptionTimeout(SipInfo info)
    {
        mEncryptController.onOptionTimeout(info == null ? null : info.callId);
    }

    @Override
    public void onOptionFailure(SipInfo info)
    {
        mEncryptController.onOptionFalure(info == null ? null : info.callId);
    }

    // ------------------------------------------------------------------ POC handler

    private LocationConfigInfo mLocationConfig = null;

    private class PocHandler extends Handler
    {
        PocHandler(Looper looper)
        {
            super(looper);
        }

        @Override
        @SuppressWarnings("unchecked")
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                // Message 34 carries either the config, kept in mLocationConfig, or a list of
                // location strings. A list is reported with the current group and the last config,
                // and a report that arrives before any config passes null.
                case 34:
                    if (msg.obj instanceof LocationConfigInfo)
                    {
                        mLocationConfig = (LocationConfigInfo) msg.obj;
                    }
                    else
                    {
                        mSipProxy.sfnReportLocation((List<String>) msg.obj, mCurrentGroup, mLocationConfig);
                    }
                    break;
                case 35:
                    // Reason 0 is used for a map received on multicast.
                    tryCheckAndAck(0, (MapGroupInfo) msg.obj);
                    break;
                case 39:
                {
                    // The listening status comes in the Bundle under the keys isListening,
                    // sessionId, isApplication and tmgiList.
                    Bundle data = msg.getData();
                    mSipProxy.sfnReportListeningStatus(data.getBoolean("isListening"),
                            data.getString("sessionId"), data.getBoolean("isApplication"),
                            data.getStringArrayList("tmgiList"));
                    break;
                }
                case 40:
                    // The list is copied, so the sender may change its own list afterwards.
                    mMulticastController.setAffiliatedGroups(new ArrayList<String>((List<String>) msg.obj));
                    break;
                case 47:
                    // arg1 holds the encryption state passed to SipProxy.
                    mSipProxy.encryptOption(msg.arg1);
                    break;
                case 48:
                {
                    Bundle data = (Bundle) msg.obj;
                    // A new CallInfo for the selected group, marked as an emergency and carrying
                    // the KDC crypto request, prepares the emergency refer in advance.
                    CallInfo info = new CallInfo();
                    info.remoteNum = data.getString(EncryptController.PARAMS_CUR_GROUP);
                    info.emergency = 1;
                    info.setKdcEncryptRequest(data.getString(EncryptController.PARAMS_CRYPTO_REQUEST));
                    mSigProc.preConstructGpEsReferMessage(info, CALL_TYPE_POC);
                    break;
                }
                default:
                    // Other codes go to the base Handler, whose handleMessage does nothing.
                    super.handleMessage(msg);
            }
        }
    }

    // ------------------------------------------------------------------ binder

    private class PocBinder extends IPocService.Stub
    {
        @Override
        public IMessageManager getMessageMgr() throws RemoteException
        {
            return IMessageManager.Stub.asInterface(getMsgMgrBinder());
        }

        @Override
        public int pocPress(int clientId)
        {
            return press(false);
        }

        @Override
        public int pocRelease(int clientId)
        {
            return release();
        }

        @Override
        public int pocSelectGroup(int clientId, boolean isUserOperation, String group)
        {
            return selectGroup(group, isUserOperation);
        }

        /**
         * In a call of the group the call is upgraded to emergency by a refer; else an emergency
         * call of the group is made.
         */
        @Override
        public int pocEmergencyPress(int clientId, String groupName, boolean isHotMicEnable)
        {
            // Example: while idle with group B selected, an emergency press for group A selects A,
            // then press(true) makes an emergency call. During a call the named group is not
            // selected.
            if (!TextUtils.isEmpty(groupName) && !groupName.equals(mCurrentGroup) && !isCalling())
            {
                selectGroup(groupName, true);
            }
            if (isCalling() && mCallInfo != null)
            {
                // The call is marked as an emergency before the refer, and a refer result below 0
                // is reported as POC_SERVICE_INVOKE_ERROR.
                mCallInfo.emergency = 1;
                return mSigProc.refer(mCallInfo, CALL_TYPE_POC) >= 0 ? PocConstants.POC_SUCCESS
                        : PocConstants.POC_SERVICE_INVOKE_ERROR;
            }
            return press(true);
        }

        @Override
        public int pocSetHotMicrophone(int clientId, boolean enable)
        {
            // The hot microphone holds the floor without the key being kept pressed.
            return enable ? press(mEmergency) : release();
        }

        @Override
        public int pocCloseHotMicrophone(int clientId, boolean enable)
        {
            // Always releases the floor.
            return release();
        }

        @Override
        public void hangup(int clientId)
        {
            PocService.this.hangup();
        }

        @Override
        public void hangupEmergencyCall(int clientId)
        {
            // Hangs up only while the call is an emergency one; otherwise nothing happens.
            if (mEmergency)
            {
                PocService.this.hangup();
            }
        }

        @Override
        public void releaseCall(int clientId)
        {
            PocService.this.hangup();
        }

        @Override
        public PocSessionInfo getPocSession(int clientId)
        {
            // The group name is refreshed before the session object is returned.
            mSession.groupName = mCurrentGroup == null ? "" : mCurrentGroup;
            return mSession;
        }

        @Override
        public void setSpeakerMute(int clientId, boolean mute)
        {
            // Stored for later session starts and floor takes, and applied to the player now.
            mSpeakerMute = mute;
            mMediaProxy.setPlayerMute(mute);
        }

        @Override
        public void setEnhancedAudioRecordMode(int mode)
        {
            mMediaProxy.setEnhancedAudioRecordMode(mode);
        }

        @Override
        public void setEnhancedAudioRecordPorts(int portToReceiveLocalRtp, int portToReceiveLocalRtcp,
                int portToReceiveRemoteRtp, int portToReceiveRemoteRtcp)
        {
            mMediaProxy.setEnhancedAudioRecordPorts(portToReceiveLocalRtp, portToReceiveLocalRtcp,
                    portToReceiveRemoteRtp, portToReceiveRemoteRtcp);
        }

        @Override
        public String getPocConfigSelectGroup(int clientId)
        {
            return mCurrentGroup;
        }

        @Override
        public int getPocEmergencyStatus()
        {
            if (!mEmergency)
            {
                return PocConstants.POC_NON_EMERGENCY;
            }
            // direction 1 is an outgoing call; an emergency without mCallInfo counts as incoming.
            return (mCallInfo != null && mCallInfo.direction == 1) ? PocConstants.POC_OUTGOING_EMERGENCY
                    : PocConstants.POC_INCOMING_EMERGENCY;
        }

        @Override
        public boolean getMCPTTMode()
        {
            return isMCPTTMode();
        }

        @Override
        public String getMCPTTUserStatus()
        {
            // Null when no user status is stored.
            return DataManager.getDefaultManager().getString(USER_STATUS_URI, null);
        }

        @Override
        public String getPreGroupCallSessionId()
        {
            return mPreGroupCallSessionId;
        }

        @Override
        public int getCurrentListeningMode()
        {
            return mMulticastController.getListeningGroupMode();
        }

        @Override
        public int getMultGroupCallLostRate()
        {
            return mMulticastController.getLostRate();
        }

        @Override
        public List<String> getTmgiList()
        {
            return mMulticastController.getTmgiList();
        }

        @Override
        public int boostUpVolume(int clientId, boolean disable)
        {
            // If boosting is not supported, the method returns 0 and stores nothing.
            if (!mVolumeBoost.isVolumeBoostSupported())
            {
                return 0;
            }
            // Example: with the boost active at level 2, this stores and returns 3. A disable, or
            // an inactive boost, stores and returns 0.
            int level = (disable || !mVolumeBoost.isVolumeBoostActive()) ? 0
                    : mVolumeBoost.getVolumeBoostLevel() + 1;
            mVolumeBoost.storeVolumeBoostLevel(level);
            mMediaProxy.setVolumeBoostLevel(level);
            return level;
        }
    }
}

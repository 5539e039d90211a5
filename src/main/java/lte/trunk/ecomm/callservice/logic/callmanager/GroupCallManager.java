/*
 * Tracks one group push-to-talk call session that the Phone layer reports, and drives audio
 * tokens, media, tips and UI updates as that session changes state. The constructor registers this
 * Handler for messages 104 (session update) and 105 (failure). handleMessage routes them to
 * handleGroupCallUpdate and handleGroupCallFail. The update path classifies the old-to-new
 * transition through getGroupCallMode, configures listening or speaking media, then stores the new
 * session as mGroupSession and posts a UI notification. User actions such as floorRequest,
 * floorRelease and closeGroup go out through mPhone. Audio ids are kept per converted call type
 * and mirrored in SessionManager under that type plus 300, so setSessionManager and
 * setEventDispatch must be called before any message or public call reaches those paths.
 */
package lte.trunk.ecomm.callservice.logic.callmanager;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;

import java.util.Set;

import lte.trunk.ecomm.api.groupcall.GroupCallInfo;
import lte.trunk.ecomm.api.media.ISessionDataListener;
import lte.trunk.ecomm.callservice.basephone.AudioParam;
import lte.trunk.ecomm.callservice.basephone.FloorControl;
import lte.trunk.ecomm.callservice.basephone.GroupCallSession;
import lte.trunk.ecomm.callservice.basephone.IpParam;
import lte.trunk.ecomm.callservice.basephone.Phone;
import lte.trunk.ecomm.callservice.basephone.bean.FloorRequest;
import lte.trunk.ecomm.callservice.logic.PhoneFactory;
import lte.trunk.ecomm.callservice.logic.callmanager.groupcall.FastPttConfig;
import lte.trunk.ecomm.callservice.logic.callmanager.groupcall.GroupCallAmrPdcp;
import lte.trunk.ecomm.callservice.logic.callmanager.groupcall.GroupCallAudioManager;
import lte.trunk.ecomm.callservice.logic.callmanager.groupcall.GroupCallLightManagerEx;
import lte.trunk.ecomm.callservice.logic.callmanager.groupcall.GroupCallMediaManager;
import lte.trunk.ecomm.callservice.logic.callmanager.groupcall.GroupCallOtaParameters;
import lte.trunk.ecomm.callservice.logic.enable.EnableManager;
import lte.trunk.ecomm.callservice.logic.enable.UdcPermissionCheck;
import lte.trunk.ecomm.callservice.logic.enable.setting.SwitchSettingManager;
import lte.trunk.ecomm.callservice.logic.mediaoperation.ConfigMediaEngine;
import lte.trunk.ecomm.callservice.logic.utils.CallInfoUtils;
import lte.trunk.ecomm.callservice.logic.utils.ConfigParamsUtils;
import lte.trunk.ecomm.callservice.logic.utils.ContainerUtils;
import lte.trunk.ecomm.callservice.logic.utils.EmergencyUtils;
import lte.trunk.ecomm.callservice.logic.utils.TipsUtils;
import lte.trunk.ecomm.common.ability.Ability;
import lte.trunk.ecomm.common.constants.GroupState;
import lte.trunk.ecomm.common.utils.GroupErrorStringUtil;
import lte.trunk.ecomm.common.utils.MsgToObjUtils;
import lte.trunk.ecomm.common.utils.SecurityUtils;
import lte.trunk.ecomm.common.utils.UserNumberUtil;
import lte.trunk.ecomm.common.utils.registrantlist.AsyncResult;
import lte.trunk.ecomm.frmlib.commandinterface.bean.CallAttribute;
import lte.trunk.ecomm.frmlib.commandinterface.container.Container;
import lte.trunk.tapp.sdk.audio.TAppAudioManager;
import lte.trunk.tapp.sdk.dc.DataManager;
import lte.trunk.tapp.sdk.dc.DataObserver;
import lte.trunk.tapp.sdk.log.MyLog;
import lte.trunk.tapp.sdk.media.api.SessionDataListenerAdapter;

/**
 * Extends Handler so the phone layer can post session updates and failures into handleMessage.
 * They run on the looper of the thread that constructs this object.
 */
public class GroupCallManager extends Handler {

    private static final String TAG = "eComm#CallSrv#GroupCallManager";

    /**
     * Offset added to a converted call type to form the id that SessionManager stores against the
     * audio id. A converted type of 5 is stored under 305.
     */
    private static final int GROUP_AUDIO_ID_BASE = 300;

    /**
     * Latest session received from the phone; every handled update replaces it. It can hold the
     * phone's session object, one created lazily by getGroupSession, or null if no phone was
     * available.
     */
    private GroupCallSession mGroupSession = null;

    /**
     * Last GroupCallInfo pushed to the UI. sendGroupCallInfo skips any info equal to it, and
     * setOldGroupCallInfo lets callers reset it so the next equal info is sent again.
     */
    private GroupCallInfo mOldGroupCallInfo = null;

    private boolean mIsPttKeyDown = false;

    /**
     * Hot-mic flag, read when building UI info and when blocking non-emergency floor requests
     * during an emergency call.
     */
    private boolean mHotMicStatus = false;

    /**
     * True after entering listening and false once speaking media is configured; passed straight
     * to startMediaOrSetMute.
     */
    private boolean mIsMultiCast = false;

    /**
     * Cached result of the group-call switch and the UDC permission check.
     * updateGroupCallAuthority acts only when this value flips, and a closed call resets it to
     * true.
     */
    private boolean mHasAuthority = true;

    private EventDispatch mEventDispatch = null;

    private SessionManager mSessionManager = null;

    private GroupCallMediaManager mGroupCallMediaManager;

    private IpParam[] mIpParamsForFastPtt = null;

    private Phone mPhone;

    private FastPttConfig mFastPttConfig;

    private GroupCallOtaParameters mGroupCallOtaParameters;

    private GroupCallAudioManager mGroupCallAudioManager;

    private GroupCallAmrPdcp mGroupCallAmrPdcp;

    /**
     * Dedicated thread whose handler runs the UI conversion and dispatch in sendGroupCallInfo, in
     * the order the posts were made.
     */
    private HandlerThread mUiUpdateThread;

    private Handler mUiUpdateHandler;

    /**
     * Set by external callers when an emergency group call is started. Cleared on call close, on
     * failure type 3, and on failure type 1 when hot mic was active and the mode was 1.
     */
    private boolean mStartEmgGroupCall = false;

    /**
     * Emergency state of the current session captured at each floorRequest. The GIS checks use it
     * to detect calls that became emergency after the request.
     */
    private boolean oldCallEmgStates = false;

    /**
     * Listener registered from outside for PCM data; the adapter below forwards to whatever value
     * this field holds at delivery time.
     */
    private ISessionDataListener mSessionDataListener = null;

    /**
     * Adapter handed to startMediaOrSetMute on every media setup; null while no listener is
     * registered.
     */
    private SessionDataListenerAdapter mSessionDataListenerAdapter = null;
    /**
     * Construction order matters: the phone is fetched and the UI thread started before any
     * listener can call sendGroupCallInfo, which posts to mUiUpdateHandler.
     */
    public GroupCallManager() {
        MyLog.i(TAG,"create GroupCallManager instance");
        mPhone = PhoneFactory.getDefaultPhone();
        mUiUpdateThread = new HandlerThread("UiUpdateThread");
        mUiUpdateThread.start();
        // Binds the handler to the new thread's looper, so posted runnables never execute on this
        // Handler's own thread.
        mUiUpdateHandler = new Handler(mUiUpdateThread.getLooper());

        // 监听获取组呼对象
        initRegisterCallEvent(mPhone);
        // When the group-call switch changes, authority is recomputed first, so the FastPttConfig
        // reaction sees the updated state.
        SwitchSettingManager.getInstance().init(new SwitchSettingManager.GroupCallSwitchListener() {
            @Override
            public void onSwitchChanged() {
                MyLog.i(TAG, "GroupCallSwitchChanged");
                updateGroupCallAuthority();
                mFastPttConfig.groupCallSwitchStatusChangeProcess();
            }
        });

        // Only changes that include the PTT group permission URI trigger a recheck; other URIs in
        // the same set are ignored.
        DataObserver mObserver = new DataObserver() {
            @Override
            public void onDataChanged(Set<String> uri) {
                if (uri.contains(UdcPermissionCheck.URI_PTT_GROUP_AUTHOR)) {
                    MyLog.i(TAG, "onDataChanged, uriPTTPermission");
                    updateGroupCallAuthority();
                    mFastPttConfig.pttPermissionChangeProcess();
                }
            }
        };
        mObserver.addUri(UdcPermissionCheck.URI_PTT_GROUP_AUTHOR);
        DataManager.getDefaultManager().addDataObserver(mObserver);

        // GroupCallOtaParameters and GroupCallAmrPdcp share one audio manager, and FastPttConfig
        // shares the media manager, so mode and port changes made through any of them act on the
        // same state.
        mGroupCallMediaManager = new GroupCallMediaManager();
        mGroupCallAudioManager = new GroupCallAudioManager();
        mFastPttConfig = new FastPttConfig(mGroupCallMediaManager);
        mFastPttConfig.setBtruncPhone(mPhone);
        mGroupCallOtaParameters = new GroupCallOtaParameters(mGroupCallAudioManager);
        mGroupCallAmrPdcp = new GroupCallAmrPdcp(mGroupCallAudioManager);
    }

    /**
     * 更新组呼功能的权限（组呼开关及udc权限）
     */
    private void updateGroupCallAuthority() {
        // With no session there is nothing to update, and mHasAuthority keeps its previous value.
        if (null == mGroupSession) {
            return;
        }

        boolean oldState = mHasAuthority;
        // Authority needs both the switch on and UDC permission for the current call type; losing
        // either one counts as losing authority.
        mHasAuthority = EnableManager.getInstance().isGroupCallSwitchOn()
                && EnableManager.getInstance().checkUdcPermission(mGroupSession.getCallType());
        // Acts only on transitions. Repeated callbacks with the same result do nothing, which also
        // prevents repeated hangups.
        if (oldState == mHasAuthority) {
            return;
        }

        MyLog.i(TAG, "updateGroupCallAuthority,mHasAuthority=" + mHasAuthority);
        // On regaining authority the session is mutated locally. State 1 with floor 0 gets the
        // talker name "default"; otherwise an existing listening call is reset to state 0 and
        // floor 0. The UI is then refreshed either way.
        if (mHasAuthority) {
            if (mGroupSession.getState() == 1
                    && mGroupSession.getFloorState() == 0) {
                mGroupSession.setFloorTalkerName("default");
            } else if (mGroupSession.isExistGroupCallListening()) {
                mGroupSession.setState(0);
                mGroupSession.setFloorState(0);
            }
            sendGroupCallInfo(mGroupSession, true);
        } else if (mGroupSession.isExistGroupCall()) {
            if (mGroupSession.isExistGroupCallInvite()) {
                floorRelease(mGroupSession.getCallType(), 1547);
            } else {
                mPhone.hangupGroupCallListing(mGroupSession.getGroupId());
            }
        }
    }

    /**
     * 初始化并注册消息
     */
    private void initRegisterCallEvent(Phone phone) {
        // Takes the phone's current session and subscribes this handler with the ids 104 and 105
        // that handleMessage switches on. A null phone leaves mGroupSession and the registrations
        // unchanged.
        MyLog.i(TAG, "initRegisterCallEvent, "
                + (phone == null ? " phone is null" : "phone is not null"));
        if (phone != null) {
            mGroupSession = phone.getGroupCallSession();
            phone.registForGroupCallStateChanged(this,
                    104, null);
            phone.registForGroupCallFailMsg(this, 105, null);
        }
    }

    /**
     * 收到模式切换的消息，设置 电话管理对象 及 重新注册监听
     */
    public void setPhone(Phone phone) {
        // Used on a mode switch: the new phone is passed to FastPttConfig, and its session and
        // event registrations replace the current ones.
        MyLog.i(TAG, "receive mode change, set Phone and register lister");
        mPhone = phone;
        mFastPttConfig.setBtruncPhone(mPhone);
        initRegisterCallEvent(mPhone);
    }

    public IpParam[] getIpParamsForFastPtt() {
        return mIpParamsForFastPtt;
    }

    public boolean isStartEmgGroupCall() {
        return mStartEmgGroupCall;
    }

    public void setStartEmgGroupCall(boolean startEmgGroupCall) {
        mStartEmgGroupCall = startEmgGroupCall;
    }

    /**
     * 此GroupCallManager如何与外部通讯，通过EventDispatch进行上报的
     */
    public void setEventDispatch(EventDispatch eventDispatch) {
        mEventDispatch = eventDispatch;
    }

    public EventDispatch getEventDispatch() {
        return mEventDispatch;
    }

    public void setSessionManager(SessionManager sessionManager) {
        mSessionManager = sessionManager;
    }

    public void setTAppAudioManager(TAppAudioManager tAppAudioManager) {
        mGroupCallAudioManager.setmTAppAudioManager(tAppAudioManager);
    }

    public void setConfigMediaEngine(ConfigMediaEngine configMediaEngine) {
        mGroupCallMediaManager.setConfigMediaEngine(configMediaEngine);
    }

    /**
     * 注册组呼更新通知
     */
    public void registGroupCallUpdate(Handler h, int what, Object obj) {
        // Delegates to mEventDispatch, so setEventDispatch must already have been called.
        mEventDispatch.registGroupCallUpdateRegistrants(h, what, obj);
    }

    /**
     * 注销组呼更新通知
     */
    public void unRegistGroupCallUpdate(Handler h) {
        mEventDispatch.unRegistGroupCallUpdateRegistrants(h);
    }

    /**
     * 注册组呼消息通知
     */
    public void registGroupCallError(Handler h, int what, Object obj) {
        mEventDispatch.registGroupCallErrorRegistrants(h, what, obj);
    }

    /**
     * 注销组呼消息通知
     */
    public void unRegistGroupCallError(Handler h) {
        mEventDispatch.unRegistGroupCallErrorRegistrants(h);
    }

    /**
     * 获取组呼会话对象
     */
    public GroupCallSession getGroupSession() {
        if (null == mGroupSession) { // 为空的时候重新创建一个新的
            // The created empty session becomes the stored state, so later update handling
            // compares against it instead of null.
            mGroupSession = new GroupCallSession();
        }
        return mGroupSession;
    }

    /**
     * 是否存在组呼
     */
    public boolean isExistGroupCall() {
        if (null != mGroupSession && mGroupSession.isExistGroupCall()) {
            return true;
        }
        return false;
    }

    /**
     * 是否存在发起组呼
     */
    public boolean isExistGroupCallInvite() {
        if (null != mGroupSession && mGroupSession.isExistGroupCallInvite()) {
            return true;
        }
        return false;
    }

    /**
     * 是否存在监听组呼
     */
    public boolean isExistGroupCallListening() {
        if (null != mGroupSession && mGroupSession.isExistGroupCallListening()) {
            return true;
        }
        return false;
    }

    /**
     * 获取当前组呼状态
     */
    public int getGroupCallState() {
        if (null != mGroupSession) {
            return mGroupSession.getState();
        }
        // 0 stands for no session as well as for a session whose state is 0.
        return 0;
    }

    /**
     * 是否是禁止抢权的组呼
     */
    public boolean isSessionForbidRobRight() {
        // False when no session exists.
        return (mGroupSession != null) && mGroupSession.isForbidRobRightIndicate();
    }

    /**
     * 是否是紧急组呼
     */
    public boolean isEmergencyGroupCall() {
        boolean isEmergency = false ;
        if(mGroupSession != null){
            isEmergency = mGroupSession.isEmergencyCall();
        }
        // Logged on every call because floorRequest, closeGroupCall and the GIS checks all branch
        // on it.
        MyLog.i(TAG, "isEmergencyGroupCall=" + isEmergency);
        return isEmergency;
    }

    /**
     * 设置物理键是否按下
     *
     * @param isDown 是否按下
     */
    public void setPttKeyDown(boolean isDown) {
        // Stored only. floorRequest does not read it; closeGroupCall and handleGroupCallFail use
        // it to decide on the failure tone and its flag.
        MyLog.i(TAG, "setPttKeyDown(" + mIsPttKeyDown + "-->" + isDown + ")");
        mIsPttKeyDown = isDown;
    }

    /**
     * 获取物理键是否按下
     *
     * @return 是否按下
     */
    public boolean isPttKeyDown() {
        return mIsPttKeyDown;
    }

    /**
     * 是否是pdcp
     * @param audioParam
     * @return 1 非pdcp
     *         2 pdcp
     */
    private int getPdcpStatus(AudioParam audioParam) {
        // The returned 1 or 2 is the value passed to setSpeakingMode, setListeningMode and
        // setIdleMode, and compared with getSpeakingPdcpStatus.
        if (audioParam.isAmrOverPdcp()) {
            return 2;
        }
        return 1;
    }

    /**
     * 配置发言的媒体参数
     *
     * @param newSession 新会话对象
     */
    private int configAudioAndMediaParamSpeaking(GroupCallSession newSession) {
        // 更新PDCP信息
        int newAmrMode = getPdcpStatus(newSession.getAudioParam());

        // An audio id of -1 means no audio session exists for this converted type, for example
        // when speaking starts without floorRequest having taken a token. One is then requested
        // with uplink direction and priority 15.
        int audioId = mGroupCallAudioManager.getAudioIdByType(
                mGroupCallAmrPdcp.convertCallType(newSession.getCallType()));
        if (-1 == audioId) {
            int resReqToken = requstGroupCallToken(newSession.getCallType(), 1,
                    newSession.isEmergencyCall() ? 1 : 0, 1, 15);

            // Any result other than 2 (granted) aborts with 1015 before media is touched.
            if (2 != resReqToken) { // 请求失败
                MyLog.e(TAG, "configAudioAndMediaParamSpeaking, request token not allowed, return");
                return 1015;
            }

            // The id is read again because requstGroupCallToken created the session; the -1 read
            // earlier is stale.
            audioId = mGroupCallAudioManager.getAudioIdByType(
                    mGroupCallAmrPdcp.convertCallType(newSession.getCallType()));

            int res = mGroupCallAmrPdcp.setSpeakingMode(newAmrMode, newSession.getCallType());
            if (1000 != res) {
                MyLog.e(TAG, "configAudioAndMediaParamSpeaking, set speaking mode fail 1, return");
                return res;
            }
        }
        // 获取申请通话的结果
        int audioStatus = mGroupCallAudioManager.getCallConflictResultByAudioId(audioId);
        MyLog.i(TAG, "configAudioAndMediaParamSpeaking, newAmrMode=" + newAmrMode +
                "; audioStatus=" + audioStatus);

        // With a granted token and a newest mode other than 14 or 6, the speaking mode is set
        // again. For example, newest mode 13 and status 2 reach this call.
        if (mGroupCallAudioManager.getNewestMode() != 14
                && mGroupCallAudioManager.getNewestMode() != 6
                && audioStatus == 2) { // 申请通话成功
            // 设置发言模式
            int ret = mGroupCallAmrPdcp.setSpeakingMode(newAmrMode, newSession.getCallType());
            if (1000 != ret) { // 设置发言模式失败
                MyLog.e(TAG, "configAudioAndMediaParamSpeaking, set speaking mode fail 3,"
                        + " return");
                return ret;
            }
        }

        // Also re-applies the mode when the requested PDCP status (1 or 2) differs from the
        // current speaking status. With status 2 this can run right after the call above, so
        // setSpeakingMode may be invoked twice.
        if ((newAmrMode != mGroupCallAmrPdcp.getSpeakingPdcpStatus())
                && (audioStatus == 2)) {
            // 设置发言模式
            int ret = mGroupCallAmrPdcp.setSpeakingMode(newAmrMode, newSession.getCallType());
            if (1000 != ret) { // 设置发言模式失败
                MyLog.e(TAG, "configAudioAndMediaParamSpeaking, set speaking mode fail 2, return");
                return ret;
            }
        }

        // Speaking media is always configured as non-multicast, undoing the true set on entering
        // listening.
        setIsMultiCast(false);
        // Only call type 5 can qualify for HiFi. When the OTA delay option is on, the HiFi tip was
        // already played by the background thread that floorRequest started, so it is skipped
        // here.
        boolean isSuportHifi = isSupportHiFiCap(newSession.getCallType(),
                newSession.getAudioParam().isAmrOverPdcp());
        if (isSuportHifi) {
            if (!mGroupCallOtaParameters.isSuportGroupCallDelay()) { // OTA参数控制播TIPS时机
                groupCallPlayTipsByHiFi(newSession.getCallType());
            }
        } else {
            groupCallPlayTips(newSession.getCallType());
        }

        // 增加RTX丢包重传
        Container container = newSession.getContainer();
        if (null != container && container.callReUploadMissPacketIndicate.hasValue()
                && checkRTXEnable(newSession.getCallType())) {
            container.callReUploadMissPacketIndicate.setsSrcDes(RtxRecord.getRtxSrcDes());
            container.callReUploadMissPacketIndicate.setsSrcRes(RtxRecord.getRtxSrcRes());
            container.callReUploadMissPacketIndicate.setRtxTime(RtxRecord.getRtxTime());
            newSession.setContainer(container);
        }

        // Voice with an AMR-over-PDCP uplink starts no media. If the downlink is not PDCP, the
        // type 5 player is muted.
        if ((newSession.getAudioParam().isAmrOverPdcp()) &&
                (5 == newSession.getCallType())) {
            //no need start media, but go through this function to support amr-pdcp
            //if the downlink not pdcp, need mute the player to disable the audio
            if (!newSession.getDownAudioParam().isAmrOverPdcp()) {
                MyLog.i(TAG, "configAudioAndMediaParamSpeaking, upAudio is amr-pdcp, " +
                        "downAudio is voip, mute player");
                mGroupCallMediaManager.setPlayerMute(5, true);
            }

            MyLog.i(TAG, "configAudioAndMediaParamSpeaking, amr-pdcp, no need start media");
        } else {
            // The recorder starts muted unless the conflict result is 2, so a call without a
            // granted token is set up silent.
            boolean isRecorderMute;
            if (audioStatus != 2) {
                isRecorderMute = true;
            } else {
                isRecorderMute = false;
            }
            if (!mGroupCallMediaManager.startMediaOrSetMute(newSession, isMultiCast(),
                    false, false, true, isRecorderMute,
                    getSessionDataListenerAdapter())) {
                MyLog.e(TAG, "speaking, start Media Or Config Media fail, return");
                // 1031 signals media failure; handleGroupCallAudioParam then hangs up the call.
                return 1031;
            }
        }
        // 1000 is the success code checked by every caller in this class.
        return 1000;
    }

    /**
     * Example: ability present, type 5, non-PDCP and a Bluetooth PoC device connected gives false;
     * the same with PDCP gives true. Any other call type gives false.
     */
    private boolean isSupportHiFiCap(int callType, boolean isPdcp){
        boolean result = false;
        if (!Ability.isSupportHiFi()) {
            return false;
        }

        switch (callType){
            case 5:

                if (isPdcp) {
                    result = true;
                } else {
                    result = !mGroupCallAudioManager.isBluetoothConnectedPoc();
                }

                break;
            default:
                break;
        }

        MyLog.i(TAG, "isSupportHiFiCap=" + result);
        return result;
    }

    /**
     * Plays the tip through the regular tone path, then discards recorder audio for 120 ms. The
     * sleep blocks the calling thread, which on the update path is this Handler's thread.
     */
    private void groupCallPlayTips(int callType) {
        MyLog.i(TAG, "[SP_KPI][CallManager]groupCall PlayTips by SoundPool");
        TipsUtils.getInstance().tryRingAndShake(1, false);
        mGroupCallAudioManager.setParameters("subject_change=3");
        mGroupCallMediaManager.setRecorderDiscardAudio(callType, true);
        try {
            Thread.currentThread();
            Thread.sleep(120L);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        mGroupCallMediaManager.setRecorderDiscardAudio(callType, false);
    }

    /**
     * Same tip sequence through HiFi, but the 100 ms discard window and the HiFi stop run on a new
     * thread, so the caller returns at once.
     */
    private void groupCallPlayTipsByHiFi(int callType) {
        MyLog.i(TAG, "[SP_KPI][CallManager]groupCall PlayTips by HiFi");
        TipsUtils.getInstance().tryRingByHiFiAndShake(1, false);
        mGroupCallAudioManager.setParameters("subject_change=3");
        mGroupCallMediaManager.setRecorderDiscardAudio(callType, true);
        new Thread(new Runnable() {
            @Override public void run() {
                try {
                    Thread.currentThread();
                    Thread.sleep(100L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                mGroupCallMediaManager.stopRingByHifiAndShake(1);
                mGroupCallMediaManager.setRecorderDiscardAudio(callType, false);
            }
        }).start();
    }

    /**
     * 配置监听的媒体参数
     *
     * @param newSession 新会话对象
     */
    private int configAudioAndMediaParamInListening(GroupCallSession newSession) {
        // Requests a downlink token with the session's own priority. Result 1 fails with 1015; 11
        // continues with the speaker muted; 2 also sets the listening mode; any other value
        // continues unmuted and without setting the mode.
        boolean isSpeakerMute = false;
        int res = requstGroupCallToken(newSession.getCallType(),
                0, newSession.isEmergencyCall() ? 1 : 0, 1,
                newSession.getPriority());
        MyLog.i(TAG, "configAudioAndMediaParamInListening,requstGroupCallToken=" + res);
        if (1 == res) {
            return 1015;
        } else if (11 == res) {
            isSpeakerMute = true;
        }

        if (2 == res){
            mGroupCallAmrPdcp.setListeningMode(getPdcpStatus(newSession.getDownAudioParam()),
                    newSession.getCallType());
        }

        if (null != mGroupSession && null != newSession) {
            // If the stored session is already in state 2 with a different call type, the change
            // is refused with -1. This check runs after the token request above, so that token is
            // not released here.
            if ((2 == mGroupSession.getState())
                    && (newSession.getCallType() != mGroupSession.getCallType())) { //监听组呼
                MyLog.i(TAG, "configAudioAndMediaParamInListening,"
                        +" can not suport calltype change, return fail");
                return -1;
            }
        }

        // Voice with an AMR-over-PDCP downlink starts no media. If the uplink is not PDCP, the
        // type 5 recorder is muted.
        if ((newSession.getDownAudioParam().isAmrOverPdcp()) &&
                (5 == newSession.getCallType())) {
            //no need start media, but go through this function to support amr-pdcp
            //if the upLink not pdcp, need mute the recorder to disable the audio
            if (!newSession.getAudioParam().isAmrOverPdcp()) {
                MyLog.i(TAG, "configAudioAndMediaParamInListening, downAudio is amr-pdcp, " +
                        "upAudio is voip, mute recoder");
                mGroupCallMediaManager.setRecorderMute(5, true);
            }
            MyLog.i(TAG, "configAudioAndMediaParamInListening, amr-pdcp, no need start media");
        } else {
            // In listening the recorder is always muted; the player is muted only for token result
            // 11.
            if (!mGroupCallMediaManager.startMediaOrSetMute(newSession, isMultiCast(),
                    false, false, isSpeakerMute, true,
                    getSessionDataListenerAdapter())) {
                MyLog.e(TAG, "listening, start media or set mute fail, return");
                return 1031;
            }
            MyLog.i(TAG, "configAudioAndMediaParamInListening finish");
        }
        return 1000;
    }

    /**
     * 获取热麦状态
     */
    public boolean getHotMicStatus() {
        MyLog.i(TAG, "getHotMicStatus()=" + mHotMicStatus);
        return mHotMicStatus;
    }

    /**
     * 设置热麦状态
     *
     * @param isOn       是否开启热麦
     * @param isSyncToUi 是否同步到UI
     */
    public void setHotMicStatus(boolean isOn, boolean isSyncToUi) {
        // No-op when unchanged, so no log and no UI post. The UI is refreshed only on a switch to
        // off with isSyncToUi true, for example true→false with sync, but not false→true.
        if (mHotMicStatus == isOn) {
            return;
        }

        MyLog.i(TAG, "setHotMicStatus(" + mHotMicStatus + "-->" + isOn + ")");
        mHotMicStatus = isOn;
        if (isSyncToUi && !mHotMicStatus) {
            sendGroupCallInfo(mGroupSession, true);
        }
    }

    /**
     * 是否为该紧急呼叫的呼叫发起方
     */
    public boolean isEmgGroupOwner() {
        // Reads mGroupSession, so the answer reflects the session stored before any update
        // currently being processed.
        return isEmgGroupOwner(mGroupSession);
    }

    /**
     * 是否为指定组呼的呼叫发起方
     */
    public boolean isGroupOwner() {
        return isGroupOwner(mGroupSession);
    }

    private void setIsMultiCast(boolean isMultiCast) {
        MyLog.i(TAG, "setIsMultiCast(" + mIsMultiCast + " --> " + isMultiCast + ")");
        mIsMultiCast = isMultiCast;
    }

    private boolean isMultiCast() {
        MyLog.i(TAG, "isMultiCast()=" + mIsMultiCast);
        return mIsMultiCast;
    }

    /**
     * 发言申请
     *
     * @param callType 组呼类型
     * @param callMode 组呼模式
     * @param groupId 组id
     * @param isMulticastGroupCall 是否禁止抢权
     */
    public int floorRequest(int callType, int callMode, String groupId,
            boolean isMulticastGroupCall, boolean isFastPttMod) {

        // Checks run in order: emergency plus hot mic, call-type mismatch, audio token, media
        // ports, then the phone request. Each failure returns its own code, and the later failures
        // play tone 3.
        MyLog.i(TAG, "floorRequest, callType=" + callType + "; callMode=" + callMode);

        // callMode 0 is a non-emergency request (setEmergency uses callMode == 1). It is refused
        // with 1001 while an emergency call has hot mic enabled.
        if (callMode == 0 &&
                isEmergencyGroupCall() && getHotMicStatus()) {
            MyLog.e(TAG, "Emergency and hot mic is enable, return");
            TipsUtils.getInstance()
                    .tryRingAndShake(3, false);
            return 1001;
        }

        // mGroupSession is read without a null check here, so a session must already exist. A
        // different call type is refused only while a call exists.
        if (mGroupSession.getCallType() != callType
                && mGroupSession.isExistGroupCall()) {
            MyLog.e(TAG, "floorRequest, do not suport different callType, return");
            return 1017;
        }

        boolean isSuportHifi = isSupportHiFiCap(callType,
                mGroupSession.getAudioParam().isAmrOverPdcp());
        // Unless both the OTA delay option and HiFi apply, the token is taken synchronously. The
        // existing comment gives 1 as rejected and 2 as allowed.
        if (!mGroupCallOtaParameters.isSuportGroupCallDelay() ||
                !isSuportHifi) {
            //申请音频：1拒绝，2允许
            int resReqToken = requstGroupCallToken(callType,
                    1, callMode, 1,
                    15);
            // A refusal aborts when this device is listening to the same group, or when the result
            // is exactly 1. Other non-2 results such as 11 fall through and the request proceeds.
            if (2 != resReqToken) {
                if (currentGroupExistListening(groupId)) {
                    MyLog.e(TAG, "floorRequest, requstGroupCallToken is not allowed, "
                            + "exit call, return");
                    TipsUtils.getInstance()
                            .tryRingAndShake(3, false);
                    return 1015;
                } else if (1 == resReqToken) {
                    MyLog.e(TAG, "floorRequest, requstGroupCallToken is rejected, "
                            + "not exit call, return");
                    TipsUtils.getInstance()
                            .tryRingAndShake(3, false);
                    return 1015;
                }
            }
        }

        // In the delay plus HiFi case, token, speaking mode and tip run on a background thread
        // while this method continues to the phone request.
        if (mGroupCallOtaParameters.isSuportGroupCallDelay() && isSuportHifi){
            preReqTokenAndSetModeAndPlayHifi(callType,
                    1, callMode, 1,
                    15);
        }

        // 获取本地ip和port
        IpParam[] params = mFastPttConfig.createMediaIpPorts(callType, false);
        if (null == params) {
            MyLog.e(TAG, "floorRequest, createLocalMediaPorts failed, return");
            TipsUtils.getInstance().tryRingAndShake(3, false);
            return 1031;
        }

        MyLog.i(TAG, "floorRequest, localIP = " + SecurityUtils.toSafeText(ConfigParamsUtils.getLocalIp())
                + " IpParam0:"+params[0].toString()+" IpParam1:"+params[1].toString());

        CallAttribute callAttribute = new CallAttribute();
        callAttribute.setForbidRobRightIndicate(isMulticastGroupCall);
        callAttribute.setEmergency((callMode == 1));
        callAttribute.setPrePriorityCall(false);
        callAttribute.setEncrypt(false);
        // Captured before the request so later GIS checks can tell whether the call became
        // emergency after this point.
        oldCallEmgStates = isEmergencyGroupCall();

        MyLog.i(TAG, "callMode = " + callMode + "; oldCallEmg = " + oldCallEmgStates);

        Container container = getContainer(callType);
        RtxRecord.updateRecordSrc(container);

        FloorRequest request = new FloorRequest.Builder()
                .type(callType)
                .groupId(groupId)
                .callAttribute(callAttribute)
                .localAudio(params[0])
                .localVideo(params[1])
                .isFastPttMod(isFastPttMod)
                .container(container)
                .build();

        // Defaults to 1 so a missing phone takes the failure path.
        int resFloorReq = 1;
        if (null != mPhone) {
            resFloorReq = mPhone.floorRequest(request);
        }
        // On failure the audio id and ports are released only when no listening call exists; a
        // listening call keeps using them.
        if (1000 != resFloorReq) { // 请求发言失败，播放失败音
            TipsUtils.getInstance()
                    .tryRingAndShake(3, false);

            MyLog.e(TAG,
                    "floorRequest mPhone, requestToCall rejected, return");
            if (!mGroupSession.isExistGroupCallListening()) {
                // release audioid and audiodevice(localIp, port)
                releaseGroupCallAudioIdAndLocalMediaPorts(callType);
            }

            return 1017; // 发言申请失败
        }

        // In the synchronous path the speaking mode is set as soon as the phone accepts, using the
        // current PDCP status; the delayed path sets it on its own thread.
        if (!mGroupCallOtaParameters.isSuportGroupCallDelay() ||
                !isSuportHifi){
            //鉴权成功前给底层设置modein call
            int res = mGroupCallAmrPdcp.setSpeakingMode(
                    mGroupCallAmrPdcp.getSpeakingPdcpStatus(), callType);
            if (res != 1000) {
                MyLog.e(TAG, "floorRequest configAudioModeForSpeaking fail, res=" + res);
                return res;
            }
        }

        // HiFi-capable calls get an extra HiFi tip here, with true as the second argument, unlike
        // the false used elsewhere.
        if (isSuportHifi) {
            // 通过HiFi播放提示音
            TipsUtils.getInstance().tryRingByHiFiAndShake(1, true);
        }
        mGroupCallMediaManager.getMediaEngine(callType);
        return 1000;
    }

    /**
     * Returns null unless RTX applies, so non-video requests carry no container and
     * RtxRecord.updateRecordSrc receives null.
     */
    private Container getContainer(int callType) {
        Container container = null;
        if (checkRTXEnable(callType)) {
            container = ContainerUtils.combineContainer(callType);
        }
        return container;
    }

    /**
     * Example: RTX enabled and type 18 gives true; type 5 always gives false.
     */
    private boolean checkRTXEnable(int callType) {
        return (ContainerUtils.isVideoRTXEnable() && (callType == 9
                || callType == 18));
    }
    /**
     * 发言释放
     *
     * @param callType 组呼类型
     */
    public int floorRelease(int callType, int cause) {
        // Stops both tone kinds before releasing so no tip keeps playing after the floor is given
        // up. Returns 1 when no phone exists.
        TipsUtils.getInstance().stopRingAndShake(3);
        TipsUtils.getInstance().stopRingAndShake(1);
        return (null != mPhone) ? mPhone.floorRelease(callType, cause)
                : 1;
    }

    /**
     * 强拆组
     *
     * @param cause 强拆原因
     */
    public int closeGroup(int cause) {
        // Only the owner of an emergency group may close it; others get 1032, and a missing phone
        // gives 1.
        int result;
        if (isEmgGroupOwner()) {
            result = (null != mPhone) ?
                    mPhone.closeGroup(cause) : 1;
        } else {
            result = 1032;
        }
        return result;
    }

    /**
     * 发送组呼状态发生变化信息
     *
     * @param groupCallSession  呼叫会话{@link GroupCallSession}
     * @param isUploadEnable    是否支持通知UI
     */
    public void sendGroupCallInfo(final GroupCallSession groupCallSession, final boolean isUploadEnable) {
        // With isUploadEnable false nothing is posted. The info is built later on the UI thread
        // from the given session, but hot mic and ownership are read at run time from current
        // fields, and ownership from mGroupSession.
        if (isUploadEnable) {
            mUiUpdateHandler.post(new Runnable() {
                @Override
                public void run() {
                    GroupCallInfo groupInfo = CallInfoUtils
                            .covertGroupCallSession(groupCallSession,
                                    getHotMicStatus(), isGroupOwner());
                    // A null conversion is never sent, and an info equal to the last sent one is
                    // dropped. mOldGroupCallInfo is then updated on the UI thread.
                    boolean isDiff = (groupInfo != null && !groupInfo.equals(mOldGroupCallInfo));
                    if (isDiff) {
                        mEventDispatch.notifyGroupCallUpdate(new AsyncResult(null, groupInfo, null));
                        mOldGroupCallInfo = groupInfo;
                    }
                    MyLog.i(TAG, "sendGroupCallInfo to UI,isUpdate=" + isDiff);
                }
            });
        }
    }

    public void setOldGroupCallInfo(GroupCallInfo oldGroupCallInfo) {
        mOldGroupCallInfo = oldGroupCallInfo;
    }

    /**
     * 获取组呼类型
     *
     * @return groupCallType 组呼类型
     */
    public int getGroupCallType() {
        if (null != mGroupSession) {
            return mGroupSession.getCallType();
        }
        // -1 stands for no session.
        return -1;
    }

    /**
     * 获取组呼当前info
     *
     * @return 组呼info
     */
    public GroupCallInfo getCurrentGroupCallInfo() {
        return CallInfoUtils.covertGroupCallSession(mGroupSession,
                getHotMicStatus(), isGroupOwner());
    }

    /**
     * 组呼申请音频资源
     *
     * @param type 呼叫类型
     * @param direction 音频方向
     * @param emergency  是否是紧急呼叫
     * @param confirmMode  确认模式
     * @param priority  优先级
     */
    private int requstGroupCallToken(int type, int direction, int emergency, int confirmMode,
                                     int priority) {
        // The audio manager keys sessions by converted type, so voice calls with and without
        // AMR-PDCP may map to different audio ids.
        int convertCallType = mGroupCallAmrPdcp.convertCallType(type);
        // 获取audioid 创建audiosession
        int audioId = mGroupCallAudioManager.getAudioIdByType(convertCallType);
        MyLog.i(TAG, "requstGroupCallToken: audioid=" + audioId);
        // No session yet: a new one is created with all five parameters and then requested below.
        if (-1 == audioId) {
            audioId = mGroupCallAudioManager.requestAudioSid(convertCallType, direction,
                    emergency, confirmMode, priority);
        } else {
            // 非紧急，更新方向
            if ((1 != emergency) || (0 != mGroupCallAudioManager.getEmergencyModeByAudioId(audioId))) {
                // An existing id only has its direction updated, and its stored conflict result is
                // returned without a new request. The full update and re-request happen only for
                // an emergency request on an id whose emergency mode is 0.
                mGroupCallAudioManager.updateAudioInfoDirection(audioId, direction);
                return mGroupCallAudioManager.getCallConflictResultByAudioId(audioId);
            }
            mGroupCallAudioManager.updateAudioInfoBySid(audioId, convertCallType, direction,
                    emergency, confirmMode, priority);
        }
        int result = mGroupCallAudioManager.requestToCall(audioId);
        MyLog.i(TAG, "requestToCall(audioid=" + audioId + ")= " + result);
        // Results 2 and 11 keep the session and record the audio id in SessionManager under the
        // converted type plus 300. Result 1 releases it. Any other result is reported as 1 and
        // also released, so this path returns only 1, 2 or 11.
        switch (result) {
            case 2:
            case 11:
                mSessionManager.storeAudioAndCallIds(audioId, getGroupCallIdByType(convertCallType));
                break;
            case 1:
                mGroupCallAudioManager.releaseSession(audioId);
                break;
            default:
                result = 1;
                mGroupCallAudioManager.releaseSession(audioId);
                break;
        }
        return result;
    }

    /**
     * Same lookup and update logic as requstGroupCallToken, but without requestToCall: the mapping
     * is always stored and 2 is returned. The existing-id branch still returns the stored conflict
     * result.
     */
    private int requstGroupCallTokenForKpiDemo(int type, int direction, int emergency, int confirmMode,
            int priority) {
        int convertCallType = mGroupCallAmrPdcp.convertCallType(type);
        // 获取audioid 创建audiosession
        int audioId = mGroupCallAudioManager.getAudioIdByType(convertCallType);
        MyLog.i(TAG, "requstGroupCallTokenForKpiDemo: audioid=" + audioId);
        if (-1 == audioId) {
            audioId = mGroupCallAudioManager.requestAudioSidForKpiDemo(convertCallType, direction,
                    emergency, confirmMode, priority);
        } else {
            // 非紧急，更新方向
            if ((1 != emergency) || (0 != mGroupCallAudioManager.getEmergencyModeByAudioId(audioId))) {
                mGroupCallAudioManager.updateAudioInfoDirection(audioId, direction);
                return mGroupCallAudioManager.getCallConflictResultByAudioId(audioId);
            }
            mGroupCallAudioManager.updateAudioInfoBySid(audioId, convertCallType, direction,
                    emergency, confirmMode, priority);
        }

        mSessionManager.storeAudioAndCallIds(audioId, getGroupCallIdByType(convertCallType));
        // 直接返回成功
        return 2;
    }

    /**
     * 根据组呼类型获取组呼关联的id信息
     *
     * @param type 组呼类型
     * @return 组呼关联id
     */
    int getGroupCallIdByType(int type) {
        // Example: converted type 5 gives 305.
        return type + GROUP_AUDIO_ID_BASE;
    }

    /**
     * 释放组呼的AudioId
     *
     * @param gcs                组呼会话类
     * @param isReleaseAudioId   是否释放audioid
     */
    private void releaseGroupCallAudioId(GroupCallSession gcs,
                                         boolean isReleaseAudioId) {
        // When isReleaseAudioId is false nothing is released, which closeGroupCall uses to keep
        // the audio session for a follow-up call.
        int tempCallType = mGroupCallAmrPdcp.convertCallType(gcs.getCallType());

        if (isReleaseAudioId) {
            int audioId = mGroupCallAudioManager.getAudioIdByType(tempCallType);
            if (audioId != -1) {
                mGroupCallAudioManager.releaseSession(audioId);
            }
            mSessionManager.removeCallToAudioId(getGroupCallIdByType(tempCallType));
        }
    }

    /**
     * 释放组呼的AudioId， 并且关闭媒体设备
     *
     * @param callType 组呼类型
     */
    private void releaseGroupCallAudioIdAndLocalMediaPorts(int callType) {
        // Type 5 skips releasing media ports; the audio id and its SessionManager mapping are
        // released for every type.
        if (callType != 5) {
            mGroupCallMediaManager.releaseMediaPorts(callType);
        }
        int tempCallType = mGroupCallAmrPdcp.convertCallType(callType);
        int audioId = mGroupCallAudioManager.getAudioIdByType(tempCallType);
        if (audioId != -1) {
            mGroupCallAudioManager.releaseSession(audioId);
        }
        mSessionManager.removeCallToAudioId(getGroupCallIdByType(tempCallType));
    }

    /**
     * 处理消息方法
     *
     * @param msg 消息{@link Message}
     */
    @Override
    public void handleMessage(Message msg) {

        // 104 and 105 are the ids registered in initRegisterCallEvent; other messages go only to
        // the base Handler.
        switch (msg.what) {
        case 104:
            handleGroupCallUpdate(msg);
            break;
        case 105:
            handleGroupCallFail(msg);
            break;
        default:
            break;
        }
        super.handleMessage(msg);
    }

    /**
     * 更新组呼状态
     *
     * @param msg 收到的组呼消息
     */
    private void handleGroupCallUpdate(Message msg) {

        // Classification compares against mGroupSession before it is replaced, so the old session
        // must be stored only after handleGroupCallAudioParam returns.
        GroupCallSession session = (GroupCallSession) MsgToObjUtils.covertMessageToObj(msg);
        if (null == session) {
            MyLog.i(TAG, "handleGroupCallUpdate,session == null,do nothing,return");
            return;
        }

        MyLog.i(TAG, "handleGroupCallUpdate, session: " + session.toString());
        // 组呼状态变化，调用handleGroupCallAudioParam处理组呼状态变换
        boolean ret = handleGroupCallAudioParam(session, mGroupSession);

        // Accumulated time is updated only when the group state value changes, not when only the
        // floor changes.
        if ((null != mGroupSession) &&
                (mGroupSession.getState() != session.getState())) {
            mSessionManager.updateAccumulateTimeByCallState(session.getCallType(),
                    session.getState());
        }

        // 保存当前groupcallsession
        mGroupSession = session;
        // 组呼状态变化，通知ui
        sendGroupCallInfo(mGroupSession, ret);

        // 处理点灯
        GroupCallLightManagerEx.processGroupCallLight(mGroupSession);
    }

    /**
     * 处理收到组呼媒体消息
     *
     * @param newSession 从网元拿到的最新的组呼会话
     * @param oldSession 旧的当前组呼会话
     * @return 是否需要通知UI
     */
    private boolean handleGroupCallAudioParam(GroupCallSession newSession,
                                              GroupCallSession oldSession) {
        // Branches are tested in order and only the first match runs. Example: old state 2 floor 2
        // (mode 2) to state 2 floor 0 (mode 3) matches the listening branch first, so the
        // listening-idle branch only sees old mode 3 with floor 1. The return value decides
        // whether the UI is notified.
        if (isGrpCallClosed(newSession, oldSession)) {
            // A closed call resets authority to true, so the next call starts from a granted state
            // until rechecked.
            mHasAuthority = true;
            closeGroupCall(oldSession, newSession, 1014);
        } else if (isGrpCallToListeningState(newSession, oldSession)) {
            // With UDC permission but the switch off, this returns true without hangup or media
            // setup, so only the UI is updated. Without permission the call is hung up and the UI
            // is not told.
            boolean hasPermAuthority = EnableManager.getInstance().checkUdcPermission(newSession.getCallType());
            mHasAuthority = hasPermAuthority
                    && EnableManager.getInstance().isGroupCallSwitchOn();
            if (!mHasAuthority) {
                if (hasPermAuthority) {
                    return true;
                }
                if (null != mPhone) {
                    MyLog.i(TAG, "has no permisssion, hang up");
                    mPhone.hangupGroupCallListing(newSession.getGroupId());
                }
                return false;
            }

            // Listening media is configured as multicast; the speaking path sets it back to false.
            setIsMultiCast(true);
            int retStatus;

            // The old mode is only logged here; it does not change the setup below.
            int oldGroupCallMode = getGroupCallMode(oldSession);
            if (oldGroupCallMode == 2) {
                MyLog.i(TAG, "old speaking >>> listening");
            } else if (oldGroupCallMode == 4) {
                MyLog.i(TAG, "old waiting >>> listening");
            } else if (oldGroupCallMode == 0
                    && newSession.getFloorState() == 0) {
                MyLog.i(TAG, "old other >>> listening Idle");
            }

            // Checked before any token or media work, so a call that must be hung up allocates
            // nothing.
            if (isHangupGroupCall(newSession.getDownAudioParam())) {
                if (null != mPhone) {
                    MyLog.e(TAG, "isHangupGroupCall is true, hang up");
                    mPhone.hangupGroupCallListing(newSession.getGroupId());
                }
                return false;
            }

            // 配置监听的媒体参数
            retStatus = configAudioAndMediaParamInListening(newSession);
            if (1000 != retStatus) {
                MyLog.i(TAG,
                        "configAudioAndMediaParamInListening failed 1, huang up,retStatus="
                                + retStatus);
                if (null != mPhone) {
                    mPhone.hangupGroupCallListing(newSession.getGroupId());
                }
                return false;
            }

        } else if (isGrpCallToTalkingState(newSession, oldSession)) {
            // Enter speaking: the uplink audio parameter decides the hangup check, then speaking
            // media is set up; any failure hangs up and suppresses the UI update.
            MyLog.i(TAG, "[SP_KPI][CallManager]" + "Speaking--->enter");
            if (isHangupGroupCall(newSession.getAudioParam())) {
                if (null != mPhone) {
                    MyLog.e(TAG, "isHangupGroupCall is true, hang up");
                    mPhone.hangupGroupCallListing(newSession.getGroupId());
                }
                return false;
            }
            // 状态更新从监听状态改为发言状态
            // 配置发言的媒体参数
            int retStatus = configAudioAndMediaParamSpeaking(newSession);
            if (1000 != retStatus) {
                MyLog.i(TAG, "configAudioAndMediaParamSpeaking failed 1, huang up,retStatus="
                        + retStatus);
                if (null != mPhone) {
                    mPhone.hangupGroupCallListing(newSession.getGroupId());
                }
                return false;
            }

            // GIS is told of the emergency only after media setup succeeded.
            if (isNeedNotifyGis(newSession, oldSession)) {
                EmergencyUtils.notifyEmergencyStatusChangedToGis(true, true);
            }
        } else if (isGrpCallContinueTalkingState(newSession, oldSession)) {
            // While staying in speaking, only the audio priority is refreshed from the new
            // session.
            MyLog.i(TAG, "[CallManager] isGrpCallContinueTalkingState()");
            int audioId = mGroupCallAudioManager.getAudioIdByType(
                    mGroupCallAmrPdcp.convertCallType(newSession.getCallType()));
            mGroupCallAudioManager.updateAudioCallPriority(audioId, newSession.getPriority());
        } else if (isGrpCallToListeningIdleState(newSession, oldSession)) {
            // 从被拒，抢权失败，停止发言... >> 监听的回红
            if (!mHasAuthority) {
                // Without authority no tip or mute change is made and the UI is not notified.
                return false;
            }
            MyLog.i(TAG, "Listening into red point!");

            // 设置播放失败音
            if (oldSession.getFloorState() == 1) {
                // The failure tone plays only if the old floor state was 1.
                mGroupCallAudioManager
                        .setParameters("subject_change=2");
                TipsUtils.getInstance().tryRingAndShake(1, false);
            }

            // The player stays muted unless the token is granted (2), and the recorder is muted
            // regardless.
            int audioId = mGroupCallAudioManager.getAudioIdByType(
                    mGroupCallAmrPdcp.convertCallType(newSession.getCallType()));
            boolean isSpeakerMute = (mGroupCallAudioManager
                    .getCallConflictResultByAudioId(audioId) != 2);
            // 播放静音
            mGroupCallMediaManager.setPlayerMute(newSession.getCallType(), isSpeakerMute);
            // 录音静音
            mGroupCallMediaManager.setRecorderMute(newSession.getCallType(), true);
        } else if (isGrpCallToReListeningState(newSession, oldSession)) {
            // Floor 0 to 1 within mode 3 re-applies the listening mode, but only with a granted
            // token; no media is started.
            if (!mHasAuthority) {
                return false;
            }
            // 重新Liseting
            MyLog.i(TAG, "ReListening--->enter");

            // 设置监听模式
            int audioId = mGroupCallAudioManager.getAudioIdByType(
                    mGroupCallAmrPdcp.convertCallType(newSession.getCallType()));
            if (2
                    == mGroupCallAudioManager.getCallConflictResultByAudioId(audioId)) {
                mGroupCallAmrPdcp.setListeningMode(
                        getPdcpStatus(newSession.getDownAudioParam()), newSession.getCallType());
            }
        } else if (isGrpCallToReqWaitingState(newSession, oldSession)) { // 进入waiting状态
            MyLog.i(TAG, "Waiting--->enter");
            // 设置监听模式
            int audioId = mGroupCallAudioManager.getAudioIdByType(
                    mGroupCallAmrPdcp.convertCallType(newSession.getCallType()));

            // Mode 4 is floor state 3. The listening mode is set only when an audio id exists, the
            // newest mode is not 13 and the token is granted.
            if ((-1 != audioId)
                    && (13 != mGroupCallAudioManager.getNewestMode())) {
                MyLog.i(TAG, "enter waiting, set mode to liseting");
                if (2
                        == mGroupCallAudioManager.getCallConflictResultByAudioId(audioId)) {
                    mGroupCallAmrPdcp.setListeningMode(
                            getPdcpStatus(newSession.getDownAudioParam()), newSession.getCallType());
                }
            }
        } else if (isGrpSessionAudioChanged(newSession, oldSession)) {
            // A call-type or emergency change with no other matching transition is only logged,
            // yet still returns true so the UI refreshes.
            MyLog.i(TAG, "AudioChanged--->enter");

        } else if (isGrpCallToOther(newSession, oldSession)) {
            // New mode 0, for example state 1 with floor 1, is only logged.
            MyLog.i(TAG, "otherState--->enter");
        } else if (isWaitingBeforeSetUp(oldSession, newSession)) {
            // Old and new floor 3 with state 1→2 leaves both modes at 4, so no earlier branch
            // matches; the call is set up as listening here.
            MyLog.i(TAG, "waiting setup to listen--->enter");
            if (isHangupGroupCall(newSession.getDownAudioParam())) {
                if (null != mPhone) {
                    MyLog.e(TAG, "isHangupGroupCall is true, hang up");
                    mPhone.hangupGroupCallListing(newSession.getGroupId());
                }
                return false;
            }
            // 配置监听的媒体参数
            int retStatus = configAudioAndMediaParamInListening(newSession);
            if (1000 != retStatus) {
                MyLog.i(TAG, "configAudioAndMediaParamInListening failed 2, huang up,retStatus="
                        + retStatus);
                if (null != mPhone) {
                    mPhone.hangupGroupCallListing(newSession.getGroupId());
                }
                return false;
            }
        }

        return true;
    }

    /**
     * 关闭组呼
     *
     * @param oldSession 旧的组呼
     * @param newSession 新的组呼
     * @param reason 关闭组呼的原因
     */
    public void closeGroupCall(GroupCallSession oldSession, GroupCallSession newSession, int reason) {
        // A non-empty second group id on the new session means another call follows, so hot mic
        // and the audio id are kept.
        boolean isReadyForNextCall = (newSession != null) && (!TextUtils.isEmpty(newSession.getGroupId2()));
        MyLog.i(TAG, "closeGroupCall, reason=" + reason +
                ", isReadyForNextCall=" + isReadyForNextCall);

        // isEmergencyGroupCall reads mGroupSession, which on the update path still holds the old
        // session. Hot mic is reset unless a next call is ready or the reason is 1012, and GIS is
        // always told that the emergency ended.
        if (isEmergencyGroupCall()) { // 紧急呼叫挂断时热麦状态复位
            if (!isReadyForNextCall
                    && 1012 != reason) {
                setHotMicStatus(false, false);
            }
            EmergencyUtils.notifyEmergencyStatusChangedToGis(true, false);
        }

        // RTX data and media from the old session are cleared before the audio id is released.
        RtxRecord.clearRtxSrc();

        mGroupCallMediaManager.stopMediaAndReleasePorts(oldSession);

        mGroupCallAudioManager
                .setParameters("subject_change=2");
        // 释放audioid
        releaseGroupCallAudioId(oldSession, !isReadyForNextCall);

        // The failure tone plays only if the PTT key is still held.
        if (isPttKeyDown()) {
            TipsUtils.getInstance()
                    .tryRingAndShake(3, false);
        }
        setStartEmgGroupCall(false);
    }

    /**
     * 处理组呼失败的消息
     *
     * @param message 组呼失败的消息{@link Message}
     */
    private void handleGroupCallFail(Message message) {
        // code[0] selects the failure type and code[1] carries the reason. code[1] is read on
        // every path, so the array needs at least two entries. Setting code[1] to -1 suppresses
        // the error notification at the end.
        int[] code = (int[]) MsgToObjUtils.covertMessageToObj(message);
        if (null != code) {
            switch (code[0]) {
            case 1:
                // Type 1 while listening keeps the audio session and re-applies the listening mode
                // if the token is granted; otherwise the speaking audio id and ports are released.
                if (mGroupSession.isExistGroupCallListening()) {
                    // 设置监听模式
                    int audioId = mGroupCallAudioManager.getAudioIdByType(
                            mGroupCallAmrPdcp.convertCallType(mGroupSession.getCallType()));
                    if (2
                            == mGroupCallAudioManager.getCallConflictResultByAudioId(audioId)) {
                        mGroupCallAmrPdcp.setListeningMode(
                                getPdcpStatus(mGroupSession.getDownAudioParam()),
                                mGroupSession.getCallType());
                    }
                } else {
                    // 释放发起的发言音频id
                    releaseGroupCallAudioIdAndLocalMediaPorts(mGroupSession.getCallType());
                }

                // Hot mic is turned off with a UI sync, and the emergency start flag is cleared
                // only when the stored session is in mode 1.
                if (getHotMicStatus()) { // 发生热麦
                    setHotMicStatus(false, true);
                    if (1 == getGroupCallMode(mGroupSession)) {
                        setStartEmgGroupCall(false);
                    }
                }

                // The second argument is true only for a non-emergency call with the PTT key held.
                // code[1] passes through unchanged and is reported.
                TipsUtils.getInstance()
                        .tryRingAndShake(3,
                                !mGroupSession.isEmergencyCall()
                                        && isPttKeyDown());
                break;
            case 2:
                // Reason 1536 is suppressed. The six listed reasons play the failure tone and are
                // reported; other reasons are reported without a tone.
                if (1536 == code[1]) {
                    code[1] = -1;
                } else {
                    if ((1542 == code[1])
                            || (1548 == code[1])
                            || (1557 == code[1])
                            || (1509 == code[1])
                            || (1558 == code[1])
                            || (1556 == code[1])) {
                        // 播放失败音
                        TipsUtils.getInstance()
                                .tryRingAndShake(3,
                                        !mGroupSession.isEmergencyCall()
                                                && isPttKeyDown());
                    }
                }
                break;
            case 3: {
                // For type 3, code[1] carries the call type to release, not an error reason, so it
                // is copied and then suppressed.
                int callType = code[1];
                code[1] = -1;
                MyLog.i(TAG,
                        "notifyGroupCallErrorMsg,CLOSE_CALL_GROUP,delayed 300ms");
                // Waits 300 ms on this Handler's thread before stopping media, which delays every
                // queued message by that long.
                try {
                    Thread.currentThread();
                    Thread.sleep(300);
                } catch (InterruptedException e) {
                    MyLog.e(TAG,
                            "notifyGroupCallErrorMsg,CLOSE_CALL_GROUP,Exception:",
                            e);
                }
                // Media is stopped for the stored session, while the audio release below uses the
                // call type from the message.
                mGroupCallMediaManager.stopMediaAndReleasePorts(mGroupSession);

                // 停掉静音声音
                mGroupCallAudioManager
                        .setParameters("subject_change=2");

                // 释放audiosession
                int tempCallType = mGroupCallAmrPdcp.convertCallType(callType);
                int audioId = mGroupCallAudioManager.getAudioIdByType(tempCallType);
                if (audioId != -1) {
                    mGroupCallAudioManager.releaseSession(audioId);
                }
                mSessionManager.removeCallToAudioId(getGroupCallIdByType(tempCallType));
                setStartEmgGroupCall(false); // 挂断组呼或拉组失败
                break;
            }
            case 5:
                // Type 5 always reports 1021 whatever reason was given.
                code[1] = 1021;
                break;
            default:
                // Unknown failure types are never reported.
                code[1] = -1;
                break;
            }

            String codeWithString = GroupErrorStringUtil.turnCodeToString(String.valueOf(code[1]));
            MyLog.i(TAG,
                    "notifyGroupCallErrorMsg, MsgType=" + code[0]
                            + ", err=" + codeWithString);
            // The name lookup above is only for the log; the raw numeric reason is what is
            // dispatched.
            if (code[1] != -1) {
                notifyGroupCallErrorMsg(4, code[1]);
            }
        }
    }

    /**
     * 通知用户 组呼失败的错误消息
     *
     * @param event  事件类型
     * @param reason 错误原因
     */
    private void notifyGroupCallErrorMsg(int event, int reason) {
        // arg1 carries the event (4 on every call in this class) and arg2 the reason; the Message
        // travels as the AsyncResult result.
        Message msg = new Message();
        msg.arg1 = event;
        msg.arg2 = reason;
        mEventDispatch.notifyGroupCallError(new AsyncResult(null, msg, null));
    }

    /**
     * 获取组呼的状态
     *
     * @param session  当前的组呼会话{@link #mGroupSession}
     * @return 当前自己组呼的状态{@link GroupCallState}
     */
    private int getGroupCallMode(GroupCallSession session) {
        // Mapping by precedence: floor 2→2, floor 3→4, state 2 with floor 0 or 1→3, any other
        // state with floor 0→1, everything else→0. Examples: state 2 floor 4 gives 0, and state 1
        // floor 1 gives 0.
        int groupState = session.getState();
        int floorState = session.getFloorState();
        int ret;
        if (floorState == 2) { // 被占用认为是发言模式
            ret = 2;
        } else if (floorState == 3) {
            ret = 4;
        } else if ((groupState == 2)
                && ((floorState == 0) || (floorState == 1))) {
            ret = 3;
        } else if ((groupState != 2) &&
                (floorState == 0)) {
            ret = 1;
        } else {
            ret = 0;
        }
        return ret;
    }

    /**
     * 判断组呼是否关闭{@link GroupState}{@link FloorControl}
     * @param newSession  新的组呼会话
     * @param oldSession  旧的组呼会话
     * @return 组呼是否关闭
     */
    private boolean isGrpCallClosed(GroupCallSession newSession,
                                    GroupCallSession oldSession) {
        // Closed means entering mode 1 from any other mode. Example: old state 2 floor 0 (mode 3)
        // to new state 0 floor 0 (mode 1) is a close, while mode 1 to mode 1 is not.
        boolean ret = false;
        int oldMode = getGroupCallMode(oldSession);
        int newMode = getGroupCallMode(newSession);
        if ((oldMode != 1)
                && (newMode == 1)) {
            ret = true;
        } else if ((newSession.getState() != 2)
                && (oldSession.getFloorState() == 4)
                && (newSession.getFloorState() == 0)) {
            ret = true;
        }

        if (ret) {
            MyLog.i(
                    TAG,
                    "oldGroupCallMode(groupState="
                            + GroupState.getStateName(oldSession.getState())
                            + ", floorState="
                            + FloorControl.getStateName(oldSession
                            .getFloorState()) + ")="
                            + GroupCallState.getAudioModeName(oldMode));
            MyLog.i(
                    TAG,
                    "newGroupCallMode(groupState="
                            + GroupState.getStateName(newSession.getState())
                            + ", floorState="
                            + FloorControl.getStateName(newSession
                            .getFloorState()) + ")="
                            + GroupCallState.getAudioModeName(newMode));
            MyLog.i(TAG, "GroupCall state change:[" + GroupCallState.getAudioModeName(oldMode)
                    + "]>>>[" + GroupCallState.getAudioModeName(newMode) + "], To ClosedState");
        }
        return ret;
    }

    /**
     * 判断新的组呼状态是否为其他状态
     * @param newSession  新的组呼会话
     * @param oldSession  旧的组呼会话
     * @return 新的组呼状态是否为其他状态
     */
    private boolean isGrpCallToOther(GroupCallSession newSession,
                                     GroupCallSession oldSession) {
        // Matches whenever the new mode is 0, regardless of the old mode; it is tested late, so
        // earlier branches take precedence.
        int oldMode = getGroupCallMode(oldSession);
        int newMode = getGroupCallMode(newSession);
        boolean ret;

        if (newMode == 0) {
            ret = true;
        } else {
            ret = false;
        }

        if (ret) {
            MyLog.i(
                    TAG,
                    "oldGroupCallMode(groupState="
                            + GroupState.getStateName(oldSession.getState())
                            + ", floorState="
                            + FloorControl.getStateName(oldSession
                            .getFloorState()) + ")="
                            + GroupCallState.getAudioModeName(oldMode));
            MyLog.i(
                    TAG,
                    "newGroupCallMode(groupState="
                            + GroupState.getStateName(newSession.getState())
                            + ", floorState="
                            + FloorControl.getStateName(newSession
                            .getFloorState()) + ")="
                            + GroupCallState.getAudioModeName(newMode));
            MyLog.i(TAG, "GroupCall state change:[" + GroupCallState.getAudioModeName(oldMode)
                    + "]>>>[" + GroupCallState.getAudioModeName(newMode) + "], To OtherState");
        }
        return ret;
    }

    /**
     * 组呼状态是否进入监听状态
     * @param newSession  新的组呼会话
     * @param oldSession  旧的组呼会话
     */
    private boolean isGrpCallToListeningState(GroupCallSession newSession,
                                              GroupCallSession oldSession) {
        // Entering mode 3 from any other mode, including mode 1 when a listening call first
        // starts.
        int oldMode = getGroupCallMode(oldSession);
        int newMode = getGroupCallMode(newSession);

        boolean ret;

        if ((newMode == 3)
                && (oldMode != 3)) {
            ret = true;
        } else {
            ret = false;
        }

        if (ret) {
            MyLog.i(
                    TAG,
                    "oldGroupCallMode(groupState="
                            + GroupState.getStateName(oldSession.getState())
                            + ", floorState="
                            + FloorControl.getStateName(oldSession
                            .getFloorState()) + ")="
                            + GroupCallState.getAudioModeName(oldMode));
            MyLog.i(
                    TAG,
                    "newGroupCallMode(groupState="
                            + GroupState.getStateName(newSession.getState())
                            + ", floorState="
                            + FloorControl.getStateName(newSession
                            .getFloorState()) + ")="
                            + GroupCallState.getAudioModeName(newMode));
            MyLog.i(TAG, "GroupCall state change:[" + GroupCallState.getAudioModeName(oldMode)
                    + "]>>>[" + GroupCallState.getAudioModeName(newMode) + "], To ListeningState");
        }
        return ret;
    }

    /**
     * Stays in mode 3 with the floor going from 0 to 1; the old group state is not checked.
     */
    private boolean isGrpCallToReListeningState(GroupCallSession newSession,
                                                GroupCallSession oldSession) {
        int newMode = getGroupCallMode(newSession);
        boolean ret;

        if ((newMode == 3)
                && (oldSession.getFloorState() == 0)
                && (newSession.getFloorState() == 1)) {
            ret = true;
        } else {
            ret = false;
        }

        if (ret) {
            MyLog.i(TAG, "GroupCall state change:[FloorState old="
                    + FloorControl.getStateName(oldSession.getFloorState())
                    + ", new="
                    + FloorControl.getStateName(newSession.getFloorState())
                    + "]>>>[" + GroupCallState.getAudioModeName(newMode)
                    + "], To ReListeningState");
        }

        return ret;
    }

    /**
     * New floor 0 in mode 3 with the old floor 2 or 1.
     */
    private boolean isGrpCallToListeningIdleState(GroupCallSession newSession,
                                                  GroupCallSession oldSession) {
        int newMode = getGroupCallMode(newSession);
        boolean ret;

        if ((newMode == 3)
                && (newSession.getFloorState() == 0)
                && ((oldSession.getFloorState() == 2) || (oldSession
                .getFloorState() == 1))) {
            ret = true;
        } else {
            ret = false;
        }

        if (ret) {
            MyLog.i(TAG, "GroupCall state change:[FloorState old="
                    + FloorControl.getStateName(oldSession.getFloorState())
                    + ", new="
                    + FloorControl.getStateName(newSession.getFloorState())
                    + "]>>>[" + GroupCallState.getAudioModeName(newMode)
                    + "], To ListeningIdleState");
        }

        return ret;
    }

    /**
     * Entering mode 4, which getGroupCallMode assigns to floor state 3.
     */
    private boolean isGrpCallToReqWaitingState(GroupCallSession newSession,
                                               GroupCallSession oldSession) {
        int oldMode = getGroupCallMode(oldSession);
        int newMode = getGroupCallMode(newSession);
        boolean ret;

        if ((oldMode != 4)
                && (newMode == 4)) {
            ret = true;
        } else {
            ret = false;
        }

        if (ret) {
            MyLog.i(
                    TAG,
                    "oldGroupCallMode(groupState="
                            + GroupState.getStateName(oldSession.getState())
                            + ", floorState="
                            + FloorControl.getStateName(oldSession
                            .getFloorState()) + ")="
                            + GroupCallState.getAudioModeName(oldMode));

            MyLog.i(
                    TAG,
                    "newGroupCallMode(groupState="
                            + GroupState.getStateName(newSession.getState())
                            + ", floorState="
                            + FloorControl.getStateName(newSession
                            .getFloorState()) + ")="
                            + GroupCallState.getAudioModeName(newMode));

            MyLog.i(TAG, "GroupCall state change:[" + GroupCallState.getAudioModeName(oldMode)
                    + "]>>>[" + GroupCallState.getAudioModeName(newMode) + "], To ReqWaitingState");
        }

        return ret;

    }

    /**
     * Entering mode 2, which any floor state 2 produces whatever the group state.
     */
    private boolean isGrpCallToTalkingState(GroupCallSession newSession,
                                            GroupCallSession oldSession) {
        int oldMode = getGroupCallMode(oldSession);
        int newMode = getGroupCallMode(newSession);
        boolean ret;

        if ((oldMode != 2)
                && (newMode == 2)) {
            ret = true;
        } else {
            ret = false;
        }

        if (ret) {
            MyLog.i(
                    TAG,
                    "oldGroupCallMode(groupState="
                            + GroupState.getStateName(oldSession.getState())
                            + ", floorState="
                            + FloorControl.getStateName(oldSession
                            .getFloorState()) + ")="
                            + GroupCallState.getAudioModeName(oldMode));

            MyLog.i(
                    TAG,
                    "newGroupCallMode(groupState="
                            + GroupState.getStateName(newSession.getState())
                            + ", floorState="
                            + FloorControl.getStateName(newSession
                            .getFloorState()) + ")="
                            + GroupCallState.getAudioModeName(newMode));

            MyLog.i(TAG, "GroupCall state change:[" + GroupCallState.getAudioModeName(oldMode)
                    + "]>>>[" + GroupCallState.getAudioModeName(newMode) + "], To TalkingState");
        }
        return ret;
    }

    /**
     * Mode 2 before and after; no logging because this matches on every speaking refresh.
     */
    private boolean isGrpCallContinueTalkingState(GroupCallSession newSession,
            GroupCallSession oldSession) {
        int oldMode = getGroupCallMode(oldSession);
        int newMode = getGroupCallMode(newSession);
        boolean ret;

        if ((oldMode == 2)
                && (newMode == 2)) {
            ret = true;
        } else {
            ret = false;
        }
        return ret;
    }

    /**
     * True when the call type or the emergency flag differs between the sessions.
     */
    private boolean isGrpSessionAudioChanged(GroupCallSession newSession,
                                             GroupCallSession oldSession) {
        boolean ret = false;

        if (newSession.getCallType() != oldSession.getCallType()) {
            ret = true;
        } else if (newSession.isEmergencyCall() != oldSession.isEmergencyCall()) {
            ret = true;
        }
        return ret;
    }


    /**
     * 处理GroupCallAudio被其他高优先级音频抢回事件
     */
    public void handleGroupCallAudioReleasedCallBack() {
        // The floor is released only while speaking; the listening hangup and the close always
        // follow. The stored session serves as both old and new, so its second group id decides
        // whether the audio id is kept.
        MyLog.i(TAG, "handleGroupCallAudioReleasedCallBack()");
        if (isExistGroupCallInvite()) {
            floorRelease(mGroupSession.getCallType(),
                    1547);
        }

        if (null != mPhone) {
            mPhone.hangupGroupCallListing(mGroupSession.getGroupId());
        }
        closeGroupCall(mGroupSession, mGroupSession, 1014);
    }

    /**
     * 处理GroupCallAudio被其他低优音频劫持走事件
     */
    public void handleGroupCallAudioHijackedCallBack() {

        // Non-voice calls mute both directions and return; voice calls pick the side to silence
        // from whether this device is speaking.
        if (5 != mGroupSession.getCallType()) {
            MyLog.i(TAG, "handleGroupCallAudioHijackedCallBack, not voice call");
            mGroupCallMediaManager.setRecorderMute(mGroupSession.getCallType(), true);
            mGroupCallMediaManager.setPlayerMute(mGroupSession.getCallType(), true);
            return;
        }

        if (isExistGroupCallInvite()) {
            // 释放发言权
            floorRelease(mGroupSession.getCallType(),
                    1547);
            // Speaking gives up the floor with cause 1547. A PDCP uplink is put into idle mode,
            // since it has no recorder to mute; otherwise the recorder is muted.
            int upAmrStatus = getPdcpStatus(mGroupSession.getAudioParam());

            MyLog.i(TAG, "handleGroupCallAudioHijackedCallBack, speaking, upAmrStatus=" + upAmrStatus);

            if (2 == upAmrStatus) {
                // 上行为PDCP, 设置底层IDLE模式
                mGroupCallAmrPdcp.setIdleMode(upAmrStatus, mGroupSession.getCallType());
            } else {
                // 设置录音静音
                mGroupCallMediaManager.setRecorderMute(mGroupSession.getCallType(), true);
            }
        } else {
            // 监听组呼被抢占
            int downAmrStatus = getPdcpStatus(mGroupSession.getDownAudioParam());
            // Listening with a PDCP downlink is put into idle mode; otherwise the player is muted.
            MyLog.i(TAG, "handleGroupCallAudioHijackedCallBack, listening, downAmrStatus=" + downAmrStatus);

            if (2 == downAmrStatus) {
                // 下行为PDCP
                mGroupCallAmrPdcp.setIdleMode(downAmrStatus, mGroupSession.getCallType());
            } else {
                // 设置播放静音
                mGroupCallMediaManager.setPlayerMute(mGroupSession.getCallType(), true);
            }
        }
    }

    /**
     * 处理GroupCallAudio重新获得事件
     */
    public void handleGroupCallAudioRestoreCallBack() {

        // For non-voice calls the recorder is unmuted only while speaking and the player only
        // while listening.
        boolean isSpeaking = isExistGroupCallInvite();

        if (5 != mGroupSession.getCallType()) {
            MyLog.i(TAG, "handleGroupCallAudioRestoreCallBack, not voice call");
            mGroupCallMediaManager.setRecorderMute(mGroupSession.getCallType(), !isSpeaking);
            mGroupCallMediaManager.setPlayerMute(mGroupSession.getCallType(), isSpeaking);
            return;
        }

        // For voice calls only the downlink is restored: PDCP goes back to listening mode even
        // while speaking, otherwise the player mute follows isSpeaking.
        int downAmrStatus = getPdcpStatus(mGroupSession.getDownAudioParam());

        MyLog.i(TAG, "handleGroupCallAudioRestoreCallBack, listening, downAmrStatus=" + downAmrStatus);

        if (2 == downAmrStatus) {
            mGroupCallAmrPdcp.setListeningMode(getPdcpStatus(mGroupSession.getDownAudioParam()),
                    mGroupSession.getCallType());
        } else {
            // 设置播放静音
            mGroupCallMediaManager.setPlayerMute(mGroupSession.getCallType(), isSpeaking);
        }
    }

    /**
     * 根据新旧组呼会话判断是否需要通知地图模块
     */
    private boolean isNeedNotifyGis(GroupCallSession newSession, GroupCallSession oldSession) {
        // Any one of the three cases suffices. oldSession is read only by isOtherTypeNeedGis.
        if (null == newSession) {
            return false;
        }
        return (isCurrentEmgTypeNeedGis(newSession) ||
                isAssignEmgTypeNeedGis(newSession) ||
                isOtherTypeNeedGis(newSession, oldSession));
    }

    /**
     * 本呼(OC)是紧急组呼 且 当前处于发言
     */
    public boolean isCurrentEmgTypeNeedGis(GroupCallSession newSession) {
        // Matches a call that was not emergency at floorRequest time but now has floor 2 and the
        // emergency flag.
        boolean currentTypeNeedGis = (!oldCallEmgStates && newSession.getFloorState() ==
                2 && newSession.isEmergencyCall());
        MyLog.i(TAG, "isNeedNotifyGis isCurrentEmgTypeNeedGis = " + currentTypeNeedGis);
        return currentTypeNeedGis;
    }

    /**
     * 指派(AS)的是紧急组呼 且 当前处于发言
     */
    public boolean isAssignEmgTypeNeedGis(GroupCallSession newSession) {
        // An empty group owner together with floor 2 and the emergency flag counts as an assigned
        // emergency.
        boolean assignTypeNeedGis = (TextUtils.isEmpty(newSession.getGroupOwner())
                && newSession.getFloorState() == 2
                && newSession.isEmergencyCall());
        MyLog.i(TAG, "isNeedNotifyGis isAssignEmgTypeNeedGis= " + assignTypeNeedGis);
        return assignTypeNeedGis;
    }

    /**
     * 其他情况
     */
    public boolean isOtherTypeNeedGis(GroupCallSession newSession, GroupCallSession oldSession) {

        //a组可能是组控对我开始紧急(OC)，或者本呼(OC)转紧急组后(OC)转紧急组
        boolean a = (!oldCallEmgStates && isEmgGroupOwner(newSession));
        //b组可能是由指派的紧急组，改为本呼(OC)的紧急组，收到指派结束后收到take的floor；
        // 或者点呼解除后，不释放紧急组，建立保持点呼；但是在指派失败后，收到take的floor，
        // 不会通知gis
        boolean b = (newSession.getAttribute().isEmergency() &&
                !TextUtils.isEmpty(oldSession.getGroupId2()) &&
                !TextUtils.equals(oldSession.getGroupId(), oldSession.getGroupId2()) &&
                oldSession.getFloorState() != 2 &&
                TextUtils.isEmpty(newSession.getGroupId2()) &&
                newSession.getFloorState() == 2);
        // a: the new session is an emergency owned by this user while the call was not emergency
        // at floorRequest time. b: the new attribute is emergency, the old session had a distinct
        // non-empty second group id and did not hold floor 2, and the new session has no second
        // group id but holds floor 2.
        boolean otherTypeNeedGis = (a || b);
        MyLog.i(TAG, "isNeedNotifyGis otherTypeNeedGis =" + otherTypeNeedGis + ", a||b =" + a
                + "||" + b);
        return otherTypeNeedGis;
    }

    /**
     * 是否为紧急呼叫的呼叫发起方
     */
    public boolean isEmgGroupOwner(GroupCallSession session) {

        // Uses the session attribute's emergency flag rather than isEmergencyCall, and requires
        // this user to own the group; null gives false.
        boolean isEmgGroupOwner;

        if (null != session
                && session.getAttribute().isEmergency()
                && isGroupOwner(session)) {

            isEmgGroupOwner = true;
        } else {

            isEmgGroupOwner = false;
        }

        MyLog.i(TAG, "isEmgGroupOwner()=" + isEmgGroupOwner);

        return isEmgGroupOwner;
    }

    /**
     * 是否为指定组的呼叫发起方
     */
    public boolean isGroupOwner(GroupCallSession session) {

        // Compares the group owner with this device's user number through UserNumberUtil; null
        // gives false.
        boolean isGroupOwner;

        if (null != session
                && UserNumberUtil.isSameUser(session.getGroupOwner(),
                EnableManager.getInstance().getUserNumber())) {
            isGroupOwner = true;
        } else {
            isGroupOwner = false;
        }

        MyLog.i(TAG, "isGroupOwner()=" + isGroupOwner);

        return isGroupOwner;
    }

    /**
     * 判断坐席在建立组发言前,网元直接下发监听状态
     *
     * @param oldSession 旧的组呼会话
     * @param newSession 新的组呼会话
     */
    private boolean isWaitingBeforeSetUp(GroupCallSession oldSession,
                                         GroupCallSession newSession) {

        // Old and new floor 3 with state 1 before and 2 after.
        MyLog.i(TAG, "isWaitingBeforeSetUp old_floor="
                + oldSession.getFloorState() + "new_floor="
                + newSession.getFloorState() + "oldGroupState="
                + oldSession.getState() + "newGroupState="
                + newSession.getState());
        return oldSession.getFloorState() == 3
                && newSession.getFloorState() == 3
                && oldSession.getState() == 1
                && newSession.getState() == 2;
    }

    /**
     * 当前组是否存在监听
     * @param goupId 组id
     */
    private boolean currentGroupExistListening(String goupId) {
        // True only when both ids are non-empty, a listening call exists, and the ids are equal.
        // Example: listening to group "A" with a request for "A" gives true; a request for "B"
        // gives false.
        boolean ret = false;
        if (!TextUtils.isEmpty(goupId) && !TextUtils.isEmpty(mGroupSession.getGroupId())) {
            if (mGroupSession.isExistGroupCallListening() && goupId.equals(mGroupSession.getGroupId())) {
                ret = true;
            }
        }
        return ret;
    }

    /**
     * Runs on a new thread, so it races with floorRequest's phone request. Order: token (reported
     * as granted without a conflict check), speaking mode, HiFi tip, a 100 ms recorder discard,
     * then stopping the tip and resuming recording.
     */
    private void preReqTokenAndSetModeAndPlayHifi(final int callType,
            final int direction, final int emergency, final int confirmMode,
            final int priority) {
        new Thread(new Runnable() {
            @Override public void run() {
                requstGroupCallTokenForKpiDemo(callType, direction,
                        emergency, confirmMode, priority);
                mGroupCallAmrPdcp.setSpeakingMode(
                        mGroupCallAmrPdcp.getSpeakingPdcpStatus(), callType);
                MyLog.i(TAG, "[SP_KPI][CallManager]groupCall PlayTips by HiFi");
                TipsUtils.getInstance()
                        .tryRingByHiFiAndShake(1, false);
                mGroupCallAudioManager.setParameters(
                        "subject_change=3");
                mGroupCallMediaManager.setRecorderDiscardAudio(callType, true);
                try {
                    Thread.currentThread();
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                mGroupCallMediaManager
                        .stopRingByHifiAndShake(1);
                mGroupCallMediaManager.setRecorderDiscardAudio(callType, false);
            }
        }).start();
    }

    /**
     * 转换CallType支持amr pdcp和amr非pdcp
     */
    public int convertCallType(int type) {
        // Exposes the AMR/PDCP conversion so other components derive the same audio key that this
        // class uses.
        return mGroupCallAmrPdcp.convertCallType(type);
    }

    /**
     * PDCP且音频载荷为3002时需要挂断组呼
     * true    需要挂断
     * false   正常处理
     */
    private boolean isHangupGroupCall(AudioParam audioParam) {
        // Both conditions are required; a non-PDCP parameter never triggers a hangup, whatever its
        // payload.
        return ((2 == getPdcpStatus(audioParam))
                && (3002 == audioParam.getAudioPayLoad()));
    }

    private ISessionDataListener getSessionDataListener() {
        return mSessionDataListener;
    }

    /**
     * Storing null also drops the adapter, so later media setups get no PCM callback.
     */
    private void setSessionDataListener(ISessionDataListener value) {
        mSessionDataListener = value;

        if (null == value) {
            setSessionDataListenerAdapter(null);
        } else {
            // The adapter reads the listener through the getter on every call. An adapter already
            // handed to media forwards to whichever listener is current, and forwards nothing
            // after unregistering.
            SessionDataListenerAdapter listener = new SessionDataListenerAdapter() {
                @Override
                public void onPcmData(byte[] data, long sessionId, boolean isUplink, int samplingRate, long sysTimeMs) throws RemoteException {
                    ISessionDataListener sessionDataListener = getSessionDataListener();

                    if (null != sessionDataListener) {
                        sessionDataListener.onPcmData(data, sessionId, isUplink, samplingRate, sysTimeMs);
                    }
                }
            };

            setSessionDataListenerAdapter(listener);
        }
    }

    private SessionDataListenerAdapter getSessionDataListenerAdapter() {
        return mSessionDataListenerAdapter;
    }

    private void setSessionDataListenerAdapter(SessionDataListenerAdapter value) {
        mSessionDataListenerAdapter = value;
    }

    /**
     * Replaces any earlier listener; media configured later receives a new adapter.
     */
    public void registerSessionDataListener(ISessionDataListener value) {
        MyLog.i(TAG, "registerSessionDataListener, value=" + value);
        setSessionDataListener(value);
    }

    /**
     * Clears both the listener and the adapter.
     */
    public void unregisterSessionDataListener() {
        MyLog.i(TAG, "unregisterSessionDataListener");
        setSessionDataListener(null);
    }
}

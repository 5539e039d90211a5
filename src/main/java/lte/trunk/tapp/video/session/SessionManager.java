/*
 * Keeps the table of live call sessions, keyed by small integer session ids, and ties each session
 * to an audio session id obtained from TAppAudioManager. createSession takes an id from the free
 * list, requests an audio sid and records the Session and its callId mapping. freeSession, or the
 * audio-released callback, undoes this: it clears KDC or SRTP crypto state when no other session
 * of that call type still uses it, then returns the id to the pool. Three inner listener classes
 * report accumulated call time per call type to PowerReportManager and are registered through
 * reflection. They share the isAccumulating flag and three running totals with addAccumulateTime.
 * The solution mode is read once in the constructor and decides which listen type the
 * VoipStatisticsListener is registered under.
 */
package lte.trunk.tapp.video.session;

import android.content.SharedPreferences;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import lte.trunk.common.ability.TappAbility;
import lte.trunk.ecomm.common.video.crypto.CryptoOperation;
import lte.trunk.tapp.sdk.audio.CallRequestInfo;
import lte.trunk.tapp.sdk.audio.IAudioCallStateListener;
import lte.trunk.tapp.sdk.audio.IAudioCallbackListener;
import lte.trunk.tapp.sdk.audio.IAudioSpeakerStateListener;
import lte.trunk.tapp.sdk.audio.TAppAudioManager;
import lte.trunk.tapp.sdk.common.RuntimeEnv;
import lte.trunk.tapp.sdk.common.Utils;
import lte.trunk.tapp.sdk.log.MyLog;
import lte.trunk.tapp.sdk.poc.PocManager;
import lte.trunk.tapp.sdk.video.CallInfo;
import lte.trunk.tapp.video.agent.SipProxy;
import lte.trunk.tapp.video.service.VideoEngine;
import lte.trunk.terminal.powerreport.PowerReportManager;
import lte.trunk.terminal.powerreport.PowerStatisticsListener;
import lte.trunk.terminal.radiomode.RadioModeManager;

/**
 * Session manager
 */
public final class SessionManager {
    /**
     * TAG
     */
    private static final String TAG = "SessionManager";

    /**
     * Live sessions keyed by sid. It is a ConcurrentHashMap, so the listener loops can iterate
     * keySet while sessions are added or removed. A get after reading a key can still return null,
     * which is why the listener loops check for null.
     */
    private ConcurrentHashMap<Integer, Session> sessions = new ConcurrentHashMap<Integer, Session>();

    /**
     * Maps a call id to its sid. Entries are added in createSession when the call id is non-null
     * and in updateCidSidMap. They are removed when the session is freed.
     */
    private Map<String, Integer> callIdToSid = new HashMap<String, Integer>();

    private SipProxy sipProxy = null;

    /**
     * Pool of sids not in use. The constructor fills it with 1 through 9. createSession takes from
     * the front and the free paths append at the end, so ids are reused in the order they were
     * released. getBySid and freeSession treat any sid in this list as not in use.
     */
    private ArrayList<Integer> freeSids = null;

    public TAppAudioManager mAudioManager = null;

    /**
     * Closed-window total for the video listener. stop adds the time of sessions of types 1, 2, 3
     * and 9 here, and addAccumulateTime adds every type other than 4 and 10.
     */
    private long accumulatedTime = 0;

    /**
     * Closed-window total for sessions with videoType 4. It is filled by
     * VoipStatisticsListener.stop and by addAccumulateTime.
     */
    private long voipAccumulateTime = 0;

    /**
     * Closed-window total for sessions with videoType 10. It is filled by
     * HVoipStatisticsListener.stop and by addAccumulateTime.
     */
    private long hVoipAccumulateTime = 0;

    /**
     * One flag shared by all three listener instances. A start or stop on any one of them turns
     * accumulation on or off for all three totals.
     */
    private boolean isAccumulating = false;

    /**
     * Set only when the type-2 listen call succeeds on the isPowerReportStarted path. On that path
     * it stops a second registration.
     */
    private boolean isPowerListenerRegistered = false;

    /**
     * 是否MCPTT解决方案
     */
    private boolean isMcPttMode = false;

    private SharedPreferences solutionModePrefs = null;
    /**
     * 音频调用锁对象
     */
    private final Object audioLock = new Object();

    /**
     * Reports the time of sessions whose videoType is 1, 2, 3 or 9. The reported value is the
     * closed total plus, while accumulating, the current time of each matching live session. The
     * two subclasses reuse clear and start unchanged.
     */
    class VideoStatisticsListener extends PowerStatisticsListener {
        /**
         * The totals are fields of the outer manager and shared by all listeners. Clearing any
         * listener therefore zeroes all three totals and every live session's counter.
         */
        public void clear() {
            MyLog.i(TAG, "PowerStatisticsListener: clear");
            for (int key : sessions.keySet()) {
                Session tmpSession = sessions.get(key);
                if (tmpSession != null) {
                    tmpSession.clearAccumulatedTime();
                }
            }
            accumulatedTime = 0;
            voipAccumulateTime = 0;
            hVoipAccumulateTime = 0;
        }

        /**
         * Zeroes every live session's counter so that live values count from this start. The
         * closed totals are kept.
         */
        public void start() {
            MyLog.i(TAG, "PowerStatisticsListener: start");
            isAccumulating = true;
            for (int key : sessions.keySet()) {
                Session tmpSession = sessions.get(key);
                if (tmpSession != null) {
                    tmpSession.clearAccumulatedTime();
                }
            }
        }

        /**
         * Folds the live video sessions' time into accumulatedTime. Example: totals at 100 and two
         * video sessions at 30 and 50 give 180. Session counters are not reset here; the next
         * start resets them.
         */
        public void stop() {
            MyLog.i(TAG, "PowerStatisticsListener VIDEO: stop");
            isAccumulating = false;
            for (int key : sessions.keySet()) {
                Session tmpSession = sessions.get(key);
                if (tmpSession != null
                        && isVideoSession(tmpSession)) {
                    accumulatedTime += tmpSession.getAccumulatedTime();
                }
            }
        }

        /**
         * Example: accumulatedTime 100, accumulating, and one live video session at 20 return 120.
         * When not accumulating, only the 100 is returned, because the live time was already
         * folded in by stop.
         */
        public long getValue() {
            long accumulateValue = 0;

            if (isAccumulating) {
                for (int key : sessions.keySet()) {
                    Session tmpSession = sessions.get(key);
                    if (tmpSession != null
                            && isVideoSession(tmpSession)) {
                        accumulateValue += tmpSession.getAccumulatedTime();
                    }
                }
            }
            MyLog.i(TAG, "PowerStatisticsListener getValue mAccumulateTime VIDEO:"
                    + accumulatedTime + ", total:" + (accumulatedTime + accumulateValue));
            return accumulatedTime + accumulateValue;
        }

    }

    /**
     * Same scheme as the video listener, but it counts only sessions with videoType 4 into
     * voipAccumulateTime.
     */
    class VoipStatisticsListener extends VideoStatisticsListener {

        @Override
        public void stop() {
            MyLog.i(TAG, "PowerStatisticsListener VOIP: stop");
            isAccumulating = false;
            for (int key : sessions.keySet()) {
                Session tmpSession = sessions.get(key);
                if (tmpSession != null
                        && tmpSession.mCallInfo.videoType == 4) {
                    voipAccumulateTime += tmpSession.getAccumulatedTime();
                }
            }
        }

        @Override
        public long getValue() {
            long accumulateValue = 0;

            if (isAccumulating) {
                for (int key : sessions.keySet()) {
                    Session tmpSession = sessions.get(key);
                    if (tmpSession != null
                            && tmpSession.mCallInfo.videoType == 4) {
                        accumulateValue += tmpSession.getAccumulatedTime();
                    }
                }
            }
            MyLog.i(TAG,
                    "PowerStatisticsListener getValue mVoipAccumulateTime :" + voipAccumulateTime
                            + ", total:" + (voipAccumulateTime + accumulateValue));
            return voipAccumulateTime + accumulateValue;
        }

    }

    /**
     * Same scheme as the video listener, but it counts only sessions with videoType 10 into
     * hVoipAccumulateTime. Its stop does not log.
     */
    class HVoipStatisticsListener extends VideoStatisticsListener {

        @Override
        public void stop() {
            isAccumulating = false;
            for (int key : sessions.keySet()) {
                Session tmpSession = sessions.get(key);
                if (tmpSession != null
                        && tmpSession.mCallInfo.videoType == 10) {
                    hVoipAccumulateTime += tmpSession.getAccumulatedTime();
                }
            }
        }

        @Override
        public long getValue() {
            long accumulateValue = 0;

            if (isAccumulating) {
                for (int key : sessions.keySet()) {
                    Session tmpSession = sessions.get(key);
                    if (tmpSession != null
                            && tmpSession.mCallInfo.videoType == 10) {
                        accumulateValue += tmpSession.getAccumulatedTime();

                    }
                }
            }
            MyLog.i(TAG,
                    "PowerStatisticsListener getValue mHVoipAccumulateTime:"
                            + hVoipAccumulateTime + ", total:"
                            + (hVoipAccumulateTime + accumulateValue));
            return hVoipAccumulateTime + accumulateValue;
        }

    }

    /**
     * Forwards each audio call state change to VideoEngine. The constructor registers it with type
     * 7.
     */
    private IAudioCallStateListener audioCallStateListener = new IAudioCallStateListener() {

        @Override
        public void onCallStateChanged(int state) {
            MyLog.i(TAG, "state changed, state:" + state);
            VideoEngine.getInstance().sendCallStateChange(state);
        }
    };

    /**
     * Forwards speaker on or off changes to VideoEngine.
     */
    private IAudioSpeakerStateListener audioSpeakerStateListener = new IAudioSpeakerStateListener() {

        @Override
        public void onSpeakerStateChanged(boolean state) {
            MyLog.i(TAG, "speakerStateChanged: " + state);
            VideoEngine.getInstance().sendSpeakerStateChange(state);
        }
    };

    private IAudioCallbackListener audioCallbackListener = new IAudioCallbackListener() {

        // Runs when the audio manager releases an audio sid. It mutes the matching session, closes
        // its media, sends a refuse or hangup, clears crypto state, and then frees the sid with
        // the same steps as freeSession. It does not call mAudioManager.releaseSession.
        @Override
        public void onAudioReleased(int audioSid) {
            MyLog.i(TAG, "onAudioReleased");
            Session session = SessionManager.this.getByAudioSid(audioSid);
            if (session == null) {
                MyLog.i(TAG, "session is null, return;");
                return;
            }

            // make session mute
            session.setAudioMute();

            // Type 11 releases its ports through the media proxy. All other types send the
            // inner-call close message instead.
            if (11 == session.mCallInfo.videoType) {
                session.mMediaProxy.releasePorts();

                // notify MEDIA proxy to stop media and release final ports.
                session.mMediaProxy.stopMediaAndReleasePorts();
            } else {
                // 通知媒体面关闭内部呼叫相关端口号
                session.sendInnerCallCloseMsg();
            }

            // notify session close
            if (0 == session.mCallInfo.direction
                    && (Session.State.INCOMING == session.getState() ||
                    Session.State.RINGING == session.getState())) {
                // A refuse is sent only when direction is 0 and the session is INCOMING or
                // RINGING. Any other state or direction gets a hangup. Both are sent with -1.
                session.sendRefuseMsg(-1);
            } else {
                session.sendHangupMsg(-1);
            }

            // kdc释放加密密钥
            if (VideoEngine.getInstance().isCallTypeSupportKdcEncrypt(session.mCallInfo.videoType)
                    && VideoEngine.getInstance().isKdcEncryptMode(session.mCallInfo.getKdcEncryptCallMode())
                    && !VideoEngine.getInstance().existSameCryptoSession(session.mCallInfo.videoType,
                    session.mCallInfo.sid, 1)) {
                // The KDC session is cleared only when the type supports KDC, the call mode is
                // KDC, and no other session of the same type still uses crypto kind 1. The switch
                // is then turned off with engine id -10000 and kind 1.
                CryptoOperation.clearPltCryptoSession(session.mCallInfo.videoType);
                CryptoOperation.setEncryptSwitch(false, -10000, session.mCallInfo.videoType,
                        1);
            }
            //SRTP加密 释放加密密钥
            if (VideoEngine.getInstance().isCallTypeSupportSrtpEncrypt(session.getCallInfo().getVideoType())
                    && VideoEngine.getInstance().isSrtpEncryptMode(session.getCallInfo().getSrtpEncryptCallMode())
                    && !VideoEngine.getInstance().existSameCryptoSession(
                            session.getCallInfo().getVideoType(),
                            session.getCallInfo().getSid(),
                            2)) {
                // 进行加密引擎清除操作
                int engineID = VideoEngine.getInstance().getEngineIdByCallType(session.getCallInfo().getVideoType());
                // The same pattern applies to SRTP with crypto kind 2. Here the engine id comes
                // from the call type and is used both to clear policies and to turn the switch
                // off.
                CryptoOperation.clearAllPolicies(engineID, session.getCallInfo().getVideoType());
                // 进行加密关闭操作
                CryptoOperation.setEncryptSwitch(
                        false,
                        engineID,
                        session.getCallInfo().getVideoType(),
                        2);
            }

            // free each Session
            int sid = session.getSid();
            // Same 1 to 10 range check and in-use check as freeSession.
            if (sid > 10 || sid < 1) {
                MyLog.e(TAG, "freeSession sid:" + sid + " error");
                return;
            }
            if (freeSids.contains(sid)) {
                MyLog.e(TAG, "freeSession sid:" + sid + " is not in use");
                return;
            }

            // The sid is marked in use but has no session, so it goes back to the pool and its
            // half-duplex or ambient call id is released.
            Session sessionObj = sessions.get(sid);
            if (sessionObj == null) {
                MyLog.e(TAG, "freeSession sid:" + sid + " sessionObj is null");
                freeSids.add(sid);
                VideoEngine.getInstance().releaseHalfDupORAmbCallID(sid);
                return;
            }

            // Message 21 is posted to the session's own handler before the session leaves the
            // table.
            sessionObj.mHandler.obtainMessage(21).sendToTarget();

            CallInfo curCallInfo = sessionObj.mCallInfo;
            if (curCallInfo != null) {
                if (curCallInfo.callId != null) {
                    callIdToSid.remove(curCallInfo.callId);
                }
            }
            sessions.remove(sid);

            // The half-duplex or ambient call id is released only for types 10 and 11, or when the
            // session has no CallInfo.
            freeSids.add(sid);
            if (curCallInfo != null) {
                if (curCallInfo.videoType == 10
                        || curCallInfo.videoType == 11) {
                    VideoEngine.getInstance().releaseHalfDupORAmbCallID(sid);
                }
            } else {
                VideoEngine.getInstance().releaseHalfDupORAmbCallID(sid);
            }
        }

        // Tells the session its audio was taken by another audio session, looked up by audio sid.
        @Override
        public void onAudioHijacked(int audioSid) {
            MyLog.i(TAG, "onAudioHijacked");
            Session session = SessionManager.this.getByAudioSid(audioSid);
            if (session == null) {
                MyLog.i(TAG, "session is null, return;");
                return;
            }

            session.sendAudioHijackMsg();

        }

        // Sends only the grant message and leaves the mute state set on release untouched.
        @Override
        public void onAudioRestored(int audioSid) {
            MyLog.i(TAG, "onAudioRestored");
            Session session = SessionManager.this.getByAudioSid(audioSid);
            if (session == null) {
                MyLog.i(TAG, "session is null, return;");
                return;
            }

            // here should not unmute audio!
            session.sendAudioGrantMsg();
        }
    };

    /**
     * Fills the sid pool with 1 through 9 and registers the audio callback, the call state
     * listener (type 7) and the speaker listener. getIsMcPTTMode must run before
     * registerPowerListeners, because registration reads isMCPTTMode to pick listen type 4 or 7.
     */
    public SessionManager(SipProxy sipMgr) {
        sipProxy = sipMgr;
        freeSids = new ArrayList<Integer>();
        for (int i = 1; i < 10; i++) {
            freeSids.add(i);
        }

        mAudioManager = new TAppAudioManager(RuntimeEnv.appContext);
        mAudioManager.addAudioCallbackListener(audioCallbackListener);
        mAudioManager.addAudioCallStateListener(audioCallStateListener,
                7);
        mAudioManager.addAudioSpeakerStateListener(audioSpeakerStateListener);
        getIsMcPTTMode();

        // Only enterprise terminals register power listeners at construction. A
        // NoClassDefFoundError, raised when the power report classes are absent at runtime, is
        // logged and ignored.
        if (TappAbility.isEnterpriseTerminal()) {
            MyLog.i(TAG, "TDTerminal, register to powerReportManager");
            /* 给PowerManager提供数据，统计时长 */
            try {
                registerPowerListeners();
            } catch (NoClassDefFoundError e) {
                MyLog.e(TAG, "PowerReportManager, class not exit.");
            }
        }
    }

    /**
     * Public retry of the power listener registration. It catches the same missing-class error as
     * the constructor.
     */
    public void registerPowerManager() {
        MyLog.i(TAG, "registerPowerManager");
        /* 给PowerManager提供数据，统计时长 */
        try {
            registerPowerListeners();
        } catch (NoClassDefFoundError e) {
            MyLog.e(TAG, "PowerReportManager, class not exit.");
        }
    }

    /**
     * Looks up PowerReportManager and its isPowerReportStarted and listen methods through
     * reflection, and logs and nulls each one that is missing. synchronized keeps two
     * registrations from interleaving on the isPowerListenerRegistered check.
     */
    private synchronized void registerPowerListeners() throws NoClassDefFoundError {
        Class<?> powerReportManagerClass = null;
        Method isPowerReportStartedMethod = null;
        Method listenMethod = null;
        Object instance = null;
        try {
            powerReportManagerClass = Class
                    .forName("lte.trunk.terminal.powerreport.PowerReportManager");
            instance = PowerReportManager.getInstance();
        } catch (ClassNotFoundException e) {
            MyLog.e(TAG, "PowerReportManager, ClassNotFoundException.");
        }

        if (powerReportManagerClass != null) {
            try {
                isPowerReportStartedMethod =
                        powerReportManagerClass.getDeclaredMethod("isPowerReportStarted");
            } catch (NoSuchMethodException e) {
                MyLog.e(TAG, "isPowerReportStarted, isPowerReportStartedMethod not exit.");
                isPowerReportStartedMethod = null;
            }
        }

        if (powerReportManagerClass != null) {
            try {
                listenMethod = powerReportManagerClass.getDeclaredMethod("listen",
                        int.class, PowerStatisticsListener.class);
            } catch (NoSuchMethodException e) {
                MyLog.e(TAG, "isPowerReportStarted, listenMethod not exit.");
                listenMethod = null;
            }
        }

        // Main path. It skips work if already registered and registers only when
        // isPowerReportStarted returns true. The three listeners go in under types 4 or 7, then 5,
        // then 2. Success is judged by the type-2 result alone.
        if (isPowerReportStartedMethod != null) {
            if (isPowerListenerRegistered) {
                MyLog.i(TAG,
                        "registerPowermanagerListener" +
                                " is true, needn't register");
                return;
            }

            if (PowerReportManager.getInstance() != null) {
                try {
                    if ((Boolean) (isPowerReportStartedMethod.invoke(instance)) && listenMethod != null) {
                        Boolean ok = false;
                        PocManager poc = new PocManager(RuntimeEnv.appContext);

                        if (isMCPTTMode()) {
                            ok = (Boolean) listenMethod.invoke(instance,
                                    4,
                                    new VoipStatisticsListener());
                        } else {
                            ok = (Boolean) listenMethod.invoke(instance,
                                    7,
                                    new VoipStatisticsListener());
                        }

                        ok = (Boolean) listenMethod.invoke(instance,
                                5,
                                new HVoipStatisticsListener());

                        Boolean ret = (Boolean) listenMethod.invoke(instance,
                                2, new VideoStatisticsListener());
                        if (ret) {
                            MyLog.i(TAG, "powermanager register success");
                            isPowerListenerRegistered = true;
                        } else {
                            MyLog.i(TAG,
                                    "register failed, PowerReport hasn't been initialized");
                        }
                    } else {
                        MyLog.i(TAG, "PowerManager, isPowerReportStarted returns false");
                    }
                } catch (IllegalAccessException e) {
                    MyLog.e(TAG, "PowerManager, PowerReportManager IllegalAccessException");
                } catch (IllegalArgumentException e) {
                    MyLog.e(TAG, "PowerManager, PowerReportManager IllegalArgumentException");
                } catch (InvocationTargetException e) {
                    MyLog.e(TAG, "PowerManager, PowerReportManager InvocationTargetException");
                }
            } else {
                MyLog.i(TAG, "PowerManager, getInstance returns null");
            }
        } else {
            // Fallback when isPowerReportStarted is missing. All three listeners are registered
            // without checking results or setting isPowerListenerRegistered, so each call of this
            // path registers new listener instances again.
            if (listenMethod != null) {
                try {
                    listenMethod.invoke(instance, 2,
                            new VideoStatisticsListener());
                    if (isMCPTTMode()) {
                        listenMethod.invoke(instance, 4,
                                new VoipStatisticsListener());
                    } else {
                        listenMethod.invoke(instance, 7,
                                new VoipStatisticsListener());
                    }
                    listenMethod.invoke(instance, 5,
                            new HVoipStatisticsListener());
                } catch (IllegalAccessException e) {
                    MyLog.e(TAG, "PowerManager, PowerReportManager IllegalAccessException");
                } catch (IllegalArgumentException e) {
                    MyLog.e(TAG, "PowerManager, PowerReportManager IllegalArgumentException");
                } catch (InvocationTargetException e) {
                    MyLog.e(TAG, "PowerManager, PowerReportManager InvocationTargetException");
                }
            }
        }
    }

    /**
     * Returns null for a sid outside 1 to 10, for a sid still in the free pool, or for a sid with
     * no session. Example: sid 0 returns null, and sid 3 returns null while 3 sits in freeSids.
     */
    public Session getBySid(int sid) {
        if (sid > 10 || sid < 1) {
            MyLog.e(TAG, "getBySid sid:" + sid + " error");
            return null;
        }

        if (freeSids.contains(sid)) {
            MyLog.e(TAG, "getBySid sid:" + sid + " is not in use");
            return null;
        }

        Session sessionObj = sessions.get(sid);
        if (sessionObj == null) {
            MyLog.e(TAG, "getBySid sid:" + sid + " sessionObj is null");
            return null;
        }

        return sessions.get(sid);
    }

    /**
     * Ignored unless a listener has started accumulation. Type 4 goes to the voip total, type 10
     * to the hVoip total, and every other type to accumulatedTime. Example: while accumulating,
     * (40, 4) raises voipAccumulateTime by 40.
     */
    public void addAccumulateTime(long accumulateTime, int type) {
        MyLog.i(TAG, "addAccumulateTime:" + accumulateTime + ",isAccumulated :" + isAccumulating
                + ",type = " + type);

        if (isAccumulating) {
            if (4 == type) {
                voipAccumulateTime += accumulateTime;
            } else if (10 == type) {
                hVoipAccumulateTime += accumulateTime;
            } else {
                accumulatedTime += accumulateTime;
            }
        }
    }

    /**
     * Linear scan over live sessions. It returns the first one whose audio sid matches, or null
     * when none matches.
     */
    public Session getByAudioSid(int mAudioSid) {
        for (int audioSid : sessions.keySet()) {
            Session sessionObj = sessions.get(audioSid);
            if (sessionObj.mAudioSid == mAudioSid) {
                return sessionObj;
            }
        }
        return null;
    }

    /**
     * Returns null when the call id has no valid sid. A valid sid whose session is already gone
     * also gives null, through the map lookup.
     */
    public Session getByCallId(String cid) {
        int sid = getSidByCallId(cid);

        if (-1 == sid) {
            MyLog.e(TAG, "getByCallId cid:" + Utils.toSafeText(cid) + " get session id fail");
            return null;
        }

        return sessions.get(sid);
    }

    /**
     * Returns -1 for a null call id, an unknown call id, or a stored sid outside 1 to 10. Example:
     * an entry put by updateCidSidMap with sid 12 yields -1.
     */
    public int getSidByCallId(String callId) {
        if (callId == null) {
            MyLog.e(TAG, "getSidByCallId cid is null");
            return -1;
        }

        if (!callIdToSid.containsKey(callId)) {
            MyLog.e(TAG, "getSidByCallId callId:" + Utils.toSafeText(callId) + " no session id fail");
            return -1;
        }

        int sid = callIdToSid.get(callId);
        if (sid > 10 || sid < 1) {
            MyLog.e(TAG, "getSidByCallId callId:" + Utils.toSafeText(callId)
                    + " get session id fail");
            return -1;
        }

        return sid;
    }

    /**
     * get all call sid
     *
     * @return all call sid
     */
    public int[] getCurrentAllSid() {
        // Returns null, not an empty array, when there are no sessions, so callers must check for
        // null. The array is sized from size() and then filled from the key iterator.
        if (sessions.size() == 0) {
            return null;
        }
        int[] allSid = new int[sessions.size()];
        int i = 0;

        Iterator<Integer> iter = sessions.keySet().iterator();
        while (iter.hasNext()) {
            int key = iter.next();
            allSid[i++] = key;
        }
        return allSid;
    }

    /**
     * judge exist
     *
     * @param mNewsession mNewsession
     * @return is exit
     */

    public boolean isExitMuiltBusiness(Session mNewsession) {
        // True when some other live session has the same videoType as the given one. It returns
        // false at once if getBySid gives null for any other sid, even before checking the
        // remaining sids.
        if (mNewsession == null) {
            return false;
        }

        int[] allSid = getCurrentAllSid();
        if (allSid == null) {
            return false;
        }

        for (int i = 0; i < allSid.length; i++) {
            if (allSid[i] != mNewsession.getSid()) {
                Session session = getBySid(allSid[i]);
                if (session == null)
                    return false;
                if (session.mCallInfo.videoType == mNewsession.mCallInfo.videoType)
                    return true;

            }
        }

        return false;
    }

    /**
     * Allocates a sid and an audio session for a call. It returns -1 when the pool is empty or the
     * audio manager refuses with -1. Otherwise it returns the sid after storing the Session and,
     * when the call id is non-null, the call id mapping. synchronized serializes pool changes with
     * freeSession.
     */
    public synchronized int createSession(CallInfo callInfo) {
        if (freeSids.size() == 0) {
            MyLog.e(TAG, "where: createSession, errorcode: -1, "
                    + "reason: mSidList.size() is zero");
            return -1;
        }

        int sid = freeSids.remove(0);
        int videoType = callInfo.getVideoType();
        int confirmMode = callInfo.getConfirmMode();

        // For the audio request only, type 9 with direction 0 is requested as type 2 with confirm
        // mode 1. The Session itself keeps the unchanged callInfo.
        if (videoType == 9
                && callInfo.getDirection() == 0) {
            videoType = 2;
            confirmMode = 1;
        }

        MyLog.i(TAG, "acquire audioSid for sid =" + sid + " callInfo.priority="
                + callInfo.priority);

        int audioSid = mAudioManager.requestAudioSid(new CallRequestInfo(
                videoType,
                callInfo.direction,
                callInfo.emergency,
                confirmMode,
                callInfo.priority,
                callInfo.remoteNum));

        if (audioSid == -1) {
            return -1;
        }

        Session sessionObj = new Session(sid, callInfo, sipProxy, this);
        sessionObj.mAudioSid = audioSid;
        sessions.put(sid, sessionObj);

        if (callInfo.callId != null) {
            callIdToSid.put(callInfo.callId, sid);
        }

        return sid;
    }

    /**
     * The grey-icon message is sent whenever the session's ring flag is false, even if the session
     * is CLOSED. The ring is played only when the state is not CLOSED.
     */
    public void playIncomingRing(int sid) {
        MyLog.i(TAG, "playIncomingRing for sid =" + sid);
        Session sessionObj = getBySid(sid);

        if (sessionObj == null) {
            MyLog.e(TAG, "playIncomingRing sid:" + sid + " error, will do nothing");
            return;
        }

        if (!sessionObj.mRingFlag) {
            sessionObj.sendAudioGreyIcon();
        }

        if (sessionObj.getState() == Session.State.CLOSED) {
            MyLog.i(TAG, "playIncomingRing sid: " + sid + ", state is closed");
            return;
        }

        sessionObj.sendPlayIncomeRing();

    }

    /**
     * Takes an audio sid directly and skips the session lookup.
     */
    public void playIncomingRing_(int audioId) {
        mAudioManager.playIncomingRing(audioId);
    }

    public void playOutgoingRing(int sid) {
        MyLog.i(TAG, "playOutgoingRing for sid =" + sid);
        Session sessionObj = getBySid(sid);

        if (sessionObj == null) {
            MyLog.e(TAG, "playOutgoingRing sid:" + sid + " error, will do nothing");
            return;
        }

        mAudioManager.playOutgoingRing(sessionObj.mAudioSid);
    }

    public void stopOutgoingRing() {
        mAudioManager.stopOutgoingRing();
    }

    /**
     * The sid is only validated. The audio manager's single outgoing ring is stopped whichever
     * session started it.
     */
    public void stopOutgoingRing(int sid) {
        MyLog.i(TAG, "stopOutgoingRing sid = " + sid);
        Session sessionObj = getBySid(sid);

        if (sessionObj == null) {
            MyLog.e(TAG, "playOutgoingRing sid:" + sid + " error, will do nothing");
            return;
        }

        mAudioManager.stopOutgoingRing();
    }

    public void stopIncomingRing() {
        mAudioManager.stopIncomingRing();
    }

    /**
     * Queries the audio manager's call state for type 7, the same type the call state listener
     * registers with.
     */
    public int getCallState() {
        int state = mAudioManager.getCallStateInfo(7);
        MyLog.i(TAG, "the state is " + state);
        return state;
    }

    /*
     * the state of emergency voip call
     */
    public int getEmergencyVoipCallState() {
        MyLog.i(TAG, "getEmergencyVoipCallState");
        // Returns 2 if any live session has videoType 4, emergency 1 and state ACCEPTED, otherwise
        // 0.
        Set<Map.Entry<Integer, Session>> sessionSet = sessions.entrySet();
        for (Map.Entry<Integer, Session> entry : sessionSet) {
            Session session = entry.getValue();
            if ((4 == session.mCallInfo.videoType) &&
                (1 == session.mCallInfo.emergency) &&
                    (Session.State.ACCEPTED == session.getState())) {
                return 2;
            }
        }
        return 0;
    }

    /**
     * 免提状态
     * @param isSpeakerOn 免提状态
     */
    public void setSpeakerStatus(boolean isSpeakerOn) {
        MyLog.i(TAG, "setSpeakerStatus, " + isSpeakerOn);
        mAudioManager.setSpeakerStatus(isSpeakerOn);
    }

    /**
     * Frees a sid. It releases the audio session, posts message 21 to the session, removes the
     * call id mapping, clears KDC or SRTP crypto state when no other session of that type still
     * uses it, removes the session and returns the sid to the pool. Out-of-range or already free
     * sids are logged and ignored.
     */
    public synchronized void freeSession(int sid) {
        if (sid > 10 || sid < 1) {
            MyLog.e(TAG, "freeSession sid:" + sid + " error");
            return;
        }

        if (freeSids.contains(sid)) {
            MyLog.e(TAG, "freeSession sid:" + sid + " is not in use");
            return;
        }

        Session sessionObj = sessions.get(sid);
        if (sessionObj == null) {
            MyLog.e(TAG, "freeSession sid:" + sid + " sessionObj is null");
            freeSids.add(sid);
            VideoEngine.getInstance().releaseHalfDupORAmbCallID(sid);
            return;
        }

        // audioLock serializes this release with setAudioMode calls on the same audio manager.
        synchronized (audioLock) {
            mAudioManager.releaseSession(sessionObj.mAudioSid);
        }

        sessionObj.mHandler.obtainMessage(21).sendToTarget();

        CallInfo curCallInfo = sessionObj.mCallInfo;
        if (curCallInfo != null) {
            if (curCallInfo.callId != null) {
                callIdToSid.remove(curCallInfo.callId);
            }
            MyLog.i(TAG, "freeSession videoType: " + curCallInfo.videoType
                    + ", kdcEncryptMode: " + curCallInfo.getKdcEncryptCallMode());
            // KDC cleanup uses crypto kind 1 and engine id -10000. SRTP cleanup below uses kind 2
            // and the engine id for the call type. Each is skipped while another session of the
            // same type still uses that crypto kind.
            if (VideoEngine.getInstance().isCallTypeSupportKdcEncrypt(curCallInfo.getVideoType())
                    && VideoEngine.getInstance().isKdcEncryptMode(curCallInfo.getKdcEncryptCallMode())
                    && !VideoEngine.getInstance().existSameCryptoSession(curCallInfo.getVideoType(),
                            curCallInfo.getSid(), 1)) {
                CryptoOperation.clearPltCryptoSession(curCallInfo.getVideoType());
                CryptoOperation.setEncryptSwitch(false, -10000,
                        curCallInfo.getVideoType(),
                        1);
            }
            //SRTP加密
            if (VideoEngine.getInstance().isCallTypeSupportSrtpEncrypt(curCallInfo.getVideoType())
                    && VideoEngine.getInstance().isSrtpEncryptMode(
                            curCallInfo.getSrtpEncryptCallMode())
                    && !VideoEngine.getInstance().existSameCryptoSession(
                            curCallInfo.getVideoType(),
                            curCallInfo.getSid(),
                            2)) {
                // 进行加密引擎清除操作
                int engineID = VideoEngine.getInstance().getEngineIdByCallType(
                        curCallInfo.getVideoType());
                CryptoOperation.clearAllPolicies(engineID, curCallInfo.getVideoType());
                // 进行加密关闭操作
                CryptoOperation.setEncryptSwitch(
                        false,
                        engineID,
                        curCallInfo.getVideoType(),
                        2);
            }
        }
        // free each Session
        sessions.remove(sid);
        // As in onAudioReleased, the half-duplex or ambient call id is released only for types 10
        // and 11, or when CallInfo is null.
        freeSids.add(sid);
        if (curCallInfo != null) {
            if (curCallInfo.videoType == 10
                    || curCallInfo.videoType == 11) {
                VideoEngine.getInstance().releaseHalfDupORAmbCallID(sid);
            }
        } else {
            VideoEngine.getInstance().releaseHalfDupORAmbCallID(sid);
        }
    }

    public int getCurSessionNum() {
        return sessions.size();
    }

    /**
     * Adds or overwrites a mapping without checking the sid range. getSidByCallId filters
     * out-of-range sids later.
     */
    public void updateCidSidMap(String callId, int sid) {
        synchronized (callIdToSid) {
            callIdToSid.put(callId, sid);
        }
    }

    /**
     * Out-of-range sids are rejected before getBySid. A missing or free session leaves the flag
     * unchanged.
     */
    public void setMuteFlag(int sid, boolean muteFlag) {
        if (sid > 10 || sid < 1) {
            MyLog.e(TAG, "setMuteFlag sid:" + sid + " error");
            return;
        }

        Session sessionObj = getBySid(sid);
        if (sessionObj == null) {
            MyLog.i(TAG, "setMuteFlag find no session, return");
            return;
        }

        sessionObj.mMuteFlag = muteFlag;
    }

    /**
     * Returns false both for an invalid sid and for an unmuted session, so callers cannot tell the
     * two apart.
     */
    public boolean getMuteFlag(int sid) {
        if (sid > 10 || sid < 1) {
            MyLog.e(TAG, "getMuteFlag sid:" + sid + " error");
            return false;
        }

        Session sessionObj = getBySid(sid);
        if (sessionObj == null) {
            MyLog.i(TAG, "getMuteFlag find no session, return false");
            return false;
        }

        return sessionObj.mMuteFlag;
    }

    /**
     * Types 1, 2, 3 and 9 count as video for the video power listener. A null session counts as
     * not video.
     */
    private boolean isVideoSession(Session session) {
        if (session == null) {
            return false;
        }

        int TYPE = session.mCallInfo.videoType;

        return 1 == TYPE
                || 2 == TYPE
                || 3 == TYPE
                || 9 == TYPE;
    }

    private boolean isMCPTTMode() {
        return isMcPttMode;
    }

    /**
     * The preferences are opened before getLocalSolutionMode, which reads them on non-enterprise
     * terminals. MCPTT mode is true only when the mode string is exactly "3GPPOnly".
     */
    private void getIsMcPTTMode() {
        solutionModePrefs = RuntimeEnv.appContext.getSharedPreferences(
                "solutionmodepreferences",
                0);
        String mLocalSolutionMode = getLocalSolutionMode();
        isMcPttMode = false;

        if ("3GPPOnly".equals(mLocalSolutionMode)) {
            isMcPttMode = true;
        }
        MyLog.i(TAG, "isMCPTTSolutionMode:" + isMcPttMode);
    }

    /**
     * On enterprise terminals, solution type 1 maps to "3GPPOnly", and 0, 2, 3 or any other value
     * leaves "BtruncOnly". Other terminals read SOLUTION_MODE_TYPE_LOCAL from preferences, also
     * defaulting to "BtruncOnly".
     */
    private String getLocalSolutionMode() {
        String localSolutionMode = "BtruncOnly";
        int platformType;

        if (TappAbility.isEnterpriseTerminal()) {
            platformType = RadioModeManager.getInstance().getSolutionType();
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
        } else {
            if (null != solutionModePrefs) {
                localSolutionMode = solutionModePrefs.getString("SOLUTION_MODE_TYPE_LOCAL",
                        "BtruncOnly");
            }
        }


        MyLog.i(TAG, "getLocalSolutionModeType localSolutionMode:" + localSolutionMode);
        return localSolutionMode;
    }

    public boolean isBluetoothConnected() {
        return mAudioManager.isBluetoothConnected();
    }

    public boolean isHeadsetConnected() {
        return mAudioManager.isHeadsetConnected();
    }

    /**
     * Held under audioLock so that it cannot interleave with releaseSession in freeSession.
     */
    public void setAudioMode(int audioSid, int mode) {
        MyLog.i(TAG, "setAudioMode");
        synchronized (audioLock) {
            mAudioManager.setAudioMode(audioSid, mode);
        }
    }
}

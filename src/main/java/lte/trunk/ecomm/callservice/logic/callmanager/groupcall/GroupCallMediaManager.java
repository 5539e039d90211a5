/*
 * Runs all group-call media operations for this manager on one worker thread from a single-thread
 * executor, so they execute one at a time in the order they are queued. Mute, listener,
 * engine-fetch and ring calls are queued and return at once. Configuration, port and stop/release
 * calls block the caller for up to 5 seconds and cancel their task on timeout. startMediaOrSetMute
 * is the main entry: it uses a per-call-type list of start markers and a cloned copy of the last
 * player session to choose between configuring and starting a player or recorder, restarting a
 * changed player, or only refreshing mute values; stopMediaAndReleasePorts clears that bookkeeping
 * and tears the engine down.
 */
package lte.trunk.ecomm.callservice.logic.callmanager.groupcall;

import android.annotation.SuppressLint;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import lte.trunk.ecomm.callservice.basephone.GroupCallSession;
import lte.trunk.ecomm.callservice.basephone.IpParam;
import lte.trunk.ecomm.callservice.basephone.VideoParam;
import lte.trunk.ecomm.callservice.logic.mediaoperation.ConfigMediaEngine;
import lte.trunk.ecomm.callservice.logic.mediaoperation.MediaOperation;
import lte.trunk.ecomm.callservice.logic.utils.MediaUdpPortsUtils;
import lte.trunk.ecomm.callservice.logic.utils.TipsUtils;
import lte.trunk.tapp.sdk.log.MyLog;
import lte.trunk.tapp.sdk.media.api.SessionDataListenerAdapter;

/**
 * 群组呼叫媒体管理类，进行媒体相关操作，全部在单线程中进行
 * 并封装Task，控制Media任务超时
 */

public class GroupCallMediaManager {
    private static String TAG = "GroupCallMediaManager";
    /**
     * The single worker thread keeps engine calls in strict FIFO order. A task queued by a
     * fire-and-forget method therefore always runs before any task queued after it, and a blocking
     * get on a later task also waits for the earlier ones.
     */
    private ExecutorService mExecutorMediaService = Executors.newSingleThreadExecutor();
    public static final int AUDIO_AMR_OVER_VOIP = 1;
    public static final int AUDIO_AMR_OVER_PDCP = 2;
    /**
     * Marker values are only stored in, and looked up in, the per-call-type lists of
     * mAlreadyStartMediaList; their text has no other use here.
     */
    private static final String START_RECORDER = "1";
    private static final String START_PLAYER = "2";
    //recorder和player分开启动，本地和多播分开设置mute值，故需要缓存当前启动信息
    private HashMap<Integer, List<String>> mAlreadyStartMediaList = new HashMap<>();
    /**
     * configMedia delegates to this engine. While it is null, configMedia returns false, so every
     * branch of startMediaOrSetMute reports failure; set it before starting media.
     */
    private ConfigMediaEngine mConfigMediaEngine;
    /**
     * A non-null value means a listener is already registered with the engine, so
     * addGroupCallDataListener skips registration. It is read and written only inside runnables on
     * the worker thread.
     */
    private SessionDataListenerAdapter mSessionDataListener;

    /**
     * A clone of the session last used to configure and start the player, which checkPlayer uses
     * as the baseline. It is null before the first listen and after stopMediaAndReleasePorts, and
     * in that case checkPlayer reports no change.
     */
    private GroupCallSession startPlayerSession = null;

    @SuppressLint("UseSparseArrays")
    public GroupCallMediaManager() {
    }


    public void setConfigMediaEngine(ConfigMediaEngine mConfigMediaEngine) {
        this.mConfigMediaEngine = mConfigMediaEngine;
    }


    /**
     * Only queues the mute change and returns. It does not touch mAlreadyStartMediaList, so it
     * neither requires nor records a started recorder.
     */
    public void setRecorderMute(final int callType, final boolean isRecorderMute) {
        Runnable mRunnableSetRecorderMute = new Runnable() {
            @Override
            public void run() {
                MyLog.i(TAG, "setRecorderMute, callType = " + callType + "; isRecorderMute = " + isRecorderMute);
                MediaOperation.setRecorderMute(callType, isRecorderMute);
            }
        };
        mExecutorMediaService.execute(mRunnableSetRecorderMute);

    }


    /**
     * Queued like setRecorderMute. The log text is kept as it stands, while the call applies the
     * audio mute of the player.
     */
    public void setPlayerMute(final int callType, final boolean isPlayerMute) {
        Runnable mRunnableSetPlayerMute = new Runnable() {
            @Override
            public void run() {
                MyLog.i(TAG, "setmPlayerMute, callType = " + callType + "; isPlayerMulte = " + isPlayerMute);
                MediaOperation.setPlayerAudioMute(callType, isPlayerMute);
            }
        };
        mExecutorMediaService.execute(mRunnableSetPlayerMute);
    }

    /**
     * 设置丢弃本地录音，采用丢弃语音的方法进行静音
     *
     * @param callType
     * @param isDisturb true：不向对端发送音频
     *                  false：向对端发送音频
     */
    public void setRecorderDiscardAudio(final int callType, final boolean isDisturb) {
        // Unlike setRecorderMute, this calls the engine's discard-audio operation, so captured
        // audio is dropped instead of the recorder being muted.
        Runnable mRunnableSetRecorderDisturb = new Runnable() {
            @Override
            public void run() {
                MyLog.i(TAG, "set recorder discard audio, callType = " + callType + "; isDisturb = " + isDisturb);
                MediaOperation.setRecorderDiscardAudio(callType, isDisturb);
            }
        };
        mExecutorMediaService.execute(mRunnableSetRecorderDisturb);
    }


    /**
     * Caller-thread bookkeeping is cleared at once, and the engine teardown then runs on the
     * worker while this thread waits up to 5 seconds.
     */
    public void stopMediaAndReleasePorts(final GroupCallSession session) {
        // Queued before the stop task, so on the worker the data listener is detached before the
        // engine is stopped and released.
        removeGroupCallDataListener(session.getCallType());
        //清除正在发言记录和playerSession，callType可以提前
        startPlayerSession = null;
        // Dropping the markers makes the next startMediaOrSetMute for this call type take the
        // first-listen or first-speak branch.
        mAlreadyStartMediaList.remove(session.getCallType());

        FutureTask<Boolean> mFutureTaskStopMedia = new FutureTask<Boolean>(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                int callType = session.getCallType();
                MyLog.i(TAG, "stop media, callType = " + callType);
                //停止所有recorder和player，参数取player参数
                IpParam mAudioIpParam = session.getDownAudioParam().getRemoteIpParam();
                IpParam mVideoIpParam = session.getDownVideoParam().getRemoteIpParam();
                MediaOperation.stopAndReleaseMediaMulticast(callType,
                        mAudioIpParam.getIP(), mAudioIpParam.getRtpPort(), mAudioIpParam.getRtcpPort(),
                        mVideoIpParam.getRtpPort(), mVideoIpParam.getRtcpPort());
                MediaOperation.stopEngine(session.getCallType());
                // Call type 5 is released through the persist variant with argument 16. Every
                // other call type uses the plain release.
                if (session.getCallType() == 5) {
                    MediaOperation.releaseeEngineWithPersist(session.getCallType(), 16);
                } else {
                    MediaOperation.releaseEngine(session.getCallType());
                }
                return true;
            }
        });
        mExecutorMediaService.execute(mFutureTaskStopMedia);
        try {
            // The Boolean result is ignored. On timeout, interrupt or task exception, cancel(true)
            // stops a task that has not started from ever running, interrupts one that is running,
            // and the failure is only logged.
            mFutureTaskStopMedia.get(5, TimeUnit.SECONDS);
        } catch (TimeoutException | InterruptedException | ExecutionException e) {
            MyLog.i(TAG, "stop Media And Release Ports, Exception, return false");
            mFutureTaskStopMedia.cancel(true);
        }
    }

    /**
     * Blocks up to 5 seconds for the worker to release the ports. A timeout or error is logged and
     * the task is cancelled, and nothing is reported to the caller.
     */
    public void releaseMediaPorts(final int callType) {

        FutureTask<Boolean> mFutureTaskRelease = new FutureTask<Boolean>(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                MyLog.i(TAG, "release media ports, callType = " + callType);
                MediaOperation.releaseMediaPorts(callType);
                return true;
            }
        });
        mExecutorMediaService.execute(mFutureTaskRelease);
        try {
            mFutureTaskRelease.get(5, TimeUnit.SECONDS);
        } catch (TimeoutException | InterruptedException | ExecutionException e) {
            MyLog.i(TAG, "release media ports, Exception, return null");
            mFutureTaskRelease.cancel(true);
        }

    }

    /**
     * Returns the local IpParam array for the call type, or null on timeout, interrupt or
     * exception. Callers must handle a null result.
     */
    IpParam[] createMediaIpPorts(final int calltype) {

        FutureTask<IpParam[]> mFutureTaskGetIpPorts = new FutureTask<IpParam[]>(new Callable<IpParam[]>() {
            @Override
            public IpParam[] call() {
                MyLog.i(TAG, "create media ports, calltype = " + calltype);
                return MediaUdpPortsUtils.getLocalMediaUdpIpParamsByType(calltype);
            }
        });
        mExecutorMediaService.execute(mFutureTaskGetIpPorts);
        try {
            IpParam[] ipPorts = mFutureTaskGetIpPorts.get(5, TimeUnit.SECONDS);
            return ipPorts;
        } catch (TimeoutException | InterruptedException | ExecutionException e) {
            MyLog.i(TAG, "create media ports, Exception, return null");
            mFutureTaskGetIpPorts.cancel(true);
            return null;
        }
    }

    private void startRecorder(final int callType, final boolean isRecorderMute) {
        // The marker is recorded on the caller thread before the task is queued, so a following
        // startMediaOrSetMute sees the recorder as started even if the worker has not run it yet.
        List<String> list = mAlreadyStartMediaList.get(callType);
        if (list == null) {
            list = new ArrayList<>();
        }
        list.add(START_RECORDER);
        mAlreadyStartMediaList.put(callType, list);

        Runnable mRunnableConfigAndStartMedia = new Runnable() {
            @Override
            public void run() {
                boolean mute;
                // Call types 12 and 18 are always muted whatever the flag says. For example,
                // callType 12 with isRecorderMute false still yields mute true, while callType 5
                // with false yields false.
                if ((callType == 12) || (callType == 18)
                        || isRecorderMute) {
                    mute = true;
                } else {
                    mute = false;
                }
                // For any call type other than 5, this task only applies the mute value and does
                // not start a recorder.
                MediaOperation.setRecorderMute(callType, mute);
                //只有语音组呼在这里启动录音器
                if (callType == 5) {
                    MediaOperation.startRecorder(callType);
                }
            }
        };
        mExecutorMediaService.execute(mRunnableConfigAndStartMedia);
    }

    private void startPlayer(final int callType, final boolean isSpeakerMute) {
        // Records the player marker before queueing, just as startRecorder does. Repeated calls
        // append duplicate entries, and the contains checks are unaffected by them.
        List<String> list = mAlreadyStartMediaList.get(callType);
        if (list == null) {
            list = new ArrayList<>();
        }
        list.add(START_PLAYER);
        mAlreadyStartMediaList.put(callType, list);

        Runnable mRunnableConfigAndStartMedia = new Runnable() {
            @Override
            public void run() {
                //先设置mute状态，再启动player
                boolean mute;
                // The mute rule is the same as the recorder's: 12 and 18 are forced to mute, and
                // any other type follows isSpeakerMute.
                if ((callType == 12) || (callType == 18)
                        || isSpeakerMute) {
                    mute = true;
                } else {
                    mute = false;
                }
                MediaOperation.setPlayerAudioMute(callType, mute);
                MediaOperation.startPlayer(callType);

            }
        };
        mExecutorMediaService.execute(mRunnableConfigAndStartMedia);
    }

    /**
     * 收发流配置媒体，在媒体线程中执行，超时返回false
     *
     * @param callType
     * @param isMultiCast  是否配置接收多播数据流
     * @param session
     * @param isNatHeartBeat
     * @param isNatFirstPacket
     * @return 配置是否成功
     */
    private boolean configMedia(final int callType, final boolean isMultiCast,
                                final GroupCallSession session,
                                final boolean isNatHeartBeat, final boolean isNatFirstPacket) {
        // Runs configuration on the worker and returns false without configuring when no engine
        // has been set.
        FutureTask<Boolean> mRunnableConfigMedia = new FutureTask<Boolean>(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                if (mConfigMediaEngine != null) {
                    MyLog.i(TAG, "config media parameter");
                    return mConfigMediaEngine.configMediaForGroupCall(callType, isMultiCast, session,
                            isNatHeartBeat, isNatFirstPacket, null);
                }
                return false;
            }
        });
        mExecutorMediaService.execute(mRunnableConfigMedia);
        try {
            // Waits up to 5 seconds. On timeout, interrupt or exception the task is cancelled and
            // false is returned, which the caller treats as a configuration failure.
            return mRunnableConfigMedia.get(5, TimeUnit.SECONDS);
        } catch (TimeoutException | InterruptedException | ExecutionException e) {
            MyLog.i(TAG, "config media parameter, Exception, return false");
            mRunnableConfigMedia.cancel(true);
            return false;
        }
    }

    /**
     * Only queues the engine fetch. The returned engine is discarded, so the effect is whatever
     * getMediaEngine does when called.
     */
    public void getMediaEngine(final int calltype) {
        Runnable mRunnableConfigMedia = new Runnable() {
            @Override
            public void run() {
                MediaOperation.getMediaEngine(calltype);
            }
        };
        mExecutorMediaService.execute(mRunnableConfigMedia);
    }


    /**
     * 配置并启动媒体，或只更新mute值
     * <p>
     * 如果上次开启过recorder，本次不需要开启，只进行mute的赋值即可
     * 本次播放player如果与旧参数不同，需先释放再重新配置和启动
     *
     * @param session
     * @param isMultiCast  是否配置接收多播数据流
     * @param isTappNat
     * @param isSipNat
     * @param isPlayerMute
     * @param isRecorderMute
     * @param lisetener
     * @return 配置是否成功
     */
    public boolean startMediaOrSetMute(final GroupCallSession session, final boolean isMultiCast,
                                       final boolean isTappNat, final boolean isSipNat,
                                       final boolean isPlayerMute, final boolean isRecorderMute,
                                       SessionDataListenerAdapter lisetener) {
        final int callType = session.getCallType();
        // startList is the live list from the map, not a copy. releasePlayer and startPlayer edit
        // this same object, so the contains checks further down see their changes.
        List<String> startList = mAlreadyStartMediaList.get(callType);
        MyLog.i(TAG, "startmedia or config-and-setmute, callType=" + callType + "; isMultiCast=" + isMultiCast + "; isPlayerMute:" + isPlayerMute + "; isRecorderMute=" + isRecorderMute);

        MyLog.i(TAG, "(1) startList.size = " + (startList == null ? 0 : startList.size()));
        // Receive branch. Listening is "again" only when a player marker exists for this call
        // type; otherwise the player is configured and started as a first listen.
        if (isMultiCast) {//收流
            //正在听，再次进入，更新mute值
            if (startList != null && startList.contains(START_PLAYER)) {
                MyLog.i(TAG, "enter listening again, set mute");
                //判断播放器参数是否改变，主要为媒体地址、端口和视频分辨率
                if (checkPlayer(session, startPlayerSession)) {
                    MyLog.i(TAG, "player parameter change, need release, config and restart player");
                    //release
                    releasePlayer(startPlayerSession);
                    //先配置
                    if (configMediaAndAddListener(callType, true, session, isTappNat, isSipNat, lisetener)) {
                        //再start
                        startPlayer(callType, isPlayerMute);
                        //存储下来当前配置的playerSession
                        try {
                            // Stored as a clone instead of the caller's reference. If cloning
                            // throws, the previous baseline stays in place.
                            startPlayerSession = (GroupCallSession) session.clone();
                        } catch (CloneNotSupportedException e) {
                            MyLog.i(TAG, "clone2 startPlayerSession fail");
                        }
                    } else {
                        MyLog.e(TAG, "listening configMedia fail!");
                        return false;
                    }
                }
                //再set mute
                if (startList.contains(START_PLAYER)) {
                    setPlayerMute(callType, isPlayerMute);
                }
                if (startList.contains(START_RECORDER)) {
                    setRecorderMute(callType, isRecorderMute);
                }
                return true;
            } else {//不在听，开始听，配置和启动播放器
                MyLog.i(TAG, "enter listening first, config and start player begin");
                //先配置
                if (configMediaAndAddListener(callType, true, session, isTappNat, isSipNat, lisetener)) {
                    //再start
                    startPlayer(callType, isPlayerMute);
                    //recorder已启动的情况下，重新设置recorder的mute值
                    if (startList != null && startList.contains(START_RECORDER)) {
                        setRecorderMute(callType, isRecorderMute);
                    }
                    //存储下来当前配置的playerSession
                    try {
                        startPlayerSession = (GroupCallSession) session.clone();
                    } catch (CloneNotSupportedException e) {
                        MyLog.i(TAG, "clone1 startPlayerSession fail");
                    }
                    MyLog.i(TAG, "enter listening first, config and start player end");
                    return true;
                } else {
                    MyLog.e(TAG, "listening configMedia fail!");
                    return false;
                }
            }
        } else {//发流
            // Send branch with the recorder already started: media is reconfigured for sending,
            // but the recorder is not restarted, only its mute (and the player mute, if started)
            // is refreshed.
            if (startList != null && startList.contains(START_RECORDER)) {//开启过录音器，重新配置后直接设置mute值
                MyLog.i(TAG, "enter speaking again, config and set mute");
                //先配置
                if (configMediaAndAddListener(callType, false, session, isTappNat, isSipNat, lisetener)) {
                    //再set mute
                    if (startList.contains(START_RECORDER)) {
                        setRecorderMute(callType, isRecorderMute);
                    }
                    if (startList.contains(START_PLAYER)) {
                        setPlayerMute(callType, isPlayerMute);
                    }
                    return true;
                } else {
                    MyLog.e(TAG, "speaking configMedia fail!");
                    return false;
                }
            } else {//没开过，说明是第一次说话，配置和启动录音器
                // First speak: configure, then queue startRecorder. The send branch never updates
                // startPlayerSession.
                MyLog.i(TAG, "enter speaking first, config and start recorder begin");
                //先配置
                if (configMediaAndAddListener(callType, false, session, isTappNat, isSipNat, lisetener)) {
                    //再start
                    startRecorder(callType, isRecorderMute);
                    // When startList was null, startRecorder placed a new list in the map, so this
                    // local stays null and no player mute is applied.
                    if (startList != null && startList.contains(START_PLAYER)) {
                        setPlayerMute(callType, isPlayerMute);
                    }
                } else {
                    MyLog.e(TAG, "speaking configMedia fail!");
                    return false;
                }
                MyLog.i(TAG, "enter speaking first, config and start recorder end");
                return true;
            }
        }
    }

    /**
     * 释放播放器，必须释放session参数的播放器，即startPlayerSession
     * 主要用于播放器参数变更，需要释放后重新启动的情况
     *
     * @param session
     */
    private void releasePlayer(final GroupCallSession session) {
        // Acts only when a player marker is recorded. The marker is removed on the caller thread
        // before the worker task runs, so it stays removed even if the stop then times out.
        List<String> startList = mAlreadyStartMediaList.get(session.getCallType());
        if (startList != null && startList.contains(START_PLAYER)) {
            startList.remove(START_PLAYER);
            mAlreadyStartMediaList.put(session.getCallType(), startList);
            FutureTask<Boolean> mFutureTaskReleasePlayer = new FutureTask<Boolean>(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    int callType = session.getCallType();
                    MyLog.i(TAG, "release player, callType = " + callType);
                    //停止player，参数取player参数
                    IpParam mAudioIpParam = session.getDownAudioParam().getRemoteIpParam();
                    IpParam mVideoIpParam = session.getDownVideoParam().getRemoteIpParam();
                    // Stops the multicast flows of the given session, then stops and releases only
                    // the player. The recorder and engine are left running.
                    MediaOperation.stopAndReleaseMediaMulticast(callType,
                            mAudioIpParam.getIP(), mAudioIpParam.getRtpPort(), mAudioIpParam.getRtcpPort(),
                            mVideoIpParam.getRtpPort(), mVideoIpParam.getRtcpPort());
                    MediaOperation.stopPlayer(session.getCallType());
                    MediaOperation.releasePlayer(session.getCallType());
                    return true;
                }
            });
            mExecutorMediaService.execute(mFutureTaskReleasePlayer);
            try {
                mFutureTaskReleasePlayer.get(5, TimeUnit.SECONDS);
            } catch (TimeoutException | InterruptedException | ExecutionException e) {
                MyLog.i(TAG, "release player, Exception, return false");
                mFutureTaskReleasePlayer.cancel(true);
            }
        }
    }

    /**
     * 用于重复start时判断播放器参数变化（状态、多播地址、端口、视频分辨率），若变化需释放后重新配置和启动
     *
     * @param newSession
     * @param oldSession
     * @return 参数是否变更
     */
    private boolean checkPlayer(GroupCallSession newSession, GroupCallSession oldSession) {
        // With no baseline, this returns false, so startMediaOrSetMute keeps the current player
        // and only refreshes mute values.
        if (oldSession == null) {
            return false;
        } else {
            IpParam newAudioIpParam = newSession.getDownAudioParam().getRemoteIpParam();
            IpParam newVideoIpParam = newSession.getDownVideoParam().getRemoteIpParam();
            VideoParam newVideoParam = newSession.getVideoParam();

            IpParam oldAudioIpParam = oldSession.getDownAudioParam().getRemoteIpParam();
            IpParam oldVideoIpParam = oldSession.getDownVideoParam().getRemoteIpParam();
            VideoParam oldVideoParam = oldSession.getVideoParam();

            boolean isGroupCallStateDiff = false;//两次状态变化
            boolean isMulticastIpChange = false;//多播地址变化
            boolean isAudioPortChange = false;//音频端口变化
            boolean isVideoPortChange = false;//视频端口变化
            boolean isH264ResolutionRatioChange = false;//视频分辨率变化

            // Only the transition from old state 2 to new state 1 counts. For example, 1 to 2 or 2
            // to 2 does not set the flag.
            if ((2 == oldSession.getState()) && (1 == newSession.getState())) {
                isGroupCallStateDiff = true;
            }

            // A null new audio IP never counts as a change. For example, old "X" and new null
            // gives false, while new "Y" against old "X" gives true.
            if ((newAudioIpParam.getIP() != null) &&
                    !(newAudioIpParam.getIP().equals(oldAudioIpParam.getIP()))) {
                isMulticastIpChange = true;
            }

            // RTP and RTCP ports are compared as numbers, and either port alone differing is
            // enough.
            if ((newAudioIpParam.getRtcpPort() != oldAudioIpParam.getRtcpPort())
                    || (newAudioIpParam.getRtpPort() != oldAudioIpParam.getRtpPort())) {
                isAudioPortChange = true;
            }

            if ((newVideoIpParam.getRtcpPort() != oldVideoIpParam.getRtcpPort())
                    || (newVideoIpParam.getRtpPort() != oldVideoIpParam.getRtpPort())) {
                isVideoPortChange = true;
            }

            //语音组呼不判断H264分辨率
            if (newSession.getCallType() != 5) {
                // The H264 resolution is compared only when the call type is not 5.
                if (newVideoParam.getH264ResolutionRatio() != oldVideoParam.getH264ResolutionRatio()) {
                    isH264ResolutionRatioChange = true;
                }
            }

            MyLog.i(TAG, "checkPlayerParameters: " + isGroupCallStateDiff + " ; " + isMulticastIpChange + "; " +
                    isAudioPortChange + "; " + isVideoPortChange + "; " + isH264ResolutionRatioChange);
            //只要有一处修改，则认为参数修改
            return isGroupCallStateDiff || isMulticastIpChange || isAudioPortChange || isVideoPortChange || isH264ResolutionRatioChange;
        }
    }


    /**
     * Queued on the media worker, so stopping the ring is ordered after any media tasks already
     * queued.
     */
    public void stopRingByHifiAndShake(final int index) {
        Runnable mRunnableSetRecorderMute = new Runnable() {
            @Override
            public void run() {
                MyLog.i(TAG, "stop ring by hifi and shake, index = " + index);
                TipsUtils.getInstance().stopRingByHifiAndShake(index);
            }
        };
        mExecutorMediaService.execute(mRunnableSetRecorderMute);
    }

    private SessionDataListenerAdapter getSessionDataListener() {
        return mSessionDataListener;
    }

    private void setmSessionDataListener(SessionDataListenerAdapter listener) {
        this.mSessionDataListener = listener;
    }

    /**
     * 添加组呼数据监听，仅语音组呼支持
     */
    private void addGroupCallDataListener(final SessionDataListenerAdapter listener, final int callType) {
        Runnable mRunnableAddDataListener = new Runnable() {
            @Override
            public void run() {
                if (callType != 5) {
                    MyLog.i(TAG, "addGroupCallDataListener, only voice call suprot, return");
                    return;
                }
                if (listener == null) {
                    MyLog.i(TAG, "addGroupCallDataListener, listener is null, return");
                    return;
                }
                // Registers once. While a listener is stored, later calls with a different
                // listener are ignored until removeGroupCallDataListener clears it.
                if (getSessionDataListener() == null) {
                    // The session id passed to the engine is the current wall-clock time in
                    // milliseconds at registration.
                    long sessionId = System.currentTimeMillis();
                    MyLog.i(TAG, "addGroupCallDataListener, sessionId=" + sessionId);
                    MediaOperation.getMediaEngine(callType).setSessionDataListener(listener, sessionId);
                    setmSessionDataListener(listener);
                }
            }
        };

        mExecutorMediaService.execute(mRunnableAddDataListener);
    }

    /**
     * Detaches by passing null with id -1 and clears the stored listener, so the next add
     * registers again. For call types other than 5 it does nothing.
     */
    private void removeGroupCallDataListener(final int callType) {
        Runnable mRunnableRemoveDataListener = new Runnable() {
            @Override
            public void run() {
                if (callType != 5) {
                    MyLog.i(TAG, "removeGroupCallDataListener, only voice call suprot, return");
                    return;
                }
                if (getSessionDataListener() != null) {
                    MyLog.i(TAG, "removeGroupCallDataListener");
                    MediaOperation.getMediaEngine(callType).setSessionDataListener(null, -1L);
                    setmSessionDataListener(null);
                }
            }
        };

        mExecutorMediaService.execute(mRunnableRemoveDataListener);
    }

    private boolean configMediaAndAddListener(int callType, final boolean isMultiCast, GroupCallSession session,
                                              boolean isNatHeartBeat, boolean isNatFirstPacket, final SessionDataListenerAdapter lisetener) {
        // The listener task is queued ahead of the configuration task, so on the worker it runs
        // before configuration does, even though the caller only waits on configMedia.
        addGroupCallDataListener(lisetener, callType);
        return configMedia(callType, isMultiCast, session, isNatHeartBeat, isNatFirstPacket);
    }
}

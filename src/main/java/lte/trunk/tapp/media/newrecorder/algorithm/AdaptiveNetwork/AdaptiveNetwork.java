/*
 * Adapts video bitrate and resolution to packet loss and device temperature. Loss reports and
 * temperature callbacks become one message type posted to a background HandlerThread, whose
 * handler sends temperature to handleAdaptiveTemperature and loss to handleAdaptiveNetwork. Those
 * ask the bitrate, resolution and temperature algorithms for a target bitrate and candidate
 * resolutions, then either ask the listener for a resolution change or push a bitrate through
 * onAdjust. Timestamps on the monotonic clock throttle changes and track one pending resolution
 * request, which requestAdjust later completes. startAdaptiveHandlerProc must run first, because
 * messages sent while the handler is null are dropped.
 */
package lte.trunk.tapp.media.newrecorder.algorithm.AdaptiveNetwork;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.SystemClock;

import java.util.List;
import java.util.concurrent.Semaphore;

import lte.trunk.tapp.media.base.TemperatureManager.ITemperatureListener;
import lte.trunk.tapp.media.base.TemperatureManager.TemperatureManager;
import lte.trunk.tapp.media.streaming.rtcp.VideoRecordingParasOTA;
import lte.trunk.tapp.media.utils.MediaLog;

/**
 * AdaptiveNetwork.
 */
public class AdaptiveNetwork {

    private static final String TAG = "AdaptiveNet";

    /**
     * The only message code; arg1 carries the loss fraction and arg2 the temperature, with -1 in
     * either meaning "not present".
     */
    private static final int MSG_VIDEO_ADAPTIVE_CONDITION_CHANGED = 0;

    private static final String SP_KPI_TAG = "SP_KPI"; //SP对KPI打印的TAG

    //CHECKSTYLE:OFF

    private AdaptiveBitrateAlgorithm mAdaptiveBitrateAlgorithm = null;

    private AdaptiveResolutionAlgorithm mAdaptiveResolutionAlgorithm = null;

    private AdaptiveTemperatureAlgorithm mAdaptiveTemperatureAlgorithm = null;

    /**
     * Shared with all three algorithms through setAlgorithmParas; while it is null both handlers
     * and notifyAvailableResolutions return without acting.
     */
    private VideoRecordingParasOTA mAlgorithmParas = null;

    /**
     * -1 means no adjustment yet; getDeltaTimeAdjustSuc takes the later of this and the bitrate
     * time.
     */
    private long mLastResolutionAdjustExecTimeMs = -1; //最后一次变分辨率成功的时间，用于计算payback/effectiveWaiting/penatly timer，仅变分辨率的时候计时

    private long mLastBitrateAdjustExecTimeMs = -1; //最后一次变码率成功的时间，用于计算payback/effectiveWaiting/penatly timer，仅变码率的时候计时

    /**
     * Set when a pending request times out, when the listener refuses it, or when a bitrate change
     * overrides it; it starts the penalty timer checked in notifyAvailableResolutions.
     */
    private long mLastResolutionAdjustReqFailedTimeMs = -1; //最后一次变成码率失败的时间，用于计算payback/effectiveWaiting/penatly timer


    /**
     * Created on the handler thread and guarded by mHandlerLock; it is null before start and after
     * release.
     */
    private Handler mHandler = null;

    private HandlerThread mHandlerThread = null;

    private final Object mHandlerLock = new Object();

    /**
     * Start time of the resolution request awaiting completion, or -1 when none is pending; set
     * only in notifyAvailableResolutions and cleared by every path that ends or abandons the
     * request.
     */
    private long mLastResAdjustReqStartTimeMs = -1;

    /**
     * Converted to milliseconds (times 1000) in isReadyToAdaptive.
     */
    private long mResAdjustActionWaitMaxTimerS = 60; //AdjustRequest后多久还没有回调的最大等待时间，用于不阻塞调分辨率,60s

    private long mTempeAdjustActionWaitThdMs = 500; //针对温度变换，做动作的等待时间

    /**
     * Used as the minimum gap after the last successful change, both in isReadyToAdaptive and
     * again in execBitrateAdjust.
     */
    private long mResAdjustActionWaitThdMs = 850; //针对分辨率码率调节，做动作的等待时间

    /**
     * Set only by the temperature path and reset to false at the end of every execBitrateAdjust or
     * execResolutionAdjust run.
     */
    private boolean mNeedRefeshLimitResAndBitrate = false; //记录是否需要更新低温场景允许的最大分辨率和码率

    long mTestCount = 0;

    private IAdaptiveNetworkListener mAdaptiveNetworkListener = null;

    //用于将分辨率调节和码率调节互斥
    private boolean mEnableResolutionAdjust = true;

    //终端温度相关的listener
    private ITemperatureListener mTemperaturelistener = new ITemperatureListener(){
        @Override
        public boolean onTemperatureChanged(int temperature) {
            // Negative readings are rejected; valid ones are posted with delay -1, which Handler
            // treats as no delay. The callback returns false in both cases.
            if(temperature < 0)
            {
                MediaLog.e(TAG, "mTemperaturelistener, illegal temperature: "+temperature);
                return false;
            }

            sendAdaptiveConditionChangedMsg(-1, temperature, -1);
            return false;
        }
    };

    /**
     * 构造函数，实例化装置.
     */
    public AdaptiveNetwork() {
        // The temperature listener is registered here, but readings that arrive before
        // startAdaptiveHandlerProc are dropped because no handler exists yet.
        MediaLog.i(TAG, "AdaptiveNetwork");
        mAdaptiveBitrateAlgorithm = new AdaptiveBitrateAlgorithm();
        mAdaptiveResolutionAlgorithm = new AdaptiveResolutionAlgorithm();

        mAdaptiveTemperatureAlgorithm = new AdaptiveTemperatureAlgorithm();
        TemperatureManager.getInstance().addTemperatureListener(mTemperaturelistener);
    }

    /**
     * 查询当前是否使能分辨率调节.
     *
     * @return 分辨率调节使能状态
     */
    public boolean isEnableResolutionAdjust() {
        // All accessors in this class lock the object monitor, so flags and timestamps read from
        // the handler thread match those written by callers.
        synchronized (this) {
            return mEnableResolutionAdjust;
        }
    }

    /**
     * 设置当前是否使能分辨率调节.
     *
     * @param enable 分辨率调节使能状态
     */
    public void setEnableResolutionAdjust(boolean enable) {
        synchronized (this) {
            MediaLog.i(TAG, "setEnableResolutionAdjust, new mEnableResolutionAdjust:" + enable
                    + ", old mEnableResolutionAdjust:" + mEnableResolutionAdjust);
            mEnableResolutionAdjust = enable;
        }
    }

    private long getResAdjustActionWaitMaxTimerS() {
        synchronized (this) {
            return mResAdjustActionWaitMaxTimerS;
        }
    }

    private long getLastResAdjustReqStartTimeMs() {
        synchronized (this) {
            return mLastResAdjustReqStartTimeMs;
        }
    }

    private void setLastResAdjustReqStartTimeMs(long lastResAdjustReqStartTime) {
        synchronized (this) {
            mLastResAdjustReqStartTimeMs = lastResAdjustReqStartTime;
        }
    }

    private long getLastResolutionAdjustExecTimeMs() {
        synchronized (this) {
            return mLastResolutionAdjustExecTimeMs;
        }
    }

    private void setLastResolutionAdjustExecTimeMs(long lastResolutionAdjustExecTime) {
        synchronized (this) {
            mLastResolutionAdjustExecTimeMs = lastResolutionAdjustExecTime;
        }
    }

    private long getLastBitrateAdjustExecTimeMs() {
        synchronized (this) {
            return mLastBitrateAdjustExecTimeMs;
        }
    }

    private void setLastBitrateAdjustExecTimeMs(long lastBitrateAdjustExecTime) {
        synchronized (this) {
            mLastBitrateAdjustExecTimeMs = lastBitrateAdjustExecTime;
        }
    }

    private long getLastResolutionAdjustReqFailedTimeMs() {
        synchronized (this) {
            return mLastResolutionAdjustReqFailedTimeMs;
        }
    }

    private void setLastResolutionAdjustReqFailedTimeMs(long lastResolutionAdjustReqFailedTime) {
        synchronized (this) {
            mLastResolutionAdjustReqFailedTimeMs = lastResolutionAdjustReqFailedTime;
        }
    }

    /**
     * Milliseconds since the latest successful resolution or bitrate change. Example: resolution
     * at 10000, bitrate at 12000, now 12500 gives 500. With neither set both are -1, so the delta
     * is now+1, which is large enough to pass the throttle.
     */
    private long getDeltaTimeAdjustSuc(long nowTimeMs) {
        long LastAdjustExecTimeMs = Math.max(getLastResolutionAdjustExecTimeMs(),
                getLastBitrateAdjustExecTimeMs());
        if (nowTimeMs < LastAdjustExecTimeMs) {
            MediaLog.e(TAG, "getDeltaTimeAdjustSuc: ERR, wrong timeMs:" + nowTimeMs
                    + ", LastAdjustExecTimeMs:" + LastAdjustExecTimeMs);
        }
        // A clock value earlier than the stored time is only logged; abs still yields a positive
        // gap.
        return Math.abs(nowTimeMs - LastAdjustExecTimeMs);
    }

    private VideoRecordingParasOTA getAlgorithmParas() {
        synchronized (this) {
            return mAlgorithmParas;
        }
    }

    /**
     * 设置速率自适应算法所需的参数.
     *
     * @param algorithmParas 算法参数
     * @see VideoRecordingParasOTA 速率自适应算法参数
     */
    public void setAlgorithmParas(final VideoRecordingParasOTA algorithmParas) {
        MediaLog.i(TAG, "setAlgorithmParas");
        // Only the stored reference is locked; the three algorithms receive the parameters after
        // the lock is released.
        synchronized (this) {
            mAlgorithmParas = algorithmParas;
        }
        mAdaptiveBitrateAlgorithm.setAlgorithmParas(algorithmParas);
        mAdaptiveResolutionAlgorithm.setAlgorithmParas(algorithmParas);
        mAdaptiveTemperatureAlgorithm.setAlgorithmParas(algorithmParas);
    }

    /**
     * 设置当前速率自适应算法的分辨率.
     *
     * @param currentResolution 当前分辨率
     */
    public void setCurrentResolution(final String currentResolution) {
        MediaLog.i(TAG, "setCurrentResolution : " + currentResolution);
        // Every algorithm is told the resolution; execResolutionAdjust later reads it back from
        // the bitrate algorithm.
        mAdaptiveBitrateAlgorithm.setCurrentResolution(currentResolution);
        mAdaptiveResolutionAlgorithm.setCurrentResolution(currentResolution);
        mAdaptiveTemperatureAlgorithm.setCurrentResolution(currentResolution);
    }

    private IAdaptiveNetworkListener getAdaptiveNetworkListener() {
        synchronized (this) {
            return mAdaptiveNetworkListener;
        }
    }

    /**
     * 设置速率自适应算法的事件监听器.
     *
     * @param adaptiveNetworkListener 事件监听器
     * @see IAdaptiveNetworkListener
     */
    public void setAdaptiveNetworkListener(final IAdaptiveNetworkListener adaptiveNetworkListener) {
        synchronized (this) {
            mAdaptiveNetworkListener = adaptiveNetworkListener;
        }
    }

    /**
     * 最小支持分辨率.
     *
     * @param minSupportResolutionSize 最小支持分辨率
     */
    public void setMinSupportedResolution(final String minSupportResolutionSize) {
        // The bitrate algorithm does not receive the minimum resolution; only the resolution and
        // temperature algorithms use it.
        mAdaptiveResolutionAlgorithm.setMinSupportedResolution(minSupportResolutionSize);
        mAdaptiveTemperatureAlgorithm.setMinSupportedResolution(minSupportResolutionSize);
    }

    /**
     * 开启处理线程.
     */
    public void startAdaptiveHandlerProc() {
        // Zero permits, so the caller blocks below until the handler exists or the thread is
        // already built.
        final Semaphore lock = new Semaphore(0);
        MediaLog.i(TAG, "startAdaptiveHandlerProc");

        // After releaseHandlerProc the thread field is null, so a later call builds a fresh thread
        // and handler.
        if (mHandlerThread == null) {
            mHandlerThread = new HandlerThread("thread-AdaptiveManager") {
                @Override
                protected void onLooperPrepared() {
                    synchronized (mHandlerLock) {
                        MediaLog.i(TAG, "startAdaptiveHandlerProc, thread-AdaptiveManager prepared");

                        // Created inside onLooperPrepared, so the no-argument Handler binds to
                        // this thread's looper.
                        mHandler = new Handler() {
                            public void handleMessage(Message msg) {
                                if (msg.what == MSG_VIDEO_ADAPTIVE_CONDITION_CHANGED) {
                                    int lossFraction = msg.arg1;
                                    int temperature = msg.arg2;
                                    MediaLog.i(TAG, "AdaptiveHandlerProc,MSG_CONDITION_CHANGED lossFraction: "+lossFraction
                                            +", temperature: " + temperature);
                                    // Temperature takes precedence over loss; a message with both
                                    // fields at -1 is ignored.
                                    if (temperature >= 0) {
                                        handleAdaptiveTemperature(temperature);
                                    } else if (lossFraction >= 0) {
                                        handleAdaptiveNetwork(lossFraction);
                                    }
                                }
                            }
                        };
                        // Released under mHandlerLock after mHandler is assigned, so a woken
                        // caller sees a ready handler.
                        lock.release();
                    }
                }
            };
        } else {
            // An existing thread means the handler was already built, so the caller is not
            // blocked.
            lock.release();
        }

        // Only a never-started thread is started, since starting a Thread twice throws
        // IllegalThreadStateException.
        if (mHandlerThread.getState() == Thread.State.NEW) {
            MediaLog.i(TAG, "startAdaptiveHandlerProc Thread Start");
            mHandlerThread.start();
        }

        lock.acquireUninterruptibly();
        MediaLog.i(TAG, "startAdaptiveHandlerProc out");
    }

    /**
     * Two gates. First, a change within 850 ms blocks: last success 20000, now 20600, gap 600
     * gives false. Second, a pending request waits up to 60 s: started 30000, now 80000 waits; now
     * 95000 exceeds 60000, so it is marked failed, cleared, and adaptation proceeds.
     */
    private boolean isReadyToAdaptive() {
        long nowTimeMs = SystemClock.elapsedRealtime(); //非ntp时钟，不受系统调时间影响
        if (getDeltaTimeAdjustSuc(nowTimeMs) <= mResAdjustActionWaitThdMs) {
            MediaLog.i(TAG, "isReadyToAdaptive: do nothing, do not exec Adjust frequently");
            return false;
        }

        long tmpTimeMs = getLastResAdjustReqStartTimeMs();
        // No resolution request is outstanding.
        if (tmpTimeMs < 0) {
            return true;
        } else if (Math.abs(nowTimeMs - tmpTimeMs) <= (getResAdjustActionWaitMaxTimerS() * 1000)) {
            MediaLog.i(TAG, "isReadyToAdaptive: WARNING, do nothing, resolution is Adjusting, need wait");
            return false;
        } else {
            MediaLog.e(TAG, "isReadyToAdaptive: RESOLUTION_ADJUST failed, time out!!!!");
            // A timed-out request counts as a failure, which starts the penalty timer that blocks
            // the next resolution request.
            setLastResolutionAdjustReqFailedTimeMs(SystemClock.elapsedRealtime());
            setLastResAdjustReqStartTimeMs(-1);
            return true;
        }
    }

    /**
     * 设置当前丢包率.
     *
     * @param lossFraction 当前丢包率
     */
    public void setCurFractionLost(int lossFraction) {
        // Negative values are rejected before posting, so handlers see only non-negative loss
        // fractions.
        if (lossFraction < 0) {
            MediaLog.e(TAG, "setCurFractionLost, illegal lossFraction: "+lossFraction);
            return;
        }
        sendAdaptiveConditionChangedMsg(lossFraction, -1, -1);
    }

    private void sendAdaptiveConditionChangedMsg(int lossFraction, int temperature, long delayMs) {
        // Holding mHandlerLock prevents posting to a handler that releaseHandlerProc is nulling at
        // the same time; with no handler the update is silently lost.
        synchronized (mHandlerLock) {
            if (mHandler != null) {
                if (mHandler.hasMessages(MSG_VIDEO_ADAPTIVE_CONDITION_CHANGED)) {
                    // Only a temperature above zero clears queued messages, discarding queued loss
                    // reports as well; a loss report or a zero temperature is queued behind
                    // whatever is pending.
                    if (temperature > 0) {
                        mHandler.removeMessages(MSG_VIDEO_ADAPTIVE_CONDITION_CHANGED);
                    }
                }
                Message msg = mHandler.obtainMessage(MSG_VIDEO_ADAPTIVE_CONDITION_CHANGED);
                // Negative inputs leave the -1 default, which the handler reads as absent.
                msg.arg1 = -1;
                msg.arg2 = -1;
                if (lossFraction >= 0)
                {
                    msg.arg1 = lossFraction;
                }
                if (temperature >= 0)
                {
                    msg.arg2 = temperature;
                }
                mHandler.sendMessageDelayed(msg, delayMs);
            }
        }
    }

    private void handleAdaptiveTemperature(int temperature) {
        if (!isReadyToAdaptive()) {
            // Unlike the loss path, a blocked temperature reading is re-posted after 500 ms so it
            // is retried; being positive, the re-post also clears other queued messages.
            sendAdaptiveConditionChangedMsg(-1, temperature, mTempeAdjustActionWaitThdMs);
            return;
        }

        VideoRecordingParasOTA parasOTA = getAlgorithmParas();
        if (null == parasOTA) {
            MediaLog.e(TAG, "handleAdaptiveTemperature: do nothing, parasOTA is null");
            return;
        }

        // Temperature adaptation runs only when the bitrate, resolution and temperature switches
        // are all on.
        if (!parasOTA.bitrateAdjustSwitch || !parasOTA.resolutionAdjustSwitch
                || !parasOTA.temperatureAdjustSwitch) {
            return;
        }

        if (mAdaptiveTemperatureAlgorithm.onTemperatureChanged(temperature)) {
            int expectedBitrate = mAdaptiveTemperatureAlgorithm.getMaxCoderateOut();
            List<String> finalResolutionsList =
                    mAdaptiveTemperatureAlgorithm.getMaxResolutionsOut();

            // A positive bitrate or any candidate resolution marks the limits for refresh, so
            // whichever exec path runs records the new caps.
            if (expectedBitrate > 0 || !finalResolutionsList.isEmpty()) {
                mNeedRefeshLimitResAndBitrate = true;
                if (expectedBitrate > 0)
                {
                    mAdaptiveBitrateAlgorithm.setExpectedBitrate(expectedBitrate);
                }
                // Passes true so notifyAvailableResolutions tags the request as
                // temperature-triggered.
                prepareExecResolutionAdjust(expectedBitrate, finalResolutionsList, true);
            }
        }
    }

    private void handleAdaptiveNetwork(int lossFraction) {
        if (!isReadyToAdaptive()) {
            // A blocked loss report is dropped; the next report retries.
            return;
        }

        VideoRecordingParasOTA parasOTA = getAlgorithmParas();
        if (null == parasOTA) {
            MediaLog.e(TAG, "handleAdaptiveNetwork: do nothing, parasOTA is null");
            return;
        }

        //更新当前最大码率值和分辨率，用于新一轮的分辨率码率自适应
        if (parasOTA.temperatureAdjustSwitch) {
            mAdaptiveBitrateAlgorithm.setCurMaxLimitBitrate(mAdaptiveTemperatureAlgorithm.
                    getCurMaxCoderate());
            mAdaptiveResolutionAlgorithm.setMaxLimitResolution(mAdaptiveTemperatureAlgorithm.
                    getCurMaxResolution());
        }

        // Nothing happens without the bitrate switch; the resolution path needs both its switch
        // and the runtime enable flag, otherwise only bitrate changes.
        if (parasOTA.bitrateAdjustSwitch) {
            if (!parasOTA.resolutionAdjustSwitch || !isEnableResolutionAdjust()) {
                handleNetAdaptiveBitrateAdjust(lossFraction);
            } else {
                handleNetAdaptiveResolutionAdjust(lossFraction);
            }
        }
    }

    private void handleNetAdaptiveBitrateAdjust(int lossFraction) {
        int expectedBitrate = mAdaptiveBitrateAlgorithm.getExpectedBitrate(lossFraction);
        execBitrateAdjust(expectedBitrate);
    }

    private void handleNetAdaptiveResolutionAdjust(int lossFraction) {
        IAdaptiveNetworkListener listener = getAdaptiveNetworkListener();
        // Checked before computing targets, since the resolution path ends in a listener request.
        if (null == listener) {
            MediaLog.e(TAG, "handleNetAdaptiveResolutionAdjust: do nothing, listener is null");
            return;
        }

        int expectedBitrate = mAdaptiveBitrateAlgorithm.getExpectedBitrate(lossFraction);
        List<String> finalResolutionsList =
                mAdaptiveResolutionAlgorithm.getExpectedResolutions(expectedBitrate);

        prepareExecResolutionAdjust(expectedBitrate, finalResolutionsList, false);
    }

    /**
     * Falls back to a direct bitrate change when there are no candidates or the request was not
     * sent or was refused. An accepted request changes nothing yet; execResolutionAdjust, reached
     * through requestAdjust, completes it.
     */
    private void prepareExecResolutionAdjust(int expectedBitrate, List<String> finalResolutionsList, boolean requestFromTempe) {
        //请求分辨率配置
        if (finalResolutionsList == null || finalResolutionsList.isEmpty()) {
            execBitrateAdjust(expectedBitrate);
        } else if (!notifyAvailableResolutions(finalResolutionsList, requestFromTempe)) {
            execBitrateAdjust(expectedBitrate);
        }
    }

    /**
     * A bitrate change ends any pending resolution request, which is then counted as failed.
     * onAdjust is called only when the final bitrate differs from the current one and the 850 ms
     * throttle allows it.
     */
    private void execBitrateAdjust(int expectedBitrate) {
        IAdaptiveNetworkListener listener = getAdaptiveNetworkListener();
        if (null == listener) {
            MediaLog.e(TAG, "execBitrateAdjust: do nothing, listener is null");
            mNeedRefeshLimitResAndBitrate = false;
            return;
        }

        //仍有未结束的分辨率调节请求时，视为该请求失败
        if (getLastResAdjustReqStartTimeMs() >= 0) {
            MediaLog.i(TAG, "execBitrateAdjust: RESOLUTION_ADJUST failed");
            setLastResolutionAdjustReqFailedTimeMs(SystemClock.elapsedRealtime());
            setLastResAdjustReqStartTimeMs(-1);
        }

        int curBitrate = mAdaptiveBitrateAlgorithm.getCurBitrate();
        // The bitrate algorithm maps the expected value to the rate to apply; requestAdjust passes
        // -1 here.
        int finalBitrate = mAdaptiveBitrateAlgorithm.getFinalBitrate(expectedBitrate);
        if (curBitrate != finalBitrate) {
            long nowTimeMs = SystemClock.elapsedRealtime(); //非ntp时钟，不受系统调时间影响
            // Checked again because requestAdjust reaches this method without isReadyToAdaptive.
            if (getDeltaTimeAdjustSuc(nowTimeMs) <= mResAdjustActionWaitThdMs) {
                MediaLog.i(TAG, "execBitrateAdjust: do nothing, do not exec Adjust frequently");
                mNeedRefeshLimitResAndBitrate = false;
                return;
            }

            MediaLog.i(TAG, "execBitrateAdjust, curBitrate:" + curBitrate + ", finalBitrate:"
                    + finalBitrate);
            MediaLog.dd(SP_KPI_TAG, "[Media][EXPECTED_VIDEO_BITRATE],newBitrate:"
                    + finalBitrate + ", oldBitrateInKps:" + curBitrate);
            // false and null tell the listener this is a bitrate-only change.
            listener.onAdjust(finalBitrate, false, null);
            mAdaptiveBitrateAlgorithm.setCurBitrate(finalBitrate);
            // Records success for the throttle and for getDeltaTimeAdjustSuc.
            setLastBitrateAdjustExecTimeMs(SystemClock.elapsedRealtime());
        }

        // Limits are refreshed even when the bitrate did not change, so the temperature caps match
        // the bitrate now in use.
        if (mNeedRefeshLimitResAndBitrate) {
            mAdaptiveBitrateAlgorithm.setCurMaxLimitBitrate(finalBitrate);
            mAdaptiveTemperatureAlgorithm.updateMaxResolutionAndBitrate(null, finalBitrate);
        }

        mNeedRefeshLimitResAndBitrate = false;
    }

    /**
     * Completes an accepted resolution request without any throttle. It applies the bitrate
     * derived with -1 and the resolution most recently set through setCurrentResolution, records
     * the caps if flagged, timestamps success and clears the pending state.
     */
    private void execResolutionAdjust() {
        IAdaptiveNetworkListener listener = getAdaptiveNetworkListener();
        if (null == listener) {
            MediaLog.i(TAG, "execResolutionAdjust: do nothing, listener is null");
            mNeedRefeshLimitResAndBitrate = false;
            return;
        }

        int curBitrate = mAdaptiveBitrateAlgorithm.getCurBitrate();
        int finalBitrate = mAdaptiveBitrateAlgorithm.getFinalBitrate(-1); //获取码率配置值
        String expectRes = mAdaptiveBitrateAlgorithm.getCurrentResolution();
        MediaLog.i(TAG, "execResolutionAdjust, curBitrate:" + curBitrate + ", finalBitrate:"
                + finalBitrate + ", finalResolution:" + expectRes);

        // true with a resolution string tells the listener to change resolution along with
        // bitrate.
        listener.onAdjust(finalBitrate, true, expectRes);
        mAdaptiveBitrateAlgorithm.setCurBitrate(finalBitrate);

        if (mNeedRefeshLimitResAndBitrate) {
            mAdaptiveResolutionAlgorithm.setMaxLimitResolution(expectRes);
            mAdaptiveBitrateAlgorithm.setCurMaxLimitBitrate(finalBitrate);
            mAdaptiveTemperatureAlgorithm.updateMaxResolutionAndBitrate(expectRes, finalBitrate);
        }
        mNeedRefeshLimitResAndBitrate = false;
        setLastResolutionAdjustExecTimeMs(SystemClock.elapsedRealtime());
        //本次RESOLUTION_ADJUST请求已结束，清空状态
        setLastResAdjustReqStartTimeMs(-1);
    }

    /**
     * Returns true only when the listener accepted the request. It refuses while the
     * effective-waiting timer runs after a success, while the penalty timer runs after a failure,
     * or when resolution adjustment is disabled. Example: effectiveWaitingTimerS 10, last success
     * 100000, now 105000 gives 5000 <= 10000, so false.
     */
    private boolean notifyAvailableResolutions(final List<String> resolutionsList, boolean requestFromTempe) {

        boolean ret = false;

        if (resolutionsList == null || resolutionsList.isEmpty()) {
            MediaLog.i(TAG, "notifyAvailableResolutions, ERR, resolutionsList is null or empty");
            return false;
        }

        IAdaptiveNetworkListener listener = getAdaptiveNetworkListener();
        if (null == listener) {
            MediaLog.i(TAG, "notifyAvailableResolutions: do nothing, listener is null");
            return false;
        }

        VideoRecordingParasOTA parasOTA = getAlgorithmParas();
        if (null == parasOTA) {
            MediaLog.i(TAG, "notifyAvailableResolutions: do nothing, parasOTA is null");
            return false;
        }

        long nowTimeMs = SystemClock.elapsedRealtime(); //非ntp时钟，不受系统调时间影响

        long lastSucTimeMs = getLastResolutionAdjustExecTimeMs();
        if (lastSucTimeMs >= 0
                && (Math.abs(nowTimeMs - lastSucTimeMs) <= (parasOTA.effectiveWaitingTimerS * 1000))) {
            MediaLog.i(TAG, "notifyAvailableResolutions: RESOLUTION_EFFECTIVE_WAIT_TIMER, "
                    + "just do handleNetAdaptiveBitrateAdjust");
            return false;
        }

        long lastFailedTimeMs = getLastResolutionAdjustReqFailedTimeMs();
        if (lastFailedTimeMs >= 0
                && (Math.abs(nowTimeMs - lastFailedTimeMs) <= (parasOTA.adjustFailPenatlyTimerS * 1000))) {
            MediaLog.i(TAG, "notifyAvailableResolutions: ADJUSTMENT_FAIL_PENATLY_TIMER, "
                    + "just do handleNetAdaptiveBitrateAdjust");
            return false;
        }

        if (!isEnableResolutionAdjust()) {
            return false;
        }

        // Marked before calling the listener, so the request counts as pending while the callback
        // runs and after it accepts.
        setLastResAdjustReqStartTimeMs(nowTimeMs);
        Bundle b = new Bundle();
        // Bundle keys the listener reads: the OTA resolution switch and the trigger type.
        b.putBoolean("RAA_resolution_Switch", parasOTA.resolutionAdjustSwitch); //传递分辨率调节开关标准
        if (requestFromTempe)
        {
            b.putInt("RAA_resolution_TriggerType", 1); //温度触发
            MediaLog.i(TAG, "notifyAvailableResolutions: RECORDER_PARA_RAA_TEMPE_CALL_TYPE");
        }
        else
        {
            b.putInt("RAA_resolution_TriggerType", 0); //网络触发
        }

        //如果listener的onResolutionAdjustRequest返回值是false,则就直接变码率
        ret = listener.onResolutionAdjustRequest(resolutionsList, b);
        // A refusal is recorded as a failure, starting the penalty timer, and the pending state is
        // cleared so the caller falls back to bitrate.
        if (!ret) {
            MediaLog.i(TAG, "notifyAvailableResolutions: RESOLUTION_ADJUST failed, "
                    + "just do handleNetAdaptiveBitrateAdjust");
            setLastResolutionAdjustReqFailedTimeMs(SystemClock.elapsedRealtime());
            setLastResAdjustReqStartTimeMs(-1); //本次RESOLUTION_ADJUST请求已结束，清空状态
        }
        return ret;
    }

    /**
     * 执行码率或分辨率调节.
     *
     * @param isOnlyBitrateAdj 是否仅变码率
     */
    public void requestAdjust(boolean isOnlyBitrateAdj) {
        // Without resolution adjustment, or when only bitrate is asked, the bitrate path runs; its
        // -1 target makes getFinalBitrate choose the value.
        if (isOnlyBitrateAdj || !isEnableResolutionAdjust()) {
            execBitrateAdjust(-1); //码率配置值expectedBitrate不相关，写负数
        } else {
            execResolutionAdjust();
        }
    }

    /**
     * 释放资源.
     */
    public void releaseHandlerProc() {
        // Runs only when a handler exists. Quitting the looper discards queued messages and ends
        // the thread; clearing both fields makes later sends drop and lets
        // startAdaptiveHandlerProc build a new thread.
        synchronized (mHandlerLock) {
            if (null != mHandler) {
                MediaLog.i(TAG, "releaseHandlerProc");
                mHandler.getLooper().quit();
                mHandler = null;
                mHandlerThread = null;
            }
        }
    }

    //CHECKSTYLE:ON
}

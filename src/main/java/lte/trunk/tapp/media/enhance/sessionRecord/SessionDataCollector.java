/*
 * Collects uplink and downlink PCM audio frames from a media engine's recorder and player and
 * passes them to a SessionDataListener through a Consumer that drains one shared bounded queue.
 * Setting a non-null listener stores the session id, starts the consumer and then installs the
 * inner playback listener on the recorder and player. Setting null removes that listener first,
 * then stops, which interrupts the consumer, empties the queue and resets the counters. Each
 * incoming frame is stamped with the current session id and sampling rate and queued; when the
 * queue is full, the oldest frame is discarded. The `this` monitor guards scalar fields,
 * mKeyFuncLock serializes start and stop, and mAudioDataLock serializes queue changes.
 */
package lte.trunk.tapp.media.enhance.sessionRecord;

import android.os.RemoteException;

import java.lang.ref.WeakReference;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

import lte.trunk.tapp.media.IPlayer;
import lte.trunk.tapp.media.IRecorder;
import lte.trunk.tapp.media.MediaEngine;
import lte.trunk.tapp.media.enhance.sessionRecord.itf.ISessionDataCollector;
import lte.trunk.tapp.media.enhance.sessionRecord.itf.ISessionPlaybackListener;
import lte.trunk.tapp.media.utils.MediaLog;
import lte.trunk.tapp.media.utils.ProducerConsumer.Consumer;
import lte.trunk.tapp.sdk.media.api.SessionDataListener;

public class SessionDataCollector implements ISessionDataCollector {

    /**
     * Only an initial value; the constructor replaces it with a per-engine tag.
     */
    private String tag = SessionDataCollector.class.getSimpleName();

    /**
     * Queue capacity; once 300 frames are waiting, addAudioData discards the oldest one to make
     * room for each new frame.
     */
    private static final int MAX_AUDIO_BUFFER_LIST_SIZE = 300;

    /**
     * Bit flags read by setCallbackMode; uplink is 1 and downlink is 2.
     */
    private static final int PLAYBACK_MODE_UPLINK = 1;

    private static final int PLAYBACK_MODE_DOWNLINK = 1 << 1;

    /**
     * 1 | 2 = 3 selects both directions; any other value such as 0 reaches the default branch and
     * leaves the flags unchanged.
     */
    private static final int PLAYBACK_MODE_ALL = (PLAYBACK_MODE_UPLINK | PLAYBACK_MODE_DOWNLINK);

    // rate of the queued data to delete
    private static final double DELETE_RATE = 0.2;

    // to store all the un-processed raw sessionRecord data
    private ArrayBlockingQueue<SessionDataInfo> mAudioBlockingQueue =
            new ArrayBlockingQueue<SessionDataInfo>(MAX_AUDIO_BUFFER_LIST_SIZE);

    // this consumer will get buffer data from queue,
    // and then call sessionDataListener's onPcmData to user
    private Consumer<SessionDataInfo> mAudioDataConsumer = null;

    /**
     * Both playback callbacks check this flag; only start and stop change it, under the `this`
     * monitor.
     */
    private boolean mIsRunning = false;

    /**
     * Non-null while a session is open; getPlaybackListener returns null whenever this is null.
     */
    private SessionDataListener mSessionDataListener = null;

    /**
     * Is -1 while no session is open; each frame copies it when the frame arrives, not when it is
     * delivered.
     */
    private long mSessionId = -1;

    /**
     * Both direction flags default to true, so both directions are collected until setCallbackMode
     * is called.
     */
    private boolean isNeedCallbackUplink = true;

    private boolean isNeedCallbackDownlink = true;

    /**
     * Consume counters count frames handed to the consumer, and Rcv counters count frames queued;
     * stop logs both and resets them, and a gap means frames were discarded from a full queue or
     * cleared.
     */
    private int mConsumeDownlinkCount = 0;

    private int mConsumeUplinkCount = 0;

    private int mRcvDownlinkCount = 0;

    private int mRcvUplinkCount = 0;

    /**
     * Held weakly; once the engine is gone, getMediaEngine returns null and listener registration
     * is skipped.
     */
    private WeakReference<MediaEngine> mMediaEngineWr = null;

    /**
     * Makes the running check and the consumer swap in start and stop one atomic step.
     */
    private final Object mKeyFuncLock = new Object();

    /**
     * Keeps the offer-and-poll loop in addAudioData from interleaving with clearBufferQueue.
     */
    private final Object mAudioDataLock = new Object();

    /**
     * For example, engineId 2 gives the tag "Collecter_ME2".
     */
    public SessionDataCollector(int engineId, WeakReference<MediaEngine> mediaEngineWr) {
        tag = "Collecter_ME" + engineId;
        setMediaEngineWr(mediaEngineWr);
        MediaLog.i(tag, "SessionDataCollector");
    }

    @Override
    public void setSessionDataListener(SessionDataListener dataListener, long sessionId) {
        MediaLog.i(tag, "setSessionDataListener, will call " + (dataListener == null ? "close" : "start"));
        synchronized (this) {
            mSessionDataListener = dataListener;
        }

        if (dataListener == null) {
            // close
            updatePlaybackListenerToUser(null);
            setSessionId(-1);
            stop();
        } else {
            // open
            setSessionId(sessionId);
            start();
            updatePlaybackListenerToUser(getPlaybackListener());
        }
    }

    @Override
    public ISessionPlaybackListener getPlaybackListener() {
        if (getSessionDataListener() == null) {
            return null;
        } else {
            synchronized (this) {
                return mPlaybackListener;
            }
        } 
    }

    /**
     * Both methods queue only audio buffers, and only while running with the matching direction
     * enabled; any other buffer is logged and discarded.
     */
    private ISessionPlaybackListener mPlaybackListener = new ISessionPlaybackListener() {
        @Override
        public void onGetDownlinkPcm(boolean isAudio,  byte[] buffer, int sampleRate, long timeStamp) {
            if (buffer == null) {
                MediaLog.i(tag, "onGetDownlinkPcm, buffer is null");
                return;
            }

            if (isRunning() && isNeedCallbackDownlink()) {
                if (isAudio) {
                    // Passing false marks the frame as downlink; the given sample rate replaces
                    // the 8000 default.
                    SessionDataInfo data = new SessionDataInfo(buffer, false, timeStamp);
                    data.setSessionId(getSessionId());
                    data.setSamplingRate(sampleRate);

                    addAudioData(data);

                    // Checked before the increment, so this log appears once per session because
                    // stop resets the counters.
                    if (getRcvDownlinkCount() == 0) {
                        MediaLog.i(tag, "onGetDownlinkPcm, rcv first downlink data");
                    }

                    increaseRcvDownlinkCount();
                } else {
                    // video buffer
                    MediaLog.i(tag, "onGetDownlinkPcm, should not be here, isAudio:" + isAudio);
                }
            } else {
                MediaLog.i(tag, "onGetDownlinkPcm, drop data running:"
                               + isRunning() + ", needDownlink:" + isNeedCallbackDownlink());
            }
        }

        @Override
        public void onGetUplinkPcm(boolean isAudio, byte[] buffer, int sampleRate, long timeStamp) {
            if (buffer == null) {
                MediaLog.i(tag, "onGetUplinkPcm, buffer is null");
                return;
            }

            if (isRunning() && isNeedCallbackUplink()) {

                // The uplink path checks the queue before building the frame; addAudioData checks
                // it again.
                BlockingQueue<SessionDataInfo> audioBlockingQueue = getAudioBlockingQueue();
                if (audioBlockingQueue == null) {
                    MediaLog.i(tag, "onGetUplinkPcm, audioBlockingQueue is null");
                    return;
                }

                if(isAudio) {
                    // audio
                    SessionDataInfo data = new SessionDataInfo(buffer, true, timeStamp);
                    data.setSessionId(getSessionId());
                    data.setSamplingRate(sampleRate);
                    addAudioData(data);

                    if (getRcvUplinkCount() == 0) {
                        MediaLog.i(tag, "onGetUplinkPcm, rcv first uplink data");
                    }

                    increaseRcvUplinkCount();
                } else {
                    // video buffer
                    MediaLog.i(tag, "onGetUplinkPcm, should not be here, isAudio:" + isAudio);
                }
            } else {
                MediaLog.i(tag, "onGetUplinkPcm, drop data running:"
                        + isRunning() + ", needUplink:" + isNeedCallbackUplink());
            }
        }
    };

    /**
     * Passes the same listener, or null, to both the recorder and the player, skipping whichever
     * one is null; it does nothing if the engine is gone.
     */
    private void updatePlaybackListenerToUser(ISessionPlaybackListener playbackListener) {
        MediaLog.i(tag, "updatePlaybackListenerToUser");

        MediaEngine mediaEngine = getMediaEngine();
        if (mediaEngine == null) {
            MediaLog.i(tag, "updatePlaybackListenerToUser, ERR, mediaEngine is null");
            return;
        }

        IRecorder recorder = mediaEngine.getRecorder();
        if (recorder != null) {
            recorder.setPlaybackListener(playbackListener);
        }

        IPlayer player = mediaEngine.getPlayer();
        if (player != null) {
            player.setPlaybackListener(playbackListener);
        }
    }

    /**
     * Builds a new Consumer on each start over the one queue field; the queue outlives sessions
     * while the consumer is per session. The running flag is set last, so callbacks keep dropping
     * frames until the consumer has started.
     */
    private void start() {
        synchronized (mKeyFuncLock) {
            MediaLog.i(tag, "start, running:" + isRunning() + " -> true");

            if (isRunning()) {
                // already running
                return;
            }

            setAudioDataConsumer(new Consumer<SessionDataInfo>(getAudioBlockingQueue()) {
                @Override
                public void consume(SessionDataInfo data) {
                    if(data == null) {
                        MediaLog.e(tag, "consume, ERR, data is null");
                        return;
                    }

                    // The listener is read again for each frame, so a listener cleared mid-session
                    // is logged instead of called. A RemoteException from onPcmData is logged, and
                    // the frame is still counted.
                    SessionDataListener dataListener = getSessionDataListener();
                    if (dataListener != null) {
                        try {
                            dataListener.onPcmData(data.getBuffer(), data.getSessionId(), data.isUpLink(), data.getSamplingRate(), data.getDataTimeMs());
                        } catch (RemoteException ex) {
                            MediaLog.i(tag, "consumer drain data failed, ex:" + ex);
                        }
                    } else {
                        MediaLog.e(tag, "consume, ERR, dataListener is null");
                    }

                    // The counters rise even when delivery failed or no listener was set.
                    if (data.isUpLink()) {
                        // uplink
                        if (getConsumeUplinkCount() == 0) {
                            MediaLog.i(tag, "consume, callback first uplink data");
                        }

                        increaseConsumeUplinkCount();
                    } else {
                        // downlink
                        if (getConsumeDownlinkCount() == 0) {
                            MediaLog.i(tag, "consume, callback first downlink data");
                        }

                        increaseConsumeDownlinkCount();
                    }
                }

                @Override
                public void consumerInterrupted() {
                    MediaLog.i(tag, "consumerInterrupted");
                }
            });

            Consumer<SessionDataInfo> audioConsumer =  getAudioDataConsumer();
            if (audioConsumer != null) {
                audioConsumer.start();
            } else {
                MediaLog.i(tag,"start, err, audioConsumer is null");
            }

            setRunning(true);
        }
    }

    /**
     * The running flag is cleared first, so callbacks stop queuing before the consumer is
     * interrupted and the queue is cleared; the counters are logged before they are reset.
     */
    private void stop() {
        synchronized (mKeyFuncLock) {
            MediaLog.i(tag, "stop, running:" + isRunning() + " -> false");

            if (! isRunning()) {
                // already stopped
                return;
            }

            setRunning(false);

            Consumer<SessionDataInfo> audioConsumer = getAudioDataConsumer();
            if (audioConsumer != null) {
                audioConsumer.interrupt();
                setAudioDataConsumer(null);
            }

            // Discards frames not yet delivered, so the next session does not receive this
            // session's audio.
            clearBufferQueue();

            MediaLog.i(tag, "stop, rcv up/down:" + getRcvUplinkCount()
                            + "/" + getRcvDownlinkCount()
                            + ", consume up/down:" + getConsumeUplinkCount()
                            + "/" + getConsumeDownlinkCount());

            clearAllCounter();
        }
    }

    private void clearBufferQueue() {
        synchronized (mAudioDataLock) {
            BlockingQueue<SessionDataInfo> audioQueue = getAudioBlockingQueue();
            if (audioQueue != null) {
                audioQueue.clear();
            }
        }
    }

    /**
     * Never blocks: offer returns false when the queue is full, and the loop then polls off the
     * oldest frame and retries. With 300 frames queued, one poll makes room and the next offer
     * succeeds, so the size stays at 300. If poll returns null the loop stops.
     */
    private void addAudioData(SessionDataInfo data) {
        if (data == null) {
            MediaLog.i(tag, "addAudioData, ERR, data is null");
            return;
        }

        synchronized (mAudioDataLock) {

            BlockingQueue<SessionDataInfo> audioBlockingQueue = getAudioBlockingQueue();
            if (audioBlockingQueue == null) {
                MediaLog.i(tag, "addAudioData, audioBlockingQueue is null");
                return;
            }

            while (audioBlockingQueue.offer(data) == false) {

                // just drop the oldest data
                SessionDataInfo dropData = audioBlockingQueue.poll();
                if (dropData == null) {
                    MediaLog.i(tag, "addAudioData, ERR, dropData is null");
                    break;
                }
                MediaLog.i(tag, "addAudioData, offer failed, drop data time:" + dropData.getDataTimeMs()
                                + "new data time:" + data.getDataTimeMs()
                                + ", queueSize:" + audioBlockingQueue.size());
            }
        }
    }

    /**
     * For example, 2 enables downlink only and 3 enables both. The callbacks read the flags on
     * every frame, so a change applies to the next frame.
     */
    public void setCallbackMode(int callbackMode) {
        MediaLog.i(tag, "setCallbackMode, callbackMode:" + callbackMode);
        switch (callbackMode) {
            case PLAYBACK_MODE_UPLINK:
                setNeedCallbackUplink(true);
                setNeedCallbackDownlink(false);
                break;
            case PLAYBACK_MODE_DOWNLINK:
                setNeedCallbackUplink(false);
                setNeedCallbackDownlink(true);
                break;
            case PLAYBACK_MODE_ALL:
                setNeedCallbackUplink(true);
                setNeedCallbackDownlink(true);
                break;
            default:
                MediaLog.i(tag, "setCallbackMode, unknown mode:" + callbackMode);
                break;
        }
    }

    /**
     * Resets all four counters together under the `this` monitor, so no increment falls between
     * the resets.
     */
    private void clearAllCounter() {
        synchronized (this) {
            mConsumeDownlinkCount = 0;
            mConsumeUplinkCount = 0;
            mRcvDownlinkCount = 0;
            mRcvUplinkCount = 0;
        }
    }

    /**
     * currently, only remove some data from queue front.
     * @param deleteRate rate of the queue capacity to free, between 0.0 and 1.0
     */
    private void removeSomeData(double deleteRate) {

        if (deleteRate > 1.0 || deleteRate < 0.0) {
            MediaLog.i(tag, "removeSomeData, ERR, illegal deleteRate:" + deleteRate);
            return;
        }

        synchronized (mAudioDataLock) {
            BlockingQueue<SessionDataInfo> queue = getAudioBlockingQueue();
            if (queue == null) {
                MediaLog.i(tag, "removeSomeData, ERR, queue is null");
                return;
            }

            while (queue.size() >  (1.0 - deleteRate) * MAX_AUDIO_BUFFER_LIST_SIZE) {
                queue.poll();
            }
        }
    }

    /**
     * The field is never reassigned in this class, so this getter takes no lock; the queue itself
     * does its own synchronization.
     */
    private BlockingQueue<SessionDataInfo> getAudioBlockingQueue() {
        return mAudioBlockingQueue;
    }

    /**
     * The scalar accessors below synchronize on `this`, so writes by the caller, the callbacks and
     * the consumer are visible to each other.
     */
    private boolean isRunning() {
        synchronized (this) {
            return mIsRunning;
        }
    }

    private void setRunning(boolean isRunning) {
        synchronized (this) {
            mIsRunning = isRunning;
        }
    }

    private long getSessionId() {
        synchronized (this) {
            return mSessionId;
        }
    }

    /**
     * Public, and also used by setSessionDataListener; frames that arrive after the change carry
     * the new id.
     */
    public void setSessionId(long sessionId) {
        synchronized (this) {
            this.mSessionId = sessionId;
        }
    }

    private Consumer<SessionDataInfo> getAudioDataConsumer() {
        synchronized (this) {
            return mAudioDataConsumer;
        }
    }

    private void setAudioDataConsumer(Consumer<SessionDataInfo> audioDataConsumer) {
        synchronized (this) {
            this.mAudioDataConsumer = audioDataConsumer;
        }
    }

    private SessionDataListener getSessionDataListener() {
        synchronized (this) {
            return mSessionDataListener;
        }
    }

    private boolean isNeedCallbackUplink() {
        synchronized (this) {
            return isNeedCallbackUplink;
        }
    }

    private void setNeedCallbackUplink(boolean needCallbackUplink) {
        synchronized (this) {
            this.isNeedCallbackUplink = needCallbackUplink;
        }
    }

    private boolean isNeedCallbackDownlink() {
        synchronized (this) {
            return isNeedCallbackDownlink;
        }
    }

    private void setNeedCallbackDownlink(boolean needCallbackDownlink) {
        synchronized (this) {
            this.isNeedCallbackDownlink = needCallbackDownlink;
        }
    }

    private int getConsumeDownlinkCount() {
        synchronized (this) {
            return mConsumeDownlinkCount;
        }
    }

    private void increaseConsumeDownlinkCount() {
        synchronized (this) {
            mConsumeDownlinkCount ++;
        }
    }

    private int getConsumeUplinkCount() {
        synchronized (this) {
            return mConsumeUplinkCount;
        }
    }

    private void increaseConsumeUplinkCount() {
        synchronized (this) {
            mConsumeUplinkCount ++;
        }
    }

    private int getRcvDownlinkCount() {
        synchronized (this) {
            return mRcvDownlinkCount;
        }
    }

    private void increaseRcvDownlinkCount() {
        synchronized (this) {
            mRcvDownlinkCount ++;
        }
    }

    private int getRcvUplinkCount() {
        synchronized (this) {
            return mRcvUplinkCount;
        }
    }

    private void increaseRcvUplinkCount() {
        synchronized (this) {
            mRcvUplinkCount ++;
        }
    }

    private WeakReference<MediaEngine> getMediaEngineWr() {
        synchronized (this) {
            return mMediaEngineWr;
        }
    }

    private void setMediaEngineWr(WeakReference<MediaEngine> mediaEngineWr) {
        synchronized (this) {
            mMediaEngineWr = mediaEngineWr;
        }
    }

    /**
     * Returns null when no reference was set or the engine has already been collected.
     */
    private MediaEngine getMediaEngine() {
        WeakReference<MediaEngine> mediaEngineWr = getMediaEngineWr();
        return (mediaEngineWr == null? null : mediaEngineWr.get());
    }
}

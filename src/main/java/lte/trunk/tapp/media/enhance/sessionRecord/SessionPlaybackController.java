/*
 * Buffers uplink and downlink PCM audio frames for one media engine and passes them to a
 * registered SessionDataListener. Frames arrive through the ISessionPlaybackListener returned by
 * getPlaybackListener. Each is wrapped with the current session id and sampling rate and put into
 * a bounded 300-entry queue, and a Consumer built over that queue in start forwards each frame to
 * onPcmData. The running flag, listener, session id, direction flags and debug counters are shared
 * between the callbacks and the consumer, and are read and written under the controller's monitor.
 * Call start before frames are wanted, stop to halt delivery, and release to also drop queued
 * frames, the listener and the counters.
 */
package lte.trunk.tapp.media.enhance.sessionRecord;

import android.os.RemoteException;

import java.util.Iterator;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

import lte.trunk.tapp.media.enhance.sessionRecord.itf.ISessionPlaybackListener;
import lte.trunk.tapp.media.utils.MediaLog;
import lte.trunk.tapp.media.utils.ProducerConsumer.Consumer;
import lte.trunk.tapp.sdk.media.api.SessionDataListener;

public class SessionPlaybackController
{
    /**
     * Overwritten by the constructor with a tag built from the engine id.
     */
    private String tag = "SessionRcdController";
    /**
     * Fraction of the capacity freed when an offer fails: removeSomeData trims until fewer than
     * 300 * (1 - 0.2) = 240 frames remain.
     */
    private static final double DELETE_RATE = 0.2;
    private static final int MAX_AUDIO_BUFFER_LIST_SIZE = 300;

    /**
     * Created once and reused across start/stop cycles, so frames left after stop are still here
     * when start runs again, unless release clears them.
     */
    private ArrayBlockingQueue<SessionDataInfo> mAudioBlockingQueue
            = new ArrayBlockingQueue<SessionDataInfo>(MAX_AUDIO_BUFFER_LIST_SIZE);
    /**
     * Non-null only between start and stop or release; each start builds a new one over the same
     * queue.
     */
    private Consumer<SessionDataInfo> mAudioDataConsumer = null;

    private boolean mIsRunning = false;
    private SessionDataListener mSessionDataListener = null;

    private long mSessionId = -1;
    /**
     * Both directions are delivered by default until setCallbackMode changes them.
     */
    private boolean isNeedCallbackUplink = true;
    private boolean isNeedCallbackDownlink = true;
    /**
     * Consume counters count frames passed to consume; receive counters count frames accepted by
     * the callbacks, including ones dropped when the queue is full, and stop logs both so they can
     * be compared.
     */
    private int mConsumeDownlinkCount = 0;
    private int mConsumeUplinkCount = 0;
    private int mRcvDownlinkCount = 0;
    private int mRcvUplinkCount = 0;

    /**
     * The engine id only serves to tell apart the log output of different controllers.
     */
    public SessionPlaybackController(int engineId) {
        this.tag = "Playback_ME" + engineId;
        MediaLog.i(tag, "SessionPlaybackController");
    }

    /**
     * Returns at once when already running, so repeated calls do not create a second consumer. The
     * running flag is set only after the consumer is started, and the callbacks ignore frames
     * until then.
     */
    public void start() {
        MediaLog.i(tag, "start, running:" + isRunning() + " -> true");
        if (isRunning()) {
            return;
        }
        setAudioDataConsumer(new Consumer<SessionDataInfo>(getAudioBlockingQueue()) {
            @Override
            public void consume(SessionDataInfo data) {
                // Read under the lock for each frame, so a listener set or cleared while running
                // takes effect on the next frame; with none set the frame is discarded after
                // logging.
                SessionDataListener dataListener = getSessionDataListener();
                if (dataListener != null) {
                    try {
                        dataListener.onPcmData(data.getBuffer(), data.getSessionId(),
                                data.isUpLink(), data.getSamplingRate(), data.getDataTimeMs());
                    } catch (RemoteException ex) {
                        MediaLog.i(SessionPlaybackController.this.tag, "consumer drain data failed, ex:" + ex);
                    }
                } else {
                    MediaLog.e(SessionPlaybackController.this.tag, "consume, ERR, dataListener is null");
                }

                // debug counter
                if (data.isUpLink()) {
                    // Counted whether or not delivery succeeded, so this tracks frames handed to
                    // consume, not frames actually delivered.
                    if (getConsumeUplinkCount() == 0) {
                        MediaLog.i(SessionPlaybackController.this.tag, "consume, callback first uplink data");
                    }
                    increaseConsumeUplinkCount();

                } else {
                    if (getConsumeDownlinkCount() == 0) {
                        MediaLog.i(SessionPlaybackController.this.tag, "consume, callback first downlink data");
                    }
                    increaseConsumeDownlinkCount();
                }
            }

            @Override
            public void consumerInterrupted() {
                MediaLog.i(SessionPlaybackController.this.tag, "consumerInterrupted");
            }
        });
        Consumer<SessionDataInfo> audioConsumer = getAudioDataConsumer();
        if (null != audioConsumer) {
            audioConsumer.start();
        } else {
            MediaLog.i(tag, "start, err, audioConsumer is null");
        }
        setRunning(true);
    }

    /**
     * Clears the running flag first, so the callbacks stop queuing frames before the consumer is
     * interrupted. Queued frames and counters are kept; only release clears them.
     */
    public void stop() {
        MediaLog.i(tag, "stop, running:" + isRunning() + " -> false");
        setRunning(false);
        Consumer<SessionDataInfo> audioConsumer = getAudioDataConsumer();
        if (null != audioConsumer) {
            audioConsumer.interrupt();
            setAudioDataConsumer(null);
        }

        MediaLog.i(tag, "stop, rcv up/down:" + getRcvUplinkCount() + "/" + getRcvDownlinkCount()
                + ", consume up/down:" + getConsumeUplinkCount()
                + "/" + getConsumeDownlinkCount());
    }

    /**
     * Works whether or not the controller is running: stop runs only when needed. Then listener,
     * queued frames and counters are reset, so a later start begins empty.
     */
    public void release() {
        MediaLog.i(tag, "release");
        if (isRunning()) {
            stop();
        }
        setAudioDataConsumer(null);
        setSessionDataListener(null);
        clearBufferQueue();
        clearAllCounter();
    }

    private void clearBufferQueue(){
        BlockingQueue<SessionDataInfo> audioQueue = getAudioBlockingQueue();
        if (null != audioQueue) {
            audioQueue.clear();
        }
        return;
    }

    /**
     * True whenever a SessionDataListener is set, independent of the running state and the
     * callback mode.
     */
    public boolean isNeedCallbackData() {
            SessionDataListener listener = getSessionDataListener();
            return null != listener;
    }


    private BlockingQueue<SessionDataInfo> getAudioBlockingQueue(){
        return mAudioBlockingQueue;
    }


    public boolean isRunning() {
        // Locked on the controller so that a flag written by start or stop on one thread is seen
        // by other threads calling the callbacks.
        synchronized(this) {
            return mIsRunning;
        }
    }

    public void setRunning(boolean running) {
        synchronized (this) {
            this.mIsRunning = running;
        }
    }

    private Consumer<SessionDataInfo> getAudioDataConsumer() {
        return mAudioDataConsumer;
    }

    private void setAudioDataConsumer(Consumer<SessionDataInfo> audioDataConsumer) {
        this.mAudioDataConsumer = audioDataConsumer;
    }

    /**
     * Producer side: each callback returns early unless the controller is running and that
     * direction is enabled. It then wraps the buffer with the current session id and sampling rate
     * and offers it to the queue.
     */
    private ISessionPlaybackListener mPlaybackListener = new ISessionPlaybackListener() {
      @Override
      public void onGetDownlinkPcm(boolean isAudio, byte[] buffer, int samplingRate, long timeMs) {
          if (!isRunning() || !isNeedCallbackDownlink()) {
              return;
          }

          BlockingQueue<SessionDataInfo> audioBlockingQueue = getAudioBlockingQueue();
          if (null == audioBlockingQueue) {
              MediaLog.i(tag, "onGetDownlinkPcm, audioBlockingQueue is null");
              return;
          }

          if (isAudio) {
              SessionDataInfo data = new SessionDataInfo(buffer,false, timeMs);
              data.setSessionId(getSessionId());
              data.setSamplingRate(samplingRate);

              // offer does not block the caller; when all 300 slots are full it returns false and
              // this frame is not queued.
              boolean offerSucceed = audioBlockingQueue.offer(data);
              if (!offerSucceed) {
                  MediaLog.i(tag, "onGetDownlinkPcm, offer failed, isAudio:" + isAudio + ", queueSize:" + audioBlockingQueue.size());

                  // Trims the newest queued frames to make room for later ones; the rejected frame
                  // itself is not offered again.
                  removeSomeData(DELETE_RATE);
              }

              //count
              if (getRcvDownlinkCount() == 0) {
                MediaLog.i(tag, "onGetDownlinkPcm, rcv first downlink data");
              }
              increaseRcvDownlinkCount();
          }
          else {
              // only audio data is expected here
              MediaLog.i(tag, "onGetDownlinkPcm, should not be here, isAudio:" + isAudio);
          }
      }

      @Override
      public void onGetUplinkPcm(boolean isAudio, byte[] buffer,int samplingRate, long timeUs) {
          if (!isRunning() || !isNeedCallbackUplink()) {
              return;
          }

          BlockingQueue<SessionDataInfo> audioBlockingQueue = getAudioBlockingQueue();
          if (null == audioBlockingQueue) {
              MediaLog.i(tag, "onGetDownlinkPcm, audioBlockingQueue is null");
              return;
          }

          if (isAudio) {
              // Same path as the downlink callback, except that the frame is marked as uplink and
              // gated by the uplink flag.
              SessionDataInfo data = new SessionDataInfo(buffer, true, timeUs);
              data.setSessionId(getSessionId());
              data.setSamplingRate(samplingRate);


              boolean offerSucceed = audioBlockingQueue.offer(data);
              if (!offerSucceed) {
                  MediaLog.i(tag, "onGetUplinkPcm, offer failed, isAudio:" + isAudio + ", queueSize:" + audioBlockingQueue.size());

                  removeSomeData(DELETE_RATE);
              }

              // count
              if (getRcvUplinkCount() == 0) {
                  MediaLog.i(tag, "onGetUplinkPcm, rcv first uplink data");
              }

              increaseRcvUplinkCount();
          } else {
              // only audio data is expected here
              MediaLog.i(tag, "onGetUplinkPcm, should not be here, isAudio:" + isAudio);
          }
      }
    };

    /**
     * Returns the same instance on every call, so it can be registered with a frame source once
     * and still follow later start, stop and mode changes.
     */
    public ISessionPlaybackListener getPlaybackListener() {
        synchronized (this) {
            return mPlaybackListener;
        }
    }

    private SessionDataListener getSessionDataListener() {
        synchronized (this) {
            return mSessionDataListener;
        }
    }

    public void setSessionDataListener(SessionDataListener sessionDataListener) {
        synchronized (this) {
            mSessionDataListener = sessionDataListener;
        }
    }

    private long getSessionId() {
        synchronized (this) {
            return mSessionId;
        }
    }

    public void setSessionId(long sessionId) {
        synchronized (this) {
            this.mSessionId = sessionId;
        }
    }

    /**
     * Mode 1 enables only uplink, 2 only downlink and 3 both; any other value is logged and leaves
     * both flags as they were. Changes apply from the next callback because the flags are read per
     * frame.
     */
    public void setCallbackMode(int callbackMode)
    {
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
        }
    }

    /**
     * The only values setCallbackMode acts on.
     */
    private static final int PLAYBACK_MODE_UPLINK       = 1;
    private static final int PLAYBACK_MODE_DOWNLINK     = 2;
    private static final int PLAYBACK_MODE_ALL          = 3;

    private boolean isNeedCallbackUplink() {
        synchronized (this) {
            return isNeedCallbackUplink;
        }
    }

    private void setNeedCallbackUplink(boolean needCallbackUplink) {
        synchronized (this) {
            isNeedCallbackUplink = needCallbackUplink;
        }
    }

    private boolean isNeedCallbackDownlink() {
        synchronized (this) {
            return isNeedCallbackDownlink;
        }
    }

    private void setNeedCallbackDownlink(boolean needCallbackDownlink) {
        synchronized (this) {
            isNeedCallbackDownlink = needCallbackDownlink;
        }
    }

    /**
     * Counter accessors lock the controller so that increments from the consumer and from the
     * callbacks are not lost.
     */
    private int getConsumeDownlinkCount() {
        synchronized( this) {
            return mConsumeDownlinkCount;
        }
    }

    private void increaseConsumeDownlinkCount() {
        synchronized (this) {
            mConsumeDownlinkCount++;
        }
    }

    private int getConsumeUplinkCount() {
        synchronized (this) {
            return mConsumeUplinkCount;
        }
    }

    private void increaseConsumeUplinkCount() {
        synchronized (this) {
            mConsumeUplinkCount++;
        }
    }

    private int getRcvDownlinkCount() {
        synchronized (this) {
            return mRcvDownlinkCount;
        }
    }

    private void increaseRcvDownlinkCount() {
        synchronized (this) {
            mRcvDownlinkCount++;
        }
    }

    private int getRcvUplinkCount() {
        synchronized (this) {
            return mRcvUplinkCount;
        }
    }

    private void increaseRcvUplinkCount() {
        synchronized (this) {
            mRcvUplinkCount++;
        }
    }

    /**
     * Called only from release, so the counters accumulate across start/stop cycles.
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
     * Drops frames from the tail of the queue, the most recently queued, until the size falls
     * below MAX_AUDIO_BUFFER_LIST_SIZE * (1 - deleteRate). With a full queue of 300 and a rate of
     * 0.2, the loop runs while size >= 240, removing 61 frames and leaving 239.
     */
    private void removeSomeData(double deleteRate) {
        BlockingQueue<SessionDataInfo> queue = getAudioBlockingQueue();
        if (null== queue) {
            MediaLog.i(tag, "removeSomeData, ERR, queue is null");
            return;
        }

        // Rates outside 0 to 1 are rejected without removing anything.
        if (deleteRate > 1.0 || deleteRate < 0) {
            MediaLog.i(tag, "removeSomeData, ERR, illegal deleteRate:" + deleteRate);
            return;
        }

        // drop the last element of the queue until it is below the threshold
        while (queue.size() >= (MAX_AUDIO_BUFFER_LIST_SIZE * (1.0 - deleteRate))) {
            // ArrayBlockingQueue has no remove-last operation, so each pass walks an iterator to
            // the final element and removes it through the iterator, costing a full traversal per
            // removed frame.
            Iterator<SessionDataInfo> iterator = queue.iterator();
            while (iterator.hasNext()) {
                iterator.next();
            }
            iterator.remove();
        }
    }
}

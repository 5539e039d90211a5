/*
 * Captures microphone audio with AudioRecord, encodes it through a G711Encoder and sends it out
 * through a G711Packetizer, with DTMF tones spliced into the same stream. A sampling thread reads
 * 160-sample frames and appends them to mG711DataList. A task on a handler thread takes one frame
 * at a time from that list, passes it to the playback listener and queues it into an encoder input
 * buffer, while the packetizer pulls encoded data through a G711InputStream. DTMF requests go to a
 * separate handler thread that cuts the tone into type-2 frames; while any are pending, the
 * sampling thread swaps each captured frame for one of them. encodeWithMediaCodec starts the
 * encoder, packetizer, processing thread and sampling in that order, and stop tears them down in
 * roughly reverse order.
 */
package lte.trunk.tapp.media.streaming.audio;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.SystemClock;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ShortBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import lte.trunk.tapp.media.enhance.sessionRecord.itf.ISessionPlaybackListener;
import lte.trunk.tapp.media.streaming.codec.G711Encoder;
import lte.trunk.tapp.media.streaming.rtp.G711InputStream;
import lte.trunk.tapp.media.streaming.rtp.G711Packetizer;
import lte.trunk.tapp.media.utils.DtmfPcmData8K;
import lte.trunk.tapp.media.utils.IDTMFData;
import lte.trunk.tapp.media.utils.MediaLog;
import lte.trunk.tapp.sdk.common.Utils;

public class G711Stream extends AudioStream {
    public final static String TAG = "G711Stream";

    /**
     * Interval for the frame-count log in the sampling thread. It is multiplied by 1000 to compare
     * against elapsed milliseconds, so the counters are logged at most once every 3 s.
     */
    private final static int CHECK_PERIOD = 3; // in seconds
    /**
     * Samples per frame for every AudioRecord read, DTMF slice and mute frame; at an 8000 Hz
     * sampling rate, 160 samples span 20 ms.
     */
    private final int mFrameLength = 160;

    private AudioRecord mAudioRecord = null;
    private Thread mThread = null;
    /**
     * Set by startSampling and cleared by stopSampling or by the sampling thread itself on a read
     * failure. The DTMF and processing threads read it to decide how to treat queued frames.
     */
    private boolean mIsSampling = false;
    private CountDownLatch mStoppingLock = null;

    private G711Encoder mG711encoder = null;
    private G711Encoder.CodecType mCodecType = null;

    private IDTMFData mDtmfPcmData = null;
    /**
     * Each DTMF message pushes this forward by the tone's duration, for example pcmLength 1600 at
     * 8000 Hz adds (1000 * 800) / 8000 = 100 ms. It counts from now if the previous time has
     * passed, otherwise from the previous end.
     */
    private long mPcmDiscardTime = 0; // ms

    private HandlerThread mHandlerThd = null;
    private Handler mHandler = null;
    private static final int MSG_SEND_PCM_DATA = 0;
    private static final int PCM_FRAGMENT_LENGTH = 160;

    // feature: multi thread
    private long mFrameCountFromAudiorecoder = 0;
    private long mFramecountToG711Encoder = 0;
    /**
     * Reset to -1 by stopSampling, so the first frame after every restart is logged.
     */
    private long mLastStatisticsTimeMs = -1; //ms, -1 means init state.

    /**
     * Frame queue shared by the sampling thread, the DTMF thread and the processing task, always
     * accessed under mG711DataProcLock. Type 0 is a captured frame, type 2 a DTMF frame waiting
     * its turn, type 1 a DTMF frame released for encoding. Every add evicts the oldest entry once
     * size exceeds 1000, so it holds at most 1001 entries.
     */
    private List<AudioDataInfo> mG711DataList = new ArrayList<AudioDataInfo>();
    /**
     * Substituted by reference for every discarded capture, so the same array can sit in the queue
     * many times and must not be written after construction.
     */
    private short[] mAudioMuteData = new short[mFrameLength];
    /**
     * Handler on thread-G711RecProc that runs mG711DataProcTask. It is null whenever that thread
     * is not running and is read or written only under mG711DataHandlerLock.
     */
    private Handler mG711DataHandler = null;
    private final Object mG711DataProcLock = new Object();
    private final Object mG711DataHandlerLock = new Object();

    // feature: send dtmf pcm
    private List<AudioDataInfo> mDTMFDataList = new ArrayList<AudioDataInfo>();

    public G711Stream(G711Encoder.CodecType codecType) {
        super();

        MediaLog.i(TAG, "[OPT] constructor. codecType: " + codecType);

        mCodecType = codecType;
        // The packetizer exists from construction with the base SSRC, so configure and resetSsrc
        // can use it before streaming starts.
        mPacketizer = new G711Packetizer(mCodecType);
        mPacketizer.setSSRC(mSsrc);

        // Tone tables that dispatchMessage picks from by DTMF code.
        mDtmfPcmData = new DtmfPcmData8K();

        // initialize mute data
        for (int i = 0; i < mFrameLength; i++) {
            mAudioMuteData[i] = 0;
        }
    }

    /**
     * Starts the stream.
     */
    public void start() throws IllegalStateException, IOException {
        MediaLog.i(TAG, "start");
        // Calling start again while streaming does nothing. configure runs first so the packetizer
        // has its rate, destination and output stream before super.start.
        if (!mStreaming) {
            configure();
            super.start();
        }
    }

    public void configure() throws IllegalStateException, IOException {
        MediaLog.i(TAG, "configure");
        super.configure();

        ((G711Packetizer) mPacketizer).setSamplingRate(mQuality.samplingRate);
        mPacketizer.setDestination(mDestination, mRtpPort, mRtcpPort);
        mPacketizer.getRtpSocket().setOutputStream(mOutputStream,
                mChannelIdentifier);
    }

    public void setMute(boolean isMute) {
        MediaLog.i(TAG, "setMute, isMute:" + isMute + ", mIsMute:" + mIsMute
                + ", isStreaming:" + mStreaming);
        // Repeating the current state returns early, so sampling is never stopped or restarted
        // twice for one change.
        if (isMute == mIsMute) {
            return;
        }

        mIsMute = isMute;

        // While not streaming, only the flag is recorded.
        if (!mStreaming) {
            return;
        }
        // Muting tears down capture only, while the encoder, packetizer and processing thread keep
        // running. Unmuting steps the SSRC before capture restarts, so resumed audio goes out
        // under a different SSRC.
        if (mIsMute) {
            stopSampling();
        }
        else {
            resetSsrc();
            startSampling();
        }
    }

    public void discardAudio(boolean isDiscard) {
        MediaLog.i(TAG, "discardAudio, isDiscard:" + isDiscard
                + ", mIsDiscardAudio:" + mIsDiscardAudio + ", isStreaming:"
                + mStreaming + ", isSampling:" + mIsSampling);
        if (isDiscard == mIsDiscardAudio) {
            return;
        }

        // Only the flag changes. The sampling thread reads it per frame and queues zero frames
        // instead of microphone data, so unlike setMute the recorder keeps running.
        mIsDiscardAudio = isDiscard;
    }

    private void resetSsrc() {
        if (null == mPacketizer) {
            MediaLog.i(TAG, "resetSsrc, mPacketizer null");
            return;
        }

        // When called while muted, the packetizer keeps its current SSRC.
        if (mIsMute) {
            MediaLog.i(TAG, "resetSsrc[OPT], do nothing, mIsDiscardAudio: "
                    + mIsDiscardAudio + ", mIsMute: " + mIsMute);
            return;
        }

        long ssrcOld = mPacketizer.getSSRC();
        long ssrcNew;

        final long BIT_FILTER = 0xff;
        final long MOD_VALUE = 4;
        // step the low 8 bits away from the original SSRC, cycling within MOD_VALUE values
        if ((mSsrc & BIT_FILTER) > 0x80) {
            ssrcNew = ((mSsrc & ~BIT_FILTER) | ((mSsrc & BIT_FILTER) - (0x01
                    + (mSsrc & BIT_FILTER) - (ssrcOld & BIT_FILTER))
                    % MOD_VALUE));
        }
        else {
            ssrcNew = ((mSsrc & ~BIT_FILTER)
                    | (((mSsrc & BIT_FILTER)
                            + (0x1 + (ssrcOld & BIT_FILTER
                                    - (mSsrc & BIT_FILTER)))
                            % MOD_VALUE)));
        }

        MediaLog.i(TAG,
                "resetSsrc, old: 0x" + Utils.toSafeText(Long.toHexString(ssrcOld)) + ", new: 0x"
                        + Utils.toSafeText(Long.toHexString(ssrcNew)));
        // A result 4 or more away from mSsrc falls back to mSsrc itself.
        if (Math.abs(ssrcNew - mSsrc) >= MOD_VALUE) {
            ssrcNew = mSsrc;
            MediaLog.i(TAG, "resetSsrc, overflow, old:" + Utils.toSafeText(Long.toHexString(ssrcOld))
                    + ", new:" + Utils.toSafeText(Long.toHexString(ssrcNew)) + ", mSsrc:"
                    + Utils.toSafeText(Long.toHexString(mSsrc)));
        }

        mPacketizer.setSSRC(ssrcNew);
    }

    private void stopSampling() {
        MediaLog.i(TAG, "stopSampling");
        // Clearing this first makes the sampling loop condition fail on its next frame. It also
        // makes the processing task delete queued type-0 frames instead of encoding them.
        mIsSampling = false;

        if (mThread != null) {
            // A new latch is made per stop, and the wait is bounded to 300 ms; stopping continues
            // whether or not the sampling thread has finished.
            mStoppingLock = new CountDownLatch(1);
            // The interrupt ends the sampling loop through its Thread.interrupted() check even if
            // it is between frames.
            mThread.interrupt();
            mThread = null;
            try {
                mStoppingLock.await(300, TimeUnit.MILLISECONDS);
                MediaLog.i(TAG, "stopSampling, wait sampling end");
            } catch (InterruptedException e) {
                MediaLog.i(TAG, "stopSampling, wait sampling over timeout InterruptedException");
            }
        }

        if (mAudioRecord != null) {
            try {
                // AudioRecord.stop can throw IllegalStateException; it is caught so release and
                // the null assignment still happen. Once mAudioRecord is null, the sampling
                // thread's local null check ends that thread.
                mAudioRecord.stop();
            } catch (IllegalStateException e) {
                MediaLog.e(TAG, "stopSampling, AudioRecord.stop IllegalStateException");
            }
            mAudioRecord.release();
            mAudioRecord = null;
        }

        if (mHandlerThd != null) {
            // Quitting the DTMF thread is enough for sendDtmfPcmData to build a new one, since it
            // tests mHandlerThd for null.
            mHandlerThd.quit();
            mHandlerThd = null;
        }

        // Statistics restart from zero with an immediate log on the next sampling session.
        mLastStatisticsTimeMs = -1;
        mFrameCountFromAudiorecoder = 0;
        mFramecountToG711Encoder = 0;

        MediaLog.i(TAG, "stopSampling end");
    }

    protected void encodeWithMediaRecorder() throws IOException {
        MediaLog.i(TAG, "encodeWithMediaRecorder");
        // Both encode entry points run the same encoder, packetizer and sampling pipeline.
        encodeWithMediaCodec();
    }

    private void startG711Encoder() {
        MediaLog.i(TAG, "startG711Encoder");

        // Twice the minimum AudioRecord buffer for mono 16-bit PCM, the same size startSampling
        // uses for the recorder.
        final int bufferSize = AudioRecord.getMinBufferSize(
                mQuality.samplingRate, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT) * 2;

        // Must run before startPacketizer, because the G711InputStream is built around this
        // instance; each call replaces the previous encoder.
        mG711encoder = new G711Encoder(mCodecType);
        mG711encoder.configure(bufferSize, bufferSize);
        mG711encoder.start();
    }

    private void startPacketizer() {
        MediaLog.i(TAG, "startPacketizer");
        G711InputStream g711InputStream = new G711InputStream(mG711encoder);
        mPacketizer.setInputStream(g711InputStream);
        // Restores the base SSRC, so any step taken by resetSsrc in an earlier session is undone.
        mPacketizer.setSSRC(mSsrc);

        // Payload type is applied only when mPT is non-negative; otherwise the packetizer keeps
        // its own.
        if (mPT > -1) {
            MediaLog.i(TAG, "startPacketizer mPT = " + mPT);
            mPacketizer.setPayload(mPT);
        }
        mPacketizer.setEnhancedRtpPort(mEnhancedPortToReceiveLocalRtp);
        mPacketizer.start();
    }

    private boolean dispatchMessage(Message msg) {
        switch (msg.what) {
        case MSG_SEND_PCM_DATA:
            // The boxed Integer code put in msg.obj by sendDtmfPcmData.
            int code = (Integer) msg.obj;
            MediaLog.i(TAG, "MSG_SEND_PCM_DATA, code:"
                    + code);

            ShortBuffer[] inputBuffers = mG711encoder.getInputBuffers();
            short[] pcmData;
            int pcmLength;
            int currentPosition = 0;
            int index = 0;
            pcmLength = mDtmfPcmData.getDtmfLength();

            if (mPcmDiscardTime < SystemClock.elapsedRealtime()) {
                mPcmDiscardTime = SystemClock.elapsedRealtime()
                        + (1000 * (pcmLength / 2))
                                / mQuality.samplingRate;
            }
            else {
                mPcmDiscardTime += (1000 * (pcmLength / 2))
                        / mQuality.samplingRate;
            }

            // Codes 0 to 9 select digit tones, 10 star and 11 sharp. Any other value is logged and
            // sends the digit 0 tone.
            switch (code) {
            case 0:
                pcmData = mDtmfPcmData.getDtmf0();
                break;
            case 1:
                pcmData = mDtmfPcmData.getDtmf1();
                break;
            case 2:
                pcmData = mDtmfPcmData.getDtmf2();
                break;
            case 3:
                pcmData = mDtmfPcmData.getDtmf3();
                break;
            case 4:
                pcmData = mDtmfPcmData.getDtmf4();
                break;
            case 5:
                pcmData = mDtmfPcmData.getDtmf5();
                break;
            case 6:
                pcmData = mDtmfPcmData.getDtmf6();
                break;
            case 7:
                pcmData = mDtmfPcmData.getDtmf7();
                break;
            case 8:
                pcmData = mDtmfPcmData.getDtmf8();
                break;
            case 9:
                pcmData = mDtmfPcmData.getDtmf9();
                break;
            case 10:
                pcmData = mDtmfPcmData.getDtmfStar();
                break;
            case 11:
                pcmData = mDtmfPcmData.getDtmfSharp();
                break;
            default:
                pcmData = mDtmfPcmData.getDtmf0();
                MediaLog.i(TAG, "wrong code !");
                break;
            }

            // Snapshot taken under the lock; the path below depends on whether the processing
            // thread is running.
            Handler mG711DataHandlerTmp;
            synchronized (mG711DataHandlerLock) {
                mG711DataHandlerTmp = mG711DataHandler;
            }
            
            if (mG711DataHandlerTmp != null) {
                // Slices the tone into separate 160-sample copies of type 2, for example 1600
                // samples give 10 frames. Each copy reads a whole frame, so pcmLength is expected
                // to be a multiple of 160 within pcmData.
                mDTMFDataList.clear();
                while (currentPosition < pcmLength) {
                    index = 0;
                    short[] dataBuffer = new short[mFrameLength];
                    int loopMax = currentPosition + mFrameLength;
                    for (int i = currentPosition; i < loopMax;) {
                        dataBuffer[index++] = pcmData[i++];
                    }
                    currentPosition += mFrameLength;
                    // This timestamp is replaced when the sampling thread releases the frame as
                    // type 1.
                    long timeStampUs = System.nanoTime() / 1000;
                    // type 2: dtmf data
                    AudioDataInfo audioInfo = new AudioDataInfo(dataBuffer, timeStampUs, 2);
                    mDTMFDataList.add(audioInfo);
                }
                // One lock hold moves the whole tone, so its frames stay contiguous and in order
                // behind earlier entries. The oldest entry is evicted past 1000, as elsewhere.
                synchronized (mG711DataProcLock) {
                    // queue dtmf frames for the processing handler
                    while(!mDTMFDataList.isEmpty()) {
                        if (mG711DataList.size() > 1000) {
                            MediaLog.i(TAG, "G711dispatchMessage, ERR, too many data");
                            mG711DataList.remove(0);
                        }
                        
                        mG711DataList.add(mDTMFDataList.get(0));
                        mDTMFDataList.remove(0);
                    }
                }
                mDTMFDataList.clear();
            }
            else {
                // Without a processing thread, frames go straight into the encoder from this
                // thread. A negative index retries the same frame, so the loop ends only once
                // every frame has been queued.
                while (currentPosition < pcmLength) {

                    int bufferIndex = mG711encoder.dequeueInputBuffer(10000);
                    if (bufferIndex < 0) {
                        continue;
                    }

                    inputBuffers[bufferIndex].clear();
                    MediaLog.i(TAG, "start to put data");
                    inputBuffers[bufferIndex].put(pcmData, currentPosition,
                            mFrameLength);
                    MediaLog.i(TAG, "start to put data1");
                    currentPosition += mFrameLength;
                    mG711encoder.queueInputBuffer(bufferIndex, 0, mFrameLength,
                            System.nanoTime() / 1000, 0);
                    MediaLog.i(TAG, "start to put data2");
                }
            }
            break;
        default:
            break;
        }
        // Returning true marks the message as handled by this callback.
        return true;
    }

    public void sendDtmfPcmData(int code) {
        MediaLog.i(TAG, "sendDtmfPcmData");

        // sampling or not
        if (!mIsSampling) {
            MediaLog.i(TAG, "sendDtmfPcmData, not sampling");
            return;
        }

        // The DTMF thread is created on first use and again after each stopSampling. Its Callback
        // routes every message to dispatchMessage, so tones are sliced off the caller's thread and
        // processed in the order requested.
        if (mHandlerThd == null) {
            mHandlerThd = new HandlerThread("SendDtmfPcm");
            mHandlerThd.start();
            mHandler = new Handler(mHandlerThd.getLooper(), new Handler.Callback() {

                @Override
                public boolean handleMessage(Message msg) {
                    return dispatchMessage(msg);
                }
            });
        }

        mHandler.obtainMessage(MSG_SEND_PCM_DATA, code).sendToTarget();
        return;
    }

    //multi-threading
    private Runnable mG711DataProcTask = new Runnable() {
        @Override
        public void run() {

            final long NANOS_PER_MS = 1000000L;

            // While sampling, the first type-0 or type-1 entry is taken and type-2 entries are
            // skipped, so a tone advances only as the sampling thread releases it, one frame per
            // capture. While not sampling, type-0 entries are deleted and the first DTMF entry of
            // either type is taken, so a queued tone still drains. The entry leaves the queue
            // before encoding, so it is lost if the encoder steps below fail.
            AudioDataInfo G711DataTmp = null;
            synchronized(mG711DataProcLock) {
                for(int i = 0; i < mG711DataList.size();) {
                    if (!mIsSampling) {//none-sampling
                        // type 0: sampled data, dropped when not sampling
                        if (mG711DataList.get(i).getType() == 0) {
                            mG711DataList.remove(i);
                            continue;
                        }
                    }
                    else if (2 ==
                            (mG711DataList.get(i).getType())) {
                        i++;
                        continue;
                    }
                    G711DataTmp = mG711DataList.get(i);
                    mG711DataList.remove(i);
                    break;
                }
            }

            // An empty queue re-polls after 3 ms. This and every other exit below reschedule the
            // task, so it keeps running until the handler is released.
            if(G711DataTmp == null) {
                postHandlerProc(3);
                return;
            }

            // The listener sees each frame's PCM before encoding, including DTMF and zero frames,
            // with the sampling rate and a millisecond timestamp.
            ISessionPlaybackListener playbackListener = getPlaybackListener();
            if (playbackListener != null) {
                playbackListener.onGetUplinkPcm(true, G711DataTmp.getData(), getAudioQuality().getSamplingRate(),
                        System.nanoTime()/NANOS_PER_MS);
            }

            // Local snapshot, because stop can null mG711encoder from another thread. Each encoder
            // call below catches IllegalStateException, so a task racing with release logs and
            // re-polls.
            G711Encoder mG711encoderTmp = mG711encoder;
            if (mG711encoderTmp == null) {
                postHandlerProc(3);
                MediaLog.e(TAG, "mG711DataProcTask, mG711encoderTmp is null! ");
                return;
            }

            ShortBuffer[] inputBuffers = null;
            try {
            inputBuffers = mG711encoderTmp.getInputBuffers();
            } catch (IllegalStateException e) {
                MediaLog.e(TAG, "mG711DataProcTask, mG711encoderTmp.getInputBuffers err IllegalStateException");
            }
            if(inputBuffers == null) {
                postHandlerProc(3);
                return;
            }
            int bufferIndex = -1;
            // Up to three dequeue attempts, each passing a timeout of 10000, before the frame is
            // given up.
            int tryNum = 3;

            while((bufferIndex < 0) && (tryNum > 0)){
                tryNum--;
                try {
                    bufferIndex = mG711encoderTmp.dequeueInputBuffer(10000);
                } catch (IllegalStateException e) {
                        MediaLog.e(TAG, "mG711DataProcTask, ERR, mG711encoderTmp.dequeueInputBuffer err IllegalStateException");
                }
            }

            if(bufferIndex < 0) {
                postHandlerProc(3);
                MediaLog.i(TAG, "mG711DataProcTask, ERR, mG711encoderTmp.dequeueInputBuffer failed!!");
                return;
            }

            inputBuffers[bufferIndex].clear();
            // The whole frame is copied; its short count and its capture or release timestamp go
            // to the encoder.
            inputBuffers[bufferIndex].put(G711DataTmp.getShortData());
            try {
                mG711encoderTmp.queueInputBuffer(bufferIndex, 0,
                        G711DataTmp.getShortData().length, G711DataTmp.getNtpTimeUs(), 0);
            } catch (IllegalStateException e) {
                MediaLog.e(TAG, "mG711DataProcTask, ERR, mG711encoderTmp.queueInputBuffer err IllegalStateException");
            }

            // Counts frames reaching the encoder for the periodic log, wrapping back to 0 if the
            // increment overflows to a negative value.
            mFramecountToG711Encoder++;
            if(0L > mFramecountToG711Encoder) {
                mFramecountToG711Encoder = 0L;
                MediaLog.i(TAG, "mG711DataProcTask, ERR, overflow, set mFramecountToMediacodec = 0");
            }
            // Re-posted with no delay so a backlog drains as fast as the encoder accepts input.
            postHandlerProc(0);
        }
    };

    private void startHandlerProc(){
        // Any previous processing thread and its queued frames are discarded first.
        releaseHandlerProc();
        // The semaphore blocks this call until the new thread has published mG711DataHandler, so
        // startSampling, which follows in encodeWithMediaCodec, sees a non-null handler.
        final Semaphore lock = new Semaphore(0);
        final HandlerThread thread_g711DataProc = new HandlerThread("thread-G711RecProc") {
            protected void onLooperPrepared() {
                synchronized (mG711DataHandlerLock) {
                    MediaLog.i(TAG, "startHandlerProc, thread-G711RecProc prepared");
                    // onLooperPrepared runs on the new thread, so new Handler() binds to its
                    // looper. The first post starts the task's self-rescheduling cycle.
                    mG711DataHandler = new Handler();
                    lock.release();
                    mG711DataHandler.post(mG711DataProcTask);
                }
            };
        };
        thread_g711DataProc.start();
        lock.acquireUninterruptibly();
    }

    private void releaseHandlerProc() {
        synchronized(mG711DataHandlerLock) {
            if (mG711DataHandler != null) {
                MediaLog.i(TAG, "G711releaseHandlerProc");
                // Removing pending posts and quitting the looper stops the cycle. A task still
                // running finds a null handler in postHandlerProc and does not reschedule.
                mG711DataHandler.removeCallbacks(mG711DataProcTask);
                mG711DataHandler.getLooper().quit();
                mG711DataHandler = null;
            }
        }
        synchronized(mG711DataProcLock) {
            // Queued frames, including DTMF not yet sent, are dropped.
            mG711DataList.clear();
        }
    }

    /**
     * delay is in milliseconds. With no handler, nothing is scheduled and the task cycle ends.
     */
    private void postHandlerProc(int delay) {
        synchronized(mG711DataHandlerLock) {
            if (mG711DataHandler != null) {
                if(delay > 0) {
                    mG711DataHandler.postDelayed(mG711DataProcTask, delay);
                }
                else {
                    mG711DataHandler.post(mG711DataProcTask);
                }
            }
            else {
                MediaLog.i(TAG, "postHandlerProc, mG711DataHandler is null");
            }
        }
    }

    private void startSampling() {
        MediaLog.i(TAG, "startSampling");

        // A second call returns early. Each failure path below resets mIsSampling, so a later call
        // can try again.
        if (mIsSampling) {
            MediaLog.i(TAG, "startSampling, already sampling");
            return;
        }

        mIsSampling = true;

        final int bufferSize = AudioRecord.getMinBufferSize(
                mQuality.samplingRate,
                AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT) * 2;

        // The recorder source is derived from the audio mode and the configured source.
        int audioSource = getAudioSource(mAudioMode, mAudioSource);

        try {
            mAudioRecord = new AudioRecord(audioSource,
                    mQuality.samplingRate, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, bufferSize);
        } catch (IllegalArgumentException e) {
            MediaLog.e(TAG, "startSampling, AudioRecord() fail IllegalArgumentException");
            mIsSampling = false;
            return;
        }

        try {
            mAudioRecord.startRecording();
        } catch (IllegalStateException e) {
            MediaLog.e(TAG, "startSampling, startRecording fail, ERR IllegalStateException:"
                    + e.getMessage());
            // On a failed start, the recorder is released so no half-started AudioRecord stays in
            // mAudioRecord.
            mAudioRecord.release();
            mAudioRecord = null;
            mIsSampling = false;
            return;
        }

        String encoder = String.valueOf(mCodecType);
        int audioMode = mAudioMode;
        int audioSource1 = mAudioSource;
        String quality = String.valueOf(mQuality);
        MediaLog.i(TAG, "startSampling, " +
                "encoder:" + encoder + "," +
                "bufferSize:" + bufferSize + "," +
                "audioMode:" + audioMode + "," +
                "audioSource:" + audioSource1 + "," +
                "quality:" + quality);

        mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                MediaLog.i(TAG, "thread-G711Sampling start");

                // marker switch
                int readSizeTmp = mFrameLength;
                // Set at the start of every sampling session, including each restart after unmute.
                mPacketizer.setMarkerSwitch(true);

                // wait up to 1s for mG711DataHandler to be ready
                long stTime = SystemClock.elapsedRealtime();
                long etTime;
                Handler mG711DataHandlerTmp;
                do {
                    synchronized(mG711DataHandlerLock) {
                        mG711DataHandlerTmp = mG711DataHandler;
                    }
                    etTime = SystemClock.elapsedRealtime();
                } while(mG711DataHandlerTmp == null && Math.abs(etTime - stTime) < 1000);

                if(mG711DataHandlerTmp != null) {
                    // Runs until stopSampling clears mIsSampling or interrupts the thread.
                    while (mIsSampling && !Thread.interrupted()) {

                        int readStartIndex = 0;
                        // Each frame gets a new array because the array itself is queued and
                        // consumed later by the processing task.
                        short[] dataBuffer = new short[readSizeTmp];
                        while (readSizeTmp - readStartIndex > 0) {
                            // Prob: mAudioRecord might have been released!
                            AudioRecord recorderG711Tmp = mAudioRecord;
                            // Reading the field once into a local means stopSampling can null it
                            // without the read below seeing null; a null value means capture was
                            // stopped.
                            if (recorderG711Tmp == null) {
                                mIsSampling = false;
                                MediaLog.i(TAG, "G711StreamSampling thread end, mAudioRecord is null");
                                return;
                            }

                            // Partial reads accumulate at readStartIndex until all 160 samples are
                            // filled.
                            int len = recorderG711Tmp.read(dataBuffer,
                                    readStartIndex, readSizeTmp
                                            - readStartIndex);

                            // A negative return is an AudioRecord error code. The thread ends and
                            // clears mIsSampling, and only setMute or startSampling can start
                            // capture again.
                            if (len < 0) {
                                mIsSampling = false;
                                MediaLog.i(TAG, "G711Sampling thread end, AudioRecord read err Length:" + len);
                                return;
                            }
                            readStartIndex += len;
                        }
                        if (readStartIndex != readSizeTmp) {
                            MediaLog.i(TAG, "G711startSampling, ERR, AudioRecord read len:"
                                    + readStartIndex
                                    + ", but expected readSizeTmp:"
                                    + readSizeTmp);
                        }

                        if(mIsDiscardAudio) {
                            // Set Empty Data.
                            dataBuffer = mAudioMuteData;
                        }

                        mFrameCountFromAudiorecoder++;
                        if(0L > mFrameCountFromAudiorecoder) {
                            mFrameCountFromAudiorecoder = 0L;
                            MediaLog.i(TAG, "startSampling, overflow, set mFrameCountFromAudiorecoder = 0");
                        }

                        // Logs on the first frame after a start and then whenever CHECK_PERIOD
                        // seconds have passed.
                        if ((0L > mLastStatisticsTimeMs)
                                || (Math.abs(SystemClock.elapsedRealtime()
                                        - mLastStatisticsTimeMs)
                                        >= (CHECK_PERIOD * 1000))) {
                            mLastStatisticsTimeMs = SystemClock.elapsedRealtime();
                            MediaLog.i(TAG, "startSampling, current " +
                                    "mFrameCountFromAudiorecoder:"
                                            + mFrameCountFromAudiorecoder
                                            + ", " + "mFramecountToG711Encoder:"
                                            + mFramecountToG711Encoder
                                            + ", "
                                            + "mIsDiscardAudio:"
                                            + mIsDiscardAudio);
                        }

                        boolean isDiscardData = false;
                        // One timestamp serves either the new captured frame or the DTMF frame
                        // released in its place.
                        long timeStampUs = System.nanoTime() / 1000;
                        synchronized(mG711DataProcLock) {
                            for (int i = 0; i < mG711DataList.size(); i++) {
                                if (2 == (mG711DataList
                                        .get(i).getType())) {
                                    /*
                                     * if data from sampling and data needed to send
                                     * from dtmfpcmdata are both present, discard
                                     * the sampled frame and release one dtmf frame
                                     * (type 1) in its place;
                                     */
                                    isDiscardData = true;
                                    mG711DataList.get(i).setType(1);
                                    // The released DTMF frame takes the capture time of the frame
                                    // it replaces, keeping encoder timestamps in capture order.
                                    mG711DataList.get(i).setNtpTimeUs(
                                            timeStampUs);
                                    break;
                                }
                            }

                            if (!isDiscardData) {
                                // type 0: sampled data
                                AudioDataInfo audioInfo = new AudioDataInfo(dataBuffer,
                                        timeStampUs, 0);
                                // Evicts the oldest entry once size exceeds 1000, so a stalled
                                // encoder cannot grow the queue without bound.
                                if (mG711DataList.size() > 1000) {
                                    MediaLog.i(TAG, "G711Stream, ERR, mThread.run, too many data.");
                                    mG711DataList.remove(0);
                                }
                                mG711DataList.add(audioInfo);
                            }
                        }
                    }
                }
                else {
                    MediaLog.i(TAG, "G711Stream, should not be here. mG711DataHandler is null");
                }
            }
        }, "thread-G711Sampling");
        mThread.start();
        MediaLog.i(TAG, "startSampling end");
    }

    protected void encodeWithMediaCodec() throws IOException {
        MediaLog.i(TAG, "encodeWithMediaCodec");
        // The encoder must exist before the packetizer wraps it, and the processing handler must
        // exist before the sampling thread waits for it; mStreaming is set only after all four
        // have started.
        startG711Encoder();
        startPacketizer();
        startHandlerProc();
        startSampling();
        mStreaming = true;
    }

    public void stop() {
        MediaLog.i(TAG, "stop");
        // Capture stops first so no new frames arrive, then the processing thread goes, so no task
        // is started against the encoder before it is stopped and released.
        stopSampling();
        releaseHandlerProc();

        if (mG711encoder != null) {
            mG711encoder.stop();
            mG711encoder.release();
            mG711encoder = null;
        }

        super.stop();
        MediaLog.i(TAG, "stop end");
    }

    public String getSessionDescription() {
        // No session description string is produced for this stream.
        return null;
    }
}

/*
 * Captures microphone PCM with AudioRecord, encodes it to AMR-NB or AMR-WB with a MediaCodec
 * encoder, and feeds the encoder output to an AMRPacketizer for RTP sending. A sampling thread
 * reads fixed 20 ms frames and appends them to a queue shared under mAudioDataProcLock. A looper
 * thread runs mAudioDataProcTask, which takes one frame per run, applies sound processing and
 * amplitude metering, and queues it into the codec. DTMF tones are cut into PCM frames on a third
 * handler thread and queued as pending entries; the sampling thread releases one per recorded
 * frame, so tones replace microphone audio at real-time pace. encodeWithMediaCodec starts codec,
 * packetizer, processing thread and sampling thread in that order, and stop tears sampling and
 * processing down first.
 */
package lte.trunk.tapp.media.streaming.audio;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.SystemClock;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import lte.trunk.tapp.media.MediaConfigureDataManger;
import lte.trunk.tapp.media.enhance.sessionRecord.itf.ISessionPlaybackListener;
import lte.trunk.tapp.media.streaming.rtp.AMRPacketizer;
import lte.trunk.tapp.media.streaming.rtp.MediaCodecInputStream;
import lte.trunk.tapp.media.utils.AmplitudeUtils;
import lte.trunk.tapp.media.utils.DtmfPcmData16K;
import lte.trunk.tapp.media.utils.DtmfPcmData8K;
import lte.trunk.tapp.media.utils.IDTMFData;
import lte.trunk.tapp.media.utils.MediaLog;
import lte.trunk.tapp.media.utils.MutePcmData;
import lte.trunk.tapp.sdk.common.Utils;

/**
 * 
 *音频和包头流互相关联 AMRNB,AMRWB，3GPPAudio
 */
public class AMRStream extends AudioStream
{
    private static final String TAG = "AMRStream";
    
    private static final String SP_KPI_TAG = "SP_KPI";
    
    private AudioRecord mAudioRecord = null;
    
    private Thread mThread = null;
    
    /**
     * True between a successful startSampling and stopSampling; read by the sampling thread, the
     * processing task and sendDtmfPcmData to decide whether frames are produced and which queued
     * frames may be consumed.
     */
    private boolean mIsSampling = false;
    
    /**
     * Created fresh on each stopSampling; stopSampling waits on it for at most 300 ms.
     */
    private CountDownLatch mStoppingLock = null; // Lock, allowing stop() to be waited for the sampling thread closed
    
    private IDTMFData mDtmfPcmData = null; // PCM data of DTMF
    
    private HandlerThread mHandlerThd = null; // message handler
    
    private Handler mHandler = null;
    
    /**
     * Frames read from AudioRecord and frames queued into the codec; compared in the periodic log
     * and reset to 0 by stopSampling.
     */
    private long mFrameCountFromAudiorecoder = 0;
    
    private long mFramecountToMediacodec = 0; // the count of send frame to media codec
    
    private long mDequeueFiledStartTimeUs = 0; // the media start time when dequeue failed last time
    
    /**
     * -1 makes the sampling thread log statistics on its first frame after each start.
     */
    private long mLastStatisticsTimeMs = -1; // the time when last statistics
    
    /**
     * The only message what handled by dispatchMessage; msg.obj carries the DTMF code as an
     * Integer.
     */
    private static final int MSG_SEND_PCM_DATA = 0;
    
    /**
     * Each try blocks up to 10 ms in dequeueInputBuffer, so one frame can wait about 30 ms for a
     * buffer.
     */
    private static final int TYR_GET_INPUT_MAX_TIMES = 3; // try to get input buffer 3 times
    
    private static final int CHECK_PERIOD = 3; // second
    
    /**
     * Frame queue between producers (sampling thread, DTMF handler, fake mute frames) and
     * mAudioDataProcTask. Types: 0 recorded or mute PCM, 2 DTMF frame still pending, 1 DTMF frame
     * released by the sampling thread. Guarded by mAudioDataProcLock and capped near 1000 entries
     * by dropping the oldest.
     */
    private List<AudioDataInfo> mAudioDataList = new ArrayList<AudioDataInfo>();
    
    /**
     * Handler of the "thread-audioRecProc" looper that runs mAudioDataProcTask; null when that
     * thread is not running.
     */
    private Handler mAudioDataHandler = null;
    
    private final Object mAudioDataProcLock = new Object();
    
    /**
     * Held whenever mAudioDataHandler is read or written, so posting never races with
     * releaseHandlerProc setting it to null.
     */
    private final Object mAudioDataHandlerLock = new Object(); // the audioDataHandler lock
    
    /**
     * Passed to the packetizer as its minimum interval between sent packets.
     */
    private static final long AMR_SEND_MIN_INTERVAL_MS = 10;
    
    private int mOutputFormat = MediaRecorder.OutputFormat.AMR_NB; // current AMR encode format, 8KHz or 16KHz
    
    private int mAudioEncoder = MediaRecorder.AudioEncoder.AMR_NB; // changed according to mOutputFormat
    
    private String mAudioMIMEType = MediaFormat.MIMETYPE_AUDIO_AMR_NB; // changed according to mOutputFormat
    
    private List<AudioDataInfo> mDTMFDataList = new ArrayList<AudioDataInfo>(); // DTMF data queue
    
    /**
     * Bytes in one 20 ms frame of 16-bit mono PCM; 320 fits 8000 Hz and is kept when the
     * constructor gets an unusable rate.
     */
    private int mPcmSize = 320;
    
    /**
     * Supplies mute frames of mPcmSize bytes, used both for discarded audio and for the frames
     * queued before recording.
     */
    private MutePcmData mAudioMuteData = null;
    
    /**
     * Reloaded from configuration on every startSampling; when true, mute frames are queued ahead
     * of the first recorded one.
     */
    private boolean mSendFakeDataBeforeRecording = false;
    
    /**
     * Number of mute frames queued before recording, reloaded from configuration with default 1.
     */
    private int mMuteAudioMaxCount = 1;
    
    /**
     * Constructor.
     */
    public AMRStream(int audioEncoder, int samplingRate, int packMode)
    {
        MediaLog.i(TAG, "audioEncoder(1-nb, 2-wb):" + audioEncoder + ", samplingRate:" + samplingRate);
        
        // Rates of 50 or less would give a frame of zero or one sample, so the default mPcmSize
        // stays.
        if (50 >= samplingRate)
        {
            MediaLog.i(TAG, "illegal samplingRate:" + samplingRate);
        }
        else
        {
            // samplingRate / 50 samples make 20 ms, two bytes each: 8000 Hz gives 160 * 2 = 320
            // bytes, 16000 Hz gives 640.
            mPcmSize = samplingRate / 50 * 2;
        }
        
        // Only AMR_WB switches format, encoder, MIME type and DTMF table to the 16 kHz variants;
        // any other value stays on the AMR-NB defaults with 8 kHz DTMF data.
        if (MediaRecorder.AudioEncoder.AMR_WB == audioEncoder)
        {
            mOutputFormat = MediaRecorder.OutputFormat.AMR_WB;
            mAudioEncoder = MediaRecorder.AudioEncoder.AMR_WB;
            mAudioMIMEType = MediaFormat.MIMETYPE_AUDIO_AMR_WB;
            mDtmfPcmData = new DtmfPcmData16K();
        }
        else
        {
            mDtmfPcmData = new DtmfPcmData8K();
        }
        
        // The packetizer gets the raw audioEncoder and packMode values and the SSRC known at this
        // point; startPacketizer sets the SSRC again before sending.
        mPacketizer = new AMRPacketizer(audioEncoder, packMode);
        mPacketizer.setSSRC(mSsrc);
        
        setOutputFormat(mOutputFormat);
        setAudioEncoder(mAudioEncoder);
        
        // Built after mPcmSize is final so each mute frame matches the frame size used by the
        // sampling thread.
        mAudioMuteData = new MutePcmData(mPcmSize);
    }
    
    @Override
    public void start() throws IllegalStateException, IOException
    {
        MediaLog.i(TAG, "start 123, mStreaming:" + mStreaming + ", mAGCStatus:" + mAGCStatus + ", mNSStatus:"
                + mNSStatus + ", mEnhanceNSStatus:" + mEnhanceNSStatus);
        //由于音频是边buffer数据，应该优先打开声音处理
        if(!mStreaming){
            // Skipped entirely while already streaming, so a second start does not reopen sound
            // processing or reconfigure.
            startSoundProcessing();
            configure();
            super.start();
        }
    }
    
    /**
     * Stops the stream.
     */
    @Override
    public void stop()
    {
        MediaLog.i(TAG, "stop");

        // Sampling stops first so no new frames arrive, then the processing thread and queue go,
        // then sound processing, and only then the base teardown.
        stopSampling();
        releaseHandlerProc();
        stopSoundProcessing();
        super.stop();
        
        MediaLog.i(TAG, "stop end");
    }
    
    @Override
    public void configure() throws IllegalStateException, IOException
    {
        MediaLog.i(TAG, "configure");

        super.configure();
        // Set after super.configure, so this value is what remains once configure returns.
        mMode = 2;
    }
    
    /**
     * set mute
     * @param isMute
     */
    @Override
    public void setMute(boolean isMute)
    {
        MediaLog.i(TAG, "setMute, mute:" + mIsMute + " -> " + isMute + ", isStreaming:" + mStreaming);
        // A repeated value returns early, so unmuting twice does not create a second sampling
        // thread or a second SSRC change.
        if (isMute == mIsMute)
        {
            return;
        }
        mIsMute = isMute;
        
        // When not streaming only the flag is stored; the sampling state is left to the next start
        // or stop.
        if (!mStreaming)
        {
            return;
        }
        
        if (mIsMute)
        {
            // Muting tears down AudioRecord and the sampling thread; the processing thread and
            // codec keep running.
            stopSampling();
        }
        else
        {
            // resetSsrc runs with mIsMute already false, so it does change the SSRC before frames
            // flow again.
            resetSsrc();
            startSampling();
        }
    }
    
    /**
     * discard audio
     * @param isDiscard
     */
    @Override
    public void discardAudio(boolean isDiscard)
    {
        MediaLog.i(TAG, "discardAudio, isDiscard:" + isDiscard + ", mIsDiscardAudio:" + mIsDiscardAudio + ", isStreaming:" + mStreaming + ", isSampling:" + mIsSampling);
        if (isDiscard == mIsDiscardAudio)
        {
            return;
        }
        // Only the flag changes; the sampling thread reads it per frame and swaps the captured
        // bytes for mute data while it is set.
        mIsDiscardAudio = isDiscard;
    }
    
    /**
     * DTMF handler call back
     * @param msg [in] msg type
     * @return TRUE means handled, otherwise not
     */
    private boolean dispatchMessage(Message msg)
    {
        // Runs on the "SendDtmfPcm" handler thread. The chosen tone is cut into frames of mPcmSize
        // / 2 samples, each converted to little-endian bytes and queued as type 2 so the sampling
        // thread releases them one per recorded frame.
        if (msg.what == MSG_SEND_PCM_DATA)
        {
            int code = ((Integer)msg.obj).intValue();
            
            short[] pcmData = null;
            // 100000 microseconds, that is 100 ms, subtracted from each frame timestamp as in the
            // sampling thread.
            long samplingDelay = 100000; // delayed time from media get data to play
            int currentPosition = 0;
            int pcmLength = mDtmfPcmData.getDtmfLength();
            // Codes 0 to 9 select the digit tones, 10 star and 11 sharp; any other code falls back
            // to the tone for 0 and is logged.
            switch (code)
            {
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
            
            // Read under its lock and used as a local copy; a null handler means the processing
            // thread is not running and the tone is dropped.
            Handler mAudioDataHandlerTmp = null;
            synchronized (mAudioDataHandlerLock)
            {
                mAudioDataHandlerTmp = mAudioDataHandler;
            }
            if (null != mAudioDataHandlerTmp)
            {
                // insert DTMF pcm data
                long periodMs = (mPcmSize / 2) * 1000 / mQuality.samplingRate;
                
                mDTMFDataList.clear();
                
                // Each pass consumes mPcmSize / 2 samples; for example 8 kHz tone data of 1600
                // samples yields 10 frames of 160 samples.
                while (currentPosition < pcmLength)
                {
                    int index = 0;
                    int loop = 0;
                    byte[] dataBuffer = new byte[mPcmSize];
                    loop = mPcmSize/2 + currentPosition;
                    
                    // little-endian 16 bit samples
                    for (int i = currentPosition; i < loop; i++)
                    {
                        dataBuffer[index] = (byte)(pcmData[i] & 0xFF);
                        index++;
                        // High byte after the low byte, matching the little-endian 16-bit PCM that
                        // AudioRecord delivers.
                        dataBuffer[index] = (byte)(((pcmData[i] & 0xFF00) >> 8));
                        index++;
                    }
                    
                    currentPosition += mPcmSize/2;
                    
                    // Same formula as recorded frames: now in microseconds minus one frame period
                    // and the 100 ms delay, e.g. now - 20000 - 100000 at 8 kHz.
                    long timeStampUs = System.nanoTime() / 1000 - periodMs * 1000 - samplingDelay;

                    // type 2: pending DTMF frame
                    AudioDataInfo audioInfo = new AudioDataInfo(dataBuffer, timeStampUs, 2);

                    mDTMFDataList.add(audioInfo);
                }

                // All tone frames are moved into the shared queue in one locked block, so the
                // sampling thread never sees a partial tone.
                synchronized (mAudioDataProcLock)
                {
                    while (!mDTMFDataList.isEmpty())
                    {
                        // If the queue already holds more than 1000 entries the oldest is dropped
                        // before adding, so the size stays at most 1001.
                        if (mAudioDataList.size() > 1000) // queue over length
                        {

                            MediaLog.i(TAG, "dispatchMessage, ERR, too many data");
                            mAudioDataList.remove(0);
                        }
                        mAudioDataList.add(mDTMFDataList.get(0));
                        mDTMFDataList.remove(0);
                    }
                }

                mDTMFDataList.clear();
            }
            else
            {
                MediaLog.i(TAG, "dispatchMessage, should not be here");
            }
        }
        
        return true;
    }
    
    /**
     * send DTMF pcm data to decoder
     * @param code [in] DTMF value, 0~9, 10: STAR, 11: SHARP
     */
    @Override
    public void sendDtmfPcmData(int code)
    {
        MediaLog.i(TAG, "sendDtmfPcmData, code:" + code);
        
        // Tones are only queued while sampling, because pending frames are released only by the
        // sampling thread.
        if (!mIsSampling)
        {
            MediaLog.i(TAG, "sendDtmfPcmData, not sampling");
            return;
        }
        
        // The tone thread is created lazily on first use and quit by stopSampling, so each
        // sampling session starts its own.
        if (null == mHandlerThd)
        {
            mHandlerThd = new HandlerThread("SendDtmfPcm");
            mHandlerThd.start();
        
            mHandler = new Handler(mHandlerThd.getLooper(), new Handler.Callback()
            {
                @Override
                public boolean handleMessage(Message msg)
                {
                    return dispatchMessage(msg);
                }
            });
        }
        
        // Codes are queued in order on one looper, so tones pressed in a row are cut and enqueued
        // one after another.
        mHandler.obtainMessage(MSG_SEND_PCM_DATA, Integer.valueOf(code)).sendToTarget();
    }
    
    /**
     * make new ssrc and set to packetizer
     */
    private void resetSsrc()
    {
        if (null == mPacketizer)
        {
            MediaLog.i(TAG, "resetSsrc, mPacketizer null");
            return;
        }
        
        // While muted the SSRC stays as it was, matching what was announced in the local session
        // description.
        if (mIsMute) // keep the same with local sdp
        {
            MediaLog.i(TAG, "resetSsrc[OPT], do nothing, mIsDiscardAudio: " + mIsDiscardAudio
                    + ", mIsMute: " + mIsMute);
            return;
        }
        
        long ssrcNew = 0;
        long ssrcOld = mPacketizer.getSSRC();
        
        long ssrcOldLastByte = 0;
        long ssrcNewLastByte = 0;
        
        // Base value: the result keeps all bits of mSsrc above the low byte and moves its low byte
        // by at most three.
        long original = mSsrc; // the original SSRC
        
        // The modulo by 4 limits the step to the range -3 to 3, because Java's remainder takes the
        // sign of the dividend.
        int loopvalue = 4; // make new SSRC only use 2 bit
        ssrcOldLastByte = ssrcOld & 0xFF;
        ssrcNewLastByte = mSsrc & 0xFF;
        
        // normal modify
        if (ssrcNewLastByte > 128)
        {
            ssrcNew = (mSsrc & 0xFFFFFF00) | ssrcNewLastByte
                    - ((ssrcNewLastByte - ssrcOldLastByte + 1) % loopvalue);
        }
        else
        {
            // Low byte at most 128 steps up: new and old both 0x10 (16) give 16 + (0 + 1) % 4 =
            // 17.
            ssrcNew = (mSsrc & 0xFFFFFF00)
                    | (ssrcNewLastByte + (ssrcOldLastByte - ssrcNewLastByte + 1) % loopvalue);
        }
        
        MediaLog.i(TAG, "resetSsrc, old: 0x" + Utils.toSafeText(Long.toHexString(ssrcOld)) 
                + ", new: 0x" + Utils.toSafeText(Long.toHexString(ssrcNew)));
        
        // @note absolutely impossible
        if (Math.abs(ssrcNew - original) >= loopvalue) // overflow, can not use the old one
        {
            ssrcNew = original;
            
            MediaLog.i(TAG, "resetSsrc, overflow, "
                    + "old:" + Utils.toSafeText(Long.toHexString(ssrcOld)) 
                    + ", new:" + Utils.toSafeText(Long.toHexString(ssrcNew))
                    + ", mSsrc:" + Utils.toSafeText(Long.toHexString(mSsrc)));
        }

        mPacketizer.setSSRC(ssrcNew);
    }
    
    /**
     * Stops the sampling.
     */
    private void stopSampling()
    {
        MediaLog.i(TAG, "stopSampling, PCMCount:" + mFrameCountFromAudiorecoder + ", countToMediaCodec:" + mFramecountToMediacodec);
        // Cleared first so the sampling loop condition fails even before the interrupt is seen.
        mIsSampling = false;
        if (mThread != null)
        {
            mStoppingLock = new CountDownLatch(1);
            // The reference is dropped right after the interrupt, so a later startSampling creates
            // a new thread while this one ends.
            mThread.interrupt();
            mThread = null;
            try
            {
                // Waits at most 300 ms; AudioRecord is stopped after this wait, and the sampling
                // thread ends quietly if it then finds mAudioRecord null.
                mStoppingLock.await(300, TimeUnit.MILLISECONDS);
                MediaLog.i(TAG, "stopSampling, wait sampling end");
            }
            catch (InterruptedException e)
            {
                MediaLog.i(TAG, "stopSampling, wait sampling over timeout");
            }
        }
        
        if (mAudioRecord != null)
        {
            try
            {
                // stop may throw if recording never started; the error is logged and release still
                // runs.
                mAudioRecord.stop();
            }
            catch (IllegalStateException e)
            {
                MediaLog.e(TAG, "stopSampling, AudioRecord.stop IllegalStateException");
            }
            
            mAudioRecord.release();
            mAudioRecord = null;
        }
        
        if (null != mHandlerThd)
        {
            // Quits the DTMF tone thread; the next sendDtmfPcmData creates a new one.
            mHandlerThd.quit();
            mHandlerThd = null;
        }
        
        resetEnhanceNSProcessing();
        // Counters and the statistics timer are reset so the next session's logs start from zero.
        mLastStatisticsTimeMs = -1;
        mFrameCountFromAudiorecoder = 0;
        mFramecountToMediacodec = 0;
        mDequeueFiledStartTimeUs = 0;
        
        MediaLog.i(TAG, "stopSampling end");
    }
    
    private void startHandlerProc()
    {
        // Starts the processing looper thread and blocks until it has created mAudioDataHandler,
        // so the sampling thread started next can find it.
        final Semaphore lock = new Semaphore(0);
        new HandlerThread("thread-audioRecProc")
        {
            @Override
            protected void onLooperPrepared()
            {
                synchronized (mAudioDataHandlerLock)
                {
                    MediaLog.i(TAG, "startHandlerProc, thread-audioRecProc prepared");
                    // Created inside onLooperPrepared, so the Handler is bound to this new
                    // thread's looper, not the caller's.
                    mAudioDataHandler = new Handler();
                    lock.release();
                    // The first run of the task is posted here; every later run is posted by the
                    // task itself.
                    mAudioDataHandler.post(mAudioDataProcTask);
                }
            }
            
        }
                .start();
        lock.acquireUninterruptibly(); // make sure started
    }
    
    private void releaseHandlerProc()
    {
        synchronized (mAudioDataHandlerLock)
        {
            if (mAudioDataHandler != null)
            {
                MediaLog.i(TAG, "releaseHandlerProc");
                // Pending runs are removed before the looper quits, and the handler is nulled
                // under the same lock so postHandlerProc stops re-posting.
                mAudioDataHandler.removeCallbacks(mAudioDataProcTask);
                mAudioDataHandler.getLooper().quit();
                mAudioDataHandler = null;
            }
        }
        
        synchronized (mAudioDataProcLock)
        {
            // Frames still queued are dropped, so a later start does not encode stale audio.
            mAudioDataList.clear();
        }
    }
    
    /**
     * Schedules the next run of mAudioDataProcTask, immediately for 0 or after delayMs; nothing is
     * posted once the handler is gone, which ends the task loop.
     */
    private void postHandlerProc(int delayMs)
    {
        synchronized (mAudioDataHandlerLock)
        {
            if (mAudioDataHandler != null)
            {
                if (delayMs > 0)
                {
                    mAudioDataHandler.postDelayed(mAudioDataProcTask, delayMs);
                }
                else
                {
                    mAudioDataHandler.post(mAudioDataProcTask);
                }
            }
            else
            {
                MediaLog.i(TAG, "postHandlerProc, mAudioDataHandler is null");
            }
        }
    }
    
    /**
     * Encodes one queued frame per run on the processing thread, then re-posts itself, at once
     * after success or after 3 ms when the queue is empty or the codec gives no input buffer.
     */
    private Runnable mAudioDataProcTask = new Runnable()
    {
        
        @Override
        public void run()
        {
            long startTimeMs = SystemClock.elapsedRealtime();

            AudioDataInfo audioDataTmp = dequeueAudioData();
            // Empty queue or no frame allowed right now: poll again in 3 ms.
            if (audioDataTmp == null)
            {
                postHandlerProc(1 * 3);
                return;
            }
            
            int tmpLength = audioDataTmp.getData().length;
            int dataType = audioDataTmp.getType();
            
            // only recorded frames go through sound processing
            if (dataType == 0)
            {
                processAuidoData(audioDataTmp.getData(), tmpLength);
            }
            
            // Amplitude is measured on every frame, DTMF included, after any sound processing.
            if (mIsAmplitudeSwitchOn)
            {
                int amplitude = AmplitudeUtils.computeMaxAmplitude(audioDataTmp.getData(), tmpLength);
                setMaxAmplitude(amplitude);
            }
            
            ISessionPlaybackListener playbackListener = getPlaybackListener();
            if (null != playbackListener)
            {
                // The value passed as ntpTimeUs here is System.nanoTime divided by one million, a
                // millisecond count.
                long ntpTimeUs = System.nanoTime() / 1000000;
                playbackListener.onGetUplinkPcm(true, audioDataTmp.getData(), getAudioQuality().getSamplingRate(), ntpTimeUs);
            }
            
            long getDataTimeMs = SystemClock.elapsedRealtime();
            
            // The codec reference is read once, so all calls in this run use the same codec
            // object.
            MediaCodec mediaCodecTmp = mMediaCodec;
            ByteBuffer[] inputBuffers = getInputBuffers(mediaCodecTmp);
            // Failures from here on return after re-posting; the frame already taken from the
            // queue is not put back.
            if (inputBuffers == null)
            {
                postHandlerProc(1 * 3);
                return;
            }
            
            long getBufferTimeMs = SystemClock.elapsedRealtime();
            
            int bufferindex = getInputBufferIndex(mediaCodecTmp);
            if (bufferindex < 0)
            {
                postHandlerProc(1 * 3);
                MediaLog.i(TAG, "mAudioDataProcTask, ERR, mMediaCodec.dequeueInputBuffer failed!!");
                return;
            }
            
            long getIndexTimeMs = SystemClock.elapsedRealtime();
            
            // clear resets position and limit so the whole frame is written from index 0; its
            // length is passed as the size when queued.
            inputBuffers[bufferindex].clear();
            inputBuffers[bufferindex].put(audioDataTmp.getData());
            
            long procDataDoneTimeMs = SystemClock.elapsedRealtime();
            
            boolean isSuccess = queueInputBuffer(bufferindex, mediaCodecTmp, audioDataTmp);
            if (!isSuccess)
            {
                postHandlerProc(1 * 3);
                MediaLog.i(TAG, "mAudioDataProcTask, ERR, mMediaCodec.dequeueInputBuffer failed!!");
                return;
            }
            
            long queuedTimeMs = SystemClock.elapsedRealtime();
            
            mFramecountToMediacodec++;
            // The count is a long, so a wrap to negative is reset to 0 instead of being logged.
            if (0 > mFramecountToMediacodec)
            {
                mFramecountToMediacodec = 0;
                MediaLog.i(TAG, "mAudioDataProcTask, ERR, overflow, set mFramecountToMediacodec = 0");
            }
            
            MediaLog.ddExtra(SP_KPI_TAG, "[Media][AUDIO_ENCODER_IN], ntpTimeUs:" + audioDataTmp.getNtpTimeUs() + ", bufferIndex:" + bufferindex
                    + ", TimeCost(ms), getData:" + (getDataTimeMs - startTimeMs)
                    + ", getBuffer:" + (getBufferTimeMs - getDataTimeMs)
                    + ", getIndex:" + (getIndexTimeMs - getBufferTimeMs) 
                    + ", put & proc:" + (procDataDoneTimeMs - getIndexTimeMs)
                    + ", queueIndex:" + (queuedTimeMs - procDataDoneTimeMs));

            // Re-posted with no delay so a backlog drains as fast as the codec accepts input.
            postHandlerProc(0);
        }
    };
    
    /**
     * Returns the next consumable frame or null. While sampling, type 2 frames are skipped and
     * left for the sampling thread; when not sampling, type 0 frames are deleted and the first
     * DTMF frame of either type is returned.
     */
    private AudioDataInfo dequeueAudioData()
    {
        AudioDataInfo audioDataTmp = null;
        int loop = 0;
        synchronized (mAudioDataProcLock)
        {
            while (loop < mAudioDataList.size())
            {
                if (!mIsSampling)
                {
                    // not sampling: drop recorded frames, keep DTMF frames
                    if (mAudioDataList.get(loop).getType() == 0)
                    {
                        // Removing shifts the next element into index loop, so loop is not
                        // advanced.
                        mAudioDataList.remove(loop);
                        continue;
                    }
                    audioDataTmp = mAudioDataList.get(loop);
                    mAudioDataList.remove(loop);
                    break;
                }
                else
                {
                    // sampling: pending DTMF frames wait until the sampling thread releases them
                    if (2 == mAudioDataList.get(loop).getType())
                    {
                        // Pending DTMF frames stay in place; recorded frames behind them may still
                        // be taken.
                        loop++;
                        continue;
                    }
                    audioDataTmp = mAudioDataList.get(loop);
                    mAudioDataList.remove(loop);
                    break;
                }
            }
        }
        
        return audioDataTmp;
    }
    
    /**
     * Returns a codec input buffer index, or a negative value when the codec is null, throws, or
     * has no free buffer after three 10 ms tries.
     */
    private int getInputBufferIndex(MediaCodec mediaCodec)
    {
        if (null == mediaCodec)
        {
            MediaLog.e(TAG, "getInputBufferIndex, mediaCodec is null");
            return -1;
        }
        
        int bufferindex = -1;
        int tryNum = TYR_GET_INPUT_MAX_TIMES;
        while (bufferindex < 0 && tryNum > 0)
        {
            tryNum--;
            try
            {
                // An IllegalStateException still uses up one try, so at most three calls happen.
                bufferindex = mediaCodec.dequeueInputBuffer(10000);
            }
            catch (IllegalStateException e)
            {
                MediaLog.e(TAG, "getInputBufferIndex, ERR, mMediaCodec.dequeueInputBuffer err IllegalStateException");
            }
        }
        
        return bufferindex;
    }
    
    /**
     * Returns null when the codec is null or throws, which the task treats like a missing buffer.
     */
    private ByteBuffer[] getInputBuffers(MediaCodec mediaCodec)
    {
        if (null == mediaCodec)
        {
            MediaLog.e(TAG, "getInputBuffers, mediaCodec is null");
            return null;
        }
        
        ByteBuffer[] inputBuffers = null;

        try
        {
            inputBuffers = mediaCodec.getInputBuffers();
        }
        catch (IllegalStateException e)
        {
            MediaLog.e(TAG, "getInputBuffers, mMediaCodec.getInputBuffers err IllegalStateException");
        }

        return inputBuffers;
    }
    
    private boolean queueInputBuffer(int inputBufferIndex, MediaCodec mediaCodec, AudioDataInfo audioDataInfo)
    {
        if (null == mediaCodec)
        {
            return false;
        }
            
        try
        {
            // Size is the whole frame and the presentation time is the frame's queued timestamp,
            // in microseconds, with no flags.
            mediaCodec.queueInputBuffer(inputBufferIndex, 0, audioDataInfo.getData().length, audioDataInfo.getNtpTimeUs(), 0);
        }
        catch (IllegalStateException e)
        {
            MediaLog.e(TAG, "queueInputBuffer, ERR, mMediaCodec.queueInputBuffer err IllegalStateException");
            return false;
        }
        
        return true;
    }
    
    /**
     * Queues mute frames ahead of recording unless enhanced noise suppression is on. The
     * configuration value "T1375" equal to 0, which is also its default, enables it, and "T1377"
     * gives the frame count, default 1.
     */
    private void fakeAudioDataBeforeRecording()
    {
        if (mEnhanceNSStatus)
        {
            MediaLog.i(TAG, "fakeAudioDataBeforeRecording, enhance Ns Mode, do not send, mEnhanceNSStatus:" + mEnhanceNSStatus);
            return;
        }
        
        mSendFakeDataBeforeRecording = (0 == MediaConfigureDataManger.getInstance()
                .getInt("T1375", 0));
        mMuteAudioMaxCount = MediaConfigureDataManger.getInstance()
                .getInt("T1377", 1);
                
        int muteAudioMaxCount = mMuteAudioMaxCount;
        MediaLog.i(TAG, "fakeAudioDataBeforeRecording, [3GPP]"
                    + ", mSendFakeDataBeforeRecording:" + mSendFakeDataBeforeRecording
                    + ", fake muteAudioMaxCount:" + muteAudioMaxCount);
            
        if (mSendFakeDataBeforeRecording)
        {
            long samplingDelay = 100000; // delayed time from media get data to play
            long periodMs = (mPcmSize / 2L) * 1000L / mQuality.samplingRate;
        
            synchronized (mAudioDataProcLock)
            {
                // The queue is emptied first so the mute frames come before anything else encoded
                // in this session.
                mAudioDataList.clear();
            }
            
            while (muteAudioMaxCount > 0)
            {
                muteAudioMaxCount--;
                
                // Each mute frame is stamped when queued, so a burst of them carries closely
                // spaced timestamps.
                long timeStampUs = System.nanoTime() / 1000 - periodMs * 1000 - samplingDelay;
                synchronized (mAudioDataProcLock)
                {
                    // Type 0, so these frames are treated like recorded audio and run through
                    // sound processing.
                    AudioDataInfo audioInfo = new AudioDataInfo(mAudioMuteData.getRandomMuteData(null), timeStampUs, 0);
                    
                    if (mAudioDataList.size() > 1000) // queue size over length
                    {
                        MediaLog.i(TAG, "fakeAudioDataBeforeRecording, ERR, mThread.run, too many data.");
                        mAudioDataList.remove(0);
                    }
                    
                    mAudioDataList.add(audioInfo);
                }
                MediaLog.ddExtra(SP_KPI_TAG, "[Media][AUDIO_GET_PCM], ntpTimeUs:" + timeStampUs + ", add mute audio frame"
                            + ", mFrameCountFromAudiorecoder:" + mFrameCountFromAudiorecoder);
            }
        }
    }
    
    /**
     * Starts the sampling.
     */
    private void startSampling()
    {
        // A second call while sampling returns at once, so only one AudioRecord and one sampling
        // thread exist.
        if (mIsSampling)
        {
            MediaLog.i(TAG, "startSampling, already sampling");
            return;
        }
        
        // Set before the mute frames and the recorder so dequeueAudioData already treats queued
        // frames as a sampling session.
        mIsSampling = true;
        
        // send fake data before recording
        fakeAudioDataBeforeRecording();
       
        // Minimum buffer for mono 16-bit at the stream rate; the thread reads in frame-sized
        // chunks regardless.
        int bufferSize = AudioRecord.getMinBufferSize(mQuality.samplingRate,
                AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT);
        MediaLog.i(TAG, "startSampling, bufferSize:" + bufferSize);
        
        int audioSource = getAudioSource(mAudioMode, mAudioSource);
        try
        {
            mAudioRecord = new AudioRecord(audioSource,
                    mQuality.samplingRate,
                    AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT,
                    bufferSize);
        }
        catch (IllegalArgumentException e)
        {
            MediaLog.e(TAG, "startSampling, AudioRecord() fail IllegalArgumentException");
            // Every failure path clears mIsSampling, so a later startSampling can try again.
            mIsSampling = false;
            return;
        }
        
        try 
        {
            mAudioRecord.startRecording(); // start recording audio
        } 
        catch (IllegalStateException e) 
        {
            MediaLog.e(TAG, "startSampling, startRecording fail IllegalStateException");
            
            mAudioRecord.release();
            mAudioRecord = null;
            mIsSampling = false;
            
            return;
        }
        
        // Sampling thread: waits for the processing handler, then loops reading one frame,
        // replacing it with mute data or a pending DTMF frame when required, and queueing the
        // result until sampling stops or is interrupted.
        mThread = new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                int sampleRate = mQuality.samplingRate;
                long samplingDelay = 100000; // delayed time from media get data
                boolean gotFirstPcm = false;
                
                Handler mAudioDataHandlerTmp = null;
                
                MediaLog.i(TAG, "startSampling, mThread.run()");
                // Enables the packetizer's marker switch at the start of each sampling session.
                mPacketizer.setMarkerSwitch(true);
                long startTimeMs = SystemClock.elapsedRealtime();
                // Busy-waits up to 1000 ms for mAudioDataHandler; without it the thread logs and
                // exits without reading audio.
                do
                {
                    synchronized (mAudioDataHandlerLock)
                    {
                        mAudioDataHandlerTmp = mAudioDataHandler;
                    }
                    
                    long nowTimeMs = SystemClock.elapsedRealtime();
                    
                    if (mAudioDataHandlerTmp != null || Math.abs(nowTimeMs - startTimeMs) >= 1000)
                    {
                        break;
                    }
                }
                while (true);
                
                MediaLog.i(TAG, "startSampling, mThread.run(), get valid AudioDataHandler");
                if (null != mAudioDataHandlerTmp)
                {
                    while (mIsSampling && !Thread.interrupted())
                    {
                        // here trigger the reading audio data
                        // read mPcmSize bytes (20ms of pcm data) per time
                        int readLength = 0;
                        int offsetIdx = 0;
                        byte[] dataBuffer = new byte[mPcmSize];
                        AudioRecord recorderTmp = null;
                        // read may return fewer bytes than asked, so reads repeat until a full
                        // mPcmSize frame is filled; a negative result ends sampling.
                        while (mPcmSize - offsetIdx > 0)
                        {
                            // AudioRecord is read through a local copy, so stopSampling nulling
                            // the field ends this thread cleanly instead of reading a released
                            // recorder.
                            recorderTmp = mAudioRecord;
                            if (null == recorderTmp)
                            {
                                mIsSampling = false;
                                MediaLog.i(TAG, "AMRSampling thread end, mAudioRecord is null");
                                return;
                            }

                            readLength = recorderTmp.read(dataBuffer, offsetIdx, mPcmSize - offsetIdx);
                            if (readLength >= 0)
                            {
                                offsetIdx += readLength;
                            }
                            else
                            {
                                mIsSampling = false;
                                MediaLog.i(TAG, "AMRSampling thread end, AudioRecord read err Length:" + readLength);
                                return;
                            }
                        }
                        
                        if (offsetIdx != mPcmSize)
                        {
                            MediaLog.i(TAG, "startSampling, ERR, AudioRecord read len:" + offsetIdx + ", but expected mPcmSize:" + mPcmSize);
                        }

                        if (mIsDiscardAudio) // if discard audio, replace the pcm data with mute data
                        {
                            // The mute frame replaces the captured bytes but keeps the frame size
                            // and timestamp pacing.
                            dataBuffer = mAudioMuteData.getRandomMuteData(dataBuffer);
                        }
                        
                        mFrameCountFromAudiorecoder++;
                        
                        if (mFrameCountFromAudiorecoder < 0) // overflow
                        {
                            mFrameCountFromAudiorecoder = 0;
                            MediaLog.i(TAG, "startSampling, overflow, set mFrameCountFromAudiorecoder = 0");
                        }
                        
                        // Logs the counters at most every CHECK_PERIOD seconds; the first log
                        // after start also records the first-PCM KPI once.
                        if (0 > mLastStatisticsTimeMs
                                || Math.abs(SystemClock.elapsedRealtime() - mLastStatisticsTimeMs) >= CHECK_PERIOD * 1000)
                        {
                            mLastStatisticsTimeMs = SystemClock.elapsedRealtime();
                            MediaLog.i(TAG, "startSampling, current mFrameCountFromAudiorecoder:" + mFrameCountFromAudiorecoder
                                        + ", mFramecountToMediacodec:" + mFramecountToMediacodec
                                        + ", mIsDiscardAudio:" + mIsDiscardAudio);
                            
                            if (!gotFirstPcm)
                            {
                                gotFirstPcm = true;
                                MediaLog.dd(SP_KPI_TAG, "[Media][GET_FIRST_PCM], discard:" + mIsDiscardAudio);
                            }
                        }
                        
                        // One frame in ms: 320 bytes at 8000 Hz gives 160 * 1000 / 8000 = 20, so
                        // the timestamp is now - 20000 - 100000 microseconds.
                        long periodMs = (mPcmSize / 2L) * 1000L / sampleRate;
                        long timeStampUs = System.nanoTime() / 1000 - periodMs * 1000 - samplingDelay;
                        int queueSize = 0;

                        boolean isDiscardData = false;
                        synchronized (mAudioDataProcLock)
                        {
                            // a pending DTMF frame takes the place of the recorded frame
                            for (int loop = 0; loop < mAudioDataList.size(); loop++)
                            {
                                if (2 == mAudioDataList.get(loop).getType())
                                {
                                    isDiscardData = true;
                                    mAudioDataList.get(loop).setType(1);
                                    mAudioDataList.get(loop).setNtpTimeUs(timeStampUs); // need adjust time
                                    break;
                                }
                            }

                            if (!isDiscardData)
                            {
                                AudioDataInfo audioInfo = new AudioDataInfo(dataBuffer,
                                            timeStampUs,
                                            0);

                                // Oldest entry dropped once the queue holds more than 1000,
                                // bounding memory when encoding falls behind.
                                if (mAudioDataList.size() > 1000) // queue size over length
                                {
                                    MediaLog.i(TAG, "ERR, mThread.run, too many data.");
                                    mAudioDataList.remove(0);
                                }

                                mAudioDataList.add(audioInfo);
                            }
                            
                            queueSize = mAudioDataList.size();
                        }
                        
                        MediaLog.ddExtra(SP_KPI_TAG, "[Media][AUDIO_GET_PCM], ntpTimeUs:" + timeStampUs + ", queueSize:" + queueSize);
                    }
                }
                else
                {
                    MediaLog.i(TAG, "AMRSampling, should not be here. mAudioDataHandler is null");
                }
                MediaLog.i(TAG, "AMRSampling thread end");
            }
        }, "thread-AMRSampling");
        mThread.start();
        
        MediaLog.i(TAG, "startSampling end");
    }
    
    /** 获取sdp信息 */
    @Override
    public String getSessionDescription()
    {
        String mSessionDescription = null;
        // The constructor only ever sets mAudioEncoder to AMR_NB (1) or AMR_WB (2), giving payload
        // 114 AMR at 8000 Hz or payload 116 AMR-WB at 16000 Hz, both octet-aligned.
        if (mAudioEncoder == 1)
        {
            mSessionDescription = "m=audio " 
                    + String.valueOf(getDestinationPorts()[0])
                    + " RTP/AVP 114\r\n" 
                    + "a=rtpmap:114 AMR/8000\r\n" 
                    + "a=fmtp:114 octet-align=1;\r\n";
        }
        else if (mAudioEncoder == 2)
        {
            mSessionDescription = "m=audio " 
                    + String.valueOf(getDestinationPorts()[0])
                    + " RTP/AVP 116\r\n" 
                    + "a=rtpmap:116 AMR-WB/16000\r\n" 
                    + "a=fmtp:116 octet-align=1;\r\n";
        }
        
        return mSessionDescription;
    }
    
    /**
     * create MediaCodec
     */
    private void startMediaCodec()
    {
        MediaLog.i(TAG, "startMediaCodec");
        
        // Creation happens under mMediaCodecLock; on an exception the lock is released in finally
        // and the method returns before configuring.
        mMediaCodecLock.lock();
        try
        {
            mMediaCodec = MediaCodec.createEncoderByType(mAudioMIMEType); // create media codec
        }
        catch (IOException e)
        {
            MediaLog.e(TAG, "startMediaCodec, ERR, createEncoderByType err IOException");
            return;
        }
        catch (IllegalArgumentException e)
        {
            MediaLog.e(TAG, "startMediaCodec, ERR, createEncoderByType err IllegalArgumentException");
            return;
        }
        finally
        {
            mMediaCodecLock.unlock();
        }

        // The codec's maximum input size is twice AudioRecord's minimum buffer for the same rate.
        int bufferSize = AudioRecord.getMinBufferSize(mQuality.samplingRate, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT) * 2;

        MediaFormat format = new MediaFormat();
        format.setString(MediaFormat.KEY_MIME, mAudioMIMEType);
        format.setInteger(MediaFormat.KEY_BIT_RATE, mQuality.bitRate);
        format.setInteger(MediaFormat.KEY_CHANNEL_COUNT, 1);
        format.setInteger(MediaFormat.KEY_SAMPLE_RATE, mQuality.samplingRate);
        format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, bufferSize);

        // Locked again for configure and start; each early return unlocks explicitly, and the
        // final finally unlocks after start.
        mMediaCodecLock.lock();
        if (null == mMediaCodec)
        {
            MediaLog.e(TAG, "startMediaCodec, mMediaCodec is null");
            mMediaCodecLock.unlock();
            return;
        }
        
        try
        {
            mMediaCodec.configure(format, null, null,
                    MediaCodec.CONFIGURE_FLAG_ENCODE);
        }
        catch (IllegalArgumentException e)
        {
            MediaLog.e(TAG, "startMediaCodec, mMediaCodec.configure err, IllegalArgumentException");
            mMediaCodecLock.unlock();
            return;
        }
        catch (IllegalStateException e)
        {
            MediaLog.e(TAG, "startMediaCodec, mMediaCodec.configure err, IllegalStateException");
            mMediaCodecLock.unlock();
            return;
        }
        
        try
        {
            // A start failure is only logged; the codec stays assigned and later calls on it in
            // the task are caught as IllegalStateException.
            mMediaCodec.start();
        }
        catch (IllegalStateException e)
        {
            MediaLog.e(TAG, "startMediaCodec, mMediaCodec.start err IllegalStateException");
        }
        finally
        {
            mMediaCodecLock.unlock();
        }
    }
    
    /**
     * create Packetizer
     */
    private void startPacketizer()
    {
        MediaLog.i(TAG, "startPacketizer");
        
        // The packetizer reads encoded AMR from the codec's output through this stream, so it must
        // be started after startMediaCodec.
        MediaCodecInputStream inputStream = new MediaCodecInputStream(mMediaCodec);
        mPacketizer.setInputStream(inputStream);
        // Resets to mSsrc, so any SSRC chosen by resetSsrc earlier is replaced when streaming
        // starts.
        mPacketizer.setSSRC(mSsrc);
        // A payload type is only set when mPT is 0 or more; otherwise the packetizer keeps its
        // own.
        if (mPT > -1)
        {
            MediaLog.i(TAG, "startPacketizer mPT = " + mPT);
            mPacketizer.setPayload(mPT);
        }
        
        mPacketizer.setPacketSendMinInterval(AMR_SEND_MIN_INTERVAL_MS);
        mPacketizer.setEnhancedRtpPort(mEnhancedPortToReceiveLocalRtp);
        mPacketizer.start();
    }
    
    /**
     * Encoding the audio data.
     */
    @Override
    protected void encodeWithMediaCodec() throws IOException
    {
        MediaLog.i(TAG, "encodeWithMediaCodec");
        
        // start MediaCodec
        startMediaCodec();
        
        // start Packetizer
        startPacketizer();
        
        // start Mediacodec deal handle
        startHandlerProc();
        
        // start Pcm collect sampling thread
        startSampling();
        
        // Set last, so start and setMute see streaming only after every part has been started.
        mStreaming = true;
    }
    
}

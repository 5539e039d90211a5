/*
 * Collects recorder settings through setters or a Bundle, and start() then runs one of three paths
 * chosen by the record mode: sending H.264 video and one of several audio codecs as RTP over
 * sockets taken from MediaPorts, capturing to a local file with Android's MediaRecorder on the
 * shared camera, or handing the session to the body camera proxy through BCDataTransfer. Nearly
 * all instance state is guarded by the object's own monitor, while three static counters shared by
 * every instance sit behind a separate lock. Settings must be in place before start(), because
 * streams read them only when they are built; a few setters also push values into a live stream.
 * Adaptive-network and RAA callbacks feed resolution and bitrate changes back into the video
 * stream and out to the app's listener.
 */
package lte.trunk.tapp.media;

import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.Surface;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import lte.trunk.media.MediaRecorderEx;
import lte.trunk.tapp.media.Terminals.TerminalManager;
import lte.trunk.tapp.media.bodyCamera.BCDataTransfer;
import lte.trunk.tapp.media.camera.CameraFactory;
import lte.trunk.tapp.media.camera.ICameraBase;
import lte.trunk.tapp.media.camera.ICameraNative;
import lte.trunk.tapp.media.encryption.CryptoOperationLayer;
import lte.trunk.tapp.media.enhance.AudioEnhanceManager;
import lte.trunk.tapp.media.enhance.sessionRecord.itf.ISessionPlaybackListener;
import lte.trunk.tapp.media.newrecorder.algorithm.AdaptiveNetwork.IAdaptiveNetworkListener;
import lte.trunk.tapp.media.streaming.audio.AACStream;
import lte.trunk.tapp.media.streaming.audio.AMRStream;
import lte.trunk.tapp.media.streaming.audio.AudioQuality;
import lte.trunk.tapp.media.streaming.audio.AudioStream;
import lte.trunk.tapp.media.streaming.audio.G711Stream;
import lte.trunk.tapp.media.streaming.codec.G711Encoder;
import lte.trunk.tapp.media.streaming.rtcp.VideoRecordingParasOTA;
import lte.trunk.tapp.media.streaming.video.H264Stream;
import lte.trunk.tapp.media.streaming.video.VideoQuality;
import lte.trunk.tapp.media.streaming.video.VideoStream;
import lte.trunk.tapp.media.utils.CommonMethods;
import lte.trunk.tapp.media.utils.MediaLog;
import lte.trunk.tapp.media.utils.PlatformInfo;
import lte.trunk.tapp.media.utils.TerminalCapability;
import lte.trunk.tapp.sdk.bodycamera.ProxyBodyCamera;
import lte.trunk.tapp.sdk.common.Utils;
import lte.trunk.tapp.sdk.media.OnRecorderErrorListener;
import lte.trunk.tapp.sdk.media.OnRecorderInfoListener;
import lte.trunk.tapp.sdk.media.OnVideoParametersChangedListener;
import lte.trunk.tapp.sdk.media.SnapshotListener;
import lte.trunk.tapp.sdk.media.itf.IMediaListener;

public class RecorderImpl implements IRecorder
{
    /**
     * Log tag built in the constructor from the instance id and engine id; for example, rid 3 and
     * engine 7 give "RCD3_ME7".
     */
    private String tag;

    /**
     * Monitor for the three static counters below, kept apart from the instance monitor because
     * the counters are shared by every recorder instance.
     */
    private static final Object mStatisticLock = new Object();
    /**
     * Totals across all instances: start() bumps the start count, stop() bumps the stop count only
     * when leaving state 2, and release() bumps the release count only when leaving a non-zero
     * state. They are read only for start()'s log line.
     */
    private static long mStartCount = 0;
    private static long mStopCount = 0;
    private static long mReleaseCount = 0;

    /**
     * Lifecycle value returned by getState(): start() sets 2, stop() moves 2 to 1, and release()
     * resets any non-zero value to 0.
     */
    private int mCurrentState = 0;

    /**
     * Per-instance id taken from _id in the constructor; it is returned by id() and passed as the
     * recorder id to error and info listeners.
     */
    private int rid = -1;
    
    /**
     * Next id to hand out; each constructor takes the current value and then increments it, so
     * instances are numbered 0, 1, 2 in creation order.
     */
    private static int _id = 0;

    /**
     * Set by startRecord() once a known mode has been dispatched and cleared by stop(). Sampling
     * control, pause/resume, mute, discard, amplitude and the MediaRecorder callbacks all check
     * it.
     */
    private boolean mIsRecording = false;

    /**
     * Chooses the start path in startRecord(): 0 for RTP streaming, 1 for file, 2 for body camera.
     * Pause/resume accept only 1, mute/discard only 0, and stop() tears down the body camera only
     * for 2.
     */
    private int mRecordMode = 0;

    private boolean mIsRecordOnBackground = true;

    private boolean mIsRecordColorReversed = false;

    /**
     * Destination for the stream and body camera paths; while it is null, startVideoStream,
     * startAudioStream and startRecordBodyCamera log and return without sending.
     */
    private InetAddress mRemoteIp = null;

    /**
     * Supplies the local RTP sockets and RTCP ports; the stream and body camera paths cannot start
     * without it.
     */
    private MediaPorts mMediaPorts = null;

    private IMediaHandlerRecorderListener mSendReportListener = null;

    private ISessionPlaybackListener mPlaybackListener = null;

    /**
     * -1 means unset. The stream path accepts only 2 (built as H264Stream), and the file path
     * passes any value other than -1 to MediaRecorder.
     */
    private int mVideoEncoder = -1;
    
    /**
     * Remote video ports; startRecordStream starts video only when neither port is -1, and the
     * body camera path refuses to start when either is -1.
     */
    private int mRemoteVideoRtpPort = -1;
    
    private int mRemoteVideoRtcpPort = -1;

    /**
     * Width and height start at -1 and must be set before starting. When they are valid,
     * getCurVideoQuality() replaces a non-positive bitrate or frame rate in place.
     */
    private VideoQuality mVideoQuality = new VideoQuality(-1, -1, 25, -1);
    
    private long mVideoSsrc = -1;

    /**
     * Handed to a new video stream as its initial sampling state.
     */
    private boolean mVideoDefaultSamplingState = true;

    private Surface mSurface = null;

    /**
     * Rotation for the file path's MediaRecorder.setOrientationHint; setOrientationHint accepts
     * only 0, 90, 180 or 270.
     */
    private int mDegrees = 0;
    
    /**
     * Preview orientation given to the video stream at creation and again in
     * updateVideoRecordingParas; no method here changes it from 90.
     */
    private int mOrientation = 90;
    
    /**
     * Count of extra bytes before preview data, forwarded to the video stream when it is built.
     */
    private int mExtraBytesNumBeforePreviewData = 0;

    /**
     * Remote audio ports; startRecordStream starts audio only when neither port is -1 and the
     * recorder is not muted.
     */
    private int mRemoteAudioRtpPort = -1;
    
    private int mRemoteAudioRtcpPort = -1;

    private int mAudioMode = AudioManager.MODE_NORMAL;

    private boolean mNSStatus = false;
    
    private boolean mEnhanceNSStatus = false;
    
    /**
     * Noise-suppression policy passed to the audio stream; it defaults to 1 and can be changed
     * through setAudioNSPolicy.
     */
    private int mPolicy = 1;
    
    private boolean mAGCStatus = false;
    
    /**
     * Handed to the audio stream as its enhanced RTP record port; it stays -1 until
     * setEnhancedAudioRecordPort is called.
     */
    private int mEnhancedPortToReceiveLocalRtp = -1;

    /**
     * Picks the audio stream class in startAudioStream (1 and 2 build AMRStream variants, 3 AAC,
     * 11 G.711 A-law, 12 G.711 mu-law). start() also passes it to CryptoOperationLayer, and the
     * file path passes it to MediaRecorder only when positive.
     */
    private int mAudioEncoder = 1;
    
    /**
     * Negative values are kept but never passed on: both the file and stream paths skip
     * setAudioSource for them.
     */
    private int mAudioSource = MediaRecorder.AudioSource.MIC;

    /**
     * When true at start, the audio stream is not created at all; unmuting later while streaming
     * creates it in setMute.
     */
    private boolean mIsMute = false;
    
    private boolean mIsDiscardAudio = false;
    
    private boolean mIsAmplitudeSwitchOn = false;

    /**
     * Defaults of 8000 Hz and 12200 bit/s. The setters replace single fields and ignore negative
     * values, and a null object is rebuilt with AudioQuality's no-argument constructor.
     */
    private AudioQuality mAudioQuality = new AudioQuality(8000, 12200);
    
    private long mAudioSsrc = -1;

    /**
     * -1 leaves the audio stream's own payload type; startAudioStream applies only values above
     * -1.
     */
    private int mAudioPT = -1;
    
    /**
     * Pack mode given to both AMR stream variants and to CryptoOperationLayer.setAudioType at
     * start.
     */
    private int mAudioPackMode = 1;

    /**
     * RTX SSRC parsed from a decimal string by setVideoRtxSSRC and handed to the video stream at
     * creation.
     */
    private long mRtpRtxSsrc = -1;
    
    /**
     * History window for retransmission, passed to the video stream through setRtxHistoryTimeMs;
     * setTimeRtx maps -1 to 1000.
     */
    private int mTimeRtx = 1000000;
    
    /**
     * resendRtpPacket does nothing unless this is true; setVideoAvpfEnable sets it for any
     * non-zero value.
     */
    private boolean mAvpfEnable = false;
    
    /**
     * Live streams built only by the stream path. stop() stops them but keeps the references, and
     * release() drops them.
     */
    private VideoStream mVideoStream = null;

    private AudioStream mAudioStream = null;
    
    private boolean mWaterMarkSupport = false;

    /**
     * Used only by the file path. stop() resets it, and release() releases it and sets it to null.
     */
    private MediaRecorder mMediaRecorder = null;

    /**
     * Like the two limits below, -1 means the value is not passed to MediaRecorder.
     */
    private int mOutputFormat = -1;

    private int mMaxDurationMs = -1;

    private long mMaxFileSizeBytes = -1;

    /**
     * Full output path given to MediaRecorder.setOutputFile; only its last path segment, from
     * getFileName, is logged.
     */
    private String mFileName = null;

    private OnRecorderErrorListener mOnRecorderErrorListener = null;

    private OnRecorderInfoListener mOnRecorderInfoListener = null;
    
    private static final String SP_KPI_TAG="SP_KPI";

    private int mVideoPT = 102; // when call setVideoPT(), will be overrided

    private int mVideoRtxPT = 103; // when call setVideoPTRtx(), will be overrided

    /**
     * One-byte placeholder passed as the data argument of IMediaListener callbacks, which carry
     * only codes and the recorder id.
     */
    private byte[] mUselessData = new byte[1];

    /**
     * Engine id used in the tag and as the key for CryptoOperationLayer.setAudioType.
     */
    private int mEngineId = -1;
    
    private OnVideoParametersChangedListener mOnVideoParametersChangedListener = null;

    private String mResolutionMin = null;

    /**
     * Adaptive-network listener built on first use by initAdaptiveNetworkListener and then reused
     * by every later video stream of this recorder.
     */
    private IAdaptiveNetworkListener mAdaptiveNetworkListener = null;

    /**
     * Typed listeners keyed by type; the file path's callbacks use type 0 for errors and type 1
     * for info.
     */
    private ConcurrentHashMap<Integer, IMediaListener> mListenerMap = new ConcurrentHashMap<Integer, IMediaListener>();

	static {
        // Loads the native library when the class is initialized, so it is in place before any
        // instance is constructed.
        System.loadLibrary("newrecorder");
        
        /*load the audio enhance SO first*/
        AudioEnhanceManager.getInstance();
    }

    public RecorderImpl(int engineId)
    {
		// Copies the shared counter before incrementing it, so the first recorder gets 0, the next
		// 1, and so on.
		rid = _id;
        mEngineId = engineId;
        _id++;
		tag = "RCD" + rid + "_ME" + mEngineId;
        MediaLog.i(tag, "RecorderImpl()");
    }

    /**
     * Each counter accessor locks mStatisticLock, so updates from recorders on different threads
     * do not lose increments.
     */
    private void incrementReleaseCounter()
    {
        synchronized (mStatisticLock)
        {
            mReleaseCount++;
        }
    }

    private long getReleaseCounter()
    {
        synchronized (mStatisticLock)
        {
            return mReleaseCount;
        }
    }

    private void incrementStartCount()
    {
        synchronized (mStatisticLock)
        {
            mStartCount++;
        }
    }

    private long getStartCount()
    {
        synchronized (mStatisticLock)
        {
            return mStartCount;
        }
    }

    private void incrementStopCounter()
    {
        synchronized (mStatisticLock)
        {
            mStopCount++;
        }
    }

    private long getStopCounter()
    {
        synchronized (mStatisticLock)
        {
            return mStopCount;
        }
    }
    
    /**
     * Normalizes the shared VideoQuality in place and returns that same object rather than a copy.
     * If width or height is not positive it returns the object unchanged, leaving the decision to
     * the caller's own size check.
     */
    private VideoQuality getCurVideoQuality()
    {
        synchronized (this)
        {
            if(mVideoQuality.resX <= 0 || mVideoQuality.resY <= 0)
            {
                MediaLog.e(tag, "getCurVideoQuality() , WARNING, illegal XY, mVideoQuality:"+mVideoQuality);
                return mVideoQuality;
            }
    
            // A non-positive bitrate is filled from the OTA table for the current size;
            // maxCodeRate is multiplied by 1000, so 512 becomes 512000. The value is also
            // published to TerminalManager.
            if(mVideoQuality.bitrate <= 0)
            {
                VideoRecordingParasOTA videoOtaParas = getVideoEncodeingBitrateAdjustParas();
    
                MediaLog.i(tag, "getCurVideoQuality() , init bitrate, mVideoQuality:"+mVideoQuality +
                    ", OTA maxCodeRate:"+videoOtaParas.maxCodeRate*1000);
                mVideoQuality.bitrate = videoOtaParas.maxCodeRate*1000;
    
                TerminalManager.getCommonTerminals().setVideoEncodingBitRate(mVideoQuality.bitrate);
            }
    
            // A non-positive frame rate falls back to 25.
            if(mVideoQuality.framerate <= 0)
            {
                MediaLog.e(tag, "getCurVideoQuality() , ERR, illegal framerate, mVideoQuality:"+mVideoQuality);
                mVideoQuality.framerate = 25;
            }
        }
        return mVideoQuality;        
    }

    @Override
    public int id()
    {
        return rid;
    }

    /**
     * Takes the instance monitor, which is re-entrant, so synchronized methods here can call it
     * freely.
     */
    private boolean isRecording()
    {
        synchronized (this)
        {
            return mIsRecording;
        }
    }

    /**
     * Stored and handed to each stream when it is built; stop() clears it from live streams but
     * not from this field.
     */
    @Override
    public synchronized void setSendReportListener(IMediaHandlerRecorderListener listener)
    {
        mSendReportListener = listener;
    }

    /**
    * Set PlaybackListener .
    * <p>
    *
    * @param listener ISessionPlaybackListener
    *
    */
    @Override
    public void setPlaybackListener(ISessionPlaybackListener listener)
    {
        // Stores the listener and forwards it to a running audio stream; an audio stream built
        // later receives it through getPlaybackListener.
        synchronized (this)
        {
            MediaLog.i(tag, "setPlaybackListener, listener "+((null == listener) ? "null" : "not null"));

            synchronized (this)
            {
                mPlaybackListener = listener;
            }

            if(null != mAudioStream)
            {
                mAudioStream.setPlaybackListener(listener);
            }
        }
    }

    /**
    * Get PlaybackListener.
    * <p>
    *
    * @return ISessionPlaybackListener
    *
    */
    public ISessionPlaybackListener getPlaybackListener()
    {
        synchronized (this)
        {
            return mPlaybackListener;
        }
    }

    /**
     * Read once by startRecord(), so changing it after start does not switch paths. Mode-gated
     * calls such as pause or setMute do see the new value.
     */
    @Override
    public synchronized void setRecordMode(int recordMode)
    {
        MediaLog.i(tag, "setRecordMode: " + recordMode);
        mRecordMode = recordMode;
    }

    @Override
    public synchronized int getRecordMode()
    {
        return mRecordMode;
    }

    /**
     * Stored only; the stream and body camera paths check it for null when they start.
     */
    @Override
    @Deprecated
    public synchronized void setRemoteIp(InetAddress remoteIp)
    {
        mRemoteIp = remoteIp;
    }

    /**
     * Stored only; it is used when the next video stream or file recording starts.
     */
    @Override
    public synchronized void setPreviewSurface(Surface surface)
    {
        mSurface = surface;
    }

    /**
     * Unlike setPreviewSurface, this also swaps the surface on a running video stream.
     */
    @Override
    public synchronized void resetPreviewSurface(Surface surface)
    {
        MediaLog.i(tag, "resetPreviewSurface");

        mSurface = surface;

        if(null != mVideoStream)
        {
            MediaLog.i(tag, "resetPreviewSurface, reset videostream surface");
            mVideoStream.setSurfaceView(surface);
        }
    }

    @Override
    public synchronized void setVideoDefaultSamplingState(boolean isOn)
    {
        MediaLog.i(tag, "setVideoDefaultSamplingState, " + isOn);

        mVideoDefaultSamplingState = isOn;
    }

    /**
     * Returns false when not recording or when there is no video stream; otherwise it returns the
     * stream's own result.
     */
    @Override
    public synchronized boolean recordOnBackground()
    {
        MediaLog.i(tag, "recordOnBackground");

        if(false == isRecording())
        {
            MediaLog.i(tag, "recordOnBackground, not recording");
            return false;
        }

        if(null == mVideoStream)
        {
            MediaLog.i(tag, "recordOnBackground, mVideoStream null");
            return false;
        }

        return mVideoStream.recordOnBackground();
    }

    @Override
    public synchronized boolean recordInFront()
    {
        MediaLog.i(tag, "recordInFront");

        if(false == isRecording())
        {
            MediaLog.i(tag, "recordInFront, not recording");
            return false;
        }

        if(null == mVideoStream)
        {
            MediaLog.i(tag, "recordInFront, mVideoStream null");
            return false;
        }

        return mVideoStream.recordInFront();
    }

    /**
     * Checks only that a video stream exists, not isRecording(), and then asks the stream;
     * setVideoRAAEnable uses it to decide whether to renegotiate.
     */
    private synchronized boolean isRecordingForUser()
    {
        if(null == mVideoStream)
        {
            MediaLog.i(tag, "isRecordingForUser, mVideoStream null");
            return false;
        }

        return mVideoStream.isRecordingForUser();
    }
    
    /**
     * Passes isCalledByUser through to the stream; setVideoRAAEnable passes false when it pauses
     * sampling for an adjustment.
     */
    @Override
    public synchronized boolean stopSamplingVideo(boolean isCalledByUser)
    {
        MediaLog.i(tag, "stopSamplingVideo");

        boolean result = true;

        if(false == isRecording())
        {
            MediaLog.i(tag, "stopSamplingVideo, not recording");
            return false;
        }
        
        if(null == mVideoStream)
        {
            MediaLog.i(tag, "stopSamplingVideo, mVideoStream null");
            return false;
        }
        
        result = mVideoStream.stopSampling(isCalledByUser);
        
        return result;
    }

    /**
     * Restarts sampling on the running stream; setVideoRAAResult calls it when an adjustment
     * failed.
     */
    @Override
    public synchronized boolean restartSamplingVideo()
    {
        MediaLog.i(tag, "restartSamplingVideo");
        
        boolean result = true;

        /*Should make sure recording first*/
        if(false == isRecording())
        {
            MediaLog.i(tag, "restartSamplingVideo, not recording");
            return false;
        }
        
        if(null == mVideoStream)
        {
            MediaLog.i(tag, "restartSamplingVideo, mVideoStream null");
            return false;
        }

        result = mVideoStream.startSampling();

        return result;
    }

    @Override
    public synchronized void setOrientationHint(int degrees)
    {
        // Accepts only multiples of 90 in 0..270. For example, 450 fails the upper bound and -90
        // fails the lower one; a rejected value keeps the previous angle.
        if (degrees % 90 == 0 && degrees <= 270 && degrees >= 0)
        {
            mDegrees = degrees;
			MediaLog.i(tag, "setOrientationHint, " + mDegrees);
        }
        else
        {
            MediaLog.e(tag, "setOrientationHint, ERR, Unsupported angle:" + degrees);
        }
    }
    
    @Override
    public synchronized void setBackgroundRecord(boolean isRecordOnBackground)
    {
        mIsRecordOnBackground = isRecordOnBackground;
    }    

    @Override
    public synchronized void setRecordColorReversed(boolean isReversed)
    {
        mIsRecordColorReversed = isReversed;
    }
    
    @Override
    public synchronized void setVideoEncoder(int encoder)
    {
        mVideoEncoder = encoder;
    }

    /**
     * Rejects a zero or negative dimension before changing anything, then publishes the new size
     * to the common TerminalManager.
     */
    @Override
    public synchronized void setVideoSize(int width, int height)
    {
		MediaLog.i(tag, "setVideoSize, width=" + width + ", height=" + height);

        if (width <= 0 || height <= 0)
        {
            MediaLog.e(tag, "setVideoSize, ERR, para is illegal!");
            return;
        }

        mVideoQuality.resX = width;
        mVideoQuality.resY = height;

        TerminalManager.getCommonTerminals().setRecorderVideoSize(mVideoQuality.resX, mVideoQuality.resY);
    }
    
    @Override
    public synchronized long getVideoSsrc()
    {
        return mVideoSsrc;
    }
    
    @Override
    public synchronized void setVideoSsrc(long ssrc)
    {
        MediaLog.i(tag, "setVideoSsrc, "+Utils.toSafeText(""+ssrc));

        mVideoSsrc = ssrc;

        if (null != mVideoStream)
        {
            mVideoStream.setSsrc(ssrc);
        }
    }

    /**
     * The audio SSRC is always reported as -1; the video SSRC comes from the live stream, not from
     * mVideoSsrc, and is -1 when there is no stream.
     */
    @Override
    public synchronized long getCurSsrc(boolean isAudio)
    {
        if(isAudio)
        {
            return -1;
        }
        else
        {
            if(null == mVideoStream)
            {
                return -1;
            }

            return mVideoStream.getCurSsrc();
        }
    }

    @Override
    public synchronized void setVideoRotate(boolean isRotate)
    {
        MediaLog.i(tag, "setVideoRotate, " + isRotate);
    }

    /**
     * Not stored here; the direction goes straight to the common TerminalManager.
     */
    @Override
    public synchronized void setVideoRecordDirection(int direction)
    {
        MediaLog.i(tag, "setVideoRecordDirection, VideoRecordDirection: " + direction);

        TerminalManager.getCommonTerminals().setRecordingDirection(direction);
    }
    
    @Override
    public synchronized void setVideoFrameRate(int rate)
    {
        mVideoQuality.framerate = rate;
    }

    @Override
    public synchronized void setVideoEncodingBitRate(int bitRate)
    {
        // Zero is accepted and stored, so getCurVideoQuality() later replaces it with the OTA
        // default; only negative values are refused.
        if (bitRate < 0)
        {
            MediaLog.e(tag, "setVideoEncodingBitRate, ERR, unSupported bitRate:" + bitRate);
            return;
        }

        mVideoQuality.bitrate = bitRate;

        TerminalManager.getCommonTerminals().setVideoEncodingBitRate(bitRate);
    }

    /**
     * Copies the size under the lock and builds a new VideoRecordingParasOTA outside it, so every
     * call returns a fresh object for the size at that moment.
     */
    @Override
    public VideoRecordingParasOTA getVideoEncodeingBitrateAdjustParas()
    {
        int resX = 0;
        int resY = 0;
        synchronized (this)
        {
            resX = mVideoQuality.resX;
            resY = mVideoQuality.resY;
        }

        VideoRecordingParasOTA parasOTA = new VideoRecordingParasOTA(resX, resY);
        MediaLog.i(tag, "getVideoEncodeingBitrateAdjustParas: "+parasOTA);
        return parasOTA;
    }

    @Override
    public synchronized void adjustVideoEncodingBitRate(int oldBitrateInKps, int newBitrateInKps)
    {
        if(null == mVideoStream)
        {
            MediaLog.e(tag, "adjustVideoEncodingBitRate, mVideoStream NULL");
            return;
        }

        mVideoStream.adjustVideoEncodingBitRate(oldBitrateInKps, newBitrateInKps);
    }

    @Override
    public synchronized void setCurFractionLost(int lost)
    {
        if(null != mVideoStream)
        {
            mVideoStream.setCurFractionLost(lost);
        }
    }
    
    /**
     * Retransmits a packet by sequence number on the audio or video stream. It does so only when
     * AVPF was enabled, and logs and returns when the chosen stream is missing.
     */
    @Override
    public synchronized void resendRtpPacket(int seqNum, boolean audio) throws InterruptedException
    {
        // when avpf not eable return
        if (!mAvpfEnable)
        {
            MediaLog.e(tag, "reSendRtpPacket, mAvpfEnable:" + mAvpfEnable);
            return;
        }

        // audio
        if (audio)
        {
            AudioStream audioTemp = mAudioStream;
            if (null == audioTemp)
            {
                MediaLog.e(tag, "reSendRtpPacket, mAudioStream NULL");
                return;
            }

            MediaLog.i(tag, "reSendRtpPacket, audio seq = " + seqNum);
            audioTemp.reSendRtpPacket(seqNum);
        }
        else
        {
            VideoStream videoTemp = mVideoStream;
            if (null == videoTemp)
            {
                MediaLog.e(tag, "reSendRtpPacket, mVideoStream NULL");
                return;
            }

            MediaLog.i(tag, "reSendRtpPacket, video seq = " + seqNum);
            videoTemp.reSendRtpPacket(seqNum);
        }
    }
    
    @Override
    @Deprecated
    public synchronized void setVideoRemotePorts(int rtpPort, int rtcpPort)
    {
        // The RTCP value is stored for start checks and logs. A running video stream gets the new
        // RTP port paired with the local RTCP port from mMediaPorts, the same pairing used at
        // creation.
        mRemoteVideoRtpPort = rtpPort;
        mRemoteVideoRtcpPort = rtcpPort;

		if (mVideoStream != null && mMediaPorts != null)
        {
            mVideoStream.setDestinationPorts(mRemoteVideoRtpPort, mMediaPorts.getVideoRtcpPort());
			
        }
    }

    @Override
    public synchronized void setAudioSource(int source)
    {
        mAudioSource = source;
    }

    @Override
    public synchronized void setAudioEncoder(int encoder)
    {
        mAudioEncoder = encoder;
    }

    /**
     * Rebuilds AudioQuality if it is null before validating, so a later start always finds an
     * object; a negative rate is ignored.
     */
    @Override
    public synchronized void setAudioSamplingRate(int rate)
    {
        if(null == mAudioQuality)
        {
            mAudioQuality = new AudioQuality();
        }

        if (rate < 0)
        {
            MediaLog.i(tag, "setAudioSamplingRate, rate is invalid!");
            return;
        }

        mAudioQuality.samplingRate = rate;
    }

    @Override
    public synchronized void setAudioEncodingBitRate(int bitRate)
    {
        if(null == mAudioQuality)
        {
            mAudioQuality = new AudioQuality();
        }

        if (bitRate < 0)
        {
            MediaLog.i(tag, "setAudioEncodingBitRate, bitRate is invalid!");
            return;
        }

        mAudioQuality.bitRate = bitRate;
    }

    @Override
    public synchronized long getAudioSsrc()
    {
        return mAudioSsrc;
    }
    
    @Override
    public synchronized void setAudioSsrc(long ssrc)
    {
        MediaLog.i(tag, "setAudioSsrc, "+Utils.toSafeText(""+ssrc));

        mAudioSsrc = ssrc;

        if (null != mAudioStream)
        {
            mAudioStream.setSsrc(ssrc);
        }
    }

	@Override
    @Deprecated
    public synchronized void setAudioRemotePorts(int rtpPort, int rtcpPort)
    {
        // As with video, a running audio stream gets the new RTP port paired with the RTCP port
        // from mMediaPorts.
        mRemoteAudioRtpPort = rtpPort;
        mRemoteAudioRtcpPort = rtcpPort;

		if (mAudioStream != null && mMediaPorts != null)
        {
            mAudioStream.setDestinationPorts(mRemoteAudioRtpPort, mMediaPorts.getAudioRtcpPort());
        }
    }

    @Override
    public synchronized void setMediaPorts(MediaPorts mediaPorts)
    {
        mMediaPorts = mediaPorts;
    }
    
    @Override
    public synchronized void setVideoPT(int videoPT)
    {
        MediaLog.i(tag, "setVideoPT, videoPT:" + videoPT);
        mVideoPT = videoPT;
    }

    @Override
    public synchronized void setExtraBytesNumBeforePreviewData(int bytesNum)
    {
        mExtraBytesNumBeforePreviewData = bytesNum;
    }

    @Override
    public void setVideoNormalSSRC(String ssrcNormal)
    {
        return;
    }

    /**
     * Parses the text as a decimal long; text that is not numeric throws NumberFormatException to
     * the caller. setParameters filters out empty strings before calling.
     */
    @Override
    public void setVideoRtxSSRC(String ssrcRtx)
    {
        if (ssrcRtx != null)
        {
            mRtpRtxSsrc = Long.parseLong(ssrcRtx);
            MediaLog.i(tag, "mRtpRtxSsrc = "+Utils.toSafeText(""+mRtpRtxSsrc));
        }
        else
        {
            MediaLog.e(tag, "mRtpRtxSsrc is null");
        }
    }
    
    @Override
    public void setTimeRtx(int timeRtx)
    {
        // -1 becomes 1000 and any other value is kept, so 500 stays 500.
        mTimeRtx = (timeRtx == -1) ? 1000 : timeRtx;
    }
    
    @Override
    public void setVideoPTRtx(int PayLoadType)
    {
        MediaLog.i(tag, "setVideoPTRtx, PayLoadType:" + PayLoadType);
        mVideoRtxPT = PayLoadType;
    }
    
    @Override
    public void setVideoAvpfEnable(int avpfEnable)
    {
        MediaLog.i(tag, "setVideoAvpfEnable, avpfEnable:" + avpfEnable);
        // Only 0 disables; 1, 2 or any other value enables.
        mAvpfEnable = (0 == avpfEnable) ? false : true;
    }
    
    @Override
    public void setVideoRAAEnable(boolean RAAEnable)
    {
        // Not a synchronized method: the check and the later calls each take the lock on their
        // own. The adjustment then completes when the app reports back through setVideoRAAResult.
        boolean isRecordingForUser = isRecordingForUser();
        MediaLog.i(tag, "setVideoRAAEnable, in, RAAEnable:"+RAAEnable+", isRecordingForUser:"+isRecordingForUser);
        
        // While user recording is active, sampling is paused without user attribution and the app
        // is asked to reset its preview. Otherwise the stream is only told to hold its packets
        // through requestAdjust(true).
        if(RAAEnable && isRecordingForUser)
        {
            // Milliseconds from System.nanoTime, a monotonic clock, so the value only means
            // something when compared with the END stamp logged in onAdjust.
            long mAdaptiveResAdjBeginTime = System.nanoTime()/1000000;
            MediaLog.dd(SP_KPI_TAG, "[Media][ADJUST_RESOLUTION_BEGIN]: "+mAdaptiveResAdjBeginTime+"ms");
            /* block send video rtp packets */
            stopSamplingVideo(false);
            requestChangeRecParas(); 
        }
        else
        {
          /* block send video rtp packets */
          synchronized (this)
          {
              if(null != mVideoStream)
              {
                  mVideoStream.requestAdjust(true);
              }
          }
        }
        
        MediaLog.e(tag, "setVideoRAAEnable, out");
    }

    /**
     * Asks the app to reset its preview; a missing listener or a RemoteException is logged and the
     * RAA flow continues without it.
     */
    private void requestChangeRecParas()
    {
        OnVideoParametersChangedListener listenerTmp = getVideoParametersChangedListener();
        if(null == listenerTmp)
        {
            MediaLog.e(tag, "requestChangeRecParas: ERR , listenerTmp is null");
            return;
        }

        MediaLog.i(tag, "requestChangeRecParas: listenerTmp.onPreviewReset(), in");
        try
        {
            listenerTmp.onPreviewReset();
        }
        catch (RemoteException e)
        {
            MediaLog.e(tag, "requestChangeRecParas, listenerTmp.onPreviewReset RemoteException");
            
        }
        MediaLog.i(tag, "requestChangeRecParas: listenerTmp.onPreviewReset(), out");
    }

    @Override
    public void setVideoRAAResult(boolean RAAResult)
    {
        MediaLog.i(tag, "setVideoRAAResult, in, RAAResult:"+RAAResult);

        // On success, the current quality, surface and flags are pushed to the live stream before
        // packet sending is released with requestAdjust(false). On failure, requestAdjust(true) is
        // sent and the sampling that setVideoRAAEnable stopped is restarted.
        if(RAAResult)
        {
            updateVideoRecordingParas();
        }

        /* allow send video rtp packets */
        synchronized (this)
        {
            if(null != mVideoStream)
            {
                mVideoStream.requestAdjust(!RAAResult);
            }
        }
        
        if(!RAAResult)
        {
            /* restart sampling */
            restartSamplingVideo();
        }

        MediaLog.i(tag, "setVideoRAAResult, out");
    }

    private OnVideoParametersChangedListener getVideoParametersChangedListener()
    {
        synchronized (this)
        {
            return mOnVideoParametersChangedListener;
        }
    }

    @Override
    public void setOnVideoParametersChangedListener(OnVideoParametersChangedListener listener)
    {
        synchronized (this)
        {
            mOnVideoParametersChangedListener = listener;
        }
    }

    /**
     * Stored for future video streams and also pushed to the running one under the same lock.
     */
    @Override
    public void setResolutionMin(String str)
    {
        MediaLog.i(tag, "setResolutionMin: " + (null == str ? "null" : str));

        synchronized (this)
        {
            mResolutionMin = str;
            if (mVideoStream != null)
            {
                mVideoStream.setMinSupportedResolution(str);
            }
        }
    }

    /**
     * Reached only through the "AudioPayloadType" key in setParameters; it takes effect at the
     * next audio stream start.
     */
    private synchronized void setAudioPayloadType(int payloadType)
    {
        mAudioPT = payloadType;
    }

    private synchronized void setAudioPackMode(int packMode)
    {
        MediaLog.i(tag, "setAudioPackMode, packMode:" + packMode);
        mAudioPackMode = packMode;
    }

    @Override
    public synchronized void start()
    {
        // The counters are read before this start is counted, so the logged start count excludes
        // the current call.
        long startCount = getStartCount();
        long stopCount = getStopCounter();
        long releaseCount = getReleaseCounter();
        MediaLog.dd(SP_KPI_TAG,"[Media][START_RECORDER] begin");
        MediaLog.i(tag, "start, [3GPP], mRecordMode = "+ mRecordMode +", all recorder mStartCount:" + startCount + ", mStopCount:" + stopCount + ", mReleaseCount:" + releaseCount + ", mCurrentState:" + mCurrentState);
        // A second start while recording is ignored; state and counters stay unchanged.
        if (mIsRecording)
        {
            MediaLog.e(tag, "start, ALREADY recording");
            return;
        }
        
        // Registers the audio codec and pack mode for this engine with the crypto layer before any
        // stream is created.
        CryptoOperationLayer.setAudioType(mEngineId, mAudioEncoder, mAudioPackMode);
		
        // Set before dispatch, so even an unknown record mode leaves the state at 2 and counts as
        // a start.
        mCurrentState = 2;

        incrementStartCount();

        startRecord();
        MediaLog.dd(SP_KPI_TAG,"[Media][START_RECORDER] end");
        MediaLog.i(tag, "start end");
    }

    /**
     * mIsRecording becomes true after any known mode, even when that path logged an error and
     * returned early; only the default branch skips it.
     */
    void startRecord()
    {
        int recordMode = getRecordMode();
        switch (recordMode)
        {
        case 0:
        {
            MediaLog.i(tag, "start, record stream");
            startRecordStream();
        }
            break;
        case 1:
        {
            MediaLog.i(tag, "start, record file");
            startRecordFile();
        }
            break;
        case 2:
        {
            MediaLog.i(tag, "start, record bodyCamera");
            startRecordBodyCamera();
        }
            break;
        default:
        {
            MediaLog.e(tag, "startRecord, unSupported recordMode : " + recordMode);
            return;
        }
        }

        mIsRecording = true;
    }

    /**
     * Video and audio start independently. For example, with valid video ports and both audio
     * ports at -1, only video is sent; if muted, audio waits until setMute(false).
     */
    void startRecordStream()
    {
        if(-1 != mRemoteVideoRtpPort && -1 != mRemoteVideoRtcpPort)
        {
            startVideoStream();            
        }
        else
        {
            MediaLog.i(tag, "start, port invalid do NOT start video stream, ports:"+Utils.toSafeText(""+mRemoteVideoRtpPort) + "/" + Utils.toSafeText(""+mRemoteVideoRtcpPort) );
        }

        if (-1 != mRemoteAudioRtpPort && -1 != mRemoteAudioRtcpPort)
        {
            if(mIsMute)
            {
                MediaLog.i(tag, "start, audio mute NOT start audio stream");
            }
            else
            {
                startAudioStream();
            }
        }
        else
        {
            MediaLog.i(tag, "start, port invalid do NOT start audio stream, ports:"+Utils.toSafeText(""+mRemoteAudioRtpPort) + "/" + Utils.toSafeText(""+mRemoteAudioRtcpPort) );
        }
    }

    @Override
    public synchronized void pause()
    {
        MediaLog.i(tag, "pause");

        // Pause applies only to file mode with a live MediaRecorder while recording; it is
        // delegated to MediaRecorderEx.
        if(1 != mRecordMode)
        {
            MediaLog.e(tag, "pause, not file mode:"+mRecordMode);
            return;
        }

        if(null == mMediaRecorder)
        {
            MediaLog.e(tag, "pause, mMediaRecorder null");
            return;
        }

        if(false == isRecording())
        {
            MediaLog.e(tag, "pause, not recording");
            return;
        }

        MediaRecorderEx.pause(mMediaRecorder);
    }

    @Override
    public synchronized void resume()
    {
        MediaLog.i(tag, "resume");

        // Same three guards as pause(); MediaRecorderEx.resume continues the paused file.
        if(1 != mRecordMode)
        {
            MediaLog.e(tag, "resume, not file mode:"+mRecordMode);
            return;
        }

        if(null == mMediaRecorder)
        {
            MediaLog.e(tag, "resume, mMediaRecorder null");
            return;
        }

        if(false == isRecording())
        {
            MediaLog.e(tag, "resume, not recording");
            return;
        }

        MediaRecorderEx.resume(mMediaRecorder);
    }
    
    void startRecordFile()
    {
        // Reclaims the native camera, stops its preview and adjusts its parameters, then unlocks
        // it so MediaRecorder can use it. MediaRecorder is then configured in the order Android
        // requires: sources, then output format, then encoders and sizes, then prepare and start.
        MediaLog.i(tag, "startRecordFile");
        
        ICameraBase camera = getCamera();
        if(null == camera)
        {
            MediaLog.e(tag, "startRecordFile, mCamera null");
            return;
        }

        // Only a native camera wrapper supports reconnect and gives an android.hardware.Camera to
        // MediaRecorder.setCamera.
        if(!(camera instanceof ICameraNative))
        {
            MediaLog.e(tag, "startRecordFile, not native camera");
            return;
        }

        try
        {
            ((ICameraNative)camera).reconnect();
            camera.stopPreview();

            Camera.Parameters maParas = (Camera.Parameters)camera.getParameters();
            if(PlatformInfo.isTDTerminalsPublic())
            {
                MediaLog.i(tag, "startRecordFile, this is TDTerminalsPublic, do nothing");
            }
            else if(PlatformInfo.isAltaniaTerminal())
            {
                // Only for camera type 0 on this terminal; a null parameter set aborts here,
                // before the camera is unlocked.
                if(0 == camera.getCameraType())
                {
                    if (maParas == null)
                    {
                        MediaLog.e(tag, "startRecordFile, maParas null");
                        return;
                    }
                    maParas.set("zsl-mode", "on");
                    maParas.set("zsl-mode-supported", "true");
                    maParas.set("recording-hint", "true");
                }
            }

            // Forces the NV21 preview format when the terminal capability flag asks for it.
            if (TerminalCapability.isNeedForceNV21RecordFile())
            {
                MediaLog.i(tag, "startRecordFile, preview force to set nv21");
                maParas.setPreviewFormat(ImageFormat.NV21);
            }
	
            camera.setParameters(maParas);
        }
        catch (IOException e)
        {
            MediaLog.e(tag, "startRecordFile, reconnect camera ERR IOException");
        }
        // Camera.unlock lets MediaRecorder take the camera; it must come before
        // MediaRecorder.setCamera.
        camera.unlock();

        try
        {
            // set videoquality's resx and resy may not in preview-size
            VideoQuality videoQuality = getCurVideoQuality();
            // Only negative sizes abort here; getCurVideoQuality() has already filled in the
            // bitrate and frame rate when the size was valid.
            if(videoQuality.resX < 0 || videoQuality.resY < 0)
            {
                MediaLog.e(tag, "startRecordFile, videoQuality size is illegal!");
                return;
            }

            String fileName = getFileName(mFileName);

            String LogString = "startRecordFile, " + "mAudioSource:" + mAudioSource + ",mVideoEncoder:" + mVideoEncoder + ",mDegrees:" + mDegrees
                               + ",mAudioEncoder:" + mAudioEncoder + ",mVideoQuality:" + videoQuality + ",mAudioQuality:" + mAudioQuality + ",mOutputFormat:" + mOutputFormat
                               + ",mMaxDurationMs:" + mMaxDurationMs + ",mMaxFileSizeBytes:" + mMaxFileSizeBytes + ",fileName:" + fileName;

            MediaLog.i(tag, LogString);

            mMediaRecorder = new MediaRecorder();

            mMediaRecorder.setCamera((Camera)camera.getCamera());
            mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);

            // A negative source skips setAudioSource, and the error is only logged.
            if (mAudioSource >= 0)
            {
                mMediaRecorder.setAudioSource(mAudioSource);
            }
            else
            {
                MediaLog.e(tag, "startRecordFile, ERR, mAudioSource is invalid:" + mAudioSource);
            }

            if (-1 != mOutputFormat)
            {
                mMediaRecorder.setOutputFormat(mOutputFormat);
            }
            else
            {
                MediaLog.e(tag, "startRecordFile, ERR, mOutputFormat is -1 ");
            }

            if (-1 != mVideoEncoder)
            {
                mMediaRecorder.setVideoEncoder(mVideoEncoder);
            }
            else
            {
                MediaLog.e(tag, "startRecordFile, ERR, mVideoEncoder is -1 ");
            }

            // An invalid surface is logged but still handed to MediaRecorder; a null surface
            // passes the check silently.
            if(null != mSurface && !mSurface.isValid())
            {
                MediaLog.e(tag, "startRecordFile, ERR, mSurface is invalid!");
            }
            mMediaRecorder.setPreviewDisplay(mSurface);

            int width = videoQuality.resX;
            int height = videoQuality.resY;

            if(PlatformInfo.isTDTerminalsPublic())
            {
                MediaLog.i(tag, "startRecordFile, 01, this is TDTerminalsPublic, do nothing");
            }
            else if(PlatformInfo.isAltaniaTerminal())
            {
                // On this terminal type a 720x480 request is recorded at 640x480, and only here is
                // the frame rate set explicitly.
                if(720 == videoQuality.resX && 480 == videoQuality.resY)
                {
                    width = 640;
                    height = 480;
                }
                MediaLog.i(tag, "startRecordFile: setVideoFrameRate " + videoQuality.framerate);
                mMediaRecorder.setVideoFrameRate(videoQuality.framerate);
            }            
            mMediaRecorder.setVideoSize(width, height);
            
            // getCurVideoQuality() has already replaced non-positive bitrates when the size was
            // valid, so this mainly catches the cases it left alone.
            if (videoQuality.bitrate < 0)
            {
                MediaLog.i(tag, "startRecordFile, ERR, unSupported bitrate:" + videoQuality.bitrate);
            }
            else
            {
                mMediaRecorder.setVideoEncodingBitRate(videoQuality.bitrate);
            }

            // A missing file name skips setOutputFile, and prepare() then fails, landing in the
            // catch blocks below.
            if(null == mFileName || mFileName.isEmpty())
            {
                MediaLog.i(tag, "startRecordFile, ERR, mFileName is null or empty!");
            }
            else
            {
                mMediaRecorder.setOutputFile(mFileName);
            }

            mMediaRecorder.setOrientationHint(mDegrees);
            
            mMediaRecorder.setAudioEncodingBitRate(mAudioQuality.bitRate);
            mMediaRecorder.setAudioChannels(1); // ONLY support mono
            mMediaRecorder.setAudioSamplingRate(mAudioQuality.samplingRate);
            if (mAudioEncoder > 0)
            {
                mMediaRecorder.setAudioEncoder(mAudioEncoder);
            }
            else
            {
                MediaLog.e(tag, "startRecordFile, ERR, mAudioEncoder is invalid:" + mAudioEncoder);
            }


            if (-1 != mMaxDurationMs)
            {
                mMediaRecorder.setMaxDuration(mMaxDurationMs);
            }
            else
            {
                MediaLog.e(tag, "startRecordFile, ERR, mMaxDurationMs is -1");
            }

            if (-1 != mMaxFileSizeBytes)
            {
                mMediaRecorder.setMaxFileSize(mMaxFileSizeBytes);
            }
            else
            {
                MediaLog.e(tag, "startRecordFile, ERR, mMaxFileSizeBytes is -1");
            }

            // Listeners are attached before prepare() and start() so that errors from starting
            // reach the app.
            setListenersForRecordFile(mMediaRecorder);

            mMediaRecorder.prepare();
            mMediaRecorder.start();
        }
        catch (IllegalStateException ex1)
        {
            MediaLog.e(tag, "startRecordFile, ex1: IllegalStateException");
        }
        catch (IOException ex3)
        {
            MediaLog.e(tag, "startRecordFile, ex3: IOException");
        }
    }

    /**
     * Both callbacks drop events once recording has stopped. Otherwise they notify the app
     * listener with (what, rid) and then the typed IMediaListener with placeholder data, what,
     * rid, -1, -1. A RemoteException from one listener does not stop the other from being called.
     */
    private void setListenersForRecordFile(MediaRecorder mediaRecorder)
    {
        if(null == mediaRecorder)
        {
            return;
        }

        mediaRecorder.setOnErrorListener(new MediaRecorder.OnErrorListener()
        {
            @Override
            public void onError(MediaRecorder mr, int what, int extra)
            {
                boolean isRecording = isRecording();
                MediaLog.e(tag, "onError, what:"+what+", extra:" + extra + ", isRecording:"+isRecording);

                if(false == isRecording)
                {
                    return;
                }

                OnRecorderErrorListener listener = getRecorderErrorListener();
                if(null != listener)
                {
                    MediaLog.i(tag, "onError, notify listener");
                    try
                    {
                        listener.onError(what, rid);
                    }
                    catch (RemoteException e)
                    {
                        MediaLog.e(tag, "onError RemoteException");
                    }
                }
                else
                {
                    MediaLog.i(tag, "onError, no listener");
                }

                // listener type 0: media error listener
                IMediaListener mediaListener = getListener(0);
                if(null != mediaListener)
                {
                    MediaLog.i(tag, "onError, notify media error listener");
                    try
                    {
                        mediaListener.onMediaCallback(
                            mUselessData, 
                            what, 
                            rid, 
                            -1, 
                            -1);
                    }
                    catch (RemoteException e)
                    {
                        MediaLog.e(tag, "onError media error listener RemoteException");
                    }
                }
                else
                {
                    MediaLog.i(tag, "onError, no media error listener");
                }
            }
        });

        mediaRecorder.setOnInfoListener(new MediaRecorder.OnInfoListener()
        {
            @Override
            public void onInfo(MediaRecorder mr, int what, int extra)
            {
                boolean isRecording = isRecording();
                MediaLog.i(tag, "onInfo, what:" + what + ", extra:" + extra + ", isRecording:"+isRecording);

                if(false == isRecording)
                {
                    return;
                }
                OnRecorderInfoListener listener = getRecorderInfoListener();
                if(null != listener)
                {
                    MediaLog.i(tag, "onInfo, notify listener");
                    try
                    {
                        listener.onInfo(what, rid);
                    }
                    catch (RemoteException e)
                    {
                        MediaLog.e(tag, "onInfo RemoteException");
                    }
                }
                else
                {
                    MediaLog.i(tag, "onInfo, no listener");
                }

                // listener type 1: media info listener
                IMediaListener mediaListener = getListener(1);
                if(null != mediaListener)
                {
                    MediaLog.i(tag, "onInfo, notify media info listener");
                    try
                    {
                        mediaListener.onMediaCallback(
                            mUselessData, 
                            what, 
                            rid, 
                            -1, 
                            -1);
                    }
                    catch (RemoteException e)
                    {
                        MediaLog.e(tag, "onInfo media info listener RemoteException");
                    }
                }
                else
                {
                    MediaLog.i(tag, "onInfo, no media info listener");
                }
            }
        });
    }
    
    /**
     * Returns the part after the last slash, used only for logging. For example, "/x/y.mp4" has
     * index 2 < 7 and gives "y.mp4", while "dir/" ends in the slash and is returned whole, as is a
     * name with no slash; null gives null.
     */
    String getFileName(String pathFileName)
    {
        if(null == pathFileName)
        {
            return null;
        }

        String fileName = "";
        int index = pathFileName.lastIndexOf("/");

        if (index > -1 && index < pathFileName.length() - 1)
        {
            fileName = pathFileName.substring(index + 1);
        }
        else
        {
            fileName = pathFileName;
        }

        return fileName;
    }    
    
    private void startVideoStream()
    {
        MediaLog.i(tag, "startVideoStream");

        // only H264 (encoder 2) is supported
        if (2 != mVideoEncoder)
        {
            MediaLog.e(tag, "startVideoStream, unsupported encoder:" + mVideoEncoder);
            return;
        }

        // Both are needed below: MediaPorts for sockets and ports, and the address for the
        // destination and the log line.
        if (null == mMediaPorts || null == mRemoteIp)
        {
            MediaLog.e(tag, "startVideoStream, some parameters are illegal.");
            return;
        }

        VideoQuality videoQuality = getCurVideoQuality();
        if(videoQuality.resX < 0 || videoQuality.resY < 0)
        {
            MediaLog.e(tag, "startVideoStream, videoQuality size is illegal!");
            return;
        }

        StringBuilder sb = new StringBuilder();
        sb.append("encoder:");
        sb.append(mVideoEncoder);
        sb.append(",remoteIp:");
        sb.append(Utils.toSafeText(mRemoteIp.toString()));
        sb.append(",ports:");
        sb.append(Utils.toSafeText("" + mRemoteVideoRtpPort));
        sb.append("/");
        sb.append(Utils.toSafeText("" + mRemoteVideoRtcpPort));

        sb.append(",Orientation:");
        sb.append(mOrientation);
        sb.append(",colorReversed:");
        sb.append(mIsRecordColorReversed);

        sb.append(",quality:");
        sb.append(videoQuality);

        sb.append(",mVideoPT:");
        sb.append(mVideoPT);

        sb.append(",mExtraBytesNum:");
        sb.append(mExtraBytesNumBeforePreviewData);
		
        MediaLog.dd(tag, "startVideoStream, " + sb.toString());
        MediaLog.i(tag, "startVideoStream, " + sb.toString());
		
        // Logs every terminal capability so the log records the conditions this stream started
        // under.
        TerminalManager.getCommonTerminals().printAllCapability();

        // Every setting is copied into the new stream before start(); later setter changes reach
        // it only through the setters that forward to mVideoStream.
        mVideoStream = new H264Stream();
        mVideoStream.setSockets(mMediaPorts.getVideoRtpSocket());
        mVideoStream.setSendReportListener(mSendReportListener);
        mVideoStream.setDestinationAddress(mRemoteIp);
        // The RTP destination is the remote port, and RTCP is paired with the port held by
        // MediaPorts.
        mVideoStream.setDestinationPorts(mRemoteVideoRtpPort, mMediaPorts.getVideoRtcpPort());
        mVideoStream.setRecordOnBackground(mIsRecordOnBackground);
        mVideoStream.setRecordColorReversed(mIsRecordColorReversed);
        mVideoStream.setSurfaceView(mSurface);
        mVideoStream.setSsrc(mVideoSsrc);
        mVideoStream.setPreviewOrientation(mOrientation);
        mVideoStream.setDefaultSamplingState(mVideoDefaultSamplingState);
        mVideoStream.setWaterMarkSupport(mWaterMarkSupport);
        mVideoStream.setVideoPayload(mVideoPT);
        mVideoStream.setRtxVideoPayload(mVideoRtxPT);
        mVideoStream.setExtraBytesNumBeforePreviewData(mExtraBytesNumBeforePreviewData);
        mVideoStream.setRtpRtxSsrc(mRtpRtxSsrc);
        mVideoStream.setRtxHistoryTimeMs(mTimeRtx);
        
        // The stream receives its resolution as the identifier that CommonMethods builds from
        // width and height.
        String pixelId = CommonMethods.convertSizeToFormat(videoQuality.resX, videoQuality.resY);
        mVideoStream.setCurrentResolution(pixelId);

        mVideoStream.setCurVideoOtaParas(getVideoEncodeingBitrateAdjustParas());
        mVideoStream.setMinSupportedResolution(mResolutionMin);
        // Reuses the cached adaptive listener, so callbacks from any stream of this recorder go
        // through the same handlers.
        mVideoStream.setAdaptiveNetworkListener(initAdaptiveNetworkListener());

        try
        {
            // The TTL is set before start(); an IOException from either call is logged and
            // mVideoStream stays assigned.
            mVideoStream.setTimeToLive(64);
            mVideoStream.start();
        }
        catch (IOException e)
        {
            MediaLog.e(tag, "startVideoStream ex: IOException");
        }
    }

    private void updateVideoRecordingParas()
    {
        // Runs after a successful RAA result and re-reads the quality that the app's new settings
        // may have changed. The stream then reloads its camera-database parameters and receives
        // the current surface and flags.
        VideoQuality videoQuality = getCurVideoQuality();
        if(videoQuality.resX < 0 || videoQuality.resY < 0)
        {
            MediaLog.e(tag, "updateVideoRecordingParas, videoQuality size is illegal!");
            return;
        }

        synchronized(this)
        {
            if(null == mVideoStream)
            {
                return;
            }

            String pixelId = CommonMethods.convertSizeToFormat(videoQuality.resX, videoQuality.resY);
            mVideoStream.setCurrentResolution(pixelId);
            mVideoStream.getParasFromCameraDB();

            mVideoStream.setRecordOnBackground(mIsRecordOnBackground);
            mVideoStream.setRecordColorReversed(mIsRecordColorReversed);
            mVideoStream.setPreviewOrientation(mOrientation);
            mVideoStream.setWaterMarkSupport(mWaterMarkSupport);
            mVideoStream.setSurfaceView(mSurface);
        }
    }

    private void adjustVideoResolutionAndBitrate(int newBitrateInKps, String expectRes)
    {
        // Forwards the adaptive algorithm's request to the live stream under the lock; without a
        // stream it only logs.
        synchronized(this)
        {
            if(null == mVideoStream)
            {
                MediaLog.e(tag, "adjustVideoResolutionAndBitrate, mVideoStream NULL");
                return;
            }
            
            mVideoStream.adjustVideoResolutionAndBitrate(newBitrateInKps, expectRes);
        }
    }
    
    private IAdaptiveNetworkListener initAdaptiveNetworkListener()
    {
        // Returns the cached listener if one exists; otherwise it builds the listener outside the
        // lock and then stores it under the lock.
        synchronized (this)
        {
            if(null != mAdaptiveNetworkListener)
            {
                return mAdaptiveNetworkListener;
            }
        }

        IAdaptiveNetworkListener listener = new IAdaptiveNetworkListener()
        {
            @Override
            public boolean onBitrateAdjust(int oldBitrateInKps, int newBitrateInKps)
            {
                MediaLog.i(tag, "onBitrateAdjust: oldBitrateInKps:" + oldBitrateInKps + ", newBitrateInKps:" + newBitrateInKps);
                
                // Only logs the change and reports it as accepted.
                return true;
            }

            @Override
            public boolean onAdjust(int newBitrateInKps, boolean isNeedAdjustResolution, String expectRes)
            {
                MediaLog.i(tag, "onAdjust: newBitrateInKps:" + newBitrateInKps + ", isNeedAdjustResolution:" + isNeedAdjustResolution + ", expectRes:" + expectRes);
                
                // A bitrate-only change goes through adjustVideoEncodingBitRate with -1 as the old
                // rate; a resolution change uses adjustVideoResolutionAndBitrate.
                if(!isNeedAdjustResolution)
                {
                    adjustVideoEncodingBitRate(-1, newBitrateInKps);
                }
                else
                {
                    adjustVideoResolutionAndBitrate(newBitrateInKps, expectRes);
                }

                // After a resolution change the app is told the adjustment finished and the END
                // timestamp is logged. It returns false only when no listener is set, and by then
                // the adjustment has already been applied.
                if(isNeedAdjustResolution)
                {
                    OnVideoParametersChangedListener listenerTmp = getVideoParametersChangedListener();
                    if(null == listenerTmp)
                    {
                        MediaLog.e(tag, "onAdjust: WARNING , listenerTmp is null");
                        return false;
                    }

                    try
                    {
                        listenerTmp.onResolutionAdjustFinished();
                    }
                    catch (RemoteException e)
                    {
                        MediaLog.e(tag, "onAdjust: listenerTmp.onResolutionAdjustFinished RemoteException");
                    }
                    MediaLog.i(tag, "onAdjust: adjustVideoResolutionAndBitrate finished!");
                    
                    long mAdaptiveResAdjEndTime = System.nanoTime()/1000000;
                    MediaLog.dd(SP_KPI_TAG, "[Media][ADJUST_RESOLUTION_END]: "+mAdaptiveResAdjEndTime+"ms");
                }

                return true;
            }

            @Override
            public boolean onResolutionAdjustRequest(List<String> expectRes, Bundle bundle)
            {
                // Passes the candidate sizes to the app and returns its answer; it returns false
                // for a null or empty list, a missing listener or a RemoteException.
                if(null == expectRes || expectRes.isEmpty())
                {
                    MediaLog.e(tag, "onResolutionAdjustRequest: ERR, expectRes is null");
                    return false;
                }
                
                boolean result = false;
                
                // request to change parameter
                OnVideoParametersChangedListener listenerTmp = getVideoParametersChangedListener();
                if(null == listenerTmp)
                {
                    MediaLog.e(tag, "onResolutionAdjustRequest: WARNING , listenerTmp is null");
                    return false;
                }
                
                try
                {
                    result = listenerTmp.onExpectPreviewSizes(expectRes, bundle);
                }
                catch (RemoteException e)
                {
                    result = false;
                    MediaLog.e(tag, "onResolutionAdjustRequest: listenerTmp.onExpectPreviewSizes RemoteException");
                }
                
                MediaLog.i(tag, "onResolutionAdjustRequest: , expectRes:" + CommonMethods.convertListToString(expectRes) + ", result:" + result);

                return result;
            }               
        };

        synchronized (this)
        {
            mAdaptiveNetworkListener = listener;
            return listener;
        }
    }

    void startRecordBodyCamera()
    {
        // Unlike the stream path, this path does not build local streams. It checks the address,
        // video sockets and video ports, sets up the BCDataTransfer singleton, sends the size to
        // the body camera, then starts the transfer before the camera stream. RemoteExceptions are
        // logged and the sequence continues.
        MediaLog.i(tag, "startRecordBodyCamera");
        
        if(null == mMediaPorts)
        {
            MediaLog.e(tag, "startRecordBodyCamera, mMediaPorts null");
            return;
        }
        
        IMediaSocket videoRtpSocket = mMediaPorts.getVideoRtpSocket();
        IMediaSocket videoRtcpSocket = mMediaPorts.getVideoRtcpSocket();
        IMediaSocket audioRtpSocket = mMediaPorts.getAudioRtpSocket();
        IMediaSocket audioRtcpSocket = mMediaPorts.getAudioRtcpSocket();

        if(null == videoRtpSocket || null == videoRtcpSocket)
        {
            MediaLog.e(tag, "startRecordBodyCamera, video ports null "+Utils.toSafeText(""+videoRtpSocket) + "/" +
                Utils.toSafeText(""+videoRtcpSocket));
            return;
        }
        
        if(null == mRemoteIp)
        {
            MediaLog.e(tag, "startRecordBodyCamera, mRemoteIp null");
            return;
        }

        if(-1 == mRemoteVideoRtpPort || -1 == mRemoteVideoRtcpPort)
        {
            MediaLog.e(tag, "startRecordBodyCamera, invalid port "+Utils.toSafeText(""+mRemoteVideoRtpPort) + "/" + Utils.toSafeText(""+mRemoteVideoRtcpPort));
            return;
        }
        
        BCDataTransfer.getInstance().setDstIp(mRemoteIp);
        BCDataTransfer.getInstance().setVideoDstPorts(mRemoteVideoRtpPort, mRemoteVideoRtcpPort);
        BCDataTransfer.getInstance().setVideoSendSockets(videoRtpSocket, videoRtcpSocket);
        
        // Audio is optional and depends only on the sockets; the audio ports are passed as they
        // are, even when they are still -1.
        if(null != audioRtpSocket && null != audioRtcpSocket)
        {
            BCDataTransfer.getInstance().setAudioDstPorts(mRemoteAudioRtpPort, mRemoteAudioRtcpPort);
            BCDataTransfer.getInstance().setAudioSendSockets(audioRtpSocket, audioRtcpSocket);          
        }
        else
        {
            MediaLog.i(tag, "startRecordBodyCamera, with no audio stream, socket is null");
        }
        
        Bundle bundle = new Bundle();        
        // Each call normalizes the shared quality in place, so width and height are read from the
        // same object.
        bundle.putInt("VideoSizeWidth", getCurVideoQuality().resX);   
        bundle.putInt("VideoSizeHeight", getCurVideoQuality().resY);
        try
        {
            ProxyBodyCamera.getInstance().setParameters(bundle);
        }
        catch (RemoteException e)
        {
            MediaLog.e(tag, "startRecordBodyCamera, setParameters  RemoteException");
        }
        try
        {
            BCDataTransfer.getInstance().setBCDataListener();
        }
        catch (RemoteException e)
        {
            MediaLog.e(tag, "startRecordBodyCamera, setBCDataListener  RemoteException");
        }

        // Transfer starts before ProxyBodyCamera.startStream, so the receiver is running when the
        // camera begins sending.
        BCDataTransfer.getInstance().start();

        try
        {
            ProxyBodyCamera.getInstance().startStream();
        }
        catch (RemoteException e)
        {
            MediaLog.e(tag, "startRecordBodyCamera,startStream  RemoteException");
            
        } 
    }

    /**
     * 启动音频流数据传输
     */
    private void startAudioStream()
    {
        // Builds the codec-specific stream, configures it from the stored settings and starts it.
        // Because setMute calls this lazily, it must not depend on startRecordStream's port
        // checks.
        MediaLog.i(tag, "startAudioStream");

        if (null == mMediaPorts || null == mRemoteIp)
        {
            MediaLog.e(tag, "startAudioStream, some parameters are illegal");
            return;
        }

        // An unknown encoder returns before any stream is built, so mAudioStream keeps its
        // previous value.
        switch (mAudioEncoder)
        {
            case 1:
                mAudioStream = new AMRStream(1, mAudioQuality.samplingRate, mAudioPackMode);
                break;
            case 2:
                mAudioStream = new AMRStream(2, mAudioQuality.samplingRate, mAudioPackMode);
                break;
            case 3:
                mAudioStream = new AACStream();
                break;
            case 11:
                mAudioStream = new G711Stream(G711Encoder.CodecType.ALAW);
                break;
            case 12:
                mAudioStream = new G711Stream(G711Encoder.CodecType.ULAW);
                break;
            default:
                MediaLog.e(tag, "startAudioStream, unsupported encoder:" + mAudioEncoder);
                return;
        }

		StringBuilder sb = new StringBuilder();
        sb.append("encoder:").append(mAudioEncoder);
        sb.append(",remoteIp:").append(Utils.toSafeText(mRemoteIp.toString()));
        // Addresses and ports pass through Utils.toSafeText before they reach the log.
        sb.append(",ports:").append(Utils.toSafeText("" + mRemoteAudioRtpPort)).append("/").append(Utils.toSafeText("" + mRemoteAudioRtcpPort));
        sb.append(",audioSource:").append(mAudioSource);
        sb.append(",audioMode:").append(mAudioMode);
        sb.append(",quality:").append(mAudioQuality);
        sb.append(", mute:").append(mIsMute);
        sb.append(", discard:").append(mIsDiscardAudio);
        sb.append(",enhancedAudioRtpPort:").append(Utils.toSafeText("" + mEnhancedPortToReceiveLocalRtp));

		MediaLog.i(tag, "startAudioStream, " + sb.toString());
		
        mAudioStream.setDestinationAddress(mRemoteIp);
        mAudioStream.setSockets(mMediaPorts.getAudioRtpSocket());
        mAudioStream.setSendReportListener(mSendReportListener);
        mAudioStream.setPlaybackListener(getPlaybackListener());
        mAudioStream.setDestinationPorts(mRemoteAudioRtpPort, mMediaPorts.getAudioRtcpPort());
        mAudioStream.setEnhancedRtpRecordPort(mEnhancedPortToReceiveLocalRtp);
        
        if (mAudioSource >= 0)
        {
            mAudioStream.setAudioSource(mAudioSource);
        }
        else
        {
            MediaLog.e(tag, "startAudioStream, ERR, mAudioSource is invalid:" + mAudioSource);
        }
        
        mAudioStream.setAudioMode(mAudioMode);
        mAudioStream.setAudioQuality(mAudioQuality);
        mAudioStream.setAudioNSStatus(mNSStatus);
        mAudioStream.setEnhanceAudioNSStatus(mEnhanceNSStatus);
        mAudioStream.setAudioNSPolicy(mPolicy);
        mAudioStream.setAudioAGCStatus(mAGCStatus);    
        mAudioStream.setAmplitudeSwitch(mIsAmplitudeSwitchOn);
        mAudioStream.discardAudio(mIsDiscardAudio);
        // The stream receives the stored SSRC, which is -1 if setAudioSsrc was never called.
        mAudioStream.setSsrc(mAudioSsrc);
        
        if (mAudioPT > -1)
        {
            mAudioStream.setAudioPT(mAudioPT);
        }
        
        // The mute state is applied last, just before start, matching the value setMute stored.
        mAudioStream.setMute(mIsMute);
		
        // Failures are logged and mAudioStream stays assigned, so a later setMute(false) resumes
        // this stream instead of building a new one.
        try
        {
            mAudioStream.start();
        }
        catch (IllegalStateException e)
        {
            MediaLog.e(tag, "startAudioStream ex: IllegalStateException");
        }
        catch (IOException e)
        {
            MediaLog.e(tag, "startAudioStream ex: IOException");
        }
    }
    
    @Override
    public synchronized void stop()
    {
        MediaLog.i(tag, "stop, mCurrentState:" + mCurrentState);
        // Only a stop from state 2 changes the state and counts; from other states the teardown
        // below still runs.
        if (mCurrentState == 2)
        {
            mCurrentState = 1;
            incrementStopCounter();
        }

        // Each stream is detached from its socket and report listener before being stopped; the
        // references stay until release().
        if (mVideoStream != null)
        {
            mVideoStream.setSockets(null);
            mVideoStream.setSendReportListener(null);
            mVideoStream.stop();
        }

        if (mAudioStream != null)
        {
            mAudioStream.setSockets(null);
            mAudioStream.setSendReportListener(null);
            mAudioStream.stop();
        }

        if (mMediaRecorder != null)
        {            
            // MediaRecorder.stop() is called only on the Altania terminal, where an
            // IllegalStateException is tolerated; other terminals go straight to reset().
            if(PlatformInfo.isTDTerminalsPublic())
            {
                // do nothing
                MediaLog.i(tag, "stop, this is TDTerminalsPublic, do nothing");
            }
            else if(PlatformInfo.isAltaniaTerminal())
            {
                try
                {
                    mMediaRecorder.stop();
                }
                catch(IllegalStateException e)
                {
                    MediaLog.i(tag, "stop, MediaRecorder.stop() IllegalStateException, maybe already stop");
                }
                MediaLog.i(tag, "TDTerminal mMediaRecorder.stop end");
            }            
            // reset() returns the recorder to its idle state; release() frees it later.
            mMediaRecorder.reset();
        }

        // Body camera mode stops the remote stream first and then the local transfer.
        if (2 == mRecordMode)
        {
            try
            {
                ProxyBodyCamera.getInstance().stopStream();
            }
            catch (RemoteException e)
            {
                MediaLog.i(tag, "stop, stopStream RemoteException fail");
            }
            BCDataTransfer.getInstance().stop();            
        }

        mIsRecording = false;       
        MediaLog.i(tag, "stop, e");
    }

    @Override
    public synchronized void release()
    {
        MediaLog.i(tag, "release, mCurrentState:" + mCurrentState);

        // A release while started calls stop() first. The release counter grows only when leaving
        // a non-zero state, so a second release() is not counted again.
        if (mCurrentState != 0)
        {
            if (mCurrentState == 2)
            {
                MediaLog.i(tag, "release, [3GPP], WARNING, should stop() first, app need check.");
                stop();
            }

            mCurrentState = 0;
            incrementReleaseCounter();
        }

        // Drops the stream references and clears the recorder quality stored in TerminalManager;
        // the streams were already stopped by stop().
        if (mVideoStream != null)
        {
            mVideoStream = null;
            TerminalManager.getCommonTerminals().clearRecorderVideoQuality();
        }

        if (mAudioStream != null)
        {
            mAudioStream = null;
        }

        if (mMediaRecorder != null)
        {
            mMediaRecorder.release();
            mMediaRecorder = null;
        }

        MediaLog.i(tag, "release, end");
    }    

    @Override
    public synchronized void setMute(boolean isMute)
    {
        MediaLog.i(tag, "setMute:" + mIsMute + " -> " + isMute + ", isRecording:" + mIsRecording);

        // Stored first, so a later start sees it even when the recorder is idle or in another
        // mode.
        mIsMute = isMute;
        
        if(!isRecording())
        {
            return;
        }

        int recordMode = getRecordMode();
        if(0 != recordMode)
        {
            MediaLog.i(tag, "setMute, NOT support recordMode:"+recordMode);
            return;
        }

        // Muting keeps the stream and mutes it. Unmuting starts audio lazily if muting had blocked
        // it at start, or else resumes the existing stream.
        if(isMute)
        {
            if(null == mAudioStream)
            {
                MediaLog.i(tag, "setMute, mAudioStream null ignore");
            }
            else
            {
                MediaLog.i(tag, "setMute, mute audio stream");
                mAudioStream.setMute(true);
            }
        }
        else
        {
            if(null == mAudioStream)
            {
                MediaLog.i(tag, "setMute, mAudioStream null start firstly");
                startAudioStream();
            }
            else
            {
                MediaLog.i(tag, "setMute, resume audio stream");
                mAudioStream.setMute(false);
            }
        }
    }

    @Override
    public synchronized void discardAudio(boolean isDiscard)
    {
        MediaLog.i(tag, "discardAudio:" + mIsDiscardAudio + " -> " + isDiscard + ", isRecording:" + mIsRecording);

        // Stored first for the next audio stream; a live stream is updated only in stream mode.
        mIsDiscardAudio = isDiscard;
        
        if(!isRecording())
        {
            return;
        }

        int recordMode = getRecordMode();
        if(0 != recordMode)
        {
            MediaLog.i(tag, "discardAudio, NOT support recordMode:"+recordMode);
            return;
        }

        if(null == mAudioStream)
        {
            MediaLog.i(tag, "discardAudio, mAudioStream null NOT sampling yet");
            return;
        }

        mAudioStream.discardAudio(isDiscard);    
    }    

    private OnRecorderErrorListener getRecorderErrorListener()
    {
        synchronized (this)
        {
            return mOnRecorderErrorListener;
        }
    }

    @Override
    public synchronized void setRecorderErrorListener(OnRecorderErrorListener listener)
    {
        mOnRecorderErrorListener = listener;
    }
   
    private OnRecorderInfoListener getRecorderInfoListener()
    {
        synchronized (this)
        {
            return mOnRecorderInfoListener;
        }
    }

    @Override
    public synchronized void setOnInfoListener(OnRecorderInfoListener listener)
    {
        mOnRecorderInfoListener = listener;
    }  

    /**
     * The map is concurrent, but lookups also take the monitor to match setListener.
     */
    private IMediaListener getListener(int type)
    {
        synchronized (this)
        {
            return mListenerMap.get(type);
        }
    }

    /**
     * A null listener removes that type and a non-null one replaces any earlier entry; the change
     * applies to the next MediaRecorder callback.
     */
    @Override
    public void setListener(int type, IMediaListener listener)
    {
        synchronized (this)
        {
            if(null == listener)
            {
                if(mListenerMap.containsKey(type))
                {
                    mListenerMap.remove(type);
                }
            }
            else
            {
                mListenerMap.put(type, listener);
            }
        }
    }
    
    @Override
    @Deprecated
    public synchronized void setEnhancedAudioRecordPort(int portToReceiveLocalRtp)
    {
        MediaLog.i(tag, "setEnhancedAudioRecordPorts, "+Utils.toSafeText(""+portToReceiveLocalRtp));
        // Stored only; it is handed to the next audio stream as its enhanced RTP record port.
        mEnhancedPortToReceiveLocalRtp = portToReceiveLocalRtp;
    }

    @Override
    public synchronized void setAudioMode(int audioMode)
    {
        MediaLog.i(tag, "setAudioMode, "+audioMode);
        mAudioMode = audioMode;
    }
        
    @Override
    public synchronized void setAudioNSStatus(boolean status)
    {
        MediaLog.i(tag, "setAudioNSStatus, "+status);
        mNSStatus = status;

    }
    
    /**
     * Private and reached only through the "EnhanceAudioNSStatus" key of setParameters.
     */
    private synchronized void setEnhanceAudioNSStatus(boolean status)
    {
        MediaLog.i(tag, "setEnhanceAudioNSStatus, status:"+status);
        mEnhanceNSStatus = status;
    }
    
    @Override
    public synchronized void setAudioNSPolicy(int mode)
    {
        MediaLog.i(tag, "setAudioNSPolicy, "+mode);
        mPolicy = mode;
    }
    
    @Override
    public synchronized void setAudioAGCStatus(boolean status)
    {
        MediaLog.i(tag, "setAudioAGCStatus, "+status);
        mAGCStatus = status;
    }

    @Override
    public synchronized void setAmplitudeSwitch(boolean isOn)
    {
        MediaLog.i(tag, "setAmplitudeSwitch, "+isOn);
        
        // Applied to a running audio stream at once and kept for future ones.
        mIsAmplitudeSwitchOn = isOn;
        
        if(null != mAudioStream)
        {
            mAudioStream.setAmplitudeSwitch(mIsAmplitudeSwitchOn);
        }
    }
    
    @Override
    public synchronized int getMaxAmplitude()
    {
        // Returns -1 when not recording, when muted, or when no audio stream exists; otherwise the
        // stream's own value.
        if(false == mIsRecording)
        {
            return -1;
        }

        if(mIsMute)
        {
            return -1;
        }

        if(null == mAudioStream)
        {
            return -1;
        }

        return mAudioStream.getMaxAmplitude();
    }

    @Override
    public synchronized void setOutputFormat(int format)
    {
        mOutputFormat = format;
    }

    @Override
    public synchronized void setMaxDuration(int max_duration_ms)
    {
        mMaxDurationMs = max_duration_ms;
    }

    @Override
    public synchronized void setMaxFileSize(long max_filesize_bytes)
    {
        mMaxFileSizeBytes = max_filesize_bytes;
    }

    @Override
    public synchronized void setOutputFile(String fileName)
    {
        // An empty name is logged but still stored; startRecordFile then skips setOutputFile.
        if(TextUtils.isEmpty(fileName))
        {
            MediaLog.e(tag, "setOutputFile, ERR, fileName is null or empty");
        }
        mFileName = fileName;
    }

    private ICameraBase getCamera()
    {
        // Fetches the current wrapper from CameraFactory's manager and returns null unless it
        // implements ICameraBase.
        Object cameraWrapper = CameraFactory.getCameraManager().getCameraWrapper();
        if(null == cameraWrapper || !(cameraWrapper instanceof ICameraBase))
        {
            MediaLog.e(tag, "getCamera, camera null");
            return null;
        }

        return (ICameraBase)cameraWrapper;
    }

    @Override
    public synchronized void setWaterMark(boolean isSupport)
    {
        mWaterMarkSupport = isSupport;
    }

    /**
     * 生成快照.
     * <p>
     *
     * @param  filename             带路径的文件名。
     * @param  listener             快照监听器。
     *
     */
    @Override
    public synchronized void takeSnapshot(String filename, SnapshotListener listener)
    {
        MediaLog.i(tag, "takeSnapshot recorder");
        // A null listener is only logged and still passed on. The path is made canonical first; an
        // IOException leaves it null and no snapshot is taken.
        if (null == listener)
        {
            MediaLog.i(tag, "takeSnapshot recorder listener is null");
        }
        if (null == filename || filename.isEmpty())
        {
            MediaLog.i(tag, "takeSnapshot, ERR, recorder filename is null");
            return;
        }

        String mFileNameTemp = null;
        try
        {
            mFileNameTemp = new File(filename).getCanonicalPath();
        }
        catch (IOException e)
        {
            MediaLog.e(tag, "takeSnapshot, IOException ");
        }

        if(null != mVideoStream && null != mFileNameTemp && !mFileNameTemp.isEmpty())
        {
            mVideoStream.takeSnapshot(mFileNameTemp, listener);
        }
        else
        {
            MediaLog.e(tag, "takeSnapshot, videoStream or mFileNameTemp is null! ");
        }
    }

    @Override
    public synchronized void setParameters(Bundle bundle)
    {
        if (null == bundle)
        {
            MediaLog.e(tag, "setParameters, bundle is null, just return");
            return;
        }

        // Each key is applied through its matching setter, so validation and logging match the
        // direct calls. The RAA keys run the adjustment steps immediately instead of only storing
        // a value.
        Set<String> keys = bundle.keySet();
        for (String key : keys)
        {
            MediaLog.i(tag, "key:" + key);

            switch (key)
            {
                case "RecordMode":
                    setRecordMode(bundle.getInt(key));
                    break;
                case "Mute":
                    setMute(bundle.getBoolean(key));
                    break;
                case "VideoDefaultSamplingState":
                    setVideoDefaultSamplingState(bundle.getBoolean(key));
                    break;
                case "RecordColorReversed": 
                    setRecordColorReversed(bundle.getBoolean(key));
                    break;
                case "VideoEncoder":
                    setVideoEncoder(bundle.getInt(key));
                    break;
                case "VideoSizeWidth":
                {
                    // Unlike setVideoSize, zero is accepted here. The pair is published to
                    // TerminalManager even while the other dimension is still -1.
                    int width = bundle.getInt(key);

                    if (width < 0)
                    {
                        MediaLog.i(tag, "setParameters, width is illegal! [" + width + "]");
                    }
                    else
                    {
                        mVideoQuality.resX = bundle.getInt(key);
                        TerminalManager.getCommonTerminals().setRecorderVideoSize(mVideoQuality.resX, mVideoQuality.resY);
                    }
                }
                    break;
                case "VideoSizeHeight":
                {
                    int height = bundle.getInt(key);
                    if (height < 0)
                    {
                        MediaLog.i(tag, "setParameters, height is illegal! [" + height + "]");
                    }
                    else
                    {
                        mVideoQuality.resY = bundle.getInt(key);
                        TerminalManager.getCommonTerminals().setRecorderVideoSize(mVideoQuality.resX, mVideoQuality.resY);
                    }
                }
                    break;
                case "VideoFrameRate":
                    setVideoFrameRate(bundle.getInt(key));
                    break;
                case "VideoEncodingBitRate":
                    setVideoEncodingBitRate(bundle.getInt(key));
                    break;
                case "VideoSsrc":
                    setVideoSsrc(bundle.getLong(key));
                    break;
                case "WaterMark": 
                    setWaterMark(bundle.getBoolean(key));
                    break;
                case "AudioNSStatus":
                    setAudioNSStatus(bundle.getBoolean(key));
                    break;
                case "EnhanceAudioNSStatus":
                    setEnhanceAudioNSStatus(bundle.getBoolean(key));
                    break;
                case "AudioNSPolicy":
                    setAudioNSPolicy(bundle.getInt(key));
                    break;
                case "AudioSource":
                    setAudioSource(bundle.getInt(key));
                    break;
                case "AudioEncoder":
                    setAudioEncoder(bundle.getInt(key));
                    break;
                case "AudioSamplingRate":
                    setAudioSamplingRate(bundle.getInt(key));
                    break;
                case "AudioEncodingBitRate":
                    setAudioEncodingBitRate(bundle.getInt(key));
                    break;
                case "AudioPayloadType":
                    setAudioPayloadType(bundle.getInt(key));
                    break;
                case "AudioSsrc":
                    setAudioSsrc(bundle.getLong(key));
                    break;
                case "RecorderAudioPackMode":
                    setAudioPackMode(bundle.getInt(key));
                    break;
                case "AudioMode": 
                    setAudioMode(bundle.getInt(key));
                    break;
                case "OutputFormat":
                    setOutputFormat(bundle.getInt(key));
                    break;
                case "MaxDuration":
                    setMaxDuration(bundle.getInt(key));
                    break;
                case "MaxFileSize":
                    setMaxFileSize(bundle.getLong(key));
                    break;
                case "OutputFile": 
                    // Empty strings are skipped for the three string keys so the setters never see
                    // them.
                    if(TextUtils.isEmpty(bundle.getString(key)))
                    {
                        MediaLog.e(tag, "setParameters, "+key+" is null, just continue");
                        break;
                    }                    
                    setOutputFile(bundle.getString(key));
                    break;
                case "ssrc_normal":
                    if(TextUtils.isEmpty(bundle.getString(key)))
                    {
                        MediaLog.e(tag, "setParameters, "+key+" is null, just continue");
                        break;
                    }
                    setVideoNormalSSRC(bundle.getString(key));
                    break;
                // The key contains a space rather than an underscore, as written here.
                case "ssrc rtx":
                    if(TextUtils.isEmpty(bundle.getString(key)))
                    {
                        MediaLog.e(tag, "setParameters, "+key+" is null, just continue");
                        break;
                    }
                    setVideoRtxSSRC(bundle.getString(key));
                    break;
                case "time_rtx":
                    setTimeRtx(bundle.getInt(key));
                    break;
                case "videoPayload_rtx":
                    setVideoPTRtx(bundle.getInt(key));
                    break;
                case "AVPF":
                    setVideoAvpfEnable(bundle.getInt(key));
                    break;
                case "RAA_video_enable":
                    setVideoRAAEnable(bundle.getBoolean(key));
                    break;
                case "RAA_video_result":
                    setVideoRAAResult(bundle.getBoolean(key));
                    break;
                case "RAA_resolution_min":
                    setResolutionMin(bundle.getString(key));
                    break;
                case "VideoPayloadType":
                    setVideoPT(bundle.getInt(key));
                    break;
                default:
                    MediaLog.i(tag, "setParameters, ERR, key:" + key);
                    break;
            }
        }
    }

    /**
     * Does nothing without an audio stream, for example when muted at start or outside stream
     * mode.
     */
    @Override
    public synchronized void sendDtmfPcmData(int code)
    {
        if(null != mAudioStream)
        {
            mAudioStream.sendDtmfPcmData(code);
        }
    }

    /**
     * Returns 0, 1 or 2 as described for mCurrentState.
     */
    @Override
    public synchronized int getState()
    {
        return mCurrentState;
    }

    @Override
    public synchronized boolean setRecordOnBackgroundFlag(boolean enable)
    {
        // true routes to recordOnBackground() and false to recordInFront(); both return false when
        // not recording or without a video stream.
        return enable ? recordOnBackground() : recordInFront();
    }
}

/*
 * Base class for audio send streams. It holds capture settings (source, mode, encoder, output
 * format, quality, payload type) and noise-suppression and gain switches, and forwards those
 * switches and the sampling rate to a SoundProcessing instance under string keys.
 * encodeWithMediaRecorder drives capture: unless muted, it creates the sockets, then starts a
 * MediaRecorder that writes encoded audio into the sender socket's file descriptor, then starts
 * the packetizer reading from the receiver socket's input stream. Settings must be applied before
 * that call, because the recorder reads them only when it is built. A lock guards the last
 * measured amplitude so it can be set and read from different threads.
 */
package lte.trunk.tapp.media.streaming.audio;

import android.media.MediaRecorder;

import java.io.IOException;
import java.nio.ByteBuffer;

import lte.trunk.tapp.media.enhance.ISoundProcessing;
import lte.trunk.tapp.media.enhance.SoundProcessing;
import lte.trunk.tapp.media.enhance.sessionRecord.itf.ISessionPlaybackListener;
import lte.trunk.tapp.media.streaming.MediaStream;
import lte.trunk.tapp.media.utils.MediaLog;
import lte.trunk.tapp.sdk.common.Utils;

/**
 * <p>Title: AudioStream</p>
 * <p>Description: 音频流基类，实现通用逻辑 </p>
 */
public abstract class AudioStream extends MediaStream{

    private static final String          TAG                 = "AudioStream";

    /** 音频发送流的模式 */
    protected int                               mAudioMode          = 0;

    /** 音频采集源，默认为麦克风*/
    protected int                               mAudioSource        = MediaRecorder.AudioSource.MIC;

    /** 是否静音 */
    protected boolean                       mIsMute             = false;

    /** 是否丢弃音频 */
    protected boolean                       mIsDiscardAudio     = false;

    /** MediaRecoder输出格式 */
    protected int                               mOutputFormat       = -1;

    /** 音频编码方式 */
    protected int                               mAudioEncoder       = -1;

    /** 是否开启降噪 */
    protected boolean                       mNSStatus           = false;

    /** 是否开启增强降噪 */
    protected boolean                       mEnhanceNSStatus    = false;
    /** 降噪策略 */
    protected int                               mNSPolicyMode      = 1;

    /** 是否开启自动增益 */
    protected boolean                       mAGCStatus          = false;

    protected boolean                       mIsAmplitudeSwitchOn = false;

    //recorder接口获取的音量，只识别单路音频
    protected int                               mMaxAmplitude       = -1;

    /**
     * Monitor for mMaxAmplitude, so the getter and setter see a consistent value across threads.
     */
    protected Object                           mLockAmplitude      = new Object();

    /** 录音回调 */
    protected ISessionPlaybackListener          mPlaybackListener  = null;

    /** 供音频处理库接收本端RTP数据的端口 */
    protected int                               mEnhancedPortToReceiveLocalRtp  = -1;

    /** 载荷值 */
    protected int                               mPT                             = -1;
    /**
     * Starts as a copy of DEFAULT_AUDIO_QUALITY, and setAudioQuality replaces it with the caller's
     * object. Its samplingRate and bitRate configure the MediaRecorder.
     */
    protected AudioQuality                      mQuality;

    /**
     * Private and assigned only here, this instance receives every algorithm switch and parameter
     * set below, as well as the protected start, stop, reset and process helpers.
     */
    private ISoundProcessing mSoundProcessing = new SoundProcessing();

    public AudioStream() {
        super();
        try 
        {
            // Cloning gives this stream its own quality object instead of the shared default
            // instance. If cloning fails, the error is only logged and mQuality stays null.
            mQuality = (AudioQuality) AudioQuality.DEFAULT_AUDIO_QUALITY.clone(); 
        } catch (CloneNotSupportedException e) {
            MediaLog.e(TAG, e.getMessage());
        }
    }

    /**
     * Read when the recorder is built, where mode 3 overrides the audio source in getAudioSource.
     */
    public void setAudioMode(int audioMode)
    {
        mAudioMode = audioMode;
    }

    /**
     * 设置音频降噪策略
     *
     * @param mode 策略模式
     */
    public void setAudioNSPolicy(int mode)
    {
        // Each setter in this group keeps the value in a field and also pushes it to the
        // processing library under a fixed string key, here AudioNSPolicy as a parameter; the
        // status setters use algorithm switches instead.
        mNSPolicyMode = mode;
        if (null != mSoundProcessing)
        {
            mSoundProcessing.setAlgorithmPara("AudioNSPolicy", mode);
        }
    }

    /**
     * 设置音频自动增益
     *
     * @param status 是否开启
     */
    public void setAudioAGCStatus(boolean status)
    {
        mAGCStatus = status;
        if (null != mSoundProcessing)
        {
                mSoundProcessing.setAlgorithmSwitch("AudioAGCStatus", status);
        }
    }

    /**
     * 设置音频降噪
     *
     * @param status 是否开启
     */
    public void setAudioNSStatus(boolean status)
    {
        mNSStatus = status;
        if (null != mSoundProcessing)
        {
            mSoundProcessing.setAlgorithmSwitch("AudioNSStatus", status);
        }
    }

    /**
     * 设置音频增强降噪
     *
     * @param status 是否开启
     */
    public void setEnhanceAudioNSStatus(boolean status)
    {
        mEnhanceNSStatus = status;
        if (null != mSoundProcessing)
        {
            mSoundProcessing.setAlgorithmSwitch("EnhanceAudioNSStatus", status);
        }
    }


    public void setMute(boolean isMute)
    {

    }

    /**
     * 设置获取本端音频音量开关
     * @param isOn
     */
    public void setAmplitudeSwitch(boolean isOn)
    {
        // Only stores the flag; amplitude values themselves arrive through setMaxAmplitude.
        mIsAmplitudeSwitchOn = isOn;
    }

    /**
     * 获取音量值，仅能获取第一路音频的值
     *
     * @return 音量值[0,32767]
     */
    public int getMaxAmplitude()
    {
        // Returns -1 until setMaxAmplitude is first called.
        synchronized (mLockAmplitude)
        {
            return mMaxAmplitude;
        }
    }

    /**
     * 设置音量值
     *
     * @param val 音量值
     */
    public void setMaxAmplitude(int val)
    {
        synchronized (mLockAmplitude)
        {
            mMaxAmplitude = val;
        }
    }
    public void discardAudio(boolean isDiscardAudio) {}

    public void setAudioQuality(AudioQuality quality)
    {
        // Keeps the caller's object itself, so later changes to it affect this stream. quality
        // must not be null, because its sampling rate is read on the next line.
        mQuality = quality;
        if (null != mSoundProcessing)
        {
            mSoundProcessing.setAlgorithmPara("AudioSamplingRate",quality.getSamplingRate());
        }
    }

    public void setAudioPT(int pt)
    {
        // A value above zero makes startPacketizer set it as the payload type; zero or a negative
        // value leaves the packetizer's own payload.
        mPT = pt;
    }

    public AudioQuality getAudioQuality()
    {
        return mQuality;
    }

    public void setAudioSource(int audioSource)
    {
        mAudioSource = audioSource;
    }

    protected void setAudioEncoder(int audioEncoder)
    {
        mAudioEncoder = audioEncoder;
    }

    protected void setOutputFormat(int outputFormat)
    {
        mOutputFormat = outputFormat;
    }

    /**
     * 发送DTMF声信息
     *
     * @param dtmfValue
     */
    public void sendDtmfPcmData(int dtmfValue)
    {

    }

    /**设置供音频库接受本地RTP的端口
     * 
     * @param portToReceiveLocalRtp
     */
    public void setEnhancedRtpRecordPort(int portToReceiveLocalRtp)
    {
        MediaLog.i(TAG, "setEnhancedRtpRecordPort, " + Utils.toSafeText(portToReceiveLocalRtp + ""));
        mEnhancedPortToReceiveLocalRtp = portToReceiveLocalRtp;
    }

    @Override
    public void configure() throws IllegalStateException, IOException
    {
        MediaLog.i(TAG, "configure");
        super.configure();
    }

    /**
     * 编码
     *
     * @throws IOException java.io.IOException
     */
    @Override
    protected void encodeWithMediaRecorder() throws IOException
    {
        MediaLog.e(TAG, "encodeWithMediaRecorder");

        // The fields are copied to locals only to build the log line; the recorder setup below
        // reads the fields directly.
        int audioEncoder    = mAudioEncoder;
        int outputFormat    = mOutputFormat;
        int audioMode       = mAudioMode;
        int audioSource     = mAudioSource;
        String quality = mQuality + "";
        boolean bIsMute = mIsMute;
        int audioChannels = 1;
        StringBuilder logBuilder = new StringBuilder();
        logBuilder.append("encodeWithMediaRecorder, ")
            .append("encoder:" + audioEncoder)
            .append(",outputFormat:" + outputFormat)
            .append(",audioMode:" + audioMode)
            .append(",audioSource:" + audioSource)
            .append(",audioChannels:" + audioChannels)
            .append(",quality:" + quality)
            .append(",mIsMute:" + bIsMute);


        MediaLog.i(TAG, logBuilder.toString());

        // When muted, no sockets, recorder or packetizer are created, yet mStreaming is still set
        // to true below.
        if (!mIsMute)
        {
            // Sockets must exist first: the recorder writes to mSender's file descriptor and the
            // packetizer reads mReceiver's input stream.
            createSockets();

            // 准备MediaRecorder
            startMediaRecorder();

            startPacketizer();
        }

        mStreaming = true;
    }

    /**
     * 音频数据packetizer前需要的输入流获取为读取端
     */
    private void startPacketizer()
    {
        // Returning early keeps a second call from restarting a packetizer that is already
        // running.
        if (mPacketizer.isRunning())
        {
            MediaLog.i(TAG, "startPacketizer, already running");
            return;
        }
        try
        {
            if (mPT > 0)//已设置的PT优先
            {
                mPacketizer.setPayload(mPT);
            }
            mPacketizer.setInputStream(mReceiver.getInputStream());
            // An IOException from getting the input stream or from starting is only logged, so
            // encodeWithMediaRecorder still marks the stream as streaming.
            mPacketizer.start();
        }
        catch (IOException e)
        {
            MediaLog.e(TAG, "startPacketizer, ERR IOException");
        }
    }

    private void startMediaRecorder() {
        // A non-null recorder means a start was already attempted. This holds even if prepare or
        // start failed below, since the field is not cleared on failure, so a retry returns here.
        if (null != mMediaRecorder)
        {
            MediaLog.i(TAG, "startMediaRecorder, mMediaRecorder already started");
            return;
        }

        int oriAudioSource = mAudioSource;
        int finalAudioSource = getAudioSource(mAudioMode, oriAudioSource);

        mMediaRecorder = new MediaRecorder();
        // MediaRecorder requires the source before the output format, and the format before the
        // encoder and output file; prepare must follow all of them, otherwise it throws
        // IllegalStateException.
        mMediaRecorder.setAudioSource(finalAudioSource);
        mMediaRecorder.setOutputFormat(mOutputFormat);
        mMediaRecorder.setAudioEncoder(mAudioEncoder);
        mMediaRecorder.setAudioChannels(1);
        mMediaRecorder.setAudioSamplingRate(mQuality.samplingRate);
        mMediaRecorder.setAudioEncodingBitRate(mQuality.bitRate);
        // Encoded output goes to the sender socket's descriptor instead of a file.
        mMediaRecorder.setOutputFile(mSender.getFileDescriptor());

        try
        {
            mMediaRecorder.prepare();
            mMediaRecorder.start();
        }
        catch (IOException e)
        {
            MediaLog.e(TAG, "startMediaRecorder, ERR IOException：" + e.getMessage());
        }
        catch (IllegalStateException e)
        {
            MediaLog.e(TAG, "startMediaRecorder, ERR IllegalStateException：" + e.getMessage());
        }
    }

    /**
     * 获取音频数据采集源
     *
     * @param audioMode 音频流模式
     * @param oriAudioSource 原始的音频数据源（音频流模式为3时不采用此参数）
     * @return 新的音频数据采集源
     */
    protected int getAudioSource(int audioMode, int oriAudioSource)
    {
        // Example: mode 3 with MIC as the original source yields 7; any other mode returns the
        // original unchanged.
        int finalAudioSource = oriAudioSource;
        if (3 == audioMode)
        {
            finalAudioSource = 7;
        }

        MediaLog.i(TAG, "getAudioSource, ori:" + oriAudioSource + ", final:" + finalAudioSource);
        return finalAudioSource;
    }


    /**
     * 开启音频处理库
     */
    protected void startSoundProcessing()
    {
        MediaLog.i(TAG, "startSoundProcessing");
        mSoundProcessing.start();
    }

    /**
     * 关闭音频处理库
     */
    protected void stopSoundProcessing()
    {
        MediaLog.i(TAG, "stopSoundProcessing");
        mSoundProcessing.stop();
    }

    /**
     * 重置增强降噪算法
     */
    protected void resetEnhanceNSProcessing()
    {
        MediaLog.i(TAG, "resetEnhanceNSProcessing");
        mSoundProcessing.resetEnhanceAudioNS();
    }

    /**
     * 使用音频处理库处理PCM数据
     *
     * @param rawByteData 原始音频数据
     * @param length 原始音频字节数
     */
    protected void processAuidoData(ByteBuffer rawByteData, int length)
    {
        mSoundProcessing.processAudioData(rawByteData, length);
    }

    /**
     * 使用音频处理库处理PCM数据
     *
     * @param rawData 原始数据
     * @param length 音频数据长度
     */
    protected void processAuidoData(byte[] rawData, int length)
    {
        mSoundProcessing.processAudioData(rawData, length);
    }

    /**
     * 获取录音回调下发通道
     * @return
     */
    protected ISessionPlaybackListener getPlaybackListener()
    {
        return mPlaybackListener;
    }

    /**
     * 设置录音回调下发通道
     *
     * @param playbackListener
     */
    public void setPlaybackListener(ISessionPlaybackListener playbackListener)
    {
        MediaLog.i(TAG, "setPlaybackListener, will " + (null == playbackListener ? "close" : "start"));
        // A null listener switches the callback off, as the log wording shows; getPlaybackListener
        // returns whatever was set last.
        mPlaybackListener = playbackListener;
    }
}

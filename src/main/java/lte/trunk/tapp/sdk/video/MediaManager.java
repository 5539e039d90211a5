/*
 * Wraps one MediaServiceProxy and the engine, recorder, player and camera proxies it returns, and
 * gives callers call-level operations: RTP port allocation, remote address, recorder and player
 * setup, start and stop, mute, SRTP policies and camera preview. Instances come from two paths: a
 * double-checked singleton that binds the call, POC and half-duplex engines, and a per-type cache
 * that binds one engine plus the proxy camera. Mute flags and listeners are held here and pushed
 * into the recorder or player on each start, so values set while stopped apply at the next start.
 * Start times are kept so that a stop soon after a start is delayed.
 */
package lte.trunk.tapp.sdk.video;

import android.os.Bundle;
import android.os.SystemClock;
import android.view.Surface;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import lte.trunk.tapp.sdk.bodycamera.BodyCameraMsgListener;
import lte.trunk.tapp.sdk.common.DeviceInfo;
import lte.trunk.tapp.sdk.common.RuntimeEnv;
import lte.trunk.tapp.sdk.common.Utils;
import lte.trunk.tapp.sdk.common.VersionUtil;
import lte.trunk.tapp.sdk.dc.DataManager;
import lte.trunk.tapp.sdk.log.MyLog;
import lte.trunk.tapp.sdk.media.Format;
import lte.trunk.tapp.sdk.media.IMediaListener;
import lte.trunk.tapp.sdk.media.IProxyCamera;
import lte.trunk.tapp.sdk.media.IProxyMediaEngine;
import lte.trunk.tapp.sdk.media.IProxyPlayer;
import lte.trunk.tapp.sdk.media.IProxyRecorder;
import lte.trunk.tapp.sdk.media.LinkStateChangedAdaptor;
import lte.trunk.tapp.sdk.media.MediaPortsInfo;
import lte.trunk.tapp.sdk.media.MediaServiceProxy;
import lte.trunk.tapp.sdk.media.NetworkStatisticsInfoInPercent;
import lte.trunk.tapp.sdk.media.OnPlayerErrorListener;
import lte.trunk.tapp.sdk.media.OnPlayerInfoListener;
import lte.trunk.tapp.sdk.media.OnRecorderErrorAdaptor;
import lte.trunk.tapp.sdk.media.OnRecorderInfoAdaptor;
import lte.trunk.tapp.sdk.media.OnVideoParametersChangedAdapter;
import lte.trunk.tapp.sdk.media.OnVideoSizeChangedAdaptor;
import lte.trunk.tapp.sdk.media.SurfaceView;

/*
 * 提供媒体相关接口
 */
public class MediaManager
{
    private static final String TAG = "MediaManager";
    /**
     * One MediaManager per engine type, filled lazily by getMediaManager; nothing in this class
     * removes entries, so an instance lives as long as the class.
     */
    private static ConcurrentHashMap<Integer, MediaManager> mManagerMap = new ConcurrentHashMap<Integer, MediaManager>();
    /**
     * Created in both constructors; every engine, recorder, player and camera proxy held below is
     * obtained from it.
     */
    private MediaServiceProxy mMediaServiceProxy = null;

    /**
     * Target of every method that takes no engine type; mRecorder and mPlayer are read from this
     * engine once, at construction.
     */
    private IProxyMediaEngine mMediaEngine = null;
    private IProxyRecorder mRecorder = null;
    private IProxyPlayer mPlayer = null;
    /**
     * Only the per-type constructor sets this, so the camera methods need an instance obtained
     * from getMediaManager.
     */
    private IProxyCamera mCamera = null;

    /**
     * Stored only; startRecorder and startPlayer hand it to the engine, so a new listener takes
     * effect at the next start.
     */
    private LinkStateChangedAdaptor mLinkStateListener = null;
    /**
     * Stored only; registered with the engine when startListenAmba runs.
     */
    private BodyCameraMsgListener mAmbaListener = null;
    /**
     * Handed to the recorder by startRecorder, not by its setter.
     */
    private OnVideoParametersChangedAdapter mVideoParametersChangeListener = null;

    /**
     * Cleared by resetMuteFlag; the player is muted when this or mSpeakerMute is true.
     */
    private boolean mAudioMute = false; // 纯粹音频禁言状态
    /**
     * Bit 1 of setMute; applied through the recorder's discardAudio and reapplied on every
     * startRecorder.
     */
    private boolean mMicroMute = false;
    /**
     * Bit 2 of setMute; combined with mAudioMute by OR before it reaches the player.
     */
    private boolean mSpeakerMute = false;
    /**
     * Audio decoder settings that setPlayerParams falls back to when a video call supplies no
     * audio decoder name.
     */
    private int dufault_AudioPyloadType = 114;
    private String dufault_AudioDecorderName = "AMR";
    private int dufault_AudioSamplingRate = 8000;

    /**
     * Filled only by the singleton constructor; getProxyPocEngine returns null on a per-type
     * instance.
     */
    private IProxyMediaEngine mPocEngine = null;
    private IProxyRecorder mPocRecorder = null;
    private IProxyPlayer mPocPlayer = null;
    private IProxyMediaEngine mHalfDuPlexEngine = null;

    private IProxyMediaEngine mAudioEngine = null;
    private IProxyRecorder mAudioRecoeder = null;
    private IProxyPlayer mAudioPlayer = null;

    /**
     * Per-instance cache from caller type to engine, filled by getMediaEngineByType; separate from
     * the static mManagerMap.
     */
    private ConcurrentHashMap<Integer, IProxyMediaEngine> mEngineMap = new ConcurrentHashMap<Integer, IProxyMediaEngine>();
    /**
     * Wall-clock milliseconds from System.currentTimeMillis; set by startPlayer and startRecorder
     * and compared against in the stop methods.
     */
    private long mPlayerStartTime = 0;
    private long mPlayerDurationTime = 0;
    private long mRecorderStartTime = 0;

    /*
     * 双重检查加锁的单例，ins需要声明成volatile
     */
    private static volatile MediaManager ins = null;

    /**
     * Singleton constructor: the proxy must exist before any engine is requested, and the recorder
     * and player are taken from the call engine just obtained; mCamera stays null here.
     */
    private MediaManager()
    {
        mMediaServiceProxy = new MediaServiceProxy(RuntimeEnv.appContext, null);
        mMediaEngine = mMediaServiceProxy.getCallEngine();
        mRecorder = mMediaEngine.getProxyRecorder();
        mPlayer = mMediaEngine.getProxyPlayer();

        // 融合POC需要获取POC引擎
        mPocEngine = mMediaServiceProxy.getPocEngine();
        mPocRecorder = mPocEngine.getProxyRecorder();
        mPocPlayer = mPocEngine.getProxyPlayer();
        mHalfDuPlexEngine = mMediaServiceProxy.getEngineByType(2);
    }

    /**
     * The type goes straight to getEngineByType, using the engine numbering rather than the
     * caller-type mapping in getMediaEngine.
     */
    private MediaManager(int type)
    {
        mMediaServiceProxy = new MediaServiceProxy(RuntimeEnv.appContext, null);
        mMediaEngine = mMediaServiceProxy.getEngineByType(type);
        mRecorder = mMediaEngine.getProxyRecorder();
        mPlayer = mMediaEngine.getProxyPlayer();
        mCamera = mMediaServiceProxy.getProxyCamera();
    }

    /**
     * Resolves the type through getMediaEngine directly, bypassing the mEngineMap cache, then asks
     * that engine whether it supports the format as encoder or decoder.
     */
    public boolean getCodecCapabilityByFormat(int type, boolean encoder, String format)
    {
        return getMediaEngine(type).getCodecCapabilityByFormat(encoder, format);
    }

    /**
     *
     * 创建或获取单例对象
     *
     * @return
     */
    @Deprecated
    public static MediaManager getInstance()
    {
        // The unsynchronized first check avoids taking the lock once the instance exists; the
        // second check inside the lock keeps two racing threads from both constructing it.
        if (ins == null)
        {
            synchronized (MediaManager.class)
            {
                if (ins == null)
                {
                    ins = new MediaManager();
                }
            }
        }
        return ins;
    }

    public static MediaManager getMediaManager(int type)
    {
        MyLog.i(TAG, "create MediaManager, type:");
        // The first request for a type constructs and stores an instance; later requests with the
        // same type return the stored one.
        if (!mManagerMap.containsKey(type))
        {
            mManagerMap.put(type, new MediaManager(type));
            MyLog.i(
                    TAG,
                    "create MediaEngine, type:" + type
                            + "(0-video, 1-poc, 2-halfDuplex, 3-voip), now all engine number:" + mManagerMap.size());
        }
        return mManagerMap.get(type);
    }

    public MediaServiceProxy getMediaServiceProxy()
    {
        return mMediaServiceProxy;
    }

    public IProxyMediaEngine getProxyMediaEngine()
    {
        return mMediaEngine;
    }

    public IProxyMediaEngine getProxyPocEngine()
    {
        return mPocEngine;
    }

    /**
     * Maps the caller type through getMediaEngine and caches the result, so after the first call a
     * type always yields the engine stored then.
     */
    public IProxyMediaEngine getMediaEngineByType(int type)
    {
        if (mEngineMap == null)
        {
            MyLog.i(TAG, "mEngineMap is null");
            mEngineMap = new ConcurrentHashMap<Integer, IProxyMediaEngine>();
        }
        MyLog.i(TAG, "create MediaEngine, type:" + type + " getMediaEngine " + getMediaEngine(type));
        if (!mEngineMap.containsKey(type))
        {
            mEngineMap.put(type, getMediaEngine(type));
            MyLog.i(
                    TAG,
                    "create MediaEngine, type:" + type
                            + "(0-video, 1-poc, 2-halfDuplex, 3-voip), now all engine number:" + mEngineMap.size());
        }
        return mEngineMap.get(type);
    }

    /**
     * Caller types 1, 2, 3 and 9 map to engine 0, 4 to engine 3, 5 to engine 1 and 10 to engine 2;
     * any other value, including 0 and 6 to 8, is logged and falls back to engine 3. For example,
     * type 5 resolves to getEngineByType(1).
     */
    private IProxyMediaEngine getMediaEngine(int type)
    {
        IProxyMediaEngine mediaEngine;
        switch (type)
        {
            case 1:
            case 2:
            case 3:
            case 9:
                mediaEngine = mMediaServiceProxy.getEngineByType(0);
                break;
            case 4:
                mediaEngine = mMediaServiceProxy.getEngineByType(3);
                break;
            case 5:
                mediaEngine = mMediaServiceProxy.getEngineByType(1);
                break;
            case 10:
                mediaEngine = mMediaServiceProxy.getEngineByType(2);
                break;
            default:
                MyLog.i(TAG, "getMediaEngine type Error!!! current type is :" + type + "use ENGINE_TYPE_AUDIO as default");
                mediaEngine = mMediaServiceProxy.getEngineByType(3);
                break;
        }
        return mediaEngine;
    }

    /**
     * Goes through the cached lookup, so the recorder belongs to whatever engine was first stored
     * for this type.
     */
    private IProxyRecorder getMediaEngineRecorder(int type)
    {
        return getMediaEngineByType(type).getProxyRecorder();
    }

    /**
     * Same cached lookup as the recorder helper, returning that engine's player.
     */
    private IProxyPlayer getMediaEngineRlayer(int type)
    {
        return getMediaEngineByType(type).getProxyPlayer();
    }

    /**
     * 调用engine模块的创建端口接口，获取本端承载媒体时，socket的协议端口
     *
     * @param type 0-视频, 1-音频, 2-音视频
     * @return MediaUdpPorts
     */
    public MediaUdpPorts createMediaPorts(int type)
    {
        // EApp 4.0 及以上版本才读取RTP端口模式配置
        MediaPortsInfo mPortsInfo;
        // Default mode is 1; it becomes 0 only when the EApp version is known, compares at or
        // above 400, and config T1012 reads exactly "1". A null or any other config value keeps 1.
        int rtpMode = 1;
        VersionUtil.ProductVersion mEAppVersion = VersionUtil.getEAppVersion();
        // A missing version or one below 400 keeps the default and only logs.
        if (null == mEAppVersion)
        {
            MyLog.i(TAG, "Eapp versin is null");
        }
        else if (mEAppVersion.compareVersion(400) < 0)
        {
            MyLog.i(TAG, "EApp version < 4.0");
        }
        else
        {
            String uriRtpMod = DataManager.getUriFor("cm_tapp_config", "T1012");
            // The string is read with a null default; "1".equals on a null value returns false
            // instead of throwing.
            String rtpMod = DataManager.getDefaultManager().getString(uriRtpMod, null);
            if ("1".equals(rtpMod))
                rtpMode = 0;
        }
        MyLog.i(TAG, "rtpMode:" + rtpMode);
        // The type is passed to the engine unchanged and decides which ports are filled; the side
        // not requested is set to -1. Type 1, for example, yields (-1, -1, audio RTP, audio RTCP).
        // A null from the engine, or a type other than 0 to 2, returns null, so callers must
        // check.
        switch (type)
        {
            case 2:
                mPortsInfo = mMediaEngine.createMediaPorts(rtpMode, 2);
                if (mPortsInfo == null)
                    return null;
                MediaUdpPorts mediaUdpPorts = new MediaUdpPorts(mPortsInfo.videoRtpPort, mPortsInfo.videoRtcpPort, mPortsInfo.audioRtpPort,
                        mPortsInfo.audioRtcpPort);
                MyLog.i(TAG, "createMediaPorts type:" + type + " " + Utils.toSafeText(mediaUdpPorts.toString()));
                return mediaUdpPorts;
            case 1:
                mPortsInfo = mMediaEngine.createMediaPorts(rtpMode, 1);
                if (mPortsInfo == null)
                    return null;
                mediaUdpPorts = new MediaUdpPorts(-1, -1, mPortsInfo.audioRtpPort, mPortsInfo.audioRtcpPort);
                MyLog.i(TAG, "createMediaPorts type:" + type + " " + Utils.toSafeText(mediaUdpPorts.toString()));
                return mediaUdpPorts;

            case 0:
                mPortsInfo = mMediaEngine.createMediaPorts(rtpMode, 0);
                if (mPortsInfo == null)
                    return null;
                mediaUdpPorts = new MediaUdpPorts(mPortsInfo.videoRtpPort, mPortsInfo.videoRtcpPort, -1, -1);
                MyLog.i(TAG, "createMediaPorts type:" + type + " " + Utils.toSafeText(mediaUdpPorts.toString()));
                return mediaUdpPorts;
            default:
                MyLog.e(TAG, "createMediaPorts type: " + type + " unsupport");
                return null;
        }
    }

    /**
     * Releases the ports created on mMediaEngine by createMediaPorts.
     */
    public void releaseMediaPorts()
    {
        mMediaEngine.releaseMediaPorts();
    }

    public void sendPocTBCP(byte[] TBCPmsg, int TBCPmsgLen)
    {
        mMediaEngine.sendPocTBCP(TBCPmsg, TBCPmsgLen);
    }

    /**
     * Starts the player, then the recorder, then turns on link keep-alive. startPlayer always
     * returns true, so the result is false only when the recorder gives a negative task id.
     */
    public boolean startAudio()
    {
        MyLog.i(TAG, ">>startAudio");
        boolean bRet = startPlayer();
        int taskId = startRecorder();
        setLinkAlivePeriodWithFlagsOn();
        return bRet & (taskId >= 0);
    }

    /**
     * Recorder then player are stopped before the engine; each stop may sleep 200 ms if its start
     * was under 200 ms ago, so this can block for about 400 ms.
     */
    public void stop()
    {
        MyLog.i(TAG, "MediaManager stop");
        stopRecorder();
        stopPlayer();
        mMediaEngine.stop();
    }

    /**
     * Releases only the engine; the instance stays in mManagerMap and its recorder and player
     * fields are kept.
     */
    public void release()
    {
        MyLog.i(TAG, "MediaManager release");
        mMediaEngine.release();
    }

    /*
     * mute type : 1-麦克风, 2-扬声器, 可按位组合; true 静音, false 取消静音
     */
    public boolean setMute(int muteType, boolean muteFlag)
    {
        MyLog.i(TAG, "setMute muteType:" + muteType + ", muteFlag:" + muteFlag);
        // Each bit is tested independently: muteType 3 sets both, 0 changes nothing, and the call
        // returns true in every case. Example: setMute(1, true) makes the recorder discard audio
        // while leaving the player as it was.
        if ((muteType & 1) > 0)
        {
            mMicroMute = muteFlag;
            mRecorder.discardAudio(mMicroMute);
        }
        if ((muteType & 2) > 0)
        {
            mSpeakerMute = muteFlag;
            // Because of the OR, clearing speaker mute does not unmute the player while mAudioMute
            // is set.
            mPlayer.setAudioMute(mAudioMute | mSpeakerMute);
        }
        return true;
    }

    public void setAudioMute(boolean muteFlag)
    {
        // mAudioMute=true时，上行不传音频。
        MyLog.i(TAG, "setAudioMute " + muteFlag);
        // Uses the recorder's setMute, a separate switch from the discardAudio used for the
        // microphone bit, and recomputes the player's combined mute.
        mAudioMute = muteFlag;
        mRecorder.setMute(mAudioMute);
        mPlayer.setAudioMute(mAudioMute | mSpeakerMute);
    }

    public void dialDTMFCode(int number)
    {
        MyLog.i(TAG, "dialDTMFCode: " + number);
        mRecorder.dialDTMFCode(number);
    }

    public void resetMuteFlag()
    {
        MyLog.i(TAG, "reset mute flag");
        // Only the field changes; the recorder and player keep their current mute until the next
        // start or setMute/setAudioMute call.
        mAudioMute = false;
    }

    public void setRecorderMute(boolean muteFlag)
    {
        MyLog.i(TAG, "setRecorderMute " + muteFlag);
        // Does not update mAudioMute, so the next startRecorder overwrites this with the stored
        // flag.
        mRecorder.setMute(muteFlag);
    }

    public void setVideoParametersChangeListener(OnVideoParametersChangedAdapter listener)
    {
        MyLog.i(TAG, "setVideoParametersChangeListener");
        // Applied by the next startRecorder.
        mVideoParametersChangeListener = listener;
    }

    public void setLinkStateChangedListener(LinkStateChangedAdaptor listener)
    {
        MyLog.i(TAG, "setLinkStateChangedListener");
        if (listener == null)
        {
            MyLog.i(TAG, "mLinkStateListener listener = null");
        }
        // Null is allowed and is passed to the engine as-is at the next start.
        mLinkStateListener = listener;
    }

    public void setAmbaListener(BodyCameraMsgListener listener)
    {
        MyLog.i(TAG, "setAmbaListener");
        mAmbaListener = listener;
    }

    public void startListenAmba()
    {
        MyLog.i(TAG, "startListenAmba");
        // Registers whatever setAmbaListener last stored; changing the stored listener later needs
        // another call to reach the engine.
        mMediaEngine.setBodyCameraMsgListener(mAmbaListener);
    }

    public void stopListenAmba()
    {
        MyLog.i(TAG, "stopListenAmba");
        mMediaEngine.setBodyCameraMsgListener(null);
    }

    /**
     * Resolves the address first and touches the engine only on success; an unresolvable name
     * returns false and leaves the previous remote unchanged. The ports are forwarded without
     * range checks.
     */
    public boolean setRemoteAddress(String remoteIp, int videoRemoteRtpPort, int videoRemoteRtcpPort, int audioRemoteRtpPort,
            int audioRemoteRtcpPort)
    {
        InetAddress remoteAddress = null;
        try
        {
            // InetAddress.getByName accepts a literal address or a host name; a host name can
            // cause a blocking DNS lookup.
            remoteAddress = InetAddress.getByName(remoteIp);
        }
        catch (UnknownHostException e)
        {
            MyLog.e(TAG, "setRemoteIp:UnknowHostException");
            return false;
        }
        // Every value is passed through Utils.toSafeText before logging.
        MyLog.i(TAG, "remoteIp:" + Utils.toSafeText("" + remoteIp) + " videoRemoteRtpPort:"
                + Utils.toSafeText("" + videoRemoteRtpPort) + " videoRemoteRtcpPort:"
                + Utils.toSafeText("" + videoRemoteRtcpPort) + " audioRemoteRtpPort:"
                + Utils.toSafeText("" + audioRemoteRtpPort) + " audioRemoteRtcpPort:"
                + Utils.toSafeText("" + audioRemoteRtcpPort));
        mMediaEngine.setRemoteIp(remoteAddress);
        mMediaEngine.setRemotePorts(videoRemoteRtpPort, videoRemoteRtcpPort, audioRemoteRtpPort, audioRemoteRtcpPort);
        return true;
    }

    public int startRecorder()
    {
        MyLog.i(TAG, "start Recorder");
        // Taken before the engine call, so stopRecorder's short-run check measures from the moment
        // start was requested.
        mRecorderStartTime = System.currentTimeMillis();
        // Listener and mute state are pushed before starting so that values set while the recorder
        // was stopped are in force from the first frame.
        mMediaEngine.setLinkStateChangedListener(mLinkStateListener);
        mRecorder.setOnVideoParametersChangedListener(mVideoParametersChangeListener);
        // 设置录像的mute状态
        mRecorder.setMute(mAudioMute);
        // 设置discard的状态
        mRecorder.discardAudio(mMicroMute);
        // System.nanoTime is monotonic, so the measured duration is not affected by wall-clock
        // changes; 35,000,000 ns becomes 35 ms after the division.
        long preTime = System.nanoTime();
        int taskId = mMediaEngine.startRecorder();
        long nowTime = System.nanoTime();
        long durTime = (nowTime - preTime) / 1000000;
        MyLog.kpi("V_START_RECORD", "OpenRecorder=" + durTime + "ms");
        MyLog.i("SP_KPI", "[MediaManager]OpenRecorder=" + durTime + "ms");
        return taskId;
    }

    public boolean stopRecorder()
    {
        MyLog.i(TAG, "stop Recorder");
        // Milliseconds since the last startRecorder. A value from 1 to 199 triggers a fixed 200 ms
        // sleep rather than the remainder, so a stop 50 ms after start returns about 250 ms after
        // start. If startRecorder never ran the start time is 0, the duration is large, and no
        // sleep happens.
        Long mRecorderDurationTime = System.currentTimeMillis() - mRecorderStartTime;
        if (mRecorderDurationTime > 0 && mRecorderDurationTime < 200)
        {
            MyLog.i(TAG, "start and stop Recorder too fast , sleep 200ms");
            SystemClock.sleep(200);
        }
        mMediaEngine.stopRecorder();
        return true;
    }

    public void releaseRecorder()
    {
        MyLog.i(TAG, "release Recorder");
        mMediaEngine.releaseRecorder();
    }

    /**
     * Uses the cached per-type engine instead of mMediaEngine.
     */
    public void releaseRecorder(int engineType)
    {
        MyLog.i(TAG, "release Recorder");
        getMediaEngineByType(engineType).releaseRecorder();
    }

    public void setOnRcdErrorListener(OnRecorderErrorAdaptor ErrListen)
    {
        mRecorder.setOnErrorListener(ErrListen);
    }

    public void setOnRcdInfoListener(OnRecorderInfoAdaptor InfoListen)
    {
        mRecorder.setOnInfoListener(InfoListen);
    }

    public boolean setBackgroundRecord(boolean isBackRcd)
    {
        mRecorder.setBackgroundRecord(isBackRcd);
        return true;
    }

    /**
     * Checks run in order and return false at the first unsupported value; settings already
     * applied to the recorder by then are not undone.
     */
    public boolean setRecordParams(RecordParams paras)
    {
        if (paras == null)
        {
            MyLog.e(TAG, "setRecordParams paras is null");
            return false;
        }
        if (mRecorder == null)
        {
            MyLog.e(TAG, "setRecordParams rcd is null");
            return false;
        }

        // The video block runs only with a non-null encoder name, and only "H264" is accepted; the
        // encoder is set to -1 when video is disabled, otherwise to 2.
        if (paras.videoEncodeName != null)
        {
            // 视频编码器只支持H264
            if (!"H264".equals(paras.videoEncodeName))
            {
                MyLog.e(TAG, "setRecordParams media recorder only support H264, but now is: " + paras.videoEncodeName);
                return false;
            }
            if (paras.bDisableMediaRecorderVideo == true)
            {
                mRecorder.setVideoEncoder(-1);
            }
            else
            {
                mRecorder.setVideoEncoder(2);
            }
            mRecorder.setVideoFrameRate(paras.videoframeRate);
            mRecorder.setVideoEncodingBitRate(paras.videoBitRate);
            MyLog.i(TAG, "paras.videoPayloadType:" + paras.videoPayloadType);
            mRecorder.setVideoPayloadType(paras.videoPayloadType);

            // The ssrc strings and minimum resolution are added only when non-null; the rtx timer,
            // rtx payload type and AVPF values are always sent.
            Bundle bundle = new Bundle();
            if (paras.ssrcNormalLocal != null)
            {
                bundle.putString("ssrc_normal", paras.ssrcNormalLocal);
            }
            if (paras.ssrcRtxLocal != null)
            {
                bundle.putString("ssrc rtx", paras.ssrcRtxLocal);
            }
            bundle.putInt("time_rtx", paras.timeRtxLocal);
            bundle.putInt("videoPayload_rtx", paras.videoPayloadTypeRtx);
            bundle.putInt("AVPF", paras.avpfEnableLocal);
            if (paras.RRAMinResolution != null)
            {
                bundle.putString("RAA_resolution_min", paras.RRAMinResolution);
            }

            mRecorder.setParameters(bundle);
        }

        // The disable flag is checked before the name, so any non-null name is accepted when audio
        // is disabled. AMR and AMR-WB also set the bitrate; PCMU and PCMA do not; any other name
        // returns false.
        if (paras.audioEncodeName != null)
        {
            if (paras.bDisableMediaRecorderAudio == true)
            {
                mRecorder.setAudioEncoder(-1);
            }
            else if ("AMR".equals(paras.audioEncodeName))
            {
                // 音频编码器为AMR需要区分窄带和宽带
                mRecorder.setAudioEncoder(1);
                mRecorder.setAudioEncodingBitRate(paras.audioBitRate);
            }
            else if ("AMR-WB".equals(paras.audioEncodeName))
            {
                // 音频编码器为AMR需要区分窄带和宽带
                mRecorder.setAudioEncoder(2);
                mRecorder.setAudioEncodingBitRate(paras.audioBitRate);
            }
            else if ("PCMU".equals(paras.audioEncodeName))
            {
                mRecorder.setAudioEncoder(12);
            }
            else if ("PCMA".equals(paras.audioEncodeName))
            {
                mRecorder.setAudioEncoder(11);
            }
            else
            {
                MyLog.e(TAG, "setRecordParams media recorder only support AMR/PCMU/PCMA,but now is: " + paras.audioEncodeName);
                return false;
            }
            // Only sources 0 and 1 are passed on; anything else fails the whole call.
            switch (paras.audioSource)
            {
                case 0:
                    mRecorder.setAudioSource(0);
                    break;
                case 1:
                    mRecorder.setAudioSource(1);
                    break;
                default:
                    MyLog.e(TAG, "setRecordParams audioSource: " + paras.audioSource + " not support");
                    return false;
            }
            mRecorder.setAudioSamplingRate(paras.audioSamplingRate);
        }

        // Record mode and output format are validated even when neither audio nor video was
        // configured; the accepted values pass through unchanged.
        switch (paras.recordMode)
        {
            case 0:
                mRecorder.setRecordMode(0);
                break;
            case 1:
                mRecorder.setRecordMode(1);
                break;
            default:
                MyLog.e(TAG, "setRecordParams recordMode: " + paras.recordMode + " not support");
                return false;
        }

        switch (paras.outputFormat)
        {
            case 0:
                mRecorder.setOutputFormat(0);
                break;
            case 1:
                mRecorder.setOutputFormat(1);
                break;
            case 2:
                mRecorder.setOutputFormat(2);
                break;
            default:
                MyLog.e(TAG, "setRecordParams outputFormat: " + paras.outputFormat + " not support");
                return false;
        }

        // These are always applied; outputFile may still be its default null.
        mRecorder.setOutputFile(paras.outputFile);
        mRecorder.setAudioNSStatus(paras.audioNSStatus);
        mRecorder.setAudioMode(paras.audioMode);
        // -1, the RecordParams default, leaves the recorder's noise-suppression policy untouched.
        if (paras.audioNSPolicy != -1)
        {
            mRecorder.setAudioNSPolicy(paras.audioNSPolicy);
        }
        mRecorder.setWaterMark(paras.isWaterMark);
        MyLog.i(TAG, "setRecordParams " + paras.toString());
        return true;
    }

    public boolean setRecorderSurfaceView(SurfaceView recorderView)
    {
        if (mRecorder == null)
        {
            MyLog.e(TAG, "setRecorderSurfaceView recorder is null");
            return false;
        }

        // A null view returns false and leaves the preview as it was.
        if (recorderView != null)
        {
            mRecorder.setPreviewDisplay((SurfaceView) recorderView);
            return true;
        }
        else
        {
            return false;
        }
    }

    public boolean setRecorderSurfaceView(Surface surface)
    {
        if (mRecorder == null)
        {
            MyLog.e(TAG, "setRecorderSurfaceView recorder is null");
            return false;
        }

        // Unlike the SurfaceView overload, a null surface is forwarded too and the call still
        // returns true.
        if (surface != null)
        {
            MyLog.i(TAG, "setRecorderSurfaceView surface isValid: " + surface.isValid());
        }
        else
        {
            MyLog.i(TAG, "setRecorderSurfaceView set mRecorder a null surface");
        }
        mRecorder.resetPreviewSurface(surface);

        return true;
    }

    public boolean setOrientationHint(int orientationHint)
    {
        if (mRecorder == null)
        {
            MyLog.e(TAG, "setOrientationHint rcd is null");
            return false;
        }

        // Accepts 0 to 360 inclusive; 90 is applied, while -90 or 450 returns false without
        // touching the recorder.
        if (orientationHint >= 0 && orientationHint <= 360)
        {
            mRecorder.setOrientationHint(orientationHint);
            MyLog.i(TAG, "setOrientationHint orientationHint:" + orientationHint);
            return true;
        }
        else
        {
            MyLog.i(TAG, "setOrientationHint orientationHint:" + orientationHint + " fail");
            return false;
        }
    }

    public boolean setRcdVideoSize(int width, int height)
    {
        if (mRecorder == null)
        {
            MyLog.e(TAG, "setRcdVideoSize rcd is null");
            return false;
        }

        // Width and height are forwarded without validation.
        mRecorder.setVideoSize(width, height);
        MyLog.i(TAG, "setRcdVideoSize width:" + width + " height:" + height);
        return true;
    }

    public boolean startPlayer()
    {
        MyLog.e(TAG, "startplayer");
        if (mLinkStateListener == null)
        {
            MyLog.i(TAG, "mLinkStateListener = null");
        }
        // Listener and combined mute are applied before the timestamp and the engine start, so a
        // player started after setMute or setAudioMute honours them.
        mMediaEngine.setLinkStateChangedListener(mLinkStateListener);
        mPlayer.setAudioMute(mAudioMute | mSpeakerMute);
        mPlayerStartTime = System.currentTimeMillis();
        mMediaEngine.startPlayer();
        return true;
    }

    public boolean stopPlayer()
    {
        MyLog.i(TAG, "stopPlayer: set isPlayerStart as false");
        // Kept in a field as well as used here; the 200 ms rule matches stopRecorder, so stopping
        // 120 ms after start waits a further 200 ms.
        mPlayerDurationTime = System.currentTimeMillis() - mPlayerStartTime;
        MyLog.i(TAG, "stopPlayer: mPlayerDurationTime = " + mPlayerDurationTime + "ms");
        if (mPlayerDurationTime > 0 && mPlayerDurationTime < 200)
        {
            SystemClock.sleep(200);
        }
        mMediaEngine.stopPlayer();
        return true;
    }

    public void stopRingPlayer()
    {
        // Stops through the engine without the short-run sleep and without updating
        // mPlayerDurationTime.
        mMediaEngine.stopPlayer();
    }

    public void releasePlayer()
    {
        MyLog.i(TAG, "releasePlayer");
        mMediaEngine.releasePlayer();
    }

    public void setLinkAlivePeriodWithFlagsOn()
    {
        // Called by startAudio; setLinkAlivePeriodWithFlagsOff sends false with -1 and 1 instead.
        mMediaEngine.setLinkAlivePeriodWithFlags(true, 20, 15L);
    }

    public void setLinkAlivePeriodWithFlagsOff()
    {
        mMediaEngine.setLinkAlivePeriodWithFlags(false, -1, 1L);
    }

    public void setOnPlayErrorListener(OnPlayerErrorListener ErrListen)
    {
    }

    public void setOnPlayInfoListener(OnPlayerInfoListener InfoListen)
    {
    }

    /**
     * Passes the surface taken from the view's holder to setDisplaySurface; a null view returns
     * false.
     */
    public boolean setPlayerSurfaceView(SurfaceView playerView)
    {
        if (mPlayer == null)
        {
            MyLog.e(TAG, "setPlayerSurfaceView player is null");
            return false;
        }

        if (playerView != null)
        {
            mPlayer.setDisplaySurface(((SurfaceView) playerView).getHolder().getSurface());
            return true;
        }
        else
        {
            return false;
        }
    }

    public boolean setPlayerSurfaceView(Surface surface)
    {
        if (mPlayer == null)
        {
            MyLog.e(TAG, "setPlayerSurfaceView player is null");
            return false;
        }

        // This overload uses resetDisplaySurface, whereas setPlayerSurface and the SurfaceView
        // overload call setDisplaySurface.
        if (surface != null)
        {
            mPlayer.resetDisplaySurface(surface);

            return true;
        }
        else
        {
            return false;
        }
    }

    public boolean setPlayerSurface(Surface playerSurface)
    {
        if (mPlayer == null)
        {
            MyLog.e(TAG, "setPlayerSurfaceView player is null");
            return false;
        }

        if (playerSurface != null)
        {
            mPlayer.setDisplaySurface(playerSurface);
            return true;
        }
        else
        {
            return false;
        }
    }

    public boolean setPlayerParams(PlayerParams paras)
    {
        MyLog.i(TAG, "setPlayerParams");
        // The player is stopped and released before paras is checked, so even a null argument or a
        // failed call leaves playback torn down.
        mMediaEngine.stopPlayer();
        mMediaEngine.releasePlayer();
        if (paras == null)
        {
            MyLog.e(TAG, "setPlayerParams paras is null");
            return false;
        }
        MyLog.i(TAG, "@@setPlayerParams:" + paras.toString());
        if (mPlayer == null)
        {
            MyLog.e(TAG, "setPlayerParams play is null");
            return false;
        }
        // When video is disabled the caller's videoPyloadType is overwritten with -1 and no
        // payload type is sent; decoder name and sampling rate are sent either way.
        if (paras.videoDecorderName != null)
        {
            if (paras.bDisableMediaPlayerVideo == true)
            {
                paras.videoPyloadType = -1;
            }
            else
            {
                mPlayer.setVideoPayloadType(paras.videoPyloadType);
            }
            mPlayer.setVideoDecoderType(paras.videoDecorderName);
            mPlayer.setVideoSamplingRate(paras.videoSamplingRate);

            // Only 1 enables FIR; any other value skips the call, so an earlier enable is not
            // cleared here.
            if (paras.firStatus == 1)
            {
                mPlayer.setFirStatus(true);
            }

            // Same keys as the recorder bundle except for the minimum-resolution entry; the ssrc
            // strings are added only when non-null.
            Bundle bundle = new Bundle();
            if (paras.ssrcNormalRemote != null)
            {
                bundle.putString("ssrc_normal", paras.ssrcNormalRemote);
            }
            if (paras.ssrcRtxRemote != null)
            {
                bundle.putString("ssrc rtx", paras.ssrcRtxRemote);
            }
            bundle.putInt("time_rtx", paras.timeRtxRemote);
            bundle.putInt("videoPayload_rtx", paras.videoPayloadTypeRtx);

            bundle.putInt("AVPF", paras.avpfEnableRemote);
            mPlayer.setParameters(bundle);
        }

        if (paras.audioDecorderName != null)
        {
            // Mirrors the video branch: disabling audio sets the caller's audioPyloadType to -1
            // and skips sending it.
            if (paras.bDisableMediaPlayerAudio == true)
            {
                paras.audioPyloadType = -1;
            }
            else
            {
                mPlayer.setAudioPayloadType(paras.audioPyloadType);
            }
            mPlayer.setAudioDecoderType(paras.audioDecorderName);
            mPlayer.setAudioSamplingRate(paras.audioSamplingRate);
        }
        else
        {
            // With no audio decoder name, the default payload, decoder and rate are applied only
            // if a video decoder was given; a call with neither configures no decoders.
            if (paras.videoDecorderName != null) //仅当为视频通话时，播放端打开音频解码器
            {
                mPlayer.setAudioPayloadType(dufault_AudioPyloadType);
                mPlayer.setAudioDecoderType(dufault_AudioDecorderName);
                mPlayer.setAudioSamplingRate(dufault_AudioSamplingRate);
            }
        }
        // Always applied; isProcessing and isAgcEnabled are package-private in PlayerParams, so
        // outside this package they keep their defaults of 0 and false.
        mPlayer.setStreamType(paras.streamType);
        mPlayer.setAudioProcessing(paras.isProcessing);
        mPlayer.setAgcEnabled(paras.isAgcEnabled);
        MyLog.i(TAG, "set PLAY_PRIORITY as :" + paras.playPriority);
        mPlayer.setPriority(paras.playPriority);
        MyLog.i(TAG, "setPlayerParams " + paras.toString());
        return true;
    }

    public void setAgcEnabled(boolean isEnable)
    {
        MyLog.i(TAG, "setAgcEnable :" + isEnable);
        if (mPlayer != null)
        {
            // Skipped silently when no player is held.
            mPlayer.setAgcEnabled(isEnable);
        }

    }

    public void setAgcEnabled(boolean isEnable, int engineType)
    {
        MyLog.i(TAG, "setAgcEnable :" + isEnable);
        // Looks up the player through the cached per-type engine twice, once for the null check
        // and once for the call.
        if (getMediaEngineRlayer(engineType) != null)
            getMediaEngineRlayer(engineType).setAgcEnabled(isEnable);

    }

    public NetworkStatisticsInfoInPercent getNetworkStatisticsInfo()
    {
        // Uses mMediaEngine; the overload below uses the engine cached for a caller type, which
        // can be a different engine.
        return mMediaEngine.getNetworkStatisticsInfo();
    }

    public NetworkStatisticsInfoInPercent getNetworkStatisticsInfo(int engineType)
    {
        return getMediaEngineByType(engineType).getNetworkStatisticsInfo();

    }

    public void setNatFirstPacketSendFlag(boolean flag)
    {
        MyLog.i(TAG, "setNatFirstPacketSendFlag:" + flag);
        mMediaEngine.setNatFirstPacketSendFlag(flag);
    }

    public void setNatFirstPacketSendFlag(boolean flag, int engineType)
    {
        MyLog.i(TAG, "setNatFirstPacketSendFlag:" + flag);
        // Per-type variant routed through the mEngineMap cache.
        getMediaEngineByType(engineType).setNatFirstPacketSendFlag(flag);
    }

    public void setNatHeartBeatFlag(boolean flag)
    {
        MyLog.i(TAG, "setNatHeartBeatFlag:" + flag);
        mMediaEngine.setNatHeartBeatFlag(flag);
    }

    public void setVideoSsrc(long videoSsrc)
    {
        MyLog.i(TAG, "setSsrc, videoSsrc:" + Utils.toSafeText("" + videoSsrc));
        mMediaEngine.setVideoSsrc(videoSsrc);
    }

    public void setAudioSsrc(long audioSsrc)
    {
        MyLog.i(TAG, "setSsrc, audioSsrc:" + Utils.toSafeText("" + audioSsrc));
        mMediaEngine.setAudioSsrc(audioSsrc);
    }

    public void setDfxListener(int type, IMediaListener listener)
    {
        if (mPlayer != null)
        {
            // Ignored when no player is held; the type is forwarded unchanged.
            mPlayer.setListener(type, listener);
        }
    }

    public void setEncryptSwitch(boolean enable, int mode)
    {
        MyLog.i(TAG, "MediaManager------setEncryptSwitch enbale:" + enable);
        mMediaEngine.setEncryptSwitch(enable, mode);
    }

    public boolean isSupportCryptoSuite(String suiteValue)
    {
        MyLog.i(TAG, "MediaManager------isSupportCryptoSuite");
        // A null bundle counts as unsupported; otherwise Bundle.getBoolean returns false when the
        // CryptoSwitch key is missing.
        Bundle bundle = mMediaEngine.requestCryptoInfo(suiteValue);
        if (bundle == null)
        {
            MyLog.e(TAG, "MediaManager------isSupportCryptoSuite, bundle is null");
            return false;
        }
        return bundle.getBoolean("CryptoSwitch");
    }

    public String requestCryptoInfo(String requestValue)
    {
        MyLog.i(TAG, "MediaManager------requestCryptoInfo");
        // An empty string is returned when the engine gives no bundle or reports the suite
        // unsupported.
        String CipherKey = "";
        Bundle bundle = mMediaEngine.requestCryptoInfo(requestValue);

        if (bundle == null)
        {
            MyLog.e(TAG, "MediaManager------requestCryptoInfo, bundle is null");
            return CipherKey;
        }
        if (!bundle.getBoolean("CryptoSwitch"))
        {
            MyLog.e(TAG, "MediaManager------requestCryptoInfo, unsupport current suite ");
            return CipherKey;
        }

        // Bundle.getString returns null if the key is absent, so callers can get null as well as
        // an empty string.
        return bundle.getString("CipherKey");
    }

    public boolean addACryptoPolicy(boolean bsrtpmode, boolean bSender, String suiteValue, String cipherKey)
    {
        MyLog.i(TAG, "MediaManager------addACryptoPolicy");
        // The suite and key travel to the engine in a Bundle; the mode and direction flags and the
        // result pass through unchanged.
        Bundle bundle = new Bundle();
        bundle.putString("CryptoSuite", suiteValue);
        bundle.putString("CipherKey", cipherKey);
        return mMediaEngine.addACryptoPolicy(bsrtpmode, bSender, bundle);
    }

    public void clearAllPolicies()
    {
        MyLog.i(TAG, "MediaManager------clearAllPolicies and disable encrypt function");
        // Encryption is switched off before the policies are cleared.
        mMediaEngine.setEncryptSwitch(false, 2);
        mMediaEngine.clearAllPolicies();
    }

    public void isCustomizeCamera()
    {
    }

    public boolean startPreview()
    {
        MyLog.i(TAG, "MediaManager------startPreview");
        // This and the following camera methods forward to mCamera, which the singleton never
        // sets.
        return mCamera.startPreview();
    }

    public boolean stopPreview()
    {
        MyLog.i(TAG, "MediaManager------stopPreview");
        return mCamera.stopPreview();
    }

    public boolean setPreviewSize(int width, int height)
    {
        MyLog.i(TAG, "MediaManager------setPreviewSize");
        return mCamera.setPreviewSize(width, height);
    }

    public boolean setPreviewDisplay(Surface surface)
    {
        MyLog.i(TAG, "MediaManager------setPreviewDisplay");
        return mCamera.setPreviewDisplay(surface);
    }

    public boolean setDisplayOrientation(int degrees)
    {
        MyLog.i(TAG, "MediaManager------setDisplayOrientation");
        return mCamera.setDisplayOrientation(degrees);
    }

    public int getCameraType()
    {
        MyLog.i(TAG, "MediaManager------getCameraType");
        return mCamera.getCameraType();
    }

    public boolean setWhiteBalance(String value)
    {
        MyLog.i(TAG, "MediaManager------setWhiteBalance");
        return mCamera.setWhiteBalance(value);
    }

    public boolean setZoom(int value)
    {
        MyLog.i(TAG, "MediaManager------setZoom");
        return mCamera.setZoom(value);
    }

    public List<Format> getSupportFormat()
    {
        MyLog.i(TAG, "MediaManager------getSupportFormat");
        return mCamera.getSupportFormat();
    }

    public void setOnVideoSizeChangedListener(OnVideoSizeChangedAdaptor listener)
    {
        MyLog.i(TAG, "MediaManager------setOnVideoSizeChangedListener");
        // Registered on mPlayer directly, not through the engine.
        mPlayer.setOnVideoSizeChangedListener(listener);
    }

    public void setVideoRecordDirection(int Direction)
    {
        MyLog.i(TAG, "MediaManager------setVideoRecordDirection");
        mRecorder.setVideoRecordDirection(Direction);
    }

    public void setAcceptRecorderResolutionChange(boolean benable)
    {
        MyLog.i(TAG, "MediaManager------setAcceptRecorderResolutionChange ， enable:" + benable);
        // Each call sends a bundle holding only this one key to the recorder.
        Bundle mBundle = new Bundle();
        mBundle.putBoolean("RAA_video_enable", benable);
        mRecorder.setParameters(mBundle);
    }

    public void setISStartResulutionAdjust(boolean isStart)
    {
        MyLog.i(TAG, "MediaManager------startResulutionAdjust ， isStart:" + isStart);
        // Single-key bundle, same pattern as setAcceptRecorderResolutionChange.
        Bundle mBundle = new Bundle();
        mBundle.putBoolean("RAA_video_result", isStart);
        mRecorder.setParameters(mBundle);
    }

    /**
     * 获取视频帧格式
     *
     * @param w
     * @param h
     * @return
     */
    public static String convertSizeToFormat(int w, int h)
    {
        String formatStr = "CIF";
        // The label comes from the pixel area, not from width or height alone. Thresholds: above
        // 921600 is 1080P, above 414720 is 720P, above 101376 is D1, above 25344 is CIF, otherwise
        // QCIF. So 1280x720 gives 720P, 640x480 (307200) gives D1, 352x288 gives CIF and 176x144
        // gives QCIF.
        int videoSize = w * h;
        // A zero or negative area, including one from int overflow of w * h, returns "CIF" with an
        // error log.
        if (videoSize <= 0)
        {
            MyLog.e(TAG, "convertSizeToFormat, ERR, w*h <= 0!");
            return formatStr;
        }
        if (videoSize > 1280 * 720)
        {
            formatStr = "1080P";
        }
        else if (videoSize > 1280 * 324)
        {
            formatStr = "720P";
        }
        else if (videoSize > 704 * 144)
        {
            formatStr = "D1";
        }
        else if (videoSize > 352 * 72)
        {
            formatStr = "CIF";
        }
        else
        {
            formatStr = "QCIF";
        }

        return formatStr;
    }

    /**
     * 仅TD终端返回true，EP_720模组、SIRIUS模组及ALKAID型号除外
     */
    public static boolean isCameraForTD()
    {
        boolean ret;
        // The model exclusions checked next can only turn a true result into false.
        ret = DeviceInfo.isTDTerminal();

        // EP_720模组、SIRIUS模组和ALKAID型号不适用
        if ((DeviceInfo.isEP_720MODLE()) || (DeviceInfo.isSIRIUS_MODLE())
                || "ALKAID".equals(DeviceInfo.MODEL))
        {
            ret = false;
        }
        MyLog.i(TAG, "isCameraForTD:" + ret);
        return ret;
    }

    private int getRtpAndRtcpAbnormalDetectDuration()
    {
        // Reads the duration from config key T1700, passing 20 as the default argument.
        String uriDetectDuration = DataManager.getUriFor("cm_tapp_config", "T1700");
        int detectDuration = DataManager.getDefaultManager().getInt(uriDetectDuration, 20);
        MyLog.i(TAG, "getRtpAndRtcpAbnormalDetectDuration:" + detectDuration);
        return detectDuration;
    }

    /**
     * Non-static inner class, so each instance is tied to the enclosing MediaManager;
     * createMediaPorts uses -1 for the side not allocated.
     */
    public final class MediaUdpPorts
    {
        public int videoRtpPort = 0;
        public int videoRtcpPort = 0;
        public int audioRtpPort = 0;
        public int audioRtcpPort = 0;

        public MediaUdpPorts(int videoRtpPort, int videoRtcpPort, int audioRtpPort, int audioRtcpPort)
        {
            super();
            this.videoRtpPort = videoRtpPort;
            this.videoRtcpPort = videoRtcpPort;
            this.audioRtpPort = audioRtpPort;
            this.audioRtcpPort = audioRtcpPort;
        }

        public String toString()
        {
            // Every port is passed through Utils.toSafeText before being appended.
            StringBuffer str = new StringBuffer();
            str.append("videoRtpPort:");
            str.append(Utils.toSafeText("" + this.videoRtpPort));
            str.append(", videoRtcpPort:");
            str.append(Utils.toSafeText("" + this.videoRtcpPort));
            str.append(", audioRtpPort:");
            str.append(Utils.toSafeText("" + this.audioRtpPort));
            str.append(", audioRtcpPort:");
            str.append(Utils.toSafeText("" + this.audioRtcpPort));
            return str.toString();
        }
    }

    /**
     * Input to setRecordParams: a null videoEncodeName or audioEncodeName skips that whole
     * section, and audioNSPolicy at -1 leaves the recorder's policy as it is.
     */
    public final static class RecordParams
    {
        public String videoEncodeName = null;
        public int videoframeRate = 25;
        public int videoBitRate = 1000000;

        public int audioSource = 0;
        public String audioEncodeName = null;
        public int audioSamplingRate = 8000;
        public int audioBitRate = 12200;

        public int recordMode = 0;
        public int outputFormat = 0;
        public String outputFile = null;
        public boolean isWaterMark = false;
        public boolean videoRotate = false;
        public boolean audioNSStatus = false;
        public int audioNSPolicy = -1;
        public int audioMode = 0;

        public int videoPayloadType = 102;
        public String ssrcNormalLocal = null;
        public String ssrcRtxLocal = null;
        public int avpfEnableLocal = 0;
        public int videoPayloadTypeRtx = 103;
        public int timeRtxLocal = 1000;
        public boolean bDisableMediaRecorderAudio = false;
        public boolean bDisableMediaRecorderVideo = false;
        public String RRAMinResolution = null;

        public String toString()// RecordParams
        {
            StringBuffer str = new StringBuffer();
            str.append("videoEncodeName:");
            str.append(this.videoEncodeName);
            str.append(", videoframeRate:");
            str.append(this.videoframeRate);
            str.append(", videoBitRate:");
            str.append(this.videoBitRate);

            str.append(", audioSource:");
            str.append(this.audioSource);
            str.append(", audioEncodeName:");
            str.append(this.audioEncodeName);
            str.append(", audioSamplingRate:");
            str.append(this.audioSamplingRate);
            str.append(", audioBitRate:");
            str.append(this.audioBitRate);

            str.append(", recordMode:");
            str.append(this.recordMode);
            str.append(", outputFormat:");
            str.append(this.outputFormat);
            str.append(", videoRotate:");
            str.append(this.videoRotate);
            str.append(", isWaterMark:");
            str.append(this.isWaterMark);
            str.append(", audioNSStatus:");
            str.append(this.audioNSStatus);
            str.append(", audioNSPolicy:");
            str.append(this.audioNSPolicy);

            str.append(", videoPayloadType:");
            str.append(this.videoPayloadType);
            str.append(", ssrcNormalLocal:");
            str.append(Utils.toSafeText(this.ssrcNormalLocal));
            str.append(", ssrcRtxLocal:");
            str.append(Utils.toSafeText(this.ssrcRtxLocal));
            str.append(", avpfEnableLocal:");
            str.append(this.avpfEnableLocal);
            str.append(", videoPayloadTypeRtx:");
            str.append(this.videoPayloadTypeRtx);
            str.append(", timeRtxLocal:");
            str.append(this.timeRtxLocal);
            str.append(", RRAMinResolution:");
            str.append(this.RRAMinResolution);
            return str.toString();
        }
    }

    /**
     * Input to setPlayerParams: null decoder names skip their sections, and the disable flags make
     * setPlayerParams overwrite the matching payload type with -1.
     */
    public final static class PlayerParams
    {
        public int videoPyloadType = 102;
        public String videoDecorderName = null;
        public int videoSamplingRate = 90000;

        public int audioPyloadType = 114;
        public String audioDecorderName = null;
        public int audioSamplingRate = 8000;

        public int streamType = 0;
        int isProcessing = 0;
        boolean isAgcEnabled = false;
        public int playPriority = 0;
        public int firStatus = -1;

        public String ssrcNormalRemote = null;
        public String ssrcRtxRemote = null;
        public int videoPayloadTypeRtx = 103;
        public int timeRtxRemote = 1000;
        public int avpfEnableRemote = -1;
        public boolean bDisableMediaPlayerAudio = false;
        public boolean bDisableMediaPlayerVideo = false;

        public String toString()
        {
            // PlayerParams
            StringBuffer str = new StringBuffer();
            str.append("videoPyloadType:");
            str.append(this.videoPyloadType);
            str.append(", videoDecorderName:");
            str.append(this.videoDecorderName);
            str.append(", videoSamplingRate:");
            str.append(this.videoSamplingRate);

            str.append(", audioPyloadType:");
            str.append(this.audioPyloadType);
            str.append(", audioDecorderName:");
            str.append(this.audioDecorderName);
            str.append(", audioSamplingRate:");
            str.append(this.audioSamplingRate);

            str.append(", streamType:");
            str.append(this.streamType);

            str.append(", firStatus:");
            str.append(this.firStatus);
            str.append(", avpfEnableRemote:");
            str.append(this.avpfEnableRemote);
            str.append(", ssrcNormalRemote:");
            str.append(Utils.toSafeText(this.ssrcNormalRemote));
            str.append(", ssrcRtxRemote:");
            str.append(Utils.toSafeText(this.ssrcRtxRemote));
            str.append(", videoPayloadTypeRtx:");
            str.append(this.videoPayloadTypeRtx);
            str.append(", timeRtxRemote:");
            str.append(this.timeRtxRemote);

            return str.toString();
        }
    }
}

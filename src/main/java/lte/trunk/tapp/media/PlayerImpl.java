/*
 * Wraps a NewPlayer that plays incoming RTP and RTCP audio and video, and keeps its settings so
 * they can be reapplied to a new player on each start. Callers set codec names, payload types,
 * sampling rates, SSRCs, a display surface and listeners, either through the setters or through
 * named keys in a Bundle passed to setParameters. start() passes the audio type to the crypto
 * layer, builds a new player, applies tuning values read from MediaConfigureDataManger, reapplies
 * the stored settings, and builds an SDP-style data source. It then registers callbacks and begins
 * asynchronous preparation; playback begins in the onPrepared callback. Packets enter through the
 * inner PlayerInputPacket and reach the player only while the running flag is set. Instance state
 * is guarded by the instance monitor, and static start, stop and release counters shared by every
 * instance are guarded by a separate static lock.
 */
package lte.trunk.tapp.media;

import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.Surface;

import java.io.IOException;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import lte.trunk.tapp.media.encryption.CryptoOperationLayer;
import lte.trunk.tapp.media.enhance.sessionRecord.itf.ISessionPlaybackListener;
import lte.trunk.tapp.media.newplayer.NewPlayer;
import lte.trunk.tapp.media.streaming.gl.FakeSurfaceHolder;
import lte.trunk.tapp.media.utils.MediaLog;
import lte.trunk.tapp.media.utils.PlatformInfo;
import lte.trunk.tapp.sdk.common.Utils;
import lte.trunk.tapp.sdk.media.OnPlayerErrorListener;
import lte.trunk.tapp.sdk.media.OnPlayerInfoListener;
import lte.trunk.tapp.sdk.media.OnPlayerStatisticsListener;
import lte.trunk.tapp.sdk.media.OnVideoSizeChangedListener;
import lte.trunk.tapp.sdk.media.itf.IMediaListener;

public class PlayerImpl implements IPlayer
{
    /**
     * Log tag used only for the begin and end timing markers that start() writes.
     */
    private static final String SP_KPI_TAG = "SP_KPI";

    /**
     * Per-instance log prefix built in the constructor from the instance number and the engine id;
     * instance 3 on engine 7 gives "PLA3_ME7".
     */
    private String tag;

    /**
     * Next instance number, shared by every PlayerImpl; the constructor reads and increments it
     * without taking a lock.
     */
    private static int _id = 0;

    /**
     * Lifecycle state: 0 initially and after release(), 2 after start(), and 1 after a stop() that
     * follows a start(). stop() and release() use it to decide which counters to bump.
     */
    private int mCurrentState = 0;

    private int id = -1;

    /**
     * Null until start() and again after release(); each start() assigns a newly built NewPlayer.
     */
    private NewPlayer mPlayer = null;

    /**
     * Holds the display surface. It is handed to the player in start() and in resetDisplaySurface,
     * and its surface is released by setSurfaceStatus(2) and by stopRendering.
     */
    private FakeSurfaceHolder mFakeSurfaceHolder = null;

    /**
     * The client listeners below are read through synchronized getters each time a player callback
     * fires, so replacing one takes effect without a restart.
     */
    private OnPlayerErrorListener mOnErrorListener = null;

    private OnPlayerInfoListener mOnInfoListener = null;

    private OnPlayerStatisticsListener mOnStatisticsListener = null;

    private OnVideoSizeChangedListener mOnVideoSizeChangedListener = null;

    /**
     * Codec name written into the video rtpmap line of the SDP.
     */
    private String mVideoDecoderType = "H264";

    /**
     * -1 means there is no video track. The SDP then has no video section, notifyParametersUpdated
     * omits the video rate, and setParameterForPlayer picks its audio-only values.
     */
    private int mVideoPayloadType = -1;
    
    /**
     * Handed to the player only inside start().
     */
    private boolean mVideoFirStatus = false;

    /**
     * Video clock rate written after the codec name in the rtpmap line.
     */
    private int mVideoSamplingRate = 90000;

    /**
     * Audio codec name for the rtpmap line; the exact value "AMR" also selects crypto codec type
     * 1.
     */
    private String mAudioDecodeType = "AMR";

    /**
     * -1 means there is no audio track, so the SDP has no audio section and no audio rate is
     * reported.
     */
    private int mAudioPayloadType = -1;

    /**
     * Written as the octet-align value of the audio fmtp line and passed to the crypto layer.
     */
    private int mAudioPackMode = 1;

    /**
     * Audio clock rate for the rtpmap line; it is also a NewPlayer constructor argument, so a
     * change reaches the player only at the next start().
     */
    private int mAudioSamplingRate = 8000;

    /**
     * This and the audio fields below are kept so that start() can apply them again to each new
     * player.
     */
    private boolean mMute = false;

    private int mStreamType = -1;

    private int mAudioProcessing = 0;

    private boolean mAgcEnabled = false;

    /**
     * Stays in the range 0 to 2 because setEnhanceVolumeLevel clamps it.
     */
    private int mEnhanceVolume = 0;

    /** 设置优先级 */
    private int mPriority = 0;

    /** 用于发包的输入接口 */
    private IInputPacket mInputPacket = null;

    /** 用于回调 */
    private IMediaHandlerPlayerListener mMediaHandlerListener = null;

    /** 用于回调 */
    private ISessionPlaybackListener mPlaybackListener = null;

    /**
     * Totals shared by all instances, guarded by mStatisticLock and logged at each start().
     */
    private static long mStartCount = 0L;

    private static long mStopCount = 0L;

    private static long mReleaseCount = 0L;

    /**
     * Guards packet forwarding and the start done in onPrepared. It is set just before
     * asynchronous preparation and cleared by stop().
     */
    private boolean mIsPlayerRunning = false;

    /**
     * 0 means unset: start() gives an SSRC to the player only when it is nonzero.
     */
    private int mVideoSSRC = 0;

    private int mAudioSSRC = 0;

    /**
     * Set from the "AVPF" integer key, where any nonzero value enables it.
     */
    private boolean mAvpfEnable = false;

    /**
     * Read during start() and handed to the player as RTP_RTX_TIME_MS.
     */
    private int mRtxTimeMs = 1000;

    /**
     * Typed listeners kept so that start() can register them on each new player; release() empties
     * the map.
     */
    private ConcurrentHashMap<Integer, IMediaListener> mListenerMap =
            new ConcurrentHashMap<Integer, IMediaListener>();

    /**
     * Static, so the counters of all instances share one lock that is separate from each instance
     * monitor.
     */
    private static final Object mStatisticLock = new Object();

    /**
     * Passed as the second argument of setForcePlaySwitch.
     */
    private boolean mAudioForcePlay = false;
    
    private boolean mAudioComfortNoiseSwitch = false;
    
    /**
     * Used in the log tag and as the key for the crypto layer audio type.
     */
    private int mEngineId = -1;

    /**
     * Creates the packet input object once, so callers can hold it across start and stop cycles.
     * The player itself is not built until start().
     */
    public PlayerImpl(int engineId){
        id = _id;
        mEngineId = engineId;
        _id += 1;
        tag = "PLA" + id + "_ME" + engineId;

        MediaLog.i(tag, "PlayerImpl()");
        mInputPacket = new PlayerInputPacket();
        
    }
    
    /**
     * Player callbacks and packet pushes call this, so the flag is read under the instance
     * monitor.
     */
    private boolean isRunning()
    {
        synchronized (this)
        {
            return mIsPlayerRunning;
        }
    }
    
    private NewPlayer getNewPlayer(){
        synchronized (this)
        {
            return mPlayer;
        }
    }

    private void incrementReleaseCounter()
    {
        synchronized(mStatisticLock)
        {
            mReleaseCount++;
        }
    }

    private long getReleaseCounter(){
        synchronized(mStatisticLock)
        {
            return mReleaseCount;
        }
    }


    private void incrementStartCount(){
        synchronized(mStatisticLock){
            mStartCount++;
        }
    }

    private long getStartCount(){
        synchronized (mStatisticLock){
            return mStartCount;
        }
    }


    private void incrementStopCounter(){
        synchronized(mStatisticLock){
            mStopCount++;
        }
    }

    private long getStopCounter(){
        synchronized(mStatisticLock){
            return mStopCount;
        }
    }

    /**
     * The same object is returned for the whole life of this instance.
     */
    @Override
    public synchronized IInputPacket getInputPacket()
    {
        return mInputPacket;
    }

    private IMediaHandlerPlayerListener getMediaHandlerListener()
    {
        synchronized (this)
        {
            return mMediaHandlerListener;
        }
    }

    @Override
    public synchronized void setMediaPlayerListener(IMediaHandlerPlayerListener listener)
    {
        mMediaHandlerListener = listener;
    }

    /**
     * Stores the listener for later starts and also hands it to a player that already exists.
     */
    @Override
    public void setPlaybackListener(ISessionPlaybackListener listener)
    {
        synchronized (this)
        {
            MediaLog.i(tag, "setPlaybackListener");
            synchronized (this)
            {
                mPlaybackListener = listener;
            }
            NewPlayer player = getNewPlayer();
            if (player != null)
            {
                player.setPlaybackListener(listener);
            }
        }
    }

    private ISessionPlaybackListener getPlaybackListener()
    {
        synchronized (this)
        {
            return mPlaybackListener;
        }
    }

    /**
     * Only stores a new holder. A player that is already running receives it only from
     * resetDisplaySurface or at the next start().
     */
    @Override
    public synchronized void setDisplaySurface(Surface surface)
    {
        MediaLog.i(tag, "setDisplaySurface");
        mFakeSurfaceHolder = new FakeSurfaceHolder(surface);
    }

    /**
     * Replaces the holder and passes it to an existing player straight away.
     */
    @Override
    public synchronized void resetDisplaySurface(Surface surface)
    {
        MediaLog.i(tag, "resetDisplaySurface");
        mFakeSurfaceHolder = new FakeSurfaceHolder(surface);
        if (mPlayer != null)
        {
            mPlayer.setDisplay(mFakeSurfaceHolder);
        }
    }

    /**
     * Only status 2 has an effect: it releases the wrapped surface but keeps the holder. Any other
     * value is only logged.
     */
    @Override
    public synchronized void setSurfaceStatus(int status)
    {
        MediaLog.i(tag, "setSurfaceStatus, " + status);
        if (2 == status)
        {
            if (mFakeSurfaceHolder != null)
            {
                MediaLog.i(tag, "setSurfaceStatus, release surface");
                if (mFakeSurfaceHolder.getSurface() == null)
                {
                    MediaLog.e(tag, "setSurfaceStatus, mFakeSurfaceHolder.getSurface() is null!");
                }
                else
                {
                    mFakeSurfaceHolder.getSurface().release();
                }
            }
            
        }
        
    }

    @Override
    public synchronized void setVideoPayloadType(int payloadType)
    {
        mVideoPayloadType = payloadType;
    }

    /**
     * The value is stored as given, including null; setParameters skips empty strings before
     * calling this.
     */
    @Override
    public synchronized void setVideoDecoderType(String type)
    {
        MediaLog.e(tag, "setVideoDecoderType, type:" + (type == null ? "null" : type));
        mVideoDecoderType = type;
    }

    @Override
    public synchronized void setVideoSamplingRate(int rate)
    {
        mVideoSamplingRate = rate;
    }

    @Override
    public synchronized void setAudioPayloadType(int payloadType)
    {
        mAudioPayloadType = payloadType;
    }

    /**
     * Private, so it is reached only through the "AudioPackMode" key of setParameters.
     */
    private synchronized void setAudioPackMode(int packMode)
    {
        mAudioPackMode = packMode;
    }

    @Override
    public synchronized void setAudioDecoderType(String type)
    {
        MediaLog.e(tag, "setAudioDecoderType, type:" + (type == null ? "null" : type));
        mAudioDecodeType = type;
    }

    @Override
    public synchronized void setAudioSamplingRate(int rate)
    {
        mAudioSamplingRate = rate;
    }

    /**
     * Applies at once to an existing player, and start() applies the stored value again.
     */
    @Override
    public synchronized void setAudioMute(boolean isMute)
    {
        MediaLog.i(tag, "setAudioMute: [3GPP]: mute[" + mMute + " -> " + isMute + "], isPlayRun:"
                + mIsPlayerRunning);
        mMute = isMute;
        if (mPlayer != null)
        {
            mPlayer.setAudioMute(mMute);
        }
        else
        {
            MediaLog.i(tag, "setAudioMute: mPlayer is null");
        }
    }

    /**
     * Levels outside 0 to 2 are stored as 0; for example 5 or -1 becomes 0. The level goes to an
     * existing player at once, and start() applies it again.
     */
    private void setEnhanceVolumeLevel(int enhanceLevel)
    {
        if (enhanceLevel > 2 || enhanceLevel < 0)
        {
            MediaLog.e(tag, "setEnhanceVolumeLevel, ERR, illegal enhanceLevel:" + enhanceLevel
                    + ", reset to 0");
            enhanceLevel = 0;
        }
        MediaLog.i(tag, "setEnhanceVolumeLevel, enhanceLevel:" + mEnhanceVolume + " -> "
                + enhanceLevel);
        mEnhanceVolume = enhanceLevel;

        if (null != mPlayer)
        {
            mPlayer.setEnhanceVolumeLevel(mEnhanceVolume);
        }
        else
        {
            MediaLog.i(tag, "setEnhanceVolumeLevel: mPlayer is null");
        }
    }

    /**
     * start() reapplies the stored type only when it is 0 or more, so the default -1 leaves the
     * player's own setting.
     */
    @Override
    public synchronized void setStreamType(int stream)
    {
        MediaLog.i(tag, "setStreamType = " + stream);
        mStreamType = stream;
        if(mPlayer != null){
            mPlayer.setStreamType(stream);
        }
    }
    
    @Override
    public synchronized int getStreamType()
    {
        MediaLog.i(tag, "getStreamType:" + mStreamType);
        return mStreamType;
    }

    /**
     * start() reapplies this only when it is greater than 0.
     */
    @Override
    public synchronized void setAudioProcessing(int isProcessing){
        MediaLog.i(tag, "setAudioProcessing isProcessing:" + isProcessing);
        mAudioProcessing = isProcessing;
        if(mPlayer != null){
            mPlayer.setAudioProcessing(isProcessing);
        }
    }

    /**
     * start() reapplies this only when it is true.
     */
    @Override
    public synchronized void setAgcEnabled(boolean isAgcEnabled){
        MediaLog.i(tag, "setAgcEnabled " + isAgcEnabled);
        mAgcEnabled = isAgcEnabled;
        if(mPlayer != null){
            mPlayer.setAgcEnabled(isAgcEnabled);
        }
    }
    
    /**
     * Forwarded only to an existing player and not stored, so a later start() does not repeat it.
     */
    @Override
    public synchronized void resetAudioOutput(int isConnected)
    {
        if (mPlayer != null)
        {
            mPlayer.resetAudioOutput(isConnected);
        }
    }

    /**
     * Stored only; it reaches the player at the next start() and only if it is nonzero.
     */
    @Override
    public void setVideoSsrc(int ssrc)
    {
        synchronized (this)
        {
            mVideoSSRC = ssrc;
        }       
    }

    @Override
    public void setAudioSsrc(int ssrc)
    {
        synchronized (this)
        {
            mAudioSSRC = ssrc;
        }       
    }

    /**
     * Dispatches each key in the bundle to the setter with the same meaning; unknown keys are
     * logged and skipped. The synchronized setters called here re-enter the monitor this method
     * already holds. Mute, stream type, audio processing, AGC, volume enhance, force play and
     * comfort noise reach an existing player at once; the other values wait for the next start().
     */
    @Override
    public synchronized void setParameters(Bundle bundle)
    {
        if (bundle == null)
        {
            MediaLog.e(tag, "setParameters, bundle is null, just return");
            return;
        }

        Set<String> keys = bundle.keySet();

        for (String key : keys)
        {
            // Keys are handled in the order of the bundle's key set. When two keys write the same
            // field, the later one wins; for example "ssrc rtx" writes the video SSRC.
            switch (key)
            {
                case "VideoPayloadType":
                    setVideoPayloadType(bundle.getInt(key));
                    break;
                case "VideoDecoderType":
                	// A missing or empty string leaves the previous codec name in place.
                	if (TextUtils.isEmpty(bundle.getString(key)))
                    {
                        MediaLog.e(tag, "setParameters, " + key + " is null, just continue");
                        break;
                    }                	
                    setVideoDecoderType(bundle.getString(key));
                    break;
                case "VideoSamplingRate":
                    setVideoSamplingRate(bundle.getInt(key));
                    break;
                case "AudioPayloadType":
                    setAudioPayloadType(bundle.getInt(key));
                    break;
                case "AudioPackMode":
                    setAudioPackMode(bundle.getInt(key));
                    break;
                case "AudioDecoderType":
                	if (TextUtils.isEmpty(bundle.getString(key)))
                    {
                        MediaLog.e(tag, "setParameters, " + key + " is null, just continue");
                        break;
                    }
                    setAudioDecoderType(bundle.getString(key));              
                    break;
                case "AudioSamplingRate":
                    setAudioSamplingRate(bundle.getInt(key));
                    break;
                case "AudioMute":
                    setAudioMute(bundle.getBoolean(key));
                    break;
                case "StreamType":
                    setStreamType(bundle.getInt(key));
                    break;
                case "Priority":
                    setPriority(bundle.getInt(key));
                    break;
                case "ssrc_normal":
                	if (TextUtils.isEmpty(bundle.getString(key))) 
                	{
                        MediaLog.e(tag, "setParameters, " + key + " is null, just continue");
                        break;
                    }
                    setVideoNormalSSRC(bundle.getString(key));
                    break;
                // The key name contains a space, so it must match exactly. The string is parsed as
                // an int and stored as the video SSRC.
                case "ssrc rtx":
                	if (TextUtils.isEmpty(bundle.getString(key))) 
                	{
                        MediaLog.e(tag, "setParameters, " + key + " is null, just continue");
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
                // Any nonzero integer turns AVPF on.
                case "AVPF":
                    setVideoAvpfEnable(bundle.getInt(key));
                    break;
                case "AudioForcePlay":
                    setAudioForcePlaySwitch(bundle.getBoolean(key));
                    break;
                case "AgcEnabled":
                    setAgcEnabled(bundle.getBoolean(key));
                    break;
                case "AudioProcessing":
                    setAudioProcessing(bundle.getInt(key));
                    break;
                case "volume_enhance":
                    setEnhanceVolumeLevel(bundle.getInt(key));
                    break;
                case "Audio_comfort_switch":
                    setAudioComfortNoiseSwitch(bundle.getBoolean(key));
                    break;
                default:
                    MediaLog.i(tag, "setParameters, ERR, key:" + key);
                    break;
            }
        }
    }

    /**
     * Only "volume_enhance" is answered, with the stored enhance level. Any other key gives an
     * empty Bundle, and a null key gives null.
     */
    @Override
    public Bundle getParameters(String key)
    {
        if (key == null)
        {
            MediaLog.e(tag, "getParameters, ERR, key is null");
            return null;
        }

        Bundle bundleParameter = new Bundle();
        switch (key)
        {
            case "volume_enhance":
                bundleParameter.putInt(key, mEnhanceVolume);
                break;
            default:
                MediaLog.i(tag, "getParameters, unSupport query, key:" + key);
                break;
        }
        return bundleParameter;
    }

    /**
     * Each call builds a new player, and the steps run in a fixed order. Settings are applied
     * before the data source is set, and listeners are registered before preparation. Playback
     * begins later, in onPrepared. Exceptions from setting the data source and from preparation
     * are only logged, so start() returns normally with state 2 either way.
     */
    @Override
    public synchronized void start()
    {
        long startCount = getStartCount();
        long stopCount = getStopCounter();
        long releaseCount = getReleaseCounter();
        MediaLog.dd(SP_KPI_TAG, "[Media][START_PLAYER] begin");
        MediaLog.i(tag, "start, [3GPP], all player mStartCount:" + startCount + ", mStopCount:"
                + stopCount + ", mReleaseCount:" + releaseCount + ", mCurrentState:"
                + mCurrentState);

        // The crypto layer receives the codec type and pack mode as they stand at this moment,
        // before the player exists.
        setAudioTypeToCrypto(mAudioDecodeType, mAudioPackMode);

        mCurrentState = 2;

        incrementStartCount();

        // The sampling rate is fixed into the new player here, so later calls to
        // setAudioSamplingRate do not change it.
        mPlayer = new NewPlayer(tag, mAudioSamplingRate);
        
        // Priority and retransmission time are read inside this call, so they must be set before
        // start() to take effect.
        setParameterForPlayer(mPlayer);

        ///强制播放部分
        mPlayer.setForcePlaySwitch(true, mAudioForcePlay);
        mPlayer.setAudioMute(mMute);

        mPlayer.setEnhanceVolumeLevel(mEnhanceVolume);

        // The default of -1 means no stream type was set, so the player keeps its own.
        if (mStreamType >= 0)
        {
            mPlayer.setStreamType(mStreamType);
        }

        if (mAudioProcessing > 0)
        {
            mPlayer.setAudioProcessing(mAudioProcessing);
        }

        if (mAgcEnabled)
        {
            mPlayer.setAgcEnabled(mAgcEnabled);
        }
        
        mPlayer.setAudioComfortNoiseSwitch(mAudioComfortNoiseSwitch);
        
        MediaLog.i(tag, " start ,setFirStatus:"+mVideoFirStatus);
        mPlayer.setFirStatus(mVideoFirStatus);

        // Zero SSRCs count as unset and are not passed to the player.
        if (mVideoSSRC != 0)
        {
            MediaLog.i(tag, "@@start,playerImpl,mVideoSSRC1:"+Utils.toSafeText(""+mVideoSSRC));
            mPlayer.setVideoSsrc(mVideoSSRC);
        }

        if (mAudioSSRC != 0)
        {
            mPlayer.setAudioSsrc(mAudioSSRC);
        }

        mPlayer.setAvpfEnable(mAvpfEnable);

        String sdpPlayer = createSdpForPlayer();

        MediaLog.i(tag, "PlayerImpl, sdpPlayer: " + sdpPlayer);

        // The media handler listener learns the sampling rate of each track that is present before
        // the data source is set.
        notifyParametersUpdated();
        try
        {
            mPlayer.setDataSourceForMedia(sdpPlayer);
        }
        catch (IllegalArgumentException e)
        {
            MediaLog.e(tag, "start, setDataSource exception IllegalArgumentException");
        }
        catch (IllegalStateException e)
        {
            MediaLog.e(tag, "start, setDataSource exception IllegalStateException");
        }
        catch (IOException e)
        {
            MediaLog.e(tag, "start, setDataSource exception IOException");
        }


        // This can be null if no surface has been set.
        mPlayer.setDisplay(mFakeSurfaceHolder);

        setListenersForPlayer(mPlayer);
        MediaLog.i(tag, "start, mListenerMap.size:" + mListenerMap.size());
        // Registers on the new player every typed listener added before this start(). The map is
        // emptied only by release(), so entries left after a stop() are replayed too.
        Iterator<Map.Entry<Integer, IMediaListener>> iterator = mListenerMap.entrySet().iterator();
        while (iterator != null && iterator.hasNext())
        {
            Map.Entry<Integer, IMediaListener> next = iterator.next();
            mPlayer.setListener(next.getKey(), next.getValue());
        }

        // Set before preparation so that onPrepared sees true. If that callback fires on another
        // thread while start() still holds the monitor, its isRunning() call waits until start()
        // returns.
        mIsPlayerRunning = true;

        try
        {
            mPlayer.prepareAsyncForMedia();
        }
        catch (IllegalStateException e)
        {
            MediaLog.e(tag, "start: mPlayer.prepareAsyncForMedia ERR IllegalStateException");
        }

        MediaLog.dd(SP_KPI_TAG, "[Media][START_PLAYER] end");
        MediaLog.i(tag, "start  end");

    }

    /**
     * Reads each tuning value from MediaConfigureDataManger by key, with a built-in default, and
     * adjusts some of them. It then pushes four statistics values and a filled Parameters object
     * into the player. A null player makes it return at once.
     */
    private void setParameterForPlayer(NewPlayer player)
    {
        if (player == null)
        {
            MediaLog.e(tag, "player is null");
            return;
        }        

        int periodResendFIR = MediaConfigureDataManger.getInstance().getInt("T1704", 3);
        int periodRR = MediaConfigureDataManger.getInstance().getInt("T1205", 3);
        
        int enableExtraMediaLog = MediaConfigureDataManger.getInstance().getInt("T1207", 1);
        
        // The switch is inverted: a stored 0 becomes 1, and any other value becomes 0, so the
        // default 1 gives 0. The buffer optimisation, no-buffer, H265 and congestion feedback
        // switches below follow the same pattern.
        enableExtraMediaLog = (enableExtraMediaLog == 0 ? 1 : 0);
        
        
        int tolerance = MediaConfigureDataManger.getInstance().getInt("T1301", 10);
        int jumpThreshold = MediaConfigureDataManger.getInstance().getInt("T1302", 100);
        int jitterBufferMax = MediaConfigureDataManger.getInstance().getInt("T1303", 1000);
        int jitterBufferMin = MediaConfigureDataManger.getInstance().getInt("T1304", 100);
        int jitterBufferTruncationMax = MediaConfigureDataManger.getInstance().getInt("T1305", 300);
        int jitterBufferTruncationMin = MediaConfigureDataManger.getInstance().getInt("T1306", 100);
        int thrdDamegedPFrames = MediaConfigureDataManger.getInstance().getInt("T1307", 1);
        int thrdPFrameNums = MediaConfigureDataManger.getInstance().getInt("T1308", 0);
        int thrdRtpLossRate= MediaConfigureDataManger.getInstance().getInt("T1309", 5);
             
        float agcfiltercoe_f = MediaConfigureDataManger.getInstance().getFloat("T1310", 0.8F);
        // Converts the float coefficient to an int by scaling it by 100 and truncating; the
        // default 0.8 gives 80.
        int agcfiltercoe_i = (int) (agcfiltercoe_f * 100);
        int agcswitchthreshold = MediaConfigureDataManger.getInstance().getInt("T1311", 65);
        
        int maxTransmissionJitterofRTP = MediaConfigureDataManger.getInstance().getInt("T1212", 40);
        int congestWarningThd = MediaConfigureDataManger.getInstance().getInt("T1213", 300);
        int congestDelayTimer = MediaConfigureDataManger.getInstance().getInt("T1214", 200);
        float averageSumJitterCoe_f = MediaConfigureDataManger.getInstance().getFloat("T1215", 0.001F);
        // Scaled by 1000 and truncated, so the default 0.001 gives 1.
        int averageSumJitterCoe_i = (int) (averageSumJitterCoe_f * 1000);
        int hysOfCongestRel = MediaConfigureDataManger.getInstance().getInt("T1601", 50);
        int congestRelTimer = MediaConfigureDataManger.getInstance().getInt("T1602", 100);
         
        int bufferOptSwitch1;
        
        int bufferOptSwitch = MediaConfigureDataManger.getInstance().getInt("T1362", 0);
        if (bufferOptSwitch == 0)
        {
            bufferOptSwitch1 = 1;
        }
        else
        {
            bufferOptSwitch1 = 0;
        }
        
        int minBufferOfMonitor = MediaConfigureDataManger.getInstance().getInt("T1363", 320);
        int minBufferOfVideoCall = MediaConfigureDataManger.getInstance().getInt("T1364", 160);
        int periodOfMaxJitter = MediaConfigureDataManger.getInstance().getInt("T1365", 15);
        int extraBuffer = MediaConfigureDataManger.getInstance().getInt("T1366", 50);
        int bufferingDelay = MediaConfigureDataManger.getInstance().getInt("T1367", 200);
        int maxBufferOfMonitor = MediaConfigureDataManger.getInstance().getInt("T1378", 1000);
        int maxBufferOfVideoCall = MediaConfigureDataManger.getInstance().getInt("T1379", 1000);

        int minBufferOfPureAudio = MediaConfigureDataManger.getInstance().getInt("T1380", 60);
        int maxBufferOfPureAudio = MediaConfigureDataManger.getInstance().getInt("T1381", 1000);
        // If a max/min pair is inverted, both values revert to built-in defaults. For example, a
        // pure-audio max of 50 with a min of 60 becomes 1000 and 60; the monitor and video call
        // pairs below work the same way.
        if (maxBufferOfPureAudio < minBufferOfPureAudio)
        {
            MediaLog.i(tag, "start err, " + "maxBufferOfPureAudio[" + maxBufferOfPureAudio
                    + "] < minBufferOfPureAudio[" + minBufferOfPureAudio + "]" +
                    ", using default value[1000, 60]");
            maxBufferOfPureAudio = 1000;
            minBufferOfPureAudio = 60;
        }

        if (maxBufferOfMonitor < minBufferOfMonitor)
        {
            MediaLog.i(tag, "start err, " + "maxBufferOfMonitor[" + maxBufferOfMonitor
                	+ "] < minBufferOfMonitor[" + minBufferOfMonitor + "]" +
                    ", using default value[1000, 320]");
             maxBufferOfMonitor = 1000;
             minBufferOfMonitor = 320;
        }

        if (maxBufferOfVideoCall < minBufferOfVideoCall)
        {
            MediaLog.i(tag, "start err, " + "maxBufferOfVideoCall[" + maxBufferOfVideoCall
                	+ "] < minBufferOfVideoCall[" + minBufferOfVideoCall + "]" +
                    ", using default value[1000, 160]");
            maxBufferOfVideoCall = 1000;
            minBufferOfVideoCall = 160;
        }
        
        int buffSizeGain;
        // The gain is 1 when that platform check is true and 4 otherwise.
        if (PlatformInfo.isAltaniaTerminal())
        {
        	buffSizeGain = 1;
        }
        else
        {
        	buffSizeGain = 4;
        }

        int rtpLossrateUpperLimit = MediaConfigureDataManger.getInstance().getInt("T1376", 10);
        
        int rtpLossrateLowerLimit = MediaConfigureDataManger.getInstance().getInt("T1371", 0);
        
        int linkWorsePeriodNums  = MediaConfigureDataManger.getInstance().getInt("T1372", 3);
        
        int  linkBetterPeriodNums= MediaConfigureDataManger.getInstance().getInt("T1373", 5);

        int  multicastPktLostThreshold = MediaConfigureDataManger.getInstance().getInt("T1395", 3);

        int rtpReorderingPureAudio = MediaConfigureDataManger.getInstance().getInt("T1369", 300);
        
        int rtpReorderingVideo = MediaConfigureDataManger.getInstance().getInt("T1383", 300);
        
        int noBufferModeSwitch = MediaConfigureDataManger.getInstance().getInt("T1374", 1);
        
        int noBufferModeSwitch1;
        if ( noBufferModeSwitch == 0)
        {
            noBufferModeSwitch1 = 1;
        }
        else
        {
            noBufferModeSwitch1 = 0;
        }
        
        int audioMaxRenderNumPureAudio = MediaConfigureDataManger.getInstance().getInt("T1385", 4);
        
        int audioMaxRenderNumVideo = MediaConfigureDataManger.getInstance().getInt("T1384", 20);
        
        //支持h265码流的解码
        int videoSupportH265DecodingSwitch = MediaConfigureDataManger.getInstance().getInt("T1386", 1);        
        int videoSupportH265DecodingSwitch1;
        if(videoSupportH265DecodingSwitch == 0)
        {
            videoSupportH265DecodingSwitch1 = 1;
        }
        else
        {
            videoSupportH265DecodingSwitch1  = 0;
        }
     
        //网络带宽拥塞反馈
        int netBandwithCongestionFeedbackSwitch = MediaConfigureDataManger.getInstance().getInt("T1387", 1);
        int netBandwithCongestionFeedbackSwitch1;
        if(netBandwithCongestionFeedbackSwitch == 0)
        {
        	netBandwithCongestionFeedbackSwitch1 = 1;
        }
        else
        {
        	netBandwithCongestionFeedbackSwitch1 = 0;
        }
        
        int CongestionStateReportTimer = MediaConfigureDataManger.getInstance().getInt("T1388", 1);
		
		int RRPacketLosedInCongestionSate = MediaConfigureDataManger.getInstance().getInt("T1389", 25);
        
      
        int rtpReorderingThresholdMs;
        int audioRenderingMaxBufferedFrames;
        // Without a video payload type the session counts as audio-only. It then uses the
        // pure-audio reordering threshold and render frame count, and an active no-buffer mode
        // also forces buffer optimisation on. With video, the no-buffer mode is forced off.
        if(mVideoPayloadType < 0)
        {
            //纯语音会话
            rtpReorderingThresholdMs = rtpReorderingPureAudio;
            audioRenderingMaxBufferedFrames = audioMaxRenderNumPureAudio;  
            if (1 == noBufferModeSwitch1)
            {
                bufferOptSwitch1 = 1;
            }
        }
        else
        {
            rtpReorderingThresholdMs = rtpReorderingVideo;
            audioRenderingMaxBufferedFrames = audioMaxRenderNumVideo;
            noBufferModeSwitch1 = 0;            
        }
        int agcCompressionGaindB = MediaConfigureDataManger.getInstance().getInt("T1397", 45);
        int agcTargetLevelDbfs = MediaConfigureDataManger.getInstance().getInt("T1396", 18);
        
		// When that platform check is false, the render frame count becomes 50, whatever either
		// config value says.
		if (!PlatformInfo.isAltaniaTerminal())
        {
		        audioRenderingMaxBufferedFrames = 50;
        }
        
       
        // Statistics values of type 2 with keys 2 to 5 carry the loss-rate limits and period
        // counts.
        player.setStatisticsValue(2, 2, rtpLossrateUpperLimit);
        player.setStatisticsValue(2, 3, rtpLossrateLowerLimit);
        player.setStatisticsValue(2, 4, linkWorsePeriodNums);
        player.setStatisticsValue(2, 5, linkBetterPeriodNums);
       
        // The player's Parameters object is filled here and written back with setParameters at the
        // end.
        NewPlayer.Parameters parameters = player.getParameters();

        parameters.set("FIR_RESEND_CHECK_PERIOD", periodResendFIR);
        parameters.set("RR_PERIOD_OF_RTCP", periodRR);
        parameters.set("EXTRA_SWITCH_FOR_PLAYER_LOG", enableExtraMediaLog);
        
        parameters.set("OUT_OF_ORDER_TOLERANCE", tolerance);
        parameters.set("OUT_OF_ORDER_JUMP_THRESHOLD", jumpThreshold);
        parameters.set("JITTER_BUFFER_MAX", jitterBufferMax);
        parameters.set("JITTER_BUFFER_MIN", jitterBufferMin);
        parameters.set("JITTER_BUFFER_TRUNCATION_MAX", jitterBufferTruncationMax);
        parameters.set("JITTER_BUFFER_TRUNCATION_MIN", jitterBufferTruncationMin);
        parameters.set("THRESHOLD_OF_DAMAGED_PFRAMES", thrdDamegedPFrames);
        parameters.set("THRESHOLD_OF_P_FRAME_NUMBER", thrdPFrameNums);
        parameters.set("THRESHOLD_OF_RTP_LOSSRATE", thrdRtpLossRate);
        parameters.set("PRIORITY", mPriority);        
        
        parameters.set("AGC_FILTER_COE", agcfiltercoe_i);
        parameters.set("AGC_SWITCH_THRESHOLD", agcswitchthreshold);        
        parameters.set("MAX_TARANSMISSION_JITTER_OF_RTP_PACKET", maxTransmissionJitterofRTP);
        parameters.set("THREAD_OF_CONGESTION_WARNING", congestWarningThd);
        parameters.set("TIMER_OF_CONGESTION_DELAY", congestDelayTimer);
        parameters.set("FILTER_OF_AVERAGE_SUM_JITTER", averageSumJitterCoe_i);
        parameters.set("HYSTERESIS_OF_CONGESTREL", hysOfCongestRel);
        parameters.set("TIMER_OF_CONGESTREL_OF_DELAY", congestRelTimer);
        
        parameters.set("BUFFER_OPTIMIZE_SWITCH", bufferOptSwitch1);
        parameters.set("MIN_BUFFER_OF_MONITOR", minBufferOfMonitor);
        parameters.set("MIN_BUFFER_OF_VIDEOCALL", minBufferOfVideoCall);
        parameters.set("PERIOD_OF_MAX_JITTER", periodOfMaxJitter);
        parameters.set("EXTRA_BUFFER", extraBuffer);
        parameters.set("BUFFERING_DELAY", bufferingDelay);
        parameters.set("MAX_BUFFER_OF_MONITOR", maxBufferOfMonitor);
        parameters.set("MAX_BUFFER_OF_VIDEOCALL", maxBufferOfVideoCall);
        parameters.set("MIN_BUFFER_OF_PURE_AUDIO", minBufferOfPureAudio);
        parameters.set("MAX_BUFFER_OF_PURE_AUDIO", maxBufferOfPureAudio);
        
        parameters.set("AUDIOTRACK_BUFF_SIZE_GAIN",buffSizeGain);
        parameters.set("REORDERING_THRESHOLD_MS",rtpReorderingThresholdMs);
        
        parameters.set("RTP_RTX_TIME_MS",mRtxTimeMs);
        
        parameters.set("NO_BUFFER_PLAY_SWITCH", noBufferModeSwitch1);
        parameters.set("AUDIO_RENDERING_MAX_BUFFERED_FRAMES", audioRenderingMaxBufferedFrames);
        
        parameters.set("VIDEO_SUPPORT_H265_DECODING", videoSupportH265DecodingSwitch1);
        
        parameters.set("NET_BANDWITH_CONGESTION_FEEDBACK_SWITCH", netBandwithCongestionFeedbackSwitch1);
        parameters.set("CONGESTION_STATE_REPORT_TIMER", CongestionStateReportTimer);
        parameters.set("RR_PACKET_LOSED_IN_CONGESTION_STATE", RRPacketLosedInCongestionSate);
        
        parameters.set("MULTICAST_PKT_LOST_THRESHOLDSHOLD", multicastPktLostThreshold);
        
        parameters.set("KEY_AGC_COMPRESSION_GAIN_DB", agcCompressionGaindB);
        parameters.set("KEY_AGC_TARGET_LEVEL_DBFS",agcTargetLevelDbfs );
        
        player.setParameters(parameters);

    }

    /**
     * Each callback fetches the current client listener through a synchronized getter when it
     * fires and does nothing if that listener is null. The callbacks that return a boolean always
     * return false.
     */
    private void setListenersForPlayer(NewPlayer player)
    {
        if (player == null)
        {
            MediaLog.i(tag, " player is null ");
            return;
        }
        player.setOnPreparedListener(new NewPlayer.OnPreparedListener()
        {

            @Override
            public void onPrepared(NewPlayer mp)
            {
                // Starts the current mPlayer rather than mp, and only if stop() or release() has
                // not cleared the running flag or the player since start().
                boolean isRunning = isRunning();
                NewPlayer playerTmp = getNewPlayer();
                MediaLog.i(tag, "onPrepared, start, isRunning:" + isRunning);
                if (isRunning && playerTmp != null)
                {
                    playerTmp.start();
                }
            }

        });

        player.setOnErrorListener(new NewPlayer.OnErrorListener()
        {
            @Override
            public boolean onError(NewPlayer mp, int what, int extra)
            {
                OnPlayerErrorListener tmpListener = getErrorListener();
                if ( tmpListener != null)
                {
                    tmpListener.onError(what, extra);
                }
                return false;
            }

        });

        player.setOnInfoListener(new NewPlayer.OnInfoListener()
        {

            @Override
            public boolean onInfo(NewPlayer mp, int what, int extra)
            {
                OnPlayerInfoListener tmpListener = getInfoListener();
                if(tmpListener != null)
                {
                    tmpListener.onInfo(what, extra);
                }
                return false;
            }

        });

        player.setOnVideoSizeChangedListener(new NewPlayer.OnVideoSizeChangedListener()
        {

            @Override
            public void onSizeChanged(NewPlayer mp, int width, int height) throws RemoteException
            {
                OnVideoSizeChangedListener tmpListener = getSizeChangedListener();
                if ( tmpListener != null)
                {
                    tmpListener.onSizeChanged(width, height);                    
                }
            }

        });

        player.setReceiveReportListener(new NewPlayer.OnReceiverReportListener()
        {

            @Override
            public boolean onRR(NewPlayer mp, byte[] data, int len, int isAudio)
            {
                IMediaHandlerPlayerListener tmpListener = getMediaHandlerListener();
                if (tmpListener != null)
                {
                    tmpListener.onRR(data, len, isAudio);
                }
                return false;
            }

        });

        player.setOnStatisticsListener(new NewPlayer.OnStatisticsListener()
        {

            @Override
            public boolean onStatistics(NewPlayer mp, int what, int extra, Bundle bundle)
            {
                OnPlayerStatisticsListener tmpListener = getPlayerStatisticsListener();
                if (tmpListener != null)
                {
                    tmpListener.onStatistics(what, extra, bundle);
                }
                return false;
            }

        });

        // Passes the stored playback listener, which may be null.
        player.setPlaybackListener(getPlaybackListener());
    }

    /**
     * Clears the running flag first, so later packet pushes and a pending onPrepared no longer
     * reach the player. The state moves from 2 to 1, and the stop counter rises only from state 2,
     * so repeated stops count once. The player object is kept until release().
     */
    @Override
    public synchronized void stop()
    {
        MediaLog.i(tag, "stop, mCurrentState:" + mCurrentState);

        mIsPlayerRunning = false;

        if (mPlayer != null)
        {
            if (mCurrentState == 2)
            {
                mCurrentState = 1;
                incrementStopCounter();
            }
            mPlayer.stop();
        }
    }

    /**
     * Calls stop() first if the player is still in state 2. The release counter rises only from
     * state 1 or 2. Afterwards the player is null, the typed listener map is empty, the state is 0
     * and the comfort noise switch is off. Codec, payload, SSRC and other stored settings are kept
     * for a later start().
     */
    @Override
    public synchronized void release()
    {
        MediaLog.i(tag, "release, mCurrentState:" + mCurrentState);
        if (mPlayer != null)
        {
            if (mCurrentState != 0)
            {
                if (mCurrentState == 2)
                {
                    MediaLog.i(tag, "release, [3GPP], WARNING, should stop() first, app need check.");
                    stop();
                }
                incrementReleaseCounter();
            }
            mPlayer.release();
            mPlayer = null;
        }
        // Typed listeners must be set again before the next start().
        mListenerMap.clear();
        mCurrentState = 0;
        resetPlayerParameters();
    }

    private OnPlayerErrorListener getErrorListener(){
        synchronized (this)
        {
            return mOnErrorListener;
        }
    }

    @Override
    public synchronized void setOnErrorListener(OnPlayerErrorListener listener)
    {
        mOnErrorListener = listener;
    }

    private OnPlayerInfoListener getInfoListener(){
        synchronized (this)
        {
            return mOnInfoListener;
        }
    }

    @Override
    public synchronized void setOnInfoListener(OnPlayerInfoListener listener)
    {
        mOnInfoListener = listener;
    }

    private OnVideoSizeChangedListener getSizeChangedListener(){
        synchronized (this)
        {
            return  mOnVideoSizeChangedListener;
        }
    }

    @Override
    public synchronized void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener)
    {
        mOnVideoSizeChangedListener = listener;
    }
    
    private OnPlayerStatisticsListener getPlayerStatisticsListener(){
        synchronized (this)
        {
            return mOnStatisticsListener;
        }
    }

    @Override
    public synchronized void setOnStatisticsListener(OnPlayerStatisticsListener listener)
    {
        mOnStatisticsListener = listener;
    }
    
    /**
     * Builds an SDP-style description with a video section and an audio section, each included
     * only when its payload type is not -1. For example, video payload 96 with H264 at 90000 and
     * no audio gives v=0, a=range:npt=0- , m=video 0 RTP/AVP 96, a=rtpmap:96 H264/90000 and
     * a=control:trackID=1, each line ending in CRLF. The audio section adds an fmtp line and uses
     * trackID=2.
     */
    private String createSdpForPlayer()
    {
        StringBuilder sbBody = new StringBuilder();
        sbBody.append("v=0\r\n");
        sbBody.append("a=range:npt=0- \r\n");

        if (-1 != mVideoPayloadType)
        {
            sbBody.append("m=video 0 RTP/AVP ");
            sbBody.append(mVideoPayloadType);
            sbBody.append("\r\n");
            sbBody.append("a=rtpmap:");
            sbBody.append(mVideoPayloadType);
            sbBody.append(" ");
            sbBody.append(mVideoDecoderType);
            sbBody.append("/");
            sbBody.append(mVideoSamplingRate);
            sbBody.append("\r\n");
            sbBody.append("a=control:trackID=1\r\n");
        }

        if (-1 != mAudioPayloadType)
        {
            sbBody.append("m=audio 0 RTP/AVP ");
            sbBody.append(mAudioPayloadType);
            sbBody.append("\r\n");
            sbBody.append("a=rtpmap:");
            sbBody.append(mAudioPayloadType);
            sbBody.append(" ");
            sbBody.append(mAudioDecodeType);
            sbBody.append("/");
            sbBody.append(mAudioSamplingRate);
            sbBody.append("\r\n");
            sbBody.append("a=fmtp:");
            sbBody.append(mAudioPayloadType);
            sbBody.append(" octet-align=");
            sbBody.append(mAudioPackMode);
            sbBody.append(";\r\n");
            sbBody.append("a=control:trackID=2\r\n");
        }

        String strBody = sbBody.toString();
        // Adds a prefix that carries the character count of the body, followed by a blank line and
        // then the body.
        return "sdp://Content-length: " + strBody.length() + "\r\n\r\n" + strBody;
    }

    /**
     * The bundle is empty when neither payload type has been set. A null media handler listener is
     * only logged.
     */
    private void notifyParametersUpdated()
    {
        Bundle tmpParam = new Bundle();
        if (-1 != mAudioPayloadType)
        {
            tmpParam.putInt("audioSamplingRate", mAudioSamplingRate);
        }
        if (-1 != mVideoPayloadType)
        {
            tmpParam.putInt("videoSamplingRate", mVideoSamplingRate);
        }

        IMediaHandlerPlayerListener tmpListener = getMediaHandlerListener();
        if (tmpListener != null)
        {
            tmpListener.onParametersUpdated(tmpParam);
        }
        else
        {
            MediaLog.i(tag, "notifyParametersUpdated, ERR, mMediaPlayerListener is null");
        }
    }

    /**
     * Releases the wrapped surface but keeps the holder, then tells an existing player to stop
     * rendering. startRendering only calls the player and does not touch the holder.
     */
    @Override
    public synchronized void stopRendering()
    {
        MediaLog.i(tag, "stopRendering");
        if (mFakeSurfaceHolder != null)
        {
        	Surface surface = mFakeSurfaceHolder.getSurface();
            if (surface == null)
            {
                MediaLog.e(tag, "stopRendering, surface is null!");
            }
            else
            {
                MediaLog.i(tag, "stopRendering, id:" + surface.hashCode());
                surface.release();
            }
        }
        if(mPlayer != null)
        {
            mPlayer.stopRender();
        }

    }

    @Override
    public synchronized void startRendering() {
        if(mPlayer != null)
        {
            mPlayer.startRender();
        }        
    }
    
    @Override
    public synchronized void setAmplitudeSwitch(boolean isOn)
    {
        MediaLog.i(tag, "setAmplitudeSwitch, " + isOn);
        if(mPlayer != null)
        {
            mPlayer.setAmplitudeSwitch(isOn);
        }  
    }
    
    /**
     * Returns -1 when no player exists; otherwise it returns the player's value.
     */
    @Override
    public synchronized int getMaxAmplitude()
    {
        if(mPlayer != null)
        {
            return mPlayer.getMaxAmplitude();
        }
        else
        {
            return -1;
        }
    }
    /**
     * Only stored; setParameterForPlayer reads it as PRIORITY, so a change made after start()
     * waits for the next start().
     */
    @Override
    public synchronized void setPriority(int priority){
        MediaLog.i(tag, "setPriority:" + priority);
        mPriority = priority;
    }

    @Override
    public synchronized void setFirStatus(boolean status)
    {
        mVideoFirStatus = status;
    }
    
    @Override
    public void setVideoNormalSSRC(String ssrcNormal)
    {
        
    }

    @Override
    public void setVideoRtxSSRC(String ssrcRtx)
    {
       
        // Fallback used when the string does not parse as an int. Either way, the result becomes
        // the video SSRC through setVideoSsrc.
        int tmpVideoSSRC = -559038737;
        try
        {
            tmpVideoSSRC = Integer.parseInt(ssrcRtx);
            MediaLog.i(tag, "setVideoRtxSSRC, rtxSsrc:" + Utils.toSafeText(ssrcRtx));
        }
        catch (NumberFormatException e)
        {
            MediaLog.i(tag, "setVideoRtxSSRC, rtxSsrc illegal:" + ssrcRtx);       
        }
        
        setVideoSsrc(tmpVideoSSRC);
    }

    /**
     * Only stored; it is read during the next start().
     */
    @Override
    public void setTimeRtx(int timeRtx)
    {
        MediaLog.i(tag, "setTimeRtx, timeRtx:" + timeRtx + ", old mRtxTimeMs:" + mRtxTimeMs);
        mRtxTimeMs = timeRtx;
    }

    @Override
    public void setVideoPTRtx(int PayLoadType)
    {
        
    }

    /**
     * Zero disables AVPF and any other value enables it; the flag reaches the player at the next
     * start().
     */
    @Override
    public void setVideoAvpfEnable(int avpfEnable)
    {
        mAvpfEnable = (avpfEnable == 0 ? false : true);
    }

    /**
     * Returns 0 when no player exists; otherwise it returns whatever the player reports for that
     * type and key.
     */
    @Override
    public synchronized int getStatisticsValue(int type,int key)
    {
        int value = 0;
        NewPlayer tempPlayer = mPlayer;

        if (tempPlayer != null)
        {
            value = tempPlayer.getStatisticsValue( type,key );
        }
        else
        {
            MediaLog.i(tag, "getStatisticsValue: mPlayer is null");
        }

        return value;
    }

    @Override
    public synchronized void resetMulticastStatistics() {
        NewPlayer tempPlayer = mPlayer;

        if (tempPlayer != null)
        {
            tempPlayer.resetMulticastStatistics();
        }
        else
        {
            MediaLog.i(tag, "resetMulticastStatistics: mPlayer is null");
        }
    }

    /**
     * Negative types are rejected. A null listener removes the type from the map, and any other
     * listener replaces the entry. In both cases the value, null included, is also forwarded to an
     * existing player. The map is what start() replays onto a new player.
     */
    @Override
    public synchronized void setListener(int type, IMediaListener listener)
    {
        if (type < 0)
        {
            MediaLog.e(tag, "setListener, type(" + type + ") is invalid!");
            return;
        }

        if (listener == null)
        {
            if (mListenerMap.containsKey(type))
            {
                mListenerMap.remove(type);
            }
        }
        else
        {
            mListenerMap.put(type, listener);
        }

        NewPlayer tempPlayer = mPlayer;

        if (tempPlayer != null)
        {
            tempPlayer.setListener(type, listener);
        }
        else
        {
            MediaLog.i(tag, "setListener: mPlayer is null");
        }
        
        
    }

    @Override
    public synchronized int getState()
    {
        return mCurrentState;
    }

    /**
     * Each push reads the running flag and the player through separate synchronized getters, then
     * forwards the packet outside the lock. Packets pushed before start(), after stop() or after
     * release() are dropped without notice.
     */
    private class PlayerInputPacket implements IInputPacket
    {
        @Override
        public void pushVideoRtpPacket(byte[] buffer, int off, int len, int type)
        {
            boolean isRunning = isRunning();
            NewPlayer playerTmp = getNewPlayer();
            if (isRunning && playerTmp != null)
            {
                playerTmp.pushVideoRtpPacket(buffer, off, len, type);
            }
        }

        @Override
        public void pushVideoRtcpPacket(byte[] buffer, int off, int len, int type)
        {
            boolean isRunning = isRunning();
            NewPlayer playerTmp = getNewPlayer();
            if (isRunning && playerTmp != null)
            {
                playerTmp.pushVideoRtcpPacket(buffer, off, len, type);
            }
        }

        @Override
        public void pushAudioRtpPacket(byte[] buffer, int off, int len, int type)
        {
            boolean isRunning = isRunning();
            NewPlayer playerTmp = getNewPlayer();
            if (isRunning && playerTmp != null)
            {
                playerTmp.pushAudioRtpPacket(buffer, off, len, type);
            }
        }

        @Override
        public void pushAudioRtcpPacket(byte[] buffer, int off, int len, int type)
        {
            boolean isRunning = isRunning();
            NewPlayer playerTmp = getNewPlayer();
            if (isRunning && playerTmp != null)
            {
                playerTmp.pushAudioRtcpPacket(buffer, off, len, type);
            }
        }
    }

    /**
     * Stored for the next start() and forwarded to an existing player; the first argument passed
     * to the player is always true.
     */
    private void setAudioForcePlaySwitch(boolean on)
    {
        synchronized (this)
        {
            mAudioForcePlay = on;
            NewPlayer tempPlayer = mPlayer;
            if (tempPlayer != null)
            {
                tempPlayer.setForcePlaySwitch(true, on);
            }
        }
    }
    
    /**
     * Only an exact, case-sensitive "AMR" maps to type 1; every other value, null included, maps
     * to -1.
     */
    private void setAudioTypeToCrypto(String audioDecodeType, int audioPackMode)
    {
        int audioCodecType;
        if ("AMR".equals(audioDecodeType))
        {
            audioCodecType = 1;
        }
        else
        {
            audioCodecType = -1;
        }
        CryptoOperationLayer.setAudioType(mEngineId, audioCodecType, audioPackMode);
    }
    
    /**
     * The old value is logged outside the lock; the new value is stored under the monitor and then
     * forwarded to an existing player.
     */
    private void setAudioComfortNoiseSwitch(boolean switchOn)
    {
        MediaLog.i(tag, "setAudioComfortNoiseSwitch,  switch:" + mAudioComfortNoiseSwitch + "-> " + switchOn);
        synchronized (this)
        {
            mAudioComfortNoiseSwitch = switchOn; 
        }        
        
        NewPlayer tempPlayer = mPlayer;
        if (tempPlayer != null)
        {
        	tempPlayer.setAudioComfortNoiseSwitch(switchOn);
        }
        
    }
    
    /**
     * Called at the end of release(); only the comfort noise switch is reset here.
     */
    private void resetPlayerParameters()
    {
        setAudioComfortNoiseSwitch(false);
    }

}

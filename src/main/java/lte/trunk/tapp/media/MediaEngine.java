/*
 * Runs one media session. It caches session settings (remote address and ports, SSRCs, NAT flags,
 * link-check settings, listeners and enhanced-audio-record ports) and lazily creates an
 * IMediaHandler, an IRecorder and an IPlayer. Each time the handler is started, the cached
 * settings are pushed into it, so a newly created handler gets the same state as the one it
 * replaces. Setters store a value under the engine's own monitor and then forward it to the
 * handler under mMediaHandlerLock; the recorder, the player and the statistics counters each have
 * their own lock. A session runs through createMediaPorts, the setters, getRecorderInstance or
 * getPlayerInstance, then start (or startPlayer and startRecorder), then stop, and finally release
 * or releaseWithPersist. The work mode held in MediaCapability decides whether pre-established and
 * multicast resources survive stop and release, and multicast port sets are tracked in a separate
 * list keyed by host address and four ports.
 */
package lte.trunk.tapp.media;

import android.content.Context;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;

import java.lang.ref.WeakReference;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import lte.trunk.tapp.media.MediaDataTransfer.MediaPortManager;
import lte.trunk.tapp.media.amba.AmbaManager;
import lte.trunk.tapp.media.encryption.CryptoOperationLayer;
import lte.trunk.tapp.media.enhance.sessionRecord.SessionDataCollector;
import lte.trunk.tapp.media.enhance.sessionRecord.itf.ISessionPlaybackListener;
import lte.trunk.tapp.media.streaming.rtcp.FBInfo;
import lte.trunk.tapp.media.streaming.rtcp.NetworkStatisticsInfo;
import lte.trunk.tapp.media.streaming.rtcp.VideoRecordingParasOTA;
import lte.trunk.tapp.media.utils.MediaLog;
import lte.trunk.tapp.media.utils.PlatformInfo;
import lte.trunk.tapp.sdk.bodycamera.IBodyCameraListener;
import lte.trunk.tapp.sdk.bodycamera.ProxyBodyCamera;
import lte.trunk.tapp.sdk.common.Utils;
import lte.trunk.tapp.sdk.media.LinkStateChangedListener;
import lte.trunk.tapp.sdk.media.NetworkStatisticsInfoInPercent;
import lte.trunk.tapp.sdk.media.PocTBCPListener;
import lte.trunk.tapp.sdk.media.api.SessionDataListener;
import lte.trunk.tapp.sdk.media.itf.AmbaListener;

/**
 * The constructor's type doubles as the engine id. That id keys this engine's entries in
 * MediaPortManager and CryptoOperationLayer and is passed to every handler, recorder and player
 * the engine creates.
 */
public class MediaEngine {

    /**
     * Static and therefore shared by every engine in the process; it stays null until setContext
     * is called, and getContext returns whatever was stored last.
     */
    private static Context mContext = null;

    /**
     * Set once by the constructor; -1 is only the field default before that assignment.
     */
    private int id = -1;

    /**
     * Log prefix made of "ME" followed by the id, e.g. "ME3" for type 3.
     */
    private String tag = null;

    /**
     * Unicast port set built once by createMediaPorts and reused by later calls until
     * releaseMediaPorts nulls it; written under the engine's own monitor. releaseCrypto treats a
     * non-null value as a reason to keep the crypto session.
     */
    private MediaPorts mMediaPorts = null;

    /**
     * Created on demand by getMediaHandler or getMediaHandlerInstance and nulled by
     * releaseMediaHandler; read and written under mMediaHandlerLock.
     */
    private IMediaHandler mMediaHandler = null;

    /**
     * Built once by initVideoBitrateInMediaHandler and reused for every handler, so each callback
     * looks up the recorder at call time instead of holding one.
     */
    private VideoBitrateAdjustListener mVideoBitrateAdjustListener = null;

    /**
     * Guarded by mRecorderLock; created by getRecorderInstance and nulled by releaseRecorder.
     * startRecorder returns -1 while it is null.
     */
    private IRecorder mRecorder = null;

    /**
     * Guarded by mPlayerLock; created by getPlayerInstance and nulled by releasePlayer before the
     * old instance is released.
     */
    private IPlayer mPlayer = null;

    /**
     * Kept so startMediaHandler and startMediaPortsMulticast can reapply it to a handler created
     * after the listener was set.
     */
    private LinkStateChangedListener mLinkStateChangedListener = null;

    /**
     * Cached copy of the flag; the handler receives it when it is set and again on every handler
     * start.
     */
    private boolean mNatSendFirstPacket = false;

    private boolean mNatHeartBeat = false;

    /**
     * -1 marks an SSRC that has not been set; resetSsrc restores -1 in both the field and the
     * handler.
     */
    private long mVideoSsrc = -1;

    private long mAudioSsrc = -1;

    /**
     * Remote endpoint cached for the handler and, in stream and body-camera record modes, copied
     * into the recorder by startRecorder; the ports start as -1.
     */
    private InetAddress mRemoteIp = null;

    private int mRemoteVideoRtpPort = -1;

    private int mRemoteVideoRtcpPort = -1;

    private int mRemoteAudioRtpPort = -1;

    private int mRemoteAudioRtcpPort = -1;

    /**
     * Built once by initRtpRtxMediaHandler and handed to each handler start.
     */
    private RtpRtxListener mRtpRtxListener = null;

    private PocTBCPListener mPocListener = null;

    // a negative mode disables enhanced audio record
    private int mEnhancedAudioRecordMode = -1;

    // ports that receive the enhanced audio record packets
    private int mPortToReceiveLocalAudioRtp = -1;

    /**
     * startMediaHandler forwards only the local RTCP port and both remote ports to the handler.
     * The local RTP port reaches the recorder only, in startRecorder's stream mode.
     */
    private int mPortToReceiveLocalAudioRtcp = -1;

    private int mPortToReceiveRemoteAudioRtp = -1;

    private int mPortToReceiveRemoteAudioRtcp = -1;

    /**
     * Multicast port sets created by createMediaPortsMulticast. An entry is identified by host
     * address plus four ports through isSameFlag, and a duplicate is never added. Changed only
     * under the engine's own monitor.
     */
    private List<MediaPorts> mMeidaPortsMulticastList = new ArrayList<MediaPorts>();

    /**
     * Link-check switch, on by default, pushed to the handler together with the period and flags
     * on each start.
     */
    private boolean mLinkCheckSwitch = true;

    /**
     * -1 means no period has been stored, in which case getLinkCheckPeriod reads the T1700 setting
     * instead; setLinkAlivePeriodWithFlags replaces it.
     */
    private int mLinkCheckPeriod = -1;

    /**
     * Default flag value 6, the same value the deprecated setLinkAlivePeriod passes.
     */
    private long mLinkCheckFlags = 6L;

    /**
     * Guards only the six start, stop and release counters. These are read for logging and are
     * updated after the recorder or player lock has been released.
     */
    private final Object mStatisticLock = new Object();

    // [3GPP] statistics collection START
    private long mPlayerStartCount = 0;

    /**
     * Counts stopPlayer calls made while the player was in state 2; stops in any other state are
     * not counted.
     */
    private long mPlayerStopCount = 0;

    /**
     * Counts releasePlayer calls on a player whose state was non-zero; releasing a player in state
     * 0 is not counted.
     */
    private long mPlayerReleaseCount = 0;

    /**
     * Incremented only when startRecorder gets through a record-mode branch, so a missing recorder
     * or an invalid mode leaves it unchanged.
     */
    private long mRecorderStartCount = 0;

    private long mRecorderStopCount = 0;

    /**
     * As with the player counters, the recorder stop count needs state 2 and the release count
     * needs a non-zero state.
     */
    private long mRecorderReleaseCount = 0;

    // [3GPP] statistics collection END

    private MediaCapability mCapabilitySet = new MediaCapability(0);

    /**
     * Assigned only in the constructor. The collector gets a weak reference, so its own link back
     * does not keep this engine reachable.
     */
    private SessionDataCollector mSessionDataCollector = null;

    /** locks START **/
    private final Object mRecorderLock = new Object();

    /**
     * Guards mPlayer. startPlayer holds it while startMediaHandler takes the recorder lock, the
     * engine monitor and mMediaHandlerLock in turn.
     */
    private final Object mPlayerLock = new Object();

    /**
     * Guards mMediaHandler and is taken last in the start paths, while mPlayerLock or
     * mRecorderLock is already held. The individual setters leave the engine monitor before taking
     * it, but setParameters calls them while still holding the monitor.
     */
    private final Object mMediaHandlerLock = new Object();

    /** locks END **/

    public MediaEngine(int type) {
        id = type;
        tag = "ME" + id;
        // The collector receives the same id as the engine, next to the weak back reference.
        mSessionDataCollector = new SessionDataCollector(id, new WeakReference<MediaEngine>(this));
        MediaLog.i(tag, "MediaEngine(), type:" + type);
    }

    /**
     * Static setter; the last value set applies to every engine.
     */
    public static void setContext(Context context) {
        mContext = context;
    }

    public static Context getContext() {
        return mContext;
    }

    public int getMediaEngineId() {
        return id;
    }

    private int getWorkMode() {
        // Copies the capability reference under the monitor and queries it outside. Returns 0 when
        // no capability set exists, the mode the createMediaPorts log labels normal.
        MediaCapability tmpCapabilitySet;
        synchronized (this) {
            tmpCapabilitySet = mCapabilitySet;
        }

        if (tmpCapabilitySet != null) {
            return tmpCapabilitySet.getWorkMode();
        }

        return 0;
    }

	
	private boolean isMulticastSupported() {
		// Same snapshot pattern as getWorkMode, returning false without a capability set. When
		// true, releaseMediaHandler and stopCrypto return early.
		MediaCapability tmpCapabilitySet;
        synchronized(this) {
            tmpCapabilitySet = mCapabilitySet;			
        }
		if (tmpCapabilitySet != null) {
			return tmpCapabilitySet.getMulticast();
		}

        return false;
	}

	private boolean isPreEstablishedSupported() {
        // False without a capability set. When true, stopMediaHandler, releaseMediaHandler,
        // releaseMediaPorts and stopCrypto all return early, so the handler and ports outlive a
        // call session.
        MediaCapability tmpCapabilitySet;
        synchronized(this) {
            tmpCapabilitySet = mCapabilitySet;		
        }
		if (tmpCapabilitySet != null) {
			return tmpCapabilitySet.getPreEstablished();
		}

        return false;
	}

    /**
     * get statistic information
     * 
     * @return NetworkStatisticsInfoInPercent
     */
    public NetworkStatisticsInfoInPercent getNetworkStatisticsInfo() {
        // Takes the handler's local statistics and then overwrites loss and jitter with the
        // player's values when a player exists. With no handler it returns an empty object, but a
        // handler that returns null info makes this method return null, so callers must handle
        // both.
        NetworkStatisticsInfo info;
        synchronized (mMediaHandlerLock) {
            IMediaHandler mediaHandlerTmp = mMediaHandler;
            if (mediaHandlerTmp == null) {
                // mediaHandler is null, caller can still get object
                return new NetworkStatisticsInfoInPercent();
            }

            info = mediaHandlerTmp.getLocalNetworkStatisticsInfo();
        }

        if (info != null) {
            synchronized (mPlayerLock) {
                IPlayer playerTemp = mPlayer;
                if (playerTemp != null) {
                    int lossrate = playerTemp.getStatisticsValue(0, 0);
                    // Scales the player value so that 10000 maps to 255, using integer division;
                    // e.g. 500 gives 500 * 255 / 10000 = 12.
                    info.lossFraction = lossrate * 255 / 10000;
                    info.jitter = playerTemp.getStatisticsValue(0, 1);
                }
            }

            return info.toPercent();
        }

        return null;
    }

    /**
     * Stores the listener for later handler starts and forwards it now. getMediaHandler creates a
     * handler if none exists, so calling any such setter before start already instantiates the
     * handler.
     */
    public void setLinkStateChangedListener(LinkStateChangedListener listener) {
        synchronized (this) {
            MediaLog.i(tag, "setLinkStateChangedListener");
            mLinkStateChangedListener = listener;
        }

        synchronized (mMediaHandlerLock) {
            getMediaHandler().setLinkStateChangedListener(listener);
        }
    }

    /**
     * Same store-then-forward pattern; startMediaHandler and startMediaPortsMulticast also reapply
     * the cached listener.
     */
    public void setPocTBCPListener(PocTBCPListener listener) {
        synchronized (this) {
            MediaLog.i(tag, "setPocTBCPListener");
            mPocListener = listener;
        }

        synchronized (mMediaHandlerLock) {
            getMediaHandler().setTBCPListener(listener);
        }
    }

    /**
     * Logs the old and new values and then forwards the flag; it is reapplied on each handler
     * start.
     */
    public void setNatFirstPacketSendFlag(boolean sendFirstPacket) {
        synchronized (this) {
            MediaLog.i(tag, "setNatFirstPacketSendFlag, flag:" + mNatSendFirstPacket + " -> " + sendFirstPacket);
            mNatSendFirstPacket = sendFirstPacket;
        }

        synchronized (mMediaHandlerLock) {
            getMediaHandler().setNatFirstPacketSendFlag(sendFirstPacket);
        }
    }

    public void setNatHeartBeatFlag(boolean hasHeartBeat) {
        synchronized (this) {
            MediaLog.i(tag, "setNatHeartBeatFlag, flag:" + mNatHeartBeat + " -> " + hasHeartBeat);
            mNatHeartBeat = hasHeartBeat;
        }

        synchronized (mMediaHandlerLock) {
            getMediaHandler().setNatHeartBeatFlag(hasHeartBeat);
        }
    }

    /**
     * The value is logged only through Utils.toSafeText. The field feeds the handler on start and
     * the recorder in stream record mode.
     */
    public void setVideoSsrc(long ssrc) {
        synchronized (this) {
            MediaLog.i(tag, "setVideoSsrc, " + Utils.toSafeText("" + ssrc));
            mVideoSsrc = ssrc;
        }

        synchronized (mMediaHandlerLock) {
            getMediaHandler().setVideoSsrc(ssrc);
        }
    }

    /**
     * Same as setVideoSsrc, for the audio stream.
     */
    public void setAudioSsrc(long ssrc) {
        synchronized (this) {
            MediaLog.i(tag, "setAudioSsrc, " + Utils.toSafeText("" + ssrc));
            mAudioSsrc = ssrc;
        }

        synchronized (mMediaHandlerLock) {
            getMediaHandler().setAudioSsrc(ssrc);
        }

    }

    /**
     * Delegates to the AmbaManager singleton. The engine keeps no Amba or body-camera state of its
     * own, and none of these calls use the engine id.
     */
    public void setAmbaEnable(boolean enable) throws RemoteException {
        AmbaManager.getInstance().setEnable(enable);
    }

    /**
     * Delegates to the ProxyBodyCamera singleton and passes its RemoteException on.
     */
    public void setBodyCameraEnable(boolean enable) throws RemoteException {
        ProxyBodyCamera.getInstance().setBodyCameraEnable(enable);
    }

    public void setAmbaListener(AmbaListener listener) {
        AmbaManager.getInstance().setAmbaListener(listener);
        MediaLog.i(tag, "setAmbaListener");
    }

    public void setBodyCameraListener(IBodyCameraListener listener) throws RemoteException {
        ProxyBodyCamera.getInstance().setBodyCameraListener(listener);
    }

    public void resetAmba() throws RemoteException {
        AmbaManager.getInstance().resetAmba();
    }

    public void resetBodyCamera() throws RemoteException {
        ProxyBodyCamera.getInstance().resetBodyCamera();
    }

    /**
     * Copies the manager's current info into the caller's bundle. A null target is only logged,
     * and when the manager returns null the target is left as it was rather than cleared. The
     * manager is queried before the null check.
     */
    public void getAmbaInfo(Bundle ambaInfo) throws RemoteException {
        Bundle ambaInfoNow = AmbaManager.getInstance().getAmbaInfo();
        if (ambaInfo == null) {
            MediaLog.e(tag, "getAmbaInfo, ambaInfo is null");
            return;
        } else if (ambaInfoNow != null) {
            ambaInfo.clear();
            ambaInfo.putAll(ambaInfoNow);
        }
    }

    /**
     * Same copy rules as getAmbaInfo, using the body-camera proxy.
     */
    public void getBodyCameraInfo(Bundle bodyCamraInfo) throws RemoteException {
        Bundle bodyCameraInfoNow = ProxyBodyCamera.getInstance().getBodyCameraInfo();
        if (bodyCamraInfo == null) {
            MediaLog.e(tag, "getBodyCameraInfo, bodyCamraInfo is null");
            return;
        } else if (bodyCameraInfoNow != null) {
            bodyCamraInfo.clear();
            bodyCamraInfo.putAll(bodyCameraInfoNow);
        }
    }

    /**
     * Forwards to the session collector; release calls this with null and -1 to detach the
     * listener.
     */
    public void setSessionDataListener(SessionDataListener listener, long sessionId) {
        MediaLog.e(tag, "setSessionDataListener");

        SessionDataCollector dataCollector = getSessionDataCollector();
        if (dataCollector == null) {
            MediaLog.e(tag, "setSessionDataListener, dataCollector is null");
            return;
        }

        dataCollector.setSessionDataListener(listener, sessionId);
    }

    private SessionDataCollector getSessionDataCollector() {
        return mSessionDataCollector;
    }

    /**
     * Returns null for a protocol other than 0 or 1 or a type other than 0, 1 or 2. The port set
     * is built only on the first valid call; later calls return the existing set even with
     * different arguments, yet still register it with MediaPortManager and set the crypto session
     * type again.
     */
    public MediaPorts createMediaPorts(int protocol, int type) {
        MediaPorts tmpMediaPorts;
        synchronized (this) {
            MediaLog.i(tag, "createMediaPorts, protocol(0-tcp, 1-udp):" + protocol + ", type(0-video, 1-audio, 2-both):"
                    + type + ", mWorkMode(0-normal, 1-3GPP_SFN, 2-BTRUNC):" + getWorkMode());
            if (((0 != protocol) && (1 != protocol)) || ((0 != type) && (1 != type) && (2 != type))) {
                MediaLog.e(tag, "createMediaPorts:  the protocol or type is invalid!");
                return null;
            }
            if (mMediaPorts == null) {
                mMediaPorts = MediaPorts
                        .createMediaPorts(protocol, type, 524288, 524288);
            }
            tmpMediaPorts = mMediaPorts;
        }

        if (tmpMediaPorts != null) {
            MediaLog.i(tag, "createMediaPorts, " + tmpMediaPorts);

            // Registration and crypto setup run outside the monitor on the snapshot, so they
            // happen on every successful call, not only when the set is created.
            MediaPortManager.getInstance().registerMediaPorts(tmpMediaPorts, id);
            CryptoOperationLayer.setSessionType(id, type);
        } else {
            MediaLog.i(tag, "createMediaPorts: ERR, mMediaPorts is null");
        }

        return tmpMediaPorts;
    }

    /**
     * Counts a release only when the recorder's state was non-zero. It releases the recorder and
     * drops the reference inside mRecorderLock, so the bitrate and resend callbacks, which take
     * the same lock, see either a live recorder or null.
     */
    public void releaseRecorder() {
        boolean isNeedUpdateCount = false;

        synchronized (mRecorderLock) {
            MediaLog.i(tag, "releaseRecorder");
            if (mRecorder != null) {
                if (mRecorder.getState() != 0) {
                    isNeedUpdateCount = true;
                }
                mRecorder.release();
                mRecorder = null;
            }
        }

        if (isNeedUpdateCount) {
            synchronized (mStatisticLock) {
                mRecorderReleaseCount++;
            }
        }
    }

    /**
     * Clears mPlayer before releasing the old instance, all within mPlayerLock; a non-zero prior
     * state increments the release counter after the lock is left.
     */
    public void releasePlayer() {
        boolean isNeedUpdateCount = false;

        synchronized (mPlayerLock) {
            MediaLog.i(tag, "releasePlayer");
            IPlayer playerTemp = mPlayer;
            mPlayer = null;
            if (playerTemp != null) {
                if (playerTemp.getState() != 0) {
                    isNeedUpdateCount = true;
                }
                playerTemp.release();
            }
        }

        if (isNeedUpdateCount) {
            synchronized (mStatisticLock) {
                mPlayerReleaseCount++;
            }
        }
    }

    /**
     * In pre-established mode it returns at once, leaving both the port set and the handler's
     * reference to it in place. Otherwise the set is unregistered before it is released, and the
     * handler is told to drop its local ports.
     */
    public void releaseMediaPorts() {
        synchronized (this) {
            if (isPreEstablishedSupported()) {
                MediaLog.i(tag, "releaseMediaPorts, [3GPP], do nothing");
                return;
            }

            if (mMediaPorts != null) {
                MediaLog.i(tag, "releaseMediaPorts, " + mMediaPorts);

                MediaPortManager.getInstance().unregisterMediaPorts(mMediaPorts);
                mMediaPorts.release();
                mMediaPorts = null;
            } else {
                MediaLog.i(tag, "releaseMediaPorts, do nothing");
            }
        }

        // Uses the field directly instead of getMediaHandler, so no handler is created just to
        // clear ports.
        synchronized (mMediaHandlerLock) {
            IMediaHandler mediaHandlerTmp = mMediaHandler;
            if (mediaHandlerTmp != null) {
                mediaHandlerTmp.setLocalMediaPorts(null);
            }
        }
    }

    /**
     * Restores -1 in the fields and in the handler. Because getMediaHandler creates a handler when
     * none exists, running this after releaseMediaHandler leaves a new, unstarted handler holding
     * the -1 values.
     */
    private void resetSsrc() {
        synchronized (this) {
            MediaLog.i(tag, "resetSsrc");

            mVideoSsrc = -1;
            mAudioSsrc = -1;
        }

        synchronized (mMediaHandlerLock) {
            getMediaHandler().setVideoSsrc(-1);
            getMediaHandler().setAudioSsrc(-1);
        }
    }

    /**
     * Creates the recorder on the first call and returns the same instance until releaseRecorder.
     * getRecorder, by contrast, only returns the current value and may return null.
     */
    public IRecorder getRecorderInstance() {
        int engineId = getMediaEngineId();
        synchronized (mRecorderLock) {
            if (mRecorder == null) {
                mRecorder = new RecorderImpl(engineId);
            }
            return mRecorder;
        }
    }

    public IRecorder getRecorder() {
        synchronized (mRecorderLock) {
            return mRecorder;
        }
    }

    /**
     * Same lazy pattern as getRecorderInstance, for the player.
     */
    public IPlayer getPlayerInstance() {
        int engineId = getMediaEngineId();
        synchronized (mPlayerLock) {
            if (mPlayer == null) {
                mPlayer = new PlayerImpl(engineId);
            }
            return mPlayer;
        }
    }

    public IPlayer getPlayer() {
        synchronized (mPlayerLock) {
            return mPlayer;
        }
    }

    /**
     * Takes mMediaHandlerLock itself, for callers that do not already hold it, such as
     * startRecorder and startPlayer.
     */
    private IMediaHandler getMediaHandlerInstance() {
        int engineId = getMediaEngineId();
        synchronized (mMediaHandlerLock) {
            if (mMediaHandler == null) {
                mMediaHandler = new MediaHandler(engineId);
            }
            return mMediaHandler;
        }
    }

    // callers hold mMediaHandlerLock
    private IMediaHandler getMediaHandler() {
        // Creates the handler with this engine's id when none exists. The new handler has none of
        // the cached settings until startMediaHandler pushes them.
        if (mMediaHandler == null) {
            mMediaHandler = new MediaHandler(getMediaEngineId());
        }
        return mMediaHandler;
    }

    /**
     * Starts the handler, then the player, then the recorder. startPlayer and startRecorder each
     * call startMediaHandler again, so one start configures and starts the handler more than once;
     * in stream record mode the recorder's call also installs the bitrate listener.
     */
    public void start() {
        MediaLog.dd(tag, "start");
        MediaLog.i(tag, "start");

        startMediaHandler(false);
        startPlayer();
        startRecorder();

        MediaLog.i(tag, "start, end");
    }

    /**
     * Gathers everything the handler needs and applies it in one mMediaHandlerLock block that ends
     * in start, so a handler created after settings changed still receives them. initVideoBitrate
     * is true only from startRecorder in stream mode.
     */
    private void startMediaHandler(boolean initVideoBitrate) {
        VideoBitrateAdjustListener listenerTmp = initVideoBitrateInMediaHandler();
        boolean isBitrateAdjustSwitch = false;
        // Null when there is no recorder; then the bitrate switch and parameters are not pushed,
        // even if initVideoBitrate is true.
        final VideoRecordingParasOTA paras = getVideoEncodeingBitrateAdjustParas();
        if (paras != null) {
            // A switch value of 0 turns adjustment on and any other value turns it off; e.g.
            // autoCradptSwitch 1 gives false.
            if (paras.autoCradptSwitch == 0) {
                isBitrateAdjustSwitch = true;
            } else {
                isBitrateAdjustSwitch = false;
            }

        }

        RtpRtxListener rtpRtxListenerTmp = initRtpRtxMediaHandler();

        MediaLog.i(tag, "startMediaHandler: initVideoBitrate:" + initVideoBitrate);

        // Read before the snapshot because getLinkCheckPeriod takes the monitor itself and may
        // consult the configuration manager.
        int linkCheckPeriodS = getLinkCheckPeriod(false);
        int workModeTmp;
        boolean linkCheckSw;
        long linkCheckFlags;
        LinkStateChangedListener linkListener;
        boolean isNATSendFirstPacket;
        boolean isNATHeartbeat;
        MediaPorts LocalMediaPorts;
        InetAddress remoteIp;
        int remoteVideoRtpPort;
        int remoteVideoRtcpPort;
        int remoteAudioRtpPort;
        int remoteAudioRtcpPort;
        PocTBCPListener tbcpListener;
        long videoSsrc;
        long audioSsrc;
        int portToReceiveLocalAudioRtcp;
        int portToReceiveRemoteAudioRtp;
        int portToReceiveRemoteAudioRtcp;

        // All cached settings are copied in one monitor block, so the handler gets a consistent
        // set even if setters run concurrently.
        synchronized (this) {
            workModeTmp = getWorkMode();
            linkCheckSw = mLinkCheckSwitch;
            linkCheckFlags = mLinkCheckFlags;
            linkListener = mLinkStateChangedListener;
            isNATSendFirstPacket = mNatSendFirstPacket;
            isNATHeartbeat = mNatHeartBeat;

            LocalMediaPorts = mMediaPorts;
            remoteIp = mRemoteIp;
            remoteVideoRtpPort = mRemoteVideoRtpPort;
            remoteVideoRtcpPort = mRemoteVideoRtcpPort;
            remoteAudioRtpPort = mRemoteAudioRtpPort;
            remoteAudioRtcpPort = mRemoteAudioRtcpPort;
            tbcpListener = mPocListener;

            videoSsrc = mVideoSsrc;
            audioSsrc = mAudioSsrc;

            portToReceiveLocalAudioRtcp = mPortToReceiveLocalAudioRtcp;
            portToReceiveRemoteAudioRtp = mPortToReceiveRemoteAudioRtp;
            portToReceiveRemoteAudioRtcp = mPortToReceiveRemoteAudioRtcp;
        }

        synchronized (mMediaHandlerLock) {
            getMediaHandler().setWorkMode(workModeTmp);
            getMediaHandler().setLinkAlivePeriod(linkCheckSw, linkCheckPeriodS, linkCheckFlags);
            getMediaHandler().setLinkStateChangedListener(linkListener);
            getMediaHandler().setNatFirstPacketSendFlag(isNATSendFirstPacket);
            getMediaHandler().setNatHeartBeatFlag(isNATHeartbeat);

            getMediaHandler().setLocalMediaPorts(LocalMediaPorts);
            getMediaHandler().setRemoteIp(remoteIp);
            getMediaHandler().setRemotePorts(remoteVideoRtpPort, remoteVideoRtcpPort, remoteAudioRtpPort,
                    remoteAudioRtcpPort);
            getMediaHandler().setTBCPListener(tbcpListener);

            getMediaHandler().setVideoSsrc(videoSsrc);
            getMediaHandler().setAudioSsrc(audioSsrc);
            // Without initVideoBitrate the handler keeps whatever bitrate listener and parameters
            // it already has.
            if (initVideoBitrate == true) {
                getMediaHandler().setVideoBitrateAdjustListener(listenerTmp);
                if (paras != null) {
                    getMediaHandler().setVideoBitrateAdjustSwitch(isBitrateAdjustSwitch);
                    getMediaHandler().setVideoBitrateAdjustParas(paras);
                }
            }
            getMediaHandler().setRtpRtxListener(rtpRtxListenerTmp);
            // ports for enhanced audio record
            getMediaHandler().setEnhancedAudioRecordPorts(portToReceiveLocalAudioRtcp, portToReceiveRemoteAudioRtp,
                    portToReceiveRemoteAudioRtcp);

            // The handler is started only after every setting has been applied.
            getMediaHandler().start();
        }
    }

    /**
     * Keeps the low 16 bits, wrapping RTP sequence numbers; e.g. 65535 + 1 = 65536 becomes 0.
     */
    public int getCorrectSeq(int Seq) {
        return (Seq & 0xffff);
    }

    /**
     * Built once and reused; the listener looks up the recorder each time it fires.
     */
    private RtpRtxListener initRtpRtxMediaHandler() {

        MediaLog.i(tag, "initRtpRtxMediaHandler B");

        if (mRtpRtxListener == null) {

            mRtpRtxListener = new RtpRtxListener() {

                @Override
                public boolean onResendRtpPacket(FBInfo fbInfo, boolean audio) {
                    // Resends the packet named by the feedback, then one packet for each set bit j
                    // from 0 to 14 of the bitmask, at packetid + j + 1 wrapped to 16 bits. E.g.
                    // packetid 65534 with bitmask 5 resends 65534, then 65535 for bit 0 and 1 for
                    // bit 2. It returns false on every path; a null recorder or null feedback
                    // returns before any resend.
                    MediaLog.e(tag, "onResendRtpPacket, audio:" + audio);
                    synchronized (mRecorderLock) {

                        IRecorder recorderTemp = mRecorder;
                        if (recorderTemp == null || fbInfo == null) {
                            MediaLog.e(tag, "onBitrateAdjust, mRecorder or fbInfo is NULL");
                            return false;
                        }

                        int packetid = fbInfo.mPacketId;
                        int bitmask = fbInfo.mBitMask;
                        try {
                            recorderTemp.resendRtpPacket(packetid, audio);
                        } catch (InterruptedException e) {
                            MediaLog.e(tag, "onResendRtpPacket, 1, [ERR]:InterruptedException");
                        }

                        for (int j = 0; j < 15; j++) {
                            if (((1 << j) & bitmask) > 0) {

                                // This check only logs; the resend below still uses the
                                // recorderTemp captured at entry.
                                if (mRecorder == null) {
                                    MediaLog.e(tag,
                                            "onResendRtpPacket, [WARNING], mRecorder is null, keep working done, Current j="
                                                    + j);
                                }

                                try {
                                    recorderTemp.resendRtpPacket(getCorrectSeq(packetid + j + 1), audio);
                                } catch (InterruptedException e) {
                                    MediaLog.e(tag, "onResendRtpPacket, 2, [ERR]:InterruptedException");
                                }

                            }

                        }
                    }
                    return false;
                }
            };
        }
        return mRtpRtxListener;
    }

    /**
     * Built once. Each callback takes mRecorderLock and works on whichever recorder is present at
     * call time.
     */
    private VideoBitrateAdjustListener initVideoBitrateInMediaHandler() {
        if (mVideoBitrateAdjustListener == null) {

            MediaLog.i(tag, "initVideoBitrateInMediaHandler");

            mVideoBitrateAdjustListener = new VideoBitrateAdjustListener() {
                // Returns false even after the recorder has adjusted its bitrate.
                @Override
                public boolean onBitrateAdjust(int oldBitrateInKps, int newBitrateInKps) {
                    MediaLog.i(tag, "onBitrateAdjust, oldBitrateInKps:" + oldBitrateInKps + ", newBitrateInKps:"
                            + newBitrateInKps);

                    synchronized (mRecorderLock) {
                        IRecorder recorderTemp = mRecorder;
                        if (recorderTemp == null) {
                            MediaLog.e(tag, "onBitrateAdjust, mRecorder NULL");
                            return false;
                        }

                        recorderTemp.adjustVideoEncodingBitRate(oldBitrateInKps, newBitrateInKps);
                    }
                    return false;
                }

                // Returns true only when a recorder took the loss value.
                @Override
                public boolean onFractionLost(int lost) {
                    synchronized (mRecorderLock) {
                        IRecorder recorderTemp = mRecorder;
                        if (recorderTemp == null) {
                            MediaLog.e(tag, "onFractionLost, mRecorder NULL");
                            return false;
                        }
                        recorderTemp.setCurFractionLost(lost);
                    }
                    return true;
                }

                // Returns -1, the same value used for an unset SSRC, when there is no recorder.
                @Override
                public long getCurSsrc(boolean isAudio) {
                    synchronized (mRecorderLock) {
                        IRecorder recorderTemp = mRecorder;
                        if (recorderTemp == null) {
                            MediaLog.e(tag, "getCurSsrc, mRecorder NULL");
                            return -1;
                        }
                        return recorderTemp.getCurSsrc(isAudio);
                    }
                }
            };
        }
        return mVideoBitrateAdjustListener;
    }

    /**
     * Reads the parameters under mRecorderLock and returns null when no recorder exists, which
     * skips bitrate setup in startMediaHandler.
     */
    private VideoRecordingParasOTA getVideoEncodeingBitrateAdjustParas() {
        synchronized (mRecorderLock) {
            if (mRecorder == null) {
                MediaLog.i(tag, "getVideoBitrateAdjustRange, mRecorder NULL");
                return null;
            }

            VideoRecordingParasOTA paras = mRecorder.getVideoEncodeingBitrateAdjustParas();

            return paras;
        }
    }

    /**
     * Stops the handler but keeps it, so a later start reuses it. In pre-established mode it does
     * nothing; stopMediaHandlerPreEstablished is the stop path there.
     */
    private void stopMediaHandler() {
        synchronized (this) {
            if (isPreEstablishedSupported()) {
                MediaLog.i(tag, "stopMediaHandler, [3GPP], do nothing.");
                return;
            }

            MediaLog.i(tag, "stopMediaHandler");
        }

        synchronized (mMediaHandlerLock) {
            if (mMediaHandler == null) {
                MediaLog.e(tag, "stopMediaHandler, mMediaHandler null");
                return;
            }
            mMediaHandler.stop();
        }
    }

    /**
     * Does nothing in multicast or pre-established mode. Otherwise the field is cleared before the
     * old handler is stopped, so the next getMediaHandler call builds a new one.
     */
    private void releaseMediaHandler() {
        synchronized (this) {
            if (isMulticastSupported() || isPreEstablishedSupported()) {
                MediaLog.i(tag, "releaseMediaHandler, [3GPP], do nothing.");
                return;
            }
            MediaLog.i(tag, "releaseMediaHandler");
        }

        synchronized (mMediaHandlerLock) {
            IMediaHandler mediaHandlerTmp = mMediaHandler;
            mMediaHandler = null;
            if (mediaHandlerTmp != null) {
                mediaHandlerTmp.stop();
            }
        }
    }

    /**
     * Returns the recorder's id, or -1 when no recorder exists (getRecorderInstance must be called
     * first) or the record mode is not 0, 1 or 2.
     */
    public int startRecorder() {
        long startCount;
        long stopCount;
        long releaseCount;
        // These counters are read only for the log line below.
        synchronized (mStatisticLock) {
            startCount = mRecorderStartCount;
            stopCount = mRecorderStopCount;
            releaseCount = mRecorderReleaseCount;
        }

        // Fetched before taking mRecorderLock, creating the handler if needed, whatever the record
        // mode.
        IMediaHandlerRecorderListener listener = getMediaHandlerInstance().initRecorderListener();

        SessionDataCollector dataCollector = getSessionDataCollector();
        ISessionPlaybackListener playbackListener = null;
        if (dataCollector != null) {
            playbackListener = dataCollector.getPlaybackListener();
        }

        int recorderId;
        synchronized (mRecorderLock) {
            MediaLog.dd(tag, "startRecorder");
            MediaLog.i(tag, "startRecorder, [3GPP], current engine mRecorderStartCount:" + startCount
                    + ", mRecorderStopCount:" + stopCount + ", mRecorderReleaseCount:" + releaseCount);

            if (mRecorder == null) {
                MediaLog.e(tag, "startRecorder, mRecorder null");
                return -1;
            }

            // Mode 1 records to a file without starting the handler. Mode 0 streams and mode 2
            // streams body-camera media; both start the handler first.
            int recordMode = mRecorder.getRecordMode();
            if (1 == recordMode) {
                MediaLog.i(tag, "startRecorder, record file");
                mRecorder.start();

            } else if (recordMode == 0) {
                MediaLog.i(tag, "startRecorder, record stream");
                // Passing true installs the bitrate-adjust listener and parameters, so adaptation
                // applies only to stream recording.
                startMediaHandler(true);

                mRecorder.setSendReportListener(listener);
                mRecorder.setPlaybackListener(playbackListener);
                // The recorder gets the cached endpoint, local ports, enhanced-audio RTP port and
                // SSRCs when it starts; after that, only setRemotePorts updates it.
                mRecorder.setRemoteIp(mRemoteIp);
                mRecorder.setVideoRemotePorts(mRemoteVideoRtpPort, mRemoteVideoRtcpPort);
                mRecorder.setAudioRemotePorts(mRemoteAudioRtpPort, mRemoteAudioRtcpPort);
                mRecorder.setMediaPorts(mMediaPorts);
                mRecorder.setEnhancedAudioRecordPort(mPortToReceiveLocalAudioRtp);

                mRecorder.setVideoSsrc(mVideoSsrc);
                mRecorder.setAudioSsrc(mAudioSsrc);

                mRecorder.start();

            } else if (2 == recordMode) {
                MediaLog.i(tag, "startRecorder, record bodyCamera");
                // Body-camera mode gets the endpoint and ports but no playback listener, no SSRCs
                // and no enhanced-audio port.
                startMediaHandler(false);

                mRecorder.setSendReportListener(listener);
                mRecorder.setRemoteIp(mRemoteIp);
                mRecorder.setVideoRemotePorts(mRemoteVideoRtpPort, mRemoteVideoRtcpPort);
                mRecorder.setAudioRemotePorts(mRemoteAudioRtpPort, mRemoteAudioRtcpPort);
                mRecorder.setMediaPorts(mMediaPorts);
                mRecorder.start();
            } else {
                MediaLog.i(tag, "startRecorder, the recordMode is invalid!");
                return -1;
            }

            MediaLog.i(tag, "startRecorder, exit");
            recorderId = mRecorder.id();
        }

        synchronized (mStatisticLock) {
            // Counted only after a record-mode branch has run.
            mRecorderStartCount++;
        }

        return recorderId;
    }

    /**
     * Starts the handler inside mPlayerLock, then hands the handler the player's input packet and
     * starts the player. Without a player only the handler is started, yet the start counter still
     * increments.
     */
    public void startPlayer() {
        long startCount;
        long stopCount;
        long releaseCount;
        synchronized (mStatisticLock) {
            startCount = mPlayerStartCount;
            stopCount = mPlayerStopCount;
            releaseCount = mPlayerReleaseCount;
        }

        IMediaHandler mediaHandlerTmp = getMediaHandlerInstance();
        IMediaHandlerPlayerListener listener = mediaHandlerTmp.initPlayerListener();

        SessionDataCollector dataCollector = getSessionDataCollector();
        ISessionPlaybackListener playbackListener = null;
        if (dataCollector != null) {
            playbackListener = dataCollector.getPlaybackListener();
        }

        synchronized (mPlayerLock) {
            MediaLog.dd(tag, "startPlayer");
            MediaLog.i(tag, "startPlayer, [3GPP], current engine mPlayerStartCount:" + startCount
                    + ", mPlayerStopCount:" + stopCount + ", mPlayerReleaseCount:" + releaseCount);

            startMediaHandler(false);

            IPlayer playerTemp = mPlayer;
            if (playerTemp != null) {
                IInputPacket inputPacket = playerTemp.getInputPacket();
                // Links the player's input packet object to the handler; stopPlayer clears this
                // link before the player stops.
                mediaHandlerTmp.setPlayerInputPacket(inputPacket);
                playerTemp.setMediaPlayerListener(listener);
                playerTemp.setPlaybackListener(playbackListener);
                playerTemp.start();
            }
        }

        synchronized (mStatisticLock) {
            mPlayerStartCount++;
        }
    }

    /**
     * Stops the handler first, then the recorder, player and crypto. The objects are kept, so
     * start can be called again.
     */
    public void stop() {
        MediaLog.dd(tag, "stop");
        MediaLog.i(tag, "stop");

        stopMediaHandler();
        stopRecorder();
        stopPlayer();
        stopCrypto();

        MediaLog.i(tag, "stop, end");
    }

    /**
     * Crypto is stopped only when neither pre-established nor multicast mode is active.
     */
    private void stopCrypto() {
        if (this.isPreEstablishedSupported()) {
            MediaLog.i(tag, "stopCrypto, PreEstablishedSupported, do nothing");
            return;
        }

        if (this.isMulticastSupported()) {
            MediaLog.i(tag, "stopCrypto, MulticastSupported, do nothing");
            return;
        }

        CryptoOperationLayer.stop(id);
    }

    /**
     * Counts a stop only when the recorder was in state 2 beforehand; the recorder is stopped but
     * kept.
     */
    public void stopRecorder() {
        boolean isNeedUpdateCount = false;

        synchronized (mRecorderLock) {
            if (mRecorder == null) {
                MediaLog.e(tag, "stopRecorder, mRecorder null");
                return;
            }

            MediaLog.dd(tag, "stopRecorder");
            MediaLog.i(tag, "stopRecorder, currentState:" + mRecorder.getState());
            if (mRecorder.getState() == 2) {
                isNeedUpdateCount = true;
            }
            mRecorder.stop();
        }

        if (isNeedUpdateCount) {
            synchronized (mStatisticLock) {
                mRecorderStopCount++;
            }
        }
    }

    /**
     * First clears the handler's reference to the player's input packet, without creating a
     * handler, then stops the player; a stop from state 2 is counted.
     */
    public void stopPlayer() {
        boolean isNeedUpdateCount = false;

        synchronized (mMediaHandlerLock) {
            if (mMediaHandler != null) {
                mMediaHandler.setPlayerInputPacket(null);
            }
        }

        synchronized (mPlayerLock) {
            IPlayer playerTemp = mPlayer;
            if (playerTemp == null) {
                MediaLog.e(tag, "stopPlayer, mPlayer null");
                return;
            }

            MediaLog.dd(tag, "stopPlayer");
            MediaLog.i(tag, "stopPlayer, currentState:" + playerTemp.getState());
            if (playerTemp.getState() == 2) {
                isNeedUpdateCount = true;
            }

            playerTemp.stop();
        }

        if (isNeedUpdateCount) {
            synchronized (mStatisticLock) {
                mPlayerStopCount++;
            }
        }
    }

    /**
     * Releases the recorder and player, then the handler, then the ports, and crypto after the
     * ports, because releaseCrypto skips while a unicast port set or multicast entry remains.
     * SSRCs are reset and the session listener detached at the end.
     */
    public void release() {
        MediaLog.dd(tag, "release");
        MediaLog.i(tag, "release");

        releaseRecorder();
        releasePlayer();
        releaseMediaHandler();
        releaseMediaPorts();
        releaseCrypto();
        resetSsrc();

        setSessionDataListener(null, -1);

        MediaLog.i(tag, "release, end");
    }

    /**
     * Releases the crypto session only when no unicast port set and no multicast entries remain.
     * In pre-established mode releaseMediaPorts keeps the port set, so crypto also survives
     * release.
     */
    private void releaseCrypto() {
        if (mMediaPorts != null) {
            MediaLog.i(tag, "releaseCrypto, mMediaPorts not null, do nothing");
            return;
        }

        if ((mMeidaPortsMulticastList != null) && (!mMeidaPortsMulticastList.isEmpty())) {
            MediaLog.i(tag, "releaseCrypto, mMeidaPortsMulticastList has member, do nothing");
            return;
        }

        CryptoOperationLayer.release(id);
    }

    /**
     * Each bit of persistFlag keeps one component: 1 the recorder, 2 the player, 4 the handler, 8
     * crypto, 16 the ports. E.g. 5 keeps the recorder and handler and releases the player, crypto
     * and ports. Crypto is released directly through CryptoOperationLayer, without releaseCrypto's
     * checks. SSRCs are reset in every case, and the session listener stays attached.
     */
    public void releaseWithPersist(int persistFlag) {
        MediaLog.dd(tag, "releaseWithPersist, persistFlag:" + persistFlag);
        MediaLog.i(tag, "releaseWithPersist, persistFlag:" + persistFlag);

        if (!hasFlag(persistFlag, 1)) {
            releaseRecorder();
        }

        if (!hasFlag(persistFlag, 2)) {
            releasePlayer();
        }

        if (!hasFlag(persistFlag, 4)) {
            releaseMediaHandler();
        }

        if (!hasFlag(persistFlag, 8)) {
            CryptoOperationLayer.release(id);
        }

        if (!hasFlag(persistFlag, 16)) {
            releaseMediaPorts();
        }

        resetSsrc();

        MediaLog.i(tag, "releaseWithPersist, end");
    }

    /**
     * True when every bit of persistPart is set; each caller passes a single bit.
     */
    private boolean hasFlag(int persistFlag, int persistPart) {
        return ((persistFlag & persistPart) == persistPart) ? true : false;
    }

    /**
     * Accepts null and forwards it. The recorder is not updated here; it gets the address only in
     * startRecorder.
     */
    public void setRemoteIp(InetAddress remoteIp) {
        synchronized (this) {
            if (remoteIp != null) {
                MediaLog.i(tag, "setRemoteIp: " + Utils.toSafeText(remoteIp.getHostAddress()));
            } else {
                MediaLog.i(tag, "setRemoteIp, null");
            }
            mRemoteIp = remoteIp;
        }

        synchronized (mMediaHandlerLock) {
            getMediaHandler().setRemoteIp(remoteIp);
        }
    }

    /**
     * Stores the ports and forwards them to the handler. It also updates an existing recorder so a
     * running stream follows the new ports, but creates no recorder.
     */
    public void setRemotePorts(int videoRtpPort, int videoRtcpPort, int audioRtpPort, int audioRtcpPort) {
        synchronized (this) {
            MediaLog.i(tag, "setRemotePorts, video:" + Utils.toSafeText("" + videoRtpPort) + ","
                    + Utils.toSafeText("" + videoRtcpPort) + " audio:" + Utils.toSafeText("" + audioRtpPort) + ","
                    + Utils.toSafeText("" + audioRtcpPort));

            mRemoteVideoRtpPort = videoRtpPort;
            mRemoteVideoRtcpPort = videoRtcpPort;
            mRemoteAudioRtpPort = audioRtpPort;
            mRemoteAudioRtcpPort = audioRtcpPort;
        }

        synchronized (mMediaHandlerLock) {
            getMediaHandler().setRemotePorts(videoRtpPort, videoRtcpPort, audioRtpPort, audioRtcpPort);
        }

        synchronized (mRecorderLock) {
            if (mRecorder != null) {
                mRecorder.setAudioRemotePorts(mRemoteAudioRtpPort, mRemoteAudioRtcpPort);
                mRecorder.setVideoRemotePorts(mRemoteVideoRtpPort, mRemoteVideoRtcpPort);
            }
        }
    }

    /**
     * Forwards the raw TBCP data, creating a handler first if none exists.
     */
    public void sendPocTBCP(byte[] data, int len) {
        synchronized (mMediaHandlerLock) {
            getMediaHandler().sendPocTBCP(data, len);
        }
    }

    /**
     * set enhanced audio record mode; a negative mode resets the ports
     * 
     * @param mode
     */
    public void setEnhancedAudioRecordMode(int mode) {
        // A negative mode clears all four ports to -1, while a non-negative mode keeps the current
        // ports. Either way the resulting ports are pushed again through
        // setEnhancedAudioRecordPorts; e.g. mode -1 sends -1 for every port to the handler.
        int portLocalAudioRtp;
        int portLocalAudioRtcp;
        int portRemoteAudioRtp;
        int portRemoteAudioRtcp;
        synchronized (this) {
            MediaLog.i(tag, "setEnhancedAudioRecordMode:" + mode);

            mEnhancedAudioRecordMode = mode;
            // reset ports to -1 if close enhanced audio record
            if (mEnhancedAudioRecordMode < 0) {
                mPortToReceiveLocalAudioRtp = -1;
                mPortToReceiveLocalAudioRtcp = -1;
                mPortToReceiveRemoteAudioRtp = -1;
                mPortToReceiveRemoteAudioRtcp = -1;
            }

            portLocalAudioRtp = mPortToReceiveLocalAudioRtp;
            portLocalAudioRtcp = mPortToReceiveLocalAudioRtcp;
            portRemoteAudioRtp = mPortToReceiveRemoteAudioRtp;
            portRemoteAudioRtcp = mPortToReceiveRemoteAudioRtcp;
        }

        setEnhancedAudioRecordPorts(portLocalAudioRtp, portLocalAudioRtcp, portRemoteAudioRtp, portRemoteAudioRtcp);
    }

    /**
     * record the network ports of enhanced audio record
     * 
     * @param portToReceiveLocalRtp
     * @param portToReceiveLocalRtcp
     * @param portToReceiveRemoteRtp
     * @param portToReceiveRemoteRtcp
     */
    public void setEnhancedAudioRecordPorts(int portToReceiveLocalRtp, int portToReceiveLocalRtcp,
            int portToReceiveRemoteRtp, int portToReceiveRemoteRtcp) {
        // Stores all four ports; the handler gets the local RTCP port and both remote ports, while
        // the local RTP port waits for startRecorder. The mode is not checked, so ports set while
        // the mode is negative are kept until the mode is set again.
        synchronized (this) {
            MediaLog.i(tag, "setEnhancedAudioRecordPorts:" + Utils.toSafeText("" + portToReceiveLocalRtp) + ","
                    + Utils.toSafeText("" + portToReceiveLocalRtcp) + ";"
                    + Utils.toSafeText("" + portToReceiveRemoteRtp) + "," + Utils.toSafeText("" + portToReceiveRemoteRtcp)
                    + ", mEnhancedAudioRecordMode:" + mEnhancedAudioRecordMode);

            mPortToReceiveLocalAudioRtp = portToReceiveLocalRtp;
            mPortToReceiveLocalAudioRtcp = portToReceiveLocalRtcp;
            mPortToReceiveRemoteAudioRtp = portToReceiveRemoteRtp;
            mPortToReceiveRemoteAudioRtcp = portToReceiveRemoteRtcp;
        }

        synchronized (mMediaHandlerLock) {
            getMediaHandler().setEnhancedAudioRecordPorts(portToReceiveLocalRtcp, portToReceiveRemoteRtp,
                    portToReceiveRemoteRtcp);
        }
    }

    // [3GPP] START
    public void setWorkMode(int mode) {
        // Losses are computed against the old mode before updateWorkMode, because
        // stopMediaHandlerPreEstablished acts only while pre-established is still reported.
        // releaseMediaPorts runs after the update because it returns early while pre-established
        // is reported. The handler is stopped and released last, and releaseMediaHandler still
        // returns early if the new mode keeps multicast or pre-established.
        MediaLog.i(tag, "setWorkMode, mode:" + getWorkMode() + " -> " + mode);

        boolean isPreEstablishedLost = mCapabilitySet.isPreEstablishedLost(mode);
        boolean isMulticastLost = mCapabilitySet.isMulticastLost(mode);

        if (isPreEstablishedLost) {
            stopMediaHandlerPreEstablished();
        }

        if (isMulticastLost) {
            releaseMediaPortsMulticastAll();
        }

        mCapabilitySet.updateWorkMode(mode);

        synchronized (mMediaHandlerLock) {
            getMediaHandler().setWorkMode(mode);
        }

        if (isPreEstablishedLost) {
            releaseMediaPorts();
        }

        if (isPreEstablishedLost || isMulticastLost) {
            stopMediaHandler();
            releaseMediaHandler();
        }
    }

    public void startMediaHandlerPreEstablished() {
        // Acts only in pre-established mode; it starts the handler with all cached settings but
        // without bitrate setup.
        synchronized (this) {
            if (!isPreEstablishedSupported()) {
                MediaLog.i(tag, "startMediaHandlerPreEstablished, [3GPP], ERR, do nothing, wrong mWorkMode:"
                        + getWorkMode());
                return;
            }
            MediaLog.i(tag, "startMediaHandlerPreEstablished, [3GPP]");
        }
        startMediaHandler(false);
    }

    public void stopMediaHandlerPreEstablished() {
        // Acts only in pre-established mode; it stops the handler but keeps it for a later start.
        synchronized (this) {
            if (!isPreEstablishedSupported()) {
                MediaLog.i(tag, "stopMediaHandlerPreEstablished, [3GPP], ERR, do nothing, wrong mWorkMode:"
                        + getWorkMode());
                return;
            }
            MediaLog.i(tag, "stopMediaHandlerPreEstablished, [3GPP]");
        }

        synchronized (mMediaHandlerLock) {
            if (mMediaHandler == null) {
                MediaLog.e(tag, "stopMediaHandlerPreEstablished, [3GPP], mMediaHandler null");
                return;
            }

            mMediaHandler.stop();
        }
    }

    // finds the multicast ports with the given address and ports, optionally removing them from the list
    private MediaPorts getMatchedMediaPorts(String hostAddress, int audioRtpPort, int audioRtcpPort, int videoRtpPort,
            int videoRtcpPort, boolean isNeedDelete) {
        // Linear scan that returns the first set matching the address and four ports; with
        // isNeedDelete the entry is removed by index. Callers hold the engine monitor.
        int loopIndex = 0;
        while (loopIndex < mMeidaPortsMulticastList.size()) {
            MediaPorts mediaPortsTemp = mMeidaPortsMulticastList.get(loopIndex);
            if (mediaPortsTemp.isSameFlag(hostAddress, audioRtpPort, audioRtcpPort, videoRtpPort, videoRtcpPort)) {
                if (isNeedDelete) {
                    mMeidaPortsMulticastList.remove(loopIndex);
                }

                return mediaPortsTemp;
            }

            loopIndex++;
        }// end-of-while (loopIndex < mMeidaPortsMulticastList.size()) {

        return null;
    }

    /**
     * Requires type 0, 1 or 2, multicast mode, a host address and at least one non-negative port;
     * e.g. ports -1, -1, 5000, 5001 pass. An existing match returns true without creating
     * anything, and a failed creation returns false. A new set is added to the list and registered
     * under this engine's id.
     */
    public synchronized boolean createMediaPortsMulticast(int type, String hostAddress, int audioRtpPort,
            int audioRtcpPort, int videoRtpPort, int videoRtcpPort) {
        if ((0 != type) && (1 != type) && (2 != type)) {
            MediaLog.e(tag, "createMediaPortsMulticast:  the type is invalid!");
            return false;
        }

		if (!isMulticastSupported()) {
			MediaLog.i(tag, "createMediaPortsMulticast, [3GPP], do nothing, wrong mWorkMode:" + getWorkMode());
			return false;
		}

        if ((hostAddress == null) || ((audioRtpPort < 0) && (audioRtcpPort < 0) && (videoRtpPort < 0) && (videoRtcpPort < 0))) {
            MediaLog.i(tag, "createMediaPortsMulticast, [3GPP], ERR, input hostAddress is null or all ports are invalid");
            return false;
        }

        MediaPorts mediaPortsTemp = getMatchedMediaPorts(hostAddress, audioRtpPort, audioRtcpPort, videoRtpPort,
                videoRtcpPort, false);
        if (mediaPortsTemp != null) {
            MediaLog.i(tag, "createMediaPortsMulticast, [3GPP], ERR, already exist!!!");
            return true;
        } else {
            mediaPortsTemp = MediaPorts.createMediaPortsMulticast(type, hostAddress, audioRtpPort, audioRtcpPort,
                    videoRtpPort, videoRtcpPort, 524288, 524288);

            if (mediaPortsTemp == null) {
                MediaLog.i(tag, "createMediaPortsMulticast, [3GPP], ERR, failed.");
                return false;
            }
        }

        MediaLog.i(tag, "createMediaPortsMulticast, [3GPP],  type:" + type + ", hostAddress:"
                + Utils.toSafeText(hostAddress) + ", video:" + Utils.toSafeText("" + videoRtpPort) + ","
                + Utils.toSafeText("" + videoRtcpPort) + ", audio:" + Utils.toSafeText("" + audioRtpPort) + ","
                + Utils.toSafeText("" + audioRtcpPort));

        mMeidaPortsMulticastList.add(mediaPortsTemp);
        MediaPortManager.getInstance().registerMediaPorts(mediaPortsTemp, id);
        return true;
    }

    /**
     * Removes the matching set from the list, unregisters and releases it, then releases crypto if
     * nothing else remains. It does not call stopMulticast; the handler side is stopped through
     * stopMediaPortsMulticast or releaseMediaPortsMulticastAll.
     */
    public synchronized void releaseMediaPortsMulticast(String hostAddress, int audioRtpPort, int audioRtcpPort,
            int videoRtpPort, int videoRtcpPort) {
        // this method should not be synclock with mMediaHandlerLock
		if (!isMulticastSupported()) {
			MediaLog.i(tag, "releaseMediaPortsMulticast, [3GPP], do nothing, wrong mWorkMode:" + getWorkMode());
			return;
		}

        if ((hostAddress == null) || ((audioRtpPort < 0) && (audioRtcpPort < 0) && (videoRtpPort < 0) && (videoRtcpPort < 0))) {
            MediaLog.i(tag, "releaseMediaPortsMulticast, [3GPP], ERR, input hostAddress is null or all ports are invalid");
            return;
        }

        MediaPorts mediaPortsTemp = getMatchedMediaPorts(hostAddress, audioRtpPort, audioRtcpPort, videoRtpPort,
                videoRtcpPort, true);
        if (mediaPortsTemp == null) {
            MediaLog.i(tag, "releaseMediaPortsMulticast, [3GPP], WARNING, expected MediaPorts is not existed");
            return;
        }

        MediaLog.i(tag, "releaseMediaPortsMulticast, [3GPP], hostAddress:" + Utils.toSafeText(hostAddress) + ", video:"
                + Utils.toSafeText("" + videoRtpPort) + "," + Utils.toSafeText("" + videoRtcpPort) + ", audio:"
                + Utils.toSafeText("" + audioRtpPort) + "," + Utils.toSafeText("" + audioRtcpPort));

        MediaPortManager.getInstance().unregisterMediaPorts(mediaPortsTemp);
        mediaPortsTemp.release();// release after unregistering

        // Crypto is released only when this was the last multicast set and no unicast set exists.
        releaseCrypto();
    }

    /**
     * Pushes link, NAT and TBCP settings to the handler and starts multicast on a set that already
     * exists; remote address, ports and SSRCs are not set on this path. Nothing happens outside
     * multicast mode, with invalid arguments, or when no set matches.
     */
    public void startMediaPortsMulticast(String hostAddress, int audioRtpPort, int audioRtcpPort, int videoRtpPort,
            int videoRtcpPort) {
        // Read before the monitor block because getLinkCheckPeriod takes the monitor itself.
        int linkCheckPeriodS = getLinkCheckPeriod(false);
        int workModeTmp;
        boolean linkCheckSw;
        long linkCheckFlags;
        LinkStateChangedListener linkListener;
        boolean isNATSendFirstPacket;
        boolean isNATHeartbeat;
        PocTBCPListener tbcpListener;
        MediaPorts mediaPortsTemp;
        synchronized (this) {
            workModeTmp = getWorkMode();
            linkCheckSw = mLinkCheckSwitch;
            linkCheckFlags = mLinkCheckFlags;
            linkListener = mLinkStateChangedListener;
            isNATSendFirstPacket = mNatSendFirstPacket;
            isNATHeartbeat = mNatHeartBeat;
            tbcpListener = mPocListener;

            if (!isMulticastSupported()) {
                MediaLog.i(tag, "startMediaPortsMulticast, [3GPP], do nothing, wrong mWorkMode:" + workModeTmp);
                return;
            }

            if ((hostAddress == null)
                    || ((audioRtpPort < 0) && (audioRtcpPort < 0) && (videoRtpPort < 0) && (videoRtcpPort < 0))) {
                MediaLog.i(tag, "startMediaPortsMulticast, [3GPP], ERR, input hostAddress is null or all ports are invalid");
                return;
            }

            mediaPortsTemp = getMatchedMediaPorts(hostAddress, audioRtpPort, audioRtcpPort, videoRtpPort, videoRtcpPort,
                    false);
            if (mediaPortsTemp == null) {
                MediaLog.i(tag, "startMediaPortsMulticast, [3GPP], ERR, can't find MediaPorts, hostAddress:"
                        + Utils.toSafeText(hostAddress) + ", video:" + Utils.toSafeText("" + videoRtpPort) + ","
                        + Utils.toSafeText("" + videoRtcpPort) + ", audio:" + Utils.toSafeText("" + audioRtpPort) + ","
                        + Utils.toSafeText("" + audioRtcpPort));
                return;
            }
        }

        synchronized (mMediaHandlerLock) {
            getMediaHandler().setWorkMode(workModeTmp);
            getMediaHandler().setLinkStateChangedListener(linkListener);
            getMediaHandler().setNatFirstPacketSendFlag(isNATSendFirstPacket);
            getMediaHandler().setNatHeartBeatFlag(isNATHeartbeat);
            getMediaHandler().setTBCPListener(tbcpListener);
            getMediaHandler().setLinkAlivePeriod(linkCheckSw, linkCheckPeriodS, linkCheckFlags);
            MediaLog.i(tag, "startMediaPortsMulticast, [3GPP], hostAddress:" + Utils.toSafeText(hostAddress)
                    + ", video:" + Utils.toSafeText("" + videoRtpPort) + "," + Utils.toSafeText("" + videoRtcpPort)
                    + ", audio:" + Utils.toSafeText("" + audioRtpPort) + "," + Utils.toSafeText("" + audioRtcpPort));

            getMediaHandler().startMulticast(mediaPortsTemp);
        }
    }

    // type 1 resets the player's multicast statistics before starting
    public void startMediaPortsMulticastWithType(String hostAddress, int audioRtpPort, int audioRtcpPort,
            int videoRtpPort, int videoRtcpPort, int type) {
        // The reset runs before startMediaPortsMulticast checks its arguments, so it happens even
        // if the start then returns early.
        synchronized (mPlayerLock) {
            if (1 == type) {
                IPlayer playerTemp = mPlayer;
                if (playerTemp != null) {
                    MediaLog.i(tag, "startMediaPortsMulticastWithType, [3GPP], need reset multicast statistics info");
                    playerTemp.resetMulticastStatistics();
                }
            }
        }

        MediaLog.i(tag, "startMediaPortsMulticastWithType, type:" + type);
        startMediaPortsMulticast(hostAddress, audioRtpPort, audioRtcpPort, videoRtpPort, videoRtcpPort);
    }

    /**
     * Stops multicast on the handler but keeps the set listed and registered; a missing handler is
     * only logged, never created.
     */
    public void stopMediaPortsMulticast(String hostAddress, int audioRtpPort, int audioRtcpPort, int videoRtpPort,
            int videoRtcpPort) {
        MediaPorts mediaPortsTemp;
        synchronized (this) {
            if (!isMulticastSupported()) {
                MediaLog.i(tag, "stopMediaPortsMulticast, [3GPP], do nothing, wrong mWorkMode:" + getWorkMode());
                return;
            }

            if ((hostAddress == null)
                    || ((audioRtpPort < 0) && (audioRtcpPort < 0) && (videoRtpPort < 0) && (videoRtcpPort < 0))) {
                MediaLog.i(tag, "stopMediaPortsMulticast, [3GPP], ERR, input hostAddress is null or all ports are invalid");
                return;
            }

            mediaPortsTemp = getMatchedMediaPorts(hostAddress, audioRtpPort, audioRtcpPort, videoRtpPort,
                    videoRtcpPort, false);

            if (mediaPortsTemp == null) {
                MediaLog.i(tag, "stopMediaPortsMulticast, [3GPP], ERR, can't find MediaPorts, hostAddress:"
                        + Utils.toSafeText(hostAddress) + ", video:" + Utils.toSafeText("" + videoRtpPort) + ","
                        + Utils.toSafeText("" + videoRtcpPort) + ", audio:" + Utils.toSafeText("" + audioRtpPort) + ","
                        + Utils.toSafeText("" + audioRtcpPort));
                return;
            }

            MediaLog.i(tag, "stopMediaPortsMulticast, [3GPP], hostAddress:" + Utils.toSafeText(hostAddress) + ", video:"
                    + Utils.toSafeText("" + videoRtpPort) + "," + Utils.toSafeText("" + videoRtcpPort) + ", audio:"
                    + Utils.toSafeText("" + audioRtpPort) + "," + Utils.toSafeText("" + audioRtcpPort));
        }

        synchronized (mMediaHandlerLock) {
            if (mMediaHandler != null) {
                mMediaHandler.stopMulticast(mediaPortsTemp);
            } else {
                MediaLog.i(tag, "stopMediaPortsMulticast, [3GPP], WARNING, mMediaHandler is null");
            }
        }
    }

    /**
     * Copies and clears the list under the monitor. Then, under mMediaHandlerLock, it stops
     * multicast on the handler (if one exists), unregisters and releases each set. Crypto is
     * released last if no unicast set remains.
     */
    public void releaseMediaPortsMulticastAll() {
        List<MediaPorts> allMulticastPorts = new ArrayList<MediaPorts>();

        MediaPorts mediaPortsTemp;
        synchronized (this) {
            MediaLog.i(tag, "releaseMediaPortsMulticastAll, [3GPP], MulticastList.size:" + mMeidaPortsMulticastList.size());

            for (int loopIndex = 0; (loopIndex < mMeidaPortsMulticastList.size()); loopIndex++) {
                mediaPortsTemp = mMeidaPortsMulticastList.get(loopIndex);
                allMulticastPorts.add(mediaPortsTemp);
            }

            mMeidaPortsMulticastList.clear();
        }

        synchronized (mMediaHandlerLock) {
            for (int loop = 0; loop < allMulticastPorts.size(); loop++) {
                mediaPortsTemp = allMulticastPorts.get(loop);
                IMediaHandler mediaHandlerTmp = mMediaHandler;
                if (mediaHandlerTmp != null) {
                    mediaHandlerTmp.stopMulticast(mediaPortsTemp);

                }
                // unregister after stopMulticast
                MediaPortManager.getInstance().unregisterMediaPorts(mediaPortsTemp);
                mediaPortsTemp.release();
            }
        }

        allMulticastPorts.clear();

        releaseCrypto();
    }

    // [3GPP] END

    // uses the configured T1700 value when no period is set or when forced
    private int getLinkCheckPeriod(boolean forceUseDcValue) {
        // E.g. with mLinkCheckPeriod at -1 it returns the T1700 setting, read with 20 passed as
        // the default; forceUseDcValue ignores any stored period.
        int tmpLinkAlivePeriod;
        synchronized (this) {
            tmpLinkAlivePeriod = mLinkCheckPeriod;
        }

        if (tmpLinkAlivePeriod < 0 || forceUseDcValue) {
            tmpLinkAlivePeriod = MediaConfigureDataManger.getInstance().getInt("T1700", 20);
        }

        return tmpLinkAlivePeriod;
    }

    /**
     * Uses flag value 6, the same as the field default.
     */
    @Deprecated
    public void setLinkAlivePeriod(boolean on, int period) {
        setLinkAlivePeriodWithFlags(on, period, 6L);
    }

    /**
     * The period starts as the configured T1700 value and is replaced only when the check is on
     * and period is positive. E.g. on=true, period=30 stores 30, while on=false, period=30 or
     * on=true, period=0 stores the configured value. While the stored value is not negative, later
     * starts use it instead of reading the configuration again.
     */
    public void setLinkAlivePeriodWithFlags(boolean on, int period, long flags) {
        int finalPeriod = getLinkCheckPeriod(true);

        synchronized (this) {
            MediaLog.i(tag, "setLinkAlivePeriod, NEW switch:" + on + ", period(s):" + period + ", flags:" + flags
                    + ", OLD switch:" + mLinkCheckSwitch + ", period(s):" + mLinkCheckPeriod + ", flags:" + mLinkCheckFlags);
            mLinkCheckSwitch = on;
            mLinkCheckFlags = flags;

            if (on && (period > 0)) {
                finalPeriod = period;
            }

            mLinkCheckPeriod = finalPeriod;
        }

        synchronized (mMediaHandlerLock) {
            getMediaHandler().setLinkAlivePeriod(on, finalPeriod, flags);
        }
    }


    /**
     * CryptoOperationLayer keeps the switch and mode under this engine's id; getParameters reads
     * the switch back as crypto_switch.
     */
    public void setEncryptSwitch(boolean enable, int mode) {
        CryptoOperationLayer.setSwitch(id, enable, mode);
    }

    private boolean getCryptoSwitch() {
        return CryptoOperationLayer.getCryptoSwitch(id);
    }

    /**
     * Adds work mode 2 and the suite only when absent, asks for key info, then replaces the
     * caller's bundle with the result. If the result is null, the caller's bundle ends up empty.
     */
    public void requestCryptoInfo(String suite, Bundle info) {
        if (TextUtils.isEmpty(suite) || (info == null)) {
            MediaLog.i(tag, "requestCryptoInfo, ERR, input parameters are illegal");
            return;
        }

        if (!info.containsKey("Crypto_Work_Mode")) {
            info.putInt("Crypto_Work_Mode", 2);
        }

        if (!info.containsKey("Srtp_Key_Type_Suite")) {
            info.putString("Srtp_Key_Type_Suite", suite);
        }

        Bundle newInfo = getCryptoKeyInfo(info);
        info.clear();

        if (newInfo != null) {
            info.putAll(newInfo);
        } else {
            MediaLog.i(tag, "requestCryptoInfo, ERR, newInfo is null");
        }
    }

    /**
     * Fills in work mode 2 and the audio and local flags only when absent, so values already in
     * the bundle win. Success means setCryptoKeyInfo returned 0 or more.
     */
    public boolean addACryptoPolicy(boolean isAudio, boolean isLocal, Bundle info) {
        if (info == null) {
            MediaLog.i(tag, "addACryptoPolicy, ERR, info is null");
            return false;
        }

        // extend with audio and local info
        if (!info.containsKey("Crypto_Work_Mode")) {
            info.putInt("Crypto_Work_Mode", 2);
        }

        if (!info.containsKey("Srtp_Key_Type_Audio")) {
            info.putBoolean("Srtp_Key_Type_Audio", isAudio);
        }

        if (!info.containsKey("Srtp_Key_Type_Local")) {
            info.putBoolean("Srtp_Key_Type_Local", isLocal);
        }

        int addResult = setCryptoKeyInfo(info);
        return (addResult >= 0) ? true : false;
    }

    /**
     * Clears policies in CryptoOperationLayer for this engine's id only.
     */
    public void clearAllPolicies() {
        CryptoOperationLayer.clearPolicies(id);
    }

    public Bundle getCryptoKeyInfo(Bundle requestInfo) {
        MediaLog.i(tag, "getCryptoKeyInfo");
        return CryptoOperationLayer.getCryptoKeyInfo(id, requestInfo);
    }

    public int setCryptoKeyInfo(Bundle keyInfo) {
        MediaLog.i(tag, "setCryptoKeyInfo");
        return CryptoOperationLayer.setCryptoKeyInfo(id, keyInfo);
    }

    public void clearPltCryptoSession() {
        CryptoOperationLayer.clearPltCryptoSession(id);
    }

    /**
     * For video/hevc on TD V3 terminals, or where isAltaniaTerminal is false, reports no support
     * unless the H.265 setting is 0. The check ignores the encoder flag. Other formats go straight
     * to the codec scan.
     */
    public boolean getCodecCapabilityByFormat(boolean encoder, String format) {

        if (format == null) {
            MediaLog.i(tag, "getCodecCapabilityByFormat, ERR, format is null");
            return false;
        }

        int videoSupportH265DecodingSwitch;

        // A configuration value of 0 turns H.265 support on and any other value turns it off;
        // getH265DecodingSwitch passes 1 as the default.
        if (getH265DecodingSwitch() == 0) {
            videoSupportH265DecodingSwitch = 1;
        } else {
            videoSupportH265DecodingSwitch = 0;
        }

        boolean isTDTerminalsV3 = PlatformInfo.isTDTerminalsV3();
        boolean isPublicTerminals = !PlatformInfo.isAltaniaTerminal();

        MediaLog.i(tag, "getCodecCapabilityByFormat, encoder:" + encoder + ", format:" + format
                + ", H265DecodeSwitch(0-off, 1-on):" + videoSupportH265DecodingSwitch + ", isTDTerminalsV3:"
                + isTDTerminalsV3 + ", isPublicTerminals:" + isPublicTerminals);

        if ((isTDTerminalsV3 || isPublicTerminals) && format.equals("video/hevc")
                && videoSupportH265DecodingSwitch == 0) {
            MediaLog.i(tag, "getCodecCapabilityByFormat, Unsupport hevc capability");
            return false;
        }

        return getCodeCapability(encoder, format);
    }

    private int getH265DecodingSwitch() {
        return MediaConfigureDataManger.getInstance().getInt("T1386", 1);
    }

    /**
     * Scans the device codec list, skipping entries that throw or are null and those of the other
     * direction. Returns true on the first codec whose MIME type matches, ignoring case.
     */
    private boolean getCodeCapability(boolean encoder, String format) {
        int numCodecs = MediaCodecList.getCodecCount();
        for (int i = 0; i < numCodecs; i++) {
            MediaCodecInfo codecInfo;
            try {
                codecInfo = MediaCodecList.getCodecInfoAt(i);
            } catch (RuntimeException e) {
                MediaLog.i(tag, "getCodecCapabilityByFormat, ERR, getCodecInfoAt() RuntimeException");
                continue;
            }

            if (codecInfo == null) {
                MediaLog.i(tag, "getCodecCapabilityByFormat, ERR, codecInfo is null");
                continue;
            }

            boolean isEncoder = codecInfo.isEncoder();
            if (isEncoder != encoder) {
                continue;
            }

            String[] types = codecInfo.getSupportedTypes();
            if (types == null) {
                MediaLog.i(tag, "getCodecCapabilityByFormat, ERR, types is null");
                continue;
            }

            for (int j = 0; j < types.length; j++) {
                if (types[j].equalsIgnoreCase(format)) {
                    MediaLog.i(tag, "getCodecCapabilityByFormat, designated capability found");
                    return true;
                }
            }
        }

        MediaLog.i(tag, "getCodecCapabilityByFormat, designated capability NOT found");
        return false;
    }


    /**
     * Holds the engine monitor while applying each known key. Each setter also takes
     * mMediaHandlerLock, so the handler may be created here. Unknown keys are logged and skipped,
     * and Bundle returns false or 0 for a value of the wrong type.
     */
    public synchronized void setParameters(Bundle bundle) {
        if (bundle == null) {
            MediaLog.e(tag, "setParameters, bundle is null, just return");
            return;
        }

        Set<String> keys = bundle.keySet();
        for (String key : keys) {
            switch (key) {

                case "NatFirstPacketSendFlag": {
                    setNatFirstPacketSendFlag(bundle.getBoolean(key));
                    break;
                }

                case "NatHeartBeatFlag": {
                    setNatHeartBeatFlag(bundle.getBoolean(key));
                    break;
                }

                case "VideoSsrc": {
                    setVideoSsrc(bundle.getLong(key));
                    break;
                }

                case "AudioSsrc": {
                    setAudioSsrc(bundle.getLong(key));
                    break;
                }

                default: {
                    MediaLog.i(tag, "setParameters, ERR, key:" + key);
                }
            }
        }
    }

    /**
     * Returns null for an empty key. Only crypto_switch is answered; any other key gives an empty
     * bundle rather than null.
     */
    public Bundle getParameters(String key) {
        if (TextUtils.isEmpty(key)) {
            MediaLog.e(tag, "getParameters, ERR, key is null");
            return null;
        }

        MediaLog.i(tag, "getParameters, key:" + key);

        Bundle bundleParameter = new Bundle();
        switch (key) {
            case "crypto_switch": {
                bundleParameter.putBoolean(key, getCryptoSwitch());
                break;
            }

            default: {
                MediaLog.i(tag, "getParameters, unSupport query, key:" + key);
            }
        }

        return bundleParameter;
    }
}

/*
 * Forwards media-engine commands from client code to a media service in another process over
 * Android Binder. Each remote operation first calls getMediaEngine, which asks the
 * MediaServiceProxy for the current binder, wraps it as IMediaService and requests the engine for
 * the stored engine type; nothing is cached between calls. A missing binder, a missing engine or a
 * RemoteException is logged and turned into a fallback result: null, false, -1, -1000, or a plain
 * return for void methods. The player and recorder proxies are built once in the constructor with
 * the same service proxy and engine type, and the getters hand them out unchanged. No call order
 * is checked here; any ordering rule is left to the remote engine.
 */
package lte.trunk.ecomm.media.client;

import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import lte.trunk.ecomm.media.api.IProxyMediaEngine;
import lte.trunk.ecomm.media.api.IProxyPlayer;
import lte.trunk.ecomm.media.api.IProxyRecorder;
import lte.trunk.ecomm.media.api.MediaPortsInfo;
import lte.trunk.ecomm.media.api.listener.AmbaMsgListener;
import lte.trunk.ecomm.media.api.listener.LinkStateChangedAdaptor;
import lte.trunk.ecomm.media.api.listener.PocTBCPCallback;
import lte.trunk.tapp.sdk.bodycamera.BodyCameraMsgListener;
import lte.trunk.tapp.sdk.common.Utils;
import lte.trunk.tapp.sdk.log.MyLog;
import lte.trunk.tapp.sdk.media.IMediaEngineOperation;
import lte.trunk.tapp.sdk.media.IMediaService;
import lte.trunk.tapp.sdk.media.MediaServiceProxy;
import lte.trunk.tapp.sdk.media.api.SessionDataListener;

/**
 * Holds no media state of its own beyond the engine type and the two sub-proxies; every media
 * operation is delegated to the engine the service returns for mEngineID.
 */
public class ProxyMediaEngine implements IProxyMediaEngine {
    private static final String TAG = "ProxyMediaEngine";

    /**
     * Set from the constructor's engineType argument and sent to getEngineByType on every lookup;
     * the -1 initial value is overwritten before any method can run.
     */
    private int mEngineID = -1;

    /**
     * Source of the binder for every call, and the same instance is given to the player and
     * recorder proxies, so all three reach the service through one proxy.
     */
    private MediaServiceProxy mMediaServiceProxy = null;

    // 播放器proxy类
    private IProxyPlayer mProxyPlayer = null;

    // 录音proxy类
    private IProxyRecorder mProxyRecorder = null;

    /**
     * 构造方法
     */
    public ProxyMediaEngine(MediaServiceProxy mediaServiceProxy, int engineType) {
        // No null check is made; a null proxy would surface as a NullPointerException in
        // getMediaEngine on the first remote call rather than here.
        mMediaServiceProxy = mediaServiceProxy;
        // The value is kept under the name mEngineID but is the same engine type later passed to
        // the service for each lookup.
        mEngineID = engineType;

        // 创建播放器proxy类
        mProxyPlayer = new ProxyPlayer(mMediaServiceProxy, engineType);

        // 创建录音proxy类
        mProxyRecorder = new ProxyRecorder(mMediaServiceProxy, engineType);
    }

    /**
     * 获取MediaEngine对象
     */
    private IMediaEngineOperation getMediaEngine() {
        // The binder is fetched again on every call instead of being stored, so each operation
        // uses whatever binder the proxy currently holds.
        IBinder mediaServiceBinder = mMediaServiceProxy.getService();
        if (null == mediaServiceBinder) {
            MyLog.e(TAG, "initMediaEngine, fail service null");
            return null;
        }

        // asInterface returns the local implementation when the service lives in the same process,
        // otherwise a Binder proxy that marshals each call.
        IMediaService mediaService = IMediaService.Stub.asInterface(mediaServiceBinder);
        if (null == mediaService) {
            MyLog.e(TAG, "initMediaEngine, fail mediaService null");
            return null;
        }

        IMediaEngineOperation mediaEngineOpereration = null;
        try {
            // Cross-process call; a RemoteException, for example when the service process has
            // died, is caught and reported as no engine.
            mediaEngineOpereration = mediaService.getEngineByType(mEngineID);
        } catch (RemoteException e) {
            MyLog.e(TAG, "initMediaEngine, fail RemoteException");
            return null;
        }

        // A null engine is only logged and then returned, so every caller repeats its own null
        // check before use.
        if (mediaEngineOpereration == null) {
            MyLog.e(TAG, "getMediaEngine, ERR, engine is null, mEngineType:"
                    + mEngineID);
        }

        return mediaEngineOpereration;
    }

    @Override
    public IProxyPlayer getProxyPlayer() {
        // Returns the instance built in the constructor without any remote call, so it works even
        // while the service is unreachable.
        return mProxyPlayer;
    }

    @Override
    public IProxyRecorder getProxyRecorder() {
        // Like getProxyPlayer, returns the constructor-built recorder proxy with no Binder
        // traffic.
        return mProxyRecorder;
    }

    @Override
    public MediaPortsInfo createMediaPorts(int audioCodecType, int videoCodecType) {
        MyLog.i(TAG, "createMediaPorts");

        // Result cases: no engine gives null, a RemoteException gives null, the engine returning
        // false gives null, and only true returns the filled MediaPortsInfo.
        IMediaEngineOperation mediaEngineOpereration = getMediaEngine();
        if (null == mediaEngineOpereration) {
            MyLog.e(TAG, "createMediaPorts, fail mediaEngineOpereration null");
            return null;
        }

        // A fresh MediaPortsInfo is passed as an out parameter for the remote side to fill, so no
        // object is shared between calls.
        MediaPortsInfo mediaPortsInfo = new MediaPortsInfo();
        boolean bResult = false;
        try {
            bResult = mediaEngineOpereration.createMediaPorts(audioCodecType, videoCodecType, mediaPortsInfo);
        } catch (RemoteException e) {
            MyLog.e(TAG, "createMediaPorts, fail RemoteException");
            return null;
        }

        // Even if the engine wrote some fields before answering false, the partly filled object is
        // dropped and null is returned.
        if (!bResult) {
            MyLog.e(TAG, "createMediaPorts, fail false");
            return null;
        }

        return mediaPortsInfo;
    }

    @Override
    public void releaseMediaPorts() {
        MyLog.i(TAG, "releaseMediaPorts");

        // Failures here are only logged; the void signature gives the caller no way to learn
        // whether the ports were released.
        IMediaEngineOperation mediaEngineOpereration = getMediaEngine();
        if (null == mediaEngineOpereration) {
            MyLog.e(TAG, "releaseMediaPorts, fail mediaEngineOpereration null");
            return;
        }

        try {
            mediaEngineOpereration.releaseMediaPorts();
        } catch (RemoteException e) {
            MyLog.e(TAG, "releaseMediaPorts, fail RemoteException");
            return;
        }
    }

    @Override
    public void setRemoteIp(String remoteIp) {
        MyLog.i(TAG, "setRemoteIp");

        IMediaEngineOperation mediaEngineOpereration = getMediaEngine();
        if (null == mediaEngineOpereration) {
            MyLog.e(TAG, "setRemoteIp, fail mediaEngineOpereration null");
            return;
        }

        try {
            // The address string is forwarded as given; no format or null check is made on this
            // side.
            mediaEngineOpereration.setRemoteIp(remoteIp);
        } catch (RemoteException e) {
            MyLog.e(TAG, "setRemoteIp, fail RemoteException");
            return;
        }
    }

    @Override
    public void setRemotePorts(int videoRtpPort, int videoRtcpPort, int audioRtpPort, int audioRtcpPort) {
        MyLog.i(TAG, "setRemotePorts");

        IMediaEngineOperation mediaEngineOpereration = getMediaEngine();
        if (null == mediaEngineOpereration) {
            MyLog.e(TAG, "setRemotePorts, fail mediaEngineOpereration null");
            return;
        }

        try {
            // Ports are forwarded in the same order as received: video RTP, video RTCP, audio RTP,
            // audio RTCP; swapping arguments at a call site would not be detected here.
            mediaEngineOpereration.setRemotePorts(videoRtpPort, videoRtcpPort, audioRtpPort, audioRtcpPort);
        } catch (RemoteException e) {
            MyLog.e(TAG, "setRemoteIp, fail RemoteException");
            return;
        }
    }

    @Override
    public void start() {
        // start, stop and the player and recorder variants below all share the same resolve, call,
        // log-on-failure shape and report nothing to the caller.
        MyLog.i(TAG, "start");

        IMediaEngineOperation mediaEngineOpereration = getMediaEngine();
        if (null == mediaEngineOpereration) {
            MyLog.e(TAG, "start, fail mediaEngineOpereration null");
            return;
        }

        try {
            mediaEngineOpereration.start();
        } catch (RemoteException e) {
            MyLog.e(TAG, "start, fail RemoteException");
            return;
        }
    }

    @Override
    public int startRecorder() {
        MyLog.i(TAG, "startRecorder");

        IMediaEngineOperation mediaEngineOpereration = getMediaEngine();
        if (null == mediaEngineOpereration) {
            MyLog.e(TAG, "startRecorder, fail mediaEngineOpereration null");
            return -1;
        }

        try {
            // The engine's int is returned as is; -1 is also returned for a missing engine or a
            // RemoteException, so a -1 can come from either side.
            return mediaEngineOpereration.startRecorder();
        } catch (RemoteException e) {
            MyLog.e(TAG, "startRecorder, fail RemoteException");
            return -1;
        }
    }

    @Override
    public void startPlayer() {
        MyLog.i(TAG, "startPlayer");

        IMediaEngineOperation mediaEngineOpereration = getMediaEngine();
        if (null == mediaEngineOpereration) {
            MyLog.e(TAG, "startPlayer, fail mediaEngineOpereration null");
            return;
        }

        try {
            // Starts only the player through the engine; failure is logged and otherwise invisible
            // to the caller.
            mediaEngineOpereration.startPlayer();
        } catch (RemoteException e) {
            MyLog.e(TAG, "startPlayer, fail RemoteException");
            return;
        }
    }

    @Override
    public void stop() {
        MyLog.i(TAG, "stop");

        IMediaEngineOperation mediaEngineOpereration = getMediaEngine();
        if (null == mediaEngineOpereration) {
            MyLog.e(TAG, "stop, fail mediaEngineOpereration null");
            return;
        }

        try {
            // Forwards stop to the engine; the local player and recorder proxies are left
            // untouched.
            mediaEngineOpereration.stop();
        } catch (RemoteException e) {
            MyLog.e(TAG, "stop, fail RemoteException");
            return;
        }
    }

    @Override
    public void stopRecorder() {
        MyLog.i(TAG, "stopRecorder");

        IMediaEngineOperation mediaEngineOpereration = getMediaEngine();
        if (null == mediaEngineOpereration) {
            MyLog.e(TAG, "stopRecorder, fail mediaEngineOpereration null");
            return;
        }

        try {
            // Counterpart of startRecorder, but returns nothing, so a failed stop cannot be
            // detected by the caller.
            mediaEngineOpereration.stopRecorder();
        } catch (RemoteException e) {
            MyLog.e(TAG, "stopRecorder, fail RemoteException");
            return;
        }
    }

    @Override
    public void stopPlayer() {
        MyLog.i(TAG, "stopPlayer");

        IMediaEngineOperation mediaEngineOpereration = getMediaEngine();
        if (null == mediaEngineOpereration) {
            MyLog.e(TAG, "stopPlayer, fail mediaEngineOpereration null");
            return;
        }

        try {
            // Counterpart of startPlayer; errors are only logged.
            mediaEngineOpereration.stopPlayer();
        } catch (RemoteException e) {
            MyLog.e(TAG, "stopPlayer, fail RemoteException");
            return;
        }
    }

    @Override
    public void release() {
        MyLog.i(TAG, "release");

        IMediaEngineOperation mediaEngineOpereration = getMediaEngine();
        if (null == mediaEngineOpereration) {
            MyLog.e(TAG, "release, fail mediaEngineOpereration null");
            return;
        }

        try {
            // Releases on the engine side only; the fields of this object are not cleared, so
            // getProxyPlayer and getProxyRecorder keep returning the same instances afterwards.
            mediaEngineOpereration.release();
        } catch (RemoteException e) {
            MyLog.e(TAG, "release, fail RemoteException");
            return;
        }
    }

    @Override
    public void releaseWithPersist(int keepRecorderEngine) {
        MyLog.i(TAG, "releaseWithPersist");

        IMediaEngineOperation mediaEngineOperation = getMediaEngine();
        if (null == mediaEngineOperation) {
            MyLog.e(TAG, "releaseWithPersist, fail mediaEngineOpereration null");
            return;
        }

        try {
            // The int is forwarded unchanged; what each value keeps alive is decided by the
            // engine, not by this class.
            mediaEngineOperation.releaseWithPersist(keepRecorderEngine);
        } catch (RemoteException e) {
            MyLog.e(TAG, "releaseWithPersist, fail RemoteException");
            return;
        }
    }

    /**
     * Releases the recorder and the player, keeping the media ports.
     */
    @Override
    public void releaseExceptMediaPorts() {
        // Recorder is released before player, and each call resolves the engine on its own, so if
        // the service drops in between the recorder may be released while the player release only
        // logs an error.
        releaseRecorder();
        releasePlayer();
    }
    
    @Override
    public void releaseRecorder() {
        MyLog.i(TAG, "releaseRecorder");

        IMediaEngineOperation mediaEngineOpereration = getMediaEngine();
        if (null == mediaEngineOpereration) {
            MyLog.e(TAG, "releaseRecorder, fail mediaEngineOpereration null");
            return;
        }

        try {
            // Releases just the recorder side on the engine; also reached through
            // releaseExceptMediaPorts.
            mediaEngineOpereration.releaseRecorder();
        } catch (RemoteException e) {
            MyLog.e(TAG, "releaseRecorder, fail RemoteException");
            return;
        }

    }

    @Override
    public void releasePlayer() {
        MyLog.i(TAG, "releasePlayer");

        IMediaEngineOperation mediaEngineOpereration = getMediaEngine();
        if (null == mediaEngineOpereration) {
            MyLog.e(TAG, "releasePlayer, fail mediaEngineOpereration null");
            return;
        }

        try {
            // Releases just the player side on the engine; also reached through
            // releaseExceptMediaPorts after the recorder.
            mediaEngineOpereration.releasePlayer();
        } catch (RemoteException e) {
            MyLog.e(TAG, "releasePlayer, fail RemoteException");
            return;
        }
    }

    @Override
    public void setLinkStateChangedListener(LinkStateChangedAdaptor listener) {
        MyLog.i(TAG, "setLinkStateChangedListener");

        IMediaEngineOperation mediaEngineOpereration = getMediaEngine();
        if (null == mediaEngineOpereration) {
            MyLog.e(TAG, "setLinkStateChangedListener, fail mediaEngineOpereration null");
            return;
        }

        try {
            // The listener object is handed straight to the AIDL call; this class keeps no
            // reference to it.
            mediaEngineOpereration.setLinkStateChangedListener(listener);
        } catch (RemoteException e) {
            MyLog.e(TAG, "setLinkStateChangedListener, fail RemoteException");
            return;
        }

    }

    @Override
    public boolean setNatFirstPacketSendFlag(boolean needSendFirstPacket) {
        // The flag value is logged before the engine is resolved, so the log shows the request
        // even when it cannot be delivered.
        MyLog.i(TAG, "setNatFirstPacketSendFlag, " + needSendFirstPacket);

        IMediaEngineOperation mediaEngineOpereration = getMediaEngine();
        if (null == mediaEngineOpereration) {
            MyLog.e(TAG, "setNatFirstPacketSendFlag, fail mediaEngineOpereration null");
            return false;
        }

        try {
            // Any result from the engine call is not read, so the boolean returned below reflects
            // delivery only.
            mediaEngineOpereration.setNatFirstPacketSendFlag(needSendFirstPacket);
        } catch (RemoteException e) {
            MyLog.e(TAG, "setNatFirstPacketSendFlag, fail RemoteException");
            return false;
        }

        // True means the call reached the engine without a RemoteException; false means no engine
        // or a Binder failure.
        return true;
    }

    @Override
    public boolean setNatHeartBeatFlag(boolean hasHeartBeat) {
        MyLog.i(TAG, "setNatHeartBeatFlag, " + hasHeartBeat);

        IMediaEngineOperation mediaEngineOpereration = getMediaEngine();
        if (null == mediaEngineOpereration) {
            MyLog.e(TAG, "setNatHeartBeatFlag, fail mediaEngineOpereration null");
            return false;
        }

        try {
            // Same delivery-only contract as setNatFirstPacketSendFlag: true once the call is
            // sent, false for no engine or a RemoteException.
            mediaEngineOpereration.setNatHeartBeatFlag(hasHeartBeat);
        } catch (RemoteException e) {
            MyLog.e(TAG, "setNatHeartBeatFlag, fail RemoteException");
            return false;
        }

        return true;
    }

    @Override
    public void setVideoSsrc(long ssrc) {
        // The value is turned into a string and passed through Utils.toSafeText for the log only;
        // the raw long is what the engine receives.
        MyLog.i(TAG, "setVideoSsrc, ssrc:" + Utils.toSafeText(ssrc + ""));

        IMediaEngineOperation mediaEngineOpereration = getMediaEngine();
        if (null == mediaEngineOpereration) {
            MyLog.e(TAG, "setVideoSsrc, fail mediaEngineOpereration null");
            return;
        }

        try {
            // A long can hold every unsigned 32-bit RTP SSRC value without going negative, and it
            // is sent unchanged.
            mediaEngineOpereration.setVideoSsrc(ssrc);
        } catch (RemoteException e) {
            MyLog.e(TAG, "setVideoSsrc, fail RemoteException");
            return;
        }
    }

    @Override
    public void setAudioSsrc(long ssrc) {
        // Same handling as setVideoSsrc, applied to the audio stream's SSRC.
        MyLog.i(TAG, "setAudioSsrc, ssrc:" + Utils.toSafeText(ssrc + ""));

        IMediaEngineOperation mediaEngineOpereration = getMediaEngine();
        if (null == mediaEngineOpereration) {
            MyLog.e(TAG, "setAudioSsrc, fail mediaEngineOpereration null");
            return;
        }

        try {
            mediaEngineOpereration.setAudioSsrc(ssrc);
        } catch (RemoteException e) {
            MyLog.e(TAG, "setAudioSsrc, fail RemoteException");
            return;
        }
    }

    @Override
    @Deprecated
    public void setAmbaEnable(boolean isEnable) {
        // Still fully forwarded to the engine despite being deprecated; setBodyCameraEnable
        // follows the same path.
        MyLog.i(TAG, "setAmbaEnable, " + isEnable);

        IMediaEngineOperation mediaEngineOperation = getMediaEngine();
        if (null == mediaEngineOperation) {
            MyLog.e(TAG, "setAmbaEnable, fail mediaEngineOperation null");
            return;
        }

        try {
            mediaEngineOperation.setAmbaEnable(isEnable);
        } catch (RemoteException e) {
            MyLog.e(TAG, "setAmbaEnable, fail RemoteException");
            return;
        }
    }

    @Override
    @Deprecated
    public void setAmbaListener(AmbaMsgListener listener) {
        MyLog.i(TAG, "setAmbaListener");

        IMediaEngineOperation mediaEngineOperation = getMediaEngine();
        if (null == mediaEngineOperation) {
            MyLog.e(TAG, "setAmbaListener, fail mediaEngineOperation null");
            return;
        }

        try {
            // The listener is passed over Binder directly; no local copy is held.
            mediaEngineOperation.setAmbaListener(listener);
        } catch (RemoteException e) {
            MyLog.e(TAG, "setAmbaListener, fail RemoteException");
            return;
        }
    }

    @Override
    public void setBodyCameraEnable(boolean isEnable) {
        MyLog.i(TAG, "setBodyCameraEnable, " + isEnable);

        IMediaEngineOperation mediaEngineOperation = getMediaEngine();
        if (null == mediaEngineOperation) {
            MyLog.e(TAG, "setBodyCameraEnable, fail mediaEngineOperation null");
            return;
        }

        try {
            // Enables or disables through the engine; the boolean is also written to the log
            // above.
            mediaEngineOperation.setBodyCameraEnable(isEnable);
        } catch (RemoteException e) {
            MyLog.e(TAG, "setBodyCameraEnable, fail RemoteException");
            return;
        }
    }

    @Override
    public void setBodyCameraMsgListener(BodyCameraMsgListener listener) {
        MyLog.i(TAG, "setBodyCameraMsgListener");

        IMediaEngineOperation mediaEngineOperation = getMediaEngine();
        if (null == mediaEngineOperation) {
            MyLog.e(TAG, "setBodyCameraMsgListener, fail mediaEngineOperation null");
            return;
        }

        try {
            mediaEngineOperation.setBodyCameraMsgListener(listener);
        } catch (RemoteException e) {
            // Unlike the other handlers in this class, the exception itself is appended to the log
            // message.
            MyLog.e(TAG, "setBodyCameraMsgListener, fail RemoteException:" + e);
            return;
        }
    }

    @Override
    @Deprecated
    public void resetAmba() {
        // The log text for this method differs in spelling from the method name, which matters
        // when searching logs for it.
        MyLog.i(TAG, "resetAmbar");

        IMediaEngineOperation mediaEngineOpereration = getMediaEngine();
        if (null == mediaEngineOpereration) {
            MyLog.e(TAG, "resetAmbar, fail mediaEngineOpereration null");
            return;
        }

        try {
            mediaEngineOpereration.resetAmba();
        } catch (RemoteException e) {
            MyLog.e(TAG, "resetAmbar, fail RemoteException");
            return;
        }
    }

    @Override
    public void resetBodyCamera() {
        MyLog.i(TAG, "resetBodyCamera");

        IMediaEngineOperation mediaEngineOperation = getMediaEngine();
        if (null == mediaEngineOperation) {
            MyLog.e(TAG, "resetBodyCamera, fail mediaEngineOperation null");
            return;
        }

        try {
            // Reset is fire-and-forget: no result is read back from the engine.
            mediaEngineOperation.resetBodyCamera();
        } catch (RemoteException e) {
            MyLog.e(TAG, "resetBodyCamera, fail RemoteException");
            return;
        }
    }

    @Override
    @Deprecated
    public Bundle getAmbaInfo() {
        MyLog.i(TAG, "getAmbaInfo");

        IMediaEngineOperation mediaEngineOpereration = getMediaEngine();
        if (null == mediaEngineOpereration) {
            MyLog.e(TAG, "getAmbaInfo, fail mediaEngineOpereration null");
            return null;
        }

        // An empty Bundle is filled by the engine; on success it is returned even if nothing was
        // added, so an empty Bundle means success with no data while null means failure.
        Bundle ambaInfo = new Bundle();

        try {
            mediaEngineOpereration.getAmbaInfo(ambaInfo);
        } catch (RemoteException e) {
            MyLog.e(TAG, "getAmbaInfo, fail RemoteException");
            return null;
        }

        return ambaInfo;
    }

    @Override
    public Bundle getBodyCameraInfo() {
        MyLog.i(TAG, "getBodyCameraInfo");

        IMediaEngineOperation mediaEngineOperation = getMediaEngine();
        if (null == mediaEngineOperation) {
            MyLog.e(TAG, "getBodyCameraInfo, fail mediaEngineOperation null");
            return null;
        }

        // Same out-parameter pattern as getAmbaInfo: a fresh Bundle per call, null only for a
        // missing engine or a RemoteException.
        Bundle BCInfo = new Bundle();

        try {
            mediaEngineOperation.getBodyCameraInfo(BCInfo);
        } catch (RemoteException e) {
            MyLog.e(TAG, "getBodyCameraInfo, fail RemoteException");
            return null;
        }

        return BCInfo;
    }

    @Override
    public void setEnhancedAudioRecordMode(int mode) {
        MyLog.i(TAG, "setEnhancedAudioRecordMode");

        IMediaEngineOperation mediaEngineOpereration = getMediaEngine();
        if (null == mediaEngineOpereration) {
            MyLog.e(TAG, "setEnhancedAudioRecordMode, fail mediaEngineOpereration null");
            return;
        }

        try {
            // The mode int is forwarded unchanged; its meaning is defined by the engine.
            mediaEngineOpereration.setEnhancedAudioRecordMode(mode);
        } catch (RemoteException e) {
            MyLog.e(TAG, "setEnhancedAudioRecordPorts, fail RemoteException");
            return;
        }
    }

    @Override
    public void setEnhancedAudioRecordPorts(int audioRtpLocalRecvPort, int audioRtcpLocalRecvPort, int audioRtpRemoteRecvPort, int audioRtcpRemoteRecvPort) {
        MyLog.i(TAG, "setEnhancedAudioRecordPorts");

        IMediaEngineOperation mediaEngineOpereration = getMediaEngine();
        if (null == mediaEngineOpereration) {
            MyLog.e(TAG, "setEnhancedAudioRecordPorts, fail mediaEngineOpereration null");
            return;
        }

        try {
            // Ports go to the engine in the order local RTP, local RTCP, remote RTP, remote RTCP,
            // matching the parameter list.
            mediaEngineOpereration.setEnhancedAudioRecordPorts(audioRtpLocalRecvPort, audioRtcpLocalRecvPort, audioRtpRemoteRecvPort, audioRtcpRemoteRecvPort);
        } catch (RemoteException e) {
            MyLog.e(TAG, "setEnhancedAudioRecordPorts, fail RemoteException");
            return;
        }
    }

    @Override
    public String getH264ProfileLevelId(String source) {
        MyLog.i(TAG, "getH264ProfileLevelId");

        IMediaEngineOperation mediaEngineOpereration = getMediaEngine();
        if (null == mediaEngineOpereration) {
            MyLog.e(TAG, "getH264ProfileLevelId, fail mediaEngineOpereration null");
            return null;
        }

        try {
            // The engine's string is returned directly, so null can mean a local failure or a null
            // answer from the engine.
            return mediaEngineOpereration.getH264ProfileLevelId(source);
        } catch (RemoteException e) {
            MyLog.e(TAG, "getH264ProfileId, fail RemoteException");
            return null;
        }
    }

    @Override
    public void sendPocTBCP(byte[] data, int length) {
        MyLog.i(TAG, "sendPocTBCP");

        IMediaEngineOperation mediaEngineOpereration = getMediaEngine();
        if (null == mediaEngineOpereration) {
            MyLog.e(TAG, "sendPocTBCP, fail mediaEngineOpereration null");
            return;
        }

        try {
            // Data and length are forwarded together; no check is made here that length fits
            // within data.
            mediaEngineOpereration.sendPocTBCP(data, length);
        } catch (RemoteException e) {
            MyLog.e(TAG, "sendPocTBCP, fail RemoteException");
            return;
        }
    }

    @Override
    public void setPocTBCPCallback(PocTBCPCallback handler) {
        MyLog.i(TAG, "setPocTBCPCallback");

        IMediaEngineOperation mediaEngineOpereration = getMediaEngine();
        if (null == mediaEngineOpereration) {
            MyLog.e(TAG, "setPocTBCPCallback, fail mediaEngineOpereration null");
            return;
        }

        try {
            // The callback is registered through the engine's setPocTBCPListener method, so the
            // client-side and engine-side names differ for the same registration.
            mediaEngineOpereration.setPocTBCPListener(handler);
        } catch (RemoteException e) {
            MyLog.e(TAG, "setLinkStateChangedListener, fail RemoteException");
            return;
        }
    }

    @Override
    public void setWorkMode(int newMode) {
        MyLog.i(TAG, "setWorkMode");
        IMediaEngineOperation mediaEngineOpereration = getMediaEngine();
        if (null == mediaEngineOpereration) {
            MyLog.e(TAG, "setWorkMode, fail mediaEngineOpereration null");
            return;
        }

        try {
            // The mode value is not logged, only the method name, so the log alone cannot show
            // which mode was requested.
            mediaEngineOpereration.setWorkMode(newMode);
        } catch (RemoteException e) {
            MyLog.e(TAG, "setWorkMode, fail RemoteException");
            return;
        }
    }

    @Override
    public void startMediaHandlerPreEstablished() {
        MyLog.i(TAG, "startMediaHandlerPreEstablished");
        IMediaEngineOperation mediaEngineOpereration = getMediaEngine();
        if (null == mediaEngineOpereration) {
            MyLog.e(TAG, "startMediaHandlerPreEstablished, fail mediaEngineOpereration null");
            return;
        }

        try {
            // Start and stop of the pre-established handler below are independent calls; nothing
            // here tracks whether a start happened before a stop.
            mediaEngineOpereration.startMediaHandlerPreEstablished();
        } catch (RemoteException e) {
            MyLog.e(TAG, "startMediaHandlerPreEstablished, fail RemoteException");
            return;
        }
    }

    @Override
    public void stopMediaHandlerPreEstablished() {
        MyLog.i(TAG, "stopMediaHandlerPreEstablished");
        IMediaEngineOperation mediaEngineOpereration = getMediaEngine();
        if (null == mediaEngineOpereration) {
            MyLog.e(TAG, "stopMediaHandlerPreEstablished, fail mediaEngineOpereration null");
            return;
        }

        try {
            // Counterpart of startMediaHandlerPreEstablished; failures are only logged.
            mediaEngineOpereration.stopMediaHandlerPreEstablished();
        } catch (RemoteException e) {
            MyLog.e(TAG, "stopMediaHandlerPreEstablished, fail RemoteException");
            return;
        }
    }

    @Override
    public void createMediaPortsMulticast(int count, String remoteIp, int audioRtpRemoteIp, int audioRtcpRemoteIp, int videoRtpRemoteIp, int videoRtcpRemoteIp) {
        MyLog.i(TAG, "createMediaPortsMulticast");

        IMediaEngineOperation mediaEngineOpereration = getMediaEngine();
        if (null == mediaEngineOpereration) {
            MyLog.e(TAG, "createMediaPortsMulticast, fail mediaEngineOpereration null");
            return;
        }

        try {
            // The engine call returns a boolean, as createMediaPortsMulticastWithFeedback shows,
            // but this variant discards it; the four ints are forwarded in the order audio RTP,
            // audio RTCP, video RTP, video RTCP.
            mediaEngineOpereration.createMediaPortsMulticast(count, remoteIp, audioRtpRemoteIp, audioRtcpRemoteIp, videoRtpRemoteIp, videoRtcpRemoteIp);
        } catch (RemoteException e) {
            MyLog.e(TAG, "createMediaPortsMulticast, fail RemoteException");
            return;
        }
    }

    @Override
    public boolean createMediaPortsMulticastWithFeedback(int count, String remoteIp,
                                                         int audioRtpRemoteIp, int audioRtcpRemoteIp,
                                                         int videoRtpRemoteIp, int videoRtcpRemoteIp) {
        MyLog.i(TAG, "createMediaPortsMulticastWithFeedback");

        IMediaEngineOperation mediaEngineOpereration = getMediaEngine();
        if (null == mediaEngineOpereration) {
            MyLog.e(TAG, "createMediaPortsMulticastWithFeedback, " +
                    "fail mediaEngineOpereration null");
            return false;
        }

        try {
            // Same remote call as createMediaPortsMulticast, but its boolean is returned; false
            // also covers a missing engine or a RemoteException.
            return mediaEngineOpereration.createMediaPortsMulticast(count, remoteIp,
                    audioRtpRemoteIp, audioRtcpRemoteIp, videoRtpRemoteIp, videoRtcpRemoteIp);
        } catch (RemoteException e) {
            MyLog.e(TAG, "createMediaPortsMulticastWithFeedback, fail RemoteException");
            return false;
        }
    }

    @Override
    public void releaseMediaPortsMulticast(String remoteIp, int audioRtpRemoteIp, int audioRtcpRemoteIp, int videoRtpRemoteIp, int videoRtcpRemoteIp) {
        MyLog.i(TAG, "releaseMediaPortsMulticast");

        IMediaEngineOperation mediaEngineOpereration = getMediaEngine();
        if (null == mediaEngineOpereration) {
            MyLog.e(TAG, "releaseMediaPortsMulticast, fail mediaEngineOpereration null");
            return;
        }

        try {
            // Takes the same address and four values as start and stop, without the count used at
            // creation.
            mediaEngineOpereration.releaseMediaPortsMulticast(remoteIp, audioRtpRemoteIp, audioRtcpRemoteIp, videoRtpRemoteIp, videoRtcpRemoteIp);
        } catch (RemoteException e) {
            MyLog.e(TAG, "releaseMediaPortsMulticast, fail RemoteException");
            return;
        }
    }

    @Override
    public void startMediaPortsMulticast(String remoteIp, int audioRtpRemoteIp, int audioRtcpRemoteIp, int videoRtpRemoteIp, int videoRtcpRemoteIp) {
        MyLog.i(TAG, "startMediaPortsMulticast");

        IMediaEngineOperation mediaEngineOpereration = getMediaEngine();
        if (null == mediaEngineOpereration) {
            MyLog.e(TAG, "startMediaPortsMulticast, fail mediaEngineOpereration null");
            return;
        }

        try {
            // Forwards the same five values used at creation to start that multicast set.
            mediaEngineOpereration.startMediaPortsMulticast(remoteIp, audioRtpRemoteIp, audioRtcpRemoteIp, videoRtpRemoteIp, videoRtcpRemoteIp);
        } catch (RemoteException e) {
            MyLog.e(TAG, "startMediaPortsMulticast, fail RemoteException");
            return;
        }
    }

    @Override
    public void startMediaPortsMulticastWithType(String remoteIp, int audioRtpRemoteIp,
                                                 int audioRtcpRemoteIp, int videoRtpRemoteIp,
                                                 int videoRtcpRemoteIp, int type) {
        MyLog.i(TAG, "startMediaPortsMulticastWithType, type:" + type);
        IMediaEngineOperation mediaEngineOpereration = getMediaEngine();

        if (null == mediaEngineOpereration) {
            MyLog.e(TAG, "startMediaPortsMulticastWithType, fail mediaEngineOpereration null");
            return;
        }

        try {
            // Adds the type value as the last argument; the type is logged, the addresses and
            // ports are not.
            mediaEngineOpereration.startMediaPortsMulticastWithType(remoteIp, audioRtpRemoteIp,
                    audioRtcpRemoteIp, videoRtpRemoteIp, videoRtcpRemoteIp, type);
        } catch (RemoteException e) {
            MyLog.e(TAG, "startMediaPortsMulticastWithType, fail RemoteException");
        }
    }

    @Override
    public void stopMediaPortsMulticast(String remoteIp, int audioRtpRemoteIp, int audioRtcpRemoteIp, int videoRtpRemoteIp, int videoRtcpRemoteIp) {
        MyLog.i(TAG, "stopMediaPortsMulticast");

        IMediaEngineOperation mediaEngineOpereration = getMediaEngine();
        if (null == mediaEngineOpereration) {
            MyLog.e(TAG, "stopMediaPortsMulticast, fail mediaEngineOpereration null");
            return;
        }

        try {
            // Mirrors startMediaPortsMulticast with the same five values.
            mediaEngineOpereration.stopMediaPortsMulticast(remoteIp, audioRtpRemoteIp, audioRtcpRemoteIp, videoRtpRemoteIp, videoRtcpRemoteIp);
        } catch (RemoteException e) {
            MyLog.e(TAG, "stopMediaPortsMulticast, fail RemoteException");
            return;
        }
    }

    @Override
    public void releaseMediaPortsMulticastAll() {
        MyLog.i(TAG, "releaseMediaPortsMulticastAll");

        IMediaEngineOperation mediaEngineOpereration = getMediaEngine();
        if (null == mediaEngineOpereration) {
            MyLog.e(TAG, "releaseMediaPortsMulticastAll, fail mediaEngineOpereration null");
            return;
        }

        try {
            // Takes no arguments, so the engine alone decides which multicast sets are released.
            mediaEngineOpereration.releaseMediaPortsMulticastAll();
        } catch (RemoteException e) {
            MyLog.e(TAG, "releaseMediaPortsMulticastAll, fail RemoteException");
            return;
        }
    }

    @Override
    public void setLinkAlivePeriodWithFlags(boolean needKeepAlive,
                                            int keepAlivePeriod,
                                            long flags) {
        // All three values are logged, including the flags as a decimal long.
        MyLog.i(TAG, "setLinkAlivePeriodWithFlags, on:" + needKeepAlive + ", period:"
                + keepAlivePeriod + ", flags:" + flags);
        IMediaEngineOperation mediaEngineOpereration = getMediaEngine();
        if (null == mediaEngineOpereration) {
            MyLog.e(TAG, "setLinkAlivePeriodWithFlags, fail mediaEngineOpereration null");
            return;
        }

        try {
            // Arguments are forwarded in the same order; the catch only logs because the method
            // ends there anyway.
            mediaEngineOpereration.setLinkAlivePeriodWithFlags(needKeepAlive,
                    keepAlivePeriod, flags);
        } catch (RemoteException e) {
            MyLog.e(TAG, "setLinkAlivePeriodWithFlags, fail RemoteException");
        }
    }

    @Override
    public void setEncryptSwitch(boolean enable, int encryptPolicy) {
        MyLog.i(TAG, "setEncryptSwitch");

        IMediaEngineOperation mediaEngineOpereration = getMediaEngine();
        if (null == mediaEngineOpereration) {
            MyLog.e(TAG, "setEncryptSwitch, fail mediaEngineOpereration null");
            return;
        }

        try {
            // Neither the switch value nor the policy is logged; both go to the engine unchanged.
            mediaEngineOpereration.setEncryptSwitch(enable, encryptPolicy);
        } catch (RemoteException e) {
            MyLog.e(TAG, "setEncryptSwitch, fail RemoteException");
            return;
        }
    }

    @Override
    public Bundle requestCryptoInfo(String cryptoInfoName) {
        MyLog.i(TAG, "requestCryptoInfo");
        IMediaEngineOperation mediaEngineOpereration = getMediaEngine();
        if (null == mediaEngineOpereration) {
            MyLog.e(TAG, "requestCryptoInfo, fail mediaEngineOpereration null");
            return null;
        }

        // Fresh out-parameter Bundle for the engine to fill; an empty result is still returned as
        // success.
        Bundle cryptoBundle = new Bundle();

        try {
            mediaEngineOpereration.requestCryptoInfo(cryptoInfoName, cryptoBundle);
        } catch (RemoteException e) {
            MyLog.e(TAG, "requestCryptoInfo, fail RemoteException");
            return null;
        }
        return cryptoBundle;
    }

    @Override
    public boolean addACryptoPolicy(boolean isAudioData, boolean isLocalData, Bundle cipherInfo) {
        MyLog.i(TAG, "addACryptoPolicy");
        IMediaEngineOperation mediaEngineOpereration = getMediaEngine();
        if (null == mediaEngineOpereration) {
            MyLog.e(TAG, "addACryptoPolicy, fail mediaEngineOpereration null");
            return false;
        }

        try {
            // The engine's own boolean is returned; false is also returned for a missing engine or
            // a RemoteException.
            return mediaEngineOpereration.addACryptoPolicy(isAudioData, isLocalData, cipherInfo);
        } catch (RemoteException e) {
            MyLog.e(TAG, "addACryptoPolicy, fail RemoteException");
            return false;
        }
    }

    @Override
    public void clearAllPolicies() {
        MyLog.i(TAG, "clearAllPolicies");

        IMediaEngineOperation mediaEngineOpereration = getMediaEngine();
        if (null == mediaEngineOpereration) {
            MyLog.e(TAG, "clearAllPolicies, fail mediaEngineOpereration null");
            return;
        }

        try {
            // Clears through the engine; no result comes back to the caller.
            mediaEngineOpereration.clearAllPolicies();
        } catch (RemoteException e) {
            MyLog.e(TAG, "clearAllPolicies, fail RemoteException");
            return;
        }

    }

    @Override
    public int setCryptoKeyInfo(Bundle keyInfo) {
        MyLog.i(TAG, "setCryptoKeyInfo");
        IMediaEngineOperation mediaEngineOpereration = getMediaEngine();
        if (null == mediaEngineOpereration) {
            MyLog.e(TAG, "setCryptoKeyInfo, fail mediaEngineOpereration null");
            // -1000 marks a local failure, a missing engine here and a RemoteException below; any
            // other value comes from the engine.
            return -1000;
        }

        try {
            return mediaEngineOpereration.setCryptoKeyInfo(keyInfo);
        } catch (RemoteException e) {
            MyLog.e(TAG, "setCryptoKeyInfo, fail RemoteException");
            return -1000;
        }
    }

    @Override
    public Bundle getCryptoKeyInfo(Bundle info) {
        MyLog.i(TAG, "getCryptoKeyInfo");
        IMediaEngineOperation mediaEngineOpereration = getMediaEngine();
        if (null == mediaEngineOpereration) {
            MyLog.e(TAG, "getCryptoKeyInfo, fail mediaEngineOpereration null");
            return null;
        }

        try {
            // Unlike requestCryptoInfo, the engine returns a Bundle itself instead of filling one,
            // so null may come from the engine as well as from a local failure.
            return mediaEngineOpereration.getCryptoKeyInfo(info);
        } catch (RemoteException e) {
            MyLog.e(TAG, "getCryptoKeyInfo, fail RemoteException");
            return null;
        }
    }

    @Override
    public void clearPltCryptoSession() {
        MyLog.i(TAG, "clearPltCryptoSession");

        IMediaEngineOperation mediaEngineOpereration = getMediaEngine();
        if (null == mediaEngineOpereration) {
            MyLog.e(TAG, "clearPltCryptoSession, fail mediaEngineOpereration null");
            return;
        }

        try {
            // Fire-and-forget like clearAllPolicies; the caller cannot tell whether it reached the
            // engine.
            mediaEngineOpereration.clearPltCryptoSession();
        } catch (RemoteException e) {
            MyLog.e(TAG, "clearPltCryptoSession, fail RemoteException");
            return;
        }

    }

    @Override
    public boolean getCodecCapabilityByFormat(boolean isEncoder, String mimeType) {
        MyLog.i(TAG, "getCodecCapabilityByFormat");

        IMediaEngineOperation mediaEngineOpereration = getMediaEngine();
        if (null == mediaEngineOpereration) {
            MyLog.e(TAG, "getCodecCapabilityByFormat, fail mediaEngineOpereration null");
            return false;
        }

        try {
            // False covers both an unsupported format reported by the engine and a failed call, so
            // callers cannot tell them apart.
            return mediaEngineOpereration.getCodecCapabilityByFormat(isEncoder, mimeType);
        } catch (RemoteException e) {
            MyLog.e(TAG, "getCodecCapabilityByFormat, fail RemoteException");
            return false;
        }
    }

    @Override
    public void setParameters(Bundle parameters) {
        MyLog.i(TAG, "setParameters");

        IMediaEngineOperation mediaEngineOpereration = getMediaEngine();
        if (null == mediaEngineOpereration) {
            MyLog.e(TAG, "setParameters, fail mediaEngineOpereration null");
            return;
        }

        try {
            // The Bundle is forwarded as given; a RemoteException is only logged.
            mediaEngineOpereration.setParameters(parameters);
        } catch (RemoteException e) {
            MyLog.e(TAG, "setParameters, fail RemoteException");
        }

    }

    @Override
    public Bundle getParameters(String keys) {
        MyLog.i(TAG, "getParameters");

        IMediaEngineOperation mediaEngineOpereration = getMediaEngine();
        if (null == mediaEngineOpereration) {
            MyLog.e(TAG, "getParameters, fail mediaEngineOpereration null");
            return null;
        }

        try {
            // The keys arrive as one String and are passed unchanged; the returned Bundle is the
            // engine's, or null on failure.
            return mediaEngineOpereration.getParameters(keys);
        } catch (RemoteException e) {
            MyLog.e(TAG, "getParameters, fail RemoteException");
            return null;
        }
    }

    @Override
    public void setSessionDataListener(SessionDataListener listener, long sessionId) {
        MyLog.i(TAG, "setSessionDataListener");

        IMediaEngineOperation mediaEngineOpereration = getMediaEngine();
        if (null == mediaEngineOpereration) {
            MyLog.e(TAG, "setSessionDataListener, fail mediaEngineOpereration null");
            return;
        }

        try {
            // The listener and session id are registered together on the engine; this class keeps
            // neither.
            mediaEngineOpereration.setSessionDataListener(listener, sessionId);
        } catch (RemoteException e) {
            MyLog.e(TAG, "setSessionDataListener, fail RemoteException");
            return;
        }

    }
}

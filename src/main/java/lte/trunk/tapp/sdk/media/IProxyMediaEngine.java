/*
 * Declares the client view of one media engine. It hands out the player and recorder proxies and
 * manages unicast and multicast media ports, the remote address and ports, SSRCs, crypto policies
 * and keys, NAT and link keep-alive flags, and a body-camera link. Lifecycle calls come in start
 * and stop pairs for the engine, player, recorder and pre-established media handler, with separate
 * release calls for the player, recorder, ports and the engine itself. Several deprecated calls
 * sit beside variants that add a boolean result or a flags argument.
 */
package lte.trunk.tapp.sdk.media;

import android.os.Bundle;

import java.net.InetAddress;

import lte.trunk.tapp.sdk.bodycamera.BodyCameraMsgListener;
import lte.trunk.tapp.sdk.media.api.SessionDataListener;

public interface IProxyMediaEngine {
    IProxyPlayer getProxyPlayer();

    IProxyRecorder getProxyRecorder();

    boolean addACryptoPolicy(boolean isAudio, boolean isSend, Bundle policy);

    void clearAllPolicies();

    void clearPltCryptoSession();

    @Deprecated
    void createMediaPortsMulticast(int mediaType, String groupIp, int audioRtpPort, int audioRtcpPort, int videoRtpPort, int videoRtcpPort);

    /**
     * Same arguments as the deprecated createMediaPortsMulticast, but it returns a boolean result
     * that the deprecated form cannot give.
     */
    boolean createMediaPortsMulticastWithFeedback(int mediaType, String groupIp, int audioRtpPort, int audioRtcpPort, int videoRtpPort, int videoRtcpPort);

    boolean getCodecCapabilityByFormat(boolean isEncoder, String format);

    Bundle getCryptoKeyInfo(Bundle params);

    String getH264ProfileLevelId(String key);

    Bundle getParameters(String key);

    void releaseWithPersist(int persistType);

    Bundle requestCryptoInfo(String key);

    /**
     * The deprecated Amba calls resetAmba, setAmbaListener, getAmbaInfo and setAmbaEnable each
     * have a body-camera counterpart of the same shape further down.
     */
    @Deprecated
    void resetAmba();

    @Deprecated
    void setAmbaListener(AmbaMsgListener listener);

    @Deprecated
    void setLinkAlivePeriod(boolean enabled, int period);

    /**
     * Adds a long flags argument to the deprecated setLinkAlivePeriod.
     */
    void setLinkAlivePeriodWithFlags(boolean enabled, int period, long flags);

    boolean setNatFirstPacketSendFlag(boolean flag);

    void setParameters(Bundle params);

    void setRemotePorts(int audioRtpPort, int audioRtcpPort, int videoRtpPort, int videoRtcpPort);

    void setSessionDataListener(SessionDataListener listener, long flags);

    void setWorkMode(int workMode);

    void setAudioSsrc(long ssrc);

    void setVideoSsrc(long ssrc);

    MediaPortsInfo createMediaPorts(int audioPort, int videoPort);

    void releaseMediaPortsMulticast(String groupIp, int audioRtpPort, int audioRtcpPort, int videoRtpPort, int videoRtcpPort);

    void setRemoteIp(InetAddress address);

    void start();

    void startPlayer();

    /**
     * The only start call that returns an int; start and startPlayer return nothing.
     */
    int startRecorder();

    void stop();

    void stopPlayer();

    void stopRecorder();

    void releasePlayer();

    void releaseRecorder();

    void release();

    void setPocTBCPCallback(PocTBCPCallback callback);

    void sendPocTBCP(byte[] data, int length);

    void releaseMediaPorts();

    /**
     * Takes the local ports before the remote ones, each as an RTP then RTCP pair.
     */
    void setEnhancedAudioRecordPorts(int localRtpPort, int localRtcpPort, int remoteRtpPort, int remoteRtcpPort);

    void setEnhancedAudioRecordMode(int mode);

    void startMediaHandlerPreEstablished();

    void stopMediaHandlerPreEstablished();

    boolean setNatHeartBeatFlag(boolean flag);

    void setEncryptSwitch(boolean enabled, int type);

    int setCryptoKeyInfo(Bundle params);

    void startMediaPortsMulticast(String groupIp, int audioRtpPort, int audioRtcpPort, int videoRtpPort, int videoRtcpPort);

    /**
     * Appends an int type to the startMediaPortsMulticast arguments. Every multicast call that
     * names ports lists the group address, then audio RTP, audio RTCP, video RTP and video RTCP.
     */
    void startMediaPortsMulticastWithType(String groupIp, int audioRtpPort, int audioRtcpPort, int videoRtpPort, int videoRtcpPort, int type);

    void stopMediaPortsMulticast(String groupIp, int audioRtpPort, int audioRtcpPort, int videoRtpPort, int videoRtcpPort);

    void releaseMediaPortsMulticastAll();

    void setLinkStateChangedListener(LinkStateChangedAdaptor listener);

    @Deprecated
    Bundle getAmbaInfo();

    @Deprecated
    void setAmbaEnable(boolean enabled);

    void resetBodyCamera();

    Bundle getBodyCameraInfo();

    void setBodyCameraEnable(boolean enabled);

    void setBodyCameraMsgListener(BodyCameraMsgListener listener);

    NetworkStatisticsInfoInPercent getNetworkStatisticsInfo();
}

/*
 * Declares the RTP/RTCP processor a media engine configures before start: local and remote ports,
 * SSRCs, NAT and link keep-alive flags, bitrate adaptation and multicast. It connects the two
 * sides: received packets go to the player through the IInputPacket set here, and the player and
 * recorder report back through the listeners it creates.
 */
package lte.trunk.tapp.media;

import java.net.InetAddress;

import lte.trunk.tapp.media.streaming.rtcp.NetworkStatisticsInfo;
import lte.trunk.tapp.media.streaming.rtcp.VideoRecordingParasOTA;
import lte.trunk.tapp.sdk.media.LinkStateChangedListener;
import lte.trunk.tapp.sdk.media.PocTBCPListener;

/**
 * The RTP/RTCP processor of a media engine, between the media ports and the player and recorder.
 */
public interface IMediaHandler
{
    void setWorkMode(int mode);

    void setLocalMediaPorts(MediaPorts localMediaPorts);

    void setRemoteIp(InetAddress remoteIp);

    /**
     * Remote ports come in the order video RTP, video RTCP, audio RTP, audio RTCP.
     */
    void setRemotePorts(int videoRtpPort, int videoRtcpPort, int audioRtpPort, int audioRtcpPort);

    void setEnhancedAudioRecordPorts(int portToReceiveLocalAudioRtcp, int portToReceiveRemoteAudioRtp,
            int portToReceiveRemoteAudioRtcp);

    void start();

    void stop();

    void setVideoBitrateAdjustSwitch(boolean isOn);

    void setVideoBitrateAdjustParas(VideoRecordingParasOTA paras);

    void setVideoBitrateAdjustListener(VideoBitrateAdjustListener listener);

    void setPlayerInputPacket(IInputPacket pipe);

    /**
     * The player's receiver reports come back through the listener returned here, and the
     * recorder's sender reports come through the one from initRecorderListener.
     */
    IMediaHandlerPlayerListener initPlayerListener();

    IMediaHandlerRecorderListener initRecorderListener();

    NetworkStatisticsInfo getLocalNetworkStatisticsInfo();

    void setTBCPListener(PocTBCPListener listener);

    void setLinkStateChangedListener(LinkStateChangedListener listener);

    void setRtpRtxListener(RtpRtxListener listener);

    void setNatFirstPacketSendFlag(boolean sendFirstPacket);

    void setNatHeartBeatFlag(boolean hasHeartBeat);

    void setVideoSsrc(long ssrc);

    void setAudioSsrc(long ssrc);

    void sendPocTBCP(byte[] data, int len);

    void setLinkAlivePeriod(boolean on, int period, long flags);

    void startMulticast(MediaPorts mediaPorts);

    void stopMulticast(MediaPorts mediaPorts);
}

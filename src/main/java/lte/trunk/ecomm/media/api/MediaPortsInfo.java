/*
 * Holds the video and audio RTP and RTCP port numbers in fields inherited from the SDK
 * MediaPortsInfo. The four-argument constructor sets them and the getters read them back.
 */
package lte.trunk.ecomm.media.api;

public class MediaPortsInfo extends lte.trunk.tapp.sdk.media.MediaPortsInfo{

    public MediaPortsInfo() {
    }

    public MediaPortsInfo(int videoRtp, int videoRtcp, int audioRtp, int audioRtcp) {
        this.videoRtpPort = videoRtp;
        this.videoRtcpPort = videoRtcp;
        this.audioRtpPort = audioRtp;
        this.audioRtcpPort = audioRtcp;
    }

    public int getVideoRtpPort() {
        return videoRtpPort;
    }

    public int getVideoRtcpPort() {
        return videoRtcpPort;
    }

    public int getAudioRtpPort() {
        return audioRtpPort;
    }

    public int getAudioRtcpPort() {
        return audioRtcpPort;
    }

}

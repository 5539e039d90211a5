package lte.trunk.tapp.media;

/**
 * The player's input: the media handler pushes each received RTP and RTCP packet here.
 */
public interface IInputPacket
{
    void pushVideoRtpPacket(byte[] buffer, int off, int len, int type);

    void pushVideoRtcpPacket(byte[] buffer, int off, int len, int type);

    void pushAudioRtpPacket(byte[] buffer, int off, int len, int type);

    void pushAudioRtcpPacket(byte[] buffer, int off, int len, int type);
}

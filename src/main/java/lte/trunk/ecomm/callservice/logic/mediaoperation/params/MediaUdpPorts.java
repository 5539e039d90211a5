/*
 * Holds the four UDP port numbers of a media session: video and audio, each with an RTP and an
 * RTCP port. The constructor sets them once, and they stay public and mutable; toString turns them
 * into one labelled line.
 */
package lte.trunk.ecomm.callservice.logic.mediaoperation.params;

import lte.trunk.ecomm.common.utils.SecurityUtils;

public final class MediaUdpPorts
{
    public int videoRtpPort = 0;
    
    public int videoRtcpPort = 0;
    
    public int audioRtpPort = 0;
    
    public int audioRtcpPort = 0;
    
    public MediaUdpPorts(int videoRtp, int videoRtcp, int audioRtp, int audioRtcp)
    {
        videoRtpPort = videoRtp;
        videoRtcpPort = videoRtcp;
        audioRtpPort = audioRtp;
        audioRtcpPort = audioRtcp;
    }
    
    @Override
    public String toString()
    {
        // Each int is made into a String by joining it to an empty literal before it goes through
        // SecurityUtils.toSafeText.
        return "videoRtpPort:" + SecurityUtils.toSafeText("" + videoRtpPort) + ", videoRtcpPort:" + SecurityUtils.toSafeText("" + videoRtcpPort) + ", audioRtpPort:"
                + SecurityUtils.toSafeText("" + audioRtpPort) + ", audioRtcpPort:" + SecurityUtils.toSafeText("" + audioRtcpPort);
    }
}

/*
 * Callback asked to resend RTP for an FBInfo, audio or video.
 */
package lte.trunk.tapp.media;

import lte.trunk.tapp.media.streaming.rtcp.FBInfo;

public interface RtpRtxListener {

    boolean onResendRtpPacket(FBInfo fbInfo, boolean isAudio);
}

/*
 * Collects the decode-side settings for playing a remote stream: payload types, decoder names and
 * sampling rates for video and audio, remote SSRC and RTX values, and flags that turn either track
 * off. Every field is public and starts at a default, so callers set only what differs. toString
 * reports a subset of the fields for logging.
 */
package lte.trunk.ecomm.callservice.logic.mediaoperation.params;

public final class PlayerParams
{
    public int videoPyloadType = 102;
    
    public String videoDecorderName = null;
    
    public int videoSamplingRate = 90000;
    
    public int audioPyloadType = 114;
    
    public String audioDecorderName = null;
    
    public int audioSamplingRate = 8000;
    
    public int streamType = 0;
    
    public int isProcessing = 0;
    
    public boolean isAgcEnabled = false;
    
    public int playPriority = 0;
    
    public int firStatus = -1;
    
    public String ssrcNormalRemote = null;
    
    public String ssrcRtxRemote = null;
    
    /**
     * This 103 and the 1000 of timeRtxRemote equal CallConstants.VIDEO_PT_DEFAULT_VALUE_RTX and
     * VIDEO_TIME_DEFAULT_VALUE_RTX, just as videoPyloadType's 102 equals VIDEO_PT_DEFAULT_VALUE.
     */
    public int videoPayloadTypeRtx = 103;
    
    public int timeRtxRemote = 1000;

    /**
     * 标志是否开启了Avpf merge rtcp
     */
    public int avpfEnableRemote = 0;
    
    public boolean bDisableMediaPlayerAudio = false;
    
    public boolean bDisableMediaPlayerVideo = false;
    
    @Override
    public String toString()
    {
        // isProcessing, isAgcEnabled, playPriority and both disable flags are left out of this
        // string. A null decoder name is printed as "null".
        return "videoPyloadType:" + videoPyloadType +
               ", videoDecorderName:" + videoDecorderName +
               ", videoSamplingRate:" + videoSamplingRate +
               ", audioPyloadType:" + audioPyloadType +
               ", audioDecorderName:" + audioDecorderName +
               ", audioSamplingRate:" + audioSamplingRate +
               ", streamType:" + streamType + 
               ", firStatus:" + firStatus +
               ", avpfEnableRemote:" + avpfEnableRemote +
               ", ssrcNormalRemote:" + ssrcNormalRemote +
               ", ssrcRtxRemote:" + ssrcRtxRemote +
               ", videoPayloadTypeRtx:" + videoPayloadTypeRtx +
               ", timeRtxRemote:" + timeRtxRemote;
    }
}

/*
 * Collects the capture and encode settings for the local side of a media session: encoder names,
 * frame and bit rates, audio source and noise-suppression options, output format and file, and the
 * local SSRC, RTX and AVPF values. Fields are public and start at defaults, so callers override
 * only what differs before passing the object on. toString builds a comma-separated log line of
 * most fields.
 */
package lte.trunk.ecomm.callservice.logic.mediaoperation.params;

public final class RecordParams
{
    public String videoEncodeName = null;
    
    public int videoframeRate = 25;
    
    public int videoBitRate = 1000 * 1000;
    
    public int audioSource = 0;
    
    public String audioEncodeName = null;
    
    public int audioSamplingRate = 8000;
    
    public int audioBitRate = 12200;
    
    public int recordMode = 0;
    
    public int outputFormat = 0;
    
    public String outputFile = null;
    
    public boolean isWaterMark = false;
    
    public boolean videoRotate = false;
    
    public boolean audioNSStatus = false;

    /**
     * -1 equals CallConstants.INVALID, and so do the defaults of ssrcNormalLocal and ssrcRtxLocal.
     */
    public int audioNSPolicy = -1;

    public int audioMode = 0;

    /**
     * 本地视频 VideoPayloadType
     */
    public int videoPayloadType = 102;

    /**
     * 本地 ssrc
     */
    public int ssrcNormalLocal = -1;

    /**
     * 本地 rtx ssrc
     */
    public int ssrcRtxLocal = -1;

    /**
     * 标志是否开启了Avpf merge rtcp
     */
    public int avpfEnableLocal = 0;

    /**
     * 本地视频 VideoPayloadType, 用于rtx
     */
    public int videoPayloadTypeRtx = 103;

    /**
     * 本地 ssrc 重送包时间戳, 单位毫秒
     */
    public int timeRtxLocal = 1000;
    
    /**
     * Like outputFile and audioMode, these two flags are left out of toString, so log lines never
     * show them.
     */
    public boolean bDisableMediaRecorderAudio = false;
    
    public boolean bDisableMediaRecorderVideo = false;
    
    
    @Override
    public String toString()
    {
        // Fields are appended in a fixed order, each as name:value, with a comma and space before
        // every label after the first. A null encoder name appends as "null".
        StringBuffer str = new StringBuffer();
        str.append("videoEncodeName:");
        str.append(videoEncodeName);
        str.append(", videoframeRate:");
        str.append(videoframeRate);
        str.append(", videoBitRate:");
        str.append(videoBitRate);
        str.append(", audioSource:");
        str.append(audioSource);
        str.append(", audioEncodeName:");
        str.append(audioEncodeName);
        str.append(", audioSamplingRate:");
        str.append(audioSamplingRate);
        str.append(", audioBitRate:");
        str.append(audioBitRate);
        str.append(", recordMode:");
        str.append(recordMode);
        str.append(", outputFormat:");
        str.append(outputFormat);
        // videoRotate is written before isWaterMark, the reverse of their declaration order.
        str.append(", videoRotate:");
        str.append(videoRotate);
        str.append(", isWaterMark:");
        str.append(isWaterMark);
        str.append(", audioNSStatus:");
        str.append(audioNSStatus);
        str.append(", audioNSPolicy:");
        str.append(audioNSPolicy);
        str.append(", videoPayloadType:");
        str.append(videoPayloadType);
        str.append(", ssrcNormalLocal:");
        str.append(ssrcNormalLocal);
        str.append(", ssrcRtxLocal:");
        str.append(ssrcRtxLocal);
        str.append(", avpfEnableLocal:");
        str.append(avpfEnableLocal);
        str.append(", videoPayloadTypeRtx:");
        str.append(videoPayloadTypeRtx);
        str.append(", timeRtxLocal:");
        str.append(timeRtxLocal);
        return str.toString();
    }
}

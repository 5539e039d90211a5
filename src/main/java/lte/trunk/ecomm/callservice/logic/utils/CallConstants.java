package lte.trunk.ecomm.callservice.logic.utils;

/**
 * Payload types 98, 102, 103 and 112 all lie in the RTP dynamic range 96–127, so they mean a codec
 * only once both ends agree on them.
 */
public class CallConstants
{
    
    public static final int MEDIA_ONLY_VIDEO = 0;
    
    public static final int MEDIA_ONLY_AUDIO = 1;
    
    /**
     * MEDIA_BOTH is 2, not MEDIA_ONLY_VIDEO | MEDIA_ONLY_AUDIO (0 | 1 = 1), so test it by
     * equality.
     */
    public static final int MEDIA_BOTH = 2;
    
    /**
     * These values 0–2 overlap MEDIA_* and RECORD_FORMAT_*, so an int alone does not show which
     * set it belongs to.
     */
    public static final int AUDIO_DEFAULT = 0;
    
    public static final int AUDIO_MIC = 1;
    
    public static final int VIDEO_MONITOR = 2;
    
    public static final int INVALID = -1;
    
    public static final int RECORD_FORMAT_DEFAULT = 0;
    
    public static final int RECORD_FORMAT_THREE_GPP = 1;
    
    /**
     * record format , mpeg_4
     */
    public static final int RECORD_FORMAT_MPEG_4 = 2;
    
    /**
     * video payload type for H264: 102
     */
    public static final int VIDEO_PT_DEFAULT_VALUE = 102;

    /**
     * video payload type for H.265 :112
     */
    public static final int VIDEO_PT_H265_VALUE = 112;
    
    /**
     * RTX for video payload type for H264: 103
     */
    public static final int VIDEO_PT_DEFAULT_VALUE_RTX = 103;
    
    /**
     * time between sending NACK packets and sending RTX packets: 1000(ms) default
     */
    public static final int VIDEO_TIME_DEFAULT_VALUE_RTX = 1000;
    
    /**
     * video payload type for BTRUNC: 98
     */
    public static final int VIDEO_PT_BTRUNC_VALUE = 98;
    /**
     * normal ssrc param name
     */
    public static final String SSRC_NORMAL = "ssrc_normal";
    
    /**
     * rtx ssrc paramname
     */
    public static final String SSRC_RTX = "ssrc rtx";
    
    /**
     * rtx video payload type paramname
     */
    public static final String VIDEO_PAY_LOAD_RTX = "videoPayload_rtx";
    
    /**
     * rtx time paramname
     */
    public static final String TIME_RTX = "time_rtx";
    
    /**
     * 标志使能AVPF的请求字符串
     */
    public static final String AVPF_ENABLE_TAG = "AVPF";

    /**
     * sp kpi log tag
     */
    public static final String TAG_SP_KPI = "SP_KPI";
}

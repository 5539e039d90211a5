/*
 * Shared constants for the media layer: media state codes, SSRC modes for the recorder, RTP and
 * RTCP header sizes and packet type numbers, parameter key strings, codec sample rates and type
 * names, stream identifiers and numeric statistics keys. There is no behaviour here. Changing a
 * number or string changes what every user of it sends or matches.
 */
package lte.trunk.tapp.media.base;

/**
 * @description: Tapp Media Constants
 */
public class MediaServiceConstants {
    /**
     * Media state codes. The values 0, 1 and 2 are distinct, so one int can hold any one state.
     */
    public static final int MEDIA_IDLE = 0;

    public static final int MEDIA_STOPPED = 1;

    public static final int MEDIA_STARTED = 2;

    /**  SSRC value: default */
    public static final int RECORDER_PARA_SSRC_DEFAULT = -1;
    
    /**  SSRC value: new mode */
    public static final int RECORDER_PARA_SSRC_NEW = -3;
    
    /**  SSRC value: old mode */
    public static final int RECORDER_PARA_SSRC_OLD = -2;

    public static final int DEFAULT_LINK_CHECK_PERIOD = 20;

    /**
     * Size in bytes of the fixed RTP header, before any CSRC list or header extension.
     */
    public static final int RTP_HEAD_LEN = 12;

    /**
     * Size in bytes of the RTCP common header (version, padding, count, type, length) plus the
     * sender SSRC.
     */
    public static final int RTCP_HEAD_LEN = 8;

    /**
     * RTCP packet type numbers: 200 is a sender report, 201 a receiver report and 204 the
     * application-defined (APP) type.
     */
    public static final int RTCP_SR = 200;

    public static final int RTCP_RR = 201;

    public static final int RTCP_TYPE_TBCP_AS = 204;

    /**
     * 音频的采样率
     *
     *当前支持参数如下: 音频采样率 8k, 16k
     *
     * 其中：
     *  8k: 使用8000的音频采样率， 已定义成常量 SAMPLERATE_AUDIO_AMR_NB
     * 16k: 使用16000的音频采样率，已定义成常量 SAMPLERATE_AUDIO_AMR_WB
     *
     */
    public static final String PLAYER_PARA_AUDIO_SAMPLINGRATE = "audioSamplingRate";

    /**
     * 视频的采样率
     *
     *当前支持参数如下: 视频采样率 90k
     *
     * 其中：
     *  90k: 使用90000的视频采样率， 已定义成常量 SAMPLERATE_VIDEO_H264
     *
     */
    public static final String PLAYER_PARA_VIDEO_SAMPLINGRATE = "videoSamplingRate";

    /**
     * 8k sample rate for audio AMR Codec	AMR 8K音频采样率
     */
    public static final int SAMPLERATE_AUDIO_AMR_NB = 8000;

    /**
     * 16k sample rate for audio AMR Codec AMR 16K音频采样率
     */
    public static final int SAMPLERATE_AUDIO_AMR_WB = 16000;

    /**
     * 90k sample rate for H264 video Codec H264视频90K采样率
     */
    public static final int SAMPLERATE_VIDEO_H264 = 90000;

    /**
     * Data source flags: 0 for unicast and 1 for multicast, the same split as the units digit of
     * the stream identifiers below.
     */
    public static final int DATA_FROM_UNICAST = 0;

    public static final String RECORDER_PARA_AUDIO_PLAYBACK_SWITCH = "recorder_playback_switch";
    
    public static final String PLAYER_PARA_AUDIO_PLAYBACK_SWITCH = "player_playback_switch";

    public static final int DATA_FROM_MULTICAST = 1;

    public static final int TAPP_ROTATE_DEGREE = 2;

    public static final int DEVICE_ROTATE_NOTHING = 0;

    public static final int DEVICE_ROTATE_DEGREE_AND_RESOLUTION = 1;

    /**
     * 软件编码器名称前缀
     */
    public static final String SOFT_ENCODER_NAME_HEAD = "OMX.google.";

    /**
     * 音频的解码类型定义
     */
    public static final String AUDIO_DECODER_TYPE_AMR_NB = "AMR";

    /**
     * 视频的解码类型定义
     */
    public static final String VIDEO_DECODER_TYPE_H264 = "H264";

    public static final String VIDEO_DECODER_TYPE_H265 = "H265";

    /**
     * 日志输出间隔
     */
    public static final long LOG_INTERVAL_TIME_MS = 4000;

    /**
     * Stream identifiers follow one pattern. The tens digit picks the stream (0 audio RTP, 1 audio
     * RTCP, 2 video RTP, 3 video RTCP) and the units digit is 0 for normal or 1 for multicast, so
     * 31 is multicast video RTCP.
     */
    public static final int AUDIO_RTP_NORMAL = 0;

    public static final int AUDIO_RTP_MULTICAST = 1;

    public static final int VIDEO_RTP_NORMAL = 20;

    public static final int VIDEO_RTP_MULTICAST = 21;

    public static final int AUDIO_RTCP_NORMAL = 10;

    public static final int AUDIO_RTCP_MULTICAST = 11;

    public static final int VIDEO_RTCP_NORMAL = 30;

    public static final int VIDEO_RTCP_MULTICAST = 31;

    public static final int TYPE_PCM = 0;

    public static final int TYPE_DTMF = 1;

    public static final int TYPE_DTMF_WAITING = 2;

    /**
     * Numeric keys 0 to 6, each distinct; a new key would take the next free value, 7.
     */
    public static final int KEY_LOSS = 0;

    public static final int KEY_JITTER = 1;

    public static final int KEY_LOSS_UPPER_LIMIT = 2;

    public static final int KEY_LOSS_LOWER_LIMIT = 3;

    public static final int KEY_LINK_WORSE_PERIODS = 4;

    public static final int KEY_LINK_BETTER_PERIODS = 5;

    public static final int KEY_AUDIO_SAMPLE_RATE = 6;

    public static final String PAPAMETER_KEY_VIDEO_ROTATION_SUPPORTED = "video-rotation-supported";

    public static final String PAPAMETER_VALUE_ROTATION_SUPPORTED_SIZE = "video-rotation-size-values";
}

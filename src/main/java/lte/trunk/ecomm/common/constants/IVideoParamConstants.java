/*
 * Integer codes for video parameters in thousand-based ranges: 1xxx codec, 2xxx frame rate and
 * 3xxx resolution. INVALID is 0, so it falls outside all three ranges.
 */
package lte.trunk.ecomm.common.constants;

/**
 * 视频参数定义，CodecMode、FrameRate、Resolution等字段
 */
public interface IVideoParamConstants
{

    /**
     * Unlike the audio codes, where INVALID is -1, INVALID is 0 here, so a zero-initialised int
     * reads as invalid.
     */
    public static final int INVALID = 0;
    // =============================视频公共参数======================================
    // ------------------------CodecMode-----------------------------
    public static final int CODEC_MODE_H263 = 1001;

    public static final int CODEC_MODE_H264 = 1002;

    public static final int CODEC_MODE_H265 = 1003;

    public static final int CODEC_MODE_MPEG4 = 1004;

    public static final int CODEC_MODE_VP8 = 1005;

    // -----------------------Rate-----------------------------------
    public static final int FRAME_RATE_15 = 2001;

    /**
     * Frame-rate codes are ordinal, not rates: 2002 is 20 fps and 2006 is 120 fps, so the rate
     * cannot be worked out from the code by arithmetic.
     */
    public static final int FRAME_RATE_20 = 2002;
    
    public static final int FRAME_RATE_25 = 2003;

    public static final int FRAME_RATE_30 = 2004;
    
    public static final int FRAME_RATE_60 = 2005;

    public static final int FRAME_RATE_120 = 2006;

    // -----------------------RESOLUTION-----------------------------
    public static final int RESOLUTION_QVGA_320_240 = 3001;

    /**
     * Resolution codes are not ordered by size: 3003 (352x288) follows 3002 (640x480), so
     * comparing codes does not compare pixel counts.
     */
    public static final int RESOLUTION_VGA_640_480 = 3002;

    public static final int RESOLUTION_CIF_352_288 = 3003;

    public static final int RESOLUTION_QCIF_176_144 = 3004;
    
    public static final int RESOLUTION_SVGA_800_600 = 3005;

    public static final int RESOLUTION_XGA_1024_768 = 3006;

    public static final int RESOLUTION_720p_1280_720 = 3007;

    public static final int RESOLUTION_1080p_1920_1080 = 3008;
    
    public static final int RESOLUTION_D1_720_576 = 3009;

    public static final int RESOLUTION_4CIF_704_576 = 3010;

    public static final int RESOLUTION_2K_2048_1152 = 3011;

    /**
     * The last two numbers in each name give width and height, e.g. 4096x2160 for 3012.
     */
    public static final int RESOLUTION_4K_4096_2160 = 3012;
    
    public static final int RESOLUTION_8K_7680_4320 = 3013;

}

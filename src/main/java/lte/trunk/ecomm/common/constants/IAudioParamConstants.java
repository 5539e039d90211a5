/*
 * Integer codes for audio parameters, grouped by thousands: 1xxx codec mode, 2xxx rate, 3xxx
 * payload format and support mode, and 4xxx packet time. INVALID is -1 and CODEC_DEFAULT is 0.
 */
package lte.trunk.ecomm.common.constants;

/**
 * 音频参数定义，CodeMode、Rate、PayloadFormat等字段
 */
public interface IAudioParamConstants
{

    // =============================音频公共参数======================================
    public static final int INVALID = -1;

    /**
     * 0 lies outside every thousand-based range, so it cannot collide with a specific codec, rate
     * or format code.
     */
    public static final int CODEC_DEFAULT = 0;

    // ------------------------CodecMode-----------------------------
    public static final int CODEC_MODE_AMR_NB = 1001;

    public static final int CODEC_MODE_NVOC = 1002;

    public static final int CODEC_MODE_AMR_WB = 1003;

    // -----------------------Rate-----------------------------------
    public static final int RATE_475 = 2001; // Bit rate:4.75 kb/s

    /**
     * Rate codes are labels, not bit rates: 2002 names 12.2 kb/s, or 23.85 kb/s in AMR-WB mode.
     */
    public static final int RATE_122 = 2002; // Bit rate:12.20 kb/s(AMR-WB mode 23.85kb/s)
    
    // ---------------------PayloadFormat----------------------------
    public static final int PAYLOAD_FORMAT_BYTE_ALIGNMENT = 3001;
    
    public static final int PAYLOAD_FORMAT_SAVE_BANDWIDTH = 3002;
    
    // ---------------------SupportMode----------------------------
    public static final int SUPPORT_AMR_OVER_PDCP = 3003;
    
    /**
     * SupportMode codes continue the 3xxx range after the payload formats, so 3003 and 3004 cannot
     * be told apart from them by range alone.
     */
    public static final int SUPPORT_AMR_OVER_IP = 3004;
    
    // ---------------------Ptime----------------------------
    public static final int PTIME_20 = 4001; // 20ms
    
    /**
     * Each Ptime step adds 1 to the code and 20 ms to the packet time, e.g. 4004 is 80 ms.
     */
    public static final int PTIME_40 = 4002; // 40ms

    public static final int PTIME_60 = 4003; // 60ms
    
    public static final int PTIME_80 = 4004; // 80ms

}

/*
 * Holds only constants for the body camera module: integer message and device type codes, string
 * bundle keys, resolution names and video parameter keys.
 */
package lte.trunk.tapp.sdk.bodycamera;

public class BodyCameraConstants {

    /**
     * Message type codes run consecutively from 0 to 6, so each value identifies exactly one
     * message type.
     */
    public static final int BODYCAMERA_MSG_TYPE_FOUND = 0;
    public static final int BODYCAMERA_MSG_TYPE_START = 1;
    public static final int BODYCAMERA_MSG_TYPE_STOP = 2;
    public static final int BODYCAMERA_MSG_TYPE_DISCONNECT = 3;
    public static final int BODYCAMERA_MSG_TYPE_CONNECT = 4;
    public static final int BODYCAMERA_MSG_TYPE_LOW_BATTERY_WARNING = 5;
    public static final int BODYCAMERA_MSG_TYPE_LOW_STORAGE_WARNING = 6;

    /**
     * Device types use 0 and 1 for the two known kinds and -1 for an unrecognised device, so a
     * negative value means no match.
     */
    public static final int BODYCAMERA_DEVICE_TYPE_MINGDU = 0;
    public static final int BODYCAMERA_DEVICE_TYPE_HIK = 1;
    public static final int BODYCAMERA_DEVICE_TYPE_UNKNOWN = -1;

    /**
     * Key names are case-sensitive strings; senders and receivers must share these constants
     * rather than retype the text.
     */
    public static final String BODYCAMERA_MSG_KEY_TYPE = "MsgType";
    public static final String BODYCAMERA_MSG_KEY_DEVICE_NAME = "DeviceName";
    public static final String BODYCAMERA_MSG_KEY_DEVICE_TYPE = "DeviceType";
    public static final String BODYCAMERA_MSG_KEY_TOTAL_SPACE_MB = "TotalSpaceMB";
    public static final String BODYCAMERA_MSG_KEY_FREE_SPACE_MB = "FreeSpaceMB";
    public static final String BODYCAMERA_MSG_KEY_FIRMWARE_VERSION = "FirmwareVersion";
    public static final String BODYCAMERA_MSG_KEY_SUPPORTED_RESOLUTIONS = "SupportedResolutions";
    public static final String BODYCAMERA_MSG_KEY_DEFAULT_RESOLUTION = "DefaultResolution";
    public static final String BODYCAMERA_MSG_KEY_EXTRA = "Extra";
    
    // 设备可能支持的分辨率定义
    public static final String PIX_CIF = "CIF";         // 352x288
    public static final String PIX_D1 = "D1";           // PAL 720x576
    public static final String PIX_QCIF = "QCIF";       // QCIF 176x144
    public static final String PIX_720P = "720P";       // 720P 1280x720
    public static final String PIX_1080P = "1080P";     // 1080P 1920x1080

    // BODYCAMERA参数定义
    public static final String BODYCAMERA_PARA_VIDEO_SIZE_WIDTH = "VideoSizeWidth"; // 设置视频宽
    /**
     * The Java name ends in HEIGH, while the string value is the full word VideoSizeHeight, which
     * is what any comparison of values sees.
     */
    public static final String BODYCAMERA_PARA_VIDEO_SIZE_HEIGH = "VideoSizeHeight";// 设置视频高
}

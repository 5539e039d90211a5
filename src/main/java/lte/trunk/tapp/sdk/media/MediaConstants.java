/*
 * Constants for the media SDK. Integer codes cover camera kinds, engine types, encoders, work
 * modes, rotations, DTMF keys and callback types. String keys name camera, player, recorder,
 * engine, crypto and SRTP parameters, and there are bit masks for release and link-check options.
 * Two arrays list the camera extension names and the resolution names. The class has no methods
 * and no state, and every scalar field is a compile-time constant, so Java copies its value into
 * each caller and a changed value needs callers recompiled. Several names share a value with
 * another name, so code that compares values cannot tell those names apart.
 */
package lte.trunk.tapp.sdk.media;

public class MediaConstants {
    public static final String ACTION_MEDIA_SERVICE_READY = "lte.trunk.tapp.action.MEDIA_SERVICE_READY";
    /**
     * AMBA device types: -1 is the only negative value and marks an unknown device, while 0 and 1
     * are the two known kinds.
     */
    @Deprecated
    public static final int AMBA_DEVICE_TYPE_HIK = 1;
    @Deprecated
    public static final int AMBA_DEVICE_TYPE_MINGDU = 0;
    @Deprecated
    public static final int AMBA_DEVICE_TYPE_UNKNOWN = -1;
    /**
     * The AMBA_MSG_KEY_* strings are matched as exact, case-sensitive text; note that
     * AMBA_MSG_KEY_TYPE holds "MsgType".
     */
    @Deprecated
    public static final String AMBA_MSG_KEY_DEFAULT_RESOLUTION = "DefaultResolution";
    @Deprecated
    public static final String AMBA_MSG_KEY_DEVICE_NAME = "DeviceName";
    @Deprecated
    public static final String AMBA_MSG_KEY_DEVICE_TYPE = "DeviceType";
    @Deprecated
    public static final String AMBA_MSG_KEY_EXTRA = "Extra";
    @Deprecated
    public static final String AMBA_MSG_KEY_FIRMWARE_VERSION = "FirmwareVersion";
    @Deprecated
    public static final String AMBA_MSG_KEY_FREE_SPACE_MB = "FreeSpaceMB";
    @Deprecated
    public static final String AMBA_MSG_KEY_SUPPORTED_RESOLUTIONS = "SupportedResolutions";
    @Deprecated
    public static final String AMBA_MSG_KEY_TOTAL_SPACE_MB = "TotalSpaceMB";
    @Deprecated
    public static final String AMBA_MSG_KEY_TYPE = "MsgType";
    /**
     * AMBA message codes use each value from 0 to 6 once, but they are not declared in numeric
     * order: FOUND 0, START 1, STOP 2, DISCONNECT 3, CONNECT 4, then the two warnings 5 and 6.
     */
    @Deprecated
    public static final int AMBA_MSG_TYPE_CONNECT = 4;
    @Deprecated
    public static final int AMBA_MSG_TYPE_DISCONNECT = 3;
    @Deprecated
    public static final int AMBA_MSG_TYPE_FOUND = 0;
    @Deprecated
    public static final int AMBA_MSG_TYPE_LOW_BATTERY_WARNING = 5;
    @Deprecated
    public static final int AMBA_MSG_TYPE_LOW_STORAGE_WARNING = 6;
    @Deprecated
    public static final int AMBA_MSG_TYPE_START = 1;
    @Deprecated
    public static final int AMBA_MSG_TYPE_STOP = 2;
    /**
     * This has the same value 5 as BODYCAMERA_RECORDER_CAMERA, so either name selects the same
     * camera index.
     */
    @Deprecated
    public static final int AMBA_RECORDER_CAMERA = 5;
    /**
     * Codes 0 and 1 select the bandwidth-efficient or the octet-aligned payload format for AMR
     * over RTP; frames only parse when both ends use the same mode.
     */
    public static final int AMR_PACK_MODE_BANDWIDTH_EFFICIENT = 0;
    public static final int AMR_PACK_MODE_OCTET_ALIGN = 1;
    /**
     * Encoder codes are not contiguous: AMR-NB 1, AMR-WB 2 and AAC 3, then G.711 A-law 11 and
     * mu-law 12. A range check on 1..3 would reject both G.711 codes.
     */
    public static final int AUDIO_ENCODER_AAC = 3;
    public static final int AUDIO_ENCODER_AMR_NB = 1;
    public static final int AUDIO_ENCODER_AMR_WB = 2;
    public static final int AUDIO_ENCODER_G711_ALAW = 11;
    public static final int AUDIO_ENCODER_G711_ULAW = 12;
    public static final int AUDIO_MULTICAST_LINK_BAD = 1;
    public static final int AUDIO_MULTICAST_LINK_GOOD = 0;
    /**
     * Camera indices are distinct values 0 to 5: REAR_CAMERA 0, FRONT_CAMERA 1, USB_CAMERA 2,
     * NET_CAMERA 3, WIFI_CAMERA 4, and this one at 5, which the deprecated AMBA_RECORDER_CAMERA
     * shares.
     */
    public static final int BODYCAMERA_RECORDER_CAMERA = 5;
    /**
     * Readable text for the same case as the integer code CAMERA_OPEN_FAIL_MDM_FORBIDDEN (-2).
     */
    public static final String CAMERA_OPEN_FAIL_FORBIDDEN_BY_MDM = "Forbidden by MDM manager";
    /**
     * CAMERA_OPEN_SUCCESS is 0 and every failure code is negative, from -1 down to -6, so a test
     * of result < 0 catches each listed failure. The spelling UNKNOWNN must be used as it stands.
     */
    public static final int CAMERA_OPEN_FAIL_MDM_FORBIDDEN = -2;
    public static final int CAMERA_OPEN_FAIL_NOT_SUPPORTED_TYPE = -4;
    public static final int CAMERA_OPEN_FAIL_OTHER_TYPE_ALREADY_OPENED = -6;
    public static final int CAMERA_OPEN_FAIL_SAME_TYPE_ALREADY_OPENED = -5;
    public static final int CAMERA_OPEN_FAIL_SERVICE_DIED = -3;
    public static final int CAMERA_OPEN_FAIL_UNKNOWNN_REASON = -1;
    public static final int CAMERA_OPEN_SUCCESS = 0;
    /**
     * Camera parameter keys are exact strings with mixed capitalization, such as
     * "Horizontal_display", "need_special" and "Terminal_Direction".
     */
    @Deprecated
    public static final String CAMERA_PARA_HORIZONTAL_DISPLAY = "Horizontal_display";
    public static final String CAMERA_PARA_SERVICE_NEED_SPECIAL = "need_special";
    public static final String CAMERA_PARA_TERMINAL_DIRECTION = "Terminal_Direction";
    /**
     * The text of CRYPTO_INFO_KEY_MSG is "Crypto_Info_Key_Req_Mag". Refer to these keys through
     * the constants rather than retyping the text.
     */
    public static final String CRYPTO_INFO_ERR_KEY = "Crypto_Info_Err_Key";
    public static final String CRYPTO_INFO_KEY_MSG = "Crypto_Info_Key_Req_Mag";
    public static final String CRYPTO_INFO_KEY_RESULT = "Crypto_Info_Key_Result";
    public static final String CRYPTO_INFO_TUN = "Crypto_Info_tun";
    public static final String CRYPTO_SESSION_TYPE = "Crypto_Session_Type";
    public static final String CRYPTO_SWITCH = "Crypto_Switch";
    public static final String CRYPTO_WORK_MODE = "Crypto_Work_Mode";
    /**
     * Rotations are given in degrees, in steps of 90 from 0 to 270. They are not the PIC_ROTATE_*
     * codes, where the NV21 90-degree rotation is code 1.
     */
    public static final int DIRECTION_OR_ROTATION_0 = 0;
    public static final int DIRECTION_OR_ROTATION_180 = 180;
    public static final int DIRECTION_OR_ROTATION_270 = 270;
    public static final int DIRECTION_OR_ROTATION_90 = 90;
    /**
     * Each digit code equals the digit itself (0 to 9), star is 10 and sharp is 11, so every key
     * fits in 0..11.
     */
    public static final int DTMF_CODE_0 = 0;
    public static final int DTMF_CODE_1 = 1;
    public static final int DTMF_CODE_2 = 2;
    public static final int DTMF_CODE_3 = 3;
    public static final int DTMF_CODE_4 = 4;
    public static final int DTMF_CODE_5 = 5;
    public static final int DTMF_CODE_6 = 6;
    public static final int DTMF_CODE_7 = 7;
    public static final int DTMF_CODE_8 = 8;
    public static final int DTMF_CODE_9 = 9;
    public static final int DTMF_CODE_SHARP = 11;
    public static final int DTMF_CODE_STAR = 10;
    /**
     * When these values are read as bits, ALL equals HARD | SOFT (1 | 2 = 3), and CLEAR at 0 sets
     * no bit.
     */
    public static final int ENCRYPTION_WORK_MODE_ALL = 3;
    public static final int ENCRYPTION_WORK_MODE_CLEAR = 0;
    public static final int ENCRYPTION_WORK_MODE_HARD = 1;
    public static final int ENCRYPTION_WORK_MODE_SOFT = 2;
    /**
     * ENGINE_PARA_AUDIO_SSRC and ENGINE_PARA_VIDEO_SSRC hold the same text as
     * RECORDER_PARA_AUDIO_SSRC and RECORDER_PARA_VIDEO_SSRC, so each pair is equal under
     * String.equals.
     */
    public static final String ENGINE_PARA_AUDIO_SSRC = "AudioSsrc";
    /**
     * "crypto_switch" differs from CRYPTO_SWITCH ("Crypto_Switch") only in case, and String.equals
     * treats them as different keys.
     */
    public static final String ENGINE_PARA_CRYPTO_SWITCH = "crypto_switch";
    public static final String ENGINE_PARA_NAT_FIRST_PACKET_SEND_FLAG = "NatFirstPacketSendFlag";
    public static final String ENGINE_PARA_NAT_HEART_BEAT_FLAG = "NatHeartBeatFlag";
    public static final String ENGINE_PARA_VIDEO_SSRC = "VideoSsrc";
    /**
     * Each release-persist value is a single bit (RECORDER 1, PLAYER 2, MEDIA_HANDLER 4, ENCRYPT
     * 8, PORT 16), so values combine with |. For example, PLAYER | PORT is 2 | 16 = 18, and (18 &
     * 16) != 0 detects PORT.
     */
    public static final int ENGINE_RELEASE_PERSIST_ENCRYPT = 8;
    public static final int ENGINE_RELEASE_PERSIST_MEDIA_HANDLER = 4;
    public static final int ENGINE_RELEASE_PERSIST_PLAYER = 2;
    public static final int ENGINE_RELEASE_PERSIST_PORT = 16;
    public static final int ENGINE_RELEASE_PERSIST_RECORDER = 1;
    public static final int ENHANCED_AUDIO_RECORD_MODE_RTP = 0;
    /**
     * These three names reappear as separate literals in ALL_EXT_CAMERA at the end of the class.
     * The array does not reference these fields, so a changed name here must be changed there as
     * well.
     */
    public static final String EXT_FE_CAMERA = "fe-camera";
    public static final String EXT_USB_CAMERA = "usb-camera";
    public static final String EXT_WIFI_CAMERA = "wifi-camera";
    /**
     * The COMMON_UE limit is 4,000,000 and the TD limit is 5,000,000, which is 1,000,000 higher.
     */
    public static final int FILE_RECORD_MAX_BITRATE_ON_SD_CARD_COMMON_UE = 4000000;
    public static final int FILE_RECORD_MAX_BITRATE_ON_SD_CARD_TD = 5000000;
    /**
     * Flash and white-balance values are lowercase, with hyphens between words. FLASH_MODE_AUTO
     * and WHITE_BALANCE_AUTO are the same string, "auto".
     */
    public static final String FLASH_MODE_AUTO = "auto";
    public static final String FLASH_MODE_OFF = "off";
    public static final String FLASH_MODE_ON = "on";
    public static final String FLASH_MODE_RED_EYE = "red-eye";
    public static final String FLASH_MODE_TORCH = "torch";
    public static final int FRONT_CAMERA = 1;
    /**
     * TIMEOUT is 0 while PAUSE and RESUME are 210 and 211, so the three link states do not form a
     * contiguous range.
     */
    public static final int LINK_STATE_PAUSE = 210;
    public static final int LINK_STATE_RESUME = 211;
    public static final int LINK_STATE_TIMEOUT = 0;
    /**
     * Video is 0 and audio is 1, the same order as TYPE_ONLY_VIDEO and TYPE_ONLY_AUDIO.
     */
    public static final int LINK_TYPE_AUDIO = 1;
    public static final int LINK_TYPE_VIDEO = 0;
    /**
     * Callback types run 0 to 3: video statistics 0, audio statistics 1, multicast link status 2
     * and multicast statistics 3.
     */
    public static final int MEDIA_CB_TYPE_AUDIO_MULTICAST_LINK_STATUS = 2;
    public static final int MEDIA_CB_TYPE_AUDIO_MULTICAST_STATISTICS = 3;
    public static final int MEDIA_CB_TYPE_AUDIO_STATISTICS = 1;
    /**
     * This deprecated name has the value 2, the same as MEDIA_CB_TYPE_AUDIO_MULTICAST_LINK_STATUS,
     * so a type-2 callback matches both names. The multicast statistics code is 3.
     */
    @Deprecated
    public static final int MEDIA_CB_TYPE_AUDIO_STATISTICS_MULTICAST = 2;
    public static final int MEDIA_CB_TYPE_VIDEO_STATISTICS = 0;
    /**
     * Engine types use every value from 0 to 7 exactly once, and they are declared in name order,
     * not number order.
     */
    public static final int MEDIA_ENGINE_TYPE_AMBIENT_CALL = 7;
    public static final int MEDIA_ENGINE_TYPE_HALF_DUPLEX = 2;
    public static final int MEDIA_ENGINE_TYPE_POC = 1;
    public static final int MEDIA_ENGINE_TYPE_POC_VIDEO = 6;
    public static final int MEDIA_ENGINE_TYPE_VIDEO_CALL = 0;
    public static final int MEDIA_ENGINE_TYPE_VIDEO_PUSH_TO_GROUP = 4;
    public static final int MEDIA_ENGINE_TYPE_VOIP = 3;
    public static final int MEDIA_ENGINE_TYPE_VOIP_VIDEO = 5;
    /**
     * The link-check types are long bit masks: RTCP_FORCE 1, RTCP_SR 2, RTCP_RR 4 and RTP 8.
     * RTCP_ALL is SR | RR (2 | 4 = 6) and ALL is SR | RR | RTP (2 | 4 | 8 = 14), so neither one
     * includes the FORCE bit.
     */
    public static final long MEDIA_LINK_CHECK_TYPE_ALL = 14;
    public static final long MEDIA_LINK_CHECK_TYPE_RTCP_ALL = 6;
    public static final long MEDIA_LINK_CHECK_TYPE_RTCP_FORCE = 1;
    public static final long MEDIA_LINK_CHECK_TYPE_RTCP_RR = 4;
    public static final long MEDIA_LINK_CHECK_TYPE_RTCP_SR = 2;
    public static final long MEDIA_LINK_CHECK_TYPE_RTP = 8;
    /**
     * These are the MIME strings for H.264 (AVC) and H.265 (HEVC). The payload type values for the
     * same codecs are 102 and 104, declared further down.
     */
    public static final String MEDIA_MIMETYPE_VIDEO_AVC = "video/avc";
    public static final String MEDIA_MIMETYPE_VIDEO_HEVC = "video/hevc";
    /**
     * Work modes overlap. NONE and NORMAL are both 0, PRESTABLISHED and the deprecated SFN are
     * both 1, BTRUNC and MULTICAST are both 2, and 3GPP is 3. That leaves only four distinct
     * values, and a Java switch rejects two case labels that have the same value.
     */
    public static final int MEDIA_WORKMODE_3GPP = 3;
    public static final int MEDIA_WORKMODE_BTRUNC = 2;
    public static final int MEDIA_WORKMODE_MULTICAST = 2;
    public static final int MEDIA_WORKMODE_NONE = 0;
    public static final int MEDIA_WORKMODE_NORMAL = 0;
    public static final int MEDIA_WORKMODE_PRESTABLISHED = 1;
    @Deprecated
    public static final int MEDIA_WORKMODE_SFN = 1;
    /**
     * The narrowband AMR type is "audio/3gpp" while the wideband one is "audio/amr-wb".
     */
    public static final String MIMETYPE_AUDIO_AMR_NB = "audio/3gpp";
    public static final String MIMETYPE_AUDIO_AMR_WB = "audio/amr-wb";
    public static final int MODE_IN_COMMUNICATION = 3;
    public static final int MODE_NORMAL = 0;
    public static final int MULTICAST_TYPE_SIGNALING = 0;
    public static final int MULTICAST_TYPE_TRAFFIC = 1;
    public static final int NET_CAMERA = 3;
    /**
     * NV21 transform codes: 0 means none, 1 to 3 are clockwise turns of 90, 180 and 270 degrees,
     * and 4 is a mirror. For turns, the degree value divided by 90 gives the code; for example,
     * 270 / 90 = 3.
     */
    public static final int PIC_ROTATE_NOTHING = 0;
    public static final int PIC_ROTATE_NV21_CLOCKWISE_180 = 2;
    public static final int PIC_ROTATE_NV21_CLOCKWISE_270 = 3;
    public static final int PIC_ROTATE_NV21_CLOCKWISE_90 = 1;
    public static final int PIC_ROTATE_NV21_MIRROR = 4;
    public static final String PIX_1080P = "1080P";
    /**
     * Each adaptive maximum equals the pixel count of its format's frame: 1920 x 1080 = 2073600,
     * 1280 x 720 = 921600, 720 x 576 = 414720, 352 x 288 = 101376 and 176 x 144 = 25344.
     */
    public static final int PIX_1080P_ADAPTIVE_MAX_SIZE = 2073600;
    public static final String PIX_720P = "720P";
    public static final int PIX_720P_ADAPTIVE_MAX_SIZE = 921600;
    public static final String PIX_CIF = "CIF";
    public static final int PIX_CIF_ADAPTIVE_MAX_SIZE = 101376;
    public static final String PIX_D1 = "D1";
    public static final int PIX_D1_ADAPTIVE_MAX_SIZE = 414720;
    /**
     * This name uses an asterisk, and it appears neither in ALL_PIXS nor with an ADAPTIVE_MAX_SIZE
     * constant.
     */
    public static final String PIX_EXT_640 = "640*480";
    public static final String PIX_QCIF = "QCIF";
    public static final int PIX_QCIF_ADAPTIVE_MAX_SIZE = 25344;
    /**
     * Many player keys share their text with recorder keys: audio and video payload type, sampling
     * rate, RTX payload, both SSRCs, RTX time and "AVPF". The two names in each such pair are
     * equal strings.
     */
    public static final String PLAYER_PARA_AUDIO_AGC_SWITCH = "AgcEnabled";
    public static final String PLAYER_PARA_AUDIO_COMFORT_SWITCH = "Audio_comfort_switch";
    public static final String PLAYER_PARA_AUDIO_DECODER_TYPE = "AudioDecoderType";
    public static final String PLAYER_PARA_AUDIO_FORCE_PLAY_SWITCH = "AudioForcePlay";
    public static final String PLAYER_PARA_AUDIO_MUTE = "AudioMute";
    /**
     * Unlike most shared keys, the recorder's pack-mode key is the different string
     * "RecorderAudioPackMode".
     */
    public static final String PLAYER_PARA_AUDIO_PACK_MODE = "AudioPackMode";
    public static final String PLAYER_PARA_AUDIO_PROCESSING = "AudioProcessing";
    public static final String PLAYER_PARA_AUDIO_PT = "AudioPayloadType";
    public static final String PLAYER_PARA_AUDIO_SAMPLING_RATE = "AudioSamplingRate";
    public static final String PLAYER_PARA_AUDIO_STREAM_TYPE = "StreamType";
    public static final String PLAYER_PARA_AVPF_SWITCH = "AVPF";
    public static final String PLAYER_PARA_BUSINESS_TYPE = "Priority";
    public static final String PLAYER_PARA_FIR_STATUS = "FIR_STATUS";
    public static final String PLAYER_PARA_RTX_BUFFER_TIME = "time_rtx";
    public static final String PLAYER_PARA_VIDEO_DECODER_TYPE = "VideoDecoderType";
    public static final String PLAYER_PARA_VIDEO_NORMAL_SSRC = "ssrc_normal";
    public static final String PLAYER_PARA_VIDEO_PT = "VideoPayloadType";
    public static final String PLAYER_PARA_VIDEO_RTX_PT = "videoPayload_rtx";
    /**
     * The key contains a space where other keys use an underscore, so it must be matched exactly.
     * RECORDER_PARA_SSRC_RTX holds the same text.
     */
    public static final String PLAYER_PARA_VIDEO_RTX_SSRC = "ssrc rtx";
    public static final String PLAYER_PARA_VIDEO_SAMPLING_RATE = "VideoSamplingRate";
    /**
     * The volume enhancement key "volume_enhance" has three levels, from 0 to 2.
     */
    public static final String PLAYER_VOLUME_ENHANCE_LEVEL = "volume_enhance";
    public static final int PLAYER_VOLUME_ENHANCE_LEVEL_0 = 0;
    public static final int PLAYER_VOLUME_ENHANCE_LEVEL_1 = 1;
    public static final int PLAYER_VOLUME_ENHANCE_LEVEL_2 = 2;
    public static final int PLAY_PRIORITY_FLUENCY_FIRST = 1;
    public static final int PLAY_PRIORITY_REALTIME_FIRST = 0;
    public static final int PREVIEW_COLOR_FORMAT_NV21 = 0;
    public static final int PREVIEW_COLOR_FORMAT_YUV422I_YUYV = 1;
    /**
     * PROTOCOL_TCP is 0 and PROTOCOL_UDP is 1, but the string forms RTP_OVER_TCP and RTP_OVER_UDP
     * are "1" and "0". Converting directly between the int form and the string form therefore
     * yields the opposite protocol.
     */
    public static final int PROTOCOL_TCP = 0;
    public static final int PROTOCOL_UDP = 1;
    public static final int REAR_CAMERA = 0;
    public static final int RECORDER_CB_TYPE_ERROR_LISTENER = 0;
    public static final int RECORDER_CB_TYPE_INFO_LISTENER = 1;
    public static final String RECORDER_PARA_AUDIO_AGC_STATUS = "AudioAGCStatus";
    public static final String RECORDER_PARA_AUDIO_ENCODER = "AudioEncoder";
    public static final String RECORDER_PARA_AUDIO_ENCODING_BIT_RATE = "AudioEncodingBitRate";
    public static final String RECORDER_PARA_AUDIO_MODE = "AudioMode";
    public static final String RECORDER_PARA_AUDIO_NS_POLICY = "AudioNSPolicy";
    public static final String RECORDER_PARA_AUDIO_NS_STATUS = "AudioNSStatus";
    public static final String RECORDER_PARA_AUDIO_PACK_MODE = "RecorderAudioPackMode";
    public static final String RECORDER_PARA_AUDIO_PAYLOAD_TYPE = "AudioPayloadType";
    public static final String RECORDER_PARA_AUDIO_SAMPLE_RATE = "AudioSamplingRate";
    public static final String RECORDER_PARA_AUDIO_SOURCE = "AudioSource";
    public static final String RECORDER_PARA_AUDIO_SSRC = "AudioSsrc";
    public static final String RECORDER_PARA_AVPF_ENABLE_TAG = "AVPF";
    public static final String RECORDER_PARA_ENHANCE_AUDIO_NS_STATUS = "EnhanceAudioNSStatus";
    public static final String RECORDER_PARA_MAX_DURATION = "MaxDuration";
    public static final String RECORDER_PARA_MAX_FILE_SIZE = "MaxFileSize";
    public static final String RECORDER_PARA_MUTE = "Mute";
    public static final String RECORDER_PARA_OUTPUT_FILE = "OutputFile";
    public static final String RECORDER_PARA_OUTPUT_FORMAT = "OutputFormat";
    /**
     * The two RAA call types are int values 0 and 1 placed among the string keys. They are values,
     * not parameter names.
     */
    public static final int RECORDER_PARA_RAA_NETWORK_CALL_TYPE = 0;
    public static final String RECORDER_PARA_RAA_RESOLUTION_MIN = "RAA_resolution_min";
    public static final String RECORDER_PARA_RAA_RESOLUTION_SWITCH = "RAA_resolution_Switch";
    public static final String RECORDER_PARA_RAA_RESOLUTION_TYPE = "RAA_resolution_TriggerType";
    public static final int RECORDER_PARA_RAA_TEMPE_CALL_TYPE = 1;
    public static final String RECORDER_PARA_RAA_VIDEO_ENABLE = "RAA_video_enable";
    public static final String RECORDER_PARA_RAA_VIDEO_RESULT = "RAA_video_result";
    public static final String RECORDER_PARA_RECORD_COLOR_REVERSED = "RecordColorReversed";
    public static final String RECORDER_PARA_RECORD_MODE = "RecordMode";
    public static final String RECORDER_PARA_SSRC_NORMAL = "ssrc_normal";
    public static final String RECORDER_PARA_SSRC_RTX = "ssrc rtx";
    public static final String RECORDER_PARA_TIME_RTX = "time_rtx";
    /**
     * The text of this key is "VideoDefaultSamplingState"; use the constant rather than retyping
     * the key.
     */
    public static final String RECORDER_PARA_VIDEO_DEFAULT_SAMPLE_RATE = "VideoDefaultSamplingState";
    public static final String RECORDER_PARA_VIDEO_ENCODER = "VideoEncoder";
    public static final String RECORDER_PARA_VIDEO_ENCODING_BIT_RATE = "VideoEncodingBitRate";
    public static final String RECORDER_PARA_VIDEO_FRAME_RATE = "VideoFrameRate";
    public static final String RECORDER_PARA_VIDEO_PAYLOAD_TYPE = "VideoPayloadType";
    public static final String RECORDER_PARA_VIDEO_PAY_LOAD_RTX = "videoPayload_rtx";
    public static final String RECORDER_PARA_VIDEO_SIZE_HEIGH = "VideoSizeHeight";
    public static final String RECORDER_PARA_VIDEO_SIZE_WIDTH = "VideoSizeWidth";
    public static final String RECORDER_PARA_VIDEO_SSRC = "VideoSsrc";
    public static final String RECORDER_PARA_WATER_MARK = "WaterMark";
    /**
     * This deprecated mode has the value 2, the same as RECORD_MODE_BODYCAMERA.
     */
    @Deprecated
    public static final int RECORD_MODE_AMBA = 2;
    /**
     * Record modes: stream 0, file 1, body camera 2.
     */
    public static final int RECORD_MODE_BODYCAMERA = 2;
    public static final int RECORD_MODE_FILE = 1;
    public static final int RECORD_MODE_STREAM = 0;
    /**
     * The fixed RTP header is 12 bytes long. The payload starts at this offset only when the
     * packet carries no CSRC entries and no header extension.
     */
    public static final int RTP_HEAD_LEN = 12;
    public static final String RTP_OVER_TCP = "1";
    public static final String RTP_OVER_UDP = "0";
    /**
     * Both suites use AES counter mode with a 128-bit key and HMAC-SHA1; they differ in
     * authentication tag length, which is 32 or 80 bits.
     */
    public static final String SRTP_AES_CM_128_HMAC_SHA1_32 = "AES_CM_128_HMAC_SHA1_32";
    public static final String SRTP_AES_CM_128_HMAC_SHA1_80 = "AES_CM_128_HMAC_SHA1_80";
    public static final String SRTP_AUDIO_KEY = "Srtp_Key_Type_Audio";
    public static final String SRTP_INFO_KEY_CIPHER_KEY = "CipherKey";
    public static final String SRTP_INFO_KEY_CRYPTO_SUITE = "CryptoSuite";
    public static final String SRTP_INFO_KEY_CRYPTO_SWITCH = "CryptoSwitch";
    public static final String SRTP_INFO_KEY_RECEIVER_POLICY = "ReceiverPolicy";
    public static final String SRTP_INFO_KEY_SENDER_POLICY = "SenderPolicy";
    public static final String SRTP_INFO_KEY_SRTP_MKI = "SRTPMKI";
    public static final String SRTP_LOCAL_KEY = "Srtp_Key_Type_Local";
    public static final String SRTP_SUITE_KEY = "Srtp_Key_Type_Suite";
    /**
     * Surface statuses follow the order of the surface's life: created 0, changed 1, destroyed 2.
     */
    public static final int SURFACE_STATUS_CHANGED = 1;
    public static final int SURFACE_STATUS_CREATED = 0;
    public static final int SURFACE_STATUS_DESTROYED = 2;
    /**
     * Video only is 0, audio only is 1, and both together is 2.
     */
    public static final int TYPE_ONLY_AUDIO = 1;
    public static final int TYPE_ONLY_VIDEO = 0;
    public static final int TYPE_VIDEO_AND_AUDIO = 2;
    public static final int USB_CAMERA = 2;
    /**
     * 102 and 104 fall in the dynamic RTP payload type range, 96 to 127. Both ends must agree on
     * these numbers because the numbers are not bound to a codec by default.
     */
    public static final int VIDEO_PAYLOAD_TYPE_VALUE_H264 = 102;
    public static final int VIDEO_PAYLOAD_TYPE_VALUE_H265 = 104;
    /**
     * Home-key directions are indices 0 to 3: RIGHT 0, DOWN 1, LEFT 2, UP 3. They do not map to
     * the support bits below by shifting, because DOWN is index 1 but bit 8.
     */
    public static final int VIDEO_RECORD_DIRECTION_HOMEKEY_DOWN = 1;
    public static final int VIDEO_RECORD_DIRECTION_HOMEKEY_LEFT = 2;
    public static final int VIDEO_RECORD_DIRECTION_HOMEKEY_RIGHT = 0;
    public static final int VIDEO_RECORD_DIRECTION_HOMEKEY_UP = 3;
    /**
     * Each support direction is a single bit, so values combine with |; for example, RIGHT | LEFT
     * is 1 | 4 = 5.
     */
    public static final int VIDEO_RECORD_OUTPUT_SUPPORT_DIRECTION_DOWN = 8;
    public static final int VIDEO_RECORD_OUTPUT_SUPPORT_DIRECTION_LEFT = 4;
    public static final int VIDEO_RECORD_OUTPUT_SUPPORT_DIRECTION_RIGHT = 1;
    public static final int VIDEO_RECORD_OUTPUT_SUPPORT_DIRECTION_UP = 2;
    public static final String WHITE_BALANCE_AUTO = "auto";
    public static final String WHITE_BALANCE_CLOUDY_DAYLIGHT = "cloudy-daylight";
    public static final String WHITE_BALANCE_DAYLIGHT = "daylight";
    public static final String WHITE_BALANCE_FLUORESCENT = "fluorescent";
    public static final String WHITE_BALANCE_INCANDESCENT = "incandescent";
    public static final String WHITE_BALANCE_SHADE = "shade";
    public static final String WHITE_BALANCE_TWILIGHT = "twilight";
    public static final String WHITE_BALANCE_WARM_FLUORESCENT = "warm-fluorescent";
    public static final int WIFI_CAMERA = 4;
    /**
     * Arrays are not inlined into callers the way the scalar constants are. This one holds its own
     * literal copies of the three extension names, in the order usb, fe, wifi.
     */
    public static final String[] ALL_EXT_CAMERA = {"usb-camera", "fe-camera", "wifi-camera"};
    /**
     * Resolution names run from largest to smallest, in the same order as the descending
     * ADAPTIVE_MAX_SIZE values, and "640*480" is not included.
     */
    public static final String[] ALL_PIXS = {"1080P", "720P", "D1", "CIF", "QCIF"};

}

/*
 * Holds only compile-time constants: string keys and values for the player, recorder, engine and
 * camera extension parameters, and numeric codes for modes, states, results and codecs. Many
 * groups are plain enumerations, but the link-check, engine-release-persist and
 * record-output-direction groups are bit flags combined with OR; MEDIA_LINK_CHECK_TYPE_ALL is
 * 0x02|0x04|0x08 = 0x0E, which leaves out the 0x01 force bit. Some names share a value, such as
 * MEDIA_WORKMODE_BTRUNC and MEDIA_WORKMODE_MULTICAST (both 2), so a receiver cannot tell them
 * apart. Static final primitives and strings are inlined into callers at compile time, so a
 * changed value needs callers rebuilt.
 */
package lte.trunk.ecomm.media.api;

/***************************************************************
 * 媒体常量类. <br>
 * 
 * 
 ***************************************************************/  
public class MediaConstants
{

    /** 服务就绪广播 */
    public static final String ACTION_MEDIA_SERVICE_READY = "lte.trunk.tapp.action.MEDIA_SERVICE_READY";
    

    /**  - 音频模式:正常 */
    public static final int MODE_NORMAL = 0;
    
    /**  - 音频模式:通话 */
    public static final int MODE_IN_COMMUNICATION = 3;
    
    
    
    /** - 媒体引擎类型:视频 */
    public static final int MEDIA_ENGINE_TYPE_VIDEO_CALL = 0;

    /** - 媒体引擎类型:POC */
    public static final int MEDIA_ENGINE_TYPE_POC = 1;

    /** - 媒体引擎类型:半双工 */
    public static final int MEDIA_ENGINE_TYPE_HALF_DUPLEX = 2;

    /** - 媒体引擎类型:VOIP */
    public static final int MEDIA_ENGINE_TYPE_VOIP = 3;

    /** - 媒体引擎类型:视频推送到组 */
    public static final int MEDIA_ENGINE_TYPE_VIDEO_PUSH_TO_GROUP = 4;

    /** - 媒体引擎类型:VOIP视频 */
    public static final int MEDIA_ENGINE_TYPE_VOIP_VIDEO = 5;

    /** - 媒体引擎类型:POC视频 */
    public static final int MEDIA_ENGINE_TYPE_POC_VIDEO = 6;
    
    /** - 媒体引擎类型:环境监听 */
    public static final int MEDIA_ENGINE_TYPE_AMBIENT_CALL = 7;

    
    
    /** - 链路状态:超时 */
    public static final int LINK_STATE_TIMEOUT = 0;
    
    /** - 链路状态:暂停   */
    public static final int LINK_STATE_PAUSE = 210;
    
    /** - 链路状态:恢复   */
    public static final int LINK_STATE_RESUME = 211;
    

    
    /** - 多播类型:信令 */
    public static final int MULTICAST_TYPE_SIGNALING = 0;
    
    /** - 多播类型:业务 */
    public static final int MULTICAST_TYPE_TRAFFIC = 1;
    
    
    
    /** - 链路类型:视频 */
    public static final int LINK_TYPE_VIDEO = 0;
    
    /** - 链路类型:语音 */
    public static final int LINK_TYPE_AUDIO = 1;
    
  
    
    

    /** 工作模式：默认 */
    public static final int MEDIA_WORKMODE_NONE = 0;
    
    /** 工作模式：1-N、1-1链路 */
    public static final int MEDIA_WORKMODE_NORMAL = 0;
   
    /** 工作模式：SFN */
    @Deprecated
    public static final int MEDIA_WORKMODE_SFN = 1;
    
    /** 工作模式：预建立 */
    public static final int MEDIA_WORKMODE_PRESTABLISHED = 1;
    
    /** 工作模式：BTRUNC */
    public static final int MEDIA_WORKMODE_BTRUNC = 2;
    
    /** 工作模式：3GPPCS */
    public static final int MEDIA_WORKMODE_3GPP = 3;
    
		   
	/** 工作模式：组播，播放器：有多路链路，即多呼, 录音器：单会话组播 */
	public static final int MEDIA_WORKMODE_MULTICAST = 2;
	

	/** 播放器扩展参数:音量增强级别 */
	public static final String PLAYER_VOLUME_ENHANCE_LEVEL = "volume_enhance";
	
	/** - 音量增强级别 - 不增强 */
	public static final int PLAYER_VOLUME_ENHANCE_LEVEL_0 = 0;

	/** - 音量增强级别 - 中等 */
	public static final int PLAYER_VOLUME_ENHANCE_LEVEL_1 = 1;

	/** - 音量增强级别 - 最高 */
	public static final int PLAYER_VOLUME_ENHANCE_LEVEL_2 = 2;
	

 
    /**
     * 打开摄像头结果;成功
     */
    public static final int CAMERA_OPEN_SUCCESS = 0;
    
    /**
     * 打开摄像头结果;失败;未知原因
     */
    public static final int CAMERA_OPEN_FAIL_UNKNOWNN_REASON = -1;
    
    /**
     * 打开摄像头结果;失败;MDM禁止使用摄像头
     */
    public static final int CAMERA_OPEN_FAIL_MDM_FORBIDDEN = -2;
    
    /**
     * 打开摄像头结果;失败;MediaServer已挂掉
     */
    public static final int CAMERA_OPEN_FAIL_SERVICE_DIED = -3;
    
    /**
     * 打开摄像头结果;失败;当前摄像头类型不支持
     */
    public static final int CAMERA_OPEN_FAIL_NOT_SUPPORTED_TYPE = -4;
    
    /**
     * 打开摄像头结果;失败;同类型摄像头已打开
     */
    public static final int CAMERA_OPEN_FAIL_SAME_TYPE_ALREADY_OPENED = -5;
    
    /**
     * 打开摄像头结果;失败;其他类型摄像头已打开
     */
    public static final int CAMERA_OPEN_FAIL_OTHER_TYPE_ALREADY_OPENED = -6;
    
    /**
     * MDM禁止使用摄像头时的提示信息
     */
    public static final String CAMERA_OPEN_FAIL_FORBIDDEN_BY_MDM = "Forbidden by MDM manager";
    
    
    
    
    /** 录音模式 :流模式录音  */
    public static final int RECORD_MODE_STREAM = 0;
    
    /**  录音模式: 文件模式录音 */
    public static final int RECORD_MODE_FILE = 1;
    
    /**  录音模式: AMBA设备类型录音 */
    @Deprecated
    public static final int RECORD_MODE_AMBA = 2;
    
    /**  录音模式: 音视频设备录音 */
    public static final int RECORD_MODE_BODYCAMERA = 2;
    

    
    /** 
     * 录音模式：文件模式的最大比特率
     */
    public static final int FILE_RECORD_MAX_BITRATE_ON_SD_CARD_COMMON_UE = 4000000;

    /**
     * 录音模式：TD终端上文件模式的最大比特率
     */
    public static final int FILE_RECORD_MAX_BITRATE_ON_SD_CARD_TD = 5000000;
    
    
    

    /** 播放器扩展类型:rtx包的ssrc字符串 */
    public static final String PLAYER_PARA_VIDEO_RTX_SSRC = "ssrc rtx";

    /** 播放器扩展类型:rtx包的过期时间 */
    public static final String PLAYER_PARA_RTX_BUFFER_TIME = "time_rtx";

    /** 播放器扩展类型:rtx包的Payload type */
    public static final String PLAYER_PARA_VIDEO_RTX_PT = "videoPayload_rtx";

    /** 播放器扩展类型:媒体包的ssrc字符串 */
    public static final String PLAYER_PARA_VIDEO_NORMAL_SSRC = "ssrc_normal";

    /** 播放器:Fir控制参数 */
    public static final String PLAYER_PARA_FIR_STATUS = "FIR_STATUS";

    /** 录音扩展类型:采样率标志位*/
    public static final String RECORDER_PARA_VIDEO_DEFAULT_SAMPLE_RATE = "VideoDefaultSamplingState";
    
	/** 视频采样率参数 */
	public static final String PLAYER_PARA_VIDEO_SAMPLING_RATE = "VideoSamplingRate";
    
	/** 音频采样率参数 */
    public static final String RECORDER_PARA_AUDIO_SAMPLE_RATE = "AudioSamplingRate";

    /** 录音扩展类型:媒体流的ssrc */
    public static final String RECORDER_PARA_SSRC_NORMAL = "ssrc_normal";

    /** 录音扩展类型:RTX流的ssrc */
    public static final String RECORDER_PARA_SSRC_RTX = "ssrc rtx";

    /** 录音扩展类型:RTX包的过期时间 */
    public static final String RECORDER_PARA_TIME_RTX = "time_rtx";

    /** 录音扩展类型:RTX包的Payload type */
    public static final String RECORDER_PARA_VIDEO_PAY_LOAD_RTX = "videoPayload_rtx";

    /** 音视频引擎扩展类型:NAT心跳标志 */
    public static final String ENGINE_PARA_NAT_HEART_BEAT_FLAG = "NatHeartBeatFlag";
    
    /**
     * The key is the exact string "AudioSsrc", identical to RECORDER_PARA_AUDIO_SSRC. If engine
     * and recorder parameters share one string-keyed map, both names land in a single entry, and a
     * read through either name returns whichever value was put last. It is a different key from
     * "ssrc_normal", which PLAYER_PARA_VIDEO_NORMAL_SSRC and RECORDER_PARA_SSRC_NORMAL use, so a
     * value stored under one is not found under the other. An SSRC is the RTP synchronization
     * source identifier, which keeps the streams of one session apart. The audio and video keys
     * are separate, so each stream can carry its own.
     */
    public static final String ENGINE_PARA_AUDIO_SSRC = "AudioSsrc";
    
    /**
     * Same string as RECORDER_PARA_VIDEO_SSRC, so the engine and recorder video SSRC keys also
     * collide in a shared map. String keys match only when spelled exactly, so case and separators
     * matter. "VideoSsrc", "ssrc_normal" with an underscore and "ssrc rtx" with a space are three
     * distinct keys, and a lookup spelled slightly differently misses. The retransmission stream
     * has its own key, "ssrc rtx", which PLAYER_PARA_VIDEO_RTX_SSRC and RECORDER_PARA_SSRC_RTX
     * share.
     */
    public static final String ENGINE_PARA_VIDEO_SSRC = "VideoSsrc";

    /** 音视频引擎扩展类型:NAT首包发送标志 */
    public static final String ENGINE_PARA_NAT_FIRST_PACKET_SEND_FLAG = "NatFirstPacketSendFlag";
    
    /** 音视频引擎扩展类型:加密总开关 */    
    public static final String ENGINE_PARA_CRYPTO_SWITCH = "crypto_switch";
    
    /** 录音模式参数 */
    public static final String RECORDER_PARA_RECORD_MODE = "RecordMode";

    /** 音视频引擎扩展类型:加密密钥信息交互标志位 */
    public static final String CRYPTO_INFO_KEY_MSG = "Crypto_Info_Key_Req_Mag";
    
    /** 音视频引擎扩展类型:加密结果 */
    public static final String CRYPTO_INFO_KEY_RESULT = "Crypto_Info_Key_Result";
    
    /** 音视频引擎扩展类型:加密error */
    public static final String CRYPTO_INFO_ERR_KEY = "Crypto_Info_Err_Key";
    
    /** 音视频引擎扩展类型:加密密钥  */
    public static final String CRYPTO_INFO_TUN = "Crypto_Info_tun";
    
    /** 录音器扩展参数,加密会话类型 */    
    public static final String CRYPTO_SESSION_TYPE = "Crypto_Session_Type";
    
    /** 录音器扩展参数,获取加密开关
     * - 返回值 0:不加密  1:加密
     */
    public static final String CRYPTO_SWITCH = "Crypto_Switch";       
    
    /** 录音器扩展参数,获取当前加密工作模式
     * - 返回值 int，0：清流； 1：硬加密 ；2：软加密
     */
    public static final String CRYPTO_WORK_MODE = "Crypto_Work_Mode"; 

    
    
    
    /**
     * 加密方式为清流
     */
    public static final int ENCRYPTION_WORK_MODE_CLEAR = 0;
    
    /**
     * 加密方式为硬加密
     */
    public static final int ENCRYPTION_WORK_MODE_HARD = 1;
    
    /**
     * 加密方式为软加密
     */
    public static final int ENCRYPTION_WORK_MODE_SOFT = 2;
    

    
    /** 是否静音 - String类型 true、false */
    public static final String RECORDER_PARA_MUTE = "Mute";
    
    /** 图像左右翻转   String类型 true、false */
    public static final String RECORDER_PARA_RECORD_COLOR_REVERSED = "RecordColorReversed";
    
    /** 设置水印 */
    public static final String RECORDER_PARA_WATER_MARK = "WaterMark";
    
    
    /** 音频:manager.setmode的mode  - String类型(0:正常模式，3：通话模式) */
    public static final String RECORDER_PARA_AUDIO_MODE = "AudioMode";
	
	/** 音频:音频编码类型 */
    public static final String RECORDER_PARA_AUDIO_ENCODER = "AudioEncoder";
    
    /** 音频编码码率  - 编码码率 */
    public static final String RECORDER_PARA_AUDIO_ENCODING_BIT_RATE = "AudioEncodingBitRate";
    
    /** 音频:音频源  - AudioSource.MIC，AudioSource.VOICE_CALL等 */
    public static final String RECORDER_PARA_AUDIO_SOURCE = "AudioSource";
    
    /** 音频:降噪状态  - true，false */
    public static final String RECORDER_PARA_AUDIO_NS_STATUS = "AudioNSStatus";
    
    /** 音频:降噪策略 */
    public static final String RECORDER_PARA_AUDIO_NS_POLICY = "AudioNSPolicy";
    
    /** 音频:AGC状态  - true，false */
    public static final String RECORDER_PARA_AUDIO_AGC_STATUS = "AudioAGCStatus";
    
    
    
    
    /** 媒体库字符串常量  - H264的MIME类型 */
    public static final String MEDIA_MIMETYPE_VIDEO_AVC = "video/avc";
    
    /** 媒体库字符串常量  - H265的MIME类型 */
    public static final String MEDIA_MIMETYPE_VIDEO_HEVC = "video/hevc";
    
    
    
    /** 音频编码类型常量  - AUDIO_ENCODER_AMR_NB = 1 */
    public static final int AUDIO_ENCODER_AMR_NB = 1;
    
    /** 音频编码类型常量  - AUDIO_ENCODER_AMR_WB = 2 */
    public static final int AUDIO_ENCODER_AMR_WB = 2;
    
    /** 音频编码类型常量  - AUDIO_ENCODER_AAC = 3 */
    public static final int AUDIO_ENCODER_AAC = 3;
    
    /** 音频编码类型常量  - AUDIO_ENCODER_G711_ALAW = 11 */
    public static final int AUDIO_ENCODER_G711_ALAW = 11;
    
    /** 音频编码类型常量  - AUDIO_ENCODER_G711_ULAW = 12 */
    public static final int AUDIO_ENCODER_G711_ULAW = 12;
    

    /** 音频MIME类型常量  - MIMETYPE_AUDIO_AMR_NB = "audio/3gpp" */
    public static final String MIMETYPE_AUDIO_AMR_NB = "audio/3gpp";
    
    /** 音频MIME类型常量  - MIMETYPE_AUDIO_AMR_WB = "audio/amr-wb" */
    public static final String MIMETYPE_AUDIO_AMR_WB = "audio/amr-wb";
    


    /** 组播音频链路状态:良好 */
    public static final int AUDIO_MULTICAST_LINK_GOOD = 0;
    
    /** 组播音频链路状态:异常 */
    public static final int AUDIO_MULTICAST_LINK_BAD = 1;
    
    


	/** 播放器扩展参数,设置业务类型
	* - Integer类型，0:实时业务第一 1:流畅度业务第一 */
    public static final String PLAYER_PARA_BUSINESS_TYPE = "Priority";
    
    
    /** 播放器扩展参数,获取音频参数，设置音频采样率
     * - Integer类型，16000、32000等 */    
    public static final String PLAYER_PARA_AUDIO_SAMPLING_RATE = "AudioSamplingRate";

    
    
    /** 播放器扩展参数,音频处理参数 */
    public static final String PLAYER_PARA_AUDIO_PROCESSING = "AudioProcessing";    
    
    
    /** 播放器扩展参数,音频解码类型 */
    public static final String PLAYER_PARA_AUDIO_DECODER_TYPE = "AudioDecoderType";    
    
    
    /** 播放器扩展参数,媒体流类型 */
    public static final String PLAYER_PARA_AUDIO_STREAM_TYPE = "StreamType";    
    
    /** 播放器扩展参数,音频打包模式，参见AMR_PACK_MODE_* */
    public static final String PLAYER_PARA_AUDIO_PACK_MODE = "AudioPackMode"; 

    
    /** 播放器扩展参数,视频解码类型 */
    public static final String PLAYER_PARA_VIDEO_DECODER_TYPE = "VideoDecoderType";    
    
   
    /** 播放器扩展参数,获取播放器是否启用AVPF，设置播放器是否启用AVPF
     * - Boolean类型 */
    public static final String PLAYER_PARA_AVPF_SWITCH = "AVPF";
    
    
    /** 播放器扩展参数,获取解码音频参数，设置解码音频参数
     * - 需要解码的PT */
    public static final String PLAYER_PARA_AUDIO_PT = "AudioPayloadType";
       
    /** 播放器扩展参数,获取解码视频参数，设置解码视频参数
     * - 需要解码的媒体流的PT */
    public static final String PLAYER_PARA_VIDEO_PT = "VideoPayloadType";
    
    /** 播放器扩展参数,获取AGC参数，设置AGC参数
     * - true/false */
    public static final String PLAYER_PARA_AUDIO_AGC_SWITCH = "AgcEnabled";
    
        
    /** 播放器扩展参数,获取静音或取消静音
     * - true/false */
    public static final String PLAYER_PARA_AUDIO_MUTE = "AudioMute";
    
    

    /** 播放器扩展类型:音频强制播放开关 */
    public static final String PLAYER_PARA_AUDIO_FORCE_PLAY_SWITCH = "AudioForcePlay";    
    
    
    /** 录音器扩展参数 - 视频宽度 */
    public static final String RECORDER_PARA_VIDEO_SIZE_WIDTH = "VideoSizeWidth";
    
    /** 录音器扩展参数 - 视频高度 */
    public static final String RECORDER_PARA_VIDEO_SIZE_HEIGH = "VideoSizeHeight";
    
    /** 录音器扩展参数 - 视频帧率 */
    public static final String RECORDER_PARA_VIDEO_FRAME_RATE = "VideoFrameRate";
    
    /** 录音器扩展参数 - 视频编码类型 */
    public static final String RECORDER_PARA_VIDEO_ENCODER = "VideoEncoder";
    
    /** 录音器扩展参数 - 视频Payload type */
    public static final String RECORDER_PARA_VIDEO_PAYLOAD_TYPE = "VideoPayloadType";
    
    /** 录音器扩展参数 - 视频ssrc */
    public static final String RECORDER_PARA_VIDEO_SSRC = "VideoSsrc";
    
    /** 录音器扩展参数 - 视频编码码率 */
    public static final String RECORDER_PARA_VIDEO_ENCODING_BIT_RATE = "VideoEncodingBitRate";
    
    /** 录音器扩展参数 - 音频Payload type */
    public static final String RECORDER_PARA_AUDIO_PAYLOAD_TYPE = "AudioPayloadType";
    
    /** 录音器扩展参数 - 音频ssrc */
    public static final String RECORDER_PARA_AUDIO_SSRC = "AudioSsrc";
    
    /** 录音器扩展参数 - AVPF开关 */
    public static final String RECORDER_PARA_AVPF_ENABLE_TAG = "AVPF";
    

    /** 录音器扩展参数,音频打包模式，参见AMR_PACK_MODE_* */
    public static final String RECORDER_PARA_AUDIO_PACK_MODE = "RecorderAudioPackMode";
    
  
    

    
    
    /** 媒体回调:通知GUI视频数据统计值 * String 类型，可以变换成json格式 */
    public static final int MEDIA_CB_TYPE_VIDEO_STATISTICS = 0;
    
    /** 媒体回调:通知GUI音频数据统计值 * String 类型，可以变换成json格式 */
    public static final int MEDIA_CB_TYPE_AUDIO_STATISTICS = 1;
    
    /** 媒体回调:通知GUI音频统计值 多播专用 */
    public static final int MEDIA_CB_TYPE_AUDIO_STATISTICS_MULTICAST = 2;
    
    
    /** 录音器回调类型:错误监听 */
    public static final int RECORDER_CB_TYPE_ERROR_LISTENER = 0;
    
    /** 录音器回调类型:信息监听 */
    public static final int RECORDER_CB_TYPE_INFO_LISTENER = 1;
    
    
    /** 录音器扩展消息:设置最大录音时长
    * 返回：Integer 毫秒*/
    public static final String RECORDER_PARA_MAX_DURATION = "MaxDuration";
    
    /** 录音器扩展消息:设置最大录音文件大小
     * 返回：Long 字节数*/
    public static final String RECORDER_PARA_MAX_FILE_SIZE = "MaxFileSize";
    
	/** 录音器扩展消息:设置录音输出文件
     * 返回：String 路径和文件名*/
    public static final String RECORDER_PARA_OUTPUT_FILE = "OutputFile";

    /** 录音器扩展消息:设置录音封装格式 int类型和MediaRecorder.OutputFormat.MPEG_4 等保持一致 */
    public static final String RECORDER_PARA_OUTPUT_FORMAT = "OutputFormat";

    
	/** 相机扩展:设置相机闪光灯模式,关闭 */
    public static final String FLASH_MODE_OFF = "off";
    
    /** 相机扩展:设置相机闪光灯模式,自动 */
    public static final String FLASH_MODE_AUTO = "auto";
    
    /** 相机扩展:设置相机闪光灯模式,打开 */
    public static final String FLASH_MODE_ON = "on";
    
    /** 相机扩展:设置相机闪光灯模式,红眼 */
    public static final String FLASH_MODE_RED_EYE = "red-eye";
    
    /** 相机扩展:设置相机闪光灯模式,手电筒 */
    public static final String FLASH_MODE_TORCH = "torch";
    
	/** 相机扩展:设置相机白平衡模式,自动 */
    public static final String WHITE_BALANCE_AUTO = "auto";
    
    /** 相机扩展:设置相机白平衡模式,白炽灯 */
    public static final String WHITE_BALANCE_INCANDESCENT = "incandescent";
    
    /** 相机扩展:设置相机白平衡模式,荧光灯 */
    public static final String WHITE_BALANCE_FLUORESCENT = "fluorescent";
    
    /** 相机扩展:设置相机白平衡模式,暖荧光灯 */
    public static final String WHITE_BALANCE_WARM_FLUORESCENT = "warm-fluorescent";
    
    /** 相机扩展:设置相机白平衡模式,日光 */
    public static final String WHITE_BALANCE_DAYLIGHT = "daylight";
    
    /** 相机扩展:设置相机白平衡模式,阴天 */
    public static final String WHITE_BALANCE_CLOUDY_DAYLIGHT = "cloudy-daylight";
    
    /** 相机扩展:设置相机白平衡模式,弱光 */
    public static final String WHITE_BALANCE_TWILIGHT = "twilight";
    
    /** 相机扩展:设置相机白平衡模式,阴影 */
    public static final String WHITE_BALANCE_SHADE = "shade";
    
	/** 相机扩展:摄像头水平翻转显示 */
    public static final String CAMERA_PARA_HORIZONTAL_DISPLAY = "Horizontal_display";
	
	/** 相机扩展:获取终端朝向 */
    public static final String CAMERA_PARA_TERMINAL_DIRECTION = "Terminal_Direction";
		
	
	
	
	/** 摄像头方向 - 手机后置摄像头*/
    public static final int REAR_CAMERA   = 0;
    
    /** 摄像头方向 - 手机前置摄像头*/
    public static final int FRONT_CAMERA  = 1;
    
    /** uvc摄像头*/
    public static final int USB_CAMERA    = 2;
    
    /** fe摄像头*/
    public static final int NET_CAMERA    = 3;
    
    /** wifi摄像头*/
    public static final int WIFI_CAMERA   = 4;
    
    /** 音视频设备摄像头*/
    public static final int BODYCAMERA_RECORDER_CAMERA = 5;
    
    /** TAPP扩展摄像头字符串 - uvc摄像头*/
    public static final String EXT_USB_CAMERA  = "usb-camera";
    
    /** TAPP扩展摄像头字符串 - fe摄像头*/
    public static final String EXT_FE_CAMERA   = "fe-camera";
    
    /** TAPP扩展摄像头字符串 - WiFi摄像头*/
    public static final String EXT_WIFI_CAMERA   = "wifi-camera";
	
    /** 1080P*/
    public static final String PIX_1080P = "1080P";
    
    /** 1080P对应分辨率的最大 宽X高 1920X1080 */
    public static final int PIX_1080P_ADAPTIVE_MAX_SIZE = 2073600;
							
    
    /** 720P*/
    public static final String PIX_720P  = "720P";
    
    /** 720P对应分辨率的最大 宽X高 1280×720 */
    public static final int PIX_720P_ADAPTIVE_MAX_SIZE = 921600;
    
    /** D1*/
    public static final String PIX_D1    = "D1";
    
    /** D1 对应分辨率的最大 宽X高 720X576 */
    public static final int PIX_D1_ADAPTIVE_MAX_SIZE = 414720;
    
    /** CIF*/
    public static final String PIX_CIF   = "CIF";
    
    /** CIF对应分辨率的最大 宽X高 352X288 */
    public static final int PIX_CIF_ADAPTIVE_MAX_SIZE = 101376;
    
    /** QCIF*/
    public static final String PIX_QCIF   = "QCIF";
    
    /** QCIF对应分辨率的最大 宽X高 176X144 */
    public static final int PIX_QCIF_ADAPTIVE_MAX_SIZE = 25344;
	
	/** 4:3分辨率640*480*/
	public static final String PIX_EXT_640 = "640*480";
	

    
    /** 所有的扩展摄像头类型 */
    public static final String[] ALL_EXT_CAMERA = {
        MediaConstants.EXT_USB_CAMERA,
        MediaConstants.EXT_FE_CAMERA,
        MediaConstants.EXT_WIFI_CAMERA
    };
    
    /** 所有的分辨率的类型 - 用于确定指定的是否是分辨率 */
    public static final String[] ALL_PIXS = {
        MediaConstants.PIX_1080P,
        MediaConstants.PIX_720P,
        MediaConstants.PIX_D1,
        MediaConstants.PIX_CIF,
        MediaConstants.PIX_QCIF
    };
    
    /** 
     * 视频录制：摄像头数据类型：
     * NV21*/
    public static final int PREVIEW_COLOR_FORMAT_NV21       = 0;
    
    /** 视频录制：摄像头数据类型：
     *  YUV422I_YUYV */
    public static final int PREVIEW_COLOR_FORMAT_YUV422I_YUYV       = 1;
    
	
	
	
	/** 图片旋转:不变换  */
	public static final int PIC_ROTATE_NOTHING     		 = 0;
	
	/** 图片旋转:顺时针90度*/
    public static final int PIC_ROTATE_NV21_CLOCKWISE_90  = 1;
    
    /** 图片旋转:顺时针180度*/
    public static final int PIC_ROTATE_NV21_CLOCKWISE_180 = 2;
    
    /** 图片旋转:顺时针270度*/
    public static final int PIC_ROTATE_NV21_CLOCKWISE_270 = 3;
    
    /** 图片旋转:镜像*/
    public static final int PIC_ROTATE_NV21_MIRROR        = 4;
    
    
    
    
    /**
     * 视频录制方向（按Home键位置）
     */
    public static final int VIDEO_RECORD_DIRECTION_HOMEKEY_RIGHT = 0;
    /**
     * The HOMEKEY values are consecutive indexes from 0 to 3, each naming a single Home-key
     * position, so they cannot be OR-ed: HOMEKEY_DOWN | HOMEKEY_LEFT = 1 | 2 = 3, which reads as
     * HOMEKEY_UP. Their order, RIGHT, DOWN, LEFT, UP, differs from the bit order of
     * VIDEO_RECORD_OUTPUT_SUPPORT_DIRECTION_*, which is RIGHT, UP, LEFT, DOWN. Turning an index
     * into a flag with 1 << index therefore goes wrong here: 1 << 1 = 0x02, the UP flag, while
     * DOWN's flag is 0x08.
     */
    public static final int VIDEO_RECORD_DIRECTION_HOMEKEY_DOWN = 1;
    /**
     * LEFT = 2 lies two steps from RIGHT, as UP lies two from DOWN, so in this sequence (d + 2) %
     * 4 gives the name opposite d: (2 + 2) % 4 = 0, RIGHT. The shift 1 << 2 = 0x04 does equal
     * VIDEO_RECORD_OUTPUT_SUPPORT_DIRECTION_LEFT, just as 1 << 0 = 0x01 equals the RIGHT flag.
     * Such a shift therefore maps only the left and right indexes to their flags and swaps the
     * down and up ones.
     */
    public static final int VIDEO_RECORD_DIRECTION_HOMEKEY_LEFT = 2;
    /**
     * UP = 3 is the last index, so a valid value lies in 0..3 and anything else names no position.
     * Stepping forward with (d + 1) % 4 visits RIGHT, DOWN, LEFT, UP and then wraps from 3 back to
     * 0. Stepping back needs (d + 3) % 4 rather than (d - 1) % 4, because Java's % keeps the sign
     * of the left operand and (0 - 1) % 4 is -1.
     */
    public static final int VIDEO_RECORD_DIRECTION_HOMEKEY_UP   = 3;
    
    /**
     * 视频逻辑方向，录制
     * 角度范围
     */
    public static final int DIRECTION_OR_ROTATION_0 = 0;
    /**
     * Unlike the PIC_ROTATE_NV21_* codes, which count quarter turns as 1, 2 and 3, this group
     * stores the angle itself in degrees: 90 here against 1 for PIC_ROTATE_NV21_CLOCKWISE_90. A
     * value from one group read as the other is wrong: 90 matches none of the picture codes 0 to
     * 4, and 1 matches none of these four angles. The name covers both a direction and a rotation,
     * so the same four values serve either meaning.
     */
    public static final int DIRECTION_OR_ROTATION_90 = 90;
    /**
     * Dividing by 90 converts an angle to a quarter-turn count: 180 / 90 = 2, the value of
     * PIC_ROTATE_NV21_CLOCKWISE_180. Likewise 90 gives 1, 270 gives 3, and 0 gives
     * PIC_ROTATE_NOTHING. The reverse fails for PIC_ROTATE_NV21_MIRROR (4), which has no angle
     * here, since 4 * 90 = 360 is not one of these values.
     */
    public static final int DIRECTION_OR_ROTATION_180 = 180;
    /**
     * 270 is the largest, and adding angles can leave the set, so results need reducing mod 360:
     * 270 + 180 = 450 and 450 % 360 = 90. A difference such as 0 - 90 = -90 stays negative under
     * Java's %, since -90 % 360 is -90. Add 360 before taking the remainder to land on 270.
     */
    public static final int DIRECTION_OR_ROTATION_270 = 270;
    

	/**
     * RTP承载方式:UDP
     */
    public static final String RTP_OVER_UDP = "0";
	
	/**
     * RTP承载方式:TCP
     */
    public static final String RTP_OVER_TCP = "1";
	
	/** 传输协议:TCP */
	public static final int PROTOCOL_TCP = 0;
	
	/** 传输协议:UDP */
	public static final int PROTOCOL_UDP = 1;
	

    /**
     * 录制输出支持的方向，按位组合
     */
    public static final int VIDEO_RECORD_OUTPUT_SUPPORT_DIRECTION_RIGHT = 0x01;
    /**
     * Each direction flag is a different power of two, so a mask built with | can hold any mix of
     * them, and the sum equals the OR: RIGHT | UP = 0x01 | 0x02 = 0x03. Support for one direction
     * is tested with (mask & flag) != 0; for example 0x03 & 0x02 = 0x02 shows UP is present. The
     * bits are not ordered like the HOMEKEY indexes, so UP's flag is 0x02 although HOMEKEY_UP is
     * 3.
     */
    public static final int VIDEO_RECORD_OUTPUT_SUPPORT_DIRECTION_UP    = 0x02;
    /**
     * Flags for opposite sides pair up as RIGHT | LEFT = 0x05 and UP | DOWN = 0x0A, so (mask &
     * 0x05) != 0 asks whether either horizontal side is set. A flag is removed with mask & ~flag:
     * 0x07 & ~0x04 = 0x03 keeps RIGHT and UP. Adding a flag with + instead of | breaks when the
     * bit is already set, since 0x04 + 0x04 = 0x08, which is the DOWN flag.
     */
    public static final int VIDEO_RECORD_OUTPUT_SUPPORT_DIRECTION_LEFT  = 0x04;
    /**
     * DOWN holds the highest bit, so all four flags together give 0x0F. A mask with any bit above
     * 0x0F set carries bits that none of these flags name. A mask of 0 has none of the four bits
     * set.
     */
    public static final int VIDEO_RECORD_OUTPUT_SUPPORT_DIRECTION_DOWN  = 0x08;
    
	

    /** AMBA适配 */   
    /** 设备类型：未知设备*/
    @Deprecated
    public static final int AMBA_DEVICE_TYPE_UNKNOWN    = -1;
    
    /** 设备类型：明度设备*/
    @Deprecated
    public static final int AMBA_DEVICE_TYPE_MINGDU    = 0;
    
    /** 设备类型：HIK设备*/
    @Deprecated
    public static final int AMBA_DEVICE_TYPE_HIK    = 1;
    
    /** 录音模块：摄像头*/
    @Deprecated
    public static final int AMBA_RECORDER_CAMERA = 5;


    
    /**  消息类型 */
    @Deprecated
    public static final String AMBA_MSG_KEY_TYPE                    = "MsgType";
    
    /** 定义消息:收到AMBA设备通知的设备名称 */
    @Deprecated
    public static final String AMBA_MSG_KEY_DEVICE_NAME             = "DeviceName";

    /** 定义消息:收到AMBA设备通知的空余空间，单位MB */
    @Deprecated
    public static final String AMBA_MSG_KEY_FREE_SPACE_MB           = "FreeSpaceMB";
    
    /** 定义消息:收到AMBA设备通知的总的空间，单位MB */
    @Deprecated
    public static final String AMBA_MSG_KEY_TOTAL_SPACE_MB          = "TotalSpaceMB";

    /** 定义消息:收到AMBA设备通知的当前分辨率 */
    @Deprecated
    public static final String AMBA_MSG_KEY_DEFAULT_RESOLUTION      =  "DefaultResolution";
    
    /** 定义消息:收到AMBA设备通知的支持的所有分辨率列表 */
    @Deprecated
    public static final String AMBA_MSG_KEY_SUPPORTED_RESOLUTIONS   =  "SupportedResolutions";
    
    /** 定义消息:收到AMBA设备通知的固件版本 */
    @Deprecated
    public static final String AMBA_MSG_KEY_FIRMWARE_VERSION  = "FirmwareVersion";
        
    /** 定义消息:收到AMBA设备通知的设备类型 */
    @Deprecated
    public static final String AMBA_MSG_KEY_DEVICE_TYPE               =  "DeviceType";
    
    
    /** 定义消息:消息扩展 */
    @Deprecated
    public static final String AMBA_MSG_KEY_EXTRA                =  "Extra";

    
    /** 定义消息:收到AMBA设备通知的发现设备消息 */
    @Deprecated
    public static final int AMBA_MSG_TYPE_FOUND      = 0;
    
    /** 定义消息:收到AMBA设备通知的设备启动消息 */
    @Deprecated
    public static final int AMBA_MSG_TYPE_START      = 1;
    
    /** 定义消息:收到AMBA设备通知的设备停止消息 */
    @Deprecated
    public static final int AMBA_MSG_TYPE_STOP       = 2;
    
    /** 定义消息:收到AMBA设备通知的设备断开连接 */
    @Deprecated
    public static final int AMBA_MSG_TYPE_DISCONNECT = 3;

    /** 定义消息:通知AMBA设备连接成功 */
    @Deprecated
    public static final int AMBA_MSG_TYPE_CONNECT = 4;
    
    /** 定义消息:通知AMBA设备电量不足 */
    @Deprecated
    public static final int AMBA_MSG_TYPE_LOW_BATTERY_WARNING = 5;

    /** 定义消息:通知AMBA设备空间不足 */
    @Deprecated
    public static final int AMBA_MSG_TYPE_LOW_STORAGE_WARNING = 6;


    
    
    /** Surface状态 - 创建 */    
    public static final int SURFACE_STATUS_CREATED           = 0;
    
    /** Surface状态 - 改变 */    
    public static final int SURFACE_STATUS_CHANGED           = 1;
    
    /** Surface状态 - 销毁 */    
    public static final int SURFACE_STATUS_DESTROYED         = 2;
    
    
    /** 播放器优先级模式 - 实时业务优先 */   
    public static final int PLAY_PRIORITY_REALTIME_FIRST     = 0;
    
    /** 播放器优先级模式 - 流畅度优先 */  
    public static final int PLAY_PRIORITY_FLUENCY_FIRST      = 1;
    
    
    
    /** SRTP加密方式 128位AES CM  80位HMAC-SHA-1 */    
    public static final String SRTP_AES_CM_128_HMAC_SHA1_80 = "AES_CM_128_HMAC_SHA1_80";
    
    /** SRTP加密方式 128位AES CM  32位HMAC-SHA-1 */    
    public static final String SRTP_AES_CM_128_HMAC_SHA1_32 = "AES_CM_128_HMAC_SHA1_32";
    
    /** SRTP信息key：加密套件类型 （AES_CM_128_HMAC_SHA1_80或AES_CM_128_HMAC_SHA1_32）  */    
    public static final String SRTP_INFO_KEY_CRYPTO_SUITE = "CryptoSuite";
    
    /** SRTP信息key：密钥  */    
    public static final String SRTP_INFO_KEY_CIPHER_KEY = "CipherKey";
    
    /** SRTP信息key：密钥ID  */    
    public static final String SRTP_INFO_KEY_SRTP_MKI = "SRTPMKI";

    /** SRTP信息key：加密开关  */    
    public static final String SRTP_INFO_KEY_CRYPTO_SWITCH = "CryptoSwitch";
    
    /** SRTP信息key：接收端加密策略  */    
    public static final String SRTP_INFO_KEY_RECEIVER_POLICY = "ReceiverPolicy";
        
    /** SRTP信息key：发送端加密策略  */    
    public static final String SRTP_INFO_KEY_SENDER_POLICY = "SenderPolicy";

    

    /** 加密信息：加密套件类型  */    
    public static final String SRTP_SUITE_KEY = "Srtp_Key_Type_Suite";
   
    /** 加密信息：本端密钥  */    
    public static final String SRTP_LOCAL_KEY = "Srtp_Key_Type_Local";

    /** 加密信息：音频加密信息  */    
    public static final String SRTP_AUDIO_KEY = "Srtp_Key_Type_Audio";
       

    /** 视频负载类型 */
    public static final int VIDEO_PAYLOAD_TYPE_VALUE = 102;

    

    
    /** 音视频链路探测，强制发送RTCP */
    public static final long MEDIA_LINK_CHECK_TYPE_RTCP_FORCE = 0x01;

    /** 音视频链路探测，发送RTCP SR包，对方通常响应RTCP RR */
    public static final long MEDIA_LINK_CHECK_TYPE_RTCP_SR = 0x02;

    /** 音视频链路探测，发送RTCP RR包 */
    public static final long MEDIA_LINK_CHECK_TYPE_RTCP_RR = 0x04;

    /** RTCP探测 */
    public static final long MEDIA_LINK_CHECK_TYPE_RTCP_ALL = 0x06;

    /** 音视频链路探测，发送RTP包 */
    public static final long MEDIA_LINK_CHECK_TYPE_RTP = 0x08;

    /** 所有链路探测类型 */
    public static final long MEDIA_LINK_CHECK_TYPE_ALL = 0x0E;

    
  
    /** 引擎释放时保留 - 录音器 */
    public static final int ENGINE_RELEASE_PERSIST_RECORDER = 0x01;
    
    /** 引擎释放时保留 - 播放器 */
    public static final int ENGINE_RELEASE_PERSIST_PLAYER = 0x02;
    
    /** 引擎释放时保留 - 媒体句柄 */
    public static final int ENGINE_RELEASE_PERSIST_MEDIA_HANDLER = 0x04;
    
    /** 引擎释放时保留 - 加密 */
    public static final int ENGINE_RELEASE_PERSIST_ENCRYPT = 0x08;
    
    /** 引擎释放时保留 - 端口 */
    public static final int ENGINE_RELEASE_PERSIST_PORT = 0x10;
    
    
    /** 增强录音模式 - RTP */
    public static final int ENHANCED_AUDIO_RECORD_MODE_RTP = 0x00;
    
    /** AMR打包模式 - 带宽高效 */
    public static final int AMR_PACK_MODE_BANDWIDTH_EFFICIENT = 0x00;
    
    /** AMR打包模式 - 字节对齐 */
    public static final int AMR_PACK_MODE_OCTET_ALIGN = 0x01;
    
    
    /** DTMF按键码 */
    public static final int DTMF_CODE_0 = 0;
    /** DTMF按键码 */
    public static final int DTMF_CODE_1 = 1;
    /** DTMF按键码 */
    public static final int DTMF_CODE_2 = 2;
    /** DTMF按键码 */
    public static final int DTMF_CODE_3 = 3;
    /** DTMF按键码 */
    public static final int DTMF_CODE_4 = 4;
    /** DTMF按键码 */
    public static final int DTMF_CODE_5 = 5;
    /** DTMF按键码 */
    public static final int DTMF_CODE_6 = 6;
    /** DTMF按键码 */
    public static final int DTMF_CODE_7 = 7;
    /** DTMF按键码 */
    public static final int DTMF_CODE_8 = 8;
    /** DTMF按键码 */
    public static final int DTMF_CODE_9 = 9;
    /** DTMF按键码 * */
    public static final int DTMF_CODE_STAR = 10;
    /** DTMF按键码 # */
    public static final int DTMF_CODE_SHARP = 11;
}

/*
 * Shared integer codes, broadcast action strings and tags for the encrypt SDK. Card-state,
 * service-state, encrypt-state and result codes are compared against what EncryptManager returns,
 * so a maintainer should keep values inside each group distinct. EncryptManager returns -1 on
 * failure, which stays outside every group defined here.
 */
package lte.trunk.tapp.sdk.encrypt.pub;

/**
 * As interface fields, every constant here is implicitly public, static and final whatever
 * modifiers are written, and implementing classes can use the names unqualified.
 */
public interface EncryptConstants
{
	/**
	 * The same tag string is used by EncryptServiceProxy, MediaSecProcessor and PubSecProcessor,
	 * so their log lines can be filtered together.
	 */
	static final String TAG = "TAPP_ENCRYPT";
	/**
	 * 加密卡状态广播接收者的标识
	 */
	static final int ID_BROADCAST_CARD_STAT = 1;
	
	/**
	 * SDK接收来自Native层的数据
	 */
	static final int RECV_DATA_FROM_SDK = 2;

	/**
	 * SDK接收来自Native层广播的 请求密钥、释放密钥等函数的结果
	 */
	static final int RECV_RESULT_FROM_NATIVE = 3;
	
	/**
	 * 认证结果：加密认证成功
	 */
	public static final int ENCRYPT_RESULT_OK = 1;
    
	/**
	 * 一般加密卡类型的加密安全：短信
	 */
    static final int SEC_TYPE_SMS = 2;
    /**
	 * 一般加密卡类型的加密安全：彩信
     */
    static final int SEC_TYPE_MMS = 3;
    
    /**
     * 媒体类型加密安全：VoIP
     */
    static final int SEC_TYPE_VOIP = 4;

	/**
	 * 加密卡插入的广播消息的TAG
	 */
	final static String NetStatBroadcastTag = "lte.trunk.tapp.action.INFO_SERVICE_STAT";

	/**
	 * 加密卡状态更新的广播
	 */
	static final String ACTION_ENCRYPT_CARD_READY = "lte.trunk.tapp.action_encrypt_card_ready";

	/**
	 * 手机开机或关机广播
	 */
	static final String ENCRYPT_ACTION_BOOT_COMPLETE = "android.intent.action.BOOT_COMPLETED";
	/**
	 * Both boot and shutdown strings are standard Android system broadcast actions and must match
	 * the platform values exactly to be received.
	 */
	static final String ENCRYPT_ACTION_SHUT_DOWN    = "android.intent.action.ACTION_SHUTDOWN";

	/**
	 * Compared as plain strings, so the case and spelling must stay exactly as written.
	 */
	static final String TERMINAL_TYPE_EH816 = "hwALE-H";
	static final String TERMINAL_TYPE_EH820 = "EP820V1";
	
    /**
     * 服务状态（服务刚开始启动或者调用EndService时） 空闲状态
     */
    public static final int SERVICE_STAT_IDLE = 0;
    /**
     * 服务状态：当前服务正在工作（通过KDC服务器进行认证，或进行读卡操作等）
     */
    public static final int SERVICE_STAT_BUSY = 1;
    /**
     * 服务状态：当前正在加载加密卡，或则加密卡出错
     */
    public static final int SERVICE_STAT_CARD_ERR = 2;
    /**
     * 加密卡状态：卡未认证
     */
    public static final int CARD_STAT_NEED_REG = 1;
    
    /**
     * 加密卡状态：卡正常
     */
    public static final int CARD_STAT_NORMAL = 2;

    /**
     * 加密卡状态：卡已被锁
     */
    public static final int CARD_STAT_LOCKED = 3;

    /**
     * 加密卡状态：不存在该卡
     */
    public static final int CARD_STAT_NO_CARD = 0;
    
    /**
     * 加密状态：加密功能正常
     */
    public static final int ENCRYPT_STAT_ON = 1;

    /**
     * 加密状态：加密功能关闭
     */
    public static final int ENCRYPT_STAT_OFF = 0;

    /**
     * Card ALL is OK.
     */
    public static final int CARD_RSLT_OK = 0;

    /**
     * The card result codes run consecutively from 0 to 21, and each value must stay unique
     * because callers branch on the number alone.
     */
    public static final int CARD_RSLT_CRC_ERR = 1;

    /**
     * Card not handle the request.
     */
    public static final int CARD_RSLT_WAIT_NEXT_MSG = 2;

    /**
     * Card has some error.
     */
    public static final int CARD_RSLT_CARD_ERR = 3;
    
    /**
     * restrict tun error
     */
    public static final int CARD_RSLT_TUN_ERR = 4;

    /**
     * restrict imsi error
     */
    public static final int CARD_RSLT_IMSI_ERR = 5;

    /**
     * Card password verify error.
     */
    public static final int CARD_RSLT_PASSWORD_ERR = 6;

    /**
     * Change card password error.
     */
    public static final int CARD_RSLT_CHANGE_PASSWORD_ERR = 7;

    /**
     * Authen status failed.
     */
    public static final int CARD_RSLT_AUTH_WITH_KDC_ERR = 8;

    /**
     * Codes 9 to 11 have no descriptions here; callers can only go by their names.
     */
    public static final int CARD_RSLT_NO_REMOTE_INFO = 9;

    public static final int CARD_RSLT_REMOTE_STAT_ERR = 10;
    
    public static final int CARD_RSLT_REMOTE_HAS_NO_CARD = 11;

    /**
     * 验证次数过多，卡已被锁。
     */
    public static final int CARD_RSLT_LOCK_CARD = 12;
    /**
     * 加密卡不支持请求消息组号。
     */
    public static final int CARD_RSLT_REQ_GRP_ERR = 13;

    /**
     * 卡不支持的命令
     */
    public static final int CARD_RSLT_COMMAND_INVALID = 14;

    /**
     * 移动加密卡销毁密钥成功。
     */
    public static final int CARD_RSLT_DESTORY_KEY_SUCCESS = 15;

    /**
     * 移动加密卡未插入或销毁密钥失败。
     */
    public static final int CARD_RSLT_DESTORY_KEY_FAIL = 16;

    /**
     * 灵通加密卡，单终端不支持认证，需要本机开启黑匣子
     */
    public static final int CARD_RSLT_IN_SINGLE_STATION = 17;
    
    /**
     * 专网加密卡，激活后卡相关状态为未认证状态
     */
    public static final int CARD_RSLT_AUTH_NOT_OK = 18;
    
    /**
     * 专网加密卡，请求组密钥消息，不支持该组号。
     */
    public static final int CARD_RSLT_CURR_GRP_NOT_SUPPORT = 19;
    
    /**
     * 专网加密卡，请求组密钥消息，专网加密密钥数据已过期，需要重新请求密钥时，返回该错误
     */
    public static final int CARD_RSLT_GRP_KEY_OUT_OF_DATE = 20;
    
    /**
     * 加密卡没有进行注册
     */
    public static final int CARD_RSLT_NOT_REG = 21;
    
    /**
     * Sits at 200, well clear of the consecutive range 0 to 21, so it cannot clash with any
     * specific card result.
     */
    public static final int CARD_RSLT_HEAD = 200;

    /**
     * Kept separate from both the 0 to 21 range and 200.
     */
    public static final int CARD_RSLT_UNDEFINED = 255;
    
    /**
     * 写卡操作成功
     */
    public static final int WRITE_CARD_RSLT_OK = 0;
    
    /**
     * 无访问权限
     */
    public static final int WRITE_CARD_RSLT_ERR_NOACCESS = 1;
    
    /**
     * 写卡失败
     */
    public static final int WRITE_CARD_RSLT_ERR_WTFAIL = 2;
    
    /**
     * (LMT)读卡失败
     */
    public static final int WRITE_CARD_RSLT_ERR_RDFAIL = 3;
    
    /**
     * The write-card results form their own series from 0 to 11 that overlaps the card result
     * values numerically, so a number is meaningful only when its source is known.
     */
    public static final int WRITE_CARD_RSLT_ERR_TIMEOUT = 4;
    
    public static final int WRITE_CARD_RSLT_ERR_LEN = 5;
    
    public static final int WRITE_CARD_RSLT_ERR_ARG = 6;
    
    public static final int WRITE_CARD_RSLT_ERR_STATUS = 7;
    
    public static final int WRITE_CARD_RSLT_ERR_KEYHANDLE = 8;
    
    public static final int WRITE_CARD_RSLT_ERR_RESOURCE = 9;
    
    public static final int WRITE_CARD_RSLT_ERR_UNKNOWN = 10;
    
    /**
     * Highest write-card result; any new write code should continue from 12.
     */
    public static final int WRITE_CARD_RSLT_CARD_NOT_READY = 11;

}

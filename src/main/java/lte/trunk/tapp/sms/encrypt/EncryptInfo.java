/*
 * Holds the integer and string constants the encryption code compares against: byte-length limits,
 * card types and states, media types, local encrypt/decrypt flags, result codes, memory and
 * partition modes and encrypt modes, plus one instance field, mSize, that starts at -1. Several
 * codes share a value across groups (CARD_TYPE_NARROWBAND and CARD_LOCALENABLE are both 4,
 * ENCRYPT_TPYE and DECRYPT_ENABLE are both 0), so a value only has meaning together with the field
 * it is read from.
 */
package lte.trunk.tapp.sms.encrypt;

/**
 * <p>加密信息</p>
 * 
 */
public class EncryptInfo
{
    //最小字节长度
    public static final int MIN_BYTE_LENGTH = 16;
    //最大字节长度
    public static final int MAX_BYTE_LENGTH = 4015056;
    //加密类型
    public static final int ENCRYPT_TPYE = 0;
    //加密卡可用
    public static final int ENCRYPT_ENABLE = 1;
    //解密卡可用
    public static final int DECRYPT_ENABLE = 0;
    //非加密卡
    public static final int CARD_TYPE_NOCARD = 0;
    //全媒体加密卡
    public static final int CARD_TYPE_ARMY = 1;
    //全媒体加密卡可用
    public static final int CARD_ENABLE = 2;
    //基础加密卡
    public static final int CARD_TYPE_NARROWBAND = 4;
    //全媒体本地加密可用
    public static final int CARD_LOCALENABLE = 4;
    
    //彩信
    public static final int MMS_TPYE = 3;
    //全媒体本地加密彩信
    public static final int LOCAL_MMS_TPYE = 80;
    
    //全媒体本地加密
    public static final int LOCAL_ENCRYPT_FLAG = 0;
    //全媒体本地解密
    public static final int LOCAL_DECRYPT_FLAG = 1;
    
    // 成功
    public static final int ENCRYPT_RESULT_OK = 1;
    // 失败
    public static final int ENCRYPT_RESULT_ERROR = 0;
    // 中断
    public static final int ENCRYPT_PROCESS_INTERRUPT = 2;
    //读写模式
    public static final int MEMORY_MODEL_RW = 3;
    //加解密在安全分区
    public static final int FS_IN = 1;
    //加解密不在安全分区
    public static final int FS_OUT = 2;
    
    public static final int CARD_STAT_NORMAL = 2;            //正确插入了合法的加密卡
    
    /**
     * The three encrypt modes are numbered 0 to 2, the same numbers as the result codes above, so
     * they are told apart only by context.
     */
    public static final int ENCRYPT_MODE_ALWAYS = 0;
    public static final int ENCRYPT_MODE_WHENNEED = 1;
    public static final int ENCRYPT_MODE_NEVER = 2;
    
    public static final int DECRYPT_RESULT_CARDERROR = 3;   //加密服务解密结果，解密失败，加密卡错误
    
    public static final int  DECRYPT_RESULT_CODE_OUTTIME = 23;   //加密服务解密结果，解密失败，身份鉴权超时
    /**
     * The decrypt service reports success as 0, while ENCRYPT_RESULT_OK is 1, so these codes must
     * not be compared with the ENCRYPT_RESULT_* values.
     */
    public static final int  DECRYPT_RESULT_CODE_SUC = 0;          //加密服务解密结果，解密成功

    public int mSize = -1;
    
 // 提交彩信修改描述的加密失败提示字符串 
    public static final String UPDATA_LOCALENCRYPT_FAIL = "encrypt fail";

    //短信加密彩信部分加密
    public static final int SMSMMS_HALF_ENCRYPT = 1;
    //短信加密彩信全部加密
    public static final int SMSMMS_ALL_ENCRYPT = 0;
}

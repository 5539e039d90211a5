package lte.trunk.ecomm.common.transport;

/**
 * NAS协议字段常量定义类
 * 
 */
public class NasConstants
{
    /**
     * 状态上报
     */
    public static final int PDU_TYPE_STATUS = 0;
    
    /**
     * 状态上报回应
     */
    public static final int PDU_TYPE_STATUS_ACK = 1;
    
    /**
     * 短消息
     */
    public static final int PDU_TYPE_SHORT_MSG = 2;
    
    /**
     * 短消息回应
     */
    public static final int PDU_TYPE_SHORT_MSG_ACK = 3;
    
    /**
     * 短消息回执
     */
    public static final int PDU_TYPE_SHORT_MSG_RECEIPT = 6;
    
    /**
     * 事务标识默认值
     * */
    public static final int TRANSACTION_IDENTIFIER_DEFAULT = 0;
    
    /**
     * 正确
     * */
    public static final int CAUSE_ACCEPT = 0;
    
    /**
     * 发送，接收异常
     * */
    public static final int CAUSE_NET_WORK_FAILED = 1;
    
    /**
     * 拥塞
     * */
    public static final int CAUSE_CONGESTION = 2;
    
    /**
     * 事务标识错误
     * */
    public static final int CAUSE_INVALID_TRANSCATION_IDENTIFIER_VALUE = 3;
    
    /**
     * 数据语义不正确
     * */
    public static final int CAUSE_SEMANTICALIT_INCORRECT = 4;
    
    /**
     * 无效的imsi，imei
     * */
    public static final int CAUSE_INVALID_MANDATORY_INFO = 5;
    
    /**
     * 不支持此消息
     * */
    public static final int CAUSE_MSGTYPE_NONE_EXIST = 6;
    
    /**
     * 此消息在当前状态下不支持
     * */
    public static final int CAUSE_MSGTYPE_NO_COMPATIBLE = 7;
    
    /**
     * 信息单元在协议中不存在
     * */
    public static final int CAUSE_INFORMATION_UNIT_NOT_EXIST = 8;
    
    /**
     * 协议错误
     * */
    public static final int CAUSE_PROTOCOL_ERROR_UNSPECIFIED = 9;
    
    /**
     * 鉴权失败
     * */
    public static final int CAUSE_AUTHEN_FAILED = 10;
    
    /**
     * 此发起者不合法
     * */
    public static final int CAUSE_ILLEGAL_ORIGINATOR = 11;
    
    /**
     * 此被呼不合法
     * */
    public static final int CAUSE_ILLEGAL_TERMINATOR = 12;
    
    /**
     * PTP mode
     * **/
    public static final int MODE_PTP = 0;
    
    /**
     * NAS_MODE_IND ::= BIT( PTM ) /* 0: PTP mode
     * PTM mode 
     * **/
    public static final int MODE_PTM = 1;
    
    /**
     * protocol_identifier
     * */
    public static final int PROTOCOL_IDENTIFIER_DEFAULT = 0b10000010;
    
    /**
     * text_coding_secheme
     * */
    public static final int TEXT_CODING_SECHEME_DEFAULT = 2;
    
    /**
     * text_coding_secheme
     * */
    public static final int BTRUNC_SHORT_MSG_CODEING_ASCII = 1;
    
    /**
     * text_coding_secheme
     * */
    public static final int BTRUNC_SHORT_MSG_CODEING_UTF8 = 2;
    
    /**
     * text_coding_secheme
     * */
    public static final int BTRUNC_SHORT_MSG_CODEING_UTF16_BE = 3;
    
    /**
     * text_coding_secheme
     * */
    public static final int BTRUNC_SHORT_MSG_CODEING_UTF16_LE = 4;
}

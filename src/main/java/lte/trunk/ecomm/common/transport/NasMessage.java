/*
 * Holds one NAS message. The transaction id, PDU type and the two party numbers are fixed fields,
 * and every other field lives in a string-keyed map that is read through typed getters. Each
 * getter looks up its key and casts the stored object to the expected boxed type. When the map or
 * the key is absent, it falls back to a sentinel: -1, false or the empty string. toString gathers
 * all of these values for logging.
 */
package lte.trunk.ecomm.common.transport;

import java.util.HashMap;

import lte.trunk.tapp.sdk.common.Utils;

/**
 * NasMessage
 * */
public class NasMessage
{
    /**
     * The constructor always assigns this field, so this initializer never survives construction.
     */
    private int transactionIdentifier = NasConstants.TRANSACTION_IDENTIFIER_DEFAULT;
    
    /**
     * One of the NasConstants PDU_TYPE values, for example 2 for a short message; TransportManager
     * maps it to the matching ack type.
     */
    private int pduType;
    
    private String callingParty;
    
    private String calledParty;
    
    /** 0表示单呼消息，1表示群呼消息 */
    public static final String NAS_MODE_KEY = "mode";
    
    /** 预处理消息是否要在NAS屏蔽使用状态 */
    public static final String NAS_PRECODE_STATUS_KEY = "precod_status";
    
    /** NAS_CAUSE_KEY */
    public static final String NAS_CAUSE_KEY = "cause";
    
    /** NAS_PROTOCAL_ID_KEY */
    public static final String NAS_PROTOCAL_ID_KEY = "protocal_identifier";
    
    /** NAS_DATA_LENGTH_KEY */
    public static final String NAS_DATA_LENGTH_KEY = "data_length";
    
    /** NAS_RECEIPT_TIMESTAMP_KEY，-1表示不使用 */
    public static final String NAS_RECEIPT_TIMESTAMP_KEY = "receipt_timestamp";
    
    /** NAS_USERDATA_TIMESTAMP_USED_KEY */
    public static final String NAS_USERDATA_TIMESTAMP_USED_KEY = "time_stamp_used";
    
    /** NAS_USERDATA_TIMESTAMP_KEY，-1表示不使用 */
    public static final String NAS_USERDATA_TIMESTAMP_KEY = "time_stamp";
    
    /** NAS_USERDATA_TEXT_CODE_SCHEME_KEY，-1表示不使用 */
    public static final String NAS_USERDATA_TEXT_CODE_SCHEME_KEY = "text_code_scheme";
    
    /** NAS_USERDATA_TEXT_KEY */
    public static final String NAS_USERDATA_TEXT_KEY = "text";
    
    /**
     * Optional fields keyed by the NAS_*_KEY constants. It may be null, and then every typed
     * getter returns its sentinel. The map is kept by reference, not copied, so later changes by
     * the caller show through the getters.
     */
    private HashMap<String, Object> contents;
    
    /**
     * @param transactionIdentifier
     *            事务id
     * @param pduType
     *            nas消息类型
     * @param callingParty
     *            主叫号码
     * @param calledParty
     *            被叫号码
     * @param contents
     *            各个字段内容
     */
    public NasMessage(int transactionIdentifier, int pduType, String callingParty,
        String calledParty, HashMap<String, Object> contents)
    {
        super();
        this.transactionIdentifier = transactionIdentifier;
        this.pduType = pduType;
        this.callingParty = callingParty;
        this.calledParty = calledParty;
        this.contents = contents;
    }
    
    /** 事务id TransactionIdentifier */
    public int getTransactionIdentifier()
    {
        return transactionIdentifier;
    }
    
    /** 获取pduType */
    public int getPduType()
    {
        return pduType;
    }
    
    /** 获取主叫号码 */
    public String getCallingParty()
    {
        return callingParty;
    }
    
    /** 获取被叫号码 */
    public String getCalledParty()
    {
        return calledParty;
    }
    
    /** 消息各字段内容 */
    public HashMap<String, Object> getContents()
    {
        // Returns the live map, so entries a caller adds or changes are seen by the typed getters.
        return contents;
    }
    
    /**
     * 获取消息单呼、群组属性
     */
    public int getMode()
    {
        // Returns -1 when either the map or the mode entry is missing. A present entry is returned
        // as stored, for example 0 for NasConstants.MODE_PTP or 1 for MODE_PTM.
        if (null != contents)
        {
            Object o = contents.get(NAS_MODE_KEY);
            if (null != o)
            {
                // Unboxing cast: a value stored under this key as anything other than an Integer
                // throws ClassCastException here, and the same holds for the other int getters.
                int ret = (Integer)o;
                return ret;
            }
        }
        
        return -1;
    }
    
    /**
     * 获取预处理消息是否要在NAS屏蔽使用状态
     * 
     * @return 预处理消息是否要在NAS屏蔽使用状态
     */
    public int getPreCodeStatus()
    {
        if (null != contents)
        {
            Object o = contents.get(NAS_PRECODE_STATUS_KEY);
            if (null != o)
            {
                int ret = (Integer)o;
                return ret;
            }
        }
        
        return -1;
    }
    
    /**
     * 获取NAS错误原因
     * 
     * @return NAS错误原因
     */
    public int getCause()
    {
        // NasConstants cause values start at 0 for accepted, so the -1 fallback keeps "no cause
        // set" apart from acceptance.
        if (null != contents)
        {
            Object o = contents.get(NAS_CAUSE_KEY);
            if (null != o)
            {
                int ret = (Integer)o;
                return ret;
            }
        }
        
        return -1;
    }
    
    /**
     * 获取nas协议标识protocal identify
     * 
     * @return protocal identify
     */
    public int getProtocalId()
    {
        // A present entry is returned as is, for example 130 for
        // NasConstants.PROTOCOL_IDENTIFIER_DEFAULT (0b10000010); if the entry is absent, the
        // result is -1, not that default.
        if (null != contents)
        {
            Object o = contents.get(NAS_PROTOCAL_ID_KEY);
            if (null != o)
            {
                int ret = (Integer)o;
                return ret;
            }
        }
        
        return -1;
    }
    
    /**
     * 获取数据长度
     * 
     * @return 数据长度
     */
    public int getDataLength()
    {
        if (null != contents)
        {
            Object o = contents.get(NAS_DATA_LENGTH_KEY);
            if (null != o)
            {
                int ret = (Integer)o;
                return ret;
            }
        }
        
        return -1;
    }
    
    /**
     * Unlike the int getters, this entry must be stored as a Long. An int put under this key, such
     * as contents.put(key, 5), fails the cast, so store 5L. A missing map or entry gives -1.
     */
    public long getReceiptTimeStamp()
    {
        if (null != contents)
        {
            Object o = contents.get(NAS_RECEIPT_TIMESTAMP_KEY);
            if (null != o)
            {
                long ret = (Long)o;
                return ret;
            }
        }
        
        return -1;
    }
    
    /**
     * Falls back to false rather than -1 when the flag is missing; a present entry must be a
     * Boolean.
     */
    public boolean isTimeStampUsed()
    {
        if (null != contents)
        {
            Object o = contents.get(NAS_USERDATA_TIMESTAMP_USED_KEY);
            if (null != o)
            {
                boolean ret = (Boolean)o;
                return ret;
            }
        }
        
        return false;
    }
    
    /**
     * Also requires a Long value. The -1 returned for a missing entry equals the -1 that the key's
     * own comment uses for "not used", so the two cases look the same to callers.
     */
    public long getTimeStamp()
    {
        if (null != contents)
        {
            Object o = contents.get(NAS_USERDATA_TIMESTAMP_KEY);
            if (null != o)
            {
                long ret = (Long)o;
                return ret;
            }
        }
        
        return -1;
    }
    
    /**
     * A present value is expected to be an Integer such as the NasConstants
     * BTRUNC_SHORT_MSG_CODEING_* codes 1 to 4; the result is -1 when absent.
     */
    public int getTextCodeSecheme()
    {
        if (null != contents)
        {
            Object o = contents.get(NAS_USERDATA_TEXT_CODE_SCHEME_KEY);
            if (null != o)
            {
                int ret = (Integer)o;
                return ret;
            }
        }
        
        return -1;
    }
    
    /**
     * Returns the empty string instead of null when the map or the text entry is missing, so the
     * result never needs a null check; a present value must be a String.
     */
    public String getText()
    {
        if (null != contents)
        {
            Object o = contents.get(NAS_USERDATA_TEXT_KEY);
            if (null != o)
            {
                String ret = (String)o;
                return ret;
            }
        }
        
        return "";
    }
    
    @Override
    public String toString()
    {
        // Party numbers and text go through Utils.toSafeText before being joined. The other fields
        // are read through the same getters, so missing entries print their sentinels, such as -1
        // or false.
        return "NasMessage{" + "transactionIdentifier=" + transactionIdentifier + ", pduType="
            + pduType + ", callingParty='" + Utils.toSafeText(callingParty) + '\'' + ", calledParty='"
            + Utils.toSafeText(calledParty) + '\'' + ", mode=" + getMode() + ", precodeStatus=" + getPreCodeStatus()
            + ", cause=" + getCause() + ", getProtocalId=" + getProtocalId() + ", datalength=" + getDataLength()
            + ", text=" + Utils.toSafeText(getText()) + ", textCodeScheme=" + getTextCodeSecheme() + ", timeStamp="
            + getTimeStamp() + ", timeStampUsed=" + isTimeStampUsed() + '}';
    }
}

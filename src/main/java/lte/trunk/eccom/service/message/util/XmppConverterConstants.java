/*
 * Collects the property names read from or written to XMPP messages, and four static lookup tables
 * that translate message type codes and failure codes between the Witen and Btrunc forms. All
 * tables are built once when the class loads and are shared by every caller. Each table is a
 * TreeMap keyed by code string, so lookups compare exact strings, and a code absent from a table
 * yields null from get.
 */
package lte.trunk.eccom.service.message.util;

import java.util.Map;
import java.util.TreeMap;

/**
 * 
 * xmpp报文及属性的static定义
 * 
 */
public class XmppConverterConstants {
    public final static String PROPERTY_MSG_TEXT = "MsgText";

    public final static String PROPERTY_MSG_KEY = "MsgKey";

    public static final String PROPERTY_MSG_USER = "MsgUser";

    public static final String PROPERTY_MSG_TYPE = "MsgType";

    /**
     * Keys are compared as exact strings, so the lower case of this key and of the location keys
     * below is part of the key.
     */
    public static final String PROPERTY_MSG_STATUS = "status";

    public static final String PROPERTY_MSG_SIZE = "MsgSize";

    /**
     * The X coordinate key carries longitude and the Y key carries latitude.
     */
    public static final String PROPERTY_MSG_GPS_X = "longitude";

    public static final String PROPERTY_MSG_GPS_Y = "latitude";

    public static final String PROPERTY_MSG_ORIENTATION = "direction";

    public static final String PROPERTY_MSG_NETWORKTYPE = "networktype";

    public static final String PROPERTY_MSG_DEVICE = "device";

    public static final String PROPERTY_MSG_PRIVATEINFO = "PrivateInfo";

    // for group
    public static final String PROPERTY_MSG_GROUP = "MsgGroup";

    // for task
    public static final String PROPERTY_MSG_TASKID = "Taskid";

    public static final String PROPERTY_MSG_TASKNAME = "Name";

    public static final String PROPERTY_MSG_TASKDESCRIPTION = "Description";

    public static final String PROPERTY_MSG_BEGINTIME = "BeginTime";

    public static final String PROPERTY_MSG_ENDTIME = "EndTime";

    // for callee
    public static final String PROPERTY_CALLEE = "Callee";

    // for audioinfo
    public static final String PROPERTY_AUDIOINFO = "audioinfo";

    // for 经纬度通知
    public static final String PROPERTY_LOCATION_SHARE = "locationshare";

    // UCMC，单播、组播控制模式
    public static final String PROPERTY_MSG_UCMC_MODE = "UnicastMulticast Mode";

    // MBMS状态
    public static final String PROPERTY_MSG_MBMS_STATUS = "MBMS Status";

    // GTCH块误码率
    public static final String PROPERTY_MSG_GTCH_BLER = "GTCH BLER";

    // RTP丢包率
    public static final String PROPERTY_MSG_RTP_LOS = "RTP LossRatio";

    // 本机三个扇区UE的RSRP
    public static final String PROPERTY_MSG_RSRP = "RSRP";

    // 本机服务小区SINR
    public static final String PROPERTY_MSG_SINR = "SINR";

    // 本机服务小区PCI
    public static final String PROPERTY_MSG_PCI = "PCI";

    // 本机服务小区Cell ID
    public static final String PROPERTY_MSG_CELLID = "CellId";

    // 本机驻留的公共陆地移动网
    public static final String PROPERTY_MSG_PLMN = "PLMNID";

    // 业务流程ID
    public static final String PROPERTY_MSG_SESSION_ID = "Session ID";

    // MME接收到eMBMS服务信号周期（MDC每次上报数据的间隔）
    public static final String PROPERTY_MSG_PERIOD = "Period";

    // MDC 与eNodeB 之间距离
    public static final String PROPERTY_MSG_DISTANCE = "Distance";

    public static final String PROPERTY_MSG_EXTENDINFO = "ExtendInfo";

    public static final String PROPERTY_MSG_EXPIRED = "Expired";

    public static final String PROPERTY_ORIGINALIMAGE = "original_image_attached";

    public static final String PROPERTY_ATTACHTHUMB = "attach_thumb";

    public static final String PROPERTY_ATTACH = "attach";

    public static final String PROPERTY_RETURNCODE = "ReturnCode";

    /** Witen->Btrunc 消息类型映射 */
    public static final Map<String, String> Witen2BtruncMapMsgType;
    static {
        // Several Witen codes map to one Btrunc code: 0001, 0004 and 0X18 all give 1, and 0101 and
        // 0104 both give 101. A Btrunc to Witen translation therefore cannot tell which of these
        // was sent.
        Witen2BtruncMapMsgType = new TreeMap<String, String>();
        Witen2BtruncMapMsgType.put("0001", "1");
        Witen2BtruncMapMsgType.put("0004", "1");
        Witen2BtruncMapMsgType.put("0010", "2");
        Witen2BtruncMapMsgType.put("0011", "3");
        Witen2BtruncMapMsgType.put("0101", "101");
        Witen2BtruncMapMsgType.put("0104", "101");
        Witen2BtruncMapMsgType.put("0002", "102");
        Witen2BtruncMapMsgType.put("0003", "103");
        Witen2BtruncMapMsgType.put("0005", "104");
        Witen2BtruncMapMsgType.put("0009", "105");
        Witen2BtruncMapMsgType.put("0015", "106");
        // This key is the only one not in four-digit decimal form, so a lookup must pass exactly
        // 0X18; 0x18 or 24 will not match.
        Witen2BtruncMapMsgType.put("0X18", "1");
    }

    /**
     * Holds a single entry that rewrites 0X18 to 0001, which Witen2BtruncMapMsgType also maps to
     * 1, so both routes for 0X18 end at the same Btrunc code.
     */
    public static final Map<String, String> witenMapMsgType;
    static {
        witenMapMsgType = new TreeMap<String, String>();
        witenMapMsgType.put("0X18", "0001");
    }

    /** Btrunc->Witen 消息类型映射 */
    public static final Map<String, String> Btrunc2WitenMsgType;
    static {
        // Holds only the one-to-one entries of Witen2BtruncMapMsgType, so Btrunc codes 1 and 101
        // have no entry and get returns null for them. For example, 105 gives 0009, and 0009 in
        // the forward table gives 105 again.
        Btrunc2WitenMsgType = new TreeMap<String, String>();
        Btrunc2WitenMsgType.put("2", "0010");
        Btrunc2WitenMsgType.put("3", "0011");
        Btrunc2WitenMsgType.put("102", "0002");
        Btrunc2WitenMsgType.put("103", "0003");
        Btrunc2WitenMsgType.put("104", "0005");
        Btrunc2WitenMsgType.put("105", "0009");
        Btrunc2WitenMsgType.put("106", "0015");
    }

    // Btrunc 失败码 -> Witen ReturnCode
    public static final Map<String, String> Btrunc2WitenFailResultCode;
    static {
        // Keyed by the Btrunc failure code and valued with the Witen ReturnCode; any failure code
        // outside these five returns null from get, and the caller then gets no return code unless
        // it supplies one itself.
        Btrunc2WitenFailResultCode = new TreeMap<String, String>();
        Btrunc2WitenFailResultCode.put("101", "1");
        Btrunc2WitenFailResultCode.put("102", "2");
        Btrunc2WitenFailResultCode.put("1", "3");
        Btrunc2WitenFailResultCode.put("103", "4");
        Btrunc2WitenFailResultCode.put("104", "5");
    }
}

/*
 * Holds the numeric result and status codes and the string message-type codes carried in trunking
 * location packets. It also decides whether an incoming message type is location-related by
 * comparing it exactly against a fixed set of type strings. Because the class extends XmppMessage,
 * a packet of this type can be handled wherever that message type is expected.
 */
package lte.trunk.tapp.lbs.gismessage.packet;

import android.text.TextUtils;

import lte.trunk.tapp.sdk.xmpp.packet.XmppMessage;

public class BtrancPacket extends XmppMessage
{
            
    /** 正常 */
    public static final int RESULT_NORMAL = 0;
    
    /** 紧急呼叫开始 */
    public static final int RESULT_EMG_START = 1;
    
    /** 紧急呼叫结束 */
    public static final int RESULT_EMG_END = 2;
    
    /** 上次所有业务停止下载 */
    public static final int RESULT_GROUND_START = 101;
    
    /** 调度开始索取所有移动台位置 */
    public static final int RESULT_GROUND_END = 102;
    
    /** 历史轨迹回放任务响应结果特征 */
    public static final int RESULT_HISTORY = 103;
    
    /** 手机上线特征 */
    public static final int RESULT_LOGIN = 104;
    
    /** 手机下线特征 */
    public static final int RESULT_LOGOUT = 105;
    
    /** 关机特征 */
    public static final int RESULT_SHUTDOWN = 106;
    
    /*
     * 传递的btruc数据包中的状态id
     */
    /** gps卫星定位成功 */
    public static final int STATUE_ID_GPS_ONLINE = 0;
    
    /** gps未获取到经纬度 */
    public static final int STATUE_ID_GPS_OFFLINE = 1;
    
    /** 其他状态 */
    public static final int STATUE_ID_GPS_OTHER_EXCEPTION = 101;
    
    /** 未鉴权 */
    public static final int STATUE_ID_GPS_NOAUTH = 103;
    
    /** 未注册,btrunc给物联网终端返回的消息元素中不在范围值内 */
    public static final int STATUE_ID_GPS_UNREG = 102;
    
    /*
     * 传递的btruc数据包msgType,其中103为物联网
     */
    public static final String MSG_TYPE_BTACH_GIS_BTRUNC = "103";
    
    public static final String MSG_TYPE_GIS_ENC = "100";
    
    public static final String MSG_TYPE_GIS = "1";
    
    public static final String MSG_TYPE_SUBSCRIBE = "2";
    
    public static final String MSG_TYPE_UNSUBSCRIBE = "3";
    
    public static final String MSG_TYPE_GIS_EMG_ENC = "101";
    
    /**
     * Shares the value "101" with the constant above, so both names match the same incoming type.
     */
    public static final String MSG_TYPE_GIS_EMG = "101";
    
    public static final String MSG_TYPE_SUBSCRIBE_ACK = "4";
    
    /** 获取位置信息批量消息 */
    public static final String MSG_TYPE_HISTORYROUTE = "7";
    
    /** 获取位置信息批量消息返回 */
    public static final String MSG_TYPE_HISTORYROUTE_ACK = "8";
    
    /** 获取位置信息消息 */
    public static final String MSG_TYPE_LOCATIONTASK = "9";
    
    /** 获取位置信息消息返回 */
    public static final String MSG_TYPE_LOCATIONTASK_ACK = "10";
    
    /**
     * Type codes are compared as whole strings, so leading zeros matter: "0015" matches this
     * constant but "15" does not.
     */
    public static final String MSG_TYPE_CDS = "0015";
    
    public static final String MSG_TYPE_UNSUBSCRIBE_ACK = "5";
    
    /**
     * lbs消息类型判断
     */
    public static boolean isLbsMsg(String msgType)
    {
        // Null and empty type strings are never location messages, so they return false here
        // before any comparison.
        if (TextUtils.isEmpty(msgType))
        {
            return false;
        }
        
        // Exact, case-sensitive match against fourteen constants, which hold thirteen distinct
        // values because two share "101". For example "7" and "0015" return true, while "6" and
        // "15" fall through to false.
        if (MSG_TYPE_SUBSCRIBE.equals(msgType) || MSG_TYPE_UNSUBSCRIBE.equals(msgType)
                || MSG_TYPE_GIS.equals(msgType) || MSG_TYPE_GIS_EMG.equals(msgType)
                || MSG_TYPE_GIS_EMG_ENC.equals(msgType) || MSG_TYPE_GIS_ENC.equals(msgType)
                || MSG_TYPE_HISTORYROUTE.equals(msgType) || MSG_TYPE_HISTORYROUTE_ACK.equals(msgType)
                || MSG_TYPE_LOCATIONTASK.equals(msgType) || MSG_TYPE_LOCATIONTASK_ACK.equals(msgType)
                || MSG_TYPE_SUBSCRIBE_ACK.equals(msgType) || MSG_TYPE_UNSUBSCRIBE_ACK.equals(msgType)
                || MSG_TYPE_BTACH_GIS_BTRUNC.equals(msgType) || MSG_TYPE_CDS.equals(msgType))
        {
            return true;
        }
        else
        {
            return false;
        }
    }
    
}

/*
 * Holds int codes 0 to 5 for group call events: join failure and success, floor rejection and
 * requesting, call release, and closing a group call.
 */
package lte.trunk.ecomm.callservice.basephone;

/**
 * 群呼相关消息常量定义
 * 
 */
public class GroupCallMsgType {
    // 加入群呼失败
    public static final int JOIN_GROUP_FAIL = 0;
    // 发言权被拒绝
    public static final int FLOOR_REJECT = 1;
    // 释放群呼
    public static final int RELEASE_CALL = 2;
    //关闭有信号组呼
    public static final int CLOSE_CALL_GROUP = 3;
    public static final int JOIN_GROUP_SUCCESS = 4;
    public static final int FLOOR_REQUSTING = 5;
}

/*
 * Shared values for camera loading: a section size of 20 nodes, the online status code, node type
 * and root id strings, and negative load error codes.
 */
package lte.trunk.ecomm.common.video.monitorcamera;

/**
 * ERROR_NO_MORE_CAMERA_LIST is the result that makes the register task skip its wait.
 */
public class MonitorCameraConstants {
    //级次结构一次获取摄像机节点数量
    public static final int MONITOR_CAMERA_SECTION_SIZE = 20;

    //摄像机在线状态
    public static final int MONITOR_CAMERA_ONLINE = 1;

    // 节点类型——级类节点
    public static final String MONITOR_CAMERA_LEVEL_NODE = "0";

    // 节点类型——摄像机节点
    public static final String MONITOR_CAMERA_END_NODE = "1";

    //结构树根节点ID
    public static final String ROOT_NODE_ID = "0";

    //级联数据加载异常——更新摄像机列表异常
    public static final int ERROR_UPDATE_CAMERA_LIST = -1;
    //级联数据加载异常——多次查询上一节点数据为空
    public static final int ERROR_NO_MORE_CAMERA_LIST = -2;
    //级联数据加载异常——请求子节点数据为空
    public static final int ERROR_NO_SUB_NODE_CAMERA_LIST = -3;

    //下一批偏移节点标志
    public static final String NODE_NEXT_SECTION_END_ID = "0";
}

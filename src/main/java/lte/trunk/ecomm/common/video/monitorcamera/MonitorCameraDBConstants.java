/*
 * Holds the database file name, table name, column names and CREATE TABLE statement that
 * MonitorCameraDB inherits.
 */
package lte.trunk.ecomm.common.video.monitorcamera;

public class MonitorCameraDBConstants {

    // 摄像头缓存数据库名称
    protected static final String DATABASE_NAME = "cameras.db";

    // 摄像头节点缓存数据库表名
    protected static final String TABLE_CAMERA_NODE = "monitor_camera_node";

    //  摄像头节点缓存数据库字段定义
    protected static final String COLUMN_ROW_ID = "row_id";
    /**
     * Declared UNIQUE and NOT NULL below, so a second insert of the same id fails, which
     * MonitorCameraDB uses to switch to an update.
     */
    protected static final String COLUMN_NODE_ID = "node_id";
    protected static final String COLUMN_NODE_NAME = "node_name";
    protected static final String COLUMN_NODE_TYPE = "node_type";
    /**
     * Paging selects rows by this column together with row_id.
     */
    protected static final String COLUMN_PARENT_NODE_ID = "parent_node_id";
    protected static final String COLUMN_NEXT_SECTION_START_ID = "next_section_start_id";
    protected static final String COLUMN_SUB_NODE_COUNT = "sub_node_count";
    protected static final String COLUMN_CAMERA_NAME = "camera_name";
    protected static final String COLUMN_CAMERA_DN = "camera_dn";
    protected static final String COLUMN_CAMERA_PTZ = "camera_ptz";
    protected static final String COLUMN_CAMERA_RESERVED = "camera_reserved";
    /**
     * The only camera column without NOT NULL; every text camera column must receive at least an
     * empty string, even for nodes that are not cameras.
     */
    protected static final String COLUMN_CAMERA_STATUS = "camera_status";

    // 创建摄像头节点缓存数据库表sql语句
    protected static final String CREATE_CAMERA_NODE_TABLE = "CREATE TABLE IF NOT EXISTS "
            + TABLE_CAMERA_NODE
            + "(" + COLUMN_ROW_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + COLUMN_NODE_ID + " TEXT NOT NULL UNIQUE,"
            + COLUMN_NODE_NAME + " TEXT NOT NULL,"
            + COLUMN_NODE_TYPE + " INTEGER,"
            + COLUMN_PARENT_NODE_ID + " TEXT NOT NULL,"
            + COLUMN_NEXT_SECTION_START_ID + " TEXT NOT NULL,"
            + COLUMN_SUB_NODE_COUNT + " INTEGER,"
            + COLUMN_CAMERA_NAME + " TEXT NOT NULL,"
            + COLUMN_CAMERA_DN + " TEXT NOT NULL," // 摄像头DN
            + COLUMN_CAMERA_PTZ + " TEXT NOT NULL," // 是否支持全向摄像头控制
            + COLUMN_CAMERA_RESERVED + " TEXT NOT NULL,"
            + COLUMN_CAMERA_STATUS + " INTEGER" + ");";
}

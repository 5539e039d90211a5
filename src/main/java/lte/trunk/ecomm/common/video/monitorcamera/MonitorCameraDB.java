/*
 * Caches a tree of monitor-camera nodes in a SQLite table and reads it back page by page. A
 * single, lazily created instance owns one MonitorCameraDBHelper, built from the SM manager's
 * files path, and creates the table on first use. Each public operation takes mDBLock, fetches the
 * helper, works through its insert, update, query or delete calls, then closes the helper so the
 * next operation reopens the database. Nodes become ContentValues on the way in and are rebuilt
 * from cursor rows on the way out, with type "1" rows becoming MonitorCameraEndNode objects that
 * carry camera fields.
 */
package lte.trunk.ecomm.common.video.monitorcamera;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import java.util.ArrayList;

import lte.trunk.tapp.sdk.common.RuntimeEnv;
import lte.trunk.tapp.sdk.log.MyLog;
import lte.trunk.tms.api.sm.SMManager;

/**
 * 监控摄像头列表缓存数据库操作
 */
public class MonitorCameraDB extends MonitorCameraDBConstants {

    private static final String TAG = "MonitorCameraModule_DB";

    /**
     * Created once by getInstance and kept for the life of the process.
     */
    private static MonitorCameraDB mInstance = null;

    /**
     * Stays null when the files path is empty; every operation then logs and returns without
     * touching the database, and initDB can be called again to retry.
     */
    private MonitorCameraDBHelper mDBHelper = null;

    // 用于保护数据库
    private final Object mDBLock = new Object();

    /**
     * Private so instances only come from getInstance; the helper and table are set up here, at
     * the first request.
     */
    private MonitorCameraDB() {
        initDB();
    }

    /**
     * Synchronized on the class, so two threads asking at once cannot each build an instance and
     * open two helpers.
     */
    public static synchronized MonitorCameraDB getInstance() {
        if (mInstance == null) {
            mInstance = new MonitorCameraDB();
        }
        return mInstance;
    }

    /**
     * 创建DBHelper对象
     */
    private void initDBHelper() {
        // The database file sits directly under the SM manager's main files directory; a path of
        // /files gives /files/cameras.db.
        String path = SMManager.getDefaultManager().getFilesMainPath();
        if (TextUtils.isEmpty(path)) {
            MyLog.e(TAG, "db path is null");
            return;
        }

        String cameraPath = path + "/" + DATABASE_NAME;
        // The full file path is given as the helper's database name, so the file is not placed in
        // the app's default database folder.
        mDBHelper = new MonitorCameraDBHelper(RuntimeEnv.appContext, cameraPath);
    }

    /**
     * 初始化缓存数据库
     */
    public void initDB() {
        // Acts only while the helper is missing, so repeat calls after a success do nothing; table
        // creation follows here because the helper's onCreate leaves the schema empty.
        if (null == mDBHelper) {
            initDBHelper();
            createTable();
        }
    }

    private MonitorCameraDBHelper getDBHelper() {
        return mDBHelper;
    }

    /**
     * 创建监控摄像头数据库表
     */
    private void createTable() {

        // Holds mDBLock because the helper is closed at the end; without the lock, another
        // thread's close could shut the database in the middle of this statement.
        synchronized (mDBLock) {

            MonitorCameraDBHelper dbHelper = getDBHelper();
            if (null == dbHelper) {
                MyLog.e(TAG, "DBHelper is null");
                return;
            }

            // CREATE TABLE IF NOT EXISTS leaves an existing table and its rows untouched.
            dbHelper.execSQL(CREATE_CAMERA_NODE_TABLE);
            // Every operation closes the helper when done; the next call reopens the database
            // through getWritableDatabase.
            dbHelper.close();
        }
    }

    /**
     * 删除数据库表
     */
    public void deleteTable() {

        synchronized (mDBLock) {

            MonitorCameraDBHelper dbHelper = getDBHelper();
            if (null == dbHelper) {
                MyLog.e(TAG, "DBHelper is null");
                return;
            }

            // Clears every row rather than dropping the table, since the helper passes no where
            // clause.
            dbHelper.deleteTable(TABLE_CAMERA_NODE);
            dbHelper.close();

            // Runs while the lock is held; Java monitors are reentrant, so createTable's own
            // synchronized block does not stall here.
            createTable();
        }
    }

    /**
     * 批量插入摄像头节点
     * @param nodeList 摄像头节点
     */
    public void insertNodes(ArrayList<MonitorCameraNode> nodeList) {

        synchronized (mDBLock) {

            MonitorCameraDBHelper dbHelper = getDBHelper();
            // A null list or a missing helper skips the whole batch; an empty list only closes the
            // helper.
            if (null == nodeList || null == dbHelper) {
                MyLog.e(TAG, "Input params is null");
                return;
            }

            final String strWhereClause = COLUMN_NODE_ID + "=?";
            for (MonitorCameraNode node : nodeList) {

                ContentValues value = convertObjectToDBData(node);
                if (null != value) {
                    // node_id is UNIQUE, so inserting an id that is already cached makes insert
                    // return -1, and the node then updates the existing row instead, giving
                    // insert-or-update per node. The update does not touch row_id, so a refreshed
                    // node keeps its paging position.
                    long id = dbHelper.insertData(TABLE_CAMERA_NODE, value);
                    // 插入失败则更新数据库
                    if (-1 == id) {
                        String[] whereArgs = new String[1];
                        whereArgs[0] = node.getNodeId();

                        ContentValues updateValues = convertObjectToDBData(node);
                        dbHelper.updateData(TABLE_CAMERA_NODE, strWhereClause, whereArgs, updateValues);
                    }
                }
            }

            dbHelper.close();
        }
    }

    /**
     * 查询节点
     * @param parentId 父节点的ID
     * @param nextSectionStartId 下一区间起始节点ID
     * @param sectionLen 节点区间长度
     */
    public ArrayList<MonitorCameraNode> queryNodes(String parentId, String nextSectionStartId, int sectionLen) {

        // An empty parent id returns null before the lock is taken.
        if (TextUtils.isEmpty(parentId)) {
            MyLog.e(TAG, "Invalid node id");
            return null;
        }

        synchronized (mDBLock) {

            MonitorCameraDBHelper dbHelper = getDBHelper();
            if (null == dbHelper) {
                MyLog.e(TAG, "DB helper is null");
                return null;
            }

            StringBuffer sqlBuffer = new StringBuffer();
            String[] conditions = null;

            // 下一区间起始节点ID为空，则从第一个节点开始读取sectionLen个节点
            if (TextUtils.isEmpty(nextSectionStartId)) {

                // First page: rows whose parent matches, capped at sectionLen; parent "A" with
                // length 20 gives parent_node_id=? LIMIT ? bound to {"A", "20"}.
                sqlBuffer.append(COLUMN_PARENT_NODE_ID);
                sqlBuffer.append("=?");
                sqlBuffer.append(" LIMIT ?");

                int arraySize = 2;
                conditions = new String[arraySize];
                conditions[0] = parentId;
                conditions[1] = String.valueOf(sectionLen);
            } else {
                // 1. 查询下一区间起始节点ID对应的行ID
                sqlBuffer.append(COLUMN_NODE_ID);
                // Later pages first look up the start node by its id to learn its row_id, which
                // marks where the page begins.
                sqlBuffer.append("=?");

                int arraySize = 1;
                String[] tempConditions = new String[arraySize];
                tempConditions[0] = nextSectionStartId;
                Cursor queryCursor = dbHelper.queryData(TABLE_CAMERA_NODE, sqlBuffer.toString(), tempConditions, null);
                // An unknown start id ends the query with null rather than falling back to the
                // first page.
                if (null == queryCursor || 0 >= queryCursor.getCount()) {
                    MyLog.e(TAG, "Cursor is null");
                    dbHelper.close();

                    return null;
                }

                // 解析结果集
                queryCursor.moveToNext();
                // row_id is in the cursor because queryData asks for every column.
                int nRowIdx = queryCursor.getColumnIndex(COLUMN_ROW_ID);
                if (-1 == nRowIdx) {
                    MyLog.e(TAG, "column is null");
                    dbHelper.close();

                    return null;
                }
                int nRowId = queryCursor.getInt(nRowIdx);
                queryCursor.close();

                // 根据起始行ID读取数据库
                sqlBuffer.setLength(0);
                // Second query: siblings under the same parent whose row_id is strictly greater
                // than the start node's, up to sectionLen; start row_id 40 and length 20 bind
                // {"A", "40", "20"} and return at most 20 rows with row_id 41 or above.
                sqlBuffer.append(COLUMN_PARENT_NODE_ID);
                sqlBuffer.append("=? and ");
                sqlBuffer.append(COLUMN_ROW_ID);
                sqlBuffer.append(">?");
                sqlBuffer.append(" LIMIT ?");

                int arraySizeSec = 3;
                conditions = new String[arraySizeSec];
                conditions[0] = parentId;
                conditions[1] = String.valueOf(nRowId);
                conditions[2] = String.valueOf(sectionLen);
            }

            // 执行查询
            Cursor cursor = dbHelper.queryData(TABLE_CAMERA_NODE, sqlBuffer.toString(), conditions, null);
            // A failed query or one that matches nothing returns null, never an empty list.
            if (null != cursor && 0 < cursor.getCount()) {
                ArrayList<MonitorCameraNode> nodeList = new ArrayList<MonitorCameraNode>();
                while (cursor.moveToNext()) {

                    // 解析查询结果
                    MonitorCameraNode node = convertDBDataToObject(cursor);
                    // Rows that fail to convert are skipped, so the list can be shorter than the
                    // row count.
                    if (null != node) {
                        nodeList.add(node);
                    }
                }
                cursor.close();
                dbHelper.close();

                return nodeList;
            }

            MyLog.e(TAG, "cursor is null");
            dbHelper.close();
        }

        return null;
    }

    /**
     * 更新摄像头节点信息
     * @param node 摄像头节点
     */
    public void updateNode(MonitorCameraNode node) {

        synchronized (mDBLock) {

            MonitorCameraDBHelper dbHelper = getDBHelper();
            if (null == dbHelper) {
                MyLog.e(TAG, "Input params is null");
                return;
            }

            final String strWhereClause = COLUMN_NODE_ID + "=?";

            // 1. 查询是否存在该节点
            String[] whereArgs = new String[1];
            // Only rows that already exist are updated; an unknown id logs and returns without
            // inserting anything.
            whereArgs[0] = node.getNodeId();
            Cursor queryCursor = dbHelper.queryData(TABLE_CAMERA_NODE, strWhereClause, whereArgs, null);
            if (null == queryCursor || 0 >= queryCursor.getCount()) {
                if (null != queryCursor) {
                    queryCursor.close();
                }
                MyLog.e(TAG, "updateNode fail");
                dbHelper.close();
                return;
            }
            queryCursor.close();

            // 2. 更新数据库
            ContentValues values = convertObjectToDBData(node);
            // The same node_id clause and argument as the existence check select the row to
            // overwrite.
            dbHelper.updateData(TABLE_CAMERA_NODE, strWhereClause, whereArgs, values);
            dbHelper.close();
        }
    }

    /**
     * 将摄像头节点转换为对应的数据库数据，以便存储到数据库中
     * @param node 摄像头节点
     * @return 对应的数据库数据
     */
    private ContentValues convertObjectToDBData(MonitorCameraNode node) {

        // A null node yields null, which insertNodes skips.
        if (null == node) {
            MyLog.e(TAG, "Input params is null");
            return null;
        }

        ContentValues values = new ContentValues();

        // 节点类型为"1"表示终端节点
        boolean isEndNode = (0 == node.getNodeType().compareTo("1")) ? true : false;
        values.put(COLUMN_NODE_ID, node.getNodeId());
        values.put(COLUMN_NODE_NAME, node.getNodeName());
        values.put(COLUMN_NODE_TYPE, node.getNodeType());
        values.put(COLUMN_PARENT_NODE_ID, node.getParentNodeId());
        // A null next-section id is stored as an empty string because that column is NOT NULL.
        values.put(COLUMN_NEXT_SECTION_START_ID, (null == node.getNextSectionStartId()) ? "" : node.getNextSectionStartId());
        values.put(COLUMN_SUB_NODE_COUNT, node.getSubNodeCount());
        // Non-end nodes get empty strings, and 0 for status, in the camera columns, whose text
        // columns are declared NOT NULL, so one row layout fits both kinds; only an end node is
        // cast to read its camera fields.
        values.put(COLUMN_CAMERA_NAME, isEndNode ? ((MonitorCameraEndNode)node).getCameraName() : "");
        values.put(COLUMN_CAMERA_DN, isEndNode ? ((MonitorCameraEndNode)node).getCameraDN() : "");
        values.put(COLUMN_CAMERA_PTZ, isEndNode ? ((MonitorCameraEndNode)node).getPTZControl() : "");
        values.put(COLUMN_CAMERA_RESERVED, isEndNode ? ((MonitorCameraEndNode)node).getReserved() : "");
        values.put(COLUMN_CAMERA_STATUS, isEndNode ? ((MonitorCameraEndNode)node).getStatus() : 0);

        return values;
    }

    /**
     * 将数据库中的摄像头节点转换为对应的摄像头节点对象
     * @param cursor 指向摄像头节点数据的游标
     * @return 摄像头节点对象
     */
    private MonitorCameraNode convertDBDataToObject(Cursor cursor) {

        if (null == cursor) {
            MyLog.e(TAG, "Input params is null");
            return null;
        }

        MonitorCameraNode node;
        // The type is read back as a string and compared with "1", the same test used when
        // writing, so end nodes come back as MonitorCameraEndNode.
        String nodeType = cursor.getString(cursor.getColumnIndex(COLUMN_NODE_TYPE));
        boolean isEndNode = (0 == nodeType.compareTo("1")) ? true : false;
        if (isEndNode) {
            // Camera columns are read only for end nodes; other rows leave them unread.
            node = new MonitorCameraEndNode();
            ((MonitorCameraEndNode)node).setCameraName(cursor.getString(cursor.getColumnIndex(COLUMN_CAMERA_NAME)));
            ((MonitorCameraEndNode)node).setCameraDN(cursor.getString(cursor.getColumnIndex(COLUMN_CAMERA_DN)));
            ((MonitorCameraEndNode)node).setPTZControl(cursor.getString(cursor.getColumnIndex(COLUMN_CAMERA_PTZ)));
            ((MonitorCameraEndNode)node).setReserved(cursor.getString(cursor.getColumnIndex(COLUMN_CAMERA_RESERVED)));
            ((MonitorCameraEndNode)node).setStatus(cursor.getInt(cursor.getColumnIndex(COLUMN_CAMERA_STATUS)));
        } else {
            node = new MonitorCameraNode();
        }

        node.setNodeId(cursor.getString(cursor.getColumnIndex(COLUMN_NODE_ID)));
        node.setNodeName(cursor.getString(cursor.getColumnIndex(COLUMN_NODE_NAME)));
        node.setNodeType(nodeType);
        node.setParentNodeId(cursor.getString(cursor.getColumnIndex(COLUMN_PARENT_NODE_ID)));
        node.setNextSectionStartId(cursor.getString(cursor.getColumnIndex(COLUMN_NEXT_SECTION_START_ID)));
        node.setSubNodeCount(cursor.getInt(cursor.getColumnIndex(COLUMN_SUB_NODE_COUNT)));

        return node;
    }
}

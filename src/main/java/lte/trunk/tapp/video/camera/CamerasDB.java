/*
 * Stores and queries a camera directory in one SQLite file, plus a few header values in shared
 * preferences. The older flat "node" table is read by father_id. The "newNode" table holds
 * cameras, sub-nodes and one record-count row per level, and a "collection" table holds collected
 * camera DNs. Every public method that touches the database brackets its work with openDatabase
 * and closeDatabase, which share a reference count, so nested calls reuse one handle. Helpers that
 * take a SQLiteDatabase argument run on the caller's open handle and transaction and never open or
 * close it themselves.
 */
package lte.trunk.tapp.video.camera;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import lte.trunk.ecomm.common.video.utils.ListUtil;
import lte.trunk.ecomm.common.video.utils.NumUtil;
import lte.trunk.tapp.sdk.common.RuntimeEnv;
import lte.trunk.tapp.sdk.common.Utils;
import lte.trunk.tapp.sdk.log.MyLog;
import lte.trunk.tapp.video.utils.CloseUtil;
import lte.trunk.tms.api.sm.SMManager;

/**
 * Singleton over the camera database. Data-access calls first pass checkAvailable, which needs the
 * tables validated at construction (the loaded flag). They then borrow the shared handle through
 * openDatabase and give it back with closeDatabase. Paged reads keep per-queryId state in
 * nodeCache and the two cursor maps.
 */
public class CamerasDB {
    private static final String TAG = "CameraDB";
    /**
     * Name of the older hierarchy table, whose rows carry node_id, father_id, node_name, camera_dn
     * and is_node.
     */
    private String nodeTable = null;
    /**
     * Name of the level-based table. The same string is also used as the shared-preferences file
     * name in the constructor.
     */
    private String newNodeTable = "";
    /**
     * Table of collected camera DNs, keyed in queries by the CameraDN column.
     */
    private String collectionTable = "";
    private static final String dbFileName = "cameras.db";
    /**
     * Cleared by clearInstance, after which the next getInstance builds a fresh object and reopens
     * the helper.
     */
    private static volatile CamerasDB instance = null;
    private SharedPreferences sharedPreferences = null;
    /**
     * Next CameraOrNodeId handed out by nextCounter. newAddNodes reseeds it from the level's
     * SubNodeCount before each batch, so its value only matters within one call.
     */
    private int counter = 0;
    /**
     * Set only by loadData2 after both tables pass the helper's validation. While false,
     * checkAvailable rejects every call that uses it.
     */
    private boolean loaded = false;

    private CameraOpenHelper openHelper = null;

    /**
     * Per-queryId cursor state for queryNodeExistNextNodes. A null value marks a query whose last
     * page was already returned.
     */
    private Map<Integer, Cursor> nextNodesCursors = null;
    /**
     * Same per-queryId state as nextNodesCursors, kept separately for queryNodeNoNextNodes so both
     * listings can page under the same id.
     */
    private Map<Integer, Cursor> noNextNodesCursors = null;

    /**
     * Full result lists of queryNode keyed by queryId. Each call drains a size-limited chunk from
     * the front of the list, and the entry is removed once the list is empty.
     */
    private Map<Integer, LinkedList<Bundle>> nodeCache = new HashMap<Integer, LinkedList<Bundle>>();

    /**
     * Number of outstanding openDatabase calls not yet matched by closeDatabase. The handle is
     * opened when this goes from 0 to 1 and closed when it returns to 0.
     */
    private AtomicInteger openCounter = new AtomicInteger();
    /**
     * The shared handle, non-null only while openCounter is above zero and the open succeeded.
     */
    private SQLiteDatabase database = null;

    /**
     * Modes for newQuerySubNode. TYPE_INSERT_CAMERA_DETAILS makes a null cursor count as an
     * existing node, while TYPE_OTHER counts it as absent.
     */
    public static final int TYPE_OTHER = 0;
    public static final int TYPE_INSERT_CAMERA_DETAILS = 1;

    /**
     * Selectors for updateCameraOrNodeId. They reuse the values 0 and 1 of the constants above but
     * are read by a different method.
     */
    public static final int TYPE_UPDATE_CAMERA = 0;
    public static final int TYPE_UPDATE_NODE = 1;

    /**
     * A null context falls back to RuntimeEnv.appContext. If the files path is missing, the
     * constructor returns before the helper is created and loaded stays false. Every
     * checkAvailable caller then returns early, and openDatabase yields null because its call on
     * the null helper throws and is caught.
     */
    private CamerasDB(Context context) {
        Context mContext;
        if (context == null) {
            mContext = RuntimeEnv.appContext;
        } else {
            mContext = context;
        }
        nodeTable = "node";
        newNodeTable = "newNode";
        collectionTable = "collection";
        nextNodesCursors = new HashMap<Integer, Cursor>();
        noNextNodesCursors = new HashMap<Integer, Cursor>();

        // Header values such as the top node id, user DN, name, time and capability flag live in
        // this preferences file rather than in SQLite.
        sharedPreferences = mContext.getSharedPreferences(newNodeTable,
                Context.MODE_PRIVATE);

        String path = SMManager.getDefaultManager().getFilesMainPath();
        if (path == null) {
            MyLog.i(TAG, "the fileMainPath is null");
            return;
        }
        // The database file sits directly under the files main path, for example
        // "<path>/cameras.db".
        openHelper = CameraOpenHelper.getCameraOpenHelper(mContext, path + "/" + dbFileName);
        // Must follow helper creation, because table validation goes through openHelper.
        loadData2();
        MyLog.i(TAG, "CamerasDB inited");
    }

    /**
     * Builds the singleton on first use with the application context. Any constructor argument is
     * therefore ignored here.
     */
    public static CamerasDB getInstance() {
        if (instance == null) {
            synchronized (CamerasDB.class) {
                instance = new CamerasDB(RuntimeEnv.appContext);
            }
        }
        return instance;
    }

    /**
     * Releases the helper first and then drops the singleton, so a later getInstance runs the
     * constructor again and re-validates the tables.
     */
    public void clearInstance() {
        if (openHelper != null) {
            openHelper.clearInstance();

            synchronized (CamerasDB.class) {
                openHelper = null;
            }
        }

        if (instance != null) {
            synchronized (CamerasDB.class) {
                instance = null;
            }
        }
    }

    /**
     * Bulk-inserts rows into the old node table inside one transaction. It returns true only when
     * the loop finishes without an exception. Individual insert failures that return -1 instead of
     * throwing do not change the result.
     */
    public boolean addNodes(List<ContentValues> data) {
        boolean ret = false;
        if (checkAvailable(data)) {
            SQLiteDatabase database = openDatabase();
            if (null == database) {
                MyLog.e(TAG, "addNodes closeDatabase error: database is null");
                closeDatabase();
                return false;
            }

            // The transaction makes the batch all-or-nothing. If an exception is caught,
            // setTransactionSuccessful is skipped and endTransaction rolls every insert back.
            database.beginTransaction();
            try {
                for (ContentValues value : data) {
                    database.insert(nodeTable, null, value);
                }
                database.setTransactionSuccessful();
                ret = true;
            } catch (SQLiteException e) {
                MyLog.i(TAG, "addNodes SQLiteException");
            } catch (Exception e) {
                MyLog.i(TAG, "addNodes Exception");
            } finally {
                database.endTransaction();
                closeDatabase();
            }
        }
        return ret;
    }

    /**
     * Reads SubNodeCount from the record-count row (IsRecordCount 1) of levelId. It returns 0 when
     * the database is missing or no such row exists, and -1 when an exception is caught.
     */
    public int getCountByLevelId(String levelId) {
        int ret = -1;
        Cursor cur = null;
        try {
            SQLiteDatabase database = openDatabase();
            if (null == database)
            {
                MyLog.e(TAG, "getCountByLevelId closeDatabase error: database is null" );
                return 0;
            }

            String[] columns = new String[]{"_id", "SubNodeCount"};
            String selection = "LevelId=? AND IsRecordCount=?";
            String[] selectionArgs = new String[]{levelId, "1"};
            String orderBy = "_id asc";
            cur = database.query(newNodeTable, columns, selection, selectionArgs, null, null, orderBy);
            if (cur == null) {
                MyLog.i(TAG, "getCountByLevelId, cursor is null");
                return 0;
            } else if (cur.getCount() > 0) {
                // With several record-count rows, the lowest _id wins because of the ascending
                // order.
                int SubNodeCount= -1;
                if(cur.moveToFirst()) {
                    SubNodeCount= cur.getColumnIndex("SubNodeCount");
                }
                ret = cur.getInt(SubNodeCount);

            } else {
                MyLog.i(TAG, "getCountByLevelId no camera Node");
                return 0;
            }
        } catch (SQLiteException e) {
            MyLog.i(TAG, "getCountByLevelId SQLiteException");
        } catch (Exception e) {
            MyLog.i(TAG, "getCountByLevelId Exception ");
        } finally {
            CloseUtil.close(cur);
            closeDatabase();

        }
        return ret;
    }



    /**
     * Same lookup as getCountByLevelId but for the SubNodeTotalCount column, with the same 0 and
     * -1 results for missing data and errors.
     */
    public int getTotalCountByLevelId(String levelId) {
        int ret = -1;
        Cursor cur = null;
        try {
            SQLiteDatabase database = openDatabase();
            if (null == database)
            {
                MyLog.e(TAG, "getTotalCountByLevelId closeDatabase error: database is null" );
                return 0;
            }

            String[] columns = new String[]{"_id", "SubNodeTotalCount"};
            String selection = "LevelId=? AND IsRecordCount=?";
            String[] selectionArgs = new String[]{levelId, "1"};
            String orderBy = "_id asc";
            cur = database.query(newNodeTable, columns, selection, selectionArgs, null, null, orderBy);
            if (cur == null) {
                MyLog.i(TAG, "getTotalCountByLevelId, cursor is null");
                return 0;
            } else if (cur.getCount() > 0) {
                int SubNodeCount= -1;
                if(cur.moveToFirst()) {
                    SubNodeCount= cur.getColumnIndex("SubNodeTotalCount");
                }
                ret = cur.getInt(SubNodeCount);

            } else {
                MyLog.i(TAG, "getTotalCountByLevelId no camera Node");
                return 0;
            }
        } catch (SQLiteException e) {
            MyLog.i(TAG, "getTotalCountByLevelId SQLiteException");
        } catch (Exception e) {
            MyLog.i(TAG, "getTotalCountByLevelId Exception ");
        } finally {
            CloseUtil.close(cur);
            closeDatabase();
        }
        return ret;
    }

    /**
     * Checks, on the caller's handle, whether a row with the given LevelId and IsRecordCount
     * exists. Any count of one or more yields true. It needs both keys in data, and a null value
     * in selectionArgs makes the query throw, which is caught and returns false.
     */
    public boolean queryNodeInfo(ContentValues data, SQLiteDatabase database) {
        boolean ret = false;
        String levelId = data.getAsString("LevelId");
        String IsRecordCount = data.getAsString("IsRecordCount");
        Cursor cur = null;
        try {
            String[] columns = new String[]{"_id"};
            String selection = "LevelId=? AND IsRecordCount=?";
            String[] selectionArgs = new String[]{levelId, IsRecordCount};
            String orderBy = "_id asc";
            cur = database.query(newNodeTable, columns, selection, selectionArgs, null, null, orderBy);
            if (cur == null) {
                MyLog.i(TAG, "queryNodeInfo, cursor is null");
                ret = false;
            } else if (1 == cur.getCount()) {
                ret = true;
            } else if (cur.getCount() > 1) {
                MyLog.i(TAG, "queryNodeInfo more camera Node");
                ret = true;
            } else {
                MyLog.i(TAG, "queryNodeInfo no camera Node");
                ret = false;
            }
        } catch (SQLiteException e) {
            MyLog.i(TAG, "queryNodeInfo SQLiteException");
        } catch (Exception e) {
            MyLog.i(TAG, "queryNodeInfo Exception ");
        } finally {
            CloseUtil.close(cur);
        }
        return ret;
    }

    /**
     * Convenience form that uses TYPE_OTHER, so a null cursor reports the node as absent.
     */
    public boolean newQuerySubNode(ContentValues data, SQLiteDatabase database, List<Integer> cameraOrNodeList) {
        return newQuerySubNode(data, database, TYPE_OTHER, cameraOrNodeList);
    }
    /**
     * Looks for node rows (isNode 1) matching LevelId and SubLevel. When found, their
     * CameraOrNodeId values replace the contents of cameraOrNodeList. The return value tells
     * newAddNodes, insertNode and queryNodeExist whether the node already exists, and exceptions
     * always give false.
     */
    public boolean newQuerySubNode(ContentValues data, SQLiteDatabase database, int type, List<Integer> cameraOrNodeList) {
        boolean ret = false;
        String levelId = data.getAsString("LevelId");
        String subLevel = data.getAsString("SubLevel");
        Cursor cur = null;
        try {
            String[] columns = new String[]{"_id", "CameraOrNodeId"};
            String selection = "LevelId=? AND SubLevel=? AND isNode=?";
            String[] selectionArgs = new String[]{levelId, subLevel, "1"};
            String orderBy = "_id asc";
            cur = database.query(newNodeTable, columns, selection, selectionArgs, null, null, orderBy);
            // Only a null cursor depends on type. An empty result is false in both modes.
            if (cur == null) {
                MyLog.i(TAG, "[newQuerySubNode], cursor is null");
                if(type == TYPE_INSERT_CAMERA_DETAILS)
                {
                    ret = true;
                }
                else if(type == TYPE_OTHER)
                {
                    ret = false;
                }
            } else if (1 == cur.getCount()) {
                collectIds(cur, cameraOrNodeList);
                ret = true;
            } else if (cur.getCount() > 1) {
                MyLog.i(TAG, "[newQuerySubNode] more camera Node");
                collectIds(cur, cameraOrNodeList);
                ret = true;
            } else {
                MyLog.i(TAG, "[newQuerySubNode] no camera Node");
                ret = false;
            }
        }
        catch (SQLException e)
        {
            MyLog.i(TAG, "newQuerySubNode, SQLException");
            ret = false;
        }
        catch (Exception e)
        {
            MyLog.i(TAG, "newQuerySubNode, Exception");
            ret = false;
        } finally {
            CloseUtil.close(cur);
        }
        return ret;
    }

    /**
     * Replaces the list contents with every CameraOrNodeId in the cursor. A null list or cursor
     * leaves everything untouched. Callers pass only cursors with at least one row, so starting
     * with moveToFirst and a do-while reads each row once.
     */
    private void collectIds(Cursor cur, List<Integer> cameraOrNodeList) {
        if (cameraOrNodeList == null) {
            MyLog.i(TAG, "cameraOrNode list is null");
            return;
        }

        if (cur == null) {
            MyLog.i(TAG, "addCameraOrNodeList -- cursor is null");
            return;
        }

        try {
            int cameraOrNodeId = cur.getColumnIndexOrThrow("CameraOrNodeId");
            // Clearing happens after the column lookup. If the column is missing, the exception is
            // caught and the list keeps its earlier contents.
            cameraOrNodeList.clear();

            // The cursor may have been read before, so it is rewound rather than assumed to be at
            // its first row.
            cur.moveToFirst();
            do {
                int cameraOrNode = cur.getInt(cameraOrNodeId);
                MyLog.i(TAG, "query cameraOrNodeId : " + Utils.toSafeId(String.valueOf(cameraOrNode)) );
                cameraOrNodeList.add(cameraOrNode);
            } while (cur.moveToNext());
        }
        catch (IllegalArgumentException e)
        {
            MyLog.i(TAG, "addCameraOrNodeList Exception - Maybe : the column of (CameraOrNodeId) does not exist in the cursor");
        }

        catch (SQLException e)
        {
            MyLog.i(TAG, "addCameraOrNodeList, SQLException");
        } catch (Exception e)
        {
            MyLog.i(TAG, "addCameraOrNodeList, Exception");
        }
    }

    /**
     * Looks for camera rows (isNode "0") matching LevelId and CameraDN, and fills cameraOrNodeList
     * with their ids through collectIds. A null list is allowed and just skips collection. It
     * returns true when at least one row exists and false on null cursor, empty result or
     * exception.
     */
    public boolean newQuerySubCamera(ContentValues data, SQLiteDatabase database, List<Integer> cameraOrNodeList){
        boolean ret = false;
        String levelId = data.getAsString("LevelId");
        String cameraDN = data.getAsString("CameraDN");
        String isNode = data.getAsString("IsNode");

        MyLog.i(TAG, "cameraDN : " + Utils.toSafeId(cameraDN)
                + ", cameraName : " + Utils.toSafeText(data.getAsString("CameraName")));

        Cursor cur = null;
        try {
            String[] columns = new String[] {"_id", "CameraOrNodeId"};
            String selection = "LevelId=? AND CameraDN=? AND isNode=?";
            String[] selectionArgs = new String[] {levelId, cameraDN, "0"};
            String orderBy  = "_id asc";
            cur = database.query(newNodeTable, columns, selection, selectionArgs, null, null, orderBy);
            if (cur == null) {
                MyLog.i(TAG, "[newQuerySubCamera], cursor is null");
                ret = false;
            } else if (1 == cur.getCount()) {
                collectIds(cur, cameraOrNodeList);
                MyLog.i(TAG, "select 1 row!");
                ret = true;
            } else if (cur.getCount() > 1){
                MyLog.i(TAG, "[newQuerySubCamera] more camera Node");
                collectIds(cur, cameraOrNodeList);
                ret = true;
            } else {
                MyLog.i(TAG, "[newQuerySubCamera] no camera Node");
                ret = false;
            }
        } catch (SQLException e) {
            MyLog.i(TAG, "newQuerySubCamera, SQLException");
        } catch (Exception e) {
            MyLog.i(TAG, "newQuerySubCamera, Exception");
        } finally {
            CloseUtil.close(cur);
        }
        return ret;
    }

    public boolean newQuerySubCamera(ContentValues data, SQLiteDatabase database) {
        return newQuerySubCamera(data, database, null);
    }

    /**
     * Adds count to the level's SubNodeCount and stores nextId, on the caller's handle and inside
     * its transaction. The base value comes from the first record-count row. The update then
     * writes the sum to every record-count row of that level, for example SubNodeCount 5 plus
     * count 3 becomes 8. Nothing changes if no record-count row exists.
     */
    public void increaseSubNodeCountAndNextId(String levelId, SQLiteDatabase database, int count, String nextId){
        int SubNodeCount= 0;
        Cursor cur = null;

        if (database  == null) {
            MyLog.i(TAG, "increaseSubNodeCountAndNextId, db is null");
            return;
        }

        try {
            String[] columns = new String[] {"_id", "SubNodeCount", "NextId"};
            String selection = "LevelId=? AND IsRecordCount=?";
            String[] selectionArgs = new String[] {levelId, "1"};
            String orderBy  = "_id asc";
            cur = database.query(newNodeTable, columns, selection, selectionArgs, null, null, orderBy);
            if (cur == null) {
                MyLog.i(TAG, "increaseSubNodeCountAndNextId, cursor is null");
                return;
            }else if (1 == cur.getCount()) {
                if(cur.moveToFirst()) {
                    SubNodeCount= cur.getColumnIndex("SubNodeCount");
                }
            } else if (cur.getCount() > 1){
                if(cur.moveToFirst()) {
                    SubNodeCount = cur.getColumnIndex("SubNodeCount");
                }
                MyLog.i(TAG, "increaseSubNodeCountAndNextId, more camera node");
            }else {
                MyLog.i(TAG, "increaseSubNodeCountAndNextId no camera Node");
                return;
            }
            // Reached only after moveToFirst, so the read uses the first row's value. The -1 index
            // case cannot occur because count is at least one here.
            int Count = cur.getInt(SubNodeCount);
            Count = Count + count;
            ContentValues value = new ContentValues();
            value.put("SubNodeCount", Count);
            value.put("NextId", nextId);
            String whereClause = "LevelId=? AND IsRecordCount=?";
            String[] whereArgs = new String[] {String.valueOf(levelId), "1"};
            database.update(newNodeTable, value, whereClause, whereArgs);

        }catch (SQLException e) {
            MyLog.i(TAG, "increaseSubNodeCountAndNextId, SQLException");
        } catch (Exception e) {
            MyLog.i(TAG, "increaseSubNodeCountAndNextId, Exception");
        } finally {
            CloseUtil.close(cur);
        }
    }

    /**
     * Unboxes IsRecordCount, so a missing key throws NullPointerException into the caller. In
     * newAddNodes that aborts the loop and rolls the transaction back.
     */
    private boolean isRecordCountRow(ContentValues value) {
        boolean ret = false;
        int SubLevelType= (int) value.getAsInteger("IsRecordCount");
        if (1 == SubLevelType) {
            ret = true;
        } else {
            ret = false;
        }
        return ret;
    }

    /**
     * Same unboxing rule as isRecordCountRow, applied to IsNode.
     */
    private  boolean isNodeRow(ContentValues value) {
        boolean ret = false;
        int SubLevelType= (int) value.getAsInteger("IsNode");
        if (1 == SubLevelType) {
            ret = true;
        } else {
            ret = false;
        }
        return ret;
    }

    private int setCounter(int counter) {
        this.counter = counter;
        return this.counter;
    }

    /**
     * Post-increment: returns the current value and then advances it. A counter of 6 hands out 6
     * and leaves 7.
     */
    private int nextCounter() {
        return this.counter++;
    }

    /**
     * Merges one fetched page of a level into newNode inside a single transaction. Record-count
     * rows are inserted only if absent and are not counted. Existing nodes or cameras are counted
     * only when updateIfNeeded reassigns their id, and new rows get the next id and are counted.
     * Finally SubNodeCount grows by that count and NextId is stored. Exceptions are not caught
     * here: they roll the batch back and propagate after the handle is released.
     */
    public boolean newAddNodes(List<ContentValues> data, String levelId, String nextId) {
        boolean ret = false;
        List<Integer> cameraOrNodeList = new ArrayList<Integer>();
        int count = 0;

        if (checkAvailable(data)) {
            SQLiteDatabase database = openDatabase();
            if (null == database) {
                MyLog.e(TAG, "newAddNodes closeDatabase error: database is null");
                closeDatabase();
                return false;
            }

            // The transaction begins before queryOrderNumber runs. Because openCounter is already
            // above zero, that call reuses this handle and its closeDatabase leaves it open.
            database.beginTransaction();

            int orderNumber = queryOrderNumber(levelId);
            MyLog.i(TAG, "[newAddNodes] orderNumber = " + Utils.toSafeId(String.valueOf(orderNumber)));
            // New ids continue after the stored count. With SubNodeCount 5, the first new or
            // renumbered row gets CameraOrNodeId 6, the next 7, and so on. queryNodeCamera later
            // pages by these ids.
            setCounter(orderNumber+1);

            try {
                for (ContentValues value : data) {
                    // Record-count rows carry the level's totals. They are written once and never
                    // renumbered, so later pages do not reset SubNodeCount.
                    if (isRecordCountRow(value)) {
                        if (!queryNodeInfo(value, database)) {
                            database.insert(newNodeTable, null, value);
                        }
                        continue;
                    }

                    // For matched rows the id list comes from the existing rows. updateIfNeeded
                    // renumbers them only when one of those ids is -1.
                    if (isNodeRow(value)) {
                        if (newQuerySubNode(value, database, cameraOrNodeList)) {
                            boolean updated = updateIfNeeded(cameraOrNodeList, value, database, TYPE_UPDATE_NODE);
                            if (updated) {
                                count += 1;
                            }
                            continue;
                        }
                    } else {
                        if (newQuerySubCamera(value, database, cameraOrNodeList)) {
                            boolean updated = updateIfNeeded(cameraOrNodeList, value, database, TYPE_UPDATE_CAMERA);
                            if (updated) {
                                count += 1;
                            }
                            continue;
                        }
                    }


                    // Reached only for rows that matched nothing. They get a fresh sequential id
                    // and count toward SubNodeCount.
                    value.put("CameraOrNodeId", nextCounter());
                    database.insert(newNodeTable, null, value);
                    count += 1;
                }
                // Runs inside the same transaction, so the count update commits or rolls back
                // together with the rows it counts.
                increaseSubNodeCountAndNextId(levelId, database, count, nextId);
                database.setTransactionSuccessful();
                ret = true;
            } finally {
                // Always runs, which both rolls back an unsuccessful batch and balances the
                // openDatabase above even when an exception propagates.
                database.endTransaction();
                closeDatabase();
            }
        }
        return ret;
    }

    /**
     * Renumbers an already stored row when any of its collected ids equals -1. It writes the whole
     * value, now carrying a fresh CameraOrNodeId, over the matching rows through
     * updateCameraOrNodeId. It returns whether that renumbering was needed, not whether the update
     * changed rows, and an empty list or null value gives false.
     */
    private boolean updateIfNeeded(List<Integer> cameraOrNodeList, ContentValues value, SQLiteDatabase database, int types) {
        if (ListUtil.isEmpty(cameraOrNodeList) || value == null) {
            return  false;
        }

        boolean need = false;
        for (Integer i : cameraOrNodeList) {
            if (NumUtil.equals(i, -1)) {
                need = true;
                break;
            }
        }

        String levelId = value.getAsString("LevelId");
        String subLevel= value.getAsString("SubLevel");

        MyLog.i(TAG, "node[levelId:" + Utils.toSafeId(levelId) + ", subLevel:" + Utils.toSafeId(subLevel) + "]; isNeedUpdate : " + need);

        // The counter advances even if the update affects no row, so the id is consumed either
        // way.
        if (need) {
            value.put("CameraOrNodeId", nextCounter());

            int result = updateCameraOrNodeId(database, value, types);
            if (result > 0) {
                MyLog.i(TAG, "node is update! now CameraOrNodeId = " + ((int)counter-1));
            }
        }

        return need;
    }

    /**
     * 1. update camera CameraOrNodeId value, camera_levelId = ?, and cameraDN = ?
     * 2. update node CameraOrNodeId value, node_levelId=?  and subLevel = ?
     */
    private int updateCameraOrNodeId(SQLiteDatabase database, ContentValues value, int types) {

        // Writes every column of value, not only CameraOrNodeId, over the rows selected by the
        // type's key. Returns 0 on null input, the affected row count from update, or -1 for a
        // type other than the two handled.
        if (database == null) {
            MyLog.i(TAG, "updateCameraOrNodeId, but db is null");
            return 0;
        }

        if (value == null) {
            MyLog.i(TAG, "updateCameraOrNodeId, but the data(need update) is null");
            return 0;
        }

        int ret = -1;
        switch (types) {
            case TYPE_UPDATE_CAMERA:{
                // For Camera
                String camera_levelId = value.getAsString("LevelId");
                String cameraDN= value.getAsString("CameraDN");
                String whereClause = "LevelId=? AND CameraDN=? AND isNode=?";
                String[] whereArgs = new String[] {camera_levelId, cameraDN, "0"};

                MyLog.i(TAG, "TYPE_UPDATE_CAMERA == camera_levelId : " +  Utils.toSafeId(camera_levelId)
                        + ", cameraDN : " +  Utils.toSafeId(cameraDN));

                ret = database.update(newNodeTable, value, whereClause, whereArgs);
                break;
            }

            case TYPE_UPDATE_NODE: {
                //For Node
                String node_levelId = value.getAsString("LevelId");
                String subLevel= value.getAsString("SubLevel");
                String whereClause = "LevelId=? AND SubLevel=? AND isNode=?";
                String[] whereArgs = new String[] {node_levelId, subLevel, "1"};

                MyLog.i(TAG, "TYPE_UPDATE_NODE == node_levelId : " +  Utils.toSafeId(node_levelId)
                        + ", subLevel : " +  Utils.toSafeId(subLevel));

                ret = database.update(newNodeTable, value, whereClause, whereArgs);
                break;
            }
        }

        return ret;
    }


    /**
     * Writes the top node id into the preferences file. apply() stores it asynchronously, so a
     * read right after returns the new value from memory.
     */
    public void setTopNodeId(String tId) {
        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("id", tId);
            editor.apply();
        } else {
            MyLog.i(TAG, "[setTopNodeId] SharedPreferences is null");
        }
    }

    public void setUserDn(String userDn) {
        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("userDn", userDn);
            editor.apply();
        } else {
            MyLog.i(TAG, "[setUserDn] SharedPreferences is null");
        }
    }

    /**
     * Empties newNode only after the tables were validated. The record-count rows go too, so the
     * next newAddNodes for any level starts numbering from 1.
     */
    public void clearNewNodeTable() {
        MyLog.i(TAG, "clearNewNodeTable begin");
        if (loaded){
            try
            {
                SQLiteDatabase database = openDatabase();
                if (null != database) {
                    database.delete(newNodeTable, null, null);
                    MyLog.i(TAG, "clearNewNodeTable over");
                }
                else
                {
                    MyLog.e(TAG, "clearNewNodeTable closeDatabase error: database is null" );
                }
            } catch (SQLiteException e1) {
                MyLog.i(TAG, "clearNewNodeTable SQLiteException");
            } catch (Exception e2) {
                MyLog.i(TAG, "clearNewNodeTable Exception ");
            } finally {
                closeDatabase();
            }
        } else {
            MyLog.i(TAG, "[clearNewNodeTable] mIsLoaded =  " + loaded);
        }
    }

    /**
     * Removes every preference key, including the capability flag. Until it is set again,
     * queryCameraInfo and queryCameraName read the old node table.
     */
    public void clearNodeData() {
        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.clear();
            editor.apply();
        } else {
            MyLog.i(TAG, "[clearNodeData] SharedPreferences is null");
        }
    }

    /**
     * Returns null both when the value was never stored and when no preferences object exists.
     */
    public String getUserdn() {
        if (sharedPreferences != null) {
            return sharedPreferences.getString("userDn", null);
        } else {
            MyLog.i(TAG, "[userDn] SharedPreferences is null");
        }
        return null;
    }

    public String getTopNodeId() {
        if (sharedPreferences != null) {
            return sharedPreferences.getString("id", null);
        } else {
            MyLog.i(TAG, "[getTopNodeId] SharedPreferences is null");
        }
        return null;
    }

    public void setTopNodeName(String name) {
        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("name", name);
            editor.apply();
        } else {
            MyLog.i(TAG, "[setTopNodeName] SharedPreferences is null");
        }
    }

    public String getTopNodeName() {
        if (sharedPreferences != null) {
            return sharedPreferences.getString("name", null);
        } else {
            MyLog.i(TAG, "[getTopNodeName] SharedPreferences is null");
        }
        return null;
    }

    /**
     * Selects which table the camera lookups read. true means the level-based newNode table and
     * false means the old node table.
     */
    public void setHierarchyNodeCapability(boolean capability) {
        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean("capability", capability);
            editor.apply();
        } else {
            MyLog.i(TAG, "[setHierarchyNodeCapability] SharedPreferences is null");
        }
    }

    /**
     * Defaults to false, so with no stored flag the old node table is used.
     */
    public boolean getHierarchyNodeCapability() {
        if (sharedPreferences != null) {
            return sharedPreferences.getBoolean("capability", false);
        } else {
            MyLog.i(TAG, "[getTopNodeTime] SharedPreferences is null");
        }
        return false;
    }

    public void setTopNodeTime(String time) {
        MyLog.i(TAG, "setTopNodeTime time = " + time);
        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("time", time);
            editor.apply();
        } else {
            MyLog.i(TAG, "[setTopNodeTime] SharedPreferences is null");
        }
    }

    public String getTopNodeTime() {
        if (sharedPreferences != null) {
            return sharedPreferences.getString("time", null);
        } else {
            MyLog.i(TAG, "[getTopNodeTime] SharedPreferences is null");
        }
        return null;
    }

    /**
     * Serves the children of place_holder from the old node table in size-limited chunks keyed by
     * queryId. The first call loads every child into nodeCache and then recurses to serve the
     * first chunk. Later calls with the same id drain further chunks, and once the cached list is
     * empty the entry is dropped and null is returned. A cached id ignores place_holder, and
     * checkAvailable on the boxed int only checks the loaded flag.
     */
    public List<Bundle> queryNode(int place_holder, int queryId) {
        MyLog.i(TAG, "queryNode, queryId:" + Utils.toSafeId(String.valueOf(queryId)));
        LinkedList<Bundle> datas = nodeCache.get(queryId);
        if(datas == null) {
            if (!checkAvailable(place_holder)) {
                return null;
            }
            // Even an empty result is cached. The recursive call then finds size 0, removes the
            // entry and returns null, so "no children" and "no more pages" look the same to the
            // caller.
            LinkedList<Bundle> result = new LinkedList<Bundle>();
            Cursor cur = null;
            try {
                SQLiteDatabase database = openDatabase();
                if (null == database) {
                    MyLog.e(TAG, "queryNode closeDatabase error: database is null");
                    return null;
                }
                String[] columns = new String[]{"_id", "node_id", "node_name", "father_id", "camera_dn", "is_node"};
                String selection = "father_id=?";
                String[] selectionArgs = new String[]{Integer.toString(place_holder)};
                String orderBy = "node_name asc";
                cur = database.query(nodeTable, columns, selection, selectionArgs, null, null, orderBy);
                if (cur != null && cur.moveToFirst()) {
                    do {
                        Bundle cmd = new Bundle();
                        cmd.putInt("node_id", cur.getInt(cur.getColumnIndex("node_id")));
                        cmd.putString("node_name", cur.getString(cur.getColumnIndex("node_name")));
                        cmd.putString("camera_dn", cur.getString(cur.getColumnIndex("camera_dn")));
                        cmd.putInt("is_node", cur.getInt(cur.getColumnIndex("is_node")));
                        cmd.putInt("father_id", cur.getInt(cur.getColumnIndex("father_id")));
                        // push inserts at the head of the linked list, so the cached order is the
                        // reverse of the query's ascending node_name order.
                        result.push(cmd);
                    } while (cur.moveToNext());
                }
            } catch (SQLiteException e) {
                MyLog.i(TAG, "queryNode SQLiteException");
            } catch (Exception e) {
                MyLog.i(TAG, "queryNode Exception");
            } finally {
                CloseUtil.close(cur);
                closeDatabase();
            }
            // Reached also after a caught exception, in which case whatever rows were read before
            // it are cached and served.
            nodeCache.put(queryId, result);
            MyLog.i(TAG, "queryNode total =" + result.size());
            return queryNode(place_holder, queryId);
        } else {
            if(datas.size()>0) {
                List<Bundle> results = new ArrayList<Bundle>();
                int totalSize = 0;
                while(true){
                    Bundle cmd = null;
                    try {
                        // getFirst throws on an empty list. That exception marks the end of the
                        // cache and returns the chunk gathered so far.
                        cmd = (Bundle) datas.getFirst();
                    } catch (Exception e) {
                        //no next element
                        MyLog.i(TAG, "queryNode end");
                        return results;
                    }

                    if(cmd != null) {
                        String node_name = cmd.getString("node_name");
                        String camera_dn = cmd.getString("camera_dn");
                        // Estimated cost per entry is 98 plus the lengths of name and DN. A node
                        // "Gate1" with DN "10001" adds 108, and the chunk stops once the running
                        // total passes 400000.
                        totalSize += 98;
                        if(node_name != null)
                            totalSize += node_name.length();
                        if(camera_dn != null)
                            totalSize += camera_dn.length();
                        // The entry that crosses the limit is neither removed nor returned, so it
                        // opens the next chunk.
                        if(totalSize > 400000) {
                            MyLog.i(TAG, "data size exceed aidl limit");
                            return results;
                        }else {
                            datas.removeFirst();
                            results.add(cmd);
                        }
                    } else {
                        MyLog.i(TAG, "queryNode end");
                        return results;
                    }
                }
            } else {
                // An empty cached list means everything was served. Removing the entry lets the
                // same queryId start a fresh load on the next call.
                nodeCache.remove(Integer.valueOf(queryId));
                return null;
            }
        }
    }

    /**
     * Lists sub-nodes (is_node 1) under place_holder from the old table, ordered by node_name.
     * Each Bundle costs an estimated 98 bytes plus its name and DN lengths, and the loop stops
     * once the running size passes 400000. The map entry for queryId records the outcome: the
     * cursor when the limit stopped the loop, or null when the rows ran out. A later call that
     * finds a null entry removes it and returns null, which ends the sequence.
     */
    public List<Bundle> queryNodeExistNextNodes(int place_holder, int queryId) {
        MyLog.i(TAG, "queryNodeExistNextNodes, queryId:" + Utils.toSafeId(String.valueOf(queryId)));
        List<Bundle> result = new ArrayList<Bundle>();
        int listSize = 0;
        boolean bFlag = false;
        Cursor cur = null;
        int id_index = -1;
        int node_name_index = -1;
        int camera_dn_index = -1;
        int is_node_index = -1;
        int father_id_index = -1;

        try {
            if (!checkAvailable(place_holder)) {
                return result;
            }

            // The stored-entry branch takes the column positions from the mapped cursor instead of
            // querying again.
            if (nextNodesCursors.containsKey(queryId)) {
                if(nextNodesCursors.get(queryId) == null) {
                    MyLog.i(TAG, "queryNodeExistNextNodes end of the query, return null");
                    nextNodesCursors.remove(queryId);
                    return null;
                }
                cur = nextNodesCursors.get(queryId);
                if(cur == null) {
                    MyLog.i(TAG, "queryNodeExistNextNodes cursor inside map is null, error");
                    return null;
                }
                id_index = cur.getColumnIndex("node_id");
                node_name_index = cur.getColumnIndex("node_name");
                camera_dn_index = cur.getColumnIndex("camera_dn");
                is_node_index = cur.getColumnIndex("is_node");
                father_id_index = cur.getColumnIndex("father_id");
            } else {
                // This branch opens a handle only here. The finally block's closeDatabase still
                // runs on the other branch, where openCounter was not raised by this call.
                SQLiteDatabase database = openDatabase();
                if (null == database) {
                    MyLog.e(TAG, "queryNodeExistNextNodes closeDatabase error: database is null");
                    return null;
                }

                String[] columns = new String[]{"_id", "node_id","node_name", "father_id", "camera_dn", "is_node"};
                String selection = "father_id=? AND is_node=?";
                String[] selectionArgs = new String[] {Integer.toString(place_holder), "1"};
                String orderBy  = "node_name asc";
                cur = database.query(nodeTable, columns, selection, selectionArgs, null, null, orderBy);
                if (cur == null) {
                    MyLog.i(TAG, "queryNodeExistNextNodes, cursor is null");
                    return null;
                } else if (cur.getCount() > 0) {
                    if(cur.moveToFirst()) {
                        id_index = cur.getColumnIndex("node_id");
                        node_name_index = cur.getColumnIndex("node_name");
                        camera_dn_index = cur.getColumnIndex("camera_dn");
                        is_node_index = cur.getColumnIndex("is_node");
                        father_id_index = cur.getColumnIndex("father_id");
                    }
                } else {
                    MyLog.i(TAG, "queryNodeExistNextNodes no camera Node");
                    return null;
                }
            }

            // The size check runs before a row is added, so a chunk may exceed 400000 by one
            // entry. For example, at 399990 the next row is still added and only the following
            // check stops the loop.
            while (true) {
                if (cur.getInt(is_node_index) == 1) {
                    if(listSize > 400000) {
                        MyLog.i(TAG, "data size exceed aidl limit");
                        bFlag = true;
                        break;
                    }
                    Bundle cmd = new Bundle();
                    cmd.putInt("node_id", cur.getInt(id_index));
                    cmd.putString("node_name", cur.getString(node_name_index));
                    cmd.putString("camera_dn", cur.getString(camera_dn_index));
                    cmd.putInt("is_node", cur.getInt(is_node_index));
                    cmd.putInt("father_id", cur.getInt(father_id_index));
                    result.add(cmd);
                    listSize += 98;
                    if(cur.getString(node_name_index) !=null) {
                        listSize += cur.getString(node_name_index).length();
                    }
                    if(cur.getString(camera_dn_index) !=null) {
                        listSize += cur.getString(camera_dn_index).length();
                    }
                } else if (!cur.moveToNext()) {
                    break;
                }
                if (!cur.moveToNext()) {
                    break;
                }
            }

            // bFlag true means the limit cut the listing short. false means every row was read,
            // and the null entry tells the next call to finish.
            if(bFlag == true) {
                //use new cursor instead of old
                MyLog.i(TAG, "put cursor into map, listSize:" + listSize);
                nextNodesCursors.remove(queryId);
                nextNodesCursors.put(queryId, cur);
            } else {
                MyLog.i(TAG, "close cursor");
                nextNodesCursors.put(queryId, null);
            }
            return result;
        } catch (SQLiteException e) {
            MyLog.i(TAG, "queryNodeExistNextNodes SQLiteException");
            return result;
        }catch (Exception e) {
            MyLog.i(TAG, "queryNodeExistNextNodes exception ");
            return result;
        } finally {
            CloseUtil.close(cur);
            closeDatabase();
        }
    }

    //about camera
    public int queryOrderNumber(String levelId) {
        // Returns the level's stored SubNodeCount, which newAddNodes uses as the base for new
        // CameraOrNodeId values. Unlike getCountByLevelId, it returns 0 also after a caught
        // exception, so numbering restarts at 1 in that case.
        int ret = 0;
        Cursor cur = null;
        try {
            SQLiteDatabase database = openDatabase();
            if (null == database)
            {
                MyLog.e(TAG, "queryOrderNumber closeDatabase error: database is null" );
                return 0;
            }

            String[] columns = new String[]{"_id", "SubNodeCount"};
            String selection = "LevelId=? AND IsRecordCount=?";
            String[] selectionArgs = new String[]{levelId, "1"};
            String orderBy = "_id asc";
            cur = database.query(newNodeTable, columns, selection, selectionArgs, null, null, orderBy);
            if (cur == null) {
                MyLog.i(TAG, "queryOrderNumber, cursor is null");
                return 0;
            } else if (cur.getCount() > 0) {
                int SubNodeCount= -1;
                if(cur.moveToFirst()) {
                    SubNodeCount= cur.getColumnIndex("SubNodeCount");
                }

                ret = cur.getInt(SubNodeCount);
                MyLog.i(TAG, "queryOrderNumber, count = " + ret);
            } else {
                MyLog.i(TAG, "queryOrderNumber no camera Node");
                return 0;
            }
        } catch (SQLiteException e) {
            MyLog.i(TAG, "queryOrderNumber SQLiteException");
        } catch (Exception e) {
            MyLog.i(TAG, "queryOrderNumber Exception ");
        } finally {
            CloseUtil.close(cur);
            closeDatabase();
        }
        return ret;
    }

    /**
     * Returns the NextId that increaseSubNodeCountAndNextId stored on the level's record-count
     * row. It returns null when there is no handle, no row or an exception, and otherwise the
     * value of the lowest-_id row.
     */
    public String queryCameraListNextId(String levelId) {
        String nextId = null;
        Cursor cur = null;
        try {
            SQLiteDatabase database = openDatabase();
            if (null == database)
            {
                MyLog.e(TAG, "queryCameraListNextId closeDatabase error: database is null" );
                return null;
            }

            String[] columns = new String[]{"_id", "NextId"};
            String selection = "LevelId=? AND IsRecordCount=?";
            String[] selectionArgs = new String[]{levelId, "1"};
            String orderBy = "_id asc";
            cur = database.query(newNodeTable, columns, selection, selectionArgs, null, null, orderBy);
            if (cur == null) {
                MyLog.i(TAG, "queryCameraListNextId, cursor is null");
                return null;
            } else if (cur.getCount() > 0) {
                int id_nextId= -1;
                if(cur.moveToFirst()) {
                    id_nextId= cur.getColumnIndex("NextId");
                }
                nextId = cur.getString(id_nextId);
                MyLog.i(TAG, "queryCameraListNextId, nextId = " + Utils.toSafeId(nextId) );
            } else {
                MyLog.i(TAG, "queryCameraListNextId no nextId");
                return null;
            }
        } catch (SQLiteException e) {
            MyLog.i(TAG, "queryCameraListNextId SQLiteException");
        } catch (Exception e) {
            MyLog.i(TAG, "queryCameraListNextId Exception ");
        } finally {
            CloseUtil.close(cur);
            closeDatabase();
        }
        return nextId;
    }

    /**
     * Looks up PTZControl of the first newNode row with the given CameraDN and parses it as an
     * int. A missing row, null value or non-numeric text all give 0. Integer.parseInt(null) throws
     * NumberFormatException, which is caught below.
     */
    public int queryPTZInfo(String mCallNum) {
        int ptzInfo = 0;
        String mPTZInfo = null;
        Cursor cur = null;
        MyLog.i(TAG, "[queryPTZInfo] mCallNum = " + Utils.toSafeId(mCallNum));

        try {
            SQLiteDatabase database = openDatabase();
            if (null == database)
            {
                MyLog.e(TAG, "queryPTZInfo closeDatabase error: database is null" );
                return 0;
            }

            String[] columns = new String[]{"_id", "PTZControl"};
            String selection = "CameraDN=?";
            String[] selectionArgs = new String[]{mCallNum};
            String orderBy = "_id asc";
            cur = database.query(newNodeTable, columns, selection, selectionArgs, null, null, orderBy);
            if (cur == null) {
                MyLog.i(TAG, "queryPTZInfo, cursor is null");
                return ptzInfo;
            } else if (cur.getCount() > 0) {

                int id_ptzInfo= -1;
                if(cur.moveToFirst()) {
                    id_ptzInfo= cur.getColumnIndex("PTZControl");
                }
                mPTZInfo = cur.getString(id_ptzInfo);

            } else {
                MyLog.i(TAG, "queryPTZInfo no nextId");
                return ptzInfo;
            }
        } catch (SQLiteException e) {
            MyLog.i(TAG, "queryPTZInfo SQLiteException");
        } catch (Exception e) {
            MyLog.i(TAG, "queryPTZInfo Exception ");
        } finally {
            CloseUtil.close(cur);
            closeDatabase();
        }
        MyLog.i(TAG, "queryPTZInfo, mPTZInfo = " + mPTZInfo);
        // Parsing happens after the handle is released, so a bad value never holds the database
        // open.
        try {
            ptzInfo = Integer.parseInt(mPTZInfo);
        } catch (NumberFormatException e) {
            MyLog.i(TAG, "erro msg = NumberFormatException");
        }
        return ptzInfo;
    }

    /**
     * Returns the cameras and nodes of levelId whose CameraOrNodeId lies in the inclusive range
     * beginId to endId, excluding record-count rows and ordered by id. For example, 1 and 20
     * return at most the first twenty entries numbered by newAddNodes. An empty list comes back
     * when the level has no record-count row, nothing matches, or an error is caught.
     */
    public List<Bundle> queryNodeCamera(String levelId, int beginId, int endId) {
        MyLog.i(TAG, "---queryNodeCamera");
        List<Bundle> result = new ArrayList<Bundle>();
        Cursor cur = null;
        int LevelId_index = 0;
        int LevelName_index = 0;
        int FatherId_index = 0;
        int SubLevel_index = 0;
        int SubLevelName_index = 0;
        int IsNode_index = 0;
        int CameraDN_index = 0;
        int CameraName_index = 0;
        int Department_index = 0;
        int PTZControl_index = 0;
        int CameraOrNodeId_index = 0;
        try {
            if (!checkAvailable(levelId)) {
                return result;
            }
            SQLiteDatabase database = openDatabase();
            if (null == database) {
                MyLog.e(TAG, "queryNodeCamera closeDatabase error: database is null");
                return result;
            }
            // IsRecordCount is stored as an Integer here, but queryNodeInfo reads it with
            // getAsString, which yields "1" for the selection argument.
            ContentValues nodeInfo = new ContentValues();
            nodeInfo.put("LevelId",levelId);
            nodeInfo.put("IsRecordCount", 1);
            String[] columns = new String[]{"_id", "LevelId", "LevelName", "FatherId", "SubLevel", "SubLevelName", "CameraOrNodeId", "IsNode", "CameraDN", "CameraName", "Department", "PTZControl"};
            String selection = "LevelId=? AND CameraOrNodeId>=? AND CameraOrNodeId<=? AND IsRecordCount=?";
            String[] selectionArgs = new String[]{levelId, Integer.toString(beginId), Integer.toString(endId), "0"};
            String orderBy  = "CameraOrNodeId asc";
            cur = database.query(newNodeTable, columns, selection, selectionArgs, null, null, orderBy);
            if (cur == null) {
                MyLog.i(TAG, "queryNodeCamera, cursor is null");
                return result;
            } else if (!queryNodeInfo(nodeInfo, database)) {
                MyLog.i(TAG, "---queryNodeCamera , nodeId is:" + Utils.toSafeId(levelId) + " , NodeInfo is null");
                return result;
            } else if (cur.getCount() > 0) {
                if(cur.moveToFirst()) {
                    LevelId_index= cur.getColumnIndex("LevelId");
                    LevelName_index= cur.getColumnIndex("LevelName");
                    FatherId_index= cur.getColumnIndex("FatherId");
                    SubLevel_index= cur.getColumnIndex("SubLevel");
                    SubLevelName_index= cur.getColumnIndex("SubLevelName");
                    CameraOrNodeId_index= cur.getColumnIndex("CameraOrNodeId");
                    IsNode_index= cur.getColumnIndex("IsNode");
                    CameraDN_index= cur.getColumnIndex("CameraDN");
                    CameraName_index= cur.getColumnIndex("CameraName");
                    Department_index= cur.getColumnIndex("Department");
                    PTZControl_index= cur.getColumnIndex("PTZControl");
                }

            } else {
                MyLog.i(TAG, "queryNodeCamera no camera Node");
                return result;
            }
            // Reached only when the cursor was moved to its first row above, so every matching row
            // is read once.
            do {
                Bundle cmd = new Bundle();
                cmd.putString("LevelId", cur.getString(LevelId_index));
                cmd.putString("LevelName", cur.getString(LevelName_index));
                cmd.putString("FatherId", cur.getString(FatherId_index));
                cmd.putString("SubLevel", cur.getString(SubLevel_index));
                cmd.putString("SubLevelName", cur.getString(SubLevelName_index));
                cmd.putInt("CameraOrNodeId", cur.getInt(CameraOrNodeId_index));
                cmd.putInt("IsNode", cur.getInt(IsNode_index));
                cmd.putString("CameraDN", cur.getString(CameraDN_index));
                cmd.putString("CameraName", cur.getString(CameraName_index));
                cmd.putString("Department", cur.getString(Department_index));
                cmd.putString("PTZControl", cur.getString(PTZControl_index));
                result.add(cmd);
            } while (cur.moveToNext());
        } catch (SQLiteException e) {
            MyLog.i(TAG, "queryNodeCamera SQLiteException");
        } catch (Exception e) {
            MyLog.i(TAG, "queryNodeCamera Exception ");
        } finally {
            CloseUtil.close(cur);
            closeDatabase();
        }
        return result;
    }

    /**
     * Same paging scheme as queryNodeExistNextNodes, but it lists cameras (is_node 0) under
     * place_holder and keeps its state in noNextNodesCursors.
     */
    public List<Bundle> queryNodeNoNextNodes(int place_holder, int queryId) {
        MyLog.i(TAG, "queryNodeNoNextNodes, queryId:" + Utils.toSafeId(String.valueOf(queryId)));
        List<Bundle> result = new ArrayList<Bundle>();
        int listSize = 0;
        boolean bFlag = false;
        Cursor cur = null;
        int id_index = -1;
        int node_name_index = -1;
        int camera_dn_index = -1;
        int is_node_index = -1;
        int father_id_index = -1;

        try {
            if (!checkAvailable(place_holder)) {
                return result;
            }

            if (noNextNodesCursors.containsKey(queryId)) {
                if(noNextNodesCursors.get(queryId) == null) {
                    MyLog.i(TAG, "queryNodeNoNextNodes end of the query, return null");
                    noNextNodesCursors.remove(queryId);
                    return null;
                }
                cur = noNextNodesCursors.get(queryId);
                if(cur == null) {
                    MyLog.i(TAG, "queryNodeNoNextNodes cursor inside map is null, error");
                    return null;
                }
                id_index = cur.getColumnIndex("node_id");
                node_name_index = cur.getColumnIndex("node_name");
                camera_dn_index = cur.getColumnIndex("camera_dn");
                is_node_index = cur.getColumnIndex("is_node");
                father_id_index = cur.getColumnIndex("father_id");
            } else {
                SQLiteDatabase database = openDatabase();
                if (null == database) {
                    MyLog.e(TAG, "queryNodeNoNextNodes closeDatabase error: database is null");
                    return null;
                }

                String[] columns = new String[]{"_id", "node_id","node_name", "father_id", "camera_dn", "is_node"};
                String selection = "father_id=? AND is_node=?";
                String[] selectionArgs = new String[] {Integer.toString(place_holder), "0"};
                String orderBy  = "node_name asc";
                cur = database.query(nodeTable, columns, selection, selectionArgs, null, null, orderBy);
                if (cur == null) {
                    MyLog.i(TAG, "queryNodeNoNextNodes, cursor is null");
                    return null;
                } else if (cur.getCount() > 0) {
                    if(cur.moveToFirst()) {
                        id_index = cur.getColumnIndex("node_id");
                        node_name_index = cur.getColumnIndex("node_name");
                        camera_dn_index = cur.getColumnIndex("camera_dn");
                        is_node_index = cur.getColumnIndex("is_node");
                        father_id_index = cur.getColumnIndex("father_id");
                    }
                } else {
                    MyLog.i(TAG, "queryNodeNoNextNodes no camera Node");
                    return null;
                }
            }

            // The size estimate and the check-before-add order match queryNodeExistNextNodes, so a
            // chunk can overshoot 400000 by one entry.
            while (true) {
                if (cur.getInt(is_node_index) == 0) {
                    if(listSize > 400000) {
                        MyLog.i(TAG, "data size exceed aidl limit");
                        bFlag = true;
                        break;
                    }
                    Bundle cmd = new Bundle();
                    cmd.putInt("node_id", cur.getInt(id_index));
                    cmd.putString("node_name", cur.getString(node_name_index));
                    cmd.putString("camera_dn", cur.getString(camera_dn_index));
                    cmd.putInt("is_node", cur.getInt(is_node_index));
                    cmd.putInt("father_id", cur.getInt(father_id_index));
                    result.add(cmd);
                    listSize += 98;
                    if(cur.getString(node_name_index) !=null) {
                        listSize += cur.getString(node_name_index).length();
                    }
                    if(cur.getString(camera_dn_index) !=null) {
                        listSize += cur.getString(camera_dn_index).length();
                    }
                } else if (!cur.moveToNext()) {
                    break;
                }
                if (!cur.moveToNext()) {
                    break;
                }
            }

            if(bFlag == true) {
                //use new cursor instead of old
                MyLog.i(TAG, "put cursor into map, listSize:" + listSize);
                noNextNodesCursors.remove(queryId);
                noNextNodesCursors.put(queryId, cur);
            } else {
                MyLog.i(TAG, "close cursor");
                noNextNodesCursors.put(queryId, null);
            }
            return result;
        } catch (SQLiteException e) {
            MyLog.i(TAG, "queryOrderNumber SQLiteException");
            return result;
        }catch (Exception e) {
            MyLog.i(TAG, "queryOrderNumber Exception ");
            return result;
        } finally {
            CloseUtil.close(cur);
            closeDatabase();
        }
    }
    /**
     * Builds a readable location path for a camera DN. The stored capability flag picks the table,
     * and the two builders use different separators and stop rules.
     */
    public String queryCameraInfo(String cameraDN){
        boolean capability = getHierarchyNodeCapability();
        MyLog.i(TAG, "queryCameraInfo : getHierarchyNodeCapability : " + capability);
        if (capability){
            return queryCameraInfoNew(cameraDN);
        } else {
            return queryCameraInfoOld(cameraDN);
        }
    }

    /**
     * Builds the path from the old node table. It starts with the camera's node_name and prepends
     * each parent's name plus ">" while father_id is not 0. For example, a camera "Cam" with
     * father 7, where node 7 is "B" with father 3 and node 3 is "A" with father 0, gives
     * "A>B>Cam". An empty string comes back when the DN is unknown.
     */
    private String queryCameraInfoOld(String cameraDN){

        StringBuilder nodeName = new StringBuilder();
        String ret = nodeName.toString();
        int father_id = -1;
        Cursor cur = null;
        Cursor pur = null;
        if (!checkAvailable(cameraDN)) {
            return ret;
        }
        try {
            SQLiteDatabase database = openDatabase();
            if (null == database) {
                MyLog.e(TAG, "queryCameraInfoInOldDB closeDatabase error: database is null");
                return null;
            }
            // The projection is one string naming two columns. The query builder copies it
            // verbatim into the SELECT list, so both columns are returned.
            cur = database.query(nodeTable, new String[]{"father_id, node_name"}, "camera_dn =?", new String[]{cameraDN}, null, null, null);
            if (cur == null) {
                MyLog.i(TAG, "queryCameraInfo, cursor is null");
                return null;
            }
            if (cur.getCount() > 0) {
                int nextIndex = -1;
                int fatherIdIndex = -1;
                if(cur.moveToFirst()) {
                    nextIndex= cur.getColumnIndex("node_name");
                    fatherIdIndex= cur.getColumnIndex("father_id");
                }

                String nextName = cur.getString(nextIndex);
                father_id = cur.getInt(fatherIdIndex);
                // ret is always empty here, so the builder starts with just the camera's own name.
                nodeName = new StringBuilder(ret + nextName);

                // walk up the parent chain until the root (father_id 0)
                while(father_id != 0){
                    try{
                        pur = database.query(nodeTable, new String[]{"father_id, node_name"}, "node_id =?", new String[]{Integer.toString(father_id)}, null, null, null);
                        if(pur != null){
                            if(pur.getCount() > 0){

                                int sfatherIdIndex = -1;
                                int snodeNameIndex = -1;
                                if(pur.moveToFirst()) {
                                    sfatherIdIndex= pur.getColumnIndex("father_id");
                                    snodeNameIndex= pur.getColumnIndex("node_name");
                                }

                                try {
                                    String snextName = pur.getString(snodeNameIndex);
                                    father_id = pur.getInt(sfatherIdIndex);
                                    nodeName = nodeName.insert(0, snextName + ">");
                                }catch (SQLiteException e)
                                {
                                    MyLog.i(TAG, "queryCameraInfoInOldDB SQLiteException");
                                }catch (Exception e)
                                {
                                    MyLog.i(TAG, "queryCameraInfoInOldDB Exception ");
                                }
                            } else {
                                // A missing parent row stops the walk and keeps the partial path
                                // already built.
                                break;
                            }
                        } else {
                            MyLog.i(TAG, "cursor is null");
                            break;
                        }
                    }catch (SQLiteException e)
                    {
                        MyLog.i(TAG, "queryCameraInfoInOldDB SQLiteException");
                    }catch (Exception e)
                    {
                        MyLog.i(TAG, "queryCameraInfoInOldDB Exception ");
                    } finally {
                        CloseUtil.close(pur);
                    }
                }
            }
        }catch (SQLiteException e)
        {
            MyLog.i(TAG, "queryCameraInfoInOldDB SQLiteException");
        }catch (Exception e)
        {
            MyLog.i(TAG, "queryCameraInfoInOldDB Exception ");
        } finally {
            CloseUtil.close(cur);
            closeDatabase();
        }
        return nodeName.toString();

    }

    /**
     * Builds the path from newNode. It starts with the camera row's LevelName, then repeatedly
     * finds the row whose SubLevel equals the current LevelId and prepends that row's LevelName
     * with " > ". For example, a camera at level 12 "East", whose parent row has LevelId 3 "City",
     * and whose grandparent row has LevelId "0", gives "City > East". The walk stops at an empty
     * or "0" parent id, or when no parent row exists.
     */
    private String queryCameraInfoNew(String cameraDN){
        MyLog.i(TAG, "queryCameraInfoInNewDB");
        String info = "";
        Cursor cur = null;
        Cursor pur = null;

        if (!checkAvailable(cameraDN)) {
            return info;
        }

        try {
            SQLiteDatabase database = openDatabase();
            if (null == database) {
                MyLog.e(TAG, "queryCameraInfoInNewDB closeDatabase error: database is null" );
                return null;
            }

            cur = database.query(newNodeTable, new String[]{"LevelId, LevelName"}, "CameraDN = ?", new String[]{cameraDN},
                    null, null, null);

            if (cur == null) {
                MyLog.i(TAG, "queryCameraInfo, cursor is null");
                return null;
            } else if (cur.getCount() > 0) {
                int levelIdIndex = -1;
                int levelNameIndex = -1;
                if (cur.moveToFirst()) {
                    levelIdIndex = cur.getColumnIndex("LevelId");
                    levelNameIndex = cur.getColumnIndex("LevelName");
                }
                String levelId = cur.getString(levelIdIndex);
                String levelName = cur.getString(levelNameIndex);

                // Concatenating with an empty string turns a null LevelName into the text "null"
                // instead of leaving info null.
                info = ""+ levelName;
                // prepend parent level names until the root level is reached
                while(true) {
                    try {
                        pur = database.query(newNodeTable, new String[]{"LevelId, LevelName"}, "SubLevel =?", new String[]{levelId},
                                null, null, null);

                        if (pur != null) {
                            if (pur.getCount() > 0) {
                                int levelIdIndex1 = -1;
                                int levelNameIndex1 = -1;
                                if (pur.moveToFirst()) {
                                    levelIdIndex1 = pur.getColumnIndex("LevelId");
                                    levelNameIndex1 = pur.getColumnIndex("LevelName");
                                }

                                String levelId1 = pur.getString(levelIdIndex1);
                                // A parent LevelId of "0" or empty marks the root. That row's name
                                // is not prepended.
                                if(TextUtils.isEmpty(levelId1) || "0".equals(levelId1)){
                                    break;
                                }
                                levelId = levelId1;

                                String levelName1 = pur.getString(levelNameIndex1);
                                StringBuilder info1 = new StringBuilder(info);
                                info1.insert(0, " > ");
                                info1.insert(0, levelName1);
                                info = info1.toString();
                            } else {
                                break;
                            }
                        } else {
                            MyLog.i(TAG, "cursor is null");
                            break;
                        }
                    } catch (SQLiteException e) {
                        MyLog.i(TAG, "queryCameraInfoInNewDB SQLiteException");
                    } catch (Exception e) {
                        MyLog.i(TAG, "queryCameraInfoInNewDB exception ");
                    } finally {
                        CloseUtil.close(pur);
                    }
                }
            }
        } catch (SQLiteException e) {
            MyLog.i(TAG, "queryCameraInfoInNewDB SQLiteException");
        } catch (Exception e) {
            MyLog.i(TAG, "queryCameraInfoInNewDB exception ");
        } finally {
            CloseUtil.close(cur);
            closeDatabase();
        }
        return info;
    }

    /**
     * Returns the stored display name of a camera DN, taking CameraName from newNode when the
     * capability flag is set and node_name from the old table otherwise. The first matching row is
     * used, and null comes back when nothing matches or on error.
     */
    public String queryCameraName(String cameraDN){
        String name = null;
        Cursor cur = null;

        if (!checkAvailable(cameraDN)) {
            return name;
        }

        String COLUMN_NAME;
        String TABLE_NAME;
        String WHERE_NAME;
        boolean capability = getHierarchyNodeCapability();
        if (capability){
            TABLE_NAME = newNodeTable;
            COLUMN_NAME = "CameraName";
            WHERE_NAME = "CameraDN=?";
        }else {
            TABLE_NAME = nodeTable;
            COLUMN_NAME = "node_name";
            WHERE_NAME = "camera_dn=?";
        }

        try {
            SQLiteDatabase database = openDatabase();
            if (null == database) {
                MyLog.e(TAG, "queryCameraName closeDatabase error: database is null" );
                return null;
            }
            cur = database.query(TABLE_NAME, new String[]{COLUMN_NAME}, WHERE_NAME, new String[]{cameraDN},
                    null, null, null);

            if (cur == null) {
                MyLog.i(TAG, "queryCameraName got no result");
                return null;
            }

            if (cur.getCount() > 0) {
                int nodeNameIndex = -1;
                if (cur.moveToFirst()) {
                    nodeNameIndex = cur.getColumnIndex(COLUMN_NAME);
                }
                String nodeName = cur.getString(nodeNameIndex);
                name = nodeName;
            }
        } catch (SQLiteException e) {
            MyLog.i(TAG, "queryCameraName SQLiteException");
        } catch (Exception e) {
            MyLog.i(TAG, "queryCameraName exception ");
        } finally {
            CloseUtil.close(cur);
            closeDatabase();
        }
        return name;
    }

    /**
     * Empties the old node table, but only after the tables were validated at construction.
     */
    public void clearTable() {
        if (loaded){
            try
            {
                SQLiteDatabase database = openDatabase();
                if (null != database) {
                    database.delete(nodeTable, null, null);
                }
                else
                {
                    MyLog.e(TAG, "clearTable closeDatabase error: database is null" );
                }
            } catch (SQLiteException e1) {
                MyLog.i(TAG, "clearTable SQLiteException");
            } catch (Exception e2) {
                MyLog.i(TAG, "clearTable exception ");
            } finally {
                closeDatabase();
            }
        }
    }

    /**
     * Runs once from the constructor. Both tables must pass the helper's checks before loaded
     * turns true, so a failure on either leaves the whole object unusable.
     */
    private synchronized void loadData2() {
        if (!openHelper.isValidTable(nodeTable)) {
            MyLog.e(TAG, "loadData(), invalid table name");
            return;
        }
        if (!openHelper.isValidTable2(newNodeTable)) {
            MyLog.e(TAG, "loadData(), invalid table name2");
            return;
        }
        loaded = true;
    }

    /**
     * Gate used by most public entry points: rejects a null argument and any call before loadData2
     * succeeded. A boxed int is never null, so for queryNode and the paging methods only the
     * loaded flag matters.
     */
    private boolean checkAvailable(Object method) {
        if (method == null) {
            MyLog.e(TAG, "invalid parameters");
            return false;
        }

        if (!loaded){
            MyLog.e(TAG, "sqlite not ready");
            return false;
        }

        return true;
    }

    /**
     * Reports whether a node row exists for value's LevelId and SubLevel. It answers true for null
     * input, a missing handle or a null cursor, so callers skip inserting whenever existence
     * cannot be established. Exceptions inside the lookup still give false.
     */
    public boolean queryNodeExist(ContentValues value) {
        if (value == null) {
            MyLog.e(TAG, "the content values is null.");
            return true;
        }

        boolean ret = true;
        try
        {
            SQLiteDatabase database = openDatabase();
            if (null == database) {
                MyLog.e(TAG, "queryNodeExist closeDatabase error: database is null" );
                return true;
            }

            ret = newQuerySubNode(value, database, TYPE_INSERT_CAMERA_DETAILS, null);
        } catch (SQLiteException e1) {
            MyLog.i(TAG, "queryNodeExist SQLiteException");
        } catch (Exception e2) {
            MyLog.i(TAG, "queryNodeExist Exception ");
        } finally {
            closeDatabase();
        }
        return ret;
    }

    /**
     * Reports whether a camera row exists for value's LevelId and CameraDN. A missing handle
     * leaves the default true, while exceptions inside newQuerySubCamera give false.
     */
    public boolean queryCameraExist(ContentValues value){
        boolean ret = true;
        try
        {
            SQLiteDatabase database=openDatabase();
            if (null != database) {
                ret = newQuerySubCamera(value, database);
            }
            else
            {
                MyLog.e(TAG, "queryCameraExist closeDatabase error: database is null" );
            }
        } catch (SQLiteException e1) {
            MyLog.i(TAG, "queryCameraExist SQLiteException");
        } catch (Exception e2) {
            MyLog.i(TAG, "queryCameraExist Exception ");
        } finally {
            closeDatabase();
        }
        return ret;
    }

    // newNode Table operation
    /**
     * Inserts the given nodes and cameras into the newNode table, skipping rows that already exist.
     * The transaction is committed only if every insert succeeds.
     */
    public boolean insertNode(List<ContentValues> insert_list){
        // ret starts true and is ANDed with each insert outcome. Skipped rows leave it unchanged,
        // so a batch made only of existing rows returns true and commits nothing new.
        boolean ret = true;

        if(insert_list == null || insert_list.size() == 0){
            MyLog.i(TAG, "no data need insert.");
            return false;
        }

        if (!checkAvailable(insert_list)) {
            MyLog.i(TAG, "checkParam(insert_list) is not pass!");
            return false;
        }

        SQLiteDatabase database=openDatabase();
        if (null == database) {
            MyLog.e(TAG, "insertNode closeDatabase error: database is null" );
            return false;
        }

        database.beginTransaction();
        try {

            for (ContentValues map: insert_list) {
                // Unboxing a missing IsNode throws NullPointerException. The catch below turns it
                // into false, and the transaction rolls back.
                int subLevelType = (int) map.getAsInteger("IsNode");
                if (subLevelType == 1){
                    if (newQuerySubNode(map, database, null)) {
                        MyLog.i(TAG, "the node is exist in database!");
                        continue;
                    }
                } else if (subLevelType == 0){
                    if (newQuerySubCamera(map, database, null)) {
                        MyLog.i(TAG, "the camera is exist in database!");
                        continue;
                    }
                } else {
                    MyLog.i(TAG, "Not sure whether it's camera or node.");
                    continue;
                }

                boolean b = (database.insert(newNodeTable, null, map) > 0);
                if (false == b)
                {
                    int levelId = (int) map.getAsInteger("LevelId");
                    String levelName = map.getAsString("LevelName");
                    int subLevel = (int) map.getAsInteger("SubLevel");
                    String subLevelName = map.getAsString("SubLevelName");

                    MyLog.i(TAG, "---------------- Insert Fail Data Start -----------------");
                    MyLog.i(TAG, "levelId : "+ Utils.toSafeId(Integer.toString(levelId))
                            + ", levelName : "+ Utils.toSafeText(levelName)
                            + ", subLevel : "+ Utils.toSafeId(Integer.toString(subLevel))
                            + ", subLevelName : "+ Utils.toSafeText(subLevelName));
                    MyLog.i(TAG, "---------------- Insert Fail Data  End  -----------------");
                }
                // A single failed insert makes ret false for the rest of the loop, so
                // setTransactionSuccessful is skipped and every row of the batch rolls back.
                ret &= b;
            }
            if (ret == true)
            {
                database.setTransactionSuccessful();
            }
        } catch (SQLiteException e1) {
            MyLog.i(TAG, "insertNode SQLiteException");
            ret = false;
        } catch (Exception e2) {
            MyLog.e(TAG, "the method(insertNode()) has exception!");
            ret = false;
        } finally {
            database.endTransaction();
            closeDatabase();
        }

        MyLog.e(TAG, "Insert Status : " + ret);
        return ret;
    }

    // collection Table
    public List<String> addCollectionCamera(List<ContentValues> cameras){

        // Adds cameras to the collection table in one transaction and returns the DNs actually
        // inserted. DNs already collected are skipped and not reported. It returns null when the
        // list is null or the tables are not ready, and an empty list without a handle.
        if (!checkAvailable(cameras)) {
            MyLog.i(TAG, "checkParam(insert_list) is not pass!");
            return null;
        }

        List<String> rets = new ArrayList<String>();
        SQLiteDatabase database=openDatabase();
        if (null == database) {
            MyLog.e(TAG, "addCollectionCamera closeDatabase error: database is null" );
            closeDatabase();
            return rets;
        }

        database.beginTransaction();
        try {
            for (ContentValues value : cameras) {
                // Checking before inserting keeps each DN at most once in the collection table,
                // since nothing else here prevents duplicates.
                if (!isCameraDNCollected(database, value)) {
                    boolean b = (database.insert(collectionTable, null, value) > 0);
                    if (b) {
                        String cameraDN = value.getAsString("CameraDN");
                        rets.add(cameraDN);
                    }
                }
            }
            database.setTransactionSuccessful();
        } catch (SQLiteException e1) {
            MyLog.i(TAG, "addCollectionCamera SQLiteException");
        } catch (Exception e2) {
            MyLog.i(TAG, "addCollectionCamera Exception");
        } finally {
            database.endTransaction();
            closeDatabase();
        }

        return rets;
    }

    /**
     * True when the collection table holds at least one row with value's CameraDN. A null handle,
     * no match or a caught exception give false. It runs on the caller's handle and does not
     * release it.
     */
    public boolean isCameraDNCollected(SQLiteDatabase database, ContentValues value){
        boolean ret = false;
        Cursor cur = null;

        if (database == null) {
            MyLog.i(TAG, "the database is null, please check!");
        } else {
            MyLog.i(TAG, "isCameraDNCollected");
            String cameraDN = value.getAsString("CameraDN");
            try {
                cur = database.query(collectionTable, new String[]{"CameraDN"}, "CameraDN =?", new String[]{cameraDN},
                        null, null, null);

                if (cur != null && cur.getCount() > 0) {
                    MyLog.i(TAG, Utils.toSafeId(cameraDN) + " is collected.");
                    ret = true;
                } else {
                    MyLog.i(TAG, Utils.toSafeId(cameraDN) + " is not collected.");
                    ret = false;
                }
            } catch (SQLiteException e) {
                MyLog.i(TAG, "isCameraDNCollected SQLiteException");
            } catch (Exception e) {
                MyLog.i(TAG, "isCameraDNCollected Exception ");
            } finally {
                CloseUtil.close(cur);
            }
        }
        return ret;
    }

    /**
     * Returns every collected DN wrapped in a ContentValues. On an empty table, the read on the
     * unpositioned cursor throws and is caught, so the list comes back empty rather than null. It
     * returns null only when the tables are not ready.
     */
    public ArrayList<ContentValues> queryAllCollectedCameras() {
        if (!loaded)
        {
            MyLog.i(TAG, "the db is not loaded");
            return null;
        }

        ArrayList<ContentValues> rets = new ArrayList<ContentValues>();
        Cursor cur = null;
        SQLiteDatabase database=openDatabase();
        try {
            if (null == database) {
                MyLog.e(TAG, "queryAllCollectedCameras closeDatabase error: database is null" );
                return rets;
            }

            cur = database.query(collectionTable, new String[]{"CameraDN"}, null, null, null, null, null);

            if (cur != null) {
                int index_camera_DN = cur.getColumnIndexOrThrow("CameraDN");
                cur.moveToFirst();
                do {
                    String cameraDN_value = cur.getString(index_camera_DN);
                    ContentValues value = new ContentValues();
                    value.put("CameraDN",cameraDN_value);
                    rets.add(value);
                } while (cur.moveToNext());
            }
        } catch (SQLiteException e) {
            MyLog.i(TAG, "queryAllCollectedCameras SQLiteException");
        } catch (Exception e2) {
            MyLog.i(TAG, "queryAllCollectedCameras Exception ");
        } finally {
            CloseUtil.close(cur);
            closeDatabase();
        }
        return rets;
    }

    /**
     * Splits the given DNs by whether newNode knows them. Each known DN adds a Bundle with its
     * CameraDN and CameraName to collected_cameras, once per matching row, and each unknown DN is
     * returned. Entries without a CameraDN are skipped. When collected_cameras is null, the method
     * fills a local list the caller never sees.
     */
    public List<String> getNeedQuestUDCCameras(List<ContentValues> cameras, List<Bundle> collected_cameras){
        if(cameras == null || cameras.size() == 0){
            MyLog.i(TAG, "cameras is null");
            return null;
        }
        Cursor cursor = null;
        List<String> notExistCameras = new ArrayList<String>();

        if(collected_cameras == null){
            collected_cameras = new ArrayList<Bundle>();
        }

        SQLiteDatabase database = openDatabase();
        if (null == database) {
            MyLog.e(TAG, "getNeedQuestUDCCameras closeDatabase error: database is null" );
            closeDatabase();
            return notExistCameras;
        }

        for(ContentValues value: cameras)
        {
            String cameraDN = value.getAsString("CameraDN");
            if (cameraDN == null){
                MyLog.i(TAG, "the collected CameraDN is null");
                continue;
            }
            try {
                String[] columns = new String[]{"CameraDN", "CameraName"};
                String selection = "CameraDN = ?";
                String[] selectionArgs = new String[]{cameraDN};
                String groupBy = null;
                String having = null;
                String orderBy = null;

                cursor = database.query(newNodeTable,
                        columns, selection, selectionArgs,
                        groupBy, having, orderBy);

                // A DN present in several rows adds one Bundle per row, so collected_cameras can
                // hold duplicates.
                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    do {
                        int index_campra_DN = cursor.getColumnIndexOrThrow("CameraDN");
                        int index_camera_name = cursor.getColumnIndexOrThrow("CameraName");

                        Bundle single = new Bundle();
                        MyLog.i(TAG, "query --- ok!");
                        String cameraDN_value = cursor.getString(index_campra_DN);
                        String camera_name = cursor.getString(index_camera_name);
                        MyLog.i(TAG, "CameraDN : " + Utils.toSafeId(cameraDN_value));
                        MyLog.i(TAG, "CameraName : " + Utils.toSafeText(camera_name));
                        single.putString("CameraDN", cameraDN_value);
                        single.putString("CameraName", camera_name);
                        collected_cameras.add(single);
                    } while (cursor.moveToNext());
                }else{
                    // A caught exception adds nothing to either list, so a DN that fails to query
                    // is reported neither as known nor as missing.
                    notExistCameras.add(cameraDN);
                }

            }catch (SQLiteException e){
                MyLog.i(TAG, "getNeedQuestUDCCameras SQLiteException");
            } catch (Exception e) {
                MyLog.i(TAG, "getNeedQuestUDCCameras Exception ");
            } finally {
                CloseUtil.close(cursor);
            }
        }
        closeDatabase();

        return notExistCameras;
    }

    /**
     * Deletes DNs from the collection table in one transaction and returns the DNs that are no
     * longer collected. That includes DNs that were never collected, while a delete that removes
     * nothing leaves the DN out. It returns null for a null list or unready tables.
     */
    public List<String> removeCollectedCamera(List<ContentValues> cameras) {
        if (!checkAvailable(cameras)) {
            MyLog.i(TAG, "checkParam(insert_list) is not pass!");
            return null;
        }

        MyLog.i(TAG, "removeCollectedCamera");
        List<String> rets = new ArrayList<String>();
        SQLiteDatabase database = openDatabase();
        if (null == database) {
            MyLog.e(TAG, "removeCollectedCamera closeDatabase error: database is null" );
            closeDatabase();
            return rets;
        }

        database.beginTransaction();
        try {
            for (ContentValues value : cameras) {
                String cameraDN = value.getAsString("CameraDN");
                MyLog.i(TAG, "remove DN : " + Utils.toSafeId(cameraDN));
                // The existence check runs on this handle inside the open transaction, so it sees
                // deletes made earlier in the same loop.
                if (isCameraDNCollected(database, value)) {
                    // do delete operation
                    String whereClause = "CameraDN = ?";
                    String[] whereArgs = new String[]{cameraDN};
                    int delete_Status = database.delete(collectionTable, whereClause, whereArgs);
                    if (delete_Status > 0) {
                        rets.add(cameraDN);
                    } else {
                        MyLog.i(TAG, Utils.toSafeId(cameraDN) + " can not delete!");
                    }
                } else {
                    rets.add(cameraDN); // add it to result set, stands for removed success.
                }
            }
            database.setTransactionSuccessful();
        } catch (SQLiteException e1) {
            MyLog.i(TAG, "removeCollectedCamera SQLiteException");
        } catch (Exception e2) {
            MyLog.i(TAG, "removeCollectedCamera Exception");
        } finally {
            database.endTransaction();
            closeDatabase();
        }
        return rets;
    }

    /**
     * Reports whether one camera's DN is in the collection table. It returns false for null input,
     * unready tables, a missing handle or an error.
     */
    public boolean getCollectionStatus(ContentValues camera){

        boolean ret = false;
        MyLog.i(TAG, "getCollectionStatus");

        if (!checkAvailable(camera)) {
            MyLog.i(TAG, "checkParam(insert_list) is not pass!");
            return ret;
        }

        SQLiteDatabase database = openDatabase();
        try {
            if (null == database) {
                MyLog.e(TAG, "getCollectionStatus , db is null return");
                return ret;
            }

            ret = isCameraDNCollected(database, camera);
        }catch (SQLiteException e1) {
            MyLog.i(TAG, "getCollectionStatus SQLiteException");
        }catch (Exception e2) {
            MyLog.i(TAG, "getCollectionStatus Exception ");
        }finally {
            closeDatabase();
        }
        MyLog.i(TAG, "getCollectionStatus : " + ret);
        return ret;
    }

    /**
     * Counts the rows of the collection table by running a full query and reading the cursor
     * count. It returns 0 when no handle is available or an error is caught.
     */
    public int getCollectionCount(){
        int ret = 0;
        MyLog.i(TAG, "getCollectionCount : ");
        SQLiteDatabase database=openDatabase();
        Cursor cursor = null;
        try {
            if (null == database) {
                MyLog.e(TAG, "getCollectionCount closeDatabase error: database is null" );
                return 0;
            }

            cursor = database.query(collectionTable, new String[]{"CameraDN"}, null, null, null, null, null);
            if (cursor != null) {
                ret = cursor.getCount();
            }
        } catch (SQLiteException e1) {
            MyLog.i(TAG, "getCollectionCount SQLiteException");
        } catch (Exception e2) {
            MyLog.i(TAG, "getCollectionCount Exception ");
        } finally {
            CloseUtil.close(cursor);
            closeDatabase();
        }
        return ret;

    }

    public AtomicInteger getOpenCounter()
    {
        return openCounter;
    }

    public SQLiteDatabase getDatabase()
    {
        return database;
    }

    public void setDatabase(SQLiteDatabase database)
    {
        this.database = database;
    }

    public CameraOpenHelper getOpenHelper()
    {
        return openHelper;
    }

    /**
     * Reference-counted open: only the call that raises openCounter to 1 opens a writable handle.
     * Later calls return the same handle until the matching closeDatabase calls bring the count
     * back to 0. Every call must be paired with one closeDatabase, or the handle stays open.
     */
    public synchronized SQLiteDatabase openDatabase()
    {
        SQLiteDatabase database = null;

        if (getOpenCounter().incrementAndGet() == 1)
        {
            { // Opening new database
                try {
                    // If this throws, the count still stays at 1 and the stored handle stays null.
                    // Callers then see null until closeDatabase drops the count back to 0.
                    database = getOpenHelper().getWritableDatabase();
                    setDatabase(database);
                }
                catch (Exception e)
                {
                    MyLog.e(TAG, "openDatabase fail");
                }
            }
        }
        // Nested calls skip the open branch and just return the handle stored by the outer call.
        return getDatabase();
    }

    /**
     * Closes the handle only when the last outstanding openDatabase is balanced. For example,
     * newAddNodes opens (1), queryOrderNumber opens and closes (2 then 1), and newAddNodes' final
     * close (0) closes the file.
     */
    public synchronized void closeDatabase()
    {
        if (getOpenCounter().decrementAndGet() == 0)
        {
            SQLiteDatabase database = getDatabase();
            if (null == database)
            {
                MyLog.i(TAG, "closeDatabase database is null" );
                return ;
            }

            MyLog.i(TAG, "closeDatabase");
            CloseUtil.close(database);
            // Clearing the field makes the next openDatabase, which will raise the count to 1
            // again, open a new handle instead of returning the closed one.
            setDatabase(null);
        }
    }
}

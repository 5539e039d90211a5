/*
 * Opens the camera SQLite database at schema version 3 and creates its tables: an old node table,
 * a newer node table and a collection table of camera DNs. onUpgrade and onDowngrade copy the
 * version pair into fields, then call onCreate, which picks the tables to create from that pair;
 * on a fresh database both fields are still 0, so all three tables are made. Every CREATE uses IF
 * NOT EXISTS, and each create helper logs and swallows SQLiteException, so rerunning onCreate
 * leaves existing tables and rows untouched.
 */
package lte.trunk.tapp.video.camera;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import lte.trunk.tapp.sdk.log.MyLog;

public class CameraOpenHelper extends SQLiteOpenHelper {
    private static final String TAG = "CameraDB";
    // 数据库版本号
    private static final int VERSION_ZERO = 0;
    private static final int VERSION_ONE = 1;
    private static final int VERSION_TWO = 2;
    private static final int VERSION_THREE = 3;
    private static final int DATABASE_VERSION = VERSION_THREE;

    /**
     * Read by onCreate: onUpgrade or onDowngrade sets it before calling onCreate, and it stays 0
     * when the framework calls onCreate for a new database.
     */
    private int oldVersion = VERSION_ZERO;
    private int newVersion = VERSION_ZERO;


    /**
     * The first dbName passed to getCameraOpenHelper fixes the database file; later calls return
     * this same helper whatever name they pass, until clearInstance resets it.
     */
    private static volatile CameraOpenHelper instance;
    /**
     * 表名
     */
    public static final String TABLE_NAME = "node";// 旧节点表
    public static final String NEW_NODE_TABLE_NAME = "newNode";// 新节点表
    public static final String TABLE_COLLECTION = "collection";// 收藏表

    /**
     * 创建表SQL语句
     */
    private static final String createNodeTableSql = "CREATE TABLE IF NOT EXISTS "
            + TABLE_NAME
            + "( _id INTEGER PRIMARY KEY AUTOINCREMENT, "
            + "node_id INTEGER, "
            + "node_name Text NOT NULL, "
            + "camera_dn Text, "
            + "is_node INTEGER, "
            + "father_id INTEGER DEFAULT 0"
            + ");";

    private static final String createNewNodeTableSql = "CREATE TABLE IF NOT EXISTS "
            + NEW_NODE_TABLE_NAME
            + "( _id INTEGER PRIMARY KEY AUTOINCREMENT, "
            + "FatherId Text NOT NULL, "
            + "LevelId Text NOT NULL, "
            + "LevelName Text NOT NULL, "
            + "SubLevel Text NOT NULL, "
            + "SubLevelName Text NOT NULL, "
            + "CameraOrNodeId INTEGER, "
            + "IsNode INTEGER, "
            + "CameraDN Text NOT NULL, "
            + "CameraName Text NOT NULL, "
            + "Department Text NOT NULL, "
            + "PTZControl Text NOT NULL, "
            + "IsRecordCount INTEGER DEFAULT 0, "
            + "SubNodeCount INTEGER DEFAULT 0, "
            + "SubNodeTotalCount INTEGER DEFAULT 0, "
            + "NextId Text NOT NULL"
            + ");";

    private static final String createCollectionTableSql = "CREATE TABLE IF NOT EXISTS "
            + TABLE_COLLECTION
            + "( _id INTEGER PRIMARY KEY AUTOINCREMENT, " + "CameraDN Text NOT NULL"
            + ");";

    public CameraOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
            int version) {
        super(context, name, factory, version);
    }

    public static CameraOpenHelper getCameraOpenHelper(Context mContext,
            String dbName) {
        if (null == instance) {
            synchronized (CameraOpenHelper.class) {
                instance = new CameraOpenHelper(mContext, dbName);
            }
        }
        return instance;
    }
    
    /**
     * Only the cached reference is cleared, so the next getCameraOpenHelper call builds a new
     * helper.
     */
    public void clearInstance() {
        if(null != instance) {
            synchronized (CameraOpenHelper.class) {
                instance = null;
            }
        }
    }

    /**
     * Uses no cursor factory and DATABASE_VERSION, so an existing file at version 1 or 2 triggers
     * onUpgrade to 3.
     */
    public CameraOpenHelper(Context context, String name) {
        // This is the constructor to be used when you use your SQLiteOpenHelper.
        this(context, name, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        MyLog.i(TAG, "[onCreate], mOldVersion = " + oldVersion + ", mNewVersion = " + newVersion);
        // Example: upgrading from 2 to 3 reaches the third branch; node and newNode already exist
        // and are skipped, so only collection is actually created.
        if(oldVersion != newVersion) {
            if(VERSION_ONE == oldVersion && VERSION_TWO == newVersion) {
                // 旧版V1->新版 V2，创建newNode表
                createNodeTable(db);
                createNewNodeTable(db);
            }else if(VERSION_TWO == oldVersion && VERSION_ONE == newVersion) {
                 // 原本version置为2时，降级时只需要删除newNode表
                createNodeTable(db);
            }else if(((VERSION_ONE == oldVersion || VERSION_TWO == oldVersion) && VERSION_THREE == newVersion)) {
                 // 旧版V1或V2->新版 V3，创建newNode和collection表
                createNodeTable(db);
                createNewNodeTable(db);
                createCollectionTable(db);
            }else if(VERSION_THREE == oldVersion && VERSION_TWO == newVersion) {
                createNodeTable(db);
                createNewNodeTable(db);
            }else if(VERSION_THREE == oldVersion && VERSION_ONE == newVersion) {
                createNodeTable(db);
            }
        }else {
            // On a fresh database both fields are 0, which selects the VERSION_ZERO branch below.
            if (VERSION_ONE == newVersion) {
                // 如果OldVersion和NewVersion不同说明此时为升级或降级，需要判断 mOldVersion来决定如何进行数据迁移
                createNodeTable(db);
                MyLog.i(TAG, "table node has created.");
            }else if (VERSION_TWO == newVersion) {
                // 创建表
                createNodeTable(db);
                createNewNodeTable(db);
                MyLog.i(TAG, "table newNode(node already exsit) has created.");
            }else if(VERSION_ZERO == newVersion) {
                // 初始化
                MyLog.i(TAG, "table node and newNode has created.");
                createNodeTable(db);
                createNewNodeTable(db);
                createCollectionTable(db);
            }else if(VERSION_THREE == newVersion) {
                createNodeTable(db);
                createNewNodeTable(db);
                createCollectionTable(db);
                MyLog.i(TAG, "db version is 3.0, table newNode(node already exsit) has created.");
            }else {
                MyLog.i(TAG, "wrong version.");
            }
        }

    }

    private void createCollectionTable(SQLiteDatabase db) {
        try {
            db.execSQL(createCollectionTableSql);
        } catch (SQLiteException ex) {
            MyLog.i(TAG, "[createTable (collection) ] exception: " + ex.toString());
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Must be assigned before onCreate runs, since onCreate reads these fields rather than
        // parameters.
        this.oldVersion = oldVersion;
        this.newVersion = newVersion;
        MyLog.i(TAG, "[onUpgrade], mOldVersion = " + this.oldVersion + ", mNewVersion = " + this.newVersion);
        onCreate(db);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        this.oldVersion = oldVersion;
        this.newVersion = newVersion;
        MyLog.i(TAG, "[onDowngrade], mOldVersion = " + this.oldVersion + ", mNewVersion = " + this.newVersion);
        // Only a 2-to-1 downgrade changes the schema: newNode is dropped, and onCreate, seeing old
        // 2 and new 1, recreates node if it is missing. Any other downgrade returns without
        // touching tables, and overriding this method replaces the base behaviour, which throws on
        // downgrade.
        if(VERSION_ONE == this.newVersion && VERSION_TWO == this.oldVersion) {
            db.execSQL("DROP TABLE IF EXISTS " + NEW_NODE_TABLE_NAME);
            onCreate(db);
        }
    }

    /**
     * Same check as isValidTable, but against newNode.
     */
    public boolean isValidTable2(String tabelname) {
        if (TextUtils.isEmpty(tabelname) ||
                !tabelname.equals(NEW_NODE_TABLE_NAME)) {
            MyLog.e(TAG, "Invalid tablename");
            return false;
        }
        return true;
    }

    /**
     * True only for exactly "node"; a null or empty name fails at TextUtils.isEmpty before equals
     * is reached, and each failure is logged.
     */
    public boolean isValidTable(String tabelname) {
        if (TextUtils.isEmpty(tabelname) ||
                !tabelname.equals(TABLE_NAME)) {
            MyLog.e(TAG, "Invalid tablename");
            return false;
        }
        return true;
    }

    /**
     * A failing statement is only logged, so the caller cannot tell whether the table exists
     * afterward.
     */
    private void createNodeTable(SQLiteDatabase db){
        try {
            db.execSQL(createNodeTableSql);
        } catch (SQLiteException ex) {
            MyLog.i(TAG, "[createTable] exception: " + ex.toString());
        }
    }

    private void createNewNodeTable(SQLiteDatabase db){
        try {
            db.execSQL(createNewNodeTableSql);
        } catch (SQLiteException ex) {
            MyLog.i(TAG, "[createTable2] exception: " + ex.toString());
        }
    }

}

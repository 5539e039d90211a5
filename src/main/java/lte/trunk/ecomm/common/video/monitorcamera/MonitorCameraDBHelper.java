/*
 * Wraps SQLiteOpenHelper with small insert, update, query, delete and raw SQL calls that log
 * database exceptions and swallow them instead of throwing. Failures show up as -1 from insertData
 * and updateData, null from queryData, and nothing at all from execSQL and deleteTable. The
 * lifecycle callbacks create no schema; the owning class runs the CREATE statement through execSQL
 * after constructing the helper.
 */
package lte.trunk.ecomm.common.video.monitorcamera;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import lte.trunk.tapp.sdk.log.MyLog;

/**
 * 摄像头信息数据库逻辑处理
 * 所有数据库操作都直接调用本类中的方法
 */
public class MonitorCameraDBHelper extends SQLiteOpenHelper {

    /**打印log使用的tag*/
    private static final String TAG = "MonitorCameraModule_DB";

    /**数据库版本信息*/
    private static final int DB_VERSION = 3;

    /**
     * path is a full file path used as the database name.
     */
    public MonitorCameraDBHelper(Context context, String path) {

        super(context, path, null, DB_VERSION);
    }

    /**
     * Left empty because the table is created by the caller through execSQL.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

    }

    /**
     * No migration runs when DB_VERSION rises, so the existing table and rows are kept as they
     * are.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * 获得SQLite数据库对象，若不存在则创建该数据库
     * @return SQLiteDatabase 数据库对象
     */
    private SQLiteDatabase getDatabase() {

        // Returns null instead of throwing when the database cannot be opened; insertData and
        // updateData turn that into -1.
        try {
            return getWritableDatabase();
        } catch (IllegalArgumentException | NullPointerException | IllegalStateException | SQLiteException e) {
            MyLog.e(TAG, "Open database failed");
        }

        return null;
    }

    /**
     * 执行sql语句
     * @param sql 待执行的sql语句
     *
     */
    public void execSQL(String sql) {

        try {
            // Opens the database directly rather than through getDatabase, so an open failure is
            // caught by this method's own handler, since SQLiteException is a subclass of
            // SQLException.
            SQLiteDatabase db = getWritableDatabase();
            if (null == db) {
                MyLog.e(TAG, "Open database failed");
                return;
            }
            db.execSQL(sql);

        } catch (IllegalArgumentException | NullPointerException | IllegalStateException | SQLException e) {
            MyLog.e(TAG, "ExecSQL exception");
        }
    }

    /**
     * 删除数据库表
     * @param table 数据库表名
     */
    public void deleteTable(String table) {

        try {

            SQLiteDatabase db = getWritableDatabase();
            if (null == db) {
                MyLog.e(TAG, "Open database failed");
                return;
            }
            // A null where clause deletes every row; the table itself remains.
            db.delete(table, null, null);

        } catch (IllegalArgumentException | NullPointerException | IllegalStateException | SQLException e) {
            MyLog.e(TAG, "DeleteTable exception");
        }
    }

    /**
     * 向数据库中插入新数据
     * @param table 数据库表名
     * @param values 待插入的数据
     * @return 新数据在数据库中的行号，若插入不成功则返回-1
     */
    public long insertData(String table, ContentValues values) {

        try {

            SQLiteDatabase db = getDatabase();
            if (null == db) {
                MyLog.e(TAG, "Open database failed");
                return -1;
            }

            // SQLiteDatabase.insert returns -1 instead of throwing on a constraint failure such as
            // a duplicate node_id, which MonitorCameraDB relies on to switch to an update.
            return db.insert(table, null, values);

        } catch (IllegalArgumentException | NullPointerException | IllegalStateException | SQLiteException e) {
            MyLog.e(TAG, "InsertData exception");
        }

        return -1;
    }

    /**
     * 修改数据库中的数据
     * @param table 数据库表名
     * @param strWhereClause sql语句中的where子句
     * @param whereArgs sql语句中where子句中参数值，传入的参数类型为String，数据库会根据字段类型自动转换
     * @param values 待更新的数据
     * @return int 更新掉的数据的条数，失败时返回-1
     */
    public int updateData(String table, String strWhereClause, String[] whereArgs, ContentValues values) {

        try {

            SQLiteDatabase db = getDatabase();
            if (null == db) {
                MyLog.e(TAG, "Open database failed");
                return -1;
            }

            // Returns the number of rows changed, 0 when nothing matches.
            return db.update(table, values, strWhereClause, whereArgs);

        } catch (IllegalArgumentException | NullPointerException | IllegalStateException | SQLiteException e) {
            MyLog.e(TAG, "UpdateData exception");
        }

        return -1;
    }

    /**
     * 根据条件查询数据库中符合条件的数据
     * @param table 数据库表名
     * @param strWhereClause sql语句中的where子句
     * @param whereArgs sql语句中where子句中参数值,传入的参数类型为String，数据库会根据字段类型自动转换
     * @param strOrderBy sql查询语句中的order by子句
     * @return Cursor 结果集
     */
    public Cursor queryData(String table, String strWhereClause, String[] whereArgs, String strOrderBy) {

        try {

            SQLiteDatabase db = getWritableDatabase();
            if (null == db) {
                MyLog.e(TAG, "Open database failed");
                return null;
            }

            // Null columns selects every column, including row_id; the caller owns the returned
            // cursor and closes it.
            return db.query(table, null, strWhereClause, whereArgs, null, null, strOrderBy);
        } catch (IllegalArgumentException | NullPointerException | IllegalStateException | SQLException e) {
            MyLog.e(TAG, "QueryData exception");
        }

        return null;
    }
}

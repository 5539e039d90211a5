/*
 * Turns parsed upgrade beans (Method, Data, Item, Field, Schema) into SQLite work on a given
 * SQLiteDatabase. CREATE TABLE and DROP TABLE statements are only built as strings for the caller
 * to run. Inserts, updates and deletes are run directly, with row values taken from Item
 * name/value pairs. Update and delete match one column, named by the method's where, against its
 * key. A second insert and update pair works on two-column name/value tables keyed by the name
 * column. SQLite errors in the list-based methods are logged, and the loop goes on with the next
 * Data.
 */
package lte.trunk.tms.platform.dc;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;

import java.util.List;

import lte.trunk.tapp.sdk.log.MyLog;
import lte.trunk.tms.platform.dc.bean.Data;
import lte.trunk.tms.platform.dc.bean.Field;
import lte.trunk.tms.platform.dc.bean.Item;
import lte.trunk.tms.platform.dc.bean.Method;
import lte.trunk.tms.platform.dc.bean.Schema;

public class SqlProcess {

    private final static String TAG = "DC";

    private static final String NAME = "name";

    private static final String VALUE = "value";

    /**
     * Inserts one row per Data, with each Item becoming a column named by its name. A Data with no
     * item list is skipped, and a failed insert is logged so the remaining rows are still tried.
     * db.insert returns the new row id, or -1 on error.
     */
    public void insertData(SQLiteDatabase db, List<Data> dataList, String tableName) {
        if (dataList == null) {
            MyLog.e(TAG, "insertData dataList == null");
            return;
        }

        for (Data data : dataList) {
            List<Item> itemList = data.getItems();
            if (itemList == null) {
                continue;
            }
            ContentValues cv = new ContentValues();

            for (Item item : itemList) {
                cv.put(item.getName(), item.getValue());
            }

            try {
                long result = db.insert(tableName, null, cv);
                MyLog.i(TAG, "insertData result = " + result);
            } catch (SQLiteException e) {
                MyLog.e(TAG, "insertData SQLiteException tableName = " + tableName);
            }

        }
    }

    /**
     * Writes each Data's items as column values into every row whose where column equals the
     * method's key. For example, where "name" and key "x" give the clause "name=?" with "x" bound
     * as its argument. The clause is the same for every Data, so each Data rewrites the same rows
     * in turn.
     */
    public void updateData(SQLiteDatabase db, Method method, List<Data> dataList, String tableName) {
        if (dataList == null) {
            MyLog.e(TAG, "updateData dataList == null");
            return;
        }

        for (Data data : dataList) {
            List<Item> itemList = data.getItems();
            if (itemList == null) {
                continue;
            }
            ContentValues cv = new ContentValues();
            for (Item item : itemList) {
                cv.put(item.getName(), item.getValue());
            }
            try {
                String where = method.getWhere() + "=?";
                String key = method.getKey();

                // update returns the number of rows changed, which is 0 when no row matches the
                // key.
                long result = db.update(tableName, cv, where, new String[] { key });
                MyLog.i(TAG, "updateData result = " + result);
            } catch (SQLiteException e) {
                MyLog.e(TAG, "update SQLiteException tableName = " + tableName);
            }

        }

    }

    /**
     * Deletes rows whose where column equals the key, with the key bound as an argument. An empty
     * where or key returns before the table is touched, so this method never deletes without a
     * condition.
     */
    public void deleteData(SQLiteDatabase db, Method method, String tableName) {
        if (method == null) {
            MyLog.e(TAG, "deleteData method == null");
            return;
        }

        String where = method.getWhere();
        String key = method.getKey();
        if(TextUtils.isEmpty(where) || TextUtils.isEmpty(key)){
            MyLog.e(TAG, "deleteData where or key isEmpty");
            return;
        }

        try {
            long result = db.delete(tableName, where + "=?", new String[] { key });
            MyLog.i(TAG, "deleteData result = " + result);
        } catch (SQLiteException e) {
            MyLog.e(TAG, "deleteData SQLiteException tableName = " + tableName);
        }

    }

    /**
     * Builds, but does not run, a CREATE TABLE statement: an autoincrement _id column followed by
     * one definition per Field. It returns null for a null method or field list. For table "t" and
     * one integer, not-null field "age" with default 0 the result is "CREATE TABLE IF NOT EXISTS
     * t(_id INTEGER PRIMARY KEY AUTOINCREMENT, age INTEGER NOT NULL DEFAULT 0)".
     */
    public String createTable(Method method, String tableName) {
        if (method == null) {
            MyLog.e(TAG, "createTable method == null");
            return null;
        }
        StringBuilder sb = new StringBuilder();
        String sql = "CREATE TABLE IF NOT EXISTS ";
        sb.append(sql).append(tableName);

        sb.append("(").append("_id").append(" INTEGER PRIMARY KEY AUTOINCREMENT,");

        List<Field> fieldList = method.getFields();
        if (fieldList == null) {
            MyLog.e(TAG, "createTable fieldList == null");
            return null;
        }
        // Null fields and fields named _id add nothing. With no other fields, the trailing-comma
        // removal below takes the comma after AUTOINCREMENT.
        for (Field field : fieldList) {
            String sqlPart = parserField(field);
            sb.append(sqlPart);
        }

        // drop the trailing comma left by the last column definition
        sb.deleteCharAt(sb.length() - 1);

        sb.append(")");

        return sb.toString();

    }

    /**
     * Records the table's Schema attributes as a row in cm_schema, with the schema's display value
     * stored in the xml column. Returns the new row id, or -1 when method or tableName is missing
     * or the insert fails.
     */
    public long insertSchema(SQLiteDatabase db, Method method, String tableName) {
        if(method == null || TextUtils.isEmpty(tableName)){
            MyLog.e(TAG, "insertSchema method == null or tableName isEmpty");
            return -1;
        }
        Schema schema = method.getSchema();
        ContentValues cv = new ContentValues();
        cv.put("tablename", tableName);
        cv.put("category", schema.getCategory());
        cv.put("owner", schema.getOwner());
        cv.put("tabletype", schema.getTableType());
        cv.put("xml", schema.getDisplay());
        cv.put("version", schema.getVersion());
        long id = db.insert("cm_schema", null, cv);
        MyLog.i(TAG, "insertSchema result = " + id);
        return id;
    }

    /**
     * Returns DROP TABLE text for the caller to run, or null for an empty name. The name goes into
     * the SQL unquoted.
     */
    public String dropTable(String tableName) {
        String rawSql = "";
        if(TextUtils.isEmpty(tableName)){
            MyLog.e(TAG, "dropTable tableName isEmpty");
            return null;
        }
        String sql = "DROP TABLE IF EXISTS %s";
        return rawSql + String.format(sql, tableName);
    }

    /**
     * Renders one column definition ending in a comma, which createTable relies on and trims after
     * the last field. Any type other than integer (compared case-insensitively) becomes TEXT, and
     * the default value is put in as raw SQL text. Example: name "age", type "Integer", notnull
     * true and default "0" give " age INTEGER NOT NULL DEFAULT 0,".
     */
    private String parserField(Field field) {
        String rawSql = "";
        if (field == null) {
            return rawSql;
        }

        StringBuilder sb = new StringBuilder();

        String fieldName = field.getName();
        // createTable always adds _id itself, so a field of that name is dropped to avoid defining
        // the column twice.
        if ("_id".equalsIgnoreCase(fieldName)) {
            return rawSql;
        }

        sb.append(" ").append(fieldName);

        String dataType = "";
        String type = field.getType();
        if ("integer".equalsIgnoreCase(type)) {
            dataType = "INTEGER";
        } else if ("text".equalsIgnoreCase(type)) {
            dataType = "TEXT";
        } else {
            dataType = "TEXT";
        }
        sb.append(" ").append(dataType);

        boolean isNotnull = field.isNotnull();
        String NOTNULL = "";
        if (isNotnull) {
            NOTNULL = " NOT NULL";
        }
        sb.append(NOTNULL);

        boolean isUnique = field.isUnique();
        String UNIQUE = "";
        if (isUnique) {
            UNIQUE = " UNIQUE";
        }
        sb.append(UNIQUE);

        String defaultValue = field.getDefaultValue();
        String DEFAULT = "";
        if (!TextUtils.isEmpty(defaultValue)) {
            DEFAULT = " DEFAULT " + defaultValue;
        }
        sb.append(DEFAULT);
        sb.append(",");
        rawSql += sb.toString();
        return rawSql;
    }

    /**
     * Adds one row to a name/value table; unlike the list-based insert, a SQLiteException thrown
     * here reaches the caller.
     */
    public void insertData(SQLiteDatabase db, String tableName, String key, String value) {
        ContentValues cv = new ContentValues();
        cv.put(NAME, key);
        cv.put(VALUE, value);
        long result = db.insert(tableName, null, cv);
        MyLog.i(TAG, "insert data result = " + result);
    }

    /**
     * Sets value on rows whose name equals key. When the key is absent, 0 rows change and no row
     * is added.
     */
    public void updateData(SQLiteDatabase db, String tableName, String key, String value) {
        ContentValues cv = new ContentValues();
        cv.put(VALUE, value);
        long result = db.update(tableName, cv, NAME + "=?", new String[] { key });
        MyLog.i(TAG, "update data result = " + result);

    }

}

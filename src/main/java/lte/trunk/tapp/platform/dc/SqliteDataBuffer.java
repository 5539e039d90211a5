/*
 * Implements the same IDataBuffer key/value contract as the SharedPreferences buffer, over an
 * SQLite table with name and value columns reached through DataOpenHelper. loadData caches no
 * data: it only checks the table name and sets mIsLoaded, which every public read and write tests
 * before touching the table name it puts into SQL. Single writes upsert by trying an update and
 * inserting when no row matched. Group reads and writes select rows whose name starts with "key/",
 * and bulk writes run in one transaction, so they apply in full or roll back when an exception is
 * thrown.
 */
package lte.trunk.tapp.platform.dc;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import lte.trunk.tapp.sdk.dc.IDataBuffer;
import lte.trunk.tapp.sdk.log.MyLog;

public class SqliteDataBuffer implements IDataBuffer
{
    private static final String TAG = "DC";

    /**
     * These column names are also read by SqliteMultiDataBuffer, which skips COLUMN_ID when it
     * builds rows.
     */
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_NAME = "name";
    public static final String COLUMN_VALUE = "value";

    private Context mContext = null;
    /**
     * Set only by loadData after the table name passes isValidTable; checkParam and the bulk
     * methods refuse work while false.
     */
    private boolean mIsLoaded = false;
    private DataOpenHelper mOpenHelper = null;
    /**
     * Concatenated into SQL text, which is why no query runs before loadData has validated it.
     */
    private final String mTablename;

    public SqliteDataBuffer(Context context, String tablename) {
        this.mContext = context;
        this.mTablename = tablename;
        mOpenHelper = DataOpenHelper.getDatabaseHelper(mContext);
    }

    public synchronized void loadData() {
        if (mContext == null) {
            MyLog.e(TAG, "loadData(), context is null");
            return;
        }

        // On failure mIsLoaded stays false, so the buffer keeps refusing every read and write.
        if (!mOpenHelper.isValidTable(mTablename)) {
            MyLog.e(TAG, "loadData(), invalid table name");
            return;
        }

        mIsLoaded = true;
        MyLog.i(TAG, "getWritableDatabase load data");
    }

    private boolean checkParam(Object obj) {
        if (obj == null) {
            MyLog.e(TAG, "invalid parameters");
            return false;
        }

        if (!mIsLoaded) {
            MyLog.e(TAG, "sqlite not ready");
            return false;
        }

        return true;
    }

    /**
     * Returns null for a missing row and for an unloaded buffer alike.
     */
    public synchronized String getValue(String key) {
        if (!checkParam(key)) {
            return null;
        }

        // if key isn't exit, value will be null by default
        SQLiteDatabase database = mOpenHelper.getReadableDatabase();
        return getDatabaseValue(database, key);
    }

    /**
     * Not wrapped in a transaction; the update and any insert run as separate statements, with the
     * instance lock serializing callers of this buffer.
     */
    public synchronized boolean setValue(String key, String value) {
        if (!checkParam(key)) {
            return false;
        }

        SQLiteDatabase database = mOpenHelper.getWritableDatabase();

        if (value == null) {
            // Returns true whether or not a row existed to delete.
            deleteDatabaseValue(database, key);
            return true;
        } else {
            int rows = updateDatabaseValue(database, key, value);
            if (rows > 0) {
                return true;
            }

            // SQLiteDatabase.insert returns -1 on failure, which becomes false.
            return insertDatabaseValue(database, key, value) != -1;
        }
    }

    /**
     * Example: key "cfg" becomes "cfg/", and row "cfg/ip" comes back as "ip".
     */
    public synchronized Bundle getValues(String key) {
        if (!checkParam(key)) {
            return null;
        }

        if (!key.endsWith("/")) {
            key += "/";
        }

        int keylen = key.length();
        Bundle bundle = new Bundle();

        String mTablename = this.mTablename;
        SQLiteDatabase database = mOpenHelper.getReadableDatabase();
        // The bound key is joined with '%' in SQL; SQLite LIKE ignores ASCII case by default and
        // treats '%' or '_' inside the key as wildcards.
        Cursor c = database.rawQuery("SELECT " + COLUMN_NAME + "," + COLUMN_VALUE + " FROM "
                + mTablename + " WHERE " + COLUMN_NAME + " LIKE ?||'%'", new String[] {key});
        if (c != null) {
            while (c.moveToNext()) {
                String tmpKey = c.getString(0);
                String value = c.getString(1);
                bundle.putString(tmpKey.substring(keylen), value);
            }
            c.close();
        }
        return bundle;
    }

    /**
     * Returns true once checkParam passes; a thrown error rolls the whole group back.
     */
    public synchronized boolean setValues(String key, Bundle bundle, boolean isDel) {
        if (!checkParam(key)) {
            return false;
        }

        if (!key.endsWith("/")) {
            key += "/";
        }

        SQLiteDatabase database = mOpenHelper.getWritableDatabase();
        database.beginTransaction();
        try {
            // With isDel the group is emptied first, so rows can be inserted without trying an
            // update.
            if (isDel) {
                database.execSQL("DELETE FROM " + mTablename + " WHERE " + COLUMN_NAME
                        + " LIKE ?||'%'", new String[] {key});
            }
            if (bundle != null) {
                int inx = key.length();
                StringBuilder sb = new StringBuilder(128);
                sb.append(key);
                for (String subkey : bundle.keySet()) {
                    if (subkey == null) {
                        continue;
                    }

                    // Overwrites the previous subkey after the "key/" prefix, as in "cfg/" + "ip"
                    // then "cfg/" + "port".
                    sb.replace(inx, Integer.MAX_VALUE, subkey);
                    String value = bundle.getString(subkey);
                    if (isDel) {
                        // In delete mode a null value just leaves the key absent.
                        if (value != null) {
                            insertDatabaseValue(database, sb.toString(), value);
                        }
                    } else {
                        if (value == null) {
                            deleteDatabaseValue(database, sb.toString());
                        } else {
                            int rows = updateDatabaseValue(database, sb.toString(), value);
                            // update returns the matched row count; zero means the key is new.
                            if (rows <= 0) {
                                insertDatabaseValue(database, sb.toString(), value);
                            }
                        }
                    }
                }
            }
            // Reached only when no exception was thrown; endTransaction then commits, otherwise it
            // rolls back and the exception propagates.
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }

        return true;
    }

    /**
     * Returns every row as name to value in one Bundle, or null while unloaded.
     */
    public Bundle getAllValues() {
        synchronized (this) {
            if (!mIsLoaded) {
                MyLog.e(TAG, "sqlite not ready");
                return null;
            }

            Bundle bundle = new Bundle();
            SQLiteDatabase database = mOpenHelper.getReadableDatabase();
            Cursor c = database.rawQuery("SELECT " + COLUMN_NAME + "," + COLUMN_VALUE + " FROM "
                    + mTablename, null);
            if (c != null) {
                MyLog.i(TAG, "getAllValues, count=" + c.getCount());
                while (c.moveToNext()) {
                    String key = c.getString(0);
                    String value = c.getString(1);
                    bundle.putString(key, value);
                }
                c.close();
            }
            return bundle;
        }
    }

    public synchronized boolean setAllValues(Bundle bundle, boolean isDel) {
        if (!mIsLoaded) {
            MyLog.e(TAG, "sqlite not ready");
            return false;
        }

        SQLiteDatabase database = mOpenHelper.getWritableDatabase();
        database.beginTransaction();
        try {
            if (isDel) {
                // Empties the whole table inside the same transaction as the inserts.
                database.delete(mTablename, null, null);
            }
            if (bundle != null) {
                for (String key : bundle.keySet()) {
                    if (key == null) {
                        continue;
                    }

                    String value = bundle.getString(key);
                    if (isDel) {
                        if (value != null) {
                            insertDatabaseValue(database, key, value);
                        }
                    } else {
                        if (value == null) {
                            deleteDatabaseValue(database, key);
                        } else {
                            int rows = updateDatabaseValue(database, key, value);
                            if (rows <= 0) {
                                insertDatabaseValue(database, key, value);
                            }
                        }
                    }
                }
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
        return true;
    }

    /**
     * The null check protects these helpers; the public callers already reject null keys through
     * checkParam.
     */
    private String getDatabaseValue(SQLiteDatabase database, String key) {
        if (key == null) {
            throw new IllegalArgumentException("key is null.");
        }

        String value = null;
        Cursor c = database.rawQuery("SELECT " + COLUMN_VALUE + " FROM " + mTablename + " WHERE "
                + COLUMN_NAME + "=?", new String[] {key});
        if (c != null) {
            // No matching row leaves value null.
            if (c.moveToFirst()) {
                value = c.getString(0);
            } else {
                MyLog.i(TAG, " c.moveToFirst return false");
            }
            c.close();
        } else {
            MyLog.i(TAG, "c is null");
        }
        return value;
    }

    private int updateDatabaseValue(SQLiteDatabase database, String key, String value) {
        if (key == null || value == null) {
            throw new IllegalArgumentException("key or value is null.");
        }

        ContentValues values = new ContentValues();
        values.put(COLUMN_VALUE, value);
        // Returns the number of rows changed, which callers use to choose between update and
        // insert.
        return database.update(mTablename, values, COLUMN_NAME + "=?", new String[] {key});
    }

    private long insertDatabaseValue(SQLiteDatabase database, String key, String value) {
        if (key == null || value == null) {
            throw new IllegalArgumentException("key or value is null.");
        }

        ContentValues values = new ContentValues();
        values.put(COLUMN_NAME, key);
        values.put(COLUMN_VALUE, value);
        // Returns the new row ID, or -1 on failure.
        return database.insert(mTablename, null, values);
    }

    private int deleteDatabaseValue(SQLiteDatabase database, String key) {
        if (key == null) {
            throw new IllegalArgumentException("key is null.");
        }

        // Returns the number of rows removed; callers ignore it.
        return database.delete(mTablename, COLUMN_NAME + "=?", new String[] {key});
    }
}

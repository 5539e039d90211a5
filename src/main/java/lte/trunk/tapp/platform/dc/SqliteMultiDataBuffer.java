/*
 * Exposes a table with any set of columns through the IDataBuffer interface, trading whole rows
 * instead of single values. A row is a Bundle of column name to string value; a request or reply
 * carries a list of such Bundles stored under the table name as key. getValues and setValues take
 * a key of the form "column/prefix" and select rows whose column starts with the prefix, while
 * getValue and setValue always return null and false. Writes only insert rows, never update them,
 * and run in one transaction; loadData must succeed first, as with the other SQLite buffer.
 */
package lte.trunk.tapp.platform.dc;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import lte.trunk.tapp.sdk.dc.IDataBuffer;
import lte.trunk.tapp.sdk.log.MyLog;

public class SqliteMultiDataBuffer implements IDataBuffer {
    private static final String TAG = "DC";
    private Context mContext = null;
    /**
     * Set only once loadData has checked the table name; every public method tests it first.
     */
    private boolean mIsLoaded = false;
    private DataOpenHelper mOpenHelper = null;
    private final String mTablename;

    public SqliteMultiDataBuffer(Context context, String tablename) {
        this.mContext = context;
        this.mTablename = tablename;
        mOpenHelper = DataOpenHelper.getDatabaseHelper(mContext);
    }

    public synchronized void loadData() {
        if (mContext == null) {
            MyLog.e(TAG, "SqliteMultiDataBuffer : loadData(), context is null");
            return;
        }

        if (!mOpenHelper.isValidTable(mTablename)) {
            MyLog.e(TAG, "SqliteMultiDataBuffer : loadData(), invalid table name");
            return;
        }

        mIsLoaded = true;
        MyLog.i(TAG, "SqliteMultiDataBuffer : getWritableDatabase load data");
    }

    private boolean checkParam(Object obj) {
        if (obj == null) {
            MyLog.e(TAG, "SqliteMultiDataBuffer : checkParam() invalid parameters");
            return false;
        }

        if (!mIsLoaded) {
            MyLog.e(TAG, "SqliteMultiDataBuffer : checkParam() sqlite not ready");
            return false;
        }

        return true;
    }

    // column names are put into SQL directly, so only plain identifiers are accepted
    private boolean isValidColumnName(String name) {
        // The pattern must match the whole string: "user_id" passes, "1col" and "a-b" fail.
        return name.matches("[A-Za-z_][A-Za-z0-9_]*");
    }

    public synchronized String getValue(String key) {
        if (!checkParam(key)) {
            return null;
        }

        // A loaded buffer still returns null here, because single values are not supported.
        MyLog.e(TAG, "SqliteMultiDataBuffer : getValue() method is not support");
        return null;
    }

    public synchronized boolean setValue(String key, String value) {
        if (!checkParam(key)) {
            return false;
        }

        // Always false; only row lists can be written.
        MyLog.e(TAG, "SqliteMultiDataBuffer : setValue() method is not support");
        return false;
    }

    public synchronized Bundle getValues(String key) {
        if (!checkParam(key)) {
            return null;
        }

        if (!key.contains("/")) {
            MyLog.e(TAG, "SqliteMultiDataBuffer : getValues() key is invalid" + key);
            return null;
        }

        // key format: column/prefix
        String[] temp = key.split("/");

        if (temp == null || temp.length < 2) {
            MyLog.e(TAG, "SqliteMultiDataBuffer : getValues() data is invalid");
            return null;
        }

        // Catches keys such as "/ab", whose first part is empty.
        if (TextUtils.isEmpty(temp[0]) || TextUtils.isEmpty(temp[1])) {
            MyLog.e(TAG, "SqliteMultiDataBuffer : getValues() data is null");
            return null;
        }

        if (!isValidColumnName(temp[0])) {
            MyLog.e(TAG, "SqliteMultiDataBuffer : getValues() column name is invalid");
            return null;
        }

        Bundle bundle = new Bundle();
        String tablename = this.mTablename;
        String columnName = temp[0];

        SQLiteDatabase database = mOpenHelper.getReadableDatabase();
        // SELECT * returns every column; getString renders numeric columns, including _id, as
        // text.
        Cursor cursor = database.rawQuery("SELECT * FROM " + tablename + " WHERE " + columnName
                + " LIKE ?||'%'", new String[] {temp[1]});
        List<Bundle> valueList = new ArrayList<Bundle>();

        if (cursor != null) {
            while (cursor.moveToNext()) {
                Bundle showValue = new Bundle();
                for (int inx = 0; inx < cursor.getColumnCount(); inx++) {
                    String columnNameValue = cursor.getColumnName(inx);
                    String answerValue = cursor.getString(inx);
                    showValue.putString(columnNameValue, answerValue);
                }
                valueList.add(showValue);
            }
            cursor.close();
        }
        // The reply always holds one entry keyed by the table name, with an empty list when no row
        // matches.
        bundle.putParcelableArrayList(this.mTablename, (ArrayList<? extends Parcelable>) valueList);
        return bundle;
    }

    /**
     * The key must contain "/", but it is split and used only when isDel is set.
     */
    public synchronized boolean setValues(String key, Bundle bundle, boolean isDel) {
        boolean result = false;
        if (!checkParam(key)) {
            return result;
        }
        // Any early return before setTransactionSuccessful lets endTransaction roll back, leaving
        // the table unchanged.
        if (!key.contains("/")) {
            MyLog.e(TAG, "SqliteMultiDataBuffer : setValues() key is invalid" + key);
            return result;
        }
        SQLiteDatabase database = mOpenHelper.getWritableDatabase();
        database.beginTransaction();
        try {
            if (isDel) {
                String[] temp = key.split("/");
                if (temp == null || temp.length < 2) {
                    MyLog.e(TAG, "SqliteMultiDataBuffer : setValues() data is invalid");
                    return result;
                }
                if (TextUtils.isEmpty(temp[0]) || TextUtils.isEmpty(temp[1])) {
                    MyLog.e(TAG, "SqliteMultiDataBuffer : setValues() data is null");
                    return result;
                }
                if (!isValidColumnName(temp[0])) {
                    MyLog.e(TAG, "SqliteMultiDataBuffer : setValues() column name is invalid");
                    return result;
                }
                // Deletes the rows that getValues would return for the same key.
                database.execSQL("DELETE FROM " + mTablename + " WHERE " + temp[0]
                        + " LIKE ?||'%'", new String[] {temp[1]});
                result = true;
            }
            if (bundle != null) {
                // A list stored under the table name is treated as many rows; without one, the
                // Bundle itself becomes a single row.
                List<Bundle> valueList = bundle.getParcelableArrayList(mTablename);
                ContentValues initialValues = new ContentValues();
                if (valueList != null) {
                    for (Bundle answerBundle : valueList) {
                        getContentValues(answerBundle, initialValues);
                        long insertResult = insertDatabaseValue(database, initialValues);
                        if (insertResult > 0) {
                            result = true;
                            MyLog.i(TAG, "SqliteMultiDataBuffer : setValues() insertDatabaseValue bundleList insertRow = "
                                    + insertResult);
                        } else {
                            // result is overwritten for each row, so it reports only the last
                            // insert.
                            result = false;
                            MyLog.e(TAG, "SqliteMultiDataBuffer : setValues() insertDatabaseValue bundleList failed");
                        }
                    }
                } else {
                    getContentValues(bundle, initialValues);
                    long insertResult = insertDatabaseValue(database, initialValues);
                    if (insertResult > 0) {
                        result = true;
                        MyLog.i(TAG, "SqliteMultiDataBuffer : setValues() insertDatabaseValue bundle insertRow = "
                                + insertResult);
                    } else {
                        result = false;
                        MyLog.e(TAG, "SqliteMultiDataBuffer : setValues() insertDatabaseValue bundle failed");
                    }
                }
            }
            // Commits even when some inserts failed, since insert returns -1 instead of throwing.
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
        return result;
    }

    /**
     * Copies every entry as a column value but skips _id, so an _id read back by getValues is not
     * written into the insert; a non-String entry yields null from getString and is stored as
     * NULL.
     */
    private void getContentValues(Bundle bundle, ContentValues values) {
        for (String key : bundle.keySet()) {
            if (key == null || SqliteDataBuffer.COLUMN_ID.equals(key)) {
                continue;
            }
            String value = bundle.getString(key);
            values.put(key, value);
        }

    }

    /**
     * Reads every row as a Bundle of column name to string; returns null while unloaded and an
     * empty list for an empty table.
     */
    public Bundle getAllValues() {
        synchronized (this) {
            if (!mIsLoaded) {
                MyLog.e(TAG, "SqliteMultiDataBuffer : getAllValues() sqlite not ready");
                return null;
            }

            Bundle bundle = new Bundle();
            SQLiteDatabase database = mOpenHelper.getReadableDatabase();
            Cursor c = database.rawQuery("SELECT * FROM " + this.mTablename, null);
            List<Bundle> answerList = new ArrayList<Bundle>();
            if (c != null && c.moveToFirst()) {
                MyLog.i(TAG, "SqliteMultiDataBuffer : getAllValues(), count=" + c.getCount());
                while (!c.isAfterLast()) {
                    Bundle answer = new Bundle();
                    for (int inx = 0; inx < c.getColumnCount(); inx++) {
                        String columnName = c.getColumnName(inx);
                        String columnValue = c.getString(inx);
                        answer.putString(columnName, columnValue);
                    }
                    answerList.add(answer);
                    c.moveToNext();
                }
                c.close();
            }
            bundle.putParcelableArrayList(mTablename,
                    (ArrayList<? extends Parcelable>) answerList);
            return bundle;
        }
    }

    /**
     * With isDel and no rows to insert, returns true after emptying the table; otherwise returns
     * the last insert's outcome.
     */
    public synchronized boolean setAllValues(Bundle bundle, boolean isDel) {
        boolean result = false;
        if (!mIsLoaded) {
            MyLog.e(TAG, "SqliteMultiDataBuffer : setAllValues() sqlite not ready");
            return result;
        }

        SQLiteDatabase database = mOpenHelper.getWritableDatabase();
        database.beginTransaction();

        try {
            if (isDel) {
                database.delete(mTablename, null, null);
                result = true;
            }
            if (bundle != null) {
                // Only a list under the table name is read; a Bundle without it inserts nothing.
                List<Bundle> answerList = bundle.getParcelableArrayList(mTablename);
                if (answerList != null) {
                    ContentValues initialValues = null;
                    for (Bundle showValue : answerList) {
                        // A fresh ContentValues for each row keeps columns from one row out of the
                        // next.
                        initialValues = new ContentValues();
                        getContentValues(showValue, initialValues);
                        long insertResult = insertDatabaseValue(database, initialValues);
                        if (insertResult > 0) {
                            result = true;
                            MyLog.i(TAG, "SqliteMultiDataBuffer : setAllValues() insertDatabaseValue insertRow = "
                                    + insertResult);
                        } else {
                            result = false;
                            MyLog.e(TAG, "SqliteMultiDataBuffer : setAllValues() insertDatabaseValue failed");
                        }
                    }
                }
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }

        return result;
    }

    /**
     * With no nullColumnHack, an empty ContentValues makes insert fail and return -1, so a row
     * Bundle must hold at least one column other than _id.
     */
    private long insertDatabaseValue(SQLiteDatabase database, ContentValues values) {
        if (values == null) {
            throw new IllegalArgumentException("values is null.");
        }
        return database.insert(mTablename, null, values);
    }
}

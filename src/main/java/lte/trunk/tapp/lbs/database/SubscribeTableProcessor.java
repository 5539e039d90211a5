/*
 * Stores subscription records for each user and group in the subscribe table, using the
 * LbsDBHelper singleton directly instead of the provider. Rows are identified by the groupid and
 * user pair. addSubscribeTable inserts the pair or updates it to status 1, updateSubscribeStatus
 * changes status only on existing rows, and the read methods turn rows into Bundles keyed by
 * column name. The delete methods remove one pair or every row, and STATUS_ERROR is returned when
 * a lookup finds no row.
 */
package lte.trunk.tapp.lbs.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import lte.trunk.tapp.sdk.common.Utils;
import lte.trunk.tapp.sdk.log.MyLog;

public class SubscribeTableProcessor {
    private static final String TAG = "SubscribeTableProcessor";

    public static final String TABLE_NAME = "subscribe";

    /**
     * Has the same value as a stored status of 0, so getSubscribeStatus cannot tell "no row" apart
     * from such a row.
     */
    public static final int STATUS_ERROR = 0;

    // 用户账号(user)
    public static final String COLUMN_SUBSCRIBE_USER = "user";

    // 组id(groupid)
    public static final String COLUMN_SUBSCRIBE_GROUPID = "groupid";

    // 订阅状态(status)
    public static final String COLUMN_SUBSCRIBE_STATUS = "status";

    /**
     * Only groupid is checked for null; user goes straight into the values and selection
     * arguments.
     */
    public static boolean addSubscribeTable(String user, String groupid, Context context) {
        if (groupid == null) {
            MyLog.e(TAG, "addSubscribeTable, args err: groupid is null.");
            return false;
        }
        MyLog.i(TAG, "addSubscribeTable, groupid=" + Utils.toSafeText(groupid));
        SQLiteDatabase sqliteDatabase = LbsDBHelper.getDBHelper(context).getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(COLUMN_SUBSCRIBE_USER, user);
        values.put(COLUMN_SUBSCRIBE_GROUPID, groupid);
        values.put(COLUMN_SUBSCRIBE_STATUS, 1);
        String selection = COLUMN_SUBSCRIBE_GROUPID + "=? and " + COLUMN_SUBSCRIBE_USER + "=?";
        String[] selectionArgs = {
                groupid, user
        };

        Cursor cursor = null;
        boolean rslt = false;
        // The query runs before the try block, so an exception here leaves no cursor to close.
        cursor = sqliteDatabase.query(TABLE_NAME, null, selection, selectionArgs, null, null, null);
        try {
            // The table has no unique constraint on the pair, so this lookup decides whether to
            // insert or update. With no match, a new row is inserted. With a match, every matching
            // row is updated and its status is reset to 1.
            if (cursor == null || !cursor.moveToNext()) {
                long ret = sqliteDatabase.insert(TABLE_NAME, null, values);
                if (ret > 0) {
                    MyLog.i(TAG, "addSubscribeTable insert succ");
                    rslt = true;
                } else {
                    MyLog.e(TAG, "addSubscribeTable insert fail");
                }
            } else {
                // Also rewrites user and groupid, but with the values the selection already
                // matched, so only status can change.
                int ret = sqliteDatabase.update(TABLE_NAME, values, selection, selectionArgs);
                if (ret > 0) {
                    MyLog.i(TAG, "addSubscribeTable update succ");
                    rslt = true;
                } else {
                    MyLog.e(TAG, "addSubscribeTable update fail");
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return rslt;
    }

    /**
     * Returns false when no row matches, because update then reports 0 rows; this method never
     * creates a row.
     */
    public static boolean updateSubscribeStatus(String user, int status, String groupid,
            Context context) {
        SQLiteDatabase sqliteDatabase = LbsDBHelper.getDBHelper(context).getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(COLUMN_SUBSCRIBE_STATUS, status);
        String selection = COLUMN_SUBSCRIBE_GROUPID + "=? and " + COLUMN_SUBSCRIBE_USER + "=?";
        String[] selectionArgs = {
                groupid, user
        };

        boolean rslt = false;
        int ret = sqliteDatabase.update(TABLE_NAME, values, selection, selectionArgs);
        if (ret > 0) {
            MyLog.i(TAG, "updateSubscribeStatus update status succ");
            rslt = true;
        } else {
            MyLog.e(TAG, "updateSubscribeStatus update status fail");
        }
        return rslt;
    }

    public static List<Bundle> getSubscribeByStatus(String user, int status, Context context) {
        // status is bound as text, so 1 becomes "1"; SQLite applies the column's integer affinity
        // when it compares.
        String selection = COLUMN_SUBSCRIBE_STATUS + "=? and " + COLUMN_SUBSCRIBE_USER + "=?";
        String[] selectionArgs = {
                String.valueOf(status), user
        };
        MyLog.i(TAG, "getSubscribeByStatus,selection:" + Utils.toSafeText(selection) + ",status="
                + status + ",user=" + Utils.toSafeText(user));
        // May return null rather than an empty list when nothing matches.
        List<Bundle> allBundleSub = getSubscribe(selection, selectionArgs, context);
        return allBundleSub;
    }

    public static int getSubscribeStatus(String user, String groupid, Context context) {
        String selection = COLUMN_SUBSCRIBE_GROUPID + "=? and " + COLUMN_SUBSCRIBE_USER + "=?";
        String[] selectionArgs = {
                groupid, user
        };
        List<Bundle> bundleList = getSubscribe(selection, selectionArgs, context);

        // A null or empty result gives STATUS_ERROR. If duplicate pairs exist, only the first
        // row's status counts.
        if (bundleList == null || bundleList.size() == 0) {
            return STATUS_ERROR;
        } else {
            Bundle bundle = bundleList.get(0);
            if (bundle == null) {
                return STATUS_ERROR;
            }
            return bundle.getInt(COLUMN_SUBSCRIBE_STATUS);
        }
    }

    private static List<Bundle> getSubscribe(String selection, String[] selectionArgs,
            Context context) {
        // Opens a writable database even though this method only reads.
        SQLiteDatabase sqliteDatabase = LbsDBHelper.getDBHelper(context).getWritableDatabase();
        Cursor cursor = sqliteDatabase.query(TABLE_NAME, null, selection, selectionArgs, null,
                null, null);

        if (cursor == null) {
            // Error: query returned no cursor
            MyLog.e(TAG, "getSubscribe , cursor is null, selection = " + Utils.toSafeText(selection));
            return null;
        }

        // The cursor is closed even if building the list throws.
        try {
            return structSubscribeList(cursor);
        } finally {
            cursor.close();
        }
    }

    /**
     * The list is created only on the first row, so a cursor with no rows yields null, not an
     * empty list.
     */
    private static List<Bundle> structSubscribeList(Cursor cursor) {
        if (null == cursor) {
            return null;
        }
        List<Bundle> allBundleSub = null;
        while (cursor != null && cursor.moveToNext()) {
            if (allBundleSub == null) {
                allBundleSub = new ArrayList<Bundle>();
            }

            String groupid = cursor.getString(cursor.getColumnIndex(COLUMN_SUBSCRIBE_GROUPID));
            String user = cursor.getString(cursor.getColumnIndex(COLUMN_SUBSCRIBE_USER));
            int status = cursor.getInt(cursor.getColumnIndex(COLUMN_SUBSCRIBE_STATUS));
            Bundle bundleSub = new Bundle();
            bundleSub.putString(COLUMN_SUBSCRIBE_GROUPID, groupid);
            bundleSub.putString(COLUMN_SUBSCRIBE_USER, user);
            bundleSub.putInt(COLUMN_SUBSCRIBE_STATUS, status);
            MyLog.i(TAG, "structSubscribeList , groupid=" + Utils.toSafeText(groupid) + ",user="
                    + Utils.toSafeText(user) + ",status=" + status);
            allBundleSub.add(bundleSub);
        }

        return allBundleSub;
    }

    public static boolean deleteSubscribeByGroupId(String user, String groupid, Context context) {
        SQLiteDatabase sqliteDatabase = LbsDBHelper.getDBHelper(context).getWritableDatabase();

        String selection = COLUMN_SUBSCRIBE_GROUPID + "=? and " + COLUMN_SUBSCRIBE_USER + "=?";
        String[] selectionArgs = {
                groupid, user
        };

        boolean rslt = false;
        int ret = sqliteDatabase.delete(TABLE_NAME, selection, selectionArgs);
        // delete returns the number of rows removed, so removing 0 rows still reports true.
        if (ret >= 0) {
            MyLog.i(TAG, "deleteSubscribeByGroupId, delete succ, groupId:"
                    + Utils.toSafeText(groupid));
            rslt = true;
        } else {
            MyLog.e(TAG, "deleteSubscribeByGroupId, delete fail, groupId:"
                    + Utils.toSafeText(groupid));
        }

        return rslt;
    }

    public static boolean deleteSubscribe(Context context) {
        SQLiteDatabase sqliteDatabase = LbsDBHelper.getDBHelper(context).getWritableDatabase();

        // With a null selection, delete removes every row in the table.
        String selection = null;
        String[] selectionArgs = null;

        boolean rslt = false;
        int ret = sqliteDatabase.delete(TABLE_NAME, selection, selectionArgs);
        if (ret >= 0) {
            MyLog.i(TAG, "deleteSubscribeByGroupId, delete succ, clear all.");
            rslt = true;
        } else {
            MyLog.e(TAG, "deleteSubscribeByGroupId, delete fail, clear all.");
        }

        return rslt;
    }
}

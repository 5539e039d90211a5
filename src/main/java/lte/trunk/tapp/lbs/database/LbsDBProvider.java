/*
 * Exposes the downlog table through a content provider with a single URI path, "downlog". query,
 * insert, update and delete each reject any other URI with IllegalArgumentException, and they all
 * use one static helper. The three write methods notify observers after writing, so cursors
 * returned by query, which are registered on the same URI, can refresh. The helper is set in
 * onCreate and can be replaced by setDBHelper. Both go through LbsDBHelper.getDBHelper, so they
 * receive whatever singleton exists at that moment.
 */
package lte.trunk.tapp.lbs.database;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import java.util.HashMap;

import lte.trunk.tapp.sdk.log.MyLog;

public class LbsDBProvider extends ContentProvider {

    /**
     * Static, so every provider instance and every setDBHelper caller share one helper.
     */
    private static LbsDBHelper mOpenHelper;

    private static String TAG = "LbsDBProvider";

    public static final int DOWNLOG_URI_ID = 8;

    /**
     * Maps each downlog column to itself. With setProjectionMap, only these names can be
     * requested, so a column added to the schema must also be added here before it can be queried.
     */
    private static HashMap<String, String> sSmsDownlogProjectionMap;

    public static final UriMatcher sUriMatcher;

    static {
        sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        sUriMatcher.addURI("lte.trunk.tapp.lbs.database.LbsDBProvider", "downlog", DOWNLOG_URI_ID);

        sSmsDownlogProjectionMap = new HashMap<String, String>();
        sSmsDownlogProjectionMap.put("_id", "_id");
        sSmsDownlogProjectionMap.put("taskid", "taskid");
        sSmsDownlogProjectionMap.put("downpath",
                "downpath");
        sSmsDownlogProjectionMap.put("filename",
                "filename");
        sSmsDownlogProjectionMap.put("fullfilename",
                "fullfilename");
        sSmsDownlogProjectionMap.put("areacode", "areacode");
        sSmsDownlogProjectionMap.put("areadescription",
                "areadescription");
        sSmsDownlogProjectionMap.put("fileversion",
                "fileversion");
        sSmsDownlogProjectionMap.put("filesize", "filesize");
        sSmsDownlogProjectionMap.put("progress", "progress");
        sSmsDownlogProjectionMap.put("downstatus",
                "downstatus");
        sSmsDownlogProjectionMap.put("encryptstatus",
                "encryptstatus");
        sSmsDownlogProjectionMap.put("currentsize",
                "currentsize");
        sSmsDownlogProjectionMap.put("installtype",
                "installtype");
    }

    @Override
    public boolean onCreate() {
        mOpenHelper = LbsDBHelper.getDBHelper(getContext());
        return false;
    }

    public static void setDBHelper(Context context) {
        mOpenHelper = LbsDBHelper.getDBHelper(context);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

        // The URI is validated before the database is opened, so an unknown URI never touches
        // storage.
        if (sUriMatcher.match(uri) != DOWNLOG_URI_ID) {
            throw new IllegalArgumentException("Unknown uri " + uri + ",sUriMatcher.match(uri)="
                    + sUriMatcher.match(uri));
        }

        qb.setTables("downlog");
        qb.setProjectionMap(sSmsDownlogProjectionMap);

        SQLiteDatabase sdb = mOpenHelper.getReadableDatabase();

        // A null projection selects every column in the projection map.
        Cursor c = qb.query(sdb, projection, selection, selectionArgs, null, null, sortOrder);

        if (c == null) {
            MyLog.i(TAG, "c is null");
            return null;
        }

        // Ties the cursor to the request URI, so notifyChange calls on that URI from the write
        // methods reach it.
        c.setNotificationUri(getContext().getContentResolver(), uri);

        return c;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues initialValues) {
        ContentValues values;

        if (null != initialValues) {
            // Works on a copy, so the caller's ContentValues object is never modified.
            values = new ContentValues(initialValues);
        } else {
            values = new ContentValues();
        }

        if (sUriMatcher.match(uri) != DOWNLOG_URI_ID) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }

        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        if (db == null) {
            // Error : Cannot open DB
            throw new IllegalArgumentException("Fail to open database," + uri);
        } else {
            // Passing "_id" as the null-column hack lets empty values still insert a row, with _id
            // left null so that it autoincrements.
            long rowId = db.insert(
                    "downlog",
                    "_id", values);

            // insert returns -1 on failure. On success, observers are notified on the URI with the
            // new id appended, for example .../downlog/5.
            if (rowId > 0) {
                Uri insertedSmsUri = ContentUris.withAppendedId(uri, rowId);
                getContext().getContentResolver().notifyChange(insertedSmsUri, null);
                return insertedSmsUri;
            } else {
                throw new IllegalArgumentException("Fail to insert smsmms" + uri);
            }
        }
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase sqliteDatabase = mOpenHelper.getWritableDatabase();
        int count = 0;
        switch (sUriMatcher.match(uri)) {
            case DOWNLOG_URI_ID:
                // A null selection deletes every row. count is the number of rows removed.
                count = sqliteDatabase.delete(
                        "downlog", selection, selectionArgs);
                break;
            default:
                throw new IllegalArgumentException("throw exception ,Unknown URI " + uri);
        }

        // Observers are notified even when no row was deleted.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // The -1 start value is never returned, because the default branch throws.
        int count = -1;
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();

        switch (sUriMatcher.match(uri)) {
            case DOWNLOG_URI_ID:
                count = db.update("downlog", values, selection,
                        selectionArgs);
                break;
            default:
                throw new IllegalArgumentException("throw exception Unknown URI " + uri);
        }

        getContext().getContentResolver().notifyChange(uri, null);

        return count;
    }
}

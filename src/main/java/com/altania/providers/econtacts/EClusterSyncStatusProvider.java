/*
 * Exposes two sync status tables, ecluster_sync_status and btrunc_ecluster_sync_status, through
 * the content provider insert, update, delete and query calls. A shared static UriMatcher maps the
 * syncstatus and btruncsyncstatus paths to the two tables. Every operation first gets a helper
 * from EContactsDatabaseHelper and, when there is none, logs and returns null or -1 without
 * opening a database. Writes that change at least one row hand the request URI to postNotifyUri.
 * Queries run through an SQLiteQueryBuilder configured with a per-table projection map built once
 * at class load, and they register their cursor on a fixed notification URI for that table.
 */
package com.altania.providers.econtacts;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

/**
 * Serves two tables under the authority "com.altania.ecluster.syncstatus". Each table has its own
 * path, and each operation is routed by matching the URI.
 */
public class EClusterSyncStatusProvider extends SQLiteContentProvider
{
    private static final String TAG = "EClusterSyncStatusProvider";
    /**
     * Match codes from mUriMatcher that every operation switches on; any URI outside the two
     * registered paths yields NO_MATCH and falls to the default branch, which throws.
     */
    public static final int ECLUSTER_SYNC_STATUS = 2000;
    public static final int BTRUNC_ECLUSTER_SYNC_STATUS = 2001;

    private static final UriMatcher mUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    static 
    {
        mUriMatcher.addURI("com.altania.ecluster.syncstatus", "syncstatus", ECLUSTER_SYNC_STATUS);
        mUriMatcher.addURI("com.altania.ecluster.syncstatus", "btruncsyncstatus", BTRUNC_ECLUSTER_SYNC_STATUS);
    }

    /**
     * Column maps for the two query builders; the later static block assigns them at class load,
     * before any query can use them, and both list the same seven columns.
     */
    private static ProjectionMap mEclusterSyncStatusMap = null;
    private static ProjectionMap mBtruncEclusterSyncStatusMap = null;

    @Override
    protected SQLiteOpenHelper getDatabaseHelper(Context context)
    {
        return EContactsDatabaseHelper.getDatabaseHelper(context);
    }

    @Override
    protected Uri insertInTransaction(Uri uri, ContentValues values)
    {
        int matchUri = this.mUriMatcher.match(uri);

        SQLiteOpenHelper helper = getDatabaseHelper(getContext());
        SQLiteDatabase db = null;
        long rowId = 0;

        // A missing helper is reported as no user online, and insert then returns null without
        // touching either table, so callers must accept a null result.
        if (null == helper)
        {
            ECLog.i(TAG, "no user is online");
            return null;
        }

        db = helper.getWritableDatabase();

        switch (matchUri)
        {
            case ECLUSTER_SYNC_STATUS:
                rowId = db.insert("ecluster_sync_status", null, values);
                break;
            case BTRUNC_ECLUSTER_SYNC_STATUS:
                ECLog.i(TAG, "insertInTransaction BTRUNC_ECLUSTER_SYNC_STATUS ");
                rowId = db.insert("btrunc_ecluster_sync_status", null, values);
                break;

            default:
                // The unmatched-URI case is only reached after the helper check, so with no helper
                // even an unknown URI gives null instead of throwing; the cast assumes the helper
                // is an EContactsDatabaseHelper.
                throw new UnsupportedOperationException(((EContactsDatabaseHelper) helper)
                        .exceptionMessage(null, uri));
        }

        ECLog.i(TAG, "insert sync table ## uri = " + Utils.getConfusedText("" + uri)
                + " insert rowid = " + rowId + " ## " + Utils.getLog(getContext()));

        ECLog.i(TAG, "value is: " + Utils.getConfusedText(values.toString()));

        // SQLiteDatabase.insert returns -1 on failure, so a negative id gives null and no
        // postNotifyUri call; otherwise the id is appended, e.g. row 5 inserted through
        // .../syncstatus returns .../syncstatus/5.
        if (rowId < 0)
        {
            ECLog.i(TAG, "insert rowid < 0");
            return null;
        }
        else
        {
            ECLog.i(TAG, "insert rowid >= 0 Notify others");
            this.postNotifyUri(uri);
            return ContentUris.withAppendedId(uri, rowId);
        }
    }

    @Override
    protected int updateInTransaction(Uri uri, ContentValues values, String selection,
            String[] selectionArgs)
    {
        int matchUri = this.mUriMatcher.match(uri);

        SQLiteOpenHelper helper = getDatabaseHelper(getContext());
        SQLiteDatabase db = null;
        int modified = 0;

        if (null == helper)
        {
            ECLog.i(TAG, "no user is online");
            // Returning -1 separates the no-helper case from 0, which means the selection matched
            // no rows.
            return -1;
        }

        db = helper.getWritableDatabase();

        switch (matchUri)
        {
            case ECLUSTER_SYNC_STATUS:
                modified = db.update("ecluster_sync_status", values, selection, selectionArgs);
                break;
            case BTRUNC_ECLUSTER_SYNC_STATUS:
                ECLog.i(TAG, "updateInTransaction,BTRUNC_ECLUSTER_SYNC_STATUS");
                modified = db.update("btrunc_ecluster_sync_status", values, selection, selectionArgs);
                break;
            default:
                throw new UnsupportedOperationException(((EContactsDatabaseHelper) helper)
                        .exceptionMessage(null, uri));
        }

        ECLog.i(TAG, "update sync table ## uri = " + Utils.getConfusedText("" + uri)
                + " modified = " + modified + " ## " + Utils.getLog(getContext()));

        // Only an update that changed at least one row is passed to postNotifyUri, so an update
        // that matched nothing stays silent.
        if (modified > 0)
        {
            this.postNotifyUri(uri);
        }

        return modified;
    }

    @Override
    protected int deleteInTransaction(Uri uri, String selection, String[] selectionArgs)
    {
        int matchUri = this.mUriMatcher.match(uri);

        SQLiteOpenHelper helper = getDatabaseHelper(getContext());
        SQLiteDatabase db = null;
        int modified = 0;

        if (null == helper)
        {
            ECLog.i(TAG, "no user is online");
            // As in update, -1 means no helper, while 0 means no rows matched the selection.
            return -1;
        }

        db = helper.getWritableDatabase();

        switch (matchUri)
        {
            case ECLUSTER_SYNC_STATUS:
                modified = db.delete("ecluster_sync_status", selection, selectionArgs);
                break;
            case BTRUNC_ECLUSTER_SYNC_STATUS:
                ECLog.i(TAG, "deleteInTransaction,BTRUNC_ECLUSTER_SYNC_STATUS");
                modified = db.delete("btrunc_ecluster_sync_status", selection, selectionArgs);
                break;
            default:
                throw new UnsupportedOperationException(((EContactsDatabaseHelper) helper)
                        .exceptionMessage(null, uri));
        }

        ECLog.i(TAG, "delete sync table ## uri = " + Utils.getConfusedText("" + uri)
                + " deleted = " + modified + " ## " + Utils.getLog(getContext()));

        // Deleting nothing skips postNotifyUri, the same rule update follows.
        if (modified > 0)
        {
            ECLog.i(TAG, "delete ecluster modified > 0 Notify others");
            this.postNotifyUri(uri);
        }

        return modified;
    }

    @Override
    public String getType(Uri uri)
    {
        // Neither path reports a MIME type.
        return null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder)
    {
        int matchUri = this.mUriMatcher.match(uri);

        SQLiteOpenHelper helper = getDatabaseHelper(getContext());
        Cursor cursor = null;
        SQLiteDatabase db = null;
        SQLiteQueryBuilder qb = null;

        if (null == helper)
        {
            ECLog.i(TAG, "no user is online");
            return null;
        }

        // Queries use the readable database, while the three write operations ask for the writable
        // one.
        db = helper.getReadableDatabase();
        qb = new SQLiteQueryBuilder();

        switch (matchUri)
        {
            case ECLUSTER_SYNC_STATUS:
                setTablesAndProjectionMap(qb);
                cursor = qb.query(db, projection, selection, selectionArgs, null, null, sortOrder, null, null);
                if (cursor != null)
                {
                    // The cursor is registered on the contract authority URI plus the fixed path,
                    // not on the request URI, so it is tied to the table's base path.
                    cursor.setNotificationUri(getContext().getContentResolver(),
                            Uri.withAppendedPath(EContactsContract.ECLUSTER_SYNC_STATUS_AUTHORITY_URI, "syncstatus"));
                }
                break;

            case BTRUNC_ECLUSTER_SYNC_STATUS:
                setBtruncTablesAndProjectionMap(qb);
                cursor = qb.query(db, projection, selection, selectionArgs, null, null, sortOrder, null, null);
                if (cursor != null)
                {
                    cursor.setNotificationUri(getContext().getContentResolver(),
                            Uri.withAppendedPath(EContactsContract.ECLUSTER_SYNC_STATUS_AUTHORITY_URI, "btruncsyncstatus"));
                }
                break;
            default:
                throw new UnsupportedOperationException(((EContactsDatabaseHelper) helper)
                        .exceptionMessage(null, uri));
        }

        return cursor;
    }

    static
    {
        // Both maps are built when the class loads, so they are already set by the time the setup
        // methods below pass them to a query builder.
        mEclusterSyncStatusMap = ProjectionMap.builder().add("_id").add("current_ecluster").add("current_egroup")
        .add("dataset1").add("dataset2").add("dataset3").add("dataset4").build();

        mBtruncEclusterSyncStatusMap = ProjectionMap.builder().add("_id")
        .add("current_ecluster").add("current_egroup")
        .add("dataset1").add("dataset2").add("dataset3").add("dataset4").build();

    }

    /**
     * Used by query before it builds the statement: it selects ecluster_sync_status, attaches
     * mEclusterSyncStatusMap so requested columns are resolved through that map, and enables
     * strict mode.
     */
    private void setTablesAndProjectionMap(SQLiteQueryBuilder qb)
    {
        qb.setTables("ecluster_sync_status");
        qb.setProjectionMap(mEclusterSyncStatusMap);
        // Enable restrictions 
        qb.setStrict(true);
    }    

    /**
     * Same setup as setTablesAndProjectionMap, but for btrunc_ecluster_sync_status with its own
     * column map.
     */
    private void  setBtruncTablesAndProjectionMap(SQLiteQueryBuilder qb)
    {
        qb.setTables("btrunc_ecluster_sync_status");
        qb.setProjectionMap(mBtruncEclusterSyncStatusMap);
        // Enable restrictions 
        qb.setStrict(true);
    }
}

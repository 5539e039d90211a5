/*
 * Maps two URIs through a UriMatcher onto the ecalls table. selectionFor and selectionArgsFor turn
 * calls/# into an "_id = ?" clause plus its argument, and every update, delete and query uses both
 * together. Writes run inside SQLiteContentProvider's transaction methods and post a notification
 * on the URI only after a row was inserted or changed. query registers the same URI on its cursor,
 * so observers of that URI can refresh it.
 */
package com.altania.providers.econtacts;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * Content provider for com.altania.ecalls: the enterprise call log, the ecalls table of the
 * current user's database. calls/# addresses one call by _id. A null database helper (no user
 * online) makes each entry point return null or -1, as in the other providers.
 */
public class ECallsProvider extends SQLiteContentProvider {

    private static final String TAG = "ECallsProvider";

    private static final String TABLE_ECALLS = "ecalls";

    /**
     * Static and shared by all instances; the static block fills it once before any call.
     */
    private static final UriMatcher mUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    public static final int CALLS = 1001;

    public static final int CALLS_ID = 1002;

    static {
        mUriMatcher.addURI("com.altania.ecalls", "calls", CALLS);
        // "#" matches only a numeric segment, so calls/abc is NO_MATCH and is rejected by
        // selectionFor.
        mUriMatcher.addURI("com.altania.ecalls", "calls/#", CALLS_ID);
    }

    @Override
    protected SQLiteOpenHelper getDatabaseHelper(final Context context) {
        // Returns the current user's helper, which is null when no user is online; every entry
        // point checks for null.
        return EContactsDatabaseHelper.getDatabaseHelper(context);
    }

    /**
     * Adds "_id = ?" for calls/#, with the id as the last argument.
     */
    private String[] selectionArgsFor(Uri uri, String[] selectionArgs) {
        // Must stay paired with selectionFor: concatenateWhere puts "_id = ?" after the caller's
        // clause, so the id is appended after the caller's args. Example: calls/42 with "type = ?"
        // and {"1"} becomes "(type = ?) AND (_id = ?)" with {"1", "42"}.
        if (mUriMatcher.match(uri) != CALLS_ID) {
            return selectionArgs;
        }
        return DatabaseUtils.appendSelectionArgs(selectionArgs, new String[] {uri.getLastPathSegment()});
    }

    private String selectionFor(Uri uri, String selection) {
        switch (mUriMatcher.match(uri)) {
            case CALLS:
                return selection;
            case CALLS_ID:
                return DatabaseUtils.concatenateWhere(selection, "_id = ?");
            default:
                // Unknown URIs throw here, before any database is opened.
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }
    }

    @Override
    protected Uri insertInTransaction(Uri uri, ContentValues values) {
        // Inserts go only to the table URI; calls/# is rejected.
        if (mUriMatcher.match(uri) != CALLS) {
            throw new UnsupportedOperationException("Unknown uri: " + uri);
        }
        final SQLiteOpenHelper helper = getDatabaseHelper(getContext());
        if (helper == null) {
            ECLog.i(TAG, "no user is online");
            return null;
        }
        long rowId = helper.getWritableDatabase().insert(TABLE_ECALLS, null, values);
        // insert returns -1 on failure, which maps to null with no notification.
        if (rowId < 0) {
            return null;
        }
        postNotifyUri(uri);
        // The new row's URI, e.g. row 7 gives calls/7.
        return ContentUris.withAppendedId(uri, rowId);
    }

    @Override
    protected int updateInTransaction(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Resolved before the helper check, so an unknown URI throws even when no user is online.
        String where = selectionFor(uri, selection);
        final SQLiteOpenHelper helper = getDatabaseHelper(getContext());
        if (helper == null) {
            ECLog.i(TAG, "no user is online");
            // -1 means there is no database, as opposed to 0, which means no rows matched.
            return -1;
        }
        int count = helper.getWritableDatabase().update(TABLE_ECALLS, values, where,
                selectionArgsFor(uri, selectionArgs));
        if (count > 0) {
            postNotifyUri(uri);
        }
        return count;
    }

    @Override
    protected int deleteInTransaction(Uri uri, String selection, String[] selectionArgs) {
        String where = selectionFor(uri, selection);
        final SQLiteOpenHelper helper = getDatabaseHelper(getContext());
        if (helper == null) {
            ECLog.i(TAG, "no user is online");
            return -1;
        }
        int count = helper.getWritableDatabase().delete(TABLE_ECALLS, where, selectionArgsFor(uri, selectionArgs));
        if (count > 0) {
            postNotifyUri(uri);
        }
        return count;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String where = selectionFor(uri, selection);
        final SQLiteOpenHelper helper = getDatabaseHelper(getContext());
        if (helper == null) {
            ECLog.i(TAG, "no user is online");
            return null;
        }
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor c = db.query(TABLE_ECALLS, projection, where, selectionArgsFor(uri, selectionArgs), null, null,
                sortOrder);
        // Ties the cursor to the requested URI, so a change notified on it reaches holders of this
        // cursor.
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Override
    public String getType(Uri uri) {
        // No MIME type is declared for either URI.
        return null;
    }
}

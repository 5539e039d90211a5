/*
 * Exposes the single SQLite table econtacts_dc through one matched URI. Each write hook resolves
 * the database helper on every call, gives back a null or -1 result when none is returned, logs
 * the values, runs one statement on the table and posts a change notification only when something
 * changed. Queries use a strict SQLiteQueryBuilder limited to the registered columns and register
 * the cursor for notifications on the base contacts URI. When the address_book_index_extras
 * parameter is true, the same builder is reused to compute fast-scroll section titles and counts,
 * which are attached to the cursor as extras.
 */
package com.altania.providers.econtacts;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.AbstractCursor;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Content provider for the econtacts_dc table under authority com.altania.econtacts.dc, path
 * "contacts". Inserts, updates and deletes run through the transactional hooks of
 * SQLiteContentProvider.
 */
public class EContactsDCProvider extends SQLiteContentProvider {
    private static final String TAG = "EContactsDCProvider";
    private static final String PATH_CONTACTS_DC = "contacts";
    public static final int CODE_CONTACTS_DC = 281000;
    /**
     * Built once in the static block and shared by every instance; unmatched URIs yield NO_MATCH
     * (-1), which only CODE_CONTACTS_DC is checked against.
     */
    private static final UriMatcher mUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    /**
     * Whitelist of the ten table columns the query builder may project; the index query later
     * swaps in its own map on the same builder.
     */
    protected static ProjectionMap mDCTableColumnsMap;

    static {
        mUriMatcher.addURI("com.altania.econtacts.dc", PATH_CONTACTS_DC, CODE_CONTACTS_DC);
        mDCTableColumnsMap = ProjectionMap.builder()
                .add("_id")
                .add("user_dn")
                .add("user_name")
                .add("sort_key")
                .add("user_category")
                .add("department")
                .add("mobile_phone")
                .add("fixed_number")
                .add("email")
                .add("fleet_user_number")
                .build();
    }

    @Override
    protected SQLiteOpenHelper getDatabaseHelper(final Context context) {
        // May return null, which every hook below treats as "no user is online".
        return EContactsDatabaseHelper.getDatabaseHelper(context);
    }

    protected void setTablesAndProjectionMapForProfile(SQLiteQueryBuilder qb) {
        qb.setTables("econtacts_dc");
        qb.setProjectionMap(mDCTableColumnsMap);
        // With strict mode on, a requested projection column missing from mDCTableColumnsMap
        // raises an exception instead of being passed through to SQL.
        qb.setStrict(true);
    }

    @Override
    protected Uri insertInTransaction(Uri uri, ContentValues values) {
        final int match = mUriMatcher.match(uri);

        final SQLiteOpenHelper dbHelper = getDatabaseHelper(getContext());
        if (null == dbHelper) {
            ECLog.i(TAG, "no user is online");
            return null;
        }
        long id = 0;
        logContentValues(values);
        final SQLiteDatabase db = dbHelper.getWritableDatabase();

        switch (match) {
            case CODE_CONTACTS_DC:
                // SQLiteDatabase.insert returns -1 on failure, which the check below turns into a
                // null result with no notification.
                id = db.insert("econtacts_dc", null, values);
                break;
        }
        if (id < 0) {
            return null;
        }

        postNotifyUri(uri);

        ECLog.i(TAG, "insert contacts_dc ## uri = " + Utils.getConfusedText(uri + "")
                + " insertId = " + id + " ## " + Utils.getLog(getContext()));
        // The returned URI is the request URI with the new row id appended, e.g. .../contacts plus
        // id 42 gives .../contacts/42.
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    protected int updateInTransaction(Uri uri, ContentValues values,
            String selection, String[] selectionArgs) {
        final int match = mUriMatcher.match(uri);
        final SQLiteOpenHelper dbHelper = getDatabaseHelper(getContext());
        if (null == dbHelper) {
            ECLog.i(TAG, "no user is online");
            // Returns -1 rather than 0, so callers can tell "no database" apart from "no rows
            // matched".
            return -1;
        }
        logContentValues(values);
        final SQLiteDatabase db = dbHelper.getWritableDatabase();
        int updates = 0;
        switch (match) {

            case CODE_CONTACTS_DC:
                updates = db.update("econtacts_dc", values, selection, selectionArgs);
                break;
            default: {
                throw new UnsupportedOperationException(((EContactsDatabaseHelper) dbHelper).exceptionMessage(null, uri));
            }
        }
        // Observers are notified only when at least one row changed, so a no-op update triggers no
        // reload.
        if (updates > 0) {
            postNotifyUri(uri);
        }
        ECLog.i(TAG, "update contacts_dc ## uri = " + Utils.getConfusedText(uri.toString())
                + " modified count = " + updates + " ## " + Utils.getLog(getContext()));
        return updates;
    }

    @Override
    protected int deleteInTransaction(Uri uri, String selection,
            String[] selectionArgs) {
        int deleted = 0;
        final int match = mUriMatcher.match(uri);
        final SQLiteOpenHelper dbHelper = getDatabaseHelper(getContext());
        if (null == dbHelper) {
            ECLog.i(TAG, "no user is online");
            return -1;
        }
        final SQLiteDatabase db = dbHelper.getWritableDatabase();

        switch (match) {
            case CODE_CONTACTS_DC:
                deleted = db.delete("econtacts_dc", selection, selectionArgs);
                break;
            default:
                // Unknown URIs fail with an exception here, after the helper check, so a missing
                // helper wins over a bad URI.
                throw new UnsupportedOperationException(((EContactsDatabaseHelper) dbHelper).exceptionMessage(null, uri));
        }
        if (deleted > 0) {
            postNotifyUri(uri);
        }
        ECLog.i(TAG, "delete contacts_dc ## uri = " + Utils.getConfusedText(uri + "")
                + " deleted = " + deleted + " ## " + Utils.getLog(getContext()));
        return deleted;
    }

    @Override
    public String getType(Uri uri) {
        // No MIME type is reported for any URI.
        return null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String defaultSortOrder) {
        long stime = System.currentTimeMillis();
        int match = mUriMatcher.match(uri);

        final SQLiteOpenHelper dbHelper = getDatabaseHelper(getContext());
        if (null == dbHelper) {
            ECLog.i(TAG, "no user is online");
            return null;
        }

        ECLog.i(TAG, "projection:" + Utils.getConfusedText(projection) + " selection:" + Utils.getConfusedText(selection)
                + " selectionArgs:" + Utils.getConfusedText(selectionArgs) + " sortOrder:"
                + Utils.getConfusedText(defaultSortOrder) + " ");
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        Cursor cursor = null;
        switch (match) {

            case CODE_CONTACTS_DC:
                // Sets the table, the column whitelist and strict mode before the query; the index
                // extras later rely on the same table setting.
                setTablesAndProjectionMapForProfile(qb);
                cursor = qb.query(db, projection, selection, selectionArgs, null, null,
                        defaultSortOrder, null, null);
                break;
            default:
                throw new UnsupportedOperationException(((EContactsDatabaseHelper) dbHelper).exceptionMessage(null, uri));
        }
        if (cursor != null && getContext() != null && getContext().getContentResolver() != null) {
            cursor.setNotificationUri(getContext().getContentResolver(), Uri.withAppendedPath(
                    Uri.parse("content://com.altania.econtacts.dc"),
                    PATH_CONTACTS_DC));
        }
        int count = 0;
        if (cursor != null && !cursor.isClosed()) {
            count = cursor.getCount();

            if (Utils.readBooleanQueryParameter(uri, "address_book_index_extras", false)) {
                // Runs after the main query because it replaces the builder's projection map; the
                // main cursor is already built and keeps its own columns. The cast holds because
                // the builder's cursors derive from AbstractCursor.
                Bundle b = getFastScrollingIndexExtras(uri, db, qb, selection, selectionArgs,
                        null, null, null);
                ((AbstractCursor) cursor).setExtras(b);
            }
        }
        long etime = System.currentTimeMillis();
        long costtime = etime - stime;
        ECLog.i(TAG, "query time:" + costtime + " millisecond and uri = "
                + Utils.getConfusedText(uri + "") + " count = " + count + " ## "
                + Utils.getLog(getContext()));
        return cursor;
    }

    private void logContentValues(ContentValues values) {
        // The buffer already holds "[" before the loop, so a space is added before every entry:
        // values {a=1, b=null} log as "[ a=1 b=null]", with each key and value passed through
        // Utils.getConfusedText.
        StringBuilder logStr = new StringBuilder();
        logStr.append("[");
        Set<Map.Entry<String, Object>> valueSet = values.valueSet();
        for (Map.Entry<String, Object> value : valueSet) {
            if (value != null) {
                String key = value.getKey();
                String val = String.valueOf(value.getValue());
                if (logStr.length() > 0) {
                    logStr.append(" ");
                }
                String tmpStr = Utils.getConfusedText(key) + "=" + Utils.getConfusedText(val);
                logStr.append(tmpStr);
            }
        }
        logStr.append("]");
        ECLog.i(TAG, "logContentValues, logStr : " + logStr.toString());
    }

    /**
     * The sort order is split at its first space into the column and a direction suffix, e.g.
     * "sort_key DESC" gives sortKey "sort_key" and appendix " DESC". From query both sortOrder and
     * countExpression are null, so the defaults sort_key and COUNT(*) apply.
     */
    private static Bundle getFastScrollingIndexExtras(Uri queryUri,
            SQLiteDatabase db, SQLiteQueryBuilder qb, String selection, String[] selectionArgs,
            String sortOrder, String countExpression, CancellationSignal cancellationSignal) {

        String bucketProjection = "phonebook_bucket";
        String labelProjection = "phonebook_label";
        String sortKey = IndexQuery.NAME;
        String sortOrderAppendix = "";

        if (sortOrder != null) {
            int index = sortOrder.indexOf(' ');
            if (index != -1) {
                sortKey = sortOrder.substring(0, index);
                sortOrderAppendix = sortOrder.substring(index);
            } else {
                sortKey = sortOrder;
            }
        }

        if (TextUtils.isEmpty(countExpression)) {
            countExpression = "*";
        }

        HashMap<String, String> projectionMap = new HashMap<>();
        // Aliases the real columns to the IndexQuery names, so the grouped query yields one row
        // per bucket/label pair with its row count.
        projectionMap.put(IndexQuery.NAME, sortKey + " AS " + IndexQuery.NAME);
        projectionMap.put(IndexQuery.BUCKET,
                bucketProjection + " AS " + IndexQuery.BUCKET);
        projectionMap.put(IndexQuery.LABEL, labelProjection + " AS " + IndexQuery.LABEL);
        projectionMap.put(IndexQuery.COUNT,
                "COUNT(" + countExpression + ") AS " + IndexQuery.COUNT);
        qb.setProjectionMap(projectionMap);

        // With the " DESC" example this becomes "bucket DESC, sort_key COLLATE PHONEBOOK DESC";
        // with no sort order it is "bucket, sort_key COLLATE PHONEBOOK".
        sortOrder = IndexQuery.BUCKET + sortOrderAppendix
                + ", " + IndexQuery.NAME + " COLLATE PHONEBOOK"
                + sortOrderAppendix;

        Cursor indexCursor = qb.query(db, IndexQuery.COLUMNS,
                selection, selectionArgs, IndexQuery.GROUP_BY, null,
                sortOrder, null, cancellationSignal);
        try {
            int groupCount = indexCursor.getCount();
            // Sized to the group count before any merge, so when a merge happens the final slot is
            // never written.
            String titles[] = new String[groupCount];
            int counts[] = new int[groupCount];

            int groupIndex = 0;
            int skip = 0;
            boolean isAlphaBucket = false;
            for (int i = 0; i < groupCount; i++) {
                indexCursor.moveToNext();
                String label = indexCursor.getString(
                        indexCursor.getColumnIndex(IndexQuery.LABEL));
                int count = indexCursor.getInt(
                        indexCursor.getColumnIndex(IndexQuery.COUNT));
                // An empty first label is shown as "#"; a "#" group right after it is merged into it.
                if (i == 0 && TextUtils.isEmpty(label)) {
                    titles[groupIndex] = "#";
                    counts[groupIndex] = count;
                    isAlphaBucket = true;
                } else if (isAlphaBucket && "#".equals(label) && i == 1) {
                    skip = 1;
                    counts[i - skip] += count;
                } else {
                    titles[i - skip] = label;
                    counts[i - skip] = count;
                }
            }
            return Utils.buildExtraBundle(titles, counts);
        } finally {
            // Closed in finally so the index cursor is released even when reading a row throws.
            indexCursor.close();
        }
    }

    /**
     * Column aliases for the index query; GROUP_BY groups on bucket then label, and COLUMNS
     * selects the four aliases defined in the temporary projection map.
     */
    private static final class IndexQuery {
        public static final String NAME = "sort_key";
        public static final String BUCKET = "bucket";
        public static final String LABEL = "label";
        public static final String COUNT = "count";
        public static final String GROUP_BY = BUCKET + ", " + LABEL;
        public static final String[] COLUMNS = {
            NAME, BUCKET, LABEL, COUNT };
    }
}

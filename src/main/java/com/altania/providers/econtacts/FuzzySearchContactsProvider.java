/*
 * Keeps two parallel lists in memory, row data and pinyin. reLoadContactsQueryInfo builds them
 * from the econtacts phones URI and swaps both in under a lock on mQueryInfo, and query scans them
 * under the same lock. onCreate loads nothing, so queries return empty cursors until
 * reLoadContactsQueryInfo has run. A query ignores its uri, projection, selection and sortOrder.
 */
package com.altania.providers.econtacts;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Locale;

import lte.trunk.terminal.contacts.utils.HanziToPinyin;

/**
 * Content provider for com.altania.unicontacts.search: fuzzy search over the enterprise contacts'
 * phone rows. reLoadContactsQueryInfo reads the rows (name, number, pinyin of the name) into
 * memory; a query returns the rows whose name, pinyin or number contains selectionArgs[0],
 * ignoring case. Read only.
 */
public class FuzzySearchContactsProvider extends ContentProvider {

    private static final String TAG = "FuzzySearchContactsProvider";

    private static final Uri PHONES_URI = Uri.parse("content://com.altania.econtacts/econtactsdata/phones");

    private static final String[] COLUMNS = new String[] {"_id", "econtact_id", "name", "number"};

    /**
     * Each entry holds _id, econtact_id, name and number in COLUMNS order. This list is also the
     * lock that guards mPinyin.
     */
    private final ArrayList<String[]> mQueryInfo = new ArrayList<String[]>();

    /**
     * Index i holds the lowercase pinyin of row i's name; both lists are replaced together, so
     * their lengths stay equal.
     */
    private final ArrayList<String> mPinyin = new ArrayList<String>();

    @Override
    public boolean onCreate() {
        return true;
    }

    /**
     * @param type which contacts to reload; every type reloads all of them
     */
    public void reLoadContactsQueryInfo(String type) {
        ECLog.i(TAG, "reLoadContactsQueryInfo, type = " + type);
        // Filled locally so queries keep seeing the old data until the swap. If the query throws,
        // the rows read so far are still swapped in.
        ArrayList<String[]> rows = new ArrayList<String[]>();
        ArrayList<String> pinyin = new ArrayList<String>();
        Cursor c = null;
        try {
            c = getContext().getContentResolver().query(PHONES_URI,
                    new String[] {"_id", "econtact_id", "native_name", "dataset1"}, null, null, null);
            // A null cursor skips the loop and leaves an empty cache.
            while (c != null && c.moveToNext()) {
                String name = c.getString(2);
                rows.add(new String[] {c.getString(0), c.getString(1), name, c.getString(3)});
                pinyin.add(toPinyin(name));
            }
        } catch (RuntimeException e) {
            ECLog.e(TAG, "reLoadContactsQueryInfo, " + e.getMessage());
        } finally {
            if (c != null) {
                c.close();
            }
        }
        synchronized (mQueryInfo) {
            mQueryInfo.clear();
            mQueryInfo.addAll(rows);
            mPinyin.clear();
            mPinyin.addAll(pinyin);
        }
        ECLog.i(TAG, "reLoadContactsQueryInfo, count = " + rows.size());
    }

    private static String toPinyin(String name) {
        if (TextUtils.isEmpty(name)) {
            // An empty or null name gives "", which can never contain a non-empty key.
            return "";
        }
        StringBuilder sb = new StringBuilder();
        // Token targets are joined without spaces, e.g. "zhang" and "san" become "zhangsan", so
        // the key "gsa" matches across syllables.
        for (HanziToPinyin.Token token : HanziToPinyin.getInstance().get(name)) {
            sb.append(token.targetString);
        }
        return sb.toString().toLowerCase(Locale.ENGLISH);
    }

    private static boolean contains(String value, String key) {
        // Null fields never match. Both sides are lowercased with Locale.ENGLISH so case folding
        // does not depend on the device locale.
        return value != null && value.toLowerCase(Locale.ENGLISH).contains(key);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(COLUMNS);
        // A missing or empty key returns an empty cursor, not every row.
        if (selectionArgs == null || selectionArgs.length == 0 || TextUtils.isEmpty(selectionArgs[0])) {
            return cursor;
        }
        String key = selectionArgs[0].toLowerCase(Locale.ENGLISH);
        synchronized (mQueryInfo) {
            for (int i = 0; i < mQueryInfo.size(); i++) {
                String[] row = mQueryInfo.get(i);
                // Name, then number, then pinyin are tried. A row is added once even if several
                // match, and rows keep their load order.
                if (contains(row[2], key) || contains(row[3], key) || mPinyin.get(i).contains(key)) {
                    cursor.addRow(row);
                }
            }
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Every write path throws, so the provider is query-only.
        throw new UnsupportedOperationException("read only: " + uri);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("read only: " + uri);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("read only: " + uri);
    }
}

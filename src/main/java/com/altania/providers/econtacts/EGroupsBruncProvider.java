/*
 * Looks up btrunc group records and group members by group number under
 * EContactsContract.BTRUNC_EGROUP_AUTHORITY_URI, returning the resolver's cursor directly. For
 * group lookups, query reconciles the number's country code with the account's through
 * CountryCodeUtils and may call getBtruncGroup twice. Member lookups strip a leading country code
 * and query once. Only query does work; the write methods change nothing.
 */
package com.altania.providers.econtacts;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import lte.trunk.terminal.contacts.utils.CountryCodeUtils;

public class EGroupsBruncProvider extends ContentProvider {
    private static final String TAG = "EGroupsBruncProvider";

    /**
     * Matcher codes for the two paths under one authority; any other path makes query throw
     * UnsupportedOperationException.
     */
    public static final int LOOKUPFORBTRUNCGROUP = 1011;
    public static final int LOOKUPFORBTRUNCGROUPMEMBERS = 1012;

    private static final UriMatcher mUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        mUriMatcher.addURI("com.altania.btrunc.egroup.lookup",
                "lookupbtruncgroups", LOOKUPFORBTRUNCGROUP);
        mUriMatcher.addURI("com.altania.btrunc.egroup.lookup",
                "lookupbtruncgroupmembers", LOOKUPFORBTRUNCGROUPMEMBERS);
    }

    @Override
    public boolean onCreate() {
        return false;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
            String[] selectionArgs) {
        return 0;
    }

    /**
     * selection is the group number itself; projection, selectionArgs and sortOrder are ignored.
     * Returns null for an empty selection; otherwise returns whatever the resolver gives for the
     * chosen path, possibly null, and the caller must close it.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        if(TextUtils.isEmpty(selection)) {
            ECLog.e(TAG, "query selection is null");
            return null;
        }

        int match = mUriMatcher.match(uri);
        String where = null;
        String[] whereArgs = null;

        Cursor cursor = null;

        // Both codes are resolved up front on every call, whichever path is matched.
        String userCountryCode = CountryCodeUtils.getCountryCode();
        String selectionCountryCode = CountryCodeUtils.parseCountryCode(getContext(), selection);

        switch(match) {
        case LOOKUPFORBTRUNCGROUP:
            ECLog.i(TAG, "look up btrunc group number in btrunc group db"
                    + " and selection is: " + Utils.getConfusedText(selection));
            // With no '+' anywhere, the account code is prepended and only that form is queried.
            if(!selection.contains("+")) {
                selection = userCountryCode + selection;
                ECLog.i(TAG, "look up btrunc after selection is: "
                        + Utils.getConfusedText(selection));
                cursor = getBtruncGroup(selection);
            } else {
                if(!TextUtils.isEmpty(selectionCountryCode)) {
                    if(selectionCountryCode.equals(userCountryCode)) {
                        ECLog.i(TAG, "look up btrunc group number already has cc code"
                                + " and cc is equal with now account cc");
                        // The code already matches the account, so the number is queried exactly
                        // as given.
                        cursor = getBtruncGroup(selection);
                    } else {
                        ECLog.i(TAG, "look up btrunc group number already has cc code"
                                + " and cc is not equal with now account cc");
                        // A different code is stripped by length first, and the full number is
                        // queried only if that returns null or no rows.
                        String selectionWithoutCc = selection.substring(
                                selectionCountryCode.length());
                        cursor = getBtruncGroup(selectionWithoutCc);
                        if(cursor == null ||
                                cursor.getCount() == 0) {
                            ECLog.i(TAG, "look up btrunc group number without cc query result no data");
                            cursor = getBtruncGroup(selection);
                        }
                    }
                } else {
                    ECLog.i(TAG, "look up btrunc group number has +, but unknown cc code");
                    // A '+' without a parsable code is queried unchanged.
                    cursor = getBtruncGroup(selection);
                }
            }
            break;
        case LOOKUPFORBTRUNCGROUPMEMBERS:
            ECLog.i(TAG, "look up btrunc group members in groupmembers db"
                    + " and selection is: " + Utils.getConfusedText(selection));
            // The selection's own code is checked second, so when both codes prefix the selection,
            // the result of removing selectionCountryCode is the one kept.
            String selectionNoCc = selection;
            if(!TextUtils.isEmpty(userCountryCode) &&
                    selection.startsWith(userCountryCode)) {
                selectionNoCc = selection.replace(userCountryCode, "");
            }
            if(!TextUtils.isEmpty(selectionCountryCode) &&
                    selection.startsWith(selectionCountryCode)) {
                selectionNoCc = selection.replace(selectionCountryCode, "");
            }
            ECLog.i(TAG, "look up btrunc group members after"
                    + " selectionNoCc is: " + Utils.getConfusedText(selectionNoCc));

            where = "group_number = ?";
            whereArgs = new String[] {
                    selectionNoCc };

            // A null projection returns every column of the groupsmembers table.
            cursor = getContext().getContentResolver().query(
                    Uri.withAppendedPath(EContactsContract.BTRUNC_EGROUP_AUTHORITY_URI,
                            "groupsmembers"),
                    null,
                    where,
                    whereArgs,
                    null);
            break;
        default:
            throw new UnsupportedOperationException("can not support this search!");
        }

        return cursor;
    }

    /**
     * One exact-match query on group_number against the btruncgroups path; the caller owns the
     * returned cursor, which may be null.
     */
    private Cursor getBtruncGroup(String selection) {
        String where = "group_number = ?";
        String[] selectionArgs = new String[] { selection };
        Cursor cursor = getContext().getContentResolver().query(
                Uri.withAppendedPath(EContactsContract.BTRUNC_EGROUP_AUTHORITY_URI,
                        "btruncgroups"),
                null,
                where,
                selectionArgs,
                null);

        return cursor;
    }
}

/*
 * Answers phone-number lookups by merging matches from two sources into one seven-column
 * MatrixCursor: the platform contacts PhoneLookup filter, and an econtacts data table under
 * EContactsContract.ECONTACTSALL_AUTHORITY_URI. The URI path picks the mode. The tmo paths keep
 * platform rows whose TYPE is "101" and ask econtacts for dataset2 equal to the type argument; the
 * pub path keeps the other platform rows and asks for dataset2 not equal. When
 * Utils.isBtruncMode() holds, the econtacts query is retried with the country code stripped or
 * added, then with type 102. Only query does real work; a plain tmo lookup that yields no rows
 * reruns both sources in pub form.
 */
package com.altania.providers.econtacts;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;
import lte.trunk.terminal.contacts.utils.CountryCodeUtils;

/**
 * Each query call builds its result from scratch; the only instance state is isBtrunc, refreshed
 * at the start of every query.
 */
public class EContactsUnitedProvider extends ContentProvider {

    private static final String TAG = "EContactsUnitedProvider";

    /**
     * Codes returned by mUriMatcher for the lookup paths; query switches on them, and any other
     * path makes it throw UnsupportedOperationException.
     */
    public static final int LOOKUPFORTMO = 1011;
    public static final int LOOKUPFORPUB = 1012;

    /**
     * Uses the same where clause and platform TYPE filter as LOOKUPFORTMO, but blocks the pub
     * fallback that otherwise runs when a tmo lookup finds nothing.
     */
    public static final int LOOKUPFORTMOONLY = 1013;

    /**
     * Written to the "db" column of each result row so callers can tell the source apart: "0" for
     * platform contacts, "1" for econtacts.
     */
    private static final String ANDROIDDB = "0";
    private static final String ECONTACTDB = "1";

    /**
     * Values for the "table" column: econtacts rows carry ECONTACTDB_ECONTACT_TBL ("0"), platform
     * rows carry ANDROIDDB_CONTACT_TBL ("2").
     */
    private static final String ECONTACTDB_ECONTACT_TBL = "0";
    private static final String ECONTACTDB_GRPMEMBERS_TBL = "1";

    private static final String ANDROIDDB_CONTACT_TBL = "2";

    /**
     * Values for the "name_type" column: "1" when the name came from an econtacts note_name, "0"
     * when it came from user_id or the platform display name.
     */
    private static final String NAME_TYPE_USER_NAME = "0";
    private static final String NAME_TYPE_NOTE_NAME = "1";

    /**
     * Compared as a string against the platform TYPE column; the same 101 is also passed as the
     * dataset2 argument of the econtacts queries, except in the 102 retries.
     */
    private static final String TMO_TYPE = "101";

    /**
     * Built once when the class loads; all three paths hang off the single authority
     * "com.altania.econtacts.lookup", so the path segment alone selects the mode.
     */
    private static final UriMatcher mUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {

        mUriMatcher.addURI("com.altania.econtacts.lookup",
                "lookuptmo", LOOKUPFORTMO);
        mUriMatcher.addURI("com.altania.econtacts.lookup",
                "lookuppub", LOOKUPFORPUB);
        mUriMatcher.addURI("com.altania.econtacts.lookup",
                "lookuptmoonly", LOOKUPFORTMOONLY);
    }

    /**
     * Set from Utils.isBtruncMode() at the start of every query and read only within that call; it
     * decides whether the country-code variants are tried.
     */
    private Boolean isBtrunc;

    /**
     * Returns false and does no setup; every dependency is fetched inside query through
     * getContext().
     */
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
     * selection carries the phone number itself, not a where clause; projection, selectionArgs and
     * sortOrder are ignored. Returns null when selection is empty or when both first-pass sources
     * give null cursors. Otherwise it returns the merged MatrixCursor, possibly with zero rows,
     * with columns id, type, number, name, db, table, name_type in the order the sources were
     * read. The caller owns and must close it.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        // Checked before the URI is matched, so an empty selection returns null even on a path
        // that would otherwise throw.
        if(TextUtils.isEmpty(selection)) {
            ECLog.e(TAG, "query selection is null");
            return null;
        }

        int match = mUriMatcher.match(uri);
        // lookupfortmo chooses the platform TYPE filter. Together with lookupfortmoonly, it
        // decides whether the pub fallback at the end may run.
        boolean lookupfortmo = false;
        boolean lookupfortmoonly = false;
        // Both the tmo and pub clauses take three arguments in the order mimetype_id, dataset2,
        // dataset1; every selectionArgs_e array below is built in that order.
        String WhereClause = null;
        String[] selectionArgs_e = null;

        // Projection for the PhoneLookup filter query; the merge loops read DISPLAY_NAME, TYPE and
        // _ID from it by column name.
        String[] dbColumns = new String[] { ContactsContract.PhoneLookup.TYPE,
                ContactsContract.PhoneLookup.NORMALIZED_NUMBER,
                ContactsContract.PhoneLookup.DISPLAY_NAME,
                ContactsContract.PhoneLookup._ID };

        // Projection for the econtacts query: dataset2 holds the type compared in the where
        // clause, dataset1 the number, user_id and note_name the two name candidates, and
        // econtact_id the row id.
        String[] econtactsColumns = new String[] {
                "dataset2",
                "dataset1",
                "user_id",
                "econtact_id",
                "note_name" };

        // Shape of every row returned to the caller; each addRow below supplies exactly seven
        // values in this order.
        String[] columns = new String[] { "id", "type",
                "number", "name", "db", "table", "name_type" };
        MatrixCursor argvCursor = new MatrixCursor(columns);

        // Country codes are resolved only in btrunc mode; otherwise both stay null and the single
        // plain econtacts query in the last else branch runs.
        isBtrunc = Utils.isBtruncMode();
        String userCountryCode = null;
        String selectionCountryCode = null;
        if(isBtrunc) {
            userCountryCode = CountryCodeUtils.getCountryCode();
            selectionCountryCode = CountryCodeUtils.parseCountryCode(getContext(), selection);
        }

        // Each path only sets flags and the where clause here; the queries themselves run
        // afterwards and are shared by all three paths.
        switch (match) {
            case LOOKUPFORTMO:
                ECLog.i(TAG, "look up tmo number in econtactsdb and androiddb"
                        + " and selection is: " + Utils.getConfusedText(selection));
                lookupfortmo = true;
                WhereClause = "mimetype_id = ? and dataset2 = ? and dataset1 = ?";
                break;
            case LOOKUPFORPUB:
                ECLog.i(TAG, "look up pub number in econtactsdb and androiddb"
                        + " and selection is: " + Utils.getConfusedText(selection));
                // Pub matches econtacts rows whose dataset2 differs from the supplied type
                // argument.
                WhereClause = "mimetype_id = ? and dataset2 != ? and dataset1 = ?";
                break;
            case LOOKUPFORTMOONLY:
                ECLog.i(TAG, "look up tmo number in econtactsdb and androiddb"
                        + " and selection is: " + Utils.getConfusedText(selection));
                lookupfortmo = true;
                lookupfortmoonly = true;
                WhereClause = "mimetype_id = ? and dataset2 = ? and dataset1 = ?";
                break;
            default:
                // Reached only with a non-empty selection, because the empty case has already
                // returned null.
                throw new UnsupportedOperationException("can not support this search!");
        }

        Cursor dbCursor = null;
        Cursor econtactsCursor = null;
        Cursor ecursor = null;

        try {
            // The selection is URI-encoded into the PhoneLookup filter path and the where
            // arguments are null, since the platform does the number matching. Any exception is
            // logged and leaves dbCursor null, so the econtacts results can still be returned.
            dbCursor = getContext().getContentResolver().query(
                    Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                            Uri.encode(selection)),
                    dbColumns,
                    null,
                    null,
                    ContactsContract.PhoneLookup._ID + " ASC ");
        } catch (Exception e) {
            ECLog.e(TAG, "Exception caught in initDbColumns, uri = "
                    + Utils.getConfusedText(uri + "") + ", exception = "
                    + e.toString());
        }

        // Btrunc mode tries number variants in turn, moving to the next only while the latest
        // cursor is null or has zero rows.
        if(isBtrunc) {
            // A leading '+' means the number is expected to carry a country code, which was parsed
            // earlier into selectionCountryCode.
            if(selection.startsWith("+")) {
                ECLog.i(TAG, "selection with '+',userCountryCode is: "
                        + Utils.getConfusedText(userCountryCode)
                        + " selectionCountryCode" + Utils.getConfusedText(selectionCountryCode));
                // An unparsed code, or one that differs from the account's, is searched exactly as
                // given, with no further variants.
                if(TextUtils.isEmpty(selectionCountryCode) ||
                        !selectionCountryCode.equals(userCountryCode)) {
                    ECLog.i(TAG, "selection countryCode is null or not equal");
                    selectionArgs_e = new String[] { Integer.toString(4),
                            Integer.toString(101),
                            selection };
                    // Every econtacts query targets the econtactsdata path under the ECONTACTSALL
                    // authority, passes 4 for mimetype_id and sorts by econtact_id.
                    econtactsCursor = getContext().getContentResolver().query(
                            Uri.withAppendedPath(EContactsContract.ECONTACTSALL_AUTHORITY_URI,
                                    "econtactsdata"),
                            econtactsColumns,
                            WhereClause,
                            selectionArgs_e,
                            "econtact_id ASC ");
                } else {
                    // Same code as the account, so the parsed prefix is dropped by length first;
                    // for example, a code of length 3 on a selection of length 8 leaves its last 5
                    // characters.
                    String selectionWithoutCc = selection.substring(selectionCountryCode.length());
                    ECLog.i(TAG, "selectionWithoutCc is: " + Utils.getConfusedText(selectionWithoutCc));
                    selectionArgs_e = new String[] { Integer.toString(4),
                            Integer.toString(101),
                            selectionWithoutCc };
                    econtactsCursor = getContext().getContentResolver().query(
                            Uri.withAppendedPath(EContactsContract.ECONTACTSALL_AUTHORITY_URI,
                                    "econtactsdata"),
                            econtactsColumns,
                            WhereClause,
                            selectionArgs_e,
                            "econtact_id ASC ");
                    // Falls back to the full number when the stripped form returns null or no
                    // rows.
                    if(econtactsCursor == null ||
                            econtactsCursor.getCount() == 0) {
                        ECLog.i(TAG, "selection with countryCode find");
                        selectionArgs_e = new String[] { Integer.toString(4),
                                Integer.toString(101),
                                selection };
                        econtactsCursor = getContext().getContentResolver().query(
                                Uri.withAppendedPath(EContactsContract.ECONTACTSALL_AUTHORITY_URI,
                                        "econtactsdata"),
                                econtactsColumns,
                                WhereClause,
                                selectionArgs_e,
                                "econtact_id ASC ");
                    }
                }
            } else {
                ECLog.i(TAG, "selection without '+'");
                // Without '+', the number is tried as given first.
                selectionArgs_e = new String[] { Integer.toString(4),
                        Integer.toString(101),
                        selection };
                econtactsCursor = getContext().getContentResolver().query(
                        Uri.withAppendedPath(EContactsContract.ECONTACTSALL_AUTHORITY_URI,
                                "econtactsdata"),
                        econtactsColumns,
                        WhereClause,
                        selectionArgs_e,
                        "econtact_id ASC ");
                if(econtactsCursor == null ||
                        econtactsCursor.getCount() == 0) {
                    ECLog.i(TAG, "selection without countryCode and don't find any result"
                            + " then find with countryCode");
                    // Second attempt prefixes the account country code, joined directly with no
                    // separator.
                    String selectionWithCc = userCountryCode + selection;
                    // Skips the retry when prefixing leaves the string unchanged, since it would
                    // only repeat the first query.
                    if(!selectionWithCc.equals(selection)) {
                        ECLog.i(TAG, "selectionWithCc is: " + Utils.getConfusedText(selectionWithCc));
                        selectionArgs_e = new String[] { Integer.toString(4),
                                Integer.toString(101),
                                selectionWithCc };
                        econtactsCursor = getContext().getContentResolver().query(
                                Uri.withAppendedPath(EContactsContract.ECONTACTSALL_AUTHORITY_URI,
                                        "econtactsdata"),
                                econtactsColumns,
                                WhereClause,
                                selectionArgs_e,
                                "econtact_id ASC ");
                    } else {
                        ECLog.i(TAG, "selectionWithCc is equal with selection,"
                                + " don't query selectionWithCc : "
                                + Utils.getConfusedText(selectionWithCc));
                    }
                }
                // Last attempt for a number without '+', reached whether or not the country-code
                // retry ran: the raw selection again, with type 102 in place of 101.
                if(econtactsCursor == null ||
                        econtactsCursor.getCount() == 0) {
                    ECLog.i(TAG, "selection type is 101 and don't find any result"
                            + " then find by 102");
                    selectionArgs_e = new String[] { Integer.toString(4),
                            Integer.toString(102),
                            selection };
                    econtactsCursor = getContext().getContentResolver().query(
                            Uri.withAppendedPath(EContactsContract.ECONTACTSALL_AUTHORITY_URI,
                                    "econtactsdata"),
                            econtactsColumns,
                            WhereClause,
                            selectionArgs_e,
                            "econtact_id ASC ");
                }
            }
        } else {
            // Outside btrunc mode there is one econtacts query with type 101 and the raw number,
            // and no retries.
            selectionArgs_e = new String[] { Integer.toString(4),
                    Integer.toString(101),
                    selection };
            econtactsCursor = getContext().getContentResolver().query(
                    Uri.withAppendedPath(EContactsContract.ECONTACTSALL_AUTHORITY_URI,
                            "econtactsdata"),
                    econtactsColumns,
                    WhereClause,
                    selectionArgs_e,
                    "econtact_id ASC ");
        }

        // Both null means both sources failed outright; argvCursor is closed because it will not
        // be returned. An empty but non-null cursor falls through and yields an empty result
        // instead.
        if (dbCursor == null && econtactsCursor == null) {
            ECLog.e(TAG, "cursorForAndroid and cursorForEcontacts is null");
            argvCursor.close();
            return null;
        }

        // Platform rows are added first. Their number column gets the caller's selection, because
        // dbColumns fetches no stored number.
        if (dbCursor != null) {
            try {
                int count = dbCursor.getCount();
                ECLog.i(TAG, "cursor for android count is "
                        + Utils.getConfusedText(String.valueOf(count))
                        + " and selection is: " + Utils.getConfusedText(selection));

                String displayName = null;
                String type = null;
                String id = null;
                while(dbCursor.moveToNext()) {
                    displayName = dbCursor.getString(dbCursor
                            .getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
                    type = dbCursor.getString(dbCursor
                            .getColumnIndex(ContactsContract.PhoneLookup.TYPE));
                    id = dbCursor.getString(dbCursor
                            .getColumnIndex(ContactsContract.PhoneLookup._ID));
                    // The tmo paths keep only rows whose TYPE is "101"; the pub path keeps every
                    // other TYPE, including a null one, since TMO_TYPE.equals(null) is false.
                    if(lookupfortmo) {
                        ECLog.i(TAG, "lookup for tmo in android db");
                        if(TMO_TYPE.equals(type)) {
                            argvCursor.addRow(new Object[] {
                                    id,
                                    type,
                                    selection,
                                    displayName,
                                    ANDROIDDB,
                                    ANDROIDDB_CONTACT_TBL,
                                    NAME_TYPE_USER_NAME });
                        }
                    } else {
                        ECLog.i(TAG, "look up for pub in android db");
                        if(!TMO_TYPE.equals(type)) {
                            argvCursor.addRow(new Object[] {
                                    id,
                                    type,
                                    selection,
                                    displayName,
                                    ANDROIDDB,
                                    ANDROIDDB_CONTACT_TBL,
                                    NAME_TYPE_USER_NAME });
                        }
                    }
                }
            } finally {
                // Closed in finally, so an exception while reading columns still releases the
                // platform cursor.
                dbCursor.close();
            }
        }

        // Econtacts rows follow the platform rows in the first pass.
        if (econtactsCursor != null) {
            try {
                int count = econtactsCursor.getCount();
                ECLog.i(TAG, "cursor for Econtacts count is "
                        + Utils.getConfusedText(String.valueOf(count))
                        + " and selection is: " + Utils.getConfusedText(selection));

                String id = null;
                String type = null;
                String number = null;
                String name = null;
                String noteName = null;
                // dataset1 supplies the stored number, so a row may show the stripped or prefixed
                // variant that matched rather than the caller's selection.
                while(econtactsCursor.moveToNext()) {
                    noteName = econtactsCursor.getString(econtactsCursor
                            .getColumnIndex("note_name"));
                    name = econtactsCursor.getString(econtactsCursor
                            .getColumnIndex("user_id"));
                    type = econtactsCursor.getString(econtactsCursor
                            .getColumnIndex("dataset2"));
                    number = econtactsCursor.getString(econtactsCursor
                            .getColumnIndex("dataset1"));
                    id = econtactsCursor.getString(econtactsCursor
                            .getColumnIndex("econtact_id"));
                    // A non-empty note_name overrides user_id as the name and marks name_type "1";
                    // otherwise user_id is used with name_type "0".
                    if(!TextUtils.isEmpty(noteName)) {
                        name = noteName;
                        argvCursor.addRow(new Object[] {
                                id,
                                type,
                                number,
                                name,
                                ECONTACTDB,
                                ECONTACTDB_ECONTACT_TBL,
                                NAME_TYPE_NOTE_NAME });
                    } else {
                        argvCursor.addRow(new Object[] {
                                id,
                                type,
                                number,
                                name,
                                ECONTACTDB,
                                ECONTACTDB_ECONTACT_TBL,
                                NAME_TYPE_USER_NAME });
                    }
                }
            } finally {
                // Closed here before the fallback below reassigns econtactsCursor.
                econtactsCursor.close();
            }
        }

        // Nothing found for the tmo lookup: fall back to a pub number lookup
        if(!lookupfortmoonly &&
                lookupfortmo &&
                argvCursor.getCount() == 0) {
            // Only a LOOKUPFORTMO call reaches here, and only when neither source added a row. It
            // switches to pub form: dataset2 must differ from the type argument, and platform rows
            // are kept when TYPE is not "101".
            String whereClausePub = "mimetype_id = ? and dataset2 != ? and dataset1 = ?";
            // Tries the same variants in the same order as the first pass, but against
            // whereClausePub; the type argument is 101 in every step except the final 102 retry.
            if(isBtrunc) {
                if(selection.startsWith("+")) {
                    ECLog.e(TAG, "look up for pub selection with '+',userCountryCode is: "
                            + Utils.getConfusedText(userCountryCode)
                            + " selectionCountryCode" + Utils.getConfusedText(selectionCountryCode));
                    if(TextUtils.isEmpty(selectionCountryCode) ||
                            !selectionCountryCode.equals(userCountryCode)) {
                        ECLog.e(TAG, "look up for pub selection countryCode is null or not equal");
                        selectionArgs_e = new String[] { Integer.toString(4),
                                Integer.toString(101),
                                selection };
                        econtactsCursor = getContext().getContentResolver().query(
                                Uri.withAppendedPath(EContactsContract.ECONTACTSALL_AUTHORITY_URI,
                                        "econtactsdata"),
                                econtactsColumns,
                                whereClausePub,
                                selectionArgs_e,
                                "econtact_id ASC ");
                    } else {
                        // Same length-based strip of the parsed code as in the first pass.
                        String selectionWithoutCc = selection.substring(selectionCountryCode.length());
                        ECLog.e(TAG, "look up for pub selectionWithoutCc is: "
                                + Utils.getConfusedText(selectionWithoutCc));
                        selectionArgs_e = new String[] { Integer.toString(4),
                                Integer.toString(101),
                                selectionWithoutCc };
                        econtactsCursor = getContext().getContentResolver().query(
                                Uri.withAppendedPath(EContactsContract.ECONTACTSALL_AUTHORITY_URI,
                                        "econtactsdata"),
                                econtactsColumns,
                                whereClausePub,
                                selectionArgs_e,
                                "econtact_id ASC ");
                        // A null or empty result from the stripped form leads to a retry with the
                        // full number.
                        if(econtactsCursor == null ||
                                econtactsCursor.getCount() == 0) {
                            ECLog.e(TAG, "look up for pub selection with countryCode find");
                            selectionArgs_e = new String[] { Integer.toString(4),
                                    Integer.toString(101),
                                    selection };
                            econtactsCursor = getContext().getContentResolver().query(
                                    Uri.withAppendedPath(EContactsContract.ECONTACTSALL_AUTHORITY_URI,
                                            "econtactsdata"),
                                    econtactsColumns,
                                    whereClausePub,
                                    selectionArgs_e,
                                    "econtact_id ASC ");
                        }
                    }
                } else {
                    ECLog.e(TAG, "look up for pub selection without '+'");
                    selectionArgs_e = new String[] { Integer.toString(4),
                            Integer.toString(101),
                            selection };
                    econtactsCursor = getContext().getContentResolver().query(
                            Uri.withAppendedPath(EContactsContract.ECONTACTSALL_AUTHORITY_URI,
                                    "econtactsdata"),
                            econtactsColumns,
                            whereClausePub,
                            selectionArgs_e,
                            "econtact_id ASC ");
                    if(econtactsCursor == null ||
                            econtactsCursor.getCount() == 0) {
                        // Here the prefixed string is queried without the equality check used in
                        // the first pass.
                        String selectionWithCc = userCountryCode + selection;
                        ECLog.e(TAG, "look up for pub selectionWithCc is :"
                                + Utils.getConfusedText(selectionWithCc));
                        selectionArgs_e = new String[] { Integer.toString(4),
                                Integer.toString(101),
                                selectionWithCc };
                        econtactsCursor = getContext().getContentResolver().query(
                                Uri.withAppendedPath(EContactsContract.ECONTACTSALL_AUTHORITY_URI,
                                        "econtactsdata"),
                                econtactsColumns,
                                whereClausePub,
                                selectionArgs_e,
                                "econtact_id ASC ");
                    }
                    // Runs after the prefix retry if that also gave nothing, or is skipped when an
                    // earlier query in this branch already returned rows.
                    if(econtactsCursor == null ||
                            econtactsCursor.getCount() == 0) {
                        ECLog.e(TAG, "look up for pub selection type is 101"
                                + " and don't find any result then find by 102");
                        selectionArgs_e = new String[] { Integer.toString(4),
                                Integer.toString(102),
                                selection };
                        econtactsCursor = getContext().getContentResolver().query(
                                Uri.withAppendedPath(EContactsContract.ECONTACTSALL_AUTHORITY_URI,
                                        "econtactsdata"),
                                econtactsColumns,
                                whereClausePub,
                                selectionArgs_e,
                                "econtact_id ASC ");
                    }
                }
            } else {
                // The non-btrunc fallback is a single query with type 101 and the raw number.
                selectionArgs_e = new String[] { Integer.toString(4),
                        Integer.toString(101),
                        selection };
                econtactsCursor = getContext().getContentResolver().query(
                        Uri.withAppendedPath(EContactsContract.ECONTACTSALL_AUTHORITY_URI,
                                "econtactsdata"),
                        econtactsColumns,
                        whereClausePub,
                        selectionArgs_e,
                        "econtact_id ASC ");
            }

            try {
                // The platform lookup is repeated rather than reusing dbCursor, which was closed
                // above. A failure is logged and leaves ecursor null.
                ecursor = getContext().getContentResolver().query(
                        Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                                Uri.encode(selection)),
                        dbColumns,
                        null,
                        null,
                        ContactsContract.PhoneLookup._ID + " ASC ");
            } catch (Exception e) {
                ECLog.e(TAG, "Exception caught in initDbColumns, uri = "
                        + Utils.getConfusedText(uri + "") + ", exception = "
                        + e.toString());
            }

            // In the fallback, econtacts rows are added before platform rows, the reverse of the
            // first-pass order.
            if (econtactsCursor != null) {
                try {
                    int count = econtactsCursor.getCount();
                    ECLog.i(TAG, "notmo lookuppub cursor for Econtacts count is "
                            + Utils.getConfusedText(String.valueOf(count))
                            + " selection is: " + Utils.getConfusedText(selection));

                    String id = null;
                    String type = null;
                    String number = null;
                    String name = null;
                    String noteName = null;
                    while(econtactsCursor.moveToNext()) {
                        noteName = econtactsCursor.getString(econtactsCursor
                                .getColumnIndex("note_name"));
                        name = econtactsCursor.getString(econtactsCursor
                                .getColumnIndex("user_id"));
                        type = econtactsCursor.getString(econtactsCursor
                                .getColumnIndex("dataset2"));
                        number = econtactsCursor.getString(econtactsCursor
                                .getColumnIndex("dataset1"));
                        id = econtactsCursor.getString(econtactsCursor
                                .getColumnIndex("econtact_id"));
                        // Same name choice as the first pass: a non-empty note_name wins over
                        // user_id.
                        if(!TextUtils.isEmpty(noteName)) {
                            name = noteName;
                            argvCursor.addRow(new Object[] {
                                    id,
                                    type,
                                    number,
                                    name,
                                    ECONTACTDB,
                                    ECONTACTDB_ECONTACT_TBL,
                                    NAME_TYPE_NOTE_NAME });
                        } else {
                            argvCursor.addRow(new Object[] {
                                    id,
                                    type,
                                    number,
                                    name,
                                    ECONTACTDB,
                                    ECONTACTDB_ECONTACT_TBL,
                                    NAME_TYPE_USER_NAME });
                        }
                    }
                } finally {
                    econtactsCursor.close();
                }
            }

            // Fallback platform rows are kept only when TYPE is not "101", as in the pub path,
            // with the caller's selection again used as the number.
            if (ecursor != null) {
                try {
                    int count = ecursor.getCount();
                    ECLog.i(TAG, "notmo lookuppub cursor for android count is "
                            + Utils.getConfusedText(String.valueOf(count))
                            + " selection is: " + Utils.getConfusedText(selection));
                    String type = null;
                    String name = null;
                    String id = null;
                    while(ecursor.moveToNext()) {
                        name = ecursor.getString(ecursor
                                .getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
                        type = ecursor
                                .getString(ecursor
                                .getColumnIndex(ContactsContract.PhoneLookup.TYPE));
                        id = ecursor
                                .getString(ecursor
                                .getColumnIndex(ContactsContract.PhoneLookup._ID));
                        if(!TMO_TYPE.equals(type)) {
                            argvCursor.addRow(new Object[] {
                                    id,
                                    type,
                                    selection,
                                    name,
                                    ANDROIDDB,
                                    ANDROIDDB_CONTACT_TBL,
                                    NAME_TYPE_USER_NAME });
                        }
                    }
                } finally {
                    ecursor.close();
                }
            }
        }

        // Returned open. A tmo lookup that finds nothing in either pass yields a cursor with zero
        // rows, not null.
        return argvCursor;
    }
}

/*
 * Exposes per-user contact records and their typed detail rows from SQLite through content URIs
 * under the authority com.altania.econtacts. Each insert, update, delete and query first gets the
 * database helper. A null helper means no user is online, so the call returns null or -1 instead
 * of touching a database. Data-row writes go to table econtacts_data but find their target rows by
 * calling this provider's own query on the view_econtacts_data view. After a name or user-id row
 * changes, the owning contact's sort keys are recomputed. Queries can also attach a fast-scroll
 * index Bundle built from the same query builder.
 */
package com.altania.providers.econtacts;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.AbstractCursor;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.text.TextUtils;

import java.util.HashMap;
import lte.trunk.terminal.contacts.utils.CountryCodeUtils;

/**
 * Deprecation warnings are suppressed for the whole provider class.
 */
@SuppressWarnings("deprecation")
public class EContactsProvider extends SQLiteContentProvider {
	private static final String TAG = "EContactsProvider";
	/**
	 * Sole column name of the one-row cursor returned for the providerstatus URI; its value is one
	 * of the two constants below.
	 */
	public static final String PROVIDER_STATUS = "status";
	public static final int PROVIDER_STATUS_OFFLINE = 0;
	public static final int PROVIDER_STATUS_ONLINE = 1;
	/**
	 * Match codes returned by mUriMatcher; the switch statements in the CRUD methods and getType
	 * branch on them, so each must stay distinct.
	 */
	public static final int ECONTACTS = 1009;
	public static final int ECONTACTS_DATA = 1010;
	public static final int ECONTACTS_STATUS = 1011;
	public static final int ECONTACTS_PHONES = 1012;
	public static final int ECONTACTS_ID = 1013;
	public static final int ECONTACTS_UNIFY = 1014;
	/**
	 * Mimetype strings compared with the view's mimetype column when updating and deleting data
	 * rows; insertContactData also uses them as keys to read integer mimetype ids out of the
	 * caller's ContentValues.
	 */
	public static class MIME_TYPES{
		public static final String PHOTO = "vnd.android.cursor.item/photo";
		public static final String PHONE = "vnd.android.cursor.item/phone_v2";
		public static final String EMAIL = "vnd.android.cursor.item/email_v2";
		public static final String ADDRESS = "vnd.android.cursor.item/postal-address_v2";
		public static final String USER_ID = "vnd.android.cursor.item/userid";
		public static final String NAME = "vnd.android.cursor.item/name";
		public static final String USER_TYPE = "vnd.android.cursor.item/usertype";
		public static final String DEPARTMENT = "vnd.android.cursor.item/department";
		public static final String NOTE = "vnd.android.cursor.item/note";
	}
	/**
	 * Built once in the static block and shared by all instances; it maps an incoming Uri to one
	 * of the match codes above, or to UriMatcher.NO_MATCH.
	 */
	private static final UriMatcher mUriMatcher;
	/**
	 * Column whitelist for queries on table econtacts; with strict mode on, a projection column
	 * not listed here is rejected by SQLiteQueryBuilder.
	 */
	private static ProjectionMap mEContactsMap;
	/**
	 * Column whitelist for queries on view view_econtacts_data, used by the data and phones URIs
	 * and by the internal lookups in updateData and deleteData.
	 */
	private static ProjectionMap mEContactsDataMap;
	/**
	 * One-element bind-argument array reused by the row loops in deleteData and updateData; each
	 * iteration overwrites slot 0 with the current row's _id.
	 */
	private final String[] mSelectionArgs ;
	/**
	 * Scratch ContentValues reused by updateData; it is cleared before each use.
	 */
	private final ContentValues mContentValues;
	static {
        // Any URI not registered below matches NO_MATCH, so it reaches the default branch that
        // throws UnsupportedOperationException, except in getType, which returns null.
        mUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        mUriMatcher.addURI("com.altania.econtacts", "econtacts", ECONTACTS);//query all
        // The "#" wildcard matches only a numeric path segment; query reads that segment with
        // ContentUris.parseId.
        mUriMatcher.addURI("com.altania.econtacts", "econtacts/#", ECONTACTS_ID);//query one
        mUriMatcher.addURI("com.altania.econtacts", "econtactsdata", ECONTACTS_DATA);
        //unify uri, insert contact and data in one transaction
        mUriMatcher.addURI("com.altania.econtacts", "econtactsunify", ECONTACTS_UNIFY);
        //query phone numbers
        mUriMatcher.addURI("com.altania.econtacts", "econtactsdata/phones", ECONTACTS_PHONES);
        // This status URI is answered in query before the null-helper check, so it still works
        // when no user database is open.
        mUriMatcher.addURI("com.altania.econtacts", "providerstatus", ECONTACTS_STATUS);
        // Contacts projection map; the columns added here are the only ones a strict econtacts
        // query may name.
        mEContactsMap = ProjectionMap.builder()
		                .add("_id")
		                .add("user_id")
		                .add("native_name")
		                .add("department")
		                .add("photo_id")
		                .add("starred")
		                .add("sort_key")
		                .add("sort_key_alt")
		                .add("phonebook_label")
		                .add("phonebook_bucket")
		                .add("photo_file_id")
		                .add("note_name")
		                .add("note_name_sort_key")
		                .add("note_name_sort_key_alt")
		                .add("dataset1")
		                .add("person_id")
		                .add("sex")
		                .add("title")
		                
	                    .build();
        // Data-view projection map; it includes the joined contact columns, so a data query can
        // select or filter on native_name or sort_key as well as the dataset columns.
        mEContactsDataMap = ProjectionMap.builder()
        		.add("_id").add("econtact_id")
        		.add("version")
		        .add("mimetype_id").add("mimetype")
		        .add("native_name").add("user_id")
		        .add("person_id")
		        .add("sex")
		        .add("title")
		        .add("sort_key")
		        .add("sort_key_alt")
		        .add("note_name")
		        .add("note_name_sort_key")
		        .add("note_name_sort_key_alt")
		        .add("phonebook_bucket")
	            .add("phonebook_label")
	            .add("dataset1")
	            .add("dataset2")
	            .add("dataset3")
	            .add("dataset4")
	            .add("dataset5")
	            .add("dataset6")
	            .add("dataset7")
	            .add("dataset8")
	            .add("dataset9")
	            .add("dataset10")
	            .add("dataset11")
	            .add("dataset12")
	            .add("dataset13")
	            .add("dataset14")
	            .add("dataset15")
	            .add("dataset16")
	            .add("dataset17")
	            .add("place_holder")
		        .build();
    }

	/**
	 * Allocates the per-instance scratch objects that the data update and delete paths reuse.
	 */
	public EContactsProvider() {
		mSelectionArgs = new String[1];
		mContentValues = new ContentValues();
	}
	/**
	 * Strict mode makes the builder reject projection columns missing from mEContactsMap instead
	 * of passing them into the SQL.
	 */
	protected void setTablesAndProjectionMapForELocalContacts(SQLiteQueryBuilder qb) {
		qb.setTables("econtacts");
		qb.setProjectionMap(mEContactsMap);
		qb.setStrict(true);
	}
	/**
	 * Same setup for the data view; the phones case calls it as well and then appends its mimetype
	 * filter.
	 */
	protected void setTablesAndProjectionMapForELocalContactsData(SQLiteQueryBuilder qb) {
		qb.setTables("view_econtacts_data");
		qb.setProjectionMap(mEContactsDataMap);
		qb.setStrict(true);
	}
	/**
	 * Column aliases and grouping used by getFastScrollingIndexExtras; the alias names are the
	 * keys of the temporary projection map built there.
	 */
	protected static final class AddressBookIndexQuery {

        public static final String ORDER_BY = "bucket, sort_key COLLATE PHONEBOOK";
        public static final String GROUP_BY = "bucket, label";

        public static final String BUCKET = "bucket";
        public static final String LABEL = "label";
        public static final String COUNT = "count";
        public static final String NAME = "sort_key";

        /**
         * The COLUMN_ index constants below must match this array's order, because the index loop
         * reads label and count by position.
         */
        public static final String[] COLUMNS = new String[] { NAME, BUCKET, LABEL, COUNT };

        public static final int COLUMN_NAME = 0;
        public static final int COLUMN_BUCKET = 1;
        public static final int COLUMN_LABEL = 2;
        public static final int COLUMN_COUNT = 3;
    }
	/**
	 * Builds the fast-scroll section labels and per-label row counts for the current query. It
	 * parses the sort column and direction from order, maps sort_key or sort_key_alt to its bucket
	 * and label columns, and swaps qb's projection map for aliases. It then runs a GROUP BY
	 * bucket, label query with the caller's selection and copies each group's label and count into
	 * arrays. Null is returned for any other sort column, an unknown direction, a null cursor or
	 * any exception while reading rows.
	 */
	private static Bundle getFastScrollingIndexExtras(Uri queryUri,
            SQLiteDatabase db, SQLiteQueryBuilder qb, String selection,
            String[] selectionArgs, String order, String countExpression,
            CancellationSignal cancellationSignal) {
        final String sortKey;
        final String sortOrder;
        // A null order falls back to sort_key ascending; otherwise the text before the first space
        // is the column and the rest is the direction.
        if (order == null) {
            sortKey = "sort_key";
            sortOrder = "";
        } else {
            final int spaceIndex = order.indexOf(' ');
            if (spaceIndex == -1) {
                sortKey = order;
                sortOrder = "";
            } else {
                sortKey = order.substring(0, spaceIndex);
                final String direction = order.substring(spaceIndex).trim();
                if (direction.isEmpty()) {
                    sortOrder = "";
                } else if ("ASC".equalsIgnoreCase(direction)) {
                    sortOrder = " ASC";
                } else if ("DESC".equalsIgnoreCase(direction)) {
                    sortOrder = " DESC";
                } else {
                    // A direction other than empty, ASC or DESC, such as "sort_key COLLATE
                    // LOCALIZED", yields no index at all rather than a guessed order.
                    return null;
                }
            }
        }

        final String bucketKey;
        final String labelKey;
        // Only the two sort-key columns have a matching bucket/label pair; for example, order
        // "native_name" returns null here.
        if (TextUtils.equals(sortKey, "sort_key")) {
            bucketKey = "phonebook_bucket";
            labelKey = "phonebook_label";
        } else if (TextUtils.equals(sortKey, "sort_key_alt")) {
            bucketKey = "phonebook_bucket_alt";
            labelKey = "phonebook_label_alt";
        } else {
            return null;
        }

        // Replaces the projection map that query set on qb, so each alias resolves to a real
        // column; with sortKey "sort_key", the NAME entry becomes "sort_key AS sort_key" and
        // BUCKET becomes "phonebook_bucket AS bucket".
        final HashMap<String, String> projectionMap = new HashMap<String, String>();
        projectionMap.put(
                AddressBookIndexQuery.NAME, sortKey + " AS " + AddressBookIndexQuery.NAME);
        projectionMap.put(
                AddressBookIndexQuery.BUCKET, bucketKey + " AS " + AddressBookIndexQuery.BUCKET);
        projectionMap.put(
                AddressBookIndexQuery.LABEL, labelKey + " AS " + AddressBookIndexQuery.LABEL);
        // An empty expression counts every row in the group; the phones URI passes "DISTINCT
        // econtact_id||','||dataset1" so duplicate numbers of one contact count once.
        if (TextUtils.isEmpty(countExpression)) {
            countExpression = "*";
        }
        projectionMap.put(
                AddressBookIndexQuery.COUNT, "COUNT(" + countExpression + ") AS " + AddressBookIndexQuery.COUNT);
        qb.setProjectionMap(projectionMap);

        // The parsed direction is applied to both keys; order "sort_key DESC" gives "bucket DESC,
        // sort_key COLLATE PHONEBOOK DESC".
        final String orderBy = AddressBookIndexQuery.BUCKET + sortOrder + ", " + AddressBookIndexQuery.NAME + " COLLATE PHONEBOOK" + sortOrder;
        final Cursor indexCursor = qb.query(db, AddressBookIndexQuery.COLUMNS,
                selection, selectionArgs,
                AddressBookIndexQuery.GROUP_BY, null,
                orderBy, null, cancellationSignal);
        if (indexCursor != null) {
            try {
                // The arrays are sized to the number of groups and keep that length even when two
                // groups are merged below, in which case the last slot stays null with a count of
                // 0.
                final int numLabels = indexCursor.getCount();
                final String labels[] = new String[numLabels];
                final int counts[] = new int[numLabels];

                boolean mayHaveNull = false;
                int actualLength = 0;
                int offset = 0;
                for (int i = 0; i < numLabels; i++) {
                    indexCursor.moveToNext();
                    final String label = indexCursor.getString(AddressBookIndexQuery.COLUMN_LABEL);
                    final int count = indexCursor.getInt(AddressBookIndexQuery.COLUMN_COUNT);
                    // Trace for groups ("",3), ("#",2), ("A",5): i=0 puts "#" with 3; i=1 sets
                    // offset -1 and adds 2, giving "#"=5; i=2 writes "A"=5 into slot 1.
                    if (i == 0 && TextUtils.isEmpty(label)) {
                        // An empty string as the first label indicates that there may be null
                        // values. Move the null values to the "#" index.
                        labels[actualLength] = "#";
                        counts[actualLength] = count;
                        mayHaveNull = true;
                    } else if (mayHaveNull && "#".equals(label) && i == 1) {
                        // Merge an explicit "#" label into the "#" index created above
                        offset = -1;
                        counts[i + offset] += count;
                    } else {
                        labels[i + offset] = label;
                        counts[i + offset] = count;
                    }
                }
                // The labels and counts are handed to Utils.buildExtraBundle, whose Bundle query
                // attaches to the result cursor as extras.
                return Utils.buildExtraBundle(labels, counts);
            } catch (Exception e) {
            	ECLog.i(TAG, e.getMessage());
            } finally {
                indexCursor.close();
            }
        } else {
        	ECLog.i(TAG, "indexCursor is null");
        }
        return null;
    }

	@Override
	protected SQLiteOpenHelper getDatabaseHelper(Context context) {
		// Returns the helper for the current user; every caller in this class treats null as no
		// user being online.
		return EContactsDatabaseHelper.getDatabaseHelper(context);
	}

	@Override
	protected Uri insertInTransaction(Uri uri, ContentValues values) {
		// Match is computed first; the helper lookup and the null check both happen before any
		// write is attempted.
		final int match = mUriMatcher.match(uri);
        EContactsDatabaseHelper dbHelper = (EContactsDatabaseHelper)getDatabaseHelper(getContext());
        if(dbHelper == null){
        	ECLog.i(TAG, "no user is online");
        	return null;
        }
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // rowid stays 0 only if no case assigns it; each handled case overwrites it with an insert
        // result, which may be -1.
        long rowid = 0;
        switch (match) {
        case ECONTACTS:
        	rowid = db.insert("econtacts", null, values);
            break;
        case ECONTACTS_DATA:
        	rowid = insertData(values);
        	break;
        // The unify path inserts the contact row, then fans the same values out into detail rows
        // keyed by the new contact id.
        case ECONTACTS_UNIFY:
        	rowid = insertContact(values);
        	insertContactData(rowid, values);
        	break;
        default:
            throw new UnsupportedOperationException(dbHelper.exceptionMessage(null, uri));
        }
        // A negative id means the insert failed, or a helper returned -1 for no online user; no
        // notification is posted and the caller gets null.
        if (rowid < 0) {
            return null;
        }
        // Notifies observers of the URI that was written; the unify URI additionally notifies the
        // contacts and data URIs, because it writes both tables.
        postNotifyUri(uri);
        if(match == ECONTACTS_UNIFY){
        	postNotifyUri(EContactsContract.ECONTACTSALL_AUTHORITY_URI.buildUpon()
        			.appendPath("econtacts").build());
        	postNotifyUri(EContactsContract.ECONTACTSALL_AUTHORITY_URI.buildUpon()
        			.appendPath("econtactsdata").build());
        }
        // Appends the new row id to the request URI; for example, a contacts insert with id 42
        // returns .../econtacts/42.
        return ContentUris.withAppendedId(uri, rowid);
	}

	@Override
	protected int updateInTransaction(Uri uri, ContentValues values,
			String selection, String[] selectionArgs) {
		// The helper is fetched before the match is logged, but its null check runs before any
		// database access, returning -1.
		EContactsDatabaseHelper dbHelper = (EContactsDatabaseHelper)getDatabaseHelper(getContext());
		int match = mUriMatcher.match(uri);
		ECLog.d(TAG,"updateIn, match = "+ match);
		if(dbHelper == null){
        	ECLog.i(TAG, "no user is online");
        	return -1;
        }
        int rows = 0;
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        switch (match) {
        case ECONTACTS:
        	rows = db.update("econtacts", values, selection, selectionArgs);
        	break;
        case ECONTACTS_DATA:
        	rows = updateData(values, selection, selectionArgs);
        	break;
        default:
            throw new UnsupportedOperationException(dbHelper.exceptionMessage(null, uri));
        }
        // Observers are notified only when at least one row was reported changed.
        if (rows > 0) {
            postNotifyUri(uri);
        }
        return rows;
	}

	@Override
	protected int deleteInTransaction(Uri uri, String selection,
			String[] selectionArgs) {
		// Only whole contacts and data rows can be deleted; the other URIs, including the unify
		// and phones URIs, throw.
		final int match = mUriMatcher.match(uri);
        final EContactsDatabaseHelper dbHelper = (EContactsDatabaseHelper)getDatabaseHelper(getContext());
        if(dbHelper == null){
        	ECLog.i(TAG, "no user is online");
        	return -1;
        }
        int rows = 0;
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        switch (match) {
        case ECONTACTS:
        	rows = db.delete("econtacts", selection, selectionArgs);
            break;
        case ECONTACTS_DATA:
        	rows = deleteData(selection, selectionArgs);
        	break;
        default:
            throw new UnsupportedOperationException(dbHelper.exceptionMessage(null, uri));
        }

        if (rows > 0) {
            postNotifyUri(uri);
        }
        return rows;
	}
	/**
	 * Resolves the caller's selection against the data view, deletes each matched row from
	 * econtacts_data by _id, and recomputes the owning contact's sort keys when the deleted row
	 * was a user-id or name row.
	 */
	private int deleteData(String selection, String[] selectionArgs){
		int count = 0;
		EContactsDatabaseHelper dbHelper = (EContactsDatabaseHelper)getDatabaseHelper(getContext());
		if(dbHelper == null){
        	ECLog.i(TAG, "no user is online");
        	return -1;
        }
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		
		String[] projection = new String[]{
				"_id",
				"econtact_id",
				"mimetype"};
		ECLog.i(TAG, "deleteData");
		// Going through query applies strict projection checks and lets the selection name view
		// columns such as mimetype, which the base table cannot filter on directly.
		Cursor cursor = query(EContactsContract.ECONTACTSALL_AUTHORITY_URI.buildUpon()
				.appendPath("econtactsdata")
				.build(), projection, selection, selectionArgs, null);
		try{
			while(null != cursor && cursor.moveToNext()){
					int econtactId = cursor.getInt(1);
					String mimeType = cursor.getString(2);
					// The ids are read with getInt and then widened to long, so they are limited
					// to the int range.
					long dataId = cursor.getInt(0);
					ECLog.d(TAG,"deleteData(), econtactId = " + Utils.getConfusedText(econtactId+"") +
							", mimeType = " + mimeType + ", dataId = " + Utils.getConfusedText(""+dataId));
					// Deleting one row at a time by _id keeps the mimetype and contact id of each
					// deleted row available for the sort-key update that follows.
					mSelectionArgs[0] = String.valueOf(dataId);
					count += db.delete("econtacts_data", "_id=?", mSelectionArgs);
					// count accumulates across all rows, so once any earlier delete succeeded,
					// this check is true for every later row.
					if(count > 0){
						if(needUpdateSortKey(mimeType)){
							dbHelper.updateSortKey(db, econtactId);
						}
						if(needUpdateNoteNameSortKey(mimeType)){
							dbHelper.updateNoteNameSortKey(db, econtactId);
						}
					}
			}
		}finally{
			if(cursor != null)
				cursor.close();
		}
		return count;
	}
	/**
	 * Builds the econtacts row from the unify values, copying optional columns only when present.
	 * Before inserting, it updates the phonebook bucket and label of group-member rows whose
	 * member_userid equals the incoming user_name. It returns the new row id, or -1 when no user
	 * is online or the insert fails.
	 */
	private long insertContact(ContentValues values){
		EContactsDatabaseHelper dbHelper = (EContactsDatabaseHelper)getDatabaseHelper(getContext());
		if(dbHelper == null){
        	ECLog.i(TAG, "no user is online");
        	return -1;
        }
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		long rowid = 0;
		ContentValues cv = new ContentValues();
		cv.put("user_id", values.getAsString("user_id"));
		if(values.getAsString("department") != null){
			cv.put("department", values.getAsString("department"));
		}
		// user_id and starred are put even when absent, so the row gets explicit nulls for them.
		cv.put("starred", values.getAsString("starred"));
		if(values.getAsString("note_name") != null){
			cv.put("note_name", values.getAsString("note_name"));
		}
		// The group-member match key comes from user_name, not user_id.
		final String userid = values.getAsString("user_name");
		if(values.getAsString("sort_key") != null){
			cv.put("sort_key", values.getAsString("sort_key"));
		}
		if(values.getAsString("sort_key_alt") != null){
			cv.put("sort_key_alt", values.getAsString("sort_key_alt"));
		}
		if(values.getAsString("phonebook_bucket") != null){
			cv.put("phonebook_bucket", values.getAsString("phonebook_bucket"));
		}
		if(values.getAsString("phonebook_label") != null){
			cv.put("phonebook_label", values.getAsString("phonebook_label"));
		}
		// The note-name sort keys default to an empty string rather than null when the caller
		// omits them.
		if(values.getAsString("note_name_sort_key") != null){
			cv.put("note_name_sort_key", values.getAsString("note_name_sort_key"));
		}else{
			cv.put("note_name_sort_key", "");
		}
		if(values.getAsString("note_name_sort_key_alt") != null){
			cv.put("note_name_sort_key_alt", values.getAsString("note_name_sort_key_alt"));
		}else{
			cv.put("note_name_sort_key_alt", "");
		}
		final String newPhonebookBucketPrimary = values.getAsString("phonebook_bucket");
		final String newPhonebookLabelPrimary = values.getAsString("phonebook_label");
		if(values.getAsString("person_id") != null){
			cv.put("person_id", values.getAsString("person_id"));
		}
		if(values.getAsString("sex") != null){
			cv.put("sex", values.getAsString("sex"));
		}
		if(values.getAsString("title") != null){
			cv.put("title", values.getAsString("title"));
		}
		// A bucket or label missing from values is bound as null, which clears that column on the
		// matching group-member rows.
		String[] mGroupsMembersSelectionArgs = new String[3];
		mGroupsMembersSelectionArgs[0] = newPhonebookBucketPrimary;
		mGroupsMembersSelectionArgs[1] = newPhonebookLabelPrimary;
		mGroupsMembersSelectionArgs[2] = userid;
		String rawSQL = "UPDATE egroups_members SET phonebook_bucket=?,phonebook_label=? WHERE member_userid=?";
		db.execSQL(rawSQL, mGroupsMembersSelectionArgs);
		// The contact row is inserted after the group-member update, inside the transaction that
		// insertInTransaction runs in.
		rowid = db.insert("econtacts", null, cv);
		return rowid;
	}
	/**
	 * Writes one econtacts_data row for each non-empty field in values, all with econtact_id set
	 * to the new contact id. Each mimetype_id is read from values under the matching MIME_TYPES
	 * string, so the caller must supply an integer there for every field it fills. A missing one
	 * unboxes a null and throws. The shared ContentValues is cleared after each insert so columns
	 * do not carry over between rows.
	 */
	private int insertContactData(long econtactId, ContentValues values){
		EContactsDatabaseHelper dbHelper = (EContactsDatabaseHelper)getDatabaseHelper(getContext());
		if(dbHelper == null){
        	ECLog.i(TAG, "no user is online");
        	return -1;
        }
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		
		ContentValues cv = new ContentValues();
		// A phone-type row whose dataset2 holds the fixed code "101"; the mobile, fixed and fleet
		// numbers below differ only in source key and dataset2 code.
		if(!TextUtils.isEmpty(values.getAsString("user_dn"))){
			// The long id is narrowed through its decimal string, so an id beyond the int range
			// would throw NumberFormatException.
			cv.put("econtact_id", Integer.parseInt(String.valueOf(econtactId)));
			cv.put("mimetype_id", Integer.toString(values.getAsInteger(MIME_TYPES.PHONE)));
			cv.put("dataset1", values.getAsString("user_dn"));
			cv.put("dataset2", "101");
			db.insert("econtacts_data", null, cv);
			cv.clear();
		}
		if(!TextUtils.isEmpty(values.getAsString("mobile_phone"))){
			cv.put("econtact_id", Integer.parseInt(String.valueOf(econtactId)));
			cv.put("mimetype_id", Integer.toString(values.getAsInteger(MIME_TYPES.PHONE)));
			cv.put("dataset1", values.getAsString("mobile_phone"));
			cv.put("dataset2", "2");
			db.insert("econtacts_data", null, cv);
			cv.clear();
		}
		if(!TextUtils.isEmpty(values.getAsString("fixed_number"))){
			cv.put("econtact_id", Integer.parseInt(String.valueOf(econtactId)));
			cv.put("mimetype_id", Integer.toString(values.getAsInteger(MIME_TYPES.PHONE)));
			cv.put("dataset1", values.getAsString("fixed_number"));
			cv.put("dataset2", "99");
			db.insert("econtacts_data", null, cv);
			cv.clear();
		}
		// User-name, category, department, email and note-name rows carry only dataset1 and no
		// dataset2 code.
		if(!TextUtils.isEmpty(values.getAsString("user_name"))){
			cv.put("econtact_id", Integer.parseInt(String.valueOf(econtactId)));
			cv.put("mimetype_id", Integer.toString(values.getAsInteger(MIME_TYPES.USER_ID)));
			cv.put("dataset1", values.getAsString("user_name"));
			db.insert("econtacts_data", null, cv);
			cv.clear();
		}
		if(!TextUtils.isEmpty(values.getAsString("fleet_user_number"))){
			cv.put("econtact_id", Integer.parseInt(String.valueOf(econtactId)));
			cv.put("mimetype_id", Integer.toString(values.getAsInteger(MIME_TYPES.PHONE)));
			cv.put("dataset1", values.getAsString("fleet_user_number"));
			cv.put("dataset2", "102");
			db.insert("econtacts_data", null, cv);
			cv.clear();
		}
		if(!TextUtils.isEmpty(values.getAsString("user_category"))){
			cv.put("econtact_id", Integer.parseInt(String.valueOf(econtactId)));
			cv.put("mimetype_id", Integer.toString(values.getAsInteger(MIME_TYPES.USER_TYPE)));
			cv.put("dataset1", values.getAsString("user_category"));
			db.insert("econtacts_data", null, cv);
			cv.clear();
		}
		if(!TextUtils.isEmpty(values.getAsString("department"))){
			cv.put("econtact_id", Integer.parseInt(String.valueOf(econtactId)));
			cv.put("mimetype_id", Integer.toString(values.getAsInteger(MIME_TYPES.DEPARTMENT)));
			cv.put("dataset1", values.getAsString("department"));
			db.insert("econtacts_data", null, cv);
			cv.clear();
		}
		if(!TextUtils.isEmpty(values.getAsString("email"))){
			cv.put("econtact_id", Integer.parseInt(String.valueOf(econtactId)));
			cv.put("mimetype_id", Integer.toString(values.getAsInteger(MIME_TYPES.EMAIL)));
			cv.put("dataset1", values.getAsString("email"));
			db.insert("econtacts_data", null, cv);
			cv.clear();
		}
		
		if(!TextUtils.isEmpty(values.getAsString("note_name"))){
			cv.put("econtact_id", Integer.parseInt(String.valueOf(econtactId)));
			cv.put("mimetype_id", Integer.toString(values.getAsInteger(MIME_TYPES.NAME)));
			cv.put("dataset1", values.getAsString("note_name"));
			db.insert("econtacts_data", null, cv);
			cv.clear();
		}
		// Unlike the other phone rows, dataset2 here comes from the caller's personCode_Type
		// value.
		if(!TextUtils.isEmpty(values.getAsString("personCode"))){
			cv.put("econtact_id", Integer.parseInt(String.valueOf(econtactId)));
			cv.put("mimetype_id", Integer.toString(values.getAsInteger(MIME_TYPES.PHONE)));
			cv.put("dataset1", values.getAsString("personCode"));
			cv.put("dataset2", values.getAsString("personCode_Type"));
			db.insert("econtacts_data", null, cv);
			cv.clear();
		}
		// Always 0; individual insert results are not checked, and the unify caller ignores this
		// return value.
		return 0;
		
	}
	/**
	 * Inserts one detail row as given. Both econtact_id and mimetype_id are required and are
	 * checked before the insert. After the insert, the contact's sort key or note-name sort key is
	 * recomputed when the numeric mimetype id is 1 or 3.
	 */
	private long insertData(ContentValues values) {
		EContactsDatabaseHelper dbHelper = (EContactsDatabaseHelper)getDatabaseHelper(getContext());
		ECLog.i(TAG, "insertData");
		if(dbHelper == null){
        	ECLog.i(TAG, "no user is online");
        	return -1;
        }
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		Integer econtactId = values.getAsInteger("econtact_id");
        // Missing ids throw IllegalArgumentException, which propagates out of insert instead of
        // returning null.
        if (econtactId == null) {
            throw new IllegalArgumentException("econtact_id is required");
        }
        ECLog.i(TAG, "insertData, econtactId = " + Utils.getConfusedText(econtactId+""));
        Integer mimeTypeId = values.getAsInteger("mimetype_id");
        if (mimeTypeId == null) {
        	throw new IllegalArgumentException("mimetype_id  is required");
        }
        ECLog.i(TAG, "insertData, mimeType_id = "+mimeTypeId);
        long dataId;
        // The caller's values are inserted unchanged, so they must hold only real econtacts_data
        // columns.
        dataId = db.insert("econtacts_data", null, values);
        if(needUpdateSortKey(mimeTypeId.intValue())){
        	dbHelper.updateSortKey(db, econtactId);
        }
        if(needUpdateNoteNameSortKey(mimeTypeId.intValue())){
			dbHelper.updateNoteNameSortKey(db, econtactId);
		}
		return dataId;
	}

	private int updateData(ContentValues values, String selection,
			String[] selectionArgs) {
		// Copies the update values without _id, econtact_id and mimetype_id.
		mContentValues.clear();
		mContentValues.putAll(values);
		mContentValues.remove("_id");
		mContentValues.remove("econtact_id");
		mContentValues.remove("mimetype_id");
		EContactsDatabaseHelper dbHelper = (EContactsDatabaseHelper)getDatabaseHelper(getContext());
		if(dbHelper == null){
        	ECLog.i(TAG, "no user is online");
        	return -1;
        }
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		int count = 0;
		String[] projection = new String[]{
				"_id",
				"econtact_id",
				"mimetype"};
		ECLog.i(TAG, "updateData");
		// The target rows are found through query on the data view, as in deleteData, and each is
		// then updated by _id in the base table.
		Cursor cursor = query(EContactsContract.ECONTACTSALL_AUTHORITY_URI.buildUpon()
				.appendPath("econtactsdata")
				.build(), projection, selection, selectionArgs, null);
		try{
			while(null != cursor && cursor.moveToNext()){
					int econtactId = cursor.getInt(1);
					String mimeType = cursor.getString(2);
					long dataId = cursor.getInt(0);
					ECLog.i(TAG,"updateData(), econtactId = " + Utils.getConfusedText(econtactId+"") +
							", mimeType = " + mimeType + ", dataId = " + Utils.getConfusedText(""+dataId));
					// count counts matched rows for which an update was issued, not the value
					// db.update returned.
					if(values.size() > 0){
						mSelectionArgs[0] = String.valueOf(dataId);
						db.update("econtacts_data", values, "_id =?", mSelectionArgs);
						count += 1;
					}
					ECLog.i(TAG, "updateData(), count = " + count + ", mimeType = " + mimeType);
					ECLog.i(TAG, "values contain dataset1 = " + values.containsKey("dataset1"));
					// Sort keys are recomputed only when dataset1 was among the updated values,
					// since the other columns do not feed them here.
					if(count > 0){
						if(needUpdateSortKey(mimeType)&& values.containsKey("dataset1")){
							dbHelper.updateSortKey(db, econtactId);
						}
						if(needUpdateNoteNameSortKey(mimeType) && values.containsKey("dataset1")){
							dbHelper.updateNoteNameSortKey(db, econtactId);
						}
					}
			}
		}finally{
			if(cursor != null)
				cursor.close();
		}
		return count;
	}
	/**
	 * These string overloads serve the update and delete paths, which read the mimetype text from
	 * the view; the int overloads below serve insertData, which has only mimetype_id.
	 */
	private boolean needUpdateSortKey(String mimeType){
		return mimeType.equals(MIME_TYPES.USER_ID);
	}
	private boolean needUpdateNoteNameSortKey(String mimeType){
		return mimeType.equals(MIME_TYPES.NAME);
	}
	/**
	 * Compares against the raw ids 1 and 3 rather than the MIME_TYPES strings.
	 */
	private boolean needUpdateSortKey(int mimeTypeId){
		return mimeTypeId == 1;
	}
	private boolean needUpdateNoteNameSortKey(int mimeTypeId){
		return mimeTypeId == 3;
	}
	@Override
	public String getType(Uri uri) {
		// Only the single-contact URI reports a MIME type; every other URI, including matched
		// ones, returns null.
		int match = mUriMatcher.match(uri);
		switch (match) {
			case ECONTACTS_ID:
				return "vnd.android.cursor.item/econtacts";
			default:
				break;
		}
		return null;
	}
	/**
	 * Returns true only when userIsdn is accepted by Utils.isPrivateNumber and its SHA256.Encrypt
	 * value equals EContactsDatabaseHelper.getCurrentUser(). In Btrunc mode the country code is
	 * first passed through Utils.replaceNumberCountryCode.
	 */
	private boolean getUserProviderStatus(String userIsdn){
		ECLog.i(TAG,"getUserProviderStatus, userISDN : "+Utils.getConfusedText(userIsdn));
		boolean userProviderStarted = false;
		boolean isPrivateNumInfo = Utils.isPrivateNumber(userIsdn);
		if(isPrivateNumInfo){
			if(Utils.isBtruncMode()){
				String countryCode = CountryCodeUtils.getCountryCode();
				userIsdn = Utils.replaceNumberCountryCode(userIsdn, countryCode);
			}

			// The stored current user is compared in encrypted form, so the raw number is never
			// matched directly.
			String encryptedISDN = SHA256.Encrypt(userIsdn);
			String currentIsdn = EContactsDatabaseHelper.getCurrentUser();
			ECLog.i(TAG,"getUserProviderStatus, userISDNNoCountryCode : "+Utils.getConfusedText(userIsdn) + 
					" , encryptedISDN : "+Utils.getConfusedText(encryptedISDN) + " , currentUser : "+Utils.getConfusedText(currentIsdn));
			if(encryptedISDN != null && encryptedISDN.equals(currentIsdn)){
				userProviderStarted = true;
			}
		}else{
			ECLog.i(TAG,"getUserProviderStatus, userISDN is not a right private number. ");
		}
		ECLog.i(TAG,"getUserProviderStatus, userProviderStarted : "+Utils.getConfusedText(String.valueOf(userProviderStarted)));
		return userProviderStarted;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		// Start time for the elapsed-time log written just before returning.
		long t1 = System.currentTimeMillis();
		String addressBookIndexerCountExpression = null;
		
		final int match = mUriMatcher.match(uri);
		
		// For the status URI, a non-empty selection is treated as a user number to check; with no
		// selection, a non-null helper alone means online.
		SQLiteOpenHelper dbHelper = getDatabaseHelper(getContext());
		//dbHelper != null indicates a user is online
		if(match == ECONTACTS_STATUS){
			boolean userProviderStarted = false;
			if(!TextUtils.isEmpty(selection)){
				userProviderStarted = getUserProviderStatus(selection);
			}else if(dbHelper != null){
				userProviderStarted = true;
			}else{
				userProviderStarted = false;
			}
			
			// The status is always a one-row, one-column cursor holding PROVIDER_STATUS_OFFLINE or
			// PROVIDER_STATUS_ONLINE.
			String[] columnArray = {PROVIDER_STATUS};
			MatrixCursor matrixCursor = new MatrixCursor(columnArray);
			if(!userProviderStarted){
				Object[] objectArray = {PROVIDER_STATUS_OFFLINE};
				matrixCursor.addRow(objectArray);
				ECLog.i(TAG,"providerstatus, user db is not ready, return 0");
				return matrixCursor;
			}else{
				Object[] objectArray = {PROVIDER_STATUS_ONLINE};
				matrixCursor.addRow(objectArray);
				ECLog.i(TAG,"providerstatus, user db is ready, return 1");
				return matrixCursor;
			}
		}
		
		// Every URI except the status URI returns a null cursor when no user database is open.
		if (dbHelper == null){
			ECLog.i(TAG, "no user is online, OpenHelper is null");
			return null;
		}
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        String groupBy = null;
        switch (match) {
        case ECONTACTS:
        	setTablesAndProjectionMapForELocalContacts(qb);
            break;
        case ECONTACTS_DATA:
        	setTablesAndProjectionMapForELocalContactsData(qb);
        	break;
        case ECONTACTS_PHONES:
        	// The phones URI is the data view restricted to rows with mimetype_id 4; appendWhere
        	// keeps this filter on qb for the index query as well.
        	String phoneMimeIdSelection = "mimetype_id" + '=' +  String.valueOf(4);
        	setTablesAndProjectionMapForELocalContactsData(qb);
        	qb.appendWhere(phoneMimeIdSelection);
        	// With remove_duplicate_entries true, rows are grouped by contact and number, so a
        	// number repeated on one contact appears once and the index counts it once.
        	boolean duplicateDbQueryField = Utils.readBooleanQueryParameter(uri, "remove_duplicate_entries", false);
        	if (duplicateDbQueryField) {
        		groupBy = "econtact_id, dataset1";
        		addressBookIndexerCountExpression = "DISTINCT econtact_id||','||dataset1";
        	}
            break;
        case ECONTACTS_ID:
        	setTablesAndProjectionMapForELocalContacts(qb);
        	// The numeric path segment replaces any selection and arguments the caller passed.
        	long id = ContentUris.parseId(uri);
        	selection = "_id=?";
        	selectionArgs = new String[] {String.valueOf(id)};
        	break;
        default:
            throw new UnsupportedOperationException(
            		((EContactsDatabaseHelper) dbHelper).exceptionMessage(null, uri));
        }
        Cursor c = null;
        // When the index is requested, the main cursor is ordered by phonebook_bucket, sort_key
        // and sortOrder is ignored, so the rows line up with the index buckets.
        final boolean addressBookIndex = Utils.readBooleanQueryParameter(uri, "address_book_index_extras", false);
        if(addressBookIndex){
        	String orderBy = "phonebook_bucket, sort_key";
        	c = qb.query(db, projection, selection, selectionArgs, groupBy,
                    null, orderBy, null, null);
        	
        }else{
        	c = qb.query(db, projection, selection, selectionArgs, groupBy,
                    null, sortOrder, null, null);
        }
        if (addressBookIndex) {
            // The index must be built after the main query, because it replaces qb's projection
            // map; it is computed with the caller's sortOrder. A null Bundle, for example from an
            // unsupported sort column, is still set as the cursor's extras.
            Bundle b = getFastScrollingIndexExtras(
                    uri, db, qb, selection, selectionArgs, sortOrder, addressBookIndexerCountExpression, null);
            ((AbstractCursor)c).setExtras(b);
        }
        // The logged time covers the status check, the main query and the optional index query.
        long t2 = System.currentTimeMillis();
        ECLog.i(TAG, "query time:" + (t2 - t1) + " millisecond and uri = " + Utils.getConfusedText(uri+"") +" ");
		return c;
	}
}

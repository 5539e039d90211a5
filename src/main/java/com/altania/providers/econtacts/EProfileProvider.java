/*
 * Serves profile records, their data rows and a read-only mimetype list from one authority.
 * Inserts, updates and deletes go straight to the eprofile and eprofile_data tables. Queries read
 * eprofile, the view_eprofile_data view or the emimetypes table through strict projection maps.
 * Each entry point matches the URI, gets the shared helper and returns early when it is null.
 * Inserts, and updates that change rows, post the request URI.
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
 * Content provider for com.altania.eprofile, covering profile rows, their data rows and a
 * query-only mimetype list. A null database helper makes each entry point return null or -1.
 */
public class EProfileProvider extends SQLiteContentProvider{

	private static final String TAG = "EProfileProvider";
	
	private static final UriMatcher mUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

	/**
	 * MIMETYPES is served only by query; insert, update and delete throw
	 * UnsupportedOperationException for it.
	 */
	public static final int PROFILE =1005;
	public static final int PROFILE_DATA=1006;
	public static final int MIMETYPES = 1007;
	
	static {
		mUriMatcher.addURI("com.altania.eprofile", 
				"profile", PROFILE);
		mUriMatcher.addURI("com.altania.eprofile", 
				"profiledata", PROFILE_DATA);
		mUriMatcher.addURI("com.altania.eprofile", 
				"mimetypes", MIMETYPES);
	}
	
	public EProfileProvider() {
		super();
	}
	
	/**
	 * Protected and static, so subclasses and package classes see the same maps that the setup
	 * methods install.
	 */
	protected static ProjectionMap mProfileMap;
	
	protected static ProjectionMap mProfileDataMap;

	protected static ProjectionMap mMimetypesDataMap;
	
	static {

		mProfileMap = 
			ProjectionMap.builder()
				.add("_id")
				.add("userid")
				.add("usertype")
				.add("native_name")
				.add("dirty")
				.add("person_id")
				.add("sex")
				.add("title")
				.build();
		
		// Whitelist for queries on view_eprofile_data; every name here must be a column of that
		// view, or a query selecting it fails in SQLite.
		mProfileDataMap=
			ProjectionMap.builder()
				.add("_id")
				.add("profile_id")
				.add("is_read_only")
				.add("mimetype_id")
				.add("dataset1")
				.add("dataset2")
				.add("person_id")
				.add("sex")
				.add("title")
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
				.build();
		
		mMimetypesDataMap=ProjectionMap.builder()
				.add("_id")
				.add("mimetype")
				.build();
	}
	
	/**
	 * Joins each data row to its profile on profile_id. _id, dataset1 and dataset2 are qualified
	 * with eprofile_data so they resolve to the data row's own columns. INNER JOIN drops data rows
	 * whose profile_id matches no profile.
	 */
	final String profileWithData =
		" SELECT "
			+" "+"eprofile_data" + "." + "_id" + " AS _id"
			+",profile_id"
			+",is_read_only"
			+",mimetype_id"
			+","+"eprofile_data"+ ".dataset1 AS  "+ "dataset1"
			+",eprofile_data.dataset2 AS  dataset2"
			+",dataset3"
			+",dataset4"
			+",dataset5"
			+",dataset6"
			+",dataset7"
			+",dataset8"
			+",dataset9"
			+",dataset10"
			+",dataset11"
			+",dataset12"
			+",dataset13"
			+",dataset14"
			+",dataset15"
			+" FROM " + "eprofile_data"
			+" INNER JOIN "+"eprofile"+" ON ("
			+ "eprofile_data"+ "." + "profile_id" + " = "+"eprofile" + "." + "_id" + ")"
		;
	
	/**
	 * Each setup method pairs one source with its map and turns on strict mode, so unlisted
	 * projection columns are rejected.
	 */
	protected void setTablesAndProjectionMapForProfile(SQLiteQueryBuilder qb) {
		qb.setTables("eprofile");
		qb.setProjectionMap(mProfileMap);
		qb.setStrict(true);
	}

	protected void setTablesAndProjectionMapForProfileData(SQLiteQueryBuilder qb) {
		qb.setTables("view_eprofile_data");
		qb.setProjectionMap(mProfileDataMap);
		qb.setStrict(true);
	}
	
	protected void setTablesAndProjectionMapForMimetypes(SQLiteQueryBuilder qb) {
		qb.setTables("emimetypes");
		qb.setProjectionMap(mMimetypesDataMap);
		qb.setStrict(true);
	}
	
	@Override
	protected SQLiteOpenHelper getDatabaseHelper(final Context context) {
		return EContactsDatabaseHelper.getDatabaseHelper(context);
	}
	
	/**
	 * Only profile and profiledata accept inserts. db.insert returns -1 on failure, which becomes
	 * null. Otherwise row 12 on profile, for example, yields the profile URI with /12 appended.
	 */
	@Override
	protected Uri insertInTransaction(Uri uri, ContentValues values) {

		final int matchCode = mUriMatcher.match(uri);
		ECLog.i(TAG, "insert EProfileProvider plz");
		final SQLiteOpenHelper helper;
		helper = this.getDatabaseHelper(this.getContext());
		if (helper == null) {
			ECLog.i(TAG, "no user is online");
			return null;
		}
		SQLiteDatabase db = helper.getWritableDatabase();
		long rowId;
		switch (matchCode) {
		case PROFILE:
			rowId = db.insert("eprofile", null, values);
			break;
		case PROFILE_DATA:
			rowId = db.insert("eprofile_data", null, values);
			break;
		default:
			throw new UnsupportedOperationException(((EContactsDatabaseHelper) helper).exceptionMessage(null, uri));
		}
		if (rowId < 0) {
			return null;
		}
		postNotifyUri(uri);
		return ContentUris.withAppendedId(uri, rowId);
	}

	/**
	 * Applies the caller's selection directly to the base table; a null selection updates every
	 * row, and only a positive count triggers a notification.
	 */
	@Override
	protected int updateInTransaction(final Uri uri, final ContentValues values,
			final String selection, final String[] selectionArgs) {
		final int matchCode = mUriMatcher.match(uri);
		ECLog.i(TAG, "updateIn, match = " + matchCode);
		final SQLiteOpenHelper helper;

		helper = this.getDatabaseHelper(this.getContext());
		if (helper == null) {
			ECLog.i(TAG, "no user is online");
			return -1;
		}

		SQLiteDatabase db = helper.getWritableDatabase();
		int modifiedCount;
		
		switch (matchCode) {
			case PROFILE:
				modifiedCount=db.update("eprofile", values, selection, selectionArgs);
				break;
			case PROFILE_DATA:
				modifiedCount=db.update("eprofile_data", values, selection, selectionArgs);
				break;
			default:
				throw new UnsupportedOperationException(((EContactsDatabaseHelper) helper).exceptionMessage(null, uri));
		}
		
		if(modifiedCount > 0)
		{
			postNotifyUri(uri);
		}
		return modifiedCount;
	}

	/**
	 * Returns the raw delete count, with -1 only when there is no helper; the count is returned
	 * without a postNotifyUri call.
	 */
	@Override
	protected int deleteInTransaction(final Uri uri, final String selection,
			final String[] selectionArgs) {
		final int matchCode = mUriMatcher.match(uri);
		final SQLiteOpenHelper helper = this.getDatabaseHelper(this.getContext())  ;
		int count;
		if (helper == null) {
			ECLog.i(TAG, "no user is online");
			return -1;
		}
		SQLiteDatabase db = helper.getWritableDatabase();
		switch (matchCode) {
		case PROFILE:
			count=db.delete("eprofile", selection, selectionArgs);
			break;
		case PROFILE_DATA:
			count=db.delete("eprofile_data", selection, selectionArgs);
			break;
		default:
			throw new UnsupportedOperationException(((EContactsDatabaseHelper) helper).exceptionMessage(null, uri));
		}
		return count;
	}

	/**
	 * Returns null for every URI.
	 */
	@Override
	public String getType(final Uri arg0) {
		return null;
	}

	/**
	 * Reads through the builder with no group by, having or limit and returns the cursor as is;
	 * unmatched URIs throw before the query.
	 */
	@Override
	public Cursor query(final Uri uri, final String[] projection,
			final String selection, final String[] selectionArgs,
			final String sortOrder) {

		final int matchCode = mUriMatcher.match(uri);
		final SQLiteOpenHelper helper;
		helper = this.getDatabaseHelper(this.getContext());
		if (helper == null) {
			ECLog.i(TAG, "no user is online");
			return null;
		}
		final SQLiteDatabase db ;
		db = helper.getReadableDatabase();
		Cursor c = null;
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		switch (matchCode) {
			case PROFILE:
				setTablesAndProjectionMapForProfile(qb);
				break;
			case PROFILE_DATA:
				setTablesAndProjectionMapForProfileData(qb);
				break;
			case MIMETYPES:
				setTablesAndProjectionMapForMimetypes(qb);
				break;
			default:
				throw new UnsupportedOperationException(((EContactsDatabaseHelper) helper).exceptionMessage(null, uri));
		}
		c=qb.query(db, projection, selection, selectionArgs, null,null, sortOrder, null, null);
		return c;
	}
}

/*
 * Routes URIs under one authority to SQLite tables and views that hold clusters and their members,
 * in a plain family and a parallel btrunc_ family. Each entry point matches the URI against the
 * static matcher, fetches the shared database helper, and picks a table from the match code.
 * Inserts, updates and deletes go to base tables. Member queries read joined views through strict
 * projection maps. Writes that change rows pass the request URI to postNotifyUri, and every query
 * cursor is registered on one shared authority URI.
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
 * Content provider for the com.altania.ecluster authority. It serves cluster and cluster-member
 * rows from two parallel table families, the egroups_cluster tables and the btrunc_ ones. Every
 * entry point returns early, with null or -1, when getDatabaseHelper yields null.
 */
public class EGroupsClusterProvider extends SQLiteContentProvider{
	private static final String TAG = "EGroupsClusterProvider";
	
	/**
	 * The root is NO_MATCH, so an unregistered path matches as -1 and falls into each switch's
	 * default branch.
	 */
	private static final UriMatcher mUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	
	/**
	 * Match codes the switch statements branch on; each URI pattern registered below maps to
	 * exactly one of them.
	 */
	public static final int ECLUSTER = 1000;
	public static final int ECLUSTERMEMBERS = 1002;
	public static final int ECLUSTER_ID = 1003;
	public static final int BTRUNC_ECLUSTER = 1004;
	public static final int BTRUNC_ECLUSTERMEMBERS = 1005;
	public static final int BTRUNC_ECLUSTER_ID = 1006;
    public static final int ECLUSTERMEMBERS_NUMBER = 1007;
	
	/**
	 * Query parameter read only for btrunceclustermembers queries; a value of true, in any letter
	 * case, switches the source from the view to the base member table.
	 */
	private static final String KEY_BTRUNC_ECLUSTER_MEMBERS_QUERY_TABLE = "query_table";

	private final String[] mSelectionArgs1 = new String[1];
	
	static {
		mUriMatcher.addURI("com.altania.ecluster", "ecluster", ECLUSTER);
		// The # wildcard matches only a numeric segment, so ContentUris.parseId on these URIs
		// always gets digits.
		mUriMatcher.addURI("com.altania.ecluster", "ecluster/#", ECLUSTER_ID);

		mUriMatcher.addURI("com.altania.ecluster", "eclustermembers", ECLUSTERMEMBERS);

		mUriMatcher.addURI("com.altania.ecluster", 
				"btruncecluster", BTRUNC_ECLUSTER);
		mUriMatcher.addURI("com.altania.ecluster", 
				"btruncecluster/#", BTRUNC_ECLUSTER_ID);
		mUriMatcher.addURI("com.altania.ecluster",
				"btrunceclustermembers", BTRUNC_ECLUSTERMEMBERS);

		// This path is handled only by updateInTransaction; insert and query throw for it, and
		// delete returns 0.
		mUriMatcher.addURI("com.altania.ecluster",
                "eclustermembers/number", ECLUSTERMEMBERS_NUMBER);
    }
	
	/**
	 * Column whitelists handed to SQLiteQueryBuilder; a projection naming a column absent from the
	 * chosen map makes the query throw instead of reaching SQLite.
	 */
	private static ProjectionMap mClusterMap;

	private static ProjectionMap mEclusterMembersMap;

	private static ProjectionMap mBtruncClusterMap;
	
	private static ProjectionMap mBtruncEclusterMembersMap;
	
	private static ProjectionMap mBtruncEclusterMembersTableMap;
	
	static {
		// The cluster map and the btrunc cluster map list the same twelve columns, so both cluster
		// tables must expose all of them.
		mClusterMap = ProjectionMap.builder()
                .add("_id")
                .add("ecluster_dn")
                .add("ecluster_name")
                .add("ecluster_modify_id")
                .add("current_ecluster")
                .add("current_egroup")
                .add("ecluster_sort_flag")
                .add("ecluster_phonebook_bucket")
                .add("ecluster_phonebook_label")
                .add("ecluster_sort_key")
				.add("ecluster_sort_key_alt")
                .add("dataset1")
                .build();


        // Mixes member columns with cluster columns such as ecluster_name and current_ecluster,
        // which view_egroups_cluster_members must supply for them to be selectable.
        mEclusterMembersMap = ProjectionMap.builder()
                .add("_id")
                .add("ecluster_id")
                .add("group_dn")
                .add("group_name")
                .add("scannable")
                .add("last_scannable")
                .add("group_type")
                .add("group_owner")
                .add("release_session_permission ")
                .add("group_owner_person_id")
                .add("group_owner_person_name")
                .add("ban_scan_edit")
                .add("implicit_egroup")
                .add("ecluster_member_sort_flag")
                .add("ecluster_name")
                .add("ecluster_dn")
                .add("current_ecluster")
                .add("current_egroup")
                 .add("ecluster_sort_key")
	             .add("ecluster_sort_key_alt") 
                .add("ecluster_phonebook_bucket")
                 .add("ecluster_phonebook_label")
                 .add("group_id")
                .build();
		mBtruncClusterMap = ProjectionMap.builder()
                .add("_id")
                .add("ecluster_dn")
                .add("ecluster_name")
                .add("ecluster_modify_id")
                .add("current_ecluster")
                .add("current_egroup")
                .add("ecluster_sort_flag")
                .add("ecluster_phonebook_bucket")
                .add("ecluster_phonebook_label")
                .add("ecluster_sort_key")
				.add("ecluster_sort_key_alt")
                .add("dataset1")
                .build();

		// Differs from the plain member map: it adds group_cornet_number and lacks last_scannable
		// and the group owner person columns.
		mBtruncEclusterMembersMap = ProjectionMap.builder()
                .add("_id")
                .add("ecluster_id")
                .add("group_dn")
                .add("group_name")
                .add("group_cornet_number")
                .add("scannable")
                .add("group_type")
                .add("group_owner")
                .add("ban_scan_edit")
                .add("implicit_egroup")
                .add("ecluster_member_sort_flag")
                .add("ecluster_name")
                .add("ecluster_dn")
                .add("current_ecluster")
                .add("current_egroup")
                .add("ecluster_sort_key")
        		.add("ecluster_sort_key_alt") 
                .add("ecluster_phonebook_bucket")
                .add("ecluster_phonebook_label")
                .add("group_id")
                .build();
		
		// Five columns only, including cluster_dn; used when a btrunc member query asks for the
		// base table with query_table=true.
		mBtruncEclusterMembersTableMap = ProjectionMap.builder()
				.add("_id")
				.add("ecluster_id")
				.add("group_dn")
				.add("cluster_dn")
				.add("ecluster_member_sort_flag")
				.build();
	}
	
	/**
	 * May return null; every entry point treats null as "no user is online" and returns early
	 * before touching a database.
	 */
	@Override
	protected SQLiteOpenHelper getDatabaseHelper(Context context) {
		return EContactsDatabaseHelper.getDatabaseHelper(context);
	}

	@Override
	public boolean onCreate() {
		super.onCreate();
		return true;
	}
	
	/**
	 * Only the four collection URIs accept inserts; the id URIs and eclustermembers/number throw
	 * UnsupportedOperationException. For example, an insert on ecluster that gets row 7 returns
	 * the ecluster URI with /7 appended.
	 */
	@Override
	protected Uri insertInTransaction(Uri uri, ContentValues values) {
		int numberResult = mUriMatcher.match(uri);
		long rowId = -1;
		Uri returnUri = null;
		SQLiteOpenHelper helper = getDatabaseHelper(getContext());
		if (helper == null) {
			ECLog.i(TAG, "no user is online");
			return returnUri;
		}
		// The cast requires the helper to be an EContactsDatabaseHelper; any other subclass would
		// throw ClassCastException here.
		SQLiteDatabase db = ((EContactsDatabaseHelper) helper).getWritableDatabase();
		switch (numberResult)
		{
		case ECLUSTER:
	        rowId = db.insert("egroups_cluster", null, values);
			break;
		case ECLUSTERMEMBERS:
			// getAsInteger yields null when the key is absent or not convertible, so member rows
			// without a usable ecluster_id are rejected before any insert.
			Integer groupId = values.getAsInteger("ecluster_id");
            if (groupId == null) {
                throw new IllegalArgumentException("ecluster_id" + "is required");
            }
			rowId = db.insert("egroups_cluster_members", null, values);
			break;
		case BTRUNC_ECLUSTER:
			rowId = db.insert("btrunc_egroups_cluster", null, values);
			break;
		case BTRUNC_ECLUSTERMEMBERS:
			Integer btruncEclustMemberGroupId = values.getAsInteger("ecluster_id");
            if (btruncEclustMemberGroupId == null) {
                throw new IllegalArgumentException("ecluster_id" + " is required");
            }
			rowId = db.insert("btrunc_egroups_cluster_members", null, values);
			break;
		
		default:
			throw new UnsupportedOperationException(((EContactsDatabaseHelper) helper).exceptionMessage(null, uri));
		}

		ECLog.i(TAG, "insert ecluster ## uri = " + Utils.getConfusedText("" + uri)+" insert rowid = " + rowId + " ## " + Utils.getLog(this.getContext()));
		// SQLiteDatabase.insert returns -1 on failure, so row 0 and above counts as success and
		// triggers the notification.
		if (rowId >= 0 ) {
			ECLog.i(TAG, "insert rowid >= 0 Notify others");
			postNotifyUri(uri);
			returnUri = ContentUris.withAppendedId(uri, rowId);
		}else{
			ECLog.i(TAG, "insert rowid < 0");
		}
		return returnUri;
	}

	/**
	 * Collection URIs pass the caller's selection through; a null selection updates every row. Id
	 * URIs ignore the caller's selection and match _id only.
	 */
	@Override
	protected int updateInTransaction(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int numberResult = mUriMatcher.match(uri);
		long rowId = -1;
		int count = 0;
		SQLiteOpenHelper helper = getDatabaseHelper(getContext());
		if (helper == null) {
			ECLog.i(TAG, "no user is online");
			return -1;
		}
		if(null != values){
			ECLog.i(TAG,"update ecluster, values : "+Utils.getConfusedText(values));
		}
		
		SQLiteDatabase db = ((EContactsDatabaseHelper) helper).getWritableDatabase();
		switch (numberResult)
		{
		case ECLUSTER:
	        count = db.update("egroups_cluster", values, selection, selectionArgs);
			break;
		case ECLUSTERMEMBERS:
			count = db.update("egroups_cluster_members", values, selection, selectionArgs);
			break;
		case ECLUSTER_ID:
            // Binds the id as a parameter rather than concatenating it, so the selection text
            // stays fixed.
            rowId = ContentUris.parseId(uri);
            count = db.update("egroups_cluster", values,
                    "_id=?", new String[]{String.valueOf(rowId)});
			break;
		case BTRUNC_ECLUSTER:
			count = db.update("btrunc_egroups_cluster", values, selection, selectionArgs);
			break;
		case BTRUNC_ECLUSTERMEMBERS:
			count = db.update("btrunc_egroups_cluster_members", values, selection, selectionArgs);
			break;
		case BTRUNC_ECLUSTER_ID:
			rowId = ContentUris.parseId(uri);
			count = db.update("btrunc_egroups_cluster", values,
					"_id=?", new String[]{String.valueOf(rowId)});
			break;
        // Rewrites group_dn on every row of egroups_cluster_members, ignoring selection. For
        // example, add turns 100 into tel:100, and a second add makes tel:tel:100. Remove deletes
        // every tel: occurrence, so both become 100 again. Any other value, or no value, changes
        // nothing. count stays 0 in this branch, so the method returns 0 and posts no
        // notification.
        case ECLUSTERMEMBERS_NUMBER:
            String isAddTel = "";
            Object valueObj = null;
            if (values != null){
                valueObj = values.get(IS_ADD_TEL);
            }
            // String.valueOf lets a non-String value still be compared, as long as its text form
            // is add or remove.
            if (valueObj != null){
                isAddTel = String.valueOf(valueObj);
            }
            ECLog.i(TAG, "ECLUSTERMEMBERS_NUMBER, IS_ADD_TEL update begin : " + isAddTel);
            if ("add".equals(isAddTel)){
                String addSql = "update egroups_cluster_members set group_dn ='tel:'||group_dn";
                db.execSQL(addSql);
            }

            if ("remove".equals(isAddTel)){
                String removeSql = "update egroups_cluster_members set group_dn = replace(group_dn,'tel:','')";
                db.execSQL(removeSql);
            }
            ECLog.i(TAG, "ECLUSTERMEMBERS_NUMBER, IS_ADD_TEL update end.");
            break;
		default:
			throw new UnsupportedOperationException(((EContactsDatabaseHelper) helper).exceptionMessage(null, uri));
		}
		
		// Notifies only when rows changed, so an update matching nothing stays silent.
		if (count > 0) {
			ECLog.i(TAG, "update ecluster modified > 0 Notify others");
			postNotifyUri(uri);
		}
		ECLog.i(TAG, "update ecluster ## uri = " + Utils.getConfusedText("" + uri)+" modified count = " + count + " ## " + Utils.getLog(this.getContext()));
		return count;
	}

	/**
	 * Unlike the other entry points, an unmatched URI does not throw here; it falls to default,
	 * deletes nothing and returns 0. A null selection on a collection URI deletes all rows of that
	 * table.
	 */
	@Override
	protected int deleteInTransaction(Uri uri, String selection, String[] selectionArgs) {
		int numberResult = mUriMatcher.match(uri);
		long rowId = -1;
		int deleted = 0;
		SQLiteOpenHelper helper = getDatabaseHelper(getContext());
		if (helper == null) {
			ECLog.i(TAG, "no user is online");
			return -1;
		}
		// No cast is needed here, because only the base SQLiteOpenHelper method is used.
		SQLiteDatabase db = helper.getWritableDatabase();
		switch (numberResult)
		{
		case ECLUSTER:
	        deleted = db.delete("egroups_cluster", selection, selectionArgs);
			break;
		case ECLUSTERMEMBERS:
			deleted = db.delete("egroups_cluster_members", selection, selectionArgs);
			break;
		case ECLUSTER_ID:
            rowId = ContentUris.parseId(uri);
            deleted = db.delete("egroups_cluster",
            		"_id=?", new String[]{String.valueOf(rowId)});
			break;
		case BTRUNC_ECLUSTER:
			deleted = db.delete("btrunc_egroups_cluster", selection, selectionArgs);
			break;
		case BTRUNC_ECLUSTERMEMBERS:
			deleted = db.delete("btrunc_egroups_cluster_members", selection, selectionArgs);
			break;
		case BTRUNC_ECLUSTER_ID:
			rowId = ContentUris.parseId(uri);
            deleted = db.delete("btrunc_egroups_cluster",
            		"_id=?", new String[]{String.valueOf(rowId)});
			break;
		default:
			break;
		}
		
		ECLog.i(TAG, "delete ecluster ## uri = " + Utils.getConfusedText("" + uri)+" deleted = " + deleted + " ## " + Utils.getLog(this.getContext()));
		if (deleted > 0) {
			ECLog.i(TAG, "delete ecluster modified > 0 Notify others");
			postNotifyUri(uri);
		}

		return deleted;
	}

	/**
	 * Returns null for every URI, so no MIME type is reported.
	 */
	@Override
	public String getType(Uri uri) {
		return null;
	}

	/**
	 * Id URIs replace the caller's selection and arguments with _id=?, so filters passed for those
	 * URIs are dropped. Unmatched URIs throw before any query runs.
	 */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		int numberResult = mUriMatcher.match(uri);
		long rowId = -1;
		SQLiteOpenHelper helper = getDatabaseHelper(getContext());
		if (helper == null) {
			ECLog.i(TAG, "no user is online");
			return null;
		}
		SQLiteDatabase db = helper.getReadableDatabase();
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		
		switch (numberResult)
		{
		case ECLUSTER:
			ECLog.i(TAG, "query type is ECLUSTER-----");
	        setTablesAndProjectionMapForEgroupsCluster(qb);
			break;
		case ECLUSTERMEMBERS:
			ECLog.i(TAG, "query type is ECLUSTERMEMBERS-----");
			setTablesAndProjectionMapForEgroupsClusterMembers(qb);
			break;
		case ECLUSTER_ID:
			ECLog.i(TAG, "query type is ECLUSTER_ID-----");
            rowId = ContentUris.parseId(uri);
            setTablesAndProjectionMapForEgroupsCluster(qb);
            selection = "_id" + "=?";
            selectionArgs = new String[]{String.valueOf(rowId)};
			break;
		case BTRUNC_ECLUSTER:
			ECLog.i(TAG, "query type is BTRUNC_ECLUSTER-----");
			setTablesAndProjectionMapForBtruncEgroupsCluster(qb);
			break;
		case BTRUNC_ECLUSTERMEMBERS:
			ECLog.i(TAG, "query type is BTRUNC_ECLUSTERMEMBERS-----");
			boolean isQueryTable = false;
			String isQueryTableValueString = null;
			// getQueryParameter throws UnsupportedOperationException for opaque URIs. Both caught
			// exceptions leave the value null, and parseBoolean(null) is false. For example,
			// query_table=yes or no parameter reads the view, while query_table=TRUE reads the
			// base table.
			try {
				isQueryTableValueString = uri.getQueryParameter(KEY_BTRUNC_ECLUSTER_MEMBERS_QUERY_TABLE);
			} catch (NullPointerException e) {
			} catch (UnsupportedOperationException e) {
			}
			isQueryTable = Boolean.parseBoolean(isQueryTableValueString);
			if (isQueryTable){
				ECLog.i(TAG, "query type is BTRUNC_ECLUSTERMEMBERS, isQueryTable : "+isQueryTable);
				setTablesAndProjectionMapForBtruncEgroupsClusterMembersTable(qb);
			}else{
				setTablesAndProjectionMapForBtruncEgroupsClusterMembers(qb);
			}
			
			break;
		case BTRUNC_ECLUSTER_ID:
			ECLog.i(TAG, "query type is BTRUNC_ECLUSTER_ID-----");
            rowId = ContentUris.parseId(uri);
            setTablesAndProjectionMapForBtruncEgroupsCluster(qb);
            selection = "_id" + "=?";
            selectionArgs = new String[]{String.valueOf(rowId)};
			break;
		default:
			throw new UnsupportedOperationException(((EContactsDatabaseHelper) helper).exceptionMessage(null, uri));
		}
		
		long begin_query_time = System.currentTimeMillis();
		// Nine-argument form with no group by, having or limit, and no cancellation signal.
		Cursor c = qb.query(db, projection, selection, selectionArgs, null, null, sortOrder, null, null);
		long end_query_time = System.currentTimeMillis();
		long queryTime = end_query_time - begin_query_time;
		if (c != null) {
			// The same authority-level URI is used whichever table was queried, so every cursor
			// from this provider shares one notification target.
			c.setNotificationUri(getContext().getContentResolver(),EContactsContract.ECLUSTER_AUTHORITY_URI);
			int count = 0;
			// getCount runs the query window, so it is only called on an open cursor; a closed one
			// is logged with count 0.
			if (!c.isClosed()) {
				count = c.getCount();
			}
			ECLog.i(TAG, "query ecluster ## uri = " + Utils.getConfusedText("" + uri) + ", query time:" + queryTime
					+ ", c.count = " + count + " ## " + Utils.getLog(this.getContext()));
		} else {
			ECLog.i(TAG, "query ecluster ## uri = " + Utils.getConfusedText("" + uri) + ", query time:" + queryTime
					+ ", c is null  ## " + Utils.getLog(this.getContext()));
		}

		return c;
	}
	
	/**
	 * Each setup helper sets a table or view, its projection map and strict mode. Strict mode also
	 * makes the builder reject a selection that could break out of its own parentheses.
	 */
	private void setTablesAndProjectionMapForEgroupsClusterMembers(SQLiteQueryBuilder qb) {
		qb.setTables("view_egroups_cluster_members");
		qb.setProjectionMap(mEclusterMembersMap);
		qb.setStrict(true);
	}
	
	private void setTablesAndProjectionMapForBtruncEgroupsClusterMembers(SQLiteQueryBuilder qb) {
		qb.setTables("view_btrunc_egroups_cluster_members");
		qb.setProjectionMap(mBtruncEclusterMembersMap);
		qb.setStrict(true);
	}
	
	private void setTablesAndProjectionMapForBtruncEgroupsClusterMembersTable(SQLiteQueryBuilder qb) {
		qb.setTables("btrunc_egroups_cluster_members");
		qb.setProjectionMap(mBtruncEclusterMembersTableMap);
		qb.setStrict(true);
	}
	
	private void setTablesAndProjectionMapForBtruncEgroupsCluster(SQLiteQueryBuilder qb) {
		qb.setTables("btrunc_egroups_cluster");
		qb.setProjectionMap(mBtruncClusterMap);
		qb.setStrict(true);
	}
	
	private void setTablesAndProjectionMapForEgroupsCluster(SQLiteQueryBuilder qb) {
		qb.setTables("egroups_cluster");
		qb.setProjectionMap(mClusterMap);
		qb.setStrict(true);
	}
	
	/**
	 * ContentValues key read by the eclustermembers/number update; its value must be add or remove
	 * to have any effect.
	 */
	private static final String IS_ADD_TEL = "isAddTel";
}

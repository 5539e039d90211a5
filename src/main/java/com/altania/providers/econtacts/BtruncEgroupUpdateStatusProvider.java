/*
 * Content provider over the single SQLite table btrunc_egroup_update_status, reached through one
 * URI. Queries and updates both match the URI, get the shared EContactsDatabaseHelper, and throw
 * for any other URI; insert returns null and delete returns 0 without touching the table. An
 * update that sets btrunc_group_update_status to a reset value also sends a permission-guarded
 * broadcast. Any update that changes rows posts a change notification, and queried cursors
 * register for a notification URI.
 */
package com.altania.providers.econtacts;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.Build;

/**
 * 
 * 集团更新状态数据提供者
 * 
 */
public class BtruncEgroupUpdateStatusProvider extends SQLiteContentProvider{

	/**tag名称*/
	private static final String TAG="BtruncEgroupUpdateStatusProvider";
	
	/** 集团更新状态的变更*/
	public static final int BTRUNC_EGROUP_UPDATE_STATUS = 2000;
	
	/**行值更新的uri*/
	private static final UriMatcher mUriMatcher;
	
	/** btrunc_egroup_update_status表的projectionMap */
	private static ProjectionMap mBtruncEgroupUpdateStatusMap;
	/**
	 * Reset values for btrunc_group_update_status are the string "0" or the text of false,
	 * compared case-insensitively; either one triggers a broadcast of ACTION_BTRUNC_STATUS_RESET.
	 */
	private static final boolean BOOLEAN_BTRUNC_EGROUP_UPDATE_STATUS_RESET = false;
	private static final String STRING_BTRUNC_EGROUP_UPDATE_STATUS_RESET = "0";
	private static final String ACTION_BTRUNC_STATUS_RESET = "lte.trunk.action.BTRUNC_STATUS_RESET";

	static {
		// Only this authority and path pair maps to BTRUNC_EGROUP_UPDATE_STATUS; every other URI
		// gives NO_MATCH and reaches the throwing default branch in query and update.
		mUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		mUriMatcher.addURI("com.altania.ecluster.btrunc.status", "updatestatus", BTRUNC_EGROUP_UPDATE_STATUS);
		// Lists the seven columns a query may project; because the builder is set to strict, other
		// column names are rejected.
		mBtruncEgroupUpdateStatusMap = ProjectionMap.builder()
				.add("_id")
				.add("btrunc_cluster_update_status")
				.add("btrunc_group_update_status")
				.add("dataset2")
				.add("dataset3")
				.add("dataset4")
				.add("dataset5")
				.build();
	}

	@Override
	protected SQLiteOpenHelper getDatabaseHelper(Context context) {
		EContactsDatabaseHelper db = (EContactsDatabaseHelper) EContactsDatabaseHelper.getDatabaseHelper(context);
		return db;
	}

	@Override
	protected Uri insertInTransaction(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	protected int updateInTransaction(Uri uri, ContentValues values,
			String selection, String[] selectionArgs) {
		final int match = mUriMatcher.match(uri);
		
		SQLiteOpenHelper OpenHelper = getDatabaseHelper(getContext());
		
		// A null helper makes update return -1 instead of a row count.
		if (OpenHelper == null) {
			ECLog.i(TAG, "no user is online");
			return -1;
		}
		final SQLiteDatabase db = OpenHelper.getWritableDatabase();
		
		int modified;
		switch (match) {
			case BTRUNC_EGROUP_UPDATE_STATUS: {
				String update_status=null;
				String btrunc_update_status = null;
				// Both status values are read before the update so they can be checked afterwards;
				// a failure while reading is only logged, leaves them null and skips the checks
				// below.
				try{
					
					update_status=values
							.getAsString("btrunc_cluster_update_status");

					btrunc_update_status = values
							.getAsString("btrunc_group_update_status");

				}catch(Exception ex){
					ECLog.e(TAG, ex.getMessage());
				}
				
				// All supplied values are written, not just the two status columns, to every row
				// that matches selection.
				modified = db.update(
						"btrunc_egroup_update_status", 
						values, selection,selectionArgs);
				
				if (update_status != null) {
					ECLog.i(TAG,"updateInTransaction btrunc_cluster_update_status=" + update_status);
				}
				
				// 实时监听影响业务流程的 btrunc_group_update_status
				if (btrunc_update_status != null){
					ECLog.i(TAG,"updateInTransaction btrunc_group_update_status=" + btrunc_update_status);
					
					// 当实时集团状态接口返回false 或 接口未调用成功，恢复状态
					if (STRING_BTRUNC_EGROUP_UPDATE_STATUS_RESET.equals(btrunc_update_status) 
							|| String.valueOf(BOOLEAN_BTRUNC_EGROUP_UPDATE_STATUS_RESET).toLowerCase().equals(btrunc_update_status.toLowerCase())){
						
						// This check runs even when no row changed. For example, "FALSE"
						// lowercases to "false" and broadcasts, while "1" or "true" does not.
						sendBroadcastOfBtruncStatusReset();
					}
				}
				
				ECLog.i(TAG, "updateInTransaction,modified is " + modified
						+ " ## " + Utils.getLog(getContext()));

				break;
			}
			default:
				throw new UnsupportedOperationException(
						((EContactsDatabaseHelper) OpenHelper).exceptionMessage(null, uri));
		}

		// Observers, including cursors returned by query, are notified only when at least one row
		// changed.
		if (modified > 0) {
			postNotifyUri(uri);
		}
		return modified;
	}
	
	/**
	 * 通知业务局状态接口返回值异常，恢复至false，不影响正常流程且可实时更新集团状态
	 * 
	 */
	private void sendBroadcastOfBtruncStatusReset() {
		Context context = getContext();
		
		// Without a context nothing is sent, and the failure is only logged.
		if(context == null){
			ECLog.e(TAG,"sendBroadcastOfBtruncStatusReset fail,because context is null");
		}else{
			Intent i = new Intent(ACTION_BTRUNC_STATUS_RESET);
			
			//android O以上需增加如下代码，否则收不到广播
			if (Build.VERSION.SDK_INT >= 26) {  
				i.addFlags(0x01000000);
			}
			
			// Only receivers holding lte.trunk.permission.SEND_TAPP_BROADCAST get this intent.
			context.sendBroadcast(i, "lte.trunk.permission.SEND_TAPP_BROADCAST");
			
			ECLog.i(TAG,"sendBroadcastOfBtruncStatusReset success");
		}
	}

	@Override
	protected int deleteInTransaction(Uri uri, String selection,
			String[] selectionArgs) {
		return 0;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		final int match = mUriMatcher.match(uri);
		
		SQLiteOpenHelper OpenHelper = getDatabaseHelper(getContext());
		if (OpenHelper == null) {
			ECLog.i(TAG, "no user is online");
			return null;
		}
		
		final SQLiteDatabase db = OpenHelper.getReadableDatabase();
		final SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		
		switch (match) {
			case BTRUNC_EGROUP_UPDATE_STATUS: {
				setTablesAndProjectionMap(qb);
				break;
			}
			default:
				throw new UnsupportedOperationException(
						((EContactsDatabaseHelper) OpenHelper).exceptionMessage(null, uri));
		}
		
		final long startTime = System.currentTimeMillis();
		
		Cursor c = qb.query(
				db,
				projection,
				selection,
				selectionArgs,
				null,
				null,
				sortOrder,
				null,
				null
			);
		
		if (c != null) {
			// The cursor watches the contract's status authority plus "updatestatus", so
			// notifications on that URI reach whoever holds this cursor.
			c.setNotificationUri(getContext().getContentResolver(),
					Uri.withAppendedPath(
							EContactsContract.BTRUNC_ECLUSTER_UPDATE_STATUS_AUTHORITY_URI,
							"updatestatus"));

			final long endTime = System.currentTimeMillis();
			final long costTime = endTime - startTime;

			ECLog.i(TAG,
					"query time:" + costTime + " millisecond and uri = "
							+ Utils.getConfusedText(uri + "") + " "
							+ Utils.getLog(getContext()));
		}
		
		return c;
	}
	
	/**
	 * 设置查询表
	 * <br>
	 * @param qb
	 */
	private void setTablesAndProjectionMap(SQLiteQueryBuilder qb) {
		qb.setTables("btrunc_egroup_update_status");
		qb.setProjectionMap(mBtruncEgroupUpdateStatusMap);
		qb.setStrict(true);
	}

}

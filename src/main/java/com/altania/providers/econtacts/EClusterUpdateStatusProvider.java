/*
 * Exposes the ecluster_update_status table through a content provider with one registered path,
 * updatestatus, on which only update and query do any work. Insert, delete and getType are fixed
 * stubs returning null, 0 and null. Both working methods get the shared EContactsDatabaseHelper,
 * give up with -1 or null when there is none, and throw for any other path. A successful update
 * passes its URI to postNotifyUri. A query registers its cursor on the contract's updatestatus URI
 * and logs how long it took.
 */
package com.altania.providers.econtacts;

import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

public class EClusterUpdateStatusProvider extends SQLiteContentProvider {

	private static final String TAG = "EClusterUpdateStatusProvider";
	
	/**
	 * Match code for the single registered path; any other URI gives NO_MATCH and reaches the
	 * throwing default branch.
	 */
	public static final int ECLUSTER_UPDATE_STATUS = 2000;

    
    private static final UriMatcher mUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    
    static {
        mUriMatcher.addURI("com.altania.ecluster.status", "updatestatus", ECLUSTER_UPDATE_STATUS);
    }
    
    /**
     * Assigned in the static block near the end of the class, when the class loads.
     */
    private static ProjectionMap mEclusterUpdateStatusMap = null;

    
    @Override
    protected SQLiteOpenHelper getDatabaseHelper(Context context) {
        return EContactsDatabaseHelper.getDatabaseHelper(context);
    }

	@Override
	protected Uri insertInTransaction(Uri uri, ContentValues values) {
		
			// No row is ever inserted: every call returns null, whatever the URI or values.
			return null;

	}

	@Override
    protected int updateInTransaction(Uri uri, ContentValues values, String selection,
            String[] selectionArgs) {
        
        final int matchUri = mUriMatcher.match(uri);
        
        final SQLiteOpenHelper helper = getDatabaseHelper(getContext());
        SQLiteDatabase db = null;
        int modified = 0;
        
        if (null == helper) {
			ECLog.i(TAG, "no user is online");
			// -1 marks the no-helper case, distinct from 0 rows changed.
			return -1;
		}
        db = helper.getWritableDatabase();
        
        switch (matchUri) {
    	case ECLUSTER_UPDATE_STATUS:
    		
    		// The status value is read only for logging; the try block keeps a failure while
    		// reading or logging it from stopping the update below.
    		try
            {
            	String status = values.getAsString("update_status");
            	ECLog.i(TAG, "updateInTransaction status: " + status);
            }
            catch (Exception e)
            {
            	ECLog.e(TAG, e.getMessage());
            }
    		
			modified = db.update("ecluster_update_status", values, selection, selectionArgs);
			break;
           
        default:
            throw new UnsupportedOperationException(((EContactsDatabaseHelper) helper)
                    .exceptionMessage(null, uri));
        }
        
        ECLog.i(TAG, "updateInTransaction,modified is " + modified + " ## " + Utils.getLog(getContext()));
        
        // Only an update that changed at least one row reaches postNotifyUri.
        if (modified > 0) {
            postNotifyUri(uri);
        }

        return modified;
    }

	@Override
	protected int deleteInTransaction(Uri uri, String selection,
			String[] selectionArgs) {
		// Deletes are ignored and always report zero rows.
		return 0;

	}

	@Override
	public String getType(Uri uri) {
		return null;
		
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
						String[] selectionArgs, String sortOrder) {
		
		final int matchUri = mUriMatcher.match(uri);
        
        final SQLiteOpenHelper helper = getDatabaseHelper(getContext());
        Cursor cursor = null;
        SQLiteDatabase db = null;
        SQLiteQueryBuilder qb = null;
        
        if (null == helper) {
			ECLog.i(TAG, "no user is online");
			return null;
		}
        db = helper.getReadableDatabase();
        qb = new SQLiteQueryBuilder();
        
        switch (matchUri) {
        	case ECLUSTER_UPDATE_STATUS:
            setTablesAndProjectionMap(qb);
            
            // The timer covers both the query and setting the notification URI, and the elapsed
            // time is logged only when a cursor was returned.
            long startTime = System.currentTimeMillis();
            cursor = qb.query(db, projection, selection, selectionArgs, null, null, sortOrder, null, null);
            if (cursor != null) {
                cursor.setNotificationUri(
                        getContext().getContentResolver(), 
                        Uri.withAppendedPath(EContactsContract.ECLUSTER_UPDATE_STATUS_AUTHORITY_URI, "updatestatus"));
                long endTime = System.currentTimeMillis();
    			long costTime = endTime - startTime;
    			ECLog.i(TAG, "query time:" + costTime + " millisecond and uri = " + Utils.getConfusedText("" + uri) + " " + Utils.getLog(getContext()));
            }
            break;
            
        default:
            throw new UnsupportedOperationException(((EContactsDatabaseHelper) helper)
                    .exceptionMessage(null, uri));
        }
        
        return cursor;
	}

	static {
        // Seven columns, including update_status, which update logs before writing.
        mEclusterUpdateStatusMap = ProjectionMap.builder()
                .add("_id")
                .add("update_status")
                .add("dataset1")
                .add("dataset2")
                .add("dataset3")
                .add("dataset4")
                .add("dataset5")
                .build();
	}
	
	/**
	 * Used by query to select ecluster_update_status, resolve requested columns through
	 * mEclusterUpdateStatusMap and enable strict mode before the statement is built.
	 */
	private void setTablesAndProjectionMap(SQLiteQueryBuilder qb) {
		qb.setTables("ecluster_update_status");
		qb.setProjectionMap(mEclusterUpdateStatusMap);
		qb.setStrict(true);
	}	
}

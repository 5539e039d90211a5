package lte.trunk.tapp.sms.database;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteTransactionListener;
import android.net.Uri;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import lte.trunk.tapp.sdk.log.MyLog;

/**
 * Class that wraps ContentProvider and SQLiteDbHelper functions.
 */
public abstract class SQLiteContentProvider extends ContentProvider implements
		SQLiteTransactionListener {

	/** Tag used for debugging/logging */
	private static final String TAG = "SQLiteContentProvider";

	/**
	 * Milliseconds to sleep after applyBatch has yielded the database to another thread.
	 */
	private static final int SLEEP_AFTER_YIELD = 4000;

	/**
	 * applyBatch fails once more than this many operations run in a row without a yield-allowed
	 * operation.
	 */
	private static final int MAX_OPERATIONS_NUMBER_PER_YIELD_POINT = 500;

	public int getMaxOperationsPerYield() {
		return MAX_OPERATIONS_NUMBER_PER_YIELD_POINT;
	}
	
	@Override
    public boolean onCreate() {
        // This must run before postNotifyUri or onEndTransaction, since both lock and read this
        // set.
        mChangedUriSet = new HashSet<Uri>();
        return true;
    }

	/**
	 * posts a change notification at the end of the transaction. The
	 * notification isn't sent until the transaction
	 * completes.
	 */
	protected void postNotifyUri(Uri uri) {
		synchronized (mChangedUriSet) {
			mChangedUriSet.add(uri);
		}
	}

	/** a threadlocal that remembers whether or not a batch is being applied */
	private final ThreadLocal<Boolean> mApplyBatch = new ThreadLocal<Boolean>();

	private boolean applyingBatch() {
		// A thread that never ran a batch gets null from the ThreadLocal, and that counts as not
		// batching.
		return mApplyBatch.get() != null && mApplyBatch.get();
	}
	
	/** counter used to limit the number of record, default is -1 means no limit */
	private int MAX_RECORDS_NUMBER_LIMIT = -1;
	/** string used to specify table name which to do count records */
	private String TABLE_NAME = "";
	/** string used to specify sort order when counting records */
	private String DEFAULT_SORT_ORDER = "_id";

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		Uri result = null;
		SQLiteOpenHelper dbHelper = getDatabaseHelper(getContext());
		if (dbHelper == null) {
			MyLog.i(TAG, "dbhelper is invalid");
			return null;
		}

		SQLiteDatabase db = dbHelper.getWritableDatabase();
		boolean isBatchApplying = applyingBatch();
		// Inside applyBatch the insert joins the batch's open transaction. Its notifications are
		// then sent only when the batch ends.
		if (!isBatchApplying) {
			db.beginTransactionWithListener(this);
			try {
				result = insertInTransaction(uri, values);
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
			
			onEndTransaction();
			
		} else {
			result = insertInTransaction(uri, values);
		}

		// if counter set, delete overflow records
		if (MAX_RECORDS_NUMBER_LIMIT > -1) {
			int deleted = delete(uri, "_id"
					+ " IN (SELECT " + "_id"
					+ " FROM " + TABLE_NAME
					+ " ORDER BY " + DEFAULT_SORT_ORDER
					+ " LIMIT -1 OFFSET "
					+ MAX_RECORDS_NUMBER_LIMIT + ")", null);
			MyLog.i(TAG, "del overflow records number: " + deleted);
		}

		return result;
	}
	
	protected void setMaxLimitRecordsNumber(int num) {
		MAX_RECORDS_NUMBER_LIMIT = num;
		MyLog.i(TAG, "MAX_RECORDS_NUMBER_LIMIT set to " + num);
	}

	protected void setTableName(String name) {
		TABLE_NAME = name;
		MyLog.i(TAG, "TABLE_NAME set to " + name);
	}

	protected void setDefaultSortOrder(String order) {
		DEFAULT_SORT_ORDER = order;
		MyLog.i(TAG, "DEFAULT_SORT_ORDER set to " + order);
	}

	@Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        int numValues = values.length;
        SQLiteOpenHelper dbHelper = getDatabaseHelper(getContext());
		if (dbHelper == null) {
			MyLog.i(TAG, "dbhelper is invalid");
			return -1;
		}
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransactionWithListener(this);
        try {
            for (int i = 0; i < numValues; i++) {
                insertInTransaction(uri, values[i]);
                // A yield commits the rows inserted so far. A later failure rolls back only the
                // rows after the last yield.
                db.yieldIfContendedSafely();
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        onEndTransaction();
        // The result is the number of values passed in, whatever each insert returned.
        return numValues;
    }

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		int count = 0;
		SQLiteOpenHelper dbHelper = getDatabaseHelper(getContext());
		if (dbHelper == null) {
			MyLog.i(TAG, "dbhelper is invalid");
			// Returns -1 when there is no helper, so callers that check for a count above zero see
			// a failure.
			return -1;
		}

		boolean isBatchApplying = applyingBatch();
		if (!isBatchApplying) {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			db.beginTransactionWithListener(this);
			try {
				count = updateInTransaction(uri, values, selection,
						selectionArgs);
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
			
			onEndTransaction();
			
		} else {
			count = updateInTransaction(uri, values, selection, selectionArgs);
		}

		return count;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int count = 0;
		SQLiteOpenHelper dbHelper = getDatabaseHelper(getContext());
		if (dbHelper == null) {
			MyLog.i(TAG, "dbhelper is invalid");
			return -1;
		}

		boolean isApplyingBatch = applyingBatch();
		if (!isApplyingBatch) {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			db.beginTransactionWithListener(this);
			try {
				count = deleteInTransaction(uri, selection, selectionArgs);
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
			
			onEndTransaction();
			
		} else {
			count = deleteInTransaction(uri, selection, selectionArgs);
		}

		return count;
	}

	@Override
	public ContentProviderResult[] applyBatch(
			ArrayList<ContentProviderOperation> operations)
			throws OperationApplicationException {
		
		SQLiteOpenHelper dbHelper = getDatabaseHelper(getContext());
		if (dbHelper == null) {
			MyLog.i(TAG, "dbhelper is invalid");
			return null;
		}
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		int ypCount = 0;
		int opCount = 0;
		db.beginTransactionWithListener(this);
		try {
			// The flag is set inside try so that finally always clears it. Otherwise later calls
			// on this thread would skip their own transactions.
			mApplyBatch.set(true);
			final int numOperations = operations.size();
			MyLog.i(TAG, "applyBatch operation size = " + numOperations);
			final ContentProviderResult[] results = new ContentProviderResult[numOperations];
			for (int i = 0; i < numOperations; i++) {
				// The count is checked before the yield reset, so 501 operations without a yield
				// point throw on the 501st. The exception carries the number of successful yields.
				if (++opCount > getMaxOperationsPerYield()) {
					throw new OperationApplicationException(
							"Too many content provider operations between yield "
									+ "points. "
									+ "The maximum number of operations per yield point is "
									+ MAX_OPERATIONS_NUMBER_PER_YIELD_POINT,
							ypCount);
				}
				final ContentProviderOperation operation = operations.get(i);
				// The first operation never yields, because there is nothing yet to commit.
				if (i > 0 && operation.isYieldAllowed()) {
					opCount = 0;
					if (db.yieldIfContendedSafely(SLEEP_AFTER_YIELD)) {
						ypCount++;
					}
				}
				results[i] = operation.apply(this, results, i);
			}
			db.setTransactionSuccessful();
			return results;
		} finally {
			mApplyBatch.set(false);
			db.endTransaction();
			// Runs even when the batch fails, so pending notifications are still sent.
			onEndTransaction();
		}
	}

	/**
	 * Called when the database transaction begins.
	 */
	public void onBegin() {
		onBeginTransaction();
	}

	/**
	 * Called before the database transaction is committed.
	 */
	public void onCommit() {
		beforeTransactionCommit();
	}

	/**
	 * Called before the database transaction is rolled back.
	 */
	public void onRollback() {
	}

	/**
	 * Called after a transaction has started.
	 */
	protected void onBeginTransaction() {
	}

	/**
	 * Called before a transaction is committed.
	 */
	protected void beforeTransactionCommit() {
	}

	/**
	 * Called after a transaction ends. This will be called for both
	 * batch and non-batch transactions.
	 */
	protected void onEndTransaction() {
		// send the postponed notifications
		Set<Uri> changedUris;
		synchronized (mChangedUriSet) {
			// The set is copied and cleared under the lock, and notifyChange runs outside it. URIs
			// posted during notification wait for the next transaction to end. Because the set is
			// shared, one thread's transaction may flush URIs posted by another.
			changedUris = new HashSet<Uri>(mChangedUriSet);
			mChangedUriSet.clear();
		}
		ContentResolver cr = getContext().getContentResolver();
		for (Uri u : changedUris) {
			cr.notifyChange(u, null);
		}
	}	

	/**
	 * A callback intended for sub-classes that is called when an item should be
	 * inserted into the database.
	 */
	protected abstract Uri insertInTransaction(Uri uri, ContentValues values);

	/**
	 * A callback intended for sub-classes that is called when an item should be
	 * updated on the database.
	 */
	protected abstract int updateInTransaction(Uri uri, ContentValues values,
			String selection, String[] selectionArgs);

	/**
	 * A callback intended for sub-classes that is called when an item should be
	 * deleted on the database.
	 */
	protected abstract int deleteInTransaction(Uri uri, String selection,
			String[] selectionArgs);

	/**
	 * A callback intended for sub-classes that is called to obtain the
	 * SQLiteOpenHelper
	 */
	protected abstract SQLiteOpenHelper getDatabaseHelper(Context context);

	/** The set of Uri's that have changed since the last transaction. */
	private Set<Uri> mChangedUriSet;
}

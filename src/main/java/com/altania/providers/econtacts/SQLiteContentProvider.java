package com.altania.providers.econtacts;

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
import android.util.Log;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * A base class for implementing a ContentProvider based on a SQLite database.
 *
 * This simplifies implementing a ContentProvider and other database-specific goodies.
 * <p/>
 * Implementations directly insert, update, and query the database.  Since
 * ContentProvider and SQLiteOpenHelper are thread-safe, using them in SQLiteContentProvider
 * preserves the thread-safety of the ContentProvider.
 */
public abstract class SQLiteContentProvider extends ContentProvider implements
        SQLiteTransactionListener {
    /**
     * The default yield point constant.
     */
    private static final int MAX_OPERATIONS_NUMBER_PER_YIELD_POINT = 500;

    /**
     * The default sleep time constant.
     */
    private static final int SLEEP_AFTER_YIELD = 4000;

    private static final String TAG = "SQLiteContentProvider";

    // A thread-local variable which remembers if a batch is being applied
    private final ThreadLocal<Boolean> mApplyBatch = new ThreadLocal<Boolean>();

    // A set of the notified Uris
    private Set<Uri> mChangedUriSet;

    // maximum limit for records number
    private int MAX_RECORDS_NUMBER_LIMIT = -1;

    // SQLITE db's table name
    private String TABLE_NAME = "";

    // default sort order
    private String DEFAULT_SORT_ORDER = "_id";

    /**
     * Returns the maximum number of operations allowed in a batch between yield points.
     * <p/>
     * The default value is MAX_OPERATIONS_NUMBER_PER_YIELD_POINT, but subclasses can change this
     * to a lower number to allow more frequent yielding.
     */
    public int getMaxOperationsPerYield() {
        // Subclasses may override this with a lower value.
        return MAX_OPERATIONS_NUMBER_PER_YIELD_POINT;
    }

    @Override
    public boolean onCreate() {
        mChangedUriSet = new HashSet<Uri>();
        return true;
    }

    /**
     * Registers the given uri as changed.
     * <p/>
     * ContentResolver.notifyChange will be called for it at the end of the
     * current transaction.
     *
     * @param uri The uri to notify
     */
    protected void postNotifyUri(Uri uri) {
        synchronized (mChangedUriSet) {
            // Repeated uris collapse into one notification. The lock is needed because provider
            // calls arrive on several threads.
            mChangedUriSet.add(uri);
        }
    }

    /**
     * Returns true if we are currently applying a batch on this thread.
     */
    private boolean applyingBatch() {
        // get() returns null on threads that never ran a batch. Checking it first avoids unboxing
        // null.
        return mApplyBatch.get() != null && mApplyBatch.get();
    }

    /**
     * The derived class should implement this method to return an
     * instance of SQLiteOpenHelper (or subclass).
     */
    protected abstract SQLiteOpenHelper getDatabaseHelper(Context context);

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteOpenHelper openHelper = getDatabaseHelper(getContext());
        if (null == openHelper) {
            ECLog.i(TAG, "no user is online");
            return null;
        }
        final SQLiteDatabase db = openHelper.getWritableDatabase();
        // Inside applyBatch the outer transaction is already open on this thread. The work joins
        // it, and notifications are held until the batch ends.
        final boolean applyingBatch = applyingBatch();
        Uri result;
        if (!applyingBatch) {
            db.beginTransactionWithListener(this);
            try {
                result = insertInTransaction(uri, values);
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
            // Reached only when the body didn't throw. Uris posted by a failed call stay queued
            // until the next end of a transaction.
            onEndTransaction();
        } else {
            result = insertInTransaction(uri, values);
        }
        if(MAX_RECORDS_NUMBER_LIMIT > -1) {
            // Trims rows past the limit after the insert. LIMIT -1 means no upper bound, so OFFSET
            // N selects every row after the first N in sort order. With a limit of 100 and 103
            // rows sorted by _id, the 3 rows with the largest _id are deleted. The delete goes
            // through delete(), so it opens its own transaction and sends its own notifications
            // unless a batch is running.
            String delMore = "_id IN (SELECT _id FROM " + this.TABLE_NAME + " ORDER BY " + this.DEFAULT_SORT_ORDER
                    + " LIMIT -1 OFFSET " + MAX_RECORDS_NUMBER_LIMIT + ")";
            int  delNum = this.delete(uri, delMore, null);
            Log.i(TAG, "del overflow records number: " + delNum);
        }
        return result;
    }
    
    /**
     * -1 turns off trimming after insert, and 0 deletes every row after each insert. The value,
     * the table name and the sort order are placed verbatim into the trim SQL.
     */
    protected void setMaxLimitRecordsNumber(int maxLimitRecordsNumber) {
        this.MAX_RECORDS_NUMBER_LIMIT = maxLimitRecordsNumber;
        Log.i(TAG, "MAX_RECORDS_NUMBER_LIMIT set to " + MAX_RECORDS_NUMBER_LIMIT);
    }
    
    protected void setTableName(String tableName) {
        this.TABLE_NAME = tableName;
        Log.i(TAG, "TABLE_NAME set to " + TABLE_NAME);
    }
    
    /**
     * With the default "_id", trimming keeps the N rows with the smallest _id.
     */
    protected void setDefaultSortOrder(String sortOrder) {
        this.DEFAULT_SORT_ORDER = sortOrder;
        Log.i(TAG, "DEFAULT_SORT_ORDER set to " + DEFAULT_SORT_ORDER);
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        // A null array throws here, before the helper check.
        final int numValues = values.length;

        SQLiteOpenHelper openHelper = getDatabaseHelper(getContext());
        if (null == openHelper) {
            ECLog.i(TAG, "no user is online");
            return -1;
        }
        final SQLiteDatabase db = openHelper.getWritableDatabase();
        db.beginTransactionWithListener(this);
        try {
            for (int i = 0; i < numValues; i++) {
                insertInTransaction(uri, values[i]);
                // Yielding between rows commits the rows inserted so far, so one call is not
                // atomic as a whole.
                db.yieldIfContendedSafely();
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        onEndTransaction();
        // Returns the input count, not a count from insertInTransaction. Returns -1 when there is
        // no helper.
        return numValues;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
            String[] selectionArgs) {
        SQLiteOpenHelper openHelper = getDatabaseHelper(getContext());
        if (null == openHelper) {
            ECLog.i(TAG, "no user is online");
            return -1;
        }
        int count;
        boolean applyingBatch = applyingBatch();
        if (!applyingBatch) {
            SQLiteDatabase database = openHelper.getWritableDatabase();
            database.beginTransactionWithListener(this);
            try {
                count = updateInTransaction(uri, values, selection,
                        selectionArgs);
                database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }
            onEndTransaction();
        } else {
            count = updateInTransaction(uri, values, selection, selectionArgs);
        }
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteOpenHelper openHelper = getDatabaseHelper(getContext());
        if (null == openHelper) {
            ECLog.i(TAG, "no user is online");
            return -1;
        }
        int count;
        boolean applyingBatch = applyingBatch();
        if (!applyingBatch) {
            SQLiteDatabase database = openHelper.getWritableDatabase();
            database.beginTransactionWithListener(this);
            try {
                count = deleteInTransaction(uri, selection, selectionArgs);
                database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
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
        SQLiteOpenHelper openHelper = getDatabaseHelper(getContext());
        if (null == openHelper) {
            ECLog.i(TAG, "no user is online");
            return null;
        }
        SQLiteDatabase database = openHelper.getWritableDatabase();
        database.beginTransactionWithListener(this);
        try {
            mApplyBatch.set(true);
            final int numOperations = operations.size();
            ECLog.i(TAG, "applyBatch operation size = " + numOperations);
            final ContentProviderResult[] results = new ContentProviderResult[numOperations];
            int numYieldPoints = 0;
            int opsSinceLastYield = 0;
            for (int i = 0; i < numOperations; i++) {
                opsSinceLastYield++;
                // The counter is checked before a yield-allowed operation resets it. So with the
                // default 500, an operation that arrives as the 501st since the last yield point
                // throws, even if it allows yielding.
                if (opsSinceLastYield > getMaxOperationsPerYield()) {
                    throw new OperationApplicationException(
                    "Too many content provider operations between yield points. "
                            + "The maximum number of operations per yield point is "+ MAX_OPERATIONS_NUMBER_PER_YIELD_POINT,
                            numYieldPoints);
                }
                final ContentProviderOperation operationItem = operations
                        .get(i);
                // The first operation never yields, since nothing has been applied yet.
                if (i > 0 && operationItem.isYieldAllowed()) {
                    opsSinceLastYield = 0;
                    // A successful yield commits the operations applied so far and starts a new
                    // transaction. A later failure therefore rolls back only the work done since
                    // the last yield. The thread may sleep up to SLEEP_AFTER_YIELD milliseconds
                    // here.
                    if (database.yieldIfContendedSafely(SLEEP_AFTER_YIELD)) {
                        numYieldPoints++;
                    }
                }
                // Passing results lets an operation resolve back-references to the results of
                // earlier operations in the same batch.
                results[i] = operationItem.apply(this, results, i);
            }
            database.setTransactionSuccessful();
            return results;
        } finally {
            // Runs in finally so the flag is cleared even when an operation throws. Otherwise
            // later calls on this thread would skip their own transactions. Notifications are also
            // sent on failure here.
            mApplyBatch.set(false);
            database.endTransaction();
            onEndTransaction();
        }
    }

    /**
     * Called when a transaction is started on the active database.
     */
    @Override
    public void onBegin() {
        onBeginTransaction();
    }

    /**
     * Called before a transaction is committed.
     */
    @Override
    public void onCommit() {
        beforeTransactionCommit();
    }

    /**
     * Called when a transaction is rolled back.
     */
    @Override
    public void onRollback() {
    }

    /**
     * The derived class can override this to do work when a transaction starts.
     */
    protected void onBeginTransaction() {
    }

    /**
     * The derived class can override this to do work before a transaction is committed.
     */
    protected void beforeTransactionCommit() {
    }

    /**
     * Called at the end of a transaction, regardless of success or failure.
     * Notifies all uris registered through postNotifyUri.
     */
    protected void onEndTransaction() {
        Set<Uri> uriSet;
        synchronized (mChangedUriSet) {
            // Copies and clears under the lock so notifyChange runs without holding it. The set is
            // shared, so uris posted by other threads' transactions are flushed here too.
            uriSet = new HashSet<Uri>(mChangedUriSet);
            mChangedUriSet.clear();
        }
        final ContentResolver resolver = getContext().getContentResolver();
        for (Uri u : uriSet) {
            resolver.notifyChange(u, null);
        }
    }

    /**
     * Executes the insert within a transaction. The subclass
     * should override this instead of insert if it cares about raw performance.
     * Note that postNotifyUri should be called to register changed uris. Those will then be notified in response to
     * the transaction being committed.
     */
    protected abstract Uri insertInTransaction(Uri uri, ContentValues values);

    /**
     * Executes the update within a transaction. The subclass
     * should override this instead of update if it cares about raw performance.
     * Note that postNotifyUri should be called to register changed uris. Those will then be notified in response to
     * the transaction being committed.
     */
    protected abstract int updateInTransaction(
            Uri uri, ContentValues values,
            String selection, String[] selectionArgs);

    /**
     * Executes the delete within a transaction. The subclass
     * should override this instead of delete if it cares about raw performance.
     * Note that postNotifyUri should be called to register changed uris. Those will then be notified in response to
     * the transaction being committed.
     */
    protected abstract int deleteInTransaction(
            Uri uri, String selection, String[] selectionArgs);
}

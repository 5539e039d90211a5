/*
 * When it receives a login intent, copies every row of the system call log into a second content
 * provider once. A cross-process shared-preference flag records completion so that later logins
 * skip the copy. doWakefulWork reads the flag. moveCallLogToAltaNiaDb then calls
 * hasQueryOriginalCallLog, which must run first because it fills the shared mCursor that the copy
 * loop reads. Rows are inserted in batches of at most MAX_OPERATION_TIMES, and the flag is set
 * only when every batch succeeds or when there is nothing to copy. mCursor stays open until
 * onDestroy closes it.
 */
package lte.trunk.terminal.contacts.calllog;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CallLog;

import java.util.ArrayList;

import lte.trunk.terminal.contacts.IntentServiceWithWakeLock;
import lte.trunk.terminal.contacts.netUtils.client.ECLog;
import lte.trunk.terminal.contacts.utils.SharedPreferencesUtil;

public class CallLogLoadService extends IntentServiceWithWakeLock
{
    private static final String TAG = "CallLogLoadService";
    private static final String ACTION_USER_LOGIN = "lte.trunk.action.USER_LOGIN";

    private ContentResolver mContentResolver;
    private Cursor mCursor;
    /**
     * Last value read by getSharedPreference; it equals hasMoved once the copy has finished.
     */
    private int calllogMovedFlag = 0;
    private final int hasMoved = 1;
    private Uri TdTechlUri = null;
    private static final Uri OriginalUri = CallLog.Calls.CONTENT_URI;
    private static final String FLAG_MOVED_DATABASE = "move_original_calllog";
    /**
     * Maximum number of inserts sent in one applyBatch call.
     */
    private static final int MAX_OPERATION_TIMES = 400;

    public CallLogLoadService()
    {
        super("CallLogLoadService");
        // With redelivery, the system restarts the service with the same intent if its process is
        // killed before the work ends, so an interrupted copy is tried again.
        setIntentRedelivery(true);
    }

    @Override
    protected void doWakefulWork(Intent intent)
    {
        mContentResolver = getContentResolver();

        if (intent == null)
        {
            ECLog.e(TAG, "intent is null....");
            return;
        }

        String action = intent.getAction();
        ECLog.i(TAG, "action is " + action);

        if (ACTION_USER_LOGIN.equals(action))
        {
            // Only ACTION_USER_LOGIN does any work, and only while the flag differs from hasMoved;
            // other actions are just logged.
            if (getSharedPreference() != 1)
            {
                moveCallLogToAltaNiaDb(mContentResolver);
            }
        }
    }

    public boolean moveCallLogToAltaNiaDb(ContentResolver resolver)
    {
        ECLog.d(TAG, "CallLogLoadService moveCallLogToAltaNiaDb");

        TdTechlUri = Uri.withAppendedPath(Uri.parse("content://com.altania.ecalls"), "calls");

        // A true result means the query failed or found no rows. The flag is set anyway, so an
        // empty source is never queried again, and the method reports false.
        if(hasQueryOriginalCallLog(resolver)){
            ECLog.d(TAG, "Original CallLog is null ");
            setSharedPreference();
            return false;
        }


        // One ContentValues serves every row. Each row puts the same nine keys, overwriting every
        // key before its operation is built.
        ContentValues values = new ContentValues();
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();

        ECLog.d(TAG, "CallLogLoadService mCursor.getCount() is: " + mCursor.getCount());

        mCursor.moveToFirst();

        do
        {
            // Every column is looked up per row and read as a string, including date, duration and
            // type. A missing column throws out of this method.
            int indexofNumber = mCursor.getColumnIndexOrThrow(CallLog.Calls.NUMBER);
            String PhoneNumber = mCursor.getString(indexofNumber);
            values.put(CallLog.Calls.NUMBER, PhoneNumber);

            int indexofName = mCursor.getColumnIndexOrThrow(CallLog.Calls.CACHED_NAME);
            String PhoneName = mCursor.getString(indexofName);
            values.put(CallLog.Calls.CACHED_NAME, PhoneName);

            int indexofDate = mCursor.getColumnIndexOrThrow(CallLog.Calls.DATE);
            String date = mCursor.getString(indexofDate);
            values.put(CallLog.Calls.DATE, date);

            int indexofDuration = mCursor.getColumnIndexOrThrow(CallLog.Calls.DURATION);
            String duration = mCursor.getString(indexofDuration);
            values.put(CallLog.Calls.DURATION, duration);

            int indexofType = mCursor.getColumnIndexOrThrow(CallLog.Calls.TYPE);
            String type = mCursor.getString(indexofType);
            values.put(CallLog.Calls.TYPE, type);

            int indexofNumberType = mCursor.getColumnIndexOrThrow(CallLog.Calls.CACHED_NUMBER_TYPE);
            String numberType = mCursor.getString(indexofNumberType);
            values.put(CallLog.Calls.CACHED_NUMBER_TYPE, numberType);

            int indexofisRead = mCursor.getColumnIndexOrThrow(CallLog.Calls.IS_READ);
            String isRead = mCursor.getString(indexofisRead);
            values.put(CallLog.Calls.IS_READ, isRead);

            int indexofPhotoId = mCursor.getColumnIndexOrThrow(CallLog.Calls.CACHED_PHOTO_ID);
            String photoId = mCursor.getString(indexofPhotoId);
            values.put(CallLog.Calls.CACHED_PHOTO_ID, photoId);

            int indexofGeocoded = mCursor.getColumnIndexOrThrow(CallLog.Calls.GEOCODED_LOCATION);
            String geocodedLocation = mCursor.getString(indexofGeocoded);
            values.put(CallLog.Calls.GEOCODED_LOCATION, geocodedLocation);

            operations.add(ContentProviderOperation.newInsert(TdTechlUri).withValues(values)
                    .build());

            // Flushes whenever 400 operations are queued. With 1000 rows, batches go out after
            // rows 400 and 800, and the last 200 are sent after the loop.
            if(operations.size() >= MAX_OPERATION_TIMES)
            {
                try
                {
                    ECLog.i(TAG, "moveCallLogToAltaNiaDb operation size is " + operations.size());
                    ContentProviderResult[] results = resolver.applyBatch("com.altania.ecalls", operations);
                    ECLog.i(TAG, "moveCallLogToAltaNiaDb results length is " + results.length);
                    // A result count that differs from the operation count, or any exception,
                    // returns false and leaves the flag unset. The next login intent then runs the
                    // copy again from the first row.
                    if (results.length != operations.size())
                    {
                        ECLog.i(TAG, "results.length is: " + results.length + " operations.size() is: " + operations.size());
                        return false;
                    }
                }
                catch (Exception e)
                {
                    ECLog.e(TAG, "moveCallLogToAltaNiaDb Exception is: " + e.toString());
                    return false;
                }
                finally
                {
                   // The queue is cleared after every flush attempt, whether it succeeded or not.
                   operations.clear();
                }
            }
        }while (mCursor.moveToNext());

        // Sends the remainder. With an exact multiple of 400 rows, such as 800, the list is empty
        // here and the length check expects zero results.
        try
        {
            ECLog.i(TAG, "moveCallLogToAltaNiaDb remain operation size is " + operations.size());
            ContentProviderResult[] results = resolver.applyBatch("com.altania.ecalls", operations);
            ECLog.i(TAG, "moveCallLogToAltaNiaDb results length is " + results.length);
            if (results.length != operations.size())
            {
                ECLog.i(TAG, "results.length is: " + results.length + " operations.size() is: " + operations.size());
                return false;
            }
        }
        catch (Exception e)
        {
            ECLog.e(TAG, "moveCallLogToAltaNiaDb Exception is: " + e.toString());
            return false;
        }

        // The flag is written only after the final batch passes.
        setSharedPreference();

        return true;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        if (mCursor != null)
        {
            mCursor.close();
        }
    }

    public int getSharedPreference()
    {
        ECLog.d(TAG, "getSharedPreference");

        // Reads key FLAG_MOVED_DATABASE from the store with the same name, defaulting to 0, so an
        // unset flag always triggers the copy.
        calllogMovedFlag = SharedPreferencesUtil.getSharedPreferenceValueSupportCrossProcess(
                "move_original_calllog",
                FLAG_MOVED_DATABASE, Integer.class, 0).intValue();

        ECLog.d(TAG, "CallLogLoadService movedFlag is: " + calllogMovedFlag);

        return calllogMovedFlag;
    }

    /**
     * Returns true when there is nothing to copy: the query threw, returned null, or returned zero
     * rows. It returns false only when mCursor holds at least one row. A thrown query is logged
     * and leaves mCursor at its previous value.
     */
    public boolean hasQueryOriginalCallLog(ContentResolver resolver)
    {
        ECLog.d(TAG, "CallLogLoadService startQueryOriginalCallLog");

        try {
            mCursor = resolver.query(OriginalUri, null, null,
                    null, null);
        } catch (Exception e) {
            ECLog.d(TAG, "hasQueryOriginalCallLog Exception is: " + e.toString());
        }

        if ((null == mCursor) || (mCursor.getCount() == 0))
        {
            ECLog.d(TAG, "CallLogLoadService cursor is: " + mCursor);
            return true;
        }
        else
        {
            return false;
        }
    }

    public void setSharedPreference()
    {
        ECLog.d(TAG, "setSharedPreference");

        // Writes hasMoved, which is 1, under the same store and key that getSharedPreference
        // reads.
        SharedPreferencesUtil.setSharedPreferenceValueSupportCrossProcess(
                "move_original_calllog",
                FLAG_MOVED_DATABASE, hasMoved);
    }

}

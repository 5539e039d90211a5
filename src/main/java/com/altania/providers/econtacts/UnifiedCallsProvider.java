/*
 * Serves call-log queries and updates over a native call log, an enterprise call log, or both,
 * under the com.altania.unicalls authority. Each incoming URI is first mapped to a target (native,
 * enterprise or both) and, for single-entry and filter URIs, to a rewritten selection. The chosen
 * source cursors are then combined through unifiedMerge into one cursor that carries an extra
 * column from UNIFY_ADDITIONAL_COLUMN. For the both case, native rows are copied into a
 * MatrixCursor widened with the cloud columns, so the two sources share one projection. A separate
 * frequent-number path reads the enterprise database directly, counts calls per number and type
 * bucket, and fills each count with details from that number's latest enterprise call.
 */
package com.altania.providers.econtacts;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.CallLog;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class UnifiedCallsProvider extends UnifiedProvider {
    
    @Override
    public boolean onCreate() {
        return super.onCreate();
    }
    
    private final static String TAG = "UnifiedCallsProvider";
    /*
     * Extra call log columns that the native cursor may lack
     */
    private final static String CLOUD_NAME = "cloud_name";
    private final static String CLOUD_NUNBER_TYPE = "cloud_number_type";
    private final static String IS_EMERGENT = "is_emergent";
    
    private static final UriMatcher mUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    /**
     * Codes for the two paths registered below; they sit apart from the 1400 to 1404 codes that
     * queryUnified and updateUnified also switch on.
     */
    private static final int UCALLS_FILTER = 1410;
    private static final int UCALLS_FREQUENT_NUMBER = 1411;
    private static final Object initflagLock = new Object();
    /**
     * Static, so one flag and one lock object are shared by every instance of this provider in the
     * process; they are exposed through getSyncLock, getInitFlag and setInitFlag.
     */
    private static boolean initflag = true;
    
    static {
        mUriMatcher.addURI("com.altania.unicalls", "unicalls/filter/*", UCALLS_FILTER);
        mUriMatcher.addURI("com.altania.unicalls", "unicalls/frequentnumber", UCALLS_FREQUENT_NUMBER);
    }
    
    private static String CONTACT_TIMES = "contact_times";
    private static String AGGREGATE_TYPE = "aggregate_type";
    /**
     * The only columns a frequent-number query may request, in any subset; the last two are
     * produced by the grouped SQL in getFreqentNumberList, and the rest are copied from an
     * enterprise call row.
     */
    private static final String[] FREQUENT_NUMBER_PROJECTION = new String[] {
        CallLog.Calls._ID, 
        CallLog.Calls.NUMBER,
        CallLog.Calls.DATE,
        CallLog.Calls.TYPE,
        CallLog.Calls.CACHED_NAME,
        CallLog.Calls.CACHED_NUMBER_TYPE,
        CallLog.Calls.CACHED_PHOTO_ID,
        AGGREGATE_TYPE,
        CONTACT_TIMES,
    };

    @Override
    protected UriMatcher getUriMatcher() {
        return mUriMatcher;
    }

    /**
     * Maps the URI to a target and selection, queries one or both sources, and merges them; it
     * returns null if any step throws, and the frequent-number path returns early with its own
     * cursor.
     */
    @Override
    public Cursor queryUnified(Uri uriUnify, String[] projection,
            String selection, String[] selectionArgs, String sortOrder) {
        final int NATIVE = 0;
        final int ENTERPRISE = 1;
        final int BOTH = 2;
        int match = getUriMatcher().match(uriUnify);
        Cursor c = null;
        Cursor cNative = null;
        MatrixCursor newNativeCursor = null;
        switch(match) {
        
        // native uri
        case 1401:
            match = NATIVE;
            break;

        // enterprise uri
        case 1402:
            match = ENTERPRISE;
            break;

        // single enterprise entry
        case 1404:
            match = ENTERPRISE;
            // Single-entry URIs end in a row id, so the caller's selection is discarded; a path
            // ending in 5 becomes _id=? with argument "5".
            selection = CallLog.Calls._ID + "=?";
            selectionArgs = new String[] { String.valueOf(ContentUris
                    .parseId(uriUnify)) };
            break;

        // single native entry
        case 1403:
            match = NATIVE;
            selection = CallLog.Calls._ID + "=?";
            selectionArgs = new String[] { String.valueOf(ContentUris
                    .parseId(uriUnify)) };
            break;

        // unified uri
        case 1400:
            // With no projection, only the columns common to both sources are requested, so both
            // queries accept the same list.
            if (projection == null) {
                projection = Utils.getCommonColumns(NATIVE_COLUMN,
                        ENTERPRISE_COLUMN);
            }
            match = BOTH;
            break;

        case UCALLS_FILTER: {
            String filterPath = null;
            List<String> segs = uriUnify.getPathSegments();
            if (segs.size() >= 2) {
                // The path unicalls/filter/<value> has three segments, which puts the value at
                // index 2.
                filterPath = segs.get(2);
            }
            if (!TextUtils.isEmpty(filterPath)) {
                selection = CallLog.Calls.NUMBER + "=?";
                // parseId reads the last segment as a long, so a value of "0123" becomes the
                // argument "123"; the caller's selection is replaced.
                selectionArgs = new String[] { String.valueOf(ContentUris
                        .parseId(uriUnify)) };
            }
            // For filter URIs, the target comes from the projection, not from the URI.
            match = getMergeModeFromProjection(projection);
        }
            break;

        case UCALLS_FREQUENT_NUMBER:
            ECLog.i(TAG, "co-debug uri = " + Utils.getConfusedText(uriUnify.toString()));
            ECLog.i(TAG, "co-debug selection = " + Utils.getConfusedText(selection));
            ECLog.i(TAG, "co-debug sortOrder = " + sortOrder);
            
            // A null projection or any column outside FREQUENT_NUMBER_PROJECTION is rejected here,
            // before the database is touched.
            if (!checkPorjectionForFrequentNumber(projection)) {
                throw new UnsupportedOperationException(exceptionMessage(
                        "Invalid projection for frequent number lookup!", uriUnify));
            }
            
            List<FrequentNumberData> freqList = getFreqentNumberList(selection, selectionArgs, sortOrder);
            Cursor resultCursor = queryFrequentNumbers(freqList, projection);
            if (null != resultCursor) {
                ECLog.i(TAG, "co-debug resultCursor = " + resultCursor.getCount());
                int idbgcnt = 0;
                String space = "               ";
                while (resultCursor.moveToNext()) {
                    ECLog.i(TAG, "co-debug --- record " + (idbgcnt++) + " ---");
                    int i = 0;
                    String[] columnName = resultCursor.getColumnNames();
                    for (String cc : columnName) {
                        // Pads each column name to 15 characters so the logged values line up.
                        String spacePadding = space.substring(cc.length(), space.length());                            
                        ECLog.i(TAG, "co-debug  [" + cc + "]" + spacePadding  + "= " + Utils.getConfusedText(resultCursor.getString(i++)));
                    }
                }                
                // The logging loop left the cursor after its last row; rewinding to -1 lets the
                // caller's first moveToNext land on row 0.
                resultCursor.moveToPosition(-1);
            }
            
            // Returns before the try block, so this cursor skips the merge, the notification URI
            // and the closing in finally.
            return resultCursor;
        default:
            throw new UnsupportedOperationException(exceptionMessage(null, uriUnify));
        }
        Cursor cMergCursor = null;
        try {
            switch (match) {     
            case ENTERPRISE:           
                c = getContext().getContentResolver().query(URI_ENTERPRISE,
                        projection, selection, selectionArgs, sortOrder, null);
                break;
            case NATIVE:
                cNative = getContext().getContentResolver().query(URI_ANDROID_NATIVE, projection,
                        selection, selectionArgs, sortOrder);
                break;
            case BOTH:
                // The sort order is added to the projection so both cursors carry the sort key
                // that the merge compares.
                projection = Utils.appendColumn(projection, sortOrder);
                ECLog.i(TAG, "projection = " + Arrays.toString(projection) + ", selection = "
                        + Utils.getConfusedText(selection) + ", selectionArgs = "
                        + Utils.getConfusedText(Arrays.toString(selectionArgs)) + ", sortOrder = "
                        + sortOrder);
                cNative = queryIgnoreException(URI_ANDROID_NATIVE, projection, selection,
                        selectionArgs, sortOrder);
                if (cNative != null) {
                    // Add the extra columns that the native cursor lacks
                    if (cNative.getColumnIndex(CLOUD_NAME) == -1) {
                        projection = Utils.appendColumn(projection, CLOUD_NAME);
                        ECLog.i(TAG, "CLOUD_NAME not exsit");
                    } 
                    if (cNative.getColumnIndex(CLOUD_NUNBER_TYPE) == -1) {
                        projection = Utils.appendColumn(projection, CLOUD_NUNBER_TYPE);
                        ECLog.i(TAG, "CLOUD_NUNBER_TYPE not exsit");
                    } 
                    if (cNative.getColumnIndex(IS_EMERGENT) == -1) {
                        projection = Utils.appendColumn(projection, IS_EMERGENT);
                        ECLog.i(TAG, "IS_EMERGENT not exsit");
                    } 
                    
                    // Native rows are copied into a MatrixCursor built on the widened projection,
                    // so columns the native log lacks still have a slot in every row.
                    newNativeCursor = new MatrixCursor(projection);
                    
                    // Together, these two moves leave the cursor before its first row, so the
                    // while loop visits every row, including the first.
                    cNative.moveToFirst();
                    cNative.moveToPrevious();
                    
                    while (cNative.moveToNext()) {
                        newNativeCursor.addRow(getAllCursorObjects(projection, cNative));
                    }                    
                }
                ECLog.i(TAG, "projection :" + Arrays.toString(projection));
                // The enterprise query runs after the native step because it uses the projection
                // widened there, so both cursors end up with the same columns.
                c = queryIgnoreException(URI_ENTERPRISE, projection, selection,
                        selectionArgs, sortOrder);
                ECLog.i(TAG, "URI_ANDROID_NATIVE = " + URI_ANDROID_NATIVE);     
                if (cNative != null) {
                    ECLog.i(TAG, "cNative.count = " + cNative.getCount());
                }
                if (c != null) {
                    ECLog.i(TAG, "c.count = " + c.getCount());
                }
                if (newNativeCursor != null) {
                    ECLog.i(TAG, "newNativeCursor.count = " + newNativeCursor.getCount());
                }
                break;
            default:
                break;
            }

            // The result has one more column than the sources; unifiedMerge fills it for each row.
            String[] projectionWithUniType = Utils.appendColumn(projection,
                    UNIFY_ADDITIONAL_COLUMN[0]);
            // A sorted merge needs both sources and a sort order; in every other case the merge
            // runs in mode BOTH with whichever cursors are non-null.
            if (newNativeCursor != null && c != null && sortOrder != null) {
                cMergCursor = unifiedMerge(projectionWithUniType, c, newNativeCursor, sortOrder);
            } else {
                cMergCursor = unifiedMerge(projectionWithUniType, c, newNativeCursor, BOTH);
            }

            ECLog.i(TAG, "projectionLength = " + projectionWithUniType.length + ", projectionWithUniType = "
                    + Arrays.toString(projectionWithUniType));
            if (cMergCursor != null) {
                // Observers registered on the unified root URI are notified for this cursor.
                cMergCursor.setNotificationUri(getContext().getContentResolver(), Uri.withAppendedPath(Uri.parse("content://com.altania.unicalls"),"unicalls"));
                ECLog.i(TAG, "MergeCursor.count = " + cMergCursor.getCount());
            }
        } catch (Exception e) {
            // The exception is logged and dropped; the method returns whatever cMergCursor held,
            // which is null if the merge was not reached.
            ECLog.e(TAG, "exception caught in queryUnified, exception = " + e.toString());
        } finally {
            // All source cursors are closed even on success, so the returned merged cursor must
            // not read from them after this method returns.
            if (c != null) {
                c.close();
            }
            if (cNative != null ) {
                cNative.close();
            }
            if (newNativeCursor != null) {
                newNativeCursor.close();
            }
        }
        return cMergCursor;
    }

    /*
     * Call types up to 4 belong to the native call log, the rest to the enterprise one
     */
    @Override
    protected int getMergeTypeFromContentValues(ContentValues contentValues) {
        // TYPE must be stored as a String, because it is cast before parsing; "3" gives 0 (native)
        // and "101" gives 1 (enterprise).
        if (Integer.parseInt((String) contentValues.get(CallLog.Calls.TYPE)) <= 4) {
            return 0;
        } else {
            return 1;
        }
    }

    @Override
    protected Uri initNativeUri() {
       return CallLog.Calls.CONTENT_URI;
    }

    @Override
    protected Uri initEnterpriseUri() {
        return Uri.withAppendedPath(EContactsContract.CALLS_AUTHORITY_URI,
                "calls");
    }

    @Override
    protected String[] initNativeReplacedColumns() {
        //we don't need any substitution here
        return null; 
    }

    @Override
    protected String[] initEnterpriseReplacedColumns() {
        //we don't need any substitution here
        return null;
    }

    @Override
    protected Object getSyncLock() {
        return initflagLock;
    }

    @Override
    protected boolean getInitFlag() {
        return initflag;
    }

    @Override
    protected void setInitFlag(boolean bflag) {
        initflag = bflag;
        
    }

    @Override
    protected String initUriAuthority() {
        return "com.altania.unicalls";
    }

    @Override
    protected String initUriRootPath() {
        return "unicalls";
    }    
    
    /**
     * Uses the same URI mapping as queryUnified and returns the number of rows changed.
     */
    @Override
    public int updateUnified(Uri uriUnify, ContentValues values,
            String selection, String[] selectionArgs) {
        final int NATIVE = 0;
        final int ENTERPRISE = 1;
        final int BOTH = 2;
        int match = -1;
        int returnValue = 0;
        ECLog.i(TAG, "updateUnified calllog, uriUnify = " + Utils.getConfusedText(uriUnify.toString()) + ", selection "
                + Utils.getConfusedText(selection));
        switch(getUriMatcher().match(uriUnify)) {
        
        // unified uri
        case 1400:
            match = BOTH;
            break;

        // native uri
        case 1401:
            match = NATIVE;
            break;

        // enterprise uri
        case 1402:
            match = ENTERPRISE;
            break;

        // single enterprise entry
        case 1404:
            match = ENTERPRISE;
            selection = CallLog.Calls._ID + "=?";
            selectionArgs = new String[] { String.valueOf(ContentUris
                    .parseId(uriUnify)) };
            break;

        // single native entry
        case 1403:
            match = NATIVE;
            selection = CallLog.Calls._ID + "=?";
            selectionArgs = new String[] { String.valueOf(ContentUris
                    .parseId(uriUnify)) };
            break;

        // Unlike the query path, this does not check the path segments; the last segment is parsed
        // as a long, and both logs are updated.
        case UCALLS_FILTER: {
            selection = CallLog.Calls.NUMBER + "=?";
            selectionArgs = new String[] { String.valueOf(ContentUris
                    .parseId(uriUnify)) };
            match = BOTH;
        }
            break;
        default:
            throw new UnsupportedOperationException(exceptionMessage(null, uriUnify));
        }
        switch (match) {
        case NATIVE:
            // Exceptions from a single-target update reach the caller; only the BOTH case uses the
            // exception-ignoring variants.
            returnValue =  getContext().getContentResolver().update(URI_ANDROID_NATIVE, values ,selection, selectionArgs);
            break;

        case ENTERPRISE:
            returnValue =  getContext().getContentResolver().update(URI_ENTERPRISE, values, selection, selectionArgs);
            break;
        case BOTH:           
            returnValue =  updateIgnoreException(URI_ANDROID_NATIVE, values, selection, selectionArgs);
            // Counts from the two logs are added together, so 2 native rows and 1 enterprise row
            // return 3.
            returnValue += updateIgnoreException(URI_ENTERPRISE, values, selection, selectionArgs);
            break;
        default:
            break;
        }
        return returnValue;
    }


    /**
     * Every requested column, trimmed, must appear in FREQUENT_NUMBER_PROJECTION: {"number", "
     * contact_times "} passes, while {"duration"} fails. A null projection fails, but an empty
     * array passes.
     */
    private boolean checkPorjectionForFrequentNumber(String[] projection) {

        ArrayList<String> list = new ArrayList<String>();
        for (String prj : FREQUENT_NUMBER_PROJECTION) {
            list.add(prj);
        }
        if (projection != null) {
            for (String prj : projection) {
                if (!list.contains(prj.trim())) {
                    ECLog.w(TAG, "checkPorjectionForFrequentNumber failed, [" + prj + "] in projection is INVALID!");
                    return false;
                }
            }
            return true;
        } else {
            ECLog.i(TAG, "projection is null");
        }
        return false;
    }

    /**
     * Counts enterprise calls per number and type bucket. It returns null when no database helper
     * is available; otherwise it returns a list, which is empty if no rows match.
     */
    private List<FrequentNumberData> getFreqentNumberList(String selection, String[] selectionArgs, String sortOrder) {

        SQLiteOpenHelper OpenHelper = EContactsDatabaseHelper
                .getDatabaseHelper(getContext());
        if (OpenHelper != null) {
            SQLiteDatabase db = OpenHelper.getReadableDatabase();
            SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
            List<FrequentNumberData> list = new ArrayList<FrequentNumberData>();
            String[] projection = new String[] {
                    CallLog.Calls.NUMBER,
                    AGGREGATE_TYPE,
                    "COUNT(*) AS " + CONTACT_TIMES
            };

            ProjectionMap projectionMap = ProjectionMap.builder()
                    .add(CallLog.Calls.NUMBER)
                    .add(AGGREGATE_TYPE)
                    .add("COUNT(*) AS " + CONTACT_TIMES)
                    .build();
            // Only types above 100 are kept, and integer arithmetic folds them into buckets of
            // three: 101, 102 and 103 each give (type+1)/3 = 34, and 34*3-1 = 101; 104 gives
            // 35*3-1 = 104.
            qb.setTables("(SELECT " + CallLog.Calls.NUMBER + ", " + "((" + CallLog.Calls.TYPE + "+1)/3)*3-1 AS " + AGGREGATE_TYPE + " FROM ecalls WHERE " + CallLog.Calls.TYPE + " > 100) a ");
            qb.setProjectionMap(projectionMap);
            // Strict mode makes the builder reject projection columns missing from the projection
            // map.
            qb.setStrict(true);
            // The caller's selection and sortOrder apply to the outer query over the derived table
            // a, whose only columns are number and aggregate_type, plus the contact_times count.
            String groupByClause = CallLog.Calls.NUMBER + ", a." + AGGREGATE_TYPE;
            Cursor cursor = qb.query(db, projection, selection, selectionArgs, groupByClause, null, sortOrder, null, null);
            
            try {
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        // Column order follows the projection above: number read as a long, then
                        // bucket, then count.
                        FrequentNumberData data = new FrequentNumberData(cursor.getLong(0),cursor.getInt(1),cursor.getInt(2));
                        list.add(data);
                    }
                }
            } catch (Exception e) {
                // Rows read before the failure stay in the returned list.
                ECLog.e(TAG, "getFreqentNumberList caught exception, is " + e.toString());
            }  finally {
                if(cursor != null) {
                    cursor.close();
                }
            }
            return list;
            
        } else {
            ECLog.i(TAG, "no user is online");
        }
        return null;
    }

    /**
     * Builds one result row per frequent-number entry, taking the count and bucket from the entry
     * and every other column from that number's most recent enterprise call.
     */
    private Cursor queryFrequentNumbers(List<FrequentNumberData> freqList, String[] projection) {

        String lSortOrder = CallLog.Calls.DEFAULT_SORT_ORDER;
        MatrixCursor resultCursor = null;
        // All enterprise columns are fetched in the default call-log order, newest date first.
        Cursor cursor = queryIgnoreException(super.getEnterpriseUri(),null,null,null,lSortOrder);
        try {
            HashMap<Long, Integer> lCallLogPosMap = new HashMap<Long,Integer>();
            int lPosition;
            if (cursor != null && !cursor.isClosed()) {                
                cursor.moveToPosition(-1);                
                while (cursor.moveToNext()) {                    
                        // Only the first position seen per number is stored, which, under
                        // newest-first order, is that number's most recent call.
                        if (!lCallLogPosMap.containsKey(cursor.getLong(cursor.getColumnIndex(CallLog.Calls.NUMBER)))) {
                        lCallLogPosMap.put(cursor.getLong(cursor.getColumnIndex(CallLog.Calls.NUMBER)), cursor.getPosition());                        
                    } 
                }                
            } 
            String[] strippedProjection = Utils.removeColumn(projection, AGGREGATE_TYPE);
            strippedProjection = Utils.removeColumn(strippedProjection, CONTACT_TIMES);
            // The result keeps the caller's projection, including aggregate_type and
            // contact_times.
            resultCursor = new MatrixCursor(projection);
            
            // The result stays empty when the list is null (no database helper) or the enterprise
            // log returned no rows.
            if (freqList != null && lCallLogPosMap.size() > 0) {
                
                for (FrequentNumberData data : freqList) {
                    
                    lPosition = lCallLogPosMap.get(data.number);
                    Object[] obj = new Object[projection.length];
                    
                    for (int i = 0; i < projection.length; i++) {
                        if (AGGREGATE_TYPE.equals(projection[i])) {
                            obj[i] = data.aggregate_type;
                        } else if (CONTACT_TIMES.equals(projection[i])) {
                            obj[i] = data.contact_times;
                        } else {
                            // Any column other than the two counted ones is read as a string from
                            // the stored row of that number.
                            cursor.moveToPosition(lPosition);
                            obj[i] = cursor.getString(cursor.getColumnIndex(projection[i]));
                        }   
                    }
                    
                    resultCursor.addRow(obj);
                }
            } 
        } catch (Exception e) {
            // On failure, the rows already added are kept, and resultCursor is returned as it
            // stands.
            ECLog.e(TAG, "queryFrequentNumbers caught exception, is " + e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return resultCursor;
    }

    /**
     * Holds one grouped row from getFreqentNumberList: the number as a long, its type bucket and
     * how many calls fell into that bucket.
     */
    private class FrequentNumberData {
        public long number;
        public int aggregate_type;
        public int contact_times;
        
        public FrequentNumberData(long number_value, int aggregate_type_value, int contact_times_value) {
            number = number_value;
            aggregate_type = aggregate_type_value;
            contact_times = contact_times_value;
        }
    }
}

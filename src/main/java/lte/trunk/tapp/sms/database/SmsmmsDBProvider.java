/*
 * Serves the SMS/MMS SQLite database as a content provider. A shared UriMatcher turns each URI
 * path into an integer code, and query, insert, update and delete each switch on that code to
 * choose a table, or, for queries, a threads-interest join or the unread view. Queries go through
 * SQLiteQueryBuilder with a per-table projection map, and the returned cursor is registered for
 * change notifications on the request URI, which every successful write then notifies. The
 * database helper sits in a static field set by onCreate or setDBHelper, so whichever runs last
 * decides the helper all instances use.
 */
package lte.trunk.tapp.sms.database;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import java.util.HashMap;

import lte.trunk.tapp.sdk.log.MyLog;

public class SmsmmsDBProvider extends SQLiteContentProvider
{
    private static String TAG = "SmsmmsDBProvider";

    /**
     * Static, so shared by every provider instance and by setDBHelper; null until onCreate or
     * setDBHelper runs, and query, insert, update and delete all dereference it.
     */
    private static SmsmmsDBHelper mOpenHelper;
    
    /**
     * Captured in onCreate and used only to reach the ContentResolver for notifications, so
     * onCreate must run before any query or write.
     */
    private Context mContext;

    /**
     * Installs the shared helper from any context, even before the provider is created; a later
     * onCreate replaces it with the helper for the provider's own context.
     */
    public static void setDBHelper(Context context)
    {
        mOpenHelper = SmsmmsDBHelper.getDBHelper(context);
    }
    
    //普通表达查询uri
    public static final int SMSMMS_COLLECTION_URI_IND = 1;
    
    //单个查询uri
    public static final int SMSMMS_SINGLE_URI_IND     = 2;
    
    //所有会话uri
    public static final int THREAD_URI_IND            = 3;

    //更新或插入会话方式1uri
    public static final int INSERT_UPDATE_THREAD_URI_IND    = 4;

    //更新或插入会话方式2uri
    public static final int INSERT_UPDATE_THREAD_SINGLE_URI_IND    = 5;
    
    /**
     * Codes 6 and 7 are registered for the "treads" paths, but query, insert, update and delete
     * have no case for them, so those URIs reach the IllegalArgumentException branches.
     */
    public static final int DOWN_THREADS                  = 6;
    public static final int DOWN_THREADS_ID               = 7;
    public static final int DOWNLOG_URI_ID                = 8;
    public static final int SUBSMSMMS_URI_IND             = 9;
    public static final int INTEREST_URI_IND              = 10;
    public static final int NONDISTURBUNREAD_URI_IND      = 11;
    public static final int RECIPIET_URI_IND              = 12;
    public static final int THREAD_URI_ALL_IND            = 13;

    
    //外部通过此属性获取uri
    public static final UriMatcher sUriMatcher;
    static
    {
        // NO_MATCH is the result for any URI that fits no pattern below, which sends it to the
        // default or else branch of each method.
        sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        // Every pattern uses the same authority string, so a URI with any other authority never
        // matches.
        sUriMatcher.addURI("lte.trunk.tapp.sms.database.SmsmmsDBProvider", "smsmms", SMSMMS_COLLECTION_URI_IND);
        // "#" accepts only a numeric segment: smsmms/7 gives code 2, while smsmms/abc gives
        // NO_MATCH.
        sUriMatcher.addURI("lte.trunk.tapp.sms.database.SmsmmsDBProvider", "smsmms/#", SMSMMS_SINGLE_URI_IND);
        sUriMatcher.addURI("lte.trunk.tapp.sms.database.SmsmmsDBProvider", "threads", THREAD_URI_IND);
        // A separate two-segment pattern: threads/disturb gives code 13 and the join query, while
        // plain threads gives code 3.
        sUriMatcher.addURI("lte.trunk.tapp.sms.database.SmsmmsDBProvider", "threads/disturb", THREAD_URI_ALL_IND);
        
        // The IThreads paths read and write the same threads table as the threads path.
        sUriMatcher.addURI("lte.trunk.tapp.sms.database.SmsmmsDBProvider", "IThreads", INSERT_UPDATE_THREAD_URI_IND);
        sUriMatcher.addURI("lte.trunk.tapp.sms.database.SmsmmsDBProvider", "IThreads/#", INSERT_UPDATE_THREAD_SINGLE_URI_IND);
        
        sUriMatcher.addURI("lte.trunk.tapp.sms.database.SmsmmsDBProvider", "treads", DOWN_THREADS);
        sUriMatcher.addURI("lte.trunk.tapp.sms.database.SmsmmsDBProvider", "treads/#", DOWN_THREADS_ID);

        sUriMatcher.addURI("lte.trunk.tapp.sms.database.SmsmmsDBProvider", "downlog", DOWNLOG_URI_ID);

        sUriMatcher.addURI("lte.trunk.tapp.sms.database.SmsmmsDBProvider", "subsmsmms", SUBSMSMMS_URI_IND);
        sUriMatcher.addURI("lte.trunk.tapp.sms.database.SmsmmsDBProvider", "receipt", RECIPIET_URI_IND);
        sUriMatcher.addURI("lte.trunk.tapp.sms.database.SmsmmsDBProvider", "interest", INTEREST_URI_IND);
        sUriMatcher.addURI("lte.trunk.tapp.sms.database.SmsmmsDBProvider", "nondisturbunread", NONDISTURBUNREAD_URI_IND);
    }

    /**
     * Identity maps from requested column to table column; SQLiteQueryBuilder resolves the
     * caller's projection through the map set for the table, so a column missing from it is
     * rejected and a null projection selects every mapped column.
     */
    private static HashMap<String, String> sSmsmmsProjectionMap;
    
    private static HashMap<String, String> sSmsThreadProjectionMap;
    
    private static HashMap<String, String> sSmsDownlogProjectionMap;
    
    private static HashMap<String, String> sSubsmsmmsProjectionMap;

    private static HashMap<String, String> sReceiptProjectionMap;

    private static HashMap<String, String> sSmsInterestProjectionMap;

    private static HashMap<String, String> sSmsNondisturbUnreadProjectionMap;
    /**
     * Built once when the class loads, before any provider method can run.
     */
    static
    {
        sSmsmmsProjectionMap = new HashMap<String, String>();
        sSmsmmsProjectionMap.put("_id", "_id");
        sSmsmmsProjectionMap.put("thread_id", "thread_id");
        sSmsmmsProjectionMap.put("address", "address");
        sSmsmmsProjectionMap.put("direction", "direction");
        sSmsmmsProjectionMap.put("time", "time");
        sSmsmmsProjectionMap.put("read", "read");
        sSmsmmsProjectionMap.put("status", "status");
        sSmsmmsProjectionMap.put("type", "type");
        sSmsmmsProjectionMap.put("subject", "subject");
        sSmsmmsProjectionMap.put("body", "body");
        sSmsmmsProjectionMap.put("groupid", "groupid");
        sSmsmmsProjectionMap.put("attach", "attach");
        sSmsmmsProjectionMap.put("attachthumb", "attachthumb");
        sSmsmmsProjectionMap.put("attachenc", "attachenc");
        sSmsmmsProjectionMap.put("msgkey", "msgkey");
        sSmsmmsProjectionMap.put("attach_time", "attach_time");
        sSmsmmsProjectionMap.put("msgsize", "msgsize");
        sSmsmmsProjectionMap.put("onlythumb", "onlythumb");
        sSmsmmsProjectionMap.put("encryptstatus", "encryptstatus");
        sSmsmmsProjectionMap.put("sdsip", "sdsip");
        sSmsmmsProjectionMap.put("audioinfo", "audioinfo");
        sSmsmmsProjectionMap.put("seen", "seen");
        sSmsmmsProjectionMap.put("nas_tid", "nas_tid");
        sSmsmmsProjectionMap.put("cc_code", "cc_code");
        sSmsmmsProjectionMap.put("longitude", "longitude");
        sSmsmmsProjectionMap.put("latitude", "latitude");
        sSmsmmsProjectionMap.put("altitude", "altitude");
        sSmsmmsProjectionMap.put("addr_note", "addr_note");
        // Make a HashMap of SmsmmsThreadProjectionMap
        sSmsThreadProjectionMap = new HashMap<String, String>();
        sSmsThreadProjectionMap.put("_id", "_id");
        sSmsThreadProjectionMap.put("extern_thread_id", "extern_thread_id");
        sSmsThreadProjectionMap.put("date", "date");
        sSmsThreadProjectionMap.put("message_count", "message_count");
        sSmsThreadProjectionMap.put("recipient", "recipient");
        sSmsThreadProjectionMap.put("recipient_type", "recipient_type");
        sSmsThreadProjectionMap.put("snippet", "snippet");
        sSmsThreadProjectionMap.put("read", "read");
        sSmsThreadProjectionMap.put("snippet_cs", "snippet_cs");
        sSmsThreadProjectionMap.put("type", "type");
        sSmsThreadProjectionMap.put("error", "error");
        sSmsThreadProjectionMap.put("has_attachment", "has_attachment");
        sSmsThreadProjectionMap.put("status", "status");
        sSmsThreadProjectionMap.put("thread_type", "thread_type");
        sSmsThreadProjectionMap.put("cc_code", "cc_code");
        //downlog table
        sSmsDownlogProjectionMap = new HashMap<String, String>();
        sSmsDownlogProjectionMap.put("_id", "_id");
        sSmsDownlogProjectionMap.put("downpath", "downpath");
        sSmsDownlogProjectionMap.put("filename", "filename");
        sSmsDownlogProjectionMap.put("threadid", "threadid");
        sSmsDownlogProjectionMap.put("smsmmsid", "smsmmsid");
        sSmsDownlogProjectionMap.put("progress", "progress");
        sSmsDownlogProjectionMap.put("downstatus", "downstatus");
        sSmsDownlogProjectionMap.put("encryptstatus", "encryptstatus");
        sSmsDownlogProjectionMap.put("taskid", "taskid");
        sSmsDownlogProjectionMap.put("upstatus", "upstatus");
        //绑定SubsmsmmsTable table字段
        sSubsmsmmsProjectionMap = new HashMap<String, String>();
        sSubsmsmmsProjectionMap.put("_id", "_id");
        sSubsmsmmsProjectionMap.put("time", "time");
        sSubsmsmmsProjectionMap.put("attach_time", "attach_time");
        sSubsmsmmsProjectionMap.put("address", "address");
        sSubsmsmmsProjectionMap.put("status", "status");
        
        //绑定ReceiptTable table字段
        sReceiptProjectionMap = new HashMap<String, String>();
        sReceiptProjectionMap.put("_id", "_id");
        sReceiptProjectionMap.put("packetid", "packetid");
        sReceiptProjectionMap.put("address", "address");
        sReceiptProjectionMap.put("groupid", "groupid");
        sReceiptProjectionMap.put("status", "status");

        sSmsInterestProjectionMap = new HashMap<String, String>();
        sSmsInterestProjectionMap.put("_id", "_id");
        sSmsInterestProjectionMap.put("address", "address");
        sSmsInterestProjectionMap.put("thread_type", "thread_type");
        sSmsInterestProjectionMap.put("disturb", "disturb");
        sSmsInterestProjectionMap.put("cc_code", "cc_code");
        
        // Columns of the view_unread_disturb view, which joins message fields with the thread's
        // recipient, thread_type and disturb flag.
        sSmsNondisturbUnreadProjectionMap = new HashMap<String, String>();
        sSmsNondisturbUnreadProjectionMap.put("_id", "_id");
        sSmsNondisturbUnreadProjectionMap.put("thread_id", "thread_id");
        sSmsNondisturbUnreadProjectionMap.put("recipient", "recipient");
        sSmsNondisturbUnreadProjectionMap.put("direction", "direction");
        sSmsNondisturbUnreadProjectionMap.put("time", "time");
        sSmsNondisturbUnreadProjectionMap.put("read", "read");
        sSmsNondisturbUnreadProjectionMap.put("type", "type");
        sSmsNondisturbUnreadProjectionMap.put("thread_type", "thread_type");
        sSmsNondisturbUnreadProjectionMap.put("disturb", "disturb");
    }
    
    /**
     * Replaces any helper set earlier by setDBHelper with one built from this provider's context,
     * and stores that context for later notifications.
     */
    @Override
    public boolean onCreate()
    {
        super.onCreate();
        mOpenHelper = SmsmmsDBHelper.getDBHelper(this.getContext());
        mContext = this.getContext();
        return false;
    }
    
    /**
     * Ignores the passed context and hands the base class the shared static helper.
     */
    @Override
    protected SQLiteOpenHelper getDatabaseHelper(Context c)
    {
        return mOpenHelper;
    }
    
    /**
     * Does no work; inserts are handled by the overridden insert below.
     */
    @Override
    protected Uri insertInTransaction(Uri uri, ContentValues values)
    {
        return null;
    }
    
    @Override
    protected int updateInTransaction(Uri uri, ContentValues values, String where, String[] whereArgs)
    {
        return 0;
    }
    
    @Override
    protected int deleteInTransaction(Uri uri, String where, String[] whereArgs)
    {
        return 0;
    }
    /**
     * Picks the table and projection map from the match code, optionally restricts to one _id
     * taken from the path, and runs the caller's selection, arguments and sort order on the
     * readable database.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder)
    {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

        switch (sUriMatcher.match(uri))
        {
            case SMSMMS_COLLECTION_URI_IND:
                qb.setTables("smsmms");
                qb.setProjectionMap(sSmsmmsProjectionMap);
                break;
            case SMSMMS_SINGLE_URI_IND:
                qb.setTables("smsmms");
                qb.setProjectionMap(sSmsmmsProjectionMap);
                // the "#" pattern guarantees a numeric path segment
                qb.appendWhere("_id=" + uri.getPathSegments().get(1));
                break;
            // Both the threads and IThreads collection paths read the whole threads table.
            case THREAD_URI_IND:
            case INSERT_UPDATE_THREAD_URI_IND:
                qb.setTables("threads");
                qb.setProjectionMap(sSmsThreadProjectionMap);
                break;
            case INSERT_UPDATE_THREAD_SINGLE_URI_IND:
                qb.setTables("threads");
                qb.setProjectionMap(sSmsThreadProjectionMap);
                // appendWhere is ANDed with the caller's selection; e.g. IThreads/12 has path
                // segments [IThreads, 12], giving WHERE _id=12 AND (selection).
                qb.appendWhere("_id=" + uri.getPathSegments().get(1));
                break;
            // DOWNLOG_URI_ID matches the bare downlog path, so this returns the whole table
            // filtered only by the selection.
            case DOWNLOG_URI_ID:
                qb.setTables("downlog");
                qb.setProjectionMap(sSmsDownlogProjectionMap);
                break;            
            case SUBSMSMMS_URI_IND:
                qb.setTables("subsmsmms");
                qb.setProjectionMap(sSubsmsmmsProjectionMap);
                break;
            case RECIPIET_URI_IND:
                qb.setTables("receipt");
                qb.setProjectionMap(sReceiptProjectionMap);
                break;
            case INTEREST_URI_IND:
                qb.setTables("interest");
                qb.setProjectionMap(sSmsInterestProjectionMap);
                break;
            // Reads a view rather than a table, and insert, update and delete have no case for
            // this code.
            case NONDISTURBUNREAD_URI_IND:
                qb.setTables("view_unread_disturb");
                qb.setProjectionMap(sSmsNondisturbUnreadProjectionMap);
                break;
            // A left join keeps every thread; threads with no interest row with the same recipient
            // and thread_type get NULL interest columns such as disturb.
            case THREAD_URI_ALL_IND: //所有会话
                String sql = "threads"
                        + " left join " + "interest"
                        + " on ( "
                        + "threads.recipient = interest.address and "
                        + "threads.thread_type = interest.thread_type"
                        + " )";
                // No projection map is set, so requested columns go to SQL as written; names in
                // both tables, such as _id, thread_type or cc_code, need a table prefix to avoid
                // SQLite's ambiguous-column error.
                qb.setTables(sql);
                break;
            default:
                throw new IllegalArgumentException("Unknown uri " + uri +  ",sUriMatcher.match(uri)=" + sUriMatcher.match(uri));
        }

        SQLiteDatabase sdb = mOpenHelper.getReadableDatabase();
        // The two nulls mean no GROUP BY and no HAVING clause.
        Cursor c= qb.query(sdb, projection, selection, selectionArgs,null, null, sortOrder);
        if (c == null)
        {
            MyLog.i(TAG, "c is null");
            return null;
        }
        // Lets the cursor observe notifyChange calls on this URI and its descendants, so the
        // inserts, updates and deletes below refresh open cursors.
        c.setNotificationUri(mContext.getContentResolver(), uri);
        return c;
    }

    
    /**
     * Returns null for every URI, matched or not.
     */
    @Override
    public String getType(Uri uri)
    {

        return null;
    }

    /**
     * Copies the caller's values before adding defaults, so the passed object is not changed; only
     * the smsmms table gets defaults and required-field checks, and every other accepted table
     * stores the values as given.
     */
    @Override
    public Uri insert(Uri uri, ContentValues initialValues)
    {
        ContentValues values;

        if (initialValues != null)
        {
            values = new ContentValues(initialValues);
        }
        else
        {
            // With null input, an smsmms insert then fails on the missing address, while other
            // tables get a row holding only column defaults.
            values = new ContentValues();
        }
        long rowId;
        // Computed once, so a defaulted time and a defaulted attach_time hold the same value.
        Long now = Long.valueOf(System.currentTimeMillis());
        if (sUriMatcher.match(uri) == SMSMMS_COLLECTION_URI_IND)
        {
            // Make sure that the fields are all set
            if (values.containsKey("thread_id") == false)
            {
                values.put("thread_id", -1);
            }
            // address and direction have no default; an insert missing either fails before the
            // database is opened.
            if (values.containsKey("address") == false)
            {
                throw new IllegalArgumentException("address is nessecerry,insert error"  + uri);
            }
            if (values.containsKey("direction") == false)
            {
                throw new IllegalArgumentException("direction is nessecerry,insert error"  + uri);
            }
            if (values.containsKey("time") == false)
            {
                values.put("time", now);
            }
            if (values.containsKey("read") == false)
            {
                values.put("read", -1);
            }
            if (values.containsKey("status") == false)
            {
                values.put("status", -1);
            }
            if (values.containsKey("type") == false)
            {
                // type is stored as the string "0001", not as a number.
                values.put("type", "0001");
            }
            if (values.containsKey("subject") == false)
            {
                values.put("subject", "");
            }
            if (values.containsKey("body") == false)
            {
                values.put("body", "");
            }
            if (values.containsKey("groupid") == false)
            {
                // groupid is set to an explicit SQL NULL rather than an empty string.
                values.putNull("groupid");
            }
            if (values.containsKey("attach") == false)
            {
                values.put("attach", "");
            }
            if (values.containsKey("attach_time") == false)
            {
                values.put("attach_time", now);
            }
            if (values.containsKey("attachthumb") == false)
            {
                values.put("attachthumb", "");
            }
            if (values.containsKey("attachenc") == false)
            {
                values.put("attachenc", "");
            }
            if (values.containsKey("msgkey") == false)
            {
                values.put("msgkey", "");
            }
            // A missing msgsize becomes 0L here.
            if (values.containsKey("msgsize") == false)
            {
                values.put("msgsize", 0L);
            }
            if (values.containsKey("msgsize") == false)
            {
                values.put("msgsize", -1);
            }
            if (values.containsKey("encryptstatus") == false)
            {
                values.put("encryptstatus", -1);
            }
            if (values.containsKey("audioinfo") == false)
            {
                values.put("audioinfo", 0L);
            }

            SQLiteDatabase db = mOpenHelper.getWritableDatabase();
            // "_id" is the null-column hack, letting SQLite insert a row even when values would
            // otherwise be empty; insert returns -1 on failure.
            rowId = db.insert("smsmms", "_id", values);
        }
        else if (sUriMatcher.match(uri) == THREAD_URI_IND || sUriMatcher.match(uri) == INSERT_UPDATE_THREAD_URI_IND)
        {
            SQLiteDatabase db = mOpenHelper.getWritableDatabase();
            rowId = db.insert("threads", "_id", values);
        }
        
        else if (sUriMatcher.match(uri) == SUBSMSMMS_URI_IND)
        {
            SQLiteDatabase db = mOpenHelper.getWritableDatabase();
            rowId = db.insert("subsmsmms", "_id", values);
        }

        else if (sUriMatcher.match(uri) == DOWNLOG_URI_ID)
        {
            SQLiteDatabase db = mOpenHelper.getWritableDatabase();
            rowId = db.insert("downlog", "_id", values);
        }

        else if (sUriMatcher.match(uri) == RECIPIET_URI_IND)
        {
            SQLiteDatabase db = mOpenHelper.getWritableDatabase();
            rowId = db.insert("receipt", "_id", values);
        }
        else if (sUriMatcher.match(uri) == INTEREST_URI_IND)
        {
            SQLiteDatabase db = mOpenHelper.getWritableDatabase();
            rowId = db.insert("interest", "_id", values);
        }

        else
        {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }

        // Only a positive row id counts as success, so -1 from a failed insert reaches the
        // exception below and null is never returned.
        if (rowId > 0)
        {
            // Appends the new id to the request URI, e.g. a row id of 42 on the smsmms URI gives
            // smsmms/42, and that URI is what gets notified and returned.
            Uri insertedSmsUri = ContentUris.withAppendedId(uri, rowId);
            mContext.getContentResolver().notifyChange(insertedSmsUri, null);
            return insertedSmsUri;
        }
        throw new IllegalArgumentException("Fail to insert smsmms"  + uri);
    }

    /**
     * Accepts only collection URIs; single-row paths such as smsmms/5 or IThreads/5 throw, so
     * callers select rows through selection and selectionArgs.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs)
    {
         // The writable database is opened before the URI is checked, so an unknown URI still
         // opens it before throwing.
         SQLiteDatabase db = mOpenHelper.getWritableDatabase();
         int count;
         switch (sUriMatcher.match(uri))
         {
             case SMSMMS_COLLECTION_URI_IND:
                 count = db.delete("smsmms", selection, selectionArgs);
                 break;
             case THREAD_URI_IND:
             case INSERT_UPDATE_THREAD_URI_IND:
                 count = db.delete("threads", selection, selectionArgs);
                 break;
             case DOWNLOG_URI_ID:
                 count = db.delete("downlog", selection, selectionArgs);
                 break;
                 
             case SUBSMSMMS_URI_IND:
                 count = db.delete("subsmsmms", selection, selectionArgs);
                 break;
             case RECIPIET_URI_IND:
                 count = db.delete("receipt", selection, selectionArgs);
                 break;
             case INTEREST_URI_IND:
                 count = db.delete("interest", selection, selectionArgs);
                 break;
             default:
                 throw new IllegalArgumentException("Unknown URI " + uri);
         }
         // Notifies even when no row was deleted.
         mContext.getContentResolver().notifyChange(uri, null);
         return count;
    }

    /**
     * Applies values to the rows matching selection in the table chosen by the match code;
     * smsmms/# is not accepted and throws.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
    {


        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        int count;
        switch (sUriMatcher.match(uri))
        {
            case SMSMMS_COLLECTION_URI_IND:
                count = db.update("smsmms", values, selection, selectionArgs);
                break;
            case THREAD_URI_IND:
            case INSERT_UPDATE_THREAD_URI_IND:
            case INSERT_UPDATE_THREAD_SINGLE_URI_IND:
                count = db.update("threads", values, selection, selectionArgs);
                break;
            case DOWNLOG_URI_ID:
                 count = db.update("downlog", values, selection, selectionArgs);
                 break;
            case SUBSMSMMS_URI_IND:
                 count = db.update("subsmsmms", values, selection, selectionArgs);
                 break;
            case RECIPIET_URI_IND:
                count = db.update("receipt", values, selection, selectionArgs);
                break;
            case INTEREST_URI_IND:
                count = db.update("interest", values, selection, selectionArgs);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        // Notifies the request URI after every accepted update, even when count is 0.
        mContext.getContentResolver().notifyChange(uri, null);
        return count;
    }
}

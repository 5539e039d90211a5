package lte.trunk.tapp.sdk.dc.contacts;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import lte.trunk.tapp.sdk.common.RuntimeEnv;
import lte.trunk.tapp.sdk.log.MyLog;

/**
 * Queries and updates the call logs of video, monitor, upload and VoIP calls
 * through the call log content provider.
 */
public class CallLog
{
    /**
     * The type codes are stored in the provider's type column and come in threes per group:
     * incoming, outgoing and missed, covering 104 to 115. The group strings below hardcode these
     * same numbers with exact spacing. They are used as switch labels and compared with
     * String.format output in delectCallsUnreadFlag, so a changed code or a changed space in a
     * string breaks that matching.
     */
    public static final int TYPE_VIDEO_INCOMING_CALLS = 104;
    
    public static final int TYPE_VIDEO_OUTGOING_CALLS = 105;
    
    public static final int TYPE_VIDEO_MISSED_CALLS = 106;
    
    public static final int TYPE_MONITOR_INCOMING_CALlS = 107;
    
    public static final int TYPE_MONITOR_OUTGOING_CALLS = 108;
    
    public static final int TYPE_MONITOR_MISSED_CALLS = 109;
    
    public static final int TYPE_UPLOAD_INCOMING_CALLS = 110;
    
    public static final int TYPE_UPLOAD_OUTGOING_CALLS = 111;
    
    public static final int TYPE_UPLOAD_MISSED_CALLS = 112;
    
    public static final int TYPE_VOIP_INCOMING_CALLS = 113;
    
    public static final int TYPE_VOIP_OUTGOING_CALLS = 114;
    
    public static final int TYPE_VOIP_MISSED_CALLS = 115;
    
    /**
     * the video call type.
     */
    public static final String VIDEO_CALL = "(type = 104 or type = 105 or type = 106)";
    
    /**
     * the monitor type.
     */
    public static final String VIDEO_MONITOR = "(type = 107 or type = 108 or type = 109)";

    /**
     * the upload type
     */
    public static final String VIDEO_UPLOAD = "(type = 110 or type = 111 or type = 112)";
    
    /**
     * the voip type
     */
    public static final String VIDEO_VOIP = "(type = 113 or type = 114 or type = 115)";
    
    /**
     * Used only in the constructor to build myUri, so changing it after construction does not
     * change where queries go.
     */
    public String Authorities = "com.altania.ecalls";
    
    /**
     * Assigned in the constructor from RuntimeEnv.appContext and shared by every provider call in
     * this class.
     */
    public ContentResolver resolver = null;
    
    /**
     * These column names are used for cursor lookups and the is_read update. insertHistoryCalls
     * writes literal keys for most columns, so renaming one of these fields alone does not change
     * what gets inserted.
     */
    public String mID = "_id";
    
    public String mNumber = "number";
    
    public String mDate = "date";
    
    public String mDuration = "duration";
    
    public String mType = "type";
    
    public String mName = "name";
    
    public String mIs_read = "is_read";

    public String mCludName = "cloud_name";
    
    public String mCludNumberType = "cloud_number_type";

    public List<CallLogItem> list = null;

    /**
     * Target of every query, update, delete and insert in this class.
     */
    Uri myUri = null;
    
    /**
     * constructor of CallLog.
     */
    public CallLog()
    {
        // Reads RuntimeEnv.appContext, so that context must already be set when a CallLog is
        // created.
        resolver = RuntimeEnv.appContext.getContentResolver();
        myUri = Uri.withAppendedPath(Uri.parse("content://" + Authorities),
                "calls");
    }
    
    /**
     * Logs the caller's name, then passes the permission and caller name to
     * RuntimeEnv.checkPermission under the "DC" tag.
     */
    private void smPermissionProcess(String funcname, String PERMISSION)
    {
        MyLog.i("DC",
                "smPermissionProcess enterfuncname = " + funcname);
        RuntimeEnv.checkPermission("DC", RuntimeEnv.appContext,
                PERMISSION, funcname);
    }
    
    /**
     * query history calls.
     * 
     * @param typeA
     *            call type
     * @param typeB
     *            call type
     * @param typeC
     *            call type
     * @return return call log list
     */
    public List<CallLogItem> queryHistoryCalls(int typeA, int typeB, int typeC)
    {
        Cursor c = null;
        // The permission check runs before the try, so it happens before any cursor exists to
        // close.
        smPermissionProcess("queryHistoryCalls", "lte.trunk.permission.DATACENTER_MANAGER");
        
        List<CallLogItem> mlist = new ArrayList<CallLogItem>();
        try
        {
            // The three placeholders are bound to the given codes. For example, 104, 105 and 106
            // select the video group. Sorting by date DESC returns the newest call first.
            String where = "(type = ? or type = ? or type = ?)";
            String[] selectionArgs = new String[] {String.valueOf(typeA),String.valueOf(typeB),String.valueOf(typeC)};
            
            // sort with time
            c = resolver.query(
                    myUri,
                    null,
                    where,
                    selectionArgs,
                    "date DESC");
            // A null cursor yields null, not an empty list, so callers must handle both null and
            // empty.
            if (c == null)
            {
                return null;
            }
            while (c.moveToNext())
            {
                CallLogItem mCallLogItem = new CallLogItem();
                // Indices are looked up on each row. Any column that returns -1 is skipped, and
                // that field keeps whatever value CallLogItem starts with.
                int columnIndex = c.getColumnIndex(mID);
                int columnIndex1 = c.getColumnIndex(mNumber);
                int columnIndex2 = c.getColumnIndex(mDate);
                int columnIndex3 = c.getColumnIndex(mDuration);
                int columnIndex4 = c.getColumnIndex(mType);
                int columnIndex5 = c.getColumnIndex(mName);
                int columnIndex6 = c.getColumnIndex(mIs_read);
                int columnIndex7 = c.getColumnIndex(mCludName);
                int columnIndex8 = c.getColumnIndex(mCludNumberType);
                if (columnIndex != -1)
                {
                    mCallLogItem.setID(c.getInt(columnIndex));
                }
                if (columnIndex2 != -1)
                {
                    try
                    {
                        // The date is read as a string and parsed. A non-numeric value is logged
                        // and left unset, but the row is still added.
                        mCallLogItem.setData(Long.parseLong(c
                                .getString(columnIndex2)));
                    }
                    catch (NumberFormatException e)
                    {
                        MyLog.e("CallLog", "occur exception:",e);
                    }
                }
                if (columnIndex3 != -1)
                {
                    mCallLogItem.setDuration(c.getInt(columnIndex3));
                }
                if (columnIndex6 != -1)
                {
                    mCallLogItem.setIs_read(c.getInt(columnIndex6));
                }
                if (columnIndex5 != -1)
                {
                    mCallLogItem.setName(c.getString(columnIndex5));
                }
                if (columnIndex1 != -1)
                {
                    mCallLogItem.setNumber(c.getString(columnIndex1));
                }
                if (columnIndex4 != -1)
                {
                    mCallLogItem.setType(c.getInt(columnIndex4));
                }
                if (columnIndex7 != -1)
                {
                    mCallLogItem.setCloudName(c.getString(columnIndex7));
                }
                if (columnIndex8 != -1)
                {
                    mCallLogItem.setCloudNumberType(c.getInt(columnIndex8));
                }
                
                // When the name is null or empty, the cloud name is used instead, so the list
                // shows a name wherever cloud_name has one.
                if (TextUtils.isEmpty(mCallLogItem.getName()))
                {
                    mCallLogItem.setName(mCallLogItem.getCloudName());
                }
                mlist.add(mCallLogItem);
            }
            return mlist;
        }
        finally
        {
            if (c != null)
            {
                c.close();  
            }
        }
    }
    
    /**
     * delete history calls.
     * 
     * @param inputlist
     *            which delete list
     * @return boolean type
     */
    public boolean deleteHistoryCalls(List<Integer> inputlist)
    {
        smPermissionProcess("deleteHistoryCalls", "lte.trunk.permission.DATACENTER_MANAGER");

        // Issues one delete per id. A null list throws at size(), and an empty list returns true
        // without touching the provider.
        int j = inputlist.size();
        
        for (int i = 0; i < j; i++)
        {
            int preresult = 0;
            String[] selectionArgs = new String[1];
            // A null element throws here. Ids are matched as strings through the "_id=?"
            // placeholder.
            selectionArgs[0] = inputlist.get(i).toString();
            try 
            {
                // Stops at the first IllegalArgumentException and returns false. Rows deleted
                // earlier in the loop stay deleted.
                preresult = resolver.delete(myUri, "_id=?", selectionArgs);
            }
            catch (IllegalArgumentException e)
            {
                MyLog.i("DC", "deleteHistoryCalls Unknown URI ");
                return false;
            }
            // Only a returned -1 counts as failure. A count of 0, meaning the id was not found,
            // still counts as success.
            if (-1 == preresult)
            {
                return false;
            }
        }
        
        return true;
        
    }
    /**
     * query earliest unread logs' time.
     * 
     * @param typeA
     *            call type
     * @param typeB
     *            call type
     * @param typeC
     *            call type
     * @return return the time.
     */
    public long queryEarliestUnreadTime( int typeA,  int typeB,  int typeC)
    {
        smPermissionProcess("queryLatestUnreadTime", "lte.trunk.permission.DATACENTER_MANAGER");

        Cursor c = null;
        // The minimum starts at the current time. If there are no unread rows, or the cursor is
        // null, the resolver is null or the query throws, the result is roughly now. For example,
        // with now at 9000 and unread dates 5000 and 3000, the result is 3000. Any date later than
        // now is ignored.
        long datatemp = System.currentTimeMillis();
        long temp = 0;
        
        try
        {
            if (resolver != null)
            {
                String where = "is_read = 0 and (type = ? or type = ? or type = ?)";
                String[] selectionArgs = new String[] {String.valueOf(typeA),String.valueOf(typeB),String.valueOf(typeC)};

                c = resolver.query(
                        myUri,
                        null,
                        where,
                        selectionArgs,
                        null);
                if (c != null)
                {
                    while (c.moveToNext())
                    {
                        try
                        {
                            // A row whose date will not parse is logged and skipped, and the scan
                            // goes on.
                            temp = Long.parseLong(c.getString(c
                                    .getColumnIndex(mDate)));
                            if (temp < datatemp)
                            {
                                datatemp = temp;
                            }
                        }
                        catch (NumberFormatException e)
                        {
                            MyLog.e("CallLog", "occur exception:",e);
                        }
                    }
                }
            }
        }
        catch (IllegalArgumentException e)
        {
            // The exception is logged, and the method falls through to return the smallest date
            // found so far.
            MyLog.e("CallLog", "occur NullPointerException:",e);
        }
        finally
        {
            if (c != null)
            {
                c.close();
            }
        }

        
        return datatemp;
    }
    /**
     * query latest unread logs' number.
     * 
     * @param typeA
     *            call type
     * @param typeB
     *            call type
     * @param typeC
     *            call type
     * @return latest unread lists number
     */
    public String queryLatestUnreadNumber(int typeA, int typeB, int typeC)
    {
        Cursor c = null;
        String str = null;
        smPermissionProcess("queryLatestUnreadNumber", "lte.trunk.permission.DATACENTER_MANAGER");
        try
        {
            String where = "is_read = 0 and (type = ? or type = ? or type = ?)";
            String[] selectionArgs = new String[] {String.valueOf(typeA),String.valueOf(typeB),String.valueOf(typeC)};
            c = resolver.query(
                    myUri,
                    null,
                    where,
                    selectionArgs,
                    null);
            if (c == null)
            {
                return null;
            }
            // Tracks the largest date, starting from 0, and keeps the number from that row. The
            // comparison is strictly greater, so on a tie the first row seen wins. For example,
            // unread dates 200 (number A) and 500 (number B) return B. The result is null when
            // there are no rows or no parseable positive dates.
            Long datatemp = 0l;
            Long temp = 0l;
            while (c.moveToNext())
            {
                try
                {
                    temp = Long.parseLong(c.getString(c
                            .getColumnIndex(mDate)));
                    if (temp > datatemp)
                    {
                        datatemp = temp;
                        str = c.getString(c
                                .getColumnIndex(mNumber));
                    }
                }
                catch (NumberFormatException e)
                {
                    MyLog.e("CallLog", "occur exception:",e);
                }
            }
            return str;
        }
        finally
        {
            if (c != null)
            {
                c.close();
            }
        }
    }
    /**
     * delete all history logs.
     * 
     * @param typeA
     *            call type
     * @param typeB
     *            call type
     * @param typeC
     *            call type
     * @return boolean type.
     */
    public boolean deleteAllHistoryCalls(int typeA, int typeB, int typeC)
    {
        smPermissionProcess("deleteAllHistoryCalls", "lte.trunk.permission.DATACENTER_MANAGER");
        // Returns false only on an IllegalArgumentException or a returned -1. Deleting zero rows
        // still returns true.
        int result = -1;
        
        try
        {
            String where = "(type = ? or type = ? or type = ?)";
            String[] selectionArgs = new String[] {String.valueOf(typeA),String.valueOf(typeB),String.valueOf(typeC)};
            result = resolver.delete(myUri, where, selectionArgs);
        }
        catch (IllegalArgumentException e)
        {
            MyLog.i("DC", "deleteAllHistoryCalls Unknown URI ");
            return false;
        }
        if (result != -1)
        {
            return true;
        }
        return false;
    }
    /**
     * query unread calls.
     * 
     * @param typeA
     *            call type
     * @param typeB
     *            call type
     * @param typeC
     *            call type
     * @return the number of unread calls
     */
    public int queryUnreadCalls(int typeA, int typeB, int typeC)
    {
        Cursor c = null;
        smPermissionProcess("queryUnreadCalls", "lte.trunk.permission.DATACENTER_MANAGER");
        // Counts by stepping through the cursor, while the log shows getCount. A null cursor
        // returns 0, which cannot be told apart from having no unread calls.
        int countUnreadCall = 0;
        try
        {
            String where = "is_read = 0 and (type = ? or type = ? or type = ?)";
            String[] selectionArgs = new String[] {String.valueOf(typeA),String.valueOf(typeB),String.valueOf(typeC)};
            
            c = resolver.query(
                    myUri,
                    null,
                    where,
                    selectionArgs,
                    null);
            if (c == null)
            {
                MyLog.i("DC", "type = " +typeA +" or "+ typeB+" or "+typeC+" , queryUnreadCalls fail , the result is null");
                return 0;
            }
            MyLog.i("DC", "the count of cursor = "+ c.getCount());
            while (c.moveToNext())
            {
                countUnreadCall++;
            }
        }
        finally
        {
            if (c != null)
            {
                c.close();
            }
        }
        return countUnreadCall;
    }
    /**
     * clear unread call flag.
     * 
     * @param context
     * @param typeA
     * @param typeB
     * @param typeC
     * @return
     */
    public boolean delectCallsUnreadFlag(Context context, int typeA, int typeB, int typeC)
    {
        smPermissionProcess("delectCallsUnreadFlag", "lte.trunk.permission.DATACENTER_MANAGER");
        ContentValues values = new ContentValues();
        // Sets is_read to 1 on the unread rows of the three types. The number of updated rows is
        // ignored, so the method returns true unless the update throws IllegalArgumentException.
        values.put(mIs_read, 1);
        try
        {
            String where = "is_read = 0 and (type = ? or type = ? or type = ?)";
            String[] selectionArgs = new String[] {String.valueOf(typeA),String.valueOf(typeB),String.valueOf(typeC)};

            resolver.update(myUri, values, where, selectionArgs);
        }
        catch (IllegalArgumentException e)
        {
            MyLog.i("DC", "delectCallsUnreadFlag Unknown URI ");
            return false;
        }

        // Rebuilds a group string in the same format as the constants. It matches only when the
        // codes are passed in exactly the order 107, 108, 109 or 110, 111, 112. For example, 108,
        // 107, 109 gives a different string, and no broadcast is sent. The video and VoIP groups
        // never broadcast.
        String callsType = String.format("(type = %s or type = %s or type = %s)", typeA, typeB, typeC);

        if (VIDEO_MONITOR.equals(callsType))
        {
            Intent intent = new Intent();
            intent.setAction("lte.trunk.tapp.action.VIDEO_MONITOR_CALLLOG_CLEAR");
            // Only receivers holding "lte.trunk.permission.VIDEO" get this broadcast. The context
            // is used only on this broadcast path.
            context.sendBroadcast(intent, "lte.trunk.permission.VIDEO");
        }
        else if(VIDEO_UPLOAD.equals(callsType))
        {
            Intent intent = new Intent();
            intent.setAction("lte.trunk.tapp.action.VIDEO_UPLOAD_CALLLOG_CLEAR");
            context.sendBroadcast(intent, "lte.trunk.permission.VIDEO");
        }

        return true;
    }

    /**
     * clear all unread call flag.
     * 
     * @return
     */
    public boolean delectAllCallsUnreadFlag()
    {
        smPermissionProcess("delectAllCallsUnreadFlag", "lte.trunk.permission.DATACENTER_MANAGER");
        ContentValues values = new ContentValues();
        values.put(mIs_read, 1);
        
        try
        {
            // There are no placeholders, so selectionArgs is null, and every unread row of any
            // type is marked read.
            String where = "is_read = 0";
            resolver.update(myUri, values, where, null);
        }
        catch (IllegalArgumentException e)
        {
            MyLog.i("DC", "delectAllCallsUnreadFlag Unknown URI ");
            return false;
        }
        
        return true;
    }

    /**
     * insert the call log.
     * 
     * @param Values
     * @return
     */
    public boolean insertHistoryCalls(CallLogItem Values)
    {
        smPermissionProcess("insertHistoryCalls", "lte.trunk.permission.DATACENTER_MANAGER");
        ContentValues values = new ContentValues();
        // The keys match the m* column names. is_emergent is written here, but queryHistoryCalls
        // never reads it back. No _id is put. A null item throws at the first getter.
        values.put("number", Values.getNumber());
        values.put("date", Values.getData());
        values.put("duration", Values.getDuration());
        values.put("type", Values.getType());
        values.put("is_read", Values.getIs_read());
        values.put("name", Values.getName());
        values.put(mCludName, Values.getCloudName());
        values.put(mCludNumberType, Values.getCloudNumberType());

        values.put("is_emergent", Values.getEmergency());
        MyLog.i("CallLog", "is_emergent : " + Values.getEmergency());

        Uri c = null;
        try
        {
            c = resolver.insert(myUri, values);
        }
        catch (IllegalArgumentException e)
        {
            MyLog.i("DC", "insertHistoryCalls Unknown URI ");
            return false;
        }
        // Success depends only on whether the provider returned a non-null row Uri.
        if (c != null)
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * A switch on a String uses equals, so the argument must match one of the four group constants
     * exactly. Any other value returns 0, and a null value throws NullPointerException.
     */
    public int queryUnreadCalls(String type)
    {
        switch (type)
        {
            case VIDEO_CALL:
                return queryUnreadCalls(TYPE_VIDEO_INCOMING_CALLS, TYPE_VIDEO_OUTGOING_CALLS, TYPE_VIDEO_MISSED_CALLS);
            case VIDEO_MONITOR:
                return queryUnreadCalls(TYPE_MONITOR_INCOMING_CALlS, TYPE_MONITOR_OUTGOING_CALLS, TYPE_MONITOR_MISSED_CALLS);
            case VIDEO_UPLOAD:
                return queryUnreadCalls(TYPE_UPLOAD_INCOMING_CALLS, TYPE_UPLOAD_OUTGOING_CALLS, TYPE_UPLOAD_MISSED_CALLS);
            case VIDEO_VOIP:
                return queryUnreadCalls(TYPE_VOIP_INCOMING_CALLS, TYPE_VOIP_OUTGOING_CALLS, TYPE_VOIP_MISSED_CALLS);
            default:
                break;
        }
        return 0;
    }
    
    /**
     * An unmatched type returns false without a permission check, a provider update or a
     * broadcast.
     */
    public boolean delectCallsUnreadFlag(Context context, String type)
    {
        switch (type)
        {
            case VIDEO_CALL:
                return delectCallsUnreadFlag(context, TYPE_VIDEO_INCOMING_CALLS, TYPE_VIDEO_OUTGOING_CALLS, TYPE_VIDEO_MISSED_CALLS);
            case VIDEO_MONITOR:
                return delectCallsUnreadFlag(context, TYPE_MONITOR_INCOMING_CALlS, TYPE_MONITOR_OUTGOING_CALLS, TYPE_MONITOR_MISSED_CALLS);
            case VIDEO_UPLOAD:
                return delectCallsUnreadFlag(context, TYPE_UPLOAD_INCOMING_CALLS, TYPE_UPLOAD_OUTGOING_CALLS, TYPE_UPLOAD_MISSED_CALLS);
            case VIDEO_VOIP:
                return delectCallsUnreadFlag(context, TYPE_VOIP_INCOMING_CALLS, TYPE_VOIP_OUTGOING_CALLS, TYPE_VOIP_MISSED_CALLS);
        }
        return false;
    }
    
    /**
     * An unmatched type returns false without deleting anything.
     */
    public boolean deleteAllHistoryCalls(String type)
    {
        switch (type)
        {
            case VIDEO_CALL:
                return deleteAllHistoryCalls(TYPE_VIDEO_INCOMING_CALLS, TYPE_VIDEO_OUTGOING_CALLS, TYPE_VIDEO_MISSED_CALLS);
            case VIDEO_MONITOR:
                return deleteAllHistoryCalls(TYPE_MONITOR_INCOMING_CALlS, TYPE_MONITOR_OUTGOING_CALLS, TYPE_MONITOR_MISSED_CALLS);
            case VIDEO_UPLOAD:
                return deleteAllHistoryCalls(TYPE_UPLOAD_INCOMING_CALLS, TYPE_UPLOAD_OUTGOING_CALLS, TYPE_UPLOAD_MISSED_CALLS);
            case  VIDEO_VOIP:
                return deleteAllHistoryCalls(TYPE_VOIP_INCOMING_CALLS, TYPE_VOIP_OUTGOING_CALLS, TYPE_VOIP_MISSED_CALLS);
        }
        return false;
    }

    /**
     * An unmatched type returns null, the same as the int version gives when no unread row has a
     * usable date.
     */
    public String queryLatestUnreadNumber(String type)
    {
        switch (type)
        {
            case VIDEO_CALL:
                return queryLatestUnreadNumber(TYPE_VIDEO_INCOMING_CALLS, TYPE_VIDEO_OUTGOING_CALLS, TYPE_VIDEO_MISSED_CALLS);
            case VIDEO_MONITOR:
                return queryLatestUnreadNumber(TYPE_MONITOR_INCOMING_CALlS, TYPE_MONITOR_OUTGOING_CALLS, TYPE_MONITOR_MISSED_CALLS);
            case VIDEO_UPLOAD:
                return queryLatestUnreadNumber(TYPE_UPLOAD_INCOMING_CALLS, TYPE_UPLOAD_OUTGOING_CALLS, TYPE_UPLOAD_MISSED_CALLS);
            case VIDEO_VOIP:
                return queryLatestUnreadNumber(TYPE_VOIP_INCOMING_CALLS, TYPE_VOIP_OUTGOING_CALLS, TYPE_VOIP_MISSED_CALLS);
        }
        return null;
    }

    /**
     * An unmatched type returns the current time, the same value the int version gives when it
     * finds no unread rows.
     */
    public long queryEarliestUnreadTime(String type)
    {
        switch(type)
        {
            case VIDEO_CALL:
                return queryEarliestUnreadTime(TYPE_VIDEO_INCOMING_CALLS, TYPE_VIDEO_OUTGOING_CALLS, TYPE_VIDEO_MISSED_CALLS);
            case VIDEO_MONITOR:
                return queryEarliestUnreadTime(TYPE_MONITOR_INCOMING_CALlS, TYPE_MONITOR_OUTGOING_CALLS, TYPE_MONITOR_MISSED_CALLS);
            case VIDEO_UPLOAD:
                return queryEarliestUnreadTime(TYPE_UPLOAD_INCOMING_CALLS, TYPE_UPLOAD_OUTGOING_CALLS, TYPE_UPLOAD_MISSED_CALLS);
            case VIDEO_VOIP:
                return queryEarliestUnreadTime(TYPE_VOIP_INCOMING_CALLS, TYPE_VOIP_OUTGOING_CALLS, TYPE_VOIP_MISSED_CALLS);
        }
        return System.currentTimeMillis();
    }

    /**
     * An unmatched type returns an empty list, while the int version can return null when the
     * provider gives no cursor.
     */
    public List<CallLogItem> queryHistoryCalls(String type)
    {
        switch(type)
        {
            case VIDEO_CALL:
                return queryHistoryCalls(TYPE_VIDEO_INCOMING_CALLS, TYPE_VIDEO_OUTGOING_CALLS, TYPE_VIDEO_MISSED_CALLS);
            case VIDEO_MONITOR:
                return queryHistoryCalls(TYPE_MONITOR_INCOMING_CALlS, TYPE_MONITOR_OUTGOING_CALLS, TYPE_MONITOR_MISSED_CALLS);
            case VIDEO_UPLOAD:
                return queryHistoryCalls(TYPE_UPLOAD_INCOMING_CALLS, TYPE_UPLOAD_OUTGOING_CALLS, TYPE_UPLOAD_MISSED_CALLS);
            case VIDEO_VOIP:
                return queryHistoryCalls(TYPE_VOIP_INCOMING_CALLS, TYPE_VOIP_OUTGOING_CALLS, TYPE_VOIP_MISSED_CALLS);
        }
        return new ArrayList<>();
    }
}

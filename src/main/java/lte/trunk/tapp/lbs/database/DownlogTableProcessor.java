/*
 * Static helpers that read and write rows of the download-log table through the ContentResolver at
 * LbsMetaData.DownlogTableMetaData.CONTENT_URI, copying values between DownLogInfo objects and
 * table columns. Rows are split by the installtype column: getDownlogInfo returns only rows with
 * value 0, and getLocalInstallLog returns only rows with value 1. Each single-record lookup builds
 * a where clause, calls one of those two list queries and returns the first element. Both list
 * queries turn cursor rows into objects through structDownlogInfoList. The downstatus value 2,
 * which updateDownlogDownstatusSucess writes, is the value the "=2" and "<>2" lookups and deletes
 * test for. The class keeps no state besides its log tag, and each method gets a fresh resolver
 * from the Context it is passed.
 */
package lte.trunk.tapp.lbs.database;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;

import lte.trunk.tapp.lbs.map.DownLogInfo;
import lte.trunk.tapp.sdk.common.Utils;
import lte.trunk.tapp.sdk.lbs.db.LbsMetaData;
import lte.trunk.tapp.sdk.log.MyLog;

public class DownlogTableProcessor
{
    private static final String TAG = "DownlogTableProcessor";

    /**
     * Upserts by areacode only when installtype is 0; any other installtype always inserts a new
     * row, so repeated calls with the same taskid give several rows, and the later lookups return
     * only the first. Returns true only if an update changed at least one row or an insert
     * returned a non-null Uri. A null dInfo returns false before the Context is used.
     */
    public static boolean insertAndUpdateDownlogTable(DownLogInfo dInfo, Context context)
    {
        if (dInfo == null)
        {
            MyLog.e(TAG, "args err: dinfo= null");
            return false;
        }
        
        MyLog.i(TAG, "downlogInfo=" + dInfo.toString());
        boolean rslt = false;
        
        //A 设置ContentValues对象所要添加的值  
        ContentValues values = new ContentValues();
        // All twelve columns are written, but _id is not, so an insert lets the provider assign it
        // and an update leaves the existing _id unchanged.
        values.put("downpath", dInfo.getDownPath());
        values.put("taskid", dInfo.getTaskId());
        values.put("filename", dInfo.getFilename());
        values.put("fullfilename", dInfo.getFullFilename());
        values.put("areacode", dInfo.getAreacode());
        values.put("areadescription", dInfo.getAreaDescription());
        values.put("fileversion", dInfo.getFileVersion());
        values.put("filesize", dInfo.getFileSize());
        values.put("progress", dInfo.getProgress());
        values.put("downstatus", dInfo.getDownstatus());
        values.put("currentsize", dInfo.getCurrentSize());
        values.put("installtype", dInfo.getInstallType());

        // 获得ContentResolver对象
        ContentResolver resolver = context.getContentResolver();

        // 下载类型的记录按区域码更新已有记录，否则直接插入
        if (dInfo.getInstallType() == 0)
        {
            // Declared outside the try so the finally block can close it even when query or update
            // throws.
            Cursor cursor = null;
            try
            {
                String where = "areacode=?";
                // Neither this query nor the update below filters on installtype, so a row of any
                // installtype with this areacode sends control to the update. That update then
                // overwrites every such row, including its installtype.
                String[] selectionArgs = new String[] { String.valueOf(dInfo.getAreacode()) };
                cursor = resolver.query(LbsMetaData.DownlogTableMetaData.CONTENT_URI, null, where, selectionArgs, null);
                if (null != cursor && cursor.moveToNext())
                {
                    // 更新
                    int updateRslt = resolver.update(LbsMetaData.DownlogTableMetaData.CONTENT_URI, values, where, selectionArgs);
                    // update returns the number of changed rows; 0 means nothing matched, for
                    // example when the row was deleted between the query and the update.
                    if (updateRslt > 0)
                    {
                        MyLog.i(TAG, "downlogT update succ");
                        rslt = true;
                    }
                    else
                    {
                        MyLog.e(TAG, "downlogT update fail");
                    }
                }
                else
                {
                    //插入表數據  
                    Uri insertRslt = resolver.insert(LbsMetaData.DownlogTableMetaData.CONTENT_URI, values);
                    // insert returns null when the provider did not add the row, which is reported
                    // as false.
                    if (insertRslt != null)
                    {
                        MyLog.i(TAG, "downlogT insert succ");
                        rslt = true;
                    }
                    else
                    {
                        MyLog.e(TAG, "downlogT insert fail");
                    }
                }
            }
            finally
            {
                if (cursor != null)
                {
                    cursor.close();
                }
            }
        }
        else
        {
            //插入表數據  
            Uri insertRslt = resolver.insert(LbsMetaData.DownlogTableMetaData.CONTENT_URI, values);
            // No check for an existing row on this path, so each call adds a row.
            if (insertRslt != null)
            {
                MyLog.i(TAG, "downlogT insert succ");
                rslt = true;
            }
            else
            {
                MyLog.e(TAG, "downlogT insert fail");
            }
        }
        
        return rslt;  
    }

    /**
     * 更新下载地图元数据数据库中的下载状态
     */
    public static boolean updateDownlogDownstatus(int newStatus, String taskId, Context context)
    {
        // Sets downstatus on every row whose taskid matches, whatever its installtype; returns
        // false when no row matched.
        boolean rslt = false;
        //A 设置ContentValues对象所要添加的值  
        ContentValues values = new ContentValues();
        values.put("downstatus", newStatus);

        // 获得ContentResolver对象，对数据库进行操作  
        ContentResolver resolver = context.getContentResolver();
        
        String where = "taskid=?";
        // String.valueOf turns a null taskId into the text "null", so the update matches rows
        // holding that literal text rather than failing.
        String[] selectionArgs = new String[] { String.valueOf(taskId) };

        //更新地图表數據  
        int updateRslt = resolver.update(LbsMetaData.DownlogTableMetaData.CONTENT_URI, values, where, selectionArgs);
        if (updateRslt > 0)
        {
            MyLog.i(TAG, "downlogT update status succ");
            rslt = true;
        }
        else
        {
            MyLog.e(TAG, "downlogT update status fail");
        }

        return rslt;
    }

    /**
     * 将下载地图元数据数据库中的下载状态更新为完成
     */
    public static boolean updateDownlogDownstatusSucess(String taskId, Context context)
    {
        boolean rslt = false;
        //A 设置ContentValues对象所要添加的值  
        ContentValues values = new ContentValues();
        // Writes 2, the value that getDownloadCompleteDownlogInfoByAreacode selects with
        // "downstatus=2" and the in-progress lookups exclude with "<>2".
        values.put("downstatus", 2);

        // 获得ContentResolver对象，对数据库进行操作  
        ContentResolver resolver = context.getContentResolver();
        
        String where = "taskid=?";
        String[] selectionArgs = new String[] { String.valueOf(taskId) };

        //更新地图表數據  
        int updateRslt = resolver.update(LbsMetaData.DownlogTableMetaData.CONTENT_URI, values, where, selectionArgs);
        if (updateRslt > 0)
        {
            MyLog.i(TAG, "downlogT update status succ");
            rslt = true;
        }
        else
        {
            MyLog.e(TAG, "downlogT update status fail");
        }

        return rslt;
    }

    /**
     * 更新地图下载信息数据库数据的下载进度。
     */
    public static boolean updateDownlogProgress(int newProgress,long CurrentSize, String taskId, Context context)
    {
        // Progress and currentsize are written in one update, so a reader never sees one changed
        // without the other; no range check is applied to newProgress.
        boolean rslt = false;
        //A 设置ContentValues对象所要添加的值  
        ContentValues values = new ContentValues();
        values.put("progress", newProgress);
        values.put("currentsize", CurrentSize);

        // 获得ContentResolver对象，对数据库进行操作  
        ContentResolver resolver = context.getContentResolver();
        
        String where = "taskid=?";
        String[] selectionArgs = new String[] { String.valueOf(taskId) };

        //更新地图表數據  
        int updateRslt = resolver.update(LbsMetaData.DownlogTableMetaData.CONTENT_URI, values, where, selectionArgs);
        if (updateRslt > 0)
        {
            MyLog.i(TAG, "downlogT update progress succ");
            rslt = true;
        }
        else
        {
            MyLog.e(TAG, "downlogT update progress fail");
        }

        return rslt;
    }
 
    /**
     * 获取本地安装的记录列表
     */
     public static synchronized ArrayList<DownLogInfo> getLocalInstallLog(String selection, String[] selectionArgs,
            Context context)
    {
        // This method and getDownlogInfo are both static synchronized, so they hold the class lock
        // and never run at the same time within one process; the other methods here do not take
        // that lock.
        ArrayList<DownLogInfo> dlInfos = null;
        ContentResolver resolver = context.getContentResolver();
        
        MyLog.i(TAG, "getLocalInstallLog , input selection is " + Utils.toSafeText(selection));
        
        StringBuffer sb = new StringBuffer();
        // For example, "_id=?" becomes "_id=? and installtype = 1", and a null or empty selection
        // becomes just "installtype = 1". The caller's text is not wrapped in parentheses, so with
        // "a=? or b=?" SQL precedence applies the installtype test only to the b term.
        if (TextUtils.isEmpty(selection))
        {
            sb.append("installtype");
            sb.append(" = 1");
        }
        else
        {
            sb.append(selection);
            sb.append(" and ");
            sb.append("installtype");
            sb.append(" = 1");
        }

        selection = sb.toString();
        
        MyLog.i(TAG, "getLocalInstallLog , output selection is " + Utils.toSafeText(selection));
        

        // 获得ContentResolver对象操作数据库，查询所有的数据  
        Cursor cursor = resolver.query(LbsMetaData.DownlogTableMetaData.CONTENT_URI, null, selection, selectionArgs, null);
        // A null cursor gives null, which callers treat like an empty result: null means the query
        // itself failed, while an empty list means no rows matched.
        if (cursor == null)
        {
            MyLog.e(TAG, "getLocalInstallLog , cursor is null, selection = " + Utils.toSafeText(selection));
            return null;
        }

        try
        {
            // The cursor is new and positioned before the first row, so structDownlogInfoList's
            // moveToNext loop reads every row.
            dlInfos = structDownlogInfoList(cursor);
        }
        finally
        {
            // Closed in finally so the cursor is released even if reading a column throws.
            cursor.close();
        }
        MyLog.i(TAG, "getLocalInstallLog , end ");
        return dlInfos;
    }
    
    /**
     * 获取下载地图的记录列表
     */
     public static synchronized ArrayList<DownLogInfo> getDownlogInfo(String selection, String[] selectionArgs,
            Context context)
    {
        // Same flow as getLocalInstallLog, but restricted to installtype 0 and without the
        // selection logging.
        ArrayList<DownLogInfo> dlInfos = null;
        ContentResolver resolver = context.getContentResolver();
        
        StringBuffer sb = new StringBuffer();
        // For example, "areacode=? and downstatus<>2" becomes "areacode=? and downstatus<>2 and
        // installtype = 0".
        if (TextUtils.isEmpty(selection))
        {
            sb.append("installtype");
            sb.append(" = 0");
        }
        else
        {
            sb.append(selection);
            sb.append(" and ");
            sb.append("installtype");
            sb.append(" = 0");
        }

        selection = sb.toString();

        // 获得ContentResolver对象操作数据库，查询所有的数据  
        Cursor cursor = resolver.query(LbsMetaData.DownlogTableMetaData.CONTENT_URI, null, selection, selectionArgs, null);
        if (cursor == null)
        {
            MyLog.e(TAG, "getDownlogInfo , cursor is null, selection = " + Utils.toSafeText(selection));
            return null;
        }

        try
        {
            dlInfos = structDownlogInfoList(cursor);
        }
        finally
        {
            cursor.close();
        }
        
        return dlInfos;
    }

    /**
     * 根据区域码接口来获取对应的taskId
     */
    public static String getTaskIdByAreacode(String areacode, Context context)
    {
        String taskId = null;
        // Picks installtype-0 rows with this areacode whose downstatus is not 2. The sort order is
        // null, so which matching row comes first is up to the provider.
        String where = "areacode=? and downstatus<>2";
        // Unlike the sibling lookups, the areacode is passed without String.valueOf, so a null
        // reaches the resolver as a null bind argument.
        String[] selectionArgs = new String[] { areacode };
        ArrayList<DownLogInfo> dlInfos = getDownlogInfo(where, selectionArgs, context);
        // Both a failed query (null) and no match (empty list) return null, so callers cannot tell
        // them apart.
        if (dlInfos == null || dlInfos.size() == 0)
        {
            MyLog.e(TAG, "getTaskIdByAreacode, dlInfo is null." + "areacode = " + Utils.toSafeText(areacode));
            return null;
        }
        
        taskId = dlInfos.get(0).getTaskId();
        return taskId;
    }
    
    /**
     * 获取下载中的map下载记录，根据区域码来获取
     */
    public static DownLogInfo getDownloadingDownlogInfoByAreacode(String areacode, Context context)
    {
        // Same filter as getTaskIdByAreacode, but it returns the whole record instead of only its
        // taskid.
        DownLogInfo downlogInfo = null;
        String where = "areacode=? and downstatus<>2";
        String[] selectionArgs = new String[] { String.valueOf(areacode) };
        ArrayList<DownLogInfo> dlInfos = getDownlogInfo(where, selectionArgs, context);
        if (dlInfos == null || dlInfos.size() == 0)
        {
            MyLog.e(TAG, "getDownloadingDownlogInfoByAreacode, dlInfo is null." + "areacode = " + Utils.toSafeText(areacode));
            return null;
        }
        
        downlogInfo = dlInfos.get(0);
        return downlogInfo;
    }

    /**
     * 获取已经下载成功的记录
     */
    public static DownLogInfo getDownloadCompleteDownlogInfoByAreacode(String areacode, Context context)
    {
        // Returns the first installtype-0 row for the areacode whose downstatus equals 2.
        DownLogInfo downlogInfo = null;
        String where = "areacode=? and downstatus=2";
        String[] selectionArgs = new String[] { String.valueOf(areacode) };
        ArrayList<DownLogInfo> dlInfos = getDownlogInfo(where, selectionArgs, context);
        if (dlInfos == null || dlInfos.size() == 0)
        {
            MyLog.e(TAG, "getDownloadCompleteDownlogInfoByAreacode, dlInfo is null." + "areacode = " + Utils.toSafeText(areacode));
            return null;
        }
        
        downlogInfo = dlInfos.get(0);
        return downlogInfo;
    }
    
    /**
     * 获取本地安装的记录，根据_id字段来获取
     */
    public static DownLogInfo getLocalInstallMapInfoById(int id, Context context)
    {
        // getLocalInstallLog adds "installtype = 1", so an _id that belongs to an installtype-0
        // row gives null here.
        DownLogInfo downlogInfo = null;
        String where = "_id=?";
        String[] selectionArgs = new String[] { String.valueOf(id) };
        ArrayList<DownLogInfo> dlInfos = getLocalInstallLog(where, selectionArgs, context);
        if (dlInfos == null || dlInfos.size() == 0)
        {
            MyLog.e(TAG, "getDownloadingDownlogInfoByAreacode, dlInfo is null." + " _id = " + id);
            return null;
        }
        
        downlogInfo = dlInfos.get(0);
        return downlogInfo;
    }
    
    /**
     * 通过taskId获取一般安装包信息
     */
    public static DownLogInfo getLocalInstallMapInfoByTaskId(String taskId, Context context)
    {
        // Looks up by taskid among installtype-1 rows only; getDownloadMapInfoByTaskid does the
        // same lookup among installtype-0 rows.
        DownLogInfo downlogInfo = null;
        String where = "taskid=?";
        String[] selectionArgs = new String[] { String.valueOf(taskId) };
        ArrayList<DownLogInfo> dlInfos = getLocalInstallLog(where, selectionArgs, context);
        if (dlInfos == null || dlInfos.size() == 0)
        {
            MyLog.e(TAG, "getLocalInstallMapInfoByTaskId, dlInfo is null." + " taskId = " + Utils.toSafeText(taskId));
            return null;
        }
        
        downlogInfo = dlInfos.get(0);
        return downlogInfo;
    }

    /**
     * 获取下载记录。根据taskid 字段来获取，主要用于获取下载中的地图包
     */
    public static DownLogInfo getDownloadMapInfoByTaskid(String taskId, Context context)
    {
        // No downstatus filter, so the returned row may be in progress or have status 2.
        DownLogInfo downlogInfo = null;
        String where = "taskid=?";
        String[] selectionArgs = new String[] { String.valueOf(taskId) };
        ArrayList<DownLogInfo> dlInfos = getDownlogInfo(where, selectionArgs, context);
        if (dlInfos == null || dlInfos.size() == 0)
        {
            MyLog.e(TAG, "getDownloadMapInfoByTaskid, dlInfo is null." + "taskId = " + Utils.toSafeText(taskId));
            return null;
        }
        
        downlogInfo = dlInfos.get(0);
        return downlogInfo;
    }
    
    /**
     * 根据区域码来查询downloadInfo，此方法只查询map的下载，不包括安装
     */
    public static DownLogInfo getDownloadMapInfoByAreacode(String areacode, Context context)
    {
        // Matches installtype-0 rows by areacode with any downstatus, unlike the areacode lookups
        // above that filter on status 2.
        DownLogInfo downlogInfo = null;
        String where = "areacode=?";
        String[] selectionArgs = new String[] { String.valueOf(areacode) };
        ArrayList<DownLogInfo> dlInfos = getDownlogInfo(where, selectionArgs, context);
        if (dlInfos == null || dlInfos.size() == 0)
        {
            MyLog.e(TAG, "getDownloadingDownlogInfoByAreacode, dlInfo is null." + "areacode = " + Utils.toSafeText(areacode));
            return null;
        }
        
        downlogInfo = dlInfos.get(0);
        return downlogInfo;
    }

    /**
     * 结构成结构体列表
     */
    public static ArrayList<DownLogInfo> structDownlogInfoList(Cursor cursor)
    {
        // The list is created before the null check, but a null cursor still returns null, not the
        // empty list.
        ArrayList<DownLogInfo> dlInfos = new ArrayList<DownLogInfo>();
        
        if (cursor == null)
        {
            return null;
        }

        // Reads from the cursor's current position, so rows before it are skipped; the callers
        // here pass a fresh cursor.
        while (cursor.moveToNext())
        {
            // getColumnIndex returns -1 for a column absent from the result. The callers in this
            // class query with a null projection, so every column is present.
            String taskId = cursor.getString(cursor.getColumnIndex("taskid"));
            String downPath = cursor.getString(cursor.getColumnIndex("downpath"));
            String filename = cursor.getString(cursor.getColumnIndex("filename"));
            String fullfilename = cursor.getString(cursor.getColumnIndex("fullfilename"));
            String areacode = cursor.getString(cursor.getColumnIndex("areacode"));
            String areadescription = cursor.getString(cursor.getColumnIndex("areadescription"));
            String fileversion = cursor.getString(cursor.getColumnIndex("fileversion"));
            long filesize = cursor.getLong(cursor.getColumnIndex("filesize"));
            // The row's _id is stored as the downfile id, which is the key
            // getLocalInstallMapInfoById and deleteDownlogById take.
            int downfileid = cursor.getInt(cursor.getColumnIndex("_id"));
            int progress = cursor.getInt(cursor.getColumnIndex("progress"));
            int downstatus = cursor.getInt(cursor.getColumnIndex("downstatus"));
            long currentsize = cursor.getLong(cursor.getColumnIndex("currentsize"));
            int installType = cursor.getInt(cursor.getColumnIndex("installtype"));

            DownLogInfo dInfo = new DownLogInfo();
            dInfo.setTaskId(taskId);
            dInfo.setDownPath(downPath);
            dInfo.setFilename(filename);
            dInfo.setFullFilename(fullfilename);
            dInfo.setAreacode(areacode);
            dInfo.setAreaDescription(areadescription);
            dInfo.setFileVersion(fileversion);
            dInfo.setFileSize(filesize);
            dInfo.setDownFileId(downfileid);
            dInfo.setProgress(progress);
            dInfo.setDownstatus(downstatus);
            dInfo.setCurrentSize(currentsize);
            dInfo.setInstallType(installType);

            dlInfos.add(dInfo);
        }
        return dlInfos;
    }
    
    /**
     * 删除下载记录表数据
     */
    public static boolean deleteDownlogById(int id, Context context)
    {
        // Deletes the row with this _id whatever its installtype or status.
        boolean rslt = false;
        
        ContentResolver resolver = context.getContentResolver();
        // 删除指定ID的记录
        String where = "_id=?";  
        String[] selectionArgs = new String[] { String.valueOf(id) };

        // 通过ContentResolver进行删除记录的操作
        int deleteRslt = resolver.delete(LbsMetaData.DownlogTableMetaData.CONTENT_URI, where, selectionArgs);
        // Any count of 0 or more counts as success, so deleting an _id that does not exist still
        // returns true; only a negative result gives false.
        if (deleteRslt >= 0)
        {
            MyLog.i(TAG, "deleteDownlogByTaskId, delete succ, id:" + id);
            rslt = true;
        }
        else
        {
            MyLog.e(TAG, "deleteDownlogByTaskId, delete fail, id:" + id);
        }

        return rslt;
    }
    
    /**
     * 删除下载记录表数据
     */
    public static boolean deleteDownlogByTaskId(String taskId, Context context)
    {
        boolean rslt = false;
        
        ContentResolver resolver = context.getContentResolver();
        // 删除指定taskId的记录
        String where = "taskid=?";
        // A null taskId becomes the text "null" and matches only rows holding that text; no rows
        // is still reported as success.
        String[] selectionArgs = new String[] { String.valueOf(taskId) };

        // 通过ContentResolver进行删除记录的操作
        int deleteRslt = resolver.delete(LbsMetaData.DownlogTableMetaData.CONTENT_URI, where, selectionArgs);
        if (deleteRslt >= 0)
        {
            MyLog.i(TAG, "deleteDownlogByTaskId, delete succ, taskId:" + Utils.toSafeText(taskId));
            rslt = true;
        }
        else
        {
            MyLog.e(TAG, "deleteDownlogByTaskId, delete fail, taskId:" + Utils.toSafeText(taskId));
        }

        return rslt;
    }
    
    /**
     * 删除下载记录表数据
     */
    public static boolean deleteDownlogByAreacode(String areacode, Context context)
    {
    	// This is the only delete that checks its arguments: a null Context or an empty areacode
    	// returns false without calling the resolver.
    	if (context == null || TextUtils.isEmpty(areacode))
    	{
    		 MyLog.i(TAG, "deleteDownlogByAreacode args are illeagle, return false.");
    		 return false;
    	}

        ContentResolver resolver = context.getContentResolver();
        // 删除指定区域码的记录
        String where = "areacode=?";
        // Removes every row with this areacode, whatever its installtype and downstatus.
        String[] selectionArgs = new String[] { String.valueOf(areacode) };

        // 通过ContentResolver进行删除记录的操作
        int deleteRslt = resolver.delete(LbsMetaData.DownlogTableMetaData.CONTENT_URI, where, selectionArgs);
        if (deleteRslt >= 0)
        {
            MyLog.i(TAG, "deleteDownlogByAreacode, delete succ, areacode:" + Utils.toSafeText(areacode));
            return true;
        }
        else
        {
            MyLog.e(TAG, "deleteDownlogByAreacode, delete fail, areacode:" + Utils.toSafeText(areacode));
            return false;
        }
    }
    
    /**
     * 删除下载记录表数据
     */
    public static boolean deleteDownloadCompleteDownlogByAreacode(String areacode, Context context)
    {

        // Unlike deleteDownlogByAreacode, there is no null check on context or areacode before it
        // is used.
        ContentResolver resolver = context.getContentResolver();
        // 删除指定区域码且已下载完成的记录
        String where = "areacode=?" + " and "
                + "downstatus" + "="
                + 2;
        // The where clause concatenates to "areacode=? and downstatus=2", so rows with any other
        // status for this areacode are kept.
        String[] selectionArgs = new String[] { String.valueOf(areacode) };

        // 通过ContentResolver进行删除记录的操作
        int deleteRslt = resolver.delete(LbsMetaData.DownlogTableMetaData.CONTENT_URI, where, selectionArgs);
        if (deleteRslt >= 0)
        {
            MyLog.i(TAG, "deleteDownloadCompleteDownlogByAreacode, delete succ, areacode:" + Utils.toSafeText(areacode));
            return true;
        }
        else
        {
            MyLog.e(TAG, "deleteDownloadCompleteDownlogByAreacode, delete fail, areacode:" + Utils.toSafeText(areacode));
            return false;
        }
    }

    /**
     * Passing a null where clause and null arguments deletes every row in the table, of both
     * installtypes; the number of deleted rows is logged on success.
     */
    public static boolean deleteAll(Context context)
    {
        ContentResolver resolver = context.getContentResolver();

        // 通过ContentResolver进行删除记录的操作
        int deleteRslt = resolver.delete(LbsMetaData.DownlogTableMetaData.CONTENT_URI, null, null);
        if (deleteRslt >= 0)
        {
            MyLog.i(TAG, "deleteAll, delete succ, num:" + deleteRslt);
            return true;
        }
        else
        {
            MyLog.e(TAG, "deleteAll, delete fail");
            return false;
        }
    }
}

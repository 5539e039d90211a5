/*
 * Reads and writes rows of a download-log table through the Android ContentResolver at
 * DownlogTableMetaData.CONTENT_URI, with most lookups keyed by the smsmmsid column and one keyed
 * by taskid. Every method is static, takes a Context, gets a fresh resolver from it and keeps no
 * state between calls. Writes return true only when the resolver reports at least one changed row
 * or a new row's Uri. The upsert method first queries for a matching row and then either updates
 * it or inserts a new one. Reads either turn every matching row into a DownLogInfo through a
 * private helper or pull one column from the first row, and each cursor is closed in a finally
 * block.
 */
package lte.trunk.tapp.sms.database;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

import lte.trunk.tapp.sdk.common.Utils;
import lte.trunk.tapp.sdk.log.MyLog;
import lte.trunk.tapp.sdk.sms.db.SmsmmsMetaData.DownlogTableMetaData;
import lte.trunk.tapp.sms.info.DownLogInfo;

/**
 * @note downlogTable的操作 
 */
public class DownlogTableProcessor {
    /**
     * Tag passed to every MyLog call in this class.
     */
    private static final String TAG = "DownlogTableProcessor";

    /**
     * 功能描述：更新数据库中downlogTable相关数据
     * @param dInfo 数据库相关信息
     * @param context 上下文
     * @return true=更新成功
     */
    public static boolean insertAndUpdateDownlogTable(
            DownLogInfo dInfo, Context context) {
        // A null record returns false before any database access; context is not checked and must
        // be non-null.
        if (null == dInfo) {
            MyLog.e(TAG, "args err: dinfo=" + dInfo);
            return false;
        }
        // The record's text passes through Utils.toSafeText before it is logged.
        MyLog.i(TAG, "downlogInfo=" + Utils.toSafeText(dInfo.toString()));

        // Eight columns are written; upstatus is not among them, so this method never changes
        // upstatus on either the update or the insert path.
        ContentValues values = new ContentValues();
        values.put("downpath", dInfo.getDownPath());
        values.put("filename", dInfo.getFilename());
        values.put("threadid", dInfo.getThreadid());
        values.put("smsmmsid", dInfo.getSmsmmsid());
        values.put("progress", dInfo.getProgress());
        values.put("downstatus", dInfo.getDownstatus());
        values.put("encryptstatus", dInfo.getEncryptstatus());
        values.put("taskid", dInfo.getTaskid());

        ContentResolver resolver = context.getContentResolver();
        String where = "smsmmsid=?";
        // The int id is bound as a string argument, e.g. smsmmsid 42 becomes "42" for the
        // placeholder in smsmmsid=?.
        String[] selectionArgs = {String.valueOf(dInfo.getSmsmmsid())};
        // This query only decides between update and insert; none of its column values are read.
        Cursor c = resolver.query(DownlogTableMetaData.CONTENT_URI,
                null, where, selectionArgs, null);
        boolean rslt = false;
        try {
            // Any matching row selects the update path, which rewrites every row with this
            // smsmmsid; a null or empty cursor falls through to insert.
            if (null != c && c.moveToNext()) {
                // 已有记录则更新，否则插入
                int updateRows = resolver.update(
                        DownlogTableMetaData.CONTENT_URI, values,
                        where, selectionArgs);
                if (updateRows > 0) {
                    rslt = true;
                    MyLog.i(TAG, "downlogT update succ");
                } else {
                    MyLog.e(TAG, "downlogT update fail");
                }
            } else {
                // The resolver returns the new row's Uri, or null when the insert did not happen,
                // which maps to false.
                Uri uri = resolver.insert(
                        DownlogTableMetaData.CONTENT_URI, values);
                if (null != uri) {
                    rslt = true;
                    MyLog.i(TAG, "downlogT insert succ");
                } else {
                    MyLog.e(TAG, "downlogT insert fail");
                }
            }
        } finally {
            // The cursor is closed whether the write succeeded, failed or threw.
            if (c != null) {
                c.close();
            }
        }
        
        return rslt;
    }
    
    /**
     * 功能描述：更新downlogTable中的下载状态
     * @param newStatus int - 新的下载状态
     * @param smsmmsid int - 短信彩信ID
     * @param context Context - 上下文
     * @return true=更新成功
     */
    public static boolean updateDownlogDownstatus(
            int newStatus, int smsmmsid, Context context) {
        // Only the downstatus column is written; other columns of the row keep their values.
        ContentValues values = new ContentValues();
        values.put("downstatus", newStatus);
        
        ContentResolver resolver = context.getContentResolver();
        String where = "smsmmsid=?";
        String[] selectionArgs = {String.valueOf(smsmmsid)};
        boolean rslt;
        int updateRows = resolver.update(
                DownlogTableMetaData.CONTENT_URI, values, 
                where, selectionArgs);
        // Zero changed rows, such as when no row has this smsmmsid, gives false; there is no
        // insert fallback, so the row must already exist.
        if (updateRows > 0) {
            MyLog.i(TAG, "downlogT update downstatus succ");
            rslt = true;
        } else {
            MyLog.e(TAG, "downlogT update downstatus fail");
            rslt = false;
        }
        
        return rslt;
    }

    /**
     * 功能描述：更新downlogTable中的上传状态
     * @param newStatus int - 新的上传状态
     * @param smsmmsid int - 短信彩信ID
     * @param context Context - 上下文
     * @return true=更新成功
     */
    public static boolean updateDownlogUpstatus(
            int newStatus, int smsmmsid, Context context) {
        // This is the only method in the class that writes upstatus.
        ContentValues values = new ContentValues();
        values.put("upstatus", newStatus);

        ContentResolver resolver = context.getContentResolver();
        String where = "smsmmsid=?";
        String[] selectionArgs = {String.valueOf(smsmmsid)};
        boolean rslt;
        int updateRows = resolver.update(
                DownlogTableMetaData.CONTENT_URI, values, 
                where, selectionArgs);
        if (updateRows > 0) {
            MyLog.i(TAG, "downlogT update upstatus succ");
            rslt = true;
        } else {
            MyLog.e(TAG, "downlogT update upstatus fail");
            rslt = false;
        }
        return rslt;
    }

    /**
     * 功能描述：删除downlogTable中的记录
     * @param smsmmsid int - 短信彩信ID
     * @param context Context - 上下文
     * @return true=删除成功
     */
    public static boolean deleteDownlogbyId(int smsmmsid, Context context) {
        ContentResolver resolver = context.getContentResolver();
        String where = "smsmmsid=?";
        String[] selectionArgs = {String.valueOf(smsmmsid)};
        boolean rslt;
        // Every row with this smsmmsid is removed; false means none matched.
        int deleteRows = resolver.delete(
                DownlogTableMetaData.CONTENT_URI, where, selectionArgs);
        if (deleteRows > 0) {
            MyLog.i(TAG, "downlogT delete succ");
            rslt = true;
        } else {
            MyLog.e(TAG, "downlogT delete fail");
            rslt = false;
        }
        return rslt;
    }
    
    /**
     * 功能描述：更新downlogTable中的下载进度
     * @param newProgress int - 新的进度
     * @param smsmmsid int - 短信彩信ID
     * @param context Context - 上下文
     * @return true=更新成功
     */
    public static boolean updateDownlogProgress(
            int newProgress, int smsmmsid, Context context) {
        ContentValues values = new ContentValues();
        values.put("progress", newProgress);

        ContentResolver resolver = context.getContentResolver();
        String where = "smsmmsid=?";
        String[] selectionArgs = {String.valueOf(smsmmsid)};
        boolean rslt;
        // The progress value is stored exactly as passed, with no range check.
        int updateRows = resolver.update(DownlogTableMetaData.CONTENT_URI,
                values, where, selectionArgs);
        if (updateRows > 0) {
            MyLog.i(TAG, "downlogT update progress succ");
            rslt = true;
        } else {
            MyLog.e(TAG, "downlogT update progress fail");
            rslt = false;
        }
        return rslt;
    }
    
    /**
     * 功能描述：查询downlogTable中的记录
     * @param smsmmsId int - 短信彩信ID
     * @param context Context - 上下文
     * @return 第一条记录，无记录时为null
     */
    public static DownLogInfo getDownlogInfo(int smsmmsId, Context context) {
        // Stays null when the query returns a null cursor, which leads to a null result below.
        ArrayList<DownLogInfo> infos = null;
        ContentResolver resolver = context.getContentResolver();
        String where = "smsmmsid=?";
        String[] selectionArgs = {String.valueOf(smsmmsId)};
        Cursor c = resolver.query(DownlogTableMetaData.CONTENT_URI,
                        null, where, selectionArgs, null);
        try{
            if (null != c) {
                // The helper reads every matching row, not just the first.
                infos = structDownlogInfoList(c);	
            }
        } finally {
            if(c!=null) {
                c.close();
            }
        }
        // When several rows share this smsmmsid, the first in cursor order is returned; no rows
        // gives null.
        if (null != infos && 0 < infos.size()) {
            return infos.get(0);
        } else {
            return null;
        }
    }
    
    /**
     * 功能描述：通过taskid查询smsmmsid
     * @param taskId String - 任务ID
     * @param context Context - 上下文
     * @return smsmmsid，未找到时为-1
     */
    public static int getSmsmmsIdByTaskId(String taskId, Context context) {
        ContentResolver resolver = context.getContentResolver();
        String where = "taskid=?";
        String[] selectionArgs = {taskId};
        Cursor c = resolver.query(DownlogTableMetaData.CONTENT_URI,
                        null, where, selectionArgs, null);
        // -1 is returned both when no row has this taskid and when the cursor is null.
        int smsmmsId = -1;
        try {
            // moveToFirst means only the first matching row is read, even if several share the
            // taskid.
            if (null != c && c.moveToFirst()) {
                smsmmsId = c.getInt(c.getColumnIndex("smsmmsid"));
            }
        } finally {
            if(c!=null){
                c.close();
            }
        }
        return smsmmsId;
    }

    /**
     * 功能描述：通过smsmmsid获取文件名
     * @param smsmmsId 数据库ID
     * @param context  上下文
     * @return 文件名
     */
    public static String getFileNameBysmsmmsId(int smsmmsId, Context context) {
        ContentResolver resolver = context.getContentResolver();
        String where = "smsmmsid=?";
        String[] selectionArgs = { String.valueOf(smsmmsId) };
        Cursor c = resolver.query(DownlogTableMetaData.CONTENT_URI, 
                null, where, selectionArgs, null);
        String fileName = null;
        try{
        if (null != c){
                if (c.moveToFirst()) {
                    // Stays null when no row matches, and is also null if the stored filename is
                    // null.
                    fileName = c.getString(c.getColumnIndex("filename"));
                }

        }} finally {
            if(c!=null){
                c.close();
            }
        }
        return fileName;
    }
    
    /**
     * 功能描述：将游标中的记录转换为DownLogInfo列表，并关闭游标
     * @param c 查询游标
     * @return 记录列表，游标为null时为null
     */
    private static ArrayList<DownLogInfo> structDownlogInfoList(Cursor c) {
        // The list is created before the null check, but a null cursor still returns null rather
        // than an empty list.
        ArrayList<DownLogInfo> infoList = new ArrayList<DownLogInfo>();
        if (null == c) {
            return null;
        }
        try{
        	// moveToNext from the initial position walks every row, so the cursor must not have
        	// been advanced before it is passed in.
        	while (c.moveToNext()) {
        		String downPath = c.getString(c.getColumnIndex("downpath"));
        		String filename = c.getString(c.getColumnIndex("filename"));
        		int threadid = c.getInt(c.getColumnIndex("threadid"));
        		int smsmmsid = c.getInt(c.getColumnIndex("smsmmsid"));
        		int progress = c.getInt(c.getColumnIndex("progress"));
        		int downstatus = c.getInt(c.getColumnIndex("downstatus"));
        		int encryptstatus = c.getInt(c.getColumnIndex("encryptstatus"));
        		String taskid = c.getString(c.getColumnIndex("taskid"));
        		
        		DownLogInfo dInfo = new DownLogInfo();
        		dInfo.setDownPath(downPath);
        		dInfo.setFilename(filename);
        		dInfo.setThreadid(threadid);
        		dInfo.setSmsmmsid(smsmmsid);
        		dInfo.setProgress(progress);
        		dInfo.setDownstatus(downstatus);
        		dInfo.setEncryptstatus(encryptstatus);
        		dInfo.setTaskid(taskid);
        		infoList.add(dInfo);
        	}
        }finally{
        	// The helper closes the cursor it was given, so callers must not read from it
        	// afterwards.
        	c.close();
        }
        return infoList;
    }
    
    /**
     * 功能描述：查询下载状态为2的记录
     * @param context  上下文
     * @return 这些记录的smsmmsid列表
     */
    public static List<Integer> queryDownloading(Context context) {
    	List<Integer> list = new ArrayList<Integer>();
    	
        ContentResolver resolver = context.getContentResolver();
        // Only the smsmmsid column is requested, since it is the only one read below.
        String[] projection = new String[]{"smsmmsid"};
        String where = "downstatus =?";
        // The status 2 is bound as the string "2" for the downstatus placeholder.
        String[] selectionArgs = {String.valueOf(2)};
        Cursor c = resolver.query(DownlogTableMetaData.CONTENT_URI, 
                projection, where, selectionArgs, null);
        try {
        	// A null cursor skips the loop, so the caller gets an empty list, never null.
        	while(c != null && c.moveToNext()) {
        		int id = c.getInt(c.getColumnIndex("smsmmsid"));
        		list.add(id);
        	}
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return list;
    }
}

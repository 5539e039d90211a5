/*
 * Stores, reads and updates file-transfer task records through a ContentResolver, split between a
 * user table and a default table. On insert the table is chosen by the task's
 * TransferInfo.isUesr(). Every later taskid-based call picks the table from the USER_HEAD prefix
 * on the id, so a task's id prefix and the table it was inserted into must agree. Table URIs come
 * from fixed FileTransferMetaData constants unless an authority was given, in which case they are
 * built from it. The query methods turn cursor rows back into TransferTaskInfo objects through
 * structTaskList, which rebuilds download or upload TransferInfo by the stored type.
 */
package lte.trunk.tapp.sdk.filex;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import lte.trunk.tapp.platform.LogUtils;
import lte.trunk.tapp.sdk.filex.http.HttpDownloadTransInfo;
import lte.trunk.tapp.sdk.filex.http.HttpUploadTransInfo;
import lte.trunk.tapp.sdk.log.MyLog;

/**
 * DB about transfer task Query/Insert/Delete/Update
 * 
 */
public class TransferTaskDBManager {

    /**
     * Log tag shared by every message in this class.
     */
    private static final String TAG = "FileTransfer";

    private Context context;

    /**
     * Stays null with the one-argument constructor, and getUserUri and getDefaultUri then fall
     * back to the fixed metadata URIs.
     */
    private String authority;

    /**
     * 
     * @param context context
     */
    public TransferTaskDBManager(Context context) {
        this.context = context;
    }

    /**
     * constructor function
     * @param context context
     * @param authority authority
     */
    public TransferTaskDBManager(Context context, String authority) {
        this.context = context;
        this.authority = authority;
    }

    /**
     * Add task to Provider
     * @param taskinfo object
     * @return Uri
     */
    public Uri addTask(TransferTaskInfo taskinfo) {
        // A null task returns null without touching the provider.
        if (taskinfo == null) {
            return null;
        }

        MyLog.i(TAG, "addTask,taskid=" + LogUtils.toSafeId(taskinfo.getTaskid()));

        ContentValues values = new ContentValues();
        values.put("taskid", taskinfo.getTaskid());
        values.put("tagName", taskinfo.getTransInfo().getTagName());
        values.put("url", taskinfo.getTransInfo().getServerUrl());
        values.put("filePath", taskinfo.getTransInfo().getLocalPath());
        values.put("taskType", taskinfo.getTransInfo().getType());
        values.put("status", taskinfo.getStatus());
        values.put("startTime", taskinfo.getStartTime());
        values.put("totalSize", taskinfo.getTotalSize());
        values.put("currentSize", taskinfo.getCurrentSize());
        // The "head" column holds TransferInfo.serialize() output, which structTaskList feeds back
        // into deserialize when rows are read.
        values.put("head", taskinfo.getTransInfo().serialize());
        values.put("extra", taskinfo.getTransInfo().getExtra());

        Uri uri = null;
        // User tasks go to the user table; TransferTaskInfo's constructor gives such tasks a
        // USER_HEAD id, which lets the id-based methods find the same table again.
        if (taskinfo.getTransInfo().isUesr()) {
            uri = getUserUri();
        } else {
            uri = getDefaultUri();
        }

        // Returns the provider's insert result, the new row's Uri as reported by the content
        // provider.
        return context.getContentResolver().insert(uri, values);
    }

    /**
     * delete table record
     * @param taskid task id
     */
    public void deleteTask(String taskid) {
        MyLog.i(TAG, "deleteTask,taskid=" + LogUtils.toSafeId(taskid));
        // An empty or null id is only logged and nothing is deleted.
        if (TextUtils.isEmpty(taskid)) {
            return;
        }

        Uri uri = null;
        // The table is picked from the id prefix alone, e.g. "USER_1a2b..." goes to the user table
        // and any other id to the default table.
        if (taskid.startsWith(TransferTaskInfo.USER_HEAD)) {
            uri = getUserUri();
        } else {
            uri = getDefaultUri();
        }

        String where = "taskid=?";
        String[] selectionArgs = { taskid };

        int result = context.getContentResolver().delete(uri, where, selectionArgs);

        // Exactly one row is expected; zero or several deleted rows are only logged, and the
        // caller is not told.
        if (result != 1) {
            MyLog.e(TAG, "deleteTask error,update record count isn't equal one!");
        }
    }

    /**
     * update task's status
     * @param taskid task id
     * @param status status
     */
    public void updateTaskStatus(String taskid, int status) {
        MyLog.i(
                TAG,
                "updateTaskStatus,taskid=" + LogUtils.toSafeId(taskid) + ",status=" + status
                        + " Task onging(0)/paused(1)/complete(2)/error(3)");
        // Empty ids return before any provider call, so nothing is updated.
        if (TextUtils.isEmpty(taskid)) {
            return;
        }
        ContentValues values = new ContentValues();

        Uri uri = null;
        if (taskid.startsWith(TransferTaskInfo.USER_HEAD)) {
            uri = getUserUri();
        } else {
            uri = getDefaultUri();
        }
        // Status values are the TransferTaskInfo STATUS_ constants 0 to 3, as spelled out in the
        // log line above.
        values.put("status", status);

        String where = "taskid=?";
        String[] selectionArgs = { taskid };

        int result = context.getContentResolver().update(uri, values, where, selectionArgs);

        if (result != 1) {
            MyLog.e(TAG, "updateTaskStatus error,update record count isn't equal one!");
        }
    }

    /**
     * update task's total size
     * @param taskid task id
     * @param totalSize size
     */
    public void updateTaskTotalSize(String taskid, long totalSize) {
        MyLog.i(TAG, "updateTaskTotalSize,taskid=" + LogUtils.toSafeId(taskid) + ",totalSize=" + totalSize);
        if (TextUtils.isEmpty(taskid)) {
            return;
        }

        ContentValues values = new ContentValues();
        values.put("totalSize", totalSize);

        String where = "taskid=?";
        // The placeholder is overwritten on the next line, so the bound argument is the task id.
        String[] selectionArgs = { "" };
        selectionArgs[0] = taskid;

        Uri uri = null;
        if (taskid.startsWith(TransferTaskInfo.USER_HEAD)) {
            uri = getUserUri();
        } else {
            uri = getDefaultUri();
        }

        // The update count is checked but only logged; the method has no return value.
        if (context.getContentResolver().update(uri, values, where, selectionArgs) != 1) {
            MyLog.e(TAG, "updateTaskTotalSize error,update record count isn't equal one!");
        }
    }

    /**
     * update task's cur size
     * @param taskid task id
     * @param curSize size
     */
    public void updateTaskCurSize(String taskid, long curSize) {
        MyLog.d(TAG, "updateTaskCurSize,taskid=" + LogUtils.toSafeId(taskid) + ",curSize=" + curSize);
        if (TextUtils.isEmpty(taskid)) {
            return;
        }

        ContentValues values = new ContentValues();
        values.put("currentSize", curSize);

        String where = "taskid=?";
        // This method follows the same update and table-routing pattern as updateTaskTotalSize,
        // writing only the currentSize column.
        String[] selectionArgs = { taskid };

        Uri uri = null;
        if (taskid.startsWith(TransferTaskInfo.USER_HEAD)) {
            uri = getUserUri();
        } else {
            uri = getDefaultUri();
        }

        int result = context.getContentResolver().update(uri, values, where, selectionArgs);
        if (result != 1) {
            MyLog.e(TAG, "updateTaskCurSize error,update record count isn't equal one!");
        }
    }

    /**
     * query task by task id
     * @param taskid task id
     * @return TransferTaskInfo
     */
    public TransferTaskInfo queryTask(String taskid) {

        if (TextUtils.isEmpty(taskid)) {
            return null;
        }

        String whereSelection = "taskid=?";
        String[] selectionArgs = { taskid };

        ContentResolver resolver = context.getContentResolver();

        Uri uri = null;
        if (taskid.startsWith(TransferTaskInfo.USER_HEAD)) {
            uri = getUserUri();
        } else {
            uri = getDefaultUri();
        }

        Cursor cursor = null;
        ArrayList<TransferTaskInfo> infos = null;
        try {
            // A null projection returns all columns, and rows are sorted by startTime ascending.
            cursor = resolver.query(uri, null, whereSelection, selectionArgs, "startTime ");

            infos = structTaskList(cursor);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        // structTaskList returns null for a cursor with no rows, so a missing id ends here with
        // null.
        if (infos == null || infos.size() == 0) {
            MyLog.w(TAG, "queryTask fail,taskid=" + LogUtils.toSafeId(taskid));
            return null;
        }
        MyLog.i(TAG, "queryTask success,taskid=" + LogUtils.toSafeId(taskid));
        // If several rows share the id, the one with the earliest startTime is returned.
        return infos.get(0);

    }

    /**
     * query user task by tag and type
     * @param tag task tag
     * @param type task type
     * @return list of TransferTaskInfo
     */
    public List<TransferTaskInfo> queryUserAllTask(String tag, int type) {

        // Returns null, not an empty list, for an empty tag.
        if (TextUtils.isEmpty(tag)) {
            return null;
        }

        String whereSelection = "tagName=? AND taskType=?";
        // The type is bound as text, e.g. tag "a" and type 1 give arguments {"a", "1"}.
        String[] selectionArgs = { tag, String.valueOf(type) };

        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = null;
        ArrayList<TransferTaskInfo> infos = null;
        try {
            // Only the user table is searched here.
            cursor =
                    resolver.query(getUserUri(), null, whereSelection, selectionArgs, "startTime ");

            infos = structTaskList(cursor);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        // infos is also null when no row matched, so callers get null rather than an empty list
        // for "no tasks".
        if (infos == null) {
            MyLog.w(TAG, "queryAllTask for [" + tag + "] fail!");
            return null;
        }
        MyLog.i(TAG, "queryAllTask for [" + tag + "] success,size=" + infos.size());

        return infos;
    }

    /**
     * query default task by tag and type
     * @param tag task tag
     * @param type task type
     * @return list of TransferTaskInfo
     */
    public List<TransferTaskInfo> queryDefaultAllTask(String tag, int type) {

        if (TextUtils.isEmpty(tag)) {
            return null;
        }

        String whereSelection = "tagName=? AND taskType=?";
        String[] selectionArgs = { tag, String.valueOf(type) };

        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = null;
        ArrayList<TransferTaskInfo> infos = null;
        try {
            // The default table is searched here, with the same filter and order as
            // queryUserAllTask.
            cursor =
                    resolver
                            .query(getDefaultUri(), null, whereSelection, selectionArgs, "startTime ");

            infos = structTaskList(cursor);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        if (infos == null) {
            MyLog.w(TAG, "queryAllTask for [" + tag + "] fail!");
            return null;
        }
        MyLog.i(TAG, "queryAllTask for [" + tag + "] success,size=" + infos.size());

        return infos;
    }

    /**
     * query user task by tag
     * @param tag task tag
     * @return list of TransferTaskInfo
     */
    public List<TransferTaskInfo> queryAllTaskByTag(String tag) {

        if (TextUtils.isEmpty(tag)) {
            return null;
        }

        // Filters on tag only, across every task type in the user table.
        String whereSelection = "tagName=?";
        String[] selectionArgs = { tag };

        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = null;
        ArrayList<TransferTaskInfo> infos = null;
        try {
            cursor =
                    resolver.query(getUserUri(), null, whereSelection, selectionArgs,
                            "startTime ");
            infos = structTaskList(cursor);
        } catch (Exception e) {
            MyLog.e(TAG, "queryAllTaskByTag Exception ", e);
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        if (infos == null) {
            MyLog.w(TAG, "queryAllTask for [" + tag + "] fail!");
            return null;
        }
        MyLog.i(TAG, "queryAllTask for [" + tag + "] success,size=" + infos.size());

        return infos;
    }

    /**
     * construct task list from cursor
     * @param cursor cursor object
     * @return list of TransferTaskInfo, or null if the cursor is null or empty
     */
    private static ArrayList<TransferTaskInfo> structTaskList(Cursor cursor) {
        // Builds one TransferTaskInfo per row in cursor order, and the caller keeps ownership of
        // the cursor and closes it.
        ArrayList<TransferTaskInfo> infoList = new ArrayList<TransferTaskInfo>();
        // A null or empty cursor gives null, so an empty list is never returned.
        if (null == cursor || cursor.getCount() == 0) {
            return null;
        }

        int taskidColumnIndex = cursor.getColumnIndex("taskid");
        int tagNameColumnIndex = cursor.getColumnIndex("tagName");
        int taskTypeColumnIndex = cursor.getColumnIndex("taskType");
        int urlColumnIndex = cursor.getColumnIndex("url");
        int filePathColumnIndex = cursor.getColumnIndex("filePath");
        int statusColumnIndex = cursor.getColumnIndex("status");

        int startTimeColumnIndex = cursor.getColumnIndex("startTime");
        int totalSizeColumnIndex = cursor.getColumnIndex("totalSize");
        int currentSizeColumnIndex = cursor.getColumnIndex("currentSize");
        int headColumnIndex = cursor.getColumnIndex("head");
        int extraColumnIndex = cursor.getColumnIndex("extra");

        // moveToFirst is false only for an empty cursor, which was already handled above.
        if (cursor.moveToFirst()) {
            do {
                TransferTaskInfo taskinfo = new TransferTaskInfo();
                TransferInfo transferInfo = null;
                // The stored type decides the concrete TransferInfo class before any field is
                // filled.
                int type = cursor.getInt(taskTypeColumnIndex);

                // type 0 is a download, anything else an upload
                if (type == 0) {
                    transferInfo = new HttpDownloadTransInfo();
                } else {
                    transferInfo = new HttpUploadTransInfo();
                }

                // The task is built with the no-argument constructor, so the id and start time
                // come from the row, not from a new UUID and the clock.
                taskinfo.setTaskid(cursor.getString(taskidColumnIndex));

                transferInfo.setTagName(cursor.getString(tagNameColumnIndex));
                // The type is read again from the same column and set on the new TransferInfo.
                transferInfo.setType(cursor.getInt(taskTypeColumnIndex));
                transferInfo.setServerUrl(cursor.getString(urlColumnIndex));
                transferInfo.setLocalPath(cursor.getString(filePathColumnIndex));

                taskinfo.setStatus(cursor.getInt(statusColumnIndex));

                taskinfo.setStartTime(cursor.getLong(startTimeColumnIndex));
                taskinfo.setTotalSize(cursor.getLong(totalSizeColumnIndex));
                taskinfo.setCurrentSize(cursor.getLong(currentSizeColumnIndex));

                // struct task bean info
                transferInfo.deserialize(cursor.getBlob(headColumnIndex));
                // The extra column is applied after deserialize has run.
                transferInfo.setExtra(cursor.getString(extraColumnIndex));
                taskinfo.setTransInfo(transferInfo);

                infoList.add(taskinfo);
            } while (cursor.moveToNext());
        }
        return infoList;
    }

    /**
     * method of updateTaskServerUrl
     * @param taskid task id
     * @param serverUrl Url of server
     * @return true or false
     */
    public boolean updateTaskServerUrl(String taskid, String serverUrl) {
        MyLog.i(
                TAG,
                "updateTaskServerUrl taskid is " + LogUtils.toSafeId(taskid) + "; serverUrl is "
                        + LogUtils.toSafeText(serverUrl));
        // Unlike the other update methods, this one reports failure: false for an empty id.
        if (TextUtils.isEmpty(taskid)) {
            return false;
        }

        ContentValues values = new ContentValues();
        values.put("url", serverUrl);

        Uri uri = null;
        if (taskid.startsWith(TransferTaskInfo.USER_HEAD)) {
            uri = getUserUri();
        } else {
            uri = getDefaultUri();
        }
        String where = "taskid=?";
        String[] selectionArgs = { taskid };

        int result = context.getContentResolver().update(uri, values, where, selectionArgs);
        // Any count other than one, including zero for an unknown id, yields false.
        if (result != 1) {
            MyLog.i(TAG, "updateTaskServerUrl occur error");
            return false;
        }
        return true;
    }

    private Uri getUserUri() {
        if (TextUtils.isEmpty(authority)) {
            return FileTransferMetaData.FileTaskMetaData.USER_CONTENT_URI;
        } else {
            MyLog.i(TAG, "getUserUri content://" + LogUtils.toSafeText(authority) + "/fileTransferTask");
            return Uri.parse("content://" + authority + "/fileTransferTask");
        }
    }

    /**
     * Same as getUserUri but for the default table, using the /defaultTransferTask path or
     * DEFAULT_CONTENT_URI.
     */
    private Uri getDefaultUri() {
        if (TextUtils.isEmpty(authority)) {
            return FileTransferMetaData.FileTaskMetaData.DEFAULT_CONTENT_URI;
        } else {
            MyLog.i(TAG, "getDefaultUri content://" + LogUtils.toSafeText(authority) + "/defaultTransferTask");
            return Uri.parse("content://" + authority + "/defaultTransferTask");
        }
    }

}

/*
 * Keeps a local SQLite record of video uploads, one row per upload with its post task id, upload
 * task id, file path, time, size, status, image blob and user DN. A single lazily built instance
 * owns an UploadRecordOpenHelper whose database file sits under the path from SMManager. The
 * constructor sets ready only when that path exists and the table name passes the helper's check.
 * Every record method is synchronized on the instance and first passes its argument through
 * checkParams, so nothing touches the helper until ready is true. Inserts, updates and list
 * deletes run inside transactions, and queries turn cursor rows into Bundles keyed by taskid,
 * filepath, uploadtime, filesize, status, userdn and image.
 */
package lte.trunk.tapp.video.videoupload;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import lte.trunk.tapp.sdk.common.RuntimeEnv;
import lte.trunk.tapp.sdk.log.MyLog;
import lte.trunk.tapp.video.utils.CloseUtil;
import lte.trunk.tms.api.sm.SMManager;

public class UploadRecordDB {
    private static final String TAG = "UploadRecordDB";
    private static final String DB_NAME = "uploadrecord.db";
    private String tableName = UploadRecordOpenHelper.TABLE_NAME;
    /**
     * Cached singleton: getInstance builds it on the first call, and clearInstance drops it so the
     * next call constructs a fresh one and tries to open the database again.
     */
    private static volatile UploadRecordDB instance = null;
    /**
     * Stays null when the constructor returns before creating it; the ready test in checkParams
     * keeps every record method from reaching it in that case.
     */
    private UploadRecordOpenHelper openHelper = null;
    /**
     * Set only at the end of a constructor that got through every check; while false, checkParams
     * rejects every call, so methods return false or null.
     */
    private boolean ready = false;

    private UploadRecordDB(Context context) {
        if (context == null) {
            MyLog.i(TAG, "the context is null");
            return;
        }
        // The database file lives under this main files path; with no path the instance stays not
        // ready.
        String fileMainPath = SMManager.getDefaultManager().getFilesMainPath();
        if (fileMainPath == null) {
            MyLog.i(TAG, "the fileMainPath is null");
            return;
        }
        // For example, a main path of /data/files gives /data/files/uploadrecord.db, which is
        // passed to the helper as the database name.
        String dbPath = fileMainPath + "/" + DB_NAME;
        // SQLiteOpenHelper does not open the file here; it opens it on the first
        // getReadableDatabase or getWritableDatabase call and runs onCreate then.
        openHelper = new UploadRecordOpenHelper(context, dbPath);
        if (!openHelper.isValidTable(tableName)) {
            MyLog.e(TAG, "loadData(), invalid table name");
            return;
        }
        ready = true;
    }

    /**
     * A construction that failed is still cached, so a not-ready instance keeps returning false or
     * null until clearInstance is called.
     */
    public synchronized static UploadRecordDB getInstance() {
        if (instance == null) {
            instance = new UploadRecordDB(RuntimeEnv.appContext);
        }
        return instance;
    }

    public synchronized static void clearInstance() {
        instance = null;
    }

    /**
     * Inserts values as a new row, and columns missing from values stay NULL. Returns true once
     * the insert and commit ran without throwing.
     */
    public synchronized boolean addRecord(ContentValues values) {
        MyLog.i(TAG, "add Record");
        boolean result = false;
        if (!checkParams(values)) {
            return false;
        }
        SQLiteDatabase db = openHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            db.insert(tableName, null, values);
            // The transaction commits only if this flag is set before endTransaction; if insert
            // throws, the flag is never set and endTransaction in finally rolls back.
            db.setTransactionSuccessful();
            result = true;
        } catch (SQLiteException e) {
            MyLog.i(TAG, "addRecord SQLiteException");
        } catch (Exception e) {
            MyLog.i(TAG, "addRecord Exception ");
        } finally {
            db.endTransaction();
        }
        return result;
    }

    /**
     * Applies contentVaules to every row whose posttaskid equals taskId; true means no exception
     * escaped, even when no row matched.
     */
    public synchronized boolean updateRecordByPostId(ContentValues contentVaules, String taskId) {
        boolean result = false;
        if (!checkParams(contentVaules)) {
            return false;
        }
        SQLiteDatabase db = openHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            db.update(tableName, contentVaules, "posttaskid =?", new String[]{taskId});
            db.setTransactionSuccessful();
            result = true;
        } catch (SQLiteException e) {
            MyLog.i(TAG, "addRecord SQLiteException");
        } catch (Exception e) {
            MyLog.i(TAG, "addRecord Exception ");
        } finally {
            db.endTransaction();
        }
        return result;
    }

    /**
     * Same as updateRecordByPostId, but rows are matched on uploadtaskid.
     */
    public synchronized boolean updateRecordByUploadId(ContentValues contentVaules, String uploadTaskId) {
        boolean result = false;
        if (!checkParams(contentVaules)) {
            return false;
        }
        SQLiteDatabase db = openHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            db.update(tableName, contentVaules, "uploadtaskid =?", new String[]{uploadTaskId});
            db.setTransactionSuccessful();
            result = true;
        } catch (SQLiteException e) {
            MyLog.i(TAG, "updateRecordByUploadId SQLiteException");
        } catch (Exception e) {
            MyLog.i(TAG, "updateRecordByUploadId Exception ");
        } finally {
            db.endTransaction();
        }
        return result;
    }

    /**
     * Returns every record for userDN, newest uploadtime first, or null when the argument is
     * rejected, the cursor is null or no row matches.
     */
    public synchronized List<Bundle> queryRecordByUserDN(String userDN) {
        Cursor cursor = null;
        List<Bundle> records = null;
        if (!checkParams(userDN)) {
            return null;
        }
        try {
            SQLiteDatabase db = openHelper.getReadableDatabase();
            cursor = db.query(tableName, new String[]{"posttaskid", "filepath", "uploadtime", "filesize", "status",
                            "image"}, "userdn=?", new String[]{userDN}, null, null, "uploadtime DESC"
            );
            if (cursor == null) {
                MyLog.i(TAG, "queryRecordByUserDN, cursor null");
                return null;
            }
            // records is created only when a row exists, so an empty result comes back as null
            // rather than an empty list.
            if (cursor.getCount() > 0) {
                records = new ArrayList<Bundle>();
                Bundle record = null;
                int indexTaskId = -1;
                int indexFilePath = -1;
                int indexuploadtime = -1;
                int indexfileSize = -1;
                int indexStatus = -1;
                int indexImage = -1;
                // Column indexes are looked up once and reused for each row; moveToFirst also
                // places the cursor on the first row, which the do-while reads before advancing.
                if (cursor.moveToFirst()) {
                    indexTaskId = cursor.getColumnIndex("posttaskid");
                    indexFilePath = cursor.getColumnIndex("filepath");
                    indexuploadtime = cursor.getColumnIndex("uploadtime");
                    indexfileSize = cursor.getColumnIndex("filesize");
                    indexStatus = cursor.getColumnIndex("status");
                    indexImage = cursor.getColumnIndex("image");
                }
                do {
                    record = new Bundle();
                    // The posttaskid column goes out under the key taskid, as in the other query
                    // methods.
                    record.putString("taskid", cursor.getString(indexTaskId));
                    record.putString("filepath", cursor.getString(indexFilePath));
                    record.putLong("uploadtime", cursor.getLong(indexuploadtime));
                    record.putLong("filesize", cursor.getLong(indexfileSize));
                    record.putInt("status", cursor.getInt(indexStatus));
                    // userdn is not selected here; the argument is copied in because every
                    // returned row matched it.
                    record.putString("userdn", userDN);
                    record.putByteArray("image", cursor.getBlob(indexImage));
                    records.add(record);
                } while (cursor.moveToNext());
            }
        } catch (SQLiteException e) {
            MyLog.i(TAG, "queryRecordByUserDN SQLiteException");
        } catch (Exception e) {
            MyLog.i(TAG, "queryRecordByUserDN Exception ");
        } finally {
            // Closing in finally releases the cursor on every path, including the early null
            // return and caught exceptions.
            CloseUtil.close(cursor);
        }
        return records;
    }

    /**
     * Returns records for userDN with the given status, newest first. Unlike queryRecordByUserDN,
     * a query with no matches yields an empty list, and null comes only from a not-ready instance
     * or a null cursor.
     */
    public synchronized List<Bundle> queryRecordByStatus(String userDN, int status) {
        Cursor cursor = null;
        List<Bundle> records = null;
        // status is boxed to an Integer, which is never null, so only the ready flag can reject
        // the call here.
        if (!checkParams(status)) {
            return records;
        }
        try {
            // Allocated before the query, so a caught exception returns the rows added so far,
            // possibly none.
            records = new ArrayList<Bundle>();
            SQLiteDatabase db = openHelper.getReadableDatabase();
            cursor = db.query(tableName, new String[]{"posttaskid", "filepath", "uploadtime", "filesize", "userdn",
                            "image"}, "status=? and userdn=?", new String[]{Integer.toString(status), userDN}, null,
                    null, "uploadtime DESC");
            if (cursor == null) {
                MyLog.i(TAG, "queryRecordByStatus ,cursor is null");
                return null;
            }
            if (cursor.getCount() > 0) {
                Bundle record = null;
                int indexTaskId = -1;
                int indexFilePath = -1;
                int indexuploadtime = -1;
                int indexfileSize = -1;
                int indexuserDN = -1;
                int indexImage = -1;
                if (cursor.moveToFirst()) {
                    indexTaskId = cursor.getColumnIndex("posttaskid");
                    indexFilePath = cursor.getColumnIndex("filepath");
                    indexuploadtime = cursor.getColumnIndex("uploadtime");
                    indexfileSize = cursor.getColumnIndex("filesize");
                    indexuserDN = cursor.getColumnIndex("userdn");
                    indexImage = cursor.getColumnIndex("image");
                }
                do {
                    record = new Bundle();
                    record.putString("taskid", cursor.getString(indexTaskId));
                    record.putString("filepath", cursor.getString(indexFilePath));
                    record.putLong("uploadtime", cursor.getLong(indexuploadtime));
                    record.putLong("filesize", cursor.getLong(indexfileSize));
                    // status comes from the argument, since every returned row matched it.
                    record.putInt("status", status);
                    record.putString("userdn", cursor.getString(indexuserDN));
                    record.putByteArray("image", cursor.getBlob(indexImage));
                    records.add(record);
                } while (cursor.moveToNext());
            }
        } catch (SQLiteException e) {
            MyLog.i(TAG, "queryRecordByStatus SQLiteException");
        } catch (Exception e) {
            MyLog.i(TAG, "queryRecordByStatus Exception ");
        } finally {
            CloseUtil.close(cursor);
        }
        return records;
    }

    /**
     * Returns the rows whose posttaskid equals taskId, in no set order, or null when none match or
     * the call is rejected.
     */
    public synchronized List<Bundle> queryRecordByTaskId(String taskId) {
        if (!checkParams(taskId)) {
            return null;
        }
        Cursor cursor = null;
        List<Bundle> records = null;
        try {
            SQLiteDatabase db = openHelper.getReadableDatabase();
            // posttaskId differs in case from the schema column, and it still matches because
            // SQLite compares column names without regard to case.
            cursor = db.query(tableName, new String[]{"userdn", "filepath", "uploadtime", "filesize", "status",
                            "image",}, "posttaskId=?", new String[]{taskId}, null, null, null);
            if (cursor == null) {
                MyLog.i(TAG, "queryRecordByTaskId ,cursor is null");
                return null;
            }
            if (cursor.getCount() > 0) {
                records = new ArrayList<Bundle>();
                Bundle record = null;
                int indexUserDN = -1;
                int indexFilePath = -1;
                int indexuploadtime = -1;
                int indexfileSize = -1;
                int indexStatus = -1;
                int indexImage = -1;
                if (cursor.moveToFirst()) {
                    indexUserDN = cursor.getColumnIndex("userdn");
                    indexFilePath = cursor.getColumnIndex("filepath");
                    indexuploadtime = cursor.getColumnIndex("uploadtime");
                    indexfileSize = cursor.getColumnIndex("filesize");
                    indexStatus = cursor.getColumnIndex("status");
                    indexImage = cursor.getColumnIndex("image");
                }
                do {
                    record = new Bundle();
                    // taskid is filled from the argument, because posttaskid is not among the
                    // selected columns.
                    record.putString("taskid", taskId);
                    record.putString("filepath", cursor.getString(indexFilePath));
                    record.putLong("uploadtime", cursor.getLong(indexuploadtime));
                    record.putLong("filesize", cursor.getLong(indexfileSize));
                    record.putInt("status", cursor.getInt(indexStatus));
                    record.putString("userdn", cursor.getString(indexUserDN));
                    record.putByteArray("image", cursor.getBlob(indexImage));
                    records.add(record);
                } while (cursor.moveToNext());
            }
        } catch (SQLiteException e) {
            MyLog.i(TAG, "queryRecordByTaskId SQLiteException");
        } catch (Exception e) {
            MyLog.i(TAG, "queryRecordByTaskId Exception ");
        } finally {
            CloseUtil.close(cursor);
        }
        return records;
    }

    /**
     * Maps a post task id to its upload task id. When several rows match, only the first is read,
     * and null means no match, a rejected call or a caught error.
     */
    public synchronized String getUploadIdByPostId(String postId) {
        MyLog.i(TAG, "getUploadIdByPostId, postId:" + postId);
        Cursor cursor = null;
        String uploadId = null;
        if (!checkParams(postId)) {
            MyLog.i(TAG, "uploadtaskid:" + uploadId);
            return null;
        }
        try {
            SQLiteDatabase db = openHelper.getReadableDatabase();
            cursor = db.query(tableName, new String[]{"uploadtaskid"}, "posttaskid=?", new String[]{postId}, null,
                    null, null);
            if (cursor == null) {
                MyLog.i(TAG, "getUploadIdByPostId, cursor si null");
                return null;
            }
            // A count above zero means moveToFirst succeeds, so the index is set before getString
            // reads the first row.
            if (cursor.getCount() > 0) {
                int indexUploadId = -1;
                if (cursor.moveToFirst()) {
                    indexUploadId = cursor.getColumnIndex("uploadtaskid");
                }
                uploadId = cursor.getString(indexUploadId);
            }
        } catch (SQLiteException e) {
            MyLog.i(TAG, "getUploadIdByPostId SQLiteException");
        } catch (Exception e) {
            MyLog.i(TAG, "getUploadIdByPostId Exception ");
        } finally {
            CloseUtil.close(cursor);
        }
        MyLog.i(TAG, "uploadtaskid:" + uploadId);
        return uploadId;
    }

    /**
     * Reverse of getUploadIdByPostId: reads posttaskid from the first row whose uploadtaskid
     * matches.
     */
    public synchronized String getPostIdByUploadId(String uploadId) {
        Cursor cursor = null;
        String postId = null;
        if (!checkParams(uploadId)) {
            return null;
        }
        try {
            SQLiteDatabase db = openHelper.getReadableDatabase();
            cursor = db.query(tableName, new String[]{"posttaskid"}, "uploadtaskid=?", new String[]{uploadId}, null,
                    null, null);
            if (cursor == null) {
                MyLog.i(TAG, "getPostIdByUploadId ,cursor is null");
                return null;
            }
            if (cursor.getCount() > 0) {
                int indexPostId = -1;
                if (cursor.moveToFirst()) {
                    indexPostId = cursor.getColumnIndex("posttaskid");
                }
                postId = cursor.getString(indexPostId);
            }
        } catch (SQLiteException e) {
            MyLog.i(TAG, "getPostIdByUploadId SQLiteException");
        } catch (Exception e) {
            MyLog.i(TAG, "getPostIdByUploadId Exception ");
        } finally {
            CloseUtil.close(cursor);
        }
        return postId;
    }

    /**
     * Deletes all rows with this posttaskid without an explicit transaction; returns true when no
     * exception escaped, whether or not a row existed.
     */
    public synchronized boolean deleteRecord(String taskid) {
        if (!checkParams(taskid)) {
            return false;
        }
        SQLiteDatabase db = openHelper.getWritableDatabase();
        try {
            db.delete(tableName, "posttaskid=?", new String[]{taskid});
        } catch (SQLiteException e) {
            MyLog.i(TAG, "deleteRecord SQLiteException");
            return false;
        } catch (Exception e) {
            MyLog.i(TAG, "deleteRecord Exception ");
            return false;
        }
        return true;
    }

    /**
     * Deletes each listed task id inside one transaction, so either every delete is committed or,
     * if any throws, none is. An empty list commits nothing and returns true.
     */
    public synchronized boolean deleteRecord(List<String> taskIds) {
        if (!checkParams(taskIds)) {
            return false;
        }
        SQLiteDatabase db = openHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            for (int i = 0; i < taskIds.size(); i++) {
                db.delete(tableName, "posttaskid=?", new String[]{taskIds.get(i)});
            }
            db.setTransactionSuccessful();
        } catch (SQLiteException e) {
            MyLog.i(TAG, "deleteRecord SQLiteException");
            // finally still runs before this return; setTransactionSuccessful was skipped, so
            // endTransaction rolls back the deletes already made.
            return false;
        } catch (Exception e) {
            MyLog.i(TAG, "deleteRecord Exception ");
            return false;
        } finally {
            db.endTransaction();
        }
        return true;
    }

    /**
     * Shared guard for every record method: rejects a null argument first, then any call made
     * while the instance is not ready.
     */
    private boolean checkParams(Object id) {
        if (id == null) {
            MyLog.e(TAG, "invalid parameters");
            return false;
        }
        if (!ready) {
            MyLog.e(TAG, "sqlite not ready");
            return false;
        }
        return true;
    }
}

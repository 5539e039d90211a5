/*
 * Creates and opens the SQLite database holding the file transfer task table at schema version 1.
 * It keeps two process-wide helpers: a default one at the context's standard database location,
 * and a per-user one whose file sits in a directory chosen by the caller. The per-user helper is
 * built once and reused until clearUserInstance empties its slot, after which the next
 * getUserInstance call can point at a new directory. CustomPathDatabaseContext redirects the file
 * lookups that SQLiteOpenHelper makes through its context, creating the directory when needed.
 */
package lte.trunk.tapp.platform.file;

import android.content.Context;
import android.content.ContextWrapper;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;

import lte.trunk.tapp.sdk.log.MyLog;

public class FileTransferTaskOpenHelper extends SQLiteOpenHelper
{

    private static final String DB_NAME = "fileTask.db";
    public static final String TABLE_NAME = "fileTransferTask";
    private static final int VERSION = 1;
    private static final String TAG = "FileTransfer";
    
    /**
     * Both slots are filled by double-checked locking; volatile lets other threads see a fully
     * built helper without taking the lock.
     */
    private static volatile FileTransferTaskOpenHelper defaultInstance;
    private static volatile FileTransferTaskOpenHelper userInstance;

    public FileTransferTaskOpenHelper(Context context)
    {
        this(context, DB_NAME, null, VERSION);
    }

    private FileTransferTaskOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version)
    {
        super(context, name, factory, version);
    }

    /**
     * Only the first call's context is used; later calls return the same helper whatever context
     * they pass.
     */
    public static FileTransferTaskOpenHelper getDefaultInstance(Context context)
    {
        if (defaultInstance == null)
        {
            synchronized (FileTransferTaskOpenHelper.class)
            {
                if (defaultInstance == null)
                {
                    defaultInstance = new FileTransferTaskOpenHelper(context);
                    Log.i(TAG, "new defaultInstance");
                }
            }
        }
        return defaultInstance;
    }
    
    /**
     * dirPath and context only matter when the slot is empty. Otherwise the existing helper comes
     * back even if dirPath differs.
     */
    public static FileTransferTaskOpenHelper getUserInstance(String dirPath, Context context)
    {
        if (userInstance == null)
        {
            synchronized (FileTransferTaskOpenHelper.class)
            {
                if (userInstance == null)
                {
                    userInstance = new FileTransferTaskOpenHelper(new CustomPathDatabaseContext(context, dirPath));
                    MyLog.i(TAG, "new userInstance");
                }
            }
        }
        return userInstance;
    }
    
    /**
     * Only drops the reference, so the next getUserInstance call builds a helper for whatever
     * directory it is given.
     */
    public static void clearUserInstance()
    {
        userInstance = null;
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        // SQLiteOpenHelper calls this only when the database file is first created at version 1;
        // onUpgrade has nothing to migrate.
        db.execSQL("CREATE TABLE IF NOT EXISTS fileTransferTask( _id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "taskid TEXT NOT NULL, "
                + "taskType INTEGER NOT NULL, "
                + "tagName TEXT NULL, "
                + "url TEXT NOT NULL, " 
                + "filePath TEXT NOT NULL, "
                + "status INTEGER NOT NULL, "
                + "startTime LONG, "
                + "totalSize LONG NOT NULL, "
                + "currentSize LONG NOT NULL, "
                + "head BLOB , "
                + "extra TEXT NULL);");
        
        MyLog.i(TAG, "table downloadTask has created.");

        db.execSQL("delete from fileTransferTask where status = 0");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) 
    {

    }

    /**
     * True only for exactly "fileTransferTask"; null, empty and any other name give false.
     */
    public boolean isValidTable(String tablename)
    {
        if (TextUtils.isEmpty(tablename) || (!tablename.equals(TABLE_NAME)) )
        {
        	MyLog.e(TAG, "Invalid tablename");
            return false;
        }
        return true;
    }
    
    public static class CustomPathDatabaseContext extends ContextWrapper
    {
        private String mDirPath;
        public CustomPathDatabaseContext(Context context, String dirPath)
        {
            super(context);
            this.mDirPath = dirPath;
        }

        @Override
        public File getDatabasePath(String name)
        {
            // Example: directory ".../files/u1" and name "fileTask.db" give
            // ".../files/u1/fileTask.db", and the "u1" directory is created if it is missing.
            File result = new File(mDirPath + File.separator + name);
            if (null != result.getParentFile() && !result.getParentFile().exists())
            {
                result.getParentFile().mkdirs();
            }
            return result;
        }

        @Override
        public SQLiteDatabase openOrCreateDatabase(String name, int mode,
                SQLiteDatabase.CursorFactory factory)
        {
            if (null == getDatabasePath(name))
            {
                MyLog.e(TAG, "getDatabasePath(name) is null..");
                return null;
            }
            // The mode argument is not used; the file comes from the overridden getDatabasePath.
            return SQLiteDatabase.openOrCreateDatabase(getDatabasePath(name), factory);
        }

        @Override
        public SQLiteDatabase openOrCreateDatabase(String name, int mode,
                SQLiteDatabase.CursorFactory factory, DatabaseErrorHandler errorHandler)
        {
            if (null == getDatabasePath(name))
            {
                MyLog.e(TAG, "getDatabasePath(name) is null..");
                return null;
            }
            // Same as the overload above, but the error handler is passed through and the path is
            // given as an absolute string.
            return SQLiteDatabase.openOrCreateDatabase(getDatabasePath(name).getAbsolutePath(),
                    factory, errorHandler);
        }

    }

}

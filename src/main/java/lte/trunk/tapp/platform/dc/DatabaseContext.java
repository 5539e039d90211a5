/*
 * Wraps a Context so that SQLite databases opened through it live under /csdb instead of the app's
 * own database directory. getDatabasePath builds the path, creates an empty file if needed and
 * passes the file and its journal path to FileUtils.changeFileGroup. Both openOrCreateDatabase
 * overrides open whatever that method returns.
 */
package lte.trunk.tapp.platform.dc;

import android.content.Context;
import android.content.ContextWrapper;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

import lte.trunk.tapp.platform.FileUtils;
import lte.trunk.tapp.platform.LogUtils;
import lte.trunk.tapp.sdk.log.MyLog;

/**
 * 
 * Context that places databases in the csdb directory.<br/>
 * 
 */
public class DatabaseContext extends ContextWrapper
{
    private static final String TAG = "DC";
    private Context mContext;

    public DatabaseContext(Context base)
    {
        super(base);
        // Kept to pass to FileUtils.changeFileGroup.
        mContext = base;
    }

    @Override
    public File getDatabasePath(String name)
    {
        // Returns null when this check finds no csdb directory, so no file is created.
        File checkFileExistence = new File("csdb");
        if (!checkFileExistence.isDirectory())
        {
            MyLog.i(TAG, "csdb directory is not exist.");
            return null;
        }

        String dbPath = "/csdb" + File.separator + name;

        MyLog.i(TAG, "dbPath = " + LogUtils.toSafeText(dbPath));

        File dbFile = new File(dbPath);
        boolean isFileCreateSuccess = false;
        // An existing file counts as success. A failed createNewFile or an IOException leaves the
        // flag false, and the method returns null after the group changes.
        if (!dbFile.exists())
        {
            try
            {
                isFileCreateSuccess = dbFile.createNewFile();
            }
            catch (IOException e)
            {

                MyLog.i(TAG, Arrays.toString(e.getStackTrace()));
            }
        }
        else
        {
        	isFileCreateSuccess = true;
        }
        /*更改dbFile group*/
        FileUtils.changeFileGroup(mContext, dbPath);
        /*更改dbFile journal group,WAL没有journal文件*/
        String journalName = dbPath + "-journal";
        // The journal path is the database path plus -journal; its group is changed whether or not
        // that file exists.
        FileUtils.changeFileGroup(mContext, journalName);

        MyLog.i(TAG, "isFileCreateSuccess = " + isFileCreateSuccess);

        if (isFileCreateSuccess)
        {
            return dbFile;
        }

        return null;
    }

    /**
     * This method is needed for android 2.3 or below
     */
    @Override
    public SQLiteDatabase openOrCreateDatabase(String name,
            int mode,
            SQLiteDatabase.CursorFactory factory)
    {
        MyLog.i(TAG, "openOrCreateDatabase android < 2.3");
        // mode and factory are ignored; the database opens at whatever getDatabasePath returns.
        SQLiteDatabase result = SQLiteDatabase.openOrCreateDatabase(getDatabasePath(name), null);
        return result;
    }

    /**
      * This method is needed for android 4.0 or above
      */
    @Override
    public SQLiteDatabase openOrCreateDatabase(String name,
            int mode,
            SQLiteDatabase.CursorFactory factory,
            DatabaseErrorHandler errorHandler)
    {
        MyLog.i(TAG, "openOrCreateDatabase android > 4.0");
        // mode, factory and errorHandler are ignored, as in the three-argument overload.
        SQLiteDatabase result = SQLiteDatabase.openOrCreateDatabase(getDatabasePath(name), null);
        return result;
    }

}

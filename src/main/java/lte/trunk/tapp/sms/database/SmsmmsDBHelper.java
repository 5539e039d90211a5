/*
 * Manages the SQLite database that stores messages, conversation threads, download records,
 * receipts and do-not-disturb settings, with one database file per chosen directory. getDBHelper
 * lazily creates one shared helper, and changeUserDB or changeDefaultDB later replace it. Each
 * replacement wraps the context in CustomPathDatabaseContext so the file is opened under a given
 * directory instead of the default database folder, and hands a second wrapper for the same
 * directory to SmsmmsDBProvider. getDirPath picks that directory from the AES-encrypted user name
 * and from whether device-encrypted storage is supported. onCreate builds the current schema in
 * one pass, while onUpgrade brings an older file forward through cumulative version steps.
 */
package lte.trunk.tapp.sms.database;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.ContextWrapper;
import android.database.Cursor;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;

import lte.trunk.tapp.sdk.common.AES;
import lte.trunk.tapp.sdk.common.RuntimeEnv;
import lte.trunk.tapp.sdk.common.Utils;
import lte.trunk.tapp.sdk.log.MyLog;
import lte.trunk.tapp.sdk.sms.db.SmsmmsMetaData;
import lte.trunk.tapp.sdk.sms.utils.SmsDeUtils;
import lte.trunk.tms.api.sm.SMManager;

/**
 * Holds one shared SQLiteOpenHelper at schema version 17. The instance is swapped when the active
 * directory changes, so a reference kept from before a switch still points at the previous file.
 */
@SuppressLint("NewApi")
public class SmsmmsDBHelper extends SQLiteOpenHelper
{
    private static final String TAG = "SmsmmsDBHelper";

    /**
     * Written both under the class lock (getDBHelper) and outside it (the change methods);
     * volatile makes each new reference visible to other threads.
     */
    private static volatile SmsmmsDBHelper instance = null;

    private SmsmmsDBHelper(Context context)
    {
        // Version 17 is the value onUpgrade is measured against: a file stored with a lower
        // version is upgraded from that version, and a missing file runs onCreate.
        super(context, SmsmmsMetaData.SMSMMS_DB_NAME, null, 17);
    }

    /**
     * Builds the directory that holds a user's database file; no file name is appended here.
     */
    public static String getDirPath(String userName)
    {
        String enuserName = "";
        try
        {
            // If encryption throws, the error is only logged and enuserName keeps its empty
            // initial value.
            enuserName = AES.encrypt(userName);
        }
        catch (Exception e)
        {
            MyLog.e(TAG, "userName encrypt Exception:", e);
        }

        String path;
        // With device-encrypted storage the directory is the DE files folder plus the encrypted
        // name. Otherwise it is the manager's main files path exactly as returned, with no user
        // part appended.
        if (SmsDeUtils.isSupportDe)
        {
            path = SmsDeUtils.getDeFileDir() + File.separator + "files" + File.separator + enuserName;
        }
        else
        {
            path = SMManager.getDefaultManager().getFilesMainPath();
        }

        MyLog.i(TAG, "change db to path " + Utils.toSafeText(path));
        // Fallback for a null path. Both fallbacks append the encrypted name, unlike the non-DE
        // primary branch. The log line above prints the value from before this fallback.
        if (path == null)
        {
            if (SmsDeUtils.isSupportDe)
            {
                path = "/data/user_de/0/lte.trunk.tapp/files/" + enuserName;
            }
            else
            {
                path = "/data/data/lte.trunk.tapp/files/" + enuserName;
            }
        }

        return path;
    }

    /**
     * Only the context passed on the first call is used; later contexts are ignored until a change
     * method replaces the instance.
     */
    public static SmsmmsDBHelper getDBHelper(Context context)
    {
        synchronized (SmsmmsDBHelper.class)
        {
            if (instance == null)
            {
                instance = new SmsmmsDBHelper(context);
            }

            return instance;
        }
    }

    /**
     * Reads instance without a null check, so getDBHelper must already have run.
     * getWritableDatabase opens the current file, creating or upgrading it if needed, to learn its
     * full path. The check is a substring test: old "/a/files/X/name" contains new "/a/files/X",
     * so false is returned and nothing changes. Otherwise the singleton is replaced and true is
     * returned.
     */
    public static boolean changeUserDB(String userName, Context context)
    {
        String oldPath = instance.getWritableDatabase().getPath();
        String newPath = getDirPath(userName);

        if (oldPath.contains(newPath))
        {
            MyLog.i(TAG, "same path ,not need change");
            return false;
        }

        // getDirPath runs again for each wrapper, repeating the encryption and the log; both
        // wrappers point at the same directory.
        instance = new SmsmmsDBHelper(new CustomPathDatabaseContext(context, getDirPath(userName)));
        SmsmmsDBProvider.setDBHelper(new CustomPathDatabaseContext(context, getDirPath(userName)));

        MyLog.i(TAG, "changeDBName. username=" + Utils.toSafeText(userName));

        return true;
    }

    /**
     * Switches to a "default" subdirectory with no same-path check. The base folder comes from
     * RuntimeEnv.frmContext's files dir, or from the DE files dir when that storage is supported.
     */
    public static void changeDefaultDB(Context context)
    {
        String defaultDB;
        if (!SmsDeUtils.isSupportDe)
        {
            defaultDB = RuntimeEnv.frmContext.getFilesDir() + "/default";
        }
        else
        {
            defaultDB = SmsDeUtils.getDeFileDir() + File.separator + "default";
        }

        MyLog.i(TAG, "default db dir = " + Utils.toSafeText(defaultDB));

        instance = new SmsmmsDBHelper(new CustomPathDatabaseContext(context, defaultDB));
        SmsmmsDBProvider.setDBHelper(new CustomPathDatabaseContext(context, defaultDB));
    }


    /**
     * Creates the version-17 schema directly. Any column added here must also get a new step in
     * onUpgrade, or existing files upgraded from older versions will lack it.
     */
    @Override
    public void onCreate(SQLiteDatabase db)
    {
        MyLog.i(TAG, "onCreate()");
        // 创建smsmms表
        db.execSQL("CREATE TABLE [smsmms] (" + "[_id] INTEGER NOT NULL primary key autoincrement, "
                + "[thread_id] INTEGER NOT NULL," + "[address] TEXT," + "[direction] INTEGER NOT NULL,"
                + "[time] INTEGER NOT NULL," + "[read] INTEGER DEFAULT (1)," + "[status] INTEGER,"
                + "[type] TEXT," + "[subject] TEXT," + "[body] TEXT, " + "[groupid] TEXT, "
                + "[attach] TEXT, " + "[attachthumb] TEXT, " + "[attachenc] TEXT," + "[msgkey] TEXT,"
                + "[attach_time] INTEGER, " + "[msgsize] INTEGER, " + "[onlythumb] INTEGER, "
                + "[sdsip] TEXT, "

                + "[encryptstatus] INTEGER DEFAULT (0)," +

                "[audioinfo] INTEGER DEFAULT (0)," + "[seen] INTEGER DEFAULT (1)," +

                "[nas_tid] INTEGER DEFAULT (-1)," +

                "[cc_code] TEXT," + "[longitude] TEXT," + "[latitude] TEXT," + "[altitude] TEXT,"
                + "[addr_note] TEXT);");

        // Index on thread_id serves per-thread message queries. The threads table that follows has
        // status and read defaulting to 1 and the other counters defaulting to 0.
        db.execSQL("create index if not exists idx_smsmms on smsmms(thread_id)");

        // 创建threads表
        db.execSQL("CREATE TABLE [threads] ("
                + "[_id] INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "[extern_thread_id] INTEGER DEFAULT (0),"
                + "[date] INTEGER DEFAULT (0),"
                + "[message_count] INTEGER DEFAULT (0),"
                + "[recipient] TEXT,"
                + "[recipient_type] INTEGER DEFAULT (1),"
                + "[snippet] TEXT,"
                + "[snippet_cs] INTEGER DEFAULT (0),"
                + "[read] INTEGER DEFAULT (1),"
                + "[type] TEXT,"
                + "[error] INTEGER DEFAULT (0),"
                + "[has_attachment] INTEGER DEFAULT (0),"
                + "[status] INTEGER DEFAULT (1)," +

                "[thread_type] INTEGER DEFAULT (0)," +"[cc_code] TEXT" + ");");

        db.execSQL("CREATE TABLE [subsmsmms] ([_id] INTEGER NOT NULL primary key autoincrement, "
                + "[time] INTEGER, " + "[attach_time] INTEGER, " + "[address] TEXT,"
                + "[status] INTEGER)");

        // 创建下载轨迹表
        db.execSQL("CREATE TABLE downlog ([_id] INTEGER primary key autoincrement, "
                + "[downpath] varchar(100), " + "[filename] varchar(100),"
                + "[threadid] INTEGER DEFAULT (0), " + "[smsmmsid] INTEGER DEFAULT (0), "
                + "[taskid] TEXT DEFAULT NULL," + "[progress] INTEGER DEFAULT (0), "
                + "[downstatus] INTEGER DEFAULT (0)," + "[upstatus] INTEGER DEFAULT (0),"
                + "[encryptstatus] INTEGER DEFAULT (-1))");


        // In the unread do-not-disturb view below, each message is joined to its thread, and the
        // thread to an interest row by recipient address. When either cc_code is empty, the
        // address alone decides the match; when both are non-empty, the codes must also be equal.
        // Threads with no interest row still appear, with a null disturb. The WHERE on thread_id
        // keeps only messages whose thread exists.
        db.execSQL("CREATE TABLE receipt ([_id] INTEGER primary key autoincrement, "
                + "[packetid]  INTEGER DEFAULT (0), " + "[address] varchar(100)," +
                "[groupid] varchar(100)," + "[status] INTEGER DEFAULT (-1))");

        // 免打扰
        db.execSQL("CREATE TABLE interest ([_id] INTEGER primary key autoincrement, "
                + "[address] varchar(100), "
                + "[thread_type] INTEGER DEFAULT (0),"
                + "[disturb] INTEGER DEFAULT (0),"
                + "[cc_code] TEXT)");

        // 免打扰未读视图
        db.execSQL("CREATE VIEW view_unread_disturb AS " + " select smsmms._id,"
                + "smsmms.thread_id,nondisturb.recipient," + "smsmms.direction,smsmms.read,"
                + "smsmms.type,smsmms.time,nondisturb.thread_type,nondisturb.disturb "
                + "    from smsmms left outer join " + "        (           "
                + " select threads._id,threads.recipient,threads.thread_type,disturb            "
                + " from  threads left outer join interest             "
                + " on " + "                  (((interest.cc_code is '' OR threads.cc_code is '') AND threads.recipient = interest.address ) "
                + "                 OR (interest.cc_code is NOT '' AND threads.cc_code is NOT '' AND interest.cc_code = threads.cc_code AND threads.recipient = interest.address))"
                + "          )"
                + "as nondisturb where smsmms.thread_id = nondisturb._id ");
        // 创建索引表
        db.execSQL("create index if not exists idx_downlog on downlog(threadid)");
    }


    /**
     * Steps are cumulative: each block runs when oldVersion is at or below its threshold, so a
     * version-1 file passes through every block in order and a version-16 file only through the
     * last. Each block has its own try. An SQLiteException, such as adding a column that already
     * exists, is logged and skips only the remaining statements of that block.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        MyLog.i(TAG, "oldVersion " + oldVersion + " newVersion " + newVersion);
        if (oldVersion <= 2)
        {
            try
            {
                // The downlog ALTERs share this try, so a failure on any smsmms column before them
                // skips them too.
                db.execSQL("ALTER TABLE smsmms ADD attachthumb TEXT NULL ");
                db.execSQL("ALTER TABLE smsmms ADD attachenc TEXT NULL ");
                db.execSQL("ALTER TABLE smsmms ADD msgkey TEXT NULL ");
                db.execSQL("ALTER TABLE smsmms ADD msgsize INTEGER ");
                db.execSQL("ALTER TABLE smsmms ADD onlythumb INTEGER");
                db.execSQL("ALTER TABLE downlog ADD taskid TEXT NULL ");
                db.execSQL("ALTER TABLE downlog ADD upstatus INTEGER DEFAULT (0) ");
                db.execSQL("ALTER TABLE smsmms ADD sdsip TEXT NULL");
            }
            catch (SQLiteException e)
            {
                MyLog.e(TAG, "onUpgrade invalid operation .");
            }
        }

        // 出现第三版本
        if (oldVersion <= 3)
        {
            try
            {
                // For oldVersion 2 or lower the block above already added onlythumb, so this ALTER
                // fails and the block ends at its catch. For oldVersion 3 it adds both columns.
                db.execSQL("ALTER TABLE smsmms ADD onlythumb INTEGER");
                db.execSQL("ALTER TABLE smsmms ADD sdsip TEXT NULL");
            }
            catch (SQLiteException e)
            {
                MyLog.e(TAG, "onUpgrade invalid operation .");
            }
        }

        if (oldVersion <= SmsmmsMetaData.SMSMMS_DB_VERSION_40)
        {
            try
            {
                db.execSQL("ALTER TABLE smsmms ADD sdsip TEXT NULL");
            }
            catch (SQLiteException e)
            {
                MyLog.e(TAG, "onUpgrade invalid operation .");
            }
        }

        if (oldVersion <= SmsmmsMetaData.SMSMMS_DB_VERSION_50)
        {
            try
            {
                // The ALTER must come first because the UPDATE writes thread_type.
                // COUNT(smsmms.groupid) counts only non-null values, so a thread is set to 1 once
                // any of its messages has a group id. For example, three messages all with null
                // groupid give 0, and the thread keeps the default 0.
                db.execSQL("ALTER TABLE threads ADD thread_type INTEGER DEFAULT 0");
                db.execSQL("UPDATE threads "
                        + " SET thread_type = 1 "
                        + " WHERE _id IN "
                        + " ( "
                        + " SELECT threads._id FROM threads, "
                        + " ( "
                        + " SELECT threads._id,COUNT(smsmms.groupid) AS groupcount FROM smsmms,threads WHERE smsmms.thread_id = threads._id GROUP BY threads._id "
                        + " ) AS t2 " + " WHERE threads._id = t2._id AND t2.groupcount >0 "
                        + " ) "
                        );
            }
            catch (SQLiteException e)
            {
                MyLog.e(TAG, "onUpgrade invalid operation .");
            }
        }

        if (oldVersion <= 6)
        {
            try
            {
                db.execSQL("ALTER TABLE smsmms ADD audioinfo INTEGER DEFAULT 0");
            }
            catch (SQLiteException e)
            {
                MyLog.e(TAG, "onUpgrade invalid operation .");
            }
        }

        if (oldVersion <= 7)
        {
            try
            {
                db.execSQL("ALTER TABLE smsmms ADD seen INTEGER DEFAULT 1");
                // Existing rows get seen 1 from the default. Then unread messages with audioinfo
                // above 0 are set to 0; this relies on audioinfo having been added by the previous
                // step.
                db.execSQL("UPDATE smsmms SET seen = 0 WHERE read = 0 AND audioinfo>0 ");
            }
            catch (SQLiteException e)
            {
                MyLog.e(TAG, "onUpgrade invalid operation .");
            }
        }
        
        if (oldVersion <= SmsmmsMetaData.SMSMMS_DB_VERSION_80)
        {
            try
            {
                // Overwrites seen for every direction-1 row, including any 0 values set by the
                // step above.
                db.execSQL("UPDATE smsmms SET seen = -1 WHERE  direction = 1");
            }
            catch (SQLiteException e)
            {
                MyLog.e(TAG, "onUpgrade invalid operation .");
            }
        }

        if (oldVersion <= 9)
        {
            try
            {
                // IF NOT EXISTS lets this run safely on a file that already has the table.
                db.execSQL("CREATE TABLE IF NOT EXISTS receipt ([_id] INTEGER primary key autoincrement, "
                        + "[packetid]  INTEGER DEFAULT (0), " + "[address] varchar(100)," +
                        "[groupid] varchar(100)," + "[status] INTEGER DEFAULT (-1))");
            }
            catch (SQLiteException e)
            {
                MyLog.e(TAG, "onUpgrade invalid operation .");
            }
        }


        if (oldVersion <= 10)
        {
            try
            {
                // This interest table has no cc_code column; step 15 adds it. The view here
                // matches on recipient and thread_type only, and step 15 replaces it.
                db.execSQL("CREATE TABLE IF NOT EXISTS interest ([_id] INTEGER primary key autoincrement, "
                        + "[address] varchar(100), "
                        + "[thread_type] INTEGER DEFAULT (0),"
                        + "[disturb] INTEGER DEFAULT (0))");

                db.execSQL("CREATE VIEW IF NOT EXISTS view_unread_disturb AS " + " SELECT smsmms._id,"
                        + "smsmms.thread_id,nondisturb.recipient," + "smsmms.direction,smsmms.read,"
                        + "smsmms.type,smsmms.time,nondisturb.thread_type,nondisturb.disturb "
                        + "    FROM smsmms LEFT OUTER JOIN " + "        (           "
                        + " SELECT threads._id,threads.recipient,threads.thread_type,disturb            "
                        + " FROM  threads LEFT OUTER JOIN interest             " + "ON threads.recipient = interest.address             "
                        + " AND  threads.thread_type = interest.thread_type" + "         )AS nondisturb WHERE smsmms.thread_id = nondisturb._id ");
            }
            catch (SQLiteException e)
            {
                MyLog.e(TAG, "onUpgrade invalid operation .");
            }
        }

        if (oldVersion <= 11)
        {
            try
            {
                db.execSQL("ALTER TABLE smsmms ADD nas_tid INTEGER DEFAULT -1");
            }
            catch (SQLiteException e)
            {
                MyLog.e(TAG, "onUpgrade invalid operation .");
            }
        }

        if (oldVersion <= 12)
        {
            try
            {
                // Both columns share one try: if threads already has cc_code, smsmms is not
                // altered in this block.
                db.execSQL("ALTER TABLE threads ADD cc_code TEXT");
                db.execSQL("ALTER TABLE smsmms ADD cc_code TEXT");
            }
            catch (SQLiteException e)
            {
                MyLog.e(TAG, "onUpgrade invalid operation .");
            }
        }

        if (oldVersion <= 14)
        {
            try
            {
                // Inserts an interest row with disturb 0 for each thread that has no row matching
                // its recipient and thread_type. It runs before step 15 adds interest.cc_code, so
                // these rows hold null in that column once it exists.
                db.execSQL(" insert into interest "
                        + "('address','thread_type','disturb') "
                        + " select threads.recipient ,threads.thread_type,'0' "
                        + " from threads "
                        + " where _id not in "
                        + " ( "
                        + "    select threads._id "
                        + "    from threads,interest "
                        + "    where " + "     threads.recipient = interest.address "
                        + "    and threads.thread_type = interest.thread_type"
                        + " )");
            }
            catch (SQLiteException e)
            {
                MyLog.e(TAG, "onUpgrade invalid operation .");
            }
        }
        if (oldVersion <= 15)
        {
            try
            {
                db.execSQL("ALTER TABLE interest ADD cc_code TEXT");
                // DROP VIEW has no IF EXISTS. If the view is absent, the exception ends this block
                // after cc_code was added, and the view is not rebuilt.
                db.execSQL("DROP VIEW view_unread_disturb");
                // The rebuilt view adds smsmms.cc_code to its columns. Besides the address and
                // cc_code rule, it also requires matching thread_type.
                db.execSQL("CREATE VIEW IF NOT EXISTS view_unread_disturb AS "
                        + " SELECT smsmms._id,"
                        + "smsmms.thread_id,nondisturb.recipient," + "smsmms.direction,smsmms.read,"
                        + "smsmms.type,smsmms.time,smsmms.cc_code,nondisturb.thread_type,nondisturb.disturb "
                        + "    FROM smsmms LEFT OUTER JOIN " + "        (           "
                        + " SELECT threads._id,threads.recipient,threads.thread_type,disturb            "
                        + " FROM  threads LEFT OUTER JOIN interest             "
                        + "ON " + "                      (((interest.cc_code is '' OR threads.cc_code is '') AND threads.recipient = interest.address ) "
                        + "                     OR (interest.cc_code is NOT '' AND threads.cc_code is NOT '' AND interest.cc_code = threads.cc_code AND threads.recipient = interest.address))"
                        + "              AND  threads.thread_type = interest.thread_type" + "         )AS nondisturb WHERE smsmms.thread_id = nondisturb._id ");
            }
            catch (SQLiteException e)
            {
                MyLog.e(TAG, "onUpgrade invalid operation .");
            }
        }

        if (oldVersion <= 16)
        {
            try
            {
                // Location values are stored as TEXT, one column each, all added in one try.
                db.execSQL("ALTER TABLE smsmms ADD longitude TEXT");
                db.execSQL("ALTER TABLE smsmms ADD latitude TEXT");
                db.execSQL("ALTER TABLE smsmms ADD altitude TEXT");
                db.execSQL("ALTER TABLE smsmms ADD addr_note TEXT");
            }
            catch (SQLiteException e)
            {
                MyLog.e(TAG, "onUpgrade invalid operation .");
            }
        }

    }


    /**
     * Null-tolerant close, so callers can pass a cursor that may not have been created.
     */
    protected void closeCursor(Cursor cursor)
    {
        if (cursor != null)
        {
            cursor.close();
        }
    }

    /**
     * 主要用于指定该数据库的路径
     * 
     */
    public static class CustomPathDatabaseContext extends ContextWrapper
    {
        /**
         * Directory for the database file. When null, getDatabasePath returns null and both open
         * methods return null instead of opening anything.
         */
        private String mDirPath = null;

        public CustomPathDatabaseContext(Context base, String dirPath)
        {
            super(base);

            mDirPath = dirPath;
        }

        /**
         * Joins the directory and name, e.g. "/d/files/u" and "sms.db" give "/d/files/u/sms.db".
         * Missing parent directories are created. A failed mkdirs or canonical-path lookup is only
         * logged, and the File is still returned.
         */
        @Override
        public File getDatabasePath(String name)
        {
            if (mDirPath == null)
            {
                MyLog.i(TAG, "getDatabasePath mDirPath is null.");
                return null;
            }

            File result = new File(mDirPath + File.separator + name);
            try
            {
                MyLog.i(TAG, "db path is " + Utils.toSafeText(result.getCanonicalPath()));
            }
            catch (Exception e)
            {
                MyLog.e(TAG, "db path create fail");
            }

            if (!result.getParentFile().exists())
            {
                if (!result.getParentFile().mkdirs())
                {
                    MyLog.e(TAG, "getDatabasePath mkdir fail..");
                }
            }

            return result;
        }

        @Override
        public SQLiteDatabase openOrCreateDatabase(String name, int mode,
                SQLiteDatabase.CursorFactory factory)
        {
            // getDatabasePath is evaluated twice here, repeating its log and directory check. mode
            // is ignored, and the file is opened at the custom path.
            if (getDatabasePath(name) == null)
            {
                MyLog.e(TAG, "getDatabasePath(name) is null..");
                return null;
            }

            return SQLiteDatabase.openOrCreateDatabase(getDatabasePath(name), factory);
        }

        @Override
        public SQLiteDatabase openOrCreateDatabase(String name, int mode,
                SQLiteDatabase.CursorFactory factory, DatabaseErrorHandler errorHandler)
        {
            if (getDatabasePath(name) == null)
            {
                MyLog.e(TAG, "getDatabasePath(name) is null..");
                return null;
            }

            // Same as the overload above, but opens by absolute path string and passes the error
            // handler through; mode is again ignored.
            return SQLiteDatabase.openOrCreateDatabase(getDatabasePath(name).getAbsolutePath(),
                    factory, errorHandler);
        }
    }
}

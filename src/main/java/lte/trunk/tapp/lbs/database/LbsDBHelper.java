/*
 * Keeps the SQLite database that holds the downlog and subscribe tables as one process-wide
 * helper. getDBHelper builds that helper lazily with the caller's context, so the database sits in
 * the default location. initLbsDbInstance replaces it with a helper whose wrapper context
 * redirects database files into the directory chosen by getDirPath. Because instance is reassigned
 * unconditionally, callers that kept the helper they fetched before that call still use the
 * earlier one. onCreate builds both tables at the current schema, and onUpgrade walks older
 * databases forward one version step at a time up to VERSION.
 */
package lte.trunk.tapp.lbs.database;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;

import lte.trunk.tapp.lbs.service.LbsService;
import lte.trunk.tapp.lbs.utils.LbsUtils;
import lte.trunk.tapp.sdk.common.FileUtility;
import lte.trunk.tapp.sdk.common.RuntimeEnv;
import lte.trunk.tapp.sdk.common.Utils;
import lte.trunk.tapp.sdk.lbs.db.LbsMetaData;
import lte.trunk.tapp.sdk.log.MyLog;

public class LbsDBHelper extends SQLiteOpenHelper {
    /**
     * Full path of a database file; onCreate checks whether a file exists here before it clears
     * the map files.
     */
    private static final String DB_PATH_PREFIX = "/data/data/lte.trunk.tapp.telephony/databases/lbs.db";

    private static final String TAG = "LbsDBHelper";

    /**
     * The class lock guards this field in getDBHelper, but initLbsDbInstance writes it without
     * that lock. volatile makes that write visible to other threads.
     */
    private static volatile LbsDBHelper instance = null;

    /**
     * Schema version passed to SQLiteOpenHelper; raising it makes onUpgrade run with the stored
     * version, so each increase needs a matching step there.
     */
    private static final int VERSION = 4;

    private LbsDBHelper(Context context) {
        super(context, LbsMetaData.LBS_DB_NAME, null, VERSION);
    }

    public static LbsDBHelper getDBHelper(Context context) {
        // The whole check-and-create runs under the class lock, so concurrent first calls still
        // build only one helper.
        synchronized (LbsDBHelper.class) {
            if (instance == null) {
                instance = new LbsDBHelper(context);
            }
            return instance;
        }
    }

    /**
     * Builds two separate wrapper contexts. setDBHelper goes through getDBHelper, which returns
     * the instance assigned one line earlier, so the provider shares that helper.
     */
    public static void initLbsDbInstance(Context context) {
        instance = new LbsDBHelper(new CustomPathDatabaseContext(context, getDirPath()));
        LbsDBProvider.setDBHelper(new CustomPathDatabaseContext(context, getDirPath()));
        MyLog.i(TAG, "init initLbsDbInstance when service ready");
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        MyLog.i(TAG, "onCreate()");
        // The fresh schema already contains currentsize and installtype. A new database is created
        // directly at VERSION and never runs the onUpgrade steps.
        db.execSQL("CREATE TABLE downlog ([_id] INTEGER primary key autoincrement, [taskid] varchar(100), [downpath] varchar(100), [filename] varchar(100),[fullfilename] varchar(200),[areacode] varchar(100), [areadescription] varchar(100), [fileversion] varchar(100), [filesize] INTEGER DEFAULT (0), [progress] INTEGER DEFAULT (0), [downstatus] INTEGER DEFAULT (0),[encryptstatus] INTEGER DEFAULT (-1),[currentsize] INTEGER DEFAULT (0),[installtype] INTEGER DEFAULT (0))");
        db.execSQL("CREATE TABLE subscribe ([_id] INTEGER primary key autoincrement, [user] TEXT NOT NULL, [groupid] TEXT NOT NULL, [status] INTEGER NOT NULL)");

        // Map files are deleted only when a maps directory is known and no database file exists at
        // DB_PATH_PREFIX; if that file exists, the maps are kept.
        if (RuntimeEnv.getTAppAbsolutePath("maps") != null) {
            if (!LbsService.isFileExists(DB_PATH_PREFIX)) {
                FileUtility.delFiles(RuntimeEnv.getTAppAbsolutePath("maps"));
            }
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        MyLog.i(TAG, "onUpgrade(), newVersion: " + newVersion + ", oldVersion: " + oldVersion);
        // Each step runs only when oldVersion matches it, then advances oldVersion, so the steps
        // fall through in order. For example, 1 to 4 runs onUpgrade1, then onUpgrade2, then
        // onUpgrade3; 3 to 4 runs only onUpgrade3.
        if (oldVersion == 1 && oldVersion < newVersion) {
            onUpgrade1(db);
            oldVersion++;
        }

        if (oldVersion == 2 && oldVersion < newVersion) {
            onUpgrade2(db);
            oldVersion++;
        }

        if (oldVersion == 3 && oldVersion < newVersion) {
            onUpgrade3(db);
            oldVersion++;
        }
    }

    /**
     *
     * lbs版本1数据库升级到2逻辑
     */
    private void onUpgrade1(SQLiteDatabase db) {
        // Any SQL failure is only logged, so the upgrade goes on and the stored version still
        // advances.
        try {
            db.execSQL("ALTER TABLE downlog ADD currentsize INTEGER DEFAULT (0) ");
            // Backfills the byte count from the percentage using integer arithmetic: filesize 250
            // at progress 40 gives 250/100 = 2, then 2*40 = 80.
            db.execSQL("UPDATE downlog SET currentsize = (filesize / 100 * progress) ");
        } catch (android.database.sqlite.SQLiteException e) {
            MyLog.e(TAG, "onUpgrade SQLiteException : ");
        }
    }

    /**
     *
     * lbs版本2数据库升级到3逻辑
     */
    private void onUpgrade2(SQLiteDatabase db) {
        try {
            db.execSQL("ALTER TABLE downlog ADD installtype INTEGER DEFAULT (0) ");
        } catch (android.database.sqlite.SQLiteException e) {
            MyLog.e(TAG, "onUpgrade SQLiteException : ");
        }
    }

    /**
     *
     * lbs版本3数据库升级到4逻辑
     */
    private void onUpgrade3(SQLiteDatabase db) {
        // A version-3 database can lack installtype when the step-2 ALTER failed, because that
        // failure was only logged. Checking first avoids a duplicate-column error.
        if(!hasColumn(db, "installtype")) {
            try {
                db.execSQL("ALTER TABLE downlog ADD installtype INTEGER DEFAULT (0) ");
            } catch (android.database.sqlite.SQLiteException e) {
                MyLog.e(TAG, "onUpgrade SQLiteException : ");
            }
        }
    }

    /**
     * A LIMIT 0 query returns no rows but still describes the columns, so getColumnIndex gives -1
     * for a missing column. Any exception, such as a missing downlog table, yields false.
     */
    private boolean hasColumn(SQLiteDatabase db, String columnName) {
        Cursor cursor = null;
        try {
            boolean exists = false;
            cursor = db.rawQuery(
                    "SELECT * FROM  downlog LIMIT 0", null);
            if (null != cursor && -1 != cursor.getColumnIndex(columnName)) {
                exists = true;
            } else {
                exists = false;
            }
            return exists;
        } catch (Exception e) {
            Log.e(TAG,"checkColumnExists1..." + e.getMessage());
            System.out.println(e);

        } finally {
            if (null != cursor && !cursor.isClosed()){
                cursor.close();
            }
        }

        return false;
    }

    /**
     * 关闭游标
     * @param cursor 游标对象
     */
    protected void closeCursor(Cursor cursor) {
        // Accepts null so that callers can close without checking first.
        if (null != cursor) {
            cursor.close();
        }
    }

    /**
     * Context wrapper that makes database path lookups and opens through it resolve under mDirPath
     * instead of the app's default database directory.
     */
    public static class CustomPathDatabaseContext extends ContextWrapper {
        private String mDirPath;

        public CustomPathDatabaseContext(Context base, String dirPath) {
            super(base);
            this.mDirPath = dirPath;
        }

        @Override
        public File getDatabasePath(String name) {
            // With no directory set, this returns null, and both openOrCreateDatabase overloads
            // then return null too.
            if (mDirPath == null) {
                MyLog.i(TAG, "getDatabasePath mDirPath is null.");
                return null;
            }
            File result = null;
            result = new File(mDirPath + File.separator + name);
            // Missing parent directories are created here. A mkdirs failure is only logged, and
            // the path is still returned, so the later open can fail.
            File parent = result.getParentFile();
            if (parent != null) {
                if (!parent.exists()) {
                    // Create the directory
                    if (!parent.mkdirs()) {
                        MyLog.e(TAG, "getDatabasePath mkdir fail..");
                    }
                }
            }

            return result;
        }

        /**
         * Opens or creates the database under the custom directory.
         * **/
        @Override
        public SQLiteDatabase openOrCreateDatabase(String name, int mode,
                                                   SQLiteDatabase.CursorFactory factory) {
            // The mode argument is ignored. getDatabasePath runs twice, and each call may create
            // directories.
            if (getDatabasePath(name) == null) {
                MyLog.e(TAG, "getDatabasePath(name) is null..");
                return null;
            }
            return SQLiteDatabase.openOrCreateDatabase(getDatabasePath(name), factory);
        }

        /**
         * Opens or creates the database under the custom directory.
         * **/
        @Override
        public SQLiteDatabase openOrCreateDatabase(String name, int mode,
                                                   SQLiteDatabase.CursorFactory factory, DatabaseErrorHandler errorHandler) {
            if (getDatabasePath(name) == null) {
                MyLog.e(TAG, "getDatabasePath(name) is null..");
                return null;
            }
            // Forwards the error handler and opens by absolute path string.
            return SQLiteDatabase.openOrCreateDatabase(getDatabasePath(name).getAbsolutePath(),
                    factory, errorHandler);

        }
    }

        /**
        * 获得数据库目录路径。
        * @return 路径
        */
    public static String getDirPath() {
        // Fallback result, used when the package manager is null, the package name is empty,
        // PackageInfo is null, or the package is not found.
        String databasesDirP = "/data/data/lte.trunk.tapp/databases/";
        // When device-encrypted storage is supported, a fixed user-0 path wins before any package
        // lookup.
        if(LbsUtils.isSupportDe){
            return "/data/user_de/0/lte.trunk.tapp/databases/";
        }
        PackageManager pm = RuntimeEnv.appContext.getPackageManager();
        if (pm != null) {
            try {
                String packageName = RuntimeEnv.appContext.getPackageName();
                MyLog.i(TAG, "this packageName = " + Utils.toSafeText(packageName));
                if (!TextUtils.isEmpty(packageName)) {
                    PackageInfo pi = pm.getPackageInfo(packageName, 0);
                    if (pi != null) {
                        String sharedId = pi.sharedUserId;
                        MyLog.i(TAG, "this sharedId = " + Utils.toSafeText(sharedId));
                        // A shared user id takes precedence over the package name. For example, a
                        // sharedUserId "a.b" gives "/data/data/a.b/databases". These branches have
                        // no trailing slash, unlike the fixed paths.
                        if (!TextUtils.isEmpty(sharedId)) {
                            databasesDirP = "/data/data/" + sharedId + "/" + "databases";
                        } else {
                            databasesDirP = "/data/data/" + packageName + "/" + "databases";
                        }
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
                MyLog.i(TAG, "no PackageInfo");
            }
        }
        return databasesDirP;
    }

}

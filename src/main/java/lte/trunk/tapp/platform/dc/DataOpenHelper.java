/*
 * Builds and maintains the SQLite configuration database as a single shared helper. On first
 * creation it creates name/value tables and the cm_schema catalogue, seeds them from the "tapp"
 * and "platform" XML templates, and then overlays values taken from older databases if they are
 * found. On a TD terminal the older source is /csdb/pctool.db, which supplies both platform
 * settings and contacts, and on any terminal it can also be tapp.db. Later on, the code applies
 * table upgrades described by Table/Method beans, versioned through cm_schema, and moves per-user
 * mdc and userdata settings into a directory named after the encrypted user name. Upgrade progress
 * is recorded as strings in the "storedata" SharedPreferences.
 */
package lte.trunk.tapp.platform.dc;

import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lte.trunk.tapp.platform.FileUtility;
import lte.trunk.tapp.platform.FileUtils;
import lte.trunk.tapp.sdk.common.AES;
import lte.trunk.tapp.sdk.log.MyLog;
import lte.trunk.tapp.sdk.util.DeviceUtil;
import lte.trunk.tms.api.cm.bean.databean.DataFields;
import lte.trunk.tms.api.cm.bean.databean.TableField;
import lte.trunk.tms.om.cm.CmXmlProcessor;
import lte.trunk.tms.platform.dc.SqlProcess;
import lte.trunk.tms.platform.dc.bean.Data;
import lte.trunk.tms.platform.dc.bean.Method;
import lte.trunk.tms.platform.dc.bean.Table;

/**
 * 通用SQLiteOpenHelper
 */
public class DataOpenHelper extends SQLiteOpenHelper
{
    private static final String TAG = "DC";

    /**
     * Values written under CONFIG_UPGRADE_PROGRESS in "storedata", stored as decimal strings.
     * onCreate writes NONEED, onUpgrade writes NULL when a previous user is stored, and
     * userDataUpgrade writes SUCCESS.
     */
    public static final int CONFIG_UPGRADE_NONEED = 1;
    public static final int CONFIG_UPGRADE_NULL = 2;
    public static final int CONFIG_UPGRADE_SUCCESS = 3;

    /**
     * The schema version passed to SQLiteOpenHelper. onUpgrade compares oldVersion against this
     * same constant.
     */
    private static final int VERSION = 1;

    /**
     * Database file used on public terminals. TD terminals use TMS_CM_DB_NAME, and tapp.db is only
     * read as a migration source.
     */
    private static final String TAPP_DB_NAME = "tapp_cm.db";

    private static final String TAPP_OLD_DB_NAME = "tapp.db";

    private static final String TMS_CM_DB_NAME = "tms_cm.db";

    /**
     * Name/value tables created in onCreate. TD terminals also get cm_platform_config, while
     * public terminals get only cm_tapp_config.
     */
    private static final String[] DB_TABLENAMES_TD = { "cm_tapp_config", "cm_platform_config" };

    private static final String[] DB_TABLENAMES_PUB = { "cm_tapp_config" };

    /**
     * This and the other string constants up to SWITCH_OFF are the fixed values that
     * updateValueAfterSmoothing forces onto some keys after tapp.db is migrated.
     */
    private static final String VIDEO_PERIODIC_HEART = "15";

    private static final String SIP_MODE_UDP = "0";

    private static final String RTP_PACKET_LOSS_PERCENT_LOWER_LIMIT = "2";

    private static final String SWITCH_ON = "0";

    private static final String SWITCH_OFF = "1";

    /**
     * Fixed once, when the class loads, by the terminal-type check in the static block below. It
     * does not change afterwards.
     */
    private static final String[] DB_TABLENAMES;

    /**
     * Guards the lazy creation of the singleton in getDatabaseHelper.
     */
    private static final Object LOCK = new Object();

    /**
     * Absolute paths to the migration source database and its rollback journal. Both are built
     * from File.separator.
     */
    private static final String PCTOOL_DATABASE_NAME = "/csdb"
            + File.separator + "pctool.db";

    private static final String PCTOOL_JOURNAL_DATABASE_NAME = "/csdb"
            + File.separator + "pctool.db-journal";

    /**
     * A pctool.db smaller than 10 * 1024 = 10240 bytes is treated as unusable, and checkPctoolDB
     * deletes it.
     */
    private static final long PCTOOLDB_LENGTH_LIMIT = 10 * 1024;

    static
    {
        if(DeviceUtil.isTDTerminal())
        {
            DB_TABLENAMES = DB_TABLENAMES_TD;
        }
        else
        {
            DB_TABLENAMES = DB_TABLENAMES_PUB;
        }
    }

    /**
     * The context given to the constructor. On TD terminals this is the shared DatabaseContext
     * instance, not the caller's context, and it is used for preferences, templates and file
     * paths.
     */
    private Context mContext = null;

    /**
     * The singleton instance, created only inside getDatabaseHelper while LOCK is held.
     */
    private static DataOpenHelper mDataOpenHelper = null;

    /**
     * The context of the first caller of getDatabaseHelper. checkTappDB uses it to locate tapp.db.
     */
    private static Context originContext = null;

    /**
     * 获取DatabaseHelper，单例模式
     *
     * @return DataOpenHelper
     */
    public static DataOpenHelper getDatabaseHelper(Context context)
    {
        // The check and the creation happen under one lock, so concurrent first calls build only
        // one helper. Every later call returns that helper and ignores its own context argument.
        synchronized(LOCK)
        {
            if(mDataOpenHelper == null)
            {
                // Only the first call's context is kept. originContext is static, so checkTappDB
                // sees it even when mContext is a wrapper.
                originContext = context;
                if (DeviceUtil.isTDTerminal())
                {
                    MyLog.i(TAG, "SQLiteOpenHelper getDatabaseHelper isTDTerminal");
                    // mDbContext is static and reused, so one DatabaseContext wraps the first
                    // caller's context.
                    if (mDbContext == null) {
                        mDbContext = new DatabaseContext(context);
                    }
                    // TD terminals open tms_cm.db through the wrapper context, while public
                    // terminals open tapp_cm.db directly with the caller's context.
                    mDataOpenHelper = new DataOpenHelper(mDbContext, TMS_CM_DB_NAME);
                }
                else
                {
                    MyLog.i(TAG, "SQLiteOpenHelper getDatabaseHelper isPublicTerminal");
                    mDataOpenHelper = new DataOpenHelper(context, TAPP_DB_NAME);
                }

            }

            return mDataOpenHelper;
        }
    }

    /**
     * 构造函数
     */
    public DataOpenHelper(Context context, String databaseName)
    {
        // Uses a null cursor factory and the fixed VERSION. The database itself is opened lazily
        // by SQLiteOpenHelper on the first getReadable/WritableDatabase call.
        this(context, databaseName, null, VERSION);
    }

    public DataOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version)
    {
        super(context, name, factory, version);
        mContext = context;

    }

    /**
     * Format template for the generic name/value tables. Because name is UNIQUE, a second plain
     * INSERT of the same key fails, which is why initTAppData checks for the key first.
     */
    private static final String DB_CREATETABLE = "CREATE TABLE IF NOT EXISTS %s( "
            + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
            + "name TEXT NOT NULL UNIQUE, value TEXT NOT NULL)";

    /**
     * Format template for the contacts table that syncContactsDB fills from the PHONE_BOOK_TABLE
     * rows of pctool.db.
     */
    private static final String DB_CONTACTS3_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS %s( "
            + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
            + "userid TEXT, " + "tmonumber1 TEXT, " + "tmonumber2 TEXT, "
            + "tmonumber3 TEXT, " + "pubnumber TEXT, " + "note TEXT)";

    /**
     * Format template for cm_schema, the catalogue that records each table's category, owner,
     * tabletype, xml flag and version string. The getCmSchema*, queryCmSchemaVersion and
     * setTableCurrentVersion methods query or update it.
     */
    private static final String DB_CM_SCHEMA_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS %s( "
            + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
            + "tablename TEXT NOT NULL UNIQUE, "
            + "category INTEGER NOT NULL, "
            + "owner INTEGER NOT NULL, "
            + "tabletype INTEGER NOT NULL, "
            + "xml INTEGER NOT NULL, "
            + "version TEXT NOT NULL)";

    private static DatabaseContext mDbContext = null;

    /**
     * Creates cm_schema and registers the tables made in onCreate, each starting at version '0'.
     * TD terminals get two extra rows, including cm_contacts3_config with tabletype 1, which
     * getCmSchemaMutliTableNameList(1) later returns.
     */
    private void createCmSchemaTable(SQLiteDatabase db)
    {
        String createtable = String.format(DB_CM_SCHEMA_TABLE_CREATE, "cm_schema");
        db.execSQL(createtable);

        // The numeric columns are given as quoted literals. SQLite stores them in INTEGER columns
        // through type affinity.
        String insertSql = "INSERT INTO cm_schema(tablename, category, owner, tabletype, xml, version) VALUES('cm_tapp_config', '0', '0', '0', '1' ,'0')";
        db.execSQL(insertSql);
        if (DeviceUtil.isTDTerminal())
        {
            insertSql = "INSERT INTO cm_schema(tablename, category, owner, tabletype, xml, version) VALUES('cm_platform_config', '1', '1', '0', '1', '0')";
            db.execSQL(insertSql);

            insertSql = "INSERT INTO cm_schema(tablename, category, owner, tabletype, xml, version) VALUES('cm_contacts3_config', '1', '2', '1', '1', '0')";
            db.execSQL(insertSql);
        }
    }

    /**
     * Runs once, when the database file is first created. Tables are made and seeded from the
     * templates before any migration runs, because smoothingUpgradeDb only UPDATEs keys that
     * already exist. If the order were reversed, values from the older databases would be dropped.
     * Progress flags are written last.
     */
    @Override
    public void onCreate(SQLiteDatabase db)
    {
        String tablename = null;
        String createtable = null;

        // One name/value table per entry of DB_TABLENAMES, for example cm_tapp_config and
        // cm_platform_config on a TD terminal.
        for (String name : DB_TABLENAMES)
        {
            tablename = name;
            MyLog.i(TAG, "tablename = " + tablename);
            createtable = String.format(DB_CREATETABLE, name);
            db.execSQL(createtable);
        }
        createCmSchemaTable(db);

        // 初始化T应用CM数据
        initTAppData(db);

        // 初始化平台CM数据
        initPlatformData(db);
        // The pctool migration runs only on TD terminals. It needs a readable pctool.db of at
        // least 10240 bytes and either no journal or a journal that was deleted successfully.
        if (DeviceUtil.isTDTerminal())
        {
            MyLog.i(TAG, "onCreate, start smoothing td db");
            createContactTable(db);
            // If checkPctoolDbJournal returns true, the journal could not be read or could not be
            // deleted. In that case the whole pctool migration is skipped, and pctool.db is not
            // deleted.
            if (checkPctoolDB() && !checkPctoolDbJournal())
            {
                try
                {
                    Map<String, String> pctoolDbDatas = getPctoolDbData();
                    smoothingUpgradeDb(db, pctoolDbDatas, "cm_platform_config");
                    syncContactsDB(db);
                }
                catch (Exception e)
                {
                    MyLog.e(TAG, "smoothing td db Exception " + Arrays.toString(e.getStackTrace()));
                }
                // This line sits outside the try block, so pctool.db is removed after an attempted
                // migration even if the migration threw. The migration therefore does not run
                // again.
                deletePctoolDb();
            }
            MyLog.i(TAG, "onCreate, end smoothing td db");
        }

        // 平滑升级数据库，用tapp.db的数据替换到当前数据库中
        if (checkTappDB())
        {
            MyLog.i(TAG, "onCreate, start smoothing tapp db");
            try
            {
                // Values from the old om_config table overwrite only the keys already seeded in
                // cm_tapp_config. Afterwards, updateValueAfterSmoothing forces the fixed values
                // onto the keys it lists.
                Map<String, String> pTappDbDatas = getTAppDbData();
                smoothingUpgradeDb(db, pTappDbDatas, "cm_tapp_config");
                // 升级时更新特殊参数
                updateValueAfterSmoothing(db, "cm_tapp_config");
            }
            catch (Exception e)
            {
                MyLog.e(TAG, "smooth tapp db error");
            }
        }

        // These run on every creation, whether or not a migration happened. The contacts progress
        // is stored as the string "4".
        setDefaulConfigtUpgrade(CONFIG_UPGRADE_NONEED);
        setDefaulContactstUpgrade(4);
    }

    /**
     * Creates cm_contacts3_config. It is called only on TD terminals, before syncContactsDB
     * inserts into this table.
     */
    private void createContactTable(SQLiteDatabase db)
    {
        String createtable = String.format(DB_CONTACTS3_TABLE_CREATE, "cm_contacts3_config");

        db.execSQL(createtable);
    }

    /**
     * 初始化T应用的CM数据
     * 如果该条key不存在，那么这是一条新增的数据，那么直接插入DB即可，如果该条key存在，那么以DB中的该key值为准，不进行覆盖。
     * @param db
     */
    private void initTAppData(SQLiteDatabase db)
    {
        // Inserts template keys that are missing and leaves the stored values of existing keys
        // unchanged. Because of this, the method can be run more than once, and isValidTable calls
        // it again on each check of cm_tapp_config.
        CmXmlProcessor tappXmlProcessor = new CmXmlProcessor(mContext);
        // A null list is passed, so no platform-own key list is collected for the "tapp" template.
        Map<String, String> tappDatas = tappXmlProcessor.parseXmlFromTemplate("tapp",
        null);
        MyLog.i(TAG,
                "initTAppData, " + DB_TABLENAMES_PUB[0] + " : "
                        + (tappDatas != null ? tappDatas.size() : "-1"));

        // A null map from the parser means nothing is inserted, and the log line above then shows
        // -1 instead of a size.
        if (null != tappDatas)
        {
            String key;
            String value;
            int index = 0;
            for (Map.Entry<String, String> entry : tappDatas.entrySet())
            {
                key = entry.getKey();
                value = entry.getValue();
                if (key != null && value != null)
                {
                    // 查询该条数据是否存在
                    String valueFromDb = queryValue(db, DB_TABLENAMES_PUB[0], key);
                    //如果不存在的话，那么则插入DB
                    if (null == valueFromDb)
                    {
                        // The key and value are bound as parameters. Only the table name is
                        // concatenated, and it comes from a constant.
                        String sql = "INSERT INTO " + DB_TABLENAMES_PUB[0]
                                + "(name, value) VALUES(?, ?)";
                        db.execSQL(sql, new String[] { key, value });
                        index++;
                    }
                }
            }
            MyLog.i(TAG, "the insert value num is " + index);
        }
    }

    /**
     * 初始化平台的CM数据
     * 将platform.xml中不属于平台本身的key插入DB。
     * @param db
     */
    private void initPlatformData(SQLiteDatabase db)
    {
        // Inserts every template key that is not in tableNames, with no existence check. Because
        // name is UNIQUE, this relies on running against the freshly created table in onCreate.
        CmXmlProcessor platformXmlProcessor = new CmXmlProcessor(mContext);
        List<String> tableNames = new ArrayList<String>();
        // tableNames is read after this call, so any names the parser puts into it are excluded
        // from the insert below.
        Map<String, String> platformDatas = platformXmlProcessor.parseXmlFromTemplate(
                "platform", tableNames);
        MyLog.i(TAG,
                "initPlatformData, " + DB_TABLENAMES_TD[1] + " : "
                        + (platformDatas != null ? platformDatas.size() : "-1"));
        if (null != platformDatas)
        {
            String key;
            String value;
            for (Map.Entry<String, String> entry : platformDatas.entrySet())
            {
                key = entry.getKey();
                value = entry.getValue();
                if (key != null && value != null)
                {
                    //如果不是平台本身的key，那么插入DB
                    if (!tableNames.contains(key))
                    {
                        //直接插入数据
                        String sql = "INSERT INTO " + DB_TABLENAMES_TD[1]
                                         + "(name, value) VALUES(?, ?)";
                        // A null key or null value skips the entry. Keys found in tableNames are
                        // also skipped.
                        db.execSQL(sql, new String[] { key, value });
                    }
                }
            }
        }
    }

    /**
     * 将pctool通讯录数据库中的数据同步到cm_contacts3_config表
     * @param db
     */
    private void syncContactsDB(SQLiteDatabase db)
    {
        // Turns each PHONE_BOOK_TABLE row into one cm_contacts3_config row. Null rows and rows
        // without a field list are skipped, and each remaining row is inserted on its own.
        List<DataFields> dataList = getDataFromOldDatabase("PHONE_BOOK_TABLE");
        if(null == dataList)
        {
            MyLog.i(TAG, "syncContactsDB datalist == null");
            return;
        }
        for (int i = 0; i < dataList.size(); i++)
        {
            DataFields datafields = dataList.get(i);
            if(null == datafields)
            {
                MyLog.i(TAG, "syncContactsDB map == null");

                continue;
            }
            List<TableField> tablefield = datafields.getDataFieldsList();
           if(null == tablefield)
           {
               MyLog.i(TAG, "syncContactsDB tableFields == null");

               continue;
           }
           Map<String, String> map = new HashMap<String, String>();
           // Each column is collected into a map by its name, with the "id" column left out. A
           // column name that appears twice keeps its last value.
           for (TableField field : tablefield)
           {
               if("id".equals(field.getFieldName()))
               {
                   continue;
               }
               map.put(field.getFieldName(), field.getFieldValue());
           }

            // Source column names map to contact columns as follows: name goes to userid, moblie
            // to tmonumber1, tun to tmonumber2, home to tmonumber3, office to pubnumber and
            // comment to note. If a source column is absent, map.get returns null and the column
            // is stored as NULL.
            ContentValues cv = new ContentValues();
            cv.put("userid", map.get("name"));
            cv.put("tmonumber1", map.get("moblie"));
            cv.put("tmonumber2", map.get("tun"));
            cv.put("tmonumber3", map.get("home"));
            cv.put("pubnumber", map.get("office"));
            cv.put("note", map.get("comment"));
            // SQLiteDatabase.insert returns -1 on failure instead of throwing. The failure is only
            // logged, and the loop carries on with the next row.
            long rawId = db.insert("cm_contacts3_config", null, cv);
            if (rawId < 0)
            {
                MyLog.e(TAG, "syncContactsDB insert failed");
            }
        }
    }

    /**
     * Reads every row and column of the named pctool.db table as strings and returns one
     * DataFields per row. The list is empty if the table has no rows.
     */
    private List<DataFields> getDataFromOldDatabase(String tableNameInDataBase)
    {
        // The database is opened read-only. openDatabase throws SQLiteException when the file
        // cannot be opened, and that exception reaches onCreate's catch.
        SQLiteDatabase dbOld = SQLiteDatabase.openDatabase(PCTOOL_DATABASE_NAME, null,
                SQLiteDatabase.OPEN_READONLY);

        if (null == dbOld)
        {
            MyLog.e(TAG, "getDataFromOldDatabase : pctooldb == null");
            return null;
        }
        String selectSql = "SELECT * FROM " + tableNameInDataBase;
        Cursor cursor = dbOld.rawQuery(selectSql, null);

        List<DataFields> dataFieldsList = new ArrayList<DataFields>();
        if (null != cursor)
        {
            if (cursor.moveToFirst())
            {
                while (!cursor.isAfterLast())
                {
                    DataFields dataFields = new DataFields();
                    List<TableField> dataList = new ArrayList<TableField>();
                    // Every value is read with getString, so numbers come back as text and SQL
                    // NULL comes back as null.
                    for (int i = 0; i < cursor.getColumnCount(); i++)
                    {
                        String checkKey = cursor.getColumnName(i);
                        String checkChar = cursor.getString(i);
                        TableField tableFields = new TableField();
                        tableFields.setFieldName(checkKey);
                        tableFields.setFieldValue(checkChar);
                        dataList.add(tableFields);
                    }
                    dataFields.setDataFieldsList(dataList);
                    dataFieldsList.add(dataFields);
                    cursor.moveToNext();
                }
            }
        }
        if (null != cursor)
        {
            cursor.close();
        }
        dbOld.close();
        return dataFieldsList;
    }

    /**
     * Acts only when oldVersion equals VERSION. It copies the stored current user (KEY_TUN) to
     * DEFALUT_TUN, sets SW_FLAG to "false", and marks config progress as NULL and contacts
     * progress as "5", so that configUpgrade can later migrate that user's data.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        if (VERSION == oldVersion)   //版本升级仅处理一次
        {
            MyLog.i(TAG, "dc data upgrade in...");

            SharedPreferences storeData = mContext.getSharedPreferences("storedata",
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = storeData.edit();
            String changeFlag = "SW_FLAG";
            editor.putString(changeFlag, "false");

            // An empty or missing KEY_TUN means there is no user to migrate, so only a log line is
            // written in that case.
            String currentUser = storeData.getString("KEY_TUN", null);
            if (!TextUtils.isEmpty(currentUser))
            {
                setDefaulConfigtUpgrade(CONFIG_UPGRADE_NULL);
                setDefaulContactstUpgrade(5);
                String changeTunUser = "DEFALUT_TUN";
                editor.putString(changeTunUser, currentUser);

                if (editor.commit())
                {
                    MyLog.i(TAG, "progress and tun upgrade success");
                }
                else
                {
                    MyLog.i(TAG, "progress and tun upgrade fail");
                }
            }
            else
            {
                MyLog.i(TAG, "the last username is null");
            }
        }
    }

    /**
     * The preference key under which the CONFIG_UPGRADE_* progress values are saved.
     */
    private static final String CONFIG_UPGRADE_PROGRESS = "CONFIG_UPGRADE_PROGRESS";

    /**
     * 将mdc配置和用户数据迁移到加密用户名对应的目录
     *
     * @param tun
     */
    public void configUpgrade(String tun)
    {
        // Encrypts the user name, moves mdc_config rows into that user's preferences, and then
        // moves userdata.xml. If mdcUpgrade throws, for example because mdc_config does not exist,
        // userDataUpgrade is skipped and the exception is only logged.
        try
        {
            String encryTun = AES.encrypt(tun);
            mdcUpgrade(getWritableDatabase(), encryTun);
            userDataUpgrade(encryTun);
        }
        catch (Exception e)
        {
            MyLog.i(TAG, "user name encrypt exception:" + e.toString());
        }
    }

    private static final String CONTACT_UPGRADE_PROGRESS = "CONTACT_UPGRADE_PROGRESS";

    /**
     * Stores the progress as a string with a synchronous commit. The contacts and config progress
     * share the "storedata" file under different keys.
     */
    private void setDefaulContactstUpgrade(int progress)
    {
        SharedPreferences.Editor editor = mContext.getSharedPreferences("storedata", Context.MODE_PRIVATE).edit();

        editor.putString(CONTACT_UPGRADE_PROGRESS, Integer.toString(progress)).commit();
    }

    /**
     * 设置配置升级进度
     *
     * @param progress
     */
    private void setDefaulConfigtUpgrade(int progress)
    {
        SharedPreferences.Editor editor = mContext.getSharedPreferences("storedata", Context.MODE_PRIVATE).edit();

        editor.putString(CONFIG_UPGRADE_PROGRESS, Integer.toString(progress)).commit();
    }

    /**
     * Uses reflection to point the mPreferencesDir of the wrapped base context at the per-user
     * data directory named by name, and then opens fileName there. If reflection fails, for
     * example because a field is missing or mContext is not a ContextWrapper, the exception is
     * logged and the preferences open in the default location.
     */
    private SharedPreferences getSharedPreferences(String name, String fileName)
    {
        try
        {
            // mBase is read from mContext through ContextWrapper. It is the object whose
            // preferences directory is replaced below.
            Field f = ContextWrapper.class.getDeclaredField("mBase");
            f.setAccessible(true);
            Object obj = f.get(mContext);
            f = obj.getClass().getDeclaredField("mPreferencesDir");
            f.setAccessible(true);
            // The target directory is created when it is missing. A failed mkdirs is only logged,
            // and the field is still set.
            File dir = new File(FileUtils.getDataAbsolutePath(mContext, name));
            if (!dir.exists())
            {
                if (!dir.mkdirs())
                {
                    MyLog.e(TAG, "user directory created failed.");
                }
            }
            // The directory change stays on that context object after this method returns. Nothing
            // here restores the previous directory.
            f.set(obj, dir);
        }
        catch (NoSuchFieldException e)
        {
            MyLog.e(TAG, "NoSuchFieldException occurred: " + e.getMessage());
        }
        catch (IllegalAccessException e)
        {
            MyLog.e(TAG, "IllegalAccessException occurred: " + e.getMessage());
        }
        catch (IllegalArgumentException e)
        {
            MyLog.e(TAG, "IllegalArgumentException occurred: " + e.getMessage());
        }
        // The preferences are opened through mContext, which delegates to the base context whose
        // directory was just changed.
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(fileName,
                Context.MODE_PRIVATE);

        return sharedPreferences;
    }

    /**
     * Copies every name/value row of mdc_config into the per-user "mdc_config" preferences, then
     * drops the table and closes the database handle that was passed in.
     */
    private void mdcUpgrade(SQLiteDatabase db, String encryTun)
    {
        MyLog.i(TAG, "mdc upgrade in...");

        String sql = "SELECT name,value FROM mdc_config";

        // rawQuery throws SQLiteException if mdc_config does not exist. That exception stops the
        // method before the DROP and propagates to configUpgrade.
        Cursor c = db.rawQuery(sql, null);
        SharedPreferences mdcSP = getSharedPreferences(encryTun, "mdc_config");
        SharedPreferences.Editor edit = mdcSP.edit();

        if (c != null)
        {
            try
            {
                // Each row becomes one string preference. A later row with the same name
                // overwrites the earlier one.
                while(c.moveToNext())
                {
                    String name = c.getString(0);
                    String value = c.getString(1);
                    edit.putString(name, value);
                }
                if (edit.commit())
                {
                    MyLog.i(TAG, "mdc data upgrade success");
                }
            }
            finally
            {
                c.close();
            }
        }
        edit.commit();

        // The table is dropped only after the copy and commit lines, so its rows reach the
        // preferences first.
        String dropMdc = "DROP TABLE IF EXISTS mdc_config";
        db.execSQL(dropMdc);
        db.close();
    }

    /**
     * Copies shared_prefs/userdata.xml into the encrypted-user data directory, then deletes the
     * original, and finally records CONFIG_UPGRADE_SUCCESS.
     */
    private void userDataUpgrade(String encryTun)
    {
        MyLog.i(TAG, "user data upgrade in...");

        // The shared_prefs directory is taken as the sibling of the app's files directory.
        String sharedPrefsPath = mContext.getFilesDir().getParent() + "/shared_prefs";
        String origiPath = sharedPrefsPath + "/userdata.xml";
        String user_xml_path = "userdata.xml";
        String dataAbsolutePath = FileUtils.getDataAbsolutePath(mContext, encryTun + File.separator
                + user_xml_path);

        File srcFile = new File(origiPath);
        File destFile = new File(dataAbsolutePath);
        if (FileUtility.copyFile(srcFile, destFile))
        {
            MyLog.i(TAG, "user data upgrade success");
        }
        else
        {
            MyLog.e(TAG, "user data upgrade fail");
        }

        if (FileUtility.delFiles(origiPath))
        {
            MyLog.i(TAG, "origin user data file delete success");
        }
        else
        {
            MyLog.i(TAG, "origin user data file delete fail");
        }

        // Progress is set to SUCCESS whatever the copy and delete results were, since both of
        // those outcomes are only logged.
        setDefaulConfigtUpgrade(CONFIG_UPGRADE_SUCCESS);
    }

    /**
     * 通过key值查询对应的值
     *
     * @param db
     * @param key
     *            要查询的key值
     * @return value 查询到的值
     */
    private String queryValue(SQLiteDatabase db, String TABLE_NAME, String key)
    {
        // Returns the value of the first row whose name matches key, or null when no row matches.
        // A stored empty string comes back as "", not null. The table name is concatenated, so it
        // must be a known table name.
        String value = null;
        String sql = "SELECT value FROM " + TABLE_NAME + " WHERE name=?";

        Cursor c = db.rawQuery(sql, new String[] { key });

        if (c != null)
        {
            if (c.moveToFirst() == true)
            {
                int index = c.getColumnIndex("value");
                value = c.getString(index);
            }
            else
            {
                MyLog.i(TAG, "queryValue c.moveToFirst return false");
            }
            c.close();
        }
        else
        {
            MyLog.i(TAG, "queryValue c is null");
        }
        return value;
    }

    /**
     * 查询key值是否存在
     *
     * @param db
     * @param key
     *            要查询的key值
     * @return 存在返回true，否则返回false
     */
    private boolean queryKeyExist(SQLiteDatabase db, String TABLE_NAME, String key)
    {
        // Returns true when at least one row has the given name. The value read from the cursor is
        // discarded.
        boolean flag = false;
        String sql = "SELECT name FROM " + TABLE_NAME + " WHERE name=?";

        Cursor c = db.rawQuery(sql, new String[] { key });

        if (c != null)
        {
            if (c.moveToFirst() == true)
            {
                int index = c.getColumnIndex("name");
                c.getString(index);
                flag = true;
            }
            c.close();
        }
        else
        {
            MyLog.i(TAG, "queryKeyExist c is null");

        }
        return flag;
    }

    /*
     * Check whether parameter specific table is exist in present database
     *
     * @param tableName: name of table which needs to be check
     *
     * @return true which means the table is exist or false which means table is
     * not exist
     */
    public boolean isValidTable(String tableName)
    {
        // An empty or null table name returns false before the database is opened.
        if (TextUtils.isEmpty(tableName))
        {
            MyLog.e(TAG, "isValidTable : tableName isEmpty");
            return false;
        }

        boolean result = false;
        String sql = "select count(*) from sqlite_master where type ='table' and name =?";
        SQLiteDatabase db = this.getWritableDatabase();

        // Checking cm_tapp_config also re-runs the template seeding, so keys added to the template
        // later are inserted without changing existing values.
        if ("cm_tapp_config".equals(tableName))
        {
            MyLog.i(TAG, "init tapp cm data always");
            initTAppData(db);
        }

        // count(*) over sqlite_master gives one row. For example, 1 for an existing table yields
        // true and 0 yields false. The name is trimmed, so " cm_tapp_config " matches as well.
        Cursor cursor = db.rawQuery(sql, new String[] { tableName.trim() });
        if (cursor == null)
        {
            MyLog.e(TAG, "isValidTable : cursor = null");
            return result;
        }

        while (cursor.moveToNext())
        {
            if (cursor.getInt(0) > 0)
            {
                result = true;
            }
        }
        cursor.close();
        MyLog.e(TAG, "isValidTable : result = " + result);

        return result;
    }

    /*
     * Read the name/value pairs of om_config in the old tapp.db.
     */
    private Map<String, String> getTAppDbData()
    {
        // Reads every name/value pair from om_config in the old tapp.db, opened read-only, into a
        // map. Rows with an empty name are skipped, while a null value is kept, and
        // smoothingUpgradeDb ignores null values later.
        String dataBasePath = FileUtils.getDatabasePath(mContext, TAPP_OLD_DB_NAME);
        SQLiteDatabase dbOld = SQLiteDatabase.openDatabase(dataBasePath, null,SQLiteDatabase.OPEN_READONLY);

        String sql = "SELECT name, value FROM om_config";

        Cursor cursor = dbOld.rawQuery(sql, null);
        if (cursor == null)
        {
            MyLog.i(TAG,"getTAppDbData cursor == null.");
            dbOld.close();
            return null;
        }

        String key = null;
        String value = null;
        Map<String, String> pTappDbDatas = new HashMap<String, String>();
        if (cursor.moveToFirst())
        {
            while (!cursor.isAfterLast())
            {
                key = cursor.getString(cursor.getColumnIndex("name"));
                value = cursor.getString(cursor.getColumnIndex("value"));
                if (!TextUtils.isEmpty(key))
                {
                    pTappDbDatas.put(key, value);
                }
                cursor.moveToNext();
            }
        }

        if (null != cursor)
        {
            cursor.close();
        }

        dbOld.close();

        return pTappDbDatas;
    }

    /**
     * Reads key/value pairs from CFG_PARAM_TABLE in pctool.db. Rows with empty keys, keys
     * containing "C", and keys the platform template lists in tableNames are all skipped.
     */
    private Map<String, String> getPctoolDbData()
    {
        MyLog.i(TAG, "getPctoolDbData enter");
        SQLiteDatabase dbOld = SQLiteDatabase.openDatabase(PCTOOL_DATABASE_NAME, null,
                SQLiteDatabase.OPEN_READONLY);
        String sql = "SELECT key, value FROM CFG_PARAM_TABLE";

        Cursor cursor = dbOld.rawQuery(sql, null);
        if (cursor == null)
        {
            MyLog.i(TAG,"getPctoolDbData cursor == null.");
            dbOld.close();
            return null;
        }

        String key = null;
        String value = null;
        CmXmlProcessor platformXmlProcessor = new CmXmlProcessor(mContext);
        List<String> tableNames = new ArrayList<String>();
        // The platform template is parsed here only to fill tableNames, and the returned map is
        // discarded.
        platformXmlProcessor.parseXmlFromTemplate("platform", tableNames);
        Map<String,String> map = new HashMap<String, String>();
        if (cursor.moveToFirst())
        {
            while (!cursor.isAfterLast())
            {
                key = cursor.getString(cursor.getColumnIndex("key"));
                value = cursor.getString(cursor.getColumnIndex("value"));
                //跳过含"C"的key和平台本身的key
                if (!TextUtils.isEmpty(key) && !key.contains("C") && !tableNames.contains(key))
                {
                    // For example, a row with key "C12" is dropped because it contains "C", while
                    // a row with a key that has no "C" and is not a platform-own name is kept.
                    map.put(key, value);
                }
                cursor.moveToNext();
            }
        }

        if (null != cursor)
        {
            cursor.close();
        }

        dbOld.close();
        MyLog.i(TAG, "getPctoolDbData exit");
        return map;
    }

    /**
     * Overwrites the values of keys that already exist in the given table. Keys from the old data
     * that are not in the table are not inserted, and entries with a null key or value are
     * ignored. A null map does nothing.
     */
    private void smoothingUpgradeDb(SQLiteDatabase db, Map<String, String> pTappDbDatas , String TABLE_NAME)
    {
        String tableNameTapp = TABLE_NAME;
        String oldKey = null;
        String oldValue = null;
        if (null != pTappDbDatas)
        {
            for (Map.Entry<String, String> entry : pTappDbDatas.entrySet())
            {
                oldKey = entry.getKey();
                oldValue = entry.getValue();
                if (oldKey != null && oldValue != null && queryKeyExist(db, tableNameTapp, oldKey))
                {
                    // This old key is also exist in present db.
                    String sql = "UPDATE " + tableNameTapp
                            + " SET value =? WHERE name =?";

                    db.execSQL(sql, new String[] { oldValue, oldKey });
                }
            }
        }
    }

    /*
     * Check whether tapp.db is exist
     *
     * @return true which means tapp.db is exist or flase which means tapp.db
     * not found
     */
    private boolean checkTappDB()
    {
        // Looks for tapp.db in the database directory of the first caller's context. An empty path
        // or a missing file returns false, and then onCreate skips the tapp migration.
        String databaseName = FileUtils.getDatabasePath(originContext, TAPP_OLD_DB_NAME);
        if (TextUtils.isEmpty(databaseName))
        {
            return false;
        }
        File smoothFile = new File(databaseName);
        if (!smoothFile.exists())
        {
            MyLog.d(TAG, "checkTappDB : database not exist");
            return false;
        }

        return true;
    }

    /**
     * Returns true only when the csdb directory exists and /csdb/pctool.db exists, can be read,
     * and is at least 10240 bytes long. A smaller file is deleted before false is returned.
     */
    private boolean checkPctoolDB()
    {
        File fileCheck = new File("csdb");
        if (!fileCheck.isDirectory())
        {
            MyLog.d(TAG, "csdb directory is not exist.");
            return false;
        }

        File smoothFile = new File(PCTOOL_DATABASE_NAME);
        if (!smoothFile.exists())
        {
            MyLog.d(TAG, "checkPctoolDB : database not exist");
            return false;
        }
        if (!smoothFile.canRead())
        {
            MyLog.e(TAG, PCTOOL_DATABASE_NAME + " can not read!");
            return false;
        }
        long length = smoothFile.length();
        // For example, a 4096-byte pctool.db fails this check and is deleted, so no later onCreate
        // will try to migrate from it.
        if (length < PCTOOLDB_LENGTH_LIMIT)
        {
            MyLog.e(TAG, PCTOOL_DATABASE_NAME + " maybe not correct length = " + length);
            boolean result = smoothFile.delete();
            MyLog.e(TAG, PCTOOL_DATABASE_NAME + " delete = " + result);
            return false;
        }

        return true;
    }

    /**
     * Returns false when onCreate may go on with the migration. That happens when there is no
     * journal or when the journal was deleted. It returns true when the journal is unreadable or
     * its deletion failed.
     */
    private boolean checkPctoolDbJournal()
    {
        MyLog.i(TAG, "enter checkPctoolDbJournal()");
        File smoothFile = new File(PCTOOL_JOURNAL_DATABASE_NAME);
        if (!smoothFile.exists())
        {
            MyLog.e(TAG, PCTOOL_JOURNAL_DATABASE_NAME + " is not exist!");
            return false;
        }
        if (!smoothFile.canRead())
        {
            MyLog.e(TAG, PCTOOL_JOURNAL_DATABASE_NAME + " can not read!");
            return true;
        }

        boolean result = smoothFile.delete();
        MyLog.i(TAG, "checkPctoolDbJournal() delete = " + result);

        // A successful delete gives false, which means go ahead. A failed delete gives true, which
        // means skip.
        return !result;
    }

    /**
     * Lists the name of every table in the database, including SQLite's own sqlite_sequence, which
     * exists because of the AUTOINCREMENT keys. Returns null only if rawQuery returns null.
     */
    public List<String> tablesInDB(SQLiteDatabase db)
    {
        List<String> tableList = new ArrayList<String>();
        String sql = "select name from sqlite_master where type='table'";
        Cursor cursor = db.rawQuery(sql, null);

        if (cursor == null)
        {
            MyLog.e(TAG, "tablesInDB cursor == null");
            return null;
        }

        if (cursor.moveToFirst())
        {
            while (!cursor.isAfterLast())
            {
                tableList.add(cursor.getString(0));
                cursor.moveToNext();
            }
        }

        cursor.close();

        return tableList;
    }

    /**
     * tableType must be between 0 and 5 inclusive, otherwise null is returned. A valid type with
     * no matching rows gives an empty list. For example, type 0 returns cm_tapp_config, plus
     * cm_platform_config on TD terminals.
     */
    public List<String> getCmSchemaTableNameList(int tableType)
    {
        if (tableType < 0 || tableType > 5)
        {
            MyLog.e(TAG, "getCmSchemeTableNameList : tableType is inValid");

            return null;
        }

        String sql = "select tablename from cm_schema where tabletype=?";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(tableType) });

        List<String> tableList = new ArrayList<String>();
        if (cursor == null)
        {
            MyLog.e(TAG, "getCmSchemeTableNameList : cursor = null");

            return tableList;
        }

        if (cursor.moveToFirst())
        {
            while (!cursor.isAfterLast())
            {
                tableList.add(cursor.getString(0));
                cursor.moveToNext();
            }
        }

        if (cursor != null)
        {
            cursor.close();
        }

        return tableList;
    }

    /**
     * Returns tables of the given category that have tabletype 1 and xml 1. For example, category
     * 1 on a TD terminal returns cm_contacts3_config. A category outside 0 to 5 returns null.
     */
    public List<String> getCmSchemaMutliTableNameList(int category)
    {
        if (category < 0 || category > 5)
        {
            MyLog.e(TAG, "getCmSchemaMutliTableNameList : category is inValid");

            return null;
        }

        String sql = "select tablename from cm_schema where category=? and tabletype=1 and xml=1";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(category) });

        List<String> tableList = new ArrayList<String>();
        if (cursor == null)
        {
            MyLog.e(TAG, "getCmSchemeTableNameList : cursor = null");

            return tableList;
        }

        if (cursor.moveToFirst())
        {
            while (!cursor.isAfterLast())
            {
                tableList.add(cursor.getString(0));
                cursor.moveToNext();
            }
        }

        if (cursor != null)
        {
            cursor.close();
        }

        return tableList;
    }

    /**
     * Returns the version string stored for the trimmed table name. It returns null when the name
     * is empty or the table has no cm_schema row.
     */
    public String queryCmSchemaVersion(String tableName)
    {
        if (TextUtils.isEmpty(tableName))
        {
            MyLog.e(TAG, "queryCmSchemaVersion : tableName isEmpty");
            return null;
        }

        String version = null;
        String sql = "select version from cm_schema where tablename=?";
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.rawQuery(sql, new String[] { tableName.trim() });
        if (cursor == null)
        {
            MyLog.e(TAG, "queryCmSchemaVersion : cursor = null");

            return null;
        }

        if (cursor.moveToFirst())
        {
            version = cursor.getString(0);
        }

        if (cursor != null)
        {
            cursor.close();
        }

        return version;
    }

    /**
     * Removes pctool.db if it is present. The result of delete is not checked.
     */
    private void deletePctoolDb()
    {
        File smoothFile = new File(PCTOOL_DATABASE_NAME);
        if (smoothFile.exists())
        {
            smoothFile.delete();
            MyLog.i(TAG, "deletePctoolDb : deleted pctool.db file");
        }
    }

    /**
     * Parses the stored version. A missing row gives null, and Integer.parseInt(null) throws
     * NumberFormatException, so both an unregistered table and a non-numeric version yield -1.
     */
    private int getTableCurrentVersion(String tableName)
    {
        int version = -1;

        try
        {
            version = Integer.parseInt(queryCmSchemaVersion(tableName));
        }
        catch (NumberFormatException e)
        {
            MyLog.e(TAG, "getTableCurrentVersion : NumberFormatException");
        }

        return version;
    }

    /**
     * Only positive versions are written. The number of rows changed is logged, and it is 0 when
     * the table has no cm_schema row.
     */
    private void setTableCurrentVersion(SQLiteDatabase db, String tableName, int version)
    {
        if (TextUtils.isEmpty(tableName) || version <= 0)
        {
            MyLog.e(TAG, "setTableCurrentVersion : tableName isEmpty " + "or versoin = " + version);
            return;
        }

        ContentValues cv = new ContentValues();
        cv.put("version", String.valueOf(version));

        long result = db.update("cm_schema", cv, "tablename=?", new String[] { tableName });

        MyLog.i(TAG, "setTableCurrentVersion cm_schema : tableName = " + tableName + ", result = "
                + result);
    }

    /**
     * Applies each Table's method list. An existing table is upgraded only when the incoming
     * version is higher than the stored one, and the new version is recorded afterwards. A table
     * not yet in the database has its methods applied without a version write here.
     */
    public void upgradeDbTable(List<Table> upgradeList)
    {
        if (null == upgradeList)
        {
            MyLog.e(TAG, "upgradeDbTable : upgradeList == null");
            return;
        }

        SQLiteDatabase db = this.getWritableDatabase();
        // The table list is taken once, before the loop. A table created by an earlier entry in
        // the same list is therefore still treated as new.
        List<String> tables = tablesInDB(db);

        if (null == tables)
        {
            MyLog.e(TAG, "upgradeDbTable : tables == null");
            return;
        }

        for (Table table : upgradeList)
        {
            if (null == table)
            {
                continue;
            }

            String tableName = table.getTableName();
            if (TextUtils.isEmpty(tableName))
            {
                continue;
            }

            if (tables.contains(tableName))
            {
                int dbversion = table.getVersion();
                int curDbVersion = getTableCurrentVersion(tableName);

                // For example, a stored version of "0" with an incoming 2 runs the methods and
                // then stores "2", while an incoming 0 is skipped. A stored version of -1 lets any
                // version from 0 upward through.
                if (dbversion <= curDbVersion)
                {
                    continue;
                }

                readMethods(table, db);
                setTableCurrentVersion(db, tableName, dbversion);
            }
            else
            {
                readMethods(table, db);
            }
        }
    }

    /**
     * Runs each Method in list order on the table it belongs to. insert and update need a data
     * list and are skipped without one, create also records a cm_schema row, and drop also removes
     * the table's cm_schema row.
     */
    private void readMethods(Table table, SQLiteDatabase db)
    {
        List<Method> methodList = table.getMethods();

        if (null == methodList)
        {
            return;
        }

        String methodName = null;
        List<Data> dataList = null;

        String tableName = table.getTableName();

        for (Method method : methodList)
        {
            if (null == method)
            {
                MyLog.e(TAG, "readMethods method == null");
                continue;
            }

            methodName = method.getSqlMethod();

            if ("insert".equals(methodName))
            {
                dataList = method.getDataList();
                if (null == dataList)
                {
                    continue;
                }

                SqlProcess sqlProcess = new SqlProcess();
                sqlProcess.insertData(db, dataList, tableName);
            }
            else if ("update".equals(methodName))
            {
                dataList = method.getDataList();
                if (null == dataList)
                {
                    continue;
                }

                SqlProcess sqlProcess = new SqlProcess();
                sqlProcess.updateData(db, method, dataList, tableName);
            }
            else if ("delete".equals(methodName))
            {
                SqlProcess sqlProcess = new SqlProcess();
                sqlProcess.deleteData(db, method, tableName);
            }
            else if ("create".equals(methodName))
            {
                SqlProcess sqlProcess = new SqlProcess();
                String createSql = sqlProcess.createTable(method, tableName);

                db.execSQL(createSql);
                sqlProcess.insertSchema(db, method, tableName);
            }
            else if ("drop".equals(methodName))
            {
                SqlProcess sqlProcess = new SqlProcess();
                String dropSql = sqlProcess.dropTable(tableName);

                db.execSQL(dropSql);

                // A Method is built with where "tablename" and key set to the dropped table, so
                // deleteData removes the matching cm_schema entry.
                Method dropMethod = new Method();

                dropMethod.setWhere("tablename");
                dropMethod.setKey(tableName);
                sqlProcess.deleteData(db, dropMethod, "cm_schema");
            }
            else
            {
                // Unrecognised method names, including null, are only logged and skipped.
                MyLog.i(TAG, "readMethods method = " + methodName);
            }
        }
    }

    /**
     * 与T应用有关的数据库中的值转移
     * @param sourceTable
     * @param sourceKey
     * @param destTable
     * @param destKey
     * @param targetValue
     */
    public void copyValueBetweenTables(String sourceTable, String sourceKey, String destTable, String destKey, String targetValue)
    {
        // Copies a value across tables by comparing the source value, the destination value and
        // targetValue. For example, source "1" with an empty destination inserts "1". Source "1"
        // and destination "1" with target "0" set the destination to "0". Source "1" with
        // destination "2" changes nothing.
        SQLiteDatabase db = this.getWritableDatabase();
        String sourceValue = queryValue(db, sourceTable, sourceKey);
        String destValue = queryValue(db, destTable, destKey);
        // An empty or missing source value stops the method before anything is written.
        if (TextUtils.isEmpty(sourceValue))
        {
            MyLog.i(TAG, "the sourceValue is null!");
            return;
        }

        SqlProcess sqlProcess = new SqlProcess();
        //如果目标表中没有值，则插入源表的值
        if (TextUtils.isEmpty(destValue))
        {
            MyLog.i(TAG, "the destValue is null!");
            sqlProcess.insertData(db,
                    destTable, destKey, sourceValue);
        }
        //两个表里的值相等且与targetValue不同时，将目标表的值改为targetValue
        else if (sourceValue.equals(destValue) && !(destValue.equals(targetValue)))
        {
            MyLog.i(TAG, "change the tapp value");
            sqlProcess.updateData(db, destTable, destKey,targetValue);
        }
        else {
            MyLog.i(TAG, "sourceValue and destValue is same");
        }
    }

    /**
     * Keys forced to fixed values after tapp.db is migrated. The map is rebuilt on each call of
     * updateValueAfterSmoothing.
     */
    private Map<String, String> parametersNeedUpdate;

    /**
     * The map is a HashMap, so putting a key again replaces its earlier value and the map holds
     * one entry per key.
     */
    private void initNeedUpdateParaMeters()
    {
        parametersNeedUpdate = new HashMap<String,String>();
        parametersNeedUpdate.put("T1201", VIDEO_PERIODIC_HEART);
        parametersNeedUpdate.put("T1207", SIP_MODE_UDP);
        parametersNeedUpdate.put("T1362", SWITCH_OFF);
        parametersNeedUpdate.put("T1008", SWITCH_ON);
        parametersNeedUpdate.put("T1362", SWITCH_ON);
        parametersNeedUpdate.put("T1610", SWITCH_ON);
        parametersNeedUpdate.put("T1616", SWITCH_ON);
        parametersNeedUpdate.put("T1371", RTP_PACKET_LOSS_PERCENT_LOWER_LIMIT);
    }

    /**
     * Sets each listed key to its fixed value, but only where the key already exists in the table.
     * It runs after smoothingUpgradeDb so that these values win over the migrated ones.
     */
    private void updateValueAfterSmoothing(SQLiteDatabase db, String TABLE_NAME)
    {
        MyLog.i(TAG, "update value");
        initNeedUpdateParaMeters();

        String key = null;
        String value = null;

        boolean isKeyExist = false;
        for (Map.Entry<String, String> entry : parametersNeedUpdate.entrySet())
        {
            key = entry.getKey();
            value = entry.getValue();
            if (key != null && value != null)
            {
                // only update keys that already exist in the table
                isKeyExist = queryKeyExist(db, TABLE_NAME, key);
                if (isKeyExist)
                {
                    String sql = "UPDATE " + TABLE_NAME + " SET value =? WHERE name =?";

                    db.execSQL(sql, new String[] { value, key });
                }
            }

        }
    }
}

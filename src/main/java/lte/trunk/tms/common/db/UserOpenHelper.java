/*
 * Manages the SQLite database that holds user logins, server addresses, core name/value settings
 * and a second user table, creating or upgrading its schema and then migrating stored data. Schema
 * work runs inside the SQLiteOpenHelper callbacks: onCreate builds the users table and replays
 * every upgrade step from version 1, and onUpgrade walks a chain of version steps that each set a
 * migration flag in the inner SmoothHelper. The flagged migrations do not run during those
 * callbacks. They run only when doSmooth is called later on the same instance, moving server
 * addresses and passwords between the key-value store and the tables and re-encrypting saved
 * passwords. isValidTable lets callers check a table name against the fixed set of names.
 */
package lte.trunk.tms.common.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Vector;

import lte.trunk.tms.api.log.MyLog;
import lte.trunk.tms.common.security.SecurityHelper;
import lte.trunk.tms.common.security.aes_tms.AES;
import lte.trunk.tms.common.security.aes_tms.AESNew;
import lte.trunk.tms.common.utils.DataStoreUtils;
import lte.trunk.tms.common.utils.DeviceHelper;
import lte.trunk.tms.common.utils.SensitiveInfo;

public class UserOpenHelper extends SQLiteOpenHelper
{
    /**
     * Holds the four table names this helper creates; isValidTable accepts only these.
     */
    public static final HashSet<String> TABLE_NAMES = new HashSet<String>();

    private static final String DB_NAME = "users.db";

    /**
     * Schema version handed to SQLiteOpenHelper; onUpgrade's last step, from 8, brings a database
     * to this number, so any increase needs a matching new step.
     */
    private static final int VERSION = 9;

    private static final String TAG = "SM";

    static
    {
        TABLE_NAMES.add("users");
        TABLE_NAMES.add("ips");
        TABLE_NAMES.add("tmscorecfg");

        // 云通信用户表
        TABLE_NAMES.add("ccmd_users");
    }

    /**
     * One flag holder per helper instance: onCreate and onUpgrade set its flags and doSmooth reads
     * them, so both must go through the same UserOpenHelper object.
     */
    private SmoothHelper smoothHelper = new SmoothHelper();

    /**
     * With a version other than VERSION, onUpgrade still runs every step from the stored version
     * upward, because it uses newVersion only for logging.
     */
    public UserOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version)
    {
        super(context, name, factory, version);
    }

    public UserOpenHelper(Context context)
    {
        this(context, DB_NAME, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        db.execSQL("CREATE TABLE IF NOT EXISTS users( _id INTEGER PRIMARY KEY AUTOINCREMENT, username TEXT, tun TEXT NOT NULL, logintime INTEGER);");
        // Replaying the upgrades from version 1 adds the later users columns, creates ips,
        // tmscorecfg and ccmd_users with user_isdn, and sets the Ver1, Ver2, Ver3 and Ver5 flags,
        // so a new database gets the same migrations as an upgraded one.
        onUpgrade(db, 1, VERSION);
        MyLog.i(TAG, "table users has created.");
        // This and the IF NOT EXISTS creates below find the tables onUpgrade already built and
        // leave them unchanged, so ccmd_users keeps the user_isdn column added there.
        db.execSQL("CREATE TABLE IF NOT EXISTS ips( _id INTEGER PRIMARY KEY AUTOINCREMENT, ip TEXT, time INTEGER);");
        // Only a new database sets this flag; the onUpgrade path never does.
        smoothHelper.needSmoothAfterUpgrade = true;
        MyLog.i(TAG, "table ips has created.");
        db.execSQL("CREATE TABLE IF NOT EXISTS tmscorecfg( _id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, value TEXT);");
        MyLog.i(TAG, "table tmscorecfg has created.");

        //创建立即访问表
        db.execSQL("CREATE TABLE IF NOT EXISTS ccmd_users( _id INTEGER PRIMARY KEY AUTOINCREMENT, username TEXT, person_id TEXT, auto_login INTEGER NOT NULL DEFAULT 0, encrypt_password TEXT, encrypt_key TEXT, encrypt_salt TEXT, iv TEXT, logintime INTEGER);");
        MyLog.i(TAG, "table ccmd_users has created.");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        MyLog.i(TAG, "onUpgrade in oldVersion=" + oldVersion + " ,newVersion=" + newVersion);
        // Each step bumps oldVersion so the steps after it also run; upgrading from 5, for
        // example, adds cc_code and flags Ver5, creates ccmd_users, adds country_id and
        // btrunc_userdn, and finally adds user_isdn.
        if (oldVersion == 1)
        {
            db.execSQL("CREATE TABLE IF NOT EXISTS ips( _id INTEGER PRIMARY KEY AUTOINCREMENT, ip TEXT, time INTEGER);");
            smoothHelper.needSmoothVer1 = true;
            oldVersion = 2;
        }

        if (oldVersion == 2)
        {
            smoothHelper.needSmoothVer2 = true;
            oldVersion = 3;
        }

        if (oldVersion == 3)
        {
            this.addColumn(db, "users", "auto_login", "INTEGER NOT NULL DEFAULT 0");
            this.addColumn(db, "users", "is_default", "INTEGER NOT NULL DEFAULT 0");
            this.addColumn(db, "users", "password", "TEXT");
            this.addColumn(db, "users", "encrypt_key", "TEXT");
            this.addColumn(db, "users", "encrypt_salt", "TEXT");
            this.addColumn(db, "users", "iv_result", "TEXT");
            smoothHelper.needSmoothVer3 = true;
            oldVersion = 4;
        }

        // Outside any version check, so every upgrade path, whatever its start version, makes sure
        // tmscorecfg exists.
        db.execSQL("CREATE TABLE IF NOT EXISTS tmscorecfg( _id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, value TEXT);");

        // The step from 4 to 5 changes no schema and only advances the counter.
        if (oldVersion == 4)
        {
            oldVersion = 5;
        }

        // add cc_code
        if (oldVersion == 5)
        {
            this.addColumn(db, "users", "cc_code", "TEXT");
            smoothHelper.needSmoothVer5 = true;
            oldVersion = 6;
        }

        // 添加立即访问表ccmd_users
        if (oldVersion == 6)
        {
            db.execSQL("CREATE TABLE IF NOT EXISTS ccmd_users( _id INTEGER PRIMARY KEY AUTOINCREMENT, username TEXT, person_id TEXT, auto_login INTEGER NOT NULL DEFAULT 0, encrypt_password TEXT, encrypt_key TEXT, encrypt_salt TEXT, iv TEXT, logintime INTEGER);");
            oldVersion = 7;
        }

        if (oldVersion == 7)
        {
            addColumn(db, "users", "country_id", "TEXT");
            addColumn(db, "users", "btrunc_userdn", "TEXT");
            oldVersion = 8;
        }

        // 添加立即访问表userisdn
        if (oldVersion == 8)
        {
            addColumn(db, "ccmd_users", "user_isdn", "TEXT");
        }
    }

    /**
     * Rows are copied into a map keyed by tun, and the cursor is closed before any update. Rows
     * that share a tun therefore collapse to the last one read, and all of them receive that row's
     * new values.
     */
    private void smoothPwd2DbforPub(SQLiteDatabase db)
    {
        MyLog.i(TAG, "smoothPwd2DbforPub enter.");
        Map<String, Vector<String>> userPwd = new HashMap<String, Vector<String>>();
        String whereClause = null;
        String[] whereArgs = null;

        Cursor c = db.query(true, "users", new String[]{"tun", "password",
                "encrypt_key", "iv_result"}, whereClause, whereArgs, null, null, null, null, null);
        try
        {
            while (c.moveToNext())
            {
                // Rows with no tun are skipped because the update below matches rows by tun alone.
                if (TextUtils.isEmpty(c.getString(0)))
                {
                    continue;
                }

                // Stored as ciphertext, key, iv; the loop below reads them back at indexes 0, 1
                // and 2.
                Vector<String> pwdInfo = new Vector<String>();
                pwdInfo.add(c.getString(1));//密文
                pwdInfo.add(c.getString(2));//userKey
                pwdInfo.add(c.getString(3));//ivresult
                userPwd.put(c.getString(0), pwdInfo);

                MyLog.i(TAG, "smoothPwd2DbforPub get from db, user:" + SensitiveInfo.toSafeText(c.getString(0)));
            }
        }
        finally
        {
            c.close();
        }

        Map<String, String> mapRst = null;
        // 逐个用户解密旧密码，然后重新加密存储
        for (Map.Entry<String, Vector<String>> entry : userPwd.entrySet())
        {
            String userIsdn = entry.getKey();
            Vector<String> pwd = entry.getValue();

            if (TextUtils.isEmpty(userIsdn))
            {
                continue;
            }

            mapRst = null;
            String encrypt_pwd = pwd.get(0);
            String encrypt_key = pwd.get(1);
            String iv_result = pwd.get(2);
            // iv长度为80时使用AESNew解密
            if (!TextUtils.isEmpty(iv_result) && iv_result.length() == 80)
            {
                try
                {
                    // Only an iv_result of exactly 80 characters takes this AESNew path; null,
                    // empty or any other length falls to AES. Both decrypt calls take ciphertext,
                    // iv, key in that order.
                    String decryptPassword = AESNew.decryptRandom(encrypt_pwd, iv_result, encrypt_key);

                    //密码进行加密存储
                    mapRst = SecurityHelper.encryptUserPassword(decryptPassword);
                }
                catch (Exception e)
                {
                    // A failed decryption or re-encryption leaves mapRst null, so that user's row
                    // keeps its old values and the loop moves on.
                    e.printStackTrace();
                }
            }
            else
            {
                // 否则使用AES解密
                try
                {
                    String decryptPassword = AES.decryptRandom(encrypt_pwd, iv_result, encrypt_key);
                    //密码进行加密存储
                    mapRst = SecurityHelper.encryptUserPassword(decryptPassword);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }

            if (mapRst != null)
            {
                // These keys of the map from encryptUserPassword go back into the same three
                // columns the old values came from.
                String newEncrypt_pwd = mapRst.get("encryptresult");
                String newEncrypt_iv = mapRst.get("ivresult");
                String newEncrypt_key = mapRst.get("encryptkey");

                ContentValues values = new ContentValues();
                values.put("password", newEncrypt_pwd);
                values.put("iv_result", newEncrypt_iv);
                values.put("encrypt_key", newEncrypt_key);

                // Each user is written in its own transaction, so a failure partway through leaves
                // the earlier users already re-encrypted.
                db.beginTransaction();
                try
                {
                    db.update("users", values, "tun=?", new String[]{userIsdn});
                    db.setTransactionSuccessful();
                }
                finally
                {
                    db.endTransaction();
                }
            }
        }
        MyLog.i(TAG, "smoothPwd2DbforPub end.");
    }

    // 校验一下表明，防止代码注入攻击
    public boolean isValidTable(String name)
    {
        // Rejects null, empty or any name not in TABLE_NAMES; the HashSet match is exact and
        // case-sensitive.
        if (TextUtils.isEmpty(name) || !TABLE_NAMES.contains(name))
        {
            MyLog.e(TAG, "Invalid tablename");
            return false;
        }
        else
        {
            return true;
        }
    }

    /**
     * Names are appended into the SQL without quoting; every call here passes literal names.
     * SQLite rejects ADD COLUMN for a column that already exists, and execSQL then throws, so each
     * upgrade step may run only once per database.
     */
    private void addColumn(SQLiteDatabase db, String dbTable, String columnName, String columnDefinition)
    {
        StringBuilder sql = new StringBuilder();
        sql.append("ALTER TABLE ").append(dbTable).append(" ADD COLUMN ").append(columnName).append(" ")
                .append(columnDefinition);
        db.execSQL(sql.toString());
    }

    /**
     * Writes the password saved in the key-value store, encrypted by AES.encryptRandom with a
     * fresh key and iv, into every users row whose tun or username equals userISDN. With no saved
     * password, or if encryption throws, nothing is written, not even auto_login. A false
     * autoLogin leaves auto_login as it is, the default 0 after the version 3 step.
     */
    private void smoothCurrUserPwd2Db(SQLiteDatabase db, String userISDN)
    {
        String currPwd = DataStoreUtils.getString("STORESEC_SM_PASSWORD", null);
        boolean autoLogin = DataStoreUtils.getBoolean("STORE_SM_AUTOLOGIN", false);

        Map<String, String> valueMap = null;
        if (!TextUtils.isEmpty(currPwd))
        {
            try
            {
                valueMap = AES.encryptRandom(currPwd);
            }
            catch (Exception e)
            {
                MyLog.e(TAG, "encryptValue() value encrypt fail", e);
            }
        }

        if (valueMap != null)
        {
            ContentValues values = new ContentValues();
            values.put("password", valueMap.get("encryptresult"));
            values.put("iv_result", valueMap.get("ivresult"));
            values.put("encrypt_key", valueMap.get("encryptkey"));
            if (autoLogin)
            {
                values.put("auto_login", 1);
            }

            db.beginTransaction();
            try
            {
                db.update("users", values, "tun=? OR username=?", new String[]{userISDN, userISDN});
                db.setTransactionSuccessful();
            }
            finally
            {
                db.endTransaction();
            }
        }

    }

    /**
     * Does nothing unless onCreate or onUpgrade ran on this instance first, since only they set
     * the flags; the flags are never cleared, so a second call repeats every migration.
     */
    public void doSmooth(SQLiteDatabase db)
    {
        smoothHelper.doSmooth(db);
    }

    class SmoothHelper
    {
        /**
         * Set by onUpgrade when a database passes the matching version step, and never reset
         * afterwards.
         */
        private boolean needSmoothVer1 = false;

        private boolean needSmoothVer2 = false;

        private boolean needSmoothVer3 = false;

        private boolean needSmoothVer5 = false;

        private boolean needSmoothAfterUpgrade = false;

        /**
         * Order matters: Ver1 puts the stored server address into ips before Ver2 reads the newest
         * ip back, Ver3 writes the AES password that Ver5 then re-encrypts, and the after-upgrade
         * step runs last so its address wins.
         */
        public void doSmooth(SQLiteDatabase db)
        {
            if (needSmoothVer1)
            {
                MyLog.i(TAG, "SmoothVer1");
                smoothVer1(db);
            }

            if (needSmoothVer2)
            {
                MyLog.i(TAG, "SmoothVer2");
                smoothVer2(db);
            }

            if (needSmoothVer3)
            {
                MyLog.i(TAG, "SmoothVer3");
                smoothVer3(db);
            }

            if (needSmoothVer5)
            {
                MyLog.i(TAG, "SmoothVer5");
                smoothVer5(db);
            }

            if (needSmoothAfterUpgrade)
            {
                MyLog.i(TAG, "SmoothAfterUpgrade");
                smoothAfterUpgrade(db);
            }
        }

        void smoothVer1(SQLiteDatabase db)
        {
            // Nothing is inserted when no server address is stored; insert returns -1 on failure,
            // and that is only logged.
            String ip = DataStoreUtils.getString("STORE_SM_SERVER_ADDRESS", null);
            if (!TextUtils.isEmpty(ip))
            {
                ContentValues values = new ContentValues();
                values.put("ip", ip);
                values.put("time", System.currentTimeMillis());
                long rst = db.insert("ips", null, values);
                if (rst != -1)
                {
                    MyLog.i(TAG, "upgrade ip success");
                }
                else
                {
                    MyLog.i(TAG, "upgrade ip fail");
                }
            }
        }

        void smoothVer2(SQLiteDatabase db)
        {
            // 获取最新的IP
            Cursor c = db.query(true, "ips", new String[]{"ip"}, null, null, null, null, "time"
                    + " desc", null, null);
            // Ordering by time descending puts the most recently inserted address first; with an
            // empty ips table the stored address stays unchanged.
            if (c != null)
            {
                try
                {
                    if (c.moveToNext())
                    {
                        String ip = c.getString(0);
                        DataStoreUtils.setString("STORE_SM_SERVER_ADDRESS", ip);
                    }
                }
                finally
                {
                    c.close();
                }
            }
        }

        void smoothVer3(SQLiteDatabase db)
        {
            String userISDN = DataStoreUtils.getString("STORE_SM_USERNAME", null);
            // Skipped when no username is stored or the device is a TD terminal.
            if (!TextUtils.isEmpty(userISDN) && !DeviceHelper.isTDTerminal())
            {
                smoothCurrUserPwd2Db(db, userISDN);
            }
        }

        void smoothVer5(SQLiteDatabase db)
        {
            // TD terminals skip the re-encryption, the same check the Ver3 step makes.
            if (!DeviceHelper.isTDTerminal())
            {
                // 对公共网元密码进行升级
                smoothPwd2DbforPub(db);
            }

        }

        void smoothAfterUpgrade(SQLiteDatabase db)
        {
            //判定是否已经有默认服务器，如果为空表明是全新登录用户
            String defaultTun = DataStoreUtils.getString("STORE_DEFALUT_TUN", null);
            // With no stored default tun, the method returns before touching ips or the store.
            if (TextUtils.isEmpty(defaultTun))
            {
                MyLog.i(TAG, "first login,no need to set default server");
                return;
            }

            //否则开始读取config表中的t1006地址
            String ip = DataStoreUtils.getString("STORE_T1006", null);
            if (TextUtils.isEmpty(ip))
            {
                MyLog.i(TAG, "smserver in config db is null");
                return;
            }

            // The port is appended to the stored value, so "x" becomes "x:8013".
            ip = ip + ":8013";

            //写入DB管理表
            ContentValues values = new ContentValues();
            values.put("ip", ip);
            values.put("time", System.currentTimeMillis());
            // The current time makes this the newest ips row. The store below is updated whether
            // or not this insert succeeds.
            long rst = db.insert("ips", null, values);
            if (rst != -1)
            {
                MyLog.i(TAG, "upgrade ip success");
            }
            else
            {
                MyLog.i(TAG, "upgrade ip fail");
            }

            //更新内存中的地址
            DataStoreUtils.setString("STORE_SM_SERVER_ADDRESS", ip);
        }

    }
}

/*
 * Creates and migrates users.db, which holds a users table of known accounts and an ips table of
 * server addresses. SQLiteOpenHelper calls onCreate for a new file and onUpgrade for an older
 * version. onCreate builds the base users table and then replays every upgrade step from version
 * 1, so new and migrated databases end with the same columns. The steps also move the server
 * address between the table and the DataManager store in both directions. The last step
 * re-encrypts stored passwords, choosing a TD-terminal or a public routine by
 * DeviceInfo.isTDTerminal.
 */
package lte.trunk.tms.om.sm.db;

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

import lte.trunk.tapp.sdk.common.DeviceInfo;
import lte.trunk.tapp.sdk.dc.DataManager;
import lte.trunk.tapp.sdk.log.MyLog;
import lte.trunk.terminal.util.common.AES;
import lte.trunk.terminal.util.common.AESNew;

/**
 * Helper class to create the users database.
 */
public class UserOpenHelper extends SQLiteOpenHelper
{

    private static final String TAG = "SM";

    private static final String DB_NAME = "users.db";

    // Database versions:
    // 1 table users
    // 2 table ips, filled with the stored server address
    // 3 the last used ip address is written back to the store
    // 4 new columns "auto_login", "is_default", "password", "encrypt_key",
    // "encrypt_salt", "iv_result"
    // 5 stored passwords are re-encrypted
    private static final int VERSION = 5;

    /**
     * Names accepted by isValidTable; the static block below fills it once with the users table
     * and the ips table.
     */
    public static final HashSet<String> TABLE_NAMES = new HashSet<String>();

    static
    {
        TABLE_NAMES.add(UserData.Data.TABLE_NAME);
        TABLE_NAMES.add("ips");
    }

    /**
     * Opens users.db at VERSION with the default cursor factory; the create or upgrade callbacks
     * run when the database is first opened, not here.
     */
    public UserOpenHelper(Context context)
    {
        this(context, DB_NAME, null, VERSION);
    }

    public UserOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
            int version)
    {
        super(context, name, factory, version);
    }

    /**
     * table users columns
     * _id：id
     * username：user id
     * tun：user isdn
     * logintime: user login time
     * @param db
     */
    @Override
    public void onCreate(SQLiteDatabase db)
    {
        // table_name users
        db.execSQL("CREATE TABLE IF NOT EXISTS " + UserData.Data.TABLE_NAME + "( "
                + UserData.Data._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + UserData.Data.USER_ID + " TEXT, " 
                + UserData.Data.USER_ISDN + " TEXT NOT NULL, "
                + UserData.Data.LOGIN_DATE + " INTEGER);");
        // Replaying the steps from version 1 creates ips and adds the version 4 columns; it must
        // come after the CREATE above, because step 3 alters the users table.
        onUpgrade(db, 1, VERSION);
        MyLog.i(TAG, "table users has created.");

        // table_name ips
        db.execSQL("CREATE TABLE IF NOT EXISTS ips( _id INTEGER PRIMARY KEY AUTOINCREMENT, ip TEXT, time INTEGER);");

        // When the DataManager store is not available, no address is seeded and only the closing
        // log line runs.
        if (!DataManager.getDefaultManager().isAvailable()) {
        }
        else
        {
            String defaultUserISDNUri = DataManager.getUriFor("storedata",
                    "DEFALUT_TUN");
            String defaultUserISDN = DataManager.getDefaultManager().getString(
                    defaultUserISDNUri, null);

            // With no stored default ISDN this returns before the address seeding and skips the
            // closing log line.
            if (TextUtils.isEmpty(defaultUserISDN)) {
                MyLog.i(TAG, "first login,no need to set default server");
                return;
            }
            // The configured server address gets a port suffix only when it is non-empty; an empty
            // or null value is inserted and stored as it is.
            String uri = DataManager.getUriFor("cm_tapp_config", "T1006");
            String Ip = DataManager.getDefaultManager().getString(uri, null);
            if (!TextUtils.isEmpty(Ip)) {
                Ip = Ip + ":8013";
            }

            ContentValues values = new ContentValues();
            values.put("ip", Ip);
            values.put("time", System.currentTimeMillis());

            // insert returns -1 on failure; the outcome is only logged, and the store below is
            // written either way.
            long result = db.insert("ips", null, values);
            if (result != -1) {
                MyLog.i(TAG, "upgrade ip success");
            } else {
                MyLog.i(TAG, "upgrade ip fail");
            }

            String urismIP = DataManager.getUriFor("storedata",
                    "SM_SERVER_ADDRESS");
            DataManager.getDefaultManager().setString(urismIP, Ip);
        }
        MyLog.i(TAG, "table ips has created.");
    }

    /**
     * Runs the steps in order: each block that matches moves oldVersion on by one, so one call
     * from version 1 falls through steps 1 to 4. For example, oldVersion 3 adds the version 4
     * columns, becomes 4, then re-encrypts passwords. newVersion is only logged.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {

        MyLog.i(TAG, "onUpgrade in oldVersion=" + oldVersion + " ,newVersion=" + newVersion);
        if (oldVersion == 1)
        {
            // Step 1 to 2: creates ips and copies the stored server address into it, only when the
            // store is available and the address is non-empty.
            db.execSQL("CREATE TABLE IF NOT EXISTS ips( _id INTEGER PRIMARY KEY AUTOINCREMENT, ip TEXT, time INTEGER);");
            if (!DataManager.getDefaultManager().isAvailable())
            {
            }
            else
            {
                String urismIP = DataManager.getUriFor("storedata",
                        "SM_SERVER_ADDRESS");
                String Ip = DataManager.getDefaultManager().getString(urismIP, null);

                if (!TextUtils.isEmpty(Ip))
                {
                    ContentValues values = new ContentValues();
                    values.put("ip", Ip);
                    values.put("time", System.currentTimeMillis());

                    long result = db.insert("ips", null, values);
                    if (result != -1)
                    {
                        MyLog.i(TAG, "upgrade ip success");
                    }
                    else
                    {
                        MyLog.i(TAG, "upgrade ip fail");
                    }
                }
            }
            oldVersion = 2;
        }

        if (oldVersion == 2)
        {
            // Step 2 to 3: distinct addresses ordered newest first, so the first row is the most
            // recently inserted one, and it is written back to SM_SERVER_ADDRESS.
            Cursor cursor = db.query(true, "ips", new String[]
            {
                    "ip"
            }, null, null, null, null, "time desc", null, null);
            if (null == cursor)
            {
                return;
            }
            try
            {
                // An empty ips table writes nothing to the store.
                if (!cursor.moveToNext())
                {

                }
                else
                {
                    String Ip = cursor.getString(0);
                    if (!DataManager.getDefaultManager().isAvailable())
                    {
                    }
                    else
                    {

                        String urismIP = DataManager.getUriFor("storedata",
                                "SM_SERVER_ADDRESS");
                        DataManager.getDefaultManager().setString(urismIP, Ip);
                    }
                }
            }
            finally
            {
                cursor.close();
            }
            oldVersion = 3;
        }
        if (oldVersion == 3)
        {
            // SQLite accepts an added NOT NULL column only when it has a non-null default, so
            // existing rows get 0 for both flags.
            addColumn(db, UserData.Data.TABLE_NAME, UserData.Data.AUTO_LOGIN, "INTEGER NOT NULL DEFAULT 0");

            addColumn(db, UserData.Data.TABLE_NAME, UserData.Data.IS_DEFAULT, "INTEGER NOT NULL DEFAULT 0");
            
            addColumn(db, UserData.Data.TABLE_NAME, UserData.Data.PASSWORD, "TEXT");

            addColumn(db, UserData.Data.TABLE_NAME, UserData.Data.ENCRYPT_KEY, "TEXT");
            
            addColumn(db, UserData.Data.TABLE_NAME, UserData.Data.ENCRYPT_SALT, "TEXT");
            
            addColumn(db, UserData.Data.TABLE_NAME, UserData.Data.IV, "TEXT");

         // get current username and password in store and update it to db.
            String currIsdnUri = DataManager.getUriFor("storedata", "SM_USERNAME");
            // Step 3 to 4 also moves the current user's stored password into the new columns; this
            // is skipped when no current username is stored or on TD terminals.
            String currIsdn = DataManager.getDefaultManager().getString(currIsdnUri, null);
            if(!TextUtils.isEmpty(currIsdn))
            {
                if(!DeviceInfo.isTDTerminal()){
                    smoothCurrUserPwd2Db(db, currIsdn);
                }
            }
            
            oldVersion = 4;
        }
        // Step 4 to 5 is the last one and leaves oldVersion unchanged; it re-encrypts every user's
        // password with the routine that matches the terminal type.
        if (oldVersion == 4)
        {
            if(DeviceInfo.isTDTerminal()){
                smoothPwd2DbforTD(db);
            }else{
                smoothPwd2DbforPub(db);
            }
        }
    }
    
    // masks inner characters of a text with '*' for logging
    private String getConfusedText(String orin){
        // Null or empty input is returned unchanged; a text of one or two characters becomes "**".
        if(TextUtils.isEmpty(orin)){
            return orin;
        }else{
            int len = orin.length();
            if(len <=2){
                return "**";
            }else{
                // For five characters or fewer cLen equals the length, so i % cLen is never 0 in
                // the loop and every inner character is masked: "abcd" becomes "a**d". Longer
                // texts keep every third position: "abcdefg" becomes "a**d**g".
                int cLen = 3;
                if(len <= 5){
                    cLen = len;
                }
                byte[] byteRest = orin.getBytes();
                // Works on the bytes of the platform default charset, not on chars, and keeps the
                // first and the last byte.
                for(int i=1;i<byteRest.length-1;i++){
                    if (i % cLen != 0) {
                        byteRest[i] = (byte)'*';
                    }
                }
                return new String(byteRest);
            }
        }
    }
    
    /**
     * Re-encrypts passwords on TD terminals: reads every user's four stored crypto fields, then
     * for each user whose IV is shorter than 80 characters decrypts with the older AES helper and
     * stores the output of AESNew.encryptRandom.
     */
    private void smoothPwd2DbforTD(SQLiteDatabase db){
        
        MyLog.i(TAG, "smoothPwd2DbforTD enter.");
        
        // Keyed by ISDN, each Vector holds password, key, salt and IV in that order; a later row
        // with the same ISDN replaces an earlier one.
        Map<String, Vector<String>> users_pwd = new HashMap<String, Vector<String>>();
        Cursor cursor = db.query(true, UserData.Data.TABLE_NAME, new String[] {
                UserData.Data.USER_ISDN, UserData.Data.PASSWORD, UserData.Data.ENCRYPT_KEY, UserData.Data.ENCRYPT_SALT,
                UserData.Data.IV        
        }, null, null, null, null, null, null, null);
        
        try {
            while (cursor.moveToNext()) {
                // Rows with an empty ISDN are left out and so are never re-encrypted.
                if (!TextUtils.isEmpty(cursor.getString(0))) {
                    Vector<String> pwd = new Vector<String>();
                    pwd.add(cursor.getString(1));
                    pwd.add(cursor.getString(2));
                    pwd.add(cursor.getString(3));
                    pwd.add(cursor.getString(4));
                    users_pwd.put(cursor.getString(0), pwd);
                    MyLog.i(TAG, "smoothPwd2DbforTD get from db, user:" + getConfusedText(cursor.getString(0)));
                }
            }

        } finally {
            cursor.close();
        }
        
        // Updates run only after the cursor is closed, so no write happens while the query is
        // still being read.
        for(Map.Entry<String, Vector<String>> entry: users_pwd.entrySet()){
            String userIsdn = entry.getKey();
            Vector<String> pwd = entry.getValue();
            if(!TextUtils.isEmpty(userIsdn)){
                String encrypt_pwd = pwd.get(0);
                String encrypt_key = pwd.get(1);
                String encrypt_salt = pwd.get(2);
                String iv_result = pwd.get(3);

                // Rows with an empty IV, or an IV of 80 characters or more, keep their stored
                // values.
                if(!TextUtils.isEmpty(iv_result)){
                    if(iv_result.length() < 80){
                        String decrypt_pwd = AES.decryptRandom("platform-usermanager",encrypt_pwd, iv_result, encrypt_key, encrypt_salt);
                        
                        Map<String, String> rest = AESNew.encryptRandom("platform-usermanager", decrypt_pwd);
                        
                        // A null result from the encryptor leaves this user's row unchanged.
                        if(null != rest){
                            encrypt_key = rest.get("encryptkey");
                            iv_result = rest.get("ivresult");
                            encrypt_salt = rest.get("encryptsalt");
                            encrypt_pwd = rest.get("encryptresult");
                            
                            ContentValues values = new ContentValues();
                            values.put(UserData.Data.PASSWORD, encrypt_pwd);
                            values.put(UserData.Data.IV, iv_result);
                            values.put(UserData.Data.ENCRYPT_SALT, encrypt_salt);
                            values.put(UserData.Data.ENCRYPT_KEY, encrypt_key);
                            // The update matches the row by ISDN and replaces all four crypto
                            // columns together.
                            db.beginTransaction();
                            try {
                                db.update(UserData.Data.TABLE_NAME, values, UserData.Data.USER_ISDN
                                        + "=?", new String[] {
                                    userIsdn
                                });
                                db.setTransactionSuccessful();
                            } finally {
                                db.endTransaction();
                            }
                        }                
                    }
                }
                
            }
        }
        MyLog.i(TAG, "smoothPwd2DbforTD end");
    }
    
    
    /**
     * Public-terminal counterpart of smoothPwd2DbforTD: the SDK AES helpers take no salt, so only
     * password, key and IV are read and written, and encrypt_salt is not touched.
     */
    private void smoothPwd2DbforPub(SQLiteDatabase db){
        
        MyLog.i(TAG, "smoothPwd2DbforPub enter.");
        
        // Vector layout here is password, key, IV.
        Map<String, Vector<String>> users_pwd = new HashMap<String, Vector<String>>();
        Cursor cursor = db.query(true, UserData.Data.TABLE_NAME, new String[] {
                UserData.Data.USER_ISDN, UserData.Data.PASSWORD, UserData.Data.ENCRYPT_KEY,
                UserData.Data.IV        
        }, null, null, null, null, null, null, null);
        
        try {
            while (cursor.moveToNext()) {
                if (!TextUtils.isEmpty(cursor.getString(0))) {
                    Vector<String> pwd = new Vector<String>();
                    pwd.add(cursor.getString(1));
                    pwd.add(cursor.getString(2));
                    pwd.add(cursor.getString(3));
                    users_pwd.put(cursor.getString(0), pwd);
                    MyLog.i(TAG, "smoothPwd2DbforPub get from db, user:" + getConfusedText(cursor.getString(0)));
                }
            }

        } finally {
            cursor.close();
        }
        
        for(Map.Entry<String, Vector<String>> entry: users_pwd.entrySet()){
            String userIsdn = entry.getKey();
            Vector<String> pwd = entry.getValue();
            if(!TextUtils.isEmpty(userIsdn)){
                String encrypt_pwd = pwd.get(0);
                String encrypt_key = pwd.get(1);
                String iv_result = pwd.get(2);

                if(!TextUtils.isEmpty(iv_result)){
                    if(iv_result.length() < 80){
                    
                        // A decrypt or encrypt failure is logged and only that user is skipped;
                        // the loop goes on with the rest.
                        try {
                            String decry_pwd = lte.trunk.tapp.sdk.common.AES.decryptRandom(encrypt_pwd,
                                    iv_result, encrypt_key);
                            Map<String, String> mapRst = lte.trunk.tapp.sdk.common.AESNew.encryptRandom(decry_pwd);
                            
                            if (null != mapRst ) {
                                String encryptresult = mapRst
                                        .get("encryptresult");
                                String ivresult = mapRst.get("ivresult");
                                String encryptkey = mapRst
                                        .get("encryptkey");
                                ContentValues values = new ContentValues();
                                values.put(UserData.Data.PASSWORD, encryptresult);
                                values.put(UserData.Data.IV, ivresult);
                                values.put(UserData.Data.ENCRYPT_KEY, encryptkey);
                                db.beginTransaction();
                                try {
                                    db.update(UserData.Data.TABLE_NAME, values,
                                            UserData.Data.USER_ISDN + "=?", new String[] {
                                                userIsdn
                                            });
                                    db.setTransactionSuccessful();
                                } finally {
                                    db.endTransaction();
                                }
                            }
                        } catch (Exception e) {
                            MyLog.e(TAG, "decryptRandom() value decrypt fail", e);
                        }
                    }
                }
                
            }
        }
        
        MyLog.i(TAG, "smoothPwd2DbforPub end.");
        
    }

    /**
     * True only for a non-empty name in TABLE_NAMES; any other name is logged and rejected.
     */
    public boolean isValidTable(String tablename)
    {
        if (!TextUtils.isEmpty(tablename) && TABLE_NAMES.contains(tablename))
        {
            return true;
        }
        MyLog.e(TAG, "Invalid tablename");
        return false;
    }

    /**
     * Appends the column name and definition to the SQL text as given; the callers here pass only
     * UserData names and fixed definitions.
     */
    private void addColumn(SQLiteDatabase db, String dbTable, String columnName,
            String columnDefinition) {
        db.execSQL("ALTER TABLE " + dbTable + " ADD COLUMN " + columnName + " " + columnDefinition);
    }

    /**
     * Copies the current login from the store into its users row: the password, read through the
     * secure URI, is encrypted with AES.encryptRandom, and the auto-login flag defaults to false
     * when not stored.
     */
    private void smoothCurrUserPwd2Db(SQLiteDatabase db, String currIsdn) {
        String currPwdUri = DataManager.getUriForSec("storedata", "SM_PASSWORD");
        String currPwd = DataManager.getDefaultManager().getString(currPwdUri, null);

        // get auto login flag
        String autoLoginUri = DataManager.getUriFor("storedata", "SM_AUTOLOGIN");
        boolean valAutoLogin = DataManager.getDefaultManager().getBoolean(autoLoginUri, false);

        Map<String , String> mapRst = null;
        // An empty password or a failed encryption leaves mapRst null, and then nothing is
        // written, the auto-login flag included.
        if (!TextUtils.isEmpty(currPwd)) {
            try {
                mapRst = lte.trunk.tapp.sdk.common.AES.encryptRandom(currPwd);
            } catch (Exception e) {
                MyLog.e(TAG, "encryptValue() value encrypt fail", e);
            }
        }
        if (null != mapRst) {
            ContentValues values = new ContentValues();
            values.put(UserData.Data.PASSWORD, mapRst.get("encryptresult"));
            values.put(UserData.Data.IV, mapRst.get("ivresult"));
            values.put(UserData.Data.ENCRYPT_KEY, mapRst.get("encryptkey"));
            // Auto login is only ever set to 1 here; when the flag is false the column keeps its
            // default 0.
            if (valAutoLogin) {
                values.put(UserData.Data.AUTO_LOGIN, 1);
            }
            db.beginTransaction();
            try {
                // The stored current name is matched against both the ISDN and the username
                // column, so either form finds the row.
                db.update(UserData.Data.TABLE_NAME, values, UserData.Data.USER_ISDN + "=? OR "
                        + UserData.Data.USER_ID + "=?", new String[] {
                        currIsdn, currIsdn
                });
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }
    }
}

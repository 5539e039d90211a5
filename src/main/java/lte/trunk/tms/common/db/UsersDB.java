/*
 * Wraps one SQLite database, opened through UserOpenHelper, as a lazily built process-wide
 * singleton with four tables: recent users keyed by tun, recently used IP addresses, name/value
 * settings, and ccmd user records. The constructor runs loadData, which sets mIsLoaded and opens
 * mDB only when all four tables pass the helper's validity check. The user, ccmd and IP methods
 * test mIsLoaded and then return empty lists, false or null instead of touching the database. The
 * settings methods (setValue, getValue, getKeys) use mDB without that test. clearUsersDB closes
 * the handle and drops the cached instance, so the next getInstance builds a fresh object and
 * reruns loadData.
 */
package lte.trunk.tms.common.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import lte.trunk.tms.api.TMSCore;
import lte.trunk.tms.api.log.MyLog;
import lte.trunk.tms.common.utils.DataStoreUtils;
import lte.trunk.tms.common.utils.NetHelper;
import lte.trunk.tms.common.utils.SensitiveInfo;

/**
 * handle db of users
 */
public class UsersDB {
    private static final String TAG = TMSCore.TAG;

    public static final String COLUMN_USER_NAME = "username";

    /**
     * Guards creation and reset of the singleton, so getInstance and clearUsersDB never
     * interleave.
     */
    private static final Object mLock = new Object();

    /**
     * Volatile so a reset to null by clearUsersDB is seen by other threads.
     */
    private static volatile UsersDB mUsersDB = null;

    private Context mContext = null;

    /**
     * Stays null until loadData has validated all four tables; the mIsLoaded checks keep most
     * methods from using it before then.
     */
    private SQLiteDatabase mDB;

    private String mUserTablename = null;

    private String mIpTablename = null;

    private String mConfigTablename = null;
    
    /**
     * True only after every table check in loadData passed and the writable database was opened;
     * it is never set back to false afterwards.
     */
    private boolean mIsLoaded = false;

    private UserOpenHelper mOpenHelper = null;

    public static final String COLUMN_TUN = "tun";

    public static final String COLUMN_LOGIN_TIME = "logintime";

    /**
     * ip table columns
     */
    public static final String COLUMN_IP_TIME = "time";

    public static final String COLUMN_IP_IP = "ip";
    
    private String mCcmdUserTablename = null;
    
    /**
     * Columns read by getUserInfoPriv from the users table; the three btrunc-related names at the
     * end feed the optional fields of UserInfo.
     */
    static final String[] PROJECTION = new String[] { "_id",
        "tun", "username",
        "auto_login", "password",
        "iv_result", "encrypt_key",
        "is_default", "encrypt_salt",
        "cc_code", "country_id",
        "btrunc_userdn", };
    
    /**
     * Columns read by getCcmdUserInfo; the password and iv columns have different names here than
     * in PROJECTION.
     */
    static final String[] CCMD_PROJECTION = new String[] { "_id",
        "username", "person_id",
        "user_isdn", "auto_login",
        "encrypt_password", "encrypt_key",
        "encrypt_salt", "iv" };

    /**
     * Constructors
     */
    private UsersDB(Context context) {
        // Table names are fixed here before the helper is built, because loadData validates
        // exactly these four names; if loading fails the object is still returned and cached, only
        // with mIsLoaded false.
        mContext = context;
        mUserTablename = "users";
        mIpTablename = "ips";
        mConfigTablename = "tmscorecfg";
        mCcmdUserTablename = "ccmd_users";
        mOpenHelper = new UserOpenHelper(mContext);
        loadData();
    }

    /**
     * Builds the instance on first use with the context held by TMSCore; after clearUsersDB the
     * next call builds a new one.
     */
    public static UsersDB getInstance() {
        synchronized (mLock) {
            if (mUsersDB == null) {
                mUsersDB = new UsersDB(TMSCore.getInstance().getContext());
            }

            return mUsersDB;
        }
    }

    /**
     * Closes this object's database handle and forgets the singleton, so the next getInstance
     * constructs and loads a new instance.
     */
    public void clearUsersDB() {
        synchronized (mLock) {
            if (mUsersDB != null) {
                MyLog.i(TAG, "close userDB handler,reset to use a new UsersDB instance.");
                mDB.close();
                mUsersDB = null;
            }
        }
    }

    /**
     * Returns a bundle with user name, login time and tun of the given tun,
     * empty if the user does not exist
     */

    public Bundle queryUser(String userdn) {
        // A null userdn or an unloaded database gives an empty bundle, the same result as an
        // unknown tun.
        Bundle bundle = new Bundle();
        if (checkParam(userdn)) {
            Cursor c = mDB.query(mUserTablename, new String[] {
                COLUMN_USER_NAME, COLUMN_LOGIN_TIME, COLUMN_TUN, }, "tun=?",
                new String[] {
                    userdn, }, null, null, null);
            if (c != null) {
                // Only the first matching row is used if several rows share the tun.
                if (c.moveToFirst()) {
                    bundle.putString(COLUMN_USER_NAME, c.getString(0));
                    bundle.putLong(COLUMN_LOGIN_TIME, c.getLong(1));
                    bundle.putString(COLUMN_TUN, c.getString(2));
                }
                c.close();
            }
        }
        return bundle;
    }

    /**
     * Inserts a new row stamped with the current time, with personid in the username column;
     * insert returns -1 on failure, for example a constraint violation, which becomes false.
     */
    public boolean addUser(String personid, String tun) {
        if (checkParam(tun)) {
            ContentValues initialValues = new ContentValues();
            initialValues.put(COLUMN_USER_NAME, personid);
            initialValues.put(COLUMN_TUN, tun);
            initialValues.put(COLUMN_LOGIN_TIME, Long.valueOf(System.currentTimeMillis()));
            return (mDB.insert(mUserTablename, null, initialValues) != -1);
        }

        return false;
    }

    /**
     * Distinct tuns ordered by login time, newest first; with 25 stored users this returns the 5
     * oldest, and with 20 or fewer it returns an empty list.
     */
    public List<String> getEarlyUsers() {
        ArrayList<String> users = new ArrayList<String>();
        if (mIsLoaded) {
            // skip the 20 most recent users and take the next 20
            Cursor c = mDB.query(true, mUserTablename, new String[] {
                COLUMN_TUN, }, null, null, null, null,
                COLUMN_LOGIN_TIME + " desc", "20, 20", null);
            if (c != null) {
                while (c.moveToNext()) {
                    users.add(c.getString(0));
                }
                c.close();
            }
        }
        return users;
    }

    /**
     * Everything up to the last slash is stripped, so a "name/tun" entry from getAllUsers such as
     * "alice/1001" deletes tun "1001"; a value without a slash is used whole, because lastIndexOf
     * gives -1 and the substring starts at 0.
     */
    public boolean deleteUser(String userdn) {
        userdn = userdn.substring(userdn.lastIndexOf("/") + 1);

        if (checkParam(userdn)) {
            int cnt = mDB.delete(mUserTablename, "tun=?",
                    new String[] {
                        userdn, });
            if (cnt > 0) {
                MyLog.i(TAG, "Delete user success");
                return true;
            } else {
                MyLog.e(TAG, "DB Delete userdn fail");
            }
        }
        return false;
    }

    /**
     * Refreshes only an existing row: the login time becomes now and the username is reloaded from
     * DataStoreUtils under "STORE_USERID", with the tun passed as the second argument; nothing is
     * inserted when the tun is absent.
     */
    public boolean updateTime(String tun) {
        if (checkParam(tun)) {
            String userName = DataStoreUtils.getString("STORE_USERID",
                    tun);
            ContentValues initialValues = new ContentValues();
            initialValues.put(COLUMN_USER_NAME, userName);
            initialValues.put(COLUMN_LOGIN_TIME,
                    Long.valueOf(System.currentTimeMillis()));
            int cnt = mDB.update(mUserTablename, initialValues, "tun=?",
                    new String[] {
                        tun, });
            if (cnt <= 0) {
                MyLog.i(TAG, "user not exists in the table");
            } else {
                return true;
            }
        }
        return false;
    }

    /**
     * Return the 20 most recent users as "name/tun" strings
     */

    public List<String> getAllUsers() {
        // Rows with an empty username fall back to the tun on both sides, so a row (null, 1001)
        // yields "1001/1001".
        ArrayList<String> users = new ArrayList<String>();
        if (mIsLoaded) {
            Cursor cursor = mDB.query(true, mUserTablename,
                new String[] { COLUMN_USER_NAME, COLUMN_LOGIN_TIME, COLUMN_TUN },
                null, null, null, null, COLUMN_LOGIN_TIME + " desc", "20", null);

            if (cursor != null) {
                try {
                    while (cursor.moveToNext()) {
                        if (TextUtils.isEmpty(cursor.getString(0))) {
                            users.add(cursor.getString(2) + "/" + cursor.getString(2));
                        } else {
                            users.add(cursor.getString(0) + "/" + cursor.getString(2));
                        }
                    }
                } finally {
                    cursor.close();
                }
                
            }
        }
        return users;
    }

    /**
     * Builds a flat list from the 20 newest rows: each row adds its username when non-empty, then
     * its tun, so rows (alice,1001) and (null,1002) give [alice, 1001, 1002].
     */
    public List<String> getAllIsdnAndUserName() {
        ArrayList<String> currentIsdn = new ArrayList<String>();
        String isdn = null;

        if (mIsLoaded) {
            Cursor cursor = mDB.query(true, mUserTablename,
             new String[] { COLUMN_USER_NAME, COLUMN_LOGIN_TIME,
             COLUMN_TUN }, null, null, null, null, COLUMN_LOGIN_TIME +
             " desc", "20", null);
            if (cursor != null) {

                try {
                    while (cursor.moveToNext()) {
                        isdn = cursor.getString(0);
                        if (!TextUtils.isEmpty(isdn)) {
                            currentIsdn.add(isdn);
                        }
                        currentIsdn.add(cursor.getString(2));
                    }
                } finally {
                    cursor.close();
                }
            }
        }
        
        return currentIsdn;
    }

    /**
     * Empties only the users table; the ips, settings and ccmd tables are untouched, and nothing
     * happens when the database is not loaded.
     */
    public void clearUsers() {
        if (mIsLoaded) {
            mDB.execSQL("delete from " + mUserTablename);
        }
    }

    /**
     * Each table is checked in turn and the first invalid one ends loading, leaving mDB unset and
     * mIsLoaded false.
     */
    private synchronized void loadData() {
        if (mContext == null) {
            MyLog.e(TAG, "loadData(), context is null");
            return;
        }

        if (!mOpenHelper.isValidTable(mUserTablename)) {
            MyLog.e(TAG, "loadData(), invalid user table name");
            mIsLoaded = false;
            return;
        }

        if (!mOpenHelper.isValidTable(mIpTablename)) {
            MyLog.e(TAG, "loadData(), invalid ip table name");
            mIsLoaded = false;
            return;
        }
        if (!mOpenHelper.isValidTable(mConfigTablename)) {
            MyLog.e(TAG, "loadData(), invalid tmscorecfg table name");
            mIsLoaded = false;
            return;
        }
        
        if (!mOpenHelper.isValidTable(mCcmdUserTablename)) {
            MyLog.e(TAG, "loadData(), invalid ccmd table name");
            mIsLoaded = false;
            return;
        }

        // The writable database is opened only after every table has passed its check.
        mDB = mOpenHelper.getWritableDatabase();
        mIsLoaded = true;
    }

    /**
     * Checks only for null, so an empty string passes; it also fails whenever the database is not
     * loaded.
     */
    private boolean checkParam(Object tun) {
        if (null == tun) {
            MyLog.e(TAG, "invalid parameters");
            return false;
        }
        if (!mIsLoaded) {
            MyLog.e(TAG, "sqlite not ready");
            return false;
        }
        return true;
    }

    /**
     * An already known ip only has its time refreshed, which moves it to the front of getIpList
     * and so into getAAServerList.
     */
    public boolean addIp(String ip) {
        MyLog.i(TAG, "addIp in");
        List<String> ips = getIpList();
        if (ips.contains(ip)) {
            MyLog.i(TAG, "addIp: update ip setting time");
            ContentValues initialValues = new ContentValues();
            initialValues.put(COLUMN_IP_IP, ip);
            initialValues.put(COLUMN_IP_TIME, Long.valueOf(System.currentTimeMillis()));
            int cnt = mDB.update(mIpTablename, initialValues, COLUMN_IP_IP + "=?", new String[] {
                ip })
            ;
            if (cnt > 0) {
                MyLog.i(TAG, "addIp: update success");
                return true;
            } else {
                MyLog.i(TAG, "addIp: update failed");
                return false;
            }
        }
        // more than five stored: keep only the most recent ip
        if (ips.size() > 5)
        {
            // The list is sorted newest first, so removing index 0 spares the most recent ip and
            // every other stored ip is deleted; with 6 stored, 5 rows go and the insert below
            // leaves 2. With exactly 5 stored, nothing is pruned and the table grows to 6.
            ips.remove(0);
            for (String i : ips)
            {
                int cnt = mDB.delete(mIpTablename,COLUMN_IP_IP + "=?",
                        new String[] {
                            i, });
                if (cnt > 0) {
                    MyLog.i(TAG, "delete ip success");
                } else {
                    MyLog.e(TAG, "DB delete ip fail");
                }
            }
        }
        // A new ip gets the current time, which makes it the newest entry.
        ContentValues initialValues = new ContentValues();
        initialValues.put(COLUMN_IP_IP, ip);
        initialValues.put(COLUMN_IP_TIME, Long.valueOf(System.currentTimeMillis()));
        if (mDB.insert(mIpTablename, null, initialValues) != -1) {
            MyLog.i(TAG, "add ip success");
            return true;
        }
        return false;
    }

    /**
     * Distinct addresses, newest first; an empty list when the database is not loaded.
     */
    public List<String> getIpList() {
        MyLog.i(TAG, "getIpList in");
        ArrayList<String> ips = new ArrayList<String>();
        if (mIsLoaded) {
            Cursor c = mDB.query(true, mIpTablename,
                 new String[] {
                    COLUMN_IP_IP, },
                 null, null, null, null, COLUMN_IP_TIME + " desc", null, null);
            if (c != null) {
                while (c.moveToNext()) {
                    ips.add(c.getString(0));
                }
                c.close();
            }
        }
        return ips;
    }
    
    /**
     * get AA ip's
     * 
     * @return List<String> IP's
     */
    public List<String> getAAServerList() {
        // At most the two most recently set addresses, in newest-first order, because of the limit
        // of 2.
        ArrayList<String> ips = new ArrayList<String>();
        if (mIsLoaded) {
            Cursor cursor = mDB.query(true, mIpTablename,
                    new String[] { COLUMN_IP_IP, }, null, null, null, null,
                    COLUMN_IP_TIME + " desc", "2", null);
            if (cursor != null) {
                try {
                    while (cursor.moveToNext()) {
                        ips.add(cursor.getString(0));
                    }
                } finally {
                    cursor.close();
                }
            }
        }
        return ips;
    }
    
    /**
     * insert datas to usertable
     * 
     * @param values data
     */
    public boolean insertUserInfo(ContentValues values) {
        // The caller's values are inserted unchanged, so their keys must be users table column
        // names; -1 from insert becomes false.
        if (!mIsLoaded) {
            MyLog.e(TAG, "insertUserInfo: sqlite not ready");
            return false;
        }
        return (mDB.insert(mUserTablename, null, values) != -1);
    }
    
    /**
     * Same pattern as insertUserInfo, applied to the ccmd_users table.
     */
    public boolean insertCcmdUserInfo(ContentValues values) {
        if (!mIsLoaded) {
            MyLog.e(TAG, "insertCcmdUserInfo: sqlite not ready");
            return false;
        }
        return (mDB.insert(mCcmdUserTablename, null, values) != -1);
    }
    
    /**
     * The argument is compared with both username and person_id, so every row matching either
     * column is removed; true means at least one row was deleted.
     */
    public boolean deleteCcmdUserInfo(String userName) {
        if (!mIsLoaded) {
            MyLog.e(TAG, "deleteCcmdUserInfo: sqlite not ready");
            return false;
        }
        
        int cnt = mDB.delete(mCcmdUserTablename, "username=? OR "
                + "person_id=? ", new String[] { userName, userName });
        
        if (cnt > 0) {
            MyLog.i(TAG, "Delete user success");
            return true;
            
        } else {
            MyLog.e(TAG, "DB Delete userdn fail");
        }
        return false;
    }
    
    /**
     * Removes every users row whose tun or username equals the argument.
     */
    public boolean deleteUserInfo(String userISDN) {
        if (!mIsLoaded) {
            MyLog.e(TAG, "deleteUserInfo: sqlite not ready");
            return false;
        }
        
        int cnt = mDB.delete(mUserTablename, "tun=? OR "
                + "username=?", new String[] { userISDN, userISDN });
        
        if (cnt > 0) {
            MyLog.i(TAG, "Delete user success");
            return true;
            
        } else {
            MyLog.e(TAG, "DB Delete userdn fail");
        }
        return false;
    }
    
    /**
     * update datas to user table
     * 
     * @param userISDN isdn or username
     * @param values data
     */
    public boolean updateUserInfo(String userISDN, ContentValues values) {
        // Updates every row whose tun or username matches; an exception from the update, such as
        // an unknown column in values, is reported as false, like a missing row.
        if (!mIsLoaded) {
            MyLog.e(TAG, "updateUserInfo: sqlite not ready");
            return false;
        }
        
        int cnt = 0;
        try {
            cnt = mDB.update(mUserTablename, values, "tun=? OR "
                    + "username=?", new String[] { userISDN, userISDN });
            
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        
        if (cnt > 0) {
            MyLog.i(TAG, "updateUserInfo user success: ");
            return true;
            
        } else {
            MyLog.i(TAG, "user not exists in the table");
        }
        
        return false;
    }
    
    /**
     * update datas to ccmd user table
     * 
     * @param userName username or person id
     * @param values data
     */
    public boolean updateCcmdUserInfo(String userName, ContentValues values) {
        // Same as updateUserInfo, but the argument is matched against username or person_id in
        // ccmd_users.
        if (!mIsLoaded) {
            MyLog.e(TAG, "updateCcmdUserInfo: sqlite not ready");
            return false;
        }
        int cnt = 0;
        try {
            cnt = mDB.update(mCcmdUserTablename, values, "username"
                    + "=? OR " + "person_id" + " =?", new String[] { userName,
                    userName });
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        
        if (cnt > 0) {
            MyLog.i(TAG, "updateUserInfo user success.");
            return true;
            
        } else {
            MyLog.i(TAG, "user not exists in the table");
        }
        
        return false;
    }
    
    /**
     * get user info from table by isdn
     * 
     * @param userISDN isdn
     * @return specified user
     */
    public UserInfo getUserInfoByIsdn(String userISDN) {
        // Matches the tun column only.
        return getUserInfoPriv(userISDN, true, false);
    }
    
    /**
     * Matches the argument against the username column only.
     */
    public UserInfo getUserInfoByIsdnEqualsId(String userISND) {
        return getUserInfoPriv(userISND, false, true);
    }
    
    
    /**
     * get user info from table
     * 
     * @param userISDN isdn or username
     * @return specified user
     */
    public UserInfo getUserInfo(String userISDN) {
        // Matches either tun or username; when both could match different rows, the first row
        // returned wins.
        return getUserInfoPriv(userISDN, false, false);
    }
    
    /**
     * get ccmd user info
     * 
     * @param personId username or person id
     */
    public UserInfo getCcmdUserInfo(String personId) {
        // An empty or null personId, or an unloaded database, gives null without a query.
        if (!mIsLoaded) {
            MyLog.e(TAG, "getCcmdUserInfo:sqlite not ready");
            return null;
        }
        
        if (TextUtils.isEmpty(personId)) {
            MyLog.i(TAG, "getCcmdUserInfo: personId is null");
            return null;
        }
        
        Cursor cursor = mDB.query(mCcmdUserTablename, CCMD_PROJECTION, "username =? OR person_id=?",new String[] { personId, personId }, null, null, null);
        if (cursor != null) {
            
            try {
                // Only the first matching row is mapped: person_id goes to userID and username to
                // userName, while the isDefault and btrunc fields of UserInfo are not set here.
                if (cursor.moveToFirst()) {
                    UserInfo user = new UserInfo();
                    user.userID = cursor.getString(cursor.getColumnIndex("person_id"));
                    user.userName = cursor.getString(cursor.getColumnIndex("username"));
                    user.userISDN = cursor.getString(cursor.getColumnIndex("user_isdn"));
                    user.autoLogin = cursor.getInt(cursor.getColumnIndex("auto_login")) == 1;
                    user.password = cursor.getString(cursor.getColumnIndex("encrypt_password"));
                    user.ivresult = cursor.getString(cursor.getColumnIndex("iv"));
                    user.encryptkey = cursor.getString(cursor.getColumnIndex("encrypt_key"));
                    user.encryptsalt = cursor.getString(cursor.getColumnIndex("encrypt_salt"));
                    
                    return user;
                } 
                
            } finally {
                cursor.close();
            }
        }
        
        MyLog.i(TAG, "getCcmdUserInfo: null!!");
        return null;
    }
    
    /**
     * get user info from table
     * 
     * @param userISDN isdn or username
     * @return specified user
     */
    private UserInfo getUserInfoPriv(String userISDN, boolean byISDN,
            boolean byISDNEqualsID) {
        // byISDN is tested first, so it takes precedence when both flags are true; with both false
        // the lookup matches tun or username.
        if (!mIsLoaded) {
            MyLog.e(TAG, "getUserInfo: sqlite not ready");
            return null;
        }

        if (TextUtils.isEmpty(userISDN)) {
            MyLog.i(TAG, "getUserInfo: null!! userISDN is null");
            return null;
        }
        // a btrunc full number is reduced to its isdn part
        if (userISDN.startsWith("+")) {
            // The isdn part is used only when parsing yields exactly three parts; otherwise the
            // original "+" string is searched unchanged.
            String[] parts = NetHelper.parseFullTeleNumber(userISDN, mContext);
            if (parts != null && parts.length == 3) {
                MyLog.i(TAG, "getUserInfo use btrunc full number,change to isdn");
                userISDN = parts[2]; // use isdn as user to search table
            }
        }

        Cursor cursor = null;

        if (byISDN) {
            cursor = mDB.query(mUserTablename, PROJECTION, "tun"
                    + "=?", new String[] { userISDN },
                    null, null, null);
        } else if (byISDNEqualsID) {
            cursor = mDB.query(mUserTablename, PROJECTION,
                    "username" + "=?",
                    new String[] { userISDN }, null, null, null);
        } else {
            cursor = mDB.query(mUserTablename, PROJECTION, "tun"
                    + "=? OR " + "username" + "=?",
                    new String[] { userISDN, userISDN }, null, null, null);
        }
        
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    UserInfo user = new UserInfo();
                    // For this table tun feeds userISDN and username feeds userID, unlike the ccmd
                    // mapping.
                    user.userISDN = cursor.getString(cursor.getColumnIndex("tun"));
                    user.userID = cursor.getString(cursor.getColumnIndex("username"));
                    user.autoLogin = cursor.getInt(cursor.getColumnIndex("auto_login")) == 1;
                    user.password = cursor.getString(cursor.getColumnIndex("password"));
                    user.ivresult = cursor.getString(cursor.getColumnIndex("iv_result"));
                    user.encryptkey = cursor.getString(cursor.getColumnIndex("encrypt_key"));
                    user.isDefault = cursor.getInt(cursor.getColumnIndex("is_default")) == 1;
                    user.encryptsalt = cursor.getString(cursor.getColumnIndex("encrypt_salt"));
                    // These fields are filled only when the cursor reports the column, so they
                    // stay at their defaults otherwise.
                    if (cursor.getColumnIndex("btrunc_userdn") != -1) {
                        user.btruncUserdn = cursor.getString(cursor.getColumnIndex("btrunc_userdn"));
                    }
                    if (cursor.getColumnIndex("cc_code") != -1) {
                        user.btruncCountryCode = cursor.getString(cursor.getColumnIndex("cc_code"));
                    }
                    if (cursor.getColumnIndex("country_id") != -1) {
                        user.btruncCountryId = cursor.getString(cursor.getColumnIndex("country_id"));
                    }
                    return user;
                } 
                
            } finally {
                cursor.close();
            }
        }
        
        MyLog.i(TAG, "getUserInfo: null!!");
        return null;
    }
    
    /**
     * query datas from user table
     * 
     * @param projection columns to probe
     * @param selection
     * @param selectionArgs arguments for the selection
     * @param sortOrder
     * @return result
     */
    public Cursor queryUserInfo(String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        // Returns the live cursor, which the caller must close; null when the database is not
        // loaded.
        if (!mIsLoaded) {
            MyLog.e(TAG, "queryUserInfo: sqlite not ready: ");
            return null;
        }

        Cursor cursor = null;
        
        cursor = mDB.query(mUserTablename, projection, selection,
                selectionArgs, null, null, sortOrder);
        
        return cursor;
    }
    
    /**
     * query datas from ccmd user table
     * 
     * @param projection columns to probe
     * @param selection
     * @param selectionArgs arguments for the selection
     * @param sortOrder
     * @return result
     */
    public Cursor queryCcmdUserInfo(String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        // Same contract as queryUserInfo, but reads ccmd_users.
        if (!mIsLoaded) {
            MyLog.e(TAG, "queryCcmdUserInfo: sqlite not ready: ");
            return null;
        }
        
        Cursor cursor = mDB.query(mCcmdUserTablename, projection, selection,
                selectionArgs, null, null, sortOrder);

        return cursor;
    }
    
    /**
     * Store a setting; a null value deletes it
     */
    public boolean setValue(String name, String value) {
        // An empty name is ignored yet reported as success, and a null value deletes the setting
        // and also returns true.
        if (TextUtils.isEmpty(name))
            return true;

        if (value == null) {
            deleteValue(name);
            return true;
        }
        // Update first and insert only when no row matched, so an existing name keeps one row; for
        // a new name the update touches 0 rows and insertValue adds it.
        boolean ret = updateValue(name, value);
        return ret ? true : insertValue(name, value);
    }

    /**
     * Get a setting, using the given default if the value is not found
     * 
     * @param name
     * @param defval
     * @return Value of specified setting or defval if not found
     */
    public String getValue(String name, String defval) {
        // Returns defval only when no row exists; a row whose value is SQL NULL yields null.
        Cursor c = mDB.rawQuery("SELECT value FROM "
                + mConfigTablename + " WHERE " + "name" + "=?", new String[] { name });
        String value = defval;
        if (c != null) {
            if (c.moveToFirst())
                value = c.getString(0);
            else
                MyLog.i(TAG, " c.moveToFirst return false");
            c.close();
        } else {
            MyLog.i(TAG, "c is null");
        }
        return value;
    }

    /**
     * Get matched key strings, using the given key
     * 
     * @param keyPrefex
     * @return the matched key strings
     */
    public ArrayList<String> getKeys(String keyPrefex) {
        // The bound prefix is joined with '%' in SQL, so "net" matches "net.a" and "netmask"; '%'
        // or '_' inside the prefix also act as wildcards, and SQLite LIKE ignores ASCII case by
        // default.
        Cursor c = mDB.rawQuery("SELECT name FROM "
                + mConfigTablename + " WHERE " + "name"
                + " LIKE ?||'%'", new String[] { keyPrefex });
        ArrayList<String> value = new ArrayList<String>();
        if (c != null) {
            while (c.moveToNext()) {
                value.add(c.getString(0));
            }
            c.close();
        } else {
            MyLog.i(TAG, "c is null");
        }
        return value;
    }

    /**
     * Passes the current database handle to the open helper, so it must run while this instance's
     * handle is open.
     */
    public void doSmooth() {
        mOpenHelper.doSmooth(mDB);
    }

    /**
     * Returns false when no row has this name, which makes setValue fall back to an insert; the
     * name is logged only through SensitiveInfo.toSafeText.
     */
    private boolean updateValue(String name, String value) {
        ContentValues values = new ContentValues();
        values.put("value", value);
        int cnt = mDB.update(mConfigTablename, values, "name=?", new String[] { name });

        if (cnt > 0)
            return true;
        else {
            MyLog.i(TAG, SensitiveInfo.toSafeText(name) + " not exists in the tmscorecfg table");
            return false;
        }
    }

    /**
     * insert a setting to the tmscorecfg table
     */
    private boolean insertValue(String name, String value) {
        // Adds a new name/value row; -1 from insert is logged and reported as false.
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("value", value);
        if (mDB.insert(mConfigTablename, null, values) != -1) {
            return true;
        }

        MyLog.i(TAG, SensitiveInfo.toSafeText(name) + " insert to tmscorecfg table fail");
        return false;
    }

    /**
     * The number of deleted rows is ignored, so deleting a name that does not exist is a silent
     * no-op.
     */
    private void deleteValue(String name) {
        mDB.delete(mConfigTablename, "name" + "=?", new String[] { name });
    }
}

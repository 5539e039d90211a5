/*
 * Wraps a local SQLite database with a users table and an ips table behind one process-wide
 * instance. getInstance builds the instance under a shared lock. The constructor fixes both table
 * names and calls loadData, which opens a writable database only when both tables pass the
 * helper's validity check, and then sets the loaded flag. Most queries and writes check that flag
 * first and return an empty list, false or null when it is unset. User rows are matched by tun, by
 * username or by either, and ips rows keep a time column so the newest addresses read back first.
 */
package lte.trunk.tms.om.sm.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import lte.trunk.tapp.sdk.common.RuntimeEnv;
import lte.trunk.tapp.sdk.dc.DataManager;
import lte.trunk.tapp.sdk.log.MyLog;

public class UsersDB
{
    private static final String TAG = "DC";

    /** users列名:ISDN */
    public static final String COLUMN_TUN = "tun";

    /** users列名:USERNAME */
    public static final String COLUMN_USER_NAME = "username";

    /** users列名:LOGINTIME */
    public static final String COLUMN_LOGIN_TIME = "logintime";

    /** ips column ip**/
    public static final String COLUMN_IP_IP = "ip";

    /** ips column time */
    public static final String COLUMN_IP_TIME = "time";

    /**
     * Guards creation of the shared instance in getInstance and its reset in clearUsersDB.
     */
    private static final Object mLock = new Object();
    /**
     * Null until the first getInstance call, and null again after clearUsersDB, which makes the
     * next getInstance build a fresh instance.
     */
    private static volatile UsersDB mUsersDB = null;
    private Context mContext = null;
    private String mUserTablename = null;
    private String mIpTablename = null;
    /**
     * Set to true only by loadData, after both tables validate and mDB is opened; while it is
     * false, most methods return empty or failing results without touching mDB.
     */
    private boolean mIsLoaded = false;

    private UserOpenHelper mOpenHelper = null;

    /**
     * Writable handle assigned in loadData; it stays null when either table fails validation.
     */
    private SQLiteDatabase mDB;

    /**
     * 获取UsersDB的实例
     * @return UsersDB的实例
     */
    public static UsersDB getInstance()
    {
        // Creation happens inside the lock, so concurrent first callers share one instance built
        // from the application context.
        synchronized (mLock)
        {
            if (mUsersDB == null)
            {
                mUsersDB = new UsersDB(RuntimeEnv.appContext);
            }
            return mUsersDB;
        }
    }

    /**
     * 清空UsersDB的实例
     */
    public void clearUsersDB()
    {
        synchronized (mLock)
        {
            if (mUsersDB != null)
            {
                MyLog.i(TAG, "close userDB handler,reset to use a new UsersDB instance.");
                // The handle is closed before the reference is dropped; the next getInstance
                // constructs a new instance whose constructor opens the database again through a
                // new helper.
                mDB.close();
                mUsersDB = null;
            }
        }
    }

    /**
     * Columns read by getUserInfoPriv; values there are fetched by name through getColumnIndex, so
     * the order here does not change the mapping.
     */
    final static String[] PROJECTION = new String[] {
        "_id",
        "tun",
        "username",
        "auto_login",
        "password",
        "iv_result",
        "encrypt_key",
        "is_default",
        "encrypt_salt"
    };

    /**
     * 根据ISDN号查找用户信息
     * @param isdn ISDN号码
     * @return 找到的用户信息，没有找到时的返回值：<br>
     *         username = null <br>
     *         logintime = null <br>
     *         tun = null <br>
     */
    public Bundle queryUser(String isdn)
    {
        // When isdn is null, the database is not loaded or no row matches, the bundle comes back
        // empty, so getString returns null and getLong returns 0 for these keys.
        Bundle bundle = new Bundle();
        if (checkParam(isdn))
        {
            Cursor c = mDB.query(mUserTablename,
                                 new String[] { COLUMN_USER_NAME, COLUMN_LOGIN_TIME, COLUMN_TUN },
                                 COLUMN_TUN + "=?",
                                 new String[] { isdn },
                                 null,
                                 null,
                                 null);
            if (c != null)
            {
                // Only the first matching row is copied, and the indexes follow the column order
                // requested in the query above.
                if (c.moveToFirst())
                {
                    bundle.putString("username", c.getString(0));
                    bundle.putLong("logintime", c.getLong(1));
                    bundle.putString("tun", c.getString(2));
                }
                c.close();
            }
        }
        return bundle;
    }

    /**
     * 新增userInfo信息
     * @param username username信息
     * @param isdn isdn信息
     * @return 插入成功/失败
     */
    public boolean addUser(String username, String isdn)
    {
        if (checkParam(isdn))
        {
            ContentValues values = new ContentValues();
            values.put(COLUMN_USER_NAME, username);
            values.put(COLUMN_TUN, isdn);
            // Login time is stored as epoch milliseconds, the value the newest-first queries sort
            // on.
            values.put(COLUMN_LOGIN_TIME, System.currentTimeMillis());
            // insert returns -1 on error, which becomes false here.
            if (mDB.insert(mUserTablename, null, values) != -1)
            {
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * 获取早期用户列表
     * @return 用户列表
     */
    public List<String> getEarlyUsers()
    {
        ArrayList<String> tun = new ArrayList<String>();
        if (mIsLoaded == true)
        {
            // skip the 20 most recent users and take the next 20
            Cursor c = mDB.query( true,
                                  mUserTablename,
                                  new String[] { COLUMN_TUN },
                                  null,
                                  null,
                                  null,
                                  null,
                                  COLUMN_LOGIN_TIME + " desc",
                                  "20, 20",
                                  null );
            // The query is distinct and sorted newest first, so the list holds at most 20 tun
            // values; with 30 users it holds the 10 oldest, and with 20 or fewer it is empty.
            if (c != null)
            {
                while (c.moveToNext())
                {
                    tun.add(c.getString(0));
                }
                c.close();
            }
        }
        return tun;
    }

    /**
     * 根据ISDN号删除对应的用户信息
     * @param isdn ISDN号
     * @return 删除成功/失败
     */
    public boolean deleteUser(String isdn)
    {
        // Keeps only the text after the last slash, so an entry in the username/tun form built by
        // getAllUsers, such as u1/1001, deletes the row with tun 1001; a value without a slash is
        // used whole because lastIndexOf returns -1 and the substring starts at 0.
        String userISDN = isdn.substring(isdn.lastIndexOf("/") + 1);
        if (checkParam(userISDN))
        {
            int delCount = mDB.delete( mUserTablename, COLUMN_TUN + "=?",  new String[] { userISDN });
            // A count of zero means no row had that tun, and it is reported as failure.
            if (delCount > 0)
            {
                MyLog.i(TAG, "Delete user success");
                return true;
            }
            else
            {
                MyLog.e(TAG, "DB Delete userdn fail");
                return false;
            }
        }
        return false;
    }

    /**
     * 根据ISDN号更新对应用户的登录时间
     * @param isdn ISDN号
     * @return 更新成功/失败
     */
    public boolean updateTime(String isdn)
    {
        boolean ok = false;
        if (checkParam(isdn))
        {
            String uriuserid = DataManager.getUriFor("storedata", "USERID");
            // The username written back is whatever DataManager returns for the USERID key under
            // storedata, with isdn passed as the second argument.
            String username = DataManager.getDefaultManager().getString(uriuserid, isdn);
            ContentValues values = new ContentValues();
            values.put(COLUMN_USER_NAME, username);
            values.put(COLUMN_LOGIN_TIME, System.currentTimeMillis());

            // Only an existing row is changed; a tun with no row returns false and no row is
            // inserted, so new users go through addUser.
            int updateCount = mDB.update(mUserTablename, values, COLUMN_TUN + "=?",
                new String[] { isdn });
            if (updateCount > 0)
            {
                ok = true;
            }
            else
            {
                ok = false;
                MyLog.i(TAG, "user not exists in the table");
            }
        }
        return ok;
    }

    /**
     * 获取所有的ISDN号用户列表
     * @return 用户列表
     */
    public List<String> getAllUsers()
    {
        ArrayList<String> tuns = new ArrayList<String>();

        if (mIsLoaded == true)
        {
            // Distinct, newest login first and capped at 20 rows, the same window that
            // getAllIsdnAndUserName reads.
            Cursor c = mDB.query(  true,
                                   mUserTablename,
                                   new String[] { COLUMN_USER_NAME, COLUMN_LOGIN_TIME, COLUMN_TUN },
                                   null,
                                   null,
                                   null,
                                   null,
                                   COLUMN_LOGIN_TIME + " desc",
                                   "20",
                                   null );
            if ( c == null)
            {
                return tuns;
            }
            try
            {
                while (c.moveToNext())
                {
                    // Each entry has the form username/tun; when the username is empty the tun
                    // takes its place, so a row with no username and tun 1002 yields 1002/1002,
                    // and deleteUser still recovers 1002 from it.
                    if (TextUtils.isEmpty(c.getString(0)))
                    {
                        tuns.add(c.getString(2) + "/" + c.getString(2));
                    }
                    else
                    {
                        tuns.add(c.getString(0) + "/" + c.getString(2));
                    }
                }
            }
            finally
            {
                c.close();
            }
        }

        return tuns;
    }

    /**
     * 获取所有ISDN号以及用户名
     * @return ISDN号列表以及用户名列表
     */
    public List<String> getAllIsdnAndUserName()
    {
        ArrayList<String> tuns = new ArrayList<String>();

        if (mIsLoaded == true)
        {
            Cursor c = mDB.query(  true,
                                   mUserTablename,
                                   new String[] { COLUMN_USER_NAME, COLUMN_LOGIN_TIME, COLUMN_TUN },
                                   null,
                                   null,
                                   null,
                                   null,
                                   COLUMN_LOGIN_TIME + " desc",
                                   "20",
                                   null );
            if ( c == null)
            {
                return tuns;
            }
            try
            {
                while (c.moveToNext())
                {
                    // If the username not null,also add it into the tuns
                    if (!(TextUtils.isEmpty(c.getString(0))))
                    {
                        tuns.add(c.getString(0));
                    }
                    // Rows (u1, 1001) then (empty, 1002) give [u1, 1001, 1002], so the list length
                    // varies and positions do not reliably pair names with numbers.
                    tuns.add(c.getString(2));
                }
            }
            finally
            {
                c.close();
            }
        }

        return tuns;
    }

    /**
     * Removes every users row in one statement, and does nothing when the database is not loaded.
     */
    public void clearUsers()
    {
        if (mIsLoaded == true)
        {
            mDB.execSQL("delete from " + mUserTablename);
        }
    }

    /**
     * Called from the constructor and synchronized on the instance. Both table names must pass
     * isValidTable before the writable database is opened, and the flag becomes true only after
     * mDB is assigned, so methods gated on the flag never reach a null handle.
     */
    private synchronized void loadData()
    {
        if (mContext == null)
        {
            MyLog.e(TAG, "loadData(), context is null");
            return;
        }

        if (!mOpenHelper.isValidTable(mUserTablename))
        {
            MyLog.e(TAG, "loadData(), invalid user table name");
            mIsLoaded = false;
            return;
        }

        if (!mOpenHelper.isValidTable(mIpTablename))
        {
            MyLog.e(TAG, "loadData(), invalid ip table name");
            mIsLoaded = false;
            return;
        }

        mDB = mOpenHelper.getWritableDatabase();
        mIsLoaded = true;
        return;
    }

    /**
     * Shared guard for queryUser, addUser, deleteUser and updateTime: a null argument or an
     * unloaded database logs and returns false, while an empty string passes.
     */
    private boolean checkParam(Object object)
    {
        if (object == null)
        {
            MyLog.e(TAG, "invalid parameters");
            return false;
        }
        else if (!mIsLoaded)
        {
            MyLog.e(TAG, "sqlite not ready");
            return false;
        }
        else
        {
            return true;
        }
    }

    /**
     * 添加IP到ips表格中，如果表格中的IP超过五个，那么删除之前的IP地址
     * @param ip IP地址
     * @return 添加IP到ips表格中成功/失败
     */
    public boolean addIp(String ip)
    {
        MyLog.i(TAG, "addIp in");
        // The stored list, newest first, decides between refreshing an existing address and
        // inserting a new one.
        List<String> valueList = getIpList();
        if (valueList.contains(ip))
        {
            //add time
            MyLog.i(TAG, "addIp: update ip setting time");
            ContentValues values = new ContentValues();
            values.put(COLUMN_IP_IP, ip);
            values.put(COLUMN_IP_TIME, System.currentTimeMillis());
            // Rewriting the time moves this address to the front of later time-ordered reads such
            // as getAAServerList.
            int updateCount = mDB.update(mIpTablename, values, COLUMN_IP_IP + "=?",  new String[] { ip });
            if (updateCount > 0)
            {
                MyLog.i(TAG, "addIp: update success");
                return true;
            }
            else
            {
            	MyLog.i(TAG, "addIp: update failed");
                return false;
            }
        }
        else
        {
            // Trimming starts at six or more stored addresses. The newest one is removed from the
            // local list, so the loop deletes every stored row except that one; with six stored,
            // five rows are deleted and two remain after the insert.
            if (valueList.size() > 5)
            {
                valueList.remove(0);
                int delCount = 0;
                int i = 0;
                for (i = 0; i < valueList.size(); i++)
                {
                    String ipItem = valueList.get(i);

                    delCount = mDB.delete( mIpTablename, COLUMN_IP_IP + "=?",  new String[] { ipItem });
                    if (delCount > 0)
                    {
                        MyLog.i(TAG, "delete ip success");
                    }
                    else
                    {
                        MyLog.e(TAG, "DB delete ip fail");
                    }
                }
            }
            ContentValues values = new ContentValues();
            values.put(COLUMN_IP_IP, ip);
            values.put(COLUMN_IP_TIME, System.currentTimeMillis());
            // As with users, an insert result of -1 is an error and returns false.
            if (mDB.insert(mIpTablename, null, values) != -1)
            {
                MyLog.i(TAG, "add ip success");
                return true;
            }
            return false;
        }
    }

    /**
     * 获取所有保存的IP
     * @return IP地址列表
     */
    public List<String> getIpList()
    {
        MyLog.i(TAG, "getIpList in");
        ArrayList<String> ipslist = new ArrayList<String>();
        // Distinct and unlimited, ordered by time descending, so index 0 is the address added or
        // refreshed most recently; addIp relies on this order.
        if (mIsLoaded == true)
        {
            Cursor c = mDB.query(  true,
                                   mIpTablename,
                                   new String[] { COLUMN_IP_IP },
                                   null,
                                   null,
                                   null,
                                   null,
                                   COLUMN_IP_TIME + " desc",
                                   null,
                                   null );
            if (c != null)
            {
                while (c.moveToNext())
                {
                    ipslist.add(c.getString(0));
                }
                c.close();
            }
        }
        return ipslist;
    }

    /**
     * 当用户使用AA接口登录时，需要使用有效的AA服务器IP，
     * 此函数返回最新保存的AA服务器IP地址2个
     * @return  AA服务器IP,空的话为不存在有效地址
     */
    public List<String> getAAServerList()
    {
        ArrayList<String> ipslist = new ArrayList<String>();
        if (mIsLoaded == true)
        {
            // Same ordering as getIpList but capped at two rows, so it returns zero, one or two
            // addresses.
            Cursor c = mDB.query(  true,
                                   mIpTablename,
                                   new String[] { COLUMN_IP_IP },
                                   null,
                                   null,
                                   null,
                                   null,
                                   COLUMN_IP_TIME + " desc",
                                   "2",
                                   null );
            if ( c == null)
            {
                return ipslist;
            }
            try
            {
                while (c.moveToNext())
                {
                    ipslist.add(c.getString(0));
                }
            }
            finally
            {
                c.close();
            }
        }

        return ipslist;
    }

    /** 将用户信息插入数据库
     * @param values 用户信息
     * @return 插入成功/失败
     */
    public boolean insertUserInfo(ContentValues values)
    {
        // Values are inserted as given with no column check here, and any insert error surfaces as
        // -1 and then false.
        if (!mIsLoaded)
        {
            MyLog.e(TAG, "insertUserInfo: sqlite not ready");
            return false;
        }

        if (mDB.insert(mUserTablename, null, values) != -1)
        {
            return true;
        }

        return false;
    }

    /**
     * 删除数据库中对应的用户信息
     * @param userISDN ISDN号
     * @return 删除成功/失败
     */
    public boolean deleteUserInfo(String userISDN)
    {
        if (!mIsLoaded)
        {
            MyLog.e(TAG, "deleteUserInfo: sqlite not ready");
            return false;
        }

        // The argument is matched against both tun and username, so one call removes every row in
        // which either column equals it.
        int delCount = mDB.delete( mUserTablename, COLUMN_TUN + "=? OR " + COLUMN_USER_NAME + "=?",  new String[] { userISDN, userISDN });
        if (delCount > 0)
        {
            MyLog.i(TAG, "Delete user success");
            return true;
        }
        else
        {
            MyLog.e(TAG, "DB Delete userdn fail");
            return false;
        }
    }

    /**
     * 更新数据库中相应用户数据
     * @param userISDN ISDN号
     * @param values 用户信息
     * @return 更新成功/失败
     */
    public boolean updateUserInfo(String userISDN, ContentValues values)
    {
        if (!mIsLoaded)
        {
            MyLog.e(TAG, "updateUserInfo: sqlite not ready");
            return false;
        }

        // Like deleteUserInfo, this matches either column, so every row whose tun or username
        // equals the argument receives the same values.
        int updateCount = mDB.update(mUserTablename, values, COLUMN_TUN + "=? OR " + COLUMN_USER_NAME + "=?", new String[] { userISDN, userISDN });
        if (updateCount > 0)
        {
            MyLog.i(TAG, "updateUserInfo user success: ");
            return true;
        }
        else
        {
            MyLog.i(TAG, "user not exists in the table");
            return false;
        }
    }

    /**
     * 通过ISDN号获取用户信息
     * @param userISDN ISDN号
     * @return 用户信息
     */
    public UserInfo getUserInfoByIsdn(String userISDN)
    {
        return getUserInfoPriv(userISDN, true, false);
    }

    /**
     * 通过终端ID获取对应用户信息
     * @param userISND 终端ID
     * @return 用户信息
     */
    public UserInfo getUserInfoByIsdnEqualsId(String userISND)
    {
        // Sets byisdnequalsid, which matches the username column and not tun.
        return getUserInfoPriv(userISND, false, true);
    }

    public UserInfo getUserInfo(String userISDN)
    {
        // Neither flag is set, so a row matches when its tun or its username equals the argument.
        return getUserInfoPriv(userISDN, false, false);
    }

    /**
     * 查询用户信息
     * @param userISDN ISDN号
     * @param byisdn 是否根据ISDN查询
     * @param byisdnequalsid 是否根据ISDN查询并且ISDN等于终端EI
     * @return 用户信息
     */
    private UserInfo getUserInfoPriv(String userISDN, boolean byisdn, boolean byisdnequalsid)
    {
        if (!mIsLoaded)
        {
            MyLog.e(TAG, "getUserInfo: sqlite not ready");
            return null;
        }

        if (TextUtils.isEmpty(userISDN))
        {
            MyLog.i(TAG, "getUserInfo: null!! userISDN is null");
            return null;
        }

        String selection = null;
        String selectionArgs[] = null;
        // byisdn takes precedence when both flags are true; an empty or null argument has already
        // returned null above.
        if (byisdn)
        {
            selection = COLUMN_TUN + "=?";
            selectionArgs = new String[] { userISDN };
        }
        else if (byisdnequalsid)
        {
            selection = COLUMN_USER_NAME + "=?";
            selectionArgs = new String[] { userISDN };
        }
        else
        {
            selection = COLUMN_TUN + "=? OR " + COLUMN_USER_NAME + "=?";
            selectionArgs = new String[] { userISDN, userISDN };
        }
        // No sort order is given, so when several rows match, the one returned first is left to
        // SQLite.
        Cursor cursor = mDB.query(mUserTablename, PROJECTION, selection, selectionArgs, null, null, null);
        if (cursor != null)
        {
            try
            {
                if (cursor.moveToFirst())
                {
                    UserInfo user = new UserInfo();
                    user.userISDN = cursor.getString(cursor.getColumnIndex("tun"));
                    user.userID = cursor.getString(cursor.getColumnIndex("username"));
                    // Flags are stored as integers and read as true only when equal to 1; any
                    // other value, including 0, gives false.
                    user.autoLogin = cursor.getInt(cursor.getColumnIndex("auto_login")) == 1;
                    user.password = cursor.getString(cursor.getColumnIndex("password"));
                    user.ivresult = cursor.getString(cursor.getColumnIndex("iv_result"));
                    user.encryptkey = cursor.getString(cursor.getColumnIndex("encrypt_key"));
                    user.isDefault = cursor.getInt(cursor.getColumnIndex("is_default")) == 1;
                    user.encrypsalt = cursor.getString(cursor.getColumnIndex("encrypt_salt"));
                    return user;
                }
            }
            finally
            {
                cursor.close();
            }
        }
        // Reached when the cursor is null or no row matched.
        MyLog.i(TAG, "getUserInfo: null!!");
        return null;
    }

    /**
     * Returns a raw cursor over the users table with the caller's projection, selection and sort
     * order; the caller owns it and must close it, and gets null when the database is not loaded.
     */
    public Cursor queryUserInfo(String projection[], String selection, String selectionArgs[], String sortOrder)
    {
        if (!mIsLoaded)
        {
            MyLog.e(TAG, "queryUserInfo: sqlite not ready: ");
            return null;
        }

        Cursor cursor = mDB.query(mUserTablename, projection, selection, selectionArgs, null, null, sortOrder);

        return cursor;
    }

    /**
     * Private, so instances come only from getInstance; the table names are set before the helper
     * is built because loadData validates them right away.
     */
    private UsersDB(Context context)
    {
        mContext = context;
        mUserTablename = "users";
        mIpTablename = "ips";

        mOpenHelper = new UserOpenHelper(mContext);

        loadData();
    }
}

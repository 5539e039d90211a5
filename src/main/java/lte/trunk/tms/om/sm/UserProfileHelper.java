package lte.trunk.tms.om.sm;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import lte.trunk.tapp.platform.FileUtility;
import lte.trunk.tapp.platform.LogUtils;
import lte.trunk.tapp.sdk.common.AES;
import lte.trunk.tapp.sdk.common.RuntimeEnv;
import lte.trunk.tapp.sdk.dc.DataManager;
import lte.trunk.tapp.sdk.log.MyLog;
import lte.trunk.tms.api.sm.SMManager;
import lte.trunk.tms.om.sm.db.UserData.Data;
import lte.trunk.tms.om.sm.db.UserInfo;
import lte.trunk.tms.om.sm.db.UsersDB;

/**
 * Holds the user list in users.db and each user's home directory. The two are named by the same
 * ISDN.
 */
public class UserProfileHelper
{
    private final String TAG = "SM";

    /**
     * Shared by all instances and reassigned by every constructor. DeleteUsersThread reads it when
     * it runs.
     */
    private static UsersDB mUserdDb = null;

    /**
     * Deletes each listed user's home directory and DB row, then clears the whole users DB, even
     * when the list holds a single user.
     */
    public class DeleteUsersThread extends Thread
    {
        private List<String> mUsers;

        public DeleteUsersThread(List<String> users)
        {
            mUsers = users;
        }

        @Override
        public void run()
        {
            MyLog.i(TAG, " enter DeleteEarlyUsersThread.");

            if (null == mUsers)
            {
                MyLog.i(TAG, "DeleteEarlyUsersThread mEarlyUsers List is null.");
                return;
            }
            try
            {
                String user = null;
                // A user that fails is logged and skipped. An exception stops the loop, and the
                // users DB is then not cleared.
                for (int i = 0; i < mUsers.size(); i++)
                {
                    user = mUsers.get(i);
                    // Entries may be paths, and only the text after the last '/' is used. For
                    // example, "x/y/12345" gives "12345", and an entry with no '/' is used whole.
                    String userIsdn = user.substring(user.lastIndexOf("/") + 1);
                    // delete early user home directory
                    if (!deleteUser(userIsdn))
                    {
                        MyLog.e(TAG, "deleteUser is error.");
                    }

                }

                // clear users.db
                mUserdDb.clearUsersDB();

                MyLog.i(TAG, " Delete early users complete.");
            }
            catch (Exception e)
            {
                MyLog.e(TAG, "Delete early users error Exception " + e);
            }

        }

    }

    public UserProfileHelper()
    {
        mUserdDb = UsersDB.getInstance();
    }

    /**
     * check isdn is exist or not
     * 
     * @param isdn the isdn to be checked
     * @return isdn exist return true
     */
    public boolean isIsdnExist(String isdn)
    {
        // An empty or null ISDN counts as absent without a DB query.
        if (TextUtils.isEmpty(isdn))
        {
            MyLog.w(TAG, "isIsdnExist: isdn is null!");
            return false;
        }
        Bundle bundle = mUserdDb.queryUser(isdn);
        if (null != bundle)
        {
            String tun = bundle.getString(Data.USER_ISDN);
            // Only an exact, case-sensitive match on the returned tun column counts.
            if (isdn.equals(tun))
            {
                MyLog.i(TAG, "isIsdnExist: isdn exist!");
                return true;
            }
        }
        MyLog.i(TAG, "isIsdnExist: isdn not exist!");
        return false;
    }

    /**
     * check username is exist or not
     * 
     * @param username the isdn or username to be checked
     * @return username exist return true
     */
    public boolean isUserExist(String username)
    {
        if (TextUtils.isEmpty(username))
        {
            MyLog.w(TAG, "isUserExist: user is null!");
            return false;
        }
        // The list holds ISDNs and user names together, so either form matches.
        List<String> userInfo = mUserdDb.getAllIsdnAndUserName();
        return userInfo.contains(username);
    }

    public boolean updateLoginTime(String isdn)
    {
        return mUserdDb.updateTime(isdn);
    }

    /**
     * @param isdn user isdn
     * @return user profile home path
     */
    public String getUserHome(String isdn)
    {

        // Returns null for an empty ISDN, an ISDN not in the DB, or an encryption failure.
        if (TextUtils.isEmpty(isdn))
        {
            MyLog.w(TAG, "getUserHome: isdn is null!");
            return null;
        }
        Bundle bundle = mUserdDb.queryUser(isdn);
        if (null == bundle)
        {
            MyLog.e(TAG, "getUserHome: isdn is not in users table: " + LogUtils.toSafeText(isdn));
            return null;
        }
        String path = "";
        try
        {
            // The directory is named by the AES-encrypted ISDN. addUser derives it the same way,
            // so both must keep one scheme.
            path = RuntimeEnv.getDataAbsolutePath(AES.encrypt(isdn));
        }
        catch (Exception e)
        {
            MyLog.e(TAG, "AES exception" + e);
            return null;
        }
        return path;
    }

    /**
     * @param isdn user isdn
     * @return true if the user home and user information were added
     */
    public boolean addUser(String isdn)
    {
        MyLog.i(TAG, "enter addUser");

        String path = "";
        try
        {
            // This must give the same path as getUserHome, or later lookups and deletes miss the
            // directory.
            path = RuntimeEnv.getDataAbsolutePath(AES.encrypt(isdn));
        }
        catch (Exception e)
        {
            MyLog.e(TAG, "AES exception" + e);
            return false;
        }
        // add user home directory
        FileUtility.mkdirs(path);

        // The directory is made before the row is added and is kept even if the DB add fails. The
        // name stored is the one SMManager reports, not one from the caller.
        String username = SMManager.getDefaultManager().getUserName();
        // add user information
        return mUserdDb.addUser(username, isdn);

    }

    /**
     * delete user
     */
    public boolean deleteUser(String isdn)
    {
        MyLog.i(TAG, "Delete user home dir.");

        if (TextUtils.isEmpty(isdn))
        {
            MyLog.w(TAG, "deleteUser isdn is null.");
            return false;
        }
        // The row is removed only after the directory is deleted. A failed delete keeps the row,
        // so getUserHome can still find the path on a later try.
        String path = "";
        try
        {
            path = getUserHome(isdn);
        }
        catch (Exception e)
        {
            MyLog.e(TAG, "AES exception" + e);
            return false;
        }
        // delete user home directory
        if (!FileUtility.delFiles(path))
        {
            MyLog.e(TAG, "deleteUserHomeDir : delFiles failed!");
            return false;
        }
        // delete user information in DB
        return mUserdDb.deleteUserInfo(isdn);
    }

    public List<String> queryUserLists()
    {
        MyLog.i(TAG, "queryUserLists");

        // user information in DB
        List<String> userLists = mUserdDb.getAllUsers();
        return userLists;
    }

    /**
     * @return all user profile 
     */
    public Bundle getUserProfile()
    {
        MyLog.i(TAG, "getUserAllProfile");

        // get profile_user table info
        String uri = DataManager.getUriFor("profile_user");
        Bundle userAllProfile = DataManager.getDefaultManager().getValuesByPart(uri);
        // Never returns null: a null or empty result becomes an empty Bundle.
        if (null == userAllProfile||0==userAllProfile.size())
        {
            MyLog.e(TAG, "getUserAllProfile error!");
            userAllProfile =new Bundle();
        }

        return userAllProfile;
    }

    public void clearAllUsersHomeDir(Context context)
    {
        MyLog.i(TAG, "ClearUsersHomeDir");

        List<String> users = queryUserLists();

        // The "all" broadcast goes out before deletion starts. Only receivers holding the
        // SECURITY_MANAGER permission get it.
        Intent clearUserData = new Intent("lte.trunk.action.CLEAR_USER_DATA");
        clearUserData.putExtra("userISDN", "all");
        context.sendBroadcast(clearUserData, "lte.trunk.permission.SECURITY_MANAGER");
        // Deletion runs on its own thread, and this method returns before it finishes.
        DeleteUsersThread fdt = new DeleteUsersThread(users);
        fdt.start();
    }

    /**
     * load user data into the data provider
     */
    public boolean loadUserData(String userId)
    {
        MyLog.i(TAG, "enter loadUserData");
        if (TextUtils.isEmpty(userId))
        {
            MyLog.e(TAG, "Tun is null! Can not loadUserData! ");
            return false;
        }

        // For an existing user, the login time is updated, and the user is loaded even if that
        // update fails. For a new user, a failed add returns false without loading.
        if (isIsdnExist(userId))
        {
            MyLog.i(TAG, "loadUserData TUN exist already!");
            // update login time
            if (!updateLoginTime(userId))
            {
                MyLog.e(TAG, "updateLoginTime error! ");
                return DataManager.getDefaultManager().loadUser(userId);
            }
        }
        else
        {
            MyLog.i(TAG, "loadUserData TUN not exist, add new user!");
            // add new user information
            if (!addUser(userId))
            {
                MyLog.e(TAG, "addUser error! ");
                return false;
            }
        }

        return DataManager.getDefaultManager().loadUser(userId);
    }

    /**
     * delete users whose login time is earlier than the threshold time
     */
    public void deleteEarlyUsers(Context context)
    {

        List<String> users = mUserdDb.getEarlyUsers();
        if (null == users || 0 == users.size())
        {
            MyLog.i(TAG, "deleteEarlyUsers not need to delete users");
            return;
        }
        MyLog.i(TAG, " deleteEarlyUser number " + users.size());
        // delete early users home directory
        Intent clearUserData = new Intent("lte.trunk.action.CLEAR_USER_DATA");
        // Only the first user's ISDN goes in the broadcast, though every listed user is deleted.
        clearUserData.putExtra("userISDN", users.get(0));
        context.sendBroadcast(clearUserData, "lte.trunk.permission.SECURITY_MANAGER");
        DeleteUsersThread fdt = new DeleteUsersThread(users);
        fdt.start();

    }

    public void tdDeleteEarlyUsers(Context context, String userISDN)
    {

        List<String> users = new ArrayList<String>();
        // Null is rejected here. An empty string passes on and is refused by deleteUser. No
        // broadcast is sent, and the thread still clears the whole users DB.
        if (null == userISDN)
        {
            MyLog.e(TAG, "userISDN is null ");
            return;
        }
        users.add(userISDN);
        MyLog.i(TAG, " deleteEarlyUser number " + LogUtils.toSafeText(userISDN));
        // delete early users home directory
        DeleteUsersThread fdt = new DeleteUsersThread(users);
        fdt.start();

    }

    /**
     * add ip address
     */
    public boolean addIp(String ip)
    {
        MyLog.i(TAG, "getIp");
        return mUserdDb.addIp(ip);
    }

    /**
     * 
     * @return AA server ip address list
     */
    public List<String> getAAServerList()
    {

        MyLog.i(TAG, "getAAServerList");
        return mUserdDb.getAAServerList();
    }

    /**
     * 
     * @return ip address list
     */
    public List<String> getIpList()
    {

        MyLog.i(TAG, "getIpList");
        return mUserdDb.getIpList();
    }

    /**
     * 
     * @param values: content to insert
     * @return true :success
     */
    public boolean insertUserInfo(ContentValues values)
    {

        MyLog.i(TAG, "insertUserInfo");
        return mUserdDb.insertUserInfo(values);
    }

    /**
     * 
     * @param userISDN
     * @return true :success
     */
    public boolean deleteUserInfo(String userISDN)
    {

        MyLog.i(TAG, "deleteUserInfo ");
        return mUserdDb.deleteUserInfo(userISDN);
    }

    /**
     * 
     * @param userISDN
     * @param values: content to update
     * @return true :success
     */
    public boolean updateUserInfo(String userISDN, ContentValues values)
    {

        return mUserdDb.updateUserInfo(userISDN, values);
    }

    /**
     * 
     * @param userISDN
     * @return UserInfo
     */
    public UserInfo getUserInfoByIsdn(String userISDN)
    {

        return mUserdDb.getUserInfoByIsdn(userISDN);
    }
    
    public UserInfo getUserInfoByIsdnEqualsId(String userISDN)
    {
        
        return mUserdDb.getUserInfoByIsdnEqualsId(userISDN);
    }

    /**
     * 
     * @param userISDN
     * @return UserInfo
     */
    public UserInfo getUserInfo(String userISDN)
    {

        return mUserdDb.getUserInfo(userISDN);
    }

    /**
     * 
     * @param projection The columns to pass to the database.
     * @param selection A filter declaring which rows to return, formatted as an SQL WHERE clause.
     * @param selectionArgs The values for the placeholders in selection.
     * @param sortOrder  How to order the rows, formatted as an SQL ORDER BY clause.
     * @return cursor over the matching users
     */
    public Cursor queryUserInfo(String[] projection, String selection, String[] selectionArgs,
            String sortOrder)
    {
        MyLog.i(TAG, "queryUserInfo: enter");
        return mUserdDb.queryUserInfo(projection, selection, selectionArgs, sortOrder);
    }

    public static final int PROFILE_SUCCESS = 0;

    public static final int PROFILE_RESPONSE_ERROR = 1;

    public static final int PROFILE_UPDATE_DB_ERROR = 2;

    public static final int PROFILE_DEFAULT_SUCCESS = 3;

    public static final int PROFILE_OTHER_ERROR = -1;

}

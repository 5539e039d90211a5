/*
 * Wraps the UsersDB singleton with user account operations: existence checks, per-user home
 * directories named by the AES-encrypted ISDN, adding and deleting users, server and IP lists,
 * key/value settings and ccmd user records. Most methods log and delegate straight to UsersDB,
 * while those touching the file system pair a directory operation with a database change.
 * clearAllUsersHomeDir and deleteEarlyUsers send a CLEAR_USER_DATA broadcast restricted by the
 * security-manager permission, then start DeleteUsersThread, which deletes each user's home and
 * row and finally calls clearUsersDB. The UsersDB reference is static and reassigned by every
 * constructor call, so all instances share it.
 */
package lte.trunk.tms.common.db;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import lte.trunk.tapp.platform.FileUtility;
import lte.trunk.tapp.sdk.log.LogUtils;
import lte.trunk.tapp.sdk.sm.SMManager;
import lte.trunk.terminal.tmo.TmoManager;
import lte.trunk.tms.api.TMSCore;
import lte.trunk.tms.api.TmsUtils;
import lte.trunk.tms.api.log.MyLog;
import lte.trunk.tms.common.security.aes_tms.AES;
import lte.trunk.tms.common.utils.DataStoreUtils;
import lte.trunk.tms.common.utils.DeviceHelper;
import lte.trunk.tms.common.utils.SensitiveInfo;

public class UserDataHelper
{
    public static final int PROFILE_SUCCESS = 0;
    public static final int PROFILE_RESPONSE_ERROR = 1;
    public static final int PROFILE_UPDATE_DB_ERROR = 2;
    public static final int PROFILE_DEFAULT_SUCCESS = 3;
    public static final int PROFILE_OTHER_ERROR = -1;
    
    /**
     * Static but assigned in the constructor, so it is null until some UserDataHelper is created;
     * DeleteUsersThread reaches it through the class.
     */
    private static UsersDB mUserdDb = null;
    private final String TAG = "SM";
    
    /**
     * 构造函数
     */
    public UserDataHelper()
    {
        mUserdDb = UsersDB.getInstance();
    }

    /**
     * 判断用户信息是否已经存在
     *
     * @param  Isdn  用户编号
     * @return true 存在 false 不存在
     */
    public boolean isIsdnExist(String Isdn)
    {
        if (TextUtils.isEmpty(Isdn))
        {
            MyLog.w(TAG, "isIsdnExist: isdn is null!");
            return false;
        }

        Bundle bundle = mUserdDb.queryUser(Isdn);
        if (bundle != null)
        {
            String tun = bundle.getString(UserData.Data.USER_ISDN);
            // A non-null bundle is not enough: its tun (USER_ISDN) column must equal the argument
            // exactly.
            if (Isdn.equals(tun))
            {
                MyLog.i(TAG, "isIsdnExist: isdn exist!");
                return true;
            }
        }
        
        MyLog.i(TAG, "isIsdnExist: isdn not exist!");
        return false;
    }
    
    /**
     * 判断AA返回给SM的用户信息是否和本地用户Home目录名称一致
     *
     * @param  user  AA返回的用户信息
     * @return true 存在 false 不存在
     */
    public boolean isUserExist(String user)
    {
        if (TextUtils.isEmpty(user))
        {
            MyLog.w(TAG, "isUserExist: user is null!");
            return false;
        }
        
        List<String> isdnAndUserNameList = mUserdDb.getAllIsdnAndUserName();
        // Matches whole entries of the combined ISDN and user-name list, so either an ISDN or a
        // user name counts as existing.
        return isdnAndUserNameList.contains(user);
    }
    
    /**
     * 更新用户的最后登录时间
     *
     * @param  Isdn  用户编号
     * @return true 更新成功
     */
    public boolean updateLoginTime(String Isdn)
    {
        return mUserdDb.updateTime(Isdn);
    }
    
    /**
     * 根据用户名获取用户的Home目录路径
     *
     * @param  isdn  用户名
     * @return String 本地沙箱的Home目录
     */
    public String getUserHome(String isdn)
    {
        if (TextUtils.isEmpty(isdn))
        {
            MyLog.w(TAG, "getUserHome: isdn is null!");
            return null;
        }
        
        // Only a user with a row gets a path; whether the directory exists is not checked.
        Bundle bundle = mUserdDb.queryUser(isdn);
        if (bundle == null)
        {
            MyLog.e(TAG, "getUserHome: isdn is not in users table: "
                    + LogUtils.toSafeText(isdn));
            return null;
        }

        try
        {
            // The directory name is AES.encrypt(isdn) resolved by TmsUtils.getTappDataPath;
            // addUser creates its directory through getDataAbsolutePath instead.
            return TmsUtils.getTappDataPath(TMSCore.getInstance().getContext(), AES.encrypt(isdn));
        }
        catch (Exception e)
        {
            MyLog.e(TAG, "AES exception" + e);
            return null;
        }
    }
    
    /**
     * Returns the encrypted ISDN only for ISDNs that have a row, and null for empty, unknown or
     * failed encryption; the log text reuses the getUserHome wording.
     */
    public String getUserIsdn(String isdn)
    {
        if (TextUtils.isEmpty(isdn))
        {
            MyLog.w(TAG, "getUserHome: isdn is null!");
            return null;
        }
        
        Bundle bundle = mUserdDb.queryUser(isdn);
        if (bundle == null)
        {
            MyLog.e(TAG, "getUserHome: isdn is not in users table: "
                    + LogUtils.toSafeText(isdn));
            return null;
        }

        try
        {
            return AES.encrypt(isdn);
        }
        catch (Exception e)
        {
            MyLog.e(TAG, "AES exception" + e);
            return null;
        }
    }
    
    /**
     * 因为AA不返回Home目录地址, 所以请求到AA返回用户成功的消息之后, 调用此方法在本地创建Home目录.
     *
     * @param  context  上下文环境
     * @param  isdn  用户名
     * @return true 添加成功
     */
    public boolean addUser(Context context, String isdn)
    {
        MyLog.i(TAG, "enter addUser");
        String path;
        try
        {
            // An encryption failure returns false before any directory or row is created.
            path = TmsUtils.getDataAbsolutePath(context, AES.encrypt(isdn));
        }
        catch (Exception e)
        {
            MyLog.e(TAG, "AES exception" + e);
            return false;
        }
        
        FileUtility.mkdirs(path);
        
        // The stored user name comes from the current SMManager session, not a parameter, so the
        // row pairs the logged-in name with this isdn.
        String username = SMManager.getDefaultManager().getUserName();
        return mUserdDb.addUser(username, isdn);
    }
    
    /**
     * 根据用户名删除用户HOME目录。
     *
     * @param  isdn  用户名
     * @return true 删除成功
     */
    public boolean deleteUser(String isdn)
    {
        MyLog.i(TAG, "Delete user home dir.");
        
        if (TextUtils.isEmpty(isdn))
        {
            MyLog.w(TAG, "deleteUser isdn is null.");
            return false;
        }
        
        String path;
        try
        {
            path = getUserHome(isdn);
        }
        catch (Exception e)
        {
            MyLog.e(TAG, "AES exception" + e);
            return false;
        }
        
        // The row is removed only after delFiles reports success; a failed delete leaves the row
        // in place.
        if (!FileUtility.delFiles(path))
        {
            MyLog.e(TAG, "deleteUserHomeDir : delFiles failed!");
            return false;
        }

        return mUserdDb.deleteUserInfo(isdn);
    }
    
    /**
     * 获取所有用户Home目录
     * @return List<String> 用户Home目录list
     */
    public List<String> queryUserLists()
    {
       MyLog.i(TAG, "queryUserLists");
       return mUserdDb.getAllUsers();
    }
    
    /**
     * 清除全部用户信息.
     * @param context 上下文
     */
    public void clearAllUsersHomeDir(Context context)
    {
        MyLog.i(TAG, "ClearUsersHomeDir");
        List<String> users = queryUserLists();
        // The userISDN value "all" tells receivers to clear every user; the permission limits the
        // broadcast to receivers holding it.
        Intent intent = new Intent("lte.trunk.action.CLEAR_USER_DATA");
        intent.putExtra("userISDN", "all");
        context.sendBroadcast(intent, "lte.trunk.permission.SECURITY_MANAGER");
        // Deletion runs on a new thread, so this method returns before any directory is removed.
        DeleteUsersThread fdt = new DeleteUsersThread(users);
        fdt.start();
    }
    
    /**
     * 删除早期用户数据
     * @param context Context
     */
    public void deleteEarlyUsers(Context context)
    {
        List<String> users = mUserdDb.getEarlyUsers();
        if (users == null || users.size() == 0)
        {
            MyLog.i(TAG, "deleteEarlyUsers not need to delete users");
            return;
        }
        MyLog.i(TAG, " deleteEarlyUser number " + users.size());
        
        Intent intent = new Intent("lte.trunk.action.CLEAR_USER_DATA");
        // Only the first early user goes in the broadcast: with three early users, receivers hear
        // about users.get(0) while the thread deletes all three.
        intent.putExtra("userISDN", users.get(0));
        
        context.sendBroadcast(intent, "lte.trunk.permission.SECURITY_MANAGER");
        
        DeleteUsersThread fdt = new DeleteUsersThread(users);
        fdt.start();
    }
    
    /**
     * TD终端删除指定用户数据
     * @param context Context
     * @param userISDN 用户编号
     */
    public void tdDeleteEarlyUsers(Context context, String userISDN)
    {
        // Sends no broadcast; the thread still calls clearUsersDB after deleting this single user.
        List<String> users = new ArrayList<String>();
        if (userISDN == null)
        {
            MyLog.e(TAG, "userISDN is null ");
            return;
        }
        users.add(userISDN);
        MyLog.i(TAG, " deleteEarlyUser number " + LogUtils.toSafeText(userISDN));
        DeleteUsersThread fdt = new DeleteUsersThread(users);
        fdt.start();
    }
    
    public boolean addIp(String ip)
    {
        int trunkFailState = 0;
        if(DeviceHelper.isTDTerminal()){
            trunkFailState = TmoManager.getDefault().getTrunkFailState();
        }
        // The trunk fail state is appended after "@", so "server" with state 2 is stored as
        // "server@2"; non-TD terminals always store "@0".
        ip = ip +"@"+trunkFailState;
        MyLog.i(TAG, "addIp ip = " +SensitiveInfo.toSafeText(ip));
        return mUserdDb.addIp(ip);
    }
    
    public List<String> getAAServerList()
    {
        MyLog.i(TAG, "getAAServerList");
        return mUserdDb.getAAServerList();
    }
    
    public List<String> getIpList()
    {
        MyLog.i(TAG, "getIpList");
        return mUserdDb.getIpList();
    }
    
    public boolean insertUserInfo(ContentValues values)
    {
        MyLog.i(TAG, "insertUserInfo");
        return mUserdDb.insertUserInfo(values);
    }

    public boolean insertCcmdUserInfo(ContentValues values)
    {
        MyLog.i(TAG, "insertCcmdUserInfo");
        return mUserdDb.insertCcmdUserInfo(values);
    }
    
    public boolean deleteUserInfo(String userISDN)
    {
       MyLog.i(TAG, "deleteUserInfo ");
       return mUserdDb.deleteUserInfo(userISDN); 
    }

    public boolean deleteCcmdUserInfo(String userName)
    {
        MyLog.i(TAG, "delete ccmd user info");
        return mUserdDb.deleteCcmdUserInfo(userName);
    }

    public boolean updateUserInfo(String userISDN, ContentValues values)
    {
        return mUserdDb.updateUserInfo(userISDN, values);
    }

    public boolean updateCcmdUserInfo(String userISDN, ContentValues values)
    {
        return mUserdDb.updateCcmdUserInfo(userISDN, values);
    }
    
    public UserInfo getUserInfoByIsdn(String userISDN)
    {
        return mUserdDb.getUserInfoByIsdn(userISDN);
    }
    
    public UserInfo getUserInfoByIsdnEqualsId(String userISDN)
    {
        return mUserdDb.getUserInfoByIsdnEqualsId(userISDN);
    }
    
    public UserInfo getUserInfo(String userISDN)
    {
        return mUserdDb.getUserInfo(userISDN);
    }

    public UserInfo getCcmdUserInfo(String personId)
    {
        return mUserdDb.getCcmdUserInfo(personId);
    }
    
    /**
     * 查询数据库中的用户信息
     */
    public Cursor queryUserInfo(String[] projection, String selection,
            String[] selectionArgs, String sortOrder)
    {
        MyLog.i(TAG, "queryUserInfo: enter");
        return mUserdDb.queryUserInfo(projection, selection, selectionArgs,
                sortOrder);
    }

    /**
     * 查询数据库中的Ccmd用户信息
     */
    public Cursor queryCcmdUserInfo(String[] projection, String selection,
            String[] selectionArgs, String sortOrder)
    {
        MyLog.i(TAG, "queryUserInfo: enter");
        return mUserdDb.queryCcmdUserInfo(projection, selection, selectionArgs,
                sortOrder);
    }
    
    /**
     * Always returns true, even when UsersDB throws; a failure only shows in the log.
     */
    public boolean setValue(String key, String values)
    {
        MyLog.i(TAG, "setValue: " + SensitiveInfo.toSafeText(key));
        try
        {
            mUserdDb.setValue(key, values);
        }
        catch (Exception e)
        {
            MyLog.e(TAG, "setValue exception" + e);
        }

        return true;
    }
    
    public String getValue(String key, String defValue)
    {
        String value = defValue;
        try
        {
            // On exception value keeps defValue.
            value = mUserdDb.getValue(key, defValue);
        }
        catch (Exception e)
        {
            MyLog.e(TAG, "getValue exception" + e);
        }

        return value;
    }
    
    public ArrayList<String> getKeys(String key)
    {
        MyLog.i(TAG, "getKeys: " + SensitiveInfo.toSafeText(key));
        ArrayList<String> values = new ArrayList<String>();
        try
        {
            // Uses UsersDB.getInstance() directly rather than the shared field; an exception
            // leaves the empty list.
            values = UsersDB.getInstance().getKeys(key);
        }
        catch (Exception e)
        {
            MyLog.e(TAG, "getKeys exception" + e);
        }

        return values;
    }
    
    public void setAgreeDevicePolicyTime(String time)
    {
        MyLog.i(TAG, "enter setAgreeDevicePolicyTime time = " + time);
        String uriDevicePolicyTime = "STORE_DEVICE_POLICY_TIME";
        
        // Stored through DataStoreUtils under a fixed key, not in UsersDB.
        DataStoreUtils.setString(uriDevicePolicyTime, time);
    }
    
    public String getUserIsdnOrUserName(String username)
    {
        // The fresh helper also reassigns the shared static UsersDB; an unknown name is returned
        // unchanged.
        UserDataHelper userDataHelper = new UserDataHelper();
        UserInfo userInfo = userDataHelper.getUserInfo(username);
        if (userInfo == null)
        {
            return username;
        }
        else
        {
            return userInfo.userISDN;
        }
    }
    
    public void doSmooth()
    {
        MyLog.i(TAG, "doSmooth ");
        try
        {
            mUserdDb.doSmooth();
        }
        catch (Exception e)
        {
            MyLog.e(TAG, "doSmooth exception" + e);
        }
    }
    
    /**
     * Entries may be paths, since only the text after the last slash is used as the ISDN passed to
     * deleteUser.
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
            if (mUsers == null)
            {
                MyLog.i(TAG, "DeleteEarlyUsersThread mEarlyUsers List is null.");
                return;
            }
            
            try
            {
                for (int i = 0; i < mUsers.size(); i++)
                {
                    String tun = mUsers.get(i);
                    // For "home/abc" the ISDN is "abc"; with no slash lastIndexOf gives -1, so the
                    // whole entry is used.
                    String isdn = tun.substring(tun.lastIndexOf("/") + 1);
                    // A failed deletion is logged and the loop continues with the next entry.
                    if (!deleteUser(isdn))
                    {
                        MyLog.e(TAG, "deleteUser is error.");
                    }
                }
                // Called once after the loop whatever the individual results were.
                UserDataHelper.mUserdDb.clearUsersDB();
                MyLog.i(TAG, " Delete early users complete.");
            }
            catch (Exception e)
            {
                // A runtime exception, such as one from a null entry, ends the loop and skips
                // clearUsersDB.
                MyLog.e(TAG, "Delete early users error Exception " + e);
            }
        }
    }

}

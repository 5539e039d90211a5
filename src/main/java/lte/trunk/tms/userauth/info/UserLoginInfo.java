/*
 * Stores local user records keyed by ISDN (the "tun" column) through UserDataHelper. It also holds
 * session state in memory: the current PostUser, login and profile Bundles, a redirect address and
 * whether logout is allowed. It shares mPassword and mPasswordMap with the UserLogin given to the
 * constructor: fakeDefaultUserInDb writes them and getPassword reads mPassword. queryUserInfo
 * orders rows newest login first by default, and both the latest-user and user-list reads depend
 * on that. smoothToKeystore runs once, guarded by a stored flag, and re-encrypts passwords kept in
 * the older format.
 */
package lte.trunk.tms.userauth.info;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import lte.trunk.tms.api.log.MyLog;
import lte.trunk.tms.common.db.UserDataHelper;
import lte.trunk.tms.common.db.UserInfo;
import lte.trunk.tms.common.security.SecurityHelper;
import lte.trunk.tms.common.security.aes_tui.AESNew;
import lte.trunk.tms.common.utils.DataStoreUtils;
import lte.trunk.tms.common.utils.DeviceHelper;
import lte.trunk.tms.common.utils.NetHelper;
import lte.trunk.tms.common.utils.SensitiveInfo;
import lte.trunk.tms.userauth.IUserInfoDbHandle;
import lte.trunk.tms.userauth.TDDevUserLogin;
import lte.trunk.tms.userauth.UserLogin;

/**
 * 用户登录信息
 */
public class UserLoginInfo implements IUserInfoDbHandle {
    private final UserDataHelper userDataHelper;

    private final Context mContext;

    private String mRedirectAddress = null;

    private UserLogin.PostUser mCurrentUser = null;

    private Bundle mUserLoginInfo = null;

    private Bundle mUserProfile = null;

    /**
     * Starts as true, so logout is allowed until setAllowLogout(false) is called.
     */
    private boolean mIsAllowLogout = true;

    private static final int AES_IV_LENGTH = 64; //密码解密IV长度

    /**
     * The IV length that marks a row as encrypted in the older format in smoothToKeystore.
     */
    private static final int AESNEW_IV_LENGTH = 80; //密码解密IV长度

    /**
     * Shared with the caller, whose mPassword and mPasswordMap this class overwrites and reads.
     */
    private final UserLogin mUserLogin;

    @Override
    public boolean isUserExistedInRecord(String userISDN) {
        UserInfo userInfo = userDataHelper.getUserInfo(userISDN);
        return userInfo != null;
    }

    @Override
    public void updateAutoLoginInDb(String userISDN, boolean isAutoLogin) {
        // Writes only when the network version check passes and the ISDN is non-empty. Otherwise
        // the call does nothing and reports nothing.
        if (NetHelper.isNetworkMatchOrNewedV40()) {
            if (!TextUtils.isEmpty(userISDN)) {
                ContentValues values = new ContentValues();
                values.put("auto_login", isAutoLogin ? 1 : 0);
                userDataHelper.updateUserInfo(userISDN, values);
            }
        }
    }

    @Override
    public void fakeDefaultUserInDb(String userISDN) {
        if (TextUtils.isEmpty(userISDN)) {
            return;
        }
        // A new record gets auto_login 1 and the current time as logintime, so under the default
        // "logintime DESC" order it becomes the latest user.
        if (!isUserExistedInRecord(userISDN)) {
            MyLog.i("SM", "fakeDefaultUserInDb user exit? false");
            ContentValues values = new ContentValues();
            values.put("is_default", TDDevUserLogin.isDefaultUser());
            values.put("auto_login", 1);
            values.put("logintime", System.currentTimeMillis());
            values.put("tun", userISDN);
            // The ISDN itself becomes the password, replacing whatever the shared UserLogin held.
            mUserLogin.mPassword = userISDN;
            // TD terminals also store encrypt_salt and save the name and password through
            // TDDevUserLogin. Other terminals store only the three other encryption columns.
            if (DeviceHelper.isTDTerminal()) {
                mUserLogin.mPasswordMap = SecurityHelper.encryptUserPassword(mUserLogin.mPassword);
                // If encryption returns null, the record is still inserted, but without any
                // password columns.
                if (mUserLogin.mPasswordMap != null) {
                    values.put("password", mUserLogin.mPasswordMap.get("encryptresult"));
                    values.put("iv_result", mUserLogin.mPasswordMap.get("ivresult"));
                    values.put("encrypt_key", mUserLogin.mPasswordMap.get("encryptkey"));
                    values.put("encrypt_salt", mUserLogin.mPasswordMap.get("encryptsalt"));

                    TDDevUserLogin.saveUserNameAndPassword(userISDN, mUserLogin.mPasswordMap);
                }
            } else {
                mUserLogin.mPasswordMap = SecurityHelper.encryptUserPassword(mUserLogin.mPassword);
                if (mUserLogin.mPasswordMap != null) {
                    values.put("password", mUserLogin.mPasswordMap.get("encryptresult"));
                    values.put("iv_result", mUserLogin.mPasswordMap.get("ivresult"));
                    values.put("encrypt_key", mUserLogin.mPasswordMap.get("encryptkey"));
                }
            }
            userDataHelper.insertUserInfo(values);
        } else {
            MyLog.i("SM", "fakeDefaultUserInDb user exit? true");
            // An existing record only has auto_login set to 1. Its password and logintime stay
            // unchanged.
            ContentValues values = new ContentValues();
            values.put("auto_login", 1);
            userDataHelper.updateUserInfo(userISDN, values);
        }
    }

    @Override
    public UserInfo getUserInfo(String userISDN) {
        return userDataHelper.getUserInfo(userISDN);
    }

    @Override
    public boolean isAutoLogin(String userISDN) {
        UserInfo userInfo = userDataHelper.getUserInfo(userISDN);
        return userInfo != null && userInfo.autoLogin;
    }

    @Override
    public boolean insertUserInfo(ContentValues values) {
        return userDataHelper.insertUserInfo(values);
    }

    @Override
    public boolean updateUserInfo(String userISDN, ContentValues values) {
        return userDataHelper.updateUserInfo(userISDN, values);
    }

    @Override
    public UserInfo getUserInfoByIsdnEqualsId(String userISDN) {
        return userDataHelper.getUserInfoByIsdnEqualsId(userISDN);
    }

    @Override
    public UserInfo getUserInfoByIsdn(String userISDN) {
        return userDataHelper.getUserInfoByIsdn(userISDN);
    }

    @Override
    public Cursor queryUserInfo(String[] projection, String selection,
         String[] selectionArgs, String sortOrder) {
        MyLog.i("SM", "enter queryUserInfo: " );
        // An empty or null order becomes "logintime DESC", newest first. Any order the caller
        // gives, such as the "logintime ASC" from smoothToKeystore, is kept.
        if(TextUtils.isEmpty(sortOrder)){
            sortOrder = "logintime DESC";
        }
        return userDataHelper.queryUserInfo(projection, selection, selectionArgs,
                sortOrder);
    }

    @Override
    public boolean deleteUser(String userISDN) {
        return userDataHelper.deleteUserInfo(userISDN);
    }

    @Override
    public String getLatestLoginUserNameInDb() {
        String[] PROJECTION = new String[] { "_id",
                "tun", "username",
                "auto_login", "password", "iv_result",
                "encrypt_key", "is_default",
                "encrypt_salt" };
        Cursor cursor = this.queryUserInfo(PROJECTION, null, null, null);
        if (cursor != null) {
            try {
                // Under the default order the first row has the latest logintime. Its ISDN ("tun")
                // is returned, not the username.
                if (cursor.moveToFirst()) {
                    return cursor.getString(cursor
                            .getColumnIndex("tun"));
                }
            } finally {
                cursor.close();
            }
        }
        return null;
    }

    @Override
    public List<String> getUserListInDb() {
        List<String> userList = new ArrayList<String>();
        String[] PROJECTION = new String[] { "_id",
                "tun", "username",
                "auto_login", "password", "iv_result",
                "encrypt_key", "is_default",
                "encrypt_salt" };
        Cursor cursor = this.queryUserInfo(PROJECTION, null, null, null);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    // Each entry has the form "username/tun". Username "u1" with tun "1001" gives
                    // "u1/1001". An empty username gives "1001/1001".
                    if (TextUtils.isEmpty(cursor.getString(cursor
                            .getColumnIndex("username")))) {
                        userList.add(cursor.getString(cursor
                                .getColumnIndex("tun"))
                                + "/"
                                + cursor.getString(cursor
                                        .getColumnIndex("tun")));
                    } else {
                        userList.add(cursor.getString(cursor
                                .getColumnIndex("username"))
                                + "/"
                                + cursor.getString(cursor
                                        .getColumnIndex("tun")));
                    }
                }
            } finally {
                cursor.close();
            }
        }
        return userList;
    }

    public UserLoginInfo(Context context, UserLogin userLogin) {
        this.mContext = context;
        this.mUserLogin = userLogin;
        userDataHelper = new UserDataHelper();
    }

    /**
     * 获取重定向Url
     */
    public String getRedirectAddress() {
        return mRedirectAddress;
    }

    public void setRedirectAddress(String redirectAddress) {
        this.mRedirectAddress = redirectAddress;
    }

    public UserLogin.PostUser getCurrentUser() {
        return mCurrentUser;
    }

    public void setCurrentUser(UserLogin.PostUser currentUser) {
        this.mCurrentUser = currentUser;
    }

    public void setUserLoginInfo(Bundle userLoginInfo) {
        this.mUserLoginInfo = userLoginInfo;
    }

    public Bundle getUserLoginInfo() {
        return this.mUserLoginInfo;
    }

    public void setUserProfile(Bundle userProfile) {
        this.mUserProfile = userProfile;
    }

    public Bundle getUserProfile() {
        return this.mUserProfile;
    }

    public void setAllowLogout(boolean isAllowLogout) {
        this.mIsAllowLogout = isAllowLogout;
    }

    public boolean isAllowLogout() {
        return this.mIsAllowLogout;
    }

    public String getUserIsdn() {
        // This getter and the next two read from the current user and return null while none is
        // set.
        return mCurrentUser != null ? mCurrentUser.userISDN : null;
    }

    public String getUserId() {
        return mCurrentUser != null ? mCurrentUser.userID : null;
    }

    public String getUserAASToken() {
        return mCurrentUser != null ? mCurrentUser.aasToken : null;
    }

    public String getPassword() {
        // Returns null unless the V30 network check passes and a current user is set. The value
        // comes from the shared UserLogin, which fakeDefaultUserInDb may have set to the ISDN.
        if (!NetHelper.isNetworkMatchV30() || mCurrentUser == null) {
            return null;
        }

        return mUserLogin.mPassword;
    }

    public Bundle getTmoProfile() {
        // Copies five profile keys into a new Bundle. A key missing from the profile is stored as
        // a null string, and a null profile gives null.
        if (mUserProfile != null) {
            Bundle tmoProfile = new Bundle();
            tmoProfile.putString("EmgCallType", mUserProfile.getString("EmgCallType"));
            tmoProfile.putString("EmgCallNumber", mUserProfile.getString("EmgCallNumber"));
            tmoProfile.putString("Userpriority", mUserProfile.getString("Userpriority"));
            tmoProfile.putString("PTTGroupAuthor", mUserProfile.getString("PTTGroupAuthor"));
            tmoProfile.putString("PtpNotInterrupted", mUserProfile.getString("PtpNotInterrupted"));
            return tmoProfile;
        } else {
            return null;
        }
    }

    public void smoothToKeystore() {
        MyLog.i("SM", "smoothToKeystore enter." );
        // Below API 23 it returns before setting the done flag, so the check runs again on every
        // call.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
            return;
        }
        // Once the stored flag is true, later calls return here and never query the table again.
        boolean isDone = DataStoreUtils.getBoolean("STORE_SM_SMOOTH_USER_DATA_DONE", false);
        MyLog.i("SM", "smoothToKeystore isDone: " + isDone);

        if (isDone){
            return;
        }
        String[] PROJECTION = { "tun", "username", "auto_login", "password", "iv_result",
                "encrypt_key", "is_default", "encrypt_salt", "logintime" }; //查询用户数据信息
        Cursor cursor = this.queryUserInfo(PROJECTION, null, null, "logintime ASC"); //按用户登录时间的顺序进行排列
        // A null cursor still marks the migration as done.
        if (cursor == null) {
            DataStoreUtils.setBoolean("STORE_SM_SMOOTH_USER_DATA_DONE", true);
            return;
        }

        try{
            while (cursor.moveToNext()){
                String iv = cursor.getString(cursor
                        .getColumnIndex("iv_result"));
                Map<String,String> pwdMap = null;
                // 旧方案加密的密码，解密后重新加密
                if(!TextUtils.isEmpty(iv) && AESNEW_IV_LENGTH == iv.length()) {
                    String encryptPassword = cursor.getString(cursor
                            .getColumnIndex("password"));
                    String ikey = cursor.getString(cursor
                            .getColumnIndex("encrypt_key"));
                    String encryptSalt = cursor.getString(cursor
                            .getColumnIndex("encrypt_salt"));
                    String userPassword;

                    // TD terminals decrypt with a fixed label, the stored salt and the value 1000.
                    // Other terminals decrypt with only the password, iv and key. Both then
                    // re-encrypt through SecurityHelper.
                    if (DeviceHelper.isTDTerminal()) {
                        userPassword = AESNew.decryptRandom("platform-usermanager", encryptPassword, iv,
                                ikey, encryptSalt, 1000);
                        pwdMap = SecurityHelper.encryptUserPassword(userPassword);
                    } else {
                        userPassword = lte.trunk.tms.common.security.aes_tms.AESNew.decryptRandom(encryptPassword, iv,
                                ikey);
                        pwdMap = SecurityHelper.encryptUserPassword(userPassword);
                    }

                    MyLog.i("SM",  "smoothToKeystore old." );
                }

                // A null map, either because the row is not in the older format or because
                // re-encryption failed, leaves the row as it is.
                if (pwdMap != null) {
                    String userISDN = cursor.getString(cursor.getColumnIndex("tun"));
                    ContentValues values = new ContentValues();
                    values.put("password", pwdMap.get("encryptresult"));
                    values.put("iv_result", pwdMap.get("ivresult"));
                    values.put("encrypt_key", pwdMap.get("encryptkey"));
                    // As in fakeDefaultUserInDb, the salt column and the TDDevUserLogin copy are
                    // written only on TD terminals.
                    if(DeviceHelper.isTDTerminal()) {
                        values.put("encrypt_salt", pwdMap.get("encryptsalt"));
                        TDDevUserLogin.saveUserNameAndPassword(userISDN, pwdMap);
                    }
                    this.updateUserInfo(userISDN, values);
                    MyLog.i("SM", "smoothToKeystore new: " + SensitiveInfo.toSafeText(userISDN));
                }

            }
        } catch (Exception ex) {
            // An exception ends the loop at that row. Rows already updated stay updated, and the
            // flag below is still set, so the remaining rows are not visited on later calls.
            ex.printStackTrace();
        }finally {
            cursor.close();
        }

        // Set after the cursor closes, whether or not any row was changed.
        DataStoreUtils.setBoolean("STORE_SM_SMOOTH_USER_DATA_DONE", true);
        MyLog.i("SM", "smoothToKeystore: exit");
    }


}

/*
 * Stores CCMD user records, keyed by user name, by passing each call to the UserDataHelper Ccmd*
 * methods. It also keeps the current user and a login Bundle in memory. The two ISDN lookups
 * return null and fakeDefaultUserInDb does nothing. The latest-user and user-list reads both use
 * queryUserInfo with no sort order, so row order is whatever the helper returns.
 */
package lte.trunk.tms.userauth.info;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import lte.trunk.tms.common.db.UserDataHelper;
import lte.trunk.tms.common.db.UserInfo;
import lte.trunk.tms.userauth.IUserInfoDbHandle;
import lte.trunk.tms.userauth.ccmd.CcmdUserLogin;

public class CcmdUserLoginInfo implements IUserInfoDbHandle {

    private Context mContext;

    /**
     * Kept only in memory and never written to the database here; it is null until setCurrentUser
     * is called.
     */
    private CcmdUserLogin.CcmdPostUser mCurrentUser = null;

    private Bundle mUserLoginInfo = null;

    /**
     * Created once per instance in the constructor, and every database access in this class goes
     * through it.
     */
    private final UserDataHelper mUserDataHelper;

    public CcmdUserLoginInfo(Context context) {
        this.mContext = context;
        mUserDataHelper = new UserDataHelper();
    }

    @Override
    public boolean isUserExistedInRecord(String userName) {
        // A user counts as existing exactly when the helper returns a non-null record for that
        // name.
        UserInfo userInfo = mUserDataHelper.getCcmdUserInfo(userName);
        return userInfo != null;
    }

    @Override
    public void updateAutoLoginInDb(String userName, boolean isAutoLogin) {
        // The flag is stored as the integer 1 or 0 in the auto_login column. Only that column is
        // changed.
        ContentValues values = new ContentValues();
        values.put("auto_login", isAutoLogin ? 1 : 0);
        mUserDataHelper.updateCcmdUserInfo(userName, values);
    }

    @Override
    public void fakeDefaultUserInDb(String userISDN) {
    }

    @Override
    public UserInfo getUserInfo(String userName) {
        return mUserDataHelper.getCcmdUserInfo(userName);
    }

    /**
     * This lookup and getUserInfoByIsdn always return null here, so ISDN-based callers never find
     * a CCMD user.
     */
    @Override
    public UserInfo getUserInfoByIsdnEqualsId(String userISDN) {
        return null;
    }

    @Override
    public UserInfo getUserInfoByIsdn(String userISDN) {
        return null;
    }

    @Override
    public boolean isAutoLogin(String userName) {
        // Returns false both when the user is missing and when the flag is off, so a caller cannot
        // tell the two apart from this result.
        UserInfo userInfo = mUserDataHelper.getCcmdUserInfo(userName);
        return userInfo != null && userInfo.autoLogin;
    }

    @Override
    public boolean insertUserInfo(ContentValues values) {
        return mUserDataHelper.insertCcmdUserInfo(values);
    }

    @Override
    public boolean updateUserInfo(String userName, ContentValues values) {
        return mUserDataHelper.updateCcmdUserInfo(userName, values);
    }

    @Override
    public Cursor queryUserInfo(String[] projection, String selection,
         String[] selectionArgs, String sortOrder) {
        return mUserDataHelper.queryCcmdUserInfo(projection, selection, selectionArgs, sortOrder);
    }

    @Override
    public boolean deleteUser(String userName) {
        return mUserDataHelper.deleteCcmdUserInfo(userName);
    }

    @Override
    public String getLatestLoginUserNameInDb() {
        String[] PROJECTION = new String[] {"_id",
                "username", "person_id",
                "user_isdn",
                "auto_login", "encrypt_password",
                "iv", "encrypt_key",
                "encrypt_salt"};
        // No selection and no sort order are passed, so every row comes back in the helper's own
        // order.
        Cursor cursor = this.queryUserInfo(PROJECTION, null, null, null);
        if (cursor != null) {
            try {
                // An empty result falls through and returns null. The finally block closes the
                // cursor even when the return inside the try runs.
                if (cursor.moveToFirst()) {
                    return cursor.getString(cursor
                            .getColumnIndex("username"));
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
        String[] PROJECTION = new String[] {"_id",
                "username", "person_id",
                "user_isdn",
                "auto_login", "encrypt_password",
                "iv", "encrypt_key", "is_default",
                "encrypt_salt"};
        Cursor cursor = this.queryUserInfo(PROJECTION, null, null, null);
        if (cursor != null) {
            try {
                // moveToNext starts from before the first row, so the loop visits every row once
                // and leaves the list empty when there are none.
                while (cursor.moveToNext()) {
                    // Each entry has the form "person_id/username". With person_id "1001" and
                    // username "u1" the entry is "1001/u1". With an empty person_id the username
                    // is used twice, giving "u1/u1".
                    if (TextUtils.isEmpty(cursor.getString(cursor
                            .getColumnIndex("person_id")))) {
                        userList.add(cursor.getString(cursor
                                .getColumnIndex("username"))
                                + "/"
                                + cursor.getString(cursor
                                        .getColumnIndex("username")));
                    } else {
                        userList.add(cursor.getString(cursor
                                .getColumnIndex("person_id"))
                                + "/"
                                + cursor.getString(cursor
                                        .getColumnIndex("username")));
                    }
                }
            } finally {
                cursor.close();
            }
        }
        return userList;
    }

    public CcmdUserLogin.CcmdPostUser getCurrentUser() {
        return mCurrentUser;
    }

    public void setCurrentUser(CcmdUserLogin.CcmdPostUser currentUser) {
        this.mCurrentUser = currentUser;
    }

    public void setUserLoginInfo(Bundle userLoginInfo) {
        mUserLoginInfo = userLoginInfo;
    }

    public Bundle getUserLoginInfo() {
        return mUserLoginInfo;
    }
}

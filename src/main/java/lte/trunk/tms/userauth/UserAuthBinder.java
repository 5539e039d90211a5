/*
 * Exposes the security manager's account operations to other platform services over Binder,
 * passing each call to a UserLogin object that holds the login state. Most methods first check
 * that the caller holds the SECURITY_MANAGER permission and throw SecurityException if not;
 * several read-only queries skip that check. A second, optional UserLogin handles CCMD accounts,
 * and it is reached only through raw transaction codes caught in onTransact before the generated
 * stub dispatch. smoothUserInfoInDb2SM imports a user row from an older store, decrypting its
 * password with one of two AES variants and encrypting it again before inserting it.
 */
package lte.trunk.tms.userauth;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.Parcel;
import android.os.RemoteException;
import android.text.TextUtils;

import java.util.List;
import java.util.Map;

import lte.trunk.tms.api.cmc.CMManager;
import lte.trunk.tms.api.cmc.ProfileType;
import lte.trunk.tms.api.log.MyLog;
import lte.trunk.tms.api.sm.IUserAuthService;
import lte.trunk.tms.common.db.UserDataHelper;
import lte.trunk.tms.common.db.UserInfo;
import lte.trunk.tms.common.security.SecurityHelper;
import lte.trunk.tms.common.security.aes_tui.AES;
import lte.trunk.tms.common.security.aes_tui.AESNew;
import lte.trunk.tms.common.utils.DataStoreUtils;
import lte.trunk.tms.common.utils.NetHelper;
import lte.trunk.tms.common.utils.SensitiveInfo;
import lte.trunk.tms.common.xpath.XPathSelector;

/**
 * SM的AIDL接口实现类，平台内其他业务通过去绑定使用
 *
 */
public class UserAuthBinder extends IUserAuthService.Stub {

    /**
     * Salt length that selects the AES decryption path when importing a user row; a salt of any
     * other length except AESNEW_SALT_LENGTH leaves the password columns out of the inserted row.
     */
    private static final int AES_SALT_LENGTH = 64;
	
	/**
	 * Salt length that selects AESNew decryption, run with 1000 iterations; it is tested before
	 * the 64-character case.
	 */
	private static final int AESNEW_SALT_LENGTH = 80;

    private UserLogin mUserLogin;
	
	/**
	 * Login handler for CCMD accounts; it stays null when the two-argument constructor is used,
	 * and then transaction codes 301 to 312 fall through to the generated stub.
	 */
	private UserLogin mCcmdUserLogin;
	
    /**
     * Lock held around the lookup and insert in smoothUserInfoInDb2SM, so two imports of the same
     * ISDN cannot both find no record and both insert it.
     */
    final Object mObjcet = new Object();

    private final Context mContext;

    /**
     * Builds the binder without a CCMD login handler.
     */
    public UserAuthBinder(UserLogin userLogin, Context context) {
        mUserLogin = userLogin;
        mContext = context;
    }
	
	public UserAuthBinder(UserLogin userLogin, UserLogin ccmdUserLogin, Context context) {
        mUserLogin = userLogin;
		mCcmdUserLogin = ccmdUserLogin;
        mContext = context;
    }

    /**
     * Swaps in new login handlers and marks the main one ready, so later isReady calls report
     * true.
     */
    public void setUserLogin(UserLogin userLogin, UserLogin ccmdUserLogin) {
        MyLog.i("SM", "setUserLogin: " + userLogin);
        mUserLogin = userLogin;
		mCcmdUserLogin = ccmdUserLogin;
        mUserLogin.mIsReady = true;
    }

    /**
     * Throws SecurityException when there is no context or the calling process lacks the
     * permission; funcname and permission are used only in the message, together with the caller's
     * pid and uid.
     */
    private void smPermissionProcess(String funcname, String permission) {
        String msg;
        if (null == mContext) {
            msg = "checkPermission fail,context is null:" + funcname
                    + "() from pid = " + Binder.getCallingPid() + ", uid = "
                    + Binder.getCallingUid()
                    + " requires " + permission;
            MyLog.e("SM", msg);
            throw new SecurityException(msg);
        } else {
            if (mContext.checkCallingOrSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                msg = "Permission Denial:" + funcname
                        + "() from pid = " + Binder.getCallingPid() + ", uid = "
                        + Binder.getCallingUid()
                        + " requires " + permission;
                MyLog.e("SM", msg);
                throw new SecurityException(msg);
            }
        }
    }

    /**
     * Stores the PTT-device flag on the login object and in the runtime data store, then hands off
     * to login, which does the permission check.
     */
    @Override
    public void PttDevtappLogin(String uname, String upassword, boolean autoLogin, boolean PttDevice)throws RemoteException {
    	 MyLog.i("SM", "UserAuthBinder PttDevtappLogin enter PttDevice: "+PttDevice);
         mUserLogin.mIsPttDevFlag= PttDevice;
         DataStoreUtils.setBoolean("RUNTIME_PTT_DEV", PttDevice);
         login(uname,upassword,autoLogin);
    }
    
    @Override
    public void login(String uname, String upassword, boolean autoLogin) throws RemoteException {
        MyLog.i("SM", "UserAuthBinder login enter : " + SensitiveInfo.toSafeText(uname));
        smPermissionProcess("login", "lte.trunk.permission.SECURITY_MANAGER");
        mUserLogin.handleManualLogin(uname, upassword, autoLogin, !NetHelper.isNetworkConnected(mContext) ? 1 : 0);
    }

    @Override
    public void logout(boolean clearFlag) throws RemoteException {
        MyLog.i("SM", "UserAuthBinder logout enter : " + clearFlag);
        smPermissionProcess("logout", "lte.trunk.permission.SECURITY_MANAGER");
        mUserLogin.handleLogout(clearFlag);
    }

    @Override
    public void modifyPassword(String upassword, String newUpassword) throws RemoteException {
        MyLog.i("SM", "UserAuthBinder modifyPassword enter");
        smPermissionProcess("modifyPassword", "lte.trunk.permission.SECURITY_MANAGER");
        mUserLogin.handleModifyPassword(upassword, newUpassword);
    }

    @Override
    public Bundle getUserProfile() throws RemoteException {
        smPermissionProcess("getUserProfile", "lte.trunk.permission.SECURITY_MANAGER");
        return mUserLogin.mUserLoginInfo.getUserProfile();
    }

    @Override
    public Bundle getUserLoginInfo() throws RemoteException {
        smPermissionProcess("getUserLoginInfo", "lte.trunk.permission.SECURITY_MANAGER");
        return mUserLogin.getUserLoginInfo();
    }

    @Override
    public Bundle getUser() throws RemoteException {
        smPermissionProcess("getUser", "lte.trunk.permission.SECURITY_MANAGER");
        return mUserLogin.getUser();
    }

    @SuppressWarnings("deprecation")
	@Override
    public String getUserAASToken() throws RemoteException {
        smPermissionProcess("getUserAASToken", "lte.trunk.permission.SECURITY_MANAGER");
        ///sm取c3_tk只适用于plugtest
        String initInfo = CMManager.getDefaultManager().getUEProfile(ProfileType.PLUGTESTINIT);
        if (!TextUtils.isEmpty(initInfo)) {
            XPathSelector access_token = new XPathSelector("//"
                    + "access_token" + "/text()");
            String token = access_token.select(initInfo);
            if (!TextUtils.isEmpty(token)) {
                return token;
            }
        }

        UserLogin.PostUser user = mUserLogin.mUserLoginInfo.getCurrentUser();
        if (null != user) {
            return user.aasToken;
        }
        return null;
    }

    @Override
    public String getCcmdToken() throws RemoteException {
        smPermissionProcess("getCcmdToken", "lte.trunk.permission.SECURITY_MANAGER");
        Bundle user = mUserLogin.getUser();
        if (null != user) {
            return user.getString("caasToken");
        }
        return null;
    }

    @Override
    public List<String> getUserNameList() throws RemoteException {
        MyLog.i("SM", "UserAuthBinder getUserNameList enter");
        smPermissionProcess("getUserNameList", "lte.trunk.permission.SECURITY_MANAGER");
        return mUserLogin.mUserLoginInfo.getUserListInDb();
    }

    @Override
    public String getFilesMainPath() throws RemoteException {
        smPermissionProcess("getFilesMainPath", "lte.trunk.permission.SECURITY_MANAGER");
        UserDataHelper udh = new UserDataHelper();
        return udh.getUserIsdn(getUserdn());
    }

    @Override
    public int getLoginStatus() throws RemoteException {
        UserLogin.PostUser user = mUserLogin.mUserLoginInfo.getCurrentUser();
        if (null != user) {
            return user.loginMode;
        } else {
            MyLog.i("SM", "UserAuthBinder get status user is null.");
            return 2;
        }
    }

    @Override
    public String getUserdn() throws RemoteException {
        UserLogin.PostUser user = mUserLogin.mUserLoginInfo.getCurrentUser();
        if (null != user) {
            return user.userISDN;
        }
        return mUserLogin.getUserdn();
    }

    @Override
    public boolean isReady() throws RemoteException {
        return mUserLogin.mIsReady;
    }

    @Override
    public boolean isFirstLogin(String uname) throws RemoteException {
        return !(mUserLogin.mUserLoginInfo.isUserExistedInRecord(uname));
    }

    @Override
    public boolean isAutoLogin(String userISDN) throws RemoteException {
        smPermissionProcess("isAutoLogin", "lte.trunk.permission.SECURITY_MANAGER");
        return mUserLogin.isAutoLogin(userISDN);
    }

    /**
     * Passes a V3 user name and password to TDDevUserLogin for upgrade; nothing happens if that
     * singleton is not available.
     */
    private void smoothV3UserInfoInDC2SM(String userISDN, String userPwd) {
        MyLog.i("SM", "UserAuthBinder smoothV3UserInfoInDC2SM enter: "
                + SensitiveInfo.toSafeText(userISDN));
        final TDDevUserLogin tdDevUserLogin = TDDevUserLogin.getInstance();
        if (null != tdDevUserLogin) {
            tdDevUserLogin.handleUpgradeUserNameAndPassword(userISDN, userPwd);
        }
    }

    @Override
	public boolean smoothUserInfoInDb2SM(Bundle userInfo) throws RemoteException {

    	if (null == userInfo) {
    		MyLog.i("SM", "UserAuthBinder smoothUserInfoInDb2SM userInfo is null.");
			return false;
    	}
        MyLog.i("SM", "UserAuthBinder smoothUserInfoInDb2SM enter: "
                + SensitiveInfo.toSafeText(userInfo.getString("tun", null)));
        smPermissionProcess("smoothUserInfoInDb2SM", "lte.trunk.permission.SECURITY_MANAGER");

        ///处理V3用户平滑到tafiap_sm
        String userISDN = userInfo.getString("SM_USERNAME", null);
        if (!TextUtils.isEmpty(userISDN)) {
        	String userPwd = userInfo.getString("SM_PASSWORD", null);
        	smoothV3UserInfoInDC2SM(userISDN, userPwd);
			return true;
        }

        synchronized (mObjcet) {
            // Each field is read under its newer key first and then under its legacy key; for
            // example, a bundle with only user_isdn set still gives an ISDN.
            String user_isdn = userInfo.getString("tun", null);
            if (user_isdn == null) {
                user_isdn = userInfo.getString("user_isdn", null);
            }

            String user_id = userInfo.getString("username", null);
            if (user_id == null) {
                user_id = userInfo.getString("user_id",null);
            }

            int auto_login = userInfo.getInt("auto_login", 0);
            String password = userInfo.getString("password", null);
            String iv_result = userInfo.getString("iv_result", null);
            String encrypt_key = userInfo.getString("encrypt_key", null);
            String encrypt_salt = userInfo.getString("encrypt_salt", null);
            int is_default = userInfo.getInt("is_default", 0);
            
            // A login time of 0 counts as absent and triggers the legacy login_date key.
            long login_date = userInfo.getLong("logintime", 0);
            if (login_date == 0) {
                login_date = userInfo.getLong("login_date", 0);
            }
            
            if (TextUtils.isEmpty(user_isdn) || TextUtils.isEmpty(password)) {
            	return false;
            }

            // The row is written only when no record for this ISDN exists.
            UserInfo user = mUserLogin.mUserLoginInfo.getUserInfo(user_isdn);//1.查询user 表中是否有相应记录

            ContentValues userContentValues = new ContentValues();
            userContentValues.put("tun", user_isdn);
            userContentValues.put("username", user_id);
            userContentValues.put("auto_login", auto_login);
            userContentValues.put("is_default", is_default);
            userContentValues.put("logintime", login_date);

            // 是否做加密
            if (user == null) {
            	Map<String, String> encryptMap = null;
            	// Example: an 80-character salt goes through AESNew with 1000 iterations, a
            	// 64-character salt through AES, and any other length or an empty salt leaves
            	// encryptMap null.
            	if(!TextUtils.isEmpty(encrypt_salt) && encrypt_salt.length() == AESNEW_SALT_LENGTH) {
					String result = AESNew.decryptRandom("platform-usermanager", password, iv_result, encrypt_key, encrypt_salt, 1000);
		            encryptMap = SecurityHelper.encryptUserPassword(result);
                } else {
					if(!TextUtils.isEmpty(encrypt_salt) && encrypt_salt.length() == AES_SALT_LENGTH) {
					    String result = AES.decryptRandom("platform-usermanager", password, iv_result, encrypt_key, encrypt_salt);
				        encryptMap = SecurityHelper.encryptUserPassword(result);
			        }
		        }

		        // With no encryptMap the row is inserted without any password, IV, key or salt
		        // columns.
		        if (encryptMap != null) {
		            userContentValues.put("password", encryptMap.get("encryptresult"));
		            userContentValues.put("iv_result", encryptMap.get("ivresult"));
		            userContentValues.put("encrypt_key", encryptMap.get("encryptkey"));
		            userContentValues.put("encrypt_salt", encryptMap.get("encryptsalt"));
		        }

	            mUserLogin.mUserLoginInfo.insertUserInfo(userContentValues);
	            MyLog.e("SM", "smoothUserInfoInDb2SM success: " + SensitiveInfo.toSafeText(user_isdn)
	                        + " auto_login: " + auto_login + " is_default: " + is_default);
		        return true;
            } else {
                MyLog.e("SM", "smoothUserInfoInDb2SM error: " + SensitiveInfo.toSafeText(user_isdn)
                        + " has record in db!!");
                return true;
            }
        }
    }

    @Override
    public boolean updateAutoLoginState(boolean autoLogin) throws RemoteException {
        MyLog.i("SM", "UserAuthBinder updateAutoLoginState enter");
        smPermissionProcess("updateAutoLoginState", "lte.trunk.permission.SECURITY_MANAGER");
        return mUserLogin.updateAutoLoginState(autoLogin);

    }

    @Override
    public boolean checkPassword(String userISDN, String password) throws RemoteException {
        MyLog.i("SM", "UserAuthBinder checkPassword enter");
        smPermissionProcess("checkPassword", "lte.trunk.permission.SECURITY_MANAGER");
        if (TextUtils.isEmpty(password)) {
            return false;
        }

        UserInfo dbUserInfo = mUserLogin.mUserLoginInfo.getUserInfo(userISDN);
        if (null == dbUserInfo) {
            return false;
        }

        String userPassword = mUserLogin.decryptPassword(dbUserInfo.password, dbUserInfo.ivresult, dbUserInfo.encryptkey, dbUserInfo.encryptsalt);
        ///如果输入密码与本地保存的密码两个都为空，也返回false
        if(password.equals(userPassword)) {
            return true;
        }
        return false;
    }

    @Override
    public String getUserName() throws RemoteException {
        UserLogin.PostUser user = mUserLogin.mUserLoginInfo.getCurrentUser();
        if (null != user) {
            return user.userID;
        }
        return mUserLogin.getUserName();
    }

    @Override
    public boolean allowLogout() throws RemoteException {
        return mUserLogin.mUserLoginInfo.isAllowLogout();
    }

    @Override
    public void setAgreeDevicePolicyTime(String time) {
        MyLog.i("SM", "UserAuthBinder setAgreeDevicePolicyTime enter");
        smPermissionProcess("UserAuthBinder", "lte.trunk.permission.SECURITY_MANAGER");
        UserDataHelper udh = new UserDataHelper();
        udh.setAgreeDevicePolicyTime(time);
    }

    @Override
    public String getUserIsdnOrUserName(String username) throws RemoteException {
        MyLog.i("SM", "UserAuthBinder getUserIsdnOrUserName enter");
        smPermissionProcess("UserAuthBinder", "lte.trunk.permission.SECURITY_MANAGER");
        UserDataHelper udh = new UserDataHelper();
        return udh.getUserIsdnOrUserName(username);
    }

    @Override
    public String getMcpttClientId() throws RemoteException {
        smPermissionProcess("getMcpttClientId", "lte.trunk.permission.SECURITY_MANAGER");
        return mUserLogin.mMcpttClientID;
    }

    @Override
    public String getUserRspValue(String key) throws RemoteException {
        smPermissionProcess("getUserRspValue", "lte.trunk.permission.SECURITY_MANAGER");
        return mUserLogin.getUserRspValue(key);
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        if (processCcmdTransaction(code, data, reply)) {
            return true;
        }

        return super.onTransact(code, data, reply, flags);
    }

    /**
     * Returns true only when it has written a reply itself. Example: code 200 returns false at
     * once; code 305 with no CCMD login returns false; code 313 gets past the guard whether or not
     * the CCMD login exists, because it uses the main login. Codes 301, 302 and 307 to 312 reach
     * the default branch and go to the stub.
     */
    private boolean processCcmdTransaction(int code, Parcel data, Parcel reply) throws RemoteException {

        // the calls of CcmdAccountManager (301 to 312) go to the CCMD login, which exists once the
        // solution mode is CCMD
        if (code < 301 || (code < 313 && mCcmdUserLogin == null)) {
            return false;
        }

        switch (code) {
            case 303: {
                // Each case checks the interface token before reading arguments, then writes the
                // no-exception marker before any result, in the order the caller's proxy reads
                // them.
                data.enforceInterface("lte.trunk.tms.api.sm.CcmdAccountManager");
                UserLogin.PostUser user = mCcmdUserLogin.getCurrentUser();
                reply.writeNoException();
                // Same rule as getLoginStatus: 2 when the CCMD login has no current user.
                reply.writeInt(null != user ? user.loginMode : 2);
                return true;
            }
            case 304: {
                data.enforceInterface("lte.trunk.tms.api.sm.CcmdAccountManager");
                UserLogin.PostUser user = mCcmdUserLogin.getCurrentUser();
                reply.writeNoException();
                reply.writeString(null != user ? user.aasToken : null);
                return true;
            }
            case 305: {
                data.enforceInterface("lte.trunk.tms.api.sm.CcmdAccountManager");
                // The permission check runs before any argument is read, so a denied call reads
                // nothing from the parcel.
                smPermissionProcess("login", "lte.trunk.permission.SECURITY_MANAGER");
                String uname = data.readString();
                String upassword = data.readString();
                // Booleans travel as ints; only 1 means true.
                boolean autoLogin = (data.readInt() == 1);
                mCcmdUserLogin.handleManualLogin(uname, upassword, autoLogin, !NetHelper.isNetworkConnected(mContext) ? 1 : 0);
                reply.writeNoException();
                return true;
            }
            case 306: {
                data.enforceInterface("lte.trunk.tms.api.sm.CcmdAccountManager");
                smPermissionProcess("logout", "lte.trunk.permission.SECURITY_MANAGER");
                mCcmdUserLogin.handleLogout(data.readInt() == 1);
                reply.writeNoException();
                return true;
            }
            // Codes 313 and 314 log an ISDN user into or out of the main login handler; they do no
            // permission check, and no value is written after the no-exception marker.
            case 313: {
                data.enforceInterface("lte.trunk.tms.api.sm.CcmdAccountManager");
                String userISDN = data.readString();
                String password = data.readString();
                // The third string is passed on as a policy time, and the last argument to
                // handleIsdnLogin is fixed at 0.
                String policyTime = data.readString();
                mUserLogin.handleIsdnLogin(userISDN, password, policyTime, 0);

                reply.writeNoException();
                return true;
            }

            case 314: {
                data.enforceInterface("lte.trunk.tms.api.sm.CcmdAccountManager");
                String userISDN = data.readString();
                // As in case 306, only an int of 1 sets the clear flag.
                boolean clearFlag = (data.readInt() == 1);
                mUserLogin.handleIsdnLogout(userISDN, clearFlag);

                reply.writeNoException();
                return true;
            }
            default:
                return false;
        }
    }

	@Override
	public boolean isCcmdTokenLogin() throws RemoteException {
		smPermissionProcess("isCcmdTokenLogin", "lte.trunk.permission.SECURITY_MANAGER");
		return mUserLogin.isCcmdTokenLogin();
	}

	@Override
	public String getBtruncUserdn() {
		return mUserLogin.getBtruncUserdn();
	}

	@Override
	public String getBtruncCountryCode() {
		return mUserLogin.getBtruncCountryCode();
	}
}

/*
 * Wraps account operations (user and account name, login state, AAS token, login and logout
 * including the ISDN variants, password change, auto-login, pushed messages and token
 * invalidation) as synchronous Binder transactions to the user-auth service. Each public method
 * obtains a Parcel and writes DESCRIPTOR as the interface token. It then writes its arguments in a
 * fixed order and passes the parcel, with a transaction code, to the inner TransactionSponsor. The
 * sponsor gets the service binder from the TmsIBinderAgent built in the constructor, sends the
 * call, reads any reply value and recycles both parcels. One process-wide instance comes from
 * getDefaultManager, but only after TMSCore has a context.
 */
package lte.trunk.tms.api.sm;

import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import android.util.Log;

import lte.trunk.tms.api.TMSCore;
import lte.trunk.tms.api.TmsIBinderAgent;
import lte.trunk.tms.api.TmsUtils;

public class CcmdAccountManager {
    /**
     * Kickout reason codes exposed to callers: the CCMD-specific reasons use 100 to 106, while
     * device deletion and the catch-all use 5 and 6.
     */
    public static final int KICKOUT_TYPE_CCMD_DUPLICATE_LOGIN = 100;
    public static final int KICKOUT_TYPE_CCMD_PASSWORD_RESET = 101;
    public static final int KICKOUT_TYPE_CCMD_LOCKED = 102;
    public static final int KICKOUT_TYPE_CCMD_FORBIDDENED = 103;
    public static final int KICKOUT_TYPE_CCMD_USER_DELETED = 104;
    public static final int KICKOUT_TYPE_CCMD_TOKEN_OVERDUE = 105;
    public static final int KICKOUT_TYPE_CCMD_BY_ADMIN = 106;
    public static final int KICKOUT_TYPE_DEVICE_DELETED = 5;
    public static final int KICKOUT_TYPE_OTHER = 6;
    public static final String ACITON_CCMD_USERLOGIN = "lte.trunk.action.CCMD_USER_LOGIN";
    public static final String ACITON_CCMD_USERLOGOUT = "lte.trunk.action.CCMD_USER_LOGOUT";
    public static final String ACTION_CCMD_TOKEN_OVERDUE = "lte.trunk.action.CCMD_USER_DELAY_TOKEN_OVERDUE";
    public static final String ACTION_CCMD_TOKEN_UPDATE = "lte.trunk.action.CCMD_TOKEN_UPDATE";
    public static final String ACTION_LOGIN_ACTIVITY_LAUNCH = "lte.trunk.action.CCMD_LOGIN_ACTIVITY_LAUNCH";
    public static final String ACTION_PWD_MOD_ACTIVITY_LAUNCH = "lte.trunk.action.CCMD_PWD_MOD_ACTIVITY_LAUNCH";
    /**
     * Result codes are compared as strings. Success for token update, login, logout and password
     * change is "0" in every case, so the code alone does not tell which operation succeeded; each
     * non-zero value names one specific failure.
     */
    public static final String CCMD_TOKEN_UPDATE_SUCCESS = "0";
    public static final String CCMD_LOGIN_SUCCESS = "0";
    public static final String CCMD_LOGOUT_SUCCESS = "0";
    public static final String CCMD_SERVER_NULL = "201";
    public static final String CCMD_LOGIN_USER_NOT_EXIST = "111";
    public static final String CCMD_LOGIN_WRONGUSER_OR_PWD = "110";
    public static final String CCMD_USER_NOT_LOGIN = "107";
    public static final String CCMD_USER_IN_THE_MISSION = "122";
    public static final String CCMD_LOGIN_USER_LOCKED = "112";
    public static final String CCMD_PWD_MOD_SUCCESS = "0";
    public static final String CCMD_PWD_MOD_NEW_PWD_COMPLEXITY_NOT_ENOUGH = "114";
    public static final String CCMD_PWD_MOD_OLD_PWD_WRONG = "113";
    public static final String CCMD_PWD_MOD_NEW_PWD_SAME_WITH_OLD = "115";

    /**
     * Values getLoginStatus can yield; STATE_UNLOGIN is also its fallback when the service cannot
     * be reached.
     */
    public static final int STATE_ONLINE = 0; // 设备在线
    public static final int STATE_OFFLINE = 1;
    public static final int STATE_UNLOGIN = 2;

    /**
     * Written as the interface token at the head of every request parcel, so the receiving side
     * can match each request to this interface.
     */
    public static final String DESCRIPTOR = "lte.trunk.tms.api.sm.CcmdAccountManager";
    /**
     * Binder transaction codes, one per remote method, 301 to 314. Each is passed as the code
     * argument of IBinder.transact, so the receiving side tells calls apart only by this number,
     * and the codes must stay unique.
     */
    public static final int transaction_getUserName = 301;
    public static final int transaction_getAccountName = 302;
    public static final int transaction_getLoginStatus = 303;
    public static final int transaction_getUserAASToken = 304;
    public static final int transaction_login = 305;
    public static final int transaction_logout = 306;
    public static final int transaction_modifyPassword = 307;
    public static final int transaction_updateAutoLoginState = 308;
    public static final int transaction_isAutoLogin = 309;
    public static final int transaction_getUserRspValue = 310;
    public static final int transaction_notifyCcmdPushMessage = 311;
    public static final int transaction_invalidateCcmdUserToken = 312;
    // 双网登录
    public static final int transaction_loginIsdn = 313;
    public static final int transaction_logoutIsdn = 314;
    /**
     * Lazily created singleton; volatile so that the double-checked locking in getDefaultManager
     * hands other threads a fully constructed instance.
     */
    private static volatile CcmdAccountManager mManager = null;
    private Context mContext = null;
    /**
     * Asked for the service binder on every call through getService; TransactionSponsor treats a
     * null result as unreachable and skips the call.
     */
    private TmsIBinderAgent mUserIBinderAgent = null;
    private TransactionSponsor mSponsor = null;
    private String TAG = "CcmdUserLogin";
    private String ACTION_USERAUTH_SERVICE = "lte.trunk.action.USERAUTH_SERVICE";
    private String ACTION_START_SERVICE_TMS = "lte.trunk.tmscore.action.START_SERVICE";
    private String ACTION_START_SERVICE_TAPP = "lte.trunk.tapp.action.START_SERVICE";

    /**
     * Initialises TMSCore with the given context only when TMSCore has no instance or no context,
     * so an existing TMSCore keeps its own context. The binder agent always targets
     * ACTION_USERAUTH_SERVICE. TmsUtils.isTDTerminal() decides whether it is paired with the TMS
     * start-service action or the TAPP one.
     */
    public CcmdAccountManager(Context context) {
        Log.i("SM", "CcmdAccountManager init context: " + context);
        mContext = context;
        // 初始化TMSCore服务
        if (TMSCore.getInstance() == null || TMSCore.getInstance().getContext() == null) {
            TMSCore.initInstance(context);
        }
        if (TmsUtils.isTDTerminal()) {
            mUserIBinderAgent = new TmsIBinderAgent(context, ACTION_USERAUTH_SERVICE,
                                                    ACTION_START_SERVICE_TMS);
        } else {
            mUserIBinderAgent = new TmsIBinderAgent(context, ACTION_USERAUTH_SERVICE,
                                                    ACTION_START_SERVICE_TAPP);
        }

        mSponsor = new TransactionSponsor();
    }

    /**
     * 获取单例，需先调用TMSCore.initInstance
     *
     * @return 未初始化TMSCore时返回null
     */
    public static CcmdAccountManager getDefaultManager() {
        if (TMSCore.getInstance() == null || TMSCore.getInstance().getContext() == null) {
            Log.w("SM", "SMManager init fail,please call TMSCore.initInstance(getApplicationContext()) first!");
            return null;
        }
        if (mManager == null) {
            synchronized (CcmdAccountManager.class) {
                if (mManager == null) {
                    mManager = new CcmdAccountManager(TMSCore.getInstance().getContext());
                }
            }
        }
        return mManager;
    }

    /**
     * 获取用户名
     */
    public String getUserName() { /**< 方法：getUserName */
        String value = null;
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken(DESCRIPTOR);
        // Null is the default, so the result is null when the binder is missing or a
        // RemoteException occurs.
        value = mSponsor.getRemoteString(transaction_getUserName, "getUserName", data, null);
        return value;
    }

    /**
     * 获取账号名
     */
    public String getAccountName() { /**< 方法：getAccountName */
        String account_name = null;
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken(DESCRIPTOR);
        account_name = mSponsor.getRemoteString(transaction_getAccountName, "getAccountName",
                                                data, null);
        return account_name;
    }

    public int getLoginStatus() {
        int res;
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken(DESCRIPTOR);
        // Returns the service's STATE_ value, or STATE_UNLOGIN when the binder is missing or the
        // call throws RemoteException.
        res = mSponsor.getRemoteInt(transaction_getLoginStatus, "getLoginStatus", data,
                                    STATE_UNLOGIN);
        return res;
    }

    /**
     * 获取AAS Token
     */
    public String getUserAASToken() {
        String value = null;
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken(DESCRIPTOR);
        value = mSponsor.getRemoteString(transaction_getUserAASToken, "getUserAASToken", data, null);
        return value;
    }

    /**
     * No outcome is returned here; transactToRemote reads nothing from the reply except a rethrown
     * remote exception. The arguments go as name, password, then autoLogin as 1 or 0.
     */
    public void login(String uname, String upassword, boolean autoLogin) {
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken(DESCRIPTOR);
        data.writeString(uname);
        data.writeString(upassword);
        data.writeInt(autoLogin ? 1 : 0);
        mSponsor.transactToRemote(transaction_login, "login", data);
    }

    public void logout(boolean clearFlag) {
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken(DESCRIPTOR);
        data.writeInt(clearFlag ? 1 : 0);
        mSponsor.transactToRemote(transaction_logout, "logout", data);
    }

    /**
     * Unlike login, this sends upolicyTime as a third string and no auto-login flag.
     */
    public void loginIsdn(String uname, String upassword, String upolicyTime) {
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken(DESCRIPTOR);
        data.writeString(uname);
        data.writeString(upassword);
        data.writeString(upolicyTime);
        mSponsor.transactToRemote(transaction_loginIsdn, "loginIsdn", data);
    }

    /**
     * closePrivacy is passed as a raw int, not reduced to 1 or 0 the way the boolean flags are.
     */
    public void logoutIsdn(String uname, int closePrivacy) {
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken(DESCRIPTOR);
        data.writeString(uname);
        data.writeInt(closePrivacy);
        mSponsor.transactToRemote(transaction_logoutIsdn, "logoutIsdn", data);
    }

    public void modifyPassword(String upassword, String newUpassword) {
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken(DESCRIPTOR);
        data.writeString(upassword);
        data.writeString(newUpassword);
        mSponsor.transactToRemote(transaction_modifyPassword, "modifyPassword", data);
    }

    /**
     * Only a reply of exactly 1 counts as true. Any other integer gives false, as does the default
     * 0 used when the service is unreachable.
     */
    public boolean isAutoLogin(String uname) {
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken(DESCRIPTOR);
        data.writeString(uname);
        int result = mSponsor.getRemoteInt(transaction_isAutoLogin, "isAutoLogin", data, 0);
        return result == 1;
    }

    public void updateAutoLoginState(boolean autoLogin) {
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken(DESCRIPTOR);
        data.writeInt(autoLogin ? 1 : 0);
        mSponsor.transactToRemote(transaction_updateAutoLoginState, "updateAutoLoginState", data);
    }

    /**
     * 按key获取用户响应值
     */
    public String getUserRspValue(String key) {
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken(DESCRIPTOR);
        data.writeString(key);
        // key is reused to hold the reply, so the method returns the service's value for that key,
        // or null when the call could not be made.
        key = mSponsor.getRemoteString(transaction_getUserRspValue, "getUserRspValue", data, null);
        return key;
    }

    /**
     * 通知CCMD推送消息
     */
    public void notifyCcmdPushMessage(String pushMsgCmd, Bundle content) {
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken(DESCRIPTOR);
        data.writeString(pushMsgCmd);
        // content may be null; Parcel.writeBundle then writes a null marker instead of a bundle.
        data.writeBundle(content);
        mSponsor.transactToRemote(transaction_notifyCcmdPushMessage, "notifyCcmdPushMessage", data);
    }

    /**
     * Sends only the interface token, with no arguments and no reply value.
     */
    public void invalidateCcmdUserToken() {
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken(DESCRIPTOR);
        mSponsor.transactToRemote(transaction_invalidateCcmdUserToken, "invalidateCcmdUserToken", data);
    }

    /**
     * Shared transport for all requests. Every method takes ownership of the data parcel and
     * recycles it, along with its own reply parcel, in finally, so callers must not touch data
     * afterwards. Flag 0 makes each call synchronous: it blocks until the service replies.
     */
    private class TransactionSponsor {
        public void transactToRemote(int code, String transactName, Parcel data) {
            Parcel reply = Parcel.obtain();
            try {
                IBinder binder = mUserIBinderAgent.getService();
                // A null binder is treated as an unreachable service. The call is skipped without
                // logging, and data is still recycled.
                if (binder != null) {
                    binder.transact(code, data, reply, 0);
                    // readException rethrows an exception the service wrote into the reply. Such
                    // runtime exceptions are not caught here: they reach the caller after finally
                    // has recycled both parcels.
                    reply.readException();
                }
            } catch (RemoteException rfe) {
                Log.e(TAG, "transactTo " + transactName + " failed: " + rfe.getMessage());
            } finally {
                reply.recycle();
                data.recycle();
            }
        }

        public String getRemoteString(int code, String transactName, Parcel data, String defValue) {
            Parcel reply = Parcel.obtain();
            // Starts as the caller's default, so a null binder or a RemoteException returns it
            // unchanged. A successful reply replaces it, even when the reply string is null.
            String ret = defValue;
            try {
                IBinder binder = mUserIBinderAgent.getService();
                if (binder != null) {
                    binder.transact(code, data, reply, 0);
                    reply.readException();
                    ret = reply.readString();
                }
            } catch (RemoteException rfe) {
                Log.e(TAG, "transactTo " + transactName + " failed: " + rfe.getMessage());
            } finally {
                reply.recycle();
                data.recycle();
            }
            return ret;
        }

        public int getRemoteInt(int code, String transactName, Parcel data, int defValue) {
            Parcel reply = Parcel.obtain();
            // Same pattern as getRemoteString: the reply int is read only after readException
            // finds no remote error; otherwise defValue is kept.
            int ret = defValue;
            try {
                IBinder binder = mUserIBinderAgent.getService();
                if (binder != null) {
                    binder.transact(code, data, reply, 0);
                    reply.readException();
                    ret = reply.readInt();
                }
            } catch (RemoteException rfe) {
                Log.e(TAG, "transactTo " + transactName + " failed: " + rfe.getMessage());
            } finally {
                reply.recycle();
                data.recycle();
            }
            return ret;
        }
    }
}

/*
 * Client-side proxy that forwards device-authentication and user-authentication requests to two
 * remote services over Binder. The constructor builds one binder agent per service action, and the
 * terminal type from TmsUtils.isTDTerminal() decides which start action both agents share. Every
 * public method except isDevReady asks the matching agent for a binder on each call and wraps it
 * in a typed interface. When the binder is missing, or the remote call throws, the method returns
 * a fixed fallback (null, false, 2, or nothing for void methods). The only state is the two agents
 * and the context, all set once in the constructor, so calls need no particular order.
 */
package lte.trunk.tms.api.sm;

import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import java.util.List;

import lte.trunk.tms.api.TmsIBinderAgent;
import lte.trunk.tms.api.TmsUtils;

/**
 * Implements IAuthApiProxy by pure delegation: device-level queries (AA server address, network
 * version, device token, device login info, data-center binder) go through the device-auth agent,
 * while login, logout, profile, token and user-lookup calls go through the user-auth agent.
 */
public class TmsSupportApiProxy implements IAuthApiProxy {
    /**
     * Agent for the device-authentication service, used only by getDevAuthService; assigned in
     * both constructor branches, so it is non-null once the object exists.
     */
    private TmsIBinderAgent mDevIBinderAgent = null;
    /**
     * Agent for the user-authentication service, used only by getUserAuthService; like the device
     * agent it is assigned in both constructor branches.
     */
    private TmsIBinderAgent mUserIBinderAgent = null;
    /**
     * Action string that identifies the device-authentication service; it is passed to its agent
     * together with a start action.
     */
    private String ACTION_DEVAUTH_SERVICE = "lte.trunk.action.DEVAUTH_SERVICE";
    private String ACTION_USERAUTH_SERVICE = "lte.trunk.action.USERAUTH_SERVICE";
    /**
     * One of two start actions; the constructor picks this one or ACTION_START_SERVICE_TAPP
     * depending on the terminal type.
     */
    private String ACTION_START_SERVICE_TMS = "lte.trunk.tmscore.action.START_SERVICE";
    private String ACTION_START_SERVICE_TAPP = "lte.trunk.tapp.action.START_SERVICE";
    private final Context mContext;

    /**
     * The two branches differ only in the start action given to the agents; the service actions
     * stay the same, so both agents always share one start action.
     */
    public TmsSupportApiProxy(Context context) {
        mContext = context;
        // On a TD terminal both agents get the tmscore start action; otherwise the else branch
        // gives both the tapp start action.
        if (TmsUtils.isTDTerminal()) {
            mDevIBinderAgent = new TmsIBinderAgent(context, ACTION_DEVAUTH_SERVICE, ACTION_START_SERVICE_TMS);
            mUserIBinderAgent = new TmsIBinderAgent(context, ACTION_USERAUTH_SERVICE,
                    ACTION_START_SERVICE_TMS);
        } else {
            mDevIBinderAgent = new TmsIBinderAgent(context, ACTION_DEVAUTH_SERVICE, ACTION_START_SERVICE_TAPP);
            mUserIBinderAgent = new TmsIBinderAgent(context, ACTION_USERAUTH_SERVICE,
                    ACTION_START_SERVICE_TAPP);
        }
    }

    /**
     * Fetches a binder from the agent on every call instead of caching the interface, so each
     * proxy call reflects the agent's current binder; a null binder is logged and returned as
     * null, which callers turn into their fallback value.
     */
    private IDevAuthService getDevAuthService() {
        IBinder binder = mDevIBinderAgent.getService();
        if (binder != null) {
            // The AIDL Stub.asInterface wraps the raw binder as the typed device-auth interface
            // that the delegating methods call.
            return IDevAuthService.Stub.asInterface(binder);
        } else {
            Log.e("SM", "getDevAuthService return null!");
            return null;
        }
    }

    /**
     * Same pattern as getDevAuthService but for the user-auth agent; a null return makes every
     * user-side method take its fallback path.
     */
    private IUserAuthService getUserAuthService() {
        IBinder binder = mUserIBinderAgent.getService();
        if (binder != null) {
            return IUserAuthService.Stub.asInterface(binder);
        } else {
            Log.e("SM", "getUserAuthService return null!");
            return null;
        }
    }

    /**
     * Returns false in three cases a caller cannot tell apart: no binder, an exception during the
     * call, or the service itself answering false.
     */
    public boolean setAAServerIP(String aasserverip) {
        IDevAuthService service = getDevAuthService();
        if (null == service) {
            return false;
        }
        try {
            return service.setAAServerIP(aasserverip);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public String queryAAServerIP() {
        IDevAuthService service = getDevAuthService();
        if (null == service) {
            return null;
        }
        try {
            return service.queryAAServerIP();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public List<String> getAAServerList() {
        IDevAuthService service = getDevAuthService();
        if (null == service) {
            return null;
        }
        try {
            return service.getAAServerList();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public String getNetworkVer() {
        IDevAuthService service = getDevAuthService();
        if (null == service) {
            return null;
        }
        try {
            return service.getNetworkVer();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public String getDeviceAASToken() {
        IDevAuthService service = getDevAuthService();
        if (null == service) {
            return null;
        }
        try {
            return service.getDeviceAASToken();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The info_id is passed through unchanged; this proxy does no range checking, and any failure
     * yields null.
     */
    public Bundle getDeviceLoginInfo(int info_id) {
        IDevAuthService service = getDevAuthService();
        if (null == service) {
            return null;
        }
        try {
            return service.getDeviceLoginInfo(info_id);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Requires both a usable service and a key; TextUtils.isEmpty treats null and "" alike, so an
     * empty key returns null without a remote call.
     */
    public String getDeviceRspValue(String key) {
        IDevAuthService service = getDevAuthService();
        if (null == service || TextUtils.isEmpty(key)) {
            return null;
        }

        try {
            return service.getDeviceRspValue(key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public String getCcmdver() {
        IDevAuthService service = getDevAuthService();
        if (null == service) {
            return null;
        }

        try {
            return service.getCcmdver();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Void delegate: a missing service or a remote exception is swallowed, so the caller gets no
     * signal that the login request was not delivered.
     */
    public void PttDevtappLogin(String uname, String upassword, boolean autoLogin, boolean PttDevice) {
        IUserAuthService service = getUserAuthService();
        if (null == service) {
            return;
        }
        try {
            service.PttDevtappLogin(uname, upassword, autoLogin, PttDevice);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return;
    }

    /**
     * Like PttDevtappLogin but without the PTT device flag; failures are likewise silent, and any
     * login outcome must be read afterwards, for example through getLoginStatus.
     */
    public void login(String uname, String upassword, boolean autoLogin) {
        IUserAuthService service = getUserAuthService();
        if (null == service) {
            return;
        }
        try {
            service.login(uname, upassword, autoLogin);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return;
    }

    /**
     * The clearFlag is forwarded as is; if the user service is unavailable the logout is silently
     * skipped.
     */
    public void logout(boolean clearFlag) {
        IUserAuthService service = getUserAuthService();
        if (null == service) {
            return;
        }
        try {
            service.logout(clearFlag);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return;
    }

    /**
     * No local checks on either password string; both are handed to the user service, and errors
     * are only printed.
     */
    public void modifyPassword(String upassword, String newUpassword) {
        IUserAuthService service = getUserAuthService();
        if (null == service) {
            return;
        }
        try {
            service.modifyPassword(upassword, newUpassword);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public Bundle getUserProfile() {
        IUserAuthService service = getUserAuthService();
        if (null == service) {
            return null;
        }
        try {
            return service.getUserProfile();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public Bundle getUserLoginInfo() {
        IUserAuthService service = getUserAuthService();
        if (null == service) {
            return null;
        }
        try {
            return service.getUserLoginInfo();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public Bundle getUser() {
        IUserAuthService service = getUserAuthService();
        if (null == service) {
            return null;
        }
        try {
            return service.getUser();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public String getUserAASToken() {
        IUserAuthService service = getUserAuthService();
        if (null == service) {
            return null;
        }
        try {
            return service.getUserAASToken();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public String getCcmdToken() {
        IUserAuthService service = getUserAuthService();
        if (null == service) {
            return null;
        }
        try {
            return service.getCcmdToken();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public List<String> getUserNameList() {
        IUserAuthService service = getUserAuthService();
        if (null == service) {
            return null;
        }
        try {
            return service.getUserNameList();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public String getFilesMainPath() {
        IUserAuthService service = getUserAuthService();
        if (null == service) {
            return null;
        }
        try {
            return service.getFilesMainPath();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Uses 2 as the fallback both when no binder is available and when the call throws, so callers
     * see the same value the service would return for status 2.
     */
    @Override
    public int getLoginStatus() {
        IUserAuthService service = getUserAuthService();
        if (null == service) {
            return 2;
        }
        try {
            return service.getLoginStatus();
        } catch (Exception e) {
            // Unlike the other delegates, this one also logs the failure under the SM tag before
            // printing the stack trace.
            Log.i("SM", "getLoginStatus exception !");
            e.printStackTrace();
        }
        return 2;
    }

    public String getUserdn() {
        IUserAuthService service = getUserAuthService();
        if (null == service) {
            return null;
        }
        try {
            return service.getUserdn();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Asks the user-auth service itself whether it is ready, whereas isDevReady only checks that
     * the device-auth binder can be obtained; an unreachable service reads as not ready.
     */
    public boolean isReady() {
        IUserAuthService service = getUserAuthService();
        if (null == service) {
            return false;
        }
        try {
            return service.isReady();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * false is returned both for a service answer of false and for a missing service or failed
     * call, so "not first login" and "unknown" look the same to the caller.
     */
    public boolean isFirstLogin(String uname) {
        IUserAuthService service = getUserAuthService();
        if (null == service) {
            return false;
        }

        try {
            return service.isFirstLogin(uname);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    public boolean isAutoLogin(String userISDN) {
        IUserAuthService service = getUserAuthService();
        if (null == service) {
            return false;
        }

        try {
            return service.isAutoLogin(userISDN);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Hands the whole Bundle to the user service and returns its boolean answer; false also covers
     * an unavailable service or an exception.
     */
    public boolean smoothUserInfoInDb2SM(Bundle userInfo) {
        IUserAuthService service = getUserAuthService();
        if (null == service) {
            return false;
        }

        try {
            return service.smoothUserInfoInDb2SM(userInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    public boolean updateAutoLoginState(boolean autoLogin) {

        IUserAuthService service = getUserAuthService();
        if (null == service) {
            return false;
        }

        try {
            return service.updateAutoLoginState(autoLogin);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * The password check is done remotely; a missing service yields false, so an unreachable
     * service makes any password check fail.
     */
    public boolean checkPassword(String userISDN, String password) {
        IUserAuthService service = getUserAuthService();
        if (null == service) {
            return false;
        }

        try {
            return service.checkPassword(userISDN, password);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    public String getUserName() {

        IUserAuthService service = getUserAuthService();
        if (null == service) {
            return null;
        }

        try {
            return service.getUserName();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    public String getMcpttClientId() {
        IUserAuthService service = getUserAuthService();
        if (null == service) {
            return null;
        }

        try {
            return service.getMcpttClientId();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }


    /**
     * Same empty-key guard as getDeviceRspValue, but the lookup goes to the user-auth service.
     */
    @Override
    public String getUserRspValue(String key) {
        IUserAuthService service = getUserAuthService();
        if (null == service || TextUtils.isEmpty(key)) {
            return null;
        }

        try {
            return service.getUserRspValue(key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Defaults to false, so logout is reported as not allowed whenever the user service cannot be
     * reached.
     */
    public boolean allowLogout() {
        IUserAuthService service = getUserAuthService();
        if (null == service) {
            return false;
        }
        try {
            return service.allowLogout();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public String getBtruncUserdn() {
        IUserAuthService service = getUserAuthService();
        if (null == service) {
            return null;
        }
        try {
            return service.getBtruncUserdn();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public String getBtruncCountryCode() {
        IUserAuthService service = getUserAuthService();
        if (null == service) {
            return null;
        }
        try {
            return service.getBtruncCountryCode();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Void delegate with no local check on the time string; when no service is available the value
     * is dropped without notice.
     */
    public void setAgreeDevicePolicyTime(String time) {
        IUserAuthService service = getUserAuthService();
        if (null == service) {
            return;
        }
        try {
            service.setAgreeDevicePolicyTime(time);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getUserIsdnOrUserName(String username) {
        IUserAuthService service = getUserAuthService();
        if (null == service) {
            return null;
        }
        try {
            return service.getUserIsdnOrUserName(username);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * An unavailable service or an exception reads as false, the same as a service answer that no
     * token login is in use.
     */
    public boolean isCcmdTokenLogin() {
        IUserAuthService service = getUserAuthService();
        if (null == service) {
            return false;
        }

        try {
            return service.isCcmdTokenLogin();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Obtains the data-center binder through the device-auth service, not the user one; returns
     * null when that service is unavailable or the call fails.
     */
    @Override
    public IDataCenterBinder getSMDataCenterBinder() {
        IDevAuthService service = getDevAuthService();
        if (null == service) {
            return null;
        }

        try {
            return service.getSMDataCenterBinder();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * @return DevAuthService dead || alive
     */
    @Override
    public boolean isDevReady() {
        // Only tests whether the device-auth agent currently yields a binder; no method is called
        // on the service, and a null binder also writes the error log in getDevAuthService.
        return getDevAuthService() != null;
    }
}

/*
 * Serves IDevAuthService binder calls from device-login state. The stored server address is read
 * and written through DataStoreUtils, the server list comes from UserDataHelper, and the login
 * fields come from the shared DeviceLoginData held since construction. getDeviceAASToken and
 * getDeviceLoginInfo first require the caller to hold "lte.trunk.permission.SECURITY_MANAGER".
 */
package lte.trunk.tms.devauth;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;

import java.util.List;

import lte.trunk.tms.api.log.MyLog;
import lte.trunk.tms.api.sm.IDataCenterBinder;
import lte.trunk.tms.api.sm.IDevAuthService;
import lte.trunk.tms.common.db.UserDataHelper;
import lte.trunk.tms.common.utils.DataStoreUtils;

public class DevAuthBinder extends IDevAuthService.Stub {

    public DevAuthBinder(DeviceLoginData deviceLoginData, Context context) {
        mDeviceLoginData = deviceLoginData;
        mContext = context;
    }

    @Override
    public boolean setAAServerIP(String aasserverip) throws RemoteException {
        if (TextUtils.isEmpty(aasserverip)
                || aasserverip.startsWith(":")
                || !aasserverip.contains(":")) {
            MyLog.e("SM", "setAAServerIP fail:aasserverip's format wrong");
            return false;
        }

        DataStoreUtils.setString("STORE_SM_SERVER_ADDRESS",
                aasserverip);
        return true;
    }

    @Override
    public String queryAAServerIP() throws RemoteException {
        // Null when no address has ever been stored.
        String addr = DataStoreUtils.getString(
                "STORE_SM_SERVER_ADDRESS", null);
        return addr;
    }

    @Override
    public List<String> getAAServerList() throws RemoteException {
        // A fresh helper is created on each call.
        UserDataHelper userDataHelper = new UserDataHelper();
        return userDataHelper.getAAServerList();
    }

    @Override
    public String getNetworkVer() throws RemoteException {
        return mDeviceLoginData.mVer;
    }

    @Override
    public String getDeviceAASToken() throws RemoteException {
        // Throws SecurityException before the token is read when the check fails.
        smPermissionProcess("getDeviceAASToken",
                "lte.trunk.permission.SECURITY_MANAGER");
        return mDeviceLoginData.ssotoken;
    }

    @Override
    public Bundle getDeviceLoginInfo(int info_id) throws RemoteException {
        smPermissionProcess("getDeviceLoginInfo",
                "lte.trunk.permission.SECURITY_MANAGER");
        return mDeviceLoginData.getDeviceLoginInfo(info_id);
    }

    @Override
    public String getDeviceRspValue(String key) throws RemoteException {
        return mDeviceLoginData.getDeviceRspValue(key);
    }

    @Override
    public String getCcmdver() throws RemoteException {
        return mDeviceLoginData.mCcmdVersion;
    }

    /**
     * One instance is created per binder and returned to every caller.
     */
    private SMDataCenterBinder smDataCenterBinder = new SMDataCenterBinder();

    @Override
    public IDataCenterBinder getSMDataCenterBinder() throws RemoteException {
        return smDataCenterBinder;
    }

    /**
     * Throws SecurityException when there is no context or the permission is missing.
     * checkCallingOrSelfPermission also passes when this process itself holds the permission, so
     * calls from within the same process are allowed.
     */
    private void smPermissionProcess(String funcname, String pssName) {
        if (null == mContext) {
            String msg = "checkPermission fail,context is null:" + funcname
                    + "() from pid = " + Binder.getCallingPid() + ", uid = "
                    + Binder.getCallingUid() + " requires " + pssName;
            MyLog.e("SM", msg);
            throw new SecurityException(msg);
        }
        if (mContext.checkCallingOrSelfPermission(pssName) != PackageManager.PERMISSION_GRANTED) {
            String msg = "Permission Denial:" + funcname + "() from pid = "
                    + Binder.getCallingPid() + ", uid = "
                    + Binder.getCallingUid() + " requires " + pssName;
            MyLog.e("SM", msg);
            throw new SecurityException(msg);
        }
    }

    private final DeviceLoginData mDeviceLoginData;
    private final Context mContext;
}

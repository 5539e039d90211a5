/*
 * Reads the platform version code and description from VersionInfo and caches them in static
 * fields, returning the cached values on later calls. On non-matching terminals nothing is loaded,
 * so the code stays 0 and the description stays null.
 */
package lte.trunk.tapp.sdk.tdapi;

import android.text.TextUtils;

import lte.trunk.tapp.sdk.common.DeviceInfo;
import lte.trunk.tapp.sdk.log.MyLog;
import lte.trunk.terminal.platform.VersionInfo;

public final class TDVersionInfo {
    private static final String TAG = "TDApi";
    private static String sVersionDesc;
    private static int sVersionCode = 0;

    public static int getVersionCode() {
        if( !DeviceInfo.isTDTerminal()) {
            MyLog.i(TAG,"Terminal is not TD ,getVersionCode isn't supported");
            return sVersionCode;
        }
        // 0 doubles as the "not loaded" marker, so a failed read or a real code of 0 is retried on
        // every call.
        if (sVersionCode == 0) {
            try {
                VersionInfo TdVersionInfo = new VersionInfo();
                sVersionCode =  TdVersionInfo.getVersionCode();
                MyLog.i(TAG,"terminal.platform.VersionInfo.getVersionCode,versionCode=" + sVersionCode);
            } catch (Exception e) {
                MyLog.e(TAG,"call VersionInfo.getVersionCode exception",e);
            }
        } 
        return sVersionCode;
    }

    public static String getVersionDesc() {
        if( !DeviceInfo.isTDTerminal()) {
            MyLog.i(TAG,"Terminal is not TD ,getVersionDesc isn't supported");
            return sVersionDesc;
        }
        // An empty or null description likewise triggers a fresh VersionInfo read on each call.
        if (TextUtils.isEmpty(sVersionDesc)) {
            try {
                VersionInfo TdVersionInfo = new VersionInfo();
                sVersionDesc = TdVersionInfo.getVersionDesc();
                MyLog.i(TAG,"terminal.platform.VersionInfo.getVersionDesc,versionDesc=" + sVersionDesc);
            } catch (Exception e) {
                MyLog.e(TAG,"call VersionInfo.getVersionDesc exception",e);
            }
        }
        return sVersionDesc;
    }
}

/*
 * Checks the product version reported by VersionUtil against a given version code; a missing
 * version or a negative version code gives false.
 */
package lte.trunk.ecomm.common.video.adapter.version;

import lte.trunk.tapp.sdk.common.VersionUtil;
import lte.trunk.tapp.sdk.log.MyLog;

/**
 * VersionInfo
 */
public class VersionInfo {
    private static final String TAG             = "VersionInfo";
    public static final int VERSION_CODE_5_3_1  = 531;

    private static VersionUtil.ProductVersion getEAppVersion() {
        return VersionUtil.getEAppVersion();
    }

    public static boolean greaterThanFixedVersion(int versionCode) {
        VersionUtil.ProductVersion productVersion = getEAppVersion();
        if (productVersion == null) {
            MyLog.i(TAG, "greaterThanFixedVersion, productVersion is null");
            return false;
        }

        if (productVersion.versionCode < 0) {
            MyLog.i(TAG, "greaterThanFixedVersion, versionCode error, versionCode: " + productVersion.versionCode);
            return false;
        }

        // A comparison result of zero also counts, so this is true for any non-negative result,
        // not only a positive one.
        boolean ret = productVersion.compareVersion(versionCode) >= 0;
        return ret;
    }
}

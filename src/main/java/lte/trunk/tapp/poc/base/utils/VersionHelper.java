/*
 * Checks whether the installed eapp version meets a minimum, comparing through VersionUtil against
 * a half version number such as 530 for 5.3.0. Each check logs its outcome and treats an
 * unavailable version as too old.
 */
package lte.trunk.tapp.poc.base.utils;

import lte.trunk.tapp.sdk.common.VersionUtil;
import lte.trunk.tapp.sdk.log.MyLog;

public class VersionHelper {
    
    private static final String TAG = "";
    
    // eapp版本比较适配，比较的是半版本号（C00B500,半版本号为500）,5.3.0对应的半版本号为530
    private static final int minEappVersion = 530;
    
    /**
     * 此接口用于适配5.3.0之前和5.3.0及后继版本的差异。
     * @return eapp的版本号是否不小于5.3.0
     */
    public static boolean isEappVersionGe530() {
        VersionUtil.ProductVersion mEAppVer = VersionUtil.getEAppVersion();
        // A null version yields false, so callers take the pre-5.3.0 path.
        if (mEAppVer == null) {
            
            MyLog.i(TAG, "isEappVersionGe530, mEAppVer is null, return false");
            return false;
        }
        // Only a result below zero counts as older. Any other result, including an exact match
        // with 530, returns true.
        if (mEAppVer.compareVersion(minEappVersion) < 0) {
            MyLog.i(TAG, "isEappVersionGe530, eapp version = " + mEAppVer
                    + "; compare with 5.3.0, eapp version is smaller, reutrn false");
            return false;
        } else {
            MyLog.i(TAG, "isEappVersionGe530, eapp version = " + mEAppVer
                    + "; compare with 5.3.0, eapp version is bigger, reutrn true");
            return true;
        }
    }

    /**
     * 此接口用于判断eapp的版本是否不小于5.1.0
     * @return eapp的版本号是否不小于5.1.0
     */
    public static boolean isEappVersionBiggerThan510() {
        // Follows the same steps as isEappVersionGe530, with its own log text.
        VersionUtil.ProductVersion mEAppVer = VersionUtil.getEAppVersion();
        if (mEAppVer == null) {
            
            MyLog.i(TAG, "isEappVersionBiggerThan510, mEAppVer is null, return false");
            return false;
        }

        // Same test with the threshold 510 written inline: any result not below zero returns true.
        if (mEAppVer.compareVersion(510) < 0) {
            MyLog.i(TAG, "isEappVersionBiggerThan510, eapp version = " + mEAppVer
                    + "; compare with 5.1.0, eapp version is smaller, reutrn false");
            return false;
        } else {
            MyLog.i(TAG, "isEappVersionBiggerThan510, eapp version = " + mEAppVer
                    + "; compare with 5.1.0, eapp version is bigger, reutrn true");
            return true;
        }
    }
}

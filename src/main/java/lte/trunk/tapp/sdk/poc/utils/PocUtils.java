/*
 * Checks whether the device runs in MCPTT mode with an eApp version of at least 5.1.0, and exposes
 * emergency call type and number getters gated on that check. The mode comes from a lazily created
 * PocManager. The version comes from VersionUtil and is compared against 510.
 */
package lte.trunk.tapp.sdk.poc.utils;

import lte.trunk.tapp.sdk.common.RuntimeEnv;
import lte.trunk.tapp.sdk.common.VersionUtil;
import lte.trunk.tapp.sdk.log.MyLog;
import lte.trunk.tapp.sdk.poc.PocManager;

public class PocUtils {
    private static final String TAG = "PocUtils";
    /**
     * Created on the first isMcpttMode call with RuntimeEnv.appContext, then kept in this static
     * field and reused by later checks.
     */
    private static PocManager mPocManager = null;
    private static boolean isEappVersionBiggerThan510() {
        VersionUtil.ProductVersion mEAppVer = VersionUtil.getEAppVersion();

        if (null == mEAppVer) {
            MyLog.i(TAG,"isEappVersionBiggerThan510, mEAppVer is null, return false");
            return false;
        }

        //if less than 5.1.0 return false
        if (mEAppVer.compareVersion(510) < 0) {
            MyLog.i(TAG,"isEappVersionBiggerThan510, eapp version = " +
                mEAppVer + "; compare with 5.1.0, eapp version is smaller, reutrn false");
            return false;
        }

        MyLog.i(TAG,"isEappVersionBiggerThan510, eapp version = " +
            mEAppVer + "; compare with 5.1.0, eapp version is bigger, reutrn true");

        return true;
    }

    private static boolean isMcpttMode() {
        if(mPocManager == null){
            mPocManager = new PocManager(RuntimeEnv.appContext);
        }
        return mPocManager.getMCPTTMode();
    }

    private static boolean is3GppAndEAppVersionOver510() {
        // The && short-circuits, so the eApp version is read and logged only when MCPTT mode is
        // on.
        return isMcpttMode() && isEappVersionBiggerThan510();
    }

    /**
     * Both branches return null, so the result is null either way. Calling it still runs the mode
     * and version check with its logging.
     */
    public static String getEmgercayCallType() {
        if (is3GppAndEAppVersionOver510()) {
            return null;
        }

        return null;
    }

    /**
     * Like the call type getter, this returns null whichever way the check goes.
     */
    public static String getEmgercayCallNumber() {
        if (is3GppAndEAppVersionOver510()) {
            return null;
        }

        return null;
    }
}

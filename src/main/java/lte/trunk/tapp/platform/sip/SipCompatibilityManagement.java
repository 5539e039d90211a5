/*
 * Answers compatibility questions for SIP: version gates on the EApp version and which solution
 * mode the device runs in. On a TD terminal the mode comes from the radio mode manager. Elsewhere
 * it comes from the "solutionmodepreferences" file, whose handle the constructor stores in a
 * static field. isMcpttMode caches its answer per instance, while the static checks query afresh
 * on every call.
 */
package lte.trunk.tapp.platform.sip;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import lte.trunk.tapp.sdk.common.DeviceInfo;
import lte.trunk.tapp.sdk.common.RuntimeEnv;
import lte.trunk.tapp.sdk.common.VersionUtil;
import lte.trunk.tapp.sdk.log.MyLog;
import lte.trunk.terminal.SME.SMEManager;
import lte.trunk.terminal.radiomode.RadioModeManager;

public class SipCompatibilityManagement {
    private static final String TAG = "SipCompatibilityManagement";

    private static final int VERSION_CODE_5_3_0 = 530;

    /**
     * Together with isMcpttMode, this caches the first mode lookup. Later preference changes are
     * not seen by this instance.
     */
    private boolean isFirstQueryMode = true;
    private boolean isMcpttMode = false;

    /**
     * This is static but assigned by the constructor. Until an instance exists, a non-TD lookup
     * falls back to "BtruncOnly".
     */
    private static SharedPreferences mLocalSolutionModeSharePref;

    public SipCompatibilityManagement() {
        mLocalSolutionModeSharePref = RuntimeEnv.appContext.getSharedPreferences("solutionmodepreferences",
                Context.MODE_PRIVATE);
    }

    /**
     * This returns true when the version is equal to or above 510, since only a negative
     * compareVersion result gives false. A missing version also gives false.
     */
    public boolean isEappVersionBiggerThan510() {
        VersionUtil.ProductVersion mEAppVer = VersionUtil.getEAppVersion();
        if (mEAppVer == null) {
            MyLog.i(TAG, "isEappVersionBiggerThan510, mEAppVer is null, return false");
            return false;
        }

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

    /**
     * Same rule with 400: an equal version returns true, and a null version returns false.
     */
    public boolean isEappVersionBiggerThan400() {
        VersionUtil.ProductVersion mEAppVer = VersionUtil.getEAppVersion();
        if (mEAppVer == null) {
            MyLog.i(TAG, "isEappVersionBiggerThan400, mEAppVer is null, return false");
            return false;
        }

        if (mEAppVer.compareVersion(400) < 0) {
            MyLog.i(TAG, "isEappVersionBiggerThan400, eapp version = " + mEAppVer
                    + "; compare with 4.0.0, eapp version is smaller, reutrn false");
            return false;
        } else {
            MyLog.i(TAG, "isEappVersionBiggerThan400, eapp version = " + mEAppVer
                    + "; compare with 4.0.0, eapp version is bigger, reutrn true");
            return true;
        }
    }

    /**
     * Defaults to "BtruncOnly". Only solution type 1 on a TD terminal, or a stored "3GPPOnly"
     * value elsewhere, gives "3GPPOnly". For example, types 0, 2, 3 and unknown values all stay
     * "BtruncOnly".
     */
    private static String getLocalSolutionModeType() {
        String localSolutionMode = "BtruncOnly";

        if (DeviceInfo.isTDTerminal()) {
            int platformType = RadioModeManager.getInstance().getSolutionType();
            MyLog.i(TAG, "TDTerminal getLocalSolutionModeType platform Type:" + platformType);
            switch (platformType) {
            case 0:
                localSolutionMode = "BtruncOnly";
                break;
            case 1:
                localSolutionMode = "3GPPOnly";
                break;
            case 2:
            case 3:
                localSolutionMode = "BtruncOnly";
                break;
            default:
                break;
            }
        } else if (null != mLocalSolutionModeSharePref) {
            localSolutionMode = mLocalSolutionModeSharePref.getString("SOLUTION_MODE_TYPE_LOCAL",
                    "BtruncOnly");
        }

        MyLog.i(TAG, "getLocalSolutionModeType localSolutionMode:" + localSolutionMode);
        return localSolutionMode;
    }

    /**
     * Only the first call reads the mode. If that read is not "3GPPOnly", every later call returns
     * false for this instance.
     */
    public boolean isMcpttMode() {
        MyLog.i(TAG, "isMcpttMode,  isFirstQueryMode = " + isFirstQueryMode);
        if (isFirstQueryMode) {
            String mCurrnetMode = getLocalSolutionModeType();
            isFirstQueryMode = false;
            if ("3GPPOnly".equals(mCurrnetMode)) {
                isMcpttMode = true;
            }
        }
        return isMcpttMode;
    }

    private static int pocGetCurCallType() {
        int callType;
        if (DeviceInfo.isTDTerminal()) {
            callType = SMEManager.getDefault().getCurrentSupportGrpCallType();
        } else {
            // Non-TD terminals always yield 4, so isWorkInBtruncMode is false for them.
            callType = 4;
        }
        return callType;
    }

    /**
     * True only when a TD terminal reports call type 8.
     */
    public static boolean isWorkInBtruncMode() {
        return pocGetCurCallType() == 8;
    }

    /**
     * Unlike isMcpttMode, this reads the mode on every call with no caching.
     */
    public static boolean is3GppMode() {
        return TextUtils.equals(getLocalSolutionModeType(), "3GPPOnly");
    }

    /**
     * 将eapp版本与5.3.0进行比较
     */
    public static boolean isEappVersionGe530() {
        VersionUtil.ProductVersion mEAppVer = VersionUtil.getEAppVersion();
        if (mEAppVer == null) {
            MyLog.i(TAG, "isEappVersionGe530, mEAppVer is null, return false");
            return false;
        }

        // The same rule applies as the other gates: equal to VERSION_CODE_5_3_0 counts as true,
        // and a null version gives false.
        if (mEAppVer.compareVersion(VERSION_CODE_5_3_0) < 0) {
            MyLog.i(TAG, "isEappVersionGe530, eapp version = " + mEAppVer
                    + "; compare with 5.3.0, eapp version is smaller, reutrn false");
            return false;
        } else {
            MyLog.i(TAG, "isEappVersionGe530, eapp version = " + mEAppVer
                    + "; compare with 5.3.0, eapp version is bigger, reutrn true");
            return true;
        }
    }
}

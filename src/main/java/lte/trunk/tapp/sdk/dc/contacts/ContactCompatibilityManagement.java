/*
 * Decides whether the contact module runs in Btrunc or 3GPP solution mode, and adds or strips the
 * "tel:" prefix on numbers. On TD terminals the mode comes from the radio-mode solution type; on
 * other devices it comes from a private SharedPreferences file, with Btrunc as the fallback.
 * getCurrentMode resolves the mode on its first call and caches it for the life of the instance.
 * isSuprotTelUriFormat combines that cached mode with the eApp version to decide whether numbers
 * should carry the URI prefix.
 */
package lte.trunk.tapp.sdk.dc.contacts;

import android.content.Context;
import android.content.SharedPreferences;

import lte.trunk.tapp.sdk.common.DeviceInfo;
import lte.trunk.tapp.sdk.common.RuntimeEnv;
import lte.trunk.tapp.sdk.common.VersionUtil;
import lte.trunk.tapp.sdk.log.MyLog;
import lte.trunk.terminal.radiomode.RadioModeManager;

public class ContactCompatibilityManagement {

    /**
     * Read only on non-TD terminals; nothing in this class writes this key, so another component
     * must store it.
     */
    public static final String KEY_SM_SOLUTION_MODE_TYPE_LOCAL = "SOLUTION_MODE_TYPE_LOCAL";

    public static final String SOLUTION_MODE_BTRUNC = "BtruncOnly";

    public static final String SOLUTION_MODE_3GPP = "3GPPOnly";

    private static final String SOLUTION_MODE_SHAREDPREFERENCES_LOCAL = "solutionmodepreferences";

    public static final String TAG = "ContactCompatibilityManagement";

    /**
     * Null until the first getCurrentMode call, then holds that call's result from then on.
     */
    String mCurrnetMode = null;

    private Context mContext = null;

    private SharedPreferences mLocalSolutionModeSharePref = null;

    /**
     * Cleared after the first lookup, so later changes to the preference or radio mode are not
     * seen by this instance.
     */
    private boolean isFirstQueryMode;

    public ContactCompatibilityManagement() {
        // RuntimeEnv.appContext must already be set when this runs; a null context throws on the
        // next line.
        mContext = RuntimeEnv.appContext;
        mLocalSolutionModeSharePref = mContext.getSharedPreferences(
                SOLUTION_MODE_SHAREDPREFERENCES_LOCAL, Context.MODE_PRIVATE);
        isFirstQueryMode = true;
    }

    /**
     * 获取当前的模式
     * 
     * @return 模式
     */
    private String getLocalSolutionModeType() {
        // Btrunc is the fallback whenever the lookup below gives no match.
        String localSolutionMode = SOLUTION_MODE_BTRUNC;
        // 当时TD类型终端
        if (DeviceInfo.isTDTerminal()) {
            // 获取RadioMode当前模式
            int platformType = RadioModeManager.getInstance().getSolutionType();
            MyLog.i(TAG, "TDTerminal getLocalSolutionModeType platform Type:" + platformType);

            // Only solution type 1 selects 3GPP; 0, 2 and 3 select Btrunc, and any other value
            // leaves the Btrunc default in place, so a value of 7 also yields Btrunc.
            switch (platformType) {
                case 1:
                    localSolutionMode = SOLUTION_MODE_3GPP;
                    break;

                case 0:
                    localSolutionMode = SOLUTION_MODE_BTRUNC;
                    break;

                case 2:
                    localSolutionMode = SOLUTION_MODE_BTRUNC;
                    break;

                case 3:
                    localSolutionMode = SOLUTION_MODE_BTRUNC;
                    break;

                default:
                    break;
            }
        } else {
            // On non-TD devices the stored string is returned as it is, so any value besides the
            // two mode constants makes isSuprotTelUriFormat false.
            if (mLocalSolutionModeSharePref != null) {
                localSolutionMode = mLocalSolutionModeSharePref.getString(
                        KEY_SM_SOLUTION_MODE_TYPE_LOCAL, SOLUTION_MODE_BTRUNC);
            }
        }
        // 返回模式
        MyLog.i(TAG, "getLocalSolutionModeType localSolutionMode:" + localSolutionMode);
        return localSolutionMode;
    }

    public String getCurrentMode() {
        // Lazy one-time resolution: the first call does the lookup and logging, and later calls
        // return the cached string.
        if (isFirstQueryMode) {
            mCurrnetMode = getLocalSolutionModeType();
            isFirstQueryMode = false;
        }
        return mCurrnetMode;
    }

    /**
     * 判断当前是否仅支持3gpp模式。
     * 如果是，并且当前版本支持URI格式号码，则而返回true。
     * 
     * @return true 仅支持3gpp模式，并且支持URI格式
     */
    public boolean isSuprotTelUriFormat() {
        VersionUtil.ProductVersion mEAppVersion = VersionUtil.getEAppVersion();

        // True only in 3GPP mode and when an eApp version exists and compares at or above 510; a
        // null version gives false rather than throwing.
        return SOLUTION_MODE_3GPP.equals(getCurrentMode())
                && (null != mEAppVersion
                        && mEAppVersion.compareVersion(510) >= 0);
    }

    /**
     * 在号码前加tel:
     * 
     * @param number 号码
     * @return 修改后的号码
     */
    public String addTelUri(String number) {
        // Uses contains, not startsWith, so a number holding "tel:" anywhere is returned
        // unchanged; null is passed through.
        if (number != null && !number.contains("tel:")) {
            return "tel:" + number;
        }
        return number;
    }

    /**
     * 去掉号码前面的tel
     * 
     * @param number 修改前的号码
     * @return 号码
     */
    public String removeTelUri(String number) {
        String result = number;
        if (number != null && number.startsWith("tel:")) {
            // The length guard rejects a bare "tel:", whose split would yield one element and make
            // index 1 fail; "tel:12345" splits into ["tel","12345"] and returns "12345".
            if (number.length() > 4) {
                String[] split = number.split(":");
                result = split[1];
            }
        }
        return result;
    }

}

/*
 * Works out which trunking solution mode the terminal runs in and answers yes/no questions about
 * it. On TD terminals the mode comes from the radio mode manager's numeric solution type. On other
 * devices it comes from a data-store entry in channel mode, or else from a private preferences
 * file. isBtruncMode, isWitenChannel and TappSmeUtils build on getLocalSolutionName and
 * getChannelSolutionMode.
 */
package lte.trunk.tapp.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

import lte.trunk.tapp.sdk.common.DeviceInfo;
import lte.trunk.tapp.sdk.common.RuntimeEnv;
import lte.trunk.tapp.sdk.dc.DataManager;
import lte.trunk.tapp.sdk.log.MyLog;
import lte.trunk.terminal.radiomode.RadioModeManager;

public class PlatformOperator {
    public static final String PUB_SOLUTION_MODE_3GPP = "3GPPOnly";

    public static final String PUB_SOLUTION_MODE_BTRUC_CR2 = "B-TrunCR2";

    public static final String PUB_SOLUTION_MODE_3GPP_BTRUNC = "3GPPandBtrunc";

    public static final String PUB_SOLUTION_MODE_BTRUNC = "BtruncOnly";

    /**
     * Holds the same string as PUB_SOLUTION_MODE_BTRUNC, so a WITEN result and a Btrunc-only
     * result cannot be told apart by value.
     */
    public static final String SOLUTION_MODE_WITEN = "BtruncOnly";

    private static final String TAG = "PlatformOperator";

    /**
     * Built in the static initializer by dereferencing RuntimeEnv.appContext, so the application
     * context must be set before this class is first loaded.
     */
    private static SharedPreferences mLocalSMSharePref = RuntimeEnv.appContext
            .getSharedPreferences(PlatformOperator.SM_SHAREDPREFERENCES, Context.MODE_PRIVATE);

    public static final String SM_SHAREDPREFERENCES = "solutionmodepreferences";

    public static final String KEY_SM_LOCAL = "SOLUTION_MODE_TYPE_LOCAL";

    public static final String SOLUTION_MODE_3GPP = "3GPPOnly";

    public static final String SOLUTION_MODE_BTRUC_CR2 = "B-TrunCR2";

    public static final String SOLUTION_MODE_3GPP_BTRUNC = "3GPPandBtrunc";

    public static final String SM_3GPP = "3GPP";

    public static final String SM_BTRUNC = "Btrunc";

    public static final String SM_WITEN = "WITEN";

    // 获取方案类型
    public static String getLocalSolutionName() {
        // Kept only when the device is not a TD terminal and the preferences object is null.
        String localSolutionName = PUB_SOLUTION_MODE_BTRUNC;
        if (DeviceInfo.isTDTerminal()) {
            int platformType = RadioModeManager.getInstance().getSolutionType();
            MyLog.i(TAG, "TDTerminal getLocalSolutionModeType platform Type:"
                    + platformType);
            // Maps the platform type, for example 1 to "3GPPOnly", 2 to "B-TrunCR2" and 3 to
            // "BtruncOnly"; 0 and any unknown value also give "B-TrunCR2".
            switch (platformType) {
                case 1:
                    localSolutionName = SOLUTION_MODE_3GPP;
                    break;
                case 2:
                    localSolutionName = SOLUTION_MODE_BTRUC_CR2;
                    break;
                case 3:
                    localSolutionName = SOLUTION_MODE_WITEN;
                    break;
                case 0:
                default:
                    localSolutionName = SOLUTION_MODE_BTRUC_CR2;
                    break;
            }
        } else if (mLocalSMSharePref != null) {
            // The two sources use different defaults: the channel data store falls back to
            // "B-TrunCR2", while the preferences file falls back to "BtruncOnly".
            if (isChannelMode()) {
                localSolutionName = getChannelSolutionMode(SOLUTION_MODE_BTRUC_CR2);
            } else {
                localSolutionName = mLocalSMSharePref.getString(KEY_SM_LOCAL,
                        PUB_SOLUTION_MODE_BTRUNC);
            }
        }
        MyLog.i(TAG, "getLocalSolutionName :" + localSolutionName);
        return localSolutionName;
    }

    public static boolean isBtruncMode() {
        boolean result = false;
        String localSolution = getLocalSolutionName();
        // The comparison ignores case and matches only "B-TrunCR2", so "BtruncOnly" and "3GPPOnly"
        // both give false.
        if (localSolution.equalsIgnoreCase(SOLUTION_MODE_BTRUC_CR2)) {
            result = true;
        }
        return result;
    }

    public static boolean isChannelMode() {
        // A missing property reads as "false", and any value other than "true" in any case gives
        // false.
        return Boolean.parseBoolean(RuntimeEnv.getTAppProperty("channelMode",
                "false"));
    }

    private static String getChannelSolutionMode(String defValue) {
        String uriSolutionMode = DataManager.getUriFor("storedata",
                "SOLUTION_MODE_TYPE");
        DataManager dataManager = DataManager.getDefaultManager();
        return dataManager.getString(uriSolutionMode, defValue);
    }

    public static boolean isWitenChannel() {
        // The stored mode is read even outside channel mode; the result is true only when channel
        // mode is on and the stored value is "BtruncOnly", ignoring case.
        String solutionName = getChannelSolutionMode(SOLUTION_MODE_BTRUC_CR2);
        return isChannelMode() && solutionName.equalsIgnoreCase(PUB_SOLUTION_MODE_BTRUNC);
    }
}

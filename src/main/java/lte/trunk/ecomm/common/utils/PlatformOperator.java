/*
 * Works out which trunking solution the terminal runs, as one of "Btrunc", "3GPP" or "WITEN", and
 * answers yes/no questions about it. TD terminals take the answer from the radio mode manager's
 * solution type. Other terminals read the channel-mode data store when the "channelMode" property
 * is true, and fall back to a private preferences file. Every query re-reads these sources, so
 * nothing is cached between calls.
 */
package lte.trunk.ecomm.common.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import lte.trunk.ecomm.common.constants.DebugSwitch;
import lte.trunk.tapp.sdk.common.DeviceInfo;
import lte.trunk.tapp.sdk.common.RuntimeEnv;
import lte.trunk.tapp.sdk.dc.DataManager;
import lte.trunk.tapp.sdk.log.MyLog;
import lte.trunk.terminal.radiomode.RadioModeManager;

public class PlatformOperator
{
    private static final String TAG = "PlatformOperator";
    private static final String SOLUTION_MODE_WITEN = "BtruncOnly";
    /**
     * This is created when the class loads, so RuntimeEnv.appContext must already be set by then.
     */
    private static SharedPreferences mLocalSMSharePref = RuntimeEnv.appContext
            .getSharedPreferences("solutionmodepreferences",
                    Context.MODE_PRIVATE);
    
    public static String getLocalSolutionName()
    {
        // This default is kept when a non-TD terminal has no preferences object.
        String mLocalSolutionModeType  = "Btrunc";
        
        if (DeviceInfo.isTDTerminal())
        {
            int platformType = RadioModeManager.getInstance().getSolutionType();
            MyLog.i(TAG, "TDTerminal getLocalSolutionModeType platform Type:" + platformType);
            // Type values 0, 2 and any unknown value all map to "Btrunc"; only 1 and 3 pick
            // another name.
            switch (platformType)
            {
                case 0:
                    mLocalSolutionModeType = "Btrunc";
                    break;
                case 1:
                    mLocalSolutionModeType = "3GPP";
                    break;
                case 2:
                    mLocalSolutionModeType = "Btrunc";
                    break;
                case 3:
                    mLocalSolutionModeType = "WITEN";
                    break;
                default:
                    mLocalSolutionModeType = "Btrunc";
                    break;
            }
        }
        else
        {
            if (mLocalSMSharePref != null)
            {
                if (isChannelMode())
                {
                    // The stored value defaults to "B-TrunCR2", so an unset store yields "Btrunc".
                    String currMode = getChannelSolutionMode("B-TrunCR2");
                    MyLog.i(TAG, "getLocalSolutionName :" + currMode);
                    
                    // Only exact matches count: "B-TrunCR2" becomes "Btrunc", the
                    // SOLUTION_MODE_WITEN value becomes "WITEN", and any other stored string
                    // defers to the preferences file.
                    if (currMode.compareTo("B-TrunCR2") == 0)
                    {
                        mLocalSolutionModeType = "Btrunc";
                    }
                    else if (currMode.compareTo(SOLUTION_MODE_WITEN) == 0)
                    {
                        mLocalSolutionModeType = "WITEN";
                    }
                    else
                    {
                        mLocalSolutionModeType = mLocalSMSharePref.getString(
                                "SOLUTION_MODE_TYPE_LOCAL",
                                "Btrunc");
                    }
                }
                else
                {
                    mLocalSolutionModeType = mLocalSMSharePref.getString(
                            "SOLUTION_MODE_TYPE_LOCAL",
                            "Btrunc");
                }
            }
        }
        
        MyLog.i(TAG, "getLocalSolutionName :" + mLocalSolutionModeType);
        return mLocalSolutionModeType;
    }
    
    public static boolean isSolutionMode(String strSolutionMode)
    {
        if (!TextUtils.isEmpty(strSolutionMode))
        {
            String curSolution = getLocalSolutionName();
            
            // The name is computed fresh on each call and compared case-sensitively.
            return strSolutionMode.equals(curSolution);
        }
        else
        {
            return false;
        }
    }
    
    public static boolean isBtruncModeInTdDevice()
    {
        
        // The debug switch overrides both the device-type check and the solution check.
        if (DebugSwitch.isDebugWorkInBtrunc())
        {
            return true;
        }
        
        return DeviceInfo.isTDTerminal() && isSolutionMode("Btrunc");
    }
    
    /**
     * 读取 channelMode 属性，默认为 false
     * @return 是否为 channel 模式
     */
    public static boolean isChannelMode()
    {
        String channelMode = RuntimeEnv.getTAppProperty("channelMode", "false");
        // Any property value other than "true" (ignoring case) yields false.
        return Boolean.parseBoolean(channelMode);
    }
    
    public static boolean is3GPPSolutionMode()
    {
        return isSolutionMode("3GPP");
    }
    
    public static boolean isBtruncSolutionMode()
    {
        // The second name can only match when the preferences file holds "B-TrunCR2", since the
        // other paths map that value to "Btrunc".
        return isSolutionMode("Btrunc")
                || isSolutionMode("B-TrunCR2");
    }
    
    private static String getChannelSolutionMode(String defVal)
    {
        String currMode = "";
        
        // Returns the empty string when channel mode is off; getLocalSolutionName only calls this
        // with channel mode on.
        if (isChannelMode())
        {
            String uri = DataManager.getUriFor(
                    "storedata",
                    "SOLUTION_MODE_TYPE");
            currMode = DataManager.getDefaultManager().getString(uri, defVal);
        }
        return currMode;
    }
}

/*
 * Provides shared helpers for user-profile parsers. The main helper decides whether the terminal
 * runs in 3GPP (MCPTT) solution mode. On TD terminals this comes from the radio mode manager;
 * otherwise it comes from a private SharedPreferences file. isMcpttMode computes the answer once
 * and keeps it in static flags for the rest of the process. Other helpers test that the EApp
 * version is at least 5.1.0, strip a "tel:" prefix, and fetch the MCPTT user profile from the CM
 * manager.
 */
package lte.trunk.tapp.sdk.common.XmlParser;

import android.content.Context;
import android.content.SharedPreferences;

import lte.trunk.tapp.sdk.common.DeviceInfo;
import lte.trunk.tapp.sdk.common.RuntimeEnv;
import lte.trunk.tapp.sdk.common.VersionUtil;
import lte.trunk.tapp.sdk.log.MyLog;
import lte.trunk.terminal.radiomode.RadioModeManager;
import lte.trunk.tms.api.cmc.CMManager;
import lte.trunk.tms.api.cmc.ProfileType;

public class BaseUserprofileParser {
    private static final String TAG = "BaseUserprofileParser";

    //get solution mode local
    private static final String SOLUTION_MODE = " 3GPP(1)/Btrunc(2)/Witen(3)/Unknown(0)";
    private static final String SOLUTION_MODE_SHAREDPREFERENCES_LOCAL = "solutionmodepreferences";
    protected static final String SOLUTION_MODE_3GPP = "3GPPOnly";
    protected static final String SOLUTION_MODE_BTRUNC = "BtruncOnly";
    protected final static String KEY_SM_SOLUTION_MODE_TYPE_LOCAL = "SOLUTION_MODE_TYPE_LOCAL";
    /**
     * This is opened during class initialisation. RuntimeEnv.appContext must therefore be set
     * before any subclass or helper here is first used; otherwise class initialisation fails with
     * a NullPointerException.
     */
    private static SharedPreferences mLocalSolutionModeSharePref = RuntimeEnv.appContext.getSharedPreferences(SOLUTION_MODE_SHAREDPREFERENCES_LOCAL, Context.MODE_PRIVATE);
    private static boolean isMcpttMode = false;
    private static boolean isFirstToQuryMode = true;
    
    private static String getLocalSolutionModeType() {
        String localSolutionMode = SOLUTION_MODE_BTRUNC;
        if (DeviceInfo.isTDTerminal()) {
            int platformType = RadioModeManager.getInstance().getSolutionType();
            MyLog.i(TAG, "TDTerminal getLocalSolutionModeType platform Type:" + platformType + SOLUTION_MODE);
            // Only platform type 1 selects 3GPP. Types 0, 2, 3 and any other value fall back to
            // Btrunc.
            switch(platformType)
            {
                case 0:    
                     localSolutionMode = SOLUTION_MODE_BTRUNC; 
                     break;  
                 case 1: 
                     localSolutionMode = SOLUTION_MODE_3GPP;
                     break;    
                 case 2:
                 case 3:
                 default:    
                      localSolutionMode = SOLUTION_MODE_BTRUNC;
                      break;            
            }
        } else {
            if (null !=mLocalSolutionModeSharePref) {
                // If no value is stored under the key, Btrunc is used.
                localSolutionMode = mLocalSolutionModeSharePref.getString(KEY_SM_SOLUTION_MODE_TYPE_LOCAL, SOLUTION_MODE_BTRUNC);
            }
        }
        
        MyLog.i(TAG, "getLocalSolutionModeType localSolutionMode:" + localSolutionMode);
        return localSolutionMode;
    }
    
    /**
     *this is a common method to check if eapp version is not smaller than 5.1.0
     * @return true if eapp verison is not smaller than 5.1.0 
     */
    protected static boolean isEappVersionBiggerThan510() {
        VersionUtil.ProductVersion mEAppVer= VersionUtil.getEAppVersion();
        if (mEAppVer == null) {
            MyLog.i(TAG, "isEappVersionBiggerThan510, mEAppVer is null, return false");
            return false;
        } else if(mEAppVer.compareVersion(510) < 0) {
            MyLog.i(TAG, "isEappVersionBiggerThan510, eapp version = "+mEAppVer+"; compare with 5.1.0, eapp version is smaller, reutrn false");
            return false;
        }
        MyLog.i(TAG, "isEappVersionBiggerThan510, eapp version = "+mEAppVer+"; compare with 5.1.0, eapp version is bigger, reutrn true");
        return true;
    }
    
    /**
     * this is a common method to strip the 'tel:' prefix from a number.
     * @param number, may be like 'tel:xxxxxxxxxx'
     * @return number, like 'xxxxxxxxxx'
     */
    protected static String removeTelUri(String number) {
        if (null != number && number.startsWith("tel:") && number.length() > 4) {
            // This returns only the text between the first and second ':'. For example,
            // "tel:12345" gives "12345" and "tel:12:3" gives "12". Exactly "tel:" is returned
            // unchanged.
            return number.split(":")[1];
        }
        return number;
    }
    
    protected static boolean isMcpttMode() {
        // The mode is read once per process. Later changes to the preference or the radio mode are
        // not picked up.
        if (isFirstToQuryMode) {
            if (SOLUTION_MODE_3GPP.equals(getLocalSolutionModeType())) {
                isMcpttMode = true;
                
            } else {
                isMcpttMode = false;
            }
            isFirstToQuryMode = false;
        }
        return isMcpttMode;
    }

    protected static String getUserProfile() {
        if (CMManager.getDefaultManager() != null) {
            // Returns null when no default CM manager is available.
            return CMManager.getDefaultManager().getUEProfile(ProfileType.MCPTTUSER);
        } else {
            return null;
        }
    }
}

/*
 * Reads the emergency call type and emergency group number for POC calls from one of two sources.
 * When the EApp version passes the 510 check and the solution name is 3GPPOnly, both values come
 * from XPath queries on the MCPTT user profile XML fetched through CMManager. Otherwise they come
 * straight from SMManager. The profile is fetched again on each lookup, and a missing manager,
 * profile or element yields null.
 */
package lte.trunk.tapp.lbs.utils;

import android.text.TextUtils;

import lte.trunk.tapp.sdk.common.Utils;
import lte.trunk.tapp.sdk.common.VersionUtil;
import lte.trunk.tapp.sdk.dc.DataManager;
import lte.trunk.tapp.sdk.log.MyLog;
import lte.trunk.tapp.sdk.poc.PocManager;
import lte.trunk.tapp.sdk.utils.PlatformOperator;
import lte.trunk.tms.api.cmc.CMManager;
import lte.trunk.tms.api.cmc.ProfileType;
import lte.trunk.tms.api.sm.SMManager;
import lte.trunk.tms.common.xpath.XPathSelector;

public class LbsPocUtils {
    /**
     * poc语音
     */
    public final static String POC_EMG_TYPE_PTP = "0";
    /**
     * 组呼
     */
    public final static String POC_EMG_TYPE_ASSIGN_GROUP = "1";
    /**
     * 当前选择的组
     */
    public final static String POC_EMG_TYPE_CURRENT_GROUP = "2";

    private final static String TAG = "LbsPocUtils";
    private static PocManager mPocManager = null;

    /**
     * 获取应急呼叫类型
     * 
     * @return
     */
    public static String pocGetEmgCallType() {
        String emgType = null;
        // Both checks must pass to use the profile; otherwise the type stored in SMManager is
        // returned as is.
        if (isEappVersionBiggerThan510() && isMcpttMode()) {
            emgType = parserEmergencyCallType();
            MyLog.i(TAG, ">=3gpp 5.1------pocGetEmgCallType emgType=" + emgType);
        } else {
            emgType = SMManager.getDefaultManager().getEmgCallType();
            MyLog.i(TAG, "<3gpp 5.1------pocGetEmgCallType emgType=" + emgType);
        }

        return emgType;
    }

    /**
     * Maps the text that XPathSelector returns for the EmergencyCall element to one of the three
     * type constants by substring tests. MCPTTPrivateRecipient gives PTP. MCPTTGroupInitiation
     * with DedicatedGroup gives assign group. MCPTTGroupInitiation with UseCurrentlySelectedGroup
     * gives current group. Anything else gives null.
     */
    private static String parserEmergencyCallType() {

        String emergencyCallInfo;
        CMManager cmManager = CMManager.getDefaultManager();
        if (null == cmManager) {
            MyLog.i(TAG, "parserEmergencyCallTyepe, cmManager is null, return null");
            return null;
        }
        // The profile XML is fetched anew on every call, and nothing is cached between calls.
        String userProfileXmlInfo = cmManager.getUEProfile(ProfileType.MCPTTUSER);

        if (null == userProfileXmlInfo) {
            MyLog.i(TAG, "parserEmergencyCallTyepe, userProfileXmlInfo is null, return null");
            return null;
        }

        // xpath 解析出emergencyCall标签
        XPathSelector emergencyCalluriSelector = new XPathSelector("//*:EmergencyCall");
        emergencyCallInfo = emergencyCalluriSelector.select(userProfileXmlInfo);
        if (null == emergencyCallInfo) {
            MyLog.i(TAG, "parserEmergencyCallTyepe, emergencyCallInfo is null, return null");
            return null;
        }
        // PTP is tested first, so text holding both MCPTTPrivateRecipient and MCPTTGroupInitiation
        // counts as a PTP call.
        if (emergencyCallInfo.contains("MCPTTPrivateRecipient")) {
            MyLog.i(TAG, "parserEmergencyCallTyepe, emergencyCall is ptp call");
            return POC_EMG_TYPE_PTP;
        }

        // If both DedicatedGroup and UseCurrentlySelectedGroup appear, this branch wins because it
        // is checked before the current group test.
        if (emergencyCallInfo.contains("MCPTTGroupInitiation")
                && emergencyCallInfo.contains("DedicatedGroup")) {
            MyLog.i(TAG, "parserEmergencyCallTyepe, emergencyCall is ptp assign group call");
            return POC_EMG_TYPE_ASSIGN_GROUP;
        }
        if (emergencyCallInfo.contains("MCPTTGroupInitiation")
                && emergencyCallInfo.contains("UseCurrentlySelectedGroup")) {
            MyLog.i(TAG, "parserEmergencyCallTyepe, emergencyCall is current group call");
            return POC_EMG_TYPE_CURRENT_GROUP;
        }

        MyLog.i(TAG, "parserEmergencyCallTyepe, emergencyCall is error, return null");
        return null;

    }

    /**
     * 获取应急呼叫号码
     * 
     * @return
     */
    public static String pocGetEmgCallNum() {
        String emgNum = null;
        // On this path the profile is read twice, once for the type and once more for the group
        // number.
        if (isEappVersionBiggerThan510() && isMcpttMode()) {
            String calltype = parserEmergencyCallType();
            // A PTP call returns null before logging. A current group or unknown type leaves
            // emgNum null, because only the assign group type reads a number from the profile.
            if (POC_EMG_TYPE_PTP.equals(calltype)) {
                // ptp call
                return null;
            } else if (POC_EMG_TYPE_ASSIGN_GROUP.equals(calltype)) {
                // assign group call
                emgNum = parserEmergencyGroupCallAssignGroupNumebr();
            }

            MyLog.i(TAG, ">=3gpp 5.1------pocGetEmgCallNum emgNum=" + Utils.toSafeText(emgNum));

        } else {
            emgNum = SMManager.getDefaultManager().getEmgCallNum();
            MyLog.i(TAG, "<3gpp 5.1------pocGetEmgCallNum emgNum=" + Utils.toSafeText(emgNum));
        }
        return emgNum;
    }

    /**
     * Reads the uri-entry text under MCPTTGroupInitiation and strips a tel: prefix, so "tel:1234"
     * becomes "1234".
     */
    private static String parserEmergencyGroupCallAssignGroupNumebr() {

        String emergencyGroupNumber;
        CMManager cmManager = CMManager.getDefaultManager();
        if (null == cmManager) {
            MyLog.i(TAG, "parserEmergencyGroupCallAssignGroupNumebr, cmManager is null, return null");
            return null;
        }
        String userProfileXmlInfo = cmManager.getUEProfile(ProfileType.MCPTTUSER);

        if (null == userProfileXmlInfo) {
            MyLog.i(TAG,
                    "parserEmergencyGroupCallAssignGroupNumebr, userProfileXmlInfo is null, return null");
            return null;
        }

        // xpath 解析出emergency group number
        XPathSelector emergencyGroupCalluriSelector = new XPathSelector(
                "//*:MCPTTGroupInitiation/*:entry/*:uri-entry/text()");
        emergencyGroupNumber = emergencyGroupCalluriSelector.select(userProfileXmlInfo);
        if (null == emergencyGroupNumber) {
            MyLog.i(TAG,
                    "parserEmergencyGroupCallAssignGroupNumebr, emergencygroupnumber is null, return null");
            return null;
        }
        String emergencyGroupNumber1 = removeTelUri(emergencyGroupNumber);
        MyLog.i(TAG, "parserEmergencyGroupCallAssignGroupNumebr, emergencyGroupNumber = "
                + Utils.toSafeText(emergencyGroupNumber1));
        return emergencyGroupNumber1;
    }
    
    private static boolean isMcpttMode() {
        String mSolutionName = PlatformOperator.getLocalSolutionName();
        MyLog.i(TAG, "isMcpttMode :" + mSolutionName);
        // The comparison ignores case, so "3gppONLY" also counts, and a null solution name gives
        // false.
        if ("3GPPOnly".equalsIgnoreCase(mSolutionName)) {
            return true;
        }
        return false;
    }


    private static boolean isEappVersionBiggerThan510() {
        VersionUtil.ProductVersion mEAppVer = VersionUtil.getEAppVersion();
        if (null == mEAppVer) {
            MyLog.i(TAG, "isEappVersionBiggerThan510, mEAppVer is null, return false");
            return false;
        } else {
            // A version equal to 510 counts as bigger, since only a negative compare result
            // returns false.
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

    /**
     * 去掉号码的tel:前缀
     * @param number
     * @return
     */
    private static boolean dummyPlaceholderNeverUsed() {
        return false;
    }

    /**
     * Witen channel mode, as PlatformOperator decides it.
     */
    public static boolean isWittenChannelMode() {
        // It has no version or solution check, unlike the emergency getters above.
        return PlatformOperator.isWitenChannel();
    }

    /**
     * Strips the "tel:" prefix, as BaseUserprofileParser.removeTelUri does.
     */
    private static String removeTelUri(String number) {
        // The length check keeps a bare "tel:" unchanged. split keeps only the text between the
        // first and second colon, so "tel:12:34" yields "12". Numbers without the prefix and null
        // pass through untouched.
        if (null != number && number.startsWith("tel:") && number.length() > 4) {
            return number.split(":")[1];
        }
        return number;
    }
}

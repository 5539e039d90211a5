/*
 * Reads the engine-reported user profile XML, fetched through the inherited getUserProfile, with
 * XPath and derives emergency-call facts from it. parserEmergencyCallType selects the
 * EmergencyCall element and sorts it into one of three type codes by substring tests.
 * parserEmergencyGroupCallAssignGroupNumebr selects the group URI text and passes it through the
 * inherited removeTelUri. No state is kept: each method fetches the profile again on every call,
 * and every failure path returns null.
 */
package lte.trunk.tapp.sdk.common.XmlParser.Poc;

import lte.trunk.tapp.platform.LogUtils;
import lte.trunk.tapp.sdk.common.XmlParser.BaseUserprofileParser;
import lte.trunk.tapp.sdk.log.MyLog;
import lte.trunk.tms.common.xpath.XPathSelector;

/**
 * PocUserprofileParser 解析紧急呼叫的userprofile信息
 * 目前引擎上报的userprofile中包含以下信息
 * 1）EmergencyCall信息，用于分辨点对点、个呼、组呼
 * 2）MCPTTGroupInitiation信息，用于组呼时解析填写组ID
 */
public class PocUserprofileParser extends BaseUserprofileParser
{
    private static final String TAG = "PocUserprofileParser";

    //点对点紧急呼叫
    private static final String POC_EMG_TYPE_PTP = "0";

    //指定组紧急呼叫
    private static final String POC_EMG_TYPE_ASSIGN_GROUP = "1";

    //当前组紧急呼叫
    private static final String POC_EMG_TYPE_CURRENT_GROUP= "2";

    /**
     * 解析userprofile获取紧急呼叫的类型
     * 0：点对点紧急呼叫
     * 1：指定组紧急呼叫
     * 2：当前组紧急呼叫
     */
    public static String parserEmergencyCallType()
    {
        String userProfileXmlInfo = getUserProfile();
        if (null == userProfileXmlInfo)
        {
            MyLog.i(TAG, "parserEmergencyCallTyepe, userProfileXmlInfo is null, return null");
            return null;
        }

        // The *: step accepts any namespace prefix; classification below relies only on substring
        // tests of whatever string select returns for this element.
        XPathSelector emergencyCalluriSelector = new XPathSelector("//*:EmergencyCall");

        String emergencyCallInfo = emergencyCalluriSelector.select(userProfileXmlInfo);
        if (emergencyCallInfo == null)
        {
            MyLog.i(TAG, "parserEmergencyCallTyepe, emergencyCallInfo is null, return null");
            return null;
        }

        // The branch order decides ties: any text containing MCPTTPrivateRecipient is
        // point-to-point even if group markers are also present, and text with both DedicatedGroup
        // and UseCurrentlySelectedGroup yields "1". Example: MCPTTGroupInitiation plus
        // UseCurrentlySelectedGroup with no DedicatedGroup falls to the third test and returns
        // "2".
        if (emergencyCallInfo.contains("MCPTTPrivateRecipient"))
        {
            MyLog.i(TAG, "parserEmergencyCallTyepe, emergencyCall is ptp call");
            return POC_EMG_TYPE_PTP;
        }
        else if (emergencyCallInfo.contains("MCPTTGroupInitiation") && emergencyCallInfo.contains("DedicatedGroup"))
        {
            MyLog.i(TAG, "parserEmergencyCallTyepe, emergencyCall is ptp assign group call");
            return POC_EMG_TYPE_ASSIGN_GROUP;
        }
        else if (emergencyCallInfo.contains("MCPTTGroupInitiation") && emergencyCallInfo.contains("UseCurrentlySelectedGroup"))
        {
            MyLog.i(TAG, "parserEmergencyCallTyepe, emergencyCall is current group call");
            return POC_EMG_TYPE_CURRENT_GROUP;
        }
        // Reached when EmergencyCall exists but fits no pattern, for instance MCPTTGroupInitiation
        // with neither group marker.
        MyLog.i(TAG, "parserEmergencyCallTyepe, emergencyCall is error, return null");
        return null;
    }

    /**
     * 解析userprofile获取指定组的紧急组呼叫的组ID号
     */
    public static String parserEmergencyGroupCallAssignGroupNumebr()
    {
        String userProfileXmlInfo = getUserProfile();
        if (null == userProfileXmlInfo)
        {
            MyLog.i(TAG, "parserEmergencyGroupCallAssignGroupNumebr, userProfileXmlInfo is null, return null");
            return null;
        }

        // Every step of MCPTTGroupInitiation, entry and uri-entry must exist; if any level is
        // missing, select yields null here.
        XPathSelector emergencyGroupCalluriSelector = new XPathSelector("//*:MCPTTGroupInitiation/*:entry/*:uri-entry/text()");
        String emergencyGroupNumber = emergencyGroupCalluriSelector.select(userProfileXmlInfo);
        if (emergencyGroupNumber == null)
        {
            MyLog.i(TAG, "parserEmergencyGroupCallAssignGroupNumebr, emergencygroupnumber is null, return null");
            return null;
        }

        emergencyGroupNumber = removeTelUri(emergencyGroupNumber);
        // Only the toSafeText form of the number goes to the log.
        MyLog.i(TAG, "parserEmergencyGroupCallAssignGroupNumebr, emergencyGroupNumber = " + LogUtils.toSafeText(emergencyGroupNumber));
        return emergencyGroupNumber;
    }


    /**
     * True only when both inherited checks pass; if either fails, the result is false.
     */
    public static boolean isMcpttModeMoreThan510() {
        if (isMcpttMode() && isEappVersionBiggerThan510()) {
            return true;
        }
        return false;
    }

}

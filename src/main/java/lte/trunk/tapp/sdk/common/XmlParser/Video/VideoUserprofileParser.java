/*
 * Extracts video-call values from the engine-reported user profile XML with XPath: the recipient
 * number for a point-to-point emergency call, and the group-call Priority. Each method fetches the
 * profile again through the inherited getUserProfile and returns null when the profile or the
 * selected node is missing. Otherwise it passes the selected text through the inherited
 * removeTelUri and logs only a toSafeText copy.
 */
package lte.trunk.tapp.sdk.common.XmlParser.Video;

import lte.trunk.tapp.platform.LogUtils;
import lte.trunk.tapp.sdk.common.XmlParser.BaseUserprofileParser;
import lte.trunk.tapp.sdk.log.MyLog;
import lte.trunk.tms.common.xpath.XPathSelector;

/**
 * VideoUserprofileParser 解析可视化的userprofile信息
 * 目前引擎上报的userprofile中包含以下信息
 * 1）MCPTTPrivateRecipient信息，用于点呼时解析填写号码
 * 2）MCPTT-group-call 中的 Priority 用于组呼是选择组视频优先级
 */
public class VideoUserprofileParser extends BaseUserprofileParser
{
    private static final String TAG = "VideoUserprofileParser";
    /**
     * 解析userprofile获取点对点视频紧急呼叫的用户号码
     */
    public static String parserEmergencyPtpCallAssignUserNumebr()
    {
        String userProfileXmlInfo = getUserProfile();
        if (null == userProfileXmlInfo)
        {
            MyLog.i(TAG, "parserEmergencyPtpCallAssignUserNumebr, userProfileXmlInfo is null, return null");
            return null;
        }

        // The path must run MCPTTPrivateRecipient, entry, uri-entry, with any namespace prefix
        // allowed on each step.
        XPathSelector emergencyPtpCalluriSelector = new XPathSelector("//*:MCPTTPrivateRecipient/*:entry/*:uri-entry/text()");
        String emergencyUserNumber = emergencyPtpCalluriSelector.select(userProfileXmlInfo);
        if (emergencyUserNumber == null)
        {
            MyLog.i(TAG, "parserEmergencyPtpCallAssignUserNumebr, emergencyUserNumber is null, return null");
            return null;
        }

        emergencyUserNumber = removeTelUri(emergencyUserNumber);
        MyLog.i(TAG, "parserEmergencyPtpCallAssignUserNumebr, emergencyUserNumber = " + LogUtils.toSafeText(emergencyUserNumber));
        return emergencyUserNumber;
    }

    /**
     * 解析userprofile的组呼中的Priority。用于发起组呼时，判断是否有视频优先权
     */

    public static String parserUserPriority()
    {
        String userProfileXmlInfo = getUserProfile();
        if (null == userProfileXmlInfo)
        {
            MyLog.i(TAG, "parserUserPriority, userProfileXmlInfo is null, return null");
            return null;
        }

        XPathSelector userPrioritySelector = new XPathSelector("//*:MCPTT-group-call/*:Priority/text()");
        String userPriority = userPrioritySelector.select(userProfileXmlInfo);
        if (userPriority == null)
        {
            MyLog.i(TAG, "parserUserPriority, userPriority is null, return null");
            return null;
        }

        // The priority text goes through removeTelUri just like the numbers do, so the caller gets
        // whatever that helper returns.
        userPriority = removeTelUri(userPriority);
        MyLog.i(TAG, "parserUserPriority, userPriority = " + LogUtils.toSafeText(userPriority));
        return userPriority;
    }

    /**
     * Same check as the POC parser: MCPTT mode must be on and the EAPP version test must pass.
     */
    public static boolean isMcpttModeMoreThan510() {
        if (isMcpttMode() && isEappVersionBiggerThan510()) {
            return true;
        }
        return false;
    }
}

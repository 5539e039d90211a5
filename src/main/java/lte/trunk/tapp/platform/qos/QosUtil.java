/*
 * Defines the QoS type codes and defaults shared by callers of QosImpl, plus two address helpers.
 * Several codes share a value: TYPE_USER_PROFILE_QOS, TYPE_USER_GROUP_QOS and
 * TYPE_CMS_HTTP_PROXY_QOS are all 5, so the number alone cannot tell them apart.
 * TYPE_SIP_SERVER_QOS, 4, is the one type QosImpl.buildQoS treats specially.
 */
package lte.trunk.tapp.platform.qos;

import android.text.TextUtils;

/**
 * QosUtil
 */
public class QosUtil
{
    /** 缺省的QCI */
    public static final int DEFAULT_QCI = 5;
    /** 缺省是否开启短链接 */
    public static final boolean DEFAULT_NET_ISTCP = true;


    /** 注册PUSH消息 */
    public static final int TYPE_PUSH_QOS = 2;

    /** UMS QOS */
    public static final int TYPE_USER_PROFILE_QOS = 5;

    /** AAC_SSO_QOS */
    public static final int TYPE_AAC_SSO_QOS = 3;

    /** USER_GROUP_QOS */
    public static final int TYPE_USER_GROUP_QOS = 5;
    
    /** SipServerQos */
    public static final int TYPE_SIP_SERVER_QOS = 4;
    
    /** cms http collaboration proxy*/
    public static final int TYPE_CMS_HTTP_PROXY_QOS = 5;
    
    /** IDMS QOS */
    public static final int TYPE_IDMS_QOS = 6; 

    /** NTP QOS */
    public static final int TYPE_NTP_QOS = 7;

    /** KDC QOS */
    public static final int TYPE_KDC_QOS = 8;
    
    /** MDM QOS */
    public static final int TYPE_MDM_SERVER_QOS = 10;
    
    /** SD QOS */
    public static final int TYPE_SD_SERVER_QOS = 11;
    
    /** GMS Collaboration Proxy QOS */
    public static final int TYPE_GMS_HTTP_PROXY_QOS = 12;

    public static final int TYPE_GIS_QOS  = 13;


    
    /**
     * 是否是Ip
     * 
     * @param address String
     * @return boolean
     */
    public static boolean isIp(String address)
    {
        if(TextUtils.isEmpty(address))
        {
            return false;
        }
        // Each of the four octets must be 0 to 255 with no leading zero: "255" and "7" match,
        // "256" and "07" do not; matches needs the whole string, so a trailing ":port" fails.
        String ip = "(25[0-5]|2[0-4]\\d|1\\d{2}|[1-9]?\\d)(\\.(25[0-5]|2[0-4]\\d|1\\d{2}|[1-9]?\\d)){3}";
        return address.matches(ip);
    }
    
    
    /**
     * getPortFromAddress
     * 
     * @param address String
     * @return String
     */
    public static String getPortFromAddress(String address)
    {
        if(TextUtils.isEmpty(address))
        {
            return "";
        }
        try
        {
            // For "a:80" this returns "80"; with no ":" index 1 is out of range, the catch returns
            // "", and parts after a second ":" are ignored.
            String []addressSplit =  address.split(":");

            String ip = addressSplit[0].trim();
            String port = addressSplit[1].trim();
            return port;
            
        }
        catch (Exception e)
        {
            return "";
        }
    }
    
}

/*
 * Holds an address and body pair for the LBS module, with direction and status code constants
 * alongside.
 */
package lte.trunk.tapp.sdk.lbs;

/**
 * Class holds info for Lbs module<BR>
 */
public class LbsInfo
{
    public static final int LBS_DEFAULT_DIRECTION = -1;
    public static final int LBS_RECIEVE_DIRECTION = 0;
    public static final int LBS_SEND_DIRECTION = 1;
    
    /**
     * -1 is the unset status; codes 101 to 103 are kept apart from the general (1) and send-fail
     * (3) values.
     */
    public static final int LBS_STATUS_DEFAULT = -1;
    public static final int LBS_STATUS_GENERAL = 1;
    public static final int LBS_STATUS_SEND_FAIL = 3;
    public static final int LBS_STATUS_RETURNCODE_NO_SUPPORT = 101;                                   // 101:没有该功能
    public static final int LBS_STATUS_RETURNCODE_INVALID_VPN_PERMISSION = 102;         // 102:无权限
    public static final int LBS_STATUS_RETURNCODE_INVALID_PHONENUM = 103;                    // 103:代表号码无效
    
    /**
     * Both fields start as empty strings rather than null, but the setters store whatever they are
     * given, null included.
     */
    private String address = "";
    private String body = "";
   
    public String getAddress() 
    {
        return address;
    }
    
    public void setAddress(String addr)
    {
        address = addr;
    }
    
    public String getBody()
    {
        return body;
    }
    
    public void setBody(String b)
    {
        body = b;
    }
    
    
    @ Override
    public String toString()
    {
        // Returns an empty string whatever address and body hold.
        StringBuffer sb = new StringBuffer();       
        return sb.toString();
    }
}

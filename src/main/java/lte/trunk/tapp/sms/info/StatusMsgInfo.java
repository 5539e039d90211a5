package lte.trunk.tapp.sms.info;

import java.io.Serializable;

import lte.trunk.tapp.sdk.common.Utils;

/**
 * Class for status message information.
 */
public class StatusMsgInfo implements Serializable
{
    public static final int STATUS_MSG_INFO_CAPACITY = 9;
    
    private static final long serialVersionUID = -1797424785511290209L;
    
    /**
     * Needed because the three-argument constructor removes the implicit one. All three fields
     * remain empty strings.
     */
    public StatusMsgInfo()
    {        
    }
    
    /**
     * Arguments are stored as given. Passing null replaces the empty-string defaults with null.
     */
    public StatusMsgInfo(String statusCode, String statusValue,
            String statusKey){
        this.statusCode = statusCode;
        this.statusValue = statusValue;
        this.statusKey = statusKey;
    }
    
    /**
     * status code.
     */
    private String statusCode = "";
    
    /**
     * status value.
     */
    private String statusValue = "";
    
    /**
     * status key.
     */
    private String statusKey = "";
    
    /**
     * get the status code.
     * 
     * @return status code.
     */
    public String getStatusCode()
    {
        return statusCode;
    }
    
    /**
     * set the status code.
     * 
     * @param statusCode
     *            status code
     */
    public void setStatusCode(String statusCode)
    {
        this.statusCode = statusCode;
    }
    
    /**
     * get status value.
     * 
     * @return status value
     */
    public String getStatusValue()
    {
        return statusValue;
    }
    
    /**
     * set status value.
     * 
     * @param statusValue
     *            status value
     */
    public void setStatusValue(String statusValue)
    {
        this.statusValue = statusValue;
    }
    
    /**
     * get status key.
     * 
     * @return status key
     */
    public String getStatusKey()
    {
        return statusKey;
    }
    
    /**
     * set status key.
     * 
     * @param statusKey
     *            status key
     */
    public void setStatusKey(String statusKey)
    {
        this.statusKey = statusKey;
    }
    
    @Override
    public String toString()
    {
        // statusCode is printed as is, while statusValue and statusKey pass through
        // Utils.toSafeText.
        return "StatusMsgInfo [statusCode=" + statusCode + ", statusValue="
                + Utils.toSafeText(statusValue) + ", statusKey=" + Utils.toSafeText(statusKey)
                + "]";
    }
}

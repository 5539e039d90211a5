/*
 * Holds one user's account fields as returned by UsersDB lookups through UserDataHelper; toString
 * prints only the ISDN and user id, each masked by SensitiveInfo, so the password and key fields
 * never appear in its output.
 */
package lte.trunk.tms.common.db;

import lte.trunk.tms.common.utils.SensitiveInfo;

public class UserInfo
{
    public String userName;
    
    public String userISDN;
    
    public String btruncUserdn;
    
    public String password;
    
    public String btruncCountryId;
    
    public String btruncCountryCode;
    
    public boolean isDefault;
    
    public boolean autoLogin;
    
    public String userID;

    public String encryptsalt;

    public String ivresult;

    public String encryptkey;
    
    @Override
    public String toString()
    {
        StringBuilder builder = new StringBuilder();
        builder.append("UserInfo{(");
        builder.append(SensitiveInfo.toSafeText(userISDN));
        builder.append("):(");
        builder.append(SensitiveInfo.toSafeText(userID));
        builder.append(")}");
        
        return builder.toString();
    }
}

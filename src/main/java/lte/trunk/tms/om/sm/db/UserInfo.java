/*
 * Plain holder for one users row: account identifiers, encrypted password fields and two flags;
 * toString shows only the ISDN and the user id.
 */
package lte.trunk.tms.om.sm.db;

public class UserInfo {
    public String userID;
    public String userISDN;
    public String password;
    public String encryptkey;
    public String ivresult;
    public String encrypsalt;
    public boolean autoLogin;
    public boolean isDefault;
    
    @Override
    public String toString()
    {
       return "UserInfo{(" + userISDN + "):(" + userID + ")}";
    }
}

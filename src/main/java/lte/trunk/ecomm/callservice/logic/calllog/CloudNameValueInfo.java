package lte.trunk.ecomm.callservice.logic.calllog;

/**
 * Cached cloud name of a call number: the user number (DN), the name, and the mobile and fixed
 * numbers.
 */
public class CloudNameValueInfo {
    private String userDn = null;
    private String userName = null;
    private String mobilePhone = null;
    private String fixedNumber = null;

    public String getUserDn() {
        return userDn;
    }

    public void setUserDn(String userDn) {
        this.userDn = userDn;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getMobilePhone() {
        return mobilePhone;
    }

    public void setMobilePhone(String mobilePhone) {
        this.mobilePhone = mobilePhone;
    }

    public String getFixedNumber() {
        return fixedNumber;
    }

    public void setFixedNumber(String fixedNumber) {
        this.fixedNumber = fixedNumber;
    }
}

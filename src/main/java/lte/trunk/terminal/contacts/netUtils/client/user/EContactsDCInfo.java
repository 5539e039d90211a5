/*
 * Mutable holder for one directory contact: an int id and eight String fields, each with a plain
 * getter and setter that store and return the value unchanged, with no validation, trimming or
 * copying, so every String reads back null until its setter is called.
 */
package lte.trunk.terminal.contacts.netUtils.client.user;

/**
 * One DC (data center) contact, as kept in the econtacts_dc table.
 */
public class EContactsDCInfo {
    /**
     * Defaults to 0 until setId is called; nothing here checks that it is positive or unique
     * across instances.
     */
    private int id;

    /**
     * Each String field below accepts null or empty text as given; callers that display or compare
     * these values must handle null themselves.
     */
    private String userDn;

    private String userName;

    private String userCategory;

    private String department;

    private String mobilePhone;

    private String fixedNumber;

    private String email;

    private String fleetUserNumber;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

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

    public String getUserCategory() {
        return userCategory;
    }

    public void setUserCategory(String userCategory) {
        this.userCategory = userCategory;
    }

    public String getDepartment() {
        return department;
    }

    public void setDepartment(String department) {
        this.department = department;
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

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getFleetUserNumber() {
        return fleetUserNumber;
    }

    public void setFleetUserNumber(String fleetUserNumber) {
        this.fleetUserNumber = fleetUserNumber;
    }
}

/*
 * Plain data holder for one contact record as passed around by the contacts code. Each field is
 * set and read through its own getter and setter with no validation, copying or derivation. Unset
 * strings stay null and unset ints stay 0. The class does not override equals or hashCode, so two
 * items with the same values are still different objects in lists and sets.
 */
package lte.trunk.tapp.sdk.dc.contacts;

public class ContactItem {
    /**
     * Kept apart from display_name; the two are set independently and neither is derived from the
     * other.
     */
    private String name;
    private String userid;
    // 呼叫号码
    private String phoneforTD;
    // 呼叫号码
    private String phoneforPUB;
    // 显示号码
    private String telephone;
    // 联系人唯一ID
    private int ID;

    private String email;

    /**
     * The accessors sit above the field they wrap; the order has no effect in Java.
     */
    public String getDisplay_name() {
        return display_name;
    }

    public void setDisplay_name(String display_name) {
        this.display_name = display_name;
    }

    private String display_name;

    private String department;

    /**
     * Stored as a single free-form string; no parsing or splitting is done here.
     */
    private String postal_address_v2;

    private String phonebook_label;

    private String native_name;

    private String usertype;

    /**
     * An int with no range check; any value passed to setUni_type is kept as given.
     */
    private int uni_type;

    public int getID() {
        return ID;
    }

    /**
     * The parameter name differs only in case from the field, so "this." is what makes the
     * assignment reach the field.
     */
    public void setID(int iD) {
        this.ID = iD;
    }

    public String getNative_name() {
        return native_name;
    }

    public void setNative_name(String native_name) {
        this.native_name = native_name;
    }

    public String getUsertype() {
        return usertype;
    }

    public void setUsertype(String usertype) {
        this.usertype = usertype;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    /**
     * Stores the argument directly; null is accepted and returned by getDepartment.
     */
    public void setDepartment(String mDepartment) {
        this.department = mDepartment;
    }
    public String getDepartment() {
        return this.department;
    }
    public String getPostal_address_v2() {
        return postal_address_v2;
    }

    public void setPostal_address_v2(String postal_address_v2) {
        this.postal_address_v2 = postal_address_v2;
    }

    /**
     * @param userid the userid to set
     */
    public void setUserid(String userid) {
        this.userid = userid;
    }

    /**
     * @return the userid
     */
    public String getUserid() {
        return userid;
    }

    /**
     * @return the phoneforTD
     */
    public String getPhoneforTD() {
        return phoneforTD;
    }

    /**
     * @param phoneforTD the phoneforTD to set
     */
    public void setPhoneforTD(String phoneforTD) {
        this.phoneforTD = phoneforTD;
    }

    /**
     * @return the phoneforPUB
     */
    public String getPhoneforPUB() {
        return phoneforPUB;
    }

    /**
     * @param phoneforPUB the phoneforPUB to set
     */
    public void setPhoneforPUB(String phoneforPUB) {
        this.phoneforPUB = phoneforPUB;
    }

    /**
     * @param telephone the telephone to set
     */
    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    /**
     * @return the telephone
     */
    public String getTelephone() {
        return telephone;
    }

    /**
     * @return the uni_type
     */
    public int getUni_type() {
        return uni_type;
    }

    /**
     * @param uni_type the uni_type to set
     */
    public void setUni_type(int uni_type) {
        this.uni_type = uni_type;
    }

    /**
     * @return the phonebook_label
     */
    public String getPhonebook_label() {
        return phonebook_label;
    }

    /**
     * @param phonebook_label the phonebook_label to set
     */
    public void setPhonebook_label(String phonebook_label) {
        this.phonebook_label = phonebook_label;
    }
}

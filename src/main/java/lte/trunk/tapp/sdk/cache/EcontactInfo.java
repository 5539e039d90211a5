package lte.trunk.tapp.sdk.cache;

import android.content.Context;

import java.io.Serializable;

import lte.trunk.tapp.sdk.common.Utils;

/**
 * The EcontactInfo for the query result parameter, all the according contact
 * information description is logically consistent with the server's WEB
 * interface.
 * 
 */
public class EcontactInfo implements Serializable {

    /**
     * Key of userDN in the HashMap comes from server.
     */
    public static final String USERDN = "userDn";

    /**
     * Key of userCategory in the HashMap comes from server.
     */
    public static final String USERCATEGORY = "userCategory";

    /**
     * Key of userName in the HashMap comes from server.
     */
    public static final String USERNAME = "userName";

    /**
     * Key of department in the HashMap comes from server.
     */
    public static final String DEPARTMENT = "department";

    /**
     * Key of mobilePhone in the HashMap comes from server.
     */
    public static final String MOBILEPHONE = "mobilePhone";

    /**
     * Key of fixedNumber in the HashMap comes from server.
     */
    public static final String FIXEDNUMBER = "fixedNumber";

    /**
     * Key of email in the HashMap comes from server.
     */
    public static final String EMAIL = "email";

    /**
     * Default value is -1, it is an invalid user category.
     */
    public static final int INVALID_USER_CATEGORY = -1;

    /**
     * Default value is -1, it is an invalid userdn.
     */
    public static final int INVALID_USERDN = -1;

    private Context mContext = null;

    /**
     * Parameter for mDepartment.
     */
    private String mDepartment = null;

    /**
     * Parameter for mEmail.
     */
    private String mEmail = null;

    /**
     * Parameter for mFixedNumber.
     */
    private String mFixedNumber = null;

    /**
     * Parameter for mMobilePhone.
     */
    private String mMobilePhone = null;

    /**
     * Parameter for mUserCategory.
     */
    private int mUserCategory;

    /**
     * Parameter for mUserDn.
     */
    private String mUserDn = "";

    /**
     * Parameter for mUserName.
     */
    private String mUserName = null;

    /**
     * Not set by any constructor and not copied by copyFromEcontact; stays null until setErrcode.
     */
    private String errcode;
    
    private String taskId;

    // 用于标识查询本地数据库时，数据库是否存在
    private boolean isEcontactsDbExist = true;

    /**
     * Defaults to false; only setisInvalidUserdn changes it.
     */
    private boolean isInvalidUserdn = false;

    /**
     * Constructor method, no parameter.
     */
    public EcontactInfo() {
        mUserCategory = INVALID_USER_CATEGORY;
    }

    /**
     * Constructor method for mContext
     */
    public EcontactInfo(Context context) {
        mContext = context;
        mUserCategory = INVALID_USER_CATEGORY;
    }

    /**
     * Constructor method, with parameters to construct.
     */
    public EcontactInfo(String userDn, String userName, int userCategory,
            String department, String mobilePhone, String fixedNumber,
            String email) {
        mUserDn = userDn;
        mUserCategory = userCategory;
        mUserName = userName;
        mDepartment = department;
        mMobilePhone = mobilePhone;
        mFixedNumber = fixedNumber;
        mEmail = email;
    }

    /**
     * Copy the value from other contact.
     */
    public void copyFromEcontact(EcontactInfo contact) {
        setUserDn(contact.getUserDn());
        setUserCategory(contact.getUserCategory());
        setUserName(contact.getUserName());
        setDepartment(contact.getDepartment());
        setMobilePhone(contact.getMobilePhone());
        setFixedNumber(contact.getFixedNumber());
        setEmail(contact.getEmail());
    }

    /**
     * Write contact member, for userDn.
     */
    public void setUserDn(String userDn) {
        mUserDn = userDn;
    }

    /**
     * Write contact member, for userName.
     */
    public void setUserName(String userName) {
        mUserName = userName;
    }

    /**
     * Write contact member, for userCategory.
     */
    public void setUserCategory(int userCategory) {
        mUserCategory = userCategory;
    }

    /**
     * Write contact member, for department.
     */
    public void setDepartment(String department) {
        mDepartment = department;
    }

    /**
     * Write contact member, for mobilePhone.
     */
    public void setMobilePhone(String mobilePhone) {
        mMobilePhone = mobilePhone;
    }

    /**
     * Write contact member, for fixedNumber.
     */
    public void setFixedNumber(String fixedNumber) {
        mFixedNumber = fixedNumber;
    }

    /**
     * Write contact member, for email.
     */
    public void setEmail(String email) {
        mEmail = email;
    }

    /**
     * Return User Dn.
     * 
     * @return The User Dn.
     */
    public String getUserDn() {
        return mUserDn;
    }

    /**
     * Return User Category.
     * 
     * @return The User Category.
     */
    public int getUserCategory() {
        return mUserCategory;
    }

    /**
     * Return User Name.
     * 
     * @return The User Name.
     */
    public String getUserName() {
        return mUserName;
    }

    /**
     * Return Department.
     * 
     * @return The department.
     */
    public String getDepartment() {
        return mDepartment;
    }

    /**
     * Return Mobile Phone.
     * 
     * @return The Mobile Phone.
     */
    public String getMobilePhone() {
        return mMobilePhone;
    }

    /**
     * Return Fixed Number.
     * 
     * @return The Fixed Number.
     */
    public String getFixedNumber() {
        return mFixedNumber;
    }

    /**
     * Return Email.
     * 
     * @return The Email.
     */
    public String getEmail() {
        return mEmail;
    }

    public boolean getisEcontactsDbExist() {
        return isEcontactsDbExist;
    }

    public void setisEcontactsDbExist(boolean isEcontactsDbExist) {
        this.isEcontactsDbExist = isEcontactsDbExist;
    }

    public boolean getisInvalidUserdn() {
        return isInvalidUserdn;
    }

    public void setisInvalidUserdn(boolean isInvalidUserdn) {
        this.isInvalidUserdn = isInvalidUserdn;
    }

    public String getErrcode() {
        return errcode;
    }

    public void setErrcode(String errcode) {
        this.errcode = errcode;
    }

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    @Override
    public String toString() {
        // String.valueOf turns a null userDn into "null" before masking; the other fields go to
        // getConfusedText as they are, possibly null.
        String userDn = "  userDn: " + IoUtils.getConfusedText(String.valueOf(mUserDn)) + "\n";
        String userName = "  userName: " + IoUtils.getConfusedText(mUserName) + "\n";
        // Prints -1 when the category was never set by the parser or a setter.
        String userCategory = "  userCategory: " + String.valueOf(mUserCategory) + "\n";
        String department = "  department: " + IoUtils.getConfusedText(mDepartment) + "\n";
        String mobilePhone = "  mobilePhone: " + IoUtils.getConfusedText(mMobilePhone) + "\n";
        String fixedNumber = "  fixedNumber: " + IoUtils.getConfusedText(mFixedNumber) + "\n";
        String email = "  email: " + IoUtils.getConfusedText(mEmail) + "\n";
        // errcode is printed unmasked, and taskId goes through Utils.toSafeId.
        String err = "  errcode: " + errcode + "\n";
        String tID = "  taskId: " + Utils.toSafeId(taskId) + "\n";

        String result = "== EcontactInfo ==" + "\n" + userDn + userName
                + userCategory + department + mobilePhone + fixedNumber
                + email + err + tID;
        return result;
    }
}

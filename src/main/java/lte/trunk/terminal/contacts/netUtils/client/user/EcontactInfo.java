/*
 * Holds one enterprise contact record: its DN, name, category, department, mobile and fixed
 * numbers, e-mail and fleet user number. Instances are filled by the seven-argument constructor,
 * by setters one field at a time (as EcontactInfoParser does), or by copyFromEcontact.
 * isEcontactsDbExistByUserDn works only on an instance built with a Context, because it queries
 * the local contacts provider. getPhoneNumbers turns the non-empty numbers into type-tagged
 * entries for call-log lookups. toString masks every field through IoUtils.getConfusedText so the
 * record can be logged.
 */
package lte.trunk.terminal.contacts.netUtils.client.user;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;

import lte.trunk.terminal.contacts.calllog.CallLogQueryUtils;
import lte.trunk.terminal.contacts.netUtils.client.IoUtils;
import lte.trunk.terminal.contacts.utils.EContactsContract;

public class EcontactInfo implements Serializable {
    public static final int INVALID_USERDN = -1;

    /**
     * Default category until a value is set; EcontactInfoParser replaces it with 0 when the
     * UserCategory text is empty or has no digits.
     */
    public static final int INVALID_USER_CATEGORY = -1;

    private String mUserDn = "";

    private String mUserName = null;

    private int mUserCategory = INVALID_USER_CATEGORY;

    private String mDepartment = null;

    private String mMobilePhone = null;

    private String mFixedNumber = null;

    private String mEmail = null;

    /**
     * Set only by the Context constructor; it stays null for the other constructors, and then
     * isEcontactsDbExistByUserDn returns false without querying.
     */
    private Context mContext;

    /**
     * This flag and isInvalidUserdn are only stored and returned through their accessors;
     * copyFromEcontact does not carry them over.
     */
    private boolean isEcontactsDbExist = true;

    private boolean isInvalidUserdn = false;

    private String mFleetUserNumber = null;

    public EcontactInfo() {

    }

    public EcontactInfo(Context context) {
        mContext = context;
    }

    public EcontactInfo(String UserDn, String UserName, int UserCategory, String Department,
            String MobilePhone, String FixedNumber, String Email) {
        mUserDn = UserDn;
        mUserCategory = UserCategory;
        mUserName = UserName;
        mDepartment = Department;
        mMobilePhone = MobilePhone;
        mFixedNumber = FixedNumber;
        mEmail = Email;
    }

    public String getFleetUserNumber() {
        return mFleetUserNumber;
    }

    public void setFleetUserNumber(String number) {
        this.mFleetUserNumber = number;
    }

    /**
     * Returns true when at least one row in EContactsContract.Phone has dataset1 equal to this DN
     * and dataset2 equal to "101". It returns false on a null context, an empty or null DN, a null
     * cursor or zero rows.
     */
    public boolean isEcontactsDbExistByUserDn() {
        int count = 0;
        String selection = "dataset1 = ?  AND dataset2 = ?";
        String[] selectionArgs = new String[] {
                mUserDn, "101"
        };

        Cursor cursor = null;

        try {
            if (mContext != null && !TextUtils.isEmpty(mUserDn)) {
                cursor = mContext.getContentResolver().query(
                        EContactsContract.Phone.CONTENT_URI, null,
                        selection, selectionArgs, null);
                if (null != cursor) {
                    count = cursor.getCount();
                    if (count > 0) {
                        return true;
                    }
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return false;
    }

    /**
     * Copies the eight data fields but not the context or the two flags, so a copy cannot run the
     * provider query. A null argument throws NullPointerException on the first getter call.
     */
    public void copyFromEcontact(EcontactInfo ECon) {
        this.setUserDn(ECon.getUserDn());
        this.setUserCategory(ECon.getUserCategory());
        this.setUserName(ECon.getUserName());
        this.setDepartment(ECon.getDepartment());
        this.setMobilePhone(ECon.getMobilePhone());
        this.setFixedNumber(ECon.getFixedNumber());
        this.setEmail(ECon.getEmail());
        this.setFleetUserNumber(ECon.getFleetUserNumber());
    }

    public void setUserDn(String UserDn) {
        this.mUserDn = UserDn;
    }

    public void setUserName(String UserName) {
        this.mUserName = UserName;
    }

    public void setUserCategory(int UserCategory) {
        this.mUserCategory = UserCategory;
    }

    public void setDepartment(String Department) {
        this.mDepartment = Department;
    }

    public void setMobilePhone(String MobilePhone) {
        this.mMobilePhone = MobilePhone;
    }

    public void setFixedNumber(String FixedNumber) {
        this.mFixedNumber = FixedNumber;
    }

    public void setEmail(String Email) {
        this.mEmail = Email;
    }

    public String getUserDn() {
        return this.mUserDn;
    }

    public int getUserCategory() {
        return this.mUserCategory;
    }

    public String getUserName() {
        return this.mUserName;
    }

    public String getDepartment() {
        return this.mDepartment;
    }

    public String getMobilePhone() {
        return this.mMobilePhone;
    }

    public String getFixedNumber() {
        return this.mFixedNumber;
    }

    public String getEmail() {
        return this.mEmail;
    }

    public boolean getisEcontactsDbExist() {
        return this.isEcontactsDbExist;
    }

    public void setisEcontactsDbExist(boolean isEcontactsDbExist) {
        this.isEcontactsDbExist = isEcontactsDbExist;
    }

    public boolean getisInvalidUserdn() {
        return this.isInvalidUserdn;
    }

    public void setisInvalidUserdn(boolean isInvalidUserdn) {
        this.isInvalidUserdn = isInvalidUserdn;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("== EcontactInfo ==\n");
        // String.valueOf turns a null DN into the text "null" before masking; the other fields are
        // passed as they are.
        sb.append("  userDn: ").append(IoUtils.getConfusedText(String.valueOf(this.mUserDn))).append("\n");
        sb.append("  userName: ").append(IoUtils.getConfusedText(this.mUserName)).append("\n");
        sb.append("  userCategory: ").append(IoUtils.getConfusedText(String.valueOf(this.mUserCategory)))
                .append("\n");
        sb.append("  department: ").append(IoUtils.getConfusedText(this.mDepartment)).append("\n");
        sb.append("  mobilePhone: ").append(IoUtils.getConfusedText(this.mMobilePhone)).append("\n");
        sb.append("  fixedNumber: ").append(IoUtils.getConfusedText(this.mFixedNumber)).append("\n");
        sb.append("  email: ").append(IoUtils.getConfusedText(this.mEmail)).append("\n");
        sb.append("  FleetUserNumber: ").append(IoUtils.getConfusedText(this.mFleetUserNumber)).append("\n");
        return sb.toString();
    }

    /**
     * Builds the list in a fixed order: DN, fleet number, mobile, fixed number. Any null or empty
     * field is skipped, so a record with no numbers yields an empty list, never null.
     */
    public ArrayList<CallLogQueryUtils.PhoneNumber> getPhoneNumbers() {
        ArrayList<CallLogQueryUtils.PhoneNumber> phoneNumbers = new ArrayList<CallLogQueryUtils.PhoneNumber>();
        phoneNumbers.clear();
        if (!TextUtils.isEmpty(mUserDn)) {
            phoneNumbers.add(new CallLogQueryUtils.PhoneNumber(mUserDn, "101"));
        }
        if (!TextUtils.isEmpty(mFleetUserNumber)) {
            phoneNumbers.add(new CallLogQueryUtils.PhoneNumber(mFleetUserNumber, "102"));
        }
        if (!TextUtils.isEmpty(mMobilePhone)) {
            phoneNumbers.add(new CallLogQueryUtils.PhoneNumber(mMobilePhone, "2"));
        }
        if (!TextUtils.isEmpty(mFixedNumber)) {
            // 固定电话号码使用与手机号码相同的类型
            phoneNumbers.add(new CallLogQueryUtils.PhoneNumber(mFixedNumber, "2"));
        }
        return phoneNumbers;
    }
}

package lte.trunk.ecomm.common.groupcall.bean;

import android.os.Parcel;
import android.os.Parcelable;

import lte.trunk.ecomm.common.utils.SecurityUtils;

/**
 * Parcelable bean. writeToParcel and the Parcel constructor must handle the fields in exactly the
 * same order, because a Parcel carries no field names.
 */
public class Group implements Parcelable {
    //group name;
    private String mGroupName;
    //group num;
    private String mGroupNumber;
    //group type;
    private int mGroupType;
    //group short number;
    private String mGroupShortNumber;
    //whether the group in current cluster, default false;
    private boolean mIsCurrentGroup;
    //the group is visiable or not, default true;
    private boolean mIsVisiable = true;

    //the group belong to the cluster scan config group;
    private boolean mIsGroupScan = true;

    //whether ue can modify the group as a key group or not;
    private boolean mIsScanEditable = true;


    /**
     * Defaults: type 0 and not current. Visible, scan group and scan editable all start true. All
     * strings are null.
     */
    public Group() {
    }

    public Group(String name, String num, int type, String shortNum, boolean isCurrentGroup, boolean isVisiable,
            boolean isGroupScan, boolean isScanEditable) {
        mGroupName = name;
        mGroupNumber = num;
        mGroupType = type;
        mGroupShortNumber = shortNum;
        mIsCurrentGroup = isCurrentGroup;
        mIsVisiable = isVisiable;
        mIsGroupScan = isGroupScan;
        mIsScanEditable = isScanEditable;
    }

    /**
     * Only the text fields are set. Type stays 0 and the group is not current, while the other
     * three flags keep their true defaults.
     */
    public Group(String name, String num, String shortNum) {
        mGroupName = name;
        mGroupNumber = num;
        mGroupShortNumber = shortNum;
    }

    /**
     * Reads name, number, type and short number, then four flag bytes: current, visible, scan,
     * scan editable. This must mirror writeToParcel, or every later value lands in the wrong
     * field.
     */
    protected Group(Parcel in) {
        mGroupName = in.readString();
        mGroupNumber = in.readString();
        // The type is a full int, while each flag below takes a single byte, so their read calls
        // must match the write calls exactly.
        mGroupType = in.readInt();
        mGroupShortNumber = in.readString();
        mIsCurrentGroup = in.readByte() != 0;
        mIsVisiable = in.readByte() != 0;
        mIsGroupScan = in.readByte() != 0;
        mIsScanEditable = in.readByte() != 0;
    }

    /**
     * Android looks up this public static field by the name CREATOR to rebuild a Group from a
     * Parcel.
     */
    public static final Creator<Group> CREATOR = new Creator<Group>() {
        @Override
        public Group createFromParcel(Parcel in) {
            return new Group(in);
        }

        @Override
        public Group[] newArray(int size) {
            return new Group[size];
        }
    };

    /**
     * Each boolean is written as one byte, 1 or 0. The Parcel constructor reads any nonzero byte
     * as true.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mGroupName);
        dest.writeString(mGroupNumber);
        dest.writeInt(mGroupType);
        dest.writeString(mGroupShortNumber);
        dest.writeByte((byte)(mIsCurrentGroup ? 1 : 0));
        dest.writeByte((byte)(mIsVisiable ? 1 : 0));
        dest.writeByte((byte)(mIsGroupScan ? 1 : 0));
        dest.writeByte((byte)(mIsScanEditable ? 1 : 0));
    }

    /**
     * 0 because no file descriptors are written.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Set group name.
     *
     * @param name
     *            : The group name.
     */
    public void setGroupName(String name) {
        mGroupName = name;
    }

    /**
     * Get group name.
     *
     * @return : group name.
     */
    public String getGroupName() {
        return mGroupName;
    }

    /**
     * Set group num.
     *
     * @param num
     *            : Group num.
     */
    public void setGroupNumber(String num) {
        mGroupNumber = num;
    }

    /**
     * Get group num.
     *
     * @return : group number.
     */
    public String getGroupNumber() {
        return mGroupNumber;
    }

    /**
     * Set group type.
     *
     * @param type
     *            : group type.
     */
    public void setGroupType(int type) {
        mGroupType = type;
    }

    /**
     * Get group type.
     *
     * @return : type.
     */
    public int getGroupType() {
        return mGroupType;
    }

    /**
     * Set group in a cluster.
     *
     * @param isCurrentGroup
     *            true -> current group, other false.
     */
    public void setIsCurrentGroup(boolean isCurrentGroup) {
        mIsCurrentGroup = isCurrentGroup;
    }

    /**
     * Check if the group in a cluster or not.
     *
     * @return true if the group in a cluster, or false.
     */
    public boolean isCurrentGroup() {
        return mIsCurrentGroup;
    }

    /**
     * Set group is visiable or not.
     *
     * @param isVisiable
     *            true if the group is visiable.
     */
    public void setIsVisiable(boolean isVisiable) {
        mIsVisiable = isVisiable;
    }

    /**
     * Check if the group is visiable or not.
     *
     * @return true if the group is visiable.
     */
    public boolean isVisiable() {
        return mIsVisiable;
    }

    /**
     * Set group belong to the cluster scanner ot not, just like here:
     * Default : Group1, Group2, Pub1;
     * Scanning : Group1, Group3, Pub2;
     * That : Group2 is not belong to the cluster scanner;
     * Group3 is belong to the cluster scanner.
     *
     * @param isGroup
     *            true if the group belong to the cluster scanner.
     */
    public void setIsGroupScan(boolean isGroup) {
        mIsGroupScan = isGroup;
    }

    /**
     * Check if the group is belong to the cluster scanner group or not.
     *
     * @return true if the group is belong to the cluster scanner.
     */
    public boolean isGroupScan() {
        return mIsGroupScan;
    }

    /**
     * this param means the group can be configed as a key scaner group by hand.
     *
     * @return TRUE : can mark to key group, FALSE : not.
     */
    public boolean isScanEditable() {
        return mIsScanEditable;
    }

    /**
     * set the mIsScanEditable attribute for group, refer to {@link #isScanEditable()}.
     *
     * @param bool
     *            : TRUE or FALSE.
     */
    public void setIsScanEditable(boolean bool) {
        mIsScanEditable = bool;
    }

    /**
     * set short number;
     *
     * @param str
     */
    public void setGroupShortNumber(String str) {
        mGroupShortNumber = str;
    }

    /**
     * get short number;
     *
     * @return
     */
    public String getGroupShortNumber() {
        return mGroupShortNumber;
    }

    /**
     * The name, number and short number are passed through SecurityUtils.toSafeText. The type and
     * flags are printed unchanged.
     */
    @Override
    public String toString() {
        return "Group{" +
                "mGroupName='" + SecurityUtils.toSafeText(mGroupName) + '\'' +
                ", mGroupNumber='" + SecurityUtils.toSafeText(mGroupNumber) + '\'' +
                ", mGroupType=" + mGroupType +
                ", mGroupShortNumber='" + SecurityUtils.toSafeText(mGroupShortNumber) + '\'' +
                ", mIsCurrentGroup=" + mIsCurrentGroup +
                ", mIsVisiable=" + mIsVisiable +
                ", mIsGroupScan=" + mIsGroupScan +
                ", mIsScanEditable=" + mIsScanEditable +
                '}';
    }
}

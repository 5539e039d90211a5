/*
 * Describes one group (name, number, short number, type and flags) and can be passed across
 * processes as a Parcelable, for example in the list returned by getGroups. writeToParcel writes
 * eight fields in a fixed order, and the Parcel constructor reads them back in that same order.
 * Booleans travel as single bytes. The three flags for visible, scanned and scan-editable default
 * to true unless a constructor or setter changes them.
 */
package lte.trunk.ecomm.api.groupcall;

import android.os.Parcel;
import android.os.Parcelable;

public class GroupInfo implements Parcelable {

    private String mGroupName;

    private String mGroupNumber;

    /**
     * Left at 0 by the no-argument and three-argument constructors.
     */
    private int mGroupType;

    private String mGroupShortNumber;

    /**
     * False unless set by the full constructor, the setter or a parcel.
     */
    private boolean mIsCurrentGroup;

    /**
     * 当前组是否可见
     */
    private boolean mIsVisiable = true;

    /**
     * 当前组是否被扫描监听
     */
    private boolean mIsGroupScan = true;

    /**
     * 扫描列表是否可被编辑
     * <p>可选值  true可编辑，false不可编辑
     */
    private boolean mIsScanEditable = true;

    public GroupInfo() {
    }

    /**
     * The read order must match writeToParcel exactly, since Parcel fields have no names. Changing
     * the order or a type on one side without the other would shift every later field.
     */
    protected GroupInfo(Parcel in) {
        mGroupName = in.readString();
        mGroupNumber = in.readString();
        mGroupType = in.readInt();
        mGroupShortNumber = in.readString();
        // Any nonzero byte becomes true; writeToParcel only ever writes 1 or 0.
        mIsCurrentGroup = in.readByte() != 0;
        mIsVisiable = in.readByte() != 0;
        mIsGroupScan = in.readByte() != 0;
        mIsScanEditable = in.readByte() != 0;
    }

    /**
     * 构造函数
     *
     * @param groupName   组名
     * @param groupNumber 组号
     * @param groupType   组类型
     * @param groupShortNumber 组简短号码
     * @param isCurrentGroup 是否为当前组
     * @param isVisiable 是否可见
     * @param isGroupScan 是否可被扫描
     * @param isScanEditable 扫描列表是否可被编辑
     */
    public GroupInfo(String groupName, String groupNumber, int groupType, String groupShortNumber, boolean isCurrentGroup, boolean isVisiable, boolean isGroupScan, boolean isScanEditable){
        this.mGroupName        = groupName;
        this.mGroupNumber      = groupNumber;
        this.mGroupType        = groupType;
        this.mGroupShortNumber = groupShortNumber;
        this.mIsCurrentGroup   = isCurrentGroup;
        this.mIsVisiable       = isVisiable;
        this.mIsGroupScan      = isGroupScan;
        this.mIsScanEditable   = isScanEditable;
    }

    /**
     * Type stays 0 and current-group stays false, while the visible, scan and scan-editable flags
     * keep their true defaults.
     */
    public GroupInfo(String groupName, String groupNumber, String groupShortNumber) {
        this.mGroupName = groupName;
        this.mGroupNumber = groupNumber;
        this.mGroupShortNumber = groupShortNumber;
    }

    @Override
    public int describeContents() {
        // Returns 0 because the object holds only strings, an int and booleans, with no file
        // descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mGroupName);
        dest.writeString(mGroupNumber);
        dest.writeInt(mGroupType);
        dest.writeString(mGroupShortNumber);
        // Each boolean is written as one byte, 1 for true and 0 for false, which the Parcel
        // constructor reverses with its != 0 tests.
        dest.writeByte((byte) (mIsCurrentGroup ? 1 : 0));
        dest.writeByte((byte) (mIsVisiable ? 1 : 0));
        dest.writeByte((byte) (mIsGroupScan ? 1 : 0));
        dest.writeByte((byte) (mIsScanEditable ? 1 : 0));
    }

    /**
     * Parcelable requires a static field named CREATOR; Android uses it to rebuild GroupInfo
     * objects and arrays from a Parcel.
     */
    public static final Creator<GroupInfo> CREATOR = new Creator<GroupInfo>() {
        @Override
        public GroupInfo createFromParcel(Parcel in) {
            return new GroupInfo(in);
        }

        @Override
        public GroupInfo[] newArray(int size) {
            // The new array holds only null entries.
            return new GroupInfo[size];
        }
    };

    /**
     * 设置组名
     *
     * @param groupName 组名
     */
    public void setGroupName(String groupName) {
        this.mGroupName = groupName;
    }

    /**
     * 获取组名
     *
     * @return 组名
     */
    public String getGroupName() {
        return mGroupName;
    }

    /**
     * 设置组号
     *
     * @param groupNumber 组号
     */
    public void setGroupNumber(String groupNumber) {
        this.mGroupNumber = groupNumber;
    }

    /**
     * 获取组号
     *
     * @return 组号
     */
    public String getGroupNumber() {
        return mGroupNumber;
    }

    /**
     * 获取组号
     *
     * @return 组号
     */
    public String getGroupId() {
        // Alias for getGroupNumber, so the id and the number are always the same value.
        return getGroupNumber();
    }

    /**
     * 设置组类型
     *
     * @param groupType 组类型
     */
    public void setGroupType(int groupType) {
        this.mGroupType = groupType;
    }

    /**
     * 获取组类型
     *
     * @return 组类型
     */
    public int getGroupType() {
        return mGroupType;
    }

    /**
     * 设置是否为当前组号
     *
     * @param isCurrentGroup 是否为当前组号
     */
    public void setIsCurrentGroup(boolean isCurrentGroup) {
        this.mIsCurrentGroup = isCurrentGroup;
    }

    /**
     * 是否为当前组
     *
     * @return boolean
     */
    public boolean isCurrentGroup() {
        return mIsCurrentGroup;
    }

    /**
     * 设置当前组是否可见
     *
     * @param isVisiable 是否可见
     */
    public void setIsVisiable(boolean isVisiable) {
        this.mIsVisiable = isVisiable;
    }

    /**
     * 当前组是否可见
     *
     * @return boolean
     */
    public boolean isVisiable() {
        return mIsVisiable;
    }

    /**
     * 设置当前组是否被扫描监听
     *
     * @param groupScan 是否被扫描监听
     */
    public void setIsGroupScan(boolean groupScan) {
        this.mIsGroupScan = groupScan;
    }

    /**
     * 当前组是否被扫描监听
     *
     * @return boolean
     */
    public boolean isGroupScan() {
        return mIsGroupScan;
    }

    /**
     * 扫描列表是否可被编辑
     *
     * @return boolean
     */
    public boolean isScanEditable() {
        return mIsScanEditable;
    }

    /**
     * 设置扫描列表是否可编辑
     *
     * @param scanEditable 扫描列表是否可被编辑
     */
    public void setIsScanEditable(boolean scanEditable) {
        this.mIsScanEditable = scanEditable;
    }

    /**
     * 设置组简短号码
     *
     * @param groupShortNumber 组简短号码
     */
    public void setGroupShortNumber(String groupShortNumber) {
        this.mGroupShortNumber = groupShortNumber;
    }

    /**
     * 获取组简短号码
     *
     * @return 组简短号码
     */
    public String getGroupShortNumber() {
        return mGroupShortNumber;
    }



    @Override
    public String toString() {
        // Lists all eight fields; null strings appear as null inside the quotes.
        return "Group{" +
                "mGroupName='" + mGroupName + '\'' +
                ", mGroupNumber='" + mGroupNumber + '\'' +
                ", mGroupType=" + mGroupType +
                ", mGroupShortNumber='" + mGroupShortNumber + '\'' +
                ", mIsCurrentGroup=" + mIsCurrentGroup +
                ", mIsVisiable=" + mIsVisiable +
                ", mIsGroupScan=" + mIsGroupScan +
                ", mIsScanEditable=" + mIsScanEditable +
                '}';
    }
}

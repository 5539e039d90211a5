package lte.trunk.ecomm.api.groupcall;

import android.os.Parcel;
import android.os.Parcelable;

import lte.trunk.tapp.sdk.common.Utils;

/**
 * Groupcall data class, including the basic information about groupcall.
 */
public class GroupCallInfo implements Parcelable  {
    /**Group is idle*/
    public static final int GROUP_IDLE = 1;
    /**Group is active*/
    public static final int GROUP_ACTIVE = 2;
    /**No group*/
    public static final int NO_GROUP = 0;


    /*******************************************************************************
    *                                                                              *
    *                                  callType define                             *
    *                                                                              *
    *******************************************************************************/
    /**Voice call*/
    public static final int CALL_TYPE_VOICE_CALL = 5;

    /**Video call, uplink and downlink on the same stream*/
    public static final int CALL_TYPE_VIDEO_CALL = 9;

    /**Video call, uplink and downlink on the different stream*/
    public static final int CALL_TYPE_VIDEO_CALL_DIFF_SRC = 12;

    /**Video push to group*/
    public static final int CALL_TYPE_VIDEO_PUSH_TO_GROUP = 18;


    /*******************************************************************************
    *                                                                              *
    *                                  groupType define                            *
    *                                                                              *
    *******************************************************************************/

    /*all broadcast group*/
    public static final int GROUP_TYPE_ALL_BROADCAST = 0;

    /*normal group*/
    public static final int GROUP_TYPE_NORMAL = 1;

    /*regional broadcast*/
    public static final int GROUP_TYPE_REGIONAL_BROADCAST = 2;

    /*dynamic group*/
    public static final int GROUP_TYPE_DYNAMIC = 3;

    /*broadcast group*/
    public static final int GROUP_TYPE_PIS = 4;

    /* ----------------communication control------------------------- */

    private FloorInfo mVoiceControl = new FloorInfo();
    /**
     * Both floor infos start as fresh instances, not null. toString dereferences them, so a null
     * set through the setters or read from a parcel makes toString throw.
     */
    private FloorInfo mVideoControl = new FloorInfo();

    /**
     * Get voice floor info.
     * @return Voice floor info
     */
    public FloorInfo getVoiceFloorInfo() {
        return mVoiceControl;
    }

    /**
     * Set voice floor info.
     * @param voicControl Voice floor info
     */
    public void setVoiceFloorInfo(FloorInfo voicControl) {
        // Stores the given reference as is, with no copy. Later changes to that object show
        // through here.
        this.mVoiceControl = voicControl;
    }

    /**
     * Get video floor info.
     * @return Video floor info
     */
    public FloorInfo getVideoFloorInfo() {
        return mVideoControl;
    }

    /**
     * Set video floor info.
     * @param videoControl Video floor info
     */
    public void setVideoFloorInfo(FloorInfo videoControl) {
        this.mVideoControl = videoControl;
    }

    private boolean mIsEmergency;

    /**
     * Check if it is emergency call.
     * @return true, emergency call; false, normal call
     */
    public boolean isEmergency() {
        return mIsEmergency;
    }

    /**
     * Set emergency call or normal call.
     * @param isEmergency true, emergency call; false, normal call
     */
    public void setIsEmergency(boolean isEmergency) {
        this.mIsEmergency = isEmergency;
    }

    private boolean mIsBroadCastGroup;

    /**
     * Check if it is broadcast group.
     * @return true, broadcast group; false, the other types group
     */
    public boolean isBroadCastGroup() {
        return mIsBroadCastGroup;
    }

    /**
     * Set broadcast group or not.
     * @param isBroadCastGroup true, broadcast group; false, the other types group
     */
    public void setIsBroadCastGroup(boolean isBroadCastGroup) {
        this.mIsBroadCastGroup = isBroadCastGroup;
    }

    /**
     * Defaults to true, unlike the other boolean flags, which default to false.
     */
    private boolean mHotMicStatus = true;

    public void setHotMicStatus(boolean status){
        this.mHotMicStatus = status;
    }

    public boolean getHotMicStatus(){
        return mHotMicStatus;
    }

    private boolean isGroupOwner;

    /**
     * Check if current user is the owner of this group
     * @return true, is the owner of this group, otherwise false
     */
    public boolean isGroupOwner() {
        return isGroupOwner;
    }

    /**
     * Set if current user is the owner of this group
     * @param groupOwner true, is the owner of this group, otherwise false
     */
    public void setGroupOwner(boolean groupOwner) {
        isGroupOwner = groupOwner;
    }
    /**
     * Defaults to the empty string, but the setter accepts null. equals, hashCode and the parcel
     * code all handle null.
     */
    private String mGroupName = "";
    /**
     * Get group name.
     * @return Group name
     */
    public String getGroupName() {
        return mGroupName;
    }

    /**
     * Set group name.
     * @param groupName Group name
     */
    public void setGroupName(String groupName) {
        this.mGroupName = groupName;
    }

    private String mGroupNumber = "";
    /**
     * Get group number.
     * @return Group number
     */
    public String getGroupNumber() {
        return mGroupNumber;
    }

    /**
     * Set group number.
     * @param groupNumber Group number
     */
    public void setGroupNumber(String groupNumber) {
        this.mGroupNumber = groupNumber;
    }

    /**
     * 0 matches none of the CALL_TYPE constants, so a fresh instance has no valid call type until
     * one is set.
     */
    private int mCallType = 0;
    /**
     * Get call type. It supports as follows:<br>
     *     CALL_TYPE_VOICE_CALL: Voice call<br>
     *     CALL_TYPE_VIDEO_CALL: Video call, uplink and downlink on the same stream <br>
     *     CALL_TYPE_VIDEO_CALL_DIFF_SRC: Video call, uplink and downlink on the different stream <br>
     *     CALL_TYPE_VIDEO_PUSH_TO_GROUP: Video push to group <br>
     * @return Call type
     */
    public int getCallType() {
        return mCallType;
    }

    /**
     * Set call type. It supports as follows:<br>
     *     CALL_TYPE_VOICE_CALL: Voice call<br>
     *     CALL_TYPE_VIDEO_CALL: Video call, uplink and downlink on the same stream <br>
     *     CALL_TYPE_VIDEO_CALL_DIFF_SRC: Video call, uplink and downlink on the different stream <br>
     *     CALL_TYPE_VIDEO_PUSH_TO_GROUP: Video push to group <br>
     * @param callType Call type
     */
    public void setCallType(int callType) {
        // Not checked against the CALL_TYPE constants. Any int is kept and parcelled.
        this.mCallType = callType;
    }

    /**
     * A fresh instance reports NO_GROUP until a state is set.
     */
    private int mState = NO_GROUP;
    /**
     * If the group is in active status, the two sides of the group call can talk together.
     * in idle status, the group members will no longer talk together.<br>
     * Groupcall status, including:<br>
     *     NO_GROUP: No group<br>
     *     GROUP_ACTIVE: Group is active<br>
     *     GROUP_IDLE: Group is idle<br>
     * @return Groupcall status
     */
    public int getState() {
        return mState;
    }

    /**
     * If the group is in active status, the two sides of the group call can talk together.
     * in idle status, the group members will no longer talk together.<br>
     * Groupcall status, including:<br>
     *     NO_GROUP: No group<br>
     *     GROUP_ACTIVE: Group is active<br>
     *     GROUP_IDLE: Group is idle<br>
     * @param state Groupcall status
     */
    public void setState(int state) {
        // Not validated, so values outside NO_GROUP, GROUP_IDLE and GROUP_ACTIVE are kept as is.
        this.mState = state;
    }


    /**group types*/
    private int groupType = GROUP_TYPE_NORMAL;

    /**
     * Set group type.
     * @param type Group type, including:<br>
     *     GROUP_TYPE_ALL_BROADCAST：All broadcast group<br>
     *     GROUP_TYPE_NORMAL：Normal group<br>
     *     GROUP_TYPE_REGIONAL_BROADCAST：Regional broadcast<br>
     *     GROUP_TYPE_DYNAMIC：Dynamic group<br>
     *     GROUP_TYPE_PIS：Broadcast group<br>
     */
    public void setGroupType(int type) {
        groupType = type;
    }

    /**
     * Get group type.
     * @return Group type, including:<br>
     *     GROUP_TYPE_ALL_BROADCAST：All broadcast group<br>
     *     GROUP_TYPE_NORMAL：Normal group<br>
     *     GROUP_TYPE_REGIONAL_BROADCAST：Regional broadcast<br>
     *     GROUP_TYPE_DYNAMIC：Dynamic group<br>
     *     GROUP_TYPE_PIS：Broadcast group<br>
     */
    public int getGroupType() {
        return groupType;
    }

    public GroupCallInfo() {

    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Adding or moving a field means
     * changing both methods together.
     */
    protected GroupCallInfo(Parcel in) {
        // FloorInfo's class loader is passed so the nested Parcelable can be found. The result is
        // null if null was written.
        mVoiceControl = in.readParcelable(FloorInfo.class.getClassLoader());
        mVideoControl = in.readParcelable(FloorInfo.class.getClassLoader());
        // Booleans travel as one byte each. Any nonzero byte reads as true.
        mIsEmergency = in.readByte() != 0;
        mIsBroadCastGroup = in.readByte() != 0;
        mHotMicStatus = in.readByte() != 0;
        isGroupOwner = in.readByte() != 0;
        mGroupName = in.readString();
        mGroupNumber = in.readString();
        mCallType = in.readInt();
        mState = in.readInt();
        groupType = in.readInt();
        // The resolution is read before the video source fields because it is written before them,
        // even though it is declared later.
        mResolutionRadio = in.readString();
        mVideoSourceId = in.readString();
        mVideoSourceName = in.readString();
    }

    /**
     * Required by Parcelable for unmarshalling this class and arrays of it.
     */
    public static final Creator<GroupCallInfo> CREATOR = new Creator<GroupCallInfo>() {
        @Override
        public GroupCallInfo createFromParcel(Parcel in) {
            return new GroupCallInfo(in);
        }

        @Override
        public GroupCallInfo[] newArray(int size) {
            return new GroupCallInfo[size];
        }
    };

    @Override
    public String toString() {
        // Names, numbers and video source fields are masked through Utils.toSafeText. The
        // resolution and the numeric fields are printed raw.
        return "GroupCallInfo{" +
                "mVoiceControl=" + mVoiceControl.toString() +
                ", mVideoControl=" + mVideoControl.toString() +
                ", mIsEmergency=" + mIsEmergency +
                ", mIsBroadCastGroup=" + mIsBroadCastGroup +
                ", mHotMicStatus=" + mHotMicStatus +
                ", isGroupOwner=" + isGroupOwner +
                ", mGroupName='" + Utils.toSafeText(mGroupName) + '\'' +
                ", mGroupNumber='" + Utils.toSafeText(mGroupNumber) + '\'' +
                ", mCallType=" + mCallType +
                ", mState=" + mState +
                ", groupType=" + groupType +
                ", mResolutionRadio='" + mResolutionRadio + '\'' +
                ", mVideoSourceId='" + Utils.toSafeText(mVideoSourceId) + '\'' +
                ", mVideoSourceName='" + Utils.toSafeText(mVideoSourceName) + '\'' +
                '}';
    }

    /**
     * Covers every field that is parcelled, so a parcel round trip gives an object equal to the
     * original.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        GroupCallInfo info = (GroupCallInfo) o;

        if (mIsEmergency != info.mIsEmergency) return false;
        if (mIsBroadCastGroup != info.mIsBroadCastGroup) return false;
        if (mHotMicStatus != info.mHotMicStatus) return false;
        if (isGroupOwner != info.isGroupOwner) return false;
        if (mCallType != info.mCallType) return false;
        if (mState != info.mState) return false;
        if (groupType != info.groupType) return false;
        // The floor infos are compared by value through FloorInfo.equals, not by reference.
        if (mVoiceControl != null ? !mVoiceControl.equals(info.mVoiceControl) : info
                .mVoiceControl != null) {
            return false;
        }
        if (mVideoControl != null ? !mVideoControl.equals(info.mVideoControl) : info.mVideoControl
                != null) {
            return false;
        }
        if (mVideoSourceId != null ? !mVideoSourceId.equals(info.mVideoSourceId) : info
                .mVideoSourceId != null) {
            return false;
        }
        if (mVideoSourceName != null ? !mVideoSourceName.equals(info.mVideoSourceName) : info
                .mVideoSourceName != null) {
            return false;
        }
        if (mGroupName != null ? !mGroupName.equals(info.mGroupName) : info.mGroupName != null) {
            return false;
        }
        if (mGroupNumber != null ? !mGroupNumber.equals(info.mGroupNumber) : info.mGroupNumber !=
                null) {
            return false;
        }
        return mResolutionRadio != null ? mResolutionRadio.equals(info.mResolutionRadio) : info
                .mResolutionRadio == null;

    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals. The order differs from equals, which is fine, but a
        // field added to one method must be added to the other. Each boolean contributes 1 or 0.
        int result = mVoiceControl != null ? mVoiceControl.hashCode() : 0;
        result = 31 * result + (mVideoControl != null ? mVideoControl.hashCode() : 0);
        result = 31 * result + (mIsEmergency ? 1 : 0);
        result = 31 * result + (mIsBroadCastGroup ? 1 : 0);
        result = 31 * result + (mHotMicStatus ? 1 : 0);
        result = 31 * result + (isGroupOwner ? 1 : 0);
        result = 31 * result + (mGroupName != null ? mGroupName.hashCode() : 0);
        result = 31 * result + (mGroupNumber != null ? mGroupNumber.hashCode() : 0);
        result = 31 * result + (mVideoSourceId != null ? mVideoSourceId.hashCode() : 0);
        result = 31 * result + (mVideoSourceName != null ? mVideoSourceName.hashCode() : 0);
        result = 31 * result + mCallType;
        result = 31 * result + mState;
        result = 31 * result + groupType;
        result = 31 * result + (mResolutionRadio != null ? mResolutionRadio.hashCode() : 0);
        return result;
    }

    /**
     * Video source id and name default to empty strings. Their setters accept null, which parcels
     * and compares consistently.
     */
    private String mVideoSourceId = "";

    /**
     * Get the id of the speaking full-duplex audio user in video call.
     *
     * @return mVideoSourceId The speaking full-duplex audio user number.
     */
    public String getVideoSourceId() {
        return mVideoSourceId;
    }

    /**
     * Set the id of the speaking full-duplex audio user in video call.
     *
     * @param videoSourceId The speaking full-duplex audio user number.
     */
    public void setVideoSourceId(String videoSourceId) {
        this.mVideoSourceId = videoSourceId;
    }

    private String mVideoSourceName = "";

    /**
     * Get the name of the speaking full-duplex audio user in video call.
     *
     * @return mVideoSourceName The speaking full-duplex audio user name.
     */
    public String getVideoSourceName() {
        return mVideoSourceName;
    }

    /**
     * Set the name of the speaking full-duplex audio user in video call.
     *
     * @param videoSourceName The speaking full-duplex audio user name.
     */
    public void setVideoSourceName(String videoSourceName) {
        this.mVideoSourceName = videoSourceName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeParcelable also writes the class name, which the readParcelable call in the Parcel
        // constructor relies on. The flags are passed through unchanged.
        dest.writeParcelable(this.mVoiceControl, flags);
        dest.writeParcelable(this.mVideoControl, flags);
        // Booleans are written as 1 or 0 in a single byte. The reader treats any nonzero value as
        // true.
        dest.writeByte(this.mIsEmergency ? (byte) 1 : (byte) 0);
        dest.writeByte(this.mIsBroadCastGroup ? (byte) 1 : (byte) 0);
        dest.writeByte(this.mHotMicStatus ? (byte) 1 : (byte)0);
        dest.writeByte(this.isGroupOwner ? (byte) 1 : (byte) 0);
        dest.writeString(this.mGroupName);
        dest.writeString(this.mGroupNumber);
        dest.writeInt(this.mCallType);
        dest.writeInt(this.mState);
        dest.writeInt(this.groupType);
        // Written after the three ints and before the video source fields. The Parcel constructor
        // must keep this position.
        dest.writeString(this.mResolutionRadio);
        dest.writeString(this.mVideoSourceId);
        dest.writeString(this.mVideoSourceName);
    }

    /**
     * Defaults to the empty string and is neither parsed nor validated here. It is carried only as
     * text.
     */
    private String mResolutionRadio = "";

    public void setResolutionRadio(String resolutionRadio) {
        this.mResolutionRadio = resolutionRadio;
    }

    public String getResolutionRadio() {
        return mResolutionRadio;
    }
}

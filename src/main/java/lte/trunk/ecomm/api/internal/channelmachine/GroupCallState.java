/*
 * Mutable Parcelable holding one snapshot of a group call as reported by the channel service. It
 * carries call type, floor and group state, priority, ownership, an update flag, and group and
 * speaker numbers and names. writeToParcel and the Parcel constructor use one fixed order: four
 * ints, two int-encoded booleans, then four strings. They must change together, and both ends must
 * share that layout. clear() returns every field to the defaults a new instance starts with.
 */
package lte.trunk.ecomm.api.internal.channelmachine;

import android.os.Parcel;
import android.os.Parcelable;

public class GroupCallState implements Parcelable {
    private int mCallType = 0;
    private int mFloorState = 0;
    /**
     * The default 0 is the priority GroupCallChannel maps to an emergency call.
     */
    private int mPriority = 0;
    private int mGroupState = 0;
    private boolean mGroupOwner = false;
    /**
     * GroupCallChannel ignores states whose update flag is false, so a default or cleared instance
     * is never forwarded to its listener.
     */
    private boolean mUpdate = false;
    private String mGroupNumber = "";
    private String mGroupName = "";
    private String mSpeakerNumber = "";
    private String mSpeakerName = "";

    public GroupCallState() {

    }

    protected GroupCallState(Parcel in) {
        setCallType(in.readInt());
        setFloorState(in.readInt());
        setPriority(in.readInt());
        setGroupState(in.readInt());
        // Booleans arrive as ints, and only exactly 1 reads as true, matching the 1/0 that
        // writeToParcel emits.
        setGroupOwner(in.readInt() == 1);
        setUpdate(in.readInt() == 1);
        // readString can return null, so after unparcelling the string fields may be null even
        // though they default to empty.
        setGroupNumber(in.readString());
        setGroupName(in.readString());
        setSpeakerNumber(in.readString());
        setSpeakerName(in.readString());
    }

    public int getCallType() {
        return mCallType;
    }

    public void setCallType(int callType) {
        mCallType = callType;
    }

    public int getFloorState() {
        return mFloorState;
    }

    public void setFloorState(int floorState) {
        mFloorState = floorState;
    }

    public int getPriority() {
        return mPriority;
    }

    public void setPriority(int priority) {
        mPriority = priority;
    }

    public int getGroupState() {
        return mGroupState;
    }

    public void setGroupState(int groupState) {
        mGroupState = groupState;
    }

    public boolean isGroupOwner() {
        return mGroupOwner;
    }

    public void setGroupOwner(boolean owner) {
        mGroupOwner = owner;
    }

    public boolean isUpdate() {
        return mUpdate;
    }

    public void setUpdate(boolean update) {
        mUpdate = update;
    }

    public String getGroupNumber() {
        return mGroupNumber;
    }

    public void setGroupNumber(String grpNumber) {
        mGroupNumber = grpNumber;
    }

    public String getGroupName() {
        return mGroupName;
    }

    public void setGroupName(String grpName) {
        mGroupName = grpName;
    }

    public String getSpeakerNumber() {
        return mSpeakerNumber;
    }

    public void setSpeakerNumber(String speakerNumber) {
        mSpeakerNumber = speakerNumber;
    }

    public String getSpeakerName() {
        return mSpeakerName;
    }

    public void setSpeakerName(String speakerName) {
        mSpeakerName = speakerName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(getCallType());
        dest.writeInt(getFloorState());
        dest.writeInt(getPriority());
        dest.writeInt(getGroupState());
        // Booleans go out as 1 or 0 because the reader compares against 1.
        dest.writeInt(isGroupOwner() ? 1 : 0);
        dest.writeInt(isUpdate() ? 1 : 0);
        // Strings are written after all ints, in the order the constructor reads them.
        dest.writeString(getGroupNumber());
        dest.writeString(getGroupName());
        dest.writeString(getSpeakerNumber());
        dest.writeString(getSpeakerName());
    }

    public static final Parcelable.Creator<GroupCallState> CREATOR = new Parcelable.Creator<GroupCallState>() {
        @Override
        public GroupCallState createFromParcel(Parcel in) {
            return new GroupCallState(in);
        }

        @Override
        public GroupCallState[] newArray(int size) {
            return new GroupCallState[size];
        }
    };

    /**
     * Resets to the same values as the field initialisers, including the update flag false, so a
     * cleared state is again ignored by GroupCallChannel.
     */
    public void clear() {
        setCallType(0);
        setFloorState(0);
        setPriority(0);
        setGroupState(0);
        setGroupOwner(false);
        setUpdate(false);
        setGroupNumber("");
        setGroupName("");
        setSpeakerNumber("");
        setSpeakerName("");
    }
}

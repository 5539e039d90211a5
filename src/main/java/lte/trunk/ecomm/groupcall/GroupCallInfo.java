/*
 * Holds the state of one group call (group id, call type, call state, speaker number and name) and
 * moves it between components as an Android Parcelable. writeToParcel writes the two ints and then
 * the three strings, and CREATOR reads them back in the same order into a new instance, so the two
 * sides must be changed together.
 */
package lte.trunk.ecomm.groupcall;

import android.os.Parcel;
import android.os.Parcelable;

public class GroupCallInfo implements Parcelable {
    private static final int TYPE_NORMAL = 0;

    private static final int TYPE_ADHOC = 1;

    private static final int TYPE_BROADCAST = 2;

    private static final int STATE_IDLE = 0;

    private static final int STATE_LISTENING = 1;

    private static final int STATE_SPEAKING = 2;

    private static final int STATE_REQUEST_FAILED = 3;

    private static final String SPEAKING_NUMBER_ME = "sepaking...";
    private static final String SPEAKING_NAME_ME = "sepaking...";

    /**
     * The string fields start as empty strings, so a new object holds no nulls; only a setter or
     * unparceling can bring a null in.
     */
    private String groupId = "";

    private int callType;

    private int callState;

    private String speakerNumber = "";

    private String speakerName = "";

    public static final Parcelable.Creator<GroupCallInfo> CREATOR = new Parcelable.Creator<GroupCallInfo>() {
        @Override
        public GroupCallInfo createFromParcel(Parcel in) {
            GroupCallInfo groupCallInfo = new GroupCallInfo();
            // Reads must follow the exact write order (callType, callState, groupId,
            // speakerNumber, speakerName); swapping two same-typed reads would silently put values
            // into the wrong fields.
            groupCallInfo.callType = in.readInt();
            groupCallInfo.callState = in.readInt();
            // readString returns null when null was written, so these fields can come back null.
            groupCallInfo.groupId = in.readString();
            groupCallInfo.speakerNumber = in.readString();
            groupCallInfo.speakerName = in.readString();
            return groupCallInfo;
        }

        @Override
        public GroupCallInfo[] newArray(int size) {
            return new GroupCallInfo[size];
        }
    };

    @Override
    public int describeContents() {
        // Returning 0 tells the framework the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(callType);
        dest.writeInt(callState);
        dest.writeString(groupId);
        dest.writeString(speakerNumber);
        dest.writeString(speakerName);
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public int getCallType() {
        return callType;
    }

    public void setCallType(int callType) {
        this.callType = callType;
    }

    public int getCallState() {
        return callState;
    }

    public void setCallState(int callState) {
        this.callState = callState;
    }

    public String getSpeakerName() {
        return speakerName;
    }

    public void setSpeakerName(String speakerName) {
        this.speakerName = speakerName;
    }

    public String getSpeakerNumber() {
        return speakerNumber;
    }

    public void setSpeakerNumber(String speakerNumber) {
        this.speakerNumber = speakerNumber;
    }

}

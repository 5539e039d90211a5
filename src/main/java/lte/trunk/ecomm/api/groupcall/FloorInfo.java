package lte.trunk.ecomm.api.groupcall;

import android.os.Parcel;
import android.os.Parcelable;

import lte.trunk.tapp.sdk.common.Utils;

/**
 * Floor data class, including the basic information about floor control.
 */
public class FloorInfo implements Parcelable {
    /**Idle*/
    public static final int FLOOR_IDLE = 0;
    /**Token is owned by other people*/
    public static final int FLOOR_TOKEN_BY_OTHERS = 1;
    /**Token is owned by self*/
    public static final int FLOOR_TOKEN_BY_SELF = 2;
    /**The floor is waiting for the response*/
    public static final int FLOOR_WAITING = 3;
    /**
     * Name, number and state are the only fields. equals, hashCode and the parcel code all cover
     * exactly these three.
     */
    private String mTalkerName;
    private String mTalkerNumber;
    private int mState;

    /**
     * Get floor status, including:<br>
     *     FLOOR_IDLE: Idle<br>
     *     FLOOR_TOKEN_BY_OTHERS: Token is owned by other people<br>
     *     FLOOR_TOKEN_BY_SELF: Token is owned by self<br>
     *     FLOOR_WAITING: The floor is waiting for the response<br>
     * @return Floor status
     */
    public int getState() {
        return mState;
    }

    @Override
    public String toString() {
        // Name and number go through Utils.toSafeText so they are not logged raw. The state is
        // printed as its int value.
        return "FloorInfo{" +
                "mTalkerName='"
                + Utils.toSafeText(mTalkerName) + '\'' +
                ", mTalkerNumber='"
                + Utils.toSafeText(mTalkerNumber) + '\'' +
                ", mState=" + mState +
                '}';
    }

    /**
     * Set floor status
     * @param mState Floor status, including:<br>
     *     FLOOR_IDLE: Idle<br>
     *     FLOOR_TOKEN_BY_OTHERS: Token is owned by other people<br>
     *     FLOOR_TOKEN_BY_SELF: Token is owned by self<br>
     *     FLOOR_WAITING: The floor is waiting for the response<br>
     */
    public void setState(int mState) {
        // No range check, so any int is stored, not only the FLOOR_* values.
        this.mState = mState;
    }

    /**Constructor*/
    public FloorInfo() {

    }

    /**
     * Get the number of the talker, the unique identity of the user.
     * @return The number of the talker
     */
    public String getTalkerNumber() {
        return mTalkerNumber;
    }

    /**
     * Set the number of the talker, the unique identity of the user.
     * @param number The number of the talker
     */
    public void setTalkerNumber(String number) {
        mTalkerNumber = number;
    }

    /**
     * Get the name of the talker.
     * @return The name of the talker
     */
    public String getTalkerName() {
        return mTalkerName;
    }

    /**
     * Set the name of the talker.
     * @param name The name of the talker
     */
    public void setTalkerName(String name) {
        mTalkerName = name;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        FloorInfo floorInfo = (FloorInfo) o;

        // Comparison is null-safe: two null names or two null numbers count as equal.
        if (mState != floorInfo.mState) return false;
        if (mTalkerName != null ? !mTalkerName.equals(floorInfo.mTalkerName) : floorInfo
                .mTalkerName != null) {
            return false;
        }
        return mTalkerNumber != null ? mTalkerNumber.equals(floorInfo.mTalkerNumber) : floorInfo
                .mTalkerNumber == null;

    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals, so equal objects hash alike. Example: null name, null
        // number, state 2 gives 31*(31*0+0)+2 = 2.
        int result = mTalkerName != null ? mTalkerName.hashCode() : 0;
        result = 31 * result + (mTalkerNumber != null ? mTalkerNumber.hashCode() : 0);
        result = 31 * result + mState;
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order is name, number, state. The Parcel constructor must read in this same order,
        // or fields shift into each other.
        dest.writeString(this.mTalkerName);
        dest.writeString(this.mTalkerNumber);
        dest.writeInt(this.mState);
    }

    /**
     * Reads in the exact order writeToParcel writes.
     */
    protected FloorInfo(Parcel in) {
        this.mTalkerName = in.readString();
        this.mTalkerNumber = in.readString();
        this.mState = in.readInt();
    }

    /**
     * Required by Parcelable so readParcelable and array unmarshalling can rebuild instances.
     */
    public static final Parcelable.Creator<FloorInfo> CREATOR = new Parcelable
            .Creator<FloorInfo>() {
        @Override
        public FloorInfo createFromParcel(Parcel source) {
            return new FloorInfo(source);
        }

        @Override
        public FloorInfo[] newArray(int size) {
            return new FloorInfo[size];
        }
    };
}

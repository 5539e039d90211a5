/*
 * Carries one private call state across process boundaries as a Parcelable: call type, call state,
 * cause, an update flag, and the peer number and name. The Parcel constructor and writeToParcel
 * read and write the same six values in the same order, and CREATOR ties them together for
 * Android's unparcelling. PrivateCallChannel acts only on states whose update flag is set.
 */
package lte.trunk.ecomm.api.internal.channelmachine;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Private call state reported by the channel service. Field order in the Parcel constructor and in
 * writeToParcel must match exactly.
 */
public class PrivateCallState implements Parcelable {
    private int mCallType = 0;
    private int mCallState = 0;
    private int mCause = 0;
    private boolean mUpdate = false;
    private String mCallNumber = "";
    private String mCallName = "";

    public PrivateCallState() {

    }

    protected PrivateCallState(Parcel in) {
        setCallType(in.readInt());
        setCallState(in.readInt());
        setCause(in.readInt());
        // The flag travels as an int: it is written as 1 or 0 and read back as true only for 1.
        setUpdate(in.readInt() == 1);
        // readString gives null when null was written, so the number and name can be null after
        // unparcelling, even though a new instance starts with empty strings.
        setCallNumber(in.readString());
        setCallName(in.readString());
    }

    public int getCallType() {
        return mCallType;
    }

    public void setCallType(int callType) {
        mCallType = callType;
    }

    public int getCallState() {
        return mCallState;
    }

    public void setCallState(int callState) {
        mCallState = callState;
    }

    public int getCause() {
        return mCause;
    }

    public void setCause(int cause) {
        mCause = cause;
    }

    public boolean isUpdate() {
        return mUpdate;
    }

    public void setUpdate(boolean update) {
        mUpdate = update;
    }

    public String getCallNumber() {
        return mCallNumber;
    }

    public void setCallNumber(String callNumber) {
        mCallNumber = callNumber;
    }

    public String getCallName() {
        return mCallName;
    }

    public void setCallName(String callName) {
        mCallName = callName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(getCallType());
        dest.writeInt(getCallState());
        dest.writeInt(getCause());
        dest.writeInt(isUpdate() ? 1 : 0);
        dest.writeString(getCallNumber());
        dest.writeString(getCallName());
    }

    /**
     * Android finds the creator through this public static CREATOR field; newArray only allocates
     * empty slots.
     */
    public static final Parcelable.Creator<PrivateCallState> CREATOR = new Parcelable.Creator<PrivateCallState>() {
        @Override
        public PrivateCallState createFromParcel(Parcel in) {
            return new PrivateCallState(in);
        }

        @Override
        public PrivateCallState[] newArray(int size) {
            return new PrivateCallState[size];
        }
    };
}

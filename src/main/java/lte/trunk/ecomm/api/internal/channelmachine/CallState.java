/*
 * Parcelable wrapper carrying one private-call state and one group-call state across Binder. Each
 * part is written as an int flag followed by the part itself, or as a lone 0 when the part is
 * null. The Parcel constructor reads the same layout, so writeToParcel and CallState(Parcel) must
 * change together.
 */
package lte.trunk.ecomm.api.internal.channelmachine;

import android.os.Parcel;
import android.os.Parcelable;

public class CallState implements Parcelable {
    /**
     * Distinct flags for the two parts; the reader tests the matching bit, and a 0 marker means no
     * Parcelable follows.
     */
    private static final int FLAG_PARCELABLE_BIT1 = 0x1;
    private static final int FLAG_PARCELABLE_BIT2 = 0x2;

    private PrivateCallState mPrivateCallState = new PrivateCallState();
    private GroupCallState mGroupCallState = new GroupCallState();

    public CallState() {
    }

    protected CallState(Parcel in) {
        // When the bit is clear, or the object read is of another type, the default empty
        // PrivateCallState from the field initialiser is kept, not null.
        if ((in.readInt() & FLAG_PARCELABLE_BIT1) == FLAG_PARCELABLE_BIT1) {
            // Uses this class's loader to resolve the nested Parcelable's class.
            Parcelable priCallState = in.readParcelable(getClass().getClassLoader());
            if (priCallState instanceof PrivateCallState) {
                setPrivateCallState((PrivateCallState) priCallState);
            }
        }

        if ((in.readInt() & FLAG_PARCELABLE_BIT2) == FLAG_PARCELABLE_BIT2) {
            Parcelable grpCallState = in.readParcelable(getClass().getClassLoader());
            if (grpCallState instanceof GroupCallState) {
                setGroupCallState((GroupCallState) grpCallState);
            }
        }
    }

    public PrivateCallState getPrivateCallState() {
        return mPrivateCallState;
    }

    public void setPrivateCallState(PrivateCallState priCallState) {
        mPrivateCallState = priCallState;
    }

    public GroupCallState getGroupCallState() {
        return mGroupCallState;
    }

    public void setGroupCallState(GroupCallState grpCallState) {
        mGroupCallState = grpCallState;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null part is written as a bare 0 and comes back as a default instance, so null does
        // not survive a round trip.
        if (getPrivateCallState() != null) {
            dest.writeInt(FLAG_PARCELABLE_BIT1);
            dest.writeParcelable(getPrivateCallState(), flags);
        } else {
            dest.writeInt(0);
        }

        if (getGroupCallState() != null) {
            dest.writeInt(FLAG_PARCELABLE_BIT2);
            dest.writeParcelable(getGroupCallState(), flags);
        } else {
            dest.writeInt(0);
        }
    }

    public static final Parcelable.Creator<CallState> CREATOR = new Parcelable.Creator<CallState>() {
        @Override
        public CallState createFromParcel(Parcel in) {
            return new CallState(in);
        }

        @Override
        public CallState[] newArray(int size) {
            return new CallState[size];
        }
    };
}

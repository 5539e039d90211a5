/*
 * Carries the channel service state, a single int, as a Parcelable. The only constructor reads
 * from a Parcel, so instances come from CREATOR.
 */
package lte.trunk.ecomm.api.internal.channelmachine;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Service state of the channel service, one int.
 */
public class ServiceState implements Parcelable {
    /**
     * The zero stays only until the constructor overwrites it from the Parcel.
     */
    private int mState = 0;

    protected ServiceState(Parcel in) {
        mState = in.readInt();
    }

    public int getState() {
        return mState;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mState);
    }

    public static final Parcelable.Creator<ServiceState> CREATOR = new Parcelable.Creator<ServiceState>() {
        @Override
        public ServiceState createFromParcel(Parcel in) {
            return new ServiceState(in);
        }

        @Override
        public ServiceState[] newArray(int size) {
            return new ServiceState[size];
        }
    };
}

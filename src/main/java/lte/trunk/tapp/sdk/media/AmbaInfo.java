/*
 * Carries one device name across Binder as a Parcelable. writeToParcel writes the name as a single
 * string. The Parcel constructor used by CREATOR and readFromParcel both read it back from that
 * same position.
 */
package lte.trunk.tapp.sdk.media;

import android.os.Parcel;
import android.os.Parcelable;

public class AmbaInfo implements Parcelable {
    public String deviceName = "";

    public AmbaInfo() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.deviceName);
    }

    /**
     * Overwrites the name in place, so the parcel's read position must sit on a string written by
     * writeToParcel.
     */
    public void readFromParcel(Parcel source) {
        this.deviceName = source.readString();
    }

    protected AmbaInfo(Parcel source) {
        this.deviceName = "";
        this.deviceName = source.readString();
    }

    @Override
    public String toString() {
        return "name:" + this.deviceName;
    }

    public static final Parcelable.Creator<AmbaInfo> CREATOR = new Parcelable.Creator<AmbaInfo>() {
        public AmbaInfo createFromParcel(Parcel source) {
            return new AmbaInfo(source);
        }

        public AmbaInfo[] newArray(int size) {
            return new AmbaInfo[size];
        }
    };
}

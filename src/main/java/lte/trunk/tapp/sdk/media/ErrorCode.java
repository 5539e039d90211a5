/*
 * Sends one int between processes: writeToParcel writes code, and CREATOR rebuilds an ErrorCode
 * from it through the Parcel constructor.
 */
package lte.trunk.tapp.sdk.media;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The result code a PictureCallback gets with the picture, 0 when it was taken.
 */
public class ErrorCode implements Parcelable {
    /**
     * Public and mutable, with no range check, so any int passes through a Parcel unchanged.
     */
    public int code;

    public ErrorCode(int code) {
        this.code = code;
    }

    protected ErrorCode(Parcel source) {
        this.code = source.readInt();
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.code);
    }

    public static final Parcelable.Creator<ErrorCode> CREATOR = new Parcelable.Creator<ErrorCode>() {
        public ErrorCode createFromParcel(Parcel source) {
            return new ErrorCode(source);
        }

        public ErrorCode[] newArray(int size) {
            return new ErrorCode[size];
        }
    };
}

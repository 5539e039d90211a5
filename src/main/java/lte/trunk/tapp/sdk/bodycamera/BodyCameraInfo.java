/*
 * Parcelable holder for a body camera's device name. CREATOR rebuilds it from the single string
 * that writeToParcel writes.
 */
package lte.trunk.tapp.sdk.bodycamera;

import android.os.Parcel;
import android.os.Parcelable;

public class BodyCameraInfo implements Parcelable
{
    /**
     * Starts as an empty string, so toString on a fresh object gives "name:" with nothing after
     * it.
     */
    public String deviceName = "";

    public static final Parcelable.Creator<BodyCameraInfo> CREATOR =
            new Parcelable.Creator<BodyCameraInfo>()
            {

                @Override
                public BodyCameraInfo createFromParcel(Parcel source)
                {
                    return new BodyCameraInfo(source);
                }

                @Override
                public BodyCameraInfo[] newArray(int size)
                {
                    return new BodyCameraInfo[size];
                }
            };

    public BodyCameraInfo()
    {
    }

    protected BodyCameraInfo(Parcel in)
    {
        this.deviceName = in.readString();
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(this.deviceName);

    }

    /**
     * Public counterpart of the Parcel constructor for refilling an existing object. It must read
     * exactly the one string that writeToParcel writes.
     */
    public void readFromParcel(Parcel in)
    {
        this.deviceName = in.readString();

    }

    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder();
        sb.append("name:" + deviceName);
        return sb.toString();
    }
}

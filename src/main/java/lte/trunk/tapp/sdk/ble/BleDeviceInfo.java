/*
 * Carries a BLE device's name and MAC address across processes as a Parcelable. The framework
 * rebuilds instances through CREATOR. CREATOR calls the Parcel constructor, which reads the fields
 * back in the order writeToParcel wrote them.
 */
package lte.trunk.tapp.sdk.ble;

import android.os.Parcel;
import android.os.Parcelable;

public class BleDeviceInfo  implements Parcelable
{
    private String mDeviceName;

    private String mMacAddr;
    
    public static final Parcelable.Creator<BleDeviceInfo> CREATOR = new Parcelable.Creator<BleDeviceInfo>()
    {
        public BleDeviceInfo createFromParcel(Parcel in)
        {
            return new BleDeviceInfo(in);
        }

        public BleDeviceInfo[] newArray(int size)
        {
            return new BleDeviceInfo[size];
        }
    };

    public BleDeviceInfo(Parcel in)
    {
       readFromParcel(in);
    }
    
    /**
     * Leaves both fields null until the setters run; Parcel carries null strings, so they
     * round-trip as null.
     */
    public BleDeviceInfo()
    {
       
    }

    public int describeContents()
    {
        return 0;
    }

    /**
     * Writes the name first, then the address. readFromParcel must read in this same order or the
     * two values swap.
     */
    public void writeToParcel(Parcel parcel, int flags)
    {
        parcel.writeString(mDeviceName);
        parcel.writeString(mMacAddr);
    }

    private void readFromParcel(Parcel in)
    {
        mDeviceName = in.readString();
        mMacAddr = in.readString();
    }


    public String getmDeviceName()
    {
        return mDeviceName;
    }


    public void setmDeviceName(String mDeviceName)
    {
        this.mDeviceName = mDeviceName;
    }


    public String getmMacAddr()
    {
        return mMacAddr;
    }


    public void setmMacAddr(String mMacAddr)
    {
        this.mMacAddr = mMacAddr;
    }
    
}

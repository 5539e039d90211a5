/*
 * Carries the values for an encrypt-card authentication request (tun, imei, password, kdcAddr,
 * KdcPort, timesLeft) across process boundaries as a Parcelable. writeToParcel and readFromParcel
 * handle the six fields in the same order, and CREATOR rebuilds an instance through the private
 * Parcel constructor. EncryptManager.beginEncryptAuth hands it to the service.
 */
package lte.trunk.tapp.sdk.encrypt.pub;

import android.os.Parcel;
import android.os.Parcelable;

public class AuthReqMsgInfo implements Parcelable
{
    public String tun;

    public String imei;

    public String password;

    public String kdcAddr;

    /**
     * Neither public constructor sets timesLeft, so it stays 0 unless a caller assigns it or it is
     * read back from a Parcel.
     */
    public int KdcPort;
    public int timesLeft;

    /**
     * Starts the four strings as empty rather than null; both ints stay at 0.
     */
    public AuthReqMsgInfo()
    {
        tun = "";
        imei = "";
        password = "";
        kdcAddr = "";
    }

    public AuthReqMsgInfo(String tun, String imei, String password, String kdcAddr, int kdcPort)
    {
        this.tun = tun;
        this.imei = imei;
        this.password = password;
        this.kdcAddr = kdcAddr;
        this.KdcPort = kdcPort;
    }
    
    private AuthReqMsgInfo(Parcel source)
    {
        readFromParcel(source);
    }

    public static final Creator<AuthReqMsgInfo> CREATOR = new Parcelable.Creator<AuthReqMsgInfo>()
    {
        public AuthReqMsgInfo createFromParcel(Parcel source)
        {
            return new AuthReqMsgInfo(source);
        }

        public AuthReqMsgInfo[] newArray(int size)
        {
            return new AuthReqMsgInfo[size];
        }
    };

    @Override
    public int describeContents()
    {
        return 0;
    }

    /**
     * Must keep the exact field order used by readFromParcel; reordering either side shifts every
     * later value on the receiving end.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(tun);
        dest.writeString(imei);
        dest.writeString(password);
        dest.writeString(kdcAddr);
        dest.writeInt(KdcPort);
        dest.writeInt(timesLeft);
    }

    /**
     * Overwrites all six fields from the current Parcel position.
     */
    public void readFromParcel(Parcel reply)
    {
        tun = reply.readString();
        imei = reply.readString();
        password = reply.readString();
        kdcAddr = reply.readString();
        KdcPort = reply.readInt();
        timesLeft = reply.readInt();
    }

}

/*
 * Extends the version packet with one capability string, carried in the parcel after all the
 * parent's fields.
 */
package lte.trunk.tapp.sdk.xmpp.packet;

import android.os.Parcel;

/**
 * The version IQ with the terminal's capability, e.g. SupportCellID.
 */
public class VersionPacketPro extends VersionPacket
{
    private String capability;

    public VersionPacketPro()
    {
    }

    public VersionPacketPro(String name, String version, String os, String capability)
    {
        super(name, version, os);
        this.capability = capability;
    }

    public String getCapability()
    {
        return capability;
    }

    public void setCapability(String capability)
    {
        this.capability = capability;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // The capability is written last, after every field of VersionPacket and its parents, and
        // readFromParcel reads it last to match.
        super.writeToParcel(dest, flags);
        dest.writeString(capability);
    }

    @Override
    public void readFromParcel(Parcel source)
    {
        super.readFromParcel(source);
        capability = source.readString();
    }
}

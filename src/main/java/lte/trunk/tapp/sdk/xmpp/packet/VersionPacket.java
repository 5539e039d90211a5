/*
 * Carries a software name, version and os string through a parcel, on top of the IQ fields.
 * writeToParcel writes the parent's fields first and then name, version and os. readFromParcel
 * must read them back in that same order, and VersionPacketPro appends its own field after these.
 */
package lte.trunk.tapp.sdk.xmpp.packet;

import android.os.Parcel;

/**
 * The software version IQ: name, version and os.
 */
public class VersionPacket extends XmppIQ
{
    private String name;

    private String version;

    private String os;

    public VersionPacket()
    {
    }

    public VersionPacket(String name, String version, String os)
    {
        this.name = name;
        this.version = version;
        this.os = os;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getVersion()
    {
        return version;
    }

    public void setVersion(String version)
    {
        this.version = version;
    }

    public String getOs()
    {
        return os;
    }

    public void setOs(String os)
    {
        this.os = os;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // The parent's fields come first so the reader finds them at the same place; any change of
        // order here must be mirrored in readFromParcel.
        super.writeToParcel(dest, flags);
        dest.writeString(name);
        dest.writeString(version);
        dest.writeString(os);
    }

    @Override
    public void readFromParcel(Parcel source)
    {
        super.readFromParcel(source);
        name = source.readString();
        version = source.readString();
        os = source.readString();
    }
}

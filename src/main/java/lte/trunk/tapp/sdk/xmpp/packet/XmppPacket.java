/*
 * Base for every stanza that crosses a parcel: it holds the packet ID, to, from and an optional
 * error, and its single CREATOR rebuilds the right subclass. writeToParcel starts the parcel with
 * the concrete class name and then writes the base fields. CREATOR reads that name, creates the
 * class by reflection and calls readFromParcel, which reads the base fields before a subclass
 * reads its own. Writing and reading must follow the same order at every level of the hierarchy.
 */
package lte.trunk.tapp.sdk.xmpp.packet;

import android.os.Parcel;
import android.os.Parcelable;

import lte.trunk.tapp.sdk.log.MyLog;

/**
 * An XMPP stanza as it crosses the binder to and from the xmpp service: ID, addressing and error.
 * Subclasses add their own fields in writeToParcel/readFromParcel, after the parent's.
 */
public abstract class XmppPacket implements Parcelable
{
    private static final String TAG = "XMPP";

    private String packetID;

    private String to;

    private String from;

    private XmppError error;

    /**
     * One CREATOR serves every subclass: it rebuilds the concrete class whose name writeToParcel
     * put at the head of the parcel. Subclasses need a public no-argument constructor.
     */
    public static final Creator<XmppPacket> CREATOR = new Creator<XmppPacket>()
    {
        @Override
        public XmppPacket createFromParcel(Parcel source)
        {
            // The class name is consumed here and not in readFromParcel, so readFromParcel starts
            // at the packet ID.
            String className = source.readString();
            try
            {
                // The class is loaded with this class's loader and is not initialised at this
                // point. A name that is not an XmppPacket subclass is logged and yields null.
                Class<?> clazz = Class.forName(className, false, XmppPacket.class.getClassLoader());
                if (XmppPacket.class.isAssignableFrom(clazz))
                {
                    XmppPacket packet = (XmppPacket) clazz.newInstance();
                    packet.readFromParcel(source);
                    return packet;
                }
                MyLog.e(TAG, className + " is not a sub class of XmppPacket");
            }
            catch (Exception e)
            {
                // Any failure is logged and the parcel yields null, so callers must check the
                // result. Failures include an unknown class, a missing public no-argument
                // constructor, or bad data in readFromParcel.
                MyLog.e(TAG, "Create XmppPacket exception", e);
            }
            return null;
        }

        @Override
        public XmppPacket[] newArray(int size)
        {
            return new XmppPacket[size];
        }
    };

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(getClass().getName());
        dest.writeString(packetID);
        dest.writeString(to);
        dest.writeString(from);
        // A 0/1 flag marks whether the three error strings follow; readFromParcel reads them only
        // when the flag is non-zero.
        dest.writeInt(error == null ? 0 : 1);
        if (error != null)
        {
            dest.writeString(error.getType() == null ? null : error.getType().name());
            dest.writeString(error.getCondition());
            dest.writeString(error.getMessage());
        }
    }

    public void readFromParcel(Parcel source)
    {
        packetID = source.readString();
        to = source.readString();
        from = source.readString();
        if (source.readInt() != 0)
        {
            String type = source.readString();
            // Java evaluates arguments left to right, so the condition is read before the message,
            // matching the write order.
            error = new XmppError(type == null ? null : XmppError.Type.valueOf(type), source.readString(),
                    source.readString());
        }
    }

    public String getPacketID()
    {
        return packetID;
    }

    public void setPacketID(String packetID)
    {
        this.packetID = packetID;
    }

    public String getTo()
    {
        return to;
    }

    public void setTo(String to)
    {
        this.to = to;
    }

    public String getFrom()
    {
        return from;
    }

    public void setFrom(String from)
    {
        this.from = from;
    }

    public XmppError getError()
    {
        return error;
    }

    public void setError(XmppError error)
    {
        this.error = error;
    }
}

package lte.trunk.tapp.sdk.xmpp.packet;

import android.os.Parcel;

import java.util.Locale;

/**
 * An IQ stanza; the type is GET unless set.
 */
public class XmppIQ extends XmppPacket
{
    public enum Type
    {
        GET, SET, RESULT, ERROR;

        /**
         * The type of that name in any case, e.g. "result" gives RESULT.
         */
        public static Type fromString(String type)
        {
            return valueOf(type.toUpperCase(Locale.US));
        }
    }

    private Type type = Type.GET;

    public Type getType()
    {
        return type;
    }

    public void setType(Type type)
    {
        this.type = type;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        super.writeToParcel(dest, flags);
        dest.writeString(type == null ? null : type.name());
    }

    @Override
    public void readFromParcel(Parcel source)
    {
        super.readFromParcel(source);
        String name = source.readString();
        type = name == null ? null : Type.valueOf(name);
    }
}

/*
 * An immutable value holding an error's type, condition and text; XmppPacket parcels it as three
 * strings, with the type stored by its enum name.
 */
package lte.trunk.tapp.sdk.xmpp.packet;

/**
 * The error of a stanza: its type, condition and text.
 */
public class XmppError
{
    public enum Type
    {
        AUTH, CANCEL, CONTINUE, MODIFY, WAIT
    }

    private final Type type;

    private final String condition;

    private final String message;

    public XmppError(Type type, String condition, String message)
    {
        this.type = type;
        this.condition = condition;
        this.message = message;
    }

    public Type getType()
    {
        return type;
    }

    public String getCondition()
    {
        return condition;
    }

    public String getMessage()
    {
        return message;
    }
}

/*
 * Event header holding a package name with an optional id parameter; getEvent returns the trimmed
 * text before the first ';'.
 */
package lte.trunk.tapp.sip.sip.header;

/**
 * The Event header "package;id=value".
 */
public class EventHeader extends Header
{
    public EventHeader(String event, String id)
    {
        super("Event", event);
        // A null id leaves the header as the bare package name.
        if (id != null)
        {
            setParameter("id", id);
        }
    }

    public EventHeader(Header header)
    {
        super(header);
    }

    public String getEvent()
    {
        int semi = mValue.indexOf(';');
        return ((semi < 0) ? mValue : mValue.substring(0, semi)).trim();
    }

    public String getId()
    {
        return getParameter("id");
    }
}

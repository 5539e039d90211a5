/*
 * Parses and prints an address made of an optional quoted display name in front of a URL in angle
 * brackets.
 */
package lte.trunk.tapp.sip.sip.address;

/**
 * An address with an optional display name: "Name" <sip:user@host>.
 */
public class NameAddress
{
    private String mName;

    private SipURL mUrl;

    public NameAddress(SipURL url)
    {
        mUrl = url;
    }

    public NameAddress(String address)
    {
        String text = address.trim();
        int lt = text.indexOf('<');
        // With '<', the text before it is the display name with its surrounding quotes removed,
        // and an empty name gives null. The URL then runs to '>', or to the end if '>' is missing.
        // Without '<', the whole text is the URL.
        if (lt >= 0)
        {
            String name = text.substring(0, lt).trim();
            if (name.startsWith("\"") && name.endsWith("\"") && name.length() >= 2)
            {
                name = name.substring(1, name.length() - 1);
            }
            mName = (name.length() == 0) ? null : name;
            int gt = text.indexOf('>', lt);
            mUrl = new SipURL(text.substring(lt + 1, (gt < 0) ? text.length() : gt));
        }
        else
        {
            mUrl = new SipURL(text);
        }
    }

    public SipURL getAddr()
    {
        return mUrl;
    }

    public String getDisplayName()
    {
        return mName;
    }

    @Override
    public String toString()
    {
        // Always prints the URL in angle brackets, adding the quoted name only when one is set.
        return ((mName == null) ? "" : "\"" + mName + "\" ") + "<" + mUrl + ">";
    }
}

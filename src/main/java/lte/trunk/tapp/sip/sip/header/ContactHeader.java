package lte.trunk.tapp.sip.sip.header;

import lte.trunk.tapp.sip.sip.address.NameAddress;

/**
 * The Contact header "<sip:user@host:port>;params".
 */
public class ContactHeader extends Header
{
    public ContactHeader(Header header)
    {
        super(header);
    }

    public ContactHeader(NameAddress address)
    {
        super("Contact", address.toString());
    }

    /**
     * With one parameter ";name=value" (a null value gives a bare ";name").
     */
    public ContactHeader(NameAddress address, String name, String value)
    {
        this(address);
        if (name != null)
        {
            setParameter(name, value);
        }
    }

    /**
     * With a q value, an ICSI reference and a feature tag; each may be null.
     */
    public ContactHeader(NameAddress address, String qvalue, String icsi, String feature)
    {
        this(address, "q", qvalue);
        if (qvalue == null)
        {
            removeParameter("q");
        }
        if (icsi != null)
        {
            setParameter("+g.3gpp.icsi-ref", icsi);
        }
        if (feature != null)
        {
            mValue = mValue + ";" + feature;
        }
    }

    public NameAddress getNameAddress()
    {
        int semi = mValue.indexOf(';', Math.max(mValue.indexOf('>'), 0));
        return new NameAddress((semi < 0) ? mValue : mValue.substring(0, semi));
    }

    /**
     * The expires parameter in seconds, or -1 when absent.
     */
    public int getExpireTimes()
    {
        String expires = getParameter("expires");
        try
        {
            return (expires == null) ? -1 : Integer.parseInt(expires.trim());
        }
        catch (NumberFormatException e)
        {
            return -1;
        }
    }
}

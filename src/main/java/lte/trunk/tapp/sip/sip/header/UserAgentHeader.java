package lte.trunk.tapp.sip.sip.header;

/**
 * The User-Agent header (or Server header of a response).
 */
public class UserAgentHeader extends Header
{
    public UserAgentHeader(String info)
    {
        super("User-Agent", info);
    }

    public UserAgentHeader(Header header)
    {
        super(header);
    }

    public String getInfo()
    {
        return mValue;
    }
}

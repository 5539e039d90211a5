/*
 * Keeps a SIP URL as one string and extracts its user, host and port with index searches on each
 * call.
 */
package lte.trunk.tapp.sip.sip.address;

/**
 * A SIP URL "sip:user@host:port;param=value".
 */
public class SipURL
{
    private String mUrl;

    public SipURL(String url)
    {
        // Text without a sip:, sips: or tel: scheme gets sip: put in front, e.g. "user@host"
        // becomes "sip:user@host".
        mUrl = url.startsWith("sip:") || url.startsWith("sips:") || url.startsWith("tel:") ? url : "sip:" + url;
    }

    public SipURL(String user, String host, int port)
    {
        mUrl = "sip:" + ((user == null) ? "" : user + "@") + host + ((port > 0) ? ":" + port : "");
    }

    private String hostPortPart()
    {
        // Drops the scheme and any ';' parameters, then keeps what follows '@', e.g.
        // "sip:u@h:5060;transport=udp" gives "h:5060".
        String rest = mUrl.substring(mUrl.indexOf(':') + 1);
        int semi = rest.indexOf(';');
        if (semi >= 0)
        {
            rest = rest.substring(0, semi);
        }
        int at = rest.indexOf('@');
        return (at >= 0) ? rest.substring(at + 1) : rest;
    }

    public String getUserName()
    {
        String rest = mUrl.substring(mUrl.indexOf(':') + 1);
        int at = rest.indexOf('@');
        return (at >= 0) ? rest.substring(0, at) : null;
    }

    public String getHost()
    {
        String hostPort = hostPortPart();
        int colon = hostPort.indexOf(':');
        return (colon >= 0) ? hostPort.substring(0, colon) : hostPort;
    }

    /**
     * The port, or -1 when the URL names none.
     */
    public int getPort()
    {
        String hostPort = hostPortPart();
        int colon = hostPort.indexOf(':');
        try
        {
            // A port that is not a number also gives -1.
            return (colon >= 0) ? Integer.parseInt(hostPort.substring(colon + 1)) : -1;
        }
        catch (NumberFormatException e)
        {
            return -1;
        }
    }

    @Override
    public boolean equals(Object obj)
    {
        // Compares the full strings, so any difference in case, in parameters or in an explicit
        // port makes two URLs unequal.
        return (obj instanceof SipURL) && mUrl.equals(obj.toString());
    }

    @Override
    public int hashCode()
    {
        return mUrl.hashCode();
    }

    @Override
    public String toString()
    {
        return mUrl;
    }
}

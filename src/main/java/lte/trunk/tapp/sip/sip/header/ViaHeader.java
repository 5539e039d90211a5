/*
 * Builds and reads a Via value of the form "SIP/2.0/PROTO host:port;params". The readers split the
 * stored text again on each call, and parameters go through the Header methods.
 */
package lte.trunk.tapp.sip.sip.header;

/**
 * The Via header "SIP/2.0/UDP host:port;branch=z9hG4bK...;rport".
 */
public class ViaHeader extends Header
{
    public ViaHeader(String protocol, String host, int port, String branch)
    {
        // The protocol is upper-cased with a fixed locale, so "udp" gives "UDP" whatever the
        // default locale is.
        super("Via", "SIP/2.0/" + protocol.toUpperCase(java.util.Locale.US) + " " + host + ":" + port);
        // rport goes in as a bare flag before branch, giving "...;rport;branch=...".
        setParameter("rport", null);
        setParameter("branch", branch);
    }

    public ViaHeader(Header header)
    {
        super(header);
    }

    public String getBranch()
    {
        return getParameter("branch");
    }

    public void setBranchParam(String branch)
    {
        setParameter("branch", branch);
    }

    public boolean hasReceivedParam()
    {
        return hasParameter("received");
    }

    public String getReceivedParam()
    {
        return getParameter("received");
    }

    /**
     * Asks the server to reuse this connection (RFC 5923).
     */
    public void setAlias()
    {
        setParameter("alias", null);
    }

    public String getProtocol()
    {
        String sent = mValue.trim().split("\\s+")[0];
        // Returns the part after the last '/' of the first word: "SIP/2.0/TCP" gives "TCP".
        return sent.substring(sent.lastIndexOf('/') + 1);
    }

    public String getHost()
    {
        String hostPort = hostPort();
        int colon = hostPort.indexOf(':');
        return (colon < 0) ? hostPort : hostPort.substring(0, colon);
    }

    public int getPort()
    {
        String hostPort = hostPort();
        int colon = hostPort.indexOf(':');
        // Without a ':' in the host part, the default SIP port 5060 is returned.
        return (colon < 0) ? 5060 : Integer.parseInt(hostPort.substring(colon + 1));
    }

    private String hostPort()
    {
        // Takes the text after the first whitespace and cuts it at the first ';': "SIP/2.0/TCP
        // host:5070;branch=z" gives "host:5070", and so port 5070.
        String rest = mValue.trim().split("\\s+", 2)[1];
        int semi = rest.indexOf(';');
        return ((semi < 0) ? rest : rest.substring(0, semi)).trim();
    }
}

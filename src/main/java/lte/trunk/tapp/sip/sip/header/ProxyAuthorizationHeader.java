/*
 * Credentials answering a proxy challenge, filled in through the add methods inherited from
 * AuthHeader.
 */
package lte.trunk.tapp.sip.sip.header;

/**
 * The Proxy-Authorization header.
 */
public class ProxyAuthorizationHeader extends AuthHeader
{
    public ProxyAuthorizationHeader(String value)
    {
        super("Proxy-Authorization", value);
    }

    public ProxyAuthorizationHeader(Header header)
    {
        super(header);
    }
}

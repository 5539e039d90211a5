/*
 * Digest challenge from a proxy, read through the inherited realm, nonce, opaque and qop getters.
 */
package lte.trunk.tapp.sip.sip.header;

/**
 * The Proxy-Authenticate header.
 */
public class ProxyAuthenticateHeader extends AuthHeader
{
    public ProxyAuthenticateHeader(String value)
    {
        super("Proxy-Authenticate", value);
    }

    public ProxyAuthenticateHeader(Header header)
    {
        super(header);
    }
}

/*
 * Digest challenge from a server, read through the inherited realm, nonce, opaque and qop getters.
 */
package lte.trunk.tapp.sip.sip.header;

/**
 * The WWW-Authenticate header.
 */
public class WwwAuthenticateHeader extends AuthHeader
{
    public WwwAuthenticateHeader(String value)
    {
        super("WWW-Authenticate", value);
    }

    public WwwAuthenticateHeader(Header header)
    {
        super(header);
    }
}

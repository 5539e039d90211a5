/*
 * Authentication-Info header; its nextnonce is read with the same comma-separated parser as the
 * Digest headers.
 */
package lte.trunk.tapp.sip.sip.header;

/**
 * The Authentication-Info header.
 */
public class AuthenticationInfoHeader extends AuthHeader
{
    public AuthenticationInfoHeader(String value)
    {
        super("Authentication-Info", value);
    }

    public AuthenticationInfoHeader(Header header)
    {
        super(header);
    }

    public String getNextnonceParameter()
    {
        return getAuthParameter("nextnonce");
    }
}

/*
 * Credentials header sent to a server, filled in through the add methods inherited from
 * AuthHeader.
 */
package lte.trunk.tapp.sip.sip.header;

/**
 * The Authorization header.
 */
public class AuthorizationHeader extends AuthHeader
{
    public AuthorizationHeader(String value)
    {
        super("Authorization", value);
    }

    public AuthorizationHeader(Header header)
    {
        super(header);
    }
}

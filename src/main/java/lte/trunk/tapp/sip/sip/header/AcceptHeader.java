/*
 * Accept header naming the body types the sender can take.
 */
package lte.trunk.tapp.sip.sip.header;

/**
 * The Accept header.
 */
public class AcceptHeader extends Header
{
    public AcceptHeader(String value)
    {
        super("Accept", value);
    }
}

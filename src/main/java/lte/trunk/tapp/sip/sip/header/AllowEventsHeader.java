/*
 * Allow-Events header listing the event packages the sender supports.
 */
package lte.trunk.tapp.sip.sip.header;

/**
 * The Allow-Events header.
 */
public class AllowEventsHeader extends Header
{
    public AllowEventsHeader(String value)
    {
        super("Allow-Events", value);
    }
}

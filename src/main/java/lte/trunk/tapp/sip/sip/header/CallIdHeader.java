/*
 * Call-ID header that identifies a dialog; getCallId returns the stored value with surrounding
 * whitespace trimmed.
 */
package lte.trunk.tapp.sip.sip.header;

/**
 * The Call-ID header.
 */
public class CallIdHeader extends Header
{
    public CallIdHeader(String callId)
    {
        super("Call-ID", callId);
    }

    public CallIdHeader(Header header)
    {
        super(header);
    }

    public String getCallId()
    {
        return mValue.trim();
    }
}

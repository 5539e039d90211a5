/*
 * Expires header in seconds; getDeltaSeconds parses the trimmed value and throws
 * NumberFormatException when it is not an integer.
 */
package lte.trunk.tapp.sip.sip.header;

/**
 * The Expires header, in seconds.
 */
public class ExpiresHeader extends Header
{
    public ExpiresHeader(String seconds)
    {
        super("Expires", seconds);
    }

    public ExpiresHeader(Header header)
    {
        super(header);
    }

    public int getDeltaSeconds()
    {
        return Integer.parseInt(mValue.trim());
    }
}

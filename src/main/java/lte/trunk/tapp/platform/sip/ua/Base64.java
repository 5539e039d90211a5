package lte.trunk.tapp.platform.sip.ua;

/**
 * Base64 (RFC 4648) of the key material carried in SIP bodies; the text is handled as bytes.
 */
public class Base64
{
    /**
     * Null when the text is not Base64.
     */
    public static byte[] decode(String text)
    {
        try
        {
            return java.util.Base64.getMimeDecoder().decode(text);
        }
        catch (IllegalArgumentException e)
        {
            return null;
        }
    }

    public static byte[] encode(byte[] data)
    {
        return java.util.Base64.getEncoder().encode(data);
    }
}

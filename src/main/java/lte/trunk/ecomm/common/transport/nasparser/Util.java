package lte.trunk.ecomm.common.transport.nasparser;

/**
 * Hex and time stamp conversions of the NAS short message codec. A NAS time stamp is six octets,
 * the low 48 bits of the millisecond time, most significant octet first.
 */
public class Util
{
    private static final int NAS_TIMESTAMP_LEN = 6;

    /**
     * Two lower-case hex digits per byte.
     */
    public static String byte2hex(byte[] bytes)
    {
        StringBuilder sb = new StringBuilder();
        if (bytes == null)
        {
            return "";
        }
        for (byte b : bytes)
        {
            sb.append("0123456789abcdef".charAt((b >> 4) & 0xf));
            sb.append("0123456789abcdef".charAt(b & 0xf));
        }
        return sb.toString();
    }

    public static String bytesToHexString(byte[] bytes)
    {
        return byte2hex(bytes);
    }

    /**
     * Reads pairs of hex digits; a trailing odd digit is ignored.
     */
    public static byte[] hex2byte(String hex)
    {
        if (hex == null)
        {
            return new byte[0];
        }
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++)
        {
            bytes[i] = (byte) ((hexCharToInt(hex.charAt(2 * i)) << 4) | hexCharToInt(hex.charAt(2 * i + 1)));
        }
        return bytes;
    }

    public static int hexCharToInt(char c)
    {
        return Character.digit(c, 16);
    }

    public static byte[] timeStampLongToNasByte(long timeStamp)
    {
        byte[] bytes = new byte[NAS_TIMESTAMP_LEN];
        for (int i = NAS_TIMESTAMP_LEN - 1; i >= 0; i--)
        {
            bytes[i] = (byte) (timeStamp & 0xff);
            timeStamp >>= 8;
        }
        return bytes;
    }

    public static long nasStringTotimeStampLong(String timeStamp)
    {
        long value = 0;
        for (byte b : hex2byte(timeStamp))
        {
            value = (value << 8) | (b & 0xff);
        }
        return value;
    }
}

/*
 * Converts between byte arrays and strings of hex digits, two characters per byte, in both
 * directions.
 */
package lte.trunk.tapp.platform.sip.ua.utils;

import android.text.TextUtils;

public class AsciiToByteUtil
{

    // / <summary>
    // / 将16进制数数组打印为字符串形式的16进制数组
    // / 144 -> "90"
    // / </summary>
    public static String HexToAsciiString(byte[] msg)
    {
        if (msg == null)
        {
            return null;
        }
        // An empty array leaves output null, so the result is null rather than an empty string;
        // each byte adds exactly two lowercase digits, with a leading zero kept.
        int len = msg.length;
        String output = null;
        for (int i = 0; i < len; i++)
        {
            // Masking with 0xF undoes the sign extension of the shift: byte 0x90 is -112, -112 >>
            // 4 is -7, and the low four bits of -7 are 9, so the byte prints as "90".
            byte high = (byte) ((msg[i] >> 4) & 0xF);
            byte low = (byte) (msg[i] & 0xF);
            if (output == null)
            {
                output = Integer.toHexString(high);
                output += Integer.toHexString(low);
            }
            else
            {
                output += Integer.toHexString(high);
                output += Integer.toHexString(low);
            }
        }

        return output;

    }

    // / <summary>
    // / 将字符串表达的16进制数转为真正的16进制数字
    // / "90" -> 144
    // / </summary>
    public static byte[] AsciiStringToHex(String msg)
    {
        if (TextUtils.isEmpty(msg))
        {
            return null;
        }
        // Null or empty input returns null, and an odd length drops the last character because the
        // length is halved; any non-hex character makes Integer.decode throw
        // NumberFormatException.
        byte[] output = new byte[msg.length() / 2];
        for (int i = 0; i < msg.length() / 2; i++)
        {
            String highDigit = "0x" + msg.charAt(i * 2);
            String lowDigit = "0x" + msg.charAt(i * 2 + 1);
            int byteHigh = Integer.decode(highDigit);
            int byteLow = Integer.decode(lowDigit);

            // For "90", 9 << 4 is 144, which casts to byte -112 (0x90), and adding the low digit 0
            // leaves it unchanged.
            output[i] = (byte) (byteHigh << 4);
            output[i] += byteLow;
        }

        return output;

    }

}

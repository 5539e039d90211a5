/*
 * Converts between raw bytes and lowercase hex-digit strings, two digits per byte, high nibble
 * first. HexToAsciiString renders bytes as text, and AsciiStringToHex parses that text back, so
 * the two round-trip for even-length input.
 */
package lte.trunk.tapp.poc.encrypt.utils;

import android.text.TextUtils;

/**
 * ASCII码与字节转换工具

 */
public class AsciiToByteUtil
{

    //本函数是进行解压的逆操作
    /**
     *
     * @param msg 需要解压的数据
     * @return 返回字符串
     */
    public static String HexToAsciiString(byte[] msg)
    {
        // A null array returns null. An empty array also returns null, because temp is never
        // assigned.
        if (msg == null)
        {
            return null;
        }
        int len = msg.length;
        byte b1;
        byte b2;
        String temp = null;
        for(int i = 0; i < len; i++)
        {
            //高四位清0
            b1 = (byte) (((byte) (msg[i] >> 4)) & 0x0f);
            // The mask keeps the low nibble, so each byte always adds exactly two characters, e.g.
            // 0xA5 (-91) yields "a" then "5".
            b2 = (byte) (msg[i] & 0x0f);
            if (temp == null)
            {
                //十六进制
                temp = Integer.toHexString(b1);
                temp += Integer.toHexString(b2);
            }
            else
            {
                temp += Integer.toHexString(b1);
                temp += Integer.toHexString(b2);
            }
        }
        return temp;
    }

    /**
     *
     * @param msg 需要压缩的字符
     * @return 返回字节数组
     */
    public static byte[] AsciiStringToHex(String msg)
    {
        // A null or empty string returns null, not an empty array.
        if (TextUtils.isEmpty(msg))
        {
            return null;
        }
        //一个byte可以存储两个十六进制
        byte[] temp = new byte[msg.length() / 2];
        // An odd-length string drops its last character, since the length is halved with integer
        // division.
        String tmp0;
        String tmp1;
        for(int i = 0; i < (msg.length() / 2); i++)
        {
            //遍历每隔两个，进行合并操作
            tmp0 = "0x" + msg.charAt(i * 2);
            tmp1 = "0x" + msg.charAt((i * 2) + 1);
            // The "0x" prefix makes Integer.decode read one hex digit, e.g. 'a' gives 10; a
            // non-hex character throws NumberFormatException.
            int byteHigh = Integer.decode(tmp0);
            int byteLow = Integer.decode(tmp1);
            // For example "a5" gives (10<<4)+5 = 165, stored as the byte -91.
            temp[i] = (byte) ((byteHigh << 4) + byteLow);
        }
        return temp;
    }

}

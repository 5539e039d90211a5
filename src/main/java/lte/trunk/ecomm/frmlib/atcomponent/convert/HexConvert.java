/*
 * Converts between byte arrays and their lowercase hexadecimal text, two characters per byte with
 * the high nibble first.
 */
package lte.trunk.ecomm.frmlib.atcomponent.convert;

/**
 * 进制转换
 */
public class HexConvert {
    /**
     * 16进制转ascii的可见字符串
     * 
     * @param msg
     *            待编码的字节序列数组
     * @return ascii可见字符序列
     */
    public static String HexToAsciiString(byte[] msg) {
        // An empty array leaves output null, so the caller gets null rather than an empty string.
        int len = msg.length;
        String output = null;
        for (int i = 0; i < len; i++) {
            byte high = (byte) (msg[i] >> 4);
            // The mask after the shift is needed because a negative byte sign-extends: 0xFF shifts
            // to -1, and & 0xf turns that into 15, giving "f".
            high = (byte) (high & 0xf);
            byte low = (byte) (msg[i] & 0xf);
            if (output == null) {
                output = Integer.toHexString(high);
                output += Integer.toHexString(low);
            } else {
                output += Integer.toHexString(high);
                output += Integer.toHexString(low);
            }
            
        }
        return output;
    }
    
    /**
     * ascii的可见字符转字节数组
     * 
     * @param msg
     *            ascii可见字符串序列
     * @return 字节序列数组
     */
    public static byte[] AsciiStringToHex(String msg) {
        // An odd trailing character is dropped by the integer division. A character that is not a
        // hex digit makes Integer.decode throw NumberFormatException.
        byte[] output = new byte[msg.length() / 2];
        for (int i = 0; i < msg.length() / 2; i++) {

            String tmp0 = "0x" + msg.charAt(i * 2);
            String tmp1 = "0x" + msg.charAt(i * 2 + 1);
            int byteHigh = Integer.decode(tmp0);
            int byteLow = Integer.decode(tmp1);

            // For "1a" this is (1 << 4) + 10 = 26.
            output[i] = (byte) ((byteHigh << 4) + byteLow);
        }
        return output;
    }
}

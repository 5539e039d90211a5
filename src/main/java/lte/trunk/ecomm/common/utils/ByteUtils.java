/*
 * Converts between longs and big-endian byte arrays, joins byte arrays, renders bytes as binary or
 * hex text and parses hex text back. bytesToInt2 builds on bytesToLong2, and formatBinary uses
 * bytesToInt2 on each 4-byte chunk.
 */
package lte.trunk.ecomm.common.utils;

import android.annotation.TargetApi;
import android.os.Build;

import java.util.Arrays;

public class ByteUtils {

    /**
     * Writes the low byteSize bytes of value most significant first; for 0x1234 with byteSize 3
     * the result is 00 12 34.
     */
    public static byte[] longToBytes2(long value, int byteSize) {
        byte[] src = new byte[byteSize];
        for (int i = 0; i < byteSize; i++) {
            src[i] = (byte) ((value >> 8 * (byteSize - 1 - i)) & 0xFF);
        }
        return src;
    }

    /**
     * Keeps only the low 32 bits of the assembled long.
     */
    public static int bytesToInt2(byte[] src) {
        return (int) (bytesToLong2(src));
    }

    /**
     * Reads the bytes as one unsigned big-endian number; an empty array gives 0, and beyond 8
     * bytes the earliest ones are shifted out.
     */
    public static long bytesToLong2(byte[] src) {
        long value = 0;
        int byteSize = src.length;
        for (int i = 0; i < byteSize; i++) {
            value <<= 8;
            value |= (src[i] & 0xFF);
        }
        return value;
    }

    /**
     * The string is encoded with the platform default charset; a null string returns src0 itself.
     */
    public static byte[] byteMerge(byte[] src0, String src1) {
        byte[] dst = null;
        if (src1 != null) {
            dst = byteMerge(src0, src1.getBytes());
        } else {
            dst = src0;
        }
        return dst;
    }

    /**
     * A null on either side returns the other array as-is, with no copy; when both are present a
     * new array holds src0 then src1.
     */
    public static byte[] byteMerge(byte[] src0, byte[] src1) {
        if (src0 == null) {
            return src1;
        } else if (src1 == null) {
            return src0;
        }
        byte[] dst = new byte[src0.length + src1.length];
        System.arraycopy(src0, 0, dst, 0, src0.length);
        System.arraycopy(src1, 0, dst, src0.length, src1.length);
        return dst;
    }

    /**
     * Prints 4 bytes per line, each as 8 binary digits and a space; zero-padding then keeping the
     * last byteCount*8 digits restores leading zeros, so {5} gives "00000101 ". An empty array
     * gives "".
     */
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public static String formatBinary(byte[] src) {
        StringBuffer sb = new StringBuffer();
        String str;
        for (int i = 0; i < (src.length + 3) / 4; i++) {
            int byteCount;
            byte[] dst;
            if (src.length > i * 4 + 4) {
                byteCount = 4;
                dst = Arrays.copyOfRange(src, i * 4, i * 4 + 4);
            } else {
                byteCount = src.length - i * 4;
                dst = Arrays.copyOfRange(src, i * 4, src.length);
            }
            str = "00000000000000000000000000000000000000000000" + Integer.toBinaryString(bytesToInt2(dst));
            str = str.substring(str.length() - byteCount * 8, str.length());
            for (int j = 0; j < byteCount; j++) {
                sb.append(str.substring(j * 8, (j + 1) * 8) + " ");
            }
            sb.append("\n");
        }
        return sb.toString();
    }

    /**
     * Func：Convert hexadecimal to ASCII string
     * 
     * @param：msg, Convert data
     * @return: ASCII string
     */
    public static String HexToAsciiString(byte[] msg) {
        // Each byte becomes two lowercase hex digits, high nibble first, so 0xA3 gives "a3"; an
        // empty array returns null.
        int len = msg.length;
        String output = null;

        for (int i = 0; i < len; i++) {
            byte high = (byte) (msg[i] >> 4);
            high = (byte) (high & 0x0F);
            byte low = (byte) (msg[i] & 0x0F);

            if (output == null) {
                output = Integer.toHexString((int) high);
                output += (Integer.toHexString((int) low));
            } else {
                output += (Integer.toHexString((int) high));
                output += (Integer.toHexString((int) low));
            }
        }

        return output;
    }

    /**
     * Func：Convert Ascii String to hexadecimal
     * 
     * @param：msg, Convert data
     * @return: byte array
     */
    public static byte[] AsciiStringToHex(String msg) {
        // Reads each pair of hex digits into one byte, so "a3" gives 163 stored as -93; a trailing
        // odd character is ignored and a non-hex digit makes Integer.decode throw
        // NumberFormatException.
        int len = msg.length();
        byte[] output = new byte[len / 2];

        for (int i = 0; i < len / 2; i++) {
            String tmp0 = "0x" + msg.charAt(i * 2);
            String tmp1 = "0x" + msg.charAt(i * 2 + 1);

            int byteHigh = Integer.decode(tmp0);
            int byteLow = Integer.decode(tmp1);

            output[i] = (byte) ((byteHigh << 4) + byteLow);
        }

        return output;
    }
}

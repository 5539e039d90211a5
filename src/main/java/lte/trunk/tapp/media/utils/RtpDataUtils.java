/*
 * Builds minimal RTP and RTCP packets and reads or writes big-endian header fields by byte range
 * through getLong and setLong, whose third argument is an exclusive end index, not a length. Also
 * gives hex dumps and helpers for the low four bits of a final byte.
 */
package lte.trunk.tapp.media.utils;

public class RtpDataUtils {

    public static byte[] createRtpNatHeartbeat() {
        // Two zero bytes, with no RTP header at all.
        byte[] data = new byte[2];
        data[0] = (byte) 0x00;
        data[1] = (byte) 0x00;

        return data;
    }

    public static byte[] createShortestRtp() {
        byte[] data = new byte[12];
        // 0x80 sets the RTP version to 2 with no padding, extension or CSRCs; every other field of
        // the 12-byte header stays zero.
        data[0] = (byte) Integer.parseInt("10000000", 2);
        return data;
    }

    public static byte[] createShortestRtcpRR() {
        byte[] data = new byte[8];
        data[0] = (byte) Integer.parseInt("10000000", 2);
        // RTCP receiver report header: packet type 0xC9 (201), length field 1
        data[1] = (byte) 0xC9;
        // RTCP length counts 32-bit words minus one, so 1 means 8 bytes, the array's size.
        data[2] = 0x00;
        data[3] = 0x01;
        return data;
    }

    public static void setRtcpSsrc(byte[] data, int ssrc) {
        setLong(data, ssrc, 4, 8);
    }

    public static void setRtpPayloadType(byte[] data, int payloadType) {
        // Writes all of byte 1, whose top bit is the RTP marker, so that bit comes from
        // payloadType too.
        setLong(data, payloadType, 1, 2);
    }

    public static void setRtpSeq(byte[] data, int seq) {
        setLong(data, seq, 2, 4);
    }

    public static void setRtpTimestamp(byte[] data, long timestamp) {
        setLong(data, timestamp, 4, 8);
    }

    public static void setRtpSsrc(byte[] data, int ssrc) {
        setLong(data, ssrc, 8, 12);
    }

    public static int getRTCPType(byte[] data) {
        return getInt(data, 1, 2);
    }

    public static int getInt(byte[] data, int offset, int length) {
        // Truncates to int, so a 4-byte field above 0x7FFFFFFF comes back negative.
        return (int) getLong(data, offset, length);
    }

    public static long getSsrc(byte[] data, boolean isRtp) {
        return isRtp ? getLong(data, 8, 12) : getLong(data, 4, 8);
    }

    /**
     * 
     * @param data 待转换的数据
     * @param offset 从data的什么字节开始转
     * @param length 转换结束的字节位置（不含）
     */
    public static long getLong(byte[] data, int offset, int length) {
        if (data == null || data.length == 0) {
            return 0;
        }
        // Out-of-range bounds give 0, same as a real zero; an offset at or past the end index also
        // yields 0 because the loop never runs.
        if (length > data.length || offset > data.length) {
            return 0;
        }
        long value = 0;
        for (int i = offset; i < length; i++) {
            // Big-endian accumulation: bytes 0x12, 0x34 over 0..2 give 0x1234, 4660; ranges over 8
            // bytes lose their leading bytes.
            value <<= 8;
            value += (long) (data[i] & 0xFF);
        }
        return value;
    }

    /**
     * 
     * @param data 将数据写到哪里
     * @param value 要写入的值
     * @param offset 从offset个字节开始写入
     * @param length 写入结束的字节位置（不含）
     */
    public static void setLong(byte[] data, long value, int offset, int length) {
        if (data == null) {
            return;
        }
        if (length > data.length) {
            return;
        }
        if (offset > length) {
            return;
        }
        if (length - offset > 8) {
            return;
        }
        // Fills from the last byte backwards; (byte)(value % 256) keeps the low 8 bits even for
        // negatives, so -1 sets every byte to 0xFF.
        for (int i = length; --i >= offset;) {
            data[i] = (byte) (value % 256);
            value >>= 8;
        }
    }

    /**
     * Instance method, unlike the rest; each byte becomes two lowercase hex digits.
     */
    public String byteArryToHex(byte[] bData) {
        StringBuilder hexStr = new StringBuilder();
        for (byte mByte : bData) {
            String strTmp = Integer.toHexString(mByte & 0xFF);
            if (strTmp.length() == 1) {
                strTmp = "0" + strTmp;
            }
            hexStr.append(strTmp);
        }
        return hexStr.toString();
    }

    public static String byteArray2Hex(byte[] bytes, int nBytesLen) {
        if (bytes == null) {
            return null;
        }

        final String HexString = "0123456789abcdef";
        // nBytesLen must not exceed bytes.length, or indexing throws.
        StringBuilder sb = new StringBuilder(nBytesLen * 2);
        // 逐字节将二进制数据转换为十六进制表示
        for (int i = 0; i < nBytesLen; i++) {
            // 取出字节的高四位 作为索引得到相应的十六进制标识符
            sb.append(HexString.charAt((bytes[i] & 0xf0) >> 4));
            // 取出字节的低四位 作为索引得到相应的十六进制标识符
            sb.append(HexString.charAt((bytes[i] & 0x0f) >> 0));
        }

        return sb.toString();
    }

    /**
     * 判断fakedata的结尾4bit是否为0，如果是返回TRUE。如果不是包括空数据返回FALSE
     */
    public static boolean isEndWithFourZeroBit(byte[] data) {
        if (data == null || data.length == 0) {
            return false;
        }
        if ((data[data.length - 1] & 0x0f) == 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 把fakeData的结尾Byte的低4bit修改为1，返回这一fakeData
     */
    public static byte[] modifyDataLast4BitFrom0To1(byte[] data) {
        if (data == null || data.length == 0) {
            return data;
        }
        // ORs in 0x0F so all four low bits become 1: 0x30 becomes 0x3F; the array is changed in
        // place and returned.
        data[data.length - 1] = (byte) (data[data.length - 1] | 0x0F);
        return data;
    }
}

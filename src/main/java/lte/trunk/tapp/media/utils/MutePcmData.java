/*
 * Fills a buffer with faint random noise as 16-bit little-endian samples over mPCMlength bytes,
 * reusing the caller's buffer when large enough and allocating when it is null or short.
 */
package lte.trunk.tapp.media.utils;

public class MutePcmData {
    private static final String TAG = "MutePcmData";
    private int mPCMlength = 320;

    public MutePcmData(int length) {
        MediaLog.i(TAG, "MutePcmData: use 0 data, length:" + length);
        mPCMlength = length;
    }

    public byte[] getRandomMuteData(byte[] dstBuffer) {
        synchronized (this) {
            int alternative = 31;
            int offset_to_center = 15;
            byte[] retBytes = null;
            if (dstBuffer == null) {
                retBytes = new byte[mPCMlength];
            } else if (dstBuffer.length < mPCMlength) {
                MediaLog.i(TAG, "getRandomMuteData: WARNING, mPCMlength：" + mPCMlength + ", dstBuffer.length:"
                        + dstBuffer.length);
                retBytes = new byte[mPCMlength];
            } else {
                retBytes = dstBuffer;
            }

            // An odd length leaves the last byte untouched.
            for (int i = 0; i + 1 < mPCMlength; i = i + 2) {
                // Math.random() times 31 truncates to 0..30, and subtracting 15 gives a sample
                // from -15 to 15.
                short tmp_data = (short) ((short) (int) (Math.random() * alternative) - offset_to_center);

                // Low byte first; -3 is 0xFFFD, stored as 0xFD then 0xFF.
                retBytes[i] = (byte) (tmp_data & 0x00FF);
                retBytes[i + 1] = (byte) ((tmp_data & 0xFF00) >> 8);
            }
            return retBytes;
        }
    }
}

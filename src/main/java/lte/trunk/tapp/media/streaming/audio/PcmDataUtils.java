/*
 * Static helpers that scale 16-bit PCM samples in place: multiplePcmData amplifies each sample and
 * clips it to the short range, and decayPcmData divides each sample. The ByteBuffer forms read
 * samples at absolute offsets 0, 2, 4 and so on below dataLength, using the buffer's own byte
 * order. The byte[] forms swap each byte pair, wrap the array (big-endian by default), process it
 * and swap back, so each pair in the array is treated as a little-endian sample.
 */
package lte.trunk.tapp.media.streaming.audio;

import java.nio.ByteBuffer;

import lte.trunk.tapp.media.utils.MediaLog;

/** <p>Title: PcmDataUtils</p>
 *  <p>Description: PCM音频数据操作类，目前用于增益功能的实现 </p>
 * */

public class PcmDataUtils {
    private static final String     TAG                  = "PcmDataUtils";
    /**
     * 放大处理音频数据
     *
     * @param rawByteData 原始数据，输入输出
     * @param dataLength 数据长度，单位byte
     * @param multipleValue 放大倍数
     */
    public static void multiplePcmData(ByteBuffer rawByteData, int dataLength, int multipleValue)
    {
        // A null buffer or a non-positive length leaves the data untouched.
        if (null == rawByteData || dataLength <= 0)
        {
            MediaLog.e(TAG, "multiplePcmData, ERR, byteBuffer/dataLength illegal. dataLength:" + dataLength);
            return;
        }

        // A factor below 1 is replaced by 1. This avoids dividing by zero in the threshold and
        // leaves every sample unchanged.
        int limMultipleValue = multipleValue;
        if (limMultipleValue < 1)
        {
            MediaLog.e(TAG, "multiplePcmData, illegal multipleValue:" + limMultipleValue + ", set to 1");
            limMultipleValue = 1;
        }

        // Largest magnitude that can be multiplied without leaving the short range, floored by
        // integer division; for example, factor 3 gives 32767/3 = 10922.
        int overFlowThreshold = Short.MAX_VALUE / limMultipleValue;

        short tmpDataShort = 0;
        for (int cursor = 0; cursor < dataLength; cursor += 2)
        {
            // With factor 3, 10000 is within 10922 and becomes 30000, 12000 clips to 32767, and
            // -12000 clips to -32768. Math.abs works on the int-promoted value, so -32768 gives
            // 32768 and takes the clip path.
            if (Math.abs(rawByteData.getShort(cursor)) <= overFlowThreshold)
            {
                tmpDataShort = (short) (rawByteData.getShort(cursor) * limMultipleValue);
            }
            else if (rawByteData.getShort(cursor) > 0)
            {
                tmpDataShort = Short.MAX_VALUE;
            }
            else if (rawByteData.getShort(cursor) < 0)
            {
                tmpDataShort = Short.MIN_VALUE;
            }
            else
            {
                MediaLog.e(TAG, "multiplePcmData, ERR, illegal tmpDataShort:" + tmpDataShort);
                tmpDataShort = 0;
            }

            // Absolute put, so the buffer's position and limit are left unchanged.
            rawByteData.putShort(cursor, tmpDataShort);
        }
    }

    /**
     * 放大处理音频数据
     *
     * @param rawByteData 原始数据，输入输出
     * @param dataLength 数据长度，单位byte
     * @param multipleValue 放大倍数
     */
    public static void multiplePcmData(byte[] rawByteData, int dataLength, int multipleValue)
    {
        if(null == rawByteData || dataLength <= 0)
        {
            MediaLog.e(TAG, "multiplePcmData, ERR, bytes/dataLength illegal. dataLength:" + dataLength);
            return;
        }

        //处理前先交换字节序，处理后再交换
        exchangeEndian(rawByteData);
        ByteBuffer byteBuffer = ByteBuffer.wrap(rawByteData);
        multiplePcmData(byteBuffer, dataLength, multipleValue);
        // The second swap restores the caller's byte order over the whole array, including bytes
        // past dataLength that were swapped but not scaled.
        exchangeEndian(rawByteData);
    }

    /**
     * 平滑处理音频数据
     *
     * @param byteBuffer 原始数据，输入输出
     * @param dataLength 数据长度，单位byte
     * @param decayValue 平滑系数，2时，数据全部衰减为原来的1/2
     */
    public static void decayPcmData(ByteBuffer byteBuffer, int dataLength, int decayValue)
    {
        if(null == byteBuffer || dataLength <= 0)
        {
            MediaLog.e(TAG, "decayPcmData, ERR, byteBuffer/dataLength illegal. dataLength:" + dataLength);
            return;
        }

        int limDecayValue = decayValue;
        // A value below 1 falls back to 1, which avoids dividing by zero and leaves the samples
        // unchanged.
        if (limDecayValue < 1)
        {
            MediaLog.e(TAG, "decayPcmData, illegal decayValue:" + decayValue + ", set to 1");
            limDecayValue = 1;
        }

        short tmpDataShort = 0;
        for (int cursor = 0; cursor < dataLength; cursor += 2)
        {
            // Integer division truncates toward zero: with decayValue 2, 7 becomes 3 and -7
            // becomes -3. No clipping is needed because the magnitude can only shrink.
            tmpDataShort = (short) (byteBuffer.getShort(cursor) / limDecayValue);
            byteBuffer.putShort(cursor, tmpDataShort);
        }
    }

    /**
     * 平滑处理音频数据
     *
     * @param rawData 原始数据，输入输出
     * @param dataLength 数据长度，单位byte
     * @param decayValue 衰减倍数
     */
    public static void decayPcmData(byte[] rawData, int dataLength, int decayValue)
    {
        if(null == rawData || dataLength <= 0)
        {
            MediaLog.e(TAG, "decayPcmData, ERR, bytes/dataLength illegal. dataLength:" + dataLength);
            return;
        }

        //处理前先交换字节序，处理后再交换
        exchangeEndian(rawData);
        ByteBuffer byteBuffer = ByteBuffer.wrap(rawData);
        decayPcmData(byteBuffer, dataLength, decayValue);
        exchangeEndian(rawData);
    }

    /**
     * 交换字节序
     *
     * @param data 待交换的字节数据
     */
    private static void exchangeEndian(byte[] data)
    {
        byte tmp = 0;
        int dataLength = data.length;
        // Stops before length-1, so an odd trailing byte has no partner and stays in place; for
        // example, {a,b,c} becomes {b,a,c}.
        for (int cursor = 0; cursor < dataLength - 1; cursor += 2)
        {
            tmp = data[cursor];
            data[cursor] = data[cursor + 1];
            data[cursor + 1] = tmp;
        }
    }
}

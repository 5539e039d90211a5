/*
 * Turns 16-bit samples into a level: mean square, 10 times log10, plus 25, truncated to int; -1
 * for null or under 2 bytes, and the array overload wraps and delegates.
 */
package lte.trunk.tapp.media.utils;

import java.nio.ByteBuffer;

public class AmplitudeUtils {
    public static int computeMaxAmplitude(ByteBuffer byteBuffer, int bufferSize) {
        int amplitude = -1;
        if ((byteBuffer == null) || (bufferSize < 2)) {
            return amplitude;
        }
        // Starting at 1 keeps log10 finite for silence: 320 zero bytes give 2/320, about -22, so 2
        // is returned.
        double amplitudeRms = 1;

        for (int loop = 0; loop < bufferSize - 1; loop += 2) {
            // Reads in the buffer's byte order, big-endian for a newly wrapped array.
            int shortVal = byteBuffer.getShort(loop);

            amplitudeRms += Math.pow(shortVal, 2);
        }

        amplitudeRms = amplitudeRms * 2 / bufferSize;
        amplitudeRms = 10 * Math.log10(amplitudeRms) + 25;

        amplitude = (int) amplitudeRms;
        return amplitude;
    }

    public static int computeMaxAmplitude(byte[] pcmData, int dataLen) {
        int amplitude = -1;
        if ((pcmData == null) || (dataLen < 2)) {
            return amplitude;
        }

        ByteBuffer byteBuffer = ByteBuffer.wrap(pcmData);
        amplitude = computeMaxAmplitude(byteBuffer, dataLen);
        return amplitude;
    }

}

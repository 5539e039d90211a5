/*
 * Copies a run of bits between byte arrays, numbering bits from the most significant bit of byte
 * 0, so offset 0 is mask 0x80. bitArrayCopy fills one destination byte per step with as many bits
 * as fit, fetching them through getIntFromBitArray, which gathers bits across source byte
 * boundaries into a right-aligned int.
 */
package lte.trunk.tapp.media.utils;

public class BitArrayCopyUtils {

    public static boolean bitArrayCopy(byte[] srcArray, int srcBitOffset, byte[] desArray, int desBitOffset,
            int numBits) {
        // Both ranges are checked first, so on false neither array changes; offset 5 plus 12 bits
        // needs 3 bytes.
        int srcExpectedByteNum = (srcBitOffset + numBits + 7) / 8;
        if (srcExpectedByteNum > srcArray.length) {
            return false;
        }

        int desExpectedByteNum = (desBitOffset + numBits + 7) / 8;
        if (desExpectedByteNum > desArray.length) {
            return false;
        }

        int sumCopyedBitNum = 0;
        while (sumCopyedBitNum < numBits) {
            int desArrayByteIndex = desBitOffset / 8;
            int desArrayNextBitIndex = desBitOffset % 8;

            // Clears the byte from the write position to its end, so bits after the copied range
            // in the last byte become zero; at position 0 the shift by 8 clears it all.
            desArray[desArrayByteIndex] = (byte) ((desArray[desArrayByteIndex] & 0xFF) >> (8 - desArrayNextBitIndex)
                    << (8 - desArrayNextBitIndex));
            int currentCopyedBitNum = Math.min(8 - desArrayNextBitIndex, numBits - sumCopyedBitNum);

            int copyedBitValue = getIntFromBitArray(srcArray, srcBitOffset, currentCopyedBitNum);

            // Left-aligns the chunk into its slot: position 3 with 2 bits shifts by 3.
            copyedBitValue = copyedBitValue << (8 - desArrayNextBitIndex - currentCopyedBitNum);
            desArray[desArrayByteIndex] |= copyedBitValue;
            sumCopyedBitNum += currentCopyedBitNum;
            desBitOffset += currentCopyedBitNum;
            srcBitOffset += currentCopyedBitNum;
        }
        return true;
    }

    private static int getIntFromBitArray(byte[] byteBuffer, int bitOffset, int numBits) {
        int rtnVal = 0;

        int sumCopyedBitNum = 0;

        while (sumCopyedBitNum < numBits) {
            int byteIndex = bitOffset / 8;
            int bitIndex = bitOffset % 8;
            int currentDealBitNum = Math.min(8 - bitIndex, numBits - sumCopyedBitNum);

            // Shifts the wanted bits down and masks them: bit index 2 with 3 bits yields bits 2 to
            // 4 from the top.
            int currentVal = (byteBuffer[byteIndex] & 0xFF) >> (8 - bitIndex - currentDealBitNum);
            currentVal &= ((1 << currentDealBitNum) - 1);

            rtnVal = (rtnVal << currentDealBitNum) | currentVal;
            sumCopyedBitNum += currentDealBitNum;
            bitOffset += currentDealBitNum;
        }

        return rtnVal;
    }
}

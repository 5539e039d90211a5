/*
 * Converts between byte arrays and standard Base64 text, with '=' padding on output. encode packs
 * each 3 input bytes into four 6-bit indices into the alphabet, then handles a 1- or 2-byte
 * remainder, and decode strips padding and reverses the split. Both methods write their
 * intermediate indices into the shared static AUX array.
 */
package lte.trunk.ecomm.common.utils;

public class Base64 {
    private static final String TAG = "Base64";
    /**
     * Alphabet order: value 0 is 'A', 25 'Z', 26 'a', 52 '0', 62 '+', 63 '/'.
     */
    private static final String BASE_64_CODES =
        "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";
    /**
     * Scratch holder for the four 6-bit values of the group being converted, overwritten on every
     * group by both encode and decode.
     */
    private static int[] AUX = new int[4];



    /**
     * Builds the result by string concatenation, four characters per full 3-byte group; an empty
     * array gives an empty string.
     */
    public static String encode(byte[] inputs) { 
        String result = "";
        byte[] bins = new byte[3];
        int iteration = inputs.length / 3;
        int nZero = inputs.length % 3;
        int i;
        for (i = 0; i < iteration; i++) {
            bins[0] = inputs[0 + i * 3];
            bins[1] = inputs[1 + i * 3];
            bins[2] = inputs[2 + i * 3];
            // Each byte is promoted to a sign-extended int, so the masks after the shifts keep
            // only the wanted bits: 6 from the first byte, then 2+4, 4+2 and the last 6.
            AUX[0] = (bins[0] >>> 2) & 0x3f;
            AUX[1] = ((bins[0] & 3) << 4) + ((bins[1] >>> 4) & 0xf);
            AUX[2] = ((bins[1] & 0xf) << 2) + (((bins[2] >>> 6) & 3));
            AUX[3] = bins[2] & 63;
            result += "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".charAt(AUX[0])
                      + "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".charAt(AUX[1])
                      + "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".charAt(AUX[2])
                      + "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".charAt(AUX[3]);
        }
        if (i == iteration) {
            switch (nZero) {
                // One leftover byte yields two characters, its low 2 bits shifted into the top of
                // the second index, plus "==".
                case 1:
                    AUX[0] = (inputs[iteration * 3] >>> 2) & 0x3f;
                    AUX[1] = (3 & inputs[iteration * 3]) << 4;
                    result += "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".charAt(AUX[0])
                              + "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".charAt(AUX[1])
                              + "==";
                    break;
                // Two leftover bytes yield three characters plus "="; for "Ma" (77, 97) the
                // indices are 19, 22 and 4, giving "TWE=".
                case 2:
                    AUX[0] = (inputs[iteration * 3] >>> 2) & 0x3f;
                    AUX[1] = ((3 & inputs[iteration * 3]) << 4) + ((inputs[iteration * 3 + 1] >>> 4) & 0xf);
                    AUX[2] = (inputs[iteration * 3 + 1] & 0xf) << 2;
                    result += "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".charAt(AUX[0])
                              + "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".charAt(AUX[1])
                              + "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".charAt(AUX[2])
                              + "=";
                    break;
                default: break;
            }
        }
        return result;
    }

    /**
     * Everything from the first '=' on is dropped, so the remaining length decides how many bytes
     * the final partial group gives.
     */
    public static byte[] decode(String base64) {
        // delete equals
        int index = base64.indexOf("=");
        if (index != -1) {
            base64 = base64.substring(0, index);
        }
        int[] bins = new int[3];
        int iteration = base64.length() / 4;
        int restore = base64.length() % 4;
        int nZero = restore == 0 ? 0 : 1;
        // Full groups give 3 bytes each, a leftover of 2 or 3 characters gives 1 or 2 bytes, and a
        // leftover of 1 gives none.
        byte[] outputs = new byte[iteration * 3 + (restore - 1) * nZero];
        int i;
        for (i = 0; i < iteration; i++) {
            AUX[0] = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".indexOf(base64.charAt(i * 4));
            AUX[1] = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".indexOf(base64.charAt(i * 4 + 1));
            AUX[2] = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".indexOf(base64.charAt(i * 4 + 2));
            AUX[3] = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".indexOf(base64.charAt(i * 4 + 3));
            // Rejoins four 6-bit indices into three bytes; % 16 and % 4 keep the low 4 and 2 bits
            // of the middle indices.
            bins[0] = (AUX[0] << 2) + (AUX[1] >>> 4);
            bins[1] = ((AUX[1] % 16) << 4) + (AUX[2] >>> 2);
            bins[2] = ((AUX[2] % 4) << 6) + AUX[3];
            outputs[i * 3 + 0] = (byte) bins[0];
            outputs[i * 3 + 1] = (byte) bins[1];
            outputs[i * 3 + 2] = (byte) bins[2];
        }
        if (i == iteration) {
            if (restore == 2) {
                AUX[0] = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".indexOf(base64.charAt(i * 4));
                AUX[1] = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".indexOf(base64.charAt(i * 4 + 1));
                bins[0] = (AUX[0] << 2) + (AUX[1] >>> 4);
                outputs[i * 3 + 0] = (byte) bins[0];
            }
            // For "TWE" after stripping, indices 19, 22 and 4 give 76+1=77 and 96+1=97, the bytes
            // of "Ma".
            if (restore == 3) {
                AUX[0] = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".indexOf(base64.charAt(i * 4));
                AUX[1] = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".indexOf(base64.charAt(i * 4 + 1));
                AUX[2] = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".indexOf(base64.charAt(i * 4 + 2));
                bins[0] = (AUX[0] << 2) + (AUX[1] >>> 4);
                bins[1] = ((AUX[1] % 16) << 4) + (AUX[2] >>> 2);
                outputs[i * 3 + 0] = (byte)bins[0];
                outputs[i * 3 + 1] = (byte)bins[1];
            }
        }
        return outputs;
    }
}

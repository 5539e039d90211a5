package lte.trunk.ecomm.common.utils;

/**
 * Number Utils class for common convert.
 */
public class NumberUtils {

    /**
     * Null maps to 0.
     */
    public static long coventLongTolong(Long longvalue) {
        return null == longvalue ? 0 : longvalue;
    }

    /**
     * media port -1 to 3gpp port 0
     *
     * @param port
     * @return
     */
    public static int convertPortTo3GppStadand(int port) {
        // The media layer uses -1 where 3GPP uses 0, and every other port passes through
        // unchanged.
        return port == -1 ? 0 : port;
    }

    /**
     * 3gpp port 0 to media port -1
     *
     * @param port
     * @return
     */
    public static int coventToMediaPort(int port) {
        return port == 0 ? -1 : port;
    }

    public static int convertStringToInt(String str, int defaultValue) {
        int value;
        try {
            // Null, empty, non-numeric or out-of-range input returns defaultValue, e.g. "12a" or
            // "3000000000".
            value = Integer.parseInt(str);
        } catch (Exception e) {
            value = defaultValue;
        }
        return value;
    }
}

package lte.trunk.ecomm.frmlib.sipcomponent.utils;

public class CauseConvertUtils {

    /**
     * Maps an internal cause code to a 3GPP/SIP status code, or -1 if there is none.
     * @param cause cause
     * @return int
     */
    public static int convertCauseTo3GppStandard(int cause) {
        int tgppCode = -1;

        // 0x603 is 1539, so it must be tested before the ranges. Every other cause from 700 upward
        // maps to -1.
        if (cause == 0x603) {// mapped to 486 Busy Here
            tgppCode = 486;
        } else if ((cause < 1500) && (cause >= 700)) {
            tgppCode = -1;
        } else if (cause < 700) {
            // Causes below 700 pass through unchanged, including negative values.
            tgppCode = cause;
        } else if (cause == 0x600) {
            tgppCode = -1;
        }

        return tgppCode;
    }

    public static int convert3GppCauseToStandard(int cause) {
        return cause;
    }
}

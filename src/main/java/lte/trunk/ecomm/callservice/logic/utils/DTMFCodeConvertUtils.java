/*
 * Maps a DTMF key index in 0–11 to the string sent: 0–9 become their digit, 10 becomes "*" and 11
 * becomes "#".
 */
package lte.trunk.ecomm.callservice.logic.utils;

import java.util.Locale;

import lte.trunk.tapp.sdk.log.MyLog;

public class DTMFCodeConvertUtils {

    public static final String TAG = "DTMFCode";

    private static final int NUMBER_MIN = 0;
    private static final int NUMBER_MAX = 11;
    private static final int NUMBER_STAR = 10;
    private static final int NUMBER_SHARP = 11;

    private static final String CODE_STAR = "*";
    private static final String CODE_SHARP = "#";
    private static final String CODE_DEFAULT = "0";

    public static String convertNumberToCode(int number) {

        String code = CODE_DEFAULT;

        // Out-of-range input, for example 12 or -1, is logged and returns "0", so the result alone
        // cannot be told apart from a real 0 key.
        if (number > NUMBER_MAX || number < NUMBER_MIN) {
            MyLog.e(TAG, String.format(Locale.CHINA, "convertNumberToCode error: number is %d, "
                    + "must in [%d,%d]", number, NUMBER_MIN, NUMBER_MAX));
            return code;
        }

        switch (number) {
            case NUMBER_STAR:
                code = CODE_STAR;
                break;

            case NUMBER_SHARP:

                code = CODE_SHARP;
                break;

            default:

                // Only 0–9 reach this branch after the range check; for example, 7 gives "7".
                code = String.valueOf(number);
        }

        return code;
    }
}

/*
 * Parses text into int, long or boolean without throwing. A failed parse is logged with the
 * caller's name and the text passed through IoUtils.getConfusedText, and the method returns 0 or
 * false instead.
 */
package lte.trunk.terminal.contacts.utils;

import lte.trunk.terminal.contacts.netUtils.client.ECLog;
import lte.trunk.terminal.contacts.netUtils.client.IoUtils;

public class StringParseUtils {
    private final static String TAG = "StringParseUtils";

    public static int tryParseInt(String text, String callMethod) {
        // A null or non-numeric text such as "12a" yields 0, the same as "0", so callers cannot
        // tell a failure from zero.
        int result = 0;
        try {
            result = Integer.parseInt(text);
        } catch (NumberFormatException ex) {
            ECLog.e(TAG, "tryParseInt in " + callMethod +
                    ", text : " + IoUtils.getConfusedText(text) + " NumberFormatException has been caught.");
        }
        return result;
    }

    public static long tryParseLong(String text, String callMethod) {
        long result = 0;
        try {
            result = Long.parseLong(text);
        } catch (NumberFormatException ex) {
            ECLog.e(TAG, "tryParseLong in " + callMethod +
                    ", text : " + IoUtils.getConfusedText(text) + " NumberFormatException has been caught.");
        }
        return result;
    }

    public static boolean tryParseBoolean(String text, String callMethod) {
        // Boolean.parseBoolean returns true only for "true" in any letter case, so null, "yes" or
        // "1" all give false.
        boolean result = false;
        try {
            result = Boolean.parseBoolean(text);
        } catch (Exception ex) {
            ECLog.e(TAG, "tryParseBoolean in " + callMethod +
                    ", text : " + IoUtils.getConfusedText(text) + " NumberFormatException has been caught.");
        }
        return result;
    }
}

package lte.trunk.terminal.contacts.utils;

/**
 * Text helpers for highlighting matches.
 */
public class FormatUtils {

    /**
     * Returns the index of the first word in text that starts with prefix (case-insensitive), or
     * -1. Words are separated by characters that are neither letters nor digits.
     */
    public static int indexOfWordPrefix(CharSequence text, char[] prefix) {
        if (text == null || prefix == null || prefix.length == 0) {
            return -1;
        }
        int textLength = text.length();
        int prefixLength = prefix.length;
        int i = 0;
        while (i < textLength) {
            while (i < textLength && !Character.isLetterOrDigit(text.charAt(i))) {
                i++;
            }
            if (i + prefixLength > textLength) {
                return -1;
            }
            int j;
            for (j = 0; j < prefixLength; j++) {
                if (Character.toUpperCase(text.charAt(i + j)) != Character.toUpperCase(prefix[j])) {
                    break;
                }
            }
            if (j == prefixLength) {
                return i;
            }
            while (i < textLength && Character.isLetterOrDigit(text.charAt(i))) {
                i++;
            }
        }
        return -1;
    }
}

/*
 * Reduces a dialed string to plain digits: decimal digits from any script are kept as ASCII
 * digits, a leading plus is kept, other symbols are dropped, and phone-keypad letters are first
 * turned into their digits. When a letter is found, normalizeNumber hands the whole string to
 * convertKeypadLettersToDigits and starts over on the result.
 */
package lte.trunk.terminal.contacts.calllog;

import android.util.SparseIntArray;

public class NumberUtils {
    /** a(A) b(B) c(C) to digit 2, and so on */
    private static final SparseIntArray KEY_MAP;

    static {
        // Keys and values are both char codes, so a lookup of 'a' returns the code of '2', not the
        // number 2; all 26 letters in both cases are mapped.
        KEY_MAP = new SparseIntArray();
        KEY_MAP.put('a', '2');
        KEY_MAP.put('b', '2');
        KEY_MAP.put('c', '2');
        KEY_MAP.put('A', '2');
        KEY_MAP.put('B', '2');
        KEY_MAP.put('C', '2');
        KEY_MAP.put('d', '3');
        KEY_MAP.put('e', '3');
        KEY_MAP.put('f', '3');
        KEY_MAP.put('D', '3');
        KEY_MAP.put('E', '3');
        KEY_MAP.put('F', '3');
        KEY_MAP.put('g', '4');
        KEY_MAP.put('h', '4');
        KEY_MAP.put('i', '4');
        KEY_MAP.put('G', '4');
        KEY_MAP.put('H', '4');
        KEY_MAP.put('I', '4');
        KEY_MAP.put('j', '5');
        KEY_MAP.put('k', '5');
        KEY_MAP.put('l', '5');
        KEY_MAP.put('J', '5');
        KEY_MAP.put('K', '5');
        KEY_MAP.put('L', '5');
        KEY_MAP.put('m', '6');
        KEY_MAP.put('n', '6');
        KEY_MAP.put('o', '6');
        KEY_MAP.put('M', '6');
        KEY_MAP.put('N', '6');
        KEY_MAP.put('O', '6');
        KEY_MAP.put('p', '7');
        KEY_MAP.put('q', '7');
        KEY_MAP.put('r', '7');
        KEY_MAP.put('s', '7');
        KEY_MAP.put('P', '7');
        KEY_MAP.put('Q', '7');
        KEY_MAP.put('R', '7');
        KEY_MAP.put('S', '7');
        KEY_MAP.put('t', '8');
        KEY_MAP.put('u', '8');
        KEY_MAP.put('v', '8');
        KEY_MAP.put('T', '8');
        KEY_MAP.put('U', '8');
        KEY_MAP.put('V', '8');
        KEY_MAP.put('w', '9');
        KEY_MAP.put('x', '9');
        KEY_MAP.put('y', '9');
        KEY_MAP.put('z', '9');
        KEY_MAP.put('W', '9');
        KEY_MAP.put('X', '9');
        KEY_MAP.put('Y', '9');
        KEY_MAP.put('Z', '9');

    }


    /**
     * number must be non-null. Example: "+1 (800) FLOWERS" hits 'F', restarts on "+1 (800)
     * 3569377" and returns "+18003569377".
     */
    public static String normalizeNumber(String number) {
        StringBuilder normalizedNumber = new StringBuilder();
        int len = number.length();
        for (int i = 0; i < len; i++) {
            char c = number.charAt(i);
            // Character.digit() supports ASCII and Unicode digits (fullwidth, Arabic-Indic, etc.)
            int digit = Character.digit(c, 10);
            if (digit != -1) {
                // append(int) writes the decimal value, so a fullwidth or Arabic-Indic digit comes
                // out as its ASCII digit.
                normalizedNumber.append(digit);
            } else if (i == 0 && c == '+') {
                normalizedNumber.append(c);
            } else if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')) {
                // The recursion runs once at most, because the converted string has no ASCII
                // letters left.
                return normalizeNumber(convertKeypadLettersToDigits(number));
            }
        }
        return normalizedNumber.toString();
    }


    /**
     * convert letters to digits
     *
     * @param inputNumber
     *            number
     */
    public static String convertKeypadLettersToDigits(String inputNumber) {
        // Null and empty input are returned unchanged.
        if (inputNumber == null) {
            return inputNumber;
        }
        int len = inputNumber.length();
        if (len == 0) {
            return inputNumber;
        }
        char[] input = inputNumber.toCharArray();
        // Each character is replaced in place; anything not in KEY_MAP falls back to itself, so
        // "1-800-ABC" becomes "1-800-222".
        for (int i = 0; i < len; i++) {
            char c = input[i];
            // If this char isn't in KEY_MAP at all, just leave it alone.
            input[i] = (char) KEY_MAP.get(c, c);
        }
        return new String(input);
    }

}

/*
 * Helpers for contact search: rebuilding matched fragments from match indices, telling Chinese
 * characters apart, reducing names to letters and digits, and mapping text to dialpad digits.
 * getMatchResultByMatchIndex collects fragments in fixed-size temporary arrays, which the
 * addTo…Array helpers grow and the keep…ArrayByLength helpers trim. convertToDialMapEX maps A–Z
 * through ENGLISH_DIALPAD_MAP and other characters through an app array resource that is loaded
 * once into a static cache and searched by getDigit.
 */
package lte.trunk.terminal.contacts.utils;

import android.content.Context;

import java.text.Normalizer;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;

import lte.trunk.terminal.contacts.netUtils.client.ECLog;
import lte.trunk.terminal.contacts.netUtils.client.IoUtils;
import lte.trunk.terminal.contacts.td.TDUtils;

public class ContactsSearchUtils {
    private static final String TAG = "ContactsSearchUtils";

    /**
     * Matches runs from the Unicode combining diacritical marks block, which NFD decomposition
     * leaves as separate characters after their base letter.
     */
    private static final String diacriticalMarks = "\\p{InCombiningDiacriticalMarks}+";

    /**
     * Lower bound of the basic CJK Unified Ideographs block; characters outside 0x4E00–0x9FA5
     * count as not Chinese everywhere in this code.
     */
    private static final int MIN_HANZI_UNICODE = 0x4e00;

    private static final int MAX_HANZI_UNICODE = 0x9fa5;

    /**
     * Starting capacity of the temporary fragment arrays, which double whenever a fragment needs a
     * slot past the end.
     */
    private static final int ORIGINAL_ARRAY_LEN = 20; // 原始数组长度

    /**
     * 结合match_result和match_result_index获取本次匹配成功的字符串
     */
    public static String[] getMatchResultByMatchIndex(
            String nameKeyNoChinese, int[] matchIndexArray) {

        if (nameKeyNoChinese == null || matchIndexArray == null ||
                matchIndexArray.length <= 0) {
            ECLog.d(TAG, "name key is null or match_index is null,return match_result null.");
            return null;
        }
        // Lowercased so that the fragments compare directly with the lowercased candidates in the
        // highlighter.
        nameKeyNoChinese = nameKeyNoChinese.toLowerCase();
        ECLog.d(TAG, "nameKeyNoChinese is " + IoUtils.getConfusedText(nameKeyNoChinese));

        ECLog.d(TAG, "matchIndexArray is " + Arrays.toString(matchIndexArray));

        char[] chars = nameKeyNoChinese.toCharArray();
        int lastIndexValue = -1;

        int[] mergeIndexTemp = new int[ORIGINAL_ARRAY_LEN];
        String[] mergeStringTemp = new String[ORIGINAL_ARRAY_LEN];

        int mergeIndextempLength = 0;
        // An index exactly one past the previous kept index extends the last fragment, while any
        // other gap, a repeat or a step backwards opens a new fragment. Out-of-range indices are
        // skipped without breaking a run, so {0,99,1} still yields "zh" for "zhangsan".
        for (int index : matchIndexArray) {
            if (index < 0 || index >= chars.length) {
                continue;
            }
            // The guard makes the first kept index always open a fragment, so mergeIndextempLength
            // - 1 is never negative here.
            if (lastIndexValue >= 0 && (index - lastIndexValue) == 1) {
                mergeStringTemp[mergeIndextempLength - 1] += String.valueOf(chars[index]);
            } else {
                mergeIndexTemp = addToIntArray(mergeIndexTemp, index,mergeIndexTemp.length,mergeIndextempLength);
                mergeStringTemp = addToStringArray(mergeStringTemp, String.valueOf(chars[index]),mergeStringTemp.length,mergeIndextempLength);
                mergeIndextempLength++;
            }
            lastIndexValue = index;
        }

        // match_result/match_result_index压缩成数组正式长度
        mergeIndexTemp = keepIntArrayByLength(mergeIndexTemp, mergeIndextempLength);

        ECLog.d(TAG, "mergedIndexArrayTrim is " + Arrays.toString(mergeIndexTemp));

        mergeStringTemp = keepStringArrayByLength(mergeStringTemp, mergeIndextempLength);

        ECLog.d(TAG, "mergedStringArrayTrim is " + IoUtils.getConfusedText(mergeStringTemp));

        return mergeStringTemp;
    }

    public static boolean isChinese(char ch) {
        return ch >= MIN_HANZI_UNICODE && ch <= MAX_HANZI_UNICODE;
    }

    /**
     * Writes the value at index, first copying to double capacity when index lies past arrayLength
     * - 1. Callers pass the current length and advance index by one, so one doubling always
     * suffices, and they must keep the returned array because it may be a new one.
     */
    public static char[] addToCharArray(char[] charArray,char ch,int arrayLength,int index){
        if(index > arrayLength - 1){
            char[] tempArr = Arrays.copyOf(charArray, arrayLength * 2);
            tempArr[index] = ch;
            return tempArr;
        }else{
            charArray[index] = ch;
        }

        return charArray;
    }

    /**
     * Same growth rule as addToCharArray, for int values.
     */
    public static int[] addToIntArray(int[] charArray,int charInt,int charArrayLength,int index){
        if(index > charArrayLength - 1){
            int[] tempArr = Arrays.copyOf(charArray, charArrayLength * 2);
            tempArr[index] = charInt;
            return tempArr;
        }else{
            charArray[index] = charInt;
        }

        return charArray;
    }

    /**
     * Same growth rule as addToCharArray, for String values; new slots past the old length stay
     * null.
     */
    public static String[] addToStringArray(String[] charArray,String charInt,int charArrayLength,int index){
        if(index > charArrayLength - 1){
            String[] tempArr = Arrays.copyOf(charArray, charArrayLength * 2);
            tempArr[index] = charInt;
            return tempArr;
        }else{
            charArray[index] = charInt;
        }

        return charArray;
    }

    /**
     * Copies the first length entries into a new array, but returns the same array when it is no
     * longer than length; for example, capacity 20 and length 2 give a two-element copy.
     */
    public static int[] keepIntArrayByLength(int[] intArray, int length){
        if(null == intArray){
            return intArray;
        }
        if(length >= intArray.length){
            return intArray;
        }

        int[] result = new int[length];

        for(int i = 0; i < length; i++){
            result[i] = intArray[i];
        }

        return result;
    }

    /**
     * String counterpart of keepIntArrayByLength with the same rule; null input returns null.
     */
    public static String[] keepStringArrayByLength(String[] stringArray, int length){
        if(null == stringArray){
            return stringArray;
        }
        if(length >= stringArray.length){
            return stringArray;
        }

        String[] result = new String[length];

        for(int i = 0; i < length; i++){
            result[i] = stringArray[i];
        }

        return result;
    }


    /**
     * Dialpad keys of the letters A-Z:
     * 2--ABC, 3--DEF, 4--GHI, 5--JKL, 6--MNO,
     * 7--PQRS, 8--TUV, 9--WXYZ
     */
    static final int ENGLISH_DIALPAD_MAP[] = {
        2, 2, 2,        // ABC
        3, 3, 3,        // DEF
        4, 4, 4,        // GHI
        5, 5, 5,        // JKL
        6, 6, 6,        // MNO
        7, 7, 7, 7,     // PQRS
        8, 8, 8,        // TUV
        9, 9, 9, 9      // WXYZ
    };

    /**
     * Filled on the first call that meets a character outside A–Z, using whatever context that
     * call passed, and then shared by every later call.
     */
    private static String[] alphabetDialpadStrings = null; // store the strings of the alphabet_dialpad array resource
    public static String convertToDialMapEX(Context context, String aInput) {
        String numBuf = aInput;
        // In German, String.toUpperCase turns ß into "SS", which would emit two digits; replacing
        // it with 'S' first keeps one digit per character.
        boolean bDeutsch = Locale.getDefault().getLanguage().equals("de");
        if (bDeutsch) {
            numBuf = aInput.replace('ß', 'S'); //For deutsch language replace ß by S
        }

        numBuf = numBuf.toUpperCase();
        StringBuffer sb = new StringBuffer();
        char[] ps = numBuf.toCharArray();
        for (char p : ps) {
            // Codes 65–90 are 'A'–'Z'; for example, 'K' is 75, so the table index is 10 and the
            // digit is 5.
            if (p > 64 && p < 91) {
                sb.append(ENGLISH_DIALPAD_MAP[p - 65]);
            } else {
                if(alphabetDialpadStrings == null){
                    alphabetDialpadStrings = context.getResources().getStringArray(TDUtils.getArrayId(context,"alphabet_dialpad"));
                }
                if(alphabetDialpadStrings != null){
                    int strLen = alphabetDialpadStrings.length;
                    // The resource holds letters in its first half and the matching digits in its
                    // second, paired by position; with an odd length the last entry is ignored.
                    String[] charAlphabets = new String[strLen  / 2];
                    String[] charDigits = new String[strLen  / 2];
                    System.arraycopy(alphabetDialpadStrings, 0, charAlphabets, 0, charAlphabets.length);
                    System.arraycopy(alphabetDialpadStrings, strLen  / 2, charDigits, 0, charDigits.length);
                    // Characters found in neither the table nor the resource come back unchanged,
                    // so digits and unmapped symbols pass straight through.
                    sb.append(getDigit(charAlphabets, charDigits, p));
                }
            }
        }

        return sb.toString();
    }

    /**
     *
     * @param alphabets the alphabet array
     * @param digits the digit character array
     * @param searchKey the key you want search
     * @return if match search key, return the matched digit, or return original
     *         search Key
     */
    private static char getDigit(String[] alphabets, String[] digits, char searchKey) {
        // getDigit expects at least one alphabet entry. When the first characters are consecutive
        // code points, such as c, c+1, c+2, the key c+1 maps directly to digits[1] by subtraction,
        // with no lookup.
        boolean continuousUnicode = true;  // check whether the alphabet array is continuous in unicode
        int arrLen = alphabets.length;
        final char firstChar = alphabets[0].charAt(0);
        for (int i = 0; i < arrLen; i++) {
            if ( alphabets[i].charAt(0) - firstChar != i) {
                continuousUnicode = false;
                break;
            }
        }

        if (continuousUnicode) {
            if (searchKey >= alphabets[0].charAt(0) && searchKey <= alphabets[arrLen - 1].charAt(0)) {
                return digits[searchKey - firstChar].charAt(0);
            } else {
                return searchKey;
            }
        }

        // store key and its corresponding digit
        HashMap<Character, Character> keyDigitMap = new HashMap<Character, Character>(arrLen);
        for (int i = 0; i < arrLen; i++) {
            keyDigitMap.put(alphabets[i].charAt(0), digits[i].charAt(0));
        }
        Object digit = keyDigitMap.get(searchKey);
        return digit != null ? digit.toString().charAt(0) : searchKey;
    }

    /**
     * A null array gives null; each entry that does not parse, including a null entry, is logged
     * and stored as 0, so the output length always equals the input length.
     */
    public static int[] stringArrayToIntArray(String[] strArr){
        if(strArr == null){
            return null;
        }
        int[] intArray = new int[strArr.length];
        for(int i = 0; i < strArr.length; i++){
            int intValue = 0;
            try {
                intValue = Integer.valueOf(strArr[i]);
            }catch (NumberFormatException nfe){
                ECLog.e(TAG, "stringArrayToIntArray exception:" + Arrays.toString(nfe.getStackTrace()));
            }
            intArray[i] = intValue;
        }
        return intArray;
    }

    /**
     * Keeps letters and digits. With blank set, every other character becomes one space, and
     * without it those characters are removed; with chinese unset, each Chinese character becomes
     * a space. For example, "a-b 张" gives "a b 张" with both flags set and "ab张" without blank.
     * Normalization runs only when requested and a kept non-Chinese character is above ASCII.
     */
    public static String lettersAndDigitsOnly(String s, boolean blank, boolean chinese, boolean normalize) {
        boolean changed = false;
        boolean allAscii = true;

        if (null == s) {
            return s;
        }

        char[] bareName = s.toCharArray();
        int curLength = 0;
        for (int i = 0; i < bareName.length; i++) {
            char c = bareName[i];
            boolean keepChar = Character.isLetterOrDigit(c);
            boolean isChinese = isChinese(c);
            if (keepChar) {
                if(!chinese && isChinese){
                    changed = true;
                    bareName[curLength++] = ' ';
                }else {
                    bareName[curLength++] = c;
                    if (allAscii && c > 127 && !isChinese) {
                        allAscii = false;
                    }
                }
            } else if (blank) {
                changed = true;
                bareName[curLength++] = ' ';
            } else {
                changed = true;
            }
        }

        String bareNameStr = s;
        // When nothing was replaced or removed, the original string instance is returned.
        if (changed) { // 不关心是否纯ASCII， 只要有改动就替换
            bareNameStr = new String(bareName, 0, curLength);
        }
        // Decomposing and then dropping the marks can make the result shorter than the input, so
        // offsets no longer line up when normalize is set.
        if (!allAscii && normalize) { // 如果包含非ASCII才考虑归一化
            bareNameStr = Normalizer.normalize(bareNameStr, Normalizer.Form.NFD);
            // bareNameStr可能和bareName不同,有音标被归一化去掉了(índice -> indice)
            bareNameStr = bareNameStr.replaceAll(diacriticalMarks, ""); // remove the diacritical marks.
        }

        return bareNameStr;
    }
}

/*
 * Matches a typed query against a name, first as a plain lower-case substring and otherwise by
 * walking the name's pinyin tokens. It also works out which characters to highlight for the match.
 * Both public methods follow the same steps: substring test, space stripping, tokenizing through
 * the shared HanziToPinyin instance, lowering each token's target with getPinYinString, then
 * finding the first token whose first letter equals the query's first letter. From that token on,
 * isMatched needs each later letter to continue the current token's spelling or to begin the very
 * next token, and getPositionArray follows the same walk to mark spans.
 */
package lte.trunk.tapp.platform;

import android.text.TextUtils;
import android.util.SparseIntArray;

import java.util.ArrayList;
import java.util.Locale;

public class StringUtils {
    /**
     * Shared converter instance, fetched once when the class loads and used by both matching
     * methods.
     */
    private static HanziToPinyin sHanziToPinyin = HanziToPinyin.getInstance();

    /**
     * Returns true when the lowered data contains input directly, or when the space-free input can
     * be spelled by consecutive tokens. For targets zhang and san, input zs or zhs succeeds. Input
     * za fails because a is neither the next letter of zhang nor the start of san.
     */
    public static boolean isMatched(final String data, final String input) {
        String nametemp = data.toLowerCase(Locale.ENGLISH);
        if (nametemp.contains(input)) {
            return true;
        }
        // remove space
        String s = input.replace(" ", "");
        if (TextUtils.isEmpty(s)) {
            return false;
        }
        // get target string
        ArrayList<HanziToPinyin.Token> tokens = sHanziToPinyin.get(data);
        if (tokens.size() == 0) {
            return false;
        }
        // translate chinese to pinyin
        String[] targetString = getPinYinString(tokens);
        // index1 selects the current token and index2 the next expected letter within it. Only the
        // first token whose initial matches is tried; a later token with the same initial is never
        // considered, and the walk never goes back.
        int index1 = 0;
        int index2 = 1;
        char ch = s.charAt(0);
        /*
         * find the position where input.charAt(0) appears in targetString
         */
        while (index1 < targetString.length) {
            if (ch == targetString[index1].charAt(0)) {
                break;
            }
            index1++;
        }

        if (index1 == targetString.length) {
            return false;
        }

        for (int i = 1; i < s.length(); i++) {
            ch = s.charAt(i);
            if (index2 < targetString[index1].length() && ch == targetString[index1].charAt(index2)) {
                index2++;
            } else {
                // The pre-increment moves to the next token only after the bounds test passes.
                // Matching that token's first letter restarts index2 at its second letter, and any
                // other letter ends the search with false.
                if (index1 + 1 < targetString.length && ch == targetString[++index1].charAt(0)) {
                    index2 = 1;
                } else {
                    return false;
                }
            }
        }
        return true;

    }

    /**
     * Builds a map from highlight start to highlight end in the lowered name. A direct substring
     * hit gives one span, so input ang in zhang gives start 2 and end 5.
     */
    public static SparseIntArray getPositionArray(final String name, final String input) {

        String s = name.toLowerCase(Locale.ENGLISH);
        /*
         * sparseArray as result structure, key is ordinal of highlight
         * begin,value is end
         */
        SparseIntArray posArray = new SparseIntArray();
        if (TextUtils.isEmpty(input)) {
            return posArray;
        }

        // check if it is English match

        int pos = s.indexOf(input);

        if (pos != -1) {
            posArray.put(pos, pos + input.length());
            return posArray;
        }

        // remove space
        String s1 = input.replace(" ", "");
        if (TextUtils.isEmpty(s1)) {
            return posArray;
        }

        // get target string
        ArrayList<HanziToPinyin.Token> tokens = sHanziToPinyin.get(s);

        if (tokens.size() == 0) {
            return posArray;
        }

        // translate chinese to pinyin
        String[] targetString = getPinYinString(tokens);
        // if the first letter does not match, nothing is highlighted
        int index1 = 0;
        int index2 = 1;
        char ch = s1.charAt(0);
        while (index1 < targetString.length) {
            if (ch == targetString[index1].charAt(0)) {
                break;
            }
            index1++;
        }

        if (index1 == targetString.length) {
            return posArray;
        }
        // The first matched token opens a one-character span at that token's pos.
        pos = tokens.get(index1).pos;
        posArray.put(pos, pos + 1);

        for (int i = 1; i < s1.length(); i++) {
            ch = s1.charAt(i);
            if (index2 < targetString[index1].length() && ch == targetString[index1].charAt(index2)) {
                index2++;
                // extend highlight end
                if (tokens.get(index1).type != 2) {
                    int value = posArray.get(pos);
                    posArray.put(pos, value + 1);
                }
            } else {
                // On a mismatch the walk moves to the next token without checking its first
                // letter. If the previous token's spelling was not fully used, a new span starts
                // at the next token; otherwise the existing span is stretched to end just after
                // it. For tokens at pos 0 and 1 spelled zhang and san, input zs gives spans 0 to 1
                // and 1 to 2.
                index1++;
                if (index1 == targetString.length) {
                    // Running past the last token stops the walk and returns the spans found so
                    // far.
                    return posArray;
                } else {
                    if (index2 < targetString[index1 - 1].length()) {
                        pos = tokens.get(index1).pos;
                    }

                    posArray.put(pos, tokens.get(index1).pos + 1);
                    index2 = 1;
                }
            }
        }
        return posArray;
    }

    /**
     * Lowers every token's target so that it compares with the lower-case query; the returned
     * array is index-aligned with tokens.
     */
    private static String[] getPinYinString(ArrayList<HanziToPinyin.Token> tokens) {
        String[] targetString = new String[tokens.size()];
        for (int i = 0; i < tokens.size(); i++) {
            targetString[i] = tokens.get(i).target.toLowerCase(Locale.ENGLISH);
        }
        return targetString;
    }
}

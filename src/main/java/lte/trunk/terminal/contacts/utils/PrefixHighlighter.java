/*
 * Colors the part of a contact's display text that matches typed input and shows it in a TextView.
 * apply tries a word-prefix match from FormatUtils.indexOfWordPrefix first. If that fails it tries
 * highlightMatchNumber, a digit match that skips '-', '(', ')' and spaces, and records the outcome
 * in mTextHighlighted. Both setText overloads call apply first. When apply fails for non-null
 * input, they match the input against the HanziToPinyin tokens of the text, and getIndex turns a
 * token position into a text offset. One lazily created ForegroundColorSpan, mPrefixColorSpan,
 * serves every path.
 */
package lte.trunk.terminal.contacts.utils;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import java.util.ArrayList;

public class PrefixHighlighter {
    private ForegroundColorSpan mPrefixColorSpan;
    /**
     * Each apply call rewrites this, so setText reads it right after its own apply to decide
     * whether the token fallback runs.
     */
    public boolean mTextHighlighted;
    private final int mHighlightColor;
    private static char IGNORE_CHARS= '-';     // need to ignore, i.e. (123) 456-789, will match 123456

    public PrefixHighlighter(int highlightColor) {
        mHighlightColor = highlightColor;
    }

    public void setText(TextView view, String text, char[] inputnumber) {
        CharSequence lOriginalText = text;
        CharSequence lHighlightedText = apply(text, inputnumber);

        if (!mTextHighlighted && inputnumber != null) {
            String normalizedNum = String.copyValueOf(inputnumber);
            lHighlightedText = apply(lOriginalText, normalizedNum.toCharArray());
        }

        // With null input nothing is colored, and the full text gets a TruncateAt.MARQUEE object
        // as its span.
        if (inputnumber == null) {
            SpannableString spannable = new SpannableString(text);
            spannable.setSpan(TextUtils.TruncateAt.MARQUEE, 0, spannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            view.setText(spannable);
        } else {

            // Token fallback: a token whose lowercased targetString starts with the next unmatched
            // input character consumes input characters for as long as they equal the token's
            // characters in order. Example with tokens "zhang" and "san" and input "zs": 'z'
            // matches and the input becomes "s", then 'h' ends that token. "san" then takes 's',
            // the input is empty and the outer loop stops.
            if (!mTextHighlighted) {
                if (mPrefixColorSpan == null) {
                    // No prefix span is cached, so lets create it first.
                    mPrefixColorSpan = new ForegroundColorSpan(mHighlightColor);
                }
                SpannableString result = new SpannableString(text);
                String inputString = String.copyValueOf(inputnumber);
                ArrayList<HanziToPinyin.Token> tokens = HanziToPinyin.getInstance().get(text);
                for (int i = 0; i < tokens.size(); i++) {
                    if (tokens.get(i).targetString.toLowerCase().indexOf(
                            inputString.toLowerCase().charAt(0)) == 0) {
                        for (int j = 0; j < tokens.get(i).targetString.length(); j++) {
                            if (TextUtils.isEmpty(inputString)) {
                                break;
                            }
                            if (tokens.get(i).targetString.toLowerCase().charAt(j) != inputString
                                    .toLowerCase().charAt(0)) {
                                break;
                            }
                            int index = getIndex(text.toCharArray(), tokens, i);
                            // A typeValue 2 token is colored as one character, while any other
                            // token gets a span from its start covering j+1 characters.
                            // CharacterStyle.wrap makes a new span each time, because setting the
                            // same span object again on one Spannable moves it instead of adding a
                            // range.
                            if (tokens.get(i).typeValue == 2) {
                                result.setSpan(
                                        CharacterStyle.wrap(mPrefixColorSpan), index, index + 1,
                                        0);
                                // Drops the leading input character. The brackets make it a
                                // one-character regex class, so a letter or digit matches itself.
                                inputString=inputString.replaceFirst("[" + inputString.charAt(0) + "]", "");
                            }else{
                                result.setSpan(
                                        CharacterStyle.wrap(mPrefixColorSpan), index, index +j+1,
                                        0);
                                inputString=inputString.replaceFirst("[" + inputString.charAt(0) + "]", "");
                            }
                        }
                        if (TextUtils.isEmpty(inputString)) {
                            break;
                        }
                    }
                }
                lHighlightedText = result;
            }
            view.setText(lHighlightedText);
        }
    }

    /**
     * Returns the offset in text of the first character of the token at position. It sums the
     * earlier tokens, counting 1 for each typeValue 2 token and the sourceString length for any
     * other. It then walks text, adding 1 for each space character met before that many non-space
     * characters have passed. Example: text "Li Ming", tokens "Li" and "Ming", position 1: the sum
     * is 2, 'L' and 'i' use it up, the space adds 1, and 'M' stops the walk, giving 3.
     */
    private int getIndex(char[] text, ArrayList<HanziToPinyin.Token>token,int position){
        int index = 0;

        if(position > 0){
            for(int i = 0; i < position;i++){
                if(token.get(i).typeValue == 2){
                    index ++;
                }else {
                    index +=token.get(i).sourceString.length();
                }
            }
        }
        int count=index;
        for (Character ch : text) {
            if(Character.isSpaceChar(ch)){
                index++;
            }else {
                if(count == 0){
                    break;
                }
                count--;
            }
        }

        return index;
    }

    /**
     * Works like the three-argument setText but shows preText before the result. preText is never
     * colored, and it is not shown at all when inputnumber is null.
     */
    public void setText(TextView view, String text, char[] inputnumber, String preText) {

        CharSequence lHighlightedText = apply(text, inputnumber);
        SpannableStringBuilder preResult = new SpannableStringBuilder(preText);

        if (!mTextHighlighted && inputnumber != null) {
            String normalizedNum = String.copyValueOf(inputnumber);
            lHighlightedText = apply(text, normalizedNum.toCharArray());
        }

        if (inputnumber == null) {
            SpannableString spannable = new SpannableString(text);
            spannable.setSpan(TextUtils.TruncateAt.MARQUEE, 0, spannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            view.setText(spannable);
        } else {

            if (!mTextHighlighted) {
                if (mPrefixColorSpan == null) {
                    // No prefix span is cached, so lets create it first.
                    mPrefixColorSpan = new ForegroundColorSpan(mHighlightColor);
                }
                SpannableString result = new SpannableString(text);
                String inputString = String.copyValueOf(inputnumber);
                ArrayList<HanziToPinyin.Token> tokens = HanziToPinyin.getInstance().get(text);
                for (int i = 0; i < tokens.size(); i++) {
                    if (tokens.get(i).targetString.toLowerCase()
                            .indexOf(inputString.toLowerCase().charAt(0)) == 0) {
                        for (int j = 0; j < tokens.get(i).targetString.length(); j++) {
                            if (TextUtils.isEmpty(inputString)) {
                                break;
                            }
                            if (tokens.get(i).targetString.toLowerCase().charAt(j) != inputString
                                    .toLowerCase().charAt(0)) {
                                break;
                            }
                            int index = getIndex(text.toCharArray(), tokens, i);
                            if (tokens.get(i).typeValue == 2) {
                                result.setSpan(
                                        CharacterStyle.wrap(mPrefixColorSpan), index, index + 1,
                                        0);
                                // Here the leading character is passed to replaceFirst as a bare
                                // regex, which for a letter or digit removes that character.
                                inputString = inputString.replaceFirst(String.valueOf(inputString.charAt(0)), "");

                            } else {
                                result.setSpan(
                                        CharacterStyle.wrap(mPrefixColorSpan), index, index +j+1,
                                        0);
                                inputString = inputString.replaceFirst(String.valueOf(inputString.charAt(0)), "");
                            }
                        }
                        if (TextUtils.isEmpty(inputString)) {
                            break;
                        }
                    }
                }
                lHighlightedText = result;
            }
            // Appending keeps the spans of lHighlightedText, shifted past the preText characters.
            view.setText(preResult.append(lHighlightedText));
        }
    }

    /**
     * Returns text with the matched range colored, or text itself when nothing matches, and sets
     * mTextHighlighted to say which. A FormatUtils hit colors inputNumber.length characters
     * starting at the returned index.
     */
    public CharSequence apply(CharSequence text, char[] inputNumber) {
        if (inputNumber == null) {
            mTextHighlighted = false;
            return text;
        }

        final int index = FormatUtils.indexOfWordPrefix(text, inputNumber);
        if (index != -1) {
            // Prefix matched against a word in the text
            if (mPrefixColorSpan == null) {
                mPrefixColorSpan = new ForegroundColorSpan(mHighlightColor);
            }

            final SpannableString result = new SpannableString(text);
            result.setSpan(mPrefixColorSpan, index, index + inputNumber.length, 0);
            mTextHighlighted = true;
            return result;
        } else {
            CharSequence mresulttext = highlightMatchNumber(text.toString(), String.copyValueOf(inputNumber));
            if (mresulttext != null) {
                mTextHighlighted = true;
                return mresulttext;
            }
        }

        mTextHighlighted = false;
        return text;
    }

    /**
     * Finds the first stretch of aTarget that spells aInput, allowing '-', '(', ')' and spaces
     * between characters, and returns aTarget colored over it, or null. Example: target "(123)
     * 456-789" and input "3456" start at index 3, skip ')' and ' ', and end on '6' at index 8, so
     * indexes 3 to 8 are colored. A match cut off by the end of the text still colors the part
     * found.
     */
    private CharSequence highlightMatchNumber(String aTarget, String aInput) {
        int tempIndex;
        int start, end = 0;
        final int aTargetLength = aTarget.length();
        final int aInputLength = aInput.length();

        if (aInputLength == 0) {
            return null;
        }

        tempIndex = aTarget.indexOf(aInput.charAt(0));
        if (tempIndex == -1) {
            return null;
        }

        start = tempIndex;
        int indexInput = 0;
        do {
            final char targetChar = aTarget.charAt(tempIndex);
            if (targetChar == aInput.charAt(indexInput)) {
                end = tempIndex;
                indexInput++;
            } else if (IGNORE_CHARS == targetChar || '(' == targetChar || ')' == targetChar || ' ' == targetChar) {
                // ignore
            } else {
                // Any other character restarts the match at the next occurrence of the first input
                // character after start. The substring search is relative, so its result is added
                // to start.
                indexInput = 0;
                start++;
                tempIndex = aTarget.substring(start).indexOf(aInput.charAt(indexInput));
                if (tempIndex == -1) {
                    return null;
                }
                start += tempIndex;
                tempIndex = start;
                continue;
            }
            tempIndex++;
        } while (tempIndex < aTargetLength && indexInput < aInputLength);
        // end held the last matched index, and adding one makes it the exclusive span end.
        end++;

        if (start < end && start > -1 && end <= aTargetLength) {
            if (mPrefixColorSpan == null) {
                mPrefixColorSpan = new ForegroundColorSpan(mHighlightColor);
            }
            final SpannableString result = new SpannableString(aTarget);
            result.setSpan(mPrefixColorSpan, start, end, 0);
            return result;
        }
        return null;
    }

    public int getHighlightColor() {
        return mHighlightColor;
    }
}

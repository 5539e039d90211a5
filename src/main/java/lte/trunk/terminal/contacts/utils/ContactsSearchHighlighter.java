/*
 * Highlights, in a TextView, the parts of a contact's display text that a search matched,
 * including Chinese characters matched through their pinyin and, in dialpad mode, letters matched
 * through their keypad digits. setText rebuilds the matched fragments of the search key with
 * ContactsSearchUtils.getMatchResultByMatchIndex. getHighlightTheMatchResult then splits the
 * display text into tokens with splitString and builds each token's candidate strings with
 * getTextMatchTargetArray. It looks for the first token from which checkIsMatchedByIndex can
 * consume every fragment in order, and turns each consumed fragment into one colored range at an
 * offset summed from token lengths. The instance keeps one color span, created on first use and
 * reused through CharacterStyle.wrap.
 */
package lte.trunk.terminal.contacts.utils;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.util.SparseArray;
import android.widget.TextView;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;

import lte.trunk.terminal.contacts.netUtils.client.ECLog;
import lte.trunk.terminal.contacts.netUtils.client.IoUtils;

public class ContactsSearchHighlighter {
    private static final String TAG = "ContactsSearchHighlighter";

    private final int mPrefixHighlightColor;
    /**
     * Created on the first highlight from mPrefixHighlightColor and kept for the instance's
     * lifetime; each highlighted range gets its own wrapper around it.
     */
    private ForegroundColorSpan mPrefixColorSpan;
    /**
     * Read only to convert candidates to keypad digits; when it is null, dialpad mode falls back
     * to the plain candidate strings.
     */
    private Context mContext;

    public ContactsSearchHighlighter(Context ctx, int prefixHighlightColor){
        mContext = ctx;
        mPrefixHighlightColor = prefixHighlightColor;
    }

    /**
     * Sets text to TextView and highlights the parts matched by the search.
     */
    public void setText(
            TextView textView, String text, char[] prefix, int[] matchIndexs,
            String matchKeyNoChineseIgnoreCase) {
        // Same as the full overload with dialpad mode off, so candidates are compared as letters
        // rather than digits.
        setText(textView, text, prefix, matchIndexs, matchKeyNoChineseIgnoreCase, false);
    }

    public void setText(
            TextView textView, String text, char[] prefix, int[] matchIndexs,
            String matchKeyNoChineseIgnoreCase,boolean isSearchInDialpadNumber) {
        final CharSequence lightedText = getLightedCharSequence(text, prefix, matchIndexs,
                matchKeyNoChineseIgnoreCase, isSearchInDialpadNumber);
        // The highlighting step returns null for empty display text; the TextView then keeps
        // whatever it already showed.
        if(textView != null && lightedText != null){
            textView.setText(lightedText);
        }
    }

    private CharSequence getLightedCharSequence(
            String displayText, char[] prefix, int[] matchIndexs,
            String matchKeyNoChineseIgnoreCase) {
        return getLightedCharSequence(
                displayText, prefix, matchIndexs, matchKeyNoChineseIgnoreCase, false);
    }

    /**
     * prefix only acts as a switch here: null means there is no active search, and the whole text
     * comes back with a marquee marker span. Otherwise the match key and indices decide, and when
     * no fragment can be rebuilt, the plain display text is returned without styling.
     */
    private CharSequence getLightedCharSequence(
            String displayText, char[] prefix, int[] matchIndexs,
            String matchKeyNoChineseIgnoreCase,boolean isSearchInDialpadNumber) {
        CharSequence lightedText = displayText;
        if (prefix == null) {
            final SpannableString result = new SpannableString(displayText);
            result.setSpan(TextUtils.TruncateAt.MARQUEE, 0, result.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            return result;
        }
        String[] matchResult = null;
        // Both the indices and the key are needed to rebuild the fragments; for example, key
        // "zhangsan" with indices {0,1,5} yields ["zh","s"].
        if(null != matchIndexs && matchIndexs.length > 0 && null != matchKeyNoChineseIgnoreCase){
            matchResult = ContactsSearchUtils.getMatchResultByMatchIndex(matchKeyNoChineseIgnoreCase, matchIndexs);
        }
        if(null != matchResult && matchResult.length > 0){
            lightedText = getHighlightTheMatchResult(displayText, matchResult, isSearchInDialpadNumber);
        }
        return lightedText;
    }

    /**
     * Decides whether the fragments in fromArr can be consumed in order, starting at token index.
     * Each non-blank token must have a lowercased candidate that starts with the next fragment,
     * and the rest is then checked from the following token. Only the first candidate that fits is
     * followed, with no retry of other readings if the rest fails. Running out of tokens before
     * all fragments are used gives false.
     */
    private boolean checkIsMatchedByIndex(ArrayList<String> textArray,SparseArray<ArrayList<String>> textSparseArray,int index,String[] fromArr){
        boolean isMatched = false;

        if(textArray == null || textSparseArray == null || fromArr == null || fromArr.length <= 0){
            return isMatched;
        }

        // This bounds check is also what ends the recursion once the tokens run out.
        if(index >= textArray.size() || index >= textSparseArray.size()){
            return isMatched;
        }

        String from = fromArr[0];

        ArrayList<String> trans = textSparseArray.get(index);

        String originString = textArray.get(index);

        if(null == originString){
            originString = "";
        }

        // Whitespace tokens consume no fragment, so a search can span words; the check simply
        // moves on to the next token.
        if(originString.trim().equals("")){
            return checkIsMatchedByIndex(textArray, textSparseArray, index + 1, fromArr);
        }

        if(trans != null && trans.size() > 0){
            for(String tran : trans){

                if(null == tran){
                    continue;
                }

                if(tran.toLowerCase().startsWith(from)){
                    // For example, ["b","l"] against the tokens "Bob", " ", "Li" consumes "b" at
                    // token 0, skips the space and matches "l" at token 2, giving true.
                    if(fromArr.length > 1){
                        String[] fromArrRemoveOne = new String[fromArr.length - 1];
                        System.arraycopy(fromArr, 1, fromArrRemoveOne, 0, fromArrRemoveOne.length);
                        return checkIsMatchedByIndex(textArray, textSparseArray, index + 1, fromArrRemoveOne);
                    }else{
                        return true;
                    }
                }
            }
        }

        return isMatched;
    }

    private CharSequence getHighlightTheMatchResult(String displayText,String[] fromArr){
        return getHighlightTheMatchResult(displayText, fromArr, false);
    }

    private CharSequence getHighlightTheMatchResult(String displayText,String[] fromArr,boolean isSearchInDialpadNumber){
        // Empty text yields null rather than an empty span, which setText treats as nothing to
        // set.
        if(TextUtils.isEmpty(displayText)){
            return null;
        }

        if(mPrefixColorSpan == null){
            mPrefixColorSpan = new ForegroundColorSpan(mPrefixHighlightColor);
        }
        final SpannableString result = new SpannableString(displayText);

        if(null == fromArr){
            return result;
        }

        // 中文按单个汉字拆分，其他文字按空格拆分
        String lettersAndDigitsOnly = ContactsSearchUtils.lettersAndDigitsOnly(displayText, true, true, false);

        // The tokens concatenate back to the cleaned string, so summed token lengths give
        // character offsets into the display text.
        ArrayList<String> textArray = splitString(lettersAndDigitsOnly);

        int textArrayLength = textArray.size();

        int matchStartIndex = -1;

        SparseArray<ArrayList<String>> textSparseArray = getTextMatchTargetArray(textArray, textArrayLength, isSearchInDialpadNumber);

        // Sum of the lengths of the tokens before the match start. Every token has at least one
        // candidate, so when the loop breaks this is the start offset of token matchStartIndex.
        int matchIndexTemp = 0;
        for(int i = 0;i < textArrayLength;i++){
            ArrayList<String> trans = textSparseArray.get(i);

            if(trans != null && trans.size() > 0){
                // The first token from which the whole chain matches wins; later possible starts
                // are not considered.
                boolean isMatchedIndex = checkIsMatchedByIndex(textArray, textSparseArray, i, fromArr);

                if(isMatchedIndex){
                    matchStartIndex = i;
                    break;
                }

                matchIndexTemp += textArray.get(i).length();
            }
        }

        if(matchStartIndex >= 0){
            String[] toArr = new String[fromArr.length];
            int[][] toIndexArr = new int[toArr.length][];

            int startIndexTemp = matchIndexTemp;
            int indexFrom = 0;
            // Walks from the start token and assigns one range per fragment, skipping blank tokens
            // while still advancing the offset by their length.
            for(int i = matchStartIndex; i < textArray.size() && indexFrom < toArr.length; i++){
                String from = fromArr[indexFrom];

                String to = textArray.get(i);

                if(to == null){
                    to = "";
                }

                if(to.trim().equals("")){
                    startIndexTemp += to.length();

                    continue;
                }else{
                    int endIndexHighlight = 0;

                    // 对于长度大于1且第一个是英文的字符串，在识别关键字进行高亮时，有可能不按原字符进行识别，故采用fromString
                    if(to.length() > 1 && !ContactsSearchUtils.isChinese(to.toCharArray()[0])){
                        toArr[indexFrom] = from;
                        // For a multi-character Latin token, only as many characters as the
                        // fragment holds are lit from the token's start; for example, fragment
                        // "bo" in "Bob" at offset 0 gives [0,2).
                        endIndexHighlight = startIndexTemp + from.length();
                    }else{
                        toArr[indexFrom] = to;
                        // A single character, such as a Chinese character matched through pinyin,
                        // lights exactly one character however long the fragment was; for example,
                        // "zh" against 张 at offset 0 gives [0,1).
                        endIndexHighlight = startIndexTemp + 1;
                    }

                    toIndexArr[indexFrom] = new int[]{startIndexTemp,endIndexHighlight};
                    indexFrom++;
                }

                // Moves the offset past the whole token, so the next range starts at the following
                // token however much of this one was lit.
                startIndexTemp += to.length();
            }

            StringBuilder toIndexStringBuilder = new StringBuilder();
            ECLog.d(TAG, "toArr:" + IoUtils.getConfusedText(toArr));
            for(int i = 0;i < toIndexArr.length;i++){
                int[] indexArr = toIndexArr[i];
                // Each range is applied in its own try, so a missing or out-of-range entry loses
                // only that span and is logged.
                try {
                    int startIndexHighlight = indexArr[0];
                    int endIndexHighlight = indexArr[1];

                    if(i != 0){
                        toIndexStringBuilder.append(",");
                    }
                    toIndexStringBuilder.append("[").append(startIndexHighlight).append(",").append(endIndexHighlight).append(")");

                    // A span object is attached to a Spannable only once, so each range needs a
                    // fresh wrapper around the shared color span.
                    final Object wrap = CharacterStyle.wrap(mPrefixColorSpan);
                    result.setSpan(wrap, startIndexHighlight, endIndexHighlight,
                            Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                }catch (Exception e){
                    ECLog.e(TAG, "highlight exception:" + Arrays.toString(e.getStackTrace()));
                }
            }
            ECLog.d(TAG, "toIndexArr:" + toIndexStringBuilder.toString());
        }else{
            return result;
        }
        return result;
    }

    /**
     * Builds, for each token index, the strings a fragment may match. The first is the token
     * itself; a single Chinese character also gets each pinyin reading, taken from the MultiPinyin
     * table when it has one and otherwise from HanziToPinyin tokens of type 2. In dialpad mode
     * with a context, every candidate is stored as keypad digits instead, so "li" becomes "54".
     */
    private SparseArray<ArrayList<String>> getTextMatchTargetArray(ArrayList<String> textArray, int textArrayLength,boolean isSearchInDialpadNumber){
        SparseArray<ArrayList<String>> textSparseArray = new SparseArray<ArrayList<String>>();
        for(int i = 0;i < textArrayLength;i++){
            String str = textArray.get(i);

            // 英文保存完整英文字符串，中文保存拼音字符串
            ArrayList<String> values = new ArrayList<>();

            if(isSearchInDialpadNumber && mContext != null){
                String cachedString = ContactsSearchUtils.convertToDialMapEX(mContext, str.toLowerCase());
                values.add(cachedString);
            }
            else {
                values.add(str);
            }

            // Tokens from splitString are never empty, so index 0 exists.
            char ch = str.toCharArray()[0];
            if(str.length() == 1 && ContactsSearchUtils.isChinese(ch)){
                byte[][] allPinyin = MultiPinyin.mMultiPinyin.get(ch);

                if(allPinyin != null && allPinyin.length > 0){
                    for(int j = 0; j < allPinyin.length; j++){
                        // The stored readings are bytes, decoded here with the platform default
                        // charset.
                        String firstTarget = new String(allPinyin[j], Charset.defaultCharset());
                        if(isSearchInDialpadNumber && mContext != null){
                            String cachedString = ContactsSearchUtils.convertToDialMapEX(mContext, firstTarget.toLowerCase());
                            values.add(cachedString);
                        }
                        else {
                            values.add(firstTarget.toLowerCase());
                        }
                    }
                }else{
                    String str1 = new String(new char[]{ch});

                    ArrayList<HanziToPinyin.Token> tokens = HanziToPinyin.getInstance()
                            .get(str1);
                    if (tokens != null) {
                        for(int k = 0; k < tokens.size(); k++){
                            HanziToPinyin.Token hToken = tokens.get(k);
                            if (hToken != null && hToken.targetString != null) {
                                if (hToken.typeValue == 2){
                                    if(isSearchInDialpadNumber && mContext != null){
                                        String cachedString = ContactsSearchUtils.convertToDialMapEX(mContext, hToken.targetString.toLowerCase());
                                        values.add(cachedString);
                                    }else {
                                        values.add(hToken.targetString.toLowerCase());
                                    }
                                }
                            }
                        }
                    }
                }
            }

            textSparseArray.put(i, values);
        }

        return textSparseArray;
    }

    /**
     * Every space character and every Chinese character becomes a token of its own, and each run
     * of other characters forms one token; for example, "张三 Bob" gives "张", "三", " ", "Bob". No
     * character is dropped, so the token lengths add up to the input length. Null or empty input
     * gives an empty list.
     */
    private ArrayList<String> splitString(String inputStr){
        final ArrayList<String> tokens = new ArrayList<>();
        if(TextUtils.isEmpty(inputStr)){
            return tokens;
        }

        final int inputStrLength = inputStr.length();
        final StringBuilder sb = new StringBuilder();

        final StringBuilder sbCh = new StringBuilder();

        for (int i = 0; i < inputStrLength; i++) {
            final char ch = inputStr.charAt(i);

            if(Character.isSpaceChar(ch)){
                if(sb.length() > 0){
                    addStringToArray(sb, tokens);
                }
                if(sbCh.length() > 0){
                    addStringToArray(sbCh, tokens);
                }
                sb.append(ch);
                addStringToArray(sb, tokens);
            }else if(ContactsSearchUtils.isChinese(ch)){
                if(sb.length() > 0){
                    addStringToArray(sb, tokens);
                }
                sbCh.append(ch);
                addStringToArray(sbCh, tokens);
            }else{
                sb.append(ch);
            }
        }

        // Flushes a trailing run of non-space, non-Chinese characters that no separator closed.
        if(sb.length() > 0){
            addStringToArray(sb, tokens);
        }

        return tokens;
    }

    /**
     * Moves the builder's content into the list as one token and clears the builder so it can
     * collect the next one.
     */
    private void addStringToArray(StringBuilder sb, ArrayList<String> arrayList){
        if(null != sb && null != arrayList){
            String toToken = sb.toString();
            arrayList.add(toToken);
            sb.setLength(0);
        }
    }

}

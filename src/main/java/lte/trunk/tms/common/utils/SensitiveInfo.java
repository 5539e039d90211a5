/*
 * Masks text before it is logged. toSafeText(String) replaces a value with a fixed eight-character
 * mask keeping at most its first two and last two characters, the key variants also hide "pwd",
 * "pass" and "word" in the key, and toSafeException turns every digit of an exception message into
 * "*".
 */
package lte.trunk.tms.common.utils;

import android.text.TextUtils;

public class SensitiveInfo {

    public static String toSafeText(String key, String value) {
        return toSafeText(key, value, ":");
    }

    public static String toSafeText(String key, String value, String joinWord) {

        if (TextUtils.isEmpty(key)) {
            return toSafeText(value);
        }

        String joiner = joinWord == null ? "" : joinWord;

        // "pwd" is replaced in any letter case. "pass" and "word" are replaced only when both
        // occur, so "PassWord" becomes "****" but "passport" stays as is.
        String keyMasked = key.replaceAll("(?i)pwd" , "****");
        if(keyMasked.toLowerCase().contains("pass") && keyMasked.toLowerCase().contains("word")) {
            keyMasked = keyMasked.replaceAll("(?i)pass","**");
            keyMasked = keyMasked.replaceAll("(?i)word","**");
        }

        return keyMasked + joiner + toSafeText(value);
    }

    public static String toSafeText(String orgText) {

        if (TextUtils.isEmpty(orgText)) {
            return orgText;
        }

        // Output is always eight characters, hiding the length: "13800001234" gives "13****34" and
        // "abc" gives "a******c".
        StringBuffer buf = new StringBuffer("********");
        int len = orgText.length();

        if (len <= 0) {
            return "";
        } else if (len == 1 || len == 2) {
            buf.setCharAt(0, orgText.charAt(0));
        } else if (len == 3) {
            buf.setCharAt(0, orgText.charAt(0));
            buf.setCharAt(7, orgText.charAt(2));
        } else if (len == 4) {
            buf.setCharAt(0, orgText.charAt(0));
            buf.setCharAt(6, orgText.charAt(len - 2));
            buf.setCharAt(7, orgText.charAt(len - 1));
        } else {
            buf.setCharAt(0, orgText.charAt(0));
            buf.setCharAt(1, orgText.charAt(1));
            buf.setCharAt(6, orgText.charAt(len - 2));
            buf.setCharAt(7, orgText.charAt(len - 1));
        }

        return buf.toString();
    }

    public static String toSafeException(Exception e){
        if(e == null){
            return "";
        }
        String regEx="\\d";
        String result=e.getMessage();

        if(TextUtils.isEmpty(result)){
            return "";
        }

        result = result.replaceAll(regEx,"*");
        if(TextUtils.isEmpty(result)){
            return "";
        }
        return result;
    }
}

/*
 * Builds dial URIs from number strings and cleans numbers. The sip scheme is chosen when the text
 * contains "@" or its percent-encoded form "%40", and the tel scheme otherwise. formatNumber
 * strips whitespace and hyphens.
 */
package lte.trunk.terminal.contacts.utils;

import android.net.Uri;

/**
 * 电话号码处理<p>
 */
public class PhoneNumberHelper {

    public static final String SCHEME_TEL = "tel";
    public static final String SCHEME_SIP = "sip";

    /**
     * 获取对应的拨号Uri,如果是uri类型的则用SIP,否则用tel<p>
     * @param number 电话号码
     * @return 处理后的Uri
     */
    public static Uri getCallUri(String number) {
        if (isSipNumber(number)) {
            return Uri.fromParts(SCHEME_SIP, number, null);
        } else {
            return Uri.fromParts(SCHEME_TEL, number, null);
        }
    }

    /**
     * 判断号码是不是uri类型的，如果不是则为普通的手机号<p>
     * @param numberSequence 电话号码
     * @return true为uri类型 false为普通手机号
     */
    public static boolean isSipNumber(CharSequence numberSequence) {
        boolean result = false;
        // A null sequence is treated as not being a URI number.
        if (numberSequence != null) {
            result = isUriNumber(numberSequence.toString());
        }

        return result;
    }

    /**
     * 检查用户输入是否是uri类型的，如果不是则为普通的手机号<p>
     * @param uriNumber 电话号码
     * @return true为uri类型 false为普通手机号
     */
    public static boolean isUriNumber(String uriNumber) {
        return uriNumber != null && (uriNumber.contains("@") || uriNumber.contains("%40"));
    }

    /**
     * 去除所有的空白字符和"-"<p>
     * @param number 电话号码
     * @return 返回处理后的电话号码
     */
    public static String formatNumber(String number) {
        String result = number;
        if(result !=null){
            // The \\s* pattern also matches empty strings, which are replaced with nothing and
            // leave the text unchanged. Example: "138 0013-8000" becomes "13800138000" after both
            // passes.
            result = result.replaceAll("\\s*","");
            result = result.replaceAll("-","");
        }
        return result;
    }
}

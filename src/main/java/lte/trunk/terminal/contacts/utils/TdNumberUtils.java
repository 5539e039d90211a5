/*
 * Checks whether a phone number is digits with an optional leading sign or a tel: prefix, logging
 * both the result and the number through IoUtils.getConfusedText, and strips a country code from a
 * number.
 */
package lte.trunk.terminal.contacts.utils;

import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lte.trunk.terminal.contacts.netUtils.client.ECLog;
import lte.trunk.terminal.contacts.netUtils.client.IoUtils;

/**
 * 特殊终端电话号码处理工具类.
 * <BR>
 */
public class TdNumberUtils {
    /**
     * TAG.
     */
    private static final String TAG = "TdNumberUtils";

    /**
     * 对特定终端号码做判断.
     * <BR>
     * @param number number
     * @return boolean
     */
    public static boolean isPrivateNumber(String number) {
        boolean result = false;
        // 对空值做处理
        if (!TextUtils.isEmpty(number)) {

            try {
                // Without a prefix the pattern needs at least two characters: one leading plus,
                // bar or digit, then one or more digits, so "+861234" matches and "5" does not.
                String regexString = "^[\\+|0-9][0-9]+$";
                String prefix = "tel:";

                // The prefix test ignores case, and after stripping only plain digits are
                // accepted, so "TEL:123" matches but "tel:+123" does not.
                if (number.toLowerCase().startsWith(prefix)) {
                    number = number.substring(prefix.length());
                    regexString = "^[0-9]+$";
                }

                Pattern pattern = Pattern.compile(regexString);
                Matcher matcher = pattern.matcher(number);
                result = matcher.matches();
            } catch (Exception e) {
                ECLog.e(TAG, "isPrivateNumber exception:", e);
            }
        }

        ECLog.i(TAG, "isPrivateNumber, result:"
                + IoUtils.getConfusedText(String.valueOf(result))
                + " , number:" + IoUtils.getConfusedText(number));
        return result;
    }

    /**
     * replaceNumberCountryCode
     * @param userDN userDN
     * @param countryCode countryCode
     * @return String return
     */
    public static String replaceNumberCountryCode(String userDN, String countryCode) {
        if (TextUtils.isEmpty(userDN) || TextUtils.isEmpty(countryCode)) {
            return userDN;
        } else {
            // String.replace removes every occurrence, not only a leading one: "8612386" with code
            // "86" gives "123".
            return userDN.replace(countryCode, "");
        }

    }

}

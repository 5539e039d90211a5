/*
 * Splits a phone address into country code, country name and remaining number through
 * NetHelper.parseFullTeleNumber, and joins a code and a number back together. getIdNumber does the
 * parsing. The three single-string helpers call it with RuntimeEnv.appContext, pick one part of
 * its result, and return "" or false for an empty address.
 */
package lte.trunk.tms.utils;

import android.content.Context;
import android.text.TextUtils;

import lte.trunk.tapp.sdk.common.RuntimeEnv;
import lte.trunk.tms.common.utils.NetHelper;

public class CCUtils {
    private static final String TAG = "CCUtils";

    static public class UserNumber {
        public String userNumber;
        public String countryNumber;
        public String countryName;

        public UserNumber(String address) {
            this.userNumber = address;
        }

        public UserNumber(String addr, String cc_code, String cc_name) {
            this.userNumber = addr;
            this.countryNumber = cc_code;
            this.countryName = cc_name;
        }

    }

    /**
     * The parsed array is read as index 0 country number, 1 country name, 2 remaining number, so
     * it must hold at least three items. Otherwise, and for an empty address or a null context,
     * only userNumber is set to the input and countryNumber stays null.
     */
    public static UserNumber getIdNumber(String address, Context context) {

        if (TextUtils.isEmpty(address) || context == null) {
            return new UserNumber(address);
        }
        String[] result;
        int pureNumberIndex = 2;
        result = NetHelper.parseFullTeleNumber(address, context);
        if (result != null && result.length > pureNumberIndex) {
            return new UserNumber(result[pureNumberIndex], result[0], result[1]);
        } else {
            return new UserNumber(address);
        }

    }

    public static String getNumberWithoutCountryCode(String address) {

        String number = "";
        Context context = RuntimeEnv.appContext;
        if (TextUtils.isEmpty(address)) {
            return number;
        } else {
            UserNumber userInfo = getIdNumber(address, context);
            number = userInfo.userNumber;
        }
        return number;
    }

    public static String getCCCodeFromAddress(String address) {

        String info = "";
        Context context = RuntimeEnv.appContext;
        if (TextUtils.isEmpty(address)) {
            return info;
        }
        UserNumber userInfo = getIdNumber(address, context);
        if (TextUtils.isEmpty(userInfo.countryNumber)) {
            return info;
        } else {
            return userInfo.countryNumber;
        }
    }

    /**
     * Returns true only when parsing found a non-empty country number, which is the same test
     * getCCCodeFromAddress uses.
     */
    public static boolean isCCFormate(String address) {

        boolean status = false;
        Context context = RuntimeEnv.appContext;
        if (TextUtils.isEmpty(address)) {
            return status;
        }
        UserNumber userInfo = getIdNumber(address, context);
        if (TextUtils.isEmpty(userInfo.countryNumber)) {
            return status;
        } else {
            return !status;
        }

    }

    /**
     * Joins with no separator, e.g. "86" and "1234" give "861234". An empty code returns the
     * number as given, while an empty number with a code gives "".
     */
    public static String contactCCodeAndNumber(String cc_code, String number) {
        String result = "";
        if (TextUtils.isEmpty(cc_code)) {
            result = number;
        } else if (TextUtils.isEmpty(number)) {
            result = "";
        } else {
            result = cc_code + number;
        }
        return result;
    }

}

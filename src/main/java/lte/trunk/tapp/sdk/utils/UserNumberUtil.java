/*
 * Splits phone numbers into country code and local number, and builds message-thread queries that
 * match on that country code. getIdNumber is the single parsing point. It hands the number to
 * NetHelper.parseFullTeleNumber and falls back to the unsplit number whenever parsing cannot be
 * used. The other helpers read the application context from RuntimeEnv and interpret the
 * country-code field of the result to answer format, equality and query questions.
 */
package lte.trunk.tapp.sdk.utils;

import android.content.Context;
import android.text.TextUtils;

import java.util.Arrays;

import lte.trunk.tapp.sdk.common.RuntimeEnv;
import lte.trunk.tapp.sdk.common.Utils;
import lte.trunk.tapp.sdk.log.MyLog;
import lte.trunk.tms.api.sm.SMManager;
import lte.trunk.tms.common.utils.NetHelper;

public class UserNumberUtil {

    /**
     * Holds one parsed number; when built from the number alone, countryNumber and countryName
     * stay null, which the callers read as "no country code".
     */
    public static class UserNumber {
        public UserNumber(String userNumber, String countryNumber,
                String countryName) {
            this.userNumber = userNumber;
            this.countryNumber = countryNumber;
            this.countryName = countryName;
        }

        public UserNumber(String userNumber) {
            this.userNumber = userNumber;
        }

        public String userNumber;

        public String countryNumber;

        public String countryName;
    }

    private static final String TAG = "UserNumberUtil";

    public static UserNumber getIdNumber(String number, Context context) {
        if (TextUtils.isEmpty(number)) {
            return new UserNumber(number);
        }
        if (context == null) { // 解析号码时，context不能为空
            return new UserNumber(number);
        }

        // 需要拆分cc code 再去掉国家识别码
        int pureNumberIndex = 2;
        // The parser's array is read as country number at index 0, country name at index 1 and the
        // local number at index 2, so it needs at least three entries.
        String[] result = NetHelper.parseFullTeleNumber(number, context);
        // A null or short result, such as a two-entry array, returns the input unchanged with no
        // country code.
        if (result == null || result.length <= pureNumberIndex) {
            return new UserNumber(number);
        }

        return new UserNumber(result[pureNumberIndex], result[0], result[1]);
    }

    public static String getNumberWithoutCountryCode(String number) {
        Context context = RuntimeEnv.appContext;
        if (TextUtils.isEmpty(number)) {
            // Empty or null input gives "" rather than null, so callers can call equals on the
            // result.
            return "";
        }
        UserNumber userNumber = getIdNumber(number, context);

        return userNumber.userNumber;
    }

    public static String getCCCodeFromAddress(String number) {
        Context context = RuntimeEnv.appContext;
        if (TextUtils.isEmpty(number)) {
            return "";
        }
        UserNumber userNumber = getIdNumber(number, context);

        if (TextUtils.isEmpty(userNumber.countryNumber)) { /* 号码中不带有国家码的格式 */
            return "";
        }
        return userNumber.countryNumber;
    }

    /**
     * 号码中是否带有国家码的格式
     */
    public static boolean isCCFormate(String number) {
        Context context = RuntimeEnv.appContext;
        if (TextUtils.isEmpty(number)) {
            return false;
        }
        UserNumber userNumber = getIdNumber(number, context);

        if (TextUtils.isEmpty(userNumber.countryNumber)) { /* 号码中不带有国家码的格式 */
            return false;
        }
        return true;
    }

    public static String contactCCodeAndNumber(String cc_code, String number) {
        // Returns "" for a null number and returns the number unchanged when it contains a comma
        // or the code is empty; for example "86" and "123" give "86123".
        return (number != null && !number.contains(",")
                && !TextUtils.isEmpty(cc_code)) ? cc_code + number : number != null ? number : "";
    }

    public static String getThreadSelectionForCCAdrress(String address, String inputWhereString) {
        StringBuffer whereBuffer = new StringBuffer();
        if (TextUtils.isEmpty(inputWhereString)) {
            // The default clause has two placeholders, which getThreadSelectionArgsForCCAdrress
            // fills with the bare number and the group type, in that order.
            whereBuffer.append("extern_thread_id<=0 and recipient=? and thread_type =?");
        } else {
            whereBuffer.append(inputWhereString);
        }
        String cc_code_local = SMManager.getDefaultManager().getBtruncCountryCode();
        String cc_code_inMsg = getCCCodeFromAddress(address);

        // The country code in the address takes priority over the local Btrunc code; if neither is
        // present, no cc_code condition is added at all.
        if (TextUtils.isEmpty(cc_code_inMsg)) {

            if (!TextUtils.isEmpty(cc_code_local)) {
                // 转义单引号，避免拼接的SQL被篡改
                whereBuffer.append(
                        " and (cc_code = '" + cc_code_local.replace("'", "''") + "'"
                                + " or cc_code is null or cc_code== \"\" )");
            }
        } else {

            // Either way, threads with a null or empty cc_code also match, so threads stored
            // without a code are still found.
            whereBuffer.append(
                    " and (cc_code = '" + cc_code_inMsg.replace("'", "''") + "'"
                            + " or cc_code is null or cc_code== \"\" )");
        }
        String where = whereBuffer.toString();
        MyLog.i(TAG, "where string is " + Utils.toSafeText(where));
        return where;
    }

    public static String[] getThreadSelectionArgsForCCAdrress(String address, int groupType) {
        // The address is stripped of its country code so it matches recipients stored without one.
        String addressWithoutCCode = UserNumberUtil.getNumberWithoutCountryCode(address);

        String[] selectionArgs = new String[] {
                addressWithoutCCode,
                String.valueOf(groupType) };
        MyLog.i(TAG, "select args is " + Utils.toSafeText(Arrays.toString(selectionArgs)));
        return selectionArgs;

    }

    public static boolean isEqualInBtrunc(String num1, String num2) {
      //号码是否在btrunc类解决方案中相等的判真
      if (num1 == null) {
          return num2 == null;
        }

        // Two numbers that both carry a country code must match exactly; otherwise only their
        // local parts are compared, so "+86 123" and "123" can be equal.
        if (isCCFormate(num1) && isCCFormate(num2)) {
          return num1.equals(num2);
        } else {
          String num1WithoutCC = UserNumberUtil.getNumberWithoutCountryCode(num1);
          String num2WithoutCC = UserNumberUtil.getNumberWithoutCountryCode(num2);
          // When num2 is null but num1 is not, num2 reduces to "" and the numbers match only if
          // num1 also reduces to "".
          return num1WithoutCC.equals(num2WithoutCC);
        }

    }

}

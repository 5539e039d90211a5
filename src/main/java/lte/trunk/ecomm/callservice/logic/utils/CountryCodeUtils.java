/*
 * Reads the country code from SMManager and prefixes it to group IDs that do not already start
 * with it.
 */
package lte.trunk.ecomm.callservice.logic.utils;

import android.text.TextUtils;

import lte.trunk.tapp.sdk.common.Utils;
import lte.trunk.tapp.sdk.log.MyLog;
import lte.trunk.tms.api.sm.SMManager;

public class CountryCodeUtils {

    public static final String TAG = "CountryCodeUtils";

    public static String getCountryCode() {
        String countryCode = "";
        try {
            // Any exception is logged and treated as having no code, and null or empty results
            // become "".
            countryCode = SMManager.getDefaultManager().getBtruncCountryCode();
        } catch (Exception e) {
            MyLog.e(TAG, "getCountryCode() exception: getBtruncCountryCode() happened Exception");
        }
        if (TextUtils.isEmpty(countryCode)) {
            return "";
        }
        return countryCode;
    }

    public static String completionCountryCode(String groupId) {
        if (TextUtils.isEmpty(groupId)) {
            return "";
        }

        // An empty groupId returns "". Otherwise the code is prepended only when missing: with
        // code "CC", "123" becomes "CC123" and "CC123" stays unchanged; with no code, groupId is
        // returned as it is.
        String ret = groupId;
        String countryCode = getCountryCode();
        if (!TextUtils.isEmpty(countryCode)) {
            if (!groupId.startsWith(countryCode)) {
                MyLog.i(TAG, "join groupId haven't countryCode groupId=" + Utils.toSafeText(ret));
                ret = countryCode + ret;
            }
        }
        return ret;
    }
}

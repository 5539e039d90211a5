/*
 * Reads the device's country code from SMManager, and matches phone numbers against search text
 * whether or not either side carries that code, using only string prefix tests with no number
 * normalization. getQueryResult and getQueryIndex follow the same path: they try a direct
 * substring match first, and only if it fails and a code is known, strip the code from the query
 * or add it, then search again. The remaining helpers strip, add or toggle the code prefix, and
 * parseCountryCode extracts a number's code through NetHelper. Methods that read the stored code
 * return "" instead of null.
 */
package lte.trunk.terminal.contacts.utils;

import android.content.Context;
import android.text.TextUtils;

import java.util.Arrays;

import lte.trunk.terminal.contacts.netUtils.client.ECLog;
import lte.trunk.terminal.contacts.netUtils.client.IoUtils;
import lte.trunk.tms.api.sm.SMManager;
import lte.trunk.tms.common.utils.NetHelper;

/**
 * 该类用于判断国家码
 */
public class CountryCodeUtils {
    private static final String TAG = "CountryCodeUtils";

    private static final boolean DBG = false;

    /**
     * 获取国家码
     * 
     * @return String
     */
    public static String getCountryCode() {
        String cc = null;
        try {
            // Any exception from the manager is logged, and cc stays null.
            cc = SMManager.getDefaultManager().getBtruncCountryCode();            
        } catch (Exception e) {
            ECLog.e(TAG, e.getMessage());
        }

        ECLog.i(TAG, "getCountryCode,cc is " + cc);
        // Null or empty becomes "", so callers never get null.
        if (TextUtils.isEmpty(cc)) {
            return "";
        }
        return cc;
    }

    /**
     * 此函数用于人员选择界面组件<br>
     * 处理人员选择界面号码查询时，由于有国家码的号码忽略了国家码。该方法保留了原始输入的查询条件，但是number带国家码或不带国家码搜索的结果不变
     * 
     * @param number
     *            待搜索的字段
     * @param queryStr
     *            用户输入的查询关键字
     * @return String
     */
    public static String getQueryResult(String number, String queryStr, String countryCode) {
        // number and queryStr must be non-null, because indexOf and startsWith throw on null. With
        // code "+86", number "13800001111" and query "+86138", the direct match fails, the
        // stripped query "138" is found at index 0, and "138" is returned.
        String result = queryStr;
        // A direct hit, or an unknown country code, returns the query unchanged.
        if (number.indexOf(queryStr) != -1 || TextUtils.isEmpty(countryCode)) {
            return result;
        }
        
        if (checkNumberHasCC(queryStr, countryCode)) { // 查询条件带国家码
            String queryPhoneNoCC = getNumberNoCC(queryStr, countryCode); // 去掉国家码的号码
            if (!TextUtils.isEmpty(queryPhoneNoCC)) {
                int queryIndex = number.indexOf(queryPhoneNoCC);
                // The stripped query counts only at the start of number: "+86138" matches
                // "13800001111" but not "0013800001111", even though "138" appears in it.
                queryIndex = queryIndex == 0 ? queryIndex : -1;
                if (queryIndex != -1) {
                    result = queryPhoneNoCC;
                }
            }
        } else { // 查询条件不带国家码
            String queryPhoneWithCC = getNumberWithCC(queryStr, countryCode); // 带国家码的号码
            if (!TextUtils.isEmpty(queryPhoneWithCC)) {
                int queryIndex = number.indexOf(queryPhoneWithCC);
                if (queryIndex != -1) {
                    result = queryPhoneWithCC;
                }
            }
        }        
        return result;
    }
    
    /**
     * 获取查询影响的索引
     * @param number
     * @param queryStr
     * @param countryCode
     * @return
     */
    public static int getQueryIndex(String number, String queryStr, String countryCode) {
        // Same decision path as getQueryResult, but it returns the match position, or -1 when
        // nothing matches.
        int queryIndex = number.indexOf(queryStr);
        if (queryIndex != -1 || TextUtils.isEmpty(countryCode)) {
            return queryIndex;
        }
        
        if (checkNumberHasCC(queryStr, countryCode)) { // 查询条件带国家码
            String queryPhoneNoCC = getNumberNoCC(queryStr, countryCode); // 去掉国家码的号码
            if (!TextUtils.isEmpty(queryPhoneNoCC)) {
                queryIndex = number.indexOf(queryPhoneNoCC);
                // As in getQueryResult, a stripped query counts only as a prefix; any other
                // position becomes -1.
                queryIndex = queryIndex == 0 ? queryIndex : -1;
            }
        } else { // 查询条件不带国家码
            String queryPhoneWithCC = getNumberWithCC(queryStr, countryCode); // 带国家码的号码
            if (!TextUtils.isEmpty(queryPhoneWithCC)) {
                queryIndex = number.indexOf(queryPhoneWithCC);
            }
        }       
        return queryIndex;
    }

    /**
     * 判断电话号码是否带有国家码
     * 
     * @return true:带有国家码 false:不带有国家码
     */
    public static boolean checkNumberHasCC(String phoneNumber, String userCountryCode) {
        boolean result = false;
        if (!TextUtils.isEmpty(userCountryCode)) { // 本地国家码不为空
            // Plain text prefix test: with code "+86", "+8613800001111" counts as having it and
            // "8613800001111" does not.
            if (phoneNumber.startsWith(userCountryCode)) { // 首先国家码作为开始
                result = true;
            }
        }
        return result;
    }

    /**
     * 获取带国家码的电话号码
     * 
     * @return String
     */
    public static String getNumberWithCC(String phoneNumber, String userCountryCode) {
        String result = null;
        if (!TextUtils.isEmpty(userCountryCode)) { // 本地国家码不为空
            // Numbers that already carry the code are returned as is, so the prefix is never added
            // twice.
            if (phoneNumber.startsWith(userCountryCode)) { // 已经带有国家码，直接赋值
                result = phoneNumber;
            } else {
                result = userCountryCode + phoneNumber;
            }
        }
        return result;
    }

    /**
     * 获取不带国家码的电话号码
     * 
     * @param phoneNumber
     * @param userCountryCode
     * @return String
     */
    public static String getNumberNoCC(String phoneNumber, String userCountryCode) {
        String result = null;
        if (!TextUtils.isEmpty(userCountryCode)) { // 本地国家码不为空
            if (phoneNumber.startsWith(userCountryCode)) {
                // replaceFirst takes a regular expression, so "+" is escaped to match literally;
                // startsWith has already confirmed that the first match is the leading code.
                result = phoneNumber.replaceFirst(userCountryCode.replace("+", "\\+"), "");
            } else { // 没有国家码，直接赋值
                result = phoneNumber;
            }
        }
        return result;
    }
    
    /**
     * 获取替换国家码的备选电话号码
     * 
     * @param phoneNumber
     * @param userCountryCode
     * @return String
     */
    public static String getPhoneAlt(String phoneNumber, String userCountryCode) {
        // Toggles the prefix: with "+86", "+8613800001111" becomes "13800001111" and "13800001111"
        // becomes "+8613800001111"; an empty code gives null.
        String result = null;
        if (!TextUtils.isEmpty(userCountryCode)) { // 本地国家码不为空
            if (phoneNumber.startsWith(userCountryCode)) { // 带有国家码，去掉国家码
                result = phoneNumber.replaceFirst(userCountryCode.replace("+", "\\+"), "");
            } else { // 不带国家码，添加国家码
                result = userCountryCode + phoneNumber;
            }
        }
        return result;
    }
    
    /**
     * 解析号码的国家码
     * @param context
     * @param number
     * @return
     */
    public static String parseCountryCode(Context context, String number) {
    	try {    	    
            // The first element of the parsed array is taken as the country code; a null array or
            // an empty code gives "".
            String[] parseInfo = NetHelper.parseFullTeleNumber(number, context);
            String countryCode = null;
            if (parseInfo == null) {
                ECLog.i(TAG, "parseCountryCode, parseFullTeleNumber return countryCode is null");
            } else {
                countryCode = parseInfo[0];
            }
            if (TextUtils.isEmpty(countryCode)) {
                countryCode = "";
            }
            ECLog.i(TAG, "parseCountryCode, countryCode is: " + IoUtils.getConfusedText(countryCode));
            return countryCode;
    	} catch (Exception e) {
    		// Any failure, including a throw from NetHelper, returns "" so callers still get a
    		// non-null value.
    		ECLog.e(TAG, "parseCountryCode, exception : " + Arrays.toString(e.getStackTrace()));
    		return "";
    	}    	
    }
    
}

/*
 * Saves and reads the number left in the dial pad, keyed per logged-in user so that several users
 * of one terminal keep separate values. The constructor resolves the user DN once and fixes it for
 * the instance's lifetime. It takes the logon DN, or the Btrunc user when that is empty in Btrunc
 * mode, strips the country code in Btrunc mode and turns null into "". That DN selects the key:
 * "last_dial_number_<dn>", or the bare "last_dial_number" when there is no user. Every read, write
 * and removal goes through cross-process shared preferences in the "dial_number" file, and
 * exceptions are logged and turned into a false result or the default value.
 */
package lte.trunk.terminal.contacts.dialpad;

import android.content.Context;
import android.text.TextUtils;

import java.util.Arrays;

import lte.trunk.terminal.contacts.netUtils.client.ECLog;
import lte.trunk.terminal.contacts.netUtils.client.IoUtils;
import lte.trunk.terminal.contacts.td.TDUtils;
import lte.trunk.terminal.contacts.utils.CountryCodeUtils;
import lte.trunk.terminal.contacts.utils.SharedPreferencesUtil;

/**
 * 用于保存退出拨号盘时，存于拨号盘中的号码 因为一个终端会登录多个用户，因此需要用用户的信息做区分
 */

public class DialNumberDataHelper
{
    private static final String TAG = "DialNumberDataHelper";

    /**
     * All users share this one preference file, and per-user separation lives only in the key
     * name.
     */
    private static final String NAME_DIAL_NUMBER = "dial_number";

    private static final String KEY_LAST_DIAL_NUMBER = "last_dial_number";

    /**
     * Never null after construction, and an empty value means no user, which selects the shared
     * key without a suffix.
     */
    private String mUserDN;

    public DialNumberDataHelper()
    {
        String logOnUserDN = TDUtils.getLogOnUserDN();
        // The Btrunc user is a fallback used only when the logon DN is empty and the terminal is
        // in Btrunc mode.
        if (TextUtils.isEmpty(logOnUserDN) && TDUtils.isBtruncMode())
        {
            logOnUserDN = TDUtils.getBtruncUserdn();
        }
        // DNs are logged only through getConfusedText, never as raw text.
        ECLog.i(TAG, "Constructor, logOnUserDN : " + IoUtils.getConfusedText(logOnUserDN));
        // logOnUserDN去除国家码
        logOnUserDN = replaceUserDNCountryCode(logOnUserDN);
        mUserDN = (logOnUserDN == null) ? "" : logOnUserDN;
        ECLog.i(TAG, "Constructor, mUserDN : " + IoUtils.getConfusedText(mUserDN));
    }

    /**
     * Uses the given DN instead of the current logon, with the same country-code stripping but
     * without the Btrunc fallback.
     */
    public DialNumberDataHelper(String aUserDN)
    {
        String logOnUserDN = replaceUserDNCountryCode(aUserDN);
        ECLog.i(TAG, "Constructor, logOnUserDN : " + IoUtils.getConfusedText(logOnUserDN));
        mUserDN = (logOnUserDN == null) ? "" : logOnUserDN;
        ECLog.i(TAG, "Constructor, mUserDN : " + IoUtils.getConfusedText(mUserDN));
    }

    /**
     * 判断是否有登录用户号码
     *
     * @return true 有用户号码，false 没有
     */
    public boolean hasUserDn()
    {
        boolean ret = !TextUtils.isEmpty(mUserDN);
        ECLog.i(TAG, "hasUserDn, ret : " + IoUtils.getConfusedText(String.valueOf(ret)));
        return ret;
    }

    private String replaceUserDNCountryCode(String aUserDN)
    {
        String destUserDN = aUserDN;
        // Stripping happens only in Btrunc mode and only for a non-empty DN, so null or "" pass
        // through unchanged.
        if (!TextUtils.isEmpty(aUserDN) && TDUtils.isBtruncMode())
        {
            // 去除用户号码中的国家代码(如果存在)
            String countryCode = CountryCodeUtils.getCountryCode();
            if (!TextUtils.isEmpty(countryCode))
            {
                // replace removes every occurrence of the code anywhere in the DN, not only a
                // leading one: with code "86", "8612345" becomes "12345".
                destUserDN = aUserDN.replace(countryCode, "");
            }
        }
        return destUserDN;
    }

    private String getKeyNameOfLastDialNumber()
    {
        String keyName = "";
        if (hasUserDn())
        {
            // For example, a DN of "12345" gives the key "last_dial_number_12345".
            keyName = KEY_LAST_DIAL_NUMBER + "_" + mUserDN;
        }
        else
        {
            // The same shared key holds numbers saved before any user logs in, including ones
            // moved from old storage by DialNumberUtils.
            keyName = KEY_LAST_DIAL_NUMBER;
        }
        return keyName;
    }

    /**
     * 移除存放在shareprefence中的上次拨号号码
     *
     * @param context 上下文
     */
    public void removeLastDialNumberFromLocal(Context context)
    {
        boolean ret = false;
        try
        {
            // Unlike save and read, removal does not check the context, and a failure is only
            // logged.
            SharedPreferencesUtil.removeSharedPreferenceValueSupportCrossProcess(NAME_DIAL_NUMBER,
                getKeyNameOfLastDialNumber());
            ret = true;
        }
        catch (Exception e)
        {
            ECLog.e(TAG, "removeLastDialNumberFromLocal, exception : " + Arrays.toString(e.getStackTrace()));
        }
        ECLog.i(TAG, "removeLastDialNumberFromLocal, ret is " + ret);
    }

    /**
     * 将最后号码cash到最后号码shareprefence中
     *
     * @param context 上下文
     * @param dialNumber 要保存的号码
     */
    public void saveLastDialNumberToLocal(Context context, String dialNumber)
    {
        ECLog.i(TAG, "saveLastDialNumberToLocal, dialNumber : " + IoUtils.getConfusedText(dialNumber));
        // A null number is stored as "", so a later read returns "" exactly as if nothing had been
        // saved.
        boolean ret = saveValueByName(context, getKeyNameOfLastDialNumber(), dialNumber == null ? "" : dialNumber);
        ECLog.i(TAG, "saveLastDialNumberToLocal, ret is " + ret);
    }

    /**
     * 从shareprefence中获得最后拨出的号码
     *
     * @param context 上下文
     * @return 最后拨出的号码
     */
    public String getLastDialNumberFromLocal(Context context)
    {
        // A missing key yields "", which callers treat as "no saved number".
        String dialNumber = getValueByName(context, getKeyNameOfLastDialNumber(), "");
        ECLog.i(TAG, "getLastDialNumberFromLocal, dialNumber : " + IoUtils.getConfusedText(dialNumber));
        return dialNumber;
    }

    /**
     * 将对应值保存到shareprefence中
     *
     * @param context 上下文
     * @param keyName key
     * @param value       值
     * @return true 存入成功 ，false 存入失败
     */
    private boolean saveValueByName(Context context, String keyName, String value)
    {
        boolean ret = false;
        ECLog.i(TAG, "saveValueByName, keyName : " + IoUtils.getConfusedText(keyName) + " , value : " + IoUtils.getConfusedText(value));
        // With a null context nothing is written and false is returned.
        if (null == context)
        {
            ECLog.e(TAG, "saveValueByName, context is null.");
        }
        else
        {
            try
            {
                SharedPreferencesUtil.setSharedPreferenceValueSupportCrossProcess(NAME_DIAL_NUMBER, keyName, value);
                ret = true;
            }
            catch (Exception e)
            {
                ECLog.e(TAG, "saveValueByName, sp commit exception : " + Arrays.toString(e.getStackTrace()));
            }
        }
        ECLog.i(TAG, "saveValueByName, ret is " + ret);
        return ret;
    }

    /**
     * 获得对应key值的value
     *
     * @param context      上下文
     * @param keyName key
     * @param defValue     默认值
     * @return 对应的valude
     */
    private String getValueByName(Context context, String keyName, String defValue)
    {
        String value = defValue;
        // With a null context the default is returned without touching preferences.
        if (null == context)
        {
            ECLog.e(TAG, "getValueByName, context is null.");
        }
        else
        {
            try
            {
                // If this throws, value keeps defValue, so callers always get a non-exception
                // result.
                value = SharedPreferencesUtil.getSharedPreferenceValueSupportCrossProcess(NAME_DIAL_NUMBER, keyName,
                    String.class, defValue);
            }
            catch (Exception e)
            {
                ECLog.e(TAG, "getValueByName, sp exception : " + Arrays.toString(e.getStackTrace()));
            }
        }
        ECLog.i(TAG, "getValueByName, value : " + IoUtils.getConfusedText(value));
        return value;
    }

}

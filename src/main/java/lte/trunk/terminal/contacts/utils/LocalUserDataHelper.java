/*
 * Reads, writes and removes SharedPreferences values whose keys are scoped to one user DN, through
 * the cross-process methods of SharedPreferencesUtil. The DN is fixed at construction: it comes
 * from the logged-on user or from the caller, goes through a country-code replacement, and is
 * stored as an empty string instead of null. Each public method builds the key as the prefix plus
 * "_" plus the DN, or as the bare prefix when the DN is empty. Storage exceptions are caught and
 * logged; reads fall back to the default value and writes report false.
 */
package lte.trunk.terminal.contacts.utils;

import android.text.TextUtils;

import lte.trunk.terminal.contacts.netUtils.client.ECLog;
import lte.trunk.terminal.contacts.netUtils.client.IoUtils;
import lte.trunk.terminal.contacts.td.TDUtils;

/**
 * 存放本地数据辅助类
 */
public class LocalUserDataHelper
{
    private static final String TAG = "LocalUserDataHelper";
    
    /**
     * 用户DN
     */
    private String mUserDN;
    
    /**
     * 构造方法，使用当前登录用户DN
     */
    public LocalUserDataHelper() {
        // The logged-on DN is preferred. When it is null or empty, the btrunc user DN is used
        // instead, and the country code is replaced only after that choice.
        String logOnUserDN = TDUtils.getLogOnUserDN();
        
        ECLog.i(TAG, "Constructor, logOnUserDN : " + IoUtils.getConfusedText(logOnUserDN));
        
        if (TextUtils.isEmpty(logOnUserDN)) {
            logOnUserDN = TDUtils.getBtruncUserdn();
            
            ECLog.i(TAG, "Constructor, btruncUserDn : " + IoUtils.getConfusedText(logOnUserDN));
        }

        logOnUserDN = replaceUserDNCountryCode(logOnUserDN);

        // Null becomes "", so hasUserDn and key building can rely on a non-null field.
        this.mUserDN = logOnUserDN == null ? "" : logOnUserDN;
        
        ECLog.i(TAG, "Constructor, mUserDN : " + IoUtils.getConfusedText(this.mUserDN));
    }
    
    /**
     * 根据用户DN构造
     * 
     * @param userDN 用户DN
     */
    public LocalUserDataHelper(String userDN) {
        // Unlike the default constructor, there is no fallback source here; a null or empty
        // argument ends as "" and gives unscoped keys.
        String logOnUserDN = replaceUserDNCountryCode(userDN);
        
        ECLog.i(TAG, "Constructor, logOnUserDN : " + IoUtils.getConfusedText(logOnUserDN));

        this.mUserDN = logOnUserDN == null ? "" : logOnUserDN;
        
        ECLog.i(TAG, "Constructor, mUserDN : " + IoUtils.getConfusedText(this.mUserDN));
    }

    private String replaceUserDNCountryCode(String userDN)
    {
        // 根据国家码替换DN中的国家码
        String countryCode = CountryCodeUtils.getCountryCode();
        // The country code is fetched from CountryCodeUtils at call time, so both constructors
        // apply the same current code to the DN.
        userDN = TdNumberUtils.replaceNumberCountryCode(userDN, countryCode);

        return userDN;
    }
    
    /**
     * 是否有用户DN的信息
     */
    private boolean hasUserDn() {
        boolean ret = !TextUtils.isEmpty(this.mUserDN);
        
        ECLog.i(TAG, "hasUserDn, ret : " + IoUtils.getConfusedText(String.valueOf(ret)));
        
        return ret;
    }
    
    /**
     * 拼装Key Name
     * 
     * @param keyNamePrefix KEY 的名字前缀
     * @return 有用户DN时为"前缀_DN"，否则为前缀
     */
    private String getKeyNameWithPrefix(String keyNamePrefix) {
        // Example: prefix "LAST_CALL" with DN "12345" gives "LAST_CALL_12345"; with an empty DN
        // the key stays "LAST_CALL".
        if (hasUserDn()) {
            return keyNamePrefix + "_" + this.mUserDN;
        }
        
        return keyNamePrefix;
    }

    /**
     * 获取与用户相关的数据
     * 
     * @param spName
     *            SharedPreference 的名字
     * @param keyNamePrefix
     *            KEY 的名字前缀
     * @param cls
     *            值的Class
     * @param defaultValue
     *            缺省的值
     * @return 读取到的值
     */
    public <T> T getUserLocalData(String spName, String keyNamePrefix, Class<T> cls,
                                          T defaultValue) {
        String key = getKeyNameWithPrefix(keyNamePrefix);
        
        // Any exception during the storage read is absorbed by getValueByName, so the caller gets
        // defaultValue instead of an exception.
        T value = getValueByName(spName, getKeyNameWithPrefix(keyNamePrefix), cls, defaultValue);

        ECLog.i(TAG, "getUserLocalData, spName : " + IoUtils.getConfusedText(spName) + " , key : "
                + IoUtils.getConfusedText(key) + " , value : " + IoUtils.getConfusedText(String.valueOf(value)));
        
        return value;
    }
    
    /**
     * 写入与用户相关的数据
     * 
     * @param spName SharedPreference 的名字
     * @param keyNamePrefix KEY 的名字前缀
     * @param value 值
     * @return 是否写入成功
     */
    public <T> boolean setUserLocalData(String spName, String keyNamePrefix, T value) {
        String key = getKeyNameWithPrefix(keyNamePrefix);
        
        ECLog.i(TAG, "setUserLocalData, spName : " + IoUtils.getConfusedText(spName) + " , key : "
                + IoUtils.getConfusedText(key) + " , value : " + IoUtils.getConfusedText(String.valueOf(value)));
        
        // Returns false only when the storage call threw; otherwise it returns true.
        boolean ret = saveValueByName(spName, getKeyNameWithPrefix(keyNamePrefix), value);
        
        ECLog.i(TAG, "setUserLocalData, ret : " + IoUtils.getConfusedText(String.valueOf(ret)));
        
        return ret;
    }

    /**
     * 移除与用户相关的数据
     * 
     * @param spName SharedPreference 的名字
     * @param keyNamePrefix KEY 的名字前缀
     */
    public void removeUserLocalData(String spName, String keyNamePrefix) {
        boolean ret = false;
        
        try {
            String key = getKeyNameWithPrefix(keyNamePrefix);
            
            ECLog.i(TAG, "removeUserLocalData, spName : " + IoUtils.getConfusedText(spName) + " , key : "
                    + IoUtils.getConfusedText(key));
            
            // A failure here is only logged. The method returns nothing, so callers cannot tell
            // whether the removal happened.
            SharedPreferencesUtil.removeSharedPreferenceValueSupportCrossProcess(spName, key);
            ret = true;
        }
        catch (Exception e) {
            ECLog.e(TAG, "removeUserLocalData, exception : ", e);
        }
        
        ECLog.i(TAG, "removeUserLocalData, ret is " + ret );
    }
    
    private <T> boolean saveValueByName(String spName, String keyName, T value) {
        ECLog.i(TAG, "saveValueByName, spName : " + IoUtils.getConfusedText(spName) + " , keyName : "
                + IoUtils.getConfusedText(keyName) + " , value : " + IoUtils.getConfusedText(String.valueOf(value)));
        boolean ret = false;
        
        try {
            SharedPreferencesUtil.setSharedPreferenceValueSupportCrossProcess(spName, keyName, value);
            
            ret = true;
        }
        catch (Exception e) {
           ECLog.e(TAG, "saveValueByName, sp commit exception : ", e);
        }
        
        ECLog.i(TAG, "saveValueByName, ret is " + ret);
        
        return ret;
    }
    
    private <T> T getValueByName(String spName, String keyName, Class<T> cls, T defaultValue) {
        // Starting from defaultValue means a read that throws still returns the caller's fallback.
        T value = defaultValue;

        try {
            value = SharedPreferencesUtil.getSharedPreferenceValueSupportCrossProcess(spName, keyName, cls, defaultValue);
        }
        catch (Exception e) {
            ECLog.e(TAG, "getValueByName, sp exception : ", e);
        }

        ECLog.i(TAG, "getValueByName, spName : " + IoUtils.getConfusedText(spName) + " , keyName : "
                + IoUtils.getConfusedText(keyName) + " , value : " + IoUtils.getConfusedText(String.valueOf(value)));

        return value;
    }
}

/*
 * Provides a static key-value store whose key prefix picks the backend: STORE_ and STORESEC_ keys
 * persist through UserDataHelper (STORESEC_ values AES-encrypted), RUNTIME_ keys live in an
 * in-memory Bundle, and USERDATA_ keys persist under a name that includes the loaded user. Until
 * smoothing is reported done, persistent writes are buffered in memory and reads check that buffer
 * before the database; doSmoothingDataToDB later moves the buffer into the database. Each
 * setString compares old and new values and notifies the registered observer on a change. Helpers
 * for network version, solution mode, login type and policy times build on these accessors.
 */
package lte.trunk.tms.common.utils;

import android.os.Bundle;
import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

import lte.trunk.tapp.sdk.common.ProductVersion;
import lte.trunk.terminal.configuration.ConfigurationManager;
import lte.trunk.terminal.radiomode.RadioModeManager;
import lte.trunk.tms.api.TMSCore;
import lte.trunk.tms.api.TmsUtils;
import lte.trunk.tms.api.log.MyLog;
import lte.trunk.tms.api.sm.SMManager;
import lte.trunk.tms.common.db.UserDataHelper;
import lte.trunk.tms.common.security.aes_tms.AES;
import lte.trunk.tms.common.security.aes_tms.AESNew;

public class DataStoreUtils {

    /**
     * Written to STORE_SM_SMOOTH_DONE_FOR_UPGRADE by setSmoothingDataToDbDone;
     * isSmoothinDataToDbDone treats only this exact string as done, so any other stored value
     * counts as not done.
     */
    private static final String SMOOTH_DONE_VERSION = "2";
    /**
     * Joins iv, ciphertext and key in a stored STORESEC_ value; decodeEncrytText only decrypts
     * values that split into exactly three parts.
     */
    public static final String TAG_SEPARATOR = "@";
    // policy notification time  yyyy-mm-dd hh:mm:ss
    public static final String POLICY_DOC_TIME = "2019-07-24 00:00:00";
    /**
     * Marker that isValidPolicyTime rejects, just as it rejects an empty or null time.
     */
    public static final String INVALID_POLICY_TIME = "00";
    /**
     * Largest whole-day gap between the stored policy time and now that isUserPolicyTimeInEffect
     * still accepts: a 390-day gap returns true, a 391-day gap returns false.
     */
    private static final int EFFECT_TIME = 390;

    /**
     * Holds RUNTIME_ values under their full prefixed keys, in memory only, so they are lost when
     * the process ends.
     */
    private static Bundle mMemData = new Bundle();


    /**
     * Only one observer is kept; a later setDataChangeObserve call replaces the earlier one.
     */
    private static IDSDataChangeObserver dataChangeObserver;
    /**
     * Inserted into every USERDATA_ key; if it was never set, keys are built with the text "null"
     * in its place.
     */
    private static String loadUserName;
    /**
     * Buffers persistent writes made before smoothing is done; STORESEC_ entries are held already
     * encrypted, and USERDATA_ entries under their user-qualified keys.
     */
    private static Bundle mSmoothingData = new Bundle();
    /**
     * Caches a positive result for the process so later checks skip the database read; nothing in
     * this class sets it back to false.
     */
    private static boolean isSmoothingDataToDbDone = false;

    /**
     * Read once when the class loads, so TMSCore must be usable before this class is first
     * touched.
     */
    private static int mRuntimeEnvType = TMSCore.getInstance().getRuntimeEnvType();
    public static void setDataChangeObserve(IDSDataChangeObserver observer) {
        dataChangeObserver = observer;
    }

    public static void setLoadUserName(String userName) {
        loadUserName = userName;
    }


    public static String getLoadUserName() {
        return loadUserName;
    }

    /**
     * Finds every stored key beginning with USERDATA_<userName>_ and deletes each one; deleteValue
     * passes the null that makes setString keep the stored key as given instead of qualifying it
     * again.
     */
    public static void clearUserData(String userName) {

        ArrayList<String> keys = new UserDataHelper().getKeys("USERDATA_" + userName + "_");
        for (String key : keys) {
            deleteValue(key);
        }
    }

    /**
     * Merges separate PNNA server host and port values into one "host:port" string (for example
     * host and 8080 become "host:8080"); the old keys are removed only when both were present.
     */
    public static void handleSmoothStoreDataFromDC() {
        String pnnaServer = getString("STORE_SM_PNNA_SERVER_IP", null);
        String pnnaPort = getString("STORE_SM_PNNA_SERVER_PORT", null);

        if (!TextUtils.isEmpty(pnnaServer) && !TextUtils.isEmpty(pnnaPort)) {
            setString("STORE_SM_SERVER_ADDRESS", pnnaServer + ":" + pnnaPort);
            deleteValue("STORE_SM_PNNA_SERVER_IP");
            deleteValue("STORE_SM_PNNA_SERVER_PORT");
        }
    }

    /**
     * Runs the helper's own smoothing first, then copies each buffered entry only where the
     * database has no value, so existing database values win over buffered ones. The done flag is
     * not set here; setSmoothingDataToDbDone has to be called for that.
     */
    public static void doSmoothingDataToDB() {
        UserDataHelper userDataHelper = new UserDataHelper();
        userDataHelper.doSmooth();

        for (String key : mSmoothingData.keySet()) {
            // The buffer is only ever filled through putString, so every entry reads back as a
            // string.
            String value = mSmoothingData.getString(key, "");

            String dbValue = userDataHelper.getValue(key, "");
            if (TextUtils.isEmpty(dbValue)) {
                userDataHelper.setValue(key, value);
            }
        }

        mSmoothingData.clear();
    }

    public static void setSmoothingDataToDbDone() {
        new UserDataHelper().setValue("STORE_SM_SMOOTH_DONE_FOR_UPGRADE", SMOOTH_DONE_VERSION);
    }

    public static boolean isSmoothinDataToDbDone() {
        if (isSmoothingDataToDbDone) {
            return isSmoothingDataToDbDone;
        }
        // An empty default means a missing record compares unequal to the done version and the
        // method returns false.
        String value = new UserDataHelper().getValue("STORE_SM_SMOOTH_DONE_FOR_UPGRADE", "");
        if (SMOOTH_DONE_VERSION.equals(value)) {
            isSmoothingDataToDbDone = true;
            return isSmoothingDataToDbDone;
        } else {
            return false;
        }
    }

    /**
     * While smoothing is pending, looks in the buffer first, then the database, and replaces an
     * empty result with the default; afterwards it reads the database directly. For secret keys
     * the result is passed through decodeEncrytText.
     */
    private static String getStoreValue(String key, String defValue, boolean isSec) {
        String value;
        // Smoothing counts as pending only while both the local done flag and the data center
        // binder report not done.
        if (!isSmoothinDataToDbDone() && !SMManager.getDefaultManager().getSMDataCenterBinder().isSmoothDone()) {
            value = mSmoothingData.getString(key);
            if (TextUtils.isEmpty(value)) {
                UserDataHelper userDataHelper = new UserDataHelper();
                value = userDataHelper.getValue(key, defValue);

                if (TextUtils.isEmpty(value)) {
                    value = defValue;
                }
            }
        } else {
            UserDataHelper userDataHelper = new UserDataHelper();
            value = userDataHelper.getValue(key, defValue);
        }
        if (isSec) {
            return decodeEncrytText(value);
        } else {
            return value;
        }
    }

    /**
     * Encrypts secret values before either destination, so the buffer and the database both hold
     * the encrypted form. A null value removes the buffered entry before smoothing is done and is
     * passed to setValue afterwards.
     */
    private static void setStoreValue(String key, String value, boolean isSec) {
        String newValue = value;
        if (isSec && !TextUtils.isEmpty(value)) {
            newValue = encryptValue(value);
        }

        if (!isSmoothinDataToDbDone() && !SMManager.getDefaultManager().getSMDataCenterBinder().isSmoothDone()) {
            if (value == null) {
                mSmoothingData.remove(key);
            } else {
                mSmoothingData.putString(key, newValue);
            }
        } else {
            UserDataHelper userDataHelper = new UserDataHelper();
            userDataHelper.setValue(key, newValue);
        }
    }

    /**
     * Returns the default when the key is absent from the in-memory bundle.
     */
    private static String getRuntimeValue(String key, String defValue) {
        return mMemData.getString(key, defValue);
    }

    /**
     * A null value removes the entry, so a later read returns the caller's default.
     */
    private static void setRuntimeValue(String key, String value) {
        if (value == null) {
            mMemData.remove(key);
        } else {
            mMemData.putString(key, value);
        }
    }
 
    /**
     * Returns the default for an empty key or for runtime environment types 4 and 5 without
     * querying ConfigurationManager; otherwise it looks up the key in the cm_platform_config
     * group.
     */
    public static String getConfigParamValue(String paramKey, String defValue) {

        if(TextUtils.isEmpty(paramKey)) {
            return defValue;
        }
        if(mRuntimeEnvType == 4 || mRuntimeEnvType == 5) {
            return defValue;
        } else {
            String paramUri = ConfigurationManager.getInstance().getUriFor("cm_platform_config", paramKey);
            return ConfigurationManager.getInstance().getValue(paramUri, defValue);
        }
    }

    /**
     * Deletes by writing null through setString, so the observer is notified if a value existed;
     * the result is always true.
     */
    public static boolean deleteValue(String uri) {
        setString(uri, null);
        return true;
    }

    public static void setBoolean(String key, boolean value) {
        setString(key, Boolean.toString(value));
    }

    /**
     * parseBoolean gives false for anything but "true" in any case, including the null returned
     * for an unknown prefix; a null default fails when it is unboxed inside the try, and the catch
     * then returns that null.
     */
    public static Boolean getBoolean(String key, Boolean defValue) {
        try {
            return Boolean.parseBoolean(getString(key, Boolean.toString(defValue)));
        } catch (Exception e) {
            return defValue;
        }
    }

    public static boolean setInt(String uri, int value) {
        setString(uri, Integer.toString(value));
        return true;
    }

    /**
     * A missing value yields the default through its string form; a non-numeric stored value
     * throws NumberFormatException and the default is returned.
     */
    public static int getInt(String uri, int defValue) {

        try {
            return Integer.parseInt(getString(uri, Integer.toString(defValue)));
        } catch (Exception e) {
            return defValue;
        }
    }

    /**
     * An empty key or one without a known prefix returns null, not the default.
     */
    public static String getString(String key, String defValue) {
        if (TextUtils.isEmpty(key)) {
            return null;
        } else {
            if (!key.startsWith("STORE_") && !key.startsWith("STORESEC_") && !key.startsWith("RUNTIME_")
                    && !key.startsWith("USERDATA_")) {
                return null;
            } else {
                if (key.startsWith("STORE_")) {
                    return getStoreValue(key, defValue, false);
                } else if (key.startsWith("STORESEC_")) {
                    return getStoreValue(key, defValue, true);
                } else if (key.startsWith("RUNTIME_")) {
                    return getRuntimeValue(key, defValue);
                } else if (key.startsWith("USERDATA_")) {
                    // user data is stored per logged-in user
                    String newKey = "USERDATA_" + loadUserName + "_" + key.substring("USERDATA_".length());
                    // For example, with user "bob" loaded, "USERDATA_theme" is read from
                    // "USERDATA_bob_theme".
                    return getStoreValue(newKey, defValue, false);
                } else {
                    return defValue;
                }
            }
        }
    }

    /**
     * Writes go through the same prefix dispatch as reads; keys with no known prefix are ignored
     * silently, and the observer always receives the key as the caller passed it.
     */
    public static void setString(String key, String value) {
        if (TextUtils.isEmpty(key)) {
            return;
        } else {
            if (!key.startsWith("STORE_") && !key.startsWith("STORESEC_") && !key.startsWith("RUNTIME_")
                    && !key.startsWith("USERDATA_")) {
                return;
            } else {
                // Must be read before the write so the change check below compares against the
                // previous value.
                String oldValue = getString(key, null);

                if (key.startsWith("STORE_")) {
                    setStoreValue(key, value, false);
                } else if (key.startsWith("STORESEC_")) {
                    setStoreValue(key, value, true);
                } else if (key.startsWith("RUNTIME_")) {
                    setRuntimeValue(key, value);
                } else if (key.startsWith("USERDATA_")) {
                    String newKey = "USERDATA_" + loadUserName + "_" + key.substring("USERDATA_".length());
                    // deletion uses the key as given
                    if (value == null) {
                        newKey = key;
                    }
                    setStoreValue(newKey, value, false);
                }
                // Going from null to null fires nothing, null to a value fires, and a value to a
                // different value or to null fires; an unchanged value fires nothing.
                if (oldValue == null) {
                    if (value != null && dataChangeObserver != null) {
                        dataChangeObserver.onDataChange(key);
                        MyLog.i("SM", "onDataChange: " + SensitiveInfo.toSafeText(key) + "  value:" + SensitiveInfo.toSafeText(value));
                    }
                } else if (!oldValue.equals(value) && dataChangeObserver != null) {
                    dataChangeObserver.onDataChange(key);
                    MyLog.i("SM", "onDataChange: " + SensitiveInfo.toSafeText(key) + "  value:" + SensitiveInfo.toSafeText(value));
                }
            }
        }
    }


    /**
     * Writes straight into the runtime bundle with no prefix check and no observer call; a bundle
     * entry that is not a string reads as null and removes that key.
     */
    public static void setRuntimeValues(Bundle bundle) {
        if (bundle != null && !bundle.isEmpty()) {
            for (String key : bundle.keySet()) {
                setRuntimeValue(key, bundle.getString(key, null));
            }
        }
    }

    /**
     * save ver(net version) to RUNTIME_KEY_EAPP_VER of DC
     *
     * @param ver net version string
     */
    public static void saveNetVersion2DC(String ver) {
        String temp;
        if (TextUtils.isEmpty(ver)) {
            MyLog.e("SM", "saveNetVersion2DC ver is null!");
            return;
        }

        //ver format: AAServer/<version>
        temp = ver.startsWith("AAServer/") ? ver : ("AAServer/" + ver);
        setString("RUNTIME_KEY_EAPP_VER", temp);
        // substring(9) drops the nine-character "AAServer/" prefix: "1.2" is kept in the runtime
        // store as "AAServer/1.2" and persisted as "1.2".
        saveNetVersion(temp.substring(9));
    }

    public static String getNetVersionFromDC() {
        // Reads the persisted STORE_SM_LATEST_NETVER copy, not the RUNTIME_KEY_EAPP_VER value.
        return getNetVersion();

    }

    /**
     * "3GPPandBtrunc" is ignored. TD terminals hand the mode to RadioModeManager, using BtruncOnly
     * for null; other devices keep it in STORE_SOLUTION_MODE_TYPE, with an empty mode stored as
     * BtruncOnly and a write only when the mode differs from the stored one.
     */
    public static void saveSolutionMode(String solutionMode) {
        if ("3GPPandBtrunc".equals(solutionMode)) {
            MyLog.i("SM", "3GPPandBtrunc recv,ignore");
            return;
        }
        if (DeviceHelper.isTDTerminal()) {
            MyLog.i("SM", "old solutionMode: " + RadioModeManager.getInstance().getSolutionType() + ", new: " + solutionMode);
            if (solutionMode == null) {
                RadioModeManager.getInstance().setSolutionType("BtruncOnly");
            } else {
                RadioModeManager.getInstance().setSolutionType(solutionMode);
            }
        } else {
            String oldMode = getString("STORE_SOLUTION_MODE_TYPE", "BtruncDefault");
            if (TextUtils.isEmpty(solutionMode)) {
                if (!oldMode.equals("BtruncOnly")) {
                    setString("STORE_SOLUTION_MODE_TYPE", "BtruncOnly");
                }
            } else if (!oldMode.equals(solutionMode)) {
                setString("STORE_SOLUTION_MODE_TYPE", solutionMode);
            }
            MyLog.i("SM", "old solutionMode: " + oldMode + ", new: " + solutionMode);
        }
    }

    /**
     * Writes the database directly, bypassing the smoothing buffer and the change observer.
     */
    public static void saveUserLoginType(int type) {
        UserDataHelper userDataHelper = new UserDataHelper();
        userDataHelper.setValue("STORE_SM_USER_LOGIN_TYPE", type + "");
        MyLog.i("SM", "saveUserLoginType: " + type);
    }

    public static int getUserLoginType() {
        UserDataHelper userDataHelper = new UserDataHelper();
        String strLocalMode = userDataHelper.getValue("STORE_SM_USER_LOGIN_TYPE", "-1");
        // Absent values give -1; a non-numeric stored value makes Integer.valueOf throw
        // NumberFormatException to the caller.
        int localMode = Integer.valueOf(strLocalMode).intValue();
        MyLog.i("SM", "getUserLoginType: " + localMode);
        return localMode;
    }

    private static void saveNetVersion(String value) {
        UserDataHelper userDataHelper = new UserDataHelper();
        userDataHelper.setValue("STORE_SM_LATEST_NETVER", value);
        MyLog.i("SM", "saveNetVersion: " + value);
    }

    private static String getNetVersion() {
        UserDataHelper userDataHelper = new UserDataHelper();
        String netVersion = userDataHelper.getValue("STORE_SM_LATEST_NETVER", null);
        MyLog.i("SM", "getNetVersion: " + netVersion);
        return netVersion;
    }


    /**
     * get device pwd
     *
     * @return String
     */
    public static String getDevAssignedPwd() {
        // Going through getString means the stored value is decrypted by the STORESEC_ read path.
        String password = getString("STORESEC_DEV_ASSIGNED_PASSWORD ", null);
        return password;
    }

    /**
     * get tapp version number in short form
     *
     * @return tapp version number in short, null if no version number is stored
     */
    public static String getTAppShortVersion() {
        String versionNum = DataStoreUtils.getString("STORE_VERSION_NUM", null);
        if (versionNum == null) {
            return null;
        }
        ProductVersion sTappVersion = new ProductVersion(versionNum);
        MyLog.i("SM", "TApp product version:" + sTappVersion);
        // Returns the parsed short version with surrounding whitespace removed.
        return sTappVersion.shortVersion.trim();
    }


    /**
     * get apk version number
     *
     * @return String
     */
    public static String getAPKVersionName() {
        return DataStoreUtils.getString("STORE_VERSION_NUM", null);
    }

    public static boolean isTAppFwkDcReady() {
        // Smoothing status decides readiness only when TMSCore reports that it does not exist.
        if (TMSCore.getInstance().checkTMSCoreExist()) {
            return true;
        } else {
            return SMManager.getDefaultManager().getSMDataCenterBinder().isSmoothDone();
        }
    }

    public static interface IDSDataChangeObserver {
        public void onDataChange(String key);
    }

    /**
     * Tries the key with the ISDN alone, then with the country code placed before it (for example
     * "STORE_POLICY_TIME_CC123"). On devices that are not TD terminals, both results are replaced
     * by a lookup under the ISDN or user name resolved by SMManager.
     */
    public static String getUserPolicyTime(String userISDN, String CountryCode) {

        String policyTime = getString("STORE_POLICY_TIME_" + userISDN, null);
        if (policyTime == null) {
            policyTime = getString("STORE_POLICY_TIME_" + CountryCode + userISDN, null);
            MyLog.i("SM", "getUserPolicyTime CountryCode: " + CountryCode);
        }

        if (!TmsUtils.isTDTerminal()) {
            policyTime = getUserPolicyTimeForPubDev(userISDN);
        }
        MyLog.i("SM", "getUserPolicyTime userISDN: " + SensitiveInfo.toSafeText(userISDN) + " ,policyTime: " + policyTime);
        return policyTime;
    }

    private static String getUserPolicyTimeForPubDev(String name) {
        String uriPolicyTime = "STORE_POLICY_TIME_";
        String isdn = SMManager.getDefaultManager().getUserIsdnOrUserName(name);
        String mPolicyTime = getString(uriPolicyTime + isdn, null);
        return mPolicyTime;
    }

    public static void setUserPolicyTime(String isdnOrName, String time) {
        String uriPolicyTime = "STORE_POLICY_TIME_" + isdnOrName;
        setString(uriPolicyTime, time);
        MyLog.i("SM", "save policy uriPolicyTime:" + SensitiveInfo.toSafeText(uriPolicyTime) + ",time:" + time);
    }

    /**
     * Unlike STORE_POLICY_TIME_, this key has no separator between the prefix and the ISDN.
     */
    public static String getDocPolicyTime(String isdn) {
        return getString("STORE_POLICY_DOC_TIME" + isdn, null);
    }

    public static void setDocPolicyTime(String isdn) {
        setString("STORE_POLICY_DOC_TIME" + isdn, POLICY_DOC_TIME);
    }

    public static boolean isValidPolicyTime(String policyTime) {
        // True only for a non-empty time that is not the "00" marker.
        return (!TextUtils.isEmpty(policyTime) && !INVALID_POLICY_TIME.equals(policyTime));
    }

    /**
     * Returns true without checking dates for devices that are not TD terminals or for runtime
     * environment types 3, 4 and 6. A missing time also returns true, and so does an unparsable
     * one, because the interval stays 0.
     */
    public static boolean isUserPolicyTimeInEffect(String isdn, String CountryCode) {
        boolean isSDK = ((mRuntimeEnvType == 4) || (mRuntimeEnvType == 3) || (6 == mRuntimeEnvType));
        MyLog.i("SM", "isUserPolicyTimeInEffect isSDK: " + isSDK);
        if (!DeviceHelper.isTDTerminal() || isSDK) {
            return true;
        } else {
            long intervals = 0;
            String policyTime = getUserPolicyTime(isdn, CountryCode);
            if (!TextUtils.isEmpty(policyTime)) {
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                // Formatting now and parsing it back gives both dates the same whole-second
                // precision.
                String currentTime = simpleDateFormat.format(new Date());
                try {
                    Date policyDate = simpleDateFormat.parse(policyTime);
                    Date currentDate = simpleDateFormat.parse(currentTime);

                    // Integer division drops partial days and the absolute value ignores
                    // direction, so a policy time 390 days and 23 hours away, past or future,
                    // counts as 390 days and is still in effect.
                    intervals = Math.abs(currentDate.getTime() - policyDate.getTime()) / (24 * 60 * 60 * 1000);
                } catch (Exception e) {
                    MyLog.i("SM","isUserPolicyTimeInEffect Exception");
                }
                MyLog.i("SM", "isUserPolicyTimeInEffect uriPolicyTime:" + policyTime + " ,currentTime:" + currentTime + " ,interval days: " + intervals);
                if (intervals > EFFECT_TIME) {
                    return false;
                }
            }
            return true;
        }
    }

    public static boolean isDocPolicyTimeSame(String isdn) {

        boolean isSDK = ((mRuntimeEnvType == 4) || (mRuntimeEnvType == 3) || (6 == mRuntimeEnvType));
        MyLog.i("SM", "isDocPolicyTimeSame isSDK: " + isSDK);
        if (!DeviceHelper.isTDTerminal() || isSDK) {
            return true;
        } else {
            String policyDocTime = getDocPolicyTime(isdn);
            MyLog.i("SM", "isDocPolicyTimeSame isdn: " + SensitiveInfo.toSafeText(isdn) + " userDocTime: " + policyDocTime + " POLICY_DOC_TIME: " + POLICY_DOC_TIME);
            // An absent document time returns false; only an exact string match with
            // POLICY_DOC_TIME returns true.
            return policyDocTime != null && policyDocTime.equals(POLICY_DOC_TIME);
        }
    }

    /**
     * Stored secrets have the form iv@ciphertext@key, and both decryptors receive them as
     * ciphertext, iv, key. AESNew is tried first and AES on failure; if both fail, or the value
     * does not split into three parts, the stored string is returned unchanged.
     */
    private static String decodeEncrytText(String value) {
         if (TextUtils.isEmpty(value)) {
            return value;
        }
        String[] encryptValues = value.split(DataStoreUtils.TAG_SEPARATOR);
        if (encryptValues.length == 3) {
            try{// aes new
                value = AESNew.decryptRandom(encryptValues[1], encryptValues[0], encryptValues[2]);
            }catch (Exception e){
                MyLog.e("SM", "decodeEncrytText() 1, decryptRandom Exception e");
                try {// aes old
                    value = AES.decryptRandom(encryptValues[1], encryptValues[0], encryptValues[2]);
                } catch (Exception e1) {
                    MyLog.e("SM", "decryptRandom() 2, decryptRandom Exception ", e1);
                }
            }
        }
        return value;
    }

    /**
     * Joins the iv, ciphertext and key from AESNew with the separator, in the order
     * decodeEncrytText splits them. If the map is null or encryption throws, the plain value is
     * returned, and setStoreValue stores that unencrypted.
     */
    private static String encryptValue(String value) {
        if (TextUtils.isEmpty(value)) {
            return value;
        }
        try {
            Map<String, String> valueMap = AESNew.encryptRandom(value);
            if (valueMap == null) {
                MyLog.e("SM", "encryptValue: encryptRandom is null");
                return value;
            } else {
                value = valueMap.get("ivresult") + TAG_SEPARATOR + valueMap.get("encryptresult") + TAG_SEPARATOR + valueMap.get("encryptkey");
            }
        } catch (Exception e) {
            MyLog.e("SM", "encryptValue() value encrypt fail", e);
        }
        return value;
    }
}

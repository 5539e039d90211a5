/*
 * Reads, writes and removes single typed values in a named private SharedPreferences file, and
 * forwards cross-process variants to ContactServiceManager's default manager. The local methods
 * need a context, a non-empty file name and a non-null key; if one is missing they log and return,
 * or the getter returns defValue. Stored values are logged only through IoUtils.getConfusedText.
 * Writes use commit, which saves synchronously on the calling thread, and its result is not
 * checked.
 */
package lte.trunk.terminal.contacts.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import lte.trunk.terminal.contacts.netUtils.client.ECLog;
import lte.trunk.terminal.contacts.netUtils.client.IoUtils;
import lte.trunk.terminal.contacts.service.ContactServiceManager;

public class SharedPreferencesUtil {

    private static final String TAG = "SharedPreferencesUtil";

    /**
     * Picks the editor put method from the runtime type of value: String, Integer, Long, Boolean
     * or Float. A null value goes to putString, which the platform treats as removing the key. Any
     * other type, such as Double, matches no branch, so commit runs with nothing changed.
     */
    public static <T> void setSharedPreferenceValue(Context context, String spName, String key, T value) {
        ECLog.i(TAG, "setSharedPreferenceValue, key:" + key);
        if (context == null) {
            ECLog.i(TAG, "setSharedPreferenceValue, context is null, return.");
            return;
        }
        if (TextUtils.isEmpty(spName)) {
            ECLog.i(TAG, "setSharedPreferenceValue, spName is null or empty, return.");
            return;
        }
        if (key != null) {
            SharedPreferences share = context.getSharedPreferences(spName, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = share.edit();
            if (value == null) {
                editor.putString(key, null);
                ECLog.i(TAG, "setSharedPreferenceValue, value is null.");
            } else if (value instanceof String) {
                String strValue = (String) value;
                editor.putString(key, strValue);
                ECLog.i(TAG, "setSharedPreferenceValue, String value: " + IoUtils.getConfusedText(strValue));
            } else if (value instanceof Integer) {
                int intValue = (Integer) value;
                editor.putInt(key, intValue);
                ECLog.i(TAG, "setSharedPreferenceValue, Integer value: " + IoUtils.getConfusedText(String.valueOf(intValue)));
            } else if (value instanceof Long) {
                long longValue = (Long) value;
                editor.putLong(key, longValue);
                ECLog.i(TAG, "setSharedPreferenceValue, Long value: " + IoUtils.getConfusedText(String.valueOf(longValue)));
            } else if (value instanceof Boolean) {
                boolean booleanValue = (Boolean) value;
                editor.putBoolean(key, booleanValue);
                ECLog.i(TAG, "setSharedPreferenceValue, Boolean value: " + IoUtils.getConfusedText(String.valueOf(booleanValue)));
            } else if (value instanceof Float) {
                float floatValue = (Float) value;
                editor.putFloat(key, floatValue);
                ECLog.i(TAG, "setSharedPreferenceValue, Float value: " + IoUtils.getConfusedText(String.valueOf(floatValue)));
            }
            editor.commit();
        } else {
            ECLog.i(TAG, "setSharedPreferenceValue, key is null");
        }
    }

    /**
     * Returns the stored value as cls, or defValue when the context, file name, cls or key is
     * missing. For an absent key the default is defValue, or 0, false or 0f when defValue is null
     * for those types. A cls outside the five handled types returns defValue untouched. If the key
     * holds another type, the platform getter throws ClassCastException, which is not caught here.
     */
    public static <T> T getSharedPreferenceValue(Context context, String spName, String key,
                                                            Class<T> cls, T defValue) {
        ECLog.i(TAG, "setSharedPreferenceValue, key:" + key + " , defValue : "
                + IoUtils.getConfusedText(String.valueOf(defValue)));
        if (context == null) {
            ECLog.i(TAG, "getSharedPreferenceValue, context is null, return.");
            return defValue;
        }
        if (TextUtils.isEmpty(spName)) {
            ECLog.i(TAG, "getSharedPreferenceValue, spName is null or empty, return.");
            return defValue;
        }
        if (cls == null) {
            ECLog.i(TAG, "getSharedPreferenceValue, cls is null, return.");
            return defValue;
        }
        T returnValue = defValue;
        if (key != null) {
            SharedPreferences share = context.getSharedPreferences(spName, Context.MODE_PRIVATE);
            if (cls.equals(String.class)) {
                String stringDefValue = defValue == null ? null : (String) defValue;
                String val = share.getString(key, stringDefValue);
                // A null read stays null instead of going through cls.cast.
                returnValue = val != null ? cls.cast(val) : null;
            } else if (cls.equals(Integer.class)) {
                returnValue = cls.cast(share.getInt(key, defValue != null ? (Integer) defValue : 0));
            } else if (cls.equals(Long.class)) { 
                long longDefValue = defValue == null ? 0 : (Long) defValue;
                returnValue = cls.cast(share.getLong(key, longDefValue));
            } else if (cls.equals(Boolean.class)) {
                returnValue = cls.cast(share.getBoolean(key, defValue != null ? (Boolean) defValue : false));
            } else if (cls.equals(Float.class)) {
                float floatDefValue = defValue == null ? 0 : (Float) defValue;
                returnValue = cls.cast(share.getFloat(key, floatDefValue));
            }
            ECLog.i(TAG, "getSharedPreferenceValue, value: " + IoUtils.getConfusedText(String.valueOf(returnValue)));
        } else {
            ECLog.i(TAG, "getSharedPreferenceValue, key is null");
        }
        return returnValue;
    }

    /**
     * Uses the same checks as the setter, and removing an absent key still commits with no change.
     */
    public static void removeSharedPreferenceValue(Context context, String spName, String key) {
        ECLog.i(TAG, "removeSharedPreferenceValue, key:" + key);
        if (context == null) {
            ECLog.i(TAG, "removeSharedPreferenceValue, context is null, return.");
            return;
        }
        if (TextUtils.isEmpty(spName)) {
            ECLog.i(TAG, "removeSharedPreferenceValue, spName is null or empty, return.");
            return;
        }
        if (key != null) {
            SharedPreferences share = context.getSharedPreferences(spName, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = share.edit();
            editor.remove(key);
            editor.commit();
        } else {
            ECLog.i(TAG, "removeSharedPreferenceValue, key is null");
        }
    }

    /**
     * Runs no local checks; it passes the arguments to ContactServiceManager.getDefaultManager()
     * and returns its result unchanged.
     */
    public static <T> T getSharedPreferenceValueSupportCrossProcess(String spName, String key,
                                                                    Class<T> cls, T defValue){
        ECLog.i(TAG, "getSharedPreferenceValueSupportCrossProcess");
        return ContactServiceManager.getDefaultManager().getSharedPreferencesValue(spName, key, cls, defValue);
    }

    public static <T> void setSharedPreferenceValueSupportCrossProcess(String spName, String key, T value){
        ECLog.i(TAG, "setSharedPreferenceValueSupportCrossProcess");
        ContactServiceManager.getDefaultManager().setSharedPreferencesValue(spName, key, value);
    }

    public static void removeSharedPreferenceValueSupportCrossProcess(String spName, String key){
        ECLog.i(TAG, "removeSharedPreferenceValueSupportCrossProcess");
        ContactServiceManager.getDefaultManager().removeSharedPreferenceValue(spName, key);
    }
}

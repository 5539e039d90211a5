/*
 * Static helpers for the number saved when leaving the dial pad. They bridge an older single-slot
 * store (file "mLastInputPhoneNum", key "lastPhoneNum") and the per-user store of
 * DialNumberDataHelper. Each call builds a fresh DialNumberDataHelper, so the current logon user
 * is re-read every time. Reads prefer the new store, and the old value is used only when no user
 * is logged in, then moved to the shared key and deleted. On login, the old value is moved into
 * the logged-in user's key instead.
 */
package lte.trunk.terminal.contacts.dialpad;

import android.content.Context;
import android.text.TextUtils;

import java.util.Arrays;

import lte.trunk.terminal.contacts.netUtils.client.ECLog;
import lte.trunk.terminal.contacts.netUtils.client.IoUtils;
import lte.trunk.terminal.contacts.utils.SharedPreferencesUtil;

/**
 * 拨号盘号码编辑控件相关工具类
 */

public class DialNumberUtils
{
    private static final String TAG = "DialNumberUtils";

    /**
     * 移除老版本存储的退出拨号盘时的号码
     */
    public static void removeLastPhoneNumOld(Context mContext) {
        try {
            ECLog.i(TAG, "removeLastPhoneNumOld");
            // 去掉之前存储的退出前的号码
            SharedPreferencesUtil.removeSharedPreferenceValueSupportCrossProcess("mLastInputPhoneNum", "lastPhoneNum");
        } catch (Exception e) {
            ECLog.e(TAG, "removeLastPhoneNumOld, sp commit exception : " + Arrays.toString(e.getStackTrace()));
        }
    }

    /**
     * 获得老版本存储的最后号码
     * @param mContext 上下文
     * @return 老版本存储的最后号码
     */
    public static String getLastPhoneNumOld(Context mContext) {
        try {
            String lastInputPhoneNum = SharedPreferencesUtil.getSharedPreferenceValueSupportCrossProcess(
                    "mLastInputPhoneNum", "lastPhoneNum", String.class, "");
            ECLog.i(TAG, "getLastPhoneNumOld, lastInputPhoneNum : " + IoUtils.getConfusedText(lastInputPhoneNum));
            return lastInputPhoneNum;
        } catch (Exception e) {
            ECLog.e(TAG, "getLastPhoneNumOld, sp commit exception : " + Arrays.toString(e.getStackTrace()));
            // A failed read returns "", so callers treat it the same as an absent old value.
            return "";
        }
    }

    /**
     * 保存退出拨号盘时的号码
     * @param mContext 上下文
     * @param number 要保存的号码
     */
    public static void saveLastPhoneNum(Context mContext, String number) {
        ECLog.i(TAG, "saveLastPhoneNum, number : " + IoUtils.getConfusedText(number));
        // The helper picks up whichever user is logged on at the moment of the call.
        DialNumberDataHelper dataHelper = new DialNumberDataHelper();
        dataHelper.saveLastDialNumberToLocal(mContext, number);
    }

    /**
     * 获取之前退出拨号盘时最后的号码
     * @param mContext 上下文
     * @return 最后的号码
     */
    public static String getLastPhoneNum(Context mContext) {
        String number = null;

        DialNumberDataHelper dataHelper = new DialNumberDataHelper();
        String numberNew = dataHelper.getLastDialNumberFromLocal(mContext);
        ECLog.i(TAG, "getLastPhoneNum, numberNew : " + IoUtils.getConfusedText(numberNew));
        // A non-empty new value wins, and old storage is left untouched in that case.
        if (!TextUtils.isEmpty(numberNew)) {
            number = numberNew;
        } else if (!dataHelper.hasUserDn()) {
            // 只有未登录情况下才能获取老版本号码
            String numberOld = getLastPhoneNumOld(mContext);
            ECLog.i(TAG, "getLastPhoneNum, numberOld : " + IoUtils.getConfusedText(numberOld));
            if (!TextUtils.isEmpty(numberOld)) {
                number = numberOld;
                // 捎带顺便做一次完全冲洗
                smoothLastPhoneNumberWhenNoUser(mContext);
            }
        }

        // Guarantees a non-null result, with "" meaning nothing was saved.
        number = (number == null) ? "" : number;

        ECLog.i(TAG, "getLastPhoneNum, number : " + IoUtils.getConfusedText(number));

        return number;
    }

    /**
     * 如果是未登录状态，将老版本数据迁移到新的存储位置并清除老版本数据
     * @param mContext 上下文
     */
    public static void smoothLastPhoneNumberWhenNoUser(Context mContext) {
        ECLog.i(TAG, "smoothLastPhoneNumberWhenNoUser");
        DialNumberDataHelper dataHelper = new DialNumberDataHelper();
        if (!dataHelper.hasUserDn()) {
            // 完全冲洗老版本数据
            String numberOld = getLastPhoneNumOld(mContext);
            ECLog.i(TAG, "smoothLastPhoneNumberWhenNoUser, numberOld : " + IoUtils.getConfusedText(numberOld));
            if (!TextUtils.isEmpty(numberOld)) {
                // The value is written before the old entry is deleted. The save reports no
                // failure, though, so the removal runs regardless.
                saveLastPhoneNum(mContext, numberOld);
                removeLastPhoneNumOld(mContext);
            }
        }
    }

    /**
     * 当用户登录时，需要完全冲洗老版本数据
     * @param mContext 上下文
     */
    public static void smoothLastPhoneNumberWhenLogin(Context mContext) {
        ECLog.i(TAG, "smoothLastPhoneNumberWhenLogin");
        DialNumberDataHelper dataHelper = new DialNumberDataHelper();
        // On login, the old value moves into that user's key, for example
        // "last_dial_number_12345", instead of the shared one.
        if (dataHelper.hasUserDn()) {
            // 完全冲洗老版本数据
            String numberOld = getLastPhoneNumOld(mContext);
            ECLog.i(TAG, "smoothLastPhoneNumberWhenLogin, numberOld : " + IoUtils.getConfusedText(numberOld));
            if (!TextUtils.isEmpty(numberOld)) {
                saveLastPhoneNum(mContext, numberOld);
                removeLastPhoneNumOld(mContext);
            }
        }
    }
}

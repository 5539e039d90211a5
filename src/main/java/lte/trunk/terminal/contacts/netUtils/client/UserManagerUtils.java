/*
 * Reads server addresses and the login status from the user response values of the SMManager
 * default manager. The three address lookups behave differently. The address-book lookup catches
 * errors and maps an empty value to null. The group-member lookup catches errors but returns an
 * empty value unchanged. The group lookup lets exceptions reach the caller and maps an empty value
 * to null.
 */
package lte.trunk.terminal.contacts.netUtils.client;

import android.text.TextUtils;

import lte.trunk.tms.api.sm.SMManager;

/**
 *获取服务端地址的工具类
 */
public class UserManagerUtils
{
    private static final String TAG = "UserManagerUtils";

    public static String getAddressbookServerAddress()
    {
        String address_book_server = null;
        try
        {
            address_book_server = SMManager.getDefaultManager().getUserRspValue(
                    "AddressBookServer");
        }
        catch (Exception ex)
        {
            ECLog.e(TAG, ex.getMessage());
        }
        // Logged through IoUtils.getConfusedText, including the case where the lookup threw and
        // the value is still null.
        ECLog.i(TAG, "getAddressbookServerAddress,the address is " + IoUtils.getConfusedText(address_book_server));

        if (TextUtils.isEmpty(address_book_server))
        {
            return null;
        }

        return address_book_server;
    }

    public static String getGroupMemberServerAddress()
    {
        String url_group_member = null;
        try
        {
            url_group_member = SMManager.getDefaultManager().getUserRspValue(
                    "UserGroupMemberServer");
        }
        catch (Exception ex)
        {
            ECLog.e(TAG, ex.getMessage());
        }
        return url_group_member;
    }

    public static String getGroupServerAddress()
    {
        // No try block here, so an exception from SMManager propagates to the caller instead of
        // yielding null.
        String address_group_server = SMManager.getDefaultManager().getUserRspValue(
                "UserGroupServer");
        ECLog.i(TAG, "getGroupServerAddress,the address is " + IoUtils.getConfusedText(address_group_server));
        if (TextUtils.isEmpty(address_group_server))
        {
            return null;
        }
        return address_group_server;
    }

    /**
     * 判断当前是否是在线登录模式，如果是，则返回true
     */
    public static boolean isUserOnLineLogin()
    {
        int loginMode = SMManager.getDefaultManager().getLoginStatus();
        ECLog.i(TAG, "isUserOnLineLogin: login mode is: " + loginMode);

        // Only status 0 counts as online; any other value, including unrecognised ones, returns
        // false.
        if (loginMode == 0)
        {
            return true;
        }
        else
        {
            return false;
        }
    }
}

/*
 * Implements the IContactService binder stub as a process-wide singleton that ContactService
 * returns from onBind. Every remote method first runs checkCallingPermission, which throws
 * SecurityException to a caller in another process that lacks the econtacts permission, and then
 * delegates. Callbacks go to a new ContactServiceManagerProcessor, cookies to the AppServerInfo
 * singleton, push tokens and the 3GPP department through EcontactFactory, and preference reads and
 * writes to SharedPreferencesUtil with the stored context. Preference access is split into one
 * get/set pair per primitive type, each boxing the value for SharedPreferencesUtil's typed call
 * and unboxing the result.
 */
package lte.trunk.terminal.contacts.service;

import android.content.Context;
import android.os.Binder;
import android.os.Process;
import android.os.RemoteException;

import java.util.List;

import lte.trunk.terminal.contacts.netUtils.client.AppServerInfo;
import lte.trunk.terminal.contacts.netUtils.client.ECLog;
import lte.trunk.terminal.contacts.netUtils.controller.EcontactFactory;
import lte.trunk.terminal.contacts.netUtils.controller.GroupEditScanUtils;
import lte.trunk.terminal.contacts.utils.SharedPreferencesUtil;

public class ContactServiceBinder extends IContactService.Stub {
    private static final String TAG = "ContactService,Binder";
    /**
     * Context from the first getInstance call; used for the permission check and all preference
     * access.
     */
    private Context mContext;
    /**
     * volatile lets double-checked locking in getInstance publish a fully constructed instance to
     * other threads.
     */
    private static volatile ContactServiceBinder mContactServiceBinder = null;
    private static final Object mLock = new Object();

    private ContactServiceBinder(Context context) {
        this.mContext = context;
    }

    /**
     * Double-checked locking on mLock builds the instance once; after that the context argument is
     * ignored.
     */
    public static ContactServiceBinder getInstance(Context context) {
        if(mContactServiceBinder == null) {
            synchronized(mLock) {
                if(mContactServiceBinder == null) {
                    mContactServiceBinder = new ContactServiceBinder(context);
                }
            }
        }

        return mContactServiceBinder;
    }

    public void setGroupMemberMessageCallback(IGroupProcessorMemberCallback callback) throws RemoteException {
        checkCallingPermission(this.mContext);
        ECLog.i(TAG, "setGroupMemberMessageCallback");
        // A new processor is built on each call and handed the callback; the binder keeps no
        // reference to either.
        ContactServiceManagerProcessor serviceManagerProcessor = new ContactServiceManagerProcessor();
        serviceManagerProcessor.setGroupMemberMessageCallback(callback);
    }

    public void setOnProcessEditScanListMessageCallback(IGroupProcessorEditScanCallback callback) throws RemoteException {
        checkCallingPermission(this.mContext);
        ECLog.i(TAG, "setOnProcessEditScanListMessageCallback");
        ContactServiceManagerProcessor serviceManagerProcessor = new ContactServiceManagerProcessor();
        serviceManagerProcessor.setOnProcessEditScanListMessageCallback(callback);
    }

    public void setOnProcessMessageCallback(IGroupProcessorCallback callback) throws RemoteException {
        checkCallingPermission(this.mContext);
        ECLog.i(TAG, "setOnProcessMessageCallback");
        ContactServiceManagerProcessor serviceManagerProcessor = new ContactServiceManagerProcessor();
        serviceManagerProcessor.setOnProcessMessageCallback(callback);
    }

    public String getAddressbookServerCookie() throws RemoteException {
        checkCallingPermission(this.mContext);
        ECLog.i(TAG, "getAddressbookServerCookie");
        // Reads the cookie held by the AppServerInfo singleton in this process; only the method
        // name is logged, not the value.
        return AppServerInfo.getInstance().getAddressbookServer().getCookie();
    }

    public String getGroupServerCookie() throws RemoteException {
        checkCallingPermission(this.mContext);
        ECLog.i(TAG, "getGroupServerCookie");
        return AppServerInfo.getInstance().getGroupServer().getCookie();
    }

    public void setAddressbookServerCookie(String value) throws RemoteException {
        checkCallingPermission(this.mContext);
        ECLog.i(TAG, "setAddressbookServerCookie");
        AppServerInfo.getInstance().getAddressbookServer().setCookie(value);
    }

    public void setGroupServerCookie(String value) throws RemoteException {
        checkCallingPermission(this.mContext);
        ECLog.i(TAG, "setGroupServerCookie");
        AppServerInfo.getInstance().getGroupServer().setCookie(value);
    }

    public String getGroupPushToken() throws RemoteException {
        checkCallingPermission(this.mContext);
        ECLog.i(TAG, "getGroupPushToken");
        // Both push tokens come from the same push status client obtained through the factory
        // singleton.
        return EcontactFactory.getInstance().getPushStatusClient().getGroupPushToken();
    }

    public String getContactPushToken() throws RemoteException {
        checkCallingPermission(this.mContext);
        ECLog.i(TAG, "getContactPushToken");
        return EcontactFactory.getInstance().getPushStatusClient().getEontactsPushToken();
    }

    /**
     * The String, int, long, boolean and float setters all funnel into the same generic
     * setSharedPreferenceValue, differing only in the boxed type.
     */
    public void setSharedPreferencesStringValue(String spName, String key, String value) throws RemoteException {
        checkCallingPermission(this.mContext);
        ECLog.i(TAG, "setSharedPreferencesStringValue");
        SharedPreferencesUtil.setSharedPreferenceValue(this.mContext, spName, key, value);
    }

    public String getSharedPreferencesStringValue(String spName, String key, String defValue) throws RemoteException {
        checkCallingPermission(this.mContext);
        ECLog.i(TAG, "getSharedPreferencesStringValue");
        // Passing String.class asks SharedPreferencesUtil for a String, and defValue is what it
        // falls back to.
        return (String)SharedPreferencesUtil.getSharedPreferenceValue(this.mContext, spName, key, String.class, defValue);
    }

    public void setSharedPreferencesIntValue(String spName, String key, int value) throws RemoteException {
        checkCallingPermission(this.mContext);
        ECLog.i(TAG, "setSharedPreferencesIntValue");
        SharedPreferencesUtil.setSharedPreferenceValue(this.mContext, spName, key, Integer.valueOf(value));
    }

    public int getSharedPreferencesIntValue(String spName, String key, int defValue) throws RemoteException {
        checkCallingPermission(this.mContext);
        ECLog.i(TAG, "getSharedPreferencesIntValue");
        Integer defIntValue = Integer.valueOf(defValue);
        // The default is boxed to match Integer.class; the cast and intValue() assume an Integer
        // comes back, and a null result would throw NullPointerException.
        return ((Integer)SharedPreferencesUtil.getSharedPreferenceValue(this.mContext, spName, key, Integer.class, defIntValue)).intValue();
    }

    public void setSharedPreferencesLongValue(String spName, String key, long value) throws RemoteException {
        checkCallingPermission(this.mContext);
        ECLog.i(TAG, "setSharedPreferencesLongValue");
        SharedPreferencesUtil.setSharedPreferenceValue(this.mContext, spName, key, Long.valueOf(value));
    }

    public long getSharedPreferencesLongValue(String spName, String key, long defValue) throws RemoteException {
        checkCallingPermission(this.mContext);
        ECLog.i(TAG, "getSharedPreferencesLongValue");
        Long defLongValue = Long.valueOf(defValue);
        // Same boxing and unboxing as the int getter, with Long.
        return ((Long)SharedPreferencesUtil.getSharedPreferenceValue(this.mContext, spName, key, Long.class, defLongValue)).longValue();
    }

    public void setSharedPreferencesBoolValue(String spName, String key, boolean value) throws RemoteException {
        checkCallingPermission(this.mContext);
        ECLog.i(TAG, "setSharedPreferencesBoolValue");
        SharedPreferencesUtil.setSharedPreferenceValue(this.mContext, spName, key, Boolean.valueOf(value));
    }

    public boolean getSharedPreferencesBoolValue(String spName, String key, boolean defValue) throws RemoteException {
        checkCallingPermission(this.mContext);
        ECLog.i(TAG, "getSharedPreferencesBoolValue");
        // Same pattern with Boolean; the default is boxed inline.
        return ((Boolean)SharedPreferencesUtil.getSharedPreferenceValue(this.mContext, spName, key, Boolean.class, Boolean.valueOf(defValue))).booleanValue();
    }

    public void setSharedPreferencesFloatValue(String spName, String key, float value) throws RemoteException {
        checkCallingPermission(this.mContext);
        ECLog.i(TAG, "setSharedPreferencesFloatValue");
        SharedPreferencesUtil.setSharedPreferenceValue(this.mContext, spName, key, Float.valueOf(value));
    }

    public float getSharedPreferencesFloatValue(String spName, String key, float defValue) throws RemoteException {
        checkCallingPermission(this.mContext);
        ECLog.i(TAG, "getSharedPreferencesFloatValue");
        Float defFloatValue = Float.valueOf(defValue);
        // Same pattern with Float.
        return ((Float)SharedPreferencesUtil.getSharedPreferenceValue(this.mContext, spName, key, Float.class, defFloatValue)).floatValue();
    }

    public void removeSharedPreferenceValue(String spName, String key) throws RemoteException {
        checkCallingPermission(this.mContext);
        ECLog.i(TAG, "removeSharedPreferenceValue");
        // Removes a single key from the named preferences file through the stored context.
        SharedPreferencesUtil.removeSharedPreferenceValue(this.mContext, spName, key);
    }

    /**
     * Declares no RemoteException; the uri list and callback go straight to GroupEditScanUtils
     * with the service context.
     */
    public void setAffiliatedGroups(List<String> uriList, IGroupAffiliatedCallback callback) {
        checkCallingPermission(this.mContext);
        ECLog.i(TAG, "setAffiliatedGroups");
        GroupEditScanUtils.setAffiliatedGroups(this.mContext, uriList, callback);
    }

    public String getDepartmentName3GPP() {
        checkCallingPermission(this.mContext);
        ECLog.i(TAG, "getDepartmentName3GPP");
        // Walks factory, 3GPP group log manager and its info processor to read the department.
        return EcontactFactory.getInstance().getGroupLogManager3GPP().getGroupInfoProcessor3GPP().getDepartment();
    }

    /**
     * Calls from the same process pass without a permission check; this includes calls made
     * outside a binder transaction, where Binder.getCallingPid() returns this process's pid.
     * Otherwise Context.checkCallingPermission must return 0 (PERMISSION_GRANTED). For example, a
     * caller in another process without the permission gets -1, and the SecurityException thrown
     * here is what that caller receives. The uids are only logged.
     */
    private static void checkCallingPermission(Context mContext) {
        int callingUid = Binder.getCallingUid();
        int callingPid = Binder.getCallingPid();
        int myUid = Process.myUid();
        int myPid = Process.myPid();
        ECLog.i(TAG, "checkCallingPermission, callingUid is " + callingUid + " , myUid is " + myUid + " , callingPid is " + callingPid + " , myPid is " + myPid);
        if(callingPid == myPid) {
            ECLog.i(TAG, "checkCallingPermission, callingPid == myPid");
        } else {
            // Same value as Constants.PERMISSION_CONTACT_SERVICE.
            String permission = "lte.trunk.permission.ECONTACTS_SERVICE";
            int checkResult = mContext.checkCallingPermission(permission);
            ECLog.i(TAG, "checkCallingPermission, check permission result is: " + checkResult);
            if(checkResult != 0) {
                throw new SecurityException("You need " + permission + " permission to call ContactService.");
            }
        }

    }
}

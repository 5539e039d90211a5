/*
 * Client-side facade over the contact service. At construction it picks a backend, either a
 * ContactServiceProxy when TDUtils reports independent upgrade support or an in-process
 * ContactServiceManagerProcessor, and forwards every IContactServiceManager call to it. Each call
 * logs its arguments and results only after masking them with IoUtils.getConfusedText.
 * getDefaultManager lazily builds one shared instance from RuntimeEnv.appContext.
 */
package lte.trunk.terminal.contacts.service;

import android.content.Context;

import lte.trunk.tapp.sdk.common.RuntimeEnv;
import lte.trunk.terminal.contacts.netUtils.client.ECLog;
import lte.trunk.terminal.contacts.netUtils.client.IoUtils;
import lte.trunk.terminal.contacts.td.TDUtils;

public class ContactServiceManager implements IContactServiceManager {
    private static final String TAG = "ContactService,Manager";
    /**
     * volatile lets the double-checked locking in getDefaultManager publish a fully constructed
     * manager.
     */
    private static volatile ContactServiceManager mContactServiceManager = null;
    /**
     * Set once in the constructor to one of the two backends and never reassigned, so every method
     * below forwards to the same object.
     */
    private IContactServiceManager mServiceManagerProxy = null;

    /**
     * The proxy receives this manager as well as the context; the processor is built without
     * either.
     */
    public ContactServiceManager(Context context) {
        if(TDUtils.isSupportIndependentUpgrade(context)) {
            this.mServiceManagerProxy = new ContactServiceProxy(context, this);
        } else {
            this.mServiceManagerProxy = new ContactServiceManagerProcessor();
        }

    }

    /**
     * Double-checked locking on the class object builds the manager once, using whatever
     * RuntimeEnv.appContext holds at that first call.
     */
    public static ContactServiceManager getDefaultManager() {
        if(mContactServiceManager == null) {
            synchronized(ContactServiceManager.class) {
                if(mContactServiceManager == null) {
                    mContactServiceManager = new ContactServiceManager(RuntimeEnv.appContext);
                }
            }
        }

        return mContactServiceManager;
    }

    /**
     * Only logs; the backend is not rebuilt here, so later calls still use the same proxy.
     */
    public void onBinderDied() {
        ECLog.i(TAG, "onBinderDied");
    }

    /**
     * Callbacks are logged by their toString, not masked, unlike the cookie and token values
     * below.
     */
    public void setOnProcessMessageCallback(IGroupProcessorCallback callback) {
        ECLog.i(TAG, "setOnProcessMessageCallback, callback : " + callback);
        this.mServiceManagerProxy.setOnProcessMessageCallback(callback);
    }

    public void setGroupMemberMessageCallback(IGroupProcessorMemberCallback callback) {
        ECLog.i(TAG, "setGroupMemberMessageCallback, callback : " + callback);
        this.mServiceManagerProxy.setGroupMemberMessageCallback(callback);
    }

    public void setOnProcessEditScanListMessageCallback(IGroupProcessorEditScanCallback callback) {
        ECLog.i(TAG, "setOnProcessEditScanListMessageCallback, callback : " + callback);
        this.mServiceManagerProxy.setOnProcessEditScanListMessageCallback(callback);
    }

    public String getAddressbookServerCookie() {
        String cookie = this.mServiceManagerProxy.getAddressbookServerCookie();
        // The cookie is fetched first and then logged in masked form; the raw value is what is
        // returned.
        ECLog.i(TAG, "getAddressbookServerCookie, ret : " + IoUtils.getConfusedText(cookie));
        return cookie;
    }

    public String getGroupServerCookie() {
        String cookie = this.mServiceManagerProxy.getGroupServerCookie();
        ECLog.i(TAG, "getGroupServerCookie, ret : " + IoUtils.getConfusedText(cookie));
        return cookie;
    }

    public void setAddressbookServerCookie(String value) {
        // The value is masked in the log before it is forwarded.
        ECLog.i(TAG, "setAddressbookServerCookie, value : " + IoUtils.getConfusedText(value));
        this.mServiceManagerProxy.setAddressbookServerCookie(value);
    }

    public void setGroupServerCookie(String value) {
        ECLog.i(TAG, "setGroupServerCookie, value : " + IoUtils.getConfusedText(value));
        this.mServiceManagerProxy.setGroupServerCookie(value);
    }

    public String getGroupPushToken() {
        String groupPushToken = this.mServiceManagerProxy.getGroupPushToken();
        // Same fetch-then-masked-log pattern as the cookies.
        ECLog.i(TAG, "getGroupPushToken, ret : " + IoUtils.getConfusedText(groupPushToken));
        return groupPushToken;
    }

    public String getContactPushToken() {
        String contactPushToken = this.mServiceManagerProxy.getContactPushToken();
        ECLog.i(TAG, "getContactPushToken, ret : " + IoUtils.getConfusedText(contactPushToken));
        return contactPushToken;
    }

    public <T> void setSharedPreferencesValue(String spName, String key, T value) {
        // String.valueOf turns a null value into the text "null" before masking, so logging does
        // not fail on null.
        ECLog.i(TAG, "setSharedPreferencesValue, spName : " + IoUtils.getConfusedText(spName) + " , key : " + IoUtils.getConfusedText(key) + " , value : " + IoUtils.getConfusedText(String.valueOf(value)));
        this.mServiceManagerProxy.setSharedPreferencesValue(spName, key, value);
    }

    public <T> T getSharedPreferencesValue(String spName, String key, Class<T> cls, T defValue) {
        // The class name is read only when cls is non-null, so a null cls reaches the backend
        // without a log-time exception.
        ECLog.i(TAG, "getSharedPreferencesValue, spName : " + IoUtils.getConfusedText(spName) + " , key : " + IoUtils.getConfusedText(key) + " , cls : " + IoUtils.getConfusedText(cls != null?cls.getName():null) + " , defValue : " + IoUtils.getConfusedText(String.valueOf(defValue)));
        return this.mServiceManagerProxy.getSharedPreferencesValue(spName, key, cls, defValue);
    }

    public void removeSharedPreferenceValue(String spName, String key) {
        ECLog.i(TAG, "removeSharedPreferenceValue, spName : " + IoUtils.getConfusedText(spName) + " , key : " + IoUtils.getConfusedText(key));
        // Both the preferences file name and the key are masked in the log.
        this.mServiceManagerProxy.removeSharedPreferenceValue(spName, key);
    }

    public String getDepartmentName3GPP() {
        // The department name is masked in the log like the other returned strings.
        String department = this.mServiceManagerProxy.getDepartmentName3GPP();
        ECLog.i(TAG, "getDepartmentName3GPP, name : " + IoUtils.getConfusedText(department));
        return department;
    }
}

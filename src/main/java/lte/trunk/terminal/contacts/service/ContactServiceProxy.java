/*
 * Client-side proxy that forwards each contact-service operation over Binder to the contact
 * service, built on BaseServiceProxy. Every method follows one pattern. If getService() is null,
 * it logs and returns a default: "" for strings, defValue for preference reads, nothing for
 * setters. Otherwise it wraps the binder with IContactService.Stub.asInterface and makes the
 * remote call. A DeadObjectException calls bindService() so that later calls can reach the service
 * again, but the failed call is not retried and returns its default; other RemoteExceptions are
 * only logged. Binder death is reported to the owning ContactServiceManager before the base class
 * handles it.
 */
package lte.trunk.terminal.contacts.service;

import android.content.Context;
import android.os.DeadObjectException;
import android.os.RemoteException;

import lte.trunk.tapp.sdk.server.BaseServiceProxy;
import lte.trunk.tapp.sdk.server.IMessageManager;
import lte.trunk.terminal.contacts.netUtils.client.ECLog;
import lte.trunk.terminal.contacts.netUtils.client.IoUtils;

public class ContactServiceProxy extends BaseServiceProxy implements IContactServiceManager
{
    private static final String TAG = "ContactService,Proxy";

    /**
     * The manager to notify when the binder dies; it can be null, which binderDied checks before
     * use.
     */
    private ContactServiceManager mManager;

    public ContactServiceProxy(Context context, ContactServiceManager manager)
    {
        // Hands "contactsvc" and a null third argument to BaseServiceProxy; the manager is kept
        // only for death notices.
        super(context, "contactsvc", null);
        mManager = manager;
    }

    @Override
    public void binderDied()
    {
        // The field is read once into a local, so the null check and the call use the same
        // reference.
        ContactServiceManager manager = mManager;
        if (manager != null)
        {
            // The manager is told first; only then does super.binderDied() run the base class's
            // own handling.
            manager.onBinderDied();
        }
        super.binderDied();
    }

    @Override
    protected String getTag()
    {
        return TAG;
    }

    @Override
    protected IMessageManager getMsgMgr() throws RemoteException
    {
        return null;
    }

    @Override
    public void setGroupMemberMessageCallback(IGroupProcessorMemberCallback callback)
    {
        ECLog.i(TAG, "setGroupMemberMessageCallback, callback : " + callback);

        // A null getService() means no binder is held now; the registration is dropped, and only
        // the log shows that it was skipped.
        if (getService() == null)
        {
            ECLog.e(TAG, "setGroupMemberMessageCallback, Contact service is null. ");
            return;
        }

        try
        {
            // The interface is wrapped from getService() on each call rather than kept in a field,
            // so each call uses whatever binder getService() returns at that moment.
            IContactService.Stub.asInterface(getService()).setGroupMemberMessageCallback(callback);
        }

        catch (DeadObjectException ex)
        {
            // DeadObjectException extends RemoteException, so this catch must come before the
            // RemoteException one, or the code would not compile. Rebinding does not repeat the
            // registration, so the callback has to be set again once the service is back.
            ECLog.e(TAG, "setGroupMemberMessageCallback, DeadObjectException ", ex);
            bindService();
        }
        catch (RemoteException ex)
        {
            ECLog.e(TAG, "setGroupMemberMessageCallback, RemoteException ", ex);
        }

    }

    @Override
    public void setOnProcessEditScanListMessageCallback(IGroupProcessorEditScanCallback callback)
    {
        ECLog.i(TAG, "setOnProcessEditScanListMessageCallback, callback : " + callback);

        if (getService() == null)
        {
            ECLog.e(TAG, "setOnProcessEditScanListMessageCallback, Contact service is null. ");
            return;
        }

        try
        {
            IContactService.Stub.asInterface(getService()).setOnProcessEditScanListMessageCallback(callback);
        }

        catch (DeadObjectException ex)
        {
            ECLog.e(TAG, "setOnProcessEditScanListMessageCallback, DeadObjectException ", ex);
            // The same rebind-without-retry handling as the member callback setter; the edit-scan
            // callback stays unregistered after this path.
            bindService();
        }
        catch (RemoteException ex)
        {
            ECLog.e(TAG, "setOnProcessEditScanListMessageCallback, RemoteException ", ex);
        }

    }

    /**
     * 设置通讯录业务处理后得到的信息的回调函数
     * 
     * @param callback callback
     */
    @Override
    public void setOnProcessMessageCallback(IGroupProcessorCallback callback)
    {
        ECLog.i(TAG, "setOnProcessMessageCallback, callback : " + callback);

        if (getService() == null)
        {
            ECLog.e(TAG, "setOnProcessMessageCallback, Contact service is null. ");
            return;
        }

        try
        {
            IContactService.Stub.asInterface(getService()).setOnProcessMessageCallback(callback);
        }

        catch (DeadObjectException ex)
        {
            ECLog.e(TAG, "setOnProcessMessageCallback, DeadObjectException ", ex);
            // After rebinding, the processing callback is still not registered on the service; the
            // caller has to call this method again.
            bindService();
        }
        catch (RemoteException ex)
        {
            ECLog.e(TAG, "setOnProcessMessageCallback, RemoteException ", ex);
        }

    }

    /**
     * 获取通讯录服务器cookie
     * 
     * @return cookie cookie
     */
    @Override
    public String getAddressbookServerCookie()
    {
        // Starts as "", so a missing binder or any remote failure returns an empty string, never
        // null from these paths; an empty result can mean either an empty cookie or a failed call.
        String ret = "";

        if (getService() == null)
        {
            ECLog.e(TAG, "getAddressbookServerCookie, Contact service is null. ");
            return ret;
        }

        try
        {
            ret = IContactService.Stub.asInterface(getService()).getAddressbookServerCookie();
        }

        catch (DeadObjectException ex)
        {
            ECLog.e(TAG, "getAddressbookServerCookie, DeadObjectException ", ex);
            // The cookie is not fetched again after rebinding, so this call returns "".
            bindService();
        }
        catch (RemoteException ex)
        {
            ECLog.e(TAG, "getAddressbookServerCookie, RemoteException ", ex);
        }
        // The returned cookie goes through IoUtils.getConfusedText before logging rather than into
        // the log as-is.
        ECLog.i(TAG, "getAddressbookServerCookie, ret : " + IoUtils.getConfusedText(ret));
        return ret;
    }

    /**
     * 获取群组服务器cookie
     * 
     * @return cookie cookie
     */
    @Override
    public String getGroupServerCookie()
    {
        // Same default as the address-book cookie getter: "" when there is no binder or the call
        // fails.
        String ret = "";
        if (getService() == null)
        {
            ECLog.e(TAG, "getGroupServerCookie, Contact service is null. ");
            return ret;
        }

        try
        {
            ret = IContactService.Stub.asInterface(getService()).getGroupServerCookie();
        }

        catch (DeadObjectException ex)
        {
            ECLog.e(TAG, "getGroupServerCookie, DeadObjectException ", ex);
            bindService();
        }
        catch (RemoteException ex)
        {
            ECLog.e(TAG, "getGroupServerCookie, RemoteException ", ex);
        }
        ECLog.i(TAG, "getGroupServerCookie, ret : " + IoUtils.getConfusedText(ret));
        return ret;
    }

    /**
     * 设置通讯录服务器cookie
     * 
     * @param value cookie
     */
    @Override
    public void setAddressbookServerCookie(String value)
    {

        // Unlike the callback setters, this setter writes no entry log, so the cookie value itself
        // is never logged here.
        if (getService() == null)
        {
            ECLog.e(TAG, "setAddressbookServerCookie, Contact service is null. ");
            return;
        }

        try
        {
            IContactService.Stub.asInterface(getService()).setAddressbookServerCookie(value);
        }

        catch (DeadObjectException ex)
        {
            ECLog.e(TAG, "setAddressbookServerCookie, DeadObjectException ", ex);
            // After a dead binder the cookie is not stored for this call; bindService() only
            // prepares later calls, and the caller must set it again.
            bindService();
        }
        catch (RemoteException ex)
        {
            ECLog.e(TAG, "setAddressbookServerCookie, RemoteException ", ex);
        }

    }

    /**
     * 设置群组服务器cookie
     * 
     * @param value cookie
     */
    @Override
    public void setGroupServerCookie(String value)
    {
        if (getService() == null)
        {
            ECLog.e(TAG, "setGroupServerCookie, Contact service is null. ");
            return;
        }

        try
        {
            IContactService.Stub.asInterface(getService()).setGroupServerCookie(value);
        }

        catch (DeadObjectException ex)
        {
            ECLog.e(TAG, "setGroupServerCookie, DeadObjectException ", ex);
            bindService();
        }
        catch (RemoteException ex)
        {
            ECLog.e(TAG, "setGroupServerCookie, RemoteException ", ex);
        }

    }

    /**
     * 获取群组Push Token
     * 
     * @return token
     */
    @Override
    public String getGroupPushToken()
    {
        // Defaults to "" on a missing binder or remote failure, like the cookie getters.
        String ret = "";

        if (getService() == null)
        {
            ECLog.e(TAG, "getGroupPushToken, Contact service is null. ");
            return ret;
        }

        try
        {
            ret = IContactService.Stub.asInterface(getService()).getGroupPushToken();
        }

        catch (DeadObjectException ex)
        {
            ECLog.e(TAG, "getGroupPushToken, DeadObjectException ", ex);
            bindService();
        }
        catch (RemoteException ex)
        {
            ECLog.e(TAG, "getGroupPushToken, RemoteException ", ex);
        }
        // The token is logged only after passing through IoUtils.getConfusedText.
        ECLog.i(TAG, "getGroupPushToken, ret : " + IoUtils.getConfusedText(ret));
        return ret;
    }

    /**
     * 获取通讯录Push Token
     * @return token
     */
	@Override
    public String getContactPushToken()
    {
        // The same default-to-"" rule as getGroupPushToken, but for the contacts token.
        String ret = "";
        if (getService() == null)
        {
            ECLog.e(TAG, "getContactPushToken, Contact service is null. ");
            return ret;
        }
        try
        {
            ret = IContactService.Stub.asInterface(getService()).getContactPushToken();
        }

        catch (DeadObjectException ex)
        {
            ECLog.e(TAG, "getContactPushToken, DeadObjectException ", ex);
            bindService();
        }
        catch (RemoteException ex)
        {
            ECLog.e(TAG, "getContactPushToken, RemoteException ", ex);
        }

        ECLog.i(TAG, "getContactPushToken, ret : " + IoUtils.getConfusedText(ret));
        return ret;
    }

    @Override
    /**
     * 保存集群通讯录的sharedpreferences的值, 这里放在service里面，主要是用于存放集群pushstatus的
     * 信息，因为这个信息比较重要，需要持久化，因此只有放在service进程中的
     * sharedpreferences中，pushstatus的信息才会一直就有。否则应用一旦退出了，信息就会返回默认值
     * @param name 需要保存的值在sp对应的键值.
     * @param value 需要保存的值.
     * @return void.
     */
    public <T> void setSharedPreferencesValue(String xmlName, String name, T value)
    {
        if (getService() == null)
        {
            ECLog.e(TAG, "setSharedPreferencesValue, Contact service is null. ");
            return;
        }
        try
        {
            IContactService iContactService = IContactService.Stub.asInterface(getService());
            // The remote interface has one setter per value kind, so the value is routed by its
            // runtime type, and null goes through the String setter as null. A value of any other
            // type, such as Double, matches no branch and makes no remote call, with nothing
            // logged.
            if (value == null)
            {
                iContactService.setSharedPreferencesStringValue(xmlName, name, null);
            }
            else if (value instanceof String)
            {
                iContactService.setSharedPreferencesStringValue(xmlName, name, (String)value);
            }
            else if (value instanceof Integer)
            {
                iContactService.setSharedPreferencesIntValue(xmlName, name, (Integer)value);
            }
            else if (value instanceof Long)
            {
                iContactService.setSharedPreferencesLongValue(xmlName, name, (Long)value);
            }
            else if (value instanceof Boolean)
            {
                iContactService.setSharedPreferencesBoolValue(xmlName, name, (Boolean)value);
            }
            else if (value instanceof Float)
            {
                iContactService.setSharedPreferencesFloatValue(xmlName, name, (Float)value);
            }
        }

        catch (DeadObjectException ex)
        {
            ECLog.e(TAG, "setSharedPreferencesValue, DeadObjectException ", ex);
            bindService();
        }
        catch (RemoteException ex)
        {
            ECLog.e(TAG, "setSharedPreferencesValue, RemoteException ", ex);
        }

    }

    @SuppressWarnings("unchecked")
    @Override
    /**
     * 获取集群通讯录的sharedpreferences的值, 这里放在service里面，主要是用于存放集群pushstatus的
     * 信息，因为这个信息比较重要，需要持久化，因此只有放在service进程中的
     * sharedpreferences中，pushstatus的信息才会一直就有。否则应用一旦退出了，信息就会返回默认值
     * @param name 需要保存的值在sp对应的键值.
     * @param cls 保存的值类型
     * @param defValue 默认值
     * @return 键值的内容，如果不存在就返回defValue.
     */
    public <T> T getSharedPreferencesValue(String xmlName, String name, Class<T> cls, T defValue)
    {
        T ret = defValue;

        if (getService() == null)
        {
            ECLog.e(TAG, "getSharedPreferencesValue, Contact service is null. ");
            return ret;
        }
        try
        {
            IContactService iContactService = IContactService.Stub.asInterface(getService());

            // String reads pass defValue through as the remote default. A class outside String,
            // Integer, Long, Boolean and Float matches no branch, so ret stays defValue and no
            // remote call is made.
            if (cls.equals(String.class))
            {
                String value = iContactService.getSharedPreferencesStringValue(xmlName, name, (String)defValue);
                if (value != null)
                {
                    ret = cls.cast(value);
                }
                else
                {
                    // A null from the service stays null rather than falling back to defValue, so
                    // a String read can return null even when a non-null default was given.
                    ret = null;
                }
            }
            else if (cls.equals(Integer.class))
            {
                // The remote call needs a primitive default, so a null defValue is sent as 0. For
                // example, cls Integer.class with defValue null and an absent key returns Integer
                // 0, not null.
                int defa = 0;
                if (defValue != null)
                {
                    defa = (Integer)defValue;
                }
                int value = iContactService.getSharedPreferencesIntValue(xmlName, name, defa);
                // cls.cast boxes the int to Integer, which matches T because cls equals
                // Integer.class here.
                ret = cls.cast(value);
            }
            else if (cls.equals(Long.class))
            {
                // Long reads follow the Integer rule, with 0L standing in for a null default.
                long defa = 0;
                if (defValue != null)
                {
                    defa = (Long)defValue;
                }
                long value = iContactService.getSharedPreferencesLongValue(xmlName, name, defa);
                ret = cls.cast(value);
            }
            else if (cls.equals(Boolean.class))
            {
                // Boolean reads use false in place of a null default, so an absent key with a null
                // default yields Boolean.FALSE.
                boolean defa = false;
                if (defValue != null)
                {
                    defa = (Boolean)defValue;
                }
                boolean value = iContactService.getSharedPreferencesBoolValue(xmlName, name, defa);
                ret = cls.cast(value);
            }
            else if (cls.equals(Float.class))
            {
                // Float reads use 0.0f in place of a null default.
                float defa = 0;
                if (defValue != null)
                {
                    defa = (Float)defValue;
                }
                float value = iContactService.getSharedPreferencesFloatValue(xmlName, name, defa);
                ret = cls.cast(value);
            }

        }

        catch (DeadObjectException ex)
        {
            ECLog.e(TAG, "getSharedPreferencesValue, DeadObjectException ", ex);
            // After rebinding, ret still holds defValue, so a dead service looks like an absent
            // key to the caller.
            bindService();
        }
        catch (RemoteException ex)
        {
            ECLog.e(TAG, "getSharedPreferencesValue, RemoteException ", ex);
        }

        // String.valueOf is used because ret may be null or not a String; for null it logs the
        // text "null".
        ECLog.i(TAG, "getSharedPreferencesValue, ret : " + IoUtils.getConfusedText(String.valueOf(ret)));
        return ret;
    }

    /**
     * 删除sharedpreferences中的值
     * 
     * @return void
     */
    @Override
    public void removeSharedPreferenceValue(String xmlName, String key)
    {
        if (getService() == null)
        {
            ECLog.e(TAG, "removeSharedPreferenceValue, Contact service is null. ");
            return;
        }
        try
        {
            IContactService iContactService = IContactService.Stub.asInterface(getService());

            // Failures are only logged, and after a rebind the key is not removed; the caller must
            // retry to delete it.
            iContactService.removeSharedPreferenceValue(xmlName, key);

        }
        catch (DeadObjectException ex)
        {
            // 如果service没启动，而应用试图获取sp中的值。那么这里会抛
            // DeadObjectException，这里要处理一下

            ECLog.e(TAG, "removeSharedPreferenceValue, DeadObjectException ", ex);
            bindService();
        }
        catch (RemoteException ex)
        {
            ECLog.e(TAG, "removeSharedPreferenceValue, RemoteException ", ex);
        }

    }

    @Override
    public String getDepartmentName3GPP()
    {
        // The department name defaults to "" like the other string getters, when there is no
        // binder or the call fails.
        String ret = "";

        if (getService() == null)
        {
            ECLog.e(TAG, "getDepartmentName3GPP, Contact service is null. ");
            return ret;
        }

        try
        {
            ret = IContactService.Stub.asInterface(getService()).getDepartmentName3GPP();
        }

        catch (DeadObjectException ex)
        {
            ECLog.e(TAG, "getDepartmentName3GPP, DeadObjectException ", ex);
            bindService();
        }
        catch (RemoteException ex)
        {
            ECLog.e(TAG, "getDepartmentName3GPP, RemoteException ", ex);
        }

        // The department name is logged only after passing through IoUtils.getConfusedText.
        ECLog.i(TAG, "getDepartmentName3GPP, ret : " + IoUtils.getConfusedText(ret));
        return ret;
    }

}

/*
 * Wraps the remote data-center service, reached through the IDataCenter binder interface, with
 * get, set and delete calls on URI-keyed values, plus user loading and table-metadata queries.
 * Every public call runs checkParam first, then converts getService() to IDataCenter and forwards
 * the call. It returns null, false or nothing when the service is absent or the call throws. A
 * DeadObjectException from any call triggers bindService() so that a later call can reach a fresh
 * binder. binderDied tells the DataManager first and then lets the base class handle the death. No
 * binder is cached here; each call asks getService() again.
 */
package lte.trunk.tapp.sdk.dc;

import android.content.Context;
import android.os.Bundle;
import android.os.DeadObjectException;
import android.os.RemoteException;

import java.util.List;

import lte.trunk.tapp.sdk.log.MyLog;
import lte.trunk.tapp.sdk.server.BaseServiceProxy;
import lte.trunk.tapp.sdk.server.IMessageListener;
import lte.trunk.tapp.sdk.server.IMessageManager;

/**
 * <p>代理DC服务封装</p> <p>实现了binder死亡时重新bind</p>
 */
public class DCServiceProxy extends BaseServiceProxy
{

    private static final String TAG = "DC";

    /**
     * Notified when the binder dies; it may be null, and binderDied checks for that.
     */
    private DataManager mDataManager;

    public DCServiceProxy(Context context, IMessageListener msgListener, DataManager dataManager)
    {
        // The name "dcsvc" is what the base proxy is given to identify this service.
        super(context, "dcsvc", msgListener);
        mDataManager = dataManager;
    }

    @Override
    public void binderDied()
    {
        if (mDataManager != null)
        {
            // The DataManager is told before the base class runs its own death handling.
            mDataManager.onBinderDied();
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
        // Fetched from the remote service on each call; a RemoteException here propagates to the
        // caller.
        return IDataCenter.Stub.asInterface(getService()).getMessageMgr();
    }

    /**
     * Service availability is tested before the argument. With no service, a null argument gives
     * false rather than a NullPointerException. With a service, a null argument throws, and
     * callers don't catch it because checkParam runs outside their try blocks.
     */
    private boolean checkParam(Object obj)
    {
        if (null == getService())
        {
            MyLog.w(TAG, "DC service is null");
            return false;
        }
        if (null == obj)
        {
            throw new NullPointerException("obj == null");
        }
        return true;
    }

    public String getValue(String strUri)
    {
        if (checkParam(strUri) == false)
        {
            return null;
        }
        // DeadObjectException is caught before the general Exception clause. It starts a rebind,
        // and the method then falls through to return null, so this call itself is not retried.
        try
        {
            return IDataCenter.Stub.asInterface(getService()).getValue(strUri);
        }
        catch (DeadObjectException ex)
        {
            MyLog.e(TAG, "getValue() exception: " + ex.toString());
            bindService();
        }
        catch (Exception ex)
        {
            MyLog.e(TAG, "getValue() exception ", ex);
        }
        return null;
    }

    public Bundle getValues(List<String> strList)
    {
        // null comes back both when the service is absent and when the remote call fails; callers
        // can't tell the two apart.
        if (checkParam(strList) == false)
        {
            return null;
        }
        try
        {
            return IDataCenter.Stub.asInterface(getService()).getValues(strList);
        }
        catch (DeadObjectException ex)
        {
            MyLog.e(TAG, "getValues() exception: " + ex.toString());
            bindService();
        }
        catch (Exception ex)
        {
            MyLog.e(TAG, "getValues() exception ", ex);
        }
        return null;
    }

    public Bundle getValuesByPart(String sUri)
    {
        if (checkParam(sUri) == false)
        {
            return null;
        }
        try
        {
            return IDataCenter.Stub.asInterface(getService()).getValuesByPart(sUri);
        }
        catch (DeadObjectException ex)
        {
            MyLog.e(TAG, "getValuesByPart() exception: " + ex.toString());
            bindService();
        }
        catch (Exception ex)
        {
            MyLog.e(TAG, "getValuesByPart() exception ", ex);
        }
        return null;
    }

    /**
     * Only the URI is checked; a null strValue is forwarded to the service unchanged.
     */
    public boolean setValue(String strUri, String strValue)
    {
        if (checkParam(strUri) == false)
        {
            return false;
        }
        try
        {
            return IDataCenter.Stub.asInterface(getService()).setValue(strUri, strValue);
        }
        catch (DeadObjectException ex)
        {
            MyLog.e(TAG, "setValue() exception: " + ex.toString());
            bindService();
        }
        catch (Exception ex)
        {
            MyLog.e(TAG, "setValue() exception ", ex);
        }
        return false;
    }

    public boolean setValues(Bundle res)
    {
        if (checkParam(res) == false)
        {
            return false;
        }
        try
        {
            return IDataCenter.Stub.asInterface(getService()).setValues(res);
        }
        catch (DeadObjectException ex)
        {
            MyLog.e(TAG, "setValues() exception: " + ex.toString());
            bindService();
        }
        catch (Exception ex)
        {
            MyLog.e(TAG, "setValues() exception ", ex);
        }
        return false;
    }

    public boolean setValuesByPart(String sUri, Bundle res, boolean isDel)
    {
        // Only the Bundle is validated; sUri may be null and is passed straight to the service.
        if (checkParam(res) == false)
        {
            return false;
        }
        try
        {
            return IDataCenter.Stub.asInterface(getService()).setValuesByPart(sUri, res, isDel);
        }
        catch (DeadObjectException ex)
        {
            MyLog.e(TAG, "setValuesByPart() exception: " + ex.toString());
            bindService();
        }
        catch (Exception ex)
        {
            MyLog.e(TAG, "setValuesByPart() exception ", ex);
        }
        return false;
    }

    public boolean delValue(String strUri)
    {
        // false covers a missing service, a failed call and the service's own false result alike.
        if (checkParam(strUri) == false)
        {
            return false;
        }
        try
        {
            return IDataCenter.Stub.asInterface(getService()).delValue(strUri);
        }
        catch (DeadObjectException ex)
        {
            MyLog.e(TAG, "delValue() exception: " + ex.toString());
            bindService();
        }
        catch (Exception ex)
        {
            MyLog.e(TAG, "delValue() exception ", ex);
        }
        return false;
    }

    public boolean delValues(List<String> strList)
    {
        if (checkParam(strList) == false)
        {
            return false;
        }
        try
        {
            return IDataCenter.Stub.asInterface(getService()).delValues(strList);
        }
        catch (DeadObjectException ex)
        {
            MyLog.e(TAG, "delValues() exception: " + ex.toString());
            bindService();
        }
        catch (Exception ex)
        {
            MyLog.e(TAG, "delValues() exception ", ex);
        }
        return false;
    }

    public boolean delValuesByPart(String sUri)
    {
        if (checkParam(sUri) == false)
        {
            return false;
        }
        try
        {
            return IDataCenter.Stub.asInterface(getService()).delValuesByPart(sUri);
        }
        catch (DeadObjectException ex)
        {
            MyLog.e(TAG, "delValuesByPart() exception: " + ex.toString());
            bindService();
        }
        catch (Exception ex)
        {
            MyLog.e(TAG, "delValuesByPart() exception ", ex);
        }
        return false;
    }

    public void setTappChange(boolean flag)
    {
        // Passing this to checkParam can never hit the null branch, so only service availability
        // is tested.
        if (checkParam(this) == false)
        {
            return;
        }
        try
        {
            IDataCenter.Stub.asInterface(getService()).setTappChange(flag);
        }
        catch (DeadObjectException ex)
        {
            MyLog.e(TAG, "setTappChange() exception: " + ex.toString());
            bindService();
        }
        catch (Exception ex)
        {
            MyLog.e(TAG, "setTappChange() exception ", ex);
        }
        return;
    }

    public String getAESInfo(String uriStr)
    {
        // uriStr itself is not validated; only service availability is checked before forwarding.
        if (checkParam(this) == false)
        {
            return null;
        }
        try
        {
            return IDataCenter.Stub.asInterface(getService()).getAESInfo(uriStr);
        }
        catch (DeadObjectException ex)
        {
            MyLog.e(TAG, "getAESInfo() exception: " + ex.toString());
            bindService();
        }
        catch (Exception ex)
        {
            MyLog.e(TAG, "getAESInfo() exception ", ex);
        }
        return null;
    }

    public boolean loadUser(String userName)
    {
        if (checkParam(userName) == false)
        {
            // false here means the service is unavailable; a null userName throws from checkParam
            // before reaching this line.
            MyLog.i(TAG, "loadUser, username is null");
            return false;
        }
        // Only RemoteException and its subclass DeadObjectException are caught here. Any runtime
        // exception from the call reaches the caller, unlike the methods that catch Exception.
        try
        {
            return IDataCenter.Stub.asInterface(getService()).loadUser(userName);
        }
        catch (DeadObjectException ex)
        {
            MyLog.e(TAG, "setTappChange() exception: " + ex.toString());
            bindService();
        }
        catch (RemoteException e)
        {
            MyLog.e(TAG, "loadUser error:" + e.toString());
        }
        return false;
    }

    public String getTableDataVersion(String tableName)
    {
        if (checkParam(tableName) == false)
        {
            return null;
        }
        try
        {
            return IDataCenter.Stub.asInterface(getService()).getTableDataVersion(tableName);
        }
        catch (DeadObjectException ex)
        {
            MyLog.e(TAG, "getTableDataVersion() exception: " + ex.toString());
            bindService();
        }
        catch (Exception ex)
        {
            MyLog.e(TAG, "getTableDataVersion() exception ", ex);
        }
        return null;
    }

    public List<String> getMutliTableNameList(int tableClass)
    {
        // The int is autoboxed, so it is never null, and the check only tests whether the service
        // is present.
        if (checkParam(tableClass) == false)
        {
            return null;
        }
        try
        {
            return IDataCenter.Stub.asInterface(getService()).getMutliTableNameList(tableClass);
        }
        catch (DeadObjectException ex)
        {
            MyLog.e(TAG, "getMutliTableNameList() exception: " + ex.toString());
            bindService();
        }
        catch (Exception ex)
        {
            MyLog.e(TAG, "getMutliTableNameList() exception ", ex);
        }
        return null;
    }

    public List<String> getTableNameList(int tableClass)
    {
        // As above, the boxed tableClass only lets the service check decide.
        if (checkParam(tableClass) == false)
        {
            return null;
        }
        try
        {
            return IDataCenter.Stub.asInterface(getService()).getTableNameList(tableClass);
        }
        catch (DeadObjectException ex)
        {
            MyLog.e(TAG, "getTableNameList() exception: " + ex.toString());
            bindService();
        }
        catch (Exception ex)
        {
            MyLog.e(TAG, "getTableNameList() exception ", ex);
        }
        return null;
    }

    public void clearUserDataCache(String userName)
    {
        if (checkParam(userName) == false)
        {
            MyLog.i(TAG, "user is null");
            return;
        }
        // As in loadUser, only RemoteException types are caught, and the method returns nothing in
        // either case.
        try
        {
            IDataCenter.Stub.asInterface(getService()).clearUserDataCache(userName);
        }
        catch (DeadObjectException ex)
        {
            MyLog.e(TAG, "setTappChange() exception: " + ex.toString());
            bindService();
        }
        catch (RemoteException e)
        {
            MyLog.e(TAG, "clearUserDataCache error:" + e.toString());
        }
    }
}

/*
 * Binds to a group-member update service in a contacts package and registers a callback on it.
 * Through that callback this process hears of group membership changes. The constructor stores a
 * context and a callback that may be null. bindDownloadSvc supplies a logging-only callback if
 * none is set, builds the ServiceConnection, picks the target package and binds. Registration
 * happens inside onServiceConnected, after the binder arrives, so nothing is registered until the
 * asynchronous bind completes. releaseSvc unbinds through the same connection; it needs a non-null
 * context and does nothing if bindDownloadSvc never ran.
 */
package lte.trunk.tapp.sms.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import lte.trunk.tapp.platform.appdal.IDevice;
import lte.trunk.tapp.sdk.common.DeviceInfo;
import lte.trunk.tapp.sdk.common.RuntimeEnv;
import lte.trunk.tapp.sdk.common.Utils;
import lte.trunk.tapp.sdk.log.MyLog;
import lte.trunk.terminal.contacts.egroup.groupmembers.GroupMemberUpdateInfoInterfaceCallback;
import lte.trunk.terminal.contacts.egroup.groupmembers.GroupMemberUpdateInfoInterfaceService;

public class GroupMemUpdateFacade
{
    private static final String TAG = "GroupMemUpdateFacade";
    
    private ServiceConnection conn;
    
    private GroupMemberUpdateInfoInterfaceService mservice;
    
    private Context context;
    
    /**
     * Handed to the remote service on connect; if it is null at bind time, a default is created
     * and kept, so later binds reuse it.
     */
    private GroupMemberUpdateInfoInterfaceCallback mUpdateCallback = null;
    
    public GroupMemUpdateFacade(Context mcontext, GroupMemberUpdateInfoInterfaceCallback updateCallback)
    {
        this.context = mcontext;
        mUpdateCallback = updateCallback;
    }
    
    /**
     * 释放资源
     * 
     */
    public void releaseSvc(Context mcontext)
    {
        if (null == mcontext)
        {
            MyLog.e(TAG, "releaseSvc from a null context");
            
            return;
        }
        this.unbindDownloadSvc(mcontext);
    }
    
    /**
     * connect service
     * 
     * @param context
     *            context
     */
    public void bindDownloadSvc(final Context context)
    {
        MyLog.i(TAG, "add for cluster!!!!!!!!!!!!");
        if (null == mUpdateCallback)
        {
            // The fallback callback only logs the changed group id list and keeps no state.
            mUpdateCallback = new GroupMemberUpdateInfoInterfaceCallback.Stub()
            {
                
                @Override
                public void OnProgressGroupMemberUpdate(String groupIdList) throws RemoteException
                {
                    MyLog.i(TAG, "groupMember changed:"+Utils.toSafeText(groupIdList));
                }
            };
        }
        // A new connection object replaces any earlier one on each call, and releaseSvc unbinds
        // the one held in conn.
        conn = new ServiceConnection()
        {
            
            @Override
            public void onServiceConnected(ComponentName name, IBinder service)
            {
                // Wraps the raw binder in the interface proxy, so calls on mservice go across to
                // the service process.
                mservice = GroupMemberUpdateInfoInterfaceService.Stub.asInterface(service);
                try
                {
                    MyLog.i(TAG, "start IUpdateService :" + mservice);
                    // Any exception here, RemoteException included, is caught and logged, and the
                    // binding stays in place without a registered callback.
                    mservice.registerCallback(mUpdateCallback);
                }
                catch (Exception e)
                {
                    MyLog.e(TAG, "start IUpdateService error", e);
                }
            }
            
            @Override
            public void onServiceDisconnected(ComponentName name)
            {
                // Only logs; mservice keeps the old proxy, and the callback is registered again
                // only when onServiceConnected next runs.
                MyLog.i(TAG, "stop IUpdateService");
            }
        };
        Intent contactIntent = new Intent();
        String contactPackageName = "";
        // On TD terminals the package comes from the eContactsPackageId property, with a built-in
        // default; otherwise the package name comes from RuntimeEnv.
        if (DeviceInfo.isTDTerminal())
        {
            contactPackageName = IDevice.getTAppProperty(context, "eContactsPackageId",
                    "lte.trunk.terminal.contacts");
        }
        else
        {
            contactPackageName = RuntimeEnv.getPackageName();
        }
        
        contactIntent.setComponent(new ComponentName(contactPackageName,
                "lte.trunk.terminal.contacts.egroup.groupmembers.GroupMembersUpdateInfoService"));
        // BIND_AUTO_CREATE lets the system create the service for this binding if it is not
        // running, and the return value of bindService is not checked.
        context.bindService(contactIntent, conn, Context.BIND_AUTO_CREATE);
    }
    
    /**
     * release download service
     * 
     * @param context
     *            context
     */
    private void unbindDownloadSvc(final Context context)
    {
        // conn is set only in bindDownloadSvc, so this skips unbinding when no bind was made;
        // Android's unbindService throws IllegalArgumentException for a connection not registered
        // on that context.
        if (null != conn)
        {
            context.unbindService(conn);
            MyLog.i(TAG, " unbind contactDownload service");

        }
        
    }
}

/*
 * Finds the resident TAppService by intent resolution, reaches its registry interface and forwards
 * name-based registration and lookup calls to it. It also starts TAppService, schedules a delayed
 * restart of it and puts services in the foreground. The registry proxy and the resolved component
 * are cached in static fields that every caller in the process shares. RuntimeEnv.appContext must
 * be set before any lookup can succeed. Until TAppService is bound by some client or has
 * registered itself in this process, lookups return null and registrations are dropped.
 */
package lte.trunk.tapp.sdk.server;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.SystemClock;

import lte.trunk.tapp.sdk.common.RuntimeEnv;
import lte.trunk.tapp.sdk.log.MyLog;

/**
 * Client side of the service registry that TAppService ("tappsvc") holds: every service adds its
 * binder under its name, and clients look services up by name.
 */
public final class ServiceManager
{
    private static final String TAG = "ServiceManager";
    
    public static final String TAPP_SERVICE_NAME = "tappsvc";
    
    public static final String ACTION_START_SERVICE = "lte.trunk.tapp.action.START_SERVICE";
    
    public static final String ACTION_TAPP_SERVICE = "lte.trunk.tapp.action.TAPP_SERVICE";
    
    public static final String CATEGORY_RESIDENT_SERVICE = "lte.trunk.tapp.category.RESIDENT_SERVICE";
    
    /**
     * startForeground rejects an id of 0, so any non-zero id works here; this one id is used for
     * every service passed to startForground.
     */
    private static final int FOREGROUND_NOTIFICATION_ID = -3570;
    
    /**
     * The registry of TAppService. Set when TAppService registers itself in this process, else
     * peeked from the running TAppService.
     */
    private static volatile IServiceManager sServiceManager = null;
    
    /**
     * Filled by the first successful resolve and not reset afterwards, so a failed resolve is
     * tried again on the next call.
     */
    private static ComponentName sTAppComponent = null;
    
    private ServiceManager()
    {
    }
    
    /**
     * Returns the cached proxy while its binder is alive; otherwise it peeks the running
     * TAppService. If the peek finds nothing, the old cached value is returned as it is. That
     * value may be null, or a proxy of a dead binder whose calls then throw RemoteException into
     * the callers' catch blocks.
     */
    private static IServiceManager getIServiceManager()
    {
        IServiceManager svcMgr = sServiceManager;
        if (svcMgr != null && svcMgr.asBinder().isBinderAlive())
        {
            return svcMgr;
        }
        
        Context context = RuntimeEnv.appContext;
        ComponentName component = getTAppComponent();
        // Without an application context or a resolvable TAppService nothing can be peeked, so
        // null is returned here even when a dead proxy is still cached.
        if (context == null || component == null)
        {
            return null;
        }
        
        try
        {
            // peekService only returns the binder of a TAppService that is already bound.
            IBinder binder = new BroadcastReceiver()
            {
                // The receiver is never registered, so onReceive has nothing to do; the object is
                // created only because peekService is an instance method of BroadcastReceiver.
                @Override
                public void onReceive(Context context, Intent intent)
                {
                }
            }.peekService(context, createServiceIntent(component));
            // A null binder leaves the cache unchanged.
            if (binder != null)
            {
                sServiceManager = IServiceManager.Stub.asInterface(binder);
            }
        }
        catch (Exception e)
        {
            MyLog.e(TAG, "peek TAppService exception", e);
        }
        return sServiceManager;
    }
    
    /**
     * 注册服务
     */
    public static void addService(String name, ComponentName cmpName, IBinder service)
    {
        // Only a non-null binder under TAPP_SERVICE_NAME replaces the cache. The registration
        // below still goes through the registry, so TAppService also records itself under its own
        // name.
        if (TAPP_SERVICE_NAME.equals(name) && service != null)
        {
            // TAppService registers itself: its binder is the registry.
            sServiceManager = IServiceManager.Stub.asInterface(service);
        }
        
        IServiceManager svcMgr = getIServiceManager();
        if (svcMgr == null)
        {
            // The registration is dropped, not queued, so a service that registers before
            // TAppService is reachable has to call addService again later.
            MyLog.e(TAG, "addService fail, TAppService isn't running! name=" + name);
            return;
        }
        try
        {
            svcMgr.addService(name, cmpName, service);
        }
        catch (RemoteException e)
        {
            MyLog.e(TAG, "addService exception, name=" + name, e);
        }
    }
    
    /**
     * 按名称取服务, 找不到时返回null
     */
    public static IBinder getService(String name)
    {
        IServiceManager svcMgr = getIServiceManager();
        if (svcMgr == null)
        {
            // Null is returned here, on RemoteException, and for an unregistered name alike, so
            // BaseServiceProxy.bindService treats all three cases as "not found".
            MyLog.w(TAG, "getService fail, TAppService isn't running! name=" + name);
            return null;
        }
        try
        {
            return svcMgr.getService(name);
        }
        catch (RemoteException e)
        {
            MyLog.e(TAG, "getService exception, name=" + name, e);
        }
        return null;
    }
    
    /**
     * True for any non-null binder from the registry; whether that binder is still alive is not
     * checked.
     */
    public static boolean isAlive(String name)
    {
        return getService(name) != null;
    }
    
    /**
     * The intent every BaseService accepts in onBind and onStartCommand.
     */
    public static Intent createServiceIntent(ComponentName component)
    {
        // Setting the component makes the intent explicit, so it is delivered only to that
        // service.
        Intent intent = new Intent(ACTION_START_SERVICE);
        intent.setComponent(component);
        return intent;
    }
    
    /**
     * TAppService is the service that handles ACTION_TAPP_SERVICE in the resident category.
     */
    public static ComponentName getTAppComponent()
    {
        if (sTAppComponent != null)
        {
            return sTAppComponent;
        }
        Context context = RuntimeEnv.appContext;
        if (context == null)
        {
            return null;
        }
        // Both the action and the resident category must match a declared service. When several
        // services match, resolveService picks one of them.
        Intent queryIntent = new Intent(ACTION_TAPP_SERVICE);
        queryIntent.addCategory(CATEGORY_RESIDENT_SERVICE);
        ResolveInfo info = context.getPackageManager().resolveService(queryIntent,
                PackageManager.GET_RESOLVED_FILTER);
        if (info == null)
        {
            MyLog.e(TAG, "Cann't find TAppService by intent:" + queryIntent);
            return null;
        }
        sTAppComponent = new ComponentName(info.serviceInfo.packageName, info.serviceInfo.name);
        return sTAppComponent;
    }
    
    public static void startTAppService(Context context)
    {
        ComponentName component = getTAppComponent();
        if (context == null || component == null)
        {
            MyLog.e(TAG, "startTAppService fail, TAppService isn't found!");
            return;
        }
        MyLog.i(TAG, "startTAppService:" + component);
        // The explicit intent starts TAppService; the ComponentName returned by startService is
        // not checked.
        context.startService(createServiceIntent(component));
    }
    
    /**
     * Starts TAppService again after delaySec seconds. An alarm is used because the caller's
     * process is about to be killed.
     */
    public static void restartTAppService(Context context, int delaySec)
    {
        ComponentName component = getTAppComponent();
        if (context == null || component == null)
        {
            MyLog.e(TAG, "restartTAppService fail, TAppService isn't found!");
            return;
        }
        // Request code 0 and the same explicit intent give the same PendingIntent on every call.
        // AlarmManager.set replaces an alarm with a matching PendingIntent, so repeated calls keep
        // only the latest delay.
        PendingIntent operation = PendingIntent.getService(context, 0, createServiceIntent(component), 0);
        AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        // delaySec * 1000L is computed in long, so large delays do not overflow int. For example,
        // delaySec 5 fires 5000 ms after the current elapsedRealtime and wakes the device if it is
        // asleep.
        am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + delaySec * 1000L, operation);
        MyLog.i(TAG, "restartTAppService in " + delaySec + "s");
    }
    
    /**
     * Keeps a resident service in the foreground so that it is not killed in the background.
     */
    public static void startForground(Service service)
    {
        // The application's icon serves as the small icon, which startForground needs for a valid
        // foreground notification.
        Notification notification = new Notification.Builder(service)
                .setSmallIcon(service.getApplicationInfo().icon)
                .build();
        service.startForeground(FOREGROUND_NOTIFICATION_ID, notification);
    }
}

/*
 * Keeps a name-to-binder registry so components can publish and look up services, and restarts a
 * registered service when its process dies. Each entry is a SvcInfo that listens for its binder's
 * death. When the binder dies, onServiceDied sends an explicit START_SERVICE intent to the stored
 * component and drops the entry. Loading resident services is posted to a main-looper handler,
 * which hands the work to the watchdog. create must run before getDefault returns an instance.
 * reStartTapp kills the app's colon-named sub-processes and then its own.
 */
package lte.trunk.tapp.platform.server;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import lte.trunk.tapp.sdk.common.RuntimeEnv;
import lte.trunk.tapp.sdk.log.MyLog;
import lte.trunk.tapp.sdk.server.IServiceManager;

public class ServiceManagerImpl extends IServiceManager.Stub {
    private static final String TAG = "SvcMgr";

    /**
     * Set once by create; getDefault returns null until then.
     */
    private static ServiceManagerImpl gDefault = null;

    private Context context;
    private SvcWatchDog watchDog;

    public static final int MSG_LOAD_INNER_SVCS = 0;
    public static final int MSG_START_INNER_SVC = 1;
    public static final int MSG_STOP_INNER_SVC = 2;
    public static final int MSG_START_INNER_SVCS_COMPLETED = 3;

    /**
     * Keyed by service name, holding one SvcInfo per name. Binder calls and death notifications
     * can arrive on different threads, so the map is concurrent.
     */
    private Map<String, SvcInfo> svcCache = new ConcurrentHashMap<String, SvcInfo>();

    /**
     * Bound to the main looper, so posted work runs on the main thread whatever thread posted it.
     */
    private Handler handler =  new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_LOAD_INNER_SVCS:
                    watchDog.startAllResidentServices();
                    break;
                case MSG_START_INNER_SVCS_COMPLETED:
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    private ServiceManagerImpl(Context context) {
        this.context = context;
        watchDog = new SvcWatchDog(context,this);
    }

    /**
     * Only the first call builds the instance. Later calls return it and ignore their context
     * argument.
     */
    public static ServiceManagerImpl create(Context context) {
        if (gDefault == null) {
            gDefault = new ServiceManagerImpl(context);
        }
        return gDefault;
    }

    public static ServiceManagerImpl getDefault() { return gDefault; }

    public void destroy() {
        if (watchDog != null)
            watchDog.destroy();
    }

    public void startAllResidentServices() {
        MyLog.i(TAG, "startAllResidentService ");
        handler.sendEmptyMessage(MSG_LOAD_INNER_SVCS);
    }

    @Override
    public IBinder getService(String name) throws RemoteException {
        RuntimeEnv.checkPermission(TAG,context,
                "lte.trunk.permission.TAPP_SERVICE_USER", "getService");

        // An unknown name logs a warning and returns null rather than throwing.
        if (svcCache.containsKey(name))
            return svcCache.get(name).svcBinder;
        else
            MyLog.w(TAG,"getService fail,svc["+name+"] isn't exist!");

        return null;
    }

    @Override
    public void addService(String name, ComponentName svcClsName, IBinder service) throws RemoteException {
        RuntimeEnv.checkPermission(TAG,context,
                "lte.trunk.permission.TAPP_SERVICE_USER", "getService");

        if (service == null) {
            MyLog.e(TAG,"addService fail,null service!name="+name+",svcClsName="+svcClsName);
            return;
        }

        // For an existing name, a different binder replaces the stored one and gets linked for
        // death. The identical binder changes nothing.
        if (svcCache.containsKey(name)) {
            SvcInfo svcinfo = svcCache.get(name);
            if (svcinfo.svcBinder != service) {
                svcinfo.updateService(service);
                MyLog.i(TAG,"replace svcBinder for svc["+name+"]");
                return;
            }
            MyLog.w(TAG,"svc["+name+"] is already add!");
            return;
        }
        // The SvcInfo constructor links itself to the binder's death, so a later death of this
        // service reaches onServiceDied.
        svcCache.put(name,new SvcInfo(this,name,service,svcClsName));
        MyLog.i(TAG,"addService:name="+name+",svcClsName="+svcClsName+",svc="+service);
    }

    public void removeService(String svcname){
        SvcInfo svcinfo = svcCache.get(svcname);
        if (svcinfo == null) {
            MyLog.e(TAG,"removeService fail, cannot find the svcinfo for ["+svcname+"]");
            return;
        }
        // The entry leaves the map first, then destory unlinks the death recipient and clears its
        // references.
        svcCache.remove(svcname);
        svcinfo.destory();
        MyLog.i(TAG,"removeService:name="+svcname);
    }

    public void onServiceDied(String svcname) {
        SvcInfo svcinfo = svcCache.get(svcname);
        if (svcinfo == null) {
            MyLog.e(TAG,"onServiceDied fail, cannot find the svcinfo for ["+svcname+"]");
            return;
        }

        // Without a component the service can't be restarted, but the entry is still dropped
        // below.
        if (svcinfo.svcClsName == null)
            MyLog.w(TAG,"restart service["+svcinfo.svcName+"] fail,because svcClsName is null");
        else {
            // Setting the component makes the intent explicit, so it starts exactly the class that
            // registered.
            Intent intent = new Intent("lte.trunk.tapp.action.START_SERVICE");
            intent.setComponent(svcinfo.svcClsName);
            context.startService(intent);
            MyLog.i(TAG,"restart service["+svcinfo.svcName+"] with "+intent);
        }

        // The restarted service gets a new entry only when addService is called again.
        svcCache.remove(svcname);
        svcinfo.destory();
    }

    /**
     * Matches by component, not by name, with a linear scan. A null component gives false.
     */
    public boolean isServiceRunning(ComponentName svcClsName) {
        if(svcClsName != null){
            for (SvcInfo svcinfo : svcCache.values()) {
                if (svcClsName.equals(svcinfo.svcClsName))
                    return true;
            }
        }
        return false;
    }

    @Override
    public void startInnerService(String svcname) throws RemoteException {
        RuntimeEnv.checkPermission(TAG,context,
                "lte.trunk.permission.TAPP_SERVICE_USER", "startInnerService");
        // The service name travels as the message's obj to the main-looper handler.
        handler.obtainMessage(MSG_START_INNER_SVC,svcname).sendToTarget();
    }

    @Override
    public void stopInnerService(String svcname) throws RemoteException {
        RuntimeEnv.checkPermission(TAG,context,
                "lte.trunk.permission.TAPP_SERVICE_USER", "stopInnerService");
        handler.obtainMessage(MSG_STOP_INNER_SVC,svcname).sendToTarget();
    }

    /* Kills all T-app sub-processes, then the current process. */
    @Override
    public void reStartTapp() throws RemoteException {
        RuntimeEnv.checkPermission(TAG,context,
                "lte.trunk.permission.TAPP_SERVICE_USER", "reStartTapp");
        MyLog.i(TAG, "reStartTapp , killProcess : "+android.os.Process.myPid());
        ActivityManager am = (ActivityManager) RuntimeEnv.appContext.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processInfoList = am.getRunningAppProcesses();
        // With no process list, the method returns without killing anything, including itself.
        if(processInfoList == null)
        {
            MyLog.i(TAG, "reStartTapp , processInfoList is null !");
            return;
        }
        for(ActivityManager.RunningAppProcessInfo info : processInfoList)
        {
            if(info == null)
                continue;
            MyLog.i(TAG, "reStartTapp , info.processName = "+info.processName);
            // Only processes named with the "lte.trunk.tapp:" prefix are killed in this loop.
            if(!TextUtils.isEmpty(info.processName) && info.processName.startsWith("lte.trunk.tapp:"))
            {
                android.os.Process.killProcess(info.pid);
            }
        }
        // The current process is killed last, after the loop has reached every sub-process.
        // System.exit follows as a second way out.
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(1);
    }

    /**
     * Holds a registered service's name, binder and component, and acts as that binder's death
     * recipient. It keeps a reference back to the manager for the death callback.
     */
    private static class SvcInfo implements IBinder.DeathRecipient {
        public ComponentName svcClsName;
        public String svcName;
        public IBinder svcBinder;

        private ServiceManagerImpl svcMgr;

        public SvcInfo(ServiceManagerImpl svcMgr, String svcName, IBinder svcBinder, ComponentName svcClsName) {
            this.svcMgr = svcMgr;
            this.svcName = svcName;
            this.svcBinder = svcBinder;
            this.svcClsName = svcClsName;
            try {
                // If the binder's process is already dead, linkToDeath throws RemoteException.
                // That is logged, and the entry still exists without a death link.
                this.svcBinder.linkToDeath(this, 0);
            } catch (RemoteException e) {
                MyLog.e(TAG, "create SvcInfo exception", e);
            }
        }

        /**
         * Stores the new binder and links this same recipient to it, so its death also triggers a
         * restart.
         */
        public void updateService(IBinder svcBinder) {
            this.svcBinder = svcBinder;
            try {
                this.svcBinder.linkToDeath(this, 0);
            } catch (RemoteException e) {
                MyLog.e(TAG, "updateService exception", e);
            }
        }

        @Override
        public void binderDied() {
            MyLog.i(TAG, "service[" + this.svcName + "] has down,try to restart it!");
            // Delegates to the manager, which restarts the component and removes this entry.
            svcMgr.onServiceDied(svcName);
        }

        /**
         * Unlinks from the current binder and clears the references, so this object no longer
         * reaches the manager.
         */
        public void destory() {
            if (svcBinder != null)
                svcBinder.unlinkToDeath(this, 0);
            svcMgr = null;
            svcBinder = null;
        }
    }
}

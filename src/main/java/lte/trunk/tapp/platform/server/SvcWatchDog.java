/*
 * Keeps the list of resident services (services that answer the START_SERVICE action with the
 * RESIDENT_SERVICE category) and starts them in two phases. Services whose class name is in
 * PriorityServiceManager.svcNameList are also handed to a PriorityServiceManager, which this class
 * creates and listens to. startAllResidentServices only asks that manager to start its services.
 * When it reports ready through onPriorityServiceReady, every listed service that is not yet
 * running is started. Package broadcasts edit the list for the affected package and restart the
 * sequence when anything changed.
 */
package lte.trunk.tapp.platform.server;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import lte.trunk.tapp.sdk.log.MyLog;
import lte.trunk.tapp.sdk.server.ServiceManager;

public class SvcWatchDog implements PriorityServiceManager.IPriorityServiceStatusListener {

    private static final String TAG = "SvcWatchDog";

    private Context context;

    private ServiceManagerImpl svcmgr;

    /**
     * Holds every resolved resident component, high-priority ones included. It is wrapped as
     * synchronized because the receiver edits it and the start method iterates it.
     */
    private List<ComponentName> residentSvcList = Collections.synchronizedList(new ArrayList<ComponentName>());

    private PriorityServiceManager prioritySvcManager;
    /**
     * Turns package broadcasts into list edits for the package named in the intent's data URI. A
     * restart happens only when an edit reports a change.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        	MyLog.i(TAG, "receive a broadcast for package,intent=" + intent);
            // Stays false when the action matches no branch or the intent carries no data, so
            // nothing is restarted.
            boolean needRestert = false;
            if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
                Uri data = intent.getData();
                if (data != null) {
                    String pkg = data.getSchemeSpecificPart();
                    needRestert = addResidentService(pkg);
                }
            }
            if (Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())) {
                Uri data = intent.getData();
                if (data != null) {
                    String pkg = data.getSchemeSpecificPart();
                    needRestert = removeResidentService(pkg);
                }

            }
            if (Intent.ACTION_PACKAGE_REPLACED.equals(intent.getAction())) {
                Uri data = intent.getData();
                if (data != null) {
                    String pkg = data.getSchemeSpecificPart();
                    // Removing first makes the fresh query replace the package's entries rather
                    // than append to them. The |= keeps a restart if either step changed the list.
                    needRestert = removeResidentService(pkg);
                    needRestert |= addResidentService(pkg);
                }

            }

            // The restart goes through the priority manager, so normal services follow only after
            // its ready callback.
            if (needRestert) {
                startAllResidentServices();

            }
        }
    };

    public SvcWatchDog(Context context, ServiceManagerImpl svcmgr) {
        this.context = context;
        this.svcmgr = svcmgr;
        // This must be created before loadResidentServiceList, which routes high-priority services
        // into it.
        prioritySvcManager = new PriorityServiceManager(this.context, svcmgr, this);
        IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addAction(Intent.ACTION_PACKAGE_CHANGED);
        // Package broadcasts carry a package: URI, and an IntentFilter without a matching data
        // scheme would not match them.
        filter.addDataScheme("package");

        context.registerReceiver(mReceiver, filter);
        loadResidentServiceList();
    }

    public void destroy() {
        context.unregisterReceiver(mReceiver);
        if (prioritySvcManager != null) {
            prioritySvcManager.destroy();
        }
    }

    public void startAllResidentServices() {
    	MyLog.i(TAG, "startAllResidentServices");

        if (prioritySvcManager != null) {
        	MyLog.i(TAG, "startHighPriorityServices");
            prioritySvcManager.startService();
        }

    }

    public void startNormalResidentServices() {
    	MyLog.i(TAG, "startNormalResidentServices ");
        // The loop covers the whole list, priority services included. Already-running services are
        // skipped, so repeated calls start only the missing ones.
        for (ComponentName component : residentSvcList) {
            if (svcmgr.isServiceRunning(component)) {
            	MyLog.d(TAG, "Service [" + component.getClassName() + "] is alreay running,ignore start it!");
                continue;
            }
            else {
            	MyLog.i(TAG, "StartResidentService:" + component);
            	
            	Intent intent =  ServiceManager.createServiceIntent(component);
            	
                context.startService(intent);
            }

        }
    }

    private void loadResidentServiceList() {
    	MyLog.i(TAG, "loadResidentServiceList");

        // Both lists are emptied so that a load rebuilds them instead of adding to earlier
        // entries.
        residentSvcList.clear();
        if (prioritySvcManager != null) {
            prioritySvcManager.clearServiceList();
        }
        Intent intent = new Intent("lte.trunk.tapp.action.START_SERVICE");
        intent.addCategory("lte.trunk.tapp.category.RESIDENT_SERVICE");

        List<ResolveInfo> svcinfos = context.getPackageManager().queryIntentServices(intent, 64);

        for (ResolveInfo svcinfo : svcinfos) {
            // A priority service is added to both lists: the priority manager starts it first, and
            // the normal pass later skips it if it is running.
            if (PriorityServiceManager.svcNameList.contains(svcinfo.serviceInfo.name) && prioritySvcManager != null) {
            	MyLog.i(TAG, "add high priority service:" + svcinfo + "  priority=" + svcinfo.priority);
                prioritySvcManager.addService(svcinfo);
            }
            ComponentName component = new ComponentName(svcinfo.serviceInfo.packageName, svcinfo.serviceInfo.name);
            MyLog.i(TAG, "add resident service:" + svcinfo);
            residentSvcList.add(component);
        }
    }

    private boolean removeResidentService(String pkg) {
    	MyLog.d(TAG, "removeResidentService for pkg:" + pkg);
        boolean hasChanged = false;
        // The explicit iterator lets matching entries be dropped mid-loop with iter.remove()
        // without a ConcurrentModificationException.
        for (Iterator<ComponentName> iter = residentSvcList.iterator(); iter.hasNext();) {
            ComponentName name = iter.next();
            if (name.getPackageName().equals(pkg)) {
                if (PriorityServiceManager.svcNameList.contains(name.getClassName()) && prioritySvcManager != null) {
                	MyLog.i(TAG, "remove high priority service:" + name);
                    prioritySvcManager.removeService(name);
                }
                MyLog.i(TAG, "remove resident service:" + name);

                hasChanged = true;
                iter.remove();
            }
        }

        return hasChanged;
    }

    private boolean addResidentService(String pkg) {
    	MyLog.d(TAG, "addResidentService for pkg:" + pkg);
        boolean hasChanged = false;
        Intent intent = new Intent("lte.trunk.tapp.action.START_SERVICE");
        intent.setPackage(pkg);
        intent.addCategory("lte.trunk.tapp.category.RESIDENT_SERVICE");

        List<ResolveInfo> svcinfos = context.getPackageManager().queryIntentServices(intent, 64);

        // Any resolved service counts as a change, even one that is already in the list.
        if (svcinfos != null && !svcinfos.isEmpty()) {
            hasChanged = true;
            for (ResolveInfo svcinfo : svcinfos) {
                if (PriorityServiceManager.svcNameList.contains(svcinfo.serviceInfo.name) && prioritySvcManager != null) {
                	MyLog.i(TAG, "add high priority service:" + svcinfo + "  priority=" + svcinfo.priority);
                    prioritySvcManager.addService(svcinfo);
                }
                MyLog.i(TAG, "add resident service:" + svcinfo);
                residentSvcList.add(new ComponentName(svcinfo.serviceInfo.packageName, svcinfo.serviceInfo.name));
            }
        }
        return hasChanged;
    }

    @Override
    public void onPriorityServiceReady() {
        startNormalResidentServices();

    }

}

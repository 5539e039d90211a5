/*
 * Keeps a process-wide registry of live activities and services so that exit() can finish and stop
 * them all at once. Activities register and unregister through addActivity and removeActivity, and
 * services through addService. exit() finishes each activity not already finishing and stops each
 * service. On a TD terminal without independent-upgrade support it also unbinds
 * EcontactsManagerService and ends the process. Otherwise it clears the singleton, so the next
 * getInstance starts with empty lists.
 */
package lte.trunk.terminal.contacts.exit;

import android.app.Activity;
import android.app.Service;

import java.util.ArrayList;

import lte.trunk.tapp.sdk.common.RuntimeEnv;
import lte.trunk.terminal.contacts.internal.EcontactsManagerService;
import lte.trunk.terminal.contacts.netUtils.client.ECLog;
import lte.trunk.terminal.contacts.td.TDUtils;
import lte.trunk.terminal.contacts.utils.BuildUtil;

/**
 * 退出应用推出所有
 */

public class ExitApplication{
	private static final String TAG = "ExitApplication";
	private static ExitApplication instance = null;
	private ArrayList<Activity> allActivities = new ArrayList<Activity>();
	private ArrayList<Service> allServices = new ArrayList<Service>();

	/**
	 * Creates the instance on first call, or again after exit() has cleared it.
	 */
	public static ExitApplication getInstance(){
		if(instance==null){
			instance = new ExitApplication();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		if (null == activity) {
			ECLog.i(TAG, "addActivity, activity is null, return.");
			return;
		}
	    // Adding the same activity twice stores it twice; ArrayList.remove in removeActivity takes
	    // out only the first occurrence.
	    allActivities.add(activity);
		ECLog.i(TAG, "addActivity, activity : " + activity.toString() + " , the number after adding : " + allActivities.size());
	}

	public void removeActivity(Activity activity) {
		if (null == activity) {
			ECLog.i(TAG, "removeActivity, activity is null, return.");
			return;
		}

		if (allActivities.contains(activity)) {
			allActivities.remove(activity);
		}

		ECLog.i(TAG, "removeActivity, activity : " + activity.toString() + " , the number after removal : " + allActivities.size());
    }

	public void addService(Service service) {
		// No null check here, unlike addActivity; exit() skips null entries.
		allServices.add(service);
	}

	public void exit(){
		ECLog.i(TAG, "exit, allActivities size : " + allActivities.size() + " , allServices size : " + allServices.size());

		for(Activity activity : allActivities){
			if(activity != null && !activity.isFinishing()){
				activity.finish();
			}
		}
		for(Service service : allServices){
			if(service != null){
				service.stopSelf();
			}
		}

		boolean isTdTerminal = BuildUtil.isTdTerminal();
		boolean isIndependentUpgrade = false;

		if (null != RuntimeEnv.appContext) {
			ECLog.i(TAG, "exit, RuntimeEnv.appContext is not null");
			isIndependentUpgrade = TDUtils.isSupportIndependentUpgrade(RuntimeEnv.appContext);
		}

		ECLog.i(TAG, "exit, isIndependentUpgrade : " + isIndependentUpgrade + " , isTdTerminal : " + isTdTerminal);
		// Example: a non-TD terminal, or a TD terminal that supports independent upgrade, keeps
		// the process alive. Only a TD terminal without that support unbinds and calls
		// System.exit(0). isIndependentUpgrade stays false when RuntimeEnv.appContext is null.
		if (isIndependentUpgrade || !isTdTerminal) {
			ECLog.i(TAG, "exit, don't reStartTapp");
		} else {
			ECLog.i(TAG, "exit, System.exit");
			// Requires EcontactsManagerService.BindSelf to have run, because unBindSelf uses the
			// context BindSelf stored.
			EcontactsManagerService.unBindSelf();
			//killing process or killing system service
			System.exit(0);
		}
		// Reached only when the process keeps running; it drops the old lists so later
		// registrations start fresh.
		instance = null;
	}

}

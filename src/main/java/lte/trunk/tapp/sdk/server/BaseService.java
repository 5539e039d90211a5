/*
 * Base for services in this SDK: on create it starts the body camera network receivers and on
 * destroy it removes them. Registration and the start intent are handed to ServiceManager, and
 * only the lte.trunk.tapp.action.START_SERVICE action counts as a start intent.
 */
package lte.trunk.tapp.sdk.server;

import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;

import lte.trunk.tapp.sdk.log.MyLog;

public abstract class BaseService extends SuperBaseService {
	protected String TAG = "BaseService";
	@Override
	protected String getTag() {
		return TAG;
	}
	
	private BodyCameraManager bodyCameraManager;
	
	@Override
	public void onCreate() {
		super.onCreate();
		bodyCameraManager = new BodyCameraManager();
        // Registered after super.onCreate, with this service as the context, so the receivers live
        // as long as the service.
        bodyCameraManager.registerBindReceiver(this);
	}
	
	@Override
	protected void addServiceManager(String name, ComponentName cmpName,
			IBinder service) {
		ServiceManager.addService(name, cmpName, service);
	}

	@Override
	protected Intent createSericeIntent() {
		Intent serviceIntent = ServiceManager
				.createServiceIntent(new ComponentName(this, this.getClass()));
		return serviceIntent;
	}

	@Override
	protected boolean isStartIntent(Intent intent) {
		if (null == intent) {
			MyLog.e(getTag(), "Service intent is null");
			return false;
		} else if (!"lte.trunk.tapp.action.START_SERVICE"
				.equals(intent.getAction())) {
			return false;
		} else {
			return true;
		}
	}
	
	private void unRegisterBindReceiver(){
		if (bodyCameraManager != null) {
			bodyCameraManager.unRegisterBindReceiver(this);
		}
	}
	
	@Override
	public void onDestroy() {
		// Receivers are removed before super.onDestroy, while the service context is still valid.
		unRegisterBindReceiver();
		super.onDestroy();
	}
}

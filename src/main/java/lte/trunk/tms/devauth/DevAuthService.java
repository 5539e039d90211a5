/*
 * Starts the device-authentication service, creates its LoginProcess and binds the service to
 * itself so that LoginProcess is flagged ready once the binding connects. bindToMySelf resolves a
 * service for the DEVAUTH action and then binds it through an explicit intent that carries one of
 * two start actions. onBind hands out a DevAuthBinder only for those start actions, built once
 * from LoginProcess's DeviceLoginData. The connection callbacks flip mLoginProcess.mIsReady and
 * announce the start with a permission-guarded broadcast.
 */
package lte.trunk.tms.devauth;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import lte.trunk.tms.api.log.MyLog;
import lte.trunk.tms.common.utils.DeviceHelper;

public class DevAuthService extends Service {
    private String TAG = "DevAuth";

    private final String ACTION_START_SERVICE_TAPP = "lte.trunk.tapp.action.START_SERVICE";
    private final String ACTION_START_SERVICE_TMS = "lte.trunk.tmscore.action.START_SERVICE";
    private String ACTION_DEVAUTH_SERVICE = "lte.trunk.action.DEVAUTH_SERVICE";
    private IBinder mBinder = null;
    private LoginProcess mLoginProcess = null;

    @Override
    public void onCreate() {
        super.onCreate();
        MyLog.i(TAG,"onCreate DevAuthService");
        // This must run before bindToMySelf, because onBind and both connection callbacks
        // dereference mLoginProcess.
        mLoginProcess = new LoginProcess(getApplicationContext());
        bindToMySelf();
    }

    /**
     * Resolution and the returned intent use different actions: ACTION_SERVICE only finds the
     * target component, and ACTION_START_SERVICE is what onBind later checks. Returns null when
     * the action is empty or nothing resolves.
     */
    private Intent getServiceIntent(Context context, String ACTION_SERVICE, String ACTION_START_SERVICE) {
        if (TextUtils.isEmpty(ACTION_SERVICE)) {
            Log.e(TAG,"Cann't find service, ACTION_SERVICE is empty!");
            return null;
        }

        Intent intent = new Intent(ACTION_SERVICE);
        ResolveInfo ri = context.getPackageManager().resolveService(intent, PackageManager.GET_SIGNATURES);
        if (ri == null) {
            Log.e(TAG,"Cann't find service by intent:"+intent);
            return null;
        }
        // Pinning the resolved package and class makes the start intent explicit, so the bind
        // reaches exactly the component found above.
        ComponentName cn = new ComponentName(ri.serviceInfo.packageName, ri.serviceInfo.name);
        Log.i(TAG,"service info:"+cn);

        Intent mServiceIntent = new Intent(ACTION_START_SERVICE);
        mServiceIntent.setComponent(cn);
        return mServiceIntent;
    }

    private void bindToMySelf() {
        final String ACTION_START_SERVICE ;
        // TD terminals bind with the TMS start action and all others with the TAPP one;
        // isStartIntent accepts either.
        if (DeviceHelper.isTDTerminal()) {
            ACTION_START_SERVICE = ACTION_START_SERVICE_TMS;
        } else {
            ACTION_START_SERVICE = ACTION_START_SERVICE_TAPP;
        }

        Intent mServiceIntent = getServiceIntent(getApplicationContext(),ACTION_DEVAUTH_SERVICE,ACTION_START_SERVICE);
        MyLog.i(TAG,"bind to myself:" + mServiceIntent);
        // With no resolvable service the method only logs, so mIsReady stays false.
        if (mServiceIntent == null) {
            MyLog.e(TAG,"bind to myself, intent is null.");
            return ;
        }

        // A false return is only logged and there is no retry.
        boolean bindRet = bindService(mServiceIntent, mConnection, Context.BIND_AUTO_CREATE);
        if (!bindRet) {
            MyLog.e(TAG,"bind to myself failed");
        }
    }

    @Override
    public void onDestroy() {
        mLoginProcess.onDestroy();
        super.onDestroy();
    }

	private final ServiceConnection mConnection = new ServiceConnection() {
        public void onServiceDisconnected(ComponentName className) {
            // Marks LoginProcess as not ready until the next connection.
            mLoginProcess.mIsReady = false;
            MyLog.i(TAG, "DevAuthService Disconnected ,name=" + className);
        }

        // Sets the ready flag before broadcasting, so receivers of DEV_SERVICE_STARTED see
        // LoginProcess ready; only holders of the named permission receive it.
        public void onServiceConnected(ComponentName className, IBinder service) {
            mLoginProcess.mIsReady = true;
            MyLog.i(TAG, "DevAuthService Connected.");
            Intent intent = new Intent("lte.trunk.action.DEV_SERVICE_STARTED");
            intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
            intent.addFlags(Intent.FLAG_RECEIVER_INCLUDE_BACKGROUND);
            sendBroadcast(intent,"lte.trunk.permission.RECEIVE_TAPP_BROADCAST");
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        MyLog.i("SM", "==== onBind, Intent " + intent.getAction());
        // Any other action, or a null intent, gets a null binder.
        if (isStartIntent(intent)){
            // The binder is created lazily on the first matching bind and reused afterwards, so
            // every client shares the same DeviceLoginData instance.
            if (mBinder == null){
                MyLog.i("SM", " onBind, bind SMServiceBinder ");
                mBinder = new DevAuthBinder(mLoginProcess.getDeviceLoginData(),getApplicationContext());
            }
            return mBinder;
        } else {
            return null;
        }
    }

    private boolean isStartIntent(Intent intent)
    {
        if (intent == null)
        {
            MyLog.e("SM", "Service intent is null");
            return false;
        }
        return (ACTION_START_SERVICE_TAPP.equals(intent.getAction()) ||
                ACTION_START_SERVICE_TMS.equals(intent.getAction()));
    }
}

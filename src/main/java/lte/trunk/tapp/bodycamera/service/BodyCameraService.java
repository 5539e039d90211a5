/*
 * Runs the body camera service: it sets up crash handling, prepares configuration data once the
 * data center is available, and gives bound clients a single Binder that carries out camera
 * operations. Configuration starts in one of two ways: right away in onCreate if the data center
 * already reports it is available, or later when the availability broadcast arrives. The receiver
 * registered in onCreate is removed in onDestroy, and started commands move the service to the
 * foreground.
 */
package lte.trunk.tapp.bodycamera.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import lte.trunk.tapp.bodycamera.dataManager.BodyCameraConfigureDataManger;
import lte.trunk.tapp.sdk.dc.DataManager;
import lte.trunk.tapp.sdk.log.MyLog;
import lte.trunk.tapp.sdk.server.BaseService;
import lte.trunk.tapp.sdk.server.CrashHandler;
import lte.trunk.tapp.sdk.server.ServiceManager;

public class BodyCameraService extends BaseService {
    public static final  String SERVICE_NAME = "bodycamerasvc";
    private static final String TAG = "BCService";

    private BinderBodyCameraOperation mBodyCameraOperation = null;
    private BroadcastReceiver         myReceiver           = null;

    @Override
    public void onCreate() {
        MyLog.i(TAG, "onCreate");
        // Installed first so that failures in the rest of setup go through the crash handler.
        CrashHandler.getInstance().init(this, null);

        myReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                MyLog.i(TAG, "onCreate, onReceive, " + action);
                if ("lte.trunk.tapp.action.DATA_CENTER_AVAILABLE".equals(action)) {
                    // Getting the instance is what triggers configuration data setup once the data
                    // center is up.
                    BodyCameraConfigureDataManger.getInstance();
                }
            }
        };

        IntentFilter filter = new IntentFilter();
        filter.addAction("lte.trunk.tapp.action.DATA_CENTER_AVAILABLE");
        // Only senders that hold the SEND_TAPP_BROADCAST permission can deliver this broadcast.
        // The receiver is registered before availability is checked, so a signal arriving between
        // the two steps is not missed.
        registerReceiver(myReceiver, filter, "lte.trunk.permission.SEND_TAPP_BROADCAST", null);

        boolean isDcAvailable = DataManager.getDefaultManager().isAvailable();
        MyLog.i(TAG, "onCreate, isDcAvailable:" + isDcAvailable);

        // If the data center is already up, the broadcast may never arrive, so setup runs here
        // too; both paths can run, and each calls getInstance.
        if (isDcAvailable) {
            BodyCameraConfigureDataManger.getInstance();
        }

        super.onCreate();
    }

    @Override
    protected String getTag() {
        return TAG;
    }

    @Override
    protected void onServiceReady() {
        MyLog.i(TAG, "onServiceReady");
    }

    @Override
    public void onDestroy() {
        MyLog.i(TAG, "onDestroy");
        // myReceiver is only null if onCreate did not reach the point where it is assigned.
        if (null != myReceiver) {
            unregisterReceiver(myReceiver);
        }
        super.onDestroy();
    }

    @Override
    protected String getServiceName() {
        return SERVICE_NAME;
    }

    @Override
    public IBinder onBind(Intent intent) {
        MyLog.i(TAG, "onBind, Intent " + intent.getAction());

        // Created on the first bind and then reused, so every client shares one Binder object.
        if (null == mBodyCameraOperation) {
            mBodyCameraOperation = new BinderBodyCameraOperation();
        }

        return mBodyCameraOperation;
    }

    @Override
    public boolean onUnbind(Intent intent) {

        MyLog.i(TAG, "onUnbind");
        return super.onUnbind(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Promoting to foreground happens before the base class handles the start command.
        ServiceManager.startForground(this);
        return super.onStartCommand(intent, flags, startId);
    }
}

/*
 * Binds over AIDL to the batching service in package lte.trunk.terminal.batching and relays
 * batched locations to a caller-supplied callback. connectService binds; once connected, a sink is
 * registered so the service can push Location arrays, and the connection listener is told
 * afterwards. mClientWorkStatus makes repeated startBatching or stopBatching calls no-ops. Each
 * remote call is skipped while unbound, and RemoteExceptions are only printed. disconnectService
 * unregisters the sink before unbinding.
 */
package lte.trunk.tapp.lbs.gis_refactor.batching;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.location.Location;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import lte.trunk.tapp.sdk.log.MyLog;
import lte.trunk.terminal.batching.IBatchingService;
import lte.trunk.terminal.batching.IFusedLocationHardwareSink;

public class BatchingClient {
    private static final String AIDL_MESSAGE_SERVICE_PACKAGE = "lte.trunk.terminal.batching";
    private static final String AIDL_MESSAGE_SERVICE_CLASS = ".BatchingService";

    private static final String TAG = "BatchingClient";

    private Context mContext = null;

    private BatchingServiceConnection mBatchingServiceConnection = null;

    private BatchingLocationCallback mBatchingLocationCallback = null;

    private IFusedLocationHardwareSink mFusedLocationHardwareSink = null;

    private IBatchingService mBatchingService = null;

    private ServiceConnection mConnection = null;

    /**
     * Tracks start and stop requests, not whether the service is actually batching; it is set even
     * when the service is not yet bound.
     */
    public boolean mClientWorkStatus = false;

    public BatchingClient(Context context, BatchingServiceConnection batchingServiceConnection,
            BatchingLocationCallback batchingLocationCallback) {

        MyLog.i(TAG ,"BatchingClient");
        mContext = context;
        mBatchingServiceConnection = batchingServiceConnection;
        mBatchingLocationCallback = batchingLocationCallback;
        mConnection = new ServiceConnection() {
            // The sink is registered before the listener is notified, so the listener can start
            // batching at once. A failed registerSink is only printed, and the listener is still
            // notified.
            public void onServiceConnected(ComponentName className, IBinder binder) {
                mBatchingService = IBatchingService.Stub.asInterface(binder);
                mFusedLocationHardwareSink = createFusedLocationHardwareSink();
                MyLog.i(TAG ,"trying to register callback : " + mFusedLocationHardwareSink);
                try {
                    mBatchingService.registerSink(mFusedLocationHardwareSink);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                mBatchingServiceConnection.onServiceConnected();

            }

            // Only forwards to the listener; the binder and sink fields keep their values.
            public void onServiceDisconnected(ComponentName className) {
                mBatchingServiceConnection.onServiceDisconnected();
            }
        };
    }

    /**
     * Binds only when no service is held; the component is the package name plus .BatchingService,
     * and BIND_AUTO_CREATE starts the service if needed.
     */
    public void connectService() {
        MyLog.i(TAG ,"connectService : " + mBatchingService);
        if (mBatchingService == null) {
            Intent intent = new Intent();
            intent.setClassName(AIDL_MESSAGE_SERVICE_PACKAGE,
                    AIDL_MESSAGE_SERVICE_PACKAGE + AIDL_MESSAGE_SERVICE_CLASS);
            mContext.bindService(intent, mConnection,
                    Context.BIND_AUTO_CREATE);
        }
    }

    public void disconnectService() {
        MyLog.i(TAG ,"disconnectService");
        if (mBatchingService == null) {
            return;
        }
        // A RemoteException from unregisterSink skips the unbind and leaves both fields set.
        try {
            Log.d(TAG, "trying to unregister sink : " + mFusedLocationHardwareSink);
            mBatchingService.unregisterSink(mFusedLocationHardwareSink);
            mContext.unbindService(mConnection);
            mBatchingService = null;
            mFusedLocationHardwareSink = null;
        } catch (RemoteException e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns false only when batching is already started. Otherwise it sets the flag and returns
     * true, even when unbound, where nothing reaches the service, or when the remote call throws.
     */
    public boolean startBatching(long batchingPeriodNanos, int sourcesToUse, int flags, double maxPowerAllocationMW) {
        if (mClientWorkStatus == true) {
            return false;
        } else {
            MyLog.i(TAG ,"startBatching : " + batchingPeriodNanos + ", " + sourcesToUse + ", " + flags + ", " + maxPowerAllocationMW);
            mClientWorkStatus = true;
            if (mBatchingService == null) {
                return true;
            }
            try {
                mBatchingService.startBatching(batchingPeriodNanos, sourcesToUse, flags, maxPowerAllocationMW);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            return true;
        }

    }

    /**
     * Repeated calls are ignored; the flag is cleared before the unbound check.
     */
    public void stopBatching() {
        if (mClientWorkStatus == false) {
            return;
        } else {
            MyLog.i(TAG ,"stopBatching");
            mClientWorkStatus = false;
            if (mBatchingService == null) {
                return ;
            }
            try {
                mBatchingService.stopBatching();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
       }

    }

    /**
     * No-op while unbound; the requested locations arrive later through the sink, not as a return
     * value.
     */
    public void requestBatchOfLocations(int batchSizeRequest) {
        MyLog.i(TAG ,"requestBatchOfLocations : " + batchSizeRequest);
        if (mBatchingService == null) {
            return;
        }
        try {
            mBatchingService.requestBatchOfLocations(batchSizeRequest);
        } catch (RemoteException e) {
            e.printStackTrace();
        }

    }

    /**
     * The Stub receives calls from the service process, so onLocationAvailable runs on a binder
     * thread and the callback must handle that; diagnostic data is only logged.
     */
    private IFusedLocationHardwareSink createFusedLocationHardwareSink() {

        return new IFusedLocationHardwareSink.Stub() {
            public void onLocationAvailable(Location[] locations) {
                MyLog.i(TAG ,"locations callbacked");
                mBatchingLocationCallback.onLocationAvailable(locations);
            }
            public void onDiagnosticDataAvailable(String data) {
                MyLog.i(TAG ,"diagnostic callbacked");
            }
        };

    }
}

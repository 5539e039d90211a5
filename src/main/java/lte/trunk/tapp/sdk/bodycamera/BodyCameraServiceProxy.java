/*
 * Keeps one process-wide proxy to the bodycamerasvc service and drops it when that service dies.
 * The constructor registers a death recipient. Its callback clears the singleton under the same
 * class lock that getInstance uses, so the next getInstance call builds a fresh proxy and
 * registers a new recipient.
 */
package lte.trunk.tapp.sdk.bodycamera;

import android.os.IBinder;
import android.os.RemoteException;

import lte.trunk.tapp.sdk.common.RuntimeEnv;
import lte.trunk.tapp.sdk.log.MyLog;
import lte.trunk.tapp.sdk.server.BaseServiceProxy;
import lte.trunk.tapp.sdk.server.IDeathRecipient;
import lte.trunk.tapp.sdk.server.IMessageManager;

public class BodyCameraServiceProxy extends BaseServiceProxy {
    private static final String TAG = "BodyCameraServiceProxy";
    /**
     * Volatile so that the unlocked first check in getInstance sees an instance only after its
     * construction has finished.
     */
    private static volatile BodyCameraServiceProxy mInstance = null;

    private BodyCameraServiceProxy() {
        super(RuntimeEnv.appContext, "bodycamerasvc", null);
        // register death recipient
        linkToDeath(new BodyCameraDeathRecipient());
    }

    public static BodyCameraServiceProxy getInstance() {
        if (mInstance == null) {
            synchronized (BodyCameraServiceProxy.class) {
                if (mInstance == null) {
                    mInstance = new BodyCameraServiceProxy();
                    MyLog.i(TAG, "getInstance, create a new BodyCameraServiceProxy");
                }
            }
        }
        return mInstance;
    }

    @Override
    protected String getTag() {
        return TAG;
    }

    /**
     * Returns null because this proxy offers no message manager; no listener is passed to the base
     * constructor either.
     */
    @Override
    protected IMessageManager getMsgMgr() throws RemoteException {
        // do nothing for BodyCameraServiceProxy
        return null;
    }

    @Override
    public IBinder getService() {
        return super.getService();
    }

    @Override
    public boolean bindService() {
        return super.bindService();
    }

    private class BodyCameraDeathRecipient implements IDeathRecipient {

        @Override
        public void onDeath() {
            MyLog.i(TAG, "BodyCameraDeathRecipient, BodyCameraService died!");

            synchronized (BodyCameraServiceProxy.class) {
                mInstance = null;
            }

        }

    }

}

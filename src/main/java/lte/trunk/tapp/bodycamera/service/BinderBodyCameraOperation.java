/*
 * Exposes the body camera operations to bound clients as an AIDL Binder stub. Every method follows
 * the same three steps: log the call, run RuntimeEnv.checkPermission against the MEDIA_MANAGER
 * permission with the method's name, then hand the call to the BodyCameraMgr singleton. The class
 * holds no state of its own, so all clients act on the same manager. Calls coming from other
 * processes arrive on Binder pool threads, not the main thread.
 */
package lte.trunk.tapp.bodycamera.service;

import android.os.Bundle;
import android.os.RemoteException;

import lte.trunk.tapp.bodycamera.bodyCameraMgr.BodyCameraMgr;
import lte.trunk.tapp.sdk.bodycamera.IBodyCameraDataListener;
import lte.trunk.tapp.sdk.bodycamera.IBodyCameraListener;
import lte.trunk.tapp.sdk.bodycamera.IBodyCameraOperation;
import lte.trunk.tapp.sdk.common.RuntimeEnv;
import lte.trunk.tapp.sdk.log.MyLog;

public class BinderBodyCameraOperation extends IBodyCameraOperation.Stub {
    private static final String TAG = "Binder_BC";

    @Override
    public void setBodyCameraListener(IBodyCameraListener listener) throws RemoteException {
        MyLog.i(TAG, "setBodyCameraListener");

        // The permission check runs before the manager is touched, and each method repeats it with
        // its own name for logging.
        RuntimeEnv.checkPermission(TAG, "lte.trunk.permission.MEDIA_MANAGER", "setBodyCameraListener");

        // The listener is passed straight through; what happens to an earlier or null listener is
        // up to the manager.
        BodyCameraMgr.getInstance().setBodyCameraListener(listener);
    }

    @Override
    public void setBodyCameraEnable(boolean enable) throws RemoteException {
        MyLog.i(TAG, "setBodyCameraEnable, enable:" + enable);

        RuntimeEnv.checkPermission(TAG, "lte.trunk.permission.MEDIA_MANAGER", "setBodyCameraEnable");

        BodyCameraMgr.getInstance().setEnable(enable);
    }

    @Override
    public void setParameters(Bundle paras) throws RemoteException {
        MyLog.i(TAG, "setParameters");

        RuntimeEnv.checkPermission(TAG, "lte.trunk.permission.MEDIA_MANAGER", "setParameters");

        // The Bundle from the client is passed on unread.
        BodyCameraMgr.getInstance().setParameters(paras);
    }

    @Override
    public Bundle getBodyCameraInfo() throws RemoteException {
        MyLog.i(TAG, "getBodyCameraInfo");

        RuntimeEnv.checkPermission(TAG, "lte.trunk.permission.MEDIA_MANAGER", "getBodyCameraInfo");

        // The Bundle returned here is what the client receives across the Binder.
        return BodyCameraMgr.getInstance().getBodyCameraInfo();
    }

    @Override
    public void setBodyCameraDataListener(IBodyCameraDataListener listener) throws RemoteException {
        MyLog.i(TAG, "setBodyCameraDataListener");

        RuntimeEnv.checkPermission(TAG, "lte.trunk.permission.MEDIA_MANAGER", "setBodyCameraDataListener");

        BodyCameraMgr.getInstance().setBodyCameraDataListener(listener);
    }

    @Override
    public void startStream() throws RemoteException {
        MyLog.i(TAG, "startStream");

        RuntimeEnv.checkPermission(TAG, "lte.trunk.permission.MEDIA_MANAGER", "startStream");

        // Start and stop only forward to the manager; any ordering between them is enforced there,
        // not here.
        BodyCameraMgr.getInstance().startStream();
    }

    @Override
    public void stopStream() throws RemoteException {
        MyLog.i(TAG, "stopStream");

        RuntimeEnv.checkPermission(TAG, "lte.trunk.permission.MEDIA_MANAGER", "stopStream");

        BodyCameraMgr.getInstance().stopStream();
    }

    @Override
    public void release() throws RemoteException {
        MyLog.i(TAG, "release");

        RuntimeEnv.checkPermission(TAG, "lte.trunk.permission.MEDIA_MANAGER", "release");

        // getInstance() is called first and its result discarded; the release itself goes through
        // the static BodyCameraMgr.release().
        BodyCameraMgr.getInstance();
        BodyCameraMgr.release();
    }

    @Override
    public void resetBodyCamera() throws RemoteException {
        MyLog.i(TAG, "resetBodyCamera");

        RuntimeEnv.checkPermission(TAG, "lte.trunk.permission.MEDIA_MANAGER", "resetBodyCamera");

        BodyCameraMgr.getInstance().resetBodyCamera();
    }

}

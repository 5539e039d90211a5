/*
 * Exposes the media service over Binder: every getter runs the MEDIA_MANAGER permission check
 * under its own method name, then hands back an operation object. The camera operation is built
 * once in the constructor and shared by all callers. Each engine getter asks the
 * MediaEngineManager held by the MediaServiceServer singleton for an engine and wraps it in a new
 * BinderMediaEngineOperation on every call.
 */
package lte.trunk.tapp.media.service;

import android.os.RemoteException;

import lte.trunk.tapp.media.MediaEngine;
import lte.trunk.tapp.sdk.common.RuntimeEnv;
import lte.trunk.tapp.sdk.media.IMediaEngineOperation;
import lte.trunk.tapp.sdk.media.IMediaService;
import lte.trunk.tapp.sdk.media.itf.ICameraOperation;

/**
 * implementation of IMediaService
 * Focus on Binder operations
 */
public class BinderMediaService extends IMediaService.Stub {

    private static final String TAG = "BinderMediaService";

    /**
     * Created once per service instance, so repeated getCameraOperation calls return the same
     * object to every caller.
     */
    private ICameraOperation mServerCameraOperation = null;

    public BinderMediaService() {
        mServerCameraOperation = new BinderCameraOperation();
    }


    /**
     * @see IMediaService#getCameraOperation()
     */
    @Override
    public ICameraOperation getCameraOperation() throws RemoteException {

        RuntimeEnv.checkPermission(TAG, "lte.trunk.permission.MEDIA_MANAGER", "getCameraOperation");
        return mServerCameraOperation;
    }

    /**
     * @see IMediaService#getCallEngine()
     */
    @Override
    public IMediaEngineOperation getCallEngine() throws RemoteException {

        RuntimeEnv.checkPermission(TAG, "lte.trunk.permission.MEDIA_MANAGER", "getCallEngine");

        // The manager is fetched from the singleton on each call rather than kept in a field.
        MediaEngineManager manager = MediaServiceServer.getInstance().getMediaEngineManager();

        //CALL engine
        MediaEngine engine = manager.getCallEngine();

        //this engine operation
        BinderMediaEngineOperation engineOperation = new BinderMediaEngineOperation(engine);

        // A fresh wrapper is returned per call, so two calls yield distinct wrapper objects even
        // when the manager hands back the same engine.
        return engineOperation;
    }

    /**
     * @see IMediaService#getPocEngine()
     */
    @Override
    public IMediaEngineOperation getPocEngine() throws RemoteException {

        RuntimeEnv.checkPermission(TAG, "lte.trunk.permission.MEDIA_MANAGER", "getPocEngine");

        MediaEngineManager manager = MediaServiceServer.getInstance().getMediaEngineManager();

        //POC engine
        MediaEngine engine = manager.getPocEngine();

        //this engine operation
        BinderMediaEngineOperation engineOperation = new BinderMediaEngineOperation(engine);

        return engineOperation;
    }

    @Override
    public IMediaEngineOperation getEngineByType(int streamType) throws RemoteException {
        RuntimeEnv.checkPermission(TAG, "lte.trunk.permission.MEDIA_MANAGER", "getEngineByType");
        MediaEngineManager manager = MediaServiceServer.getInstance().getMediaEngineManager();
        // Unlike the call and PoC getters, the engine is chosen by the caller's streamType, which
        // goes to the manager with no check in this class.
        MediaEngine engine = manager.getEngine(streamType);
        BinderMediaEngineOperation operation =
                new BinderMediaEngineOperation(engine);
        return operation;
    }
}

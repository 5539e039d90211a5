/*
 * Abstracts control of a body camera behind plain methods: two listener setters for data and
 * messages, parameters and info carried in Bundles, and stream and lifecycle commands, each of
 * which may throw RemoteException.
 */
package lte.trunk.tapp.sdk.bodycamera;

import android.os.Bundle;
import android.os.RemoteException;

public interface IProxyBodyCamera {

    void setBodyCameraDataListener(IBodyCameraDataListener listener) throws RemoteException;

    void setBodyCameraListener(IBodyCameraListener listener) throws RemoteException;

    void setParameters(Bundle parameters) throws RemoteException;

    Bundle getBodyCameraInfo() throws RemoteException;

    void resetBodyCamera() throws RemoteException;

    void startStream() throws RemoteException;

    void stopStream() throws RemoteException;

    void setBodyCameraEnable(boolean enable) throws RemoteException;

    void release() throws RemoteException;

}

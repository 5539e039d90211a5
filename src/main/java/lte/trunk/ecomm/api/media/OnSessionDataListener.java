/*
 * Exposes an ISessionDataListener stub whose onPcmData calls the abstract onPcmData directly, with
 * no Handler. Implementations therefore run on whichever thread delivered the call, which is a
 * Binder thread for calls from another process, and the caller waits until they return.
 */
package lte.trunk.ecomm.api.media;

import android.os.RemoteException;

public abstract class OnSessionDataListener {
    private final ISessionDataListener mListener = new ISessionDataListener.Stub() {
        @Override
        public void onPcmData(byte[] data, long sessionId, boolean isUplink, int samplingRate, long sysTimeMs)
                throws RemoteException {
            OnSessionDataListener.this.onPcmData(data, sessionId, isUplink, samplingRate, sysTimeMs);
        }
    };
    
    public ISessionDataListener getListener() {
        return mListener;
    }

    public abstract void onPcmData(byte[] data, long sessionId, boolean isUplink, int samplingRate, long sysTimeMs);
}

// Stand-in for the iFlytek speech SDK's com.iflytek.speech.SynthesizerListener: the binder callback of a synthesis.
package com.iflytek.speech;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface SynthesizerListener extends IInterface {
    void onSpeakBegin() throws RemoteException;

    void onBufferProgress(int progress) throws RemoteException;

    void onSpeakProgress(int progress) throws RemoteException;

    void onSpeakPaused() throws RemoteException;

    void onSpeakResumed() throws RemoteException;

    void onCompleted(int code) throws RemoteException;

    /**
     * With no onTransact, unlike an AIDL Stub, remote callbacks reach no method.
     */
    abstract class Stub extends Binder implements SynthesizerListener {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}

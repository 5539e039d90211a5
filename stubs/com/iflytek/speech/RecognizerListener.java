// Stand-in for the iFlytek speech SDK's com.iflytek.speech.RecognizerListener: the binder callback of a recognition.
package com.iflytek.speech;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface RecognizerListener extends IInterface {
    void onVolumeChanged(int volume) throws RemoteException;

    void onBeginOfSpeech() throws RemoteException;

    void onEndOfSpeech() throws RemoteException;

    void onResult(RecognizerResult result, boolean isLast) throws RemoteException;

    void onError(int errorCode) throws RemoteException;

    /**
     * Unlike an AIDL Stub, it has no onTransact, so remote calls reach no method.
     */
    abstract class Stub extends Binder implements RecognizerListener {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}

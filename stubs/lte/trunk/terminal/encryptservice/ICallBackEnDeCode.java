// Stand-in for the terminal's lte.trunk.terminal.encryptservice.ICallBackEnDeCode: the media session encode/decode callback.
// A binder callback; Stub is the local side that callers extend.
package lte.trunk.terminal.encryptservice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface ICallBackEnDeCode extends IInterface {
    void actionEncryptRslt(int resultType, int isDecode, byte[] outBuffer, int len) throws RemoteException;

    abstract class Stub extends Binder implements ICallBackEnDeCode {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}

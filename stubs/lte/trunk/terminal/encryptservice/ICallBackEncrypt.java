// Stand-in for the terminal's lte.trunk.terminal.encryptservice.ICallBackEncrypt: the encryption-result callback of the card service.
// A binder callback; Stub is the local side that callers extend.
package lte.trunk.terminal.encryptservice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface ICallBackEncrypt extends IInterface {
    void actionEncryptRslt(EncryptRslt result, int outLength) throws RemoteException;

    abstract class Stub extends Binder implements ICallBackEncrypt {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}

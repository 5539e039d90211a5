// Stand-in for the terminal's lte.trunk.terminal.encryptservice.ICallBackDecrypt: the decryption-result callback of the card service.
// A binder callback; Stub is the local side that callers extend.
package lte.trunk.terminal.encryptservice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface ICallBackDecrypt extends IInterface {
    void actionDecryptRslt(int rslt, int transId, int mediaType, int outLength) throws RemoteException;

    abstract class Stub extends Binder implements ICallBackDecrypt {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}

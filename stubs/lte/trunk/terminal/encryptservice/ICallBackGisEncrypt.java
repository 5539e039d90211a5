// Stand-in for the terminal's lte.trunk.terminal.encryptservice.ICallBackGisEncrypt: the location (GIS) encryption-result callback.
// A binder callback; Stub is the local side that callers extend.
package lte.trunk.terminal.encryptservice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface ICallBackGisEncrypt extends IInterface {
    void actionGisEncryptRslt(int rslt, int transId, int mediaType, byte[] out, int outLength) throws RemoteException;

    abstract class Stub extends Binder implements ICallBackGisEncrypt {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}

// Stand-in for the modem HAL interface lteradio@1.1::IRadio (1.0 plus the 1.1 indication
// callback). getService("btrunc") hands out the one in-process modem stand-in, BtruncModem.
package vendor.tdtech.hardware.lteradio.V1_1;

import android.os.IHwBinder;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.NoSuchElementException;

import vendor.tdtech.hardware.lteradio.V1_0.IRadioResponse;

public interface IRadio extends vendor.tdtech.hardware.lteradio.V1_0.IRadio {
    String kInterfaceName = "vendor.tdtech.hardware.lteradio@1.1::IRadio";

    static IRadio getService(String serviceName) throws RemoteException, NoSuchElementException {
        return BtruncModem.getInstance(serviceName);
    }

    void setResponseFunctionsV1(IRadioResponse radioResponse, IRadioIndicationV1 radioIndication) throws RemoteException;

    abstract class Stub extends vendor.tdtech.hardware.lteradio.V1_0.IRadio.Stub implements IRadio {
        @Override
        public ArrayList<String> interfaceChain() throws RemoteException {
            ArrayList<String> chain = super.interfaceChain();
            chain.add(0, IRadio.kInterfaceName);
            return chain;
        }
    }

    /** A binder from elsewhere: without a HIDL transport every call fails with RemoteException. */
    class Proxy extends vendor.tdtech.hardware.lteradio.V1_0.IRadio.Proxy implements IRadio {
        public Proxy(IHwBinder remote) {
            super(remote);
        }

        @Override
        public void setResponseFunctionsV1(IRadioResponse radioResponse, IRadioIndicationV1 radioIndication) throws RemoteException {
            throw noTransport();
        }
    }
}

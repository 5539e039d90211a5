// Stand-in for the modem HAL callback interface lteradio@1.1::IRadioIndicationV1 (the 1.1 floor
// grant report). In-process only; nothing is marshalled.
package vendor.tdtech.hardware.lteradio.V1_1;

import android.os.HwParcel;
import android.os.IHwBinder;
import android.os.IHwInterface;
import android.os.RemoteException;

/**
 * The Stub rejects every transact with RemoteException, whereas generated HIDL stubs dispatch the
 * parcel to its method, so callbacks arrive only by direct call.
 */
public interface IRadioIndicationV1 extends IHwInterface {
    String kInterfaceName = "vendor.tdtech.hardware.lteradio@1.1::IRadioIndicationV1";

    void btruncBCAPTTGIndV1(int indicationType, BtruncGrpFloorGrantInfo_HIDLV1 info) throws RemoteException;

    abstract class Stub implements IRadioIndicationV1, IHwBinder {
        @Override
        public IHwBinder asBinder() {
            return this;
        }

        @Override
        public IHwInterface queryLocalInterface(String descriptor) {
            return kInterfaceName.equals(descriptor) ? this : null;
        }

        @Override
        public void transact(int code, HwParcel request, HwParcel reply, int flags) throws RemoteException {
            throw new RemoteException("no HIDL transport: in-process callbacks only");
        }

        @Override
        public boolean linkToDeath(IHwBinder.DeathRecipient recipient, long cookie) {
            return true;
        }

        @Override
        public boolean unlinkToDeath(IHwBinder.DeathRecipient recipient) {
            return true;
        }
    }
}

// Stand-in for the modem HAL callback interface lteradio@1.0::IRadioResponse: the solicited answers
// the modem sends to the call service. In-process only; nothing is marshalled.
package vendor.tdtech.hardware.lteradio.V1_0;

import android.os.HwParcel;
import android.os.IHwBinder;
import android.os.IHwInterface;
import android.os.RemoteException;

/**
 * Declares the solicited answers the modem sends, each led by a RadioResponseInfo; its Stub, like
 * the indication one, rejects every transact, unlike a real HIDL Stub, which routes transactions
 * to these methods.
 */
public interface IRadioResponse extends IHwInterface {
    String kInterfaceName = "vendor.tdtech.hardware.lteradio@1.0::IRadioResponse";

    void RspMsg(RadioResponseInfo responseInfo, int msgId, RspMsgPayload payload) throws RemoteException;

    void queryBtruncRegStatusResponse(RadioResponseInfo responseInfo, BtruncRegInfo_HIDL regInfo) throws RemoteException;

    void queryBtruncUECapResponse(RadioResponseInfo responseInfo, BtruncUECapInfo_HIDL capInfo) throws RemoteException;

    abstract class Stub implements IRadioResponse, IHwBinder {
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

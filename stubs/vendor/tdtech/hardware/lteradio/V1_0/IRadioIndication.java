// Stand-in for the modem HAL callback interface lteradio@1.0::IRadioIndication: the unsolicited
// reports the modem sends to the call service. In-process only; nothing is marshalled.
package vendor.tdtech.hardware.lteradio.V1_0;

import android.os.HwParcel;
import android.os.IHwBinder;
import android.os.IHwInterface;
import android.os.RemoteException;

import java.util.ArrayList;

/**
 * Declares the unsolicited reports the modem sends, each led by an indicationType, and a Stub that
 * receives them only through direct Java calls in the same process.
 */
public interface IRadioIndication extends IHwInterface {
    String kInterfaceName = "vendor.tdtech.hardware.lteradio@1.0::IRadioIndication";

    void btruncBBREAKCALLIND(int indicationType, BtruncPrivateCallBreakIndInfo_HIDL info) throws RemoteException;

    void btruncBCSIND(int indicationType, BtruncGroupCallFloorInfo_HIDL info) throws RemoteException;

    void btruncBCAPTTGInd(int indicationType, BtruncGrpFloorGrantInfo_HIDL info) throws RemoteException;

    void btruncBCGIUInd(int indicationType, int msgCount, int currentMsgNumber, int groupCount,
            ArrayList<BtruncGroupInfo_HIDL> groupInfos) throws RemoteException;

    void btruncBCTICNInd(int indicationType, PrivateCallIncomingInfo_HIDL info) throws RemoteException;

    void btruncBCTCCInd(int indicationType, PrivateCallConnectedInfo_HIDL info) throws RemoteException;

    void btruncBGSUInd(int indicationType, int msgCount, int currentMsgNumber, int groupCount,
            ArrayList<String> gdnArr) throws RemoteException;

    void btruncBCTGRInd(int indicationType, String gdn, int cause) throws RemoteException;

    void btruncBGCTCRInd(int indicationType, BtruncGrpFloorReleaseInfo_HIDL info) throws RemoteException;

    void btruncBGCTICNInd(int indicationType, BtruncGrpCallIncomingInfo_HIDL info) throws RemoteException;

    void btruncBCREGInd(int indicationType, BtruncRegInfo_HIDL info) throws RemoteException;

    void UnsolMsg(int indicationType, int respId, RILUnsolMsgPayload payload) throws RemoteException;

    void btruncBCTOCPInd(int indicationType, PrivateCallProcessBaseInfo_HIDL info) throws RemoteException;

    void btruncBCMODInd(int indicationType, PrivateCallMediaChangeInfo_HIDL info) throws RemoteException;

    void btruncBCMSGInd(int indicationType, int type, int lengthSmscAddr, String actualAddress, String pdu)
            throws RemoteException;

    void responseRilSignalStrengthInd(int indicationType, int signalValue) throws RemoteException;

    void radioStateChangedInd(int indicationType, int radioState) throws RemoteException;

    void callReleaseInd(int indicationType, LTECallReleaseInfo releaseInfo) throws RemoteException;

    void callRingInd(int indicationType, LTERILIncomingCallInfo info) throws RemoteException;

    void groupListUpdateInd(int indicationType, PttGroupList groupInfo) throws RemoteException;

    void callSpeakInd(int indicationType, CallSpeakInfo speakerInfo) throws RemoteException;

    void pttStateSyncInd(int indicationType) throws RemoteException;

    void nitzTimeReceivedInd(int indicationType, String nitzTime, long receivedTime) throws RemoteException;

    void breakCallIndInd(int indicationType, int priority, String identity) throws RemoteException;

    abstract class Stub implements IRadioIndication, IHwBinder {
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
            // This stub rejects every transact, unlike the Stub of a real HIDL interface, which
            // routes incoming transactions to these methods, so a caller must invoke the callbacks
            // directly.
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

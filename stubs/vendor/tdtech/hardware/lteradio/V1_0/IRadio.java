// Stand-in for the modem HAL interface lteradio@1.0::IRadio (the terminal's trunking radio, reached
// through HIDL on the device).
package vendor.tdtech.hardware.lteradio.V1_0;

import android.os.HwParcel;
import android.os.IHwBinder;
import android.os.IHwInterface;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.NoSuchElementException;

/**
 * getService("btrunc") hands out the in-process modem stand-in (V1_1.BtruncModem); there is no
 * HIDL transport, so a Proxy over a foreign binder fails each call.
 */
public interface IRadio extends IHwInterface {
    String kInterfaceName = "vendor.tdtech.hardware.lteradio@1.0::IRadio";

    /**
     * Unlike the generated HIDL class, which looks the service name up through the hardware
     * service manager and wraps the binder it finds, this stub does no lookup and returns whatever
     * the 1.1 interface's getService gives for the name.
     */
    static IRadio getService(String serviceName) throws RemoteException, NoSuchElementException {
        return vendor.tdtech.hardware.lteradio.V1_1.IRadio.getService(serviceName);
    }

    ArrayList<String> interfaceChain() throws RemoteException;

    boolean linkToDeath(IHwBinder.DeathRecipient recipient, long cookie) throws RemoteException;

    void setResponseFunctions(IRadioResponse radioResponse, IRadioIndication radioIndication) throws RemoteException;

    void responseAcknowledgement() throws RemoteException;

    void btruncRegister(int serial, int type, int ueTrunkCap, AudioCodecCapability_HIDL audioCap, VideoCodecCapability_HIDL videoCap) throws RemoteException;

    void btruncDeregister(int serial, int cause) throws RemoteException;

    void queryBtruncRegStatus(int serial) throws RemoteException;

    void configUeTrunkCap(int serial, ArrayList<String> params) throws RemoteException;

    void queryBtruncUECap(int serial) throws RemoteException;

    void clearUeCapbility(int serial) throws RemoteException;

    void setCapability(int serial, boolean pttCap, boolean ptpCap, boolean halfDuplexCap) throws RemoteException;

    void setPriSwitchConfig(int serial, boolean priSwitch) throws RemoteException;

    void setLocalAudioPort(int serial, int port) throws RemoteException;

    void queryAudioLocalPort(int serial) throws RemoteException;

    void btruncDial(int serial, ArrayList<String> params) throws RemoteException;

    void btruncAccept(int serial, ArrayList<String> params) throws RemoteException;

    void btruncAlerting(int serial, ArrayList<String> params) throws RemoteException;

    void hangup(int serial, int sid, int cause) throws RemoteException;

    void privateCallMediaChange(int serial, ArrayList<String> params) throws RemoteException;

    void joinBtruncGroup(int serial, String groupId, int joinType) throws RemoteException;

    void closeBtruncGroup(int serial, String groupId, int cause) throws RemoteException;

    void floorRequest(int serial, ArrayList<String> params) throws RemoteException;

    void floorRelease(int serial, ArrayList<String> params) throws RemoteException;

    void hangupGroupCallListing(int serial, String groupDn) throws RemoteException;

    void queryGroupList(int serial) throws RemoteException;

    void configScanGroupList(int serial, ArrayList<String> groupList) throws RemoteException;

    void queryScanGroupList(int serial) throws RemoteException;

    void sendSipMsg(int serial, String dataLength, String data) throws RemoteException;

    void sendShortMsg(int serial, String type, String dataLength, String pdu) throws RemoteException;

    abstract class Stub implements IRadio, IHwBinder {
        @Override
        public IHwBinder asBinder() {
            return this;
        }

        @Override
        public IHwInterface queryLocalInterface(String descriptor) {
            try {
                return interfaceChain().contains(descriptor) ? this : null;
            } catch (RemoteException e) {
                return null;
            }
        }

        @Override
        public ArrayList<String> interfaceChain() throws RemoteException {
            ArrayList<String> chain = new ArrayList<String>();
            chain.add(kInterfaceName);
            chain.add("android.hidl.base@1.0::IBase");
            return chain;
        }

        @Override
        public void transact(int code, HwParcel request, HwParcel reply, int flags) throws RemoteException {
            // A real HwBinder-based Stub receives transactions and dispatches them to its methods
            // by code, but this stub rejects every transaction with RemoteException, so it can
            // only be called directly in-process.
            throw new RemoteException("no HIDL transport: in-process service only");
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

    /** A binder from elsewhere: without a HIDL transport every call fails with RemoteException. */
    class Proxy implements IRadio {
        private final IHwBinder mRemote;

        public Proxy(IHwBinder remote) {
            mRemote = remote;
        }

        /**
         * In the generated HIDL Proxy, each method writes its arguments into an HwParcel and sends
         * it through mRemote.transact. In this stub, every method except asBinder and linkToDeath
         * throws the exception built here without touching the binder.
         */
        protected static RemoteException noTransport() {
            return new RemoteException("no HIDL transport");
        }

        @Override
        public IHwBinder asBinder() {
            return mRemote;
        }

        @Override
        public ArrayList<String> interfaceChain() throws RemoteException {
            throw noTransport();
        }

        @Override
        public boolean linkToDeath(IHwBinder.DeathRecipient recipient, long cookie) throws RemoteException {
            return mRemote.linkToDeath(recipient, cookie);
        }

        @Override
        public void setResponseFunctions(IRadioResponse radioResponse, IRadioIndication radioIndication) throws RemoteException {
            throw noTransport();
        }

        @Override
        public void responseAcknowledgement() throws RemoteException {
            throw noTransport();
        }

        @Override
        public void btruncRegister(int serial, int type, int ueTrunkCap, AudioCodecCapability_HIDL audioCap, VideoCodecCapability_HIDL videoCap) throws RemoteException {
            throw noTransport();
        }

        @Override
        public void btruncDeregister(int serial, int cause) throws RemoteException {
            throw noTransport();
        }

        @Override
        public void queryBtruncRegStatus(int serial) throws RemoteException {
            throw noTransport();
        }

        @Override
        public void configUeTrunkCap(int serial, ArrayList<String> params) throws RemoteException {
            throw noTransport();
        }

        @Override
        public void queryBtruncUECap(int serial) throws RemoteException {
            throw noTransport();
        }

        @Override
        public void clearUeCapbility(int serial) throws RemoteException {
            throw noTransport();
        }

        @Override
        public void setCapability(int serial, boolean pttCap, boolean ptpCap, boolean halfDuplexCap) throws RemoteException {
            throw noTransport();
        }

        @Override
        public void setPriSwitchConfig(int serial, boolean priSwitch) throws RemoteException {
            throw noTransport();
        }

        @Override
        public void setLocalAudioPort(int serial, int port) throws RemoteException {
            throw noTransport();
        }

        @Override
        public void queryAudioLocalPort(int serial) throws RemoteException {
            throw noTransport();
        }

        @Override
        public void btruncDial(int serial, ArrayList<String> params) throws RemoteException {
            throw noTransport();
        }

        @Override
        public void btruncAccept(int serial, ArrayList<String> params) throws RemoteException {
            throw noTransport();
        }

        @Override
        public void btruncAlerting(int serial, ArrayList<String> params) throws RemoteException {
            throw noTransport();
        }

        @Override
        public void hangup(int serial, int sid, int cause) throws RemoteException {
            throw noTransport();
        }

        @Override
        public void privateCallMediaChange(int serial, ArrayList<String> params) throws RemoteException {
            throw noTransport();
        }

        @Override
        public void joinBtruncGroup(int serial, String groupId, int joinType) throws RemoteException {
            throw noTransport();
        }

        @Override
        public void closeBtruncGroup(int serial, String groupId, int cause) throws RemoteException {
            throw noTransport();
        }

        @Override
        public void floorRequest(int serial, ArrayList<String> params) throws RemoteException {
            throw noTransport();
        }

        @Override
        public void floorRelease(int serial, ArrayList<String> params) throws RemoteException {
            throw noTransport();
        }

        @Override
        public void hangupGroupCallListing(int serial, String groupDn) throws RemoteException {
            throw noTransport();
        }

        @Override
        public void queryGroupList(int serial) throws RemoteException {
            throw noTransport();
        }

        @Override
        public void configScanGroupList(int serial, ArrayList<String> groupList) throws RemoteException {
            throw noTransport();
        }

        @Override
        public void queryScanGroupList(int serial) throws RemoteException {
            throw noTransport();
        }

        @Override
        public void sendSipMsg(int serial, String dataLength, String data) throws RemoteException {
            throw noTransport();
        }

        @Override
        public void sendShortMsg(int serial, String type, String dataLength, String pdu) throws RemoteException {
            throw noTransport();
        }
    }
}

// Stand-in for the terminal's trunking modem behind lteradio@1.1::IRadio/"btrunc": no radio is
// attached; the subscriber is the setting tapp.btrunc.user (none: unregistered), its emergency
// number tapp.btrunc.emergency. Unsolicited reports: RIL connected, the registration status, the
// group lists it is asked for (groups: the setting tapp.btrunc.groups), the progress of the
// private calls it places (alerting, connected, released) and of its group calls (setup, floor
// granted and released, closed), and the short messages sent to the subscriber itself.
package vendor.tdtech.hardware.lteradio.V1_1;

import android.os.RemoteException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.NoSuchElementException;

import vendor.tdtech.hardware.lteradio.V1_0.AudioCodecCapability_HIDL;
import vendor.tdtech.hardware.lteradio.V1_0.BtruncGroupInfo_HIDL;
import vendor.tdtech.hardware.lteradio.V1_0.BtruncGrpCallIncomingInfo_HIDL;
import vendor.tdtech.hardware.lteradio.V1_0.BtruncGrpFloorGrantInfo_HIDL;
import vendor.tdtech.hardware.lteradio.V1_0.BtruncGrpFloorReleaseInfo_HIDL;
import vendor.tdtech.hardware.lteradio.V1_0.BtruncRegInfo_HIDL;
import vendor.tdtech.hardware.lteradio.V1_0.BtruncUECapInfo_HIDL;
import vendor.tdtech.hardware.lteradio.V1_0.IRadioIndication;
import vendor.tdtech.hardware.lteradio.V1_0.IRadioResponse;
import vendor.tdtech.hardware.lteradio.V1_0.PrivateCallConnectedInfo_HIDL;
import vendor.tdtech.hardware.lteradio.V1_0.PrivateCallProcessBaseInfo_HIDL;
import vendor.tdtech.hardware.lteradio.V1_0.RILUnsolMsgPayload;
import vendor.tdtech.hardware.lteradio.V1_0.RadioResponseInfo;
import vendor.tdtech.hardware.lteradio.V1_0.RspMsgPayload;
import vendor.tdtech.hardware.lteradio.V1_0.ServerListInfo_HIDL;
import vendor.tdtech.hardware.lteradio.V1_0.VideoCodecCapability_HIDL;

/**
 * Each request is answered at once through the IRadioResponse the caller set (msgId = the request
 * code, error 0 = command taken); what the caller configures is kept and read back by the matching
 * query. Unsolicited reports are sent only for the group lists it was asked for.
 */
public class BtruncModem extends IRadio.Stub {
    private static final String SERVICE_NAME = "btrunc";
    private static final int SERVER_LIST_SIZE = 10;
    private static final int RIL_VERSION = 1;
    private static final int AMR_OVER_PDCP = 0x40;
    private static final Map<String, BtruncModem> sServices = new HashMap<String, BtruncModem>();

    private IRadioResponse mResponse;
    private IRadioIndication mIndication;
    private BtruncUECapInfo_HIDL mUeCap = new BtruncUECapInfo_HIDL();
    private int mLocalAudioPort;
    private String mJoinedGroup = "";
    private final ArrayList<String> mScanGroups = new ArrayList<String>();

    /** The one modem of this terminal; any other instance name is not served. */
    static synchronized BtruncModem getInstance(String serviceName) {
        if (!SERVICE_NAME.equals(serviceName)) {
            throw new NoSuchElementException("no lteradio service " + serviceName);
        }
        BtruncModem modem = sServices.get(serviceName);
        if (modem == null) {
            modem = new BtruncModem();
            sServices.put(serviceName, modem);
        }
        return modem;
    }

    /** The RIL reports itself connected (version 1) to each new callback set. */
    @Override
    public void setResponseFunctions(IRadioResponse radioResponse, IRadioIndication radioIndication)
            throws RemoteException {
        synchronized (this) {
            mResponse = radioResponse;
            mIndication = radioIndication;
        }
        RILUnsolMsgPayload connected = new RILUnsolMsgPayload();
        connected.nDatas.add(RIL_VERSION);
        radioIndication.UnsolMsg(0, 1420, connected);
    }

    @Override
    public synchronized void setResponseFunctionsV1(IRadioResponse radioResponse, IRadioIndicationV1 radioIndication) {
        mResponse = radioResponse;
    }

    @Override
    public void responseAcknowledgement() {
    }

    private static RadioResponseInfo ok(int serial) {
        RadioResponseInfo info = new RadioResponseInfo();
        info.serial = serial;
        return info;
    }

    private void answer(int serial, int msgId, RspMsgPayload payload) throws RemoteException {
        IRadioResponse response;
        synchronized (this) {
            response = mResponse;
        }
        if (response != null) {
            response.RspMsg(ok(serial), msgId, payload);
        }
    }

    private void answer(int serial, int msgId) throws RemoteException {
        answer(serial, msgId, new RspMsgPayload());
    }

    @Override
    public void btruncRegister(int serial, int type, int ueTrunkCap, AudioCodecCapability_HIDL audioCap,
            VideoCodecCapability_HIDL videoCap) throws RemoteException {
        synchronized (this) {
            mUeCap.cap = ueTrunkCap;
            mUeCap.supportAudioCodec = audioCap.supportAudioCodec;
            mUeCap.armParam = audioCap.armParam;
            mUeCap.supportVideoCodec = videoCap.supportVideoCodec;
            mUeCap.h264Param = videoCap.h264Param;
            mUeCap.h265Param = videoCap.h265Param;
        }
        answer(serial, 714);
    }

    @Override
    public void btruncDeregister(int serial, int cause) throws RemoteException {
        answer(serial, 701);
    }

    /**
     * Registered (status 1) as the subscriber of the setting tapp.btrunc.user when one is set,
     * with the emergency number the network assigns it (the setting tapp.btrunc.emergency, none
     * by default), otherwise unregistered; no servers either way. The status is answered and also
     * reported (BCREG), as the network does after each registration query.
     */
    @Override
    public void queryBtruncRegStatus(int serial) throws RemoteException {
        BtruncRegInfo_HIDL info = new BtruncRegInfo_HIDL();
        String user = System.getProperty("tapp.btrunc.user", "");
        if (!user.isEmpty()) {
            info.status = 1;
            info.subBCDNum = user;
            info.userName = user;
            info.emergencyPrivateNum = System.getProperty("tapp.btrunc.emergency", "");
        }
        for (int i = 0; i < SERVER_LIST_SIZE; i++) {
            ServerListInfo_HIDL server = new ServerListInfo_HIDL();
            server.serverType = -1;
            server.port = -1;
            info.serverListInfo.add(server);
        }
        IRadioResponse response;
        synchronized (this) {
            response = mResponse;
        }
        IRadioIndication indication;
        synchronized (this) {
            indication = mIndication;
        }
        if (response != null) {
            response.queryBtruncRegStatusResponse(ok(serial), info);
        }
        if (indication != null) {
            indication.btruncBCREGInd(0, info);
        }
    }

    /** Fields: trunk cap, audio codecs, AMR params, video codecs, H.264, H.265, container data. */
    @Override
    public void configUeTrunkCap(int serial, ArrayList<String> params) throws RemoteException {
        synchronized (this) {
            BtruncUECapInfo_HIDL cap = new BtruncUECapInfo_HIDL();
            cap.cap = intAt(params, 0);
            cap.supportAudioCodec = intAt(params, 1);
            cap.armParam = intAt(params, 2);
            cap.supportVideoCodec = intAt(params, 3);
            cap.h264Param = intAt(params, 4);
            cap.h265Param = intAt(params, 5);
            cap.transMsg = params.size() > 6 ? params.get(6) : "";
            mUeCap = cap;
        }
        answer(serial, 719);
    }

    private static int intAt(ArrayList<String> params, int index) {
        return index < params.size() && !params.get(index).isEmpty() ? Integer.parseInt(params.get(index)) : 0;
    }

    @Override
    public void queryBtruncUECap(int serial) throws RemoteException {
        BtruncUECapInfo_HIDL cap = new BtruncUECapInfo_HIDL();
        IRadioResponse response;
        synchronized (this) {
            cap.cap = mUeCap.cap;
            cap.supportAudioCodec = mUeCap.supportAudioCodec;
            cap.armParam = mUeCap.armParam;
            cap.supportVideoCodec = mUeCap.supportVideoCodec;
            cap.h264Param = mUeCap.h264Param;
            cap.h265Param = mUeCap.h265Param;
            cap.transMsg = mUeCap.transMsg;
            response = mResponse;
        }
        if (response != null) {
            response.queryBtruncUECapResponse(ok(serial), cap);
        }
    }

    @Override
    public void clearUeCapbility(int serial) throws RemoteException {
        synchronized (this) {
            mUeCap = new BtruncUECapInfo_HIDL();
        }
        answer(serial, 726);
    }

    @Override
    public void setCapability(int serial, boolean pttCap, boolean ptpCap, boolean halfDuplexCap) throws RemoteException {
        answer(serial, 389);
    }

    @Override
    public void setPriSwitchConfig(int serial, boolean priSwitch) throws RemoteException {
        answer(serial, 90);
    }

    @Override
    public void setLocalAudioPort(int serial, int port) throws RemoteException {
        synchronized (this) {
            mLocalAudioPort = port;
        }
        answer(serial, 708);
    }

    @Override
    public void queryAudioLocalPort(int serial) throws RemoteException {
        RspMsgPayload payload = new RspMsgPayload();
        synchronized (this) {
            payload.nDatas.add(mLocalAudioPort);
        }
        answer(serial, 713, payload);
    }

    /**
     * Fields: call id, call type, call attribute, called number, then the audio (ip, port, codecs,
     * AMR params) and video (ip, port, codecs, H.264, H.265) descriptions, each "" when absent.
     * A dial without a number is refused (error 1). Otherwise the called party is alerted and
     * answers at once: the call proceeds to alerting, then connected, with the media the caller
     * offered (AMR without PDCP).
     */
    @Override
    public void btruncDial(int serial, ArrayList<String> params) throws RemoteException {
        if (params.size() < 4 || params.get(3).isEmpty()) {
            IRadioResponse response;
            synchronized (this) {
                response = mResponse;
            }
            if (response != null) {
                RadioResponseInfo info = ok(serial);
                info.error = 1;
                response.RspMsg(info, 715, new RspMsgPayload());
            }
            return;
        }
        answer(serial, 715);
        PrivateCallProcessBaseInfo_HIDL alerting = new PrivateCallProcessBaseInfo_HIDL();
        alerting.callId = intAt(params, 0);
        alerting.callStatus = 2;
        alerting.callType = intAt(params, 1);
        alerting.callAttribute = intAt(params, 2);
        int index = 4;
        if (!params.get(index).isEmpty()) {
            alerting.audioDesc.ip = params.get(index);
            alerting.audioDesc.port = intAt(params, index + 1);
            alerting.audioDesc.supportAudioCodec = intAt(params, index + 2);
            // No radio bearer carries the voice: AMR goes over RTP, never over PDCP.
            alerting.audioDesc.armParam = intAt(params, index + 3) & ~AMR_OVER_PDCP;
            index += 4;
        } else {
            index++;
        }
        if (index < params.size() && !params.get(index).isEmpty()) {
            alerting.videoDesc.ip = params.get(index);
            alerting.videoDesc.port = intAt(params, index + 1);
            alerting.videoDesc.supportVideoCodec = intAt(params, index + 2);
            alerting.videoDesc.h264Param = intAt(params, index + 3);
            alerting.videoDesc.h265Param = intAt(params, index + 4);
        }
        PrivateCallConnectedInfo_HIDL connected = new PrivateCallConnectedInfo_HIDL();
        connected.callId = alerting.callId;
        connected.audioDesc = alerting.audioDesc;
        connected.videoDesc = alerting.videoDesc;
        IRadioIndication indication;
        synchronized (this) {
            indication = mIndication;
        }
        if (indication != null) {
            indication.btruncBCTOCPInd(0, alerting);
            indication.btruncBCTCCInd(0, connected);
        }
    }

    @Override
    public void btruncAccept(int serial, ArrayList<String> params) throws RemoteException {
        answer(serial, 716);
    }

    @Override
    public void btruncAlerting(int serial, ArrayList<String> params) throws RemoteException {
        answer(serial, 717);
    }

    /** The call is released (BCTCR: call id, cause). */
    @Override
    public void hangup(int serial, int sid, int cause) throws RemoteException {
        answer(serial, 705);
        IRadioIndication indication;
        synchronized (this) {
            indication = mIndication;
        }
        if (indication != null) {
            RILUnsolMsgPayload released = new RILUnsolMsgPayload();
            released.nDatas.add(sid);
            released.nDatas.add(cause);
            indication.UnsolMsg(0, 1403, released);
        }
    }

    @Override
    public void privateCallMediaChange(int serial, ArrayList<String> params) throws RemoteException {
        answer(serial, 718);
    }

    @Override
    public void joinBtruncGroup(int serial, String groupId, int joinType) throws RemoteException {
        RspMsgPayload payload = new RspMsgPayload();
        synchronized (this) {
            mJoinedGroup = groupId == null ? "" : groupId;
            payload.strData = mJoinedGroup;
        }
        answer(serial, 702, payload);
    }

    /** The group call is closed (BCTGR). */
    @Override
    public void closeBtruncGroup(int serial, String groupId, int cause) throws RemoteException {
        IRadioIndication indication;
        synchronized (this) {
            if (mJoinedGroup.equals(groupId)) {
                mJoinedGroup = "";
            }
            indication = mIndication;
        }
        answer(serial, 704);
        if (indication != null) {
            indication.btruncBCTGRInd(0, groupId, cause);
        }
    }

    /**
     * Fields: call type, call attribute, group number, ... The subscriber sets up the group call
     * (BGCTICN, calling number = the subscriber) and is granted the floor at once (BCAPTTG, state 0).
     */
    @Override
    public void floorRequest(int serial, ArrayList<String> params) throws RemoteException {
        answer(serial, 720);
        IRadioIndication indication;
        synchronized (this) {
            indication = mIndication;
        }
        if (indication == null || params.size() < 3) {
            return;
        }
        BtruncGrpCallIncomingInfo_HIDL setup = new BtruncGrpCallIncomingInfo_HIDL();
        setup.gdn = params.get(2);
        setup.callType = intAt(params, 0);
        setup.callAttribute = intAt(params, 1);
        setup.callingNum = System.getProperty("tapp.btrunc.user", "");
        indication.btruncBGCTICNInd(0, setup);
        BtruncGrpFloorGrantInfo_HIDL grant = new BtruncGrpFloorGrantInfo_HIDL();
        grant.gdn = setup.gdn;
        grant.callType = setup.callType;
        grant.callAttribute = setup.callAttribute;
        grant.callId = -1;
        indication.btruncBCAPTTGInd(0, grant);
    }

    /** Fields: group number, cause, call id, call type. The floor is released (BGCTCR). */
    @Override
    public void floorRelease(int serial, ArrayList<String> params) throws RemoteException {
        answer(serial, 703);
        IRadioIndication indication;
        synchronized (this) {
            indication = mIndication;
        }
        if (indication != null && !params.isEmpty()) {
            BtruncGrpFloorReleaseInfo_HIDL release = new BtruncGrpFloorReleaseInfo_HIDL();
            release.grpNum = params.get(0);
            release.cause = intAt(params, 1);
            release.callId = -1;
            release.callType = intAt(params, 3);
            indication.btruncBGCTCRInd(0, release);
        }
    }

    @Override
    public void hangupGroupCallListing(int serial, String groupDn) throws RemoteException {
        answer(serial, 727);
    }

    /**
     * The groups provisioned for the subscriber, the setting tapp.btrunc.groups (comma-separated
     * group numbers; none: no groups), reported in one part.
     */
    @Override
    public void queryGroupList(int serial) throws RemoteException {
        answer(serial, 721);
        ArrayList<BtruncGroupInfo_HIDL> groups = new ArrayList<BtruncGroupInfo_HIDL>();
        for (String number : System.getProperty("tapp.btrunc.groups", "").split(",")) {
            if (!number.trim().isEmpty()) {
                BtruncGroupInfo_HIDL group = new BtruncGroupInfo_HIDL();
                group.grpNum = number.trim();
                group.grpName = number.trim();
                groups.add(group);
            }
        }
        IRadioIndication indication;
        synchronized (this) {
            indication = mIndication;
        }
        if (indication != null) {
            indication.btruncBCGIUInd(0, 1, 1, groups.size(), groups);
        }
    }

    /** A single "" entry is the caller's way of sending an empty list. */
    @Override
    public void configScanGroupList(int serial, ArrayList<String> groupList) throws RemoteException {
        synchronized (this) {
            mScanGroups.clear();
            for (String group : groupList) {
                if (group != null && !group.isEmpty()) {
                    mScanGroups.add(group);
                }
            }
        }
        answer(serial, 725);
    }

    @Override
    public void queryScanGroupList(int serial) throws RemoteException {
        answer(serial, 722);
        IRadioIndication indication;
        ArrayList<String> groups;
        synchronized (this) {
            indication = mIndication;
            groups = new ArrayList<String>(mScanGroups);
        }
        if (indication != null) {
            indication.btruncBGSUInd(0, 1, 1, groups.size(), groups);
        }
    }

    @Override
    public void sendSipMsg(int serial, String dataLength, String data) throws RemoteException {
        answer(serial, 706);
    }

    /** A short message to the subscriber itself comes back from the network (BCMSG). */
    @Override
    public void sendShortMsg(int serial, String type, String dataLength, String pdu) throws RemoteException {
        answer(serial, 707);
        String user = System.getProperty("tapp.btrunc.user", "");
        IRadioIndication indication;
        synchronized (this) {
            indication = mIndication;
        }
        if (indication != null && !user.isEmpty() && user.equals(calledParty(pdu))) {
            indication.btruncBCMSGInd(0, intOf(type), 0, "", pdu);
        }
    }

    /**
     * The called party of a short message PDU: after the transaction id and PDU type digits and
     * the calling party, an octet count and that many octets of swapped digits ('f' fills).
     * Null when the PDU is malformed.
     */
    private static String calledParty(String pdu) {
        try {
            int called = 4 + Integer.parseInt(pdu.substring(2, 4), 16) * 2;
            int end = called + 2 + Integer.parseInt(pdu.substring(called, called + 2), 16) * 2;
            StringBuilder number = new StringBuilder();
            for (int i = called + 2; i < end; i += 2) {
                number.append(pdu.charAt(i + 1)).append(pdu.charAt(i));
            }
            return number.toString().replace("f", "");
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static int intOf(String value) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}

/*
 * Receives the radio service's replies to earlier requests and hands each result back to the
 * request that issued it. RspMsg and the two query handlers look up the pending LTERILRequest
 * through mRil.processResponse, decode the payload into arrays or project beans, deliver the
 * result to that request's Message only when error is 0, and then complete the request with
 * mRil.processResponseDone. RspMsg picks how to decode by message id, while
 * queryBtruncRegStatusResponse and queryBtruncUECapResponse read typed vendor structures.
 */
package lte.trunk.ecomm.frmlib.atcomponent.hidl;

import android.os.Message;
import android.text.TextUtils;

import java.util.ArrayList;

import lte.trunk.ecomm.common.utils.SecurityUtils;
import lte.trunk.ecomm.common.utils.registrantlist.AsyncResult;
import lte.trunk.ecomm.frmlib.atcomponent.bean.BtruncRegInfo;
import lte.trunk.ecomm.frmlib.atcomponent.convert.AmrParaConvert;
import lte.trunk.ecomm.frmlib.atcomponent.convert.H26XParameterConvert;
import lte.trunk.ecomm.frmlib.atcomponent.convert.NetworkCapabilityConvert;
import lte.trunk.ecomm.frmlib.atcomponent.convert.PrivateNetCapabilityConvert;
import lte.trunk.ecomm.frmlib.atcomponent.convert.SupportAudioCodecConvert;
import lte.trunk.ecomm.frmlib.atcomponent.convert.SupportVideoCodecConvert;
import lte.trunk.ecomm.frmlib.commandinterface.bean.AudioCodecCapability;
import lte.trunk.ecomm.frmlib.commandinterface.bean.ServerListInfo;
import lte.trunk.ecomm.frmlib.commandinterface.bean.VideoCodecCapability;
import lte.trunk.ecomm.frmlib.commandinterface.container.Container;
import lte.trunk.ecomm.frmlib.commandinterface.container.btrunc.BTruncContainer;
import lte.trunk.tapp.sdk.log.MyLog;

import vendor.tdtech.hardware.lteradio.V1_0.BtruncRegInfo_HIDL;
import vendor.tdtech.hardware.lteradio.V1_0.BtruncUECapInfo_HIDL;
import vendor.tdtech.hardware.lteradio.V1_0.CardStatus;
import vendor.tdtech.hardware.lteradio.V1_0.IRadioResponse;
import vendor.tdtech.hardware.lteradio.V1_0.LocInfo;
import vendor.tdtech.hardware.lteradio.V1_0.PDPContext;
import vendor.tdtech.hardware.lteradio.V1_0.PttGroupList;
import vendor.tdtech.hardware.lteradio.V1_0.RadioResponseInfo;
import vendor.tdtech.hardware.lteradio.V1_0.RspMsgPayload;
import vendor.tdtech.hardware.lteradio.V1_0.SecondaryPDPContextQOS;
import vendor.tdtech.hardware.lteradio.V1_0.ServerListInfo_HIDL;
import vendor.tdtech.hardware.lteradio.V1_0.SysInfoEx;

/**
 * 专网侧命令响应
 */
public class BtruncRadioResponse extends IRadioResponse.Stub {
    private static final String TAG = "BtruncRadioResponse";
    /**
     * Source of request tracking: processResponse finds the pending request, processResponseDone
     * completes it, and processRequestAck handles acknowledgements.
     */
    private BtruncRilHidl mRil;

    /**
     * Leaves mRil unset; the response handlers that do work dereference mRil, so instances that
     * receive responses need the one-argument constructor.
     */
    public BtruncRadioResponse() {
    }

    public BtruncRadioResponse(BtruncRilHidl ril) {
        this.mRil = ril;
    }

    /**
     * A null Message is skipped; otherwise the result is attached with a null exception through
     * AsyncResult.forMessage before the Message is sent to its target handler.
     */
    static void sendMessageResponse(Message msg, Object ret) {
        if (msg != null) {
            AsyncResult.forMessage(msg, ret, null);
            msg.sendToTarget();
        }

    }

    /**
     * Forwards the acknowledged serial to the RIL without touching any pending Message.
     */
    public void acknowledgeRequest(int serial) {
        this.mRil.processRequestAck(serial);
    }

    /**
     * If the RIL finds no pending request for this response, nothing is sent or completed;
     * otherwise the caller's Message gets ret only when error is 0, and processResponseDone runs
     * in both cases.
     */
    public void processRadioResponse(RadioResponseInfo responseInfo, Object ret) {
        LTERILRequest rr = this.mRil.processResponse(responseInfo);
        if (rr != null) {
            if (responseInfo.error == 0) {
                sendMessageResponse(rr.result, ret);
            }

            this.mRil.processResponseDone(rr, responseInfo, ret);
        }

    }

    /**
     * Unboxes each Integer of nDatas into a new int array of the same length, so an empty list
     * gives an empty array; a null element would throw on intValue.
     */
    private Object processInts(RspMsgPayload payload) {
        int numInts = payload.nDatas.size();
        int[] response = new int[numInts];

        for(int i = 0; i < numInts; ++i) {
            response[i] = ((Integer)payload.nDatas.get(i)).intValue();
        }

        return response;
    }

    /**
     * Copies strDatas into a new String array of the same size and order.
     */
    private Object processStrings(RspMsgPayload payload) {
        int numStrings = payload.strDatas.size();
        String[] response = new String[numStrings];
        for(int i = 0; i < numStrings; ++i) {
            response[i] = (String) payload.strDatas.get(i);
        }
        return response;
    }

    private Object processString(RspMsgPayload payload) {
        return payload.strData;
    }

    public void RspMsg(RadioResponseInfo responseInfo, int msgId, RspMsgPayload payload) {
        MyLog.i(TAG, "RadioResponseInfo = " + msgId + "==" + BtruncRilHidl.requestToString(msgId));
        Object ret = null;
        boolean validMsgId = true;

        // A null payload returns before processResponse, so the matching request is neither
        // answered nor completed by this call.
        if (payload == null) {
            MyLog.i(TAG, "got null payload msgId = " + msgId + "==" + BtruncRilHidl.requestToString(msgId));
            return;
        }

        // Ids in the first group carry no data and leave ret null, so the caller receives a null
        // result on success.
        switch (msgId) {
            // 无需解析返回数据的请求
            case 701:
            case 703:
            case 704:
            case 705:
            case 706:
            case 707:
            case 708:
            case 709:
            case 714:
            case 715:
            case 716:
            case 717:
            case 718:
            case 719:
            case 720:
            case 721:
            case 722:
            case 723:
            case 725:
            case 726:
            case 727:
                break;
            // 702 replies with the single strData string.
            case 702:
                ret = this.processString(payload);
                break;
            // 713 replies with nDatas as an int array, for example nDatas [3, 5] becomes int[]{3,
            // 5}.
            case 713:
                ret = this.processInts(payload);
                break;
            // An unknown id is only logged; validMsgId stays false, so no request is looked up or
            // completed.
            default:
                validMsgId = false;
                MyLog.d(TAG, "NO case to process this responseInfo");
        }

        if (validMsgId) {
            // On an error any decoded value is discarded, so processResponseDone also receives
            // null.
            if (responseInfo.error != 0) {
                ret = null;
            }

            this.processRadioResponse(responseInfo, ret);
        }

    }

    /**
     * Builds a BtruncRegInfo even when error is non-zero, so processResponseDone gets the decoded
     * object in every case while the caller's Message receives it only on success.
     */
    public void queryBtruncRegStatusResponse(RadioResponseInfo responseInfo, BtruncRegInfo_HIDL regInfoHidl) {
        LTERILRequest rr = this.mRil.processResponse(responseInfo);
        if (rr != null) {
            MyLog.d(TAG, "queryBtruncRegStatusResponse = " + BtruncRilHidl.requestToString(rr.mRequest));

            int status = regInfoHidl.status;
            int cause = regInfoHidl.cause;
            String subBCDNum = regInfoHidl.subBCDNum;
            String userName = regInfoHidl.userName;
            String emergencyPrivateNum = regInfoHidl.emergencyPrivateNum;
            String emergencyGrpNum = regInfoHidl.emergencyGrpNum;
            int netTrunkCapability = regInfoHidl.netTrunkCapability;
            int privateNetCap = regInfoHidl.privateNetCap;
            String transMsg = regInfoHidl.transMsg;
            // A transMsg that fails to parse is only printed; the container is still wrapped into
            // regInfo as it stands.
            BTruncContainer container = new BTruncContainer();
            try {
                container.fromAtData(transMsg);
            } catch (Exception e) {
                e.printStackTrace();
            }
            ArrayList<ServerListInfo> serverList = new ArrayList();
            // Reads exactly ten serverListInfo entries, so the list must hold at least ten; an
            // entry whose type or port is -1 or whose address is empty is skipped, for example
            // type 1 with port -1 is left out.
            for (int i = 0; i < 10; ++i) {
                int serverType = ((ServerListInfo_HIDL) regInfoHidl.serverListInfo.get(i)).serverType;
                int port = ((ServerListInfo_HIDL) regInfoHidl.serverListInfo.get(i)).port;
                String ipAddress = ((ServerListInfo_HIDL) regInfoHidl.serverListInfo.get(i)).ipAddr;
                if ((serverType == -1) || (port == -1) || (TextUtils.isEmpty(ipAddress))) continue;
                // Port and address pass through SecurityUtils.toSafeText before logging.
                MyLog.d(TAG, "serverList i = " + i + ", serverType = " + serverType + ", port = " + SecurityUtils.toSafeText(String.valueOf(port)) + ", ipAddress = " + SecurityUtils.toSafeText(ipAddress));
                serverList.add(new ServerListInfo(serverType, port, ipAddress));
            }
            // Network and private-network capabilities arrive as packed ints and are expanded by
            // their convert classes.
            BtruncRegInfo regInfo = new BtruncRegInfo(status, cause, subBCDNum, userName, emergencyPrivateNum, emergencyGrpNum, NetworkCapabilityConvert.fromBit(netTrunkCapability), PrivateNetCapabilityConvert.fromBit(privateNetCap), Container.convertToContainer(container), serverList);

            if (responseInfo.error == 0) {
                sendMessageResponse(rr.result, regInfo);
            }

            this.mRil.processResponseDone(rr, responseInfo, regInfo);
        }
    }

    /**
     * Decodes the audio and video codec ints into capability beans; the result passed to the
     * caller's Message on success and to processResponseDone is null.
     */
    public void queryBtruncUECapResponse(RadioResponseInfo responseInfo, BtruncUECapInfo_HIDL capInfo) {
        LTERILRequest rr = this.mRil.processResponse(responseInfo);
        if (rr != null) {
            MyLog.d(TAG, "queryBtruncUECapResponse = " + BtruncRilHidl.requestToString(rr.mRequest));

            int cap = capInfo.cap;
            int supportAudioCodec = capInfo.supportAudioCodec;
            int armParam = capInfo.armParam;
            int supportVideoCodec = capInfo.supportVideoCodec;
            int h264Param = capInfo.h264Param;
            int h265Param = capInfo.h265Param;


            AudioCodecCapability audioCodecCapability = new AudioCodecCapability();
            audioCodecCapability.setSupportAudioCodec(SupportAudioCodecConvert.fromBit(supportAudioCodec));
            audioCodecCapability.setAmrParam(AmrParaConvert.fromBit(armParam));
            VideoCodecCapability videoCodecCapability = new VideoCodecCapability();
            videoCodecCapability.setSupportVideoCodec(SupportVideoCodecConvert.fromBit(supportVideoCodec));
            videoCodecCapability.setH264Param(H26XParameterConvert.fromBit(h264Param));
            videoCodecCapability.setH265Param(H26XParameterConvert.fromBit(h265Param));
            String transMsg = capInfo.transMsg;

            if (responseInfo.error == 0) {
                sendMessageResponse(rr.result, null);
            }

            this.mRil.processResponseDone(rr, responseInfo, null);
        }
    }

    public void getIccCardStatusResponse(RadioResponseInfo responseInfo, CardStatus cardStatus) {
    }

    public void getSignalStrengthResponse(RadioResponseInfo responseInfo, int sigStrength) {
    }

    public void requestGroupListResponse(RadioResponseInfo responseInfo, PttGroupList grpListInfo) {
    }

    public void getCellLocationResponse(RadioResponseInfo responseInfo, LocInfo locInfo) {
    }

    public void queryPDPContextQOSResponse(RadioResponseInfo responseInfo, ArrayList<SecondaryPDPContextQOS> secondaryPDPContextQOSList) {
    }

    public void requestSystemInfoExtResponse(RadioResponseInfo responseInfo, SysInfoEx sysInfo) {
    }

    public void queryPDPContextsStateResponse(RadioResponseInfo responseInfo, ArrayList<PDPContext> pdpContextList) {
    }
}

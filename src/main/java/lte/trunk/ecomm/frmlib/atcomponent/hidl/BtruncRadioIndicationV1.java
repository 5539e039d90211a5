/*
 * Receives version 1 floor-grant indications from the vendor HIDL radio service and turns them
 * into GrpFloorGrantInfo objects for the registrant lists held on the shared BtruncRilHidl.
 * btruncBCAPTTGIndV1 first reports the message id to the RIL, then decodes call type, attributes,
 * audio and video descriptions and the embedded container, and finally notifies, when present,
 * either the group list or, for half-duplex calls, the call list. Generic unsolicited messages are
 * handed on unchanged to the wrapped BtruncRadioIndication.
 */
package lte.trunk.ecomm.frmlib.atcomponent.hidl;

import android.os.RemoteException;

import lte.trunk.ecomm.common.utils.registrantlist.AsyncResult;
import lte.trunk.ecomm.frmlib.atcomponent.convert.AmrParaConvert;
import lte.trunk.ecomm.frmlib.atcomponent.convert.CallAttributeConvert;
import lte.trunk.ecomm.frmlib.atcomponent.convert.H26XParameterConvert;
import lte.trunk.ecomm.frmlib.atcomponent.convert.SupportAudioCodecConvert;
import lte.trunk.ecomm.frmlib.atcomponent.convert.SupportVideoCodecConvert;
import lte.trunk.ecomm.frmlib.atcomponent.utils.TypeConvertUtils;
import lte.trunk.ecomm.frmlib.commandinterface.bean.AudioDescription;
import lte.trunk.ecomm.frmlib.commandinterface.bean.CallAttribute;
import lte.trunk.ecomm.frmlib.commandinterface.bean.GrpFloorGrantInfo;
import lte.trunk.ecomm.frmlib.commandinterface.bean.PcFloorGrantInfo;
import lte.trunk.ecomm.frmlib.commandinterface.bean.VideoDescription;
import lte.trunk.ecomm.frmlib.commandinterface.container.Container;
import lte.trunk.ecomm.frmlib.commandinterface.container.btrunc.BTruncContainer;
import lte.trunk.tapp.sdk.log.MyLog;

import vendor.tdtech.hardware.lteradio.V1_0.RILUnsolMsgPayload;
import vendor.tdtech.hardware.lteradio.V1_1.BtruncGrpFloorGrantInfo_HIDLV1;
import vendor.tdtech.hardware.lteradio.V1_1.IRadioIndicationV1;

/**
 * 专网主动上报V1
 */
public class BtruncRadioIndicationV1 extends IRadioIndicationV1.Stub
{
    private static final String TAG = "BtruncRadioIndicationV1";
        
    /**
     * Handler for the generic unsolicited messages that this V1 stub does not decode itself.
     */
    private BtruncRadioIndication mBtruncRadioIndication = null;
    
    /**
     * Shared RIL object; supplies processIndication and owns both floor-grant registrant lists
     * read below.
     */
    private BtruncRilHidl mRil = null;

    public BtruncRadioIndicationV1(BtruncRadioIndication btruncRadioIndication,BtruncRilHidl ril){
        mBtruncRadioIndication = btruncRadioIndication;
        mRil=ril;
    }

    /**
     * 处理话权授予主动上报，按呼叫类型通知组呼或半双工呼叫的注册者
     */
    @Override
    public void btruncBCAPTTGIndV1(int msgId, BtruncGrpFloorGrantInfo_HIDLV1 hidlInfo)
            throws RemoteException
    {
        // The RIL is told about the indication before any decoding, so this happens even if a
        // later step throws.
        mRil.processIndication(msgId);
        MyLog.d(TAG,
                "[UNSL]< "
                +BtruncRilHidl.responseToString(1407));

        AudioDescription audioDescription = new AudioDescription();
        VideoDescription videoDescription = new VideoDescription();
        String transMsg = hidlInfo.transMsg;
        
        // The radio's call type is mapped to the unified value; the later branches test that
        // mapped value against 10.
        int callType = TypeConvertUtils.covertBtruncTypeToUnityCallType(hidlInfo.callType);

        CallAttribute callAttribute = CallAttributeConvert.fromBit( hidlInfo.callAttribute);
        String gdn = hidlInfo.gdn;
        int floorStatus  = hidlInfo.floorStatus;
        String e2eKey = hidlInfo.e2eKey;
        
        audioDescription.setIp(hidlInfo.audioDesc.ip);
        audioDescription.setPort(hidlInfo.audioDesc.port);
        // Codec support and AMR parameters arrive as packed ints and are expanded by the convert
        // classes.
        audioDescription.setSupport(SupportAudioCodecConvert.fromBit(hidlInfo.audioDesc.supportAudioCodec));
        audioDescription.setAmrPara(AmrParaConvert.fromBit(hidlInfo.audioDesc.armParam));
        

        videoDescription.setIp(hidlInfo.videoDesc.ip);
        videoDescription.setPort(hidlInfo.videoDesc.port);
        videoDescription.setSupportVideoCodec(SupportVideoCodecConvert.fromBit(hidlInfo.videoDesc.supportVideoCodec));
        videoDescription.setH264Param(H26XParameterConvert.fromBit(hidlInfo.videoDesc.h264Param));
        videoDescription.setH265Param(H26XParameterConvert.fromBit(hidlInfo.videoDesc.h265Param));
            
        int callId = hidlInfo.callId;
        int tsmCause  = hidlInfo.tsmCause;
        // If transMsg cannot be parsed, the exception is only printed and the grant is still built
        // and delivered with the container as it stands.
        BTruncContainer bTruncContainer=new BTruncContainer();
        try
        {
            bTruncContainer.fromAtData(transMsg);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        GrpFloorGrantInfo grantInfo = new GrpFloorGrantInfo(callType, callAttribute,gdn ,floorStatus , audioDescription, videoDescription, e2eKey,callId,tsmCause);
        grantInfo.setContainer(Container.convertToContainer(bTruncContainer));
        // 呼叫类型10为半双工呼叫
        if (null != mRil.mGroupFloorGrantRegistrants && grantInfo.getCallType() != 10)
        {
            MyLog.d(TAG,
                   "BTRUNC_UNSOL_COMMAND_BCAPTTG, mGroupFloorGrantRegistrants notify registrant");
            // The two conditions split on call type, so each indication reaches at most one
            // registrant list, and a list that is null is simply skipped.
            mRil.mGroupFloorGrantRegistrants.notifyRegistrants(new AsyncResult(null,
                    grantInfo,
                    null));
        }
        if (mRil.mCallFloorGrantRegistrants != null
                && grantInfo.getCallType() == 10)
        {
            MyLog.d(TAG,
                   "BTRUNC_UNSOL_COMMAND_BCAPTTG, half duplex mCallFloorGrantRegistrants notify registrant");
            // The half-duplex payload keeps only call id, type, floor state, media descriptions
            // and cause; group number, attributes, key and container are dropped.
            PcFloorGrantInfo pcFloorGrantInfo = new PcFloorGrantInfo(grantInfo.getCallId(),
                    grantInfo.getCallType(),
                    grantInfo.getFloorState(),
                    grantInfo.getAudioDescription(),
                    grantInfo.getVideoDescription(),
                    grantInfo.getTsmCause());
            mRil.mCallFloorGrantRegistrants.notifyRegistrants(new AsyncResult(null, pcFloorGrantInfo, null));
        }
    }

    public void UnsolMsg(int msgId, int subMsgId, RILUnsolMsgPayload rilUnsolMsgPayload) throws RemoteException {
        mBtruncRadioIndication.UnsolMsg(msgId,subMsgId,rilUnsolMsgPayload);
    }

}

/*
 * Receives unsolicited indications from the lteradio HIDL service, turns each into a framework
 * bean, and hands it to a registrant list held on the owning BtruncRilHidl. Generic payload
 * messages arrive through UnsolMsg, which unpacks an int or string array according to the message
 * id and passes it to a private handler. Typed callbacks read the HIDL struct fields directly.
 * Nearly every handler calls mRil.processIndication with the indication type before anything else,
 * then builds the result and notifies only when the matching registrant list on mRil is non-null.
 * The group-list and scan-group-list callbacks arrive in fragments, so partial lists and
 * completion flags are kept in instance fields between calls.
 */
package lte.trunk.ecomm.frmlib.atcomponent.hidl;

import android.text.TextUtils;

import java.util.ArrayList;

import lte.trunk.ecomm.common.utils.SecurityUtils;
import lte.trunk.ecomm.common.utils.registrantlist.AsyncResult;
import lte.trunk.ecomm.common.video.utils.ListUtil;
import lte.trunk.ecomm.frmlib.atcomponent.AbstractBtruncRil;
import lte.trunk.ecomm.frmlib.atcomponent.bean.BtruncGroupInfo;
import lte.trunk.ecomm.frmlib.atcomponent.bean.BtruncRegInfo;
import lte.trunk.ecomm.frmlib.atcomponent.convert.AmrParaConvert;
import lte.trunk.ecomm.frmlib.atcomponent.convert.CallAttributeConvert;
import lte.trunk.ecomm.frmlib.atcomponent.convert.H26XParameterConvert;
import lte.trunk.ecomm.frmlib.atcomponent.convert.NetworkCapabilityConvert;
import lte.trunk.ecomm.frmlib.atcomponent.convert.PrivateCallAttributeConvert;
import lte.trunk.ecomm.frmlib.atcomponent.convert.PrivateNetCapabilityConvert;
import lte.trunk.ecomm.frmlib.atcomponent.convert.SupportAudioCodecConvert;
import lte.trunk.ecomm.frmlib.atcomponent.convert.SupportVideoCodecConvert;
import lte.trunk.ecomm.frmlib.atcomponent.utils.ObjectSafetyUtils;
import lte.trunk.ecomm.frmlib.atcomponent.utils.TypeConvertUtils;
import lte.trunk.ecomm.frmlib.commandinterface.bean.AtVideoSourceInfo;
import lte.trunk.ecomm.frmlib.commandinterface.bean.AudioDescription;
import lte.trunk.ecomm.frmlib.commandinterface.bean.CallAttribute;
import lte.trunk.ecomm.frmlib.commandinterface.bean.GrpCallClosedInfo;
import lte.trunk.ecomm.frmlib.commandinterface.bean.GrpCallFloorInfo;
import lte.trunk.ecomm.frmlib.commandinterface.bean.GrpCallIncomingInfo;
import lte.trunk.ecomm.frmlib.commandinterface.bean.GrpFloorGrantInfo;
import lte.trunk.ecomm.frmlib.commandinterface.bean.GrpFloorReleaseInfo;
import lte.trunk.ecomm.frmlib.commandinterface.bean.PcFloorGrantInfo;
import lte.trunk.ecomm.frmlib.commandinterface.bean.PcFloorInfo;
import lte.trunk.ecomm.frmlib.commandinterface.bean.PcFloorReleaseInfo;
import lte.trunk.ecomm.frmlib.commandinterface.bean.PrivateCallAlertInfo;
import lte.trunk.ecomm.frmlib.commandinterface.bean.PrivateCallBreakIndInfo;
import lte.trunk.ecomm.frmlib.commandinterface.bean.PrivateCallConnectedInfo;
import lte.trunk.ecomm.frmlib.commandinterface.bean.PrivateCallIncomingInfo;
import lte.trunk.ecomm.frmlib.commandinterface.bean.PrivateCallMediaChangeInfo;
import lte.trunk.ecomm.frmlib.commandinterface.bean.PrivateCallProcessBaseInfo;
import lte.trunk.ecomm.frmlib.commandinterface.bean.PrivateCallProcessInfo;
import lte.trunk.ecomm.frmlib.commandinterface.bean.PrivateCallReleaseInfo;
import lte.trunk.ecomm.frmlib.commandinterface.bean.ServerListInfo;
import lte.trunk.ecomm.frmlib.commandinterface.bean.ShortMsgInfo;
import lte.trunk.ecomm.frmlib.commandinterface.bean.VideoDescription;
import lte.trunk.ecomm.frmlib.commandinterface.container.Container;
import lte.trunk.ecomm.frmlib.commandinterface.container.btrunc.BTruncContainer;
import lte.trunk.tapp.sdk.log.MyLog;

import vendor.tdtech.hardware.lteradio.V1_0.BtruncGroupCallFloorInfo_HIDL;
import vendor.tdtech.hardware.lteradio.V1_0.BtruncGroupInfo_HIDL;
import vendor.tdtech.hardware.lteradio.V1_0.BtruncGrpCallIncomingInfo_HIDL;
import vendor.tdtech.hardware.lteradio.V1_0.BtruncGrpFloorGrantInfo_HIDL;
import vendor.tdtech.hardware.lteradio.V1_0.BtruncGrpFloorReleaseInfo_HIDL;
import vendor.tdtech.hardware.lteradio.V1_0.BtruncPrivateCallBreakIndInfo_HIDL;
import vendor.tdtech.hardware.lteradio.V1_0.BtruncRegInfo_HIDL;
import vendor.tdtech.hardware.lteradio.V1_0.CallSpeakInfo;
import vendor.tdtech.hardware.lteradio.V1_0.IRadioIndication;
import vendor.tdtech.hardware.lteradio.V1_0.LTECallReleaseInfo;
import vendor.tdtech.hardware.lteradio.V1_0.LTERILIncomingCallInfo;
import vendor.tdtech.hardware.lteradio.V1_0.PrivateCallConnectedInfo_HIDL;
import vendor.tdtech.hardware.lteradio.V1_0.PrivateCallIncomingInfo_HIDL;
import vendor.tdtech.hardware.lteradio.V1_0.PrivateCallMediaChangeInfo_HIDL;
import vendor.tdtech.hardware.lteradio.V1_0.PrivateCallProcessBaseInfo_HIDL;
import vendor.tdtech.hardware.lteradio.V1_0.PttGroupList;
import vendor.tdtech.hardware.lteradio.V1_0.RILUnsolMsgPayload;
import vendor.tdtech.hardware.lteradio.V1_0.ServerListInfo_HIDL;

/**
 * Subclassing the generated IRadioIndication.Stub lets an instance be passed to the HIDL service
 * as a binder callback. Every non-empty handler routes its output through mRil's registrant lists
 * or helper methods.
 */
public class BtruncRadioIndication extends IRadioIndication.Stub {
    private static final String TAG = "BtruncRadioIndication";
    /**
     * Only the package-private constructor assigns this field, and every non-empty handler
     * dereferences it, starting with processIndication.
     */
    private BtruncRilHidl mRil;
    /**
     * Set when a group-list fragment with currentMsgNumber equal to msgCount arrives. While set,
     * the next fragment clears mBCGIUGrpList and starts a fresh assembly even if its number is not
     * 1.
     */
    private boolean mIsBCGIUAssembledCompleted = false; // 是否收集完所有分片后的grp
    /**
     * Same role as mIsBCGIUAssembledCompleted, but for the scan-group fragments that fill
     * mBGSUGrpList.
     */
    private boolean mIsBGSUAssembledCompleted = false; // 是否收集完所有分片的扫描组信息
    /**
     * Collects BtruncGroupInfo entries across group-list fragments. It is cleared when fragment 1
     * arrives, when a new fragment follows a completed assembly, and right after a completed list
     * is sent to registrants.
     */
    private ArrayList<BtruncGroupInfo> mBCGIUGrpList = new ArrayList<BtruncGroupInfo>(); // 接受分片grp列表
    /**
     * Collects group number strings across scan-group fragments, with the same clearing rules as
     * mBCGIUGrpList.
     */
    private ArrayList<String> mBGSUGrpList = new ArrayList<String>(); // 接受分片扫描组列表

    /**
     * Leaves mRil null, so any handler invoked on such an instance dereferences a null reference.
     */
    public BtruncRadioIndication() {

    }

    /**
     * Binds this callback to the RIL whose registrant lists and helpers the handlers use.
     */
    BtruncRadioIndication(BtruncRilHidl ril) {
        mRil = ril;
    }

    /**
     * Copies the payload's integer list nDatas into a new int array of the same length, unboxing
     * each element in order. An empty list yields a zero-length array. Example: nDatas [7, 3]
     * gives {7, 3}.
     */
    private int[] processInts(RILUnsolMsgPayload result) {
        int nInts = result.nDatas.size();
        int[] response = new int[nInts];

        for (int i = 0; i < nInts; i++) {
            response[i] = result.nDatas.get(i);
        }
        return response;
    }

    /**
     * Copies strDatas into a String array of the same length, casting each element in order. A
     * zero-length list gives an empty array, which handlers that read index 0 cannot accept.
     */
    private String[] processStrings(RILUnsolMsgPayload result) {
        String[] response;
        int nStrings = result.strDatas.size();
        response = new String[nStrings];
        for (int i = 0; i < nStrings; i++) {
            response[i] = (String) result.strDatas.get(i);
        }
        return response;
    }

    /**
     * Returns the payload's single integer field rather than the nDatas list.
     */
    private int processInt(RILUnsolMsgPayload result) {
        return result.nData;
    }

    /**
     * Returns the payload's single string field rather than the strDatas list.
     */
    private String processString(RILUnsolMsgPayload result) {
        return result.strData;
    }

    /**
     * Dispatches generic payload indications by respId. Ids 1403, 1404 and 1420 take the int list,
     * and 1401 and 1405 take the string list. Any other id is logged and dropped without calling
     * processIndication. Example: respId 1403 with nDatas [5, 16] reaches callReleaseInfo as
     * callId 5, cause 16.
     */
    public void UnsolMsg(int indicationType, int respId, RILUnsolMsgPayload resp) {
        MyLog.d(TAG, "[UNSL]< " + BtruncRilHidl.responseToString(respId));
        switch (respId) {
            case 1401:
                btruncSipTran(indicationType, processStrings(resp));
                break;
            case 1403:
                callReleaseInfo(indicationType, processInts(resp));
                break;
            case 1404:
                talkTimeOut(indicationType, processInts(resp));
                break;
            case 1405:
                groupCallVideoSource(indicationType, processStrings(resp));
                break;
            case 1420:
                rilConnectedInd(indicationType, processInts(resp));
                break;
            default:
                break;

        }
    }

    // 1401 SIP message transfer
    private void btruncSipTran(int indicationType, String[] rst) {
        // processIndication runs before the array is read. Only rst[0] is forwarded, so the
        // payload must hold at least one string or the next line throws
        // ArrayIndexOutOfBoundsException.
        mRil.processIndication(indicationType);
        String response = rst[0];
        if (mRil.mBtruncSipMsgRegistrants != null) {
            // The AsyncResult carries the raw SIP text as its result, with no user object and no
            // exception.
            mRil.mBtruncSipMsgRegistrants.notifyRegistrants(new AsyncResult(null, response, null));
            MyLog.d(TAG, "BTRUNC_UNSOL_COMMAND_BSIPTRAN msipTranRegistrant notifyRegistrant");
        }
    }

    // 1402 private call break-in indication
    @Override
    public void btruncBBREAKCALLIND(int indicationType, BtruncPrivateCallBreakIndInfo_HIDL info_HIDL) {
        // Copies the five break-in fields one to one into PrivateCallBreakIndInfo. No field is
        // validated or converted.
        mRil.processIndication(indicationType);
        MyLog.d(TAG, "[UNSL]< " + BtruncRilHidl.responseToString(1402));

        int callId = info_HIDL.callId;
        int priority = info_HIDL.priority;
        String breakNum = info_HIDL.breakNum;
        String breakName = info_HIDL.breakName;
        String breakShortNum = info_HIDL.breakShortNum;
        PrivateCallBreakIndInfo response = new PrivateCallBreakIndInfo(callId, priority, breakNum, breakName, breakShortNum);

        if (mRil.mBtruncBreakCallIndRegistrants != null) {
            MyLog.d(TAG, "mBtruncBreakCallIndRegistrants notifyRegistrant");
            mRil.mBtruncBreakCallIndRegistrants.notifyRegistrants(new AsyncResult(null, response, null));
        }
    }

    // 1403 callRelease
    private void callReleaseInfo(int indicationType, int[] rst) {
        // Requires at least two ints: index 0 is the call id and index 1 the release cause. Any
        // extra values are ignored.
        mRil.processIndication(indicationType);
        MyLog.d(TAG, "[UNSL]< " + BtruncRilHidl.responseToString(1403));

        int callId = rst[0];
        int cause = rst[1];

        PrivateCallReleaseInfo response = new PrivateCallReleaseInfo(callId, cause);

        // Without registrants the built PrivateCallReleaseInfo is simply discarded, although
        // processIndication has already run.
        if (mRil.mCallReleasedRegistrants != null) {
            MyLog.d(TAG, "mCallReleasedRegistrants notifyRegistrant");
            mRil.mCallReleasedRegistrants.notifyRegistrants(new AsyncResult(null, response, null));
        }
    }

    // 1404 talkTimeOut
    private void talkTimeOut(int indicationType, int[] rst) {
        mRil.processIndication(indicationType);
        MyLog.d(TAG, "[UNSL]< " + BtruncRilHidl.responseToString(1404));

        // Forwards the whole int array unchanged as the AsyncResult result. Listeners must index
        // it themselves, and an empty array is passed through as is.
        if (mRil.mBtruncTalkerTimeOutRegistrants != null) {
            MyLog.d(TAG, "mBtruncTalkerTimeOutRegistrants notifyRegistrant");
            mRil.mBtruncTalkerTimeOutRegistrants.notifyRegistrants(new AsyncResult(null, rst, null));
        }
    }

    // 1405 groupCallVideoSource
    private void groupCallVideoSource(int indicationType, String[] rst) {
        // Validation happens before processIndication, so a rejected payload is logged as an error
        // but is never acknowledged through the RIL.
        if (rst == null) {
            MyLog.e(TAG, "groupCallVideoSource error: ret is null");
            return;
        }
        int length = ListUtil.size(rst);
        // At least three strings are required: group number, ssrc and the rtrpPkg value. Example:
        // a payload of exactly three strings passes, and fpm stays null.
        if (length < 3) {
            MyLog.e(TAG, "groupCallVideoSource error: length of ret < 3 is true, length = " + length);
            return;
        }
        mRil.processIndication(indicationType);
        MyLog.d(TAG, "[UNSL]< " + BtruncRilHidl.responseToString(1405));

        String grpNum = rst[0];
        String ssrc = rst[1];
        String rtrpPkg = rst[2];
        String fpm = null;
        // A fourth string, when present, becomes fpm. Any strings past index 3 are ignored.
        if (length > 3) {
            fpm = rst[3];
        }

        AtVideoSourceInfo videoSourcesInfo = AbstractBtruncRil.createVideoSourceInfo(grpNum, ssrc, rtrpPkg,
                fpm);
        // Unlike the other handlers, this one delegates delivery to mRil.notifyVideoSourceInfo
        // instead of calling a registrant list directly.
        mRil.notifyVideoSourceInfo(videoSourcesInfo);
    }

    // 1406 btruncBCSIND
    @Override
    public void btruncBCSIND(int indicationType, BtruncGroupCallFloorInfo_HIDL info_HIDL) {
        mRil.processIndication(indicationType);
        MyLog.d(TAG, "[UNSL]< " + BtruncRilHidl.responseToString(1406));

        // Fields are copied unchanged into GrpCallFloorInfo. The callId decides below which
        // listener receives the event.
        int floorInfoType = info_HIDL.floorInfoType;
        String speakerNum = info_HIDL.speakerNum;
        String speakerName = info_HIDL.speakerName;
        String grpNum = info_HIDL.grpNum;
        String grpShortNum = info_HIDL.grpShortNum;
        String SpeakerShortNum = info_HIDL.SpeakerShortNum;
        int callId = info_HIDL.callId;

        GrpCallFloorInfo groupCallFloorInfo = new GrpCallFloorInfo(floorInfoType, speakerNum, speakerName, grpNum, grpShortNum,
                SpeakerShortNum, callId);

        // A callId of -1 means a group-call talker update, which goes whole to the group talker
        // registrants. The two conditions are complementary, so at most one list is notified per
        // indication.
        if (mRil.mGroupVoiceTalkerInfoRegistrants != null && groupCallFloorInfo.getCallId() == -1) {
            MyLog.d(TAG, "BTRUNC_UNSOL_COMMAND_BCSIND, notify registrant");
            mRil.mGroupVoiceTalkerInfoRegistrants.notifyRegistrants(new AsyncResult(null, groupCallFloorInfo, null));
        }

        if (mRil.mCallVoiceTalkerInfoRegistrants != null && groupCallFloorInfo.getCallId() != -1) {
            MyLog.d(TAG, "BTRUNC_UNSOL_COMMAND_BCSIND, half duplex mCallVoiceTalkerInfoRegistrants notify registrant");
            // For a non-group callId the event is repackaged as PcFloorInfo. The group number and
            // group short number are dropped, and only the floor type, speaker fields and callId
            // are kept.
            PcFloorInfo pcFloorInfo = new PcFloorInfo(groupCallFloorInfo.getFloorInfoType(), groupCallFloorInfo.getSpeakerNum(),
                    groupCallFloorInfo.getSpeakerName(), groupCallFloorInfo.getSpeakerShortNum(), groupCallFloorInfo.getCallId());
            mRil.mCallVoiceTalkerInfoRegistrants.notifyRegistrants(new AsyncResult(null, pcFloorInfo, null));
        }
    }

    // 1407 btruncBCAPTTGInd
    @Override
    public void btruncBCAPTTGInd(int indicationType, BtruncGrpFloorGrantInfo_HIDL info_HIDL) {
        mRil.processIndication(indicationType);
        MyLog.d(TAG, "[UNSL]< " + BtruncRilHidl.responseToString(1407));

        AudioDescription audioDescription = new AudioDescription();

        VideoDescription videoDescription = new VideoDescription();

        // The btrunc call type is converted to the unified call type first, so the value 10 tested
        // below is the converted type, not the raw HIDL value.
        int callType = TypeConvertUtils.covertBtruncTypeToUnityCallType(info_HIDL.callType);

        // The callAttribute bit field is decoded into a CallAttribute object by
        // CallAttributeConvert.
        CallAttribute callAttr = CallAttributeConvert.fromBit(info_HIDL.callAttribute);
        String gdn = info_HIDL.gdn;
        int floorState = info_HIDL.floorStatus;
        String e2eKey = info_HIDL.e2eKey;
        /* 填充音频消息内容 */
        audioDescription.setIp(info_HIDL.audioDesc.ip);
        audioDescription.setPort(info_HIDL.audioDesc.port);
        audioDescription.setSupport(SupportAudioCodecConvert.fromBit(info_HIDL.audioDesc.supportAudioCodec));
        audioDescription.setAmrPara(AmrParaConvert.fromBit(info_HIDL.audioDesc.armParam));

        /* 填充视频消息内容 */
        videoDescription.setIp(info_HIDL.videoDesc.ip);
        videoDescription.setPort(info_HIDL.videoDesc.port);
        videoDescription.setSupportVideoCodec(SupportVideoCodecConvert.fromBit(info_HIDL.videoDesc.supportVideoCodec));
        // The H.264 and H.265 parameter bit fields are both decoded by the same
        // H26XParameterConvert.fromBit.
        videoDescription.setH264Param(H26XParameterConvert.fromBit(info_HIDL.videoDesc.h264Param));
        videoDescription.setH265Param(H26XParameterConvert.fromBit(info_HIDL.videoDesc.h265Param));

        int callId = info_HIDL.callId;
        int tsmCause = info_HIDL.tsmCause;
        GrpFloorGrantInfo groupFloorGrantInfo;
        groupFloorGrantInfo = new GrpFloorGrantInfo(callType, callAttr, gdn, floorState, audioDescription, videoDescription, e2eKey,
                callId, tsmCause);

        // call type 10 is a half duplex private call
        if (mRil.mGroupFloorGrantRegistrants != null && groupFloorGrantInfo.getCallType() != 10) {
            MyLog.d(TAG, "BTRUNC_UNSOL_COMMAND_BCAPTTG, mGroupFloorGrantRegistrants notify registrant");
            mRil.mGroupFloorGrantRegistrants.notifyRegistrants(new AsyncResult(null, groupFloorGrantInfo, null));
        }

        if (mRil.mCallFloorGrantRegistrants != null && groupFloorGrantInfo.getCallType() == 10) {
            MyLog.d(TAG, "BTRUNC_UNSOL_COMMAND_BCAPTTG, half duplex mCallFloorGrantRegistrants notify registrant");
            // The private-call form keeps callId, callType, floor state, media descriptions and
            // tsmCause. It drops gdn, the call attribute and e2eKey.
            PcFloorGrantInfo pcFloorGrantInfo = new PcFloorGrantInfo(groupFloorGrantInfo.getCallId(), groupFloorGrantInfo.getCallType(),
                    groupFloorGrantInfo.getFloorState(), groupFloorGrantInfo.getAudioDescription(), groupFloorGrantInfo.getVideoDescription(),
                    groupFloorGrantInfo.getTsmCause());
            mRil.mCallFloorGrantRegistrants.notifyRegistrants(new AsyncResult(null, pcFloorGrantInfo, null));
        }
    }

    // 1408 group list update, reported in fragments
    @Override
    public void btruncBCGIUInd(int indicationType, int msgCount, int currentMsgNumber, int groupCount,
            ArrayList<BtruncGroupInfo_HIDL> btruncGroupinfoArry) {
        // Reused for each converted group entry before it is appended to mBCGIUGrpList.
        BtruncGroupInfo btruncGroupinfoArry_temp;
        mRil.processIndication(indicationType);
        MyLog.d(TAG, "[UNSL]< " + BtruncRilHidl.responseToString(1408));

        // Example with msgCount 3: fragment 1 clears the list, fragments 1 to 3 append, and
        // fragment 3 sets the flag and triggers the notification. A later fragment 2 would then
        // reset the list because the flag is still set.
        if (currentMsgNumber == 1 || mIsBCGIUAssembledCompleted) {
            mIsBCGIUAssembledCompleted = false;
            mBCGIUGrpList.clear();
        }

        // Each HIDL entry becomes a BtruncGroupInfo holding only the number, short number and
        // name. A groupCount of 0 skips every entry in this fragment, but the fragment still
        // counts toward completion below.
        for (BtruncGroupInfo_HIDL grpInfo_temp : btruncGroupinfoArry) {
            if (groupCount == 0) {
                break;
            }
            btruncGroupinfoArry_temp = new BtruncGroupInfo();
            btruncGroupinfoArry_temp.setGrpNum(grpInfo_temp.grpNum);
            btruncGroupinfoArry_temp.setGrpShortNum(grpInfo_temp.grpShortNum);
            btruncGroupinfoArry_temp.setGrpName(grpInfo_temp.grpName);
            mBCGIUGrpList.add(btruncGroupinfoArry_temp);
        }

        // Completion depends only on currentMsgNumber equal to msgCount. Missing or reordered
        // fragments are not detected, and a single-fragment update (1 of 1) completes at once.
        if (currentMsgNumber == msgCount) {
            mIsBCGIUAssembledCompleted = true;
            MyLog.d(TAG, "notify mBCGIUGrpList.size=" + mBCGIUGrpList.size());
        }
        if (mRil.mBtruncGroupListUpdateRegistrants != null && mIsBCGIUAssembledCompleted) {
            MyLog.d(TAG, "mBtruncGroupListUpdateRegistrants notifyRegistrant");
            // The clone is a shallow ArrayList copy, so listeners keep their own list when the
            // field is cleared right after. The BtruncGroupInfo objects are shared. If no
            // registrants exist, the list is not cleared here, but the set flag makes the next
            // fragment reset it.
            mRil.mBtruncGroupListUpdateRegistrants.notifyRegistrants(new AsyncResult(null, mBCGIUGrpList.clone(), null));
            mBCGIUGrpList.clear();
        }
    }

    // 1409 callIncoming
    @Override
    public void btruncBCTICNInd(int indicationType, PrivateCallIncomingInfo_HIDL info_HIDL) {
        mRil.processIndication(indicationType);
        MyLog.d(TAG, "[UNSL]< " + BtruncRilHidl.responseToString(1409));

        // Private incoming calls fill the same address and codec fields as group grants, plus
        // fixed values: audio payload 114 at 8000 Hz, and video FIR status -1 at 90000 Hz. The
        // same fixed values recur in the proceeding, connected and media-change handlers.
        AudioDescription audioDescription = new AudioDescription();
        VideoDescription videoDescription = new VideoDescription();

        int callId = info_HIDL.callId;
        // The call type is converted to the unified type in the same way as in the group-grant
        // handler.
        int callType = TypeConvertUtils.covertBtruncTypeToUnityCallType(info_HIDL.callType);
        CallAttribute callAttr = CallAttributeConvert.fromBit(info_HIDL.callAttribute);
        String callingNum = info_HIDL.callingNum;
        int callPriority = info_HIDL.callPriority;
        String e2eKey = info_HIDL.e2eKey;

        /* 填充音频消息内容 */
        audioDescription.setIp(info_HIDL.audioDesc.ip);
        audioDescription.setPort(info_HIDL.audioDesc.port);
        audioDescription.setSupport(SupportAudioCodecConvert.fromBit(info_HIDL.audioDesc.supportAudioCodec));
        audioDescription.setAmrPara(AmrParaConvert.fromBit(info_HIDL.audioDesc.armParam));
        audioDescription.setAudioPayLoad(114);
        audioDescription.setAudioSampleRate(8000);

        /* 填充视频消息内容 */
        videoDescription.setIp(info_HIDL.videoDesc.ip);
        videoDescription.setPort(info_HIDL.videoDesc.port);
        videoDescription.setSupportVideoCodec(SupportVideoCodecConvert.fromBit(info_HIDL.videoDesc.supportVideoCodec));
        videoDescription.setH264Param(H26XParameterConvert.fromBit(info_HIDL.videoDesc.h264Param));
        videoDescription.setH265Param(H26XParameterConvert.fromBit(info_HIDL.videoDesc.h265Param));
        videoDescription.setFirStatus(-1);
        videoDescription.setVideoSampleRate(90000);
        String transMsg = info_HIDL.transMsg;
        // If fromAtData throws, the stack trace is printed and the handler carries on. The
        // container is passed on in whatever state parsing left it, so one bad transMsg does not
        // block the incoming-call event.
        BTruncContainer container = new BTruncContainer();
        try {
            container.fromAtData(transMsg);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The struct is logged through ObjectSafetyUtils rather than printed directly.
        MyLog.i(TAG, "btruncBCTICNInd info:" + ObjectSafetyUtils.getPrivateCallIncomingInfoHidlSecurely(info_HIDL));
        // The parsed BTruncContainer is wrapped by Container.convertToContainer before it is
        // stored in the bean.
        PrivateCallIncomingInfo response = new PrivateCallIncomingInfo(callId, callingNum, callType, callAttr, callPriority,
                audioDescription, videoDescription, e2eKey, Container.convertToContainer(container));
        if (mRil.mCallIncommingRegistrants != null) {
            MyLog.d(TAG, "mCallIncommingRegistrants notifyRegistrant");
            mRil.mCallIncommingRegistrants.notifyRegistrants(new AsyncResult(null, response, null));
        }
    }

    // 1410 call proceeding / alerting
    public void btruncBCTOCPInd(int indicationType, PrivateCallProcessBaseInfo_HIDL info_HIDL) {
        mRil.processIndication(indicationType);
        MyLog.d(TAG, "[UNSL]< " + BtruncRilHidl.responseToString(1410));

        AudioDescription audioDescription = new AudioDescription();

        VideoDescription videoDescription = new VideoDescription();

        int callId = info_HIDL.callId;
        // callStatus selects both the bean class and the registrant list below.
        int callStatus = info_HIDL.callStatus;
        int callType = TypeConvertUtils.covertBtruncTypeToUnityCallType(info_HIDL.callType);
        CallAttribute callAttr = CallAttributeConvert.fromBit(info_HIDL.callAttribute);
        int callPriority = info_HIDL.callPriority;
        String e2eKey = info_HIDL.e2eKey;

        /* 填充音频消息内容 */
        audioDescription.setIp(info_HIDL.audioDesc.ip);
        audioDescription.setPort(info_HIDL.audioDesc.port);
        audioDescription.setSupport(SupportAudioCodecConvert.fromBit(info_HIDL.audioDesc.supportAudioCodec));
        audioDescription.setAmrPara(AmrParaConvert.fromBit(info_HIDL.audioDesc.armParam));
        audioDescription.setAudioPayLoad(114);
        audioDescription.setAudioSampleRate(8000);

        /* 填充视频消息内容 */
        videoDescription.setIp(info_HIDL.videoDesc.ip);
        videoDescription.setPort(info_HIDL.videoDesc.port);
        videoDescription.setSupportVideoCodec(SupportVideoCodecConvert.fromBit(info_HIDL.videoDesc.supportVideoCodec));
        videoDescription.setH264Param(H26XParameterConvert.fromBit(info_HIDL.videoDesc.h264Param));
        videoDescription.setH265Param(H26XParameterConvert.fromBit(info_HIDL.videoDesc.h265Param));
        videoDescription.setFirStatus(-1);
        videoDescription.setVideoSampleRate(90000);

        MyLog.i(TAG, "btruncBCTOCPInd info:" + ObjectSafetyUtils.getPrivateCallProcessBaseInfoHidl(info_HIDL));

        // Declared as the base type so that either subclass can be delivered through the same
        // notify calls.
        PrivateCallProcessBaseInfo info;

        // status 0: proceeding, 2: alerting
        if (callStatus == 0) {
            info = new PrivateCallProcessInfo(callId, callStatus, callType, callAttr, callPriority, audioDescription, videoDescription,
                    e2eKey);
        } else {
            info = new PrivateCallAlertInfo(callId, callStatus, callType, callAttr, callPriority, audioDescription, videoDescription,
                    e2eKey);
        }

        // Proceeding and alerting are tested against the stored status, so at most one list is
        // notified per indication.
        if (mRil.mCallProceedingRegistrants != null && info.getCallStatus() == 0) {
            MyLog.d(TAG, "BTRUNC_UNSOL_COMMAND_BCTOCP, mCallProceedingRegistrants notify registrant");
            mRil.mCallProceedingRegistrants.notifyRegistrants(new AsyncResult(null, info, null));
        }

        if (mRil.mCallAlertingRegistrants != null && info.getCallStatus() == 2) {
            MyLog.d(TAG, "BTRUNC_UNSOL_COMMAND_BCTOCP, mCallAlertingRegistrants notify registrant");
            mRil.mCallAlertingRegistrants.notifyRegistrants(new AsyncResult(null, info, null));
        }
    }

    /**
     * 连接事件
     */
    @Override
    public void btruncBCTCCInd(int indicationType, PrivateCallConnectedInfo_HIDL info_HIDL) {
        // Connected events carry only the callId, the two media descriptions and the parsed
        // container. The call type, priority and e2eKey fields are not read.
        PrivateCallConnectedInfo response;
        mRil.processIndication(indicationType);
        MyLog.d(TAG, "[UNSL]< " + BtruncRilHidl.responseToString(1411));

        AudioDescription audioDescription = new AudioDescription();

        VideoDescription videoDescription = new VideoDescription();

        int callId = info_HIDL.callId;
        /* 填充音频消息内容 */
        audioDescription.setIp(info_HIDL.audioDesc.ip);
        audioDescription.setPort(info_HIDL.audioDesc.port);
        audioDescription.setSupport(SupportAudioCodecConvert.fromBit(info_HIDL.audioDesc.supportAudioCodec));
        audioDescription.setAmrPara(AmrParaConvert.fromBit(info_HIDL.audioDesc.armParam));
        audioDescription.setAudioPayLoad(114);
        audioDescription.setAudioSampleRate(8000);

        /* 填充视频消息内容 */
        videoDescription.setIp(info_HIDL.videoDesc.ip);
        videoDescription.setPort(info_HIDL.videoDesc.port);
        videoDescription.setSupportVideoCodec(SupportVideoCodecConvert.fromBit(info_HIDL.videoDesc.supportVideoCodec));
        videoDescription.setH264Param(H26XParameterConvert.fromBit(info_HIDL.videoDesc.h264Param));
        videoDescription.setH265Param(H26XParameterConvert.fromBit(info_HIDL.videoDesc.h265Param));
        videoDescription.setFirStatus(-1);
        videoDescription.setVideoSampleRate(90000);
        String transMsg = info_HIDL.transMsg;
        // A parse failure is handled as in btruncBCTICNInd: it is printed, and the container is
        // still sent.
        BTruncContainer container = new BTruncContainer();
        try {
            container.fromAtData(transMsg);
        } catch (Exception e) {
            e.printStackTrace();
        }
        MyLog.i(TAG, "btruncBCTCCInd info:" + ObjectSafetyUtils.getPrivateCallConnectedInfoHidlSecurely(info_HIDL));
        // The connected bean receives the converted container, matching the incoming-call handler.
        response = new PrivateCallConnectedInfo(callId, audioDescription, videoDescription, Container.convertToContainer(container));

        if (mRil.mCallConnectedRegistrants != null) {
            MyLog.d(TAG, "mCallConnectedRegistrants notifyRegistrant");
            mRil.mCallConnectedRegistrants.notifyRegistrants(new AsyncResult(null, response, null));
        }
    }

    // 1412 media change
    public void btruncBCMODInd(int indicationType, PrivateCallMediaChangeInfo_HIDL info_HIDL) {
        mRil.processIndication(indicationType);
        MyLog.d(TAG, "[UNSL]< " + BtruncRilHidl.responseToString(1412));

        // Media-change events rebuild the full audio and video descriptions with the same fixed
        // rates and FIR status as the other private-call handlers.
        int callId = info_HIDL.callId;
        AudioDescription audioDescription = new AudioDescription();

        VideoDescription videoDescription = new VideoDescription();
        /* 填充音频消息内容 */
        audioDescription.setIp(info_HIDL.audioDesc.ip);
        audioDescription.setPort(info_HIDL.audioDesc.port);
        audioDescription.setSupport(SupportAudioCodecConvert.fromBit(info_HIDL.audioDesc.supportAudioCodec));
        audioDescription.setAmrPara(AmrParaConvert.fromBit(info_HIDL.audioDesc.armParam));
        audioDescription.setAudioPayLoad(114);
        audioDescription.setAudioSampleRate(8000);

        /* 填充视频消息内容 */
        videoDescription.setIp(info_HIDL.videoDesc.ip);
        videoDescription.setPort(info_HIDL.videoDesc.port);
        videoDescription.setSupportVideoCodec(SupportVideoCodecConvert.fromBit(info_HIDL.videoDesc.supportVideoCodec));
        videoDescription.setH264Param(H26XParameterConvert.fromBit(info_HIDL.videoDesc.h264Param));
        videoDescription.setH265Param(H26XParameterConvert.fromBit(info_HIDL.videoDesc.h265Param));
        videoDescription.setFirStatus(-1);
        videoDescription.setVideoSampleRate(90000);

        // msgType and cause are passed through undecoded. Interpreting them is left to the
        // PrivateCallMediaChangeInfo consumers.
        int msgType = info_HIDL.msgType;
        int cause = info_HIDL.cause;

        PrivateCallMediaChangeInfo response = new PrivateCallMediaChangeInfo(callId, audioDescription, videoDescription, msgType, cause);

        if (mRil.mCallMediaChangedRegistrants != null) {
            MyLog.d(TAG, "mCallMediaChangedRegistrants notifyRegistrant");
            mRil.mCallMediaChangedRegistrants.notifyRegistrants(new AsyncResult(null, response, null));
        }
    }

    // 1413 scan group list update, reported in fragments
    @Override
    public void btruncBGSUInd(int indicationType, int msgCount, int currentMsgNumber, int groupCount, ArrayList<String> gdnArr) {

        // Follows the same fragment protocol as btruncBCGIUInd, but collects plain group number
        // strings into mBGSUGrpList.
        mRil.processIndication(indicationType);
        MyLog.d(TAG, "[UNSL]< " + BtruncRilHidl.responseToString(1413));

        // Resets on fragment 1 or after a completed assembly. Example: msgCount 2 with fragments
        // carrying ["a"] and ["b","c"] notifies ["a","b","c"] when fragment 2 arrives.
        if (currentMsgNumber == 1 || mIsBGSUAssembledCompleted) {
            mIsBGSUAssembledCompleted = false;
            mBGSUGrpList.clear();
        }
        // A groupCount of 0 adds nothing from this fragment. Otherwise every string in gdnArr is
        // appended, whatever groupCount says.
        for (int i = 0; i < gdnArr.size(); i++) {
            if (groupCount == 0) {
                break;
            }
            mBGSUGrpList.add(gdnArr.get(i));
        }
        if (currentMsgNumber == msgCount) {
            mIsBGSUAssembledCompleted = true;
            MyLog.d(TAG, "notify mBGSUGrpList.size=" + mBGSUGrpList.size());
        }
        if (mRil.mBtruncScanGrpListUpdateRegistrants != null && mIsBGSUAssembledCompleted) {
            MyLog.d(TAG, "mBtruncScanGrpListUpdateRegistrants notifyRegistrant");
            // A shallow clone is sent so that clearing the field next does not empty the
            // listeners' list. The strings themselves are shared.
            mRil.mBtruncScanGrpListUpdateRegistrants.notifyRegistrants(new AsyncResult(null, mBGSUGrpList.clone(), null));
            mBGSUGrpList.clear();
        }
    }

    /**
     * Handles id 1414: wraps the group number and cause in GrpCallClosedInfo and notifies the
     * group-closed registrants.
     */
    @Override
    public void btruncBCTGRInd(int indicationType, String gdn, int cause) {
        mRil.processIndication(indicationType);
        MyLog.d(TAG, "[UNSL]< " + BtruncRilHidl.responseToString(1414));
        GrpCallClosedInfo info = new GrpCallClosedInfo(gdn, cause);
        if (mRil.mGroupClosedRegistrants != null) {
            MyLog.d(TAG, "mGroupClosedRegistrants notifyRegistrant");
            mRil.mGroupClosedRegistrants.notifyRegistrants(new AsyncResult(null, info, null));
        }
    }

    /**
     * Handles id 1415, a floor release. Like btruncBCSIND, it uses callId -1 to choose between the
     * group and half-duplex private-call listeners.
     */
    @Override
    public void btruncBGCTCRInd(int indicationType, BtruncGrpFloorReleaseInfo_HIDL grpFloorReleaseInfo_HIDL) {
        mRil.processIndication(indicationType);
        MyLog.d(TAG, "[UNSL]< " + BtruncRilHidl.responseToString(1415));
        String grpNum = grpFloorReleaseInfo_HIDL.grpNum;

        int cause = grpFloorReleaseInfo_HIDL.cause;
        int callId = grpFloorReleaseInfo_HIDL.callId;
        // callType is taken raw here, without the unified-type conversion used by the grant and
        // incoming handlers.
        int callType = grpFloorReleaseInfo_HIDL.callType;
        GrpFloorReleaseInfo grpFloorReleaseInfo = new GrpFloorReleaseInfo(grpNum, cause, callId, callType);
        if (mRil.mGroupFloorReleaseRegistrants != null && grpFloorReleaseInfo.getCallId() == -1) {
            MyLog.d(TAG, "BTRUNC_UNSOL_COMMAND_BGCTCR, mGroupFloorReleaseRegistrants notify registrant");
            mRil.mGroupFloorReleaseRegistrants.notifyRegistrants(new AsyncResult(null, grpFloorReleaseInfo, null));
        }
        // The private-call form keeps only the cause, callId and callType. The group number is
        // dropped.
        if (mRil.mCallFloorReleaseRegistrants != null && grpFloorReleaseInfo.getCallId() != -1) {
            MyLog.d(TAG, "BTRUNC_UNSOL_COMMAND_BGCTCR, half duplex mCallFloorReleaseRegistrants notify registrant");
            PcFloorReleaseInfo pcFloorReleaseInfo = new PcFloorReleaseInfo(grpFloorReleaseInfo.getCause(), grpFloorReleaseInfo.getCallId(),
                    grpFloorReleaseInfo.getCallType());
            mRil.mCallFloorReleaseRegistrants.notifyRegistrants(new AsyncResult(null, pcFloorReleaseInfo, null));
        }
    }

    /**
     * Handles id 1416, a short message. The bean's data is actualAddress followed directly by pdu.
     * An empty or null pdu leaves data equal to the address. Example: address "A1" and pdu "B2"
     * give "A1B2".
     */
    public void btruncBCMSGInd(int indicationType, int type, int length_smscaddr, String actualAddress, String pdu) {
        mRil.processIndication(indicationType);
        MyLog.d(TAG, "[UNSL]< " + BtruncRilHidl.responseToString(1416));
        String data = actualAddress;
        if (!TextUtils.isEmpty(pdu)) {
            data += pdu;
        }

        // length_smscaddr is passed along unchanged. Listeners can use it to locate where the
        // address ends inside data.
        ShortMsgInfo response = new ShortMsgInfo(type, length_smscaddr, data);
        if (mRil.mBtruncShortMsgRegistrants != null) {
            MyLog.d(TAG, "BTRUNC_UNSOL_COMMAND_BCMSG, mBtruncShortMsgRegistrants notify registrant");
            mRil.mBtruncShortMsgRegistrants.notifyRegistrants(new AsyncResult(null, response, null));
        }
    }

    // 1417 btruncBGCTICNInd
    @Override
    public void btruncBGCTICNInd(int indicationType, BtruncGrpCallIncomingInfo_HIDL info_HIDL) {
        mRil.processIndication(indicationType);
        MyLog.d(TAG, "[UNSL]< " + BtruncRilHidl.responseToString(1417));

        // The bean's group number comes from the HIDL gdn field.
        String grpNum = info_HIDL.gdn;
        int callType = TypeConvertUtils.covertBtruncTypeToUnityCallType(info_HIDL.callType);
        CallAttribute callAttr = CallAttributeConvert.fromBit(info_HIDL.callAttribute);
        int callPriority = info_HIDL.callPriority;
        String callingNum = info_HIDL.callingNum;
        String e2eKey = info_HIDL.e2eKey;
        // Sensitive values such as numbers, addresses, ports and e2eKey are wrapped in
        // SecurityUtils.toSafeText before logging. Codec and parameter bit fields are logged raw.
        MyLog.d(TAG, "btruncBGCTICNInd grpNum=" + SecurityUtils.toSafeText(grpNum) + " callType=" + callType + " callAttr=" + callAttr
                + " callPriority=" + callPriority + " callingNum=" + SecurityUtils.toSafeText(callingNum) + " ip="
                + SecurityUtils.toSafeText(info_HIDL.audioDesc.ip) + " port=" + SecurityUtils.toSafeText(String.valueOf(info_HIDL.audioDesc.port))
                + " audiosupport=" + info_HIDL.audioDesc.supportAudioCodec + " armParam=" + info_HIDL.audioDesc.armParam + " vip="
                + SecurityUtils.toSafeText(info_HIDL.videoDesc.ip) + " vport=" + SecurityUtils.toSafeText(String.valueOf(info_HIDL.videoDesc.port))
                + " vcodec=" + info_HIDL.videoDesc.supportVideoCodec + " h264=" + info_HIDL.videoDesc.h264Param + " h255="
                + info_HIDL.videoDesc.h265Param + " e2eKey=" + SecurityUtils.toSafeText(e2eKey));
        AudioDescription audioDescription = new AudioDescription();
        VideoDescription videoDescription = new VideoDescription();
        /* 填充音频消息内容 */
        audioDescription.setIp(info_HIDL.audioDesc.ip);
        audioDescription.setPort(info_HIDL.audioDesc.port);
        audioDescription.setSupport(SupportAudioCodecConvert.fromBit(info_HIDL.audioDesc.supportAudioCodec));
        audioDescription.setAmrPara(AmrParaConvert.fromBit(info_HIDL.audioDesc.armParam));

        /* 填充视频消息内容 */
        videoDescription.setIp(info_HIDL.videoDesc.ip);
        videoDescription.setPort(info_HIDL.videoDesc.port);
        videoDescription.setSupportVideoCodec(SupportVideoCodecConvert.fromBit(info_HIDL.videoDesc.supportVideoCodec));
        videoDescription.setH264Param(H26XParameterConvert.fromBit(info_HIDL.videoDesc.h264Param));
        videoDescription.setH265Param(H26XParameterConvert.fromBit(info_HIDL.videoDesc.h265Param));
        String transMsg = info_HIDL.transMsg;
        // The parse error is swallowed as in the other handlers. Here the BTruncContainer itself
        // goes into GrpCallIncomingInfo, whereas the private-call handlers pass
        // Container.convertToContainer(container).
        BTruncContainer container = new BTruncContainer();
        try {
            container.fromAtData(transMsg);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The private call attribute bit field is decoded separately by
        // PrivateCallAttributeConvert when the bean is built.
        int privateCallAttr = info_HIDL.privateCallAttribute;

        GrpCallIncomingInfo response = new GrpCallIncomingInfo(grpNum, callType, callPriority, callingNum, e2eKey, callAttr, audioDescription,
                videoDescription, container, PrivateCallAttributeConvert.fromBit(privateCallAttr));
        // notifyRegistrants
        if (mRil.mGroupSetupRegistrants != null) {
            MyLog.d(TAG, "mGroupSetupRegistrants notifyRegistrant");
            mRil.mGroupSetupRegistrants.notifyRegistrants(new AsyncResult(null, response, null));
        }
    }

    // 1418 registration status
    @Override
    public void btruncBCREGInd(int indicationType, BtruncRegInfo_HIDL btruncRegInfo_HIDL) {
        // Handles id 1418, registration status. Scalar fields are copied, the capability bit
        // fields are decoded, transMsg is parsed, and the server list is filtered before
        // notification.
        mRil.processIndication(indicationType);
        MyLog.d(TAG, "[UNSL]< " + BtruncRilHidl.responseToString(1418));


        int status = btruncRegInfo_HIDL.status;
        int cause = btruncRegInfo_HIDL.cause;
        String subBCDNum = btruncRegInfo_HIDL.subBCDNum;
        String userName = btruncRegInfo_HIDL.userName;
        String emergencyPrivateNum = btruncRegInfo_HIDL.emergencyPrivateNum;
        String emergencyGrpNum = btruncRegInfo_HIDL.emergencyGrpNum;
        int netTrunkCapability = btruncRegInfo_HIDL.netTrunkCapability;
        MyLog.d(TAG, "btruncBCREGInd status=" + status + " cause=" + cause + " subBCDNum=" + SecurityUtils.toSafeText(subBCDNum) + " userName="
                + SecurityUtils.toSafeText(userName) + " emergencyPrivateNum=" + SecurityUtils.toSafeText(emergencyPrivateNum) + " emergencyGrpNum="
                + SecurityUtils.toSafeText(emergencyGrpNum) + " netTrunkCapability=" + netTrunkCapability);
        int privateNetCap = btruncRegInfo_HIDL.privateNetCap;
        String transMsg = btruncRegInfo_HIDL.transMsg;
        // A parse failure is only printed; the container is still converted and delivered.
        BTruncContainer container = new BTruncContainer();
        try {
            container.fromAtData(transMsg);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ArrayList<ServerListInfo> serverList = new ArrayList<ServerListInfo>();
        // Exactly ten serverListInfo entries are read, so the HIDL list must hold at least ten or
        // get throws IndexOutOfBoundsException. Entries past index 9 are ignored.
        for (int i = 0; i < 10; i++) {
            int serverType = btruncRegInfo_HIDL.serverListInfo.get(i).serverType;
            int port = btruncRegInfo_HIDL.serverListInfo.get(i).port;
            String ipAddr = btruncRegInfo_HIDL.serverListInfo.get(i).ipAddr;

            // skip invalid entries
            if (serverType == -1 || port == -1
                    || TextUtils.isEmpty(ipAddr)) {
                continue;
            }
            MyLog.d(TAG, "serverList i = " + i + ", serverType = " + serverType + ", port = " + SecurityUtils.toSafeText(String.valueOf(port))
                    + ", ipAddr = " + SecurityUtils.toSafeText(ipAddr));
            serverList.add(new ServerListInfo(serverType, port, ipAddr));
        }

        // The network trunk capability and private net capability bit fields are decoded by their
        // converters when the bean is built.
        BtruncRegInfo response = new BtruncRegInfo(status, cause, subBCDNum, userName, emergencyPrivateNum, emergencyGrpNum,
                NetworkCapabilityConvert.fromBit(netTrunkCapability), PrivateNetCapabilityConvert.fromBit(privateNetCap),
                Container.convertToContainer(container), serverList);
        // notifyRegistrants
        if (mRil.mBtruncRegisterStatusRegistrants != null) {
            MyLog.d(TAG, "mBtruncRegisterStatusRegistrants notifyRegistrant");
            mRil.mBtruncRegisterStatusRegistrants.notifyRegistrants(new AsyncResult(null, response, null));
        }
    }

    /**
     * Handles id 1420. The value at index 0 is stored on the RIL as its version, and no registrant
     * list is notified.
     */
    private void rilConnectedInd(int indicationType, int[] rst) {
        mRil.processIndication(indicationType);
        MyLog.d(TAG, "[UNSL]< " + BtruncRilHidl.responseToString(1420));

        // Requires at least one int. Any further values are ignored.
        int rilVersion = rst[0];
        MyLog.d(TAG, "rilConnectedInd rilVersion=" + rilVersion + ", mBtruncRILConnectedRegistrants notifyRegistrant");
        // btrunc，这里应该设置rilVersion，不能调监听、、、
        mRil.setRilVersion(rilVersion);
    }

    /**
     * This and the following overrides through breakCallIndInd have empty bodies. Their
     * indications are accepted and dropped, and processIndication is not called for them.
     */
    @Override
    public void responseRilSignalStrengthInd(int indicationType, int signalValue) {

    }

    @Override
    public void radioStateChangedInd(int indicationType, int radioState) {

    }

    @Override
    public void callReleaseInd(int indicationType, LTECallReleaseInfo releaseInfo) {

    }

    @Override
    public void callRingInd(int indicationType, LTERILIncomingCallInfo info) {

    }

    @Override
    public void groupListUpdateInd(int indicationType, PttGroupList groupInfo) {

    }

    @Override
    public void callSpeakInd(int indicationType, CallSpeakInfo speakerInfo) {

    }

    @Override
    public void pttStateSyncInd(int indicationType) {

    }

    @Override
    public void nitzTimeReceivedInd(int indicationType, String nitzTime, long receivedTime) {

    }

    @Override
    public void breakCallIndInd(int indicationType, int priority, String identity) {

    }

}

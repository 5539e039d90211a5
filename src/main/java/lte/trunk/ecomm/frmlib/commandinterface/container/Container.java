/*
 * Holds one message's set of optional video-call fields, each a BaseField, and lets callers test,
 * merge, copy, convert and print them. The constructor puts every named field into mFields so that
 * hasValue can scan them as a group, while each field object also stays reachable through its own
 * public reference. updateContainer merges a newer container into an older one by taking over each
 * field object that carries a value. convertToContainer builds a fresh container from a
 * BTruncContainer field by field, with private helpers translating the status list, the capability
 * flags, the codec flags and the resolution flags. toString prints every field directly, while
 * validFieldsToString hands each labelled field to StringUtil to build its text.
 */
package lte.trunk.ecomm.frmlib.commandinterface.container;

import java.util.ArrayList;
import java.util.List;

import lte.trunk.ecomm.common.video.Verifiable;
import lte.trunk.ecomm.common.video.utils.StringUtil;
import lte.trunk.ecomm.frmlib.commandinterface.container.btrunc.BTruncContainer;
import lte.trunk.ecomm.frmlib.commandinterface.container.btrunc.field.BtruncCameraStatusQueryResult;
import lte.trunk.ecomm.frmlib.commandinterface.container.btrunc.field.BtruncPriorityResolution;
import lte.trunk.ecomm.frmlib.commandinterface.container.btrunc.field.BtruncPriorityVideoCodec;
import lte.trunk.ecomm.frmlib.commandinterface.container.btrunc.field.BtruncUECameraCapability;
import lte.trunk.ecomm.frmlib.commandinterface.container.field.AmbaCameraIndication;
import lte.trunk.ecomm.frmlib.commandinterface.container.field.AudioMuteIndicate;
import lte.trunk.ecomm.frmlib.commandinterface.container.field.BaseField;
import lte.trunk.ecomm.frmlib.commandinterface.container.field.CallReUploadMissPacketIndicate;
import lte.trunk.ecomm.frmlib.commandinterface.container.field.CameraIndicate;
import lte.trunk.ecomm.frmlib.commandinterface.container.field.CameraStatusQuery;
import lte.trunk.ecomm.frmlib.commandinterface.container.field.CameraStatusQueryResult;
import lte.trunk.ecomm.frmlib.commandinterface.container.field.CellId;
import lte.trunk.ecomm.frmlib.commandinterface.container.field.CloudControlCommand;
import lte.trunk.ecomm.frmlib.commandinterface.container.field.CryptoInfo;
import lte.trunk.ecomm.frmlib.commandinterface.container.field.FixCameraInfo;
import lte.trunk.ecomm.frmlib.commandinterface.container.field.ForwardPassSequence;
import lte.trunk.ecomm.frmlib.commandinterface.container.field.MDCInfo;
import lte.trunk.ecomm.frmlib.commandinterface.container.field.NASVersion;
import lte.trunk.ecomm.frmlib.commandinterface.container.field.PriorityResolution;
import lte.trunk.ecomm.frmlib.commandinterface.container.field.PriorityVideoCodec;
import lte.trunk.ecomm.frmlib.commandinterface.container.field.RobRightIndicate;
import lte.trunk.ecomm.frmlib.commandinterface.container.field.SendReciveIndication;
import lte.trunk.ecomm.frmlib.commandinterface.container.field.UECameraCapability;
import lte.trunk.ecomm.frmlib.commandinterface.container.field.UEInfo;
import lte.trunk.ecomm.frmlib.commandinterface.container.field.VideoGroupNumber;
import lte.trunk.ecomm.frmlib.commandinterface.container.field.WittenNumber;

/**
 * Implements Cloneable so that super.clone in clone succeeds rather than throwing, and Verifiable,
 * whose validFieldsToString is overridden at the end of the class. Adding a field means touching
 * the declaration, the constructor, clone, updateContainer, toString and validFieldsToString,
 * because each lists the fields by hand.
 */
public class Container implements Cloneable, Verifiable {

    /**
     * Generic list view of the named fields, filled by the constructor in declaration order and
     * read by hasValue. It is public and mutable, so callers can add to or replace its entries; at
     * construction its entries are the very same objects as the named fields.
     */
    public ArrayList<BaseField> mFields = new ArrayList<BaseField>();

    /**
     * Filled by convertToContainer from the source's isTDMdc flag through setTdMdc.
     */
    public MDCInfo mdcInfo = new MDCInfo();

    /**
     * convertToContainer sets the UE type here as 1 when the source reports a car type and 0
     * otherwise.
     */
    public UEInfo ueInfo = new UEInfo();

    /**
     * convertToContainer copies two flags into this field, cloud control capability and fixed
     * camera indicate, both together whenever the source field has a value.
     */
    public FixCameraInfo fixCameraInfo = new FixCameraInfo();

    /**
     * convertToContainer copies three values here together: pTZCc, pTZCv and targetUDN.
     */
    public CloudControlCommand cloudControlCommand = new CloudControlCommand();

    public CameraStatusQuery cameraStatusQuery = new CameraStatusQuery();

    /**
     * convertToContainer fills this with newly built CameraStatus objects rather than the source's
     * own list elements.
     */
    public CameraStatusQueryResult cameraStatusQueryResult = new CameraStatusQueryResult();

    public CameraIndicate cameraIndicate = new CameraIndicate();

    public CallReUploadMissPacketIndicate callReUploadMissPacketIndicate = new CallReUploadMissPacketIndicate();

    /**
     * Holds support flags for out, back and front cameras across thirteen resolutions each;
     * convertUeCameraCapability writes all thirty-nine into this object in place.
     */
    public UECameraCapability ueCameraCapability = new UECameraCapability();

    // CellId
    public CellId cellId = new CellId();

    // 组视频号
    public VideoGroupNumber videoGroupNumber = new VideoGroupNumber();

    // 优先视频格式下发
    public PriorityResolution priorityResolution = new PriorityResolution();

    // 抢桥权指示
    public RobRightIndicate robRightIndicate = new RobRightIndicate();

    // 优先视频制式下发
    public PriorityVideoCodec priorityVideoCodec = new PriorityVideoCodec();

    /**
     * convertToContainer copies only the seqID value into this field.
     */
    public ForwardPassSequence forwardPassSequence = new ForwardPassSequence();

    public NASVersion nasVersion = new NASVersion();

    public CryptoInfo cryptoInfo = new CryptoInfo();

    public AmbaCameraIndication ambaCameraIndication = new AmbaCameraIndication();

    public WittenNumber wittenNumber = new WittenNumber();

    public SendReciveIndication sendReciveIndication = new SendReciveIndication();

    public AudioMuteIndicate audioMuteIndicate = new AudioMuteIndicate();

    /**
     * Registers all twenty-one named fields in mFields; a field left out here would be invisible
     * to hasValue even when it holds a value, so any new field must be added both here and in the
     * declarations.
     */
    public Container() {
        mFields.add(mdcInfo);
        mFields.add(ueInfo);
        mFields.add(fixCameraInfo);
        mFields.add(cloudControlCommand);
        mFields.add(cameraStatusQuery);
        mFields.add(cameraStatusQueryResult);
        mFields.add(cameraIndicate);
        mFields.add(callReUploadMissPacketIndicate);
        mFields.add(ueCameraCapability);
        mFields.add(cellId);
        mFields.add(videoGroupNumber);
        mFields.add(priorityResolution);
        mFields.add(robRightIndicate);
        mFields.add(priorityVideoCodec);
        mFields.add(forwardPassSequence);
        mFields.add(nasVersion);
        mFields.add(cryptoInfo);
        mFields.add(ambaCameraIndication);
        mFields.add(wittenNumber);
        mFields.add(sendReciveIndication);
        mFields.add(audioMuteIndicate);
    }

    /**
     * super.clone copies only references, so each named field is then replaced by the result of
     * its own clone(), giving the copy field objects distinct from this container's.
     */
    @Override
    public Container clone() throws CloneNotSupportedException {
        Container temp = (Container) super.clone();
        // ArrayList.clone makes a new list holding the same element objects as this container's
        // list, not the cloned fields assigned below.
        temp.mFields = (ArrayList<BaseField>) this.mFields.clone();
        temp.mdcInfo = this.mdcInfo.clone();
        temp.ueInfo = this.ueInfo.clone();
        temp.fixCameraInfo = this.fixCameraInfo.clone();
        temp.cloudControlCommand = this.cloudControlCommand.clone();
        temp.cameraStatusQuery = this.cameraStatusQuery.clone();
        temp.cameraStatusQueryResult = this.cameraStatusQueryResult.clone();
        temp.cameraIndicate = this.cameraIndicate.clone();
        temp.callReUploadMissPacketIndicate = this.callReUploadMissPacketIndicate.clone();
        temp.ueCameraCapability = this.ueCameraCapability.clone();
        temp.cellId = this.cellId.clone();
        temp.videoGroupNumber = this.videoGroupNumber.clone();
        temp.priorityResolution = this.priorityResolution.clone();
        temp.robRightIndicate = this.robRightIndicate.clone();
        temp.priorityVideoCodec = this.priorityVideoCodec.clone();
        temp.forwardPassSequence = this.forwardPassSequence.clone();
        temp.nasVersion = this.nasVersion.clone();
        temp.cryptoInfo = this.cryptoInfo.clone();
        temp.ambaCameraIndication = this.ambaCameraIndication.clone();
        temp.wittenNumber = this.wittenNumber.clone();
        temp.sendReciveIndication = this.sendReciveIndication.clone();
        temp.audioMuteIndicate = this.audioMuteIndicate.clone();

        return temp;
    }

    /**
     * Scans mFields in construction order and stops at the first field reporting a value, so the
     * result is true if any one field is set and false only when every listed field reports none.
     */
    public boolean hasValue() {
        for (BaseField field : mFields) {
            if (field.hasValue()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Merges in place: oldContainer is changed and nothing is returned. Each field of newContainer
     * that has a value replaces the matching field of oldContainer by reference, not by copy, so
     * the two containers then share that object and later changes through either show in both.
     * Fields without a value in newContainer leave oldContainer's field untouched. Example: if
     * newContainer has only cellId set, oldContainer takes newContainer's cellId object and keeps
     * its other twenty fields. A null newContainer throws NullPointerException at the first check.
     */
    public static void updateContainer(Container oldContainer, Container newContainer) {
        // With no field valued, none of the per-field checks below could copy anything, so the
        // method returns early with oldContainer unchanged.
        if (!newContainer.hasValue()) {
            return;
        }

        if (newContainer.mdcInfo.hasValue()) {
            oldContainer.mdcInfo = newContainer.mdcInfo;
        }
        if (newContainer.ueInfo.hasValue()) {
            oldContainer.ueInfo = newContainer.ueInfo;
        }
        if (newContainer.fixCameraInfo.hasValue()) {
            oldContainer.fixCameraInfo = newContainer.fixCameraInfo;
        }
        if (newContainer.cloudControlCommand.hasValue()) {
            oldContainer.cloudControlCommand = newContainer.cloudControlCommand;
        }
        if (newContainer.cameraStatusQuery.hasValue()) {
            oldContainer.cameraStatusQuery = newContainer.cameraStatusQuery;
        }
        if (newContainer.cameraStatusQueryResult.hasValue()) {
            oldContainer.cameraStatusQueryResult = newContainer.cameraStatusQueryResult;
        }
        if (newContainer.cameraIndicate.hasValue()) {
            oldContainer.cameraIndicate = newContainer.cameraIndicate;
        }
        if (newContainer.callReUploadMissPacketIndicate.hasValue()) {
            oldContainer.callReUploadMissPacketIndicate = newContainer.callReUploadMissPacketIndicate;
        }
        if (newContainer.cellId.hasValue()) {
            oldContainer.cellId = newContainer.cellId;
        }
        if (newContainer.ueCameraCapability.hasValue()) {
            oldContainer.ueCameraCapability = newContainer.ueCameraCapability;
        }
        if (newContainer.videoGroupNumber.hasValue()) {
            oldContainer.videoGroupNumber = newContainer.videoGroupNumber;
        }
        if (newContainer.priorityResolution.hasValue()) {
            oldContainer.priorityResolution = newContainer.priorityResolution;
        }
        if (newContainer.robRightIndicate.hasValue()) {
            oldContainer.robRightIndicate = newContainer.robRightIndicate;
        }
        if (newContainer.priorityVideoCodec.hasValue()) {
            oldContainer.priorityVideoCodec = newContainer.priorityVideoCodec;
        }
        if (newContainer.forwardPassSequence.hasValue()) {
            oldContainer.forwardPassSequence = newContainer.forwardPassSequence;
        }
        if (newContainer.nasVersion.hasValue()) {
            oldContainer.nasVersion = newContainer.nasVersion;
        }
        if (newContainer.cryptoInfo.hasValue()) {
            oldContainer.cryptoInfo = newContainer.cryptoInfo;
        }
        if (newContainer.ambaCameraIndication.hasValue()) {
            oldContainer.ambaCameraIndication = newContainer.ambaCameraIndication;
        }
        if (newContainer.wittenNumber.hasValue()) {
            oldContainer.wittenNumber = newContainer.wittenNumber;
        }
        if (newContainer.sendReciveIndication.hasValue()) {
            oldContainer.sendReciveIndication = newContainer.sendReciveIndication;
        }
        if (newContainer.audioMuteIndicate.hasValue()) {
            oldContainer.audioMuteIndicate = newContainer.audioMuteIndicate;
        }
    }

    /**
     * Always returns a new Container, never null. Each source field is checked with hasValue and,
     * only when set, its values are copied through setters into the new container's own field
     * objects, so no source field object is shared. An empty source yields a container whose
     * fields are as the constructor built them.
     */
    public static Container convertToContainer(BTruncContainer btruncContainer) {
        Container contaier = new Container();

        // Skips every per-field check when the source holds no value at all, returning the freshly
        // built container.
        if (!btruncContainer.hasValue()) {
            return contaier;
        }

        if (btruncContainer.mdcInfo.hasValue()) {
            contaier.mdcInfo.setTdMdc(btruncContainer.mdcInfo.isTDMdc);
        }
        if (btruncContainer.ueInfo.hasValue()) {
            // The source exposes a boolean car-type check while the target takes an integer type,
            // so true becomes 1 and false becomes 0.
            contaier.ueInfo.setUeType(btruncContainer.ueInfo.isCarType() ? 1 : 0);
        }
        if (btruncContainer.fixCameraInfo.hasValue()) {
            contaier.fixCameraInfo.setCloudControlCapability(btruncContainer.fixCameraInfo.isCloudControlCapability);
            contaier.fixCameraInfo.setFixCameraIndicate(btruncContainer.fixCameraInfo.isFixCameraIndicate);
        }
        if (btruncContainer.cloudControlCommand.hasValue()) {
            contaier.cloudControlCommand.setPTZCc(btruncContainer.cloudControlCommand.pTZCc);
            contaier.cloudControlCommand.setPTZCv(btruncContainer.cloudControlCommand.pTZCv);
            contaier.cloudControlCommand.setTargetUDN(btruncContainer.cloudControlCommand.targetUDN);
        }
        if (btruncContainer.cameraStatusQuery.hasValue()) {
            contaier.cameraStatusQuery.setQueryCameraList(btruncContainer.cameraStatusQuery.getQueryCameraList());
        }
        if (btruncContainer.cameraStatusQueryResult.hasValue()) {
            // The source list is converted element by element rather than passed through, because
            // the source and target element types differ.
            contaier.cameraStatusQueryResult
                    .setQueryCameraResultList(convertToCameraStatus(btruncContainer.cameraStatusQueryResult
                            .getQueryCameraResultList()));
        }
        if (btruncContainer.cameraIndicate.hasValue()) {
            contaier.cameraIndicate.setCameraType(btruncContainer.cameraIndicate.type);
        }
        // Copies all ten values of this field as a group, including onlyEmptyField and the four
        // H265 variants, whenever the source field has any value.
        if (btruncContainer.callReUploadMissPacketIndicate.hasValue()) {
            contaier.callReUploadMissPacketIndicate.setpTDes(btruncContainer.callReUploadMissPacketIndicate.pTDes);
            contaier.callReUploadMissPacketIndicate.setpTRes(btruncContainer.callReUploadMissPacketIndicate.pTRes);
            contaier.callReUploadMissPacketIndicate.setsSrcDes(btruncContainer.callReUploadMissPacketIndicate.sSrcDes);
            contaier.callReUploadMissPacketIndicate.setsSrcRes(btruncContainer.callReUploadMissPacketIndicate.sSrcRes);
            contaier.callReUploadMissPacketIndicate.setRtxTime(btruncContainer.callReUploadMissPacketIndicate.rtxTime);
            contaier.callReUploadMissPacketIndicate
                    .setOnlyEmptyField(btruncContainer.callReUploadMissPacketIndicate.onlyEmptyField);
            contaier.callReUploadMissPacketIndicate.setPtH265(btruncContainer.callReUploadMissPacketIndicate.mPtH265);
            contaier.callReUploadMissPacketIndicate
                    .setRtxPtH265(btruncContainer.callReUploadMissPacketIndicate.mRtxPtH265);
            contaier.callReUploadMissPacketIndicate
                    .setSsrcH265(btruncContainer.callReUploadMissPacketIndicate.mSsrcH265);
            contaier.callReUploadMissPacketIndicate.setRtxSsrcH265(btruncContainer.callReUploadMissPacketIndicate.mRtxSsrcH265);
        }
        if (btruncContainer.ueCameraCapability.hasValue()) {
            // Writes the flags into the new container's existing capability object rather than
            // replacing it.
            convertUeCameraCapability(btruncContainer.ueCameraCapability, contaier.ueCameraCapability);
        }
        if (btruncContainer.cellId.hasValue()) {
            contaier.cellId.setCellId(btruncContainer.cellId.value);
        }
        if (btruncContainer.videoGroupNumber.hasValue()) {
            contaier.videoGroupNumber.setGroupNumber(btruncContainer.videoGroupNumber.value);
        }
        if (btruncContainer.priorityResolution.hasValue()) {
            // Turns the source's per-resolution booleans into a list of integer identifiers, in
            // the order convertToResolutionList checks them.
            contaier.priorityResolution.setPriorityResolutions(convertToResolutionList(btruncContainer.priorityResolution));
        }
        if (btruncContainer.robRightIndicate.hasValue()) {
            contaier.robRightIndicate.setRightIndicate(btruncContainer.robRightIndicate.value);
        }
        if (btruncContainer.priorityVideoCodec.hasValue()) {
            // Turns the source's per-codec booleans into a list of integer identifiers, in the
            // order convertToCodecList checks them.
            contaier.priorityVideoCodec.setPriorityVideoCodecs(convertToCodecList(btruncContainer.priorityVideoCodec));
        }
        if (btruncContainer.forwardPassSequence.hasValue()) {
            contaier.forwardPassSequence.setSeqID(btruncContainer.forwardPassSequence.seqID);
        }
        if (btruncContainer.nasVersion.hasValue()) {
            contaier.nasVersion.setVersion(btruncContainer.nasVersion.value);
        }
        return contaier;
    }

    /**
     * Builds a new list of new CameraStatus objects, copying isOn and name from each source
     * element and keeping the source order. An empty input gives an empty list; a null input
     * throws NullPointerException from the for-each loop.
     */
    private static List<CameraStatusQueryResult.CameraStatus> convertToCameraStatus(
            List<BtruncCameraStatusQueryResult.BtruncCameraStatus> lists) {
        List<CameraStatusQueryResult.CameraStatus> newLists = new ArrayList<CameraStatusQueryResult.CameraStatus>();
        for (BtruncCameraStatusQueryResult.BtruncCameraStatus cameraStatus : lists) {
            CameraStatusQueryResult.CameraStatus obj = new CameraStatusQueryResult.CameraStatus();
            obj.isOn = cameraStatus.isOn;
            obj.name = cameraStatus.name;
            newLists.add(obj);
        }
        return newLists;
    }

    /**
     * Copies every support flag from the source into the given capability object in place, grouped
     * as out, back and front with the same thirteen resolutions each. When the source has no
     * value, the target is left unchanged.
     */
    private static void convertUeCameraCapability(BtruncUECameraCapability bCapability, UECameraCapability capability) {
        if (!bCapability.hasValue()) {
            return;
        }
        capability.isSupportOutQVGA = bCapability.isSupportOutQVGA;
        capability.isSupportOutVGA = bCapability.isSupportOutVGA;
        capability.isSupportOutCIF = bCapability.isSupportOutCIF;
        capability.isSupportOutQCIF = bCapability.isSupportOutQCIF;
        capability.isSupportOutSVGA = bCapability.isSupportOutSVGA;
        capability.isSupportOutXGA = bCapability.isSupportOutXGA;
        capability.isSupportOut720PHD = bCapability.isSupportOut720PHD;
        capability.isSupportOut1080PHD = bCapability.isSupportOut1080PHD;
        capability.isSupportOut8K = bCapability.isSupportOut8K;
        capability.isSupportOut4K = bCapability.isSupportOut4K;
        capability.isSupportOut2K = bCapability.isSupportOut2K;
        capability.isSupportOut4CIF = bCapability.isSupportOut4CIF;
        capability.isSupportOutD1 = bCapability.isSupportOutD1;
        capability.isSupportBackQVGA = bCapability.isSupportBackQVGA;
        capability.isSupportBackVGA = bCapability.isSupportBackVGA;
        capability.isSupportBackCIF = bCapability.isSupportBackCIF;
        capability.isSupportBackQCIF = bCapability.isSupportBackQCIF;
        capability.isSupportBackSVGA = bCapability.isSupportBackSVGA;
        capability.isSupportBackXGA = bCapability.isSupportBackXGA;
        capability.isSupportBack720PHD = bCapability.isSupportBack720PHD;
        capability.isSupportBack1080PHD = bCapability.isSupportBack1080PHD;
        capability.isSupportBack8K = bCapability.isSupportBack8K;
        capability.isSupportBack4K = bCapability.isSupportBack4K;
        capability.isSupportBack2K = bCapability.isSupportBack2K;
        capability.isSupportBack4CIF = bCapability.isSupportBack4CIF;
        capability.isSupportBackD1 = bCapability.isSupportBackD1;
        capability.isSupportFrontQVGA = bCapability.isSupportFrontQVGA;
        capability.isSupportFrontVGA = bCapability.isSupportFrontVGA;
        capability.isSupportFrontCIF = bCapability.isSupportFrontCIF;
        capability.isSupportFrontQCIF = bCapability.isSupportFrontQCIF;
        capability.isSupportFrontSVGA = bCapability.isSupportFrontSVGA;
        capability.isSupportFrontXGA = bCapability.isSupportFrontXGA;
        capability.isSupportFront720PHD = bCapability.isSupportFront720PHD;
        capability.isSupportFront1080PHD = bCapability.isSupportFront1080PHD;
        capability.isSupportFront8K = bCapability.isSupportFront8K;
        capability.isSupportFront4K = bCapability.isSupportFront4K;
        capability.isSupportFront2K = bCapability.isSupportFront2K;
        capability.isSupportFront4CIF = bCapability.isSupportFront4CIF;
        capability.isSupportFrontD1 = bCapability.isSupportFrontD1;
    }

    // Maps the B-trunc codec flags to codec type identifiers
    private static List<Integer> convertToCodecList(BtruncPriorityVideoCodec codec) {
        // Each set flag appends its identifier in check order, so with isH264 and isVP8 set the
        // result is [1002, 1005]; with no flag set it is an empty list.
        List<Integer> codecLists = new ArrayList<Integer>();
        if (codec.isH263) {
            codecLists.add(1001);
        }
        if (codec.isH264) {
            codecLists.add(1002);
        }
        if (codec.isH265) {
            codecLists.add(1003);
        }
        if (codec.isMPEG4) {
            codecLists.add(1004);
        }
        if (codec.isVP8) {
            codecLists.add(1005);
        }
        return codecLists;
    }

    // Maps the B-trunc resolution flags to video format identifiers
    private static List<Integer> convertToResolutionList(BtruncPriorityResolution resolution) {
        // Entries follow the check order, not numeric order: with isPriorityQCIF and isPriorityCIF
        // set the result is [3004, 3003], and with isPriorityCIF and isPriority720PHD set it is
        // [3003, 3007]. No flag set gives an empty list.
        List<Integer> resolutionLists = new ArrayList<Integer>();

        if (resolution.isPriorityQCIF) {
            resolutionLists.add(3004);
        }
        if (resolution.isPriorityCIF) {
            resolutionLists.add(3003);
        }
        if (resolution.isPriorityD1) {
            resolutionLists.add(3009);
        }
        if (resolution.isPriority720PHD) {
            resolutionLists.add(3007);
        }
        if (resolution.isPriority1080HD) {
            resolutionLists.add(3008);
        }
        return resolutionLists;
    }

    @Override
    public String toString() {
        // Prints all twenty-one fields through their own toString by string concatenation, whether
        // or not they hold a value; a field a caller has set to null prints as null.
        return "Container{" + "mdcInfo=" + mdcInfo + ", ueInfo=" + ueInfo + ", fixCameraInfo=" + fixCameraInfo
                + ", cloudControlCommand=" + cloudControlCommand + ", cameraStatusQuery=" + cameraStatusQuery
                + ", cameraStatusQueryResult=" + cameraStatusQueryResult + ", cameraIndicate=" + cameraIndicate
                + ", callReUploadMissPacketIndicate=" + callReUploadMissPacketIndicate + ", ueCameraCapability="
                + ueCameraCapability + ", cellId=" + cellId + ", videoGroupNumber=" + videoGroupNumber
                + ", priorityResolution=" + priorityResolution + ", robRightIndicate=" + robRightIndicate
                + ", priorityVideoCodec=" + priorityVideoCodec + ", forwardPassSequence=" + forwardPassSequence
                + ", nasVersion=" + nasVersion + ", cryptoInfo=" + cryptoInfo + ", ambaCameraIndication="
                + ambaCameraIndication + ", wittenNumber=" + wittenNumber + ", sendReciveIndication="
                + sendReciveIndication + ", audioMuteIndicate=" + audioMuteIndicate + '}';
    }

    /**
     * Returns the field object itself, so changes made through it change this container.
     */
    public VideoGroupNumber getVideoGroupNumber() {
        return videoGroupNumber;
    }

    /**
     * Returns the live field object, not a copy.
     */
    public FixCameraInfo getFixCameraInfo() {
        return fixCameraInfo;
    }

    /**
     * Returns the live field object, not a copy.
     */
    public CameraIndicate getCameraIndicate() {
        return cameraIndicate;
    }

    @Override
    public String validFieldsToString() {
        // Each field is handed to StringUtil.append with its label in the same order as toString,
        // and StringUtil.validFieldsToString then produces the final text from the builder.
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("Container{");
        StringUtil.append(stringBuilder, "mdcInfo", mdcInfo);
        StringUtil.append(stringBuilder, "ueInfo", ueInfo);
        StringUtil.append(stringBuilder, "fixCameraInfo", fixCameraInfo);
        StringUtil.append(stringBuilder, "cloudControlCommand", cloudControlCommand);
        StringUtil.append(stringBuilder, "cameraStatusQuery", cameraStatusQuery);
        StringUtil.append(stringBuilder, "cameraStatusQueryResult", cameraStatusQueryResult);
        StringUtil.append(stringBuilder, "cameraIndicate", cameraIndicate);
        StringUtil.append(stringBuilder, "callReUploadMissPacketIndicate", callReUploadMissPacketIndicate);
        StringUtil.append(stringBuilder, "ueCameraCapability", ueCameraCapability);
        StringUtil.append(stringBuilder, "cellId", cellId);
        StringUtil.append(stringBuilder, "videoGroupNumber", videoGroupNumber);
        StringUtil.append(stringBuilder, "priorityResolution", priorityResolution);
        StringUtil.append(stringBuilder, "robRightIndicate", robRightIndicate);
        StringUtil.append(stringBuilder, "priorityVideoCodec", priorityVideoCodec);
        StringUtil.append(stringBuilder, "forwardPassSequence", forwardPassSequence);
        StringUtil.append(stringBuilder, "nasVersion", nasVersion);
        StringUtil.append(stringBuilder, "cryptoInfo", cryptoInfo);
        StringUtil.append(stringBuilder, "ambaCameraIndication", ambaCameraIndication);
        StringUtil.append(stringBuilder, "wittenNumber", wittenNumber);
        StringUtil.append(stringBuilder, "sendReciveIndication", sendReciveIndication);
        StringUtil.append(stringBuilder, "audioMuteIndicate", audioMuteIndicate);
        return StringUtil.validFieldsToString(stringBuilder);
    }
}

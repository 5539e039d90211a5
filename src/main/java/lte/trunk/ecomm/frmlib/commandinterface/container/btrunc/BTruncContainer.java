/*
 * Holds the B-TrunC form of a command container, with one public object per field, and lets it be
 * filled from another B-TrunC container or from a generic Container. The constructor registers
 * every field object in the inherited FieldsMap, keyed by its fieldId, and updateNotEmptyField
 * walks that map to copy values field by field. convertToBtruncContainer reads each field of a
 * Container that has a value and writes it into a new instance, using private helpers for lists,
 * capability flags and numeric priority codes. main builds a sample container, copies it and
 * prints both copies.
 */
package lte.trunk.ecomm.frmlib.commandinterface.container.btrunc;

import android.annotation.TargetApi;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import lte.trunk.ecomm.frmlib.commandinterface.container.Container;
import lte.trunk.ecomm.frmlib.commandinterface.container.btrunc.base.BaseContainer;
import lte.trunk.ecomm.frmlib.commandinterface.container.btrunc.base.BaseContainerField;
import lte.trunk.ecomm.frmlib.commandinterface.container.btrunc.field.BtruncCallReUploadMissPacketIndicate;
import lte.trunk.ecomm.frmlib.commandinterface.container.btrunc.field.BtruncCameraIndicate;
import lte.trunk.ecomm.frmlib.commandinterface.container.btrunc.field.BtruncCameraStatusQuery;
import lte.trunk.ecomm.frmlib.commandinterface.container.btrunc.field.BtruncCameraStatusQueryResult;
import lte.trunk.ecomm.frmlib.commandinterface.container.btrunc.field.BtruncCellId;
import lte.trunk.ecomm.frmlib.commandinterface.container.btrunc.field.BtruncCloudControlCommand;
import lte.trunk.ecomm.frmlib.commandinterface.container.btrunc.field.BtruncFixCameraInfo;
import lte.trunk.ecomm.frmlib.commandinterface.container.btrunc.field.BtruncForwardPassSequence;
import lte.trunk.ecomm.frmlib.commandinterface.container.btrunc.field.BtruncMDCInfo;
import lte.trunk.ecomm.frmlib.commandinterface.container.btrunc.field.BtruncNASVersion;
import lte.trunk.ecomm.frmlib.commandinterface.container.btrunc.field.BtruncPriorityResolution;
import lte.trunk.ecomm.frmlib.commandinterface.container.btrunc.field.BtruncPriorityVideoCodec;
import lte.trunk.ecomm.frmlib.commandinterface.container.btrunc.field.BtruncRobRightIndicate;
import lte.trunk.ecomm.frmlib.commandinterface.container.btrunc.field.BtruncUECameraCapability;
import lte.trunk.ecomm.frmlib.commandinterface.container.btrunc.field.BtruncUEInfo;
import lte.trunk.ecomm.frmlib.commandinterface.container.btrunc.field.BtruncVideoGroupNumber;
import lte.trunk.ecomm.frmlib.commandinterface.container.field.CameraStatusQueryResult;
import lte.trunk.ecomm.frmlib.commandinterface.container.field.PriorityResolution;
import lte.trunk.ecomm.frmlib.commandinterface.container.field.PriorityVideoCodec;
import lte.trunk.ecomm.frmlib.commandinterface.container.field.UECameraCapability;

/**
 * B-TrunC容器类，构造时按字段ID登记各字段
 */
public class BTruncContainer extends BaseContainer
{
	/**
	 * Registered in FieldsMap by the constructor like every field below; convertToBtruncContainer
	 * sets only its isTDMdc flag, from the source container's isTdMdc().
	 */
	public BtruncMDCInfo mdcInfo = new BtruncMDCInfo();
	/**  用户终端类型 */
	public BtruncUEInfo ueInfo = new BtruncUEInfo();
	/** 固定摄像机类型 */
	public BtruncFixCameraInfo fixCameraInfo = new BtruncFixCameraInfo();
	/** 云台控制命令 */
	public BtruncCloudControlCommand cloudControlCommand = new BtruncCloudControlCommand();
	/** 摄像机状态信息及控制信息查询请求 */
	public BtruncCameraStatusQuery cameraStatusQuery = new BtruncCameraStatusQuery();
	/** 摄像机状态信息及控制信息查询结果 */
	public BtruncCameraStatusQueryResult cameraStatusQueryResult = new BtruncCameraStatusQueryResult();
	/**  摄像机指示 */
	public BtruncCameraIndicate cameraIndicate = new BtruncCameraIndicate();
	/** 请求重新发送指定RTP包信息 */
	public BtruncCallReUploadMissPacketIndicate callReUploadMissPacketIndicate = new BtruncCallReUploadMissPacketIndicate();
	/** 终端上报的摄像机能力信息 */
	public BtruncUECameraCapability ueCameraCapability = new BtruncUECameraCapability();
	/** 上报小区ID */
	public BtruncCellId cellId = new BtruncCellId();
	/** 上报群组信息 */
	public BtruncVideoGroupNumber videoGroupNumber = new BtruncVideoGroupNumber();
	/** 指定分辨率优先级 */
	public BtruncPriorityResolution priorityResolution = new BtruncPriorityResolution();
	/** 请求视频上传权 */
	public BtruncRobRightIndicate robRightIndicate = new BtruncRobRightIndicate();
	/** 指定编码格式优先级 */
	public BtruncPriorityVideoCodec priorityVideoCodec = new BtruncPriorityVideoCodec();
	/** 顺序号 */
	public BtruncForwardPassSequence forwardPassSequence = new BtruncForwardPassSequence();
	/** NAS版本号 */
	public BtruncNASVersion nasVersion = new BtruncNASVersion();
	
	/**
	 * Field initializers run before this body, so each fieldId read here comes from an already
	 * built field object. FieldsMap holds one entry per ID, so a field whose fieldId matched an
	 * earlier one would replace it in the map. Any field added to this class must also be put
	 * here, or updateNotEmptyField will neither read nor write it.
	 */
	public BTruncContainer()
	{
		FieldsMap.put(mdcInfo.fieldId, mdcInfo);
		FieldsMap.put(ueInfo.fieldId, ueInfo);
		FieldsMap.put(fixCameraInfo.fieldId, fixCameraInfo);
		FieldsMap.put(cloudControlCommand.fieldId, cloudControlCommand);
		FieldsMap.put(cameraStatusQuery.fieldId, cameraStatusQuery);
		FieldsMap.put(cameraStatusQueryResult.fieldId, cameraStatusQueryResult);
		FieldsMap.put(cameraIndicate.fieldId, cameraIndicate);
		FieldsMap.put(callReUploadMissPacketIndicate.fieldId, callReUploadMissPacketIndicate);
		FieldsMap.put(ueCameraCapability.fieldId, ueCameraCapability);
		FieldsMap.put(cellId.fieldId, cellId);
		FieldsMap.put(videoGroupNumber.fieldId, videoGroupNumber);
		FieldsMap.put(priorityResolution.fieldId, priorityResolution);
		FieldsMap.put(robRightIndicate.fieldId, robRightIndicate);
		FieldsMap.put(priorityVideoCodec.fieldId, priorityVideoCodec);
		FieldsMap.put(forwardPassSequence.fieldId, forwardPassSequence);
		FieldsMap.put(nasVersion.fieldId, nasVersion);
	}
	
	/**
	 * 用传入对象中不为空的字段更新，不会更新为空的字段。
	 * 
	 * @param object	要从这个对象取字段进行更新
	 */
	public void updateNotEmptyField(BTruncContainer object)
	{
		// 参数检查
		if (null == object)
		{
			// A null source leaves this container unchanged.
			return;
		}
		
		// Iterates the source's map and looks up the same key in this container's map, so only
		// field IDs registered by the constructor take part.
		for (Map.Entry<Integer, BaseContainerField> entry : object.FieldsMap.entrySet())
		{
			// 如果有值，则更新为该值
			if (entry.getValue().hasValue())
			{
				// The value moves by a byte round trip: the source field serialises itself with
				// toByte and the matching field here parses it with fromByte. This container keeps
				// its own field objects, which the public members still point to. An exception
				// while copying one field is printed and the loop goes on to the next field, so
				// one bad field does not stop the others from updating.
				try
				{
					this.FieldsMap.get(entry.getKey()).fromByte(entry.getValue().toByte());
				}
				catch (Exception ignored)
				{
					ignored.printStackTrace();
				}
			}
		}
	}

	/**
	 * Returns a new container even when the source has no value; in that case every field keeps
	 * the defaults of a freshly built BTruncContainer. Only source fields whose hasValue() is true
	 * are copied, so the result never takes values from empty source fields.
	 */
	public static BTruncContainer convertToBtruncContainer(Container container) {
		BTruncContainer temp = new BTruncContainer();
		if (container.hasValue()) {

			if (container.mdcInfo.hasValue()) {
				temp.mdcInfo.isTDMdc = container.mdcInfo.isTdMdc();
			}
			if (container.ueInfo.hasValue())
			{
				// Both flags come from one numeric type: 1 sets car true and hand false, 0 sets
				// hand true and car false, and any other value, say 2, leaves both false.
				temp.ueInfo.setCarType(container.ueInfo.getUeType() ==1);
				temp.ueInfo.setHandType(container.ueInfo.getUeType() ==0);
			}
			if (container.fixCameraInfo.hasValue())
			{
				temp.fixCameraInfo.isCloudControlCapability = container.fixCameraInfo.isCloudControlCapability();
				temp.fixCameraInfo.isFixCameraIndicate = container.fixCameraInfo.isFixCameraIndicate();
			}
			if (container.cloudControlCommand.hasValue())
			{
				temp.cloudControlCommand.pTZCc = container.cloudControlCommand.getPTZCc();
				temp.cloudControlCommand.pTZCv = container.cloudControlCommand.getPTZCv();
				temp.cloudControlCommand.targetUDN = container.cloudControlCommand.getTargetUDN();
			}
			if (container.cameraStatusQuery.hasValue())
			{
				// The camera list is passed through as returned by the source getter; the result
				// list below is converted element by element instead.
				temp.cameraStatusQuery.setQueryCameraList(container.cameraStatusQuery.getQueryCameraList());
			}
			if (container.cameraStatusQueryResult.hasValue())
			{
				// Converts the source's CameraStatus entries into new BtruncCameraStatus objects
				// before setting them.
				temp.cameraStatusQueryResult.setQueryCameraResultList(BTruncContainer.convertToCameraStatus(container.cameraStatusQueryResult.getQueryCameraResultList()));
			}
			if (container.cameraIndicate.hasValue())
			{
				temp.cameraIndicate.type = container.cameraIndicate.getCameraType();
			}
			if (container.callReUploadMissPacketIndicate.hasValue())
			{
				temp.callReUploadMissPacketIndicate.pTDes = container.callReUploadMissPacketIndicate.getpTDes();
				temp.callReUploadMissPacketIndicate.pTRes = container.callReUploadMissPacketIndicate.getpTRes();
				temp.callReUploadMissPacketIndicate.sSrcDes = container.callReUploadMissPacketIndicate.getsSrcDes();
				temp.callReUploadMissPacketIndicate.sSrcRes = container.callReUploadMissPacketIndicate.getsSrcRes();
				temp.callReUploadMissPacketIndicate.rtxTime = container.callReUploadMissPacketIndicate.getRtxTime();
				// Copies the onlyEmptyField flag with the other values, so the target carries the
				// same setting as the source.
				temp.callReUploadMissPacketIndicate.onlyEmptyField = container.callReUploadMissPacketIndicate.isOnlyEmptyField();
				temp.callReUploadMissPacketIndicate.mPtH265 = container.callReUploadMissPacketIndicate.getPtH265();
				temp.callReUploadMissPacketIndicate.mRtxPtH265 = container.callReUploadMissPacketIndicate.getRtxPtH265();
				temp.callReUploadMissPacketIndicate.mSsrcH265 = container.callReUploadMissPacketIndicate.getSsrcH265();
				temp.callReUploadMissPacketIndicate.mRtxSsrcH265 = container.callReUploadMissPacketIndicate.getRtxSsrcH265();
			}
			if (container.ueCameraCapability.hasValue())
			{
				// The helper checks hasValue() again itself, so it can also be called without this
				// outer check.
				BTruncContainer.convertUeCameraCapability(container.ueCameraCapability, temp.ueCameraCapability);
			}
			if (container.cellId.hasValue())
			{
				temp.cellId.value = container.cellId.getCellId();
			}
			if (container.videoGroupNumber.hasValue())
			{
				temp.videoGroupNumber.value = container.videoGroupNumber.getGroupNumber();
			}
			if (container.priorityResolution.hasValue())
			{
				// The source holds numeric resolution codes; the helper turns them into boolean
				// flags on the target.
				BTruncContainer.convertToBtruncResolution(temp.priorityResolution, container.priorityResolution);
			}
			if (container.robRightIndicate.hasValue())
			{
				temp.robRightIndicate.value = container.robRightIndicate.getRightIndicate();
			}
			if (container.priorityVideoCodec.hasValue())
			{
				// Like the resolution case, numeric codec codes become boolean flags on the
				// target.
				BTruncContainer.convertToBtruncCodec(temp.priorityVideoCodec, container.priorityVideoCodec);
			}
			if (container.forwardPassSequence.hasValue())
			{
				temp.forwardPassSequence.seqID = container.forwardPassSequence.getSeqID();
			}
			if (container.nasVersion.hasValue())
			{
				temp.nasVersion.value = container.nasVersion.getVersion();
			}
		}
		return temp;
	}

	/**
	 * Builds a new list of new objects, copying only isOn and name from each entry, in the same
	 * order. An empty input gives an empty list; for example, an entry named "6" with isOn true
	 * becomes a BtruncCameraStatus with the same two values.
	 */
	private static List<BtruncCameraStatusQueryResult.BtruncCameraStatus> convertToCameraStatus(List<CameraStatusQueryResult.CameraStatus> lists) {
		List<BtruncCameraStatusQueryResult.BtruncCameraStatus> newLists = new ArrayList<BtruncCameraStatusQueryResult.BtruncCameraStatus>();
		BtruncCameraStatusQueryResult.BtruncCameraStatus obj;
		for (CameraStatusQueryResult.CameraStatus cameraStatus : lists) {
			obj = new BtruncCameraStatusQueryResult.BtruncCameraStatus();
			obj.isOn = cameraStatus.isOn;
			obj.name = cameraStatus.name;
			newLists.add(obj);
		}
		return newLists;
	}

	/**
	 * Copies the same resolution flags for the out, back and front groups one by one. Nothing is
	 * written if the source has no value, so the target keeps its current flags.
	 */
	private static void convertUeCameraCapability(UECameraCapability bCapability, BtruncUECameraCapability capability) {
		if (bCapability.hasValue()) {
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
	}

	/**
	 * Each recognised code sets one flag to true; codes not listed are skipped, and flags are
	 * never cleared. For example, codes [3003, 3008] set isPriorityCIF and isPriority1080HD and
	 * leave the others as they were. Order and repeats in the source list make no difference,
	 * because the result is a set of flags.
	 */
	private static void convertToBtruncResolution(BtruncPriorityResolution bSolution, PriorityResolution solution) {
		for (Integer pix: solution.getPriorityResolutions()) {
			if (pix == 3004) {
				bSolution.isPriorityQCIF = true;
			} else if (pix == 3003) {
				bSolution.isPriorityCIF = true;
			} else if (pix == 3009) {
				bSolution.isPriorityD1 = true;
			} else if (pix == 3007) {
				bSolution.isPriority720PHD = true;
			} else if (pix == 3008) {
				bSolution.isPriority1080HD = true;
			}
		}
	}

	/**
	 * Works like the resolution mapping: codes 1001 to 1005 each set one codec flag, and other
	 * codes are ignored. For example, [1002, 1003, 1002] sets isH264 and isH265.
	 */
	private static void convertToBtruncCodec(BtruncPriorityVideoCodec bCodecs, PriorityVideoCodec codecs) {
		for (Integer codec : codecs.getPriorityVideoCodecs()) {
			if (codec == 1001) {
				bCodecs.isH263 = true;
			} else if (codec == 1002) {
				bCodecs.isH264 = true;
			} else if (codec == 1003) {
				bCodecs.isH265 = true;
			} else if (codec == 1004) {
				bCodecs.isMPEG4 = true;
			} else if (codec == 1005) {
				bCodecs.isVP8 = true;
			}
		}
	}

	/**
	 * Sample run: fills one value in every field, prints the container, copies it into a fresh one
	 * through updateNotEmptyField and prints the copy, then prints the elapsed wall time in
	 * milliseconds.
	 */
	@TargetApi(9)
	public static void main(String[] arg)
	{
		long beginTime = System.currentTimeMillis();
		// The loop runs once; a larger bound would repeat the build and copy, and the time printed
		// at the end would cover all passes.
		for (int i = 0; i< 1; ++i) {
			BTruncContainer test = new BTruncContainer();
			test.videoGroupNumber.value = "1";
			test.cloudControlCommand.targetUDN = "2";
			test.ueInfo.setCarType(true);
			test.mdcInfo.isTDMdc = true;
			test.callReUploadMissPacketIndicate.pTDes = 3;
			test.cameraIndicate.type = 4;
			test.cameraStatusQuery.setQueryCameraList("4");
			test.cameraStatusQueryResult.setQueryCameraResultList(new BtruncCameraStatusQueryResult.BtruncCameraStatus("6", true));
			test.cellId.value = "7";
			test.fixCameraInfo.isCloudControlCapability = true;
			test.forwardPassSequence.seqID = 8;
			// The priority resolution field here is set directly, not through
			// convertToBtruncResolution.
			test.priorityResolution.isPriority2K = true;
			test.priorityVideoCodec.isH263 = true;
			test.robRightIndicate.value = "9";
			test.ueCameraCapability.isSupportBack2K = true;
			// Set on the source only; the copy gets it through the byte round trip in
			// updateNotEmptyField.
			test.nasVersion.value = "nas_version:1.2.3";
			try {
				System.out.println(test.toString());
				BTruncContainer tmp = new BTruncContainer();
				// tmp starts empty, so after this call it holds every field of test that reports
				// hasValue().
				tmp.updateNotEmptyField(test);

				// Encoding runs inside the try, so an exception during encoding or printing is
				// printed and the timing line below still runs.
				tmp.toBase64();
				System.out.println(tmp.toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// The elapsed time covers building, copying, encoding and printing, not just the copy.
		long endTime = System.currentTimeMillis();
		System.out.println("time = " + (endTime-beginTime));
	}
	
}

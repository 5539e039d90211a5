/*
 * Builds the Container sent with a call request and fills its retransmission (RTX) fields, camera
 * indication and priority resolution list according to an integer call type. There are three entry
 * points. combineContainer handles types 1, 2, 3, 9 and 18 through the type-aware RTX filler.
 * combineContainerIn3Gpp handles types 1, 2 and 3 through a simpler filler and a fixed "D1"
 * resolution for type 1. combineContainerOther only adds resolutions for type 1. RTX settings are
 * read from profile_user keys on every call, and resolution strings come from ConfigParamsUtils or
 * SmInfo as "/"-separated lists.
 */
package lte.trunk.ecomm.callservice.logic.utils;

import android.text.TextUtils;

import java.security.SecureRandom;

import lte.trunk.ecomm.common.constants.capability.SupportConvertUtil;
import lte.trunk.ecomm.common.video.adapter.sm.SmInfo;
import lte.trunk.ecomm.frmlib.commandinterface.container.Container;
import lte.trunk.tapp.sdk.dc.DataManager;
import lte.trunk.tapp.sdk.log.MyLog;

public class ContainerUtils {

    private final static String TAG = "ContainerUtils";
    /**
     * "1" is both the default when the setting is unset and the only value treated as enabled.
     */
    private final static String RTX_OPEN = "1";
    /**
     * Used when the stored retransmission time is missing or null; it is parsed to an int later.
     */
    private final static String DEFAULT_RTX_TIME = "1000";

    /**
     * Type 2 receives only the empty-field RTX marker plus the monitor format. Types 9 and 18
     * receive only RTX fields. Any other type returns a Container with nothing filled in.
     */
    public static Container combineContainer(int callType) {
        MyLog.i(TAG, "combineContainer callType: " + callType);
        Container container = new Container();

        if (callType == 1) {
            combineVideoRTXParamsByCallType(container, callType);
            combineResolutionParams(container, SmInfo.getVideoCallPriorityResolution());
            return container;
        }
        if (callType == 2) {
            combineVideoRTXParamsByCallType(container, callType);
            combineResolutionParams(container, ConfigParamsUtils.getMonitorFormat());
            return container;
        }
        if (callType == 3) {
            combineVideoRTXParamsByCallType(container, callType);
            // The camera type is read once, so the camera indication and the chosen upload format
            // stay consistent.
            int uploadCameraType = getCameraType();
            combineCameraIndicateParams(container, uploadCameraType);
            combineResolutionParams(container,
                    ConfigParamsUtils.getUploadVideoFormat(uploadCameraType));
            return container;
        }
        if (callType == 9) {
            combineVideoRTXParamsByCallType(container, callType);
            return container;
        }
        if (callType == 18) {
            combineVideoRTXParamsByCallType(container, callType);
        }
        return container;
    }

    /**
     * Unlike combineContainer, type 2 also gets full RTX values, because combineVideoRTXParams
     * does not branch on type. The pTRes value and the missing rtx time also differ, and type 1
     * always requests "D1".
     */
    public static Container combineContainerIn3Gpp(int callType) {
        Container container = new Container();

        if (callType == 1) {
            combineVideoRTXParams(container);
            combineResolutionParams(container, "D1");
            return container;
        }
        if (callType == 2) {
            combineVideoRTXParams(container);
            combineResolutionParams(container, ConfigParamsUtils.getMonitorFormat());
            return container;
        }
        if (callType == 3) {
            combineVideoRTXParams(container);
            int uploadCameraType = getCameraType();
            combineCameraIndicateParams(container, uploadCameraType);
            combineResolutionParams(container,
                    ConfigParamsUtils.getUploadVideoFormat(uploadCameraType));
            return container;
        }
        return container;
    }

    /**
     * No RTX fields are set here; only type 1 gets a resolution list, and other types return an
     * empty Container.
     */
    public static Container combineContainerOther(int callType) {
        Container container = new Container();

        if (callType == 1) {
            combineResolutionParams(container, SmInfo.getVideoCallPriorityResolution());
            return container;
        }
        return container;
    }

    public static boolean isVideoRTXEnable() {
        String rtxUri = DataManager.getUriFor("profile_user",
                "VideoRetransmissionEnable");
        // Because the default is "1", an unset setting means enabled; any other stored text, for
        // example "0" or "true", disables RTX.
        String isRTX = DataManager.getDefaultManager().getString(rtxUri, RTX_OPEN);
        MyLog.i(TAG, "@@isRTXEnable==" + isRTX);
        return RTX_OPEN.equals(isRTX);
    }

    private static String getRtxTime() {
        String rtxTimeUri = DataManager.getUriFor("profile_user",
                "VideoRetransmissionTime");
        String rtxTime = DataManager.getDefaultManager().getString(rtxTimeUri, DEFAULT_RTX_TIME);
        // Covers a null return in addition to the default passed to getString.
        if (null == rtxTime) {
            rtxTime = DEFAULT_RTX_TIME;
        }
        MyLog.i(TAG, "@@rtxTime==" + rtxTime);
        return rtxTime;
    }

    private static void combineVideoRTXParams(Container container) {
        if (isVideoRTXEnable()) {
            // Uses the same pTDes as the per-type path but a different pTRes, and sets no rtx
            // time. The two source fields get independent random values in [0, Integer.MAX_VALUE),
            // so they are never negative.
            container.callReUploadMissPacketIndicate.setpTDes(103);
            container.callReUploadMissPacketIndicate.setpTRes(102);

            SecureRandom rand_normal = new SecureRandom();
            container.callReUploadMissPacketIndicate.setsSrcRes(
                    rand_normal.nextInt(Integer.MAX_VALUE));

            SecureRandom rand_rtx = new SecureRandom();
            container.callReUploadMissPacketIndicate.setsSrcDes(
                    rand_rtx.nextInt(Integer.MAX_VALUE));
        }
    }

    public static void combineVideoRTXParamsByCallType(Container container, int callType) {
        if (isVideoRTXEnable()) {
            // Types 1, 3, 9 and 18 get the full field set, type 2 only marks the field as empty,
            // and other types are just logged. When RTX is disabled, nothing is set for any type.
            if (callType == 1 || callType == 3
                    || callType == 9 || callType == 18) {
                container.callReUploadMissPacketIndicate.setpTDes(103);
                container.callReUploadMissPacketIndicate.setpTRes(
                        98);
                SecureRandom rand_normal = new SecureRandom();
                container.callReUploadMissPacketIndicate.setsSrcRes(
                        rand_normal.nextInt(Integer.MAX_VALUE));
                SecureRandom rand_rtx = new SecureRandom();
                container.callReUploadMissPacketIndicate.setsSrcDes(
                        rand_rtx.nextInt(Integer.MAX_VALUE));
                // A stored time that is not a number sends -1; for example, "abc" gives -1 and
                // "1000" gives 1000.
                int rtxtime = -1;
                try {
                    rtxtime = Integer.parseInt(getRtxTime());
                } catch (NumberFormatException e) {
                    MyLog.i(TAG, "NumberFormatException, " + e);
                }
                container.callReUploadMissPacketIndicate.setRtxTime(rtxtime);
            } else if (callType == 2) {
                container.callReUploadMissPacketIndicate.setOnlyEmptyField(true);
            } else {
                MyLog.i(TAG, "no need combine video rtx para, callType:" + callType);
            }
        }
    }

    private static int getCameraType() {
        return ConfigParamsUtils.getUploadCameraType();
    }

    private static void combineResolutionParams(Container container, String format) {
        // A null or empty format leaves priorityResolution untouched.
        if (TextUtils.isEmpty(format)) {
            MyLog.i(TAG, "combineResolutionParams format is null");
            return;
        }

        // For example, "D1/CIF" becomes ["D1", "CIF"], which SupportConvertUtil.getResolutions
        // converts for the container.
        String[] resolution = format.split("/");

        container.priorityResolution.setPriorityResolutions(
                SupportConvertUtil.getResolutions(resolution));
    }

    // 上传摄像头类型 0 对应指示值 1，类型 1 对应指示值 0，其他按 1 处理
    private static void combineCameraIndicateParams(Container container, int cameraType) {
        switch (cameraType) {
        case 0:
            container.cameraIndicate.setCameraType(1);
            break;
        case 1:
            container.cameraIndicate.setCameraType(0);
            break;
        default:
            container.cameraIndicate.setCameraType(1);
            break;
        }
    }
}

/*
 * Converts video codec settings between the flag beans SupportVideoCodec and H26XParameter,
 * integer code lists, and the single-valued fields of VideoParam. Codec flags map to 1001–1005,
 * frame-rate flags to 2001–2006 and resolution flags to 3001–3013. Because the frame-rate and
 * resolution ranges do not overlap, one list can fill a whole H26X bean. generateVideoDescription
 * builds a local offer from per-call-type support lists, and toVideoDescription rebuilds one from
 * chosen values. updateVideoParam and the scalar getters collapse a received description into
 * VideoParam. Unlike the audio version, the list builders accept null, and the scalar getters
 * return 0 when nothing is set.
 */
package lte.trunk.ecomm.callservice.btrunc.utils;

import java.util.ArrayList;

import lte.trunk.ecomm.callservice.basephone.IpParam;
import lte.trunk.ecomm.callservice.basephone.VideoParam;
import lte.trunk.ecomm.callservice.basephone.consult.PriorityBean;
import lte.trunk.ecomm.common.constants.IVideoParamConstants;
import lte.trunk.ecomm.common.video.paramslist.H264SupportList;
import lte.trunk.ecomm.common.video.paramslist.H265SupportList;
import lte.trunk.ecomm.common.video.paramslist.VideoSupportList;
import lte.trunk.ecomm.frmlib.commandinterface.bean.H26XParameter;
import lte.trunk.ecomm.frmlib.commandinterface.bean.SupportVideoCodec;
import lte.trunk.ecomm.frmlib.commandinterface.bean.VideoDescription;

/**
 * 视频编解码参数表达形式转换工具
 *
 */
public class VideoParamUtil implements IVideoParamConstants {

    private static final String TAG = "VideoParamUtil";

    /**
     * This overload passes an empty tdPrivate. It and the next overload read localAudio's port
     * without a null check, so the address must be non-null.
     */
    public static VideoDescription generateVideoDescription(IpParam localAudio, int callType) {
        return generateVideoDescription(localAudio, "", callType);
    }

    public static VideoDescription generateVideoDescription(IpParam localAudio, String tdPrivate, int callType) {
        VideoDescription value = new VideoDescription();
        // A negative port gives a blank offer: empty IP and tdPrivate, port 0, and null codec and
        // parameter parts.
        if (localAudio.getRtpPort() < 0) {
            value.setIp("");
            value.setPort(0);
            value.setSupportVideoCodec(null);
            value.setH264Param(null);
            value.setH265Param(null);
            value.setTdPrivate("");
        } else {
            value.setIp(localAudio.getIP());
            value.setPort(localAudio.getRtpPort());
            value.setSupportVideoCodec(getSupportVideoCodec(VideoSupportList.getSupportList(callType)));
            // The H264 and H265 parameter sets are both filled from their lists, whichever codec
            // flags are set.
            value.setH264Param(getH26XParameter(H264SupportList.getSupportList(callType)));
            value.setH265Param(getH26XParameter(H265SupportList.getSupportList(callType)));
            value.setTdPrivate(tdPrivate);
        }
        return value;
    }

    public static VideoDescription generateVideoDescription(IpParam localAudio, int callType, int cameraType,
                                                            boolean isDial) {
        return generateVideoDescription(localAudio, "", callType, cameraType, isDial);
    }

    public static VideoDescription generateVideoDescription(IpParam localAudio, String tdPrivate, int callType,
                                                            int cameraType,
                                                            boolean isDial) {
        VideoDescription value = new VideoDescription();

        // This overload also accepts a null address and treats it like a negative port.
        if (localAudio == null || localAudio.getRtpPort() < 0) {
            value.setIp("");
            value.setPort(0);
            value.setSupportVideoCodec(null);
            value.setH264Param(null);
            value.setH265Param(null);
            value.setTdPrivate("");
            return value;
        }
        value.setIp(localAudio.getIP());
        value.setPort(localAudio.getRtpPort());
        value.setSupportVideoCodec(getSupportVideoCodec(VideoSupportList.getSupportList(callType)));
        // The camera type and dial flag reach only the H264 support list. The codec and H265 lists
        // depend on the call type alone.
        value.setH264Param(getH26XParameter(H264SupportList.getSupportList(callType, cameraType, isDial)));
        value.setH265Param(getH26XParameter(H265SupportList.getSupportList(callType)));
        value.setTdPrivate(tdPrivate);
        return value;
    }


    /**
     * A null codec or parameter part yields 0 for the matching fields instead of failing, because
     * the list builders return an empty list for null.
     */
    public static void updateVideoParam(VideoParam param, VideoDescription videoDescription) {
        param.setCodecMode(getCodecMode(videoDescription.getSupportVideoCodec()));
        param.setH264FrameRate(getFrameRate(videoDescription.getH264Param()));
        param.setH264ResolutionRatio(getResolutionRatio(videoDescription.getH264Param()));
        param.setH265FrameRate(getFrameRate(videoDescription.getH265Param()));
        param.setH265ResolutionRatio(getResolutionRatio(videoDescription.getH265Param()));
        param.setRemoteIpParam(new IpParam(videoDescription.getIp(), videoDescription.getPort()));
        param.setVideoSampleRate(videoDescription.getVideoSampleRate());
        param.setFirStatus(videoDescription.getFirStatus());
        // This must run after setCodecMode. Mode 1003 (H265 in getCodecModeList) gives payload
        // 112, and anything else gives 102.
        param.setVideoPayLoad(param.getCodecMode() == 1003 ? 112 : 102);
        param.setVideoBdcp(videoDescription.getVideoBdcp());
    }

    public static VideoDescription toVideoDescription(VideoParam param) {
        return toVideoDescription(param, "");
    }

    /**
     * Each chosen scalar becomes a one-entry code list. For example, H264 frame rate 2004 and
     * resolution 3007 give [2004, 3007], so the H264 bean has rate30 and R720p set. A field left
     * at 0 matches no code and sets nothing.
     */
    public static VideoDescription toVideoDescription(VideoParam param, String tdPrivate) {
        ArrayList<Integer> h264list = new ArrayList<Integer>();
        h264list.add(param.getH264FrameRate());
        h264list.add(param.getH264ResolutionRatio());

        ArrayList<Integer> h265list = new ArrayList<Integer>();
        h265list.add(param.getH265FrameRate());
        h265list.add(param.getH265ResolutionRatio());

        ArrayList<Integer> codecModeList = new ArrayList<Integer>();
        codecModeList.add(param.getCodecMode());


        VideoDescription videoDescription = new VideoDescription();

        /**
         * 此函数主要将本地的参数转换成描述VIDEO能力的 videoDescription。
         */
        int videoRtpPort = param.getLocalIpParam().getRtpPort();
        // A negative local port publishes no video: blank IP and tdPrivate, port 0 and null parts,
        // as in generateVideoDescription. The local address itself is read without a null check.
        if (videoRtpPort < 0) {
            videoDescription.setIp("");
            videoDescription.setPort(0);
            videoDescription.setH264Param(null);
            videoDescription.setH265Param(null);
            videoDescription.setSupportVideoCodec(null);
            videoDescription.setTdPrivate("");
        } else {
            videoDescription.setIp(param.getLocalIpParam().getIP());
            videoDescription.setPort(param.getLocalIpParam().getRtpPort());
            videoDescription.setH264Param(getH26XParameter(h264list));
            videoDescription.setH265Param(getH26XParameter(h265list));
            videoDescription.setSupportVideoCodec(getSupportVideoCodec(codecModeList));
            videoDescription.setTdPrivate(tdPrivate);
        }

        return videoDescription;
    }

    public static int getCodecMode(SupportVideoCodec supportVideoCodec) {
        return commonIntReturn(getCodecModeList(supportVideoCodec));
    }

    /**
     * The flags are checked from H263 to VP8, so with H264 and H265 both set, getCodecMode returns
     * 1002. A null codec gives an empty list and therefore mode 0.
     */
    public static ArrayList<Integer> getCodecModeList(SupportVideoCodec supportVideoCodec) {
        ArrayList<Integer> list = new ArrayList<Integer>();
        if (supportVideoCodec == null) {
            return list;
        }
        if (supportVideoCodec.isH263()) {
            list.add(1001);
        }
        if (supportVideoCodec.isH264()) {
            list.add(1002);
        }
        if (supportVideoCodec.isH265()) {
            list.add(1003);
        }
        if (supportVideoCodec.isMpeg4()) {
            list.add(1004);
        }
        if (supportVideoCodec.isVp8()) {
            list.add(1005);
        }
        return list;
    }

    public static int getFrameRate(H26XParameter para) {
        return commonIntReturn(getFrameRateList(para));
    }

    /**
     * The lowest rate is checked first, so with rate15 and rate30 both set, getFrameRate returns
     * 2001.
     */
    public static ArrayList<Integer> getFrameRateList(H26XParameter para) {
        ArrayList<Integer> list = new ArrayList<Integer>();
        if (para == null) {
            return list;
        }
        if (para.isRate15()) {
            list.add(2001);
        }
        if (para.isRate20()) {
            list.add(2002);
        }
        if (para.isRate25()) {
            list.add(2003);
        }
        if (para.isRate30()) {
            list.add(2004);
        }
        if (para.isRate60()) {
            list.add(2005);
        }
        if (para.isRate120()) {
            list.add(2006);
        }
        return list;
    }

    public static int getResolutionRatio(H26XParameter para) {
        return commonIntReturn(getResolutionRatioList(para));
    }

    /**
     * The checks run in code order from 3001 to 3013, so with VGA and 720p both set,
     * getResolutionRatio returns 3002.
     */
    public static ArrayList<Integer> getResolutionRatioList(H26XParameter para) {
        ArrayList<Integer> list = new ArrayList<Integer>();
        if (para == null) {
            return list;
        }
        if (para.isrQVGA_320_240()) {
            list.add(3001);
        }
        if (para.isrVGA_640_480()) {
            list.add(3002);
        }
        if (para.isrCIF_352_288()) {
            list.add(3003);
        }
        if (para.isrQCIF_176_144()) {
            list.add(3004);
        }
        if (para.isrSVGA_800_600()) {
            list.add(3005);
        }
        if (para.isrXGA_1024_768()) {
            list.add(3006);
        }
        if (para.isR720p_1280_720()) {
            list.add(3007);
        }
        if (para.isR1080p_1920_1088()) {
            list.add(3008);
        }
        if (para.isrD1_720_576()) {
            list.add(3009);
        }
        if (para.isR4CIF_704_576()){
            list.add(3010);
        }
        if (para.isR2K_2048_1152()){
            list.add(3011);
        }
        if (para.isR4K_4096_2160()){
            list.add(3012);
        }
        if (para.isR8K_7680_4320()){
            list.add(3013);
        }

        return list;
    }

    /**
     * Returns the first code, or 0 for an empty list. Zero matches no code in getH26XParameter or
     * getSupportVideoCodec, so a round trip leaves every flag false.
     */
    static int commonIntReturn(ArrayList<Integer> list) {
        if (list.size() > 0) {
            return list.get(0);
        }  else {
            return 0;
        }
    }

    /**
     * The order of the setters is irrelevant, because each flag depends only on whether its own
     * code is present.
     */
    public static SupportVideoCodec getSupportVideoCodec(ArrayList<Integer> list) {
        SupportVideoCodec codec = new SupportVideoCodec();
        codec.setMpeg4(list.contains(1004));
        codec.setVp8(list.contains(1005));
        codec.setH263(list.contains(1001));
        codec.setH264(list.contains(1002));
        codec.setH265(list.contains(1003));
        return codec;
    }

    /**
     * Frame-rate and resolution codes are read from the same list. Values outside 2001–2006 and
     * 3001–3013 are ignored.
     */
    public static H26XParameter getH26XParameter(ArrayList<Integer> list) {
        H26XParameter para = new H26XParameter();
        para.setRate15(list.contains(2001));
        para.setRate20(list.contains(2002));
        para.setRate25(list.contains(2003));
        para.setRate30(list.contains(2004));
        para.setRate60(list.contains(2005));
        para.setRate120(list.contains(2006));
        para.setrQVGA_320_240(list.contains(3001));
        para.setrVGA_640_480(list.contains(3002));
        para.setrCIF_352_288(list.contains(3003));
        para.setrQCIF_176_144(list.contains(3004));
        para.setrSVGA_800_600(list.contains(3005));
        para.setrXGA_1024_768(list.contains(3006));
        para.setR720p_1280_720(list.contains(3007));
        para.setR1080p_1920_1088(list.contains(3008));
        para.setrD1_720_576(list.contains((3009)));
        para.setR4CIF_704_576(list.contains(3010));
        para.setR2K_2048_1152(list.contains(3011));
        para.setR4K_4096_2160(list.contains(3012));
        para.setR8K_7680_4320(list.contains(3013));
        return para;
    }

    /**
     * Returns the first default priority, or null when the bean is null or its default list is
     * null or empty. Callers must check for null before unboxing.
     */
    public static Integer getDefaultPriorityValue(PriorityBean priorityBean) {
        if (priorityBean == null) {
            return null;
        }
        ArrayList<Integer> defaultPriority = priorityBean.getDefaultPriority();
        if (defaultPriority != null && defaultPriority.size() > 0) {
            return priorityBean.getDefaultPriority().get(0);
        }
        return null;
    }
}

/*
 * Negotiates the video and audio media of an incoming private call against local capabilities and,
 * on success, writes the agreed values into the call session. Each method builds a local
 * description from the session's local address and call type, and takes the remote description
 * from the incoming info. It then passes both to the consult classes for the codec set and codec
 * parameters. Every failure returns false before any session setter runs, so the session's media
 * parameters change only when the result is true.
 */
package lte.trunk.ecomm.callservice.btrunc.utils;

import lte.trunk.ecomm.callservice.basephone.IpParam;
import lte.trunk.ecomm.callservice.basephone.PrivateCallSession;
import lte.trunk.ecomm.callservice.btrunc.consult.AmrParaConsult;
import lte.trunk.ecomm.callservice.btrunc.consult.H264ParameterConsult;
import lte.trunk.ecomm.callservice.btrunc.consult.H265ParameterConsult;
import lte.trunk.ecomm.callservice.btrunc.consult.SupportAudioCodecConsult;
import lte.trunk.ecomm.callservice.btrunc.consult.SupportVideoCodecConsult;
import lte.trunk.ecomm.frmlib.commandinterface.bean.AmrPara;
import lte.trunk.ecomm.frmlib.commandinterface.bean.AudioDescription;
import lte.trunk.ecomm.frmlib.commandinterface.bean.H26XParameter;
import lte.trunk.ecomm.frmlib.commandinterface.bean.PrivateCallIncomingInfo;
import lte.trunk.ecomm.frmlib.commandinterface.bean.SupportAudioCodec;
import lte.trunk.ecomm.frmlib.commandinterface.bean.SupportVideoCodec;
import lte.trunk.ecomm.frmlib.commandinterface.bean.VideoDescription;
import lte.trunk.ecomm.frmlib.commandinterface.container.btrunc.field.BtruncPriorityResolution;
import lte.trunk.tapp.sdk.log.MyLog;

/**
 * 多个媒体协商的类
 *
 */
public class MediaConsult {

    public static final String TAG = "MediaConsult";

    /**
     * 视频协商
     *
     * @param info                 被叫所接收到的呼叫信息
     * @param call                 当前呼叫信息
     * @param tdPriResolution 优先分辨率
     * @return 是否协商成功
     */
    public static boolean videoConsult(PrivateCallIncomingInfo info, PrivateCallSession call,
                                       BtruncPriorityResolution tdPriResolution) {
        // This is the default local offer, built with camera type -1 and the dial flag false. Call
        // types 3 and 2 replace it below with the two-argument overload, passing 14 or 13 as its
        // call type. That overload reads the port without a null check, so for those types the
        // local address must be set.
        VideoDescription localVideoDes = VideoParamUtil
                .generateVideoDescription(call.getVideoParam().getLocalIpParam(), call.getCallType(),
                        -1, false);
        VideoDescription remoteVideoDes = info.getVideoDescription();
        if (call.getCallType() == 3) {
            localVideoDes = VideoParamUtil
                    .generateVideoDescription(call.getVideoParam().getLocalIpParam(),
                            14);
        }

        if (call.getCallType() == 2) {
            localVideoDes = VideoParamUtil
                    .generateVideoDescription(call.getVideoParam().getLocalIpParam(),
                            13);
        }

        SupportVideoCodec tmpVideoCodec;
        H26XParameter tmpH264Para = null;
        H26XParameter tmpH265Para = null;

        try {
            // The consult calls use the incoming info's call type, not the session's. An exception
            // here returns false without logging.
            tmpVideoCodec = SupportVideoCodecConsult
                    .consult(info.getCallType(), localVideoDes.getSupportVideoCodec(),
                            remoteVideoDes.getSupportVideoCodec());

        } catch (Exception e) {
            // 如果是异常，说明协商失败了，重计算不下去了。直接返回错误。
            return false;
        }

        // H264/H265 参数协商失败时结果保持为空，由下方按协商出的编码判断
        try {
            tmpH264Para = H264ParameterConsult
                    .consult(info.getCallType(), localVideoDes.getH264Param(),
                            remoteVideoDes.getH264Param(), tdPriResolution);
        } catch (Exception e) {
        }

        try {
            tmpH265Para = H265ParameterConsult
                    .consult(info.getCallType(), localVideoDes.getH265Param(),
                            remoteVideoDes.getH265Param(), tdPriResolution);
        } catch (Exception e) {
        }

        // 协商出的编码对应的H264/H265参数协商结果为空，则视频协商结果失败
        if (tmpVideoCodec.isH264() && tmpH264Para == null) {
            MyLog.e(TAG, "H264 consult failed, [localVideoDes:"
                    + localVideoDes + "], [remoteVideoDes:" + remoteVideoDes + "]");
            return false;
        }

        if (tmpVideoCodec.isH265() && tmpH265Para == null) {
            MyLog.e(TAG, "H265 consult failed, [localVideoDes:"
                    + localVideoDes + "], [remoteVideoDes:" + remoteVideoDes + "]");
            return false;
        }

        // 更新本地缓存的视频编解码相关数据
        call.getVideoParam().setRemoteIpParam(new IpParam(remoteVideoDes.getIp(), remoteVideoDes.getPort()));
        // Codec precedence follows VideoParamUtil.getCodecModeList, so the first of H263, H264,
        // H265, MPEG4 and VP8 set in the result wins.
        call.getVideoParam().setCodecMode(VideoParamUtil.getCodecMode(tmpVideoCodec));
        // The parameter set of the codec not chosen may be null. VideoParamUtil then yields 0, so
        // for an H264 result with a failed H265 consult, the H265 ratio and frame rate are stored
        // as 0.
        call.getVideoParam().setH264ResolutionRatio(VideoParamUtil.getResolutionRatio(tmpH264Para));
        call.getVideoParam().setH264FrameRate(VideoParamUtil.getFrameRate(tmpH264Para));
        call.getVideoParam().setH265ResolutionRatio(VideoParamUtil.getResolutionRatio(tmpH265Para));
        call.getVideoParam().setH265FrameRate(VideoParamUtil.getFrameRate(tmpH265Para));
        call.getVideoParam().setVideoSampleRate(remoteVideoDes.getVideoSampleRate());
        call.getVideoParam().setFirStatus(remoteVideoDes.getFirStatus());
        // Codec mode 1003, which getCodecModeList gives for H265, selects payload 112. Any other
        // mode, including 0 when no codec flag is set, selects 102. This must follow setCodecMode,
        // because it reads the value just stored.
        call.getVideoParam().setVideoPayLoad(
                call.getVideoParam().getCodecMode() == 1003 ? 112 : 102);
        call.getVideoParam().setVideoBdcp(remoteVideoDes.getVideoBdcp());
        return true;
    }

    /**
     * 音频协商
     *
     * @param info 被叫所接收到的呼叫信息
     * @param call 当前呼叫信息
     * @return 是否协商成功
     */
    public static boolean audioConsult(PrivateCallIncomingInfo info, PrivateCallSession call) {
        // Unlike video, the local audio offer here always comes from the session's own call type,
        // with no substitution.
        AudioDescription localAudioDes = AudioParamUtil.
                generateAudioDescription(call.getAudioParam().getLocalIpParam(), call.getCallType());
        AudioDescription remoteAudioDes = info.getAudioDescription();

        SupportAudioCodec tmpAudioCodec;
        AmrPara tmpAmrPara;


        // Both consults share one try block, so a failure in either one logs both descriptions and
        // returns false with the session unchanged.
        try {
            tmpAudioCodec = SupportAudioCodecConsult
                    .consult(info.getCallType(), localAudioDes.getSupport(), remoteAudioDes.getSupport());
            tmpAmrPara = AmrParaConsult
                    .consult(info.getCallType(), localAudioDes.getAmrPara(), remoteAudioDes.getAmrPara());
        } catch (Exception e) {
            MyLog.i(TAG, "audioConsult exception, [localAudioDes:"
                    + localAudioDes + "], [remoteAudioDes:" + remoteAudioDes + "]");
            return false;
        }
        call.getAudioParam().setRemoteIpParam(new IpParam(remoteAudioDes.getIp(), remoteAudioDes.getPort()));
        // These AudioParamUtil getters return -1 when the agreed flags are empty, and the first
        // code in check order when several are set.
        call.getAudioParam().setCodecMode(AudioParamUtil.getCodecMode(tmpAudioCodec));
        call.getAudioParam().setPayloadFormat(AudioParamUtil.getPayloadFormat(tmpAmrPara));
        call.getAudioParam().setPtime(AudioParamUtil.getPtime(tmpAmrPara));
        call.getAudioParam().setBitRate(AudioParamUtil.getRate(tmpAmrPara));
        call.getAudioParam().setAmrOverPdcp(tmpAmrPara.isSupportAmrOverPdcp());
        // Payload, sample rate and bdcp are copied from the remote side rather than negotiated.
        call.getAudioParam().setAudioPayLoad(remoteAudioDes.getAudioPayLoad());
        call.getAudioParam().setAudioSampleRate(remoteAudioDes.getAudioSampleRate());
        call.getAudioParam().setAudioBdcp(remoteAudioDes.getAudioBdcp());
        return true;
    }

}

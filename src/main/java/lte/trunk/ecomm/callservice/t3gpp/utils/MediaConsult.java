/*
 * Negotiates the media of an incoming private call. It builds the local video or audio
 * description, asks the consult classes to combine it with the remote description from
 * PrivateCallIncomingInfo, and writes the agreed result into the session's VideoParam or
 * AudioParam. Each method returns false when negotiation fails and true once the session has been
 * updated. Every failure return happens before any session setter, so a failed call leaves the
 * session untouched. VideoParamUtil and AudioParamUtil supply the flag/code conversions.
 */
package lte.trunk.ecomm.callservice.t3gpp.utils;

import lte.trunk.ecomm.callservice.basephone.IpParam;
import lte.trunk.ecomm.callservice.basephone.PrivateCallSession;
import lte.trunk.ecomm.callservice.t3gpp.consult.AmrParaConsult;
import lte.trunk.ecomm.callservice.t3gpp.consult.H264ParameterConsult;
import lte.trunk.ecomm.callservice.t3gpp.consult.H265ParameterConsult;
import lte.trunk.ecomm.callservice.t3gpp.consult.SupportAudioCodecConsult;
import lte.trunk.ecomm.callservice.t3gpp.consult.SupportVideoCodecConsult;
import lte.trunk.ecomm.common.utils.ClassUtil;
import lte.trunk.ecomm.frmlib.commandinterface.bean.AmrPara;
import lte.trunk.ecomm.frmlib.commandinterface.bean.AudioDescription;
import lte.trunk.ecomm.frmlib.commandinterface.bean.H26XParameter;
import lte.trunk.ecomm.frmlib.commandinterface.bean.PrivateCallIncomingInfo;
import lte.trunk.ecomm.frmlib.commandinterface.bean.SupportAudioCodec;
import lte.trunk.ecomm.frmlib.commandinterface.bean.SupportVideoCodec;
import lte.trunk.ecomm.frmlib.commandinterface.bean.VideoDescription;
import lte.trunk.ecomm.frmlib.commandinterface.container.field.PriorityResolution;

public class MediaConsult
{
    /**
     * The steps run in a fixed order. The codec-set consult runs first, and any exception there,
     * including one from a null remote description, returns false. Then the H.264 and H.265
     * parameter consults run; their exceptions are swallowed and leave that parameter null.
     */
    public static boolean videoConsult(PrivateCallIncomingInfo info,
                                       PrivateCallSession mCall,
                                       PriorityResolution tdPriResolution)
    {
        VideoDescription localVideoDes = VideoParamUtil.generateVideoDescription(mCall.getVideoParam().getLocalIpParam(), mCall.getCallType());
        VideoDescription remoteVideoDes = info.getVideoDescription();
        // For call type 2, the local offer is rebuilt with call type 13, so the support lists for
        // type 13 are offered instead of those for type 2. The description built above is then
        // discarded.
        if (mCall.getCallType() == 2)
        {
            localVideoDes = VideoParamUtil.generateVideoDescription(mCall.getVideoParam().getLocalIpParam(), 13);
        }

        SupportVideoCodec videoCodecConsult;
        H26XParameter h264ParaConsult = null;
        H26XParameter h265ParaConsult = null;

        try
        {
            videoCodecConsult = SupportVideoCodecConsult.consult(info.getCallType(),
                                                                localVideoDes.getSupportVideoCodec(),
                                                                remoteVideoDes.getSupportVideoCodec());

        }
        catch (Exception e)
        {
            return false;

        }

        try
        {
            h264ParaConsult = H264ParameterConsult.consult(info.getCallType(), localVideoDes.getH264Param(),
                                                           remoteVideoDes.getH264Param(), tdPriResolution);

        }
        catch (Exception e)
        {

        }

        try
        {
            h265ParaConsult = H265ParameterConsult.consult(info.getCallType(), localVideoDes.getH265Param(),
                                                           remoteVideoDes.getH265Param(), tdPriResolution);

        }
        catch (Exception e)
        {

        }

        // When both codecs negotiate, H.265 wins
        if (h264ParaConsult != null && h265ParaConsult != null)
        {
            // Once the H.264 result is dropped, getResolutionRatio and getFrameRate return 0 for
            // it below, so the session keeps only H.265 values.
            h264ParaConsult = null;
        }

        // Both results are null when each parameter consult threw or returned nothing. This is the
        // only video failure path that logs.
        if (h264ParaConsult == null && h265ParaConsult == null)
        {
            ClassUtil.logE("MediaConsult", "videoConsult", "h264ParaConsult==null && h265ParaConsult==null");
            return false;
        }

        mCall.getVideoParam().setRemoteIpParam(new IpParam(remoteVideoDes.getIp(),
                                                           remoteVideoDes.getPort()));
        // The codec mode comes from the codec-set consult, not from which H26X result survived, so
        // the two are chosen independently. If several codec flags were agreed, getCodecMode takes
        // the first in its check order.
        mCall.getVideoParam().setCodecMode(VideoParamUtil.getCodecMode(videoCodecConsult));
        mCall.getVideoParam().setH264ResolutionRatio(VideoParamUtil.getResolutionRatio(h264ParaConsult));
        mCall.getVideoParam().setH264FrameRate(VideoParamUtil.getFrameRate(h264ParaConsult));
        mCall.getVideoParam().setH265ResolutionRatio(VideoParamUtil.getResolutionRatio(h265ParaConsult));
        mCall.getVideoParam().setH265FrameRate(VideoParamUtil.getFrameRate(h265ParaConsult));
        // The sample rate, FIR status and BDCP are taken from the remote description as sent,
        // without negotiation.
        mCall.getVideoParam().setVideoSampleRate(remoteVideoDes.getVideoSampleRate());
        mCall.getVideoParam().setFirStatus(remoteVideoDes.getFirStatus());
        // 1003 is the code getCodecModeList gives for the H265 flag, so H.265 sessions get payload
        // 112. Every other mode gets 102, including 0 when no codec was agreed.
        mCall.getVideoParam().setVideoPayLoad(mCall.getVideoParam().getCodecMode() == 1003 ? 112 : 102);
        mCall.getVideoParam().setVideoBdcp(remoteVideoDes.getVideoBdcp());

        return true;
    }

    /**
     * Both consults share one try block, so a failure in either one returns false. The logs show
     * whatever result had been reached; for example, the codec result is non-null and the AMR
     * result is null when only AmrParaConsult threw.
     */
    public static boolean audioConsult(PrivateCallIncomingInfo info,
                                       PrivateCallSession mCall)
    {
        AudioDescription localAudioDes = AudioParamUtil.generateAudioDescription(mCall.getAudioParam().getLocalIpParam(), mCall.getCallType());
        AudioDescription remoteAudioDes = info.getAudioDescription();

        SupportAudioCodec audioCodecConsult = null;
        AmrPara amrConsult = null;

        try
        {
            audioCodecConsult = SupportAudioCodecConsult.consult(info.getCallType(),
                                                                localAudioDes.getSupport(),
                                                                remoteAudioDes.getSupport());
            amrConsult = AmrParaConsult.consult(info.getCallType(),
                                                localAudioDes.getAmrPara(),
                                                remoteAudioDes.getAmrPara());
        }
        catch (Exception e)
        {
            ClassUtil.logE("MediaConsult", "audioConsult", audioCodecConsult);
            ClassUtil.logE("MediaConsult", "amrConsult", amrConsult);
            return false;
        }

        // Codec mode, payload format, ptime and bit rate each keep the first code of the agreed
        // flags, or -1 when none is set.
        mCall.getAudioParam().setRemoteIpParam(new IpParam(remoteAudioDes.getIp(), remoteAudioDes.getPort()));
        mCall.getAudioParam().setCodecMode(AudioParamUtil.getCodecMode(audioCodecConsult));
        mCall.getAudioParam().setPayloadFormat(AudioParamUtil.getPayloadFormat(amrConsult));
        mCall.getAudioParam().setPtime(AudioParamUtil.getPtime(amrConsult));
        mCall.getAudioParam().setBitRate(AudioParamUtil.getRate(amrConsult));
        mCall.getAudioParam().setAmrOverPdcp(amrConsult.isSupportAmrOverPdcp());

        // 接口参数
        mCall.getAudioParam().setAudioPayLoad(remoteAudioDes.getAudioPayLoad());
        mCall.getAudioParam().setAudioSampleRate(remoteAudioDes.getAudioSampleRate());
        mCall.getAudioParam().setAudioBdcp(remoteAudioDes.getAudioBdcp());

        return true;
    }

}

// end of MediaConsult

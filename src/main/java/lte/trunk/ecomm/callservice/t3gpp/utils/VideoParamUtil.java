/*
 * Converts between the session's VideoParam and the VideoDescription bean, whose SupportVideoCodec
 * and H26XParameter hold flags. generateVideoDescription builds the local offer from the
 * per-call-type support lists. updateVideoParam reduces a received description to one code per
 * setting, and toVideoDescription rebuilds flags from the stored codes. getSupportVideoCodec and
 * getH26XParameter hold the code-to-flag mapping and the get…List methods hold its reverse, so a
 * changed code must be changed in both places. The reverse lookups accept null and fall back to 0.
 */
package lte.trunk.ecomm.callservice.t3gpp.utils;

import java.util.ArrayList;

import lte.trunk.ecomm.callservice.basephone.IpParam;
import lte.trunk.ecomm.callservice.basephone.VideoParam;
import lte.trunk.ecomm.common.constants.IVideoParamConstants;
import lte.trunk.ecomm.common.video.paramslist.H264SupportList;
import lte.trunk.ecomm.common.video.paramslist.H265SupportList;
import lte.trunk.ecomm.common.video.paramslist.VideoSupportList;
import lte.trunk.ecomm.frmlib.commandinterface.bean.H26XParameter;
import lte.trunk.ecomm.frmlib.commandinterface.bean.SupportVideoCodec;
import lte.trunk.ecomm.frmlib.commandinterface.bean.VideoDescription;

public class VideoParamUtil implements IVideoParamConstants
{
    /**
     * Shorthand that offers an empty tdPrivate string.
     */
    public static VideoDescription generateVideoDescription(IpParam localAudio, int callType)
    {
        return generateVideoDescription(localAudio, "", callType);
    }

    /**
     * localAudio must be non-null, because its port is read first. A negative RTP port gives an
     * offer with an empty IP, port 0, null codec and H26X fields, and an empty tdPrivate.
     * Otherwise, the code lists that VideoSupportList, H264SupportList and H265SupportList return
     * for callType are turned into flags.
     */
    public static VideoDescription generateVideoDescription(IpParam localAudio, String tdPrivate, int callType)
    {
        VideoDescription value = new VideoDescription();
        if (localAudio.getRtpPort() < 0)
        {
            value.setIp("");
            value.setPort(0);
            value.setSupportVideoCodec(null);
            value.setH264Param(null);
            value.setH265Param(null);
            value.setTdPrivate("");
        }
        else
        {
            value.setIp(localAudio.getIP());
            value.setPort(localAudio.getRtpPort());
            value.setSupportVideoCodec(getSupportVideoCodec(VideoSupportList.getSupportList(callType)));
            value.setH264Param(getH26XParameter(H264SupportList.getSupportList(callType)));
            value.setH265Param(getH26XParameter(H265SupportList.getSupportList(callType)));
            value.setTdPrivate(tdPrivate);
        }
        return value;
    }

    /**
     * Each flag set is reduced to its first code in check order, and a null codec or H26X field
     * gives 0. Example: an H264Param with rate25 and rate30 set gives [2003, 2004], so the H.264
     * frame rate becomes 2003.
     */
    public static void updateVideoParam(VideoParam param, VideoDescription videoDescription)
    {
        param.setCodecMode(getCodecMode(videoDescription.getSupportVideoCodec()));
        param.setH264FrameRate(getFrameRate(videoDescription.getH264Param()));
        param.setH264ResolutionRatio(getResolutionRatio(videoDescription.getH264Param()));
        param.setH265FrameRate(getFrameRate(videoDescription.getH265Param()));
        param.setH265ResolutionRatio(getResolutionRatio(videoDescription.getH265Param()));
        param.setRemoteIpParam(new IpParam(videoDescription.getIp(), videoDescription.getPort()));

        // 接口参数
        param.setVideoSampleRate(videoDescription.getVideoSampleRate());
        param.setFirStatus(videoDescription.getFirStatus());
        // The payload is derived from the chosen codec rather than copied: 1003, the H265 code
        // from getCodecModeList, gives 112, and any other mode gives 102. This line must stay
        // after setCodecMode, because it reads the value just stored.
        param.setVideoPayLoad(param.getCodecMode() == 1003 ? 112 : 102);
        param.setVideoBdcp(videoDescription.getVideoBdcp());
    }

    /**
     * Shorthand that uses an empty tdPrivate string.
     */
    public static VideoDescription toVideoDescription(VideoParam param)
    {
        return toVideoDescription(param, "");
    }

    /**
     * Each stored code is put into a short list and turned back into flags. Example: H.264 frame
     * rate 2004 with resolution 3007 sets rate30 and R720p_1280_720 in the H.264 parameter. A 0
     * code from an empty lookup sets no flag.
     */
    public static VideoDescription toVideoDescription(VideoParam param, String tdPrivate)
    {
        ArrayList<Integer> h264list = new ArrayList<Integer>();
        h264list.add(param.getH264FrameRate());
        h264list.add(param.getH264ResolutionRatio());

        ArrayList<Integer> h265list = new ArrayList<Integer>();
        h265list.add(param.getH265FrameRate());
        h265list.add(param.getH265ResolutionRatio());

        ArrayList<Integer> codecModeList = new ArrayList<Integer>();
        codecModeList.add(param.getCodecMode());

        VideoDescription videoDescription = new VideoDescription();

        int videoRtpPort = param.getLocalIpParam().getRtpPort();
        // With a negative local RTP port, only the IP, port and tdPrivate are filled in. The
        // codec, H26X, payload, sample-rate, BDCP and FIR fields are left as the new
        // VideoDescription holds them.
        if (videoRtpPort < 0)
        {
            videoDescription.setIp("");
            videoDescription.setPort(0);
            videoDescription.setTdPrivate("");
        }
        else
        {
            videoDescription.setIp(param.getLocalIpParam().getIP());
            videoDescription.setPort(param.getLocalIpParam().getRtpPort());
            videoDescription.setH264Param(getH26XParameter(h264list));
            videoDescription.setH265Param(getH26XParameter(h265list));
            videoDescription.setSupportVideoCodec(getSupportVideoCodec(codecModeList));
            videoDescription.setTdPrivate(tdPrivate);

            videoDescription.setVideoBdcp(param.getVideoBdcp());
            videoDescription.setVideoPayLoad(param.getVideoPayLoad());
            videoDescription.setVideoSampleRate(param.getVideoSampleRate());
            videoDescription.setFirStatus(param.getFirStatus());
        }
        return videoDescription;
    }

    public static int getCodecMode(SupportVideoCodec supportVideoCodec)
    {
        return commonIntReturn(getCodecModeList(supportVideoCodec));
    }

    /**
     * The check order gives the priority. With H264 and H265 both set, the list is [1002, 1003]
     * and getCodecMode returns 1002, so no H.265 preference applies here. A null argument gives an
     * empty list, and so a mode of 0.
     */
    public static ArrayList<Integer> getCodecModeList(SupportVideoCodec supportVideoCodec)
    {
        ArrayList<Integer> list = new ArrayList<Integer>();
        if (supportVideoCodec == null)
        {
            return list;
        }

        if (supportVideoCodec.isH263())
        {
            list.add(1001);
        }
        if (supportVideoCodec.isH264())
        {
            list.add(1002);
        }
        if (supportVideoCodec.isH265())
        {
            list.add(1003);
        }
        if (supportVideoCodec.isMpeg4())
        {
            list.add(1004);
        }
        if (supportVideoCodec.isVp8())
        {
            list.add(1005);
        }
        return list;
    }

    public static int getFrameRate(H26XParameter para)
    {
        return commonIntReturn(getFrameRateList(para));
    }

    /**
     * Frame-rate codes 2001 to 2006 follow the check order from rate15 to rate120, so rate15 is
     * reported before rate20, and so on.
     */
    public static ArrayList<Integer> getFrameRateList(H26XParameter para)
    {
        ArrayList<Integer> list = new ArrayList<Integer>();
        if (para == null)
        {
            return list;
        }

        if (para.isRate15())
        {
            list.add(2001);
        }
        if (para.isRate20())
        {
            list.add(2002);
        }
        if (para.isRate25())
        {
            list.add(2003);
        }
        if (para.isRate30())
        {
            list.add(2004);
        }
        if (para.isRate60())
        {
            list.add(2005);
        }
        if (para.isRate120())
        {
            list.add(2006);
        }
        return list;
    }

    public static int getResolutionRatio(H26XParameter para)
    {
        return commonIntReturn(getResolutionRatioList(para));
    }

    /**
     * Resolution codes 3001 to 3013 follow the order of the checks below. Example: with
     * rQCIF_176_144 and rCIF_352_288 both set, the list is [3003, 3004], because CIF is checked
     * first, so getResolutionRatio reports 3003.
     */
    public static ArrayList<Integer> getResolutionRatioList(H26XParameter para)
    {
        ArrayList<Integer> list = new ArrayList<Integer>();
        if (para == null)
        {
            return list;
        }

        if (para.isrQVGA_320_240())
        {
            list.add(3001);
        }
        if (para.isrVGA_640_480())
        {
            list.add(3002);
        }
        if (para.isrCIF_352_288())
        {
            list.add(3003);
        }
        if (para.isrQCIF_176_144())
        {
            list.add(3004);
        }
        if (para.isrSVGA_800_600())
        {
            list.add(3005);
        }
        if (para.isrXGA_1024_768())
        {
            list.add(3006);
        }
        if (para.isR720p_1280_720())
        {
            list.add(3007);
        }
        if (para.isR1080p_1920_1088())
        {
            list.add(3008);
        }
        if (para.isrD1_720_576())
        {
            list.add(3009);
        }
        if (para.isR4CIF_704_576())
        {
            list.add(3010);
        }
        if (para.isR2K_2048_1152())
        {
            list.add(3011);
        }
        if (para.isR4K_4096_2160())
        {
            list.add(3012);
        }
        if (para.isR8K_7680_4320())
        {
            list.add(3013);
        }
        return list;
    }

    // First entry of the list, or 0 when it is empty
    static int commonIntReturn(ArrayList<Integer> list)
    {
        // 0 is the video value for "nothing set"; the audio copy of this helper returns -1.
        // getH26XParameter and getSupportVideoCodec map 0 to no flag, so it survives a round trip
        // as "none".
        if (list.size() > 0)
        {
            return list.get(0);
        }
        return 0;
    }

    /**
     * Each flag is written from whether its code is in the list, so list order and duplicates do
     * not matter and unknown codes set nothing.
     */
    public static SupportVideoCodec getSupportVideoCodec(ArrayList<Integer> list)
    {
        SupportVideoCodec codec = new SupportVideoCodec();
        codec.setMpeg4(list.contains(1004));
        codec.setVp8(list.contains(1005));
        codec.setH263(list.contains(1001));
        codec.setH264(list.contains(1002));
        codec.setH265(list.contains(1003));
        return codec;
    }

    /**
     * Frame-rate codes (2001 to 2006) and resolution codes (3001 to 3013) do not overlap, so one
     * list can carry both, as toVideoDescription passes them. Codes outside these ranges are
     * ignored.
     */
    public static H26XParameter getH26XParameter(ArrayList<Integer> list)
    {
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
        para.setrD1_720_576(list.contains(3009));
        para.setR4CIF_704_576(list.contains(3010));
        para.setR2K_2048_1152(list.contains(3011));
        para.setR4K_4096_2160(list.contains(3012));
        para.setR8K_7680_4320(list.contains(3013));
        return para;
    }

}

// end of VideoParamUtil

/*
 * Holds the video media settings of a call: local and remote IpParam endpoints, the codec mode
 * with separate H.264 and H.265 frame rate and resolution values, sample rate, payload type, FIR
 * status, and retransmission, SSRC and AVPF values for both ends. Callers fill it through plain
 * setters, none of which check ranges; only the two IpParam setters act on their input, replacing
 * null with IpParam("", 0, 0). Fields not yet set keep their declared start values: 0 for the
 * codec and AVPF fields, and VideoComConstants.ILLEGAL_VALUE for the BDCP, RTX, SSRC and
 * retransmission time fields. clone() copies the object along with its two IpParam fields, and
 * validFieldsToString() implements Verifiable.
 */
package lte.trunk.ecomm.callservice.basephone;

import lte.trunk.ecomm.common.constants.IVideoParamConstants;
import lte.trunk.ecomm.common.video.Verifiable;
import lte.trunk.ecomm.common.video.VideoComConstants;
import lte.trunk.ecomm.common.video.utils.StringUtil;
import lte.trunk.tapp.sdk.log.MyLog;

/**
 * 视频参数
 *
 */
public class VideoParam implements IVideoParamConstants, Cloneable, Verifiable
{
    /**
     * Log tag for the error messages written when an IpParam setter receives null.
     */
    private final String TAG = "eComm#CallSrv#VideoParam";
    // 本端IP参数
    private IpParam mLocalIpParam = new IpParam();

    // 远端IP参数
    private IpParam mRemoteIpParam = new IpParam();

    // 编解码模式
    private int mCodecMode;

    // H264帧率
    private int mH264FrameRate;

    // H264分辨率
    private int mH264ResolutionRatio;

    // H265帧率
    private int mH265FrameRate;

    // H265分辨率
    private int mH265ResolutionRatio;

    // 视频采样率
    private int mVideoSampleRate;

    // 视频PayLoad类型
    private int mVideoPayLoad;

    // I帧请求状态
    private int mFirStatus;

    // BDCP的参数
    private long videoBdcp = VideoComConstants.ILLEGAL_VALUE;

    // 本地RTX的Pt
    private int mLocalRtxPt = VideoComConstants.ILLEGAL_VALUE;

    // 本地视频SSRC
    private int mLocalSsrc = VideoComConstants.ILLEGAL_VALUE;

    // 本地RTX的Ssrc
    private int mLocalRtxSsrc = VideoComConstants.ILLEGAL_VALUE;

    // 本端AVPF能力
    private int mLocalAvpfCapability = 0;

    // 远端RTX的Pt
    private int mRemoteRtxPt = VideoComConstants.ILLEGAL_VALUE;

    // 远端RTX的Ssrc
    private int mRemoteRtxSsrc = VideoComConstants.ILLEGAL_VALUE;

    // 远端AVPF能力
    private int mRemoteAvpfCapability = 0;

    // H265的远端RTX的Pt
    private int mRemoteRtxH265Pt = VideoComConstants.ILLEGAL_VALUE;

    // H265的远端RTX的Ssrc
    private int mRemoteRtxH265Ssrc = VideoComConstants.ILLEGAL_VALUE;

    // 视频重传间隔时间
    private int mRtxTimeUs = VideoComConstants.ILLEGAL_VALUE;

    /**
     * Leaves every field at its declared start value, so both IpParam fields are already non-null
     * before any setter runs.
     */
    public VideoParam()
    {
    }

    @Override
    public String toString()
    {
        // Prints the core fields plus the local and remote RTX payload type and SSRC; the local
        // SSRC, AVPF, H.265 RTX and retransmission time fields do not appear in this text.
        return "VideoParam{" + "TAG='eComm#CallSrv#VideoParam'" + ", mLocalIpParam=" + mLocalIpParam
                + ", mRemoteIpParam=" + mRemoteIpParam + ", mCodecMode=" + mCodecMode + ", mH264FrameRate="
                + mH264FrameRate + ", mH264ResolutionRatio=" + mH264ResolutionRatio + ", mH265FrameRate="
                + mH265FrameRate + ", mH265ResolutionRatio=" + mH265ResolutionRatio + ", mVideoSampleRate="
                + mVideoSampleRate + ", mVideoPayLoad=" + mVideoPayLoad + ", mFirStatus=" + mFirStatus
                + ", videoBdcp=" + videoBdcp + ", mLocalRtxPt" + mLocalRtxPt + ", mLocalRtxSsrc" + mLocalRtxSsrc
                + ", mRemoteRtxPt" + mRemoteRtxPt + ", mRemoteRtxSsrc" + mRemoteRtxSsrc + "}";
    }

    public IpParam getLocalIpParam()
    {
        return mLocalIpParam;
    }

    public void setLocalIpParam(IpParam localIpParam)
    {
        // A null argument is logged and replaced by IpParam("", 0, 0), so callers of
        // getLocalIpParam() and clone(), which calls clone() on this field, do not meet a null.
        if (localIpParam == null)
        {
            MyLog.e(TAG, "setLocalIpParam to null!");
            mLocalIpParam = new IpParam("", 0, 0);
        }
        else
        {
            this.mLocalIpParam = localIpParam;
        }
    }

    public IpParam getRemoteIpParam()
    {
        return mRemoteIpParam;
    }

    public void setRemoteIpParam(IpParam remoteIpParam)
    {

        // Same null rule as setLocalIpParam: an error is logged and the remote field becomes
        // IpParam("", 0, 0) instead of null.
        if (remoteIpParam == null)
        {
            MyLog.e(TAG, "setLocalIpParam to null!");
            mRemoteIpParam = new IpParam("", 0, 0);
        }
        else
        {
            this.mRemoteIpParam = remoteIpParam;
        }
    }

    public int getCodecMode()
    {
        return mCodecMode;
    }

    public void setCodecMode(int codecMode)
    {
        this.mCodecMode = codecMode;
    }

    public int getH265FrameRate()
    {
        return mH265FrameRate;
    }

    public void setH265FrameRate(int h265FrameRate)
    {
        mH265FrameRate = h265FrameRate;
    }

    public int getH265ResolutionRatio()
    {
        return mH265ResolutionRatio;
    }

    public void setH265ResolutionRatio(int h265ResolutionRatio)
    {
        mH265ResolutionRatio = h265ResolutionRatio;
    }

    public int getH264FrameRate()
    {
        return mH264FrameRate;
    }

    public void setH264FrameRate(int h264FrameRate)
    {
        mH264FrameRate = h264FrameRate;
    }

    public int getH264ResolutionRatio()
    {
        return mH264ResolutionRatio;
    }

    public void setH264ResolutionRatio(int h264ResolutionRatio)
    {
        mH264ResolutionRatio = h264ResolutionRatio;
    }

    public int getVideoSampleRate()
    {
        return mVideoSampleRate;
    }

    public void setVideoSampleRate(int videoSampleRate)
    {
        mVideoSampleRate = videoSampleRate;
    }

    public int getVideoPayLoad()
    {
        return mVideoPayLoad;
    }

    public void setVideoPayLoad(int videoPayLoad)
    {
        mVideoPayLoad = videoPayLoad;
    }

    public int getFirStatus()
    {
        return mFirStatus;
    }

    public void setFirStatus(int firStatus)
    {
        mFirStatus = firStatus;
    }

    public long getVideoBdcp()
    {
        return videoBdcp;
    }

    /**
     * Takes a long, unlike the int fields around it; passing VideoComConstants.ILLEGAL_VALUE
     * returns the field to its start value, the same value validFieldsToString() hands to
     * StringUtil.append with it.
     */
    public void setVideoBdcp(long videoBdcp)
    {
        this.videoBdcp = videoBdcp;
    }

    public int getLocalRtxPt()
    {
        return mLocalRtxPt;
    }

    public void setLocalRtxPt(int localRtxPt)
    {
        mLocalRtxPt = localRtxPt;
    }

    public int getLocalRtxSsrc()
    {
        return mLocalRtxSsrc;
    }

    public void setLocalRtxSsrc(int localRtxSsrc)
    {
        mLocalRtxSsrc = localRtxSsrc;
    }

    public int getRemoteRtxPt()
    {
        return mRemoteRtxPt;
    }

    public void setRemoteRtxPt(int remoteRtxPt)
    {
        mRemoteRtxPt = remoteRtxPt;
    }

    public int getRemoteRtxSsrc()
    {
        return mRemoteRtxSsrc;
    }

    public void setRemoteRtxSsrc(int remoteRtxSsrc)
    {
        mRemoteRtxSsrc = remoteRtxSsrc;
    }

    public int getRtxTimeUs()
    {
        return mRtxTimeUs;
    }

    /**
     * Stored as given with no range check; until a caller sets it, the field holds
     * VideoComConstants.ILLEGAL_VALUE.
     */
    public void setRtxTimeUs(int rtxTimeUs)
    {
        mRtxTimeUs = rtxTimeUs;
    }

    public int getLocalSsrc()
    {
        return mLocalSsrc;
    }

    public void setLocalSsrc(int localSsrc)
    {
        mLocalSsrc = localSsrc;
    }

    public int getRemoteAvpfCapability()
    {
        return mRemoteAvpfCapability;
    }

    public void setRemoteAvpfCapability(int remoteAvpfCapability)
    {
        mRemoteAvpfCapability = remoteAvpfCapability;
    }

    public int getRemoteRtxH265Pt()
    {
        return mRemoteRtxH265Pt;
    }

    public void setRemoteRtxH265Pt(int remoteRtxH265Pt)
    {
        mRemoteRtxH265Pt = remoteRtxH265Pt;
    }

    public int getRemoteRtxH265Ssrc()
    {
        return mRemoteRtxH265Ssrc;
    }

    public void setRemoteRtxH265Ssrc(int remoteRtxH265Ssrc)
    {
        mRemoteRtxH265Ssrc = remoteRtxH265Ssrc;
    }

    public int getLocalAvpfCapability()
    {
        return mLocalAvpfCapability;
    }

    public void setLocalAvpfCapability(int localAvpfCapability)
    {
        mLocalAvpfCapability = localAvpfCapability;
    }

    @Override
    public VideoParam clone() throws CloneNotSupportedException
    {
        // super.clone() copies every primitive field and leaves the copy pointing at this object's
        // own IpParam instances.
        VideoParam tempParam = (VideoParam) super.clone();
        // Swapping in IpParam.clone() results keeps the copy from sharing IpParam objects with the
        // original; this needs both fields to be non-null, which the field initialisers and the
        // null-replacing setters keep true.
        tempParam.mLocalIpParam = mLocalIpParam.clone();
        tempParam.mRemoteIpParam = mRemoteIpParam.clone();
        return tempParam;
    }

    @Override
    public String validFieldsToString()
    {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("VideoParam{");

        // Only the fields from the IP parameters through videoBdcp are written; the RTX, SSRC,
        // AVPF and retransmission time fields are left out of this output.
        StringUtil.append(stringBuilder, "mLocalIpParam", mLocalIpParam);
        StringUtil.append(stringBuilder, "mRemoteIpParam", mRemoteIpParam);
        StringUtil.append(stringBuilder, "mCodecMode", mCodecMode);
        StringUtil.append(stringBuilder, "mH264FrameRate", mH264FrameRate);
        StringUtil.append(stringBuilder, "mH264ResolutionRatio", mH264ResolutionRatio);
        StringUtil.append(stringBuilder, "mH265FrameRate", mH265FrameRate);
        StringUtil.append(stringBuilder, "mH265ResolutionRatio", mH265ResolutionRatio);
        StringUtil.append(stringBuilder, "mVideoSampleRate", mVideoSampleRate);
        StringUtil.append(stringBuilder, "mVideoPayLoad", mVideoPayLoad);
        StringUtil.append(stringBuilder, "mFirStatus", mFirStatus);
        // Only videoBdcp gets VideoComConstants.ILLEGAL_VALUE as an extra argument, the same value
        // the field starts with.
        StringUtil.append(stringBuilder, "videoBdcp", videoBdcp, VideoComConstants.ILLEGAL_VALUE);

        // StringUtil.validFieldsToString turns the collected builder into the returned text.
        return StringUtil.validFieldsToString(stringBuilder);
    }
}

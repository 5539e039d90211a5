/*
 * Specialises the shared group call tracker for Btrunc. The base class drives the group call flow.
 * This subclass turns IP parameters into Btrunc audio and video descriptions. It also copies
 * negotiated descriptions back into the session's audio and video parameters. Both directions are
 * delegated to AudioParamUtil and VideoParamUtil, so the codec, rate, payload and resolution
 * mappings live there. A fast-PTT floor request only changes local session state.
 */
package lte.trunk.ecomm.callservice.btrunc;

import lte.trunk.ecomm.callservice.basephone.AudioParam;
import lte.trunk.ecomm.callservice.basephone.GroupCallSession;
import lte.trunk.ecomm.callservice.basephone.GroupCallTracker;
import lte.trunk.ecomm.callservice.basephone.IpParam;
import lte.trunk.ecomm.callservice.basephone.VideoParam;
import lte.trunk.ecomm.callservice.btrunc.utils.AudioParamUtil;
import lte.trunk.ecomm.callservice.btrunc.utils.VideoParamUtil;
import lte.trunk.ecomm.frmlib.atcomponent.BtruncCommandInterface;
import lte.trunk.ecomm.frmlib.commandinterface.bean.AudioDescription;
import lte.trunk.ecomm.frmlib.commandinterface.bean.VideoDescription;

/***
 * Btrunc group call tracker.
 */
public class BtruncGroupCallTracker extends GroupCallTracker
{

    /**
     * Btrunc-typed reference to the same command interface object that is handed to the base
     * class.
     */
    private BtruncCommandInterface mCi;

    /***
     * constructor
     *
     * @param gcs basic group call sesssion
     * @param btruncrComImp btrunc commandinterface implement
     */
    public BtruncGroupCallTracker(GroupCallSession gcs, BtruncCommandInterface btruncrComImp)
    {
        // The same object goes to the base class and into mCi, so both work on one command
        // channel.
        super(gcs, btruncrComImp);
        mCi = btruncrComImp;
    }

    /**
     * Puts the voice floor control into state 4 and the session call type to 5, then returns the
     * fixed value 1000. No command is sent through the command interface on this path.
     */
    public int floorRequestForFastPtt()
    {
        mGroupCallSession.getVoiceFloorCtl().setState(4);
        mGroupCallSession.setCallType(5);
        return 1000;
    }

    @Override
    protected AudioDescription generateAudioDescription(IpParam audioParam, int callType)
    {

        return AudioParamUtil.generateAudioDescription(audioParam, callType);
    }

    @Override
    protected VideoDescription generateVideoDescription(IpParam videoParam, int callType)
    {

        return VideoParamUtil.generateVideoDescription(videoParam, callType);
    }

    @Override
    protected void updateAudioParam(AudioParam mAudioParam, AudioDescription audioInfo)
    {
        // The remote address is replaced only when the description carries an IP. A description
        // without one keeps the previously stored remote IP and port.
        if (audioInfo.getIp() != null)
        {
            mAudioParam.setRemoteIpParam(new IpParam(audioInfo.getIp(), audioInfo.getPort()));
        }

        // Codec, AMR-over-PDCP flag, bit rate, payload format and packet time are overwritten on
        // every update. All but the codec come from the AMR parameter block.
        mAudioParam.setCodecMode(AudioParamUtil.getCodecMode(audioInfo.getSupport()));
        mAudioParam.setAmrOverPdcp(audioInfo.getAmrPara().isSupportAmrOverPdcp());
        mAudioParam.setBitRate(AudioParamUtil.getRate(audioInfo.getAmrPara()));
        mAudioParam.setPayloadFormat(AudioParamUtil.getPayloadFormat(audioInfo.getAmrPara()));
        mAudioParam.setPtime(AudioParamUtil.getPtime(audioInfo.getAmrPara()));

    }

    @Override
    protected void updateVideoParam(VideoParam mVideoParam, VideoDescription videoInfo)
    {

        // As with audio, a description without an IP leaves the old remote video address in place.
        if (videoInfo.getIp() != null)
        {
            mVideoParam.setRemoteIpParam(new IpParam(videoInfo.getIp(), videoInfo.getPort()));
        }
        mVideoParam.setCodecMode(VideoParamUtil.getCodecMode(videoInfo.getSupportVideoCodec()));

        // Frame rate and resolution are set for both H.264 and H.265, each from its own parameter
        // block, whichever codec mode was chosen above.
        mVideoParam.setH264FrameRate(VideoParamUtil.getFrameRate(videoInfo.getH264Param()));
        mVideoParam.setH264ResolutionRatio(VideoParamUtil.getResolutionRatio(videoInfo.getH264Param()));

        mVideoParam.setH265FrameRate(VideoParamUtil.getFrameRate(videoInfo.getH265Param()));
        mVideoParam.setH265ResolutionRatio(VideoParamUtil.getResolutionRatio(videoInfo.getH265Param()));

    }

}

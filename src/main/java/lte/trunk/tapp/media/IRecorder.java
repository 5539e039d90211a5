/*
 * Declares the send side the media engine drives. Capture sources, encoders, sizes, rates and
 * bitrates for video and audio, remote ports, SSRCs and RTX/AVPF settings are set; then start,
 * pause, resume and stop run the session, and release follows. Sender reports leave through the
 * IMediaHandlerRecorderListener, and the same object can also write to an output file with a size
 * and duration cap.
 */
package lte.trunk.tapp.media;

import android.os.Bundle;
import android.view.Surface;

import java.net.InetAddress;

import lte.trunk.tapp.media.enhance.sessionRecord.itf.ISessionPlaybackListener;
import lte.trunk.tapp.media.streaming.rtcp.VideoRecordingParasOTA;
import lte.trunk.tapp.sdk.media.OnRecorderErrorListener;
import lte.trunk.tapp.sdk.media.OnRecorderInfoListener;
import lte.trunk.tapp.sdk.media.OnVideoParametersChangedListener;
import lte.trunk.tapp.sdk.media.SnapshotListener;
import lte.trunk.tapp.sdk.media.itf.IMediaListener;

/**
 * The send side of a media engine (RecorderImpl): capture, encoding and RTP sending.
 */
public interface IRecorder
{
    int id();

    /**
     * Receives the sender reports the recorder produces; IMediaHandler.initRecorderListener
     * supplies the matching listener.
     */
    void setSendReportListener(IMediaHandlerRecorderListener listener);

    void setPlaybackListener(ISessionPlaybackListener listener);

    void setRecordMode(int recordMode);

    int getRecordMode();

    void setRemoteIp(InetAddress remoteIp);

    void setPreviewSurface(Surface surface);

    void resetPreviewSurface(Surface surface);

    void setVideoDefaultSamplingState(boolean isOn);

    boolean recordOnBackground();

    boolean recordInFront();

    boolean stopSamplingVideo(boolean isCalledByUser);

    boolean restartSamplingVideo();

    void setOrientationHint(int degrees);

    void setBackgroundRecord(boolean isRecordOnBackground);

    void setRecordColorReversed(boolean isReversed);

    void setVideoEncoder(int encoder);

    void setVideoSize(int width, int height);

    long getVideoSsrc();

    void setVideoSsrc(long ssrc);

    /**
     * isAudio picks the stream whose current SSRC is returned.
     */
    long getCurSsrc(boolean isAudio);

    void setVideoRotate(boolean isRotate);

    void setVideoRecordDirection(int direction);

    void setVideoFrameRate(int rate);

    void setVideoEncodingBitRate(int bitRate);

    /**
     * Hands out the bitrate adaptation parameters, the same type that
     * IMediaHandler.setVideoBitrateAdjustParas takes.
     */
    VideoRecordingParasOTA getVideoEncodeingBitrateAdjustParas();

    /**
     * Called with both the previous and the new rate, in the unit the parameter names give.
     */
    void adjustVideoEncodingBitRate(int oldBitrateInKps, int newBitrateInKps);

    void setCurFractionLost(int lost);

    /**
     * seqNum is an RTP sequence number and audio picks the stream; the call may block, since it
     * declares InterruptedException.
     */
    void resendRtpPacket(int seqNum, boolean audio) throws InterruptedException;

    /**
     * The RTP port comes first, then RTCP, for video and for audio alike.
     */
    void setVideoRemotePorts(int rtpPort, int rtcpPort);

    void setAudioSource(int source);

    void setAudioEncoder(int encoder);

    void setAudioSamplingRate(int rate);

    void setAudioEncodingBitRate(int bitRate);

    long getAudioSsrc();

    void setAudioSsrc(long ssrc);

    void setAudioRemotePorts(int rtpPort, int rtcpPort);

    void setMediaPorts(MediaPorts mediaPorts);

    void setVideoPT(int videoPT);

    /**
     * The number of bytes that precede the picture data in each preview buffer.
     */
    void setExtraBytesNumBeforePreviewData(int bytesNum);

    void setVideoNormalSSRC(String ssrcNormal);

    void setVideoRtxSSRC(String ssrcRtx);

    void setTimeRtx(int timeRtx);

    void setVideoPTRtx(int PayLoadType);

    void setVideoAvpfEnable(int avpfEnable);

    void setVideoRAAEnable(boolean RAAEnable);

    void setVideoRAAResult(boolean RAAResult);

    void setOnVideoParametersChangedListener(OnVideoParametersChangedListener listener);

    void setResolutionMin(String str);

    void start();

    void pause();

    void resume();

    void stop();

    void release();

    void setMute(boolean isMute);

    void discardAudio(boolean isDiscard);

    void setRecorderErrorListener(OnRecorderErrorListener listener);

    void setOnInfoListener(OnRecorderInfoListener listener);

    void setListener(int type, IMediaListener listener);

    void setEnhancedAudioRecordPort(int portToReceiveLocalRtp);

    void setAudioMode(int audioMode);

    void setAudioNSStatus(boolean status);

    void setAudioNSPolicy(int mode);

    void setAudioAGCStatus(boolean status);

    void setAmplitudeSwitch(boolean isOn);

    int getMaxAmplitude();

    void setOutputFormat(int format);

    /**
     * Duration is in milliseconds and file size in bytes, as the parameter names state.
     */
    void setMaxDuration(int max_duration_ms);

    void setMaxFileSize(long max_filesize_bytes);

    void setOutputFile(String fileName);

    void setWaterMark(boolean isSupport);

    /**
     * The result arrives later through the SnapshotListener, not as a return value.
     */
    void takeSnapshot(String filename, SnapshotListener listener);

    void setParameters(Bundle bundle);

    void sendDtmfPcmData(int code);

    int getState();

    boolean setRecordOnBackgroundFlag(boolean enable);
}

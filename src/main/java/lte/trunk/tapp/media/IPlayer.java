/*
 * Declares the receive side the media engine drives. It is configured with payload types,
 * decoders, sampling rates, SSRCs, RTX and AVPF settings and a surface, then started and stopped.
 * Packets enter through the IInputPacket from getInputPacket, and receiver reports leave through
 * the IMediaHandlerPlayerListener.
 */
package lte.trunk.tapp.media;

import android.os.Bundle;
import android.view.Surface;

import lte.trunk.tapp.media.enhance.sessionRecord.itf.ISessionPlaybackListener;
import lte.trunk.tapp.sdk.media.OnPlayerErrorListener;
import lte.trunk.tapp.sdk.media.OnPlayerInfoListener;
import lte.trunk.tapp.sdk.media.OnPlayerStatisticsListener;
import lte.trunk.tapp.sdk.media.OnVideoSizeChangedListener;
import lte.trunk.tapp.sdk.media.itf.IMediaListener;

/**
 * The receive side of a media engine (PlayerImpl): jitter buffer, decoding and rendering.
 */
public interface IPlayer
{
    /**
     * Returns the object to pass to IMediaHandler.setPlayerInputPacket so that received RTP and
     * RTCP packets reach this player.
     */
    IInputPacket getInputPacket();

    void setMediaPlayerListener(IMediaHandlerPlayerListener listener);

    void setPlaybackListener(ISessionPlaybackListener listener);

    void setDisplaySurface(Surface surface);

    void resetDisplaySurface(Surface surface);

    void setSurfaceStatus(int status);

    /**
     * Payload type, decoder and sampling rate are set separately for video and for audio, with one
     * setter each per stream.
     */
    void setVideoPayloadType(int payloadType);

    void setVideoDecoderType(String type);

    void setVideoSamplingRate(int rate);

    void setAudioPayloadType(int payloadType);

    void setAudioDecoderType(String type);

    void setAudioSamplingRate(int rate);

    void setAudioMute(boolean isMute);

    void setStreamType(int stream);

    int getStreamType();

    void setAudioProcessing(int isProcessing);

    void setAgcEnabled(boolean isAgcEnabled);

    void resetAudioOutput(int isConnected);

    void setVideoSsrc(int ssrc);

    void setAudioSsrc(int ssrc);

    void setParameters(Bundle bundle);

    Bundle getParameters(String key);

    void start();

    void stop();

    void release();

    void setOnErrorListener(OnPlayerErrorListener listener);

    void setOnInfoListener(OnPlayerInfoListener listener);

    void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener);

    void setOnStatisticsListener(OnPlayerStatisticsListener listener);

    void stopRendering();

    void startRendering();

    void setAmplitudeSwitch(boolean isOn);

    int getMaxAmplitude();

    void setPriority(int priority);

    /**
     * Turns handling of full intra requests on or off.
     */
    void setFirStatus(boolean status);

    /**
     * The normal and RTX SSRCs are passed as strings, unlike setVideoSsrc.
     */
    void setVideoNormalSSRC(String ssrcNormal);

    void setVideoRtxSSRC(String ssrcRtx);

    void setTimeRtx(int timeRtx);

    void setVideoPTRtx(int PayLoadType);

    /**
     * VideoComConstants.AVPF_ENABLE, which is 1, switches RTX retransmission on.
     */
    void setVideoAvpfEnable(int avpfEnable);

    int getStatisticsValue(int type,int key);

    void resetMulticastStatistics();

    void setListener(int type, IMediaListener listener);

    int getState();
}

/*
 * Declares the playback side of a media engine. It covers audio controls such as AGC, mute,
 * amplitude reporting, audio processing mode and output reset, and a display surface for video
 * with start and stop of rendering. It also covers keyed media data listeners, a video size change
 * listener, and Bundle-based parameter get and set. Deprecated members cover stream type,
 * priority, sampling rates, payload types, decoder types, FIR status, and error, statistics and
 * info listeners.
 */
package lte.trunk.tapp.sdk.media;

import android.os.Bundle;
import android.view.Surface;

public interface IProxyPlayer {
    int getMaxAmplitude();

    void setAgcEnabled(boolean enabled);

    void setAmplitudeSwitch(boolean enabled);

    void setAudioProcessing(int mode);

    void setListener(int key, IMediaListener listener);

    void setOnVideoSizeChangedListener(OnVideoSizeChangedAdaptor listener);

    void resetAudioOutput(int output);

    Bundle getParameters(String key);

    void setParameters(Bundle params);

    void setSurfaceStatus(int status);

    void resetDisplaySurface(Surface surface);

    void setAudioMute(boolean mute);

    void setDisplaySurface(Surface surface);

    void startRendering();

    void stopRendering();

    @Deprecated
    void setStreamType(int streamType);

    @Deprecated
    int getStreamType();

    @Deprecated
    void setPriority(int priority);

    @Deprecated
    void setOnErrorListener(OnPlayerErrorListener listener);

    @Deprecated
    void setOnStatisticsListener(OnPlayerStatisticsListener listener);

    @Deprecated
    void setOnInfoListener(OnPlayerInfoListener listener);

    @Deprecated
    void setAudioSamplingRate(int samplingRate);

    @Deprecated
    void setVideoSamplingRate(int samplingRate);

    @Deprecated
    void setAudioPayloadType(int payloadType);

    @Deprecated
    void setVideoPayloadType(int payloadType);

    @Deprecated
    void setAudioDecoderType(String type);

    @Deprecated
    void setVideoDecoderType(String type);

    @Deprecated
    void setFirStatus(boolean status);
}

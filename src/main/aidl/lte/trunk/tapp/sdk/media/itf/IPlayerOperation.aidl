package lte.trunk.tapp.sdk.media.itf;

import android.os.Bundle;
import android.view.Surface;
import lte.trunk.tapp.sdk.media.OnVideoSizeChangedListener;
import lte.trunk.tapp.sdk.media.itf.IMediaListener;

interface IPlayerOperation {
    int getStreamType();
    void resetAudioOutput(int outputMode);
    void setAudioDecoderType(String audioDecoderType);
    void setAudioMute(boolean mute);
    void setAudioPayloadType(int audioPayloadType);
    void setAudioProcessing(int audioState);
    void setAgcEnabled(boolean isAgcEnabled);
    void setAudioSamplingRate(int samplingRate);
    void setDisplaySurface(in Surface surface);
    void resetDisplaySurface(in Surface surface);
    boolean setSurfaceStatus(int surfaceStatus);
    void setStreamType(int streamType);
    void setVideoDecoderType(String videoDecoderType);
    void setVideoPayloadType(int videoPayloadType);
    void setVideoSamplingRate(int videoSamplingRate);
    void startRendering();
    void stopRendering();
    void setOnVideoSizeChangedListener(OnVideoSizeChangedListener videoSizeChangedListener);
    void setParameters(in Bundle bundle);
    Bundle getParameters(String key);
    void setAmplitudeSwitch(boolean isOn);
    int getMaxAmplitude();
    void setPriority(int priority);
    void setFirStatus(boolean firStatus);
    void setListener(int property, IMediaListener listener);
}

/*
 * Declares the capture side of a media engine. It covers the preview surface and video size,
 * starting and stopping video sampling, pause and resume, mute and audio discarding, DTMF dialing,
 * snapshots to a path with a listener, amplitude reporting, keyed media listeners and Bundle
 * parameters. Deprecated setters cover encoders, sources, bit and frame rates, file output,
 * duration and size limits, noise suppression, gain control, orientation and watermarking.
 * Background recording has the deprecated recordOnBackground, recordInFront and
 * setBackgroundRecord alongside setRecordOnBackgroundFlag, which returns a boolean.
 */
package lte.trunk.tapp.sdk.media;

import android.os.Bundle;
import android.view.Surface;

public interface IProxyRecorder {
    void dialDTMFCode(int code);

    int getMaxAmplitude();

    void pause();

    void resume();

    void setAmplitudeSwitch(boolean enabled);

    void setExtraBytesNumBeforePreviewData(int count);

    void setListener(int key, IMediaListener listener);

    void setOnVideoParametersChangedListener(OnVideoParametersChangedAdapter listener);

    void setMute(boolean mute);

    void setParameters(Bundle params);

    /**
     * SurfaceView here resolves to a class in this package, not android.view.SurfaceView, because
     * only android.view.Surface is imported.
     */
    @Deprecated
    void setPreviewDisplay(SurfaceView surfaceView);

    void setPreviewSurface(Surface surface);

    void setVideoSize(int width, int height);

    void takeSnapshot(String path, SnapshotListener listener);

    @Deprecated
    void setRecordColorReversed(boolean reversed);

    /**
     * Unlike the deprecated setBackgroundRecord, this reports its outcome as a boolean.
     */
    boolean setRecordOnBackgroundFlag(boolean onBackground);

    boolean startSamplingVideo();

    boolean stopSamplingVideo();

    @Deprecated
    boolean recordOnBackground();

    @Deprecated
    boolean recordInFront();

    @Deprecated
    void resetPreviewSurface(Surface surface);

    @Deprecated
    boolean restartSamplingVideo();

    @Deprecated
    void setRecordMode(int recordMode);

    @Deprecated
    int getRecordMode();

    @Deprecated
    void setBackgroundRecord(boolean record);

    @Deprecated
    void setOnErrorListener(OnRecorderErrorAdaptor listener);

    @Deprecated
    void setOnInfoListener(OnRecorderInfoAdaptor listener);

    @Deprecated
    void setOutputFormat(int outputFormat);

    @Deprecated
    void setAudioSource(int source);

    @Deprecated
    void setVideoEncoder(int encoder);

    @Deprecated
    void setAudioEncoder(int encoder);

    @Deprecated
    void setAudioSamplingRate(int samplingRate);

    @Deprecated
    void setAudioEncodingBitRate(int bitRate);

    @Deprecated
    void setVideoEncodingBitRate(int bitRate);

    @Deprecated
    void setAudioNSStatus(boolean status);

    @Deprecated
    void setAudioNSPolicy(int policy);

    @Deprecated
    void setAudioMode(int mode);

    @Deprecated
    void setWaterMark(boolean addWaterMark);

    @Deprecated
    void setOrientationHint(int degrees);

    @Deprecated
    void setOutputFile(String fileName);

    @Deprecated
    void setMaxDuration(int durationMillis);

    @Deprecated
    void setMaxFileSize(long maxFileSize);

    @Deprecated
    void setVideoFrameRate(int frameRate);

    @Deprecated
    void setVideoPayloadType(int payloadType);

    @Deprecated
    boolean setVideoDefaultSamplingState(boolean defaultSamplingState);

    @Deprecated
    void setVideoRecordDirection(int videoRecordDirection);

    @Deprecated
    void setVideoRotate(boolean videoRotate);

    @Deprecated
    void setAudioAGCStatus(boolean agcStatus);

    void discardAudio(boolean audioDiscarded);
}

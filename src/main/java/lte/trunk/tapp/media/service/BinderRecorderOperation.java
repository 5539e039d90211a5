/*
 * Exposes one media engine's recorder over Binder by implementing the IRecorderOperation stub.
 * Each remote call follows the same path. Most methods first write a log line under the per-engine
 * tag. Every method then calls RuntimeEnv.checkPermission with the media-manager permission and
 * its own method name. Finally it forwards its arguments to whatever recorder
 * mEngine.getRecorderInstance() returns at that moment. The class keeps no recorder state of its
 * own; the engine reference and the tag fixed in the constructor are all it holds, and it imposes
 * no order between calls itself.
 */
package lte.trunk.tapp.media.service;

import android.os.Bundle;
import android.os.RemoteException;
import android.view.Surface;

import lte.trunk.tapp.media.MediaEngine;
import lte.trunk.tapp.media.utils.MediaLog;
import lte.trunk.tapp.sdk.common.RuntimeEnv;
import lte.trunk.tapp.sdk.media.OnRecorderErrorListener;
import lte.trunk.tapp.sdk.media.OnRecorderInfoListener;
import lte.trunk.tapp.sdk.media.OnVideoParametersChangedListener;
import lte.trunk.tapp.sdk.media.SnapshotListener;
import lte.trunk.tapp.sdk.media.itf.IMediaListener;
import lte.trunk.tapp.sdk.media.itf.IRecorderOperation;

public class BinderRecorderOperation extends IRecorderOperation.Stub
{
    /**
     * Log tag; it starts as the base name and has the engine id appended in the constructor, so
     * log lines from binders of different engines can be told apart.
     */
    private String tag = "BinderRCD";
    
    /**
     * Engine whose recorder receives every forwarded call; set once in the constructor. No method
     * checks it for null before calling getRecorderInstance(), so the delegating methods need a
     * non-null engine.
     */
    private MediaEngine mEngine = null;

    /**
     * Runs the same permission check as the remote methods when the binder is built, then stores
     * the engine. A null engine is only logged and still stored, and the tag then stays at its
     * base value.
     */
    public BinderRecorderOperation(MediaEngine engine)
    {
        RuntimeEnv.checkPermission(tag, "lte.trunk.permission.MEDIA_MANAGER",
                "BinderRecorderOperation");
        mEngine = engine;

        if (mEngine == null)
        {
            MediaLog.i(tag, "BinderRecorderOperation, engine is null");
        }
        else
        {
            int engineId = engine.getMediaEngineId();
            // For example, an engine whose getMediaEngineId() returns 1 gives the tag
            // BinderRCD_ME1.
            tag += ("_ME" + engineId);
        }
    }

    @Override
    public int getRecordMode() throws RemoteException
    {
        // The log line comes before the permission check, so the call is logged whatever the check
        // does; the same order holds in every method that logs.
        MediaLog.i(tag, "getRecordMode");
        RuntimeEnv.checkPermission(tag, "lte.trunk.permission.MEDIA_MANAGER",
                "getRecordMode");
        // The recorder is fetched anew on each call rather than cached, so these methods follow
        // whichever recorder instance the engine currently returns; the mode is returned
        // unchanged.
        return mEngine.getRecorderInstance().getRecordMode();
    }

    @Override
    public void setAudioEncoder(int encoder) throws RemoteException
    {
        MediaLog.i(tag, "setAudioEncoder, encoder: " + encoder);
        RuntimeEnv.checkPermission(tag, "lte.trunk.permission.MEDIA_MANAGER",
                "setAudioEncoder");
        // The encoder value is passed through as given; no range check is made at this layer.
        mEngine.getRecorderInstance().setAudioEncoder(encoder);
    }

    @Override
    public void setAudioEncodingBitRate(int bitRate) throws RemoteException
    {
        MediaLog.i(tag, "setAudioEncodingBitRate, bitRate: " + bitRate);
        RuntimeEnv.checkPermission(tag, "lte.trunk.permission.MEDIA_MANAGER",
                "setAudioEncodingBitRate");
        mEngine.getRecorderInstance().setAudioEncodingBitRate(bitRate);
    }

    @Override
    public void setAudioMode(int audioMode) throws RemoteException
    {
        MediaLog.i(tag, "setAudioMode");
        RuntimeEnv.checkPermission(tag, "lte.trunk.permission.MEDIA_MANAGER",
                "setAudioMode");
        mEngine.getRecorderInstance().setAudioMode(audioMode);
    }

    @Override
    public void setAudioAGCStatus(boolean status) throws RemoteException
    {
        MediaLog.i(tag, "setAudioAGCStatus");
        RuntimeEnv.checkPermission(tag, "lte.trunk.permission.MEDIA_MANAGER",
                "setAudioAGCStatus");
        mEngine.getRecorderInstance().setAudioAGCStatus(status);
    }
    /**
     * Unlike most methods here, this one and getMaxAmplitude write no log line; they only run the
     * permission check and forward.
     */
    @Override
    public void setAmplitudeSwitch(boolean isOn) throws RemoteException
    {
        RuntimeEnv.checkPermission(tag, "lte.trunk.permission.MEDIA_MANAGER",
                 "setAmplitudeSwitch");
        mEngine.getRecorderInstance().setAmplitudeSwitch(isOn);
    }
    
    @Override
    public int getMaxAmplitude() throws RemoteException
    {
        RuntimeEnv.checkPermission(tag, "lte.trunk.permission.MEDIA_MANAGER",
                 "getMaxAmplitude");
        // Returns the recorder's reading unchanged.
        return mEngine.getRecorderInstance().getMaxAmplitude();
    }
    
    @Override
    public void setAudioNSStatus(boolean status) throws RemoteException
    {
        MediaLog.i(tag, "setAudioNSStatus");
        RuntimeEnv.checkPermission(tag, "lte.trunk.permission.MEDIA_MANAGER",
                "setAudioNSStatus");
        mEngine.getRecorderInstance().setAudioNSStatus(status);
    }

    @Override
    public void setAudioNSPolicy(int mode) throws RemoteException
    {
        MediaLog.i(tag, "setAudioNSPolicy");
        RuntimeEnv.checkPermission(tag, "lte.trunk.permission.MEDIA_MANAGER",
                "setAudioNSPolicy");
        mEngine.getRecorderInstance().setAudioNSPolicy(mode);
    }

    @Override
    public void setAudioSamplingRate(int samplingRate) throws RemoteException
    {
        MediaLog.i(tag, "setAudioSamplingRate, samplingRate: " + samplingRate);
        RuntimeEnv.checkPermission(tag, "lte.trunk.permission.MEDIA_MANAGER",
                "setAudioSamplingRate");
        mEngine.getRecorderInstance().setAudioSamplingRate(samplingRate);
    }

    @Override
    public void setAudioSource(int source) throws RemoteException
    {
        MediaLog.i(tag, "setAudioSource, source: " + source);
        RuntimeEnv.checkPermission(tag, "lte.trunk.permission.MEDIA_MANAGER",
                "setAudioSource");
        mEngine.getRecorderInstance().setAudioSource(source);
    }

    @Override
    public void setBackgroundRecord(boolean isRecordOnBackground) throws RemoteException
    {
        // The flag is logged by value, so changes to background recording can be traced in the
        // log.
        MediaLog.i(tag, "setBackgroundRecord, isRecordBackground: " + isRecordOnBackground);
        RuntimeEnv.checkPermission(tag, "lte.trunk.permission.MEDIA_MANAGER",
                "setBackgroundRecord");
        mEngine.getRecorderInstance().setBackgroundRecord(isRecordOnBackground);
    }

    @Override
    public void setMute(boolean isMute) throws RemoteException
    {
        MediaLog.i(tag, "setMute");
        RuntimeEnv.checkPermission(tag, "lte.trunk.permission.MEDIA_MANAGER",
                "setMute");
        mEngine.getRecorderInstance().setMute(isMute);
    }
    
    @Override
    public void discardAudio(boolean isDiscard) throws RemoteException
    {
        MediaLog.i(tag, "discardAudio");
        RuntimeEnv.checkPermission(tag, "lte.trunk.permission.MEDIA_MANAGER",
                "discardAudio");
        mEngine.getRecorderInstance().discardAudio(isDiscard);
    }
    

    @Override
    public void setOrientationHint(int degrees) throws RemoteException
    {
        MediaLog.i(tag, "setOrientationHint");
        RuntimeEnv.checkPermission(tag, "lte.trunk.permission.MEDIA_MANAGER",
                "setOrientationHint");
        mEngine.getRecorderInstance().setOrientationHint(degrees);
    }

    @Override
    public void setOutputFile(String fileName) throws RemoteException
    {
        MediaLog.i(tag, "setOutputFile");
        RuntimeEnv.checkPermission(tag, "lte.trunk.permission.MEDIA_MANAGER",
                "setOutputFile");
        // The file name is forwarded as given, null included, and is not written to the log.
        mEngine.getRecorderInstance().setOutputFile(fileName);
    }

    @Override
    public void setMaxDuration(int max_duration_ms) throws RemoteException
    {
        MediaLog.i(tag, "setMaxDuration, " + max_duration_ms);
        RuntimeEnv.checkPermission(tag, "lte.trunk.permission.MEDIA_MANAGER",
                "setMaxDuration");
        // The limit reaches the recorder unchanged, with no check here for zero or negative
        // values; setMaxFileSize below does the same with its long byte count.
        mEngine.getRecorderInstance().setMaxDuration(max_duration_ms);
    }

    @Override
    public void setMaxFileSize(long max_filesize_bytes) throws RemoteException
    {
        MediaLog.i(tag, "setMaxFileSize");
        RuntimeEnv.checkPermission(tag, "lte.trunk.permission.MEDIA_MANAGER",
                "setMaxFileSize");
        mEngine.getRecorderInstance().setMaxFileSize(max_filesize_bytes);
    }

    @Override
    public void setOutputFormat(int format) throws RemoteException
    {
        MediaLog.i(tag, "setOutputFormat, format:" + format);
        RuntimeEnv.checkPermission(tag, "lte.trunk.permission.MEDIA_MANAGER",
                "setOutputFormat");
        mEngine.getRecorderInstance().setOutputFormat(format);
    }

    @Override
    public void setPreviewSurface(Surface surface) throws RemoteException
    {
        MediaLog.i(tag, "setPreviewSurface");
        RuntimeEnv.checkPermission(tag, "lte.trunk.permission.MEDIA_MANAGER",
                "setPreviewSurface");
        // The Surface received over Binder is forwarded as is; resetPreviewSurface below hands its
        // Surface to the recorder's separate reset method instead.
        mEngine.getRecorderInstance().setPreviewSurface(surface);
    }
    
     @Override
    public void resetPreviewSurface(Surface surface) throws RemoteException
    {
        MediaLog.i(tag, "resetPreviewSurface");
        RuntimeEnv.checkPermission(tag, "lte.trunk.permission.MEDIA_MANAGER",
                "resetPreviewSurface");
        mEngine.getRecorderInstance().resetPreviewSurface(surface);
        }

    /**
     * The boolean comes from this method and not from the recorder: true is returned once the
     * recorder call returns. setVideoDefaultSamplingState and recordOnBackground follow the same
     * pattern, as does setRecordOnBackgroundFlag.
     */
    @Override
    public boolean recordInFront() throws RemoteException
    {
        MediaLog.i(tag, "recordInFront");
        RuntimeEnv.checkPermission(tag, "lte.trunk.permission.MEDIA_MANAGER",
                "recordInFront");
        mEngine.getRecorderInstance().recordInFront();
        return true;
    }

    @Override
    public boolean setVideoDefaultSamplingState(boolean isOn) throws RemoteException
    {
        MediaLog.i(tag, "setVideoDefaultSamplingState, " + isOn);
        RuntimeEnv.checkPermission(tag, "lte.trunk.permission.MEDIA_MANAGER",
                "setVideoDefaultSamplingState");
        mEngine.getRecorderInstance().setVideoDefaultSamplingState(isOn);
        return true;
    }

    @Override
    public boolean stopSamplingVideo() throws RemoteException
    {
        MediaLog.i(tag, "stopSamplingVideo");
        RuntimeEnv.checkPermission(tag, "lte.trunk.permission.MEDIA_MANAGER",
                "stopSamplingVideo");
        // Passes true as the recorder's single argument and, unlike the fixed-true methods,
        // returns the recorder's own result.
        return mEngine.getRecorderInstance().stopSamplingVideo(true);
    }

    @Override
    public boolean restartSamplingVideo() throws RemoteException
    {
        MediaLog.i(tag, "restartSamplingVideo");
        RuntimeEnv.checkPermission(tag, "lte.trunk.permission.MEDIA_MANAGER",
                "restartSamplingVideo");
        // Returns the recorder's result directly.
        return mEngine.getRecorderInstance().restartSamplingVideo();
    }

    @Override
    public boolean recordOnBackground() throws RemoteException
    {
        MediaLog.i(tag, "recordOnBackground");
        RuntimeEnv.checkPermission(tag, "lte.trunk.permission.MEDIA_MANAGER",
                "recordOnBackground");
        mEngine.getRecorderInstance().recordOnBackground();
        return true;
    }

    @Override
    public void setRecordColorReversed(boolean isReversed) throws RemoteException
    {
        MediaLog.i(tag, "setRecordColorReversed, isReversed: " + isReversed);
        RuntimeEnv.checkPermission(tag, "lte.trunk.permission.MEDIA_MANAGER",
                "setRecordColorReversed");
        mEngine.getRecorderInstance().setRecordColorReversed(isReversed);
    }

    @Override
    public void setRecordMode(int recordMode) throws RemoteException
    {
        MediaLog.i(tag, "setRecordMode");
        RuntimeEnv.checkPermission(tag, "lte.trunk.permission.MEDIA_MANAGER",
                "setRecordMode");
        mEngine.getRecorderInstance().setRecordMode(recordMode);
    }

    @Override
    public void setVideoEncoder(int encoder) throws RemoteException
    {
        MediaLog.i(tag, "setVideoEncoder, encoder: " + encoder);
        RuntimeEnv.checkPermission(tag, "lte.trunk.permission.MEDIA_MANAGER",
                "setVideoEncoder");
        mEngine.getRecorderInstance().setVideoEncoder(encoder);
    }

    @Override
    public void setVideoEncodingBitRate(int bitRate) throws RemoteException
    {
        MediaLog.i(tag, "setVideoEncodingBitRate, bitRate" + bitRate);
        RuntimeEnv.checkPermission(tag, "lte.trunk.permission.MEDIA_MANAGER",
                "setVideoEncodingBitRate");
        mEngine.getRecorderInstance().setVideoEncodingBitRate(bitRate);
    }

    @Override
    public void setVideoFrameRate(int rate) throws RemoteException
    {
        MediaLog.i(tag, "setVideoFrameRate, rate" + rate);
        RuntimeEnv.checkPermission(tag, "lte.trunk.permission.MEDIA_MANAGER",
                "setVideoFrameRate");
        mEngine.getRecorderInstance().setVideoFrameRate(rate);
    }

    @Override
    public void setVideoRotate(boolean isRotate) throws RemoteException
    {
        MediaLog.i(tag, "setVideoRotate");
        RuntimeEnv.checkPermission(tag, "lte.trunk.permission.MEDIA_MANAGER",
                "setVideoRotate");
        mEngine.getRecorderInstance().setVideoRotate(isRotate);
    }

    @Override
    public void setVideoRecordDirection(int direction) throws RemoteException
    {
        MediaLog.i(tag, "setVideoRecordDirection, " + direction);
        RuntimeEnv.checkPermission(tag, "lte.trunk.permission.MEDIA_MANAGER",
                "setVideoRecordDirection");
        mEngine.getRecorderInstance().setVideoRecordDirection(direction);
    }

    @Override
    public void setVideoSize(int width, int height) throws RemoteException
    {
        MediaLog.i(tag, "setVideoSize");
        RuntimeEnv.checkPermission(tag, "lte.trunk.permission.MEDIA_MANAGER",
                "setVideoSize");
        // Width and height are forwarded as a pair without being logged or checked.
        mEngine.getRecorderInstance().setVideoSize(width, height);
    }

    @Override
    public void setWaterMark(boolean isSupport) throws RemoteException
    {
        MediaLog.i(tag, "setWaterMark, isSupport: " + isSupport);
        RuntimeEnv.checkPermission(tag, "lte.trunk.permission.MEDIA_MANAGER",
                "setWaterMark");
        mEngine.getRecorderInstance().setWaterMark(isSupport);
    }

    @Override
    public void setOnErrorListener(OnRecorderErrorListener listener) throws RemoteException
    {
        // Only whether the listener is null is logged, never the object itself; the same pattern
        // is used by the other listener setters.
        MediaLog.i(tag, "setOnErrorListener, listener: "
                + ((listener == null) ? "invalid" : "valid"));
        RuntimeEnv.checkPermission(tag, "lte.trunk.permission.MEDIA_MANAGER",
                "setOnErrorListener");
        // Stored through the recorder's setRecorderErrorListener; the interface and recorder
        // method names differ, and a null listener is forwarded as well.
        mEngine.getRecorderInstance().setRecorderErrorListener(listener);
    }

    @Override
    public void setOnInfoListener(OnRecorderInfoListener listener) throws RemoteException
    {
        MediaLog.i(tag, "setOnInfoListener, listener: "
                + ((listener == null) ? "invalid" : "valid"));
        RuntimeEnv.checkPermission(tag, "lte.trunk.permission.MEDIA_MANAGER",
                "setOnInfoListener");
        mEngine.getRecorderInstance().setOnInfoListener(listener);
    }

    @Override
    public void takeSnapshot(String fileName,SnapshotListener listener) throws RemoteException
    {
        MediaLog.i(tag, "takeSnapshot");
        RuntimeEnv.checkPermission(tag, "lte.trunk.permission.MEDIA_MANAGER",
                "takeSnapshot");
        // Returns nothing itself; the file name and the listener are handed to the recorder
        // together.
        mEngine.getRecorderInstance().takeSnapshot(fileName, listener);
    }

    @Override
    public void pause() throws RemoteException
    {
        MediaLog.i(tag, "pause");
        RuntimeEnv.checkPermission(tag, "lte.trunk.permission.MEDIA_MANAGER",
                "pause");
        mEngine.getRecorderInstance().pause();
    }

    @Override
    public void resume() throws RemoteException
    {
        MediaLog.i(tag, "resume");
        RuntimeEnv.checkPermission(tag, "lte.trunk.permission.MEDIA_MANAGER",
                "resume");
        mEngine.getRecorderInstance().resume();
    }

    @Override
    public void setParameters(Bundle bundle)  throws RemoteException
    {
        MediaLog.i(tag, "setParameters");
        RuntimeEnv.checkPermission(tag, "lte.trunk.permission.MEDIA_MANAGER",
                "setParameters");
        // The Bundle is forwarded whole; its keys are neither read nor logged here.
        mEngine.getRecorderInstance().setParameters(bundle);
    }
    
    @Override
    public void setVideoPayloadType(int videoPT) throws RemoteException
    {
        MediaLog.i(tag, "setVideoPayloadType, "+ videoPT);
        RuntimeEnv.checkPermission(tag, "lte.trunk.permission.MEDIA_MANAGER",
                "setVideoPayloadType");
        // Forwards to the recorder's setVideoPT with the value unchanged, although the interface
        // and recorder method names differ.
        mEngine.getRecorderInstance().setVideoPT(videoPT);
    }

    @Override
    public void setExtraBytesNumBeforePreviewData(int bytesNum) throws RemoteException
    {
        MediaLog.i(tag, "setExtraBytesNumBeforePreviewData, "+ bytesNum);
        RuntimeEnv.checkPermission(tag, "lte.trunk.permission.MEDIA_MANAGER",
                "setExtraBytesNumBeforePreviewData");
        mEngine.getRecorderInstance().setExtraBytesNumBeforePreviewData(bytesNum);
    }

    @Override
    public void dialDTMFCode(int code) throws RemoteException
    {
        MediaLog.i(tag, "dialDTMFCode, "+ code);
        RuntimeEnv.checkPermission(tag, "lte.trunk.permission.MEDIA_MANAGER",
                "dialDTMFCode");
        // Maps the interface's dialDTMFCode onto the recorder's sendDtmfPcmData, passing the code
        // through unchanged.
        mEngine.getRecorderInstance().sendDtmfPcmData(code);
    }

    @Override
    public void setListener(int type, IMediaListener l) throws RemoteException
    {
        MediaLog.i(tag, "setListener, type: " + type + ", IMediaListener: " + ((l == null) ? "invalid" : "valid"));
        RuntimeEnv.checkPermission(tag, "lte.trunk.permission.MEDIA_MANAGER",
                "setListener");
        // Both the type and the listener reach the recorder untouched; a null listener is logged
        // as invalid but still forwarded.
        mEngine.getRecorderInstance().setListener(type, l);
    }

    @Override
    public boolean setRecordOnBackgroundFlag(boolean enable) throws RemoteException
    {
        MediaLog.i(tag, "setRecordOnBackgroundFlag, enable:" + enable);
        RuntimeEnv.checkPermission(tag, "lte.trunk.permission.MEDIA_MANAGER",
                "setRecordOnBackgroundFlag");
        // True is returned whatever the flag's value and whatever the recorder call does.
        mEngine.getRecorderInstance().setRecordOnBackgroundFlag(enable);
        return true;
    }
    
    @Override
    public void setOnVideoParametersChangedListener(OnVideoParametersChangedListener listener)
    throws RemoteException{
    	
        MediaLog.i(tag, "setOnVideoParametersChangedListener" + ", listener:" + ((listener == null) ? "invalid"
                : "valid"));
        RuntimeEnv.checkPermission(tag, "lte.trunk.permission.MEDIA_MANAGER",
                "setOnVideoParametersChangedListener");
        // The listener is forwarded even when null, after the same null-aware logging as the other
        // listener setters.
        mEngine.getRecorderInstance().setOnVideoParametersChangedListener(listener);
    }

}

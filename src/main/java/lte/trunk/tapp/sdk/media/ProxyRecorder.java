/*
 * Forwards each recorder control to a recorder operation object that it fetches, on every call,
 * from the media engine behind the ProxyMediaEngine given at construction. Every public method
 * takes the same path: it calls getRecorderOperation, stops with a fixed fallback if that yields
 * null, then makes one call on the interface and catches RemoteException, which Android raises
 * when a cross-process call fails. No recorder handle is cached, and the only shared state is the
 * engine reference. Failures are only logged: void methods just return, boolean methods return
 * false and int methods return -1, so a caller cannot tell a remote false or -1 from a failed
 * call.
 */
package lte.trunk.tapp.sdk.media;

import android.os.Bundle;
import android.os.RemoteException;
import android.view.Surface;

import lte.trunk.tapp.sdk.log.MyLog;
import lte.trunk.tapp.sdk.media.itf.IRecorderOperation;

/**
 * Holds no recorder state of its own and enforces no call order between the setters, so ordering
 * rules such as configuring before starting are not checked at this layer.
 */
public class ProxyRecorder implements IProxyRecorder
{
    /**
     * One log tag for every message, so all output from this proxy can be filtered together.
     */
    private static final String TAG = "ProxyRecorder";
    
    /**
     * Must be non-null, because getRecorderOperation dereferences it on every call without a
     * check; a null here would make every public method throw NullPointerException instead of
     * logging and returning its fallback.
     */
    private ProxyMediaEngine mProxyEngine = null;
    
    /**
     * Only stores the reference and makes no remote call, so construction succeeds even when no
     * media engine is available yet; that condition surfaces later as a logged error on the first
     * recorder call.
     */
    public ProxyRecorder(ProxyMediaEngine engine)
    {
        mProxyEngine = engine;
    }
    
    /**
     * Resolves the recorder in two steps: it asks the proxy engine for its current
     * IMediaEngineOperation, then asks that engine for the recorder. It returns null when the
     * engine is missing or when the second step throws RemoteException, and a null returned by the
     * engine itself passes through unchanged. All three cases look the same to callers.
     */
    private IRecorderOperation getRecorderOperation()
    {
        IRecorderOperation recorderOperation = null;
        IMediaEngineOperation engine = mProxyEngine.getMediaEngine();
        // Guards the remote call below; without it a missing engine would throw
        // NullPointerException out of every public method instead of yielding null.
        if (null == engine)
        {
            MyLog.e(TAG, "initRecorderOperation, engine null");
            return null;
        }
        
        try
        {
            recorderOperation = engine.getRecorderOperation();
        }
        catch (RemoteException e)
        {
            // The exception and its stack trace are dropped, so recorderOperation stays null and
            // the caller sees the same outcome as for a missing engine.
            MyLog.e(TAG, "initRecorderOperation, fail RemoteException");
        }
        
        return recorderOperation;
    }
    
    @Override
    public void setRecordMode(int mode)
    {
        MyLog.i(TAG, "setRecordMode");
        // Fetched fresh on every call rather than kept in a field, so if the engine behind the
        // proxy changes, the next call reaches the new recorder without any reset here.
        IRecorderOperation recorderOperation = getRecorderOperation();
        if (null == recorderOperation)
        {
            MyLog.e(TAG, "setRecordMode, fail recorderOperation null");
            return;
        }
        
        // Only RemoteException is caught; any other runtime exception thrown by the interface call
        // propagates to the caller unchanged.
        try
        {
            recorderOperation.setRecordMode(mode);
        }
        catch (RemoteException e)
        {
            MyLog.e(TAG, "setRecordMode, fail RemoteException");
        }
    }
    
    /**
     * Returns the remote mode, or -1 when nothing can be reached. For example, if getMediaEngine
     * returns null, getRecorderOperation returns null and this method returns -1 without any
     * remote call. A remote mode of -1 cannot be told apart from that failure.
     */
    @Override
    public int getRecordMode()
    {
        MyLog.i(TAG, "getRecordMode");
        IRecorderOperation recorderOperation = getRecorderOperation();
        if (null == recorderOperation)
        {
            MyLog.e(TAG, "getRecordMode, fail recorderOperation null");
            return -1;
        }
        
        try
        {
            int mode = recorderOperation.getRecordMode();
            return mode;
        }
        catch (RemoteException e)
        {
            MyLog.e(TAG, "getRecordMode, fail RemoteException");
            // Failure inside the call maps to the same -1 as an unreachable recorder, so callers
            // need only one check.
            return -1;
        }
    }
    
    /**
     * Passes the flag through unchanged; if the recorder cannot be reached, the mute state is left
     * as it was and the caller gets no signal.
     */
    @Override
    public void setMute(boolean mute)
    {
        MyLog.i(TAG, "setMute");
        IRecorderOperation recorderOperation = getRecorderOperation();
        if (null == recorderOperation)
        {
            MyLog.e(TAG, "setMute, fail recorderOperation null");
            return;
        }
        
        try
        {
            recorderOperation.setMute(mute);
        }
        catch (RemoteException e)
        {
            MyLog.e(TAG, "setMute, fail RemoteException");
        }
    }
    
    @Override
    public void discardAudio(boolean toDiscard)
    {
        // The value is logged before the lookup, for example "discardAudio:true", so the request
        // appears in the log even when it cannot be delivered.
        MyLog.i(TAG, "discardAudio:" + toDiscard);
        IRecorderOperation recorderOperation = getRecorderOperation();
        if (null == recorderOperation)
        {
            MyLog.e(TAG, "discardAudio, fail recorderOperation null");
            return;
        }
        
        try
        {
            recorderOperation.discardAudio(toDiscard);
        }
        catch (RemoteException e)
        {
            MyLog.e(TAG, "discardAudio, fail RemoteException");
        }
    }
    
    /**
     * Turns the view into its Surface through its SurfaceHolder and sends that Surface as the
     * preview target.
     */
    @Override
    public void setPreviewDisplay(SurfaceView surfaceView)
    {
        MyLog.i(TAG, "setPreviewDisplay");
        // The recorder is looked up first, so when it is unreachable the view's holder is never
        // touched.
        IRecorderOperation recorderOperation = getRecorderOperation();
        if (null == recorderOperation)
        {
            MyLog.e(TAG, "setPreviewDisplay, fail recorderOperation null");
            return;
        }
        
        // A null view is accepted and forwarded as a null Surface rather than rejected.
        Surface surf = null;
        if (null != surfaceView)
        {
            surf = surfaceView.getHolder().getSurface();
        }
        
        try
        {
            recorderOperation.setPreviewSurface(surf);
        }
        catch (RemoteException e)
        {
            MyLog.e(TAG, "setPreviewDisplay, fail RemoteException");
        }
    }
    
    /**
     * Sends the given Surface as it is, null included, with no conversion from a view as in
     * setPreviewDisplay.
     */
    @Override
    public void resetPreviewSurface(Surface surface)
    {
        MyLog.i(TAG, "resetPreviewSurface");
        IRecorderOperation recorderOperation = getRecorderOperation();
        if (null == recorderOperation)
        {
            MyLog.e(TAG, "resetPreviewSurface, fail recorderOperation null");
            return;
        }
        
        try
        {
            recorderOperation.resetPreviewSurface(surface);
        }
        catch (RemoteException e)
        {
            MyLog.e(TAG, "resetPreviewSurface, fail RemoteException");
        }
    }

    /**
     * Returns the remote result. False also covers an unreachable recorder and a failed call, so
     * false alone does not show that the recorder refused the flag.
     */
    @Override
    public boolean setRecordOnBackgroundFlag(boolean flag)
    {
        MyLog.i(TAG, "setRecordOnBackgroundFlag");
        IRecorderOperation recorderOperation = getRecorderOperation();
        if (null == recorderOperation)
        {
            MyLog.e(TAG, "setRecordOnBackgroundFlag, fail recorderOperation null");
            return false;
        }
        
        try
        {
            return recorderOperation.setRecordOnBackgroundFlag(flag);
        }
        catch (RemoteException e)
        {
            MyLog.e(TAG, "setRecordOnBackgroundFlag, fail RemoteException");
            return false;
        }
    }

    @Override
    public boolean startSamplingVideo()
    {
        MyLog.i(TAG, "startSamplingVideo");
        IRecorderOperation recorderOperation = getRecorderOperation();
        if (null == recorderOperation)
        {
            MyLog.e(TAG, "startSamplingVideo, fail recorderOperation null");
            return false;
        }
        
        try
        {
            return recorderOperation.restartSamplingVideo();
        }
        catch (RemoteException e)
        {
            MyLog.e(TAG, "startSamplingVideo, fail RemoteException");
            return false;
        }
    }

    /**
     * Returns true only if the lookup succeeded, the remote call completed and the recorder
     * reported true.
     */
    @Override
    public boolean recordOnBackground()
    {
        MyLog.i(TAG, "recordOnBackground");
        IRecorderOperation recorderOperation = getRecorderOperation();
        if (null == recorderOperation)
        {
            MyLog.e(TAG, "recordOnBackground, fail recorderOperation null");
            return false;
        }
        
        try
        {
            return recorderOperation.recordOnBackground();
        }
        catch (RemoteException e)
        {
            MyLog.e(TAG, "recordOnBackground, fail RemoteException");
            return false;
        }
    }

    /**
     * Has the same result rules as recordOnBackground: every failure path collapses to false.
     */
    @Override
    public boolean recordInFront()
    {
        MyLog.i(TAG, "recordInFront");
        IRecorderOperation recorderOperation = getRecorderOperation();
        if (null == recorderOperation)
        {
            MyLog.e(TAG, "recordInFront, fail recorderOperation null");
            return false;
        }
        
        try
        {
            return recorderOperation.recordInFront();
        }
        catch (RemoteException e)
        {
            MyLog.e(TAG, "recordInFront, fail RemoteException");
            return false;
        }
    }

    @Override
    public boolean setVideoDefaultSamplingState(boolean flag)
    {
        // Logs the flag value, for example "setVideoDefaultSamplingState, true", unlike most
        // setters here, which log only the method name.
        MyLog.i(TAG, "setVideoDefaultSamplingState, " + flag);
        IRecorderOperation recorderOperation = getRecorderOperation();
        if (null == recorderOperation)
        {
            MyLog.e(TAG, "setVideoDefaultSamplingState, fail recorderOperation null");
            return false;
        }
        
        try
        {
            return recorderOperation.setVideoDefaultSamplingState(flag);
        }
        catch (RemoteException e)
        {
            MyLog.e(TAG, "setVideoDefaultSamplingState, fail RemoteException");
            return false;
        }
    }

    /**
     * Reports false both for a remote refusal and for a failed lookup or call, so a false result
     * does not prove sampling is still running.
     */
    @Override
    public boolean stopSamplingVideo()
    {
        MyLog.i(TAG, "stopSamplingVideo");
        IRecorderOperation recorderOperation = getRecorderOperation();
        if (null == recorderOperation)
        {
            MyLog.e(TAG, "stopSamplingVideo, fail recorderOperation null");
            return false;
        }
        
        try
        {
            return recorderOperation.stopSamplingVideo();
        }
        catch (RemoteException e)
        {
            MyLog.e(TAG, "stopSamplingVideo, fail RemoteException");
            return false;
        }
    }

    /**
     * Has the same false-on-any-failure rule as stopSamplingVideo.
     */
    @Override
    public boolean restartSamplingVideo()
    {
        MyLog.i(TAG, "restartSamplingVideo");
        IRecorderOperation recorderOperation = getRecorderOperation();
        if (null == recorderOperation)
        {
            MyLog.e(TAG, "restartSamplingVideo, fail recorderOperation null");
            return false;
        }

        try
        {
            return recorderOperation.restartSamplingVideo();
        }
        catch (RemoteException e)
        {
            MyLog.e(TAG, "restartSamplingVideo, fail RemoteException");
            return false;
        }
    }
    
    /**
     * The orientation value is forwarded without any range check at this layer.
     */
    @Override
    public void setOrientationHint(int orientation)
    {
        MyLog.i(TAG, "setOrientationHint");
        IRecorderOperation recorderOperation = getRecorderOperation();
        if (null == recorderOperation)
        {
            MyLog.e(TAG, "setOrientationHint, fail recorderOperation null");
            return;
        }
        
        try
        {
            recorderOperation.setOrientationHint(orientation);
        }
        catch (RemoteException e)
        {
            MyLog.e(TAG, "setOrientationHint, fail RemoteException");
        }
    }

    /**
     * Void form, so the caller cannot learn whether the setting reached the recorder; failures
     * show only in the log.
     */
    @Override
    public void setBackgroundRecord(boolean recordOnBackground)
    {
        MyLog.i(TAG, "setBackgroundRecord");
        IRecorderOperation recorderOperation = getRecorderOperation();
        if (null == recorderOperation)
        {
            MyLog.e(TAG, "setBackgroundRecord, fail recorderOperation null");
            return;
        }
        
        try
        {
            recorderOperation.setBackgroundRecord(recordOnBackground);
        }
        catch (RemoteException e)
        {
            MyLog.e(TAG, "setBackgroundRecord, fail RemoteException");
        }
    }

    /**
     * Passes the flag straight through; nothing is stored locally to replay later.
     */
    @Override
    public void setRecordColorReversed(boolean colorReversed)
    {
        MyLog.i(TAG, "setRecordColorReversed");
        IRecorderOperation recorderOperation = getRecorderOperation();
        if (null == recorderOperation)
        {
            MyLog.e(TAG, "setRecordColorReversed, fail recorderOperation null");
            return;
        }
        
        try
        {
            recorderOperation.setRecordColorReversed(colorReversed);
        }
        catch (RemoteException e)
        {
            MyLog.e(TAG, "setRecordColorReversed, fail RemoteException");
        }
    }

    /**
     * The encoder value is an int code passed through untouched; this proxy does not interpret or
     * validate it.
     */
    @Override
    public void setVideoEncoder(int value)
    {
        MyLog.i(TAG, "setVideoEncoder");
        IRecorderOperation recorderOperation = getRecorderOperation();
        if (null == recorderOperation)
        {
            MyLog.e(TAG, "setVideoEncoder, fail recorderOperation null");
            return;
        }
        
        try
        {
            recorderOperation.setVideoEncoder(value);
        }
        catch (RemoteException e)
        {
            MyLog.e(TAG, "setVideoEncoder, fail RemoteException");
        }
    }

    /**
     * Width and height travel in one call, so this proxy never sends one dimension without the
     * other.
     */
    @Override
    public void setVideoSize(int width, int height)
    {
        MyLog.i(TAG, "setVideoSize");
        IRecorderOperation recorderOperation = getRecorderOperation();
        if (null == recorderOperation)
        {
            MyLog.e(TAG, "setVideoSize, fail recorderOperation null");
            return;
        }
        
        try
        {
            recorderOperation.setVideoSize(width, height);
        }
        catch (RemoteException e)
        {
            MyLog.e(TAG, "setVideoSize, fail RemoteException");
        }
    }

    /**
     * The boolean is forwarded as given; no rotation state is kept here.
     */
    @Override
    public void setVideoRotate(boolean mode)
    {
        MyLog.i(TAG, "setVideoRotate");
        IRecorderOperation recorderOperation = getRecorderOperation();
        if (null == recorderOperation)
        {
            MyLog.e(TAG, "setVideoRotate, fail recorderOperation null");
            return;
        }
        
        try
        {
            recorderOperation.setVideoRotate(mode);
        }
        catch (RemoteException e)
        {
            MyLog.e(TAG, "setVideoRotate, fail RemoteException");
        }
    }
    
    /**
     * Still forwards the direction even though it is marked deprecated, and logs the value, for
     * example "setVideoRecordDirection, 1".
     */
    @Deprecated
    @Override
    public void setVideoRecordDirection(int direction)
    {
        MyLog.i(TAG, "setVideoRecordDirection, " + direction);
        IRecorderOperation recorderOperation = getRecorderOperation();
        if (null == recorderOperation)
        {
            MyLog.e(TAG, "setVideoRecordDirection, fail recorderOperation null");
            return;
        }

        try
        {
            recorderOperation.setVideoRecordDirection(direction);
        }
        catch (RemoteException e)
        {
            MyLog.e(TAG, "setVideoRecordDirection, fail RemoteException");
        }
    }

    /**
     * The rate is forwarded without a bounds check; zero or negative values are not rejected here.
     */
    @Override
    public void setVideoFrameRate(int rate)
    {
        MyLog.i(TAG, "setVideoFrameRate");
        IRecorderOperation recorderOperation = getRecorderOperation();
        if (null == recorderOperation)
        {
            MyLog.e(TAG, "setVideoFrameRate, fail recorderOperation null");
            return;
        }
        
        try
        {
            recorderOperation.setVideoFrameRate(rate);
        }
        catch (RemoteException e)
        {
            MyLog.e(TAG, "setVideoFrameRate, fail RemoteException");
        }
    }

    /**
     * The log line omits the bit rate, so a failed delivery cannot be matched to a value from the
     * log alone.
     */
    @Override
    public void setVideoEncodingBitRate(int bitRate)
    {
        MyLog.i(TAG, "setVideoEncodingBitRate");
        IRecorderOperation recorderOperation = getRecorderOperation();
        if (null == recorderOperation)
        {
            MyLog.e(TAG, "setVideoEncodingBitRate, fail recorderOperation null");
            return;
        }
        
        try
        {
            recorderOperation.setVideoEncodingBitRate(bitRate);
        }
        catch (RemoteException e)
        {
            MyLog.e(TAG, "setVideoEncodingBitRate, fail RemoteException");
        }
    }

    /**
     * Forwarded as given, like the other boolean switches in this class.
     */
    @Override
    public void setWaterMark(boolean support)
    {
        MyLog.i(TAG, "setWaterMark");
        IRecorderOperation recorderOperation = getRecorderOperation();
        if (null == recorderOperation)
        {
            MyLog.e(TAG, "setWaterMark, fail recorderOperation null");
            return;
        }
        
        try
        {
            recorderOperation.setWaterMark(support);
        }
        catch (RemoteException e)
        {
            MyLog.e(TAG, "setWaterMark, fail RemoteException");
        }
    }
    
    /**
     * Hands the path and listener to the remote interface. If the recorder cannot be reached, this
     * method never calls the listener, so a caller waiting on it gets no signal.
     */
    @Override
    public void takeSnapshot(String path, SnapshotListener listener)
    {
        MyLog.i(TAG, "takeSnapshot");
        IRecorderOperation recorderOperation = getRecorderOperation();
        if (null == recorderOperation)
        {
            MyLog.e(TAG, "takeSnapshot, fail recorderOperation null");
            return;
        }
        
        try
        {
            recorderOperation.takeSnapshot(path, listener);
        }
        catch (RemoteException e)
        {
            MyLog.e(TAG, "takeSnapshot, fail RemoteException");
        }
    }

    /**
     * Starts a run of audio setters up to setAudioEncodingBitRate with one shape: a single int
     * passed through unvalidated, with errors only logged.
     */
    @Override
    public void setAudioSource(int value)
    {
        MyLog.i(TAG, "setAudioSource");
        IRecorderOperation recorderOperation = getRecorderOperation();
        if (null == recorderOperation)
        {
            MyLog.e(TAG, "setAudioSource, fail recorderOperation null");
            return;
        }
        
        try
        {
            recorderOperation.setAudioSource(value);
        }
        catch (RemoteException e)
        {
            MyLog.e(TAG, "setAudioSource, fail RemoteException");
        }
    }

    /**
     * Encoder code forwarded unchanged, just as setVideoEncoder does for video.
     */
    @Override
    public void setAudioEncoder(int value)
    {
        MyLog.i(TAG, "setAudioEncoder");
        IRecorderOperation recorderOperation = getRecorderOperation();
        if (null == recorderOperation)
        {
            MyLog.e(TAG, "setAudioEncoder, fail recorderOperation null");
            return;
        }
        
        try
        {
            recorderOperation.setAudioEncoder(value);
        }
        catch (RemoteException e)
        {
            MyLog.e(TAG, "setAudioEncoder, fail RemoteException");
        }
    }

    /**
     * The sampling rate is not checked against any list of supported rates here.
     */
    @Override
    public void setAudioSamplingRate(int value)
    {
        MyLog.i(TAG, "setAudioSamplingRate");
        IRecorderOperation recorderOperation = getRecorderOperation();
        if (null == recorderOperation)
        {
            MyLog.e(TAG, "setAudioSamplingRate, fail recorderOperation null");
            return;
        }
        
        try
        {
            recorderOperation.setAudioSamplingRate(value);
        }
        catch (RemoteException e)
        {
            MyLog.e(TAG, "setAudioSamplingRate, fail RemoteException");
        }
    }

    /**
     * Bit rate forwarded as an int and not rescaled by this proxy.
     */
    @Override
    public void setAudioEncodingBitRate(int value)
    {
        MyLog.i(TAG, "setAudioEncodingBitRate");
        IRecorderOperation recorderOperation = getRecorderOperation();
        if (null == recorderOperation)
        {
            MyLog.e(TAG, "setAudioEncodingBitRate, fail recorderOperation null");
            return;
        }
        
        try
        {
            recorderOperation.setAudioEncodingBitRate(value);
        }
        catch (RemoteException e)
        {
            MyLog.e(TAG, "setAudioEncodingBitRate, fail RemoteException");
        }
    }

    /**
     * The mode value is passed through; this proxy gives it no meaning.
     */
    @Override
    public void setAudioMode(int value)
    {
        MyLog.i(TAG, "setAudioMode");
        IRecorderOperation recorderOperation = getRecorderOperation();
        if (null == recorderOperation)
        {
            MyLog.e(TAG, "setAudioMode, fail recorderOperation null");
            return;
        }

        try
        {
            recorderOperation.setAudioMode(value);
        }
        catch (RemoteException e)
        {
            MyLog.e(TAG, "setAudioMode, fail RemoteException");
        }
    }
    
    /**
     * Switches the noise-suppression status with a single boolean; failures are only logged.
     */
    @Override
    public void setAudioNSStatus(boolean needNS)
    {
        MyLog.i(TAG, "setAudioNSStatus");
        IRecorderOperation recorderOperation = getRecorderOperation();
        if (null == recorderOperation)
        {
            MyLog.e(TAG, "setAudioNSStatus, fail recorderOperation null");
            return;
        }

        try
        {
            recorderOperation.setAudioNSStatus(needNS);
        }
        catch (RemoteException e)
        {
            MyLog.e(TAG, "setAudioNSStatus, fail RemoteException");
        }
    }

    /**
     * The level is forwarded unchecked, so an out-of-range level reaches the recorder as is.
     */
    @Override
    public void setAudioNSPolicy(int level)
    {
        MyLog.i(TAG, "setAudioNSPolicy");
        IRecorderOperation recorderOperation = getRecorderOperation();
        if (null == recorderOperation)
        {
            MyLog.e(TAG, "setAudioNSPolicy, fail recorderOperation null");
            return;
        }

        try
        {
            recorderOperation.setAudioNSPolicy(level);
        }
        catch (RemoteException e)
        {
            MyLog.e(TAG, "setAudioNSPolicy, fail RemoteException");
        }
    }

    /**
     * Boolean switch forwarded as given, with the same logging-only failure handling.
     */
    @Override
    public void setAudioAGCStatus(boolean needAGC)
    {
        MyLog.i(TAG, "setAudioAGCStatus");
        IRecorderOperation recorderOperation = getRecorderOperation();
        if (null == recorderOperation)
        {
            MyLog.e(TAG, "setAudioAGCStatus, fail recorderOperation null");
            return;
        }

        try
        {
            recorderOperation.setAudioAGCStatus(needAGC);
        }
        catch (RemoteException e)
        {
            MyLog.e(TAG, "setAudioAGCStatus, fail RemoteException");
        }
        
    }
    
    /**
     * Writes no info log before the lookup, so only failures appear in the log. The same holds for
     * getMaxAmplitude and for every method from setParameters to the end.
     */
    @Override
    public void setAmplitudeSwitch(boolean value)
    {
        IRecorderOperation recorderOperation = getRecorderOperation();
        if (null == recorderOperation)
        {
            MyLog.e(TAG, "setAmplitudeSwitch, fail recorderOperation null");
            return;
        }

        try
        {
            recorderOperation.setAmplitudeSwitch(value);
        }
        catch (RemoteException e)
        {
            MyLog.e(TAG, "setAmplitudeSwitch, fail RemoteException");
        }
    }
    
    /**
     * Returns -1 both when the recorder is unreachable and when the call throws RemoteException,
     * so for example a dropped connection during the call yields -1, the same as a null engine.
     */
    @Override
    public int getMaxAmplitude()
    {
        IRecorderOperation recorderOperation = getRecorderOperation();
        if (null == recorderOperation)
        {
            MyLog.e(TAG, "getMaxAmplitude, fail recorderOperation null");
            return -1;
        }

        try
        {
            int amplitude = recorderOperation.getMaxAmplitude();
            return amplitude;
        }
        catch (RemoteException e)
        {
            MyLog.e(TAG, "getMaxAmplitude, fail RemoteException");
            return -1;
        }
    }
    
    @Override
    public void setPreviewSurface(Surface surface)
    {
        MyLog.i(TAG, "setPreviewSurface");
        IRecorderOperation recorderOperation = getRecorderOperation();
        if (null == recorderOperation)
        {
            MyLog.e(TAG, "setPreviewSurface, fail recorderOperation null");
            return;
        }

        try
        {
            recorderOperation.resetPreviewSurface(surface);
        }
        catch (RemoteException e)
        {
            MyLog.e(TAG, "setPreviewSurface, fail RemoteException");
        }
    }

    /**
     * The format code is passed through; ordering against setOutputFile or other setters is not
     * enforced here.
     */
    @Override
    public void setOutputFormat(int format)
    {
        MyLog.i(TAG, "setOutputFormat");
        IRecorderOperation recorderOperation = getRecorderOperation();
        if (null == recorderOperation)
        {
            MyLog.e(TAG, "setOutputFormat, fail recorderOperation null");
            return;
        }

        try
        {
            recorderOperation.setOutputFormat(format);
        }
        catch (RemoteException e)
        {
            MyLog.e(TAG, "setOutputFormat, fail RemoteException");
        }
    }

    /**
     * Logs the requested value, for example "setMaxDuration, 60000", before the lookup, so
     * rejected requests still leave a trace.
     */
    @Override
    public void setMaxDuration(int maxDuration)
    {
        MyLog.i(TAG, "setMaxDuration, " + maxDuration);
        IRecorderOperation recorderOperation = getRecorderOperation();
        if (null == recorderOperation)
        {
            MyLog.e(TAG, "setMaxDuration, fail recorderOperation null");
            return;
        }

        try
        {
            recorderOperation.setMaxDuration(maxDuration);
        }
        catch (RemoteException e)
        {
            MyLog.e(TAG, "setMaxDuration, fail RemoteException");
        }
    }

    /**
     * The long is forwarded without narrowing to int, so sizes above the int range reach the
     * interface intact.
     */
    @Override
    public void setMaxFileSize(long maxFileSize)
    {
        MyLog.i(TAG, "setMaxFileSize, " + maxFileSize);
        IRecorderOperation recorderOperation = getRecorderOperation();
        if (null == recorderOperation)
        {
            MyLog.e(TAG, "setMaxFileSize, fail recorderOperation null");
            return;
        }

        try
        {
            recorderOperation.setMaxFileSize(maxFileSize);
        }
        catch (RemoteException e)
        {
            MyLog.e(TAG, "setMaxFileSize, fail RemoteException");
        }
    }

    /**
     * The path is not logged and is forwarded as given, null or empty included.
     */
    @Override
    public void setOutputFile(String filePath)
    {
        MyLog.i(TAG, "setOutputFile");
        IRecorderOperation recorderOperation = getRecorderOperation();
        if (null == recorderOperation)
        {
            MyLog.e(TAG, "setOutputFile, fail recorderOperation null");
            return;
        }

        try
        {
            recorderOperation.setOutputFile(filePath);
        }
        catch (RemoteException e)
        {
            MyLog.e(TAG, "setOutputFile, fail RemoteException");
        }
    }

    /**
     * If registration fails, it is only logged, so the caller has no assurance that error
     * callbacks will arrive.
     */
    @Override
    public void setOnErrorListener(OnRecorderErrorAdaptor listener)
    {
        MyLog.i(TAG, "setOnErrorListener");
        IRecorderOperation recorderOperation = getRecorderOperation();
        if (null == recorderOperation)
        {
            MyLog.e(TAG, "setOnErrorListener, fail recorderOperation null");
            return;
        }

        try
        {
            recorderOperation.setOnErrorListener(listener);
        }
        catch (RemoteException e)
        {
            MyLog.e(TAG, "setOnErrorListener, fail RemoteException");
        }
    }

    /**
     * Has the same rules as setOnErrorListener: a failed registration is silent to the caller
     * apart from the log.
     */
    @Override
    public void setOnInfoListener(OnRecorderInfoAdaptor listener)
    {
        MyLog.i(TAG, "setOnInfoListener");
        IRecorderOperation recorderOperation = getRecorderOperation();
        if (null == recorderOperation)
        {
            MyLog.e(TAG, "setOnInfoListener, fail recorderOperation null");
            return;
        }

        try
        {
            recorderOperation.setOnInfoListener(listener);
        }
        catch (RemoteException e)
        {
            MyLog.e(TAG, "setOnInfoListener, fail RemoteException");
        }
    }

    /**
     * No paused state is tracked locally; each call is forwarded regardless of what came before.
     */
    @Override
    public void pause()
    {
        MyLog.i(TAG, "pause");
        IRecorderOperation recorderOperation = getRecorderOperation();
        if (null == recorderOperation)
        {
            MyLog.e(TAG, "pause, fail recorderOperation null");
            return;
        }

        try
        {
            recorderOperation.pause();
        }
        catch (RemoteException e)
        {
            MyLog.e(TAG, "pause, fail RemoteException");
        }
    }

    /**
     * Forwarded even without an earlier pause, since this proxy keeps no state to check against.
     */
    @Override
    public void resume()
    {
        MyLog.i(TAG, "resume");
        IRecorderOperation recorderOperation = getRecorderOperation();
        if (null == recorderOperation)
        {
            MyLog.e(TAG, "resume, fail recorderOperation null");
            return;
        }

        try
        {
            recorderOperation.resume();
        }
        catch (RemoteException e)
        {
            MyLog.e(TAG, "resume, fail RemoteException");
        }
    }

    /**
     * Forwards the whole Bundle in one call; no keys are read or filtered here.
     */
    @Override
    public void setParameters(Bundle parameters)
    {
        IRecorderOperation recorderOperation = getRecorderOperation();
        if (null == recorderOperation)
        {
            MyLog.e(TAG, "setParameters, fail recorderOperation null");
            return;
        }
        
        try
        {
            recorderOperation.setParameters(parameters);
        }
        catch (RemoteException e)
        {
            MyLog.e(TAG, "setParameters, fail RemoteException");
        }
    }

    /**
     * The type code and listener go out together. This proxy keeps no record of registered
     * listeners, so nothing is re-registered on its own if the engine behind it changes.
     */
    @Override
    public void setListener(int type, IMediaListener listener)
    {
        IRecorderOperation recorderOperation = getRecorderOperation();
        if (null == recorderOperation)
        {
            MyLog.e(TAG, "setListener, fail recorderOperation null");
            return;
        }
        
        try
        {
            recorderOperation.setListener(type, listener);
        }
        catch (RemoteException e)
        {
            MyLog.e(TAG, "setListener, fail RemoteException");
        }
    }

    /**
     * The payload type number is forwarded unchecked, with no info log.
     */
    @Override
    public void setVideoPayloadType(int videoPT)
    {
        IRecorderOperation recorderOperation = getRecorderOperation();
        if (null == recorderOperation)
        {
            MyLog.e(TAG, "setVideoPayloadType, fail recorderOperation null");
            return;
        }
        
        try
        {
            recorderOperation.setVideoPayloadType(videoPT);
        }
        catch (RemoteException e)
        {
            MyLog.e(TAG, "setVideoPayloadType, fail RemoteException");
        }
    }

    /**
     * The count is forwarded without a check, so a negative value is not rejected at this layer.
     */
    @Override
    public void setExtraBytesNumBeforePreviewData(int extraBytesNum)
    {
        IRecorderOperation recorderOperation = getRecorderOperation();
        if (null == recorderOperation)
        {
            MyLog.e(TAG, "setExtraBytesNumBeforePreviewData, fail recorderOperation null");
            return;
        }
        
        try
        {
            recorderOperation.setExtraBytesNumBeforePreviewData(extraBytesNum);
        }
        catch (RemoteException e)
        {
            MyLog.e(TAG, "setExtraBytesNumBeforePreviewData, fail RemoteException");
        }
    }
    
    /**
     * Sends one code per call; a sequence of codes needs one call per code.
     */
    @Override
    public void dialDTMFCode(int code)
    {
        IRecorderOperation recorderOperation = getRecorderOperation();
        if (null == recorderOperation)
        {
            MyLog.e(TAG, "dialDTMFCode, fail recorderOperation null");
            return;
        }

        try
        {
            recorderOperation.dialDTMFCode(code);
        }
        catch (RemoteException e)
        {
            MyLog.e(TAG, "dialDTMFCode, fail RemoteException");
        }
    }

    /**
     * The listener is handed over as is; if the recorder cannot be reached, it is never registered
     * and the caller is not told.
     */
    @Override
    public void setOnVideoParametersChangedListener(OnVideoParametersChangedAdapter listener)
    {
        IRecorderOperation recorderOperation = getRecorderOperation();
        if (null == recorderOperation)
        {
            MyLog.e(TAG, "setOnVideoParametersChangedListener, fail recorderOperation null");
            return;
        }

        try
        {
            recorderOperation.setOnVideoParametersChangedListener(listener);
        }
        catch (RemoteException e)
        {
            MyLog.e(TAG, "setOnVideoParametersChangedListener, fail RemoteException");
        }
    }
    
}

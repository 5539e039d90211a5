/*
 * Forwards player settings and controls from the client to the remote player over Binder. Each
 * method first calls getPlayerOperation, which asks the ProxyMediaEngine for its engine and then
 * asks the engine for the player operation. It does this afresh on every call, so nothing is
 * cached in this class. A null at either step, or a RemoteException, is only logged. Void methods
 * then return without effect, and getters return -1 or null instead. The three setOn...Listener
 * methods for player error, info and statistics neither store nor forward their listener.
 */
package lte.trunk.tapp.sdk.media;

import android.os.Bundle;
import android.os.RemoteException;
import android.view.Surface;

import lte.trunk.tapp.sdk.log.MyLog;
import lte.trunk.tapp.sdk.media.itf.IPlayerOperation;

/**
 * 播放操作对象方法实现类
 * 
 * 
 */
public class ProxyPlayer implements IProxyPlayer
{
    private static final String TAG = "ProxyPlayer";

    /**
     * Set once by the constructor; getPlayerOperation calls it without a null check, so callers
     * must pass a non-null engine.
     */
    private ProxyMediaEngine mProxyEngine = null;

    public ProxyPlayer(ProxyMediaEngine proxyEngine)
    {
        mProxyEngine = proxyEngine;
    }

    /**
     * Two Binder-side lookups: first the engine, then its player operation. A missing engine and a
     * failed remote call both come back as null, so callers can tell them apart only from the log.
     */
    private IPlayerOperation getPlayerOperation()
    {
        IMediaEngineOperation engineOperation = mProxyEngine.getMediaEngine();
        if (null == engineOperation) {
            MyLog.e(TAG, "initPlayerOperation, engine null");
            return null;
        }

        try {
            // This remote call may also return null, which every caller treats the same as a
            // failure.
            return engineOperation.getPlayerOperation();
        } catch (RemoteException e) {
            MyLog.e(TAG, "initPlayerOperation, fail RemoteException");
            return null;
        }

    }
    
    @Override
    public void setDisplaySurface(Surface display)
    {
        MyLog.i(TAG, "setDisplaySurface");

        // A null surface only skips this log of its hash code and validity; null is still
        // forwarded to the remote player below.
        if (null != display)
        {
            MyLog.i(TAG, "setDisplaySurface, id:" + display.hashCode() + ", isValid:"
                    + display.isValid());
        }

        IPlayerOperation playerOperation = getPlayerOperation();
        if (null == playerOperation) {
            MyLog.e(TAG, "setDisplaySurface, fail playerOperation null");
            return;
        }

        try {
            playerOperation.setDisplaySurface(display);
        } catch (RemoteException e) {
            MyLog.e(TAG, "setDisplaySurface, fail RemoteException");
        }
    }
    
    /**
     * Same flow as setDisplaySurface, but it calls resetDisplaySurface remotely; a null surface is
     * forwarded here as well.
     */
    @Override
    public void resetDisplaySurface(Surface display)
    {
        MyLog.i(TAG, "resetDisplaySurface");

        if (null != display)
        {
            MyLog.i(TAG, "resetDisplaySurface, id:" + display.hashCode() + ", isValid:"
                    + display.isValid());
        }

        IPlayerOperation playerOperation = getPlayerOperation();
        if (null == playerOperation) {
            MyLog.e(TAG, "resetDisplaySurface, fail playerOperation null");
            return;
        }

        try {
            playerOperation.resetDisplaySurface(display);
        } catch (RemoteException e) {
            MyLog.e(TAG, "resetDisplaySurface, fail RemoteException");
        }
    }

    /**
     * The status value is passed through without any range check; the log shows only the method
     * name, not the value.
     */
    @Override
    public void setSurfaceStatus(int status)
    {
        MyLog.i(TAG, "setSurfaceStatus");

        IPlayerOperation playerOperation = getPlayerOperation();
        if (null == playerOperation) {
            MyLog.e(TAG, "setSurfaceStatus, fail playerOperation null");
            return;
        }

        try {
            playerOperation.setSurfaceStatus(status);
        } catch (RemoteException e) {
            MyLog.e(TAG, "setSurfaceStatus, fail RemoteException");
        }
    }
    
    /**
     * The payload type is forwarded unchecked, and a failure is only logged, so the caller gets no
     * signal that it was not applied.
     */
    @Override
    public void setVideoPayloadType(int pt)
    {
        MyLog.i(TAG, "setVideoPayloadType");

        IPlayerOperation playerOperation = getPlayerOperation();
        if (null == playerOperation) {
            MyLog.e(TAG, "setVideoPayloadType, fail playerOperation null");
            return;
        }

        try {
            playerOperation.setVideoPayloadType(pt);
        } catch (RemoteException e) {
            MyLog.e(TAG, "setVideoPayloadType, fail RemoteException");
        }
    }

    /**
     * The type string, null included, is forwarded as is; a failure is only logged and nothing is
     * returned to the caller.
     */
    @Override
    public void setVideoDecoderType(String type)
    {
        MyLog.i(TAG, "setVideoDecoderType");

        IPlayerOperation playerOperation = getPlayerOperation();
        if (null == playerOperation) {
            MyLog.e(TAG, "setVideoDecoderType, fail playerOperation null");
            return;
        }

        try {
            playerOperation.setVideoDecoderType(type);
        } catch (RemoteException e) {
            MyLog.e(TAG, "setVideoDecoderType, fail RemoteException");
        }
    }

    /**
     * Zero or negative rates are not rejected here; the value goes straight to the remote player.
     */
    @Override
    public void setVideoSamplingRate(int samplingRate)
    {
        MyLog.i(TAG, "setVideoSamplingRate");

        IPlayerOperation playerOperation = getPlayerOperation();
        if (null == playerOperation) {
            MyLog.e(TAG, "setVideoSamplingRate, fail playerOperation null");
            return;
        }

        try {
            playerOperation.setVideoSamplingRate(samplingRate);
        } catch (RemoteException e) {
            MyLog.e(TAG, "setVideoSamplingRate, fail RemoteException");
        }
    }
    
    /**
     * Audio counterpart of setVideoPayloadType, with the same log-and-return handling when the
     * player cannot be reached.
     */
    @Override
    public void setAudioPayloadType(int pt)
    {
        MyLog.i(TAG, "setAudioPayloadType");

        IPlayerOperation playerOperation = getPlayerOperation();
        if (null == playerOperation) {
            MyLog.e(TAG, "setAudioPayloadType, fail playerOperation null");
            return;
        }

        try {
            playerOperation.setAudioPayloadType(pt);
        } catch (RemoteException e) {
            MyLog.e(TAG, "setAudioPayloadType, fail RemoteException");
        }
    }

    /**
     * Audio counterpart of setVideoDecoderType; the string is forwarded unchecked.
     */
    @Override
    public void setAudioDecoderType(String type)
    {
        MyLog.i(TAG, "setAudioDecoderType");

        IPlayerOperation playerOperation = getPlayerOperation();
        if (null == playerOperation) {
            MyLog.e(TAG, "setAudioDecoderType, fail playerOperation null");
            return;
        }

        try {
            playerOperation.setAudioDecoderType(type);
        } catch (RemoteException e) {
            MyLog.e(TAG, "setAudioDecoderType, fail RemoteException");
        }
    }

    /**
     * Audio counterpart of setVideoSamplingRate; no range check is made on the rate.
     */
    @Override
    public void setAudioSamplingRate(int samplingRate)
    {
        MyLog.i(TAG, "setAudioSamplingRate");

        IPlayerOperation playerOperation = getPlayerOperation();
        if (null == playerOperation) {
            MyLog.e(TAG, "setAudioSamplingRate, fail playerOperation null");
            return;
        }

        try {
            playerOperation.setAudioSamplingRate(samplingRate);
        } catch (RemoteException e) {
            MyLog.e(TAG, "setAudioSamplingRate, fail RemoteException");
        }
    }

    /**
     * The flag is named disable and is passed straight through as the mute flag. No mute state is
     * kept locally, so the remote player holds the only copy.
     */
    @Override
    public void setAudioMute(boolean disable)
    {
        MyLog.i(TAG, "setAudioMute");

        IPlayerOperation playerOperation = getPlayerOperation();
        if (null == playerOperation) {
            MyLog.e(TAG, "setAudioMute, fail playerOperation null");
            return;
        }

        try {
            playerOperation.setAudioMute(disable);
        } catch (RemoteException e) {
            MyLog.e(TAG, "setAudioMute, fail RemoteException");
        }
    }
    
    /**
     * Keeps no local copy of the stream type; getStreamType reads it back from the remote player.
     */
    @Override
    public void setStreamType(int streamType)
    {
        MyLog.i(TAG, "setStreamType");

        IPlayerOperation playerOperation = getPlayerOperation();
        if (null == playerOperation) {
            MyLog.e(TAG, "setStreamType, fail playerOperation null");
            return;
        }

        try {
            playerOperation.setStreamType(streamType);
        } catch (RemoteException e) {
            MyLog.e(TAG, "setStreamType, fail RemoteException");
        }
    }

    /**
     * -1 means the player could not be reached or the remote call failed, so callers should check
     * for it before using the value.
     */
    @Override
    public int getStreamType()
    {
        MyLog.i(TAG, "getStreamType");

        IPlayerOperation playerOperation = getPlayerOperation();
        if (null == playerOperation) {
            MyLog.e(TAG, "getStreamType, fail playerOperation null");
            return -1;
        }

        try {
            return playerOperation.getStreamType();
        } catch (RemoteException e) {
            MyLog.e(TAG, "getStreamType, fail RemoteException");
            return -1;
        }
    }
    
    /**
     * The mode is forwarded unchecked, and its value does not appear in the log.
     */
    @Override
    public void setAudioProcessing(int mode)
    {
        MyLog.i(TAG, "setAudioProcessing");

        IPlayerOperation playerOperation = getPlayerOperation();
        if (null == playerOperation) {
            MyLog.e(TAG, "setAudioProcessing, fail playerOperation null");
            return;
        }

        try {
            playerOperation.setAudioProcessing(mode);
        } catch (RemoteException e) {
            MyLog.e(TAG, "setAudioProcessing, fail RemoteException");
        }
    }

    /**
     * Forwards the automatic gain control flag as given; a failure is only logged.
     */
    @Override
    public void setAgcEnabled(boolean enable)
    {
        MyLog.i(TAG, "setAgcEnabled");

        IPlayerOperation playerOperation = getPlayerOperation();
        if (null == playerOperation) {
            MyLog.e(TAG, "setAgcEnabled, fail playerOperation null");
            return;
        }

        try {
            playerOperation.setAgcEnabled(enable);
        } catch (RemoteException e) {
            MyLog.e(TAG, "setAgcEnabled, fail RemoteException");
        }
    }

    /**
     * Rendering state is not tracked here, so repeated stop or start calls are all forwarded to
     * the remote player.
     */
    @Override
    public void stopRendering()
    {
        MyLog.i(TAG, "stopRendering");

        IPlayerOperation playerOperation = getPlayerOperation();
        if (null == playerOperation) {
            MyLog.e(TAG, "stopRendering, fail playerOperation null");
            return;
        }

        try {
            playerOperation.stopRendering();
        } catch (RemoteException e) {
            MyLog.e(TAG, "stopRendering, fail RemoteException");
        }
    }
    
    /**
     * No local check guards against a start while rendering is already on.
     */
    @Override
    public void startRendering()
    {
        MyLog.i(TAG, "startRendering");

        IPlayerOperation playerOperation = getPlayerOperation();
        if (null == playerOperation) {
            MyLog.e(TAG, "startRendering, fail playerOperation null");
            return;
        }

        try {
            playerOperation.startRendering();
        } catch (RemoteException e) {
            MyLog.e(TAG, "startRendering, fail RemoteException");
        }
    }

    /**
     * The mode is passed through unchecked; a failure leaves the caller without any indication.
     */
    @Override
    public void resetAudioOutput(int mode)
    {
        MyLog.i(TAG, "resetAudioOutput");

        IPlayerOperation playerOperation = getPlayerOperation();
        if (null == playerOperation) {
            MyLog.e(TAG, "resetAudioOutput, fail playerOperation null");
            return;
        }

        try {
            playerOperation.resetAudioOutput(mode);
        } catch (RemoteException e) {
            MyLog.e(TAG, "resetAudioOutput, fail RemoteException");
        }
    }
    
    /**
     * The adaptor extends a Binder stub, which is what allows it to be passed to the remote player
     * as a callback object.
     */
    @Override
    public void setOnVideoSizeChangedListener(OnVideoSizeChangedAdaptor listener)
    {
        MyLog.i(TAG, "setOnVideoSizeChangedListener");

        IPlayerOperation playerOperation = getPlayerOperation();
        if (null == playerOperation) {
            MyLog.e(TAG, "setOnVideoSizeChangedListener, fail playerOperation null");
            return;
        }

        try {
            playerOperation.setOnVideoSizeChangedListener(listener);
        } catch (RemoteException e) {
            MyLog.e(TAG, "setOnVideoSizeChangedListener, fail RemoteException");
        }
    }
    
    /**
     * The bundle is sent whole, and a null bundle is not checked here.
     */
    @Override
    public void setParameters(Bundle params)
    {
        MyLog.i(TAG, "setParameters");

        IPlayerOperation playerOperation = getPlayerOperation();
        if (null == playerOperation) {
            MyLog.e(TAG, "setParameters, fail playerOperation null");
            return;
        }

        try {
            playerOperation.setParameters(params);
        } catch (RemoteException e) {
            MyLog.e(TAG, "setParameters, fail RemoteException");
        }
    }

    /**
     * Null is returned both when the player is unreachable and when the remote call fails, so null
     * alone does not show whether the key had a value.
     */
    @Override
    public Bundle getParameters(String key)
    {
        MyLog.i(TAG, "getParameters, key:" + key);

        IPlayerOperation playerOperation = getPlayerOperation();
        if (null == playerOperation) {
            MyLog.e(TAG, "getParameters, fail playerOperation null");
            return null;
        }

        try {
            return playerOperation.getParameters(key);
        } catch (RemoteException e) {
            MyLog.e(TAG, "getParameters, fail RemoteException");
            return null;
        }
    }

    /**
     * The listener is not kept, so this proxy never calls it; the same holds for the info and
     * statistics setters below.
     */
    @Override
    public void setOnErrorListener(OnPlayerErrorListener listener)
    {
        // intentionally does nothing
    }

    @Override
    public void setOnInfoListener(OnPlayerInfoListener listener)
    {
        // intentionally does nothing
    }

    @Override
    public void setOnStatisticsListener(OnPlayerStatisticsListener listener)
    {
        // intentionally does nothing
    }

    /**
     * Unlike most setters here, this one logs the flag value before forwarding it.
     */
    @Override
    public void setFirStatus(boolean bFIR)
    {
        MyLog.i(TAG, "===setFirStatus:" + bFIR);

        IPlayerOperation playerOperation = getPlayerOperation();
        if (null == playerOperation) {
            MyLog.e(TAG, "setFirStatus, fail playerOperation null");
            return;
        }

        try {
            playerOperation.setFirStatus(bFIR);
        } catch (RemoteException e) {
            MyLog.e(TAG, "setFirStatus, fail RemoteException");
        }
    }

    /**
     * Logs the new switch value, then forwards it; a failure is only logged.
     */
    @Override
    public void setAmplitudeSwitch(boolean on)
    {
        MyLog.i(TAG, "setAmplitudeSwitch:" + on);

        IPlayerOperation playerOperation = getPlayerOperation();
        if (null == playerOperation) {
            MyLog.e(TAG, "setAmplitudeSwitch, fail playerOperation null");
            return;
        }

        try {
            playerOperation.setAmplitudeSwitch(on);
        } catch (RemoteException e) {
            MyLog.e(TAG, "setAmplitudeSwitch, fail RemoteException");
        }
    }

    /**
     * Has no entry log, unlike the other methods. As in getStreamType, -1 means the player could
     * not be reached or the remote call failed.
     */
    @Override
    public int getMaxAmplitude()
    {
        IPlayerOperation playerOperation = getPlayerOperation();
        if (null == playerOperation) {
            MyLog.e(TAG, "getMaxAmplitude, fail playerOperation null");
            return -1;
        }

        try {
            return playerOperation.getMaxAmplitude();
        } catch (RemoteException e) {
            MyLog.e(TAG, "getMaxAmplitude, fail RemoteException");
            return -1;
        }
    }

    /**
     * The priority is logged with its value and forwarded without a range check.
     */
    @Override
    public void setPriority(int priority)
    {
        MyLog.i(TAG, "setPriority:" + priority);

        IPlayerOperation playerOperation = getPlayerOperation();
        if (null == playerOperation) {
            MyLog.e(TAG, "setPriority, fail playerOperation null");
            return;
        }

        try {
            playerOperation.setPriority(priority);
        } catch (RemoteException e) {
            MyLog.e(TAG, "setPriority, fail RemoteException");
        }
    }

    /**
     * Registers the listener under the given type on the remote player. The type is logged and
     * passed unchecked, and a null listener is forwarded as well.
     */
    @Override
    public void setListener(int type, IMediaListener listener)
    {
        MyLog.i(TAG, "setListener, type:" + type);

        IPlayerOperation playerOperation = getPlayerOperation();
        if (null == playerOperation) {
            MyLog.e(TAG, "setListener, fail playerOperation null");
            return;
        }

        try {
            playerOperation.setListener(type, listener);
        } catch (RemoteException e) {
            MyLog.e(TAG, "setListener, fail RemoteException");
        }
    }

}

/*
 * Serves IPlayerOperation calls over Binder by forwarding them to the player of one MediaEngine.
 * The constructor runs the MEDIA_MANAGER permission check, keeps the engine and suffixes the log
 * tag with the engine id. Each remote method then repeats the permission check under its own name
 * and forwards its arguments to mEngine.getPlayerInstance(); all but getMaxAmplitude also write a
 * log line first. No state is kept besides the engine and tag, and the player is looked up again
 * on every call rather than stored, so calls reach whichever player the engine returns at that
 * moment.
 */
package lte.trunk.tapp.media.service;

import android.os.Bundle;
import android.os.RemoteException;
import android.view.Surface;

import lte.trunk.tapp.media.MediaEngine;
import lte.trunk.tapp.media.utils.MediaLog;
import lte.trunk.tapp.sdk.common.RuntimeEnv;
import lte.trunk.tapp.sdk.media.OnVideoSizeChangedListener;
import lte.trunk.tapp.sdk.media.itf.IMediaListener;
import lte.trunk.tapp.sdk.media.itf.IPlayerOperation;

/**
 * implementation of binder IPlayerOperation.
 */
public class BinderPlayerOperation extends IPlayerOperation.Stub {

	/**
	 * the tag of binder operation.
	 */
	private String tag = "BinderPLA";
	
	/**
	 * the instance media engine.
	 */
	private MediaEngine mEngine = null;
	
	/**
	 * Constructor, check permission, and hold instance of media engine.
	 * @param engine instance of engine.
	 */
	public BinderPlayerOperation(MediaEngine engine) {
		//check permission
		RuntimeEnv.checkPermission(tag, "lte.trunk.permission.MEDIA_MANAGER", "BinderPlayerOperation");
		
		//hold the instance of engine.
		mEngine = engine;
		// A null engine is only logged, not rejected; every method below dereferences mEngine, so
		// they need a non-null engine to be supplied here.
		if (null == engine) {
			MediaLog.i(tag, "BinderPlayerOperation, engine is null");
		} else {
			// Tags log lines with the engine id so output from several engines can be told apart;
			// for example an id of 3 turns "BinderPLA" into "BinderPLA_ME3". A null engine leaves
			// the base tag unchanged.
			tag = tag + "_ME" + engine.getMediaEngineId();
		}
	}
	
	@Override
	public int getStreamType() throws RemoteException {
		// The log line comes before the permission check, so it is written whatever the check
		// decides; the other methods keep the same log, check, forward order.
		MediaLog.i(tag, "getStreamType");
		RuntimeEnv.checkPermission(tag, "lte.trunk.permission.MEDIA_MANAGER", "getStreamType");
		// Returns the value the player reports, with no caching in this wrapper.
		return mEngine.getPlayerInstance().getStreamType();
	}

	@Override
	public void resetAudioOutput(int outputMode) throws RemoteException {
		MediaLog.i(tag, "resetAudioOutput");
		RuntimeEnv.checkPermission(tag, "lte.trunk.permission.MEDIA_MANAGER", "resetAudioOutput");
		// outputMode is passed through unchanged; this class does no range checking on any
		// argument it forwards.
		mEngine.getPlayerInstance().resetAudioOutput(outputMode);
	}

	@Override
	public void setAudioDecoderType(String audioDecoderType)
			throws RemoteException {
		MediaLog.i(tag, "setAudioDecoderType");
		RuntimeEnv.checkPermission(tag, "lte.trunk.permission.MEDIA_MANAGER", "setAudioDecoderType");
		mEngine.getPlayerInstance().setAudioDecoderType(audioDecoderType);
	}

	@Override
	public void setAudioMute(boolean mute) throws RemoteException {
		MediaLog.i(tag, "setAudioMute");
		RuntimeEnv.checkPermission(tag, "lte.trunk.permission.MEDIA_MANAGER", "setAudioMute");
		mEngine.getPlayerInstance().setAudioMute(mute);
	}

	@Override
	public void setAudioPayloadType(int audioPayloadType)
			throws RemoteException {
		MediaLog.i(tag, "setAudioPayloadType");
		RuntimeEnv.checkPermission(tag, "lte.trunk.permission.MEDIA_MANAGER", "setAudioPayloadType");
		mEngine.getPlayerInstance().setAudioPayloadType(audioPayloadType);
	}

	@Override
	public void setAudioProcessing(int audioState) throws RemoteException {
		MediaLog.i(tag, "setAudioProcessing");
		RuntimeEnv.checkPermission(tag, "lte.trunk.permission.MEDIA_MANAGER", "setAudioProcessing");
		mEngine.getPlayerInstance().setAudioProcessing(audioState);
	}

	@Override
	public void setAgcEnabled(boolean isAgcEnabled) throws RemoteException {
		MediaLog.i(tag, "setAgcEnabled");
		RuntimeEnv.checkPermission(tag, "lte.trunk.permission.MEDIA_MANAGER", "setAgcEnabled");
		mEngine.getPlayerInstance().setAgcEnabled(isAgcEnabled);		
	}

	@Override
	public void setAudioSamplingRate(int samplingRate) throws RemoteException {
		MediaLog.i(tag, "setAudioSamplingRate");
		RuntimeEnv.checkPermission(tag, "lte.trunk.permission.MEDIA_MANAGER", "setAudioSamplingRate");
		mEngine.getPlayerInstance().setAudioSamplingRate(samplingRate);
	}

	@Override
	public void setDisplaySurface(Surface surface) throws RemoteException {
		MediaLog.i(tag, "setDisplaySurface");
		RuntimeEnv.checkPermission(tag, "lte.trunk.permission.MEDIA_MANAGER", "setDisplaySurface");
		// The Surface received over Binder goes straight to the player; setting, resetting and
		// status changes of the surface are three separate calls to the same player.
		mEngine.getPlayerInstance().setDisplaySurface(surface);
	}

	@Override
	public void resetDisplaySurface(Surface surface) throws RemoteException {
		MediaLog.i(tag, "resetDisplaySurface");
		RuntimeEnv.checkPermission(tag, "lte.trunk.permission.MEDIA_MANAGER", "resetDisplaySurface");
		mEngine.getPlayerInstance().resetDisplaySurface(surface);
	}

	@Override
	public boolean setSurfaceStatus(int surfaceStatus) throws RemoteException {
		MediaLog.i(tag, "setSurfaceStatus");
		RuntimeEnv.checkPermission(tag, "lte.trunk.permission.MEDIA_MANAGER", "setSurfaceStatus");
		// result starts false and becomes true only once the player call returns, so the method
		// returns true whenever no exception escapes; no value from the player call is used.
		boolean result = false;		
		mEngine.getPlayerInstance().setSurfaceStatus(surfaceStatus);
		result = true;
		return result;
	}

	@Override
	public void setStreamType(int streamType) throws RemoteException {
		MediaLog.i(tag, "setStreamType");
		RuntimeEnv.checkPermission(tag, "lte.trunk.permission.MEDIA_MANAGER", "setStreamType");
		mEngine.getPlayerInstance().setStreamType(streamType);
	}

	@Override
	public void setVideoDecoderType(String videoDecoderType)
			throws RemoteException {
		MediaLog.i(tag, "setVideoDecoderType");
		RuntimeEnv.checkPermission(tag, "lte.trunk.permission.MEDIA_MANAGER", "setVideoDecoderType");
		mEngine.getPlayerInstance().setVideoDecoderType(videoDecoderType);
	}

	@Override
	public void setVideoPayloadType(int videoPayloadType)
			throws RemoteException {
		MediaLog.i(tag, "setVideoPayloadType");
		RuntimeEnv.checkPermission(tag, "lte.trunk.permission.MEDIA_MANAGER", "setVideoPayloadType");
		mEngine.getPlayerInstance().setVideoPayloadType(videoPayloadType);
	}

	@Override
	public void setVideoSamplingRate(int videoSamplingRate)
			throws RemoteException {
		MediaLog.i(tag, "setVideoSamplingRate");
		RuntimeEnv.checkPermission(tag, "lte.trunk.permission.MEDIA_MANAGER", "setVideoSamplingRate");
		mEngine.getPlayerInstance().setVideoSamplingRate(videoSamplingRate);
	}

	@Override
	public void startRendering() throws RemoteException {
		MediaLog.i(tag, "startRendering");
		RuntimeEnv.checkPermission(tag, "lte.trunk.permission.MEDIA_MANAGER", "startRendering");
		// Start and stop both reach the player returned by getPlayerInstance() at the time of each
		// call, not one fixed when this wrapper was built.
		mEngine.getPlayerInstance().startRendering();
	}

	@Override
	public void stopRendering() throws RemoteException {
		MediaLog.i(tag, "stopRendering");
		RuntimeEnv.checkPermission(tag, "lte.trunk.permission.MEDIA_MANAGER", "stopRendering");
		mEngine.getPlayerInstance().stopRendering();
	}

	@Override
	public void setOnVideoSizeChangedListener(
			OnVideoSizeChangedListener videoSizeChangedListener)
			throws RemoteException {
		MediaLog.i(tag, "setOnVideoSizeChangedListener");
		RuntimeEnv.checkPermission(tag, "lte.trunk.permission.MEDIA_MANAGER", "setOnVideoSizeChangedListener");
		// The listener object is handed to the player as is; this class keeps no reference to it.
		mEngine.getPlayerInstance().setOnVideoSizeChangedListener(videoSizeChangedListener);
	}

	/* (non-Javadoc)
	 * @see IPlayerOperation#setParameters(Bundle)
	 */
	@Override
	public void setParameters(Bundle bundle) throws RemoteException {
		MediaLog.i(tag, "setParameters");
		RuntimeEnv.checkPermission(tag, "lte.trunk.permission.MEDIA_MANAGER", "setParameters");
		// The whole Bundle is forwarded; which keys are read is decided by the player, not here.
		mEngine.getPlayerInstance().setParameters(bundle);
	}

	@Override
	public Bundle getParameters(String key) throws RemoteException {
		// The requested key is logged before the permission check, and the Bundle returned is
		// whatever the player supplies.
		MediaLog.i(tag, "getParameters, key:" + key);
		RuntimeEnv.checkPermission(tag, "lte.trunk.permission.MEDIA_MANAGER", "getParameters");
		return mEngine.getPlayerInstance().getParameters(key);
		
	}
	@Override
	public void setAmplitudeSwitch(boolean isOn) throws RemoteException {
		MediaLog.i(tag, "setAmplitudeSwitch");
		RuntimeEnv.checkPermission(tag, "lte.trunk.permission.MEDIA_MANAGER", "setAmplitudeSwitch");
		mEngine.getPlayerInstance().setAmplitudeSwitch(isOn);
	}

	@Override
	public int getMaxAmplitude() throws RemoteException {
		// Unlike the other methods, it writes no log line and goes straight to the permission
		// check before reading the player's maximum amplitude.
		RuntimeEnv.checkPermission(tag, "lte.trunk.permission.MEDIA_MANAGER", "getMaxAmplitude");
		return mEngine.getPlayerInstance().getMaxAmplitude();
	}

	@Override
	public void setPriority(int priority) throws RemoteException {
		// The priority value is included in the log so its changes can be traced under each
		// engine's tag.
		MediaLog.i(tag, "setPriority:" + priority);
		RuntimeEnv.checkPermission(tag, "lte.trunk.permission.MEDIA_MANAGER", "setPriority");
		mEngine.getPlayerInstance().setPriority(priority);		
	}

    /* (non-Javadoc)
     * @see IPlayerOperation#setFirStatus(boolean)
     */
	@Override
	public void setFirStatus(boolean firStatus) throws RemoteException {
		MediaLog.i(tag, "===setFirStatus:" + firStatus);
		RuntimeEnv.checkPermission(tag, "lte.trunk.permission.MEDIA_MANAGER", "setFirStatus");
		mEngine.getPlayerInstance().setFirStatus(firStatus);
	}
	
	@Override
	public void setListener(int property, IMediaListener listener) throws RemoteException {
		MediaLog.i(tag, "setListener, type:" + property);
		RuntimeEnv.checkPermission(tag, "lte.trunk.permission.MEDIA_MANAGER", "setListener");
		// property is logged as the listener type and forwarded together with the listener, both
		// unchanged.
		mEngine.getPlayerInstance().setListener(property, listener);
	}
}

/*
 * Forwards player commands to the IPlayerOperation of one media engine inside the media service.
 * Every public method first calls getPlayerOperation, which walks from the proxy's service binder
 * to IMediaService, then to the engine chosen by mEngineID, then to that engine's player, and then
 * makes one remote call on that player. Only the proxy and the engine type are kept, so each
 * command resolves the player afresh and picks up a service that was rebound in between. A null
 * link or a RemoteException is logged and the command is dropped; only getMaxAmplitude reports
 * failure, as -1.
 */
package lte.trunk.ecomm.media.client;

import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.view.Surface;

import lte.trunk.ecomm.media.api.IProxyPlayer;
import lte.trunk.ecomm.media.api.listener.IMediaListener;
import lte.trunk.ecomm.media.api.listener.OnVideoSizeChangedAdaptor;
import lte.trunk.tapp.sdk.log.MyLog;
import lte.trunk.tapp.sdk.media.IMediaEngineOperation;
import lte.trunk.tapp.sdk.media.IMediaService;
import lte.trunk.tapp.sdk.media.MediaServiceProxy;
import lte.trunk.tapp.sdk.media.itf.IPlayerOperation;

public class ProxyPlayer implements IProxyPlayer {

    private static final String TAG =  "ProxyPlayer";

    /**
     * Supplies the media service binder; it is read on every command and only assigned in the
     * constructor.
     */
    private MediaServiceProxy mMediaServiceProxy;
    /**
     * Engine type handed to getEngineByType; the constructor always overwrites the -1 initializer.
     */
    private int mEngineID = -1;

    /**
     * The proxy must not be null, since getPlayerOperation calls getService on it without a check;
     * type selects which engine of the service this player drives.
     */
    public ProxyPlayer(MediaServiceProxy mediaServiceProxy, int type){
        mMediaServiceProxy = mediaServiceProxy;
        mEngineID = type;
    }

    /**
     * Resolves the player in three steps and returns null at the first failure, so each caller
     * needs only one null check; a non-null result can still fail later, which callers catch as
     * RemoteException.
     */
    private IPlayerOperation getPlayerOperation() {

        //get the IBinder of MediaService
        IBinder iBinder = mMediaServiceProxy.getService();
        // Without a binder there is no service to query, so the lookup stops before asInterface.
        if(iBinder == null) {
            MyLog.e(TAG, "initMediaEngine, fail service null");
            return null;
        }
        // asInterface wraps the binder in a proxy, or returns the local object when the service
        // lives in the same process.
        IMediaService mediaService = IMediaService.Stub.asInterface(iBinder);
        if(mediaService == null) {
            MyLog.e(TAG, "initMediaEngine, fail mediaService null");
            return null;
        }

        //get the IMediaEngineOperation
        IMediaEngineOperation instance = null;
        try {
            // First remote call: the engine type picks one engine, and a failing or dead service
            // surfaces here as RemoteException.
            instance = mediaService.getEngineByType(mEngineID);
        } catch (RemoteException e1) {
            MyLog.e(TAG, "initMediaEngine, fail RemoteException");
            return null;
        }
        // A null engine ends the lookup; the type is logged to show which engine was missing.
        if(instance == null){
            MyLog.e(TAG,"getMediaEngine, ERR, engine is null, mEngineType:" + mEngineID);
            return null;
        }

        //get the IPlayerOperation
        try {
            // Second remote call; its result may itself be null, which every caller checks.
            return instance.getPlayerOperation();
        } catch (RemoteException e) {
            MyLog.e(TAG, "initPlayerOperation, fail RemoteException");
        }
        // Reached only when getPlayerOperation threw RemoteException.
        return null;
    }

    /**
     * Passes the bundle through unchanged; its keys are interpreted by the engine's player, not
     * here.
     */
    @Override
    public void setParameters(Bundle params) {
        MyLog.i(TAG, "setParameters");
        IPlayerOperation player = getPlayerOperation();
        if(player == null){
            MyLog.e(TAG, "setParameters, fail playerOperation null");
            return;
        }
        try{
            player.setParameters(params);
        } catch (RemoteException e){
            MyLog.e(TAG, "setParameters, fail RemoteException");
        }
    }

    /**
     * eventKey selects the event the listener is attached to; the listener is itself a binder
     * stub, so the service can call it back across processes.
     */
    @Override
    public void setListener(int eventKey, IMediaListener listener) {
        MyLog.i(TAG, "setListener, type:" + eventKey);
        IPlayerOperation player = getPlayerOperation();
        if(player == null){
            MyLog.e(TAG, "setListener, fail playerOperation null");
            return;
        }
        try{
            player.setListener(eventKey, listener);
        } catch (RemoteException e){
            MyLog.e(TAG, "setListener, fail RemoteException");
        }
    }

    /**
     * Registers the size-change callback directly with the player and keeps no copy here, so after
     * a failed lookup the caller must register again.
     */
    @Override
    public void setOnVideoSizeChangedListener(
            OnVideoSizeChangedAdaptor listener) {
        MyLog.i(TAG, "setOnVideoSizeChangedListener");
        IPlayerOperation player = getPlayerOperation();
        if(player == null){
            MyLog.e(TAG, "setOnVideoSizeChangedListener, fail playerOperation null");
            return;
        }
        try{
            player.setOnVideoSizeChangedListener(listener);
        } catch (RemoteException e){
            MyLog.e(TAG, "setOnVideoSizeChangedListener, fail RemoteException");
        }
    }

    @Override
    public void setDisplaySurface(Surface surface) {
        MyLog.i(TAG, "setDisplaySurface");
        // hashCode and isValid are logged so the same surface can be matched across set and reset
        // calls; a null surface skips this log but is still forwarded.
        if(surface != null){
            MyLog.i(TAG, "setDisplaySurface, id:" + surface.hashCode() + ", isValid:" + surface.isValid());
        }
        IPlayerOperation player = getPlayerOperation();
        if(player == null){
            MyLog.e(TAG, "setDisplaySurface, fail playerOperation null");
            return;
        }
        try{
            player.setDisplaySurface(surface);
        } catch (RemoteException e){
            MyLog.e(TAG, "setDisplaySurface, fail RemoteException");
        }
    }

    @Override
    public void resetDisplaySurface(Surface surface) {
        MyLog.i(TAG, "resetDisplaySurface");
        // Same logging as setDisplaySurface; null is forwarded as it is.
        if(surface != null){
            MyLog.i(TAG, "resetDisplaySurface, id:" + surface.hashCode() + ", isValid:" + surface.isValid());
        }
        IPlayerOperation player = getPlayerOperation();
        if(player == null){
            MyLog.e(TAG, "resetDisplaySurface, fail playerOperation null");
            return;
        }
        try{
            player.resetDisplaySurface(surface);
        } catch (RemoteException e){
            MyLog.e(TAG, "resetDisplaySurface, fail RemoteException");
        }
    }

    /**
     * status is forwarded as a plain int whose values the player defines.
     */
    @Override
    public void setSurfaceStatus(int status) {
        MyLog.i(TAG, "setSurfaceStatus");
        IPlayerOperation player = getPlayerOperation();
        if(player == null){
            MyLog.e(TAG, "setSurfaceStatus, fail playerOperation null");
            return;
        }
        try{
            player.setSurfaceStatus(status);
        } catch (RemoteException e){
            MyLog.e(TAG, "setSurfaceStatus, fail RemoteException");
        }
    }

    @Override
    public void setAudioMute(boolean yesno) {
        MyLog.i(TAG, "setAudioMute");
        IPlayerOperation player = getPlayerOperation();
        if(player == null){
            MyLog.e(TAG, "setAudioMute, fail playerOperation null");
            return;
        }
        try{
            player.setAudioMute(yesno);
        } catch (RemoteException e){
            MyLog.e(TAG, "setAudioMute, fail RemoteException");
        }
    }

    @Override
    public void setAudioProcessing(int params) {
        MyLog.i(TAG, "setAudioProcessing");
        IPlayerOperation player = getPlayerOperation();
        if(player == null){
            MyLog.e(TAG, "setAudioProcessing, fail playerOperation null");
            return;
        }
        try{
            player.setAudioProcessing(params);
        } catch (RemoteException e){
            MyLog.e(TAG, "setAudioProcessing, fail RemoteException");
        }
    }

    @Override
    public void setAgcEnabled(boolean yes) {
        MyLog.i(TAG, "setAgcEnabled");
        IPlayerOperation player = getPlayerOperation();
        if(player == null){
            MyLog.e(TAG, "setAgcEnabled, fail playerOperation null");
            return;
        }
        try{
            player.setAgcEnabled(yes);
        } catch (RemoteException e){
            MyLog.e(TAG, "setAgcEnabled, fail RemoteException");
        }
    }

    /**
     * stopRendering and startRendering each resolve the player on their own, so a rebind between
     * the two calls can send them to different player objects.
     */
    @Override
    public void stopRendering() {
        MyLog.i(TAG, "stopRendering");
        IPlayerOperation player = getPlayerOperation();
        if(player == null){
            MyLog.e(TAG, "stopRendering, fail playerOperation null");
            return;
        }
        try{
            player.stopRendering();
        } catch (RemoteException e){
            MyLog.e(TAG, "stopRendering, fail RemoteException");
        }
    }

    @Override
    public void startRendering() {
        MyLog.i(TAG, "startRendering");
        IPlayerOperation player = getPlayerOperation();
        if(player == null){
            MyLog.e(TAG, "startRendering, fail playerOperation null");
            return;
        }
        try{
            player.startRendering();
        } catch (RemoteException e){
            MyLog.e(TAG, "startRendering, fail RemoteException");
        }

    }

    /**
     * enable is an int rather than a boolean; its accepted values are defined by the player.
     */
    @Override
    public void resetAudioOutput(int enable) {
        MyLog.i(TAG, "resetAudioOutput");
        IPlayerOperation player = getPlayerOperation();
        if(player == null){
            MyLog.e(TAG, "resetAudioOutput, fail playerOperation null");
            return;
        }
        try{
            player.resetAudioOutput(enable);
        } catch (RemoteException e){
            MyLog.e(TAG, "resetAudioOutput, fail RemoteException");
        }
    }

    @Override
    public void setAmplitudeSwitch(boolean turnOn) {
        // Unlike the other setters, the log line includes the argument value.
        MyLog.i(TAG, "setAmplitudeSwitch:" + turnOn);
        IPlayerOperation player = getPlayerOperation();
        if(player == null){
            MyLog.e(TAG, "setAmplitudeSwitch, fail playerOperation null");
            return;
        }
        try{
            player.setAmplitudeSwitch(turnOn);
        } catch (RemoteException e){
            MyLog.e(TAG, "setAmplitudeSwitch, fail RemoteException");
        }
    }

    /**
     * Returns the player's value unchanged, or -1 when the lookup fails or the call throws; it is
     * the only method here that reports failure to its caller.
     */
    @Override
    public int getMaxAmplitude() {
        IPlayerOperation player = getPlayerOperation();
        if(player == null){
            MyLog.e(TAG, "getMaxAmplitude, fail playerOperation null");
            return -1;
        }
        try{
            return player.getMaxAmplitude();
        } catch (RemoteException e){
            MyLog.e(TAG, "getMaxAmplitude, fail RemoteException");
            return -1;
        }
    }

}

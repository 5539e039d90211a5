/*
 * Gives apps one shared, lazily created entry point for video calls: starting, accepting,
 * rejecting and hanging up calls, muting, choosing display surfaces, controlling rendering,
 * playing, recording and sampling, and registering listeners. It keeps no call state; most methods
 * ask CallServiceManager for the current IVideoInterface proxy in checkService, stop early if it
 * is null, then fetch it again and forward their arguments unchanged. A RemoteException is printed
 * and swallowed, so failures show up only as -1, false or nothing. The two death-listener methods
 * skip the proxy check and go straight to CallServiceManager.
 */
package lte.trunk.ecomm.api.video;

import android.os.Bundle;
import android.os.RemoteException;
import android.view.Surface;

import lte.trunk.ecomm.api.CallServiceManager;
import lte.trunk.ecomm.api.IDeathRecipient;
import lte.trunk.ecomm.api.media.MediaListener;
import lte.trunk.ecomm.api.media.OnLinkStateChangedListener;
import lte.trunk.ecomm.api.media.OnRecorderStateListener;
import lte.trunk.ecomm.api.media.OnVideoSizeChangedListener;
import lte.trunk.tapp.sdk.log.MyLog;

public class VideoCallManager {
    private static final String TAG = "VideoCallManager";
    /**
     * volatile makes the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile VideoCallManager videoCallManager = null;
    /**
     * Public values callers can pass as videoCallType; this class forwards whatever int it gets
     * without checking it against these.
     */
    public static final int CALL_TYPE_VIDEO_PULL = 2;
    public static final int CALL_TYPE_VIDEO_PUSH = 3;
    /**
     * Camera type that the two-argument startVideoCall supplies; it is forwarded as is.
     */
    private static final int VIDEO_MONIOTR_DEFAULT_CAMERA_TYPE = 1;

    /**
     * Private so getInstance is the only way to obtain an instance.
     */
    private VideoCallManager() {
    }

    public static VideoCallManager getInstance() {

        // The outer check skips the lock once the instance exists; the inner check stops two
        // threads that both passed the outer check from each creating one.
        if (videoCallManager == null) {
            synchronized (VideoCallManager.class) {
                if (videoCallManager == null) {
                    videoCallManager = new VideoCallManager();
                }
            }

        }

        return videoCallManager;
    }

    /**
     * Nothing is cached here, so every call sees whichever video proxy CallServiceManager holds at
     * that moment, possibly null.
     */
    private IVideoInterface getIVideoInterface() {
        return CallServiceManager.getInstance().getServiceProxy().getVideoProxy();
    }

    /**
     * Same as the three-argument form, with the default camera type filled in.
     */
    public int startVideoCall(String calledNumber, int videoCallType) {
        return startVideoCall(calledNumber, videoCallType,VIDEO_MONIOTR_DEFAULT_CAMERA_TYPE);
    }

    /**
     * Does exactly what the three-argument startVideoCall does; only the name differs.
     */
    public int startUploadCall(String calledNumber, int videoCallType,int cameraType) {
        return startVideoCall(calledNumber, videoCallType,cameraType);
    }

    /**
     * Returns the service's result, or -1 when there is no proxy or the remote call throws; a
     * caller cannot tell those cases from the service itself returning -1.
     */
    public int startVideoCall(String calledNumber, int videoCallType,int cameraType) {
        if(!checkService()){
            return -1;
        }
        try {
            return getIVideoInterface().startVideoCall(calledNumber, videoCallType,cameraType);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Logs, then forwards; -1 follows the same convention as startVideoCall.
     */
    public int accept() {
        if(!checkService()){
            return -1;
        }
        try {
            MyLog.i(TAG, "accept");
            return getIVideoInterface().accept();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return -1;
    }

    public int reject() {
        if(!checkService()){
            return -1;
        }
        try {
            return getIVideoInterface().reject();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return -1;
    }

    public int hangup() {
        if(!checkService()){
            return -1;
        }
        try {
            return getIVideoInterface().hangup();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Returns false both when the service answers false and when there is no proxy or the call
     * fails.
     */
    @Deprecated
    public boolean setMute(boolean on) {
        if(!checkService()){
            return false;
        }
        try {
            return getIVideoInterface().setMute(on);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * type is passed to the service unchanged; false has the same double meaning as in setMute.
     */
    public boolean setMicroMute(int type, boolean on) {
        if(!checkService()){
            return false;
        }
        try {
            return getIVideoInterface().setMicroMute(type, on);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Void, so a missing proxy or a failed remote call is invisible to the caller.
     */
    @Deprecated
    public void switchCamera() {
        if(!checkService()){
            return;
        }
        try {
            getIVideoInterface().switchCamera();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void setSpeakerMute(boolean mute) {
        if(!checkService()){
            return;
        }
        try {
            getIVideoInterface().setSpeakerMute(mute);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Forwards to the service's setRemoteView; the Surface is not checked here, so null goes
     * straight through.
     */
    public void setRemoteSurface(Surface surface) {
        if(!checkService()){
            return;
        }
        try {
            getIVideoInterface().setRemoteView(surface);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Counterpart of setRemoteSurface for the local view, with the same pass-through of the
     * Surface.
     */
    public void setLocalSurface(Surface surface) {
        if(!checkService()){
            return;
        }
        try {
            getIVideoInterface().setLocalView(surface);
        } catch (RemoteException e) {
            e.printStackTrace();
        }

    }

    /**
     * listener must not be null: its getMediaListener() is called inside the try, and only
     * RemoteException is caught there, so a null listener throws a NullPointerException to the
     * caller.
     */
    public void registerDfxListener(int type, MediaListener listener) {
        if(!checkService()){
            return;
        }
        try {
            getIVideoInterface().registerDfxListener(type, listener.getMediaListener());
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void unRegisterDfxListener(int type, MediaListener listener) {
        if(!checkService()){
            return;
        }
        try {
            getIVideoInterface().unRegisterDfxListener(type, listener.getMediaListener());
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }


    /**
     * Same null rule as registerDfxListener; here the wrapped listener comes first and type second
     * in the remote call.
     */
    public void registerVideoSizeChangedListner(OnVideoSizeChangedListener videoSizeChangedListener,
                                                int type) {
        if(!checkService()){
            return;
        }
        try {
            getIVideoInterface().registerVideoSizeChangedListener(videoSizeChangedListener.getListner(), type);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void unRegisterVideoSizeChangedListner(OnVideoSizeChangedListener videoSizeChangedListener,
                                                int type) {
        if(!checkService()){
            return;
        }
        try {
            getIVideoInterface().unRegisterVideoSizeChangedListener(videoSizeChangedListener.getListner() ,type);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * The wrapped listener from getListener() is registered for recordType; a null listener throws
     * as in the other register methods.
     */
    public void registerOnRecorderStateListener(OnRecorderStateListener listener,int recordType) {
        if(!checkService()){
            return;
        }
        try {
            getIVideoInterface().registerRecoderStateListener(listener.getListener(), recordType);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void unRegisterOnRecorderStateListener(OnRecorderStateListener listener,int recordType) {
        if(!checkService()){
            return;
        }
        try {
            getIVideoInterface().unRegisterRecoderStateListener(listener.getListener(), recordType);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Registers the wrapped listener for linkType; unregistering needs the same linkType value.
     */
    public void registerOnLinkStateChangedListener(OnLinkStateChangedListener onLinkStateChangedListener,int linkType) {
        if(!checkService()){
            return;
        }
        try {
            getIVideoInterface().registerLinkStateChangedListener(onLinkStateChangedListener.getListener(), linkType);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void unRegisterOnLinkStateChangedListener(OnLinkStateChangedListener onLinkStateChangedListener,int linkType) {
        if(!checkService()){
            return;
        }

        try {
            getIVideoInterface().unRegisterLinkStateChangedListener(onLinkStateChangedListener.getListener(), linkType);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike the earlier forwarders, this and the following rendering and recorder methods log an
     * error when no proxy exists before returning.
     */
    public void resetDisplaySurface(Surface surface) {
        if(!checkService()){
            MyLog.e(TAG, "------resetDisplaySurface service error");
            return;
        }

        try {
            getIVideoInterface().resetDisplaySurface(surface);
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        return;
    }


    /**
     * stopRendering and startRendering are separate remote calls; nothing here tracks whether
     * rendering is currently on.
     */
    public void stopRendering() {
        if(!checkService()){
            MyLog.e(TAG, "------stopRendering service error");
            return;
        }

        try {
            getIVideoInterface().stopRendering();
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        return;
    }

    public void startRendering() {
        if(!checkService()){
            MyLog.e(TAG, "------startRendering service error");
            return;
        }

        try {
            getIVideoInterface().startRendering();
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        return;
    }


    /**
     * Void forwarder; a missing proxy is logged, and a failed remote call is only printed.
     */
    public void startPlayer() {
        if(!checkService()){
            MyLog.e(TAG, "------startPlayer service error");
            return;
        }

        try {
            getIVideoInterface().startPlayer();
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        return;
    }

    public void startRecorder() {
        if(!checkService()){
            MyLog.e(TAG, "------startRecorder service error");
            return;
        }

        try {
            getIVideoInterface().startRecorder();
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        return;
    }

    /**
     * false means the proxy is missing, the remote call threw, or the service answered false.
     */
    public boolean startSamplingVideo(){
        if(!checkService()){
            MyLog.i(TAG, "startSamplingVideo  fail, service is null!");
            return false;
        }

        try{
            return getIVideoInterface().startSamplingVideo();
        }catch (RemoteException ex){
            ex.printStackTrace();
        }

        return false;
    }
    
    /**
     * Boolean result follows the same rules as startSamplingVideo.
     */
    public boolean stopSamplingVideo(){
        if(!checkService()){
            MyLog.i(TAG, "startSamplingVideo  fail, service is null!");
            return false;
        }

        try{
            return getIVideoInterface().stopSamplingVideo();
        }catch (RemoteException ex){
            ex.printStackTrace();
        }

        return false;
    }

    /**
     * Width and height go to the service unvalidated; zero or negative sizes are not rejected
     * here.
     */
    public void setRcdVideoSize(int w, int h) {
        if(!checkService()){
            MyLog.i(TAG, "setRcdVideoSize  fail, service is null!");
            return;
        }

        try{
            getIVideoInterface().setRcdVideoSize(w, h);
        }catch (RemoteException ex){
            ex.printStackTrace();
        }
    }


    /**
     * Direction value is forwarded unchanged; any failure is only logged or printed.
     */
    @Deprecated
    public void setVideoRecordDirection(int direction) {
        if(!checkService()){
            MyLog.i(TAG, "setVideoRecordDirection  fail, service is null!");
            return;
        }

        try{
            getIVideoInterface().setVideoRecordDirection(direction);
        }catch (RemoteException ex){
            ex.printStackTrace();
        }
    }

    /**
     * Returns the service's answer, or false when the proxy is missing or the call throws.
     */
    public boolean setRecordOnBackgroundFlag(boolean onBackground){
        if(!checkService()){
            MyLog.i(TAG, "setRecordOnBackgroundFlag  fail, service is null!");
            return false;
        }

        try{
            return getIVideoInterface().setRecordOnBackgroundFlag(onBackground);
        }catch (RemoteException ex){
            ex.printStackTrace();
        }

        return false;
    }

    /**
     * The proxy check runs before the null check, so with no proxy even a valid listener is
     * dropped, and a null listener is ignored without any log.
     */
    public void registerListener(int type,VideoCallStateListener stateListener){
        if(!checkService()){
            return;
        }

        if(stateListener == null){
            return;
        }

        try{
            getIVideoInterface().registerListener(type, stateListener.getStateListener());
        }catch (RemoteException ex){
            ex.printStackTrace();
        }
    }

    /**
     * Mirrors registerListener; type should match the value used when registering.
     */
    public void unRegisterListener(int type,VideoCallStateListener stateListener){
        if(!checkService()){
            return;
        }

        if(stateListener == null){
            return;
        }

        try{
            getIVideoInterface().unRegisterListener(type, stateListener.getStateListener());
        }catch (RemoteException ex){
            ex.printStackTrace();
        }
    }

    /**
     * Package-private; it only tests that a proxy object exists, so the remote call that follows
     * can still throw RemoteException.
     */
    boolean checkService(){

        IVideoInterface vp = getIVideoInterface();

        return vp != null;
    }


    /**
     * Needs no video proxy, so it can be called before the service is available; null is silently
     * ignored.
     */
    public void registCallServiceDiedLinstener(IDeathRecipient deathRecipient) {
        if (deathRecipient == null) return;
        CallServiceManager.getInstance().registCallServiceDiedLinstener(deathRecipient);
    }

    /**
     * Same null rule as registration; it is handed to CallServiceManager without any proxy check.
     */
    public void unRegistCallServiceDiedLinstener(IDeathRecipient deathRecipient) {
        if (deathRecipient == null) return;
        CallServiceManager.getInstance().unRegistCallServiceDiedLinstener(deathRecipient);
    }

    /**
     * 停止播放振铃
     */
    public void stopIncomingRing(){
        // Void forwarder; a missing proxy is only logged.
        if(!checkService()){
            MyLog.i(TAG, "stopIncomingRing  fail, service is null!");
            return;
        }

        try{
            getIVideoInterface().stopIncomingRing();
        }catch (RemoteException ex){
            ex.printStackTrace();
        }
    }

    /**
     * 重置Amba
     */
    public void resetAmba(){
        // Void forwarder with the same missing-proxy logging and swallowed RemoteException.
        if(!checkService()){
            MyLog.i(TAG, "resetAmba fail, service is null!");
            return;
        }

        try{
            getIVideoInterface().resetAmba();
        }catch (RemoteException ex){
            ex.printStackTrace();
        }
    }

    /**
     * false covers three cases: the service reports false, there is no proxy, or the remote call
     * fails.
     */
    public boolean hasRegister(){
        if(!checkService()){
            MyLog.i(TAG, "hasRegister fail, service is null!");
            return false;
        }

        try{
            return getIVideoInterface().hasRegister();
        }catch (RemoteException ex){
            ex.printStackTrace();
        }

        return false;
    }

    /**
     * Both strings are forwarded unchecked, so null values reach the service.
     */
    public void setMonitorCameraCallInfo(String calleeNumber,String calleeName){
        if(!checkService()){
            MyLog.i(TAG, "hasRegister fail, service is null!");
            return;
        }

        try{
            getIVideoInterface().setMonitorCameraCallInfo(calleeNumber,calleeName);
        }catch (RemoteException ex){
            ex.printStackTrace();
        }
    }
    /**
     * The Bundle is checked for null before the proxy, the reverse of registerListener's order, so
     * a null Bundle is logged even when the service is missing.
     */
    public void setCloudName(Bundle cameraIds){
        if (null == cameraIds) {
            MyLog.i(TAG, "setCloudName bundle is null");
            return;
        }

        if(!checkService()){
            MyLog.i(TAG, "setCloudName fail, service is null!");
            return;
        }

        try{
            getIVideoInterface().setCloudName(cameraIds);
        }catch (RemoteException ex){
            ex.printStackTrace();
        }
    }
}

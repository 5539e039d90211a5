/*
 * Exposes private-call control (dialing, answering, hanging up, floor control, audio and video
 * setup, and listener registration) as one process-wide instance that forwards requests to the
 * private-call proxy obtained from CallServiceManager's service proxy. The proxy is looked up
 * again on every call. Most methods first test it for null and then report failure as -1, false or
 * a bare return. On the Witen channel, dial, accept, reject, hangup and the call-state listener go
 * to a local PrivateCallChannel instead of the proxy. Most methods print a RemoteException and
 * return their failure value rather than rethrowing it.
 */
package lte.trunk.ecomm.api.privatecall;

import android.os.Bundle;
import android.os.RemoteException;
import android.view.Surface;

import lte.trunk.ecomm.api.CallServiceManager;
import lte.trunk.ecomm.api.IDeathRecipient;
import lte.trunk.ecomm.api.internal.channelmachine.PrivateCallChannel;
import lte.trunk.ecomm.api.media.OnLinkStateChangedListener;
import lte.trunk.ecomm.api.media.OnSessionDataListener;
import lte.trunk.ecomm.api.media.OnVideoSizeChangedListener;
import lte.trunk.tapp.sdk.log.MyLog;
import lte.trunk.tapp.sdk.utils.PlatformOperator;

public class PrivateCallManager {

	/**
	 * Volatile so the double-checked locking in getInstance never hands another thread a reference
	 * to a partly constructed instance.
	 */
	private static volatile PrivateCallManager privateCallManager;

	/**
	 * Per the setMicroMute javadoc, these two values are the valid callType arguments for that
	 * method.
	 */
	public static final int CALL_TYPE_VIDEO_CALL = 1;
	public static final int CALL_TYPE_VOICE_CALL = 4;
	/**
	 * Created once in the constructor and kept for the singleton's lifetime; used only when
	 * PlatformOperator.isWitenChannel() is true.
	 */
	private PrivateCallChannel mPrivateCallChannel;
	/**
	 * Written only by registerListener on the non-Witen path.
	 */
	private PrivateCallStateListener mListner;
	private static final String TAG = "PrivateCallManager";

	private PrivateCallManager() {
		mPrivateCallChannel = new PrivateCallChannel();
	}

	/**
	 * Not cached, so each caller sees the current service binding; callers treat a null result as
	 * the service being unavailable.
	 */
	private IPrivteCallInterface getIPrivteCallInterface() {
		return CallServiceManager.getInstance().getServiceProxy().getPriviteCallProxy();
	}

	/**
	 * The unlocked first test skips the lock once the instance exists; the second test inside the
	 * lock stops two racing threads from each building an instance.
	 */
	public static PrivateCallManager getInstance() {
		if (null == privateCallManager) {
			synchronized (PrivateCallManager.class) {
				if (null == privateCallManager) {
					privateCallManager = new PrivateCallManager();
				}
			}
		}
		return privateCallManager;
	}

	/**
	 * <p>
	 * Function : dial
	 * </p>
	 * <p>
	 * Description: Establishes a private call. On the Witen channel an
	 * emergency call (emergencyFlag == 1) is placed without a number.
	 * </p>
	 */
	public int dial(String number, int type, int emergencyFlag, boolean isAlarmFlag) {
		// Runs before the Witen branch, so even Witen calls return -1 when the remote proxy is
		// null.
		if (!checkService()) {//If the service is not available, then return error
			MyLog.i(TAG, "call fail, service is null!");
			return -1;
		}
		// On Witen, isAlarmFlag is ignored and only emergencyFlag == 1 takes the emergency path;
		// for example emergencyFlag 2 falls through to an ordinary dial with the number.
		if(PlatformOperator.isWitenChannel()){
			if(emergencyFlag == 1){
				return mPrivateCallChannel.emergencyCall();
			}else{
				return mPrivateCallChannel.dial(number, type);
			}
		}else{
			try {
				// All four arguments are passed through unchanged.
				return getIPrivteCallInterface().dial(number, type,emergencyFlag, isAlarmFlag);
			} catch (RemoteException ex) {
				ex.printStackTrace();
			}
		}
		// Reached only when the remote dial threw a RemoteException.
		return -1;
	}

	/**
	 * Same as the four-argument dial with isAlarmFlag false.
	 */
	public int dial(String number, int type,int emergencyFlag) {
		return dial(number, type,emergencyFlag, false);
	}

	/**
	 * Passes emergencyFlag 0, so on Witen this always takes the ordinary dial path.
	 */
	public int dial(String number, int type) {
		return dial(number, type, 0, false);
	}
	
	
	/**
	 * <p>
	 * Function : floorRequest
	 * </p>
	 * <p>
	 * Description:在半双工或视频电话中请求发言权
	 * </p>
	 */
	public int floorRequest(int type){
		// There is no Witen branch here, so floor requests always go to the remote proxy.
		if (!checkService()) {//If the service is not available, then return error
			MyLog.i(TAG, "call fail, service is null!");
			return -1;
		}
		try {
			return getIPrivteCallInterface().floorRequest(type);
		} catch (RemoteException e) {
			e.printStackTrace();
			return -1;
		}
	}
	
	/**
	 * <p>
	 * Function : floorRelease
	 * </p>
	 * <p>
	 * Description: 在半双工或视频电话中释放发言权
	 * </p>
	 */
	public int floorRelease(int type){
		if (!checkService()) {//If the service is not available, then return error
			MyLog.i(TAG, "call fail, service is null!");
			return -1;
		}
		
		try {
			return getIPrivteCallInterface().floorRelease(type);
		} catch (RemoteException e) {
			e.printStackTrace();
			return -1;
		}
	}

	/**
	 * <p>
	 * Description: Accepts an incoming call
	 * </p>
	 */
	public int accept() {
		if (!checkService()) {//If the service is not available, then return error
			MyLog.i(TAG, "accept fail, service is null!");
			return -1;
		}

		// Routed the same way as dial: the local channel on Witen, the remote proxy otherwise.
		if(PlatformOperator.isWitenChannel()){
			return mPrivateCallChannel.accept();
		}else{
			try {
				return getIPrivteCallInterface().accept();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		// Reached only after a RemoteException from the remote accept.
		return -1;
	}

	/**
	 * <p>
	 * Description: Rejects an incoming call
	 * </p>
	 */
	public int reject() {
		if (!checkService()) {//If the service is not available, then return error
			MyLog.i(TAG, "reject fail, service is null!");
			return -1;
		}

		// Routed like accept; -1 means either no service or a RemoteException.
		if(PlatformOperator.isWitenChannel()){
			return mPrivateCallChannel.reject();
		}else{
			try {
				return getIPrivteCallInterface().reject();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return -1;
	}

	/**
	 * <p> Description: 停止当前呼叫或已存在的呼叫 </p>
	 */
	public int hangup() {
		if (!checkService()) {//If the service is not available, then return error
			MyLog.i(TAG, "hangup fail, service is null!");
			return -1;
		}

		// Routed like accept and reject.
		if(PlatformOperator.isWitenChannel()){
			return mPrivateCallChannel.hangup();
		}else{
			try {
				return getIPrivteCallInterface().hangup();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return -1;
	}

	/**
	 * <p>
	 * Description: 在当前通话会话中发送DTMF
	 * </p>
	 */
	public void sendDTMF(int c) {
		// Because the method returns void, a missing service or a RemoteException shows up only in
		// the log or stack trace.
		if (!checkService()) {//If the service is not available, then return error
			MyLog.i(TAG, "sendDTMF fail, service is null!");
			return;
		}

		try {
			getIPrivteCallInterface().sendDTMF(c);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Empty body: calling this has no effect.
	 */
	@Deprecated
	public void pauseVideoTransfer() {

	}

	/**
	 * Empty body: calling this has no effect.
	 */
	@Deprecated
	public void resumeVideoTransfer() {

	}

	/**
	 * <p>
	 * Description: 将所有音频通话静音
	 * </p>
	 */
	@Deprecated
	public boolean setMute(boolean flag) {
		// Returns false both when the service is missing and when the remote call throws.
		if (!checkService()) {//If the service is not available, then return
			MyLog.i(TAG, "setMute fail, service is null!");
			return false;
		}

		try {
			return getIPrivteCallInterface().setMute(flag);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	

	/**
	 * 设置Mic 的静音状态
	 * @param callType 有效值，见{@link #CALL_TYPE_VIDEO_CALL}, {@link #CALL_TYPE_VOICE_CALL}
	 * @param flag 静音标志， true -静音, false 不静音*/
	public boolean setMicroMute(int callType, boolean flag) {
		
		// callType is not validated here; it reaches the proxy as given.
		if(!checkService()){
			MyLog.i(TAG, "setMicroMute fail, service is null!");
			return false;
		}
		
		try {
			return getIPrivteCallInterface().setMicroMute(callType, flag);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return false;
	}
	

	/**
	 * The surface is passed to the proxy without a null check.
	 */
	public void setRemoteSurface(Surface surface) {
		if (!checkService()) {
			MyLog.i(TAG, "setRemoteSurface fail, service is null!");
			return;
		}

		try {
			getIPrivteCallInterface().setRemoteSurface(surface);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same pattern as setRemoteSurface, for the local preview surface.
	 */
	public void setLocalSurface(Surface surface) {
		if (!checkService()) {
			MyLog.i(TAG, "setLocalSurface fail, service is null!");
			return;
		}

		try {
			getIPrivteCallInterface().setLocalSurface(surface);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Forwards to the proxy; failures are only logged or printed.
	 */
	public void switchCamera() {
		if (!checkService()) {
			MyLog.i(TAG, "switchCamera fail, service is null!");
			return;
		}

		try {
			getIPrivteCallInterface().switchCamera();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * <p>
	 * Description:
	 * Switches the audio output between the earpiece and the handsfree.
	 * </p>
	 */
	public boolean setSpeakerStatus(boolean userselect) {
		// A false return here means the service was unavailable.
		if (!checkService()) {//If the service is not available, then return
			MyLog.i(TAG, "setSpeakerStatus fail, service is null!");
			return false;
		}

		try {
			return getIPrivteCallInterface().setSpeakerStatus(userselect);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return true;
	}
	
	/**
	 * @param mute 表示静音标志， true -静音，false 未静音
	 * @return 操作成功true，否则失败false*/
	@Deprecated()
	public boolean setSpeakerMute(boolean mute) {
		
		if (!checkService()) {//If the service is not available, then return
			MyLog.i(TAG, "setSpeakerStatus fail, service is null!");
			return false;
		}
		
		try{
			return getIPrivteCallInterface().setSpeakerMute(mute);
		}catch (RemoteException e) {
			e.printStackTrace();
		}
		
		return false;
	}

	/**
	 * <p>
	 * Description: 注册在实体接口过程中通知用户的处理事件
	 * </p>
	 */
	public boolean registerListener(PrivateCallStateListener listener) {
		if (!checkService()) {//If the service is not available, then return error
			MyLog.i(TAG, "registerListener fail, service is null!");
			return false;
		}

		// The service check comes first, so a null listener with no service logs the service
		// message instead of this one.
		if (listener == null) {
			MyLog.e(TAG, "registerListener fail, listener is null!");
			return false;
		}
		
		// On Witen the listener is handed to the local channel, and nothing is registered with the
		// remote proxy.
		if(PlatformOperator.isWitenChannel()){
			mPrivateCallChannel.setStateListener(listener);
		}else{
			try {
				// Assigned before the remote call, so the field keeps the new listener even if
				// registration then throws.
				mListner = listener;
				MyLog.e(TAG, "call register " + mListner.getStateListener());
				// Registers the listener's binder stub, which reposts each callback onto the
				// listener's own Handler.
				getIPrivteCallInterface().registerListener(mListner.getStateListener());
			} catch (RemoteException e) {
				e.printStackTrace();
				return false;
			}
		}
		return true;
	}

	/**
	 * <p>
	 * Description: 注销注册在实体接口过程中通知用户的处理事件
	 * </p>
	 */
	public void unregisterListener(PrivateCallStateListener listener) {
		if (!checkService()) {//If the service is not available, then return
			MyLog.i(TAG, "unregisterListener fail, service is null!");
			return;
		}

		if (listener == null) {
			MyLog.e(TAG, "unregisterListener fail, listener is null!");
			return;
		}
		// On Witen the channel's listener is cleared to null whichever listener was passed;
		// otherwise only the stub of the passed listener is unregistered.
		if(PlatformOperator.isWitenChannel()){
			mPrivateCallChannel.setStateListener(null);
		}else{
			try {
				getIPrivteCallInterface().unRegisterListener(listener.getStateListener());
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	public boolean setRecordOnBackgroundFlag(boolean flag) {
		// Tests the proxy directly, which is the same test checkService makes.
		if (getIPrivteCallInterface() == null) {
			MyLog.i(TAG, "setMute fail, service is null!");
			return false;
		}

		try {
			return getIPrivteCallInterface().setRecordOnBackgroundFlag(flag);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * @see IPrivteCallInterface#startSamplingVideo()
	 */
	public boolean startSamplingVideo() {
		// Returns false when the service is missing or the remote call throws.
		if (getIPrivteCallInterface() == null) {
			MyLog.i(TAG, "startSamplingVideo fail, service is null!");
			return false;
		}

		try {
			return getIPrivteCallInterface().startSamplingVideo();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * @see IPrivteCallInterface#stopSamplingVideo()
	 */
	public boolean stopSamplingVideo() {
		// Mirrors startSamplingVideo: false means no service or a RemoteException.
		if (getIPrivteCallInterface() == null) {
			MyLog.i(TAG, "startSamplingVideo fail, service is null!");
			return false;
		}

		try {
			return getIPrivteCallInterface().stopSamplingVideo();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * @see IPrivteCallInterface#setVideoRecordDirection(int)
	 */
	@Deprecated()
	public void setVideoRecordDirection(int flag) {
		// Forwards flag unchanged; failures are only logged or printed.
		if (getIPrivteCallInterface() == null) {
			MyLog.i(TAG, "setVideoRecordDirection fail, service is null!");
			return;
		}

		try {
			getIPrivteCallInterface().setVideoRecordDirection(flag);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * <p>
	 * Description: 设置录像的大小
	 * </p>
	 */
	public void setRcdVideoSize(int width, int height) {
		// Width and height are passed through without range checks.
		if (getIPrivteCallInterface() == null) {
			MyLog.i(TAG, "setRcdVideoSize fail, service is null!");
			return;
		}

		try {
			getIPrivteCallInterface().setRcdVideoSize(width, height);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Forwards the surface unchanged; the service check logs at error level here.
	 */
	public void resetDisplaySurface(Surface surface){
		if(getIPrivteCallInterface() == null){
			MyLog.e(TAG, "------resetDisplaySurface fail, service error");
			return;
		}
		try {
			getIPrivteCallInterface().resetDisplaySurface(surface);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * startRender, stopRender, startPlayer, stopPlayer and startRecorder share this shape: check
	 * the proxy, forward the call, print any RemoteException.
	 */
	public void startRender(){
		if(getIPrivteCallInterface() == null){
			MyLog.e(TAG, "------startRender fail, service error");
			return;
		}
		try {
			getIPrivteCallInterface().startRender();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
	
	public void stopRender(){
		if(getIPrivteCallInterface() == null){
			MyLog.e(TAG, "------stopRender fail, service error");
			return;
		}
		try {
			getIPrivteCallInterface().stopRender();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
	
	public void stopPlayer(){
		if(getIPrivteCallInterface() == null){
			MyLog.e(TAG, "------stopPlayer fail, service error");
			return;
		}
		try {
			getIPrivteCallInterface().stopPlayer();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
	
	public void startPlayer(){
		if(getIPrivteCallInterface() == null){
			MyLog.e(TAG, "------startPlayer fail, service error");
			return;
		}
		try {
			getIPrivteCallInterface().startPlayer();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
	
	public void startRecorder(){
		if(getIPrivteCallInterface() == null){
			MyLog.e(TAG, "------startRecorder fail, service error");
			return;
		}
		
		try {
			getIPrivteCallInterface().startRecorder();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The proxy check comes before the listener check; the remote side receives the listener's
	 * inner binder object from getListner(), not the wrapper.
	 */
	public void registerVideoSizeChangedListner(OnVideoSizeChangedListener listner){
		
		if(getIPrivteCallInterface() == null){
			MyLog.e(TAG, "------registerVideoSizeChangedListner fail, service error");
			return;
		}
		
		if(listner == null){
			MyLog.e(TAG, "------registerVideoSizeChangedListner fail, listener is null");
			return;
		}
		
		try{
			getIPrivteCallInterface().registerVideoSizeChangedListener(listner.getListner());
		}catch(RemoteException e){
			e.printStackTrace();
		}
		
	}
	
	/**
	 * The inner object from getListner() is passed again, so unregistering needs the same wrapper
	 * instance that was registered.
	 */
	public void unRegisterVideoSizeChangedListner(OnVideoSizeChangedListener listner){
		
		if(getIPrivteCallInterface() == null){
			MyLog.e(TAG, "------unRegisterVideoSizeChangedListner fail, service error");
			return;
		}
		
		if(listner == null){
			MyLog.e(TAG, "------unRegisterVideoSizeChangedListner fail, listener is null");
			return;
		}
		
		try {
			getIPrivteCallInterface().unRegisterVideoSizeChangedListener(listner.getListner());
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The remote side receives listener.getListener(), the inner object of the wrapper.
	 */
	public void registerOnLinkStateChangedListener(OnLinkStateChangedListener listener){
		
		if(getIPrivteCallInterface() == null){
			MyLog.e(TAG, "------registerOnLinkStateChangedListener fail, service error");
			return;
		}
		
		if(listener == null){
			MyLog.e(TAG, "------registerOnLinkStateChangedListener fail, listener is null");
			return;
		}
		
		try {
			getIPrivteCallInterface().registerLinkStateChangedListener(listener.getListener());
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Use the same wrapper instance as in the register call so the same inner object is removed.
	 */
	public void unRegisterOnLinkStateChangedListener(OnLinkStateChangedListener listener){
		
		if(getIPrivteCallInterface() == null){
			MyLog.e(TAG, "------registerOnLinkStateChangedListener fail, service error");
			return;
		}
		
		if(listener == null){
			MyLog.e(TAG, "------unRegisterOnLinkStateChangedListener fail, listener is null");
			return;
		}
		
		try {
			getIPrivteCallInterface().unRegisterLinkStateChangedListener(listener.getListener());
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * @return true for connected or false for disconnected
	 * */
	public boolean isBluetoothConnected() {

		// Only a RemoteException is caught here, and in that case the method returns false.
		try {
			return getIPrivteCallInterface().isBluetoothConnected();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Package-private; availability here means only that the proxy is non-null at the moment of
	 * the call.
	 */
	boolean checkService() {
		return getIPrivteCallInterface() != null;
	}

	/**
	 * A null listener is ignored; otherwise this delegates to CallServiceManager and does not need
	 * the proxy.
	 */
	public void registCallServiceDiedLinstener(IDeathRecipient statusListener){
		if (statusListener == null) {
			return;
		}
		CallServiceManager.getInstance().registCallServiceDiedLinstener(statusListener);
	}
	
	public void unRegistCallServiceDiedLinstener(IDeathRecipient statusListener){
		if (statusListener == null) {
			return;
		}
		
		CallServiceManager.getInstance().unRegistCallServiceDiedLinstener(statusListener);
	}
	
	public void stopIncomingRing() {
		if (getIPrivteCallInterface() == null) {
			MyLog.e(TAG, "------stopIncomingRing fail, service error");
			return;
		}

		try {
			getIPrivteCallInterface().stopIncomingRing();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * @return 可用返回true，其他返回false*/
	public boolean isCallServiceAvailable(){
		// Asks CallServiceManager directly rather than testing the proxy as checkService does.
		return CallServiceManager.getInstance().isCallServiceAvailable();
	}

	/**
	 * <p>
	 * registerSessionDataListener
	 * </p>
	 * @param  type 会话类型
	 * @param  listener 用于用户接受底层返回的数据类型及对应数据源
	 */
	public void registerSessionDataListener(int type, OnSessionDataListener listener) {
		// Precondition: listener must be non-null, because listener.getListener() is called
		// without a check.
		if (!checkService()) {
			MyLog.i(TAG, "call fail, service is null!");
			return;
		}

		try {
			getIPrivteCallInterface().registerSessionDataListener(type, listener.getListener());
		} catch (RemoteException ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * <p>
	 * unregisterSessionDataListener
	 * </p>
	 * @param type 会话类型
	 */
	public void unregisterSessionDataListener(int type) {
		if (!checkService()) {//If the service is not available, then return error
			MyLog.i(TAG, "call fail, service is null!");
			return ;
		}

		try {
			// Removal is keyed only by type; no listener is passed.
			getIPrivteCallInterface().unregisterSessionDataListener(type);
		} catch (RemoteException ex) {
			ex.printStackTrace();
		}

	}
	
	public void setCloudName(Bundle extra){
		// The null bundle is checked before the service, which reverses the order used by the
		// other methods.
		if(extra == null){
			MyLog.i(TAG, "setCloudName bundle is null");
			return;
		}
		
		if (!checkService()) {//If the service is not available, then return error
			MyLog.i(TAG, "setCloudName fail, service is null!");
			return ;
		}
		
		try {
			getIPrivteCallInterface().setCloudName(extra);
		} catch (RemoteException ex) {
			ex.printStackTrace();
		}
	
	}

}

/*
 * Keeps cached copies of the local IP, the TUN and a video conversion switch read from
 * DataManager, and passes their changes to callbacks registered per index. A DataObserver built in
 * loadData compares each notified value with the cached copy and posts a message to a private
 * HandlerThread. The handler updates the cache and calls that index's callbacks, so callbacks run
 * on that thread. Video group switch changes skip the callbacks and go out as a broadcast. The
 * constructor sets up the thread and callback table that loadData relies on; loadData registers
 * the observer, reads the initial values and queues a resend of them.
 */
package lte.trunk.tapp.video.service;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import lte.trunk.tapp.sdk.common.RuntimeEnv;
import lte.trunk.tapp.sdk.common.Utils;
import lte.trunk.tapp.sdk.dc.DataManager;
import lte.trunk.tapp.sdk.dc.DataObserver;
import lte.trunk.tapp.sdk.log.MyLog;
import lte.trunk.tapp.sdk.video.VideoConfigureDataManger;
import lte.trunk.tms.api.sm.SMManager;

/**
 * Watches video related configuration in the data center and forwards
 * changes to registered callbacks on a dedicated handler thread.
 */
public final class VideoServiceData
{
    private static final String TAG = "VideoServiceData";
    
    /**
     * Receives a String for the IP and TUN indexes and a Boolean for the conversion switch.
     */
    public interface StringDataChangedCallback
    {
        void onChanged(Object newValue);
    };
    
    /**
     * Each index is also a Handler message code; indexes below INDEX_DATA_NUM also pick a list in
     * the callbacks table.
     */
    public final int INDEX_DATA_LOCAL_IP = 0;
    public final int INDEX_DATA_TUN = 1;
    public final int INDEX_DATA_CONV_SWITCH = 4;
    /**
     * Serves both as the number of callback lists and as the message code that asks for the cached
     * values to be resent.
     */
    public final int INDEX_DATA_NUM = 5;
    public final int INDEX_DATA_VIDEO_GROUP_SWITCH = 6;
    
    /**
     * Written by loadData and by the handler thread; the observer compares new values against
     * these copies to skip repeats.
     */
    private String mLocalIp = null;
    private String tunCache = null;

    /**
     * Stays false until loadData reads the stored int or a change message arrives.
     */
    private Boolean videoConvSwitch = false;

    private HandlerThread mHandlerThd = null;
    private Handler mHandler = null;
    
    final String localIpUri = DataManager.getUriFor("runtime", "KEY_LOCAL_IP");
    final String tunUri = DataManager.getUriFor("storedata", "KEY_TUN");
    final String videoConvSwitchUri = DataManager.getUriFor("cm_tapp_config", "T1402");
    final String videoGroupSwitchUri = DataManager.getUriFor("cm_tapp_config", "T1603");
    final String videoGroupUdcUri = DataManager.getUriFor("profile_user", "VideoGroupLaunchable");
    
    /**
     * One list per index from 0 to INDEX_DATA_NUM - 1; indexes 2 and 3 get lists, but no message
     * code reaches them.
     */
    private List<List<StringDataChangedCallback>> callbacks = null;
    
    private DataObserver dataObserver = null;
    
    private boolean tappAvailable = false;
	
    public VideoServiceData(){
    	// The thread is started first so that its Looper exists when the Handler below is built.
    	mHandlerThd = new HandlerThread("VideoServiceData");
    	mHandlerThd.start();
    	
    	mHandler = new Handler(mHandlerThd.getLooper(), new Handler.Callback() {
			
			@Override
			public boolean handleMessage(Message msg) {
				// Unknown codes return false, telling the Handler that the message was not
				// consumed.
				boolean ret = true;
				String ip  = null;
				String tun  = null;
		    	
				switch(msg.what){
			    case INDEX_DATA_LOCAL_IP:
			    	ip = (String)msg.obj;
			    	MyLog.i(TAG, "receive INDEX_DATA_LOCAL_IP:" + Utils.toSafeText(ip));
					mLocalIp = ip;
					notifyCallbacks(INDEX_DATA_LOCAL_IP, ip);
			    	break;
			    	
			    case INDEX_DATA_TUN:
			    	tun = (String)msg.obj;
			    	MyLog.i(TAG, "receive INDEX_DATA_TUN:" + Utils.toSafeText(tun));
					tunCache = tun;
					notifyCallbacks(INDEX_DATA_TUN, tun);
			    	break;

			    case INDEX_DATA_CONV_SWITCH:
			    	videoConvSwitch = (Boolean)msg.obj;
			    	MyLog.i(TAG, "receive INDEX_DATA_CONV_SWITCH:" + videoConvSwitch);
					notifyCallbacks(INDEX_DATA_CONV_SWITCH, videoConvSwitch);
			    	break;
			    	
			    case INDEX_DATA_NUM:
					MyLog.i(TAG, "receive INDEX_DATA_NUM");
			    	resendCachedData();
			    	break;
			    	
			    case INDEX_DATA_VIDEO_GROUP_SWITCH:
			    	MyLog.i(TAG, "receive INDEX_DATA_VIDEO_GROUP_SWITCH");
			    	// The group switch is not cached or given to callbacks; it is turned straight
			    	// into a broadcast.
			    	Boolean temp_video_group_switch = (Boolean)msg.obj;
			    	notifyUIToRefreshVideoGroupShortCut(temp_video_group_switch);
			    	break;
			    	
			    default:
			    	MyLog.i(TAG, "handleMessage id:" + msg.what + " unknown");
			    	ret = false;
			    	break;
			    }
				
				return ret;
			}
		});
    	
    	callbacks = new ArrayList<List<StringDataChangedCallback>>();
    	for(int i = 0 ; i < INDEX_DATA_NUM; i++){
    		callbacks.add(new ArrayList<StringDataChangedCallback>());
    	}
    }

	public boolean loadData(){
    	if (dataObserver == null) {
	        dataObserver = new DataObserver() {
	    		@Override
	    		public void onDataChanged(Set<String> urls) {
	    			// only forward the local ip when it really changed
	    			if(urls.contains(localIpUri)){
	    				String ip = DataManager.getDefaultManager().getString(localIpUri, null);
	    				if(((ip == null) && (mLocalIp == null)) 
	    					|| ((ip != null) && (ip.equals(mLocalIp)))
	    					|| ((mLocalIp != null) && (mLocalIp.equals(ip)))){
	    					MyLog.i(TAG, "onDataChanged, no data change ip:" + Utils.toSafeText(ip));
	    				}else{
		    				MyLog.i(TAG, "onDataChanged, new local ip:" + Utils.toSafeText(ip));
							// Posting instead of notifying directly keeps cache writes and
							// callback calls on the handler thread.
							mHandler.obtainMessage(INDEX_DATA_LOCAL_IP, ip).sendToTarget();
	    				}	    				
	    			}
	    			
	    			if(urls.contains(tunUri)){
	    				String tun = DataManager.getDefaultManager().getString(tunUri, null);
	    				if(((tun == null) && (tunCache == null)) 
	    					|| ((tun != null) && (tun.equals(tunCache)))
	    					|| ((tunCache != null) && (tunCache.equals(tun)))){
	    					MyLog.i(TAG, "onDataChanged, no data change tun:" + Utils.toSafeText(tun));
	    				}else{
		    				MyLog.i(TAG, "onDataChanged, new tun:" + Utils.toSafeText(tun));
							mHandler.obtainMessage(INDEX_DATA_TUN, tun).sendToTarget();
	    				}	    				
	    			}
	    			
	    			// There is no comparison with the cached value here, so every notification
	    			// posts a message even if the switch is unchanged.
	    			if(urls.contains(videoConvSwitchUri)){
	    				Boolean temp_videoConvSwitch;
	    				
	    				int iVideoConvSwitch = 0;
	    				iVideoConvSwitch = DataManager.getDefaultManager().getInt(videoConvSwitchUri, 0);
	    				// Only the stored value 1 turns the switch on; 0, 2 or a missing value
	    				// (default 0) give false.
	    				if(iVideoConvSwitch == 1){
	    					temp_videoConvSwitch = true;
	    				}else{
	    					temp_videoConvSwitch = false;
	    				}
	    				MyLog.i(TAG, "onDataChanged, new video video conv switch:" + temp_videoConvSwitch);
						mHandler.obtainMessage(INDEX_DATA_CONV_SWITCH, temp_videoConvSwitch).sendToTarget();
	    			}
	    			
	    			// video group switch configured OTA; only used when the user profile does not set it
	    			if(urls.contains(videoGroupSwitchUri)){
	    				MyLog.i(TAG, "onDataChanged, video group switch change OTA");
	    				
	    				Bundle bundle = SMManager.getDefaultManager().getUserProfile();
	    				// Without a profile bundle, the OTA value is used as is.
	    				if(bundle == null){
	    					MyLog.i(TAG, "onDataChanged, video group switch change OTA , but userprofile bundle is null");
	    					int SWITCH_ON = 0;
		    				// For the OTA key, 0 or a missing value means open; a stored 1 gives
		    				// false.
		    				Boolean isVideoGroupSwitchOpen = DataManager.getDefaultManager().getInt(videoGroupSwitchUri, SWITCH_ON) == SWITCH_ON;
		    				mHandler.obtainMessage(INDEX_DATA_VIDEO_GROUP_SWITCH, isVideoGroupSwitchOpen).sendToTarget();
	    				}
	    				else if("-1".equals(bundle.getString("VideoGroupLaunchable", "-1"))){
	    					int SWITCH_ON = 0;
		    				Boolean isVideoGroupSwitchOpen = DataManager.getDefaultManager().getInt(videoGroupSwitchUri, SWITCH_ON) == SWITCH_ON;
		    				mHandler.obtainMessage(INDEX_DATA_VIDEO_GROUP_SWITCH, isVideoGroupSwitchOpen).sendToTarget();
	    				}
	    				else{
	    					MyLog.i(TAG, "onDataChanged,video group switch change OTA,VIDEO_GROUP_LAUNCHABLE is not -1 , OTA video group switch unavailable");
	    				}
	    			}
	    			
	    			// video group switch configured through the user profile (UDC)
	    			if(urls.contains(videoGroupUdcUri)){
	    				MyLog.i(TAG, "onDataChanged, video group switch change UDC");
	    				
	    				int SWITCH_ON = 0;
	    				// The sense is the reverse of the OTA key: any non-zero value means open,
	    				// so 1 gives true and 0 or a missing value gives false.
	    				Boolean isVideoGroupSwitchOpen = DataManager.getDefaultManager().getInt(videoGroupUdcUri, SWITCH_ON) != SWITCH_ON;
	    				mHandler.obtainMessage(INDEX_DATA_VIDEO_GROUP_SWITCH, isVideoGroupSwitchOpen).sendToTarget();
	    			}
	    			
	    		}
	    	};
	    	// URIs are added only when the observer is first built; later calls reuse the same
	    	// observer.
	    	dataObserver.addUri(localIpUri);
	    	dataObserver.addUri(tunUri);
	    	dataObserver.addUri(videoConvSwitchUri);
	    	dataObserver.addUri(videoGroupSwitchUri);
	    	dataObserver.addUri(videoGroupUdcUri);
    	}

    	// Runs on every call, outside the null check above.
    	DataManager.getDefaultManager().addDataObserver(dataObserver);
    	
    	// The initial values are read after the observer is registered and are written directly on
    	// the calling thread, not through the handler.
    	mLocalIp = DataManager.getDefaultManager().getString(localIpUri, null);
		MyLog.i(TAG, "VideoServiceData mLocalIp:" + Utils.toSafeText(mLocalIp));
    	
    	tunCache = DataManager.getDefaultManager().getString(tunUri, null);
		MyLog.i(TAG, "VideoServiceData mTUN:" + Utils.toSafeText(tunCache));

		if(DataManager.getDefaultManager().getInt(videoConvSwitchUri, 0) == 1){
			videoConvSwitch = true;
		}else{
			videoConvSwitch = false;
		}
		MyLog.i(TAG, "VideoServiceData mVideoConvSwitch:" + videoConvSwitch);
    	// push the cached values to the callbacks on the handler thread
    	mHandler.obtainMessage(INDEX_DATA_NUM).sendToTarget();
    	
    	return true;
	}
    
    /**
     * Calls each callback of the index in registration order on the current thread; an index
     * outside the table is logged instead of thrown.
     */
    private void notifyCallbacks(int index, Object newValue)
    {
    	try{
	    	List<StringDataChangedCallback> callbackList = callbacks.get(index);
			for(StringDataChangedCallback callback : callbackList)
			{
				callback.onChanged(newValue);
			}
        }catch(IndexOutOfBoundsException e){
        	MyLog.e(TAG, e.toString());
        }
    }
    
    /**
     * Null IP or TUN values are skipped, so a resend never hands null to those callbacks; the
     * conversion switch is always sent.
     */
    private void resendCachedData(){
    	if(mLocalIp != null)
    	{
    		notifyCallbacks(INDEX_DATA_LOCAL_IP, mLocalIp);
    	}

    	if(tunCache != null)
    	{
    		notifyCallbacks(INDEX_DATA_TUN, tunCache);
    	}

		notifyCallbacks(INDEX_DATA_CONV_SWITCH, videoConvSwitch);
    }
    
    /**
     * Null callbacks are ignored and repeats are not filtered, so one callback registered twice is
     * called twice. An index outside 0 to INDEX_DATA_NUM - 1 makes callbacks.get throw
     * IndexOutOfBoundsException.
     */
    public void regDataChangedCallback(int index, StringDataChangedCallback callback)
    {
    	if(callback != null)
    	{
        	callbacks.get(index).add(callback);
    	}
    }
    
    /**
     * Reads DataManager directly, so the result can differ from mLocalIp until the handler has
     * processed a pending change.
     */
    public String getLocalIp() {
    	return DataManager.getDefaultManager().getString(localIpUri, null);
    }

	public String getTUN() {
		return DataManager.getDefaultManager().getString(tunUri, null);
	}
	
	/**
	 * Only login status 0 counts as available; the result is also kept in tappAvailable.
	 */
	public boolean isTAPPAvaiable(){
		int loginStatus = SMManager.getDefaultManager().getLoginStatus();
		if(loginStatus == 0)
		{
			tappAvailable = true;
		}
		else
		{
			tappAvailable = false;
		}
		
		MyLog.i(TAG, "==##isTAPPAvaiable,isLogin=" + tappAvailable);
		return tappAvailable;
	}

    public static String getFrontCameraFmt(){
    	return VideoConfigureDataManger.getInstance().getFrontFormat();
    }

    public static String getBackCameraFmt(){
    	return VideoConfigureDataManger.getInstance().getBackFormat();
    }
    
    /**
     * The URI is built on each call; the result is null when nothing is stored.
     */
    public static String getExtraCameraFmt(){
    	String uriExtraFormat = DataManager.getUriFor("runtime", "EXTRA_CAMERA_FORMAT");
        return DataManager.getDefaultManager().getString(uriExtraFormat, null);
    }
    
    /**
     * Returns 0 when the key has no stored value.
     */
    public int getAutoUploadSwitchFromDC(){
    	String uriSwitch = DataManager.getUriFor("userdata", "VIDEOUPLOAD_REQUEST_CONFIRM");
    	return DataManager.getDefaultManager().getInt(uriSwitch, 0);
    }
    
    public String getEappVideoVer()
    {
    	MyLog.i(TAG, "getEappVideoVer");
    	String uriVer = DataManager.getUriFor("runtime", "KEY_EAPP_VIDEO_VER");
        return DataManager.getDefaultManager().getString(uriVer, null);
    }
    
    /**
     * Called on the handler thread for group switch changes; only receivers holding the named
     * permission get the broadcast.
     */
    public void notifyUIToRefreshVideoGroupShortCut(Boolean isSwitchOn)
    {
    	MyLog.i(TAG, "----notifyUIToRefreshVideoGroupShortCut");
    	Intent intent = new Intent();
    	intent.setAction("lte.trunk.action.tapp.VIDEO_GROUP_SWITCH");
    	intent.addFlags(16777216);
    	intent.putExtra("isSwitchOn", isSwitchOn);
        RuntimeEnv.appContext.sendBroadcast(intent,"lte.trunk.permission.RECEIVE_TAPP_BROADCAST");	
    }
}
